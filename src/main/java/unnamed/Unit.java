package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base character class
 *
 */
public class Unit {

	private static String[] rankNames;
	private static String[] typeNames;

	/** Unit name. */
	public String name;
	/** Unit rank id. */
	public byte rankId;
	/** Unit grade. */
	public byte grade;
	/** Unit slot. */
	public byte slot;
	/** Unit tier. */
	public byte tier;
	/** Unit level. */
	public int level;
	/** Unit experience. */
	public int exp;
	/** Unit exp cap. */
	public int expCap;
	/** Unspent skill points. */
	public int t;
	/** Base HP. */
	public int baseHp;
	/** Bonus HP. */
	public int bonusHp;
	/** Growth percent for HP. */
	public short growthPercent;
	/** Base MP. */
	public int baseMp;
	/** Bonus MP. */
	public int bonusMp;
	/** Growth percent for MP. */
	public short mpGrowthPercent;
	/** Attack value. */
	public int attack;
	/** Defense value. */
	public int defense;
	/** Agility value. */
	public int agility;
	/** Luck value. */
	public int luck;
	/** Hit rate. */
	public short hit;
	/** Evasion rate. */
	public short evasion;
	/** Unit rank. */
	public byte rank;
	/** Unit abilities (skill IDs). */
	public short[] abilities = new short[6];
	/** Monster state info. */
	public MonsterInfo2[] states;
	/** Flags. */
	public byte[] flags;

	/**
	 * Fields are read in wire order. rank, abilities, states and flags are not filled here.
	 */
	public static Unit load(Packet packet) {
		Unit unit = new Unit();
		// The leading int is discarded, as are one int after HP growth and three shorts at the
		// end.
		packet.readInt(); // skipped
		unit.name = packet.readString();
		unit.rankId = packet.readByte();
		unit.grade = packet.readByte();
		unit.slot = packet.readByte();
		unit.tier = packet.readByte();
		unit.level = packet.readInt();
		unit.exp = packet.readInt();
		unit.expCap = packet.readInt();
		unit.t = packet.readInt();
		unit.baseHp = packet.readInt();
		unit.bonusHp = packet.readInt();
		unit.growthPercent = packet.readShort();
		packet.readInt(); // skipped
		unit.baseMp = packet.readInt();
		unit.bonusMp = packet.readInt();
		unit.mpGrowthPercent = packet.readShort();
		unit.attack = packet.readInt();
		unit.defense = packet.readInt();
		unit.agility = packet.readInt();
		unit.luck = packet.readInt();
		unit.hit = packet.readShort();
		unit.evasion = packet.readShort();
		packet.readShort(); // skipped
		packet.readShort(); // skipped
		packet.readShort(); // skipped
		return unit;
	}

	static {
		byte[] bitMasks1 = new byte[]{4, 2, 4, 3};
		byte[] oddMasks1 = new byte[]{3, 4, 2, 4};
		// Five names for rank ids 1 to 5. getRankName subtracts 1, so rank 0 or any rank above 5
		// throws.
		rankNames = new String[]{
				UiMessages.holyKnight, 
				UiMessages.mage, 
				UiMessages.berserker, 
				UiMessages.sorcerer, 
				UiMessages.hunter};
		// Indexed directly by type, so only types 0 to 2 are valid.
		typeNames = new String[]{
				UiMessages.neutral, 
				UiMessages.alliance, 
				UiMessages.tribe};
		String[] genderNames = new String[]{
				UiMessages.male, 
				UiMessages.female};
	}

	/**
	 * Gets max HP from base and bonus.
	 * @return the max HP value
	 */
	public int getMaxHp() {
		int baseHp = this.baseHp;
		// Same truncating formula as Hero: base 200 at growth 25 gives 250 before the bonus is
		// added.
		int calculatedBase = baseHp + baseHp * this.growthPercent / 100;
		return calculatedBase + this.bonusHp;
	}

	/**
	 * Get growth percent.
	 * @return the growth percent
	 */
	public final short getGrowthPercent() {
		return this.growthPercent;
	}

	/**
	 * Set growth percent.
	 * @param value the growth value
	 */
	public final void setGrowthPercent(short value) {
		this.growthPercent = value;
	}

	/**
	 * Gets max MP.
	 * @return the max MP value
	 */
	public int getMaxMp() {
		int baseMp = this.baseMp;
		int baseCalc = baseMp + baseMp * this.mpGrowthPercent / 100;
		return baseCalc + this.bonusMp;
	}

	/**
	 * Get rank name.
	 * @param rank the rank id
	 * @return the rank name
	 */
	public static String getRankName(byte rank) {
		return rankNames[rank - 1];
	}

	/**
	 * Get race type name.
	 * @param type the type id
	 * @return the type name
	 */
	public static String getTypeName(byte type) {
		return typeNames[type];
	}

	/**
	 * Draws icon with background.
	 * @param g the Graphics context
	 * @param rankId unit rank id
	 * @param type unit race type
	 * @param slotIndex slot index
	 * @param dx screen x
	 * @param dy screen y
	 * @param dstScaleX whether to draw the clipped background image
	 */
	public static void drawIconWithBackground(Graphics g, byte rankId, 
			byte type, int slotIndex, int dx, int dy, boolean dstScaleX) {
		SpriteSheet bg = UiAssets.newBoxSprite;
		if (dstScaleX) {
			GraphicsUtil.drawImageClipped(g, bg.image, dx, dy, 100, 80, 50, 50);
		} else {
			bg.drawRegion(g, dx, dy, 29);
		}

		// Two rows per type. rankId 2 with type 1 gives row 3, drawn from y 60 in 20 px rows.
		// Columns step 21 px per slot.
		int rankIndex = rankId - 1 + (type << 1);
		bg = UiAssets.newBoxSprite;
		int anchor;
		// The anchor depends on the y of the sheet's first region.
		if (bg.regions[0][1] > 26) {
			anchor = 17;
		} else {
			anchor = 3;
		}

		GraphicsUtil.drawImageAnchored(g, UiAssets.heroHeadImage, 
				dx, dy, 27, 26, slotIndex * 21, rankIndex * 20, 21, 20, anchor);
	}

	/**
	 * Draws unit icon.
	 * @param g the Graphics context
	 * @param rank the rank id
	 * @param type the race type
	 * @param slot the slot index
	 * @param dx screen x
	 * @param dy screen y
	 */
	public static void drawIcon(Graphics g, byte rank, byte type, 
			int slot, int dx, int dy) {
		drawIconWithBackground(g, rank, type, slot, dx, dy, false);
	}

	/**
	 * Gets the color for a given rank.
	 * @param rank the rank id
	 * @return the color value
	 */
	public static int getRankColor(byte rank) {
		switch (rank) {
		case 1:
			// Ranks outside 1 to 5 get 0.
			return 16776192;
		case 2:
			return 7271080;
		case 3:
			return 16744268;
		case 4:
			return 9152757;
		case 5:
			return 9352288;
		default:
			return 0;
		}
	}

	/**
	 * Clears the first three abilities to zero.
	 */
	public final void clearAbilities() {
		// Only the first three of the six abilities are reset; the rest keep their values.
		for (int i = 0; i < 3; i++) {
			abilities[i] = 0;
		}
	}

	/**
	 * Sets an ability.
	 * @param index ability index
	 * @param value skill id
	 */
	public final void setAbility(int index, short value) {
		abilities[index] = value;
	}

}
