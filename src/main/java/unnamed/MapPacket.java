/*
 * Sends two requests through the inherited send: command 7 carrying one byte, and command 13 with
 * no body. It also holds public map fields paired with has- flags, and no code in this class
 * writes them.
 */
package unnamed;

public final class MapPacket extends Connection2 {

	public MapPacket(int index) {
		super(24);
	}

	/**
	 * Sends command 0x07 with one data byte.
	 */
	public final void sendMode(byte data) {
		Packet stream = new Packet();
		stream.setCommand(7);
		stream.writeByte(data);
		send(stream);
	}

	/**
	 * Sends command 0x0D with no body.
	 */
	public final void sendRequest() {
		Packet stream = new Packet();
		stream.setCommand(13);
		send(stream);
	}

	public RecordTable mapInfo;
	public boolean hasMapInfo;
	public String mapName;
	public boolean hasMapName;
	public CountdownTimer mapObject;
	public boolean hasMapObject;
	public byte mapState;
	public String mapLabel;
	public boolean hasMapLabel;
	public PairTable mapGroup;
	public boolean hasMapGroup;
	public String mapTitle;
	public boolean hasMapTitle;
	public ArchiveIndex mapItem;
	public boolean hasMapItem;
	public String mapText;
	public boolean hasMapText;
	public int mapX;
	public int mapY;
	public int mapZ;
	public boolean hasMapFlag;
	public String mapFlagText;
	public boolean hasMapExtra;
}
