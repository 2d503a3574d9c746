package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import java.util.Arrays;
import javax.microedition.lcdui.CommandListener;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Jobs J33-J37: friends, chat, GM tools, guild, guild war and arena. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommunityJobs {
    /**
     * Jobs run in name order and build on each other. J35 checks J34's lines, J37 uses and
     * disbands the guild J36 founds, and each job starts and ends in the world.
     */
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

    static byte layer(Object screen) {
        // The reflected field arrives boxed. A layer field of any other type fails here with
        // ClassCastException.
        return (Byte) field(screen, "layer");
    }

    /** Game.get for lambdas. */
    static Object field(Object o, String name) {
        try {
            return get(o, name);
        } catch (Exception e) {
            // The checked exception is wrapped so this can be called inside waitFor lambdas.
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
            // Whitespace is removed on both sides (see plain), so a match does not depend on where
            // the box wrapped its lines.
            return b.toString().replaceAll("\\s", "");
        } catch (Exception e) {
            // Any failure while the box is not built yet yields "". A waitFor condition then stays
            // false and retries instead of throwing.
            return "";
        }
    }

    /** The text of the NPC screen's message (RoleScreen's popup). */
    static String popup() {
        try {
            StringBuilder b = new StringBuilder();
            for (Object t : (Object[]) get(get(get(top(), "popup"), "bodyText"), "texts")) {
                b.append(t == null ? "" : t);
            }
            return b.toString().replaceAll("\\s", "");
        } catch (Exception e) {
            // As in text, a popup that is not there yet reads as "", so polling continues.
            return "";
        }
    }

    static String plain(String s) {
        return s.replaceAll("\\s", "");
    }

    /** In a NumberedMenu that has just opened (cursor on the first row), picks the row. */
    static void row(int index) throws Exception {
        // This assumes the cursor is on row 0. Index 0 only confirms; each further index adds one
        // step.
        for (int i = 0; i < index; i++) {
            key(1, 6);
        }
        key(5, 8);
    }

    // J33: the friends (two, one of them online), one named referrer (ConfirmScreen), the other blacklisted
    // (ProgressScreen, and it leaves the list); the blacklist then holds it; the rebate lists the players the
    // role referred; the character menu's referral rewards count them
    @Test
    public void j33_friends() throws Exception {
        toWorld();
        // This discards errors left by earlier steps, so the final errors() check covers only this
        // job.
        errors();
        ButtonRow row = (ButtonRow) get(systemMenu(), "menu");
        pick(row, 4);
        pick(row, 0);
        waitFor("friends", () -> top() instanceof ExchangeScreen);
        ExchangeScreen friends = (ExchangeScreen) top();
        // The waits below poll fields of this object while the list loads and changes.
        ItemPacket state = PacketRouter.getFriendState();
        // Layer 101 marks the list as loaded.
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
        // Blacklisting the offline friend drops the list from 2 to 1 entries.
        waitFor("blacklisted", () -> state.itemCount == 1);
        key(5, 8);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        pick(row, 1);
        // The blacklist arrives in slotStore with hasSlotStore false, unlike the friend list.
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
        toWorld();
        key(21, 21); // the character menu's referrer row: the referral rewards
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        ButtonRow home = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(home, 1);
        pick(home, 5);
        pick(home, 2);
        GameState rewards = PacketRouter.getCombatState();
        waitFor("referral rewards", () -> top() instanceof ExchangeScreen && layer(top()) == 101);
        assertEquals(2, rewards.itemCount);
        // The first referral reward counts 1, ChuTước's.
        assertEquals(1, rewards.itemValues[0]); // ChuTước reached level 10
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
            // Every line ends in '\n', so a channel with no lines reads as "". J35 relies on that
            // for the private channel after switching accounts.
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
        // The direction is chosen again on each press, toward the wanted tab. The bound of 6 ends
        // the loop if the tab never moves, and the assertion below reports it.
        for (int i = 0; i < 6 && (Byte) get(SlotMenu.getInstance(), "currentSlot") != channel; i++) {
            key(channel < (Byte) get(SlotMenu.getInstance(), "currentSlot") ? 0 : 2, channel < (Byte) get(SlotMenu.getInstance(), "currentSlot") ? 2 : 5);
        }
        // The cast back to byte makes this assertEquals(long, long). With a boxed Byte it would
        // resolve to assertEquals(Object, Object), and an Integer never equals a Byte.
        assertEquals(channel, (byte) (Byte) get(SlotMenu.getInstance(), "currentSlot"));
    }

    // J34: on the world channel (the lines others said are there), an empty line is refused by the form, a line is
    // said and comes back; a whisper to a name typed in; the inbox of private messages; a text colour chosen
    static final int WORLD = 1;
    static final int PRIVATE = 3;

    @Test
    public void j34_chat() throws Exception {
        toWorld();
        errors();
        SlotMenu chat = chatWindow(WORLD);
        assertTrue(chat(WORLD), chat(WORLD).contains("ThanhLong: Ai đi đánh boss không?"));
        key(5, 8);
        row(0); // say
        submit(InputFormScreen.getInstance(), "");
        // The empty line is refused with an alert, and the form stays open for the next submit.
        waitFor("refused", () -> alert().equals(UiMessages.enterSpeechMsg));
        submit(InputFormScreen.getInstance(), "Xin chào cả nhà");
        waitFor("said", () -> chat(WORLD).contains("KiếmKhách: Xin chào cả nhà"));
        waitFor("chat", () -> layer(chat) == 0);
        key(5, 8);
        row(1); // the player actions offered on the world channel (ChoiceScreen, 0xEE03): the second is done
        waitFor("actions", () -> layer(chat) == 111);
        // The world channel offers 4 player actions, where the private channel (below) offers 3.
        assertEquals(4, ((String[]) get(get(chat, "screen"), "items")).length);
        key(2, 5);
        key(5, 8);
        waitFor("done", () -> chat(WORLD).contains("KiếmKhách cúi chào mọi người."));
        key(5, 8); // its message box
        waitFor("channel menu", () -> layer(chat) == 3);
        key(22, 22);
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
        assertInboxRow(0, "ThanhLong: Tối nay đi phó bản nhé.");
        assertInboxRow(1, "ChuTước: Cảm ơn đã giới thiệu!");
        key(5, 8); // the first message, its menu, an action at its sender (private channel: three of them)
        waitFor("message", () -> layer(top()) == 110);
        key(5, 8);
        waitFor("its menu", () -> layer(top()) == 105);
        row(1);
        waitFor("actions", () -> layer(top()) == 111);
        assertEquals(3, ((String[]) get(get(top(), "view"), "items")).length);
        key(5, 8);
        waitFor("done", () -> chat(PRIVATE).contains("KiếmKhách vẫy tay chào ThanhLong."));
        key(5, 8);
        waitFor("inbox", () -> layer(top()) == 101);
        key(22, 22);
        waitFor("chat", () -> top() == chat);
        assertEquals("", errors());
        toWorld();
    }

    /**
     * The open inbox paints the message on its row: all of it, or its start up to where the font's widths wrap it
     * (RichText) and "..."; each part on the row drawn at (20, 100).
     */
    static void assertInboxRow(int index, String message) {
        String row = inboxRow(index);
        String shown = row.endsWith("...") ? row.substring(0, row.length() - 3) : row;
        // Passes only when the row holds the whole message with no "...", or a non-empty start of
        // it followed by "...". For "Chào bạn", "Chào bạn" and "Chào..." pass, but "Chào bạn..."
        // fails because the full text must not be cut.
        assertTrue(row, !shown.isEmpty() && message.startsWith(shown) && shown.equals(message) != row.endsWith("..."));
    }

    /** What the open inbox paints in its row drawn at (20, 100), when all of it lies on that row. */
    static String inboxRow(int index) {
        RichTextTest.Ink g = new RichTextTest.Ink();
        ((TextListScreen) top()).drawItem(g, index, 20, 100);
        StringBuilder b = new StringBuilder();
        for (String[] op : g.ops) {
            // A part drawn anywhere but this row is recorded as "<off the row>". The message then
            // no longer starts with the shown text, so assertInboxRow fails.
            b.append(Integer.parseInt(op[2]) >= 20 && op[3].equals("10") ? op[1] : "<off the row>");
        }
        return b.toString();
    }

    /** The kinds (0 colour, 1 link, 2 image) and values of the parts of a chat channel's last line. */
    static String parts(int channel) throws Exception {
        MenuList2 list = ((MenuList2[]) get(SlotMenu.getInstance(), "lists"))[channel];
        RichText line = list.get(list.size() - 1).getLabel();
        byte[] kinds = (byte[]) get(line, "kinds");
        int[] values = (int[]) get(line, "values");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < (Integer) get(line, "count"); i++) {
            // A link keeps only its value's top byte. A value of 0x63000000 plus any low bits
            // reads as 99, as J35 expects for the GM's name.
            b.append(kinds[i]).append(':').append(kinds[i] == 1 ? values[i] >> 24 : values[i]).append(' ');
        }
        return b.toString().trim();
    }

    /** In the chat window's channel, selects the latest line that holds the text (its first link). */
    static void selectLine(int channel, String text) throws Exception {
        MenuList2 list = ((MenuList2[]) get(SlotMenu.getInstance(), "lists"))[channel];
        key(1, 6);
        // Searching starts at the last line and goes up. It stops at the first line or after 30
        // steps, and the assertion below then fails if the text was not found.
        for (int i = 0; i < 30 && list.getSelectedIndex() > 0 && !String.join("",
                Arrays.asList((String[]) get(list.getSelected().getLabel(), "texts"))).contains(text); i++) {
            key(1, 6);
        }
        assertTrue(String.join("", (String[]) get(list.getSelected().getLabel(), "texts")).contains(text));
    }

    /** From the world, back to the login screen (the system menu's quit) and in again as another account's first role. */
    static void enterAs(String user, String password) throws Exception {
        // exitKind is set before the state change, so leaving the world goes to the login screen.
        AudioManager.getInstance().exitKind = 2; // "leave the game": the login screen (AudioManager.leaveWorld)
        AudioManager.getInstance().setState((byte) 4);
        waitFor("login screen", () -> FlowScreen.getInstance().layer == 2 && login().layer == 101);
        choose("wingOrder", "wingMenu", 1);
        typeUserAndPassword(user, password);
        choose("areaOrder", "areaMenu", 4);
        waitFor("server list", () -> login().layer == 10);
        key(5, 8);
        key(5, 8); // Hà Nội
        waitFor("characters", () -> FlowScreen.getInstance().layer == 7);
        TeamEditScreen roles = FlowScreen.getInstance().getSpriteScene();
        waitFor("role list", () -> roles.layer == 7);
        key(5, 8);
        waitFor("world", Game::inWorld);
        announcements();
    }

    // J35: the GM's line on the announcements carries the GM mark and a link to the feedback form: a ticket without
    // details is refused by the form, then sent. The GM account (gm.1) mutes a player from the world channel: a
    // reason under 4 letters is refused by the form; the announcements tell the mute. The demo account has no such
    // entry: its menu on the same line has no "mute"
    @Test
    public void j35_support() throws Exception {
        toWorld();
        errors();
        SlotMenu chat = chatWindow(0);
        // A kind of -1 is the plain-text part between the two links.
        assertTrue(parts(0), parts(0).startsWith("2:9 1:99 -1:-1 1:98")); // GM mark, name, text, the form's link
        key(1, 6); // the last line: its first link, the GM's name
        key(5, 8);
        row(1); // the player actions: none on the announcements
        waitFor("actions", () -> layer(chat) == 111);
        key(5, 8);
        key(22, 22);
        waitFor("the line", () -> layer(chat) == 1);
        key(2, 5); // the next link: the form
        key(5, 8);
        row(0); // send a problem
        waitFor("form", () -> display() == CommandForm.getInstance());
        submit(InputFormScreen.getInstance(), "Nokia", "0901234567", "");
        waitFor("refused", () -> alert().equals(UiMessages.enterReportDetailsMsg));
        submit(InputFormScreen.getInstance(), "Nokia", "0901234567", "Không vào được bản đồ");
        waitFor("answer", () -> shows("Đã gửi vấn đề, GM sẽ trả lời sớm."));
        key(5, 8);
        waitFor("chat", () -> layer(chat) == 1);
        key(22, 22);
        tab(1);
        selectLine(1, "ChuTước");
        key(5, 8);
        // The demo account's menu on the same line lacks 22, the mute action the GM's menu has.
        assertEquals("[2, 1, 3, 4, 21, 15]", Arrays.toString((byte[]) get(chat, "menuActions"))); // no mute (22)
        assertEquals("", errors());
        enterAs("gm", "gm");
        // This clears errors the role list logged, so the check below counts only the GM part.
        errors(); // the role list's (not these jobs')
        // The finally block always logs back in as demo, even when an assertion fails, so the
        // later jobs still run on the demo account.
        try {
            assertFalse(chat(WORLD), chat(WORLD).contains("KiếmKhách")); // demo's lines (J34) left with him
            // Private lines do not carry over to another account.
            assertEquals("", chat(PRIVATE));
            chatWindow(1);
            selectLine(1, "ChuTước");
            key(5, 8);
            assertEquals("[2, 1, 3, 4, 21, 22, 15]", Arrays.toString((byte[]) get(chat, "menuActions")));
            // Row 5 is the mute entry, because 22 sits sixth in the GM's menuActions above.
            row(5); // mute
            submit((CommandListener) get(chat, "linkScreen"), "abc");
            waitFor("refused", () -> alert().equals(UiMessages.muteReasonTooShort));
            submit((CommandListener) get(chat, "linkScreen"), "Quảng cáo");
            waitFor("told", () -> chat(0).contains("[ChuTước] bị cấm chat 10 phút: Quảng cáo"));
            assertEquals("", errors());
        } finally {
            enterAs("demo", "demo");
            errors();
        }
    }

    /**
     * Faces the NPC on the tile and picks its function's entry (Game.talkTo, npcAction); should '#' have been taken
     * before the last step landed (the menu then lacks the entry), the map is made plain and it is asked again.
     */
    static void npc(int x, int y, int code, int variant) throws Exception {
        // A missing entry is retried up to three talks. The assertion passes for i = 0 and 1 and
        // fails on the third miss, before any further wait.
        for (int i = 0; ; i++) {
            ActionMenu m = talkTo(x, y);
            int[] codes = (int[]) get(m, "actionCodes");
            for (int e = 0; e < (Byte) get(m, "actionCount"); e++) {
                if (codes[e] == code) {
                    npcAction(code, variant);
                    return;
                }
            }
            assertTrue("the NPC at " + x + "," + y + " has no entry " + code, i < 2);
            toWorld();
            Thread.sleep(300);
        }
    }

    /** Waits for a MessageScreen with the text on top, and closes it. */
    static void message(String text) throws Exception {
        waitFor(text, () -> top() instanceof MessageScreen && text(top(), "box").equals(plain(text)));
        key(5, 8);
        waitFor("closed", () -> !(top() instanceof MessageScreen));
    }

    // J36: HoaSơn (at (3,14)) asks the player who looks at who stands near into his guild, PhiVân: it says no; at the guild NPC the unset name (the hint) is refused by the server, an empty one by the screen, then the guild is founded (10 gold); a friend is
    // invited and accepts; HoaSơn, invited from the players near, has a guild (refused); the guild menu lists both members, its contribution tab the character's own line; the leader writes the notice; the leader cannot leave
    @Test
    public void j36_guild() throws Exception {
        toWorld();
        errors();
        // The money is read before anything else, so the fee check compares against the amount
        // from before founding.
        int money = Battlefield.getInstance().getPlayer().getMoney();
        walkTo(2, 14);
        SocialJobs.lookAround();
        toWorld();
        waitFor("invitation", () -> ((java.util.Vector) field(NoticeBar.getInstance(), "queue")).size() == 1);
        key(10, 48); // '0' opens it
        waitFor("asked", () -> ((java.util.Vector) field(EffectManager.getInstance(), "effects")).size() > 0);
        key(22, 22);
        waitFor("answered", () -> !TestWorld.invited(5001));
        // sourceKind -1 means no guild. It becomes 0 once ThiênHạ is founded and -1 again after
        // J37 disbands it.
        assertEquals(-1, PacketRouter.getCameraState().sourceKind);
        npc(5, 16, 8, 0);
        waitFor("found or disband", () -> top() instanceof ChoiceScreen2);
        // covered stays false, so the choices are drawn over the world rather than replacing it.
        assertEquals(false, get(AudioManager.getInstance(), "covered")); // its choices are drawn over the world
        pick((ButtonRow) get(top(), "choiceMenu"), 0);
        waitFor("founding", () -> top() instanceof RoleScreen && layer(top()) == 101);
        RoleScreen found = (RoleScreen) top();
        // The three confirms test, in order, the hint left as the name, an empty name, and a real
        // name.
        key(21, 21); // no name typed: the hint is not sent as the name, a name is asked for
        message(UiMessages.enterGuildName);
        key(5, 8);
        submit(found, "");
        key(21, 21);
        message(UiMessages.enterGuildName);
        key(5, 8);
        submit(found, "ThiênHạ");
        key(21, 21);
        message("Lập Công hội [ThiênHạ] thành công!");
        assertEquals(0, PacketRouter.getCameraState().sourceKind);
        assertEquals("ThiênHạ", PacketRouter.getCameraState().sourceName);
        // The fee is 100000 of getMoney's units, the 10 gold named in the job's comment.
        waitFor("paid", () -> Battlefield.getInstance().getPlayer().getMoney() == money - 100000);
        toWorld();

        ButtonRow row = (ButtonRow) get(systemMenu(), "menu");
        pick(row, 4);
        pick(row, 0);
        waitFor("friends", () -> top() instanceof ExchangeScreen && layer(top()) == 101);
        key(5, 8); // ThanhLong
        row(5); // other
        row(2); // invite to the guild
        waitFor("accepted", () -> TestWorld.guildMembers("ThiênHạ").contains("ThanhLong"));
        waitFor("told", () -> SocialJobs.ticks("ThanhLong" + UiMessages.acceptGuildInviteMsg));
        toWorld();
        walkTo(2, 14);
        SocialJobs.nearby(0, 6); // HoaSơn: exchange...
        SocialJobs.digit(2); // invite to the guild
        waitFor("refused", () -> SocialJobs.ticks("HoaSơn đã có Công hội."));
        toWorld();

        key(22, 22);
        waitFor("social menu", () -> top() == MainMenu.getInstance());
        ButtonRow menu = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        pick(menu, 4);
        waitFor("notice", () -> top() instanceof DetailScreen && layer(top()) == 101);
        key(5, 8); // any key closes it
        waitFor("guild menu", () -> top() == MainMenu.getInstance());
        pick(menu, 0);
        waitFor("members", () -> top() instanceof ItemListScreen2 && layer(top()) == 101);
        assertEquals(2, PacketRouter.getCameraState().width);
        assertEquals("ThanhLong", PacketRouter.getCameraState().tiles[1].label);
        key(2, 5); // the contribution tab (0x1358): under its list the character's own contribution and place
        // priority 1 is what marks the contribution tab as shown.
        waitFor("contributions", () -> ((UiNode) top()).priority == 1 && layer(top()) == 101);
        assertTrue(drawn(), drawn().contains("KiếmKháchCốnghiến:"));
        key(22, 22);
        waitFor("guild menu", () -> top() == MainMenu.getInstance());
        pick(menu, 3);
        waitFor("guild page", () -> top() instanceof NameEditScreen2 && layer(top()) == 101);
        key(21, 21);
        row(1); // the notice
        submit((NameEditScreen2) top(), "Họp bang lúc 8 giờ");
        message("Đã lưu.");
        assertEquals("Họp bang lúc 8 giờ", PacketRouter.getCameraState().properties.tip);
        key(22, 22);
        waitFor("guild menu", () -> top() == MainMenu.getInstance());
        pick(menu, 5);
        waitFor("refused", () -> shows(UiMessages.leaderCannotLeave));
        assertEquals("", errors());
        toWorld();
    }

    // J37: at the guild NPC the guild enters the guild war and offers to the Totem (an iron ore leaves the bag), the
    // Totem's offerers are listed; at the arena NPC the player signs up, a second time is refused, the winners are
    // ranked; the arena's reward is refused before any win (0x1603 status 1); a duel asked of ThợSăn is won (his loot
    // left), a win of the arena, and the reward is given (status 0, the item named), once; the system menu's
    // rankings; the guild war's record from the chat's guild tab. Last, the leader
    // disbands the guild at the NPC (J36's disband: the war needed the guild), and the world is as it was
    @Test
    public void j37_warAndArena() throws Exception {
        toWorld();
        errors();
        ServerInfoPacket war = PacketRouter.getLoginState();
        npc(5, 16, 4194304, 0);
        waitFor("in the war", () -> shows("Công hội [ThiênHạ] đã vào Công hội chiến."));
        key(5, 8);
        toWorld();
        npc(5, 16, 8388608, 0);
        waitFor("offerings", () -> top() instanceof OfferScreen && layer(top()) == 101);
        assertEquals(2, war.flagCount);
        key(5, 8);
        key(5, 8); // yes, offer one
        waitFor("offered", () -> shows("Đã hiến tế 1 [Quặng Sắt] cho Cột Totem."));
        key(5, 8);
        waitFor("the offerings again", () -> top() instanceof OfferScreen && layer(top()) == 101);
        key(22, 22);
        waitFor("closed", () -> !(top() instanceof OfferScreen));
        toWorld();
        // The same NPC code with variant 1 lists the Totem's offerers, where variant 0 offers.
        npc(5, 16, 8388608, 1);
        waitFor("offerers", () -> top() instanceof OfferScreen && layer(top()) == 101);
        assertEquals(3, war.entryCount);
        assertEquals(3, war.entryTail); // the player's place
        toWorld();

        npc(9, 16, 8192, 2);
        message("Báo danh thành công!");
        npcAction(8192, 2);
        message("Bạn đã báo danh rồi.");
        npcAction(131072, 1);
        RoleInfoPacket roster = PacketRouter.getInventoryState();
        // The wait holds until the winners' names have arrived, not just until the screen opens.
        waitFor("winners", () -> top() instanceof ShopListScreen && !roster.hasShop && roster.shopNames != null);
        assertEquals("KỳLân", roster.shopNames[0]);
        assertEquals(42, roster.shopPrices[0]);
        toWorld();
        npc(9, 16, 131072, 2);
        waitFor("no reward", () -> popup().contains(plain("chưa thắng trận nào")));
        toWorld();
        walkTo(7, 12);
        SocialJobs.nearby(0, 5); // ThợSăn: battle
        SocialJobs.digit(1); // attack
        waitFor("VS", () -> AudioManager.getInstance().getState() == 3);
        BattleJobs.attackToTheLoot(10);
        // The duel gives two loot rolls, and both are left.
        for (int i = 0; i < 2; i++) {
            waitFor("loot roll", () -> BattleJobs.stage() == 10);
            key(8, 51); // '3': leave it
            key(5, 8);
        }
        waitFor("result panel", () -> BattleJobs.stage() == 6
                && (Byte) BattleJobs.field(BattleJobs.field(BattleScreen.getInstance(), "summaryView"), "state") == 1);
        key(22, 22);
        waitFor("back on the map", () -> AudioManager.getInstance().getState() == 1);
        // An invitation arrives on return to the map and must be declined before talking to the
        // NPC.
        SocialJobs.digit(0); // ĐạoSĩ, who stands near, asked the player to join his team (as in J30): declined
        key(22, 22);
        npc(9, 16, 131072, 2);
        waitFor("the reward", () -> popup().contains(plain("Bình Máu")));
        toWorld();
        // The second claim is refused, because each win gives one reward.
        npc(9, 16, 131072, 2); // one reward a win
        waitFor("no reward left", () -> popup().contains(plain("đã nhận thưởng mọi trận thắng")));
        toWorld();

        ButtonRow row = (ButtonRow) get(systemMenu(), "menu");
        pick(row, 1);
        pick(row, 0);
        waitFor("rankings", () -> top() instanceof ItemListScreen && layer(top()) == 102);
        assertEquals(7, roster.equipCount);
        assertEquals("GM_Mai", roster.equipItems[0].label);
        toWorld();

        chatWindow(5);
        key(5, 8);
        row(2); // the guild war's record
        waitFor("record", () -> top() instanceof DialogScreen && layer(top()) == 101);
        assertEquals(3, war.groupCount);
        toWorld();

        // Disbanding restores the world to its state before J36, and J36 founds the guild again on
        // a rerun.
        npc(5, 16, 8, 0);
        waitFor("found or disband", () -> top() instanceof ChoiceScreen2);
        pick((ButtonRow) get(top(), "choiceMenu"), 1);
        waitFor("disband?", () -> top() instanceof RoleScreen && layer(top()) == 104);
        key(21, 21);
        message("Đã giải tán Công hội [ThiênHạ].");
        assertEquals(-1, PacketRouter.getCameraState().sourceKind);
        assertEquals("", errors());
        toWorld();
    }
}
