/*
 * Tracks one stat-changing effect on a Unit2 and applies or undoes it on the owner's SpriteFrame2.
 * The static factories fill in a new instance and register it in the owner's effect list. An
 * untimed effect, or one with zero duration, is activated at once; a timed one with a nonzero
 * duration is only registered. activate runs applyStatChange at most once, guarded by applied, and
 * revert undoes the change once and clears that flag. Both switch on effectId, and several cases
 * save the real delta in adjustment or the prior frame value in secondaryAmount during apply so
 * revert can restore it. tickDown counts the duration down by GameLoop.frameDelta and reports each
 * drop of its value divided by 1000.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class StatusEffect
{
	/**
	 * Unit whose sprite frame is modified and whose effect list receives this effect and any slots
	 * it creates.
	 */
	private Unit2 owner;
	/**
	 * Set only by applyWithTarget. When it equals owner, ids 1025 to 1031 change the self fields,
	 * and notifyClient passes it into the slot it builds.
	 */
	private Unit2 target;
	public short effectId;
	public byte subType;
	/**
	 * Lowered by one on each activate, and by GameLoop.frameDelta on each tickDown while it is
	 * positive.
	 */
	public int duration;
	public int amount;
	/**
	 * Holds a prior frame value that revert restores for 516, 1032, 1034, 29449 and 29450. The
	 * first three take it from the factory argument; the last two save it during apply.
	 */
	private int secondaryAmount;
	public boolean timed;
	public int param;
	public byte level;
	/**
	 * Guards against double application: activate sets it, revert clears it.
	 */
	public boolean applied;
	/**
	 * Last reported value of duration / 1000; tickDown only ever lowers it.
	 */
	private byte tickLevel;
	/**
	 * Real change made by 517, 518, 1036 and 1037 after clamping, which revert subtracts or adds
	 * back.
	 */
	private int adjustment;
	public boolean flag;


/**
 * Owner-only form used by applyTimed; target stays null.
 */
private StatusEffect(Unit2 owner)
	{
		this.owner = owner;
	}

/**
 * Form used by applyWithTarget to also record target.
 */
private StatusEffect(Unit2 owner, Unit2 target)
	{
		this.owner = owner;
		this.target = target;
	}

/**
 * Shortcut for a timed effect with secondaryAmount 0, level 0 and param 0. Because timed is true,
 * it activates immediately only when duration is 0.
 */
public static void apply(Unit2 owner, short effectId, int duration, int amount, byte subType)
	{
		applyTimed(owner, effectId, duration, amount, 0, true, (byte) 0, 0, subType);
	}

public static void applyTimed(Unit2 owner, short effectId, int duration, int amount, int secondaryAmount,
			boolean timed, byte level, int param, byte subType)
	{
		StatusEffect effect = new StatusEffect(owner);
		effect.effectId = effectId;
		effect.duration = duration;
		// Whole thousands of the starting duration, which tickDown compares later quotients
		// against; for example, 4500 gives 4.
		effect.tickLevel = (byte) (duration / 1000);
		effect.amount = amount;
		effect.secondaryAmount = secondaryAmount;
		effect.timed = timed;
		effect.param = param;
		effect.level = level;
		effect.subType = subType;

		owner.getEffects2().addEffect(effect);

		// activate also lowers duration by one, so a zero duration becomes -1 and tickDown then
		// leaves the effect alone.
		if(!timed)
			{
				effect.activate();
			}
		else if(duration == 0)
			{
				effect.activate();
			}
	}

/**
 * Same flow as applyTimed, but it records target. secondaryAmount and param are forced to 0, so
 * reverting 516, 1032 or 1034 sets the cap to 0.
 */
public static void applyWithTarget(Unit2 owner, Unit2 target, short effectId, int duration, int amount, int unused1,
			boolean timed, byte level, int unused2, byte subType)
	{
		StatusEffect effect = new StatusEffect(owner, target);
		effect.effectId = effectId;
		effect.duration = duration;
		effect.tickLevel = (byte) (duration / 1000);
		effect.amount = amount;
		effect.secondaryAmount = 0;
		effect.timed = timed;
		effect.param = 0;
		effect.level = level;
		effect.subType = subType;

		owner.getEffects2().addEffect(effect);

		if(!timed)
			{
				effect.activate();
			}
		else if(duration == 0)
			{
				effect.activate();
			}
	}

/**
 * Applies the stat change only on the first call, since applied stays true until revert. Every
 * call, including the first, lowers duration by one.
 */
public final void activate()
	{
		if(!applied)
			{
				applied = true;
				applyStatChange();
			}
		duration--;
	}

/**
 * Adds amount to the sprite-frame field chosen by effectId, with clamps or percent math in some
 * cases; ids without a case change nothing. Sums are narrowed to short or byte where the setter
 * takes one, so an out-of-range result wraps. It does not check applied, so calling it directly
 * twice stacks the change.
 */
public final void applyStatChange()
	{
		SpriteFrame2 frame = owner.getSprite();
		int amount = this.amount;

		switch(effectId)
		{
			// 263 and 264 set both the A and B values to the A value plus amount, so a differing B
			// value is overwritten.
			case 263:
				{
					int delay = frame.getDelayA() + amount;
					frame.setDelayA(delay);
					frame.setDelayB(delay);
				}
				break;
			case 264:
				{
					int duration = frame.getDurationA() + amount;
					frame.setDurationA(duration);
					frame.setDurationB(duration);
				}
				break;
			case 266:
				frame.setShiftA((short) (frame.getShiftA() + amount));
				break;
			case 269:
				frame.setShiftB((short) (frame.getShiftB() + amount));
				break;
			case 514:
				frame.setCapB((short) (frame.getCapB() + amount));
				break;
			case 516:
				frame.setCapA((short) (frame.getCapA() + amount));
				break;
			case 517:
				{
					// The bonus depends on owner kind. Kinds 0 and 3 scale amount by agility above
					// 15 over four times the level: amount 20, agility 35 and level 5 give
					// 20*20/20 = 20. Kind 1 divides first, so amount 150 gives 5 and anything
					// under 100 gives 0. Other kinds add nothing.
					int bonus = 0;
					if(owner.getKind() == 0)
						{
							bonus = amount * (owner.createInfo().agility - 15) / (owner.createInfo().level << 2);
						}
					else if(owner.getKind() == 3)
						{
							BattleScene battle = (BattleScene) owner;
							bonus = amount * (battle.getHero().agility - 15) / (battle.getHero().level << 2);
						}
					else if(owner.getKind() == 1)
						{
							bonus = amount / 100 * 5;
						}

					int scale = frame.getScaleX() + bonus;
					// For example, a scale of 30 plus a bonus of 10 stores 35 and records
					// adjustment 5.
					if(scale > 35)
						{
							scale = 35;
						}
					// remembered so revert() can undo exactly what was added
					adjustment = scale - frame.getScaleX();
					frame.setScaleX((short) scale);
				}
				break;
			case 518:
				{
					// Lowers originX by amount percent with a floor of 5, and adjustment ends as
					// the value actually removed. For example, 12 at 50% becomes 6 with adjustment
					// 6. At 50%, 8 would reach 4, is raised to 5, and records 3.
					short originX = frame.getOriginX();
					int off = originX * amount / 100;
					adjustment = originX;
					int newOriginX = originX - off;
					if(newOriginX < 5)
						{
							newOriginX = 5;
						}
					adjustment -= newOriginX;
					frame.setOriginX((short) newOriginX);

					// For kind 0 the percent result is replaced: the rating is raised by amount
					// and originX is recomputed from it through rankFromValue with step type 0.
					if(owner.getKind() == 0)
						{
							short rating = frame.getRatingX();
							frame.setRatingX((short) (rating + amount));
							frame.setOriginX(rankFromValue(rating + amount, owner.createInfo().grade, (byte) 0));
						}
				}
				break;
			case 519:
				{
					// Same floor-of-5 percent cut as 518, but it records no adjustment; revert
					// restores getBaseOriginY instead.
					short originY = frame.getOriginY();
					int off = originY * amount / 100;
					int newOriginY = originY - off;
					if(newOriginY < 5)
						{
							newOriginY = 5;
						}
					frame.setOriginY((short) newOriginY);

					if(owner.getKind() == 0)
						{
							short rating = frame.getRatingY();
							frame.setRatingY((short) (rating + amount));
							frame.setOriginY(rankFromValue(rating + amount, owner.createInfo().grade, (byte) 1));
						}
				}
				break;
			case 520:
				frame.setFlagT((byte) (frame.getFlagT() + amount));
				break;
			case 521:
				frame.setExtra((short) (frame.getExtra() + amount));
				break;
			case 522:
				frame.setFlagB((byte) (frame.getFlagB() + amount));
				break;
			case 769:
				// 769 to 777 read element 0 of the frame's value array and write the sum through
				// the single-value setter.
				frame.setFrameX((short) (frame.getFrameXs()[0] + amount));
				break;
			case 770:
				frame.setFrameY((short) (frame.getFrameYs()[0] + amount));
				break;
			case 771:
				frame.setFrameW((short) (frame.getFrameWs()[0] + amount));
				break;
			case 772:
				frame.setFrameH((short) (frame.getFrameHs()[0] + amount));
				break;
			case 775:
				frame.setFrameA((short) (frame.getFrameAs()[0] + amount));
				break;
			case 777:
				frame.setFrameB((short) (frame.getFrameBs()[0] + amount));
				break;
			case 778:
				frame.setFlagR((byte) (frame.getFlagR() + amount));
				break;
			case 779:
				frame.setFlagS((byte) (frame.getFlagS() + amount));
				break;
			case 780:
				frame.setFlagH((byte) (frame.getFlagH() + amount));
				break;
			case 781:
				frame.setFlagL((byte) (frame.getFlagL() + amount));
				break;
			case 782:
				frame.setFlagM((byte) (frame.getFlagM() + amount));
				break;
			case 783:
				frame.setFlagN((byte) (frame.getFlagN() + amount));
				break;
			case 792:
				frame.setFlagI((byte) (frame.getFlagI() + amount));
				break;
			// 1025..1031: a self-cast raises the own value, otherwise the frame value is lowered
			case 1025:
				// target is null for effects made by apply or applyTimed, so those always take the
				// lowering branch.
				if(owner == target)
					{
						frame.setSelfX((short) (frame.getSelfX() + amount));
					}
				else
					{
						frame.setFrameX((short) (frame.getFrameXs()[0] - amount));
					}
				break;
			case 1026:
				if(owner == target)
					{
						frame.setSelfY((short) (frame.getSelfY() + amount));
					}
				else
					{
						frame.setFrameY((short) (frame.getFrameYs()[0] - amount));
					}
				break;
			case 1027:
				if(owner == target)
					{
						frame.setSelfW((short) (frame.getSelfW() + amount));
					}
				else
					{
						frame.setFrameW((short) (frame.getFrameWs()[0] - amount));
					}
				break;
			case 1028:
				if(owner == target)
					{
						frame.setSelfH((short) (frame.getSelfH() + amount));
					}
				else
					{
						frame.setFrameH((short) (frame.getFrameHs()[0] - amount));
					}
				break;
			case 1030:
				if(owner == target)
					{
						frame.setSelfA((short) (frame.getSelfA() + amount));
					}
				else
					{
						frame.setFrameA((short) (frame.getFrameAs()[0] - amount));
					}
				break;
			case 1031:
				if(owner == target)
					{
						frame.setSelfB((short) (frame.getSelfB() + amount));
					}
				else
					{
						frame.setFrameB((short) (frame.getFrameBs()[0] - amount));
					}
				break;
			case 1032:
				// Lowers capA. On revert, capA is set to secondaryAmount rather than having amount
				// added back.
				frame.setCapA((short) (frame.getCapA() - amount));
				break;
			case 1034:
				frame.setCapB((short) (frame.getCapB() - amount));
				break;
			case 1036:
				{
					// Mirror of 518: raises originX by amount percent, capped at 15, and stores
					// the real increase. For example, 10 at 30% gives 13 with adjustment 3. At
					// 50%, 12 would reach 18, is capped to 15, and also records 3. For kind 0 the
					// rating drops by amount and rankFromValue sets originX.
					short originX = frame.getOriginX();
					int off = originX * amount / 100;
					adjustment = originX;
					int newOriginX = originX + off;
					if(newOriginX > 15)
						{
							newOriginX = 15;
						}
					adjustment = newOriginX - adjustment;
					frame.setOriginX((short) newOriginX);

					if(owner.getKind() == 0)
						{
							short rating = frame.getRatingX();
							frame.setRatingX((short) (rating - amount));
							frame.setOriginX(rankFromValue(rating - amount, owner.createInfo().grade, (byte) 0));
						}
				}
				break;
			case 1037:
				{
					short originY = frame.getOriginY();
					int off = originY * amount / 100;
					adjustment = originY;
					int newOriginY = originY + off;
					if(newOriginY > 15)
						{
							newOriginY = 15;
						}
					adjustment = newOriginY - adjustment;
					frame.setOriginY((short) newOriginY);

					if(owner.getKind() == 0)
						{
							short rating = frame.getRatingY();
							frame.setRatingY((short) (rating - amount));
							frame.setOriginY(rankFromValue(rating - amount, owner.createInfo().grade, (byte) 1));
						}
				}
				break;
			case 1039:
				{
					// Raises boostRate and lowers drainRate by amount percent, keeping drain at
					// least 1; for example, 4 at 100% drops to 0 and is set to 1. revert restores
					// both base rates rather than subtracting.
					byte boost = frame.getBoostRate();
					int boostOff = boost * amount / 100;
					frame.setBoostRate((byte) (boostOff + boost));
					byte drain = frame.getDrainRate();
					int drainOff = drain * amount / 100;
					int newDrain = drain - drainOff;
					if(newDrain <= 0)
						{
							newDrain = 1;
						}
					frame.setDrainRate((byte) newDrain);
				}
				break;
			case 2052:
			case 2316:
				{
					// These ids push a new EffectSlot into the owner's list with the negated
					// amount, at slot type 0 here and type 1 for 2053.
					EffectSlot slot = new EffectSlot(owner);
					slot.setAmount(-amount);
					slot.setType((byte) 0);

					owner.getEffects2().addEffect(slot);
				}
				break;
			case 2053:
				{
					EffectSlot slot = new EffectSlot(owner);
					slot.setAmount(-amount);
					slot.setType((byte) 1);

					owner.getEffects2().addEffect(slot);
				}
				break;
			case 2054:
				{
					EffectSlot slot = new EffectSlot(owner);
					// 2054 and 2055 negate amount percent of totalB or totalD, as computed by
					// ItemData.percentBonus.
					slot.setAmount(-ItemData.percentBonus(frame.getTotalB(), amount));
					slot.setType((byte) 0);

					owner.getEffects2().addEffect(slot);
				}
				break;
			case 2055:
				{
					int totalD = frame.getTotalD();
					EffectSlot slot = new EffectSlot(owner);
					slot.setAmount(-ItemData.percentBonus(totalD, amount));
					slot.setType((byte) 1);

					owner.getEffects2().addEffect(slot);
				}
				break;
			case 2317:
				break;
			case 4871:
				{
					Unit2 self = owner;

					// Recomputes totalB from the unit's base, its growth percent plus amount, and
					// its bonus. Growth is read before setGrowthPercent, so amount is counted
					// once. A slot with the negated gain is queued only when the new total exceeds
					// the larger of the old total and totalA.
					if(self.getKind() == 0)
						{
							Unit unit = owner.createInfo();
							int oldTotal = frame.getTotalB();

							int newTotal = ItemData.growStat(unit.baseHp, unit.growthPercent + amount, unit.bonusHp);
							frame.setTotalB(newTotal);

							EffectSlot hpSlot = new EffectSlot(owner);
							hpSlot.setType((byte) 0);

							int diff = newTotal - Math.max(oldTotal, frame.getTotalA());
							if(diff > 0)
								{
									hpSlot.setAmount(-diff);
									owner.getEffects2().addEffect(hpSlot);
								}
							unit.setGrowthPercent((short) (amount + unit.getGrowthPercent()));
							// This break leaves the switch, skipping the kind 3 path and the
							// fallback.
							break;
						}

					if(self.getKind() == 3)
						{
							Unit hero = ((BattleScene) owner).getHero();
							int oldTotal = frame.getTotalB();

							int newTotal = ItemData.growStat(hero.baseHp, hero.growthPercent + amount, hero.bonusHp);
							frame.setTotalB(newTotal);

							EffectSlot slot3 = new EffectSlot(owner);
							slot3.setType((byte) 0);

							// Kind 3 measures the gain from the smaller of the old total and
							// totalA, where kind 0 uses the larger. For example, old 100, totalA
							// 80 and new 120 give 40 here but 20 for kind 0.
							int diff = newTotal - oldTotal;
							if(frame.getTotalA() < oldTotal)
								{
									diff = newTotal - frame.getTotalA();
								}

							if(diff > 0)
								{
									slot3.setAmount(-diff);
									owner.getEffects2().addEffect(slot3);
								}
							hero.setGrowthPercent((short) (amount + hero.getGrowthPercent()));
							break;
						}

					// Other kinds set totalB to sizeB raised by amount percent via
					// ItemData.increaseByPercent, and add no slot.
					int basePower = frame.getSizeB();
					frame.setTotalB(ItemData.increaseByPercent(basePower, amount));
				}
				break;
			case 4873:
				{
					Unit2 self = owner;

					if(self.getKind() == 0)
						{
							Unit unit = owner.createInfo();
							int oldTotal = frame.getTotalD();

							int newTotal = ItemData.growStat(unit.baseMp, unit.mpGrowthPercent + amount, unit.bonusMp);
							frame.setTotalD(newTotal);
							// frame.id is set to the pre-revert totalD by the 4873 case of revert.
							// Unlike 4871, a slot is added for any nonzero difference, so a drop
							// yields a positive slot amount.
							int diff = newTotal - Math.max(oldTotal, frame.id);
							if(diff != 0)
								{
									EffectSlot slot4 = new EffectSlot(owner);
									slot4.setType((byte) 1);
									slot4.setAmount(-diff);
									owner.getEffects2().addEffect(slot4);
								}
							break;
						}

					// Other kinds set totalD to sizeC raised by amount percent, with no slot.
					int baseWisdom = frame.getSizeC();
					frame.setTotalD(ItemData.increaseByPercent(baseWisdom, amount));
				}
				break;
			case 29440:
				{
					// Shifts all three A/B pairs (time, delay and duration) by the same amount;
					// revert subtracts it from each.
					int time = frame.getTimeA();
					int timeB = frame.getTimeB();

					int newTimeA = time + amount;
					int newTimeB = timeB + amount;
					frame.setTimeA(newTimeA);
					frame.setTimeB(newTimeB);

					int delayA = frame.getDelayA();
					int delayB = frame.getDelayB();
					int newDelayA = delayA + amount;
					int newDelayB = delayB + amount;
					frame.setDelayA(newDelayA);
					frame.setDelayB(newDelayB);

					int durationA = frame.getDurationA();
					int durationB = frame.getDurationB();
					int newDurationA = durationA + amount;
					int newDurationB = durationB + amount;
					frame.setDurationA(newDurationA);
					frame.setDurationB(newDurationB);
				}
				break;
			case 29441:
				{
					int time = frame.getTimeA();
					frame.setTimeA(time + amount);
				}
				break;
			case 29442:
				{
					int time = frame.getTimeB();
					frame.setTimeB(time + amount);
				}
				break;
			case 29447:
				{
					int range = frame.getRangeA();
					frame.setRangeA(range + amount);
				}
				break;
			case 29448:
				{
					int range = frame.getRangeB();
					frame.setRangeB(range + amount);
				}
				break;
			case 29449:
				{
					// Saves the prior minimum for revert, then raises the minimum to at least
					// amount. For example, a minimum of 300 with amount 500 becomes 500, while 800
					// stays.
					secondaryAmount = frame.getMinimum();
					int current = frame.getMinimum();
					if(current < amount)
						{
							current = amount;
						}
					frame.setMinimum(current);
				}
				break;
			case 29450:
				// Saves the prior threshold, then stores the average of max(old, 4000) and amount;
				// old 3000 with amount 6000 gives 5000. A small amount can lower it: old 5000 with
				// 1000 gives 3000.
				secondaryAmount = frame.getThreshold();
				frame.setThreshold(((secondaryAmount < 4000 ? 4000 : secondaryAmount) + amount) / 2);
				break;
			case 29451:
				frame.setBoostValue((short) (frame.getBoostValue() + amount));
				break;
			default:
				break;
		}
	}

/**
 * For timed effects only, adds an EffectSlot of type 0 to the owner's list, built with target when
 * one is set. Ids 1, 2 and 524 carry +amount, 2052 and 2316 carry -amount, and 2053 carries
 * -amount at type 1. Any other id adds the slot without setting its amount.
 */
public final void notifyClient()
	{
		if(timed)
			{
				EffectSlot slot = null;

				if(target != null)
					{
						slot = new EffectSlot(owner, target);
					}
				else
					{
						slot = new EffectSlot(owner);
					}
				slot.setType((byte) 0);

				switch(effectId)
				{
					case 1:
					case 2:
						slot.setAmount(amount);
						break;
					case 524:
						slot.setAmount(amount);
						break;
					case 2052:
					case 2316:
						slot.setAmount(-amount);
						break;
					case 2053:
						slot.setAmount(-amount);
						slot.setType((byte) 1);
						break;
					default:
						break;
				}

				owner.getEffects2().addEffect(slot);
			}
	}

	// Maps a rating to a rank step (higher rating, lower step); negative ratings pass through unchanged.
	private static short rankFromValue(int value, byte grade, byte type)
	{
		// Bands: 200 and up give 4, 150 to 199 give 5, 120 to 149 give 6, 90 to 119 give 7, 65 to
		// 89 give 8, 40 to 64 give 9, 20 to 39 give 10, and 0 to 19 give 11.
		if(value >= 200)
			{
				value = 4;
			}
		else if(value >= 150)
			{
				value = 5;
			}
		else if(value >= 120)
			{
				value = 6;
			}
		else if(value >= 90)
			{
				value = 7;
			}
		else if(value >= 65)
			{
				value = 8;
			}
		else if(value >= 40)
			{
				value = 9;
			}
		else if(value >= 20)
			{
				value = 10;
			}
		else if(value >= 0)
			{
				value = 11;
			}

		// Adds 2 for step type 1 with grade 1, 3 or 5, or for type 0 with grade 2 or 4. For
		// example, rating 130, grade 2 and type 0 give 6 + 2 = 8. A negative rating also gets the
		// +2, so -5 becomes -3.
		if((type == 1 && (grade == 1 || grade == 3 || grade == 5)) ||
				(type == 0 && (grade == 2 || grade == 4)))
			{
				value += 2;
			}

		return (short) value;
	}

/**
 * Undoes applyStatChange once and clears applied, so a second call, or a call before activation,
 * changes nothing. Ids 3 to 16 and 4610 to 4613 have cases only here, and several ids restore a
 * saved or base value rather than subtracting amount.
 */
public final void revert()
	{
		SpriteFrame2 frame = owner.getSprite();

		if(applied)
			{
				applied = false;
				switch(effectId)
				{
					// Ids 3 to 14 add amount to a frame field on revert, with no matching case in
					// applyStatChange.
					case 3:
						{
							int rangeA = frame.getRangeA();
							frame.setRangeA(rangeA + amount);
						}
						break;
					case 4:
						{
							int rangeB = frame.getRangeB();
							frame.setRangeB(rangeB + amount);
						}
						break;
					case 5:
						{
							int timeA = frame.getTimeA();
							frame.setTimeA(timeA + amount);
						}
						break;
					case 6:
						{
							int timeB = frame.getTimeB();
							frame.setTimeB(timeB + amount);
						}
						break;
					case 7:
						{
							int delayA = frame.getDelayA();
							frame.setDelayA(delayA + amount);
						}
						break;
					case 8:
						{
							int delayB = frame.getDelayB();
							frame.setDelayB(delayB + amount);
						}
						break;
					case 9:
						{
							int durationA = frame.getDurationA();
							frame.setDurationA(durationA + amount);
						}
						break;
					case 10:
						{
							int durationB = frame.getDurationB();
							frame.setDurationB(durationB + amount);
						}
						break;
					case 11:
						{
							int seqA = frame.getSeqA();
							frame.setSeqA(seqA + amount);
						}
						break;
					case 12:
						{
							int seqB = frame.getSeqB();
							frame.setSeqB(seqB + amount);
						}
						break;
					case 13:
						{
							int stepA = frame.getStepA();
							frame.setStepA(stepA + amount);
						}
						break;
					case 14:
						{
							int stepB = frame.getStepB();
							frame.setStepB(stepB + amount);
						}
						break;
					case 15:
						// 15 and 16 raise threshold or minimum to amount only when amount is
						// larger; for example, a threshold of 2000 with amount 2500 becomes 2500.
						if(amount > frame.getThreshold())
							{
								frame.setThreshold(amount);
							}
						break;
					case 16:
						if(amount > frame.getMinimum())
							{
								frame.setMinimum(amount);
							}
						break;
					case 263:
						{
							int delayA2 = frame.getDelayA();
							delayA2 -= amount;
							frame.setDelayA(delayA2);
							frame.setDelayB(delayA2);
						}
						break;
					case 264:
						{
							int durationA2 = frame.getDurationA();
							durationA2 -= amount;
							frame.setDurationA(durationA2);
							frame.setDurationB(durationA2);
						}
						break;
					case 266:
						frame.setShiftA((short) (frame.getShiftA() - amount));
						break;
					case 269:
						frame.setShiftB((short) (frame.getShiftB() - amount));
						break;
					case 514:
						frame.setCapB((short) (frame.getCapB() - amount));
						break;
					case 516:
					case 1032:
						// 516 and 1032 both set capA to the saved secondaryAmount rather than
						// undoing the delta.
						frame.setCapA((short) secondaryAmount);
						break;
					case 517:
						// Subtracts the clamped delta recorded at apply time, so a capped scale
						// returns exactly to its earlier value.
						frame.setScaleX((short) (frame.getScaleX() - adjustment));
						break;
					case 518:
						// Adds back what the floor-limited cut removed. For kind 0 the rating is
						// then reset to its base value and originX recomputed from it, overriding
						// that.
						frame.setOriginX((short) (frame.getOriginX() + adjustment));

						if(owner.getKind() == 0)
							{
								frame.setRatingX(frame.getBaseRatingX());
								frame.setOriginX(rankFromValue(frame.getRatingX(), owner.createInfo().grade, (byte) 0));
							}
						break;
					case 519:
						frame.setOriginY(frame.getBaseOriginY());

						if(owner.getKind() == 0)
							{
								frame.setRatingY(frame.getBaseRatingY());
								frame.setOriginY(rankFromValue(frame.getRatingY(), owner.createInfo().grade, (byte) 1));
							}
						break;
					case 520:
						frame.setFlagT((byte) (frame.getFlagT() - amount));
						break;
					case 521:
						frame.setExtra((short) (frame.getExtra() - amount));
						break;
					case 522:
						frame.setFlagB((byte) (frame.getFlagB() - amount));
						break;
					case 769:
						frame.setFrameX((short) (frame.getFrameXs()[0] - amount));
						break;
					case 770:
						frame.setFrameY((short) (frame.getFrameYs()[0] - amount));
						break;
					case 771:
						frame.setFrameW((short) (frame.getFrameWs()[0] - amount));
						break;
					case 772:
						frame.setFrameH((short) (frame.getFrameHs()[0] - amount));
						break;
					case 775:
						frame.setFrameA((short) (frame.getFrameAs()[0] - amount));
						break;
					case 777:
						frame.setFrameB((short) (frame.getFrameBs()[0] - amount));
						break;
					case 778:
						frame.setFlagR((byte) (frame.getFlagR() - amount));
						break;
					case 779:
						frame.setFlagS((byte) (frame.getFlagS() - amount));
						break;
					case 780:
						frame.setFlagH((byte) (frame.getFlagH() - amount));
						break;
					case 781:
						frame.setFlagL((byte) (frame.getFlagL() - amount));
						break;
					case 782:
						frame.setFlagM((byte) (frame.getFlagM() - amount));
						break;
					case 783:
						frame.setFlagN((byte) (frame.getFlagN() - amount));
						break;
					case 792:
						frame.setFlagI((byte) (frame.getFlagI() - amount));
						break;
					case 1025:
						if(owner == target)
							{
								frame.setSelfX((short) (frame.getSelfX() - amount));
							}
						else
							{
								// The non-self branches add amount back to element 0 of the array
								// to undo the earlier cut.
								frame.setFrameX((short) (frame.getFrameXs()[0] + amount));
							}
						break;
					case 1026:
						if(owner == target)
							{
								frame.setSelfY((short) (frame.getSelfY() - amount));
							}
						else
							{
								frame.setFrameY((short) (frame.getFrameYs()[0] + amount));
							}
						break;
					case 1027:
						if(owner == target)
							{
								frame.setSelfW((short) (frame.getSelfW() - amount));
							}
						else
							{
								frame.setFrameW((short) (frame.getFrameWs()[0] + amount));
							}
						break;
					case 1028:
						if(owner == target)
							{
								frame.setSelfH((short) (frame.getSelfH() - amount));
							}
						else
							{
								frame.setFrameH((short) (frame.getFrameHs()[0] + amount));
							}
						break;
					case 1030:
						if(owner == target)
							{
								frame.setSelfA((short) (frame.getSelfA() - amount));
							}
						else
							{
								frame.setFrameA((short) (frame.getFrameAs()[0] + amount));
							}
						break;
					case 1031:
						if(owner == target)
							{
								frame.setSelfB((short) (frame.getSelfB() - amount));
							}
						else
							{
								frame.setFrameB((short) (frame.getFrameBs()[0] + amount));
							}
						break;
					case 1034:
						// 1034 restores capB to secondaryAmount.
						frame.setCapB((short) secondaryAmount);
						break;
					case 1036:
						frame.setOriginX((short) (frame.getOriginX() - adjustment));

						if(owner.getKind() == 0)
							{
								frame.setRatingX(frame.getBaseRatingX());
								frame.setOriginX(rankFromValue(frame.getRatingX(), owner.createInfo().grade, (byte) 0));
							}
						break;
					case 1037:
						frame.setOriginY((short) (frame.getOriginY() - adjustment));

						if(owner.getKind() == 0)
							{
								frame.setRatingY(frame.getBaseRatingY());
								frame.setOriginY(rankFromValue(frame.getRatingY(), owner.createInfo().grade, (byte) 1));
							}
						break;
					case 1039:
						frame.setBoostRate(frame.getBaseBoostRate());
						frame.setDrainRate(frame.getBaseDrainRate());
						break;
					case 2317:
						break;
					case 4610:
						// param chooses the state removed: 2305 clears 1, 2307 clears 4 and 2308
						// clears 8; other param values do nothing.
						switch(param)
						{
							case 2305:
								owner.removeState((short) 1);
								break;
							case 2307:
								owner.removeState((short) 4);
								break;
							case 2308:
								owner.removeState((short) 8);
								break;
							default:
								break;
						}
						break;
					case 4612:
						owner.removeState((short) 16);
						break;
					case 4613:
						owner.removeState((short) 2);
						break;
					case 4871:
						{
							Unit2 self = owner;

							if(self.getKind() == 0)
								{
									Unit unit = owner.createInfo();
									int oldTotal = frame.getTotalB();

									// Recomputes totalB with growth reduced by amount, then lowers
									// the stored growth afterwards.
									int newTotal = ItemData.growStat(unit.baseHp, unit.growthPercent - amount, unit.bonusHp);
									frame.setTotalB(newTotal);

									int lost = oldTotal - newTotal;
									// lost is clamped to one below getPrimaryCount and only
									// decides whether HpRecoverTask is queued. For example, with a
									// count of 1 any positive loss becomes 0, so no task is
									// queued.
									if(lost >= self.getPrimaryCount())
										{
											lost = self.getPrimaryCount() - 1;
										}
									if(lost != 0)
										{
											TaskQueue.getInstance().addTask(new HpRecoverTask());
										}

									unit.setGrowthPercent((short) (unit.getGrowthPercent() - amount));
									break;
								}

							if(self.getKind() == 3)
								{
									Unit hero = ((BattleScene) owner).getHero();

									int newTotal = ItemData.growStat(hero.baseHp, hero.getGrowthPercent() - amount, hero.bonusHp);
									frame.setTotalB(newTotal);
									// Kind 3 adds a slot with the positive excess when totalA is
									// above the reduced total; for example, totalA 150 and a new
									// total of 120 give 30.
									int excess = frame.getTotalA() - newTotal;
									if(excess > 0)
										{
											EffectSlot slot3 = new EffectSlot(owner);
											slot3.setType((byte) 0);
											slot3.setAmount(excess);

											owner.getEffects2().addEffect(slot3);
										}
									hero.setGrowthPercent((short) (hero.getGrowthPercent() - amount));
									break;
								}

							// Other kinds simply reset totalB to sizeB.
							frame.setTotalB(frame.getSizeB());
						}
						break;
					case 4873:
						{
							Unit2 self = owner;

							if(self.getKind() == 0)
								{
									Unit unit = owner.createInfo();
									int oldTotal = frame.getTotalD();
									// Stores the pre-revert totalD in frame.id, which
									// applyStatChange for 4873 later compares against.
									frame.id = oldTotal;

									int newTotal = ItemData.growStat(unit.baseMp, unit.mpGrowthPercent, unit.bonusMp);
									frame.setTotalD(newTotal);

									int lost = oldTotal - newTotal;
									// Clamped to one below getSecondaryCount once the loss reaches
									// that value; the result only decides whether SpRecoverTask is
									// queued. For example, a count of 3 and a loss of 5 give 2 and
									// queue the task.
									if(lost >= self.getSecondaryCount() - 1)
										{
											lost = self.getSecondaryCount() - 1;
										}
									if(lost != 0)
										{
											TaskQueue.getInstance().addTask(new SpRecoverTask());
										}
									break;
								}

							frame.setTotalD(frame.getSizeC());
						}
						break;
					case 29440:
						{
							int timeA2 = frame.getTimeA();
							int timeB2 = frame.getTimeB();

							timeA2 -= amount;
							timeB2 -= amount;
							frame.setTimeA(timeA2);
							frame.setTimeB(timeB2);

							int delayA2 = frame.getDelayA();
							int delayB2 = frame.getDelayB();
							delayA2 -= amount;
							delayB2 -= amount;
							frame.setDelayA(delayA2);
							frame.setDelayB(delayB2);

							int durationA2 = frame.getDurationA();
							int durationB2 = frame.getDurationB();
							durationA2 -= amount;
							durationB2 -= amount;
							frame.setDurationA(durationA2);
							frame.setDurationB(durationB2);
						}
						break;
					case 29441:
						{
							int timeA2 = frame.getTimeA();
							timeA2 -= amount;
							frame.setTimeA(timeA2);
						}
						break;
					case 29442:
						{
							int timeB2 = frame.getTimeB();
							timeB2 -= amount;
							frame.setTimeB(timeB2);
						}
						break;
					case 29447:
						{
							int rangeA2 = frame.getRangeA();
							rangeA2 = rangeA2 - amount;
							frame.setRangeA(rangeA2);
						}
						break;
					case 29448:
						{
							int rangeB2 = frame.getRangeB();
							rangeB2 = rangeB2 - amount;
							frame.setRangeB(rangeB2);
						}
						break;
					case 29449:
						// 29449 and 29450 restore the value saved in secondaryAmount during apply.
						frame.setMinimum(secondaryAmount);
						break;
					case 29450:
						frame.setThreshold(secondaryAmount);
						break;
					case 29451:
						frame.setBoostValue((short) (frame.getBoostValue() - amount));
						break;
					default:
						break;
				}
			}
	}

/**
 * While duration is positive, takes its thousands before subtracting GameLoop.frameDelta, and
 * returns true when that is below tickLevel, lowering tickLevel to match. The crossing is
 * therefore reported one call late: from 5000, a step of 50 reaches 4950 with no change, and the
 * next call sees 4 and returns true. Once duration is zero or less, it returns false and stops
 * counting.
 */
public final boolean tickDown()
	{
		boolean changed;
		changed = false;
		if(duration > 0)
			{
				byte newLevel = (byte) (duration / 1000);
				duration -= GameLoop.frameDelta;
				if(newLevel < tickLevel)
					{
						tickLevel = newLevel;
						changed = true;
					}

			}
		return changed;
	}

}
