/*
 * Part of the game server stand-in (see GameServer): the world data it answers from (accounts, servers,
 * characters, texts), read from world.properties; what clients create is kept in memory only.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * The data of the stand-in game server: accounts, server list, characters and the texts, read from
 * world.properties. Changes made by clients (new accounts and characters, passwords) stay in memory.
 */
final class World {

    static final class Account {
        String user;
        String password;
        int id;
        int state;
        // the entry flag shown on the server list: 1 once the account is bound by SMS (a new one is not)
        int bound;
        final List<Role> roles = new ArrayList<Role>();
    }

    static final class Server {
        int id;
        int area;
        String name;
        String host;
        int enterFlag;
        int state;
    }

    /** A map: its id (the client loads /down_map/bin/<id>), scene type, big-map node and start tile. */
    static final class GameMap {
        int id;
        int sceneType;
        int node;
        int startX;
        int startY;
    }

    /** A skill of the skill list (SkillInfo): id, name, branch (0-2), level needed, cooldown (ms), description. */
    static final class Skill {
        int id;
        String name;
        int branch;
        int needLevel;
        int cooldown;
        String description;
    }

    static final class Role {
        int id;
        String name;
        int heroType;
        int roleClass;
        int hairStyle;
        int sex;
        int level;
    }

    /** The whole world file: each handler reads its own keys. */
    final Properties props = new Properties();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final List<String> areas = new ArrayList<String>();
    final List<Server> servers = new ArrayList<Server>();
    final List<GameMap> maps = new ArrayList<GameMap>();
    int startMap;
    final List<Skill> skills = new ArrayList<Skill>();
    final List<String> announceTitles = new ArrayList<String>();
    final List<String> announceTexts = new ArrayList<String>();
    // character creation texts, one per hero type and class (TeamEditScreen shows class - 1 + (hero type - 1) * 5)
    final List<String> classTexts = new ArrayList<String>();
    final Map<Integer, Account> sessions = new HashMap<Integer, Account>();
    final Map<String, String> smsTokens = new HashMap<String, String>();
    String[] profile;
    int noticeFlag;
    String noticeText;
    String bulletin;
    private int nextAccountId = 2000;
    private int nextRoleId = 6000;
    private final Random random = new Random();

    static final String[] PROFILE_KEYS = {"smsNumber", "accountSmsPrefix", "passwordSmsPrefix", "resetSmsPrefix",
            "accountSmsSent", "passwordSmsSent", "resetSmsSent", "accountConfirm", "passwordConfirm", "resetConfirm",
            "resetNote", "accountHelp", "passwordHelp", "gameName", "serviceName", "serviceContact", "serviceSite"};

    World(String file) throws IOException {
        Properties p = props;
        Reader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            p.load(in);
        } finally {
            in.close();
        }
        for (int i = 1; p.getProperty("account." + i) != null; i++) {
            String[] f = split(p.getProperty("account." + i));
            Account a = new Account();
            a.user = f[0];
            a.password = f[1];
            a.id = Integer.parseInt(f[2]);
            a.state = f.length > 3 ? Integer.parseInt(f[3]) : 0;
            a.bound = f.length > 4 ? Integer.parseInt(f[4]) : 0;
            accounts.put(a.user, a);
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
        for (int i = 1; p.getProperty("area." + i) != null; i++) {
            areas.add(p.getProperty("area." + i).trim());
        }
        for (int i = 1; p.getProperty("server." + i) != null; i++) {
            String[] f = split(p.getProperty("server." + i));
            Server s = new Server();
            s.id = Integer.parseInt(f[0]);
            s.area = Integer.parseInt(f[1]);
            s.name = f[2];
            s.host = f[3];
            s.enterFlag = Integer.parseInt(f[4]);
            s.state = Integer.parseInt(f[5]);
            servers.add(s);
        }
        for (int i = 1; p.getProperty("role." + i) != null; i++) {
            String[] f = split(p.getProperty("role." + i));
            Account a = accounts.get(f[0]);
            if (a == null) {
                continue;
            }
            Role r = new Role();
            r.id = Integer.parseInt(f[1]);
            r.name = f[2];
            r.heroType = Integer.parseInt(f[3]);
            r.roleClass = Integer.parseInt(f[4]);
            r.hairStyle = Integer.parseInt(f[5]);
            r.sex = Integer.parseInt(f[6]);
            r.level = Integer.parseInt(f[7]);
            a.roles.add(r);
            nextRoleId = Math.max(nextRoleId, r.id + 1);
        }
        for (int i = 1; p.getProperty("classText." + i) != null; i++) {
            classTexts.add(p.getProperty("classText." + i));
        }
        for (int i = 1; p.getProperty("map." + i) != null; i++) {
            String[] f = split(p.getProperty("map." + i));
            GameMap m = new GameMap();
            m.id = Integer.parseInt(f[0]);
            m.sceneType = Integer.parseInt(f[1]);
            m.node = Integer.parseInt(f[2]);
            m.startX = Integer.parseInt(f[3]);
            m.startY = Integer.parseInt(f[4]);
            maps.add(m);
        }
        startMap = Integer.parseInt(p.getProperty("start.map", maps.isEmpty() ? "0" : String.valueOf(maps.get(0).id)).trim());
        for (int i = 1; p.getProperty("skill." + i) != null; i++) {
            String[] f = split(p.getProperty("skill." + i));
            Skill k = new Skill();
            k.id = Integer.parseInt(f[0]);
            k.name = f[1];
            k.branch = Integer.parseInt(f[2]);
            k.needLevel = Integer.parseInt(f[3]);
            k.cooldown = Integer.parseInt(f[4]);
            k.description = f.length > 5 ? f[5] : "";
            skills.add(k);
        }
        for (int i = 1; p.getProperty("announce." + i) != null; i++) {
            String[] f = split(p.getProperty("announce." + i));
            announceTitles.add(f[0]);
            announceTexts.add(f.length > 1 ? f[1] : "");
        }
        noticeFlag = Integer.parseInt(p.getProperty("notice.flag", "0").trim());
        noticeText = p.getProperty("notice.text", "").trim();
        bulletin = p.getProperty("bulletin", "").trim();
        profile = new String[PROFILE_KEYS.length];
        for (int i = 0; i < PROFILE_KEYS.length; i++) {
            profile[i] = p.getProperty("profile." + PROFILE_KEYS[i], "").trim();
        }
    }

    /** The rows <prefix>.1, <prefix>.2 ... of the world file, each split at '|'. */
    List<String[]> rows(String prefix) {
        List<String[]> list = new ArrayList<String[]>();
        for (int i = 1; props.getProperty(prefix + "." + i) != null; i++) {
            list.add(split(props.getProperty(prefix + "." + i)));
        }
        return list;
    }

    static String[] split(String value) {
        String[] f = value.split("\\|", -1);
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    GameMap map(int id) {
        for (GameMap m : maps) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    synchronized Account register(String user, String password) {
        if (accounts.containsKey(user)) {
            return null;
        }
        Account a = new Account();
        a.user = user;
        a.password = password;
        a.id = nextAccountId++;
        accounts.put(user, a);
        return a;
    }

    synchronized Account account(String user) {
        return accounts.get(user);
    }

    synchronized Account accountById(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    Server server(int id) {
        for (Server s : servers) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    synchronized int openSession(Account a) {
        int key;
        do {
            key = random.nextInt(Integer.MAX_VALUE - 1) + 1;
        } while (sessions.containsKey(key));
        sessions.put(key, a);
        return key;
    }

    synchronized Account session(int key) {
        return sessions.get(key);
    }

    synchronized String smsToken(String password) {
        String token = String.valueOf(100000 + random.nextInt(900000));
        smsTokens.put(token, password);
        return token;
    }

    synchronized boolean nameTaken(String name) {
        for (Account a : accounts.values()) {
            for (Role r : a.roles) {
                if (r.name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    synchronized Role createRole(Account a, String name, int heroType, int roleClass, int hairStyle, int sex) {
        Role r = new Role();
        r.id = nextRoleId++;
        r.name = name;
        r.heroType = heroType;
        r.roleClass = roleClass;
        r.hairStyle = hairStyle;
        r.sex = sex;
        r.level = 1;
        a.roles.add(r);
        return r;
    }

    static Role role(Account a, int id) {
        synchronized (a) {
            for (Role r : a.roles) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }
}
