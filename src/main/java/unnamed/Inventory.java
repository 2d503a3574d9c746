/*
 * Fixed-capacity item list kept as a packed prefix of an array: entries 0 to count-1 are in use,
 * and removals shift later items left. Lookups scan that prefix by template, id or name.
 * Quantities live in each item's slot value: addItem merges bound items into an existing stack,
 * and reduceAt lowers a stack and removes it at zero.
 */
package unnamed;

public class Inventory {
    /**
     * Length equals capacity; only the first count entries are meaningful.
     */
    private InventoryItem[] items;
    protected short count;
    private short capacity;

    public Inventory(short i) {
        capacity = i;
        items = new InventoryItem[capacity];
    }

    /**
     * Leaves items unallocated and capacity zero.
     */
    protected Inventory() {
    }

    public static Inventory getCurrent() {
        return PrimaryList.getCurrent();
    }

    /**
     * Returns the first item with that template id whose slot quantity is at least minCount; for
     * example, minCount 3 skips a stack of 2.
     */
    public final InventoryItem find(int templateId, int minCount) {
        for (int i = 0; i < count; i++) {
            if (items[i] != null && items[i].info.getTemplateId() == templateId && items[i].getSlot() >= minCount) {
                return items[i];
            }
        }
        return null;
    }

    public final void clear() {
        for (byte b = 0; b < count; b++) {
            items[b] = null;
        }
        count = 0;
    }

    /**
     * A bound item whose id is already present is merged by adding its slot quantity to that
     * stack, so 3 plus 2 leaves one stack of 5. Any other item is appended. False means the item
     * was null or the list is full.
     */
    public final boolean addItem(InventoryItem it) {
        if (it == null) {
            return false;
        }
        if (it.isBound()) {
            int i = 0;
            int count = this.count;
            while (true) {
                if (i < count) {
                    if (items[i].getId() == it.getId()) {
                        items[i].setSlot(items[i].getSlot() + it.getSlot());
                        return true;
                    }
                    i++;
                } else {
                    break;
                }
            }
        }
        if (count < capacity) {
            items[count] = it;
            count++;
            return true;
        }
        return false;
    }

    /**
     * Unlike addItem, this never merges and drops the item without notice when the list is full.
     */
    public final void appendItem(InventoryItem it) {
        if (count < capacity) {
            items[count] = it;
            count++;
        }
    }

    public final InventoryItem getItem(int index) {
        if (index >= 0 && index < count) {
            return items[index];
        }
        return null;
    }

    public final InventoryItem findById(short id) {
        for (int i = 0; i < count; i++) {
            if (items[i] != null && items[i].getId() == id) {
                return items[i];
            }
        }
        return null;
    }

    public final InventoryItem findByName(String name) {
        return findByNameAndMinLevel(name, (byte) 1);
    }

    /**
     * A minSlot of 1 or less matches any quantity; larger values require the stack to hold at
     * least that many.
     */
    public final InventoryItem findByNameAndMinLevel(String name, byte minSlot) {
        for (int i = 0; i < count; i++) {
            if (items[i].info.getName().equals(name) && (minSlot <= 1 || items[i].getSlot() >= minSlot)) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Replaces the first entry with that id in place; if there is none, the item is appended,
     * subject to capacity.
     */
    public final void replaceById(short id, InventoryItem it) {
        int i = 0;
        while (i < count) {
            if (items[i] == null || items[i].getId() != id) {
                i++;
            } else {
                items[i] = it;
                return;
            }
        }
        appendItem(it);
    }

    // puts back an item taken out for a request that was refused, unless the bag sent since holds it again
    public final void replaceSlot(InventoryItem it) {
        if (it != null && findById(it.getId()) == null) {
            appendItem(it);
        }
    }

    /**
     * Writes the array directly, with no check against count and no change to count.
     */
    public final void setItem(int index, InventoryItem it) {
        items[index] = it;
    }

    public final boolean reduceById(short id, int count) {
        int i = 0;
        while (i < this.count) {
            if (items[i].getId() == id) {
                return reduceAt(i, count);
            }
            i++;
        }
        return false;
    }

    /**
     * Reduces by 99, which empties any stack of 99 or fewer; a stack of 120 would keep 21.
     */
    public final boolean removeById(short i) {
        return reduceById(i, 99);
    }

    /**
     * The quantity is clamped at zero, and an emptied entry is removed with the tail shifted left
     * one place. Returns true for any valid index whether or not the entry was removed, and false
     * only for an out-of-range index.
     */
    public final boolean reduceAt(int index, int count) {
        if (index >= 0 && index < this.count) {
            int n = items[index].getSlot() - count;
            n = n < 0 ? 0 : n;
            items[index].setSlot(n);
            if (items[index].getSlot() <= 0) {
                items[index] = null;
                this.count = (short) (this.count - 1);
                for (int i = index; i < this.count; i++) {
                    items[i] = items[i + 1];
                    items[i + 1] = null;
                }
                return true;
            }
            return true;
        }
        return false;
    }

    public final boolean removeAt(int index) {
        return reduceAt(index, 99);
    }

    public final short getCount() {
        return count;
    }

    /**
     * The result is sized to the current count and filled with each item's copy() result. Its
     * addItem may merge bound copies that share an id, so it can end up holding fewer entries.
     */
    public final Inventory filter(ItemFilter filter) {
        short s = count;
        ItemFilter f = filter;
        Inventory bag = this;
        Inventory out = new Inventory((short) s);
        for (int i = 0; i < bag.count; i++) {
            InventoryItem it = bag.getItem(i).copy();
            if (f != null) {
                if (f.accepts(it)) {
                    out.addItem(it);
                }
            } else {
                out.addItem(it);
            }
        }
        return out;
    }

    /**
     * Scans the whole capacity, not just count, for an item with item code 10 and tier equal to
     * tag, and returns its index. Otherwise it returns -2 when capacity is zero and -1 in every
     * other case.
     */
    public final int findSlotByMeta(int code, int tag, int fallback) {
        int i = 0;
        int count = this.capacity;
        while (i < count) {
            if (items[i] != null && items[i].getItemCode() == 10 && items[i].getTier() == tag) {
                return i;
            }
            i++;
        }
        return this.capacity == 0 ? -2 : -1;
    }

    public final short getCapacity() {
        return capacity;
    }
}
