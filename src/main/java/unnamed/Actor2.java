/*
 * Actor2 is the shared base for objects placed on the map. It holds pixel world position, a
 * derived screen position, size, flags, facing and a state/action pair, plus the model, layout and
 * AI helpers that subclasses create. updateScreenPos turns world coordinates into screen
 * coordinates and decides visibility. canMove probes the map tile ahead for the current state.
 * Subclasses supply the three paint passes and may override update, onKey, reset, setVisible,
 * setLayer and setState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Actor2 {
    protected short x;
    protected short y;
    protected short screenX;
    protected short screenY;
    protected short width;
    protected short height;
    protected boolean onScreen;
    protected boolean active;
    protected boolean visible;
    protected byte facing;
    protected byte moveSpeed;
    protected ActionController model;
    protected Bounds layer;
    /**
     * -1 is the cleared target value; BattleUnit resets to it whenever it drops a target.
     */
    private short targetId = -1;
    protected byte action;
    /**
     * Starts at -1; states 0 to 3 each choose a probe direction in canMove.
     */
    protected byte state = -1;
    protected MonsterAi monsterAi;
    protected SlotManager slotManager;
    protected PathFollower pathFollower;
    private short uid;

    public Actor2() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final short getX() {
        return this.x;
    }

    public final void setX(short x) {
        this.x = x;
    }

    public final short getY() {
        return this.y;
    }

    public final void setY(short y) {
        this.y = y;
    }

    public final short getHeight() {
        return this.height;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public final short getWidth() {
        return this.width;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final short getScreenX() {
        return this.screenX;
    }

    public final void setScreenX(short screenX) {
        this.screenX = screenX;
    }

    public final short getScreenY() {
        return this.screenY;
    }

    public final void setScreenY(short screenY) {
        this.screenY = screenY;
    }

    public final byte getStatus() {
        return this.moveSpeed;
    }

    public final void setMoveSpeed(byte moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    public final byte getFacing() {
        return this.facing;
    }

    public final void setFacing(byte facing) {
        this.facing = facing;
    }

    public final ActionController getModel() {
        return this.model;
    }

    public final void setModel(ActionController model) {
        this.model = model;
    }

    public final boolean isOnScreen() {
        return this.onScreen;
    }

    public final void setOnScreen(boolean onScreen) {
        this.onScreen = onScreen;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Screen position is world position minus the offset passed in, e.g. x 300 with offset 200
     * gives screenX 100. The actor counts as on screen when its horizontal span, widened by its
     * width on each side, overlaps the back rect width. It also needs screenY, used as the bottom
     * edge, below 45 pixels above the top, and the top edge (screenY - height) above 45 pixels
     * past the bottom.
     */
    public final void updateScreenPos(int x, int y) {
        this.screenX = (short) (this.x - x);
        this.screenY = (short) (this.y - y);
        this.onScreen = false;
        if (this.screenX + this.width > 0 && this.screenX - this.width < GameConfig.backRect.width && this.screenY > -45 && this.screenY - this.height < GameConfig.screenHeight + 45) {
            this.onScreen = true;
        }
    }

    public void onKey(int keyCode) {
    }

    public final Bounds getLayer() {
        return this.layer;
    }

    public void setLayer(Bounds layer) {
        this.layer = layer;
    }

    public final short getTargetId() {
        return this.targetId;
    }

    public final void setTargetId(short targetId) {
        this.targetId = targetId;
    }

    public void update() {
    }

    public abstract void paint(Graphics graphics);

    public abstract void paintOverlay(Graphics graphics);

    public abstract void paintHud(Graphics graphics);

    public final byte getAction() {
        return this.action;
    }

    public final void setAction(byte action) {
        this.action = action;
    }

    /**
     * State 0 forces action 1 and state 2 forces action 0; other states leave action unchanged.
     */
    public void setState(byte state) {
        this.state = state;
        if (this.state == 0) {
            this.action = 1;
        } else if (this.state == 2) {
            this.action = 0;
        }
    }

    public final byte getState() {
        return this.state;
    }

    /**
     * Probes one point 8 pixels above y, pushed step + 7 pixels toward the side given by state (0
     * minus x, 1 plus y, 2 plus x, 3 minus y), then tests the 16-pixel tile under it. E.g. x 100,
     * y 50, state 2, step 2 gives point (109, 42), tile (6, 2). Any other state tests the tile
     * under the unshifted point.
     */
    public final boolean canMove(byte step) {
        int checkX = this.x;
        int checkY = this.y - 8;
        switch (this.state) {
            case 0:
                checkX = (checkX - step) - 7;
                break;
            case 1:
                checkY = (checkY + step) + 7;
                break;
            case 2:
                checkX = checkX + step + 7;
                break;
            case 3:
                checkY = (checkY - step) - 7;
                break;
        }
        return !GameMap.getInstance().getMapData().isBlocked(checkX >> 4, checkY >> 4);
    }

    public void reset() {
    }

    public final MonsterAi getMover() {
        return this.monsterAi;
    }

    public final short getUid() {
        return this.uid;
    }

    public final void setUid(short uid) {
        this.uid = uid;
    }

    public final SlotManager getAnimator() {
        return this.slotManager;
    }

    public final PathFollower getEffects() {
        return this.pathFollower;
    }
}
