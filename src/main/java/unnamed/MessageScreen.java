/*
 * Shows text in a MessageBox over the screen beneath it, painting the previous node first, and
 * pops itself when the box returns code 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends UiNode {
    private MessageBox box = new MessageBox();

    public MessageScreen(String text, byte mode) {
        this.box.showWithMode(text, mode);
    }

    public MessageScreen(String s) {
        this(s, (byte)0);
    }

    public final void update() {
    }

    public final void enter() {
    }

    public final void onKey(int key) {
        Result ev = this.box.handleKey(key);
        if (ev.code == 1) {
            pop();
            return;
        }
    }

    public final void render(Graphics g) {
        if (this.prev != null)
            this.prev.render(g);
        box.paint(g);
    }
}
