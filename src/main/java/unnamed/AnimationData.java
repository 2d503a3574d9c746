/*
 * Decodes one record from a Packet into parallel arrays and answers cooldown lookups from the two
 * ActionData tables read at its end. The static read consumes fields in a fixed order: id, item
 * triples, frame groups, extra ids, keyed entries with their pairs and sub-frames, then the leader
 * and partner tables. Every later field depends on the earlier counts being read exactly.
 * getItemCooldown only works on an instance built by read, since it uses the tables read last.
 */
package unnamed;

public final class AnimationData
{
	public short id;
	public byte count;
	public byte[] keys;
	public short[] codes;
	public short[][] pairs;
	public byte groupCount;
	public byte[] groupKinds;
	public byte[] groupLengths;
	public StatModifier[][] groupFrames;
	public byte[] groupFlags;
	public byte[] subCounts;
	public StatModifier[][] subFrames;
	public byte itemCount;
	public byte[] itemKinds;
	public int[] itemValues;
	public int[] itemLimits;
	public byte extraCount;
	public byte[] extraIds;
	public ActionData leaderCooldowns;
	public ActionData partnerCooldowns;

	public static AnimationData read(final Packet packet) {
		final AnimationData anmInfo = new AnimationData();
		// The id is held in a local and stored on the object only at the end, together with count,
		// keys, codes and pairs.
		final short id = packet.readShort();
		final byte itemCount;
		anmInfo.itemCount = (itemCount = packet.readByte());
		anmInfo.itemKinds = new byte[itemCount];
		anmInfo.itemValues = new int[itemCount];
		anmInfo.itemLimits = new int[itemCount];
		// Each item is one byte kind followed by two ints, so an item count of 2 consumes 2 * 9 =
		// 18 bytes.
		for (int i = 0; i < itemCount; ++i) {
			anmInfo.itemKinds[i] = packet.readByte();
			anmInfo.itemValues[i] = packet.readInt();
			anmInfo.itemLimits[i] = packet.readInt();
		}
		final byte groupCount;
		anmInfo.groupCount = (groupCount = packet.readByte());
		anmInfo.groupKinds = new byte[groupCount];
		anmInfo.groupLengths = new byte[groupCount];
		anmInfo.groupFrames = new StatModifier[groupCount][];
		anmInfo.groupFlags = new byte[groupCount];
		for (int j = 0; j < groupCount; j++) {
            anmInfo.groupKinds[j] = packet.readByte();
            anmInfo.groupLengths[j] = packet.readByte();
            // The group length byte sets the frame array size, and each frame reads its own bytes
            // through StatModifier.read before the group's trailing flag byte.
            anmInfo.groupFrames[j] = new StatModifier[anmInfo.groupLengths[j]];

            for (int k = 0; k < anmInfo.groupLengths[j]; k++) {
                anmInfo.groupFrames[j][k] = new StatModifier();
                anmInfo.groupFrames[j][k].read(packet);
            }
            anmInfo.groupFlags[j] = packet.readByte();
        }
		anmInfo.extraCount = packet.readByte();
		anmInfo.extraIds = new byte[anmInfo.extraCount];
		for (int i = 0; i < anmInfo.extraCount; i++) {
            anmInfo.extraIds[i] = packet.readByte();
        }
		final byte entryCount;
		final byte[] keys = new byte[entryCount = packet.readByte()];
		final short[] codes = new short[entryCount];
		final short[][] pairs = new short[entryCount][];
		anmInfo.subCounts = new byte[entryCount];
		anmInfo.subFrames = new StatModifier[entryCount][];
		for (int i = 0; i < entryCount; i++) {
            keys[i] = packet.readByte();
            codes[i] = packet.readShort();
            // The short read into codes is the number of pair shorts that follow; for example, a
            // code of 3 consumes three more shorts.
            pairs[i] = new short[codes[i]];
            for (int k = 0; k < codes[i]; k++) {
                pairs[i][k] = packet.readShort();
            }
            anmInfo.subCounts[i] = packet.readByte();
            anmInfo.subFrames[i] = new StatModifier[anmInfo.subCounts[i]];
            for (int k = 0; k < anmInfo.subCounts[i]; k++) {
                anmInfo.subFrames[i][k] = new StatModifier();
                anmInfo.subFrames[i][k].read(packet);
            }
        }
		// Both tables are read with the same byte argument of 0.
		anmInfo.leaderCooldowns = ActionData.read(packet, (byte)0);
		anmInfo.partnerCooldowns = ActionData.read(packet, (byte)0);
		anmInfo.id = id;
		anmInfo.count = entryCount;
		anmInfo.keys = keys;
		anmInfo.codes = codes;
		anmInfo.pairs = pairs;
		return anmInfo;
	}

	public final byte getItemCooldown(final byte kind, final int key) {
		// kind 0 picks the leader table and kind 3 the partner table; no other kind sets a table.
		ActionData table = null;
		if (kind == 0) {
			table = this.leaderCooldowns;
		}
		else if (kind == 3) {
			table = this.partnerCooldowns;
		}
		// This is a linear search by id over the table's B arrays; the first match returns its
		// flag, and -1 means the key is absent.
		for (int i = 0; i < table.getCountB(); ++i) {
			if (table.getIdsB()[i] == key) {
				return table.getFlagsB()[i];
			}
		}
		return -1;
	}
}
