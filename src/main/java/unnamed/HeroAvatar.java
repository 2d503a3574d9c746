/*
 * Draws a layered hero: one body sprite with part slots 0 to 8 stacked on it, each slot held in
 * parallel arrays of sprite path, image path, sprite and image. setAppearance loads the body and
 * fills slot 0, applyState fills slots 1 to 8 plus "_m" copies of slots 1 to 4, and paintPart
 * loads each slot on its first paint. Pose and direction select the frame through currentFrame,
 * and pose changes go through applyPose, which restarts the inherited frame counter.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HeroAvatar extends ActionController {

	private byte direction;
	/**
	 * When true, pose 3 is turned into 5; when false, 5 is turned into 3. It starts true and is
	 * reset by applyState.
	 */
	private boolean flipped;
	private AnimationLoader loader;
	private HeroImageCache imageCache;

	private byte heroType;
	private byte level;
	private byte sexIndex;

	/**
	 * The base arrays are indexed by slot 0 to 8. The alt arrays hold the "_m" variants, and only
	 * their slots 1 to 4 are ever filled.
	 */
	private String[] basePaths;
	private Sprite[] baseSprites;
	private String[] baseImagePaths;
	private Image[] baseImages;

	private String[] altPaths;
	private Sprite[] altSprites;
	private String[] altImagePaths;
	private Image[] altImages;

	/**
	 * Set when paintPart meets an image that is not yet cached. While it is set, paintHero paints
	 * most slots only if their image is already held.
	 */
	public static boolean imageMissing;
	private byte lastPose;
	private boolean dirty;

	public HeroAvatar() {
		this.flipped = true;
		this.dirty = false;
		this.loader = AnimationLoader.getInstance();
		this.imageCache = HeroImageCache.getInstance();
		this.ensureArrays();
		this.direction = 1;
	}

	/**
	 * Allocates only the arrays that are null, so it rebuilds them after releaseImages without
	 * touching ones that still exist.
	 */
	private void ensureArrays() {
		if (this.basePaths == null) this.basePaths = new String[9];
		if (this.baseImagePaths == null) this.baseImagePaths = new String[9];
		if (this.baseSprites == null) this.baseSprites = new Sprite[9];
		if (this.baseImages == null) this.baseImages = new Image[9];
		if (this.altPaths == null) this.altPaths = new String[5];
		if (this.altSprites == null) this.altSprites = new Sprite[5];
		if (this.altImagePaths == null) this.altImagePaths = new String[5];
		if (this.altImages == null) this.altImages = new Image[5];
	}

	/**
	 * Afterwards paintPart returns early until setAppearance reallocates the arrays, so that call
	 * must come before applyState or any painting.
	 */
	public final void releaseImages() {
		Utils.clearArray(this.altImages);
		this.altImages = null;
		Utils.clearArray(this.altImagePaths);
		this.altImagePaths = null;
		Utils.clearArray(this.baseImagePaths);
		this.baseImagePaths = null;
		Utils.clearArray(this.baseImages);
		this.baseImages = null;
		Utils.clearArray(this.baseImages);
		this.baseImages = null;
		Utils.clearArray(this.baseSprites);
		this.baseSprites = null;
		Utils.clearArray(this.baseImagePaths);
		this.baseImagePaths = null;
		Utils.clearArray(this.basePaths);
		this.basePaths = null;
	}

	private void loadResources(String binPath, String imagePath) {
		// Fills the inherited spriteResource and imageLoader for the body. preload runs first so
		// that getImage can find the image in the cache.
		this.spriteResource = new SpriteResource(binPath, this.loader.loadSprite(binPath));
		this.imageCache.preload(imagePath);
		this.imageLoader = new ImageLoader(imagePath, this.imageCache.getImage(imagePath));
	}

	public final void setAppearance(byte heroType, byte hairStyle, byte sex) {
		this.heroType = heroType;
		this.sexIndex = sex;
		// Sex 0 selects the man body; any other value selects the girl body.
		if (sex == 0) {
			this.loadResources("/herobin/man", "heropng/man");
		} else {
			this.loadResources("/herobin/girl", "heropng/girl");
		}
		this.ensureArrays();
		// Slot 0 holds the hair. Clearing its sprite and image makes paintPart load the new ones
		// on the next paint.
		this.baseSprites[0] = null;
		this.baseImages[0] = null;
		if (sex == 0) {
			this.basePaths[0] = AnimationLoader.manBinPaths[0];
			this.baseImagePaths[0] = buildHairPath(heroType, sex, hairStyle);
		} else {
			this.basePaths[0] = AnimationLoader.girlBinPaths[0];
			this.baseImagePaths[0] = buildHairPath(heroType, sex, hairStyle);
		}
	}

	public final void setAppearanceAndLevel(byte heroType, byte level, byte sex, byte hairStyle) {
		// level is stored before resetFrameRange runs, and that call recomputes the frame range
		// against the newly loaded body sprite.
		this.level = level;
		this.setAppearance(heroType, hairStyle, sex);
		this.resetFrameRange();
	}

	public final void applyState(HeroSprites state) {
		// Drops the cached sprite and image of every slot, hair included, so the new paths are
		// loaded on the next paint.
		for (int i = 0; i < 9; i++) {
			this.baseSprites[i] = null;
			this.baseImages[i] = null;
		}
		this.flipped = state != null && (state.layerCount == 1 || state.layerCount == 3);
		int i;
		for (i = 0; i < 8; i++) {
			// Index i fills slot i+1, so state entries 0 to 7 land in slots 1 to 8. With a null
			// state, every slot path starts out null.
			this.baseImagePaths[i + 1] = state == null ? null : state.imagePaths[i];
			this.basePaths[i + 1] = state == null ? null : state.binPaths[i];
			this.baseSprites[i + 1] = null;
			this.baseImages[i + 1] = null;
			if (i + 1 < 5) {
				// parts 1-4 fall back to the default set for this hero type and sex
				if (this.basePaths[i + 1] == null) {
					switch (i + 1) {
					case 1:
						this.basePaths[i + 1] = AnimationLoader.partBinPaths[6 + this.sexIndex];
						// The image index adds (heroType-1)<<3, because + binds tighter than <<.
						// For example, heroType 2, sex 1 and slot 1 give 6+1+8=15.
						this.baseImagePaths[i + 1] = AnimationLoader.partImagePaths[6 + this.sexIndex + (this.heroType - 1 << 3)];
						break;
					case 2:
						this.basePaths[i + 1] = AnimationLoader.partBinPaths[2 + this.sexIndex];
						this.baseImagePaths[i + 1] = AnimationLoader.partImagePaths[2 + this.sexIndex + (this.heroType - 1 << 3)];
						break;
					case 3:
						this.basePaths[i + 1] = AnimationLoader.partBinPaths[4 + this.sexIndex];
						this.baseImagePaths[i + 1] = AnimationLoader.partImagePaths[4 + this.sexIndex + (this.heroType - 1 << 3)];
						break;
					case 4:
						this.basePaths[i + 1] = AnimationLoader.partBinPaths[0 + this.sexIndex];
						this.baseImagePaths[i + 1] = AnimationLoader.partImagePaths[0 + this.sexIndex + (this.heroType - 1 << 3)];
						break;
					}
				}
				// "_m" variants are drawn in the stand and attack poses
				this.altPaths[i + 1] = this.basePaths[i + 1] + "_m";
				this.altSprites[i + 1] = null;
				this.altImagePaths[i + 1] = this.baseImagePaths[i + 1] + "_m";
				this.altImages[i + 1] = null;
			}
		}
		// With layerCount 3 at level 5, slot 6 is replaced by the jiandai set for sex 0 or 1. Any
		// other sex value keeps the state's slot 6.
		if (state != null && state.layerCount == 3 && this.level == 5) {
			if (this.sexIndex == 0) {
				this.basePaths[6] = "/herobin/jiandai-man";
				this.baseImagePaths[6] = "heropng/jiandai-man";
			} else if (this.sexIndex == 1) {
				this.basePaths[6] = "/herobin/jiandai-girl";
				this.baseImagePaths[6] = "heropng/jiandai-girl";
			}
		}
	}

	public final boolean refresh() {
		// In pose 2, a frame gap over 100 ms triggers one extra advance to catch up. The method
		// returns the result of the last advance.
		if (this.pose == 2 && GameLoop.frameDelta > 100L) {
			this.advance();
		}
		return this.advance();
	}

	public final void paintHero(Graphics g, int x, int y) {
		int curFrame = this.currentFrame();
		boolean isAltMode = this.pose == 0 || this.pose == 2;

		// Paints back to front: slot 6 behind the body, then slots 3, 1, 2, 4, 0, 5 and 8. Slot 7
		// is painted only outside poses 0 and 2.
		if (!imageMissing || this.baseImages[6] != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 6, false, x, y);
		}
		this.drawBody(g, (short) curFrame, this.frameIndex, x, y);
		if (!imageMissing || (isAltMode ? this.altImages[3] : this.baseImages[3]) != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 3, isAltMode, x, y);
		}
		// Outside poses 0 and 2, slot 1 is painted whatever imageMissing says.
		if (!isAltMode || !imageMissing || (isAltMode ? this.altImages[1] : this.baseImages[1]) != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 1, isAltMode, x, y);
		}
		if (!imageMissing || (isAltMode ? this.altImages[2] : this.baseImages[2]) != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 2, isAltMode, x, y);
		}
		if (!imageMissing || (isAltMode ? this.altImages[4] : this.baseImages[4]) != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 4, isAltMode, x, y);
		}
		if (!imageMissing || this.baseImages[0] != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 0, false, x, y);
		}
		if (!imageMissing || this.baseImages[5] != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 5, false, x, y);
		}
		if (!imageMissing || this.baseImages[8] != null) {
			this.paintPart(g, curFrame, this.frameIndex, (byte) 8, false, x, y);
		}
		if (this.pose != 0 && this.pose != 2) {
			if (!imageMissing || this.baseImages[7] != null) {
				this.paintPart(g, curFrame, this.frameIndex, (byte) 7, false, x, y);
			}
		}
	}

	public final void markDirty(boolean dirty) {
		// Once set, currentFrame shows frame 24 or 26 for pose 1 at level 5.
		this.dirty = true;
	}

	private int currentFrame() {
		if (this.pose == 1 && this.dirty && this.level == 5) {
			return this.direction == 1 ? 24 : 26;
		}
		// the other direction's frames are offset by 10, or by 2 from pose 24 on
		int frame = this.pose + (this.direction == 1 ? 0 : 10);
		// For example, pose 2 in direction 0 gives frame 12, while pose 24 in direction 0 gives
		// 26.
		if (this.pose >= 24) {
			frame = this.pose + (this.direction == 1 ? 0 : 2);
		}
		return frame;
	}

	/**
	 * Poses 3 and 5 are the pair that applyPose swaps according to flipped.
	 */
	public static boolean isSpecialPose(byte pose) {
		return pose == 3 || pose == 5;
	}

	public final boolean setAction(byte pose) {
		if (pose == 3) {
			return this.applyPose(this.flipped ? (byte) 5 : pose, this.direction);
		}
		if (pose == 1) {
			return this.applyPose((byte) pose, this.direction);
		}
		return this.applyPose((byte) pose, this.direction);
	}

	public final boolean applyPose(byte pose, byte direction) {
		this.lastPose = this.pose;
		this.direction = direction;
		// A pose of -1 resets to pose 0. Otherwise 3 and 5 are normalized so the pose matches
		// flipped, and the frame range restarts either way.
		if (pose == (byte) -1) {
			this.pose = 0;
			this.resetFrameRange();
		} else {
			if (this.flipped) {
				if (pose == 3) pose = 5;
			} else if (pose == 5) {
				pose = 3;
			}
			this.pose = pose;
			this.resetFrameRange();
		}
		return true;
	}

	private void paintPart(Graphics g, int curFrame, int frameIndex, byte partType, boolean isAltMode, int x, int y) {
		if (this.basePaths == null) return;
		String binPath = isAltMode ? this.altPaths[partType] : this.basePaths[partType];
		String imagePath = isAltMode ? this.altImagePaths[partType] : this.baseImagePaths[partType];
		// A slot without both a sprite path and an image path is skipped.
		if (binPath == null || imagePath == null) return;
		// sprite and image are loaded on first use and kept per part
		Sprite[] rs = isAltMode ? this.altSprites : this.baseSprites;
		Sprite r = rs[partType];
		if (r == null) {
			r = this.loader.loadSprite(binPath);
			rs[partType] = r;
		}
		Image[] is = isAltMode ? this.altImages : this.baseImages;
		Image img = is[partType];
		if (img == null) {
			// An uncached image sets imageMissing and is preloaded. If getImage still returns
			// null, the slot stays empty and is retried on the next paint.
			if (!this.imageCache.isCached(imagePath)) {
				imageMissing = true;
				this.imageCache.preload(imagePath);
			}
			img = this.imageCache.getImage(imagePath);
			is[partType] = img;
		}
		if (r != null && img != null) {
			Sprite.drawFrame(g, r, img, curFrame, frameIndex, x, y);
		}
	}

	public final Bounds buildLayout() {
		Bounds r = new Bounds();
		byte savedPose = this.pose;
		byte savedDir = this.direction;
		this.applyPose((byte) 2, (byte) 0);
		// Width and height come from the union of frame 0 of pose 2 in both directions.
		Rect r1 = this.spriteResource.getSprite().getFrameBounds(this.currentFrame(), 0);
		this.applyPose((byte) 2, (byte) 1);
		Rect r2 = Rect.union(r1, this.spriteResource.getSprite().getFrameBounds(this.currentFrame(), 0));
		r.setOffsetX((short) r2.x);
		r.setOffsetY((short) -20);
		r.setWidth((short) r2.width);
		r.setLeftPad((short) 20);
		r.setHeight((short) r2.height);
		// The reach uses step lastFrame-1 of pose 3 (5 when flipped) for the body, united with the
		// same step of each slot 0 to 7 that has a sprite path; slot 8 is left out. The right edge
		// adds 8.
		this.applyPose((byte) 3, (byte) 0);
		Rect r3 = this.spriteResource.getSprite().getFrameBounds(this.currentFrame(), this.lastFrame - 1);
		for (int i = 0; i < 8; i++) {
			if (this.basePaths[i] != null) {
				Sprite s = this.loader.loadSprite(this.basePaths[i]);
				if (s != null) {
					Rect r4 = s.getFrameBounds(this.currentFrame(), this.lastFrame - 1);
					r3 = Rect.union(r3, r4);
				}
			}
		}
		r.setTopOffset((short) -8);
		r.setBottomOffset((short) -20);
		r.setRightEdge((short) (r3.width + r3.x + 8));
		r.setBottomPad((short) 20);
		// Restoring through applyPose restarts the animation at frame 0 and leaves lastPose at the
		// measuring pose.
		this.applyPose(savedPose, savedDir);
		return r;
	}

	public final byte getDirection() {
		return this.direction;
	}

	public final void setDirection(byte direction) {
		this.direction = direction;
	}

	public final byte getLastPose() {
		return this.lastPose;
	}

	private static String buildHairPath(byte heroType, byte sex, int hairStyle) {
		// For example, heroType 1, sex 0 and hairStyle 2 give "heropng/Lmanhair-003". A heroType
		// other than 1 or 2 yields just "heropng/".
		int idx = hairStyle + 1;
		StringBuffer sb = new StringBuffer();
		sb.append("heropng/");
		if (heroType == 1) {
			if (sex == 0) {
				sb.append("Lmanhair-00");
			} else {
				sb.append("Lgirlhair-00");
			}
			sb.append(idx);
		} else if (heroType == 2) {
			if (sex == 0) {
				sb.append("Bmanhair-00");
			} else {
				sb.append("Bgirlhair-00");
			}
			sb.append(idx);
		}
		return sb.toString();
	}

	protected final void resetFrameRange() {
		Sprite resource;
		// Does nothing until the body sprite is loaded. Otherwise frameIndex restarts at 0 and
		// lastFrame becomes the last step index of the current frame's action, so 6 steps give 5.
		if ((resource = this.spriteResource.getSprite()) != null) {
			this.frameIndex = 0;
			int curFrame = this.currentFrame();
			this.lastFrame = (short) (resource.actions[curFrame].length - 1);
		}
	}
}
