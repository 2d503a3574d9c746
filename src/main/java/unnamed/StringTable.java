/*
 * Singleton table decoded from a byte array of records, each a UTF name followed by five bytes,
 * with lookups by id. load must run before any getter, since the arrays stay null until then. Each
 * getter uses the first record whose id matches.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class StringTable
{
	private String[] names;
	private byte[] ids;
	private byte[] typeBytes;
	private byte[] flags;
	private byte[] levelBytes;
	private byte[] extraBytes;
	private static StringTable instance;

	public static StringTable getInstance() {
		if (StringTable.instance == null) {
			StringTable.instance = new StringTable();
		}
		return StringTable.instance;
	}

	public final void load(final byte[] data) {
		final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
		try {
			final short count;
			// The leading short count sizes every array; any read failure is swallowed, leaving
			// the records read so far.
			this.names = new String[(short)(count = dataInputStream.readShort())];
			this.ids = new byte[count];
			this.typeBytes = new byte[count];
			this.flags = new byte[count];
			this.levelBytes = new byte[count];
			this.extraBytes = new byte[count];
			for (int i = 0; i < count; ++i) {
				this.names[i] = dataInputStream.readUTF();
				this.ids[i] = dataInputStream.readByte();
				this.typeBytes[i] = dataInputStream.readByte();
				this.flags[i] = dataInputStream.readByte();
				this.levelBytes[i] = dataInputStream.readByte();
				this.extraBytes[i] = dataInputStream.readByte();
			}
		}
		catch (Exception ex) {}
	}

	public final String getName(final short id) {
		// ids are bytes, so a short id outside -128 to 127 never matches and the fallback comes
		// back.
		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				return this.names[i];
			}
		}
		return "";
	}

	public final byte getLevel(final short id) {
		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				return this.levelBytes[i];
			}
		}
		return 0;
	}

	public final byte getType(final short id) {
		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				return this.typeBytes[i];
			}
		}
		return -1;
	}

	/**
	 * Only the first matching record counts: a flag other than 1 there gives false without looking
	 * further.
	 */
	public final boolean isEnabled(final short id) {
		for (int i = 0; i < this.ids.length; ++i) {
			if (this.ids[i] == id) {
				if (this.flags[i] == 1) {
					return true;
				}
				break;
			}
		}
		return false;
	}
}
