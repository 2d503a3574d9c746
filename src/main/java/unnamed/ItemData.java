/*
 * Holds item text fields with a numeric kind, alongside stateless integer helpers for percentage
 * scaling, a capped random chance roll, and picking a best-scoring slot from stat arrays. All
 * helper math uses int arithmetic, so each division truncates.
 */
package unnamed;

public class ItemData {
	public byte kind;
	public String name;
	public String[] lines;
	public String description;
	public String detail;
	public String note;
	public String tag;
	
	public ItemData(byte kind, String name, String[] lines,
			String description, String detail, String note, String tag) {
		super();
		this.kind = kind;
		this.name = name;
		this.lines = lines;
		this.description = description;
		this.detail = detail;
		this.note = note;
		this.tag = tag;
	}

	public ItemData() {
	}

	public static boolean rollChance(int value, int valueTotal, int factor, int factorTotal) {
		// Guards both divisions below against a zero denominator; a zero sum means no chance at
		// all.
		if (value + valueTotal == 0 || factor + factorTotal == 0) {
			return false;
		}
		// The shift binds after the division, so this is twice 175*value/(value+valueTotal). For
		// example, value 1 and valueTotal 1 give 87 and then 174, and factor 1 with factorTotal 1
		// halves that to 87, an 87% chance before the cap.
		int scaled = 175 * value / (value + valueTotal) << 1;
		int result = scaled * factor / (factor + factorTotal);
		int cap = 95; // max possible chance
		if (result > cap) {
			result = cap;
		}
		int roll = Utils.randomBelow(100);
		if (roll < result) {
			return true;
		}
		return false;
	}

	public static int reduceByPercent(int value, int percent) {
		return value * (100 - percent) / 100;
	}
	
	public static int applyBonusPercent(int value, int bonus, int additive) {
		return value * (bonus + 100 + additive) / 100;
	}
	
	public static int increaseByPercent(int value, int percent) {
		return value * (percent + 100) / 100;
	}
	
	public static int percentBonus(int value, int percent) {
		// Returns only the added amount; for example, value 50 and percent 30 give 65 - 50 = 15.
		return value * (percent + 100) / 100 - value;
	}
	
	public static int growStat(int value, int percent, int plus) {
		return increaseByPercent(value, percent) + plus;
	}
	
	/** Returns {sum of all scores, index of the chosen score}. */
	public static int[] computeBestSlot(int[] stats, int[] statsExtra, Cooldown item, int level) {
		// Slots 5 and 6 stay zero, so they never win, and the total adds all seven slots.
		int[] scores = new int[7];
		scores[0] = applyBonusPercent(stats[4], statsExtra[4], level);
		scores[1] = increaseByPercent(stats[5], 0);
		scores[2] = increaseByPercent(stats[0], 0);
		scores[3] = increaseByPercent(stats[1], 0);
		scores[4] = increaseByPercent(stats[2], 0);
		scores[5] = 0;

		int total = 0;
		int bestIdx = 0;
		int bestScore = 0;
		for (int i = 0; i < scores.length; i++) {
			if (scores[i] > bestScore) {
				bestScore = scores[i];
				bestIdx = i;
			}
			// from index 2 on, any positive score replaces a choice still at index 0
			if (bestIdx == 0 && i > 1 && scores[i] > 0) {
				// For example, scores 10, 0, 3 pick index 0 first and then index 2 with score 3,
				// even though 10 is larger.
				bestScore = scores[i];
				bestIdx = i;
			}
			total += scores[i];
		}
		int[] result = new int[2];
		result[0] = total;
		result[1] = bestIdx;
		return result;
	}
}
