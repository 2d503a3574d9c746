package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {
    void drawAt(Graphics g, int x, int y);
}
