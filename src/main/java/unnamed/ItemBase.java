/*
 * Plain data holder for an entry's texts, values and type bytes. It also holds a status code in
 * kind, which getKindLabel maps to one of the UiMessages strings captured when the object is
 * created.
 */
package unnamed;

public class ItemBase {
    public int baseValue;
    public String baseText;
    public byte baseType;
    public String secondText;
    public byte secondType;
    public byte thirdType;
    public int thirdValue;
    public String note;
    public byte kind;
    public String label;

    public byte level;
    private String kind0Label = UiMessages.notCompleted;
    private String kind1Label = UiMessages.completed;
    private String kind2Label = UiMessages.awaitingConfirm;
    private String kind3Label = UiMessages.ended;
    private String kind4Label = UiMessages.failed;

    /**
     * Kinds 0 to 4 map to not completed, completed, awaiting confirmation, ended and failed; any
     * other kind returns null.
     */
    public final String getKindLabel() {
        switch (this.kind) {
            case 0:
                return this.kind0Label;
            case 1:
                return this.kind1Label;
            case 2:
                return this.kind2Label;
            case 3:
                return this.kind3Label;
            case 4:
                return this.kind4Label;
            default:
                return null;
        }
    }
}
