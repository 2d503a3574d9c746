/*
 * Feeds page numbers to ShopListScreen's pager: the total is taskGold divided by pageSize, rounded
 * up, and the current page is offset / pageSize + 1.
 */
package unnamed;

// Pages the shop listing of a ShopListScreen.
final class ShopPager extends ScrollList2 {
	private ShopListScreen screen;

	private ShopPager(ShopListScreen screen, byte unused) {
		this.screen = screen;
	}

	public final int getPageCount() {
		return (ShopListScreen.getStats(screen).taskGold + pageSize - 1) / pageSize;
	}

	public final int getPage() {
		return ShopListScreen.getOffset(screen) / pageSize + 1;
	}

	ShopPager(ShopListScreen outer) {
		this(outer, (byte) 0);
	}

}
