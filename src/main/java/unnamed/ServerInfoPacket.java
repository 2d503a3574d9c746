/*
 * Decodes informational replies by the unsigned low byte of the command into public fields, with
 * each case raising its own has- flag for a caller to poll. Several replies use the status byte to
 * choose which body layout follows. List replies read a byte count and then that many fixed-order
 * records into parallel arrays with matching indices. Nothing here clears the flags, so stored
 * values persist until the same reply overwrites them.
 */
package unnamed;

public final class ServerInfoPacket extends Connection2 {

	public ServerInfoPacket(int index) {
		super(22);
	}

	@Override
	public final void decode(Packet stream) {
		byte mode = stream.getStatus();
		switch (stream.getCommand() & 255) {
			case 7 :
				text7 = stream.readString();
				has7 = true;
				break;

			case 9 :
				text9 = stream.readString();
				has9 = true;
				break;

			case 21 :
				alias = stream.readString();
				hasAlias = true;
				break;

			case 19 :
				alias2 = stream.readString();
				hasAlias2 = true;
				break;

			case 25 :
				rankText = stream.readString();
				hasRank = true;
				break;

			case 35 :
				labelType = stream.getStatus();
				label = stream.readString();
				hasLabel = true;
				break;

			case 37 :
				descType = stream.getStatus();
				desc = stream.readString();
				hasDesc = true;
				break;

			case 39 :
				flagType = stream.getStatus();
				// A positive status carries a single text. Zero or a negative status carries a
				// count, that many byte, name and byte triples, and then a suffix string.
				if (flagType > 0) {
					flagText = stream.readString();
				} else {
					flagCount = stream.readByte();
					flagData = new byte[flagCount];
					flagNames = new String[flagCount];
					flagValues = new byte[flagCount];
					for (int q = 0; q < flagCount; ++q) {
						flagData[q] = stream.readByte();
						flagNames[q] = stream.readString();
						flagValues[q] = stream.readByte();
					}

					flagSuffix = stream.readString();
				}
				hasFlags = true;
				break;

			case 41 :
				owner = stream.readString();
				hasOwner = true;
				break;

			case 49 :
				entryType = stream.getStatus();
				// Status 0 carries a name, value and id list followed by a tail byte, and a
				// positive tail adds a text and an int. Any other status carries only entryText,
				// and hasEntries ends up true either way.
				if (entryType == 0) {
					entryCount = stream.readByte();
					entryNames = new String[entryCount];
					entryValues = new byte[entryCount];
					entryIds = new int[entryCount];
					for (int q = 0; q < entryCount; ++q) {
						entryNames[q] = stream.readString();
						entryValues[q] = stream.readByte();
						entryIds[q] = stream.readInt();
					}

					entryTail = stream.readByte();
					if (entryTail > 0) {
						entryTailText = stream.readString();
						entryTailValue = stream.readInt();
					}

					hasEntries = true;
				} else {
					entryText = stream.readString();
				}

				hasEntries = true;
				break;

			case 51 :
				groupType = stream.getStatus();
				groupName = stream.readString();
				// groupCount sizes the three arrays, and each record is read as a name, a value
				// byte and a flag byte.
				groupCount = stream.readByte();
				groupNames = new String[groupCount];
				groupValues = new byte[groupCount];
				groupFlags = new byte[groupCount];
				for (int q = 0; q < groupCount; ++q) {
					groupNames[q] = stream.readString();
					groupValues[q] = stream.readByte();
					groupFlags[q] = stream.readByte();
				}

				hasGroup = true;
				break;

			case 53 :
				tagText = stream.readString();
				hasTag = true;
				break;

			case 55 :
				listName = stream.readString();
				// Same record layout as reply 51, but with no status stored.
				listCount = stream.readByte();
				listNames = new String[listCount];
				listValues = new byte[listCount];
				listFlags = new byte[listCount];
				for (int q = 0; q < listCount; ++q) {
					listNames[q] = stream.readString();
					listValues[q] = stream.readByte();
					listFlags[q] = stream.readByte();
				}

				hasList = true;
				break;

			case 23 :
				rankType = mode;
				// Rank type 4 carries only an alternate text. Any other type carries a heading and
				// three lists in turn: the ranks, then two sub lists with the same per-record
				// layout.
				if (rankType == 4) {
					rankTextAlt = stream.readString();
				} else {
					rankHeading = stream.readString();
					rankCount = stream.readByte();
					rankNames = new String[rankCount];
					rankIds = new int[rankCount];
					rankFlags = new byte[rankCount];
					rankValues = new byte[rankCount];
					rankX = new short[rankCount];
					rankY = new short[rankCount];
					rankZ = new short[rankCount];
					// Per-record order is id, name, flag, value, then three shorts; reading out of
					// order would shift every later field.
					for (byte q = 0; q < rankCount; ++q) {
						rankIds[q] = stream.readInt();
						rankNames[q] = stream.readString();
						rankFlags[q] = stream.readByte();
						rankValues[q] = stream.readByte();
						rankX[q] = stream.readShort();
						rankY[q] = stream.readShort();
						rankZ[q] = stream.readShort();
					}

					// The first sub list starts right after the rank records, so the rank loop
					// must consume exactly rankCount records.
					subCount = stream.readByte();
					subNames = new String[subCount];
					subIds = new int[subCount];
					subFlags = new byte[subCount];
					subKinds = new byte[subCount];
					subA = new short[subCount];
					subB = new short[subCount];
					subC = new short[subCount];
					for (byte q = 0; q < subCount; ++q) {
						subIds[q] = stream.readInt();
						subNames[q] = stream.readString();
						subFlags[q] = stream.readByte();
						subKinds[q] = stream.readByte();
						subA[q] = stream.readShort();
						subB[q] = stream.readShort();
						subC[q] = stream.readShort();
					}

					subCount2 = stream.readByte();
					subNames2 = new String[subCount2];
					subIds2 = new int[subCount2];
					subFlags2 = new byte[subCount2];
					subKinds2 = new byte[subCount2];
					subA2 = new short[subCount2];
					subB2 = new short[subCount2];
					subC2 = new short[subCount2];
					for (byte q = 0; q < subCount2; ++q) {
						subIds2[q] = stream.readInt();
						subNames2[q] = stream.readString();
						subFlags2[q] = stream.readByte();
						subKinds2[q] = stream.readByte();
						subA2[q] = stream.readShort();
						subB2[q] = stream.readShort();
						subC2[q] = stream.readShort();
					}
				}

				hasRankInfo = true;
				break;

			case 1 :
				title = stream.readString();
				hasTitle = true;
				break;

			case 3 :
				titleType = mode;
				// Status 0 carries a name and a count byte, a positive status only a text, and a
				// negative status no body; hasTitle2 is raised in every case.
				if (mode == 0) {
					titleName = stream.readString();
					titleCount = stream.readByte();
				} else if (mode > 0) {
					titleText = stream.readString();
				}

				hasTitle2 = true;
				break;
		}
	}

	public boolean hasLabel;
	private byte labelType;
	public String label;
	public boolean hasDesc;
	private byte descType;
	public String desc;
	public boolean hasFlags;
	/**
	 * A positive value means flagText is current; otherwise flagCount, its arrays and flagSuffix
	 * are.
	 */
	public byte flagType;
	public String flagText;
	public byte flagCount;
	public byte[] flagData;
	public String[] flagNames;
	public byte[] flagValues;
	public String flagSuffix;
	public boolean hasOwner;
	public String owner;
	public boolean hasEntries;
	public byte entryType;
	public String entryText;
	public byte entryCount;
	public String[] entryNames;
	public byte[] entryValues;
	public int[] entryIds;
	/**
	 * When positive, entryTailText and entryTailValue were read in the same packet. Otherwise they
	 * keep their earlier values.
	 */
	public byte entryTail;
	public String entryTailText;
	public int entryTailValue;
	public boolean hasGroup;
	public byte groupType;
	public String groupName;
	public byte groupCount;
	public String[] groupNames;
	public byte[] groupValues;
	public byte[] groupFlags;
	public boolean hasTag;
	public String tagText;
	public boolean hasList;
	public String listName;
	public byte listCount;
	public String[] listNames;
	public byte[] listValues;
	public byte[] listFlags;
	public String rankText;
	public boolean hasRank;
	public String rankTextAlt;
	/**
	 * Status of the last reply 23: 4 means only rankTextAlt was updated, and any other value means
	 * the heading and all three lists were.
	 */
	public byte rankType;
	public String rankHeading;
	public boolean hasRankInfo;
	public byte rankCount;
	public String[] rankNames;
	public int[] rankIds;
	public byte[] rankFlags;
	public byte[] rankValues;
	public short[] rankX;
	private short[] rankY;
	public short[] rankZ;
	public byte subCount;
	public String[] subNames;
	public int[] subIds;
	public byte[] subFlags;
	private byte[] subKinds;
	public short[] subA;
	private short[] subB;
	public short[] subC;
	public byte subCount2;
	public String[] subNames2;
	public int[] subIds2;
	public byte[] subFlags2;
	private byte[] subKinds2;
	public short[] subA2;
	private short[] subB2;
	public short[] subC2;
	public boolean hasAlias;
	public String alias;
	public boolean hasAlias2;
	public String alias2;
	public boolean hasTitle;
	public String title;
	public boolean hasTitle2;
	public byte titleType;
	public String titleText;
	public String titleName;
	/**
	 * Count byte from reply 3 with status 0; no records follow it in that reply.
	 */
	public byte titleCount;
	public String text7;
	public boolean has7;
	public String text9;
	public boolean has9;
}
