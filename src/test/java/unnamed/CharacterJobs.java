package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Jobs J14-J18, J41, J45: the character's own screens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CharacterJobs {
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    @Before
    public void onMap() throws Exception {
        toWorld();
    }

    /** MainMenu's home row and its entry; for the character submenu (home #1) its entry too. */
    static void homeEntry(int home, int sub) throws Exception {
        // Key 21 opens the main menu, which the wait below checks before picking.
        key(21, 21);
        waitFor("main menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(row, home);
        // A negative sub is for home entries that open their screen directly (home #2 and #5).
        if (sub >= 0) {
            pick(row, sub);
        }
    }

    static boolean menuFlag(String name) {
        try {
            // The cast needs the named field to be a boolean.
            return (Boolean) get(MainMenu.getInstance(), name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the character entry (MainMenu home #1) and, from its first page (layer {@code page}), goes into its
     * list (layer {@code list}); a screen may open straight on the list.
     */
    static <T extends UiNode> T characterEntry(int sub, Class<T> type, int page, int list) throws Exception {
        homeEntry(1, sub);
        waitFor(type.getSimpleName(), () -> type.isInstance(top()));
        T screen = type.cast(top());
        // Five frames let a screen that opens straight on its list reach it before its layer
        // decides whether fire is pressed.
        frames(5);
        // Fire is pressed only on the page layer, so a screen already on its list gets no extra
        // key.
        if (layer(screen) == page) {
            key(5, 8);
        }
        waitFor("its list", () -> layer(screen) == list);
        return screen;
    }

    static int layer(Object screen) throws Exception {
        // The Number cast lets the layer field be a byte, short or int.
        return ((Number) get(screen, "layer")).intValue();
    }

    static int bagIndex(String name) {
        Inventory bag = PrimaryList.getCurrent();
        for (int i = 0; i < bag.getCount(); i++) {
            // The first stack with that name; -1 when there is none.
            if (bag.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** How many stacks of that name the bag holds. */
    static int stacks(String name) {
        int n = 0;
        Inventory bag = PrimaryList.getCurrent();
        for (int i = 0; i < bag.getCount(); i++) {
            n += bag.getItem(i).getName().equals(name) ? 1 : 0;
        }
        return n;
    }

    static int count(String name) {
        int n = 0;
        Inventory bag = PrimaryList.getCurrent();
        for (int i = 0; i < bag.getCount(); i++) {
            // Sums getSlot() over every matching stack, where stacks() counts the stacks
            // themselves.
            n += bag.getItem(i).getName().equals(name) ? bag.getItem(i).getSlot() : 0;
        }
        return n;
    }

    /** In the open bag's list: moves to the item, shows it (fire), opens its options (fire) and picks one (digit). */
    static void bagOption(ItemScreen2 bag, String name, int digit) throws Exception {
        PagedMenu list = (PagedMenu) get(bag, "itemList");
        int index = bagIndex(name);
        // At most 40 moves; a name missing from the bag gives index -1, which the assertion below
        // reports with that name.
        for (int i = 0; i < 40 && list.getPosition() != index; i++) {
            key(list.getPosition() < index ? 2 : 0, list.getPosition() < index ? 5 : 2);
        }
        assertEquals(name, index, list.getPosition());
        // The first fire shows the item and the second opens its options.
        key(5, 8);
        key(5, 8);
        waitFor("options", () -> layer(bag) == 105);
        // Digits 1, 2 and 3 have their own key codes; raw 48 + digit is the digit's character,
        // e.g. 2 gives key(3, 50).
        key(digit == 1 ? 6 : digit == 2 ? 3 : digit == 3 ? 8 : 0, 48 + digit);
    }

    static int layer(UiNode n) {
        try {
            // The cast picks the throwing overload; without it this method would call itself until
            // the stack overflows.
            return layer((Object) n);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** From the bag's tabs (after the right soft key in its list), right to the equipment tab and into its board. */
    static DeckEditScreen equipmentBoard(ItemScreen2 bag) throws Exception {
        waitFor("tabs", () -> layer(bag) == 102);
        key(2, 5);
        waitFor("equipment", () -> top() instanceof DeckEditScreen);
        DeckEditScreen deck = (DeckEditScreen) top();
        key(5, 8);
        waitFor("board", () -> layer(deck) == 101);
        return deck;
    }

    /** Closes the message the screen shows and waits until its list is back (layer 101). */
    static void dismiss(UiNode screen, String text) throws Exception {
        // The text alone is not enough: fire is pressed only once the message layer (103) is up.
        waitFor(text, () -> shows(text) && layer(screen) == 103);
        key(5, 8);
        waitFor("list again", () -> layer(screen) == 101);
    }

    // J14: the bag (MainMenu home #1, character entry 1): a potion used (0x0304), the armour worn from the bag
    // (0x0306), an item advertised in a chat channel (0xEE12), the amulet identified with the scroll (0x0326), the
    // chest opened (0x0330), the fruit used after its question (0x0332), the leather armour decomposed (0x1404), the
    // bag sorted (0x0310), then on the equipment tab (DeckEditScreen) the armour taken off again (0x0308): each time
    // the client's bag and the server's agree
    @Test
    public void j14_bag() throws Exception {
        errors();
        ItemScreen2 bag = characterEntry(1, ItemScreen2.class, 102, 101);

        int potions = count("Bình Máu");
        int stored = TestWorld.bagCount(5001, "Bình Máu");
        BattleScene2 me = Battlefield.getInstance().getPlayer();
        // Setting the hit points 110 under the total, e.g. 230 of 340, leaves room for the
        // potion's 100.
        int hurt = me.getSprite().getTotalB() - 110; // above the automatic potion's line (60%)
        me.addPrimary(hurt);
        bagOption(bag, "Bình Máu", 2); // Giám định, Sử dụng, Gọi bán, Gỡ bỏ (its bonus table)
        dismiss(bag, "Đã sử dụng [Bình Máu].");
        assertEquals(potions - 1, count("Bình Máu"));
        // The server's bag changes when its reply is handled, so it is waited for, not asserted.
        waitFor("server count", () -> TestWorld.bagCount(5001, "Bình Máu") == stored - 1);

        // Stacks, not items, are counted, because the armour stays one item per stack.
        int coats = stacks("Áo Vải"); // (other jobs may have left more than one)
        bagOption(bag, "Áo Vải", 2); // Giám định, Trang bị, Gọi bán, Vứt bỏ
        dismiss(bag, "Đã trang bị [Áo Vải"); // (+1 once the forge job has upgraded it)
        assertEquals(coats - 1, stacks("Áo Vải"));
        // Slot 4 holds the body armour.
        assertEquals("Áo Vải", Equipment.getInstance().getSlot((byte) 4).getName());

        bagOption(bag, "Quặng Sắt", 2); // Giám định, Gọi bán
        waitFor("channels", () -> layer(bag) == 7);
        key(5, 8);
        dismiss(bag, "Đã gọi bán [Quặng Sắt].");

        bagOption(bag, "Bùa Cổ", 1); // Giám định, Trang bị, Gọi bán
        waitFor("identified", () -> shows("Bùa Cổ Hộ Mệnh") && layer(bag) == 101); // its details
        key(22, 22);
        // Identifying renames the amulet and uses up the scroll, so neither old name is left in
        // the client's bag or the server's.
        assertEquals(-1, bagIndex("Bùa Cổ"));
        assertEquals(-1, bagIndex("Quyển Giám Định"));
        assertEquals(0, TestWorld.bagCount(5001, "Quyển Giám Định"));

        int money = me.getMoney();
        int ores = count("Quặng Sắt");
        bagOption(bag, "Bảo Rương", 2); // Giám định, Mở ra, Gọi bán
        dismiss(bag, UiMessages.openTreasureSuccessMsg);
        // The whole shown text is the message when one of the two loot lines is absent.
        assertTrue(shown(), shows("Bùa Cổ*1") && shows("Bình Máu*2"));
        assertEquals(-1, bagIndex("Bảo Rương"));
        assertEquals(1, stacks("Bùa Cổ"));
        // The chest's money arrives after its message, so it is waited for.
        waitFor("its money", () -> me.getMoney() == money + 20000);

        // Unit.hit holds the free attribute points, so the fruit's 2 points show up there.
        int free = me.createInfo().hit;
        bagOption(bag, "Quả Tiềm Năng", 2); // Giám định, Sử dụng, Gọi bán
        waitFor("question", () -> shows("Xác định sử dụng Quả Tiềm Năng?") && layer(bag) == 104);
        key(5, 8);
        dismiss(bag, "Đã dùng [Quả Tiềm Năng]: nhận 2 điểm tiềm năng.");
        assertEquals(-1, bagIndex("Quả Tiềm Năng"));
        assertEquals(free + 2, me.createInfo().hit);

        bagOption(bag, "Giáp Da", 3); // Giám định, Gọi bán, Phân giải, Vứt bỏ
        waitFor("question", () -> shows(UiMessages.confirmDecompose) && layer(bag) == 104);
        key(5, 8);
        dismiss(bag, "Phân giải Giáp Da: nhận Quặng Sắt x2, Ngọc Đỏ x1.");
        assertEquals(-1, bagIndex("Giáp Da"));
        assertEquals(ores + 2, count("Quặng Sắt"));

        key(11, 42); // '*' sorts
        dismiss(bag, "Hoàn thành sắp xếp thùng đồ.");
        // After sorting, the potion is the first stack.
        assertEquals(0, bagIndex("Bình Máu"));

        key(22, 22); // back to the tabs, right to the equipment
        DeckEditScreen deck = equipmentBoard(bag);
        key(1, 6);
        key(1, 6); // board slot 2: the body armour
        key(5, 8); // its description
        key(5, 8); // its options: Đổi, Gỡ, Gọi bán
        key(3, 50);
        waitFor("taken off", () -> shows("Áo Vải"));
        assertNull(Equipment.getInstance().getSlot((byte) 4));
        waitFor("back in the bag", () -> stacks("Áo Vải") == coats);
        assertEquals("", errors());
        toWorld();
        // The potion's hit points are applied only once the map runs again.
        waitFor("Bình Máu's 100 hit points", () -> me.getPrimaryCount() >= hurt + 100); // once the map runs again
    }
    // The bag's refusals and its amulet slot: the armour needing level 20 is refused by the server (its text shown,
    // the armour stays in the bag); a potion needs no identifying (0x0326 answered 2: the client's own text); the
    // chest's amulet can't be worn before it is identified (0x0319 status 5), nor identified with no scroll left
    // (0x0327 status 3); the amulet goes to the spare slots (0x0318) and, on the equipment tab, back to the bag (0x0314)
    @Test
    public void j14_bagRefusalsAndAmulet() throws Exception {
        errors();
        ItemScreen2 bag = characterEntry(1, ItemScreen2.class, 102, 101);
        bagOption(bag, "Giáp Sắt", 2); // Giám định, Trang bị, Gọi bán, Vứt bỏ
        waitFor("refused", () -> shows("Cần đạt cấp 20 mới trang bị được.") && layer(bag) == 103);
        key(5, 8);
        waitFor("list again", () -> layer(bag) == 101);
        assertTrue(bagIndex("Giáp Sắt") >= 0);

        bagOption(bag, "Bình Máu", 1);
        dismiss(bag, UiMessages.itemNoAppraisalNeeded);

        bagOption(bag, "Bùa Cổ", 2); // the chest's (j14_bag): Giám định, Trang bị, Gọi bán
        dismiss(bag, UiMessages.cannotEquipUnappraised);
        bagOption(bag, "Bùa Cổ", 1);
        dismiss(bag, UiMessages.needAppraisalScroll);
        assertTrue(bagIndex("Bùa Cổ") >= 0);

        bagOption(bag, "Hộ Phù", 2); // Giám định, Trang bị, Gọi bán
        dismiss(bag, "Đã trang bị [Hộ Phù].");
        assertEquals(-1, bagIndex("Hộ Phù"));
        assertEquals("Hộ Phù", SecondaryList.getCurrent().getItem(0).getName());

        key(22, 22);
        DeckEditScreen deck = equipmentBoard(bag);
        key(2, 5); // the right column, down to its last place: the spare slots (board place 11)
        for (int i = 0; i < 5; i++) {
            key(1, 6);
        }
        key(5, 8); // the spare list
        waitFor("spares", () -> layer(deck) == 0);
        key(5, 8); // Hộ Phù: its description
        key(5, 8); // its menu: Gỡ
        key(6, 49);
        waitFor("taken off", () -> shows("Hộ Phù"));
        waitFor("in the bag", () -> bagIndex("Hộ Phù") >= 0);
        assertEquals(0, SecondaryList.getCurrent().getCount());
        assertEquals("", errors());
        toWorld();
    }

    // J15: the attributes (character entry 0, CharacterScreen): a point on strength sent (0x0202) and taken by the
    // server (the role data comes back: strength up, a free point less); the HP threshold of the automatic potions
    // set to 50%: below it, the world scene drinks a potion (0x0304) by itself, which restores 100 hit points
    @Test
    public void j15_attributes() throws Exception {
        errors();
        CharacterScreen screen = characterEntry(0, CharacterScreen.class, 102, 101);
        Unit me = Battlefield.getInstance().getPlayer().createInfo();
        // Unit.attack holds strength and Unit.hit the free points.
        int strength = me.attack;
        int free = me.hit;
        tap(2, 5); // strength +1
        key(21, 21);
        waitFor("confirm", () -> layer(screen) == 104);
        key(5, 8);
        waitFor("points added", () -> shows("Tăng điểm thành công") && layer(screen) == 103);
        me = Battlefield.getInstance().getPlayer().createInfo(); // the role data (0x0201) came anew
        assertEquals(strength + 1, me.attack);
        assertEquals(free - 1, me.hit);
        key(5, 8);
        waitFor("rows again", () -> layer(screen) == 101);
        key(1, 6);
        // 34 and 39 raised by 35% are 45.9 and 52.65, shown rounded down as 45-52.
        key(5, 8); // the damage summary (cursor 1): the base attack's span (34-39 at level 12), +35% strength
        waitFor("summary", () -> shows(UiMessages.physicalDamageLabel + "45-52"));
        key(5, 8);
        for (int i = 0; i < 3; i++) {
            key(1, 6); // down to the HP threshold row (cursor 5)
        }
        // Set to 40 first, so one press right proves a step of 10 to 50.
        GameSettings2.getInstance().setLimitA(40);
        tap(2, 5);
        assertEquals(50, GameSettings2.getInstance().getLimitA());
        key(22, 22); // saved
        key(22, 22);
        toWorld();
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        int potions = TestWorld.bagCount(5001, "Bình Máu");
        int hp = player.getPrimaryCount();
        assertTrue("hit points " + hp, hp > 10);
        // 40% of the hit points (integer division, e.g. 300 gives 120) is below the 50% line.
        player.addPrimary(hp * 4 / 10); // sets the hit points
        waitFor("a potion drunk", () -> TestWorld.bagCount(5001, "Bình Máu") < potions);
        waitFor("its 100 hit points", () -> player.getPrimaryCount() >= hp * 4 / 10 + 100);
        // Gives back the full hit points so later jobs start unhurt.
        player.addPrimary(hp);
        assertEquals("", errors());
    }
    // The attribute rule: no more points go out than the free ones (the rest of the presses do nothing), the server
    // takes them all; with none left, nothing more is added and the send key asks nothing
    @Test
    public void j15_attributesCapped() throws Exception {
        errors();
        CharacterScreen screen = characterEntry(0, CharacterScreen.class, 102, 101);
        Unit me = Battlefield.getInstance().getPlayer().createInfo();
        int free = me.hit;
        int physique = me.luck;
        for (int i = 0; i < 3; i++) {
            key(1, 6); // down to physique (rows 0, 1, 3, 4)
        }
        // Two presses more than the free points: the extra ones must not be counted.
        for (int i = 0; i < free + 2; i++) {
            tap(2, 5);
        }
        // Index 2 of allocatedPoints is physique's count.
        assertEquals(free, ((short[]) get(screen, "allocatedPoints"))[2]);
        key(21, 21);
        waitFor("confirm", () -> layer(screen) == 104);
        key(5, 8);
        waitFor("points added", () -> shows("Tăng điểm thành công") && layer(screen) == 103);
        key(5, 8);
        waitFor("rows again", () -> layer(screen) == 101);
        me = Battlefield.getInstance().getPlayer().createInfo();
        assertEquals(0, me.hit);
        assertEquals(physique + free, me.luck); // sent as the fourth number (Unit.load's order)
        tap(2, 5);
        assertEquals(0, ((short[]) get(screen, "allocatedPoints"))[2]);
        key(21, 21);
        // With nothing allocated the send key asks nothing, so the layer stays the list's.
        assertEquals(101, layer(screen));
        assertEquals("", errors());
        toWorld();
    }

    // J16: the skills (character entry 3, SkillScreen): Chém Mạnh learned for a skill point (0x0406: its detail reads
    // its level), Hộ Thể learned and put on hotkey 2 (0x0404: the world file's Chém Mạnh stays on hotkey 1), Chém Mạnh
    // put on hotkey 1; on the second group the heal Hồi Xuân and Nộ Kiếm learned with the last points (the menu then
    // offers no more learning)
    @Test
    public void j16_skills() throws Exception {
        errors();
        // The skill screen's first page is layer 101 and its group list is layer 12.
        SkillScreen screen = characterEntry(3, SkillScreen.class, 101, 12); // the skill groups
        key(5, 8); // the first group's skills: Chém Mạnh
        waitFor("skill", () -> layer(screen) == 13);
        learn(screen, 0, 0);
        waitFor("its level", () -> shows("Cấp 1 cấp Chém Mạnh"));
        key(22, 22);
        waitFor("skills", () -> layer(screen) == 13);
        key(2, 5);
        key(2, 5); // Hộ Thể
        learn(screen, 0, 2);
        hotkey(screen, 3, 50); // hotkey 2
        // Slot 0 is hotkey 1 and slot 1 is hotkey 2.
        assertEquals(1103, SkillManager.getInstance().getSlot(1).owner.id);
        assertEquals(1101, SkillManager.getInstance().getSlot(0).owner.id);
        key(0, 2);
        key(0, 2); // Chém Mạnh
        key(5, 8);
        waitFor("its menu", () -> layer(screen) == 14);
        hotkey(screen, 6, 49); // hotkey 1
        assertEquals(1101, SkillManager.getInstance().getSlot(0).owner.id);
        key(22, 22);
        waitFor("groups", () -> layer(screen) == 12);
        key(2, 5); // the second group: Hồi Xuân, Nộ Kiếm
        key(5, 8);
        waitFor("skill", () -> layer(screen) == 13);
        learn(screen, 1, 0);
        key(22, 22);
        waitFor("skill", () -> layer(screen) == 13);
        key(2, 5);
        learn(screen, 1, 1);
        // Unit.t holds the skill points left, none after the last learning.
        assertEquals(0, Battlefield.getInstance().getPlayer().createInfo().t);
        key(6, 49); // learning again: the entry is off (no skill point)
        assertEquals(14, layer(screen));
        toWorld();
        // cast at a chicken: it takes inner force and fells it (no worn item needed, 0x0405's skill); to the forest
        // and back, the village's chickens stand again for the auto-hang, and its loot left lying is forgotten
        // with the map, as the client forgets it (a kill on that tile would find it again)
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        int force = p.getSecondaryCount();
        int kills = TestWorld.kills("demo", 301);
        int loot = TestWorld.loot("demo");
        // Whichever chicken is still standing, cell 1 or else cell 2, is struck.
        WorldJobs.strike((BattleUnit) Battlefield.getInstance().getCell(Battlefield.getInstance().getCell(1).isActive() ? 1 : 2), 6, 49);
        assertTrue(p.getSecondaryCount() < force);
        waitFor("the kill", () -> TestWorld.kills("demo", 301) > kills && TestWorld.loot("demo") == loot + 1);
        WorldJobs.throughPortal(7, 18, 1, 6, 2);
        WorldJobs.throughPortal(7, 1, 3, 1, 1);
        // Leaving the map drops the loot the server kept for it, so the count falls to 0.
        assertEquals(0, TestWorld.loot("demo"));
        // Hộ Thể (hotkey 2) on the player itself: its status comes up (the HUD's icon, Building 1) with the defence it
        // raises (attribute 516, SpriteFrame2.capA) for its 8 s, then both end
        int defence = p.getSprite().getCapA();
        key(3, 50);
        waitFor("Hộ Thể's status", () -> p.getEffects2().findBuilding((byte) 1) != null);
        assertNotNull(p.getEffects2().findSkill(516));
        // Hộ Thể raises capA by 20 and takes it back when its time ends.
        assertEquals(defence + 20, p.getSprite().getCapA());
        waitFor("its time over", () -> p.getEffects2().findBuilding((byte) 1) == null && p.getEffects2().findSkill(516) == null);
        assertEquals(defence, p.getSprite().getCapA());
        assertEquals("", errors());
        toWorld();
    }

    /** In SkillScreen's list: the selected skill's menu, 1 learns it (0x0406; a skill learned stays so). */
    static void learn(SkillScreen screen, int group, int place) throws Exception {
        key(5, 8);
        waitFor("its menu", () -> layer(screen) == 14);
        key(6, 49);
        // A skill's sex turns to 1 once it is learned.
        waitFor("learned", () -> layer(screen) == 14 && SkillManager.getInstance().getSkill(group, place).sex == 1);
    }

    /** In the learned skill's menu: 2, then the hotkey (0x0404). */
    static void hotkey(SkillScreen screen, int key, int raw) throws Exception {
        key(3, 50);
        waitFor("hotkeys", () -> layer(screen) == 15);
        key(key, raw);
        waitFor("on the hotkey", () -> layer(screen) == 13);
    }

    // J17: auto-hang (MainMenu home #5): AutoFightScene opens (0x0237: the server's status line), the learned Chém
    // Mạnh goes on the first slot, the heal Hồi Xuân on the third and Nộ Kiếm on the fifth (each slot offers only
    // the skills of its kind) and the setup is sent (0x0224): the server takes it, the player hangs (the world
    // scene's monster AI runs with these skills and the plain attack: it fells a chicken by itself); home #5
    // again turns it off (0x0224 status 1). Under the inner-force line (60%) first: one Bình Nội Lực restores 50,
    // the next comes only after the pause its use sets (5 s)
    @Test
    public void j17_autoHang() throws Exception {
        errors();
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        int potions = TestWorld.bagCount(5001, "Bình Nội Lực");
        // Sets the inner force to 10, under the 60% line, so the potion is drunk at once: 10 + 50
        // = 60.
        player.addSecondary(10);
        waitFor("a potion drunk", () -> player.getSecondaryCount() >= 60);
        // Two seconds is shorter than the 5 s pause, so only one potion may be gone by then.
        Thread.sleep(2000);
        assertEquals(potions - 1, TestWorld.bagCount(5001, "Bình Nội Lực"));
        // The second potion brings the inner force to 110 only after the pause.
        waitFor("the next after the pause", () -> player.getSecondaryCount() >= 110);
        waitFor("two drunk", () -> TestWorld.bagCount(5001, "Bình Nội Lực") == potions - 2);
        // The hang must be off before home #5 turns it on.
        assertFalse(player.getInTransition());
        homeEntry(5, -1);
        waitFor("auto-hang", () -> top() instanceof AutoFightScene);
        AutoFightScene screen = (AutoFightScene) top();
        waitFor("its setup", () -> layer(screen) == 101);
        assertEquals("Chưa treo máy", PacketRouter.getInventoryState().statusText);
        key(5, 8); // the first slot's skills: none, Chém Mạnh
        waitFor("skills", () -> layer(screen) == 107);
        // Two options: none, and the one skill that fits the slot.
        assertEquals(2, ((byte[]) get(screen, "options")).length);
        key(1, 6);
        key(5, 8);
        waitFor("slots", () -> layer(screen) == 101);
        hangSlot(screen, 1104); // the third slot: none, Hồi Xuân (Hộ Thể and Nộ Kiếm don't fit it)
        hangSlot(screen, 1105); // the fifth: none, Nộ Kiếm
        key(21, 21);
        waitFor("confirm", () -> shows(UiMessages.confirmAutoHangSetting));
        key(5, 8);
        waitFor("hanging", player::getInTransition);
        assertEquals(1101, player.createInfo().abilities[0]);
        assertEquals(1104, player.createInfo().abilities[2]);
        assertEquals(1105, player.createInfo().abilities[4]);
        assertTrue(TestWorld.hanging(5001));
        toWorld();
        int kills = TestWorld.kills("demo", 301); // the hang walks to the chickens and fells them (0x7300)
        // it keeps the heal's status up (cast when a fight starts without it: hit points back each second, more hit
        // points and inner force for its time, trimmed again when it ends); Nộ Kiếm is the AI's fifth slot, which
        // it casts in a fight when a roll of its own says so
        // (waited up to 30 s: the full suite missed the status within 10 s in 2 of 9 runs, and a heal not seen is
        // cast again after its cooldown, 10 s; in 2 others the hang felled one chicken and no second in 10 s or 30 s)
        waitFor("Hồi Xuân's status", 30, () -> player.getEffects2().findBuilding((byte) 2) != null);
        assertNotNull(player.getEffects2().findSkill(2316));
        assertNotNull(player.getEffects2().findSkill(4871));
        assertNotNull(player.getEffects2().findSkill(4873));
        assertEquals(1105, ((Cooldown[]) get(player.getAnimator(), "primarySlots"))[5].owner.id);
        waitFor("a kill", 30, () -> TestWorld.kills("demo", 301) > kills);
        homeEntry(5, -1); // now the "stop" entry
        waitFor("stopped", () -> !player.getInTransition());
        waitFor("server knows", () -> !TestWorld.hanging(5001));
        assertEquals("", errors());
        toWorld();
    }
    /** AutoFightScene: down two slots, its skills (none and the one that fits it), that one chosen. */
    static void hangSlot(AutoFightScene screen, int skill) throws Exception {
        key(1, 6);
        key(1, 6);
        key(5, 8);
        waitFor("skills", () -> layer(screen) == 107);
        assertEquals(2, ((byte[]) get(screen, "options")).length);
        key(1, 6);
        key(5, 8);
        waitFor("slots", () -> layer(screen) == 101);
        // The chosen slot now holds that skill's id.
        assertEquals(skill, ((short[]) get(screen, "slotSkillIds"))[(Byte) get(screen, "selectedSlot")]);
    }

    /** The system menu (MainMenu's second row, entry 5) and its quit entry (5): the MenuScreen2 choices. */
    static TitleScreen quitMenu() throws Exception {
        key(22, 22);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 5);
        waitFor("system menu", () -> top() instanceof TitleScreen);
        TitleScreen system = (TitleScreen) top();
        pick((ButtonRow) get(system, "menu"), 5);
        waitFor("quit choices", () -> layer(system) == 107);
        return system;
    }

    /** In MenuScreen2 (the quit choices): the cursor to the row, fire. */
    static void quitChoice(TitleScreen system, int row) throws Exception {
        MenuScreen2 choices = (MenuScreen2) get(system, "subScreen");
        // At most 8 moves; the assertion below reports a row never reached.
        for (int i = 0; i < 8 && choices.getCursor() != row; i++) {
            key(1, 6);
        }
        assertEquals(row, choices.getCursor());
        key(5, 8);
    }

    /** After "switch character": the character list, asked anew, shows; KiếmKhách enters the world again. */
    static void chooseAgain() throws Exception {
        FlowScreen flow = FlowScreen.getInstance();
        waitFor("character list", () -> !Game.inWorld() && flow.layer == 7);
        TeamEditScreen roles = flow.getSpriteScene();
        waitFor("role list", () -> roles.layer == 7);
        key(5, 8); // KiếmKhách
        waitFor("world again", Game::inWorld);
        toWorld();
    }

    // J18: the system menu's quit entry (MenuScreen2). Offline hang (ShopScreen2: 0x1502 its offers, 0x1504 start):
    // it costs gift cards, which the account has none of, so the server's "not enough" is shown and the player
    // stays. Then "switch character" leaves the world (0x0020 status 1) for the character list, asked anew, and the
    // player enters again; "back to login" logs in again and leads to the server list, and from there to the world
    // ("leave the game", the login screen, is ExitJobs' way out)
    @Test
    public void j18_offlineHangAndQuit() throws Exception {
        errors();
        TitleScreen system = quitMenu();
        quitChoice(system, 0);
        waitFor("offline hang", () -> top() instanceof ShopScreen2);
        ShopScreen2 hang = (ShopScreen2) top();
        waitFor("its offers", () -> layer(hang) == 101);
        assertEquals(0, PacketRouter.getMapState().version); // gift cards
        // The offers' first entry level is the character's level plus one.
        assertEquals(Battlefield.getInstance().getPlayer().createInfo().level + 1, PacketRouter.getMapState().entryLevels[0]);
        key(5, 8); // start (the first button), 2 hours
        waitFor("confirm", () -> layer(hang) == 104);
        key(5, 8);
        waitFor("refused", () -> shows("Không đủ Thẻ quà.") && layer(hang) == 103);
        key(5, 8);
        waitFor("offers again", () -> layer(hang) == 101);
        assertTrue(Game.inWorld());
        key(22, 22);
        waitFor("quit choices again", () -> top() == system && layer(system) == 107);

        quitChoice(system, 1); // switch character
        chooseAgain();
        // The pause is needed for the late replies to the position report to arrive before the
        // player leaves again.
        Thread.sleep(500); // the replies to the position report (the look) come before the player leaves again
        FlowScreen flow = FlowScreen.getInstance();

        quitChoice(quitMenu(), 2); // back to login: logged in again with the saved account, the server list
        waitFor("server list", () -> !Game.inWorld() && flow.layer == 2 && login().layer == 10);
        key(5, 8);
        key(5, 8); // Hà Nội
        waitFor("characters", () -> flow.layer == 7);
        TeamEditScreen again = flow.getSpriteScene();
        waitFor("role list", () -> again.layer == 7);
        key(5, 8);
        waitFor("world once more", Game::inWorld);
        announcements(); // a new login's
        assertEquals("", errors());
    }
    // J41: titles (MainMenu home #2, PartySelectScreen: 0x0228 the titles and honours, 0x1366 the ranking). An
    // honour that can be claimed asks first (0x0235 kind 1), then is claimed (0x1508); on the next column a title is
    // worn (0x0235 kind 0)
    @Test
    public void j41_titles() throws Exception {
        errors();
        homeEntry(2, -1);
        waitFor("titles", () -> top() instanceof PartySelectScreen);
        PartySelectScreen screen = (PartySelectScreen) top();
        waitFor("lists", () -> layer(screen) == 102 && PacketRouter.getCameraState().matrix != null); // 0x1366 may come after
        assertEquals(2, PacketRouter.getInventoryState().rankCount);
        assertEquals("Xếp hạng theo cấp độ của nhân vật.", PacketRouter.getCameraState().matrix[0][2]);
        key(5, 8); // the honours
        waitFor("honours", () -> layer(screen) == 101);
        key(5, 8); // Người Mới
        waitFor("asked", () -> layer(screen) == 104 && shows("Nhận vinh dự [Người Mới] không?"));
        key(5, 8);
        waitFor("claimed", () -> layer(screen) == 103 && shows("Đã nhận vinh dự."));
        assertEquals(0, PacketRouter.getInventoryState().friendStates[0]); // the list came again: claimed
        key(5, 8);
        waitFor("honours again", () -> layer(screen) == 101);
        key(22, 22);
        waitFor("tabs", () -> layer(screen) == 102);
        key(2, 5); // the titles
        key(5, 8);
        waitFor("titles list", () -> layer(screen) == 101);
        key(1, 6); // Kiếm Khách
        key(5, 8);
        waitFor("worn", () -> layer(screen) == 103 && shows("Đã đeo danh hiệu [Kiếm Khách]."));
        assertEquals("", errors());
        toWorld();
    }
    // J45: the account extras (character entry 5, a row of three): "reset every dungeon" asked and sent (0x0022,
    // answered 0x0023 status 0); the mode change first refused at its question (nothing sent), then sent (0x0024):
    // the server's role data brings the new value, which MainMenu reports; changed back the same way
    @Test
    public void j45_accountExtras() throws Exception {
        errors();
        homeEntry(1, 5);
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(row, 0);
        waitFor("asked", () -> shows(UiMessages.requestConfirm));
        // The count is taken first so the server's answer is seen as one more.
        int sent = TestWorld.requests(0x0022);
        key(5, 8);
        waitFor("answered", () -> TestWorld.requests(0x0022) == sent + 1 && !menuFlag("awaitingResult"));
        // Mode 1 first and then 0, so the character ends in the mode it had.
        for (int mode = 1; mode >= 0; mode--) {
            pick(row, 1);
            waitFor("mode question", () -> menuFlag("awaitingChoice"));
            if (mode == 1) { // first "no": the question goes, nothing is sent
                key(22, 22);
                waitFor("no", () -> !menuFlag("awaitingChoice"));
                assertEquals(0, TestWorld.requests(0x0024));
                pick(row, 1);
                waitFor("mode question", () -> menuFlag("awaitingChoice"));
            }
            key(5, 8);
            // A final copy of the loop variable for the lambda.
            final int m = mode;
            waitFor("mode " + mode, () -> Battlefield.getInstance().getPlayer().createInfo().tier == m
                    && !menuFlag("awaitingResult"));
            // The server's record matches the mode the client shows.
            assertEquals(mode, TestWorld.sex(5001));
        }
        assertEquals("", errors());
        toWorld();
    }
}
