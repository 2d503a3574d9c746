package stubserver;

import java.util.ArrayList;
import java.util.List;

/** Starts the stand-in server in this JVM and lets the tests read its records. */
public final class TestWorld {
    private static World world;

    public static void start(final int port) throws Exception {
        world = new World("stubs/server/world.properties");
        final GameServer server = new GameServer(world, port, 0x0101);
        Thread t = new Thread(() -> {
            try {
                server.serve();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public static String password(String user) {
        World.Account a = world.account(user);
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
        synchronized (world) {
            return world.smsTokens.containsValue(password);
        }
    }

    /** The names of a guild's members (GuildHandler), or an empty list. */
    public static List<String> guildMembers(String guild) {
        List<String> names = new ArrayList<String>();
        GuildHandler.Guilds all = GuildHandler.guilds(world);
        synchronized (all) {
            GuildHandler.Guild g = GuildHandler.guildNamed(all, guild);
            for (GuildHandler.Member m : g == null ? new ArrayList<GuildHandler.Member>() : g.members) {
                names.add(m.name);
            }
        }
        return names;
    }

    /** The leader of a guild invites the role (another player's request, which no one else plays here). */
    public static void invite(int roleId, String guild) throws Exception {
        GuildHandler.invite(world, roleId, guild);
    }

    /** Whether an invitation waits for the role's answer (Community). */
    public static boolean invited(int roleId) {
        Community all = Community.of(world);
        synchronized (all) {
            return all.social(roleId).invitedBy != null;
        }
    }

    /** A currency of the character of that name (World.Role.money: 0 copper money, 1 gift cards, 2 Xu, 3 prestige). */
    public static int money(String role, int slot) {
        synchronized (world) {
            for (World.Account a : world.accounts.values()) {
                for (World.Role r : a.roles) {
                    if (r.name.equals(role)) {
                        return r.money[slot];
                    }
                }
            }
        }
        throw new IllegalArgumentException(role);
    }

    /** A text of the world file. */
    public static String text(String key) {
        return world.props.getProperty(key).trim();
    }
}
