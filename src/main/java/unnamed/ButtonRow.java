/*
 * A vertical row of numbered icon buttons drawn at the bottom-left or bottom-right of the screen,
 * stacked upward so entry 0 sits on top. handleKey takes the real key from NodeQueue and returns
 * an index only when a digit picks an entry or the current selection is confirmed; codes 3 and 1
 * move the selection with wrap-around, and every other path returns -1. open and close set a
 * direction, and repeated advanceScroll calls then step scrollIndex between 0 and KEYS.length - 1
 * until isIdle turns true. One static Sprite is shared by every instance and is created by the
 * first constructor call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ButtonRow {
    protected byte[] data;
    protected int count;
    protected byte selected;
    protected boolean active = false;
    /**
     * In these files only KEYS.length is read, as the upper bound of scrollIndex.
     */
    protected static final int[] KEYS;
    private static Sprite actionTrace;
    protected int scrollIndex;
    private boolean leftAligned = true;

    static {
        int[] keys = new int[5];
        keys[0] = 41;
        keys[1] = 41;
        keys[2] = 26;
        // Slot 4 stays 0, and the array length of 5 gives scrollIndex the range 0 to 4.
        keys[3] = 6;        KEYS = keys;
    }

    public ButtonRow(byte[] data, int count) {
        if (actionTrace == null) {
            actionTrace = new Sprite("ui_action", "jiaoyikuang");
        }
        this.data = data;
        this.count = count;
        this.selected = (byte)0;
    }

    public final void setLeftAligned(boolean aligned) {
        leftAligned = aligned;
    }

    public void reset() {
        direction = 0;
        scrollIndex = 0;
        active = true;
    }

    private int direction;

    public final void advanceScroll() {
        // When the AudioManager state is 1, a row that is not fully closed is forced to close.
        if (AudioManager.getInstance().getState() == 1 && this.scrollIndex > 0) {
            this.direction = 1;
        }
        if (this.direction < 0) {
            // Opening counts up and stops one short of the length: from 3 one call reaches 4, and
            // the next call sees 5 not below 5 and sets direction to 0.
            if (this.scrollIndex + 1 < KEYS.length) {
                this.scrollIndex++;
            } else {
                this.direction = 0;
            }
        } else if (this.direction > 0) {
            if (this.scrollIndex > 0) {
                this.scrollIndex--;
            } else {
                this.direction = 0;
            }
        }
    }

    public final byte handleKey(int keyCode) {
        if (!active) {
            return -1;
        }
        if (count <= 0) {
            return -1;
        }
        // A keyCode of -1 is rejected, but the confirm and digit checks below use the value read
        // from the queue head rather than keyCode.
        if (keyCode == -1) {
            return -1;
        }
        int key = NodeQueue.getHeadPosY();
        // The queue tail is released right after the head is read, so later handlers in the same
        // frame do not see this key.
        NodeQueue.releaseTail();
        if (key == 8 || key == 21) {
            // Confirmation returns the current selection and leaves it unchanged.
            return selected;
        }
        // number keys 1-9 pick an entry directly
        int isDigit = (key >= 49 ? 1 : 0) & (key <= 57 ? 1 : 0);
        if (isDigit != 0) {
            // Key 49 maps to index 0, so key 51 gives 2; that is accepted only when count is at
            // least 3, otherwise the method returns -1.
            byte value = (byte)(key - 49);
            if (value < count) {
                selected = value;
                return value;
            }
        } else if (keyCode == 3) {
            // count is added before subtracting so the modulo never goes negative: with selected 0
            // and count 4 the result is 3.
            int idx = (selected + count - 1) % count;
            selected = (byte)idx;
        } else if (keyCode == 1) {
            int idx = (selected + 1) % count;
            selected = (byte)idx;
        }
        return -1;
    }

    public final byte getSelected() { return selected; }
    public final void setSelected(byte v) { selected = v; }

    public void paint(Graphics g) {
        // The bottom row sits 35 px above the screen edge, and each earlier entry is drawn 24 px
        // higher.
        int y = GameConfig.screenHeight - 35;
        int x = leftAligned ? 0 : GameConfig.screenWidth - 80;
        int i = count - 1;
        while (i >= 0) {
            UiAssets.drawPanel(g, x, y, 80, 24, 1447973);

            byte icon = data[i];
            MenuIconCache cache = MenuIconCache.getInstance();
            // The highlight and the number badges appear only while the row is active; the badge
            // shows i + 1, matching the digit key that picks the entry.
            boolean isSelected = active && selected == i;
            cache.drawIcon(g, icon, isSelected, x + 38, y + 5, 17);

            if (active) {
                int badgeStyle = (selected == i) ? 0 : 1;
                UiAssets.drawNumGlyph(g, badgeStyle, i + 1, x + 72, y + 12);
            }

            y -= 24;
            i--;
        }
    }

    public final boolean isActive() { return active; }
    public final void setActive(boolean v) { active = v; }

    public final void open() {
        direction = -1;
    }

    /**
     * Jumps straight to the fully open position with no stepping.
     */
    public final void scrollToEnd() {
        direction = 0;
        scrollIndex = KEYS.length - 1;
    }

    public final void close() {
        direction = 1;
    }

    public final boolean isIdle() {
        return direction == 0;
    }

    public final void setData(byte[] bytes) {
        data = bytes;
        // Here count follows the array length, while the constructor takes count separately from
        // the array.
        count = bytes.length;
    }

    public final byte getCode(int index) {
        return data[index];
    }
}
