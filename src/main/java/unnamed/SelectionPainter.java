/*
 * Callback that draws a selection marker, aware of focus state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface SelectionPainter {
    void drawSelected(Graphics g, int x, int y, boolean focused);
}
