/*
 * Part of the game server stand-in (see GameServer): the turn-based duel (group 16, SystemPacket) and the loot bag
 * it leaves on the map (group 115, BytesPacket). The stand-in plays the opponent, one of the world's other characters
 * (person.<n>) or of the players standing on the maps (player.<n>): a duel.<n> row of the world file gives its looks
 * and numbers; the character fights with the numbers its select reply gives it. A request for one without a row is
 * refused.
 *
 * A duel: the character asks one (0x1000, TaskDialog) or answers the opponent's challenge (0x1001 -> 0x1002); a
 * monster of kind 3 that reaches the player on the map (0x5810) is fought the same way (its duel row by its template
 * id). Beside the character fight its hired partner (its commands come with the character's) and, in a team fight
 * asked by a team's leader, the team's members (played by the stand-in as it plays the opponent). 0x1017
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
    /** The partner's place: behind the character (BattleScreen.getSecondUnit). */
    static final int PARTNER_SIDE = PLAYER_SIDE + 4;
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
        /** A monster of the map (its monster row): its picture and sprite. */
        boolean monster;
        int image;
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
        /** SceneData's unit kind: 0 a hero, 1 a monster, 3 the partner. */
        int kind;
        /** The one the stand-in plays (the opponent, a team's member), else null. */
        Foe foe;
        /** A team member's character (what it is given of the loot). */
        World.Role role;
    }

    /** A running duel and what it leaves behind. */
    static final class Battle {
        Foe foe;
        Fighter player;
        Fighter enemy;
        /** The character's partner, or null. */
        Fighter partner;
        /** Every unit as 0x1017 lists them: the character, its team's members, its partner, then the opponent. */
        final List<Fighter> units = new ArrayList<Fighter>();
        /** The spawn of the map's monster fought, or -1. */
        int spawn = -1;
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
                if (foe == null || c.role == null || foe.monster) {
                    // not taken up: SystemPacket sub 5 shows the text of a status above 0 on the message line
                    GameServer.log("  no opponent of that id in the world file");
                    c.send(0x1005, 1, new GameServer.Out().str(c.world.props.getProperty("duel.refused", "").trim()));
                    return true;
                }
                // a team fight (2) or on the target's team (4), asked by a team's leader: its members fight beside him
                List<Foe> allies = new ArrayList<Foe>();
                SocialHandler.Team team = status == 2 || status == 4
                        ? GameServer.handler(SocialHandler.class).team(c.role) : null;
                for (World.Role member : team == null || team.leader != c.role ? new ArrayList<World.Role>()
                        : team.members) {
                    Foe ally = member == c.role ? null : foe(c.world, member.id);
                    if (ally != null) {
                        allies.add(ally);
                    }
                }
                start(c, foe, -1, allies);
                return true;
            }
            case 0x5810: {
                // MonsterAi: a monster of kind 3 reached the player [byte its spawn tile x, y]: the battle against it
                // (none while a battle runs, for a monster beaten or without a duel row)
                int spawn = WorldHandler.roamerAt(c, in.u8(), in.u8());
                Foe foe = spawn < 0 || battles.containsKey(c) ? null : foe(c.world, WorldHandler.monsterOf(spawn));
                if (foe != null) {
                    start(c, foe, spawn, new ArrayList<Foe>());
                }
                return true;
            }
            case 0x1002: {
                // Dialog [status 1 or 2 (with or without a bet); byte 0 yes, 1 no]: the answer to the challenge
                int choice = in.u8();
                Foe foe = challenges.remove(c);
                if (foe != null && choice == 0) {
                    start(c, foe, -1, new ArrayList<Foe>());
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

    /**
     * The opponent's challenge (a player of the world file, when the character looks at who stands near: SocialHandler):
     * 0x1001, shown as a Dialog prompt; not again while his challenge waits for the answer.
     */
    void challenge(GameServer.Connection c, int foeId) throws IOException {
        Foe foe = foe(c.world, foeId);
        if (challenges.putIfAbsent(c, foe) != null) {
            return;
        }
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
            for (String[] m : w.rows("monster")) { // or a monster of a map: template id|name|level|...|picture
                if (Integer.parseInt(m[0]) == id) {
                    foe.name = m[1];
                    foe.level = Integer.parseInt(m[2]);
                    foe.image = Integer.parseInt(m[7]);
                    foe.monster = true;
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

    /** One the stand-in plays, with the numbers of its duel row. */
    private static Fighter fighter(Foe foe, int side) {
        Fighter f = new Fighter();
        f.side = side;
        f.kind = foe.monster ? 1 : 0;
        f.foe = foe;
        f.maxHp = f.hp = foe.hp;
        f.maxMp = f.mp = foe.mp;
        f.attack = foe.attack;
        f.defence = foe.defence;
        f.speed = foe.speed;
        return f;
    }

    /**
     * 0x1017: BattleScreen opens (SceneData: the map behind the battle, then each unit): the character, the members of
     * its team (spawn: the map's monster fought, else -1), its partner (a hired one that lives), the opponent.
     */
    private void start(GameServer.Connection c, Foe foe, int spawn, List<Foe> allies) throws IOException {
        World.Role r = c.role;
        Battle b = new Battle();
        b.foe = foe;
        b.spawn = spawn;
        b.player = new Fighter();
        b.player.side = PLAYER_SIDE;
        // the numbers of the select reply (GameServer.selectRole)
        b.player.maxHp = b.player.hp = 100 + r.level * 20;
        b.player.maxMp = b.player.mp = 50 + r.level * 10;
        b.player.attack = 10 + r.level * 2;
        b.player.defence = 5 + r.level;
        b.player.speed = 5 + r.level;
        b.units.add(b.player);
        for (Foe ally : allies) {
            Fighter f = fighter(ally, PLAYER_SIDE + b.units.size());
            f.role = c.world.roleById(ally.id);
            b.units.add(f);
        }
        PartnerHandler.Partner partner = PartnerHandler.INSTANCE.partner(r);
        if (partner != null && !partner.dead) {
            int[] n = PartnerHandler.numbers(partner.kind);
            b.partner = new Fighter();
            b.partner.side = PARTNER_SIDE;
            b.partner.kind = 3;
            b.partner.maxHp = b.partner.hp = n[0];
            b.partner.maxMp = b.partner.mp = n[1];
            b.partner.attack = n[2];
            b.partner.defence = n[3];
            b.partner.speed = n[4];
            b.units.add(b.partner);
        }
        b.enemy = fighter(foe, FOE_SIDE);
        b.units.add(b.enemy);
        battles.put(c, b);
        bags.remove(c);
        GameServer.Out o = new GameServer.Out().str(String.valueOf(c.mapId)).u8(b.units.size());
        for (Fighter f : b.units) {
            Foe who = f.foe;
            if (f == b.player) {
                unit(o, f, r.id, r.name, r.heroType, r.roleClass, r.hairStyle, r.sex, r.level);
            } else if (f.kind == 3) {
                // the partner (ActionData 2): byte its picture (condot/bin, condot/pic), int the level shown
                o.u8(f.side).u8(3).u8(partner.kind.picture).i32(partner.kind.level).i32(f.maxHp).i32(f.maxMp);
            } else if (f.kind == 1) {
                // a monster (ActionData 1): int id, name, int its name picture (monster/name), int the level shown,
                // byte shadow, short picture (monster/pic), short sprite (monster/bin)
                o.u8(f.side).u8(1).i32(who.id).str(who.name).i32(who.id).i32(who.level).u8(1).i16(who.image)
                        .i16(who.image).i32(f.maxHp).i32(f.maxMp);
            } else {
                unit(o, f, who.id, who.name, who.heroType, who.roleClass, who.hairStyle, who.sex, who.level);
            }
        }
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
        GameServer.Out o = new GameServer.Out().i16(b.foe.kind).u8(b.units.size());
        for (Fighter f : b.units) {
            o.u8(f.side).i32(f.hp).i32(f.mp);
        }
        o.u8(0).u8(0).u8(0); // no effects, no removed units, no stat changes
        // the character's waits (ActionData kind 1): no skill waits, the item kinds still waiting, no blocked command
        o.u8(1).i16(0).u8(b.itemWaits.size());
        for (Map.Entry<Integer, Integer> e : b.itemWaits.entrySet()) {
            o.i16(e.getKey()).u8(e.getValue());
        }
        o.u8(0);
        if (b.partner == null) {
            o.u8(0); // no partner
        } else {
            o.u8(1).i16(0).u8(0).u8(0); // the partner's waits: none
        }
        c.send(0x1021, 0, o);
        for (Fighter f : b.units) {
            if (f.foe != null && f.hp > 0) {
                c.send(0x1027, 0, new GameServer.Out().u8(f.side)); // the stand-in's have chosen their commands
            }
        }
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
        int partnerCommand = in.u8();
        int partnerId = 0;
        if (partnerCommand == 1 || partnerCommand == 2) {
            partnerId = in.i16();
            in.u8();
        }
        for (Map.Entry<Integer, Integer> e : new ArrayList<Map.Entry<Integer, Integer>>(b.itemWaits.entrySet())) {
            if (e.getValue() <= 1) {
                b.itemWaits.remove(e.getKey());
            } else {
                e.setValue(e.getValue() - 1);
            }
        }
        for (Fighter f : b.units) {
            f.defending = f == b.player ? command == 4 : f == b.partner && partnerCommand == 4;
        }
        List<GameServer.Out> actions = new ArrayList<GameServer.Out>();
        // the skills above 999 played back this round: their animations (OrderQueue), loaded before the actions
        Set<Integer> skills = new LinkedHashSet<Integer>();
        // the faster acts first (the character's side first when as fast); the fallen don't act
        List<Fighter> order = new ArrayList<Fighter>(b.units);
        Collections.sort(order, new java.util.Comparator<Fighter>() {
            public int compare(Fighter x, Fighter y) {
                return y.speed - x.speed;
            }
        });
        for (Fighter f : order) {
            if (b.over || f.hp <= 0) {
                continue;
            }
            if (f == b.player) {
                actions.add(playerAction(c, b, command, id));
                if (command == 1 && id > 999) {
                    skills.add(id);
                }
            } else if (f == b.partner) {
                actions.add(partnerAction(c, b, partnerCommand, partnerId));
            } else {
                // the stand-in's: its first skill it has the inner force for, else a plain attack, at the other side
                // (the opponent at the first of the character's side that stands)
                Fighter to = b.enemy;
                for (int i = b.units.size() - 1; f == b.enemy && i >= 0; i--) {
                    to = b.units.get(i) != b.enemy && b.units.get(i).hp > 0 ? b.units.get(i) : to;
                }
                int[] skill = null;
                for (int[] k : f.foe.skills) {
                    if (f.mp >= k[2]) {
                        skill = k;
                        break;
                    }
                }
                actions.add(skill == null ? attack(b, f, to, PLAIN_ATTACK, 100, 0)
                        : attack(b, f, to, skill[0], skill[1], skill[2]));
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

    /**
     * The partner's command: 1 an attack or one of its skills (a blow as hard), 2 a potion of its bag place, 4 (and 0:
     * none sent) guard.
     */
    private GameServer.Out partnerAction(GameServer.Connection c, Battle b, int command, int id) {
        if (command == 1) {
            return attack(b, b.partner, b.enemy, id, 100, 0);
        }
        if (command == 2) {
            World.ItemTemplate t = PartnerHandler.INSTANCE.use(c.role, id);
            try { // what it used: 0x0F31 (ActionPacket sub 49) kind 1, byte count, (short place, byte count)*
                c.send(0x0F31, 0, new GameServer.Out().u8(1).u8(1).i16(id).u8(1));
            } catch (IOException e) {
                GameServer.log("  partner's bag not sent: " + e);
            }
            return potion(c.world, b, b.partner, t);
        }
        return new GameServer.Out().u8(b.partner.side).u8(0).u8(0);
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
            // the battle ends when a side has no one standing (TeamEditor): won when it is the opponent's
            boolean standing = false;
            for (Fighter f : b.units) {
                standing |= f != b.enemy && f.hp > 0;
            }
            b.over = !standing || to == b.enemy;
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
        if (it != null) {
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
        return potion(c.world, b, b.player, it == null ? null : it.template);
    }

    /** A potion (t, null: none) drunk by the fighter (StageData kind 2). */
    private static GameServer.Out potion(World w, Battle b, Fighter who, World.ItemTemplate t) {
        int hp = 0;
        int mp = 0;
        for (String[] f : t == null ? new ArrayList<String[]>() : w.rows("duel.item")) {
            if (Integer.parseInt(f[0]) == t.templateId) {
                hp = Integer.parseInt(f[1]);
                mp = Integer.parseInt(f[2]);
                if (who == b.player) {
                    b.itemWaits.put(t.subType, Integer.parseInt(f[3]));
                }
            }
        }
        hp = Math.min(hp, who.maxHp - who.hp);
        mp = Math.min(mp, who.maxMp - who.mp);
        who.hp += hp;
        who.mp += mp;
        GameServer.Out o = new GameServer.Out().u8(who.side).u8(2);
        o.str(t == null ? "" : t.name).u8(1).u8(who.side).u8(2);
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
     * random or left), with the seconds it has to decide; what is undecided then is left. In a team fight, status 1:
     * each item given to one of the team (byte count, their sides: the character and its team's members) or left.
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
        o.i32(seconds);
        List<Fighter> team = new ArrayList<Fighter>();
        for (Fighter f : b.units) {
            if (f == b.player || f.role != null) {
                team.add(f);
            }
        }
        if (team.size() > 1) {
            o.u8(team.size());
            for (Fighter f : team) {
                o.u8(f.side);
            }
        }
        c.send(0x1033, team.size() > 1 ? 1 : 0, o);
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

    /**
     * 0x1034 [status 0; byte 1, short roll id, byte 0 ask for it, 1 at random, 2 leave it] -> 0x1035 status 0; [status
     * 1; byte 1, short roll id, byte the side of the one it is given to, -1 left].
     */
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
            if (it != null && (status == 0 ? choice != 2 : choice == PLAYER_SIDE)) {
                b.kept.add(it); // no one else rolls: asked for or at random, it is the winner's
            }
            for (Fighter f : b.units) {
                if (it != null && status == 1 && f.role != null && f.side == choice) {
                    f.role.give(it.template, it.count); // given to a member of the team
                }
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
     * experience and leaves the won items in a bag where the character stands (once the map is loaded: its contents
     * would forget a bag sent before).
     */
    private void leave(GameServer.Connection c) throws IOException {
        Battle b = battles.remove(c);
        if (b == null || !b.won) {
            back(c);
            return;
        }
        if (!b.foe.monster) {
            GameServer.handler(ArenaHandler.class).won(c.role); // a win of the arena for a role signed up
        }
        World.Role r = c.role;
        synchronized (r) {
            r.money[0] += b.foe.money;
        }
        Player.sendMoney(c, r);
        World.GameMap m = c.world.map(c.mapId);
        GameServer.Out o = new GameServer.Out().u8(0).u8(0).i32(b.foe.money).i32(b.foe.exp).i32(0);
        if (b.kept.isEmpty()) {
            o.u8(0);
        } else {
            Bag bag = new Bag();
            bag.x = m.startX;
            bag.y = m.startY;
            bag.items.addAll(b.kept);
            bags.put(c, bag);
            o.u8(1).u8(bag.x).u8(bag.y).u8(bag.items.size());
            for (World.Item it : bag.items) {
                Player.item(o, it);
            }
        }
        WorldHandler.backFromBattle(c, b.spawn, 0x7301, o); // the map (without a monster beaten), then what is won
    }

    /**
     * The character's map again, on its start tile: its contents (0x0719; the battle's VersusScene emptied the
     * client's, Level.reset) and 0x5803 (GameState sub 3).
     */
    private static void back(GameServer.Connection c) throws IOException {
        WorldHandler.backFromBattle(c, -1, 0, null);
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
