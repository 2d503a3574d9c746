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

    /** What the character holds in the stand-in: its bag as "name x count", then "money x" its money in copper. */
    public static List<String> bag(int roleId) {
        World.Role r = world.roleById(roleId);
        List<String> items = new ArrayList<String>();
        synchronized (r) {
            for (World.Item it : r.bag) {
                items.add(it.template.name + " x" + it.count);
            }
            items.add("money x" + r.money[0]);
        }
        return items;
    }
}
