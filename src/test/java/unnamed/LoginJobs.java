package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** Jobs J1-J8 (shared/notes/jobs.md §3), from the title to the world; they build on each other, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginJobs {
    /**
     * Lets this class run alone with -Dtest. Under JobsTest the suite has already started the
     * game.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    // J1: the title, the "link failed" path while no server listens, then the handshake and the announcements
    @Test
    public void j1_connect() throws Exception {
        FlowScreen flow = FlowScreen.getInstance();
        waitFor("title", () -> flow.layer == 0);
        key(5, 8);
        // Nothing listens yet, so this first connect must fail. The server is started only after
        // the message is shown and closed.
        waitFor("link failed", () -> flow.layer == 0 && shows(UiMessages.connectionFailedMessage));
        key(5, 8); // closes the message
        startServer();
        key(5, 8);
        // hasHeader cleared and serverNames set together show that both the handshake and the
        // announcements were fully read.
        waitFor("announcements", () -> flow.layer == 3 && !PacketRouter.handler().hasHeader
                && PacketRouter.handler().serverNames != null);
        assertEquals("8085", PacketRouter.handler().getSmsNumber());
        assertEquals("Chiến Thần", GameConfig.gameName); // the texts after the account ones
        assertEquals("http://127.0.0.1/", GameConfig.serviceSite);
        assertEquals("Chào mừng", PacketRouter.handler().serverNames[0]);
        key(22, 22);
        waitFor("login screen", () -> flow.layer == 2 && login().layer == 101);
    }

    // J2: a wrong password is refused (result 4), the right one is accepted (1: pick a server)
    @Test
    public void j2_login() throws Exception {
        choose("wingOrder", "wingMenu", 1);
        typeUserAndPassword("demo", "wrong");
        choose("areaOrder", "areaMenu", 4);
        // Layer 103 is the message box. It has to be closed by the next key before the form takes
        // the second try.
        waitFor("refusal", () -> login().layer == 103 && shows(UiMessages.LOGIN_ERROR_BLOCKED));
        assertEquals(4, PacketRouter.handler().loginResult);
        key(5, 8);
        typeUserAndPassword("demo", "demo");
        choose("areaOrder", "areaMenu", 4);
        waitFor("server list", () -> login().layer == 10);
        assertEquals(1, PacketRouter.handler().loginResult);
        assertEquals(1001, PacketRouter.handler().accountId);
        assertEquals(2, PacketRouter.handler().areaTable.groupCount);
        assertEquals(1, PacketRouter.handler().getFlagByte()); // demo is bound by SMS in the world file
        key(22, 22);
        waitFor("login form", () -> login().layer == 2);
    }

    // J3: a mismatched repeat is refused on the form, then the account is made on the server
    @Test
    public void j3_register() throws Exception {
        choose("areaOrder", "areaMenu", 7);
        submit(login(), "newbie", "abc123", "abc999");
        // The mismatch is refused on the form itself, which stays on layer 4.
        waitFor("refusal", () -> alert().equals(UiMessages.PASSWORD_MISMATCH));
        assertEquals(4, login().layer);
        submit(login(), "newbie", "abc123", "abc123");
        waitFor("registered", () -> login().layer == 10);
        assertEquals(0, PacketRouter.handler().registerResult);
        assertEquals(0, PacketRouter.handler().getFlagByte()); // a new account is not bound
        assertEquals("abc123", TestWorld.password("newbie"));
        assertEquals("newbie", GameSettings2.getInstance().getUserName());
        key(22, 22); // declines the SMS binding offer
        key(22, 22); // leaves the server list
        waitFor("login form", () -> login().layer == 2);
        // a password over 8 letters (up to 15 are taken) fills the binding screen's password field
        choose("areaOrder", "areaMenu", 7);
        submit(login(), "newbie2", "matkhau12345", "matkhau12345");
        waitFor("registered", () -> login().layer == 10);
        key(21, 21); // takes the SMS binding offer: the account screen
        waitFor("account screen", () -> login().layer == 14);
        // Earlier errors are read and dropped here, so the check after the key press covers only
        // drawing the password row.
        errors();
        key(3, 1); // the password row
        key(5, 8);
        assertEquals("", errors());
        // Twelve letters: over the 8 the field shows and within the 15 that are taken.
        submit(login(), "matkhau12345");
        key(22, 22); // to the tabs
        key(22, 22); // back to the server list
        key(22, 22); // leaves it
        waitFor("login form", () -> login().layer == 2);
    }

    // J4: a mismatched confirmation is refused on the form, then the server changes the password
    @Test
    public void j4_changePassword() throws Exception {
        choose("areaOrder", "areaMenu", 5);
        submit(login(), "test", "test123", "newpass", "other");
        waitFor("refusal", () -> alert().equals(UiMessages.PASSWORD_MISMATCH));
        submit(login(), "test", "test123", "newpass", "newpass");
        // The password change is confirmed with the ACCOUNT_CREATED text.
        waitFor("changed", () -> login().layer == 103 && shows(UiMessages.ACCOUNT_CREATED));
        assertEquals("newpass", TestWorld.password("test"));
        key(5, 8);
        waitFor("login form", () -> login().layer == 2);
    }

    // J5: password recovery by SMS: the server gives a token, but MicroEmulator cannot send the SMS
    @Test
    public void j5_smsRecovery() throws Exception {
        choose("areaOrder", "areaMenu", 6);
        submit(login(), "ab", "ab");
        waitFor("refusal", () -> alert().equals(UiMessages.PASSWORD_LENGTH));
        submit(login(), "secret9", "secret9");
        waitFor("confirmation", () -> login().layer == 2 && shows(PacketRouter.handler().getResetConfirm()));
        key(5, 8);
        waitFor("send failed", () -> login().layer == 2 && shows(UiMessages.SMS_SEND_FAILED));
        // smsResult 2 records the failed send.
        assertEquals(2, get(LoginScreen.class, "smsResult"));
        assertTrue(TestWorld.tokenFor("secret9"));
        assertNull(PacketRouter.handler().smsToken);
        key(5, 8);
        // account binding (main menu row 3): the screen draws (its tabs' icons), then the SMS send fails there too
        key(22, 22);
        waitFor("main menu", () -> login().layer == 101);
        choose("wingOrder", "wingMenu", 3);
        waitFor("account screen", () -> login().layer == 14);
        // Drops earlier errors so the check after the send row covers only drawing this screen.
        errors();
        key(5, 8); // the send row
        assertEquals("", errors());
        waitFor("confirmation", () -> shows(PacketRouter.handler().getAccountConfirm()));
        key(5, 8);
        waitFor("send failed", () -> login().layer == 14 && shows(UiMessages.SMS_SEND_FAILED));
        key(5, 8);
        key(22, 22); // to the tabs
        key(22, 22); // back to the main menu
        waitFor("main menu", () -> login().layer == 101);
    }

    // J6: the agreement/bulletin text from the server, then the portal row asks before leaving the game
    @Test
    public void j6_bulletinAndPortal() throws Exception {
        choose("wingOrder", "wingMenu", 5);
        waitFor("bulletin", () -> login().layer == 110);
        assertTrue(PacketRouter.handler().bulletinText.startsWith("Điều khoản sử dụng"));
        key(5, 8);
        waitFor("main menu", () -> login().layer == 101);
        choose("wingOrder", "wingMenu", 4);
        assertEquals(GameConfig.portalUrl, get(login(), "platformUrl"));
        // Kind 1 with smsPending set means the game asks before leaving for the portal.
        assertTrue(MessageBox.getAltInstance().getKind() == 1 && (Boolean) get(login(), "smsPending"));
        key(22, 22); // no: nothing is opened and the game goes on
        assertFalse((Boolean) get(login(), "smsPending"));
        // Declining must leave the MIDlet running, since every later job class uses it.
        assertTrue(GameLoop.running);
    }

    // J7: log in, pick a closed server (refused), then an open one: the link goes to the game server
    @Test
    public void j7_pickServer() throws Exception {
        choose("wingOrder", "wingMenu", 1);
        typeUserAndPassword("demo", "demo");
        choose("areaOrder", "areaMenu", 4);
        waitFor("server list", () -> login().layer == 10);
        key(5, 8); // into the list of the first area
        key(1, 6); // Hải Phòng, full
        key(5, 8);
        waitFor("refusal", () -> login().layer == 103 && PacketRouter.handler().enterResult != 0);
        // Indexed by enterResult, where 0 is success (see j7's last checks), so index 0 is never
        // shown.
        String[] texts = {"", UiMessages.ENTER_ERROR_1, UiMessages.LOGIN_TIP_2, UiMessages.ENTER_ERROR_3,
            UiMessages.ENTER_ERROR_4, UiMessages.ENTER_ERROR_5, UiMessages.ENTER_ERROR_6};
        assertTrue(shows(texts[PacketRouter.handler().enterResult]));
        assertEquals(6, PacketRouter.handler().enterResult); // state 2: "full" on the list, "full" on entering
        key(5, 8);
        key(3, 1); // Hà Nội
        key(5, 8);
        waitFor("characters", () -> FlowScreen.getInstance().layer == 7);
        assertEquals(0, PacketRouter.handler().enterResult);
        assertEquals("127.0.0.1:" + port, PacketRouter.handler().enterHost);
    }

    // J8: the role list; an empty name is refused, a role is made and deleted, then one is chosen: the world
    @Test
    public void j8_characters() throws Exception {
        TeamEditScreen roles = FlowScreen.getInstance().getSpriteScene();
        waitFor("role list", () -> roles.layer == 7);
        // Two roles before one is made. The count goes to 3 after creating and back to 2 after
        // deleting.
        assertEquals(2, PacketRouter.getInfoState().inputConfig.count);
        assertEquals("Làng Tân Thủ", PacketRouter.getInfoState().inputConfig.nameB[0]); // "Bản đồ đang ở:"
        errors();
        key(1, 6); // PhápSư (hero type 2, female) is drawn from her sprite files
        key(1, 6);
        key(5, 8); // the empty third slot: the appearance page
        waitFor("appearance", () -> roles.layer == 8);
        key(2, 5); // hero type 1: the preview is drawn again
        assertEquals("", errors());
        key(3, 1); // the "create" row
        key(5, 8);
        waitFor("refusal", () -> roles.layer == 103 && shows(UiMessages.nicknameEmpty));
        key(5, 8);
        key(3, 1); // the name row
        key(5, 8);
        submit(roles, "Tester");
        waitFor("named", () -> roles.layer == 8);
        key(1, 6);
        key(5, 8);
        waitFor("created", () -> roles.layer == 103 && shows(UiMessages.roleCreated));
        assertTrue(TestWorld.roles("demo").contains("Tester"));
        assertEquals(3, PacketRouter.getInfoState().inputConfig.count);
        key(5, 8);
        key(12, 35); // # deletes the chosen (new) role after the 20 s countdown
        key(5, 8);
        waitFor("countdown", () -> roles.layer == 13);
        // The deletion waits out a 20 s countdown. This loop allows up to 25 s for the message
        // layer before waitFor's own wait applies.
        for (int i = 0; i < 25 && roles.layer != 103; i++) {
            Thread.sleep(1000);
        }
        waitFor("deleted", () -> roles.layer == 103 && shows(UiMessages.roleDeleted)
                && PacketRouter.getInfoState().inputConfig.count == 2);
        assertFalse(TestWorld.roles("demo").contains("Tester"));
        key(5, 8);
        waitFor("list", () -> roles.layer == 7);
        key(3, 1);
        key(3, 1);
        key(5, 8); // KiếmKhách
        waitFor("world", Game::inWorld);
        assertEquals(5001, PacketSender.getSequence());
        assertEquals(1, GameSettings2.getInstance().getSavedServerId()); // remembered for the quick login
        assertNotNull(get(MainMidlet.getInstance().getLoop(), "gameScene"));
        // on the map: the player stands on the start tile of the stand-in's world and walks with the arrows
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        waitFor("on the map", () -> AudioManager.getInstance().getState() == 1 && player.getX() == 7 * 16 + 8);
        // the server's announcements (0xEE19) once the map is loaded: a ticker line; the text panel over the map closes
        // with a key, the message dialog then shown says yes and asks for the faction war's record (0x1616 -> 0x1617);
        // the option dialog is drawn once a screen opens (the main menu), whose first key it takes (no)
        waitFor("the announcements", () -> effects().size() == 3);
        assertTrue(SocialJobs.ticks("Máy chủ bảo trì lúc 2 giờ sáng mai."));
        String option = "ThươngThànhcóhàngmới";
        assertTrue(drawn().contains("ChàomừngđếnLàngTânThủ") && !drawn().contains(option));
        ServerInfoPacket war = PacketRouter.getLoginState();
        key(22, 22);
        assertTrue(drawn().contains("Chiếntrườngtrậndoanhcótinmới") && !drawn().contains(option));
        key(5, 8);
        waitFor("the war's record", () -> war.hasRankInfo && TestWorld.text("text.factionWar").equals(war.rankHeading));
        key(22, 22);
        waitFor("the main menu", () -> drawn().contains(option));
        key(22, 22);
        // Every announcement effect has gone once the main menu is closed.
        assertEquals(0, effects().size());
        toWorld();
        int y = player.getY();
        // Keeps UP held until y has dropped by more than 8, then lets go.
        hold(3, 1, () -> player.getY() < y - 8); // UP, let go: the walk stops
        assertTrue(player.getY() < y);
    }
}
