/*
 * Holds the client's global settings as static fields. setScreenSize derives the screen geometry
 * and builds the colour-tagged key-hint labels from UiMessages. loadServerConfig parses the
 * bundled /ip.ini into two server addresses, which it returns, plus the server index, server
 * limit, port, version and the level of GameSettings2's instance. updateFlags turns off runningA
 * or runningB for certain gameMode and difficulty pairs. The values stay at their defaults until
 * these methods are called.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class GameConfig {
    public static boolean paused = false;
    public static short screenWidth;
    public static short screenHeight;
    /**
     * screenCenterX, halfScreenWidth and centerX all end up as half the width, and only
     * setScreenSize assigns them.
     */
    public static short screenCenterX;
    public static short screenCenterY;
    public static short halfScreenWidth;
    public static short centerX;
    public static Rect screenRect;
    public static Rect backRect;
    public static short stageIndex = 0;
    public static String ipAddress;
    public static String hostName;
    public static String userName;
    /**
     * The default 3 matches neither case in updateFlags, so both running flags stay true until
     * gameMode is changed.
     */
    public static byte gameMode = 3;
    public static byte difficulty = 0;
    public static String playerName = "";
    public static byte serverIndex = 0;
    public static byte serverLimit = 16;
    public static short portNumber = 0;
    /**
     * Set by loadServerConfig from the last line of /ip.ini, read as hex after its first two
     * characters.
     */
    public static short versionCode = 0;
    public static byte buildCode = 0;
    public static String channelId = "";
    public static String gameName = "";
    public static String serviceName = "";
    public static String serviceContact = "";
    public static String serviceSite = "";
    public static String portalUrl = "http://127.0.0.1/";
    public static String exitUrl = "";
    public static boolean runningA = true;
    public static boolean runningB = true;
    public static boolean isTrial = false;
    public static boolean inMenu = false;
    public static String titleLabel;
    public static String startLabel;
    public static String optionsLabel;
    public static String helpLabel;
    public static String exitLabel;
    public static String backLabel;
    public static String okLabel;
    public static String cancelLabel;
    public static String yesLabel;
    public static String noLabel;
    public static String hintLabel;
    public static String tipLabel;
    public static String F3;
    public static String goLeft;
    public static String goUp;
    public static String start;

    /**
     * Must run after UiMessages holds its key names, because each label is a colour-tagged copy
     * made now and later changes there are not picked up. Integer halving rounds down: w = 176
     * gives 88 and w = 175 gives 87.
     */
    public static void setScreenSize(short w, short h) {
        screenWidth = w;
        screenHeight = h;
        screenCenterX = (short)(w / 2);
        screenCenterY = (short)(h / 2);
        halfScreenWidth = (short)(w / 2);
        centerX = (short)(w / 2);
        // screenRect and backRect are separate Rect objects with equal bounds, so changing one
        // leaves the other as it was.
        screenRect = new Rect(0, 0, w, h);
        backRect = new Rect(0, 0, w, h);
        titleLabel = RichText.colorTag(16774663, UiMessages.leftKey);
        startLabel = RichText.colorTag(16774663, UiMessages.rightKey);
        optionsLabel = RichText.colorTag(16774663, UiMessages.middleKey);
        helpLabel = RichText.colorTag(16774663, UiMessages.keyStar);
        exitLabel = RichText.colorTag(16774663, UiMessages.keyHash);
        backLabel = RichText.colorTag(16774663, UiMessages.leftRightKey);
        okLabel = RichText.colorTag(16774663, UiMessages.upDownKey);
        cancelLabel = RichText.colorTag(16774663, UiMessages.key1);
        yesLabel = RichText.colorTag(16774663, UiMessages.key2);
        noLabel = RichText.colorTag(16774663, UiMessages.key3);
        RichText.colorTag(16774663, UiMessages.key0);
        hintLabel = RichText.colorTag(16774663, UiMessages.leftRightArrowKey);
        tipLabel = RichText.colorTag(16774663, UiMessages.directionKey);
        F3 = RichText.colorTag(16774663, UiMessages.leftKey);
        goLeft = RichText.colorTag(16774663, UiMessages.keyHash);
        goUp = RichText.colorTag(16774663, UiMessages.leftRightArrowKey);
        start = RichText.colorTag(16774663, UiMessages.rightKey);
    }

    /**
     * Reads /ip.ini as CRLF-separated lines in this order: two server addresses, then serverIndex,
     * serverLimit, the GameSettings2 level, the port and the version. Only the first 200 bytes are
     * read, with a single read call.
     */
    public static String[] loadServerConfig() {
        DataInputStream dis;
        String ip = null;
        byte[] buffer = new byte[200];

        try {
            InputStream is = ResourceLoader.getInstance().getResource("/ip.ini");
            dis = new DataInputStream(is);
            dis.read(buffer);
            // The unfilled tail of the buffer becomes NUL characters, and trim() later drops them
            // because it removes every character up to U+0020 at both ends.
            ip = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String[] servers = new String[2];
        String crlf = "\r\n";
        // Each search starts just past the previous separator. The file needs six CRLFs before the
        // version, otherwise indexOf returns -1 and substring throws.
        int end0 = ip.indexOf(crlf);
        int end1 = ip.indexOf(crlf, end0 + crlf.length());
        int end2 = ip.indexOf(crlf, end1 + crlf.length());
        int end3 = ip.indexOf(crlf, end2 + crlf.length());
        int end4 = ip.indexOf(crlf, end3 + crlf.length());
        int end5 = ip.indexOf(crlf, end4 + crlf.length());
        servers[0] = ip.substring(0, end0).trim();
        servers[1] = ip.substring(end0 + crlf.length(), end1).trim();
        // Byte.parseByte limits these three numbers to -128..127, and Short.parseShort limits the
        // port to -32768..32767, so a port above 32767 throws NumberFormatException.
        serverIndex = Byte.parseByte(ip.substring(end1 + crlf.length(), end2).trim());
        serverLimit = Byte.parseByte(ip.substring(end2 + crlf.length(), end3).trim());
        GameSettings2.getInstance().level = Byte.parseByte(ip.substring(end3 + crlf.length(), end4).trim());
        portNumber = Short.parseShort(ip.substring(end4 + crlf.length(), end5).trim());
        String ver = ip.substring(end5 + crlf.length()).trim();
        versionCode = Short.parseShort(ver.substring(2), 16);
        return servers;
    }

    /**
     * Only ever clears a flag. Mode 0 with difficulty 1 clears runningA, mode 1 with difficulty 0
     * clears runningB, and any other pair leaves both as they are.
     */
    public static void updateFlags() {
        switch(gameMode) {
        case 0:
            if (difficulty == 1) {
                runningA = false;
            }

            return;
        case 1:
            if (difficulty == 0) {
                runningB = false;
            }
        // Case 1 falls into this empty default, which ends the switch.
        default:
        }
    }
}
