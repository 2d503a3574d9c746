/*
 * A group of exit points read as a tooltip header, then byte-counted x, y tile pairs. All groups
 * share animFrame, and selected records the point last hit.
 */
package unnamed;

public final class TileGroup {
    public ItemTooltip2 header;
    public byte pointCount;
    public byte[] xs;
    public byte[] ys;
    public static int animFrame;
    public int selected;

    public TileGroup(Packet in) {
        header = new ItemTooltip2(in);
        pointCount = in.readByte();
        xs = new byte[pointCount];
        ys = new byte[pointCount];

        for (int i = 0; i < pointCount; i++) {
            xs[i] = in.readByte();
            ys[i] = in.readByte();
        }
    }
}
