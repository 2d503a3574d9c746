package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The byte codecs behind SocketClient's 14-byte header and every packet body. */
public class ByteCodecTest {

    @Test
    public void headerFieldsKeepSignAndHighBytes() {
        byte[] header = new byte[14];
        System.arraycopy(TimedNode.shortToBytes((short) 0x80F2), 0, header, 0, 2);
        System.arraycopy(TimedNode.intToBytes(-2), 0, header, 2, 4);
        System.arraycopy(TimedNode.intToBytes(0x12345678), 0, header, 6, 4);
        // Masking gives the unsigned 0x80F2 (33010); the plain short is -32526, which the next
        // line checks.
        assertEquals(0x80F2, TimedNode.readShort(0, header) & 0xFFFF);
        assertEquals((short) 0x80F2, TimedNode.readShort(0, header));
        // -2 must come back whole, so all four bytes, FE FF FF FF, are read and combined.
        assertEquals(-2, TimedNode.readInt(2, header));
        assertEquals(0x12345678, TimedNode.readInt(6, header));
        // 0x78 fits in a positive byte, so the byte equals the int 0x78 without masking.
        assertEquals(0x78, header[6]);  // low byte first, as the server stand-in writes it
    }

    @Test
    public void streamReadsBackWhatItWrote() {
        ByteStream out = new ByteStream();
        out.writeByte((byte) -7);
        out.writeShort((short) -300);
        out.writeInt(Integer.MIN_VALUE);
        out.writeString("Tài khoản");
        out.writeString("");
        out.writeInt(42);

        ByteStream in = new ByteStream();
        in.setBuffer(out.toArray());
        assertEquals(-7, in.readByte());
        assertEquals(-300, in.readShort());
        assertEquals(Integer.MIN_VALUE, in.readInt());
        assertArrayEquals(new String[] {"Tài khoản", ""}, in.readStrings(2));
        assertEquals(42, in.readInt());
        // Position equals limit only if each string, the empty one too, took exactly the bytes it
        // was written with.
        assertEquals(in.getLimit(), in.getPosition());
    }
}
