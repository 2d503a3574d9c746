/*
 * Requests resource files from the server and passes each reply to the callback that asked for it.
 * Each outgoing request gets a sequence number, which is sent as the packet status. It is also
 * stored as a decimal-string key, together with its ids, names and callback, in a cache sized 100.
 * A command 3 reply carries the same number back in its status, which finds and removes the
 * pending entry. Command 1 replies instead fill a table of resource groups.
 */
package unnamed;

public final class ResourcePacket extends Connection2 {
	public boolean loaded;
	/**
	 * Maps the decimal text of a sequence number to its PendingRequest until the reply arrives.
	 */
	private LruCache pendingRequests;
	private byte requestSeq;
	public boolean initialized;
	public byte resultType;
	public short resultCode;
	public byte hasTable;
	public byte groupCount;
	public ResourceGroup[] groups;
	public byte extraCount;
	public ResourceGroup[] extras;

	public ResourcePacket(int command) {
		super(255);
		this.loaded = false;
		this.pendingRequests = new LruCache(100);
	}

	/**
	 * A single-file request: the count is 1 and both arrays hold one element.
	 */
	public final void requestResource(Resource strings, byte rmsId, String rmsName) {
		this.sendFileRequest(strings, (byte) 1, new byte[]{rmsId},
				new String[]{rmsName});
	}

	public final void request(Resource strings, byte count, byte rmsId,
			String[] names) {
		// Every requested name shares the same rmsId. names must hold at least count entries.
		byte[] rmsIds = new byte[count];
		for (int index = 0; index < count; index++) {
			rmsIds[index] = rmsId;
		}
		this.sendFileRequest(strings, count, rmsIds, names);
	}

	private void sendFileRequest(Resource callback, byte count, byte[] rmsIds,
			String[] names) {
		Packet packet;
		(packet = new Packet()).setCommand(2);
		// Sequence number stays within 1..125 and keys the pending request
		this.requestSeq = (byte) ((this.requestSeq + 1) % 125);
		// Each call moves the number by two. Starting from 0 the sent values are 2, 4, …, 124,
		// then 1, 3, …, 125, then 2 again.
		packet.setStatus(++this.requestSeq);
		// The key is decimal text so that it matches the lookup built from the reply's status in
		// decode.
		String key = new StringBuffer().append(this.requestSeq).toString();
		PendingRequest pending;
		(pending = new PendingRequest(this)).codes = rmsIds;
		pending.names = names;
		pending.strings = callback;
		this.pendingRequests.put(key, pending);
		// Two header bytes (a zero and the count), then per file 1 byte of rmsId plus the encoded
		// name. Two names that each encode to 5 bytes give 2 + 6 + 6 = 14.
		short payloadSize = 2;
		for (byte index = 0; index < count; index++) {
			payloadSize = (short) ((short) (payloadSize + 1) + TimedNode
					.encodeLengthPrefixed(names[index]).length);
		}
		// The body is allocated to the exact size before any write, because the writes fill this
		// buffer.
		packet.setBody(new byte[payloadSize]);
		packet.writeByte((byte) 0);
		packet.writeByte(count);
		for (byte index = 0; index < count; index++) {
			packet.writeByte(rmsIds[index]);
			packet.writeBytes(TimedNode
					.encodeLengthPrefixed(names[index]));
		}
		this.send(packet);
	}

	public final void decode(Packet packet) {
		byte flag = packet.getStatus();
		int type;
		switch (type = packet.getCommand() & 255) {
			case 1:
				this.resultType = flag;
				if (flag == 1) {
					// Two bytes are skipped before the result code.
					packet.readByte();
					packet.readByte();
					this.resultCode = packet.readShort();
					this.hasTable = packet.readByte();
					// The group tables follow only when this byte is 0. Groups come first, then
					// extras, each with its own count.
					if (this.hasTable == 0) {
						byte groupCount = this.groupCount = packet.readByte();
						this.groups = new ResourceGroup[groupCount];
						for (int index = 0; index < groupCount; index++) {
							this.groups[index] = new ResourceGroup(this,
									packet);
						}
						byte extraCount = this.extraCount = packet.readByte();
						this.extras = new ResourceGroup[extraCount];
						for (int index = 0; index < extraCount; index++) {
							this.extras[index] = new ResourceGroup(this, packet);
						}
					}
				}
				// Set even when the status is not 1, so callers must check resultType as well.
				this.initialized = true;
				return;
			case 3: {
				DataBundle bundle = DataBundle.read(packet);
				// The status byte is the echoed sequence number. Values up to 125 fit in a signed
				// byte, so the text matches the sent key.
				String resultKey = new StringBuffer().append(flag).toString();
				Object resultValue = this.pendingRequests.get(resultKey);
				// Removing the entry lets the same number be reused once the sequence wraps.
				this.pendingRequests.remove(resultKey);
				PendingRequest request = (PendingRequest) resultValue;
				for (int index = 0; index < bundle.getCount(); index++) {
					// A result code of 0 or less for a file is logged with the id and name from
					// the original request, matched by position.
					if (bundle.getResultCodes()[index] <= 0) {
						DebugLog.logError(new StringBuffer(
								"ResHandler.resDownloadFiles: Error rmsID = ")
								.append(request.codes[index]).append(",name = ")
								.append(request.names[index]).toString());
					}
				}
				// The callback may be null. loaded is raised either way.
				if (request.strings != null) {
					request.strings.onResult(bundle);
				}
				this.loaded = true;
				break;
			}
		}
	}
}
