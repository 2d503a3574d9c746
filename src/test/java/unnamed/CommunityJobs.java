package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs J33-J37: friends, chat, GM tools, guild, guild war and arena. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityJobs {
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    /** Opens the system menu (MainMenu's social row ▸ 5, TitleScreen). */
    static TitleScreen systemMenu() throws Exception {
        key(22, 22);
        waitFor("social menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 5);
        waitFor("system menu", () -> BattleState.getInstance().topScreen() instanceof TitleScreen);
        return (TitleScreen) BattleState.getInstance().topScreen();
    }

    static UiNode top() {
        return BattleState.getInstance().topScreen();
    }

    static byte layer(Object screen) {
        try {
            return (Byte) get(screen, "layer");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text of a message box reached from the object through the fields, lines joined, spaces left out. */
    static String text(Object o, String... fields) {
        try {
            for (String f : fields) {
                o = get(o, f);
            }
            StringBuilder b = new StringBuilder();
            for (Object t : (Object[]) get(get(o, "text"), "texts")) {
                b.append(t == null ? "" : t);
            }
            return b.toString().replaceAll("\\s", "");
        } catch (Exception e) {
            return "";
        }
    }

    static String plain(String s) {
        return s.replaceAll("\\s", "");
    }

    /** In a NumberedMenu that has just opened (cursor on the first row), picks the row. */
    static void row(int index) throws Exception {
        for (int i = 0; i < index; i++) {
            key(1, 6);
        }
        key(5, 8);
    }

    // J33: the friends (two, one of them online), one named referrer (ConfirmScreen), the other blacklisted
    // (ProgressScreen, and it leaves the list); the blacklist then holds it; the rebate lists the players the
    // role referred
    @Test
    public void j33_friends() throws Exception {
        errors();
        ButtonRow row = (ButtonRow) get(systemMenu(), "menu");
        pick(row, 4);
        pick(row, 0);
        waitFor("friends", () -> top() instanceof ExchangeScreen);
        ExchangeScreen friends = (ExchangeScreen) top();
        ItemPacket state = PacketRouter.getFriendState();
        waitFor("friend list", () -> layer(friends) == 101);
        assertEquals(2, state.itemCount);
        assertEquals("ThanhLong", state.getEntry(0).label);
        key(5, 8);
        row(4); // online friend: chat, action, view, team, set referrer, other
        key(5, 8); // yes
        waitFor("referrer set", () -> text(friends, "activeView", "dialog").equals(plain("Đã đặt [ThanhLong] làm người giới thiệu.")));
        assertTrue(state.getEntry(0).enabled);
        key(5, 8);
        waitFor("list", () -> layer(friends) == 101);
        key(1, 6);
        key(5, 8);
        row(2); // offline friend: chat, delete, blacklist, set referrer
        waitFor("blacklisted", () -> state.itemCount == 1);
        key(5, 8);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        pick(row, 1);
        waitFor("blacklist", () -> top() instanceof ExchangeScreen && state.hasSlotStore == false
                && state.slotStore != null);
        assertEquals(2, state.slotStoreCount);
        assertEquals("BạchHổ", state.getItem(1).label);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        pick(row, 2);
        waitFor("rebate", () -> top() instanceof ReturnMoneyScreen && layer(top()) == 101);
        assertEquals(2, state.rangeCount);
        assertEquals("ChuTước", state.ranges[0].name);
        assertEquals("", errors());
        toWorld();
    }
}
