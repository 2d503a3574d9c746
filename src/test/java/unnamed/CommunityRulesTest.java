package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the friends and guild jobs rest on, in the client's decoders (ItemPacket, ConfigPacket, EventInfo). */
public class CommunityRulesTest {

    /** A received packet: the type, the status byte and a body written with the client's own writers. */
    static Packet packet(int type, int status, Packet body) {
        Packet p = new Packet(type);
        p.setStatus((byte) status);
        // A body with nothing written (the new Packet() passed below) becomes an empty array, so
        // decode never gets a null body.
        p.setBody(body.getBody() == null ? new byte[0] : body.toArray());
        return p;
    }

    // The friend list names the referrer (the entry whose flag is set) and only an online entry carries where it
    // is; the blacklist's online entry reads its fields in its own order (text, int, rank)
    @Test
    public void friendListsAndTheReferrer() {
        ItemPacket friends = new ItemPacket(13);
        Packet b = new Packet();
        b.writeShort((short) 2);
        // A friend entry is id, name, the referrer flag, then the online byte; only online entries
        // go on to the place text, option byte and int.
        b.writeInt(7001); b.writeString("ThanhLong"); b.writeByte((byte) 0); b.writeByte((byte) 1);
        b.writeString("Làng"); b.writeByte((byte) 2); b.writeInt(15);
        // Offline with the flag set: no place text is read, and this entry becomes the referrer.
        b.writeInt(7002); b.writeString("BạchHổ"); b.writeByte((byte) 1); b.writeByte((byte) 0);
        friends.decode(packet(0x0D05, 0, b));
        assertTrue(friends.hasItems);
        assertEquals(2, friends.itemCount);
        assertEquals("Làng", friends.getEntry(0).text);
        assertEquals(2, friends.getEntry(0).option);
        assertNull(friends.getEntry(1).text);
        assertSame(friends.getEntry(1), friends.selectedItem);

        Packet none = new Packet();
        // A zero count with no entries after it.
        none.writeShort((short) 0);
        friends.decode(packet(0x0D05, 0, none));
        assertNull(friends.selectedItem); // a new list without a referrer forgets the old one

        b = new Packet();
        b.writeShort((short) 1);
        b.writeInt(7004); b.writeString("HuyềnVũ"); b.writeByte((byte) 1);
        // On the blacklist (0x0D07) the online fields come as text, int, then the rank byte that
        // ends up in option.
        b.writeString("Làng"); b.writeInt(5); b.writeByte((byte) 1);
        friends.decode(packet(0x0D07, 0, b));
        assertEquals(1, friends.slotStoreCount);
        assertEquals(1, friends.getItem(0).option);

        // An empty body with a non-zero status is read as a result code, not as a list.
        friends.decode(packet(0x0D01, 3, new Packet()));
        assertTrue(friends.hasResult);
        assertEquals(3, friends.resultCode); // "already a friend"
    }

    // The guild: 0x1303 status 0 makes the role a member (its position gates the leader's menu), status 1 takes it
    // out (the guild menu then says "not in a guild"); a member row reads the position on the member list (0x1323)
    // and the contribution on the contribution list (0x1359)
    @Test
    public void guildMembershipAndRows() {
        ConfigPacket guild = new ConfigPacket(19);
        // -1 before any guild packet: not in a guild.
        assertEquals(-1, guild.sourceKind);
        Packet b = new Packet();
        b.writeString("ThiênHạ"); b.writeByte((byte) 0); b.writeString("Hội Trưởng");
        b.writeByte((byte) 1); b.writeByte((byte) 1); b.writeInt(1);
        guild.decode(packet(0x1303, 0, b));
        assertEquals(0, guild.sourceKind);
        assertEquals("ThiênHạ", guild.sourceName);
        assertArrayEquals(new byte[] {1}, guild.sourceData);
        guild.decode(packet(0x1303, 1, new Packet()));
        assertEquals(-1, guild.sourceKind);
        assertTrue(guild.closeRequested);

        Packet row = new Packet();
        row.writeInt(7001); row.writeString("ThanhLong"); row.writeByte((byte) 2); row.writeInt(15);
        row.writeByte((byte) 5); row.writeByte((byte) 1);
        EventInfo member = new EventInfo(packet(0x1323, 0, row));
        assertEquals(5, member.subKind);
        assertEquals(1, member.level);
        row = new Packet();
        row.writeInt(7001); row.writeString("ThanhLong"); row.writeByte((byte) 2); row.writeInt(15);
        // On the contribution list the row goes on with an int contribution and one byte, where
        // the member list has two bytes.
        row.writeInt(300); row.writeByte((byte) 0);
        EventInfo giver = new EventInfo(packet(0x1359, 0, row));
        assertEquals(300, giver.extra);
        assertEquals(0, giver.level);
    }
}
