/*
 * Holds one process-wide list of ShopEntry objects that are filled, read by index and emptied by
 * callers. The instance is created lazily on the first getInstance call.
 */
package unnamed;

import java.util.Vector;

public final class ItemCache {
    private static ItemCache instance;
    /**
     * Starts with room for 5 entries and grows one slot at a time; get(i) with an index outside
     * 0..size()-1 makes Vector.elementAt throw.
     */
    private Vector store = new Vector(5, 1);

    public static ItemCache getInstance() {
        if (instance == null) {
            instance = new ItemCache();
        }
        return instance;
    }

    public final ShopEntry get(int i) {
        return (ShopEntry) this.store.elementAt(i);
    }

    public final int size() {
        return this.store.size();
    }

    public final void add(ShopEntry entry) {
        this.store.addElement(entry);
    }

    public final void clear() {
        this.store.removeAllElements();
    }
}
