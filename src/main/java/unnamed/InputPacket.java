package unnamed;

public final class InputPacket extends Connection2
{
    public boolean hasInput;
    public RecordTable2 inputConfig;
    public IntPairPacket keyState;
    public boolean hasMove;
    public byte moveKind;
    public boolean hasCommand;
    public byte commandKind;
    public String[] commandArgs;
    public boolean hasSkip;
    public byte skipKind;
    public TriggerList controlMode;
    public TextPacket mouseState;
    
    public InputPacket(final int connId) {
        super(0);
    }
    
    public final void sendIdle() {
        final Packet pkt = new Packet();
        pkt.writeCommand(48);
        this.send(pkt);
    }
    
    public final void sendPosition(final boolean enabled, final short x, final short y, final byte direction) {
        final Packet pkt = new Packet();
        pkt.writeCommand(32);
        pkt.writeFlag((byte)(enabled ? 0 : 1));
        pkt.writeBytes(new byte[5]);
        pkt.writeShort(x);
        pkt.writeShort(y);
        pkt.writeByte(direction);
        this.send(pkt);
    }
}
