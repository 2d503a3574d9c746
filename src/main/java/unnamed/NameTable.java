package unnamed;

public final class NameTable
{
    public byte groupCount;
    public String[] groupTitles;
    private byte[] entryCounts;
    public NameEntry[][] entries;

    public NameTable(Packet packet)
    {
        this.groupCount = packet.readByte();
        this.groupTitles = new String[groupCount];
        this.entryCounts = new byte[groupCount];
        this.entries = new NameEntry[groupCount][];
        for (int i = 0; i < groupCount; i++)
        {
            packet.readString();
            String title = null;
            switch (i + 1)
            {
                case 1: title = Texts.groupTitle1; break;
                case 2: title = Texts.groupTitle2; break;
                case 3: title = Texts.groupTitle3; break;
                case 4: title = Texts.groupTitle4; break;
                case 5: title = Texts.groupTitle5; break;
                case 6: title = Texts.groupTitle6; break;
                case 7: title = Texts.groupTitle7; break;
                case 8: title = Texts.groupTitle8; break;
                case 9: title = Texts.groupTitle9; break;
                case 10: title = Texts.groupTitle10; break;
                default: break;
            }
            groupTitles[i] = title;
            this.entryCounts[i] = packet.readByte();
            this.entries[i] = new NameEntry[entryCounts[i]];
            for (int j = 0; j < entryCounts[i]; j++)
                entries[i][j] = new NameEntry(this, packet);
        }
    }
}
