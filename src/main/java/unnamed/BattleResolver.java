/*
 * Resolves one use of a skill by an actor against a set of target units. Targets are collected
 * first with addTarget, and duplicates by reference are ignored. applySkill must run next: it
 * turns the skill's attributes into pending Drop effects and fills the per-use stat arrays,
 * choosing which arrays to fill by skill.kind. processTargets then handles each target added since
 * the previous pass, computing hit, dodge or miss and damage, or a Building, and hands every
 * pending Drop to SkillEffectHandler. clear empties the state so the same instance can serve the
 * next use.
 */
package unnamed;

import java.util.Vector;

public final class BattleResolver
{
    /**
     * The unit using the skill; set by applySkill or setActor and read for its sprite, effect
     * list, facing and uid throughout processing.
     */
    private Unit2 actor;
    private MonsterInfo2 skill;
    /**
     * Passed unchanged to ItemData.rollChance as its third argument when rolling the hit for kinds
     * 1 and 6.
     */
    private int distance;
    /**
     * Percent applied to baseValue for shields and to power. It comes from the actor's info level
     * at facing 0, the hero level at facing 3, and is 0 otherwise.
     */
    private int levelBonus;
    /**
     * Starts at 1 after reset and is set by applySkill from skill.levelReq for kinds 1 and 6;
     * outside code reads it through getMode and changes it through setMode.
     */
    private byte mode;
    /**
     * Distinct units in insertion order; processTargets only visits indices from processedCount up
     * to the end.
     */
    private Vector targets;
    /**
     * How many targets the last processTargets pass covered; applySkill sets it to 0 so the next
     * pass covers every target.
     */
    private byte processedCount;
    /**
     * Seven stat slots: slots 0 to 3 feed the element damages in computeDamage, slot 4 is power
     * and slot 5 feeds getDefense.
     */
    private int[] baseStats;
    /**
     * Percent bonuses matching baseStats slot by slot, applied through ItemData.increaseByPercent;
     * slot 4 is the starting power bonus for kinds 1 and 6.
     */
    private short[] statBonuses;
    /**
     * Random roll between the actor sprite's getAttackA and getAttackB results; 0 means not rolled
     * yet, so attribute 2313 and the kind 1/6 path share one roll until reset.
     */
    private int baseValue;
    /**
     * Two amounts derived from scaled baseValue; after each hit they are added to the actor as
     * negative amounts, the second with type 1.
     */
    private int[] shields;
    /**
     * Pending Drops. The ones queued by applySkill are shared by every target; the ones queued
     * while one target is handled are trimmed off after that target.
     */
    private Vector effects;
    /**
     * Slots 0 to 3 are subtracted from the target's per-element values in computeDamage; slot 4
     * raises the physical multiplier and slot 5 lowers the target's defense percent.
     */
    private int[] resistances;
    /**
     * Twelve slots of which 0 to 9 are written; 0 to 2 are percent chances, 3 is the hit rating, 5
     * is the ignore-evasion flag, 6 and 7 are shield percents, and 8 and 9 are power bonuses.
     */
    private int[] derivedStats;
    /**
     * Slot 0 is a percent and slot 1 a flat cut of the target's evasion; slot 2 scales extra
     * kind-2 damage from the target's primary count.
     */
    private int[] reductions;
    /**
     * Set once computeDamage queues a 524 drop; while it is true, damage that ends at zero or
     * below is not raised to 1.
     */
    private boolean delayed;

    /**
     * Allocates the containers that reset leaves alone: targets, derivedStats and effects, the
     * latter with capacity 3 and increment 1. It then calls reset to create the per-use arrays.
     */
    public BattleResolver()
    {
        this.targets = new Vector();
        this.derivedStats = new int[12];
        this.effects = new Vector(3, 1);
        this.reset();
    }

    /**
     * Replaces the per-use arrays with fresh zeroed ones instead of clearing them in place, and
     * restores mode 1 and an unrolled baseValue. It leaves targets, effects, derivedStats and
     * delayed untouched.
     */
    private void reset()
    {
        this.baseStats = new int[7];
        this.statBonuses = new short[7];
        this.shields = new int[2];
        this.resistances = new int[7];
        this.reductions = new int[3];

        this.mode = 1;
        this.levelBonus = 0;
        this.baseValue = 0;
        this.processedCount = 0;
    }

    /**
     * Compares by reference over the whole list, so adding the same unit twice leaves one entry
     * and calls setActive2(true) only on the first add.
     */
    public final void addTarget(Unit2 entry)
    {
        boolean found = false;
        for (int i = 0; i < this.targets.size(); ++i) {
            Unit2 target = (Unit2)this.targets.elementAt(i);
            if (target == entry) {
                found = true;
            }
        }
        if (found == false) {
            entry.setActive2(true);
            this.targets.addElement(entry);
        }
    }

    public final int getTargetCount()
    {
        return this.targets.size();
    }

    /**
     * Records the use and prepares everything processTargets needs. baseStats and statBonuses are
     * added into with += instead of being overwritten, so they keep earlier sums until clear or
     * reset runs. It does not touch the target list.
     */
    public final void applySkill(Unit2 actor, MonsterInfo2 skill, final int distance)
    {
        this.processedCount = 0;
        this.actor = actor;
        this.distance = distance;
        this.skill = skill;
        // Facing 0 takes the level from the actor's createInfo, and facing 3 treats the actor as a
        // BattleScene and takes its hero's level; any other facing gives no bonus.
        if (this.actor.getFacing() == 0) {
            this.levelBonus = this.actor.createInfo().level;
        }
        else if (this.actor.getFacing() == 3) {
            this.levelBonus = ((BattleScene)this.actor).getHero().level;
        }
        else {
            this.levelBonus = 0;
        }
        // mark is passed to every Drop queued here and, in processTargets, to handlers for targets
        // other than the actor.
        final byte mark = skill.mark;
        final byte attrCount = skill.attrCount;
        // With no attributes, no Drop is queued at all, not even the hp or mp bonus drops.
        if (attrCount > 0) {
            final byte sub = skill.sub;
            final byte subType = skill.subType;
            // Skill 3107 bypasses the attribute loop. It queues exactly two drops whose amounts
            // are attributes 2313 and 523, and both take attribute 4354 as the third argument.
            if (skill.id == 3107) {
                final int duration = skill.getAttr(4354);
                final int amount = skill.getAttr(523);
                final Drop firstDrop = Drop.create((short)29440, skill.getAttr(2313), duration, sub, subType, mark);
                final Drop secondDrop = Drop.create((short)29449, amount, duration, sub, subType, mark);
                this.addEffect(firstDrop);
                this.addEffect(secondDrop);
            }
            else {
                int hpDuration;
                // The hp bonus becomes a drop only when both the bonus and attribute 4354 are
                // positive; the mp bonus below repeats the same test.
                if (skill.hpBonus > 0 && (hpDuration = skill.getAttr(4354)) > 0) {
                    this.addEffect(Drop.create((short)29451, skill.hpBonus, hpDuration, sub, subType, mark));
                }
                int mpDuration;
                if (skill.mpBonus > 0 && (mpDuration = skill.getAttr(4354)) > 0) {
                    this.addEffect(Drop.create((short)514, skill.mpBonus, mpDuration, sub, subType, mark));
                }
                // Keys 4354 and 4353 are skipped because other keys read them as parameters: 4354
                // as the third Drop argument and 4353 as a percent chance.
                for (int i = 0; i < attrCount; ++i) {
                    boolean add = false;
                    boolean noAmount = false;
                    int duration = 0;
                    if (skill.attrKeys[i] != 4354) {
                        if (skill.attrKeys[i] != 4353) {
                            // Keys not listed here leave add false and queue nothing.
                            switch (skill.attrKeys[i]) {
                                case 773:
                                case 775:
                                case 777:
                                case 778:
                                case 779:
                                case 780:
                                case 781:
                                case 782:
                                case 783:
                                case 792:
                                case 1025:
                                case 1026:
                                case 1027:
                                case 1028:
                                case 1029:
                                case 1030:
                                case 1031:
                                case 1032:
                                case 1034:
                                case 516:
                                case 517:
                                case 518:
                                case 519:
                                case 520:
                                case 521:
                                case 266:
                                case 269:
                                case 2311:
                                case 2312:
                                case 2316:
                                case 2317:
                                case 4097:
                                case 4098:
                                case 4871:
                                case 4873:
                                // Each listed key becomes a drop with the attribute value as its
                                // amount and attribute 4354 as the third argument.
                                case 514: {
                                    duration = skill.getAttr(4354);
                                    add = true;
                                    break;
                                }
                                // For 523 and 524 the amount is 0 and the attribute value goes
                                // into the third argument instead.
                                case 523:
                                case 524: {
                                    add = true;
                                    noAmount = true;
                                    break;
                                }
                                case 2305:
                                case 2306:
                                case 2307:
                                case 2308:
                                case 2309: {
                                    int chance;
                                    // A missing or zero chance attribute counts as 100, so these
                                    // drops are then gated only by Utils.randomBelow(100) being
                                    // below 100.
                                    if ((chance = skill.getAttr(4353)) == 0) {
                                        chance = 100;
                                    }
                                    if (Utils.randomBelow(100) < chance) {
                                        add = true;
                                        noAmount = true;
                                        break;
                                    }
                                    break;
                                }
                                // Same chance roll as above, but the drop keeps the attribute
                                // value as its amount with a third argument of 0.
                                case 2310: {
                                    int chance;
                                    if ((chance = skill.getAttr(4353)) == 0) {
                                        chance = 100;
                                    }
                                    if (Utils.randomBelow(100) < chance) {
                                        add = true;
                                        break;
                                    }
                                    break;
                                }
                                case 2313: {
                                    if ((duration = skill.getAttr(4354)) == 0) {
                                        if (this.baseValue == 0) {
                                            // Rolls baseValue only if nothing has rolled it yet,
                                            // so the kind 1/6 path below reuses this same roll.
                                            this.baseValue = Utils.randomRange(this.actor.getSprite().getAttackA(), this.actor.getSprite().getAttackB());
                                        }
                                        // without a duration the value raises the first three stats at once
                                        final int bonus = this.baseValue * (100 + skill.attrValues[i]) / 100 - this.baseValue;
                                        // Integer arithmetic: baseValue 50 with value 20 gives
                                        // 50*120/100-50 = 10 for each of slots 0 to 2, and a
                                        // negative value lowers them.
                                        this.baseStats[1] += bonus;
                                        this.baseStats[0] += bonus;
                                        this.baseStats[2] += bonus;
                                        break;
                                    }
                                    // With a nonzero 4354 the value becomes an ordinary timed drop
                                    // instead of an immediate stat raise.
                                    add = true;
                                    break;
                                }
                            }
                            if (add) {
                                Drop drop;
                                if (noAmount) {
                                    drop = Drop.create(skill.attrKeys[i], 0, skill.attrValues[i], sub, skill.attrTypes[i], mark);
                                }
                                else {
                                    drop = Drop.create(skill.attrKeys[i], skill.attrValues[i], duration, sub, skill.attrTypes[i], mark);
                                }
                                this.addEffect(drop);
                            }
                        }
                    }
                }
            }
        }
        // Kinds 1 and 6 share the full path. Every effectIds entry must be 0 to 5 to index these
        // six-slot arrays; slots not named keep 0 at both ends of their range.
        if (skill.kind == 1 || skill.kind == 6) {
            int[] sArr = new int[6];
            int[] eArr = new int[6];
            int hpBonus = skill.hpBonus;
            for (int j = 0; j < skill.effectCount; ++j) {
                sArr[skill.effectIds[j]] = skill.effectArgs[j];
                eArr[skill.effectIds[j]] = skill.effectValues[j];
            }
            for (int k = 0; k < 6; ++k) {
                int num = Utils.randomInclusive(sArr[k], eArr[k]);
                this.baseStats[k] += num;
            }
            // Assigned, not added, so any earlier slot-4 bonus is replaced; the sprite's getFlagP
            // is added on top at the end of this branch.
            this.statBonuses[4] = (short)hpBonus;
            SpriteFrame2 sprite = actor.getSprite();
            // derivedStats slots 0 to 2 end up as the chances of the level drop, the critical and
            // the extra hit in processTargets.
            this.derivedStats[0] = sprite.getFlagB()            + skill.getAttr(522);
            this.derivedStats[3] = ItemData.increaseByPercent(sprite.getTableSize(), sprite.getFlagK()) + skill.getAttr(513);
            this.derivedStats[4] = sprite.getScaleX();
            this.derivedStats[2] = sprite.getExtra() + skill.getAttr(521);
            this.derivedStats[1] = sprite.getFlagT() + skill.getAttr(520);
            this.derivedStats[5] = sprite.getFlagE() + skill.getAttr(1038);
            // Capped at 1 because processTargets only tests whether this slot is above 0 to skip
            // the target's evasion.
            if (this.derivedStats[5] > 1) {
                this.derivedStats[5] = 1;
            }
            this.derivedStats[6] = sprite.getBonusA() + skill.getAttr(1281);
            this.derivedStats[7] = sprite.getBonusB() + skill.getAttr(1282);
            this.derivedStats[8] = sprite.getBonusC() + skill.getAttr(272);
            this.derivedStats[9] = sprite.getMarkerA() + skill.getAttr(271);
            // levelReq values other than 0, 2 and 3 leave mode unchanged.
            if (skill.levelReq == 0) {
                this.mode = 1;
            }
            else if (skill.levelReq == 2) {
                this.mode = 6;
            }
            else if (skill.levelReq == 3) {
                // Attribute 2314 is cast to a byte; a result of 0 falls back to 1.
                this.mode = (byte)skill.getAttr(2314);
                if (this.mode == 0) {
                    this.mode = 1;
                }
            }
            this.loadResistances(sprite);
            int[] min = new int[7];
            int[] max = new int[7];
            // Reuses a roll already made by attribute 2313 in the attribute loop.
            if (this.baseValue == 0) {
                this.baseValue = Utils.randomInclusive(sprite.getAttackA(), sprite.getAttackB());
            }
            // 设置攻击临时属性加成
            this.baseStats[0] += this.baseValue * this.skill.getAttr(2320) / 100;
            // Attributes 2320 to 2324 are percents of baseValue for slots 0, 1, 2, 3 and 5. For
            // example baseValue 80 and an attribute of 25 add 20. Slot 4 gets baseValue through
            // min[4] and max[4] below instead.
            this.baseStats[1] += this.baseValue * this.skill.getAttr(2321) / 100;
            this.baseStats[2] += this.baseValue * this.skill.getAttr(2322) / 100;
            this.baseStats[3] += this.baseValue * this.skill.getAttr(2323) / 100;
            this.baseStats[5] += this.baseValue * this.skill.getAttr(2324) / 100;
            // 真实攻击力
            int attackMin = sprite.getSeqA();
            int attackMax = sprite.getSeqB();
            // Clamps so the range is never inverted: getSeqA 12 and getSeqB 8 both become 8.
            if (attackMin > attackMax) {
                attackMin = attackMax;
            }
            min[4] = this.baseValue + attackMin;
            max[4] = this.baseValue + attackMax;
            min[5] = sprite.getDamageMinF();
            max[5] = sprite.getDamageMaxF();
            min[0] = sprite.getDamageMinA();
            max[0] = sprite.getDamageMaxA();
            min[1] = sprite.getDamageMinB();
            max[1] = sprite.getDamageMaxB();
            min[2] = sprite.getDamageMinC();
            max[2] = sprite.getDamageMaxC();
            min[3] = sprite.getDamageMinD();
            max[3] = sprite.getDamageMaxD();
            // Only slots 0 to 5 are rolled here; index 6 of min and max stays unused on this path.
            for (int index = 0; index < 6; ++index) {
                this.baseStats[index] += Utils.randomInclusive(min[index], max[index]);
            }
            // For example baseValue 60 with levelBonus 20 gives 72. When the actor holds the
            // special item, the defense value from createInfo replaces levelBonus as the percent.
            int scaled = this.baseValue * (this.levelBonus + 100) / 100;
            if (this.actor.getFacing() == 0) {
                Equipment equipment = Equipment.getInstance();
                if (equipment.hasSpecialItem() == true) {
                    scaled = this.baseValue * (((BattleScene2)this.actor).createInfo().defense + 100) / 100;
                }
            }
            if (this.actor.getFacing() == 3 && ((BattleScene)this.actor).getHero().getEquipment().hasSpecialItem() == true) {
                scaled = this.baseValue * (((BattleScene)this.actor).createInfo().defense + 100) / 100;
            }
            // Shield percents come from derivedStats 6 and 7: scaled 72 with a percent of 10 gives
            // 7 by integer division.
            this.shields[0] = scaled * this.derivedStats[6] / 100;
            this.shields[1] = scaled * this.derivedStats[7] / 100;
            final short flagP = sprite.getFlagP();
            this.statBonuses[4] += (short)flagP;
            return;
        }
        // Kind 2 rolls all seven slots from the skill's own ranges, then adds sprite bonuses. It
        // zeroes derivedStats, so no chance, hit rating or shield percent from an earlier kind 1/6
        // use survives.
        if (skill.kind == 2) {
            SpriteFrame2 sprite = actor.getSprite();
            this.loadResistances(sprite);
            int[] min = new int[7];
            int[] max = new int[7];
            for (int i = 0; i < this.skill.effectCount; ++i) {
                min[skill.effectIds[i]] = skill.effectArgs[i];
                max[skill.effectIds[i]] = skill.effectValues[i];
            }
            for (int i = 0; i < 7; ++i) {
                this.baseStats[i] += Utils.randomInclusive(min[i], max[i]);
            }
            this.addStatBonuses(actor.getSprite());
            this.clearDerivedStats();
            return;
        }
        // Kind 3 rolls no stats and loads no resistances, since processTargets only builds a
        // Building for it.
        if (skill.kind == 3) {
            this.addStatBonuses(actor.getSprite());
            this.clearDerivedStats();
            return;
        }
        // Kind 5 only zeroes derivedStats. processTargets has no case for it, so only the pending
        // drops reach its targets.
        if (skill.kind == 5) {
            this.clearDerivedStats();
        }
    }

    /**
     * Fills only resistance slots 0 to 5 and reduction slots 0 and 1; resistances[6] and
     * reductions[2] keep their values.
     */
    private void loadResistances(SpriteFrame2 info)
    {
        this.resistances[4] = info.getResistE();
        this.resistances[5] = info.getResistF();
        this.resistances[0] = info.getResistA();
        this.resistances[1] = info.getResistB();
        this.resistances[2] = info.getResistC();
        this.resistances[3] = info.getResistD();
        this.reductions[1] = info.getReductionB();
        this.reductions[0] = info.getReductionA();
    }

    private void clearDerivedStats()
    {
        for (int i = 0; i < this.derivedStats.length; ++i) {
            this.derivedStats[i] = 0;
        }
    }

    /**
     * Adds sprite bonuses into statBonuses slots 0 to 5 with short casts. Slot 4 is never filled
     * in the local array, so it gains 0, and slot 6 is not touched.
     */
    private void addStatBonuses(SpriteFrame2 info)
    {
        int[] bonuses = new int[7];
        bonuses[5] = info.getBonusE();
        bonuses[0] = info.getBonusF();
        bonuses[1] = info.getBonusG();
        bonuses[2] = info.getBonusH();
        bonuses[3] = info.getBonusI();
        for (int i = 0; i < 6; ++i) {
            this.statBonuses[i] += (short)bonuses[i];
        }
    }

    // 添加单个效果
    private void addEffect(final Drop e)
    {
        this.effects.addElement(e);
    }

    /**
     * Walks from the last target down to processedCount, so a later call after more addTarget
     * calls handles only the new units, newest first. Each target gets its kind-specific result,
     * then every pending drop, then may be turned toward the actor.
     */
    public final void processTargets()
    {
        if (this.targets == null) {
            return;
        }
        for (int i = this.targets.size() - 1; i >= this.processedCount; --i) {
            Unit2 target = (Unit2)this.targets.elementAt(i);
            SpriteFrame2 sprite = target.getSprite();
            // Drops queued while this target is handled (level drop, 523, 524) land beyond this
            // mark and are cut off after this target, so they never reach the next one.
            final int sharedCount = this.effects.size();
            byte kind;
            switch (kind = this.skill.kind) {
                // 攻击
                case 6:
                case 1: {
                    SpriteFrame2 spriteActor = this.actor.getSprite();
                    EffectSlot customEffect = new EffectSlot(target);
                    // derivedStats[3] is the hit rating computed in applySkill from the actor's
                    // sprite plus attribute 513.
                    int hitRating = this.derivedStats[3];
                    int range = this.distance;
                    int ignoreEvade = this.derivedStats[5];
                    // the target's evasion after the actor's reductions
                    int evade = ItemData.increaseByPercent(sprite.getSizeA(), sprite.getFlagJ()) * (100 - this.reductions[0]) / 100 - this.reductions[1];
                    // With reductions 50 and 10, an evasion of E becomes E*50/100-10, floored at
                    // 0.
                    if (evade < 0) {
                        evade = 0;
                    }
                    int level = sprite.getKind();
                    boolean hit;
                    // When derivedStats[5] is set the target's evasion is replaced by 0 in the
                    // roll.
                    if (ignoreEvade > 0) {
                        hit = ItemData.rollChance(hitRating, 0, range, level);
                    }
                    else {
                        hit = ItemData.rollChance(hitRating, evade, range, level);
                    }
                    int outcome;
                    // outcome 1 is a miss. Otherwise the target dodges (outcome 2) when the roll
                    // falls below its own getScaleX result, and outcome 0 is a landed hit.
                    if (hit == false) {
                        outcome = 1;
                    }
                    else if (Utils.randomBelow(100) < sprite.getScaleX()) {
                        outcome = 2;
                    }
                    else {
                        outcome = 0;
                    }
                    if (outcome == 1) {
                        customEffect.style = 1;
                        // A miss marks the target inactive again after addTarget had set it
                        // active.
                        target.setActive2(false);
                    }
                    else if (outcome == 2) {
                        customEffect.style = 2;
                    }
                    else {
                        byte sub = this.skill.sub;
                        if (sub > 0) {
                            // Removes the skill's group from the target before new damage and
                            // drops arrive.
                            target.getEffects2().removeByGroup(sub);
                        }
                        if (target.getEffects2() != null && target.getEffects2().hasEffect(2308)) {
                            target.getEffects2().removeEffect((short)2308);
                            target.getEffects2().removeItemByCode((byte)4);
                        }
                        short powerBonus = this.statBonuses[4];
                        // Only targets with side flag 1 get the extra power bonus: derivedStats[8]
                        // for hit tier 3 and derivedStats[9] for hit tier 2.
                        if (sprite.getSideFlag() == 1) {
                            if (sprite.getHitTier() == 3) {
                                powerBonus += (short)this.derivedStats[8];
                            }
                            else if (sprite.getHitTier() == 2) {
                                powerBonus += (short)this.derivedStats[9];
                            }
                        }
                        boolean critical = false;
                        if (this.derivedStats[1] > 0) {
                            if (this.derivedStats[1] > 100) {
                                // The cap is written back into derivedStats, so it also holds for
                                // later targets of this pass; the same holds for the two chances
                                // below.
                                this.derivedStats[1] = 100;
                            }
                            critical = (Utils.randomBelow(100) < this.derivedStats[1]);
                        }
                        boolean extraHit = false;
                        if (this.derivedStats[2] > 0) {
                            if (this.derivedStats[2] > 100) {
                                this.derivedStats[2] = 100;
                            }
                            extraHit = (Utils.randomBelow(100) < this.derivedStats[2]);
                        }
                        boolean levelDrop = false;
                        if (this.derivedStats[0] > 0) {
                            if (this.derivedStats[0] > 100) {
                                this.derivedStats[0] = 100;
                            }
                            levelDrop = (Utils.randomBelow(100) < this.derivedStats[0]);
                        }
                        int deltaHp = 0;
                        if (extraHit) {
                            // A hit of this kind adds a share of the target's getTotalA: 400 gives
                            // 100, or 50 when the target has side flag 1 and crit tier 2. It also
                            // marks the target dirty.
                            int extra = sprite.getTotalA();
                            final boolean reduced = sprite.getSideFlag() == 1 && sprite.getCritTier() == 2;
                            if (reduced) {
                                extra /= 8;
                            }
                            else {
                                extra /= 4;
                            }
                            deltaHp += extra;
                            target.markDirty(true);
                        }
                        // Power is baseStats[4] scaled by powerBonus and levelBonus. A facing-0
                        // actor of grade 5, or a facing-3 actor whose hero has job class 5, uses
                        // its info defense instead of levelBonus.
                        int power = ItemData.applyBonusPercent(this.baseStats[4], powerBonus, this.levelBonus);
                        if (this.actor.getFacing() == 0 && this.actor.createInfo().grade == 5) {
                            power = ItemData.applyBonusPercent(this.baseStats[4], powerBonus, ((BattleScene2)this.actor).createInfo().defense);
                        }
                        if (this.actor.getFacing() == 3 && ((BattleScene) this.actor).getHero().jobClass == 5) {
                            power = ItemData.applyBonusPercent(this.baseStats[4], powerBonus, ((BattleScene)this.actor).createInfo().defense);
                        }
                        int hitPower = 0;
                        hitPower += power;
                        if (critical) {
                            // A critical doubles the hit power and highlights the target's effect
                            // slot.
                            hitPower <<= 1;
                            customEffect.setHighlighted(true);
                        }
                        // If the actor carries status 4097, it takes hitPower times the status
                        // amount over 100 as a self effect, unless it holds the special item.
                        final StatusEffect selfEffect = this.actor.getEffects2().findSkill(4097);
                        if (selfEffect != null) {
                            boolean exempt = false;
                            if (this.actor instanceof BattleScene2 && Equipment.getInstance().hasSpecialItem() == true) {
                                exempt = true;
                            }
                            if (this.actor instanceof BattleScene && ((BattleScene) this.actor).getHero().getEquipment().hasSpecialItem() == true) {
                                exempt = true;
                            }
                            if (exempt == false) {
                                EffectSlot selfDamage = new EffectSlot(this.actor);
                                selfDamage.setAmount(hitPower * selfEffect.amount / 100);
                                selfDamage.setBonus(this.actor.getFacing());
                                this.actor.getEffects2().addEffect(selfDamage);
                            }
                        }
                        final StatusEffect counterEffect = target.getEffects2().findSkill(4098);
                        if (counterEffect != null) {
                            // A target carrying status 4098 makes SkillEffectHandler apply skill
                            // 523 to the actor with that status amount.
                            SkillEffectHandler.getInstance().handleSkill((short)523, counterEffect.amount, 0, (byte)0, this.actor, null, (byte)1);
                        }
                        final short minResist = (short)((target.getSprite().getFrameAs()[0] > target.getSprite().getFrameAs()[1]) ? target.getSprite().getFrameAs()[1] : target.getSprite().getFrameAs()[0]);
                        int physical;
                        // The multiplier uses the lower of the target's two getFrameAs values. For
                        // example hitPower 200, a lower value of 30, resistances[4] 10 and
                        // getOffsetX 20 give 200*80/100-20 = 140, floored at 0.
                        if ((physical = hitPower * (100 - minResist + this.resistances[4]) / 100 - target.getSprite().getOffsetX()) < 0) {
                            physical = 0;
                        }
                        deltaHp += physical;
                        // The actor's defense is reduced by the target's lower getFrameBs value
                        // minus resistances[5], plus the element damage. computeDamage may queue
                        // 523 or 524 drops and set delayed as a side effect.
                        int magic = ItemData.reduceByPercent(this.getDefense(), (short)((target.getSprite().getFrameBs()[0] > target.getSprite().getFrameBs()[1]) ? target.getSprite().getFrameBs()[1] : target.getSprite().getFrameBs()[0]) - this.resistances[5]) + this.computeDamage(sprite) - target.getSprite().getScaleY();
                        if (magic < 0) {
                            magic = 0;
                        }
                        deltaHp += magic;
                        if (levelDrop) {
                            // The level drop grows with the actor sprite's getKind: 10 gives
                            // (90+31)/10 = 12 and 20 gives (360-104)/10 = 25; levels of 100 or
                            // more give 0.
                            final int actorLevel = spriteActor.getKind();
                            int dropAmount;
                            if (actorLevel < 16) {
                                dropAmount = (actorLevel * 9 + 31) / 10;
                            }
                            else if (actorLevel > 15 && actorLevel < 31) {
                                dropAmount = (actorLevel * 18 - 104) / 10;
                            }
                            else if (actorLevel > 30 && actorLevel < 46) {
                                dropAmount = (actorLevel * 27 - 374) / 10;
                            }
                            else if (actorLevel > 45 && actorLevel < 61) {
                                dropAmount = (actorLevel * 36 - 779) / 10;
                            }
                            else if (actorLevel > 60 && actorLevel < 100) {
                                dropAmount = (actorLevel * 45 - 1319) / 10;
                            }
                            else {
                                dropAmount = 0;
                            }
                            this.addEffect(Drop.create((short)1, dropAmount, 5000, (byte)0, (byte)2, (byte)1));
                        }
                        if (this.shields[0] > 0) {
                            EffectSlot hpGain;
                            (hpGain = new EffectSlot(this.actor)).setAmount(-this.shields[0]);
                            this.actor.getEffects2().addEffect(hpGain);
                        }
                        if (this.shields[1] > 0) {
                            EffectSlot mpGain = new EffectSlot(this.actor);
                            mpGain.setType((byte)1);
                            mpGain.setAmount(-this.shields[1]);
                            this.actor.getEffects2().addEffect(mpGain);
                        }
                        final StatusEffect helpEffect = target.getEffects2().findSkill(2317);
                        if (helpEffect != null) {
                            // Status 2317 on the target adds its percent of the physical part
                            // only, not of the total.
                            deltaHp += physical * helpEffect.amount / 100;
                        }
                        byte recoverRate = target.getSprite().getRecoverRate();
                        if (recoverRate > 100) {
                            // The recover rate is capped at 100 before its share is taken off the
                            // damage.
                            recoverRate = 100;
                        }
                        deltaHp -= ItemData.percentBonus(deltaHp, recoverRate);
                        if (target.getSprite().getDrainRate() > 0) {
                            final int totalC = target.getSprite().getTotalC();
                            final byte drainRate = target.getSprite().getDrainRate();
                            // For example damage 200 and drain rate 20 give drained 40 at a cost
                            // of 60. If getTotalC is only 30, the absorb is 30 and drained falls
                            // to 30*100/150 = 20.
                            int drained = deltaHp * drainRate / 100;
                            final int drainCost = drained * 150 / 100;
                            if (totalC > drainCost) {
                                EffectSlot absorb;
                                (absorb = new EffectSlot(target)).setAmount(drainCost);
                                absorb.setType((byte)1);
                                target.getEffects2().addEffect(absorb);
                            }
                            else {
                                EffectSlot absorb;
                                (absorb = new EffectSlot(target)).setAmount(totalC);
                                absorb.setType((byte)1);
                                drained = totalC * 100 / 150;
                                target.getEffects2().addEffect(absorb);
                            }
                            deltaHp -= drained;
                        }
                        customEffect.setAmount(deltaHp);
                        // Removes the target's knockdown on every landed hit, after the damage is
                        // final.
                        target.getEffects2().removeKnockdown();
                    }
                    if (customEffect.style > 0) {
                        // After a dodge or miss the pending 2305 to 2309 drops are removed from
                        // the shared list, so no later target of this pass receives them either.
                        for (int index = this.effects.size() - 1; index >= 0; --index) {
                            final int itemId = ((Drop)this.effects.elementAt(index)).id;
                            if (itemId == 2306 || itemId == 2307 || itemId == 2305 || itemId == 2308 || itemId == 2309) {
                                this.effects.removeElementAt(index);
                            }
                        }
                    }
                    // A landed hit always shows at least 1 damage unless delayed is set.
                    if (customEffect.getAmount() <= 0 && customEffect.style == 0 && this.delayed == false) {
                        customEffect.setAmount(1);
                    }
                    customEffect.setBonus(target.getFacing());
                    customEffect.setTargetMode(this.actor.getFacing());
                    target.getEffects2().addEffect(customEffect);
                    break;
                }
                case 2: {
                    EffectSlot combatEffect = new EffectSlot(target);
                    // Same defense and element formula as the hit path, but the actor's level and
                    // stat percents play no part here.
                    int magic = ItemData.reduceByPercent(this.getDefense(), (short)((target.getSprite().getFrameBs()[0] > target.getSprite().getFrameBs()[1]) ? target.getSprite().getFrameBs()[1] : target.getSprite().getFrameBs()[0]) - this.resistances[5]) + this.computeDamage(target.getSprite()) - target.getSprite().getScaleY();
                    if (magic < 0) {
                        magic = 0;
                    }
                    int damage = 0;
                    damage += magic;
                    StatusEffect e = target.getEffects2().findSkill(2317);
                    if (e != null) {
                        // Status 2317 raises the magic part by its percent, through
                        // increaseByPercent.
                        damage += ItemData.increaseByPercent(magic, e.amount) - magic;
                    }
                    byte recoverRate = target.getSprite().getRecoverRate();
                    if (recoverRate > 100) {
                        recoverRate = 100;
                    }
                    damage -= ItemData.percentBonus(damage, recoverRate);
                    if (target.getSprite().getDrainRate() > 0) {
                        final int totalC = target.getSprite().getTotalC();
                        final byte drainRate = target.getSprite().getDrainRate();
                        int drained = damage * drainRate / 100;
                        final int drainCost = drained * 150 / 100;
                        if (totalC > drainCost) {
                            EffectSlot absorb;
                            (absorb = new EffectSlot(target)).setAmount(drainCost);
                            absorb.setType((byte)1);
                            target.getEffects2().addEffect(absorb);
                        }
                        else {
                            EffectSlot absorb;
                            (absorb = new EffectSlot(target)).setAmount(totalC);
                            absorb.setType((byte)1);
                            drained = totalC * 100 / 150;
                            target.getEffects2().addEffect(absorb);
                        }
                        damage -= drained;
                    }
                    if (this.reductions[2] > 0) {
                        int extra = 0;
                        // Only targets facing 0, 1 or 3 take the extra damage, which is
                        // getPrimaryCount times reductions[2] over 100.
                        if (target.getFacing() == 1 || target.getFacing() == 0 || target.getFacing() == 3) {
                            final int primaryCount = target.getPrimaryCount();
                            extra = primaryCount * this.reductions[2] / 100;
                        }
                        damage += extra;
                    }
                    combatEffect.setType((byte)0);
                    combatEffect.setAmount(damage);
                    // Non-positive damage becomes 1 unless delayed is set.
                    if (combatEffect.getAmount() <= 0 && this.delayed == false) {
                        combatEffect.setAmount(1);
                    }
                    target.getEffects2().removeKnockdown();
                    combatEffect.setBonus(target.getFacing());
                    combatEffect.setTargetMode(this.actor.getFacing());
                    // The group is removed after the knockdown but before the new effect is added,
                    // so the new effect survives the removal.
                    if (this.skill.sub > 0) {
                        target.getEffects2().removeByGroup(this.skill.sub);
                    }
                    target.getEffects2().addEffect(combatEffect);
                    break;
                }
                case 3: {
                    // Clears both the group and the items of that type before the new Building
                    // replaces them.
                    if (this.skill.sub > 0) {
                        target.getEffects2().removeByGroup(this.skill.sub);
                        target.getEffects2().removeItemsOfType(this.skill.sub);
                    }
                    final int duration = this.skill.getAttr(4354);
                    // When the target is the actor itself the mark passed is 0, and otherwise the
                    // skill's mark.
                    Building.create(target, this.skill.tag, duration, true, 0, this.skill.sub, (target == this.actor) ? (byte)0 : this.skill.mark);
                    break;
                }
            }
            // Hands every pending drop over in reverse order. Drops with qb 3 go to the actor and
            // all others to the current target.
            for (int j = this.effects.size() - 1; j >= 0; --j) {
                final Drop effect = (Drop)this.effects.elementAt(j);
                final int cost = effect.prob; // the status's time: Drop.create takes the value, then the time
                final byte rank = effect.qa;
                Unit2 receiver;
                if (effect.qb == 3) {
                    receiver = this.actor;
                }
                else {
                    receiver = target;
                }
                SkillEffectHandler.getInstance().handleSkill(effect.id, cost, effect.num, rank, receiver, this.actor, (target == this.actor) ? (byte)0 : this.skill.mark);
            }
            // Shrinks only when this target added drops; removals after a dodge or miss can
            // already leave the list shorter than sharedCount.
            if (this.effects.size() > sharedCount) {
                this.effects.setSize(sharedCount);
            }
            // a target without a current target turns on the actor
            Actor2 actor = target;
            short id = this.actor.getUid();
            // Only a target with no current target, and not the actor itself, reacts. A facing-0
            // target needs state -1 and must be able to hit the actor. Other targets lock on, and
            // a facing-0 actor locks back on them.
            if (actor.getTargetId() == -1 && actor != this.actor) {
                if (actor.getFacing() == 0) {
                    if (actor.getState() == -1 && actor.getAnimator().canHit(this.actor)) {
                        actor.setTargetId(id);
                        actor.onKey(8);
                    }
                }
                else {
                    if (this.actor.getFacing() == 0) {
                        this.actor.setTargetId(actor.getUid());
                    }
                    actor.setTargetId(id);
                    if (actor.getAnimator().canHit(this.actor)) {
                        actor.getMover().approachTarget();
                    }
                    else if (this.actor.getFacing() != 0 || actor.getFacing() != 3) {
                        actor.getMover().chaseTarget();
                    }
                }
            }
        }
        // Drops are consumed by this pass, so applySkill must run again before newly added targets
        // can receive them. processedCount records how many targets are now handled.
        this.effects.removeAllElements();
        this.processedCount = (byte)this.targets.size();
    }

    /**
     * Returns the sum of element damages 0 to 2. Element 3 deals no direct damage; it is queued as
     * a 524 drop instead. The 523 drop is raised or added while element 1 is positive.
     */
    private int computeDamage(SpriteFrame2 info)
    {
        int[] totals = new int[4];
        // Side flag 0 uses the lower of the two values in each pair, and any other side flag uses
        // the first value. The actor's resistance for that element is then subtracted.
        if (info.getSideFlag() == 0) {
            if (info.getFrameXs()[0] > info.getFrameXs()[1]) {
                totals[0] = info.getFrameXs()[1] - this.resistances[0];
            }
            else {
                totals[0] = info.getFrameXs()[0] - this.resistances[0];
            }
            if (info.getFrameYs()[0] > info.getFrameYs()[1]) {
                totals[1] = info.getFrameYs()[1] - this.resistances[1];
            }
            else {
                totals[1] = info.getFrameYs()[0] - this.resistances[1];
            }
            if (info.getFrameWs()[0] > info.getFrameWs()[1]) {
                totals[2] = info.getFrameWs()[1] - this.resistances[2];
            }
            else {
                totals[2] = info.getFrameWs()[0] - this.resistances[2];
            }
            if (info.getFrameHs()[0] > info.getFrameHs()[1]) {
                totals[3] = info.getFrameHs()[1] - this.resistances[3];
            }
            else {
                totals[3] = info.getFrameHs()[0] - this.resistances[3];
            }
        }
        else {
            totals[0] = info.getFrameXs()[0] - this.resistances[0];
            totals[1] = info.getFrameYs()[0] - this.resistances[1];
            totals[2] = info.getFrameWs()[0] - this.resistances[2];
            totals[3] = info.getFrameHs()[0] - this.resistances[3];
        }
        final int[] rawDamages = new int[4];
        rawDamages[0] = ItemData.increaseByPercent(this.baseStats[0], this.statBonuses[0]);
        // Elements 0 to 2 are floored at 0 before scaling; element 3 is not.
        if (rawDamages[0] < 0) {
            rawDamages[0] = 0;
        }
        rawDamages[1] = ItemData.increaseByPercent(this.baseStats[1], this.statBonuses[1]);
        if (rawDamages[1] < 0) {
            rawDamages[1] = 0;
        }
        rawDamages[2] = ItemData.increaseByPercent(this.baseStats[2], this.statBonuses[2]);
        if (rawDamages[2] < 0) {
            rawDamages[2] = 0;
        }
        rawDamages[3] = ItemData.increaseByPercent(this.baseStats[3], this.statBonuses[3]);
        final int[] damages = new int[rawDamages.length];
        for (int k = 0; k < rawDamages.length; ++k) {
            // For example raw 100 with a total of 25 gives 75; a negative total raises the damage
            // above raw.
            damages[k] = rawDamages[k] * (100 - totals[k]) / 100;
        }
        if (damages[1] > 0) {
            Drop back = null;
            for (int count = this.effects.size(), i = 0; i < count; ++i) {
                final Drop candidate = (Drop)this.effects.elementAt(i);
                if (523 == candidate.id) {
                    back = candidate;
                    break;
                }
            }
            final StatusEffect hpPlus = this.actor.getEffects2().findSkill(29449);
            // An already queued 523 drop is raised in place to the actor's minimum when the
            // compared value is below it. Because that drop sits in the shared list, the change
            // also holds for later targets.
            if (back != null) {
                int current = back.prob;
                if (hpPlus != null) {
                    current = hpPlus.amount;
                }
                int capHp = this.actor.getSprite().getMinimum();
                if (current < capHp) {
                    back.prob = capHp;
                }
            }
            else {
                // With no queued 523 drop, a new one is added using attribute 523, or the amount
                // of status 29449 when present, but never below the actor's minimum.
                int current = this.skill.getAttr(523);
                if (hpPlus != null) {
                    current = hpPlus.amount;
                }
                int capHp = this.actor.getSprite().getMinimum();
                if (current < capHp) {
                    this.addEffect(Drop.create((short)523, 0, capHp, this.skill.sub, this.skill.subType, (byte)1));
                }
                else {
                    this.addEffect(Drop.create((short)523, 0, current, this.skill.sub, this.skill.subType, (byte)1));
                }
            }
        }
        if (damages[3] > 0) {
            // Attribute 524 is overridden by status 29450, raised to the actor's minimum delay,
            // and 0 becomes 2000.
            int cost2 = this.skill.getAttr(524);
            final StatusEffect damage8Plus = this.actor.getEffects2().findSkill(29450);
            if (damage8Plus != null) {
                cost2 = damage8Plus.amount;
            }
            int minDelay = this.actor.getSprite().getMinDelay();
            if (cost2 < minDelay) {
                cost2 = minDelay;
            }
            if (cost2 == 0) {
                cost2 = 2000;
            }
            // The amount is split per whole thousand of the cost: damage 300 with cost 3000 gives
            // 100, while a cost of 500 divides by max(1, 0) = 1 and gives 300.
            this.addEffect(Drop.create((short)524, damages[3] / Math.max(1, cost2 / 1000), cost2, (byte)0, (byte)0, (byte)1));
            this.delayed = true;
        }
        int sum = 0;
        sum += damages[0];
        sum += damages[1];
        sum += damages[2];
        return sum;
    }

    private int getDefense()
    {
        // Slot 5 scaled by its percent bonus; it is the starting value for every defense reduction
        // in processTargets.
        return ItemData.increaseByPercent(this.baseStats[5], this.statBonuses[5]);
    }

    /**
     * Changes only the actor. levelBonus, shields and stats from the last applySkill stay as they
     * were.
     */
    public final void setActor(Unit2 actor)
    {
        this.actor = actor;
    }

    public final byte getMode()
    {
        return this.mode;
    }

    public final void setMode(final byte mode)
    {
        this.mode = mode;
    }

    public final byte getProcessedCount()
    {
        return this.processedCount;
    }

    /**
     * Drops the actor, skill, targets and pending drops, zeroes derivedStats and reallocates the
     * per-use arrays, leaving the instance ready for a new addTarget and applySkill sequence.
     */
    public final void clear()
    {
        this.actor = null;
        this.skill = null;
        this.targets.removeAllElements();
        this.effects.removeAllElements();
        this.clearDerivedStats();
        this.reset();
    }
}
