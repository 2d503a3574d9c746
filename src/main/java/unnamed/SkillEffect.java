/*
 * Builds a skill effect from the packet's status and command rather than from its body alone.
 * Status 0 reads a param and a subtype, plus textA when the subtype is 1. A positive status reads
 * textB only for command 1801.
 */
package unnamed;

public final class SkillEffect {
    public byte kind;
    public byte param;
    public byte subType;
    public String textA;
    public String textB;

    public SkillEffect(Packet packet) {
        this.kind = packet.getStatus();
        if (this.kind == 0) {
            this.param = packet.readByte();
            packet.readInt();
            this.subType = packet.readByte();
            if (this.subType == 1) {
                this.textA = packet.readString();
            }
        } else if (this.kind > 0) {
            if (packet.getCommand() == 1801) {
                this.textB = packet.readString();
            }
        }
    }
}
