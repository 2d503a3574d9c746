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

    // J6, second half (last: both rows end the MIDlet). Back from the world to the login screen the way the
    // system menu's quit does (TitleScreen), then the portal row asks the device to open GameConfig.portalUrl.
    // MicroEmulator's platformRequest answers false ("no need to exit"), yet LoginScreen stops the game on false;
    // if the game still runs, the exit row (no exitUrl) stops it.
    @Test
    public void j06_portalAndExit() throws Exception {
        List<String> requests = new Vector<String>();
        Message.addListener((level, title, text, e) -> requests.add(text));
        AudioManager.getInstance().exitKind = 2; // TitleScreen's "leave the game": the login screen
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
}
