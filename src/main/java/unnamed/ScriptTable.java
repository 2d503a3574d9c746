package unnamed;

public final class ScriptTable extends Table {

    private byte    count;
    private int[]   codes;
    private String[] names;
    private short[]  flags;
    private short[][] pairs;  // [i] = {index, 0}  — "item at position i"
    public byte      groupCount;
    private byte[]   groupKinds;
    public String[]  groupTitles;
    public String[]  groupNotes;

    /**
     * Only type 0 reads a body. Other types leave count and groupCount at 0, so getNames and
     * getValues return empty arrays.
     */
    public ScriptTable(byte type, Packet p) {
        // Any read failure is printed and swallowed. Fields read before it keep their values, and
        // arrays already sized to count may hold unfilled entries.
        try {
            this.kind = type;
            if (type == 0) {
                count = p.readByte();
                codes = new int[count];
                names = new String[count];
                flags = new short[count];
                pairs = new short[count][2];
                for (byte i = 0; i < count; i++) {
                    codes[i] = p.readInt();
                    names[i] = p.readString();
                    flags[i] = p.readShort();
                    pairs[i][0] = i;   // index
                    // getValues returns these same inner arrays, not copies, so a caller that
                    // writes to them changes the table.
                    pairs[i][1] = 0;   // always 0
                }
                groupCount  = p.readByte();
                groupKinds  = new byte[groupCount];
                groupTitles = new String[groupCount];
                groupNotes  = new String[groupCount];
                for (byte i = 0; i < groupCount; i++) {
                    groupKinds[i]  = p.readByte();
                    groupTitles[i] = p.readString();
                    groupNotes[i]  = p.readString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Returns all names whose flags include the given type. */
    public final String[] getNames(byte type) {
        // The first pass counts matches and the second fills them, so the result is sized exactly.
        // No matches gives an empty array.
        int n = 0;
        for (int i = 0; i < count; i++)
            if (hasFlag(flags[i], type)) n++;
        String[] r = new String[n];
        int j = 0;
        for (int i = 0; i < count; i++)
            if (hasFlag(flags[i], type)) r[j++] = names[i];
        return r;
    }

    /** Returns [index, 0] pairs for all entries whose flags include the given type. */
    public final short[][] getValues(byte type) {
        int n = 0;
        for (int i = 0; i < count; i++)
            if (hasFlag(flags[i], type)) n++;
        short[][] r = new short[n][];
        int j = 0;
        for (int i = 0; i < count; i++)
            if (hasFlag(flags[i], type)) r[j++] = pairs[i];
        return r;
    }

    /**
     * Tests whether {@code flags} carries the bit for {@code type}.
     *
     * <p>Flags pack five one-hot bits, MSB→LSB by type id 1..5:
     * <pre>
     *   bit 4  type 1
     *   bit 3  type 2
     *   bit 2  type 3
     *   bit 1  type 4
     *   bit 0  type 5
     * </pre>
     * The composed mask {@code 1 << (5 - type)} is the single-bit form
     * used here.
     */
    private static boolean hasFlag(short flags, byte type) {
        int bit;
        switch (type) {
            case 1: bit = 4; break;
            case 2: bit = 3; break;
            case 3: bit = 2; break;
            case 4: bit = 1; break;
            case 5: bit = 0; break;
            // Types outside 1 to 5 match nothing.
            default: return false;
        }
        // Example: flags 0x12 (binary 10010) has bits 4 and 1 set, so it matches types 1 and 4 but
        // not 2, 3 or 5.
        return (flags & (1 << bit)) != 0;
    }

}
