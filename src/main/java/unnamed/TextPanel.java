/*
 * A full-screen scrollable text reader with a title bar. The private constructor places a text box
 * below the title and above a 35 px footer, wraps the text to the inner width and works out how
 * many lines fit on a page. handleKey moves scrollOffset one line at a time between 0 and
 * lineTotal - linesPerPage, returns Result(0) to close, Result(1) for key 22, and Result(2)
 * otherwise. paint and getText rely on the text built by the text constructor; the no-argument
 * constructor sets no fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget {
    public int left;
    public int top;
    private int width;
    private int height;
    public int padX;
    public int padY;
    private int innerWidth;
    private int innerHeight;
    private int titleHeight;
    private int footerHeight;
    private int scrollOffset;
    private int lineTotal;
    private int lineHeight;
    private int linesPerPage;
    private RichText text;
    private NpcSprite owner;
    private String title;
    private int titleColor;

    public final RichText getText() { return text; }

    public TextPanel(String text, String title) {
        this(text, title, null);
    }

    public TextPanel() {
    }

    private TextPanel(String text, String title, NpcSprite owner) {
        this.title = title;
        this.owner = owner;
        if (title != null) {
            // Without a title, titleHeight stays 0, so the box starts at the top of the screen.
            this.titleHeight = Utils.fontHeight + 10;
        }
        this.footerHeight = 35;
        this.left = 10;
        this.top = this.titleHeight;
        this.width = GameConfig.screenWidth - 2 * this.left;
        // For example, a 320 px screen with fontHeight 12 gives titleHeight 22, height 263,
        // innerHeight 233 and 19 lines per page.
        this.height = GameConfig.screenHeight - this.titleHeight - this.footerHeight;
        this.lineHeight = Utils.fontHeight;
        this.padX = 6;
        this.padY = 15;
        this.innerWidth = this.width - 2 * this.padX;
        this.innerHeight = this.height - 2 * this.padY;
        this.linesPerPage = this.innerHeight / this.lineHeight;
        this.text = RichText.parse(text, Utils.font, this.innerWidth);
        this.text.focusFirst();
        this.scrollOffset = 0;
        this.lineTotal = this.text.getLineCount();
    }

    public final void paint(Graphics g) {
        UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604C6B, 0xBF);
        UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        UiRenderer.fillTranslucentRect(g, this.left, this.top, this.width, this.height, 0x232D28, 0xFF);
        UiRenderer.drawBorderedBox(g, this.left, this.top, this.width, this.height);

        this.text.paintRange(g, this.left + this.padX, this.top + this.padY, this.scrollOffset, this.linesPerPage, this.lineHeight, 0xFFFFFF);

        // Because top equals titleHeight, the title bar always lands at y = 7, overlapping the
        // upper edge of the text box.
        UiRenderer.drawPanelFrame(g, this.left - 7, this.top - this.titleHeight + 7, this.width + 14, this.titleHeight, 0x32213D, 0xFF);

        if (this.owner != null) {
            UiAssets.newBoxSprite.drawRegion(g, this.left + 4, this.top - this.titleHeight + 4, 29);
        }

        String displayTitle;
        // Without a title, the owner's name is used, or an empty string when there is no owner.
        if (this.title == null) {
            displayTitle = this.owner != null ? this.owner.getName() : "";
        } else {
            displayTitle = this.title;
        }
        // A titleColor of 0 counts as unset and is replaced by the default green on first paint.
        if (this.titleColor == 0) {
            this.titleColor = 0x96D300;
        }
        int titleX = GameConfig.screenWidth / 2;
        // Anchor 17 is TOP | HCENTER, so the title is centred across the screen and vertically
        // inside the bar.
        int titleY = 7 + (this.titleHeight - this.lineHeight) / 2;
        GraphicsUtil.drawStringClipped(g, displayTitle, titleX, titleY, 17, this.titleColor);

        if (this.scrollOffset > 0) {
            UiAssets.drawDirArrow(g, 0, this.left + this.width / 2, this.top + this.padY - 9);
        }
        if (this.text.getLineCount() > this.linesPerPage + this.scrollOffset) {
            UiAssets.drawDirArrow(g, 1, this.left + this.width / 2, this.top + this.padY + this.innerHeight + 2);
        }
    }

    public final byte getKind() {
        return 9;
    }

    public final Result handleKey(int keyCode) {
        // Key 5 closes the panel only when scrolled to the top; otherwise it does nothing and
        // returns Result(2).
        if (keyCode == 5) {
            if (this.scrollOffset == 0) {
                return new Result(0);
            }
        } else if (keyCode == 21) {
            return new Result(0);
        } else if (keyCode == 22) {
            return new Result(1);
        } else if (keyCode == 3) {
            TextPanel self = this;
            if (self.scrollOffset > 0) {
                self.scrollOffset--;
            }
        } else if (keyCode == 1) {
            TextPanel self = this;
            // For example, 25 lines with 19 per page allow offsets 0 to 6, so the last line can
            // just reach the bottom.
            if (self.scrollOffset + self.linesPerPage < self.lineTotal) {
                self.scrollOffset++;
            }
        }
        return new Result(2);
    }
}
