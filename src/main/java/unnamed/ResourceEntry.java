/*
 * Holds one named resource of a given store type and converts it to and from the record layout
 * ResourceStore keeps: the length-prefixed name followed directly by the raw data bytes. load
 * fetches the data in one of two ways. It either reads bundled files at once, or sends an
 * asynchronous request whose answer arrives in onResult, which also saves it to the store.
 */
package unnamed;

public final class ResourceEntry extends Resource implements Listener {

    private byte type;
    private byte[] data;
    private String name;
    /**
     * One ByteStream shared by parse and parseName; each call resets it before use, so results
     * don't depend on earlier calls.
     */
    private static ByteStream reader = new ByteStream();

    public ResourceEntry(byte type) {
        this.type = type;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final int getDataLength() {
        int len = this.data.length;
        return len;
    }

    /**
     * Returns null when the name cannot be encoded; null data gives a record holding only the
     * name.
     */
    public final byte[] serialize() {
        byte[] nameBytes = TimedNode.encodeLengthPrefixed(this.name);
        if (nameBytes == null) {
            return null;
        }

        int dataLen = 0;
        if (this.data != null) {
            dataLen = this.data.length;
        }

        int totalLen = nameBytes.length + dataLen;

        byte[] result = new byte[totalLen];
        int offset = 0;

        for (int i = 0; i < nameBytes.length; i++) {
            result[offset++] = nameBytes[i];
        }

        for (int i = 0; i < dataLen; i++) {
            result[offset++] = this.data[i];
        }

        return result;
    }

    public static ResourceEntry parse(byte type, byte[] data) {
        ResourceEntry entry = new ResourceEntry(type);

        reader.reset();
        reader.setBuffer(data);

        String name = reader.readString();
        entry.name = name;

        // Everything after the name is data; for example, a 30-byte record whose name field spans
        // 8 bytes leaves 22 data bytes.
        int dataLen = data.length - reader.getPosition();

        byte[] binaryData = reader.readBytes(dataLen);
        entry.data = binaryData;

        return entry;
    }

    public static String parseName(byte[] data) {
        reader.reset();
        reader.setBuffer(data);

        String name = reader.readString();

        return name;
    }

    /**
     * When GameConfig.paused is set, the data is read synchronously and the text state is marked
     * loaded. Otherwise this entry is passed as the listener, and the data arrives later in
     * onResult.
     */
    public final void load() {
        if (GameConfig.paused) {
            ResourceEntry entry = ResourceStore.downloadResource(this.type, this.name, false);
            this.data = entry.data;
            PacketRouter.getTextState().loaded = true;
        } else {
            PacketRouter.getTextState().requestResource(this, this.type, this.name);
        }
    }

    /**
     * Takes only the first part of the bundle, and saves the entry unless paused; a null bundle
     * leaves data unchanged.
     */
    public final void onResult(DataBundle bundle) {
        if (bundle != null) {
            byte[] downloadedData = bundle.getParts()[0];
            this.data = downloadedData;

            if (!GameConfig.paused) {
                ResourceStore.saveResource(this.type, this);
            }
        }
    }

    public final byte getType() {
        return this.type;
    }

}
