/*
 * Part of the game server stand-in (see GameServer): guild war, Totem, arena, the war reports of the chat's faction
 * and guild tabs (job J37; the client's ServerInfoPacket, group 22) and the rankings (the system menu's rankings and
 * the arena's, answered in RoleInfoPacket's layouts: 0x0233 and 0x0244 of group 2). The standings of the other
 * characters are the standing.<n> rows; what the job changes (sign-ups, offerings, who is in the war) stays in
 * memory.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ArenaHandler implements Handler {
    /** Roles signed up per arena (by request type), roles in the guild war, Totem offerings per role. */
    private final Map<Integer, Set<Integer>> signedUp = new HashMap<Integer, Set<Integer>>();
    private final Set<Integer> inWar = new HashSet<Integer>();
    private final Map<Integer, Integer> offered = new HashMap<Integer, Integer>();
    /** The arena wins of the roles: duels won while signed up for the arena (0x1608). */
    private final Map<Integer, Integer> wins = new HashMap<Integer, Integer>();
    /** The arena rewards each role has taken (0x1602): one per win. */
    private final Map<Integer, Integer> claims = new HashMap<Integer, Integer>();

    /** A duel won by the role (BattleHandler): a win of the arena when it has signed up for it. */
    synchronized void won(World.Role r) {
        Set<Integer> roles = signedUp.get(0x1608);
        if (roles != null && roles.contains(r.id)) {
            wins.put(r.id, wins.containsKey(r.id) ? wins.get(r.id) + 1 : 1);
        }
    }

    /** standing.<n> = person id|wealth|PK points|kill points|honour|arena wins|battle points|cost points */
    static int[] standing(World w, int id) {
        for (String[] f : w.rows("standing")) {
            if (Integer.parseInt(f[0]) == id) {
                int[] v = new int[f.length];
                for (int i = 0; i < f.length; i++) {
                    v[i] = Integer.parseInt(f[i]);
                }
                return v;
            }
        }
        return new int[8];
    }

    public synchronized boolean handle(GameServer.Connection c, int type, int status, GameServer.In in)
            throws IOException {
        if (type >> 8 != 0x16 && type != 0x0233 && type != 0x0244) {
            return false;
        }
        Community all = Community.of(c.world);
        GuildHandler.Guilds guilds = GuildHandler.guilds(c.world);
        GuildHandler.Guild guild;
        synchronized (guilds) {
            guild = GuildHandler.guildOf(guilds, c.role.id);
        }
        switch (type) {
            case 0x1600:
                // the arena's rules at the NPC (flag 131072): [x, y] -> 0x1601 the text
                c.send(0x1601, 0, new GameServer.Out().str(all.text("arenaRules")));
                return true;
            case 0x1602: {
                // the arena's reward: [x, y] -> 0x1603 status 0 str item, byte quality (the item in the bag), or
                // status 1 and why not; a role gets arena.reward once it has won (its standing, or a duel won while
                // signed up), one per win
                World.ItemTemplate t = c.world.items.get(Integer.parseInt(c.world.props.getProperty("arena.reward",
                        "0").trim()));
                int claimed = claims.containsKey(c.role.id) ? claims.get(c.role.id) : 0;
                int won = standing(c.world, c.role.id)[5] + (wins.containsKey(c.role.id) ? wins.get(c.role.id) : 0);
                if (t == null || won <= claimed) {
                    c.send(0x1603, 1, new GameServer.Out().str(all.text("noReward")));
                } else {
                    claims.put(c.role.id, claimed + 1);
                    c.role.give(t, 1);
                    sendBag(c, c.role);
                    c.send(0x1603, 0, new GameServer.Out().str(t.name).u8(t.tier));
                }
                return true;
            }
            case 0x1606:
            case 0x1612:
                // the page of an arena (flags 8192/16384 and 262144): [x, y] -> 0x1607 / 0x1613 the text
                c.send(type == 0x1606 ? 0x1607 : 0x1613, 0, new GameServer.Out().str(all.text(
                        type == 0x1606 ? "arenaPage" : "teamArenaPage")));
                return true;
            case 0x1608:
            case 0x1614: {
                // sign up for an arena: [x, y] -> 0x1609 / 0x1615 the text (a second time: already signed up)
                Set<Integer> roles = signedUp.get(type);
                if (roles == null) {
                    signedUp.put(type, roles = new HashSet<Integer>());
                }
                String text = all.text(roles.add(c.role.id) ? "signedUp" : "alreadySignedUp");
                c.send(type == 0x1608 ? 0x1609 : 0x1615, 0, new GameServer.Out().str(text));
                return true;
            }
            case 0x1618:
            case 0x1634:
                // the rewards of the faction war (chat tab 2) and of the guild war (tab 5) -> 0x1619 / 0x1635
                c.send(type + 1, 0, new GameServer.Out().str(all.text(type == 0x1618 ? "factionRewards" : "warRewards")));
                return true;
            case 0x1616: // the same record asked from an announcement's message dialog (Dialog mode 2)
            case 0x1620: {
                // the faction war's record (chat tab 2). The client reads it as group 22 sub 23 (ServerInfoPacket
                // case 23, the layout it reads): status 0 the war so far, str heading, then three lists (none)
                c.send(0x1617, 0, new GameServer.Out().str(all.text("factionWar")).u8(0).u8(0).u8(0));
                return true;
            }
            case 0x1622:
            case 0x1624: {
                // enter (0x1622) or leave (0x1624) the guild war at the NPC (flag 4194304): [x, y] -> 0x1623 /
                // 0x1625 status 0 or 1 and the text
                String text;
                int result = 1;
                if (guild == null) {
                    text = all.text("noGuild");
                } else if (type == 0x1622) {
                    result = inWar.add(c.role.id) ? 0 : 1;
                    text = all.text(result == 0 ? "warEntered" : "inWar", guild.name);
                } else {
                    result = inWar.remove(c.role.id) ? 0 : 1;
                    text = all.text(result == 0 ? "warLeft" : "notInWar");
                }
                c.send(type + 1, result, new GameServer.Out().str(text));
                return true;
            }
            case 0x1626: {
                // the Totem's offerings (flag 8388608): [x, y] -> 0x1627 status 0 byte count, per offering byte id,
                // str name, byte how many of the item, then str the item (totem.item); 1 and a text: no guild
                if (guild == null) {
                    c.send(0x1627, 1, new GameServer.Out().str(all.text("noGuild")));
                    return true;
                }
                List<String[]> offerings = c.world.rows("totem");
                GameServer.Out o = new GameServer.Out().u8(offerings.size());
                for (String[] f : offerings) {
                    o.u8(Integer.parseInt(f[0])).str(f[1]).u8(Integer.parseInt(f[2]));
                }
                c.send(0x1627, 0, o.str(totemItem(c.world).name));
                return true;
            }
            case 0x1628: {
                // offer: [x, y, byte id] -> 0x1629 the text; the items leave the bag (0x0311 again)
                in.u8();
                in.u8();
                int id = in.u8();
                int count = 0;
                for (String[] f : c.world.rows("totem")) {
                    count = Integer.parseInt(f[0]) == id ? Integer.parseInt(f[2]) : count;
                }
                World.ItemTemplate t = totemItem(c.world);
                if (guild == null || count == 0 || !take(c.role, t, count)) {
                    c.send(0x1629, 0, new GameServer.Out().str(all.text(guild == null ? "noGuild" : "notEnough", t.name)));
                    return true;
                }
                Integer before = offered.get(c.role.id);
                offered.put(c.role.id, (before == null ? 0 : before) + count);
                sendBag(c, c.role);
                c.send(0x1629, 0, new GameServer.Out().str(all.text("offered", count, t.name)));
                return true;
            }
            case 0x1630: {
                // who offered most to the Totem: [x, y] -> 0x1631 status 0 byte count, per offerer str name, byte
                // faction badge, int offered, then byte the role's place and (when it has one) str name, int offered
                List<String[]> rows = new ArrayList<String[]>();
                for (String[] f : c.world.rows("offering")) {
                    rows.add(new String[] {all.persons.get(Integer.parseInt(f[0])).name, f[1]});
                }
                Integer mine = offered.get(c.role.id);
                if (mine != null) {
                    rows.add(new String[] {c.role.name, String.valueOf(mine)});
                }
                rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
                GameServer.Out o = new GameServer.Out().u8(rows.size());
                int place = 0;
                for (int i = 0; i < rows.size(); i++) {
                    o.str(rows.get(i)[0]).u8(1).i32(Integer.parseInt(rows.get(i)[1]));
                    place = rows.get(i)[0].equals(c.role.name) ? i + 1 : place;
                }
                o.u8(place);
                if (place > 0) {
                    o.str(c.role.name).i32(mine);
                }
                c.send(0x1631, 0, o);
                return true;
            }
            case 0x1632: {
                // the guild war's record (chat tab 5) -> 0x1633 status 0 str heading, byte count, per guild str
                // name, byte level, byte 1 = in the war
                GameServer.Out o = new GameServer.Out().str(all.text("guildWar"));
                synchronized (guilds) {
                    o.u8(guilds.all.size());
                    for (GuildHandler.Guild g : guilds.all) {
                        boolean fighting = false;
                        for (GuildHandler.Member m : g.members) {
                            fighting |= inWar.contains(m.id);
                        }
                        o.str(g.name).u8(g.level).u8(fighting ? 1 : 0);
                    }
                }
                c.send(0x1633, 0, o);
                return true;
            }
            case 0x0233:
                rankings(c, guilds, in.u8());
                return true;
            case 0x0244:
                arenaRanking(c, in.u8(), in.u8(), in.i16(), in.u8());
                return true;
            default:
                return false;
        }
    }

    static World.ItemTemplate totemItem(World w) {
        return w.items.get(Integer.parseInt(w.props.getProperty("totem.item", "0").trim()));
    }

    /** Takes count items of the kind from the bag, or nothing when there are fewer. */
    static boolean take(World.Role r, World.ItemTemplate t, int count) {
        synchronized (r) {
            int have = 0;
            for (World.Item it : r.bag) {
                have += it.template == t ? it.count : 0;
            }
            if (have < count) {
                return false;
            }
            for (int i = r.bag.size() - 1; i >= 0 && count > 0; i--) {
                World.Item it = r.bag.get(i);
                if (it.template == t) {
                    int n = Math.min(count, it.count);
                    it.count -= n;
                    count -= n;
                    if (it.count == 0) {
                        r.bag.remove(i);
                    }
                }
            }
            return true;
        }
    }

    /** 0x0311: the bag again (as Player.send writes it). */
    static void sendBag(GameServer.Connection c, World.Role r) throws IOException {
        GameServer.Out bag = new GameServer.Out();
        synchronized (r) {
            bag.i16(r.bagSize).i16(r.bag.size());
            for (World.Item it : r.bag) {
                Player.item(bag, it);
            }
        }
        c.send(0x0311, 0, bag);
    }

    /**
     * The system menu's rankings (ItemListScreen): [byte tab] -> 0x0234 byte tab, byte count, the rows (ObjectDef of
     * the tab), then short the role's place (0 unknown) and its own value. Tabs: 0 level, 1 wealth, 2 PK points,
     * 3 kill points, 4 honour, 5 guilds.
     */
    void rankings(GameServer.Connection c, GuildHandler.Guilds guilds, int tab) throws IOException {
        Community all = Community.of(c.world);
        GameServer.Out o = new GameServer.Out().u8(tab);
        if (tab == 5) {
            synchronized (guilds) {
                List<GuildHandler.Guild> list = new ArrayList<GuildHandler.Guild>(guilds.all);
                list.sort((a, b) -> b.points - a.points);
                o.u8(list.size());
                for (GuildHandler.Guild g : list) {
                    // short id, then QuestInfo: int, str name, short level, str leader, byte, short members,
                    // short most members
                    o.i16(g.id).i32(g.id).str(g.name).i16(g.level).str(g.leader()).u8(0).i16(g.members.size())
                            .i16(10 + g.level * 10);
                }
                GuildHandler.Guild mine = GuildHandler.guildOf(guilds, c.role.id);
                if (!list.isEmpty()) {
                    o.i16(mine == null ? 0 : list.indexOf(mine) + 1).str(mine == null ? "" : mine.name)
                            .i32(mine == null ? 0 : mine.members.size());
                }
            }
            c.send(0x0234, 0, o);
            return;
        }
        List<int[]> rows = new ArrayList<int[]>(); // id, value
        for (Community.Person p : all.persons.values()) {
            rows.add(new int[] {p.id, tab == 0 ? p.level : standing(c.world, p.id)[tab]});
        }
        int own = tab == 0 ? c.role.level : tab == 1 ? c.role.money[0] : 0;
        rows.add(new int[] {c.role.id, own});
        rows.sort((a, b) -> b[1] - a[1]);
        o.u8(rows.size());
        int place = 0;
        for (int i = 0; i < rows.size(); i++) {
            int[] r = rows.get(i);
            Community.Person p = all.persons.get(r[0]);
            o.i32(r[0]).str(p == null ? c.role.name : p.name).u8(p == null ? 0 : p.rank);
            if (tab == 2 || tab == 3) {
                o.i16(r[1]);
            } else if (tab == 4) {
                o.str("").i32(r[1]);
            } else {
                o.i32(r[1]);
            }
            place = p == null ? i + 1 : place;
        }
        o.i16(place);
        if (tab == 2 || tab == 3) {
            o.i16(own);
        } else if (tab == 4) {
            o.str("").i32(own);
        } else {
            o.i32(own);
        }
        c.send(0x0234, 0, o);
    }

    /**
     * The arena's rankings (ShopListScreen 0 wins, 1 battle points, 2 cost points; tab 0-3): [byte kind, byte tab,
     * short first, byte count] -> 0x0245 short the role's place (0 unknown), int its value, short total, byte count,
     * per row int id, str name, byte rank, byte faction badge, int value. The tabs list the same standings here.
     */
    void arenaRanking(GameServer.Connection c, int kind, int tab, int first, int count) throws IOException {
        Community all = Community.of(c.world);
        List<int[]> rows = new ArrayList<int[]>();
        for (String[] f : c.world.rows("standing")) {
            int[] v = standing(c.world, Integer.parseInt(f[0]));
            rows.add(new int[] {v[0], v[5 + kind]});
        }
        rows.sort((a, b) -> b[1] - a[1]);
        int n = Math.max(0, Math.min(count, rows.size() - first));
        GameServer.Out o = new GameServer.Out().i16(0).i32(0).i16(rows.size()).u8(n);
        for (int i = first; i < first + n; i++) {
            Community.Person p = all.persons.get(rows.get(i)[0]);
            o.i32(p.id).str(p.name).u8(p.rank).u8(1).i32(rows.get(i)[1]);
        }
        c.send(0x0245, 0, o);
    }
}
