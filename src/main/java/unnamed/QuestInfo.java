package unnamed;

public final class QuestInfo {
    public String  title;
    public short code;
    public String  summary;
    public short cost;
    public short rank;

    /** Reads the record; a leading int and a byte after the summary are skipped. */
    public QuestInfo(Packet p) {
        p.readInt();
        title = p.readString();
        code  = p.readShort();
        summary = p.readString();
        p.readByte();
        // The skipped byte must still be consumed so that cost and rank come from the right
        // offsets.
        cost    = p.readShort();
        rank    = p.readShort();
    }
}
