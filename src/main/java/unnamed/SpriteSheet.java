/*
 * Holds a sheet image and its regions and draws one region in several ways. A region row is {srcX,
 * srcY, width, height}. The plain draws set the clip to the destination rectangle and draw the
 * whole image offset by the region's source corner. The other draws pass the region to
 * GraphicsUtil helpers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public short[][] regions;
    public Image image;

    /**
     * The clip set here replaces the current clip and is left in place afterwards.
     */
    public final void drawRegion(Graphics g, int x, int y, int index) {
        short[] region = this.regions[index];
        g.setClip(x, y, region[2], region[3]);
        g.drawImage(this.image, x - region[0], y - region[1], 20);
    }

    public final void drawRegionFlipped(Graphics g, int x, int y,
            int index, int flip) {
        short[] region = this.regions[index];
        GraphicsUtil.drawImageAligned(g, this.image, x, y, region[0],
                region[1], region[2], region[3], flip);
    }

    /**
     * A width or height of 0 or less draws a single tile on that axis. The last tile on each axis
     * is cut short: a 16-pixel-wide region over width 40 draws columns at 0, 16 and 32 with widths
     * 16, 16 and 8.
     */
    public final void drawRegionTiled(Graphics g, int x, int y, int width,
            int height, int index) {
        short[] region = this.regions[index];
        short regionX = region[0];
        short regionY = region[1];
        short regionWidth = region[2];
        short regionHeight = region[3];
        int startX = x;
        int startY = y;
        int maxX = width;
        int maxY = height;
        Image tile = this.image;
        Graphics graphics = g;
        if (maxX <= 0) {
            maxX = regionWidth;
        }
        if (maxY <= 0) {
            maxY = regionHeight;
        }
        for (int offsetX = 0; offsetX < maxX; offsetX += regionWidth) {
            int clipWidth = offsetX + regionWidth > maxX ? maxX - offsetX
                    : regionWidth;
            for (int offsetY = 0; offsetY < maxY; offsetY += regionHeight) {
                int clipHeight = offsetY + regionHeight > maxY ? maxY - offsetY
                        : regionHeight;
                GraphicsUtil.drawImageClipped(
                        graphics, tile,
                        offsetX + startX, offsetY + startY,
                        regionX, regionY,
                        clipWidth, clipHeight);
            }
        }
    }

    public final void drawRegionScaled(Graphics g, int x, int y, int offsetX,
            int offsetY, int index, int mode) {
        short[] region = this.regions[index];
        GraphicsUtil.drawImageAnchored(g, this.image, x, y, offsetX, offsetY,
                region[0], region[1], region[2], region[3], mode);
    }

    /**
     * Trims the region to the clip rectangle by moving its edges, while the image stays anchored
     * at (x - regionX, y - regionY) so the pixels do not move. For example, x=5, clipX=10 and
     * regionWidth 20 give drawX 10 and drawWidth 15. On each axis, only one side is trimmed.
     */
    public final void drawFrame(Graphics g, int x, int y, int index,
            int clipX, int clipY, int clipWidth, int clipHeight) {
        short[] region = this.regions[index];
        short regionX = region[0];
        short regionY = region[1];
        short regionWidth = region[2];
        short regionHeight = region[3];
        int drawX = x;
        int drawY = y;
        int drawWidth = regionWidth;
        int drawHeight = regionHeight;
        if (x < clipX) {
            drawX = clipX;
            drawWidth = regionWidth + x - clipX;
        } else if (x + regionWidth > clipX + clipWidth) {
            drawWidth = clipX + clipWidth - x;
        }
        if (y < clipY) {
            drawY = clipY;
            drawHeight = regionHeight + y - clipY;
        } else if (y + regionHeight > clipY + clipHeight) {
            drawHeight = clipY + clipHeight - y;
        }
        g.setClip(drawX, drawY, drawWidth, drawHeight);
        g.drawImage(this.image, x - regionX, y - regionY, 20);
    }
}
