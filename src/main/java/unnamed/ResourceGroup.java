package unnamed;

// One entry of the resource table of a 0xFF01 reply: an RMS store id and the names of its files.
public final class ResourceGroup {
    public byte rmsId;
    public byte count;
    public String[] names;

    public ResourceGroup(ResourcePacket owner, Packet packet) {
        this.rmsId = packet.readByte();
        this.count = packet.readByte();
        this.names = packet.readStrings(this.count);
    }
}
