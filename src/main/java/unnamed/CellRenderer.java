/*
 * Callbacks a grid uses to paint each cell: item, background by slot index, and cursor label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface CellRenderer
{
	public void drawItem(Graphics g, boolean selected, int index, int x, int y);
	public void drawBackground(Graphics g, int slotRole, int x, int y);
	public void drawLabel(Graphics g, int index, int x, int y);
}
