/*
 * For kind 0, reads one string into text; other kinds leave it null.
 */
package unnamed;

public final class TextPacket extends Table {
    public String text;

    public TextPacket(byte commandId, Packet packet) {
        this.kind = commandId;
        if (this.kind == 0) {
            this.text = packet.readString();
        }
    }
}
