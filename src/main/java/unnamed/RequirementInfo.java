/*
 * Decodes a requirement record from a packet, with extra fields only for kind 1.
 */
package unnamed;

public final class RequirementInfo {
    public int     key;
    public String  label;
    public byte     kind;
    public String   text;
    public byte     option;

    public RequirementInfo(Packet p) {
        key   = p.readInt();
        label = p.readString();
        kind  = p.readByte();

        // For any other kind the record ends here, so text stays null and option 0.
        if (kind == 1) {
            text   = p.readString();
            p.readInt();   // unused
            option = p.readByte();
        }
    }
}
