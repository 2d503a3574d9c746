/*
 * Shows a table of return-money ranges from the server, with the accumulated profit below it.
 * enter sends packet 17 and sets layer 100. update then polls the shared ItemPacket until hasRange
 * is set. It turns each range and the start/end pair into RichText labels, builds a
 * ReturnMoneyList over rangeCount rows and switches to layer 101, the only layer that takes keys.
 * The screen paints each row through drawItem and the column captions through draw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ReturnMoneyScreen extends UiNode implements CursorPainter, ItemPainter {
    private ReturnMoneyList list;
    private ItemPacket returnData;
    private RichText[] amountLabels;
    private RichText totalLabel;
    private RichText hintLabel;

    public final void enter() {
        this.returnData = PacketRouter.getFriendState();
        // Cleared before sending, so update waits until the reply sets it again.
        this.returnData.hasRange = false;
        ItemPacket data = this.returnData;
        data.send(new Packet(17));
        // Layer 100 means waiting for the reply, and until it comes onKey ignores keys.
        layer = 100;
    }

    public final void onKey(int key) {
        if (layer == 101) {
            Result result;
            // Only a result code of 1 from the list, closing the screen, is acted on.
            if ((result = list.handleKey(key)).code == 1) {
                this.pop();
            }
        }
    }

    public final void update() {
        // Waiting for the server reply, then build the labels and the list
        if (layer == 100 && returnData.hasRange) {
            returnData.hasRange = false;
            amountLabels = new RichText[returnData.rangeCount];
            for (int index = 0; index < returnData.rangeCount; index++) {
                ItemInfo info = returnData.ranges[index];
                String colorString = new StringBuffer(String.valueOf(info.price)).append(
                                info.rank == 0 ? RichText.dotTag() : RichText.barTag()).toString();
                amountLabels[index] = RichText.parse(colorString,
                                Utils.font, 999);
            }
            {
                StringBuffer textBuilder = new StringBuffer();
                // The total reads rangeStart followed by dotTag, then rangeEnd followed by barTag;
                // for example 120 and 30 become "120" + dot tag + "30" + bar tag.
                textBuilder.append(returnData.rangeStart).append(RichText.dotTag());
                textBuilder.append(returnData.rangeEnd).append(RichText.barTag());
                totalLabel = RichText.parse(textBuilder.toString(),
                                Utils.font, 999);
            }
            {
                // Only the hint is wrapped, to the screen width minus 20.
                hintLabel = RichText.parse(UiMessages.profitNextRound,
                                Utils.font, GameConfig.screenWidth - 20);
            }
            {
                list = new ReturnMoneyList(this);
                list.init(returnData.rangeCount);
                SpriteFrame titleBackground;
                (titleBackground = new SpriteFrame()).image = UiAssets.loadUiImage("returnmoney");
                titleBackground.frameInfo = new Rect(0, 0, 86, 11);
                list.setItemsWithTitle(titleBackground, null);
                list.setItemPainter((ItemPainter) this);
                list.setCursorPainter((CursorPainter) this);
            }
            // From here on onKey forwards keys to the list, and render paints the list instead of
            // the waiting header.
            layer = 101;
            return;
        }
    }

    public final void render(Graphics canvas) {
        if (layer == 100) {
            // While waiting, the previous screen stays visible under the header.
            if (this.prev != null) {
                this.prev.render(canvas);
            }
            UiRenderer.drawHeaderLeft(canvas);
            return;
        }
        if (layer == 101) {
            list.paint(canvas);
            UiRenderer.drawIntro(canvas);
            int x = 31;
            // For example, a screen height of 320 puts the profit line at y 200.
            int y = GameConfig.screenHeight - 50 - 70;
            String accumulatedProfit = UiMessages.accumulatedProfit;
            GraphicsUtil.drawString(canvas, accumulatedProfit,
                            x, y, 0xFFFF00);
            // The total label starts 10 pixels past the caption's measured width, and the black
            // box behind it reaches 1 pixel beyond the label on every side.
            x = x + Utils.font.stringWidth(accumulatedProfit) + 10;
            GraphicsUtil.fillRectClipped(canvas, x - 1, y - 1, totalLabel.getLineWidth(0) + 2, Utils.fontHeight + 2, 0x000000);
            GraphicsUtil.drawString(canvas, accumulatedProfit,
                            31, y, 0xFFFF00);
            totalLabel.paintParagraph(canvas, 0, x, y, 0xFFFFFF);
            // The hint goes 25 pixels below the profit line and back at x 31.
            y += 25;
            hintLabel.paint(canvas, x = 31, y,
                            Utils.fontHeight, 0xFFFF00);
        }
    }

    public final void draw(Graphics canvas, int x, int y) {
        // The captions sit at offsets 0, 80 and 150, the same columns drawItem uses for name,
        // description and amount.
        y += 5;
        SpriteSheet caption = UiAssets.getLineCaption();
        caption.drawRegion(canvas, x, y, 0);
        caption.drawRegion(canvas, x + 80, y, 25);
        caption.drawRegion(canvas, x + 150, y, 35);
    }

    public final void drawItem(Graphics canvas, int index, int x, int y) {
        String nameText = returnData.ranges[index].name;
        String descriptionText = returnData.ranges[index].description;
        GraphicsUtil.drawString(canvas, nameText,
                        x, y, 0xFFFFFF);
        GraphicsUtil.drawString(canvas, descriptionText,
                        x + 80, y, 0xFFFFFF);
        // The clip is reset before the amount label is painted in the third column.
        GraphicsUtil.clipToScreen(canvas);
        amountLabels[index].paintParagraph(canvas, 0,
                        x + 150, y, 0xFFFFFF);
    }
}
