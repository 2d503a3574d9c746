package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import stubserver.TestWorld;

/**
 * The running game that the job tests share: MicroEmulator runs com.evrabex.MainMidlet headless in this JVM
 * (once), the stand-in server answers on a free loopback port, and the tests press keys (NodeQueue, as
 * GameCanvas.keyPressed does) and fill the LCDUI forms. Keys are the remapped codes and the raw game keys:
 * up 3/1, down 1/6, left 0/2, right 2/5, fire 5/8, soft keys 21/21 and 22/22, '#' 12/35.
 */
final class Game {
    /**
     * Picked once in start and kept for startServer and the ip.ini written there.
     */
    static int port;
    static boolean serverUp;
    /** What the game printed to System.err since the last {@link #errors()} (the game loop prints a frame's exception). */
    static final StringBuffer errors = new StringBuffer();

    private Game() {
    }

    /** Starts the MIDlet (once per JVM); the stand-in is started by {@link #startServer}. */
    static synchronized void start() throws Exception {
        if (MainMidlet.getInstance() != null) {
            return;
        }
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // ip.ini ahead of target/classes: host A, host B, server index, limit, level, the short sent in the
        // handshake, version code
        String host = "127.0.0.1:" + port;
        try (FileOutputStream out = new FileOutputStream(new File(Game.class.getResource("/").toURI().getPath(), "ip.ini"))) {
            out.write((host + "\r\n" + host + "\r\n0\r\n1\r\n0\r\n18600\r\n0x0101\r\n").getBytes("UTF-8"));
        }
        final java.io.PrintStream err = System.err;
        // Each byte goes to the real stderr and into errors as one char, so non-ASCII text comes
        // out garbled there, but "Exception" still matches.
        System.setErr(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                err.write(b);
                errors.append((char) b);
            }
        }, true));
        // the 240x320 screen the game is made for (as start.sh and game.sh run it), so that drawing past its edges fails here too
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--resizableDevice", "240", "320",
            "com.evrabex.MainMidlet"});
        // The headless start returns before the MIDlet is up; its instance and loop appear later.
        waitFor("the MIDlet", () -> MainMidlet.getInstance() != null && MainMidlet.getInstance().getLoop() != null);
    }

    static synchronized void startServer() throws Exception {
        if (serverUp) {
            return;
        }
        TestWorld.start(port);
        waitFor("server up", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        serverUp = true;
    }

    /** The exceptions printed since the last call (their first lines), and forgets them. */
    static String errors() {
        StringBuilder b = new StringBuilder();
        for (String line : errors.toString().split("\n")) {
            // Stack frames start with a tab and are dropped; "Caused by" lines have no tab and are
            // kept.
            if (line.contains("Exception") && !line.startsWith("\t")) {
                b.append(line).append('\n');
            }
        }
        // Cleared even when nothing matched, so each call sees only what came after the last one.
        errors.setLength(0);
        return b.toString();
    }

    static boolean inWorld() {
        try {
            // A missing field or a state not yet set reads as not in the world rather than
            // failing.
            return (Byte) get(GameLoop.class, "state") == 1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * For a job class run on its own: from the title, logs demo/demo in, picks Hà Nội and chooses KiếmKhách.
     * In the whole suite LoginJobs has already done so, and only the screens left open are closed.
     */
    static void enterWorld() throws Exception {
        start();
        if (!inWorld()) {
            FlowScreen flow = FlowScreen.getInstance();
            waitFor("title", () -> flow.layer == 0);
            startServer();
            key(5, 8);
            // The announcements are in once the header flag is off and the server names have come.
            waitFor("announcements", () -> flow.layer == 3 && !PacketRouter.handler().hasHeader
                    && PacketRouter.handler().serverNames != null);
            key(22, 22);
            waitFor("login screen", () -> flow.layer == 2 && login().layer == 101);
            choose("wingOrder", "wingMenu", 1);
            typeUserAndPassword("demo", "demo");
            choose("areaOrder", "areaMenu", 4);
            waitFor("server list", () -> login().layer == 10);
            key(5, 8);
            key(5, 8); // Hà Nội
            waitFor("characters", () -> flow.layer == 7 && flow.getSpriteScene() != null);
            TeamEditScreen roles = flow.getSpriteScene();
            waitFor("role list", () -> roles.layer == 7);
            key(5, 8); // KiếmKhách
            waitFor("world", Game::inWorld);
            announcements();
        }
        toWorld();
    }

    /** The texts of a frame (AudioManager.render; RichTextTest.Ink records them), joined without white space. */
    static String drawn() {
        RichTextTest.Ink g = new RichTextTest.Ink();
        AudioManager.getInstance().render(g);
        StringBuilder b = new StringBuilder();
        for (String[] op : g.ops) {
            b.append(op[1]);
        }
        return b.toString().replaceAll("\\s", "");
    }

    /** The dialogs over the map and the screens (EffectManager). */
    static java.util.Vector<?> effects() {
        try {
            return (java.util.Vector<?>) get(EffectManager.getInstance(), "effects");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The server's announcements once the map of a login's first world entry is loaded (0xEE19, LoginJobs.j8): the
     * text panel and the message dialog over the map take the next keys, the option dialog the next key of a screen.
     * A key closes the panel, "no" the dialogs (the right soft key between them opens the main menu).
     */
    static void announcements() throws Exception {
        // Three effects: the text panel, the message dialog and the option dialog.
        waitFor("the announcements", () -> effects().size() == 3);
        // One press more than the effects; the assertion below fails if any stays open.
        for (int i = 0; i < 4; i++) {
            key(22, 22);
        }
        assertEquals(0, effects().size());
        toWorld();
    }

    /** Closes what a job left open (screens, messages) and waits until the player walks on the map again. */
    static void toWorld() throws Exception {
        waitFor("map loaded", () -> AudioManager.getInstance().getState() != 0);
        // Closes whatever screens and dialogs a job left open.
        BattleState.getInstance().leave();
        AudioManager.getInstance().setEnabled(false);
        AudioManager.getInstance().setState((byte) 1);
        waitFor("on the map", () -> AudioManager.getInstance().getState() == 1);
    }

    /**
     * Walks the player with the arrow keys until it stands on the tile (x the middle, y the bottom of the tile). Once it
     * has gone past the tile on an axis (a busy machine lets it go late), it steps the last tile a frame's walk at a time.
     */
    static void walkTo(int tileX, int tileY) throws Exception {
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        int lastDx = 0;
        int lastDy = 0;
        boolean[] past = new boolean[2];
        for (int i = 0; i < 40; i++) {
            // Tiles are 16 pixels wide: x 37 is tile 2.
            int dx = tileX - (p.getX() >> 4);
            // y is the tile's bottom, hence the -1: y 48 gives 47 >> 4 = 2, while 48 >> 4 would be
            // tile 3.
            int dy = tileY - ((p.getY() - 1) >> 4);
            if (dx == 0 && dy == 0) {
                return;
            }
            if (dx != 0) {
                // A change of sign from the last step means the player overshot on this axis.
                past[0] |= dx * lastDx < 0;
                // Once past with one tile left, the condition holds at once, so the key is let go
                // after a single frame.
                hold(dx < 0 ? 0 : 2, dx < 0 ? 2 : 5, () -> past[0] && dx * dx == 1 || tileX == p.getX() >> 4);
                lastDx = dx;
            } else {
                past[1] |= dy * lastDy < 0;
                hold(dy < 0 ? 3 : 1, dy < 0 ? 1 : 6, () -> past[1] && dy * dy == 1 || tileY == (p.getY() - 1) >> 4);
                lastDy = dy;
            }
        }
        fail("could not walk to " + tileX + "," + tileY + ": at " + p.getX() + "," + p.getY());
    }

    /**
     * Holds a direction key until the player is there (or has not moved for five frames: blocked), then lets it go:
     * the walk stops (AudioManager.onKey). A press of the same key comes 400 ms after the last, so it is no double
     * press (a run).
     */
    static void hold(int key, int raw, BooleanSupplier there) throws Exception {
        BattleScene2 p = Battlefield.getInstance().getPlayer();
        TimedNode last = NodeQueue.getTail();
        // A press of the same raw key is held back until 420 ms after the last, 20 ms above the
        // double-press gap.
        Thread.sleep(last.posY == raw ? Math.max(0, 420 - (System.currentTimeMillis() - last.timestamp)) : 0);
        NodeQueue.add(key, raw);
        TimedNode node = NodeQueue.getTail();
        waitFor("key " + key, () -> node.released);
        // x * 1000 + y tells positions apart only while y stays below 1000.
        int at = p.getX() * 1000 + p.getY();
        // at is taken again after each frame, so still counts frames in a row without a move.
        for (int still = 0; still < 5; at = p.getX() * 1000 + p.getY()) {
            frames(1);
            still = at == p.getX() * 1000 + p.getY() ? still + 1 : 0;
            if (there.getAsBoolean()) {
                break;
            }
        }
        node.linked = true;
        // The node must have expired and the player state left 0..3 before the next key is
        // pressed.
        waitFor("the walk to stop", () -> node.expired && (p.getState() < 0 || p.getState() > 3));
    }

    /** The screen on top of the world scene's screens. */
    static UiNode top() {
        return BattleState.getInstance().topScreen();
    }

    /** Walks onto the NPC's tile and presses '#' (map interaction): its function menu (ActionMenu) opens. */
    static ActionMenu talkTo(int tileX, int tileY) throws Exception {
        walkTo(tileX, tileY);
        key(12, 35);
        waitFor("NPC menu", () -> top() instanceof ActionMenu && top().layer == 101); // entered: its entries made
        return (ActionMenu) top();
    }

    /** Moves the cursor of a button row (MainMenu, ActionMenu, TitleScreen...) to the entry and presses fire. */
    static void pick(ButtonRow row, int index) throws Exception {
        waitFor("menu still", row::isIdle);
        // At most 40 presses down; the assertion below fails if the entry was never reached.
        for (int i = 0; i < 40 && row.getSelected() != index; i++) {
            key(1, 6);
        }
        assertEquals(index, row.getSelected());
        key(5, 8);
    }

    /** In the NPC's menu, picks the entry of the function flag (and variant) that ActionMenu made for it. */
    static void npcAction(int code, int variant) throws Exception {
        ActionMenu m = (ActionMenu) top();
        // The arrays can be longer than the entries; actionCount bounds the search.
        int[] codes = (int[]) get(m, "actionCodes");
        byte[] variants = (byte[]) get(m, "actionVariants");
        for (int i = 0; i < (Byte) get(m, "actionCount"); i++) {
            if (codes[i] == code && variants[i] == variant) {
                pick((ButtonRow) get(m, "menu"), i);
                return;
            }
        }
        fail("the NPC has no entry " + code + "/" + variant);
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
            // Read again each turn: the cursor is an index into this order array, not the action
            // itself.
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
        // An alert would hide the form that the wait below needs.
        if (display() instanceof Alert) { // dismissed: back to the form, as the alert's Done does
            Display.getDisplay(MainMidlet.getInstance()).setCurrent(CommandForm.getInstance());
        }
        waitFor("form", () -> display() == CommandForm.getInstance());
        CommandForm form = CommandForm.getInstance();
        boolean[] done = {false};
        // on the display's event thread, as a pressed command comes: the form is not painted while its items change
        Display.getDisplay(MainMidlet.getInstance()).callSerially(() -> {
            // v counts text fields only: values go to text fields in order, other items are
            // skipped, and extra values are ignored.
            for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
                if (form.get(i) instanceof TextField) {
                    ((TextField) form.get(i)).setString(values[v++]);
                }
            }
            listener.commandAction(form.getLeftCommand(), form);
            done[0] = true;
        });
        waitFor("form command", () -> done[0]);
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
                // Until a box has shown something, text or texts is not there and the box adds
                // nothing.
                for (Object s : (Object[]) get(get(box, "text"), "texts")) {
                    b.append(s == null ? "" : s);
                }
            } catch (Exception e) {
                // nothing shown yet
            }
            b.append('|');
        }
        // '|' separates the two boxes; white space is dropped so texts match across line breaks.
        return b.toString().replaceAll("\\s", "");
    }

    static boolean shows(String text) {
        return shown().contains(text.replaceAll("\\s", ""));
    }

    /** One key press as GameCanvas.keyPressed queues it; waits until a frame has taken it. */
    static void key(int key, int raw) throws Exception {
        NodeQueue.add(key, raw);
        TimedNode node = NodeQueue.getTail();
        // Marked released before any frame takes it, so the game sees a press and release; tap
        // marks it only after a frame.
        node.linked = true; // let go at once, as GameCanvas.keyReleased marks it
        waitFor("key " + key, () -> node.released);
        frames(2);
    }

    /** A key pressed and let go after a frame has taken it, for screens that repeat a held key. */
    static void tap(int key, int raw) throws Exception {
        NodeQueue.add(key, raw);
        TimedNode node = NodeQueue.getTail();
        waitFor("key " + key, () -> node.released);
        node.linked = true;
        frames(2);
    }

    /**
     * Waits until the game loop has run n more frames: GameLoop.frameDelta, the time since a frame began, is set
     * again after each frame's work and then drops. A frame missed here only makes the wait longer.
     */
    static void frames(int n) throws Exception {
        long last = GameLoop.frameDelta;
        // Gives up after 10 s without failing; a following waitFor then reports the state.
        for (long end = System.currentTimeMillis() + 10000; n > 0 && System.currentTimeMillis() < end; Thread.sleep(2)) {
            long now = GameLoop.frameDelta;
            // A drop in frameDelta means a new frame has begun.
            n -= now < last ? 1 : 0;
            last = now;
        }
    }

    static Object get(Object o, String name) throws Exception {
        // A Class reaches static fields; superclasses are searched, and the nearest declaration
        // wins.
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
        waitFor(what, 10, condition);
    }

    static void waitFor(String what, int seconds, BooleanSupplier condition) throws Exception {
        // Polled every 50 ms; the failure lists the flow, login, message and alert state to show
        // where the game stood.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; flow " + FlowScreen.getInstance().layer + ", login "
                        + (login() == null ? "-" : "" + login().layer) + ", message " + shown() + ", alert " + alert());
            }
        }
    }
}
