/*
 * Callback that draws a list cursor at a pixel position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface CursorPainter {
    void draw(Graphics g, int x, int y);
}
