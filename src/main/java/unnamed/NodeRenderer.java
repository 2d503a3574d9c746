/*
 * Callback that TreeNode.draw calls to paint one node's content once the expand marker is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface NodeRenderer {
    void drawNode(Graphics g, int x, int y, boolean selected, TreeNode node);
}
