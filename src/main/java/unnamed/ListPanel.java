/*
 * Lays out and paints a paged list inside a dialog frame that it stores on the login screen. enter
 * sizes rows from the font and fits as many as the screen height allows below a 65-pixel top.
 * paint draws row backgrounds, a cursor row above the list, the highlighted entry and each item's
 * content, then hands a bottom-centre point to the base class's paintItems.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPanel extends PagedList {
	private LoginScreen screen;

	public ListPanel(LoginScreen screen) {
		this.screen = screen;
	}
	
	public void enter(short width, boolean sizeFirst0) {
		screen.screenHelper = new DialogFrame();
		if (Utils.fontHeight > 18) {
			// Rows are font height plus 6 or 8; for example, font 16 gives 24, and a 320-pixel
			// screen then fits (320 - 65 - 58) / 24 = 8 rows.
			itemHeight = (byte)(Utils.fontHeight + 6);
		} else {
			itemHeight = (byte)(Utils.fontHeight + 8);
		}
		int y = 65;
		int pageSize = (GameConfig.screenHeight - y - 58) / itemHeight;
		configure(width, 20, y, itemHeight, pageSize, true, false, false);
	}

	
	public void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int cellX = screen.screenHelper.marginX + 10;
		int cellW = screen.screenHelper.width - 20;
		int cellH = itemHeight - 4;
		UiRenderer.drawPanel(g, screen.screenHelper.marginX, screen.screenHelper.marginY+25,
				screen.screenHelper.width, screen.screenHelper.height-30, 3);
		
		if (itemCount > 0) {
			for (int i = 0; i < pageSize & i + topIndex < itemCount; i++) {
				int iy = y + i * itemHeight + 2;
				g.setColor(0x32213d);
				g.fillRect(cellX + 2, iy + 1, cellW - 4, cellH - 2);
				g.fillRect(cellX + 1, iy + 2, cellW - 2, cellH - 4);
			}
		}
		if (cursorPainter != null && itemCount > 0) {
			// This row sits one item height above the first list row.
			int iy = y - itemHeight + 2;
			g.setColor(0x291f2c);
			g.fillRect(cellX + 1, iy, cellW - 2, cellH);
			g.fillRect(cellX, iy + 1, cellW, cellH - 2);
			g.setColor(0x423246);
			g.fillRect(cellX + 2, iy + 1, cellW - 4, cellH - 2);
			g.fillRect(cellX + 1, iy + 2, cellW - 2, cellH - 4);
			int cursorIndent = 5;
			cursorPainter.draw(g, cellX + cursorIndent, iy + (cellH - 13) / 2 - 2);
		}
		
		if (itemCount > 0) {
			for (int i = topIndex; i < topIndex + pageSize && i < itemCount; i++) {
				int offset = i - topIndex;
				int iy = y + offset * itemHeight + 2;
				if (i == cursor) {
					UiAssets.drawPanel(g, cellX, iy, cellW, cellH, 0x6e5c78);
				}
				g.setColor(0xffffff);
				// The clip is reset for each item so any clip set by the previous item painter
				// does not carry into the next row.
				g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				if (itemPainter != null) {
					itemPainter.drawItem(g, i, cellX + 5, iy + 2);
				}
			}
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		super.paintItems(g, GameConfig.screenWidth / 2 - 3, GameConfig.screenHeight - 55);
	}
}
