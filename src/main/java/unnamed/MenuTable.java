/*
 * Parses a list of labelled coordinate entries from a packet and renders them as one rich-text
 * block, with each entry on its own "/m" line.
 */
package unnamed;

public final class MenuTable {
    public byte count;
    public short[] xs;
    public short[] ys;
    public String[] labels;
    private String[] values;

    public static MenuTable read(Packet pkt) {
        MenuTable t = new MenuTable();
        // count is a signed byte that sizes all four arrays. Each record is read as x, y, label
        // and value, in that order.
        t.count = pkt.readByte();
        t.xs = new short[t.count];
        t.ys = new short[t.count];
        t.labels = new String[t.count];
        t.values = new String[t.count];
        for (int i = 0; i < t.count; i++) {
            t.xs[i] = pkt.readShort();
            t.ys[i] = pkt.readShort();
            t.labels[i] = pkt.readString();
            t.values[i] = pkt.readString();
        }
        // The trailing int is read only to move past it.
        pkt.readInt();
        return t;
    }

    public final String describe() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.count; i++) {
            // The header is written once, before the first entry, so an empty table gives "". For
            // example, one entry "Gate" at 10, 20 with value "!" gives "/m" + header + "/m
            // Gate(10/20)!".
            if (i == 0) {
                sb.append("/m");
                sb.append(StatusEffect2.wrap(UiMessages.progressHeader));
            }

            sb.append("/m");
            sb.append("    ").append(this.labels[i]).append("(");
            sb.append(this.xs[i]).append("/");
            sb.append(this.ys[i]).append(")");
            sb.append(this.values[i]);
        }
        return sb.toString();
    }
}
