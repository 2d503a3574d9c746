/*
 * Paged list 200 pixels wide, centred horizontally, with ruled lines between rows, a filled cursor
 * row and up and down arrows when items lie beyond the current page. Of its arguments, init uses
 * only itemCount; the rest of the geometry is fixed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableMenu extends PagedList {
	private ArrowIndicator arrows = new ArrowIndicator();
	private DialogFrame box;
	private int listWidth;

	public final void init(int itemCount, int ignored, boolean ignoredFlag, boolean ignoredFlag2) {
		this.box = new DialogFrame();
		this.listWidth = 200;
		int lineHeight = Utils.fontHeight;
		// Rows are one font height tall and the page holds 211 / fontHeight of them, for example
		// 13 rows at fontHeight 16.
		configure(itemCount, (GameConfig.screenWidth - this.listWidth) / 2, 67, lineHeight,
				 211 / lineHeight, false, false, false);
	}

	public final void paint(Graphics g) {
		UiRenderer.drawPanelFrame(g, this.box.marginX + 7, this.box.marginY + 17,
				this.listWidth + 8, 240, 0, 200);
		// Rules are drawn for every page slot, even on an empty list, before the early return.
		for (int i = 0; i < this.pageSize; i++) {
			int y = i * this.itemHeight + this.y + 3;
			g.setColor(0x324239);
			g.drawLine(this.x, y, this.x + this.listWidth, y);
			g.drawLine(this.x, y + this.itemHeight, this.x + this.listWidth, y
					+ this.itemHeight);
		}
		if (this.itemCount <= 0) {
			return;
		}
		for (int i = this.topIndex; (i < this.topIndex + this.pageSize)
				&& (i < this.itemCount); i++) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// The cursor fill appears only when wrapAround is set as well as the row matching the
			// cursor.
			if (i == this.cursor & this.wrapAround) {
				g.setColor(0x357E63);
				g.fillRect(this.x + 1, (i - this.topIndex) * this.itemHeight
						+ this.y + 3, this.listWidth - 3, this.itemHeight);
			}
			g.setColor(0xFFFFFF);
			if (this.itemPainter != null) {
				this.itemPainter.drawItem(g, i, this.x + 2,
						(i - this.topIndex) * this.itemHeight + this.y + 3);
			}
		}
		if (this.itemCount > 0) {
			Graphics g2 = g;
			ScrollableMenu menu = this;
			menu.paintItems(g2, GameConfig.screenWidth / 2 - 3, menu.y + menu.pageSize
					* menu.itemHeight);
		}
	}

	public final Result handleKey(int keyCode) {
		// Key 1 returns code 2 without scrolling when fewer than a page of items remain from the
		// top; for example, 20 items, pageSize 13 and topIndex 10 leave 10. Key 3 returns code 2
		// at the top.
		if (keyCode == 1 && this.itemCount - this.topIndex < this.pageSize) {
			return new Result(2);
		}
		if (keyCode == 3 && this.topIndex == 0) {
			return new Result(2);
		}
		return super.handleKey(keyCode);
	}

	public final void paintItems(Graphics g, int x, int y) {
		if (this.itemCount > 0) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(0x191D19);
			// The down arrow shows while items remain after the page. The up arrow is placed a
			// page height above the given y, which marks the bottom of the rows.
			if (this.pageSize + this.topIndex < this.itemCount) {
				this.arrows.drawDownArrow(g, x - 5,
						y + 8);
			}
			if (this.topIndex > 0) {
				this.arrows.drawUpArrow(g, x - 5, y - this.pageSize
						* this.itemHeight - 8);
			}
		}
	}
}
