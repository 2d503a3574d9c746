/*
 * Callback that draws the list entry at an index at a pixel position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ItemPainter {
    void drawItem(Graphics g, int index, int x, int y);
}
