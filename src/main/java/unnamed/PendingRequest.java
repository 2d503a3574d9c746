package unnamed;

// A file request of ResourcePacket waiting for its 0xFF03 reply: the RMS store and name of each
// file, and the callback that gets the downloaded bundle.
public final class PendingRequest {
    public byte[] codes;
    public String[] names;
    public Resource strings;

    public PendingRequest(ResourcePacket owner) {
    }
}
