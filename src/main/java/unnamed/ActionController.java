package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the sprite animation controllers (SpriteActor, SecondarySprite, HeroAvatar, Animation2):
 * the sprite and image resources, the current action (pose) and the frame within it.
 */
public abstract class ActionController {
    protected SpriteResource spriteResource;
    protected ImageLoader imageLoader;
    /** Current action (pose) of the controller. */
    protected byte pose;
    /** Current frame within the action, 0..lastFrame. */
    protected short frameIndex;
    /** Index of the last frame of the current action. */
    protected short lastFrame;
    private boolean enabled;

    public ActionController() {
    }

    public ActionController(SpriteResource resource, ImageLoader loader) {
        this.spriteResource = resource;
        this.imageLoader = loader;
    }

    public abstract boolean setAction(byte action);

    public abstract boolean applyPose(byte pose, byte direction);

    public abstract Bounds buildLayout();

    /** True once both the sprite data and the image are loaded. */
    public final boolean isReady() {
        return this.spriteResource != null && this.imageLoader != null
                && this.spriteResource.isLoaded() && this.imageLoader.isLoaded();
    }

    /** Steps to the next frame; past the last frame it wraps to the first and returns false. */
    public final boolean advance() {
        if (this.frameIndex < this.lastFrame) {
            this.frameIndex++;
            return true;
        }
        this.frameIndex = 0;
        return false;
    }

    /** Switches to the action (when it is not the current one) and jumps to the given frame. */
    public final void setFrameRange(int action, int frame) {
        if (this.pose != action) {
            this.setAction((byte) action);
        }
        this.frameIndex = (short) (frame > this.lastFrame ? this.lastFrame : frame);
    }

    public final byte getAction() {
        return this.pose;
    }

    public final int getFrame() {
        return this.frameIndex;
    }

    public final int getFrameCount() {
        return this.lastFrame;
    }

    /** True while the current action stands on its last frame. */
    public final boolean isFinished() {
        return this.frameIndex >= this.lastFrame;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isRunning() {
        return this.enabled;
    }

    public final SpriteResource getSprite() {
        return this.spriteResource;
    }

    public final ImageLoader getImageLoader() {
        return this.imageLoader;
    }

    /** Draws one frame of a sprite action with this controller's image. */
    public final void drawBody(Graphics g, short action, int frame, int x, int y) {
        Sprite sprite = this.spriteResource.getSprite();
        Image image = this.imageLoader.getImage();
        if (sprite != null && image != null) {
            Sprite.drawFrame(g, sprite, image, action, frame, x, y);
        }
    }
}
