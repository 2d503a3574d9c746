/*
 * Sets up a fixed-size tree list of 18 rows, fills its frame, draws scroll arrows above and below
 * the rows, and filters some keys before the base tree view.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TabPanel extends TreeView {
    public TabPanel() {
        marginX = 16;
        top     = 67; width    = 66;
        height  = 178; indentX = 1; topPad = 2;
        // Gives innerWidth 66 − 2 × 1 = 64, and the next line gives visibleHeight 9 × 18 = 162.
        innerWidth    = width - 2 * indentX; rowsPerPage = 18;
        rowHeight     = 9; visibleHeight = rowHeight * rowsPerPage;
        cursor   = 0;
        root     = new TreeNode("", true, -1, -1);
    }

    public final void drawFrame(Graphics g) {
        GraphicsUtil.fillRectClipped(g, marginX, top, width, height, 0);
    }

    protected final void drawScrollUp(Graphics g) {
        UiAssets.drawDirArrow(g, 0, marginX + width/2, top + topPad - 9);
    }

    protected final void drawScrollDown(Graphics g) {
        // Arrow y is 67 + 2 + 162 + 5 = 236, just below the last row; the up arrow sits at 67 + 2
        // − 9 = 60.
        UiAssets.drawDirArrow(g, 1, marginX + width/2, top + topPad + visibleHeight + 5);
    }

    public final Result handleKey(int key) {
        // Key 22 is always ignored, and key 3 is ignored at cursor 0.
        if (key == 22) return null;
        if (key == 3) {
            if (cursor == 0) return null;
        } else if (key == 2) {
            TreeNode n = findSelected();
            if (n == null || n.getFirstChild() == null) return null;
            if (n.getExpanded()) return null;
        }
        return super.handleKey(key);
    }
}
