package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

/** An item the player holds: its data (info) with the stack count, drawn as an icon in a slot. */
public class InventoryItem {
    /** Text colour of each item quality (ItemInfo2.getTier()). */
    public static final int[] colorPalette = { 0xFFFFFF, 0x00FF00, 0x0096FF, 0xC800FF, 0xFF9600, 0xFFFF00, 0xFF0000, 0x00FFFF };
    /** Icon loaders by icon id, shared by all items. */
    private static final Hashtable icons = new Hashtable();

    public ItemInfo2 info;

    public static InventoryItem parse(Packet p) {
        InventoryItem item = new InventoryItem();
        item.info = ItemInfo2.parse(p);
        return item;
    }

    public final InventoryItem copy() {
        InventoryItem item = new InventoryItem();
        item.info = this.info.copy();
        return item;
    }

    public final short getId() {
        return this.info.getId();
    }

    public final void setId(short id) {
        this.info.setId(id);
    }

    /** The stack count. */
    public final byte getSlot() {
        return this.info.getCount();
    }

    public final void setSlot(int count) {
        this.info.setCount((byte) count);
    }

    /** True when items of this kind stack (a count is asked for when moving them). */
    public final boolean isBound() {
        return this.info.getMaxStack() > 1;
    }

    public final String getName() {
        return this.info.getName();
    }

    /** The name with the upgrade level, e.g. "Sword +2". */
    public final String getDisplayName() {
        if (this.info.getUpgradeLevel() > 0) {
            return new StringBuffer(this.info.getName()).append(" +").append(this.info.getUpgradeLevel()).toString();
        }
        return this.info.getName();
    }

    public final int getColor() {
        return colorPalette[this.info.getTier()];
    }

    public final short getItemCode() {
        return this.info.getType();
    }

    public final short getTier() {
        return this.info.getSubType();
    }

    /** The equipment slot the item goes to. */
    public byte getSocketCount() {
        return this.info.getSlotType();
    }

    public final int getDurability() {
        return this.info.getCurrentDurability();
    }

    public final void repair() {
        this.info.setDurability(this.info.getMaxDurability());
    }

    public final StringBuffer getTooltip() {
        return this.info.describe(null, (byte) -1, true);
    }

    /** Draws the icon centred on (x, y); the stack count too when asked and above one. */
    public final void draw(Graphics g, int x, int y, boolean withCount) {
        this.drawWithCount(g, x, y, this.getSlot(), withCount);
    }

    public final void drawWithCount(Graphics g, int x, int y, int count, boolean withCount) {
        String key = String.valueOf(this.info.getIconId());
        ImageLoader icon = (ImageLoader) icons.get(key);
        if (icon == null) {
            icon = new ImageLoader(true, (byte) 10, key + UiMessages.values[0]);
            icons.put(key, icon);
        }
        icon.drawAndLoad(g, x, y, 0, true);
        if (withCount && count > 1) {
            TextRenderer.drawDigits(g, count, x, y);
        }
    }

    /** Draws the selection frame of a 26x26 item slot. */
    public static void drawEmptySlot(Graphics g, int x, int y) {
        UiAssets.drawItemsBoxAnim(g, x, y, 26, 26);
    }
}
