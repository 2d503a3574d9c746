/*
 * Part of the game server stand-in (see GameServer): the character's own screens: the bag and the
 * equipment (group 3), the attributes and the auto-hang setup (group 2), the skills (group 4), the titles
 * (0x0228/0x0235, 0x1366), the offline hang (group 21), advertising an item in chat (0xEE12) and the dungeon
 * extras of MainMenu (0x0022, 0x0024). Data: the "character" section of world.properties.
 */
package stubserver;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;

final class CharacterHandler implements Handler {
    /** How many requests of each type this area answered (for the tests: a request sent or not). */
    static final java.util.Map<Integer, Integer> answered = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();

    /** After the select reply (Player.send): the spare amulets, the hotkeys and the advertising phrases. */
    static void sendEntry(GameServer.Connection c, World.Role r) throws IOException {
        c.send(0x0317, 0, spare(r));
        c.send(0x0403, 0, hotkeys(c.world, r));
        // 0xEE15 (ChatPacket sub 21): byte count, per phrase byte channel type, text before and after the item
        List<String[]> phrases = c.world.rows("advertise");
        GameServer.Out o = new GameServer.Out().u8(phrases.size());
        for (String[] f : phrases) {
            o.u8(Integer.parseInt(f[0])).str(f[1]).str(f[2]);
        }
        c.send(0xEE15, 0, o);
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        World.Role r = c.role;
        if (r == null) {
            return false;
        }
        answered.merge(type, 1, Integer::sum);
        switch (type) {
            case 0x0302: { // discard [short id, byte count] -> 0x0303 (ItemScreen2 takes the count off)
                World.Item it = r.item(in.i16());
                int n = in.u8();
                if (it != null) {
                    take(r, it, n);
                }
                c.send(0x0303, it == null ? 1 : 0, null);
                return true;
            }
            case 0x0304: { // use [short id] (BattleScene2.applyEffects, which counts the item off itself) -> 0x0305
                World.Item it = r.item(in.i16());
                if (it != null) {
                    take(r, it, 1);
                }
                c.send(0x0305, it == null ? 1 : 0, null);
                return true;
            }
            case 0x0306: // equip [short id, byte slot] (status 1 from the bag, 0 from the equipment panel)
                equip(c, r, in.i16(), in.u8());
                return true;
            case 0x0308: // take off [byte slot] -> the item back in the bag (0x0301), 0x0309 status 0 / 2 bag full
                unequip(c, r, in.u8());
                return true;
            case 0x0310: { // sort -> 0x0311 status 0: the whole bag again, by kind
                synchronized (r) {
                    r.bag.sort(Comparator.comparingInt((World.Item it) -> it.template.templateId)
                            .thenComparingInt(it -> it.id));
                    GameServer.Out o = new GameServer.Out().i16(r.bagSize).i16(r.bag.size());
                    for (World.Item it : r.bag) {
                        Player.item(o, it);
                    }
                    c.send(0x0311, 0, o);
                }
                return true;
            }
            case 0x0318: // wear an amulet [short id] -> 0x0319 status 0 [short id, short count]; 4 the spares full
                wearSpare(c, r, in.i16());
                return true;
            case 0x0314: // take an amulet off [short id] -> the bag (0x0301), 0x0315 status 0 / 2 bag full
                takeSpareOff(c, r, in.i16());
                return true;
            case 0x0326: // identify [short id] -> 0x0327 status 0 + the item / 1 no such item / 2 no need / 3 no scroll
                identify(c, r, in.i16());
                return true;
            case 0x0330: // open a chest [short id] -> 0x0331 status 0 [what it gave] / 1 [text]
                open(c, r, in.i16());
                return true;
            case 0x0332: // use after the bag's question [short id] -> 0x0333 [text]
                use(c, r, in.i16());
                return true;
            case 0xEE12: { // advertise [status 0 bag/1 worn; short id, byte channel, byte phrase type] -> 0xEE13
                int id = in.i16();
                World.Item it = status == 0 ? r.item(id) : worn(r, id);
                c.send(0xEE13, 0, new GameServer.Out().str(it == null ? "" : text(c, "advertise.done", it.template.name)));
                return true;
            }
            case 0x0202: // add attribute points [4 shorts, Unit.load order]
                addPoints(c, r, in);
                return true;
            case 0x0237: // the auto-hang screen opens -> 0x0238 [status text, the text of its last row]
                c.send(0x0238, 0, new GameServer.Out().str(text(c, r.hanging ? "hang.on" : "hang.off"))
                        .str(text(c, "hang.note")));
                return true;
            case 0x0224: // auto-hang: status 0 [byte count, (byte slot, short skill)*] on, 1 off
                hang(c, r, status, in);
                return true;
            case 0x0406: // learn or upgrade a skill [short id]
                learn(c, r, in.i16());
                return true;
            case 0x0404: // put a skill on a hotkey [byte slot, short id]
                hotkey(c, r, in.u8(), in.i16());
                return true;
            case 0x0228: // the titles (PartySelectScreen) -> 0x0229
                titles(c, r);
                return true;
            case 0x0235: { // a title [byte column: 1 the honours (claimable ones are asked about first), 0 the
                // titles (worn)] -> 0x0236 [text]
                int column = in.u8();
                int row = in.u8();
                List<String[]> rows = c.world.rows(column == 1 ? "honour" : "title");
                String s = text(c, "title.none");
                if (row < rows.size()) {
                    String[] f = rows.get(row);
                    synchronized (r) {
                        if (column == 1) {
                            r.askedHonour = Integer.parseInt(f[0]);
                            s = text(c, claimable(r, f) ? "honour.ask" : "honour.not", f[1]);
                        } else {
                            r.title = Integer.parseInt(f[0]);
                            s = text(c, "title.worn", f[1]);
                        }
                    }
                }
                c.send(0x0236, 0, new GameServer.Out().str(s));
                return true;
            }
            case 0x1366: { // the ranking column -> 0x1367 [byte count, (name, value, detail)*]
                List<String[]> rows = c.world.rows("ranking");
                GameServer.Out o = new GameServer.Out().u8(rows.size());
                for (String[] f : rows) {
                    o.str(f[0]).str(f[1]).str(f[2]);
                }
                c.send(0x1367, 0, o);
                return true;
            }
            case 0x1508: // claim the honour asked about (PartySelectScreen, after its confirm) -> 0x1509 [text]
                synchronized (r) {
                    r.honours.add(r.askedHonour);
                }
                c.send(0x1509, 0, new GameServer.Out().str(text(c, "honour.claimed")));
                return true;
            case 0x1502: { // offline hang offers (ShopScreen2) -> 0x1503 status 0 [int gift cards, byte count,
                // (byte hours, byte level reached: the character's and the levels gained, byte percent into it,
                // int gift cards)*]
                List<String[]> rows = c.world.rows("offlineHang");
                GameServer.Out o = new GameServer.Out().i32(r.money[1]).u8(rows.size());
                for (String[] f : rows) {
                    o.u8(Integer.parseInt(f[0])).u8(r.level + Integer.parseInt(f[1])).u8(Integer.parseInt(f[2]))
                            .i32(Integer.parseInt(f[3]));
                }
                c.send(0x1503, 0, o);
                return true;
            }
            case 0x1500: // its help -> 0x1501 [text]
                c.send(0x1501, 0, new GameServer.Out().str(text(c, "offlineHang.help")));
                return true;
            case 0x1504: // start it [byte hours] -> 0x1505 status 0 (the client leaves) / 1 [text]
                offlineHang(c, r, in.u8());
                return true;
            case 0x0022: // reset every dungeon -> 0x0023 status 0 (nobody is in a dungeon or a team here)
                c.send(0x0023, 0, null);
                return true;
            case 0x0024: { // MainMenu's mode change [byte: the new value of the Unit byte it reads, the sex] ->
                // 0x0201 the role data with it, 0x0025 status 0
                int mode = in.u8();
                synchronized (r) {
                    r.sex = mode;
                }
                c.send(0x0201, 0, Player.roleData(r));
                c.send(0x0025, 0, null);
                return true;
            }
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ bag and equipment

    /** Counts n off the item (gone at 0). */
    private static void take(World.Role r, World.Item it, int n) {
        synchronized (r) {
            it.count -= n;
            if (it.count <= 0) {
                r.bag.remove(it);
            }
        }
    }

    /** 0x0301 status 0 [byte 0 = added, byte count, the items]. */
    private static void sendAdded(GameServer.Connection c, World.Item it) throws IOException {
        c.send(0x0301, 0, Player.item(new GameServer.Out().u8(0).u8(1), it));
    }

    private static World.Item worn(World.Role r, int id) {
        for (World.Item it : r.equipment) {
            if (it != null && it.id == id) {
                return it;
            }
        }
        return null;
    }

    /** 0x0307 status 0 [byte slot]: the item is worn in the slot, what was there goes back to the bag. */
    private static void equip(GameServer.Connection c, World.Role r, int id, int slot) throws IOException {
        World.Item it = r.item(id);
        String refused = null;
        if (it == null || it.template.slotType == 0 || slot <= 0 || slot >= r.equipment.length) {
            refused = text(c, "equip.cannot");
        } else if (it.template.level > r.level) {
            refused = text(c, "equip.level", String.valueOf(it.template.level));
        }
        if (refused != null) {
            c.send(0x0307, 1, new GameServer.Out().str(refused));
            return;
        }
        World.Item old;
        synchronized (r) {
            r.bag.remove(it);
            old = r.equipment[slot];
            r.equipment[slot] = it;
            if (old != null) {
                r.bag.add(old);
            }
        }
        c.send(0x0307, 0, new GameServer.Out().u8(slot));
        if (old != null) {
            sendAdded(c, old);
        }
        sendSuits(c, r);
    }

    /** 0x0313 [byte 0: keep the items; flags, version, no items, the description block]: the worn suits' bonuses. */
    private static void sendSuits(GameServer.Connection c, World.Role r) throws IOException {
        c.send(0x0313, 0, Player.suits(new GameServer.Out().u8(0).u8(0).u8(0).u8(0), c.world, r));
    }

    private static void unequip(GameServer.Connection c, World.Role r, int slot) throws IOException {
        World.Item it = slot >= 0 && slot < r.equipment.length ? r.equipment[slot] : null;
        if (it == null || r.bag.size() >= r.bagSize) {
            c.send(0x0309, it == null ? 1 : 2, null);
            return;
        }
        synchronized (r) {
            r.equipment[slot] = null;
            r.bag.add(it);
        }
        sendAdded(c, it);
        c.send(0x0309, 0, null);
        sendSuits(c, r);
    }

    /** 0x0317 status 0 [short capacity, byte count, the items]: the spare amulets (SecondaryList). */
    private static GameServer.Out spare(World.Role r) {
        GameServer.Out o = new GameServer.Out();
        synchronized (r) {
            o.i16(SPARE_SLOTS).u8(r.spare.size());
            for (World.Item it : r.spare) {
                Player.item(o, it);
            }
        }
        return o;
    }

    /** The spare amulet slots every character has. */
    private static final int SPARE_SLOTS = 3;

    private static void wearSpare(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Item it = r.item(id);
        if (it == null || it.template.type != 400) {
            c.send(0x0319, 6, null);
            return;
        }
        if (ForgeHandler.row(c, "identify", 0, "" + it.template.templateId) != null) {
            c.send(0x0319, 5, null); // not identified yet
            return;
        }
        if (r.spare.size() >= SPARE_SLOTS) {
            c.send(0x0319, 4, null);
            return;
        }
        synchronized (r) {
            r.bag.remove(it);
            r.spare.add(it);
        }
        c.send(0x0319, 0, new GameServer.Out().i16(it.id).i16(it.count));
    }

    private static void takeSpareOff(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Item found = null;
        for (World.Item it : r.spare) {
            found = it.id == id ? it : found;
        }
        if (found == null || r.bag.size() >= r.bagSize) {
            c.send(0x0315, found == null ? 1 : 2, null);
            return;
        }
        synchronized (r) {
            r.spare.remove(found);
            r.bag.add(found);
        }
        sendAdded(c, found);
        c.send(0x0315, 0, null);
    }

    /**
     * 0x0326: an item of an identify row (identify.<n> = item template|identified form|scroll template) becomes its
     * identified form, with the same id, for one scroll, which leaves the bag (0x0301) -> 0x0327 status 0 [the item],
     * which ItemScreen2 puts in place of the old one; 1 no such item, 2 it needs none, 3 no scroll in the bag.
     */
    private static void identify(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Item it = r.item(id);
        String[] row = it == null ? null : ForgeHandler.row(c, "identify", 0, "" + it.template.templateId);
        World.Item scroll = null;
        World.Item done = null;
        synchronized (r) {
            for (World.Item s : r.bag) {
                scroll = scroll == null && row != null && s.template.templateId == Integer.parseInt(row[2]) ? s : scroll;
            }
            if (scroll != null) {
                done = new World.Item(it.id, c.world.items.get(Integer.parseInt(row[1])), it.count);
                r.bag.set(r.bag.indexOf(it), done);
                take(r, scroll, 1);
            }
        }
        if (done == null) {
            c.send(0x0327, it == null ? 1 : row == null ? 2 : 3, null);
            return;
        }
        ServiceHandler.bagReduce(c, scroll.id, 1);
        c.send(0x0327, 0, Player.item(new GameServer.Out(), done));
    }

    /**
     * 0x0330: a chest (chest.<n> = item template|money in copper|items: template*count,...) leaves the bag, its
     * items come in (0x0301) and its money (0x0323) -> 0x0331 status 0 [int money, byte count, (name, byte quality,
     * short count)*]; status 1 [text] for an item that is no chest, or a bag with no room for what it holds.
     */
    private static void open(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Item it = r.item(id);
        String[] row = it == null ? null : ForgeHandler.row(c, "chest", 0, "" + it.template.templateId);
        List<World.Item> got = null;
        String refused = null;
        synchronized (r) {
            if (row == null) {
                refused = "chest.none";
            } else if (r.bag.size() + row[2].split(",").length > r.bagSize) {
                refused = "chest.bagFull";
            } else {
                take(r, it, 1);
                r.money[0] += Integer.parseInt(row[1]);
                got = ForgeHandler.giveAll(c, row[2]);
            }
        }
        if (refused != null) {
            c.send(0x0331, 1, new GameServer.Out().str(text(c, refused)));
            return;
        }
        ServiceHandler.bagReduce(c, id, 1);
        GameServer.Out o = new GameServer.Out().i32(Integer.parseInt(row[1])).u8(got.size());
        for (World.Item g : got) {
            ServiceHandler.bagAdd(c, g);
            o.str(g.template.name).u8(g.template.tier).i16(g.count);
        }
        Player.sendMoney(c, r);
        c.send(0x0331, 0, o);
    }

    /**
     * 0x0332: an item of a use row (use.<n> = item template|free attribute points it gives) is used up (0x0301) and
     * the points are the character's (0x0201 the role data) -> 0x0333 [text], after which ItemScreen2 reads its
     * bag again; another item stays and the text says it can't be used so.
     */
    private static void use(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Item it = r.item(id);
        String[] row = it == null ? null : ForgeHandler.row(c, "use", 0, "" + it.template.templateId);
        if (row == null) {
            c.send(0x0333, 1, new GameServer.Out().str(text(c, "use.none")));
            return;
        }
        synchronized (r) {
            take(r, it, 1);
            r.points += Integer.parseInt(row[1]);
        }
        ServiceHandler.bagReduce(c, id, 1);
        c.send(0x0201, 0, Player.roleData(r));
        c.send(0x0333, 0, new GameServer.Out().str(text(c, "use.done", it.template.name, row[1])));
    }

    // ------------------------------------------------------------------ attributes, auto-hang

    /** 0x0202: the points go on the attributes -> 0x0201 the role data, 0x0203 status 0 / 1 not enough points. */
    private static void addPoints(GameServer.Connection c, World.Role r, GameServer.In in) throws IOException {
        int[] add = new int[4];
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            add[i] = in.i16();
            sum += add[i];
        }
        int[] a = Player.attributes(r);
        boolean ok;
        synchronized (r) {
            ok = sum > 0 && sum <= r.points;
            for (int i = 0; ok && i < 4; i++) {
                a[i] += add[i];
            }
            r.points -= ok ? sum : 0;
        }
        c.send(0x0201, 0, Player.roleData(r));
        c.send(0x0203, ok ? 0 : 1, null);
    }

    /**
     * 0x0225 (RoleInfoPacket sub 37) status 0 [byte 0, byte count, (byte slot, the skill as MonsterInfo2.read)*]:
     * the auto-hang runs with these skills; 1 no skill learned, 2 a skill of the setup not learned.
     */
    private static void hang(GameServer.Connection c, World.Role r, int status, GameServer.In in) throws IOException {
        if (status == 1) {
            synchronized (r) {
                r.hanging = false;
            }
            return; // MainMenu and the world scene turn it off without waiting
        }
        int n = in.u8();
        int[] slots = new int[n];
        int[] ids = new int[n];
        for (int i = 0; i < n; i++) {
            slots[i] = in.u8();
            ids[i] = in.i16();
            if (!r.learned.containsKey(ids[i])) {
                c.send(0x0225, r.learned.isEmpty() ? 1 : 2, null);
                return;
            }
        }
        GameServer.Out o = new GameServer.Out().u8(0).u8(n);
        synchronized (r) {
            java.util.Arrays.fill(r.hangSkills, 0);
            for (int i = 0; i < n; i++) {
                r.hangSkills[slots[i]] = ids[i];
                skill(o.u8(slots[i]), c.world, ids[i], r.learned.get(ids[i]));
            }
            r.hanging = true;
        }
        c.send(0x0225, 0, o);
    }

    // ------------------------------------------------------------------ skills

    static World.Skill skillOf(World w, int id) {
        for (World.Skill k : w.skills) {
            if (k != null && k.id == id) {
                return k;
            }
        }
        return null;
    }

    /**
     * A skill of the world file as MonsterInfo2.read reads it: a blow with its effect sprite, which the client
     * downloads (/down_skill/act_bin/<id>_*.bin, /down_skill/act_img/<id>.png) and waits for on a hotkey. The cooldown
     * is the cost (BattleScene2 counts it down), weapon type 0 (any: BattleScene2.canAfford), camp, kind 1 (a blow),
     * sub, its targets (the duel's: 2 at enemies, 3 oneself), flag 0 (at the player's reach; 1 on the caster for a
     * status: Enemy), ranges, level needed, bonuses, one effect: damage (4) min..max, the inner force it takes, the
     * attributes (short key, byte type, int value: BattleResolver makes the statuses of them, 4354 their time),
     * tag (a status skill's status number: Building), mark, extra (a blow's).
     */
    static GameServer.Out skill(GameServer.Out o, World w, int id, int level) {
        World.Skill k = skillOf(w, id);
        if (k == null) {
            k = new World.Skill();
            k.name = "";
        }
        o.i16(id).str(k.name).u8(level).i32(0).i32(0).i32(0).i32(0);
        o.i32(k.cooldown).u8(0).i32(0).u8(0).u8(k.kind).u8(0).u8(k.kind == 1 ? 2 : k.targetType).u8(k.kind == 1 ? 0 : 1)
                .i32(0).i32(0).u8(k.needLevel).i32(0).i32(0);
        o.u8(1).u8(4).i32(k.damageMin).i32(k.damageMax).i32(k.innerForce).u8(k.attributes.length);
        for (int[] a : k.attributes) {
            o.i16(a[0]).u8(0).i32(a[1]);
        }
        o.u8(k.tag).u8(0);
        return k.kind == 1 ? o.u8(0) : o;
    }

    /**
     * 0x0403 (SkillListPacket sub 3) [byte count, (byte slot, the skill)*]: the skills on the hotkeys (the world file's
     * hotkey.<n> = role id|slot|skill id, level 0 while not learned).
     */
    static GameServer.Out hotkeys(World w, World.Role r) {
        GameServer.Out list = new GameServer.Out();
        int n = 0;
        synchronized (r) {
            for (int slot = 0; slot < r.hotkeys.length; slot++) {
                if (r.hotkeys[slot] != 0) {
                    Integer level = r.learned.get(r.hotkeys[slot]);
                    skill(list.u8(slot), w, r.hotkeys[slot], level == null ? 0 : level);
                    n++;
                }
            }
        }
        GameServer.Out o = new GameServer.Out().u8(n);
        o.b.write(list.bytes(), 0, list.bytes().length);
        return o;
    }

    /**
     * 0x0406: learn (or raise) the skill for a skill point. Then 0x0201 the role data (a point less) and 0x0407 status
     * 0 [the skill (MonsterInfo2), its list entry (SkillInfo), the 20 list places' can-be-learned bytes]; 1 level
     * too low, 2 no skill point, 3 top level or no such skill. The client offers learning only with a point.
     */
    private static void learn(GameServer.Connection c, World.Role r, int id) throws IOException {
        World.Skill k = skillOf(c.world, id);
        int level = r.learned.containsKey(id) ? r.learned.get(id) : 0;
        int code = k == null || level >= World.Skill.TOP_LEVEL ? 3 : k.needLevel > r.level ? 1 : r.skillPoints < 1 ? 2 : 0;
        if (code != 0) {
            c.send(0x0407, code, null);
            return;
        }
        synchronized (r) {
            r.skillPoints--;
            r.learned.put(id, level + 1);
        }
        c.send(0x0201, 0, Player.roleData(r));
        GameServer.Out o = skill(new GameServer.Out(), c.world, id, level + 1);
        GameServer.skillInfo(o, k, r);
        for (int i = 0; i < 20; i++) { // each place's "can be learned now" byte, as the list has it
            GameServer.Out one = GameServer.skillInfo(new GameServer.Out(),
                    i < c.world.skills.size() ? c.world.skills.get(i) : null, r);
            o.u8(one.bytes()[7]);
        }
        c.send(0x0407, 0, o);
    }

    /**
     * 0x0404: the learned skill on hotkey slot 0-5 -> 0x0405 status 0 [the skill (MonsterInfo2), byte 6, (byte slot,
     * short skill id)* for the six slots: 0 = empty]; 1 not learned.
     */
    private static void hotkey(GameServer.Connection c, World.Role r, int slot, int id) throws IOException {
        if (!r.learned.containsKey(id) || slot < 0 || slot >= r.hotkeys.length) {
            c.send(0x0405, 1, null);
            return;
        }
        GameServer.Out o = skill(new GameServer.Out(), c.world, id, r.learned.get(id));
        synchronized (r) {
            for (int i = 0; i < r.hotkeys.length; i++) {
                r.hotkeys[i] = r.hotkeys[i] == id ? 0 : r.hotkeys[i];
            }
            r.hotkeys[slot] = id;
            o.u8(r.hotkeys.length);
            for (int i = 0; i < r.hotkeys.length; i++) {
                o.u8(i).i16(r.hotkeys[i]);
            }
        }
        c.send(0x0405, 0, o);
    }

    // ------------------------------------------------------------------ titles, offline hang

    /**
     * 0x0229 (RoleInfoPacket sub 41): byte count, (byte id, name, description, byte kind)* of the titles, then
     * byte count, (byte id, name, what it takes, byte state: 1 = can be claimed)* of the honours.
     */
    private static void titles(GameServer.Connection c, World.Role r) throws IOException {
        GameServer.Out o = new GameServer.Out();
        for (String prefix : new String[] {"title", "honour"}) {
            List<String[]> rows = c.world.rows(prefix);
            o.u8(rows.size());
            for (String[] f : rows) {
                boolean honour = prefix.equals("honour");
                o.u8(Integer.parseInt(f[0])).str(f[1]).str(f[2]).u8(honour ? (claimable(r, f) ? 1 : 0) : Integer.parseInt(f[3]));
            }
        }
        c.send(0x0229, 0, o);
    }

    /** An honour of the world file (state 1) that the role has not claimed yet. */
    private static boolean claimable(World.Role r, String[] f) {
        synchronized (r) {
            return Integer.parseInt(f[3]) == 1 && !r.honours.contains(Integer.parseInt(f[0]));
        }
    }

    /** 0x1504: the offline hang costs gift cards (billing: an account has none unless a test gives it some). */
    private static void offlineHang(GameServer.Connection c, World.Role r, int hours) throws IOException {
        for (String[] f : c.world.rows("offlineHang")) {
            if (Integer.parseInt(f[0]) == hours) {
                int cost = Integer.parseInt(f[3]);
                synchronized (r) {
                    if (r.money[1] < cost) {
                        c.send(0x1505, 1, new GameServer.Out().str(text(c, "offlineHang.poor")));
                        return;
                    }
                    r.money[1] -= cost;
                }
                c.send(0x1505, 0, new GameServer.Out().str(text(c, "offlineHang.started", String.valueOf(hours))));
                return;
            }
        }
        c.send(0x1505, 1, new GameServer.Out().str(text(c, "offlineHang.none")));
    }

    /** A text of the world file's character section, {0} filled. */
    private static String text(GameServer.Connection c, String key, String... args) {
        String s = c.world.props.getProperty("character." + key, key).trim();
        for (int i = 0; i < args.length; i++) {
            s = s.replace("{" + i + "}", args[i]);
        }
        return s;
    }
}
