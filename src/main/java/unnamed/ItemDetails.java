/*
 * Extends the base record with a minimum and maximum and renders all fields as one rich-text
 * description, with one labelled line per field joined by "/m" separators.
 */
package unnamed;

public final class ItemDetails extends ItemBase {
    public byte rangeMin;
    public byte rangeMax;

    /**
     * The base and second texts are coloured by the rank colour of their type bytes. A kind
     * outside 0 to 4 yields a null label, which StringBuffer appends as "null". The note follows
     * the guide label on its own line.
     */
    public final String describe() {
        StringBuffer sb = new StringBuffer();

        sb.append(UiMessages.targetRewardLabel);
        sb.append(RichText.colorTag(Unit.getRankColor(baseType), baseText));

        sb.append("/m");
        sb.append(UiMessages.rewardHostLabel);
        sb.append(RichText.colorTag(Unit.getRankColor(secondType), secondText));

        sb.append("/m");
        sb.append(UiMessages.rewardMoneyLabel);
        sb.append(RichText.tagFor(thirdType, thirdValue));

        sb.append("/m");
        sb.append(UiMessages.statusLabel);
        sb.append(getKindLabel());

        sb.append("/m");
        sb.append(UiMessages.remainingLabel);
        sb.append(rangeMin).append(UiMessages.timePrefix).
                append(rangeMax).append(UiMessages.minutePrefix);

        sb.append("/m");
        sb.append(UiMessages.guideLabel);
        sb.append("/m");
        sb.append(note);
        return sb.toString();
    }
}
