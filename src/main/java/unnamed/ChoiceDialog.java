/*
 * Lays out and paints a paged choice list as a panel, keeping an ItemList2 layout in step with the
 * PagedList scroll state. Both constructors choose a page size, fill the layout's position, width
 * and row height, and pass the same geometry to configure. handleKey copies the cursor's row
 * within the current page into the layout, which paint then reads through rowColor when colouring
 * each visible row. paint draws the layout, the visible items, an optional header sprite below the
 * rows, a page counter and side arrows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ChoiceDialog extends PagedList {
	private ItemList2 layout;
	private SpriteFrame title;

	protected ChoiceDialog(int itemCount, int minWidth, int maxWidth,
			int widthExtra, int rowInset, SpriteFrame headerSprite) {
		this.title = headerSprite;
		// The page shows at most 5 rows and at least 1: 8 items give 5, 0 items give 1. The layout
		// gets two rows more than the page.
		int pageSize = itemCount > 5 ? 5 : itemCount;
		if (pageSize <= 0) {
			pageSize = 1;
		}
		this.layout = new ItemList2();
		this.layout.rowCount = pageSize + 2;
		this.layout.y = 65;
		// The width is either the minimum width plus a 10-pixel margin on each side or the header
		// sprite width plus 10, whichever is larger. headerSprite must not be null here.
		this.layout.width = Math.max(minWidth + 10 * 2, this.title.frameInfo.width
				+ 10);
		// Centres the panel, with the shift halving the spare width. A panel wider than the screen
		// gives a negative x, which is clamped to 0.
		int x = GameConfig.screenWidth - this.layout.width >> 1;
		this.layout.x = x < 0 ? 0 : x;
		this.layout.rowHeight = Utils.fontHeight + 8;
		configure(itemCount, this.layout.x, this.layout.y,
				this.layout.rowHeight, pageSize, true, true, true);
	}

	public ChoiceDialog(int itemCount, int minCol, int minRow, int x, int y,
			int width) {
		// The page size is the smaller of itemCount and minRow, then raised to at least minCol.
		int pageSize = itemCount > minRow ? minRow : itemCount;
		if (pageSize < minCol) {
			pageSize = minCol;
		}
		this.layout = new ItemList2();
		this.layout.rowCount = pageSize + 2;
		this.layout.x = x;
		this.layout.y = y;
		this.layout.width = width;
		this.layout.rowHeight = Utils.fontHeight + 8;
		configure(itemCount, this.layout.x, this.layout.y,
				this.layout.rowHeight, pageSize, true, true, true);
	}

	public final Result handleKey(int keyCode) {
		Result result = super.handleKey(keyCode);
		// Stores the cursor's row relative to the top of the page. For example, cursor 7 with
		// topIndex 5 gives row 2.
		this.layout.selected = getCursor() - getTopIndex();
		return result;
	}

	public void paint(Graphics g) {
		this.layout.paint(g);
		GraphicsUtil.clipToScreen(g);
		int y = this.layout.y + 4;
		// y advances for every page slot, filled or not, so the header and counter always sit
		// below a full page.
		for (int i = 0; i < this.pageSize; y += this.layout.rowHeight, i++) {
			if (i + this.topIndex < this.itemCount) {
				g.setColor(this.layout.rowColor(i));
				this.itemPainter.drawItem(g, i + this.topIndex,
						GameConfig.screenCenterX, y);
			}
		}
		if (this.title != null) {
			this.title.draw(g, GameConfig.screenCenterX,
					y + this.layout.rowHeight / 2 - 6, Graphics.HCENTER
							| Graphics.TOP);
		}
		int bottomY = y + this.layout.rowHeight;
		UiRenderer.drawDividedNumber(g, 0, this.getPage(), this.getPageCount(),
				GameConfig.screenCenterX - 5, bottomY + 5);
		ArrowIndicator.getInstance().drawSides(g,
				GameConfig.screenCenterX - 5 - 15,
				bottomY + 9,
				GameConfig.screenCenterX + 15);
	}

	public final ItemList2 getLayout() {
		return this.layout;
	}
}
