/*
 * Holds a singleton table of up to 101 records decoded from a byte array and answers lookups by
 * id. Each record has a short id, a kind, a value, a three-byte triple, a rate and a level. load
 * must run before any getter, since the arrays stay null until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class ConfigTable
{
	private short[] ids;
	private byte[] kinds;
	private byte[] values;
	private byte[][] triples;
	private byte[] levels;
	private byte[] rates;
	private static ConfigTable instance;

	public static ConfigTable getInstance() {
		if (ConfigTable.instance == null) {
			ConfigTable.instance = new ConfigTable();
		}
		return ConfigTable.instance;
	}

	public final void load(final byte[] data) {
		final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
		// Any read failure is swallowed, leaving the records read so far with zeroes after them.
		try {
			// A stored count above 101 is clipped, so records past slot 101 are never read; slots
			// past the count stay zeroed.
			final short count = dataInputStream.readShort();
			// tables are fixed at 101 slots regardless of the stored count
			this.ids = new short[101];
			this.kinds = new byte[101];
			this.values = new byte[101];
			this.triples = new byte[101][3];
			this.levels = new byte[101];
			this.rates = new byte[101];
			final int limit = Math.min(count, this.ids.length);
			for (int i = 0; i < limit; ++i) {
				this.ids[i] = dataInputStream.readShort();
				this.kinds[i] = dataInputStream.readByte();
				this.values[i] = dataInputStream.readByte();
				for (int j = 0; j < 3; ++j) {
					this.triples[i][j] = dataInputStream.readByte();
				}
				// The stream stores the rate before the level, the reverse of the field
				// declaration order.
				this.rates[i] = dataInputStream.readByte();
				this.levels[i] = dataInputStream.readByte();
			}
		}
		catch (Exception ex) {}
	}

	private int indexOf(final short id) {
		// This scans all 101 slots, not just the loaded count, so while fewer than 101 records
		// exist an id of 0 matches the first unfilled slot and its zero fields.
		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Missing ids give -1 here, null for the triple, and 0 for level, rate and kind.
	 */
	public final byte getValue(final short id) {
		final int index;
		if ((index = this.indexOf(id)) != -1) {
			return this.values[index];
		}
		return -1;
	}

	public final byte[] getTriple(final short id) {
		final int index;
		if ((index = this.indexOf(id)) != -1) {
			// Returns the stored array itself, so changes by the caller alter the table.
			return this.triples[index];
		}
		return null;
	}

	public final byte getLevel(final short id) {
		final int index;
		if ((index = this.indexOf(id)) != -1) {
			return this.levels[index];
		}
		return 0;
	}

	public final byte getRate(final short id) {
		final int index;
		if ((index = this.indexOf(id)) != -1) {
			return this.rates[index];
		}
		return 0;
	}

	public final byte getKind(final short id) {
		final int index;
		if ((index = this.indexOf(id)) != -1) {
			return this.kinds[index];
		}
		return 0;
	}
}
