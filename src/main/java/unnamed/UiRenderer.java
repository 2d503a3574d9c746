/*
 * Static drawing helpers for menu screens: translucent backdrops, sprite-built frames and borders,
 * outlined text, numbers built from digit glyphs, a tab strip and a row of item boxes, plus key
 * handlers that move a tab page or a box selection. Drawing and input share static state: setItems
 * and setPage feed drawItemStrip and navigationAction, while setCount and setSelectedIndex feed
 * drawItemRow and scrollAction. items starts null, so setItems must run before drawItemStrip is
 * used. The number helpers share one digits buffer and return the x where the next glyph can go,
 * so their calls can be chained.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UiRenderer {
	/**
	 * Scratch buffer shared by the number helpers, filled ones-digit-first; ten slots hold every
	 * digit of an int magnitude.
	 */
	private static int[] digits = new int[10];
	/**
	 * Index of the selected tab in items; stays -1 until setItems resets it to 0.
	 */
	private static byte page = -1;
	private static byte[] items = null;
	/**
	 * One 16x16 block of ARGB pixels, allocated on first translucent fill and reused afterwards.
	 */
	private static int[] fillPattern;
	private static byte selectedIndex = -1;
	private static int count;
	/**
	 * Blink counter for the highlighted item box, cycling 0..3.
	 */
	private static byte frame;
	private static int dotPhase = 0;
	private static TextBox textBox;
	private static InfoPanel infoPanel = new InfoPanel();

	/**
	 * The backdrop is drawn first so that the style-4 frame below row 15 sits on top of it and is
	 * not tinted.
	 */
	public static void paintFrame(Graphics g, int type) {
		paintBackdrop(g, type);
		paintBottomBar(g, 15);
	}

	/**
	 * Types 2 and 0 each pick their own tint, and any other type uses the third colour. Alpha 191
	 * lets the previous frame show through, dimmed.
	 */
	public static void paintBackdrop(Graphics g, int type) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int color;
		if (type == 2) {
			color = 1712158;
		} else if (type == 0) {
			color = 6311019;
		} else {
			color = 2305320;
		}

		fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, color, 191);
	}

	/**
	 * Frames the area from y = size down to the bottom of the screen with style 4, then resets the
	 * clip to the full screen for later callers.
	 */
	private static void paintBottomBar(Graphics g, int size) {
		drawFrameStyle(g, 4, 0, size, GameConfig.screenWidth, GameConfig.screenHeight - size);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Draws the outline colour at the four one-pixel orthogonal offsets, plus the four diagonals
	 * when mode is non-zero, and then draws the text colour last so the text stays on top of its
	 * outline.
	 */
	public static void drawOutlinedText(Graphics g, String text, int mode, int x, int y, int textColor, int outlineColor, int anchor) {
		g.setColor(outlineColor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		if (mode != 0) {
			g.drawString(text, x - 1, y - 1, anchor);
			g.drawString(text, x + 1, y + 1, anchor);
			g.drawString(text, x + 1, y - 1, anchor);
			g.drawString(text, x - 1, y + 1, anchor);
		}

		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Anchor 20 is Graphics.TOP | Graphics.LEFT.
	 */
	public static void drawOutlinedText(Graphics g, String text, int mode, int x, int y, int textColor, int outlineColor) {
		drawOutlinedText(g, text, mode, x, y, textColor, outlineColor, 20);
	}

	/**
	 * Negative modes fall back to 0. The digits of the magnitude go ones-first into digits, and
	 * there is always at least one so that 0 draws. A minus glyph comes first for negative values.
	 * Modes 6 and 7 use 5-pixel skill glyphs, stepping 5 or 4 pixels; other modes step by
	 * digitSize[0]. Example: -42 in mode 6 stores 2, 4, draws the minus, then 4 and 2, and returns
	 * x + digitSize[0] + 10.
	 */
	public static int drawNumber(Graphics g, int mode, int value, int x, int y) {
		if (mode < 0) {
			mode = 0;
		}

		int digitCount = 0;
		int temp = value < 0 ? -value : value;

		while (true) {
			digits[digitCount++] = temp % 10;
			if (temp < 10) {
				break;
			}
			temp /= 10;
		}

		if (value < 0) {
			UiAssets.drawMinus(g, mode, x, y);
			x += UiAssets.digitSize[0];
		}

		for (int i = digitCount - 1; i >= 0; --i) {
			if (mode == 6) {
				GraphicsUtil.drawImageClipped(g, UiAssets.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
				x += 5;
			} else if (mode == 7) {
				GraphicsUtil.drawImageClipped(g, UiAssets.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
				x += 4;
			} else {
				UiAssets.drawDigit(g, mode, digits[i], x, y);
				x += UiAssets.digitSize[0];
			}
		}

		return x;
	}

	/**
	 * Mirror of drawNumber with x as the right edge: x moves 6 pixels left first, then digits are
	 * drawn ones-first while moving leftward, and the minus comes last. The return value is the x
	 * left of the last glyph. Example: 42 in mode 6 at x 100 draws 2 at 94 and 4 at 89, and
	 * returns 84.
	 */
	public static int drawNumberRightAligned(Graphics g, int mode, int value, int x, int y) {
		int digitCount = 0;
		int temp = Math.abs(value);

		while (true) {
			digits[digitCount++] = temp % 10;
			if (temp < 10) {
				break;
			}
			temp /= 10;
		}

		x -= 6;

		for (int i = 0; i < digitCount; i++) {
			if (mode == 6) {
				GraphicsUtil.drawImageClipped(g, UiAssets.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
				x -= 5;
			} else if (mode == 7) {
				GraphicsUtil.drawImageClipped(g, UiAssets.skillNumImage, x, y, digits[i] * 5, 0, 5, 7);
				x -= 4;
			} else {
				UiAssets.drawDigit(g, mode, digits[i], x, y);
				x -= UiAssets.digitSize[0];
			}
		}

		if (value < 0) {
			UiAssets.drawMinus(g, mode, x, y);
			x -= UiAssets.digitSize[0];
		}

		return x;
	}

	/**
	 * Draws value1, then a minus glyph at its end, then value2 one digitSize step further on, so 3
	 * and 5 read as 3-5. Returns the x after value2.
	 */
	public static int drawSeparatedNumber(Graphics g, int mode, int value1, int value2, int x, int y) {
		x = drawNumber(g, mode, value1, x, y);
		UiAssets.drawMinus(g, mode, x, y);
		x = drawNumber(g, mode, value2, x + UiAssets.digitSize[0], y);
		return x;
	}

	/**
	 * Always draws in mode 0, whatever mode is passed. The slash is one pixel past the end of
	 * value1, and value2 starts 5 pixels past that end.
	 */
	public static int drawSlashedNumber(Graphics g, int mode, int value1, int value2, int x, int y) {
		x = drawNumber(g, 0, value1, x, y);
		UiAssets.drawSlash(g, 0, ++x, y);
		x += 4;
		x = drawNumber(g, 0, value2, x, y);
		return x;
	}

	/**
	 * Here x is the slash position: value1 is right-aligned to end left of it, and value2 starts 4
	 * pixels to its right, all in mode 0.
	 */
	public static void drawDividedNumber(Graphics g, int mode, int value1, int value2, int x, int y) {
		drawNumberRightAligned(g, 0, value1, x, y);
		UiAssets.drawSlash(g, 0, x, y);
		x += 4;
		drawNumber(g, 0, value2, x, y);
	}

	/**
	 * Draws right to left: value2 ends at x, the slash goes one pixel right of the x returned for
	 * value2's left edge, and value1 is right-aligned from that same returned x.
	 */
	public static void drawRange(Graphics g, int mode, int value1, int value2, int x, int y) {
		x = drawNumberRightAligned(g, 0, value2, x, y);
		UiAssets.drawSlash(g, 0, x + 1, y);
		drawNumberRightAligned(g, 0, value1, x, y);
	}

	/**
	 * Draws value1, a separator glyph and value2 in mode 0 at row 32, with value2 starting 3
	 * pixels past value1's end.
	 */
	public static int drawPair(Graphics g, int mode, int value1, int value2, int x, int y) {
		x = drawNumber(g, 0, value1, x, 32);
		UiAssets.drawSeparator(g, 0, ++x, 32);
		x += 2;
		x = drawNumber(g, 0, value2, x, 32);
		return x;
	}

	/**
	 * Subtracting the font baseline from y makes y act as the baseline for the "." string, and a
	 * 1x1 dot at y+6 in color is added. value2 below 10 gets a leading 0, so 3 and 7 read as 3.07,
	 * followed by a trailing symbol glyph.
	 */
	public static int drawClock(Graphics g, int mode, int value1, int value2, int x, int y, int color) {
		x = drawNumber(g, mode, value1, x, y);
		++x;
		g.drawString(".", x, y - Utils.font.getBaselinePosition(), 20);
		GraphicsUtil.fillRectClipped(g, x + 1, y + 6, 1, 1, color);
		x += 4;
		if (value2 < 10) {
			x = drawNumber(g, mode, 0, x, y);
		}

		x = drawNumber(g, mode, value2, x, y);
		UiAssets.drawSymbol(g, mode, ++x, y);
		x += UiAssets.digitSize[0];
		return x;
	}

	/**
	 * Places two drawClock readings at row 235: value1 and value2 in mode 0 in white, then value3
	 * and value4 in mode 2 between parentheses drawn at row 230. The inner reading starts at the x
	 * returned by drawLabelEnd.
	 */
	public static int drawParenthesizedPair(Graphics g, int mode, int type, int value1, int value2, int value3, int value4, int x, int y, int margin, int color) {
		x = drawClock(g, 0, value1, value2, x, 235, 16777215);
		++x;
		GraphicsUtil.drawString(g, "(", x, 230, 65535);
		x += 4;
		x = drawClock(g, 2, value3, value4, UiAssets.drawLabelEnd(g, x + 1, 235), 235, 65535) + 1;
		GraphicsUtil.drawString(g, ")", x, 230, 65535);
		x += 4;
		return x;
	}

	public static void drawPanel(Graphics g, int x, int y, int width, int height, int color) {
		// Default interior alpha of 204.
		drawPanelFrame(g, x, y, width, height, color, 204);
	}

	/**
	 * The fill is inset one pixel on every side and drawn before the sprite border, so the border
	 * always ends up on top.
	 */
	public static void drawPanelFrame(Graphics g, int x, int y, int width, int height, int color, int alpha) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(color);
		fillTranslucentRect(g, x + 1, y + 1, width - 2, height - 2, color, alpha);
		drawBorderedBox(g, x, y, width, height);
	}

	/**
	 * Alpha 255 becomes a plain fillRect. Otherwise the buffer is refilled only when its first
	 * entry differs from alpha<<24 | color, so repeated fills in the same colour skip the loop.
	 * color should be a 24-bit RGB value because it is ORed with the shifted alpha.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
		if (alpha == 255) {
			g.setClip(x, y, width, height);
			g.setColor(color);
			g.fillRect(x, y, width, height);
		} else {
			if (fillPattern == null) {
				fillPattern = new int[256];
			}

			if (fillPattern[0] != (alpha << 24 | color)) {
				for (int i = 0; i < fillPattern.length; i++) {
					fillPattern[i] = alpha << 24 | color;
				}
			}

			// tile a 16x16 ARGB block over the clipped area
			g.setClip(x, y, width, height);
			for (int xi = 0; xi < width; xi += 16) {
				for (int yi = 0; yi < height; yi += 16) {
					// MicroEmulator's drawRGB ignores the clip and fails past the screen: draw the tile's part within both
					int tx = Math.max(x + xi, 0);
					int ty = Math.max(y + yi, 0);
					// Each tile is cut to both the rect and the screen. Example: a 40-wide rect at
					// x 0 yields tiles 16, 16 and 8 pixels wide, the last one cut at x + width.
					int tw = Math.min(Math.min(x + xi + 16, x + width), GameConfig.screenWidth) - tx;
					int th = Math.min(Math.min(y + yi + 16, y + height), GameConfig.screenHeight) - ty;
					if (tw > 0 && th > 0) g.drawRGB(fillPattern, 0, 16, tx, ty, tw, th, true);
				}
			}
		}
	}

	/**
	 * Delegates at the origin with isSelected forced false, so no index glyphs are drawn.
	 */
	public static void drawItems(Graphics g, SpriteFrame[] items, SpriteFrame[] nums, boolean isSelected, boolean showDetails) {
		drawItemRow(g, items, nums, false, showDetails, 0, 0);
	}

	/**
	 * Lays out count boxes 45 pixels apart, starting at (x+6, y+24); box 2, for example, starts at
	 * x+96. With showDetails, the box at selectedIndex gets a black fill and arrow markers; every
	 * other box gets the normal fill, two corner sprites and an outline. A second pass draws
	 * nums[i] for the selected box and items[i] for the rest, skipping nulls. Both arrays need at
	 * least count entries.
	 */
	public static void drawItemRow(Graphics g, SpriteFrame[] items, SpriteFrame[] nums, boolean isSelected, boolean showDetails, int x, int y) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		x += 6;
		y += 24;
		int width = 45;

		for (int i = 0; i < count; i++) {
			if (selectedIndex == i && showDetails) {
				GraphicsUtil.fillRectClipped(g, x + i * width, y, 44, 19, 0);
				// Advances only while a highlighted box is painted, so the arrows alternate
				// between two positions every two calls.
				frame = (byte) ((frame + 1) % 4);
				if (frame / 2 == 0) {
					UiRenderer.drawArrowPair(g, x + i * width, y, 44);
				} else {
					UiRenderer.drawArrowPair(g, x + i * width + 1, y + 1, 42);
				}
			} else {
				GraphicsUtil.fillRectClipped(g, x + i * width, y, 44, 19, 2239527);
				UiAssets.newBoxSprite.drawRegion(g, x + i * width, y, 40);
				UiAssets.newBoxSprite.drawRegion(g, x - 6 + width * (i + 1), y, 42);
				GraphicsUtil.drawRectOutline(g, x + i * width, y, 42, 19, 12630188);
			}
		}

		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		for (int i = 0; i < UiRenderer.count; i++) {
			if (selectedIndex == i) {
				if (nums[i] != null) {
					// Anchor 17 is HCENTER | TOP, placing the icon 21 pixels into its box. The
					// glyph drawn 13 pixels further right is the 1-based box number.
					nums[i].draw(g, x + 15 + i * width + 6, 3 + y, 17);
				}

				if (isSelected) {
					UiAssets.drawNumGlyph(g, 0, i + 1, x + 15 + i * width + 6 + 13, 4 + y);
				}
			} else {
				if (items[i] != null) {
					items[i].draw(g, x + 15 + i * width + 6, 3 + y, 17);
				}

				if (isSelected) {
					UiAssets.drawNumGlyph(g, 1, i + 1, x + 15 + i * width + 6 + 13, 4 + y);
				}
			}
		}
	}

	/**
	 * Region 38 goes at x and region 39 at x + width - 5, so the pair brackets a span width pixels
	 * wide.
	 */
	public static void drawArrowPair(Graphics g, int x, int y, int width) {
		UiAssets.newBoxSprite.drawRegion(g, x, y, 38);
		UiAssets.newBoxSprite.drawRegion(g, x + width - 5, y, 39);
	}

	/**
	 * Tabs share the screen width evenly, capped at 66 pixels each. Unselected tabs come first,
	 * from source row 22 of the tab image. Then the frame below row 18 is drawn, and the selected
	 * tab goes last, from source row 0, so it overlaps both. An empty items array stops after the
	 * backdrop, before any division.
	 */
	public static void drawItemStrip(Graphics g, boolean isSelected) {
		paintBackdrop(g, 0);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (items.length == 0) {
			return;
		}

		int i = GameConfig.screenWidth / items.length;
		if (i > 66) {
			i = 66;
		}

		for (int index = 0; index < items.length; index++) {
			if (page != index) {
				int xi = index * i;
				int xti = xi + 33;
				GraphicsUtil.drawImageClipped(g, UiAssets.getTabSelect(), xi, 0, 0, 22, 66, 19);
				MenuIconCache.getInstance().drawIcon(g, items[index], false, xti, 4, 17);
			}
		}

		paintBottomBar(g, 18);
		// Pulls the selected tab left if it would run past the edge. Example: a 240-wide screen
		// with 5 items gives 48-pixel spacing, so page 4 at 192 moves to 174.
		int xi = page * i;
		if (xi + 66 > GameConfig.screenWidth) {
			xi = GameConfig.screenWidth - 66;
		}

		int xti = xi + 33;
		GraphicsUtil.drawImageClipped(g, UiAssets.getTabSelect(), xi, 0, 0, 0, 66, 22);
		MenuIconCache.getInstance().drawIcon(g, items[page], isSelected, xti, 4, 17);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Passes the frame's stored source rectangle, so only that frame of its image is shown.
	 */
	public static void drawEntry(Graphics g, SpriteFrame frame) {
		drawImageDialog(g, frame.image, frame.frameInfo.x, frame.frameInfo.y, frame.frameInfo.width, frame.frameInfo.height);
	}

	/**
	 * Draws a full-screen style-4 frame, then an opaque panel at (3,7) 27 pixels tall. The image
	 * region is then placed at half the screen width and y 20 with anchor 3.
	 */
	public static void drawImageDialog(Graphics g, Image image, int x, int y, int width, int height) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		drawPanelFrame(g, 3, 7, GameConfig.screenWidth - 6, 27, 3285309, 255);
		GraphicsUtil.drawImageAligned(g, image, GameConfig.screenWidth >> 1, 20, x, y, width, height, 3);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Region entries are read as x, y, width and height, in the order drawImageDialog takes them.
	 */
	public static void drawSpriteFrame(Graphics g, SpriteSheet sprite, int regionId) {
		short[] region = sprite.regions[regionId];
		drawImageDialog(g, sprite.image, region[0], region[1], region[2], region[3]);
	}

	/**
	 * Order of layers: a black header box with sprites at the top left, the frame below row 15,
	 * overlay region 52, and finally the given sprite drawn flipped at (21,2).
	 */
	public static void drawHeaderSprite(Graphics g, SpriteSheet sprite, int id) {
		paintBackdrop(g, 0);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		SpriteSheet sheet = UiAssets.newBoxSprite;
		GraphicsUtil.fillRectClipped(g, 7, 2, 31, 16, 0);
		sheet.drawRegion(g, 4, 1, 30);
		sheet.drawRegion(g, 36, 1, 33);
		GraphicsUtil.fillRectClipped(g, 7, 0, 30, 1, 0);
		GraphicsUtil.fillRectClipped(g, 7, 1, 31, 1, 14473689);
		paintBottomBar(g, 15);
		sheet.drawRegion(g, 0, 0, 52);
		sprite.drawRegionFlipped(g, 21, 2, 3, 17);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Anchors 20, 24, 36 and 40 are the Graphics TOP/BOTTOM with LEFT/RIGHT pairs, so each style
	 * places four pieces at the box corners. Style 1 adds a fill and an outline and puts the
	 * corners two pixels outside the box. Style 2 builds clipped corners from a one-pixel inset
	 * fill and two offset outlines. Style 5 tiles only the edges, sized by the regions' own
	 * dimensions. Any other style draws nothing.
	 */
	public static void drawFrameStyle(Graphics g, int style, int x, int y, int width, int height) {
		if (style == 1) {
			GraphicsUtil.fillRectClipped(g, x, y, width, height, 3285309);
			GraphicsUtil.drawRectOutline(g, x, y, width, height, 11049389);
			SpriteSheet sheet = UiAssets.newBoxSprite;
			sheet.drawRegionScaled(g, x - 2, y - 2, width + 4, height + 4, 8, 20);
			sheet.drawRegionScaled(g, x - 2, y - 2, width + 4, height + 4, 9, 24);
			sheet.drawRegionScaled(g, x - 2, y - 2, width + 4, height + 4, 10, 36);
			sheet.drawRegionScaled(g, x - 2, y - 2, width + 4, height + 4, 11, 40);
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		} else if (style == 2) {
			GraphicsUtil.fillRectClipped(g, x + 1, y + 1, width - 2, height - 2, 1645849);
			GraphicsUtil.drawRectOutline(g, x + 1, y, width - 2, height, 6052956);
			GraphicsUtil.drawRectOutline(g, x, y + 1, width, height - 2, 6052956);
		} else if (style == 3) {
			SpriteSheet sheet = UiAssets.newBoxSprite;
			sheet.drawRegionScaled(g, x, y, width, height, 8, 20);
			sheet.drawRegionScaled(g, x, y, width + 1, height, 9, 24);
			sheet.drawRegionScaled(g, x, y, width, height, 10, 36);
			sheet.drawRegionScaled(g, x, y, width, height, 11, 40);
		} else if (style == 4) {
			SpriteSheet sheet = UiAssets.newBoxSprite;
			sheet.drawRegionScaled(g, x, y, width, height, 44, 20);
			sheet.drawRegionScaled(g, x, y, width, height, 46, 24);
			sheet.drawRegionScaled(g, x, y, width, height, 49, 36);
			sheet.drawRegionScaled(g, x, y, width, height, 51, 40);
			// Edge tiles start 9 or 8 pixels in and stop short of the far corner, so the corner
			// pieces are left clear.
			sheet.drawRegionTiled(g, x, y + 9, 0, height - 17, 47);
			sheet.drawRegionTiled(g, x + width - 7, y + 9, 0, height - 17, 48);
			sheet.drawRegionTiled(g, x + 8, y, width - 16, 0, 45);
			sheet.drawRegionTiled(g, x + 8, y + height - 7, width - 16, 0, 50);
		} else if (style == 5) {
			SpriteSheet sheet = UiAssets.newBoxSprite;
			short[] rect = sheet.regions[1];
			sheet.drawRegionTiled(g, x, y, width, rect[3], 1);
			sheet.drawRegionTiled(g, x, y + height - sheet.regions[6][3], width, sheet.regions[6][3], 6);
			sheet.drawRegionTiled(g, x + 1, y, sheet.regions[3][2], height, 3);
			sheet.drawRegionTiled(g, x + width - sheet.regions[4][2] - 1, y, sheet.regions[4][2], height, 4);
		}
	}

	/**
	 * The edges are tiled first, inset by region 0's width and height, and corner regions 0, 2, 5
	 * and 7 are then drawn over their ends.
	 */
	public static void drawBorderedBox(Graphics g, int x, int y, int width, int height) {
		SpriteSheet sheet = UiAssets.newBoxSprite;
		short brdwdth = sheet.regions[0][2];
		short brdhgh = sheet.regions[0][3];
		sheet.drawRegionTiled(g, x + brdwdth, y + 1, width - brdwdth * 2, sheet.regions[1][3], 1);
		sheet.drawRegionTiled(g, x + brdwdth, y + height - sheet.regions[6][3] - 1, width - brdwdth * 2, sheet.regions[6][3], 6);
		sheet.drawRegionTiled(g, x + 1, y + brdhgh, sheet.regions[3][2], height - brdhgh * 2, 3);
		sheet.drawRegionTiled(g, x + width - sheet.regions[4][2] - 1, y + brdhgh, sheet.regions[4][2], height - brdhgh * 2, 4);
		sheet.drawRegionScaled(g, x, y, width, height, 0, 20);
		sheet.drawRegionScaled(g, x, y, width, height, 2, 24);
		sheet.drawRegionScaled(g, x, y, width, height, 5, 36);
		sheet.drawRegionScaled(g, x, y, width, height, 7, 40);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Paints the shared info panel, whose text showNotice sets, and then the HUD bars over it.
	 */
	public static void drawNotice(Graphics g) {
		infoPanel.paint(g);
		UiAssets.drawHudBars(g);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * The prompt text box is built on the first call only, from the labels current then, and is
	 * cached in textBox. Each call repaints the strip centred on row 300 behind it.
	 */
	public static void drawIntro(Graphics g) {
		int h = Utils.fontHeight;
		if (textBox == null) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(UiMessages.pressPrefix);
			buffer.append(GameConfig.titleLabel);
			buffer.append(UiMessages.OrSeparator);
			buffer.append(GameConfig.optionsLabel);
			buffer.append(UiMessages.startChooseSuffix);
			textBox = new TextBox();
			textBox.showStatic(buffer.toString(), 7, 300 - h / 2, GameConfig.backRect.width - 14, h);
		}

		GraphicsUtil.fillRectClipped(g, 7, 300 - h / 2, GameConfig.backRect.width - 14, h, 1645849);
		textBox.paint(g);
		UiAssets.drawHudBars(g);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	public static void showNotice(String message) {
		infoPanel.setText(message);
	}

	public static void drawHeaderLeft(Graphics g) {
		// The box top sits 44 pixels above the vertical middle of backRect.
		drawHeader(g, GameConfig.backRect.height / 2 - 44);
	}

	public static void drawHeaderRight(Graphics g) {
		// The box top sits 2 pixels above the vertical middle of backRect.
		drawHeader(g, GameConfig.backRect.height / 2 - 2);
	}

	/**
	 * The box is seven character widths wide, starts 3.5 widths left of the screen centre, and is
	 * fontHeight + 14 pixels tall. Lines alternating between two colours form bands just inside
	 * its top and bottom edges. The label is centred by the width of the short label, so added
	 * dots do not shift its start.
	 */
	private static void drawHeader(Graphics g, int y) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int w = 7 * Utils.chineseCharWidth;
		int h = Utils.fontHeight;
		int x = GameConfig.screenWidth / 2 - 3 * Utils.chineseCharWidth - (Utils.chineseCharWidth >> 1);
		int boxHeight = h + 14;
		int dotY = y + boxHeight / 2 - h / 2;
		UiAssets.drawFilledPanel(g, x, y, w, boxHeight, 4010822, 255);
		g.setColor(16777215);
		x += 2;
		w -= 5;
		int x2 = x + w;
		int top = y + 3;
		y = boxHeight + y - 3;
		g.setColor(12430547);
		g.drawLine(x, top, x2, top);
		g.drawLine(x, top + 2, x2, top + 2);
		g.drawLine(x, y - 1, x2, y - 1);
		g.drawLine(x, y - 3, x2, y - 3);
		g.setColor(5455475);
		g.drawLine(x, top + 1, x2, top + 1);
		g.drawLine(x, top + 3, x2, top + 3);
		g.drawLine(x, y - 2, x2, y - 2);
		g.drawLine(x, y - 4, x2, y - 4);
		StringBuffer buffer = new StringBuffer(UiMessages.pleaseWaitLabel);
		// animated trailing dots, cycling 0..3
		int dotCount = (dotPhase >> 2) % 4;
		// dotPhase runs 0..31 and each dot count lasts 4 calls; for example, phase 13 gives 13 >>
		// 2 = 3 dots.
		dotPhase = (dotPhase + 1) % 32;

		for (byte d = 0; d < dotCount; d++) {
			buffer.append(".");
		}

		drawOutlinedText(g, buffer.toString(), 4, GameConfig.screenWidth / 2 - (Utils.font.stringWidth(UiMessages.pleaseWaitShortLabel) >> 1), dotY, 12713905, 15746);
	}

	public static String colorText(String text) {
		return RichText.colorTag(16774663, text);
	}

	/**
	 * Only a first <COL= tag followed in order by | and then > is parsed. The key starts 7
	 * characters in, past the 5 of <COL= and 2 more, and runs up to |. For example,
	 * "<COL=xx123456|hi>" gives key "123456" and content "hi". Anything else returns "ffffff" and
	 * the whole text.
	 */
	public static String[] splitColorTag(String text) {
		int start = text.indexOf("<COL=");
		int mid = start != -1 ? text.indexOf("|", start) : -1;
		int end = mid != -1 ? text.indexOf(">", mid) : -1;
		String keyColor = "ffffff";
		String content = text;
		if (start >= 0 && end > mid && mid > start) {
			keyColor = text.substring(start + 7, mid);
			content = text.substring(mid + 1, end);
		}
		String Data[] = new String[]{keyColor, content};
		return Data;
	}

	/**
	 * Starts a new item list on its first tab.
	 */
	public static void setItems(byte[] items) {
		page = 0;
		UiRenderer.items = items;
	}

	/**
	 * Key 21 or 5 gives action 97, 22 gives Result(1), and 3 gives Result(2). Key 1 gives 101, and
	 * keys 0 and 2 give 98 or 99 only when page actually moved down or up within items. A blocked
	 * move or any other key gives Result(2).
	 */
	public static Result navigationAction(int key) {
		byte actionIndex = -1;
		if (key != 21 && key != 5) {
			if (key == 22) {
				return new Result(1);
			} else if (key != 3) {
				if (key == 1) {
					actionIndex = 101;
				} else if (key == 0) {
					if (page > 0) {
						actionIndex = 98;
						--page;
					}
				} else if (key == 2) {
					if (page + 1 < items.length) {
						actionIndex = 99;
						++page;
					}
				}

				return actionIndex != -1 ? new Result(0, actionIndex) : new Result(2);
			} else {
				return new Result(2);
			}
		} else {
			return new Result(0, 97);
		}
	}

	/**
	 * Uses the same mapping as navigationAction, but keys 0 and 2 move selectedIndex within
	 * 0..count-1. Key 3 reaches Result(2) through the default path.
	 */
	public static Result scrollAction(int key) {
		byte actionIndex = -1;
		if (key != 21 && key != 5) {
			if (key == 22) {
				return new Result(1);
			} else {
				if (key == 1) {
					actionIndex = 101;
				} else if (key == 0) {
					if (selectedIndex > 0) {
						actionIndex = 98;
						--selectedIndex;
					}
				} else if (key == 2) {
					if (selectedIndex + 1 < count) {
						actionIndex = 99;
						++selectedIndex;
					}
				}

				return actionIndex != -1 ? new Result(0, actionIndex) : new Result(2);
			}
		} else {
			return new Result(0, 97);
		}
	}

	public static byte getPage() {
		return page;
	}

	public static void setPage(int value) {
		// Narrowed to a byte and not checked against items.length.
		page = (byte) value;
	}

	public static byte getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(byte index) {
		selectedIndex = index;
	}

	/**
	 * Any new count puts the selection back on the first box.
	 */
	public static void setCount(int value) {
		selectedIndex = 0;
		count = value;
	}
}
