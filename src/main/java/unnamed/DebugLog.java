/*
 * Static console logger gated by one shared level: errors print at every level, debug lines only
 * at level 3 or higher, and nextLevel announces each change.
 */
package unnamed;

public final class DebugLog {
    private static byte level = 2;
    private static final char[] levelNames = {'E', 'W', 'I', 'D', 'V'};

    public static void nextLevel() {
        // Cycles 2 to 3 to 4 and back to 2 (I, D, V), so level never drops below 2.
        level = (byte) (2 + (level - 2 + 1) % 3);
        String message = new StringBuffer("Debug.nextLevel:level = ").append(levelNames[level]).toString();
        if (level >= 2) {
            System.out.print("INFO :");
            System.out.println(message);
        }
    }

    public static void logError(String tag) {
        if (level >= 0) {
            System.out.print("ERROR:");
            System.out.println(tag);
        }
    }

    public static void logDebug(String tag) {
        if (level >= 3) {
            System.out.print("DEBUG:");
            System.out.println(tag);
        }
    }

}
