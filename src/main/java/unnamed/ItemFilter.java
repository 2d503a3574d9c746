package unnamed;

// Item test for Inventory.filter(ItemFilter): keeps the items it accepts.
public interface ItemFilter {
    boolean accepts(InventoryItem item);
}
