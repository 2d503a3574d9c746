/*
 * Sends item requests on channel 20 and decodes the replies. Each handled sub-command stores its
 * data in public fields and sets a boolean only after that data is in place, which other code can
 * check. For several replies the status byte decides whether a serialized `InventoryItem` follows
 * the text. `sendBuy` resets its own reply flag before sending. `clear` drops some of the stored
 * data but leaves every flag as it was.
 */
package unnamed;

public final class ItemUpdatePacket extends Connection2
{
    public boolean hasOwner;
    public byte ownerKind;
    public String ownerName;
    public InventoryItem owner;
    public boolean mergeReplied;
    public byte nameKind;
    public String nameValue;
    public InventoryItem nameSource;
    public boolean hasTitle;
    public String title;
    public boolean hasRank;
    public byte rankKind;
    public String rankValue;
    public InventoryItem rankSource;
    public boolean hasArray;
    public byte arrayCount;
    public byte[] arrayKeys;
    public String[] arrayValues;
    public boolean hasPairs;
    public short pairCount;
    public String[] pairKeys;
    public String[] pairValues;
    public boolean recipeUpdated;
    public ItemInfo3 recipe;
    public boolean hasStatus;
    public byte statusKind;
    public InventoryItem statusSource;
    public boolean recipeCostReplied;
    public RangeInfo recipeCost;
    public boolean craftReplied;
    public byte labelKind;
    public String labelText;
    public boolean upgradeSlotsReplied;
    public ItemInfo3 upgradeRecipe;
    public boolean upgradeReplied;
    public byte descKind;
    public String descText;
    public boolean upgradeCostReplied;
    public RangeInfo upgradeCost;
    public boolean hasList;
    public byte listCount;
    public String[] listKeys;
    public String[] listValues;
    public boolean hasLink;
    public String linkText;
    public boolean enchantRetained;
    public ItemInfo3 enchantRecipe;
    public boolean enchantCostReplied;
    public RangeInfo enchantCost;
    public boolean enchantReplied;
    public byte tagKind;
    public String tagText;
    public InventoryItem enchantItem;
    public boolean hasHint;
    public String hint;
    public boolean mergeSlotsReplied;
    public ItemInfo3 mergeSlots;
    
    public ItemUpdatePacket(final int connId) {
        // `connId` is not used; the superclass always receives 20.
        super(20);
    }

    public final void sendBuy(final byte tileX, final byte tileY, final short itemId) {
        // Reset first, so `hasOwner` becoming true again means a sub 1 reply was decoded after
        // this request.
        this.hasOwner = false;
        final Packet packet = new Packet();
        // 5120 is 20*256+0, which is the channel in the high byte with sub 0. The body is two
        // bytes followed by a short.
        packet.setCommand(5120);
        packet.writeByte(tileX);
        packet.writeByte(tileY);
        packet.writeShort(itemId);
        this.send(packet);
    }
    
    @Override
    public final void decode(final Packet packet) {
        final byte kind = packet.getStatus();
        switch (packet.getCommand() & 0xFF) {
            case 1: {
                this.ownerKind = kind;
                this.ownerName = packet.readString();
                // Only status 0 carries a trailing item, so for other statuses `owner` keeps
                // whatever value it had before.
                if (kind == 0) {
                    this.owner = InventoryItem.parse(packet);
                }
                this.hasOwner = true;
                break;
            }
            case 3: {
                this.nameKind = kind;
                this.nameValue = packet.readString();
                if (kind == 0) {
                    this.nameSource = InventoryItem.parse(packet);
                }
                this.mergeReplied = true;
                break;
            }
            case 5: {
                this.title = packet.readString();
                this.hasTitle = true;
                break;
            }
            case 7: {
                this.rankKind = kind;
                this.rankValue = packet.readString();
                if (kind == 0) {
                    this.rankSource = InventoryItem.parse(packet);
                }
                this.hasRank = true;
                break;
            }
            case 9: {
                // The count is a signed byte, and each entry is read as a key byte followed by a
                // value string. A count of 0 yields empty arrays, and a negative count would fail
                // when the arrays are created.
                final byte count = packet.readByte();
                this.arrayCount = count;
                this.arrayKeys = new byte[count];
                this.arrayValues = new String[count];
                for (int i = 0; i < count; ++i) {
                    this.arrayKeys[i] = packet.readByte();
                    this.arrayValues[i] = packet.readString();
                }
                this.hasArray = true;
                break;
            }
            case 17: {
                // The count is a short, and each entry is a key string followed by a value string.
                final short count2 = packet.readShort();
                this.pairCount = count2;
                this.pairKeys = new String[count2];
                this.pairValues = new String[count2];
                for (int i = 0; i < count2; ++i) {
                    this.pairKeys[i] = packet.readString();
                    this.pairValues[i] = packet.readString();
                }
                this.hasPairs = true;
                break;
            }
            case 19: {
                this.recipe = new ItemInfo3(packet);
                this.recipeUpdated = true;
                break;
            }
            case 21: {
                // Unlike the other cases, this status comes from the body rather than the header.
                // A value of 1 means an item follows.
                this.statusKind = packet.readByte();
                if (this.statusKind == 1) {
                    this.statusSource = InventoryItem.parse(packet);
                }
                this.hasStatus = true;
                break;
            }
            case 23: {
                this.recipeCost = new RangeInfo(packet);
                this.recipeCostReplied = true;
                break;
            }
            case 25: {
                this.labelText = packet.readString();
                // The text comes from the body and the kind from the header, so the order of these
                // two reads does not affect body parsing.
                this.labelKind = packet.getStatus();
                this.craftReplied = true;
                break;
            }
            case 33: {
                this.upgradeRecipe = new ItemInfo3(packet);
                this.upgradeSlotsReplied = true;
                break;
            }
            case 35: {
                this.upgradeCost = new RangeInfo(packet);
                this.upgradeCostReplied = true;
                break;
            }
            case 37: {
                this.descText = packet.readString();
                this.descKind = packet.getStatus();
                this.upgradeReplied = true;
                break;
            }
            case 39: {
                // Only status 0 rebuilds the list. For other statuses the previous arrays are
                // kept, yet `hasList` is still set.
                final byte sub = packet.getStatus();
                if (sub == 0) {
                    final byte count = packet.readByte();
                    this.listCount = count;
                    this.listKeys = new String[count];
                    this.listValues = new String[count];
                    for (int i = 0; i < count; ++i) {
                        this.listKeys[i] = packet.readString();
                        this.listValues[i] = packet.readString();
                    }
                }
                this.hasList = true;
                break;
            }
            case 41: {
                this.linkText = packet.readString();
                this.hasLink = true;
                break;
            }
            case 49: {
                this.enchantRecipe = new ItemInfo3(packet);
                this.enchantRetained = true;
                break;
            }
            case 51: {
                this.enchantCost = new RangeInfo(packet);
                this.enchantCostReplied = true;
                break;
            }
            case 53: {
                this.tagKind = packet.getStatus();
                this.tagText = packet.readString();
                // Statuses 0, 1 and 2 carry an item after the text; any other status leaves
                // `enchantItem` unchanged.
                if (this.tagKind == 0 || this.tagKind == 1 || this.tagKind == 2) {
                    this.enchantItem = InventoryItem.parse(packet);
                }
                this.enchantReplied = true;
                break;
            }
            case 55: {
                this.hint = packet.readString();
                this.hasHint = true;
                break;
            }
            case 57: {
                this.mergeSlots = new ItemInfo3(packet);
                this.mergeSlotsReplied = true;
                break;
            }
        }
    }
    
    /** Decompose the item (sub 4); the reply is sub 5 (title). */
    public final void send12(final short itemId) {
        final Packet packet = new Packet(4);
        // The body is sized for exactly one short.
        packet.setBody(new byte[2]);
        packet.writeShort(itemId);
        this.send(packet);
    }
    
    /** Swap two items (sub 6); the reply is sub 7 (rank*). */
    public final void sendItemSwap(final short itemId, final short targetId) {
        final Packet packet = new Packet(6);
        // Four bytes: the item id first, then the target id.
        packet.setBody(new byte[4]);
        packet.writeShort(itemId);
        packet.writeShort(targetId);
        this.send(packet);
    }
    
    /** Destroy the equipped item (sub 54); the reply is sub 55 (hint). */
    public final void send16(final short itemId) {
        final Packet packet = new Packet(54);
        packet.setBody(new byte[2]);
        packet.writeShort(itemId);
        this.send(packet);
    }
    
    /**
     * Data from subs 1 to 23 and from sub 33 is dropped. Data from sub 25, from sub 35 onward, and
     * every `has…`/`…Replied` flag keeps its value.
     */
    public final void clear() {
        this.ownerName = null;
        this.owner = null;
        this.nameValue = null;
        this.nameSource = null;
        this.title = null;
        this.rankValue = null;
        this.rankSource = null;
        this.arrayCount = 0;
        this.arrayKeys = null;
        this.arrayValues = null;
        this.pairCount = 0;
        this.pairKeys = null;
        this.pairValues = null;
        this.recipe = null;
        this.statusKind = 0;
        this.statusSource = null;
        this.recipeCost = null;
        this.upgradeRecipe = null;
    }
}
