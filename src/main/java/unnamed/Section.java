/*
 * One section of a description: a list of type bytes it applies to and a list of entries, each
 * with a type, a message id and int arguments. The constructor reads these from the Packet in that
 * order, and appendSection renders the entries when the requested type is in the list.
 */
package unnamed;

final class Section {
    private byte nameCount;

    private byte[] names;

    private byte entryCount;

    private byte[] entryTypes;

    private short[] entryIds;

    private byte[] entryArgCounts;

    private int[][] entryArgs;

    private DescriptionBlock owner;
    Section(DescriptionBlock o, Packet p) {
        this(o,p, (byte) 0);
    }

    private Section(DescriptionBlock o, Packet p, byte ignored) {
        owner = o;
        nameCount = p.readByte();
        names = new byte[nameCount];

        for (byte i = 0; i < nameCount; i = (byte) (i + 1))
            names[i] = p.readByte();

        entryCount = p.readByte();
        entryTypes = new byte[entryCount];
        entryIds = new short[entryCount];
        entryArgCounts = new byte[entryCount];
        entryArgs = new int[entryCount][];

        for (byte i = 0; i < entryCount; i = (byte) (i + 1)) {
            entryTypes[i] = p.readByte();
            entryIds[i] = p.readShort();
            entryArgCounts[i] = p.readByte();
            int[] arg = p.readInts(entryArgCounts[i]);
            entryArgs[i] = arg;
        }
    }

    /**
     * Only the first name equal to type triggers output. Every entry is then appended as a
     * numbered line: "(", the running number, the piece suffix and the formatted message. The next
     * number is returned, so idx 2 with three entries writes 2, 3 and 4 and returns 5; with no
     * match, idx comes back unchanged.
     */
    static int appendSection(Section s, StringBuffer sb, byte type, int idx) {
        int entryIdx = idx;
        byte matchType = type;
        StringBuffer out = sb;
        Section sec = s;
        for (byte ni = 0; ni < sec.nameCount; ni++) {
            if (sec.names[ni] == matchType) {
                for (byte ei = 0; ei < sec.entryCount; ei = (byte) (ei + 1)) {
                    // Type 0 entries get one colour; all others get the colour also used for the
                    // bonus header.
                    int color = sec.entryTypes[ei] == 0? 6974570 :
                            9472088;
                    // appendTo sets the owner's flag, and it is cleared right after the header is
                    // written, so the header appears only before the first entry, even across
                    // sections.
                    if (DescriptionBlock.isWritten(sec.owner)) {
                        out.append("/m");
                        out.append(RichText.colorTag(9472088, UiMessages.bonusPointsPrefix));
                        DescriptionBlock.setWritten(sec.owner, false);
                    }
                    String text = SkillEffectHandler.formatMessage(sec.entryIds[ei], sec.entryArgs[ei]);
                    out.append("/m");
                    String entry = new StringBuffer("(").
                            append(entryIdx).append(UiMessages.pieceSuffix). append(text).
                            toString();
                    entryIdx++;

                    out.append(RichText.colorTag(color, entry));
                }
                return entryIdx;
            }
        }
        return entryIdx;
    }
}
