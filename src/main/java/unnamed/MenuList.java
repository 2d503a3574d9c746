/*
 * Paged list drawn inside a DialogFrame, with either a per-row selection painter or bordered row
 * boxes, item text, header and footer painters on the cursor row, and page indicators. init must
 * run before paint and before the geometry getters, because it creates the frame they read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuList extends PagedList {
	private DialogFrame box;
	private boolean bordered;

	public final void init(short pages, int itemHeight, boolean wrapAround, boolean multiElement, boolean grid) {
		this.box = new DialogFrame();
		// The page size is the frame height, less 21 pixels top and bottom, divided by the item
		// height. For example, height 200 with itemHeight 26 gives 158 / 26 = 6 rows.
		configure(pages, box.marginX, box.marginY + 20, itemHeight, (this.box.height - 21 - 21) / itemHeight, wrapAround, multiElement, false);
		this.bordered = grid;
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int x = box.marginX;
		int w = box.width;
		int h = itemHeight - 4;
		if (selectionPainter != null) {
			for (int i = 0; (i < pageSize) & (i + topIndex < itemCount); i++) {
				int itemY = y + i * itemHeight + 2;
				selectionPainter.drawSelected(g, x + 5, itemY + 1, i == cursor - topIndex);
			}
		} else if (bordered) {
			for (int i = 0; (i < pageSize) & (i + topIndex < itemCount); i++) {
				int itemY = y + i * itemHeight + 2;
				// Two overlapping light rectangles, then two dark ones inset by a pixel, draw a
				// box with notched corners.
				g.setColor(0xA899AD);
				g.fillRect(x + 1, itemY, w - 2, h);
				g.fillRect(x, itemY + 1, w, h - 2);
				g.setColor(0);
				g.fillRect(x + 2, itemY + 1, w - 4, h - 2);
				g.fillRect(x + 1, itemY + 2, w - 2, h - 4);
			}
		}
		if (itemCount > 0) {
			for (int i = topIndex; (i < topIndex + pageSize)
					&& (i < itemCount); i++) {
				int itemY = y + (i - topIndex) * itemHeight + 2;
				g.setColor(0xFFFFFF);
				g.setClip(0, 0, GameConfig.screenWidth,
						GameConfig.screenHeight);
				if (itemPainter != null) {
					itemPainter.drawItem(g, i, x + 5, itemY + 1);
				}
				if (headerPainter != null) {
					// headerPainter draws only on the cursor's row.
					if (i == cursor) {
						headerPainter.draw(g, x + 5, itemY + 1);
					}
				}
			}
		}
		if (itemCount > 0) {
			Graphics g2 = g;
			PagedList pl = this;
			pl.paintItems(g2, GameConfig.screenWidth / 2 - 3, pl.y + pl.pageSize * pl.itemHeight + 8 + 2);
			if (footerPainter != null) {
				// Uses the same row position as getCursorY2, so the footer lines up with the
				// cursor row.
				int itemY = y + (cursor - topIndex) * itemHeight + 2;
				footerPainter.paintItem(g, x + 5, itemY + 1);
			}
		} else {
			paintEmpty(g);
		}
	}

	/**
	 * Top of the cursor's row on screen, including the 2-pixel row offset used by paint.
	 */
	public final int getCursorY2() {
		return y + (cursor - topIndex) * itemHeight + 2;
	}

	public final int getTextX() {
		return box.marginX + 10 + 5;
	}

	public final int getTextWidth() {
		return box.width - 20;
	}
}
