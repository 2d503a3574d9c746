/*
 * A paged text viewer inside an InfoPanel2 frame. The body is wrapped to the frame's content
 * width, and each wrapped line counts as one PagedList item, so topIndex and pageSize index lines.
 * Codes 21 and 5 send code 1 to PagedList while lines remain below the page, and return Result(0)
 * once the last page is showing. Style 1 or 2 adds a quest-flag stamp and a shaded band behind
 * each line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageList extends PagedList {
    private InfoPanel2 frame;
    private RichText bodyText;
    private RichText titleText;
    private byte style;

    public MessageList(NpcSprite entry, String title, String body, byte style) {
        // Rows are at least 21 px tall, even with a smaller font.
        int itemH = Utils.fontHeight;
        if (itemH < 21) {
            itemH = 21;
        }
        this.frame = new InfoPanel2(entry, title, itemH, 5);
        this.bodyText = RichText.parse(body, Utils.font, this.frame.getContentArea().width);
        if (title != null) {
            this.titleText = RichText.parse(title, Utils.font, GameConfig.screenWidth - 55);
        }
        // Title lines take rows from the five-row page: a two-line title leaves 3 body rows.
        int titleLines = (title == null) ? 0 : this.titleText.getLineCount();
        this.configure(this.bodyText.getLineCount(), 0, 0, itemH, 5 - titleLines, false, true, false);
        this.style = style;
    }

    public MessageList(NpcSprite entry, String body) {
        this(entry, null, body, (byte)0);
    }

    public final Result handleKey(int keyCode) {
        if (keyCode == 21 || keyCode == 5) {
            // The check is against the page end, not the cursor, so confirmation closes the list
            // only once the last line is on screen.
            if (this.itemCount > 0 && this.topIndex + this.pageSize < this.itemCount) {
                return super.handleKey(1);
            }
            return new Result(0);
        }
        return super.handleKey(keyCode);
    }

    public final void paint(Graphics g) {
        this.frame.render(g);

        // Style 1 draws stamp region 2 and style 2 draws region 0, both 2 px below the content
        // top.
        int stampId = 2;
        if (this.style == 1) {
            NpcSprite.getQuestFlags().drawRegion(g, this.frame.getContentArea().x, this.frame.getContentArea().y + 2, stampId);
        }
        if (this.style == 2) {
            NpcSprite.getQuestFlags().drawRegion(g, this.frame.getContentArea().x, this.frame.getContentArea().y + 2, 0);
        }

        if (this.itemCount > 0) {
            int i = this.topIndex;
            // Only lines from topIndex up to the page size are drawn, and the last page may be
            // short.
            while (i < this.topIndex + this.pageSize && i < this.itemCount) {
                if (this.style == 1 || this.style == 2) {
                    int x = this.frame.getContentArea().x + 13;
                    // y is set by the line's position within the page, not by its absolute index.
                    int y = this.frame.getContentArea().y + (i - this.topIndex) * this.itemHeight;
                    GraphicsUtil.fillRectClipped(g, x - 2, y, 174, this.itemHeight, 0x47584E);
                    GraphicsUtil.clipToScreen(g);
                    this.bodyText.paintParagraph(g, i, x, y + 2, 0xFFFFFF);
                } else {
                    int x = this.frame.getContentArea().x;
                    int y = this.frame.getContentArea().y + (i - this.topIndex) * this.itemHeight;
                    GraphicsUtil.clipToScreen(g);
                    this.bodyText.paintParagraph(g, i, x, y, 0xFFFFFF);
                }
                i++;
            }
        }

        // The previous and next indicators show only while lines exist above or below the current
        // page.
        if (this.topIndex > 0) {
            this.frame.renderPrevButton(g);
        }
        if (this.topIndex + this.pageSize < this.itemCount) {
            this.frame.renderNextButton(g);
        }
    }
}
