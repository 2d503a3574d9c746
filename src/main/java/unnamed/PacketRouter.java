package unnamed;

import java.util.Hashtable;

public final class PacketRouter
{
    private static SocketClient session;
    
    private static ScenePacket playerState;
    
    private static GameState combatState;
    
    private static PlayerInfoPacket mapState;
    
    private static RoleInfoPacket inventoryState;
    
    private static InputPacket inputState;
    
    private static ResourcePacket resourceState;
    
    private static SkillListPacket skillState;
    
    private static ChatPacket chatState;
    
    private static BytesPacket bytesState;
    
    private static TurnPacket turnState;
    
    private static BagPacket bagState;
    
    private static ChatMessagePacket chatMessageState;
    
    private static ItemPacket itemState;
    
    private static TradePacket tradeState;
    
    private static SystemPacket systemState;
    
    private static LoginReply loginReply;
    
    private static ItemTableData itemTableState;
    
    private static ActionPacket actionState;
    
    private static BattleData battleState;
    
    private static SettingsPacket settingsState;
    
    private static ConfigPacket configState;
    
    private static ServerInfoPacket serverInfoState;
    
    private static ItemUpdatePacket itemUpdateState;
    
    private static ServerInfoPacket2 serverInfoState2;
    
    private static PlayerData playerDataState;
    
    private static MapPacket mapPacketState;
    
    private static Hashtable cache = new Hashtable();
    
    public static SocketClient getSession()
    {
        if (session == null)
        {
            session = new SocketClient();
        }
        return session;
    }
    
    public static void resetPlayer()
    {
        getSession().checkTimeout();
    }
    
    public static void clearCache()
    {
        cache.clear();
        getSession().closeConnection();
    }
    
    public static void stopSession()
    {
        session.disable();
    }
    
    public static void startSession()
    {
        getSession().restartReader();
    }
    
    public static boolean isSessionActive()
    {
        if (getSession().isFailed())
        {
            return true;
        }
        return false;
    }
    
    public static void setSessionPaused(boolean paused)
    {
        session.setRetry(false);
    }
    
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
    
    public static LoginReply getWidgetState()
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
    
    public static boolean hasPendingPacket()
    {
        PacketSender sender;
        int size;
        if ((sender = PacketRouter.session.sender) != null)
        {
            size = sender.queueSize();
            int queued = size;
        }
        else
        {
            size = 999;
        }
        int queued = size;
        if (size < 2)
        {
            return true;
        }
        return false;
    }
    
    public static void clearWidgetRef()
    {
        configState = null;
    }
    
    public static void resetRegionRef()
    {
        serverInfoState2 = null;
        getRegionState();
    }
    
    public static void sendPacket(Packet packet)
    {
        packet.setId(PacketSender.getSequence());
        getSession().sender.enqueue(packet);
    }
    
    // The high byte of the id selects the handler, the low byte the sub-command.
    public static void dispatchPacket(Packet packet)
    {
        if (packet.getId() == -1)
        {
            return;
        }
        int command;
        int group;
        dispatch:
        switch (group = (command = packet.getId()) >> 8)
        {
            case 0:  {
                        InputPacket input = getInfoState();
                        Packet reader = packet;
                        InputPacket target = input;
                        byte mode = reader.readMode();
                        int subId;
                        switch (subId = reader.getId() & 0xff)
                        {
                            case 0:
                            case 19:
                            case 33: break dispatch;
                            case 17: { target.commandKind = mode;
                                if (mode <= 2)
                                {
                                        byte count = reader.readByte(); target.commandArgs = new String[count]; for (byte i = 0;
                                        i < count; i++)
                                    {
                                        target.commandArgs[i] = reader.readString(); } }
                                target.hasCommand = true; break dispatch; }
                            case 21: { target.inputConfig = new RecordTable2(mode, reader); target.hasInput = true;
                                break dispatch; }
                            case 23: { target.keyState = new IntPairPacket(mode, reader);
                                if (mode == 0) {
                                    target.inputConfig.count = target.inputConfig.count + 1; }
                                break dispatch; }
                            case 25: { if (mode == 0)
                                {
                                    BattleScene2 scene = Battlefield.getInstance().getPlayer(); Unit unit = Unit.load(reader); SpriteFrame2 frame = SpriteFrame2.parseWithSlot(reader, unit.level, scene.getSide()); GameConfig.inMenu = reader.readByte() == 1; frame.setTotalB(unit.getMaxHp()); frame.setBoundsLeft(unit.baseHp); frame.setTotalD(unit.getMaxMp()); frame.setPivotB(unit.baseMp); frame.setTotalA(unit.getMaxHp()); frame.setTotalC(unit.getMaxMp()); scene.setSceneData(unit); scene.setViewport(frame);  }
                                target.moveKind = mode; target.hasMove = true; break dispatch; }
                            case 37: { target.skipKind = mode;
                                target.hasSkip = true; break dispatch; }
                            case 39: { target.controlMode = new TriggerList(reader);
                                break dispatch; }
                            case 41: { target.mouseState = new TextPacket(mode, reader); break dispatch; }
                        } break; }
            case 2:  {
                        getInventoryState().decode(packet);
                        return; }
            case 3:  {
                        getPlayerState().decode(packet);
                        return; }
            case 4:  {
                        getItemState().handle(packet);
                        return; }
            case 5:  {
                        TurnPacket turn = getGroupState();
                        Packet reader = packet;
                        TurnPacket target = turn;
                        byte mode = reader.readMode();
                        int subId;
                        switch (subId = reader.getId() & 0xff)
                        {
                            case 1: { target.modeFirst = mode;
                                if (mode == 0) {
                                    target.countFirst = reader.readByte();
                                    byte count = reader.readByte();
                                    target.inventoryFirst = new Inventory(count); int idx = 0; while (idx < count)
                                  {
                                        target.inventoryFirst.addItem(InventoryItem.parse(reader)); idx++ ; } }
                                    target.hasFirst = true; break dispatch; }
                            case 3: { target.modeSecond = mode;
                                if (mode == 0)
                                {
                                    target.addedItem = InventoryItem.parse(reader); PrimaryList.getCurrent().addItem(target.addedItem);
                                }
                                target.hasSecond = true; break dispatch; }
                            case 7: { target.modeThird = mode;
                                target.countThird = reader.readShort(); target.idsThird = new short[target.countThird]; target.valuesThird = new byte[target.countThird]; int idx = 0; while (idx < target.countThird)
                                {
                                    target.idsThird[idx] = reader.readShort();
                                    target.valuesThird[idx] = reader.readByte(); idx++ ; }
                                target.hasThird = true;
                                break dispatch; }
                            case 9: { if (mode == 0)
                                {
                                    target.sumFourth = reader.readInt(); target.countFourth = reader.readShort(); target.idsFourth = new short[target.countFourth]; target.amountsFourth = new int[target.countFourth]; int idx = 0; while (idx < target.countFourth)
                                    {
                                        target.idsFourth[idx] = reader.readShort(); target.amountsFourth[idx] = reader.readInt(); target.sumFourth += target.amountsFourth[idx]; idx++ ; }
                                    }
                                target.hasFourth = true; break dispatch; }
                            case 17: { target.modeFifth = mode;
                                if (mode == 0) {
                                    byte count = reader.readByte();
                                    short slotId = reader.readShort();
                                    if (count == 2) Equipment.getInstance().getSlot((byte)slotId).repair(); else if (count == 1) PrimaryList.getCurrent().findById(slotId).repair(); }
                                target.hasFifth = true; break dispatch; }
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
                            case 21: { if (mode == 0)
                                {
                                    target.idSeventh = reader.readInt(); short size = target.sizeSeventh = reader.readShort(); short count = reader.readShort(); target.inventorySeventh = new Inventory(size); for (int idx = 0;
                                    idx < count; idx++) target.inventorySeventh.addItem(InventoryItem.parse(reader));
                                }
                                target.hasSeventh = true; break dispatch; }
                            case 23: { target.modeEighth = mode; if (target.modeEighth == 0) {
                                    target.countEighth = reader.readShort();
                                    target.idsEighth = new short[target.countEighth];
                                    target.flagsEighth = new byte[target.countEighth];
                                    target.itemsEighth = new InventoryItem[target.countEighth];
                                    int idx = 0;
                                    for (; idx < target.countEighth; idx++)
                                    {
                                        target.idsEighth[idx] = reader.readShort();
                                        target.flagsEighth[idx] = reader.readByte();
                                        if (target.flagsEighth[idx] == 0) {
                                            target.itemsEighth[idx] = InventoryItem.parse(reader);
                                        }
                                    }
                                } target.hasEighth = true; break dispatch; }
                            case 25: { target.modeNinth = mode;
                                if (target.modeNinth == 0) {
                                    target.countNinth = reader.readShort();
                                    target.idsNinth = new short[target.countNinth];
                                    target.flagsNinth = new byte[target.countNinth];
                                    int idx = 0;
                                    for (; idx < target.countNinth; idx++)
                                    {
                                        target.idsNinth[idx] = reader.readShort();
                                        target.flagsNinth[idx] = reader.readByte();
                                    }
                                } target.hasNinth = true; break dispatch; }
                            case 33: { target.modeTenth = mode;
                                if (mode == 0) target.textTenth = reader.readString();
                                target.hasTenth = true; break dispatch; }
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
                            case 37: { target.modeEleventh = mode;
                                if (mode == 0) target.valueEleventh = reader.readInt(); else target.textEleventh = reader.readString();
                                target.hasEleventh = true; break dispatch; }
                            case 39: { target.textTwelfth = reader.readString();
                                target.hasTwelfth = true; break dispatch; }
                            case 41: { target.modeThirteenth = mode; if (mode == 0) target.textThirteenth = reader.readString(); else target.textThirteenthAlt = reader.readString(); target.hasThirteenth = true; break dispatch; }
                            case 49: { target.modeCase49 = mode; if (mode > 0) target.textCase49 = reader.readString(); else if (mode == 0) {
                                    target.countCase49 = reader.readShort();
                                    target.idsCase49 = new short[target.countCase49];
                                    target.inventoryCase49 = new Inventory(target.countCase49);
                                    target.bytesCase49 = new byte[target.countCase49];
                                    target.valuesCase49 = new int[target.countCase49];
                                    int idx = 0;
                                    for (; idx < target.countCase49; idx++)
                                    {
                                        target.idsCase49[idx] = reader.readShort();
                                        target.inventoryCase49.addItem(InventoryItem.parse(reader));
                                        target.bytesCase49[idx] = reader.readByte();
                                        target.valuesCase49[idx] = reader.readInt();
                                    }
                                } target.hasCase49 = true; break dispatch; }
                            case 51: { target.textCase51 = reader.readString(); target.hasCase51 = true; break dispatch; }
                            case 53: { target.modeShared = mode; if (mode > 0) target.textCase53 = reader.readString(); else if (mode == 0) {
                                    target.countCase53 = reader.readByte();
                                    target.idsCase53 = new int[target.countCase53];
                                    target.textsCase53 = new String[target.countCase53];
                                    int idx = 0;
                                    for (; idx < target.countCase53; idx++)
                                    {
                                        target.idsCase53[idx] = reader.readInt();
                                        target.textsCase53[idx] = reader.readString();
                                    }
                                } target.hasCase53 = true; break dispatch; }
                            case 55: { target.modeShared = mode;
                                target.textCase55 = reader.readString();
                                target.hasCase55 = true; break dispatch; }
                            case 57: { target.modeCase57 = mode; if (mode > 0) target.textCase57 = reader.readString(); else if (mode == 0) {
                                    target.textCase57Alt = reader.readString(); target.byteCase57 = reader.readByte();
                                } target.hasCase57 = true; break dispatch; }
                            case 65: { target.modeCase65 = mode; if (target.modeCase65 > 0) reader.readString(); else if (target.modeCase65 == 0) {
                                    target.countCase65 = reader.readShort();
                                    target.listCase65 = new Inventory(target.countCase65);
                                    int idx = 0;
                                    for (; idx < target.countCase65; idx++)
                                    {
                                        MonsterInfo monster = new MonsterInfo(reader);
                                        target.listCase65.append(monster);
                                    }
                                    target.hasCase65 = true; break dispatch; } break; }
                            case 67: { target.byteCase67 = reader.readByte();
                                target.textCase67 = reader.readString();
                                target.hasCase67 = true; break dispatch; }
                            case 69: { target.textCase69 = reader.readString(); target.hasCase69 = true; break dispatch; }
                            case 73: { target.textCase73 = reader.readString(); target.hasCase73 = true; } break; }
                        return; }
            case 7:  {
                        getSkillState().decode(packet);
                        return; }
            case 9:  {
                        getChatState().handle(packet);
                        return; }
            case 11:  {
                        getClanState().handle(packet);
                        return; }
            case 12:  {
                        getRegionState().handle(packet);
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
                        getTradeState().handle(packet);
                        return; }
            case 17:  {
                        getVarState().parse(packet);
                        return; }
            case 18:  {
                        SettingsPacket settings = getSettingsState();
                        Packet reader = packet;
                        SettingsPacket target = settings;
                        int subId;
                        switch (subId = reader.getId() & 0xff)
                        {
                            case 1:  {
                                        GameSettings.getInstance().read(reader);
                                        break dispatch; }
                            case 3:  {
                                        target.name = reader.readString(); target.hasName = true; break dispatch; }
                            case 5:  {
                                        GameSettings.getInstance().readHosts(reader); target.hasHosts = true; break dispatch; }
                            case 7:  {
                                        byte mode = reader.readMode();
                                        ByteStream stream = reader;
                                        byte kind = mode;
                                        SettingsPacket target2 = target;
                                        target.kind = kind;
                                        if (kind == 0) { target2.valueA = stream.readInt(); target2.valueB = stream.readInt(); } else if (kind == 1) { target2.text = stream.readString(); } target2.hasData = true; } } return; }
            case 19:  {
                        getCameraState().decode(packet);
                        return; }
            case 20:  {
                        getMinimapState().handle(packet);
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
            case 24:  {
                        MapPacket mapPacket = getLobbyState();
                        Packet reader = packet;
                        MapPacket target = mapPacket;
                        byte mode = reader.readMode();
                        int subId;
                        switch (subId = reader.getId() & 0xff)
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
                                        target.mapX = reader.readInt(); target.mapY = reader.readInt(); target.mapZ = reader.readInt(); target.hasMapFlag = true; return; }
                            case 20:  {
                                        target.mapFlagText = reader.readString(); target.hasMapExtra = true; } break; }
                        return; }
            case 88:  {
                        getCombatState().decode(packet);
                        return; }
            case 115:  {
                        BytesPacket bytesPacket = getObjectState();
                        Packet reader = packet;
                        BytesPacket target = bytesPacket;
                        byte mode = reader.readMode();
                        int subId;
                        switch (subId = reader.getId() & 0xff)
                        {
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
                                                if ((pickup = level.findPickup(cellX, cellY)) == null)
                                                {
                                                    (pickup = new SelectorPanel()).frameIndex = cellX; pickup.subIndex = cellY; level.addPickup(pickup);
                                                }
                                                Packet reader2 = reader;
                                                SelectorPanel pickup2 = pickup;
                                                pickup.count = reader2.readByte();
                                                pickup2.slots = new InventoryItem[pickup2.count];
                                                for (int idx = 0;
                                                idx < pickup2.count; idx++)
                                                {
                                                    pickup2.slots[idx] = InventoryItem.parse(reader2);
                                                }
                                            }
                                            if (amount > 0)
                                            {
                                                String text = TextRenderer.formatNumber(amount); ScrollingNotice notice = new ScrollingNotice(16777215, text); NoticeQueue.getInstance().add(notice);
                                            }
                                            if (target.clientX > 0)
                                            {
                                                Unit2 player = Battlefield.getInstance().getPlayer(); EffectSlot effect; (effect = new EffectSlot(player)).setType((byte)2); effect.setAmount(target.clientX);
                                                { EffectList effects; (effects = player.getEffects2()).add(effect); }
                                            }
                                            if (target.clientY > 0)
                                            {
                                                EffectSlot effect; (effect = new EffectSlot(Battlefield.getInstance().getPartner())).setType((byte)2); effect.setAmount(target.clientY); EffectList effects; (effects = Battlefield.getInstance().getPartner().getEffects2()).add(effect);
                                            }
                                        } break dispatch; }
                            case 5:  {
                                        target.flagA = mode; if (mode == 0) {
                                            target.flagB = reader.readByte(); target.payload = new byte[target.flagB]; target.entries = new InventoryItem[target.flagB];
                                            for (int idx = 0; idx < target.flagB; idx++)
                                            {
                                                target.payload[idx] = reader.readByte(); target.entries[idx] = InventoryItem.parse(reader);
                                                PrimaryList.getCurrent().addItem(target.entries[idx]);
                                            }
                                        } target.hasClient = true; break dispatch; }
                            case 7:  {
                                        target.handle = ItemTemplate.read(reader);
                                        target.hasEntries = true; break dispatch; }
                            case 17:  {
                                        target.mode = reader.readByte();
                                        target.hasHandle = true; break dispatch; }
                            case 19:  {
                                        target.level = mode; int amount = reader.readInt(); int extra = reader.readInt();
                                        if (amount > 0 || extra > 0)
                                        {
                                            StringBuffer buffer = new StringBuffer();
                                            if (amount > 0)
                                            {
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
            case 128:  {
                        getWidgetState().parse(packet);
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
