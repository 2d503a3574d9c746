/*
 * Decodes an option record from a packet; text and option are present only when kind is 1.
 */
package unnamed;

public final class OptionInfo {
    public int     key;
    public String label;
    public boolean  enabled;
    public byte kind;
    public String   text;
    public byte     option;

    public OptionInfo(Packet p) {
        key     = p.readInt();
        label   = p.readString();
        // Only a byte equal to 1 counts as enabled.
        enabled = p.readByte() == 1;
        kind    = p.readByte();
        if (kind == 1) {
            text    = p.readString();
            option  = p.readByte();
            p.readInt();
        }
    }
}
