package unnamed;

/** Maps a raw key code or game action to the key code the game uses (see Keys), as GameCanvas.keyPressed does. */
public final class KeyUtil {
    public static int toAction(int code) {
        switch (code) {
            case 35:
                return 12;
            case 42:
                return 11;
            case 48:
                return 10;
            case 49:
                return 6;
            case 51:
                return 8;
            case 57:
                return 9;
            case 55:
                return 7;
            case 53:
            case 8:
                return Keys.FIRE;
            case 5:
            case 54:
                return Keys.RIGHT;
            case 1:
            case 50:
                return Keys.UP;
            case 2:
            case 52:
                return Keys.LEFT;
            case 6:
            case 56:
                return Keys.DOWN;
            default:
                return (byte) code;
        }
    }

    /** The action set on the key pressed (MenuScreen's key settings: 0-5, 5 the map interaction), or -1. */
    public static int keyKind(int code) {
        return MenuScreen.getByteForCode(code);
    }
}
