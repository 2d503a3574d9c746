/*
 * Reads and writes primitive values and strings over one byte array, using a single cursor that
 * both reads and writes advance. setBuffer wraps existing bytes for reading, and sets the limit to
 * the array's length. The write methods copy bytes in at the cursor and grow the array when it is
 * too short. After each write the limit is pulled back to the cursor, so toArray returns just the
 * written bytes. Byte order and string encoding come from TimedNode helpers.
 */
package unnamed;

public class ByteStream {

    private byte[] buffer;
    private int position;
    /**
     * Count of valid bytes; toArray copies exactly this many from the start of the array.
     */
    private int limit = 0;

    public final void reset() {
        this.limit = 0;
        this.position = 0;
        this.buffer = null;
    }

    public final byte[] getBuffer() {
        return this.buffer;
    }

    public final byte[] toArray() {
        byte[] result = new byte[this.limit];
        System.arraycopy(this.buffer, 0, result, 0, this.limit);
        return result;
    }

    /**
     * Leaves the cursor where it is, so call reset first when reusing a stream; a null buffer
     * keeps the previous limit.
     */
    public final void setBuffer(byte[] buffer) {
        this.buffer = buffer;
        if (buffer != null) {
            this.limit = buffer.length;
        }
    }

    public final int getLimit() {
        return this.limit;
    }

    public final int getPosition() {
        return this.position;
    }

    private void advance(int bytes) {
        this.position += bytes;
    }

    public final byte readByte() {
        byte value = this.buffer[this.position];
        advance(1);
        return value;
    }

    public final short readShort() {
        short value = TimedNode.readShort(this.position, this.buffer);
        advance(2);
        return value;
    }

    public final int readInt() {
        int value = TimedNode.readInt(this.position, this.buffer);
        advance(4);
        return value;
    }

    /**
     * Reads the two-byte length first, then hands TimedNode the offset of that length field rather
     * than of the text. Finally it skips the length bytes, so the cursor ends just after the
     * string.
     */
    public final String readString() {
        short length = readShort();

        String result = TimedNode.readUtf8String(this.position - 2, this.buffer);

        advance(length);
        return result;
    }

    /**
     * Three cases. An empty stream adopts the given array itself. A too-short array is replaced by
     * one sized exactly to position plus data, keeping the old first position bytes. Otherwise the
     * bytes are copied in place. For example, 8 bytes written at position 96 of a 100-byte array
     * grow it to 104 bytes.
     */
    public final void writeBytes(byte[] data) {
        if (this.buffer == null) {
            this.buffer = data;
        } else if (this.buffer.length < this.position + data.length) {
            byte[] newBuffer = new byte[this.position + data.length];
            System.arraycopy(this.buffer, 0, newBuffer, 0, this.position);
            System.arraycopy(data, 0, newBuffer, this.position, data.length);
            this.buffer = newBuffer;
        } else {
            System.arraycopy(data, 0, this.buffer, this.position, data.length);
        }

        this.position += data.length;
        // Writing truncates: the limit drops to the end of this write even if later bytes exist.
        // So a 100-byte scratch array that receives 10 written bytes yields 10 bytes from toArray.
        this.limit = this.position;
    }

    public final void writeString(String str) {
        byte[] encoded = TimedNode.encodeLengthPrefixed(str);
        writeBytes(encoded);
    }

    public final void writeByte(byte value) {
        byte[] single = new byte[1];
        single[0] = value;
        writeBytes(single);
    }

    public final void writeInt(int value) {
        byte[] bytes = TimedNode.intToBytes(value);
        writeBytes(bytes);
    }

    public final void writeShort(short value) {
        byte[] bytes = TimedNode.shortToBytes(value);
        writeBytes(bytes);
    }

    public final byte[] readBytes(int count) {
        byte[] result = new byte[count];
        for (int i = 0; i < count; i++) {
            result[i] = readByte();
        }
        return result;
    }

    public final short[] readShorts(int count) {
        short[] result = new short[count];
        for (int i = 0; i < count; i++) {
            result[i] = readShort();
        }
        return result;
    }

    public final int[] readInts(int count) {
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            result[i] = readInt();
        }
        return result;
    }

    public final String[] readStrings(int count) {
        String[] result = new String[count];
        for (int i = 0; i < count; i++) {
            result[i] = readString();
        }
        return result;
    }

}
