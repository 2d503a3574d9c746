package unnamed;

// Module 5: NPC services, decoded inline by PacketRouter (case 5). Requests and the replies they get:
// shop 0x0500 -> 0x0501, buy 0x0502 -> 0x0503, sell 0x0506 -> 0x0507, depot 0x0514 -> 0x0515,
// take from the depot 0x0516 -> 0x0517, put into it 0x0518 -> 0x0519, steal 0x0520 -> 0x0521,
// take money 0x0524 -> 0x0525, store money 0x0526 -> 0x0527, NPC service 0x0528 -> 0x0529,
// special shop 0x0530 -> 0x0531, special buy 0x0532 -> 0x0533, 0x0534 -> 0x0535, 0x0536 -> 0x0537,
// 0x0538 -> 0x0539, suit exchange 0x0540 -> 0x0541, 0x0542 -> 0x0543, 0x0544 -> 0x0545, gift code 0x0548 -> 0x0549.
public final class TurnPacket extends Connection2 {
    // shop list (1) and suit exchange list (65)
    public boolean ready;
    public byte status;
    public byte discount;
    public Inventory inventory;

    public boolean purchaseDone;
    public byte purchaseResult;
    public InventoryItem addedItem;

    public boolean sellDone;
    public byte sellResult;
    public short selectionCount;
    public short[] sellIds;
    public byte[] sellStates;

    public boolean hasFourth;
    public int sumFourth;
    public short countFourth;
    public short[] idsFourth;
    public int[] amountsFourth;

    // repairs
    public boolean hasFifth;
    public byte modeFifth;
    public boolean hasSixth;
    public byte modeSixth;

    // depot
    public boolean infoReady;
    public int money;
    public short deckSize;
    public Inventory deckSource;

    public boolean dataReady;
    public byte dataCode;
    public short countEighth;
    public short[] itemIds;
    public byte[] dataFlags;
    public InventoryItem[] itemUids;

    public boolean resultReady;
    public byte resultCode;
    public short slotCount;
    public short[] idsNinth;
    public byte[] slotResults;

    public String resultText;

    public boolean loanReady;
    public byte loanCode;
    public int loanAmount;
    public String loanMessage;

    public boolean messageReady;
    public String message;

    // NPC service text
    public boolean pending;
    public byte resultKind;
    public String fallbackText;
    public String messageText;

    // special shop
    public boolean refreshPending;
    public byte shopStatus;
    public String shopMessage;
    public short countCase49;
    public short[] lotIds;
    public Inventory shopInventory;
    public byte[] priceTypes;
    public int[] prices;
    public boolean messagePending;

    public boolean hasList;
    public byte listMode;
    public String listNames;
    public byte listCount;
    public int[] idsCase53;
    public String[] listIds;

    public boolean hasPrompt;
    public String promptText;

    public boolean hasResult;
    public String resultValue;
    public byte resultIndex;

    public byte modeCase65;
    public short countCase65;

    public boolean responded;
    public byte responseCode;
    public String responseText;

    public boolean hasNotice;
    public String noticeText;

    public boolean hasMessage;

    public TurnPacket(int group) {
        super(group);
    }

    // sells count items of the bag to the NPC at (kind, dir)
    public final void send(byte kind, byte dir, short count, short[] ids, byte[] counts) {
        Packet packet = new Packet(6);
        packet.writeByte(kind);
        packet.writeByte(dir);
        packet.writeShort(count);
        for (int i = 0; i < count; i++) {
            packet.writeShort(ids[i]);
            packet.writeByte(counts[i]);
        }
        this.send(packet);
    }

    // takes items out of the depot of the given variant
    public final void sendSelected(byte variant, byte kind, byte dir, short count, short[] ids, byte[] counts) {
        this.sendItems(22, variant, kind, dir, count, ids, counts);
    }

    // puts items of the bag into the depot of the given variant
    public final void sendPending(byte variant, byte kind, byte dir, short count, short[] ids, byte[] counts) {
        this.sendItems(24, variant, kind, dir, count, ids, counts);
    }

    private void sendItems(int command, byte variant, byte kind, byte dir, short count, short[] ids, byte[] counts) {
        Packet packet = new Packet(command);
        packet.setStatus(variant);
        packet.writeByte(kind);
        packet.writeByte(dir);
        packet.writeShort(count);
        for (int i = 0; i < count; i++) {
            packet.writeShort(ids[i]);
            packet.writeByte(counts[i]);
        }
        this.send(packet);
    }

    // suit exchange: mode 0 asks for the terms, mode 1 confirms
    public final void sendTurn(byte x, byte y, byte slot, short level, byte choice, byte mode) {
        Packet packet = new Packet(66);
        packet.setStatus(mode);
        packet.writeByte(x);
        packet.writeByte(y);
        packet.writeByte(slot);
        packet.writeShort(level);
        packet.writeByte(choice);
        this.send(packet);
    }
}
