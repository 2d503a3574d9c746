/*
 * Holds one shared network session and one lazily built decoder object per message group, all in
 * static fields, and routes each incoming packet to the object for its group. getInstance creates
 * the SocketClient on first use, and the session methods forward to it. sendPacket stamps a
 * sequence number on an outgoing packet and queues it on the session's sender. dispatchPacket
 * splits the command into a group and a sub-command. Most groups go whole to their object's decode
 * method, while groups 0, 5, 18, 24 and 115 are parsed here field by field into the object's
 * public fields, ending with a boolean such as loginReceived set to true.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Every member is static, so the class acts as one global registry of network state, and its
 * fields keep their values between calls until a reset method drops one.
 */
public final class PacketRouter
{
    /**
     * The single SocketClient behind every session method here; getInstance creates it on first
     * call and keeps it from then on.
     */
    private static SocketClient session;
    
    /**
     * Each field from here to mapPacketState caches one decoder object, built on the first call to
     * its getter. The constructor argument equals the group number under which dispatchPacket
     * routes packets to that object: ScenePacket is built with 3, and dispatchPacket's case 3
     * calls getPlayerState. Getter names often differ from field and type names, so pair a field
     * with its getter by return type.
     */
    private static ScenePacket playerState;
    
    /**
     * Built with 88 by getCombatState, matching the dispatcher's group 88.
     */
    private static GameState combatState;
    
    private static PlayerInfoPacket mapState;
    
    private static RoleInfoPacket inventoryState;
    
    /**
     * Built with 0 by getInfoState; group 0 is parsed inline in dispatchPacket rather than through
     * a decode method.
     */
    private static InputPacket inputState;
    
    private static ResourcePacket resourceState;
    
    private static SkillListPacket skillState;
    
    private static ChatPacket chatState;
    
    private static BytesPacket bytesState;
    
    /**
     * Built with 5 by getGroupState; group 5 is parsed inline, and many of its public fields are
     * shared by several sub-commands.
     */
    private static TurnPacket turnState;
    
    private static BagPacket bagState;
    
    private static ChatMessagePacket chatMessageState;
    
    private static ItemPacket itemState;
    
    private static TradePacket tradeState;
    
    private static SystemPacket systemState;
    
    /**
     * Created by the method named handler, with 128, matching dispatcher group 128.
     */
    private static LoginReply loginReply;
    
    private static ItemTableData itemTableState;
    
    private static ActionPacket actionState;
    
    /**
     * Built with 17 by getVarState.
     */
    private static BattleData battleState;
    
    private static SettingsPacket settingsState;
    
    /**
     * Cleared by clearWidgetRef, so the next getCameraState call builds a fresh ConfigPacket with
     * 19.
     */
    private static ConfigPacket configState;
    
    private static ServerInfoPacket serverInfoState;
    
    private static ItemUpdatePacket itemUpdateState;
    
    /**
     * Replaced with a new instance by resetRegionRef; code that kept the old reference still sees
     * the old object.
     */
    private static ServerInfoPacket2 serverInfoState2;
    
    private static PlayerData playerDataState;
    
    private static MapPacket mapPacketState;
    
    /**
     * A raw Hashtable whose only use here is being emptied by clearCache.
     */
    private static Hashtable cache = new Hashtable();
    
    /**
     * Lazy creation: the first call builds the SocketClient and every later call returns that same
     * object, so other methods that go through it never see null.
     */
    public static SocketClient getInstance()
    {
        if (session == null)
        {
            session = new SocketClient();
        }
        return session;
    }
    
    public static void resetPlayer()
    {
        // Goes through getInstance, so a session is created first if none exists.
        getInstance().checkTimeout();
    }
    
    /**
     * Empties the cache first and then asks the session to close its connection; the session
     * object itself stays in place for reuse.
     */
    public static void clearCache()
    {
        cache.clear();
        getInstance().closeConnection();
    }
    
    public static void stopSession()
    {
        // Uses the field directly rather than getInstance, so no session is created here.
        session.disable();
    }
    
    public static void startSession()
    {
        // Goes through getInstance, so a session is created if needed before its reader is
        // restarted.
        getInstance().restartReader();
    }
    
    public static boolean isSessionActive()
    {
        // Returns exactly the session's isFailed result, creating the session first if none
        // exists.
        if (getInstance().isFailed())
        {
            return true;
        }
        return false;
    }
    
    public static void setSessionPaused(boolean paused)
    {
        session.setRetry(false);
    }
    
    /**
     * Like every getter below, this creates its object on the first call and afterwards returns
     * that same cached instance.
     */
    public static ScenePacket getPlayerState()
    {
        if (playerState == null)
        {
            playerState = new ScenePacket(3);
        }
        return playerState;
    }
    
    public static PlayerInfoPacket getMapState()
    {
        if (mapState == null)
        {
            mapState = new PlayerInfoPacket(21);
        }
        return mapState;
    }
    
    public static GameState getCombatState()
    {
        if (combatState == null)
        {
            combatState = new GameState(88);
        }
        return combatState;
    }
    
    public static RoleInfoPacket getInventoryState()
    {
        if (inventoryState == null)
        {
            inventoryState = new RoleInfoPacket(2);
        }
        return inventoryState;
    }
    
    public static InputPacket getInfoState()
    {
        if (inputState == null)
        {
            inputState = new InputPacket(0);
        }
        return inputState;
    }
    
    public static ResourcePacket getTextState()
    {
        if (resourceState == null)
        {
            // 255 is the highest group value in dispatchPacket's switch.
            resourceState = new ResourcePacket(255);
        }
        return resourceState;
    }
    
    public static SkillListPacket getItemState()
    {
        if (skillState == null)
        {
            skillState = new SkillListPacket(4);
        }
        return skillState;
    }
    
    public static ChatPacket getNpcState()
    {
        if (chatState == null)
        {
            chatState = new ChatPacket(238);
        }
        return chatState;
    }
    
    public static BytesPacket getObjectState()
    {
        if (bytesState == null)
        {
            bytesState = new BytesPacket(115);
        }
        return bytesState;
    }
    
    public static TurnPacket getGroupState()
    {
        if (turnState == null)
        {
            turnState = new TurnPacket(5);
        }
        return turnState;
    }
    
    public static BagPacket getSkillState()
    {
        if (bagState == null)
        {
            bagState = new BagPacket(7);
        }
        return bagState;
    }
    
    public static ChatMessagePacket getChatState()
    {
        if (chatMessageState == null)
        {
            chatMessageState = new ChatMessagePacket(9);
        }
        return chatMessageState;
    }
    
    public static ItemPacket getFriendState()
    {
        if (itemState == null)
        {
            itemState = new ItemPacket(13);
        }
        return itemState;
    }
    
    public static TradePacket getClanState()
    {
        if (tradeState == null)
        {
            tradeState = new TradePacket(11);
        }
        return tradeState;
    }
    
    public static SystemPacket getTradeState()
    {
        if (systemState == null)
        {
            systemState = new SystemPacket(16);
        }
        return systemState;
    }
    
    /**
     * Same lazy pattern as the other getters, despite the different method name.
     */
    public static LoginReply handler()
    {
        if (loginReply == null)
        {
            loginReply = new LoginReply(128);
        }
        return loginReply;
    }
    
    public static ItemTableData getSoundState()
    {
        if (itemTableState == null)
        {
            itemTableState = new ItemTableData(14);
        }
        return itemTableState;
    }
    
    public static ActionPacket getMusicState()
    {
        if (actionState == null)
        {
            actionState = new ActionPacket(15);
        }
        return actionState;
    }
    
    public static BattleData getVarState()
    {
        if (battleState == null)
        {
            battleState = new BattleData(17);
        }
        return battleState;
    }
    
    public static SettingsPacket getSettingsState()
    {
        if (settingsState == null)
        {
            settingsState = new SettingsPacket(18);
        }
        return settingsState;
    }
    
    public static ConfigPacket getCameraState()
    {
        if (configState == null)
        {
            configState = new ConfigPacket(19);
        }
        return configState;
    }
    
    /**
     * Built with 22, matching dispatcher group 22.
     */
    public static ServerInfoPacket getLoginState()
    {
        if (serverInfoState == null)
        {
            serverInfoState = new ServerInfoPacket(22);
        }
        return serverInfoState;
    }
    
    public static ItemUpdatePacket getMinimapState()
    {
        if (itemUpdateState == null)
        {
            itemUpdateState = new ItemUpdatePacket(20);
        }
        return itemUpdateState;
    }
    
    public static ServerInfoPacket2 getRegionState()
    {
        if (serverInfoState2 == null)
        {
            // Built with 12; resetRegionRef calls this right after clearing the field to force a
            // new instance.
            serverInfoState2 = new ServerInfoPacket2(12);
        }
        return serverInfoState2;
    }
    
    public static PlayerData getDialogState()
    {
        if (playerDataState == null)
        {
            playerDataState = new PlayerData(23);
        }
        return playerDataState;
    }
    
    public static MapPacket getLobbyState()
    {
        if (mapPacketState == null)
        {
            mapPacketState = new MapPacket(24);
        }
        return mapPacketState;
    }
    
    /**
     * Reports room when the session's send queue holds fewer than two packets. With no sender,
     * size is forced to 999, so the answer is false. Queue sizes 0 and 1 give true, and 2 or more
     * give false.
     */
    public static boolean sendQueueHasRoom()
    {
        PacketSender sender;
        int size;
        // Reads the sender straight from the static session field rather than through getInstance.
        if ((sender = PacketRouter.session.sender) != null)
        {
            size = sender.queueSize();
        }
        else
        {
            // A size well above the threshold, so a missing sender counts as a full queue.
            size = 999;
        }
        if (size < 2)
        {
            return true;
        }
        return false;
    }
    
    public static void clearWidgetRef()
    {
        // Only drops the reference; getCameraState builds a new ConfigPacket on its next call.
        configState = null;
    }
    
    public static void resetRegionRef()
    {
        // Clearing and then calling the getter right away leaves a brand-new ServerInfoPacket2 in
        // place, so later decodes write into fresh state.
        serverInfoState2 = null;
        getRegionState();
    }
    
    public static void sendPacket(Packet packet)
    {
        // The sequence must be set before enqueue so the packet is queued already numbered; each
        // call takes the current value from PacketSender.getSequence.
        packet.setSequence(PacketSender.getSequence());
        // getInstance guarantees a session object exists, and the packet goes to that session's
        // sender queue.
        getInstance().sender.enqueue(packet);
    }
    
    // The high byte of the id selects the handler, the low byte the sub-command.
    public static void dispatchPacket(Packet packet)
    {
        // A command of -1 is skipped before any reading. Other negative commands shift to a
        // negative group that matches no case and are ignored.
        if (packet.getCommand() == -1)
        {
            return;
        }
        int command;
        int group;
        dispatch:
        switch (group = (command = packet.getCommand()) >> 8)
        {
            // Group 0 fills the InputPacket from getInfoState. Each handled sub-command stores
            // fields and sets a flag, then leaves through break dispatch.
            case 0:  {
                        InputPacket input = getInfoState();
                        Packet reader = packet;
                        InputPacket target = input;
                        // The packet's status byte is read once and used as the result or mode of
                        // whichever sub-command follows.
                        byte mode = reader.getStatus();
                        int subId;
                        switch (subId = reader.getCommand() & 0xff)
                        {
                            case 0:
                            case 19:
                            // Sub-commands 0, 19 and 33 are accepted but read nothing and change
                            // no state.
                            case 33: break dispatch;
                            // Stores the login result. When it is 2 or lower, including negatives,
                            // a count byte and then that many strings follow and replace
                            // roleDescriptions. loginReceived is set in every case.
                            case 17: { target.loginResult = mode;
                                if (mode <= 2)
                                {
                                        byte count = reader.readByte(); target.roleDescriptions = new String[count]; for (byte i = 0;
                                        i < count; i++)
                                    {
                                        target.roleDescriptions[i] = reader.readString(); } }
                                target.loginReceived = true; break dispatch; }
                            // Parses the whole payload into a new RecordTable2 that replaces
                            // inputConfig, then sets listReceived.
                            case 21: { target.inputConfig = new RecordTable2(mode, reader); target.listReceived = true;
                                break dispatch; }
                            // createResult is always replaced. Only on mode 0 is inputConfig's
                            // count raised by one, which relies on sub-command 21 having stored
                            // inputConfig earlier. The byte cast wraps a count of 127 to -128.
                            case 23: { target.createResult = new IntPairPacket(mode, reader);
                                if (mode == 0) {
                                    target.inputConfig.count = (byte)(target.inputConfig.count + 1); }
                                break dispatch; }
                            // On mode 0 the reads must run in this order: unit, then a frame
                            // parsed with the unit's level and the player scene's kind, then a
                            // byte that sets GameConfig.inMenu when it equals 1. The frame's
                            // totals and sizes are seeded from the unit's max and base HP and MP
                            // before both go to the scene.
                            case 25: { if (mode == 0)
                                {
                                    BattleScene2 scene = Battlefield.getInstance().getPlayer(); Unit unit = Unit.load(reader); SpriteFrame2 frame = SpriteFrame2.parseWithSlot(reader, unit.level, scene.getKind()); GameConfig.inMenu = reader.readByte() == 1; frame.setTotalB(unit.getMaxHp()); frame.setSizeB(unit.baseHp); frame.setTotalD(unit.getMaxMp()); frame.setSizeC(unit.baseMp); frame.setTotalA(unit.getMaxHp()); frame.setTotalC(unit.getMaxMp()); scene.setSceneData(unit); scene.setViewport(frame);  }
                                // selectResult and selectReceived are set for every mode,
                                // including failures that read no payload.
                                target.selectResult = mode; target.selectReceived = true; break dispatch; }
                            // Sub-commands 35 and 37 carry only the status byte, which is stored
                            // with its flag.
                            case 35: { target.requestReplyCode = mode;
                                target.requestReplyReady = true; break dispatch; }
                            case 37: { target.skipKind = mode;
                                target.hasSkip = true; break dispatch; }
                            // Sub-commands 39 and 41 hand the rest of the payload to a TriggerList
                            // or TextPacket constructor and set no flag.
                            case 39: { target.goods = new TriggerList(reader);
                                break dispatch; }
                            case 41: { target.response = new TextPacket(mode, reader); break dispatch; }
                        } break; }
            // Groups 2, 3 and 4 hand the whole packet to their object's decode method; the
            // sub-command is left for that method to read.
            case 2:  {
                        getInventoryState().decode(packet);
                        return; }
            case 3:  {
                        getPlayerState().decode(packet);
                        return; }
            case 4:  {
                        getItemState().decode(packet);
                        return; }
            // Group 5 fills the TurnPacket from getGroupState. Several fields are shared between
            // sub-commands: ready (1, 33 and 65), resultCode (25 and 33), resultKind (41 and 57),
            // listMode (53 and 55), messageText (41 and 51), message (39 and 73), and inventory (1
            // and 65). A later reply overwrites what an earlier one left.
            case 5:  {
                        TurnPacket turn = getGroupState();
                        Packet reader = packet;
                        TurnPacket target = turn;
                        byte mode = reader.getStatus();
                        int subId;
                        switch (subId = reader.getCommand() & 0xff)
                        {
                            // On mode 0 reads a discount byte, then a count byte and that many
                            // items into a new Inventory sized to that count. Any other mode reads
                            // nothing more but still sets ready.
                            case 1: { target.status = mode;
                                if (mode == 0) {
                                    target.discount = reader.readByte();
                                    byte count = reader.readByte();
                                    target.inventory = new Inventory(count); int idx = 0; while (idx < count)
                                  {
                                        target.inventory.addItem(InventoryItem.parse(reader)); idx++ ; } }
                                    target.ready = true; break dispatch; }
                            // A successful purchase parses one item and also adds it to the
                            // current PrimaryList, so the list changes as soon as the reply is
                            // decoded.
                            case 3: { target.purchaseResult = mode;
                                if (mode == 0)
                                {
                                    target.addedItem = InventoryItem.parse(reader); PrimaryList.getCurrent().addItem(target.addedItem);
                                }
                                target.purchaseDone = true; break dispatch; }
                            // Reads the count and the id/state pairs whatever the mode, so the
                            // payload must always carry them; both arrays are sized to the count
                            // read.
                            case 7: { target.sellResult = mode;
                                target.selectionCount = reader.readShort(); target.sellIds = new short[target.selectionCount]; target.sellStates = new byte[target.selectionCount]; int idx = 0; while (idx < target.selectionCount)
                                {
                                    target.sellIds[idx] = reader.readShort();
                                    target.sellStates[idx] = reader.readByte(); idx++ ; }
                                target.sellDone = true;
                                break dispatch; }
                            // Only on mode 0. The opening int becomes the starting total, and each
                            // amount is added to it: an opening 100 with amounts 20 and 30 leaves
                            // sumFourth at 150.
                            case 9: { if (mode == 0)
                                {
                                    target.sumFourth = reader.readInt(); target.countFourth = reader.readShort(); target.idsFourth = new short[target.countFourth]; target.amountsFourth = new int[target.countFourth]; int idx = 0; while (idx < target.countFourth)
                                    {
                                        target.idsFourth[idx] = reader.readShort(); target.amountsFourth[idx] = reader.readInt(); target.sumFourth += target.amountsFourth[idx]; idx++ ; }
                                    }
                                target.hasFourth = true; break dispatch; }
                            // On mode 0 the count byte picks what gets repaired: 2 means an
                            // equipment slot (the short id cast to a byte), 1 means an item found
                            // by id in the current PrimaryList. Any other value consumes both
                            // fields and repairs nothing.
                            case 17: { target.modeFifth = mode;
                                if (mode == 0) {
                                    byte count = reader.readByte();
                                    short slotId = reader.readShort();
                                    if (count == 2) Equipment.getInstance().getSlot((byte)slotId).repair(); else if (count == 1) PrimaryList.getCurrent().findById(slotId).repair(); }
                                target.hasFifth = true; break dispatch; }
                            // On mode 0 repairs the PrimaryList items whose ids are listed, then
                            // the equipment slots listed after a count byte. Ids with no match are
                            // skipped but still consumed, so the reads stay aligned.
                            case 19: { if (mode == 0)
                                {
                                    short count = reader.readShort();
                                    int idx = 0;
                                    InventoryItem item;
                                    for (; idx < count; idx++)
                                    {
                                        short id = reader.readShort();
                                        if ((item = PrimaryList.getCurrent().findById(id)) != null) item.repair();
                                    }
                                    byte equipCount = reader.readByte(); idx = 0; while (idx < equipCount)
                                    {
                                        byte slotId = reader.readByte();
                                        if ((item = Equipment.getInstance().getSlot(slotId)) != null) item.repair(); idx++ ; }
                                    }
                                target.modeSixth = mode; target.hasSixth = true; break dispatch; }
                            // The new Inventory gets deckSize as its capacity, but only the
                            // separate count of items is parsed into it; the two values come from
                            // different shorts.
                            case 21: { if (mode == 0)
                                {
                                    target.money = reader.readInt(); short size = target.deckSize = reader.readShort(); short count = reader.readShort(); target.deckSource = new Inventory(size); for (int idx = 0;
                                    idx < count; idx++) target.deckSource.addItem(InventoryItem.parse(reader));
                                }
                                target.infoReady = true; break dispatch; }
                            // For each entry an id and a flag byte are always read. An item
                            // follows only when the flag is 0; otherwise that itemUids slot stays
                            // null.
                            case 23: { target.dataCode = mode; if (target.dataCode == 0) {
                                    target.countEighth = reader.readShort();
                                    target.itemIds = new short[target.countEighth];
                                    target.dataFlags = new byte[target.countEighth];
                                    target.itemUids = new InventoryItem[target.countEighth];
                                    int idx = 0;
                                    for (; idx < target.countEighth; idx++)
                                    {
                                        target.itemIds[idx] = reader.readShort();
                                        target.dataFlags[idx] = reader.readByte();
                                        if (target.dataFlags[idx] == 0) {
                                            target.itemUids[idx] = InventoryItem.parse(reader);
                                        }
                                    }
                                } target.dataReady = true; break dispatch; }
                            // On status 0 reads pairs of id and result byte into two arrays sized
                            // to the slot count; any other status leaves the arrays as they were.
                            case 25: { target.resultCode = mode;
                                if (target.resultCode == 0) {
                                    target.slotCount = reader.readShort();
                                    target.idsNinth = new short[target.slotCount];
                                    target.slotResults = new byte[target.slotCount];
                                    int idx = 0;
                                    for (; idx < target.slotCount; idx++)
                                    {
                                        target.idsNinth[idx] = reader.readShort();
                                        target.slotResults[idx] = reader.readByte();
                                    }
                                } target.resultReady = true; break dispatch; }
                            // Shares resultCode with sub-command 25 and the ready flag with
                            // sub-commands 1 and 65.
                            case 33: { target.resultCode = mode;
                                if (mode == 0) target.resultText = reader.readString();
                                target.ready = true; break dispatch; }
                            // Ignores the status byte. Each entry is row, column, flag byte and an
                            // int value, applied to the current map's sprites as a hotspot update;
                            // nothing is stored on the TurnPacket.
                            case 35: { byte count = reader.readByte();
                                int idx = 0;
                                for (; idx < count; idx++)
                                {
                                    byte row = reader.readByte();
                                    byte col = reader.readByte();
                                    byte flag = reader.readByte();
                                    int value = reader.readInt();
                                    GameMap.getInstance().getSprites().updateHotspot(row, col, value, flag);
                                }
                                break dispatch; }
                            // Mode 0 carries an amount and any other mode carries a message
                            // string; loanReady is set either way.
                            case 37: { target.loanCode = mode;
                                if (mode == 0) target.loanAmount = reader.readInt(); else target.loanMessage = reader.readString();
                                target.loanReady = true; break dispatch; }
                            case 39: { target.message = reader.readString();
                                target.messageReady = true; break dispatch; }
                            // Mode 0 fills fallbackText, and every other mode fills messageText,
                            // the field sub-command 51 also writes.
                            case 41: { target.resultKind = mode; if (mode == 0) target.fallbackText = reader.readString(); else target.messageText = reader.readString(); target.pending = true; break dispatch; }
                            // Positive mode reads a message. Mode 0 reads a counted list of lot
                            // id, item, price-type byte and price, with every array sized to the
                            // count. A negative mode reads nothing, yet refreshPending is still
                            // set.
                            case 49: { target.shopStatus = mode; if (mode > 0) target.shopMessage = reader.readString(); else if (mode == 0) {
                                    target.countCase49 = reader.readShort();
                                    target.lotIds = new short[target.countCase49];
                                    target.shopInventory = new Inventory(target.countCase49);
                                    target.priceTypes = new byte[target.countCase49];
                                    target.prices = new int[target.countCase49];
                                    int idx = 0;
                                    for (; idx < target.countCase49; idx++)
                                    {
                                        target.lotIds[idx] = reader.readShort();
                                        target.shopInventory.addItem(InventoryItem.parse(reader));
                                        target.priceTypes[idx] = reader.readByte();
                                        target.prices[idx] = reader.readInt();
                                    }
                                } target.refreshPending = true; break dispatch; }
                            case 51: { target.messageText = reader.readString(); target.messagePending = true; break dispatch; }
                            // Same three-way split on mode as sub-command 49: positive reads one
                            // string, zero reads id/name pairs, negative reads nothing. hasList is
                            // always set.
                            case 53: { target.listMode = mode; if (mode > 0) target.listNames = reader.readString(); else if (mode == 0) {
                                    target.listCount = reader.readByte();
                                    target.idsCase53 = new int[target.listCount];
                                    target.listIds = new String[target.listCount];
                                    int idx = 0;
                                    for (; idx < target.listCount; idx++)
                                    {
                                        target.idsCase53[idx] = reader.readInt();
                                        target.listIds[idx] = reader.readString();
                                    }
                                } target.hasList = true; break dispatch; }
                            // Writes listMode as well, so a prompt reply replaces the mode left by
                            // sub-command 53.
                            case 55: { target.listMode = mode;
                                target.promptText = reader.readString();
                                target.hasPrompt = true; break dispatch; }
                            // Positive mode stores a text, mode 0 stores a value string and an
                            // index byte, and hasResult is set for every mode.
                            case 57: { target.resultKind = mode; if (mode > 0) target.resultText = reader.readString(); else if (mode == 0) {
                                    target.resultValue = reader.readString(); target.resultIndex = reader.readByte();
                                } target.hasResult = true; break dispatch; }
                            // A positive mode reads a string and discards it. Only mode 0 rebuilds
                            // inventory from MonsterInfo records and sets ready, so other modes
                            // leave ready untouched and exit through the inner break.
                            case 65: { target.modeCase65 = mode; if (target.modeCase65 > 0) reader.readString(); else if (target.modeCase65 == 0) {
                                    target.countCase65 = reader.readShort();
                                    target.inventory = new Inventory(target.countCase65);
                                    int idx = 0;
                                    for (; idx < target.countCase65; idx++)
                                    {
                                        MonsterInfo monster = new MonsterInfo(reader);
                                        target.inventory.appendItem(monster);
                                    }
                                    target.ready = true; break dispatch; } break; }
                            // Reads its code as a payload byte rather than using the status byte.
                            case 67: { target.responseCode = reader.readByte();
                                target.responseText = reader.readString();
                                target.responded = true; break dispatch; }
                            case 69: { target.noticeText = reader.readString(); target.hasNotice = true; break dispatch; }
                            // The last sub-command exits through the inner break, and the return
                            // below ends group 5 just as break dispatch does.
                            case 73: { target.message = reader.readString(); target.hasMessage = true; } break; }
                        return; }
            case 7:  {
                        getSkillState().decode(packet);
                        return; }
            case 9:  {
                        getChatState().decode(packet);
                        return; }
            case 11:  {
                        getClanState().decode(packet);
                        return; }
            case 12:  {
                        getRegionState().decode(packet);
                        return; }
            case 13:  {
                        getFriendState().decode(packet);
                        return; }
            case 14:  {
                        getSoundState().decode(packet);
                        return; }
            case 15:  {
                        getMusicState().decode(packet);
                        return; }
            case 16:  {
                        getTradeState().decode(packet);
                        return; }
            case 17:  {
                        getVarState().decode(packet);
                        return; }
            // Group 18 reads the status byte only in sub-command 7. Sub-commands 1 and 5 hand the
            // payload to GameSettings, and unmatched sub-commands read nothing.
            case 18:  {
                        SettingsPacket settings = getSettingsState();
                        Packet reader = packet;
                        SettingsPacket target = settings;
                        int subId;
                        switch (subId = reader.getCommand() & 0xff)
                        {
                            case 1:  {
                                        GameSettings.getInstance().read(reader); target.rechargeInfoReady = true;
                                        break dispatch; }
                            case 3:  {
                                        target.errorMessage = reader.readString(); target.errorPending = true; break dispatch; }
                            case 5:  {
                                        GameSettings.getInstance().readHosts(reader); target.hasHosts = true; break dispatch; }
                            case 7:  {
                                        byte mode = reader.getStatus();
                                        ByteStream stream = reader;
                                        byte kind = mode;
                                        SettingsPacket target2 = target;
                                        target.exchangeResult = kind;
                                        // Kind 0 carries spent and gained ints, and kind 1 carries
                                        // an error string. Any other kind reads nothing, but
                                        // exchangeReplied is still set.
                                        if (kind == 0) { target2.exchangeSpent = stream.readInt(); target2.exchangeGained = stream.readInt(); } else if (kind == 1) { target2.exchangeError = stream.readString(); } target2.exchangeReplied = true; } } return; }
            // Groups 19 through 23 delegate to their objects' decode methods; group 19 uses the
            // ConfigPacket that clearWidgetRef can replace.
            case 19:  {
                        getCameraState().decode(packet);
                        return; }
            case 20:  {
                        getMinimapState().decode(packet);
                        return; }
            case 21:  {
                        getMapState().decode(packet);
                        return; }
            case 22:  {
                        getLoginState().decode(packet);
                        return; }
            case 23:  {
                        getDialogState().decode(packet);
                        return; }
            // Group 24 fills the MapPacket from getLobbyState and returns directly from each case.
            // Sub-commands are even numbers, and each stores one parsed value with its flag.
            case 24:  {
                        MapPacket mapPacket = getLobbyState();
                        Packet reader = packet;
                        MapPacket target = mapPacket;
                        byte mode = reader.getStatus();
                        int subId;
                        switch (subId = reader.getCommand() & 0xff)
                        {
                            case 2:  {
                                        target.mapInfo = new RecordTable(reader);
                                        target.hasMapInfo = true; return; }
                            case 4:  {
                                        target.mapName = reader.readString(); target.hasMapName = true; return; }
                            case 6:  {
                                        target.mapObject = new CountdownTimer(reader);
                                        target.hasMapObject = true; return; }
                            case 8:  {
                                        // The only group 24 case that uses the status byte, kept
                                        // in mapState alongside the label.
                                        target.mapState = mode; target.mapLabel = reader.readString(); target.hasMapLabel = true; return; }
                            case 10:  {
                                        target.mapGroup = new PairTable(reader);
                                        target.hasMapGroup = true; return; }
                            case 12:  {
                                        target.mapTitle = reader.readString(); target.hasMapTitle = true; return; }
                            case 14:  {
                                        target.mapItem = new ArchiveIndex(reader);
                                        target.hasMapItem = true; return; }
                            case 16:  {
                                        target.mapText = reader.readString(); target.hasMapText = true; return; }
                            case 18:  {
                                        // Three ints read in this order into x, y and z, then the
                                        // flag.
                                        target.mapX = reader.readInt(); target.mapY = reader.readInt(); target.mapZ = reader.readInt(); target.hasMapFlag = true; return; }
                            case 20:  {
                                        // An unmatched sub-command reads nothing and ends through
                                        // the return below.
                                        target.mapFlagText = reader.readString(); target.hasMapExtra = true; } break; }
                        return; }
            case 88:  {
                        getCombatState().decode(packet);
                        return; }
            // Group 115 fills the BytesPacket from getObjectState. Cases 5 and 11 share itemCount,
            // itemSlots, items and hasResult, and case 9 writes resultCode as case 5 does.
            case 115:  {
                        BytesPacket bytesPacket = getObjectState();
                        Packet reader = packet;
                        BytesPacket target = bytesPacket;
                        byte mode = reader.getStatus();
                        int subId;
                        switch (subId = reader.getCommand() & 0xff)
                        {
                            // Mode 0 only. Two leading bytes are read and discarded to keep the
                            // position, then an amount, two ints stored as clientX and clientY,
                            // and a flag. A flag of 1 adds a cell position and item list.
                            case 1:  {
                                        if (mode == 0)
                                        {
                                            reader.readByte();
                                            reader.readByte();
                                            int amount = reader.readInt(); target.clientX = reader.readInt(); target.clientY = reader.readInt();
                                            byte flag;
                                            if ((flag = reader.readByte()) == 1)
                                            {
                                                Level level = GameMap.getInstance().getSprites();
                                                byte cellX = reader.readByte();
                                                byte cellY = reader.readByte();
                                                SelectorPanel pickup;
                                                // If no pickup exists at that cell, a new
                                                // SelectorPanel is created with the cell coordinates
                                                // and added to the level before it is filled. A
                                                // found pickup has its item list replaced, not
                                                // extended.
                                                if ((pickup = level.findPickup(cellX, cellY)) == null)
                                                {
                                                    (pickup = new SelectorPanel()).frameIndex = cellX; pickup.tileY = cellY; level.addPickup(pickup);
                                                }
                                                Packet reader2 = reader;
                                                SelectorPanel pickup2 = pickup;
                                                pickup.itemCount = reader2.readByte();
                                                pickup2.slots = new InventoryItem[pickup2.itemCount];
                                                for (int idx = 0;
                                                idx < pickup2.itemCount; idx++)
                                                {
                                                    pickup2.slots[idx] = InventoryItem.parse(reader2);
                                                }
                                            }
                                            // A positive amount is shown as a ScrollingNotice with
                                            // its formatted number; zero or negative shows
                                            // nothing.
                                            if (amount > 0)
                                            {
                                                String text = TextRenderer.formatNumber(amount); ScrollingNotice notice = new ScrollingNotice(16777215, text); NoticeQueue.getInstance().add(notice);
                                            }
                                            // Positive clientX adds an effect of type 2 with that
                                            // amount to the player's effects, and positive clientY
                                            // does the same for the partner, each checked on its
                                            // own.
                                            if (target.clientX > 0)
                                            {
                                                Unit2 player = Battlefield.getInstance().getPlayer(); EffectSlot effect; (effect = new EffectSlot(player)).setType((byte)2); effect.setAmount(target.clientX);
                                                { EffectList effects; (effects = player.getEffects2()).addEffect(effect); }
                                            }
                                            if (target.clientY > 0)
                                            {
                                                EffectSlot effect; (effect = new EffectSlot(Battlefield.getInstance().getPartner())).setType((byte)2); effect.setAmount(target.clientY); EffectList effects; (effects = Battlefield.getInstance().getPartner().getEffects2()).addEffect(effect);
                                            }
                                        } break dispatch; }
                            case 5:  {
                                        // On mode 0 each parsed item is stored in the arrays and
                                        // also added to the current PrimaryList at once.
                                        target.resultCode = mode; if (mode == 0) {
                                            target.itemCount = reader.readByte(); target.itemSlots = new byte[target.itemCount]; target.items = new InventoryItem[target.itemCount];
                                            for (int idx = 0; idx < target.itemCount; idx++)
                                            {
                                                target.itemSlots[idx] = reader.readByte(); target.items[idx] = InventoryItem.parse(reader);
                                                PrimaryList.getCurrent().addItem(target.items[idx]);
                                            }
                                        } target.hasResult = true; break dispatch; }
                            case 9:  {
                                        // The first payload byte serves as both the result code
                                        // and the number of items read after it.
                                        target.resultCode = reader.readByte(); target.resultArg = new InventoryItem[target.resultCode];
                                        for (int idx = 0; idx < target.resultCode; idx++)
                                        {
                                            target.resultArg[idx] = InventoryItem.parse(reader);
                                        }
                                        target.resultReady = true; break dispatch; }
                            case 11:  {
                                        // an item cache's take (TradeState state 0, sub 16): the items, as a loot take's, each with its notice flag, then the money; else why not
                                        target.resultType = mode; if (mode == 0) {
                                            // Like case 5, but each item is followed by a flag
                                            // byte and the list by a reward int. Non-zero modes
                                            // read a message string instead.
                                            target.itemCount = reader.readByte(); target.itemSlots = new byte[target.itemCount]; target.items = new InventoryItem[target.itemCount]; target.itemFlags = new byte[target.itemCount];
                                            for (int idx = 0; idx < target.itemCount; idx++)
                                            {
                                                target.itemSlots[idx] = reader.readByte(); target.items[idx] = InventoryItem.parse(reader); target.itemFlags[idx] = reader.readByte();
                                                PrimaryList.getCurrent().addItem(target.items[idx]);
                                            }
                                            target.rewardAmount = reader.readInt();
                                        } else {
                                            target.message = reader.readString();
                                        } target.hasResult = true; break dispatch; }
                            case 3:  {
                                        // a treasure opened (TradeState state 2, sub 4): status 0 and its reward, else why not
                                        target.status = mode; if (mode == 0) {
                                            target.reward = Reward.read(reader);
                                        } target.awaitingReward = true; break dispatch; }
                            case 7:  {
                                        target.loadedTemplate = ItemTemplate.read(reader);
                                        target.templateReady = true; break dispatch; }
                            case 17:  {
                                        // Reads its value from the payload, not the status byte.
                                        target.mode = reader.readByte();
                                        target.hasHandle = true; break dispatch; }
                            case 19:  {
                                        // The status byte becomes level, then two ints follow.
                                        // With amount 50 and extra 0 the line is deathLosesExpMsg
                                        // followed by the raw 50. With amount 0 and extra 1000 it
                                        // is deathLosesCurrencyMsg with extra formatted. Both zero
                                        // adds no line, but hasMode is still set.
                                        target.level = mode; int amount = reader.readInt(); int extra = reader.readInt();
                                        if (amount > 0 || extra > 0)
                                        {
                                            StringBuffer buffer = new StringBuffer();
                                            if (amount > 0)
                                            {
                                                // The amount is appended unformatted, while extra
                                                // goes through TextRenderer.formatNumber in both
                                                // branches.
                                                buffer.append(UiMessages.deathLosesExpMsg); buffer.append(amount); if (extra > 0)
                                                {
                                                    buffer.append(UiMessages.deathCurrencyPart); buffer.append(TextRenderer.formatNumber(extra));
                                                }
                                            }
                                            else
                                            {
                                                buffer.append(UiMessages.deathLosesCurrencyMsg); buffer.append(TextRenderer.formatNumber(extra));
                                            }
                                            MessageTicker.getInstance().addLine(buffer.toString());
                                        } target.hasMode = true; } }
                        return; }
            // Groups 128, 238 and 255 delegate whole to their objects' decode methods.
            case 128:  {
                        handler().decode(packet);
                        return; }
            case 238:  {
                        getNpcState().decode(packet);
                        return; }
            case 255:  {
                        getTextState().decode(packet);
                        return; }
        }
    }
}
