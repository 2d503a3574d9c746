package unnamed;

// Module 88: the world. Requests and replies:
// 0x5802 go to a tile [x, y] (status 0) or a map [short id] (status 1) -> 0x5803 the map entered,
// 0x5804 [map, mode] -> 0x5805, 0x5806 [map, mode] map details -> 0x5807, 0x5808 [action] path end,
// 0x5810 [x, y] monster hit, 0x580B big-map marks, 0x5814 [x, y, action] nearby players -> 0x5815,
// 0x5816 [index, item] travel to a quest target -> 0x5817 [x, y] (AudioManager walks there), 0x5818 [index, mode] its cost -> 0x5819,
// 0x5832 -> 0x5833 the rebate list; 0x580D the other players standing on the map (the players in view).
public final class GameState extends Connection2 {
    // the map entered (0x5803)
    public boolean ready;
    public boolean sending;
    public boolean pendingA;
    public short playerId;
    public byte sceneType;
    public short activeId;
    public byte slotCount;
    public short[] slotIds;
    public byte[] slotIndices;
    // the player's tile on the map entered
    public byte tileX;
    public byte tileY;

    // big-map marks
    public byte count;
    public byte[] kinds;
    public short[] ids;
    public RichText[] texts;

    public boolean pendingSelect;
    public String pendingSelectMessage;

    public boolean pendingInfo;
    public byte pendingCode;
    public ItemTooltip2 pendingItem;
    public String pendingMessage;

    // nearby players
    public boolean listReady;
    public byte listMode;
    public short listSize;
    public ItemStat[] listMembers;
    public String[] listNotes;

    // travel to a quest target: the cost confirmation, then the result
    public boolean confirmPending;
    public byte confirmKind;
    public short selectedId = -1;
    public byte confirmStyle;
    public ItemTooltip2 confirmText;
    public String errorText;
    public boolean noticePending;
    public byte noticeKind;
    public String noticeText;
    public boolean rebuildFlag;
    // the tile of the quest target the player walks to (0x5817 status 0; the layout is the stand-in's choice)
    public byte targetX;
    public byte targetY;

    // rebate list
    public boolean refreshPending;
    public short itemCount;
    public String[] itemNames;
    public int[] itemValues;
    public int[] itemMaxValues;
    public int[] itemCounts;

    public GameState(int group) {
        super(group);
    }

    public final void sendPacket(Packet packet) {
        this.send(packet);
    }

    public final void requestSelect(short mapId, byte mode) {
        Packet packet = new Packet(4);
        packet.writeShort(mapId);
        packet.writeByte(mode);
        this.send(packet);
    }

    public final void requestInfo(short mapId, byte mode) {
        Packet packet = new Packet(6);
        packet.writeShort(mapId);
        packet.writeByte(mode);
        this.send(packet);
    }

    public final void sendAction(byte action) {
        Packet packet = new Packet(8);
        packet.writeByte(action);
        this.send(packet);
    }

    public final void sendMove(byte x, byte y) {
        Packet packet = new Packet(16);
        packet.writeByte(x);
        packet.writeByte(y);
        this.send(packet);
    }

    public final void applyItem(short index, int itemId) {
        Packet packet = new Packet(22);
        packet.writeShort(index);
        packet.writeInt(itemId);
        this.send(packet);
    }

    public final void applyItemWithMode(short index, byte mode) {
        Packet packet = new Packet(24);
        packet.writeShort(index);
        packet.writeByte(mode);
        this.send(packet);
    }

    public final void decode(Packet packet) {
        byte mode = packet.getStatus();
        switch (packet.getCommand() & 0xff) {
            case 3:
                if (mode == 0) {
                    this.playerId = packet.readShort();
                    this.sceneType = packet.readByte();
                    this.activeId = packet.readShort();
                    this.slotCount = packet.readByte();
                    this.slotIds = new short[this.slotCount];
                    this.slotIndices = new byte[this.slotCount];
                    for (int i = 0; i < this.slotCount; i++) {
                        this.slotIds[i] = packet.readShort();
                        this.slotIndices[i] = packet.readByte();
                    }
                    this.tileX = packet.readByte();
                    this.tileY = packet.readByte();
                }
                this.sending = true;
                this.pendingA = true;
                this.ready = true;
                return;
            case 5:
                this.pendingSelectMessage = packet.readString();
                this.pendingSelect = true;
                return;
            case 7:
                this.pendingCode = mode;
                if (mode == 0) {
                    this.pendingItem = new ItemTooltip2(packet);
                } else {
                    this.pendingMessage = packet.readString();
                }
                this.pendingInfo = true;
                return;
            case 11:
                this.count = packet.readByte();
                this.kinds = new byte[this.count];
                this.ids = new short[this.count];
                this.texts = new RichText[this.count];
                for (int i = 0; i < this.count; i++) {
                    this.kinds[i] = packet.readByte();
                    this.ids[i] = packet.readShort();
                    this.texts[i] = RichText.parse(packet.readString(), Utils.font, GameConfig.screenWidth - 60);
                }
                return;
            case 13: {
                // byte count, per player short x, short y (pixels, as the position report), byte direction and a
                // ShopEntry: the players in view (ItemCache, which UnitSwitchScreen steps through), each stood on
                // the map by a SpawnTask; the map's slots were emptied when it was entered (Battlefield.clearItems)
                ItemCache cache = ItemCache.getInstance();
                cache.clear();
                byte players = packet.readByte();
                for (int i = 0; i < players; i++) {
                    ShopEntry entry = new ShopEntry();
                    entry.tileX = packet.readShort();
                    entry.tileY = packet.readShort();
                    entry.direction = packet.readByte();
                    entry.read(packet);
                    cache.add(entry);
                    TaskQueue.getInstance().addTask(new SpawnTask(entry));
                }
                return;
            }
            case 21:
                this.listMode = mode;
                this.listSize = packet.readByte();
                this.listMembers = new ItemStat[this.listSize];
                this.listNotes = new String[this.listSize];
                for (int i = 0; i < this.listSize; i++) {
                    this.listMembers[i] = new ItemStat();
                    this.listMembers[i].read(packet);
                    if (mode != 0) {
                        this.listNotes[i] = packet.readString();
                    }
                }
                this.listReady = true;
                return;
            case 23:
                this.noticeKind = mode;
                if (mode != 0) {
                    this.noticeText = packet.readString();
                } else {
                    this.targetX = packet.readByte();
                    this.targetY = packet.readByte();
                }
                this.selectedId = -1;
                this.rebuildFlag = true;
                this.noticePending = true;
                return;
            case 25:
                this.confirmKind = mode;
                if (mode == 0) {
                    this.selectedId = packet.readShort();
                    this.confirmStyle = packet.readByte();
                    this.confirmText = new ItemTooltip2(packet);
                } else {
                    this.errorText = packet.readString();
                }
                this.confirmPending = true;
                return;
            case 51:
                this.itemCount = packet.readByte();
                this.itemNames = new String[this.itemCount];
                this.itemValues = new int[this.itemCount];
                this.itemMaxValues = new int[this.itemCount];
                this.itemCounts = new int[this.itemCount];
                for (int i = 0; i < this.itemCount; i++) {
                    this.itemNames[i] = packet.readString();
                    this.itemValues[i] = packet.readInt();
                    this.itemMaxValues[i] = packet.readInt();
                    this.itemCounts[i] = packet.readInt();
                }
                this.refreshPending = true;
                return;
        }
    }
}
