/*
 * For kind 0, reads a byte count followed by that many records: an int, four bytes, an int, two
 * strings and a HeroSprites read from the same packet.
 */
package unnamed;

public final class RecordTable2 extends Table {
    public byte count;
    public int[] values;
    public byte[] typeCodes;
    public byte[] flagsA;
    public byte[] flagsB;
    public byte[] flagsC;
    public int[] numbers;
    public String[] nameA;
    public String[] nameB;
    public HeroSprites[] subItems;

    public RecordTable2(byte commandId, Packet packet) {
        this.kind = commandId;
        if (this.kind == 0) {
            this.count = packet.readByte();
            // Arrays get at least five slots. A count of 2 still allocates 5, leaving slots 2 to 4
            // at zero or null. A zero or negative count reads no records.
            byte size = this.count >= 5 ? this.count : (byte) 5;
            this.values = new int[size];
            this.typeCodes = new byte[size];
            this.flagsA = new byte[size];
            this.flagsB = new byte[size];
            this.flagsC = new byte[size];
            this.numbers = new int[size];
            this.nameA = new String[size];
            this.nameB = new String[size];
            this.subItems = new HeroSprites[size];
            for (byte i = 0; i < this.count; i++) {
                this.values[i] = packet.readInt();
                this.typeCodes[i] = packet.readByte();
                this.flagsA[i] = packet.readByte();
                this.flagsB[i] = packet.readByte();
                this.flagsC[i] = packet.readByte();
                this.numbers[i] = packet.readInt();
                this.nameA[i] = packet.readString();
                this.nameB[i] = packet.readString();
                this.subItems[i] = new HeroSprites();
                this.subItems[i].readFrom(packet);
            }
        }
    }
}
