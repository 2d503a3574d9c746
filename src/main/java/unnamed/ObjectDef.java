/*
 * Reads one definition from a packet in a layout chosen by stage. Stages 0 to 3 read index, label
 * and kind, followed by one stage-specific number: an int for stages 0 and 1, a short for 2 and 3.
 * Stage 4 reads the same header, discards a string and reads valueC. Stage 5 reads only shortC and
 * a QuestInfo. Any other stage reads nothing, and fields that are not read keep their defaults.
 */
package unnamed;

public final class ObjectDef {
    public int index;
    public String label;
    public byte kind;
    public int valueA;
    public int valueB;
    public short shortA;
    public short shortB;
    public int valueC;
    public short shortC;
    public QuestInfo payload;

    public ObjectDef(byte stage, Packet packet) {
        if (stage == 0) {
            this.index = packet.readInt();
            this.label = packet.readString();
            this.kind = packet.readByte();
            this.valueA = packet.readInt();
        } else if (stage == 1) {
            this.index = packet.readInt();
            this.label = packet.readString();
            this.kind = packet.readByte();
            this.valueB = packet.readInt();
        } else if (stage == 2) {
            this.index = packet.readInt();
            this.label = packet.readString();
            this.kind = packet.readByte();
            this.shortA = packet.readShort();
        } else if (stage == 3) {
            this.index = packet.readInt();
            this.label = packet.readString();
            this.kind = packet.readByte();
            this.shortB = packet.readShort();
        } else if (stage == 4) {
            this.index = packet.readInt();
            this.label = packet.readString();
            this.kind = packet.readByte();
            packet.readString();
            this.valueC = packet.readInt();
        } else if (stage == 5) {
            this.shortC = packet.readShort();
            this.payload = new QuestInfo(packet);
        }
    }
}
