/*
 * Reads a reward made of an int amount and a type byte from a Packet, with an item following only
 * when type is 1. describe renders whichever parts are present as "/m"-separated rich text.
 */
package unnamed;

public final class Reward {
    private int code;
    private byte type;
    private InventoryItem item;

    public static Reward read(Packet p) {
        Reward r = new Reward();
        r.code = p.readInt();
        r.type = p.readByte();
        if (r.type == 1) {
            r.item = InventoryItem.parse(p);
        }
        return r;
    }

    public final InventoryItem getItem() {
        return item;
    }

    public final byte getType() {
        return type;
    }

    /**
     * Returns an empty string when code is not positive and type is not 1.
     */
    public final String describe() {
        StringBuffer b = new StringBuffer();
        if (code > 0) {
            b.append("/m");
            b.append(TextRenderer.formatNumber(code));
        }

        if (type == 1) {
            b.append("/m");
            b.append(RichText.colorTag(item.getColor(), item.getName()));
        }

        return b.toString();
    }

    public final boolean isEmpty() {
        return type == 0 & code == 0;
    }
}
