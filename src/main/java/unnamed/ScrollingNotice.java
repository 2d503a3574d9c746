/*
 * One line of outlined text that starts at y 110 and, once marked done (started), is moved up one
 * pixel per stepExpired call until it passes topLimit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingNotice {
    /**
     * One font height above 65, for example 49 with a 16-pixel font, so the text is wholly above
     * the y-65 clip top when it expires.
     */
    public static short topLimit = (short) (65 - Utils.fontHeight);
    private int style;
    private String text;
    private boolean done;
    private int y;

    public ScrollingNotice(int style, String text) {
        this.style = style;
        this.text = text;
        this.y = 110;
    }

    public final void finish() {
        this.done = true;
    }

    public final boolean isDone() {
        return this.done;
    }

    /**
     * Each call moves the notice up, so it must be called only once per update.
     */
    public final boolean stepExpired() {
        --this.y;
        if (this.y < topLimit)
            return true;

        return false;
    }

    public final boolean isRising() {
        // True once the notice has climbed more than a font height from its start of 110.
        if (this.y < 110 - Utils.fontHeight)
            return true;

        return false;
    }

    public final void paint(Graphics g) {
        UiRenderer.drawOutlinedText(g, this.text, 0, 236, this.y, this.style, 0, 24);
    }
}
