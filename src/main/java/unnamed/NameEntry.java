/*
 * Holds one NameTable row read from a Packet as an int id, a string name and a byte type, in that
 * order.
 */
package unnamed;

public final class NameEntry
{
    public NameEntry(NameTable parent, Packet packet)
    {
        this.id = packet.readInt();
        this.name = packet.readString();
        this.type = packet.readByte();
    }

    public int id;
    public String name;
    public byte type;
}
