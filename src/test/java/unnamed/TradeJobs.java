package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs J19-J22: the NPC shop, sockets and repair (and the other NPC services), the forge, the suit exchange. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeJobs {
    /**
     * Runs once for the whole class, so money, bag and equipment carry from one job to the next.
     * Jobs run by name: j21 uses the socket punched in j20, and runs before j22.
     */
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    static int money() {
        return Battlefield.getInstance().getPlayer().getMoney();
    }

    /** How many pieces of the item kind the bag holds. */
    static int held(int template) {
        int n = 0;
        for (int i = 0; i < PrimaryList.getCurrent().getCount(); i++) {
            InventoryItem it = PrimaryList.getCurrent().getItem(i);
            // Adds up stack sizes, not entries. For example, stacks of 3 and 2 of one template
            // give 5.
            n += it.info.getTemplateId() == template ? it.getSlot() : 0;
        }
        return n;
    }

    static int bagCount() {
        return PrimaryList.getCurrent().getCount();
    }

    /** The text a screen's own message box shows (lines joined). */
    static String text(Object box) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object s : (Object[]) get(get(box, "text"), "texts")) {
            b.append(s == null ? "" : s);
        }
        // Whitespace is stripped so the text can be compared with squeeze'd expected strings. Null
        // lines count as empty.
        return b.toString().replaceAll("\\s", "");
    }

    /** A field, for the conditions waited for. */
    static Object at(Object o, String name) {
        // Turns the checked exception into an unchecked one, so the field can be read inside a
        // waitFor lambda.
        try {
            return get(o, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String squeeze(String s) {
        return s.replaceAll("\\s", "");
    }

    // The merchant's shop: buy 3 potions (the count typed), then a blade it asks more money for than the character
    // has (refused: not enough money); sell the potion stack with the quick-sell key; in the special shop buy two
    // luck charms. Money and bag follow each reply.
    @Test
    public void j19_shop() throws Exception {
        // The result is dropped here. Only the errors() call at the end of the job is asserted
        // empty.
        errors();
        int money = money();
        int bag = bagCount();
        ItemSelectScreen shop = shop();
        // The shop lists 5 lots, so lot 4 (used in j22) is its last.
        assertEquals(5, PacketRouter.getGroupState().inventory.getCount());
        buy(shop, 0, 3); // the potion
        assertEquals(squeeze(UiMessages.buySuccess), text(get(shop, "messageBox")));
        waitFor("money", () -> money() == money - 3 * 90);
        assertEquals(bag + 1, bagCount());
        key(5, 8);
        waitFor("list again", () -> shop.layer == 101);
        key(2, 5);
        key(2, 5); // the blade: 150000 * 90%
        key(5, 8);
        key(5, 8);
        waitFor("confirm", () -> shop.layer == 104);
        key(5, 8);
        waitFor("refused", () -> shop.layer == 103);
        assertEquals(squeeze(UiMessages.notEnoughMoney), text(get(shop, "messageBox")));
        // The refused blade costs nothing, so money is still down only by the potions.
        assertEquals(money - 270, money());
        key(5, 8);
        waitFor("list again", () -> shop.layer == 101);
        key(22, 22); // out of the list, to the sell tab
        waitFor("tabs", () -> shop.layer == 102);
        key(2, 5);
        waitFor("sell tab", () -> shop.priority == 1 && shop.layer == 102);
        key(5, 8);
        waitFor("bag", () -> shop.layer == 101);
        // The price and stack size are read before the sale, because the stack leaves the bag
        // afterwards. For example, 5 potions at 50 gives 250.
        InventoryItem first = PrimaryList.getCurrent().getItem(0);
        int paid = first.info.getPrice() * first.getSlot();
        int before = money();
        key(6, 49); // quick sale of the first stack (at the start: 5 potions at 50)
        waitFor("sold", () -> shop.layer == 103);
        assertTrue(shown(), shows(UiMessages.sellSuccess));
        waitFor("money", () -> money() == before + paid);
        // The bought potions added one entry and the sold stack removed one, so the count is back
        // to the start.
        assertEquals(bag, bagCount());
        toWorld();

        talkTo(3, 8);
        npcAction(32768, 0);
        ItemSelectScreen special = (ItemSelectScreen) top();
        waitFor("special shop", () -> special.layer == 102);
        key(5, 8);
        waitFor("list", () -> special.layer == 101);
        key(5, 8); // the luck charm: how many?
        waitFor("count entry", () -> WidgetStack.getInstance().getTopKind() == 5);
        key(8, 51); // 3
        key(5, 8);
        waitFor("confirm", () -> special.layer == 104);
        assertTrue(shown(), shows("3"));
        key(5, 8);
        waitFor("bought", () -> special.layer == 103);
        // Only the name is squeezed, because text() has already removed every space from the shown
        // line.
        assertEquals("Đãmua" + squeeze("Bùa May Mắn") + ".", text(get(special, "messageBox")));
        // This counts from the money after the quick sale. The charms bought here cost 15000 in
        // all.
        waitFor("money", () -> money() == before + paid - 15000);
        waitFor("bag", () -> bagCount() == bag + 1);
        assertEquals("", errors());
        toWorld();
    }

    // Sockets and repair at the merchant: a socket punched into the first of the two weapons and armours (the fee
    // is its durability, 120), the worn helmet repaired (30 points at 2); a second repair finds nothing to repair.
    // Before, the bag's own Khảm nạm gives the worn-down heavy armour (90/120) its 30 points back for an ore (0x1406).
    // Dịch Trạm's two services answer with their texts.
    @Test
    public void j20_socketsAndRepair() throws Exception {
        errors();
        ItemScreen2 bag = CharacterJobs.characterEntry(1, ItemScreen2.class, 102, 101);
        // Counted before, so the check below sees exactly one ore taken by the inlay.
        int ores = held(3001);
        CharacterJobs.bagOption(bag, "Giáp Sắt", 3); // Giám định, Trang bị, Khảm nạm, Gọi bán, Phân giải, Vứt bỏ
        waitFor("materials", () -> CharacterJobs.layer(bag) == 13);
        key(5, 8); // the first, Quặng Sắt: its description
        key(5, 8); // taken
        waitFor("question", () -> CharacterJobs.layer(bag) == 15
                && shows("Bạn muốn đổi [Giáp Sắt] thành [Quặng Sắt]?"));
        key(5, 8);
        CharacterJobs.dismiss(bag, "Giáp Sắt được khảm nạm bằng Quặng Sắt: độ bền 120/120.");
        assertEquals(120, PrimaryList.getCurrent().findByName("Giáp Sắt").getDurability());
        assertEquals(ores - 1, held(3001));
        toWorld();

        int money = money();
        talkTo(3, 8);
        npcAction(2, 1);
        ShopScreen sockets = (ShopScreen) top();
        waitFor("list", () -> sockets.layer == 101);
        // The list of items the merchant offers to punch: the two weapons and armours.
        Inventory list = (Inventory) get(sockets, "itemSource");
        assertEquals(2, list.getCount());
        // The id is kept so the same item can be found again after punching.
        short id = list.getItem(0).getId();
        key(5, 8); // the blade's description
        waitFor("description", () -> sockets.layer == 110);
        key(5, 8);
        waitFor("fee question", () -> sockets.layer == 104);
        assertTrue(shown(), shows("Đục lỗ cho"));
        key(5, 8);
        waitFor("punched", () -> sockets.layer == 103);
        assertTrue(shown(), shows("Đục lỗ cho Đao Thép thành công."));
        assertEquals(1, PrimaryList.getCurrent().findById(id).info.getMaterialSlots());
        // The fee is the blade's durability, 120.
        waitFor("money", () -> money() == money - 120);
        toWorld();

        talkTo(3, 8);
        npcAction(2, 0);
        ItemPurchaseScreen repair = (ItemPurchaseScreen) top();
        waitFor("bill", () -> repair.layer == 104);
        // The bill is 30 points at 2 each, which is 60.
        assertTrue(shown(), shows("60"));
        key(5, 8);
        waitFor("repaired", () -> repair.layer == 103);
        assertTrue(shown(), shows(UiMessages.RepairSuccess));
        assertEquals(60, Equipment.getInstance().getSlot((byte) 5).getDurability());
        // This is measured from the money read before the socket, so both fees add up: 120 and
        // then 60.
        waitFor("money", () -> money() == money - 120 - 60);
        toWorld();
        talkTo(3, 8);
        npcAction(2, 0);
        ItemPurchaseScreen again = (ItemPurchaseScreen) top();
        // With nothing worn down, the screen goes straight to its message, with no bill at layer
        // 104.
        waitFor("nothing to repair", () -> again.layer == 103);
        assertTrue(shown(), shows(UiMessages.NoRepairItem));
        toWorld();

        talkTo(11, 16);
        npcAction(512, 0);
        waitFor("service text", () -> top() instanceof MessageScreen);
        assertEquals(squeeze("Dịch Trạm: xe ngựa hôm nay nghỉ, mai quay lại nhé."), text(get(top(), "box")));
        toWorld();
        talkTo(11, 16);
        npcAction(1048576, 0);
        waitFor("notice", () -> top() instanceof MessageScreen);
        assertEquals(squeeze("Dịch Trạm: thư của bạn đã được gửi đi."), text(get(top(), "box")));
        assertEquals("", errors());
        toWorld();
    }

    // Suit exchange at the smith: the first list has two pieces; the cap is exchanged for 2 ores and an upgrade
    // stone (asked, confirmed, the bag gets it); the shoes want 5 gems, more than the bag holds: refused, until the
    // gems are bought.
    @Test
    public void j22_suitExchange() throws Exception {
        errors();
        int bag = bagCount();
        ConsignScreen3 suit = suitList();
        assertEquals(2, PacketRouter.getGroupState().inventory.getCount());
        key(5, 8); // the cap's description, with its suit's set bonus
        assertTrue(shown(), shows(UiMessages.bonusPointsPrefix + "(2chiếc) Phòng ngự +30"));
        key(5, 8);
        waitFor("exchange?", () -> suit.layer == 104);
        key(5, 8);
        waitFor("terms", () -> suit.layer == 111);
        assertTrue(shown(), shows("Đổi Quặng Sắt x2, Đá Cường Hóa x1 lấy Nón Sáo Trang?"));
        key(5, 8);
        waitFor("exchanged", () -> suit.layer == 103);
        assertEquals(squeeze("Đã đổi được Nón Sáo Trang."), text(get(suit, "messageBox")));
        // 4001 is the cap that the exchange puts in the bag.
        waitFor("bag", () -> PrimaryList.getCurrent().find(4001, 1) != null);
        key(5, 8);
        waitFor("list", () -> suit.layer == 101);
        key(2, 5); // the shoes
        key(5, 8);
        key(5, 8);
        waitFor("exchange?", () -> suit.layer == 104);
        key(5, 8);
        waitFor("refused", () -> suit.layer == 103);
        assertEquals(squeeze("Không đủ vật phẩm: cần Ngọc Đỏ x5."), text(get(suit, "messageBox")));
        toWorld();
        // the gems it lacks bought of the merchant (his last lot), and the shoes exchanged
        buy(shop(), 4, 5 - held(3002));
        waitFor("bought", () -> held(3002) == 5);
        toWorld();
        ConsignScreen3 again = suitList();
        key(2, 5);
        key(5, 8);
        key(5, 8);
        waitFor("exchange?", () -> again.layer == 104);
        key(5, 8);
        waitFor("terms", () -> again.layer == 111);
        key(5, 8);
        // The exchange uses up all 5 gems: the shoes are held and no gem is left.
        waitFor("exchanged", () -> again.layer == 103 && held(4002) == 1 && held(3002) == 0);
        toWorld();
        // the cap worn in the helmet's place, the head (the equipment board's swap: 0x0306, then the worn suits'
        // bonuses again, 0x0313): its details show the set bonus not yet in force (one piece of two); with the shoes
        // on too (board place 5: slot 8) it is in force; the helmet goes back on
        ItemScreen2 items = CharacterJobs.characterEntry(1, ItemScreen2.class, 102, 101);
        key(22, 22); // from the bag's list to its tabs
        DeckEditScreen deck = CharacterJobs.equipmentBoard(items); // at its place 0: equipment slot 5
        swap(deck, "Nón Sáo Trang");
        key(5, 8);
        waitFor("its details", () -> shows(UiMessages.bonusPointsPrefix + "(2chiếc) Phòng ngự +30"));
        // The colour of the line while only one piece of the two is worn.
        assertEquals(9472088, setBonusColour());
        key(22, 22);
        // Five presses go from place 0 (the head) to place 5, which is equipment slot 8.
        for (int i = 0; i < 5; i++) {
            key(1, 6);
        }
        key(5, 8); // the empty place: what the bag has for it
        waitFor("the bag's items for it", () -> CharacterJobs.layer(deck) == 107);
        key(5, 8);
        key(5, 8);
        waitFor("worn", () -> Equipment.getInstance().getSlot(8) != null && CharacterJobs.layer(deck) == 103);
        key(5, 8);
        key(5, 8);
        // The colour changes once both pieces are worn.
        waitFor("in force", () -> setBonusColour() == 6974570);
        key(22, 22);
        // Five presses lead back to place 0, because swap() checks equipment slot 5.
        for (int i = 0; i < 5; i++) {
            key(3, 1);
        }
        swap(deck, "Mũ Da");
        assertEquals("", errors());
        toWorld();
    }

    /** Faces the merchant and opens his shop (its tabs). */
    static ItemSelectScreen shop() throws Exception {
        talkTo(3, 8);
        npcAction(1, 0);
        ItemSelectScreen shop = (ItemSelectScreen) top();
        waitFor("shop list", () -> shop.layer == 102);
        return shop;
    }

    /** From the shop's tabs: into the list, right to the lot, its description, buy it, the count typed, confirmed. */
    static void buy(ItemSelectScreen shop, int lot, int count) throws Exception {
        key(5, 8);
        // Lot 0 is the first. Each press moves one lot further along.
        for (int i = 0; i < lot; i++) {
            key(2, 5);
        }
        key(5, 8);
        key(5, 8); // how many?
        waitFor("count entry", () -> WidgetStack.getInstance().getTopKind() == 5);
        SocialJobs.digit(count);
        key(5, 8);
        waitFor("confirm", () -> shop.layer == 104);
        key(5, 8);
        waitFor("bought", () -> shop.layer == 103);
    }

    /** Faces the smith and opens the suit exchange's first list. */
    static ConsignScreen3 suitList() throws Exception {
        talkTo(5, 8);
        npcAction(524288, 0);
        ConsignScreen3 suit = (ConsignScreen3) top();
        // Waits for the group state's ready flag to clear as well as for the layer, before
        // stepping into the rows.
        waitFor("pieces", () -> suit.layer == 102 && !PacketRouter.getGroupState().ready);
        key(5, 8); // the first row
        waitFor("rows", () -> suit.layer == 107);
        key(5, 8); // into the list
        waitFor("list", () -> suit.layer == 101);
        return suit;
    }

    /** The colour of the set bonus's line in the details shown (Section: one for in force, another for not yet). */
    static int setBonusColour() {
        try {
            // The details box is read by field. Any failure, or a missing line, gives -1 so
            // waitFor keeps polling.
            Object details = get(MessageBox.getAltInstance(), "text");
            Object[] texts = (Object[]) get(details, "texts");
            for (int i = 0; i < texts.length; i++) {
                if (texts[i] != null && squeeze(texts[i].toString()).contains("Phòngngự+30")) {
                    // The values array runs parallel to texts, so the same index gives that line's
                    // colour.
                    return ((int[]) get(details, "values"))[i];
                }
            }
        } catch (Exception e) {
            // nothing shown yet
        }
        return -1;
    }

    /** On the equipment board's place: its details, its options, 1 (Đổi) the bag's items for it, the first worn. */
    static void swap(DeckEditScreen deck, String name) throws Exception {
        key(5, 8);
        key(5, 8);
        key(6, 49);
        waitFor("the bag's items for it", () -> CharacterJobs.layer(deck) == 107);
        key(5, 8);
        key(5, 8);
        // This only holds for the head place, since it checks equipment slot 5 by name.
        waitFor("worn", () -> name.equals(Equipment.getInstance().getSlot(5).getName()) && CharacterJobs.layer(deck) == 103);
        key(5, 8);
        waitFor("board", () -> CharacterJobs.layer(deck) == 101);
    }

    /** Opens the smith's forge in the mode (DeckEditor 0 inlay, 1 craft, 2 upgrade, 3 enchant). */
    static DeckEditor forge(int mode) throws Exception {
        // Goes back to the world first, so each mode opens from the world rather than from the
        // last forge screen.
        toWorld();
        talkTo(5, 8);
        npcAction(4096, mode);
        waitFor("forge", () -> top() instanceof DeckEditor);
        DeckEditor forge = (DeckEditor) top();
        waitFor("forge ready", () -> forge.layer == 101);
        return forge;
    }

    /** Picks the first bag item a forge slot offers: the list, the item's description, take it. */
    static void pickFirst(DeckEditor forge) throws Exception {
        key(5, 8);
        waitFor("bag items", () -> forge.layer == 107);
        key(5, 8);
        key(5, 8);
    }

    /** The step of the forge's recipe or option picker (odd: a list shown), -1 before it exists. */
    static int step(DeckEditor forge, String picker) {
        try {
            Object p = get(forge, picker);
            // Returns -1 while the picker is null or its field can't be read, so waitFor keeps
            // polling instead of failing.
            return p == null ? -1 : (Byte) get(p, "step");
        } catch (Exception e) {
            return -1;
        }
    }

    static void forgeResult(DeckEditor forge, String text) throws Exception {
        waitFor("confirm", () -> forge.layer == 104);
        key(5, 8);
        waitFor("result", () -> forge.layer == 103);
        assertTrue(shown(), shows(text));
    }

    // The smith's forge, each mode to its result: a red gem inlaid into the socket punched in J20 (the gem's
    // inlay takes 2 ores), which the bag's Gỡ bỏ then destroys, the socket free again; a large potion crafted from 3
    // potions (recipe picked from group and list); an upgrade asked for with nothing put in: the forge says materials
    // are missing before asking the server; the cloth armour upgraded with a stone, 3 ores and a luck charm, then
    // enchanted with the attack option (2 ores).
    @Test
    public void j21_forge() throws Exception {
        errors();
        DeckEditor forge = forge(0);
        pickFirst(forge); // the blade with its free socket
        waitFor("target", () -> forge.layer == 101);
        key(1, 6);
        pickFirst(forge); // the red gem
        // The gem is in place once the forge shows 3 slots.
        waitFor("inlay materials", () -> forge.layer == 101 && (Byte) at(forge, "slotCount") == 3);
        key(10, 48);
        forgeResult(forge, "Đã khảm Ngọc Đỏ vào Đao Thép.");
        // The gem fills the single socket, so the blade shows 0 free material slots.
        waitFor("socket used", () -> PrimaryList.getCurrent().find(2003, 1).info.getMaterialSlots() == 0);
        // the gem's entry in the blade's bonus table: the bag offers Gỡ bỏ, which destroys the gem (0x1436)
        toWorld();
        ItemScreen2 bag = CharacterJobs.characterEntry(1, ItemScreen2.class, 102, 101);
        CharacterJobs.bagOption(bag, "Đao Thép", 4); // Giám định, Gọi bán, Phân giải, Gỡ bỏ, Vứt bỏ
        waitFor("question", () -> shows(UiMessages.confirmUnequipDestroy) && CharacterJobs.layer(bag) == 104);
        key(5, 8);
        CharacterJobs.dismiss(bag, "Đã gỡ bỏ 1 ngọc khỏi Đao Thép, ngọc đã bị phá hủy.");
        // The socket is free again, and the gem's bonus table is gone along with the gem.
        assertEquals(1, PrimaryList.getCurrent().find(2003, 1).info.getMaterialSlots());
        assertNull(PrimaryList.getCurrent().find(2003, 1).info.getEffectTable());

        DeckEditor craft = forge(1);
        // With no recipe picked, the make key asks nothing and the forge stays at layer 101.
        key(10, 48); // make what? no recipe is picked yet: nothing is asked
        assertEquals(101, craft.layer);
        key(5, 8); // the recipe picker: groups
        waitFor("groups", () -> craft.layer == 111 && step(craft, "picker") == 1);
        key(5, 8); // Thuốc: its recipes
        waitFor("recipes", () -> step(craft, "picker") == 3);
        key(5, 8);
        waitFor("recipe", () -> craft.layer == 101 && (Byte) at(craft, "lockedCount") == 1);
        // Counted before crafting. The recipe uses 3 potions.
        int potions = held(1001);
        key(10, 48);
        forgeResult(craft, "Hợp thành Bình Máu Lớn thành công.");
        waitFor("made", () -> PrimaryList.getCurrent().find(1003, 1) != null);
        assertEquals(potions - 3, held(1001));

        DeckEditor upgrade = forge(2);
        key(10, 48); // upgrade what? nothing is put in yet
        // With nothing put in, the forge reports missing materials at layer 103 before any request
        // goes out.
        waitFor("missing", () -> upgrade.layer == 103);
        assertTrue(shown(), shows(UiMessages.missingMaterials));
        key(5, 8);
        waitFor("forge", () -> upgrade.layer == 101);
        pickFirst(upgrade); // the cloth armour
        waitFor("target", () -> upgrade.layer == 101);
        key(1, 6);
        pickFirst(upgrade); // the stone
        waitFor("upgrade materials", () -> upgrade.layer == 101 && ((InventoryItem[]) at(upgrade, "slots"))[2] != null);
        key(1, 6);
        key(1, 6); // an extra material slot: a luck charm adds 10 to the rate
        pickFirst(upgrade);
        // The count entry opens at 1, so a single charm is put in.
        waitFor("how many", () -> upgrade.layer == 107 && NumericEntry.getInstance().getValue() == 1);
        key(5, 8);
        waitFor("rate", () -> upgrade.layer == 101 && PacketRouter.getMinimapState().upgradeCost != null);
        // The charm's extra cost kind is 10, the amount it adds to the rate.
        assertEquals(10, PacketRouter.getMinimapState().upgradeCost.extraCostKind);
        // Counted before the upgrade. One charm is used.
        int charms = PrimaryList.getCurrent().find(3004, 1).getSlot();
        key(10, 48);
        forgeResult(upgrade, "Áo Vải được cường hóa lên +1.");
        waitFor("upgraded", () -> PrimaryList.getCurrent().find(2002, 1).info.getUpgradeLevel() == 1);
        assertEquals(charms - 1, PrimaryList.getCurrent().find(3004, 1).getSlot());

        DeckEditor enchant = forge(3);
        pickFirst(enchant); // the cloth armour
        waitFor("target", () -> enchant.layer == 101);
        key(1, 6);
        key(5, 8); // its options
        waitFor("options", () -> enchant.layer == 111 && step(enchant, "secondPicker") == 1);
        // The armour offers two enchant options. The first is picked.
        assertEquals(2, PacketRouter.getMinimapState().listCount);
        key(5, 8); // Tăng công
        waitFor("option", () -> enchant.layer == 101 && at(enchant, "title") != null);
        key(10, 48);
        forgeResult(enchant, "Áo Vải được phụ ma: Tăng công.");
        assertEquals("", errors());
        toWorld();
    }
}
