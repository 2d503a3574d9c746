/*
 * Turns a skill id into changes on a unit, and turns a message id plus numbers into display text.
 * handleSkill switches on the id and does one of three things: it forwards to
 * StatusEffect.applyTimed or applyWithTarget, it calls Building.create, or it adds an EffectSlot
 * to the unit's effect list. Several ids first clear conflicting state flags and their effects
 * from the source unit so that only one of a group of flags stays set. formatMessage picks a
 * UiMessages template and fills its [x], [y] and [z] markers in order through replaceFirst. The
 * only stored state is the lazily created singleton.
 */
package unnamed;

public final class SkillEffectHandler {

	/**
	 * Holds the shared handler, created on the first getInstance call and reused after that.
	 */
	private static SkillEffectHandler	instance;

	/**
	 * Returns the one stored handler, building it on first use. handleSkill is an instance method,
	 * so callers reach it through here; formatMessage and the helpers are static.
	 */
	public static SkillEffectHandler getInstance() {
		if (instance == null) instance = new SkillEffectHandler();
		return instance;
	}

	/**
	 * Writes the same byte to both the mover's stance and its move mode, so the two always match
	 * after a call.
	 */
	private static void applyStatus(final Unit2 unit, final byte element) {
		unit.getMover().setStance(element);
		unit.getMover().setMoveMode(element);
	}

	/**
	 * Dispatches on skillId. Most branches act only on source; summon is read only by the
	 * applyWithTarget branches and by 0x906. An id with no case falls through the switch and does
	 * nothing. Throughout, a state flag is paired with an effect code and an item code, and
	 * clearing it always removes all three: flag 0x1 with 0x901/1, 0x2 with 0x902/2, 0x8 with
	 * 0x904/4, 0x10 with 0x905/5, and 0x80 with 0x7400/8.
	 */
	public final void handleSkill(final short skillId, final int duration, final int value, final byte level, final Unit2 source, final Unit2 summon, final byte mode) {
		switch (skillId) {
			case 0x1:
				// Flags 0x10 and 0x8 are cleared before flag 0x20 is added, so the source never
				// keeps either of them alongside 0x20.
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				source.addState((short) 0x20);
				// Uses the fixed duration 0x1388 and level 0 instead of the duration and level
				// arguments, so only value and mode come from the caller here.
				StatusEffect.applyWithTarget(source, summon, (short) 0x1, 0x1388, value, 0x0, true, (byte) 0, 0x0, mode);
				Building.create(source, (short) 0x6, 0x1388, true, 0x0, (byte) 0, mode);
				break;
			// Each of these ids is passed straight to applyTimed under its own id, with the
			// caller's duration, value and level and no extra source stat.
			case 0x10a:
			case 0x10d:
			case 0x202:
			case 0x204:
			case 0x205:
			case 0x208:
			case 0x209:
			case 0x20a:
			case 0x307:
			case 0x309:
			case 0x30a:
			case 0x30b:
			case 0x30c:
			case 0x30d:
			case 0x30e:
			case 0x30f:
			case 0x318:
			case 0x408:
			case 0x40a:
			case 0x40f:
			case 0x805:
			case 0x806:
			case 0x90d:
			case 0x1002:
			case 0x730b:
				StatusEffect.applyTimed(source, skillId, duration, value, 0x0, false, level, 0x0, mode);
				break;
			case 0x206:
			case 0x207:
				StatusEffect.applyTimed(source, skillId, duration, value, 0x0, false, level, 0x0, mode);
				break;
			// Clears flags 0x10 and 0x8 every time, but adds the building and the three timed
			// effects only when none of flags 0x1, 0x2 or 0x4 is set. So one of those flags blocks
			// this skill after it has already removed 0x10 and 0x8.
			case 0x20b:
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				if (!source.hasState((short) 0x1) && !source.hasState((short) 0x2) && !source.hasState((short) 0x4)) {
					Building.create(source, (short) 0x8, duration, true, 0x0, level, mode);
					// These three effects carry the fixed value 0x32 and the tag 0x7400. That is
					// the same code that 0x901–0x903 remove from the effect list when flag 0x80 is
					// set.
					StatusEffect.applyTimed(source, (short) 0x40c, duration, 0x32, 0x0, false, level, 0x7400, mode);
					StatusEffect.applyTimed(source, (short) 0x40d, duration, 0x32, 0x0, false, level, 0x7400, mode);
					StatusEffect.applyTimed(source, (short) 0x40f, duration, 0x32, 0x0, false, level, 0x7400, mode);
				}
				break;
			// After clearing flags 0x10 and 0x8, it computes one shortened duration. The building
			// and the targeted effect both use it, so they end together.
			case 0x20c:
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				// duration shortened by the unit's reduction percentage
				final int poisonTime = duration - ItemData.percentBonus(duration, source.getSprite().getDurationReduction());
				Building.create(source, (short) 0x7, poisonTime, true, 0x0, level, mode);
				StatusEffect.applyWithTarget(source, summon, (short) 0x20c, poisonTime, value, 0x0, true, level, 0x0, mode);
				break;
			// Fans one id out into five timed effects (0x301–0x304 and 0x309). All of them share
			// the caller's duration and value.
			case 0x305:
				StatusEffect.applyTimed(source, (short) 0x301, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyTimed(source, (short) 0x302, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyTimed(source, (short) 0x303, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyTimed(source, (short) 0x304, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyTimed(source, (short) 0x309, duration, value, 0x0, false, level, 0x0, mode);
				break;
			// Each of these ids goes to applyWithTarget under its own id, so the summon unit takes
			// part in the effect.
			case 0x401:
			case 0x402:
			case 0x403:
			case 0x404:
			case 0x406:
			case 0x407:
				StatusEffect.applyWithTarget(source, summon, skillId, duration, value, 0x0, false, level, 0x0, mode);
				break;
			// Fans out into five targeted effects: 0x402, 0x401, 0x403, 0x404 and 0x407. Id 0x406
			// is not among them.
			case 0x405:
				StatusEffect.applyWithTarget(source, summon, (short) 0x402, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyWithTarget(source, summon, (short) 0x401, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyWithTarget(source, summon, (short) 0x403, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyWithTarget(source, summon, (short) 0x404, duration, value, 0x0, false, level, 0x0, mode);
				StatusEffect.applyWithTarget(source, summon, (short) 0x407, duration, value, 0x0, false, level, 0x0, mode);
				break;
			// First of three ranked flags, 0x1 < 0x2 < 0x4. Each rank clears the ranks below it,
			// and a higher rank that is already set blocks it. Here 0x8, 0x10 and 0x80 are
			// cleared, and then 0x1 is added only when neither 0x2 nor 0x4 is set.
			case 0x901:
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x80)) {
					source.getEffects2().removeByCode((short) 0x7400);
					source.getEffects2().removeItemByCode((byte) 0x8);
					source.removeState((short) 0x80);
				}
				if ((source.hasState((short) 0x2) || source.hasState((short) 0x4)) == false) {
					source.addState((short) 0x1);
					Building.create(source, (short) 0x1, duration, true, 0x0, level, mode);
					// The four timed effects are tagged 0x901, the code that 0x902 and 0x903
					// remove when they replace flag 0x1.
					StatusEffect.applyTimed(source, (short) 0x1201, duration, 0x0, 0x0, false, level, 0x901, mode);
					StatusEffect.applyTimed(source, (short) 0x1202, duration, 0x0, 0x0, false, level, 0x901, mode);
					StatusEffect.applyTimed(source, (short) 0x1203, duration, 0x0, 0x0, false, level, 0x901, mode);
					StatusEffect.applyTimed(source, (short) 0x1204, duration, 0x0, 0x0, false, level, 0x901, mode);
				}
				break;
			// Second rank. It also clears flag 0x1 together with its 0x901 effects, then adds 0x2
			// unless 0x4 is already set. Unlike 0x901, it adds the extra effect 0x1205 on top of
			// the shared four.
			case 0x902:
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x80)) {
					source.getEffects2().removeByCode((short) 0x7400);
					source.getEffects2().removeItemByCode((byte) 0x8);
					source.removeState((short) 0x80);
				}
				if (source.hasState((short) 0x1)) {
					source.getEffects2().removeByCode((short) 0x901);
					source.getEffects2().removeItemByCode((byte) 0x1);
					source.removeState((short) 0x1);
				}
				if (source.hasState((short) 0x4) == false) {
					source.addState((short) 0x2);
					Building.create(source, (short) 0x2, duration, true, 0x0, level, mode);
					StatusEffect.applyTimed(source, (short) 0x1205, duration, 0x0, 0x0, false, level, 0x902, mode);
					StatusEffect.applyTimed(source, (short) 0x1201, duration, 0x0, 0x0, false, level, 0x902, mode);
					StatusEffect.applyTimed(source, (short) 0x1202, duration, 0x0, 0x0, false, level, 0x902, mode);
					StatusEffect.applyTimed(source, (short) 0x1203, duration, 0x0, 0x0, false, level, 0x902, mode);
					StatusEffect.applyTimed(source, (short) 0x1204, duration, 0x0, 0x0, false, level, 0x902, mode);
				}
				break;
			// Top rank. It clears every lower flag, including 0x1 and 0x2. Flag 0x4 itself is
			// never cleared anywhere in this method.
			case 0x903:
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if (source.hasState((short) 0x80)) {
					source.getEffects2().removeByCode((short) 0x7400);
					source.getEffects2().removeItemByCode((byte) 0x8);
					source.removeState((short) 0x80);
				}
				if (source.hasState((short) 0x1)) {
					source.getEffects2().removeByCode((short) 0x901);
					source.getEffects2().removeItemByCode((byte) 0x1);
					source.removeState((short) 0x1);
				}
				if (source.hasState((short) 0x2)) {
					source.getEffects2().removeByCode((short) 0x902);
					source.getEffects2().removeItemByCode((byte) 0x2);
					source.removeState((short) 0x2);
				}
				// The resist value is read after the lower flags are cleared. A failed roll
				// therefore leaves the source with none of flags 0x1, 0x2 or 0x4.
				final int tierThreeResist = source.getSprite().getFlagM();
				// The state lands when the draw is not below the resist value. With a resist of
				// 30, draws of 30 or more apply it and lower draws skip the whole block.
				if (Utils.randomBelow(0x64) >= tierThreeResist) {
					source.addState((short) 0x4);
					Building.create(source, (short) 0x3, duration, true, 0x0, level, mode);
					// This effect uses the fixed value 0x32 and level 0, unlike the four tagged
					// effects below it, which take the caller's level.
					StatusEffect.applyTimed(source, (short) 0x307, duration, 0x32, 0x0, false, (byte) 0x0, 0x903, mode);
					StatusEffect.applyTimed(source, (short) 0x1201, duration, 0x0, 0x0, false, level, 0x903, mode);
					StatusEffect.applyTimed(source, (short) 0x1202, duration, 0x0, 0x0, false, level, 0x903, mode);
					StatusEffect.applyTimed(source, (short) 0x1203, duration, 0x0, 0x0, false, level, 0x903, mode);
					StatusEffect.applyTimed(source, (short) 0x1204, duration, 0x0, 0x0, false, level, 0x903, mode);
				}
				break;
			// Flags 0x8 and 0x10 exclude each other: each skill removes the other's flag before
			// trying its own. Both skills are also blocked while any of 0x1, 0x2 or 0x4 is set.
			case 0x904:
				if (source.hasState((short) 0x10)) {
					source.getEffects2().removeByCode((short) 0x905);
					source.getEffects2().removeItemByCode((byte) 0x5);
					source.removeState((short) 0x10);
				}
				if ((source.hasState((short) 0x1) || source.hasState((short) 0x2) || source.hasState((short) 0x4)) == false) {
					final int stateEightResist = source.getSprite().getFlagN();
					// The same resist roll as in 0x903, but read from flag N. Because 0x10 was
					// already removed, a failed roll leaves neither 0x8 nor 0x10 set.
					if (Utils.randomBelow(0x64) >= stateEightResist) {
						source.addState((short) 0x8);
						Building.create(source, (short) 0x4, duration, true, 0x0, level, mode);
						StatusEffect.applyTimed(source, (short) 0x1201, duration, 0x0, 0x0, false, level, 0x904, mode);
						StatusEffect.applyTimed(source, (short) 0x1202, duration, 0x0, 0x0, false, level, 0x904, mode);
						StatusEffect.applyTimed(source, (short) 0x1203, duration, 0x0, 0x0, false, level, 0x904, mode);
						StatusEffect.applyTimed(source, (short) 0x1204, duration, 0x0, 0x0, false, level, 0x904, mode);
					}
				}
				break;
			// The mirror of 0x904, using resist flag I. It applies a single timed effect with
			// level 0 and tag 0, and it creates the building after the effect rather than before.
			case 0x905:
				if (source.hasState((short) 0x8)) {
					source.getEffects2().removeByCode((short) 0x904);
					source.getEffects2().removeItemByCode((byte) 0x4);
					source.removeState((short) 0x8);
				}
				if ((source.hasState((short) 0x1) || source.hasState((short) 0x2) || source.hasState((short) 0x4)) == false) {
					final int stateSixteenResist = source.getSprite().getFlagI();
					if (Utils.randomBelow(0x64) >= stateSixteenResist) {
						source.addState((short) 0x10);
						StatusEffect.applyTimed(source, (short) 0x1204, duration, 0x0, 0x0, false, (byte) 0x0, 0x0, mode);
						Building.create(source, (short) 0x5, duration, true, 0x0, level, mode);
					}
				}
				break;
			case 0x906:
				// Chooses 0 only when mode is non-zero and the two units are not the kind pair 3/0
				// in either order. For example, mode 1 with summon kind 3 and source kind 0 gives
				// 1, and mode 0 always gives 1.
				if (mode != 0 && (summon.getKind() == 0x3 && source.getKind() == 0x0) == false && (summon.getKind() == 0x0 && source.getKind() == 0x3) == false) {
					applyStatus(source, (byte) 0x0);
					break;
				}
				applyStatus(source, (byte) 0x1);
				break;
			case 0x907:
				// Adds an effect slot of type 0 whose amount is percentBonus of the sprite's total
				// A, scaled by value.
				final EffectSlot burnEffect = new EffectSlot(source, (byte) 0x0, false, ItemData.percentBonus(source.getSprite().getTotalA(), value));
				source.getEffects2().addEffect(burnEffect);
				break;
			case 0x908:
				int poisonContaminate = source.getSprite().getTotalC();
				// Only a positive total C is scaled. Zero or a negative total goes into the slot
				// unchanged.
				if (poisonContaminate > 0) poisonContaminate = ItemData.percentBonus(poisonContaminate, value);
				final EffectSlot poisonEffect = new EffectSlot(source, (byte) 0x1, false, poisonContaminate);
				source.getEffects2().addEffect(poisonEffect);
				break;
			case 0x90c:
				// The boolean flag passed on is true only for durations above 0x3e8. A duration of
				// 1000 gives false, and 1001 gives true.
				StatusEffect.applyTimed(source, skillId, duration, value, 0x0, duration > 0x3e8, level, 0x0, mode);
				break;
			case 0x1001:
				StatusEffect.applyTimed(source, (short) 0x1001, duration, value, 0x0, false, level, 0x0, mode);
				break;
			case 0x1307:
				// Unlike the plain ids, this passes the sprite's total B as the fifth argument.
				// The cases for 0x1309, 0x7309 and 0x730a do the same with total D, minimum and
				// threshold respectively.
				StatusEffect.applyTimed(source, skillId, duration, value, source.getSprite().getTotalB(), false, level, 0x0, mode);
				break;
			case 0x1309:
				StatusEffect.applyTimed(source, skillId, duration, value, source.getSprite().getTotalD(), false, level, 0x0, mode);
				break;
			case 0x7300:
				StatusEffect.applyTimed(source, skillId, duration, value, 0x0, false, level, 0x0, mode);
				break;
			case 0x7301:
			case 0x7302:
			case 0x7307:
			case 0x7308:
				StatusEffect.applyTimed(source, skillId, duration, value, 0x0, false, level, 0x0, mode);
				break;
			case 0x7309:
				StatusEffect.applyTimed(source, skillId, duration, value, source.getSprite().getMinimum(), false, level, 0x0, mode);
				break;
			case 0x730a:
				StatusEffect.applyTimed(source, skillId, duration, value, source.getSprite().getThreshold(), false, level, 0x0, mode);
				break;
		}
	}

	/**
	 * Builds display text for a stat message. It appends one UiMessages template chosen by
	 * messageId, then fills markers from args. An unknown id appends nothing, so the result is an
	 * empty string.
	 */
	public static String formatMessage(final short messageId, final int[] args) {
		final StringBuffer buffer = new StringBuffer();
		// Missing arguments default to 0, so an empty args array fills every marker with 0 and no
		// index is ever out of range here.
		final int x = (args.length > 0 ? args[0] : 0);
		final int y = (args.length > 1 ? args[1] : 0);
		// z can change below, so it is not final.
		int z = (args.length > 2 ? args[2] : 0);
		String effect = null;
		switch (messageId) {
			case 0x101:
				buffer.append(UiMessages.physicalDamage);
				break;
			case 0x102:
				buffer.append(UiMessages.minPhysicalDamage);
				break;
			case 0x103:
				buffer.append(UiMessages.maxPhysicalDamage);
				break;
			case 0x104:
				buffer.append(UiMessages.physicalDamagePercent);
				break;
			case 0x105:
				buffer.append(UiMessages.spiritDamage);
				break;
			case 0x106:
				buffer.append(UiMessages.fireDamage);
				break;
			case 0x107:
				buffer.append(UiMessages.iceDamage);
				// This case and the 0x109 case show z divided by 1000 using integer division: a z
				// of 3500 is shown as 3.
				z /= 0x3e8;
				break;
			case 0x108:
				buffer.append(UiMessages.lightningDamage);
				break;
			case 0x109:
				buffer.append(UiMessages.poisonDamage);
				z /= 0x3e8;
				break;
			case 0x10a:
				buffer.append(UiMessages.spiritDamagePercent);
				break;
			case 0x10b:
				buffer.append(UiMessages.fireSkillDamagePercent);
				break;
			case 0x10c:
				buffer.append(UiMessages.iceSkillDamagePercent);
				break;
			case 0x10d:
				buffer.append(UiMessages.lightningDamagePercent);
				break;
			case 0x10e:
				buffer.append(UiMessages.poisonSkillDamagePercent);
				break;
			case 0x10f:
				buffer.append(UiMessages.immortalDamagePercent);
				break;
			case 0x110:
				buffer.append(UiMessages.demonDamagePercent);
				break;
			case 0x201:
				buffer.append(UiMessages.penetrate);
				break;
			case 0x202:
				buffer.append(UiMessages.penetratePercent);
				break;
			case 0x203:
				buffer.append(UiMessages.defense);
				break;
			case 0x204:
				buffer.append(UiMessages.defenseBoostPercent);
				break;
			case 0x205:
				buffer.append(UiMessages.antiBreak);
				break;
			case 0x206:
				buffer.append(UiMessages.attackSpeedPercent);
				break;
			case 0x207:
				buffer.append(UiMessages.castingSpeedPercent);
				break;
			case 0x208:
				buffer.append(UiMessages.critChancePercent);
				break;
			case 0x209:
				buffer.append(UiMessages.stunPercent);
				break;
			case 0x20a:
				buffer.append(UiMessages.bleedPercent);
				break;
			case 0x20b:
				buffer.append(UiMessages.freezeDuration);
				break;
			case 0x20c:
				buffer.append(UiMessages.poisonDuration);
				break;
			case 0x301:
				buffer.append(UiMessages.fireResistPercent);
				break;
			case 0x302:
				buffer.append(UiMessages.iceResistPercent);
				break;
			case 0x303:
				buffer.append(UiMessages.lightningResistPercent);
				break;
			case 0x304:
				buffer.append(UiMessages.poisonResistPercent);
				break;
			case 0x305:
				buffer.append(UiMessages.allResistance);
				break;
			case 0x306:
				buffer.append(UiMessages.reducePhysicalDamage);
				break;
			case 0x307:
				buffer.append(UiMessages.reducePhysicalDamagePercent);
				break;
			case 0x308:
				buffer.append(UiMessages.reduceSkillDamage);
				break;
			case 0x309:
				buffer.append(UiMessages.reduceSpiritDamagePercent);
				break;
			case 0x30a:
				buffer.append(UiMessages.absorbDamagePercent);
				break;
			case 0x30b:
				buffer.append(UiMessages.damageToForcePercent);
				break;
			case 0x30c:
				buffer.append(UiMessages.burnResist);
				break;
			case 0x30d:
				buffer.append(UiMessages.iceResist);
				break;
			case 0x30e:
				buffer.append(UiMessages.sleepResist);
				break;
			case 0x30f:
				buffer.append(UiMessages.confusionResist);
				break;
			case 0x310:
				buffer.append(UiMessages.reducePoisonDurationPercent);
				break;
			case 0x311:
				buffer.append(UiMessages.allAbnormalResist);
				break;
			case 0x312:
				buffer.append(UiMessages.abnormalFireResist);
				break;
			case 0x313:
				buffer.append(UiMessages.abnormalIceResist);
				break;
			case 0x314:
				buffer.append(UiMessages.abnormalLightningResist);
				break;
			case 0x315:
				buffer.append(UiMessages.abnormalPoisonResist);
				break;
			case 0x316:
				buffer.append(UiMessages.abnormalPhysicalResist);
				break;
			case 0x317:
				buffer.append(UiMessages.abnormalSpiritResist);
				break;
			case 0x318:
				buffer.append(UiMessages.restraintResist);
				break;
			case 0x401:
				buffer.append(UiMessages.enemyFireResist);
				break;
			case 0x402:
				buffer.append(UiMessages.enemyIceResist);
				break;
			case 0x403:
				buffer.append(UiMessages.enemyLightningResist);
				break;
			case 0x404:
				buffer.append(UiMessages.enemyPoisonResist);
				break;
			case 0x405:
				buffer.append(UiMessages.enemyAllResist);
				break;
			case 0x406:
				buffer.append(UiMessages.enemyPhysicalResist);
				break;
			case 0x407:
				buffer.append(UiMessages.enemySpiritResist);
				break;
			case 0x408:
				buffer.append(UiMessages.enemyDefensePercent);
				break;
			case 0x409:
				buffer.append(UiMessages.enemyDefenseFlat);
				break;
			case 0x40a:
				buffer.append(UiMessages.enemyAccuracyPercent);
				break;
			case 0x40b:
				buffer.append(UiMessages.enemyAccuracyFlat);
				break;
			case 0x40c:
				buffer.append(UiMessages.enemyAttackSpeed);
				break;
			case 0x40d:
				buffer.append(UiMessages.enemyCastSpeed);
				break;
			case 0x40e:
				buffer.append(UiMessages.ignoreDefense);
				break;
			case 0x501:
				buffer.append(UiMessages.hpAbsorb);
				break;
			case 0x502:
				buffer.append(UiMessages.mpAbsorb);
				break;
			case 0x503:
				buffer.append(UiMessages.magicEquipProcChance);
				break;
			case 0x504:
				buffer.append(UiMessages.bonusExp);
				break;
			case 0x505:
				buffer.append(UiMessages.bonusEnergy);
				break;
			case 0x506:
				buffer.append(UiMessages.hpRegen);
				break;
			case 0x507:
				buffer.append(UiMessages.mpRegenSpeed);
				break;
			case 0x601:
				buffer.append(UiMessages.strengthStat);
				break;
			case 0x602:
				buffer.append(UiMessages.agilityStat);
				break;
			case 0x603:
				buffer.append(UiMessages.energyStat);
				break;
			case 0x604:
				buffer.append(UiMessages.vitalityStat);
				break;
			case 0x605:
				buffer.append(UiMessages.allStats);
				break;
			case 0x701:
				buffer.append(UiMessages.allSkillLevels);
				break;
			case 0x702:
				buffer.append(UiMessages.knightSkillLevels);
				break;
			case 0x703:
				buffer.append(UiMessages.mageSkillLevels);
				break;
			case 0x704:
				buffer.append(UiMessages.warriorSkillLevels);
				break;
			case 0x705:
				buffer.append(UiMessages.shamanSkillLevels);
				break;
			case 0x708:
				buffer.append(UiMessages.mercenarySkillLevels);
				break;
			case 0x706:
				// The appended label depends on args[1] rather than on the defaulted y. An args[1]
				// outside 1–10 leaves effect null, and append then adds the text "null".
				buffer.append(UiMessages.levelSuffix).append(UiMessages.skillSystemPrefix);
				switch (args[1]) {
					case 0x1:
						effect = UiMessages.knightFight;
						break;
					case 0x2:
						effect = UiMessages.knightStrengthen;
						break;
					case 0x3:
						effect = UiMessages.mageElement;
						break;
					case 0x4:
						effect = UiMessages.mageStrengthen;
						break;
					case 0x5:
						effect = UiMessages.soldierBattle;
						break;
					case 0x6:
						effect = UiMessages.soldierStrengthen;
						break;
					case 0x7:
						effect = UiMessages.shamanSpell;
						break;
					case 0x8:
						effect = UiMessages.shamanStrengthen;
						break;
					case 0x9:
						effect = UiMessages.mercenaryAwaken;
						break;
					case 0xa:
						effect = UiMessages.mercenaryStrengthen;
						break;
				}
				buffer.append(effect);
				break;
			case 0x707:
				final NameTable2 table = NameTable2.getInstance();
				// The id to look up is y, narrowed to short. The found position indexes the
				// table's names array, and that name fills the skillLevelFormat template through
				// Result.fillStr.
				final int index = table.indexOf((short) y);
				final String[] names = table.names;
				effect = names[index];
				buffer.append(Result.fillStr(UiMessages.skillLevelFormat, effect, 0x0));
				break;
			case 0x801:
				buffer.append(UiMessages.unbreakableLabel);
				break;
			case 0x802:
				buffer.append(UiMessages.cannotBreak);
				break;
			case 0x803:
				buffer.append(UiMessages.gemSlotsFormat);
				break;
			case 0x1306:
				buffer.append(UiMessages.bonusHp);
				break;
			case 0x1307:
				buffer.append(UiMessages.bonusHpPercent);
				break;
			case 0x1308:
				buffer.append(UiMessages.bonusMp);
				break;
			case 0x1309:
				buffer.append(UiMessages.bonusMpPercent);
				break;
		}
		String message = buffer.toString();
		// a range whose lower bound reaches the upper one is shown as a single value
		if (args.length > 1 && x >= y) {
			// Runs only when at least two args were given. For a template like "[x]-[y]" with args
			// {5, 5}, the first "-" and the first "[y]" are removed, leaving "[x]", which becomes
			// "5". With {3, 8} the range stays and reads "3-8".
			message = replaceFirst(replaceFirst(message, "-", ""), "[y]", "");
		}
		// Each marker is replaced once, in the order x, y, z. A template that repeats a marker
		// keeps its later copies unreplaced.
		message = replaceFirst(message, "[x]", String.valueOf(x));
		message = replaceFirst(message, "[y]", String.valueOf(y));
		message = replaceFirst(message, "[z]", String.valueOf(z));
		return message;
	}

	/**
	 * Replaces only the first literal occurrence of s1 with s2. It uses plain indexOf and
	 * substring, so s1 is never treated as a regular expression and characters such as "[" need no
	 * escaping. When s1 does not occur, str is returned as it is.
	 */
	private static String replaceFirst(final String str, final String s1, final String s2) {
		String result;
		if (str.indexOf(s1) != -1) {
			final int index = str.indexOf(s1);
			final String end = str.substring(index + s1.length(), str.length());
			final String start = str.substring(0, index);
			result = start + s2 + end;
		} else result = str;
		return result;
	}
}
