/*
 * Decodes one skill record from a Packet in a fixed field order, skipping a byte after the id and
 * one at the end. It maps its id to a related value through the NameTable2 singleton.
 */
package unnamed;

public final class SkillInfo
{
	public short id;
	public byte job;
	public byte rarity;
	public byte slot;
	public byte sex;
	public byte quality;
	public byte needLevel;
	public int price;
	private byte attrCount;
	public short[] attrIds;
	public String name;
	public String description;
	public byte iconType;
	public int minValue;
	public int maxValue;
	public byte cooldownType;
	public int cooldown;
	public byte targetType;
	public byte rangeType;

	public static SkillInfo read(final Packet packet) {
		final SkillInfo skillInfo = new SkillInfo();
		skillInfo.id = packet.readShort();
		packet.readByte();
		skillInfo.iconType = packet.readByte();
		skillInfo.job = packet.readByte();
		skillInfo.rarity = packet.readByte();
		skillInfo.attrCount = packet.readByte();
		// attrCount, read just before, sets how many shorts are read here.
		skillInfo.attrIds = packet.readShorts(skillInfo.attrCount);
		skillInfo.slot = packet.readByte();
		skillInfo.needLevel = packet.readByte();
		skillInfo.price = packet.readInt();
		skillInfo.sex = packet.readByte();
		skillInfo.quality = packet.readByte();
		// The name and description follow the numeric fields, then the min and max values and the
		// cooldown data.
		skillInfo.name = packet.readString();
		skillInfo.description = packet.readString();
		skillInfo.minValue = packet.readInt();
		skillInfo.maxValue = packet.readInt();
		skillInfo.cooldownType = packet.readByte();
		skillInfo.cooldown = packet.readInt();
		skillInfo.targetType = packet.readByte();
		skillInfo.rangeType = packet.readByte();
		packet.readByte();
		return skillInfo;
	}

	/**
	 * Delegates to NameTable2.getValueA with this id; an unknown id, or a table not yet loaded,
	 * gives -1.
	 */
	public final short getResultId() {
		return NameTable2.getInstance().getValueA(this.id);
	}
}
