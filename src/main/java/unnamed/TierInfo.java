package unnamed;

/**
 * Code tables and their display titles.
 *
 */
public final class TierInfo {

	/** Primary tier codes. */
	public static final byte[] tierCodes = new byte[]{1, 2, 3, 4, 5};
	/** Secondary tier codes (subgroup). */
	public static final byte[] shortTierCodes = new byte[]{1, 2, 4, 5};

	/**
	 * Gets display title for a tier code.
	 * @param code the tier code
	 * @return the localized tier name or null
	 */
	public static String getTitle(byte code) {
		// Code 0 has a title but appears in neither code list, and shortTierCodes leaves out 3.
		// Unknown codes return null.
		switch (code) {
		case 0:
			return UiMessages.announcement;
		case 1:
			return UiMessages.world;
		case 2:
			return UiMessages.battle;
		case 3:
			return UiMessages.secretLanguage;
		case 4:
			return UiMessages.team;
		case 5:
			return UiMessages.guild;
		default:
			return null;
		}
	}

}
