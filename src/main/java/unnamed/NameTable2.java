/*
 * Loads a table of records from a byte array into parallel arrays, one slot per record, and looks
 * records up by their short key with linear scans. A single shared instance comes from
 * getInstance; load must run before any lookup, since the arrays stay null until then.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class NameTable2
{
	private static NameTable2 instance;
	private short count;
	public String[] names;
	private short[] keys;
	public String[] texts;
	private short[] valuesA;
	private short[] valuesB;
	private byte[] types;
	public byte[] levels;
	public byte[] flagsA;
	public byte[] flagsB;
	public byte[] extraFlags;

	public static NameTable2 getInstance() {
		if (NameTable2.instance == null) {
			NameTable2.instance = new NameTable2();
		}
		return NameTable2.instance;
	}

	/**
	 * Expects a big-endian short count, then per record: UTF name, short key, UTF text, two shorts
	 * and five bytes, read in this exact order.
	 */
	public final void load(final byte[] data) {
		final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
		try {
			this.count = dataInputStream.readShort();
			this.names = new String[this.count];
			this.keys = new short[this.count];
			this.texts = new String[this.count];
			this.valuesA = new short[this.count];
			this.valuesB = new short[this.count];
			this.types = new byte[this.count];
			this.levels = new byte[this.count];
			this.flagsA = new byte[this.count];
			this.flagsB = new byte[this.count];
			this.extraFlags = new byte[this.count];
			for (int i = 0; i < this.count; ++i) {
				this.names[i] = dataInputStream.readUTF();
				this.keys[i] = dataInputStream.readShort();
				this.texts[i] = dataInputStream.readUTF();
				this.valuesA[i] = dataInputStream.readShort();
				this.valuesB[i] = dataInputStream.readShort();
				this.types[i] = dataInputStream.readByte();
				this.levels[i] = dataInputStream.readByte();
				this.flagsA[i] = dataInputStream.readByte();
				this.flagsB[i] = dataInputStream.readByte();
				this.extraFlags[i] = dataInputStream.readByte();
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the first index whose key matches, or -1.
	 */
	public final int indexOf(final short key) {
		for (int i = 0; i < this.keys.length; ++i) {
			if (this.keys[i] == key) {
				return i;
			}
		}
		return -1;
	}

	public final short getValueA(final short key) {
		int i = 0;
		while (i < this.count) {
			if (this.keys[i] == key) {
				break;
			}
			++i;
		}
		// Reaching count means no key matched; for example, keys {5, 9} and key 7 end with i equal
		// to 2, giving -1.
		if (i == this.count) {
			return -1;
		}
		return this.valuesA[i];
	}

	public final short getValueB(final short key) {
		int i = 0;
		while (i < this.count) {
			if (this.keys[i] == key) {
				break;
			}
			++i;
		}
		if (i == this.count) {
			return -1;
		}
		return this.valuesB[i];
	}
}
