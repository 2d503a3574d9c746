package unnamed;

public final class ShopEntry {
    public int id;
    public int price;
    public byte stock;
    public ItemStat stat;
    public byte flag;
    public HeroSprites sprites;

    public final void read(Packet packet) {
        this.stat = new ItemStat();
        this.stat.read(packet);
        this.flag = packet.readByte();
        this.sprites = new HeroSprites();
        this.sprites.readFrom(packet);
    }
}
