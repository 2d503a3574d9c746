/*
 * Shows a modal text panel built from the shared camera-state ConfigPacket. enter clears that
 * packet's hasProperties flag, calls sendReset and sets layer 100. update then polls the flag each
 * frame; once a reply sets it, update lays the properties text out into a RichText and raises the
 * layer to 101. paintOverlay draws a translucent bordered panel with a header strip, the source
 * name, a title, the wrapped text and a closing hint. Any key other than -1 releases the node
 * queue tail and pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends MultiStateScreen {
    private ConfigPacket info;
    private RichText textBlock;
    private Rect panel = new Rect(23, 48, 198, 222);

    public final void update() {
        if (this.info.hasProperties) {
            // Clearing the flag makes the text parse once per reply instead of on every frame.
            this.info.hasProperties = false;
            // The four spaces indent the first line. Wrapping at 167 pixels fits inside the
            // 198-wide panel after the 15-pixel left inset used in paintOverlay (15 + 167 = 182).
            this.textBlock = RichText.parse("    " + this.info.properties.text, Utils.font, 167);
            this.layer = 101;
        }
    }

    public final void enter() {
        AudioManager.getInstance().setEnabled(true);
        this.info = PacketRouter.getCameraState();
        // The flag is cleared before the request is sent, so only a reply arriving after sendReset
        // triggers the parse in update.
        this.info.hasProperties = false;
        this.info.sendReset();
        this.layer = 100;
    }

    protected final void handleKeySub(int key) {
        // Key code -1 is excluded, so it does not close the panel.
        if (key != -1) {
            NodeQueue.releaseTail();
            this.pop();
        }
    }

    protected final void handleKeyExtra(int key) {
    }

    protected final void handleKeyMain(int key) {
    }

    protected final void paintOverlay(Graphics g) {
        // An alpha of 204 out of 255 gives a mostly opaque backdrop.
        UiRenderer.fillTranslucentRect(g, this.panel.x, this.panel.y, this.panel.width, this.panel.height, 6311019, 204);
        GraphicsUtil.drawImageClipped(g, UiAssets.pickBoxImage, this.panel.x, this.panel.y, 0, 0, 198, 34);
        UiRenderer.drawBorderedBox(g, this.panel.x, this.panel.y, this.panel.width, this.panel.height);
        StringBuffer sb = new StringBuffer();
        sb.append("[" + info.sourceName + "]");
        // Centres the name text vertically on the 34-pixel header strip, whose middle is panel.y +
        // 17.
        int y = this.panel.y + 17 - Utils.fontHeight / 2;
        UiRenderer.drawOutlinedText(g, sb.toString(), 0, GameConfig.screenCenterX, y, 16776960, 0, 17);
        GraphicsUtil.drawStringClipped(g, UiMessages.guildReportTitle, GameConfig.screenCenterX, this.panel.y + 40, 17, 65280);
        // If text starting 20 pixels below the 56-pixel header area would pass the footer line at
        // panel.y + 195, it starts 10 pixels higher instead. With fontHeight 16, 6 lines reach 56
        // + 20 + 96 = 172 and keep the lower start. 8 lines reach 204, so the text moves up.
        if (panel.y + 56 + 20 + this.textBlock.getLineCount() * Utils.fontHeight > this.panel.y + 195) {
            this.textBlock.paint(g, this.panel.x + 15, this.panel.y + 56 + 10, Utils.fontHeight, 16777215);
        } else {
            this.textBlock.paint(g, this.panel.x + 15, this.panel.y + 56 + 20, Utils.fontHeight, 16777215);
        }

        GraphicsUtil.drawStringClipped(g, UiMessages.pressAnyKeyToClose, GameConfig.screenCenterX, this.panel.y + 195, 17, 16776960);
    }
}
