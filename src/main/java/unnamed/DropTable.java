package unnamed;

import java.util.Vector;

public final class DropTable {
    public byte dropType;
    public byte entryCount;
    public Vector entries;

    public DropTable(Packet packet) {
        this.dropType = packet.readByte();
        this.entryCount = packet.readByte();
        this.entries = new Vector();
        for (int i = 0; i < this.entryCount; i++) {
            this.entries.addElement(new MonsterDrop(packet, this.dropType));
        }
    }

    public final void add(MonsterDrop monsterDrop) {
        this.entries.addElement(monsterDrop);
        this.entryCount = (byte) (this.entryCount + 1);
    }

    public final void clear() {
        this.entries.removeAllElements();
        this.entryCount = (byte) 0;
    }
}
