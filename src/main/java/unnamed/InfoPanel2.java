/*
 * Lays out and draws a dialog panel pinned to the bottom of the screen, with an optional NPC name
 * tag above it and wrapped title text over a content area. The constructor fixes all of the
 * geometry once. render, the arrow methods and callers of getContentArea and getRowCount then read
 * those same Rects.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InfoPanel2 {
    private NpcSprite npc;
    private RichText titleText;
    private int rowCount;
    private int topOffset;
    private int panelHeight;
    private Rect frame;
    private Rect contentArea;

    public InfoPanel2(NpcSprite npc, String text, int lineHeight, int maxLines) {
        int panelWidth = GameConfig.screenWidth - 35;
        this.npc = npc;
        if (text != null)
            this.titleText = RichText.parse(text, Utils.font, panelWidth);

        int textLines = text == null ? 0 : this.titleText.getLineCount();
        // Title lines take rows from a fixed budget of five, so two lines leave three content
        // rows. The frame height therefore always comes to 87 + 5 * lineHeight; with lineHeight 16
        // and two lines, topOffset is 69 and the height is 69 + 50 + 48 = 167.
        this.rowCount = 5 - textLines;

        this.topOffset = 37 + (textLines * lineHeight);
        this.panelHeight = 50;

        this.frame = new Rect();
        this.frame.width = GameConfig.screenWidth;
        this.frame.height = this.topOffset + this.panelHeight + (this.rowCount * lineHeight);
        this.frame.x = 0;
        // Pins the panel's bottom edge to the bottom of the screen.
        this.frame.y = GameConfig.screenHeight - this.frame.height;

        this.contentArea = new Rect(this.frame.x + 10 + 10, this.frame.y + this.topOffset,
                panelWidth, (this.rowCount * lineHeight));
    }

    public final void render(Graphics g) {
        // Background with bevel
        UiRenderer.fillTranslucentRect(g, this.frame.x, this.frame.y + 15, this.frame.width,
                this.frame.height - 15, 6311019, 255);
        // Fill and frame start 15 px below frame.y, leaving that strip for the name tag to
        // overhang.
        UiRenderer.drawFrameStyle(g, 4, this.frame.x, this.frame.y + 15, this.frame.width,
                this.frame.height - 15);

        // NPC name tag (if NPC provided)
        if (this.npc != null) {
            int tagX = 27;
            int tagY = this.frame.y;
            // Tag dimensions - wider if name is long
            int tagWidth = 66;
            if (this.npc.getName().length() > 4) {
                tagWidth = 76;
            }
            int tagHeight = 23;
            UiRenderer.fillTranslucentRect(g, tagX, tagY, tagWidth, tagHeight,
                    6311019, 255);
            UiAssets.drawBox(g, tagX, tagY, tagWidth, tagHeight);

            // NPC face icon with box sprite
            UiAssets.newBoxSprite.drawRegion(g, 10, tagY - 2, 29);
            UiAssets.drawBadge(g, 13, tagY + 1, this.npc.getType());

            // NPC name text (only if name image exists)
            Image nameImg = this.npc.getLabel().getImage();
            if (nameImg != null) {
                // Draw NPC name centered in tag
                int nameX = tagX + (tagWidth / 2) + 2;
                int nameY = tagY + 5;
                GraphicsUtil.drawImageAligned(g, nameImg, nameX, nameY, 0, 0, 
                        nameImg.getWidth(), 14, 17);
            }
        }

        // Content panel
        UiRenderer.drawPanel(g, this.frame.x + 7, this.frame.y + 24,
                this.frame.width - 14, this.frame.height - 24 - 35,
                2305320);

        // Text content
        if (this.titleText != null) {
            // The text ends 5 px above the content area, with the separator 4 px above it.
            int textY = this.contentArea.y - (Utils.fontHeight * this.titleText.getLineCount())
                    - 5;

            GraphicsUtil.clipToScreen(g);

            // Draw the text
            this.titleText.paint(g, this.contentArea.x, textY, Utils.fontHeight, 0xFFFFFF);

            // Separator line above the content area
            GraphicsUtil.fillRectClipped(g, this.contentArea.x - 3, this.contentArea.y - 4,
                    this.contentArea.width + 6, 1, 4675662);
        }
    }

    public final void renderNextButton(Graphics g) {
        // The next arrow sits 3 px below the content area and the previous arrow 8 px above its
        // top, both 5 px left of screen centre.
        UiAssets.drawDirArrow(g, 1, GameConfig.screenCenterX - 5, this.contentArea.y
                + this.contentArea.height + 3);
    }

    public final void renderPrevButton(Graphics g) {
        UiAssets.drawDirArrow(g, 0, GameConfig.screenCenterX - 5, this.contentArea.y - 8);
    }

    public final Rect getContentArea() {
        // Returns the panel's own Rect, so changing it moves what render and the arrows draw.
        return this.contentArea;
    }

    public final int getRowCount() {
        return this.rowCount;
    }
}
