/*
 * Decodes an archive index from a Packet: a count, that many entries, then header and trailer
 * sizes, read strictly in that order.
 */
package unnamed;

public final class ArchiveIndex
{
    public ArchiveIndex(Packet packet)
    {
        this.count = packet.readInt();
        this.items = new ArchiveEntry[count];
        // Java evaluates arguments left to right, so each entry reads three ints, two strings and
        // a byte in that order.
        for (int i = 0; i < count; i++)
            items[i] = new ArchiveEntry(this, packet.readInt(), packet.readInt(), packet.readInt(), packet.readString(), packet.readString(), packet.readByte());

        this.headerSize = packet.readInt();
        this.trailerSize = packet.readInt();
    }

    public static String stripExtension(String fileName)
    {
        // Drops the last three characters, e.g. "tiles.gz" gives "tiles"; a name shorter than
        // three characters throws.
        return fileName.substring(0, fileName.length() - 3);
    }

    public int count;
    public ArchiveEntry[] items;
    public int headerSize;
    public int trailerSize;
}
