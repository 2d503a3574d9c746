/*
 * Part of the game server stand-in (see GameServer): the requests of the world scene (the map, its monsters,
 * portals and the world map, death and revive, NPC quests and the quest log), answered from the world jobs'
 * section of world.properties (map, monster, spawn, exit, travel, quest rows). What a character does (its map,
 * its kills, the quests it took) is kept here per character while the stand-in runs.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class WorldHandler implements Handler {
    /**
     * A monster kind: monster.<n> = template id|name|level|hit points|attack|exp|money|picture and sprite id|
     * the item kind it leaves on the ground when killed (0: none), then optionally its kind (0 fights on the map, 3
     * starts a turn-based battle when it reaches the player: BattleHandler, its duel row) and how near a player comes
     * before it makes for him (the home zone of MonsterAi, in tiles).
     */
    static final class Monster {
        int id;
        String name;
        int level;
        int hp;
        int attack;
        int exp;
        int money;
        int image;
        int drop;
        int kind;
        int reach;
    }

    /** A monster spawn point of a map (a "marker" of the map contents): spawn.<n> = map|x|y|monster id. */
    static final class Spawn {
        int map;
        int x;
        int y;
        Monster monster;
    }

    /** A portal tile: exit.<n> = map|x|y|target map|target x|target y|level needed|text. */
    static final class Exit {
        int map;
        int x;
        int y;
        int toMap;
        int toX;
        int toY;
        int level;
        String text;
    }

    /** A world-map destination (BigMapScene): travel.<n> = map|level needed|name|details. */
    static final class Travel {
        int map;
        int level;
        String name;
        String details;
    }

    /**
     * quest.<n> = id|giver npc row|finisher npc row|group (0 main, 1 side)|level needed|name|story|
     * words at the end|monster id to kill (0: none)|kills needed|exp|money|target map|target x|target y|
     * the quest to finish first (0: none).
     */
    static final class Quest {
        int id;
        int giver;
        int finisher;
        int group;
        int level;
        String name;
        String story;
        String done;
        int target;
        int count;
        int exp;
        int money;
        int targetMap;
        int targetX;
        int targetY;
        int after;
    }

    /** What a character did in the world while the stand-in runs. */
    static final class Progress {
        int map;
        int exp;
        /** When the character was last revived (ms). */
        long revived;
        /** Kills per monster id. */
        final Map<Integer, Integer> kills = new HashMap<Integer, Integer>();
        /** The quests taken (by id, in the order taken): their kills when taken. */
        final Map<Integer, Integer> taken = new LinkedHashMap<Integer, Integer>();
        final List<Integer> finished = new ArrayList<Integer>();
        /** The NPCs robbed (their row numbers). */
        final List<Integer> robbed = new ArrayList<Integer>();
        /** The loot on the ground, by "map x y": items numbered from 1 within their pile. */
        final Map<String, List<World.Item>> piles = new HashMap<String, List<World.Item>>();
        /** The spawns (numbers in the spawn list) whose monster the character beat in battle, until it enters a map. */
        final Set<Integer> beaten = new HashSet<Integer>();
        /** What is left in each item cache the character opened (by cache row), numbered from 1. */
        final Map<Integer, List<World.Item>> caches = new HashMap<Integer, List<World.Item>>();
        /** The treasures (row numbers) the character opened. */
        final Set<Integer> opened = new HashSet<Integer>();
        /** A reply held until the client reports its position on the map it loads: its type and body. */
        int heldType;
        GameServer.Out held;
    }

    private World loaded;
    private final Map<Integer, Monster> monsters = new HashMap<Integer, Monster>();
    private final List<Spawn> spawns = new ArrayList<Spawn>();
    private final List<Exit> exits = new ArrayList<Exit>();
    private final List<Travel> travels = new ArrayList<Travel>();
    private final List<Quest> quests = new ArrayList<Quest>();
    /** The quest a quest scroll (an item kind) tells, by item kind. */
    private final Map<Integer, Integer> scrolls = new HashMap<Integer, Integer>();
    private final Map<World.Role, Progress> progress = new HashMap<World.Role, Progress>();

    static final WorldHandler INSTANCE = new WorldHandler();

    private synchronized void load(World w) {
        if (loaded == w) {
            return;
        }
        loaded = w;
        monsters.clear();
        spawns.clear();
        exits.clear();
        travels.clear();
        quests.clear();
        scrolls.clear();
        progress.clear();
        // quest scrolls, item kinds of their own: scroll.<n> = template id|icon|name|description|quest id
        for (String[] f : w.rows("scroll")) {
            World.ItemTemplate t = new World.ItemTemplate();
            t.templateId = Integer.parseInt(f[0]);
            t.icon = Integer.parseInt(f[1]);
            t.name = f[2];
            t.description = f[3];
            t.type = 700;
            t.maxStack = 1;
            t.flags = 2;
            w.items.put(t.templateId, t);
            scrolls.put(t.templateId, Integer.parseInt(f[4]));
        }
        for (String[] f : w.rows("monster")) {
            Monster m = new Monster();
            m.id = Integer.parseInt(f[0]);
            m.name = f[1];
            m.level = Integer.parseInt(f[2]);
            m.hp = Integer.parseInt(f[3]);
            m.attack = Integer.parseInt(f[4]);
            m.exp = Integer.parseInt(f[5]);
            m.money = Integer.parseInt(f[6]);
            m.image = Integer.parseInt(f[7]);
            m.drop = Integer.parseInt(f[8]);
            m.kind = f.length > 9 ? Integer.parseInt(f[9]) : 0;
            m.reach = f.length > 10 ? Integer.parseInt(f[10]) : 0;
            monsters.put(m.id, m);
        }
        for (String[] f : w.rows("spawn")) {
            Spawn s = new Spawn();
            s.map = Integer.parseInt(f[0]);
            s.x = Integer.parseInt(f[1]);
            s.y = Integer.parseInt(f[2]);
            s.monster = monsters.get(Integer.parseInt(f[3]));
            spawns.add(s);
        }
        for (String[] f : w.rows("exit")) {
            Exit e = new Exit();
            e.map = Integer.parseInt(f[0]);
            e.x = Integer.parseInt(f[1]);
            e.y = Integer.parseInt(f[2]);
            e.toMap = Integer.parseInt(f[3]);
            e.toX = Integer.parseInt(f[4]);
            e.toY = Integer.parseInt(f[5]);
            e.level = Integer.parseInt(f[6]);
            e.text = f[7];
            exits.add(e);
        }
        for (String[] f : w.rows("travel")) {
            Travel t = new Travel();
            t.map = Integer.parseInt(f[0]);
            t.level = Integer.parseInt(f[1]);
            t.name = f[2];
            t.details = f[3];
            travels.add(t);
        }
        for (String[] f : w.rows("quest")) {
            Quest q = new Quest();
            q.id = Integer.parseInt(f[0]);
            q.giver = Integer.parseInt(f[1]);
            q.finisher = Integer.parseInt(f[2]);
            q.group = Integer.parseInt(f[3]);
            q.level = Integer.parseInt(f[4]);
            q.name = f[5];
            q.story = f[6];
            q.done = f[7];
            q.target = Integer.parseInt(f[8]);
            q.count = Integer.parseInt(f[9]);
            q.exp = Integer.parseInt(f[10]);
            q.money = Integer.parseInt(f[11]);
            q.targetMap = Integer.parseInt(f[12]);
            q.targetX = Integer.parseInt(f[13]);
            q.targetY = Integer.parseInt(f[14]);
            q.after = Integer.parseInt(f[15]);
            quests.add(q);
        }
    }

    private synchronized Progress of(World.Role r, World w) {
        Progress p = progress.get(r);
        if (p == null) {
            p = new Progress();
            p.map = w.startMap;
            progress.put(r, p);
        }
        return p;
    }

    /** What the character did (for the tests). */
    synchronized Progress progress(World.Role r) {
        return of(r, loaded);
    }

    /** The map the character stands on (where it left the world, or the world file's start map). */
    static int mapOf(World w, World.Role r) {
        INSTANCE.load(w);
        return INSTANCE.of(r, w).map;
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        WorldHandler h = INSTANCE;
        h.load(c.world);
        if (c.role == null) {
            return false;
        }
        Progress p = h.of(c.role, c.world);
        synchronized (p) {
            return h.serve(c, p, type, status, in);
        }
    }

    private boolean serve(GameServer.Connection c, Progress p, int type, int status, GameServer.In in)
            throws IOException {
        switch (type) {
            case 0x0020:
                // the player's position once the map is loaded (InputPacket.sendPosition: short x, short y, byte
                // facing, in pixels): 0x0523 the states of the map's NPCs (group 5 sub 35: byte count, per NPC tile
                // x, tile y, state 1 = can be talked to, int value), then 0x0721 their quest marks. Status 1 is the
                // position of a player who switches character (TitleScreen): he leaves the map, nothing to answer.
                // Status 0 with no map sent since the last report is the player leaving the world (TitleScreen,
                // ShopScreen2): the client clears the player, nothing to answer either
                if (status != 0 || !c.reportDue) {
                    return true;
                }
                c.reportDue = false;
                int count = 0;
                GameServer.Out o = new GameServer.Out();
                for (World.Npc n : c.world.npcs) {
                    if (n.map == c.mapId) {
                        o.u8(n.x).u8(n.y).u8(1).i32(0);
                        count++;
                    }
                }
                GameServer.Out states = new GameServer.Out().u8(count);
                states.b.write(o.bytes(), 0, o.bytes().length);
                c.send(0x0523, 0, states);
                sendMarks(c, p);
                // 0x0325 the player's look (ScenePacket sub 37, HeroSprites: style 0, no equipment layers): the client
                // builds the player's hit boxes from it, which every attack needs
                c.send(0x0325, 0, new GameServer.Out().u8(0).u8(0));
                GameServer.handler(SocialHandler.class).inView(c); // the other players standing on the map (0x580D)
                ChatHandler.announce(c); // after a login's first world entry
                if (p.held != null) {
                    // what waited for the map to be loaded (Level.load would forget a loot bag sent before)
                    c.send(p.heldType, 0, p.held);
                    p.held = null;
                }
                return true;
            case 0x7306:
                monsterKind(c, in.i32());
                return true;
            case 0x7300:
                kill(c, p, in);
                return true;
            case 0x5802:
                travel(c, p, status, in);
                return true;
            case 0x5804:
                details(c, in.i16());
                return true;
            case 0x5806:
                travelInfo(c, in.i16());
                return true;
            case 0x5808:
                // the end of a path walked to a quest target: nothing to answer
                return true;
            case 0x7310:
                if (in.remaining() > 0) {
                    takeFromCache(c, p, in);
                    return true;
                }
                // the player died (WelcomeScene): 0x7311 sub 17 [byte 0: no notice to show first]
                c.send(0x7311, 0, new GameServer.Out().u8(0));
                return true;
            case 0x7312:
                revive(c, p, in.u8());
                return true;
            case 0x7304:
                // loot of this map's monsters; a duel's loot bag (BattleHandler) lies elsewhere
                int x = in.b.get(in.b.position());
                int y = in.b.get(in.b.position() + 1);
                if (in.remaining() == 2) {
                    openTreasure(c, p, x, y);
                    return true;
                }
                if (!p.piles.containsKey(c.mapId + " " + x + " " + y)) {
                    return false;
                }
                pickUp(c, p, in);
                return true;
            case 0x7308: {
                // [tile x, tile y]: the loot there lay too long and vanished from the client's map (Level.tickPickups),
                // or '#' at an item cache (TradeState state 0) -> 0x7309 the pile's list (PacketRouter group 115 sub
                // 9: byte count, the items) of what lay there, or what is left in the cache
                int tileX = in.u8();
                int tileY = in.u8();
                List<World.Item> pile = cacheAt(c, p, tileX, tileY);
                pile = pile != null ? pile : p.piles.remove(c.mapId + " " + tileX + " " + tileY);
                if (pile == null) {
                    pile = new ArrayList<World.Item>();
                }
                GameServer.Out list = new GameServer.Out().u8(pile.size());
                for (World.Item it : pile) {
                    Player.item(list, it);
                }
                c.send(0x7309, 0, list);
                return true;
            }
            case 0x0704:
                c.send(0x0705, 0, topics(c, p, npcAt(c, in.u8(), in.u8())));
                return true;
            case 0x0706:
                topic(c, p, npcAt(c, in.u8(), in.u8()), quest(in.i32()));
                return true;
            case 0x0708:
                accept(c, p, npcAt(c, in.u8(), in.u8()), quest(in.i32()));
                return true;
            case 0x0716:
                finish(c, p, npcAt(c, in.u8(), in.u8()), quest(in.i32()));
                return true;
            case 0x0710:
                scroll(c, p, in.i16(), false);
                return true;
            case 0x0712:
                scroll(c, p, in.i16(), true);
                return true;
            case 0x0702:
                in.u8();
                questDetail(c, p, quest(in.i32()));
                return true;
            case 0x0714:
                in.u8();
                abandon(c, p, quest(in.i32()));
                return true;
            case 0x5818:
                targetCost(c, p, in.i16());
                return true;
            case 0x5816:
                goToTarget(c, p, in.i16());
                return true;
            case GameServer.HANDSHAKE_RECONNECT:
                steal(c, p, npcAt(c, in.u8(), in.u8()));
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ the map

    /**
     * Enters a map: 0x0719 its contents (Level.load: the portals as TileGroups, the NPCs, the monster spawn
     * points as markers [x, y, int monster id, short spawn number, byte 0 = alive, 1 = beaten], the treasures not
     * opened yet, the item caches), then 0x5803 the map entered (GameState: short map id, byte scene type, short
     * big-map node, byte slot count, byte tile x, byte tile y). The contents come first: the client reads them when
     * 0x5803 arrives. The monsters beaten in battle stand again.
     */
    static void enter(GameServer.Connection c, World.GameMap m, int x, int y) throws IOException {
        if (c.role != null) {
            INSTANCE.load(c.world);
            INSTANCE.of(c.role, c.world).beaten.clear();
        }
        contents(c, m, x, y);
    }

    /**
     * The way back from a battle (BattleHandler): the map again (the client emptied its contents for the battle), a
     * monster beaten gone from it (spawn; -1 none); what the battle leaves (held: 0x7301, or null) waits for the
     * client's position report on the loaded map.
     */
    static void backFromBattle(GameServer.Connection c, int spawn, int heldType, GameServer.Out held)
            throws IOException {
        INSTANCE.load(c.world);
        Progress p = INSTANCE.of(c.role, c.world);
        synchronized (p) {
            if (spawn >= 0) {
                p.beaten.add(spawn);
            }
            p.heldType = heldType;
            p.held = held;
        }
        World.GameMap m = c.world.map(c.mapId);
        contents(c, m, m.startX, m.startY);
    }

    /** The monster of kind 3 at the spawn tile of the character's map, not beaten yet: its spawn number, or -1. */
    static int roamerAt(GameServer.Connection c, int x, int y) {
        WorldHandler h = INSTANCE;
        h.load(c.world);
        Progress p = h.of(c.role, c.world);
        for (int i = 0; i < h.spawns.size(); i++) {
            Spawn s = h.spawns.get(i);
            if (s.map == c.mapId && s.x == x && s.y == y && s.monster.kind == 3 && !p.beaten.contains(i)) {
                return i;
            }
        }
        return -1;
    }

    /** The monster template of a spawn. */
    static int monsterOf(int spawn) {
        return INSTANCE.spawns.get(spawn).monster.id;
    }

    private static void contents(GameServer.Connection c, World.GameMap m, int x, int y) throws IOException {
        WorldHandler h = INSTANCE;
        h.load(c.world);
        c.mapId = m.id;
        Progress p = null;
        if (c.role != null) {
            p = h.of(c.role, c.world);
            p.map = m.id;
            p.piles.clear(); // as the client's map (Level.load) starts without the loot left
        }
        GameServer.Out o = new GameServer.Out();
        List<Exit> mine = new ArrayList<Exit>();
        for (Exit e : h.exits) {
            if (e.map == m.id) {
                mine.add(e);
            }
        }
        o.u8(mine.size());
        for (Exit e : mine) {
            tooltip(o, e.text, h.levelRange(e.toMap)).u8(1).u8(e.x).u8(e.y);
        }
        Player.npcs(o, c.world, m.id);
        List<Spawn> here = new ArrayList<Spawn>();
        for (Spawn s : h.spawns) {
            if (s.map == m.id) {
                here.add(s);
            }
        }
        o.u8(here.size());
        for (int i = 0; i < here.size(); i++) {
            Spawn s = here.get(i);
            boolean beaten = p != null && p.beaten.contains(h.spawns.indexOf(s));
            o.u8(s.x).u8(s.y).i32(s.monster.id).i16(i).u8(beaten ? 1 : 0);
        }
        // the treasures (Actor.read): tile, two strings, name, byte 1 shown, state 1 (can be opened), mode 1 (gone
        // once opened), its picture (item/questicon), no icon bytes
        List<String[]> rows = c.world.rows("treasure");
        GameServer.Out treasures = new GameServer.Out();
        int count = 0;
        for (int i = 0; i < rows.size(); i++) {
            String[] f = rows.get(i);
            if (Integer.parseInt(f[0]) == m.id && (p == null || !p.opened.contains(i))) {
                treasures.u8(Integer.parseInt(f[1])).u8(Integer.parseInt(f[2])).str("").str("").str(f[3]);
                treasures.u8(1).u8(1).u8(1).str(f[4]).i16(0);
                count++;
            }
        }
        o.u8(count);
        o.b.write(treasures.bytes(), 0, treasures.bytes().length);
        // the item caches (Marker.read): tile and the name of its picture (store 22), even when emptied
        count = 0;
        GameServer.Out caches = new GameServer.Out();
        for (String[] f : c.world.rows("cache")) {
            if (Integer.parseInt(f[0]) == m.id) {
                caches.u8(Integer.parseInt(f[1])).u8(Integer.parseInt(f[2])).str(f[3]);
                count++;
            }
        }
        o.u8(count);
        o.b.write(caches.bytes(), 0, caches.bytes().length);
        c.send(0x0719, 0, o);
        mapReply(c, m, x, y);
    }

    /** What is left in the item cache at the tile of the character's map (its row's items at first), or null. */
    private static List<World.Item> cacheAt(GameServer.Connection c, Progress p, int x, int y) {
        List<String[]> rows = c.world.rows("cache");
        for (int i = 0; i < rows.size(); i++) {
            String[] f = rows.get(i);
            if (Integer.parseInt(f[0]) != c.mapId || Integer.parseInt(f[1]) != x || Integer.parseInt(f[2]) != y) {
                continue;
            }
            List<World.Item> left = p.caches.get(i);
            if (left == null) {
                p.caches.put(i, left = new ArrayList<World.Item>());
                for (String item : f[4].split(",")) {
                    String[] k = item.split(":");
                    left.add(new World.Item(left.size() + 1, c.world.items.get(Integer.parseInt(k[0])),
                            Integer.parseInt(k[1])));
                }
            }
            return left;
        }
        return null;
    }

    /**
     * 0x7310 [tile x, tile y, byte count, the numbers of the items] takes from an item cache -> 0x730B status 0 [byte
     * count, per item its number in the cache, the bag item, byte 1 (the client names it), int money 0: a cache
     * holds items]; status 1 and the text when the bag is full (what was taken before stays taken).
     */
    private void takeFromCache(GameServer.Connection c, Progress p, GameServer.In in) throws IOException {
        GameServer.Out taken = take(c, cacheAt(c, p, in.u8(), in.u8()), in, true);
        if (taken == null) {
            c.send(0x730B, 1, new GameServer.Out().str(c.world.props.getProperty("cache.bagFull", "").trim()));
            return;
        }
        c.send(0x730B, 0, taken.i32(0));
    }

    /**
     * 0x7304 [tile x, tile y] opens a treasure of the map -> 0x7303 status 0 and its reward (Reward.read: int money,
     * byte 1 and the bag item, or 0), the money (0x0323) and the bag (0x0311); status 1 nothing there (opened),
     * 3 the bag is full (it stays closed).
     */
    private void openTreasure(GameServer.Connection c, Progress p, int x, int y) throws IOException {
        List<String[]> rows = c.world.rows("treasure");
        for (int i = 0; i < rows.size(); i++) {
            String[] f = rows.get(i);
            if (Integer.parseInt(f[0]) != c.mapId || Integer.parseInt(f[1]) != x || Integer.parseInt(f[2]) != y
                    || p.opened.contains(i)) {
                continue;
            }
            World.ItemTemplate t = c.world.items.get(Integer.parseInt(f[6]));
            World.Item got = null;
            if (t != null && (got = c.role.give(t, Integer.parseInt(f[7]))) == null) {
                c.send(0x7303, 3, null);
                return;
            }
            p.opened.add(i);
            int money = Integer.parseInt(f[5]);
            synchronized (c.role) {
                c.role.money[0] += money;
            }
            GameServer.Out o = new GameServer.Out().i32(money).u8(got == null ? 0 : 1);
            if (got != null) {
                Player.item(o, got);
            }
            c.send(0x7303, 0, o);
            Player.sendMoney(c, c.role);
            PartnerHandler.sendBag(c, c.role);
            return;
        }
        c.send(0x7303, 1, null);
    }

    /** 0x5803: the map entered, on that tile; its position report (0x0020) is due. */
    static void mapReply(GameServer.Connection c, World.GameMap m, int x, int y) throws IOException {
        c.reportDue = true;
        c.send(0x5803, 0, new GameServer.Out().i16(m.id).u8(m.sceneType).i16(m.node).u8(0).u8(x).u8(y));
    }

    /** The lowest and highest level of the monsters of a map. */
    private int[] levelRange(int map) {
        int min = 0;
        int max = 0;
        for (Spawn s : spawns) {
            if (s.map == map) {
                min = min == 0 ? s.monster.level : Math.min(min, s.monster.level);
                max = Math.max(max, s.monster.level);
            }
        }
        return new int[] {min, max};
    }

    /** "Go to <name>?" with the monster levels (ItemTooltip2: name, type, variant 0, int min, int max, no lists). */
    static GameServer.Out tooltip(GameServer.Out o, String name, int[] levels) {
        return o.str(name).u8(0).u8(0).i32(levels[0]).i32(levels[1]).u8(0).u8(0).u8(0).u8(0);
    }

    /**
     * 0x7306 [int monster id] -> 0x7307 the monster kind (ItemTemplate.read): the level, hit points and attack,
     * the zones it guards and chases in, its picture (monster/pic/<id>.png) and sprite (monster/bin/<id>_*).
     */
    private void monsterKind(GameServer.Connection c, int id) throws IOException {
        Monster m = monsters.get(id);
        GameServer.Out o = new GameServer.Out();
        o.i32(id).str(m == null ? "" : m.name).i32(id).str("").i32(m == null ? 1 : m.level);
        // its kind, category 3 (shown), byte, no tags, int, stance 0 (attacks when attacked), attack mode, zones:
        // home, guard (level byte), leash, seek, wander, byte, colour, max stack, no skills. A monster of kind 3 keeps
        // to its tile (home and guard 1), makes for a player within its reach and chases him two tiles
        boolean roams = m != null && m.kind == 3;
        o.u8(m == null ? 0 : m.kind).u8(3).u8(0).u8(0).i32(0).u8(1).u8(0);
        o.u8(roams ? 1 : 3).u8(roams ? 1 : 5).u8(roams ? m.reach : 8).u8(4).u8(roams ? 4 : 2).u8(0).u8(0).u8(1).u8(0);
        int image = m == null ? 1 : m.image;
        o.i16(image).i16(image).u8(0); // picture, sprite, shadow
        int hp = m == null ? 1 : m.hp;
        int attack = m == null ? 0 : m.attack;
        o.i32(attack).i32(attack).i32(hp).i32(0).u8(0); // hit rating, evasion, hit points, inner force, crits
        o.i16(0).i16(0).i16(attack).i16(0).i16(0).i16(0); // hp, mp, attack, defence, speed, resist bonus
        o.u8(1).u8(1).u8(0).i16(1500).u8(0).u8(0).u8(12).u8(0); // targets, element, cooldown, speed 12
        for (int i = 0; i < 6; i++) {
            o.i32(i == 4 ? attack : 0); // costE: the attack added to each hit
        }
        for (int i = 0; i < 10; i++) {
            o.i16(i == 0 ? 1 : 0); // attack range
        }
        c.send(0x7307, 0, o.u8(0).u8(0));
    }

    /**
     * 0x7300 [byte how, byte marker x, byte marker y, byte tile x, byte tile y, short, int hit points, int moves]:
     * a monster of the map was killed. -> 0x7301 [byte, byte, int money, int exp, int partner exp, byte 1 and the
     * loot on the ground, or 0], the new money (0x0323) and, when a quest counts the kill, the quest log (0x0701).
     */
    private void kill(GameServer.Connection c, Progress p, GameServer.In in) throws IOException {
        in.u8();
        int x = in.u8();
        int y = in.u8();
        int tileX = in.u8();
        int tileY = in.u8();
        Spawn killed = null;
        for (Spawn s : spawns) {
            if (s.map == c.mapId && s.x == x && s.y == y) {
                killed = s;
            }
        }
        if (killed == null) {
            c.send(0x7301, 1, null);
            return;
        }
        Monster m = killed.monster;
        Integer before = p.kills.get(m.id);
        p.kills.put(m.id, before == null ? 1 : before + 1);
        p.exp += m.exp;
        synchronized (c.role) {
            c.role.money[0] += m.money;
        }
        GameServer.Out o = new GameServer.Out().u8(0).u8(0).i32(m.money).i32(m.exp).i32(0);
        World.ItemTemplate drop = c.world.items.get(m.drop);
        if (drop == null) {
            o.u8(0);
        } else {
            // the loot falls where the monster fell: flag 1, tile x, tile y, byte count, the items (a pile that
            // already lies there gets one more)
            List<World.Item> pile = p.piles.get(c.mapId + " " + tileX + " " + tileY);
            if (pile == null) {
                pile = new ArrayList<World.Item>();
                p.piles.put(c.mapId + " " + tileX + " " + tileY, pile);
            }
            pile.add(new World.Item(pile.isEmpty() ? 1 : pile.get(pile.size() - 1).id + 1, drop, 1));
            o.u8(1).u8(tileX).u8(tileY).u8(pile.size());
            for (World.Item it : pile) {
                Player.item(o, it);
            }
        }
        c.send(0x7301, 0, o);
        Player.sendMoney(c, c.role);
        for (Quest q : quests) {
            if (q.target == m.id && p.taken.containsKey(q.id)) {
                sendLog(c, p);
                sendMarks(c, p);
                return;
            }
        }
    }

    /**
     * 0x7304 [tile x, tile y, byte count, the numbers of the items] picks loot up into the bag -> 0x7305 status 0
     * [byte count, per item its number in the pile, the bag item (InventoryItem.parse)], then the bag's new state is
     * the client's (PrimaryList.addItem); status 1 nothing there, 2 the bag is full.
     */
    private void pickUp(GameServer.Connection c, Progress p, GameServer.In in) throws IOException {
        GameServer.Out taken = take(c, p.piles.get(c.mapId + " " + in.u8() + " " + in.u8()), in, false);
        if (taken == null) {
            c.send(0x7305, 2, null);
            return;
        }
        if (taken.bytes()[0] == 0) {
            c.send(0x7305, 1, null);
            return;
        }
        c.send(0x7305, 0, taken);
    }

    /**
     * Moves the items asked for [byte count, the numbers of the items] from a loot pile or a cache (null: none there)
     * into the bag -> byte count taken, per item its number in the pile and the bag item (a cache's with byte 1
     * after it: flagged); null when the bag is full (what was taken before stays taken).
     */
    private GameServer.Out take(GameServer.Connection c, List<World.Item> from, GameServer.In in, boolean flagged) {
        int count = in.u8();
        GameServer.Out o = new GameServer.Out();
        int taken = 0;
        for (int i = 0; i < count && from != null; i++) {
            int number = in.u8();
            for (World.Item it : new ArrayList<World.Item>(from)) {
                if (it.id != number) {
                    continue;
                }
                World.Item got = c.role.give(it.template, it.count);
                if (got == null) {
                    return null;
                }
                got.upgrade = scrolls.containsKey(it.template.templateId) ? 1 : 0; // 1: tells a quest (ItemScreen2)
                from.remove(it);
                Player.item(o.u8(number), got);
                if (flagged) {
                    o.u8(1);
                }
                taken++;
            }
        }
        GameServer.Out reply = new GameServer.Out().u8(taken);
        reply.b.write(o.bytes(), 0, o.bytes().length);
        return reply;
    }

    /**
     * 0x5802: status 0 [tile x, tile y] walks through the portal on that tile (Dialog.createTargetDialog), status
     * 1 [short map id] travels to a map of the world map (BigMapScene); the map is entered (0x0719, 0x5803);
     * status 1 and no map: 0x5803 status 1 (the client stays where it is).
     */
    private void travel(GameServer.Connection c, Progress p, int status, GameServer.In in) throws IOException {
        World.GameMap to = null;
        int x = 0;
        int y = 0;
        if (status == 0) {
            int tx = in.u8();
            int ty = in.u8();
            for (Exit e : exits) {
                if (e.map == c.mapId && e.x == tx && e.y == ty && c.role.level >= e.level) {
                    to = c.world.map(e.toMap);
                    x = e.toX;
                    y = e.toY;
                }
            }
        } else {
            Travel t = travelTo(in.i16());
            to = t == null || c.role.level < t.level ? null : c.world.map(t.map);
            if (to != null) {
                x = to.startX;
                y = to.startY;
            }
        }
        if (to == null) {
            c.send(0x5803, 1, null);
            return;
        }
        enter(c, to, x, y);
    }

    private Travel travelTo(int map) {
        for (Travel t : travels) {
            if (t.map == map) {
                return t;
            }
        }
        return null;
    }

    /** 0x5806 [short map, byte mode] -> 0x5807: status 0 "go to <map>?" (ItemTooltip2), 1 [text] refused. */
    private void travelInfo(GameServer.Connection c, int map) throws IOException {
        Travel t = travelTo(map);
        if (t != null && c.role.level < t.level) {
            c.send(0x5807, 2, new GameServer.Out().str("Cần đạt cấp " + t.level + " mới đến được " + t.name + "."));
        } else if (t == null || c.world.map(map) == null) {
            c.send(0x5807, 1, new GameServer.Out().str("Chưa thể đến nơi này."));
        } else {
            c.send(0x5807, 0, tooltip(new GameServer.Out(), t.name, levelRange(map)));
        }
    }

    /** 0x5804 [short map, byte mode] -> 0x5805 [text]: what the world map tells about a place. */
    private void details(GameServer.Connection c, int map) throws IOException {
        Travel t = travelTo(map);
        c.send(0x5805, 0, new GameServer.Out().str(t == null ? "" : t.details));
    }

    // ---------------------------------------------------------- death, revive

    /**
     * 0x7312 [byte mode: 0 revive here with a revive stone, 1 back to the village] -> 0x7313 sub 19 status 0
     * [int exp lost, int money lost] (a tenth of the exp gathered, a hundredth of the money); mode 1 then enters
     * the world file's start map. Dying again within a minute of a revive makes the player wait revive.wait seconds
     * (world.properties) under the tombstone.
     */
    private void revive(final GameServer.Connection c, final Progress p, int mode) throws IOException {
        int wait = Integer.parseInt(c.world.props.getProperty("revive.wait", "0").trim());
        if (System.currentTimeMillis() - p.revived < 60000 && wait > 0) {
            // died again soon after a revive: status 1 (not yet, nothing lost), 0x0241 [int seconds] the countdown
            // (CountdownScene), and when it is over 0x0243 [int 0] revives the player where it fell
            c.send(0x7313, 1, new GameServer.Out().i32(0).i32(0));
            c.send(0x0241, 0, new GameServer.Out().i32(wait));
            p.revived = System.currentTimeMillis() + wait * 1000L;
            new java.util.Timer(true).schedule(new java.util.TimerTask() {
                public void run() {
                    try {
                        PartnerHandler.INSTANCE.enter(c); // the partner the death released (WelcomeScene) again
                        c.send(0x0243, 0, new GameServer.Out().i32(0));
                    } catch (IOException e) {
                        GameServer.log("  revive: " + e);
                    }
                }
            }, wait * 1000L);
            return;
        }
        p.revived = System.currentTimeMillis();
        int exp = p.exp / 10;
        int money;
        synchronized (c.role) {
            money = c.role.money[0] / 100;
            c.role.money[0] -= money;
        }
        p.exp -= exp;
        c.send(0x7313, 0, new GameServer.Out().i32(exp).i32(money));
        Player.sendMoney(c, c.role);
        if (mode == 1) {
            World.GameMap m = c.world.map(c.world.startMap);
            enter(c, m, m.startX, m.startY);
        }
        PartnerHandler.INSTANCE.enter(c); // its figures (0x0F05): the client let its partner go at the death
    }

    // ------------------------------------------------------------ NPC quests

    /** The row number (npc.<n>) of the NPC standing on the tile of the player's map, or 0. */
    private static int npcAt(GameServer.Connection c, int x, int y) {
        for (int i = 0; i < c.world.npcs.size(); i++) {
            World.Npc n = c.world.npcs.get(i);
            if (n.map == c.mapId && n.x == x && n.y == y) {
                return i + 1;
            }
        }
        return 0;
    }

    private Quest quest(int id) {
        for (Quest q : quests) {
            if (q.id == id) {
                return q;
            }
        }
        return null;
    }

    /** A quest taken is ready to hand in when its kills are made. */
    private static boolean ready(Progress p, Quest q) {
        Integer now = p.kills.get(q.target);
        return q.count == 0 || (now == null ? 0 : now) - p.taken.get(q.id) >= q.count;
    }

    private static int killsFor(Progress p, Quest q) {
        Integer now = p.kills.get(q.target);
        return Math.min(q.count, (now == null ? 0 : now) - p.taken.get(q.id));
    }

    /** A quest the character may take: not taken nor done, and the quest before it done. */
    private static boolean open(Progress p, Quest q) {
        return !p.taken.containsKey(q.id) && !p.finished.contains(q.id) && (q.after == 0 || p.finished.contains(q.after));
    }

    /**
     * The NPC's quest mark (NpcSprite.state): 0 a quest to take, 1 a quest to hand in, 2 a quest under way,
     * 4 talks (no mark), 3 has nothing to say (no talk entry in its menu).
     */
    private int mark(Progress p, int npc) {
        int mark = 3;
        for (Quest q : quests) {
            if (q.finisher == npc && p.taken.containsKey(q.id) && ready(p, q)) {
                return 1;
            }
            if (q.giver == npc && open(p, q)) {
                mark = 0;
            } else if (mark != 0 && q.finisher == npc && p.taken.containsKey(q.id)) {
                mark = 2;
            } else if (mark == 3 && (q.giver == npc || q.finisher == npc)) {
                mark = 4;
            }
        }
        return mark;
    }

    /** 0x0721 [byte count, per NPC of the map: tile x, tile y, quest mark] (BagPacket sub 33). */
    private void sendMarks(GameServer.Connection c, Progress p) throws IOException {
        GameServer.Out o = new GameServer.Out();
        int count = 0;
        for (int i = 0; i < c.world.npcs.size(); i++) {
            World.Npc n = c.world.npcs.get(i);
            if (n.map == c.mapId) {
                o.u8(n.x).u8(n.y).u8(mark(p, i + 1));
                count++;
            }
        }
        GameServer.Out marks = new GameServer.Out().u8(count);
        marks.b.write(o.bytes(), 0, o.bytes().length);
        c.send(0x0721, 0, marks);
    }

    /**
     * The NPC's quest topics (0x0705 after 0x0704 [tile x, tile y], 0x0723 when they change): byte count, per
     * topic int quest id, name, byte state (4 to take, then byte its group; 0 under way, 1 to hand in), byte.
     */
    private GameServer.Out topics(GameServer.Connection c, Progress p, int npc) {
        GameServer.Out o = new GameServer.Out();
        int count = 0;
        for (Quest q : quests) {
            if (q.giver == npc && open(p, q)) {
                o.i32(q.id).str(q.name).u8(4).u8(q.group);
                count++;
            } else if (q.finisher == npc && p.taken.containsKey(q.id)) {
                o.i32(q.id).str(q.name).u8(ready(p, q) ? 1 : 0).u8(q.group);
                count++;
            }
        }
        GameServer.Out list = new GameServer.Out().u8(count);
        list.b.write(o.bytes(), 0, o.bytes().length);
        return list;
    }

    /**
     * A quest as StatusEffect2.read reads it: int id, name, story, int exp, item reward, int money, int, byte,
     * byte, short, short, note.
     */
    private static GameServer.Out questEffect(GameServer.Out o, Quest q) {
        return o.i32(q.id).str(q.name).str(q.story).i32(q.exp).str("").i32(q.money).i32(0).u8(0).u8(0).i16(0).i16(0)
                .str("");
    }

    /**
     * 0x0706 [tile x, tile y, int quest id] -> 0x0707 (ChatOption): the quest, a text, byte kind: 4 a quest to take
     * (int, text, text, byte, int follow), 1 a quest to hand in (the NPC's words), 2 a quest under way.
     */
    private void topic(GameServer.Connection c, Progress p, int npc, Quest q) throws IOException {
        if (q == null || npc == 0) {
            c.send(0x0707, 1, null);
            return;
        }
        GameServer.Out o = questEffect(new GameServer.Out(), q).str("");
        if (open(p, q)) {
            o.u8(4).i32(0).str("").str("").u8(0).i32(0);
        } else if (ready(p, q)) {
            o.u8(1).str(q.done);
        } else {
            o.u8(2);
        }
        c.send(0x0707, 0, o);
    }

    /**
     * 0x0708 [tile x, tile y, int quest id] takes a quest: the quest in the log (0x0725), the quest marks (0x0721),
     * then 0x0709 status 0 [byte its new state (the client updates the topic), int, byte 0]; status 1 [text] no such
     * quest, 2 [text] refused (the level needed).
     */
    private void accept(GameServer.Connection c, Progress p, int npc, Quest q) throws IOException {
        if (q == null || q.giver != npc || !open(p, q)) {
            c.send(0x0709, 1, new GameServer.Out().str("Không có nhiệm vụ này."));
            return;
        }
        if (c.role.level < q.level) {
            c.send(0x0709, 2, new GameServer.Out().str("Cần đạt cấp " + q.level + " mới nhận được nhiệm vụ này."));
            return;
        }
        Integer now = p.kills.get(q.target);
        p.taken.put(q.id, now == null ? 0 : now);
        c.send(0x0725, 0, logEntry(new GameServer.Out().u8(1).u8(q.group), p, q));
        sendMarks(c, p);
        c.send(0x0709, 0, new GameServer.Out().u8(ready(p, q) ? 1 : 0).i32(0).u8(0));
    }

    /**
     * 0x0716 [tile x, tile y, int quest id] hands a quest in: the NPC's new topics (0x0723), the marks (0x0721),
     * 0x0717 status 0 (RecordHeader: text, title, int, no items, int, int, byte, byte, short, short, int), then the
     * reward money (0x0323); status 1 [text] not done yet.
     */
    private void finish(GameServer.Connection c, Progress p, int npc, Quest q) throws IOException {
        if (q == null || q.finisher != npc || !p.taken.containsKey(q.id) || !ready(p, q)) {
            c.send(0x0717, 1, new GameServer.Out().str("Chưa hoàn thành nhiệm vụ."));
            return;
        }
        p.taken.remove(q.id);
        p.finished.add(q.id);
        p.exp += q.exp;
        synchronized (c.role) {
            c.role.money[0] += q.money;
        }
        c.send(0x0723, 0, topics(c, p, npc));
        sendMarks(c, p);
        c.send(0x0717, 0, new GameServer.Out().str("").str(q.name).i32(0).u8(0).i32(q.exp).i32(q.money).u8(0).u8(0)
                .i16(0).i16(0).i32(0));
        Player.sendMoney(c, c.role);
    }

    /**
     * 0x0520 [tile x, tile y] in the world: robs the NPC (ItemScreen(1)) -> 0x0521 status 0 [text] the money taken,
     * 1 no one to rob there, 2 this NPC can't be robbed (again).
     */
    private void steal(GameServer.Connection c, Progress p, int npc) throws IOException {
        World.Npc n = npc == 0 ? null : c.world.npcs.get(npc - 1);
        if (n == null) {
            c.send(0x0521, 1, null);
        } else if ((n.flags & 128) == 0 || p.robbed.contains(npc)) {
            c.send(0x0521, 2, null);
        } else {
            p.robbed.add(npc);
            synchronized (c.role) {
                c.role.money[0] += 100;
            }
            c.send(0x0521, 0, new GameServer.Out().str("Bạn lấy được 1 bạc của " + n.name + "."));
            Player.sendMoney(c, c.role);
        }
    }

    /**
     * A quest scroll in the bag (ConnectScreen, the bag's "quest" entry): 0x0710 [short item id] -> 0x0711 (BagPacket
     * sub 17) status 0 [byte the quest's group, the quest as ChatOption, kind 4], status 1 [text] nothing to take;
     * 0x0712 [short item id] takes it: the log entry (0x0725), the marks (0x0721), then 0x0713 [text, status 0:
     * byte its state, int, byte 0].
     */
    private void scroll(GameServer.Connection c, Progress p, int itemId, boolean take) throws IOException {
        World.Item it = c.role.item(itemId);
        Integer id = it == null ? null : scrolls.get(it.template.templateId);
        Quest q = id == null ? null : quest(id);
        if (q == null || !open(p, q)) {
            c.send(take ? 0x0713 : 0x0711, 1, new GameServer.Out().str("Đã nhận nhiệm vụ trong thư này rồi."));
        } else if (!take) {
            c.send(0x0711, 0, questEffect(new GameServer.Out().u8(q.group), q).str("").u8(4).i32(0).str("").str("")
                    .u8(0).i32(0));
        } else {
            Integer now = p.kills.get(q.target);
            p.taken.put(q.id, now == null ? 0 : now);
            c.send(0x0725, 0, logEntry(new GameServer.Out().u8(1).u8(q.group), p, q));
            sendMarks(c, p);
            c.send(0x0713, 0, new GameServer.Out().str("Đã nhận nhiệm vụ " + q.name + ".").u8(ready(p, q) ? 1 : 0)
                    .i32(0).u8(0));
        }
    }

    // ------------------------------------------------------------- quest log

    /**
     * A quest of the log (MonsterDrop): int id, name, int level, byte 0 + the kills (MenuTable: byte count, short
     * made, short needed, label, text; int) while under way, 1 when ready to hand in.
     */
    private GameServer.Out logEntry(GameServer.Out o, Progress p, Quest q) {
        o.i32(q.id).str(q.name).i32(q.level);
        if (ready(p, q)) {
            return o.u8(1);
        }
        Monster m = monsters.get(q.target);
        return o.u8(0).u8(1).i16(killsFor(p, q)).i16(q.count).str(m == null ? "" : m.name).str("").i32(0);
    }

    /** 0x0701 the quest log (ItemTable): byte 2 groups, 0 main and 1 side quests, each byte id, byte count, quests. */
    void sendLog(GameServer.Connection c, Progress p) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(2);
        for (int group = 0; group < 2; group++) {
            List<Quest> list = new ArrayList<Quest>();
            for (int id : p.taken.keySet()) {
                if (quest(id).group == group) {
                    list.add(quest(id));
                }
            }
            o.u8(group).u8(list.size());
            for (Quest q : list) {
                logEntry(o, p, q);
            }
        }
        c.send(0x0701, 0, o);
    }

    /** What the world entry holds besides the map: the quest log (0x0701) and the skill hotkeys (0x0403). */
    static void sendEntry(GameServer.Connection c) throws IOException {
        INSTANCE.load(c.world);
        Progress p = INSTANCE.of(c.role, c.world);
        synchronized (p) {
            INSTANCE.sendLog(c, p);
        }
        c.send(0x0403, 0, CharacterHandler.hotkeys(c.world, c.role));
    }

    /**
     * 0x0702 [byte group, int quest id] -> 0x0703 (QuestReward): byte 0 kill quest, the quest (StatusEffect2), the
     * target (a link <ID=quest|target number|name> that the auto-path uses: the quest row, counted from 1), the words at the end, the kills
     * (MenuTable), byte 1 = can walk to the target, text; status 1 not in the log.
     */
    private void questDetail(GameServer.Connection c, Progress p, Quest q) throws IOException {
        if (q == null || !p.taken.containsKey(q.id)) {
            c.send(0x0703, 1, null);
            return;
        }
        Monster m = monsters.get(q.target);
        String target = m != null ? m.name : c.world.npcs.get(q.finisher - 1).name;
        GameServer.Out o = questEffect(new GameServer.Out().u8(0), q);
        o.str("<ID=" + q.id + "|" + (quests.indexOf(q) + 1) + "|" + target + ">").str(q.done);
        o.u8(1).i16(killsFor(p, q)).i16(q.count).str(target).str("").i32(0);
        c.send(0x0703, 0, o.u8(q.targetMap > 0 ? 1 : 0).str(""));
    }

    /**
     * 0x0714 [byte group, int quest id] drops a quest -> 0x0715 status 0 [byte 0: the client removes it], 1 not in
     * the log, 2 a main quest (group 0) can't be dropped; then the marks (0x0721).
     */
    private void abandon(GameServer.Connection c, Progress p, Quest q) throws IOException {
        if (q == null || !p.taken.containsKey(q.id)) {
            c.send(0x0715, 1, new GameServer.Out().u8(0));
        } else if (q.group == 0) {
            c.send(0x0715, 2, new GameServer.Out().u8(0));
        } else {
            p.taken.remove(q.id);
            c.send(0x0715, 0, new GameServer.Out().u8(0));
            sendMarks(c, p);
        }
    }

    /**
     * 0x5818 [short target number, byte mode] -> 0x5819 status 0 [short index, byte 0, "go to <target>?"
     * (ItemTooltip2)] walking there costs nothing; status 1 [text] the target is on another map.
     */
    private void targetCost(GameServer.Connection c, Progress p, int index) throws IOException {
        Quest q = index >= 1 && index <= quests.size() ? quests.get(index - 1) : null;
        if (q == null || q.targetMap != c.mapId) {
            c.send(0x5819, 1, new GameServer.Out().str("Mục tiêu không ở bản đồ này."));
            return;
        }
        Monster m = monsters.get(q.target);
        String name = m != null ? m.name : c.world.npcs.get(q.finisher - 1).name;
        c.send(0x5819, 0, tooltip(new GameServer.Out().i16(index).u8(0), name, new int[] {0, 0}));
    }

    /**
     * 0x5816 [short target number, int quest id] -> 0x5817 status 0 [byte tile x, byte tile y]: the player walks to
     * the target's tile (GameState sub 23; this layout is the stand-in's choice); status 1 [text] refused.
     */
    private void goToTarget(GameServer.Connection c, Progress p, int index) throws IOException {
        Quest q = index >= 1 && index <= quests.size() ? quests.get(index - 1) : null;
        if (q == null || q.targetMap != c.mapId) {
            c.send(0x5817, 1, new GameServer.Out().str("Mục tiêu không ở bản đồ này."));
            return;
        }
        c.send(0x5817, 0, new GameServer.Out().u8(q.targetX).u8(q.targetY));
    }
}
