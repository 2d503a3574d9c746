/*
 * Part of the game server stand-in (see GameServer): the partner ("Lính", group 15, ActionPacket) that a character
 * hires, revives, dismisses, leaves in care and takes back at an NPC with the partner flag (64), and manages from
 * the main menu (its mode, equipment, bag and skills). The kinds for hire are partner.<n> rows of world.properties.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PartnerHandler implements Handler {

    /** A kind of partner for hire (partner.<n>). */
    static final class Kind {
        int id;
        int tier;
        String name;
        int picture;
        String text;
        int level;
        int needLevel;
        int fee;
        int reviveFee;
    }

    /** A character's partner: its kind, mode (0 rests, 1 follows), whether it died, what it wears and carries. */
    static final class Partner {
        Kind kind;
        int mode;
        boolean dead;
        final World.Item[] equipment = new World.Item[14];
        final List<World.Item> bag = new ArrayList<World.Item>();
    }

    private final Map<World.Role, Partner> partners = new HashMap<World.Role, Partner>();
    /** The partners each character left in the NPC's care, in order. */
    private final Map<World.Role, List<Partner>> kept = new HashMap<World.Role, List<Partner>>();

    static List<Kind> kinds(World w) {
        List<Kind> list = new ArrayList<Kind>();
        for (String[] f : w.rows("partner")) {
            Kind k = new Kind();
            k.id = Integer.parseInt(f[0]);
            k.tier = Integer.parseInt(f[1]);
            k.name = f[2];
            k.picture = Integer.parseInt(f[3]);
            k.text = f[4];
            k.level = Integer.parseInt(f[5]);
            k.needLevel = Integer.parseInt(f[6]);
            k.fee = Integer.parseInt(f[7]);
            k.reviveFee = Integer.parseInt(f[8]);
            list.add(k);
        }
        return list;
    }

    synchronized Partner partner(World.Role r) {
        return partners.get(r);
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x0F00:
                catalogue(c, in.u8(), in.u8());
                return true;
            case 0x0F02:
                hire(c, in.u8(), in.u8(), in.i16(), in.u8());
                return true;
            case 0x0F14:
                revive(c, in.u8(), in.u8());
                return true;
            case 0x0F10:
                dismiss(c, in.u8(), in.u8());
                return true;
            case 0x0F38:
                mode(c, in.u8());
                return true;
            default:
                return false;
        }
    }

    /** 0 the NPC at the tile has the partner flag, 1 no NPC stands there, 2 it isn't the partner manager. */
    static int npc(GameServer.Connection c, int x, int y) {
        for (World.Npc n : c.world.npcs) {
            if (n.map == c.mapId && n.x == x && n.y == y) {
                return (n.flags & 64) != 0 ? 0 : 2;
            }
        }
        return 1;
    }

    // 0x0F00 [byte npc tile x, y] -> 0x0F01: status 0, short count, per kind (DataTable main) short id, byte tier,
    // name, byte picture (1-5: /ui/<n>.png), description, int level, int 0, int fee in copper; status 1 or 2 (npc)
    void catalogue(GameServer.Connection c, int x, int y) throws IOException {
        int result = npc(c, x, y);
        GameServer.Out o = new GameServer.Out();
        if (result == 0) {
            List<Kind> kinds = kinds(c.world);
            o.i16(kinds.size());
            for (Kind k : kinds) {
                o.i16(k.id).u8(k.tier).str(k.name).u8(k.picture).str(k.text).i32(k.level).i32(0).i32(k.fee);
            }
        }
        c.send(0x0F01, result, o);
    }

    // 0x0F02 [byte npc tile x, y, short kind id, byte tier] -> the partner (0x0F05, 0x0F07, 0x0F21, 0x0F53), the
    // money, then 0x0F03 status 0; 1-2 (npc), 3 no such kind, 4 the character's level is too low, 5 not enough
    // money, 6 it has a partner already
    void hire(GameServer.Connection c, int x, int y, int id, int tier) throws IOException {
        int result = npc(c, x, y);
        Kind kind = null;
        for (Kind k : kinds(c.world)) {
            kind = k.id == id && k.tier == tier ? k : kind;
        }
        Partner p = null;
        synchronized (this) {
            if (result == 0) {
                result = kind == null ? 3 : c.role.level < kind.needLevel ? 4 : c.role.money[0] < kind.fee ? 5
                        : partners.containsKey(c.role) ? 6 : 0;
            }
            if (result == 0) {
                p = new Partner();
                p.kind = kind;
                for (String[] f : c.world.rows("partnerWear")) {
                    if (Integer.parseInt(f[0]) == kind.id) {
                        World.ItemTemplate t = c.world.items.get(Integer.parseInt(f[1]));
                        p.equipment[t.slotType] = new World.Item(c.role.nextItemId++, t, 1);
                    }
                }
                partners.put(c.role, p);
                c.role.money[0] -= kind.fee;
            }
        }
        if (p != null) {
            send(c, p);
            Player.sendMoney(c, c.role);
        }
        c.send(0x0F03, result, null);
    }

    /** The partner as the client holds it: 0x0F05 its figures, 0x0F07 its equipment, 0x0F21 its bag, 0x0F53 the fee to revive it. */
    void send(GameServer.Connection c, Partner p) throws IOException {
        Kind k = p.kind;
        int level = k.level;
        int hp = 80 + level * 15;
        int mp = 30 + level * 5;
        // Hero.loadHero: mode, stance, name, class, int level, byte 0 alive / 1 dead, two bytes, exp, exp cap,
        // life (base, bonus, short growth), inner force (the same), attack, defence, agility, luck, short evasion,
        // a byte, six attribute bytes, int, two bytes, four empty id lists
        GameServer.Out o = new GameServer.Out().u8(p.mode).u8(0).str(k.name).u8(k.picture).i32(level).u8(p.dead ? 1 : 0);
        o.u8(0).u8(0).i32(0).i32(level * 100).i32(hp).i32(0).i16(0).i32(mp).i32(0).i16(0);
        o.i32(8 + level * 2).i32(4 + level).i32(4 + level).i32(5).i16(5).u8(0);
        o.u8(10).u8(10).u8(10).u8(10).u8(10).u8(10).i32(0).u8(0).u8(0).u8(0).u8(0).u8(0).u8(0);
        // SpriteFrame2.parseWithSlot, as the player's in GameServer.selectRole: all zero but the life
        o.i32(0).i16(0).i32(0).i16(0).u8(0).i16(0).i16(0);
        for (int i = 0; i < 12; i++) {
            o.i16(0);
        }
        o.i16(0).i16(0).i16(p.dead ? 0 : hp).i16(0);
        o.u8(0).u8(0).u8(0).i16(0).u8(0);
        o.u8(0).u8(0).u8(0).u8(0).u8(0);
        for (int i = 0; i < 4; i++) {
            o.i32(0).i32(0).i16(0);
        }
        o.i32(0).i32(0).i32(0).i32(0).i16(0);
        o.i32(0).i32(0).i16(0);
        o.i32(0).i32(0).i16(0);
        o.i16(0).i16(0);
        for (int i = 0; i < 12; i++) {
            o.i16(0);
        }
        for (int i = 0; i < 7; i++) {
            o.u8(0);
        }
        o.u8(0).u8(0).i32(0).i32(0);
        c.send(0x0F05, 0, o);
        // 0x0F07 (Equipment.fromStream: flags, version, count, per item slot, state, item; empty description)
        GameServer.Out wear = new GameServer.Out().u8(0).u8(0);
        int worn = 0;
        for (World.Item it : p.equipment) {
            worn += it == null ? 0 : 1;
        }
        wear.u8(worn);
        for (int slot = 0; slot < p.equipment.length; slot++) {
            if (p.equipment[slot] != null) {
                Player.item(wear.u8(slot).u8(0), p.equipment[slot]);
            }
        }
        c.send(0x0F07, 0, wear.u8(0));
        // 0x0F21: a byte, byte count, the items of its bag
        GameServer.Out bag = new GameServer.Out().u8(0).u8(p.bag.size());
        for (World.Item it : p.bag) {
            Player.item(bag, it);
        }
        c.send(0x0F21, 0, bag);
        c.send(0x0F53, 0, new GameServer.Out().i16(k.reviveFee));
    }

    // 0x0F14 [byte npc tile x, y] revive the partner -> 0x0F15 status 0 [int fee] and the partner again; 1-2 (npc),
    // 3 no partner, 4 it isn't dead, 5 not enough money
    void revive(GameServer.Connection c, int x, int y) throws IOException {
        int result = npc(c, x, y);
        Partner p;
        synchronized (this) {
            p = partners.get(c.role);
            if (result == 0) {
                result = p == null ? 3 : !p.dead ? 4 : c.role.money[0] < p.kind.reviveFee ? 5 : 0;
            }
            if (result == 0) {
                p.dead = false;
                c.role.money[0] -= p.kind.reviveFee;
            }
        }
        if (result == 0) {
            send(c, p);
            Player.sendMoney(c, c.role);
            c.send(0x0F15, 0, new GameServer.Out().i32(p.kind.reviveFee));
        } else {
            c.send(0x0F15, result, null);
        }
    }

    // 0x0F10 [byte npc tile x, y] dismiss the partner (with what it wears and carries) -> 0x0F11 status 0; 1-2
    // (npc), 3 no partner, 4 it is dead (revive it first)
    void dismiss(GameServer.Connection c, int x, int y) throws IOException {
        int result = npc(c, x, y);
        synchronized (this) {
            Partner p = partners.get(c.role);
            if (result == 0) {
                result = p == null ? 3 : p.dead ? 4 : 0;
            }
            if (result == 0) {
                partners.remove(c.role);
            }
        }
        c.send(0x0F11, result, null);
    }

    // 0x0F38 [byte 0 rest, 1 follow] the partner's mode -> 0x0F39 status 0; 1 no partner, 2 it is dead
    void mode(GameServer.Connection c, int mode) throws IOException {
        int result;
        synchronized (this) {
            Partner p = partners.get(c.role);
            result = p == null ? 1 : p.dead ? 2 : 0;
            if (result == 0) {
                p.mode = mode;
            }
        }
        c.send(0x0F39, result, null);
    }
}
