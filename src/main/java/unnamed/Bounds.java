package unnamed;

/**
 * Hit boxes of an actor, relative to its foot point: the body box (offsetX, offsetY, width,
 * depth), the drawn height, and the attack box (attackX, attackY, attackWidth, attackDepth).
 * Boxes are stored for facing 0 and mirrored for facing 1.
 */
public final class Bounds {
    private short offsetX;
    private short offsetY;
    private short width;
    private short height;
    private short depth;
    private short attackX;
    private short attackY;
    private short attackWidth;
    private short attackDepth;

    public final short getOffsetX() {
        return this.offsetX;
    }

    public final void setOffsetX(short offsetX) {
        this.offsetX = offsetX;
    }

    public final short getOffsetY() {
        return this.offsetY;
    }

    public final void setOffsetY(short offsetY) {
        this.offsetY = offsetY;
    }

    public final short getWidth() {
        return this.width;
    }

    public final void setWidth(short width) {
        this.width = width;
    }

    public final short getHeight() {
        return this.height;
    }

    public final void setHeight(short height) {
        this.height = height;
    }

    public final void setLeftPad(short depth) {
        this.depth = depth;
    }

    public final void setTopOffset(short x) {
        this.attackX = x;
    }

    public final void setBottomOffset(short y) {
        this.attackY = y;
    }

    public final void setRightEdge(short width) {
        this.attackWidth = width;
    }

    public final void setBottomPad(short depth) {
        this.attackDepth = depth;
    }

    public final short getSpanX() {
        return this.attackWidth;
    }

    public final short getSpanY() {
        return this.attackDepth;
    }

    /** The body box's left edge for a facing: mirrored around the foot point for facing 1. */
    public final short getOffsetXFor(int facing) {
        return facing == 1 ? (short) (-this.offsetX - this.width) : this.offsetX;
    }

    /** The box {x, y, width, height} for a facing. */
    public final short[] getRect(byte facing) {
        return new short[] { this.getOffsetXFor(facing), this.offsetY, this.width, this.height };
    }

    /** The body box {x, y, width, depth} for a facing. */
    public final short[] getBodyBox(byte facing) {
        return new short[] { this.getOffsetXFor(facing), this.offsetY, this.width, this.depth };
    }

    /** The attack box {x, y, width, depth} for a facing. */
    public final short[] getAttackBox(byte facing) {
        short x = facing == 1 ? (short) (-this.attackX - this.attackWidth) : this.attackX;
        return new short[] { x, this.attackY, this.attackWidth, this.attackDepth };
    }
}
