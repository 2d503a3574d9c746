package unnamed;

/**
 * Static data table loaded from packets.
 *
 */
public final class DataTable {

	/** Primary table instance. */
	private static DataTable mainTable;
	/** Secondary table instance. */
	private static DataTable subTable;

	/** Number of rows. */
	private short count;
	/** Row IDs (short). */
	private short[] ids;
	/** Row tier values. */
	private byte[] tiers;
	/** Row names. */
	private String[] names;
	/** Row kind/type values. */
	private byte[] kinds;
	/** Row labels. */
	private String[] labels;
	/** Row values. */
	private int[] values;
	/** Extra data. */
	private int[] extras;
	/** Row rank data. */
	private int[] ranks;
	/** Row flags. */
	private byte[] flags;

	/**
	 * Get the main table instance.
	 */
	public static DataTable getMain() {
		// Created lazily. loadMainTable writes through this field directly, so getMain must run
		// after every reset and before a load.
		if (mainTable == null) {
			mainTable = new DataTable();
		}
		return mainTable;
	}

	/**
	 * Get the sub table instance.
	 */
	public static DataTable getSub() {
		// Same rule as getMain: loadSubTable needs this instance to exist first.
		if (subTable == null) {
			subTable = new DataTable();
		}
		return subTable;
	}

	/**
	 * Reset all table instances.
	 */
	public static void reset() {
		// The next get creates an empty table, whose getCount returns 0 and whose array getters
		// throw.
		mainTable = null;
		subTable = null;
	}

	/**
	 * Load sub-table data from packet.
	 * @param packet the data packet
	 */
	public static void loadSubTable(Packet packet) {
		// The count comes from a signed byte, so it must be 0 to 127; a negative value makes the
		// array allocation throw. Rows hold only flag, name, kind and value, so ids, tiers,
		// labels, extras and ranks stay null on this table.
		short count = packet.readByte();
		subTable.count = count;
		subTable.flags = new byte[count];
		subTable.names = new String[count];
		subTable.kinds = new byte[count];
		subTable.values = new int[count];
		// Each row is read field by field in wire order, so these reads cannot be reordered.
		for (int i = 0; i < count; i++) {
			subTable.flags[i] = packet.readByte();
			subTable.names[i] = packet.readString();
			subTable.kinds[i] = packet.readByte();
			subTable.values[i] = packet.readInt();
		}
	}

	/**
	 * Get row flag by index.
	 */
	public final byte getFlagAt(int index) {
		return this.flags[index];
	}

	/**
	 * Load main table data from packet.
	 * @param packet the data packet
	 */
	public static void loadMainTable(Packet packet) {
		// Loading replaces every array, so an index kept from an earlier load may no longer match.
		mainTable.count = packet.readShort();
		mainTable.ids = new short[mainTable.count];
		mainTable.tiers = new byte[mainTable.count];
		mainTable.names = new String[mainTable.count];
		mainTable.kinds = new byte[mainTable.count];
		mainTable.labels = new String[mainTable.count];
		mainTable.values = new int[mainTable.count];
		mainTable.extras = new int[mainTable.count];
		mainTable.ranks = new int[mainTable.count];

		for (int i = 0; i < mainTable.count; i++) {
			mainTable.ids[i] = packet.readShort();
			mainTable.tiers[i] = packet.readByte();
			mainTable.names[i] = packet.readString();
			mainTable.kinds[i] = packet.readByte();
			mainTable.labels[i] = packet.readString();
			mainTable.values[i] = packet.readInt();
			mainTable.extras[i] = packet.readInt();
			mainTable.ranks[i] = packet.readInt();
		}
	}

	public final short getIdAt(int index) {
		return this.ids[index];
	}

	public final int getValueAt(int index) {
		return this.values[index];
	}

	public final byte getKindAt(int index) {
		return this.kinds[index];
	}

	public final int getExtraAt(int index) {
		return this.ranks[index];
	}

	public final String getNameAt(int index) {
		return this.names[index];
	}

	public final byte getTierAt(int index) {
		return this.tiers[index];
	}

	public final short getCount() {
		return this.count;
	}

	public final String getLabelAt(int index) {
		return this.labels[index];
	}

}
