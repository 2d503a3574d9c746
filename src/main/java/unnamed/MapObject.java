package unnamed;

/**
 * A plain holder of a map object's position, size and linked data.
 */
public final class MapObject {
    public ShopEntry entry;
    public int x;
    public int y;
    public int width;
    public int height;
    public byte kind;
    public short offsetX;
    public short offsetY;
    public short sizeX;
    public short sizeY;
    public Equipment equipment;
    public String label;
}
