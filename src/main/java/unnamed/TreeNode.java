/*
 * A node of an n-ary tree linked through parent, first-child and doubly linked sibling pointers.
 * addChild appends to the end of the sibling chain, and removeFromTree unlinks the node from its
 * parent's chain, so it needs a non-null parent. draw shows an expand marker only when there are
 * children, then hands the content to a NodeRenderer. TreeView returns indent as the value of a
 * chosen leaf.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeNode {
    private String label;
    private boolean expanded;
    private TreeNode parent;
    private TreeNode firstChild;
    private TreeNode nextSibling;
    private TreeNode prevSibling;
    public int depth;
    private int indent;
    private int tag;

    public TreeNode(String label, boolean expanded, int indent, int tag) {
        this.label = label;
        int width = (GameConfig.screenWidth << 1) / 3;
        RichText.parse(label, Utils.font, width);
        this.expanded = expanded;
        this.indent = indent;
        this.tag = tag;
    }

    public final void addChild(TreeNode child) {
        TreeNode self = this;
        // The parent link is set on both paths, including when the child becomes the first child.
        child.parent = self;
        if (this.firstChild == null) {
            this.firstChild = child;
            return;
        }
        TreeNode c = this.firstChild;
        // Appending walks the whole sibling chain, so each add costs time proportional to the
        // number of existing children.
        while (c != null) {
            if (c.nextSibling == null) {
                c.nextSibling = child;
                child.prevSibling = c;
                return;
            }
            c = c.nextSibling;
        }
    }

    /**
     * Only the head link is dropped; the detached children keep their own parent and sibling
     * pointers.
     */
    public final void clearChildren() { this.firstChild = null; }
    public final boolean getExpanded() { return expanded; }
    public final void setExpanded(boolean v) { expanded = v; }
    public final TreeNode getParent() { return parent; }
    public final TreeNode getFirstChild() { return firstChild; }
    public final TreeNode getNextSibling() { return nextSibling; }
    public final TreeNode getPrevSibling() { return prevSibling; }
    public final void setParent(TreeNode p) { parent = p; }

    public void draw(Graphics g, int x, int y, boolean selected, NodeRenderer renderer) {
        if (firstChild != null) {
            // Frame 0 marks an expanded node and frame 1 a collapsed one, drawn 14 px left of the
            // content.
            UiAssets.getExpandSprite().drawRegion(g, x - 14, y + 5, this.expanded ? 0 : 1);
        }
        renderer.drawNode(g, x, y, selected, this);
    }

    public final int getIndent() { return indent; }

    public final void removeFromTree() {
        // Removing the head moves the parent's first child to the next sibling; the removed node's
        // own links are left as they were.
        if (parent.firstChild == this) {
            parent.firstChild = nextSibling;
        }
        if (prevSibling != null) prevSibling.nextSibling = nextSibling;
        if (nextSibling != null) nextSibling.prevSibling = prevSibling;
    }

    public final void setLabel(String text) {
        label = text;
        int width = (GameConfig.screenWidth << 1) / 3;
        RichText.parse(text, Utils.font, width);
    }

    public final void clearTag(int value) { tag = -1; }

    public final String getLabel() { return label; }
    public final int getTag() { return tag; }
}
