package unnamed;

// One record of the RMS resource cache, as indexed by UserAccount: store type, record id, resource name.
public final class RecordEntry {
	private byte type;
	private int recordId;
	private String name;

	public RecordEntry(byte type, int recordId, String name) {
		this.type = type;
		this.recordId = recordId;
		this.name = name;
	}

	public final byte getType() {
		return this.type;
	}

	public final int getRecordId() {
		return this.recordId;
	}

	public final String getName() {
		return this.name;
	}

	public final String getKey() {
		return ResourceStore.recordKey(this.type, this.name);
	}
}
