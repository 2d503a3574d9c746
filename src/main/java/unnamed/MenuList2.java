/*
 * Keeps a Vector of MenuItems and a visible window over it, measured in label lines rather than
 * pixels. firstIndex..lastIndex is the slice that fits in pageSize lines, and selectedIndex is the
 * focused item, or -1 for none. computeFirstVisible walks back from lastIndex and
 * computeLastVisible walks forward from firstIndex, so whenever one end of the window changes, the
 * other is recomputed. handleKey moves the selection between items or within one label, shifting
 * the window at its edges. paint and measureHeight work from lastIndex downward, shifted by
 * scrollOffset when the slice overflows the page.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuList2 {
    /**
     * Items in insertion order; the indices below are bytes, so only positions up to 127 can be
     * held.
     */
    private Vector items;
    /**
     * Inclusive end of the visible slice; -1 when the list is empty.
     */
    private byte lastIndex;
    /**
     * Inclusive start of the visible slice; -1 when the list is empty.
     */
    private byte firstIndex;
    /**
     * Focused item, or -1 when nothing is selected.
     */
    private byte selectedIndex;
    /**
     * Window capacity in label lines, compared against summed getLineCount values.
     */
    private int pageSize;
    /**
     * Zero or negative: the lines by which the window overflows the page, set by
     * computeLastVisible. Callers multiply it by row height to move the drawing start up.
     */
    private byte scrollOffset;

    public MenuList2(int firstSize, int pageSize) {
        // Past firstSize, the Vector grows by one slot at a time.
        this.items = new Vector(firstSize, 1);
        this.pageSize = pageSize;
    } // .ctor

    /**
     * Anchors the window at the list's end, then re-lays it from one item above the selection if
     * that item would not be strictly inside it. Example: 10 one-line items, pageSize 4, selection
     * 3 gives firstIndex 6, so the window becomes 2..5. With no selection (-1), the window is laid
     * from item 0.
     */
    public final void updateWindow() {
        this.lastIndex = (byte) (this.items.size() - 1);
        this.computeFirstVisible();
        if (this.firstIndex >= this.selectedIndex - 1) {
            if (this.selectedIndex - 1 > 0) {
                this.firstIndex = (byte) (this.selectedIndex - 1);
            } else {
                this.firstIndex = 0;
            }
            this.computeLastVisible();
        }
    } //updateWindow

    public final void setFocus(boolean scrollToFirst, boolean isSubTab) {
        // Anchoring at the last item with no offset; an empty list keeps its old window.
        if (scrollToFirst && this.items.size() > 0) {
            this.lastIndex = (byte) (this.items.size() - 1);
            this.scrollOffset = 0;
            this.computeFirstVisible();
        }

        if (isSubTab) {
            // Selects whatever lastIndex holds, so with scrollToFirst false this is the end of the
            // previous window.
            this.selectedIndex = this.lastIndex;
            MenuItem currentItem = this.get(this.lastIndex);
            currentItem.getLabel().focusFirst();
            currentItem.getLabel().setSelectionEnabled(true);
        } else {
            this.selectedIndex = -1;
        }

    } //setFocus

    public final void handleKey(int dir) {
        MenuItem currentItem;
        boolean MenuListNotZero, NotFinished;
        // Codes 3 and 1 move a whole item down or up. Codes 0 and 2 first try to move inside the
        // current label and change item only when that returns false.
        if (dir == 3) {
            NotFinished = this.items.size() > 0;
            NotFinished &= selectedIndex < this.items.size() - 1;

            if (NotFinished) {
                // Clear the current selection
                currentItem = this.get(this.selectedIndex);
                currentItem.getLabel().clearSelection();
                this.selectedIndex++;
                // Get the new item and focus it
                MenuItem newItem = this.get(this.selectedIndex);
                newItem.getLabel().focusFirst();
                // Adjust scrolling
                if (this.selectedIndex > this.lastIndex) {
                    this.lastIndex++;
                    this.scrollOffset = 0;
                    computeFirstVisible();
                } else if (this.selectedIndex == this.lastIndex) {
                    this.scrollOffset = 0;
                    this.computeFirstVisible();
                }
            }
        } else if (dir == 1) {
            MenuListNotZero = this.items.size() > 0;
            if (MenuListNotZero && selectedIndex > 0) {
                currentItem = this.get(this.selectedIndex);
                currentItem.getLabel().clearSelection();
                this.selectedIndex--;
                // Moving up onto or above firstIndex re-lays the window forward from its start,
                // decremented if needed; computeLastVisible also resets scrollOffset.
                if (this.selectedIndex == this.firstIndex) {
                    this.computeLastVisible();
                } else if (this.selectedIndex < this.firstIndex) {
                    this.firstIndex--;
                    this.computeLastVisible();
                }
                MenuItem newItem = this.get(this.selectedIndex);
                newItem.getLabel().focusFirst();
            }
        } else if (dir == 0) {
            currentItem = this.get(this.selectedIndex);
            if (!currentItem.getLabel().selectPrevious()) {
                int itemCount = this.items.size();
                // Moves only when an item is selected and another follows it.
                if (!(this.selectedIndex == -1) && this.selectedIndex < itemCount - 1) {
                    // Adjust scrolling window
                    if (this.lastIndex < itemCount - 1 && this.selectedIndex == this.lastIndex - 1) {
                        this.lastIndex++;
                        this.computeFirstVisible();
                    }

                    // Clear selection and move to the next item
                    currentItem = get(this.selectedIndex);
                    currentItem.getLabel().setSelectionEnabled(false);
                    this.selectedIndex++;
                    MenuItem nextItem = this.get(this.selectedIndex);
                    // A label with no selected part (-1) gets its first part focused; otherwise
                    // its earlier part is kept and only re-enabled.
                    if (nextItem.getLabel().getSelectedIndex() == -1) {
                        nextItem.getLabel().focusFirst();
                    } else {
                        nextItem.getLabel().setSelectionEnabled(true);
                    }
                }
            }
        } else if (dir == 2) {
            currentItem = this.get(this.selectedIndex);
            if (!currentItem.getLabel().selectNext()) {
                if (this.selectedIndex > 0) {
                    // Adjust scrolling window
                    if (this.firstIndex > 0 && this.selectedIndex == this.firstIndex + 1) {
                        this.lastIndex--;
                        this.computeFirstVisible();
                    }
                    // Clear selection and move to the previous item
                    currentItem = this.get(this.selectedIndex);
                    currentItem.getLabel().setSelectionEnabled(false);
                    this.selectedIndex--;
                    MenuItem prevItem = this.get(this.selectedIndex);
                    if (prevItem.getLabel().getSelectedIndex() == -1) {
                        prevItem.getLabel().focusFirst();
                    } else {
                        prevItem.getLabel().setSelectionEnabled(true);
                    }
                }
            }
        }

    } //handleKey

    public final boolean isAtBottom() {
        // True only when the window ends at the final item with no shift and that item is
        // selected.
        return (this.scrollOffset == 0) &&
                (this.lastIndex == this.items.size() - 1) &&
                (this.lastIndex == this.selectedIndex);
    }

    public final void clear() {
        // Only the items are dropped; the window and selection indices keep their values until
        // setFocus or updateWindow recomputes them.
        this.items.removeAllElements();
    }

    public final int size() {
        return this.items.size();
    }

    public final void removeAt(int idx) {
        this.items.removeElementAt(idx);
    }

    public final void add(MenuItem item) {
        this.items.addElement(item);
    }

    public final MenuItem get(int idx) {
        return (MenuItem) this.items.elementAt(idx);
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        int nItems = this.items.size();

        if (nItems > 0) {
            // scrollOffset is zero or negative, so an overflowing window starts above y and its
            // top lines fall outside the area.
            int offsetY = y + (height * this.scrollOffset);

            // Draw from the last visible item back to the first visible one
            for (int i = this.lastIndex; i >= this.firstIndex; i--) {
                MenuItem currentItem = this.get(i);

                if (i == this.selectedIndex) {
                    g.setColor(4675662);
                    // The highlight covers every line of the selected label.
                    int selectionHeight = currentItem.getLabel().getLineCount() * height;
                    g.fillRect(x, offsetY, width, selectionHeight);
                }

                offsetY = currentItem.draw(g, x, offsetY);
            }
        }

    } //paint

    public final int measureHeight(int y, int itemHeight) {
        // Returns y plus the height of the items from lastIndex down to the selection, with the
        // same shift as paint. Example: y 10, itemHeight 12, offset 0 and labels of 2 and 1 lines
        // give 10 + 24 + 12 = 46.
        int totalHeight = y + (itemHeight * scrollOffset);
        for (int i = this.lastIndex; i >= this.selectedIndex; i--) {
            MenuItem list = this.get(i);
            totalHeight += (list.getLabel().getLineCount() * itemHeight); 
        }
        return totalHeight;
    } //measureHeight

    public final byte getSelectedIndex() {
        return selectedIndex;
    }

    public final void setSelectedIndex(byte selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public final MenuItem getSelected() {
        return (MenuItem) this.get(this.selectedIndex);
    }

    /**
     * Takes items back from lastIndex until their lines reach pageSize. Example: pageSize 4 and
     * items 9, 8, 7 with 2, 1 and 2 lines sum to 2, 3 and then 5, so firstIndex is 7. scrollOffset
     * is not touched here.
     */
    private void computeFirstVisible() {
        if (this.items.size() == 0) {
            this.firstIndex = -1;
        } else {
            int remainingHeight = 0;
            int i = this.lastIndex;
            // Count lines starting from the last index to determine the first visible index
            while (remainingHeight < this.pageSize && i >= 0) {
                MenuItem item = (MenuItem) this.get(i);
                remainingHeight += item.getLabel().getLineCount();
                i--;
            }
            this.firstIndex = (byte) (i + 1);
        }
    } //computeFirstVisible 

    /**
     * Takes items forward from firstIndex until pageSize lines are used or the list ends. Example:
     * pageSize 4 and labels of 2 and 3 lines use 5, so lastIndex is firstIndex + 1 and
     * scrollOffset is -1.
     */
    private void computeLastVisible() {
        if (this.items.size() == 0) {
            this.lastIndex = -1;
        } else {
            int usedHeight = 0;
            int i = this.firstIndex;
            // Iterate from the first index until the page is full to find the last visible index
            while (usedHeight < this.pageSize && i < this.items.size()) {
                MenuItem item = (MenuItem) this.get(i);
                usedHeight += item.getLabel().getLineCount();
                i++;
            }
            this.lastIndex = (byte) (i - 1);
            this.scrollOffset = (byte) (this.pageSize - usedHeight);

            // A window with room to spare keeps offset 0; only overflow is stored.
            if (this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        }
    } //computeLastVisible    

} // class MenuList2
