/*
 * Static helpers for random numbers, for measuring text with one small system font, and for
 * loading bundled resource bytes. Further helpers concatenate byte arrays with length prefixes and
 * run small checks on arrays, digit counts and names.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;

public final class Utils {
	private static Random random = new Random();
	
	public static final Font font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int fontHeight;
	public static int chineseCharWidth;
	
	
	static {
		// Font metrics are measured once at class load; chineseCharWidth is the width of one CJK
		// ideograph in this font.
		fontHeight = font.getHeight();
		chineseCharWidth = font.charWidth('中');
	}
	
public static void clearArray(Object[] objArray){
	    
	    if (objArray == null) return;
	    
	    for (int i = 0; i < objArray.length; i++)
	    {
	     if (objArray[i] != null) objArray[i] = null;
	     
	    }
	}
	   
	   /**
	    * The remainder of nextInt takes the dividend's sign, so abs maps it into 0 to |range|-1;
	    * range 10 gives 0 to 9. A range of 0 returns 0 instead of dividing by zero.
	    */
	   public static int randomBelow(int range){
		    if (range == 0) return 0;
		    return Math.abs(random.nextInt() % range);
	   }
	   
	   /**
	    * The result lies from min to max-1; equal bounds give min.
	    */
	   public static int randomRange(int min, int max){
		    return randomBelow(max - min) + min;
	 }
	   
	/**
	 * Includes max; needs max at least min, since max equal to min-1 divides by zero.
	 */
	public static int randomInclusive(int min, int max){
	    return Math.abs(random.nextInt() % (max - min + 1)) + min;
	}
	    
	    public static int textWidth(String text, Font font){
	    	return font.stringWidth(text);
	    }
	    
	    /**
	     * Sizes the array from available() and fills it with one read; any exception yields null.
	     */
	    public static byte[] loadResourceBytes(String location) {
	        try {
	            InputStream stream = ResourceLoader.getInstance().getResource(location);
	            DataInputStream dataStream = new DataInputStream(stream);

	            int length = dataStream.available();
	            byte[] data = new byte[length];
	            stream.read(data);
	            dataStream.close();

	            return data;

	        } catch (Exception e) {
	            return null;
	        }
	    }

	    /**
	     * Counts by repeated division: 1234 becomes 123, 12, then 1, giving 4. Zero and negative
	     * values give 1.
	     */
	    public static int digitCount(int value) {
	        int digits = 1;

	        while ((value / 10) > 0) {
	            value = value / 10;
	            digits++;
	        }

	        return digits;
	    }

	    /**
	     * Writes each buffer as its TimedNode.intToBytes length followed by its bytes, in order;
	     * every buffer must be non-null.
	     */
	    public static byte[] joinBuffers(byte[][] buffers) {
	        int totalSize = 0;
	        byte[][] bufferSizes = new byte[buffers.length][];

	        for (int i = 0; i < buffers.length; i++) {
	            bufferSizes[i] = TimedNode.intToBytes(buffers[i].length);
	            totalSize += buffers[i].length + bufferSizes[i].length;
	        }

	        byte[] result = new byte[totalSize];

	        int offset = 0;
	        for (int i = 0; i < buffers.length; i++) {
	            // write buffer size
	            for (int j = 0; j < bufferSizes[i].length; j++) {
	                result[offset++] = bufferSizes[i][j];
	            }
	            // write buffer data
	            for (int j = 0; j < buffers[i].length; j++) {
	                result[offset++] = buffers[i][j];
	            }
	        }

	        return result;
	    }

	    /**
	     * Accepts only ASCII digits and letters of either case; an empty string passes.
	     */
	    public static boolean isValidName(String text, boolean allowLower, boolean allowUpper) {
	        for (int i = 0; i < text.length(); i++) {
	            char ch = text.charAt(i);
	            boolean valid = false;

	            valid |= ((ch >= 48) & (ch <= 57));
	            valid |= ((ch >= 97) & (ch <= 122));
	            valid |= ((ch >= 65) & (ch <= 90));

	            if (!valid) {
	                return false;
	            }
	        }

	        return true;
	    }
	
}
