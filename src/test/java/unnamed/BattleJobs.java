package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Job J38, the turn-based battle: duels against the opponents the stand-in plays (duel.<n> rows). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobs {
    static final String ME = "KiếmKhách";

    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
        // A skill whose sex is 0 is unlearned (learn waits for 1), so J16 is run here when this
        // class runs without it.
        if (SkillManager.getInstance().getSkill(0, 0).sex == 0) { // the duel's skill: Chém Mạnh learned as J16 does
            new CharacterJobs().j16_skills();
        }
    }

    /**
     * Wraps the checked exception of the reflective get so the wait lambdas below can call it.
     */
    static Object field(Object o, String name) {
        try {
            return get(o, name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte stage() {
        // The unboxing cast needs the field to hold a Byte.
        return (Byte) field(BattleScreen.getInstance(), "state");
    }

    /**
     * The battle's own command menu: TeamEditor.getInstance() from the test's thread, while the game's thread makes
     * the first one, could make a second menu that the battle never drives
     */
    static TeamEditor commands() {
        return (TeamEditor) field(BattleScreen.getInstance(), "commandMenu");
    }

    /**
     * CuồngĐao, who stands at (3,10), challenges the player who looks at who stands near: the prompt waits behind '0';
     * fire accepts (0x1002).
     */
    static void acceptChallenge() throws Exception {
        // (2,10) is the tile next to CuồngĐao at (3,10).
        acceptChallenge(2, 10);
    }

    /** The challenge of the one who stands near the tile (ThiếtQuyền at (3,18): from (4,18)). */
    static void acceptChallenge(int x, int y) throws Exception {
        walkTo(x, y);
        SocialJobs.lookAround();
        toWorld();
        // The challenge has arrived once the notice bar's queue holds an entry.
        waitFor("challenge", () -> ((java.util.Vector) field(NoticeBar.getInstance(), "queue")).size() > 0);
        // Raw 48 is '0', the key the prompt waits behind.
        key(10, 48);
        key(5, 8);
        // The tests read AudioManager state 3 as in battle and 1 as back on the map.
        waitFor("VS", () -> AudioManager.getInstance().getState() == 3);
    }

    /** Attacks each round, at most so many rounds, until the won loot is offered (TradeState's roll). */
    static void attackToTheLoot(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            // commands() is checked for null first because the battle makes its menu only after
            // the battle starts.
            waitFor("a command or the loot", () -> stage() == 10 || stage() == 3 && commands() != null
                    && commands().state == 1);
            // The loot roll can come before the rounds run out; if it never comes, the loop just
            // ends after the last attack.
            if (stage() == 10) {
                break;
            }
            key(5, 8); // attack
        }
    }

    static void waitForCommands() throws Exception {
        waitFor("command menu", () -> stage() == 3 && commands() != null && commands().state == 1);
    }

    /** In the item menu: fire on the potion (other jobs leave their items in the bag before it). */
    static void pickPotion() throws Exception {
        Inventory items = (Inventory) get(commands(), "panel");
        PagedGrid grid = (PagedGrid) get(commands(), "panelList");
        // At most 20 moves; if 1001 is not reached, fire picks whatever item is under the cursor.
        for (int i = 0; i < 20 && items.getItem(grid.getCursor()).info.getTemplateId() != 1001; i++) {
            key(2, 5);
        }
        key(5, 8);
    }

    // J38: a duel asked for from the players near (social row 2 ▸ ThợSăn ▸ Chiến đấu ▸ Đánh: 0x1000); the VS scene;
    // Chém Mạnh from the skill list (drawn with its empty slots) and a plain attack (the turn 0x1020, the command
    // 0x1018, the round played back) fell him; his loot is offered (TradeState's roll: '1' asks for an item, 0x1034
    // each); the result panel (StageInfoPanel) closes with the right soft key (0x1026); back on the map, the won
    // money is there and '#' on the bag the duel left opens the pickup list: fire takes it all (0x7304). In the
    // forest a wolf (a monster of kind 3) makes for the player and reaches him: 0x5810 starts the battle against it (a
    // monster unit); two blows fell it, its loot is asked for; back in the forest the wolf is gone (0x0719 marks it
    // beaten) and its bag lies on the start tile (0x7301 once the map is loaded)
    @Test
    public void j38_duel() throws Exception {
        errors();
        int money = TestWorld.money(ME);
        // Counts are taken first so the checks hold whatever earlier jobs left in the bag.
        int potions = ServiceJobs.inBag(1001);
        walkTo(7, 12);
        SocialJobs.nearby(0, 5); // ThợSăn: battle
        SocialJobs.digit(1); // attack
        waitFor("VS", () -> AudioManager.getInstance().getState() == 3);
        BattleScreen battle = BattleScreen.getInstance();
        waitForCommands();
        assertEquals(2, battle.units.length);
        BattleUnit2 foe = battle.findUnit((byte) 0);
        assertEquals("ThợSăn", foe.info.profile.name);
        assertEquals(50, battle.getLeader().side); // the character is found among the units by its role id
        assertTrue(foe.confirmed); // the opponent has chosen (0x1027)
        key(3, 50); // '2': the skill list
        assertEquals(2, commands().state);
        key(5, 8); // Chém Mạnh: the only target is taken at once
        waitForCommands();
        assertEquals(24, foe.hp);
        assertEquals(340 - 8, battle.getLeader().hp); // he hit back (25, less 17)
        key(5, 8); // attack
        waitFor("loot roll", () -> stage() == 10);
        // Two items are offered, so the loop asks for each of them in turn.
        assertEquals(2, ShopMenu.getInstance().getItemCount());
        for (int i = 0; i < 2; i++) {
            key(6, 49); // '1': ask for it
            key(5, 8); // yes
        }
        waitFor("result", () -> stage() == 6);
        assertEquals(1, foe.mode); // fallen: its tombstone
        waitFor("result panel", () -> (Byte) field(field(battle, "summaryView"), "state") == 1);
        key(22, 22);
        waitFor("back on the map", () -> AudioManager.getInstance().getState() == 1);
        // The duel's money, 2500, is added on the client side.
        assertEquals(money + 2500, Battlefield.getInstance().getPlayer().getMoney());
        Level level = GameMap.getInstance().getSprites();
        waitFor("the bag", () -> level.getPickupCount() == 1);
        key(12, 35);
        waitFor("pickup list", () -> AudioManager.getInstance().getMode() == 2);
        key(5, 8); // take all
        waitFor("taken", () -> level.getPickupCount() == 0 && AudioManager.getInstance().getMode() == 0);
        // The two potions of the loot, counted by both the client and the server.
        assertEquals(potions + 2, ServiceJobs.inBag(1001));
        assertEquals(potions + 2, TestWorld.count(ME, 1001));
        assertEquals("", errors());
        toWorld();
        SocialJobs.digit(0); // ĐạoSĩ, who stands near, asked the player to join his team (as in J30): declined
        key(22, 22);
        assertEquals(0, SocialJobs.queued());

        toWorld();
        WorldJobs.throughPortal(7, 18, 1, 6, 2);
        walkTo(12, 15); // within its reach (two tiles)
        waitFor("the wolf's battle", () -> AudioManager.getInstance().getState() == 3);
        // The loop below waits again; a menu that is already up passes that wait at once.
        waitForCommands();
        BattleUnit2 wolf = BattleScreen.getInstance().findUnit((byte) 0);
        assertEquals(1, wolf.kind);
        for (int i = 0; i < 2; i++) {
            waitForCommands();
            key(5, 8); // attack
        }
        waitFor("loot roll", () -> stage() == 10);
        key(6, 49);
        key(5, 8);
        waitFor("result", () -> stage() == 6);
        waitFor("result panel", () -> (Byte) field(field(BattleScreen.getInstance(), "summaryView"), "state") == 1);
        key(22, 22);
        waitFor("back in the forest", () -> AudioManager.getInstance().getState() == 1);
        // Cell 3 is the wolf that was fought; a beaten monster stays inactive on its map.
        assertFalse(Battlefield.getInstance().getCell(3).isActive());
        assertTrue(Battlefield.getInstance().getCell(2).isActive()); // the other wolf
        Level forest = GameMap.getInstance().getSprites();
        waitFor("its bag", () -> forest.getPickupCount() == 1);
        // The wood count is taken before the pickup, which adds one.
        int wood = ServiceJobs.inBag(3005);
        key(12, 35);
        waitFor("pickup list", () -> AudioManager.getInstance().getMode() == 2);
        key(5, 8);
        waitFor("taken", () -> ServiceJobs.inBag(3005) == wood + 1);
        assertEquals("", errors());
        toWorld();
        // Back through the portal, so the next job starts in the village.
        WorldJobs.throughPortal(7, 1, 3, 1, 1);
    }

    // The rules a duel rests on: a potion used in a round makes its kind wait two rounds (the turn data says so),
    // and choosing it again is refused by the command menu itself (its tip; nothing is sent, the menu stays); an
    // opponent that lets the character run (battle kind 2: CuồngĐao) is outrun: the battle ends without a result (0x1023); in
    // a battle of kind 1 only heals can be cast
    @Test
    public void j38b_refusedItemAndEscape() throws Exception {
        errors();
        // The server's count, read before the battle, shows when the round with the potion was
        // played.
        int potions = TestWorld.count(ME, 1001);
        acceptChallenge();
        waitForCommands();
        key(8, 51); // '3': item (the menu: attack, skill, item, guard, run)
        assertEquals(3, commands().state);
        pickPotion(); // on the only one it can go to
        // The round is asked for only after the item is chosen, so the server's count falling one
        // proves it was sent.
        waitFor("the potion used", () -> TestWorld.count(ME, 1001) == potions - 1); // the round is asked for
        waitForCommands();
        key(8, 51);
        pickPotion();
        assertEquals(UiMessages.itemNotUsable, get(commands(), "tip"));
        assertEquals(3, commands().state); // still choosing: the round was not asked for
        key(22, 22);
        assertEquals(1, commands().state);
        key(5, 53); // '5': run
        waitFor("escaped", () -> AudioManager.getInstance().getState() == 1);
        // An escape ends the battle without building a result panel.
        assertNull(get(BattleScreen.getInstance(), "summaryView"));
        toWorld();
        // a battle of kind 1 (ThiếtQuyền challenges): the skill list is its heal page, the second row's heals alone:
        // Hồi Xuân (on the character itself, no target asked) gives back 100 of what his first blow took (143, he is
        // the faster); the plain attack then fells him
        acceptChallenge(4, 18);
        waitForCommands();
        BattleScreen battle = BattleScreen.getInstance();
        key(3, 50);
        assertEquals(2, commands().state);
        assertEquals(10, ((Number) get(commands(), "slotCursor")).intValue()); // the first usable: Hồi Xuân
        key(5, 8);
        waitForCommands();
        // 340 less the 143 of his first blow, plus the 100 the heal gives back: 297.
        assertEquals(340 - 143 + 100, battle.getLeader().hp);
        key(5, 8); // attack
        waitFor("result", () -> stage() == 6);
        waitFor("result panel", () -> (Byte) field(field(battle, "summaryView"), "state") == 1);
        key(22, 22);
        waitFor("back on the map", () -> AudioManager.getInstance().getState() == 1);
        assertEquals("", errors());
        toWorld();
    }
}
