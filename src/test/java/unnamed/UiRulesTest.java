package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;
import org.junit.Test;

/** The rules the screens rest on: placeholder filling and the key queue that GameLoop drains. */
public class UiRulesTest {

    @Test
    public void placeholdersAreFilledInOrder() {
        assertEquals("Còn 5 giây", Result.fillInt("Còn {0} giây", 5, 0));
        assertEquals("Đổi 3 lấy 7", Result.fillIntArray("Đổi {0} lấy {1}", new int[] {3, 7}));
        assertEquals("A và B", Result.fillStrings("{0} và {1}", new String[] {"A", "B"}));
        assertEquals("Xin chào Nam!", Result.fillStr("Xin chào {0}!", "Nam", 0));
        // no placeholder, or no values: the template comes back untouched
        assertEquals("Không", Result.fillStr("Không", "x", 0));
        assertEquals("{0}", Result.fillStrings("{0}", new String[0]));
    }

    @Test
    public void keyQueueHandsKeysOutInTheOrderPressed() {
        // The queue is static and may still hold keys from other tests, so only the last two keys
        // seen are checked. Six frames drain more than these two keys need.
        NodeQueue.add(3, 50);
        NodeQueue.add(4, 52);
        Vector seen = new Vector();
        for (int frame = 0; frame < 6; frame++) {   // as GameLoop.run does in state 0
            NodeQueue.removeHead();
            TimedNode node = NodeQueue.getHead();
            // The head stays once it is drained. released keeps a key from being counted twice,
            // and expired lets removeHead drop it on the next frame.
            if (!node.released) {
                seen.addElement(new Integer(node.posY));
                node.released = true;
            }
            node.expired = true;
        }
        int n = seen.size();
        assertEquals(new Integer(50), seen.elementAt(n - 2));
        assertEquals(new Integer(52), seen.elementAt(n - 1));
        assertEquals(52, NodeQueue.getHeadPosY());   // the last key stays at the head
    }
}
