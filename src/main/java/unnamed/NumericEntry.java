/*
 * A single shared numeric input dialog. getInstance returns one lazily created object, so
 * startMode or start must be called before each use to set the starting value, upper limit and
 * display mode. handleKey reads the pending key from NodeQueue and confirms, cancels, deletes a
 * digit, steps the value up or down (mode 0 only, with a 200 ms repeat gate) or appends a digit.
 * Increments and appended digits are clamped to the limit. paint draws a hint box and the main
 * panel, and paintFields lays out the value box differently for each of modes 0 to 4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumericEntry extends Widget {

    private static NumericEntry instance;
    private int value;
    /**
     * While true, the next nonzero digit replaces the value instead of extending it.
     */
    private boolean freshInput;
    private int limit;
    /**
     * Selects the paintFields layout; only mode 0 allows stepping with keys 2 and 5.
     */
    private byte mode;
    /**
     * Set on the first step key press; afterwards steps go through the repeat checks.
     */
    private boolean pressedBefore;

    public static NumericEntry getInstance() {
        // State is shared by every caller, which is why each use starts with startMode.
        if (instance == null) {
            instance = new NumericEntry();
        }
        return instance;
    }

    public final void startMode(int initial, int max, byte m) {
        this.limit = max;
        this.value = initial;
        // The initial value is replaced by the first digit typed. Example: start(5, 99) then '3'
        // gives 3, not 53.
        this.freshInput = true;
        this.mode = m;
    }

    public final void start(int initial, int max) {
        startMode(initial, max, (byte) 0);
    }

    public final int getValue() {
        return this.value;
    }

    public final void setValue(int v) {
        this.value = v;
    }

    public final Result handleKey(int code) {
        if (code == -1) {
            return new Result(2);
        }

        // The key comes from the queue head, not from the code argument.
        int k = NodeQueue.getHeadPosY();
        if (k == 21 || k == 8) {
            return new Result(0, this.value);
        } else if (k == 22) {
            return new Result(1);
        } else if (k == 35) {
            this.value /= 10;
            return new Result(2);
        } else {
            k = NodeQueue.getHeadPosY();
            if ((k == 2 || k == 5) && this.mode == 0) {
                // Step repeat gate: the first press always steps. After that, a linked head marks
                // itself released and steps. A head pressed less than 200 ms ago is ignored, and
                // an older one steps.
                TimedNode head = NodeQueue.getHead();
                if (!this.pressedBefore) {
                    this.pressedBefore = true;
                    head.released = false;
                } else if (head.linked) {
                    head.released = true;
                } else if (System.currentTimeMillis() - head.timestamp < 200) {
                    head.released = false;
                    return new Result(2);
                } else {
                    head.released = false;
                }
            }

            if (k == 2 && this.mode == 0) {
                // Decrement stops at 0.
                if (this.value > 0) {
                    this.value--;
                }
            } else if (k == 5 && this.mode == 0) {
                this.value++;
                // Increment stops at limit.
                if (this.value > this.limit) {
                    this.value = this.limit;
                }
            } else if (k >= 48 & k <= 57) {
                appendDigit(k - 48);
                if (this.value > this.limit) {
                    this.value = this.limit;
                }
            }
            return new Result(2);
        }
    }

    /**
     * Digit-only variant: confirm, cancel, delete and step keys are ignored and the result always
     * asks to keep processing.
     */
    public final Result handleDigitKey(int code) {
        if (code == -1) {
            return new Result(2);
        }

        int k = NodeQueue.getHeadPosY();
        if (k >= 48 & k <= 57) {
            appendDigit(k - 48);
            if (this.value > this.limit) {
                this.value = this.limit;
            }
        }
        return new Result(2);
    }

    private void appendDigit(int d) {
        if (this.freshInput) {
            // Leading zeros are swallowed while input is fresh, so typing '0' first leaves the
            // value unchanged.
            if (d != 0) {
                this.freshInput = false;
                this.value = d;
            }
        } else {
            // The caller clamps to limit afterwards. Example: 37 then '2' gives 372, which limit
            // 99 caps to 99.
            this.value = (this.value * 10) + d;
        }
    }

    public final void paint(Graphics g) {
        int x;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // The 120x46 hint box is centered horizontally, 32 px below the screen center.
        x = GameConfig.screenWidth / 2 - 60;
        int y = GameConfig.screenHeight / 2 + 32;

        GraphicsUtil.fillRectClipped(g, x + 2, y, 116, 46, 0);
        UiRenderer.drawFrameStyle(g, 5, x, y, 120, 46);

        UiAssets.getInputTip().drawRegionFlipped(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 43, 0, 17);
        UiAssets.getInputTip().drawRegionFlipped(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2 + 57, 1, 17);

        // Two corner sprites overlap the hint box's bottom edge, 17 px up from its bottom.
        UiAssets.newBoxSprite.drawRegion(g, x - 3, y + 46 - 17, 28);
        UiAssets.newBoxSprite.drawRegion(g, x + 120 - 16, y + 46 - 17, 85);

        x = GameConfig.screenWidth / 2 - 68;
        y = GameConfig.screenHeight / 2 - 32;

        // The main 136x68 panel is centered above the hint box.
        UiRenderer.drawPanel(g, x, y, 136, 68, 0x604C6B);
        paintFields(g, true, x, y);
        UiAssets.drawSlotLeft(g, x + 9, y + 68 - 9);
        UiAssets.drawLoginButton(g, x + 136 - 9, y + 68 - 9);
    }

    public final void paintFields(Graphics v, boolean hi, int x, int y) {
        if (this.mode == 0) {
            UiAssets.getCaption().drawRegion(v, x + 26, y + 21, 42);
            // In highlighted state a styled panel is drawn; otherwise a plain fill of the same
            // colour and size.
            if (hi) {
                UiAssets.drawPanel(v, x + 82, y + 18, 35, 17, 0x281B31);
            } else {
                GraphicsUtil.fillRectClipped(v, x + 82, y + 18, 35, 17, 0x281B31);
            }
            
            v.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // The value's right edge is 7 px inside the 35-pixel box.
            UiRenderer.drawNumberRightAligned(v, (byte) 0, this.value, x + 82 + 28, y + 18 + 5);
            
            if (hi) {
                // The direction arrows flank the box only when highlighted, hinting at the step
                // keys.
                UiAssets.drawDirArrow(v, (byte) 2, x + 82 - 10, y + 18 + 3);
                UiAssets.drawDirArrow(v, (byte) 3, x + 82 + 35 + 3, y + 18 + 3);
            }
        } else if (this.mode == 1) {
            UiAssets.drawZtGlyph(v, 14, x + 30, y + 21, 20);
            // Mode 1 always draws the styled panel, whatever hi is.
            UiAssets.drawPanel(v, x + 77, y + 18, 35, 17, 0x281B31);
            UiAssets.drawSymbol(v, 0, x + 77 + 35 + 2, y + 22);
            
            v.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRightAligned(v, (byte) 0, this.value, x + 77 + 28, y + 18 + 5);
        } else if (this.mode == 2) {
            // Modes 2, 3 and 4 share a 58-pixel box and differ only in the coin sprite region
            // drawn after it (3, 4 and 0).
            if (hi) {
                UiAssets.drawPanel(v, x + 57, y + 18, 58, 17, 0x281B31);
            } else {
                GraphicsUtil.fillRectClipped(v, x + 57, y + 18, 58, 17, 0x281B31);
            }
            
            v.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRightAligned(v, (byte) 0, this.value, x + 57 + 51, y + 18 + 5);
            UiAssets.getCoinSprite().drawRegion(v, x + 118, y + 21, 3);
        } else if (this.mode == 3) {
            if (hi) {
                UiAssets.drawPanel(v, x + 57, y + 18, 58, 17, 0x281B31);
            } else {
                GraphicsUtil.fillRectClipped(v, x + 57, y + 18, 58, 17, 0x281B31);
            }
            
            v.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRightAligned(v, (byte) 0, this.value, x + 57 + 51, y + 18 + 5);
            UiAssets.getCoinSprite().drawRegion(v, x + 118, y + 21, 4);
        } else if (this.mode == 4) {
            if (hi) {
                UiAssets.drawPanel(v, x + 57, y + 18, 58, 17, 0x281B31);
            } else {
                GraphicsUtil.fillRectClipped(v, x + 57, y + 18, 58, 17, 0x281B31);
            }
            
            v.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            UiRenderer.drawNumberRightAligned(v, (byte) 0, this.value, x + 57 + 51, y + 18 + 5);
            UiAssets.getCoinSprite().drawRegion(v, x + 118, y + 21, 0);
        }
    }

    public final byte getKind() {
        return (byte) 5;
    }
}
