/*
 * Part of the game server stand-in (see GameServer): the bounty board (group 17), the online activities (group 23),
 * the settings and quick phrases (group 2 subs 8, 16, 18, 57; the chat table 0xEE01), the guide (group 2 subs 32,
 * 34) and the story of a new character (0x0231 / 0x0232), from the world file's bounty, activity, settings, phrase,
 * guide and intro keys.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MiscHandler implements Handler {
    /** A bounty of the board (bounty.<n>); publishing adds one. */
    static final class Bounty {
        int id;
        String target;
        int targetRank;
        String publisher;
        int publisherRank;
        int rewardKind;
        int amount;
        int state;
        int hours;
        int minutes;
        String note;
        String hunter;
        int hunterRank;
    }

    private static final Map<World, List<Bounty>> BOUNTIES = new HashMap<World, List<Bounty>>();
    /** Each character's display and channel settings (0x0217's first 18 bytes) and quick phrases. */
    private static final Map<World.Role, byte[]> SETTINGS = new HashMap<World.Role, byte[]>();
    private static final Map<World.Role, String[][]> PHRASES = new HashMap<World.Role, String[][]>();
    /** The new characters that heard their story. */
    private static final Set<World.Role> TOLD = new HashSet<World.Role>();

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x1100:
                publish(c, in);
                return true;
            case 0x1104:
                board(c, in);
                return true;
            case 0x1106:
                details(c, in.i32());
                return true;
            case 0x1108:
                mine(c, in);
                return true;
            case 0x110A:
                act(c, in.i32(), in.u8());
                return true;
            case 0x1700:
                // the current activity: short id, name; status 1 none
                String[] current = c.world.props.getProperty("activity.current", "").isEmpty() ? null
                        : World.split(c.world.props.getProperty("activity.current"));
                if (current == null) {
                    c.send(0x1701, 1, null);
                } else {
                    c.send(0x1701, 0, new GameServer.Out().i16(Integer.parseInt(current[0])).str(current[1]));
                }
                return true;
            case 0x1702:
                // [short id] -> its text
                c.send(0x1703, 0, new GameServer.Out().str(c.world.props.getProperty("activity.text." + in.i16(), "").trim()));
                return true;
            case 0x1704:
                // the two lists: byte count, per row short id, name, its time in a colour tag (UiRenderer.splitColorTag)
                GameServer.Out o = new GameServer.Out();
                for (int side = 0; side < 2; side++) {
                    GameServer.Out list = new GameServer.Out();
                    int count = 0;
                    for (String[] f : c.world.rows("activity")) {
                        if (Integer.parseInt(f[0]) == side) {
                            list.i16(Integer.parseInt(f[1])).str(f[2]).str("<COL=0x" + f[3] + "|" + f[4] + ">");
                            count++;
                        }
                    }
                    o.u8(count);
                    o.b.write(list.bytes(), 0, list.bytes().length);
                }
                c.send(0x1705, 0, o);
                return true;
            case 0x1706: {
                // [byte list, byte id] -> what choosing it shows
                int side = in.u8();
                int id = in.u8();
                String text = "";
                for (String[] f : c.world.rows("activity")) {
                    if (Integer.parseInt(f[0]) == side && Integer.parseInt(f[1]) == id) {
                        text = f[5];
                    }
                }
                c.send(0x1707, 0, new GameServer.Out().str(text));
                return true;
            }
            case 0x0208:
                // settings page 0: server number, names shown, channels (10 bytes; no answer)
                saveSettings(c, in, 0, 10);
                return true;
            case 0x0210:
                // settings page 1: the actions of keys 7, 8, 9, *, 0, # (no answer)
                synchronized (c.role) {
                    for (int i = 0; i < 6; i++) {
                        c.role.keyActions[i] = in.u8();
                    }
                }
                return true;
            case 0x0212:
                // settings page 2: invites, PK, minimap, floating text, times, operations (8 bytes; no answer)
                saveSettings(c, in, 10, 8);
                return true;
            case 0x0239: {
                // a quick phrase: [byte slot 1.., title, text] -> 0x023A status 0 and a text
                int slot = in.u8() - 1;
                String title = in.str();
                String text = in.str();
                String[][] phrases = phrases(c.world, c.role);
                if (slot < 0 || slot >= phrases.length) {
                    c.send(0x023A, 1, new GameServer.Out().str(""));
                    return true;
                }
                synchronized (c.role) {
                    phrases[slot] = new String[] {title, text};
                }
                c.send(0x023A, 0, new GameServer.Out().str(c.world.props.getProperty("phrase.saved", "").trim()));
                return true;
            }
            case 0x0220:
                // the guide tree: byte count, per node int id, title, kind; a folder's nodes follow it
                c.send(0x0221, 0, guide(c.world, 0));
                return true;
            case 0x0222: {
                // [int id] -> title and text of a page; status 1 no such page
                int id = in.i32();
                for (String[] f : c.world.rows("guide")) {
                    if (Integer.parseInt(f[0]) == id && f[2].equals("0") && f[4].length() > 0) {
                        c.send(0x0223, 0, new GameServer.Out().str(f[3]).str(f[4]));
                        return true;
                    }
                }
                c.send(0x0223, 1, null);
                return true;
            }
            case 0x0232:
                // the new character's story is over: its first map
                c.enterWorld(c.world.map(c.world.startMap));
                ChatHandler.enter(c);
                return true;
            default:
                return false;
        }
    }

    /**
     * After the select reply (GameServer.selectRole): the chat table with the character's quick phrases, then a new
     * character's story (its map comes when the story is over, 0x0232). Returns true when the story is told.
     */
    static boolean atEntry(GameServer.Connection c, World.Role r) throws IOException {
        // 0xEE01 status 0 (ChatPacket, ScriptTable): the player actions (int code, name, short the channels it is
        // offered on: ScriptTable.hasFlag), then the quick phrases (kind, title, text)
        List<String[]> actions = c.world.rows("chatAction");
        GameServer.Out o = new GameServer.Out().u8(actions.size());
        for (int i = 0; i < actions.size(); i++) {
            o.i32(i).str(actions.get(i)[0]).i16(Integer.parseInt(actions.get(i)[1]));
        }
        String[][] phrases = phrases(c.world, r);
        o.u8(phrases.length);
        synchronized (r) {
            for (String[] p : phrases) {
                o.u8(0).str(p[0]).str(p[1]);
            }
        }
        c.send(0xEE01, 0, o);
        String intro = c.world.props.getProperty("intro");
        synchronized (TOLD) {
            if (r.level != 1 || intro == null || !TOLD.add(r)) {
                return false;
            }
        }
        // 0x0231 (RoleInfoPacket sub 49): byte kind (the hero type: whose part comes first), title, the two parts,
        // the closing part, three messages
        String[] f = World.split(intro);
        GameServer.Out story = new GameServer.Out().u8(r.heroType);
        for (String s : f) {
            story.str(s);
        }
        c.send(0x0231, 0, story);
        return true;
    }

    /** The character's 18 display and channel settings as 0x0217 sends them (settings.default for a new one). */
    static byte[] settings(World w, World.Role r) {
        synchronized (SETTINGS) {
            byte[] s = SETTINGS.get(r);
            if (s == null) {
                s = new byte[18];
                String[] f = World.split(w.props.getProperty("settings.default", ""));
                for (int i = 0; i < s.length && i < f.length; i++) {
                    s[i] = Byte.parseByte(f[i]);
                }
                SETTINGS.put(r, s);
            }
            return s;
        }
    }

    private static void saveSettings(GameServer.Connection c, GameServer.In in, int from, int count) {
        byte[] s = settings(c.world, c.role);
        synchronized (SETTINGS) {
            for (int i = 0; i < count; i++) {
                s[from + i] = in.u8();
            }
        }
    }

    private static String[][] phrases(World w, World.Role r) {
        synchronized (PHRASES) {
            String[][] p = PHRASES.get(r);
            if (p == null) {
                List<String[]> rows = w.rows("phrase");
                p = rows.toArray(new String[rows.size()][]);
                PHRASES.put(r, p);
            }
            return p;
        }
    }

    private static GameServer.Out guide(World w, int parent) {
        GameServer.Out nodes = new GameServer.Out();
        int count = 0;
        for (String[] f : w.rows("guide")) {
            if (Integer.parseInt(f[1]) == parent) {
                nodes.i32(Integer.parseInt(f[0])).str(f[3]).u8(Integer.parseInt(f[2]));
                if (f[2].equals("1")) {
                    byte[] b = guide(w, Integer.parseInt(f[0])).bytes();
                    nodes.b.write(b, 0, b.length);
                }
                count++;
            }
        }
        GameServer.Out o = new GameServer.Out().u8(count);
        byte[] b = nodes.bytes();
        o.b.write(b, 0, b.length);
        return o;
    }

    // ---- the bounty board

    private static List<Bounty> bounties(World w) {
        synchronized (BOUNTIES) {
            List<Bounty> list = BOUNTIES.get(w);
            if (list == null) {
                list = new ArrayList<Bounty>();
                for (String[] f : w.rows("bounty")) {
                    Bounty b = new Bounty();
                    b.id = Integer.parseInt(f[0]);
                    b.target = f[1];
                    b.targetRank = Integer.parseInt(f[2]);
                    b.publisher = f[3];
                    b.publisherRank = Integer.parseInt(f[4]);
                    b.rewardKind = Integer.parseInt(f[5]);
                    b.amount = Integer.parseInt(f[6]);
                    b.state = Integer.parseInt(f[7]);
                    b.hours = Integer.parseInt(f[8]);
                    b.minutes = Integer.parseInt(f[9]);
                    b.note = f[10];
                    b.hunter = f[11];
                    b.hunterRank = Integer.parseInt(f[12]);
                    list.add(b);
                }
                BOUNTIES.put(w, list);
            }
            return list;
        }
    }

    private static Bounty bounty(World w, int id) {
        for (Bounty b : bounties(w)) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    private static World.Role roleNamed(World w, String name) {
        synchronized (w) {
            for (World.Account a : w.accounts.values()) {
                for (World.Role r : a.roles) {
                    if (r.name.equals(name)) {
                        return r;
                    }
                }
            }
        }
        return null;
    }

    private static String text(World w, String key, String value) {
        return w.props.getProperty("bounty." + key, "").trim().replace("{0}", value);
    }

    // 0x1104 [x, y, short first, byte page size] -> 0x1105: short count of bounties on the board, byte count on this
    // page, per bounty int id, target, rank, publisher, rank, reward kind, int amount
    private static void board(GameServer.Connection c, GameServer.In in) throws IOException {
        in.u8();
        in.u8();
        int first = in.i16();
        int size = in.u8();
        List<Bounty> hunted = new ArrayList<Bounty>();
        synchronized (BOUNTIES) {
            for (Bounty b : bounties(c.world)) {
                if (b.state == 0) {
                    hunted.add(b);
                }
            }
        }
        GameServer.Out o = new GameServer.Out().i16(hunted.size());
        int end = Math.min(hunted.size(), first + size);
        o.u8(Math.max(0, end - first));
        for (int i = first; i < end; i++) {
            Bounty b = hunted.get(i);
            o.i32(b.id).str(b.target).u8(b.targetRank).str(b.publisher).u8(b.publisherRank).u8(b.rewardKind).i32(b.amount);
        }
        c.send(0x1105, 0, o);
    }

    // 0x1106 [int id] -> 0x1107 status 0: target, rank, publisher, rank, reward kind, int amount, state, hours,
    // minutes, note; status 1 and a text when it is gone
    private static void details(GameServer.Connection c, int id) throws IOException {
        Bounty b = bounty(c.world, id);
        if (b == null) {
            c.send(0x1107, 1, new GameServer.Out().str(text(c.world, "gone", "")));
            return;
        }
        synchronized (BOUNTIES) {
            c.send(0x1107, 0, new GameServer.Out().str(b.target).u8(b.targetRank).str(b.publisher).u8(b.publisherRank)
                    .u8(b.rewardKind).i32(b.amount).u8(b.state).u8(b.hours).u8(b.minutes).str(b.note));
        }
    }

    // 0x1108 [x, y, byte which: 0 the character's own bounties still running, 1 the ones it hunted] -> 0x1109 byte
    // count, per bounty int id, target, rank, reward kind, int amount, state, hunter rank, hunter
    private static void mine(GameServer.Connection c, GameServer.In in) throws IOException {
        in.u8();
        in.u8();
        int which = in.u8();
        GameServer.Out list = new GameServer.Out();
        int count = 0;
        synchronized (BOUNTIES) {
            for (Bounty b : bounties(c.world)) {
                boolean own = which == 0 && b.publisher.equals(c.role.name) && (b.state == 0 || b.state == 2);
                boolean hunted = which == 1 && b.hunter.equals(c.role.name) && b.state != 0;
                if (own || hunted) {
                    list.i32(b.id).str(b.target).u8(b.targetRank).u8(b.rewardKind).i32(b.amount).u8(b.state)
                            .u8(b.hunterRank).str(b.hunter);
                    count++;
                }
            }
        }
        GameServer.Out o = new GameServer.Out().u8(count);
        o.b.write(list.bytes(), 0, list.bytes().length);
        c.send(0x1109, 0, o);
    }

    // 0x1100 [x, y, target, reward kind, int amount, note] -> 0x1101 status 0 and a text; 1 no such character,
    // 2 not enough to pay the reward. The reward is taken at once (money 0x0323 follows).
    private static void publish(GameServer.Connection c, GameServer.In in) throws IOException {
        in.u8();
        in.u8();
        String target = in.str();
        int kind = in.u8();
        int amount = in.i32();
        String note = in.str();
        World.Role me = c.role;
        World.Role t = roleNamed(c.world, target);
        if (t == null) {
            c.send(0x1101, 1, new GameServer.Out().str(text(c.world, "noTarget", target)));
            return;
        }
        // reward kinds 0 money, 1 gift cards, 2 prestige: the money slots 0, 1 and 3
        int slot = kind == 0 ? 0 : kind == 1 ? 1 : 3;
        synchronized (me) {
            if (amount <= 0 || me.money[slot] < amount) {
                c.send(0x1101, 2, new GameServer.Out().str(text(c.world, "noMoney", "")));
                return;
            }
            me.money[slot] -= amount;
        }
        Bounty b = new Bounty();
        synchronized (BOUNTIES) {
            List<Bounty> list = bounties(c.world);
            b.id = 801;
            for (Bounty x : list) {
                b.id = Math.max(b.id, x.id + 1);
            }
            b.target = t.name;
            b.publisher = me.name;
            b.rewardKind = kind;
            b.amount = amount;
            b.hours = 24;
            b.note = note;
            b.hunter = "";
            list.add(b);
        }
        c.send(0x1101, 0, new GameServer.Out().str(text(c.world, "published", target)));
        Player.sendMoney(c, me);
    }

    // 0x110A [int id, byte choice: 0 the hunter claims, 1 the publisher confirms, 2 the publisher declines] ->
    // 0x110B status 0 and a text (the client drops a confirmed or declined bounty from the list); 1 not possible.
    // A confirmed or declined reward goes to the hunter.
    private static void act(GameServer.Connection c, int id, int choice) throws IOException {
        Bounty b = bounty(c.world, id);
        String name = c.role.name;
        World.Role hunter = null;
        String result = null;
        synchronized (BOUNTIES) {
            if (b != null && choice == 0 && b.state == 1 && b.hunter.equals(name)) {
                b.state = 2;
                result = text(c.world, "claimed", "");
            } else if (b != null && choice != 0 && b.state == 2 && b.publisher.equals(name)) {
                b.state = 3;
                hunter = roleNamed(c.world, b.hunter);
                result = text(c.world, choice == 1 ? "confirmed" : "declined", b.hunter);
            }
        }
        if (result == null) {
            c.send(0x110B, 1, new GameServer.Out().str(text(c.world, "gone", "")));
            return;
        }
        if (hunter != null) {
            synchronized (hunter) {
                hunter.money[b.rewardKind == 0 ? 0 : b.rewardKind == 1 ? 1 : 3] += b.amount;
            }
        }
        c.send(0x110B, 0, new GameServer.Out().str(result));
    }
}
