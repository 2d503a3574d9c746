/*
 * Drives a paged item screen as a state machine on the inherited layer field: 102 browses tabs,
 * 100 waits for a page listing, 107 and 101 pick an item from the received inventory, 104 and 111
 * confirm, 106 waits for the turn reply, and 103 shows an error. enter builds the sprite frames
 * and calls sendSelection, which sends a command-1344 packet and waits at 100. update polls flags
 * on the shared TurnPacket and hands off to reset or to the reply dialogs. onKey moves between
 * states, and render draws the current page under the widget stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignScreen3 extends UiNode {
	/**
	 * Flat slot number sent to the server, computed as tabIndex * 5 plus the selected index.
	 */
	private byte slotIndex = 0;
	/**
	 * Choice forwarded by sendTurn; it defaults to 1 and handleChoice sets it back to 1 for items
	 * that are not bound low-slot ones.
	 */
	private byte pendingChoice = 1;
	/**
	 * Static, so the loaded sheets are shared by later enter calls until the exit key in onKey
	 * nulls them.
	 */
	private static SpriteSheet normalLayout;
	private static SpriteSheet selectedLayout;
	private ItemTooltip gameMenu;
	private ItemTooltip listMenu;
	private Inventory state;
	private SpriteFrame[][] leftSlots;
	private SpriteFrame[][] rightSlots;
	private byte[] key = new byte[]{21, -4, -3, -20, -17, -16};
	/**
	 * Shared packet state whose ready, responded, responseCode, responseText and inventory fields
	 * carry server replies polled by update.
	 */
	private TurnPacket engine = PacketRouter.getGroupState();
	private byte tabIndex = 0;
	private MessageBox messageBox;
	private boolean confirming;

	public final void enter() {
		AudioManager.getInstance().setEnabled(true);
		this.state = new Inventory((short)42);
		this.gameMenu = new ItemTooltip(this, this.state, true);
		UiRenderer.setItems(this.key);
		this.tabIndex = UiRenderer.getPage();
		// Builds both sheets only once; both reference the same image and differ only in their
		// region tables.
		if (normalLayout == null) {
			normalLayout = new SpriteSheet();
			selectedLayout = new SpriteSheet();
			normalLayout.image = UiAssets.loadUiImage("consignmenu");
			selectedLayout.image = normalLayout.image;
			// Twenty four-value regions, one per frame id 0 to 19.
			short[][] regions = new short[][]{
				{12, 1, 28, 11},
				{62, 1, 28, 11},
				{114, 1, 27, 11},
				{162, 1, 33, 11},
				{115, 40, 24, 11},
				{114, 66, 27, 11},
				{165, 66, 29, 11},
				{266, 66, 28, 11},
				{212, 66, 36, 11},
				{61, 66, 33, 11},
				{159, 40, 38, 11},
				{212, 40, 34, 11},
				{264, 40, 33, 11},
				{16, 65, 18, 11},
				{215, 1, 29, 11},
				{164, 53, 28, 11},
				{217, 53, 24, 11},
				{269, 53, 22, 11},
				{322, 1, 19, 11},
				{317, 13, 29, 13}
			};
			normalLayout.regions = regions;
			// Repeats the first table row for row, with each second value 78 greater, so a frame
			// id picks matching parts of the image in both sheets.
			regions = new short[][]{
				{12, 79, 28, 11},
				{62, 79, 28, 11},
				{114, 79, 27, 11},
				{162, 79, 33, 11},
				{115, 118, 24, 11},
				{114, 144, 27, 11},
				{165, 144, 29, 11},
				{266, 144, 28, 11},
				{212, 144, 36, 11},
				{61, 144, 33, 11},
				{159, 118, 38, 11},
				{212, 118, 34, 11},
				{264, 118, 33, 11},
				{16, 143, 18, 11},
				{215, 79, 29, 11},
				{164, 131, 28, 11},
				{217, 131, 24, 11},
				{269, 131, 22, 11},
				{322, 79, 19, 11},
				{317, 91, 29, 13}
			};
			selectedLayout.regions = regions;
		}

		// The row lengths match the counts set in onKey: pages 0 to 2 hold 5 frames, page 3 holds
		// 3, and pages 4 and 5 hold 2.
		this.leftSlots = new SpriteFrame[6][];
		this.rightSlots = new SpriteFrame[6][];

		for(int row = 0; row < 3; ++row) {
			this.leftSlots[row] = new SpriteFrame[5];
			this.rightSlots[row] = new SpriteFrame[5];
		}

		this.leftSlots[3] = new SpriteFrame[3];
		this.rightSlots[3] = new SpriteFrame[3];
		this.leftSlots[4] = new SpriteFrame[2];
		this.rightSlots[4] = new SpriteFrame[2];
		this.leftSlots[5] = new SpriteFrame[2];
		this.rightSlots[5] = new SpriteFrame[2];
		int[] frameIds = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};

		for(int page = 0; page < 6; ++page) {
			for(int slot = 0; slot < 5; ++slot) {
				// Page 3 takes ids 15 to 17, page 4 takes ids 18 and 19, and page 5 takes 18 and
				// 17. Other pages take page * 5 + slot, so page 2 slot 4 gets id 14. These
				// branches write the same cells on every pass of the slot loop.
				if (page == 3) {
					this.leftSlots[page][0] = new SpriteFrame(normalLayout, frameIds[page * 5]);
					this.rightSlots[page][0] = new SpriteFrame(selectedLayout, frameIds[page * 5]);
					this.leftSlots[page][1] = new SpriteFrame(normalLayout, frameIds[page * 5 + 1]);
					this.rightSlots[page][1] = new SpriteFrame(selectedLayout, frameIds[page * 5 + 1]);
					this.leftSlots[page][2] = new SpriteFrame(normalLayout, frameIds[page * 5 + 2]);
					this.rightSlots[page][2] = new SpriteFrame(selectedLayout, frameIds[page * 5 + 2]);
				} else if (page == 4) {
					this.leftSlots[page][0] = new SpriteFrame(normalLayout, frameIds[18]);
					this.rightSlots[page][0] = new SpriteFrame(selectedLayout, frameIds[18]);
					this.leftSlots[page][1] = new SpriteFrame(normalLayout, frameIds[19]);
					this.rightSlots[page][1] = new SpriteFrame(selectedLayout, frameIds[19]);
				} else if (page == 5) {
					this.leftSlots[page][0] = new SpriteFrame(normalLayout, frameIds[18]);
					this.rightSlots[page][0] = new SpriteFrame(selectedLayout, frameIds[18]);
					this.leftSlots[page][1] = new SpriteFrame(normalLayout, frameIds[17]);
					this.rightSlots[page][1] = new SpriteFrame(selectedLayout, frameIds[17]);
				} else {
					this.leftSlots[page][slot] = new SpriteFrame(normalLayout, frameIds[page * 5 + slot]);
					this.rightSlots[page][slot] = new SpriteFrame(selectedLayout, frameIds[page * 5 + slot]);
				}
			}
		}

		UiRenderer.setCount(5);
		UiRenderer.setSelectedIndex((byte)-1);
		this.layer = 102;
		// Sets layer 102 first so that sendSelection saves it in zOrder, and reset later returns
		// to tab browsing.
		this.sendSelection();
	}

	private void sendSelection() {
		// Shows gameMenu with a ClearScreen over it while the listing is pending; reset later
		// replaces both with listMenu.
		WidgetStack.getInstance().clear();
		WidgetStack.getInstance().addWidget(this.gameMenu);
		WidgetStack.getInstance().addWidget(new ClearScreen());
		this.zOrder = this.layer;
		// With no selection the first slot of the tab is used. Tab 2 with selected index 3 gives
		// slot 13, and tab 2 with no selection gives 10.
		if (UiRenderer.getSelectedIndex() < 0) {
			this.slotIndex = (byte)(this.tabIndex * 5);
		} else {
			this.slotIndex = (byte)(this.tabIndex * 5 + UiRenderer.getSelectedIndex());
		}

		// Cleared before sending, so update reacts only to the reply to this request.
		this.engine.ready = false;
		TurnPacket x = this.engine;
		byte xz = context.getKind();
		byte y = context.getDirection();
		byte z = this.slotIndex;
		byte posY = y;
		byte posX = xz;
		TurnPacket sender = x;
		Packet packet;
		(packet = new Packet()).setCommand(1344);
		packet.writeByte(posX);
		packet.writeByte(posY);
		packet.writeByte(z);
		sender.send(packet);
		this.layer = 100;
	}

	/**
	 * Polled each frame; ready and responded are cleared before acting, so each reply is handled
	 * once.
	 */
	public final void update() {
			if (this.layer == 100 && this.engine.ready) {
				this.engine.ready = false;
				this.reset();
			}
			// Reply to sendTurn: code 0 opens a private error box in state 103, and code 1 asks a
			// follow-up question on the shared alt box in state 111. Any other code only removes
			// the top widget.
			if (this.layer == 106 && this.engine.responded) {
			this.engine.responded = false;
			WidgetStack.getInstance().removeTop();
			if (this.engine.responseCode == 0) {
				this.messageBox = new MessageBox();
				this.messageBox.showError(this.engine.responseText);
				this.layer = 103;
			} else if (this.engine.responseCode == 1) {
				MessageBox.getAltInstance().showOptions(this.engine.responseText);
				WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
				this.layer = 111;
			}
		}
	}

	/**
	 * A bound item in slot 0 or 1 opens a numeric entry on choice 0 and returns without asking to
	 * confirm. Every other path ends on the swap question in state 104.
	 */
	private void handleChoice(byte choice) {
		InventoryItem item = (MonsterInfo)this.engine.inventory.getItem(this.listMenu.getCursor());
		if (item.isBound() && item.getSlot() <= 1) {
			if (choice == 0) {
				NumericEntry.getInstance().start(1, item.getSlot());
				WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
				return;
			}
		} else {
			this.pendingChoice = 1;
		}

		MessageBox.getAltInstance().showOptions(UiMessages.AskSwapItem);
		WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
		this.layer = 104;
	}

	public final void onKey(int keyCode) {
		if (this.layer == 102) {
			// Navigation can change the page, so tabIndex is refreshed before the result is used.
			Result result = UiRenderer.navigationAction(keyCode);
			this.tabIndex = UiRenderer.getPage();
			if (result.code == 0) {
				// Keys 101 and 97 move into the slot row and select slot 0 if none was chosen.
				if (result.value == 101 || result.value == 97) {
					if (UiRenderer.getSelectedIndex() < 0) {
						UiRenderer.setSelectedIndex((byte)0);
					} else {
						UiRenderer.setSelectedIndex(UiRenderer.getSelectedIndex());
					}

					this.confirming = true;
					this.layer = 107;
					return;
				}

				// Any other navigation result is a tab change: the count is trimmed to the new
				// page's frame row, the selection is cleared, and the page is requested again.
				if (UiRenderer.getPage() == 3) {
					UiRenderer.setCount(3);
				} else if (UiRenderer.getPage() == 4 || UiRenderer.getPage() == 5) {
					UiRenderer.setCount(2);
				} else {
					UiRenderer.setCount(5);
				}

				UiRenderer.setSelectedIndex((byte)-1);
				this.sendSelection();
			} else if (keyCode == 22) {
				normalLayout = null;
				selectedLayout = null;
				WidgetStack.getInstance().clear();
				this.pop();
			}

		} else {
			if (this.layer == 107) {
				Result result = UiRenderer.scrollAction(keyCode);
				if (result.code == 0) {
					if (result.value == 97 || result.value == 101) {
						// With an empty inventory, the list cannot be opened.
						if (this.engine.inventory.getCount() <= 0) {
							return;
						}

						this.confirming = false;
						this.listMenu.setVisible(true);
						this.listMenu.setCursorPosition(this.listMenu.getCursor());
						this.layer = 101;
					} else if (result.value == 98 || result.value == 99) {
						this.sendSelection();
					}
				} else if (result.code == 1 || keyCode == 3) {
					this.confirming = false;
					this.layer = 102;
				}

			} else {
				if (this.layer == 101) {
					Result result = WidgetStack.getInstance().dispatchKey(keyCode);
					MonsterInfo item;
					// Widget kind 5 returns a choice that becomes pendingChoice. Kind 1 confirms
					// with choice 0, and any other top widget is the item list.
					if (WidgetStack.getInstance().getTopKind() == 5) {
						if (result.code == 0) {
							WidgetStack.getInstance().removeTop();
							this.pendingChoice = (byte)result.value;
							this.handleChoice((byte)result.value);
						} else if (result.code == 1) {
							WidgetStack.getInstance().removeTop();
							this.layer = 101;
						}

					} else if (WidgetStack.getInstance().getTopKind() == 1) {
						if (result.code == 0) {
							WidgetStack.getInstance().removeTop();
							this.handleChoice((byte)0);
						} else if (result.code == 1) {
							WidgetStack.getInstance().removeTop();
						}

					} else {
						if (result.code == 0) {
							item = (MonsterInfo)this.engine.inventory.getItem(this.listMenu.getCursor());
							if (item.detail != null) {
								MessageBox box = MessageBox.getAltInstance();
								StringBuffer text;
								(text = item.info.describe((DescriptionBlock)null, (byte)-1, true)).append("/m");
								text.append(RichText.colorTag(9472088, UiMessages.bonusPointsPrefix));

								for(int i = 0; i < item.detail.getCount(); ++i) {
									String effect = SkillEffectHandler.formatMessage(item.detail.getIds()[i], item.detail.getValues()[i]);
									text.append("/m");
									StringBuffer line = new StringBuffer();
									text.append(RichText.colorTag(6974570, line.append("(").append(i + 2).append(UiMessages.pieceSuffix).append(effect).toString()));
								}

								box.showWithStyle(text.toString(), (byte)1);
							} else {
								MessageBox.getAltInstance().showWithStyle(item.info.describe((DescriptionBlock)null, (byte)-1, true).toString(), (byte)1);
							}

							WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
						} else if (result.code == 1) {
							this.listMenu.setVisible(false);
							this.confirming = true;
							this.layer = 107;
						}

					}
				} else if (this.layer == 104) {
					Result result = WidgetStack.getInstance().dispatchKey(keyCode);
					if (result.code == 0) {
						WidgetStack.getInstance().removeTop();
						MonsterInfo item = (MonsterInfo)this.engine.inventory.getItem(this.listMenu.getCursor());
						this.engine.responded = false;
						this.engine.sendTurn(context.getKind(), context.getDirection(), this.slotIndex, item.level, this.pendingChoice, (byte)0);
						WidgetStack.getInstance().addWidget(new ClearScreen());
						this.layer = 106;
					} else if (result.code == 1) {
						WidgetStack.getInstance().removeTop();
						this.layer = 101;
					}

				} else if (this.layer == 111) {
					Result result = WidgetStack.getInstance().dispatchKey(keyCode);
					if (result.code == 0) {
						WidgetStack.getInstance().removeTop();
						MonsterInfo item = (MonsterInfo)this.engine.inventory.getItem(this.listMenu.getCursor());
						this.engine.responded = false;
						this.engine.sendTurn(context.getKind(), context.getDirection(), this.slotIndex, item.level, this.pendingChoice, (byte)1);
						WidgetStack.getInstance().addWidget(new ClearScreen());
						this.layer = 106;
					} else if (result.code == 1) {
						WidgetStack.getInstance().removeTop();
						this.layer = 101;
					}

				} else {
					if (this.layer != 103) {
						return;
					}
					Result result = this.messageBox.handleKey(keyCode);
					// Returns to the list when the first key result has code 0 or a second
					// handleKey call returns code 1; otherwise it stays on the error box.
					if (result.code != 0 && this.messageBox.handleKey(keyCode).code != 1) {
						return;
					}

					this.layer = 101;
				}
			}
		}
	}

	public final void render(Graphics graphics) {
		// The strip is highlighted only while tabs are browsed.
		UiRenderer.drawItemStrip(graphics, this.layer == 102);
		UiRenderer.drawItems(graphics, this.leftSlots[UiRenderer.getPage()], this.rightSlots[UiRenderer.getPage()], false, this.confirming);
		UiRenderer.drawIntro(graphics);
		WidgetStack.getInstance().paintAll(graphics);
		// The error box is never pushed on the widget stack, so it is painted here on its own.
		if (this.layer == 103 && this.messageBox != null) {
			this.messageBox.paint(graphics);
		}

	}

	public final void reset() {
		// At layer 100 a new list is built from the received inventory, and the layer returns to
		// the state saved in zOrder by sendSelection. At any other layer the renderer's items and
		// page are restored and the current list is shown again.
		if (this.layer == 100) {
			this.listMenu = null;
			this.listMenu = new ItemTooltip(this, this.engine.inventory, true);
			this.listMenu.setVisible(false);
			this.layer = this.zOrder;
			WidgetStack.getInstance().clear();
			WidgetStack.getInstance().addWidget(this.listMenu);
		} else {
			UiRenderer.setItems(this.key);
			UiRenderer.setPage(this.tabIndex);
			WidgetStack.getInstance().clear();
			WidgetStack.getInstance().addWidget(this.listMenu);
		}

	}
}
