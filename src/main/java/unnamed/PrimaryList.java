/*
 * Holds one shared inventory, current, which create replaces. resize builds a list of the new size
 * and re-adds every existing item in order, so create must run first.
 */
package unnamed;

public final class PrimaryList extends Inventory {
    public static PrimaryList getCurrent() {
        return current;
    }

    public static void create(short size) {
        PrimaryList.current = new PrimaryList(size);
    }

    public static void resize(short newSize) {
        PrimaryList temp = new PrimaryList(newSize);
        int i;

        for (i = 0; i < PrimaryList.current.count; i++) {
            temp.addItem(PrimaryList.current.getItem(i));
        }

        PrimaryList.current = temp;
    }

    private PrimaryList(short size) {
        super(size);
    }

    private static PrimaryList current;
}
