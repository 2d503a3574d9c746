/*
 * Shows a help overlay through a single shared instance. enter loads the help font and starts a
 * 5000 ms wait; update counts that down by the frame delta and then toggles a flash flag every
 * third update. render labels the interface from two fixed coordinate tables. Without a listener
 * it repaints the game HUD beneath a translucent layer, and closing pops the screen. With a
 * listener, the close key only passes state 2 to it. Closing without a listener and pop both
 * unload the help font and clear the instance, so the next getInstance builds a fresh one.
 */
package unnamed;

import com.evrabex.GameLoop;
import javax.microedition.lcdui.Graphics;

public final class TipScreen extends UiNode {
	private static TipScreen instance;
	private int timer;
	private byte frame;
	private boolean flashing;
	private IntroScreen listener2;
	
	public static TipScreen getInstance() {
		if (instance == null) {
			instance = new TipScreen();
		}
		return instance;
	}

	public static void release() {
		UiAssets.unloadHelpFont();
		instance = null;
	}
	
	public void setListener(IntroScreen listener) {
		listener2 = listener;
	}

	public void update() {
		if (timer > 0) {
			timer -= GameLoop.frameDelta;
			// Clamps at zero and skips this update, so flashing starts on the following updates.
			if (timer < 0) {
				timer = 0;
				return;
			}
		} else {
			frame++;
			if (frame == 3) {
				frame = 0;
				flashing = !flashing;
			}
		}
	}

	public void enter() {
		UiAssets.loadHelpFont();
		timer = 5000;
		frame = 0;
		flashing = false;
	}

	public void onKey(int key) {
		// Key 22 closes the overlay; every other key is ignored.
		if (key == 22) {
			if (listener2 != null) {
				listener2.setState((byte) 2);
				return;
			}
			UiAssets.unloadHelpFont();
			instance = null;
			super.pop();
			AudioManager.ready = false;
		}
	}

	public void pop() {
		UiAssets.unloadHelpFont();
		instance = null;
		super.pop();
	}

	public void render(Graphics g) {
		if (listener2 == null) {
			UiAssets.drawJyUi(g);
			Battlefield battle = Battlefield.getInstance();
			BattleScene2 player = battle.getPlayer();
			Unit unit = player.createInfo();
			int expW;
			// For large experience both values are scaled down by 128 so that 143 * exp stays
			// within int range; for example, 20,000,000 * 143 would exceed 2,147,483,647.
			if (unit.exp > 10000000) {
				expW = 143 * (unit.exp >> 7) / (unit.expCap >> 7);
			} else {
				expW = 143 * unit.exp / unit.expCap;
			}
			GraphicsUtil.fillRectClipped(g, 49, 310, expW, 1, 12234883);
			GraphicsUtil.fillRectClipped(g, 49, 311, expW, 3, 10104554);
			GraphicsUtil.fillRectClipped(g, expW + 49, 312, 1, 1, 10104554);
			GraphicsUtil.fillRectClipped(g, 49, 314, expW, 1, 12234883);

			SkillManager.getInstance().paint(g);

			SpriteSheet sbox = UiAssets.newBoxSprite;
			int regionIndex = 0x4d;
			int boxX = 1;
			int boxY = GameConfig.screenHeight - 20;
			sbox.drawRegion(g, boxX, boxY, regionIndex);
		}
		UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, 0x99);

		//先描述功介面。
		for (int i = 0; i < pointsA.length; i++) {
			UiAssets.drawHelpText(g, pointsA[i][2], pointsA[i][0], pointsA[i][1]);
		}

		//再描述圈圈和线。
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0xffffff);
		//画圆圈。
		for (int i = 0; i < lines.length; i++) {
			short[] line = lines[i]; 
			short sx = line[2];
			short sy = line[3];
			UiAssets.drawHelpIcon(g, line[1], sx, sy);
			//画线。
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			// line[0] counts points including the circled start, so n points give n - 1 segments.
			// For example, {3, 0, 29, 10, 29, 41, 39, 41} circles (29, 10) and draws to (29, 41)
			// and then to (39, 41).
			for (int j = 0; j < line[0] - 1; j++) {
				int x1 = line[4 + (j << 1)];
				int y1 = line[4 + (j << 1) + 1];
				g.drawLine(sx, sy, x1, y1);
				sx = (short) x1;
				sy = (short) y1;
			}
		}
		if (flashing) {
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			UiRenderer.drawOutlinedText(g, UiMessages.CloseLabel, 4, GameConfig.screenWidth - 5, GameConfig.screenHeight - 5, 0xc1ffb1, 0x3d82, 0x28);
		}
	}
	
	/**
	 * Each row passes its third entry as the help text index and its first two as the drawing
	 * position; text index 19 is drawn twice.
	 */
	private short[][] pointsA = {
		{125, 4, 0}, {125, 18, 1},
		{43, 35, 2}, {14, 56, 3}, {196, 80, 4}, {33, 243, 5}, {113, 46, 6}, {154, 65, 7}, {166, 265, 8}, {57, 184, 9},
		{43, 74, 10}, {43, 88, 11}, {43, 102, 12}, {43, 116, 13}, {43, 130, 14}, {43, 144, 15},
		{6, 210,16},
		{136, 208, 17}, {33, 229, 18},
		{9, 170, 19}, {33, 257, 19}, {9, 74, 20}, {10, 88, 21}, {9, 102, 22}, {9, 130, 23}, {9, 116,24}, {9, 144, 25},
		{69, 243, 26}, {6, 198, 27},
		{168, 194, 28}, {9, 186, 29}, {42, 155, 30}
	};
	/*
	第0个：线的点数；第1个：圈圈的样式。
	后面是各点的坐标，第一个点画圈圈，再依次连线。
	 */
	private short[][] lines =  {
		//line0
		{2, 0, 18, 21, 18, 53},
		{3, 0, 29, 10, 29, 41, 39, 41},
		//line2
		{2, 2, 89, 13, 120, 13},
		{2, 2, 89, 23, 120, 23},
		{3, 0, 179, 23, 179, 51, 167, 51},
		{3, 0, 203, 46, 203, 68, 203, 68},
		{2, 0, 226, 59, 226, 76},

		//line 7
		{1, 2, 4, 79},
		{1, 2, 4, 93},
		{1, 2, 4, 107},
		{1, 2, 4, 121},
		{1, 2, 4, 135},
		{1, 2, 4, 149},

		{1, 2, 4, 177},
		{1, 2, 4, 190},

		//line 15
		{2, 1, 7, 306, 7, 221},
		{2, 1, 56, 295, 56, 275},
		{2, 1, 182, 313, 182, 279},
		{2, 1, 233, 312, 233, 221},
	};
}
