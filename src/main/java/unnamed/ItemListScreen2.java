/*
 * Shows one tab of a paged, tabbed list screen; the tab is chosen by priority: 0 and 1 are member
 * pages with action menus, 2 a table, 3 rule settings, and 4 a member list with a transfer action.
 * setupState sends a request through the shared ConfigPacket from PacketRouter.getCameraState(),
 * shows a ClearScreen placeholder and sets layer 100. update then polls the packet's flags each
 * tick, and once a reply flag is set it rebuilds the PageCounter, which calls back into this
 * object to paint rows and header, and moves to layer 101. While tabFocus is set, keys drive the
 * tab strip; otherwise onKey moves layer through menus (105, 0), confirmations (104), messages
 * (103), sub-screens (111) and the two wait layers that poll for action replies.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * PageCounter receives this object as cursor, item and header painter, so the list's painting
 * calls back into draw, draw2 and drawItem, which read the current mode and the shared packet.
 */
public final class ItemListScreen2 extends UiNode implements Painter, CursorPainter, ItemPainter {

	/**
	 * handleResult matches the chosen index by position: 0 opens contactOptions, 1 to 3 open
	 * sub-screens, 4 opens manageOptions, 5 dismisses and 6 kicks, so reordering changes
	 * behaviour; setupState replaces it with a two-entry list in mode 4.
	 */
	private String[] menuOptions;
	/**
	 * Shown as the layer-0 submenu with subMenuKind 5; choice 0 opens a TaskDialog and choice 1 a
	 * ProgressScreen.
	 */
	private String[] manageOptions;
	/**
	 * Shown as the layer-0 submenu with subMenuKind 0; choice 0 opens InputFormScreen and choice 1
	 * a ChoiceScreen.
	 */
	private String[] contactOptions;
	private byte reservedFlag;
	// layer used while waiting for the kick response
	private byte kickWaitLayer = 9;
	/**
	 * Which submenu is open at layer 0: 0 for contactOptions, 5 for manageOptions; any other value
	 * makes a choice do nothing.
	 */
	private int subMenuKind;
	private PageCounter list;
	/**
	 * Shared state from PacketRouter; its has* flags are set outside this class when replies
	 * arrive and are cleared here once consumed.
	 */
	private ConfigPacket data;
	/**
	 * Active child while layer is 111; it receives update, input and render in place of this
	 * screen.
	 */
	private GameScreen subScreen;
	/**
	 * Scratch reference that drawItem also overwrites while painting, so each handler reloads it
	 * from the cursor row before use.
	 */
	private EventInfo selected;
	private EventInfo[] entries;
	/**
	 * Total record count reported by the server, used for the paging bounds in handleNavigation
	 * and lowered by one on each successful kick.
	 */
	private short totalCount;
	/**
	 * Offset of the page on screen; it is copied from requestStart only when the reply arrives, so
	 * a pending request does not move the paging bounds.
	 */
	private short pageStart;
	/**
	 * Offset sent with the next page request; enter resets it to 0 and handleNavigation moves it
	 * before calling setupState.
	 */
	private short requestStart;
	/**
	 * Text drawn under the list in mode 0, rebuilt from data.height whenever that count changes.
	 */
	private StringBuffer footer;
	// layer used while waiting for the transfer response
	private byte transferWaitLayer;
	/**
	 * Icons for the four tabs of modes 0 to 3; mode 4 uses the single-icon array instead.
	 */
	private final byte[] tabIcons;
	private final byte[] singleTabIcons;
	/**
	 * For each rule, the index of the option whose stored value matches the current setting;
	 * drawItem uses it in mode 3.
	 */
	private byte[] ruleSelection;
	/**
	 * True while keys go to the tab strip and the list shows no cursor; false once focus has moved
	 * into the list.
	 */
	private boolean tabFocus;
	
	/**
	 * Stores the starting mode in priority and starts with focus on the tabs; no request is sent
	 * until enter runs.
	 */
	public ItemListScreen2(byte type) {
		menuOptions = new String[] { UiMessages.chatLabel, UiMessages.viewLabel, UiMessages.teamLabel, UiMessages.friendsLabel, UiMessages.exchangeLabel, UiMessages.dismissLabel, UiMessages.kickLabel };
		manageOptions = new String[] { UiMessages.tradeLabel, UiMessages.blacklistOption };
		contactOptions = new String[] { UiMessages.chatOption, UiMessages.actionOption };
		reservedFlag = 0;
		footer = new StringBuffer();
		transferWaitLayer = 10;
		tabIcons = new byte[] { 53, 29, -12, -18 };
		singleTabIcons = new byte[] { 105 };
		priority = type;
		tabFocus = true;
	}

	/**
	 * Called each tick; at layer 100 it waits for the mode's reply flag, and at the wait layers it
	 * polls for the result of a kick or transfer.
	 */
	public final void update() {
		switch (priority) {
			case 0: {
				// The flag is cleared before rebuilding so the next tick does not rebuild the list
				// again from the same reply.
				if (layer == 100) {
					if (data.hasSize) {
						data.hasSize = false;
						// Clearing the stack removes the ClearScreen placeholder pushed by
						// setupState.
						WidgetStack.getInstance().clear();
						list = new PageCounter(this);
						totalCount = data.width;
						entries = data.tiles;
						// The requested offset becomes the page on screen only now that its rows
						// exist.
						pageStart = requestStart;
						list.init(data.tileCount, true);
						list.setCursorPainter(this);
						list.setItemPainter(this);
						// A cursor of -1 shows no row, which matches tabFocus being true; onKey
						// moves the cursor to the top row when focus enters the list.
						list.setCursor((short) -1);
						WidgetStack.getInstance().addWidget(list);
						footer.delete(0, footer.length());
						footer.append(Result.fillInt(UiMessages.onlineCountFormat, data.height, 0));
						layer = 101;
						return;
					}
					return;
				}
				if (layer == 111) {
					subScreen.update();
					return;
				}
				// modeKind 0 means the kick succeeded and the row is removed here; 1 means it
				// failed and modeText is shown; in either case layer 103 waits for the message box
				// to be closed.
				if (layer == kickWaitLayer && data.hasMode) {
					data.hasMode = false;
					if (PacketRouter.getCameraState().modeKind == 0) {
						selected = entries[list.getCursor()];
						MessageBox.getInstance().showError(Result.fillStr(UiMessages.kickedFromGuildFormat, selected.label, 0));
						short removed = list.getCursor();
						data.width--;
						// shift the remaining entries down over the removed one
						for (int index = removed; index < data.width; index++) {
							data.tiles[index] = data.tiles[index + 1];
							data.tiles[index + 1] = null;
						}
						list.removeItem();
						WidgetStack.getInstance().addWidget(MessageBox.getInstance());
						// Rows with level 1 are the ones counted in data.height, which the footer
						// shows, so removing one lowers that count too.
						if (selected.level == 1) {
							data.height--;
							footer.delete(0, footer.length());
							footer.append(Result.fillInt(UiMessages.onlineCountFormat, data.height, 0));
						}
						totalCount--;
						layer = 103;
						return;
					}
					if (PacketRouter.getCameraState().modeKind == 1) {
						MessageBox.getInstance().showError(data.modeText);
						WidgetStack.getInstance().addWidget(MessageBox.getInstance());
						layer = 103;
						return;
					}
				}
				return;
			}
			case 1: {
				if (layer == 100) {
					if (data.hasGrid) {
						data.hasGrid = false;
						WidgetStack.getInstance().clear();
						totalCount = data.gridW;
						entries = data.gridCells;
						list = new PageCounter(this);
						pageStart = requestStart;
						// The row count is gridCount; the last two arguments depend on whether any
						// rows arrived.
						list.setup(data.gridCount, true, true, data.gridCount > 0 ? 1 : 0, data.gridCount > 0);
						list.setCursorPainter(this);
						list.setItemPainter(this);
						list.setCursor((short) -1);
						list.setHeader(this);
						WidgetStack.getInstance().addWidget(list);
						String requirement;
						// A gridX of 0 is shown as a question mark instead of the number.
						if (data.gridX == 0) {
							requirement = UiMessages.questionMark;
						} else {
							requirement = String.valueOf(data.gridX);
						}
						String text = Result.fillStrings(UiMessages.memberContributionFormat, new String[]{Battlefield.getInstance().getPlayer().createInfo().name, String.valueOf(data.gridY), requirement});
						// The text sits just below the list; e.g. a font height of 12 and a page
						// size of 6 put it at y = 70 + 20 * 7 = 210.
						TextBox.getInstance().showStatic(text, 20, 70 + (Utils.fontHeight + 8) * (list.getPageSize() + 1), 200, Utils.fontHeight);
						layer = 101;
						return;
					}
					return;
				}
				if (layer == kickWaitLayer) {
					if (data.hasMode) {
						data.hasMode = false;
						if (PacketRouter.getCameraState().modeKind == 0) {
							selected = entries[list.getCursor()];
							MessageBox.getInstance().showError(Result.fillStr(UiMessages.kickedMessage, selected.label, 0));
							short removed = list.getCursor();
							data.gridW--;
							// shift the remaining entries down over the removed one
							for (int index = removed; index < data.gridW; index++) {
								data.gridCells[index] = data.gridCells[index + 1];
								data.gridCells[index + 1] = null;
							}
							list.removeItem();
							WidgetStack.getInstance().addWidget(MessageBox.getInstance());
							totalCount--;
							layer = 103;
							return;
						}
						if (PacketRouter.getCameraState().modeKind == 1) {
							MessageBox.getInstance().showError(data.modeText);
							WidgetStack.getInstance().addWidget(MessageBox.getInstance());
							layer = 103;
							return;
						}
					}
					return;
				}
				if (layer == 111) {
					subScreen.update();
				}
				return;
			}
			// The table arrives as one block, so this mode has no paging and leaves pageStart
			// alone.
			case 2: {
				if (layer == 100) {
					if (data.hasTable) {
						data.hasTable = false;
						WidgetStack.getInstance().clear();
						list = new PageCounter(this);
						totalCount = (short) data.table.length;
						list.init((short) data.table.length, true);
						list.setCursorPainter(this);
						list.setItemPainter(this);
						list.setCursor((short) -1);
						WidgetStack.getInstance().addWidget(list);
						footer.delete(0, footer.length());
						footer.append(Result.fillInt(UiMessages.onlineCountFormat, data.height, 0));
						layer = 101;
						return;
					}
					return;
				}
				return;
			}
			case 3: {
				if (layer == 100) {
					if (data.hasMapping) {
						data.hasMapping = false;
						// Resolves data.sourceKind to its display name; if several mappings share
						// the kind, the last one wins.
						for (int index = 0; index < data.mappingCount; index++) {
							if (data.sourceKind == data.mappingKinds[index]) {
								data.sourceValue = data.mappingNames[index];
							}
						}
					}
					// Both the reference values and the rule definitions must be present; only
					// hasRef is cleared, so a later hasRef rebuilds from the same rules.
					if (data.hasRef && data.hasRules) {
						data.hasRef = false;
						ruleSelection = new byte[data.sourceData.length];
						for (int index = 0; index < data.sourceData.length; index++) {
							// Option entries are pairs of label and Integer value; the first
							// option whose value equals the stored byte is chosen, and with no
							// match the index stays 0.
							for (byte option = 0; option < data.rules[index].options.length; option++) {
								Integer value = (Integer) data.rules[index].options[option][1];
								if (value.byteValue() == data.sourceData[index]) {
									ruleSelection[index] = option;
									break;
								}
							}
						}
						WidgetStack.getInstance().clear();
						list = new PageCounter(this);
						totalCount = (short) ruleSelection.length;
						list.init((short) ruleSelection.length, true);
						list.setCursorPainter(this);
						list.setItemPainter(this);
						list.setCursor((short) -1);
						WidgetStack.getInstance().addWidget(list);
						layer = 101;
					}
				}
				// Modes 3 and 4 break out of the switch into the shared code below instead of
				// returning.
				break;
			}
			case 4: {
				break;
			}
			default: {
				return;
			}
		}
		// Mode 4's page reply uses the same hasSize and tiles fields as mode 0, but it has no
		// footer.
		if (layer == 100) {
			if (data.hasSize) {
				data.hasSize = false;
				WidgetStack.getInstance().clear();
				list = new PageCounter(this);
				entries = data.tiles;
				totalCount = data.width;
				pageStart = requestStart;
				list.init(data.tileCount, true);
				list.setCursorPainter(this);
				list.setItemPainter(this);
				list.setCursor((short) -1);
				WidgetStack.getInstance().addWidget(list);
				layer = 101;
				return;
			}
		}
		else {
			if (layer == 111) {
				subScreen.update();
				return;
			}
			// The transfer reply arrives as tooltip text; the ClearScreen pushed when the request
			// was sent is removed and the text is shown as a message screen.
			if (layer == transferWaitLayer && data.hasTooltip) {
				data.hasTooltip = false;
				WidgetStack.getInstance().removeTop();
				this.push(new MessageScreen(data.tooltip));
				layer = 105;
				return;
			}
		}
	}

	/**
	 * Each entry starts again from the first page, then it picks the tab strip: one icon for mode
	 * 4, four for the others with the current mode as the selected page.
	 */
	public final void enter() {
		pageStart = 0;
		requestStart = 0;
		this.setupState();
		if (priority == 4) {
			UiRenderer.setItems(singleTabIcons);
			UiRenderer.setPage(0);
			return;
		}
		UiRenderer.setItems(tabIcons);
		UiRenderer.setPage(priority);
	}

	/**
	 * Sends the request for the current mode, pushes a ClearScreen placeholder and parks at layer
	 * 100 until update sees the reply; it is also called to change page or tab.
	 */
	private void setupState() {
		// A sourceKind of -1 clears the widgets and pops the screen.
		if (PacketRouter.getCameraState().sourceKind == -1) {
			WidgetStack.getInstance().clear();
			this.pop();
		}
		switch (priority) {
			case 0: {
				data = PacketRouter.getCameraState();
				data.hasSize = false;
				list = new PageCounter(this);
				list.init((short) 0, true);
				// The list here has no rows and exists only to read the page size; mode 0 asks for
				// one row less than a page, e.g. 6 rows for a page size of 7, and handleNavigation
				// steps by the same amount.
				data.sendCoords(requestStart, (byte) (list.getPageSize() - 1));
				WidgetStack.getInstance().addWidget(new ClearScreen());
				layer = 100;
				break;
			}
			case 1: {
				data = PacketRouter.getCameraState();
				data.hasGrid = false;
				Packet packet = new Packet();
				packet.setCommand(4952);
				packet.writeShort(requestStart);
				// Mode 1 asks for 6 rows, while handleNavigation steps by the full page size.
				packet.writeByte((byte) 6);
				data.send(packet);
				WidgetStack.getInstance().addWidget(new ClearScreen());
				layer = 100;
				break;
			}
			case 2: {
				data = PacketRouter.getCameraState();
				data.hasTable = false;
				Packet packet = new Packet();
				packet.setCommand(4964);
				data.send(packet);
				WidgetStack.getInstance().addWidget(new ClearScreen());
				layer = 100;
				break;
			}
			case 3: {
				data = PacketRouter.getCameraState();
				data.sendRequest();
				// Both flags are cleared before the replies to the requests sent next can set
				// them.
				data.hasMapping = false;
				data.hasRef = false;
				data.sendClose();
				data.sendFlag(data.sourceKind);
				WidgetStack.getInstance().addWidget(new ClearScreen());
				layer = 100;
				break;
			}
			case 4: {
				data = PacketRouter.getCameraState();
				data.hasSize = false;
				// Mode 4 asks for 7 rows from requestStart.
				data.sendCoords(requestStart, (byte) 7);
				WidgetStack.getInstance().addWidget(new ClearScreen());
				layer = 100;
				break;
			}
			default: {
				break;
			}
		}
		// Empties the existing list while the new request is pending so the old rows cannot be
		// used; mode 0 has already built an empty list above.
		if (priority != 0 && list != null) {
			list.init((short) 0, true);
		}
		switch (priority) {
			case 4: {
				menuOptions = new String[] { UiMessages.transferLabel, UiMessages.viewLabel };
				return;
			}
			default: {
				menuOptions = new String[] { UiMessages.chatLabel, UiMessages.viewLabel, UiMessages.teamLabel, UiMessages.friendsLabel, UiMessages.exchangeLabel, UiMessages.dismissLabel, UiMessages.kickLabel };
				return;
			}
		}
	}

	/**
	 * With tabFocus set, key 22 leaves the screen and other keys go to the tab strip; a navigation
	 * value of 101 or 97 moves focus into the list at its top row, and any other result switches
	 * tab when the page changed.
	 */
	public final void onKey(int keyCode) {
		if (tabFocus) {
			switch (keyCode) {
				case 22: {
					WidgetStack.getInstance().clear();
					this.pop();
					return;
				}
				default: {
					Result result = UiRenderer.navigationAction(keyCode);
					if (result.code == 0) {
						if (result.value != 101 && result.value != 97) {
							if (priority != UiRenderer.getPage()) {
								priority = UiRenderer.getPage();
								// Changing tab reloads the new mode's data, but requestStart keeps
								// its previous value.
								this.setupState();
							}
							return;
						}
						list.setCursor(list.getTopIndex());
						tabFocus = false;
						return;
					}
					return;
				}
			}
		}
		// While a sub-screen is open it gets every key; on result code 1, modes 0 and 1 return to
		// the layer saved in zOrder (105 or 0), and mode 4 returns to the menu after marking all
		// widgets dirty.
		if (layer == 111) {
			Result result = subScreen.handleInput(keyCode);
			if (result.code == 1) {
				if (priority != 0 && priority != 1) {
					if (priority == 4) {
						WidgetStack.getInstance().markAllDirty(true);
						layer = 105;
					}
				}
				else {
					if (zOrder == 105) {
						layer = 105;
						return;
					}
					if (zOrder == 0) {
						layer = 0;
						return;
					}
				}
			}
			return;
		}
		switch (priority) {
			case 0:
			case 1: {
				// These layer checks are not else-branches, so when a layer changes here it is
				// tested again below with the same key.
				if (layer == 104) {
					Result result = MessageBox.getAltInstance().handleKey(keyCode);
					// Code 0 confirms the kick: hasMode is cleared before the request goes out, so
					// update only acts on the reply to this request.
					if (result.code == 0) {
						selected = entries[list.getCursor()];
						data.hasMode = false;
						Packet packet = new Packet();
						packet.setCommand(4896);
						packet.writeInt(selected.key);
						PacketRouter.getCameraState().send(packet);
						layer = kickWaitLayer;
					}
					else if (result.code == 1) {
						layer = 105;
					}
				}
				if (layer == 101) {
					// Key 3 on the first row hands focus back to the tab strip instead of the
					// list.
					if (3 == keyCode && list.getCursor() == 0) {
						list.setCursor((short) -1);
						tabFocus = true;
						break;
					}
					// The list handles the key first to move its cursor, then handleNavigation
					// deals with paging and the action menu.
					WidgetStack.getInstance().dispatchKey(keyCode);
					this.handleNavigation(keyCode);
					break;
				}
				if (layer == 105) {
					this.handleResult(NumberedMenu.getMainInstance().handleKey(keyCode));
					break;
				}
				if (layer == 0) {
					Result result = NumberedMenu.getAltInstance().handleKey(keyCode);
					// Code 1 closes the submenu and returns to the main menu; a negative value or
					// any other code is ignored.
					if (result.code == 1) {
						layer = 105;
					}
					else {
						int choice;
						if (result.code != 0 || (choice = result.value) < 0) {
							break;
						}
						if (subMenuKind == 0) {
							if (choice == 0) {
								selected = entries[list.getCursor()];
								InputFormScreen.setPending(selected.key, selected.label);
								InputFormScreen.setMode(3);
								InputFormScreen.setKind((byte) 1);
								InputFormScreen.getInstance().show();
								subScreen = InputFormScreen.getInstance();
								layer = 111;
							}
							else {
								if (choice != 1) {
									break;
								}
								EventInfo entry = entries[list.getCursor()];
								subScreen = new ChoiceScreen(entry.key, (byte) 3);
								// zOrder records layer 0 so that closing the sub-screen returns to
								// this submenu.
								zOrder = layer;
								layer = 111;
							}
						}
						else {
							if (subMenuKind != 5) {
								break;
							}
							if (choice != 0) {
								if (choice == 1) {
									selected = entries[list.getCursor()];
									subScreen = new ProgressScreen((byte) 1, selected.key, selected.label);
									zOrder = layer;
									layer = 111;
								}
								break;
							}
							selected = entries[list.getCursor()];
							subScreen = new TaskDialog((byte) 3, selected.key, selected.label);
							zOrder = layer;
							layer = 111;
						}
					}
				}
				else if (layer == 103 && MessageBox.getInstance().handleKey(keyCode).code == 1) {
					WidgetStack.getInstance().removeTop();
					if (list.getItemCount() > 0) {
						layer = 105;
						break;
					}
					layer = 101;
				}
				return;
			}
			case 2: {
				if (layer == 101) {
					if (3 == keyCode && list.getCursor() == 0) {
						list.setCursor((short) -1);
						tabFocus = true;
						break;
					}
					WidgetStack.getInstance().dispatchKey(keyCode);
					this.handleNavigation(keyCode);
					break;
				}
				if (layer == 105) {
					this.handleResult(NumberedMenu.getMainInstance().handleKey(keyCode));
				}
				return;
			}
			case 3: {
				// In mode 3, key 3 on a row other than the first, and any other key except 22, go
				// to the widget stack.
				if (3 == keyCode) {
					if (list.getCursor() == 0) {
						list.setCursor((short) -1);
						tabFocus = true;
						return;
					}
				}
				else if (22 == keyCode) {
					this.clearSelection();
					return;
				}
				WidgetStack.getInstance().dispatchKey(keyCode);
				break;
			}
			case 4: {
				// Key 21 confirms the transfer whatever the confirmation box returned; any other
				// key only closes it when the result code is 1.
				if (layer == 104) {
					Result result = WidgetStack.getInstance().dispatchKey(keyCode);
					if (keyCode == 21) {
						WidgetStack.getInstance().removeTop();
						// The transfer target is read from data.tiles, the same array entries
						// points to after the mode-4 load.
						selected = data.tiles[list.getCursor()];
						Packet packet = new Packet();
						packet.setCommand(4920);
						packet.writeInt(selected.key);
						PacketRouter.getCameraState().send(packet);
						WidgetStack.getInstance().addWidget(new ClearScreen());
						layer = transferWaitLayer;
					}
					else if (result.code == 1) {
						WidgetStack.getInstance().removeTop();
						layer = 105;
					}
				}
				if (layer == 101) {
					if (3 == keyCode && list.getCursor() == 0) {
						list.setCursor((short) -1);
						tabFocus = true;
						break;
					}
					WidgetStack.getInstance().dispatchKey(keyCode);
					this.handleNavigation(keyCode);
					break;
				}
				if (layer == 105) {
					this.handleResult(WidgetStack.getInstance().dispatchKey(keyCode));
				}
				return;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Acts on a choice from the main menu: modes 0 and 1 use the seven-entry menuOptions and mode
	 * 4 the two-entry transfer menu; code 1 means the menu was closed.
	 */
	private void handleResult(Result result) {
		if (priority != 0 && priority != 1) {
			if (priority == 4) {
				if (result.code == 1) {
					WidgetStack.getInstance().removeTop();
					layer = 101;
					return;
				}
				if (result.code == 0) {
					int choice;
					if ((choice = result.value) == 0) {
						selected = entries[list.getCursor()];
						// An entry with subKind 0 cannot be transferred, so only a message is
						// shown.
						if (selected.subKind == 0) {
							this.push(new MessageScreen(UiMessages.transferUnavailableMessage));
							layer = 105;
							return;
						}
						MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.transferConfirmFormat, selected.label, 0));
						WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
						layer = 104;
						return;
					}
					if (choice == 1) {
						selected = entries[list.getCursor()];
						subScreen = new ItemGridScreen(selected.key, (byte) 3);
						zOrder = layer;
						layer = 111;
					}
				}
			}
		}
		else {
			if (result.code == 1) {
				layer = 101;
				return;
			}
			if (result.code == 0) {
				switch (result.value) {
					case 0: {
						NumberedMenu.getAltInstance().showItems(contactOptions, GameConfig.screenWidth >> 1, list.getCursorY());
						subMenuKind = 0;
						layer = 0;
						return;
					}
					case 1: {
						selected = entries[list.getCursor()];
						subScreen = new ItemGridScreen(selected.key, (byte) 3);
						zOrder = layer;
						layer = 111;
						return;
					}
					case 2: {
						selected = entries[list.getCursor()];
						subScreen = new TaskDialog((byte) 2, selected.key, selected.label);
						zOrder = layer;
						layer = 111;
						return;
					}
					case 3: {
						selected = entries[list.getCursor()];
						subScreen = new ProgressScreen((byte) 0, selected.key, selected.label);
						zOrder = layer;
						layer = 111;
						return;
					}
					case 4: {
						NumberedMenu.getAltInstance().showItems(manageOptions, GameConfig.screenWidth >> 1, list.getCursorY());
						subMenuKind = 5;
						layer = 0;
						return;
					}
					case 5: {
						selected = entries[list.getCursor()];
						// Dismissing requires data.sourceKind 0; an entry with subKind 0 that is
						// the player's own id is refused as well.
						if (data.sourceKind != 0) {
							MessageBox.getInstance().showError(UiMessages.noPermissionMessage);
							WidgetStack.getInstance().addWidget(MessageBox.getInstance());
							layer = 103;
							return;
						}
						if (selected.subKind == 0 && selected.key == Battlefield.getInstance().getPlayer().getId()) {
							MessageBox.getInstance().showError(UiMessages.cannotDismissSelf);
							WidgetStack.getInstance().addWidget(MessageBox.getInstance());
							layer = 103;
							return;
						}
						if (data.sourceKind == 0) {
							this.push(new DialogScene(selected, list.getCursor(), (byte) 1));
							layer = 105;
							return;
						}
						return;
					}
					case 6: {
						selected = entries[list.getCursor()];
						// Unlike the transfer box, this box is not pushed onto the widget stack;
						// render paints it directly at layer 104 and onKey sends keys to it.
						MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.kickConfirm, selected.label, 0));
						layer = 104;
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * Hides the cursor and returns key focus to the tab strip.
	 */
	private void clearSelection() {
		list.setCursor((short) -1);
		tabFocus = true;
	}

	/**
	 * Handles paging keys 0 and 2, the menu keys 5 and 21 and the release key 22; mode 0 pages by
	 * one row less than a page to match its request size.
	 */
	private void handleNavigation(int keyCode) {
		if (priority == 0) {
			switch (keyCode) {
				case 0: {
					if (pageStart > 0) {
						requestStart = (short) (pageStart - (list.getPageSize() - 1));
						this.setupState();
					}
					return;
				}
				case 2: {
					// e.g. page size 7, pageStart 12 and totalCount 20: 12 + 6 = 18 is below 20,
					// so the next request starts at 18.
					if (pageStart + list.getPageSize() - 1 < totalCount) {
						requestStart = (short) (pageStart + list.getPageSize() - 1);
						this.setupState();
					}
					return;
				}
				case 5:
				case 21: {
					if (list.getItemCount() > 0) {
						NumberedMenu.getMainInstance().showItems(menuOptions, GameConfig.screenWidth >> 1, list.getCursorY());
						layer = 105;
					}
					return;
				}
				case 22: {
					this.clearSelection();
					return;
				}
				default: {
					break;
				}
			}
			return;
		}
		if (priority == 4 || priority == 1) {
			switch (keyCode) {
				case 0: {
					if (pageStart > 0) {
						requestStart = (short) (pageStart - list.getPageSize());
						this.setupState();
					}
					return;
				}
				case 2: {
					// Modes 1 and 4 step by a full page; e.g. page size 7, pageStart 0 and
					// totalCount 20 requests offset 7.
					if (pageStart + list.getPageSize() < totalCount) {
						requestStart = (short) (pageStart + list.getPageSize());
						this.setupState();
					}
					return;
				}
				case 5:
				case 21: {
					if (list.getItemCount() > 0) {
						NumberedMenu.getMainInstance().showItems(menuOptions, GameConfig.screenWidth >> 1, list.getCursorY());
						layer = 105;
					}
					// Mode 4 also pushes the menu onto the widget stack, because its layer-105
					// keys go through dispatchKey; this happens even when the list is empty.
					if (priority == 4) {
						WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
						layer = 105;
					}
					return;
				}
				case 22: {
					this.clearSelection();
					return;
				}
				default: {
					break;
				}
			}
			return;
		}
		// Mode 2 has no menu: the menu keys open a detail message built from columns 1, 2, 3 and 0
		// of the selected table row, where a column-3 byte of 0 adds the not-received text.
		if (priority == 2) {
			switch (keyCode) {
				case 5:
				case 21: {
					if (list.getItemCount() > 0) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(RichText.colorTag(65280, data.table[list.getCursor()][1].toString()));
						buffer.append("/m");
						buffer.append(data.table[list.getCursor()][2].toString());
						Byte received = (Byte) data.table[list.getCursor()][3];
						if (received.byteValue() == 0) {
							buffer.append("/m/m");
							buffer.append(RichText.colorTag(16711680, UiMessages.notReceived));
							buffer.append(new StringBuffer(String.valueOf(UiMessages.rankRequest)).append(data.table[list.getCursor()][0].toString()).toString());
						}
						else {
							buffer.append("/m/m");
							buffer.append(RichText.colorTag(65280, UiMessages.receivedLabel));
						}
						this.push(new MessageScreen(buffer.toString(), (byte) 1));
					}
					break;
				}
				case 22: {
					this.clearSelection();
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	/**
	 * The tab strip is drawn every frame; the widget stack is painted except while waiting at
	 * layer 100, and an open sub-screen is drawn last and skips the HUD bars.
	 */
	public final void render(Graphics graphics) {
		UiRenderer.drawItemStrip(graphics, tabFocus);
		if (layer != 100) {
			WidgetStack.getInstance().paintAll(graphics);
		}
		else {
			UiRenderer.drawHeaderLeft(graphics);
		}
		if (layer == 111) {
			subScreen.render(graphics);
			return;
		}
		if (priority == 0) {
			if (layer == 101) {
				// The footer sits just below the last row slot; e.g. a list at y 60 with 7 rows of
				// height 20 draws at y 200.
				GraphicsUtil.drawStringClipped(graphics, footer.toString(), GameConfig.screenCenterX, list.getY() + list.getPageSize() * list.getItemHeight(), 33, 16777215);
			}
			if (layer == 105) {
				GraphicsUtil.drawStringClipped(graphics, footer.toString(), GameConfig.screenCenterX, list.getY() + list.getPageSize() * list.getItemHeight(), 33, 16777215);
				NumberedMenu.getMainInstance().paint(graphics);
			}
			if (layer == 0) {
				GraphicsUtil.drawStringClipped(graphics, footer.toString(), GameConfig.screenCenterX, list.getY() + list.getPageSize() * list.getItemHeight(), 33, 16777215);
				NumberedMenu.getAltInstance().paint(graphics);
			}
			if (layer == 104) {
				GraphicsUtil.drawStringClipped(graphics, footer.toString(), GameConfig.screenCenterX, list.getY() + list.getPageSize() * list.getItemHeight(), 33, 16777215);
				MessageBox.getAltInstance().paint(graphics);
			}
		}
		else if (priority == 1) {
			if (layer == 105) {
				NumberedMenu.getMainInstance().paint(graphics);
			}
			if (layer == 0) {
				NumberedMenu.getAltInstance().paint(graphics);
			}
			if (layer == 104) {
				MessageBox.getAltInstance().paint(graphics);
			}
		}
		if (layer != 100) {
			UiAssets.drawHudBars(graphics);
		}
	}

	/**
	 * Paints the shared TextBox, which in mode 1 holds the contribution line placed by update, but
	 * not while the first reply is still pending.
	 */
	public final void draw2(Graphics graphics, int x, int y) {
		if (layer == 100) {
			return;
		}
		TextBox.getInstance().paint(graphics);
	}

	/**
	 * Paints one row for the current mode; it assigns selected as a side effect, and each mode
	 * returns early if its data array has not arrived.
	 */
	public final void drawItem(Graphics graphics, int index, int x, int y) {
		if (priority == 0 || priority == 4) {
			if (data.tiles == null) {
				return;
			}
			selected = data.tiles[index];
			if (priority == 0) {
				GraphicsUtil.drawString(graphics, selected.label, x, y, Unit.getRankColor(selected.kind));
			}
			else if (priority == 4) {
				GraphicsUtil.drawString(graphics, selected.label, x, y, 16777215);
			}
			GraphicsUtil.drawString(graphics, new StringBuffer().append(selected.count).toString(), x + 90, y, 16777215);
			String mappingName = null;
			// The last mapping whose kind matches the row's subKind gives the third column; with
			// no match the name stays null.
			for (int mapping = 0; mapping < data.mappingCount; mapping++) {
				if (selected.subKind == data.mappingKinds[mapping]) {
					mappingName = data.mappingNames[mapping];
				}
			}
			GraphicsUtil.drawString(graphics, mappingName, x + 116, y, selected.level == 1 ? 16777215 : 10066329);
		}
		else if (priority == 1) {
			if (data.gridCells == null) {
				return;
			}
			selected = data.gridCells[index];
			GraphicsUtil.drawString(graphics, selected.label, x, y, Unit.getRankColor(selected.kind));
			GraphicsUtil.drawString(graphics, new StringBuffer().append(selected.count).toString(), x + 90, y, 16777215);
			int color = selected.level == 1 ? 16777215 : 10066329;
			GraphicsUtil.drawString(graphics, new StringBuffer().append(selected.extra).toString(), x + 150, y, color);
		}
		else if (priority == 2) {
			if (data.table == null) {
				return;
			}
			Byte received = (Byte) data.table[index][3];
			// A column-3 byte of 0 draws the row in the dimmer color, the same field mode 2's
			// detail text reads.
			int color = (received.byteValue() == 0) ? 8421504 : 16777215;
			GraphicsUtil.drawString(graphics, data.table[index][4].toString(), x, y, color);
		}
		else if (priority == 3) {
			int half = GameConfig.screenWidth >> 1;
			graphics.drawString(data.rules[index].title, half - 98, y, 20);
			// e.g. a width of 240 gives half 120: the title is left-aligned at x 22 (anchor 20 is
			// TOP|LEFT) and the option centered at 120 - 12 + 60 = 168 (anchor 17 is TOP|HCENTER).
			graphics.drawString(data.rules[index].options[ruleSelection[index]][0].toString(), half - 12 + GameConfig.screenWidth / 2 / 2, y, 17);
		}
	}

	/**
	 * Paints the list header: modes 2 and 3 show one centered line of text, and the other modes
	 * draw caption frames at x, x + 90 and x + 140.
	 */
	public final void draw(Graphics graphics, int x, int y) {
		if (priority == 2) {
			graphics.setColor(16777215);
			String text = new StringBuffer(String.valueOf(UiMessages.rankLabel)).append(data.rankValue).toString();
			graphics.drawString(text, (GameConfig.screenWidth - Utils.textWidth(text, Utils.font)) / 2, y, 20);
			UiRenderer.drawIntro(graphics);
			return;
		}
		if (priority == 3) {
			graphics.setColor(16777215);
			String text = new StringBuffer(String.valueOf(UiMessages.positionLabel)).append(PacketRouter.getCameraState().sourceValue).toString();
			graphics.drawString(text, (GameConfig.screenWidth - Utils.textWidth(text, Utils.font)) / 2, y, 20);
			return;
		}
		SpriteSheet caption = UiAssets.getLineCaption();
		caption.drawRegion(graphics, x, y + 5, 0);
		caption.drawRegion(graphics, x + 90, y + 5, 2);
		if (priority == 0 || priority == 4) {
			caption.drawRegion(graphics, x + 140, y + 5, 13);
		}
		else if (priority == 1) {
			caption.drawRegion(graphics, x + 140, y + 5, 27);
		}
		UiRenderer.drawIntro(graphics);
	}

	/**
	 * Package-level accessors give other classes the mode, the committed page offset and the
	 * server's total count.
	 */
	static byte getMode(ItemListScreen2 screen) {
		return screen.priority;
	}

	static short getScrollBase(ItemListScreen2 screen) {
		return screen.pageStart;
	}

	static short getItemCount(ItemListScreen2 screen) {
		return screen.totalCount;
	}

}
