/*
 * Draws a one-line text strip: a filled bar with a white label inset 5 pixels on each side. It
 * takes no keys and reports kind 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InfoPanel extends Widget {
    private TextBox label = new TextBox();
    private Rect bounds;

    public InfoPanel() {
        int h = Utils.fontHeight;
        // The bar starts 7 pixels from the left, is 14 pixels narrower than the back area and one
        // font line tall, centred on y = 300; e.g. font height 16 gives y = 292.
        this.bounds = new Rect(7, 300 - h / 2, GameConfig.backRect.width - 14, h);
    }

    // 显示在顶部（Y = 25）的信息栏
    public InfoPanel(int style) {
        this();
        this.bounds.y = 25;
    }

    public final void setText(String text) {
        this.label.showStatic(text, this.bounds.x + 5, this.bounds.y, this.bounds.width - 10, this.bounds.height);
    }

    public final void paint(Graphics g) {
        GraphicsUtil.fillRectClipped(g, this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height, 1645849);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(16777215);
        this.label.paint(g);
    }

    public final byte getKind() {
        return 0;
    }

    public final Result handleKey(int keyCode) {
        return null;
    }
}
