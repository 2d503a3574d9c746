/*
 * Base for vertically scrolling lists that track a first visible index (topIndex), an absolute
 * cursor, a page size and an item count. configure sets the geometry and behaviour flags. With
 * wrapAround a cursor moves and wraps from end to start; without it, up and down mostly scroll the
 * view. With paged, scrolling jumps a whole page instead of one row. handleKey forwards to a
 * KeyHandler delegate that configure sets to this list, so handle performs the navigation unless
 * another delegate is installed. addItem, removeItem and reset keep topIndex and cursor consistent
 * as the count changes, and the paint helpers draw page indicators and an empty-list message.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class PagedList extends Widget implements KeyHandler {

    /**
     * Index of the first visible item; in paged mode it stays a multiple of pageSize.
     */
    protected short topIndex;
    /**
     * Absolute item index, not a row within the page; -1 after reset means no selection.
     */
    protected short cursor;
    protected byte pageSize;
    protected short itemCount;
    protected byte itemHeight;
    protected short x;
    protected short y;
    /**
     * Pixel height of one page, rowHeight * rows, set by configure.
     */
    protected short pageHeight;
    protected ItemPainter itemPainter;
    protected SelectionPainter selectionPainter;
    protected HeaderPainter headerPainter;
    protected ItemPainter2 footerPainter;
    protected CursorPainter cursorPainter;
    protected boolean wrapAround;
    protected boolean paged;
    protected boolean showScrollbar;
    /**
     * Receives handleKey calls; null until configure or setDelegate runs, so one of them must come
     * before key handling.
     */
    private KeyHandler delegate;
    private ArrowIndicator scrollbar;
    private String emptyMessage = UiMessages.noInfoYet;

    protected PagedList() {
        // The default row height is the font height until configure replaces it.
        this.itemHeight = (byte) Utils.fontHeight;
        this.scrollbar = new ArrowIndicator();
    }

    public final void reset() {
        this.topIndex = 0;
        this.cursor = -1;
        this.itemCount = 0;
    }

    public final void removeItem() {
        if (itemCount > 0) {
            itemCount--;
            if (wrapAround) {
                
                // With a cursor, removing the last item pulls the cursor back, and scrolls back
                // when the cursor leaves the window. Example: paged, pageSize 6, count 7, topIndex
                // 6, cursor 6: after removal the count is 6, the cursor 5 and topIndex 0.
                if (cursor >= itemCount) {
                    cursor--;
                    if (cursor < topIndex) {
                        if (paged) {
                            topIndex -= pageSize;
                        } else if (topIndex > 0) {
                            topIndex--;
                        }
                    }
                }
            } else {
                
                // Without a cursor, only the view is fixed: it scrolls back when topIndex would
                // point past the last item.
                boolean flag = topIndex >= itemCount && itemCount > 0;
                if (flag) {
                    if (paged) {
                        topIndex -= pageSize;
                    } else {
                        topIndex--;
                    }
                }
            }
        }
    }

    public final void addItem() {
        itemCount++;
        // Brings back a selection cleared by reset once the list is no longer empty.
        if (wrapAround && cursor == -1) {
            cursor = 0;
            topIndex = 0;
        }
    }

    /**
     * Key handling for scrollable lists.
     * Returns Result with status:
     *   0 = item selected (data = cursor position)
     *   1 = cancelled
     *   2 = keep processing
     */
    public final Result handle(int key) {
        if (key == 22) {
            return new Result(1, 0);
        }

        if (itemCount > 0) {
            // Keys 21 and 5 confirm, but only when there is at least one item.
            if (key == 21 || key == 5) {
                return new Result(0, cursor);
            }

            if (key == 3) {
                // Up
                if (topIndex > 0) {
                    if (wrapAround) {
                        // Inside the window the cursor just moves up a row; at the window's top
                        // row the view scrolls a page or a row with it.
                        if (cursor > topIndex) {
                            cursor--;
                        } else if (cursor == topIndex && topIndex > 0) {
                            if (paged) {
                                topIndex -= pageSize;
                                cursor--;
                            } else {
                                topIndex--;
                                cursor = topIndex;
                            }
                        }
                    } else if (topIndex > 0) {
                        if (paged) {
                            topIndex -= pageSize;
                        } else {
                            topIndex--;
                        }
                    }
                } else if (topIndex == 0) {
                    if (wrapAround) {
                        if (cursor > topIndex) {
                            cursor--;
                        } else if (cursor == 0) {
                            // At the very top the cursor wraps to the last item. Example: 14
                            // items, pageSize 6: paged gives topIndex 12, unpaged gives 13 - 6 + 1
                            // = 8.
                            cursor = (short) (itemCount - 1);
                            if (paged) {
                                topIndex = (short) (cursor - (cursor % pageSize));
                            } else {
                                topIndex = (short) (cursor - pageSize + 1);
                                if (topIndex < 0) {
                                    topIndex = 0;
                                }
                            }
                        }
                    } else {
                        // Without wrapAround, pressing up at the top still selects the last item
                        // and shows the page that holds it.
                        cursor = (short) (itemCount - 1);
                        topIndex = (short) (cursor - (cursor % pageSize));
                    }
                }
            } else if (key == 1) {
                // Down
                if (wrapAround) {
                    // Moves down within the window, but never past the last item.
                    if (cursor < topIndex + pageSize - 1 && cursor < itemCount - 1) {
                        cursor++;
                    } else if (cursor == itemCount - 1) {
                        // Leaving the last item wraps back to the start.
                        cursor = 0;
                        topIndex = 0;
                    } else if (cursor == topIndex + pageSize - 1) {
                        if (topIndex + pageSize < itemCount) {
                            if (paged) {
                                // In paged mode the cursor steps from the last row of one page to
                                // the first row of the next.
                                topIndex += pageSize;
                                cursor++;
                            } else {
                                topIndex++;
                                cursor++;
                            }
                        } else {
                            topIndex = 0;
                            cursor = 0;
                        }
                    }
                } else if (pageSize < itemCount) {
                    if (paged) {
                        if (topIndex + pageSize >= itemCount) {
                            topIndex = 0;
                        } else {
                            topIndex += pageSize;
                        }
                    } else if (topIndex + pageSize >= itemCount) {
                        topIndex = 0;
                    } else {
                        topIndex++;
                    }
                }
            } else if (key == 0) {
                if (wrapAround) {
                    // Page-up and page-down (keys 0 and 2) work only with wrapAround and put the
                    // cursor on the first visible row.
                    if (itemCount > pageSize && topIndex > 0) {
                        topIndex -= pageSize;
                        // Clamps so a partial first page still lands on index 0.
                        if (topIndex < 0) {
                            topIndex = 0;
                        }
                        cursor = topIndex;
                    }
                }
            } else if (key == 2) {
                if (wrapAround) {
                    if (itemCount > pageSize && topIndex + pageSize < itemCount) {
                        topIndex += pageSize;
                        cursor = topIndex;
                    }
                }
            }
        }
        return new Result(2);
    }

    public Result handleKey(int key) {
        return delegate.handle(key);
    }

    protected final void configure(int itemCount, int x, int y, int rowHeight, int rows, boolean wrap, boolean paged, boolean showScroll) {
        this.x = (short) x;
        this.y = (short) y;
        this.itemHeight = (byte) rowHeight;
        this.topIndex = 0;
        this.cursor = 0;
        this.itemCount = (short) itemCount;
        this.pageSize = (byte) rows;
        // Arguments are narrowed to short and byte, so the row count must fit in a byte.
        this.pageHeight = (short) (rowHeight * rows);
        this.wrapAround = wrap;
        this.paged = paged;
        this.showScrollbar = showScroll;
        this.delegate = this;
    }

    public final short getItemCount() {
        return this.itemCount;
    }

    public final short getPageHeight() {
        return this.pageHeight;
    }

    public final byte getItemHeight() {
        return this.itemHeight;
    }

    public final short getY() {
        return this.y;
    }

    public final short getX() {
        return this.x;
    }

    public final short getCursor() {
        return this.cursor;
    }

    public final short getTopIndex() {
        return this.topIndex;
    }

    public final byte getPageSize() {
        return this.pageSize;
    }

    public final byte getKind() {
        return (byte) 6;
    }

    public final void setItemPainter(ItemPainter painter) {
        this.itemPainter = painter;
    }

    public final void setSelectionPainter(SelectionPainter p) {
        this.selectionPainter = p;
    }

    public final int getCursorY() {
        // Example: y 54, itemHeight 32, cursor 8, topIndex 6 give 54 + 2 * 32 = 118.
        return this.y + (this.cursor - this.topIndex) * this.itemHeight;
    }

    public final void setCursor(short c) {
        this.cursor = c;
    }

    public final void setDelegate(KeyHandler d) {
        this.delegate = d;
    }

    public final void setHeaderPainter(HeaderPainter p) {
        this.headerPainter = p;
    }

    public final void setFooterPainter(ItemPainter2 p) {
        this.footerPainter = p;
    }

    public final void setCursorPainter(CursorPainter cp) {
        this.cursorPainter = cp;
    }

    public int getPage() {
        // One-based: topIndex 12 with pageSize 6 is page 3.
        return (this.topIndex / this.pageSize) + 1;
    }

    public int getPageCount() {
        // Ceiling division: 14 items over 6 rows gives (14 + 5) / 6 = 3 pages; an empty list gives
        // 0.
        return (this.itemCount + (this.pageSize - 1)) / this.pageSize;
    }

    protected final boolean canScrollUp() {
        return (itemCount > 0 && topIndex > 0);
    }

    protected final boolean canScrollDown() {
        return (itemCount > 0 && topIndex + pageSize < itemCount);
    }

    protected void paintItems(Graphics g, int cx, int bottom) {
        if (this.itemCount > 0) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x191D19);
            // A one-pixel divider 6 px above bottom, inset 28 px from each screen edge.
            g.fillRect(28, bottom - 6, GameConfig.screenWidth - 56, 1);
            if (this.paged) {
                // Paged lists show "page / count" with side arrows; unpaged lists only show a down
                // arrow when more items lie below.
                UiRenderer.drawDividedNumber(g, (byte) 0, getPage(), getPageCount(), cx, bottom);
                this.scrollbar.drawSides(g, cx - 5 - 10, bottom + 4, cx + 20);
            } else if (this.topIndex + this.pageSize < this.itemCount) {
                this.scrollbar.drawDownArrow(g, cx - 5, bottom + 4);
            }
        }
    }

    protected final void paintEmpty(Graphics g) {
        if (this.itemCount == 0) {
            // Drawn only when the list holds no items; the text is placed 10 px above the screen
            // center.
            UiRenderer.drawOutlinedText(g, this.emptyMessage, 0, GameConfig.screenCenterX, GameConfig.screenCenterY - 10, 0xFFE600, 0, 17);
        }
    }
}
