/*
 * Parses a reply header whose layout depends on the packet status. Statuses 0 and 6 carry a title.
 * Status 0 also carries a name/flag list and fixed trailing fields. Any positive status other than
 * 6 ends with an extra string.
 */
package unnamed;

public final class RecordHeader {
    private byte type;
    public String title;
    private byte count;
    private String[] names;
    private byte[] flags;
    public String extra;

    public RecordHeader(Packet pkt) {
        this.type = pkt.getStatus();
        // The first string is skipped; only the second one is kept as title.
        if (pkt.getStatus() == 0 || pkt.getStatus() == 6) {
            pkt.readString();
            this.title = pkt.readString();
        }
        if (pkt.getStatus() == 0) {
            pkt.readInt();
            this.count = pkt.readByte();
            this.names = new String[this.count];
            this.flags = new byte[this.count];
            for (int i = 0; i < this.count; i++) {
                this.names[i] = pkt.readString();
                this.flags[i] = pkt.readByte();
            }
            // These trailing int, byte and short fields are read only to advance the packet.
            pkt.readInt();
            pkt.readInt();
            pkt.readByte();
            pkt.readByte();
            pkt.readShort();
            pkt.readShort();
            pkt.readInt();
        }
        // Status 0 and negative statuses read no extra string, so extra stays null for them.
        if (this.type > 0 && this.type != 6) {
            this.extra = pkt.readString();
        }
    }
}
