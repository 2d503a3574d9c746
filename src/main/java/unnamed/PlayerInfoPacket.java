/*
 * Decodes player-information replies into public fields and flags, picking the branch by the
 * command's low byte, and it can send one request. Case 3 fills four parallel arrays with one
 * record per entry. Case 7 adds an NPC dialog to the effect manager instead of raising a flag.
 */
package unnamed;

public final class PlayerInfoPacket extends Connection2 {
	public boolean hasName;
	public String name;
	public byte mode;
	public boolean hasData;
	public int version;
	public byte entryCount;
	public byte[] entryTypes;
	public byte[] entryLevels;
	public byte[] entryFlags;
	public int[] entryValues;
	public String description;
	public boolean hasMode;
	public byte modeFlag;
	public String title;
	public byte subType;
	public String subTitle;
	public boolean hasSubTitle;
	public String extra;

	public PlayerInfoPacket(int command) {
		super(21);
	}

	public final void decode(Packet packet) {
		byte flag = packet.getStatus();
		int type;
		switch (type = packet.getCommand() & 255) {
			case 1:
				this.name = packet.readString();
				this.hasName = true;
				return;
			case 3:
				// Status 0 carries the entry table and status 1 a description; other values carry
				// nothing. hasData is set in every case.
				this.mode = flag;
				if (flag == 0) {
					this.version = packet.readInt();
					this.entryCount = packet.readByte();
					// Index i across the four arrays describes one entry of three bytes and an
					// int, so a count of 2 reads 14 bytes after the version.
					this.entryTypes = new byte[this.entryCount];
					this.entryLevels = new byte[this.entryCount];
					this.entryFlags = new byte[this.entryCount];
					this.entryValues = new int[this.entryCount];
					for (int index = 0; index < this.entryCount; index++) {
						this.entryTypes[index] = packet.readByte();
						this.entryLevels[index] = packet.readByte();
						this.entryFlags[index] = packet.readByte();
						this.entryValues[index] = packet.readInt();
					}
				} else if (flag == 1) {
					this.description = packet.readString();
				}
				this.hasData = true;
				return;
			case 5:
				this.title = packet.readString();
				this.modeFlag = packet.getStatus();
				this.hasMode = true;
				return;
			case 7: {
				// subType and subTitle are stored, but no flag tells callers they changed.
				this.subType = packet.readByte();
				this.subTitle = packet.readString();
				Dialog dialog = Dialog.createNpcDialog();
				EffectManager.getInstance().addEffect(dialog);
				return;
			}
			case 9:
				this.extra = packet.readString();
				// The extra string is signalled by hasSubTitle, not by any flag for subTitle
				// itself.
				this.hasSubTitle = true;
				break;
		}
	}

	public final void sendRequest(byte type) {
		Packet packet;
		(packet = new Packet(8)).setStatus((byte) 0);
		this.send(packet);
	}
}
