/*
 * Runs a list screen: it asks the server for a list, shows it in a tree view, and shows details
 * for the entry the player picks in a message box. The layer field drives a small state machine:
 * 100 waits for the list, 101 browses, 106 waits for a detail reply and 103 shows the message box.
 * enter() sends command 32, and update() polls the shared inventory state's flags to move between
 * layers. onKey() reacts to keys only in layers 101 and 103, and drawNode() paints each row for
 * the tree view, scrolling labels that are too wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListScreen extends UiNode implements NodeRenderer
{
    private TreeView list;

    public final void update()
    {
        // Each flag is cleared when it is consumed, so one reply causes exactly one move to the
        // next layer.
        if (this.layer == 100)
        {
            if (PacketRouter.getInventoryState().hasBattle)
            {
                PacketRouter.getInventoryState().hasBattle = false;
                this.layer = 101;
            }
        }
        else
        {
            // Only layer 106 has anything more to poll; layers 101 and 103 are driven by keys.
            if (this.layer != 106)
            {
                return;
            }

            if (PacketRouter.getInventoryState().hasTitle)
            {
                PacketRouter.getInventoryState().hasTitle = false;
                // A titleType of 0 shows the name and description joined by the "/m" marker, and 1
                // shows a fixed notice; with any other value the flag is cleared but the layer
                // stays 106.
                byte categoryKind = PacketRouter.getInventoryState().titleType;
                StringBuffer buffer = new StringBuffer();
                if (categoryKind == 0)
                {
                    buffer.append(PacketRouter.getInventoryState().titleName);
                    buffer.append("/m");
                    buffer.append(PacketRouter.getInventoryState().titleDesc);
                    MessageBox.getInstance().showWithMode(buffer.toString(), (byte)1);
                    this.layer = 103;
                    return;
                }

                if (categoryKind == 1)
                {
                    buffer.append(UiMessages.categoryNotice);
                    MessageBox.getInstance().showWithMode(buffer.toString(), (byte)1);
                    this.layer = 103;
                    return;
                }
            }
        }
    }

    public final void enter()
    {
        AudioManager.getInstance().setEnabled(true);
        // Fills the hint's placeholders in order with the four control labels.
        String controlsText = Result.fillStrings(UiMessages.mouseShortcutHint, new String[]{GameConfig.okLabel, GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.startLabel});
        UiRenderer.showNotice(controlsText);
        this.list = new TreeView(Utils.fontHeight + 4);
        this.list.setRenderer(this);
        // The list is stored in the shared state, and hasBattle is cleared before the request is
        // sent, so a flag left over from earlier cannot end layer 100 before this request is
        // answered.
        PacketRouter.getInventoryState().itemList = this.list;
        PacketRouter.getInventoryState().hasBattle = false;
        Packet packet = new Packet();
        packet.setCommand(32);
        PacketRouter.getInventoryState().send(packet);
        this.layer = 100;
    }

    public final void onKey(int key)
    {
        if (this.layer == 101)
        {
            Result result = this.list.handleKey(key);
            // Code 1 from the tree view leaves the screen, and code 0 acts on the selected node.
            if (result.code == 1)
            {
                this.pop();
            }
            else if (result.code == 0)
            {
                TreeNode node = this.list.findSelected();
                // Tag 0 requests details for the node and tag 2 opens TipScreen; nodes with other
                // tags do nothing.
                if (node.getTag() == 0)
                {
                    // Cleared before sending for the same reason as hasBattle in enter(): only the
                    // reply to this request may end layer 106.
                    PacketRouter.getInventoryState().hasTitle = false;
                    int index = node.getIndent();
                    Packet packet = new Packet();
                    packet.setCommand(546);
                    // The body is sized to exactly the one int written next.
                    packet.setBody(new byte[4]);
                    packet.writeInt(index);
                    PacketRouter.getInventoryState().send(packet);
                    this.layer = 106;
                }
                else if (node.getTag() == 2)
                {
                    AudioManager.ready = true;
                    this.push(TipScreen.getInstance());
                }
            }
        }
        else
        {
            // Layers 100 and 106 ignore keys while a reply is pending.
            if (this.layer != 103)
            {
                return;
            }

            if (MessageBox.getInstance().handleKey(key).code == 1)
            {
                this.layer = 101;
            }
        }
    }

    public final void render(Graphics g)
    {
        UiRenderer.paintBackdrop(g, 0);
        this.list.paint(g);
        UiRenderer.drawEntry(g, MenuIconCache.getInstance().createMenuItem((byte)32, true));
        UiRenderer.drawNotice(g);
        if ((this.layer == 100) || (this.layer == 106))
        {
            UiRenderer.drawHeaderLeft(g);
        }

        if (this.layer == 103)
        {
            MessageBox.getInstance().paint(g);
        }
    }

    public final void drawNode(Graphics canvas, int x, int y, boolean selected, TreeNode node)
    {
        // The row box is the label width plus 6, capped at the space left of a 25-pixel right
        // margin; for example, an 80-pixel label at x 20 on a 240-wide screen gets a box min(86,
        // 195) = 86 wide.
        int actualWidth = Utils.font.stringWidth(node.getLabel()) + 6;
        int availableWidth = GameConfig.screenWidth - x - 25;
        if (availableWidth > actualWidth)
        {
            availableWidth = actualWidth;
        }

        int rowHeight = this.list.getRowsPerPage() - 2;

        canvas.setClip(x, y, availableWidth, rowHeight);

        canvas.setColor(0x32213D);
        // Two overlapping rectangles, each one pixel short on one axis, give a box with its corner
        // pixels cut.
        canvas.fillRect(x, y + 1, availableWidth, rowHeight - 2);
        canvas.fillRect(x + 1, y, availableWidth - 2, rowHeight);

        int marqueeOffset = 0;
        if (selected)
        {
            UiAssets.drawBox(canvas, x - 1, y - 1, availableWidth + 2, rowHeight + 2);

            canvas.setColor(0xFDC363);
            // A selected label wider than its box scrolls: list.maxRows is used as a counter that
            // drops by one per paint. With a label width of 300 and a box of 195, the offset runs
            // -1 to -301 and is then reset to 195, so the text comes back in from the right.
            if (actualWidth > availableWidth)
            {
                this.list.maxRows--;
                if (-this.list.maxRows > actualWidth)
                {
                    this.list.maxRows = availableWidth;
                }

                marqueeOffset = this.list.maxRows;
            }
            else
            {
                this.list.maxRows = 0;
            }
        }
        else
        {
            canvas.setColor(0xFFFFFF);
        }

        canvas.setClip(x, y, availableWidth, rowHeight);
        canvas.drawString(node.getLabel(), x + 4 + marqueeOffset, y + 1, Graphics.TOP | Graphics.LEFT);

        // The clip is restored to the whole screen so later drawing is not confined to this row.
        canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }
}
