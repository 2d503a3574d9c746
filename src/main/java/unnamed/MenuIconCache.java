/*
 * Caches menu icon images by their numeric id in a 12-entry LruCache, loading them from the "menu"
 * asset group on first use. drawIcon draws one half of an icon, and createMenuItem wraps the left
 * half of icon 32 in a SpriteFrame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuIconCache {
	private static MenuIconCache instance;
	private LruCache cache = new LruCache(cacheSize);
	private static int cacheSize = 12;

	private MenuIconCache() {
	}

	public static MenuIconCache getInstance() {
		if(instance == null) {
			instance = new MenuIconCache();
		}

		return instance;
	}

	private Image loadIcon(byte id) {
		// The id is turned into its decimal string, so id 5 uses the key and file name "5".
		String key = (new StringBuffer()).append(id).toString();
		if(!this.cache.contains(key)) {
			Image image = UiAssets.loadImage("menu", key);
			this.cache.put(key, image);
			return image;
		} else {
			return (Image)this.cache.get(key);
		}
	}

	public final SpriteFrame createMenuItem(byte id, boolean selected) {
		int height = 14;
		// Icon 32 is always used; the id and selected arguments do not affect the result.
		Image image = this.loadIcon((byte)32);
		int halfWidth = image.getWidth() / 2;
		SpriteFrame frame;
		(frame = new SpriteFrame()).image = image;
		frame.frameInfo = new Rect();
		frame.frameInfo.x = 0;
		frame.frameInfo.y = 0;
		// The frame covers the left half at a fixed height of 14, so a 40-pixel-wide image gives a
		// 20x14 frame.
		frame.frameInfo.width = halfWidth;
		frame.frameInfo.height = height;
		return frame;
	}

	// icons hold two frames side by side: left when selected, right otherwise
	public final void drawIcon(Graphics g, byte id, boolean selected, int x, int y, int unused) {
		int height = 14;
		Image image = this.loadIcon(id);
		int halfWidth = image.getWidth() / 2;
		// Selected uses x 0, otherwise x is halfWidth; for a 40-pixel icon that is 20.
		int sourceX = selected ? 0 : halfWidth;
		GraphicsUtil.drawImageAligned(g, image, x, y, sourceX, 0, halfWidth, height, 17);
	}

	public final void clear() {
		this.cache.clear();
	}
}
