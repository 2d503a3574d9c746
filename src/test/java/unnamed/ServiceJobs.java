package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** The NPC service jobs J23-J28 and J42: depot, consignment market, bank, gift cards, recharge, item mall, gift code. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceJobs {
    /**
     * This role's TestWorld money slots: 0 is money; x1 shows that 2 is Xu and 1 is gift cards.
     */
    static final int ROLE = 5001;

    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
        // the world file's money: the job classes before this one spend some (a guild costs 10 gold); the client
        // learns the sum with the first money these jobs move
        TestWorld.setMoney(ROLE, 0, 123456);
    }

    static <T> T screen(Class<T> type) throws Exception {
        // Waits until the top screen is of this type, then returns it cast.
        waitFor(type.getSimpleName(), () -> type.isInstance(BattleState.getInstance().topScreen()));
        return type.cast(BattleState.getInstance().topScreen());
    }

    /**
     * Opens the NPC's menu, stepping onto its tile from above. The player walks on until the next key comes, so '#'
     * may land a few frames after it entered the tile; from above, the player's box still meets the NPC's tile for
     * twice as long as from below. ('#' away from an NPC is never released and every later key waits behind it.)
     */
    static ActionMenu talk(int x, int y) throws Exception {
        walkTo(x, y - 1);
        return talkTo(x, y);
    }

    /** How many items of the kind the bag holds. */
    static int inBag(int template) {
        int n = 0;
        for (int i = 0; i < PrimaryList.getCurrent().getCount(); i++) {
            InventoryItem it = PrimaryList.getCurrent().getItem(i);
            // Adds the stack sizes of all bag items of this template; gives 0 when there are none.
            n += it.info.getTemplateId() == template ? it.getSlot() : 0;
        }
        return n;
    }

    /** The text of a message box that a screen holds. */
    static String shownBy(Object box) {
        StringBuilder b = new StringBuilder();
        // A null entry counts as empty text, so the result never contains "null".
        for (Object t : (Object[]) field(field(box, "text"), "texts")) {
            b.append(t == null ? "" : t);
        }
        return b.toString();
    }

    // J23: the depot keeper's personal depot: its items and money come from the server; '1' takes the stack under the
    // cursor into the bag, on the bag page '1' stores one, '#' stores money (an empty amount is not sent), and back on
    // the depot page '#' takes money out. HoaSơn (at (3,14)) asks the player who looks at who stands near into his
    // guild: yes (0x1314), where he may not invite (0x1310 refused: no right); the keeper's third entry is the guild
    // depot, where a stack is stored; its third tab is the log (0x1362): who (a link) put in what
    @Test
    public void j23_depot() throws Exception {
        toWorld();
        // The result is ignored here, so the errors() check at the end covers only this test's own
        // steps.
        errors();
        talk(9, 8);
        npcAction(4, 0);
        DepotScreen depot = screen(DepotScreen.class);
        waitFor("depot contents", () -> depot.layer == 102);
        assertEquals(25000, PacketRouter.getGroupState().money);
        int bag = PrimaryList.getCurrent().getCount();
        key(5, 8);
        waitFor("list", () -> depot.layer == 101);
        key(6, 49);
        waitFor("taken", () -> depot.layer == 103);
        assertEquals(bag + 1, PrimaryList.getCurrent().getCount());
        // The server's depot string gives each stack as "template x count", then the depot money.
        assertEquals("2001x1 25000", TestWorld.depot(ROLE, 0));
        assertTrue(Game.get(depot, "dialog").toString(), shownBy(Game.get(depot, "dialog")).contains("Túi"));
        key(5, 8);
        waitFor("dialog closed", () -> depot.layer == 101);
        key(22, 22);
        waitFor("list hidden", () -> depot.layer == 102);
        key(2, 5); // the bag page
        waitFor("bag page", () -> depot.layer == 102 && depot.priority == 1);
        key(5, 8);
        waitFor("bag list", () -> depot.layer == 101);
        InventoryItem first = ((Inventory) get(depot, "deck")).getItem(0);
        // The stack is read before it is stored: storing the whole stack takes it out of the deck.
        String stored = "2001x1 " + first.info.getTemplateId() + "x" + first.getSlot() + " ";
        key(6, 49); // the first bag item that can be stored, the whole stack
        waitFor("stored", () -> depot.layer == 103);
        assertEquals(stored + 25000, TestWorld.depot(ROLE, 0));
        key(5, 8);
        waitFor("dialog closed", () -> depot.layer == 101);
        int money = TestWorld.money(ROLE, 0);
        key(12, 35); // '#': money into the depot
        waitFor("amount", () -> depot.layer == 0);
        // An empty amount sends nothing, and the amount entry stays open at layer 0.
        key(5, 8); // nothing typed: not sent
        assertEquals(0, depot.layer);
        key(6, 49); // 1 gold
        key(5, 8);
        waitFor("money stored", () -> shows("Đã gửi 10000"));
        // One gold is 10000: the depot goes from 25000 to 35000.
        assertEquals(stored + 35000, TestWorld.depot(ROLE, 0));
        waitFor("money", () -> money() == money - 10000);
        key(5, 8);
        waitFor("message closed", () -> depot.layer == 101);
        key(22, 22);
        key(0, 2); // the depot page: '#' takes money out
        waitFor("depot page", () -> depot.layer == 102 && depot.priority == 2);
        key(12, 35);
        waitFor("amount", () -> depot.layer == 0);
        key(2, 5);
        key(5, 53); // 5 silver
        key(5, 8);
        waitFor("money taken", () -> shows("Đã lấy"));
        // Five silver is 500: 35000 - 500 = 34500.
        assertEquals(stored + 34500, TestWorld.depot(ROLE, 0));
        // The player has 10000 less in total: 10000 stored, then 500 taken back.
        waitFor("money", () -> money() == money - 9500);
        key(5, 8);
        // At most three presses, stopping once the depot is no longer on top, so that an
        // unexpected screen cannot make this loop forever.
        for (int i = 0; i < 3 && BattleState.getInstance().topScreen() instanceof DepotScreen; i++) {
            key(22, 22);
        }
        waitFor("closed", () -> !(BattleState.getInstance().topScreen() instanceof DepotScreen));
        toWorld();
        walkTo(2, 14);
        SocialJobs.lookAround();
        toWorld();
        waitFor("invitation", () -> SocialJobs.queued() == 1);
        SocialJobs.digit(0);
        key(5, 8); // yes
        waitFor("in his guild", () -> "PhiVân".equals(PacketRouter.getCameraState().sourceName));
        SocialJobs.nearby(0, 6); // HoaSơn: exchange...
        SocialJobs.digit(2); // invite to the guild: a new member (Tân Binh) may not invite
        waitFor("no right", () -> SocialJobs.ticks("Bạn không có quyền này."));
        toWorld();
        talk(9, 8);
        npcAction(4, 2);
        DepotScreen guild = screen(DepotScreen.class);
        waitFor("guild depot", () -> guild.layer == 102);
        key(2, 5); // the bag page
        waitFor("bag page", () -> guild.layer == 102 && guild.priority == 1);
        key(5, 8);
        waitFor("bag list", () -> guild.layer == 101);
        InventoryItem item = ((Inventory) get(guild, "deck")).getItem(0);
        // The expected log line is built before the item is stored, while the stack is still in
        // the deck.
        String line = "KiếmKhách gửi vào " + item.getName() + " x" + item.getSlot();
        key(6, 49); // the first bag item that can be stored, the whole stack
        waitFor("stored", () -> guild.layer == 103);
        key(5, 8);
        waitFor("dialog closed", () -> guild.layer == 101);
        key(22, 22);
        key(2, 5); // the log
        waitFor("log", () -> guild.priority == 3 && guild.layer == 102);
        RichText[] log = (RichText[]) get(get(guild, "panel"), "items");
        assertEquals(1, log.length);
        // The log holds one rich-text entry; its pieces joined together must give the line built
        // above.
        assertEquals(line, String.join("", (String[]) get(log[0], "texts")));
        for (int i = 0; i < 3 && BattleState.getInstance().topScreen() instanceof DepotScreen; i++) {
            key(22, 22);
        }
        assertEquals("", errors());
        toWorld();
    }

    // J24: the market opens on the first category's lots; a search needs a category picked first; the first lot is
    // bought; a bag item is listed for sale (with no price the listing is not sent), shows under my listings and is
    // taken back
    @Test
    public void j24_market() throws Exception {
        toWorld();
        errors();
        talk(11, 8);
        npcAction(256, 0);
        ConsignScreen market = screen(ConsignScreen.class);
        waitFor("lots", () -> market.layer == 102);
        ItemTableData data = PacketRouter.getSoundState();
        // The first category opens with three lots; the search below narrows them to 2, and buying
        // one leaves 1.
        assertEquals(3, data.entryCount);
        key(8, 51); // '3' searches: no category picked yet
        waitFor("refused", () -> market.layer == 103);
        key(5, 8);
        waitFor("back", () -> market.layer == 102);
        key(5, 8);
        waitFor("categories", () -> market.layer == 0);
        key(6, 49); // '1': the keyword
        submit(market, "áo");
        waitFor("game", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(8, 51);
        waitFor("found", () -> market.layer == 0 && data.entryCount == 2);
        key(2, 5); // opens the category's branch
        key(2, 5);
        waitFor("lot list", () -> market.layer == 101);
        int money = money();
        int bag = PrimaryList.getCurrent().getCount();
        key(5, 8);
        waitFor("lot details", () -> market.layer == 110);
        key(5, 8);
        waitFor("buy?", () -> market.layer == 104);
        key(5, 8);
        waitFor("bought", () -> market.layer == 103);
        // The lot costs 450. It goes into a separate local because the wait condition can only
        // capture effectively final values.
        int paid = money - 450;
        waitFor("paid", () -> money() == paid);
        waitFor("in the bag", () -> PrimaryList.getCurrent().getCount() == bag + 1);
        assertEquals(1, data.entryCount);
        key(5, 8);
        waitFor("message closed", () -> market.layer == 101);
        key(22, 22);
        key(22, 22);
        waitFor("tabs", () -> market.layer == 102);
        key(2, 5); // the sell page
        ConsignScreen2 sell = screen(ConsignScreen2.class);
        key(5, 8);
        waitFor("bag list", () -> sell.layer == 101);
        InventoryItem first = ((Inventory) get(sell, "itemList")).getItem(0);
        int kind = first.info.getTemplateId();
        int held = inBag(kind);
        // The whole stack is listed, so the bag should lose this many of the kind.
        int listed = first.getSlot();
        key(5, 8); // the first bag item, the whole stack
        waitFor("item details", () -> sell.layer == 104);
        key(5, 8);
        waitFor("count and price", () -> sell.layer == 108);
        key(1, 6); // the price
        key(5, 8); // no price yet: not listed
        assertEquals(108, sell.layer);
        key(2, 5); // silver
        key(5, 53); // 5 silver
        // The listing fee is 100.
        int feePaid = money() - 100;
        key(5, 8);
        screen(MessageScreen.class);
        waitFor("fee paid", () -> money() == feePaid);
        waitFor("listed", () -> inBag(kind) == held - listed);
        key(5, 8);
        waitFor("fee shown", () -> BattleState.getInstance().topScreen() == sell);
        key(22, 22);
        waitFor("tabs", () -> sell.layer == 102);
        key(2, 5); // my listings
        TradeScreen mine = screen(TradeScreen.class);
        waitFor("my lots", () -> mine.layer == 102);
        assertEquals(1, data.slotList.getCount());
        int held2 = PrimaryList.getCurrent().getCount();
        key(5, 8);
        waitFor("lot list", () -> mine.layer == 101);
        key(5, 8);
        waitFor("lot details", () -> mine.layer == 110);
        key(5, 8);
        waitFor("take back?", () -> mine.layer == 104);
        key(5, 8);
        // Taking the lot back returns it to the bag as one more entry.
        waitFor("taken back", () -> mine.layer == 103);
        waitFor("back in the bag", () -> PrimaryList.getCurrent().getCount() == held2 + 1);
        key(5, 8);
        key(22, 22);
        key(22, 22);
        waitFor("closed", () -> !(BattleState.getInstance().topScreen() instanceof TradeScreen));
        assertEquals("", errors());
        toWorld();
    }

    /** A field of the game's object (for the conditions waited for). */
    static Object field(Object o, String name) {
        try {
            // Wraps the checked exception from get so that this can be called inside the wait
            // conditions.
            return get(o, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int money() {
        // This is the money as the client sees it; TestWorld.money is the server's side.
        return Battlefield.getInstance().getPlayer().getMoney();
    }

    // J25: the banker lends 10 gold (the 100 gold offer wants Xu put down, which the account has not); the loan is
    // repaid with money (repaying with Xu is refused); 5 gold go into a 7-day deposit (an empty amount is refused)
    @Test
    public void j25_bank() throws Exception {
        toWorld();
        errors();
        talk(13, 8);
        npcAction(2097152, 0);
        BankScreen loan = screen(BankScreen.class);
        waitFor("loan offers", () -> (Byte) field(loan, "state") == 101);
        key(2, 5); // the 100 gold offer
        // The index reads 100 for the 100 gold offer.
        assertEquals(100, get(loan, "categoryIndex"));
        key(21, 21);
        waitFor("refused", () -> shows("Không đủ Xu để đặt cọc."));
        key(5, 8);
        key(0, 2); // the 10 gold offer
        int money = money();
        key(21, 21);
        waitFor("lent", () -> shows("Đã vay 10 vàng."));
        // 10 gold is 100000.
        waitFor("money", () -> money() == money + 100000);
        key(5, 8);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(2097152, 1);
        BankScreen repay = screen(BankScreen.class);
        waitFor("the loan", () -> (Byte) field(repay, "state") == 101);
        key(1, 6); // repay with Xu
        key(5, 8);
        waitFor("repay with Xu?", () -> (Byte) field(repay, "state") == 104);
        key(5, 8);
        waitFor("refused", () -> shows("Không đủ Xu để trả nợ."));
        key(5, 8);
        key(3, 1); // repay with money
        key(5, 8);
        waitFor("repay?", () -> (Byte) field(repay, "state") == 104);
        key(5, 8);
        waitFor("repaid", () -> shows("Đã trả xong khoản vay."));
        // The loan plus 1 gold is paid back: +100000 - 110000 = -10000 from where the test
        // started.
        waitFor("money", () -> money() == money - 10000);
        key(5, 8);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(2097152, 2);
        BankScreen deposit = screen(BankScreen.class);
        waitFor("deposit terms", () -> (Byte) field(deposit, "state") == 101);
        key(21, 21); // no amount typed
        waitFor("refused", () -> (Byte) field(deposit, "state") == 103 && shows(UiMessages.amountInputError));
        key(5, 8);
        key(5, 53); // 5 gold
        key(21, 21);
        waitFor("deposited", () -> shows("Đã gửi 5 vàng, kỳ hạn 7 ngày."));
        // 5 gold deposited: -10000 - 50000 = -60000.
        waitFor("money", () -> money() == money - 60000);
        key(5, 8);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        assertEquals("", errors());
        toWorld();
    }

    // J26: the deposits: the one fallen due is drawn with its interest; gift cards to Xu: the account has no gift
    // cards, and the code says so before anything is sent
    @Test
    public void j26_depositsAndCards() throws Exception {
        toWorld();
        errors();
        talk(13, 8);
        npcAction(2097152, 3);
        RechargeScreen3 records = screen(RechargeScreen3.class);
        waitFor("deposits", () -> (Byte) field(records, "phase") == 101);
        // Three deposits are listed; drawing the one that fell due leaves two.
        assertEquals(3, ((ArchiveIndex) get(records, "item")).count);
        int money = money();
        key(5, 8);
        waitFor("details", () -> (Byte) field(records, "phase") == 111);
        key(5, 8);
        waitFor("draw?", () -> (Byte) field(records, "phase") == 104);
        key(5, 8);
        waitFor("drawn", () -> shows("Đã rút 54000 đồng."));
        waitFor("money", () -> money() == money + 54000);
        key(5, 8);
        waitFor("deposits again", () -> (Byte) field(records, "phase") == 101);
        assertEquals(2, ((ArchiveIndex) get(records, "item")).count);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(2097152, 4);
        RechargeScreen2 cards = screen(RechargeScreen2.class);
        waitFor("rate", () -> cards.layer == 101);
        key(6, 49); // 1 gift card
        key(21, 21);
        waitFor("no gift cards", () -> cards.layer == 103 && shows(UiMessages.notEnoughCards));
        // Gift card slot 1 is still 0: the client refuses before anything is sent.
        assertEquals(0, TestWorld.money(ROLE, 1));
        key(5, 8);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        assertEquals("", errors());
        toWorld();
    }

    // J42: a gift code of the wrong length is refused by the code, an unknown one by the server, the world file's code
    // gives its item and money (in any case); the envoy's rewards: the first one is taken into the bag
    @Test
    public void j42_giftCode() throws Exception {
        toWorld();
        errors();
        talk(1, 16);
        npcAction(65537, 0);
        RoleScreen code = screen(RoleScreen.class);
        // Too short: refused by the client, without going to the server.
        submit(code, "ABC");
        waitFor("wrong length", () -> code.layer == 103 && shownBy(field(code, "dialog")).equals(UiMessages.wrongCodeLength));
        key(5, 8);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(65537, 0);
        RoleScreen unknown = screen(RoleScreen.class);
        // The right length but unknown, so the server refuses it.
        submit(unknown, "KHONGCOMANAYDAU");
        waitFor("refused", () -> unknown.layer == 103);
        assertEquals("Mã đổi không hợp lệ.", shownBy(get(unknown, "dialog")));
        key(5, 8);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(65537, 0);
        RoleScreen good = screen(RoleScreen.class);
        int money = money();
        int swords = inBag(2001);
        submit(good, "tanthu2024abcde");
        waitFor("accepted", () -> good.layer == 103);
        assertEquals("Đổi mã thành công: nhận Kiếm Sắt x1.", shownBy(get(good, "dialog")));
        waitFor("item", () -> inBag(2001) == swords + 1);
        // The code gives 1 gold (10000) along with the sword.
        waitFor("money", () -> money() == money + 10000);
        key(5, 8);
        waitFor("closed", () -> BattleState.getInstance().topScreen() instanceof ActionMenu);
        npcAction(65536, 0);
        RoleScreen rewards = screen(RoleScreen.class);
        waitFor("rewards", () -> rewards.layer == 101);
        assertEquals(2, PacketRouter.getGroupState().listCount);
        int potions = inBag(1001);
        key(5, 8);
        waitFor("reward text", () -> rewards.layer == 110);
        key(5, 8);
        waitFor("taken", () -> rewards.layer == 103);
        waitFor("in the bag", () -> inBag(1001) == potions + 5);
        key(5, 8);
        // The wait code calls state 1 the map, which is where the screens have all closed.
        waitFor("closed", () -> AudioManager.getInstance().getState() == 1);
        assertEquals("", errors());
        toWorld();
    }

    /** Opens MainMenu's home row (left soft key), its character row (entry 1) and that row's mall entry (4). */
    static SkillScreen mallMenu() throws Exception {
        key(21, 21);
        waitFor("main menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        // Entry 1 is the character row, and its entry 4 is the mall.
        pick(row, 1);
        pick(row, 4);
        return screen(SkillScreen.class);
    }

    // J28: the mall's greeting, its notes page, the goods of the first page; buying with Xu: the account has none,
    // and the server's refusal is shown
    @Test
    public void j28_itemMall() throws Exception {
        toWorld();
        errors();
        SkillScreen menu = mallMenu();
        key(5, 8); // the mall
        ReaderScreen reader = screen(ReaderScreen.class);
        waitFor("greeting", () -> reader.layer == 101);
        key(1, 6); // the notes
        key(5, 8);
        waitFor("notes", () -> reader.layer == 6);
        key(5, 8);
        waitFor("back", () -> reader.layer == 101);
        key(3, 1);
        key(5, 8);
        UnitDetailScreen mall = screen(UnitDetailScreen.class);
        waitFor("goods", () -> mall.layer == 102);
        // The first page of goods holds two.
        assertEquals(2, PacketRouter.getRegionState().slotGroups[0].getCount());
        key(5, 8);
        waitFor("goods list", () -> mall.layer == 101);
        key(5, 8);
        waitFor("good details", () -> mall.layer == 104);
        key(5, 8);
        waitFor("pay with", () -> mall.layer == 105);
        key(5, 8); // with Xu
        waitFor("refused", () -> mall.layer == 103 && shows("Không đủ Xu."));
        // Xu slot 2 stays 0: the purchase was refused by the server.
        assertEquals(0, TestWorld.money(ROLE, 2));
        key(5, 8);
        waitFor("goods list", () -> mall.layer == 101);
        // the details on the next page are of its good under the cursor, not of the row left on this page
        key(2, 5); // the second good
        key(22, 22);
        key(2, 5); // the next page: one good
        key(5, 8);
        waitFor("goods list", () -> mall.layer == 101);
        assertTrue(shownBy(mall.infoDialog).contains("Quặng Sắt"));
        key(22, 22);
        key(0, 2);
        key(5, 8);
        waitFor("goods list", () -> mall.layer == 101);
        key(22, 22);
        key(22, 22);
        waitFor("greeting", () -> BattleState.getInstance().topScreen() == reader);
        key(22, 22);
        waitFor("menu", () -> BattleState.getInstance().topScreen() == menu);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        assertEquals("", errors());
        toWorld();
    }

    // J27: the recharge menu from the character row's mall entry. (a) SMS: the terms are read once (RMS "121"
    // remembers it), the send fails through the JSR-120 stand-in and the code says so; (b) scratch card: an empty serial
    // is refused by the code, a typed card by the server; (c) from MainMenuScreen, Xu to gift cards: the account has no
    // Xu. Nothing is paid.
    @Test
    public void j27_recharge() throws Exception {
        toWorld();
        errors();
        SkillScreen menu = mallMenu();
        key(1, 6); // the recharge
        key(5, 8);
        RechargeScreen recharge = screen(RechargeScreen.class);
        waitFor("recharge menu", () -> recharge.layer == 0);
        key(1, 6); // SMS
        key(5, 8);
        waitFor("SMS", () -> recharge.layer == 1);
        key(21, 21);
        waitFor("terms", () -> recharge.layer == 4);
        key(5, 8);
        waitFor("read", () -> recharge.layer == 1);
        javax.microedition.rms.RecordStore rms = javax.microedition.rms.RecordStore.openRecordStore("121", false);
        // Record 1 now holds 1, so the SMS terms will not be shown again.
        assertEquals(1, rms.getRecord(1)[0]); // the SMS terms were read
        rms.closeRecordStore();
        key(21, 21);
        waitFor("amounts", () -> recharge.layer == 8);
        key(5, 8);
        key(5, 8); // send
        waitFor("not sent", () -> recharge.layer == 9 && GameSettings.sendCount == 2);
        waitFor("shown", () -> shows(UiMessages.cardRequestRetry));
        // Only ClassNotFoundException lines are allowed, because the emulator has no SMS protocol.
        for (String line : errors().split("\n")) { // MicroEmulator says it has no sms protocol
            assertTrue(line, line.isEmpty() || line.contains("ClassNotFoundException"));
        }
        key(5, 8);
        waitFor("amounts", () -> recharge.layer == 8);
        key(22, 22);
        waitFor("recharge menu", () -> recharge.layer == 0);
        key(1, 6); // scratch card
        key(5, 8);
        waitFor("card", () -> recharge.layer == 1);
        key(21, 21);
        key(5, 8); // the card terms
        waitFor("read", () -> recharge.layer == 1);
        key(21, 21);
        waitFor("card form", () -> recharge.layer == 5);
        key(21, 21); // nothing typed
        waitFor("refused", () -> shows(UiMessages.cardNumberEmpty));
        key(5, 8);
        key(1, 6);
        key(5, 8);
        // The serial and the PIN, typed into the card form's two fields.
        submit(recharge, "12345678901", "987654321012");
        waitFor("game", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(21, 21);
        key(5, 8); // confirm: 0x1202
        waitFor("card refused", () -> shows("Thẻ không hợp lệ hoặc đã được sử dụng."));
        key(5, 8);
        key(22, 22);
        waitFor("recharge menu", () -> recharge.layer == 0);
        key(22, 22);
        waitFor("menu", () -> BattleState.getInstance().topScreen() == menu);
        key(22, 22);
        waitFor("closed", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        // At most three presses, stopping once the map is back.
        for (int i = 0; i < 3 && AudioManager.getInstance().getState() != 1; i++) {
            key(22, 22); // the home row, then the map
        }
        waitFor("map", () -> AudioManager.getInstance().getState() == 1);
        key(22, 22); // the social row: its first entry is MainMenuScreen
        waitFor("main menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 0);
        MainMenuScreen hub = screen(MainMenuScreen.class);
        pick((ButtonRow) get(hub, "input"), 2);
        RechargeScreen exchange = screen(RechargeScreen.class);
        waitFor("exchange", () -> exchange.layer == 7);
        key(6, 49); // 1 Xu
        key(21, 21);
        waitFor("no Xu", () -> shows(UiMessages.insufficientXu));
        // Neither gift cards nor Xu were credited.
        assertEquals(0, TestWorld.money(ROLE, 1) + TestWorld.money(ROLE, 2));
        key(5, 8);
        key(22, 22);
        waitFor("hub", () -> BattleState.getInstance().topScreen() == hub);
        key(22, 22);
        assertEquals("", errors());
        toWorld();
    }

    /** Opens the mall from the character row and its goods list; returns the mall screen, on its first good. */
    static UnitDetailScreen mallGoods() throws Exception {
        mallMenu();
        key(5, 8);
        ReaderScreen reader = screen(ReaderScreen.class);
        waitFor("greeting", () -> reader.layer == 101);
        key(5, 8);
        UnitDetailScreen mall = screen(UnitDetailScreen.class);
        waitFor("goods", () -> mall.layer == 102);
        key(5, 8);
        waitFor("goods list", () -> mall.layer == 101);
        return mall;
    }

    /** Buys the good under the cursor, paying with the given entry of the payment menu (0 Xu, 1 gift cards). */
    static void buy(UnitDetailScreen mall, int pay) throws Exception {
        key(5, 8);
        waitFor("good details", () -> mall.layer == 104);
        key(5, 8);
        waitFor("pay with", () -> mall.layer == 105);
        // The cursor moves down once for each entry: 0 stays on Xu, 1 moves to gift cards.
        for (int i = 0; i < pay; i++) {
            key(1, 6);
        }
        key(5, 8);
        waitFor("answer", () -> mall.layer == 103);
    }

    static void closeScreens() throws Exception {
        // Up to eight presses; the count is bounded so a screen that will not close makes the wait
        // fail rather than loop.
        for (int i = 0; i < 8 && AudioManager.getInstance().getState() != 1; i++) {
            key(22, 22);
        }
        waitFor("map", () -> AudioManager.getInstance().getState() == 1);
    }

    // Billing: short of gift cards in the mall, the server also offers the recharge (0x1507), and that notice opens
    // the recharge screen. Then, with Xu this test gives (nothing in a run does), the other branches: Xu become gift
    // cards (0x1206, 0x1208 on closing) and gift cards buy in the mall.
    @Test
    public void x1_billingBranches() throws Exception {
        toWorld();
        errors();
        UnitDetailScreen mall = mallGoods();
        buy(mall, 1);
        assertTrue(shows("Không đủ Thẻ quà."));
        key(5, 8);
        closeScreens();
        java.util.Vector<?> effects = (java.util.Vector<?>) get(EffectManager.getInstance(), "effects");
        // The server's recharge offer arrives as one queued dialog after the screens close.
        waitFor("recharge offer", () -> effects.size() == 1);
        Dialog notice = (Dialog) effects.elementAt(0);
        assertEquals("Mua Bình Máu cần 3 Thẻ quà.", shownBy(get(notice, "text")));
        key(5, 8);
        waitFor("gift cards short", () -> shownBy(field(notice, "text")).equals(UiMessages.noCardMessage));
        key(5, 8);
        RechargeScreen offer = screen(RechargeScreen.class);
        waitFor("recharge menu", () -> offer.layer == 0);
        closeScreens();
        // The Xu given here are only for this test; the finally block zeroes both the Xu and the
        // gift cards they turn into, so the classes after this see none.
        try {
            TestWorld.setMoney(ROLE, 2, 5);
            key(22, 22);
            waitFor("main menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
            pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 0);
            MainMenuScreen hub = screen(MainMenuScreen.class);
            pick((ButtonRow) get(hub, "input"), 2);
            RechargeScreen exchange = screen(RechargeScreen.class);
            // Waits until the client shows the 5 Xu, so the exchange works from the new balance.
            waitFor("Xu shown", () -> exchange.layer == 7 && Battlefield.getInstance().getPlayer().getBoundMoney() == 5);
            key(6, 49); // 1 Xu
            key(21, 21);
            key(5, 8);
            waitFor("exchanged", () -> (Byte) field(exchange, "rechargeMode") == 10);
            // 1 Xu becomes 10 gift cards.
            assertEquals(10, TestWorld.money(ROLE, 1));
            key(22, 22); // done: 0x1208, every screen closes
            waitFor("map", () -> AudioManager.getInstance().getState() == 1);
            waitFor("balances", () -> Battlefield.getInstance().getPlayer().getGiftMoney() == 10);
            UnitDetailScreen mall2 = mallGoods();
            int potions = inBag(1001);
            buy(mall2, 1);
            assertTrue(shows("Mua thành công Bình Máu x10."));
            waitFor("bought", () -> inBag(1001) == potions + 10);
            // The potions cost 3 gift cards: 10 - 3 = 7.
            assertEquals(7, TestWorld.money(ROLE, 1));
            key(5, 8);
            closeScreens();
        } finally {
            TestWorld.setMoney(ROLE, 1, 0);
            TestWorld.setMoney(ROLE, 2, 0);
        }
        assertEquals("", errors());
        toWorld();
    }
}
