package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Item lists are read item after item: each InventoryItem.parse must take exactly its own bytes. */
public class InventoryItemTest {

    /**
     * Writes one item in the exact field order InventoryItem.parse reads it. A field added,
     * dropped or reordered here shifts every later read, including the second item and the
     * trailing short.
     */
    static void writeItem(ByteStream b, int id, String name, int count, int maxStack, int flags, int effects) {
        b.writeShort((short) id);
        b.writeInt(900001);                  // template id
        b.writeShort((short) 31);            // icon id
        b.writeString(name);
        b.writeString("");                   // description
        b.writeInt(0x00020064);              // type 100, sub-type 2
        // group, category, kind, slot, tier, count, max stack, flags, status, trade, upgrade, materials, rank
        for (int v : new int[] {1, 2, 3, 4, 3, count, maxStack, flags, 0, 0, 2, 0, 5}) b.writeByte((byte) v);
        for (int v : new int[] {1500, 15000, 40, 60}) b.writeInt(v);   // prices, durability, max
        // The count byte says how many effect blocks follow. Each block here carries two int
        // values, which is why the sword's first effect row reads back as {10, -20}.
        b.writeByte((byte) effects);         // each effect: id, value count, values
        for (int e = 0; e < effects; e++) {
            b.writeShort((short) 7);
            b.writeByte((byte) 2);
            b.writeInt(10);
            b.writeInt(-20);
        }
    }

    @Test
    public void itemsAreReadInTheOrderTheServerWritesThem() {
        ByteStream b = new ByteStream();
        // The sword's flags are 1 | 4 = 5 and the coat's are 2. The assertions below tie these
        // values to bound, locked, special and depositable.
        writeItem(b, 1201, "Kiếm sắt", 5, 20, 1 | 4, 1);
        writeItem(b, -3, "Áo", 1, 1, 2, 0);
        // A marker read back after both items. If either parse takes too few or too many bytes,
        // this comes out as some other value.
        b.writeShort((short) 0x7E7E);        // the caller's own field after the items
        Packet p = new Packet();
        p.setBody(b.toArray());

        InventoryItem sword = InventoryItem.parse(p);
        assertEquals(1201, sword.getId());
        assertEquals(5, sword.getSlot());
        assertEquals("Kiếm sắt +2", sword.getDisplayName());
        assertEquals(InventoryItem.colorPalette[3], sword.getColor());
        assertTrue(sword.isBound() && sword.info.isLocked() && sword.info.isSpecial() && !sword.info.isDepositable());
        assertArrayEquals(new int[] {10, -20}, sword.info.getEffectTable().getValues()[0]);

        InventoryItem coat = InventoryItem.parse(p);
        assertEquals(-3, coat.getId());
        assertEquals("Áo", coat.getName());
        assertTrue(!coat.isBound() && coat.info.isDepositable() && !coat.info.isLocked());
        assertEquals(0x7E7E, p.readShort());
    }
}
