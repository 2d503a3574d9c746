/*
 * Paints a list box at a fixed position: a black panel with an outline, a highlight bar behind the
 * selected row and divider lines between rows, and rowColor gives the text colour for a row
 * depending on whether it is the selected one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList2 {
	public int x;
	public int y;
	public int width = 0;
	public int rowHeight = 0;
	public int rowCount;
	public int selected;

	public final void paint(Graphics g) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0);
		g.fillRect(x, y, width, rowHeight * rowCount);
		g.setColor(16771954);
		g.drawRect(x, y, width - 1, rowHeight * rowCount);

		for (int i = 0; i < rowCount; ++i) {
			if (selected == i) {
				g.setColor(5323308);
				g.fillRect(x + 2, y + i * rowHeight + 2, width - 4, rowHeight - 3);
			}

			if (i < rowCount - 1) {
				g.setColor(4209184);
				g.drawLine(x + 1, y + rowHeight * (i + 1), x + width - 2, y + rowHeight * (i + 1));
			}
		}
	}

	public final int rowColor(int index) {
		return selected == index ? 9884416 : 16777215;
	}
}
