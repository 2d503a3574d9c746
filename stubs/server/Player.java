/*
 * Part of the game server stand-in (see GameServer): what the client holds of the chosen character (its bag,
 * equipment, money and key settings) and the NPCs of its map, written in the layouts the client's decoders read.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Player {
    private Player() {
    }

    /** An item as ItemInfo2.parse reads it (InventoryItem.parse). */
    static GameServer.Out item(GameServer.Out o, World.Item it) {
        World.ItemTemplate t = it.template;
        o.i16(it.id).i32(t.templateId).i16(t.icon).str(t.name).str(t.description).i16(t.type).i16(t.subType);
        int equipment = t.slotType > 0 ? 1 : 0; // group and kind code 1: equipment (DeckEditor, ShopScreen filters)
        o.u8(equipment).u8(t.category).u8(t.kindCode > 0 ? t.kindCode : equipment).u8(t.slotType).u8(t.tier).u8(it.count).u8(t.maxStack).u8(t.flags);
        o.u8(0).u8(0).u8(it.upgrade).u8(it.sockets).u8(0); // status, trade flag, upgrade level, free sockets, rank
        o.i32(t.price).i32(t.price * Math.max(1, it.count)).i32(it.durability).i32(t.durability);
        // the bonus table (ChoiceTable.read): byte count, per entry short effect id, byte count of ints, the ints
        List<int[]> bonus = new ArrayList<int[]>();
        if (t.restore != 0) {
            bonus.add(new int[] {t.restore, 0, t.restoreAmount}); // a potion's: the time (0: at once), the total
        }
        bonus.addAll(it.gems); // one per gem inlaid: its effect and numbers, from the gem's inlay row
        o.u8(bonus.size());
        for (int[] entry : bonus) {
            o.i16(entry[0]).u8(entry.length - 1);
            for (int i = 1; i < entry.length; i++) {
                o.i32(entry[i]);
            }
        }
        return o;
    }

    /**
     * A suit piece's set bonus, a table of its own after the item (MonsterInfo.detail, not the item's bonus table of
     * ChoiceTable.read: that is what a use gives): an entry per count of pieces worn from 2 up (short effect, byte n,
     * n ints: SkillEffectHandler.formatMessage); none for an item of no suit. Rows: suitSet.<n>.
     */
    static GameServer.Out suitBonus(GameServer.Out o, World w, int template) {
        String[] set = suitOf(w, template);
        String[] bonus = set == null ? new String[0] : set[1].split(",");
        o.u8(bonus.length);
        for (String b : bonus) {
            String[] v = b.trim().split(":");
            o.i16(Integer.parseInt(v[0])).u8(v.length - 1);
            for (int i = 1; i < v.length; i++) {
                o.i32(Integer.parseInt(v[i]));
            }
        }
        return o;
    }

    private static String[] suitOf(World w, int template) {
        for (String[] f : w.rows("suitSet")) {
            for (String piece : f[0].split(",")) {
                if (Integer.parseInt(piece.trim()) == template) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * The equipment's description block (Equipment.readFrom, after the worn items): per suit with a piece worn, a
     * section (Section: byte count, the worn pieces' slot types, which the details of an item in such a slot show it
     * for; then the bonuses: byte 0 as many pieces worn, 1 not yet, and the set bonus's entry).
     */
    static GameServer.Out suits(GameServer.Out o, World w, World.Role r) {
        List<String[]> sets = w.rows("suitSet");
        GameServer.Out sections = new GameServer.Out();
        int count = 0;
        for (String[] set : sets) {
            GameServer.Out slots = new GameServer.Out();
            int worn = 0;
            synchronized (r) {
                for (World.Item it : r.equipment) {
                    String[] of = it == null ? null : suitOf(w, it.template.templateId);
                    if (of != null && of[0].equals(set[0])) {
                        slots.u8(it.template.slotType);
                        worn++;
                    }
                }
            }
            if (worn == 0) {
                continue;
            }
            count++;
            sections.u8(worn).b.write(slots.bytes(), 0, slots.bytes().length);
            GameServer.Out bonus = suitBonus(new GameServer.Out(), w, Integer.parseInt(set[0].split(",")[0].trim()));
            byte[] b = bonus.bytes();
            sections.u8(b[0]);
            for (int i = 0, at = 1; i < b[0]; i++) { // each entry with its state byte before it
                int n = 3 + b[at + 2] * 4;
                sections.u8(worn >= i + 2 ? 0 : 1).b.write(b, at, n);
                at += n;
            }
        }
        o.u8(count).b.write(sections.bytes(), 0, sections.bytes().length);
        return o;
    }

    /**
     * The character's numbers as Unit.load and SpriteFrame2.parseWithSlot read them: the select reply (0x0019,
     * followed by its in-menu byte) and the role data (0x0201) after a change. Its four bytes after the name are
     * those of the role list: hero type, class (the profession: TeamEditor, DeckEditScreen), hair style and sex
     * (HeroAvatar); the short after the four attributes holds the free attribute points (CharacterScreen).
     */
    static GameServer.Out roleData(World.Role r) {
        int level = r.level;
        int hp = 100 + level * 20;
        int mp = 50 + level * 10;
        int[] a = attributes(r);
        GameServer.Out o = new GameServer.Out();
        // Unit.load
        o.i32(r.id).str(r.name).u8(r.heroType).u8(r.roleClass).u8(r.hairStyle).u8(r.sex);
        o.i32(level).i32(0).i32(level * 100).i32(r.skillPoints);
        o.i32(hp).i32(0).i16(0).i32(0);
        o.i32(mp).i32(0).i16(0);
        o.i32(a[0]).i32(a[1]).i32(a[2]).i32(a[3]);
        o.i16(r.points).i16(5).i16(0).i16(0).i16(0);
        // SpriteFrame2.parseWithSlot: ints and shorts in the order the client reads them, all zero
        // except what would start downloads (flagB, delayA, rangeA stay 0)
        // hit rating, short, evasion, short, critical percent, physical and magic defence (BattleResolver)
        o.i32(100 + level * 5).i16(0).i32(10 + level).i16(0).u8(5).i16(level).i16(0);
        for (int i = 0; i < 12; i++) {
            o.i16(0);
        }
        o.i16(0).i16(0).i16(0).i16(0); // pivotA, pivotB, boundsLeft (the attack speed: CharacterScreen '#'), boundsTop
        o.u8(0).u8(0).u8(0).i16(0).u8(0); // originX, originY, flagA, extra, flagB
        o.u8(0).u8(0).u8(0).u8(0).u8(0); // flagC..flagG
        for (int i = 0; i < 4; i++) {
            o.i32(0).i32(0).i16(0); // time, delay, duration, range
        }
        o.i32(0).i32(0).i32(0).i32(0).i16(0); // seq, step, markerB
        o.i32(10 + level * 2).i32(15 + level * 2).i16(0); // span: the base attack, scaleW
        o.i32(0).i32(0).i16(0); // skipped
        o.i16(0).i16(0); // markerA, stateI
        for (int i = 0; i < 8; i++) {
            o.i16(0); // stateA..stateH
        }
        for (int i = 0; i < 4; i++) {
            o.i16(0); // skipped
        }
        for (int i = 0; i < 7; i++) {
            o.u8(0); // flagN, flagH..flagM
        }
        o.u8(0).u8(0); // list A, list B
        o.i32(0).i32(0); // capA, capB
        return o;
    }

    /** The four attributes (Unit.load order), from the level until the player adds points. */
    static int[] attributes(World.Role r) {
        synchronized (r) {
            if (r.attributes == null) {
                r.attributes = new int[] {10 + r.level * 2, 5 + r.level, 5 + r.level, 5};
            }
            return r.attributes;
        }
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
                    item(wear.u8(slot).u8(1), r.equipment[slot]); // state 1: worn (as the client sets it on equip)
                }
            }
            c.send(0x0313, 0, suits(wear, c.world, r));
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
        CharacterHandler.sendEntry(c, r);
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
            o.i16(0).u8(n.interact).i16(n.image).i16(n.image).i16(0).u8(0); // interact flag, name/label images, no sprite
        }
    }
}
