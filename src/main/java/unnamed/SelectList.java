/*
 * A selectable list in an InfoPanel2 frame titled with the entry's message, or an empty title when
 * entry is null. The page size comes from the frame's row count. Each visible row is drawn by the
 * itemPainter inherited from PagedList, with the cursor row highlighted. No rows are drawn while
 * itemPainter is null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectList extends PagedList {
    private InfoPanel2 frame;
    public int innerWidth;
    public int lastRow;

    public SelectList(NpcSprite entry, int itemCount) {
        int itemH = Utils.fontHeight;
        if (itemH < 21) {
            itemH = 21;
        }

        String title;
        if (entry == null) {
            title = "";
        } else {
            title = entry.pickMessage();
        }

        this.frame = new InfoPanel2(entry, title, itemH, 5);
        int rows = this.frame.getRowCount();
        // The 10 px inset leaves a margin; the cursor highlight spans innerWidth + 7 from the
        // content's left edge.
        this.innerWidth = this.frame.getContentArea().width - 10;
        this.configure(itemCount, 0, 0, itemH, rows, true, false, false);
    }

    public final void paint(Graphics g) {
        this.frame.render(g);

        if (this.itemCount > 0) {
            for (int i = this.topIndex; i < this.topIndex + this.pageSize && i < this.itemCount; i++) {
                if (this.itemPainter != null) {
                    int x = this.frame.getContentArea().x;
                    int y = this.frame.getContentArea().y + (i - this.topIndex) * this.itemHeight;
                    if (i == this.cursor) {
                        GraphicsUtil.fillRectClipped(g, x, y, this.innerWidth + 7, this.itemHeight, 0x47584E);
                    }
                    GraphicsUtil.clipToScreen(g);
                    g.setColor(0xFFFFFF);
                    // The painter gets white as the current colour and an origin 4 px in and 2 px
                    // down from the row's corner.
                    this.itemPainter.drawItem(g, i, x + 4, y + 2);
                }
            }
        }

        // Only a next-page indicator is drawn here; nothing marks rows above the page.
        if (this.topIndex + this.pageSize < this.itemCount) {
            this.frame.renderNextButton(g);
        }
    }
}
