/*
 * Reads a drop list from a packet: a table id, an entry count, and that many MonsterDrop entries,
 * each tagged with the table id. Callers can then add entries or clear them.
 */
package unnamed;

import java.util.Vector;

public final class DropTable {
    public byte id;
    public byte count;
    public Vector entries;

    public DropTable(Packet packet) {
        this.id = packet.readByte();
        this.count = packet.readByte();
        this.entries = new Vector();
        for (int i = 0; i < this.count; i++) {
            this.entries.addElement(new MonsterDrop(packet, this.id));
        }
    }

    public final void add(MonsterDrop monsterDrop) {
        this.entries.addElement(monsterDrop);
        // count is a byte, so it is only kept equal to entries.size() up to 127: one more add
        // wraps it, 127 + 1 gives -128.
        this.count = (byte) (this.count + 1);
    }

    public final void clear() {
        this.entries.removeAllElements();
        this.count = (byte) 0;
    }
}
