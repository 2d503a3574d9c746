/*
 * Draws a non-negative integer as a row of digit glyphs in one of three styles chosen by mode, and
 * returns the x just past the last digit. Digits are first stored ones-digit-first in a shared
 * static buffer, then drawn in reverse so the most significant digit is leftmost. For example, 305
 * in mode 0 fills the buffer with 5, 0, 3, draws 3, 0 and 5 at x, x+11 and x+22, and returns x+33.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DigitRenderer {
	private static byte digitCount;
	private static byte[] digitBuf = new byte[15];

	public static int drawDigits(Graphics g, int mode, int value, int x, int y) {
		digitCount = 0;
		// A do-while loop, so a value of 0 still stores one digit and draws a single 0.
		do {
			byte digit = (byte)(value % 10);
			digitBuf[digitCount] = digit;
			value /= 10;
			digitCount++;
		} while (value != 0);

		int advance = 0;
		switch (mode) {
			case 0:
				advance = 11;
				break;
			case 1:
				advance = 6;
				break;
			case 2:
				advance = 6;
				break;
		}

		for (int i = digitCount - 1; i >= 0; --i) {
			byte digit = digitBuf[i];
			switch (mode) {
				case 0:
					// the damage strip starts at digit 1, so 0 wraps to the last cell
					int damage = (digit - 1 + 10) % 10;
					GraphicsUtil.drawImageClipped(g, UiAssets.damageNumImage, x, y, 11 + damage * 11, 104, 11, 14);
					break;
				case 1:
					GraphicsUtil.drawImageClipped(g, BigMapScene.numberImage, x, y, digit * 5 + 0, 36, 5, 8);
					break;
				case 2:
					UiAssets.drawNumGlyph(g, 0, digit, x, y);
					break;
			}

			x += advance;
		}

		return x;
	}
}
