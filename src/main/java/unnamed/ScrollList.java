/*
 * Draws a cursor-driven list inside a DialogFrame, on top of the paging and cursor state it
 * inherits. setup must run before paint, because it creates the frame that the row geometry and
 * painting read. Each paint draws an optional header mark and optional row backgrounds. It then
 * draws a translucent highlight behind the cursor row and each visible row through the item
 * painter, and finally a divider with a page number or scroll arrows below the list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ScrollList extends PagedList {
	private ArrowIndicator arrows;
	private DialogFrame bounds;
	private boolean showBorder;
	public int scrollX;

	ScrollList(SelectionScreen owner) {
		this.arrows = new ArrowIndicator();
	}

	/**
	 * configure gets the frame's left margin, a top 20 px below the frame's top margin, and
	 * (height - 42) / rowHeight as the row count. For example, a 222 px frame with 20 px rows
	 * gives 180 / 20 = 9 rows.
	 */
	public final void setup(short count, int rowHeight, boolean wrapAround, boolean paged, boolean framed) {
		this.bounds = new DialogFrame();
		this.configure(count, this.bounds.marginX, this.bounds.marginY + 20, rowHeight, (this.bounds.height - 42) / rowHeight, true, false, false);
		this.showBorder = false;
	}

	/**
	 * On a non-empty list, keys 0 and 2 answer with a code-2 result instead of reaching the
	 * inherited handling. So does key 1 on the last row when wrapAround is set, so the cursor
	 * stops there. An empty list passes every key on.
	 */
	public final Result handleKey(int key) {
		if (this.itemCount > 0) {
			if (key == 1 && this.wrapAround && this.cursor == this.itemCount - 1) {
				return new Result(2);
			}

			if (key == 0 || key == 2) {
				return new Result(2);
			}
		}

		return super.handleKey(key);
	}

	public final void paint(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int left = this.bounds.marginX + 10;
		int rowWidth = this.bounds.width - 20;
		int rowHeight = this.itemHeight - 4;
		if (this.cursorPainter != null && this.itemCount > 0) {
			// The cursor painter draws in the row slot just above the first item, centred
			// vertically for a 13 px tall mark.
			int cursorY = this.y - this.itemHeight + 2;
			this.cursorPainter.draw(graphics, left + 5, cursorY + (rowHeight - 13) / 2);
		}

		if (this.selectionPainter != null) {
			for (int row = 0; (row < this.pageSize) & (row + this.topIndex < this.itemCount); row++) {
				int rowY = this.y + row * this.itemHeight + 2;
				this.selectionPainter.drawSelected(graphics, left + 5, rowY + 1, row == this.cursor - this.topIndex);
			}
		} else if (this.showBorder) {
			for (int row = 0; (row < this.pageSize) & (row + this.topIndex < this.itemCount); row++) {
				int rowY = this.y + row * this.itemHeight + 2;
				graphics.setColor(11049389);
				// Two overlapping rectangles per colour cut off the corners, giving each row a
				// rounded light edge around a black inside.
				graphics.fillRect(left + 1, rowY, rowWidth - 2, rowHeight);
				graphics.fillRect(left, rowY + 1, rowWidth, rowHeight - 2);
				graphics.setColor(0);
				graphics.fillRect(left + 2, rowY + 1, rowWidth - 4, rowHeight - 2);
				graphics.fillRect(left + 1, rowY + 2, rowWidth - 2, rowHeight - 4);
			}
		}

		if (this.itemCount > 0) {
			for (int index = this.topIndex; index < this.topIndex + this.pageSize && index < this.itemCount; index++) {
				int rowY = this.y + (index - this.topIndex) * this.itemHeight + 2;
				if (index == this.cursor) {
					UiRenderer.fillTranslucentRect(graphics, this.bounds.marginX + 4, rowY - 2, rowWidth + 12, this.itemHeight, 0, 191);
				}

				graphics.setColor(16777215);
				// Colour and clip are reset before every row because the item painter can narrow
				// the clip and change the colour.
				graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (this.itemPainter != null) {
					this.itemPainter.drawItem(graphics, index, left - 5, rowY + 1);
				}
			}

			if (this.footerPainter != null) {
				int rowY = this.y + (this.cursor - this.topIndex) * this.itemHeight + 2;
				this.footerPainter.paintItem(graphics, left + 5, rowY + 1);
			}
		}

		if (this.itemCount > 0) {
			// The footer sits 10 px below the last visible row slot, just left of the screen
			// centre.
			this.paintItems(graphics, GameConfig.screenWidth / 2 - 3, this.y + this.pageSize * this.itemHeight + 10);
		}

	}

	public final void paintItems(Graphics graphics, int x, int y) {
		if (this.itemCount > 0) {
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.setColor(1645849);
			graphics.fillRect(28, y - 6, GameConfig.screenWidth - 56, 1);
			if (this.paged) {
				UiRenderer.drawDividedNumber(graphics, 0, this.getPage(), this.getPageCount(), x, y);
				this.arrows.drawSides(graphics, x - 5 - 10, y + 4, x + 20);
			} else {
				if (this.pageSize + this.topIndex < this.itemCount && this.cursor + 1 < this.itemCount) {
					this.arrows.drawDownArrow(graphics, x - 5, y + 4);
				} else if (this.cursor + 1 < this.itemCount && this.topIndex + this.pageSize < this.itemCount) {
					this.arrows.drawDownArrow(graphics, x - 5, y + 4);
				}

				// paint passes a y that lies pageSize rows plus 10 px below the list top, so
				// subtracting those rows and 22 more puts the up arrow 12 px above the first row.
				if (this.cursor + this.topIndex >= this.pageSize) {
					this.arrows.drawUpArrow(graphics, x - 5, y - this.pageSize * this.itemHeight - 22);
				} else if (this.topIndex > 0) {
					this.arrows.drawUpArrow(graphics, x - 5, y - this.pageSize * this.itemHeight - 22);
				}
			}
		}

	}

}
