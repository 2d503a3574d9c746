/*
 * Decodes a shop entry from a Packet: the item info first, then the level, four short stats and an
 * int price, in that order. getSocketCount defers to the parsed info's slot type.
 */
package unnamed;

public final class ShopItem extends InventoryItem
{
	public short hp;
	public short mp;
	public short attack;
	public short defense;
	public byte level;
	public int price;

	public ShopItem(final Packet packet) {
        info = ItemInfo2.parse(packet);
        level = packet.readByte();
        hp = packet.readShort();
        mp = packet.readShort();
        attack = packet.readShort();
        defense = packet.readShort();
        price = packet.readInt();
	}

	public final byte getSocketCount() {
		return this.info.getSlotType();
	}
}
