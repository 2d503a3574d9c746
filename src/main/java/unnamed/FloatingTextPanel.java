/*
 * A lazily created singleton that keeps a list of floating entries and draws them in a clipped box
 * near the right edge of the screen. update() moves each entry up one pixel per call and drops it
 * once its bottom is above the box top. paint() draws the entries in list order, each offset from
 * the box top, and stops after the first one whose bottom passes the box height.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class FloatingTextPanel {
    private static FloatingTextPanel instance;
    private Vector entries = new Vector(5, 3);
    private int x;
    private int y;
    private int width = Utils.chineseCharWidth * 6;
    private int height = 64;
    private int rowHeight;

    public static final FloatingTextPanel getInstance() {
        if (instance == null)
            instance = new FloatingTextPanel();

        return instance;
    }

    private FloatingTextPanel() {
        // Right-aligns the box with a 2-pixel margin; for example, with a 240-pixel screen and a
        // width of 96, x is 240 - 2 - 96 = 142.
        this.x = GameConfig.screenWidth - 2 - this.width;
        this.y = 70;
        this.rowHeight = Utils.fontHeight;
    }

    public final void reset() {
        this.entries.removeAllElements();
    }

    private FloatingText getEntry(int i) {
        return (FloatingText) this.entries.elementAt(i);
    }

    public final void update() {
        FloatingText entry;
        // Walks backwards so that removeElementAt only shifts entries already visited.
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            (entry = getEntry(i)).offset--;
            // Entries are removed only once they are wholly above the box top, so partly visible
            // entries keep moving up.
            if (entry.offset < 0 && entry.offset + entry.getHeight() < 0)
                this.entries.removeElementAt(i);
        }
    }

    public final void paint(Graphics g) {
        g.setClip(this.x, this.y, this.width, this.height);
        for (int i = 0; i < this.entries.size(); i++) {
            FloatingText entry;
            int offset = (entry = getEntry(i)).offset;
            int height;
            ((RichText) null).paintRange(g, this.x, this.y + offset, 0, ((RichText) null).getLineCount(), this.rowHeight, 16777215);

            if ((height = offset + entry.getHeight()) > this.height)
                break;
        }
    }

    /**
     * Gives FloatingText.getHeight access to the private row height.
     */
    static int getRowHeight(FloatingTextPanel panel) {
        return panel.rowHeight;
    }
}
