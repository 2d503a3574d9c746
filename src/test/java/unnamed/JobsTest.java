package unnamed;

import static org.junit.Assert.*;

import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import stubserver.TestWorld;

/**
 * Jobs J1-J8 (shared/notes/jobs.md §3) on the running MIDlet: MicroEmulator runs com.evrabex.MainMidlet
 * headless in this JVM, the stand-in server answers on a free loopback port, and the test presses keys
 * (NodeQueue, as GameCanvas.keyPressed does) and fills the LCDUI forms. The tests build on each other, in
 * name order; j9 (the rest of J6) ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    static int port;

    @BeforeClass
    public static void startGame() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // ip.ini ahead of target/classes: host A, host B, server index, limit, level, the short sent in the
        // handshake, version code
        String host = "127.0.0.1:" + port;
        try (FileOutputStream out = new FileOutputStream(new File(JobsTest.class.getResource("/").toURI().getPath(), "ip.ini"))) {
            out.write((host + "\r\n" + host + "\r\n0\r\n1\r\n0\r\n18600\r\n0x0101\r\n").getBytes("UTF-8"));
        }
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "com.evrabex.MainMidlet"});
        waitFor("the MIDlet", () -> MainMidlet.getInstance() != null && MainMidlet.getInstance().getLoop() != null);
    }

    @AfterClass
    public static void stopGame() throws Exception {
        GameLoop.running = false;
        Thread.sleep(300);
    }

    // J1: the title, the "link failed" path while no server listens, then the handshake and the announcements
    @Test
    public void j1_connect() throws Exception {
        FlowScreen flow = FlowScreen.getInstance();
        waitFor("title", () -> flow.layer == 0);
        key(5, 8);
        waitFor("link failed", () -> flow.layer == 0 && shows(UiMessages.connectionFailedMessage));
        key(5, 8); // closes the message
        TestWorld.start(port);
        waitFor("server up", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        key(5, 8);
        waitFor("announcements", () -> flow.layer == 3 && !PacketRouter.handler().hasHeader
                && PacketRouter.handler().serverNames != null);
        assertEquals("8085", PacketRouter.handler().getSmsNumber());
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
        waitFor("refusal", () -> login().layer == 103 && shows(UiMessages.LOGIN_ERROR_BLOCKED));
        assertEquals(4, PacketRouter.handler().loginResult);
        key(5, 8);
        typeUserAndPassword("demo", "demo");
        choose("areaOrder", "areaMenu", 4);
        waitFor("server list", () -> login().layer == 10);
        assertEquals(1, PacketRouter.handler().loginResult);
        assertEquals(1001, PacketRouter.handler().accountId);
        assertEquals(2, PacketRouter.handler().areaTable.groupCount);
        key(22, 22);
        waitFor("login form", () -> login().layer == 2);
    }

    // J3: a mismatched repeat is refused on the form, then the account is made on the server
    @Test
    public void j3_register() throws Exception {
        choose("areaOrder", "areaMenu", 7);
        submit(login(), "newbie", "abc123", "abc999");
        waitFor("refusal", () -> alert().equals(UiMessages.PASSWORD_MISMATCH));
        assertEquals(4, login().layer);
        submit(login(), "newbie", "abc123", "abc123");
        waitFor("registered", () -> login().layer == 10);
        assertEquals(0, PacketRouter.handler().registerResult);
        assertEquals("abc123", TestWorld.password("newbie"));
        assertEquals("newbie", GameSettings2.getInstance().getUserName());
        key(22, 22); // declines the SMS binding offer
        key(22, 22); // leaves the server list
        waitFor("login form", () -> login().layer == 2);
    }

    // J4: a mismatched confirmation is refused on the form, then the server changes the password
    @Test
    public void j4_changePassword() throws Exception {
        choose("areaOrder", "areaMenu", 5);
        submit(login(), "test", "test123", "newpass", "other");
        waitFor("refusal", () -> alert().equals(UiMessages.PASSWORD_MISMATCH));
        submit(login(), "test", "test123", "newpass", "newpass");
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
        assertEquals(2, get(LoginScreen.class, "smsResult"));
        assertTrue(TestWorld.tokenFor("secret9"));
        assertNull(PacketRouter.handler().smsToken);
        key(5, 8);
    }

    // J6: the agreement/bulletin text from the server, then the portal row asks before leaving the game
    @Test
    public void j6_bulletinAndPortal() throws Exception {
        key(22, 22);
        waitFor("main menu", () -> login().layer == 101);
        choose("wingOrder", "wingMenu", 5);
        waitFor("bulletin", () -> login().layer == 110);
        assertTrue(PacketRouter.handler().bulletinText.startsWith("Điều khoản sử dụng"));
        key(5, 8);
        waitFor("main menu", () -> login().layer == 101);
        choose("wingOrder", "wingMenu", 4);
        assertEquals(GameConfig.portalUrl, get(login(), "platformUrl"));
        assertTrue(MessageBox.getAltInstance().getKind() == 1 && (Boolean) get(login(), "smsPending"));
        key(22, 22); // no: nothing is opened and the game goes on
        assertFalse((Boolean) get(login(), "smsPending"));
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
        key(1, 6); // Hải Phòng, closed
        key(5, 8);
        waitFor("refusal", () -> login().layer == 103 && PacketRouter.handler().enterResult != 0);
        String[] texts = {"", UiMessages.ENTER_ERROR_1, UiMessages.LOGIN_TIP_2, UiMessages.ENTER_ERROR_3,
            UiMessages.ENTER_ERROR_4, UiMessages.ENTER_ERROR_5, UiMessages.ENTER_ERROR_6};
        assertTrue(shows(texts[PacketRouter.handler().enterResult]));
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
        TeamEditScreen roles = FlowScreen.getInstance().getActiveDialog();
        waitFor("role list", () -> roles.layer == 7);
        assertEquals(2, PacketRouter.getInfoState().inputConfig.count);
        key(1, 6);
        key(1, 6);
        key(5, 8); // the empty third slot: the appearance page
        waitFor("appearance", () -> roles.layer == 8);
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
        waitFor("world", () -> {
            try {
                return (Byte) get(GameLoop.class, "state") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(5001, PacketSender.getSequence());
        assertEquals(1, GameSettings2.getInstance().getSavedServerId()); // remembered for the quick login
        assertNotNull(get(MainMidlet.getInstance().getLoop(), "gameScene"));
        // on the map: the player stands on the start tile of the stand-in's world and walks with the arrows
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        waitFor("on the map", () -> AudioManager.getInstance().getState() == 1 && player.getX() == 7 * 16 + 8);
        int y = player.getY();
        key(3, 1); // UP
        waitFor("walked", () -> player.getY() < y);
    }

    // J6, second half (last: both rows end the MIDlet). Back from the world to the login screen the way the
    // system menu's quit does (TitleScreen), then the portal row asks the device to open GameConfig.portalUrl.
    // MicroEmulator's platformRequest answers false ("no need to exit"), yet LoginScreen stops the game on false;
    // if the game still runs, the exit row (no exitUrl) stops it.
    @Test
    public void j9_portalAndExit() throws Exception {
        List<String> requests = new Vector<String>();
        Message.addListener((level, title, text, e) -> requests.add(text));
        AudioManager.getInstance().exitKind = 1;
        AudioManager.getInstance().setState((byte) 4);
        waitFor("main menu", () -> FlowScreen.getInstance().layer == 2 && login().layer == 101);
        choose("wingOrder", "wingMenu", 4);
        key(5, 8);
        waitFor("portal request", () -> requests.toString().contains(GameConfig.portalUrl));
        if (GameLoop.running) {
            choose("wingOrder", "wingMenu", 6);
        }
        waitFor("game ended", () -> !GameLoop.running);
    }

    static LoginScreen login() {
        return FlowScreen.getInstance().getLoadingScene();
    }

    static void typeUserAndPassword(String user, String pass) throws Exception {
        choose("areaOrder", "areaMenu", 0);
        submit(login(), user);
        waitFor("form closed", () -> login().layer == 2);
        choose("areaOrder", "areaMenu", 1);
        submit(login(), pass);
        waitFor("form closed", () -> login().layer == 2);
    }

    /** Moves the cursor of a menu (an int[] of actions and its list) to the given action and presses fire. */
    static void choose(String order, String menu, int action) throws Exception {
        for (int i = 0; i < 12; i++) {
            int[] actions = (int[]) get(login(), order);
            if (actions[((PagedList) get(login(), menu)).getCursor()] == action) {
                key(5, 8);
                return;
            }
            key(1, 6);
        }
        fail("no menu row " + action);
    }

    /** Fills the text fields of the shown form in order and presses its left (OK) command. */
    static void submit(CommandListener listener, String... values) throws Exception {
        if (display() instanceof Alert) { // dismissed: back to the form, as the alert's Done does
            Display.getDisplay(MainMidlet.getInstance()).setCurrent(CommandForm.getInstance());
        }
        waitFor("form", () -> display() == CommandForm.getInstance());
        CommandForm form = CommandForm.getInstance();
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
        listener.commandAction(form.getLeftCommand(), form);
    }

    static Displayable display() {
        return Display.getDisplay(MainMidlet.getInstance()).getCurrent();
    }

    static String alert() {
        Displayable d = display();
        return d instanceof Alert ? ((Alert) d).getString() : "";
    }

    /** The texts of the two message boxes (a message, a yes/no question), as shown (lines joined). */
    static String shown() {
        StringBuilder b = new StringBuilder();
        for (MessageBox box : new MessageBox[] {MessageBox.getInstance(), MessageBox.getAltInstance()}) {
            try {
                for (Object s : (Object[]) get(get(box, "text"), "texts")) {
                    b.append(s == null ? "" : s);
                }
            } catch (Exception e) {
                // nothing shown yet
            }
            b.append('|');
        }
        return b.toString().replaceAll("\\s", "");
    }

    static boolean shows(String text) {
        return shown().contains(text.replaceAll("\\s", ""));
    }

    /** One key press as GameCanvas.keyPressed queues it; waits until a frame has taken it. */
    static void key(int key, int raw) throws Exception {
        NodeQueue.add(key, raw);
        TimedNode node = NodeQueue.getTail();
        waitFor("key " + key, () -> node.released);
        Thread.sleep(150);
    }

    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void waitFor(String what, BooleanSupplier condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; flow " + FlowScreen.getInstance().layer + ", login "
                        + (login() == null ? "-" : "" + login().layer) + ", message " + shown() + ", alert " + alert());
            }
        }
    }
}
