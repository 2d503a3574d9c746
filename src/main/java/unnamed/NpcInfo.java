/*
 * Holds one record filled by read: a name, count slots stored as parallel arrays (two labels, a
 * kind byte, a power short and a speed short per slot) and three closing strings. The getters
 * return the arrays themselves, so changes a caller makes to them show up in this object.
 */
package unnamed;

public final class NpcInfo {
    private String name;
    private byte count;
    private String[] labelsA;
    private String[] labelsB;
    private byte[] kinds;
    private short[] powers;
    private short[] speeds;
    private String textA;
    private String textB;
    private String textC;

    public final String getTextA() {
        return this.textA;
    }

    public final short[] getPowers() {
        return this.powers;
    }

    public final byte getCount() {
        return this.count;
    }

    public final byte[] getKinds() {
        return this.kinds;
    }

    public final String getTextB() {
        return this.textB;
    }

    public final String getName() {
        return this.name;
    }

    public final short[] getSpeeds() {
        return this.speeds;
    }

    public final String getTextC() {
        return this.textC;
    }

    public final String[] getLabelsB() {
        return this.labelsB;
    }

    public final String[] getLabelsA() {
        return this.labelsA;
    }

    public final void read(Packet pkt) {
        this.name = pkt.readString();
        // All five arrays share this length, and index i across them describes one slot.
        this.count = pkt.readByte();
        this.labelsA = new String[this.count];
        this.labelsB = new String[this.count];
        this.kinds = new byte[this.count];
        this.powers = new short[this.count];
        this.speeds = new short[this.count];
        // Each slot is read with its fields interleaved: label A, label B, kind, power, speed.
        for (int i = 0; i < this.count; i++) {
            this.labelsA[i] = pkt.readString();
            this.labelsB[i] = pkt.readString();
            this.kinds[i] = pkt.readByte();
            this.powers[i] = pkt.readShort();
            this.speeds[i] = pkt.readShort();
        }
        // The three strings follow the last slot, so the count must match the data for them to be
        // read from the right position.
        this.textA = pkt.readString();
        this.textB = pkt.readString();
        this.textC = pkt.readString();
    }
}
