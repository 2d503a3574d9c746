/*
 * A scrolling tree list under a hidden root node. Its rows are the pre-order sequence of nodes
 * whose ancestors are all expanded. cursor and scrollTop index that sequence, and drawTree,
 * countNode and findNode walk it in the same order, so their indices agree. Keys 3 and 1 move the
 * cursor at most once per 150 ms and scroll to keep it in the window. Key 2 expands, key 0
 * collapses, and 5 or 21 toggle a parent or return Result(0, indent) for a leaf. visibleCount is
 * recomputed only by countVisible, which also runs on key 1 and on expand or collapse.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeView extends Widget {
    protected TreeNode root;
    private boolean wrapAround;
    protected int marginX;
    protected int top;
    protected int width;
    protected int height;
    protected int rowsPerPage;
    protected int innerWidth;
    protected int rowHeight;
    protected int indentX;
    protected int topPad;
    private int visibleCount;
    protected int visibleHeight;
    private int scrollTop;
    protected int cursor;
    /**
     * Holds the node from the last findSelected; removeSelected acts on it, so findSelected must
     * run first.
     */
    private TreeNode found;
    private NodeRenderer renderer;
    public int maxRows;
    private int drawIndex;
    /**
     * drawIndex and drawY are running counters reset by each paint and advanced by drawTree.
     */
    private int drawY;
    private int findIndex = 0;
    /**
     * Records the last accepted up or down step for the 150 ms repeat limit.
     */
    private long lastActionTime;

    public final void setWrapAround(boolean v) { wrapAround = true; }

    protected TreeView() {
    }

    public TreeView(int rowsPerPage) {
        this(rowsPerPage, 29, 40);
    }

    private TreeView(int rowsPerPage, int unused1, int unused2) {
        this.marginX = 13;
        this.top = 29;
        this.width = GameConfig.screenWidth - (this.marginX << 1);
        // For a 240x320 screen and 8 rows: width 214, height 251, innerWidth 184, rowHeight (251 -
        // 42) / 8 = 26, visibleHeight 208, and topPad is recomputed as (251 - 208) / 2 = 21.
        this.height = GameConfig.screenHeight - this.top - 40;
        this.indentX = 15;
        this.topPad = 21;
        this.rowsPerPage = rowsPerPage;
        this.innerWidth = this.width - 2 * this.indentX;
        this.rowHeight = (this.height - 2 * this.topPad) / rowsPerPage;
        this.visibleHeight = this.rowHeight * rowsPerPage;
        // topPad is recomputed to centre the whole rows in the space the integer division left
        // over.
        this.topPad = (this.height - this.visibleHeight) / 2;
        this.cursor = 0;
        // The root is expanded and never drawn, so its children form the top level.
        this.root = new TreeNode("", true, -1, -1);
    }

    public final void reset() {
        root.clearChildren();
        cursor = 0;
        visibleCount = 0;
    }

    public final void addChild(TreeNode child) {
        root.addChild(child);
        // Top-level nodes get a null parent, which makes drawTree indent them by 0; removeSelected
        // puts the root back as parent before unlinking.
        child.setParent(null);
    }

    public final void paint(Graphics g) {
        drawIndex = 0;
        drawY = top + topPad;
        drawTree(g, root);
        if (scrollTop > 0) {
            drawScrollUp(g);
        }
        if (visibleCount > rowHeight + scrollTop) {
            drawScrollDown(g);
        }
    }

    protected void drawScrollUp(Graphics g) {
        UiAssets.drawDirArrow(g, 0, marginX + width / 2, top + topPad - 12);
    }

    protected void drawScrollDown(Graphics g) {
        UiAssets.drawDirArrow(g, 1, marginX + width / 2, top + topPad + visibleHeight + 2);
    }

    public final int getContentX() {
        return marginX + indentX;
    }

    public void drawFrame(Graphics g) {
        GraphicsUtil.drawBorder(g, marginX, top, width, height, 7, 7, 0x191D19);
        UiRenderer.drawBorderedBox(g, marginX, top - 3, width, height + 3);
        UiRenderer.drawFrameStyle(g, 3, marginX + 7, top + 7, width - 14, height - 14);
    }

    private void drawTree(Graphics g, TreeNode node) {
        if (root != node) {
            // Every visible node advances drawIndex, but only those inside the window from
            // scrollTop are drawn; using & rather than && gives the same result here because both
            // sides are plain comparisons.
            if (drawIndex >= scrollTop & drawIndex < scrollTop + rowHeight) {
                int x = getContentX();
                TreeNode d = node;
                // Each ancestor above the top level adds 10 px of indent.
                while (d.getParent() != null) {
                    d = d.getParent();
                    x += 10;
                }
                // The cursor row is highlighted only while the widget is visible.
                boolean selected = isVisible() && drawIndex == cursor;
                node.draw(g, x, drawY, selected, renderer);
                drawY += rowsPerPage;
            }
            drawIndex++;
        }

        // A collapsed node's subtree is skipped, which matches the skipping in countNode and
        // findNode.
        if (node.getExpanded()) {
            TreeNode c = node.getFirstChild();
            for (; c != null; ) {
                drawTree(g, c);
                c = c.getNextSibling();
            }
        }
    }

    public final void countVisible() {
        visibleCount = 0;
        countNode(root);
    }

    private void countNode(TreeNode node) {
        if (node != root) {
            visibleCount++;
        }

        if (node.getExpanded()) {
            TreeNode c = node.getFirstChild();
            for (; c != null; ) {
                countNode(c);
                c = c.getNextSibling();
            }
        }
    }

    private void adjustScroll() {
        // Moving up scrolls once the cursor leaves the top of the window. With wrap on, going up
        // from row 0 jumps to the last row and scrolls so it ends the window: 12 rows and a window
        // of 8 give cursor 11 and scrollTop 4.
        if (cursor > 0) {
            cursor--;
            if (scrollTop > cursor) {
                scrollTop--;
            }
        } else if (cursor == 0 && wrapAround) {
            cursor = visibleCount - 1;
            if (visibleCount > rowHeight) {
                scrollTop = cursor - rowHeight + 1;
            }
        }
    }

    public final TreeNode findSelected() {
        findIndex = 0;
        found = null;
        findNode(root);
        return found;
    }

    private void findNode(TreeNode node) {
        if (node != root) {
            // The search stops at the cursor-th visible node, and the found check below ends the
            // walk early.
            if (findIndex == cursor) {
                found = node;
                return;
            }
            findIndex++;
        }

        if (node.getExpanded()) {
            TreeNode c = node.getFirstChild();
            for (; c != null; ) {
                findNode(c);
                if (found != null) {
                    return;
                }
                c = c.getNextSibling();
            }
        }
    }

    public Result handleKey(int keyCode) {
        if (keyCode == 22) {
            return new Result(1);
        }

        if (keyCode == 3) {
            long now = System.currentTimeMillis();
            // The time is read again after the step, so the 150 ms gap counts from when the step
            // finished.
            if (now - lastActionTime > 150) {
                adjustScroll();
                lastActionTime = System.currentTimeMillis();
            }
            // Unless the list is at its very top, the queue head's released flag is cleared when
            // the head is not linked; key 1 below does this on every press.
            if (scrollTop != 0 || cursor != 0) {
                TimedNode link = NodeQueue.getHead();
                if (!link.linked) {
                    link.released = false;
                }
            }
        } else if (keyCode == 1) {
            long now = System.currentTimeMillis();
            if (now - lastActionTime > 150) {
                // The count is refreshed before the bound check so that nodes expanded or added
                // since the last count are included.
                countVisible();
                if (cursor + 1 < visibleCount) {
                    cursor++;
                    if (cursor >= scrollTop + rowHeight) {
                        scrollTop++;
                    }
                } else if (cursor + 1 == visibleCount && wrapAround) {
                    cursor = 0;
                    scrollTop = 0;
                }
                lastActionTime = System.currentTimeMillis();
            }
            TimedNode link = NodeQueue.getHead();
            if (!link.linked) {
                link.released = false;
            }
        } else if (keyCode == 2 || keyCode == 0 || keyCode == 5 || keyCode == 21) {
            TreeNode node = findSelected();
            // No node at the cursor (an empty tree) gives Result(2).
            if (node == null) {
                return new Result(2);
            }
            if (node.getFirstChild() != null) {
                if (keyCode == 2) {
                    if (!node.getExpanded()) {
                        node.setExpanded(true);
                        countVisible();
                    }
                } else if (keyCode == 0) {
                    if (node.getExpanded()) {
                        node.setExpanded(false);
                        countVisible();
                    }
                } else {
                    node.setExpanded(!node.getExpanded());
                    countVisible();
                }
            } else if (keyCode == 5 || keyCode == 21) {
                // Only leaves return a value, and pressing 2 or 0 on a leaf does nothing.
                return new Result(0, node.getIndent());
            }
        } else if (keyCode == 0) {
            TreeNode node = findSelected();
            if (node.getFirstChild() != null && node.getExpanded()) {
                node.setExpanded(false);
            }
        }
        return new Result(2);
    }

    public final void removeSelected() {
        TreeNode node = found;
        // A top-level node has a null parent, so the root is restored as its parent before it is
        // unlinked from the root's child chain.
        if (node.getParent() == null) {
            node.setParent(root);
        }
        node.removeFromTree();
        // The count drops by one, and adjustScroll then moves the cursor up a row.
        visibleCount--;
        adjustScroll();
    }

    public final byte getKind() {
        return (byte)8;
    }

    public final void setRenderer(NodeRenderer r) {
        renderer = r;
    }

    public final int getRowsPerPage() {
        return rowsPerPage;
    }

    public final int getInnerWidth() {
        return innerWidth;
    }
}
