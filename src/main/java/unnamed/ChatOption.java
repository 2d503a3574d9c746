/*
 * Builds one chat option from a packet. A status effect and a kind byte are always read. Kind 4
 * consumes five further fields and keeps none of them. Only kinds 0 and 1 keep a text string.
 */
package unnamed;

public final class ChatOption {
    public StatusEffect2 effect;
    public byte kind;
    public String text;

    public ChatOption(Packet packet) {
        this.effect = StatusEffect2.read(packet);
        packet.readString();
        this.kind = packet.readByte();
        if (this.kind == 4) {
            packet.readInt();
            packet.readString();
            packet.readString();
            packet.readByte();
            packet.readInt();
        } else if (this.kind == 1 || this.kind == 0) {
            this.text = packet.readString();
        }
    }
}
