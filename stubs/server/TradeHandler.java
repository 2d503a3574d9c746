/*
 * Part of the game server stand-in (see GameServer): the NPC trade requests of group 5 (the client's TurnPacket,
 * decoded inline by PacketRouter case 5): the shop (buy list, buy, sell), the special shop, the repair bill and
 * repair, the two NPC services of Dịch Trạm and the suit exchange. Data: the "trade" section of world.properties.
 */
package stubserver;

import java.io.IOException;
import java.util.List;

final class TradeHandler implements Handler {
    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x0500:
                shopList(c, in.u8(), in.u8());
                return true;
            case 0x0502:
                buy(c, in.u8(), in.u8(), in.i16(), in.u8());
                return true;
            case 0x0506:
                sell(c, in);
                return true;
            case 0x0508:
                repairBill(c, in.u8(), in.u8());
                return true;
            case 0x0512:
                repairAll(c, in.u8(), in.u8());
                return true;
            case 0x0528:
            case 0x0544:
                service(c, type, in.u8(), in.u8());
                return true;
            case 0x0530:
                specialList(c, in.u8(), in.u8());
                return true;
            case 0x0532:
                specialBuy(c, in);
                return true;
            case 0x0540:
                suitList(c, in.u8(), in.u8(), in.u8());
                return true;
            case 0x0542:
                suitExchange(c, status, in.u8(), in.u8(), in.u8(), in.i16(), in.u8());
                return true;
            default:
                return false;
        }
    }

    /** The NPC of the character's map standing on the tile, if it has the function flag; null otherwise. */
    static World.Npc npc(GameServer.Connection c, int x, int y, int flag) {
        for (World.Npc n : c.world.npcs) {
            if (n.map == c.mapId && n.x == x && n.y == y && (n.flags & flag) != 0) {
                return n;
            }
        }
        return null;
    }

    static String text(GameServer.Connection c, String key) {
        return c.world.props.getProperty(key, key).trim();
    }

    /** The rows of the prefix that belong to the NPC on the tile (their first two fields are the tile). */
    static List<String[]> rowsOf(GameServer.Connection c, String prefix, int x, int y) {
        List<String[]> rows = c.world.rows(prefix);
        rows.removeIf(f -> Integer.parseInt(f[0]) != x || Integer.parseInt(f[1]) != y);
        return rows;
    }

    /**
     * 0x0500 (NPC tile) -> 0x0501 (TurnPacket sub 1): status 0, byte discount (percent), byte count, the lots as
     * items; 1 no NPC there, 2 the NPC sells nothing. A lot's id is its row number, and its current durability
     * carries the price, as ItemSelectScreen draws a lot's price from it.
     */
    void shopList(GameServer.Connection c, int x, int y) throws IOException {
        boolean anyNpc = npc(c, x, y, -1) != null;
        if (npc(c, x, y, 1) == null) {
            c.send(0x0501, anyNpc ? 2 : 1, null);
            return;
        }
        List<String[]> lots = c.world.rows("shop");
        GameServer.Out o = new GameServer.Out().u8(discount(c));
        GameServer.Out items = new GameServer.Out();
        int count = 0;
        for (int n = 1; n <= lots.size(); n++) {
            String[] f = lots.get(n - 1);
            if (Integer.parseInt(f[0]) == x && Integer.parseInt(f[1]) == y) {
                Player.item(items, lot(c, n, f[2], Integer.parseInt(f[3])));
                count++;
            }
        }
        o.u8(count).b.write(items.bytes(), 0, items.bytes().length);
        c.send(0x0501, 0, o);
    }

    static int discount(GameServer.Connection c) {
        return Integer.parseInt(c.world.props.getProperty("shop.discount", "100").trim());
    }

    static World.Item lot(GameServer.Connection c, int id, String template, int price) {
        World.Item it = new World.Item(id, c.world.items.get(Integer.parseInt(template)), 1);
        it.durability = price;
        return it;
    }

    /**
     * 0x0502 (NPC tile, short lot, byte count) -> 0x0503 (sub 3): status 0 and the new bag item; 4 not enough
     * money, 5 bag full. The new money follows (0x0323).
     */
    void buy(GameServer.Connection c, int x, int y, int lotId, int count) throws IOException {
        List<String[]> lots = c.world.rows("shop");
        if (npc(c, x, y, 1) == null || lotId < 1 || lotId > lots.size() || count < 1) {
            c.send(0x0503, 1, null);
            return;
        }
        String[] f = lots.get(lotId - 1);
        if (count > c.world.items.get(Integer.parseInt(f[2])).maxStack) {
            c.send(0x0503, 1, null); // more than one stack holds
            return;
        }
        int cost = Integer.parseInt(f[3]) * discount(c) / 100 * count;
        World.Role r = c.role;
        World.Item it;
        synchronized (r) {
            if (r.money[0] < cost) {
                c.send(0x0503, 4, null);
                return;
            }
            it = r.give(c.world.items.get(Integer.parseInt(f[2])), count);
            if (it == null) {
                c.send(0x0503, 5, null);
                return;
            }
            r.money[0] -= cost;
        }
        c.send(0x0503, 0, Player.item(new GameServer.Out(), it));
        Player.sendMoney(c, r);
    }

    /**
     * 0x0506 (NPC tile, short count, per item short id and byte count) -> 0x0507 (sub 7): status 0 (1 no NPC, 2 not
     * a merchant), short count, per item short id and byte state: 0 sold, 1 no such item, 2 worthless, 3 locked.
     * The NPC pays the item kind's price per piece (what the bag shows); the new money follows.
     */
    void sell(GameServer.Connection c, GameServer.In in) throws IOException {
        int x = in.u8();
        int y = in.u8();
        int count = in.i16();
        if (npc(c, x, y, 1) == null) {
            c.send(0x0507, npc(c, x, y, -1) == null ? 1 : 2, new GameServer.Out().i16(0));
            return;
        }
        World.Role r = c.role;
        GameServer.Out o = new GameServer.Out().i16(count);
        synchronized (r) {
            for (int i = 0; i < count; i++) {
                int id = in.i16();
                int n = in.u8();
                World.Item it = r.item(id);
                int state = it == null || n < 1 || n > it.count ? 1 : it.template.price <= 0 ? 2
                        : (it.template.flags & 1) != 0 ? 3 : 0;
                if (state == 0) {
                    r.money[0] += it.template.price * n;
                    it.count -= n;
                    if (it.count == 0) {
                        r.bag.remove(it);
                    }
                }
                o.i16(id).u8(state);
            }
        }
        c.send(0x0507, 0, o);
        Player.sendMoney(c, r);
    }

    /** The repair cost of an item: each missing durability point costs repair.rate copper. */
    static int repairCost(GameServer.Connection c, World.Item it) {
        int rate = Integer.parseInt(c.world.props.getProperty("repair.rate", "1").trim());
        return it == null ? 0 : Math.max(0, it.template.durability - it.durability) * rate;
    }

    /**
     * 0x0508 (NPC tile) -> 0x0509 (sub 9): status 0, int the cost of the worn equipment, short count, per bag item
     * short id and int cost (ItemPurchaseScreen adds them up).
     */
    void repairBill(GameServer.Connection c, int x, int y) throws IOException {
        if (npc(c, x, y, 2) == null) {
            c.send(0x0509, 1, null);
            return;
        }
        World.Role r = c.role;
        GameServer.Out o = new GameServer.Out();
        synchronized (r) {
            int worn = 0;
            for (World.Item it : r.equipment) {
                worn += repairCost(c, it);
            }
            GameServer.Out bag = new GameServer.Out();
            int count = 0;
            for (World.Item it : r.bag) {
                if (repairCost(c, it) > 0) {
                    bag.i16(it.id).i32(repairCost(c, it));
                    count++;
                }
            }
            o.i32(worn).i16(count).b.write(bag.bytes(), 0, bag.bytes().length);
        }
        c.send(0x0509, 0, o);
    }

    /**
     * 0x0512 (NPC tile) -> 0x0513 (sub 19): status 0, short count and the repaired bag item ids, byte count and the
     * repaired equipment slots; 1 when there is nothing to repair or the money is short. The new money follows.
     */
    void repairAll(GameServer.Connection c, int x, int y) throws IOException {
        World.Role r = c.role;
        GameServer.Out o = new GameServer.Out();
        synchronized (r) {
            int cost = 0;
            GameServer.Out bag = new GameServer.Out();
            GameServer.Out worn = new GameServer.Out();
            int bagCount = 0;
            int wornCount = 0;
            for (World.Item it : r.bag) {
                if (repairCost(c, it) > 0) {
                    cost += repairCost(c, it);
                    bag.i16(it.id);
                    bagCount++;
                }
            }
            for (int slot = 0; slot < r.equipment.length; slot++) {
                if (repairCost(c, r.equipment[slot]) > 0) {
                    cost += repairCost(c, r.equipment[slot]);
                    worn.u8(slot);
                    wornCount++;
                }
            }
            if (npc(c, x, y, 2) == null || cost == 0 || r.money[0] < cost) {
                c.send(0x0513, 1, null);
                return;
            }
            r.money[0] -= cost;
            for (World.Item it : r.bag) {
                it.durability = it.template.durability;
            }
            for (World.Item it : r.equipment) {
                if (it != null) {
                    it.durability = it.template.durability;
                }
            }
            o.i16(bagCount).b.write(bag.bytes(), 0, bag.bytes().length);
            o.u8(wornCount).b.write(worn.bytes(), 0, worn.bytes().length);
        }
        c.send(0x0513, 0, o);
        Player.sendMoney(c, r);
    }

    /**
     * The two services of ActionMenu that send only the NPC tile: 0x0528 (flag 512) -> 0x0529 (sub 41: status 0 the
     * NPC's own text, else the service's message) and 0x0544 (flag 1048576) -> 0x0545 (sub 69: a notice text).
     */
    void service(GameServer.Connection c, int type, int x, int y) throws IOException {
        World.Npc n = npc(c, x, y, type == 0x0528 ? 512 : 1048576);
        if (type == 0x0528) {
            c.send(0x0529, n == null ? 0 : 1, new GameServer.Out().str(n == null ? text(c, "service.none")
                    : text(c, "service.512")));
        } else {
            c.send(0x0545, 0, new GameServer.Out().str(n == null ? text(c, "service.none")
                    : text(c, "service.1048576")));
        }
    }

    /**
     * 0x0530 (NPC tile) -> 0x0531 (sub 49): status 0, short count, per lot short lot id, the item, byte currency
     * (0 copper money, 1 gift cards) and int price; a status above 0 carries a message instead.
     */
    void specialList(GameServer.Connection c, int x, int y) throws IOException {
        if (npc(c, x, y, 32768) == null) {
            c.send(0x0531, 1, new GameServer.Out().str(text(c, "service.none")));
            return;
        }
        List<String[]> lots = c.world.rows("special");
        GameServer.Out items = new GameServer.Out();
        int count = 0;
        for (int n = 1; n <= lots.size(); n++) {
            String[] f = lots.get(n - 1);
            if (Integer.parseInt(f[0]) == x && Integer.parseInt(f[1]) == y) {
                World.Item it = new World.Item(n, c.world.items.get(Integer.parseInt(f[2])), 1);
                Player.item(items.i16(n), it).u8(Integer.parseInt(f[3])).i32(Integer.parseInt(f[4]));
                count++;
            }
        }
        GameServer.Out o = new GameServer.Out().i16(count);
        o.b.write(items.bytes(), 0, items.bytes().length);
        c.send(0x0531, 0, o);
    }

    /**
     * 0x0532 (NPC tile, short lot id, short item id, byte count) -> 0x0533 (sub 51): the result text. A purchase
     * paid in gift cards needs gift cards (money[1], which only a test sets). After a purchase the new bag
     * (0x0311) and money follow, as this reply carries no item.
     */
    void specialBuy(GameServer.Connection c, GameServer.In in) throws IOException {
        int x = in.u8();
        int y = in.u8();
        int lotId = in.i16();
        in.i16(); // the lot's item id, the same as the lot id here
        int count = in.u8();
        List<String[]> lots = c.world.rows("special");
        World.Role r = c.role;
        String message;
        boolean bought = false;
        if (npc(c, x, y, 32768) == null || lotId < 1 || lotId > lots.size() || count < 1) {
            message = text(c, "service.none");
        } else {
            String[] f = lots.get(lotId - 1);
            World.ItemTemplate t = c.world.items.get(Integer.parseInt(f[2]));
            int currency = Integer.parseInt(f[3]) == 0 ? 0 : 1;
            int cost = Integer.parseInt(f[4]) * count;
            synchronized (r) {
                if (r.money[currency] < cost) {
                    message = text(c, currency == 0 ? "special.noMoney" : "special.noCards");
                } else if (r.give(t, count) == null) {
                    message = text(c, "special.bagFull");
                } else {
                    r.money[currency] -= cost;
                    message = text(c, "special.bought").replace("{0}", t.name);
                    bought = true;
                }
            }
        }
        c.send(0x0533, 0, new GameServer.Out().str(message));
        if (bought) {
            sendBag(c, r);
            Player.sendMoney(c, r);
        }
    }

    /** 0x0311 status 0: the whole bag again (ScenePacket sub 17), after a change that no reply carries. */
    static void sendBag(GameServer.Connection c, World.Role r) throws IOException {
        GameServer.Out bag = new GameServer.Out();
        synchronized (r) {
            bag.i16(r.bagSize).i16(r.bag.size());
            for (World.Item it : r.bag) {
                Player.item(bag, it);
            }
        }
        c.send(0x0311, 0, bag);
    }

    /**
     * 0x0540 (NPC tile, byte list: tab * 5 + row of ConsignScreen3) -> 0x0541 (sub 65): status 0, short count, the
     * suit pieces (MonsterInfo: the item, its set bonus, short level, six ints, no entries). Rows of the world
     * file: suit.<n> = NPC tile x|tile y|list|item template|level|what it takes (template*count,...).
     */
    void suitList(GameServer.Connection c, int x, int y, int list) throws IOException {
        if (npc(c, x, y, 524288) == null) {
            c.send(0x0541, 1, new GameServer.Out().str(text(c, "service.none")));
            return;
        }
        GameServer.Out pieces = new GameServer.Out();
        int count = 0;
        for (String[] f : rowsOf(c, "suit", x, y)) {
            if (Integer.parseInt(f[2]) == list) {
                World.Item it = new World.Item(count + 1, c.world.items.get(Integer.parseInt(f[3])), 1);
                Player.suitBonus(Player.item(pieces, it), c.world, it.template.templateId).i16(Integer.parseInt(f[4]));
                pieces.i32(0).i32(0).i32(0).i32(0).i32(0).i32(0).u8(0);
                count++;
            }
        }
        GameServer.Out o = new GameServer.Out().i16(count);
        o.b.write(pieces.bytes(), 0, pieces.bytes().length);
        c.send(0x0541, 0, o);
    }

    /**
     * 0x0542 status 0 asks the terms, status 1 exchanges (NPC tile, byte list, short level, byte count) ->
     * 0x0543 (sub 67): byte 1 and the question, or byte 0 and the result text. The piece is the list's row with
     * that level; the question comes only when the bag holds what it takes, which then leaves the bag, the piece comes in, and the new bag follows.
     */
    void suitExchange(GameServer.Connection c, int mode, int x, int y, int list, int level, int count)
            throws IOException {
        String[] row = null;
        for (String[] f : rowsOf(c, "suit", x, y)) {
            if (Integer.parseInt(f[2]) == list && Integer.parseInt(f[4]) == level) {
                row = f;
            }
        }
        if (row == null || npc(c, x, y, 524288) == null) {
            c.send(0x0543, 0, new GameServer.Out().u8(0).str(text(c, "service.none")));
            return;
        }
        World.ItemTemplate piece = c.world.items.get(Integer.parseInt(row[3]));
        StringBuilder needs = new StringBuilder();
        World.Role r = c.role;
        boolean enough = true;
        synchronized (r) {
            for (String need : row[5].split(",")) {
                String[] tc = need.trim().split("\\*");
                World.ItemTemplate t = c.world.items.get(Integer.parseInt(tc[0]));
                int n = Integer.parseInt(tc[1]);
                needs.append(needs.length() == 0 ? "" : ", ").append(t.name).append(" x").append(n);
                enough &= held(r, t) >= n;
            }
            if (!enough) {
                c.send(0x0543, 0, new GameServer.Out().u8(0).str(text(c, "suit.missing").replace("{0}", needs)));
                return;
            }
            if (mode == 0) {
                String q = text(c, "suit.ask").replace("{0}", needs).replace("{1}", piece.name);
                c.send(0x0543, 0, new GameServer.Out().u8(1).str(q));
                return;
            }
            if (r.bag.size() >= r.bagSize) {
                c.send(0x0543, 0, new GameServer.Out().u8(0).str(text(c, "special.bagFull")));
                return;
            }
            for (String need : row[5].split(",")) {
                String[] tc = need.trim().split("\\*");
                take(r, c.world.items.get(Integer.parseInt(tc[0])), Integer.parseInt(tc[1]));
            }
            r.give(piece, 1);
        }
        c.send(0x0543, 0, new GameServer.Out().u8(0).str(text(c, "suit.done").replace("{0}", piece.name)));
        sendBag(c, r);
    }

    /** How many pieces of the kind the bag holds. */
    static int held(World.Role r, World.ItemTemplate t) {
        int n = 0;
        for (World.Item it : r.bag) {
            n += it.template == t ? it.count : 0;
        }
        return n;
    }

    /** Takes count pieces of the kind out of the bag (the caller checked that it holds them). */
    static void take(World.Role r, World.ItemTemplate t, int count) {
        for (World.Item it : new java.util.ArrayList<World.Item>(r.bag)) {
            if (it.template == t && count > 0) {
                int n = Math.min(count, it.count);
                it.count -= n;
                count -= n;
                if (it.count == 0) {
                    r.bag.remove(it);
                }
            }
        }
    }
}
