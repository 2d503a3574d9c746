package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in server in this JVM and lets the tests read its records. */
public final class TestWorld {
    private static World world;
    private static GameServer server;

    /**
     * Every other method here reads the static world, so start must have run first; before it each
     * of them throws a NullPointerException.
     */
    public static void start(final int port) throws Exception {
        world = new World("stubs/server/world.properties");
        server = new GameServer(world, port, 0x0101);
        Thread t = new Thread(() -> {
            try {
                // An exception in serve is only printed and start has already returned, so a
                // server that failed shows in the log and in tests that wait for it.
                server.serve();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread, so the serving loop does not keep the test JVM alive after the last
        // test.
        t.setDaemon(true);
        t.start();
    }

    public static String password(String user) {
        World.Account a = world.account(user);
        // Null for an unknown user; roles and the first-character methods below throw on one
        // instead.
        return a == null ? null : a.password;
    }

    public static List<String> roles(String user) {
        List<String> names = new ArrayList<String>();
        for (World.Role r : world.account(user).roles) {
            names.add(r.name);
        }
        return names;
    }

    public static boolean tokenFor(String password) {
        // The world is shared with the server's thread, so the token map is read under the world's
        // lock.
        synchronized (world) {
            return world.smsTokens.containsValue(password);
        }
    }

    /** How many items of that name the role holds in its bag (the stand-in's record). */
    public static int bagCount(int roleId, String name) {
        World.Role r = world.roleById(roleId);
        // The role's own lock is held while its bag is walked, so a stack is not counted halfway
        // through a change.
        synchronized (r) {
            int n = 0;
            for (World.Item it : r.bag) {
                // Stacks of the same name add up, e.g. stacks of 3 and 2 give 5; a name that is
                // absent gives 0.
                n += it.template.name.equals(name) ? it.count : 0;
            }
            return n;
        }
    }

    /** The sex byte of the role (Unit.tier in the client, which MainMenu's mode change sets). */
    public static int sex(int roleId) {
        return world.roleById(roleId).sex;
    }

    /** How many requests of the type the character area (CharacterHandler) took. */
    public static int requests(int type) {
        Integer n = CharacterHandler.answered.get(type);
        // A type never answered gives 0, not null.
        return n == null ? 0 : n;
    }

    /** Whether the role's auto-hang runs (the stand-in's record). */
    public static boolean hanging(int roleId) {
        World.Role r = world.roleById(roleId);
        synchronized (r) {
            return r.hanging;
        }
    }

    /** The monsters of that kind the user's first character killed (WorldHandler). */
    public static int kills(String user, int monster) {
        // Only the first role of the account is looked at; a monster kind it never killed gives 0.
        Integer n = WorldHandler.INSTANCE.progress(world.account(user).roles.get(0)).kills.get(monster);
        return n == null ? 0 : n;
    }

    /** The items in the loot piles the stand-in keeps for the user's first character (WorldHandler). */
    public static int loot(String user) {
        int n = 0;
        // Counts the entries of each pile, not their counts: one stack of 5 potions adds 1.
        for (List<World.Item> pile : WorldHandler.INSTANCE.progress(world.account(user).roles.get(0)).piles.values()) {
            n += pile.size();
        }
        return n;
    }

    /** The map the user's first character stands on. */
    public static int mapOf(String user) {
        return WorldHandler.mapOf(world, world.account(user).roles.get(0));
    }

    /** The items of a character's depot (template x count, in order) and the money in it. */
    public static String depot(int roleId, int variant) {
        World.Role r = world.roleById(roleId);
        // Only the first ServiceHandler in HANDLERS is read; with none, the result is null.
        for (Handler h : GameServer.HANDLERS) {
            if (h instanceof ServiceHandler) {
                synchronized (r) {
                    ServiceHandler.Depot d = ((ServiceHandler) h).depots.get(r);
                    StringBuilder b = new StringBuilder();
                    // With no depot yet the text is just "-1"; with two stacks and 500 money it
                    // reads like "1001x2 3005x1 500".
                    for (World.Item it : d == null ? new ArrayList<World.Item>() : d.items[variant]) {
                        b.append(it.template.templateId).append('x').append(it.count).append(' ');
                    }
                    return b.append(d == null ? -1 : d.money[variant]).toString();
                }
            }
        }
        return null;
    }

    /** One of the seven currencies of a character (0 money in copper, 1 gift cards, 2 Xu). */
    public static int money(int roleId, int kind) {
        World.Role r = world.roleById(roleId);
        synchronized (r) {
            // The kind indexes the money array directly, so a kind outside it throws.
            return r.money[kind];
        }
    }

    /**
     * Test-only: sets one of a character's currencies. Xu (2) and gift cards (1) are real money that nothing in a run
     * grants; only a test reaching a paid path's other branch may set them, and sets them back.
     */
    public static void setMoney(int roleId, int kind, int value) {
        World.Role r = world.roleById(roleId);
        synchronized (r) {
            r.money[kind] = value;
        }
    }

    /** The names of a guild's members (GuildHandler), or an empty list. */
    public static List<String> guildMembers(String guild) {
        List<String> names = new ArrayList<String>();
        GuildHandler.Guilds all = GuildHandler.guilds(world);
        synchronized (all) {
            // An unknown guild gives an empty list rather than null.
            GuildHandler.Guild g = GuildHandler.guildNamed(all, guild);
            for (GuildHandler.Member m : g == null ? new ArrayList<GuildHandler.Member>() : g.members) {
                names.add(m.name);
            }
        }
        return names;
    }

    /** Whether an invitation waits for the role's answer (Community). */
    public static boolean invited(int roleId) {
        Community all = Community.of(world);
        synchronized (all) {
            return all.social(roleId).invitedBy != null;
        }
    }

    /** The character's money in copper and how many items of the template its bag holds. */
    public static int money(String roleName) {
        // An unknown name makes role return null, so this throws a NullPointerException.
        return role(roleName).money[0];
    }

    public static int count(String roleName, int template) {
        int n = 0;
        World.Role r = role(roleName);
        synchronized (r) {
            for (World.Item it : r.bag) {
                n += it.template.templateId == template ? it.count : 0;
            }
        }
        return n;
    }

    private static World.Role role(String name) {
        // The first role with that name across all accounts wins.
        for (World.Account a : world.accounts.values()) {
            for (World.Role r : a.roles) {
                if (r.name.equals(name)) {
                    return r;
                }
            }
        }
        return null;
    }

    /** A text of the world file. */
    public static String text(String key) {
        // A key the world file lacks throws a NullPointerException instead of returning null.
        return world.props.getProperty(key).trim();
    }

    /** What the character holds in the stand-in: its bag as "name x count", then "money x" its money in copper. */
    public static List<String> bag(int roleId) {
        World.Role r = world.roleById(roleId);
        List<String> items = new ArrayList<String>();
        synchronized (r) {
            for (World.Item it : r.bag) {
                items.add(it.template.name + " x" + it.count);
            }
            // The money always comes last, e.g. ["Bình Máu x3", "money x2500"].
            items.add("money x" + r.money[0]);
        }
        return items;
    }
}
