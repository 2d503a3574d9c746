package unnamed;

/**
 * A hero's equipment layers as sent by the server: the style byte (1 and 3 swap the attack poses,
 * 3 also adds the sword belt at level 5) and, per layer slot 0..7, the layer type, the image path
 * and the sprite (.bin) path. Slots the packet leaves out keep their previous contents.
 */
public final class HeroSprites {
    public byte layerCount;
    public byte[] layerTypes = new byte[8];
    public String[] imagePaths = new String[8];
    public String[] binPaths = new String[8];

    /** Reads the style byte, then a count of (slot, type, image path, bin path) entries. */
    public final void readFrom(Packet packet) {
        this.layerCount = packet.readByte();
        byte count = packet.readByte();
        for (int i = 0; i < count; i++) {
            byte slot = packet.readByte();
            this.layerTypes[slot] = packet.readByte();
            this.imagePaths[slot] = packet.readString();
            this.binPaths[slot] = packet.readString();
        }
    }
}
