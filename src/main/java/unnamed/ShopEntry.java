/*
 * Reads a shop entry's profile, flag and sprites from a packet. Each read replaces the profile and
 * sprites with new objects. tileX, tileY and direction are not touched.
 */
package unnamed;

public final class ShopEntry {
    public int tileX;
    public int tileY;
    public byte direction;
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
