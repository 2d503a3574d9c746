package unnamed;

public final class RangeInfo
{
	private byte version;
	public byte rectX;
	public byte rectY;
	public byte rectW;
	public byte rectH;

	public RangeInfo(final Packet packet) {
		this.version = packet.getStatus();
		if (this.version == 0) {
			this.rectX = packet.readByte();
			this.rectY = packet.readByte();
			this.rectW = packet.readByte();
			this.rectH = packet.readByte();
			return;
		}
		packet.readString();
	}
}
