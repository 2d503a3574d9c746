/*
 * A singleton ticker that queues up to ten parsed text lines and scrolls the first one across a
 * strip at y 45. addLine stores a line, evicting the oldest when ten are held, and sets the scroll
 * counter. paint, called once per frame, counts that down, and when it reaches 1 or less, shifts
 * the queue forward and restarts the counter for the new head. The head is drawn at x =
 * scrollOffset * widthDivisor - line width, so each step moves it left by widthDivisor pixels.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

public final class MessageTicker {
    private static MessageTicker instance;
    private byte count = 0;
    private RichText[] lines;
    private byte[] ages;
    private short scrollOffset = 0;
    /**
     * Each unit of scrollOffset is this many pixels of movement.
     */
    private static byte widthDivisor = 3;

    public static final MessageTicker getInstance() {
        if (instance == null)
            instance = new MessageTicker();

        return instance;
    }

    public final void reset() {
        // Only the count is cleared; the arrays keep old entries until the next addLine writes
        // slot 0 and, seeing count 0, recomputes the scroll.
        this.count = 0;
    }

    public final void addLine(String text) {
        int i = 0;
        String s1 = text;
        MessageTicker ticker = this;
        RichText colorText = RichText.parse(s1, Utils.font, 100000);

        if (ticker.lines == null)
            ticker.lines = new RichText[10];

        if (ticker.ages == null)
            ticker.ages = new byte[10];

        if (ticker.count < 10) {
            ticker.lines[ticker.count] = colorText;
            ticker.ages[ticker.count] = 0;
            // The first line starts part-way in: with a width of 120 and a screen of 240, the
            // counter is (120 + 160) / 3 = 93, so it is drawn at 279 - 120 = 159.
            if (ticker.count == 0)
                ticker.scrollOffset = (short) ((Utils.font.stringWidth(s1) + (GameConfig.screenWidth << 1) / 3) / widthDivisor);

            ticker.count = (byte) (ticker.count + 1);
        } else {
            // queue full: drop the oldest line and append the new one
            ticker.lines[0] = null;
            for (byte k = 1; k < ticker.count; k = (byte) (k + 1)) {
                ticker.lines[k - 1] = ticker.lines[k];
                ticker.ages[k - 1] = ticker.ages[k];
            }

            ticker.count = (byte) (ticker.count - 1);
            ticker.lines[ticker.count] = colorText;
            ticker.ages[ticker.count] = 0;
            ticker.count = (byte) (ticker.count + 1);
            // The head changed, so scrolling restarts just off the right edge: with a width of 300
            // and a screen of 240, the counter is 540 / 3 = 180, giving x = 540 - 300 = 240.
            ticker.scrollOffset = (short) ((ticker.lines[0].getTotalWidth() + GameConfig.screenWidth) / widthDivisor);
        }
    }

    public final void paint(Graphics g) {
        byte count;
        if (this.count > 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The head has scrolled off the left, so it is dropped and the rest shift down one
            // slot; with a single line, the loop does nothing and slot 0 stays null.
            if (scrollOffset <= 1) {
                this.lines[0] = null;
                this.ages[0] = 0;
                count = this.count;
                byte k = 1;

                while (k < count) {
                    this.lines[k - 1] = this.lines[k];
                    this.ages[k - 1] = this.ages[k];
                    k++;
                }

                this.count = (byte) (this.count - 1);
                if (this.count > 0)
                    scrollOffset = (short) ((this.lines[0].getTotalWidth() + GameConfig.screenWidth) / widthDivisor);
            } else {
                this.scrollOffset = (short) (this.scrollOffset - 1);
                // When GameLoop.frameDelta exceeds 90 the counter drops by two, so slow frames
                // scroll farther.
                if (GameLoop.frameDelta > 90L)
                    this.scrollOffset = (short) (this.scrollOffset - 1);
            }

            UiAssets.drawAlphaFill(g, 0, 45, GameConfig.screenWidth, Utils.fontHeight);
            // Guards the case where the last line was just removed; the background strip is still
            // drawn for that frame.
            if (this.lines[0] != null) {
                g.setClip(0, 45, GameConfig.screenWidth, Utils.fontHeight);
                this.lines[0].paintRange(g, this.scrollOffset * widthDivisor - this.lines[0].getTotalWidth(), 45, 0, this.lines[0].getLineCount(), Utils.fontHeight, 16777215);
            }
        }
    }
}
