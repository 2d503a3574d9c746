/*
 * Shows an inventory as a selectable grid anchored at (87, 70), paints its own backplate under the
 * cells and drops some keys before the base grid handles them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopPanel extends SelectableGrid {
    public ShopPanel(Inventory inventory) {
        source = inventory;
        originX         = 87;
        originY         = 70;
        configure(originX, originY, 27, 27, 6, 5, inventory.getCount());
        setCellPainter(this);
    }

    /** Rebind grid for a new sub-inventory. Resets cursor to 0. */
    public final void bind(Inventory inventory) {
        source = inventory;
        count = inventory.getCount();
        cursor = 0;
    }

    public final Result handleKey(int key) {
        // Key 3 is dropped on an empty grid or in the first row, for example with cols 6 and
        // cursor 4, since 4 / 6 = 0.
        if (key == 3) {
            if (count == 0) return null;
            if (cursor / cols == 0) return null;
        } else if (key == 0) {
            if (count == 0) return null;
            if (cursor % cols == 0) return null;
        }
        return super.handleKey(key);
    }

    /** Paints the backplate then delegates to grid renderer. */
    public final void paint(Graphics g) {
        // The backplate is filled first so the cells paint over it.
        GraphicsUtil.fillRectClipped(g, 84, 67, 140, 167, 0);
        super.paint(g);
    }
}
