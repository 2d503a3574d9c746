/*
 * Holds a reward record parsed by read and formats it two ways. appendTo adds a coloured header
 * and one indented "/m" line per positive field to a caller's buffer. describe returns the same
 * kinds of fields joined by "/m", with no header and with different labels for a few of them. Both
 * produce nothing when hasEffect is false. The static arrays map small indexes to UiMessages
 * labels.
 */
package unnamed;

public final class StatusEffect2 {
    public int code;
    public String name;
    public String subtitle;
    private int power;
    private String text;
    private int range;
    private int duration;
    private byte rateA;
    private byte rateB;
    private short bonusA;
    private short bonusB;
    public String note;
    /**
     * ItemTable.writeTo indexes this array by group id, so the ids used there must be 0 to 4.
     */
    public static final String[] statNames
            = {UiMessages.mainQuest, UiMessages.sideQuest, UiMessages.daily, UiMessages.repeat, UiMessages.guild};
    public static final String[] statLabels = {
            UiMessages.notCompleted, UiMessages.completed, UiMessages.paid, UiMessages.failedStatus,
            UiMessages.notReceived2};

    /**
     * The packet order is int, two strings, int, string, two ints, two bytes, two shorts, then
     * string.
     */
    public static StatusEffect2 read(Packet pkt) {
        StatusEffect2 s = new StatusEffect2();
        s.code = pkt.readInt();
        s.name = pkt.readString();
        s.subtitle = pkt.readString();
        s.power = pkt.readInt();
        s.text = pkt.readString();
        s.range = pkt.readInt();
        s.duration = pkt.readInt();
        s.rateA = pkt.readByte();
        s.rateB = pkt.readByte();
        s.bonusA = pkt.readShort();
        s.bonusB = pkt.readShort();
        s.note = pkt.readString();
        return s;
    }

    public final boolean hasEffect() {
        // The non-short-circuit & evaluates every comparison, including text.equals, so text must
        // not be null. bonusB is left out of this test, so a record whose only non-zero field is
        // bonusB counts as having no effect.
        return !(this.power == 0 & this.text.equals("") & this.range == 0 & this.duration == 0 & this.rateA == 0
                & this.rateB == 0 & this.bonusA == 0);
    }

    public final void appendTo(StringBuffer dst) {
        if (!hasEffect()) {
            return;
        }
        dst.append("/m");
        // Uses the same colour as wrap, so this header matches headers built with wrap.
        dst.append(RichText.colorTag(196258, UiMessages.rewardHeader));
        // Each field is shown only when positive. A negative value still makes hasEffect true but
        // adds no line.
        if (this.power > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.expRewardLabel).append(this.power);
        }
        if (this.range > 0) {
            dst.append("/m");
            // Money is formatted with TextRenderer.formatNumber here, but as an image tag in
            // describe.
            dst.append("    ").append(UiMessages.moneyRewardLabel).append(TextRenderer.formatNumber(this.range));
        }
        if (!this.text.equals("")) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.itemRewardLabel + this.text);
        }
        if (this.duration > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.cardRewardLabel).append(this.duration);
        }
        if (this.rateA > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.attributeLabel).append(this.rateA);
        }
        if (this.rateB > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.skillLabel).append(this.rateB);
        }
        if (this.bonusA > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.guildPointsLabel).append(this.bonusA);
        }
        if (this.bonusB > 0) {
            dst.append("/m");
            dst.append("    ").append(UiMessages.prestigeLabel2).append(this.bonusB);
        }
    }

    public final String describe() {
        StringBuffer sb = new StringBuffer();
        if (hasEffect()) {
            // isFirst puts "/m" only between items, never before the first one. For example, power
            // 100 and rateA 2 give expLabel + "100" + "/m" + attributeLabel + "2".
            boolean isFirst = true;
            if (this.power > 0) {
                isFirst = false;
                sb.append(UiMessages.expLabel).append(this.power);
            }

            if (this.range > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                sb.append(UiMessages.moneyLabel2).append(RichText.imageTag(this.range));
            }

            if (!this.text.equals("")) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                sb.append(UiMessages.itemLabel + this.text);
            }

            if (this.duration > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                // The card line ends with a bar tag after the number.
                sb.append(UiMessages.rewardCardLabel).append(this.duration).append(RichText.barTag());
            }

            if (this.rateA > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                sb.append(UiMessages.attributeLabel).append(this.rateA);
            }

            if (this.rateB > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                sb.append(UiMessages.skillLabel).append(this.rateB);
            }

            if (this.bonusA > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                isFirst = false;
                sb.append(UiMessages.guildPointsLabel).append(this.bonusA);
            }

            if (this.bonusB > 0) {
                if (!isFirst) {
                    sb.append("/m");
                }

                // This is the last field, so isFirst no longer needs updating.
                sb.append(UiMessages.prestigeLabel2).append(this.bonusB);
            }
        }
        return sb.toString();
    }

    /**
     * Applies the same colour tag that appendTo uses for its header.
     */
    public static String wrap(String s) {
        return RichText.colorTag(196258, s);
    }
}
