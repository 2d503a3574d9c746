/*
 * Loads the game's UI PNG images on demand and draws pieces of them: frames, HUD slots, digits,
 * captions, damage and reward numbers, badges and cover screens. Most images sit in static fields
 * and are loaded lazily behind a null check, so a second load call does nothing. Sprite sheets get
 * their source rectangles from inline region tables. Many draw methods cut a piece out of a sheet
 * the same way: they set the clip to the target cell, then draw the whole image shifted back by
 * the piece's source offset. Several of them leave that narrowed clip in place. The draw methods
 * assume their image was loaded first, either by the matching load method or by a lazy load inside
 * the draw call, so callers must keep that order.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the UI images and sprite sheets and draws the common UI pieces.
 */
public final class UiAssets {
    public static Image rechargeImage;

    // Layout tables that nothing reads.
    static {
        short[][] unusedRects = new short[][] {
                {0, 0, 13, 13}, {14, 0, 13, 13}, {28, 1, 4, 10}, {33, 0, 27, 4}, {32, 5, 28, 4}, {32, 10, 28, 4}, {33, 15, 27, 4}, {61, 0, 4, 28}, {66, 0, 4, 28}, {71, 0, 8, 7},
                {80, 0, 8, 7}, {89, 0, 28, 6}, {89, 7, 38, 8}, {89, 16, 38, 8}, {81, 8, 7, 10}, {81, 19, 7, 7}, {89, 25, 38, 8}, {89, 33, 38, 8}, {99, 43, 28, 8}, {86, 52, 34, 16},
                {89, 42, 10, 10}, {52, 29, 37, 20}, {71, 19, 7, 7}, {71, 8, 7, 10}, {43, 50, 42, 16}, {43, 67, 28, 7}, {46, 20, 6, 29}, {39, 20, 6, 29}, {34, 58, 8, 8}, {34, 67, 8, 8},
                {26, 58, 7, 30}, {9, 58, 8, 25}, {0, 58, 8, 25}, {18, 58, 7, 30}, {0, 29, 38, 29}, {14, 14, 13, 13}, {0, 14, 13, 13}, {28, 13, 4, 10}, {34, 75, 17, 14}, {52, 75, 16, 15},
                {114, 69, 11, 17}, {81, 69, 11, 17}, {102, 69, 11, 24}, {93, 69, 8, 25}, {0, 84, 4, 4}, {5, 84, 4, 4}, {0, 89, 4, 4}, {5, 89, 4, 4}, {9, 84, 4, 4}, {14, 84, 4, 4},
                {9, 89, 4, 4}, {14, 89, 4, 4}, {0, 93, 18, 17}, {18, 89, 10, 10}, {18, 100, 10, 10}, {72, 67, 8, 8}, {72, 76, 8, 8}, {38, 91, 28, 7}, {29, 89, 3, 3}, {33, 89, 3, 3},
                {29, 93, 3, 3}, {33, 93, 3, 3}, {29, 97, 3, 3}, {33, 97, 3, 3}, {29, 101, 3, 3}, {33, 101, 3, 3}
        };
        byte[] unusedRowOffsets = {12, 23, 35, 47};
        int[] unusedSize = {30, 30};
    }

    public static void loadRecharge() {
        rechargeImage = loadUiImage("recharge");
    }

    /**
     * Cell size for the zt sheet, width then height: 13 by 14 pixels. drawZtGlyph multiplies
     * ztRects entries by these values.
     */
    public static byte[] cellSize = new byte[]{13, 14};

    /**
     * Each row is {column, row, width in cells} on the zt sheet. drawZtGlyph turns a row into
     * pixels, so {5, 3, 9} becomes a 117x14 piece at (65, 42).
     */
    private static int[][] ztRects = new int[][] {
            {0, 0, 5}, {5, 0, 2}, {7, 0, 4}, {5, 3, 9}, {0, 1, 2}, {3, 1, 2}, {5, 1, 4}, {9, 1, 3}, {11, 0, 4}, {0, 2, 4},
            {4, 2, 3}, {7, 2, 3}, {0, 3, 2}, {2, 3, 2}, {11, 2, 2}, {0, 4, 2}, {2, 4, 2}, {15, 0, 3}
    };
    /**
     * Cell size for the sz digit strip: 7 wide and 10 high.
     */
    private static byte[] szCellSize = new byte[]{7, 10};

    /**
     * phase, mode, level and flag are shared public state. resetState sets all four together.
     */
    public static byte phase = 0;

    public static byte mode = 0;

    public static byte level = 1;

    public static byte flag = 0;

    /**
     * Only mode is taken from the arguments. phase and flag return to 0 and level returns to 1.
     */
    public static void resetState(int arg0, int mode, int arg2, int arg3) {
        UiAssets.phase = 0;
        // The byte cast keeps only the low 8 bits, so a mode of 300 is stored as 44.
        UiAssets.mode = (byte) mode;
        UiAssets.level = 1;
        UiAssets.flag = (byte) 0;
    }

    /**
     * Builds the resource path "/ui/<name>.png" and loads it with Image.createImage. It returns
     * null for a null name. An IOException, such as a missing resource, is swallowed and also
     * gives null, so every caller has to cope with a null image.
     */
    public static Image loadUiImage(String str) {
        Image _img = null;

        StringBuffer _sb;
        (_sb = new StringBuffer()).append('/');
        _sb.append("ui");
        _sb.append('/');
        // The check runs after the prefix is built, but a null name still returns before any load
        // is tried.
        if (str == null) {
            return null;
        }
        _sb.append(str);
        _sb.append(".png");
        // Only IOException is caught here. The image stays null if the resource cannot be read.
        try {
            _img = Image.createImage(_sb.toString());
        } catch (IOException _ex) {
        }
        return _img;
    }

    public static Image welcomeImage;
    public static Image menuImage;

    public static void loadWelcome() {
        if (welcomeImage == null) {
            welcomeImage = loadUiImage("welcome");
        }
    }

    public static void loadMenuImage() {
        if (menuImage == null) {
            menuImage = loadUiImage("mainmenu");
        }
    }

    public static Image wingImage;

    public static void loadWingImage() {
        if (wingImage == null) {
            wingImage = loadUiImage("wing");
        }
    }

    /**
     * Uses the number as the file name inside the given directory. For example ("dir", 7) loads
     * "/dir/7.png" through loadImage.
     */
    public static Image loadIndexedImage(String str, int i) {
        return loadImage(str, new StringBuffer(String.valueOf(i)).toString());
    }

    private static final byte[] pngHeader = new byte[]{-119, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    private static final byte[] pngTrailer = new byte[]{0, 0, 0, 0, 'I', 'E', 'N', 'D', -82, 'B', '`', -126};

    /**
     * The newbox image is shared by newBoxSprite. Its null state is the load guard for both of
     * them.
     */
    private static Image newBoxImage;

    public static Sprite newBoxSprite;

    /**
     * The sprite's region table comes from the "ui_action"/"newbox" definition, and its image is
     * set from the separately loaded PNG. drawSlotLeft and drawSlotRight use newBoxSprite without
     * loading it, so this method, or drawBox, must have run first.
     */
    public static void loadNewBox() {
        if (newBoxImage == null) {
            newBoxImage = loadUiImage("newbox");
            newBoxSprite = new Sprite("ui_action", "newbox");
            newBoxSprite.image = newBoxImage;
        }
    }

    /**
     * Draws a resizable frame from the newbox sheet. It places four fixed corner pieces, then
     * tiles the edge pieces between them. Region 65's width and height set the horizontal and
     * vertical corner insets. For example, if region 65 is 5 pixels wide and w is 100, the top and
     * bottom edges are tiled across 90 pixels starting at x + 5.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        int borderX;
        int borderY;
        int innerW;
        int innerH;

        // Loading lazily here means drawBox works on its first call.
        loadNewBox();
        // The last arguments 20, 24, 36 and 40 equal the Graphics anchor sums LEFT|TOP, RIGHT|TOP,
        // LEFT|BOTTOM and RIGHT|BOTTOM. Each is paired with one of corner regions 65, 68, 69 and
        // 71.
        newBoxSprite.drawRegionScaled(g, x, y, w, h, 65, 20);
        newBoxSprite.drawRegionScaled(g, x, y, w, h, 68, 24);
        newBoxSprite.drawRegionScaled(g, x, y, w, h, 69, 36);
        newBoxSprite.drawRegionScaled(g, x, y, w, h, 71, 40);
        borderX = x + newBoxSprite.regions[65][2];
        // Shifting left by 1 doubles the corner width, because the inset is removed from both
        // sides.
        innerW = w - (newBoxSprite.regions[65][2] << 1);
        borderY = y + newBoxSprite.regions[65][3];
        // The vertical edge height is worked out from region 70's height, with 3 more pixels taken
        // off, not from region 65.
        innerH = h - 2 * newBoxSprite.regions[70][3] - 3;
        newBoxSprite.drawRegionTiled(g, borderX, y, innerW, newBoxSprite.regions[66][3], 66);
        // The bottom edge uses region 67 for its image and vertical position, but takes its tile
        // height from region 66.
        newBoxSprite.drawRegionTiled(g, borderX, y + h - newBoxSprite.regions[67][3], innerW, newBoxSprite.regions[66][3], 67);
        newBoxSprite.drawRegionTiled(g, x, borderY, newBoxSprite.regions[70][2], innerH, 70);
        // The right edge uses the last entry of the region table, so it depends on the order of
        // that table.
        newBoxSprite.drawRegionTiled(g, x + w - newBoxSprite.regions[70][2], borderY, newBoxSprite.regions[70][2], innerH, newBoxSprite.regions.length - 1);
    }

    /**
     * Uses the same frame and fill as drawFilledPanel, with alpha fixed at 255.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int color) {
        drawFilledPanel(g, x, y, w, h, color, 255);
    }

    /**
     * The frame is drawn first, then the fill inside it, inset by 2 pixels on every side. For
     * example, a 100x40 panel gets a 96x36 fill at (x + 2, y + 2).
     */
    public static void drawFilledPanel(Graphics g, int x, int y, int w, int h, int color, int alpha) {
        drawBox(g, x, y, w, h);
        // Called between the sprite drawing and the fill, so the fill does not depend on the clip
        // the frame drawing leaves behind.
        GraphicsUtil.clipToScreen(g);
        UiRenderer.fillTranslucentRect(g, x + 2, y + 2, w - 4, h - 4, color, alpha);
    }

    public static Image hpMpImage;

    public static void loadHpMp() {
        if (hpMpImage == null) {
            hpMpImage = loadUiImage("hpmp");
        }
    }

    /**
     * Both slots are anchored 3 pixels above the screen bottom: one 2 pixels from the left edge,
     * the other 3 pixels from the right edge.
     */
    public static void drawHudBars(Graphics g) {
        drawSlotLeft(g, 2, GameConfig.screenHeight - 3);
        drawSlotRight(g, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3);
    }

    public static void drawHudBar(Graphics g) {
        drawSlotLeft(g, 2, GameConfig.screenHeight - 3);
    }

    /**
     * Draws region 27 one pixel higher than y. The value 36 equals LEFT|BOTTOM.
     */
    public static void drawSlotLeft(Graphics g, int x, int y) {
        newBoxSprite.drawRegionFlipped(g, x, y - 1, 27, 36);
    }

    /**
     * Draws region 34 at the given point. The value 40 equals RIGHT|BOTTOM.
     */
    public static void drawSlotRight(Graphics g, int x, int y) {
        newBoxSprite.drawRegionFlipped(g, x, y, 34, 40);
    }

    public static final int[] bannerSize = new int[]{30, 30};

    public static Image loginImage;

    /**
     * Draws the 19x12 piece at (28, 10) of the login sheet. The anchor 8|32 is RIGHT|BOTTOM, so x
     * and y name the piece's lower-right corner. loginImage must already be loaded by loadLogin.
     */
    public static void drawLoginButton(Graphics g, int x, int y) {
        GraphicsUtil.drawImageAligned(g, loginImage, x, y, 28, 10, 19, 12, 8 | 32);
    }

    public static void loadLogin() {
        loginImage = loadUiImage("login");
    }

    /**
     * Draws the 11x8 piece at (18, 67) of the login sheet. Like the other login-sheet draws, it
     * needs loadLogin to have run.
     */
    public static void drawLoginIcon(Graphics g, int x, int y) {
        GraphicsUtil.drawImageClipped(g, loginImage, x, y, 18, 67, 11, 8);
    }

    public static Image fontBagImage;

    /**
     * Each row is a source rectangle in pixels, {x, y, width, height}, on the fontbag image.
     * makeButtons can also read the same-sized cell just to the right of a row.
     */
    private static int[][] fontBagRects = new int[][] {
            {0, 0, 28, 11}, {66, 0, 19, 11}, {114, 0, 11, 11}, {0, 11, 38, 12}, {88, 11, 17, 12}, {133, 11, 19, 12}, {0, 23, 23, 12}, {56, 23, 16, 12}, {98, 23, 14, 12}, {0, 35, 24, 12},
            {58, 35, 16, 12}, {100, 35, 21, 12}, {0, 47, 26, 12}, {66, 47, 25, 12}, {0, 59, 43, 12}, {101, 59, 36, 12}, {0, 72, 29, 9}, {76, 72, 28, 9}, {0, 84, 63, 11}, {0, 96, 70, 11},
            {0, 108, 52, 12}, {62, 108, 58, 12}, {0, 121, 57, 12}, {67, 121, 43, 12}, {130, 108, 85, 13}, {120, 121, 67, 12}, {197, 121, 18, 12}, {225, 108, 40, 13}, {0, 134, 17, 10}
    };

    public static void loadFontBag() {
        if (fontBagImage == null) {
            fontBagImage = loadUiImage("fontbag");
        }
    }

    /**
     * Loads the sheet lazily. It then draws the row's rectangle anchored HCENTER|TOP, so x is the
     * glyph's horizontal centre.
     */
    public static void drawFontBagGlyph(Graphics g, int idx, int x, int y, int style) {
        loadFontBag();
        GraphicsUtil.drawImageAligned(g, fontBagImage, x, y, fontBagRects[idx][0], fontBagRects[idx][1],
                fontBagRects[idx][2], fontBagRects[idx][3], Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Makes one frame per index, in the same order. An empty index array gives an empty result.
     * The frames take fontBagImage as it is now, so loadFontBag must run first or the frames hold
     * a null image.
     */
    public static SpriteFrame[] makeButtons(int[] idxs, int half) {
        SpriteFrame[] _frames = new SpriteFrame[idxs.length];

        int _i = 0;
        while (_i < idxs.length) {
            int _idx = idxs[_i];
            SpriteFrame _sf;
            (_sf = new SpriteFrame()).image = fontBagImage;
            // A half value of 0 picks the rectangle itself. Any other value picks the cell of
            // equal size directly to its right: index 0 gives (0, 0, 28, 11) or (28, 0, 28, 11).
            if (half == 0) {
                _sf.frameInfo = new Rect(fontBagRects[_idx][0], fontBagRects[_idx][1], fontBagRects[_idx][2], fontBagRects[_idx][3]);
            } else {
                _sf.frameInfo = new Rect(fontBagRects[_idx][0] + fontBagRects[_idx][2], fontBagRects[_idx][1], fontBagRects[_idx][2], fontBagRects[_idx][3]);
            }
            _frames[_i] = _sf;
            ++_i;

        }
        return _frames;
    }

    /**
     * Positions 0 and 1 use a 10x6 horizontal clip. Positions 2 and 3 use a 6x10 vertical clip.
     * Each case shifts the whole login sheet so that its piece lands at (x, y).
     */
    public static void drawDirArrow(Graphics g, int position, int x, int y) {
        if (position < 2) {
            g.setClip(x, y, 10, 6);
        } else {
            g.setClip(x, y, 6, 10);
        }
        int offsetX = 0;
        int offsetY = 0;
        // The sheet points used are (27, 23), (37, 23), (13, 22) and (20, 22) for positions 0 to
        // 3. Any other position leaves both offsets at 0, so the sheet's top-left is drawn at the
        // screen origin, inside the clip at (x, y).
        switch (position) {
            case 0:

                offsetX = x - 27;
                offsetY = y - 23;


                break;
            case 1:

                offsetX = x - 10 - 27;
                offsetY = y - 23;


                break;
            case 2:

                offsetX = x - 13;
                offsetY = y - 22;


                break;
            case 3:

                offsetX = x - 20;
                offsetY = y - 22;


                break;
        }

        g.drawImage(loginImage, offsetX, offsetY, Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip so later drawing is not limited to the arrow cell.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Builds a 6-pixel-wide vertical bar, centred on x, from the login sheet. It draws a 3-pixel
     * top cap, then 2-pixel middle slices, then an 8-pixel bottom cap. Form 0 reads rows that
     * start at sheet y 32; any other form reads rows 15 pixels lower.
     */
    public static void drawVerticalBar(Graphics g, int form, int x, int y, int h) {
        int remaining = h;

        int cx = x - 3;
        int cy = y + 3;
        g.setClip(cx, y, 6, 3);
        if (form == 0) {
            g.drawImage(loginImage, cx - 18, y - 32, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, cx - 18, y - 47, Graphics.LEFT | Graphics.TOP);
        }
        // The 11 pixels removed here cover the 3-pixel top cap and the 8-pixel bottom cap. A bar
        // shorter than 11 gets no middle slices.
        remaining -= 11;

        int i = 0;
        // Runs once for every 2 pixels of the remainder, rounded up. For h = 21, the remainder is
        // 10, five slices are drawn, and cy ends at y + 13.
        while (i < remaining) {
            g.setClip(cx, cy, 6, 2);
            if (form == 0) {
                g.drawImage(loginImage, cx - 18, cy - 36, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(loginImage, cx - 18, cy - 51, Graphics.LEFT | Graphics.TOP);
            }
            cy += 2;
            i += 2;


        }
        // The cap's clip sits at y + h - 8, but its source offset follows cy. The two match when h
        // - 11 is even: for h = 21, both mean sheet point (15, 39).
        g.setClip(cx - 3, y + h - 8, 12, 8);
        if (form == 0) {
            g.drawImage(loginImage, cx - 3 - 15, cy - 39, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, cx - 3 - 15, cy - 54, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Draws a diagonal piece going down and to the left from (x, y). It starts with a 5x5 corner,
     * then six 7x6 steps, each 3 pixels left and 3 pixels down, then a 10x9 end piece. Style 0
     * uses login-sheet rows near y 30; any other style uses rows 15 pixels lower.
     */
    public static void drawRoundBox(Graphics g, int style, int x, int y, int h) {
        int ox = x - 2;
        int oy = y - 2;
        g.setClip(ox, oy, 5, 5);
        if (style == 0) {
            g.drawImage(loginImage, ox - 7, oy - 30, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, ox - 7, oy - 45, Graphics.LEFT | Graphics.TOP);
        }
        ox -= 3;
        oy += 2;


        // The test _i - 3 < 15 keeps going while _i < 18, so the loop runs for _i = 0, 3, 6, 9, 12
        // and 15. That is six steps, which move the point 18 pixels left and 18 pixels down.
        for (int _i = 0; _i - 3 < 15; _i += 3) {
            g.setClip(ox, oy, 7, 6);
            if (style == 0) {
                g.drawImage(loginImage, ox, oy - 30, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(loginImage, ox, oy - 45, Graphics.LEFT | Graphics.TOP);
            }
            ox -= 3;
            oy += 3;
        }
        // After the loop, ox is x - 23 and oy is y + 18. The end piece comes from sheet point (0,
        // 36) for style 0.
        g.setClip(ox - 1, oy - 2, 10, 9);
        if (style == 0) {
            g.drawImage(loginImage, ox - 1, oy - 36 - 2, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, ox - 1, oy - 51 - 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Mirror of drawRoundBox. It starts from (x + 2, y - 2) and steps 3 pixels right and 3 pixels
     * down each time. The pieces come from login-sheet columns near x 27 to 35 instead of column
     * 0.
     */
    public static void drawRoundBoxRight(Graphics g, int style, int x, int y, int h) {
        int ox = x + 2;
        int oy = y - 2;
        g.setClip(ox, oy, 5, 5);
        if (style == 0) {
            g.drawImage(loginImage, ox - 27, oy - 32, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, ox - 27, oy - 47, Graphics.LEFT | Graphics.TOP);
        }
        // The first step begins 1 pixel right of the corner, where drawRoundBox begins 3 pixels
        // left of it.
        ++ox;
        oy += 2;


        // Runs six times, like drawRoundBox. Each 7x6 step is cut from sheet point (34, 31) for
        // style 0 or (34, 46) otherwise.
        for (int _i = 0; _i - 3 < 15; _i += 3) {
            g.setClip(ox, oy, 7, 6);
            if (style == 0) {
                g.drawImage(loginImage, ox - 34, oy - 31, Graphics.LEFT | Graphics.TOP);
            } else {
                g.drawImage(loginImage, ox - 34, oy - 46, Graphics.LEFT | Graphics.TOP);
            }
            ox += 3;
            oy += 3;
        }
        // The end piece is clipped back 3 pixels from the final step point and cut from sheet
        // point (35, 37) or (35, 52).
        g.setClip(ox - 3, oy - 3, 10, 9);
        if (style == 0) {
            g.drawImage(loginImage, ox - 3 - 35, oy - 3 - 37, Graphics.LEFT | Graphics.TOP);
        } else {
            g.drawImage(loginImage, ox - 3 - 35, oy - 3 - 52, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Cell size for the fonts sheet: 12 wide and 13 high.
     */
    private static final byte[] fontSize = new byte[]{12, 13};

    /**
     * Each row is {column, row, width in cells} on the fonts sheet. Row 14 is {0, 0, 0}, which
     * gives a zero-width clip, so nothing is drawn for that id.
     */
    private static byte[][] fontGlyphs = new byte[][] {
            {0, 0, 3}, {3, 0, 4}, {8, 0, 4}, {13, 0, 5}, {18, 0, 5}, {23, 0, 5}, {0, 1, 3}, {4, 1, 4}, {0, 2, 4}, {5, 2, 4}, {9, 2, 5},
            {0, 3, 5}, {5, 3, 5}, {10, 3, 5}, {0, 0, 0}, {15, 3, 4}, {14, 2, 5}, {19, 3, 4}, {8, 1, 2}, {10, 1, 10}, {8, 4, 3}, {11, 4, 2}
    };

    private static Image fontsImage;

    public static void loadFonts() {
        if (fontsImage == null) {
            fontsImage = loadUiImage("fonts");
        }
    }

    /**
     * Needs loadFonts first. For id 3, the row {13, 0, 5} gives a 60x13 clip, and the sheet is
     * drawn at x - 156, so sheet column 156 lands at x.
     */
    public static void drawFontText(Graphics g, int id, int x, int y) {
        g.setClip(x, y, fontGlyphs[id][2] * fontSize[0], fontSize[1]);
        g.drawImage(fontsImage, x - fontGlyphs[id][0] * fontSize[0], y - fontGlyphs[id][1] * fontSize[1], Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws at a fixed screen spot. The clip is 112x12 at (105, 269), and the fonts sheet is
     * placed so that its point (0, 78) is the clip's top-left.
     */
    public static void drawPromptBackdrop(Graphics g, int x, int y, int w, int h, int style, int color) {
        g.setClip(105, 269, 112, 12);
        g.drawImage(fontsImage, 105, 191, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * The shuzi-0 to shuzi-5 images. The digit helpers pick one by index and cut 9-pixel-high
     * pieces from it.
     */
    private static Image[] digitImages;
    public static byte[] digitSize = new byte[]{6, 9};

    /**
     * Loads all six images once. The null check on the array keeps later calls from reloading
     * them.
     */
    public static void loadDigits() {
        if (digitImages == null) {
            digitImages = new Image[6];


            for (int _i = 0; _i < 6; _i++) {
                digitImages[_i] = loadUiImage(new StringBuffer("shuzi-").append(_i).toString());
            }
            return;
        }
    }

    /**
     * digit picks the image and scale picks the 6-pixel column, starting at sheet x 39. Scale 2
     * reads sheet x 51. The clip is left set to this cell.
     */
    public static void drawDigit(Graphics g, int digit, int scale, int x, int y) {
        g.setClip(x, y, digitSize[0], digitSize[1]);
        g.drawImage(digitImages[digit], x - 39 - digitSize[0] * scale, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * A negative scale is clamped to 0 before it is used as the image index, so the lowest value
     * reads image 0. The piece is the 6x9 cell at sheet x 33. The return value is the x where the
     * next cell starts.
     */
    public static int drawMinus(Graphics g, int scale, int x, int y) {
        if (scale < 0) {
            scale = 0;
        }
        g.setClip(x, y, digitSize[0], digitSize[1]);
        g.drawImage(digitImages[scale], x - 33, y, Graphics.LEFT | Graphics.TOP);
        return x + digitSize[0];
    }

    /**
     * Shows only 4 pixels, from sheet x 29, but still advances by the full 6-pixel digit width.
     * That leaves a 2-pixel gap after it.
     */
    public static int drawSlash(Graphics g, int value, int x, int y) {
        g.setClip(x, y, 4, digitSize[1]);
        g.drawImage(digitImages[value], x - 29, y, Graphics.LEFT | Graphics.TOP);
        return x + digitSize[0];
    }

    /**
     * Shows a 2-pixel piece from sheet x 106 and advances 6 pixels, the same as a digit.
     */
    public static int drawSeparator(Graphics g, int scale, int x, int y) {
        g.setClip(x, y, 2, digitSize[1]);
        g.drawImage(digitImages[scale], x - 106, y, Graphics.LEFT | Graphics.TOP);
        return x + digitSize[0];
    }

    /**
     * Shows a 6x9 cell from sheet x 100 of the chosen image and advances by one digit width.
     */
    public static int drawSymbol(Graphics g, int amt, int x, int y) {
        g.setClip(x, y, digitSize[0], digitSize[1]);
        g.drawImage(digitImages[amt], x - 100, y, Graphics.LEFT | Graphics.TOP);
        return x + digitSize[0];
    }

    /**
     * Always reads image 0, a 7x9 piece at sheet x 8. Unlike the digit helpers, it restores the
     * full-screen clip and advances 8 pixels.
     */
    public static int drawLabelEnd(Graphics g, int x, int y) {
        g.setClip(x, y, 7, 9);
        g.drawImage(digitImages[0], x - 8, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        return x + 8;
    }

    /**
     * Draws the 13x9 piece at sheet x 16 of image 0, then restores the full-screen clip. It
     * returns no advance.
     */
    public static void drawGlyph(Graphics g, int x, int y) {
        g.setClip(x, y, 13, 9);
        g.drawImage(digitImages[0], x - 16, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static Image questionImage;

    public static void loadWenhao() {
        if (questionImage == null) {
            questionImage = loadUiImage("wenhao");
        }
    }

    /**
     * Centres the question-mark image on the fixed point (183, 105). It needs loadWenhao first.
     */
    public static void drawWenhao(Graphics g, int x, int y) {
        g.drawImage(questionImage, 183, 105, Graphics.HCENTER | Graphics.VCENTER);
    }

    public static void loadSkillIconB() {
        loadUiImage("skillIconB");
    }

    private static Image ztImage;

    public static void loadZt() {
        if (ztImage == null) {
            ztImage = loadUiImage("zt");
        }
    }

    /**
     * Needs loadZt first. For id 0, the row {0, 0, 5} gives a 65x14 source piece at (0, 0), drawn
     * at (x, y) with the caller's anchor.
     */
    public static void drawZtGlyph(Graphics g, int id, int x, int y, int align) {
        GraphicsUtil.drawImageAligned(g, ztImage, x, y, ztRects[id][0] * cellSize[0], ztRects[id][1] * cellSize[1], ztRects[id][2] * cellSize[0], cellSize[1], align);
    }

    private static Image szImage;

    public static void loadSz() {
        szImage = loadUiImage("sz");
    }

    /**
     * Cuts column idx of the sz strip into a 7x10 clip at the fixed x of 101. Index 4 reads sheet
     * x 28.
     */
    public static void drawSzDigit(Graphics g, int idx, int hp, int y) {
        g.setClip(101, y, szCellSize[0], szCellSize[1]);
        g.drawImage(szImage, 101 - idx * szCellSize[0], y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Draws the string at the eight neighbouring offsets in the outline colour, then once at (x,
     * y) in the text colour on top, which gives a 1-pixel outline. The clip is reset first so no
     * earlier clip cuts the text. The text is always placed with LEFT|TOP.
     */
    public static void drawOutlinedText(Graphics g, String str, int x, int y, int text, int outline, int anchor) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(outline);
        g.drawString(str, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x - 1, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x - 1, y + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x + 1, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(str, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(text);
        g.drawString(str, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static Image numImage;

    public static void loadNum() {
        numImage = loadUiImage("num");
    }

    /**
     * pos and row index a grid of 6x9 cells on the num image. Pos 3, row 1 reads sheet point (18,
     * 9).
     */
    public static void drawNumGlyph(Graphics g, int pos, int row, int x, int y) {
        g.setClip(x, y, 6, 9);
        g.drawImage(numImage, x - pos * 6, y - row * 9, Graphics.LEFT | Graphics.TOP);
    }

    private static Image zi1Image;

    public static void loadZi1() {
        if (zi1Image == null) {
            zi1Image = loadUiImage("zi1");
        }
    }

    private static Image chestImage;

    public static void loadChest() {
        if (chestImage == null) {
            chestImage = loadUiImage("chest");
        }
    }

    /**
     * A nine-region sheet over the jinbi image. drawRewardNumber uses regions 5 and 6.
     */
    private static SpriteSheet coinSprite;

    public static void loadCoinSprite() {
        if (coinSprite == null) {
            Image _img = loadUiImage("jinbi");

            SpriteSheet _ss = new SpriteSheet();
            short[][] _regions = new short[9][];
            _regions[0] = new short[]{0, 0, 10, 11};
            _regions[1] = new short[]{11, 0, 10, 11};
            _regions[2] = new short[]{22, 0, 10, 11};
            _regions[3] = new short[]{46, 0, 12, 11};
            _regions[4] = new short[]{33, 0, 13, 11};
            _regions[5] = new short[]{58, 0, 11, 12};
            _regions[6] = new short[]{69, 0, 13, 12};
            _regions[7] = new short[]{82, 0, 12, 12};
            _regions[8] = new short[]{94, 0, 12, 12};
            _ss.image = _img;
            _ss.regions = _regions;
            coinSprite = _ss;
        }
    }

    /**
     * Unlike the other getters, this one loads the sheet lazily, so it does not return null just
     * because loadCoinSprite was never called.
     */
    public static SpriteSheet getCoinSprite() {
        if (coinSprite == null) {
            loadCoinSprite();
        }
        return coinSprite;
    }

    private static SpriteSheet expandSprite;

    public static void loadExpandSprite() {
        if (expandSprite == null) {
            Image _img = loadUiImage("expand");
            expandSprite = new SpriteSheet();
            expandSprite.image = _img;
            short[][] _regions = new short[2][];
            _regions[0] = new short[]{0, 0, 10, 10};
            _regions[1] = new short[]{10, 0, 10, 10};
            expandSprite.regions = _regions;
        }
    }

    /**
     * Returns null until loadExpandSprite has run. getItemsBox, getInputTip, getShadow and
     * getEquipShadow behave the same way with their loaders.
     */
    public static SpriteSheet getExpandSprite() {
        return expandSprite;
    }

    private static SpriteSheet itemsBoxSprite;

    public static void loadItemsBox() {
        if (itemsBoxSprite == null) {
            Image _img = loadUiImage("itemsbox");

            itemsBoxSprite = new SpriteSheet();
            short[][] _regions = new short[14][];
            _regions[0] = new short[]{0, 0, 26, 26};
            _regions[1] = new short[]{26, 0, 26, 26};
            _regions[2] = new short[]{52, 0, 26, 26};
            _regions[3] = new short[]{78, 0, 26, 26};
            _regions[4] = new short[]{106, 1, 26, 26};
            _regions[5] = new short[]{0, 28, 34, 36};
            _regions[6] = new short[]{34, 28, 34, 36};
            _regions[7] = new short[]{68, 28, 34, 36};
            _regions[8] = new short[]{103, 27, 26, 26};
            _regions[9] = new short[]{0, 64, 7, 7};
            _regions[10] = new short[]{21, 64, 7, 7};
            _regions[11] = new short[]{0, 85, 7, 7};
            _regions[12] = new short[]{21, 85, 7, 7};
            _regions[13] = new short[]{61, 64, 26, 26};
            itemsBoxSprite.regions = _regions;
            itemsBoxSprite.image = _img;
        }
    }

    public static SpriteSheet getItemsBox() {
        return itemsBoxSprite;
    }

    private static int animFrame = 0;

    /**
     * Draws four 7x7 corner marks, regions 9 to 12, at the corners of the rectangle. It needs
     * loadItemsBox first.
     */
    public static void drawItemsBoxAnim(Graphics g, int x, int y, int w, int h) {
        // Moves through 0 to 3 once per call. The first call after start-up sees 1.
        animFrame = (animFrame + 1) % 4;
        // Frames 0 and 1 grow the rectangle by 1 pixel on every side, and frames 2 and 3 draw it
        // at normal size. So the corners pulse out and back every two calls.
        if (animFrame / 2 == 0) {
            --x;
            --y;
            w += 2;
            h += 2;
        }
        itemsBoxSprite.drawRegionScaled(g, x, y, w, h, 9, Graphics.LEFT | Graphics.TOP);
        itemsBoxSprite.drawRegionScaled(g, x, y, w, h, 10, Graphics.RIGHT | Graphics.TOP);
        itemsBoxSprite.drawRegionScaled(g, x, y, w, h, 11, Graphics.LEFT | Graphics.BOTTOM);
        itemsBoxSprite.drawRegionScaled(g, x, y, w, h, 12, Graphics.RIGHT | Graphics.BOTTOM);
    }

    public static Image itemNoneImage;

    public static void loadItemNone() {
        if (itemNoneImage == null) {
            itemNoneImage = loadUiImage("itemnone");
        }
    }

    private static SpriteSheet inputTipSprite;

    public static void loadInputTip() {
        if (inputTipSprite == null) {
            inputTipSprite = new SpriteSheet();
            short[][] _regions = new short[2][];
            _regions[0] = new short[]{0, 0, 68, 11};
            _regions[1] = new short[]{0, 12, 68, 12};
            inputTipSprite.regions = _regions;
            inputTipSprite.image = loadUiImage("inputTip");
        }
    }

    public static SpriteSheet getInputTip() {
        return inputTipSprite;
    }

    public static SpriteSheet exitSprite;

    public static void loadExitSprite() {
        if (exitSprite == null) {
            exitSprite = new SpriteSheet();
            short[][] _regions = new short[4][];
            _regions[0] = new short[]{0, 0, 11, 5};
            _regions[1] = new short[]{11, 0, 14, 5};
            _regions[2] = new short[]{25, 0, 16, 5};
            // Region 3 repeats region 1.
            _regions[3] = new short[]{11, 0, 14, 5};
            exitSprite.regions = _regions;
            exitSprite.image = loadUiImage("exit");
        }
    }

    public static SpriteSheet heroFlagSprite;

    public static void loadHeroFlag() {
        if (heroFlagSprite == null) {
            heroFlagSprite = new SpriteSheet();
            short[][] _regions = new short[4][];
            _regions[0] = new short[]{0, 0, 8, 12};
            _regions[1] = new short[]{8, 0, 6, 12};
            _regions[2] = new short[]{14, 0, 8, 12};
            _regions[3] = new short[]{22, 0, 10, 12};
            heroFlagSprite.regions = _regions;
            heroFlagSprite.image = loadUiImage("heroflag");
        }
    }

    /**
     * Lookup tables from a small code to a zt glyph id, used by the three frame helpers below.
     */
    private static final byte[] frameIdxA = new byte[]{2, 10};
    private static final byte[] frameIdxB = new byte[]{7, 6, 8, 11, 17};
    private static final byte[] frameIdxC = new byte[]{12, 13};

    /**
     * slot counts from 1: slot 1 draws glyph 2 and slot 2 draws glyph 10. Any other value is
     * outside frameIdxA and throws ArrayIndexOutOfBoundsException.
     */
    public static void drawAAFrame(Graphics g, int slot, int x, int y, int align) {
        drawZtGlyph(g, frameIdxA[slot - 1], x, y, align);
    }

    /**
     * phase counts from 1 to 5 and maps to glyphs 7, 6, 8, 11 and 17.
     */
    public static void drawBFrame(Graphics g, int phase, int x, int y, int align) {
        drawZtGlyph(g, frameIdxB[phase - 1], x, y, align);
    }

    /**
     * phase counts from 0 here: 0 draws glyph 12 and 1 draws glyph 13. The glyph is always placed
     * at x 109 with HCENTER|TOP (1|16).
     */
    public static void drawCFrame(Graphics g, int phase, int _x, int y, int _align) {
        drawZtGlyph(g, frameIdxC[phase], 109, y, 1 | 16);
    }

    private static Image mapItemSelectImage;
    public static Image npcSelectImage;
    private static Sprite selectSprite;

    public static void loadMapItemSelect() {
        if (mapItemSelectImage == null) {
            mapItemSelectImage = loadUiImage("mapitemselect");
        }
    }

    public static Image getMapItemSelect() {
        return mapItemSelectImage;
    }

    /**
     * Also creates selectSprite. drawSelectSprite depends on it, so this must run before any
     * select drawing.
     */
    public static void loadNpcSelect() {
        if (npcSelectImage == null) {
            npcSelectImage = loadUiImage("npcselect");
            selectSprite = new Sprite("ui_action", "select");
        }
    }

    /**
     * The image is passed in by the caller instead of read from a field, so the same select sprite
     * can draw over either select image.
     */
    public static void drawSelectSprite(Graphics g, Image img, int type, int x, int y) {
        Sprite.drawFrame(g, selectSprite, img, 0, type, x, y);
    }

    /**
     * Builds the 40-region caption sheet once. Every region except region 33 is 13 pixels high.
     * The sheet field is declared below this method, which Java allows for static fields.
     */
    public static void loadLineCaption() {
        if (lineCaptionSprite == null) {
            lineCaptionSprite = new SpriteSheet();
            short[][] _regions = new short[40][];
            _regions[0] = new short[]{0, 0, 20, 13};
            _regions[1] = new short[]{30, 0, 26, 13};
            _regions[2] = new short[]{67, 0, 20, 13};
            _regions[3] = new short[]{98, 0, 49, 13};
            _regions[4] = new short[]{158, 0, 42, 13};
            _regions[5] = new short[]{211, 0, 43, 13};
            _regions[6] = new short[]{265, 0, 35, 13};
            _regions[7] = new short[]{0, 14, 20, 13};
            _regions[8] = new short[]{31, 14, 34, 13};
            _regions[9] = new short[]{76, 14, 23, 13};
            _regions[10] = new short[]{112, 14, 26, 13};
            _regions[11] = new short[]{149, 14, 43, 13};
            _regions[12] = new short[]{206, 14, 49, 13};
            _regions[13] = new short[]{266, 14, 41, 13};
            _regions[14] = new short[]{0, 28, 46, 13};
            _regions[15] = new short[]{57, 28, 69, 13};
            _regions[16] = new short[]{137, 28, 40, 13};
            _regions[17] = new short[]{190, 28, 90, 13};
            _regions[18] = new short[]{0, 42, 60, 13};
            _regions[19] = new short[]{74, 42, 53, 13};
            _regions[20] = new short[]{141, 42, 45, 13};
            _regions[21] = new short[]{200, 42, 54, 13};
            _regions[22] = new short[]{268, 42, 49, 13};
            _regions[23] = new short[]{331, 42, 41, 13};
            _regions[24] = new short[]{0, 57, 25, 13};
            _regions[25] = new short[]{39, 57, 44, 13};
            _regions[26] = new short[]{94, 57, 71, 13};
            _regions[27] = new short[]{179, 57, 49, 13};
            _regions[28] = new short[]{242, 57, 34, 13};
            _regions[29] = new short[]{0, 72, 61, 13};
            _regions[30] = new short[]{75, 72, 61, 13};
            _regions[31] = new short[]{150, 72, 20, 13};
            _regions[32] = new short[]{184, 72, 49, 13};
            _regions[33] = new short[]{301, 31, 38, 11};
            _regions[34] = new short[]{247, 72, 41, 13};
            _regions[35] = new short[]{289, 57, 25, 13};
            _regions[36] = new short[]{0, 87, 43, 13};
            _regions[37] = new short[]{57, 87, 53, 13};
            _regions[38] = new short[]{124, 87, 67, 13};
            _regions[39] = new short[]{205, 87, 61, 13};
            lineCaptionSprite.regions = _regions;
            lineCaptionSprite.image = loadUiImage("linecaption");
        }
    }

    private static SpriteSheet lineCaptionSprite;

    private static SpriteSheet captionSprite;

    /**
     * Unlike most loaders here, this one has no null guard. Each call builds a new 57-region sheet
     * and loads the caption image again.
     */
    public static void loadCaption() {
        captionSprite = new SpriteSheet();
        short[][] _regions = new short[57][];
        _regions[0] = new short[]{0, 0, 89, 13};
        _regions[1] = new short[]{0, 13, 89, 13};
        _regions[2] = new short[]{0, 15, 85, 12};
        _regions[3] = new short[]{0, 29, 55, 11};
        _regions[4] = new short[]{0, 42, 62, 11};
        _regions[5] = new short[]{96, 42, 14, 10};
        _regions[6] = new short[]{71, 42, 17, 11};
        _regions[7] = new short[]{0, 56, 35, 11};
        _regions[8] = new short[]{0, 69, 89, 9};
        _regions[9] = new short[]{0, 80, 91, 11};
        _regions[10] = new short[]{0, 95, 44, 11};
        _regions[11] = new short[]{0, 108, 38, 11};
        _regions[12] = new short[]{0, 121, 70, 11};
        _regions[13] = new short[]{0, 134, 42, 9};
        _regions[14] = new short[]{0, 148, 74, 9};
        _regions[15] = new short[]{57, 95, 61, 11};
        _regions[16] = new short[]{48, 108, 38, 11};
        _regions[17] = new short[]{71, 28, 47, 11};
        _regions[18] = new short[]{71, 40, 47, 11};
        _regions[19] = new short[]{120, 40, 45, 11};
        _regions[20] = new short[]{118, 42, 40, 11};
        _regions[21] = new short[]{166, 42, 36, 11};
        _regions[22] = new short[]{45, 58, 113, 11};
        _regions[23] = new short[]{102, 68, 99, 11};
        _regions[24] = new short[]{103, 80, 51, 12};
        _regions[25] = new short[]{167, 81, 52, 11};
        _regions[26] = new short[]{231, 81, 30, 10};
        _regions[27] = new short[]{80, 121, 126, 11};
        _regions[28] = new short[]{84, 147, 72, 12};
        _regions[29] = new short[]{51, 133, 114, 13};
        _regions[30] = new short[]{166, 148, 46, 11};
        _regions[31] = new short[]{91, 0, 49, 13};
        _regions[32] = new short[]{0, 161, 64, 11};
        _regions[33] = new short[]{0, 174, 99, 11};
        _regions[34] = new short[]{74, 161, 34, 9};
        _regions[35] = new short[]{118, 161, 66, 11};
        _regions[36] = new short[]{109, 174, 71, 11};
        _regions[37] = new short[]{0, 187, 64, 9};
        _regions[38] = new short[]{131, 94, 59, 12};
        _regions[39] = new short[]{74, 187, 79, 11};
        _regions[40] = new short[]{118, 28, 24, 11};
        _regions[41] = new short[]{142, 28, 24, 11};
        _regions[42] = new short[]{62, 29, 38, 11};
        _regions[43] = new short[]{0, 0, 129, 13};
        _regions[44] = new short[]{0, 200, 113, 11};
        _regions[45] = new short[]{123, 200, 37, 9};
        _regions[46] = new short[]{96, 108, 19, 9};
        _regions[47] = new short[]{0, 212, 69, 11};
        _regions[48] = new short[]{80, 212, 88, 11};
        _regions[49] = new short[]{179, 213, 6, 8};
        _regions[50] = new short[]{186, 213, 6, 8};
        _regions[51] = new short[]{193, 213, 6, 8};
        _regions[52] = new short[]{209, 211, 38, 11};
        _regions[53] = new short[]{0, 224, 59, 11};
        _regions[54] = new short[]{69, 224, 58, 11};
        _regions[55] = new short[]{137, 225, 53, 10};
        _regions[56] = new short[]{0, 237, 95, 11};
        captionSprite.regions = _regions;
        captionSprite.image = loadUiImage("caption");
    }

    public static SpriteSheet getCaption() {
        return captionSprite;
    }

    public static Image skillNumImage;

    public static void loadSkillNum() {
        if (skillNumImage == null) {
            skillNumImage = loadUiImage("skillnum");
        }
    }

    public static Image damageNumImage;

    public static void loadDamageNum() {
        if (damageNumImage == null) {
            damageNumImage = loadUiImage("damageNum");
        }
    }

    /**
     * Row 0 gives the crit digit cell size (17x24). Row 1 gives the normal digit cell size
     * (11x14).
     */
    private static byte[][] numCellSizes = new byte[][]{{17, 24}, {11, 14}};
    /**
     * Size of the crit lead cell, 20x24. It is also the x offset where crit digits begin on the
     * sheet.
     */
    private static byte[] numPad = new byte[]{20, 24};
    /**
     * Normal digits start at sheet x 11. Their rows start at sheet y 48 and step down by 14 per
     * variant.
     */
    private static byte[] numBaseOffset = new byte[]{11, 48};
    /**
     * drawNumber reads only entry [1][0], the sheet x 121 of the sign cell for a non-negative
     * value when code is not 0.
     */
    private static byte[][] numTailOffsets = new byte[][]{{0, 48}, {121, 48}};

    /**
     * Draws |offset| with damageNum cells. When crit is true, it uses 17x24 cells, with a 20-pixel
     * lead cell only for positive values. Otherwise it uses 11x14 cells, with a sign cell ending
     * at x and digits starting at x. code and subtype choose the sheet rows.
     */
    public static void drawNumber(Graphics g, byte subtype, int code, int offset, boolean crit, int x, int y) {
        if (damageNumImage == null) {
            loadDamageNum();
        }

        // Splits the value into digits, least significant first. Because the loop tests val < 10
        // after storing a digit, zero still gives one digit. For 345, digitBuf holds 5, 4, 3 and n
        // is 3. The 10 slots fit any int's digits.
        int n = 0;
        int val = Math.abs(offset);
        while (true) {
            digitBuf[n] = val % 10;
            ++n;
            if (val < 10) {
                break;
            }
            val /= 10;
        }

        if (crit) {
            int _xx;
            _xx = x - numCellSizes[0][0];
            // The lead cell is drawn only for positive values. For subtypes other than 0, 1 and 3,
            // only the clip is set and nothing is drawn.
            if (offset > 0) {
                g.setClip(_xx, y, numPad[0], numPad[1]);
                if (subtype == 1) {
                    g.drawImage(damageNumImage, _xx, y, Graphics.LEFT | Graphics.TOP);
                } else if (subtype == 0 || subtype == 3) {
                    g.drawImage(damageNumImage, _xx, y - numCellSizes[0][1], Graphics.LEFT | Graphics.TOP);
                }
                // The digits then start 3 pixels right of x, because the lead cell began 17 pixels
                // left of x and is 20 wide. With no lead cell, they start at x - 17.
                _xx += numPad[0];
            }

            // Digits go from most to least significant, left to right. Each call returns the next
            // x.
            for (int i = n - 1; i >= 0; --i) {
                _xx = drawDigitCell(g, subtype, true, 0, digitBuf[i], _xx, y);
            }



        } else {
            int _xx;
            _xx = x - numCellSizes[1][0];
            int _yy;
            // With code 0, the value's sign chooses both the sign cell's row and the digit rows. A
            // negative value uses row offset 14. A non-negative value uses 28 for subtype 0 and 42
            // otherwise, though the digit cells choose 42 only for subtype 1.
            if (code == 0) {
                if (offset < 0) {
                    g.setClip(_xx, y, numCellSizes[1][0], numCellSizes[1][1]);
                    // The sign cell for a negative code-0 value is read from sheet point (0, 62),
                    // which is base row 48 plus one cell height.
                    _yy = y - numBaseOffset[1] - numCellSizes[1][1];
                    g.drawImage(damageNumImage, _xx, _yy, Graphics.LEFT | Graphics.TOP);

                    for (int i = n - 1; i >= 0; --i) {
                        x = drawDigitCell(g, subtype, false, 1, digitBuf[i], x, y);
                    }
                } else {
                    g.setClip(_xx, y, numCellSizes[1][0], numCellSizes[1][1]);
                    if (subtype == 0) {
                        _yy = y - numBaseOffset[1] - (numCellSizes[1][1] << 1);
                    } else {
                        _yy = y - numBaseOffset[1] - 3 * numCellSizes[1][1];
                    }

                    g.drawImage(damageNumImage, _xx, _yy, Graphics.LEFT | Graphics.TOP);

                    for (int i = n - 1; i >= 0; --i) {
                        x = drawDigitCell(g, subtype, false, 2, digitBuf[i], x, y);
                    }
                }
            } else {
                // When code is not 0, the sign cell comes from base row 48: column 0 for a
                // negative value, column 121 otherwise. The digits use row 48 too.
                _yy = y - numBaseOffset[1];
                if (offset < 0) {
                    g.setClip(_xx, y, numCellSizes[1][0], numCellSizes[1][1]);
                    g.drawImage(damageNumImage, _xx, _yy, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.setClip(_xx, y, numCellSizes[1][0], numCellSizes[1][1]);
                    g.drawImage(damageNumImage, _xx - numTailOffsets[1][0], _yy, Graphics.LEFT | Graphics.TOP);
                }

                for (int i = n - 1; i >= 0; --i) {
                    x = drawDigitCell(g, subtype, false, 0, digitBuf[i], x, y);
                }
            }

        }
    }

    /**
     * Draws one digit cell at x and returns the x where the next cell starts. A crit digit d is
     * cut from sheet x 20 + 17d, so 3 reads x 71. Its row is 0 for subtype 1 and 24 for subtypes 0
     * and 3.
     */
    private static int drawDigitCell(Graphics g, byte subtype, boolean crit, int code, int val, int x, int y) {
        int _yy;
        int _xx;
        if (crit) {
            g.setClip(x, y, numCellSizes[0][0], numCellSizes[0][1]);
            _xx = x - val * numCellSizes[0][0] - numPad[0];
            if (subtype == 1) {
                g.drawImage(damageNumImage, _xx, y, Graphics.LEFT | Graphics.TOP);
            } else if (subtype == 0 || subtype == 3) {
                g.drawImage(damageNumImage, _xx, y - numCellSizes[0][1], Graphics.LEFT | Graphics.TOP);
            }
            return x + numCellSizes[0][0];
        }
        g.setClip(x, y, numCellSizes[1][0], numCellSizes[1][1]);
        _yy = y - numBaseOffset[1];
        // A normal digit d is cut from sheet x 11 + 11d, so 5 reads x 66. The row starts at 48 and
        // moves down by code and subtype.
        _xx = x - numBaseOffset[0] - val * numCellSizes[1][0];
        // Code 2 moves down three cell heights (y 90) for subtype 1 and two (y 76) otherwise. Code
        // 1 moves down one (y 62). Code 0 stays at y 48.
        if (code == 2) {
            if (subtype == 1) {
                _yy -= 3 * numCellSizes[1][1];
            } else {
                _yy -= numCellSizes[1][1] << 1;
            }
        } else if (code == 1) {
            _yy -= numCellSizes[1][1];
        }

        g.drawImage(damageNumImage, _xx, _yy, Graphics.LEFT | Graphics.TOP);

        return x + numCellSizes[1][0];
    }

    public static Image smallMapImage;

    public static void loadSmallMap() {
        if (smallMapImage == null) {
            smallMapImage = loadUiImage("smallmap");
        }
    }

    public static Image roundPromptImage;

    public static SpriteSheet roundPromptSprite;

    /**
     * No null guard, so each call loads the image again and builds a new one-region sheet (16x20
     * at (33, 0)).
     */
    public static void loadRoundPrompt() {
        roundPromptImage = loadUiImage("roundPrompt");
        roundPromptSprite = new SpriteSheet();
        short[][] _regions = new short[1][];
        _regions[0] = new short[]{33, 0, 16, 20};
        roundPromptSprite.regions = _regions;
        roundPromptSprite.image = roundPromptImage;
    }

    /**
     * Puts a 19x16 piece of roundPrompt just left of x, from x - 20 to x - 2. It puts a second
     * 19x16 frame 3 pixels right of rightX. loadRoundPrompt must run first.
     */
    public static void drawHighlight(Graphics g, int x, int y, int rightX) {
        drawImageRegion(g, x - 20, y, 0, 0, 19, 16);
        GraphicsUtil.drawImageFrame(g, roundPromptImage, rightX + 3, y, 19, 16, 0, 0, 2);
    }

    /**
     * Cuts the w x h piece at (sx, sy) of roundPromptImage so that it lands at (x, y). The clip is
     * left set to that piece.
     */
    public static void drawImageRegion(Graphics g, int x, int y, int sx, int sy, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(roundPromptImage, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
    }

    public static Image pickBoxImage;

    public static void loadPickBox() {
        if (pickBoxImage == null) {
            pickBoxImage = loadUiImage("pickbox");
        }
    }

    public static Image roundOverImage;

    /**
     * Loads the image on first use. It then clips to an area the image's size, centred
     * horizontally at y 38, and draws the image centred on the screen.
     */
    public static void drawRoundOver(Graphics g, int style) {
        if (roundOverImage == null) {
            roundOverImage = loadUiImage("roundOver");
        }
        g.setClip((GameConfig.screenWidth - roundOverImage.getWidth()) / 2, 38, roundOverImage.getWidth(), roundOverImage.getHeight());
        g.drawImage(roundOverImage, GameConfig.screenWidth / 2, 38, Graphics.HCENTER | Graphics.TOP);
    }


    private static Image rewardNumImage;
    /**
     * Reward digit cells are 7x10. Columns start at sheet x 7 and each variant is one 10-pixel
     * row.
     */
    private static byte[] rewardCellSize = new byte[]{7, 10};
    private static int[] rewardOffset = new int[]{7, 0};

    /**
     * Draws right to left. The cell ends at x and the new left edge is returned, so the next digit
     * goes further left. Digit d in row r reads sheet point (7 + 7d, 10r).
     */
    private static int drawRewardCell(Graphics g, int row, int val, int x, int y) {
        int _xx = x - rewardCellSize[0];
        g.setClip(_xx, y, rewardCellSize[0], rewardCellSize[1]);
        g.drawImage(rewardNumImage, _xx - rewardOffset[0] - val * rewardCellSize[0], y - row * rewardCellSize[1],
                Graphics.LEFT | Graphics.TOP);
        return _xx;
    }

    /**
     * Draws the 58x13 label from sheet x 77 in the given 13-pixel row. It ends 1 pixel left of x,
     * and its left edge is returned for the next piece. 4|16 is LEFT|TOP.
     */
    private static int drawRewardLeft(Graphics g, int row, int x, int y) {
        x = x - 59;
        g.setClip(x, y, 58, 13);
        g.drawImage(rewardNumImage, x - 77, y - row * 13, 4 | 16);
        return x;
    }

    /**
     * Draws the 7x10 cell at sheet column 0 of the given row just left of x, and returns its left
     * edge.
     */
    private static int drawRewardRight(Graphics g, int row, int x, int y) {
        int _xx = x - rewardCellSize[0];
        g.setClip(_xx, y, rewardCellSize[0], rewardCellSize[1]);
        g.drawImage(rewardNumImage, _xx, y - row * rewardCellSize[1], 4 | 16);
        return _xx;
    }

    /**
     * Draws |total| right to left, ending at x, and returns the leftmost x used. type chooses the
     * digit row and whether a coin icon or a label is added. Digits are stored least significant
     * first, which suits the right-to-left cells. For total 120 at x 200, the digits 0, 2 and 1
     * fill 193, 186 and 179, and the method returns 179 for type 1.
     */
    public static int drawRewardNumber(Graphics g, int type, int total, int x, int y) {
        if (rewardNumImage == null) {
            rewardNumImage = loadUiImage("rewardNum");
        }

        // Uses the same digit split as drawNumber, but stores into rewardDigitBuf.
        int n = 0;
        int val = Math.abs(total);
        while (true) {
            rewardDigitBuf[n] = val % 10;
            ++n;
            if (val < 10) {
                break;
            }
            val /= 10;
        }

        int _type = type;
        // Type 4 moves x 13 pixels left, draws coin region 6 at the fixed x 189, and uses digit
        // row 0.
        if (type == 4) {
            _type = type - 4;
            x -= 13;
            getCoinSprite().drawRegion(g, 189, y, 6);
        }

        // Type 5 moves x 13 pixels left, draws coin region 6 at the new x, and uses digit row 2.
        if (type == 5) {
            _type = type - 3;
            x -= 13;
            getCoinSprite().drawRegion(g, x, y, 6);
        }

        // Type 3 moves x 12 pixels left, draws coin region 5, and keeps digit row 3.
        if (type == 3) {
            x -= 12;
            getCoinSprite().drawRegion(g, x, y, 5);
        }

        // Least significant digit first: each call moves x to the left edge of the cell just
        // drawn.
        for (int i = 0; i < n; ++i) {
            x = drawRewardCell(g, _type, rewardDigitBuf[i], x, y);
        }

        // Type 0 adds the row-0 label and row-0 end cell after a 2-pixel gap. Type 2 adds the
        // row-1 label and row-2 end cell. The label sits 2 pixels above y.
        if (type == 0) {
            x -= 2;
            x = drawRewardRight(g, 0, drawRewardLeft(g, 0, x, y - 2), y - 1);
        } else if (type != 3 && type == 2) {
            x -= 2;
            x = drawRewardRight(g, 2, drawRewardLeft(g, 1, x, y - 2), y);
        }
        return x;
    }

    /**
     * Draws in digit row 1, right to left from x, and returns the leftmost x. A zero amount draws
     * base zero cells instead of one digit, so base 3 gives "000" and base 0 draws nothing.
     */
    public static int drawRewardValue(Graphics g, int amount, int x, int y, byte base) {
        if (rewardNumImage == null) {
            rewardNumImage = loadUiImage("rewardNum");
        }

        int n = 0;
        int val = Math.abs(amount);
        while (true) {
            rewardDigitBuf[n] = val % 10;
            ++n;
            if (val < 10) {
                break;
            }
            val /= 10;
        }

        if (amount == 0) {

            for (int i = 0; i < base; ++i) {
                x = drawRewardCell(g, 1, 0, x, y);
            }
        } else {

            for (int i = 0; i < n; ++i) {
                x = drawRewardCell(g, 1, rewardDigitBuf[i], x, y);
            }

        }
        return x;
    }

    public static SpriteSheet getLineCaption() {
        return lineCaptionSprite;
    }

    private static int[] rewardDigitBuf = new int[10];
    private static Image[] rageHitImages;

    /**
     * Loads rageHit0 to rageHit2 again on every call. drawRageHit indexes this array by type, so
     * only 0 to 2 are valid.
     */
    public static void loadRageHit() {
        rageHitImages = new Image[3];


        for (int _i = 0; _i < 3; _i++) {
            rageHitImages[_i] = loadUiImage(new StringBuffer("rageHit").append(_i).toString());
        }
    }

    /**
     * Resets the clip to the full screen first, so a clip left by an earlier cell draw cannot cut
     * the effect. The image is centred on (x, y).
     */
    public static void drawRageHit(Graphics g, int type, int x, int y) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(rageHitImages[type], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Digit buffer shared by drawNumber and drawScore. It is overwritten on every call.
     */
    private static int[] digitBuf = new int[10];

    /**
     * The crit word is 73x15 at sheet point (132, 48). The miss word is 64x15 at (132, 78).
     * Subtype 1 reads the copy one width further right.
     */
    private static byte[] critSize = new byte[]{73, 15};
    private static short[] critOffset = new short[]{132, 48};
    private static byte[] missSize = new byte[]{64, 15};
    private static short[] missOffset = new short[]{132, 78};

    /**
     * Centres the crit word on x: 73 / 2 is 36, so the clip spans x - 36 to x + 36. Subtype 1
     * moves the source to sheet x 205.
     */
    public static void drawCritNumber(Graphics g, byte subtype, int x, int y) {
        if (damageNumImage == null) {
            loadDamageNum();
        }

        int _xx = x - critSize[0] / 2;
        g.setClip(_xx, y, critSize[0], critSize[1]);
        int _txx = _xx - critOffset[0];
        if (subtype == 1) {
            _txx -= critSize[0];
        }

        int _tyy = y - critOffset[1];
        g.drawImage(damageNumImage, _txx, _tyy, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Same layout as drawCritNumber for the miss word. It is centred with a 32-pixel half-width,
     * and subtype 1 reads sheet x 196.
     */
    public static void drawMissNumber(Graphics g, byte subtype, int x, int y) {
        if (damageNumImage == null) {
            loadDamageNum();
        }

        int _xx = x - missSize[0] / 2;
        g.setClip(_xx, y, missSize[0], missSize[1]);
        int _txx = _xx - missOffset[0];
        if (subtype == 1) {
            _txx -= missSize[0];
        }

        int _tyy = y - missOffset[1];
        g.drawImage(damageNumImage, _txx, _tyy, Graphics.LEFT | Graphics.TOP);
    }

    public static Sprite tombstoneSprite;

    private static Image pickupTipImage;

    /**
     * The sprite's regions come from "ui_action"/"tombstone", and its image is the separately
     * loaded tombstone PNG.
     */
    public static void loadTombstone() {
        if (tombstoneSprite == null) {
            tombstoneSprite = new Sprite("ui_action", "tombstone");
            tombstoneSprite.image = loadUiImage("tombstone");
        }
    }

    public static void loadPickupTip() {
        if (pickupTipImage == null) {
            pickupTipImage = loadUiImage("pickuptip");
        }
    }

    public static Image getPickupTip() {
        return pickupTipImage;
    }

    private static SpriteSheet equipShadowSprite;

    public static void loadEquipShadow() {
        if (equipShadowSprite == null) {
            Image _img = loadUiImage("equipshadow");

            equipShadowSprite = new SpriteSheet();
            short[][] _regions = new short[12][];
            _regions[0] = new short[]{0, 0, 17, 17};
            _regions[1] = new short[]{0, 17, 21, 20};
            _regions[2] = new short[]{0, 37, 23, 22};
            _regions[3] = new short[]{0, 59, 22, 16};
            _regions[4] = new short[]{0, 75, 22, 22};
            _regions[5] = new short[]{0, 97, 19, 19};
            _regions[6] = new short[]{23, 0, 14, 15};
            _regions[7] = new short[]{26, 19, 15, 17};
            _regions[8] = new short[]{23, 37, 19, 19};
            _regions[9] = new short[]{23, 37, 19, 19};
            _regions[10] = new short[]{25, 78, 16, 19};
            _regions[11] = new short[]{22, 97, 22, 22};
            equipShadowSprite.regions = _regions;
            equipShadowSprite.image = _img;
        }
    }

    public static SpriteSheet getEquipShadow() {
        return equipShadowSprite;
    }

    private static SpriteSheet shadowSprite;

    public static void loadShadow() {
        if (shadowSprite == null) {
            shadowSprite = new SpriteSheet();
            short[][] _regions = new short[4][];
            _regions[0] = new short[]{0, 46, 76, 25};
            _regions[1] = new short[]{0, 21, 53, 20};
            _regions[2] = new short[]{0, 0, 40, 16};
            _regions[3] = new short[]{48, 0, 33, 16};
            shadowSprite.regions = _regions;
            shadowSprite.image = loadUiImage("shadow");
        }
    }

    public static SpriteSheet getShadow() {
        return shadowSprite;
    }

    private static Image blImage;

    private static Image lmImage;

    private static Image zlImage;

    private static Image zyImage;

    public static void loadBl() {
        if (blImage == null) {
            blImage = loadUiImage("bl");
        }
    }

    public static void loadLm() {
        if (lmImage == null) {
            lmImage = loadUiImage("lm");
        }
    }

    public static void loadZl() {
        if (zlImage == null) {
            zlImage = loadUiImage("zl");
        }
    }

    /**
     * Badge 1 picks lm, badge 2 picks bl, and any other value picks zl. A 21x20 piece from the
     * image's top-left is drawn. The three images must have been loaded by their loaders.
     */
    public static void drawBadge(Graphics g, int x, int y, byte badge) {
        Image _img;
        if (badge == 1) {
            _img = lmImage;
        } else if (badge == 2) {
            _img = blImage;
        } else {
            _img = zlImage;
        }
        GraphicsUtil.drawImageClipped(g, _img, 13, y, 0, 0, 21, 20);
    }

    /**
     * Loads the image lazily. Type t reads the 15x15 cell at sheet x 16t. Type 2 instead reads an
     * 11-pixel-wide piece at x 32, drawn 2 pixels further right.
     */
    public static void drawZyBadge(Graphics g, int x, int y, byte type) {
        if (zyImage == null) {
            zyImage = loadUiImage("ZY");
        }
        if (type == 2) {
            GraphicsUtil.drawImageClipped(g, zyImage, x + 2, y, 32, 0, 11, 15);
        } else {
            GraphicsUtil.drawImageClipped(g, zyImage, x, y, type << 4, 0, 15, 15);
        }
    }

    private static Image coverImage;

    /**
     * Loads "/image/cover.png" through loadImage, so it is outside the ui directory.
     */
    public static void loadCover() {
        if (coverImage == null) {
            coverImage = loadImage("image", "cover");
        }
    }

    /**
     * Dropping the reference lets the draw methods load the image again on their next call.
     */
    public static void unloadCover() {
        coverImage = null;
    }

    private static Image gameLogoImage;

    public static void loadGameLogo() {
        if (gameLogoImage == null) {
            gameLogoImage = loadImage("image", "gameLogo");
        }
    }

    public static void unloadGameLogo() {
        gameLogoImage = null;
    }

    /**
     * Loads both cover-screen images before the first draw, so drawing does not stall to load
     * them.
     */
    public static void prepare() {
        loadCover();
        loadGameLogo();
    }

    /**
     * Stacks the logo at the top and the cover right below it, at the logo's height. The clip is
     * reset to the full screen first.
     */
    public static void drawCoverScreen(Graphics g, boolean dimmed) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (gameLogoImage == null) {
            loadGameLogo();
        }
        g.drawImage(gameLogoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (coverImage == null) {
            loadCover();
        }
        g.drawImage(coverImage, 0, gameLogoImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        // The dim overlay uses alphaImage, which drawAlphaFill does not load, so loadAlpha must
        // run before a dimmed draw.
        if (dimmed) {
            drawAlphaFill(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /**
     * Draws the same logo-and-cover stack as drawCoverScreen, but without resetting the clip or
     * dimming.
     */
    public static void drawCover(Graphics g) {
        if (gameLogoImage == null) {
            loadGameLogo();
        }
        g.drawImage(gameLogoImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (coverImage == null) {
            loadCover();
        }
        g.drawImage(coverImage, 0, gameLogoImage.getHeight(), Graphics.LEFT | Graphics.TOP);
    }

    public static Image heroHeadImage;

    /**
     * Loads "/heropng/head/h.png" again on every call, replacing the field.
     */
    public static void loadHeroHead() {
        heroHeadImage = loadImage("heropng/head", "h");
    }

    private static Image alphaImage;

    public static void loadAlpha() {
        if (alphaImage == null) {
            alphaImage = loadUiImage("alpha");
        }
    }

    /**
     * Tiles alphaImage on a 16x32 grid over the rectangle. The clip cuts off tiles that run past
     * the right or bottom edge. A 240x320 area takes 15 columns by 10 rows, which is 150 draws.
     * The clip is left set to the rectangle.
     */
    public static void drawAlphaFill(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
        for (int _tx = 0; _tx < w; _tx += 16) {

            for (int _ty = 0; _ty < h; _ty += 32) {

                g.drawImage(alphaImage, x + _tx, y + _ty, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    private static Image jyUiImage;

    public static void loadJyUi() {
        if (jyUiImage == null) {
            jyUiImage = loadUiImage("jyUI");
        }
    }

    /**
     * Centres the image horizontally with its top 34 pixels above the screen bottom. It needs
     * loadJyUi first.
     */
    public static void drawJyUi(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(jyUiImage, GameConfig.screenWidth / 2, GameConfig.screenHeight - 34, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Builds "/<dir>/<name>.png", or "/<name>.png" when dir is null. Like loadUiImage, it returns
     * null for a null name or when an IOException occurs.
     */
    public static Image loadImage(String dir, String name) {
        Image _img = null;

        StringBuffer _sb;
        (_sb = new StringBuffer()).append('/');
        if (dir != null) {
            _sb.append(dir);
            _sb.append('/');
        }
        if (name == null) {
            return null;
        }
        _sb.append(name);
        _sb.append(".png");
        try {
            _img = Image.createImage(_sb.toString());
        } catch (IOException _ex) {
        }

        return _img;
    }

    public static Sprite yasuiSprite;

    public static void loadYasui() {
        if (yasuiSprite == null) {
            yasuiSprite = new Sprite("ui_action", "yasui");
            yasuiSprite.image = loadUiImage("yasui");
        }
    }

    private static Image pingFenImage;

    /**
     * Draws the score's digits right-aligned, ending at x 182, then draws the label piece below
     * them. A stars value of 0 or less draws nothing. The star count chooses the sheet row the
     * digits are cut from.
     */
    public static void drawScore(Graphics g, short score, byte stars, int mx, int my) {
        if (stars <= 0) {
            return;
        }
        if (pingFenImage == null) {
            pingFenImage = loadUiImage("pingfen");
        }

        // Stores digits least significant first, so digit i is drawn i + 1 cells left of x 182.
        int n = 0;
        int remaining = score;
        while (true) {
            digitBuf[n] = remaining % 10;
            ++n;
            if (remaining < 10) {
                break;
            }
            remaining /= 10;
        }

        for (int i = 0; i < n; ++i) {
            g.setClip(182 - (i + 1) * 7, my + 2, 7, 11);
            // The sheet orders its columns 1 to 9 and then 0, so digit 0 maps to column 9 and
            // digit d maps to column d - 1. The sheet row is stars * 11 + 2. For score 305 with 1
            // star: 5 at x 175 reads column 4, 0 at x 168 reads column 9, and 3 at x 161 reads
            // column 2.
            g.drawImage(pingFenImage, 182 - (i + 1) * 7 - ((digitBuf[i] == 0) ? 9 : (digitBuf[i] - 1)) * 7, my - stars * 11, Graphics.LEFT | Graphics.TOP);
        }
        // The label is the 65x14 piece at the sheet's top-left, placed at (120, my + 11).
        g.setClip(120, my + 11, 65, 14);
        g.drawImage(pingFenImage, 120, my + 11, Graphics.LEFT | Graphics.TOP);
    }

    private static Image requestImage;

    private static Image assignTextImage;

    private static Image tabSelectImage;

    /**
     * Unlike the plain getters, this one loads the image lazily, so it does not return null just
     * because no loader ran.
     */
    public static Image getTabSelect() {
        if (tabSelectImage == null) {
            tabSelectImage = loadUiImage("tabselect");
        }
        return tabSelectImage;
    }

    public static Image adminImage;

    public static void loadAdmin() {
        if (adminImage == null) {
            adminImage = loadUiImage("admin");
        }
    }

    public static Image gmImage;

    public static void loadGm() {
        if (gmImage == null) {
            gmImage = loadUiImage("gm");
        }
    }

    /**
     * Icon types 0 and 1 are 20x18 regions at sheet x 0 and 21. Type 2 uses the login-sheet
     * button, which needs loadLogin. Any other type draws nothing.
     */
    public static void drawRequestIcon(Graphics g, int x, int y, byte iconType) {
        if (requestImage == null) {
            requestImage = loadUiImage("request");
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (iconType) {
            case 0:
                g.drawRegion(requestImage, 0, 0, 20, 18, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 1:
                g.drawRegion(requestImage, 21, 0, 20, 18, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 2:
                // drawLoginButton anchors its piece at the lower-right, so the point given is
                // offset from (x, y) by 28 and 10.
                drawLoginButton(g, x + 28, y + 10);
                break;
        }

    }

    /**
     * Ids 0 to 7 choose fixed regions of assigntext, drawn untransformed with their top-left at
     * (x, y). Any other id draws nothing. The clip is reset first so the larger pieces, such as
     * the 123x111 id 3, are not cut.
     */
    public static void drawAssignText(Graphics g, int x, int y, byte id) {
        if (assignTextImage == null) {
            assignTextImage = loadUiImage("assigntext");
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch (id) {
            case 0:
                g.drawRegion(assignTextImage, 1, 1, 73, 13, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 1:
                g.drawRegion(assignTextImage, 87, 1, 60, 13, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 2:
                g.drawRegion(assignTextImage, 160, 1, 45, 13, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 3:
                g.drawRegion(assignTextImage, 0, 18, 123, 111, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 4:
                g.drawRegion(assignTextImage, 135, 18, 80, 11, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 5:
                g.drawRegion(assignTextImage, 228, 18, 46, 11, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 6:
                g.drawRegion(assignTextImage, 0, 32, 103, 12, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;

            case 7:
                g.drawRegion(assignTextImage, 116, 32, 56, 12, 0, x, y, Graphics.LEFT | Graphics.TOP);
                break;
        }

    }

    private static Image helpFontImage;
    private static SpriteSheet helpFontSprite;

    /**
     * Builds the 31-region sheet only when helpFontImage is null. That field is the guard for both
     * the image and the sheet.
     */
    public static void loadHelpFont() {
        if (helpFontImage == null) {
            helpFontImage = loadUiImage("helpFont");
            helpFontSprite = new SpriteSheet();
            short[][] _regions = new short[31][];
            _regions[0] = new short[]{0, 0, 13, 13};
            _regions[1] = new short[]{25, 0, 14, 13};
            _regions[2] = new short[]{51, 0, 19, 13};
            _regions[3] = new short[]{82, 0, 19, 13};
            _regions[4] = new short[]{113, 0, 42, 13};
            _regions[5] = new short[]{168, 0, 22, 13};
            _regions[6] = new short[]{0, 13, 51, 13};
            _regions[7] = new short[]{64, 13, 68, 13};
            _regions[8] = new short[]{145, 13, 56, 13};
            _regions[9] = new short[]{214, 13, 43, 13};
            _regions[10] = new short[]{0, 26, 116, 13};
            _regions[11] = new short[]{132, 26, 95, 13};
            _regions[12] = new short[]{0, 39, 104, 13};
            _regions[13] = new short[]{120, 39, 110, 13};
            _regions[14] = new short[]{0, 52, 154, 13};
            _regions[15] = new short[]{0, 65, 101, 13};
            _regions[16] = new short[]{0, 79, 87, 13};
            _regions[17] = new short[]{91, 78, 100, 13};
            _regions[18] = new short[]{0, 91, 58, 13};
            _regions[19] = new short[]{62, 91, 82, 13};
            _regions[20] = new short[]{0, 104, 30, 10};
            _regions[21] = new short[]{43, 104, 30, 10};
            _regions[22] = new short[]{86, 104, 30, 10};
            _regions[23] = new short[]{129, 104, 30, 10};
            _regions[24] = new short[]{172, 104, 30, 10};
            _regions[25] = new short[]{215, 104, 32, 10};
            _regions[26] = new short[]{258, 104, 21, 10};
            _regions[27] = new short[]{0, 116, 65, 11};
            _regions[28] = new short[]{81, 116, 69, 11};
            _regions[29] = new short[]{166, 116, 45, 11};
            _regions[30] = new short[]{102, 65, 107, 13};
            helpFontSprite.image = helpFontImage;
            helpFontSprite.regions = _regions;
        }
    }

    /**
     * Only the image field is cleared. Because the guard checks that field, the next loadHelpFont
     * loads the image again and builds a new sheet.
     */
    public static void unloadHelpFont() {
        helpFontImage = null;
    }

    /**
     * Needs loadHelpFont first, because the sheet is created only there.
     */
    public static void drawHelpText(Graphics g, int idx, int x, int y) {
        helpFontSprite.drawRegion(g, x, y, idx);
    }

    /**
     * Draws a 5x5 icon from help-font sheet point (200, 5) near (x, y). The direction shifts the
     * spot: 0 moves it 2 left and 3 up, 1 and 3 move it 2 left, and 2 moves it 3 left and 2 up.
     * Any other direction leaves it unshifted.
     */
    public static void drawHelpIcon(Graphics g, int dir, int x, int y) {
        int _xx = x;
        int _yy = y;
        switch (dir) {
            case 0:
                _xx -= 2;
                _yy -= 3;
                break;
            case 1:
                _xx -= 2;
                break;
            case 2:
                _xx -= 3;
                _yy -= 2;
                break;
            case 3:
                _xx -= 2;
                break;
        }
        g.setClip(_xx, _yy, 5, 5);
        g.drawImage(helpFontImage, _xx - 200, _yy - 5, Graphics.LEFT | Graphics.TOP);
    }

    private static Sprite moneyBagSprite;

    /**
     * The sprite's regions come from "ui_action"/"moneybag", and its image is the moneybag PNG.
     * getMoneyBag returns null until this has run.
     */
    public static void loadMoneyBag() {
        if (moneyBagSprite == null) {
            moneyBagSprite = new Sprite("ui_action", "moneybag");
            moneyBagSprite.image = loadUiImage("moneybag");
        }
    }

    public static Sprite getMoneyBag() {
        return moneyBagSprite;
    }
}
