package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.evrabex.MainMidlet;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Jobs J9-J13 in the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobs {
    /**
     * The jobs share one world session, entered once, and run in name order. Each starts where the
     * one before left off; j13, for example, reads the letter j09 put in the bag.
     */
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    // What every menu job rests on: the soft keys open MainMenu and close it again; the character's money and bag
    // came with the world entry; facing the merchant, '#' opens its function menu with one entry per function
    @Test
    public void j00_menus() throws Exception {
        errors();
        key(21, 21);
        waitFor("main menu", () -> BattleState.getInstance().topScreen() == MainMenu.getInstance());
        ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
        // The next soft key goes in only once the row stands still, as openMenu does.
        waitFor("menu still", row::isIdle);
        key(22, 22);
        waitFor("closed", () -> AudioManager.getInstance().getState() == 1);
        assertEquals(123456, Battlefield.getInstance().getPlayer().getMoney());
        assertEquals(18, PrimaryList.getCurrent().getCount());
        talkTo(3, 8);
        // get returns an Object, so the expected count must be a Byte: a Byte never equals an
        // Integer 5.
        assertEquals((byte) 5, get(BattleState.getInstance().topScreen(), "actionCount"));
        assertEquals("", errors());
        toWorld();
    }

    // J9: on the map the player walks up to a wild chicken (a monster of the map contents, its kind asked with
    // 0x7306) and strikes it with the attack key until it falls: the kill is reported (0x7300), the server pays its
    // money (0x7301, 0x0323) and a letter (a quest scroll) falls on the ground, which '#' picks up into the bag (0x7304 -> 0x7305).
    // West of the square stand an item cache and a chest (the map contents' last lists): '#' at the cache lists its
    // two items (0x7308 -> 0x7309), fire takes both into the bag (0x7310 -> 0x730B) and the emptied cache is gone;
    // '#' at the chest opens it (0x7304 -> 0x7303): its money and item are shown over the map and paid.
    @Test
    public void j09_fight() throws Exception {
        errors();
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        // Three markers on the map before any fight.
        assertEquals(3, GameMap.getInstance().getSprites().getMarkerCount());
        int money = p.getMoney();
        BattleUnit chicken = (BattleUnit) Battlefield.getInstance().getCell(1);
        int kills = TestWorld.kills("demo", 301);
        key(0, 0); // a PC key with no game action (raw 0): released, so the walk to the chicken still answers
        strike(chicken);
        // Killing the chicken pays 50.
        waitFor("the kill paid", () -> p.getMoney() == money + 50);
        assertEquals(kills + 1, TestWorld.kills("demo", 301));
        int bag = PrimaryList.getCurrent().getCount();
        waitFor("the loot on the ground", () -> GameMap.getInstance().getSprites().getPickupCount() == 1);
        key(12, 35); // '#': look at it
        key(5, 8); // take all
        waitFor("in the bag", () -> PrimaryList.getCurrent().getCount() == bag + 1);
        assertEquals("Thư Cầu Cứu", PrimaryList.getCurrent().getItem(bag).getName());
        toWorld();
        // hotkey 1 holds "Chém Mạnh" (0x0403): it fells the next chicken for some inner force; at once again, it
        // is still cooling down; hotkey 2 holds nothing
        int force = p.getSecondaryCount();
        // Key 6 with raw 49 (the character '1') fires hotkey 1 at the second chicken.
        strike((BattleUnit) Battlefield.getInstance().getCell(2), 6, 49);
        assertTrue(p.getSecondaryCount() < force);
        assertEquals(kills + 2, TestWorld.kills("demo", 301));
        key(6, 49); // '1'
        assertEquals(UiMessages.skillFrozen, notice());
        key(3, 50); // '2'
        assertEquals(UiMessages.noSkillShortcut, notice());
        // its loot is left lying: when the pile vanishes (Level.tickPickups, its time cut short here) the server
        // answers 0x7308 with the pile's list (0x7309), so the link, which waits for a reply, stays open
        Level level = GameMap.getInstance().getSprites();
        waitFor("the loot on the ground", () -> level.getPickupCount() == 1);
        // Cleared before the pile's time is cut, so the wait below sees the reply for this pile
        // and not an older one.
        PacketRouter.getObjectState().resultReady = false;
        // A slot count of 0 makes the pile vanish on a following tick.
        level.getPickup(0).slotCount = 0;
        waitFor("the pile's list", () -> PacketRouter.getObjectState().resultReady);
        assertEquals("Thư Cầu Cứu", PacketRouter.getObjectState().resultArg[0].getName());
        assertEquals(0, level.getPickupCount());
        toWorld();
        int count = PrimaryList.getCurrent().getCount();
        walkTo(0, 10);
        key(12, 35);
        // Mode 1 with two entries is the cache's list; mode 0 below means it has closed.
        waitFor("the cache's list", () -> AudioManager.getInstance().getMode() == 1 && ShopMenu.getInstance().getItemCount() == 2);
        key(5, 8); // take all
        waitFor("taken", () -> AudioManager.getInstance().getMode() == 0);
        assertEquals(count + 2, PrimaryList.getCurrent().getCount());
        assertEquals("Gỗ Trầm", PrimaryList.getCurrent().getItem(count).getName());
        // One cache sprite is left after this one is emptied.
        assertEquals(1, level.getSpriteCount()); // the other cache
        int paid = p.getMoney();
        walkTo(0, 14);
        key(12, 35);
        waitFor("the chest's reward", () -> shows(UiMessages.receivedPrefix) && shows("Gỗ Trầm"));
        Image frame = (Image) get(MainMidlet.getInstance().getLoop(), "backBuffer");
        int[] corner = new int[1];
        // The pixel at (5, 5) is black while the map is paused. The mask drops alpha, so any
        // colour there means the world is drawn again.
        waitFor("the world drawn under it", () -> { // (the screen went black: the map interaction paused it)
            frame.getRGB(corner, 0, 1, 5, 5, 1, 1);
            return (corner[0] & 0xffffff) != 0;
        });
        waitFor("paid", () -> p.getMoney() == paid + 5000);
        key(5, 8);
        waitFor("closed", () -> AudioManager.getInstance().getMode() == 0);
        assertNull(level.findNearbyCharacter()); // opened, it is gone
        assertEquals("", errors());
    }

    // J10: MainMenu's world map (home row #4, BigMapScene, map/world/map.desc) opens on the land of the village; the
    // player goes down to the places of Tân Thủ, asks to enter Núi Lửa and is refused (0x5806 -> 0x5807: level 50),
    // then enters Rừng Trúc ("Tới Rừng Trúc?", confirmed: 0x5802 status 1 loads map 2). Back through the portal at
    // the forest's north edge: its question (Dialog) confirmed, 0x5802 [x, y] brings the player to the village.
    @Test
    public void j10_travel() throws Exception {
        errors();
        openMenu(false);
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 4);
        waitFor("world map", () -> top() instanceof BigMapScene && mapState() == 101);
        key(5, 8); // into Trung Nguyên
        waitFor("the land", () -> mapState() == 101 && mapArea().sceneId == 2);
        key(5, 8); // into Tân Thủ
        waitFor("its places", () -> mapState() == 101 && mapArea().sceneId == 3);
        assertEquals("Rừng Trúc", mapArea().nodes[mapArea().currentIndex].label);
        // Key 2 with raw 5 steps right, to the next place; key 0 with raw 2 steps back left to
        // Rừng Trúc.
        key(2, 5);
        assertEquals("Núi Lửa", mapArea().nodes[mapArea().currentIndex].label);
        key(5, 8);
        key(5, 8); // "enter"
        waitFor("refused", () -> shows("Cần đạt cấp 50"));
        // Dismisses the refusal.
        key(5, 8);
        key(0, 2);
        key(5, 8);
        key(5, 8);
        waitFor("go there?", () -> shows("Rừng Trúc"));
        key(21, 21);
        // The combat state's playerId holds the current map, as throughPortal waits on it too.
        waitFor("the forest", () -> PacketRouter.getCombatState().playerId == 2 && AudioManager.getInstance().getState() == 1);
        assertEquals(2, TestWorld.mapOf("demo"));
        assertFalse(Battlefield.getInstance().getCell(4).isActive()); // the village's chickens stayed there (the forest
        // has the tiger and two wolves)
        throughPortal(7, 1, 3, 1, 1);
        // Tiles are 16 pixels: (y - 1) >> 4 == 18 holds for y from 289 to 304.
        assertEquals(18, (Battlefield.getInstance().getPlayer().getY() - 1) >> 4);
        assertEquals("", errors());
    }

    // J11: through the village's south portal to the forest, where the player picks a fight with the tiger and
    // falls: the tombstone and the revive question (WelcomeScene, 0x7310 -> 0x7311); fire does nothing there, the
    // left soft key revives in the village (0x7312 [1] -> 0x7313: a hundredth of the money lost, then the village).
    // Fallen again at once, the player waits under the tombstone (0x0241 -> CountdownScene) until 0x0243 revives
    // him where he fell.
    @Test
    public void j11_death() throws Exception {
        errors();
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        int hp = GameSettings2.getInstance().getLimitA();
        GameSettings2.getInstance().setLimitA(0); // the automatic potions would only put the falls off (see fallToTiger)
        // Restored in finally so that a failed fall still leaves the later jobs their automatic
        // potions.
        try {
            j11Falls(p);
        } finally {
            GameSettings2.getInstance().setLimitA(hp);
        }
        assertEquals("", errors());
    }

    static void j11Falls(BattleScene2 p) throws Exception {
        throughPortal(7, 18, 1, 6, 2);
        int money = p.getMoney();
        fallToTiger();
        // The hint carries colour markup; shows matches plain text, so "<COL=0xffff00|" and ">"
        // are stripped first.
        assertTrue(shows(UiMessages.reviveKeyHint.replaceAll("<COL=0xffff00\\|", "").replace(">", "")));
        key(5, 8); // fire is not an answer
        // Fire leaves the question open: the top screen is still on layer 0.
        assertEquals(0, top().layer);
        key(21, 21);
        waitFor("the village", () -> PacketRouter.getCombatState().playerId == 1 && AudioManager.getInstance().getState() == 1);
        // Integer division: with 12345 the player loses 123 and keeps 12222.
        assertEquals(money - money / 100, p.getMoney());
        // Revived with the primary count at the sprite's totalB.
        assertEquals(p.getSprite().getTotalB(), p.getPrimaryCount());
        throughPortal(7, 18, 1, 6, 2);
        fallToTiger();
        key(21, 21);
        waitFor("the countdown", () -> top() instanceof CountdownScene);
        assertTrue(BattleState.getInstance().timerLimit == 3000);
        waitFor("revived where he fell", () -> AudioManager.getInstance().getState() == 1 && !p.getPaused());
        assertEquals(2, PacketRouter.getCombatState().playerId);
        assertEquals(p.getSprite().getTotalB(), p.getPrimaryCount());
        throughPortal(7, 1, 3, 1, 1); // away from the tiger that attacks the revived player
    }

    /** Walks onto the tile beside a portal, steps into it (that arrow) and says yes to its question. */
    static void throughPortal(int x, int y, int key, int raw, int map) throws Exception {
        walkTo(x, y);
        hold(key, raw, () -> EffectManager.getInstance().findEffectByType((byte) 1) != null);
        waitFor("the portal's question", () -> EffectManager.getInstance().findEffectByType((byte) 1) != null);
        key(21, 21);
        waitFor("the map beyond", () -> PacketRouter.getCombatState().playerId == map && AudioManager.getInstance().getState() == 1);
    }

    /**
     * Fights the forest's tiger until the player falls and the revive question waits for an answer; the caller turns
     * the automatic potions off until the player has left the tiger (they would only put the fall off, and the later
     * jobs need the bag's potions: on a busy machine the revived player stays longer beside the tiger).
     */
    static void fallToTiger() throws Exception {
        BattleUnit tiger = (BattleUnit) Battlefield.getInstance().getCell(1);
        // The fight is bounded to 60 rounds, so a player who never falls fails at the wait below
        // instead of looping forever.
        for (int i = 0; i < 60 && !(top() instanceof WelcomeScene); i++) {
            stepOrHit(tiger, 5, 8);
        }
        // after the tombstone (its frames counted in frameIndex), not before WelcomeScene.enter (layer 0 too)
        waitFor("the revive question", () -> top() instanceof WelcomeScene && top().layer == 0
                && Battlefield.getInstance().getPlayer().frameIndex > 0);
    }

    // J12: the village chief offers two quests (0x0704 -> 0x0705); the player reads the letter quest (0x0706), its
    // aim and reward, and takes it (0x0708): the envoy's mark turns to "hand in" (0x0721). The envoy refuses his own
    // tiger quest to a level 12 player (0x0709 status 2) and takes the letter (0x0716): the quest leaves the list for
    // the next one (0x0723) and its reward money is paid. The rich man can be robbed once (0x0520 -> 0x0521), then no more.
    @Test
    public void j12_quests() throws Exception {
        errors();
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        talkTo(1, 8);
        npcAction(3840, 0);
        waitFor("the chief's quests", () -> top() instanceof ItemScreen && top().layer == 101);
        assertEquals(2, PacketRouter.getSkillState().getItemCount());
        assertEquals("Thư Gửi Sứ Giả", PacketRouter.getSkillState().getItem(1).text);
        // Key 1 with raw 6 moves down one row, as takeQuest uses it; key 3 with raw 1 moves up.
        key(1, 6);
        key(5, 8);
        // Layer 110 is the quest's page, 101 the list, and 103 the refusal.
        waitFor("the letter", () -> top().layer == 110);
        key(5, 8); // its aim
        key(5, 8); // its reward
        key(5, 8); // take it
        waitFor("taken", () -> top().layer == 101 && ItemTable.getInstance().findEntry(1, 1002) != null);
        assertEquals("Nhận N.vụ [Thư Gửi Sứ Giả]", notice()); // over the chief's list
        assertEquals(1, npc(1, 16).getState()); // the envoy waits for the letter
        toWorld();
        int money = p.getMoney();
        talkTo(1, 16);
        npcAction(3840, 0);
        waitFor("the envoy's quests", () -> top() instanceof ItemScreen && top().layer == 101);
        assertEquals("Săn Hổ Dữ", PacketRouter.getSkillState().getItem(1).text);
        key(1, 6);
        key(5, 8);
        waitFor("the tiger", () -> top().layer == 110);
        key(5, 8);
        key(5, 8);
        key(5, 8);
        waitFor("refused", () -> top().layer == 103);
        key(5, 8);
        // Up one row, from the tiger quest to the letter.
        key(3, 1);
        key(5, 8); // the letter
        waitFor("the envoy's words", () -> top().layer == 110);
        key(5, 8); // the reward
        key(5, 8); // hand it in
        waitFor("handed in", () -> top().layer == 101 && p.getMoney() == money + 500);
        assertEquals("Tuần Tra", PacketRouter.getSkillState().getItem(1).text); // the quest after the letter
        assertEquals("[Thư Gửi Sứ Giả] đã hoàn thành", notice());
        assertNull(ItemTable.getInstance().findEntry(1, 1002));
        toWorld();
        // The first robbery pays and the second is refused. Both texts are compared without
        // whitespace because text() strips it.
        for (String said : new String[] {"Bạn lấy được 1 bạc của Phú Hộ.", UiMessages.CannotSteal}) {
            talkTo(13, 16);
            npcAction(128, 0);
            waitFor("robbed", () -> top() instanceof MessageScreen);
            assertEquals(said.replaceAll("\\s", ""), text((MessageBox) get(top(), "box")));
            toWorld();
        }
        // The letter's reward of 500 plus 100 from the single robbery.
        assertEquals(money + 500 + 100, p.getMoney());
        assertEquals("", errors());
    }

    // J13: with the chief's main quest and the envoy's patrol taken, the quest log (MainMenu home #0, CardListScreen)
    // lists them; the main quest's page (0x0702 -> 0x0703) links its target: the player drops it and is refused
    // (0x0714 -> 0x0715 status 2), then asks the way (0x5818 -> 0x5819, confirmed: 0x5816 -> 0x5817) and walks to the
    // chickens' field. The patrol is dropped (status 0). Two chickens killed, the log shows the main quest done. A
    // quest scroll from the bag tells its quest.
    @Test
    public void j13_questLog() throws Exception {
        errors();
        // Row 0 of the chief's list is the main quest (1001). Row 1 of the envoy's list is the
        // patrol, the quest after the letter.
        takeQuest(1, 8, 0);
        takeQuest(1, 16, 1);
        openMenu(false);
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 0);
        waitFor("the quest log", () -> top() instanceof CardListScreen && top().layer == 101);
        TreeView tree = (TreeView) get(top(), "menu");
        assertEquals(1001, tree.findSelected().getTag());
        key(5, 8);
        waitFor("its page", () -> top().layer == 110);
        key(21, 21); // drop it
        key(21, 21); // yes
        waitFor("refused", () -> top() instanceof MessageScreen);
        assertEquals(UiMessages.cannotAbandonMainQuest.replaceAll("\\s", ""), text((MessageBox) get(top(), "box")));
        key(5, 8);
        waitFor("the log again", () -> top() instanceof CardListScreen && top().layer == 101);
        key(5, 8);
        waitFor("its page", () -> top().layer == 110);
        key(5, 8); // the target's menu: walk there
        key(5, 8);
        waitFor("go there?", () -> shows("Gà Rừng"));
        key(21, 21);
        // The tile is taken as PathFollower counts it: x >> 4, and y less half the entity's
        // height, >> 4.
        waitFor("walked to the field", () -> AudioManager.getInstance().getState() == 1
                && Battlefield.getInstance().getPlayer().getX() >> 4 == 7 // the tile as PathFollower counts it
                && (Battlefield.getInstance().getPlayer().getY() - PathFollower.entityHeight / 2) >> 4 == 4);
        openMenu(false);
        pick((ButtonRow) get(MainMenu.getInstance(), "menuController"), 0);
        waitFor("the quest log", () -> top() instanceof CardListScreen && top().layer == 101);
        key(1, 6);
        // Key 2 with raw 5 (right) unfolds the side quests, so the next step down lands on the
        // patrol (1004).
        key(2, 5); // open the side quests
        key(1, 6);
        assertEquals(1004, ((TreeView) get(top(), "menu")).findSelected().getTag());
        key(5, 8);
        waitFor("its page", () -> top().layer == 110);
        key(21, 21);
        key(21, 21);
        waitFor("dropped", () -> top() instanceof MessageScreen);
        assertEquals(UiMessages.questAbandoned.replaceAll("\\s", ""), text((MessageBox) get(top(), "box")));
        // The dropped patrol leaves table 1, where taken quests are looked up.
        assertNull(ItemTable.getInstance().findEntry(1, 1004));
        toWorld();
        // Cells 1 and 2 hold the two chickens that count for the main quest.
        for (int i = 1; i <= 2; i++) {
            strike((BattleUnit) Battlefield.getInstance().getCell(i));
        }
        waitFor("the main quest done", () -> ItemTable.getInstance().findEntry(0, 1001).countType == 1);
        // the letter the first chicken dropped tells a quest: the bag's "quest" entry (ConnectScreen, 0x0710) shows
        // it, and it is taken (0x0712 -> 0x0713); read again, the letter has nothing more to give
        for (int round = 0; round < 2; round++) {
            openMenu(false);
            ButtonRow row = (ButtonRow) get(MainMenu.getInstance(), "menuController");
            pick(row, 1); // the character's menus
            pick(row, 1); // the bag
            waitFor("the bag", () -> top() instanceof ItemScreen2);
            key(5, 8);
            PagedMenu list = (PagedMenu) get(top(), "itemList");
            int letter = -1;
            // This keeps the last bag index holding the letter, or -1 when there is none. A -1 is
            // never reached below, so the 20-step bound ends the walk.
            for (int i = 0; i < PrimaryList.getCurrent().getCount(); i++) {
                letter = "Thư Cầu Cứu".equals(PrimaryList.getCurrent().getItem(i).getName()) ? i : letter;
            }
            for (int i = 0; i < 20 && list.getPosition() != letter; i++) {
                key(2, 5);
            }
            key(5, 8); // its description
            key(5, 8); // its entries
            waitFor("its entries", () -> getQuiet(top(), "activeLabels") != null && top().layer == 105);
            String[] entries = (String[]) get(top(), "activeLabels");
            int quest = java.util.Arrays.asList(entries).indexOf(UiMessages.questLabel);
            // The array gives the game key for each entry's digit, and the raw key is that digit's
            // character. Entry 0 is key 6 with '1' (49), as with hotkey 1; entry 2 is key 8 with
            // '3' (51).
            key(new int[] {6, 3, 8, 0, 5, 2, 7, 1, 9}[quest], 49 + quest); // the entry's digit
            waitFor("the letter's quest", () -> top().layer == 111 && letterPhase() >= 1);
            // The first round takes the letter's quest. The second finds the page already at phase
            // 4 and says the quest is taken.
            if (round == 0) {
                key(5, 8); // the quest
                key(5, 8); // its aim
                key(5, 8); // its reward
                key(5, 8); // take it
                waitFor("taken", () -> letterPhase() == 4);
                assertNotNull(ItemTable.getInstance().findEntry(1, 1005));
            } else {
                assertEquals(4, letterPhase());
                assertTrue(shows("Đã nhận nhiệm vụ trong thư này rồi."));
            }
            toWorld();
        }
        assertEquals("", errors());
    }

    /**
     * The short notice (NoticeBox) once the world's frame shows it: its text colour painted on its row (y 50, as
     * NoticeBox.draw puts one line) of the game's back buffer; smoothed glyphs may blend each pixel a little with the
     * outline, as much as the machine's font lets them.
     */
    static String notice() throws Exception {
        Image frame = (Image) get(MainMidlet.getInstance().getLoop(), "backBuffer");
        int[] row = new int[GameConfig.screenWidth * Utils.fontHeight];
        waitFor("the notice shown", () -> {
            frame.getRGB(row, 0, GameConfig.screenWidth, 0, 50, GameConfig.screenWidth, Utils.fontHeight);
            // A pixel counts when its red and blue lie within 24 of 0xc1 and 0xb1 and its green is
            // above 0xe7.
            return java.util.Arrays.stream(row).anyMatch(p -> Math.abs((p >> 16 & 0xff) - 0xc1) < 24
                    && (p >> 8 & 0xff) > 0xe7 && Math.abs((p & 0xff) - 0xb1) < 24); // 12713905: 0xc1ffb1
        });
        return ((String[]) get(NoticeBox.getInstance(), "lines"))[0];
    }

    /** The phase of the bag's quest scroll page (ConnectScreen), -1 when it isn't open. */
    static int letterPhase() {
        Object phase = getQuiet(getQuiet(top(), "battle"), "phase");
        // The field is a byte, so reflection hands back a Byte.
        return phase == null ? -1 : (Byte) phase;
    }

    /** A field, or null when it can't be read (for the waits). */
    static Object getQuiet(Object o, String name) {
        try {
            return get(o, name);
        } catch (Exception e) {
            return null;
        }
    }

    /** Takes the NPC's quest at that row of its list. */
    static void takeQuest(int x, int y, int row) throws Exception {
        talkTo(x, y);
        npcAction(3840, 0);
        waitFor("the quests", () -> top() instanceof ItemScreen && top().layer == 101);
        for (int i = 0; i < row; i++) {
            key(1, 6);
        }
        key(5, 8);
        waitFor("the quest", () -> top().layer == 110);
        key(5, 8);
        key(5, 8);
        key(5, 8);
        // The wait also passes when another screen has taken the top, not only when the list is
        // back.
        waitFor("taken", () -> !(top() instanceof ItemScreen) || top().layer == 101);
        toWorld();
    }

    /** The text a message box shows, lines joined, without spaces. */
    static String text(MessageBox box) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object line : (Object[]) get(get(box, "text"), "texts")) {
            b.append(line == null ? "" : line);
        }
        return b.toString().replaceAll("\\s", "");
    }

    /** The NPC standing on that tile of the map. */
    static NpcSprite npc(int x, int y) {
        return GameMap.getInstance().getSprites().findHotspot((byte) x, (byte) y);
    }

    /** The world map's state (101: taking keys), -1 when it isn't open. */
    static int mapState() {
        try {
            return top() instanceof BigMapScene ? (Byte) get(top(), "state") : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /** The group of places the world map shows. */
    static SceneGroup mapArea() {
        try {
            return (SceneGroup) get(top(), "mapArea");
        } catch (Exception e) {
            // Rethrown unchecked, so mapArea() can be called inside the wait conditions without a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Opens MainMenu on its home row (or its social and system row) and waits until the row stands still. */
    static void openMenu(boolean socialRow) throws Exception {
        key(socialRow ? 22 : 21, socialRow ? 22 : 21);
        waitFor("main menu", () -> top() == MainMenu.getInstance());
        waitFor("menu still", ((ButtonRow) get(MainMenu.getInstance(), "menuController"))::isIdle);
    }

    /**
     * Walks up to the monster and strikes it until it falls: a plain attack hits what overlaps the player's body
     * (within about 12 pixels across and a tile up or down).
     */
    static void strike(BattleUnit monster) throws Exception {
        strike(monster, 5, 8);
    }

    /** Walks up to the monster and strikes it with that key (fire, or a skill hotkey) until it falls. */
    static void strike(BattleUnit monster, int key, int raw) throws Exception {
        // Bounded to 80 rounds, and it stops once the count reaches 0. The wait after covers the
        // fall, until the monster is no longer active.
        for (int i = 0; i < 80 && monster.getPrimaryCount() > 0 && monster.isActive(); i++) {
            stepOrHit(monster, key, raw);
        }
        waitFor("the monster gone", () -> !monster.isActive());
    }

    /** One step toward the monster, or a blow (that key) when it is within reach. */
    static void stepOrHit(BattleUnit monster, int hit, int raw) throws Exception {
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        int dx = monster.getX() - p.getX();
        int dy = monster.getY() - p.getY();
        // Horizontal distance is closed first, to under 10 pixels either way. The vertical window
        // is uneven: more than 12 above or 6 or more below needs a step.
        if (dx <= -10 || dx >= 10) {
            hold(dx < 0 ? 0 : 2, dx < 0 ? 2 : 5, () -> Math.abs(monster.getX() - p.getX()) < 10);
        } else if (dy <= -12 || dy >= 6) {
            hold(dy < 0 ? 3 : 1, dy < 0 ? 1 : 6, () -> monster.getY() - p.getY() > -12 && monster.getY() - p.getY() < 6);
        } else {
            key(hit, raw);
            // Three frames give the blow time to land before the distances are measured again.
            frames(3);
        }
    }
}
