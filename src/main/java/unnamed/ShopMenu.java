/*
 * Single shared centred menu panel with a title sprite, row bars that can have icon slots, a boxed
 * cursor row, scroll arrows and a page counter. The constructor builds a four-region SpriteSheet
 * over the pick-box image, and open must run before paint to set the mode, width, title and
 * geometry. Mode 1 widens the panel and its bars, draws region 3 at the top and adds a strip with
 * two assign texts at the bottom. In other modes, when allowBack is set and there are items,
 * region 1 and a caption are drawn there instead. handleKey turns key 21 into a result when
 * allowBack is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopMenu extends PagedList {

	/**
	 * Created on first use and shared by every caller, so each open reconfigures the same menu.
	 */
	private static ShopMenu instance;
	private int panelWidth;
	private boolean allowBack;
	private boolean showIcons;
	private SpriteSheet frame;
	private byte mode;
	private SpriteFrame detail;

	public static ShopMenu getInstance() {
		if (instance == null) {
			instance = new ShopMenu();
		}
		return instance;
	}

	private ShopMenu() {
		frame = new SpriteSheet();
		frame.image = UiAssets.pickBoxImage;
		short regions[][] = new short[4][];
		regions[0] = (new short[] { 16, 1, 170, 32 });
		regions[1] = (new short[] { 1, 35, 170, 26 });
		regions[2] = (new short[] { 172, 35, 18, 26 });
		regions[3] = (new short[] { 0, 1, 198, 32 });
		frame.regions = regions;
	}

	// 菜單
	public final void open(int tfCount, SpriteFrame titleSprite, byte visibleRows, boolean allowIcons,
			boolean hasDescription, byte menuMode) {
		mode = menuMode;
		panelWidth = 172;
		if (menuMode == 1) {
			panelWidth = 200;
		}
		// Rows are at least 31 pixels tall, or font height plus 4 if that is larger.
		int rowHeight = Utils.fontHeight + 4 > 31 ? Utils.fontHeight + 4 : 31;
		detail = titleSprite;
		// The page is centred and then raised 20 pixels. For example, screen height 320 with 5
		// rows of 31 gives (320 - 155) / 2 - 20 = 62.
		configure(tfCount, (short) ((GameConfig.screenWidth - panelWidth) / 2),
				(short) ((GameConfig.screenHeight - rowHeight * visibleRows) / 2 - 20),
				rowHeight, visibleRows, true, true, false);
		allowBack = hasDescription;
		showIcons = allowIcons;
	}

	public final Result handleKey(int keyCode) {
		if (itemCount > 0 && allowBack
				&& keyCode == 21) {
			// With items present and allowBack set, key 21 returns code 0 with -1 instead of
			// moving the cursor.
			return new Result(0, -1);
		}
		return super.handleKey(keyCode);
	}

	public final void paint(Graphics g) {
		// The panel begins 37 pixels above the rows to hold the title. Its height is the page
		// height plus 85 with allowBack or plus 68 without, and mode 1 adds 20 more.
		int panelHeight = allowBack ? pageHeight + 37 + 48 : pageHeight + 48 + 20;
		if (mode == 1) {
			panelHeight += 20;
		}
		UiRenderer.fillTranslucentRect(g, x, y - 37, panelWidth, panelHeight,
				0x604C6B, 216);
		int region = 0;
		if (mode == 1) {
			region = 3;
		}
		frame.drawRegion(g, x + 1, y - 37 + 1, region);
		// The title strip is 81 pixels wide and centred, starting 40 pixels left of the panel's
		// centre.
		int titleX = x + panelWidth / 2 - 40;
		int titleY = y - 37 + 9;
		GraphicsUtil.fillRectClipped(g, titleX, titleY, 81, 16, 3285309);
		GraphicsUtil.drawImageAligned(g, detail.image, titleX + 40,
				titleY + 2, detail.frameInfo.x,
				detail.frameInfo.y, detail.frameInfo.width, detail.frameInfo.height,
				Graphics.HCENTER | Graphics.TOP);
		if (mode == 1) {
			GraphicsUtil.fillRectClipped(g, x + 1, y + pageHeight
					+ 13 + 20, panelWidth - 2, 17, 3285309);
			g.setClip(x, y, panelWidth, panelHeight);
			UiAssets.drawAssignText(g, x + 30, y + pageHeight + 35, (byte)6);
			UiAssets.drawAssignText(g, x + 30 + 94, y + pageHeight + 35, (byte)7);
		} else if (itemCount > 0 && allowBack) {
			frame.drawRegion(g, x + 1, y + pageHeight 
					+ 9, 1);
			GraphicsUtil.fillRectClipped(g, x + 1, y + pageHeight
					+ 13, panelWidth - 2, 17, 3285309);
			UiAssets.getCaption().drawRegionFlipped(g, x + panelWidth / 2,
					y + pageHeight + 13 + 8, 29, 3);
		}
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		UiRenderer.drawBorderedBox(g, x, y - 37, panelWidth, panelHeight);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (canScrollUp()) {
			UiAssets.drawDirArrow(g, 0, x + panelWidth / 2, y - 8);
		}
		if (canScrollDown()) {
			UiAssets.drawDirArrow(g, 1, x + panelWidth / 2, y + itemHeight
					* pageSize + 2);
		}
		for (int i = 0; i < pageSize; i++) {
			int rowY = y + i * itemHeight;
			if (showIcons) {
				GraphicsUtil.fillRectClipped(g, x + 12, rowY, 28, 28, 197635);
				UiAssets.getItemsBox().drawRegion(g, x + 13, rowY + 1, 8);
			}
			int barColor = 3285309;
			// The cursor's row gets a brighter bar and, below, a box outline.
			if ((itemCount > 0) && (cursor == i + topIndex)) {
				barColor = 7232632;
			}
			// 定位底色横條
			int boxX = x + 12;
			int boxY = rowY - 1;
			int boxWidth = 148;
			if (mode == 1) {
				boxWidth = 176;
			}
			int barWidth = boxWidth;
			int barX = boxX;
			// The icon slot takes the left 28 pixels, so the bar starts at x + 44 and is 34 pixels
			// narrower.
			if (showIcons) {
				barWidth = 114;
				if (mode == 1) {
					barWidth = 142;
				}
				barX = x + 44;
			}
			// Two overlapping rectangles give the bar notched corners.
			GraphicsUtil.fillRectClipped(g, barX + 1, rowY, barWidth - 2, 28, barColor);
			GraphicsUtil.fillRectClipped(g, barX, rowY + 1, barWidth, 26, barColor);
			if (itemCount > 0) {
				if (cursor == i + topIndex) {
					UiAssets.drawBox(g, boxX, boxY, boxWidth, 30);
				}
			}
		}
		if (itemCount > 0) {
			for (int i = topIndex; i < topIndex + pageSize && i < itemCount; i++) {
				int rowY = y + (i - topIndex) * itemHeight;
				// Centres the text vertically within the row.
				int textOffset = (itemHeight - Utils.fontHeight) / 2;
				itemPainter.drawItem(g, i, x + 12, rowY + textOffset);
			}
		}
		if (itemCount > 0) {
			Graphics g2 = g;
			ShopMenu menu = this;
			g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			int arrowX = menu.x + menu.panelWidth / 2 - 5;
			// The counter goes under the bottom strip: lower when allowBack adds the caption area,
			// and 20 pixels lower again in mode 1.
			int arrowY = menu.allowBack ? menu.y + menu.pageHeight + 37 - 2
					: (menu.y + menu.pageHeight + 17);
			if (menu.mode == 1) {
				arrowY += 20;
			}
			menu.paintItems(g2, arrowX, arrowY);
		}
	}

	/**
	 * Replaces the inherited indicators with a numeric counter of the current page out of the page
	 * count.
	 */
	protected final void paintItems(Graphics g, int x, int y) {
		if (itemCount > 0) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			UiRenderer.drawDividedNumber(g, 0, this.getPage(), this.getPageCount(), x, y);
		}
	}
}
