/*
 * Parses a byte-counted list of Sections from a Packet and renders the entries of every section
 * matching a requested type as one numbered sequence.
 */
package unnamed;

public final class DescriptionBlock {
    private byte count;
    private Section[] sections;
    private boolean written;

    public DescriptionBlock(Packet p) {
        count = p.readByte();
        sections = new Section[count];
        for (int i = 0; i < count; i++) {
            sections[i] = new Section(this, p);
        }
    }

    /**
     * Numbering starts at 2 and carries across sections. Setting written first lets the first
     * matching entry write the bonus header once.
     */
    public final StringBuffer appendTo(StringBuffer b, byte idx) {
        written = true;
        b.append("/m");
        int i = 2;
        for (int j = 0; j < count; j++) {
            i = Section.appendSection(sections[j], b, idx, i);
        }
        return b;
    }

    static boolean isWritten(DescriptionBlock b) {
        return b.written;
    }
    static void setWritten(DescriptionBlock b, boolean w) {
        b.written = false;
    }
}
