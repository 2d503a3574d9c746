package unnamed;

public final class ItemInfo3
{
	public byte mode;
	public String text;
	public byte valueC;
	public byte valueD;
	public byte valueE;
	public byte valueF;
	public byte valueG;
	public InventoryItem[] items;

	public ItemInfo3(final Packet packet) {
		this.mode = packet.getStatus();
		if (packet.getStatus() == 0) {
			this.valueC = packet.readByte();
			this.valueD = packet.readByte();
			this.valueE = packet.readByte();
			this.valueF = packet.readByte();
			this.valueG = packet.readByte();
			this.items = new InventoryItem[this.valueG];
			for (int i = 0; i < this.valueG; ++i) {
				this.items[i] = InventoryItem.parse(packet);
			}
			return;
		}
		this.text = packet.readString();
	}
}
