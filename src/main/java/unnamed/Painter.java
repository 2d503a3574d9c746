/*
 * Callback that draws something at a pixel position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void draw2(Graphics g, int x, int y);
}
