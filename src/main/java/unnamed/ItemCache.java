package unnamed;

public final class ItemCache {
    private static ItemCache instance;
    private ItemStore store = new ItemStore(5, 1);

    public static ItemCache getInstance() {
        if (instance == null) {
            instance = new ItemCache();
        }
        return instance;
    }

    public final ShopEntry get(int i) {
        return (ShopEntry) this.store.get(i);
    }

    public final int size() {
        return this.store.size();
    }
}
