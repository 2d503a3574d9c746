/*
 * Part of the game server stand-in (see GameServer): the NPC services of the service section of world.properties:
 * the depot (group 5), the consignment market (group 14), the bank (group 24), the item mall (group 12) and the
 * gift codes (group 5). What a job changes (the depot, the listings, the deposits, the bag and the money) is kept in
 * memory while the server runs.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class ServiceHandler implements Handler {
    /** The depots of a character: 0 personal, 1 the second personal depot, 2 the guild's. */
    static final class Depot {
        final int[] money = new int[3];
        @SuppressWarnings("unchecked")
        final List<World.Item>[] items = new List[] {new ArrayList<World.Item>(), new ArrayList<World.Item>(),
                new ArrayList<World.Item>()};
        int size;
    }

    final Map<World.Role, Depot> depots = new IdentityHashMap<World.Role, Depot>();

    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        if (c.role == null) {
            return false;
        }
        switch (type) {
            case 0x0514:
                openDepot(c, in);
                return true;
            case 0x0516:
                takeItems(c, status, in);
                return true;
            case 0x0518:
                putItems(c, status, in);
                return true;
            case 0x0524:
                takeMoney(c, status, in);
                return true;
            case 0x0526:
                storeMoney(c, status, in);
                return true;
            case 0x0310:
                if (status == 0) {
                    return false; // the bag's own sort
                }
                sortDepot(c, status - 1);
                return true;
            default:
                return false;
        }
    }

    /** The character's depots, filled from the world file's depot rows the first time. */
    Depot depot(GameServer.Connection c) {
        synchronized (depots) {
            Depot d = depots.get(c.role);
            if (d == null) {
                d = new Depot();
                d.size = Integer.parseInt(c.world.props.getProperty("depot.size", "42").trim());
                for (String[] f : c.world.rows("depotMoney")) {
                    if (Integer.parseInt(f[0]) == c.role.id) {
                        d.money[Integer.parseInt(f[1])] = Integer.parseInt(f[2]);
                    }
                }
                for (String[] f : c.world.rows("depot")) {
                    if (Integer.parseInt(f[0]) == c.role.id) {
                        World.ItemTemplate t = c.world.items.get(Integer.parseInt(f[2]));
                        synchronized (c.role) {
                            d.items[Integer.parseInt(f[1])].add(new World.Item(c.role.nextItemId++, t, Integer.parseInt(f[3])));
                        }
                    }
                }
                depots.put(c.role, d);
            }
            return d;
        }
    }

    // 0x0514 [byte variant, byte NPC tile x, byte tile y] -> 0x0515 [int money, short size, short count, the items]
    void openDepot(GameServer.Connection c, GameServer.In in) throws IOException {
        int variant = in.u8();
        Depot d = depot(c);
        GameServer.Out o = new GameServer.Out();
        synchronized (c.role) {
            o.i32(d.money[variant]).i16(d.size).i16(d.items[variant].size());
            for (World.Item it : d.items[variant]) {
                Player.item(o, it);
            }
        }
        c.send(0x0515, 0, o);
    }

    /** 0 when an NPC with the function flag stands on the tile, 1 no NPC there, 2 the NPC has not the function. */
    static int npcAt(GameServer.Connection c, int x, int y, int flag) {
        for (World.Npc n : c.world.npcs) {
            if (n.map == c.mapId && n.x == x && n.y == y) {
                return (n.flags & flag) != 0 ? 0 : 2;
            }
        }
        return 1;
    }

    // 0x0516, status = variant [byte x, byte y, short count, per item: short id, byte count] -> 0x0517 status 0 [short
    // count, per item: short id, byte 0 taken (then the new bag item), 1 not there, 2 the bag is full, 3 not so many];
    // status 1 no NPC there, 2 not a depot keeper, 3 not in a guild
    void takeItems(GameServer.Connection c, int variant, GameServer.In in) throws IOException {
        int code = npcAt(c, in.u8(), in.u8(), 4);
        if (code == 0 && variant == 2) {
            code = 3;
        }
        if (code != 0) {
            c.send(0x0517, code, null);
            return;
        }
        Depot d = depot(c);
        int count = in.i16();
        GameServer.Out o = new GameServer.Out().i16(count);
        synchronized (c.role) {
            for (int i = 0; i < count; i++) {
                int id = in.i16();
                int n = in.u8();
                World.Item it = find(d.items[variant], id);
                o.i16(id);
                if (it == null) {
                    o.u8(1);
                } else if (n > it.count) {
                    o.u8(3);
                } else if (c.role.bag.size() >= c.role.bagSize) {
                    o.u8(2);
                } else {
                    World.Item taken = c.role.give(it.template, n);
                    taken.upgrade = it.upgrade;
                    taken.durability = it.durability;
                    it.count -= n;
                    if (it.count == 0) {
                        d.items[variant].remove(it);
                    }
                    Player.item(o.u8(0), taken);
                }
            }
        }
        c.send(0x0517, 0, o);
    }

    // 0x0518, status = variant [byte x, byte y, short count, per item: short id, byte count] -> 0x0519 status 0 [short
    // count, per item: short id, byte 0 stored, 1 not in the bag, 2 the depot is full, 3 cannot be stored, 4 locked];
    // status 1-4 as for 0x0516
    void putItems(GameServer.Connection c, int variant, GameServer.In in) throws IOException {
        int code = npcAt(c, in.u8(), in.u8(), 4);
        if (code == 0 && variant == 2) {
            code = 3;
        }
        if (code != 0) {
            c.send(0x0519, code, null);
            return;
        }
        Depot d = depot(c);
        int count = in.i16();
        GameServer.Out o = new GameServer.Out().i16(count);
        synchronized (c.role) {
            for (int i = 0; i < count; i++) {
                int id = in.i16();
                int n = in.u8();
                World.Item it = c.role.item(id);
                o.i16(id);
                if (it == null || n > it.count) {
                    o.u8(1);
                } else if ((it.template.flags & 1) != 0) {
                    o.u8(4);
                } else if ((it.template.flags & 2) == 0) {
                    o.u8(3);
                } else if (d.items[variant].size() >= d.size) {
                    o.u8(2);
                } else {
                    World.Item stored = new World.Item(c.role.nextItemId++, it.template, n);
                    stored.upgrade = it.upgrade;
                    stored.durability = it.durability;
                    d.items[variant].add(stored);
                    it.count -= n;
                    if (it.count == 0) {
                        c.role.bag.remove(it);
                    }
                    o.u8(0);
                }
            }
        }
        c.send(0x0519, 0, o);
    }

    static World.Item find(List<World.Item> items, int id) {
        for (World.Item it : items) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    // 0x0524, status = variant [byte x, byte y, int amount in copper] -> 0x0525 status 0 [int amount] or 1 [text];
    // then the character's money (0x0323)
    void takeMoney(GameServer.Connection c, int variant, GameServer.In in) throws IOException {
        in.u8();
        in.u8();
        int amount = in.i32();
        Depot d = depot(c);
        synchronized (c.role) {
            if (amount <= 0 || amount > d.money[variant]) {
                c.send(0x0525, 1, new GameServer.Out().str("Trong kho không có đủ tiền."));
                return;
            }
            d.money[variant] -= amount;
            c.role.money[0] += amount;
        }
        c.send(0x0525, 0, new GameServer.Out().i32(amount));
        Player.sendMoney(c, c.role);
    }

    // 0x0526, status = variant [byte x, byte y, int amount in copper] -> 0x0527 [the text shown]; then the money
    void storeMoney(GameServer.Connection c, int variant, GameServer.In in) throws IOException {
        in.u8();
        in.u8();
        int amount = in.i32();
        Depot d = depot(c);
        String text;
        synchronized (c.role) {
            if (amount <= 0 || amount > c.role.money[0]) {
                text = "Không đủ tiền để gửi.";
            } else {
                c.role.money[0] -= amount;
                d.money[variant] += amount;
                text = "Đã gửi " + amount + " đồng vào kho.";
            }
        }
        c.send(0x0527, 0, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    // 0x0310, status = variant + 1 (status 0 sorts the bag): the depot sorted by item kind -> 0x0311 status 2 [short
    // size, short count, the items] (ScenePacket sub 17: any status but 0 (the bag) and 1 (its size) is a depot list)
    void sortDepot(GameServer.Connection c, int variant) throws IOException {
        Depot d = depot(c);
        GameServer.Out o = new GameServer.Out();
        synchronized (c.role) {
            d.items[variant].sort(new Comparator<World.Item>() {
                public int compare(World.Item a, World.Item b) {
                    return a.template.templateId - b.template.templateId;
                }
            });
            o.i16(d.size).i16(d.items[variant].size());
            for (World.Item it : d.items[variant]) {
                Player.item(o, it);
            }
        }
        c.send(0x0311, 2, o);
    }
}
