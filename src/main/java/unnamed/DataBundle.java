package unnamed;

// The reply to a resource download (ResourcePacket 0xFF03): for each requested file a result code,
// which is the file's length (0 or less: the server could not send it), and the file's bytes.
public final class DataBundle {
	private byte count;
	private int[] resultCodes;
	private byte[][] parts;

	private DataBundle() {
	}

	public static DataBundle read(Packet packet) {
		DataBundle bundle = new DataBundle();
		bundle.count = packet.readByte();
		bundle.resultCodes = new int[bundle.count];
		bundle.parts = new byte[bundle.count][];
		for(int i = 0; i < bundle.count; ++i) {
			int length = packet.readInt();
			bundle.resultCodes[i] = length;
			if(length > 0) {
				bundle.parts[i] = packet.readBytes(length);
			}
		}

		return bundle;
	}

	public final int getCount() {
		return this.count;
	}

	public final int[] getResultCodes() {
		return this.resultCodes;
	}

	public final byte[][] getParts() {
		return this.parts;
	}
}
