/*
 * Part of the game server stand-in (see GameServer): what the client holds of the chosen character (its bag,
 * equipment, money and key settings) and the NPCs of its map, written in the layouts the client's decoders read.
 */
package stubserver;

import java.io.IOException;

final class Player {
    private Player() {
    }

    /** An item as ItemInfo2.parse reads it (InventoryItem.parse). */
    static GameServer.Out item(GameServer.Out o, World.Item it) {
        World.ItemTemplate t = it.template;
        o.i16(it.id).i32(t.templateId).i16(t.icon).str(t.name).str(t.description).i16(t.type).i16(t.subType);
        int equipment = t.slotType > 0 ? 1 : 0; // group and kind code 1: equipment (DeckEditor, ShopScreen filters)
        o.u8(equipment).u8(0).u8(equipment).u8(t.slotType).u8(t.tier).u8(it.count).u8(t.maxStack).u8(t.flags);
        o.u8(0).u8(0).u8(it.upgrade).u8(it.sockets).u8(0); // status, trade flag, upgrade level, free sockets, rank
        o.i32(t.price).i32(t.price * Math.max(1, it.count)).i32(it.durability).i32(t.durability);
        return o.u8(0); // no bonus table
    }

    /** Everything the client holds of the character, sent after the select reply. */
    static void send(GameServer.Connection c, World.Role r) throws IOException {
        synchronized (r) {
            // 0x0311 status 0: the bag (ScenePacket sub 17: short size, short count, the items)
            GameServer.Out bag = new GameServer.Out().i16(r.bagSize).i16(r.bag.size());
            for (World.Item it : r.bag) {
                item(bag, it);
            }
            c.send(0x0311, 0, bag);
            // 0x0313: the equipment (ScenePacket sub 19: byte 1 = clear first, Equipment.readFrom: flags, version,
            // count, per item slot, state, item; then an empty description block)
            GameServer.Out wear = new GameServer.Out().u8(1).u8(0).u8(0);
            int worn = 0;
            for (World.Item it : r.equipment) {
                worn += it == null ? 0 : 1;
            }
            wear.u8(worn);
            for (int slot = 0; slot < r.equipment.length; slot++) {
                if (r.equipment[slot] != null) {
                    item(wear.u8(slot).u8(0), r.equipment[slot]);
                }
            }
            c.send(0x0313, 0, wear.u8(0));
        }
        sendMoney(c, r);
        // 0x0217: the saved settings (MenuScreen.loadSettings): 18 display and channel bytes, the six key
        // actions, the chat colours, the level
        GameServer.Out settings = new GameServer.Out();
        for (byte b : MiscHandler.settings(c.world, r)) {
            settings.u8(b); // as the character last saved them (MiscHandler)
        }
        for (byte b : r.keyActions) {
            settings.u8(b);
        }
        ChatHandler.colours(c, settings);
        c.send(0x0217, 0, settings.u8(r.level));
    }

    /** 0x0323 status -1: all seven currencies at once (ScenePacket sub 35). */
    static void sendMoney(GameServer.Connection c, World.Role r) throws IOException {
        GameServer.Out o = new GameServer.Out();
        synchronized (r) {
            for (int m : r.money) {
                o.i32(m);
            }
        }
        c.send(0x0323, -1, o);
    }

    /** The NPCs of a map as Level.load reads them after the exits (NpcSprite.read each). */
    static void npcs(GameServer.Out o, World w, int map) {
        int count = 0;
        for (World.Npc n : w.npcs) {
            count += n.map == map ? 1 : 0;
        }
        o.u8(count);
        for (World.Npc n : w.npcs) {
            if (n.map != map) {
                continue;
            }
            o.u8(n.x).u8(n.y).i32(0).str(n.name).str("").u8(0).u8(0).u8(0).i32(n.flags);
            o.str(n.talk).u8(0).u8(0); // default message, message chance, no messages
            o.i16(0).u8(0).i16(n.image).i16(n.image).i16(0).u8(0); // interact flag, name/label images, no sprite
        }
    }
}
