package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteActor extends ActionController {
    private byte facing = 1;

    public SpriteActor(SpriteResource resource, ImageLoader loader) {
        super(resource, loader);
    }

    public final boolean checkReady() {
        return this.isReady() ? this.advance() : false;
    }

    public final void paint(Graphics g, int x, int y) {
        this.drawAction(g, (short) this.getActionIndex(), frame, x, y);
    }

    private int getActionIndex() {
        int index = this.action;
        if (this.facing == 0) {
            if (this.action == 8) {
                index++;
            } else {
                index += 4;
            }
        }
        return index;
    }

    public final boolean setAction(byte action) {
        return this.setActionAndFacing(action, this.facing);
    }

    public final boolean setActionAndFacing(byte action, byte facing) {
        this.facing = facing;
        if (action == -1) {
            this.action = 0;
            this.updateFrameLimit();
        } else {
            this.action = action;
            this.updateFrameLimit();
        }
        return true;
    }

    public final Bounds getHitBox() {
        Bounds box = new Bounds();
        byte savedAction = this.action;
        byte savedFacing = this.facing;
        Sprite sprite = this.resource.getSprite();
        this.setActionAndFacing((byte) 1, (byte) 0);
        Rect leftBounds = sprite.getFrameBounds(this.getActionIndex(), 0);
        this.setActionAndFacing((byte) 1, (byte) 1);
        Rect bounds = Rect.union(leftBounds,
                sprite.getFrameBounds(this.getActionIndex(), 0));
        box.setX((short) bounds.x);
        box.setY((short) -20);
        box.setWidth((short) bounds.width);
        box.setPaddingY((short) 20);
        box.setHeight((short) bounds.height);
        this.setActionAndFacing((byte) 2, (byte) 0);
        Rect bodyBounds = Rect.union(
                sprite.getFrameBounds(this.getActionIndex(), this.frameLimit - 1),
                sprite.getFrameBounds(this.getActionIndex(), this.frameLimit - 1));
        box.setBodyX((short) 0);
        box.setBodyY((short) -20);
        if (bodyBounds.width > box.getWidth() + 20) {
            bodyBounds.width /= 2;
        }
        box.setBodyWidth((short) bodyBounds.width);
        box.setBodyHeight((short) 20);
        this.setActionAndFacing(savedAction, savedFacing);
        return box;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    protected final void updateFrameLimit() {
        Sprite sprite = this.resource.getSprite();
        if (sprite != null) {
            frame = 0;
            int actionIndex = this.getActionIndex();
            frameLimit = (short) (sprite.actions[actionIndex].length - 1);
        }
    }
}
