/*
 * Decodes one quest reward. Type 2 carries only a text. Every other type carries an effect, a
 * description and a note, and type 0 adds a table as well. All types then end with a flag byte and
 * a suffix string.
 */
package unnamed;

public final class QuestReward {
    public byte type;
    public String text;
    public StatusEffect2 effect;
    public String description;
    public String note;
    public MenuTable table;
    public byte flag;
    public String suffix;

    public QuestReward(Packet packet) {
        this.type = packet.readByte();
        if (this.type == 2) {
            this.text = packet.readString();
        } else {
            this.effect = StatusEffect2.read(packet);
            this.description = packet.readString();
            this.note = packet.readString();
        }
        if (this.type == 0) {
            this.table = MenuTable.read(packet);
        }
        this.flag = packet.readByte();
        this.suffix = packet.readString();
    }
}
