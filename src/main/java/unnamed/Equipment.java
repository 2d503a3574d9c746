package unnamed;

/**
 * A worn equipment set: 14 item slots with a state per slot (0 = the item cannot be used),
 * the set's flags and version, and the description block used to compare items with it.
 * getInstance() is the player's own set.
 */
public final class Equipment {
    private static Equipment instance;
    private InventoryItem[] slots = new InventoryItem[14];
    private byte[] slotStates = new byte[14];
    private DescriptionBlock extra;
    public byte flags;
    public byte version;

    public static Equipment getInstance() {
        if (instance == null) {
            instance = new Equipment();
        }
        return instance;
    }

    public static Equipment fromStream(Packet p) {
        Equipment equipment = new Equipment();
        equipment.readFrom(p);
        return equipment;
    }

    /**
     * Reads flags, version, a count of (slot, state, item) entries and the description block.
     * Slots that are not sent keep their items.
     */
    public final void readFrom(Packet p) {
        this.flags = p.readByte();
        this.version = p.readByte();
        byte count = p.readByte();
        for (int i = 0; i < count; i++) {
            byte slot = p.readByte();
            this.slotStates[slot] = p.readByte();
            this.slots[slot] = InventoryItem.parse(p);
        }
        this.extra = new DescriptionBlock(p);
    }

    public final InventoryItem getSlot(int slot) {
        return this.slots[slot];
    }

    public final void setSlot(int slot, byte state, InventoryItem item) {
        this.slots[slot] = item;
        this.slotStates[slot] = state;
    }

    public final void clearSlot(int slot) {
        this.slots[slot] = null;
        this.slotStates[slot] = 0;
    }

    public final void clearSlots() {
        for (int i = 0; i < this.slots.length; i++) {
            this.clearSlot(i);
        }
    }

    public final InventoryItem[] getSlots() {
        return this.slots;
    }

    public final byte[] getSlotStates() {
        return this.slotStates;
    }

    public final DescriptionBlock getExtra() {
        return this.extra;
    }

    public final void setExtra(DescriptionBlock extra) {
        this.extra = extra;
    }

    public final boolean isEmpty() {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null) {
                return false;
            }
        }
        return true;
    }

    /** True when a weapon slot (1 to 3) holds a special item. */
    public final boolean hasSpecialItem() {
        for (int i = 1; i <= 3; i++) {
            if (this.slots[i] != null && this.slots[i].info.isSpecial()) {
                return true;
            }
        }
        return false;
    }

    /** True when some worn item has the given item code. */
    public final boolean hasItemOfType(int type) {
        for (int i = 0; i < this.slots.length; i++) {
            if (this.slots[i] != null && this.slots[i].getItemCode() == type) {
                return true;
            }
        }
        return false;
    }

    /** The state of the main-hand slot. */
    public final byte getHandState() {
        return this.slotStates[1];
    }
}
