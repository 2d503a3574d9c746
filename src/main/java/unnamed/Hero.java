/*
 * Holds a player hero's stats as read from a packet. It can copy another hero into itself and
 * merge new equipment into what it already holds. It derives max HP/MP, checks items against
 * per-hero ID lists, and fills a 23-entry stat array for display. Loading goes through setStance,
 * which reaches the battlefield partner, so a partner must exist before loadHero or setStance
 * runs. computeStats also reads the partner's sprite, so it has the same need.
 */
package unnamed;

/**
 * Player hero (extends Unit).
 *
 */
public final class Hero extends Unit {

	/**
	 * Read first from the packet; isPromoted treats the value 1 as promoted.
	 */
	private byte grade2;
	/**
	 * Stance byte 0 to 2, which setStance also forwards as a mover mode to the battlefield
	 * partner.
	 */
	private byte stance;
	/** Job class. */
	public byte jobClass;
	/** Element type. */
	public byte elementType;
	/** Weapon type. */
	public byte weaponType;
	/** Armor type. */
	private byte armorType;
	/** Strength stat. */
	public byte strength;
	/** Intelligence stat. */
	public byte intellect;
	/** Wisdom stat. */
	public byte wisdom;
	/** Dexterity stat. */
	private byte dexterity;
	/** Charm stat. */
	public byte charm;
	/** Willpower stat. */
	public byte willpower;
	/** Currency amount. */
	public int currency;
	/** Revive cost, sent by the server (group 15 sub 83). */
	public short amount;
	/** Mood state. */
	private byte mood;
	/** Morale value. */
	private byte morale;
	/** Equipped items. */
	private Equipment equipment;
	/** Skill/bag inventory. */
	private Inventory skillSet;
	/** Skill slot info. */
	private SkillInfo[] slots;
	/** IDs of absorbed items. */
	private int[] absorbIds;
	/** IDs of evaded items. */
	private int[] evadeIds;
	/** IDs of resisted items. */
	private int[] resistIds;
	/** IDs of reflected items. */
	private int[] reflectIds;
	/** Computed stat values cache. */
	private int[] statValues;

	/**
	 * Sized to 23 because computeStats writes indexes up to 22.
	 */
	public Hero() {
		this.statValues = new int[23];
		this.skillSet = new Inventory((short) 0x02);
	}

	/**
	 * Load hero from packet.
	 * @param packet the data packet
	 * @return the loaded Hero
	 */
	public static Hero loadHero(Packet packet) {
		// Fields are read strictly in wire order, so moving or dropping any read misaligns every
		// read after it.
		Hero hero = new Hero();
		hero.grade2 = packet.readByte();
		// Goes through setStance instead of assigning the field, so the partner's mover mode is
		// updated during loading as well.
		hero.setStance(packet.readByte());
		hero.name = packet.readString();
		hero.jobClass = packet.readByte();
		hero.level = packet.readInt();
		hero.elementType = packet.readByte();
		hero.weaponType = packet.readByte();
		hero.armorType = packet.readByte();
		hero.exp = packet.readInt();
		hero.expCap = packet.readInt();
		hero.baseHp = packet.readInt();
		hero.bonusHp = packet.readInt();
		hero.growthPercent = packet.readShort();
		hero.baseMp = packet.readInt();
		hero.bonusMp = packet.readInt();
		hero.mpGrowthPercent = packet.readShort();
		hero.attack = packet.readInt();
		hero.defense = packet.readInt();
		hero.agility = packet.readInt();
		hero.luck = packet.readInt();
		hero.evasion = packet.readShort();
		// This byte is read only to keep the following stat bytes aligned.
		packet.readByte(); // skipped
		hero.strength = packet.readByte();
		hero.intellect = packet.readByte();
		hero.wisdom = packet.readByte();
		hero.dexterity = packet.readByte();
		hero.charm = packet.readByte();
		hero.willpower = packet.readByte();
		hero.currency = packet.readInt();
		hero.mood = packet.readByte();
		hero.morale = packet.readByte();

		byte count;
		int i;
		// Each list starts as null and stays null when its count byte is zero or negative;
		// matchesCondition and hasReflect treat null as an empty list.
		hero.absorbIds = null;
		hero.reflectIds = null;
		hero.evadeIds = null;
		hero.resistIds = null;

		// On the wire the lists come as absorb, reflect, evade, resist, which is not the order the
		// fields are declared in.
		if ((count = packet.readByte()) > 0) {
			hero.absorbIds = new int[count];
			for (i = 0; i < count; i++) {
				hero.absorbIds[i] = packet.readInt();
			}
		}
		if ((count = packet.readByte()) > 0) {
			hero.reflectIds = new int[count];
			for (i = 0; i < count; i++) {
				hero.reflectIds[i] = packet.readInt();
			}
		}
		if ((count = packet.readByte()) > 0) {
			hero.evadeIds = new int[count];
			for (i = 0; i < count; i++) {
				hero.evadeIds[i] = packet.readInt();
			}
		}
		if ((count = packet.readByte()) > 0) {
			hero.resistIds = new int[count];
			for (i = 0; i < count; i++) {
				hero.resistIds[i] = packet.readInt();
			}
		}
		return hero;
	}

	/**
	 * Copies scalar stats and shares the four ID lists by reference. statValues is copied into a
	 * new array of the source's length. Stance, equipment, bag and skill slots are left untouched.
	 */
	public final void copyFrom(Hero hero) {
		this.grade2 = hero.grade2;
		this.name = hero.name;
		this.jobClass = hero.jobClass;
		this.level = hero.level;
		this.elementType = hero.elementType;
		this.weaponType = hero.weaponType;
		this.armorType = hero.armorType;
		this.exp = hero.exp;
		this.expCap = hero.expCap;
		this.baseHp = hero.baseHp;
		this.bonusHp = hero.bonusHp;
		this.growthPercent = hero.growthPercent;
		this.baseMp = hero.baseMp;
		this.bonusMp = hero.bonusMp;
		this.mpGrowthPercent = hero.mpGrowthPercent;
		this.attack = hero.attack;
		this.defense = hero.defense;
		this.agility = hero.agility;
		this.luck = hero.luck;
		this.evasion = hero.evasion;
		this.strength = hero.strength;
		this.intellect = hero.intellect;
		this.strength = hero.strength;
		this.intellect = hero.intellect;
		this.wisdom = hero.wisdom;
		this.dexterity = hero.dexterity;
		this.charm = hero.charm;
		this.willpower = hero.willpower;
		this.currency = hero.currency;
		this.mood = hero.mood;
		this.morale = hero.morale;
		this.absorbIds = hero.absorbIds;
		this.evadeIds = hero.evadeIds;
		this.resistIds = hero.resistIds;
		this.reflectIds = hero.reflectIds;

		// A fresh array, so a later computeStats on either hero does not change the other's cached
		// values.
		this.statValues = new int[hero.statValues.length];
		int i = 0;
		while (i < this.statValues.length) {
			this.statValues[i] = hero.statValues[i];
			i++;
		}
	}

	/**
	 * The first call adopts the given object. Later calls merge into the existing one and keep its
	 * identity.
	 */
	public final void setEquipment(Equipment equipment) {
		if (this.equipment == null) {
			this.equipment = equipment;
			return;
		}
		this.equipment.flags = equipment.flags;
		this.equipment.version = equipment.version;
		int i = 0;
		// Assumes 14 slots. An incoming null slot keeps the current item, while slot states are
		// always overwritten. Example: if only slot 3 is non-null, only slot 3's item changes, but
		// all 14 states are replaced.
		while (i < 14) {
			InventoryItem item;
			if((item = equipment.getSlots()[i]) != null) {
				this.equipment.getSlots()[i] = item;
			}
			this.equipment.getSlotStates()[i] = equipment.getSlotStates()[i];
			this.equipment.setExtra(equipment.getExtra());
			i++;
		}
	}

	public final Equipment getEquipment() {
		return this.equipment;
	}

	/**
	 * Growth applies only to the base, with integer division. For example, base 150, growth 15 and
	 * bonus 10 give 150 + 2250/100 + 10 = 182.
	 */
	public final int getMaxHp() {
		int base = this.baseHp;
		return base + base * this.growthPercent / 100 + this.bonusHp;
	}

	public final int getMaxMp() {
		int base = this.baseMp;
		return base + base * this.mpGrowthPercent / 100 + this.bonusMp;
	}

	/**
	 * Check if item matches a specific condition type.
	 * @param conditionType Type of condition to check (0-10)
	 * @param item The item to check
	 * @return true if the condition is met
	 */
	public final boolean matchesCondition(byte conditionType, InventoryItem item) {
		// The item's tier is the value looked up in the ID lists. Types 3, 5 and 6 instead compare
		// the socket count with 6, 8 and 7.
		int slots1 = item.getTier();
		switch (conditionType) {
		case 0: {
			if (this.evadeIds == null) {
				return false;
			}
			int i = 0;
			while (i < this.evadeIds.length) {
				if (slots1 == this.evadeIds[i]) {
					return true;
				}
				i++;
			}
			return false;
		}
		case 1: {
			return false;
		}
		case 2: {
			if (this.resistIds == null) {
				return false;
			}
			int i = 0;
			while (i < this.resistIds.length) {
				if (slots1 == this.resistIds[i]) {
					return true;
				}
				i++;
			}
			return false;
		}
		case 3: {
			if (item.getSocketCount() == 6) {
				return true;
			}
			return false;
		}
		case 4: {
			if (this.absorbIds == null) {
				return false;
			}
			int i = 0;
			while (i < this.absorbIds.length) {
				if (slots1 == this.absorbIds[i]) {
					return true;
				}
				i++;
			}
			return false;
		}
		case 5: {
			if (item.getSocketCount() == 8) {
				return true;
			}
			return false;
		}
		case 6: {
			if (item.getSocketCount() == 7) {
				return true;
			}
			return false;
		}
		case 7: {
			return false;
		}
		case 8: {
			return false;
		}
		case 9: 
			return false;
		}
		// Type 10 falls outside the switch's cases and is handled here; any other unlisted type
		// returns false.
		if (conditionType == 10) {
			if (this.reflectIds == null) {
				return false;
			}
			int i = 0;
			while (i < this.reflectIds.length) {
				if (slots1 == this.reflectIds[i]) {
					return true;
				}
				i++;
			}
			return false;
		}
		return false;
	}

	/**
	 * Check if hero has reflection.
	 * @return true if reflectIds is not null
	 */
	public final boolean hasReflect() {
		return this.reflectIds!= null;
	}

	public final int[] getStatValues() {
		return this.statValues;
	}

	/**
	 * Compute stat values from level and equipment.
	 */
	public final void computeStats() {
		int[] values1;
		Unit2 info;
		SpriteFrame2 sprite;
		short[] dataA;
		short[] dataB;
		short[] dataC;
		short[] dataD;
		if (this.statValues == null) {
			this.statValues = new int[23];
		}
		// All sprite-derived stats below come from the partner's sprite, not from this hero.
		info = Battlefield.getInstance().getPartner();

		this.statValues[22] = this.level;
		sprite = info.getSprite();

		// Experience progress as a percentage with two decimals
		int remStep = this.exp;
		int stepSize = this.expCap;
		int currentStep;
		int remaining;
		int fraction;
		// Dividing both values by 100 shrinks the products below, at the cost of the last two
		// digits.
		if (stepSize > 100000) {
			remStep /= 100;
			stepSize /= 100;
		}
		// Gives a whole percentage plus two decimals. For example, exp 1234 and cap 5000 give
		// 123400/5000 = 24, remainder 123400 - 120000 = 3400, and 340000/5000 = 68, so 24.68%.
		currentStep = remStep * 100 / stepSize;
		remaining = remStep * 100 - currentStep * stepSize;
		fraction = remaining * 100 / stepSize;
		this.statValues[0] = currentStep;
		this.statValues[1] = fraction;
		this.statValues[2] = this.attack;
		this.statValues[3] = this.defense;
		this.statValues[4] = this.luck;
		this.statValues[5] = this.agility;
		this.statValues[6] = this.weaponType;
		this.statValues[7] = this.armorType;

		// Seven-entry arrays where index 6 stays zero. Index 4 adds the fifth bonuses on top of
		// both bounds.
		int[] primary = new int[7];
		int[] secondary = new int[7];
		int[] tertiary = new int[7];
		primary[4] = sprite.getSeqA() + sprite.getFifthMinBonus();
		secondary[4] = sprite.getSeqB() + sprite.getFifthMaxBonus();
		tertiary[4] = sprite.getFlagO();
		primary[5] = sprite.getStepA();
		secondary[5] = sprite.getStepB();
		tertiary[5] = sprite.getFlagP();
		primary[0] = sprite.getTimeA();
		secondary[0] = sprite.getTimeB();
		tertiary[0] = sprite.getFlagN();
		primary[1] = sprite.getDelayA();
		secondary[1] = sprite.getDelayB();
		tertiary[1] = sprite.getFlagL();
		primary[2] = sprite.getDurationA();
		secondary[2] = sprite.getDurationB();
		tertiary[2] = sprite.getThirdRate();
		primary[3] = sprite.getRangeA();
		secondary[3] = sprite.getRangeB();
		tertiary[3] = sprite.getFlagR();

		// Only the first result of the primary call is kept. The secondary call supplies indexes 9
		// and 10.
		values1 = ItemData.computeBestSlot(primary, tertiary, null, this.statValues[2]);
		this.statValues[8] = values1[0];

		values1 = ItemData.computeBestSlot(secondary, tertiary, null, this.statValues[2]);
		this.statValues[9] = values1[0];
		this.statValues[10] = values1[1];
		this.statValues[11] = ItemData.increaseByPercent(sprite.getTableSize(), sprite.getFlagK());
		this.statValues[12] = ItemData.increaseByPercent(sprite.getSizeA(), sprite.getFlagJ());
		this.statValues[13] = sprite.getScaleX();

		// Each pair is capped: the first value never exceeds the second
		dataA = sprite.getFrameXs();
		// The clamp writes into the array returned by the sprite, not into a local copy.
		if (dataA[0] > dataA[1]) {
			dataA[0] = dataA[1];
		}
		this.statValues[14] = dataA[0];

		dataB = sprite.getFrameWs();
		if (dataB[0] > dataB[1]) {
			dataB[0] = dataB[1];
		}
		this.statValues[15] = dataB[0];

		dataC = sprite.getFrameYs();
		if (dataC[0] > dataC[1]) {
			dataC[0] = dataC[1];
		}
		this.statValues[16] = dataC[0];

		dataD = sprite.getFrameHs();
		if (dataD[0] > dataD[1]) {
			dataD[0] = dataD[1];
		}
		this.statValues[17] = dataD[0];
		// Indexes 18 and 20 are not written here and keep whatever they held before.
		this.statValues[19] = this.getMaxHp();
		this.statValues[21] = this.getMaxMp();
	}

	public final byte getGrade() {
		return this.grade2;
	}

	public final void setMode(byte grade) {
		this.grade2 = grade;
	}

	public final boolean isPromoted() {
		return this.grade2 == 1;
	}

	public final SkillInfo[] getSlots() {
		return this.slots;
	}

	public final void setSlots(SkillInfo[] slotArray) {
		this.slots = slotArray;
	}

	/**
	 * No bounds or null check: setSlots must have been called, and index must be below its length.
	 */
	public final SkillInfo getSlot(byte index) {
		return this.slots[index];
	}

	public final void setSlot(byte index, SkillInfo slot) {
		this.slots[index] = slot;
	}

	/**
	 * Finds a skill slot by ID.
	 * @param skillId the skill ID to find
	 * @return the matching slot or null
	 */
	public final SkillInfo findSlotById(short skillId) {
		// Returns the first slot whose id matches. Every entry must be non-null or the loop
		// throws.
		for (int i = 0; i < this.slots.length; i++) {
			if (skillId == this.slots[i].id) {
				return this.slots[i];
			}
		}
		return null;
	}

	public final Inventory getBag() {
		return this.skillSet;
	}

	/**
	 * Get slot index by slot id. Returns -1 if not found.
	 * @param slotId the slot id to find
	 * @return the slot index or -1
	 */
	public final int indexOfSlotId(short slotId) {
		// Same scan as findSlotById but returns the position. -1 means no slot matched.
		for (int i = 0; i < this.slots.length; i++) {
			if (this.slots[i].id == slotId) {
				return i;
			}
		}
		return -1;
	}

	public final byte getStance() {
		return this.stance;
	}

	/**
	 * Set the stance and update the partner's behavior mode.
	 * @param behavior stance value (0-2)
	 */
	public final void setStance(byte behavior) {
		this.stance = behavior;
		Actor2 partner = Battlefield.getInstance().getPartner();
		int moderOrdinal = 0;
		// Maps stance 0 to mode 0, 1 to 3 and 2 to 1. Any other value falls back to mode 0, while
		// the raw value is still stored.
		if (behavior == 0) {
			moderOrdinal = 0;
		} else if (behavior == 1) {
			moderOrdinal = 3;
		} else if (behavior == 2) {
			moderOrdinal = 1;
		}
		partner.getMover().setStance((byte) moderOrdinal);
	}

}
