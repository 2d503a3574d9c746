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

    /** How many items of that name the role holds in its bag (the stand-in's record). */
    public static int bagCount(int roleId, String name) {
        World.Role r = world.roleById(roleId);
        synchronized (r) {
            int n = 0;
            for (World.Item it : r.bag) {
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
        return n == null ? 0 : n;
    }

    /** Whether the role's auto-hang runs (the stand-in's record). */
    public static boolean hanging(int roleId) {
        World.Role r = world.roleById(roleId);
        synchronized (r) {
            return r.hanging;
        }
    }
}
