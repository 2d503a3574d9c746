/*
 * Parses a count-prefixed list of rule definitions from a packet. Each definition is a byte type,
 * a title string and a byte-counted list of options, and each option is read as a label string, an
 * int value and a help string.
 */
package unnamed;

/**
 * Rule definition read from a packet, together with its selectable options.
 */
public final class ItemDef {
    public byte type;
    public String title;
    /** Each option: {label, value, help text}. */
    public Object[][] options;

    public static ItemDef[] readAll(Packet pkt) {
        int count = pkt.readByte();
        ItemDef[] defs = new ItemDef[count];
        for (int i = 0; i < count; i++) {
            defs[i] = new ItemDef();
            defs[i].type = pkt.readByte();
            defs[i].title = pkt.readString();
            int optCount = pkt.readByte();
            defs[i].options = new Object[optCount][3];
            for (int j = 0; j < optCount; j++) {
                defs[i].options[j][0] = pkt.readString();
                // The int is stored boxed as an Integer, which SetupScreen casts back when
                // matching current values and when sending choices.
                defs[i].options[j][1] = Integer.valueOf(String.valueOf(pkt.readInt()));
                defs[i].options[j][2] = pkt.readString();
            }
        }
        return defs;
    }
}
