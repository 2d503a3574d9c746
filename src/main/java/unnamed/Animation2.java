package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Monster and skill animation. The sprite holds the same run of actions for each side (facing 1
 * first, then facing 0); the run is split into three phases (start, flight, hit) whose action
 * counts come from ConfigTable's triple for the skill. The play mode says whether the current
 * action loops (1) or stops on its last frame (0).
 */
public final class Animation2 extends ActionController {
    private byte startPhase;
    private byte[] phaseActions;
    private byte actionIndex;
    private byte playMode;

    public Animation2(SpriteResource resource, ImageLoader loader) {
        super(resource, loader);
    }

    /** The phase the animation starts in. */
    public final void setSpriteId(byte phase) {
        this.startPhase = phase;
    }

    public final byte getStartAction() {
        return this.startPhase;
    }

    /** The number of actions in each of the three phases. */
    public final void setFrameData(byte[] counts) {
        this.phaseActions = counts;
    }

    public final byte getActionsPerSide() {
        int total = 0;
        if (this.phaseActions != null) {
            for (int i = 0; i < this.phaseActions.length; i++) {
                total += this.phaseActions[i];
            }
        }
        return (byte) total;
    }

    /** The first action of a phase (on the facing-1 side). */
    public final byte actionFor(int phase) {
        int action = 0;
        for (int i = 0; i < phase && this.phaseActions != null && i < this.phaseActions.length; i++) {
            action += this.phaseActions[i];
        }
        return (byte) action;
    }

    /** The phase of the current action: 0 start, 1 flight, 2 hit. */
    public final byte getPhase() {
        int perSide = this.getActionsPerSide();
        int action = perSide > 0 ? this.actionIndex % perSide : this.actionIndex;
        byte phase = 0;
        int end = 0;
        while (phase < 2 && this.phaseActions != null && phase < this.phaseActions.length) {
            end += this.phaseActions[phase];
            if (action < end) {
                break;
            }
            phase++;
        }
        return phase;
    }

    /** Jumps to the first action of a phase on the current side. */
    public final void setPhase(byte phase) {
        int perSide = this.getActionsPerSide();
        int side = perSide > 0 && this.actionIndex >= perSide ? perSide : 0;
        this.setActionIndex((byte) (side + this.actionFor(phase)));
    }

    public final byte getActionIndex() {
        return this.actionIndex;
    }

    public final void setActionIndex(byte index) {
        this.actionIndex = index;
        this.pose = index;
        this.frameIndex = 0;
        Sprite sprite = this.spriteResource.getSprite();
        if (sprite != null && index >= 0 && index < sprite.actions.length) {
            this.lastFrame = (short) (sprite.actions[index].length - 1);
        }
    }

    public final void setPlayMode(byte mode) {
        this.playMode = mode;
    }

    /**
     * Steps the current action. In play mode 1 it wraps to the first frame; in mode 0 it stops on
     * the last frame and returns false once it has nothing left to play.
     */
    public final boolean tick() {
        if (this.frameIndex < this.lastFrame) {
            this.frameIndex++;
            return true;
        }
        if (this.playMode == 1) {
            this.frameIndex = 0;
            return true;
        }
        return false;
    }

    public final boolean setAction(byte action) {
        this.setActionIndex(action);
        return true;
    }

    /** Plays an action on a side: facing 1 uses the first run of actions, facing 0 the second. */
    public final boolean applyPose(byte action, byte facing) {
        this.setActionIndex((byte) (facing == 1 ? action : this.getActionsPerSide() + action));
        return true;
    }

    public final Bounds buildLayout() {
        Bounds bounds = new Bounds();
        Sprite sprite = this.spriteResource.getSprite();
        Rect frame = sprite != null ? sprite.getFrameBounds(this.actionIndex, 0) : null;
        if (frame != null) {
            bounds.setOffsetX((short) frame.x);
            bounds.setOffsetY((short) frame.y);
            bounds.setWidth((short) frame.width);
            bounds.setHeight((short) frame.height);
        }
        return bounds;
    }

    public final void draw(Graphics g, int x, int y) {
        this.drawBody(g, this.actionIndex, this.frameIndex, x, y);
    }
}
