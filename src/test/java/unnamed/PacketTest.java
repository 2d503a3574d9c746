package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.junit.Test;

/** The packet type a module sends, and the 14-byte header SocketClient writes and reads. */
public class PacketTest {

    /**
     * A packet type below 0x100 is a sub-command: Connection2 puts its module group in the high
     * byte, so 0x34 from group 0x12 goes out as 0x1234. A type of 0x100 or more is sent unchanged.
     */
    @Test
    public void subCommandIsCompletedWithTheModuleGroup() {
        SocketClient idle = new SocketClient();
        idle.disable();   // the sender's thread finds no host and ends; the login packet stays queued
        // The router's sender and the static sequence are shared by every test, so both are saved
        // here and put back in the finally block.
        PacketSender sender = new PacketSender(idle, false), before = PacketRouter.getInstance().sender;
        int sequence = PacketSender.getSequence();
        PacketRouter.getInstance().sender = sender;
        // Every packet sent after this takes sequence 77; the assert below checks the first one.
        PacketSender.setSequence(77);
        try {
            Packet sub = new Packet(0x34), last = new Packet(0xFF), full = new Packet(0x0520);
            Connection2 module = new Connection2(0x12);
            module.send(sub); module.send(last); module.send(full);
            assertEquals(0x1234, sub.getCommand());
            assertEquals(0x12FF, last.getCommand());
            assertEquals(0x0520, full.getCommand());    // a full type is left as is
            assertEquals(77, sub.getSequence());
            // Four, not three: the login packet that the disabled client never sent is still at
            // the head of the queue.
            assertEquals(4, sender.queueSize());
        } finally {
            PacketRouter.getInstance().sender = before;
            PacketSender.setSequence(sequence);
        }
    }

    @Test
    public void headerWrittenIsReadBack() throws Exception {
        SocketClient client = new SocketClient();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        // The output stream is set by reflection so that writePacket writes into a byte array
        // without a socket.
        Field out = SocketClient.class.getDeclaredField("outputStream");
        out.setAccessible(true);
        out.set(client, new DataOutputStream(wire));

        Packet p = new Packet(0x80F2);
        p.setSequence(0x01020304);
        p.setMarker((byte) 5); p.setFlags((byte) -1); p.setOption((byte) 7); p.setStatus((byte) -3);
        p.writeInt(-2);
        p.writeString("ok");
        client.writePacket(p);
        client.writePacket(new Packet(242));             // no body: the header alone

        byte[] bytes = wire.toByteArray();
        // One 14-byte header with an 8-byte body (the int plus the string's 4 bytes), then a bare
        // 14-byte header for the packet with no body.
        assertEquals(14 + 8 + 14, bytes.length);
        // The header is little-endian: command 0x80F2 as F2 80, body length 8 as four bytes,
        // sequence 0x01020304 as 04 03 02 01, then marker, flags, option and status one byte each.
        assertArrayEquals(new byte[] {(byte) 0xF2, (byte) 0x80, 8, 0, 0, 0, 4, 3, 2, 1, 5, -1, 7, -3},
                Arrays.copyOf(bytes, 14));

        client.inputStream = new DataInputStream(new ByteArrayInputStream(bytes));
        Packet back = new Packet(), beat = new Packet();
        client.receivePacket(back);
        client.receivePacket(beat);
        assertEquals(0x80F2, back.getCommand());
        assertEquals(0x01020304, back.getSequence());
        assertArrayEquals(new byte[] {-1, 7, -3}, new byte[] {back.getFlags(), back.getOption(), back.getStatus()});
        assertEquals(-2, back.readInt());
        assertEquals("ok", back.readString());
        // The position after reading matches the body length, so the two reads used up the body
        // exactly.
        assertEquals(back.getBodyLength(), back.getPosition());
        assertEquals(242, beat.getCommand());
        assertEquals(0, beat.getBodyLength());
    }
}
