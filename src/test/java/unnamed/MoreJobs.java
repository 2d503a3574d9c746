package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Jobs J39 (bounty board), J40 (online activities), J43 (settings), J44 (help and guide), J46 (resource download). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MoreJobs {
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    /** The text a MessageScreen (its own message box) shows, lines joined. */
    static String said(UiNode screen) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object s : (Object[]) get(get(get(screen, "box"), "text"), "texts")) {
            b.append(s == null ? "" : s);
        }
        return b.toString().replaceAll("\\s", "");
    }

    // J39: Sứ Giả's bounty board lists the two hunted bounties and shows one; the character's own list holds the
    // bounty a hunter claimed, and confirming it pays the hunter; the character claims the reward of a bounty it
    // completed; publishing a reward: more than 1,000,000 can't be typed, more than the character holds is refused by
    // the server, then a bounty is published and paid for
    @Test
    public void j39_bountyBoard() throws Exception {
        errors();
        CommunityJobs.npc(1, 16, 2048, 0); // talkTo, facing the NPC again if '#' came before the last step
        waitFor("board", () -> top() instanceof CharacterCreateScreen && top().layer == 102);
        CharacterCreateScreen board = (CharacterCreateScreen) top();
        BattleData bounties = PacketRouter.getVarState();
        assertEquals(2, bounties.grid.length);
        assertEquals("HắcPhong", bounties.grid[0].baseText);
        key(1, 6); // into the list
        key(5, 8); // the first bounty's details
        waitFor("details", () -> top() instanceof MessageScreen);
        assertTrue(said(top()), said(top()).contains("PhápSư") && said(top()).contains("Kẻnàycướpđồcủadânlàng."));
        key(5, 8);
        waitFor("closed", () -> top() == board && board.layer == 101);
        key(3, 1);
        key(2, 5); // the character's own bounties
        waitFor("own list", () -> top() instanceof CharacterCreateScreen && top() != board && top().layer == 102);
        assertEquals(1, bounties.unitCount);
        // Kind 2 is a bounty a hunter has claimed, still waiting for its publisher to confirm.
        assertEquals(2, bounties.units[0].kind); // claimed by a hunter
        int hunterMoney = TestWorld.money("ThợSăn");
        key(1, 6);
        key(5, 8);
        waitFor("choices", () -> top().layer == 105);
        key(1, 6); // "confirm"
        key(5, 8);
        waitFor("question", () -> top().layer == 104 && shows("ThợSăn"));
        key(5, 8);
        waitFor("result", () -> top() instanceof MessageScreen);
        assertTrue(said(top()).contains("ĐãtraothưởngchoThợSăn"));
        assertEquals(hunterMoney + 20000, TestWorld.money("ThợSăn"));
        assertEquals(0, bounties.unitCount);
        key(5, 8);
        key(22, 22);
        key(22, 22);
        waitFor("NPC menu", () -> top() instanceof ActionMenu);

        npcAction(2048, 2); // the bounties the character hunted: one completed, to claim
        waitFor("hunted", () -> top() instanceof CharacterCreateScreen && top().layer == 101);
        assertEquals(1, bounties.unitCount);
        key(5, 8);
        waitFor("choices", () -> top().layer == 105);
        key(1, 6); // "claim the reward"
        key(5, 8);
        waitFor("question", () -> top().layer == 104 && shows(UiMessages.claimRewardPrompt));
        key(5, 8);
        waitFor("claimed", () -> top() instanceof MessageScreen);
        assertTrue(said(top()).contains("chờngườitreothưởngxácnhận"));
        // The kind stays 2 after claiming, because the publisher has not confirmed yet.
        assertEquals(2, bounties.units[0].kind); // the publisher confirms it now
        key(5, 8);
        key(22, 22);
        waitFor("NPC menu", () -> top() instanceof ActionMenu);

        npcAction(2048, 1);
        waitFor("publish form", () -> top() instanceof CharacterCreateScreen && top().layer == 101);
        key(5, 8); // the target's name
        submit((CharacterCreateScreen) top(), "PhápSư");
        waitFor("back", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(1, 6); // the reward kind: gold
        key(1, 6); // the amount
        // Seven digit presses would pass 1,000,000, and the entry holds at that limit.
        for (int i = 0; i < 7; i++) {
            key(9, 57);
        }
        assertEquals(1000000, ((NumericEntry) get(top(), "numberInput")).getValue());
        key(21, 21);
        // The server refuses because the character holds less than the amount.
        waitFor("refused", () -> top().layer == 103 && shows(TestWorld.text("bounty.noMoney")));
        key(5, 8);
        waitFor("form again", () -> top().layer == 101);
        key(12, 35); // clears the amount
        // Read before publishing, so the 100 taken can be checked afterwards.
        int money = Battlefield.getInstance().getPlayer().getMoney();
        key(6, 49); // 100
        key(10, 48);
        key(10, 48);
        key(21, 21);
        waitFor("published", () -> top().layer == 103 && shows("ĐãtreothưởngPhápSư"));
        key(5, 8);
        waitFor("closed", () -> top() instanceof ActionMenu);
        // The payment arrives after the message closes, hence the wait.
        waitFor("paid", () -> Battlefield.getInstance().getPlayer().getMoney() == money - 100);
        assertEquals("", errors());
        toWorld();
    }
    /** Opens the system menu (MainMenu's social row, entry 5: TitleScreen) and picks its entry. */
    static void systemMenu(int entry) throws Exception {
        key(22, 22);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 5);
        waitFor("system menu", () -> top() instanceof TitleScreen);
        pick((ButtonRow) get(top(), "menu"), entry);
    }

    /** SelectionScreen's phase within its lists. */
    static byte phase() {
        try {
            // Wraps the checked exception so phase() can be called inside waitFor conditions.
            return (Byte) get(top(), "phase");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // J40: the system menu's activities: the current one and its text, then the two lists (daily activities and
    // events) and what choosing one shows; Sứ Giả's activities entry opens the same screen
    @Test
    public void j40_activities() throws Exception {
        errors();
        systemMenu(0);
        waitFor("current activity", () -> top() instanceof SelectionScreen && top().layer == 110);
        PlayerData activities = PacketRouter.getDialogState();
        assertEquals(1, activities.selectedId);
        key(5, 8); // its text
        waitFor("text", () -> top().layer == 113);
        assertTrue(activities.messageText.startsWith("Từ ngày 1"));
        key(5, 8);
        waitFor("back", () -> top().layer == 110);
        key(1, 6);
        key(5, 8); // the lists
        waitFor("lists", () -> top().layer == 111 && phase() == 102);
        assertEquals(2, activities.leftCount);
        assertEquals(1, activities.rightCount);
        key(2, 5); // the events
        assertEquals(1, activities.rightCount);
        key(5, 8);
        key(5, 8); // choose the guild arena
        waitFor("chosen", () -> phase() == 103 && shows("Các bang hội tranh tài"));
        key(5, 8);
        waitFor("list again", () -> phase() == 101);
        key(22, 22);
        key(22, 22);
        waitFor("info again", () -> top().layer == 110);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        toWorld();
        CommunityJobs.npc(1, 16, 16, 0);
        waitFor("current activity", () -> top() instanceof SelectionScreen && top().layer == 110);
        key(22, 22);
        waitFor("closed", () -> top() instanceof ActionMenu);
        assertEquals("", errors());
        toWorld();
    }
    /** Back to the character list (as the system menu's quit to the list does) and into the world with this one. */
    static void reenter(String role) throws Exception {
        // exitKind 0 and state 4 do what the system menu's quit to the list does.
        AudioManager.getInstance().exitKind = 0;
        AudioManager.getInstance().setState((byte) 4);
        waitFor("characters", () -> FlowScreen.getInstance().layer == 7 && FlowScreen.getInstance().getSpriteScene() != null);
        TeamEditScreen roles = FlowScreen.getInstance().getSpriteScene();
        waitFor("role list", () -> roles.layer == 7);
        chooseRole(roles, role);
    }

    static void chooseRole(TeamEditScreen roles, String role) throws Exception {
        RecordTable2 list = PacketRouter.getInfoState().inputConfig;
        // Goes up to slot 0 first, so the search below always starts from the top.
        while ((Byte) get(roles, "selectedSlot") > 0) {
            key(3, 1);
        }
        // Bounded to 8 steps. A role that is not in the list ends in the assertion failing rather
        // than an endless loop.
        for (int i = 0; i < 8 && !role.equals(list.nameA[(Byte) get(roles, "selectedSlot")]); i++) {
            key(1, 6);
        }
        assertEquals(role, list.nameA[(Byte) get(roles, "selectedSlot")]);
        key(5, 8);
        waitFor("world", () -> Game.inWorld() && AudioManager.getInstance().getState() == 1);
        toWorld();
    }

    // J43: the system menu's settings: a value changed on each of the three pages is sent when the page is left or
    // the screen closed, and it is what the server sends the next time the character enters the world; the quick
    // phrases (page 4): an empty title is not sent, a phrase is saved
    @Test
    public void j43_settings() throws Exception {
        errors();
        systemMenu(3);
        waitFor("settings", () -> top() instanceof MenuScreen && top().layer == 102);
        assertEquals(0, UiRenderer.getPage());
        key(5, 8); // into page 0: server number
        key(2, 5); // 0 -> 5
        key(3, 1); // leaves the rows: page 0 sent (0x0208)
        key(2, 5); // page 1: the key actions
        key(5, 8);
        key(2, 5); // key 7: attributes -> bag
        key(22, 22); // sent (0x0210)
        key(2, 5); // page 2
        key(5, 8);
        for (int i = 0; i < 4; i++) {
            key(1, 6);
        }
        key(2, 5); // the minimap shown
        key(22, 22); // sent (0x0212)
        key(2, 5); // past the last page: the quick phrases
        waitFor("phrases", () -> top() instanceof NameEditScreen && top().layer == 102);
        key(5, 8); // the first phrase
        key(5, 8); // edit it: the title
        key(5, 8);
        submit((NameEditScreen) top(), "");
        waitFor("back", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(21, 21); // an empty title is not sent
        // Still layer 90 after the send key, because the empty title was not sent.
        assertEquals((byte) 90, top().layer);
        key(5, 8);
        submit((NameEditScreen) top(), "Hi");
        waitFor("back", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(1, 6); // the text
        key(5, 8);
        submit((NameEditScreen) top(), "Xin chào cả nhà");
        waitFor("back", () -> display() == com.evrabex.GameCanvas.getInstance());
        key(21, 21);
        waitFor("saved", () -> top().layer == 103 && shows(TestWorld.text("phrase.saved")));
        // The saved phrase's title is held in the client's state from the server's answer.
        assertEquals("Hi", PacketRouter.getNpcState().block.groupTitles[0]);
        key(22, 22);
        key(22, 22);
        key(22, 22);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        assertEquals("", errors());
        toWorld();

        // Entering the world again makes the server send the settings back, and the checks below
        // read those.
        reenter("KiếmKhách");
        assertEquals((byte) 1, get(MenuScreen.class, "serverNumberSetting"));
        assertEquals((byte) 1, get(MenuScreen.class, "key7Action"));
        assertEquals(1, MenuScreen.miniMapSetting);
        assertEquals("Xin chào cả nhà", PacketRouter.getNpcState().block.groupNotes[0]);
        errors();
    }

    // J43's local settings: the auto-potion thresholds GameSettings2 keeps in its record store are read again when
    // the game starts (the title's loading, once the record stores are indexed)
    @Test
    public void j43b_localSettingsAtStart() throws Exception {
        GameSettings2.getInstance().setLimitA(30);
        GameSettings2.getInstance().setLimitB(70);
        // Writes both thresholds to the record store before the held instance is dropped.
        GameSettings2.getInstance().saveTimings();
        // GameSettings2 keeps its instance in this static field. Clearing it means the values
        // checked below can only come from the record store.
        java.lang.reflect.Field f = GameSettings2.class.getDeclaredField("instance");
        f.setAccessible(true);
        Object running = f.get(null);
        f.set(null, null); // a new start: nothing held in memory
        try {
            // advanceLoading is private, so it is run by reflection in place of the title's
            // loading.
            java.lang.reflect.Method loading = FlowScreen.class.getDeclaredMethod("advanceLoading");
            loading.setAccessible(true);
            loading.invoke(FlowScreen.getInstance());
            assertEquals(30, GameSettings2.getInstance().getLimitA());
            assertEquals(70, GameSettings2.getInstance().getLimitB());
        } finally {
            f.set(null, running); // the game goes on with what its login set
        }
    }

    // J44: the system menu's guide: the tree from the server, a folder opened and one of its pages read; a title
    // without a page is answered so; the key help overlay (TipScreen) opens from its node and closes
    @Test
    public void j44_guide() throws Exception {
        errors();
        systemMenu(2);
        waitFor("guide", () -> top() instanceof ListScreen && top().layer == 101);
        key(5, 8); // opens "Nhập môn"
        key(1, 6);
        key(5, 8); // "Di chuyển"
        waitFor("page", () -> top().layer == 103 && shows("Dùng phím mũi tên"));
        key(22, 22);
        waitFor("tree", () -> top().layer == 101);
        for (int i = 0; i < 4; i++) {
            key(1, 6);
        }
        key(5, 8); // "Bang hội": no page
        waitFor("no page", () -> top().layer == 103 && shows(UiMessages.categoryNotice));
        key(22, 22);
        key(3, 1); // "Phím tắt": the key help
        key(5, 8);
        waitFor("key help", () -> top() instanceof TipScreen);
        key(22, 22);
        waitFor("tree", () -> top() instanceof ListScreen && top().layer == 101);
        key(22, 22);
        waitFor("closed", () -> top() instanceof TitleScreen);
        assertEquals("", errors());
        toWorld();
    }

    // J44: a new character hears its story before its first map (IntroScreen); skipped, the map loads under it and
    // the key help shows over the map, then three messages; back to KiếmKhách for the jobs that follow
    @Test
    public void j44b_newCharacterStory() throws Exception {
        AudioManager.getInstance().exitKind = 0;
        AudioManager.getInstance().setState((byte) 4);
        waitFor("characters", () -> FlowScreen.getInstance().layer == 7 && FlowScreen.getInstance().getSpriteScene() != null);
        TeamEditScreen roles = FlowScreen.getInstance().getSpriteScene();
        waitFor("role list", () -> roles.layer == 7);
        int count = PacketRouter.getInfoState().inputConfig.count;
        // Moves to the first empty slot, whose index equals the role count.
        for (int i = 0; i < 8 && (Byte) get(roles, "selectedSlot") != count; i++) {
            key(1, 6);
        }
        key(5, 8); // the empty slot: the appearance page
        waitFor("appearance", () -> roles.layer == 8);
        key(3, 1);
        key(3, 1); // the name row
        key(5, 8);
        submit(roles, "TânThủ");
        waitFor("named", () -> roles.layer == 8);
        key(1, 6);
        key(5, 8);
        waitFor("created", () -> roles.layer == 103);
        key(5, 8);
        waitFor("list", () -> roles.layer == 7);
        errors();
        key(5, 8);
        waitFor("story", () -> top() instanceof IntroScreen);
        // The title is read while it is still fading in, before any key is pressed.
        assertEquals("Ngày xửa ngày xưa, đại lục chìm trong chiến loạn.", get(top(), "title")); // fading in
        key(22, 22); // skips it
        waitFor("key help over the map", () -> top() instanceof IntroScreen && top().layer == 6);
        key(22, 22);
        waitFor("first message", () -> top().layer == 2 && shows("Hãy đi gặp Trưởng Làng."));
        key(5, 8);
        waitFor("second message", () -> top().layer == 8);
        key(5, 8);
        waitFor("third message", () -> top().layer == 7);
        key(5, 8);
        waitFor("on the map", () -> top() == null && AudioManager.getInstance().getState() == 1);
        assertEquals("", errors());
        reenter("KiếmKhách");
    }
    // J46: with gs.ini not saying "paused", a data file that is neither in the record store nor loaded yet is asked
    // of the server (0xFF02) and kept in the record store (ResourceStore), from where the next loader takes it
    // without asking; a file the server doesn't have ends the loading without data
    @Test
    public void j46_download() throws Exception {
        // The expected bytes, taken from the resource file in the source tree.
        byte[] file = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("src/main/resources/down_skill/skill.desc"));
        // Must be absent from the record store at first, or the loader would never ask the server.
        assertNull(ResourceStore.loadResource((byte) 5, "skill.desc"));
        // Downloads happen only while paused is false. The finally block sets it back for the jobs
        // that follow.
        GameConfig.paused = false;
        try {
            DataLoader loader = new DataLoader(true, (byte) 5, "skill.desc");
            loader.load();
            waitFor("downloaded", loader::isDone);
            assertArrayEquals(file, loader.getBlock().getData());
            assertArrayEquals(file, ResourceStore.loadResource((byte) 5, "skill.desc").getData());
            DataLoader again = new DataLoader(true, (byte) 5, "skill.desc");
            again.load();
            // No wait here: the second loader is done at once from the record store.
            assertTrue(again.isDone()); // from the record store at once
            assertArrayEquals(file, again.getBlock().getData());
            DataLoader missing = new DataLoader(false, (byte) 5, "nothing.desc");
            missing.load();
            waitFor("answered", missing::isDone);
            // A file the server lacks still ends the loading, but with null data.
            assertNull(missing.getBlock().getData());
        } finally {
            GameConfig.paused = true;
        }
    }
}
