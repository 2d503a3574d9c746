/*
 * A ground object at a tile position, with an image loaded by label and a list of items. draw
 * renders the image and, while the player overlaps the object's tile area, a bobbing selection
 * indicator and an optional tip. setItems and removeItem keep itemCount in step with the items
 * array.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marker {
    public byte tileX;
    public byte tileY;
    private String label;
    private ImageLoader sprite;
    private byte frame;
    /**
     * One vertical offset is used per draw, giving a three-step bob of 0, 2 and 4 pixels, each
     * held for three frames.
     */
    private static byte[] FRAME_OFFSETS = {0, 0, 0, 2, 2, 2, 4, 4, 4};

    public InventoryItem[] items;
    public byte itemCount;

    public static Marker read(Packet in) {
        Marker r = new Marker();
        r.tileX = in.readByte();
        r.tileY = in.readByte();
        r.label = in.readString();
        r.sprite = new ImageLoader(false, (byte) 22, r.label);

        return r;
    }

    /**
     * x and y are map pixel positions. The scroll is subtracted to get screen coordinates, and the
     * image is placed 13 pixels to the right.
     */
    public final void draw(Graphics g, short x, short y) {
        short sy = x;

        short sx2 = y;

        int x2 = sy + 13 - GameMap.getInstance().getScrollX();
        int y2 = sx2 - GameMap.getInstance().getScrollY();
        this.sprite.drawImage(g, x2, y2, 33);

        if (Battlefield.getInstance().getPlayer().getBounds().intersects(this.tileX << 4, this.tileY << 4, 26, 28)) {
            y2 -= 16;
            // Replaces the current clip with the back-area width and full screen height before
            // drawing above the image.
            g.setClip(0, 0, GameConfig.backRect.width, GameConfig.screenHeight);
            this.frame = (byte) ((this.frame + 1) % FRAME_OFFSETS.length);
            GraphicsUtil.drawImageClipped(g, UiAssets.getMapItemSelect(), x2 - 6, y2 - 18 + FRAME_OFFSETS[this.frame], 0, 0, 13, 12);

            if (MenuScreen.operationDisplaySetting == 1) {
                GraphicsUtil.drawImageAligned(g, UiAssets.getPickupTip(), x2 + 25, y2 - 36, 0, 0, 126, 14, 17);
            }

        }
    }

    public final void setItems(InventoryItem[] a) {
        this.items = a;
        this.itemCount = (byte) a.length;
    }

    public final byte getItemId(int p) {
        return (byte) this.items[p].getId();
    }

    /**
     * Removes the first item with that id by shifting later items left and lowering itemCount by
     * one.
     */
    public final void removeItem(int id) {
        int n = -1;
        int i = 0;
        byte count = itemCount;
        while (i < count) {
            if (items[i].getId() == id) {
                n = i;
                break;
            }
            i++;
        }
        itemCount = (byte) (itemCount - 1);
        for (int j = n; j < itemCount; j++) {
            items[j] = items[j + 1];
            items[j + 1] = null;
        }
    }
}
