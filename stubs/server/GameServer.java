/*
 * Stand-in for the game's login server and game server (the servers the J2ME client talks to), for
 * local testing only. Plain Java SE; it is not part of the MIDlet.
 *
 * It listens on 127.0.0.1 at the port of ip.ini's first host line (or the port given as the first
 * argument) and answers the client in its own framing: a 14-byte little-endian header (u16 type,
 * int body length, int sequence, bytes marker, flags, option, status) and a body whose shorts and ints
 * are little-endian and whose strings are a 2-byte little-endian length plus UTF-8 bytes. The status
 * byte of a reply is its result code. It covers the handshake, the heartbeat, the login server
 * (group 128: hello, register, login, pick server, change password, SMS token, bulletin) and the
 * character requests of the game server (group 0: login, list, create, select, delete), the entry into the
 * world after a character is selected (skill list, map contents, map reply) and resource downloads (0xFF02).
 * Accounts, servers and characters come from world.properties; what clients create stays in memory.
 *
 * Usage: java -cp target/classes stubserver.GameServer [port] [world file] [ip.ini file]
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GameServer {

    static final int HANDSHAKE_RECONNECT = 0x0520;
    static final int HEARTBEAT = 0x00F2;
    static final int RESOURCE_REQUEST = 0xFF02;

    /** The areas of requests past the login flow, each in a file of its own. */
    static final Handler[] HANDLERS = {new WorldHandler(),
            new FriendHandler(), new ChatHandler(), new GuildHandler(),
            new ArenaHandler(), new BattleHandler(), new TradeHandler(), new ForgeHandler(), new ServiceHandler(),
            new BillingHandler(), new MiscHandler(), new SocialHandler(), PartnerHandler.INSTANCE,
            new CharacterHandler()};

    /** The running handler of that class (HANDLERS). */
    static <T> T handler(Class<T> k) {
        for (Handler h : HANDLERS) {
            if (k.isInstance(h)) {
                return k.cast(h);
            }
        }
        return null;
    }

    final World world;
    /** The open client links (a test may push what another player does to one). */
    final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    final int port;
    final int versionCode;
    final String defaultHost;

    GameServer(World world, int port, int versionCode) {
        this.world = world;
        this.port = port;
        this.versionCode = versionCode;
        this.defaultHost = "127.0.0.1:" + port;
    }

    public static void main(String[] args) throws IOException {
        String[] ip = readIpIni(args.length > 2 ? args[2] : null);
        int port = 18600;
        int version = 0x0101;
        if (ip != null) {
            String host = ip[0].trim();
            if (host.startsWith("socket://")) {
                host = host.substring(9);
            }
            int colon = host.lastIndexOf(':');
            if (colon >= 0) {
                port = Integer.parseInt(host.substring(colon + 1).trim());
            } else if (ip.length > 5) {
                port = Integer.parseInt(ip[5].trim());
            }
            if (ip.length > 6) {
                String v = ip[6].trim();
                version = v.startsWith("0x") || v.startsWith("0X") ? Integer.parseInt(v.substring(2), 16) : Integer.parseInt(v);
            }
        }
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        String worldFile = args.length > 1 ? args[1] : findWorldFile();
        World world = new World(worldFile);
        GameServer server = new GameServer(world, port, version);
        server.serve();
    }

    // ip.ini as the client reads it: CRLF lines (host A, host B, server index, server limit, level, port, version code)
    private static String[] readIpIni(String path) throws IOException {
        InputStream in = null;
        if (path != null) {
            in = new FileInputStream(path);
        } else {
            in = GameServer.class.getResourceAsStream("/ip.ini");
            if (in == null && new File("src/main/resources/ip.ini").exists()) {
                in = new FileInputStream("src/main/resources/ip.ini");
            }
        }
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[256];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8).split("\r?\n");
        } finally {
            in.close();
        }
    }

    private static String findWorldFile() {
        String[] candidates = {"stubs/server/world.properties", "../stubs/server/world.properties", "world.properties"};
        for (String c : candidates) {
            if (new File(c).exists()) {
                return c;
            }
        }
        return candidates[0];
    }

    void serve() throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log("listening on 127.0.0.1:" + port + ", handshake type 0x" + hex(versionCode));
        while (true) {
            final Socket socket = listener.accept();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    new Connection(GameServer.this, socket).run();
                }
            });
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * A skill of the skill list as SkillInfo.read reads it: id, byte, icon type, branch, rarity, attribute count (+
     * shorts), 1 = can be learned now (SkillScreen), level needed, int top level, the level learned (0: not learned;
     * "sex" and "quality" in SkillInfo), name, description, int min, int max (the cooldown in ms that SkillScreen
     * shows), byte 1 = needs a weapon, int the item code it needs worn (AutoFightScene; 0 none), target type (the
     * duel's targets, TeamEditor: 2 the other side, 3 oneself), range type, byte.
     * k null: an empty place of the list.
     */
    static Out skillInfo(Out o, World.Skill k, World.Role r) {
        Integer learned = k == null ? null : r.learned.get(k.id);
        int level = learned == null ? 0 : learned;
        boolean can = k != null && k.needLevel <= r.level && level < World.Skill.TOP_LEVEL;
        return o.i16(k == null ? 0 : k.id).u8(0).u8(k == null ? 0 : k.iconType).u8(k == null ? 0 : k.branch).u8(0)
                .u8(0).u8(can ? 1 : 0).u8(k == null ? 0 : k.needLevel).i32(World.Skill.TOP_LEVEL).u8(level).u8(level)
                .str(k == null ? "" : k.name).str(k == null ? "" : k.description).i32(0).i32(k == null ? 0 : k.cooldown)
                .u8(0).i32(0).u8(k == null ? 0 : k.targetType).u8(k == null ? 0 : k.rangeType).u8(0);
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    static String hex(int v) {
        return String.format("%04X", v);
    }

    /** A body being read: little-endian numbers, length-prefixed UTF-8 strings. */
    static final class In {
        final ByteBuffer b;

        In(byte[] body) {
            b = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
        }

        int remaining() {
            return b.remaining();
        }

        byte u8() {
            return b.get();
        }

        short i16() {
            return b.getShort();
        }

        int i32() {
            return b.getInt();
        }

        String str() {
            int n = b.getShort() & 0xFFFF;
            byte[] s = new byte[n];
            b.get(s);
            return new String(s, StandardCharsets.UTF_8).trim();
        }
    }

    /** A body being written, in the client's byte order. */
    static final class Out {
        final ByteArrayOutputStream b = new ByteArrayOutputStream();

        Out u8(int v) {
            b.write(v);
            return this;
        }

        Out i16(int v) {
            b.write(v);
            b.write(v >> 8);
            return this;
        }

        Out i32(int v) {
            for (int i = 0; i < 4; i++) {
                b.write(v >> (8 * i));
            }
            return this;
        }

        Out str(String s) {
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            i16(bytes.length);
            b.write(bytes, 0, bytes.length);
            return this;
        }

        byte[] bytes() {
            return b.toByteArray();
        }
    }

    /** One client link: reads requests and answers them. */
    static final class Connection {
        final GameServer server;
        final World world;
        final Socket socket;
        OutputStream out;
        int sequence;
        boolean profileSent;
        World.Account account;
        int sessionKey;
        /** The character chosen for the world (0x0018), and the map it stands on. */
        World.Role role;
        int mapId;
        /** A map was sent (0x5803) whose position report (0x0020 status 0) has not come yet. */
        volatile boolean reportDue;
        /** The option byte of the request's header (NameEditScreen2 tells the field with it). */
        int option;
        /** A login whose first world entry has not been told the server's announcements yet (ChatHandler.announce). */
        boolean announce;

        Connection(GameServer server, Socket socket) {
            this.server = server;
            this.world = server.world;
            this.socket = socket;
        }

        void run() {
            String peer = socket.getRemoteSocketAddress().toString();
            log("connected " + peer);
            server.connections.add(this);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                byte[] header = new byte[14];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int type = h.getShort(0) & 0xFFFF;
                    int length = h.getInt(2);
                    sequence = h.getInt(6);
                    int status = header[13];
                    option = header[12];
                    byte[] body = new byte[length];
                    in.readFully(body);
                    log(peer + " <- 0x" + hex(type) + " status " + status + " body " + length + " bytes");
                    try {
                        handle(type, status, new In(body));
                    } catch (RuntimeException e) {
                        log("bad request 0x" + hex(type) + ": " + e);
                    }
                }
            } catch (IOException e) {
                log("closed " + peer);
            } finally {
                server.connections.remove(this);
                try {
                    socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }

        synchronized void send(int type, int status, Out body) throws IOException {
            byte[] b = body == null ? new byte[0] : body.bytes();
            ByteBuffer h = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
            h.putShort((short) type).putInt(b.length).putInt(sequence).put((byte) 0).put((byte) 0).put((byte) 0)
                    .put((byte) status);
            out.write(h.array());
            out.write(b);
            out.flush();
            log("  -> 0x" + hex(type) + " status " + status + " body " + b.length + " bytes");
        }

        void handle(int type, int status, In in) throws IOException {
            if (type == server.versionCode) {
                // handshake of a new link: body = short port number
                send(type, 0, null);
                return;
            }
            switch (type) {
                case HANDSHAKE_RECONNECT:
                    if (role != null && in.remaining() == 2 && WorldHandler.INSTANCE.handle(this, type, status, in)) {
                        return; // in the world: ItemScreen(1) robs the NPC on that tile (WorldHandler)
                    }
                    reconnect(in);
                    return;
                case HEARTBEAT:
                    send(HEARTBEAT, 0, null);
                    return;
                case 0x8000:
                    hello(in);
                    return;
                case 0x8002:
                    register(in);
                    return;
                case 0x8004:
                    login(in);
                    return;
                case 0x8006:
                    enter(in.i32());
                    return;
                case 0x8008:
                    changePassword(in);
                    return;
                case 0x800A:
                    send(0x800B, 0, new Out().str(world.smsToken(in.str())));
                    return;
                case 0x8012:
                    send(0x8013, 0, new Out().str(world.bulletin));
                    return;
                case 0x0010:
                    gameLogin(in);
                    return;
                case 0x0014:
                    roleList();
                    return;
                case 0x0016:
                    createRole(in);
                    return;
                case 0x0018:
                    selectRole(in.i32());
                    return;
                case 0x0024:
                    if (role != null && in.remaining() == 1) {
                        // in the world, 0x0024 [byte] is MainMenu's dungeon mode change (CharacterHandler)
                        new CharacterHandler().handle(this, type, status, in);
                        return;
                    }
                    deleteRole(in.i32());
                    return;
                case RESOURCE_REQUEST:
                    resources(status, in);
                    return;
                default:
                    for (Handler h : HANDLERS) {
                        if (h.handle(this, type, status, in)) {
                            return;
                        }
                    }
                    log("  (no answer for 0x" + hex(type) + ")");
            }
        }

        // 0x0520 [int account id, int session key]: the reconnect handshake to the game server
        void reconnect(In in) throws IOException {
            int accountId = in.remaining() >= 8 ? in.i32() : 0;
            int key = in.remaining() >= 4 ? in.i32() : 0;
            World.Account a = world.session(key);
            if (a != null && a.id == accountId) {
                account = a;
                sessionKey = key;
            }
            send(HANDSHAKE_RECONNECT, 0, null);
        }

        // 0x8000: the first hello (body int 10) gets the profile texts, the next one the announcements
        void hello(In in) throws IOException {
            int kind = in.remaining() >= 4 ? in.i32() : 0;
            if (!profileSent && kind == 10) {
                profileSent = true;
                Out o = new Out().u8(world.profile.length);
                for (String s : world.profile) {
                    o.str(s);
                }
                send(0x8001, 0, o);
            } else {
                Out o = new Out().u8(world.announceTitles.size());
                for (String s : world.announceTitles) {
                    o.str(s);
                }
                for (String s : world.announceTexts) {
                    o.str(s);
                }
                send(0x8001, 1, o);
            }
        }

        // 0x8002 [name, password, repeat, "", "", login mode, channel, device, version, build]
        void register(In in) throws IOException {
            String name = in.str();
            String pass = in.str();
            String repeat = in.str();
            if (!pass.equals(repeat)) {
                send(0x8003, 2, new Out().str("Mật khẩu nhập lại không khớp."));
            } else if (world.register(name, pass) == null) {
                send(0x8003, 1, new Out().str("Tài khoản đã tồn tại."));
            } else {
                log("  registered " + name);
                // a new account is logged in at once: the client goes on to pick a server
                account = world.account(name);
                sessionKey = world.openSession(account);
                send(0x8003, 0, accountInfo(account));
            }
        }

        // 0x8004 [user, password, int server id]: 0 ok with the saved server (0x8007 follows), 1 ok (pick a
        // server), 2 the saved server is closed for maintenance, 3 it is full, 4 wrong password, 5 no such
        // account, 7 account locked (the codes LoginScreen shows)
        void login(In in) throws IOException {
            String user = in.str();
            String pass = in.str();
            int serverId = in.i32();
            World.Account a = world.account(user);
            if (a == null) {
                send(0x8005, 5, null);
                return;
            }
            if (!a.password.equals(pass)) {
                send(0x8005, 4, null);
                return;
            }
            if (a.state != 0) {
                send(0x8005, a.state, null);
                return;
            }
            account = a;
            sessionKey = world.openSession(a);
            World.Server s = world.server(serverId);
            int result = 0;
            if (serverId <= 0 || s == null) {
                result = 1;
            } else if (s.state == -1) {
                result = 2;
            } else if (s.state == 2) {
                result = 3;
            }
            send(0x8005, result, accountInfo(a));
            if (result == 0) {
                enter(serverId);
            }
        }

        // account id, name, entry flag (bound by SMS), notice flag and text, then the server areas and their servers
        Out accountInfo(World.Account a) {
            Out o = new Out().i32(a.id).str(a.user).u8(a.bound).u8(world.noticeFlag).str(world.noticeText);
            o.u8(world.areas.size());
            for (int area = 1; area <= world.areas.size(); area++) {
                o.str(world.areas.get(area - 1));
                int count = 0;
                for (World.Server x : world.servers) {
                    if (x.area == area) {
                        count++;
                    }
                }
                o.u8(count);
                for (World.Server x : world.servers) {
                    if (x.area == area) {
                        o.i32(x.id).str(x.name).u8(x.state);
                    }
                }
            }
            return o;
        }

        // 0x8006 [int server id] -> 0x8007 [host, flag, int account id, int session key]; 1 not logged in or
        // no such server, 2 closed for maintenance, 6 full (the codes LoginScreen shows; the server states are
        // the ones the server list shows: -1 closed, 0 normal, 1 busy, 2 full)
        void enter(int serverId) throws IOException {
            World.Server s = world.server(serverId);
            if (account == null || s == null) {
                send(0x8007, 1, null);
            } else if (s.state == -1) {
                send(0x8007, 2, null);
            } else if (s.state == 2) {
                send(0x8007, 6, null);
            } else {
                String host = s.host.length() == 0 ? server.defaultHost : s.host;
                send(0x8007, 0, new Out().str(host).u8(s.enterFlag).i32(account.id).i32(sessionKey));
            }
        }

        // 0x8008 [user, old, new, confirm] -> 0x8009, status != 0 with the refusal text
        void changePassword(In in) throws IOException {
            String user = in.str();
            String old = in.str();
            String pass = in.str();
            String confirm = in.str();
            World.Account a = world.account(user);
            if (a == null) {
                send(0x8009, 1, new Out().str("Tài khoản không tồn tại."));
            } else if (!a.password.equals(old)) {
                send(0x8009, 2, new Out().str("Sai mật khẩu cũ."));
            } else if (!pass.equals(confirm)) {
                send(0x8009, 3, new Out().str("Mật khẩu nhập lại không khớp."));
            } else {
                synchronized (world) {
                    a.password = pass;
                }
                send(0x8009, 0, null);
            }
        }

        // 0x0010 [int account id, name, int role id, game mode, difficulty, short stage, byte 0] -> 0x0011:
        // 0 then the role list, 1 then the selected role (the role id was remembered), 3 no such account
        void gameLogin(In in) throws IOException {
            int accountId = in.i32();
            String name = in.str();
            int roleId = in.i32();
            World.Account a = account;
            if (a == null) {
                a = world.accountById(accountId);
            }
            if (a == null || a.id != accountId || !a.user.equals(name)) {
                send(0x0011, 3, new Out().u8(0));
                return;
            }
            account = a;
            announce = true;
            Out texts = new Out().u8(world.classTexts.size());
            for (String t : world.classTexts) {
                texts.str(t);
            }
            if (roleId != 0 && World.role(a, roleId) != null) {
                send(0x0011, 1, texts);
                selectRole(roleId);
            } else {
                send(0x0011, 0, texts);
                roleList();
            }
        }

        // 0x0015: byte count, per role: int id, hero type, class, hair style, sex, int level, name, its map's name,
        // equipment layers (style byte, count)
        void roleList() throws IOException {
            if (account == null) {
                send(0x0015, 1, null);
                return;
            }
            Out o = new Out();
            synchronized (account) {
                o.u8(account.roles.size());
                for (World.Role r : account.roles) {
                    o.i32(r.id).u8(r.heroType).u8(r.roleClass).u8(r.hairStyle).u8(r.sex).i32(r.level);
                    o.str(r.name).str(world.map(WorldHandler.mapOf(world, r)).name);
                    o.u8(0).u8(0);
                }
            }
            send(0x0015, 0, o);
        }

        // 0x0016 [name, hero type, class, hair style, sex, game mode, difficulty] -> 0x0017 [int role id, int level]
        // then the list; 1 name taken, 4 five roles already
        void createRole(In in) throws IOException {
            String name = in.str();
            int heroType = in.u8();
            int roleClass = in.u8();
            int hairStyle = in.u8();
            int sex = in.u8();
            if (account == null) {
                send(0x0017, 9, null);
                return;
            }
            if (account.roles.size() >= 5) {
                send(0x0017, 4, null);
                return;
            }
            if (world.nameTaken(name)) {
                send(0x0017, 1, null);
                return;
            }
            World.Role r;
            synchronized (account) {
                r = world.createRole(account, name, heroType, roleClass, hairStyle, sex);
            }
            log("  created role " + r.id + " " + name);
            send(0x0017, 0, new Out().i32(r.id).i32(r.level));
            roleList();
        }

        // 0x0018 [int role id] -> 0x0019: the player (Unit.load), its stat block (SpriteFrame2.parseWithSlot)
        // and the in-menu byte; 1 no such role
        void selectRole(int roleId) throws IOException {
            World.Role r = account == null ? null : World.role(account, roleId);
            if (r == null) {
                send(0x0019, 1, null);
                return;
            }
            Out o = Player.roleData(r);
            o.u8(ChatHandler.isGm(world, account) ? 1 : 0); // in menu: GameConfig.inMenu, the GM flag (gm.<n> rows)
            send(0x0019, 0, o);
            role = r;
            Player.send(this, r);
            if (MiscHandler.atEntry(this, r)) {
                return; // a new character hears its story first: the map comes when it is over (0x0232)
            }
            // The client asks for nothing when it enters the world: it waits for the skill list (0x0401) and the map
            // reply (0x5803), so they are pushed right after the select reply, as a real server does.
            enterWorld(world.map(WorldHandler.mapOf(world, r)));
            ChatHandler.enter(this);
            GuildHandler.Guilds guilds = GuildHandler.guilds(world);
            synchronized (guilds) { // held as GuildHandler holds it while it reads or changes the guilds
                GuildHandler.sendGuild(this, GuildHandler.guildOf(guilds, r.id)); // its guild, as 0x1302 answers
            }
            PartnerHandler.INSTANCE.enter(this);
        }

        // The world entry: 0x0401 the skill list (SkillListPacket: byte count 20, then SkillInfo each), then the map
        // where the character left the world (WorldHandler.enter: 0x0719 its contents, 0x5803 the map entered), the
        // quest log (0x0701) and the skill hotkeys (0x0403).
        void enterWorld(World.GameMap m) throws IOException {
            if (m == null) {
                log("  no map " + world.startMap + " in the world file");
                return;
            }
            Out skills = new Out().u8(20);
            for (int i = 0; i < 20; i++) {
                World.Skill k = i < world.skills.size() ? world.skills.get(i) : null;
                skillInfo(skills, k, role);
            }
            send(0x0401, 0, skills);
            WorldHandler.enter(this, m, m.startX, m.startY); // the map contents and the map reply
            WorldHandler.sendEntry(this); // the quest log, the skill hotkeys
        }

        // 0xFF02, status = request number [byte 0, byte count, per file: byte store id, name] -> 0xFF03 with the same
        // status [byte count, per file: int length (0: not found) and the bytes], served from the client's own
        // resources (/down_<folder>/<name> on the class path, else src/main/resources; the world file's download.<store
        // id> names the folder of each store)
        void resources(int status, In in) throws IOException {
            in.u8();
            int count = in.u8();
            Out o = new Out().u8(count);
            for (int i = 0; i < count; i++) {
                int store = in.u8();
                String name = in.str();
                String folder = world.props.getProperty("download." + store);
                byte[] data = folder == null ? null : resource("/down_" + folder.trim() + "/" + name);
                if (data == null) {
                    log("  no resource " + store + " " + name);
                    o.i32(0);
                } else {
                    o.i32(data.length);
                    o.b.write(data, 0, data.length);
                }
            }
            send(0xFF03, status, o);
        }

        static byte[] resource(String path) throws IOException {
            InputStream in = GameServer.class.getResourceAsStream(path);
            if (in == null && new File("src/main/resources" + path).exists()) {
                in = new FileInputStream("src/main/resources" + path);
            }
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    b.write(buf, 0, n);
                }
                return b.toByteArray();
            } finally {
                in.close();
            }
        }

        // 0x0024 [int role id] -> 0x0025, 1 no such role
        void deleteRole(int roleId) throws IOException {
            World.Role r = account == null ? null : World.role(account, roleId);
            if (r == null) {
                send(0x0025, 1, null);
                return;
            }
            synchronized (account) {
                account.roles.remove(r);
            }
            send(0x0025, 0, null);
        }
    }
}
