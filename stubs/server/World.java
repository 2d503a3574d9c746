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
        String name;
    }

    /** A skill of the skill list (SkillInfo): id, name, branch (0-2), level needed, cooldown (ms), description. */
    static final class Skill {
        int id;
        String name;
        int branch;
        int needLevel;
        int cooldown;
        String description;
        static final int TOP_LEVEL = 10;
        /** Optional columns: the icon type and range type that the auto-hang slots sort skills by; the duel's targets. */
        int iconType;
        int rangeType;
        int targetType;
        /** The inner force a cast takes and its damage, min..max (CharacterHandler.skill). */
        int innerForce;
        int damageMin;
        int damageMax;
        /** Optional: 3 a status on the caster instead of a blow (1), its status number and attributes (key, value). */
        int kind = 1;
        int tag;
        int[][] attributes = new int[0][];

        /** The attribute's value (0 when the skill has none). */
        int attribute(int key) {
            for (int[] a : attributes) {
                if (a[0] == key) {
                    return a[1];
                }
            }
            return 0;
        }
    }

    static final class Role {
        int id;
        String name;
        int heroType;
        int roleClass;
        int hairStyle;
        int sex;
        int level;
        /**
         * The seven currencies of ScenePacket sub 35, in the client's order: 0 money in copper (gold * 10000 +
         * silver * 100 + copper), 1 gift cards, 2 Xu, 3 prestige, 4-6 other points. 1 and 2 are bought with real
         * money: they start at 0 and only a test sets them.
         */
        final int[] money = new int[7];
        int bagSize = 30;
        /** The bag, in order; each item's id is unique within the role. */
        final List<Item> bag = new ArrayList<Item>();
        /** The worn equipment by slot (Equipment: 14 slots). */
        final Item[] equipment = new Item[14];
        int nextItemId = 1;
        /** The key actions of keys 7, 8, 9, *, 0, # (MenuScreen page 1; 5 = map interaction). */
        final byte[] keyActions = {0, 1, 2, 3, 4, 5};
        /**
         * The character's own numbers (CharacterHandler): free attribute points, the four attributes in the order
         * of Unit.load (strength, agility, spirit, physique: attack, defense, agility, luck), the spare amulets (SecondaryList), the learned skills by id with their level and the
         * skills on the six hotkeys, the auto-hang setup (5 slots of skill ids) and whether it runs; the titles.
         */
        int points = 5;
        int skillPoints = 1; // the role row's last column when it has one
        int[] attributes;
        final List<Item> spare = new ArrayList<Item>();
        final Map<Integer, Integer> learned = new java.util.LinkedHashMap<Integer, Integer>();
        final int[] hotkeys = new int[6];
        final int[] hangSkills = new int[5];
        boolean hanging;
        /** The worn title (PartySelectScreen), the honour last asked about and the honours claimed. */
        int title;
        int askedHonour;
        final java.util.Set<Integer> honours = new java.util.HashSet<Integer>();

        /** A new item of the template in the bag, or null when the bag is full. */
        synchronized Item give(ItemTemplate t, int count) {
            if (bag.size() >= bagSize) {
                return null;
            }
            Item it = new Item(nextItemId++, t, count);
            bag.add(it);
            return it;
        }

        synchronized Item item(int id) {
            for (Item it : bag) {
                if (it.id == id) {
                    return it;
                }
            }
            return null;
        }
    }

    /** An item kind of the world file: item.<n> (see world.properties). */
    static final class ItemTemplate {
        int templateId;
        int icon;
        String name;
        String description;
        int type;
        int subType;
        int slotType;
        int tier;
        int maxStack;
        int flags;
        int price;
        int durability;
        /**
         * Optional columns: the category (1 used from the bag, 2-3 used with a confirm), the kind code, the level
         * needed to wear it (the stand-in's own rule: the item layout has no place for it).
         */
        int category;
        int kindCode;
        int level;
        /** A potion's restore: the effect (2052 hit points, 2053 inner force, Unit2.applyEffects) and how much. */
        int restore;
        int restoreAmount;
    }

    /** An item a character holds: its template, count, upgrade level and durability. */
    static final class Item {
        final int id;
        final ItemTemplate template;
        int count;
        int upgrade;
        int durability;
        /** Free sockets (punched, no gem in yet) and the enchant option key (NPC trade: sockets, forge). */
        int sockets;
        String enchant;
        /** The gems inlaid (ForgeHandler.inlay), each as its bonus-table entry: the effect id and its numbers. */
        final List<int[]> gems = new ArrayList<int[]>();

        Item(int id, ItemTemplate template, int count) {
            this.id = id;
            this.template = template;
            this.count = count;
            this.durability = template.durability;
        }
    }

    /** An NPC standing on a map: npc.<n> (see world.properties). */
    static final class Npc {
        int map;
        int x;
        int y;
        String name;
        int flags;
        String talk;
        int image;
        /** 1: a healer (NpcSprite's interact flag). */
        int interact;
    }

    /** The whole world file: each handler reads its own keys. */
    final Properties props = new Properties();
    final Map<String, Account> accounts = new HashMap<String, Account>();
    final List<String> areas = new ArrayList<String>();
    final List<Server> servers = new ArrayList<Server>();
    final List<GameMap> maps = new ArrayList<GameMap>();
    int startMap;
    final List<Skill> skills = new ArrayList<Skill>();
    final Map<Integer, ItemTemplate> items = new HashMap<Integer, ItemTemplate>();
    final List<Npc> npcs = new ArrayList<Npc>();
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
            r.skillPoints = f.length > 8 ? Integer.parseInt(f[8]) : r.skillPoints;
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
            m.name = f[5];
            maps.add(m);
        }
        startMap = Integer.parseInt(p.getProperty("start.map", maps.isEmpty() ? "0" : String.valueOf(maps.get(0).id)).trim());
        for (int i = 1; i <= 20; i++) { // skill.<n> is place n - 1 of the list; a missing one leaves it blank (null)
            if (p.getProperty("skill." + i) == null) {
                skills.add(null);
                continue;
            }
            String[] f = split(p.getProperty("skill." + i));
            Skill k = new Skill();
            k.id = Integer.parseInt(f[0]);
            k.name = f[1];
            k.branch = Integer.parseInt(f[2]);
            k.needLevel = Integer.parseInt(f[3]);
            k.cooldown = Integer.parseInt(f[4]);
            k.description = f.length > 5 ? f[5] : "";
            k.iconType = f.length > 6 ? Integer.parseInt(f[6]) : 0;
            k.rangeType = f.length > 7 ? Integer.parseInt(f[7]) : 0;
            k.targetType = f.length > 8 ? Integer.parseInt(f[8]) : 0;
            k.innerForce = f.length > 9 ? Integer.parseInt(f[9]) : 0;
            k.damageMin = f.length > 10 ? Integer.parseInt(f[10]) : 0;
            k.damageMax = f.length > 11 ? Integer.parseInt(f[11]) : 0;
            k.kind = f.length > 12 ? Integer.parseInt(f[12]) : k.kind;
            k.tag = f.length > 13 ? Integer.parseInt(f[13]) : 0;
            String[] attrs = f.length > 14 ? f[14].split(",") : new String[0];
            k.attributes = new int[attrs.length][];
            for (int j = 0; j < attrs.length; j++) {
                String[] kv = attrs[j].split(":");
                k.attributes[j] = new int[] {Integer.parseInt(kv[0].trim()), Integer.parseInt(kv[1].trim())};
            }
            skills.add(k);
        }
        for (String[] f : rows("item")) {
            ItemTemplate t = new ItemTemplate();
            t.templateId = Integer.parseInt(f[0]);
            t.icon = Integer.parseInt(f[1]);
            t.name = f[2];
            t.description = f[3];
            t.type = Integer.parseInt(f[4]);
            t.subType = Integer.parseInt(f[5]);
            t.slotType = Integer.parseInt(f[6]);
            t.tier = Integer.parseInt(f[7]);
            t.maxStack = Integer.parseInt(f[8]);
            t.flags = Integer.parseInt(f[9]);
            t.price = Integer.parseInt(f[10]);
            t.durability = Integer.parseInt(f[11]);
            t.category = f.length > 12 ? Integer.parseInt(f[12]) : 0;
            t.kindCode = f.length > 13 ? Integer.parseInt(f[13]) : 0;
            t.level = f.length > 14 ? Integer.parseInt(f[14]) : 0;
            t.restore = f.length > 16 ? Integer.parseInt(f[15]) : 0;
            t.restoreAmount = f.length > 16 ? Integer.parseInt(f[16]) : 0;
            items.put(t.templateId, t);
        }
        for (String[] f : rows("money")) {
            Role r = roleById(Integer.parseInt(f[0]));
            if (r != null) {
                r.money[0] = Integer.parseInt(f[1]);
            }
        }
        for (String[] f : rows("bag")) {
            Role r = roleById(Integer.parseInt(f[0]));
            if (r != null) {
                Item it = r.give(items.get(Integer.parseInt(f[1])), Integer.parseInt(f[2]));
                it.durability = f.length > 3 ? Integer.parseInt(f[3]) : it.durability;
            }
        }
        for (String[] f : rows("wear")) {
            Role r = roleById(Integer.parseInt(f[0]));
            if (r != null) {
                ItemTemplate t = items.get(Integer.parseInt(f[1]));
                r.equipment[t.slotType] = new Item(r.nextItemId++, t, 1);
                r.equipment[t.slotType].durability = f.length > 2 ? Integer.parseInt(f[2]) : t.durability;
            }
        }
        for (String[] f : rows("hotkey")) {
            Role r = roleById(Integer.parseInt(f[0]));
            if (r != null) {
                r.hotkeys[Integer.parseInt(f[1])] = Integer.parseInt(f[2]);
            }
        }
        for (String[] f : rows("npc")) {
            Npc n = new Npc();
            n.map = Integer.parseInt(f[0]);
            n.x = Integer.parseInt(f[1]);
            n.y = Integer.parseInt(f[2]);
            n.name = f[3];
            n.flags = Integer.parseInt(f[4]);
            n.talk = f[5];
            n.image = Integer.parseInt(f[6]);
            n.interact = f.length > 7 ? Integer.parseInt(f[7]) : 0;
            npcs.add(n);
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

    synchronized Role roleById(int id) {
        for (Account a : accounts.values()) {
            Role r = role(a, id);
            if (r != null) {
                return r;
            }
        }
        return null;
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
