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
        int points;
    }

    /** A character's partner: its kind, mode (0 rests, 1 follows), whether it died, what it wears and carries. */
    static final class Partner {
        Kind kind;
        int mode;
        boolean dead;
        final World.Item[] equipment = new World.Item[14];
        /** Its two potion places (the client's item ids 0 and 1). */
        final World.Item[] bag = new World.Item[2];
        /** Its five skill places: a skill of the world file and its level (0 = not learnt). */
        final World.Skill[] skills = new World.Skill[5];
        final int[] skillLevels = new int[5];
        int points;
        int stance;
    }

    static final PartnerHandler INSTANCE = new PartnerHandler();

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
            k.points = Integer.parseInt(f[9]);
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
            case 0x0F22:
                equip(c, in.i16());
                return true;
            case 0x0F24:
                unequip(c, in.u8());
                return true;
            case 0x0F26:
                givePotion(c, in.i16(), in.i16(), in.u8());
                return true;
            case 0x0F28:
                takePotion(c, in.i16());
                return true;
            case 0x0F50:
                raiseSkill(c, in.i16());
                return true;
            case 0x0F12:
                died(c);
                return true;
            case 0x0F34:
                drank(c, in.i16());
                return true;
            case 0x0F44:
                keptList(c);
                return true;
            case 0x0F46:
                keep(c);
                return true;
            case 0x0F48:
                takeBack(c, in.u8());
                return true;
            case 0x0F40:
                synchronized (this) {
                    Partner p = partners.get(c.role);
                    if (p != null) {
                        p.stance = in.u8();
                    }
                }
                c.send(0x0F41, 0, null);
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
                List<String[]> skills = c.world.rows("partnerSkill");
                for (int i = 0; i < 5 && i < skills.size(); i++) {
                    String[] f = skills.get(i);
                    World.Skill sk = new World.Skill();
                    sk.id = Integer.parseInt(f[0]);
                    sk.name = f[1];
                    sk.needLevel = Integer.parseInt(f[2]);
                    sk.description = f[4];
                    p.skills[i] = sk;
                    p.skillLevels[i] = Integer.parseInt(f[3]);
                }
                p.points = kind.points;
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

    /** The world entry: a hired partner, as the hire sends it (the client knows none when it enters). */
    void enter(GameServer.Connection c) throws IOException {
        Partner p = partner(c.role);
        if (p != null) {
            send(c, p);
        }
    }

    /** The partner as the client holds it: 0x0F05 its figures, 0x0F07 its equipment, 0x0F21 its bag, 0x0F53 the fee to revive it. */
    void send(GameServer.Connection c, Partner p) throws IOException {
        figures(c, p);
        outfit(c, p);
    }

    /** 0x0F05: the partner's figures (ActionPacket sub 5: Hero.loadHero, then its stat block). */
    void figures(GameServer.Connection c, Partner p) throws IOException {
        Kind k = p.kind;
        int level = k.level;
        int[] n = numbers(k);
        int hp = n[0];
        int mp = n[1];
        // Hero.loadHero: mode, stance, name, class, int level, byte 0 alive / 1 dead, two bytes, exp, exp cap,
        // life (base, bonus, short growth), inner force (the same), attack, defence, agility, luck, short evasion,
        // a byte, six attribute bytes (also the reach of its moves on the map), int skill points, two bytes, the
        // item sub types it can wear as weapon or clothes (Hero.matchesCondition: the world's are sub type 0),
        // three empty id lists
        GameServer.Out o = new GameServer.Out().u8(p.mode).u8(p.stance).str(k.name).u8(k.picture).i32(level).u8(p.dead ? 1 : 0);
        o.u8(0).u8(0).i32(0).i32(level * 100).i32(hp).i32(0).i16(0).i32(mp).i32(0).i16(0);
        o.i32(n[2]).i32(n[3]).i32(n[4]).i32(5).i16(5).u8(0);
        o.u8(10).u8(10).u8(10).u8(10).u8(10).u8(10).i32(p.points).u8(0).u8(0);
        o.u8(1).i32(0).u8(0).u8(0).u8(0);
        // SpriteFrame2.parseWithSlot, as Player.roleData gives the player's: hit rating, evasion, critical percent,
        // physical defence; its attack speed 65 (boundsLeft) and its rank 8 (originX, StatusEffect.rankFromValue):
        // the pause after each strike on the map (Unit2.applyDelayA); the base attack (span)
        o.i32(100 + level * 5).i16(0).i32(n[4]).i16(0).u8(5).i16(n[3]).i16(0);
        for (int i = 0; i < 12; i++) {
            o.i16(0);
        }
        o.i16(0).i16(0).i16(65).i16(0);
        o.u8(8).u8(0).u8(0).i16(0).u8(0);
        o.u8(0).u8(3).u8(0).u8(0).u8(0); // flagD: the frames between its steps (getFrameInterval)
        for (int i = 0; i < 4; i++) {
            o.i32(0).i32(0).i16(0);
        }
        o.i32(0).i32(0).i32(0).i32(0).i16(0);
        o.i32(n[2]).i32(n[2] + 5).i16(0);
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
    }

    /** A partner's numbers, as its figures give them: life, inner force, attack, defence, agility. */
    static int[] numbers(Kind k) {
        return new int[] {80 + k.level * 15, 30 + k.level * 5, 8 + k.level * 2, 4 + k.level, 4 + k.level};
    }

    /** What the client adds to a new partner: its equipment, bag, skills and the fee to revive it. */
    void outfit(GameServer.Connection c, Partner p) throws IOException {
        Kind k = p.kind;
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
        // 0x0F21: a byte, byte count, the items of its bag (their ids are their places 0 and 1)
        GameServer.Out bag = new GameServer.Out().u8(0);
        potions(bag, p);
        c.send(0x0F21, 0, bag);
        // 0x0401 status 1: its five skills (SkillListPacket: byte count, SkillInfo each)
        GameServer.Out skills = new GameServer.Out().u8(5);
        for (int i = 0; i < 5; i++) {
            skill(skills, p, i);
        }
        c.send(0x0401, 1, skills);
        c.send(0x0F53, 0, new GameServer.Out().i16(k.reviveFee));
    }

    /** Byte count and the potions of its bag, each with its place as the id. */
    static void potions(GameServer.Out o, Partner p) {
        int n = (p.bag[0] == null ? 0 : 1) + (p.bag[1] == null ? 0 : 1);
        o.u8(n);
        for (int i = 0; i < 2; i++) {
            if (p.bag[i] != null) {
                World.Item slot = new World.Item(i, p.bag[i].template, p.bag[i].count);
                Player.item(o, slot);
            }
        }
    }

    /**
     * A skill place as SkillInfo.read reads it: id, byte, icon, branch, rarity, no attributes, byte 1 = can be
     * raised, level needed, int highest level, sex, level, name, description, two ints, cooldown type, int cooldown,
     * target, range, byte (a blank place: id 0).
     */
    static void skill(GameServer.Out o, Partner p, int i) {
        World.Skill k = p.skills[i];
        o.i16(k == null ? 0 : k.id).u8(0).u8(0).u8(k == null ? 0 : k.branch).u8(0).u8(0).u8(k == null ? 0 : 1)
                .u8(k == null ? 0 : k.needLevel).i32(10).u8(0).u8(p.skillLevels[i]).str(k == null ? "" : k.name)
                .str(k == null ? "" : k.description).i32(0).i32(0).u8(0).i32(k == null ? 0 : k.cooldown).u8(0).u8(0).u8(0);
    }

    // 0x0F14 [byte npc tile x, y] revive the partner -> its figures again, 0x0F15 status 0 [int fee]; 1-2 (npc),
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
            figures(c, p);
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

    /** 0x0311 the character's bag again, after an item went to or came from the partner. */
    static void sendBag(GameServer.Connection c, World.Role r) throws IOException {
        synchronized (r) {
            GameServer.Out bag = new GameServer.Out().i16(r.bagSize).i16(r.bag.size());
            for (World.Item it : r.bag) {
                Player.item(bag, it);
            }
            c.send(0x0311, 0, bag);
        }
    }

    // 0x0F22 [short item id, byte] the partner puts on an item of the character's bag -> 0x0F23 status 0 [byte the
    // slot] (what it wore goes to the bag), then the bag; 1 no partner, 2 no such item, 3 not something to wear
    void equip(GameServer.Connection c, int itemId) throws IOException {
        World.Role r = c.role;
        int result;
        int slot = 0;
        synchronized (this) {
            Partner p = partners.get(r);
            World.Item it = r.item(itemId);
            result = p == null ? 1 : it == null ? 2 : it.template.slotType == 0 ? 3 : 0;
            if (result == 0) {
                slot = it.template.slotType;
                synchronized (r) {
                    r.bag.remove(it);
                    if (p.equipment[slot] != null) {
                        r.bag.add(p.equipment[slot]);
                    }
                }
                p.equipment[slot] = it;
            }
        }
        c.send(0x0F23, result, result == 0 ? new GameServer.Out().u8(slot) : null);
        sendBag(c, r);
    }

    // 0x0F24 [byte slot] the partner takes an item off -> 0x0F25 status 0 (it goes to the character's bag), then
    // the bag; 1 no partner, 2 nothing worn there, 3 the bag is full
    void unequip(GameServer.Connection c, int slot) throws IOException {
        World.Role r = c.role;
        int result;
        synchronized (this) {
            Partner p = partners.get(r);
            World.Item it = p == null || slot < 0 || slot >= 14 ? null : p.equipment[slot];
            result = p == null ? 1 : it == null ? 2 : r.bag.size() >= r.bagSize ? 3 : 0;
            if (result == 0) {
                p.equipment[slot] = null;
                synchronized (r) {
                    r.bag.add(it);
                }
            }
        }
        c.send(0x0F25, result, null);
        sendBag(c, r);
    }

    // 0x0F26 [short item id, short place 0-1, byte count] potions of the character's bag go into the partner's ->
    // 0x0F27 status 0, 0x0F31 its bag place (sub 49: byte 0, byte count, the items) and the character's bag; 1 no
    // partner, 2 no such item, 3 not a potion (type 10), 4 a wrong count, 5 a wrong place (or another potion there)
    void givePotion(GameServer.Connection c, int itemId, int place, int count) throws IOException {
        World.Role r = c.role;
        int result;
        Partner p;
        synchronized (this) {
            p = partners.get(r);
            World.Item it = r.item(itemId);
            result = p == null ? 1 : it == null ? 2 : it.template.type != 10 ? 3 : count <= 0 || count > it.count ? 4
                    : place < 0 || place > 1 || (p.bag[place] != null && p.bag[place].template != it.template) ? 5 : 0;
            if (result == 0) {
                synchronized (r) {
                    it.count -= count;
                    if (it.count == 0) {
                        r.bag.remove(it);
                    }
                }
                if (p.bag[place] == null) {
                    p.bag[place] = new World.Item(place, it.template, count);
                } else {
                    p.bag[place].count += count;
                }
            }
        }
        c.send(0x0F27, result, null);
        if (result == 0) {
            World.Item put = p.bag[place];
            c.send(0x0F31, 0, Player.item(new GameServer.Out().u8(0).u8(1), new World.Item(place, put.template, put.count)));
            sendBag(c, r);
        }
    }

    // 0x0F28 [short place] the potions of the partner's bag place go back to the character's -> 0x0F29 status 0
    // and the bag; 1 no partner, 2 nothing there, 3 the character's bag is full
    void takePotion(GameServer.Connection c, int place) throws IOException {
        World.Role r = c.role;
        int result;
        synchronized (this) {
            Partner p = partners.get(r);
            World.Item it = p == null || place < 0 || place > 1 ? null : p.bag[place];
            result = p == null ? 1 : it == null ? 2 : 0;
            if (result == 0 && r.give(it.template, it.count) == null) {
                result = 3;
            }
            if (result == 0) {
                p.bag[place] = null;
            }
        }
        c.send(0x0F29, result, null);
        sendBag(c, r);
    }

    // 0x0F50 [short skill id] a skill point raises the partner's skill -> 0x0F51 status 0: the skill's reference
    // (MonsterInfo2: id, name, byte, its figures, all 0) and its place again (SkillInfo); status 1 and the text
    // when it has no points left, 2 no such skill
    void raiseSkill(GameServer.Connection c, int skillId) throws IOException {
        Partner p = partner(c.role);
        GameServer.Out o = new GameServer.Out();
        int place = -1;
        synchronized (this) {
            for (int i = 0; p != null && i < 5; i++) {
                place = p.skills[i] != null && p.skills[i].id == skillId ? i : place;
            }
            if (place < 0) {
                c.send(0x0F51, 2, o.str(c.world.props.getProperty("partner.noSkill", "").trim()));
                return;
            }
            if (p.points <= 0) {
                c.send(0x0F51, 1, o.str(c.world.props.getProperty("partner.noPoints", "").trim()));
                return;
            }
            p.points--;
            p.skillLevels[place]++;
        }
        World.Skill k = p.skills[place];
        o.i16(k.id).str(k.name).u8(0).i32(0).i32(0).i32(0).i32(0).i32(0).u8(0).i32(0);
        o.u8(0).u8(0).u8(0).u8(0).u8(0).i32(0).i32(0).u8(0).i32(0).i32(0).u8(0).i32(0).u8(0).u8(0).u8(0);
        skill(o, p, place);
        c.send(0x0F51, 0, o);
    }

    // 0x0F12: the partner fell on the map (the client saw its life at 0) -> 0x0F13 status 0 [byte 0]; it stays dead
    // until revived
    void died(GameServer.Connection c) throws IOException {
        synchronized (this) {
            Partner p = partners.get(c.role);
            if (p == null) {
                return;
            }
            p.dead = true;
        }
        c.send(0x0F13, 0, new GameServer.Out().u8(0));
    }

    // 0x0F34 [short place]: the partner drank a potion of its bag (the client took it off) -> 0x0F35 status 0
    void drank(GameServer.Connection c, int place) throws IOException {
        if (use(c.role, place) != null) {
            c.send(0x0F35, 0, null);
        }
    }

    /** One potion of the partner's bag place used up (on the map or in a battle): its kind, or null. */
    synchronized World.ItemTemplate use(World.Role r, int place) {
        Partner p = partners.get(r);
        if (p == null || place < 0 || place > 1 || p.bag[place] == null) {
            return null;
        }
        World.ItemTemplate t = p.bag[place].template;
        if (--p.bag[place].count == 0) {
            p.bag[place] = null;
        }
        return t;
    }

    // 0x0F44 [int 0]: the partners the character left in care -> 0x0F45 status 0 (DataTable sub): byte count, per
    // partner byte its place, name, byte picture, int level
    void keptList(GameServer.Connection c) throws IOException {
        GameServer.Out o = new GameServer.Out();
        synchronized (this) {
            List<Partner> list = kept.get(c.role);
            int n = list == null ? 0 : list.size();
            o.u8(n);
            for (int i = 0; i < n; i++) {
                Kind k = list.get(i).kind;
                o.u8(i).str(k.name).u8(k.picture).i32(k.level);
            }
        }
        c.send(0x0F45, 0, o);
    }

    // 0x0F46: the character leaves its partner in the NPC's care -> 0x0F47 status 0 and the text (the client lets
    // it go); 1 and the text when it has none, 2 when it is dead
    void keep(GameServer.Connection c) throws IOException {
        int result;
        synchronized (this) {
            Partner p = partners.get(c.role);
            result = p == null ? 1 : p.dead ? 2 : 0;
            if (result == 0) {
                partners.remove(c.role);
                if (!kept.containsKey(c.role)) {
                    kept.put(c.role, new ArrayList<Partner>());
                }
                kept.get(c.role).add(p);
            }
        }
        String[] texts = {"partner.kept", "partner.none", "partner.dead"};
        c.send(0x0F47, result, new GameServer.Out().str(c.world.props.getProperty(texts[result], "").trim()));
    }

    // 0x0F48 [byte place]: the character takes a partner back from care -> 0x0F49 status 0 and the text (the client
    // makes room for it), then the partner; 1 and the text when it has one already, 2 no such place
    void takeBack(GameServer.Connection c, int place) throws IOException {
        int result;
        Partner p = null;
        synchronized (this) {
            List<Partner> list = kept.get(c.role);
            result = partners.containsKey(c.role) ? 1 : list == null || place < 0 || place >= list.size() ? 2 : 0;
            if (result == 0) {
                p = list.remove(place);
                partners.put(c.role, p);
            }
        }
        String[] texts = {"partner.back", "partner.hasOne", "partner.noSuch"};
        c.send(0x0F49, result, new GameServer.Out().str(c.world.props.getProperty(texts[result], "").trim()));
        if (p != null) {
            send(c, p);
        }
    }
}
