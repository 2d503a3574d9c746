/*
 * Trade screen where the player offers up to four items and an amount of money and sees the other
 * side's offer. update polls flags set on the shared TradePacket each frame and turns them into
 * dialogs. onKey drives a state machine held in num: 101 edits, 103 shows the shared MessageBox,
 * 111 runs the item picker, 0 shows a closing dialog, and returnState waits after confirming. The
 * same TradePacket object is the Connection2 that sends the offer, confirm and leave packets, and
 * enter must run first because it fetches it and allocates slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamEditScreen2 extends UiNode {

	private TradePacket state;
	private static String title;

	public static byte bgBank;
	private static byte bgFrame, bgSet;
	/**
	 * Index within the active row: 0–3 for the item rows, 0–2 for the three money fields;
	 * clampCursor restores this after mode or column changes.
	 */
	private int cursorColumn;
	/**
	 * Active row: 0 browses the other side's items, 1 edits own slots, 2 edits money.
	 */
	private int mode;
	/**
	 * Money in three fields, weighted 10000, 100 and 1 by getTotalValue.
	 */
	private int valueHigh, valueMid, valueLow;
	private InventoryItem[] slots;
	/**
	 * submitted blocks editing once the offer is sent; confirmed is set once the confirm packet
	 * goes out, and flags handled in update clear them again.
	 */
	private boolean submitted, confirmed;
	/**
	 * Items not placed in slots; built on the first pick and passed to each picker.
	 */
	private Inventory storage;
	private SelectScreen subState;
	private byte menuState = 0;
	/**
	 * num value used after a confirmed player leaves; no branch in onKey handles it, so keys are
	 * ignored there.
	 */
	private byte returnState = 1;
	private byte num;
	private MessageBox dialog;

	/**
	 * Flags are checked in order and each clears itself, so a later block in the same frame
	 * overrides num set by an earlier one, e.g. hasCancel after hasFlag ends in num 0.
	 */
	public final void update() {
		if (num == 111) {
			subState.update();
		}

		if (state.hasReady) {
			state.hasReady = false;
			dialog = new MessageBox();
			dialog.showError(UiMessages.tradeLeftSelf);
			num = 0;
		} else if (state.hasStart) {
			state.hasStart = false;
			dialog = new MessageBox();
			dialog.showError(UiMessages.tradeOpponentLeft);
			num = 0;
		}

		if (state.hasFlag) {
			state.hasFlag = false;
			if (state.flagKind > 0) {
				submitted = false;
				confirmed = false;
				MessageBox.getInstance().showError(state.flagText);
				state.flagText = null;
				num = 103;
			}
		}

		if (state.hasEnd) {
			state.hasEnd = false;
			if (state.endKind == 4) {
				confirmed = false;
				MessageBox.getInstance().showError(state.cancelText);
				state.cancelText = null;
				num = 103;
			}
		}

		if (state.hasCancel) {
			state.hasCancel = false;
			// Values other than 0, 1 and 2 leave the message empty; in every case num 0 makes the
			// dialog's code 1 close the screen.
			byte result = state.cancelKind;
			StringBuffer msg = new StringBuffer();
			if (result == 0) {
				msg.append(UiMessages.tradeSuccess);
			} else if (result == 1) {
				msg.append(UiMessages.tradeFailedSelfBagFull);
			} else if (result == 2) {
				msg.append(UiMessages.tradeFailedOpponentBagFull);
			}
			dialog = new MessageBox();
			dialog.showError(msg.toString());
			num = 0;
		}
	}

	/**
	 * Clears the static opponent name before popping so a later session does not show it.
	 */
	private void closeScreen() {
		title = null;
		pop();
	}

	/**
	 * Clears ready, start and list data from an earlier session so the first update does not act
	 * on them; editing starts in mode 1 on own slots.
	 */
	public final void enter() {
		AudioManager.getInstance().setEnabled(true);
		this.state = PacketRouter.getClanState();
		this.state.hasReady = false;
		this.state.hasStart = false;
		this.state.hasList = false;
		this.state.listId = 0;
		this.state.listCount = 0;
		this.state.listItems = null;
		this.cursorColumn = 0;
		this.mode = 1;
		this.valueHigh = 0;
		this.valueMid = 0;
		this.valueLow = 0;
		this.submitted = false;
		this.confirmed = false;
		this.slots = new InventoryItem[4];
		this.storage = null;
		this.subState = null;
		UiRenderer.showNotice(Result.fillStrings(
				UiMessages.pressKeysToOperate,
				new String[] { GameConfig.titleLabel, GameConfig.optionsLabel }));
		num = 101;
	}

	public final void onKey(int kid) {
		if (num == 103) {
			Result r;
			if ((r = MessageBox.getInstance().handleKey(kid)).code == 1) {
				num = 101;
			}
			return;
		} else if (num == 0) {
			if (dialog.handleKey(kid).code == 1) {
				closeScreen();
			}
			return;
		} else if (num == 101) {
			if (kid != 0xFFFFFFFF) {
				int nwseKeys;
				// Keys are read from NodeQueue.getHeadPosY rather than kid; codes 21 and 8 act on
				// the current cell: a tooltip for the other side's item in mode 0, or the picker
				// in mode 1 while not submitted.
				if ((nwseKeys = NodeQueue.getHeadPosY()) == 21 || nwseKeys == 8) {
					if (mode == 0) {
						if (cursorColumn < this.state.listCount) {
							InventoryItem selected = this.state.listItems[cursorColumn];
							MessageBox.getInstance().showWithMode(selected.getTooltip().toString(),
									(byte) 1);
							num = 103;
							return;
						}
					} else if (mode == 1) {
						if (!submitted) {
							if (storage == null) {
								PrimaryList currentList = PrimaryList.getCurrent();
								storage = currentList.filter((ItemFilter) null);
							}
							subState = new TeamConfirmState(this, storage);
							num = 111;
							return;
						}
					}
					return;
				} else {
					// Code 22 always sends command 2834; a confirmed trade then waits in
					// returnState instead of closing.
					if (nwseKeys == 22) {
						Connection2 testConn = this.state;
						Packet packet = new Packet();
						packet.setCommand(2834);
						testConn.send(packet);
						if (confirmed) {
							num = returnState;
							return;
						}
						closeScreen();
						return;
					}
					if (nwseKeys == 1) {
						if (mode > 0) {
							mode--;
							clampCursor();
							return;
						}
					} else if (nwseKeys == 6) {
						if (mode < 2) {
							mode++;
							clampCursor();
							return;
						}
					} else {
						if (nwseKeys == 2) {
							if (cursorColumn > 0) {
								cursorColumn--;
								return;
							}
							return;
						}

						if (nwseKeys == 5) {
							cursorColumn++;
							clampCursor();
							return;
						}

						// Code 35 clears the current cell before submitting: a slot's item goes
						// back to storage, a money field becomes 0.
						if (nwseKeys == 35) {
							if (!submitted) {
								if (mode == 1) {
									if (slots[cursorColumn] == null) {
										return;
									}
									storage.addItem(slots[cursorColumn]);
									slots[cursorColumn] = null;
								} else if (mode == 2) {
									if (cursorColumn == 0) {
										valueHigh = 0;
									} else if (cursorColumn == 1) {
										valueMid = 0;
									} else if (cursorColumn == 2) {
										valueLow = 0;
									}
								}
								return;
							}
							return;
						}

						// Collects non-empty slots in order so the packet holds no gaps; hasFlag
						// is cleared first so an earlier flag is not acted on.
						if (nwseKeys == 42) {
							if (!submitted) {
								submitted = true;
								byte count = 0;
								for (int i = 0; i < 4; i++) {
									if (slots[i] != null) {
										count++;
									}
								}
								short[] ids = new short[count];
								byte[] types = new byte[count];
								byte idx = 0;
								for (int i = 0; i < 4; i++) {
									if (slots[i] != null) {
										ids[idx] = slots[i].getId();
										types[idx] = slots[i].getSlot();
										idx++;
									}
								}
								this.state.hasFlag = false;
								Connection2 conn = this.state;
								int total = getTotalValue();
								byte[] itemTypes = types;
								short[] itemIds = ids;
								byte itemCount = idx;
								int goldBase = total;
								Connection2 testConn = conn;
								// payload: int amount, byte item count, then short id and byte per item
								Packet packet = new Packet();
								packet.setCommand(2824);
								// Body size is 4 for the amount, 1 for the count and 3 per item;
								// two items give 5 + 6 = 11 bytes.
								packet.setBody(new byte[5 + itemCount * 3]);
								packet.writeInt(goldBase);
								packet.writeByte(itemCount);
								for (int i = 0; i < itemCount; i++) {
									packet.writeShort(itemIds[i]);
									packet.writeByte(itemTypes[i]);
								}
								testConn.send(packet);
								return;
							}
						}

						// Code 48 confirms only after submitting and only once; before submitting
						// it falls through and types the digit 0.
						if (nwseKeys == 48) {
							if (submitted) {
								if (!confirmed) {
									confirmed = true;
									this.state.hasEnd = false;
									Connection2 conn2 = this.state;
									Packet packet = new Packet();
									packet.setCommand(2838);
									conn2.send(packet);
									return;
								}
							}
						}

						if (nwseKeys >= 48 && nwseKeys <= 57) {
							if (!submitted) {
								if (mode == 2) {
									if (cursorColumn == 0) {
										// The first field is capped by the player's money, but
										// never above 100000.
										int key = Battlefield.getInstance().getPlayer().getMoney();
										if (key > 100000) {
											key = 100000;
										}
										valueHigh = appendDigit(nwseKeys, valueHigh, key);
									} else if (cursorColumn == 1) {
										valueMid = appendDigit(nwseKeys, valueMid, 99);
									} else if (cursorColumn == 2) {
										valueLow = appendDigit(nwseKeys, valueLow, 99);
									}

									// never offer more than the player owns
									int coins = Battlefield.getInstance().getPlayer().getMoney();
									// If the total exceeds the money, the fields are reset to the
									// money split by 10000 and 100: with 12345 coins, fields 1,
									// 99, 0 give 19900, so they become 1, 23, 45.
									int amount = (valueHigh * 10000) + (valueMid * 100) + valueLow;
									if (amount > coins) {
										valueHigh = coins / 10000;
										valueMid = coins / 100 % 100;
										valueLow = coins % 100;
									}
								}
								return;
							}
							return;
						}
					}
					return;
				}
			}
			return;
		}
		// Picker code 0 swaps: the chosen item leaves storage, the slot's previous item goes back
		// to it, and the choice fills the slot; code 1 just returns to editing.
		if (num == 111) {
			Result result;
			if ((result = subState.handleInput(kid)).code == 0) {
				InventoryItem selectedItem = subState.getSelected();
				storage.reduceById(selectedItem.getId(), selectedItem.getSlot());
				storage.addItem(slots[cursorColumn]);
				slots[cursorColumn] = selectedItem;
				num = 101;
			} else if (result.code == 1) {
				num = 101;
			}
			return;
		}
	}

	private void clampCursor() {
		if (mode == 0 || mode == 1) {
			if (cursorColumn > 3) {
				cursorColumn = 3;
			}
		} else if (mode == 2) {
			if (cursorColumn > 2) {
				cursorColumn = 2;
			}
		}
	}

	/**
	 * Shifts current one decimal place left and adds the digit for key codes 48–57, then caps it:
	 * 12 with key 53 gives 125, capped to 99 for max 99.
	 */
	private static int appendDigit(int keyCode, int current, int max) {
		int digit = keyCode - 48;
		current = current * 10 + digit;
		if (current > max) {
			current = max;
		}
		return current;
	}

	public final void render(Graphics g) {
		if (num == 101) {
			paintMain(g);
			return;
		} else if (num == 103) {
			paintMain(g);
			MessageBox.getInstance().paint(g);
			return;
		} else if (num == 0) {
			dialog.paint(g);
			return;
		} else if (num == returnState) {
			paintMain(g);
			UiRenderer.drawHeaderLeft(g);
			return;
		} else if (num == 111) {
			UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604C6B,
					191);
			UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			subState.render(g);
		}
	}

	/**
	 * Draws the other side's panel on top, the own panel in the middle, and a bottom strip of four
	 * captions.
	 */
	private void paintMain(Graphics g) {
		UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x604C6B,
				191);
		UiRenderer.drawFrameStyle(g, 4, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

		UiRenderer.drawBorderedBox(g, 8, 8, 224, 276);
		paintFrame(g, 12, 17, 216, 102);
		paintSlotPanel(g, 12, 17, 216, 102, false);
		paintFrame(g, 12, 116, 216, 102);
		paintSlotPanel(g, 12, 116, 216, 102, true);
		paintFrame(g, 12, 221, 216, 51);

		int x = 12;
		int y = 221;
		UiAssets.getCaption().drawRegion(g, x + 18, y + 12, 24);
		UiAssets.getCaption().drawRegion(g, x + 19, y + 32, 25);
		UiAssets.getCaption().drawRegion(g, x + 98, y + 12, 26);
		UiAssets.getCaption().drawRegion(g, x + 99, y + 32, 23);
		UiRenderer.drawNotice(g);
		UiAssets.drawHudBars(g);
	}

	/**
	 * The own side takes icon and name from the player and items from slots; the other side uses
	 * the static bgBank, bgSet, bgFrame and title, with items and amount from state.
	 */
	private void paintSlotPanel(Graphics g, int x, int y, int w, int h, boolean isSelf) {
		BattleScene2 player = Battlefield.getInstance().getPlayer();
		if (isSelf) {
			Unit.drawIcon(g, player.createInfo().rankId, player.createInfo().tier,
					player.createInfo().slot, x + 9, y + 9);
		} else {
			Unit.drawIcon(g, bgBank, bgSet, bgFrame, x + 9, y + 9);
		}

		UiAssets.drawPanel(g, x + 43, y + 9, 150, 24, 0x6E5C78);
		GraphicsUtil.drawStringClipped(g, isSelf ? player.createInfo().name : title,
				x + 118, y + 9 + (24 - Utils.fontHeight) / 2, 17, 0xFFFFFF);

		for (int i = 0; i < 4; i++) {
			int slotX = 26 + i * 52;
			int slotY = y + 43;
			UiAssets.getItemsBox().drawRegion(g, slotX, slotY, 8);
			if (isSelf) {
				InventoryItem item = slots[i];
				if (item != null) {
					item.drawWithCount(g, slotX + 13, slotY + 13, item.getSlot(),
							true);
				}
			} else if (i < state.listCount) {
				InventoryItem item = state.listItems[i];
				item.draw(g, slotX + 13, slotY + 13, true);
			}
		}

		int total;
		if (isSelf) {
			total = getTotalValue();
		} else {
			total = state.listId;
		}

		// split the amount into gold, silver and copper, 100 per step
		int copper = total % 100;
		int rem = (total - copper) / 100;
		int silver = rem % 100;
		int gold = (rem - silver) / 100;

		boolean canEdit = isSelf && mode == 2;

		paintTimeField(g, gold, 48, y + 77,
				61, 17, canEdit && cursorColumn == 0);
		UiAssets.getCoinSprite().drawRegion(g, 111,
				y + 82, 0);
		paintTimeField(g, silver, 121, y + 77,
				26, 17, canEdit && cursorColumn == 1);
		UiAssets.getCoinSprite().drawRegion(g, 149,
				y + 82, 1);
		paintTimeField(g, copper, 159, y + 77,
				22, 17, canEdit && cursorColumn == 2);
		UiAssets.getCoinSprite().drawRegion(g, 183,
				y + 82, 2);

		// The cursor outline shows only on the panel matching the mode, with the item's name label
		// drawn below the cell.
		if (mode == 0 && !isSelf) {
			GraphicsUtil.drawRectOutline(g, 26 + 52 * cursorColumn,
					y + 43, 26, 26, 0x00FF00);
			if (cursorColumn < state.listCount) {
				InventoryItem item = state.listItems[cursorColumn];
				paintSlotItem(g, item,
						26 + 52 * cursorColumn, y + 43);
				InventoryItem.drawEmptySlot(g, 26 + 52 * cursorColumn,
						y + 43);
			}
		} else if (mode == 1 && isSelf) {
			GraphicsUtil.drawRectOutline(g, 26 + 52 * cursorColumn,
					y + 43, 26, 26, 0x00FF00);
			InventoryItem item = slots[cursorColumn];
			if (item != null) {
				paintSlotItem(g, item,
						26 + 52 * cursorColumn, y + 43);
				InventoryItem.drawEmptySlot(g, 26 + 52 * cursorColumn,
						y + 43);
			}
		}

		// A submitted own offer, or an other side that has sent its list, is dimmed by a
		// translucent overlay.
		boolean frozen = false;
		if (isSelf) {
			if (submitted) {
				frozen = true;
			}
		} else if (state.hasList) {
			frozen = true;
		}

		if (frozen) {
			UiRenderer.fillTranslucentRect(g, x, y, w, h, 0x47584E, 102);
		}
	}

	private static void paintSlotItem(Graphics g, InventoryItem item, int x,
			int y) {
		x += 13;
		y += 27;
		BannerBox tt;
		(tt = new BannerBox(item.getDisplayName(), x, y,
				item.getColor(), 204)).paint(g);
	}

	/**
	 * Two overlapping fills, one inset horizontally and one vertically, leave the border colour
	 * showing at the corners; the value is right-aligned 8 pixels from the right edge.
	 */
	private static void paintTimeField(Graphics g, int value, int x, int y,
			int w, int h, boolean highlight) {
		GraphicsUtil.fillRectClipped(g, x, y, w, 17,
				highlight ? 0x00FF00 : 0xC0B8AC);
		GraphicsUtil.fillRectClipped(g, x + 2, y + 1, w - 4, 15, 0x32213D);
		GraphicsUtil.fillRectClipped(g, x + 1, y + 2, w - 2, 13, 0x32213D);
		UiRenderer.drawNumberRightAligned(g, 0, value, x + w - 8,
				y + 4);
	}

	  private static void paintFrame(Graphics g, int x, int y, int w, int h)
	   {
	      GraphicsUtil.fillRectClipped(g, 12 + 4, y + 4, 216 - 8, h - 8,
	            0x191D19);
	      UiRenderer.drawBorderedBox(g, 12, y, 216, h);
	   }

	public static void setTitle(String s) {
		title = s;
	}

	/**
	 * valueMid and valueLow stay at most 99, so the three weights never overlap.
	 */
	private int getTotalValue() {
		return valueHigh * 10000 + valueMid * 100 + valueLow;
	}

	public static void setBgFrame(byte v) {
		bgFrame = v;
	}

	public static void setBgSet(byte v) {
		bgSet = v;
	}
}
