/*
 * Draws an NpcSprite's message as wrapped text, optionally beside a column of numbered option
 * buttons inherited from ButtonRow, with a name plate above it. bind must run before paint,
 * because paint reads label and entry. bind also puts the row straight into the fully open state,
 * so the panel shows at once. paint draws nothing while scrollIndex is 0.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoicePanel extends ButtonRow {
    private NpcSprite entry;
    private RichText label;

    public ChoicePanel(byte[] data, int count) {
        super(data, count);
    }

    public final void bind(NpcSprite entry) {
        // The text is narrowed by 90 px to leave room for the button column, or by only 20 px when
        // there are no options.
        int width = GameConfig.screenWidth - 90;
        super.reset();
        scrollToEnd();
        this.entry = entry;
        if (this.count == 0) {
            width = GameConfig.screenWidth - 20;
        }
        this.label = RichText.parse(entry.pickMessage(), Utils.font, width);
    }

    public final void paint(Graphics g) {
        if (scrollIndex == 0) return;

        int lineCount = label.getLineCount();
        int totalHeight = 20 + lineCount * Utils.fontHeight;
        int btnAreaHeight = 0;

        if (count > 0) {
            int startY = 280;
            // The option area is the text height minus 24 but never less than one 24 px slot per
            // option. For example, 3 lines at fontHeight 12 give 56, minus 24 is 32, and with 2
            // options it is raised to 48.
            int optionHeight = totalHeight - 24;
            if (optionHeight <= count * 24) {
                optionHeight = count * 24;
            }
            totalHeight = optionHeight;
            int panelTop = startY - optionHeight;

            UiRenderer.fillTranslucentRect(g, 0, panelTop, GameConfig.screenWidth, GameConfig.screenHeight - panelTop, 0x604C6B, 0xBF);
            UiRenderer.drawFrameStyle(g, 4, 0, panelTop, GameConfig.screenWidth, GameConfig.screenHeight - panelTop);

            int btnY = startY;
            // Buttons stack upward from y = 280, with the last option lowest.
            for (int i = count - 1; i >= 0; i--) {
                UiAssets.drawBox(g, 6, btnY, 66, 24);
                MenuIconCache.getInstance().drawIcon(g, data[i], active && selected == i, 37, btnY + 4, 17);
                if (active) {
                    int borderStyle = (selected == i) ? 0 : 1;
                    UiAssets.drawNumGlyph(g, borderStyle, i + 1, 66, btnY + 15);
                }
                btnY -= 24;
            }
            // This works out to optionHeight, the height of the translucent panel above y = 280.
            btnAreaHeight = startY - panelTop;
        }

        int x = 0;
        int y;

        if (count == 0) {
            y = GameConfig.screenHeight - totalHeight;
        } else {
            // With options, the text box starts 10 px below the panel top, right of the buttons at
            // x = 73, and 20 px taller than the option area.
            y = 280 - btnAreaHeight + 10;
            totalHeight += 20;
            x = 73;
        }

        GraphicsUtil.fillRectClipped(g, x, y, GameConfig.screenWidth - x - 5, totalHeight, 0x604C6B);
        UiRenderer.drawBorderedBox(g, x, y, GameConfig.screenWidth - x - 5, totalHeight);
        label.paintRange(g, x + 8, y + 10, 0, label.getLineCount(), Utils.fontHeight, 0xFFFFFF);

        // The name plate sits 18 px above the text box, or 14 px above the panel top when options
        // are shown.
        int labelY = y - 18;
        if (count > 0) {
            labelY = 280 - btnAreaHeight - 14;
        }
        UiRenderer.fillTranslucentRect(g, 27, labelY, 104, 23, 0x604C6B, 0xFF);
        UiAssets.drawBox(g, 27, labelY, 104, 23);
        UiAssets.newBoxSprite.drawRegion(g, 10, labelY - 2, 29);
        UiAssets.drawBadge(g, 13, labelY + 1, entry.getType());
        Image nameImage = entry.getLabel().getImage();
        // The name image is drawn only when present, clipped to 13 px high.
        if (nameImage != null) {
            GraphicsUtil.drawImageAligned(g, nameImage, 37, labelY + 5, 0, 0, nameImage.getWidth(), 13, 20);
        }
    }
}
