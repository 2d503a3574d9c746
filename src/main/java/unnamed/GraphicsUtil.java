/*
 * Static drawing helpers, each of which sets the Graphics clip before drawing, so no clip from an
 * earlier call carries over. Sheet frames are cut out by clipping to the destination box and
 * drawing the whole image shifted back by the source offset. Screen and game-area sizes come from
 * GameConfig, and text always goes through drawStringClipped with a full-screen clip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {

	public static void clipToScreen(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void clipToGameArea(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.backRect.width, GameConfig.backRect.height);
	}

	public static void drawImageClipped(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h) {
		graphics.setClip(x, y, w, h);
		// Anchor 20 is Graphics.TOP|LEFT. With x=10, srcX=32 and w=16, the image is drawn at -22,
		// so its columns 32 to 47 fall on 10 to 25 inside the clip.
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	public static void drawImageAligned(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int align) {
		// Bits follow the Graphics anchors: 32 (BOTTOM) wins over 2 (VCENTER), and 8 (RIGHT) wins
		// over 1 (HCENTER). For example, x=100 and w=30 with HCENTER draws from 85.
		if ((align & 0x20) == 32) {
			y -= h;
		} else if ((align & 2) == 2) {
			y -= h / 2;
		}
		if ((align & 8) == 8) {
			x -= w;
		} else if ((align & 1) == 1) {
			x -= w / 2;
		}
		graphics.setClip(x, y, w, h);
		graphics.drawImage(image, x - srcX, y - srcY, 20);
	}

	public static final void drawImageFrame(Graphics graphics, Image image, int x, int y, int w, int h, int srcX, int srcY, int transform) {
		switch (transform) {
		case 0: {
			graphics.setClip(x, y, w, h);
			graphics.drawImage(image, x - srcX, y - srcY, 20);
			break;
		}
		// Transforms 1 to 3 keep the region's width and height, so the clip stays w by h.
		// Transform codes outside 0 to 7 draw nothing.
		case 1:
		case 2:
		case 3: {
			graphics.setClip(x, y, w, h);
			graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, 20);
			break;
		}
		case 4:
		case 5:
		case 6:
		case 7: {
			// these transforms rotate the region, so the clip swaps width and height
			graphics.setClip(x, y, h, w);
			graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, 20);
			break;
		}
		}
	}

	public static void drawRectOutline(Graphics graphics, int x, int y, int w, int h, int color) {
		// drawRect covers w+1 by h+1 pixels, so the clip is one pixel wider and taller to keep the
		// right and bottom edges.
		graphics.setClip(x, y, w + 1, h + 1);
		graphics.setColor(color);
		graphics.drawRect(x, y, w, h);
	}

	public static void drawImageAnchored(Graphics graphics, Image image, int x, int y, int containerW, int containerH, int srcX, int srcY, int w, int h, int anchor) {
		int drawX = x;
		// A LEFT (4) or TOP (16) bit keeps the given coordinate. Otherwise centering adds
		// (containerW-w)/2, so a container of 100 and a width of 40 add 30.
		if ((anchor & 4) != 4) {
			if ((anchor & 1) == 1) {
				drawX = x + (containerW - w) / 2;
			} else if ((anchor & 8) == 8) {
				drawX = x + (containerW - w);
			}
		}
		int drawY = y;
		if ((anchor & 16) != 16) {
			if ((anchor & 2) == 2) {
				drawY = y + (containerH - h) / 2;
			} else if ((anchor & 32) == 32) {
				drawY = y + (containerH - h);
			}
		}
		drawImageClipped(graphics, image, drawX, drawY, srcX, srcY, w, h);
	}

	public static void fillRectClipped(Graphics graphics, int x, int y, int w, int h, int color) {
		graphics.setClip(x, y, w, h);
		graphics.setColor(color);
		graphics.fillRect(x, y, w, h);
	}

	public static void drawString(Graphics graphics, String text, int x, int y, int color) {
		drawStringClipped(graphics, text, x, y, 20, color);
	}

	public static void drawStringClipped(Graphics graphics, String text, int x, int y, int anchor, int color) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	public static int drawStringAndAdvance(Graphics graphics, String text, int x, int y, int color) {
		drawStringClipped(graphics, text, x, y, 20, color);
		// Returns the x just past the text as measured in Utils.font, which lets callers chain
		// strings on one line.
		return x + Utils.font.stringWidth(text);
	}

	public static void drawBorder(Graphics graphics, int containerX, int containerY, int containerW, int containerH, int borderW, int borderH, int color) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(color);
		// Fills the left, right, top and bottom strips in turn, so the corners are painted twice.
		graphics.fillRect(containerX, containerY, borderW, containerH);
		graphics.fillRect(containerX + containerW - borderW, containerY, borderW, containerH);
		graphics.fillRect(containerX, containerY, containerW, borderH);
		graphics.fillRect(containerX, containerY + containerH - borderH, containerW, borderH);
	}
}
