/*
 * Holds one item's data from the server: parse() fills it field by field, and copy() duplicates
 * it. The rest of the class is accessors plus tests derived from the flag byte and the slot.
 * describe() turns the fields into rich text, joining the sections with "/m" and colouring the
 * name by tier through InventoryItem.colorPalette.
 */
package unnamed;

/**
 * The data of one item as the server sends it: identity, classification, stack, flags,
 * prices, durability and the bonus (effect) table. InventoryItem, MonsterInfo and ShopItem
 * read it first and their own fields after it.
 */
public final class ItemInfo2 {
    /** Flag bits. */
    private static final int LOCKED = 1;
    /**
     * Each constant is one bit of flags, tested with &. A flags byte of 3, for example, makes
     * isLocked() and isDepositable() true and isSpecial() false.
     */
    private static final int DEPOSITABLE = 2;
    private static final int SPECIAL = 4;

    private short id;
    private int templateId;
    private short iconId;
    private String name;
    private String description;
    /** Item code: 10 consumables, 100..500 equipment kinds, 700, 900 ... */
    private short type;
    private short subType;
    private byte group;
    private byte category;
    private byte kindCode;
    /** Equipment slot the item goes to, 0 when it cannot be worn. */
    private byte slotType;
    /** Quality: the index into InventoryItem.colorPalette. */
    private byte tier;
    /**
     * Current stack size; InventoryItem reports it as the count and writes it back through
     * setCount.
     */
    private byte count;
    /**
     * A value greater than 1 means the item stacks (see InventoryItem.isBound).
     */
    private byte maxStack;
    private byte flags;
    private byte status;
    private byte tradeFlag;
    private byte upgradeLevel;
    private byte materialSlots;
    private byte requiredRank;
    private int price;
    private int bulkPrice;
    private int durability;
    private int maxDurability;
    /**
     * The bonus table, read last from the packet by ChoiceTable.read.
     */
    private ChoiceTable effects;

    /**
     * Reads in exactly the server's field order: a short, an int, a short, two strings and two
     * shorts, then thirteen single bytes, four ints and the effect table. Reading any field with
     * the wrong width shifts every field after it.
     */
    public static ItemInfo2 parse(Packet p) {
        ItemInfo2 info = new ItemInfo2();
        info.id = p.readShort();
        info.templateId = p.readInt();
        info.iconId = p.readShort();
        info.name = p.readString();
        info.description = p.readString();
        info.type = p.readShort();
        info.subType = p.readShort();
        info.group = p.readByte();
        info.category = p.readByte();
        info.kindCode = p.readByte();
        info.slotType = p.readByte();
        info.tier = p.readByte();
        info.count = p.readByte();
        info.maxStack = p.readByte();
        info.flags = p.readByte();
        info.status = p.readByte();
        info.tradeFlag = p.readByte();
        info.upgradeLevel = p.readByte();
        info.materialSlots = p.readByte();
        info.requiredRank = p.readByte();
        info.price = p.readInt();
        info.bulkPrice = p.readInt();
        info.durability = p.readInt();
        info.maxDurability = p.readInt();
        info.effects = ChoiceTable.read(p);
        return info;
    }

    /**
     * Copies field by field. The strings and the effect table are the same objects in both copies,
     * so count, durability, id and the other primitive fields can change independently, but any
     * change made to the shared table shows in both.
     */
    public final ItemInfo2 copy() {
        ItemInfo2 info = new ItemInfo2();
        info.id = this.id;
        info.templateId = this.templateId;
        info.iconId = this.iconId;
        info.name = this.name;
        info.description = this.description;
        info.type = this.type;
        info.subType = this.subType;
        info.group = this.group;
        info.category = this.category;
        info.kindCode = this.kindCode;
        info.slotType = this.slotType;
        info.tier = this.tier;
        info.count = this.count;
        info.maxStack = this.maxStack;
        info.flags = this.flags;
        info.status = this.status;
        info.tradeFlag = this.tradeFlag;
        info.upgradeLevel = this.upgradeLevel;
        info.materialSlots = this.materialSlots;
        info.requiredRank = this.requiredRank;
        info.price = this.price;
        info.bulkPrice = this.bulkPrice;
        info.durability = this.durability;
        info.maxDurability = this.maxDurability;
        info.effects = this.effects;
        return info;
    }

    public final short getId() {
        return this.id;
    }

    public final void setId(short id) {
        this.id = id;
    }

    public final int getTemplateId() {
        return this.templateId;
    }

    public final short getIconId() {
        return this.iconId;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final short getType() {
        return this.type;
    }

    public final short getSubType() {
        return this.subType;
    }

    public final byte getGroup() {
        return this.group;
    }

    public final byte getCategory() {
        return this.category;
    }

    public final byte getKindCode() {
        return this.kindCode;
    }

    public final byte getSlotType() {
        return this.slotType;
    }

    public final byte getTier() {
        return this.tier;
    }

    public final void setTier(byte tier) {
        this.tier = tier;
    }

    public final byte getCount() {
        return this.count;
    }

    public final void setCount(byte count) {
        this.count = count;
    }

    public final byte getMaxStack() {
        return this.maxStack;
    }

    public final byte getStatus() {
        return this.status;
    }

    public final byte getTradeFlag() {
        return this.tradeFlag;
    }

    public final byte getUpgradeLevel() {
        return this.upgradeLevel;
    }

    public final byte getMaterialSlots() {
        return this.materialSlots;
    }

    public final byte getRequiredRank() {
        return this.requiredRank;
    }

    public final int getPrice() {
        return this.price;
    }

    /** The price of the whole stack. */
    public final int getBulkPrice() {
        return this.bulkPrice;
    }

    public final int getCurrentDurability() {
        return this.durability;
    }

    /**
     * InventoryItem.repair() sets this to getMaxDurability().
     */
    public final void setDurability(int durability) {
        this.durability = durability;
    }

    public final int getMaxDurability() {
        return this.maxDurability;
    }

    public final ChoiceTable getEffectTable() {
        return this.effects;
    }

    public final boolean isEquippable() {
        // A slot of 0 or any negative byte counts as not wearable.
        return this.slotType > 0;
    }

    public final boolean isLocked() {
        return (this.flags & LOCKED) != 0;
    }

    public final boolean isDepositable() {
        return (this.flags & DEPOSITABLE) != 0;
    }

    public final boolean isSpecial() {
        return (this.flags & SPECIAL) != 0;
    }

    /**
     * The item's description as rich text: the name in its quality colour, the required rank,
     * the durability, the item's text and, when asked, the price; the description block of the
     * item worn in the same slot (if given) is appended for comparison.
     */
    public final StringBuffer describe(DescriptionBlock worn, byte slot, boolean withPrice) {
        StringBuffer b = new StringBuffer();
        // tier must lie in 0..7, the range of the palette, or the lookup throws.
        b.append(RichText.colorTag(InventoryItem.colorPalette[this.tier], this.name));
        // Each section below starts with "/m" and is skipped when it has nothing to show: there is
        // no rank line for rank 0, no durability line for items with no maximum, and no text for a
        // null or empty description.
        if (this.requiredRank > 0) {
            b.append("/m").append(UiMessages.authority).append(Unit.getRankName(this.requiredRank));
        }
        if (this.maxDurability > 0) {
            // Written as current/maximum; for example, durability 40 of 100 gives the label
            // followed by 40/100.
            b.append("/m").append(UiMessages.durabilityLabel).append(this.durability).append('/').append(this.maxDurability);
        }
        if (this.description != null && this.description.length() > 0) {
            b.append("/m").append(this.description);
        }
        if (withPrice) {
            // Only the single price is shown here, not getBulkPrice().
            b.append("/m").append(UiMessages.PriceLabel).append(this.price);
        }
        // The worn item's block is appended with the slot passed in; InventoryItem.getTooltip
        // passes null and -1, so its tooltips carry no comparison.
        if (worn != null) {
            worn.appendTo(b, slot);
        }
        return b;
    }
}
