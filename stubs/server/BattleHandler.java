/*
 * Part of the game server stand-in (see GameServer): the turn-based duel (group 16, SystemPacket) and the loot bag
 * it leaves on the map (group 115, BytesPacket). The stand-in plays the opponent, one of the world's other characters
 * (person.<n>) or of the players standing on the maps (player.<n>): a duel.<n> row of the world file gives its looks
 * and numbers; the character fights with the numbers its select reply gives it. A request for one without a row is
 * refused.
 *
 * A duel: the character asks one (0x1000, TaskDialog) or answers the opponent's challenge (0x1001 -> 0x1002); 0x1017
 * opens BattleScreen. Each turn the client asks for the turn data (0x1020 -> 0x1021) and sends its command (0x1018);
 * the round comes back as 0x1019 (ResourceTable: the actions in the order the speeds give). When the opponent falls
 * its loot is offered (0x1033, TradeState's roll: 0x1034 -> 0x1035 per item), then the result (0x1025,
 * StageInfoPanel); when the character falls, only the result. Leaving the result (0x1026) brings the character back
 * to its map (0x5803), with what it won (0x7301: money, experience and a bag of the won items), which it picks up
 * with '#' (0x7304 -> 0x7305). A successful escape ends the battle without a result (0x1023).
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

final class BattleHandler implements Handler {
    /** The character's side in the battle (BattleScreen: 50-57 the right rows) and the opponent's (0-7 the left). */
    static final int PLAYER_SIDE = 50;
    static final int FOE_SIDE = 0;
    /** The command of a plain attack (TeamEditor: pendingId 999). */
    static final int PLAIN_ATTACK = 999;

    /** An opponent of the world file: duel.<n>. */
    static final class Foe {
        int id;
        String name;
        int heroType;
        int roleClass;
        int hairStyle;
        int sex;
        int level;
        int hp;
        int mp;
        int attack;
        int defence;
        int speed;
        /** Per skill: id, power in percent of the attack, inner force it costs. */
        final List<int[]> skills = new ArrayList<int[]>();
        /** Per loot item: template, count. */
        final List<int[]> loot = new ArrayList<int[]>();
        int money;
        int exp;
        /** The battle kind sent with each turn (BattleScreen.cursor; 0 = the command menu offers no escape). */
        int kind;
    }

    /** A fighter of a running duel. */
    static final class Fighter {
        int side;
        int hp;
        int maxHp;
        int mp;
        int maxMp;
        int attack;
        int defence;
        int speed;
        boolean defending;
    }

    /** A running duel and what it leaves behind. */
    static final class Battle {
        Foe foe;
        Fighter player;
        Fighter enemy;
        /** Rounds left before an item kind (its sub type) can be used again. */
        final Map<Integer, Integer> itemWaits = new HashMap<Integer, Integer>();
        boolean over;
        boolean won;
        /** The loot offered by the roll, by roll id, until the character decides. */
        final Map<Integer, World.Item> offered = new HashMap<Integer, World.Item>();
        /** What the character won. */
        final List<World.Item> kept = new ArrayList<World.Item>();
        Timer rollTimer;
    }

    /** The bag a won duel leaves on the map, where the character stands when it comes back. */
    static final class Bag {
        int x;
        int y;
        final List<World.Item> items = new ArrayList<World.Item>();
    }

    private final Map<GameServer.Connection, Battle> battles =
            Collections.synchronizedMap(new WeakHashMap<GameServer.Connection, Battle>());
    private final Map<GameServer.Connection, Bag> bags =
            Collections.synchronizedMap(new WeakHashMap<GameServer.Connection, Bag>());
    /** The opponent whose challenge waits for the character's answer. */
    private final Map<GameServer.Connection, Foe> challenges =
            Collections.synchronizedMap(new WeakHashMap<GameServer.Connection, Foe>());

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x1000: {
                // TaskDialog [status = what: 1 attack, 2 brawl, 3 kill, 4 the target's team; int target role id]:
                // the opponent the stand-in plays takes up the fight at once
                Foe foe = foe(c.world, in.i32());
                if (foe == null || c.role == null) {
                    // not taken up: SystemPacket sub 5 shows the text of a status above 0 on the message line
                    GameServer.log("  no opponent of that id in the world file");
                    c.send(0x1005, 1, new GameServer.Out().str(c.world.props.getProperty("duel.refused", "").trim()));
                    return true;
                }
                start(c, foe);
                return true;
            }
            case 0x1002: {
                // Dialog [status 1 or 2 (with or without a bet); byte 0 yes, 1 no]: the answer to the challenge
                int choice = in.u8();
                Foe foe = challenges.remove(c);
                if (foe != null && choice == 0) {
                    start(c, foe);
                }
                return true;
            }
            case 0x1020:
                turn(c);
                return true;
            case 0x1018:
                round(c, in);
                return true;
            case 0x1034:
                roll(c, status, in);
                return true;
            case 0x1026:
                leave(c);
                return true;
            case 0x1030:
                // NumberedListScreen [byte quick shout 1-9]: heard; the reply carries nothing (SystemPacket sub 49)
                c.send(0x1031, 0, null);
                return true;
            case 0x7304:
                return take(c, in);
            default:
                return false;
        }
    }

    /** The opponent's challenge (a test plays the other player): 0x1001, shown as a Dialog prompt. */
    void challenge(GameServer.Connection c, int foeId) throws IOException {
        Foe foe = foe(c.world, foeId);
        challenges.put(c, foe);
        // SystemPacket sub 1, status 1 (answered with 0x1002 status 1): name, class, level, bet kind, bet (none)
        c.send(0x1001, 1, new GameServer.Out().str(foe.name).u8(foe.roleClass).i32(foe.level).u8(0).i32(0));
    }

    static Foe foe(World w, int id) {
        for (String[] f : w.rows("duel")) {
            if (Integer.parseInt(f[0]) != id) {
                continue;
            }
            Foe foe = new Foe();
            foe.id = id;
            // the character itself is one of the world's other characters: person.<n> = id|name|level|...
            for (String[] person : w.rows("person")) {
                if (Integer.parseInt(person[0]) == id) {
                    foe.name = person[1];
                    foe.level = Integer.parseInt(person[2]);
                }
            }
            for (String[] player : w.rows("player")) { // or one who stands on a map: user|role id|name|...|level
                if (Integer.parseInt(player[1]) == id) {
                    foe.name = player[2];
                    foe.level = Integer.parseInt(player[6]);
                }
            }
            foe.heroType = Integer.parseInt(f[1]);
            foe.roleClass = Integer.parseInt(f[2]);
            foe.hairStyle = Integer.parseInt(f[3]);
            foe.sex = Integer.parseInt(f[4]);
            foe.hp = Integer.parseInt(f[5]);
            foe.mp = Integer.parseInt(f[6]);
            foe.attack = Integer.parseInt(f[7]);
            foe.defence = Integer.parseInt(f[8]);
            foe.speed = Integer.parseInt(f[9]);
            for (String s : f[10].split(",")) {
                if (!s.isEmpty()) {
                    String[] k = s.split(":");
                    foe.skills.add(new int[] {Integer.parseInt(k[0]), Integer.parseInt(k[1]), Integer.parseInt(k[2])});
                }
            }
            for (String s : f[11].split(",")) {
                if (!s.isEmpty()) {
                    String[] k = s.split(":");
                    foe.loot.add(new int[] {Integer.parseInt(k[0]), Integer.parseInt(k[1])});
                }
            }
            foe.money = Integer.parseInt(f[12]);
            foe.exp = Integer.parseInt(f[13]);
            foe.kind = Integer.parseInt(f[14]);
            return foe;
        }
        return null;
    }

    /** 0x1017: BattleScreen opens (SceneData: the map behind the battle, then each unit). */
    private void start(GameServer.Connection c, Foe foe) throws IOException {
        World.Role r = c.role;
        Battle b = new Battle();
        b.foe = foe;
        b.player = new Fighter();
        b.player.side = PLAYER_SIDE;
        // the numbers of the select reply (GameServer.selectRole)
        b.player.maxHp = b.player.hp = 100 + r.level * 20;
        b.player.maxMp = b.player.mp = 50 + r.level * 10;
        b.player.attack = 10 + r.level * 2;
        b.player.defence = 5 + r.level;
        b.player.speed = 5 + r.level;
        b.enemy = new Fighter();
        b.enemy.side = FOE_SIDE;
        b.enemy.maxHp = b.enemy.hp = foe.hp;
        b.enemy.maxMp = b.enemy.mp = foe.mp;
        b.enemy.attack = foe.attack;
        b.enemy.defence = foe.defence;
        b.enemy.speed = foe.speed;
        battles.put(c, b);
        bags.remove(c);
        GameServer.Out o = new GameServer.Out().str(String.valueOf(c.mapId)).u8(2);
        unit(o, b.player, r.id, r.name, r.heroType, r.roleClass, r.hairStyle, r.sex, r.level);
        unit(o, b.enemy, foe.id, foe.name, foe.heroType, foe.roleClass, foe.hairStyle, foe.sex, foe.level);
        c.send(0x1017, 0, o);
    }

    /** A hero unit as SceneData reads it: side, kind 0, ShopEntry (ItemStat, flag, no sprite layers), hp and mp. */
    private static void unit(GameServer.Out o, Fighter f, int id, String name, int heroType, int roleClass, int hairStyle,
            int sex, int level) {
        o.u8(f.side).u8(0);
        // ItemStat (id, name, then what HeroAvatar.setAppearanceAndLevel takes: hero type, class, sex; a flag byte;
        // the level shown), then the ShopEntry flag: the hair style
        o.i32(id).str(name).u8(heroType).u8(roleClass).u8(sex).u8(0).i32(level).u8(hairStyle);
        o.u8(0).u8(0); // HeroSprites: layer kind, no layers
        o.i32(f.maxHp).i32(f.maxMp);
    }

    /** 0x1020 -> 0x1021: the turn (AnimationData), then 0x1027: the opponent has chosen its command. */
    private void turn(GameServer.Connection c) throws IOException {
        Battle b = battles.get(c);
        if (b == null || b.over) {
            return;
        }
        GameServer.Out o = new GameServer.Out().i16(b.foe.kind).u8(2);
        for (Fighter f : new Fighter[] {b.player, b.enemy}) {
            o.u8(f.side).i32(f.hp).i32(f.mp);
        }
        o.u8(0).u8(0).u8(0); // no effects, no removed units, no stat changes
        // the character's waits (ActionData kind 1): no skill waits, the item kinds still waiting, no blocked command
        o.u8(1).i16(0).u8(b.itemWaits.size());
        for (Map.Entry<Integer, Integer> e : b.itemWaits.entrySet()) {
            o.i16(e.getKey()).u8(e.getValue());
        }
        o.u8(0);
        o.u8(0); // no partner
        c.send(0x1021, 0, o);
        c.send(0x1027, 0, new GameServer.Out().u8(FOE_SIDE));
    }

    /**
     * 0x1018 [byte command (1 attack or skill, 2 item, 3 escape, 4 guard), then for 1 and 2 short skill/item id and
     * byte target side; the same for the partner] -> 0x1019: the round.
     */
    private void round(final GameServer.Connection c, GameServer.In in) throws IOException {
        final Battle b = battles.get(c);
        if (b == null || b.over) {
            return;
        }
        int command = in.u8();
        int id = 0;
        if (command == 1 || command == 2) {
            id = in.i16();
            in.u8();
        }
        for (Map.Entry<Integer, Integer> e : new ArrayList<Map.Entry<Integer, Integer>>(b.itemWaits.entrySet())) {
            if (e.getValue() <= 1) {
                b.itemWaits.remove(e.getKey());
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
        // the opponent: its first skill it has the inner force for, else a plain attack
        int[] skill = null;
        for (int[] k : b.foe.skills) {
            if (b.enemy.mp >= k[2]) {
                skill = k;
                break;
            }
        }
        b.player.defending = command == 4;
        b.enemy.defending = false;
        List<GameServer.Out> actions = new ArrayList<GameServer.Out>();
        // the skills above 999 played back this round: their animations (OrderQueue), loaded before the actions
        Set<Integer> skills = new LinkedHashSet<Integer>();
        boolean playerFirst = b.player.speed >= b.enemy.speed;
        for (int turn = 0; turn < 2 && !b.over; turn++) {
            if ((turn == 0) == playerFirst) {
                actions.add(playerAction(c, b, command, id));
                if (command == 1 && id > 999) {
                    skills.add(id);
                }
            } else {
                actions.add(skill == null ? attack(b, b.enemy, b.player, PLAIN_ATTACK, 100, 0)
                        : attack(b, b.enemy, b.player, skill[0], skill[1], skill[2]));
                if (skill != null && skill[0] > 999) {
                    skills.add(skill[0]);
                }
            }
        }
        GameServer.Out o = new GameServer.Out().u8(skills.size());
        for (int k : skills) {
            o.i16(k);
        }
        o.u8(actions.size());
        for (GameServer.Out a : actions) {
            o.b.write(a.bytes(), 0, a.bytes().length);
        }
        c.send(0x1019, 0, o);
        if (b.over && b.won) {
            // BattleScreen looks for a roll before it plays a round back: the loot follows once it plays
            b.rollTimer = new Timer(true);
            b.rollTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        synchronized (b) {
                            offer(c, b);
                        }
                    } catch (IOException e) {
                        GameServer.log("  loot not offered: " + e);
                    }
                }
            }, 1000);
        } else if (b.over && b.player.hp <= 0) {
            result(c, b);
        } else if (b.over) {
            // escaped: the battle ends without a result
            c.send(0x1023, 0, null);
            battles.remove(c);
            back(c);
        }
    }

    private GameServer.Out playerAction(GameServer.Connection c, Battle b, int command, int id) {
        switch (command) {
            case 1: {
                // 999 the plain attack; a skill (the client offers only those it may use) hits as hard: the world
                // file gives the character's skills no numbers; a heal (the heal page of a battle of kind 1) gives
                // back at once what its status would over its time
                World.Skill k = CharacterHandler.skillOf(c.world, id);
                return k != null && k.attribute(2316) > 0 ? heal(b.player, k) : attack(b, b.player, b.enemy, id, 100, 0);
            }
            case 2:
                return item(c, b, id);
            case 3: {
                // escape: the faster one gets away (StageData index 1)
                boolean away = b.player.speed > b.enemy.speed;
                b.over = away;
                return new GameServer.Out().u8(b.player.side).u8(3).u8(away ? 1 : 0).u8(0);
            }
            default:
                // guard: half the damage this round (StageData of kind 0: nothing but the removed units)
                return new GameServer.Out().u8(b.player.side).u8(0).u8(0);
        }
    }

    /** An attack or skill (StageData kind 1): what it costs the attacker, the damage, whether the target falls. */
    private static GameServer.Out attack(Battle b, Fighter from, Fighter to, int skillId, int power, int cost) {
        from.mp -= cost;
        int damage = Math.max(1, from.attack * power / 100 - to.defence);
        if (to.defending) {
            damage = Math.max(1, damage / 2);
        }
        to.hp = Math.max(0, to.hp - damage);
        boolean falls = to.hp == 0;
        if (falls) {
            b.over = true;
            b.won = to == b.enemy;
        }
        GameServer.Out o = new GameServer.Out().u8(from.side).u8(1);
        o.i16(skillId).u8(1).u8(0).i32(cost); // the attacker's inner force (StatModifier kind 1)
        o.u8(1).u8(to.side).u8(1).u8(0).u8(0).i32(damage); // one target, its hit points (kind 0)
        o.u8(0).u8(falls ? 1 : 0); // no states; falls
        o.u8(0).u8(0).i32(0).u8(0).u8(0).i32(0); // nothing more on the attacker
        o.u8(0); // no states on the attacker
        o.u8(0).u8(0).i32(0).u8(0).u8(0).i32(0);
        o.u8(0); // the attacker stands
        return o.u8(0); // no units removed
    }

    /** A heal (StageData kind 1 on the healer's own side): the inner force it takes, the hit points it gives back. */
    private static GameServer.Out heal(Fighter f, World.Skill k) {
        int hp = Math.min(k.attribute(2316) * k.attribute(4354) / 1000, f.maxHp - f.hp);
        f.hp += hp;
        f.mp -= k.innerForce;
        GameServer.Out o = new GameServer.Out().u8(f.side).u8(1).i16(k.id).u8(1).u8(0).i32(k.innerForce);
        o.u8(1).u8(f.side).u8(1).u8(0).u8(0).i32(-hp).u8(0).u8(0); // a negative loss, no states, stands
        o.u8(0).u8(0).i32(0).u8(0).u8(0).i32(0).u8(0).u8(0).u8(0).i32(0).u8(0).u8(0).i32(0).u8(0);
        return o.u8(0);
    }

    /**
     * An item (StageData kind 2): a potion of the bag heals by its duel.item row; one is used up and the bag sent
     * again; the item kind then waits the rounds of its row.
     */
    private GameServer.Out item(GameServer.Connection c, Battle b, int itemId) {
        World.Role r = c.role;
        World.Item it = r.item(itemId);
        int hp = 0;
        int mp = 0;
        if (it != null) {
            for (String[] f : c.world.rows("duel.item")) {
                if (Integer.parseInt(f[0]) == it.template.templateId) {
                    hp = Integer.parseInt(f[1]);
                    mp = Integer.parseInt(f[2]);
                    b.itemWaits.put(it.template.subType, Integer.parseInt(f[3]));
                }
            }
            synchronized (r) {
                if (--it.count <= 0) {
                    r.bag.remove(it);
                }
            }
            try {
                sendBag(c, r);
            } catch (IOException e) {
                GameServer.log("  bag not sent: " + e);
            }
        }
        hp = Math.min(hp, b.player.maxHp - b.player.hp);
        mp = Math.min(mp, b.player.maxMp - b.player.mp);
        b.player.hp += hp;
        b.player.mp += mp;
        GameServer.Out o = new GameServer.Out().u8(b.player.side).u8(2);
        o.str(it == null ? "" : it.template.name).u8(1).u8(b.player.side).u8(2);
        o.u8(0).u8(0).i32(-hp).u8(1).u8(0).i32(-mp); // negative losses: what the potion gives back
        return o.u8(0);
    }

    /** 0x0311: the bag again (ScenePacket sub 17), as Player.send writes it. */
    private static void sendBag(GameServer.Connection c, World.Role r) throws IOException {
        GameServer.Out bag;
        synchronized (r) {
            bag = new GameServer.Out().i16(r.bagSize).i16(r.bag.size());
            for (World.Item it : r.bag) {
                Player.item(bag, it);
            }
        }
        c.send(0x0311, 0, bag);
    }

    /**
     * 0x1033: the opponent's loot offered to the winner (TradeState's roll, status 0: each item asked for, taken at
     * random or left), with the seconds it has to decide; what is undecided then is left.
     */
    private void offer(final GameServer.Connection c, final Battle b) throws IOException {
        int id = 1;
        for (int[] l : b.foe.loot) {
            World.ItemTemplate t = c.world.items.get(l[0]);
            b.offered.put(id, new World.Item(id, t, l[1]));
            id++;
        }
        if (b.offered.isEmpty()) {
            result(c, b);
            return;
        }
        int seconds = Integer.parseInt(c.world.props.getProperty("duel.rollSeconds", "30").trim());
        GameServer.Out o = new GameServer.Out().u8(b.offered.size());
        for (World.Item it : b.offered.values()) {
            Player.item(o, it);
        }
        c.send(0x1033, 0, o.i32(seconds));
        b.rollTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    synchronized (b) {
                        b.offered.clear();
                        result(c, b);
                    }
                } catch (IOException e) {
                    GameServer.log("  result not sent: " + e);
                }
            }
        }, seconds * 1000L);
    }

    /** 0x1034 [status 0; byte 1, short roll id, byte 0 ask for it, 1 at random, 2 leave it] -> 0x1035 status 0. */
    private void roll(GameServer.Connection c, int status, GameServer.In in) throws IOException {
        Battle b = battles.get(c);
        in.u8();
        int id = in.i16();
        int choice = in.u8();
        c.send(0x1035, 0, null);
        if (b == null) {
            return;
        }
        synchronized (b) {
            World.Item it = b.offered.remove(id);
            if (it != null && status == 0 && choice != 2) {
                b.kept.add(it); // no one else rolls: asked for or at random, it is the winner's
            }
            if (it != null && b.offered.isEmpty()) {
                b.rollTimer.cancel();
                result(c, b);
            }
        }
    }

    /** 0x1025: the result (StageInfoPanel: 0 won with experience, money and the items; 1 lost). */
    private void result(GameServer.Connection c, Battle b) throws IOException {
        GameServer.Out o;
        if (b.won) {
            o = new GameServer.Out().u8(0).str(c.world.props.getProperty("duel.won", "").trim()).i32(0);
            o.i32(b.foe.exp).u8(0).i32(b.foe.money).u8(0).u8(b.kept.size());
            for (World.Item it : b.kept) {
                o.str(it.template.name).u8(it.template.tier);
            }
        } else {
            o = new GameServer.Out().u8(1).str(c.world.props.getProperty("duel.lost", "").trim()).i32(0);
            o.u8(0).u8(0).i32(0).i32(0).i32(0).i32(0).u8(0).i32(0).u8(0); // nothing lost
        }
        c.send(0x1025, 0, o);
    }

    /**
     * 0x1026: the result is left: back to the map; the winner gets the money (0x0323), and 0x7301 shows it with the
     * experience and leaves the won items in a bag where the character stands.
     */
    private void leave(GameServer.Connection c) throws IOException {
        Battle b = battles.remove(c);
        back(c);
        if (b == null || !b.won) {
            return;
        }
        World.Role r = c.role;
        synchronized (r) {
            r.money[0] += b.foe.money;
        }
        Player.sendMoney(c, r);
        World.GameMap m = c.world.map(c.mapId);
        GameServer.Out o = new GameServer.Out().u8(0).u8(0).i32(b.foe.money).i32(b.foe.exp).i32(0);
        if (b.kept.isEmpty()) {
            c.send(0x7301, 0, o.u8(0));
            return;
        }
        Bag bag = new Bag();
        bag.x = m.startX;
        bag.y = m.startY;
        bag.items.addAll(b.kept);
        bags.put(c, bag);
        o.u8(1).u8(bag.x).u8(bag.y).u8(bag.items.size());
        for (World.Item it : bag.items) {
            Player.item(o, it);
        }
        c.send(0x7301, 0, o);
    }

    /** 0x5803: the character's map again (GameState sub 3), on its start tile. */
    private static void back(GameServer.Connection c) throws IOException {
        World.GameMap m = c.world.map(c.mapId);
        WorldHandler.mapReply(c, m, m.startX, m.startY);
    }

    /**
     * 0x7304 [byte x, byte y, byte count, the ids] from the duel's bag -> 0x7305: status 0 with each item taken (its
     * id in the bag, then the item as it now lies in the character's bag), 2 the bag is full. Other bags and the
     * treasures (two bytes) are not the duel's.
     */
    private boolean take(GameServer.Connection c, GameServer.In in) throws IOException {
        Bag bag = bags.get(c);
        if (bag == null || in.remaining() < 3) {
            return false;
        }
        int x = in.u8();
        int y = in.u8();
        if (x != bag.x || y != bag.y) {
            return false;
        }
        int count = in.u8();
        World.Role r = c.role;
        GameServer.Out taken = new GameServer.Out();
        int n = 0;
        for (int i = 0; i < count; i++) {
            int id = in.u8();
            for (World.Item it : new ArrayList<World.Item>(bag.items)) {
                if (it.id != id) {
                    continue;
                }
                World.Item got = r.give(it.template, it.count);
                if (got == null) {
                    c.send(0x7305, 2, null);
                    return true;
                }
                bag.items.remove(it);
                Player.item(taken.u8(id), got);
                n++;
            }
        }
        if (bag.items.isEmpty()) {
            bags.remove(c);
        }
        GameServer.Out o = new GameServer.Out().u8(n);
        o.b.write(taken.bytes(), 0, taken.bytes().length);
        c.send(0x7305, 0, o);
        return true;
    }
}
