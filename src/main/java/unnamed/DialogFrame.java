/*
 * Paints a full-screen modal backdrop: a translucent tint, outer and inner frames, a bordered box
 * inset by the margins, and a title strip across the top holding one or two sprite frames. With
 * two frames, primary is right-aligned and secondary left-aligned to the screen's horizontal
 * centre, so the two meet there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogFrame {
	private SpriteFrame primary;
	private SpriteFrame secondary;
	public int marginX = 9;
	public int marginY = 32;
	public int width;
	public int height;

	public final void setContents(SpriteFrame primary, SpriteFrame secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	public final void setContent(SpriteFrame primary) {
		this.primary = primary;
		this.secondary = null;
	}

	public final void paint(Graphics g) {
		UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604c6b, 0xbf);
		UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		UiRenderer.drawFrameStyle(g, 3, marginX + 7, marginY + 9, width - 14, height - 16);
		UiRenderer.drawBorderedBox(g, marginX, marginY, width, height);
		UiRenderer.drawPanelFrame(g, 8, 6, GameConfig.screenWidth - 16, 36, 0x32213d, 255);
		if (primary != null) {
			if (secondary == null) {
				primary.draw(g, GameConfig.screenWidth >> 1, 24, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				primary.draw(g, GameConfig.screenWidth >> 1, 24, Graphics.RIGHT | Graphics.VCENTER);
				secondary.draw(g, GameConfig.screenWidth >> 1, 24, Graphics.LEFT | Graphics.VCENTER);
			}
		}
	}

	public DialogFrame() {
		// Size is fixed here from the margins, so later changes to marginX or marginY move the box
		// without resizing it; a 240 by 320 screen gives 222 by 256.
		width = GameConfig.screenWidth - (marginX << 1);
		height = GameConfig.screenHeight - (marginY << 1);
	}
}
