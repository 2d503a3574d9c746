package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import javax.microedition.lcdui.ChoiceGroup;
import stubserver.TestWorld;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs J29-J32: the partner, the players nearby, the team, a trade with a player. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialJobs {
    /**
     * The world is entered once for the whole class, and the tests run in name order (j29, j29b,
     * j29c, j30, j31, j31b, j32), so each one starts where the one before left off. Each ends on
     * the map and dismisses any partner it hired; a test that stopped doing so would change the
     * start of the next one.
     */
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    /** A digit key 0-9 as GameCanvas.keyPressed queues it (the remapped code and the raw key). */
    static void digit(int d) throws Exception {
        // The index is the digit and the value is the remapped code. The raw key is sent with it
        // as the character code, so digit(2) sends code 3 with raw 50, which is '2'.
        int[] codes = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};
        key(codes[d], '0' + d);
    }

    /** Whether the message ticker (MessageTicker) holds a line with the text. */
    static boolean ticks(String text) {
        StringBuilder b = new StringBuilder();
        try {
            // Every ticker line is joined with a '|' after it, so a text only matches inside one
            // line. Null lines and null texts count as empty.
            for (Object line : (Object[]) get(MessageTicker.getInstance(), "lines")) {
                for (Object s : line == null ? new Object[0] : (Object[]) get(line, "texts")) {
                    b.append(s == null ? "" : s);
                }
                b.append('|');
            }
        } catch (Exception e) {
            // Any reflection failure counts as "not shown", so a waitFor around this keeps polling
            // instead of failing.
            return false;
        }
        return b.toString().contains(text);
    }

    /** The invitations waiting in NoticeBar. */
    static int queued() {
        try {
            // The exception is wrapped unchecked so that the method can be called inside
            // assertions and waitFor lambdas.
            return ((java.util.Vector) get(NoticeBar.getInstance(), "queue")).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The right soft key opens MainMenu's social row; picks its entry. */
    static void social(int index) throws Exception {
        key(22, 22);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), index);
    }

    /** Faces Quản Lý Lính and picks the partner entry (0 hire, 1 revive, 2 care, 3 dismiss). */
    static void partnerNpc(int variant) throws Exception {
        talkTo(3, 16);
        npcAction(64, variant);
        waitFor("partner screen", () -> top() instanceof InventoryScreen);
    }

    // J29: without a partner the NPC can't revive one; two kinds for hire are listed, Lính Kiếm is hired for its
    // fee; in its panel a refused equip and a refused give leave the bag as the stand-in holds it, and it is given
    // potions; the character switched (J18: the world left with the partner) and chosen again, the partner comes
    // with it (0x0F05 at the world entry) and, following, kills a Gà Rừng; standing on the healer Lương Y (interact
    // flag 1) refills his life and the player's; in ChuTước's duel the partner stands behind the player (side 54):
    // after the player's command its own menu opens, its attack is carried out in the round, then a potion of its
    // bag; a healthy one needs no reviving; it is dismissed
    @Test
    public void j29_partner() throws Exception {
        // The result of this call is dropped. Only the errors() call at the end of the test is
        // asserted empty.
        errors();
        int money = Battlefield.getInstance().getPlayer().getMoney();
        partnerNpc(1); // revive
        waitFor("no partner", () -> shows(UiMessages.NotRentedLinhMsg));
        toWorld();
        partnerNpc(0); // hire
        // The next three fire presses must land on the loaded list, so the wait covers the row
        // count, the layer and !busy().
        waitFor("the kinds", () -> DataTable.getMain().getCount() == 3 && ((UiNode) top()).layer == 21 && !busy());
        key(5, 8);
        key(5, 8); // hire
        key(5, 8); // its fee: yes
        waitFor("hired", () -> Battlefield.getInstance().getPartner() != null && !(top() instanceof InventoryScreen));
        assertEquals("Lính Kiếm", Battlefield.getInstance().getPartner().getHero().name);
        // The hire costs 1000.
        waitFor("paid", () -> Battlefield.getInstance().getPlayer().getMoney() == money - 1000);
        toWorld();
        partnerMenu(1); // its equipment: the sword is taken off and put on again
        waitFor("panel", () -> top() instanceof SkillPanel);
        SkillPanel panel = (SkillPanel) top();
        Hero hero = Battlefield.getInstance().getPartner().getHero();
        key(5, 8);
        for (int i = 0; i < 3; i++) {
            key(1, 6);
        }
        key(5, 8); // Kiếm Sắt
        key(5, 8);
        // The sword is counted relative to this figure, because the bag may already hold some.
        int swords = CharacterJobs.count("Kiếm Sắt"); // (other jobs may have left one in the bag)
        digit(2); // take off
        // The panel is also required back at layer 101 before the next key press is sent to it.
        waitFor("taken off", () -> hero.getEquipment().getSlot(1) == null && panel.layer == 101);
        waitFor("in the bag", () -> CharacterJobs.count("Kiếm Sắt") == swords + 1);
        int ore = CharacterJobs.count("Quặng Sắt");
        key(5, 8); // the empty place: what can go there; ore is refused (0x0F23 status 3), the bag stays as sent
        pickItem((SelectScreen) get(panel, "targeter"), "Quặng Sắt", 3);
        waitFor("not to wear", () -> shows(UiMessages.PositionNotEquipment) && panel.layer == 101);
        // The refused ore must come back: the bag count stays as it was before the pick.
        waitFor("the ore as it was", () -> CharacterJobs.count("Quặng Sắt") == ore);
        key(5, 8);
        key(5, 8);
        pickItem((SelectScreen) get(panel, "targeter"), "Kiếm Sắt", 2);
        waitFor("worn again", () -> hero.getEquipment().getSlot(1) != null && panel.layer == 101);
        waitFor("out of the bag", () -> CharacterJobs.count("Kiếm Sắt") == swords);
        assertEquals("Kiếm Sắt", hero.getEquipment().getSlot(1).getDisplayName());
        key(22, 22);
        key(0, 2); // the potion places, in the same panel: its first takes a stack of Bình Máu
        key(5, 8);
        key(5, 8);
        pickItem((SelectScreen) get(panel, "targeter"), "Bình Máu", 3);
        waitFor("given", () -> hero.getBag().findById((short) 0) != null && panel.layer == 101);
        int mana = CharacterJobs.count("Bình Nội Lực");
        key(5, 8);
        digit(1); // another potion there is refused (0x0F27 status 5): nothing comes to the bag, nor the sword
        pickItem((SelectScreen) get(panel, "targeter"), "Bình Nội Lực", 3);
        waitFor("refused", () -> shows(UiMessages.LinhBagPositionWrongMsg) && panel.layer == 101);
        assertEquals(ore, CharacterJobs.count("Quặng Sắt"));
        assertEquals(mana, CharacterJobs.count("Bình Nội Lực"));
        assertEquals(swords, CharacterJobs.count("Kiếm Sắt"));
        // The partner's potion count is taken here so that the fight can later check that one was
        // drunk.
        int potions = hero.getBag().findById((short) 0).getSlot();
        toWorld();
        partnerMenu(4); // follow
        waitFor("follows", () -> hero.getGrade() == 1);
        toWorld();
        // The character is left and chosen again, and the partner has to come back with it.
        CharacterJobs.quitChoice(CharacterJobs.quitMenu(), 1);
        CharacterJobs.chooseAgain();
        waitFor("the partner again", () -> Battlefield.getInstance().getPartner() != null
                && Battlefield.getInstance().getPartner().getHero() != null);
        assertEquals("Lính Kiếm", Battlefield.getInstance().getPartner().getHero().name);
        BattleScene2 me = Battlefield.getInstance().getPlayer();
        BattleScene partner = Battlefield.getInstance().getPartner();
        int kills = TestWorld.kills("demo", 301);
        // the partner takes the player's target (one an earlier job left is kept across maps), else the first
        // monster; on that Gà Rừng's ground, where it reaches the player without being called home whole
        // (returnHome), the following partner kills it (0x7300), the player strikes none
        short target = me.getTargetId();
        Battlefield field = Battlefield.getInstance();
        // A target id of 0 or less, or one whose cell is no longer active, falls back to cell 1.
        MonsterAi chicken = field.getCell(target > 0 && field.isCellActive(target) ? target : 1).getMover();
        // The home coordinates are divided by 16 to get walkTo's grid. For example, home (160,
        // 192) gives (10, 12), and the extra 1 makes the player stand one row below it.
        walkTo(chicken.getHomeX() >> 4, (chicken.getHomeY() >> 4) + 1);
        waitFor("the partner's kill", 30, () -> TestWorld.kills("demo", 301) > kills);
        // Both hit points are dropped below the maximum so that walking to the healer makes a
        // change the wait can see.
        me.addPrimary(me.getPrimaryCount() - 10); // sets the hit points
        partner.addPrimary(partner.getPrimaryCount() - 10);
        walkTo(14, 18);
        waitFor("healed", () -> me.getPrimaryCount() == me.getSprite().getTotalB()
                && partner.getPrimaryCount() == partner.getSprite().getTotalB());
        BattleJobs.acceptChallenge(); // CuồngĐao's
        BattleJobs.waitForCommands();
        BattleUnit2 foe = BattleScreen.getInstance().findUnit((byte) 0);
        assertEquals(3, BattleScreen.getInstance().getSecondUnit().kind);
        key(5, 8); // the player attacks
        waitFor("the partner's menu", () -> BattleJobs.commands().state == 5);
        key(5, 8); // it attacks too
        BattleJobs.waitForCommands();
        assertEquals(400 - 14 - 1, foe.hp); // the player's 34 and its 18 less CuồngĐao's defence 20 (at least 1)
        key(5, 8);
        waitFor("the partner's menu", () -> BattleJobs.commands().state == 5);
        byte[] actions = (byte[]) get(BattleJobs.commands(), "menuItems");
        int item = 0;
        // The menu must hold an entry whose action is 2. Without one, the index runs past the
        // array and the test ends with an exception instead of a failed wait.
        while (actions[item] != 2) {
            item++;
        }
        // Menu entries are numbered from 1, so the entry at index 2 is chosen with '3'.
        digit(item + 1); // its item: the potion, one less in its bag (0x0F31 kind 1)
        key(5, 8);
        BattleJobs.waitForCommands();
        // Two outcomes are accepted here. The last potion was drunk and the stack is gone (only
        // when it held one), or the stack is one smaller than the count taken before the fight.
        waitFor("drunk", () -> partner.getHero().getBag().findById((short) 0) == null && potions == 1
                || partner.getHero().getBag().findById((short) 0).getSlot() == potions - 1);
        // Up from the first entry wraps to the last one, which is run.
        key(3, 1); // up from attack: run, the last of the menu
        key(5, 8);
        key(5, 8); // the partner's command
        // Audio state 1 is the state these tests wait for when back on the map, as after J31's
        // fight.
        waitFor("escaped", () -> AudioManager.getInstance().getState() == 1);
        partnerNpc(1);
        waitFor("healthy", () -> shows(UiMessages.LinhStillHealthy));
        toWorld();
        partnerNpc(3); // dismiss
        key(5, 8);
        waitFor("dismissed", () -> shows(UiMessages.ExchangeSuccessMsg));
        key(5, 8);
        assertNull(Battlefield.getInstance().getPartner());
        assertEquals("", errors());
        toWorld();
    }

    /**
     * In a bag picker (SelectScreen), moves to the item and presses fire: the item's text, then take it (and for
     * a stack, once more for the count the picker proposes).
     */
    static void pickItem(SelectScreen picker, String name, int presses) throws Exception {
        // Waiting for the name (and not only for the menu) keeps indexOf from returning -1 while
        // the picker is still filling.
        waitFor(name + " to pick", () -> picker.getMenu() != null && indexOf(picker.getMenu(), name) >= 0);
        int index = indexOf(picker.getMenu(), name);
        FramedPanel grid = (FramedPanel) get(picker, "menuView");
        // The cursor moves one cell per key, forward or back, until it stands on the slot indexOf
        // found.
        while (grid.getCursor() != index) {
            if (grid.getCursor() < index) {
                key(2, 5);
            } else {
                key(0, 2);
            }
        }
        for (int i = 0; i < presses; i++) {
            key(5, 8);
        }
    }

    static int indexOf(Inventory items, String name) {
        // The whole capacity is scanned and empty slots are skipped, so the index is the slot
        // position that the grid cursor is moved to. The result is -1 when no slot holds the name.
        for (int i = 0; i < items.getCapacity(); i++) {
            if (items.getItem(i) != null && items.getItem(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** How many of the item the bag holds (TestWorld.bag rows, "name x count"). */
    static int count(java.util.List<String> bag, String name) {
        int n = 0;
        for (String row : bag) {
            // Rows look like "name x count", and rows of other items add 0; for example, "Áo Vải
            // x3" starts with "Áo Vải x" and gives 3. Several rows of the same item are summed. A
            // row whose tail after the prefix is not a number throws.
            n += row.startsWith(name + " x") ? Integer.parseInt(row.substring(name.length() + 2)) : 0;
        }
        return n;
    }

    static boolean bagHas(String name) {
        Inventory bag = PrimaryList.getCurrent();
        // Only the first getCount() entries of the current list are looked at.
        for (int i = 0; i < bag.getCount(); i++) {
            if (bag.getItem(i).getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** MainMenu home #3, the partner's row, and its entry. */
    static void partnerMenu(int index) throws Exception {
        key(21, 21);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(row, 3);
        pick(row, index);
    }

    /** Hires Lính Kiếm at Quản Lý Lính. */
    static Hero hire() throws Exception {
        partnerNpc(0);
        // Unlike J29, the number of kinds is not checked here.
        waitFor("the kinds", () -> ((UiNode) top()).layer == 21 && !busy());
        key(5, 8);
        key(5, 8);
        key(5, 8);
        waitFor("hired", () -> Battlefield.getInstance().getPartner() != null
                && Battlefield.getInstance().getPartner().getHero() != null && !(top() instanceof InventoryScreen));
        toWorld();
        return Battlefield.getInstance().getPartner().getHero();
    }

    static void dismiss() throws Exception {
        partnerNpc(3);
        key(5, 8);
        waitFor("dismissed", () -> shows(UiMessages.ExchangeSuccessMsg));
        key(5, 8);
        toWorld();
    }

    // Looking after the partner from the main menu: without one, home #3 says so; its potion places take two
    // potions and give them back; a skill point raises its first skill; its fighting stance is set
    @Test
    public void j29b_partnerCare() throws Exception {
        errors();
        key(21, 21);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 3);
        waitFor("no partner", () -> shows(UiMessages.noPartner));
        key(5, 8);
        toWorld();
        Hero hero = hire();
        partnerMenu(0); // status and potions
        waitFor("panel", () -> top() instanceof SkillPanel);
        SkillPanel panel = (SkillPanel) top();
        key(5, 8);
        key(5, 8); // the first potion place
        // Every Thuốc Lính is given, so the partner's stack later has to equal this count.
        int potions = CharacterJobs.count("Thuốc Lính");
        pickItem((SelectScreen) get(panel, "targeter"), "Thuốc Lính", 3); // all of them
        waitFor("given", () -> hero.getBag().findById((short) 0) != null && panel.layer == 101);
        key(1, 6); // the second place
        key(5, 8);
        pickItem((SelectScreen) get(panel, "targeter"), "Bình Nội Lực", 3);
        waitFor("given", () -> hero.getBag().findById((short) 1) != null && panel.layer == 101);
        key(5, 8);
        digit(2); // take it back
        waitFor("taken back", () -> hero.getBag().findById((short) 1) == null && panel.layer == 101);
        assertEquals(potions, hero.getBag().findById((short) 0).getSlot());
        key(3, 1);
        key(5, 8);
        digit(2); // and the other
        waitFor("taken back", () -> hero.getBag().findById((short) 0) == null && panel.layer == 101);
        key(22, 22);
        key(2, 5);
        key(2, 5); // skills
        key(5, 8);
        key(5, 8); // the first: Trung Thành, level 1
        assertEquals(1, hero.getSlot((byte) 0).quality);
        key(6, 49); // raise it
        waitFor("raised", () -> hero.getSlot((byte) 0).quality == 2);
        // Raising the skill used up the partner's currency.
        assertEquals(0, hero.currency);
        toWorld();
        partnerMenu(3); // stance
        waitFor("stance", () -> top() instanceof SkillPanel);
        key(1, 6);
        key(1, 6);
        key(5, 8); // follow
        waitFor("set", () -> !(top() instanceof SkillPanel));
        assertEquals("", errors());
        toWorld();
        dismiss();
    }

    // The partner on the map: following the player, low on life it drinks its own potion; when it falls (life 0,
    // as a fight would leave it) it is dead until Quản Lý Lính revives it for the fee, at full life; then it is left
    // in his care (the player has none meanwhile) and taken back
    @Test
    public void j29c_partnerOnTheMap() throws Exception {
        errors();
        Hero hero = hire();
        BattleScene partner = Battlefield.getInstance().getPartner();
        partnerMenu(0);
        waitFor("panel", () -> top() instanceof SkillPanel);
        key(5, 8);
        key(5, 8);
        pickItem((SelectScreen) get(top(), "targeter"), "Thuốc Lính", 3);
        waitFor("given", () -> hero.getBag().findById((short) 0) != null);
        int potions = hero.getBag().findById((short) 0).getSlot();
        toWorld();
        partnerMenu(4); // follow
        waitFor("on the map", () -> partner.getModel() != null);
        toWorld();
        // The partner's life is set to 1, low enough for it to drink by itself.
        partner.addPrimary(1); // hurt
        waitFor("drank", () -> hero.getBag().findById((short) 0) == null
                || hero.getBag().findById((short) 0).getSlot() == potions - 1);
        partner.getSprite().setTotalA(0); // fallen
        // An elementType of 1 is what the test waits for as dead; it is 0 again after reviving.
        waitFor("dead", () -> hero.elementType == 1);
        int money = Battlefield.getInstance().getPlayer().getMoney();
        partnerNpc(1); // revive
        waitFor("its fee", () -> MessageBox.getAltInstance() != null && !busy());
        key(5, 8);
        waitFor("revived", () -> shows(UiMessages.ReviveSuccessMsg));
        assertEquals(0, hero.elementType);
        assertEquals(hero.getMaxHp(), partner.getPrimaryCount());
        // Reviving costs 300.
        assertEquals(money - 300, Battlefield.getInstance().getPlayer().getMoney());
        toWorld();
        partnerNpc(2); // care
        waitFor("none kept", () -> !busy());
        // Raw 49 is '1'.
        key(6, 49); // leave it
        key(5, 8);
        waitFor("kept", () -> Battlefield.getInstance().getPartner() == null && shows("Đã ủy thác Lính"));
        key(5, 8);
        waitFor("one kept", () -> !busy() && DataTable.getSub().getCount() == 1);
        // Raw 50 is '2'.
        key(3, 50); // take it back
        key(5, 8);
        waitFor("back", () -> Battlefield.getInstance().getPartner() != null
                && Battlefield.getInstance().getPartner().getHero() != null && shows("Lính đã trở về"));
        key(5, 8);
        assertEquals("Lính Kiếm", Battlefield.getInstance().getPartner().getHero().name);
        assertEquals("", errors());
        toWorld();
        dismiss();
    }

    static boolean busy() {
        try {
            return (Boolean) get(top(), "busy");
        } catch (Exception e) {
            // Without a readable "busy" field the screen counts as busy, so waits that require
            // !busy() hold off until the expected screen is on top.
            return true;
        }
    }

    // J30: social row 2 lists the players standing near (two of those on the map); one's equipment is looked at, then
    // he is reported: without a reason the form refuses, with one the server's answer shows. '#' beside a player
    // (ThợSăn's tile: he is in focus) opens his menu (UnitSwitchScreen); its '#' steps to the next player in view
    // (0x580D), ĐạoSĩ, whose equipment its first entry shows
    @Test
    public void j30_nearbyPlayers() throws Exception {
        errors();
        walkTo(7, 12);
        lookAround();
        ItemStat[] near = (ItemStat[]) get(top(), "members");
        assertEquals(2, near.length);
        assertEquals("ThợSăn", near[0].name);
        assertEquals("ĐạoSĩ", near[1].name);
        key(5, 8); // the player's actions
        key(5, 8); // view
        GameScreen view = (GameScreen) get(top(), "subScreen");
        assertTrue(view instanceof ItemGridScreen);
        waitFor("equipment", () -> {
            try {
                // A missing or unreadable "waiting" flag counts as still loading.
                return !(Boolean) get(view, "waiting");
            } catch (Exception e) {
                return false;
            }
        });
        Equipment worn = (Equipment) get(view, "character");
        assertEquals("Kiếm Sắt", worn.getSlot(1).getDisplayName());
        assertEquals("Áo Vải", worn.getSlot(4).getDisplayName());
        key(22, 22);
        waitFor("the actions again", () -> ((ActionMenuScreen) top()).layer == 105);
        digit(6); // exchange...
        digit(4); // report
        waitFor("report form", () -> display() == CommandForm.getInstance());
        submit(InputFormScreen.getInstance(), "", "Dùng phần mềm gian lận");
        assertTrue(alert().length() > 0); // no reason chosen
        javax.microedition.lcdui.Display.getDisplay(com.evrabex.MainMidlet.getInstance()).setCurrent(CommandForm.getInstance());
        Thread.sleep(300); // the form painted again before it is sent (and emptied)
        ((ChoiceGroup) CommandForm.getInstance().get(0)).setSelectedIndex(3, true);
        submit(InputFormScreen.getInstance(), "", "Dùng phần mềm gian lận");
        waitFor("answer", () -> shows("Đã gửi tố cáo"));
        toWorld();
        // ĐạoSĩ, who stands near, asked the player to join his team: '0' on the map shows it, and it is declined
        assertEquals(1, queued());
        digit(0);
        key(22, 22);
        assertEquals(0, queued());
        // Declining leaves the player with no team.
        assertEquals(0, TitleManager.getInstance().size());
        walkTo(9, 12);
        // Raw 35 is '#'.
        key(12, 35);
        waitFor("his menu", () -> top() instanceof UnitSwitchScreen && top().layer == 101);
        assertEquals("ThợSăn", UnitSwitchScreen.getCurrentUnit().profile.name);
        key(12, 35);
        assertEquals("ĐạoSĩ", UnitSwitchScreen.getCurrentUnit().profile.name);
        pick((ButtonRow) get(top(), "mainMenu"), 0); // view
        GameScreen his = (GameScreen) get(top(), "currentScreen");
        waitFor("his equipment", () -> {
            try {
                return !(Boolean) get(his, "waiting");
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("Mũ Da", ((Equipment) get(his, "character")).getSlot(5).getDisplayName());
        assertEquals("", errors());
        toWorld();
    }

    /** Social row 2: the list of the players standing near (0x5814); those of them who ask something ask it now. */
    static void lookAround() throws Exception {
        social(2);
        waitFor("nearby list", () -> top() instanceof ActionMenuScreen && ((ActionMenuScreen) top()).layer == 101);
    }

    /** From the list of players near, picks the one at the index and the entry of his actions. */
    static void nearby(int player, int action) throws Exception {
        lookAround();
        for (int i = 0; i < player; i++) {
            key(1, 6);
        }
        key(5, 8);
        digit(action);
    }

    static UnitActionScreen team() throws Exception {
        social(3);
        waitFor("team", () -> top() instanceof UnitActionScreen && ((UnitActionScreen) top()).layer == 101);
        return (UnitActionScreen) top();
    }

    // J31: without a team, social row 3 says so; ThợSăn accepts the invitation; the team fights VõSư (J38: the
    // leader's "team fight", 0x1000 status 2): ThợSăn stands on the player's side and strikes too; the won loot is
    // offered to give to one of the two (0x1033 status 1) and given (0x1034 status 1) to the player: its bag waits on
    // the map; LãngKhách, who stands at (11,18), asks the leader who looks at who stands near to join the team: yes
    // (0x0944) adds him; the leader sets the loot mode, calls ThợSăn to his side, makes him leader and leaves the team
    @Test
    public void j31_team() throws Exception {
        errors();
        walkTo(10, 12); // ThợSăn and VõSư near
        social(3);
        waitFor("no team", () -> shows(UiMessages.notInSquad));
        toWorld();
        nearby(0, 3); // ThợSăn: team
        // A team size of 2 is the player and ThợSăn. isCurrentActive() is true while the player
        // leads, and it turns false once leadership is handed over.
        waitFor("joined", () -> TitleManager.getInstance().size() == 2);
        assertTrue(TitleManager.getInstance().isCurrentActive());
        toWorld();
        nearby(1, 5); // VõSư: battle
        digit(3); // team fight
        waitFor("VS", () -> AudioManager.getInstance().getState() == 3);
        BattleJobs.waitForCommands();
        // Unit 51 is ThợSăn, fighting on the player's side.
        assertEquals("ThợSăn", BattleScreen.getInstance().findUnit((byte) 51).info.profile.name);
        BattleJobs.attackToTheLoot(12);
        assertEquals(2, ((String[]) get(get(BattleScreen.getInstance(), "resultPanel"), "itemNames")).length);
        key(6, 49); // '1': give it, to one of the team: the player himself (ThợSăn's bag is J32's trade)
        key(5, 8);
        key(5, 8); // yes
        waitFor("result panel", () -> BattleJobs.stage() == 6
                && (Byte) BattleJobs.field(BattleJobs.field(BattleScreen.getInstance(), "summaryView"), "state") == 1);
        key(22, 22);
        waitFor("back on the map", () -> AudioManager.getInstance().getState() == 1);
        // The given loot waits on the map as one pickup.
        waitFor("its bag", () -> GameMap.getInstance().getSprites().getPickupCount() == 1);
        assertEquals("Quặng Sắt", GameMap.getInstance().getSprites().getPickup(0).slots[0].getName());
        digit(0); // VõSư, who stands near, asked for a trade (as in J32): declined
        key(22, 22);
        assertEquals(0, queued());
        walkTo(10, 18);
        lookAround();
        toWorld();
        waitFor("his request", () -> queued() == 1);
        digit(0);
        key(5, 8); // LãngKhách's: yes
        waitFor("three", () -> TitleManager.getInstance().size() == 3 && ticks("LãngKhách đã vào Tổ đội."));
        UnitActionScreen team = team();
        key(5, 8); // oneself
        digit(2); // loot
        digit(2); // the leader's
        key(5, 8);
        // Chat state level 1 is what the test waits for after choosing the leader's loot mode.
        waitFor("loot mode", () -> PacketRouter.getChatState().level == 1);
        waitFor("list", () -> team.layer == 101);
        key(1, 6);
        key(5, 8); // ThợSăn
        digit(3); // recall
        key(5, 8);
        waitFor("recalled", () -> shows("Đã gọi đồng đội"));
        key(5, 8);
        key(5, 8);
        digit(4); // make leader
        key(5, 8);
        waitFor("new leader", () -> !TitleManager.getInstance().isCurrentActive());
        key(5, 8);
        key(3, 1);
        key(5, 8); // oneself, now a member: leave
        digit(1);
        key(5, 8);
        waitFor("left", () -> TitleManager.getInstance().size() == 0);
        assertEquals("", errors());
        toWorld();
    }

    // The team's rules: ĐạoSĩ declines an invitation but asks the player into his own team, where the player, not
    // the leader, may not invite and may leave; as a leader the player makes the team a squad and kicks ThợSăn out,
    // which ends the team
    @Test
    public void j31b_teamRules() throws Exception {
        errors();
        walkTo(7, 12);
        nearby(1, 3); // ĐạoSĩ: team
        // The expected ticker line is the decline message filled with ĐạoSĩ's name.
        waitFor("declined", () -> ticks(Result.fillStr(UiMessages.teamDeclineMsg, "ĐạoSĩ", 0)));
        toWorld();
        assertEquals(0, TitleManager.getInstance().size());
        digit(0); // his own invitation
        key(5, 8);
        waitFor("joined his team", () -> TitleManager.getInstance().size() == 2);
        assertFalse(TitleManager.getInstance().isCurrentActive());
        waitFor("his call", () -> queued() == 1);
        digit(0); // the leader calls the player to Rừng Trúc: yes
        key(5, 8);
        assertEquals(0, queued());
        nearby(0, 3); // ThợSăn: team, but the player does not lead
        assertTrue(CommunityJobs.text(top(), "subScreen", "messageBox")
                .startsWith(CommunityJobs.plain(UiMessages.notTeamLeaderInvite.substring(0, 10))));
        toWorld();
        team();
        key(1, 6);
        key(5, 8); // oneself
        digit(1); // leave
        key(5, 8);
        waitFor("left", () -> TitleManager.getInstance().size() == 0);
        toWorld();
        nearby(0, 3);
        waitFor("a team again", () -> TitleManager.getInstance().size() == 2);
        toWorld();
        UnitActionScreen team = team();
        key(5, 8);
        digit(1); // make it a squad
        key(5, 8);
        // Mode 8 is the squad mode; once the team ends, it is 4 again.
        waitFor("squad", () -> TitleManager.defaultMode == 8);
        key(5, 8);
        waitFor("list", () -> team.layer == 101);
        key(1, 6);
        key(5, 8); // ThợSăn
        digit(5); // kick
        key(5, 8);
        waitFor("no team", () -> TitleManager.getInstance().size() == 0 && shows(UiMessages.notInSquad));
        key(5, 8);
        waitFor("closed", () -> top() != team);
        assertEquals(4, TitleManager.defaultMode);
        toWorld();
        digit(0); // ĐạoSĩ asked again once the player had no team: no
        key(22, 22);
        assertEquals(0, queued());
        assertEquals("", errors());
        toWorld();
    }

    // J32: ThợSăn accepts a trade; the player offers Áo Vải, one Bình Nội Lực and a silver (a locked item is refused),
    // locks the offer, sees his (two Bình Nội Lực, four Quặng Sắt) and confirms: the items and the silver change
    // bags. VõSư, who stands near too, asks for a trade: accepted, it opens, and the player leaves it
    @Test
    public void j32_trade() throws Exception {
        errors();
        walkTo(10, 12);
        int money = Battlefield.getInstance().getPlayer().getMoney();
        nearby(0, 6); // ThợSăn: exchange...
        digit(1); // trade
        waitFor("trade", () -> top() instanceof TeamEditScreen2);
        TeamEditScreen2 trade = (TeamEditScreen2) top();
        // Both bags are read before the trade, so every check afterwards is a difference.
        java.util.List<String> mine = TestWorld.bag(5001);
        java.util.List<String> his = TestWorld.bag(5003);
        key(5, 8); // the first place of the offer: the bag
        SelectScreen bag = (SelectScreen) get(trade, "subState");
        pickItem(bag, "Ngọc Bội Khóa", 2); // locked
        assertTrue(shows(UiMessages.lockedItemNoTrade));
        key(5, 8);
        pickItem(bag, "Áo Vải", 2);
        waitFor("offered", () -> {
            try {
                // num is 101 once the offer shows the item.
                return (Byte) get(trade, "num") == 101;
            } catch (Exception e) {
                return false;
            }
        });
        key(2, 5); // the second place
        key(5, 8);
        pickItem((SelectScreen) get(trade, "subState"), "Bình Nội Lực", 3); // how many: one
        key(1, 6); // the money row, silver (the column of the second place)
        digit(1); // one
        // Raw 42 is '*'.
        key(11, 42); // lock
        waitFor("his offer", () -> PacketRouter.getClanState().hasList);
        // His locked offer holds two entries, Bình Nội Lực and Quặng Sắt.
        assertEquals(2, PacketRouter.getClanState().listCount);
        digit(0); // confirm
        waitFor("done", () -> CommunityJobs.text(trade, "dialog").equals(CommunityJobs.plain(UiMessages.tradeSuccess)));
        key(5, 8);
        java.util.List<String> mineAfter = TestWorld.bag(5001);
        java.util.List<String> hisAfter = TestWorld.bag(5003);
        assertEquals(count(mine, "Áo Vải") - 1, count(mineAfter, "Áo Vải"));
        // One Bình Nội Lực was given and two were received.
        assertEquals(count(mine, "Bình Nội Lực") - 1 + 2, count(mineAfter, "Bình Nội Lực"));
        assertEquals(count(mine, "Quặng Sắt") + 4, count(mineAfter, "Quặng Sắt"));
        // One silver is 100 in the money row.
        assertEquals(count(mine, "money") - 100, count(mineAfter, "money"));
        // The rows he received come first in his bag, in this order.
        assertEquals("[Bình Nội Lực x1, Áo Vải x1]", hisAfter.subList(0, 2).toString());
        assertEquals(count(his, "money") + 100, count(hisAfter, "money"));
        // The player still holds Áo Vải only if he had more than one.
        assertEquals(count(mine, "Áo Vải") > 1, bagHas("Áo Vải"));
        assertEquals(money - 100, Battlefield.getInstance().getPlayer().getMoney());
        toWorld();
        digit(0); // VõSư's question
        key(5, 8);
        waitFor("his trade", () -> top() instanceof TeamEditScreen2 && top() != trade);
        key(22, 22); // leave it
        waitFor("left", () -> !(top() instanceof TeamEditScreen2));
        assertEquals("", errors());
        toWorld();
    }
}
