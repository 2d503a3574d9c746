/*
 * Decodes an item tooltip from a packet and renders it as one marked-up string. Either a min/max
 * range (variant 0) or a single bonus is read. After that come tags, two lists of name/type/value
 * triples, and an optional extra line. describe then joins these parts, adding each line only when
 * its data is present, and colors the triples through InventoryItem.colorPalette.
 */
package unnamed;

public final class ItemTooltip2 {
    private String itemName;
    private byte typeFlag;
    private byte variant;
    private int rangeMin;
    private int rangeMax;
    private int bonus;
    private byte tagCount;
    private String[] tags;
    private byte attrCount;
    private String[] attrNames;
    private byte[] attrTypes;
    private byte[] attrValues;
    private byte nameCount;
    private String[] names;
    private byte[] nameTypes;
    private byte[] nameValues;
    private byte hasExtra;
    private String extraText;

    public ItemTooltip2(Packet packet) {
        this.itemName = packet.readString();
        this.typeFlag = packet.readByte();
        this.variant = packet.readByte();
        // Only one branch is filled, so the other fields stay 0. describe relies on that: it shows
        // the range only when rangeMax > 0 and the bonus only when bonus > 0.
        if (this.variant == 0) {
            this.rangeMin = packet.readInt();
            this.rangeMax = packet.readInt();
        } else {
            this.bonus = packet.readInt();
        }
        this.tagCount = packet.readByte();
        this.tags = packet.readStrings(this.tagCount);
        this.attrCount = packet.readByte();
        // The three arrays run in parallel. Index i of each comes from the same triple, a string
        // then two bytes, read in that order.
        this.attrNames = new String[this.attrCount];
        this.attrTypes = new byte[this.attrCount];
        this.attrValues = new byte[this.attrCount];
        for (int i = 0; i < this.attrCount; i++) {
            this.attrNames[i] = packet.readString();
            this.attrTypes[i] = packet.readByte();
            this.attrValues[i] = packet.readByte();
        }
        this.nameCount = packet.readByte();
        this.names = new String[this.nameCount];
        this.nameTypes = new byte[this.nameCount];
        this.nameValues = new byte[this.nameCount];
        for (int i2 = 0; i2 < this.nameCount; i2++) {
            this.names[i2] = packet.readString();
            this.nameTypes[i2] = packet.readByte();
            this.nameValues[i2] = packet.readByte();
        }
        // extraText is read only when the flag is exactly 1 and stays null otherwise. describe
        // checks the same flag.
        this.hasExtra = packet.readByte();
        if (this.hasExtra == 1) {
            this.extraText = packet.readString();
        }
    }

    /**
     * Each section after the name starts on a new line with "/m". A triple renders as its colored
     * name, then "*", then its value: the triple ("Fire", 2, 5) gives the label, colorPalette[2]
     * applied to "Fire", then "*5". When flag is true, a fixed name line is added.
     */
    public final String describe(boolean flag) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(UiMessages.tooltipHeader);
        // The owner mark is shown only for a bonus item of typeFlag 1 when the player's info
        // reports tier 1. The bonus mark then follows for any positive bonus.
        if (this.bonus > 0 && this.typeFlag == 1 && Battlefield.getInstance().getPlayer().createInfo().tier == 1) {
            buffer.append(UiMessages.ownerMark);
        }
        if (this.bonus > 0) {
            buffer.append(UiMessages.bonusMark);
        }
        buffer.append(RichText.colorTag(16315392, this.itemName));
        buffer.append("?");
        if (this.rangeMax > 0) {
            buffer.append("/m").append(UiMessages.rangeLabel).append(this.rangeMin).append("~").append(this.rangeMax);
        }
        if (this.bonus > 0) {
            buffer.append("/m").append(UiMessages.bonusLabel).append(this.bonus);
        }
        for (int i = 0; i < this.tagCount; i++) {
            buffer.append("/m").append(UiMessages.tagLabel).append(this.tags[i]);
        }
        for (int i2 = 0; i2 < this.attrCount; i2++) {
            buffer.append("/m").append(UiMessages.attrLabel).append(RichText.colorTag(InventoryItem.colorPalette[this.attrTypes[i2]], this.attrNames[i2])).append("*").append(this.attrValues[i2]);
        }
        for (int i3 = 0; i3 < this.nameCount; i3++) {
            buffer.append("/m").append(UiMessages.nameLabel).append(RichText.colorTag(InventoryItem.colorPalette[this.nameTypes[i3]], this.names[i3])).append("*").append(this.nameValues[i3]);
        }
        if (flag) {
            buffer.append("/m").append(UiMessages.nameLabel).append(RichText.colorTag(16777215, UiMessages.extraNameLabel));
        }
        if (this.hasExtra == 1) {
            buffer.append("/m").append(this.extraText);
        }
        return buffer.toString();
    }
}
