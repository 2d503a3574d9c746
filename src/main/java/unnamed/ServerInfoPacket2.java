/*
 * Decodes four reply types on channel 12 into public fields, each followed by a flag set after its
 * data: two names, a note, groups of shop items, and a tag. It also sends a four-byte settings
 * request (3078, which is 12*256+6) and a reset request with no body (3072, which is 12*256).
 */
package unnamed;

public final class ServerInfoPacket2 extends Connection2
{
    public boolean hasNames;
    public String firstName;
    public String secondName;
    public boolean hasNote;
    public String note;
    public boolean hasSlots;
    public short[] slotSizes;
    public Inventory[] slotGroups;
    public boolean hasTag;
    public String tag;
    private byte slotCount;
    
    public ServerInfoPacket2(final int connId) {
        super(12);
    }
    
    @Override
    public final void decode(final Packet packet) {
        switch (packet.getCommand() & 0xFF) {
            case 1: {
                this.firstName = packet.readString();
                this.secondName = packet.readString();
                this.hasNames = true;
                break;
            }
            case 3: {
                this.note = packet.readString();
                this.hasNote = true;
                break;
            }
            case 5: {
                // Layout: a group count byte, then for each group a short item count followed by
                // that many `ShopItem` records. For example, the counts 2, then 3 and 1, give two
                // `Inventory` objects holding three items and one item.
                this.slotCount = packet.readByte();
                this.slotSizes = new short[this.slotCount];
                this.slotGroups = new Inventory[this.slotCount];
                for (int i = 0; i < this.slotCount; ++i) {
                    final short count = (this.slotSizes[i] = packet.readShort());
                    final Inventory slot = this.slotGroups[i] = new Inventory(count);
                    for (int j = 0; j < count; ++j) {
                        slot.appendItem(new ShopItem(packet));
                    }
                }
                this.hasSlots = true;
                break;
            }
            case 7: {
                this.tag = packet.readString();
                this.hasTag = true;
                break;
            }
        }
    }
    
    public final void sendSettings(final byte first, final byte second, final byte third, final byte fourth) {
        final Packet pkt = new Packet(3078);
        pkt.writeByte(first);
        pkt.writeByte(second);
        pkt.writeByte(third);
        pkt.writeByte(fourth);
        this.send(pkt);
    }
    
    public final void sendReset() {
        this.send(new Packet(3072));
    }
}
