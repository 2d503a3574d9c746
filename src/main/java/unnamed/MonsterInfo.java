package unnamed;

public final class MonsterInfo extends InventoryItem {
    public short     level;
    public int       hp;
    public int       mp;
    public int       attack;
    public int       defense;
    public int       speed;
    public int       luck;
    public byte       entryCount;
    /** Entries: parallel name / type / value arrays. */
    public String[]  entryNames;
    public byte[] entryTypes;
    public short[] entryValues;
    public ChoiceTable detail;

    /**
     * Fields are read in packet order: item info, choice table, stats, then the entry list.
     * Reordering these lines shifts every later read.
     */
    public MonsterInfo(Packet p) {
        info = ItemInfo2.parse(p);
        detail   = ChoiceTable.read(p);
        level = p.readShort();
        hp    = p.readInt();
        mp    = p.readInt();
        this.attack  = p.readInt();
        defense = p.readInt();
        speed = p.readInt();
        luck  = p.readInt();
        entryCount = p.readByte();

        entryNames  = new String[entryCount];
        entryTypes  = new byte[entryCount];
        entryValues = new short[entryCount];
        // Each entry is a string, a byte and a short, read in that order, entryCount times.
        for (int i = 0; i < entryCount; i++) {
            entryNames[i]  = p.readString();
            entryTypes[i]  = p.readByte();
            entryValues[i] = p.readShort();
        }
    }

    /** The line ItemTooltip draws above the name: the item's text, empty when it has none. */
    public final String getTitle() {
        String text = info.getDescription();
        return text == null ? "" : text;
    }

    /**
     * True only when the description is non-null and not empty.
     */
    public final boolean hasTitle() { return getTitle().length() > 0; }

    /** Returns the type of the parsed item info. */
    public final byte getSocketCount() { return info.getSlotType(); }
}
