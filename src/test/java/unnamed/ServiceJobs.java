package unnamed;

import static org.junit.Assert.*;
import static unnamed.Game.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import stubserver.TestWorld;

/** The NPC service jobs J23-J28 and J42: depot, consignment market, bank, gift cards, recharge, item mall, gift code. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServiceJobs {
    static final int ROLE = 5001;

    @BeforeClass
    public static void inWorld() throws Exception {
        enterWorld();
    }

    static <T> T screen(Class<T> type) throws Exception {
        waitFor(type.getSimpleName(), () -> type.isInstance(BattleState.getInstance().topScreen()));
        return type.cast(BattleState.getInstance().topScreen());
    }

    /** The text of a message box that a screen holds. */
    static String shownBy(Object box) throws Exception {
        StringBuilder b = new StringBuilder();
        for (Object t : (Object[]) get(get(box, "text"), "texts")) {
            b.append(t == null ? "" : t);
        }
        return b.toString();
    }

    // J23: the depot keeper's personal depot: its items and money come from the server; '1' takes the stack under the
    // cursor into the bag, on the bag page '1' stores one, '#' stores money (an empty amount is not sent)
    @Test
    public void j23_depot() throws Exception {
        errors();
        talkTo(9, 8);
        npcAction(4, 0);
        DepotScreen depot = screen(DepotScreen.class);
        waitFor("depot contents", () -> depot.layer == 102);
        assertEquals(25000, PacketRouter.getGroupState().money);
        int bag = PrimaryList.getCurrent().getCount();
        key(5, 8);
        waitFor("list", () -> depot.layer == 101);
        key(6, 49);
        waitFor("taken", () -> depot.layer == 103);
        assertEquals(bag + 1, PrimaryList.getCurrent().getCount());
        assertEquals("2001x1 25000", TestWorld.depot(ROLE, 0));
        assertTrue(Game.get(depot, "dialog").toString(), shownBy(Game.get(depot, "dialog")).contains("Túi"));
        key(5, 8);
        waitFor("dialog closed", () -> depot.layer == 101);
        key(22, 22);
        waitFor("list hidden", () -> depot.layer == 102);
        key(2, 5); // the bag page
        waitFor("bag page", () -> depot.layer == 102 && depot.priority == 1);
        key(5, 8);
        waitFor("bag list", () -> depot.layer == 101);
        key(6, 49); // the first item that can be stored: Bình Máu x5
        waitFor("stored", () -> depot.layer == 103);
        assertEquals("2001x1 1001x5 25000", TestWorld.depot(ROLE, 0));
        key(5, 8);
        waitFor("dialog closed", () -> depot.layer == 101);
        key(12, 35); // '#': money into the depot
        waitFor("amount", () -> depot.layer == 0);
        key(5, 8); // nothing typed: not sent
        assertEquals(0, depot.layer);
        key(6, 49); // 1 gold
        key(5, 8);
        waitFor("money stored", () -> shows("Đã gửi 10000"));
        assertEquals("2001x1 1001x5 35000", TestWorld.depot(ROLE, 0));
        waitFor("money", () -> Battlefield.getInstance().getPlayer().getMoney() == 113456);
        key(5, 8);
        waitFor("message closed", () -> depot.layer == 101);
        key(22, 22);
        key(22, 22);
        waitFor("closed", () -> !(BattleState.getInstance().topScreen() instanceof DepotScreen));
        assertEquals("", errors());
        toWorld();
    }
}
