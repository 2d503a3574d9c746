package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** Frames step within the current action's range and wrap (or stop) at its end. */
public class ActionControllerTest {

    static SpriteResource sprite() {   // action a (0..9) has a + 1 frames, all one 8x8 part
        // 3 header shorts, then one count per action plus a + 1 frame entries each: 10 counts + 55
        // frames (1 + 2 + ... + 10).
        short[] actions = new short[3 + 10 + 55];
        actions[2] = 10;
        // Each action takes a + 2 places (its count and its frames): action 0 at 3, action 1 at 5,
        // action 2 at 8.
        for (int a = 0, at = 3; a < 10; at += a + 2, a++) actions[at] = (short) (a + 1);
        ByteStream data = new ByteStream();
        for (short[] chunk : new short[][] {{0, 0, 1, 0, 0, 8, 8}, actions, {0, 0, 1, 1, 0, 0, 0, 0}}) {
            // Each chunk is preceded by its length in bytes, two per short.
            data.writeInt(chunk.length * 2);
            for (short v : chunk) data.writeShort(v);
        }
        Sprite s = new Sprite();
        s.loadData(data.toArray());
        return new SpriteResource("test", s);
    }

    /**
     * Expects frames 1..last, then finished; the next advance returns false and wraps to frame 0.
     */
    static void assertCycle(ActionController c, int last) {
        for (int f = 1; f <= last; f++) {
            assertFalse(c.isFinished());
            assertTrue(c.advance());
            assertEquals(f, c.getFrame());
        }
        assertTrue(c.isFinished());
        assertFalse(c.advance());   // and back to the first
        assertEquals(0, c.getFrame());
    }

    @Test
    public void advanceWrapsAtTheEndOfTheCurrentAction() {
        SpriteActor actor = new SpriteActor(sprite(), null);
        actor.setAction((byte) 2);                 // facing 1: action 2
        assertCycle(actor, 2);
        actor.applyPose((byte) 2, (byte) 0);       // facing 0: four actions on
        assertCycle(actor, 6);
        actor.applyPose((byte) 8, (byte) 0);       // but 8 turns to 9
        actor.setFrameRange(8, 99);                // a jump is clamped to the last frame
        assertEquals(9, actor.getFrame());

        SecondarySprite pet = new SecondarySprite(sprite(), null);
        pet.applyPose((byte) 1, (byte) 1);
        assertCycle(pet, 1);
        pet.applyPose((byte) 1, (byte) 0);
        assertCycle(pet, 5);
    }

    @Test
    public void animationLoopsOrStopsByPlayMode() {
        Animation2 anim = new Animation2(sprite(), null);
        anim.setActionIndex((byte) 3);
        assertCycle(anim, 3);
        for (int i = 0; i < 3; i++) anim.tick();
        assertFalse(anim.tick());                  // mode 0 holds the last frame
        assertEquals(3, anim.getFrame());
        anim.setPlayMode((byte) 1);
        assertTrue(anim.tick());                   // mode 1 loops
        assertEquals(0, anim.getFrame());
    }
}
