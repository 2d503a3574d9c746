/*
 * Decodes one event record from a packet, reading each field in wire order.
 */
package unnamed;

public final class EventInfo {
    public int     key;
    public String label;
    public byte kind;
    public int     count;
    public byte subKind;
    public int     extra;
    public byte level;

    public EventInfo(Packet p) {
        key       = p.readInt();
        label   = p.readString();
        kind      = p.readByte();
        count     = p.readInt();

        // Command 0x1323 adds a sub-kind byte and 0x1359 an extra int; for other commands level
        // follows count directly.
        if (p.getCommand() == 0x1323) {
            subKind = p.readByte();
        } else if (p.getCommand() == 0x1359) {
            extra = p.readInt();
        }

        level     = p.readByte();
    }
}
