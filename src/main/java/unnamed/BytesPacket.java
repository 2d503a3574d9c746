package unnamed;

/**
 * Handler passed 115 to Connection2. It sends requests; the public fields hold reply state.
 */
public final class BytesPacket extends Connection2 {

	public BytesPacket(int index) {
		super(115);
	}

	/**
	 * Sends command 0x10 with no body.
	 */
	public final void load() {
		Packet stream = new Packet();
		stream.setCommand(16);
		send(stream);
	}

	/**
	 * Sends the three given bytes followed by the data.
	 */
	public final void sendData(byte first, byte second, byte chunkSize, byte[] data) {
		// The body is chunkSize + 3 bytes: three header bytes, then the data. For example,
		// chunkSize 10 gives 13 bytes, so data is expected to be chunkSize long.
		Packet stream = new Packet(4);
		stream.setBody(new byte[chunkSize + 3]);
		stream.writeByte(first);
		stream.writeByte(second);
		stream.writeByte(chunkSize);
		stream.writeBytes(data);
		send(stream);
	}

	public boolean hasResult = false;
	public int clientX;
	public int clientY;

	public InventoryItem[] items;
	public boolean templateReady = false;

	public ItemTemplate loadedTemplate;
	public boolean hasHandle;

	public byte mode;
	public boolean hasMode;

	public byte level;

	public byte resultCode;
	public byte itemCount;

	public byte[] itemSlots;

	// corpse loot (TradeState): list reply to sub 8, take reply to sub 16, reward reply to sub 4
	public boolean resultReady;
	public InventoryItem[] resultArg;
	public byte resultType;
	public int rewardAmount;
	public byte[] itemFlags;
	public String message;
	public boolean awaitingReward;
	public byte status;
	public Reward reward;

	/**
	 * Sends command 0x06 with an int id.
	 */
	public final void requestTemplate(int id) {
		Packet stream = new Packet();
		stream.setCommand(6);
		// The status is set to 0 explicitly before the body is written.
		stream.setStatus((byte) 0);
		stream.setBody(new byte[4]); // 4-byte body for the id
		stream.writeInt(id);
		send(stream);
	}
}
