/*
 * Plays a level-dependent story intro as a state machine driven by the inherited layer field.
 * enter() loads the item data and pictures for a layer; update() walks a per-layer stage counter
 * through fades, blinking actors and dialog pages; render() draws what the current layer and stage
 * show. Layers must change through setState() so that enter() runs, and the fields carry state
 * between the three methods. A skip fades out and jumps to layer 4, layers 2, 8 and 7 chain
 * message boxes, and layer 6 hands control to a TipScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends UiNode {
	public static IntroScreen instance;
	private byte level;
	private String title;
	private String[] lines;
	private String subtitle;
	private String prompt;
	private String hint;
	private String tip;
	/**
	 * Level of the black overlay drawn last. A scene opens at 255 and is stepped toward its target
	 * by 2 per advanceFade call.
	 */
	private short fadeLevel;
	private boolean exitPending;
	private short frameCounter;
	private Image background;
	private Image sceneImage;
	private Image titleImage;
	private Image actorImageA;
	private Image actorImageB;
	private short actorX;
	private short actorY;
	private short partnerX;
	private short partnerY;
	private boolean fading;
	private byte fadeDirection;
	private short fadeTarget;
	private TextBox dialog;
	/**
	 * Sub-step within layers 1 and 5; enter() resets it to 0 for those layers.
	 */
	private byte stage;
	private boolean blink;
	/**
	 * Four x,y pairs. Rows 0 and 1 place the two actors of layer 1 and are swapped by level; rows
	 * 2 and 3 place the layer-5 actor for level 1 and for any other level.
	 */
	private short[][] positions;
	private TipScreen minigame;

	public IntroScreen() {
		this.positions = new short[][] { { 56, 80 }, { 163, 83 }, { 60, 89 },
				{ 161, 139 } };
	}

	public final void update() {
		IntroScreen self = this;
		switch (layer) {
		case 0: {
			// the splash fades in, then the title is told (layer 3)
			if (!this.advanceFade()) {
				this.setState((byte) 3);
			}
			break;
		}
		case 1: {
			// Stages: 0 fade in, 1 blink the first actor, 2 dim to 153, 3 wait for its dialog, 4
			// fade in and show the second line, 5 to 7 repeat this for the partner, 8 go to layer
			// 5.
			if (self.stage == 0) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.stage = 1;
					self.blink = true;
				}
				break;
			}
			if (self.stage == 1) {
				// The actor toggles on frames 3, 6, 9, 12 and 15 and is then forced visible, so
				// each blink phase lasts 15 updates. frameCounter starts from 0 because enter()
				// case 0 and stages 2 and 6 reset it.
				self.frameCounter++;
				if (self.frameCounter % 3 == 0) {
					self.blink = !self.blink;
				}
				if (self.frameCounter == 15) {
					self.blink = true;
					self.stage = 2;
					self.fadeTarget = 153;
					self.fadeDirection = 1;
					self.fading = true;
				}
				break;
			}
			if (self.stage == 2) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.blink = true;
					self.frameCounter = 0;
					self.stage = 3;
				}
				break;
			}
			if (self.stage == 3) {
				boolean done;
				if (done = self.dialog.isAtEnd()) {
					self.stage = 4;
					self.fading = true;
					self.fadeDirection = 0;
				}
				break;
			}
			if (self.stage == 4) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.stage = 5;
					self.blink = true;
					// Level 1 shows lines[1] here after lines[0] was shown on entry; level 2 shows
					// lines[0] after lines[1].
					self.dialog.showCentered(self.lines[self.level == 1 ? 1 : 0],
							8, 148, GameConfig.screenWidth - 16, 130);
				}
				break;
			}
			if (self.stage == 5) {
				self.frameCounter++;
				if (self.frameCounter % 3 == 0) {
					self.blink = !self.blink;
				}
				if (self.frameCounter == 15) {
					self.blink = true;
					self.stage = 6;
					self.fadeTarget = 153;
					self.fadeDirection = 1;
					self.fading = true;
				}
				break;
			}
			if (self.stage == 6) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.blink = true;
					self.frameCounter = 0;
					self.stage = 7;
				}
				break;
			}
			if (self.stage == 7) {
				boolean done;
				if (done = self.dialog.isAtEnd()) {
					self.stage = 8;
					self.fadeDirection = 1;
					self.fadeTarget = 255;
				}
				break;
			}
			if (self.stage == 8) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.blink = false;
					self.setState((byte) 5);
				}
				break;
			}
			break;
		}
		case 3: {
			boolean done;
			// Waits until the title dialog reports its end before the two-actor scene starts.
			if (done = self.dialog.isAtEnd()) {
				self.setState((byte) 1);
			}
			break;
		}
		case 5: {
			// Same stages as layer 1 for a single actor. blink starts false from enter(), so the
			// actor first appears on frame 3.
			if (self.stage == 0) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.stage = 1;
				}
				break;
			}
			if (self.stage == 1) {
				self.frameCounter++;
				if (self.frameCounter % 3 == 0) {
					self.blink = !self.blink;
				}
				if (self.frameCounter == 15) {
					self.blink = true;
					self.stage = 2;
					self.fadeTarget = 153;
					self.fadeDirection = 1;
					self.fading = true;
				}
				break;
			}
			if (self.stage == 2) {
				boolean done;
				if (!(done = self.advanceFade())) {
					self.stage = 3;
				}
				break;
			}
			if (self.stage == 3) {
				boolean done;
				if (done = self.dialog.isAtEnd()) {
					self.stage = 4;
					self.fadeDirection = 1;
					self.fadeTarget = 255;
				}
				break;
			}
			if (self.stage == 4) {
				boolean done;
				if (!(done = self.advanceFade())) {
					// layer is set directly rather than through setState, so enter() case 4 does
					// not run. The inventory state is told the intro finished, and the images
					// drawn here are dropped; the background was already dropped in enter() case
					// 5.
					self.layer = 4;
					PacketRouter.getInventoryState().onIntroFinished();
					self.sceneImage = null;
					self.titleImage = null;
					self.actorImageA = null;
					self.actorImageB = null;
				}
				break;
			}
			break;
		}
		case 6: {
			self.minigame.update();
		}
		}
		// A skip runs on top of any layer. Once the fade to 255 started by resetFade ends, the
		// inventory state is notified and setState(4) drops the images and texts.
		if (this.exitPending) {
			if (!this.advanceFade()) {
				PacketRouter.getInventoryState().onIntroFinished();
				this.exitPending = false;
				this.setState((byte) 4);
			}
		}
	}

	/**
	 * Starts a fade up to 255 from wherever fadeLevel currently is.
	 */
	private void resetFade() {
		this.fadeDirection = 1;
		this.fadeTarget = 255;
		this.fading = true;
	}

	public final void enter() {
		IntroScreen target;
		IntroScreen self = this;
		switch (layer) {
		case 0: {
			// Consumes the pending item data: its fields are copied and then cleared on the
			// inventory state, so this case needs that data to be set beforehand.
			ItemData item = PacketRouter.getInventoryState().getItemData();
			byte levelValue = item.kind;
			String titleValue = item.name;
			String[] linesValue = item.lines;
			String subtitleValue = item.description;
			String promptValue = item.detail;
			String hintValue = item.note;
			String tipValue = item.tag;
			String hintCopy = hintValue;
			String promptCopy = promptValue;
			String subtitleCopy = subtitleValue;
			String[] linesCopy = linesValue;
			String titleCopy = titleValue;
			byte levelCopy = levelValue;
			target = self;
			self.level = levelCopy;
			target.title = titleCopy;
			target.lines = linesCopy;
			target.subtitle = subtitleCopy;
			target.prompt = promptCopy;
			target.hint = hintCopy;
			target.tip = tipValue;
			self.layer = 0;
			PacketRouter.getInventoryState().setItemData((ItemData) null);
			ResourceEntry bgEntry;
			// Each picture is optional; a missing resource leaves its image field unchanged.
			if ((bgEntry = picture("1000.png")) != null) {
				self.background = Image.createImage(bgEntry.getData(), 0,
						bgEntry.getDataLength());
			}
			ResourceEntry titleEntry;
			if ((titleEntry = picture("10011.png")) != null) {
				self.titleImage = Image.createImage(titleEntry.getData(), 0,
						titleEntry.getDataLength());
			}
			String actorNameA;
			String actorNameB;
			// Level 1 puts the "1002" actor first at positions[0]. Any other level swaps both the
			// names and the positions.
			if (self.level == 1) {
				actorNameA = "1002";
				actorNameB = "2002";
				self.actorX = self.positions[0][0];
				self.actorY = self.positions[0][1];
				self.partnerX = self.positions[1][0];
				self.partnerY = self.positions[1][1];
			} else {
				actorNameA = "2002";
				actorNameB = "1002";
				self.actorX = self.positions[1][0];
				self.actorY = self.positions[1][1];
				self.partnerX = self.positions[0][0];
				self.partnerY = self.positions[0][1];
			}
			ResourceEntry actorAEntry;
			if ((actorAEntry = picture(new StringBuffer(String.valueOf(actorNameA)).append(UiMessages.values[0]).toString())) != null) {
				self.actorImageA = Image.createImage(actorAEntry.getData(), 0,
						actorAEntry.getDataLength());
			}
			ResourceEntry actorBEntry;
			if ((actorBEntry = picture(new StringBuffer(String.valueOf(actorNameB)).append(UiMessages.values[0]).toString())) != null) {
				self.actorImageB = Image.createImage(actorBEntry.getData(), 0,
						actorBEntry.getDataLength());
			}
			// Opens at 255 and fades down by 2 per update, taking 128 steps to reach 0.
			self.fadeLevel = 255;
			self.frameCounter = 0;
			self.fading = true;
			self.fadeDirection = 0;
			self.dialog = TextBox.getInstance();
			self.dialog.showCentered(self.title, 8, 148, GameConfig.screenWidth - 16, 130);
			self.stage = 0;
			break;
		}
		case 1: {
			self.fading = true;
			self.fadeLevel = 153;
			self.fadeDirection = 0;
			self.title = null;
			// Shows lines[level - 1] and starts from 153, so this fade-in takes 77 steps instead
			// of 128.
			self.dialog.showCentered(self.lines[self.level - 1], 8, 148, GameConfig.screenWidth - 16, 130);
			self.stage = 0;
			break;
		}
		case 2: {
			// Layers 2, 8 and 7 each show one string in a message box, and onKey moves from one to
			// the next.
			MessageBox.getInstance().showError(self.prompt);
			break;
		}
		case 4: {
			target = self;
			self.sceneImage = null;
			target.titleImage = null;
			target.actorImageA = null;
			target.actorImageB = null;
			target.background = null;
			target.title = null;
			target.lines = null;
			target.subtitle = null;
			break;
		}
		case 5: {
			target = self;
			this.background = null;
			self.actorImageB = null;
			self.lines = null;
			// The first actor's image is reused as the top title picture, and actorImageA is then
			// reloaded for this scene.
			self.titleImage = target.actorImageA;
			String nameA;
			String nameB;
			if (self.level == 1) {
				nameA = "1001";
				nameB = "1004";
				self.actorX = self.positions[2][0];
				self.actorY = self.positions[2][1];
			} else {
				nameA = "2001";
				nameB = "2004";
				self.actorX = self.positions[3][0];
				self.actorY = self.positions[3][1];
			}
			ResourceEntry entryA;
			if ((entryA = picture(new StringBuffer(String.valueOf(nameA)).append(UiMessages.values[0]).toString())) != null) {
				target.sceneImage = Image.createImage(entryA.getData(), 0,
						entryA.getDataLength());
			}
			ResourceEntry entryB;
			if ((entryB = picture(new StringBuffer(String.valueOf(nameB)).append(UiMessages.values[0]).toString())) != null) {
				target.actorImageA = Image.createImage(entryB.getData(), 0,
						entryB.getDataLength());
			}
			self.blink = false;
			self.fading = true;
			self.stage = 0;
			self.fadeDirection = 0;
			self.fadeLevel = 255;
			target.dialog.showCentered(target.subtitle, 8, 148, GameConfig.screenWidth - 16, 130);
			break;
		}
		// Entered through reset(). The TipScreen reports to this screen and receives its updates,
		// renders and the skip key.
		case 6: {
			AudioManager.getInstance().setEnabled(true);
			self.minigame = TipScreen.getInstance();
			self.minigame.setListener(self);
			self.minigame.enter();
			break;
		}
		case 7: {
			MessageBox.getInstance().showError(self.tip);
			break;
		}
		case 8: {
			MessageBox.getInstance().showError(self.hint);
			break;
		}
		}
	}

	// the story's pictures (store 14, map/world): read from the jar's /down_ folders when gs.ini says "paused", as the
	// loaders read theirs (DataLoader, ImageLoader), else from the record store that the downloads fill
	private static ResourceEntry picture(String name) {
		return GameConfig.paused ? ResourceStore.downloadResource((byte) 14, name, false) : ResourceStore.loadResource((byte) 14, name);
	}

	public final void setState(byte layer) {
		this.layer = layer;
		this.enter();
	}

	// Steps fadeLevel toward its target; returns true while the fade is still running.
	private boolean advanceFade() {
		if (fading) {
			if (fadeDirection == 0) {
				fadeLevel -= 2;
				if (fadeLevel <= 0) {
					fadeLevel = 0;
					fading = false;
				}
			} else {
				// From 153 up to 255, 51 calls of +2 land exactly on 255. From 255 down, the 128th
				// call reaches -1 and is clamped to 0.
				fadeLevel += 2;
				if (fadeLevel >= fadeTarget) {
					fadeLevel = fadeTarget;
					fading = false;
				}
			}
		}
		return fading;
	}

	public final void reset() {
		this.setState((byte) 6);
	}

	public final void pop() {
		super.pop();
		// Also clears the static instance reference.
		IntroScreen.instance = null;
	}

	public final void onKey(int key) {
		Result result;
		// A message-box OK (code 1) advances from prompt to hint to tip; OK on the tip pops the
		// screen.
		if (layer == 2) {
			if ((result = MessageBox.getInstance().handleKey(key)).code == 1) {
				this.setState((byte) 8);
			}
		} else if (layer == 8) {
			if ((result = MessageBox.getInstance().handleKey(key)).code == 1) {
				this.setState((byte) 7);
			}
		} else if (layer == 7) {
			if ((result = MessageBox.getInstance().handleKey(key)).code == 1) {
				this.pop();
			}
		}
		// Key 22 skips. Below layer 4 it starts the exit fade; in layer 6 the key goes to the
		// TipScreen, which is then released.
		if (key == 22) {
			if (layer < 4) {
				this.exitPending = true;
				this.resetFade();
			} else if (layer == 6) {
				this.minigame.onKey(key);
				TipScreen.release();
			}
		}
	}

	/**
	 * Panel starts at y 145 with height 136 and is drawn behind the TextBox text.
	 */
	private void paintDialog(Graphics graphics) {
		UiRenderer.drawPanelFrame(graphics, 0, 145, GameConfig.screenWidth, 136, 0, 153);
		this.dialog.paint(graphics);
	}

	public final void render(Graphics graphics) {
		IntroScreen self = this;
		switch (layer) {
		case 0: {
			paintSplash(graphics, self.background, self.fadeLevel);
			break;
		}
		case 1: {
			Graphics canvas = graphics;
			paintSplash(canvas, self.background, self.fadeLevel);
			// Before stage 4 the first actor blinks and its dialog shows at stage 3. From stage 4
			// the partner blinks and its dialog shows at stage 7.
			if (self.stage < 4) {
				if (self.blink) {
					canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					canvas.drawImage(self.actorImageA, self.actorX, self.actorY,
							20);
				}
				if (self.stage == 3) {
					self.paintDialog(canvas);
				}
			} else {
				if (self.blink) {
					canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
					canvas.drawImage(self.actorImageB, self.partnerX,
							self.partnerY, 20);
				}
				if (self.stage == 7) {
					self.paintDialog(canvas);
				}
			}
			break;
		}
		case 2:
		case 7:
		case 8: {
			MessageBox.getInstance().paint(graphics);
			break;
		}
		case 3: {
			paintSplash(graphics, self.background, self.fadeLevel);
			self.paintDialog(graphics);
			break;
		}
		// Plain black screen with the header once the intro has ended or been skipped.
		case 4: {
			clearScreen(graphics);
			UiRenderer.drawHeaderLeft(graphics);
			break;
		}
		case 5: {
			Graphics canvas = graphics;
			paintSplash(canvas, self.sceneImage, self.fadeLevel);
			if (self.blink) {
				canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				canvas.drawImage(self.actorImageA, self.actorX, self.actorY, 20);
			}
			if (self.stage == 3) {
				self.paintDialog(canvas);
			}
			break;
		}
		case 6: {
			self.minigame.render(graphics);
		}
		}
		// Skip-hint bar near the bottom for story layers 0 to 3, with text anchored at 17
		// (TOP|HCENTER).
		if (self.layer < 4) {
			graphics.setColor(3285309);
			graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			graphics.fillRect(0, 284, GameConfig.screenWidth, Utils.fontHeight + 4);
			graphics.setColor(16777215);
			graphics.drawString(UiMessages.SkipButtonHint,GameConfig.screenWidth / 2, 286, 17);
		}
		// During a skip, a black overlay at the rising fadeLevel covers everything.
		if (self.exitPending) {
			UiRenderer.fillTranslucentRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, self.fadeLevel);
		}
	}

	private static void clearScreen(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
	}

	/**
	 * Draws the scene at y 35, anchored at 20 (TOP|LEFT), below a framed top band with the title
	 * picture centred. The black overlay at the given level comes last.
	 */
	private void paintSplash(Graphics graphics, Image image, int alpha) {
		clearScreen(graphics);
		graphics.drawImage(image, 0, 35, 20);
		UiRenderer.drawPanelFrame(graphics, 55, 2, 130, 31, 3285309, 255);
		graphics.drawImage(this.titleImage, GameConfig.screenWidth / 2, 10, 17);
		UiRenderer.fillTranslucentRect(graphics, 0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight, 0, alpha);
	}
}
