/*
 * Part of the game server stand-in (see GameServer): the social requests, around the other players that stand on
 * the maps (player.<n> rows of world.properties: characters of other accounts). It answers for them from the world
 * file: a team or trade invitation is accepted or declined as their row says, and what a trade moves goes from bag
 * to bag in World.Role; what they ask of a character that looks at who stands near is their row's too. Once the
 * character stands on a map it entered, it tells who stands there (the players in view). (A report on a player,
 * 0xEE24, is ChatHandler's.)
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SocialHandler implements Handler {

    /** Another player standing on a map (player.<n>): its character, where it stands and how it answers. */
    static final class Other {
        World.Role role;
        int map;
        int x;
        int y;
        /** 1 accepts a team or trade invitation, 0 declines. */
        int answer;
        /**
         * What it asks a character that looks at who stands near: 0 nothing, 1 to join its team, 2 to trade, 3 a duel,
         * 4 to join its guild, 5 to join the team the character leads.
         */
        int asks;
    }

    /** A team: its members in order, the leader, the loot mode (0 shared, 1 the leader's), 8 places once a squad. */
    static final class Team {
        final List<World.Role> members = new ArrayList<World.Role>();
        World.Role leader;
        int loot;
        int places = 4;
    }

    /** The team of each character of the clients (the other players' teams are the same objects). */
    private final Map<World.Role, Team> teams = new HashMap<World.Role, Team>();

    private List<Other> others;

    /** The other players of the world file; their characters join the accounts (kept while the server runs). */
    synchronized List<Other> others(World w) {
        if (others != null) {
            return others;
        }
        others = new ArrayList<Other>();
        for (String[] f : w.rows("player")) {
            int id = Integer.parseInt(f[1]);
            World.Role r = w.roleById(id);
            if (r == null) {
                r = new World.Role();
                r.id = id;
                r.name = f[2];
                r.heroType = Integer.parseInt(f[3]);
                r.roleClass = Integer.parseInt(f[4]);
                r.sex = Integer.parseInt(f[5]);
                r.level = Integer.parseInt(f[6]);
                synchronized (w) {
                    w.account(f[0]).roles.add(r);
                }
            }
            Other o = new Other();
            o.role = r;
            o.map = Integer.parseInt(f[7]);
            o.x = Integer.parseInt(f[8]);
            o.y = Integer.parseInt(f[9]);
            o.answer = Integer.parseInt(f[10]);
            o.asks = Integer.parseInt(f[11]);
            others.add(o);
        }
        for (String[] f : w.rows("playerBag")) {
            World.Role r = w.roleById(Integer.parseInt(f[0]));
            r.give(w.items.get(Integer.parseInt(f[1])), Integer.parseInt(f[2]));
        }
        for (String[] f : w.rows("playerWear")) {
            World.Role r = w.roleById(Integer.parseInt(f[0]));
            World.ItemTemplate t = w.items.get(Integer.parseInt(f[1]));
            r.equipment[t.slotType] = new World.Item(r.nextItemId++, t, 1);
        }
        return others;
    }

    Other other(World w, int roleId) {
        for (Other o : others(w)) {
            if (o.role.id == roleId) {
                return o;
            }
        }
        return null;
    }

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x5814:
                nearby(c, in.u8(), in.u8());
                return true;
            case 0x0206:
                look(c, in.i32());
                return true;
            case 0x0900:
                inviteToTeam(c, in.i32());
                return true;
            case 0x0904:
                answerTeam(c, in.u8());
                return true;
            case 0x0944:
                answerJoin(c, status);
                return true;
            case 0x0914:
                leaveTeam(c);
                return true;
            case 0x0916:
                teamOrder(c, 0x0917, in.i32());
                return true;
            case 0x0920:
                teamOrder(c, 0x0921, in.i32());
                return true;
            case 0x0952:
                recall(c, in.i32());
                return true;
            case 0x0962:
                toSquad(c);
                return true;
            case 0x0966:
                loot(c, in.u8());
                return true;
            case 0x0956:
                GameServer.log("  summons answered " + in.u8());
                c.send(0x0957, 0, null);
                return true;
            case 0x0B00:
                inviteToTrade(c, in.i32());
                return true;
            case 0x0B04:
                answerTrade(c, in.u8());
                return true;
            case 0x0B08:
                offer(c, in);
                return true;
            case 0x0B16:
                confirmTrade(c);
                return true;
            case 0x0B12:
                synchronized (this) {
                    trades.remove(c.role);
                }
                return true;
            default:
                return false;
        }
    }

    // 0x5814 [byte tile x, byte tile y, byte action] -> 0x5815 status 0 (the list mode): byte count, per player
    // ItemStat (int role id, name, byte hero type 1-2, byte class 1-5, byte, byte, int level); the players of the map within
    // player.range tiles
    void nearby(GameServer.Connection c, int x, int y) throws IOException {
        int range = Integer.parseInt(c.world.props.getProperty("player.range", "3").trim());
        List<Other> near = new ArrayList<Other>();
        for (Other o : others(c.world)) {
            if (o.map == c.mapId && Math.abs(o.x - x) <= range && Math.abs(o.y - y) <= range) {
                near.add(o);
            }
        }
        GameServer.Out out = new GameServer.Out().u8(near.size());
        for (Other o : near) {
            stat(out, o.role);
        }
        c.send(0x5815, 0, out);
        // those who ask something: 0x0903 (to join its team) or 0x0B03 (to trade), ChatMessagePacket and TradePacket
        // sub 3: int role id, name, byte hero type, byte class, byte sex, byte, int level (and the team's purpose);
        // 0x0943 (to join the team the character leads), ChatMessagePacket sub 67: int level, byte class, name; a duel
        // (BattleHandler.challenge) and his guild (GuildHandler.invite) are asked as those handlers ask them
        // (not again while his question waits for the answer; to join his team only one who has none, to join the
        // character's only a leader with room for him)
        for (Other o : near) {
            if (o.asks == 3) {
                GameServer.handler(BattleHandler.class).challenge(c, o.role.id);
                continue;
            }
            if (o.asks == 4) {
                GuildHandler.invite(c, o.role.id);
                continue;
            }
            synchronized (this) {
                Other[] waiting = asked.get(c.role);
                if (waiting == null) {
                    asked.put(c.role, waiting = new Other[6]);
                }
                if (o.asks == 0 || waiting[o.asks] != null || (o.asks == 1 && teams.containsKey(c.role))
                        || (o.asks == 5 && !room(c.role, o.role))) {
                    continue;
                }
                waiting[o.asks] = o;
            }
            if (o.asks == 5) {
                c.send(0x0943, 0, new GameServer.Out().i32(o.role.level).u8(o.role.roleClass).str(o.role.name));
                continue;
            }
            GameServer.Out ask = new GameServer.Out().i32(o.role.id).str(o.role.name).u8(o.role.heroType)
                    .u8(o.role.roleClass).u8(o.role.sex).u8(0).i32(o.role.level);
            c.send(o.asks == 1 ? 0x0903 : 0x0B03, 0, o.asks == 1 ? ask.str("") : ask);
        }
    }

    // 0x580D (GameState sub 13), when the character stands on a map it entered (its position report): the other
    // players standing on that map: byte count, per player short x, short y (the middle and the bottom of its tile,
    // in pixels, as the position report), byte direction, then ShopEntry (ItemStat, hair style, no sprite layers)
    void inView(GameServer.Connection c) throws IOException {
        List<Other> here = new ArrayList<Other>();
        for (Other o : others(c.world)) {
            if (o.map == c.mapId) {
                here.add(o);
            }
        }
        GameServer.Out out = new GameServer.Out().u8(here.size());
        for (Other o : here) {
            stat(out.i16(o.x * 16 + 8).i16(o.y * 16 + 16).u8(0), o.role).u8(o.role.hairStyle).u8(0).u8(0);
        }
        c.send(0x580D, 0, out);
    }

    /** A trade under way: with whom, what the character offers (item id -> count) and money, whether it locked. */
    static final class Trade {
        Other with;
        final Map<Integer, Integer> items = new HashMap<Integer, Integer>();
        int money;
        boolean locked;
    }

    private final Map<World.Role, Trade> trades = new HashMap<World.Role, Trade>();

    /**
     * Who asks each character to join his team [1], to trade [2] or to join the character's team [5] (the answer
     * 0x0904, 0x0B04 or 0x0944 goes to him).
     */
    private final Map<World.Role, Other[]> asked = new HashMap<World.Role, Other[]>();

    synchronized Other answered(World.Role r, int question) {
        Other[] waiting = asked.get(r);
        Other o = waiting == null ? null : waiting[question];
        if (o != null) {
            waiting[question] = null;
        }
        return o;
    }

    /**
     * A character as ItemStat.read reads it: id, name, hero type (the faction badge, drawAAFrame 1-2), class (its
     * colour and drawBFrame 1-5), sex (HeroAvatar.setAppearanceAndLevel), a byte, level.
     */
    static GameServer.Out stat(GameServer.Out out, World.Role r) {
        return out.i32(r.id).str(r.name).u8(r.heroType).u8(r.roleClass).u8(r.sex).u8(0).i32(r.level);
    }

    // 0x0206 [int role id] -> 0x0207 status 0: the character (ShopEntry: ItemStat, hair style, no sprite layers), four
    // ints and a byte and four shorts of figures (MapObject), its equipment (Equipment.readFrom) and a label;
    // status 1 when no such player stands on the map
    void look(GameServer.Connection c, int roleId) throws IOException {
        Other o = other(c.world, roleId);
        if (o == null || o.map != c.mapId) {
            c.send(0x0207, 1, null);
            return;
        }
        World.Role r = o.role;
        GameServer.Out out = stat(new GameServer.Out(), r).u8(r.hairStyle).u8(0).u8(0);
        int level = r.level;
        out.i32(100 + level * 20).i32(50 + level * 10).i32(10 + level * 2).i32(5 + level).u8(0);
        out.i16(0).i16(0).i16(0).i16(0);
        synchronized (r) {
            int worn = 0;
            for (World.Item it : r.equipment) {
                worn += it == null ? 0 : 1;
            }
            out.u8(0).u8(0).u8(worn);
            for (int slot = 0; slot < r.equipment.length; slot++) {
                if (r.equipment[slot] != null) {
                    Player.item(out.u8(slot).u8(0), r.equipment[slot]);
                }
            }
        }
        c.send(0x0207, 0, out.u8(0).str(""));
    }

    // 0x0925: the team (ChatMessagePacket sub 37): byte 1 = a squad of 8, byte loot mode, byte count, per member
    // TitleInfo (int id, name, int level, byte class, three bytes, byte 0 = no place text, place text, byte 1 = leader)
    static void sendTeam(GameServer.Connection c, Team t) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(t.places == 8 ? 1 : 0).u8(t.loot).u8(t.members.size());
        for (World.Role r : t.members) {
            o.i32(r.id).str(r.name).i32(r.level).u8(r.roleClass).u8(0).u8(0).u8(0).u8(0).str("").u8(r == t.leader ? 1 : 0);
        }
        c.send(0x0925, 0, o);
    }

    synchronized Team team(World.Role r) {
        return teams.get(r);
    }

    // 0x0900 [int role id]: the player invites another to its team (a new one it leads, or its own as the leader).
    // The other answers as its row says: 0x0907 status 0 (accepted) or 1 (declined) with its name; when it
    // accepts, 0x0925 the team. 0x0901 a text when no such player stands on the map.
    void inviteToTeam(GameServer.Connection c, int roleId) throws IOException {
        Other o = other(c.world, roleId);
        if (o == null || o.map != c.mapId) {
            c.send(0x0901, 0, new GameServer.Out().str(c.world.props.getProperty("player.unknown", "").trim()));
            return;
        }
        if (o.answer != 1) {
            c.send(0x0907, 1, new GameServer.Out().str(o.role.name));
            return;
        }
        Team t;
        synchronized (this) {
            t = teams.get(c.role);
            if (t == null) {
                t = new Team();
                t.leader = c.role;
                t.members.add(c.role);
                teams.put(c.role, t);
            }
            if (!t.members.contains(o.role)) {
                t.members.add(o.role);
                teams.put(o.role, t);
            }
        }
        c.send(0x0907, 0, new GameServer.Out().str(o.role.name));
        sendTeam(c, t);
    }

    // 0x0904 [byte 0 yes, 1 no]: the answer to the last team invitation (0x0903); yes joins the asker's team, which
    // he leads, and 0x0925 the team
    void answerTeam(GameServer.Connection c, int choice) throws IOException {
        Other o;
        Team t;
        synchronized (this) {
            o = answered(c.role, 1);
            if (choice != 0 || o == null) {
                return;
            }
            t = new Team();
            t.leader = o.role;
            t.members.add(o.role);
            t.members.add(c.role);
            teams.put(o.role, t);
            teams.put(c.role, t);
        }
        sendTeam(c, t);
        // the leader calls the player to where he is (0x0955, ChatMessagePacket sub 85: his name, byte class, int
        // level, the place, byte 0); the answer 0x0956 [byte 0 yes, 1 no] -> 0x0957 status 0 (nothing shown)
        String place = c.world.props.getProperty("team.place", "").trim();
        if (place.length() > 0) {
            c.send(0x0955, 0, new GameServer.Out().str(o.role.name).u8(o.role.roleClass).i32(o.role.level).str(place).u8(0));
        }
    }

    /** Whether the character leads a team with room for the other, who is not in it. */
    synchronized boolean room(World.Role leader, World.Role other) {
        Team t = teams.get(leader);
        return t != null && t.leader == leader && !t.members.contains(other) && t.members.size() < t.places;
    }

    // 0x0944, status 0 yes, 1 no: the answer to the last request to join the team the character leads (0x0943) ->
    // 0x0945 (ChatMessagePacket sub 69) the text the ticker shows; yes adds him while the character still leads it
    // with room for him: 0x0925 the team
    void answerJoin(GameServer.Connection c, int choice) throws IOException {
        Other o = answered(c.role, 5);
        if (o == null) {
            return;
        }
        Team t;
        synchronized (this) {
            t = choice == 0 && room(c.role, o.role) ? teams.get(c.role) : null;
            if (t != null) {
                t.members.add(o.role);
                teams.put(o.role, t);
            }
        }
        String text = c.world.props.getProperty(t != null ? "team.joined" : "team.refused", "").trim();
        c.send(0x0945, 0, new GameServer.Out().str(text.replace("{0}", o.role.name)));
        if (t != null) {
            sendTeam(c, t);
        }
    }

    // 0x0914: the player leaves its team (the client forgets it at once); a team of one is no team
    void leaveTeam(GameServer.Connection c) {
        synchronized (this) {
            Team t = teams.remove(c.role);
            if (t != null) {
                t.members.remove(c.role);
                if (t.members.size() < 2) {
                    for (World.Role r : t.members) {
                        teams.remove(r);
                    }
                }
            }
        }
    }

    // 0x0916 [int role id] make the member leader -> 0x0917, then 0x0919 [int id] the new leader; 0x0920 [int role
    // id] kick the member -> 0x0921. Status 0 done, 1 no team, 2 not the leader, 3 no such member, 4 oneself.
    void teamOrder(GameServer.Connection c, int reply, int roleId) throws IOException {
        int result;
        synchronized (this) {
            Team t = teams.get(c.role);
            World.Role member = null;
            if (t != null) {
                for (World.Role r : t.members) {
                    member = r.id == roleId ? r : member;
                }
            }
            result = t == null ? 1 : t.leader != c.role ? 2 : member == null ? 3 : member == c.role ? 4 : 0;
            if (result == 0 && reply == 0x0917) {
                t.leader = member;
            } else if (result == 0) {
                t.members.remove(member);
                teams.remove(member);
                if (t.members.size() < 2) {
                    teams.remove(c.role);
                }
            }
        }
        c.send(reply, result, null);
        if (result == 0 && reply == 0x0917) {
            c.send(0x0919, 0, new GameServer.Out().i32(roleId));
        }
    }

    // 0x0952 [int role id]: the leader calls a member to his side -> 0x0953 status 0 and the text shown when the
    // member stands on the same map, status 2 (the client offers the summoning book) when not
    void recall(GameServer.Connection c, int roleId) throws IOException {
        Other o = other(c.world, roleId);
        if (o == null || o.map != c.mapId) {
            c.send(0x0953, 2, new GameServer.Out().str(""));
            return;
        }
        c.send(0x0953, 0, new GameServer.Out().str(c.world.props.getProperty("team.recalled", "").trim()));
    }

    // 0x0962: the leader makes the team a squad of 8 -> 0x0963 status 0 (the client allows 8) and the text shown;
    // status 1 when it has no team
    void toSquad(GameServer.Connection c) throws IOException {
        Team t = team(c.role);
        if (t != null) {
            t.places = 8;
        }
        String text = c.world.props.getProperty(t == null ? "team.none" : "team.squad", "").trim();
        c.send(0x0963, t == null ? 1 : 0, new GameServer.Out().str(text));
    }

    // 0x0966 [byte mode]: the loot mode (0 shared by the team, 1 the leader's) -> 0x0967 status 0 [byte mode]
    void loot(GameServer.Connection c, int mode) throws IOException {
        Team t = team(c.role);
        if (t != null) {
            t.loot = mode;
        }
        c.send(0x0967, 0, new GameServer.Out().u8(mode));
    }

    // 0x0B00 [int role id]: the player asks another to trade; he answers as his row says: 0x0B07 status 0 opens the
    // trade (TradePacket sub 7: int id, name, byte hero type, byte, byte sex, byte 0), status 1 he declined.
    // 0x0B01 a text when no such player stands on the map.
    void inviteToTrade(GameServer.Connection c, int roleId) throws IOException {
        Other o = other(c.world, roleId);
        if (o == null || o.map != c.mapId) {
            c.send(0x0B01, 0, new GameServer.Out().str(c.world.props.getProperty("player.unknown", "").trim()));
            return;
        }
        if (o.answer == 1) {
            startTrade(c, o);
        }
        c.send(0x0B07, o.answer == 1 ? 0 : 1, new GameServer.Out().i32(o.role.id).str(o.role.name).u8(o.role.heroType)
                .u8(0).u8(o.role.sex).u8(0));
    }

    synchronized void startTrade(GameServer.Connection c, Other o) {
        Trade t = new Trade();
        t.with = o;
        trades.put(c.role, t);
    }

    // 0x0B04 [byte 0 yes, 1 no]: the answer to the last trade question (0x0B03); yes opens the trade: 0x0B05
    // status 0 [his name] (TradePacket sub 5)
    void answerTrade(GameServer.Connection c, int choice) throws IOException {
        Other o = answered(c.role, 2);
        if (choice == 0 && o != null) {
            startTrade(c, o);
            c.send(0x0B05, 0, new GameServer.Out().str(o.role.name));
        }
    }

    // 0x0B08 [int money in copper, byte count, per item short id, byte count]: the player locks its offer -> 0x0B09
    // status 0 [""], or status 1 and the text when it offers what it doesn't hold or a locked item (flag 1). Then
    // the other locks his: 0x0B11 (TradePacket sub 17: int money, byte count, the items) = what his bag holds, up
    // to four items.
    void offer(GameServer.Connection c, GameServer.In in) throws IOException {
        Trade t;
        synchronized (this) {
            t = trades.get(c.role);
        }
        int money = in.i32();
        int count = in.u8();
        boolean ok = t != null && money >= 0 && money <= c.role.money[0];
        Map<Integer, Integer> items = new HashMap<Integer, Integer>();
        for (int i = 0; i < count; i++) {
            int id = in.i16();
            int n = in.u8();
            World.Item it = c.role.item(id);
            ok &= it != null && n > 0 && n <= it.count && (it.template.flags & 1) == 0 && !items.containsKey(id);
            items.put(id, n);
        }
        if (!ok) {
            c.send(0x0B09, 1, new GameServer.Out().str(c.world.props.getProperty("trade.refused", "").trim()));
            return;
        }
        t.items.putAll(items);
        t.money = money;
        t.locked = true;
        c.send(0x0B09, 0, new GameServer.Out().str(""));
        World.Role his = t.with.role;
        GameServer.Out o = new GameServer.Out().i32(0);
        synchronized (his) {
            int n = Math.min(4, his.bag.size());
            o.u8(n);
            for (int i = 0; i < n; i++) {
                Player.item(o, his.bag.get(i));
            }
        }
        c.send(0x0B11, 0, o);
    }

    // 0x0B16: the player confirms; the other does too and the offers change bags: 0x0B21 status 0, then the bag
    // (0x0311) and the money (0x0323) again. Status 1: the player's bag can't hold his items, 2: his can't hold
    // the player's. Nothing moves before both locked.
    void confirmTrade(GameServer.Connection c) throws IOException {
        Trade t;
        synchronized (this) {
            t = trades.remove(c.role);
        }
        if (t == null || !t.locked) {
            return;
        }
        World.Role me = c.role;
        World.Role his = t.with.role;
        int result;
        synchronized (c.world) {
            List<World.Item> given = new ArrayList<World.Item>(his.bag.subList(0, Math.min(4, his.bag.size())));
            int emptied = 0;
            for (Map.Entry<Integer, Integer> e : t.items.entrySet()) {
                emptied += me.item(e.getKey()).count == e.getValue() ? 1 : 0;
            }
            result = me.bag.size() - emptied + given.size() > me.bagSize ? 1
                    : his.bag.size() - given.size() + t.items.size() > his.bagSize ? 2 : 0;
            if (result == 0) {
                for (Map.Entry<Integer, Integer> e : t.items.entrySet()) {
                    World.Item it = me.item(e.getKey());
                    his.give(it.template, e.getValue());
                    it.count -= e.getValue();
                    if (it.count == 0) {
                        me.bag.remove(it);
                    }
                }
                for (World.Item it : given) {
                    his.bag.remove(it);
                    me.give(it.template, it.count);
                }
                me.money[0] -= t.money;
                his.money[0] += t.money;
            }
        }
        c.send(0x0B21, result, null);
        if (result == 0) {
            synchronized (me) {
                GameServer.Out bag = new GameServer.Out().i16(me.bagSize).i16(me.bag.size());
                for (World.Item it : me.bag) {
                    Player.item(bag, it);
                }
                c.send(0x0311, 0, bag);
            }
            Player.sendMoney(c, me);
        }
    }
}
