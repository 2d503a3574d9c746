/*
 * Paged menu over the given inventory, sized from PrimaryList's current count; painting is
 * PagedMenu's, unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemDetailScreen extends PagedMenu {

	public ItemDetailScreen(Inventory itemList) {
		super(itemList, true, PrimaryList.getCurrent().getCount(),
				(byte) 2, false);
	}

	public final void paint(Graphics g) {
		super.paint(g);
	}
}
