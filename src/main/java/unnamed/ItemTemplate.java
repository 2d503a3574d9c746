/*
 * Describes a unit or item template decoded from one packet, with three lazily loaded graphic
 * resources. read pulls every field in fixed wire order, building a MonsterInfo2 list along the
 * way, and then creates the resources. Callers poll isReady, which drives the loading of the sub
 * image and the sprite sheet until both report loaded. The getters then expose the decoded values,
 * and drawShadow paints a shadow region chosen by drawIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemTemplate {
    private int id;
    private int code;
    private byte kind;
    private byte category;
    private byte tagCount;
    private byte levelReq;
    private byte tier;
    private byte flag;
    private byte camp;
    private byte subCamp;
    private byte rarity;
    private byte colorIndex;
    private byte maxStack;
    private byte itemCount;
    private MonsterInfo2[] items;
    private short dropRate;
    private short sellPrice;
    private int strength;
    private int agility;
    private int power;
    private int ownerFlag;
    private byte quality;
    private short hpBonus;
    private short mpBonus;
    private short atkBonus;
    private short defBonus;
    private short speedBonus;
    private short resistBonus;
    private byte elemType;
    private short cooldownMs;
    private byte subType;
    private byte school;
    private byte attrA;
    private byte attrB;
    private int costA;
    private int costB;
    private int costC;
    private int costD;
    private int costE;
    private int costF;
    private short rangeMin;
    private short rangeMax;
    private short levelMin;
    private short levelMax;
    private short zoneX;
    private short zoneY;
    private short priceA;
    private short priceB;
    private short priceC;
    private short priceD;
    private short unlockCode;
    private short unlockLevel;
    private byte targetType;
    private byte targetScope;
    private int rank;
    private byte drawIndex;
    private boolean enabled;
    private byte slotType;
    private ImageLoader mainImage;
    private ImageLoader subImage;
    private SpriteResource spriteSheet;

    /**
     * Several getters return a field under a different name: getStance returns flag, getMaxValue
     * returns power, getSecondaryValue returns ownerFlag, getHudValue returns rank, and the *Zone
     * getters return rarity, levelReq, tier, subCamp and camp. Go by the field when tracing which
     * wire slot a value came from.
     */
    public final byte getStance() {
        return this.flag;
    }

    /**
     * Each read must match the sender's layout exactly, because every field is consumed in
     * sequence. Adding, dropping or reordering a read shifts every later value.
     */
    public static ItemTemplate read(Packet packet) {
        ItemTemplate template = new ItemTemplate();
        template.id = packet.readInt();
        // These reads, and the others whose result is dropped, only advance the packet past values
        // this class does not keep.
        packet.readString();
        template.code = packet.readInt();
        packet.readString();
        template.rank = packet.readInt();
        template.kind = packet.readByte();
        template.category = packet.readByte();
        packet.readByte();
        template.tagCount = packet.readByte();
        // The tag strings are consumed so that the offset stays correct, but they are not stored.
        // Only their count is kept.
        packet.readStrings(template.tagCount);
        packet.readInt();
        template.flag = packet.readByte();
        template.slotType = packet.readByte();
        template.tier = packet.readByte();
        template.levelReq = packet.readByte();
        template.camp = packet.readByte();
        template.subCamp = packet.readByte();
        template.rarity = packet.readByte();
        packet.readByte();
        template.colorIndex = packet.readByte();
        template.maxStack = packet.readByte();
        template.itemCount = packet.readByte();
        // The array is sized by the byte count read just before it, and each MonsterInfo2.read
        // consumes its own slice of the packet in turn.
        template.items = new MonsterInfo2[template.itemCount];
        for (int i = 0; i < template.itemCount; i++) {
            template.items[i] = MonsterInfo2.read(packet);
        }
        template.dropRate = packet.readShort();
        template.sellPrice = packet.readShort();
        template.drawIndex = packet.readByte();
        template.strength = packet.readInt();
        template.agility = packet.readInt();
        template.power = packet.readInt();
        template.ownerFlag = packet.readInt();
        template.quality = packet.readByte();
        template.hpBonus = packet.readShort();
        template.mpBonus = packet.readShort();
        template.atkBonus = packet.readShort();
        template.defBonus = packet.readShort();
        template.speedBonus = packet.readShort();
        template.resistBonus = packet.readShort();
        template.targetType = packet.readByte();
        template.targetScope = packet.readByte();
        template.elemType = packet.readByte();
        template.cooldownMs = packet.readShort();
        template.subType = packet.readByte();
        template.school = packet.readByte();
        template.attrA = packet.readByte();
        template.attrB = packet.readByte();
        template.costA = packet.readInt();
        template.costB = packet.readInt();
        template.costC = packet.readInt();
        template.costD = packet.readInt();
        template.costE = packet.readInt();
        template.costF = packet.readInt();
        template.rangeMin = packet.readShort();
        template.rangeMax = packet.readShort();
        template.levelMin = packet.readShort();
        template.levelMax = packet.readShort();
        template.zoneX = packet.readShort();
        template.zoneY = packet.readShort();
        template.priceA = packet.readShort();
        template.priceB = packet.readShort();
        template.priceC = packet.readShort();
        template.priceD = packet.readShort();
        // unlockCode and unlockLevel are stored in shorts but read as single bytes, so the later
        // narrowing casts in their getters lose nothing.
        template.unlockCode = packet.readByte();
        template.unlockLevel = packet.readByte();
        // enabled starts true only for category 3. LoadStep uses the same category to decide
        // whether a unit becomes active and visible.
        template.enabled = template.category == 3;
        // The three resource names are built from numeric ids: code for the main image, dropRate
        // for the sub image, and sellPrice for the sprite sheet. The first two add
        // UiMessages.values[0] as a suffix.
        template.mainImage = new ImageLoader(true, (byte) 12, new StringBuffer(String.valueOf(template.code)).append(UiMessages.values[0]).toString(), null);
        template.subImage = new ImageLoader(true, (byte) 3, new StringBuffer(String.valueOf((int) template.dropRate)).append(UiMessages.values[0]).toString());
        template.spriteSheet = new SpriteResource(true, (byte) 2, new StringBuffer(String.valueOf((int) template.sellPrice)).toString());
        return template;
    }

    public final int getMaxValue() {
        return this.power;
    }

    public final int getSecondaryValue() {
        return this.ownerFlag;
    }

    public final byte getQuality() {
        return this.quality;
    }

    public final byte getTargetScope() {
        return this.targetScope;
    }

    public final byte getTargetType() {
        return this.targetType;
    }

    public final short getSpeedBonus() {
        return this.speedBonus;
    }

    public final short getHpBonus() {
        return this.hpBonus;
    }

    public final short getMpBonus() {
        return this.mpBonus;
    }

    public final short getAtkBonus() {
        return this.atkBonus;
    }

    public final short getResistBonus() {
        return this.resistBonus;
    }

    public final short getDefBonus() {
        return this.defBonus;
    }

    public final int getStrength() {
        return this.strength;
    }

    public final int getAgility() {
        return this.agility;
    }

    public final int getId() {
        return this.id;
    }

    public final int getHudValue() {
        return this.rank;
    }

    public final byte getKind() {
        return this.kind;
    }

    public final byte getWanderZone() {
        return this.rarity;
    }

    public final byte getMaxStack() {
        return this.maxStack;
    }

    public final byte getColorIndex() {
        return this.colorIndex;
    }

    public final byte getGuardZone() {
        return this.levelReq;
    }

    public final byte getHomeZone() {
        return this.tier;
    }

    public final short getCooldownMs() {
        return this.cooldownMs;
    }

    public final byte getSeekZone() {
        return this.subCamp;
    }

    public final byte getLeashZone() {
        return this.camp;
    }

    public final int getCostB() {
        return this.costB;
    }

    public final int getCostE() {
        return this.costE;
    }

    public final byte getElemType() {
        return this.elemType;
    }

    public final int getCostA() {
        return this.costA;
    }

    public final byte getAttrB() {
        return this.attrB;
    }

    public final int getCostC() {
        return this.costC;
    }

    public final byte getSchool() {
        return this.school;
    }

    public final int getCostF() {
        return this.costF;
    }

    public final byte getAttrA() {
        return this.attrA;
    }

    public final byte getSubType() {
        return this.subType;
    }

    public final short getPriceB() {
        return this.priceB;
    }

    public final short getPriceA() {
        return this.priceA;
    }

    public final short getZoneX() {
        return this.zoneX;
    }

    public final short getRangeMin() {
        return this.rangeMin;
    }

    public final short getRangeMax() {
        return this.rangeMax;
    }

    public final short getLevelMin() {
        return this.levelMin;
    }

    public final short getLevelMax() {
        return this.levelMax;
    }

    public final short getZoneY() {
        return this.zoneY;
    }

    public final int getCostD() {
        return this.costD;
    }

    public final MonsterInfo2[] getItems() {
        return this.items;
    }

    public final byte getCategory() {
        return this.category;
    }

    /**
     * reload and ensureLoaded are called on every poll, before the loaded checks, so each call
     * pushes loading forward. The result is true only once the sub image and the sprite sheet have
     * both loaded. The main image is not checked.
     */
    public final boolean isReady() {
        this.subImage.reload();
        this.spriteSheet.ensureLoaded();
        if (!this.subImage.isLoaded()) {
            return false;
        }
        if (!this.spriteSheet.isLoaded()) {
            return false;
        }
        return true;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void setEnabled(boolean flag) {
        this.enabled = true;
    }

    /**
     * Draws region drawIndex of the shared shadow sheet at (i, i2). getBarIndex returns the same
     * drawIndex.
     */
    public final void drawShadow(Graphics graphics, int i, int i2) {
        UiAssets.getShadow().drawRegionFlipped(graphics, i, i2, this.drawIndex, 3);
    }

    public final byte getAttackMode() {
        return this.slotType;
    }

    public final ImageLoader getMainImage() {
        return this.mainImage;
    }

    /**
     * priceC was read as a short, so this cast keeps only its low byte: 300 becomes 44, and 200
     * becomes -56.
     */
    public final byte getPriceC() {
        return (byte) this.priceC;
    }

    public final byte getPriceD() {
        return (byte) this.priceD;
    }

    public final byte getUnlockCode() {
        return (byte) this.unlockCode;
    }

    public final byte getUnlockLevel() {
        return (byte) this.unlockLevel;
    }

    public final byte getBarIndex() {
        return this.drawIndex;
    }

    public final SpriteResource getSpriteSheet() {
        return this.spriteSheet;
    }

    public final ImageLoader getSubImage() {
        return this.subImage;
    }
}
