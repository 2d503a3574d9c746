/*
 * Reads a grouped name list from a Packet: a byte group count, then for each group a title string,
 * a byte entry count and that many NameEntry records. Displayed titles come from UiMessages by
 * group position, not from the packet.
 */
package unnamed;

public final class NameTable
{
    public byte groupCount;
    public String[] groupTitles;
    private byte[] entryCounts;
    public NameEntry[][] entries;

    public NameTable(Packet packet)
    {
        // A negative count byte makes the array allocations throw NegativeArraySizeException; each
        // group's entry count behaves the same.
        this.groupCount = packet.readByte();
        this.groupTitles = new String[groupCount];
        this.entryCounts = new byte[groupCount];
        this.entries = new NameEntry[groupCount][];
        for (int i = 0; i < groupCount; i++)
        {
            // The packet's title is read only to move past it, and its value is dropped.
            packet.readString();
            String title = null;
            // Group position i+1 picks one of ten UiMessages titles; groups past the tenth keep a
            // null title.
            switch (i + 1)
            {
                case 1: title = UiMessages.groupTitle1; break;
                case 2: title = UiMessages.groupTitle2; break;
                case 3: title = UiMessages.groupTitle3; break;
                case 4: title = UiMessages.groupTitle4; break;
                case 5: title = UiMessages.groupTitle5; break;
                case 6: title = UiMessages.groupTitle6; break;
                case 7: title = UiMessages.groupTitle7; break;
                case 8: title = UiMessages.groupTitle8; break;
                case 9: title = UiMessages.groupTitle9; break;
                case 10: title = UiMessages.groupTitle10; break;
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
