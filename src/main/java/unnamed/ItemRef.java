/*
 * Reads a name, an int count and a note from a packet, in that order.
 */
package unnamed;

public final class ItemRef {
    public ItemRef(Packet packet) {
        this.name = packet.readString();
        this.count = packet.readInt();
        this.note = packet.readString();
    }

    public String name;

    public int count;

    public String note;
}
