package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single frame extracted from a sprite sheet.
 *
 */
public final class SpriteFrame {

	/** The image for this frame. */
	public Image image;
	/** Frame rectangle in original sprite. */
	public Rect frameInfo;

	/**
	 * Leaves image and frameInfo null, so both must be assigned before draw is called.
	 */
	public SpriteFrame() {
	}

	/**
	 * Initializes a frame extracted from a sprite sheet.
	 * @param spritesheet the source sprite sheet
	 * @param frameId the frame index
	 */
	public SpriteFrame(SpriteSheet spritesheet, int frameId) {
		// Each regions row is read as x, y, width and height of the frame.
		this.frameInfo = new Rect();
		this.frameInfo.x = spritesheet.regions[frameId][0];
		this.frameInfo.y = spritesheet.regions[frameId][1];
		this.frameInfo.width = spritesheet.regions[frameId][2];
		this.frameInfo.height = spritesheet.regions[frameId][3];
		// The frame shares the sheet's image rather than holding its own.
		this.image = spritesheet.image;
	}

	/**
	 * Draw this frame.
	 * @param g Graphics context
	 * @param dstScaleX screen X
	 * @param dstScaleY screen Y
	 * @param alignMode alignment mode
	 */
	public final void draw(Graphics g, int dstScaleX, int dstScaleY, int alignMode) {
		GraphicsUtil.drawImageAligned(g, this.image, dstScaleX, dstScaleY, 
				this.frameInfo.x, this.frameInfo.y, 
				this.frameInfo.width, this.frameInfo.height, alignMode);
	}
}
