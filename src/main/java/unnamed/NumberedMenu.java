/*
 * A popup menu of numbered text rows, sized to its longest label and centred on screen when given
 * the position (-1, -1). showItems or showItemsEnabled must run before handleKey or paint, because
 * both read items, enabled and box. handleKey returns Result(0, index) when an enabled row is
 * confirmed or picked by digit, Result(1) for key 22, and Result(2) otherwise. Each of the three
 * static getters lazily creates and then returns its own shared instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberedMenu extends Widget {
    private static NumberedMenu mainInstance;
    private static NumberedMenu altInstance;
    private static NumberedMenu thirdInstance;

    private String[] items;
    private boolean[] enabled;
    private int numberWidth = 0;
    private int padX = 0;
    private int padY = 0;
    private ItemList2 box;
    private int boxX;
    private int boxY;

    public NumberedMenu() {
        visible = true;
    }

    public static NumberedMenu getMainInstance() {
        if (mainInstance == null) {
            mainInstance = new NumberedMenu();
        }
        return mainInstance;
    }

    public static NumberedMenu getAltInstance() {
        if (altInstance == null) {
            altInstance = new NumberedMenu();
        }
        return altInstance;
    }

    public static NumberedMenu getThirdInstance() {
        if (thirdInstance == null) {
            thirdInstance = new NumberedMenu();
        }
        return thirdInstance;
    }

    public final void showItems(String[] items, int x, int y) {
        // Every row starts enabled and keyboard selection is on.
        boolean[] flags = new boolean[items.length];
        for (int i = 0; i < items.length; i++) {
            flags[i] = true;
        }
        showItemsEnabled(items, flags, x, y, true);
    }

    public final void showItemsEnabled(String[] items, boolean[] enabled, int boxX, int boxY, boolean isSelections) {
        this.items = items;
        int maxWidth = 0;
        for (int i = 0; i < this.items.length; i++) {
            maxWidth = Math.max(maxWidth, Utils.textWidth(this.items[i], Utils.font));
        }
        // The number column has one fixed width, measured from "#." plus 2 px, for every row.
        this.numberWidth = Utils.font.stringWidth("#.") + 2;
        this.padX = 5;
        this.padY = 5;
        this.box = new ItemList2();
        this.box.width = this.padX * 2 + this.numberWidth + maxWidth;
        this.box.rowHeight = this.padY * 2 + Utils.fontHeight;
        this.box.rowCount = this.items.length;
        if (boxX == -1 && boxY == -1) {
            // Shift binds looser than minus, so this is half the free space: a 240 px screen and a
            // 100 px box give x = 70.
            boxX = GameConfig.screenWidth - this.box.width >> 1;
            boxY = GameConfig.screenHeight - this.box.rowHeight * this.items.length >> 1;
        }
        this.boxX = boxX;
        this.boxY = boxY;
        this.enabled = enabled;
        // With selection off, selected is -1 so confirm does nothing until key 6 moves it to row
        // 0; key 1 cannot move it below -1.
        if (!isSelections) {
            this.box.selected = -1;
        }
    }

    public final Result handleKey(int keyCode) {
        if (keyCode == -1) {
            return new Result(2);
        }
        // Unlike ButtonRow, this reads the queue head without calling releaseTail.
        int key = NodeQueue.getHeadPosY();
        // Confirming a disabled row is ignored and falls through to Result(2).
        if ((key == 8 || key == 21) && this.box.selected >= 0 && this.enabled[this.box.selected]) {
            return new Result(0, this.box.selected);
        }
        if (key == 22) {
            return new Result(1);
        }
        if (key == 1) {
            // Up and down stop at the ends and do not wrap.
            if (this.box.selected > 0) {
                this.box.selected--;
            }
        } else if (key == 6) {
            if (this.box.selected + 1 < this.items.length) {
                this.box.selected++;
            }
        } else {
            int isDigit = (key >= '1' ? 1 : 0) & (key <= '9' ? 1 : 0);
            if (isDigit != 0) {
                // '1' maps to row 0; a digit past the last row, or one naming a disabled row,
                // gives Result(2).
                int index = key - 49;
                if (index < this.items.length && this.enabled[index]) {
                    return new Result(0, index);
                }
            }
        }
        return new Result(2);
    }

    public final void paint(Graphics g) {
        int bx = this.boxX;
        int by = this.boxY;
        int rows = this.box.rowCount;

        // The box keeps a 7 px margin from the left, right and bottom edges. The right edge is
        // checked only when the left margin is already met, and the top is not clamped.
        if (bx < 7) {
            bx = 7;
        } else if (bx + this.box.width > GameConfig.screenWidth - 7) {
            bx = GameConfig.screenWidth - 7 - this.box.width;
        }
        if (by + this.box.rowHeight * rows > GameConfig.screenHeight - 7) {
            by = GameConfig.screenHeight - 7 - this.box.rowHeight * rows;
        }
        this.box.x = bx;
        this.box.y = by;
        this.box.paint(g);
        GraphicsUtil.clipToScreen(g);

        for (int i = 0; i < rows; i++) {
            int rowColor = this.box.rowColor(i);
            // Disabled rows are drawn in grey, and enabled rows in the box's colour for that row.
            g.setColor(this.enabled[i] ? rowColor : 0x444444);
            String numStr = String.valueOf(i + 1);
            StringBuffer label = new StringBuffer(numStr);
            label.append(".");
            // Anchor 20 is TOP | LEFT in MIDP Graphics, so text hangs from the padded top-left of
            // each row.
            g.drawString(label.toString(), bx + this.padX, by + i * this.box.rowHeight + this.padY, 20);
            g.drawString(this.items[i], bx + this.numberWidth + this.padX, by + i * this.box.rowHeight + this.padY, 20);
        }
    }

    public final byte getKind() {
        return 2;
    }
}
