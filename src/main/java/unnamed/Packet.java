package unnamed;

// A network packet: the 14-byte header read and written by SocketClient, and the body as a ByteStream.
// The command (type) is 16 bits: high byte = handler group, low byte = sub-command.
public class Packet extends ByteStream {

    private int command;
    private int sequence;
    private byte marker;
    private byte flags;
    private byte option;
    private byte status;

    public Packet() {
    }

    public Packet(int command) {
        this.command = command;
    }

    public final void setCommand(int command) {
        this.command = command;
    }

    public final int getCommand() {
        return this.command;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setMarker(byte marker) {
        this.marker = marker;
    }

    public final byte getMarker() {
        return this.marker;
    }

    public final void setFlags(byte flags) {
        this.flags = flags;
    }

    public final byte getFlags() {
        return this.flags;
    }

    public final void setOption(byte option) {
        this.option = option;
    }

    public final byte getOption() {
        return this.option;
    }

    // the mode byte of a request, the result code of a reply
    public final void setStatus(byte status) {
        this.status = status;
    }

    public final byte getStatus() {
        return this.status;
    }

    // the body buffer: writes after setBody fill it in place
    public final void setBody(byte[] body) {
        setBuffer(body);
    }

    public final byte[] getBody() {
        return getBuffer();
    }

    public final int getBodyLength() {
        return getLimit();
    }
}
