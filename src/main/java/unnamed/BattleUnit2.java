/*
 * Models one battle participant (hero, pet or monster, chosen by kind) that draws itself and runs
 * its part of a battle step one tick at a time. tick feeds update, which moves the unit through
 * phases -1 to 6 using the shared StageData in formation: walk out, play an action, apply results
 * to target units, wait for other units and their effects, then walk home. Setting
 * formation.indexInit to 1 marks the step finished and stops the phase machine. Bits in flags add
 * shake, knock-back and death-blink motions on top. Call setSide and setMaxHp/setMaxMp before
 * attachInfo or buildView, because facing and bar widths are derived from them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleUnit2 {

	/**
	 * Only mode 0 draws the full unit; hero mode 1 draws a tombstone; mode 2 (set by lockTargets
	 * and knock-back removal) draws nothing.
	 */
	byte mode;
	/**
	 * Bit set: 0x02/0x04/0x08 pick the phase-2 action variant, 0x10 and 0x100 shape phases -1 and
	 * 1, 0x20 shakes, 0x80 knocks back, and the exact value 64 starts the death blink.
	 */
	short flags;
	/**
	 * Compared against 50 (and 49 in a few checks) to decide facing, label placement and which way
	 * every movement goes.
	 */
	byte side;
	public byte kind; // 0=hero 1=pet 3=monster
	/**
	 * Rest position; phase 4 walks back here and knock-back snaps back to it.
	 */
	short homeX;
	short homeY;
	short posX;
	short posY;
	public int maxHp;
	public int maxMp;
	public int hp;
	public int mp;
	/**
	 * Used to offset the value numbers, buff icons and the script pivot from posX.
	 */
	public short width = 20;
	/**
	 * Height of the built body layout; bars and buff icons are drawn this far above posY.
	 */
	public int barOffset;
	private byte facing;
	/**
	 * Filled pixels of the 18-pixel bar interior, computed as hp * 18 / maxHp.
	 */
	public int hpBarWidth;
	public int mpBarWidth;
	ActionController controller;
	/**
	 * Effect sprites drawn over this unit; phase 4 waits until these lists are empty.
	 */
	SpriteList effects = new SpriteList();
	/**
	 * BuffIcon entries; applyFormation adds a buff only if its id is not already present.
	 */
	private Vector buffs = new Vector(5, 3);
	boolean highlighted;
	private byte frame;
	byte[] slots = new byte[2];
	/**
	 * Scripted effect played during an action; null means results are applied as soon as the
	 * action animation ends.
	 */
	Animation2 script;
	/**
	 * Anchor of the script; phase 6 and script phase 1 move pivotX toward the target.
	 */
	int pivotX;
	int pivotY;
	/**
	 * Total distance the pivot travels, with cursorX counting how far it has gone and reachX the x
	 * where it finally snaps.
	 */
	int boundX;
	short cursorX;
	short reachX;
	/**
	 * Destination consumed by stepMove, split over moveSteps ticks.
	 */
	short moveEndX;
	short moveEndY;
	StageData formation;
	byte phase;
	byte moveSteps;
	short slideEnd;
	short slideOffset;
	private byte shakeStep;
	byte stepCount;
	boolean visible = true;
	boolean confirmed = false;
	/**
	 * Set by applyFormation once results are out; phase 3 waits for it.
	 */
	private boolean ready;

	// Active info bubble for hero
	ShopEntry info;

	// Stats of a monster
	ActionData rightStats;
	private ImageLoader hpLabel;
	private SpriteResource nameLabel;

	// Stats of a pet
	ActionData leftStats;
	public ImageLoader countLabel;
	private int deathX;
	private int deathY;

	/**
	 * Binds the effect list to this unit so its sprites know their owner.
	 */
	public BattleUnit2() {
		this.effects.setMap(this);
	}

	/**
	 * Draw order for a live unit is shadow, selector, body, info, buffs, effects; heroes and pets
	 * draw info and buffs even while hidden, monsters do not.
	 */
	public final void render(Graphics g) {
		switch (this.kind) {
		case 0: // HERO
			if (this.mode == 0) {
				if (this.visible) {
					UiAssets.getShadow().drawRegionFlipped(g, this.posX, this.posY, 1, 3);
					if (this.highlighted) {
						this.drawSelector(g);
					}
					if (this.controller != null) {
						((HeroAvatar) this.controller).paintHero(g,
								this.posX, this.posY);
					}
				}
				this.drawInfo(g);
				this.drawBuffs(g, 14);
				this.effects.drawSprite(g, this.posX, this.posY, this.kind);
				return;
			}
			if (this.mode == 1) {
				UiAssets.getShadow().drawRegionFlipped(g, this.posX, this.posY, 1, 3);
				// Shows the last frame of the tombstone's first action at the spot saved when the
				// death blink ended.
				Sprite.drawAt(g, UiAssets.tombstoneSprite, 0,
						UiAssets.tombstoneSprite.actions[0].length - 1,
						this.deathX, this.deathY);
				return;
			}
			break;
		case 1: // PET
			if (this.mode == 0) {
				if (this.visible && this.controller != null) {
					// Pets pass leftStats.getLevel() as the shadow region argument where heroes
					// and monsters pass 1.
					UiAssets.getShadow().drawRegionFlipped(g, this.posX, this.posY, leftStats.getLevel(), 3);
					if (this.highlighted) {
						this.drawSelector(g);
					}
					this.controller.drawBody(g, (short)this.controller.getAction(),this.controller.getFrame(), this.posX, this.posY);
				}
				this.drawInfo(g);
				this.drawBuffs(g, 6);
				this.effects.drawSprite(g, this.posX, this.posY, this.kind);
				return;
			}
			break;
		case 3: // MONSTER
			if (this.mode == 0 && this.visible) {
				if (this.controller != null) {
					UiAssets.getShadow().drawRegionFlipped(g, this.posX, this.posY, 1, 3);
					if (this.highlighted) {
						this.drawSelector(g);
					}
					SpriteActor actor = (SpriteActor) this.controller;
					actor.paint(g, this.posX, this.posY);
				}
				this.drawInfo(g);
				this.drawBuffs(g, 14);
				this.effects.drawSprite(g, this.posX, this.posY, this.kind);
			}
			break;
		}
	}

	/**
	 * Stacks bars upward: each drawStatBar returns the bar's top, six pixels above its input. For
	 * posY 100 and barOffset 40, the MP bar occupies rows 54 to 58, the HP bar rows 48 to 52, the
	 * number sits at 48 and the name's bottom at 47.
	 */
	private void drawInfo(Graphics g) {
		int bars = 0;

		switch (this.kind) {
		case 0: // HERO
		{

			bars = this.posY - this.barOffset;

			int barX = this.posX;
			bars = this.drawStatBar(g, 1, barX, bars);
			bars = this.drawStatBar(g, 0, barX, bars);

			// Value beside the bars, name label centered above
			int x = this.posX - 9;
			// info must have been set by attachInfo before a hero is drawn.
			ItemStat stat = this.info.profile;
			UiRenderer.drawNumber(g, 7, stat.count, x - this.width / 2, bars);
			bars--;
			// Resets the clip to the full screen before the name text is drawn.
			g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			g.setColor(Unit.getRankColor(stat.rank));
			g.drawString(stat.name, this.posX, bars, Graphics.HCENTER | Graphics.BOTTOM);

			// Places "ok" beside the name, to its right for sides below 50 and to its left
			// otherwise, half the name width plus three pixels from the centre.
			if (this.confirmed) {
				int yy = bars + 3;
				int xx = Utils.font.stringWidth(stat.name)
						/ 2;
				if (this.side < 50) {
					g.drawString("ok", this.posX + xx + 3, yy, Graphics.LEFT | Graphics.BOTTOM);
				} else {
					g.drawString("ok", this.posX - xx - 3, yy, Graphics.RIGHT | Graphics.BOTTOM);
				}
			}
		}
			break;
		case 1: // PET
		{
			bars = this.posY - this.barOffset;

			int barX = this.posX;
			// Pets show only the HP bar, raised two pixels.
			bars -= 2;
			bars = this.drawStatBar(g, 0, barX, bars);

			// Value beside the bar, label image centered above
			int x = this.posX - 9;
			UiRenderer.drawNumber(g, 7, leftStats.getParam(), x - (this.width >> 1), bars);

			bars -= 2;
			g.setClip(0, 0,
					GameConfig.screenWidth, GameConfig.screenHeight);
			g.drawImage(this.countLabel.getImage(), this.posX,
					bars, Graphics.HCENTER | Graphics.BOTTOM);
		}
			break;
		case 3: // MONSTER
		{

			bars = this.posY - this.barOffset;

			int barX = this.posX;
			bars = this.drawStatBar(g, 1, barX, bars);
			bars = this.drawStatBar(g, 0, barX, bars);

			// Value beside the bars
			int x = this.posX - 9;
			UiRenderer.drawNumber(g, 7, rightStats.getParam(), x - (this.width >> 1), bars);
		}
			break;

		}
	}

	/**
	 * Pets and monsters without a controller keep polling their label resources; once buildView
	 * has created the controller they run update like heroes.
	 */
	public final void tick() {

		switch (this.kind) {
		case 0: // HERO
			this.update();
			break;
		case 1: // PET
			if (this.controller == null) {
				this.refreshLabels();
			} else {
				this.update();
			}
			break;
		case 3: // MONSTER
			if (this.controller == null) {
				this.refreshLabels();
				return;
			}
			this.update();
			break;

		}
	}

	/**
	 * Requires a controller. Buffs and the body animation advance on every tick; the phase machine
	 * runs only while formation is present and indexInit is 0, and a formation in state 0 is
	 * marked finished at once.
	 */
	private void update() {
		if (this.buffs.size() > 0) {
			int size = this.buffs.size();
			for (int i = 0; i < size; i++) {
				BuffIcon buff = (BuffIcon) this.buffs.elementAt(i);
				buff.update();
			}
		}

		this.controller.advance();

		if (this.formation != null) {
			if (this.formation.state == 0) {
				this.formation.indexInit = 1;
			} else if (this.formation.indexInit == 0) {

				// Both branches go to phase 1; without bit 0x10 a state-3 step replaces every flag
				// with 0x80, so the unit is knocked back instead of acting.
				if (this.phase == -1) {
					// Battle start step - (0x10 & flags) == 16
					if ((this.flags & 0x10) != 0) {
						this.phase = 1;
					} else {
						if (this.formation.state == 3) {
							this.flags = 0x80;
						}
						this.phase = 1;
					}
				} else if (this.phase == 1) {
					// Moves the unit, then picks the next step
					if (this.stepMove()) {
						if (this.kind == 0) {
							this.ready = false;
						}
						// Bit 0x100 plays a preparatory action (25 for heroes, 2 otherwise) and
						// goes through phase 6, which sets the script geometry and returns to
						// phase 2.
						if ((this.flags & 0x100) != 0) {
							if (this.kind == 0) {
								this.controller.setAction((byte)25);
							} else if (this.kind == 3) {
								this.controller.setAction((byte)2);
							} else if (this.kind == 1) {
								this.controller.setAction((byte)2);
							}
							this.phase = 6;
						} else {
							this.phase = 2;
						}
					}
				} else if (this.phase == 2) {
					// Action execution step of the battle process

					switch (this.kind) {
					case 0: // Actor is of type 0
						// Plays attack action 3 (or continues actions 3 to 6); at its end the hero
						// idles on action 1 and moves to phase 3, with results applied now if
						// there is no script, or later when the script terminates.
						if ((this.flags & 2) != 0) {
							byte action = this.controller.getAction();
							boolean action_type = (action == 3) || (action == 4)
									|| (action == 5) || (action == 6);

							if (!action_type) {
								this.controller.setAction((byte)3);
							} else {
								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame >= frameCount) {
									this.controller.setAction((byte)1);
									this.phase = 3;
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}

								// The script is enabled two frames before the action ends so the
								// effect overlaps the swing.
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 4) != 0) {
							// Bit 4 also makes the hero visible again and accepts action 25 from
							// phase 1 as already running.
							this.visible = true;
							byte action = this.controller.getAction();
							if ((action != 7) && (action != 25)) {
								this.controller.setAction((byte)7);
							} else {
								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame >= frameCount) {
									this.phase = 3;
									this.controller.setAction((byte)1);
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 8) != 0) {
							// Bit 8 requires a script: it starts action 8, fixes pivotY at the
							// body and switches the script to phase 1; phase 3 is then reached
							// only when the script terminates.
							byte action = this.controller.getAction();
							if (action != 8) {

								this.controller.setAction((byte)8);
								this.pivotY = this.posY;
								this.script.setEnabled(true);
								this.script.setPhase((byte) 1);
							} else {
								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								// Once the last frame is reached, the frame range is reset with
								// setFrameRange(8, frameCount - 1).
								if (actionFrame == frameCount) {
									this.controller.setFrameRange(8,
											frameCount - 1);
								}
							}
						} else {
							// With no action bit set the results are applied immediately.
							this.applyFormation();
						}

						break;
					// Pets use action 2 for both bit 2 and bit 4 and idle on action 0.
					case 1: // Actor is of type 1
						if ((this.flags & 2) != 0) {
							byte action = this.controller.getAction();
							if (action != 2) {
								this.controller.setAction((byte)2);
							} else {

								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller
										.getFrameCount();

								if (actionFrame >= frameCount) {
									this.controller.setAction((byte)0);
									this.phase = 3;
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 4) != 0) {
							byte action = this.controller.getAction();
							if (action != 2) {
								this.controller.setAction((byte)2);
							} else {

								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller
										.getFrameCount();

								if (actionFrame >= frameCount) {
									this.controller.setAction((byte)0);
									this.phase = 3;
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 8) != 0) {
							byte action = this.controller.getAction();
							if (action != 8) {

								this.controller.setAction((byte)8);
								this.pivotY = this.posY;
								this.script.setEnabled(true);
								this.script.setPhase((byte) 1);
							} else {
								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame == frameCount) {
									this.controller.setFrameRange(8,
											frameCount - 1);
								}
							}
						} else {
							this.applyFormation();
						}

						break;
					// Monsters also use action 2 but return to action 8, their idle action as set
					// in buildView.
					case 3: // Actor is of type 3
						if ((this.flags & 2) != 0) {
							byte action = this.controller.getAction();
							if (action != 2) {
								this.controller.setAction((byte)2);
							} else {

								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame >= frameCount) {
									this.controller.setAction((byte)8);
									this.phase = 3;
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 4) != 0) {
							byte action = this.controller.getAction();
							if (action != 2) {
								this.controller.setAction((byte)2);
							} else {

								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame >= frameCount) {
									this.controller.setAction((byte)8);
									this.phase = 3;
									if (this.script == null) {
										this.applyFormation();
									}
									break;
								}
								if (actionFrame == (frameCount - 2)) {
									if (this.script != null) {
										this.script.setEnabled(true);
									}
								}
							}
						} else if ((this.flags & 8) != 0) {
							byte action = this.controller.getAction();
							if (action != 8) {
								this.controller.setAction((byte)8);
								this.pivotY = this.posY;
								this.script.setEnabled(true);
								this.script.setPhase((byte) 1);
							} else {
								int actionFrame = this.controller.getFrame();
								int frameCount = this.controller.getFrameCount();

								if (actionFrame == frameCount) {
									this.controller.setFrameRange(8,
											frameCount - 1);
								}
							}
						} else {
							this.applyFormation();
						}
						break;
					}
				} else if (this.phase == 3) {
					// Waits until the action is concluded and nobody acts anymore
					if (this.ready
							&& BattleScreen.getInstance().noneActing()) {
						this.phase = 4;
						if (this.kind != 1) {
							this.ready = false;
						}
					}
				} else if (this.phase == 4) {
					// Waits until the involved units have no effects left
					boolean sprites = true;
					if (this.formation.state == 1) {
						StageData stage = this.formation;
						for (int i = 0; i < stage.groupCount; i++) {
							BattleUnit2 unit = BattleScreen
									.getInstance().findUnit(
											stage.groupIds[i]);
							if (unit.effects.getCount() > 0) {
								sprites = false;
								break;
							}
						}
						if (sprites) {
							if (this.effects.getCount() > 0) {
								sprites = false;
							}
						}
					} else if (this.formation.state == 2) {
						StageData stage = this.formation;
						for (int i = 0; i < stage.groupCount; i++) {
							BattleUnit2 unit = BattleScreen
									.getInstance().findUnit(
											stage.groupIds[i]);
							if (unit.effects.getCount() > 0) {
								sprites = false;
								break;
							}
						}
					} else if (this.formation.state == 3) {
						sprites = true;
					}

					// Hides the units listed in the step, applies death orders (always for pets,
					// otherwise only in state 1), then walks home over five ticks in phase 5.
					if (sprites) {
						this.lockTargets();
						if (this.kind == 1) {
							this.applyOrders();
						} else if (this.formation.state == 1) {
							this.applyOrders();
						}
						this.moveEndX = this.homeX;
						this.moveEndY = this.homeY;
						this.moveSteps = 5;
						this.phase = 5;
					}
				} else if (this.phase == 5) {
					this.stepMove();
				} else if (this.phase == 6) {

					boolean setting = false;

					int actionFrame = this.controller.getFrame();
					int frameCount = this.controller.getFrameCount();

					// Waits until fewer than four frames of the preparatory action remain, then
					// reads the NameTable2 entry keyed by formation.width to place the pivot.
					if ((frameCount - actionFrame) < 4) {
						BattleUnit2 unit = BattleScreen.getInstance().findUnit(this.formation.groupIds[0]);

						short index = this.formation.width;
						int nameId = NameTable2.getInstance().indexOf(index);

						byte extFlag = (byte) NameTable2.getInstance().extraFlags[nameId];
						this.cursorX = 0;
						this.reachX = unit.posX;

						// lookLeft is 0 for sides above 49, whose pivot moves toward smaller x.
						int lookLeft = (this.side > 49) ? 0 : 1;
						byte nameLvl = (byte) NameTable2.getInstance().levels[nameId];

						switch (nameLvl) {
						case 3:
						case 5:

							// Levels 3 and 5 make the pivot travel. For side 60, extFlag 0 and
							// target posX 40, boundX is 158 - 40 = 118; script phase 1 moves 15
							// per tick and snaps to reachX 40 on the eighth tick, when cursorX 105
							// + 15 >= 118.
							if (lookLeft == 0) {

								if (extFlag == 0) {
									this.boundX = 158 - unit.posX;
									this.pivotX = this.posX - this.width;
								} else {
									// A nonzero extFlag sends the pivot to a fixed x of 20 (or
									// screenWidth - 20) instead of the target's x.
									this.boundX = 138;
									this.reachX = 20;
								}
							} else {
								if (extFlag == 0) {
									this.boundX = unit.posX - 97;
									this.pivotX = this.posX + this.width;
								} else {
									this.boundX = (GameConfig.screenWidth - 20) - 97;
									this.reachX = (short) (GameConfig.screenWidth - 20);
								}
							}
							break;
						case 4:
						case 6:
							// Levels 4 and 6 place the pivot once: at 97 or 158 when flagA is 2,
							// else on the target's x.
							byte flagA = NameTable2.getInstance().flagsA[nameId];
							if (flagA == 2) {
								if (lookLeft == 0) {
									this.pivotX = 97;
								} else {
									this.pivotX = 158;
								}
							} else {
								this.pivotX = unit.posX;
							}
							break;
						default:
							break;
						}
						setting = true;
					}

					if (setting) {
						this.phase = 2;
					}
				}
			}
		}

		// Shake logic
		if ((this.flags & 0x20) != 0) {
			this.shakeStep++;
			boolean isNpcSide = (this.side > 0x32);
			if (this.shakeStep == 1) {
				if (!isNpcSide) {
					this.posX += 5;
				} else {
					this.posX -= 5;
				}
			} else if (this.shakeStep == 3) {
				if (!isNpcSide) {
					this.posX -= 5;
				} else {
					this.posX += 5;
				}
				this.shakeStep = 0;
				this.flags -= 0x20;
			}
		}

		// Knock-back for heroes and monsters: ticks 1 and 2 push 2 pixels away from the opponents,
		// ticks 3 and 4 hold, tick 5 clears every flag and either removes the unit
		// (formation.index 1) or snaps it home, then marks the step finished; formation must be
		// present.
		if (this.kind != 1) {
			if ((this.flags & 0x80) != 0) {
				this.stepCount++;
				if (this.stepCount < 3) {
					if (this.side < 50) {
						this.posX -= 2;
					} else {
						this.posX += 2;
					}
				} else if (this.stepCount == 5) {
					this.flags = 0;
					if (this.formation.index == 1) {
						this.visible = false;
						this.highlighted = false;
						this.mode = 2;
						this.lockTargets();
					} else {
						this.posX = this.homeX;
						this.posY = this.homeY;
					}
					this.stepCount = 0;
					this.formation.indexInit = 1;
				}
			}
		}

		// Advance effects list
		this.effects.updateSprites();

		boolean terminate = false;

		// Advance script
		if ((this.script != null) && this.script.isRunning()) {
			// tick returns endScript; in play mode 0 the action index advances only while tick
			// returned false.
			boolean endScript = this.script.tick();

			switch (this.script.getPhase()) {
			case 0:
				this.script.setPlayMode((byte) 0);
				if (!endScript) {
					byte index = this.script.getActionIndex();
					this.script.setActionIndex((byte) (index + 1));
				}
				break;
			case 1: {
				StageData stage = this.formation;
				int nameSlot = NameTable2.getInstance().indexOf(stage.width);
				byte nameType = (byte) NameTable2.getInstance().levels[nameSlot];
				// Script phase 1 moves the pivot only for levels 3 and 5; other levels behave like
				// phase 0.
				if (nameType != 3 && nameType != 5) {
					this.script.setPlayMode((byte) 0);
					if (!endScript) {
						byte index = this.script.getActionIndex();
						this.script.setActionIndex((byte) (index + 1));
					}
					break;
				}
				this.script.setPlayMode((byte) 1);

				// The pivot travels towards the target
				boolean reached = false;
				if (this.script.isRunning()) {
					// Sides above 49 move the pivot left. Once cursorX + 15 would pass boundX the
					// pivot snaps to reachX, the next script action starts, and running past the
					// sprite's action count terminates the script.
					if (this.side > 0x31) {
						if ((this.cursorX + 15) >= this.boundX) {
							this.pivotX = this.reachX;
							this.cursorX = (short) this.boundX;
							reached = true;
						} else {
							this.pivotX -= 15;
							this.cursorX += 15;
						}
					} else {
						if ((this.cursorX + 15) >= this.boundX) {
							this.pivotX = this.reachX;
							this.cursorX = (short) this.boundX;
							reached = true;
						} else {
							this.pivotX += 15;
							this.cursorX += 15;
						}
					}
				}

				if (reached) {
					byte next = (byte) (this.script.getActionIndex() + 1);
					if (next < this.script.getSprite().getSprite().actionCount) {
						this.script.setActionIndex(next);
					} else {
						terminate = true;
					}
				}
				break;
			}
			case 2: {
				if (this.formation == null) {
					terminate = true;
					break;
				}
				StageData stage = this.formation;
				int nameSlot = NameTable2.getInstance().indexOf(stage.width);
				byte nameType = (byte) NameTable2.getInstance().levels[nameSlot];
				// Level 2 slides the body itself 15 pixels per tick with the pivot following; on
				// arrival the unit takes its idle action and jumps back to its home position.
				if (nameType == 2) {
					this.script.setPlayMode((byte) 1);

					// The unit itself slides towards the target
					boolean reached;
					if (this.side > 0x31) {
						if ((this.slideOffset + 15) >= this.slideEnd) {
							this.posX = this.reachX;
							this.slideOffset = this.slideEnd;
							this.pivotX = this.posX;
							reached = true;
						} else {
							this.posX -= 15;
							this.slideOffset += 15;
							this.pivotX = this.posX;
							reached = false;
						}
					} else {
						if ((this.slideOffset + 15) >= this.slideEnd) {
							this.posX = this.reachX;
							this.slideOffset = this.slideEnd;
							this.pivotX = this.posX;
							reached = true;
						} else {
							this.posX += 15;
							this.slideOffset += 15;
							this.pivotX = this.posX;
							reached = false;
						}
					}

					if (reached) {
						if (this.kind == 0) {
							this.controller.setAction((byte)1);
						} else if (this.kind == 1) {
							this.controller.setAction((byte)0);
						} else if (this.kind == 3) {
							this.controller.setAction((byte)8);
						}

						this.posX = this.homeX;
						this.posY = this.homeY;

						terminate = true;
					}
					break;
				}
				// Other levels play in mode 0 and terminate on the tick where script.tick()
				// returned false.
				this.script.setPlayMode((byte) 0);
				if (!endScript) {
					terminate = true;
				}
				break;
			}
			default:
				break;
			}
		}

		// Ending the script drops it, sets the kind's idle action (8 monster, 0 pet, 1 hero),
		// enters phase 3 and applies the results; state 2 results move straight on to phase 4.
		if (terminate) {
			this.script = null;
			if (this.kind == 3) {
				this.controller.setAction((byte)8);
			} else if (this.kind == 1) {
				this.controller.setAction((byte)0);
			} else {
				this.controller.setAction((byte)1);
			}
			this.phase = 3;
			this.applyFormation();
		}

		// Movement completion checks (via stepMove bounds)

		if (this.phase == 5) {
			if (this.kind != 1) {
				if (this.moveSteps == 0) {
					this.formation.indexInit = 1;
				}
			} else if ((this.script == null) && (this.moveSteps == 0)) {
				this.formation.indexInit = 1;
			}
		}

		// Runs only when flags is exactly 64. stepCount toggles visibility on even counts (2, 4,
		// 6, 8, 10), so starting visible the unit ends hidden; at 10 it switches to mode 1 and
		// saves the tombstone position.
		if (this.flags == 64) {
			this.stepCount++;
			if ((this.stepCount % 2) == 0) {
				this.visible = !this.visible;
			}

			if (this.stepCount >= 10) {
				this.flags = 0x00;
				this.mode = 1;
				this.deathX = this.posX;
				this.deathY = this.posY;
			}
		}
	}

	public final void setSide(byte side_id) {
		this.side = side_id;
	}

	public final byte getSide() {
		return this.side;
	}

	/**
	 * Also refills current HP, so the bar starts full.
	 */
	public final void setMaxHp(int hp) {
		this.maxHp = hp;
		this.hp = hp;
	}

	public final void setMaxMp(int mp) {
		this.maxMp = mp;
		this.mp = mp;
	}

	/**
	 * Draws a 20-pixel-wide, 5-row frame centred on x whose bottom row is one pixel above y, fills
	 * the 18x3 interior translucently, then paints percent pixels solid; percent is a pixel width,
	 * and negative values draw no fill. Returns the frame's top row for stacking.
	 */
	private static int drawBar(Graphics g, int x, int y, int fill_color, int percent) {
		int fillW = (percent < 0) ? 0 : (percent);
		y -= 0x06;

		g.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);

		int left = x - 0x0000000A;
		int right = left + 0x00000014 - 1;

		g.setColor(0x000000);

		g.drawLine(left + 1, y + 0, right - 1, y + 0);

		g.drawLine(left + 0, y + 1, left + 0, y + 3);
		g.drawLine(right + 0, y + 1, right + 0, y + 3);

		g.drawLine(left + 1, y + 4, right - 1, y + 4);

		UiRenderer.fillTranslucentRect(g, left + 1, y + 1, 18, 3,
				0x1A53A1, 0x99);

		g.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		g.setColor(fill_color);
		g.fillRect(left + 1, y + 1, fillW, 3);

		return y;
	}

	/**
	 * Type 0 draws the green HP bar; any other type draws the blue MP bar.
	 */
	private int drawStatBar(Graphics g, int type, int x, int y) {
		if (type == 0) {
			return drawBar(g, x, y, 0x09CD57, this.hpBarWidth);
		}
		return drawBar(g, x, y, 0x0C50FD, this.mpBarWidth);
	}

	/**
	 * Positive buffs (type 1) form one column and all others a second column, 11 pixels to the
	 * right when positives exist. A column with more than two icons starts 11 pixels higher and
	 * stacks downward, e.g. three positives sit at itemY - 11, itemY and itemY + 11.
	 */
	private void drawBuffs(Graphics g, int heightOffset) {
		byte cntPos = 0;
		byte cntNeg = 0;
		int itemX = this.posX + (this.width >> 1);
		int itemY = this.posY - this.barOffset - heightOffset;

		int buffCount = this.buffs.size();
		for (int i = 0; i < buffCount; i++) {
			BuffIcon buff = (BuffIcon) this.buffs.elementAt(i);
			short stateId = buff.getBuffId();
			byte stateType = StringTable.getInstance().getType(stateId);

			if (stateType == 1) {
				cntPos++;
			} else {
				cntNeg++;
			}
		}

		int baseY1 = cntPos > 2 ? itemY - 11 : itemY;
		int baseY2 = cntNeg > 2 ? itemY - 11 : itemY;
		int y1 = 0;
		int y2 = 0;

		for (int i = 0; i < buffCount; i++) {
			BuffIcon buff = (BuffIcon) this.buffs.elementAt(i);
			short stateId = buff.getBuffId();

			// Buff id 8 shows only its icon, without the effect on the body.
			if (stateId != 8) {
				buff.paintEffect(g, this, this.posX, this.posY);
			}

			byte stateType = StringTable.getInstance().getType(stateId);
			g.setClip(0, 0, GameConfig.screenWidth,
					GameConfig.screenHeight);

			if (stateType == 1) {
				y1++;
				buff.paintIcon(g, itemX, baseY1 + ((y1 - 1) * 11), 0x00FF00);
			} else {
				int xx = (cntPos > 0 ? itemX + 11 : itemX);
				y2++;
				buff.paintIcon(g, xx, baseY2 + ((y2 - 1) * 11), 0xFF0000);
			}
		}
	}

	/**
	 * Removes only the first buff with that id; returning at once keeps the loop from running on a
	 * shortened vector.
	 */
	public final void removeBuff(short target_id) {
		int buffCount = this.buffs.size();
		for (int i = 0; i < buffCount; i++) {
			BuffIcon buff = (BuffIcon) this.buffs.elementAt(i);
			if (buff.getBuffId() == target_id) {
				this.buffs.removeElementAt(i);
				return;
			}
		}
	}

	// Target Selector

	private void drawSelector(Graphics g) {
		// frame cycles 0 to 14, so each of the five selector frames is shown for three draws.
		this.frame = (byte) ((this.frame + 1) % 15);
		int selector_frame = this.frame / 3;

		Image selectImg;
		// Units on the same side of 50 as leaderSlot get the friendly selector image, the others
		// the enemy one.
		if ((((BattleScreen.getInstance().leaderSlot) < 50) && (this.side < 50))
				|| (((BattleScreen.getInstance().leaderSlot) >= 50) && (this.side >= 50))) {
			selectImg = UiAssets.npcSelectImage;
		} else {
			selectImg = BattleScreen.getInstance().enemySelectImage;
		}

		UiAssets.drawSelectSprite(g, selectImg,
				selector_frame, this.posX, this.posY);
	}

	/**
	 * Divides the remaining distance by the remaining steps so the last step lands exactly. Moving
	 * x from 0 to 7 in five steps gives 1, 2, 3, 5, 7.
	 */
	private boolean stepMove() {

		boolean moveComplete = true;

		if (this.moveSteps > 0) {
			int incrementX = (this.moveEndX - this.posX) / this.moveSteps;
			int incrementY = (this.moveEndY - this.posY) / this.moveSteps;
			this.posX += incrementX;
			this.posY += incrementY;

			this.moveSteps = (byte) (this.moveSteps - 1);
			if (this.moveSteps == 0) {
				moveComplete = true;
			} else {
				moveComplete = false;
			}
		}

		return moveComplete;
	}

	/**
	 * State 1 hands each target its hidden stat modifiers as effects, starts a shake for positive
	 * amounts of kinds other than 2 and 3, and adds or removes buffs; the caster then gets its own
	 * frames and buff changes. State 2 only hands out effects and jumps to phase 4.
	 */
	private void applyFormation() {
		this.ready = true;
		if (this.formation != null) {
			if (this.formation.state == 1) {
				StageData stage = this.formation;

				for (int i = 0; i < stage.groupCount; i++) {
					BattleUnit2 unit = BattleScreen
							.getInstance().findUnit(
									stage.groupIds[i]);
					for (int j = 0; j < stage.groupSizes[i]; j++) {
						StatModifier target = stage.groups[i][j];
						target.visible = false;
						unit.effects.addSprite(target);
						if ((target.amount > 0)
								&& (target.kind != 2)
								&& (target.kind != 3)) {
							if ((unit.flags
									& 0x20) == 0) {
								unit.flags = (short) (unit.flags | 0x20);
							}
						}
					}

					for (int j = 0; j < stage.counts[i]; j++) {
						if (stage.spawns[i][j].getKind() == 0) {
							boolean buffAdded = false;
							for (int k = 0; k < unit.buffs.size(); k++) {
								BuffIcon buff = (BuffIcon) unit.buffs.elementAt(k);
								if (buff.getBuffId() == stage.spawns[i][j]
										.getBuffId()) {
									buffAdded = true;
									break;
								}
							}
							if (!buffAdded) {
								StatModifier target = new StatModifier();
								// A newly added buff also gets a marker effect whose kind is the
								// buff id plus 4; a buff already present is not added twice.
								target.kind = (byte) (stage.spawns[i][j]
										.getBuffId() + 4);
								unit.effects.addSprite(target);
								unit.buffs
										.addElement(stage.spawns[i][j]);
							}
						} else {
							unit.removeBuff(stage.spawns[i][j]
									.getBuffId());
						}
					}
				}

				// The head frame is shown but disabled and only added for a positive amount; the
				// other four frames are enabled and added for any nonzero amount.
				stage.headFrame.enabled = false;
				stage.headFrame.visible = true;
				stage.frameP.enabled = true;
				stage.frameP.visible = true;
				stage.frameQ.enabled = true;
				stage.frameQ.visible = true;
				stage.frameT.enabled = true;
				stage.frameT.visible = true;
				stage.frameU.enabled = true;
				stage.frameU.visible = true;

				if (stage.headFrame.amount > 0) {
					this.effects.addSprite(stage.headFrame);
				}

				if (stage.frameP.amount != 0) {
					this.effects.addSprite(stage.frameP);
				}

				if (stage.frameQ.amount != 0) {
					this.effects.addSprite(stage.frameQ);
				}

				if (stage.frameT.amount != 0) {
					this.effects.addSprite(stage.frameT);
				}

				if (stage.frameU.amount != 0) {
					this.effects.addSprite(stage.frameU);
				}

				for (int i = 0; i < stage.spawnCount; i++) {
					if (stage.spawnList[i].getKind() == 0) {
						boolean matchFound = false;
						for (int j = 0; j < this.buffs.size(); j++) {
							BuffIcon buff = (BuffIcon) this.buffs.elementAt(j);
							if (buff.getBuffId() == stage.spawnList[i]
									.getBuffId()) {
								matchFound = true;
								break;
							}
						}
						if (!matchFound) {
							StatModifier modifier = new StatModifier();
							modifier.kind = (byte) (stage.spawnList[i]
									.getBuffId() + 4);
							this.effects.addSprite(modifier);
							this.buffs
									.addElement(stage.spawnList[i]);
						}
					} else {
						removeBuff(stage.spawnList[i].getBuffId());
					}
				}
			} else if (this.formation.state == 2) {
				StageData stage = this.formation;
				for (int i = 0; i < stage.groupCount; i++) {
					BattleUnit2 target = BattleScreen
							.getInstance().findUnit(
									stage.groupIds[i]);
					for (int j = 0; j < stage.groupSizes[i]; j++) {
						stage.groups[i][j].visible = false;
						target.effects.addSprite(stage.groups[i][j]);
					}
				}
				this.phase = 4;
				this.ready = false;
			}
			// Resets the shake counter so the next shake starts from its first step.
			this.shakeStep = 0;
		}
	}

	/**
	 * Sets flags to exactly 64 on each target whose per-group flag is 1, and on this unit when
	 * extra is 1, which starts the death blink in update.
	 */
	private void applyOrders() {
		StageData stage = this.formation;
		for (int i = 0; i < stage.groupCount; i++) {
			BattleUnit2 target = BattleScreen.getInstance()
					.findUnit(stage.groupIds[i]);
			if (stage.flags[i] == 1) {
				target.flags = 64;
			}
		}
		if (stage.extra == 1) {
			this.flags = 64;
		}
	}

	/**
	 * Every unit listed in the first dataLength entries of dataBytes is set to mode 2 and hidden,
	 * so render no longer draws it.
	 */
	private void lockTargets() {
		if (this.formation != null) {
			for (int i = 0; i < this.formation.dataLength; i++) {
				BattleUnit2 target = BattleScreen
						.getInstance()
						.findUnit(this.formation.dataBytes[i]);
				target.mode = 2;
				target.visible = false;
			}
		}
	}

	/**
	 * Builds the hero body from the entry's profile and sprites; three layers mark it dirty first.
	 * Needs nonzero maxHp and maxMp for the bar widths, and the side must be set first because
	 * heroes face direction 1 on sides below 50.
	 */
	public final void attachInfo(ShopEntry server_info) {
		this.info = server_info;
		HeroAvatar p = new HeroAvatar();

		if (server_info.sprites.layerCount == 0x03) {
			p.markDirty(true);
		}

		p.setAppearanceAndLevel(server_info.profile.kind,
				server_info.profile.rank,
				server_info.profile.rangeA, server_info.flag);
		p.applyState(server_info.sprites);
		// barOffset takes the built layout's height so bars sit above the body.
		this.barOffset = p.buildLayout().getHeight();
		this.facing = (byte) ((this.side < 50) ? ((byte) 1) : ((byte) 0));
		if (this.facing == 0) {
			p.setDirection((byte)0);
		} else {
			p.setDirection((byte)1);
		}
		this.hpBarWidth = (this.hp * 18) / this.maxHp;
		this.mpBarWidth = (this.mp * 18) / this.maxMp;
		p.setAction((byte)1);
		this.controller = p;
	}

	/**
	 * Creates the label resources that refreshLabels loads: three for pets and two for monsters,
	 * both monster labels keyed by subKind.
	 */
	public final void setStats(ActionData stats) {
		switch (this.kind) {
		case 1: // PET
			this.leftStats = stats;
			this.nameLabel = new SpriteResource(true,
					(byte) 2, String.valueOf(stats.getRange()));

			this.hpLabel = new ImageLoader(true,
					(byte) 3,
					new StringBuffer(String.valueOf(stats.getSpeed())).append(UiMessages.values[0]).toString());

			this.countLabel = new ImageLoader(true,
					(byte) 12,
					new StringBuffer(String.valueOf(stats.value)).append(UiMessages.values[0]).toString());

			break;
		case 3: // MONSTER
			this.rightStats = stats;
			this.hpLabel = new ImageLoader(true,
					(byte) 19,
					new StringBuffer(String.valueOf(stats.getSubKind())).append(UiMessages.values[0]).toString());

			this.nameLabel = new SpriteResource(true,
					(byte) 18, String.valueOf(stats.getSubKind()));
			break;

		}
	}

	/**
	 * Each call pushes the loads forward; the controller is built only on the call where every
	 * label reports ready, after which tick stops calling here.
	 */
	public final void refreshLabels() {
		switch (this.kind) {
		case 1: // PET
			this.nameLabel.loadResources(false);
			this.hpLabel.load(false);
			this.countLabel.load(false);
			if (!(this.nameLabel.isLoaded() && this.hpLabel.isReady() && this.countLabel.isReady())) {
				return;
			}
			this.buildView();

			break;
		case 3: // MONSTER
			this.hpLabel.load(false);
			this.nameLabel.loadResources(false);
			if (!(this.hpLabel.isReady() && this.nameLabel.isLoaded())) {
				return;
			}
			this.buildView();
			break;
		}
	}

	/**
	 * Unlike heroes, pets and monsters on sides below 50 get facing 0. MP bars are computed only
	 * when maxMp is positive; HP bars need a nonzero maxHp, e.g. hp 45 of 60 fills 45 * 18 / 60 =
	 * 13 pixels.
	 */
	private void buildView() {
		switch (this.kind) {
		case 1: // PET
			SecondarySprite p = SecondarySprite.create(this.nameLabel, this.hpLabel);
			this.controller = p;
			this.barOffset = this.controller.buildLayout().getHeight();
			this.facing = (byte) (this.side < 50 ? 0 : 1);
			if (this.facing == 0) {
				p.setVariant((byte)0);
			} else {
				p.setVariant((byte)1);
			}
			this.hpBarWidth = (this.hp * 18) / this.maxHp;
			if (this.maxMp > 0) {
				this.mpBarWidth = (this.mp * 18) / this.maxMp;
			}
			break;
		case 3: // MONSTER
			SpriteActor actor = new SpriteActor(this.nameLabel, this.hpLabel);

			this.controller = actor;
			this.barOffset = this.controller.buildLayout().getHeight();
			this.facing = (byte) (this.side < 50 ? 0 : 1);
			if (this.facing == 0) {
				actor.setFacing((byte)0);
			} else {
				actor.setFacing((byte)1);
			}

			actor.setAction((byte)8);
			this.hpBarWidth = (this.hp * 18) / this.maxHp;
			if (this.maxMp > 0) {
				this.mpBarWidth = (this.mp * 18) / this.maxMp;
			}
			break;
		}

	}

}
