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
        return (Byte) field(screen, "layer");
    }

    /** Game.get for lambdas. */
    static Object field(Object o, String name) {
        try {
            return get(o, name);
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

    /** The texts of a chat channel's lines (SlotMenu), markup taken out. */
    static String chat(int channel) {
        MenuList2 list = ((MenuList2[]) field(SlotMenu.getInstance(), "lists"))[channel];
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            for (Object t : (Object[]) field(list.get(i).getLabel(), "texts")) {
                b.append(t == null ? "" : t);
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** Opens the chat window (MainMenu's social row ▸ 1) on a channel tab. */
    static SlotMenu chatWindow(int channel) throws Exception {
        key(22, 22);
        waitFor("social menu", () -> top() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 1);
        waitFor("chat", () -> top() == SlotMenu.getInstance());
        SlotMenu chat = SlotMenu.getInstance();
        tab(channel);
        return chat;
    }

    /** Moves the chat window (at its tab row) to a channel's tab. */
    static void tab(int channel) throws Exception {
        for (int i = 0; i < 6 && (Byte) get(SlotMenu.getInstance(), "currentSlot") != channel; i++) {
            key(channel < (Byte) get(SlotMenu.getInstance(), "currentSlot") ? 0 : 2, channel < (Byte) get(SlotMenu.getInstance(), "currentSlot") ? 2 : 5);
        }
        assertEquals(channel, (byte) (Byte) get(SlotMenu.getInstance(), "currentSlot"));
    }

    // J34: on the world channel (the lines others said are there), an empty line is refused by the form, a line is
    // said and comes back; a whisper to a name typed in; the inbox of private messages; a text colour chosen
    static final int WORLD = 1;
    static final int PRIVATE = 3;

    @Test
    public void j34_chat() throws Exception {
        errors();
        SlotMenu chat = chatWindow(WORLD);
        assertTrue(chat(WORLD), chat(WORLD).contains("ThanhLong: Ai đi đánh boss không?"));
        key(5, 8);
        row(0); // say
        submit(InputFormScreen.getInstance(), "");
        waitFor("refused", () -> alert().equals(UiMessages.enterSpeechMsg));
        submit(InputFormScreen.getInstance(), "Xin chào cả nhà");
        waitFor("said", () -> chat(WORLD).contains("KiếmKhách: Xin chào cả nhà"));
        waitFor("chat", () -> layer(chat) == 0);
        key(5, 8);
        row(2); // colour
        waitFor("colours", () -> top() instanceof ColorEditScreen);
        key(2, 5);
        key(21, 21);
        waitFor("colour used", () -> top() == chat);
        assertEquals(16679734, MenuScreen.itemValues[0]);
        key(22, 22); // the channel's menu is still open
        tab(PRIVATE);
        key(5, 8);
        row(0); // whisper
        submit(InputFormScreen.getInstance(), "Chào bạn", "ThanhLong");
        waitFor("whispered", () -> chat(PRIVATE).contains("Bạn nói với ThanhLong: Chào bạn"));
        key(5, 8);
        key(5, 8);
        row(1); // inbox
        waitFor("inbox", () -> top() instanceof TextListScreen && layer(top()) == 101);
        assertEquals(2, PacketRouter.getNpcState().chatType);
        assertEquals("ChuTước", PacketRouter.getNpcState().chatNames[1]);
        key(22, 22);
        waitFor("chat", () -> top() == chat);
        assertEquals("", errors());
        toWorld();
    }
}
