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
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    /** A digit key 0-9 as GameCanvas.keyPressed queues it (the remapped code and the raw key). */
    static void digit(int d) throws Exception {
        int[] codes = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};
        key(codes[d], '0' + d);
    }

    /** Whether the message ticker (MessageTicker) holds a line with the text. */
    static boolean ticks(String text) {
        StringBuilder b = new StringBuilder();
        try {
            for (Object line : (Object[]) get(MessageTicker.getInstance(), "lines")) {
                for (Object s : line == null ? new Object[0] : (Object[]) get(line, "texts")) {
                    b.append(s == null ? "" : s);
                }
                b.append('|');
            }
        } catch (Exception e) {
            return false;
        }
        return b.toString().contains(text);
    }

    /** The text of a screen's own message box (its field "messageBox"). */
    static String says(Object screen) {
        return says(screen, "messageBox");
    }

    static String says(Object screen, String box) {
        StringBuilder b = new StringBuilder();
        try {
            for (Object s : (Object[]) get(get(get(screen, box), "text"), "texts")) {
                b.append(s == null ? "" : s);
            }
        } catch (Exception e) {
            // nothing shown yet
        }
        return b.toString();
    }

    /** The invitations waiting in NoticeBar. */
    static int queued() {
        try {
            return ((java.util.Vector) get(NoticeBar.getInstance(), "queue")).size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static UiNode top() {
        return BattleState.getInstance().topScreen();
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
    // fee; a healthy one needs no reviving; it is dismissed
    @Test
    public void j29_partner() throws Exception {
        errors();
        int money = Battlefield.getInstance().getPlayer().getMoney();
        partnerNpc(1); // revive
        waitFor("no partner", () -> shows(UiMessages.NotRentedLinhMsg));
        toWorld();
        partnerNpc(0); // hire
        waitFor("the kinds", () -> DataTable.getMain().getCount() == 3 && ((UiNode) top()).layer == 21 && !busy());
        key(5, 8);
        key(5, 8); // hire
        key(5, 8); // its fee: yes
        waitFor("hired", () -> Battlefield.getInstance().getPartner() != null && !(top() instanceof InventoryScreen));
        assertEquals("Lính Kiếm", Battlefield.getInstance().getPartner().getHero().name);
        waitFor("paid", () -> Battlefield.getInstance().getPlayer().getMoney() == money - 2000);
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
        digit(2); // take off
        waitFor("taken off", () -> hero.getEquipment().getSlot(1) == null && panel.layer == 101);
        waitFor("in the bag", () -> PrimaryList.getCurrent().getCount() == 6);
        key(5, 8); // the empty place: what can go there
        pickItem((SelectScreen) get(panel, "targeter"), "Kiếm Sắt");
        waitFor("worn again", () -> hero.getEquipment().getSlot(1) != null && panel.layer == 101);
        waitFor("out of the bag", () -> PrimaryList.getCurrent().getCount() == 5);
        assertEquals("Kiếm Sắt", hero.getEquipment().getSlot(1).getDisplayName());
        toWorld();
        partnerMenu(4); // follow
        waitFor("follows", () -> hero.getGrade() == 1);
        toWorld();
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

    /** In a bag picker (SelectScreen), moves to the item and takes it (an item that doesn't stack). */
    static void pickItem(SelectScreen picker, String name) throws Exception {
        Inventory items = picker.getMenu();
        int index = 0;
        while (!items.getItem(index).getDisplayName().equals(name)) {
            index++;
        }
        for (int i = 0; i < index; i++) {
            key(2, 5);
        }
        key(5, 8);
        key(5, 8);
    }

    /** MainMenu home #3, the partner's row, and its entry. */
    static void partnerMenu(int index) throws Exception {
        key(21, 21);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(row, 3);
        pick(row, index);
    }

    static boolean busy() {
        try {
            return (Boolean) get(top(), "busy");
        } catch (Exception e) {
            return true;
        }
    }

    // J30: social row 2 lists the players standing near (two of three); one's equipment is looked at, then he is
    // reported: without a reason the form refuses, with one the server's answer shows
    @Test
    public void j30_nearbyPlayers() throws Exception {
        errors();
        walkTo(7, 12);
        social(2);
        waitFor("nearby list", () -> top() instanceof ActionMenuScreen && ((ActionMenuScreen) top()).layer == 101);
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
                return !(Boolean) get(view, "waiting");
            } catch (Exception e) {
                return false;
            }
        });
        Equipment worn = (Equipment) get(view, "character");
        assertEquals("Kiếm Sắt", worn.getSlot(1).getDisplayName());
        assertEquals("Áo Vải", worn.getSlot(2).getDisplayName());
        key(22, 22);
        waitFor("the actions again", () -> ((ActionMenuScreen) top()).layer == 105);
        digit(6); // exchange...
        digit(4); // report
        waitFor("report form", () -> display() == CommandForm.getInstance());
        submit(InputFormScreen.getInstance(), "", "Dùng phần mềm gian lận");
        assertTrue(alert().length() > 0); // no reason chosen
        ((ChoiceGroup) CommandForm.getInstance().get(0)).setSelectedIndex(3, true);
        submit(InputFormScreen.getInstance(), "", "Dùng phần mềm gian lận");
        waitFor("answer", () -> shows("Đã gửi báo cáo"));
        toWorld();
        // ĐạoSĩ, who stands near, asked the player to join his team: '0' on the map shows it, and it is declined
        assertEquals(1, queued());
        digit(0);
        key(22, 22);
        assertEquals(0, queued());
        assertEquals(0, TitleManager.getInstance().size());
        assertEquals("", errors());
    }

    /** From the list of players near, picks the one at the index and the entry of his actions. */
    static void nearby(int player, int action) throws Exception {
        social(2);
        waitFor("nearby list", () -> top() instanceof ActionMenuScreen && ((ActionMenuScreen) top()).layer == 101);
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

    // J31: without a team, social row 3 says so; ThợSăn accepts the invitation; the leader sets the loot mode, calls
    // ThợSăn to his side, makes him leader and leaves the team
    @Test
    public void j31_team() throws Exception {
        errors();
        walkTo(7, 12);
        social(3);
        waitFor("no team", () -> shows(UiMessages.notInSquad));
        toWorld();
        nearby(0, 3); // ThợSăn: team
        waitFor("joined", () -> TitleManager.getInstance().size() == 2);
        assertTrue(TitleManager.getInstance().isCurrentActive());
        toWorld();
        UnitActionScreen team = team();
        key(5, 8); // oneself
        digit(2); // loot
        digit(2); // the leader's
        key(5, 8);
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
        assertTrue(says(get(top(), "subScreen")).startsWith(UiMessages.notTeamLeaderInvite.substring(0, 10)));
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

    // J32: ThợSăn accepts a trade; the player offers Áo Vải and one Bình Máu and a gold (a locked item is refused),
    // locks the offer, sees his (two Bình Nội Lực, four Quặng Sắt) and confirms: the items and the gold change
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
        key(5, 8); // the first place of the offer: the bag
        for (int i = 0; i < 4; i++) {
            key(2, 5);
        }
        key(5, 8);
        key(5, 8); // Ngọc Bội Khóa, locked
        assertTrue(shows(UiMessages.lockedItemNoTrade));
        key(5, 8);
        key(0, 2);
        key(0, 2);
        key(5, 8);
        key(5, 8); // Áo Vải
        waitFor("offered", () -> {
            try {
                return (Byte) get(trade, "num") == 101;
            } catch (Exception e) {
                return false;
            }
        });
        key(2, 5); // the second place
        key(5, 8);
        key(5, 8);
        key(5, 8); // Bình Máu: how many
        key(5, 8); // one
        key(1, 6); // the money row
        key(0, 2); // gold
        digit(1); // one
        key(11, 42); // lock
        waitFor("his offer", () -> PacketRouter.getClanState().hasList);
        assertEquals(2, PacketRouter.getClanState().listCount);
        digit(0); // confirm
        waitFor("done", () -> says(trade, "dialog").equals(UiMessages.tradeSuccess));
        key(5, 8);
        assertEquals("[Bình Máu x4, Bình Nội Lực x3, Quặng Sắt x10, Ngọc Bội Khóa x1, Bình Nội Lực x2, Quặng Sắt x4]",
                TestWorld.bag(5001).subList(0, 6).toString());
        assertEquals("[Bình Máu x1, Áo Vải x1]", TestWorld.bag(5003).subList(0, 2).toString());
        assertEquals(6, PrimaryList.getCurrent().getCount());
        assertEquals(money - 10000, Battlefield.getInstance().getPlayer().getMoney());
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
