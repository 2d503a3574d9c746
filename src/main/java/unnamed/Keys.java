package unnamed;

/**
 * Key codes as GameCanvas.keyPressed queues them on NodeQueue (the mapped code): directions
 * 0..3, 5 for fire and the digit 5, 21/22 for the left/right soft keys.
 */
public final class Keys {
    public static final int LEFT = 0;
    public static final int DOWN = 1;
    public static final int RIGHT = 2;
    public static final int UP = 3;
    public static final int FIRE = 5;
    public static final int NUM5 = 5;
    public static final int BACK = 22;
}
