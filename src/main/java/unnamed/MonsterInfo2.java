/*
 * Decodes one monster record from a Packet and, for records with a positive kind, creates and
 * starts loading its image and sprite resources named after the id. Fields are read in a fixed
 * order, with several ints and a byte consumed and discarded to advance the stream. getAttr then
 * searches the attribute arrays, and init reports whether both resources are loaded.
 */
package unnamed;

public final class MonsterInfo2
{
	public short id;
	public String name;
	public int cost;
	public byte type;
	public int duration;
	public byte camp;
	public byte kind;
	public byte sub;
	public byte subType;
	public byte flag;
	public int rangeMin;
	public int rangeMax;
	public byte levelReq;
	public int hpBonus;
	public int mpBonus;
	public byte effectCount;
	public byte[] effectIds;
	public int[] effectArgs;
	public int[] effectValues;
	public int effectTotal;
	public byte attrCount;
	public short[] attrKeys;
	public byte[] attrTypes;
	public int[] attrValues;
	public byte extra;
	public byte tag;
	public byte mark;
	public ImageLoader texture;
	public SpriteResource mesh;

	public static MonsterInfo2 read(final Packet packet) {
		final MonsterInfo2 monsterInfo = new MonsterInfo2();
		monsterInfo.id = packet.readShort();
		monsterInfo.name = packet.readString();
		// This byte is read only to advance the stream.
		packet.readByte();
		// id 999 carries no stat block
		if (monsterInfo.id != 999) {
			// Four ints are read and discarded.
			packet.readInt();
			packet.readInt();
			packet.readInt();
			packet.readInt();
			monsterInfo.cost = packet.readInt();
			monsterInfo.type = packet.readByte();
			monsterInfo.duration = packet.readInt();
			monsterInfo.camp = packet.readByte();
			monsterInfo.kind = packet.readByte();
			monsterInfo.sub = packet.readByte();
			monsterInfo.subType = packet.readByte();
			monsterInfo.flag = packet.readByte();
			monsterInfo.rangeMin = packet.readInt();
			monsterInfo.rangeMax = packet.readInt();
			monsterInfo.levelReq = packet.readByte();
			monsterInfo.hpBonus = packet.readInt();
			monsterInfo.mpBonus = packet.readInt();
			monsterInfo.effectCount = packet.readByte();
			monsterInfo.effectIds = new byte[monsterInfo.effectCount];
			monsterInfo.effectArgs = new int[monsterInfo.effectCount];
			monsterInfo.effectValues = new int[monsterInfo.effectCount];
			for (int i = 0; i < monsterInfo.effectCount; ++i) {
				monsterInfo.effectIds[i] = packet.readByte();
				monsterInfo.effectArgs[i] = packet.readInt();
				monsterInfo.effectValues[i] = packet.readInt();
			}
			monsterInfo.effectTotal = packet.readInt();
			monsterInfo.attrCount = packet.readByte();
			monsterInfo.attrKeys = new short[monsterInfo.attrCount];
			monsterInfo.attrTypes = new byte[monsterInfo.attrCount];
			monsterInfo.attrValues = new int[monsterInfo.attrCount];
			for (int j = 0; j < monsterInfo.attrCount; ++j) {
				monsterInfo.attrKeys[j] = packet.readShort();
				monsterInfo.attrTypes[j] = packet.readByte();
				monsterInfo.attrValues[j] = packet.readInt();
			}
			monsterInfo.tag = packet.readByte();
			monsterInfo.mark = packet.readByte();
			// Only kinds 1, 2 and 6 consume one more byte, into extra.
			switch (monsterInfo.kind) {
				case 1:
				case 2:
				case 6: {
					monsterInfo.extra = packet.readByte();
				}
			}
		}
		if (monsterInfo.kind > 0) {
			// The image name is the id followed by UiMessages.values[0], and the sprite name is
			// the bare id; for example, id 12 gives a sprite name of "12".
			monsterInfo.texture = new ImageLoader(true, (byte)7, new StringBuffer(String.valueOf(monsterInfo.id)).append(UiMessages.values[0]).toString());
			monsterInfo.mesh = new SpriteResource(true, (byte)6, new StringBuffer(String.valueOf(monsterInfo.id)).toString());
			monsterInfo.init();
		}
		return monsterInfo;
	}

	/**
	 * This is a linear search by key; an absent key gives 0, and key 4353 with a stored value of 0
	 * gives 100 instead.
	 */
	public final int getAttr(final int key) {
		for (int i = 0; i < this.attrCount; ++i) {
			if (this.attrKeys[i] == key) {
				if (key == 4353 && this.attrValues[i] == 0) {
					return 100;
				}
				return this.attrValues[i];
			}
		}
		return 0;
	}

	public final boolean init() {
		// Both loads are started before checking, so false means at least one of them does not
		// report loaded yet.
		this.texture.load(false);
		this.mesh.loadResources(false);
		if (this.texture.isLoaded() && this.mesh.isLoaded()) {
			return true;
		}
		return false;
	}
}
