/*
 * Callback that draws a list header at a pixel position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface HeaderPainter {
    void draw(Graphics g, int x, int y);
}
