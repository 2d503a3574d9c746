/*
 * Decodes a reply whose status byte selects its body. Status 0 carries two cost kind and amount
 * pairs plus a list of material items; any other status carries only a text string.
 */
package unnamed;

public final class ItemInfo3
{
	public byte mode;
	public String text;
	public byte costKind;
	public byte costAmount;
	public byte extraCostKind;
	public byte extraCostAmount;
	public byte materialCount;
	public InventoryItem[] materials;

	public ItemInfo3(final Packet packet) {
		this.mode = packet.getStatus();
		if (packet.getStatus() == 0) {
			this.costKind = packet.readByte();
			this.costAmount = packet.readByte();
			this.extraCostKind = packet.readByte();
			this.extraCostAmount = packet.readByte();
			this.materialCount = packet.readByte();
			this.materials = new InventoryItem[this.materialCount];
			// materialCount is a signed byte, and each material is parsed in order by
			// InventoryItem.parse.
			for (int i = 0; i < this.materialCount; ++i) {
				this.materials[i] = InventoryItem.parse(packet);
			}
			return;
		}
		this.text = packet.readString();
	}
}
