package unnamed;

public class Equipment {
    public static Equipment getInstance() { return null; }
    public final InventoryItem getSlot(byte b) { return null; }
}
