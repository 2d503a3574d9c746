/*
 * For kind 0, reads and discards two ints from the packet, storing nothing.
 */
package unnamed;

public final class IntPairPacket extends Table {
    public IntPairPacket(byte commandId, Packet packet) {
        this.kind = commandId;
        if (this.kind == 0) {
            packet.readInt();
            packet.readInt();
        }
    }
}
