/*
 * Parses one packet record in one of three layouts, chosen by the mode passed to read. Mode 0
 * reads a kind byte and, for kind 1 only, two lists of (short id, byte flag) pairs and a trailing
 * byte. Mode 1 reads an id, value, param, level, speed and range. Mode 2 reads a sub-kind and
 * param. Fields the chosen layout does not read keep their Java defaults (0 or null), so callers
 * must know the mode before trusting a getter.
 */
package unnamed;

/*
 * Data read from a packet; which fields are filled depends on the mode.
 */
public final class ActionData {
    private byte kind;
    private short countA;
    private short[] idsA;
    private byte[] flagsA;
    private byte countB;
    private short[] idsB;
    private byte[] flagsB;
    private byte tailFlag;
    private byte subKind;
    private int param;

    private int id;
    public int value;
    private byte level;
    private short speed;
    private short range;

    /**
     * The mode argument is not stored, so the object itself does not record which layout filled
     * it.
     */
    private ActionData(byte unused) {
    }

    public static ActionData read(Packet pkt, byte mode) {
        ActionData result = new ActionData(mode);
        switch (mode) {
            case 0:
                result.kind = pkt.readByte();
                // Only kind 1 carries the lists; any other kind leaves both arrays null, both
                // counts 0 and tailFlag 0.
                if (result.kind == 1) {
                    // countA sizes both arrays, and the pairs are read interleaved: countA 3 reads
                    // id, flag, id, flag, id, flag, which is 9 bytes. A negative count makes the
                    // array allocation throw NegativeArraySizeException.
                    short n = result.countA = pkt.readShort();
                    result.idsA = new short[n];
                    result.flagsA = new byte[n];

                    for (int i = 0; i < n; ++i) {
                        result.idsA[i] = pkt.readShort();
                        result.flagsA[i] = pkt.readByte();
                    }

                    // countB is one signed byte, so the second list holds at most 127 pairs, read
                    // in the same interleaved order as the first.
                    byte m = result.countB = pkt.readByte();
                    result.idsB = new short[m];
                    result.flagsB = new byte[m];

                    for (byte i = 0; i < m; ++i) {
                        result.idsB[i] = pkt.readShort();
                        result.flagsB[i] = pkt.readByte();
                    }
                    // tailFlag comes after the second list and is read only when kind is 1.
                    result.tailFlag = pkt.readByte();
                }
                return result;
            case 1:
                result.id = pkt.readInt();
                // The string after the id is read only to move past it and is discarded.
                pkt.readString();
                result.value = pkt.readInt();
                // param is also written by mode 2, so getParam is meaningful in both modes.
                result.param = pkt.readInt();
                result.level = pkt.readByte();
                result.speed = pkt.readShort();
                result.range = pkt.readShort();
                return result;
            case 2:
                result.subKind = pkt.readByte();
                result.param = pkt.readInt();
                return result;
            // An unknown mode reads nothing from the packet and returns an object with every field
            // at its default.
            default:
                return result;
        }
    }

    public final byte[] getFlagsB() {
        return this.flagsB;
    }

    public final short[] getIdsB() {
        return this.idsB;
    }

    public final short[] getIdsA() {
        return this.idsA;
    }

    public final byte[] getFlagsA() {
        return this.flagsA;
    }

    public final short getCountA() {
        return this.countA;
    }

    public final byte getTailFlag() {
        return this.tailFlag;
    }

    /**
     * The byte count is widened to short on return.
     */
    public final short getCountB() {
        return this.countB;
    }

    public final byte getSubKind() {
        return this.subKind;
    }

    public final int getParam() {
        return this.param;
    }

    public final short getRange() {
        return this.range;
    }

    public final int getId() {
        return this.id;
    }

    public final short getSpeed() {
        return this.speed;
    }

    public final byte getLevel() {
        return this.level;
    }
}
