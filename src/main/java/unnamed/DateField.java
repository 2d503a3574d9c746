/*
 * Edits a date-like value as three numeric fields (year, month, day) in a modal panel. handleKey
 * reads the pending key from NodeQueue.getHeadPosY(), moves a field cursor and appends or removes
 * digits. It returns a Result whose status tells the caller to accept, cancel or keep the panel
 * open. paint draws the frame and hands the three boxes to paintFields, which highlights the box
 * under the cursor. The fields are packed as year*10000 + month*100 + day and, when a limit was
 * given, reset to that limit whenever a digit pushes the packed value past it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DateField extends Widget {

    private int year;
    private int month;
    private int day;
    /**
     * -1 means no upper bound; any other value is compared against the packed value after each
     * digit.
     */
    private int limit = -1;
    /**
     * Index of the field being edited: 0 year, 1 month, 2 day; handleKey keeps it within 0..2.
     */
    private int cursor;

    public DateField() {
    }

    public DateField(int limit) {
        this.limit = limit;
    }

    public final void paint(Graphics g) {
        // The panel is 168x76, so subtracting half of each size centers it on the screen.
        int x = GameConfig.screenCenterX - 84;
        int y = GameConfig.screenCenterY - 38;
        
        UiRenderer.drawPanelFrame(g, x, y, 168, 76, 0x3B2049, 0xFF);
        DepotScreen.layoutLarge.drawRegion(g, x + 12, y + 11, 9);
        
        paintFields(g, true, x, y);
        UiAssets.drawSlotLeft(g, x + 9, y + 76 - 9);
        UiAssets.drawLoginButton(g, x + 168 - 9, y + 76 - 9);
    }

    public final void paintFields(Graphics g, boolean active, int x, int y) {
        int bx = x + 15;
        int by = y + 30;
        // The year box is widest (61 px) because it holds up to six digits; each box is followed
        // by its own region of the coin sprite.
        drawField(g, this.year, bx, by, 61, 17, this.cursor == 0 && active);
        UiAssets.getCoinSprite().drawRegion(g, bx + 63, by + 5, 0);
        
        drawField(g, this.month, bx + 73, by, 26, 17, this.cursor == 1 && active);
        UiAssets.getCoinSprite().drawRegion(g, bx + 101, by + 5, 1);
        
        drawField(g, this.day, bx + 111, by, 22, 17, this.cursor == 2 && active);
        UiAssets.getCoinSprite().drawRegion(g, bx + 135, by + 5, 2);
    }

    private static void drawField(Graphics g, int num, int x, int y, int w, int h, boolean highlighted) {
        // The outer fill becomes the border: 0xFF00 when highlighted, otherwise 0xC0B8AC. The two
        // overlapping inner fills leave a one-pixel frame whose inner corners are one pixel
        // thicker.
        GraphicsUtil.fillRectClipped(g, x, y, w, 17, highlighted ? 0xFF00 : 0xC0B8AC);
        GraphicsUtil.fillRectClipped(g, x + 2, y + 1, w - 4, 15, 0x32213D);
        GraphicsUtil.fillRectClipped(g, x + 1, y + 2, w - 2, 13, 0x32213D);
        // The number's right edge sits 8 px inside the box's right side.
        UiRenderer.drawNumberRightAligned(g, (byte) 0, num, x + w - 8, y + 4);
    }

    public final byte getKind() {
        return (byte) 0;
    }

    public final int getValue() {
        // Example: year 123, month 4, day 5 gives 1230000 + 400 + 5 = 1230405.
        return this.year * 10000 + this.month * 100 + this.day;
    }

    public final Result handleKey(int code) {
        // -1 means there is no key to handle, so the panel stays open without reading the queue.
        if (code == -1) {
            return new Result(2);
        }
        
        // The key is taken from the queue head, not from the code argument.
        int k = NodeQueue.getHeadPosY();
        if (k == 21 || k == 8) {
            // Accept only a nonzero value; an all-zero entry falls through and keeps the panel
            // open.
            if (getValue() > 0) {
                return new Result(0, getValue());
            }
        } else if (k == 22) {
            if (this.cursor == 0 && this.year > 0) {
                this.year /= 10;
            } else if (this.cursor == 1 && this.month > 0) {
                this.month /= 10;
            } else if (this.cursor != 2 || this.day <= 0) {
                return new Result(1);
            } else {
                this.day /= 10;
            }
        } else if (k == 2) {
            if (this.cursor > 0) {
                this.cursor--;
            }
        } else if (k == 5) {
            if (this.cursor < 2) {
                this.cursor++;
            }
        } else if (k >= 48 && k <= 57) {
            if (this.cursor == 0) {
                // Caps: year 100000, month and day 99. These bound each field's digits but do not
                // check calendar validity.
                this.year = appendDigit(k, this.year, 100000);
            } else if (this.cursor == 1) {
                this.month = appendDigit(k, this.month, 99);
            } else if (this.cursor == 2) {
                this.day = appendDigit(k, this.day, 99);
            }
            
            if (this.limit != -1) {
                int val = this.year * 10000 + this.month * 100 + this.day;
                // Example: limit 50812 and packed value 60000 give year 5, month 8, day 12. All
                // three fields are overwritten, not only the one being edited.
                if (val > this.limit) {
                    this.year = this.limit / 10000;
                    this.month = (this.limit / 100) % 100;
                    this.day = this.limit % 100;
                }
            }
        }
        return new Result(2);
    }

    private static int appendDigit(int c, int cur, int max) {
        // Shifts the current value one decimal place and adds the digit, then caps it. Example:
        // month 12 plus '3' gives 123, capped to 99.
        int n = cur * 10 + (c - 48);
        if (n > max) {
            n = max;
        }
        return n;
    }

    /**
     * Zeroes only the field under the cursor; the other two keep their digits.
     */
    public final void clearField() {
        if (this.cursor == 0) {
            this.year = 0;
        } else if (this.cursor == 1) {
            this.month = 0;
        } else if (this.cursor == 2) {
            this.day = 0;
        }
    }
}
