/*
 * Drives a single-sprite actor whose frame number is the pose, plus 4 for any variant other than
 * 1. Pose changes go through applyPose, which stores the variant and restarts the frame range.
 * buildLayout switches poses temporarily to measure frames into a Bounds, then restores the
 * previous pose.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SecondarySprite extends ActionController {

	private byte variant;

	public SecondarySprite(SpriteResource resource, ImageLoader assets) {
		super(resource, assets);
	}

	public static SecondarySprite create(SpriteResource resource, ImageLoader assets) {
		return new SecondarySprite(resource, assets);
	}

	public final Bounds buildLayout() {
		Bounds result = new Bounds();
		byte savedPose = this.pose;
		this.setAction((byte) 1);
		Sprite resource = this.spriteResource.getSprite();
		Rect standBounds = resource.getFrameBounds(this.pose, 0);
		result.setOffsetX((short) standBounds.x);
		result.setOffsetY((short) -20);
		result.setWidth((short) standBounds.width);
		result.setLeftPad((short) 20);
		result.setHeight((short) standBounds.height);
		this.setAction((byte) 2);
		Rect rightBounds = resource.getFrameBounds(this.computeFrameIndex(), 2);
		Rect leftBounds = resource.getFrameBounds(this.computeFrameIndex(), this.lastFrame - 1);
		// Top padding is half the pose-1 height but at least 20: a height of 60 gives 30, and a
		// height of 30 gives 20.
		int topPad = (standBounds.height / 2) < 20 ? 20 : standBounds.height / 2;
		// The right edge is the farther of steps 2 and lastFrame-1 of pose 2, plus 8.
		int rightPad = Math.max(rightBounds.width + rightBounds.x + 8, leftBounds.width + leftBounds.x + 8);
		result.setTopOffset((short) -8);
		result.setBottomOffset((short) -topPad);
		result.setRightEdge((short) rightPad);
		result.setBottomPad((short) topPad);
		// Restoring keeps the variant but restarts the animation at frame 0.
		this.setAction(savedPose);
		return result;
	}

	public final boolean setAction(byte pose) {
		return this.applyPose(pose, this.variant);
	}

	public final boolean applyPose(byte pose, byte direction) {
		this.variant = direction;
		if (pose == (byte) -1) {
			this.pose = 0;
			this.resetFrameRange();
		} else {
			this.pose = pose;
			this.resetFrameRange();
		}
		return true;
	}

	private int computeFrameIndex() {
		return this.pose + (this.variant == 1 ? 0 : 4);
	}

	public final void resetFrameRange() {
		Sprite resource;
		if ((resource = this.spriteResource.getSprite()) != null) {
			this.frameIndex = 0;
			int frame = this.computeFrameIndex();
			this.lastFrame = (short) (resource.actions[frame].length - 1);
		}
	}

	public boolean updateAndDraw() {
		// Advances only while isReady holds; otherwise it reports false.
		if (this.isReady()) {
			return this.advance();
		}
		return false;
	}

	public final void draw(Graphics g, int x, int y) {
		// The frame number passes through a byte cast, so it must stay below 128.
		this.drawBody(g, (short) ((byte) this.computeFrameIndex()), this.frameIndex, x, y);
	}

	public final void paintWith(Graphics g, byte spriteType, short pose, int x, int y) {
		// Always draws frame 1 at step 0 of the body.
		this.drawBody(g, (short) 1, (short) 0, x, y);
	}

	public final byte getVariant() {
		return variant;
	}

	public final void setVariant(byte direction) {
		this.variant = direction;
	}

	public static final short scaleHeight(short height) {
		// For example, a height of 10 gives 2+40+0=42, which is kept as is, while a height of 3
		// gives 0+12+1=13, which is raised by 7 to 20.
		int scaled = height / 4 + (height << 2) + (height & 0x11);
		if (scaled > 50) {
			scaled -= 10;
		}
		if (scaled < 20) {
			scaled += 7;
		}
		return (short) scaled;
	}
}
