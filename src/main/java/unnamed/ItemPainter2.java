/*
 * Callback that paints one element at a given screen position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ItemPainter2 {
	public void paintItem(Graphics g, int x, int y);
}
