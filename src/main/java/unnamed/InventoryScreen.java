/*
 * Runs a server-backed partner screen whose mode is chosen by priority: renting from a catalogue,
 * reviving, consigning or recalling, or exchanging the partner. enter() sends the opening request
 * or shows a confirmation, onKey() turns key presses into prompts and further requests, and
 * update() polls the shared ActionPacket from PacketRouter, clearing its reply flag once a reply
 * is handled. The busy, messagePending and promptPending flags, together with layer, decide which
 * key handler runs and what render() draws over the list. The class is also every painter of the
 * MenuList it builds, reading rows by index from the main or sub DataTable.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InventoryScreen extends UiNode implements
		ItemPainter, SelectionPainter, HeaderPainter, ItemPainter2 {
	// priority selects the screen: 0 rent, 1 revive, 2 consign, 3 exchange.
	// layer: 21 list, 26 option menu (priority 0);
	// 11 list, 12/13 prompts, 14/15 waiting for results (priority 2)
	private ActionPacket menuState;
	private InfoPanel infoPanel; // key hint panel
	private boolean busy; // waiting for response from the server
	private boolean messagePending; // message box shown
	private boolean promptPending; // yes/no prompt shown
	private MenuList itemList; // the main scrolling list
	/**
	 * Entries of the rent option menu; the chosen index comes back as result.value, where 0 asks
	 * for the fee confirmation and 1 shows the entry's details.
	 */
	private static final String[] labels = { UiMessages.RentLabel, UiMessages.viewLabel };
	private ImageLoader[] slots; // badge images per kind (count 5)
	/**
	 * Kind icons for list rows, filled once in enter(); a row of kind k uses icons[k - 1], so
	 * kinds must lie in 1..5.
	 */
	private Image[] icons;
	/**
	 * Result type of the last recall reply; zero makes dismissing its message re-request the
	 * consign list.
	 */
	private byte pendingLevel;
	/**
	 * Result type of the last consign reply; zero also clears partner slot 30 and makes dismissal
	 * re-request the list.
	 */
	private byte pendingTier;
	private String headerText;
	private String footerText;
	private String priceText;

	public InventoryScreen(byte byte0) {
		slots = new ImageLoader[5];
		// Shared reply object that update() polls; enter() and onKey() clear its flags before each
		// request so a stale reply is not taken for a new one.
		menuState = PacketRouter.getMusicState();
		busy = false;
		messagePending = false;
		promptPending = false;
		// headerText is drawn only in consign mode, footerText in the other modes, and priceText
		// inside the fee panel.
		headerText = UiMessages.ConsignedMsg;
		footerText = UiMessages.AskRentTarget;
		priceText = UiMessages.RentFeeLabel;
		priority = byte0;
	}

	/**
	 * Each branch acts only while busy is set, and clears busy plus the packet's matching flag, so
	 * one reply is handled exactly once and later calls do nothing until another request is sent.
	 */
	public final void update() {
		if (priority == 0) {
			switch (layer) {
			case 21: // rent list: poll catalogue response
				// Both a pending request and a ready reply are needed; otherwise the screen keeps
				// waiting.
				if (!busy || !menuState.isReady()) {
					break;
				}
				StringBuffer stringbuffer = new StringBuffer();
				switch (menuState.stateA) {
				default:
					break;

				case 0: // success: open the scrolling item list
					if (itemList == null) {
						itemList = new MenuList();
					}
					DataTable pricetable;
					itemList.init(
							(pricetable = DataTable.getMain()).getCount(), 32,
							true, true, false);
					itemList.setItemPainter(this);
					itemList.setSelectionPainter(this);
					itemList.setHeaderPainter(this);
					itemList.setFooterPainter(this);
					// Swaps the top of the widget stack for the list, so render()'s paintAll draws
					// it from here on.
					WidgetStack.getInstance().removeTop();
					WidgetStack.getInstance().addWidget(itemList);
					break;

				case 1:
					stringbuffer.append(UiMessages.NoNpcAtPositionMsg);
					break;

				case 2:
					stringbuffer.append(UiMessages.NpcNotManagerMsg);
					break;
				}
				// Only non-zero codes produce a message; success opens the list without one.
				if (menuState.stateA > 0) {
					MessageBox.getInstance().showError(stringbuffer.toString());
					messagePending = true;
				}
				busy = false;
				// Clearing the ready flag stops the same catalogue reply from rebuilding the list
				// on the next call.
				menuState.clearReady(false);
				return;

			case 26: // rent option response
				if (!busy)
					break;
				// hasStateB marks an arrived rent reply and is cleared below whatever its code, so
				// each reply is read once.
				if (menuState.hasStateB) {
					StringBuffer resultText = new StringBuffer();
					switch (menuState.stateB) {
					case 0:
						// A successful rent leaves the screen at once through exitToMenu().
						exitToMenu();
						break;

					case 1:
						resultText.append(UiMessages.NoNpcAtPositionMsg);
						break;

					case 2:
						resultText.append(UiMessages.NpcNotManagerMsg);
						break;

					case 3:
						resultText.append(UiMessages.RentResult3Msg);
						break;

					case 4:
						resultText.append(UiMessages.RentResult4Msg);
						break;

					case 5:
						resultText.append(UiMessages.RentResult5Msg);
						break;

					case 6:
						resultText.append(UiMessages.RentResult6Msg);
						break;

					case 7:
						// Code 7 branches on whether the primary list finds an entry by that name:
						// if found an error is shown, otherwise a notice dialog is queued on
						// NoticeBar and the screen falls back to the list layer.
						if (PrimaryList.getCurrent().findByName("fe23") != null) {
							resultText.append(UiMessages.RentResult7Msg);
							MessageBox.getInstance().showError(resultText.toString());
							messagePending = true;
							break;
						}
						Dialog notice = Dialog.createOptionDialog(UiMessages.RentResult7Notice, (byte) 1);
						NoticeBar.getInstance().enqueue(notice);
						layer = 21;
						break;

					case 8:
						resultText.append(UiMessages.RentResult8Msg);
						break;

					default:
						break;
					}
					menuState.hasStateB = false;
					// Code 0 already left the screen and code 7 already showed its own message or
					// notice, so only the remaining codes open the message box here.
					if (menuState.stateB > 0 && menuState.stateB != 7) {
						MessageBox.getInstance().showError(resultText.toString());
						messagePending = true;
					}
					busy = false;
					return;
				}
				break;

			default:
				break;
			}
			return;
		}
		if (priority == 1) { // revive response
			// Revive replies are signalled by the loaded flag and carry their code in modeA.
			if (busy && menuState.isLoaded()) {
				StringBuffer stringbuffer1 = new StringBuffer();
				switch (menuState.modeA) {
				default:
					break;

				// On success the partner scene's state is reset as well as the message being
				// shown.
				case 0:
					stringbuffer1.append(UiMessages.ReviveSuccessMsg);
					BattleScene battlescene;
					(battlescene = Battlefield.getInstance().getPartner())
							.resetState();
					break;

				case 1:
					stringbuffer1.append(UiMessages.NoNpcAtPositionMsg);
					break;

				case 2:
					stringbuffer1.append(UiMessages.NpcNotManagerMsg);
					break;

				case 3:
					stringbuffer1.append(UiMessages.NoLinhMsg);
					break;

				case 4:
					stringbuffer1.append(UiMessages.LinhDeadMsg);
					break;

				case 5:
					stringbuffer1.append(UiMessages.NotEnoughMoneyReviveLinh);
					break;
				}
				menuState.clearLoaded(false);
				busy = false;
				// The message is shown for every code, success included; dismissing it then exits,
				// because onKey() sends priority 1 through exitToMenu().
				MessageBox.getInstance().showError(stringbuffer1.toString());
				messagePending = true;
				return;
			}
			return;
		}
		if (priority == 3) { // exchange response
			if (busy && menuState.hasModeB) {
				StringBuffer stringbuffer2 = new StringBuffer();
				switch (menuState.modeB) {
				default:
					break;

				case 0:
					stringbuffer2.append(UiMessages.ExchangeSuccessMsg);
					// A successful exchange clears partner slot 30 and drops the shared
					// SpriteFrame2 frame.
					Battlefield.getInstance().clearPartnerSlot((short) 30);
					SpriteFrame2.shared = null;
					break;

				case 1:
					stringbuffer2.append(UiMessages.NoNpcAtPositionMsg);
					break;

				case 2:
					stringbuffer2.append(UiMessages.NpcNotManagerMsg);
					break;

				case 3:
					stringbuffer2.append(UiMessages.NoLinhMsg);
					break;

				case 4:
					stringbuffer2.append(UiMessages.LinhDeadReviveNeeded);
					break;
				}
				menuState.hasModeB = false;
				busy = false;
				MessageBox.getInstance().showError(stringbuffer2.toString());
				messagePending = true;
				return;
			}
			return;
		}
		if (priority == 2) { // consign states
			switch (layer) {
			case 11: { // list response
				if (!busy)
					break;
				// This local shadows the field with the packet fetched again from PacketRouter.
				ActionPacket menuState = PacketRouter.getMusicState();
				if (!menuState.hasFlag2)
					break;
				DataTable pricetable;
				if (itemList == null) {
					itemList = new MenuList();
				}
				// The consign list is sized from the sub table, unlike the rent list which uses
				// the main table.
				itemList.init((pricetable = DataTable.getSub()).getCount(),
						32, true, true, false);
				itemList.setItemPainter(this);
				itemList.setSelectionPainter(this);
				itemList.setHeaderPainter(this);
				itemList.setFooterPainter(this);
				WidgetStack.getInstance().removeTop();
				WidgetStack.getInstance().addWidget(itemList);
				busy = false;
				menuState.hasFlag2 = false;
				return;
			}

			case 14: { // waiting for the consign result
				if (!busy)
					break;
				ActionPacket menuState = PacketRouter.getMusicState();
				if (!menuState.hasText)
					break;
				StringBuffer stringbuffer2 = new StringBuffer();
				// The reply carries both a type and ready-made text; the type is kept for onKey()
				// to decide whether to refresh the list.
				pendingTier = menuState.textType;
				stringbuffer2.append(menuState.textValue);
				menuState.hasText = false;
				MessageBox.getInstance().showError(stringbuffer2.toString());
				messagePending = true;
				busy = false;
				// A zero consign type means the partner has left, so its slot is cleared just as
				// on exchange success.
				if (pendingTier == 0) {
					Battlefield.getInstance().clearPartnerSlot((short) 30);
					SpriteFrame2.shared = null;
				}
				return;
			}

			case 15: { // waiting for the recall result
				if (!busy)
					break;
				ActionPacket menuState = PacketRouter.getMusicState();
				if (!menuState.isFlagged())
					break;
				StringBuffer stringbuffer3 = new StringBuffer();
				// The recall type is kept in pendingLevel for the same refresh check in onKey().
				pendingLevel = menuState.nameType;
				stringbuffer3.append(menuState.nameText);
				menuState.clearFlagged(false);
				MessageBox.getInstance().showError(stringbuffer3.toString());
				messagePending = true;
				busy = false;
				return;
			}

			default:
				break;
			}
			return;
		}
	}

	/**
	 * Creates only the missing loaders, so re-entering the screen reuses them; each name is the
	 * slot number plus one followed by UiMessages.values[0], e.g. slot 0 starts with "1".
	 */
	private void initSlots() {
		for (int i = 0; i < slots.length; i++)
			if (slots[i] == null) {
				slots[i] = new ImageLoader(true, (byte) 20, (new StringBuffer(
						String.valueOf(i + 1))).append(UiMessages.values[0])
						.toString());
			}
	}

	/**
	 * Asks every loader to reload, then returns a flag that each pass overwrites, so only the
	 * final slot's loaded state decides it; the callers here ignore the result.
	 */
	private boolean updateSlots() {
		boolean flag = false;
		for (int i = 0; i < slots.length; i++)
			slots[i].reload();

		for (int j = 0; j < slots.length; j++)
			if (slots[j].isLoaded()) {
				flag = true;
			} else {
				flag = false;
			}

		return flag;
	}

	/**
	 * Loads icons named "1".."5" into icons[0..4] once, then starts the flow for the current
	 * priority.
	 */
	public final void enter() {
		if (icons == null)
			icons = new Image[5];
		for (int i = 1; i < 6; i++) {
			if (icons[i - 1] == null) {
				icons[i - 1] = UiAssets.loadUiImage((new StringBuffer(
						String.valueOf(i))).toString());
			}
		}
		if (priority != 2) {
			BattleScene battlescene = Battlefield.getInstance()
					.getPartner();
			switch (priority) {
			case 0: // rent list opened
				// Clearing ready before sending keeps an old catalogue reply from being taken for
				// this request, which is keyed by the context's kind and direction.
				PacketRouter.getMusicState().clearReady(false);
				PacketRouter.getMusicState().sendReset(context.getKind(),
						context.getDirection());
				initSlots();
				updateSlots();
				// busy plus layer 21 make update() wait for the catalogue reply.
				busy = true;
				layer = 21; // item list
				return;

			case 1: // revive prep
				// With no partner the error is shown; dismissing it exits, since priority 1 always
				// leaves through exitToMenu().
				if (battlescene == null) {
					MessageBox.getInstance().showError(
							UiMessages.NotRentedLinhMsg);
					messagePending = true;
					return;
				}
				// Revive is offered only when elementType is non-zero or the partner is blocked;
				// the hero's amount is formatted and filled into placeholder 0 of the cost prompt.
				if (battlescene.getHero().elementType != 0
						|| Battlefield
								.getInstance()
								.getPartner().isBlocked()) {
					String s;
					String s1 = Result.fillStr(s = UiMessages.ReviveLinhCostConfirm,
							TextRenderer.formatByType(0,
									Battlefield.getInstance()
											.getPartner()
											.getHero().amount),
							0);
					MessageBox.getAltInstance().showOptions(
							s1);
					promptPending = true;
					return;
				} else {
					MessageBox.getInstance().showError(UiMessages.LinhStillHealthy);
					messagePending = true;
				}
				return;

			case 3: // exchange prep
				if (battlescene == null) {
					MessageBox.getInstance().showError(
							UiMessages.NotRentedLinhMsg);
					messagePending = true;
					return;
				}
				// Exchange is refused when elementType is 1 or the partner is blocked; otherwise
				// the equipment-loss confirmation is shown.
				if (battlescene.getHero().elementType == 1
						|| Battlefield
								.getInstance()
								.getPartner().isBlocked()) {
					MessageBox.getInstance().showError(UiMessages.LinhDeadReviveMsg);
					messagePending = true;
					return;
				}
				promptPending = true;
				MessageBox.getAltInstance().showOptions(
						UiMessages.ExchangeLinhLosesEquipConfirm);
				return;

			default:
				return;
			}
		}
		if (priority == 2) { // consign manager opened
			// The info panel shows the key hints: cancel and consign labels, then yes and recall
			// labels.
			infoPanel = new InfoPanel();
			StringBuffer stringbuffer = new StringBuffer();
			stringbuffer.append(GameConfig.cancelLabel);
			stringbuffer.append(UiMessages.ConsignCommaLabel);
			stringbuffer.append(GameConfig.yesLabel);
			stringbuffer.append(UiMessages.RecallLabel);
			infoPanel.setText(stringbuffer.toString());
			// hasFlag2 is cleared before the status request so update() at layer 11 waits for the
			// fresh reply.
			PacketRouter.getMusicState().hasFlag2 = false;
			PacketRouter.getMusicState().sendStatus();
			initSlots();
			updateSlots();
			busy = true;
			layer = 11;
		}
	}

	/**
	 * Input goes first to an open message box, then to an open prompt, and only then to the list
	 * or option menu, so one key press never reaches two handlers.
	 */
	public final void onKey(int i) {
		if (messagePending) {
			if (priority != 2) {
				Result result;
				if ((result = MessageBox.getInstance().handleKey(i)).code == 1) {
					// In rent mode with a list already built, dismissal returns to the list;
					// revive, exchange, or a rent error before the list exists leave the screen.
					if (priority != 1 && priority != 3 && itemList != null) {
						messagePending = false;
					} else {
						exitToMenu();
					}
				}
			} else if (priority == 2) {
				Result result;
				if ((result = MessageBox.getInstance().handleKey(i)).code == 1) {
					messagePending = false;
					// After a zero-type recall (layer 15) or consign (layer 14) reply, the status
					// is requested again so update() rebuilds the list; e.g. consign type 0 at
					// layer 14 sends the status request, sets busy and goes to layer 11. Every
					// dismissal ends on layer 11.
					if (pendingLevel == 0 && layer == 15) {
						PacketRouter.getMusicState().hasFlag2 = false;
						PacketRouter.getMusicState().sendStatus();
						layer = 11;
						busy = true;
					}
					if (pendingTier == 0 && layer == 14) {
						PacketRouter.getMusicState().hasFlag2 = false;
						PacketRouter.getMusicState().sendStatus();
						layer = 11;
						busy = true;
					}
					layer = 11;
				}
			}
			return;
		}
		if (promptPending) {
			if (priority != 2) {
				Result result;
				// Code 0 confirms and sends the mode's request; code 1 declines.
				if ((result = MessageBox.getAltInstance().handleKey(i)).code == 0) {
					switch (priority) {
					case 0: // rent this catalogue entry
					{
						// The cursor row picks both the id and the tier sent with the rent
						// request.
						short index = itemList.getCursor();
						short pricetable1 = DataTable.getMain().getIdAt(index);
						byte byte0 = DataTable.getMain().getTierAt(index);
						PacketRouter.getMusicState().hasStateB = false;
						PacketRouter.getMusicState().sendRent(
								context.getKind(), context.getDirection(),
								pricetable1, byte0);
						busy = true;
						break;
					}

					case 1:
						PacketRouter.getMusicState().clearLoaded(false);
						PacketRouter.getMusicState().sendUnlock(
								context.getKind(), context.getDirection());
						busy = true;
						break;

					case 3:
						PacketRouter.getMusicState().sendLock(
								context.getKind(), context.getDirection());
						busy = true;
						break;
					}
					promptPending = false;
					busy = true;
					return;
				}
				// Declining a rent prompt returns to the list, while declining revive or exchange
				// leaves the screen.
				if (result.code == 1) {
					if (priority == 0) {
						promptPending = false;
					} else {
						exitToMenu();
					}
				}
			} else if (priority == 2) {
				Result result;
				if ((result = MessageBox.getAltInstance().handleKey(i)).code == 0) {
					// Layer 12 is the consign prompt and moves on to wait at 14; layer 13 is the
					// recall prompt, sends the cursor row's flag from the sub table, and waits at
					// 15.
					if (layer == 12) {
						PacketRouter.getMusicState().hasText = false;
						PacketRouter.getMusicState().sendConfirmDelegate();
						layer = 14;
						busy = true;
					} else if (layer == 13) {
						short index = itemList.getCursor();
						byte pricetable1 = DataTable.getSub().getFlagAt(
								index);
						PacketRouter.getMusicState().clearFlagged(false);
						PacketRouter.getMusicState().sendConfirmRecall(
								pricetable1);
						layer = 15;
						busy = true;
					}
					promptPending = false;
					busy = true;
					return;
				}
				// Declining either consign prompt returns to the list without a request.
				if (result.code == 1) {
					promptPending = false;
					layer = 11;
				}
			}
			return;
		}
		Result result;
		if (priority == 0) {
			switch (layer) {
			case 21:
				if (itemList != null
						&& (result = itemList.handleKey(i)) != null) {
					if (result.code == 0) {
						// The option menu opens beside the selected row: x is textX + textWidth −
						// 30 and y is the cursor's Y2, e.g. textX 10 and width 180 give x 160.
						int i1 = itemList.getCursorY2();
						int j = itemList.getTextX()
								+ (itemList.getTextWidth() - 30);
						NumberedMenu.getMainInstance().showItems(
								labels, j, i1);
						layer = 26;
					} else if (result.code == 1) {
						exitToMenu();
					}
				}
				return;

			case 26: // rent option menu
				// Code 1 closes the menu back to the list; code 0 acts on the chosen entry.
				if ((result = NumberedMenu.getMainInstance().handleKey(i)).code == 1) {
					layer = 21;
				} else if (result.code == 0) {
					switch (result.value) {
					case 0:
						int j1 = DataTable.getMain().getExtraAt(
								itemList.getCursor());
						String s;
						// The entry's extra value is the fee, formatted into placeholder 0 of the
						// confirmation text.
						String s1 = Result.fillStr(s = UiMessages.RentFeeConfirm,
								TextRenderer.formatByType(0,
										j1),
								0);
						MessageBox.getAltInstance().showOptions(
								s1);
						promptPending = true;
						return;

					case 1:
						StringBuffer stringbuffer = new StringBuffer();
						// Details show the name in colour 0xffff, then "/m", then the entry's
						// label.
						String s2 = DataTable.getMain().getNameAt(
								itemList.getCursor());
						String s3 = DataTable.getMain().getLabelAt(
								itemList.getCursor());
						stringbuffer.append(RichText.colorTag(
								0xffff, s2));
						stringbuffer.append("/m");
						stringbuffer.append(s3);
						MessageBox.getInstance().showError(
								stringbuffer.toString());
						messagePending = true;
						return;
					default:
						return;
					}
				}
				return;
			}
			return;
		}
		if (priority == 2) {
			switch (layer) {
			case 11:
				// Keys are ignored while a list request is pending; list navigation is skipped
				// while the queue head's Y is 50.
				if (!busy) {
					if (itemList != null && itemList.getItemCount() > 0
							&& NodeQueue.getHeadPosY() != 50) {
						itemList.handleKey(i);
					}
					// Key 22 leaves; keys 6 and 3 start consign or recall depending on the queue
					// head's Y (49 or 50).
					if (i == 22) {
						pop();
					} else if (i == 6 && NodeQueue.getHeadPosY() == 49) {
						BattleScene battlescene1;
						if ((battlescene1 = Battlefield.getInstance()
								.getPartner()) == null) {
							MessageBox.getInstance().showError(
									UiMessages.NoLinhGoHireMsg);
							messagePending = true;
						} else {
							MessageBox.getAltInstance().showOptions(
									UiMessages.AskConsignLinh);
							promptPending = true;
							layer = 12;
						}
					} else if (i == 3 && NodeQueue.getHeadPosY() == 50) {
						// Recall needs at least one row to select, so an empty list gets an error
						// instead of a prompt.
						if (itemList.getItemCount() == 0) {
							MessageBox.getInstance().showError(
									UiMessages.NoConsignedLinhMsg);
							messagePending = true;
						} else {
							MessageBox.getAltInstance().showOptions(
									UiMessages.AskRecallSelectedLinh);
							promptPending = true;
							layer = 13;
						}
					}
				}
				return;
			}
		}
	}

	/**
	 * Removes the top widget (the list, once built) before popping this node.
	 */
	private void exitToMenu() {
		WidgetStack.getInstance().removeTop();
		pop();
	}

	/**
	 * Later draws land on top: frame, widgets, footer or header text, option menu, busy indicator,
	 * message box, then prompt; 65280 is green and anchor 20 is TOP|LEFT.
	 */
	public final void render(Graphics g) {
		if (priority != 2) {
			// Outside consign mode the frame and list are drawn only at the list and option menu
			// layers.
			if (layer == 21 || layer == 26) {
				UiRenderer.paintFrame(g, 0);
				WidgetStack.getInstance().paintAll(g);
				GraphicsUtil.clipToGameArea(g);
				g.setColor(65280);
				g.drawString(footerText, 25, 35, 20);
			}
			if (layer == 26) {
				NumberedMenu.getMainInstance().paint(g);
			}
			if (busy) {
				UiRenderer.drawHeaderLeft(g);
			}
			if (messagePending) {
				MessageBox.getInstance().paint(g);
			}
			if (promptPending) {
				MessageBox.getAltInstance().paint(g);
			}
		} else if (priority == 2) {
			UiRenderer.paintFrame(g, 0);
			WidgetStack.getInstance().paintAll(g);
			g.setColor(65280);
			g.drawString(headerText, 25, 35, 20);
			if (busy) {
				UiRenderer.drawHeaderLeft(g);
			}
			if (messagePending) {
				MessageBox.getInstance().paint(g);
			}
			if (promptPending) {
				MessageBox.getAltInstance().paint(g);
			}
			// infoPanel is created in enter() for priority 2, so it is set whenever this branch
			// runs.
			infoPanel.paint(g);
		}
		return;
	}

	@Override
	public final void pop() {
		// Consign mode keeps its list on the widget stack until here, so the list is removed
		// before the base pop.
		if (priority == 2) {
			WidgetStack.getInstance().removeTop();
		}
		super.pop();
	}

	/**
	 * Draws row i at (j, k) from the main table in rent mode and the sub table otherwise: kind
	 * icon, name, badge image for the kind (reloading until it is ready) and the row value at x
	 * 207.
	 */
	public final void drawItem(Graphics g, int i, int j, int k) {
		DataTable pricetable;
		if (priority == 0) {
			pricetable = DataTable.getMain();
		} else {
			pricetable = DataTable.getSub();
		}
		if (pricetable != null && i < pricetable.getCount()) { // the network thread may have refilled the table before update re-sized the list
			g.setClip(j, k, 186, 28);
			g.drawImage(icons[pricetable.getKindAt(i) - 1], j + 2, k + 2, 20);
			g.setColor(65535);
			g.drawString(pricetable.getNameAt(i), j + 35,
					(k + 14) - Utils.font.getBaselinePosition() / 2 - 2, 20);
			if (slots[pricetable.getKindAt(i) - 1].isLoaded()) {
				// Anchor 6 is VCENTER|LEFT, so the badge is centred on the row's mid-line k + 14.
				g.drawImage(slots[pricetable.getKindAt(i) - 1].getImage(), 132,
						k + 14, 6);
			} else {
				slots[pricetable.getKindAt(i) - 1].reload();
			}
			int l = pricetable.getValueAt(i);
			UiAssets.drawFontText(g, 18, 188, k + 14 - 6);
			UiRenderer.drawNumber(g, 0, l, 207, k + 14 - 6 + 2);
		}
	}

	/**
	 * Draws a 28×28 icon cell at (i, j) with a black outer and grey inner border, then a 181-wide
	 * strip 31 pixels to the right, purple when flag is set and the background colour otherwise.
	 */
	public final void drawSelected(Graphics g, int i, int j, boolean flag) {
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		g.setColor(0x191d19);
		g.fillRect(i, j, 28, 28);
		g.setColor(0);
		g.drawRect(i, j, 27, 27);
		g.setColor(0x5c5c5c);
		g.drawRect(i + 1, j + 1, 25, 25);
		i += 31;
		if (flag) {
			g.setColor(0x6e5c78);
		} else {
			g.setColor(0x191d19);
		}
		g.drawLine(i + 1, j, i + 180, j);
		g.drawLine(i + 1, j + 27, i + 180, j + 27);
		g.fillRect(i, j + 1, 181, 27);
	}

	/**
	 * The box starts one pixel left and two above the list origin, so it frames the 32-high rows
	 * with a margin.
	 */
	public final void draw(Graphics g, int i, int j) {
		UiAssets.drawBox(g, i - 1, j - 2, 214, 32);
	}

	/**
	 * Draws the fee panel in rent mode only, just below the given position; its width is the label
	 * width plus the fee's digit width plus 5, and its x is clamped to 0.
	 */
	public final void paintItem(Graphics g,
			int i, int j) {
		if (priority == 0) {
			int fee = DataTable.getMain().getExtraAt(itemList.getCursor());
			int width = Utils.font.stringWidth(priceText)
					+ TextRenderer.getWidth((byte) 0, fee) + 5;
			int x;
			int panelX = (x = i + 130 - width - 1) < 0 ? 0 : x;
			int y = j + 27;
			UiAssets.drawFilledPanel(g, panelX, y, width + 20, 24, 0x191d19,
					255);
			g.setColor(0xffffff);
			int midY = y + 12;
			g.drawString(priceText, panelX + 8,
					midY - Utils.font.getBaselinePosition() / 2 - 3, 20);
			int coinY = midY - 4;
			int k1 = panelX + width + 10;
			Graphics g1 = g;
			// the fee is split into three coin denominations, 100 apart
			int low = fee % 100;
			int rest = (fee - low) / 100;
			int middle = rest % 100;
			int high = (rest - middle) / 100;
			// The lowest coin is also drawn when the other parts are zero, so a fee of 0 still
			// shows one coin.
			if (low > 0 || middle == 0 && high == 0 && high == 0) {
				UiAssets.getCoinSprite().drawRegion(g1, k1 - 8, coinY, 2);
				k1 -= 10;
				// Low and middle parts below 10 get a leading zero, e.g. 5 shows as "05"; the high
				// part is not padded.
				if (low < 10) {
					k1 = UiRenderer.drawNumberRightAligned(g1, 0, 0,
							k1, coinY);
				}
				k1 = UiRenderer.drawNumberRightAligned(g1, 0, low, k1,
						coinY);
			}
			if (middle > 0) {
				UiAssets.getCoinSprite().drawRegion(g1, k1 - 8, coinY, 1);
				k1 -= 10;
				if (middle < 10) {
					k1 = UiRenderer.drawNumberRightAligned(g1, 0, 0,
							k1, coinY);
				}
				k1 = UiRenderer.drawNumberRightAligned(g1, 0, middle, k1,
						coinY) + 2;
			}
			if (high > 0) {
				UiAssets.getCoinSprite().drawRegion(g1, k1 - 8, coinY, 0);
				k1 -= 10;
				UiRenderer.drawNumberRightAligned(g1, 0, high, k1, coinY);
			}
		}
		return;
	}

}
