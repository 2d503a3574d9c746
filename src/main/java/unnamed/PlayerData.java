/*
 * Keeps the last decoded reply of each activity request in public fields, each paired with a flag
 * that decode sets to true once the data is in; this class never clears those flags, so callers
 * reset them before waiting for the next reply.
 */
package unnamed;

// Module 23: online activities (SelectionScreen). 0x1700 -> 0x1701 the current activity,
// 0x1702 [short id] -> 0x1703 its text, 0x1704 -> 0x1705 the two lists, 0x1706 [side, id] -> 0x1707 result.
public final class PlayerData extends Connection2 {
    public boolean infoReady;
    public int selectedId;
    public String selectedName;

    public boolean textReady;
    public String messageText;

    public boolean dialogPending;
    public byte leftCount;
    public short[] leftIds;
    public String[] leftLabels;
    public String[] leftValues;
    public byte rightCount;
    public short[] rightIds;
    public String[] rightLabels;
    public String[] rightValues;

    public boolean pendingResult;
    public String pendingMessage;

    public PlayerData(int group) {
        super(group);
    }

    /**
     * Passes a packet the caller built straight to send, for requests this class has no builder of
     * its own for.
     */
    public final void sendPacket(Packet packet) {
        this.send(packet);
    }

    // joins activity id of the left (0) or right (1) list
    public final void setChoice(byte side, byte id) {
        // The body is the side byte, then the id byte; the reply arrives as case 7 of decode.
        Packet packet = new Packet(6);
        packet.writeByte(side);
        packet.writeByte(id);
        this.send(packet);
    }

    public final void decode(Packet packet) {
        byte mode = packet.getStatus();
        switch (packet.getCommand() & 0xff) {
            case 1:
                // Status 0 means an activity is running; any other status carries no body, and
                // selectedId -1 marks that none is, while selectedName keeps its earlier value.
                if (mode == 0) {
                    this.selectedId = packet.readShort();
                    this.selectedName = packet.readString();
                } else {
                    this.selectedId = -1;
                }
                this.infoReady = true;
                return;
            case 3:
                this.messageText = packet.readString();
                this.textReady = true;
                return;
            case 5:
                // Each list is a signed count byte followed by that many entries of short id,
                // label and value; the right list's count comes only after the whole left list, so
                // the reads must stay in this order.
                this.leftCount = packet.readByte();
                this.leftIds = new short[this.leftCount];
                this.leftLabels = new String[this.leftCount];
                this.leftValues = new String[this.leftCount];
                for (int i = 0; i < this.leftCount; i++) {
                    this.leftIds[i] = packet.readShort();
                    this.leftLabels[i] = packet.readString();
                    this.leftValues[i] = packet.readString();
                }
                this.rightCount = packet.readByte();
                this.rightIds = new short[this.rightCount];
                this.rightLabels = new String[this.rightCount];
                this.rightValues = new String[this.rightCount];
                for (int i = 0; i < this.rightCount; i++) {
                    this.rightIds[i] = packet.readShort();
                    this.rightLabels[i] = packet.readString();
                    this.rightValues[i] = packet.readString();
                }
                this.dialogPending = true;
                return;
            case 7:
                // The result text of setChoice; the reply's status byte is not read here.
                this.pendingMessage = packet.readString();
                this.pendingResult = true;
                return;
        }
    }
}
