/*
 * Sends on channel 0. It has an idle command (48) with no body and a position update (32). Its
 * public result fields are never assigned in this class.
 */
package unnamed;

public final class InputPacket extends Connection2
{
    public boolean listReceived;
    public RecordTable2 inputConfig;
    public IntPairPacket createResult;
    public boolean selectReceived;
    public byte selectResult;
    public boolean loginReceived;
    public byte loginResult;
    public String[] roleDescriptions;
    public boolean hasSkip;
    public byte skipKind;
    public boolean requestReplyReady;
    public byte requestReplyCode;
    public TriggerList goods;
    public TextPacket response;
    
    public InputPacket(final int connId) {
        super(0);
    }
    
    public final void sendIdle() {
        final Packet pkt = new Packet();
        pkt.setCommand(48);
        this.send(pkt);
    }
    
    public final void sendPosition(final boolean enabled, final short x, final short y, final byte direction) {
        final Packet pkt = new Packet();
        pkt.setCommand(32);
        // `enabled` true is sent as status 0 and false as status 1. The body is sized exactly for
        // two shorts and a byte (2+2+1 = 5).
        pkt.setStatus((byte)(enabled ? 0 : 1));
        pkt.setBody(new byte[5]);
        pkt.writeShort(x);
        pkt.writeShort(y);
        pkt.writeByte(direction);
        this.send(pkt);
    }
}
