package unnamed;

public final class MapObject {
    public ShopEntry entry;
    public int originX;
    public int originY;
    public int sizeX;
    public int sizeY;
    public byte layer;
    public short tileX;
    public short tileY;
    public short offsetX;
    public short offsetY;
    public Equipment equipment;
    public String label;
}
