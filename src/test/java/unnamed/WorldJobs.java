package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs J9-J13 in the world. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldJobs {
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
        waitFor("menu still", row::isIdle);
        key(22, 22);
        waitFor("closed", () -> AudioManager.getInstance().getState() == 1);
        assertEquals(123456, Battlefield.getInstance().getPlayer().getMoney());
        assertEquals(11, PrimaryList.getCurrent().getCount());
        talkTo(3, 8);
        assertEquals((byte) 5, get(BattleState.getInstance().topScreen(), "actionCount"));
        assertEquals("", errors());
        toWorld();
    }
}
