/*
 * Fills two int tables describing the hero. fillStats resets statValues to -1, then writes level,
 * experience, base stats, clamped frame values and derived totals from game.createInfo() and the
 * game's SpriteFrame2. It then writes a triple for each non-null SkillManager slot. fillExtras
 * copies further sprite values into extraValues. The arrays speed, demage and spFlag are filled
 * slot by slot and then reused by computeBestSlot and copied per equipment, so all their
 * assignments must come before those calls.
 */
package unnamed;

public final class StatCalculator {

    private BattleScene2 game;
    /**
     * Indices 0 and 24-26 are never written and stay -1. Three values per non-null slot start at
     * 42, in slot order; six slots reach index 59, the array's end.
     */
    public int[] statValues = new int[60];
    /**
     * Indices 0-16, each written by fillExtras.
     */
    public int[] extraValues = new int[17];

    public StatCalculator(BattleScene2 game) {
        this.game = game;
    } // .ctor

    public final void fillStats() {
        for (int i = 0; i < this.statValues.length; i++) {
            this.statValues[i] = -1;
        }

        Unit hero = this.game.createInfo();
        SpriteFrame2 info = this.game.getSprite();

        this.statValues[1] = hero.level;
        // Experience as a fraction of its cap: [2] holds whole percent and [3] the next two
        // digits. Example: 1234 of 5000 is 0.2468, giving 24 and 2468 % 100 = 68. A zero expCap
        // does not throw because the division is in double.
        double exp = (double) hero.exp / (double) hero.expCap;
        this.statValues[2] = (int) (exp * 100);
        this.statValues[3] = (int) (exp * 10000) % 100;
        this.statValues[4] = ItemData.increaseByPercent(info.getSizeA(), info.getFlagJ());
        this.statValues[5] = ItemData.increaseByPercent(info.getTableSize(), info.getFlagK());
        this.statValues[6] = info.getScaleX();
        this.statValues[7] = hero.attack;
        this.statValues[8] = hero.defense;
        this.statValues[9] = hero.agility;
        this.statValues[10] = hero.luck;
        // Each of [11]-[14] takes the smaller of the first two entries of its frame array.
        this.statValues[11] = info.getFrameXs()[0];
        if (this.statValues[11] > info.getFrameXs()[1]) {
            this.statValues[11] = info.getFrameXs()[1];
        }
        this.statValues[12] = info.getFrameYs()[0];
        if (this.statValues[12] > info.getFrameYs()[1]) {
            this.statValues[12] = info.getFrameYs()[1];
        }
        this.statValues[13] = info.getFrameWs()[0];
        if (this.statValues[13] > info.getFrameWs()[1]) {
            this.statValues[13] = info.getFrameWs()[1];
        }
        this.statValues[14] = info.getFrameHs()[0];
        if (this.statValues[14] > info.getFrameHs()[1]) {
            this.statValues[14] = info.getFrameHs()[1];
        }
        this.statValues[15] = info.getTotalB();
        this.statValues[16] = info.getTotalD();
        // Only element 4 is set here; entries 0-3 and 5 are filled below before computeBestSlot
        // reads them, and element 6 stays 0.
        int[] speed = new int[]{0, 0, 0, 0, info.getTotalsD() + info.getSeqA(), 0, 0};
        int[] demage = new int[]{0, 0, 0, 0, info.getSpanB() + info.getSeqB(), 0, 0};
        int[] spFlag = new int[]{0, 0, 0, 0, info.getFlagO(), 0, 0};
        // Grade 5 scales by defense instead of attack, here and in each later applyBonusPercent,
        // computeBestSlot and summarize call.
        if (hero.grade != 5) {
            this.statValues[21] = ItemData.applyBonusPercent(speed[4], spFlag[4], hero.attack);
            this.statValues[22] = ItemData.applyBonusPercent(demage[4], spFlag[4], hero.attack);
            this.statValues[23] = 0;
        } else {
            this.statValues[21] = ItemData.applyBonusPercent(speed[4], spFlag[4], hero.defense);
            this.statValues[22] = ItemData.applyBonusPercent(demage[4], spFlag[4], hero.defense);
            this.statValues[23] = 0;
        }

        speed[5] = info.getStepA();
        demage[5] = info.getStepB();
        spFlag[5] = info.getFlagP();
        this.statValues[27] = ItemData.increaseByPercent(speed[5], 0);
        this.statValues[28] = ItemData.increaseByPercent(demage[5], 0);
        this.statValues[29] = 0;

        speed[0] = info.getTimeA();
        demage[0] = info.getTimeB();
        spFlag[0] = info.getFlagN();
        // Rows 30-41 come in triples: two values and then a fixed third value from 2 to 5.
        this.statValues[30] = speed[0];
        this.statValues[31] = demage[0];
        this.statValues[32] = 2;

        speed[1] = info.getDelayA();
        demage[1] = info.getDelayB();
        spFlag[1] = info.getFlagL();
        this.statValues[33] = ItemData.increaseByPercent(speed[1], 0);
        this.statValues[34] = ItemData.increaseByPercent(demage[1], 0);
        this.statValues[35] = 3;

        speed[2] = info.getDurationA();
        demage[2] = info.getDurationB();
        spFlag[2] = info.getTotalsC();
        this.statValues[36] = ItemData.increaseByPercent(speed[2], 0);
        this.statValues[37] = ItemData.increaseByPercent(demage[2], 0);
        this.statValues[38] = 4;

        speed[3] = info.getRangeA();
        demage[3] = info.getRangeB();
        spFlag[3] = info.getFlagR();
        // With a positive getDelayC, [40] is that delay / 1000 and [39] is divided by it. Example:
        // delay 2500 gives [40] = 2 and halves [39]. A delay under 1000 gives 0 and leaves [39]
        // undivided.
        if (info.getDelayC() > 0) {
            this.statValues[39] = ItemData.increaseByPercent(speed[3], 0);
            this.statValues[40] = info.getDelayC() / 1000;

            if (this.statValues[40] != 0) {
                this.statValues[39] /= this.statValues[40];
            }
            this.statValues[41] = 5;
        } else {
            this.statValues[39] = 0;
            this.statValues[40] = 0;
            this.statValues[41] = 5;
        }

        // [18] and [19] are the first results of computeBestSlot for speed and demage. [18] is
        // capped at [19], and [20] is the second result of the demage call.
        if (hero.grade != 5) {
            this.statValues[18] = ItemData.computeBestSlot(speed, spFlag, null, hero.attack)[0];
        } else {
            this.statValues[18] = ItemData.computeBestSlot(speed, spFlag, null, hero.defense)[0];
        }
        int[] v = ItemData.computeBestSlot(demage, spFlag, null, hero.attack);
        if (hero.grade == 5) {
            // v is replaced for grade 5 and later reused for summarize's result.
            v = ItemData.computeBestSlot(demage, spFlag, null, hero.defense);
        }
        this.statValues[19] = v[0];
        if (this.statValues[18] > this.statValues[19]) {
            this.statValues[18] = this.statValues[19];
        }
        this.statValues[20] = v[1];
        int statIdx = 42;

        SkillManager equipment = SkillManager.getInstance();
        // A null slot writes nothing, so the next non-null slot's triple takes its place and the
        // unused tail stays -1.
        for (int i = 0; i < 6; i++) {
            Cooldown currentEquip = equipment.getSlot(i);
            if (currentEquip != null) {
                MonsterInfo2 equipItem = currentEquip.owner;
                // Kinds 1, 2 and 6 get computed triples and any other kind three zeros. Kinds 1
                // and 6 start from the hero's bonus arrays, kind 2 from zeros, and all three from
                // spFlag's first six flags.
                if (equipItem.kind == 1 || equipItem.kind == 2 || equipItem.kind == 6) {
                    int[] speedI = new int[6];
                    int[] demageI = new int[6];
                    int[] spAmount = new int[6];
                    if (equipItem.kind == 1 || equipItem.kind == 6) {
                        for (int j = 0; j < 6; j++) {
                            speedI[j] = speed[j];
                            demageI[j] = demage[j];
                        }
                    }
                    for (int k = 0; k < 6; k++) {
                        spAmount[k] = spFlag[k];
                    }

                    int value = equipItem.getAttr(2313);
                    // When attribute 2313 is positive and 4354 is zero, slots 0-2 gain that
                    // percentage of base attack (speedI) and base defense (demageI). Example: base
                    // attack 200 and value 15 give 200 * 115 / 100 - 200 = 30.
                    if (value > 0 && equipItem.getAttr(4354) == 0) {
                        int baseAttack = info.getBaseAttack();
                        int baseDefense = info.getBaseDefense();
                        int baseAttack1 = baseAttack * (value + 100) / 100 - baseAttack;
                        int baseDefense1 = baseDefense * (value + 100) / 100 - baseDefense;
                        speedI[0] += baseAttack1;
                        speedI[1] += baseAttack1;
                        speedI[2] += baseAttack1;
                        demageI[0] += baseDefense1;
                        demageI[1] += baseDefense1;
                        demageI[2] += baseDefense1;
                    }

                    // Attributes 2320-2324 add percentages of base attack and defense to slots 0,
                    // 1, 2, 3 and 5 in turn; integer division truncates, e.g. 199 * 10 / 100 = 19.
                    speedI[2] += info.getBaseAttack() * equipItem.getAttr(2322) / 100;
                    demageI[2] += info.getBaseDefense() * equipItem.getAttr(2322) / 100;
                    speedI[0] += info.getBaseAttack() * equipItem.getAttr(2320) / 100;
                    demageI[0] += info.getBaseDefense() * equipItem.getAttr(2320) / 100;
                    speedI[1] += info.getBaseAttack() * equipItem.getAttr(2321) / 100;
                    demageI[1] += info.getBaseDefense() * equipItem.getAttr(2321) / 100;
                    speedI[3] += info.getBaseAttack() * equipItem.getAttr(2323) / 100;
                    demageI[3] += info.getBaseDefense() * equipItem.getAttr(2323) / 100;
                    speedI[5] += info.getBaseAttack() * equipItem.getAttr(2324) / 100;
                    demageI[5] += info.getBaseDefense() * equipItem.getAttr(2324) / 100;
                    // hpBonus goes into the slot-4 flag, which summarize passes to
                    // applyBonusPercent.
                    spAmount[4] += equipItem.hpBonus;

                    byte countAttr = equipItem.effectCount;
                    // Each effect adds its arg to speedI and its value to demageI at the slot
                    // named by its id; ids outside 0-5 change nothing.
                    for (int j = 0; j < countAttr; j++) {
                        switch (equipItem.effectIds[j]) {
                            case 0:
                                speedI[0] += equipItem.effectArgs[j];
                                demageI[0] += equipItem.effectValues[j];
                                break;
                            case 1:
                                speedI[1] += equipItem.effectArgs[j];
                                demageI[1] += equipItem.effectValues[j];
                                break;
                            case 2:
                                speedI[2] += equipItem.effectArgs[j];
                                demageI[2] += equipItem.effectValues[j];
                                break;
                            case 3:
                                speedI[3] += equipItem.effectArgs[j];
                                demageI[3] += equipItem.effectValues[j];
                                break;
                            case 4:
                                speedI[4] += equipItem.effectArgs[j];
                                demageI[4] += equipItem.effectValues[j];
                                break;
                            case 5:
                                speedI[5] += equipItem.effectArgs[j];
                                demageI[5] += equipItem.effectValues[j];
                            default:
                                break;
                        }
                    }
                    // When the first effect has id 3, the triple is that effect's arg per
                    // (attribute 524 / 1000), that divisor, and 5, mirroring rows 39-41. A divisor
                    // of 0 leaves the arg undivided.
                    if (equipItem.effectCount > 0 && equipItem.effectIds[0] == 3) {
                        this.statValues[statIdx++] = equipItem.getAttr(524) / 1000 != 0 ? equipItem.effectArgs[0] / (equipItem.getAttr(524) / 1000) : equipItem.effectArgs[0];
                        this.statValues[statIdx++] = equipItem.getAttr(524) / 1000;
                        this.statValues[statIdx++] = 5;
                    } else {
                        // Otherwise the triple is summarize's total for speedI, then the total and
                        // dominant slot for demageI.
                        this.statValues[statIdx++] = summarize(speedI, spAmount, currentEquip, hero.grade != 5 ? hero.attack : hero.defense, 0)[0];
                        v = summarize(demageI, spAmount, currentEquip, hero.grade != 5 ? hero.attack : hero.defense, 1);
                        this.statValues[statIdx++] = v[0];
                        this.statValues[statIdx++] = v[1];
                    }
                } else {
                    this.statValues[statIdx++] = 0;
                    this.statValues[statIdx++] = 0;
                    this.statValues[statIdx++] = 0;
                }
            }
        }
        // [17] comes from a fresh createInfo call made after the slots are processed.
        this.statValues[17] = this.game.createInfo().hit;
    } //fillStats

    public final void fillExtras() {
        SpriteFrame2 info = this.game.getSprite();
        // Ratings 0 and 1 are floored at 0; [15] and [16] store 13 minus the sprite origin, e.g.
        // originX 5 gives 8.
        this.extraValues[0] = info.getRatingX();
        if (this.extraValues[0] < 0) {
            this.extraValues[0] = 0;
        }
        this.extraValues[1] = info.getRatingY();
        if (this.extraValues[1] < 0) {
            this.extraValues[1] = 0;
        }
        this.extraValues[15] = 13 - info.getOriginX();
        this.extraValues[16] = 13 - info.getOriginY();
        this.extraValues[2] = info.getFlagT();
        this.extraValues[3] = info.getExtra();
        this.extraValues[4] = info.getFlagB();
        this.extraValues[5] = info.getFlagR();
        this.extraValues[6] = info.getFlagS();
        this.extraValues[7] = info.getMinA();
        this.extraValues[8] = info.getMinB();
        this.extraValues[9] = info.getScaleY();
        this.extraValues[10] = info.getFlagH();
        this.extraValues[11] = info.getFlagL();
        this.extraValues[12] = info.getFlagM();
        this.extraValues[13] = info.getFlagN();
        this.extraValues[14] = info.getFlagQ();
    } //fillExtras

    // Returns {sum of the slot values, index of the dominant slot}
    private static int[] summarize(int[] bonus, int[] flags, Cooldown equip, int stat, int mode) {
        // values[5] and [6] stay 0, so only the first five entries can win. While index 0 is the
        // best, any positive entry from index 2 on takes over even when smaller. Example: {50, 0,
        // 10, 0, 0} gives total 60 and bestIndex 2. All non-positive values leave bestIndex 0.
        int[] values = new int[7];
        values[0] = ItemData.applyBonusPercent(bonus[4], flags[4], stat);
        values[1] = ItemData.increaseByPercent(bonus[5], flags[5]);
        values[2] = ItemData.increaseByPercent(bonus[0], flags[0]);
        values[3] = ItemData.increaseByPercent(bonus[1], flags[1]);
        values[4] = ItemData.increaseByPercent(bonus[2], flags[2]);
        values[5] = 0;
        int total = 0;
        int bestIndex = 0;
        int bestValue = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] > bestValue) {
                bestValue = values[i];
                bestIndex = i;
            }
            if (bestIndex == 0 && i > 1 && values[i] > 0) {
                bestValue = values[i];
                bestIndex = i;
            }
            total += values[i];
        }
        int[] result = new int[2];
        result[0] = total;
        result[1] = bestIndex;
        return result;
    } //summarize
} // class end
