package unnamed;

public final class ArchiveIndex
{
    public ArchiveIndex(Packet packet)
    {
        this.entryCount = packet.readInt();
        this.entries = new ArchiveEntry[entryCount];
        for (int i = 0; i < entryCount; i++)
            entries[i] = new ArchiveEntry(this, packet.readInt(), packet.readInt(), packet.readInt(), packet.readString(), packet.readString(), packet.readByte());

        this.trailerFirst = packet.readInt();
        this.trailerSecond = packet.readInt();
    }

    public static String stripExtension(String fileName)
    {
        return fileName.substring(0, fileName.length() - 3);
    }

    public int entryCount;
    public ArchiveEntry[] entries;
    public int trailerFirst;
    public int trailerSecond;
}
