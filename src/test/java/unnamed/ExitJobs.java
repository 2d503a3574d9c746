package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import com.evrabex.GameLoop;
import java.util.List;
import java.util.Vector;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;

/** The last jobs of the suite: they leave the world and end the MIDlet. */
public class ExitJobs {
    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    // J6, second half (last: both rows end the MIDlet). Back from the world to the login screen by the system
    // menu's quit ▸ leave the game (J18: the leave notice, 0x0020 status 0, gets no world replies); the quick login
    // enters the world again with the saved server and character (0x0011 status 1, no character list); leaves
    // again, then the portal row asks the device to open GameConfig.portalUrl. MicroEmulator's platformRequest
    // answers false ("no need to exit"), yet LoginScreen stops the game on false; if the game still runs, the exit
    // row (no exitUrl) stops it.
    @Test
    public void j06_portalAndExit() throws Exception {
        List<String> requests = new Vector<String>();
        // Every message's text is collected, so the portal URL shows up here once the device is
        // asked to open it.
        Message.addListener((level, title, text, e) -> requests.add(text));
        // Clears what earlier jobs printed, so the last assertion sees only this job.
        errors();
        CharacterJobs.quitChoice(CharacterJobs.quitMenu(), 3); // leave the game: the login screen
        waitFor("main menu", () -> FlowScreen.getInstance().layer == 2 && login().layer == 101);
        choose("wingOrder", "wingMenu", 0); // quick login
        waitFor("world", Game::inWorld);
        // 1 is the quick login's status, which skips the character list.
        assertEquals(1, PacketRouter.getInfoState().loginResult);
        announcements();
        CharacterJobs.quitChoice(CharacterJobs.quitMenu(), 3);
        waitFor("main menu", () -> FlowScreen.getInstance().layer == 2 && login().layer == 101);
        choose("wingOrder", "wingMenu", 4);
        key(5, 8);
        waitFor("portal request", () -> requests.toString().contains(GameConfig.portalUrl));
        // The exit row is pressed only while the game still runs, since LoginScreen may already
        // have stopped it.
        if (GameLoop.running) {
            choose("wingOrder", "wingMenu", 6);
        }
        waitFor("game ended", () -> !GameLoop.running);
        assertEquals("", errors()); // nothing thrown on the way (the leave's replies threw in ScenePacket)
    }
}
