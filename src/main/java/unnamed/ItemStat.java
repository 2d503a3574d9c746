package unnamed;

public final class ItemStat {
    public int statId;
    public String statName;
    public byte statType;
    public int amount;
    public byte rangeA;
    public byte rangeB;
    public byte flagG;
    public byte flagH;
    public byte flagI;
    public byte flagJ;

    public final void read(Packet packet) {
        this.statId = packet.readInt();
        this.statName = packet.readString();
        this.statType = packet.readByte();
        this.flagG = packet.readByte();
        this.rangeA = packet.readByte();
        this.flagH = packet.readByte();
        this.amount = packet.readInt();
    }
}
