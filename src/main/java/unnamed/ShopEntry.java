package unnamed;

public final class ShopEntry {
    public int id;
    public int price;
    public byte stock;
    public ItemStat profile;
    public byte flag;
    public HeroSprites sprites;

    public final void read(Packet packet) {
        this.profile = new ItemStat();
        this.profile.read(packet);
        this.flag = packet.readByte();
        this.sprites = new HeroSprites();
        this.sprites.readFrom(packet);
    }
}
