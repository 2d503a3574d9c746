/*
 * Decodes a map record from a packet; each read advances the packet, so the reads must stay in
 * this order.
 */
package unnamed;

public final class MapInfo {
    public short mapId;
    public int   posX;
    public int   posY;
    public String name;
    public String   text;
    public short width;
    public short height;
    public String   tip;
    public String   note;

    public MapInfo(Packet p) {
        mapId  = p.readShort();
        posX    = p.readInt();
        posY    = p.readInt();
        name  = p.readString();
        text  = p.readString();
        // This byte is read and discarded so that width and height line up.
        p.readByte();
        width   = p.readShort();
        height  = p.readShort();
        tip = p.readString();
        note     = p.readString();
    }
}
