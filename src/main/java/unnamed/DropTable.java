package unnamed;

public final class DropTable {
    public byte dropType;
    public byte entryCount;
    public ItemStore entries;

    public DropTable(Packet packet) {
        this.dropType = packet.readByte();
        this.entryCount = packet.readByte();
        this.entries = new ItemStore();
        for (int i = 0; i < this.entryCount; i++) {
            this.entries.add(new MonsterDrop(packet, this.dropType));
        }
    }

    public final void add(MonsterDrop monsterDrop) {
        this.entries.add(monsterDrop);
        this.entryCount = (byte) (this.entryCount + 1);
    }

    public final void clear() {
        this.entries.clear();
        this.entryCount = (byte) 0;
    }
}
