/*
 * Holds one text token, built either from given values or from a packet in the order id, text,
 * flagA, flagB.
 */
package unnamed;

public final class TextToken {
    public int id;
    public String text;
    public byte flagA;
    public byte flagB;

    public TextToken(int i, String str, byte b, byte b2) {
        this.id = i;
        this.text = str;
        this.flagA = b;
        this.flagB = b2;
    }

    public TextToken(Packet packet) {
        this.id = packet.readInt();
        this.text = packet.readString();
        this.flagA = packet.readByte();
        this.flagB = packet.readByte();
    }
}
