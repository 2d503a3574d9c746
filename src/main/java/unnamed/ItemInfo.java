/*
 * Reads one item's name, description, price and rank from a packet in that fixed order, which must
 * match the sender.
 */
package unnamed;

public final class ItemInfo {
    public ItemInfo(Packet packet) {
        // leading int is read and discarded
        packet.readInt();
        this.name = packet.readString();
        this.description = packet.readString();
        this.price = packet.readInt();
        this.rank = packet.readByte();
    }

    public String name;

    public String description;

    public int price;

    public byte rank;
}
