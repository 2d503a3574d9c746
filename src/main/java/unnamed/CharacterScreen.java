/*
 * Shows the character panel, where the player spends free attribute points, sets two bar
 * thresholds and opens a stats overlay or a skill list. enter() loads stats and zeroes the pending
 * points. onKey() routes each key by the layer field: 102 browse, 101 edit, 104 confirm, 103
 * result, 108 number entry, and 7 and 9 for overlays. render() redraws everything each frame from
 * the loaded stats plus the pending points. Spending moves points from statValues[17] into
 * allocatedPoints; confirming sends them, and update() waits on the inventory state flags for the
 * reply, then reloads and shows the outcome. The cursor also acts as a paint mode: 2 and 8 hide
 * the arrows, and drawItem paints only at 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterScreen extends UiNode implements ItemPainter {
	/**
	 * X of the right-hand cursor arrow. render() fixes it per row, except on the level row, where
	 * it is taken from the end of the drawn level number plus 7 pixels.
	 */
	private int arrowRightX = 0;
	/**
	 * Indexed directly by cursor, so entries 1 and 2 stay empty: row 1 opens the summary instead,
	 * and 2 is never an edit-row cursor. Entries 5 and 7 hold the hints for the HP and MP
	 * thresholds.
	 */
	private String[] statHints = { UiMessages.StrengthDesc, "", "",
			UiMessages.AgilityDesc, UiMessages.PhysiqueDesc,
			UiMessages.hpLowMessage, UiMessages.SpiritDesc,
			UiMessages.mpLowMessage };

	// set while a stat key is held so update() can repeat it
	private boolean repeatArmed;
	/**
	 * In edit mode 0, 3, 4 and 6 are the four spendable stats, 1 is the level/summary row, and 5
	 * and 7 are the thresholds. The values 2 and 8 are set only while the skill list or the extras
	 * message is open.
	 */
	private int cursor;
	/**
	 * Cursor to restore when the skill list or the extras overlay closes.
	 */
	private byte savedCursor;
	/**
	 * Scan position in the skill slots while the list paints; render() resets it to 0 before each
	 * paintAll so drawItem's row-by-row scan starts over.
	 */
	private byte slotIndex;

	private ScrollableMenu dialog;
	/**
	 * Handed to UiRenderer.setItems in enter() for the strip that render() draws at the top.
	 */
	public static final byte[] slotCodes = { 18, 20, 21, 19 };

	/**
	 * Source of every number shown; statValues[17] is the free point pool that the plus and minus
	 * keys move points in and out of.
	 */
	private StatCalculator stats;
	/**
	 * Spent but not yet sent, one count per stat: index 0 is cursor 0 and statValues[7], 1 is
	 * cursor 3 and [8], 2 is cursor 4 and [10], and 3 is cursor 6 and [9].
	 */
	private short[] allocatedPoints;
	private BattleScene2 player;

	/**
	 * Builds the screen from scratch: clears widgets, posts the key notice, zeroes the pending
	 * points, binds the current player and loads stats. It leaves the screen in browse layer 102
	 * with the cursor on row 0.
	 */
	public final void enter() {
		WidgetStack.getInstance().clear();
		StringBuffer buffer;
		(buffer = new StringBuffer()).append(GameConfig.okLabel).append(
				UiMessages.MouseMoveCommaHint);
		buffer.append(GameConfig.backLabel).append(UiMessages.AdjustStatsLabel);
		buffer.append(GameConfig.titleLabel).append(UiMessages.SendLabel);
		UiRenderer.showNotice(buffer.toString());
		AudioManager.getInstance().setEnabled(true);
		// A new array on each entry, so nothing pending carries over from an earlier visit.
		this.allocatedPoints = new short[4];
		this.player = Battlefield.getInstance().getPlayer();
		this.stats = new StatCalculator(this.player);
		UiRenderer.setItems(slotCodes);
		super.layer = 101;
		this.cursor = 0;
		UiAssets.resetState(0, 3, 1, 0);
		this.refresh();
		super.layer = 102;
	}

	/**
	 * Clears loaded before reloading, so update() treats an allocation reply as arrived only once
	 * the flag is set again; then fills statValues from the player.
	 */
	private void refresh() {
		PacketRouter.getInventoryState().loaded = false;
		this.stats.fillStats();
	}

	public final void update() {
		TimedNode head;
		// repeat the held key after 200 ms
		if (!(head = NodeQueue.getHead()).linked
				&& System.currentTimeMillis() - head.timestamp > 200L
				&& this.repeatArmed) {
			this.onKey(head.posX); // the held key's code (posY holds its raw game action)
		} else if (head.linked) {
			// Once the head is linked, repeating stops until a key arms it again; only the plus
			// and minus keys on stat rows set repeatArmed.
			this.repeatArmed = false;
		}

		// Handles the reply to a sent allocation. It runs only while waiting in layer 104 with a
		// kind-7 widget on top and both flags set, and it clears both flags so each reply is
		// handled once.
		if (super.layer == 104
				&& WidgetStack.getInstance().getTopKind() == 7
				&& PacketRouter.getInventoryState().hasStateFlag
				&& PacketRouter.getInventoryState().loaded) {
			PacketRouter.getInventoryState().hasStateFlag = false;
			PacketRouter.getInventoryState().loaded = false;
			// Stats are reloaded and the pending points zeroed, so the boxes show fresh values
			// whether the request succeeded or failed.
			this.refresh();

			for (int slot = 0; slot < this.allocatedPoints.length; ++slot) {
				this.allocatedPoints[slot] = 0;
			}

			byte resultCode = PacketRouter.getInventoryState().stateType;
			StringBuffer message;
			(message = new StringBuffer()).append("");
			// Code 0 reports success and 1 too few points; any other code shows an empty message.
			if (resultCode == 0) {
				message.append(UiMessages.addPointsSuccess);
			} else if (resultCode == 1) {
				message.append(UiMessages.insufficientAttrPoints);
			}

			MessageBox.getInstance().showError(message.toString());
			// The waiting widget is swapped for the message box; layer 103 closes the box on code
			// 1 and returns to editing.
			WidgetStack.getInstance().removeTop();
			WidgetStack.getInstance().addWidget(MessageBox.getInstance());
			super.layer = 103;
		}

	}

	/**
	 * Called just before pop(); render() and onKey() both dereference these fields, so neither may
	 * run on this screen afterwards.
	 */
	private void releaseData() {
		this.player = null;
		this.stats = null;
	}

	// 按下按键
	public final void onKey(int keyCode) {
		if (super.layer == 102 || super.layer == 101) {

			if (keyCode == 12) {
				// zOrder keeps the layer to return to when the overlay closes.
				super.zOrder = super.layer;
				CharacterScreen screen = this;
				StringBuffer text = new StringBuffer();
				// fillExtras runs first so extraValues is current before the rows are read.
				screen.stats.fillExtras();

				// Builds length minus 2 rows: with 17 values that is rows 0 to 14, one per label,
				// and rows 0 and 1 also show the bonus held at 15 and 16.
				for (int row = 0; row < screen.stats.extraValues.length - 2; ++row) {
					StringBuffer line = new StringBuffer();
					switch (row) {
					case 0:
						line.append(UiMessages.attackSpeedLabel);
						break;
					case 1:
						line.append(UiMessages.castSpeedLabel);
						break;
					case 2:
						line.append(UiMessages.CritAttackLabel);
						break;
					case 3:
						line.append(UiMessages.BreakArmorAttackLabel);
						break;
					case 4:
						line.append(UiMessages.BleedLabel);
						break;
					case 5:
						line.append(UiMessages.DrainHpLabel);
						break;
					case 6:
						line.append(UiMessages.DrainForceLabel);
						break;
					case 7:
						line.append(UiMessages.PhysicalReductionLabel);
						break;
					case 8:
						line.append(UiMessages.SpiritReductionLabel);
						break;
					case 9:
						line.append(UiMessages.reduceTechniqueDamageLabel);
						break;
					case 10:
						line.append(UiMessages.AntiKnockbackLabel);
						break;
					case 11:
						line.append(UiMessages.AntiFreezeLabel);
						break;
					case 12:
						line.append(UiMessages.AntiSleepLabel);
						break;
					case 13:
						line.append(UiMessages.ResistBlindLabel);
						break;
					case 14:
						line.append(UiMessages.AntiDetainLabel);
					}

					// Rows are coloured by group: 0-1 are plain numbers with a bonus, while 2-4,
					// 5-6, 7-9 and 10-14 are percentages, each group in its own colour.
					if (row < 2) {
						line.append(screen.stats.extraValues[row]).append("(+")
								.append(screen.stats.extraValues[row + 15])
								.append(")");
						text.append(RichText.colorTag(16777215, line.toString()));
					} else if (row < 5) {
						line.append(screen.stats.extraValues[row]).append("%");
						text.append(RichText
								.colorTag(16776960, line.toString()));
					} else if (row < 7) {
						line.append(screen.stats.extraValues[row]).append("%");
						text.append(RichText
								.colorTag(16711935, line.toString()));
					} else if (row < 10) {
						line.append(screen.stats.extraValues[row]).append("%");
						text.append(RichText
								.colorTag(65280, line.toString()));
					} else if (row < 15) {
						line.append(screen.stats.extraValues[row]).append("%");
						text.append(RichText
								.colorTag(16736512, line.toString()));
					}

					// "/m" separates lines, so it is left off after the last row.
					if (row != screen.stats.extraValues.length - 3) {
						text.append("/m");
					}
				}

				MessageBox.getInstance().showError(text.toString());
				WidgetStack.getInstance().addWidget(MessageBox.getInstance());
				// Layer 9 with cursor 8 makes render() skip the arrows while the message is open.
				super.layer = 9;
				this.savedCursor = (byte) this.cursor;
				this.cursor = 8;
				return;
			}

			if (keyCode == 11) {
				super.zOrder = super.layer;
				CharacterScreen screen = this;
				// A new menu on each open, sized to the skill count; drawItem paints its rows
				// because this screen is set as the painter.
				screen.dialog = new ScrollableMenu();
				screen.dialog.init(SkillManager.getInstance().getCount(), 200,
						false, false);
				screen.dialog.setItemPainter(screen);
				WidgetStack.getInstance().addWidget(screen.dialog);
				// Layer 7 with cursor 2 lets drawItem paint and hides the arrows.
				super.layer = 7;
				this.savedCursor = (byte) this.cursor;
				this.cursor = 2;
				return;
			}

			// A key that maps to 0 leaves the screen from either layer.
			if (MenuScreen.getByteForCode(keyCode) == 0) {
				this.releaseData();
				this.pop();
				return;
			}
		}

		// In layers 7, 8 and 9, any result code other than 2 closes the overlay.
		Result dialogResult = WidgetStack.getInstance().dispatchKey(keyCode);
		switch (super.layer) {
		case 7:
			// Pressing 11 again also closes the list, restoring the saved cursor and layer.
			if (dialogResult.code != 2 || keyCode == 11) {
				WidgetStack.getInstance().removeTop();
				this.cursor = this.savedCursor;
				super.layer = super.zOrder;
				return;
			}
			return;

		case 8:
			if (dialogResult.code != 2) {
				WidgetStack.getInstance().removeTop();
				break;
			}
			return;

		case 9:
			// Pressing 12 again also closes the extras message.
			if (dialogResult.code != 2 || keyCode == 12) {
				WidgetStack.getInstance().removeTop();
				this.cursor = this.savedCursor;
				super.layer = super.zOrder;
				return;
			}
			return;

		case 101:
			Result result = dialogResult;
			int key = keyCode;
			CharacterScreen screen = this;
			// While a hint box (top kind 0) is up, keys only close it on code 1, and no row action
			// runs.
			if (WidgetStack.getInstance().getTopKind() == 0) {
				if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
				}

				return;
			}

			// Key 5 explains the row: row 1 gets the summary, every other row its hint.
			if (key == 5) {
				if (screen.cursor == 1) {
					screen.showSummary();
					return;
				}

				MessageBox.getInstance().showError(
						screen.statHints[screen.cursor]);
				WidgetStack.getInstance().addWidget(MessageBox.getInstance());
				return;
			}

			// On a stat row, key 21 asks to confirm the allocation; on other rows it opens the
			// summary or a number entry for a threshold.
			if (key == 21) {
				int hintIndex;
				if (screen.cursor != 0 && screen.cursor != 3
						&& screen.cursor != 4 && screen.cursor != 6) {
					StringBuffer hint;
					if (screen.cursor == 1) {
						screen.showSummary();
					} else if (screen.cursor == 5) {
						// The entry starts at the current threshold; confirming it in layer 108
						// stores the new value.
						NumericEntry.getInstance().startMode(
										GameSettings2.getInstance().getLimitA(),
										99, (byte) 1);
						WidgetStack.getInstance().addWidget(
								NumericEntry.getInstance());
						screen.layer = 108;
					} else if (screen.cursor == 7) {
						NumericEntry.getInstance().startMode(
										GameSettings2.getInstance().getLimitB(),
										99, (byte) 1);
						WidgetStack.getInstance().addWidget(
								NumericEntry.getInstance());
						screen.layer = 108;
					} else {
						hintIndex = screen.cursor;
						(hint = new StringBuffer()).append("");
						if (hintIndex <= 0) {
							hint.append(screen.statHints[hintIndex]);
						} else if (hintIndex > 1) {
							hint.append(screen.statHints[hintIndex - 1]);
						}

						MessageBox.getInstance().showError(hint.toString());
						WidgetStack.getInstance().addWidget(
								MessageBox.getInstance());
					}

					return;
				}

				// The confirm dialog appears only when the pool in statValues[17] no longer equals
				// createInfo().hit; otherwise the key does nothing.
				if (screen.stats.statValues[17] != screen
						.player.createInfo().hit) {
					MessageBox.getAltInstance().showOptions(
							UiMessages.needIncreasePointsConfirm);
					WidgetStack.getInstance().addWidget(
							MessageBox.getAltInstance());
					screen.layer = 104;


					return;
				}
				return;
			} else {
				if (key == 22) {
					// Key 22 calls saveTimings and returns to browse layer 102.
					GameSettings2.getInstance().saveTimings();
					screen.layer = 102;
					return;
				}

				// Up skips row 2, jumping from 3 to 1; at row 0 it leaves editing for layer 102.
				if (key == 3) {
					if (screen.cursor == 3) {
						screen.cursor = 1;
					} else if (screen.cursor > 0) {
						--screen.cursor;
					} else {
						screen.layer = 102;
					}
					return;
				}

				// Down mirrors this, going from 1 to 3 and stopping at 7.
				if (key == 1) {
					if (screen.cursor == 1) {
						screen.cursor = 3;
					} else if (screen.cursor < 7) {
						++screen.cursor;
					}
				} else {
					int limit;
					// Key 0 returns one pending point to the pool, and only while the row has any
					// pending points, so a stat never drops below its loaded value. On a threshold
					// row it lowers the value by 10, floored at 0: 15 gives 5, 8 gives 0.
					if (key == 0) {
						if (screen.cursor == 0) {
							screen.repeatArmed = true;
							if (screen.allocatedPoints[0] > 0) {
								--screen.allocatedPoints[0];
								++screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 3) {
							screen.repeatArmed = true;
							if (screen.allocatedPoints[1] > 0) {
								--screen.allocatedPoints[1];
								++screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 4) {
							screen.repeatArmed = true;
							if (screen.allocatedPoints[2] > 0) {
								--screen.allocatedPoints[2];
								++screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 6) {
							screen.repeatArmed = true;
							if (screen.allocatedPoints[3] > 0) {
								--screen.allocatedPoints[3];
								++screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 5) {
							if ((limit = GameSettings2.getInstance().getLimitA()) > 10) {
								GameSettings2.getInstance()
										.setLimitA(limit - 10);
								return;
							}
							GameSettings2.getInstance().setLimitA(0);
							return;
						}
						if (screen.cursor == 7) {
							if ((limit = GameSettings2.getInstance().getLimitB()) > 10) {
								GameSettings2.getInstance()
										.setLimitB(limit - 10);
								return;
							}
							GameSettings2.getInstance().setLimitB(0);
							return;
						}
						return;
					} else if (key == 2) {
						if (screen.cursor == 0) {
							screen.repeatArmed = true;
							if (screen.stats.statValues[17] > 0) {
								++screen.allocatedPoints[0];
								--screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 3) {
							screen.repeatArmed = true;
							if (screen.stats.statValues[17] > 0) {
								++screen.allocatedPoints[1];
								--screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 4) {
							screen.repeatArmed = true;
							if (screen.stats.statValues[17] > 0) {
								++screen.allocatedPoints[2];
								--screen.stats.statValues[17];
							}
							return;
						}

						if (screen.cursor == 6) {
							screen.repeatArmed = true;
							if (screen.stats.statValues[17] > 0) {
								++screen.allocatedPoints[3];
								--screen.stats.statValues[17];
							}
							return;
						}
						if (screen.cursor == 5) {
							if ((limit = GameSettings2.getInstance().getLimitA()) < 90) {
								GameSettings2.getInstance()
										.setLimitA(limit + 10);
								return;
							}
							GameSettings2.getInstance().setLimitA(100);
							return;
						}
						if (screen.cursor == 7) {

							if ((limit = GameSettings2.getInstance().getLimitB()) < 90) {
								GameSettings2.getInstance()
										.setLimitB(limit + 10);
								return;
							}
							GameSettings2.getInstance().setLimitB(100);
							return;
						}
					}
				}

				return;
			}

		case 102:
			int pressedKey = keyCode;
			// In browse layer 102, key 22 leaves the screen; 5, 21 and 1 enter edit layer 101 with
			// the cursor unchanged; and 2 opens ItemScreen2.
			CharacterScreen self = this;
			if (pressedKey == 22) {
				self.releaseData();
				self.pop();
				return;
			}

			if (pressedKey == 5 || pressedKey == 21 || pressedKey == 1) {
				self.layer = 101;

				return;
			}

			if (pressedKey == 2) {
				self.forward(new ItemScreen2());
			}
			return;

		case 103:
			if (dialogResult.code == 1) {
				WidgetStack.getInstance().removeTop();
				break;
			}
			return;

		case 104:
			if (dialogResult.code == 0) {
				// Confirming with nothing pending leaves the dialog open.
				if (this.allocatedPoints[0] == 0 && this.allocatedPoints[1] == 0 && this.allocatedPoints[2] == 0 && this.allocatedPoints[3] == 0) {
					return;
				}

				// Cleared before sending, so update() waits for the reply to set it again.
				PacketRouter.getInventoryState().hasStateFlag = false;
				Connection2 sender = PacketRouter.getInventoryState();
				short point0 = this.allocatedPoints[0];
				short point1 = this.allocatedPoints[1];
				short point3 = this.allocatedPoints[3];
				short point2 = this.allocatedPoints[2];
				Packet packet;
				(packet = new Packet()).setCommand(2);
				packet.setBody(new byte[8]);
				packet.writeShort(point0);
				packet.writeShort(point1);
				packet.writeShort(point3);
				packet.writeShort(point2);
				sender.send(packet);
				WidgetStack.getInstance().removeTop();
				// The pending points stay in allocatedPoints, and the layer stays 104, until
				// update() handles the reply.
				WidgetStack.getInstance().addWidget(new ClearScreen());
				return;
			}
			// Cancelling keeps the pending points and returns to editing.
			if (dialogResult.code == 1) {
				WidgetStack.getInstance().removeTop();
				break;
			}
			return;

		case 108:
			if (dialogResult.code == 1) {
				WidgetStack.getInstance().removeTop();
				break;
			}

			// On confirm, the entered value goes to the threshold of the current row.
			if (dialogResult.code == 0) {
				WidgetStack.getInstance().removeTop();
				if (this.cursor == 5) {
					GameSettings2.getInstance().setLimitA(dialogResult.value);
				} else if (this.cursor == 7) {
					GameSettings2.getInstance().setLimitB(dialogResult.value);
				}
				break;
			}
			return;

		default:
			return;
		}

		super.layer = 101;
	}

	/**
	 * Builds the damage summary from statValues in groups of three starting at 21, where row r
	 * reads 21 + 3r and the slot after it. Rows 0, 2, 3, 4 and 5 show a min-max range (row 3 reads
	 * 30 and 31), row 1 shows only its coloured label, and row 6 fills perSecondLasts with slots
	 * 39 and 40.
	 */
	private void showSummary() {
		StringBuffer buffer;
		(buffer = new StringBuffer()).append("");

		for (int row = 0; row < 7; ++row) {
			switch (row) {
			case 0:
				buffer.append(UiMessages.physicalDamageLabel);
				break;
			case 1:
				buffer.append("/m");
				buffer.append(RichText.colorTag(16771954,
						UiMessages.techniqueDamageLabel));
				break;
			case 2:
				buffer.append("/m");
				buffer.append(UiMessages.spiritualDamageLabel);
				break;
			case 3:
				buffer.append("/m");
				buffer.append(UiMessages.fireDamageLabel);
				break;
			case 4:
				buffer.append("/m");
				buffer.append(UiMessages.iceDamageLabel);
				break;
			case 5:
				buffer.append("/m");
				buffer.append(UiMessages.lightningDamageLabel);
				break;
			case 6:
				buffer.append("/m");
				buffer.append(UiMessages.poisonDamageLabel);
			}

			if (row < 6) {
				if (row != 1) {
					int index = 21 + row * 3;
					String range = new StringBuffer(
							String.valueOf(this.stats.statValues[index]))
							.append("-")
							.append(this.stats.statValues[index + 1])
							.toString();
					if (row == 3) {
						buffer.append(RichText.colorTag(14698240, range));
					} else if (row == 5) {
						buffer.append(RichText.colorTag(15050515, range));
					} else {
						buffer.append(range);
					}
				}
			} else {
				int index = 21 + row * 3;
				buffer.append(RichText.colorTag(2616135, Result
						.fillIntArray(UiMessages.perSecondLasts, new int[] {
								this.stats.statValues[index],
								this.stats.statValues[index + 1] })));
			}
		}

		MessageBox.getInstance().showError(buffer.toString());
		WidgetStack.getInstance().addWidget(MessageBox.getInstance());
	}

	// 渲染
	public final void render(Graphics graphics) {
		graphics.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		Graphics g = graphics;
		CharacterScreen screen = this;
		// The strip is highlighted only in browse layer 102.
		UiRenderer.drawItemStrip(g, super.layer == 102);
		g.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		String playerName = this.player.createInfo().name;
		byte grade = this.player.createInfo().grade;
		Graphics canvas = g;
		CharacterScreen panel = screen;
		UiRenderer.drawBorderedBox(canvas, 8, 25, 225, 262);
		GraphicsUtil.fillRectClipped(canvas, 9, 26, 223, 43,
				1646621);
		UiRenderer.drawBorderedBox(canvas, 8, 25, 225, 45);
		canvas.setColor(1251604);
		canvas.drawLine(8, 70, 231, 70);
		canvas.drawLine(12, 111, 221, 111);
		canvas.drawLine(12, 166, 221, 166);
		canvas.drawLine(12, 223, 221, 223);
		// With source kind -1 the name is drawn alone, lower down; otherwise the name moves up and
		// the bracketed source name goes beneath it.
		if (PacketRouter.getCameraState().sourceKind == -1) {
			GraphicsUtil.drawString(canvas, playerName, 21, 42, Unit
					.getRankColor(grade));
		} else {

			GraphicsUtil.drawString(canvas, playerName, 21, 30, Unit
					.getRankColor(grade));
			canvas.setColor(3368703);
			StringBuffer teamLabel;
			(teamLabel = new StringBuffer()).append("");
			teamLabel.append(new StringBuffer("[").append(PacketRouter.getCameraState().sourceName).append(
					"]").toString());
			canvas.drawString(teamLabel.toString(), 21, 47, 20);
		}
		canvas.setColor(2305320);
		canvas.fillRect(15, 75, 77, 19);
		canvas.fillRect(15, 115, 77, 19);
		canvas.fillRect(15, 175, 77, 19);
		canvas.fillRect(15, 197, 77, 19);
		canvas.setColor(12630188);
		canvas.drawRect(15, 75, 77, 19);
		canvas.drawRect(15, 115, 77, 19);
		canvas.drawRect(15, 175, 77, 19);
		canvas.drawRect(15, 197, 77, 19);
		UiAssets.drawFontText(canvas, 1, 19, 79);
		// Each stat box shows the loaded value plus pending points, so spending shows at once,
		// before anything is sent.
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[7]
				+ panel.allocatedPoints[0], 88, 80);
		UiAssets.drawFontText(canvas, 0, 19, 119);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[8]
				+ panel.allocatedPoints[1], 88, 120);
		UiAssets.drawFontText(canvas, 6, 19, 179);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[10]
				+ panel.allocatedPoints[2], 88, 180);
		UiAssets.drawFontText(canvas, 7, 19, 201);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[9]
				+ panel.allocatedPoints[3], 88, 203);
		UiAssets.drawBFrame(canvas, grade, 128, 34, 20);
		UiAssets.drawFontText(canvas, 18, UiRenderer
				.drawNumber(canvas, 0, panel.stats.statValues[1], 186, 37) + 1, 35);
		UiAssets.drawFontText(canvas, 11, 117, 51);
		UiRenderer.drawClock(canvas, 0, panel
				.stats.statValues[2], panel.stats.statValues[3], 186, 54, 16777215);
		UiAssets.drawFontText(canvas, 12, 105, 76);
		// A value in statValues[20] other than 0 or 1 selects style [20]-1 and draws one pixel
		// higher. arrowRightX follows the end of this number so the row-1 arrow tracks its width.
		if (panel.stats.statValues[20] != 0
				&& panel.stats.statValues[20] != 1) {
			panel.arrowRightX = 7 + UiRenderer.drawSeparatedNumber(canvas,
					panel.stats.statValues[20] - 1, panel
							.stats.statValues[18], panel.stats.statValues[19], 162,
					78);
		} else {
			panel.arrowRightX = 7 + UiRenderer.drawSeparatedNumber(canvas, 0, panel
					.stats.statValues[18], panel.stats.statValues[19], 162, 79);
		}

		UiAssets.drawFontText(canvas, 19, 105, 93);
		UiAssets.drawFontText(canvas, 13, 105, 133);
		UiRenderer.drawNumber(canvas, 0, panel
				.stats.statValues[4], 162, 136);
		UiAssets.drawFontText(canvas, 8, 105, 118);
		UiRenderer.drawNumber(canvas, 0, panel
				.stats.statValues[5], 162, 121);
		UiAssets.drawFontText(canvas, 9, 105, 148);
		UiAssets.drawSymbol(canvas, 0, UiRenderer.drawNumber(
				canvas, 0, panel.stats.statValues[6], 162, 151), 150);
		canvas.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		int maxHp = panel.stats.statValues[15];
		int maxMp = panel.stats.statValues[16];
		// Drawing also clamps the sprite's current totals down to the maxima from stats.
		if (panel.player.getSprite().getTotalA() > maxHp) {
			panel.player.getSprite().setTotalA(maxHp);
		}

		if (panel.player.getSprite().getTotalC() > maxMp) {
			panel.player.getSprite().setTotalC(maxMp);
		}

		int hp;
		// Negative values are shown as 0.
		if ((hp = panel.player.getSprite().getTotalA()) < 0) {
			hp = 0;
		}

		int mp;
		if ((mp = panel.player.getSecondaryCount()) < 0) {
			mp = 0;
		}

		AudioManager.drawMeter(canvas, 105, 185, 100, hp,
				maxHp, true, true);
		// Each marker sits at 105 plus its threshold on a 100-pixel bar, so the range 0 to 100
		// spans the bar.
		drawMarker(canvas, 0, 105 + GameSettings2
				.getInstance().getLimitA(), 185);
		AudioManager.drawMeterAlt(canvas, 105, 207, 100,
				mp, maxMp, true, true);
		drawMarker(canvas, 1, 105 + GameSettings2
				.getInstance().getLimitB(), 207);
		// Centres hp/max in the 100-pixel bar at 7 pixels per character, with the slash counting
		// as one: 350/1200 is 8 characters or 56 pixels, so x = 105 + 22 = 127.
		int digits = Utils.digitCount(hp) + Utils
				.digitCount(panel.stats.statValues[15]) + 1;
		int textX = 105 + (100 - digits * 7) / 2;
		UiRenderer.drawSlashedNumber(canvas, 0, hp, panel
				.stats.statValues[15], textX, 175);
		digits = Utils.digitCount(mp) + Utils.digitCount(panel
				.stats.statValues[16]) + 1;
		textX = 105 + (100 - digits * 7) / 2;
		UiRenderer.drawSlashedNumber(canvas, 0, mp, panel
				.stats.statValues[16], textX, 197);
		canvas.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		UiAssets.drawFontText(canvas, 5, 105, 225);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[11], 135, 237);
		UiAssets.drawFontText(canvas, 3, 167, 225);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[12], 196, 237);
		UiAssets.drawFontText(canvas, 2, 105, 248);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[13], 135, 260);
		UiAssets.drawFontText(canvas, 4, 167, 248);
		UiRenderer.drawNumberRightAligned(canvas, 0, panel
				.stats.statValues[14], 196, 260);
		canvas.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		canvas.setColor(2305320);
		canvas.fillRect(15, 238, 77, 32);
		canvas.setColor(12630188);
		canvas.drawRect(15, 238, 77, 32);
		canvas.setColor(1646621);
		canvas.drawLine(28, 238, 82, 238);
		UiAssets.drawFontText(canvas, 10, 30, 233);
		// Centres the free pool in 64 pixels starting at x 22: a 2-digit pool takes 14 pixels,
		// giving x = 22 + 25 = 47.
		textX = 22 + (64 - Utils
				.digitCount(panel.stats.statValues[17]) * 7) / 2;
		UiRenderer.drawNumber(canvas, 0, panel
				.stats.statValues[17], textX, 254);
		canvas.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		UiAssets.drawPromptBackdrop(canvas, 105, 269, 0, 78, 112, 12);

		UiRenderer.drawNotice(g);
		// Arrows are drawn only outside browse layer 102.
		if (super.layer != 102) {
			Graphics arrowGraphics = graphics;
			CharacterScreen owner = this;
			int arrowX = 0;
			int arrowY = 0;
			switch (owner.cursor) {
			case 0:
				arrowX = 8;
				arrowY = 80;
				owner.arrowRightX = 94;
				break;
			case 1:
				arrowX = 96;
				arrowY = 77;
				break;
			case 2:
			// Overlay cursors skip the arrows and only paint widgets.
			case 8:
				this.slotIndex = 0;
				WidgetStack.getInstance().paintAll(graphics);
				return;
			case 3:
				arrowX = 8;
				arrowY = 120;
				owner.arrowRightX = 94;
				break;
			case 4:
				arrowX = 8;
				arrowY = 180;
				owner.arrowRightX = 94;
				break;
			case 5:
				arrowX = 96;
				arrowY = 184;
				owner.arrowRightX = 213;
				break;
			case 6:
				arrowX = 8;
				arrowY = 202;
				owner.arrowRightX = 94;
				break;
			case 7:
				arrowX = 96;
				arrowY = 206;
				owner.arrowRightX = 213;
			}

			UiAssets.drawDirArrow(arrowGraphics, 2, arrowX - UiAssets.flag,
					arrowY);
			UiAssets.drawDirArrow(arrowGraphics, 3, owner.arrowRightX + UiAssets.flag,
					arrowY);
			arrowGraphics.setClip(0, 0, GameConfig.screenWidth,
					GameConfig.screenHeight);
			// flag moves by level each frame, and level flips sign every mode frames, so the two
			// arrows drift apart and back.
			if (++UiAssets.phase == UiAssets.mode) {
				UiAssets.level = (byte) (-UiAssets.level);
				UiAssets.phase = 0;
			}

			UiAssets.flag += UiAssets.level;
		}

		// slotIndex must be 0 before painting so that drawItem's slot scan starts from the first
		// slot.
		this.slotIndex = 0;
		WidgetStack.getInstance().paintAll(graphics);
	}

	/**
	 * Draws a 5 by 9 pixel marker at x as four columns, each shifted one pixel right. Every column
	 * sets dots at its top and bottom and a 7-pixel line one pixel to the right, and later columns
	 * overdraw earlier ones. Kind 0, used on the HP bar, takes the first colour; any other kind
	 * takes the second.
	 */
	private static void drawMarker(Graphics graphics, int kind, int x, int y) {
		graphics.setClip(0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight);
		int color;
		if (kind == 0) {
			color = 3997696;
		} else {
			color = 67138;
		}

		for (int column = 0; column < 4; ++column) {
			if (column < 2) {
				graphics.setColor(color);
			} else if (column == 2) {
				graphics.setColor(11163140);
			} else {
				graphics.setColor(16762368);
			}

			graphics.drawLine(x, y, x, y);
			graphics.drawLine(x + 1, y + 1, x + 1, y + 1 + 6);
			graphics.drawLine(x, y + 8, x, y + 8);
			++x;
		}

	}

	/**
	 * Paints one skill-list row, and only while cursor is 2. Each call resumes the scan at
	 * slotIndex and skips empty slots among the first 6, so row r shows the r-th non-empty slot,
	 * provided rows paint in order after render() resets slotIndex. The icon uses slotIndex - 1,
	 * the slot just found; the numbers come from statValues at 42 + 3 * row.
	 */
	public final void drawItem(Graphics graphics, int row, int x, int y) {
		if (this.cursor == 2) {
			graphics.setColor(16777215);
			x += 5;
			Cooldown slot = null;

			while (slot == null && this.slotIndex < 6) {
				slot = SkillManager.getInstance().getSlot(this.slotIndex);
				++this.slotIndex;
			}

			if (slot != null) {
				graphics.drawImage(SkillManager.getInstance().getIcon(
						this.slotIndex - 1), x + 2, y, 20);
				NameTable2.getInstance();
				int index = 42 + row * 3;
				int numberX = x + 32;
				int numberY = y + Utils.font.getBaselinePosition() + 2
						- UiAssets.digitSize[1];
				int end;
				// Skills whose first effect id is 3 show a value and a symbol, the two labels,
				// then a duration from index + 1; other skills show a range from index to index +
				// 1. Nothing is drawn while statValues[index] is 0 or less.
				if (slot.owner.effectIds.length > 0
						&& slot.owner.effectIds[0] == 3) {
					if (this.stats.statValues[index] > 0) {
						// As on the level row, index + 2 other than 0 or 1 selects digit style
						// index + 2 - 1; otherwise style 0 is used.
						if (this.stats.statValues[index + 2] != 0
								&& this.stats.statValues[index + 2] != 1) {
							end = UiRenderer.drawNumber(graphics,
									this.stats.statValues[index + 2] - 1,
									this.stats.statValues[index], numberX, numberY);
						} else {
							end = UiRenderer.drawNumber(graphics,
									0, this.stats.statValues[index], numberX, numberY);
						}

						if (this.stats.statValues[index + 2] != 0
								&& this.stats.statValues[index + 2] != 1) {
							end = UiAssets.drawSymbol(graphics,
									this.stats.statValues[index + 2] - 1, end,
									numberY);
						} else {
							end = UiAssets.drawSymbol(graphics,
									0, end, numberY);
						}

						graphics.setClip(0, 0, GameConfig.screenWidth,
								GameConfig.screenHeight);
						graphics.setColor(2616135);
						graphics.drawString(UiMessages.secondsComma,
								end, y + 1, 20);
						// x moves two chineseCharWidth units past each label before the next piece
						// is drawn.
						end += 2 * Utils.chineseCharWidth;
						graphics.drawString(UiMessages.lastsLabel,
								end, y + 1, 20);
						end += 2 * Utils.chineseCharWidth;
						end = UiRenderer.drawNumber(graphics,
								this.stats.statValues[index + 2] - 1,
								this.stats.statValues[index + 1], end, numberY);
						graphics.setClip(0, 0, GameConfig.screenWidth,
								GameConfig.screenHeight);
						graphics.setColor(2616135);
						graphics.drawString(UiMessages.secondsLabel,
								end + 1, y + 1, 20);
					}
				} else if (this.stats.statValues[index] > 0) {
					if (this.stats.statValues[index + 2] != 0
							&& this.stats.statValues[index + 2] != 1) {
						end = UiRenderer.drawNumber(graphics,
								this.stats.statValues[index + 2] - 1,
								this.stats.statValues[index], numberX, numberY);
					} else {
						end = UiRenderer.drawNumber(graphics,
								0, this.stats.statValues[index], numberX, numberY);
					}

					// digitSize[0] adds one digit's width of space before the minus sign and again
					// after it.
					numberX = end + UiAssets.digitSize[0];
					if (this.stats.statValues[index + 2] != 0
							&& this.stats.statValues[index + 2] != 1) {
						end = UiAssets.drawMinus(graphics,
								this.stats.statValues[index + 2] - 1, numberX,
								numberY);
					} else {
						end = UiAssets.drawMinus(graphics,
								0, numberX, numberY);
					}

					numberX = end + UiAssets.digitSize[0];
					if (this.stats.statValues[index + 2] != 0
							&& this.stats.statValues[index + 2] != 1) {
						UiRenderer.drawNumber(graphics,
								this.stats.statValues[index + 2] - 1,
								this.stats.statValues[index + 1], numberX, numberY);
					} else {
						UiRenderer.drawNumber(graphics,
								0, this.stats.statValues[index + 1], numberX, numberY);
					}
				}
			}
		}
	}
}
