package unnamed;

import com.evrabex.GameLoop;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The jobs (shared/notes/jobs.md §3) on one running MIDlet against the stand-in server (see Game), in this
 * order: the login flow ends in the world, each job class then starts from the map, and ExitJobs ends the
 * MIDlet. Job classes are not named *Test, so they run only here (or alone with -Dtest=ClassName).
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({LoginJobs.class, WorldJobs.class, CommunityJobs.class, BattleJobs.class, TradeJobs.class,
        ServiceJobs.class, MoreJobs.class, CharacterJobs.class, SocialJobs.class, ExitJobs.class})
public class JobsTest {
    // LoginJobs calls Game.start again in its own setup, so a job class can also be run alone.
    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    @AfterClass
    public static void stopGame() throws Exception {
        // Clearing the flag lets the game loop end. The sleep gives its thread time to see the
        // flag before the run finishes.
        GameLoop.running = false;
        Thread.sleep(300);
    }
}
