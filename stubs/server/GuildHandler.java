/*
 * Part of the game server stand-in (see GameServer): the guild ("Công hội", job J36; the client's ConfigPacket,
 * group 19). The guilds of the world are the guild.<n> rows with their members (guildMember.<n>, persons of
 * Community or players standing on the maps); a role founds one at the NPC with flag 8. Positions
 * (guildPosition.<n>), the permissions a position may hold (guildRule.<n>), contribution kinds (guildGift.<n>) and
 * level benefits (guildLevel.<n>) come from the world file; what the job changes stays in memory.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GuildHandler implements Handler {
    static final int LEADER = 0;

    static final class Member {
        int id;
        String name;
        int level;
        int rank;
        int position;
        boolean online;
        int contribution;
    }

    static final class Guild {
        int id;
        String name;
        int level;
        int points;
        String intro;
        String notice;
        final List<Member> members = new ArrayList<Member>();
        /** Position kind → name, and the permission values each position holds (rule type → value). */
        final Map<Integer, String> positions = new LinkedHashMap<Integer, String>();
        final Map<Integer, Map<Integer, Integer>> permissions = new LinkedHashMap<Integer, Map<Integer, Integer>>();

        Member member(int id) {
            for (Member m : members) {
                if (m.id == id) {
                    return m;
                }
            }
            return null;
        }

        String leader() {
            for (Member m : members) {
                if (m.position == LEADER) {
                    return m.name;
                }
            }
            return "";
        }
    }

    /** The guilds of a world, read once (Community keeps one instance per world). */
    static final class Guilds {
        final List<Guild> all = new ArrayList<Guild>();
        int nextId = 100;
        /** Roles that took today's guild welfare (RoleScreen 9). */
        final List<Integer> welfareTaken = new ArrayList<Integer>();
    }

    private static final Map<World, Guilds> WORLDS = new java.util.HashMap<World, Guilds>();

    static synchronized Guilds guilds(World w) {
        Guilds g = WORLDS.get(w);
        if (g == null) {
            g = new Guilds();
            Community c = Community.of(w);
            for (String[] f : w.rows("guild")) {
                Guild guild = newGuild(w, Integer.parseInt(f[0]), f[1]);
                guild.level = Integer.parseInt(f[2]);
                guild.points = Integer.parseInt(f[3]);
                guild.intro = f[4];
                guild.notice = f[5];
                g.all.add(guild);
                g.nextId = Math.max(g.nextId, guild.id + 1);
            }
            for (String[] f : w.rows("guildMember")) {
                int id = Integer.parseInt(f[1]);
                Community.Person p = c.persons.get(id);
                Member m = p != null ? member(p.id, p.name, p.level, p.rank, p.online) : player(w, id);
                m.position = Integer.parseInt(f[2]);
                m.contribution = Integer.parseInt(f[3]);
                guild(g, Integer.parseInt(f[0])).members.add(m);
            }
            WORLDS.put(w, g);
        }
        return g;
    }

    static Guild newGuild(World w, int id, String name) {
        Guild g = new Guild();
        g.id = id;
        g.name = name;
        g.level = 1;
        g.intro = "";
        g.notice = "";
        for (String[] f : w.rows("guildPosition")) {
            int kind = Integer.parseInt(f[0]);
            g.positions.put(kind, f[1]);
            Map<Integer, Integer> perms = new LinkedHashMap<Integer, Integer>();
            for (String[] r : w.rows("guildRule")) {
                // the leader holds every permission (the first option's value), the others the last option's
                String[] options = r[2].split(";");
                String[] o = options[kind == LEADER ? 0 : options.length - 1].split(":");
                perms.put(Integer.parseInt(r[0]), Integer.parseInt(o[1]));
            }
            g.permissions.put(kind, perms);
        }
        return g;
    }

    static Member member(int id, String name, int level, int rank, boolean online) {
        Member m = new Member();
        m.id = id;
        m.name = name;
        m.level = level;
        m.rank = rank;
        m.online = online;
        return m;
    }

    /**
     * A player of the world file (player.<n> = user|role id|name|hero type|class|sex|level|...), who stands on a map:
     * online; the colour of his name is his class's, as the client gives it.
     */
    static Member player(World w, int id) {
        for (String[] f : w.rows("player")) {
            if (Integer.parseInt(f[1]) == id) {
                return member(id, f[2], Integer.parseInt(f[6]), Integer.parseInt(f[4]), true);
            }
        }
        return null;
    }

    static Guild guild(Guilds g, int id) {
        for (Guild guild : g.all) {
            if (guild.id == id) {
                return guild;
            }
        }
        return null;
    }

    /** The guild a role or person belongs to, or null. */
    static Guild guildOf(Guilds g, int id) {
        for (Guild guild : g.all) {
            if (guild.member(id) != null) {
                return guild;
            }
        }
        return null;
    }

    /**
     * 0x1303: the role's guild (status 0: str name, byte position, str position name, the permissions of the
     * position: byte count, per rule byte type, int value) or none (status 1); with it 0x1329, the positions.
     */
    static void sendGuild(GameServer.Connection c, Guild g) throws IOException {
        if (g == null) {
            c.send(0x1303, 1, null);
            return;
        }
        Member me = g.member(c.role.id);
        Map<Integer, Integer> perms = g.permissions.get(me.position);
        GameServer.Out o = new GameServer.Out().str(g.name).u8(me.position).str(g.positions.get(me.position));
        c.send(0x1303, 0, permissions(o, perms));
        sendPositions(c, g);
    }

    static GameServer.Out permissions(GameServer.Out o, Map<Integer, Integer> perms) {
        o.u8(perms.size());
        for (Map.Entry<Integer, Integer> e : perms.entrySet()) {
            o.u8(e.getKey()).i32(e.getValue());
        }
        return o;
    }

    /** 0x1329 status 0: byte count, per position byte kind, str name, short members holding it. */
    static void sendPositions(GameServer.Connection c, Guild g) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(g.positions.size());
        for (Map.Entry<Integer, String> e : g.positions.entrySet()) {
            int n = 0;
            for (Member m : g.members) {
                n += m.position == e.getKey() ? 1 : 0;
            }
            o.u8(e.getKey()).str(e.getValue()).i16(n);
        }
        c.send(0x1329, 0, o);
    }

    /** A member row (EventInfo): int id, str name, byte rank, int level; 0x1323 byte position, 0x1359 int
     *  contribution; byte online. */
    static void row(GameServer.Out o, Member m, boolean contribution) {
        o.i32(m.id).str(m.name).u8(m.rank).i32(m.level);
        if (contribution) {
            o.i32(m.contribution);
        } else {
            o.u8(m.position);
        }
        o.u8(m.online ? 1 : 0);
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        if (type >> 8 != 0x13) {
            return false;
        }
        Community all = Community.of(c.world);
        Guilds guilds = guilds(c.world);
        synchronized (guilds) {
            Guild g = guildOf(guilds, c.role.id);
            Member me = g == null ? null : g.member(c.role.id);
            boolean leader = me != null && me.position == LEADER;
            switch (type) {
                case 0x1300: {
                    // found a guild at the NPC: [x, y, str name] -> 0x1301 the text to show; guild.found = the
                    // level and the money (copper) it takes
                    in.u8();
                    in.u8();
                    String name = in.str();
                    String[] need = World.split(c.world.props.getProperty("guild.found", "1|0"));
                    int level = Integer.parseInt(need[0]);
                    int cost = Integer.parseInt(need[1]);
                    String text;
                    if (g != null) {
                        text = all.text("inGuild", g.name);
                    } else if (c.role.level < level) {
                        text = all.text("guildLevel", level);
                    } else if (c.role.money[0] < cost) {
                        text = all.text("guildMoney", cost / 10000);
                    } else if (name.length() > 8) {
                        // longer than the founding form lets through
                        text = all.text("guildNameLong", 8);
                    } else if (guildNamed(guilds, name) != null) {
                        text = all.text("guildTaken", name);
                    } else {
                        synchronized (c.role) {
                            c.role.money[0] -= cost;
                        }
                        g = newGuild(c.world, guilds.nextId++, name);
                        me = member(c.role.id, c.role.name, c.role.level, 0, true);
                        g.members.add(me);
                        guilds.all.add(g);
                        Player.sendMoney(c, c.role);
                        sendGuild(c, g);
                        text = all.text("guildFounded", name);
                    }
                    c.send(0x1301, 0, new GameServer.Out().str(text));
                    return true;
                }
                case 0x1302:
                    sendGuild(c, g);
                    return true;
                case 0x1306: {
                    // a guild of the ranking: [short id] -> 0x1307 status 0 int points, str intro (1: none)
                    Guild q = guild(guilds, in.i16());
                    if (q == null) {
                        c.send(0x1307, 1, null);
                    } else {
                        c.send(0x1307, 0, new GameServer.Out().i32(q.points).str(q.intro));
                    }
                    return true;
                }
                case 0x1310: {
                    // invite a player: [int id] (a person, or a player standing on a map). One online without a guild
                    // accepts (0x1317 status 0 and its name), anyone else cannot join, nor anyone whom a position
                    // without the invite right asks (0x1311, the ticker says why)
                    int id = in.i32();
                    Community.Person p = all.persons.get(id);
                    Member m = p != null ? member(p.id, p.name, p.level, p.rank, p.online) : player(c.world, id);
                    if (g == null || m == null) {
                        return true;
                    }
                    String why = !allowed(c, g, me, "invite") ? "noRight" : !m.online ? "offline"
                            : guildOf(guilds, m.id) != null ? "hasGuild" : null;
                    if (why != null) {
                        c.send(0x1311, 0, new GameServer.Out().str(all.text(why, m.name)));
                        return true;
                    }
                    m.position = lowest(g);
                    g.members.add(m);
                    c.send(0x1317, 0, new GameServer.Out().str(m.name));
                    return true;
                }
                case 0x1314: {
                    // the role's answer to an invitation (0x1313): [byte 0 yes / 1 no]
                    Integer from = all.social(c.role.id).invitedBy;
                    all.social(c.role.id).invitedBy = null;
                    Guild to = from == null ? null : guild(guilds, from);
                    if (in.u8() == 0 && to != null && g == null) {
                        Member m = member(c.role.id, c.role.name, c.role.level, 0, true);
                        m.position = lowest(to);
                        to.members.add(m);
                        sendGuild(c, to);
                    }
                    return true;
                }
                case 0x1318:
                    // leave the guild (the leader cannot: the client says so itself) -> 0x1319 status 0 text
                    if (g != null && !leader) {
                        g.members.remove(me);
                        c.send(0x1319, 0, new GameServer.Out().str(all.text("left", g.name)));
                        sendGuild(c, null);
                    } else {
                        c.send(0x1319, 1, new GameServer.Out().str(all.text("cannotLeave")));
                    }
                    return true;
                case 0x1320: {
                    // expel a member: [int id] -> 0x1321 status 0, or 1 and why
                    Member m = g == null ? null : g.member(in.i32());
                    if (m == null || !allowed(c, g, me, "kick") || m.position == LEADER) {
                        c.send(0x1321, 1, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        g.members.remove(m);
                        c.send(0x1321, 0, null);
                    }
                    return true;
                }
                case 0x1322:
                case 0x1358: {
                    // a page of members [short first, byte count]: 0x1323 short total, short online, byte count,
                    // the rows; by contribution (0x1358): 0x1359 short the role's place (0 unknown), int its
                    // contribution, short total, byte count, the rows
                    int first = in.i16();
                    int count = in.u8();
                    if (g == null) {
                        return true;
                    }
                    List<Member> list = new ArrayList<Member>(g.members);
                    boolean byGift = type == 0x1358;
                    if (byGift) {
                        list.sort((a, b) -> b.contribution - a.contribution);
                    }
                    int online = 0;
                    for (Member m : list) {
                        online += m.online ? 1 : 0;
                    }
                    int n = Math.max(0, Math.min(count, list.size() - first));
                    GameServer.Out o = new GameServer.Out();
                    if (byGift) {
                        o.i16(list.indexOf(me) + 1).i32(me.contribution).i16(list.size());
                    } else {
                        o.i16(list.size()).i16(online);
                    }
                    o.u8(n);
                    for (int i = first; i < first + n; i++) {
                        row(o, list.get(i), byGift);
                    }
                    c.send(type + 1, 0, o);
                    return true;
                }
                case 0x1324: {
                    // the guild's page (MapInfo): short level, int points, int points to the next level, str
                    // leader, str notice, byte, short members, short most members, str notice, str intro
                    if (g == null) {
                        c.send(0x1325, 1, null);
                        return true;
                    }
                    c.send(0x1325, 0, new GameServer.Out().i16(g.level).i32(g.points).i32(g.level * 1000)
                            .str(g.leader()).str(g.notice).u8(0).i16(g.members.size()).i16(10 + g.level * 10)
                            .str(g.notice).str(g.intro));
                    return true;
                }
                case 0x1326: {
                    // edit the notice (header option 0) or the intro (1): [str] -> 0x1327 status 0 text
                    String text = in.str();
                    if (!leader) {
                        c.send(0x1327, 1, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        if (c.option == 0) {
                            g.notice = text;
                        } else {
                            g.intro = text;
                        }
                        c.send(0x1327, 0, new GameServer.Out().str(all.text("saved")));
                    }
                    return true;
                }
                case 0x1328:
                    if (g != null) {
                        sendPositions(c, g);
                    }
                    return true;
                case 0x1330: {
                    // rename a position: [byte kind, str name] -> 0x1331 status 0 text (1 refused)
                    int kind = in.u8();
                    String name = in.str();
                    if (!leader || !g.positions.containsKey(kind)) {
                        c.send(0x1331, 1, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        g.positions.put(kind, name);
                        c.send(0x1331, 0, new GameServer.Out().str(all.text("saved")));
                    }
                    return true;
                }
                case 0x1332: {
                    // the permissions of a position: [byte kind] -> 0x1333 status 0 byte kind, the permissions
                    int kind = in.u8();
                    if (g != null && g.permissions.containsKey(kind)) {
                        c.send(0x1333, 0, permissions(new GameServer.Out().u8(kind), g.permissions.get(kind)));
                    } else {
                        c.send(0x1333, 1, null);
                    }
                    return true;
                }
                case 0x1334: {
                    // set a position's permissions: [byte kind, byte count, per rule byte type, int value] ->
                    // 0x1335 status 0 (or 1) text
                    int kind = in.u8();
                    int n = in.u8();
                    Map<Integer, Integer> perms = new LinkedHashMap<Integer, Integer>();
                    for (int i = 0; i < n; i++) {
                        perms.put((int) in.u8(), in.i32());
                    }
                    if (!leader || kind == LEADER || !g.permissions.containsKey(kind)) {
                        c.send(0x1335, 1, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        g.permissions.put(kind, perms);
                        c.send(0x1335, 0, new GameServer.Out().str(all.text("saved")));
                    }
                    return true;
                }
                case 0x1336: {
                    // give a member a position: [int id, byte kind] -> 0x1337 status 0, or 1 and why
                    Member m = g == null ? null : g.member(in.i32());
                    int kind = in.u8();
                    if (m == null || !leader || kind == LEADER || !g.positions.containsKey(kind)) {
                        c.send(0x1337, 1, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        m.position = kind;
                        c.send(0x1337, 0, null);
                    }
                    return true;
                }
                case 0x1338: {
                    // hand the leadership over: [int id] -> 0x1339 the text; the role's position changes (0x1303)
                    Member m = g == null ? null : g.member(in.i32());
                    if (m == null || !leader || m == me) {
                        c.send(0x1339, 0, new GameServer.Out().str(all.text("noRight")));
                    } else {
                        m.position = LEADER;
                        me.position = lowest(g);
                        c.send(0x1339, 0, new GameServer.Out().str(all.text("handedOver", m.name)));
                        sendGuild(c, g);
                    }
                    return true;
                }
                case 0x1340: {
                    // the permissions a position may hold (ItemDef): byte count, per rule byte type, str title,
                    // byte options, per option str name, int value, str description
                    List<String[]> rules = c.world.rows("guildRule");
                    GameServer.Out o = new GameServer.Out().u8(rules.size());
                    for (String[] r : rules) {
                        String[] options = r[2].split(";");
                        o.u8(Integer.parseInt(r[0])).str(r[1]).u8(options.length);
                        for (String option : options) {
                            String[] f = option.split(":");
                            o.str(f[0]).i32(Integer.parseInt(f[1])).str(f[2]);
                        }
                    }
                    c.send(0x1341, 0, o);
                    return true;
                }
                case 0x1350:
                    // disband (the leader, at the NPC): [x, y] -> 0x1351 the text, and the role has no guild
                    if (leader) {
                        guilds.all.remove(g);
                        c.send(0x1351, 0, new GameServer.Out().str(all.text("disbanded", g.name)));
                        sendGuild(c, null);
                    } else {
                        c.send(0x1351, 0, new GameServer.Out().str(all.text("noRight")));
                    }
                    return true;
                case 0x1352: {
                    // the kinds of contribution at the NPC: [x, y] -> 0x1353 status 0 byte count, per kind byte,
                    // str name (1 and a text: no guild)
                    if (g == null) {
                        c.send(0x1353, 1, new GameServer.Out().str(all.text("noGuild")));
                        return true;
                    }
                    List<String[]> gifts = c.world.rows("guildGift");
                    GameServer.Out o = new GameServer.Out().u8(gifts.size());
                    for (int i = 0; i < gifts.size(); i++) {
                        o.u8(i).str(gifts.get(i)[0]);
                    }
                    c.send(0x1353, 0, o);
                    return true;
                }
                case 0x1354: {
                    // one kind: [byte index] -> 0x1355 str title, str what it costs and brings
                    String[] f = c.world.rows("guildGift").get(in.u8());
                    c.send(0x1355, 0, new GameServer.Out().str(f[0]).str(all.text("giftCost", Integer.parseInt(f[1]) / 10000,
                            f[2])));
                    return true;
                }
                case 0x1356: {
                    // contribute: [byte index] -> 0x1357 status 0 text (it can go on), 1 text (not enough money)
                    String[] f = c.world.rows("guildGift").get(in.u8());
                    int cost = Integer.parseInt(f[1]);
                    int gain = Integer.parseInt(f[2]);
                    if (g == null || c.role.money[0] < cost) {
                        c.send(0x1357, 1, new GameServer.Out().str(all.text(g == null ? "noGuild" : "noMoney")));
                        return true;
                    }
                    synchronized (c.role) {
                        c.role.money[0] -= cost;
                    }
                    me.contribution += gain;
                    g.points += gain;
                    Player.sendMoney(c, c.role);
                    c.send(0x1357, 0, new GameServer.Out().str(all.text("contributed", gain, me.contribution)));
                    return true;
                }
                case 0x1360: {
                    // the guild's daily welfare -> 0x1361 status 1 and the text (guild.welfare copper, once)
                    String text;
                    if (g == null) {
                        text = all.text("noGuild");
                    } else if (guilds.welfareTaken.contains(c.role.id)) {
                        text = all.text("welfareTaken");
                    } else {
                        int money = Integer.parseInt(c.world.props.getProperty("guild.welfare", "0").trim()) * g.level;
                        synchronized (c.role) {
                            c.role.money[0] += money;
                        }
                        guilds.welfareTaken.add(c.role.id);
                        Player.sendMoney(c, c.role);
                        text = all.text("welfare", money);
                    }
                    c.send(0x1361, 1, new GameServer.Out().str(text));
                    return true;
                }
                case 0x1364: {
                    // the benefits of the guild levels -> 0x1365 status 0 byte guild level, byte count, per level
                    // byte level, str name, str what it gives, byte reached
                    if (g == null) {
                        c.send(0x1365, 1, null);
                        return true;
                    }
                    List<String[]> levels = c.world.rows("guildLevel");
                    GameServer.Out o = new GameServer.Out().u8(g.level).u8(levels.size());
                    for (String[] f : levels) {
                        int level = Integer.parseInt(f[0]);
                        o.u8(level).str(f[1]).str(f[2]).u8(g.level >= level ? 1 : 0);
                    }
                    c.send(0x1365, 0, o);
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    /**
     * A member of a guild invites the character (what another player's 0x1310 does: a player of the world file, when
     * the character looks at who stands near, SocialHandler): 0x1313 to the role, int inviter id, str inviter, byte
     * style, byte rank, byte, byte, int inviter level, str guild; the role answers with 0x1314. Only one without a
     * guild, and not again while the invitation waits for the answer.
     */
    static void invite(GameServer.Connection c, int inviterId) throws IOException {
        Community all = Community.of(c.world);
        Guilds guilds = guilds(c.world);
        Member from;
        Guild g;
        synchronized (guilds) {
            g = guildOf(guilds, inviterId);
            if (g == null || guildOf(guilds, c.role.id) != null) {
                return;
            }
            from = g.member(inviterId);
        }
        synchronized (all) {
            if (all.social(c.role.id).invitedBy != null) {
                return;
            }
            all.social(c.role.id).invitedBy = g.id;
        }
        c.send(0x1313, 0, new GameServer.Out().i32(from.id).str(from.name).u8(0).u8(from.rank).u8(0).u8(0)
                .i32(from.level).str(g.name));
    }

    static Guild guildNamed(Guilds g, String name) {
        for (Guild guild : g.all) {
            if (guild.name.equals(name)) {
                return guild;
            }
        }
        return null;
    }

    /** The position of a new member: the last one of the world's list. */
    static int lowest(Guild g) {
        int kind = LEADER;
        for (int k : g.positions.keySet()) {
            kind = k;
        }
        return kind;
    }

    /** Whether the member's position holds the permission (guildRule.<n> named by its key, value 1 = yes). */
    static boolean allowed(GameServer.Connection c, Guild g, Member m, String rule) {
        for (String[] r : c.world.rows("guildRule")) {
            if (r.length > 3 && r[3].equals(rule)) {
                Integer v = g.permissions.get(m.position).get(Integer.parseInt(r[0]));
                return v != null && v == 1;
            }
        }
        return m.position == LEADER;
    }
}
