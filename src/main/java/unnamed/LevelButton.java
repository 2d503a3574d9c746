/*
 * A ButtonRow that also draws a caption of "Lv.", profile.count, a dot and profile.name, taken
 * from the ShopEntry given to setInfo, together with a unit icon. setInfo must be called before
 * painting. reset opens the row fully at once. Nothing is drawn while scrollIndex is 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelButton extends ButtonRow {
    private ShopEntry info;

    public LevelButton(byte[] data, int count) {
        super(data, count);
    }

    @Override
    public final void reset() {
        super.reset();
        scrollToEnd();
    }

    public final void paint(Graphics g) {
        if (scrollIndex == 0) return;

        super.paint(g);

        StringBuffer sb = new StringBuffer();
        sb.append("Lv.").append(info.profile.count).append('.');
        sb.append(info.profile.name);
        String text = sb.toString();
        int textWidth = Utils.textWidth(text, Utils.font);

        // The bottom button is at screenHeight - 35, so subtracting count * 24 puts the caption
        // just above the top button. For example, a 320 px screen with 3 buttons gives 213.
        int baseY = GameConfig.screenHeight - count * 24 - 35;
        int width = textWidth + 40;
        UiRenderer.fillTranslucentRect(g, 17, baseY, width, 24, 0x604C6B, 0xFF);
        UiAssets.drawBox(g, 17, baseY, width, 24);

        Unit.drawIcon(g, info.profile.kind, info.profile.rangeA, info.flag, 0, baseY - 2);

        // The text is centred vertically in the 24 px box, plus one pixel.
        int textY = baseY + (24 - Utils.fontHeight) / 2 + 1;
        GraphicsUtil.drawStringClipped(g, text, 42, textY, 20, 0xFFFFFF);
    }

    public final void setInfo(ShopEntry e) { info = e; }
}
