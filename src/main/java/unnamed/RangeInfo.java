/*
 * Decodes a status-selected reply: status 0 carries two cost kind and amount byte pairs, and any
 * other status carries a string that is read and discarded.
 */
package unnamed;

public final class RangeInfo
{
	private byte version;
	public byte costKind;
	public byte costAmount;
	public byte extraCostKind;
	public byte extraCostAmount;

	public RangeInfo(final Packet packet) {
		this.version = packet.getStatus();
		if (this.version == 0) {
			this.costKind = packet.readByte();
			this.costAmount = packet.readByte();
			this.extraCostKind = packet.readByte();
			this.extraCostAmount = packet.readByte();
			return;
		}
		packet.readString();
	}
}
