/*
 * Reads a zone record: an int id, a label and count points stored as three parallel short arrays
 * of x, y and z. Only the id and label have getters.
 */
package unnamed;

public final class ZoneInfo {
    private int id;
    private String label;
    private byte count;
    private short[] xs;
    private short[] ys;
    private short[] zs;

    public final void read(Packet pkt) {
        this.id = pkt.readInt();
        this.label = pkt.readString();
        // count is a signed byte, so a zone holds at most 127 points. Each point is read as three
        // shorts in x, y, z order.
        this.count = pkt.readByte();
        this.xs = new short[this.count];
        this.ys = new short[this.count];
        this.zs = new short[this.count];
        for (int i = 0; i < this.count; i++) {
            this.xs[i] = pkt.readShort();
            this.ys[i] = pkt.readShort();
            this.zs[i] = pkt.readShort();
        }
    }

    public final int getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }
}
