/*
 * Reads records from a Packet (a count, then an id, a group, a short and two ints for each) and
 * answers two queries: the records of one group, and the group ids present.
 */
package unnamed;

public final class RecordTable
{
    private int count;
    private RecordEntry[] records;

    public RecordTable(Packet packet)
    {
        this.count = packet.readInt();
        this.records = new RecordEntry[count];
        for (int i = 0; i < count; i++)
            records[i] = new RecordEntry(this, packet.readInt(), packet.readInt(), packet.readShort(), packet.readInt(), packet.readInt());
    }

    /**
     * Uses two passes: the first counts matches to size the array exactly, the second fills it in
     * table order; if nothing matches, the result is an empty array.
     */
    public final RecordEntry[] getRecordsByGroup(int groupFilter)
    {
        int matchCount = 0;
        int index = 0;
        for (int i = 0; i < count; i++)
            if (records[i].groupId == groupFilter) matchCount++;

        RecordEntry[] result = new RecordEntry[matchCount];
        for (int i = 0; i < count; i++)
            if (records[i].groupId == groupFilter)
                result[index++] = records[i];

        return result;
    }

    public final int[] getDistinctGroupIds()
    {
        // ids starts zero-filled, so 0 doubles as the empty-slot marker, and a group id of 0
        // always counts as present and is never returned.
        int[] ids = new int[count];
        int distinctCount = 0;
        // Each outer pass stores the first group id not yet in ids; e.g. groups [5,5,7] fill ids
        // as [5,7,0]. Once a pass finds none, every later pass finds none too.
        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < count; j++)
            {
                int currentGroup = records[j].groupId;
                boolean found = false;
                for (int k = 0; k < ids.length; k++)
                {
                    if (ids[k] == currentGroup) { found = true; break; }
                }
                if (!found)
                {
                    ids[i] = records[j].groupId;
                    break;
                }
            }
        }

        for (int i = 0; i < ids.length; i++)
            if (ids[i] != 0) distinctCount++;

        // Filled slots form a prefix, so copying the first distinctCount entries returns the ids
        // in first-seen order.
        int[] result = new int[distinctCount];
        for (int i = 0; i < distinctCount; i++)
            result[i] = ids[i];

        return result;
    }

    // one row of the table: a record of group groupId with three values
    public static final class RecordEntry
    {
        public int id;
        public int groupId;
        public short statOne;
        public int statTwo;
        public int statThree;

        public RecordEntry(RecordTable owner, int id, int groupId, short statOne, int statTwo, int statThree)
        {
            this.id = id;
            this.groupId = groupId;
            this.statOne = statOne;
            this.statTwo = statTwo;
            this.statThree = statThree;
        }
    }
}
