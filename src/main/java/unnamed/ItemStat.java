/*
 * Holds a short item profile that is filled from a packet in wire order.
 */
package unnamed;

public final class ItemStat {
    public int id;
    public String name;
    public byte kind;
    public int count;
    public byte rangeA;
    public byte icon;
    public byte rank;
    public byte flagH;
    public byte starred;
    public byte highlight;

    /**
     * The wire order differs from the field order: rank comes before rangeA. icon, starred and
     * highlight are never set here.
     */
    public final void read(Packet packet) {
        this.id = packet.readInt();
        this.name = packet.readString();
        this.kind = packet.readByte();
        this.rank = packet.readByte();
        this.rangeA = packet.readByte();
        this.flagH = packet.readByte();
        this.count = packet.readInt();
    }
}
