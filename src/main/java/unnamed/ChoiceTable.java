/*
 * Parses a counted list of entries from a packet into parallel arrays holding a short id, a byte
 * kind and an int array for each entry. read returns null when the count byte is zero or negative.
 */
package unnamed;

public final class ChoiceTable {
    public static ChoiceTable read(Packet packet) {
        ChoiceTable result = null;
        byte count;

        count = packet.readByte();
        if (count > 0) {
            result = new ChoiceTable();
            result.count = count;
            result.ids = new short[count];
            result.kinds = new byte[count];
            result.values = new int[count][];

            for (int i = 0; i < count; i++) {
                result.ids[i] = packet.readShort();
                byte kind = result.kinds[i] = packet.readByte();
                // kinds[i] is passed to readInts as the argument for this entry's ints.
                result.values[i] = packet.readInts(kind);
            }
        }

        return result;
    }

    public byte getCount() {
        return this.count;
    }

    public short[] getIds() {
        return this.ids;
    }

    public int[][] getValues() {
        return this.values;
    }

    public byte[] getKinds() {
        return this.kinds;
    }

    private byte count;

    private short[] ids;

    private byte[] kinds;

    private int[][] values;
}
