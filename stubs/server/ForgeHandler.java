/*
 * Part of the game server stand-in (see GameServer): the equipment requests of group 20 (the client's
 * ItemUpdatePacket): punching a socket (ShopScreen) and the forge of DeckEditor: inlay (mode 0), craft (1,
 * with ItemDetailScreen2 picking the recipe), upgrade (2) and enchant (3, ItemDetailScreen2 picking the option);
 * and the bag's (ItemScreen2) decompose, removal of the inlaid gems and Khảm nạm (mending with a material).
 * Data: the "forge" rows of world.properties. A success rate is sent as two bytes, whole percent and hundredths
 * (DeckEditor draws them as "whole.hundredths"); each luck charm (sub type 809) put in adds forge.charmRate. The
 * stand-in rolls no dice: a rate of 100 or more succeeds, a lower one fails.
 */
package stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ForgeHandler implements Handler {
    public boolean handle(GameServer.Connection c, int type, int status, GameServer.In in) throws IOException {
        switch (type) {
            case 0x1400:
                socket(c, in.u8(), in.u8(), in.i16());
                return true;
            case 0x1438: {
                // the gem put into the inlay: the materials its inlay takes (0x1439, sub 57)
                World.Item gem = c.role.item(in.i16());
                String[] row = gem == null ? null : row(c, "inlay", 0, "" + gem.template.templateId);
                recipe(c, 0x1439, row, 1, 2, 0);
                return true;
            }
            case 0x1402:
                inlay(c, in.u8(), in.u8(), in.i16(), in.i16());
                return true;
            case 0x1408: {
                // craft: the recipe groups (sub 9: byte count, per group byte key and name)
                List<String[]> groups = c.world.rows("craftgroup");
                GameServer.Out o = new GameServer.Out().u8(groups.size());
                for (String[] f : groups) {
                    o.u8(Integer.parseInt(f[0])).str(f[1]);
                }
                c.send(0x1409, 0, o);
                return true;
            }
            case 0x1410: {
                // the recipes of a group (sub 17: short count, per recipe key and name)
                int group = in.u8();
                List<String[]> recipes = recipes(c, group);
                GameServer.Out o = new GameServer.Out().i16(recipes.size());
                for (String[] f : recipes) {
                    o.str(f[1]).str(f[2]);
                }
                c.send(0x1411, 0, o);
                return true;
            }
            case 0x1412: {
                // a recipe: its rate and materials (sub 19)
                int group = in.u8();
                recipe(c, 0x1413, craftRow(c, group, in.str()), 4, 5, 0);
                return true;
            }
            case 0x1416: {
                // the craft rate with the charms put in (sub 23)
                String[] row = craftRow(c, in.u8(), in.str());
                rate(c, 0x1417, row, 5, charms(c, in));
                return true;
            }
            case 0x1418:
                craft(c, in);
                return true;
            case 0x1420: {
                World.Item stone = c.role.item(in.i16());
                String[] row = stone == null ? null : row(c, "upgrade", 0, "" + stone.template.templateId);
                recipe(c, 0x1421, row, 1, 2, 0);
                return true;
            }
            case 0x1422: {
                World.Item stone = c.role.item(in.i16());
                String[] row = stone == null ? null : row(c, "upgrade", 0, "" + stone.template.templateId);
                rate(c, 0x1423, row, 2, charms(c, in));
                return true;
            }
            case 0x1424:
                upgrade(c, in);
                return true;
            case 0x1426: {
                // enchant: the options of the item (sub 39: status 0, byte count, per option key and name)
                in.i16();
                List<String[]> options = c.world.rows("enchant");
                GameServer.Out o = new GameServer.Out().u8(options.size());
                for (String[] f : options) {
                    o.str(f[0]).str(f[1]);
                }
                c.send(0x1427, 0, o);
                return true;
            }
            case 0x1430: {
                in.i16();
                recipe(c, 0x1431, row(c, "enchant", 0, in.str()), 2, 3, 0);
                return true;
            }
            case 0x1432: {
                in.i16();
                rate(c, 0x1433, row(c, "enchant", 0, in.str()), 3, charms(c, in));
                return true;
            }
            case 0x1434:
                enchant(c, in);
                return true;
            case 0x1404:
                decompose(c, in.i16());
                return true;
            case 0x1436:
                strip(c, in.i16());
                return true;
            case 0x1406:
                mend(c, in.i16(), in.i16());
                return true;
            default:
                return false;
        }
    }

    static String[] row(GameServer.Connection c, String prefix, int field, String value) {
        for (String[] f : c.world.rows(prefix)) {
            if (f[field].equals(value)) {
                return f;
            }
        }
        return null;
    }

    static List<String[]> recipes(GameServer.Connection c, int group) {
        List<String[]> list = new ArrayList<String[]>();
        for (String[] f : c.world.rows("recipe")) {
            if (Integer.parseInt(f[0]) == group) {
                list.add(f);
            }
        }
        return list;
    }

    static String[] craftRow(GameServer.Connection c, int group, String key) {
        for (String[] f : recipes(c, group)) {
            if (f[1].equals(key)) {
                return f;
            }
        }
        return null;
    }

    /** The luck charms of a request (byte count, per charm byte count and short id): their added rate. */
    static int charms(GameServer.Connection c, GameServer.In in) {
        return charmRate(c, readCharms(in));
    }

    /**
     * A recipe (ItemInfo3): status 0, rate whole and hundredths, added rate whole and hundredths, byte count and
     * the materials it takes: the character's own item of that kind (its id) with the count needed, or id -1
     * when the bag holds too few. A status above 0 carries a text instead.
     */
    static void recipe(GameServer.Connection c, int reply, String[] row, int materials, int rate, int added)
            throws IOException {
        if (row == null) {
            c.send(reply, 1, new GameServer.Out().str(TradeHandler.text(c, "forge.none")));
            return;
        }
        GameServer.Out o = new GameServer.Out();
        int r = Integer.parseInt(row[rate]);
        o.u8(r).u8(0).u8(added).u8(0);
        String[] needs = row[materials].isEmpty() ? new String[0] : row[materials].split(",");
        o.u8(needs.length);
        synchronized (c.role) {
            for (String need : needs) {
                String[] tc = need.trim().split("\\*");
                World.ItemTemplate t = c.world.items.get(Integer.parseInt(tc[0]));
                int n = Integer.parseInt(tc[1]);
                World.Item own = null;
                for (World.Item it : c.role.bag) {
                    own = own == null && it.template == t && it.count >= n ? it : own;
                }
                World.Item shown = new World.Item(own == null ? -1 : own.id, t, n);
                Player.item(o, shown);
            }
        }
        c.send(reply, 0, o);
    }

    /** A rate with the charms (RangeInfo): status 0, rate whole and hundredths, added whole and hundredths. */
    static void rate(GameServer.Connection c, int reply, String[] row, int rate, int added) throws IOException {
        if (row == null) {
            c.send(reply, 1, new GameServer.Out().str(TradeHandler.text(c, "forge.none")));
            return;
        }
        c.send(reply, 0, new GameServer.Out().u8(Integer.parseInt(row[rate])).u8(0).u8(added).u8(0));
    }

    /** Whether the bag holds the materials of the row's field (template*count,...). */
    static boolean holds(GameServer.Connection c, String materials) {
        for (String need : materials.isEmpty() ? new String[0] : materials.split(",")) {
            String[] tc = need.trim().split("\\*");
            if (TradeHandler.held(c.role, c.world.items.get(Integer.parseInt(tc[0]))) < Integer.parseInt(tc[1])) {
                return false;
            }
        }
        return true;
    }

    static void takeAll(GameServer.Connection c, String materials) {
        for (String need : materials.isEmpty() ? new String[0] : materials.split(",")) {
            String[] tc = need.trim().split("\\*");
            TradeHandler.take(c.role, c.world.items.get(Integer.parseInt(tc[0])), Integer.parseInt(tc[1]));
        }
    }

    /** Puts the items of a row's field (template*count,...) in the bag, each a new stack (the caller made room). */
    static List<World.Item> giveAll(GameServer.Connection c, String items) {
        List<World.Item> got = new ArrayList<World.Item>();
        for (String one : items.isEmpty() ? new String[0] : items.split(",")) {
            String[] tc = one.trim().split("\\*");
            got.add(c.role.give(c.world.items.get(Integer.parseInt(tc[0])), Integer.parseInt(tc[1])));
        }
        return got;
    }

    /** Takes the charms of a request out of the bag (each id once, with its count). */
    static void takeCharms(GameServer.Connection c, int[][] charms) {
        for (int[] ch : charms) {
            World.Item it = c.role.item(ch[1]);
            if (it != null) {
                it.count -= Math.min(ch[0], it.count);
                if (it.count == 0) {
                    c.role.bag.remove(it);
                }
            }
        }
    }

    static int[][] readCharms(GameServer.In in) {
        int[][] charms = new int[in.u8()][];
        for (int i = 0; i < charms.length; i++) {
            charms[i] = new int[] {in.u8(), in.i16()};
        }
        return charms;
    }

    static int charmRate(GameServer.Connection c, int[][] charms) {
        int added = 0;
        int rate = Integer.parseInt(c.world.props.getProperty("forge.charmRate", "0").trim());
        for (int[] ch : charms) {
            World.Item it = c.role.item(ch[1]);
            if (it != null && it.template.subType == 809) {
                added += rate * ch[0];
            }
        }
        return added;
    }

    /**
     * 0x1400 (NPC tile, short item id) -> 0x1401 (sub 1): status 0, the text and the item with one socket more;
     * else a status above 0 and the text. The fee is what ShopScreen shows: the item's durability (quality class
     * 0, as Player.item writes it). The new money follows.
     */
    void socket(GameServer.Connection c, int x, int y, int id) throws IOException {
        World.Role r = c.role;
        World.Item it = r.item(id);
        String fail = null;
        synchronized (r) {
            int max = Integer.parseInt(c.world.props.getProperty("socket.max", "0").trim());
            if (TradeHandler.npc(c, x, y, 2) == null || it == null || it.template.slotType == 0) {
                fail = "forge.none";
            } else if (it.sockets >= max) {
                fail = "socket.full";
            } else if (r.money[0] < it.durability) {
                fail = "forge.noMoney";
            } else {
                r.money[0] -= it.durability;
                it.sockets++;
            }
        }
        if (fail != null) {
            c.send(0x1401, 1, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        GameServer.Out o = new GameServer.Out().str(TradeHandler.text(c, "socket.done").replace("{0}", it.template.name));
        c.send(0x1401, 0, Player.item(o, it));
        Player.sendMoney(c, r);
    }

    /**
     * 0x1402 (NPC tile, short equipment id, short gem id) -> 0x1403 (sub 3): status 0, the text and the equipment
     * with one free socket less; else status 1 and the text. The gem and the materials leave the bag (the new
     * bag follows).
     */
    void inlay(GameServer.Connection c, int x, int y, int equipId, int gemId) throws IOException {
        World.Role r = c.role;
        World.Item eq = r.item(equipId);
        World.Item gem = r.item(gemId);
        String[] row = gem == null ? null : row(c, "inlay", 0, "" + gem.template.templateId);
        String fail = null;
        synchronized (r) {
            if (TradeHandler.npc(c, x, y, 4096) == null || eq == null || row == null || eq.sockets < 1) {
                fail = "forge.none";
            } else if (!holds(c, row[1])) {
                fail = "forge.noMaterials";
            } else if (Integer.parseInt(row[2]) < 100) {
                fail = "forge.failed";
            } else {
                takeAll(c, row[1]);
                TradeHandler.take(r, gem.template, 1);
                eq.sockets--;
                eq.gems.add(gemEntry(row));
            }
        }
        if (fail != null) {
            c.send(0x1403, 1, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        String text = TradeHandler.text(c, "inlay.done").replace("{0}", gem.template.name).replace("{1}", eq.template.name);
        c.send(0x1403, 0, Player.item(new GameServer.Out().str(text), eq));
        TradeHandler.sendBag(c, r);
    }

    /** A gem's bonus-table entry from its inlay row: the effect id (column 4) and its numbers (column 5, a,b,...). */
    static int[] gemEntry(String[] row) {
        String[] numbers = row[4].split(",");
        int[] entry = new int[1 + numbers.length];
        entry[0] = Integer.parseInt(row[3]);
        for (int i = 0; i < numbers.length; i++) {
            entry[1 + i] = Integer.parseInt(numbers[i].trim());
        }
        return entry;
    }

    /**
     * The bag's "Phân giải": 0x1404 (short item id) -> 0x1405 (sub 5: the text). The item leaves the bag and the
     * materials of its decompose row come in; an item that no row covers stays. The bag changes go as 0x0301
     * (ScenePacket sub 1), which the open bag's own list takes in; a whole bag (0x0311) would be a new list that
     * ItemScreen2 doesn't draw.
     */
    void decompose(GameServer.Connection c, int id) throws IOException {
        World.Role r = c.role;
        World.Item it = r.item(id);
        String[] row = it == null ? null : row(c, "decompose", 0, "" + it.template.templateId);
        List<World.Item> got = null;
        String fail = null;
        synchronized (r) {
            if (row == null) {
                fail = "decompose.none";
            } else if (r.bag.size() - 1 + row[1].split(",").length > r.bagSize) {
                fail = "special.bagFull";
            } else {
                r.bag.remove(it);
                got = giveAll(c, row[1]);
            }
        }
        if (fail != null) {
            c.send(0x1405, 1, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        ServiceHandler.bagReduce(c, it.id, it.count);
        StringBuilder names = new StringBuilder();
        for (World.Item m : got) {
            ServiceHandler.bagAdd(c, m);
            names.append(names.length() > 0 ? ", " : "").append(m.template.name).append(" x").append(m.count);
        }
        String text = TradeHandler.text(c, "decompose.done").replace("{0}", it.template.name).replace("{1}", names);
        c.send(0x1405, 0, new GameServer.Out().str(text));
    }

    /**
     * The bag's "Gỡ bỏ": 0x1436 (short item id) -> 0x1437 (sub 55: the text). The gems inlaid into the item are
     * destroyed and their sockets free again; the item is sent anew (0x0301 byte 2: it replaces the bag's). An item
     * with no gem (a potion, whose bonus table is its restore) stays as it is.
     */
    void strip(GameServer.Connection c, int id) throws IOException {
        World.Role r = c.role;
        World.Item it = r.item(id);
        int gems;
        synchronized (r) {
            gems = it == null ? 0 : it.gems.size();
            if (gems > 0) {
                it.sockets += gems;
                it.gems.clear();
            }
        }
        if (gems == 0) {
            c.send(0x1437, 1, new GameServer.Out().str(TradeHandler.text(c, "strip.none")));
            return;
        }
        c.send(0x0301, 0, Player.item(new GameServer.Out().u8(2).u8(1), it));
        String text = TradeHandler.text(c, "strip.done").replace("{0}", "" + gems).replace("{1}", it.template.name);
        c.send(0x1437, 0, new GameServer.Out().str(text));
    }

    /**
     * The bag's "Khảm nạm": 0x1406 (short item id, short material id) -> 0x1407 (sub 7): status 0, the text and the
     * item, which gets back the durability of the material's mend row (up to its full) for one piece of it (0x0301);
     * status 1 and the text for a material with no row, or an item that lacks nothing.
     */
    void mend(GameServer.Connection c, int id, int materialId) throws IOException {
        World.Role r = c.role;
        World.Item it = r.item(id);
        World.Item material = r.item(materialId);
        String[] row = material == null ? null : row(c, "mend", 0, "" + material.template.templateId);
        String fail = null;
        synchronized (r) {
            if (it == null || material == null || it.durability >= it.template.durability) {
                fail = TradeHandler.text(c, "forge.none");
            } else if (row == null) {
                fail = TradeHandler.text(c, "mend.none").replace("{0}", material.template.name);
            } else {
                it.durability = Math.min(it.template.durability, it.durability + Integer.parseInt(row[1]));
                TradeHandler.take(r, material.template, 1);
            }
        }
        if (fail != null) {
            c.send(0x1407, 1, new GameServer.Out().str(fail));
            return;
        }
        ServiceHandler.bagReduce(c, material.id, 1);
        String text = TradeHandler.text(c, "mend.done").replace("{0}", it.template.name)
                .replace("{1}", material.template.name).replace("{2}", it.durability + "/" + it.template.durability);
        c.send(0x1407, 0, Player.item(new GameServer.Out().str(text), it));
    }

    /**
     * 0x1418 (byte group, recipe key, byte count, per charm byte count and short id) -> 0x1419 (sub 25: status
     * 0 made, 1 not; the text); on success the recipe again (0x1413, DeckEditor waits for it) and the new bag.
     */
    void craft(GameServer.Connection c, GameServer.In in) throws IOException {
        int group = in.u8();
        String[] row = craftRow(c, group, in.str());
        int[][] charms = readCharms(in);
        World.Role r = c.role;
        String fail = null;
        synchronized (r) {
            if (row == null) {
                fail = "forge.none";
            } else if (!holds(c, row[4])) {
                fail = "forge.noMaterials";
            } else if (r.bag.size() >= r.bagSize) {
                fail = "special.bagFull";
            } else if (Integer.parseInt(row[5]) + charmRate(c, charms) < 100) {
                fail = "forge.failed";
            } else {
                takeAll(c, row[4]);
                takeCharms(c, charms);
                r.give(c.world.items.get(Integer.parseInt(row[3])), 1);
            }
        }
        if (fail != null) {
            c.send(0x1419, 1, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        recipe(c, 0x1413, row, 4, 5, 0);
        c.send(0x1419, 0, new GameServer.Out().str(TradeHandler.text(c, "craft.done").replace("{0}", row[2])));
        TradeHandler.sendBag(c, r);
    }

    /**
     * 0x1424 (NPC tile, short equipment id, short stone id, the charms) -> 0x1425 (sub 37: status 0 upgraded, 1
     * not; the text); the equipment's upgrade level rises by one and the new bag follows.
     */
    void upgrade(GameServer.Connection c, GameServer.In in) throws IOException {
        int x = in.u8();
        int y = in.u8();
        World.Role r = c.role;
        World.Item eq = r.item(in.i16());
        World.Item stone = r.item(in.i16());
        int[][] charms = readCharms(in);
        String[] row = stone == null ? null : row(c, "upgrade", 0, "" + stone.template.templateId);
        String fail = null;
        synchronized (r) {
            if (TradeHandler.npc(c, x, y, 4096) == null || eq == null || row == null || eq.template.slotType == 0) {
                fail = "forge.none";
            } else if (!holds(c, row[1])) {
                fail = "forge.noMaterials";
            } else if (Integer.parseInt(row[2]) + charmRate(c, charms) < 100) {
                fail = "forge.failed";
            } else {
                takeAll(c, row[1]);
                takeCharms(c, charms);
                TradeHandler.take(r, stone.template, 1);
                eq.upgrade++;
            }
        }
        if (fail != null) {
            c.send(0x1425, 1, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        String text = TradeHandler.text(c, "upgrade.done").replace("{0}", eq.template.name).replace("{1}", "" + eq.upgrade);
        c.send(0x1425, 0, new GameServer.Out().str(text));
        TradeHandler.sendBag(c, r);
    }

    /**
     * 0x1434 (short equipment id, option key, the charms) -> 0x1435 (sub 53): status 0, the text and the
     * enchanted item; else status 3 (DeckEditor starts over) and the text. The option stays with the item in
     * the stand-in's memory; the materials leave the bag (the new bag follows).
     */
    void enchant(GameServer.Connection c, GameServer.In in) throws IOException {
        World.Role r = c.role;
        World.Item eq = r.item(in.i16());
        String[] row = row(c, "enchant", 0, in.str());
        int[][] charms = readCharms(in);
        String fail = null;
        synchronized (r) {
            if (eq == null || row == null || eq.template.slotType == 0) {
                fail = "forge.none";
            } else if (!holds(c, row[2])) {
                fail = "forge.noMaterials";
            } else if (Integer.parseInt(row[3]) + charmRate(c, charms) < 100) {
                fail = "forge.failed";
            } else {
                takeAll(c, row[2]);
                takeCharms(c, charms);
                eq.enchant = row[0];
            }
        }
        if (fail != null) {
            c.send(0x1435, 3, new GameServer.Out().str(TradeHandler.text(c, fail)));
            return;
        }
        String text = TradeHandler.text(c, "enchant.done").replace("{0}", eq.template.name).replace("{1}", row[1]);
        c.send(0x1435, 0, Player.item(new GameServer.Out().str(text), eq));
        TradeHandler.sendBag(c, r);
    }
}
