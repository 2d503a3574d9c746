/*
 * Decodes one stage entry from a Packet in two parts: readBody, whose layout depends on a type set
 * by the constructor, and readData, a length-prefixed byte array. The type field is static, so
 * every construction overwrites it for all instances, and readBody must follow its own
 * construction before another StageData is built. Type 0 reads a skipped string and frame groups.
 * Type 1 reads a width, single frames, groups with spawn lists and flags, a top-level spawn list
 * and a trailing byte.
 */
package unnamed;

public final class StageData
{
	public byte state;
	public byte layerType;
	public byte index;
	public byte dataLength;
	public byte[] dataBytes;
	public byte indexInit;
	private static byte type;
	public byte groupCount;
	public byte[] groupIds;
	public byte[] groupSizes;
	public StatModifier[][] groups;
	public short width;
	public StatModifier headFrame;
	public byte[] counts;
	public BuffIcon[][] spawns;
	public byte[] flags;
	public StatModifier frameP;
	public StatModifier frameQ;
	public byte spawnCount;
	public BuffIcon[] spawnList;
	public StatModifier frameT;
	public StatModifier frameU;
	public byte extra;

	public StageData(final byte type) {
		// index and indexInit start at -1, so an entry whose index is never read keeps -1.
		this.index = -1;
		this.indexInit = -1;
		StageData.type = type;
	}

	public final void readBody(final Packet packet) {
		// Any type other than 0 or 1 reads nothing.
		switch (StageData.type) {
			case 0: {
				// The string is read only to advance the stream.
				packet.readString();
				this.groupCount = packet.readByte();
				this.groupIds = new byte[this.groupCount];
				this.groupSizes = new byte[this.groupCount];
				this.groups = new StatModifier[this.groupCount][];
				for (int i = 0; i < this.groupCount; ++i) {
					this.groupIds[i] = packet.readByte();
					this.groupSizes[i] = packet.readByte();
					// Each group holds groupSizes[i] frames, each read by its own
					// StatModifier.read.
					this.groups[i] = new StatModifier[this.groupSizes[i]];
					for (int j = 0; j < this.groupSizes[i]; ++j) {
						(this.groups[i][j] = new StatModifier()).read(packet);
					}
				}
				return;
			}
			case 1: {
                width = packet.readShort();
                headFrame = new StatModifier();
                headFrame.read(packet);
                groupCount = packet.readByte();
                groupIds = new byte[groupCount];
                groupSizes = new byte[groupCount];
                groups = new StatModifier[groupCount][];
                counts = new byte[groupCount];
                spawns = new BuffIcon[groupCount][];
                flags = new byte[groupCount];

                for (int i = 0; i < groupCount; i++) {
                    groupIds[i] = packet.readByte();
                    groupSizes[i] = packet.readByte();
                    groups[i] = new StatModifier[groupSizes[i]];
                    for (int j = 0; j < groupSizes[i]; j++) {
                        groups[i][j] = new StatModifier();
                        groups[i][j].read(packet);
                    }

                    // After a group's frames come its spawn count, that many BuffIcon records, and
                    // one flag byte, in that order.
                    counts[i] = packet.readByte();
                    spawns[i] = new BuffIcon[counts[i]];
                    for (int j = 0; j < counts[i]; j++) {
                        spawns[i][j] = new BuffIcon();
                        spawns[i][j].load(packet);
                    }
                    flags[i] = packet.readByte();
                }

                frameP = new StatModifier();
                frameP.read(packet);
                frameQ = new StatModifier();
                frameQ.read(packet);
                spawnCount = packet.readByte();
                spawnList = new BuffIcon[spawnCount];
                for (int i = 0; i < spawnCount; i++) {
                    spawnList[i] = new BuffIcon();
                    spawnList[i].load(packet);
                }

                // Both frames are created before either is read; frameT is read first.
                frameT = new StatModifier();
                frameU = new StatModifier();
                frameT.read(packet);
                frameU.read(packet);

                extra = packet.readByte();
				break;
            }
		}
	}

	public final void readData(final Packet packet) {
		// A length of 0 gives an empty array and reads nothing further.
		this.dataLength = packet.readByte();
		this.dataBytes = new byte[this.dataLength];
		for (int i = 0; i < this.dataLength; ++i) {
			this.dataBytes[i] = packet.readByte();
		}
	}
}
