/*
 * Holds one map item read from a Packet and draws it on the tile map. Tile coordinates are
 * multiplied by 16 to get pixels and shifted by the GameMap scroll for drawing. While visible, the
 * sprite is drawn. When state is 1 and the player's bounds overlap the item's tile, the icon, a
 * bouncing marker and, if enabled, a pickup tip are also drawn above it. setState(1) and activate
 * make it visible, and reset clears the state but hides the item only in mode 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor {
    private byte tileX;
    private byte tileY;
    private String name;
    private byte state;
    private byte mode;
    private String imagePath;
    private Image icon;
    private boolean visible;
    private ImageLoader sprite;
    private byte frameIndex;
    /**
     * Per-draw vertical offsets for the marker: the nine entries cycle, so each of 0, 2 and 4
     * holds for three draw calls.
     */
    public static byte[] bounceOffsets = new byte[]{0, 0, 0, 2, 2, 2, 4, 4, 4};

    /**
     * Field order in the packet: tile x, tile y, two skipped strings, name, visible flag, state,
     * mode, image path, then a short length and that many image bytes.
     */
    public static Actor read(Packet packet) {
        Actor actor = new Actor();
        actor.tileX = packet.readByte();
        actor.tileY = packet.readByte();
        packet.readString();
        packet.readString();
        actor.name = packet.readString();
        actor.visible = packet.readByte() != 0;
        actor.state = packet.readByte();
        actor.mode = packet.readByte();
        actor.imagePath = packet.readString();
        short length = packet.readShort();
        // A negative length is read as zero, so no bytes are taken and the icon stays null.
        if (length < 0) {
            length = 0;
        }

        byte[] bytes = packet.readBytes(length);
        if (length != 0 && bytes != null && bytes.length >= length) {
            try {
                actor.icon = Image.createImage(bytes, 0, length);
            } catch (IllegalArgumentException e) {
                actor.icon = null;
            }
        } else {
            actor.icon = null;
        }

        actor.sprite = new ImageLoader(false, (byte)21, actor.imagePath);
        return actor;
    }

    public final void reset() {
        this.state = 0;
        if (this.mode == 1) {
            this.visible = false;
        }

    }

    private Actor() {
    }

    public final String getName() {
        return this.name;
    }

    public final byte getTileX() {
        return this.tileX;
    }

    public final byte getTileY() {
        return this.tileY;
    }

    public final void draw(Graphics graphics, int x, int y) {
        if (this.visible) {
            // Anchor 33 is HCENTER|BOTTOM, so adding 8 centres the sprite on its 16-pixel tile.
            int drawX = x + 8 - GameMap.getInstance().getScrollX();
            int drawY = y - GameMap.getInstance().getScrollY();
            this.sprite.drawImage(graphics, drawX, drawY, 33);
            // Player bounds are compared in unscrolled pixels: tile (3, 2) is the 16x16 rect at
            // (48, 32).
            if (this.state == 1 && Battlefield.getInstance().getPlayer().getBounds().intersects(this.tileX << 4, this.tileY << 4, 16, 16)) {
                drawY -= 16;
                graphics.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
                if (this.icon != null) {
                    graphics.drawImage(this.icon, drawX, drawY - 1, 33);
                }

                this.frameIndex = (byte)((this.frameIndex + 1) % bounceOffsets.length);
                GraphicsUtil.drawImageClipped(graphics, UiAssets.getMapItemSelect(), drawX - 6, drawY - 18 - 18 + bounceOffsets[this.frameIndex], 0, 0, 13, 12);
                if (MenuScreen.operationDisplaySetting == 1) {
                    GraphicsUtil.drawImageAligned(graphics, UiAssets.getPickupTip(), drawX + 25, drawY - 36, 0, 0, 126, 14, 17);
                }

            }
        }
    }

    public final boolean isTouching() {
        if (this.visible) {
            // A visible item counts when its 16-pixel tile, shifted by the scroll, overlaps
            // backRect.
            int x = (this.tileX << 4) - GameMap.getInstance().getScrollX();
            int y = (this.tileY << 4) - GameMap.getInstance().getScrollY();
            int width = 16;
            int height = 16;
            if (GameConfig.backRect.intersects(x, y, width, height)) {
                return true;
            }
        }

        return false;
    }

    public final byte getState() {
        return this.state;
    }

    public final void setState(byte state) {
        this.state = state;
        if (state == 1) {
            this.visible = true;
        }

    }

    public final void activate(byte state) {
        this.state = state;
        this.visible = true;
    }
}
