package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** The rules the world jobs rest on: the world map's places, the quest log's progress, the walk to a target. */
public class WorldRulesTest {

    /** A reply as the client's reader hands it on: type, status, little-endian body. */
    static Packet reply(int type, int status, byte[] body) {
        // Status and body are set on the packet the way the reader leaves them, so decode sees a
        // finished reply.
        Packet p = new Packet(type);
        p.setStatus((byte) status);
        p.setBody(body);
        return p;
    }

    static byte[] str(String s) {
        // Packet strings are a two-byte little-endian byte count, then the UTF-8 bytes. "abc"
        // gives 03 00 61 62 63, and a Vietnamese letter takes more than one byte.
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[b.length + 2];
        out[0] = (byte) b.length;
        out[1] = (byte) (b.length >> 8);
        System.arraycopy(b, 0, out, 2, b.length);
        return out;
    }

    // A place of the world map (SceneNode, kind 0, no pictures); endX is the map it leads to, 1 marks a region
    static void node(DataOutputStream o, int endX, boolean group, String label) throws Exception {
        o.writeByte(0);
        o.writeShort(0);
        o.writeShort(0);
        o.writeShort(endX);
        o.writeByte(0);
        o.writeByte(group ? 1 : 0);
        o.writeByte(1);
        o.writeShort(10);
        o.writeShort(20);
        o.writeByte(0); // no wires
        o.writeByte(1);
        o.writeUTF(label);
        o.writeByte(1);
        o.writeShort(0);
        o.writeByte(0);
        o.writeShort(0); // no pictures
        o.writeShort(0);
        o.writeByte(0);
        o.writeByte(0);
        o.writeUTF("");
        o.writeInt(0);
        o.writeInt(0);
        o.writeInt(0);
        o.writeShort(0);
    }

    // The world map opens where the player stands: the group holding his map's place, focused on it; a map with no
    // place (or a region marker's id) opens on the group of that region or the top
    @Test
    public void worldMapOpensOnThePlayersPlace() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(bytes);
        // Each group opens with its node count, and a region node's child group follows it. Here
        // the top holds one region, that region holds one region, and that one holds two places.
        o.writeByte(1);
        node(o, 0, true, "Thế Giới");
        o.writeByte(1);
        node(o, 1, true, "Trung Nguyên");
        o.writeByte(2);
        node(o, 2, false, "Rừng Trúc");
        node(o, 3, false, "Núi Lửa");
        SceneGroup root = new SceneGroup(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), 0);
        SceneGroup cities = root.findSceneByExit((short) 3);
        // Groups are numbered from 0 at the top, so the group of the two places is 2.
        assertEquals(2, cities.sceneId);
        assertEquals("Núi Lửa", cities.nodes[cities.currentIndex].label);
        // The places' group hangs under the Trung Nguyên group, which is the child of the top's
        // only node.
        assertSame(root.nodes[0].childGroup, cities.parentScene);
        assertEquals(1, root.findSceneByExit((short) 1).sceneId); // the region marker
        assertSame(root, root.findSceneByExit((short) 9)); // no such place: the top
    }

    // A quest of the log shows its kills while under way, "done" once the server says so (0x0701 entries)
    @Test
    public void questLogShowsProgress() throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Little-endian: 0x03E9 = 3 * 256 + 233 = 1001.
        b.write(new byte[] {(byte) 0xE9, 3, 0, 0}); // 1001
        b.write(str("Diệt Gà Rừng"));
        b.write(new byte[] {2, 0, 0, 0, 0, 1, 1, 0, 2, 0}); // level 2, under way: one count, 1 of 2
        b.write(str("Gà Rừng"));
        b.write(str(""));
        b.write(new byte[4]);
        MonsterDrop underWay = new MonsterDrop(reply(0x0701, 0, b.toByteArray()), (byte) 0);
        assertEquals("Diệt Gà Rừng(1/2)", underWay.describeCount());
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(new byte[] {(byte) 0xE9, 3, 0, 0});
        d.write(str("Diệt Gà Rừng"));
        // The same level 2 (four bytes), then status 1, done, with no count following.
        d.write(new byte[] {2, 0, 0, 0, 1});
        MonsterDrop done = new MonsterDrop(reply(0x0701, 0, d.toByteArray()), (byte) 0);
        assertEquals("Diệt Gà Rừng(" + UiMessages.completed + ")", done.describeCount());
    }

    // 0x5817: agreed, the tile to walk to (the world scene closes the screens on rebuildFlag); refused, the reason
    @Test
    public void walkToTargetReply() throws Exception {
        GameState world = new GameState(88);
        // An agreed reply's body is the target tile, x 7 and y 4.
        world.decode(reply(0x5817, 0, new byte[] {7, 4}));
        assertTrue(world.rebuildFlag && world.noticePending);
        assertEquals(0, world.noticeKind);
        assertEquals(7, world.targetX);
        assertEquals(4, world.targetY);
        world.rebuildFlag = false;
        // A refused reply's body is the reason as a packet string.
        world.decode(reply(0x5817, 1, str("Mục tiêu không ở bản đồ này.")));
        assertEquals(1, world.noticeKind);
        assertEquals("Mục tiêu không ở bản đồ này.", world.noticeText);
        assertEquals(-1, world.selectedId);
    }
}
