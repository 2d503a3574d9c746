/*
 * Part of the game server stand-in (see GameServer): the other characters that the social jobs meet (friends,
 * chat, guild, guild war and arena: FriendHandler, ChatHandler, GuildHandler, ArenaHandler), read from the
 * person.<n> rows of world.properties, and what those jobs change about each role (friends, blacklist,
 * referrer...), kept in memory while the stand-in runs.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Community {
    /** Another character of the world: person.<n> = role id|name|level|online|where|rank|referrer. */
    static final class Person {
        int id;
        String name;
        int level;
        boolean online;
        String place;
        int rank;
        /** The role this character named its referrer (0 = none): the rebate list of that role. */
        int referrer;
    }

    /** What the social jobs keep of one role. */
    static final class Social {
        /** Friends and blacklist: person id → name, in the order they were added. */
        final Map<Integer, String> friends = new LinkedHashMap<Integer, String>();
        final Map<Integer, String> blacklist = new LinkedHashMap<Integer, String>();
        /** The friend named referrer (0 = none). */
        int referrer;
        /** The chat text colour in use and the four custom ones (ColorEditScreen). */
        int colour = 0xFFFFFF;
        final int[] colours = {0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF};
        /** The guild whose invitation (0x1313) waits for the role's answer, if any. */
        Integer invitedBy;
        /** Whispers received while the stand-in runs: sender id, name, text. */
        final List<String[]> mail = new ArrayList<String[]>();
    }

    private static final Map<World, Community> ALL = new HashMap<World, Community>();

    final World world;
    final Map<Integer, Person> persons = new LinkedHashMap<Integer, Person>();
    private final Map<Integer, Social> socials = new HashMap<Integer, Social>();
    /** Feedback tickets and reports (who, device or target, type, contact, text); muted role id → minutes. */
    final List<String[]> tickets = new ArrayList<String[]>();
    final Map<Integer, Integer> muted = new HashMap<Integer, Integer>();
    /** The link of each role in the world (set as it enters), to push it what others do to it. */
    final Map<Integer, GameServer.Connection> online = new HashMap<Integer, GameServer.Connection>();

    private Community(World world) {
        this.world = world;
        for (String[] f : world.rows("person")) {
            Person p = new Person();
            p.id = Integer.parseInt(f[0]);
            p.name = f[1];
            p.level = Integer.parseInt(f[2]);
            p.online = "1".equals(f[3]);
            p.place = f[4];
            p.rank = Integer.parseInt(f[5]);
            p.referrer = Integer.parseInt(f[6]);
            persons.put(p.id, p);
        }
        for (String[] f : world.rows("friend")) {
            int id = Integer.parseInt(f[1]);
            social(Integer.parseInt(f[0])).friends.put(id, persons.get(id).name);
        }
        for (String[] f : world.rows("blacklist")) {
            int id = Integer.parseInt(f[1]);
            social(Integer.parseInt(f[0])).blacklist.put(id, persons.get(id).name);
        }
    }

    static synchronized Community of(World world) {
        Community c = ALL.get(world);
        if (c == null) {
            c = new Community(world);
            ALL.put(world, c);
        }
        return c;
    }

    synchronized Social social(int roleId) {
        Social s = socials.get(roleId);
        if (s == null) {
            s = new Social();
            socials.put(roleId, s);
        }
        return s;
    }

    synchronized Person person(String name) {
        for (Person p : persons.values()) {
            if (p.name.equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The persons whose referrer is the role. */
    synchronized List<Person> referred(int roleId) {
        List<Person> list = new ArrayList<Person>();
        for (Person p : persons.values()) {
            if (p.referrer == roleId) {
                list.add(p);
            }
        }
        return list;
    }

    /** A text of the world file (text.<key>) with {0}, {1}... filled in. */
    String text(String key, Object... args) {
        String s = world.props.getProperty("text." + key, key).trim();
        for (int i = 0; i < args.length; i++) {
            s = s.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return s;
    }
}
