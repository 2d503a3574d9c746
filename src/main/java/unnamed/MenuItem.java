/*
 * Holds one menu row: a kind byte, a row height and a label parsed as rich text. draw paints the
 * label and returns the y value that MenuList2.paint uses as the next item's top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuItem {
    private RichText label;
    private byte kind;
    private int rowHeight;

    public MenuItem(byte kind, int value, String prefix, String text, String suffix, int width, int rowHeight) {
        this.kind = kind;
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append(text);
        // The label is parsed from text alone and wrapped to width with the shared font.
        this.label = RichText.parse(strBuffer.toString(), Utils.font, width);
        this.rowHeight = rowHeight;
    }

    public final int draw(Graphics g, int x, int y) {
        return this.label.paintRange(g, x, y, 0, 10, Utils.fontHeight, this.rowHeight);
    }

    public final byte getKind() {
        return this.kind;
    }

    public final RichText getLabel() {
        return this.label;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }
}
