/*
 * Part of the game server stand-in (see GameServer): the NPC services of the service section of world.properties:
 * the depot (group 5), the consignment market (group 14), the bank (group 24), the item mall (group 12) and the
 * gift codes (group 5). What a job changes (the depot, the listings, the deposits, the bag and the money) is kept in
 * memory while the server runs. The guild depot keeps the log of its moves (its third tab, 0x1362).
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
        /** The guild depot's moves, oldest first: 1 put in or 2 taken out, and the line its log shows. */
        final List<String[]> log = new ArrayList<String[]>();
    }

    /** A lot of the consignment market: its seller (null: a trader of the world file), item and price. */
    static final class Lot {
        int id;
        String sellerName;
        World.Role seller;
        World.Item item;
        int priceType;
        int price;
    }

    /** A category of the market tree: marketCat.<n> (see world.properties). */
    static final class Category {
        int id;
        int parent;
        int picture;
        int pictureOnPath;
        final List<Integer> types = new ArrayList<Integer>();
        final List<Category> children = new ArrayList<Category>();
    }

    private World marketWorld;
    final List<Lot> lots = new ArrayList<Lot>();
    private final List<Category> categories = new ArrayList<Category>();
    private int nextLotId = 1;
    private int nextMarketItemId = 30000;

    /** A time deposit at the bank: its amount in copper, rate in hundredths of a percent, start and end (ms). */
    static final class Deposit {
        int id;
        int amount;
        int rate;
        long start;
        long end;
    }

    /** A loan taken: the amount and the repayment in gold, the Xu put down for it, when it falls due (ms). */
    static final class Loan {
        int amount;
        int repay;
        int xuDeposit;
        long due;
    }

    /** What a character has at the bank. */
    static final class Bank {
        final List<Deposit> deposits = new ArrayList<Deposit>();
        Loan loan;
        int nextId = 1;
    }

    final Map<World.Role, Bank> banks = new IdentityHashMap<World.Role, Bank>();

    /** The envoy's rewards a character has taken (reward row numbers) and the gift codes it has used. */
    final Map<World.Role, java.util.Set<String>> taken = new IdentityHashMap<World.Role, java.util.Set<String>>();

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
            case 0x1362:
                guildLog(c, in.u8());
                return true;
            case 0x0E00:
                categories(c);
                return true;
            case 0x0E02:
                sell(c, in);
                return true;
            case 0x0E04:
                buy(c, in);
                return true;
            case 0x0E06:
                search(c, in);
                return true;
            case 0x0E08:
                myLots(c);
                return true;
            case 0x0E10:
                cancelLot(c, in);
                return true;
            case 0x1801:
                loanOffers(c);
                return true;
            case 0x1803:
                takeLoan(c, in.i32());
                return true;
            case 0x1805:
                loanState(c);
                return true;
            case 0x1807:
                repay(c, in.u8());
                return true;
            case 0x1809:
                depositTerms(c);
                return true;
            case 0x180B:
                deposit(c, in.i32(), in.i16());
                return true;
            case 0x180D:
                deposits(c);
                return true;
            case 0x180F:
                withdraw(c, in.i32());
                return true;
            case 0x1811:
                cardRate(c);
                return true;
            case 0x1813:
                exchangeCards(c, in.i32());
                return true;
            case 0x0534:
                rewards(c);
                return true;
            case 0x0536:
                reward(c, in.i32());
                return true;
            case 0x0538:
                in.u8();
                in.u8();
                takeReward(c, in.i32());
                return true;
            case 0x0548:
                in.u8();
                in.u8();
                giftCode(c, in.str());
                return true;
            case 0x0C00:
                c.send(0x0C01, 0, new GameServer.Out().str(c.world.props.getProperty("mall.welcome", "").trim())
                        .str(c.world.props.getProperty("mall.info", "").trim()));
                return true;
            case 0x0C02:
                c.send(0x0C03, 0, new GameServer.Out().str(c.world.props.getProperty("mall.notes", "").trim()));
                return true;
            case 0x0C04:
                mall(c);
                return true;
            case 0x0C06:
                mallBuy(c, in.u8(), in.u8(), in.u8(), in.u8());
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
        Depot d = depot(c, variant);
        if (d == null) {
            d = new Depot(); // outside a guild: an empty guild depot
        }
        GameServer.Out o = new GameServer.Out();
        synchronized (c.role) {
            o.i32(d.money[variant]).i16(d.size).i16(d.items[variant].size());
            for (World.Item it : d.items[variant]) {
                Player.item(o, it);
            }
        }
        c.send(0x0515, 0, o);
    }

    /** The guilds' depots, by guild id. */
    final Map<Integer, Depot> guildDepots = new java.util.HashMap<Integer, Depot>();

    /** The depot a request names: the character's own (variants 0, 1) or its guild's (2; null outside a guild). */
    Depot depot(GameServer.Connection c, int variant) {
        if (variant != 2) {
            return depot(c);
        }
        GuildHandler.Guilds all = GuildHandler.guilds(c.world);
        GuildHandler.Guild g;
        synchronized (all) {
            g = GuildHandler.guildOf(all, c.role.id);
        }
        if (g == null) {
            return null;
        }
        synchronized (depots) {
            Depot d = guildDepots.get(g.id);
            if (d == null) {
                d = new Depot();
                d.size = Integer.parseInt(c.world.props.getProperty("depot.size", "42").trim());
                guildDepots.put(g.id, d);
            }
            return d;
        }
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
    // status 1 no NPC there, 2 not a depot keeper, 3 not in a guild (the guild depot)
    void takeItems(GameServer.Connection c, int variant, GameServer.In in) throws IOException {
        int code = npcAt(c, in.u8(), in.u8(), 4);
        Depot d = depot(c, variant);
        if (code == 0 && d == null) {
            code = 3;
        }
        if (code != 0) {
            c.send(0x0517, code, null);
            return;
        }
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
                    logMove(c, d, variant, 2, it.template, n);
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
        Depot d = depot(c, variant);
        if (code == 0 && d == null) {
            code = 3;
        }
        if (code != 0) {
            c.send(0x0519, code, null);
            return;
        }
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
                    logMove(c, d, variant, 1, it.template, n);
                    o.u8(0);
                }
            }
        }
        c.send(0x0519, 0, o);
    }

    /** A move of the guild depot (variant 2) into its log: depot.log.<1 in, 2 out> with who, what and how many. */
    static void logMove(GameServer.Connection c, Depot d, int variant, int kind, World.ItemTemplate t, int count) {
        if (variant != 2) {
            return;
        }
        String line = c.world.props.getProperty(kind == 1 ? "depot.log.in" : "depot.log.out", "").trim()
                .replace("{0}", ChatHandler.link(c.role.id, c.role.name)).replace("{1}", t.name)
                .replace("{2}", String.valueOf(count));
        synchronized (d) {
            d.log.add(new String[] {String.valueOf(kind), line});
        }
    }

    // 0x1362 [byte page: 0 every move, 1 what was put in, 2 what was taken out] (the guild depot's third tab: its log)
    // -> 0x1363 (ConfigPacket sub 99) status 0 int count, the lines (RichText, the newest first: who, as a link to
    // him, what and how many); status 1 outside a guild
    void guildLog(GameServer.Connection c, int page) throws IOException {
        Depot d = depot(c, 2);
        if (d == null) {
            c.send(0x1363, 1, null);
            return;
        }
        List<String> lines = new ArrayList<String>();
        synchronized (d) {
            for (int i = d.log.size() - 1; i >= 0; i--) {
                if (page == 0 || d.log.get(i)[0].equals(String.valueOf(page))) {
                    lines.add(d.log.get(i)[1]);
                }
            }
        }
        GameServer.Out o = new GameServer.Out().i32(lines.size());
        for (String line : lines) {
            o.str(line);
        }
        c.send(0x1363, 0, o);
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
        Depot d = depot(c, variant);
        synchronized (c.role) {
            if (d == null || amount <= 0 || amount > d.money[variant]) {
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
        Depot d = depot(c, variant);
        String text;
        synchronized (c.role) {
            if (d == null) {
                text = "Bạn chưa vào Công hội.";
            } else if (amount <= 0 || amount > c.role.money[0]) {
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
        Depot d = depot(c, variant);
        if (d == null) {
            d = new Depot();
        }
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

    /** 0x0301: items added to the bag (ScenePacket sub 1: byte 0 = add, byte count, the items). */
    static void bagAdd(GameServer.Connection c, World.Item it) throws IOException {
        c.send(0x0301, 0, Player.item(new GameServer.Out().u8(0).u8(1), it));
    }

    /** 0x0301: a count taken off a bag item (byte 1 = reduce, byte count, per item: short id, byte count). */
    static void bagReduce(GameServer.Connection c, int id, int count) throws IOException {
        c.send(0x0301, 0, new GameServer.Out().u8(1).u8(1).i16(id).u8(count));
    }

    /** The market of the world file (its categories and traders' lots), read the first time it is asked for. */
    void market(World w) {
        synchronized (lots) {
            if (marketWorld == w) {
                return;
            }
            marketWorld = w;
            lots.clear();
            categories.clear();
            for (String[] f : w.rows("marketCat")) {
                Category k = new Category();
                k.id = Integer.parseInt(f[0]);
                k.parent = Integer.parseInt(f[1]);
                k.picture = Integer.parseInt(f[2]);
                k.pictureOnPath = Integer.parseInt(f[3]);
                for (String t : f[4].split(" +")) {
                    if (t.length() > 0) {
                        k.types.add(Integer.valueOf(t));
                    }
                }
                for (Category p : categories) {
                    if (p.id == k.parent) {
                        p.children.add(k);
                    }
                }
                categories.add(k);
            }
            for (String[] f : w.rows("market")) {
                Lot l = new Lot();
                l.id = nextLotId++;
                l.sellerName = f[0];
                l.item = new World.Item(nextMarketItemId++, w.items.get(Integer.parseInt(f[1])), Integer.parseInt(f[2]));
                l.priceType = Integer.parseInt(f[3]);
                l.price = Integer.parseInt(f[4]);
                lots.add(l);
            }
        }
    }

    /** The category of the tree whose item types hold the item's type (0: none). */
    Category categoryOf(World.Item it) {
        for (Category k : categories) {
            if (k.types.contains(it.template.type)) {
                return k;
            }
        }
        return null;
    }

    // 0x0E00 -> 0x0E01 the category tree (ItemTableData sub 1: byte count, per node: byte id, byte picture, byte
    // picture when on the cursor's path, byte 1 = has children (then byte count and the children))
    void categories(GameServer.Connection c) throws IOException {
        market(c.world);
        GameServer.Out o = new GameServer.Out();
        synchronized (lots) {
            int top = 0;
            for (Category k : categories) {
                top += k.parent == 0 ? 1 : 0;
            }
            o.u8(top);
            for (Category k : categories) {
                if (k.parent == 0) {
                    node(o, k);
                }
            }
        }
        c.send(0x0E01, 0, o);
    }

    static void node(GameServer.Out o, Category k) {
        o.u8(k.id).u8(k.picture).u8(k.pictureOnPath).u8(k.children.isEmpty() ? 0 : 1);
        if (!k.children.isEmpty()) {
            o.u8(k.children.size());
            for (Category child : k.children) {
                node(o, child);
            }
        }
    }

    // 0x0E06 [byte x, byte y, byte category, byte sub category (-1: all of the category), keyword, byte quality (-1:
    // any), short first, byte page size] -> 0x0E07 status 0 [int total, byte count, per lot: int id, item, byte price
    // type (0 money, 1 gift cards), int price, seller name]
    void search(GameServer.Connection c, GameServer.In in) throws IOException {
        market(c.world);
        in.u8();
        in.u8();
        int category = in.u8();
        int sub = in.u8();
        String keyword = in.str().toLowerCase();
        int quality = in.u8();
        int first = in.i16();
        int page = in.u8();
        List<Lot> found = new ArrayList<Lot>();
        synchronized (lots) {
            for (Lot l : lots) {
                Category k = categoryOf(l.item);
                boolean inCategory = k != null && (sub == -1 ? k.id == category || k.parent == category : k.id == sub);
                if (inCategory && l.item.template.name.toLowerCase().contains(keyword)
                        && (quality == -1 || l.item.template.tier == quality)) {
                    found.add(l);
                }
            }
            GameServer.Out o = new GameServer.Out().i32(found.size());
            List<Lot> shown = found.subList(Math.min(first, found.size()), Math.min(first + page, found.size()));
            o.u8(shown.size());
            for (Lot l : shown) {
                Player.item(o.i32(l.id), l.item).u8(l.priceType).i32(l.price).str(l.sellerName);
            }
            c.send(0x0E07, 0, o);
        }
    }

    Lot lot(int id) {
        for (Lot l : lots) {
            if (l.id == id) {
                return l;
            }
        }
        return null;
    }

    // 0x0E04 [byte x, byte y, int lot id] -> 0x0E05 status 0 [the item, byte price type, int price], then the item
    // added to the bag (0x0301) and the money (0x0323); status > 0 [the refusal]: 1 not enough money, 2 not enough
    // gift cards, 3 the bag is full, 4 sold already
    void buy(GameServer.Connection c, GameServer.In in) throws IOException {
        market(c.world);
        in.u8();
        in.u8();
        int id = in.i32();
        World.Item bought;
        Lot l;
        synchronized (lots) {
            synchronized (c.role) {
                l = lot(id);
                String refusal = null;
                int code = 0;
                if (l == null) {
                    code = 4;
                    refusal = "Món hàng đã được bán.";
                } else if (c.role.money[l.priceType == 1 ? 1 : 0] < l.price) {
                    code = l.priceType == 1 ? 2 : 1;
                    refusal = l.priceType == 1 ? "Không đủ thẻ quà." : "Không đủ tiền.";
                } else if (c.role.bag.size() >= c.role.bagSize) {
                    code = 3;
                    refusal = "Túi đồ đã đầy.";
                }
                if (code != 0) {
                    c.send(0x0E05, code, new GameServer.Out().str(refusal));
                    return;
                }
                lots.remove(l);
                c.role.money[l.priceType == 1 ? 1 : 0] -= l.price;
                if (l.seller != null) {
                    synchronized (l.seller) {
                        l.seller.money[l.priceType == 1 ? 1 : 0] += l.price;
                    }
                }
                bought = c.role.give(l.item.template, l.item.count);
                bought.upgrade = l.item.upgrade;
                bought.durability = l.item.durability;
            }
        }
        c.send(0x0E05, 0, Player.item(new GameServer.Out(), bought).u8(l.priceType).i32(l.price));
        bagAdd(c, bought);
        Player.sendMoney(c, c.role);
    }

    // 0x0E02 [byte x, byte y, short bag item id, byte count, byte style (0 for money, 1 for gift cards), int price]
    // -> 0x0E03 status 0 [int fee paid in money] or 1 [the refusal]; then the bag (0x0301) and the money (0x0323).
    // The fee: market.fee percent of a money price, at least market.minFee (the whole fee for a gift-card price).
    void sell(GameServer.Connection c, GameServer.In in) throws IOException {
        market(c.world);
        in.u8();
        in.u8();
        int id = in.i16();
        int count = in.u8();
        int style = in.u8();
        int price = in.i32();
        int percent = Integer.parseInt(c.world.props.getProperty("market.fee", "5").trim());
        int fee = Integer.parseInt(c.world.props.getProperty("market.minFee", "100").trim());
        if (style == 0) {
            fee = Math.max(fee, (int) ((long) price * percent / 100));
        }
        synchronized (lots) {
            synchronized (c.role) {
                World.Item it = c.role.item(id);
                String refusal = null;
                if (it == null || count <= 0 || count > it.count || price <= 0) {
                    refusal = "Không tìm thấy vật phẩm.";
                } else if ((it.template.flags & 1) != 0) {
                    refusal = "Vật phẩm đã khóa, không thể ký gửi.";
                } else if (categoryOf(it) == null) {
                    refusal = "Vật phẩm này không thể ký gửi.";
                } else if (c.role.money[0] < fee) {
                    refusal = "Không đủ tiền trả phí ký gửi.";
                }
                if (refusal != null) {
                    c.send(0x0E03, 1, new GameServer.Out().str(refusal));
                    return;
                }
                Lot l = new Lot();
                l.id = nextLotId++;
                l.seller = c.role;
                l.sellerName = c.role.name;
                l.item = new World.Item(nextMarketItemId++, it.template, count);
                l.item.upgrade = it.upgrade;
                l.item.durability = it.durability;
                l.priceType = style == 1 ? 1 : 0;
                l.price = price;
                lots.add(l);
                it.count -= count;
                if (it.count == 0) {
                    c.role.bag.remove(it);
                }
                c.role.money[0] -= fee;
            }
        }
        c.send(0x0E03, 0, new GameServer.Out().i32(fee));
        bagReduce(c, id, count);
        Player.sendMoney(c, c.role);
    }

    // 0x0E08 [byte x, byte y] -> 0x0E09 status 0 [short count, per lot: int id, item, byte price type, int price]
    void myLots(GameServer.Connection c) throws IOException {
        market(c.world);
        GameServer.Out body = new GameServer.Out();
        int count = 0;
        synchronized (lots) {
            for (Lot l : lots) {
                if (l.seller == c.role) {
                    Player.item(body.i32(l.id), l.item).u8(l.priceType).i32(l.price);
                    count++;
                }
            }
        }
        GameServer.Out o = new GameServer.Out().i16(count);
        o.b.write(body.bytes(), 0, body.bytes().length);
        c.send(0x0E09, 0, o);
    }

    // 0x0E10 [byte x, byte y, int lot id] -> 0x0E11 status 0, the item back in the bag (0x0301); 1 [the refusal]
    void cancelLot(GameServer.Connection c, GameServer.In in) throws IOException {
        market(c.world);
        in.u8();
        in.u8();
        int id = in.i32();
        World.Item back;
        synchronized (lots) {
            synchronized (c.role) {
                Lot l = lot(id);
                if (l == null || l.seller != c.role) {
                    c.send(0x0E11, 1, new GameServer.Out().str("Món hàng đã được bán."));
                    return;
                }
                if (c.role.bag.size() >= c.role.bagSize) {
                    c.send(0x0E11, 1, new GameServer.Out().str("Túi đồ đã đầy."));
                    return;
                }
                lots.remove(l);
                back = c.role.give(l.item.template, l.item.count);
                back.upgrade = l.item.upgrade;
                back.durability = l.item.durability;
            }
        }
        c.send(0x0E11, 0, null);
        bagAdd(c, back);
    }

    static final long DAY = 24L * 3600 * 1000;

    /** The character's bank records, with the world file's bankDeposit rows the first time. */
    Bank bank(GameServer.Connection c) {
        synchronized (banks) {
            Bank b = banks.get(c.role);
            if (b == null) {
                b = new Bank();
                long now = System.currentTimeMillis();
                for (String[] f : c.world.rows("bankDeposit")) {
                    if (Integer.parseInt(f[0]) == c.role.id) {
                        Deposit d = new Deposit();
                        d.id = b.nextId++;
                        d.amount = Integer.parseInt(f[1]);
                        d.rate = Integer.parseInt(f[2]);
                        d.start = now - Integer.parseInt(f[3]) * DAY;
                        d.end = d.start + Integer.parseInt(f[4]) * DAY;
                        b.deposits.add(d);
                    }
                }
                banks.put(c.role, b);
            }
            return b;
        }
    }

    // 0x1801 -> 0x1802 the loan offers (RecordTable: int count, per offer: int id, int amount in gold (the group),
    // short term in days, int repayment in gold, int Xu to put down), from the bankLoan rows
    void loanOffers(GameServer.Connection c) throws IOException {
        List<String[]> offers = c.world.rows("bankLoan");
        GameServer.Out o = new GameServer.Out().i32(offers.size());
        for (String[] f : offers) {
            o.i32(Integer.parseInt(f[0])).i32(Integer.parseInt(f[1])).i16(Integer.parseInt(f[2]))
                    .i32(Integer.parseInt(f[3])).i32(Integer.parseInt(f[4]));
        }
        c.send(0x1802, 0, o);
    }

    // 0x1803 [int offer id] -> 0x1804 [the text shown]: the loan is paid out (money 0x0323) unless one is running or
    // the Xu to put down are short
    void takeLoan(GameServer.Connection c, int id) throws IOException {
        String[] offer = null;
        for (String[] f : c.world.rows("bankLoan")) {
            if (Integer.parseInt(f[0]) == id) {
                offer = f;
            }
        }
        Bank b = bank(c);
        String text;
        synchronized (c.role) {
            if (offer == null) {
                text = "Không có khoản vay này.";
            } else if (b.loan != null) {
                text = "Bạn đang có khoản vay chưa trả.";
            } else if (c.role.money[2] < Integer.parseInt(offer[4])) {
                text = "Không đủ Xu để đặt cọc.";
            } else {
                Loan l = new Loan();
                l.amount = Integer.parseInt(offer[1]);
                l.repay = Integer.parseInt(offer[3]);
                l.xuDeposit = Integer.parseInt(offer[4]);
                l.due = System.currentTimeMillis() + Integer.parseInt(offer[2]) * DAY;
                c.role.money[2] -= l.xuDeposit;
                c.role.money[0] += l.amount * 10000;
                b.loan = l;
                text = "Đã vay " + l.amount + " vàng.";
            }
        }
        c.send(0x1804, 0, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    // 0x1805 -> 0x1806 the running loan (CountdownTimer: byte 0 none, else 1 then int amount in gold, int repayment
    // in gold, int Xu put down, int seconds left)
    void loanState(GameServer.Connection c) throws IOException {
        Bank b = bank(c);
        GameServer.Out o = new GameServer.Out();
        synchronized (c.role) {
            if (b.loan == null) {
                o.u8(0);
            } else {
                long left = Math.max(0, (b.loan.due - System.currentTimeMillis()) / 1000);
                o.u8(1).i32(b.loan.amount).i32(b.loan.repay).i32(b.loan.xuDeposit).i32((int) left);
            }
        }
        c.send(0x1806, 0, o);
    }

    // 0x1807 [byte 1 repay with money, 2 with Xu] -> 0x1808 status 0 [the text] repaid (the Xu put down come back), 1
    // [the refusal]. Xu are bought with real money: repaying with them needs Xu the account has.
    void repay(GameServer.Connection c, int with) throws IOException {
        Bank b = bank(c);
        String text;
        int status = 1;
        synchronized (c.role) {
            Loan l = b.loan;
            if (l == null) {
                text = "Bạn không có tiền vay.";
            } else if (with == 2 && c.role.money[2] < l.repay) {
                text = "Không đủ Xu để trả nợ.";
            } else if (with != 2 && c.role.money[0] < l.repay * 10000) {
                text = "Không đủ tiền để trả nợ.";
            } else {
                c.role.money[with == 2 ? 2 : 0] -= with == 2 ? l.repay : l.repay * 10000;
                c.role.money[2] += l.xuDeposit;
                b.loan = null;
                status = 0;
                text = "Đã trả xong khoản vay.";
            }
        }
        c.send(0x1808, status, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    // 0x1809 -> 0x180A the deposit terms (PairTable: int count, per term: int days, int rate in hundredths of a
    // percent), from the bankTerm rows
    void depositTerms(GameServer.Connection c) throws IOException {
        List<String[]> terms = c.world.rows("bankTerm");
        GameServer.Out o = new GameServer.Out().i32(terms.size());
        for (String[] f : terms) {
            o.i32(Integer.parseInt(f[0])).i32(Integer.parseInt(f[1]));
        }
        c.send(0x180A, 0, o);
    }

    // 0x180B [int amount in gold, short term in days] -> 0x180C [the text shown]; the money (0x0323)
    void deposit(GameServer.Connection c, int gold, int days) throws IOException {
        int rate = -1;
        for (String[] f : c.world.rows("bankTerm")) {
            if (Integer.parseInt(f[0]) == days) {
                rate = Integer.parseInt(f[1]);
            }
        }
        Bank b = bank(c);
        String text;
        synchronized (c.role) {
            if (rate < 0) {
                text = "Không có kỳ hạn này.";
            } else if (gold <= 0 || (long) gold * 10000 > c.role.money[0]) {
                text = "Không đủ tiền để gửi.";
            } else {
                Deposit d = new Deposit();
                d.id = b.nextId++;
                d.amount = gold * 10000;
                d.rate = rate;
                d.start = System.currentTimeMillis();
                d.end = d.start + days * DAY;
                b.deposits.add(d);
                c.role.money[0] -= d.amount;
                text = "Đã gửi " + gold + " vàng, kỳ hạn " + days + " ngày.";
            }
        }
        c.send(0x180C, 0, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    static String date(long ms) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(ms));
    }

    // 0x180D -> 0x180E the deposits (ArchiveIndex: int count, per deposit: int id, int amount in copper, int rate,
    // start and end as "yyyy-MM-dd HH:mm:ss", byte 1 = fallen due; then int the principal in gold, int the interest
    // due in copper)
    void deposits(GameServer.Connection c) throws IOException {
        Bank b = bank(c);
        long now = System.currentTimeMillis();
        GameServer.Out o = new GameServer.Out();
        synchronized (c.role) {
            long principal = 0;
            long interest = 0;
            o.i32(b.deposits.size());
            for (Deposit d : b.deposits) {
                o.i32(d.id).i32(d.amount).i32(d.rate).str(date(d.start)).str(date(d.end)).u8(d.end <= now ? 1 : 0);
                principal += d.amount;
                interest += d.end <= now ? (long) d.amount * d.rate / 10000 : 0;
            }
            o.i32((int) (principal / 10000)).i32((int) interest);
        }
        c.send(0x180E, 0, o);
    }

    // 0x180F [int deposit id] -> 0x1810 [the text shown]: the principal comes back, with the interest once fallen due
    void withdraw(GameServer.Connection c, int id) throws IOException {
        Bank b = bank(c);
        String text = "Không có khoản gửi này.";
        synchronized (c.role) {
            for (Deposit d : b.deposits) {
                if (d.id == id) {
                    int interest = d.end <= System.currentTimeMillis() ? (int) ((long) d.amount * d.rate / 10000) : 0;
                    c.role.money[0] += d.amount + interest;
                    b.deposits.remove(d);
                    text = "Đã rút " + (d.amount + interest) + " đồng.";
                    break;
                }
            }
        }
        c.send(0x1810, 0, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    // 0x1811 -> 0x1812 the rate of gift cards to Xu [int cards, int Xu they give, int most cards at once], from
    // bank.cardRate = cards|Xu|most
    void cardRate(GameServer.Connection c) throws IOException {
        String[] f = World.split(c.world.props.getProperty("bank.cardRate", "1|1|100"));
        c.send(0x1812, 0, new GameServer.Out().i32(Integer.parseInt(f[0])).i32(Integer.parseInt(f[1]))
                .i32(Integer.parseInt(f[2])));
    }

    // 0x1813 [int cards] -> 0x1814 [the text shown]: gift cards the account holds become Xu; the money (0x0323).
    // Both are bought with real money: an account has none unless a test gave it some.
    void exchangeCards(GameServer.Connection c, int cards) throws IOException {
        String[] f = World.split(c.world.props.getProperty("bank.cardRate", "1|1|100"));
        String text;
        synchronized (c.role) {
            if (cards <= 0 || cards > c.role.money[1]) {
                text = "Không đủ Thẻ quà.";
            } else {
                int xu = cards * Integer.parseInt(f[1]) / Integer.parseInt(f[0]);
                c.role.money[1] -= cards;
                c.role.money[2] += xu;
                text = "Đã đổi " + cards + " Thẻ quà lấy " + xu + " Xu.";
            }
        }
        c.send(0x1814, 0, new GameServer.Out().str(text));
        Player.sendMoney(c, c.role);
    }

    java.util.Set<String> taken(World.Role r) {
        synchronized (taken) {
            java.util.Set<String> t = taken.get(r);
            if (t == null) {
                t = new java.util.HashSet<String>();
                taken.put(r, t);
            }
            return t;
        }
    }

    /** The envoy's rewards (reward.<n>: role id|title|text|item template|count) the character has not taken. */
    List<String[]> rewardsOf(GameServer.Connection c) {
        List<String[]> list = new ArrayList<String[]>();
        List<String[]> rows = c.world.rows("reward");
        for (int n = 1; n <= rows.size(); n++) {
            String[] f = rows.get(n - 1);
            if (Integer.parseInt(f[0]) == c.role.id && !taken(c.role).contains("reward." + n)) {
                list.add(new String[] {String.valueOf(n), f[1], f[2], f[3], f[4]});
            }
        }
        return list;
    }

    // 0x0534 [byte x, byte y] -> 0x0535 status 0 [byte count, per reward: int id, title]; status 1 [the text] when
    // none is waiting
    void rewards(GameServer.Connection c) throws IOException {
        List<String[]> list = rewardsOf(c);
        if (list.isEmpty()) {
            c.send(0x0535, 1, new GameServer.Out().str("Bạn không có phần thưởng nào."));
            return;
        }
        GameServer.Out o = new GameServer.Out().u8(list.size());
        for (String[] r : list) {
            o.i32(Integer.parseInt(r[0])).str(r[1]);
        }
        c.send(0x0535, 0, o);
    }

    // 0x0536 [int reward id] -> 0x0537 status 0 [the reward's text]
    void reward(GameServer.Connection c, int id) throws IOException {
        for (String[] r : rewardsOf(c)) {
            if (Integer.parseInt(r[0]) == id) {
                c.send(0x0537, 0, new GameServer.Out().str(r[2]));
                return;
            }
        }
        c.send(0x0537, 1, new GameServer.Out().str("Phần thưởng đã được lĩnh."));
    }

    // 0x0538 [byte x, byte y, int reward id] -> 0x0539 status 0 [item name, byte quality], the item in the bag
    // (0x0301); status 1 [the refusal]
    void takeReward(GameServer.Connection c, int id) throws IOException {
        for (String[] r : rewardsOf(c)) {
            if (Integer.parseInt(r[0]) == id) {
                World.ItemTemplate t = c.world.items.get(Integer.parseInt(r[3]));
                World.Item it = c.role.give(t, Integer.parseInt(r[4]));
                if (it == null) {
                    c.send(0x0539, 1, new GameServer.Out().str("Túi đồ đã đầy."));
                    return;
                }
                taken(c.role).add("reward." + r[0]);
                c.send(0x0539, 0, new GameServer.Out().str(t.name + " x" + it.count).u8(t.tier));
                bagAdd(c, it);
                return;
            }
        }
        c.send(0x0539, 1, new GameServer.Out().str("Phần thưởng đã được lĩnh."));
    }

    // 0x0548 [byte x, byte y, the code] -> 0x0549 [the text shown]: a code of the giftCode rows (code|item
    // template|count|money in copper; any case), once per character: its item in the bag (0x0301) and its money
    void giftCode(GameServer.Connection c, String code) throws IOException {
        String[] found = null;
        for (String[] f : c.world.rows("giftCode")) {
            if (f[0].equalsIgnoreCase(code)) {
                found = f;
            }
        }
        String key = found == null ? null : "code." + found[0].toUpperCase();
        if (found == null) {
            c.send(0x0549, 1, new GameServer.Out().str("Mã đổi không hợp lệ."));
        } else if (taken(c.role).contains(key)) {
            c.send(0x0549, 2, new GameServer.Out().str("Mã đổi này đã được sử dụng."));
        } else {
            World.ItemTemplate t = c.world.items.get(Integer.parseInt(found[1]));
            World.Item it = c.role.give(t, Integer.parseInt(found[2]));
            if (it == null) {
                c.send(0x0549, 3, new GameServer.Out().str("Túi đồ đã đầy."));
                return;
            }
            taken(c.role).add(key);
            synchronized (c.role) {
                c.role.money[0] += Integer.parseInt(found[3]);
            }
            c.send(0x0549, 0, new GameServer.Out().str("Đổi mã thành công: nhận " + t.name + " x" + it.count + "."));
            bagAdd(c, it);
            Player.sendMoney(c, c.role);
        }
    }

    static final int MALL_PAGES = 4;

    /** The mall's goods of a page (mall.<n> = page|item template|count|Xu|gift cards|Xu before|gift cards before|points). */
    static List<String[]> mallPage(World w, int page) {
        List<String[]> list = new ArrayList<String[]>();
        for (String[] f : w.rows("mall")) {
            if (Integer.parseInt(f[0]) == page) {
                list.add(f);
            }
        }
        return list;
    }

    // 0x0C04 -> 0x0C05 the mall's four pages (byte count, per page: short count, per good: the item, byte its number
    // on the page, short gift cards before, short gift cards, short Xu before, short Xu, int points)
    void mall(GameServer.Connection c) throws IOException {
        GameServer.Out o = new GameServer.Out().u8(MALL_PAGES);
        for (int page = 0; page < MALL_PAGES; page++) {
            List<String[]> goods = mallPage(c.world, page);
            o.i16(goods.size());
            for (int i = 0; i < goods.size(); i++) {
                String[] f = goods.get(i);
                World.Item it = new World.Item(20000 + page * 100 + i, c.world.items.get(Integer.parseInt(f[1])),
                        Integer.parseInt(f[2]));
                Player.item(o, it).u8(i).i16(Integer.parseInt(f[6])).i16(Integer.parseInt(f[4]))
                        .i16(Integer.parseInt(f[5])).i16(Integer.parseInt(f[3])).i32(Integer.parseInt(f[7]));
            }
        }
        c.send(0x0C05, 0, o);
    }

    // 0x0C06 [byte page, byte good, byte count, byte 3 pay in Xu / 1 in gift cards] -> 0x0C07 [the text shown]; bought:
    // the item in the bag (0x0301) and the money (0x0323). Xu and gift cards are bought with real money: an account
    // has none unless a test gave it some, so the stand-in refuses; short of gift cards, it also offers the recharge
    // (0x1507: byte 1 = gift cards short, the question).
    void mallBuy(GameServer.Connection c, int page, int index, int count, int pay) throws IOException {
        List<String[]> goods = mallPage(c.world, page);
        if (index < 0 || index >= goods.size() || count <= 0) {
            c.send(0x0C07, 0, new GameServer.Out().str("Không có món hàng này."));
            return;
        }
        String[] f = goods.get(index);
        World.ItemTemplate t = c.world.items.get(Integer.parseInt(f[1]));
        int kind = pay == 1 ? 1 : 2;
        int price = Integer.parseInt(f[pay == 1 ? 4 : 3]) * count;
        World.Item it = null;
        String text;
        synchronized (c.role) {
            if (price <= 0) {
                text = "Món hàng này không bán theo cách đó.";
            } else if (c.role.money[kind] < price) {
                text = pay == 1 ? "Không đủ Thẻ quà." : "Không đủ Xu.";
            } else if ((it = c.role.give(t, Integer.parseInt(f[2]) * count)) == null) {
                text = "Túi đồ đã đầy.";
            } else {
                c.role.money[kind] -= price;
                text = "Mua thành công " + t.name + " x" + it.count + ".";
            }
        }
        c.send(0x0C07, 0, new GameServer.Out().str(text));
        if (it != null) {
            bagAdd(c, it);
            Player.sendMoney(c, c.role);
        } else if (pay == 1 && price > 0 && text.startsWith("Không đủ")) {
            c.send(0x1507, 0, new GameServer.Out().u8(1).str("Mua " + t.name + " cần " + price + " Thẻ quà."));
        }
    }
}
