package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Tree node that hands all drawing to the renderer given to draw. Nothing here reads its three
 * style bytes.
 */
public final class OptionItem extends TreeNode {
    public byte spacing;
    public byte borderStyle;
    public byte mode;

    /** The {@code expanded} argument is ignored; the node always starts collapsed. */
    public OptionItem(String label, boolean expanded, int tag, int slot) {
        super(label, false, tag, slot);
    }

    /** Forwards the node to the supplied tree renderer. */
    public final void draw(Graphics g, int y, int width, boolean focused, NodeRenderer renderer) {
        renderer.drawNode(g, y, width, focused, this);
    }
}
