/*
 * Runs a three-mode item screen chosen by the inherited priority field. Mode 1 lists PrimaryList
 * items that pass accepts and sends them with sendPending. Mode 2 requests a listing with command
 * 1300 and sends picks with sendSelected. Mode 3 shows a ListMenu fed by camera-state tags. Each
 * mode is driven by the inherited layer field: enter starts a mode, onKey routes keys by layer,
 * update polls PacketRouter ready flags to move on, and render paints by layer. handleCommand
 * switches modes by changing priority and calling enter again. Results move items between deck and
 * PrimaryList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DepotScreen extends UiNode implements ItemFilter {
	/**
	 * Paged view over deck. Its getCells array marks multi-selected rows with 1 and is zeroed
	 * after each finished transfer.
	 */
	private PagedMenu cardList;
	/**
	 * Empty 42-slot list painted only while mode 2 waits for its listing at layer 100.
	 */
	private PagedMenu backgroundList;
	/**
	 * Items shown by cardList: the Inventory from PrimaryList.filter in mode 1, or the
	 * server-supplied list in mode 2. Positions in cardList index into it.
	 */
	private Inventory deck;
	private Inventory backDeck;
	/**
	 * Mode 2 outgoing ids and per-item values. They are kept until the dataReady reply so
	 * successful rows can be removed from deck, then cleared.
	 */
	private short[] selectedIds;
	private byte[] selectedFlags;
	/**
	 * Number of marked rows in mode 2. Above 1 it makes update use the combined multi-item message
	 * path.
	 */
	private short selectedCount;
	/**
	 * Shared sprite sheets built by initLayouts and dropped by releaseLayouts. render draws
	 * regions 10 and 11 of layoutLarge, so initLayouts must have run before a frame is painted.
	 */
	public static SpriteSheet layoutLarge;
	public static SpriteSheet layoutMedium;
	public static SpriteSheet layoutSmall;
	/**
	 * Amount entry seeded with the current money. It is live only while layer is 0.
	 */
	private DateField menu;
	
	/**
	 * Fixed layer codes set in the constructor. stateMenu awaits an amount reply, stateSummary
	 * awaits a re-sort, stateResult shows the re-sort message, and stateDone shows a server
	 * message on the widget stack.
	 */
	private byte stateNone;
	private byte stateMenu;
	private byte stateSummary;
	private byte stateResult;
	private byte stateDone;
	/**
	 * Shared by all instances. Value 2 selects menuKeysB, alternate regions and a different
	 * PagedMenu flag, and disables goHome. Value 0, against any other, picks the re-sort message.
	 */
	public static byte variant;
	
	/**
	 * Mode 3 list, filled from camera-state tags in update.
	 */
	private ListMenu panel;
	/**
	 * Mode 1 counterpart of selectedIds/selectedFlags, consumed when resultReady arrives.
	 */
	private short[] pendingIds;
	private byte[] pendingFlags;
	private short pendingCount;
	/**
	 * Result box created per reply. render paints it directly at layer 103, so onKey has nothing
	 * to pop when leaving that layer.
	 */
	private MessageBox dialog;
	/**
	 * Command-bar items for variants other than 2. menuKeysB adds a third entry for variant 2.
	 */
	private static byte[] menuKeysA = new byte[]{
		(byte) 40, 
		(byte) 41
		};
		private static byte[] menuKeysB = new byte[]{
		(byte) 40, 
		(byte) 41, 
		(byte) -10
		};
	/**
	 * The argument is not read. Every new screen starts with priority 2, the mode that requests a
	 * listing when enter runs.
	 */
	public DepotScreen(byte priority) {
		this.stateNone = 0;
		this.stateMenu = 1;
		this.stateSummary = 6;
		this.stateResult = 90;
		this.stateDone = 91;
		this.priority = 2;
	}
	
	/**
	 * Mutes audio, detaches its panel and reinstalls the command-bar items for the current mode.
	 * Mode 1 also selects page 1, as enter does.
	 */
	public final void reset() {
		AudioManager.getInstance().setEnabled(false);
		AudioManager.getInstance().setPanel((ButtonRow)null);
		if (this.priority == 1) {
			if (variant == 2) {
				UiRenderer.setItems(menuKeysB);
			} else {
				UiRenderer.setItems(menuKeysA);
			}
			UiRenderer.setPage((byte) 1);
		} else if (this.priority == 2) {
			if (variant == 2) {
				UiRenderer.setItems(menuKeysB);
			} else {
				UiRenderer.setItems(menuKeysA);
			}
		}
		
	}
	
	/**
	 * Builds the three sheets once, sharing one loaded image. A later call returns early until
	 * releaseLayouts nulls layoutLarge. Each region row holds four shorts. The all-zero rows keep
	 * later indices aligned, so region 10 and 11 stay at the same positions in both variants.
	 */
	public static void initLayouts() {
		if (layoutLarge == null) {
			layoutLarge = new SpriteSheet();
			layoutMedium = new SpriteSheet();
			layoutSmall = new SpriteSheet();
			Image imagen = UiAssets.loadUiImage("depot");
			layoutLarge.image = imagen;
			layoutMedium.image = imagen;
			layoutSmall.image = imagen;
			if (variant == 2) {
				layoutLarge.regions = new short[][]{{0, 127, 33, 12}, {47, 127, 34, 12},
				{97, 127, 34, 12}, {147, 127, 34, 12}, {0, 46, 21, 10},
				{35, 46, 22, 10}, {70, 46, 22, 10}, {105, 46, 22, 10},
				new short[4], {0, 66, 77, 11}, {0, 78, 74, 13}, {88, 78, 75, 13}};
				layoutMedium.regions = new short[][]{{0, 115, 33, 11}, {47, 115, 34, 11},
				{97, 115, 34, 11}, {147, 115, 34, 11}, {0, 36, 21, 10},
				{35, 36, 22, 10}, {70, 36, 22, 10}, {105, 36, 22, 10}};
				layoutSmall.regions = new short[][]{new short[4], {0, 139, 34, 11},
				{47, 139, 34, 11}, {97, 139, 34, 11}, new short[4], {0, 56, 22, 10},
				{35, 56, 22, 10}, {70, 55, 22, 10}};
			} else {
				layoutLarge.regions = new short[][]{{0, 11, 35, 12}, {49, 11, 36, 12},
				{98, 11, 36, 12}, {147, 11, 36, 12}, {0, 46, 21, 10},
				{35, 46, 22, 10}, {70, 46, 22, 10}, {105, 46, 22, 10},
				new short[4], {0, 66, 77, 11}, {0, 78, 74, 13}, {88, 78, 75, 13}};
				layoutMedium.regions = new short[][]{{0, 0, 35, 11}, {49, 0, 36, 11},
				{98, 0, 36, 11}, {147, 0, 36, 11}, {0, 36, 21, 10},
				{35, 36, 22, 10}, {70, 36, 22, 10}, {105, 36, 22, 10}};
				layoutSmall.regions = new short[][]{new short[4], {0, 23, 36, 12},
				{49, 23, 36, 12}, {98, 23, 36, 12}, new short[4], {0, 56, 22, 10},
				{35, 56, 22, 10}, {70, 56, 22, 10}};
			}
			
		}
	}
	
	/**
	 * Called whenever a mode leaves the screen, so the next initLayouts reloads the image.
	 */
	private static void releaseLayouts() {
		layoutLarge = null;
		layoutMedium = null;
		layoutSmall = null;
	}
	
	/**
	 * Asks the server to re-sort the current store; variant 2 skips this. Variant 0 sends byte 1
	 * and variant 1 sends byte 2. hasOwner is cleared before sending so that update at
	 * stateSummary only reacts to the fresh reply.
	 */
	private void goHome() {
		if (2 == variant) {
			return;
		}
		// Covers the screen until update pops it with popTwo.
		WidgetStack.getInstance().addWidget(new ClearScreen());
		PacketRouter.getPlayerState().hasOwner = false;
		PacketRouter.getPlayerState().sendByte((byte) (variant + 1));
		this.layer = this.stateSummary;
		
	}
	
	/**
	 * Sends the item under the cursor alone. The byte becomes its per-item value and is later
	 * passed to reduceById. A bound item with value 0 opens numeric entry, seeded with getSlot as
	 * both bounds, and sends nothing yet. The entered value returns through onDialogResult's
	 * kind-5 branch and calls this method again. An unbound item always goes with value 1.
	 */
	private void submitSelection(byte mode) {
		InventoryItem selected;
		if ((selected = this.deck.getItem(this.cardList.getPosition())).isBound()) {
			if (mode == (byte) 0) {
				NumericEntry.getInstance().start(selected.getSlot(), selected.getSlot());
				WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
				return;
			}
		} else {
			mode = (byte) 1;
		}
		// The ClearScreen stays on top until the dataReady branch of update removes it.
		WidgetStack.getInstance().addWidget(new ClearScreen());
		PacketRouter.getGroupState().dataReady = false;
		// Counts are not touched here. onMenuResult sets selectedCount to 0 first, so update reads
		// the reply by its single-item path.
		this.selectedIds = new short[]{selected.getId()};
		this.selectedFlags = new byte[]{mode};
		PacketRouter.getGroupState().sendSelected(variant, context.getKind(), context.getDirection(), (short) 1, this.selectedIds, this.selectedFlags);
		this.layer = 106;
	}
	
	/**
	 * Filter used by PrimaryList.filter in mode 1, so only items whose info reports depositable
	 * are listed.
	 */
	public final boolean accepts(InventoryItem item) {
		if (item.info.isDepositable()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Mode 1 twin of submitSelection. It uses sendPending, resultReady and the pending arrays, and
	 * follows the same numeric-entry and forced-1 rules.
	 */
	private void submitPending(byte place) {
		InventoryItem chosen;
		if ((chosen = this.deck.getItem(this.cardList.getPosition())).isBound()) {
			if (place == (byte) 0) {
				NumericEntry.getInstance().start(chosen.getSlot(), chosen.getSlot());
				WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
				return;
			}
		} else {
			place = (byte) 1;
		}
		WidgetStack.getInstance().addWidget(new ClearScreen());
		PacketRouter.getGroupState().resultReady = false;
		this.pendingIds = new short[]{chosen.getId()};
		this.pendingFlags = new byte[]{place};
		PacketRouter.getGroupState().sendPending(variant, context.getKind(), context.getDirection(), (short) 1, this.pendingIds, this.pendingFlags);
		this.layer = 106;
	}
	
	/**
	 * Called every tick. It polls ready flags on PacketRouter state objects and only acts when the
	 * current layer is waiting for that flag. Each flag is cleared before use, so a reply is
	 * handled once.
	 */
	public final void update() {
		TurnPacket panelState;
		switch (this.priority) {
		case 1:
			// Layer 106: a mode 1 send is awaiting resultReady.
			if (this.layer == 106) {
				if ((panelState = PacketRouter.getGroupState()).resultReady) {
					panelState.resultReady = false;
					byte code = panelState.resultCode;
					StringBuffer text = new StringBuffer();
					if (code == (byte) 0) {
						// Several items went together. The message combines a success line with at
						// most one problem line, checked in order: code 2, then 4, then 3, then 1.
						// For example, results {0,3,0} set hasSent and find no 2. sentCount
						// reaches 2, not 3, so the 4 check runs and finds none, and the 3 check
						// appends SomeItemCannotSendNotice after ItemSentMsg.
						if (this.pendingCount > 1) {
							boolean hasSent = false;
							boolean allOk = true;
							int sentCount = 0;
							int i;
							for (i = 0; i < panelState.slotResults.length; i++) {
								if (panelState.slotResults[i] == (byte) 0) {
									text.append(UiMessages.ItemSentMsg);
									hasSent = true;
									break;
								}
							}
							for (i = 0; i < panelState.slotResults.length; i++) {
								if (panelState.slotResults[i] == (byte) 2) {
									if (hasSent == true) {
										text.append(UiMessages.WarehouseFullPartialNotice);
									} else if (hasSent == false) {
										text.append(UiMessages.WarehouseFullCannotSend);
									}
									allOk = false;
									break;
								}
								if (panelState.slotResults[i] == (byte) 0) {
									sentCount++;
								}
							}
							// Every entry succeeded, so the problem scans are skipped and only the
							// success line remains.
							if (sentCount == panelState.slotResults.length) {
								allOk = false;
							}
							if (allOk) {
								for (i = 0; i < panelState.slotResults.length; i++) {
									if (panelState.slotResults[i] == (byte) 4) {
										if (hasSent == true) {
											text.append(UiMessages.LockedItemGuildNoteFormat);
										} else if (hasSent == false) {
											text.append(UiMessages.LockedItemCannotGuildWarehouse);
										}
										allOk = false;
										break;
									}
								}
							}
							if (allOk) {
								for (i = 0; i < panelState.slotResults.length; i++) {
									if (panelState.slotResults[i] == (byte) 3) {
										if (hasSent == true) {
											text.append(UiMessages.SomeItemCannotSendNotice);
										} else if (hasSent == false) {
											text.append(UiMessages.ItemCannotSendToWarehouse);
										}
										allOk = false;
										break;
									}
								}
							}
							if (allOk) {
								for (i = 0; i < panelState.slotResults.length; i++) {
									if (panelState.slotResults[i] == (byte) 1) {
										if (hasSent == true) {
											text.append(UiMessages.ItemLocationNotFoundNotice);
										} else if (hasSent == false) {
											text.append(UiMessages.ItemNotFound);
										}
										break;
									}
								}
							}
						} else if (panelState.slotResults[0] == (byte) 0) {
							text.append(UiMessages.ItemSentMsg);
						} else if (panelState.slotResults[0] == (byte) 1) {
							text.append(UiMessages.ItemLocationNotFound);
						} else if (panelState.slotResults[0] == (byte) 2) {
							text.append(UiMessages.WarehouseFullShort);
						} else if (panelState.slotResults[0] == (byte) 3) {
							text.append(UiMessages.ItemCannotSendShort);
						} else if (panelState.slotResults[0] == (byte) 4) {
							text.append(UiMessages.LockedItemCannotSend);
						}
						
						// slotResults and pendingIds share indices, so entry i reports on
						// pendingIds[i]. Only successes shrink both the shown deck and
						// PrimaryList, by the value sent for that item.
						if (this.pendingIds != null) {
							for (int i = 0; i < panelState.slotCount; i++) {
								if (panelState.slotResults[i] == (byte) 0) {
									this.deck.reduceById(this.pendingIds[i], this.pendingFlags[i]);
									PrimaryList.getCurrent().reduceById(this.pendingIds[i], this.pendingFlags[i]);
								}
								// Moves the cursor to deck.getCount() after every entry.
								this.cardList.setPosition(this.deck.getCount());
							}
							this.pendingIds = null;
							this.pendingFlags = null;
						}
						
						// Clears the marks so the next send starts with no multi-selection.
						for (int i = 0; i < this.cardList.getCells().length; i++) {
							this.cardList.getCells()[i] = (byte) 0;
						}
						this.cardList.setPosition(this.deck.getCount());
						// Overwritten with 103 below, which first shows the message. The following
						// key then returns to 101 or 102.
						this.layer = 101;
					} else if (code == (byte) 1) {
						text.append(UiMessages.NoNpcAtPositionMsg);
					} else if (code == (byte) 2) {
						text.append(UiMessages.NpcNotWarehouseMsg);
					} else if (code == (byte) 3) {
						text.append(UiMessages.NotInGuildShort);
					} else if (code == (byte) 4) {
						text.append(UiMessages.NoPermissionShort);
					}
					this.dialog = new MessageBox();
					this.dialog.showError(text.toString());
					// Removes the ClearScreen pushed by the send.
					WidgetStack.getInstance().removeTop();
					this.layer = 103;
				}
			} else if (this.layer == this.stateMenu) {
				// Reply to the 1318 amount request. Its message goes on the widget stack, which
				// onKey pops at stateDone.
				if ((panelState = PacketRouter.getGroupState()).messageReady) {
					panelState.messageReady = false;
					MessageBox.getInstance().showError(panelState.message);
					WidgetStack.getInstance().addWidget(MessageBox.getInstance());
					this.layer = this.stateDone;
				}
			}
			break;
		case 2:
			// Layer 100: waiting for the 1300 listing. Once it arrives the list is built hidden
			// and control goes to the command bar at 102.
			if (this.layer == 100) {
				if (PacketRouter.getGroupState().infoReady) {
					
					if (variant == 2) {
						UiRenderer.setItems(menuKeysB);
					} else {
						UiRenderer.setItems(menuKeysA);
					}
					this.deck = PacketRouter.getGroupState().deckSource;
					short count = PacketRouter.getGroupState().deckSize;
					if (variant == 2) {
						this.cardList = new PagedMenu(this.deck, false, count, (byte) 1, false);
					} else {
						this.cardList = new PagedMenu(this.deck, false, count, (byte) 1, true);
					}
					this.cardList.setVisible(false);
					WidgetStack.getInstance().addWidget(this.cardList);
					this.layer = 102;
				}
			} else if (this.layer == 106) {
				// Layer 106 in mode 2. The ClearScreen is removed before the text is built, unlike
				// mode 1.
				if ((panelState = PacketRouter.getGroupState()).dataReady) {
					panelState.dataReady = false;
					WidgetStack.getInstance().removeTop();
					byte code = panelState.dataCode;
					StringBuffer text = new StringBuffer();
					if (code == (byte) 0) {
						// Multi-item take: one success marks ItemReceivedCheckBagMsg, and then any
						// code 2 adds the partial notice. If no entry is 0 the text stays empty
						// and falls back to BagFullCannotTake. The inner loop reuses i, and the
						// outer break ends both scans.
						if (this.selectedCount > 1) {
							int i;
							for (i = 0; i < panelState.dataFlags.length; i++) {
								if (panelState.dataFlags[i] == (byte) 0) {
									text.append(UiMessages.ItemReceivedCheckBagMsg);
									for (i = 0; i < panelState.dataFlags.length; i++) {
										if (panelState.dataFlags[i] == (byte) 2) {
											text.append(UiMessages.BagFullPartialNotice);
											break;
										}
									}
									break;
								}
							}
							if (text.length() == 0) {
								text.append(UiMessages.BagFullCannotTake);
							}
						} else if (panelState.dataFlags[0] == (byte) 0) {
							text.append(UiMessages.ItemReceivedCheckBagMsg);
						} else if (panelState.dataFlags[0] == (byte) 1) {
							text.append(UiMessages.noItemAtPosition);
						} else if (panelState.dataFlags[0] == (byte) 2) {
							text.append(UiMessages.BagFullCannotTake);
						} else if (panelState.dataFlags[0] == (byte) 3) {
							text.append(UiMessages.ItemQuantityInsufficient);
						}
						
						// Index i pairs dataFlags with itemIds and selectedFlags. Each success
						// leaves deck by its sent value and enters PrimaryList by its itemUids
						// entry.
						if (this.selectedIds != null) {
							for (int i = 0; i < panelState.itemIds.length; i++) {
								if (panelState.dataFlags[i] == (byte) 0) {
									this.deck.reduceById(panelState.itemIds[i], this.selectedFlags[i]);
									PrimaryList.getCurrent().addItem(panelState.itemUids[i]);
								}
								this.cardList.setPosition(this.deck.getCount());
							}
							this.selectedIds = null;
							this.selectedFlags = null;
							this.selectedCount = (short) 0;
						}
						for (int i = 0; i < this.cardList.getCells().length; i++) {
							this.cardList.getCells()[i] = (byte) 0;
						}
						this.cardList.setPosition(this.deck.getCount());
						this.layer = 101;
					} else if (code == (byte) 1) {
						text.append(UiMessages.NoNpcAtPositionMsg);
					} else if (code == (byte) 2) {
						text.append(UiMessages.NpcNotWarehouseMsg);
					} else if (code == (byte) 3) {
						text.append(UiMessages.NotInGuildMsg);
					} else if (code == (byte) 4) {
						text.append(UiMessages.NoPermissionShort);
					} else if (code == (byte) 5) {
						text.append(UiMessages.NoPermissionOrLimitReached);
					}
					
					this.dialog = new MessageBox();
					this.dialog.showError(text.toString());
					this.layer = 103;
				}
			} else if (this.layer == this.stateMenu) {
				// Reply to request 1316. On code 0 the local money is reduced by loanAmount before
				// the amount is formatted into TakenFormat; otherwise the server's text is shown.
				if ((panelState = PacketRouter.getGroupState()).loanReady) {
					panelState.loanReady = false;
					if (panelState.loanCode == (byte) 0) {
						panelState.money -= panelState.loanAmount;
						String formatted = TextRenderer.formatNumber(panelState.loanAmount);
						String amountText = Result.fillStr(UiMessages.TakenFormat, formatted, 0);
						MessageBox.getInstance().showError(amountText);
					} else {
						MessageBox.getInstance().showError(panelState.loanMessage);
					}
					WidgetStack.getInstance().addWidget(MessageBox.getInstance());
					this.layer = this.stateDone;
				}
			} else if (this.layer == this.stateSummary) {
				// Re-sort finished. The list is rebuilt from the player-state item list with its
				// width as the size, and the message waits at stateResult for one of keys 22, 21
				// or 5.
				if (PacketRouter.getPlayerState().hasOwner) {
					PacketRouter.getPlayerState().hasOwner = false;
					WidgetStack.getInstance().popTwo(2);
					this.deck = PacketRouter.getPlayerState().itemList;
					short count = PacketRouter.getPlayerState().width;
					this.cardList = new PagedMenu(this.deck, false, count, (byte) 1, true);
					this.cardList.setVisible(false);
					WidgetStack.getInstance().addWidget(this.cardList);
					StringBuffer text = new StringBuffer();
					if (variant == 0) {
						text.append(UiMessages.PersonalWarehouseSortDone);
					} else {
						text.append(UiMessages.GuildWarehouseSortDone);
					}
					MessageBox.getInstance().showError(text.toString());
					WidgetStack.getInstance().addWidget(MessageBox.getInstance());
					this.layer = this.stateResult;
				}
			}
			break;
		case 3:
			// Layer 100 comes from enter and leaves the panel hidden at 102. Layer 107 comes from
			// initLayoutsAndSelect and reopens the panel at 101.
			if (this.layer == 100 || this.layer == 107) {
				if (PacketRouter.getCameraState().hasTags) {
					this.panel.setItems(PacketRouter.getCameraState().tags);
					if (this.layer == 100) {
						this.layer = 102;
						this.panel.setVisible(false);
					} else if (this.layer == 107) {
						this.layer = 101;
						this.panel.setVisible(true);
					}
				}
			} else if (this.layer == 111) {
				// While at 111 the panel is stepped each tick.
				this.panel.update();
			}
			break;
		}
		
	}
	
	/**
	 * Starts the current mode. Each branch first installs command-bar items for the variant, then
	 * ends on a layer that update or onKey picks up.
	 */
	public final void enter() {
		Connection2 connection;
		switch (this.priority) {
		case 1:
			if (variant == 2) {
				UiRenderer.setItems(menuKeysB);
			} else {
				UiRenderer.setItems(menuKeysA);
			}
			UiRenderer.setPage((byte) 1);
			String hint;
			UiRenderer.showNotice(hint = Result.fillStrings(UiMessages.KeyHintSendQuick, new String[]{GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.cancelLabel, GameConfig.noLabel}));
			// Only items passing accepts are listed, and the list is sized by the full PrimaryList
			// capacity.
			this.deck = PrimaryList.getCurrent().filter(this);
			this.cardList = new PagedMenu(this.deck, false, PrimaryList.getCurrent().getCapacity(), (byte) 0, true);
			this.cardList.setVisible(false);
			WidgetStack.getInstance().addWidget(this.cardList);
			// The list starts hidden, and keys go to the command bar until a list command shows
			// it.
			this.layer = 102;
			break;
		case 2:
			if (variant == 2) {
				UiRenderer.setItems(menuKeysB);
			} else {
				UiRenderer.setItems(menuKeysA);
			}
			this.backDeck = new Inventory((short) 42);
			this.backgroundList = new PagedMenu(this.backDeck, false, (short) 42, (byte) 0, false);
			initLayouts();
			// Cleared before sending so a flag left from an earlier listing cannot trigger update
			// early.
			PacketRouter.getGroupState().infoReady = false;
			connection = PacketRouter.getGroupState();
			// Request 1300: the warehouse contents for this variant and position
			Packet request = new Packet();
			request.setCommand(1300);
			// Three bytes: variant, then kind and direction from context.
			request.setBody(new byte[3]);
			request.writeByte(variant);
			request.writeByte(context.getKind());
			request.writeByte(context.getDirection());
			connection.send(request);
			hint = Result.fillStrings(UiMessages.KeyHintPickupQuick, new String[]{GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.cancelLabel});
			// The extra key-hint line is appended for every variant except 2, matching goHome,
			// which does nothing for variant 2.
			if (2 != variant) {
				hint = Result.fillStrings(hint + UiMessages.KeyHintPickupCheck, new String[]{GameConfig.noLabel, GameConfig.helpLabel});
			}
			
			UiRenderer.showNotice(hint);
			this.layer = 100;
			break;
		case 3:
			if (variant == 2) {
				UiRenderer.setItems(menuKeysB);
			} else {
				UiRenderer.setItems(menuKeysA);
			}
			UiRenderer.setPage((byte) 2);
			// Cleared before requesting code 0 so update waits for this reply's tags.
			PacketRouter.getCameraState().hasTags = false;
			PacketRouter.getCameraState().sendCode((byte) 0);
			UiRenderer.showNotice(hint = Result.fillStrings(UiMessages.KeyHintSendQuick, new String[]{GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.cancelLabel, GameConfig.noLabel}));
			this.panel = new ListMenu(this);
			this.panel.setVisible(false);
			WidgetStack.getInstance().addWidget(this.panel);
			this.layer = 100;
		}
	}
	
	/**
	 * Requests a new tag set for the command-bar choice and reopens the panel through update at
	 * layer 107. Index 0 is sent as 0, and other indices are mirrored as 3 minus the index, so 1
	 * sends 2 and 2 sends 1.
	 */
	public final void initLayoutsAndSelect() {
		PacketRouter.getCameraState().hasTags = false;
		byte selected;
		if ((selected = UiRenderer.getSelectedIndex()) != (byte) 0) {
			selected = (byte) (3 - selected);
		}
		PacketRouter.getCameraState().sendCode(selected);
		this.layer = 107;
	}
	
	/**
	 * Lets outside code move this screen to any layer code. The layer constants above show which
	 * values have meaning.
	 */
	public final void setState(byte state) {
		this.layer = state;
	}
	
	/**
	 * Routes a key by mode and layer. Key 12 opens amount entry from the list or command bar,
	 * unless the top widget is of kind 1. Layer 101 goes to onMenuResult, 104 to onDialogResult,
	 * 102 to handleCommand, and 0 to the amount field.
	 */
	public final void onKey(int key) {
		Result result;
		Connection2 connection;
		Packet request;
		switch (this.priority) {
		case 1:
			if (key == 12 && (this.layer == 101 || this.layer == 102) && WidgetStack.getInstance().getTopKind() != 1) {
				this.menu = new DateField(Battlefield.getInstance().getPlayer().getMoney());
				this.layer = 0;
			} else if (this.layer == 101) {
				onMenuResult(key, WidgetStack.getInstance().dispatchKey(key));
			} else if (this.layer == 104) {
				onDialogResult(WidgetStack.getInstance().dispatchKey(key));
			} else if (this.layer == 103 || this.layer == this.stateDone) {
				// Key -1 is ignored so the message stays up. Any other key closes it; stateDone
				// also pops the MessageBox it pushed. The return layer follows whether the list
				// was open.
				if (key != -1) {
					if (this.layer == this.stateDone) {
						WidgetStack.getInstance().removeTop();
					}
					if (this.cardList.isVisible()) {
						this.layer = 101;
					} else {
						this.layer = 102;
					}
				}
			} else if (this.layer == 102) {
				handleCommand(key);
			} else if (this.layer == 0) {
				if ((result = this.menu.handleKey(key)).code == 0) {
					PacketRouter.getGroupState().messageReady = false;
					connection = PacketRouter.getGroupState();
					// Request 1318 carries the entered amount
					request = new Packet();
					request.setCommand(1318);
					request.setStatus(variant);
					// Six bytes: kind, direction and a four-byte int amount. The variant goes in
					// the status field instead of the body.
					request.setBody(new byte[6]);
					request.writeByte(context.getKind());
					request.writeByte(context.getDirection());
					request.writeInt(result.value);
					connection.send(request);
					this.layer = this.stateMenu;
				} else if (result.code == 1) {
					if (this.cardList.isVisible()) {
						this.layer = 101;
					} else {
						this.layer = 102;
					}
				}
			}
			break;
		case 2:
			if (key == 12 && (this.layer == 101 || this.layer == 102) && WidgetStack.getInstance().getTopKind() != 1) {
				// Mode 2 seeds the amount with the group-state money rather than the player's.
				this.menu = new DateField(PacketRouter.getGroupState().money);
				this.layer = 0;
			} else if (this.layer == 101) {
				onMenuResult(key, WidgetStack.getInstance().dispatchKey(key));
			} else if (this.layer == 104) {
				onDialogResult(WidgetStack.getInstance().dispatchKey(key));
			} else if (this.layer == 103 || this.layer == this.stateDone) {
				if (key != -1) {
					if (this.layer == this.stateDone) {
						WidgetStack.getInstance().removeTop();
					}
					if (this.cardList.isVisible()) {
						this.layer = 101;
					} else {
						this.layer = 102;
					}
				}
			} else if (this.layer == this.stateResult) {
				// Only keys 22, 21 and 5 close the re-sort message and show the rebuilt list.
				if (key == 22 || key == 21 || key == 5) {
					WidgetStack.getInstance().removeTop();
					this.cardList.setVisible(true);
					this.layer = 101;
				}
			} else if (this.layer == 102) {
				handleCommand(key);
			} else if (this.layer == 0) {
				if ((result = this.menu.handleKey(key)).code == 0) {
					PacketRouter.getGroupState().loanReady = false;
					connection = PacketRouter.getGroupState();
					// Request 1316 carries the entered amount
					request = new Packet();
					request.setCommand(1316);
					request.setStatus(variant);
					request.setBody(new byte[6]);
					request.writeByte(context.getKind());
					request.writeByte(context.getDirection());
					request.writeInt(result.value);
					connection.send(request);
					this.layer = this.stateMenu;
				} else if (result.code == 1) {
					if (this.cardList.isVisible()) {
						this.layer = 101;
					} else {
						this.layer = 102;
					}
				}
			}
			break;
		case 3:
			if (this.layer == 101 || this.layer == 111) {
				onMenuResult(key, WidgetStack.getInstance().dispatchKey(key));
			} else if (this.layer == 102) {
				handleCommand(key);
			}
			break;
		}
		
	}
	
	/**
	 * Acts on the list widget's result. When a kind-1 widget is on top, code 0 replaces it with
	 * the confirm box at layer 104, and code 1 just removes it. Otherwise code 0 shows the item
	 * tooltip, code 1 hides the list back to the command bar, and key 6 sends.
	 */
	private void onMenuResult(int key, Result result) {
		switch (this.priority) {
		case 1:
			if (WidgetStack.getInstance().getTopKind() == 1) {
				if (result.code == 0) {
					WidgetStack.getInstance().removeTop();
					MessageBox.getAltInstance().showOptions(UiMessages.AskSendTo);
					WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
					this.layer = 104;
				} else if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
				}
			} else if (result.code == 0) {
				InventoryItem selected = this.deck.getItem(this.cardList.getPosition());
				MessageBox.getAltInstance().showWithStyle(selected.getTooltip().toString(), (byte) 1);
				WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
			} else if (result.code == 1) {
				this.cardList.setVisible(false);
				this.layer = 102;
			} else if (key == 6 && !this.cardList.isFinished()) {
				this.pendingCount = (short) 0;
				int i;
				for (i = 0; i < this.cardList.getCells().length; i++) {
					if (this.cardList.getCells()[i] == 1) {
						this.pendingCount += (short) 1;
					}
				}
				if (this.pendingCount == (short) 0) {
					submitPending(this.deck.getItem(this.cardList.getPosition()).getSlot());
				} else {
					this.pendingIds = new short[this.pendingCount];
					this.pendingFlags = new byte[this.pendingCount];
					for (i = 0; i < this.cardList.getCells().length; i++) {
						if (this.cardList.getCells()[i] == 1) {
							int j = 0;
							// Finds the first unfilled pair by a zero flag; a filled pair's flag
							// holds the row's getSlot value.
							while (j < this.pendingIds.length) {
								if (this.pendingFlags[j] == (byte) 0) {
									this.pendingIds[j] = this.deck.getItem(i).getId();
									this.pendingFlags[j] = this.deck.getItem(i).getSlot();
									break;
								}
								j++;
							}
						}
					}
					// Multi-item sends go straight out with no bound-item prompt, and count is the
					// number of marked rows.
					WidgetStack.getInstance().addWidget(new ClearScreen());
					PacketRouter.getGroupState().resultReady = false;
					PacketRouter.getGroupState().sendPending(variant, context.getKind(), context.getDirection(), this.pendingCount, this.pendingIds, this.pendingFlags);
					this.layer = 106;
				}
			}
			break;
		case 2:
			if (WidgetStack.getInstance().getTopKind() == 1) {
				if (result.code == 0) {
					WidgetStack.getInstance().removeTop();
					MessageBox.getAltInstance().showOptions(UiMessages.AskTakeOut);
					WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
					this.layer = 104;
				} else if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
				}
			} else if (result.code == 0) {
				InventoryItem selected = this.deck.getItem(this.cardList.getPosition());
				MessageBox.getAltInstance().showWithStyle(selected.getTooltip().toString(), (byte) 1);
				WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
			} else if (result.code == 1) {
				this.cardList.setVisible(false);
				this.layer = 102;
			} else if (key == 6 && !this.cardList.isFinished()) {
				this.selectedCount = (short) 0;
				int i;
				for (i = 0; i < this.cardList.getCells().length; i++) {
					if (this.cardList.getCells()[i] == 1) {
						this.selectedCount += (short) 1;
					}
				}
				if (this.selectedCount == (short) 0) {
					submitSelection(this.deck.getItem(this.cardList.getPosition()).getSlot());
				} else {
					this.selectedIds = new short[this.selectedCount];
					this.selectedFlags = new byte[this.selectedCount];
					for (i = 0; i < this.cardList.getCells().length; i++) {
						if (this.cardList.getCells()[i] == 1) {
							int j = 0;
							while (j < this.selectedIds.length) {
								if (this.selectedFlags[j] == (byte) 0) {
									this.selectedIds[j] = this.deck.getItem(i).getId();
									this.selectedFlags[j] = this.deck.getItem(i).getSlot();
									break;
								}
								j++;
							}
						}
					}
					WidgetStack.getInstance().addWidget(new ClearScreen());
					PacketRouter.getGroupState().dataReady = false;
					PacketRouter.getGroupState().sendSelected(variant, context.getKind(), context.getDirection(), this.selectedCount, this.selectedIds, this.selectedFlags);
					this.layer = 106;
				}
			} else if (key == 11) {
				goHome();
			}
			break;
		case 3:
			if (result.code == 1) {
				this.panel.setVisible(false);
				this.layer = 102;
			}
			break;
		}
		
	}
	
	/**
	 * Command-bar handling. Code 0 with value 97 or 101 opens the current list or panel. Any other
	 * value clears references and re-enters in another mode. Code 1 clears the widget stack,
	 * releases layouts and leaves via pop.
	 */
	private void handleCommand(int key) {
		Result result = UiRenderer.navigationAction(key);
		switch (this.priority) {
		case 1:
			if (result.code == 0) {
				if (result.value != 97 && result.value != 101) {
					WidgetStack.getInstance().clear();
					this.cardList = null;
					this.deck = null;
					this.menu = null;
					// From mode 1, value 99 goes to mode 3 and other values to mode 2. Modes 2 and
					// 3 both go back to mode 1.
					if (99 == result.value) {
						this.priority = 3;
					} else {
						this.priority = 2;
					}
					enter();
				} else if (this.deck.getCount() > 0) {
					this.layer = 101;
					this.cardList.setVisible(true);
				}
			} else if (result.code == 1) {
				WidgetStack.getInstance().clear();
				releaseLayouts();
				pop();
			}
			break;
		case 2:
			// Key 11 asks for a re-sort before the command result is checked, so both can happen
			// on one key.
			if (key == 11) {
				goHome();
			}
			if (result.code == 0) {
				if (result.value != 97 && result.value != 101) {
					this.cardList = null;
					this.deck = null;
					this.menu = null;
					this.priority = 1;
					enter();
				} else {
					this.layer = 101;
					this.cardList.setVisible(true);
				}
			} else if (result.code == 1) {
				WidgetStack.getInstance().clear();
				releaseLayouts();
				pop();
			}
			break;
		case 3:
			if (result.code == 0) {
				if (result.value != 97 && result.value != 101) {
					WidgetStack.getInstance().clear();
					this.panel = null;
					this.deck = null;
					this.menu = null;
					this.priority = 1;
					enter();
				} else {
					this.layer = 101;
					this.panel.setVisible(true);
				}
			} else if (result.code == 1) {
				WidgetStack.getInstance().clear();
				releaseLayouts();
				pop();
			}
			break;
		}
		
	}
	
	/**
	 * Completes the confirm-then-amount chain. Code 0 on the confirm box calls submitPending or
	 * submitSelection with 0; for a bound item that pushes numeric entry, and layer stays 104.
	 * When entry is on top as kind 5, code 0 resends with the entered value. Code 1 on either box
	 * returns to the list.
	 */
	private void onDialogResult(Result result) {
		switch (this.priority) {
		case 1:
			if (WidgetStack.getInstance().getTopKind() == 5) {
				if (result.code == 0) {
					WidgetStack.getInstance().removeTop();
					submitPending((byte) result.value);
				} else if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
					this.layer = 101;
				}
			} else if (result.code == 0) {
				WidgetStack.getInstance().removeTop();
				submitPending((byte) 0);
			} else if (result.code == 1) {
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
			}
			break;
		case 2:
			if (WidgetStack.getInstance().getTopKind() == 5) {
				if (result.code == 0) {
					WidgetStack.getInstance().removeTop();
					submitSelection((byte) result.value);
				} else if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
					this.layer = 101;
				}
			} else if (result.code == 0) {
				WidgetStack.getInstance().removeTop();
				submitSelection((byte) 0);
			} else if (result.code == 1) {
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
			}
			break;
		}
		
	}
	
	/**
	 * Paints by mode in back-to-front order: background or loading frame, then the widget stack,
	 * then the result dialog, the money region and bar, and last the amount field or waiting
	 * header.
	 */
	public final void render(Graphics graphic) {
		switch (this.priority) {
		case 1:
			drawBackground(graphic);
			if (this.layer == 106) {
				UiRenderer.drawHeaderLeft(graphic);
			}
			WidgetStack.getInstance().paintAll(graphic);
			
			if (this.layer == 103) {
				if (this.dialog != null) {
					this.dialog.paint(graphic);
				}
			}
			// Region 10 frames the mode 1 money bar. Mode 2 uses region 11 with the group-state
			// money.
			layoutLarge.drawRegion(graphic, 20, 260, (short) 10);
			TextRenderer.drawMoneyBar(graphic);
			if (this.layer == 0) {
				this.menu.paint(graphic);
			} else if (this.layer == this.stateMenu) {
				UiRenderer.drawHeaderLeft(graphic);
			}
			break;
		case 2:
			// While the 1300 listing is pending, the empty backgroundList and the money box are
			// drawn in place of the real list.
			if (this.layer == 100) {
				UiRenderer.drawItemStrip(graphic, false);
				UiRenderer.drawIntro(graphic);
				backgroundList.paint(graphic);
				layoutLarge.drawRegion(graphic, 20, 260, (short) 11);
				TextRenderer.drawWideMoneyBox(graphic, PacketRouter.getGroupState().money, 0, -28);
				UiRenderer.drawHeaderLeft(graphic);
			} else {
				drawBackground(graphic);
			}
			WidgetStack.getInstance().paintAll(graphic);
			
			if (this.layer == 103) {
				if (this.dialog != null) {
					this.dialog.paint(graphic);
				}
			}
			if (this.layer == this.stateResult) {
				MessageBox.getInstance().paint(graphic);
			} else if (this.layer == 106) {
				UiRenderer.drawHeaderLeft(graphic);
			}
			// Outside layer 100 the money box is drawn after the widgets so it stays on top.
			if (this.layer != 100) {
				layoutLarge.drawRegion(graphic, 20, 260, (short) 11);
				TextRenderer.drawWideMoneyBox(graphic, PacketRouter.getGroupState().money, 0, -28);
			}
			if (this.layer == 0) {
				this.menu.paint(graphic);
			} else if (this.layer == this.stateMenu) {
				UiRenderer.drawHeaderLeft(graphic);
			}
			break;
		case 3:
			drawBackground(graphic);
			WidgetStack.getInstance().paintAll(graphic);
			
			// The header marks the wait for new tags at layers 100 and 107.
			if (this.layer == 100 || this.layer == 107) {
				UiRenderer.drawHeaderLeft(graphic);
			}
			break;
		}
		
	}
	
	/**
	 * The item strip is highlighted when keys go to the command bar at layer 102. Modes 1 and 2
	 * also draw the key-hint notice set in enter; mode 3 does not.
	 */
	private void drawBackground(Graphics graphic) {
		if (this.priority == 2) {
			UiRenderer.drawItemStrip(graphic, this.layer == 102);
			UiRenderer.drawNotice(graphic);
		} else if (this.priority == 1) {
			UiRenderer.drawItemStrip(graphic, this.layer == 102);
			UiRenderer.drawNotice(graphic);
		} else if (this.priority == 3) {
			UiRenderer.drawItemStrip(graphic, this.layer == 102);
		}
		
	}
	
}
