/*
 * Keeps one shared inventory built by create, which also records its size. recalculateTotal sums
 * the slot byte of every item into total. getTotal returns the sum as of the last recalculation,
 * so it is zero until recalculateTotal first runs.
 */
package unnamed;

public final class SecondaryList extends Inventory {
    public static SecondaryList getCurrent() {
        return current;
    }

    public static void create(short newSize) {
        SecondaryList.size = newSize;
        SecondaryList.current = new SecondaryList(SecondaryList.size);
    }

    private SecondaryList(short size) {
        super(size);
    }

    public void recalculateTotal() {
        int i;

        this.total = 0;

        for (i = 0; i < this.getCount(); i++) {
            InventoryItem inv = this.getItem(i);
            byte count = inv.getSlot();
            this.total += count;
        }
    }

    public int getTotal() {
        return this.total;
    }

    private static short size;

    private static SecondaryList current;

    private int total;
}
