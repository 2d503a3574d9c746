package unnamed;

/**
 * Plain record filled only by create; no field is checked.
 */
public final class Drop {
    public short id;
    public int   num;
    public int   prob;
    public byte  qa;
    public byte  qb;

    /** Creates a drop with every field set; the last argument is not used. */
    public static Drop create(short id, int num, int prob, byte qa, byte qb, byte autoEquip) {
        Drop item = new Drop();
        item.id   = id;
        item.num  = num;
        item.prob = prob;
        item.qa   = qa;
        item.qb   = qb;
        return item;
    }

}
