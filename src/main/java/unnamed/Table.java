package unnamed;

// Base of the tables read from a Packet (RecordTable2, ScriptTable, TriggerList, IntPairPacket, TextPacket):
// kind is the status byte sent before the table (0 = the table data follows).
public abstract class Table {
    /**
     * One signed byte, so a status above 127 reads back as a negative number.
     */
    public byte kind;
}
