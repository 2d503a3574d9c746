/*
 * Draws an animated money bag for a map drop, plus a bobbing pointer and a pickup tip while the
 * player overlaps it. It also keeps a compact array of inventory slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SelectorPanel {
    public byte frameIndex;
    public byte tileY;
    public byte itemCount;
    public InventoryItem[] slots;
    public int slotCount;
    private byte animTick;
    private byte bobIndex;

    public SelectorPanel() {
        UiAssets.loadMoneyBag();
    }

    public final void drawPointer(Graphics graphics, int i, int i2) {
        // The map scroll is subtracted to turn world coordinates into screen coordinates. The bag
        // is drawn 27 pixels above the given y.
        int i3 = i - GameMap.getInstance().getScrollX();
        int i4 = (i2 - 27) - GameMap.getInstance().getScrollY();
        // animTick counts up to twice the frame count of action 0 and then wraps, so each frame
        // shows for two ticks: 3 frames give ticks 0 to 5.
        if (this.animTick + 1 < UiAssets.getMoneyBag().actions[0].length << 1) {
            this.animTick = (byte) (this.animTick + 1);
        } else {
            this.animTick = (byte) 0;
        }
        Sprite.drawAt(graphics, UiAssets.getMoneyBag(), 0, this.animTick / 2, i3 + 8, i4 + 27);
        // The hit box is the 26x27 area just above (i, i2), in world coordinates, matching the
        // drawn bag.
        if (Battlefield.getInstance().getPlayer().getBounds().intersects(i, i2 - 27, 26, 27)) {
            this.bobIndex = (byte) ((this.bobIndex + 1) % Actor.bounceOffsets.length);
            GraphicsUtil.drawImageClipped(graphics, UiAssets.getMapItemSelect(), i3 + 4, ((i4 - 18) + Actor.bounceOffsets[this.bobIndex]) - 0, 0, 0, 13, 12);
            if (MenuScreen.operationDisplaySetting == 1) {
                GraphicsUtil.drawImageAligned(graphics, UiAssets.getPickupTip(), i3 + 25, i4 - 36, 0, 0, 126, 14, 17);
            }
        }
    }

    public final byte getSlotId(int i) {
        return (byte) this.slots[i].getId();
    }

    /**
     * Finds the first slot with the given id, then shifts later slots left by one and nulls the
     * vacated slot. Example: ids [4,7,9] with 7 removed give [4,9,null] and itemCount 2.
     */
    public final void removeItemById(int i) {
        int i2 = -1;
        int i3 = 0;
        while (true) {
            if (i3 >= this.itemCount) {
                break;
            } else if (this.slots[i3].getId() == i) {
                i2 = i3;
                break;
            } else {
                i3++;
            }
        }
        this.itemCount = (byte) (this.itemCount - 1);
        for (int i4 = i2; i4 < this.itemCount; i4++) {
            this.slots[i4] = this.slots[i4 + 1];
            this.slots[i4 + 1] = null;
        }
    }
}
