/*
 * Plays a sprite's actions for an actor that has a pose and a facing, and measures the actor's
 * layout box. Facing 0 shifts the pose to a second set of actions. Every pose change resets the
 * frame counter to 0 and sets lastFrame from the chosen action's length.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends ActionController {
    /**
     * Defaults to 1, which uses the pose number as the action index unchanged.
     */
    private byte facing = 1;

    public SpriteActor(SpriteResource resource, ImageLoader loader) {
        super(resource, loader);
    }

    public final boolean checkReady() {
        // Steps the animation only once the controller reports it is ready.
        return this.isReady() ? this.advance() : false;
    }

    public final void paint(Graphics g, int x, int y) {
        this.drawBody(g, (short) this.getActionIndex(), frameIndex, x, y);
    }

    /**
     * With facing 0, pose 8 maps to action 9, and any other pose p maps to p + 4 (for example,
     * pose 2 maps to 6).
     */
    private int getActionIndex() {
        int index = this.pose;
        if (this.facing == 0) {
            if (this.pose == 8) {
                index++;
            } else {
                index += 4;
            }
        }
        return index;
    }

    public final boolean setAction(byte action) {
        return this.applyPose(action, this.facing);
    }

    /**
     * Action -1 falls back to pose 0. The return value is always true.
     */
    public final boolean applyPose(byte action, byte facing) {
        this.facing = facing;
        if (action == -1) {
            this.pose = 0;
            this.updateFrameLimit();
        } else {
            this.pose = action;
            this.updateFrameLimit();
        }
        return true;
    }

    /**
     * Temporarily switches poses to measure frames and then restores them. The restore also resets
     * frameIndex to 0 through updateFrameLimit.
     */
    public final Bounds buildLayout() {
        Bounds box = new Bounds();
        byte savedAction = this.pose;
        byte savedFacing = this.facing;
        Sprite sprite = this.spriteResource.getSprite();
        this.applyPose((byte) 1, (byte) 0);
        // Pose 1 with facing 0 (action 5) and with facing 1 (action 1), both at frame 0, are
        // unioned for the width and height.
        Rect leftBounds = sprite.getFrameBounds(this.getActionIndex(), 0);
        this.applyPose((byte) 1, (byte) 1);
        Rect bounds = Rect.union(leftBounds,
                sprite.getFrameBounds(this.getActionIndex(), 0));
        box.setOffsetX((short) bounds.x);
        box.setOffsetY((short) -20);
        box.setWidth((short) bounds.width);
        box.setLeftPad((short) 20);
        box.setHeight((short) bounds.height);
        this.applyPose((byte) 2, (byte) 0);
        // Uses pose 2 with facing 0 (action 6) at position lastFrame - 1, which is the
        // second-to-last frame of that action.
        Rect bodyBounds = Rect.union(
                sprite.getFrameBounds(this.getActionIndex(), this.lastFrame - 1),
                sprite.getFrameBounds(this.getActionIndex(), this.lastFrame - 1));
        box.setTopOffset((short) 0);
        box.setBottomOffset((short) -20);
        // A body much wider than the main box is halved. For example, width 100 against a box
        // width of 40 becomes 50.
        if (bodyBounds.width > box.getWidth() + 20) {
            bodyBounds.width /= 2;
        }
        box.setRightEdge((short) bodyBounds.width);
        box.setBottomPad((short) 20);
        this.applyPose(savedAction, savedFacing);
        return box;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    protected final void updateFrameLimit() {
        Sprite sprite = this.spriteResource.getSprite();
        if (sprite != null) {
            frameIndex = 0;
            int actionIndex = this.getActionIndex();
            lastFrame = (short) (sprite.actions[actionIndex].length - 1);
        }
    }
}
