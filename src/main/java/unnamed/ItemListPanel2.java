/*
 * Pages a list inside a DialogFrame for PartySelectScreen. setup sizes the rows to the frame,
 * handleKey hands some keys back to the caller as Result code 2, and paint draws the visible rows
 * through the painters held by the PagedList base. Below the rows it draws a divider and then
 * either a page number or scroll arrows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class ItemListPanel2 extends PagedList {
    private boolean drawFrames;
    private DialogFrame bounds;
    /**
     * Draws the side, up and down arrows in paintItems.
     */
    private ArrowIndicator cursorArrow;

    {
        cursorArrow = new ArrowIndicator();
    }

    /**
     * Neither the owner nor the marker is stored.
     */
    private ItemListPanel2(PartySelectScreen owner, byte marker) {

    }

    /**
     * Only count and lineHeight are used; the three flags are ignored and drawFrames is always set
     * to false.
     */
    public void setup(short count, int lineHeight,
                      boolean startAtTop, boolean flag3, boolean drawBoxes) {
        bounds = new DialogFrame();
        // Rows start 20 pixels below the frame's top margin; the page size is the frame height
        // less 42, divided by the row height, so height 242 with 20-pixel rows gives 10 rows.
        configure(count, bounds.marginX,
                bounds.marginY + 20,
                lineHeight,
                (bounds.height - 42) / lineHeight,
                true, false, false);
        drawFrames = false;
    }

    /**
     * For a non-empty list, keys 0 and 2, and key 1 on the last row when wrapping is on, come back
     * as code 2 instead of moving the cursor; an empty list sends every key to the base class.
     */
    public Result handleKey(int key) {
        if (itemCount > 0) {
            if (key == 1 && wrapAround
                    && cursor == itemCount - 1) {
                return new Result(2);
            }
            if (key == 0 || key == 2) {
                return new Result(2);
            }
        }
        return super.handleKey(key);
    }

    public void paint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The row area is inset 10 pixels from each side of the frame.
        int fx = bounds.marginX + 10;
         int fw = bounds.width - 20;;
        int h = itemHeight - 4;
        // A selection painter, when set, takes the place of the framed row boxes.
        if (selectionPainter != null) {
            for (int i = 0; (i < pageSize) & ((i + topIndex) < itemCount); i++) {
                int rowY = y + itemHeight * i + 2;
                selectionPainter.drawSelected(g, fx + 5, rowY + 1, (i == cursor - topIndex));
            }
        }else if (drawFrames) {
            for (int i = 0; (i < pageSize) & ((i + topIndex) < itemCount); i++) {
                int rowY = y + itemHeight * i + 2;
                g.setColor(0xA899AD);
                g.fillRect(fx + 1, rowY, fw - 2, h);
                g.fillRect(fx, rowY + 1, fw, h - 2);
                g.setColor(0);
                g.fillRect(fx + 2, rowY + 1, fw - 4, h - 2);
                g.fillRect(fx + 1, rowY + 2, fw - 2, h - 4);

            }
        }
        if (itemCount > 0) {
            // visible rows, highlighting the cursor row
            for (int i = topIndex; (i < topIndex + pageSize) & (i < itemCount); i++) {
                int rowY = y + itemHeight * (i - topIndex) + 2;
                if (i == cursor) {
                    UiRenderer.fillTranslucentRect(g, bounds.marginX + 4, rowY - 2, fw + 12, itemHeight, 0, 191);
                }

                g.setColor(0xFFFFFF);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (itemPainter != null)
                    itemPainter.drawItem(g, i,
                            fx + 5,
                            rowY + 1);

            }
            // The footer painter draws once, at the cursor row's position.
            if (footerPainter != null) {
                int rowY = y + itemHeight * (cursor - topIndex) + 2;
                footerPainter.paintItem(g, fx + 5, rowY + 1);
            }

        }
        // The arrows or page number sit 10 pixels below the last row slot, centred 3 pixels left
        // of the screen centre.
        if (itemCount > 0)
            paintItems(g,GameConfig.screenWidth/ 2 - 3, y + pageSize * itemHeight + 10);
    }

    /**
     * Draws the divider, then either the page number with side arrows or the up and down arrows.
     */
    public void paintItems(Graphics g, int centerX, int baseY) {
        if (itemCount > 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x191D19);
            g.fillRect(28, baseY - 6, GameConfig.screenWidth - 56, 1);
            if (paged) {
                UiRenderer.drawDividedNumber(g, 0, getPage(), getPageCount(),
                        centerX, baseY);
                cursorArrow.drawSides(g,
                        centerX - 5 - 10, baseY + 4,
                        centerX + 20);
                return;
            }
            // Both branches test the same two conditions: rows exist past this page and the cursor
            // is not on the last item.
            if ((pageSize + topIndex < itemCount)
                    && (cursor + 1 < itemCount)) {
                cursorArrow.drawDownArrow(g, centerX - 5, baseY + 4);
            } else if ((cursor + 1 < itemCount)
                    && (topIndex + pageSize < itemCount)) {
                cursorArrow.drawDownArrow(g, centerX - 5, baseY + 4);
            }
            // The up arrow goes at baseY - pageSize * itemHeight - 22, which with the baseY from
            // paint is 12 pixels above the list's y.
            if (cursor + topIndex >= pageSize) {
                cursorArrow.drawUpArrow(g, centerX - 5, baseY - pageSize * itemHeight - 22);
            } else if (topIndex > 0) {
                cursorArrow.drawUpArrow(g, centerX - 5, baseY - pageSize * itemHeight - 22);
            }
        }
    }

    ItemListPanel2(PartySelectScreen owner) {
        this(owner, (byte) 0);
    }

}
