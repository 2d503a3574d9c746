package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import javax.microedition.lcdui.Graphics;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEFontManager;

/** RichText.parse: colour tags, "/m" line breaks and wrapping by width, as painted. */
public class RichTextTest {

    /**
     * drawString records y / 10 as the line index, because paint below is given a line height of
     * 10.
     */
    static class Ink extends Graphics {   // records drawString as {colour, text, x, line}
        int color;
        ArrayList<String[]> ops = new ArrayList<String[]>();
        public void setColor(int c) { color = c; }
        /**
         * The colour is stored as hex without padding: 0x0000ff is recorded as "ff" and 0x00ff00
         * as "ff00".
         */
        public void drawString(String s, int x, int y, int a) { ops.add(new String[] {Integer.toHexString(color), s, "" + x, "" + y / 10}); }
        // the rest draws nothing (Graphics itself prints "Must be implemented" for each), so that a whole frame paints
        public int getColor() { return color; }
        public void setClip(int x, int y, int w, int h) { }
        public void clipRect(int x, int y, int w, int h) { }
        public int getClipX() { return 0; }
        public int getClipY() { return 0; }
        public int getClipWidth() { return 240; }
        public int getClipHeight() { return 320; }
        public void setFont(javax.microedition.lcdui.Font f) { }
        public javax.microedition.lcdui.Font getFont() { return Utils.font; }
        public void drawImage(javax.microedition.lcdui.Image i, int x, int y, int a) { }
        public void drawRegion(javax.microedition.lcdui.Image i, int x, int y, int w, int h, int t, int dx, int dy, int a) { }
        public void drawRGB(int[] rgb, int o, int s, int x, int y, int w, int h, boolean alpha) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }
        public void drawRect(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void drawRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void drawArc(int x, int y, int w, int h, int s, int a) { }
        public void fillArc(int x, int y, int w, int h, int s, int a) { }
        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) { }
    }

    static boolean ours;

    @BeforeClass
    public static void fontsWithoutAScreen() {   // Font needs a device; only its fonts are used here
        final FontManager fonts = new J2SEFontManager();
        // The device is installed only when none exists, and `ours` records that, so dropDevice
        // clears only a device this class set.
        ours = DeviceFactory.getDevice() == null;   // a MIDlet running in this JVM keeps its own
        if (ours) {
            DeviceFactory.setDevice(new J2SEDevice() { public FontManager getFontManager() { return fonts; } });
        }
    }

    @AfterClass
    public static void dropDevice() throws Exception {   // Headless reuses a device it finds, so none is left
        Field device = DeviceFactory.class.getDeclaredField("device");
        device.setAccessible(true);
        if (ours) device.set(null, null);
    }

    /**
     * This is the text's painted width as the sum of its character widths; the expected x
     * positions are built from it.
     */
    static int w(String s) {
        int sum = 0;
        for (char c : s.toCharArray()) sum += Utils.font.charWidth(c);
        return sum;
    }

    static ArrayList<String[]> paint(String text, int width) {
        Ink g = new Ink();
        // The default colour is 0x123456, so any text outside a tag is recorded as "123456".
        RichText.parse(text, Utils.font, width).paint(g, 0, 0, 10, 0x123456);
        return g.ops;
    }

    @Test
    public void colourTagsAndLineBreaksSplitTheText() {
        assertArrayEquals(new String[][] {
            {"123456", "ab ", "0", "0"}, {"ff", "cd", "" + w("ab "), "0"},
            {"123456", "ef ", "0", "1"}, {"ff00", "gh", "" + w("ef "), "1"}, {"123456", " ij", "" + w("ef gh"), "1"}},
            paint("ab <COL=0x0000ff|cd>/mef <COL=0x00ff00|gh> ij", 200).toArray());
    }

    @Test
    public void wrapsWithinTheWidthKeepingTextAndColour() {
        String[][] cases = {   // markup, width, plain text; a word longer than half the width may be cut
            {"Một hai ba bốn năm sáu bảy tám chín mười", "50", "Một hai ba bốn năm sáu bảy tám chín mười"},
            {"Máu <COL=0xff0000|giảm mạnh rất nhiều lần> khi bị", "60", "Máu giảm mạnh rất nhiều lần khi bị"},
            {"aaaaaaaaaaaaaaaaaaaa bb", "60", null}};
        for (String[] c : cases) {
            // line starts at -1 so that the first op always counts as a new line.
            int width = Integer.parseInt(c[1]), line = -1;
            StringBuilder all = new StringBuilder();
            for (String[] op : paint(c[0], width)) {
                int x = Integer.parseInt(op[2]), at = all.length();
                // No piece may reach past the width: its x plus its own width must be at most the
                // width.
                assertTrue(op[1] + " past " + width, x + w(op[1]) <= width);
                if (Integer.parseInt(op[3]) != line) {
                    line = Integer.parseInt(op[3]);
                    assertEquals(0, x);
                    // Unless the case may cut words (null plain text), a line may begin only at
                    // the start of the text or next to a space.
                    assertTrue("word cut", c[2] == null || at == 0 || c[2].charAt(at) == ' ' || c[2].charAt(at - 1) == ' ');
                }
                // Text from inside the red tag keeps the tag's colour even after it wraps onto a
                // new line.
                assertTrue(!op[1].matches(".*(mạnh|nhiều).*") || op[0].equals("ff0000"));
                all.append(op[1]);
            }
            // At least three lines, so each case really wraps.
            assertTrue(line > 1);
            // Joined together, the pieces give back the whole text. The third case has no tags, so
            // its markup is its plain text.
            assertEquals(c[2] == null ? c[0] : c[2], all.toString());
        }
    }
}
