/*
 * Paged list inside a DialogFrame. It draws either the frame's sprite contents or a drawn frame,
 * boxed rows with the cursor row highlighted, an optional heading bar above the rows, an optional
 * footer area drawn by a Painter, and page indicators. setup, reached through either init, must
 * run before paint or setItems, because it creates the frame. The list starts 46 pixels down with
 * computeHeight pixels of room. A header row moves it down one item height and takes the same
 * amount from the height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollList2 extends PagedList {
	/**
	 * False after setup; setItems makes it true, after which paint draws the frame's sprite
	 * contents instead of the drawn frame.
	 */
	protected boolean redraw;
	private Painter header;

	protected DialogFrame box;

	/**
	 * Number of font-height lines reserved below the rows for the header painter. It shrinks
	 * computeHeight and sizes the highlight under the rows.
	 */
	private int extraRows;
	private boolean extraHighlight;

	public final void init(short itemCount, boolean hasHeader) {
		setup(itemCount, hasHeader, false, 0, false);
	}

	public void init(short itemCount, boolean hasHeader, boolean border) {
		setup(itemCount, true, true, 0, false);
	}

	public final void setup(short itemCount, boolean hasHeader, boolean border,
			int extraRows, boolean highlightExtra) {
		this.redraw = false;
		this.extraHighlight = highlightExtra;
		this.extraRows = extraRows;
		this.box = new DialogFrame();
		int listY = 46;
		this.itemHeight = (byte) (Utils.fontHeight + 8);
		// computeHeight reads extraRows, so it has to run after that field is set above.
		int listHeight = computeHeight();
		if (hasHeader) {
			listY = listY + this.itemHeight;
			listHeight = listHeight - this.itemHeight;
		}
		// The page size is the usable height divided by the row height. For example, fontHeight 16
		// gives itemHeight 24; with extraRows 0 and a header, listY is 70 and the height 187, so
		// the page holds 7 rows.
		configure(itemCount, this.box.marginX, listY, this.itemHeight, listHeight
				/ this.itemHeight, true, true, border);
	}

	protected int computeHeight() {
		// For example, fontHeight 16 with 2 extra rows gives 211 - 32 = 179.
		return 211 - Utils.fontHeight * this.extraRows;
	}

	public final void setItemsWithTitle(SpriteFrame slice, SpriteFrame title) {
		this.box.setContents(slice, null);
		this.redraw = true;
	}

	public final void setItems(SpriteFrame slice) {
		setItemsWithTitle(slice, null);
	}

	public final void setHeader(Painter header) {
		this.header = header;
	}

	/**
	 * Screen width less twice the text inset of marginX + 15. For example, screen width 240 with
	 * marginX 5 gives 240 - 40 = 200.
	 */
	public final int getInnerWidth() {
		int textX = this.box.marginX + 10;
		textX += 5;
		int i3 = GameConfig.screenWidth;
		return i3 - textX * 2;
	}

	public final void paint(Graphics g) {
		if (this.redraw) {
			this.box.paint(g);
		} else {
			UiRenderer.drawFrameStyle(g, 3, this.box.marginX + 7, this.box.marginY + 9, this.box.width - 14,
					this.box.height - 16);
			UiRenderer.drawBorderedBox(g, this.box.marginX, this.box.marginY, this.box.width, this.box.height);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int margin = this.box.marginX + 10;
		int margin2 = this.box.width - 20;
		int hh = this.itemHeight - 4;
		int shadowY;
		if (this.itemCount > 0) {
			// Each page slot that holds an item gets a notched box: two light rectangles with two
			// dark ones inset inside.
			for (int row = 0; (row < this.pageSize) & (row + this.topIndex < this.itemCount); row++) {
				shadowY = this.y + row * this.itemHeight + 10;
				
				g.setColor(0xA899AD);
				g.fillRect(margin + 1, shadowY, margin2 - 2,hh);
				g.fillRect(margin, shadowY + 1, margin2, hh - 2);
				g.setColor(0x32213D);
				g.fillRect(margin + 2, shadowY + 1, margin2 - 4, hh - 2);
				g.fillRect(margin + 1, shadowY + 2, margin2 - 2, hh - 4);
			}
		}
		if (this.cursorPainter != null && this.itemCount > 0) {
			// The heading bar sits one item height above the first row, in the header space that
			// setup reserved.
			shadowY = this.y - this.itemHeight + 2;
			
			g.setColor(0x291F2C);
			g.fillRect(margin + 1, shadowY,margin2 - 2,hh + 10);
			g.fillRect(margin, shadowY + 1, margin2,hh + 10);
			g.setColor(0x423246);
			g.fillRect(margin + 2, shadowY + 1,margin2 - 4,hh + 8);
			g.fillRect(margin + 1, shadowY + 2,margin2 - 2,hh + 8);
			// (hh - 13) / 2 centres a 13-pixel-high heading vertically in the bar.
			this.cursorPainter.draw(g, margin + 5, shadowY + (hh - 13) / 2);
		}
		if (this.header != null && this.extraRows > 0) {
		
			// The footer area starts 22 pixels below the last page row.
			shadowY = this.y + (this.itemHeight * this.pageSize + 22);
			if (this.extraHighlight) {
				GraphicsUtil.clipToScreen(g);
				g.setColor(0x423246);
				// The highlight grows by one font height for each extra row after the first.
				g.fillRect(margin + 1, shadowY + 1,
						margin2 - 2, hh - 2 + Utils.fontHeight * (this.extraRows - 1));
			}
			this.header.draw2(g, margin + 5, shadowY + 2);
		}
		if (this.itemCount > 0) {
			for (int index = this.topIndex; index < this.topIndex + this.pageSize
					&& index < this.itemCount; index++) {
				int rowY = this.y
						+ (index - this.topIndex) * this.itemHeight + 10;
				// The cursor row gets a lighter panel over its box before its text is drawn.
				if (index == this.cursor) {
					UiAssets.drawPanel(g, margin, rowY,
							margin2, hh, 0x6E5C78);
				}
				g.setColor(0xFFFFFF);
				g.setClip(0, 0, GameConfig.screenWidth,
						GameConfig.screenHeight);
				if (this.itemPainter != null) {
					this.itemPainter.drawItem(g, index, margin + 5,
							rowY + 2);
				}
			}
		}
		if (this.itemCount > 0) {
			Graphics g2 = g;
			PagedList p = this;
			g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			p.paintItems(g2, GameConfig.screenWidth / 2 - 3, p.y + p.pageSize * p.itemHeight + 12);
		} else {
			paintEmpty(g);
		}
	}
}
