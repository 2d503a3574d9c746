package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import org.junit.Test;

/** Rules the NPC trade jobs rest on: which bag items each forge slot takes, and how a repair bill adds up. */
public class TradeRulesTest {

    /** An item as the server writes it (InventoryItem.parse), with the fields the forge looks at. */
    static InventoryItem item(int type, int subType, int group, int sockets, int maxStack) {
        // Fields go in the order InventoryItem.parse reads them; a field added or moved there
        // shifts every later one, and the built item no longer carries the arguments given here.
        ByteStream b = new ByteStream();
        b.writeShort((short) 1);
        b.writeInt(1000);
        b.writeShort((short) 1);
        b.writeString("x");
        b.writeString("");
        b.writeShort((short) type);
        b.writeShort((short) subType);
        // group, category, kind, slot, tier, count, max stack, flags, status, trade, upgrade, sockets, rank
        for (int v : new int[] {group, 0, group, group, 0, 1, maxStack, 0, 0, 0, 0, sockets, 0}) {
            b.writeByte((byte) v);
        }
        for (int v : new int[] {10, 10, 50, 100}) {
            b.writeInt(v);
        }
        b.writeByte((byte) 0);
        Packet p = new Packet();
        p.setBody(b.toArray());
        return InventoryItem.parse(p);
    }

    /**
     * The forge's slot is its private byte field cursor, set by reflection. Each call builds a new
     * DeckEditor, so no slot or item carries over from one check to the next.
     */
    static boolean takes(int mode, int cursor, InventoryItem it) throws Exception {
        DeckEditor forge = new DeckEditor(mode);
        Field f = DeckEditor.class.getDeclaredField("cursor");
        f.setAccessible(true);
        f.setByte(forge, (byte) cursor);
        return forge.accepts(it);
    }

    @Test
    public void eachForgeSlotTakesItsKindOfItem() throws Exception {
        // Each pair differs in one field only: socketed and noSocket in sockets, notWorn in group
        // 0. A failed check therefore points at that field.
        InventoryItem socketed = item(100, 100, 1, 1, 1), noSocket = item(100, 100, 1, 0, 1);
        InventoryItem armour = item(200, 200, 1, 0, 1), ring = item(400, 400, 1, 0, 1), notWorn = item(100, 100, 0, 1, 1);
        InventoryItem gem = item(700, 804, 0, 0, 20), stone = item(700, 805, 0, 0, 20), charm = item(700, 809, 0, 0, 20);
        InventoryItem ore = item(700, 0, 0, 0, 50), potion = item(10, 0, 0, 0, 20);

        // inlay: equipment with a free socket, then a gem, then materials
        assertTrue(takes(0, 0, socketed));
        assertFalse(takes(0, 0, noSocket));
        assertFalse(takes(0, 0, notWorn));
        assertTrue(takes(0, 1, gem));
        assertFalse(takes(0, 1, stone));
        assertTrue(takes(0, 2, ore));
        assertFalse(takes(0, 2, potion));
        // craft: only luck charms may be added
        assertTrue(takes(1, 3, charm));
        assertFalse(takes(1, 3, ore));
        // upgrade: weapons and armour up to type 300, a stone, charms in the extra slots only
        assertTrue(takes(2, 0, armour));
        assertFalse(takes(2, 0, ring));
        assertTrue(takes(2, 1, stone));
        assertFalse(takes(2, 1, gem));
        assertFalse(takes(2, 2, charm));
        assertTrue(takes(2, 5, charm));
        // enchant: equipment up to type 400, charms from slot 4
        assertTrue(takes(3, 0, ring));
        assertFalse(takes(3, 0, notWorn));
        assertTrue(takes(3, 4, charm));
        assertFalse(takes(3, 1, charm));
    }

    @Test
    public void repairBillAddsTheWornCostToEachItemsCost() {
        ByteStream b = new ByteStream();
        b.writeInt(60);                       // the worn equipment
        // Then the count, and per entry an id (short) and a cost (int). The sum is 60 + 10 + 25 =
        // 95, over 2 entries, and the second id is 6.
        b.writeShort((short) 2);
        b.writeShort((short) 5);
        b.writeInt(10);
        b.writeShort((short) 6);
        b.writeInt(25);
        Packet p = new Packet(0x0509);
        p.setBody(b.toArray());
        // The group state is shared. hasFourth is cleared before the dispatch so the checks see
        // this reply, and cleared again at the end so later tests start without it.
        TurnPacket turn = PacketRouter.getGroupState();
        turn.hasFourth = false;
        PacketRouter.dispatchPacket(p);
        assertTrue(turn.hasFourth);
        assertEquals(95, turn.sumFourth);
        assertEquals(2, turn.countFourth);
        assertEquals(6, turn.idsFourth[1]);

        turn.hasFourth = false;
    }
}
