/*
 * Sends the bounty-board requests as sub-commands of this module's group and decodes the replies
 * into public fields. Each reply kind sets its own has-flag once its fields are filled, so a
 * screen can poll the flag and then read the data. Each send helper passes a sub-command number
 * below 256, which Connection2.send widens with the group byte. removeUnit edits the list decoded
 * from 0x1109 in place.
 */
package unnamed;

// Module 17: the bounty board ("treo thưởng", CharacterCreateScreen). Requests and replies:
// 0x1100 publish -> 0x1101, 0x1104 list page -> 0x1105, 0x1106 [id] details -> 0x1107,
// 0x1108 [x, y, kind] own bounties (0) / claims (1) -> 0x1109, 0x110A [id, choice] act on one -> 0x110B.
public final class BattleData extends Connection2 {
    // list page: total count, count on this page, the entries
    public boolean hasGrid;
    public int gridWidth;
    public short gridType;
    public ItemBase[] grid;

    // details of one bounty, or a refusal text
    public boolean hasOwner;
    public byte ownerType;
    public ItemDetails owner;
    public String ownerName;

    // result of a publish request
    public boolean hasInfo;
    public byte infoType;
    public String infoName;

    // the player's own bounties or claims
    public boolean hasUnits;
    public short unitCount;
    public ItemBase[] units;

    // result of an action on one of them
    public boolean hasExtra;
    public byte extraType;
    public String extraName;

    public BattleData(int group) {
        super(group);
    }

    /**
     * Sub-command 6: Connection2.send turns it into a full command by putting the group above it,
     * so for group 17 it becomes 17 << 8 | 6 = 0x1106.
     */
    public final void sendCommand(int id) {
        Packet packet = new Packet(6);
        packet.writeInt(id);
        this.send(packet);
    }

    /**
     * Same shape with a choice byte after the id, sent as sub-command 10, which becomes 0x110A for
     * group 17.
     */
    public final void sendCommandWithByte(int id, byte choice) {
        Packet packet = new Packet(10);
        packet.writeInt(id);
        packet.writeByte(choice);
        this.send(packet);
    }

    public final void setSendPosition(byte x, byte y, byte kind) {
        Packet packet = new Packet(8);
        packet.writeByte(x);
        packet.writeByte(y);
        packet.writeByte(kind);
        this.send(packet);
    }

    /**
     * Closes the gap at index by shifting later entries left, then nulls the freed last cell.
     * units keeps its length, so loops over it must be bounded by unitCount, not units.length. For
     * example, with count 3 and index 0, entries 1 and 2 move to 0 and 1, count becomes 2 and
     * units[2] becomes null. Needs 0 <= index < unitCount; with unitCount 0 the store to units[-1]
     * throws.
     */
    public final void removeUnit(short index) {
        for (int i = index; i < this.unitCount - 1; i++) {
            this.units[i] = this.units[i + 1];
        }
        this.unitCount--;
        this.units[this.unitCount] = null;
    }

    public final void decode(Packet packet) {
        // The status byte carries the result code for replies 1, 7 and 11. Only the low byte of
        // the command picks the case, and unknown sub-commands are ignored.
        byte mode = packet.getStatus();
        switch (packet.getCommand() & 0xff) {
            case 1:
                this.infoType = mode;
                this.infoName = packet.readString();
                this.hasInfo = true;
                return;
            case 5:
                // The total count comes first as a short, then this page's count as a byte, which
                // sizes grid. Each entry's fields must be read in exactly this order to stay
                // aligned with the stream.
                this.gridWidth = packet.readShort();
                this.gridType = packet.readByte();
                this.grid = new ItemBase[this.gridType];
                for (int i = 0; i < this.gridType; i++) {
                    ItemBase item = this.grid[i] = new ItemBase();
                    item.baseValue = packet.readInt();
                    item.baseText = packet.readString();
                    item.baseType = packet.readByte();
                    item.secondText = packet.readString();
                    item.secondType = packet.readByte();
                    item.thirdType = packet.readByte();
                    item.thirdValue = packet.readInt();
                }
                this.hasGrid = true;
                return;
            case 7:
                this.ownerType = mode;
                // Status 0 carries the full details. Any other status carries only a text, and
                // owner keeps whatever an earlier reply left in it.
                if (mode == 0) {
                    ItemDetails item = this.owner = new ItemDetails();
                    item.baseText = packet.readString();
                    item.baseType = packet.readByte();
                    item.secondText = packet.readString();
                    item.secondType = packet.readByte();
                    item.thirdType = packet.readByte();
                    item.thirdValue = packet.readInt();
                    item.kind = packet.readByte();
                    item.rangeMin = packet.readByte();
                    item.rangeMax = packet.readByte();
                    item.note = packet.readString();
                } else {
                    this.ownerName = packet.readString();
                }
                this.hasOwner = true;
                return;
            case 9:
                // Own-bounty entries leave out the second text and type that list entries carry,
                // and add kind, level and label instead.
                this.unitCount = packet.readByte();
                this.units = new ItemBase[this.unitCount];
                for (int i = 0; i < this.unitCount; i++) {
                    ItemBase item = this.units[i] = new ItemBase();
                    item.baseValue = packet.readInt();
                    item.baseText = packet.readString();
                    item.baseType = packet.readByte();
                    item.thirdType = packet.readByte();
                    item.thirdValue = packet.readInt();
                    item.kind = packet.readByte();
                    item.level = packet.readByte();
                    item.label = packet.readString();
                }
                this.hasUnits = true;
                return;
            case 11:
                this.extraType = mode;
                this.extraName = packet.readString();
                this.hasExtra = true;
                return;
        }
    }
}
