/*
 * Drives a singleton, layered in-game menu: one ButtonRow shows one list of button codes at a
 * time, and the inherited layer field records which list is on screen (home, load, save, confirm,
 * submenu or select). onKey sends each key first to an open error box, then to a pending yes/no
 * question, and otherwise to the current layer. A layer either swaps the row's codes, pushes a
 * child screen or sends a Packet through PacketRouter. Sending sets awaitingResult; update then
 * polls PacketRouter state each frame for the reply, applies it or shows an error, and clears the
 * flag. render paints whichever message box is open and, while a reply is pending, the header from
 * UiRenderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 主菜单
 */
public final class MainMenu extends UiNode {
	/**
	 * Layer ids compared against the inherited layer field; stateLoad gets its value here and the
	 * rest in the constructor, giving home 0, submenu 1, load 3, save 4, confirm 5 and select 6.
	 */
	private byte stateHome;
	private byte stateSubmenu;
	private byte stateLoad = 3;
	private byte stateSave;
	private byte stateConfirm;
	private byte stateSelect;

	/**
	 * Button codes for the home list. Index 0 stays 0 from array initialization, and index 5 is
	 * switched between 88 and 91 by enter(), by the auto-fight branch of onKey and by resetFlag.
	 */
	private byte[] mainCodes;
	private byte[] submenuCodes;
	private byte[] loadCodes;
	/**
	 * Source codes for buildCommandBytes, which picks its entries by index.
	 */
	private final byte[] codeTable;
	private byte[] confirmCodes;
	/**
	 * Lists for the select layer; the second is the first without code 103, so from index 4 on its
	 * entries sit one place earlier, and the two switch blocks in onKey follow that shift.
	 */
	private byte[] codesWithItem;
	private byte[] codesWithoutItem;

	/**
	 * Created anew by each enter(); every layer reuses this one row and only swaps its data.
	 */
	private  ButtonRow menuController;
	/**
	 * Cursor index applied when enter() builds the row; clearPending sets it back to 0.
	 */
	private byte pendingIndex;
	/**
	 * Home cursor saved before descending into the load or save list, or submenu cursor saved
	 * before the select list; key 22 in those lower layers restores it.
	 */
	private byte savedKey;
	/**
	 * Load-list cursor saved before the confirm list opens, restored when key 22 leaves it.
	 */
	private byte savedAltKey;
	/**
	 * Confirm-list index, read when the alternate message box is confirmed to decide which request
	 * Packet to send.
	 */
	private byte selectedOption;
	/**
	 * Mode value sent with command 56: 0 for code 82 and 1 for code 83. update applies it when the
	 * reply reports success.
	 */
	private byte choice;
	/**
	 * These flags gate onKey in order: an open error box takes every key, then a pending yes/no
	 * question, and while a reply is awaited no layer handles keys at all.
	 */
	private boolean showingMessage;
	private boolean awaitingResult;
	private boolean awaitingChoice;

	// 单例
	private static MainMenu instance;

	private MainMenu() {
		this.stateHome = 0;
		this.stateSubmenu = 1;
		this.stateSave = 4;
		this.stateConfirm = 5;
		this.stateSelect = 6;
		final byte[] mainCodes = new byte[6];
		mainCodes[1] = 1;
		mainCodes[2] = 90;
		mainCodes[3] = 77;
		mainCodes[4] = 4;
		mainCodes[5] = 88;
		this.mainCodes = mainCodes;
		this.submenuCodes = new byte[] { 28, 25, 31, 10, 11, 5 };
		this.loadCodes = new byte[] { 18, 20, 21, 19, 122, 84 };
		this.codeTable = new byte[] { 18, 80, 82, 83, 79, 19, 123, 21 };
		this.confirmCodes = new byte[] { 85, 123, 90 };
		this.codesWithItem = new byte[] { -11, 25, -9, 6, 103, 34 };
		this.codesWithoutItem = new byte[] { -11, 25, -9, 6, 34 };
	}

	/**
	 * Lazily creates the single instance, so menu state persists between visits; enter() rebuilds
	 * the button row and sets the layer back to home.
	 */
	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	@Override
	public final void update() {
		// 处理等待中的服务器回复
		if (!this.awaitingResult || this.layer != this.stateConfirm) {
			if (this.awaitingResult && PacketRouter.getMusicState().hasFlag) {
				final byte code = PacketRouter.getMusicState().flagType;
				// Code 0 means success: the hero takes the sent choice. Choice 0 marks the partner
				// not ready, and choice 1 marks it ready and calls enterMap. The save list is then
				// rebuilt, because buildCommandBytes reads the partner's hero.
				if (code == 0) {
					final Hero hero = Battlefield.getInstance().getPartner().getHero();
					hero.setMode(this.choice);
					if (this.choice == 0) {
						Battlefield.getInstance().getPartner().setReady(false);
					} else if (this.choice == 1) {
						Battlefield.getInstance().getPartner().setReady(true);
						Battlefield.getInstance().getPartner().enterMap();
					}
					PacketRouter.getMusicState().hasFlag = false;

					final byte[] data = this.buildCommandBytes();
					this.menuController.setData(data);
				} else {
					// Codes 1 and 2 have their own texts; any other nonzero code leaves the buffer
					// empty, so the box shows no text.
					final StringBuffer sb = new StringBuffer();
					switch (code) {
						case 1: {
							sb.append(UiMessages.modeError1);
							break;
						}
						case 2: {
							sb.append(UiMessages.modeError2);
							break;
						}
					}
					MessageBox.getInstance().showError(sb.toString());
					this.showingMessage = true;
				}

				// Whatever the code, the partner's units are removed by its uid, the partner is
				// hidden and its bar limits are reapplied before the wait ends.
				final BattleScene partner = Battlefield.getInstance().getPartner();
				Battlefield.getInstance().removeUnitsById((int) partner.getUid());
				partner.visible = false;
				partner.applyBarLimits();
				PacketRouter.getMusicState().hasFlag = false;
				this.awaitingResult = false;
			}
			return;
		}
		// Reply to the Packet(34) request sent from the confirm list; the ready flag is cleared
		// first so each reply is handled once.
		if (PacketRouter.getInfoState().requestReplyReady) {
			PacketRouter.getInfoState().requestReplyReady = false;
			final byte code = PacketRouter.getInfoState().requestReplyCode;
			final StringBuffer sb2 = new StringBuffer();
			// Success only turns audio handling off; codes 1 to 3 each pick an error text for the
			// message box.
			if (code == 0) {
				AudioManager.getInstance().setEnabled(false);
			} else {
				switch (code) {
					case 1: {
						sb2.append(UiMessages.requestError1);
						break;
					}
					case 2: {
						sb2.append(UiMessages.requestError2);
						break;
					}
					case 3: {
						sb2.append(UiMessages.requestError3);
						break;
					}
				}
				MessageBox.getInstance().showError(sb2.toString());
				this.showingMessage = true;
			}
			this.awaitingResult = false;
			return;
		}
		// Reply to command 36. A positive skipKind is an error code; 0 or below reports the change
		// on the ticker.
		if (this.awaitingResult && PacketRouter.getInfoState().hasSkip) {
			final byte code = PacketRouter.getInfoState().skipKind;
			if (code > 0) {
				final StringBuffer sb3 = new StringBuffer();
				switch (code) {
					case 1: {
						sb3.append(UiMessages.genderError1);
						break;
					}
					case 2: {
						sb3.append(UiMessages.genderError2);
						break;
					}
					case 3: {
						sb3.append(UiMessages.genderError3);
						break;
					}
				}
				MessageBox.getInstance().showError(sb3.toString());
				this.showingMessage = true;
			} else {
				final StringBuffer sb4 = new StringBuffer();
				sb4.append(UiMessages.genderChanged);
				// The name and its color come from the player's tier as read at this moment. Each
				// tier uses the same color value as in the confirm prompt built in onKey.
				final String s = (Battlefield.getInstance().getPlayer().createInfo().tier == 0) ? UiMessages.genderName0 : UiMessages.genderName1;
				if (Battlefield.getInstance().getPlayer().createInfo().tier == 0) {
					sb4.append(RichText.colorTag(65535, s));
				} else {
					sb4.append(RichText.colorTag(14024851, s));
				}
				MessageTicker.getInstance().addLine(sb4.toString());
			}
			PacketRouter.getInfoState().hasSkip = false;
			this.awaitingResult = false;
		}
	}

	// 启动
	@Override
	public final void enter() {
		// next is also cleared in resetMenu and in the refresh inside reset; reset hands the row
		// back to AudioManager only while next is null.
		next = null;
		Battlefield.getInstance().getPlayer().resetActionState();
		// Index 5 of the home list follows the player's transition state: 91 while in transition,
		// 88 otherwise.
		if (Battlefield.getInstance().getPlayer().getInTransition()) {
			this.mainCodes[5] = 91;
		} else {
			this.mainCodes[5] = 88;
		}
		(this.menuController = new ButtonRow(this.mainCodes, this.mainCodes.length)).reset();
		// The row just built from mainCodes gets the saved cursor before it is opened,
		// left-aligned and handed to AudioManager as its panel.
		this.menuController.setSelected(this.pendingIndex);
		this.menuController.open();
		this.menuController.setLeftAligned(true);
		AudioManager.getInstance().setPanel(this.menuController);
		this.layer = this.stateHome;
	}

	@Override
	public final void onKey(final int n) {
		// Keys are dropped while the row is not idle.
		if (!this.menuController.isIdle()) {
			return;
		}
		// 显示错误消息
		if (this.showingMessage) {
			// Result code 1 closes the error box; in every case the key is consumed and
			// NodeQueue.releaseTail is called.
			final Result showMessageAlt = MessageBox.getInstance().handleKey(n);
			if (showMessageAlt.code == 1) {
				AudioManager.getInstance().setEnabled(false);
				this.showingMessage = false;
			}
			NodeQueue.releaseTail();
			return;
		}
		if (this.awaitingChoice) {
			final Result showMessageAlt2 = MessageBox.getAltInstance().handleKey(n);
			// Code 0 confirms the question opened from the confirm list. Option 0 sends
			// Packet(34); option 1 sends command 36 with byte 1 when the player's tier is 0 and 0
			// otherwise, so the byte names the other tier. The reply flag that update reads is
			// cleared before sending.
			if (showMessageAlt2.code == 0) {
				switch (this.selectedOption) {
					case 0: {
						PacketRouter.getInfoState().requestReplyReady = false;
						PacketRouter.getInfoState().send(new Packet(34));
						break;
					}
					case 1: {
						final byte isMale = (byte) ((Battlefield.getInstance().getPlayer().createInfo().tier == 0) ? 1 : 0);
						PacketRouter.getInfoState().hasSkip = false;
						final Packet packet = new Packet();
						packet.setCommand(36);
						packet.writeByte(isMale);
						PacketRouter.getInfoState().send(packet);
						break;
					}
				}
				this.awaitingResult = true;
				this.awaitingChoice = false;
			} else if (showMessageAlt2.code == 1) {
				AudioManager.getInstance().setEnabled(false);
				this.awaitingChoice = false;
			}
			NodeQueue.releaseTail();
			return;
		}
		if (!this.awaitingResult) {
			if (this.layer == this.stateHome) {
				// Home keys are handled only while the row is active; key 22 deactivates the row,
				// pops this node and closes the row.
				if (this.menuController.isActive()) {
					// 关闭菜单
					if (n == 22) {
						this.menuController.setActive(false);
						this.pop();
						this.menuController.close();
						return;
					}
					// 按键响应
					final byte selected = this.menuController.handleKey(n);
					// Cases here match positions in mainCodes, not the codes stored there.
					if (selected != -1) {
						switch (selected) {
							case 0: {
								this.push(new CardListScreen());
								break;
							}
							// Opens the load list in place and remembers the home cursor for the
							// way back.
							case 1: {
								this.savedKey = this.menuController.getSelected();
								this.menuController.setData(this.loadCodes);
								this.menuController.setSelected((byte) 0);
								this.layer = this.stateLoad;
								this.menuController.setLeftAligned(true);
								break;
							}
							case 2: {
								this.push(new PartySelectScreen());
								break;
							}
							case 3: {
								// 没有同伴时提示错误
								if (Battlefield.getInstance().getPartner() == null) {
									MessageBox.getInstance().showError(UiMessages.noPartner);
									this.showingMessage = true;
									break;
								}

								this.savedKey = this.menuController.getSelected();
								final byte[] buildCommandBytes = this.buildCommandBytes();
								this.menuController.setData(buildCommandBytes);
								this.menuController.setSelected((byte) 0);
								this.layer = this.stateSave;
								this.menuController.setLeftAligned(true);
								break;
							}
							case 4: {
								this.push(new BigMapScene());
								break;
							}
							// Auto-fight toggle. While the player is paused, only modeLocked is
							// shown. While in transition, the branch sends an equip request,
							// leaves transition, sets the turn count to -1, resets the mover
							// unless its state is 2, maps player states 0 to 3 to -1 and puts code
							// 88 back at index 5. Otherwise AutoFightScene is pushed.
							case 5: {
								final BattleScene2 player = Battlefield.getInstance().getPlayer();
								if (!player.getPaused()) {
									if (player.getInTransition()) {
										PacketRouter.getInventoryState().hasTask = false;
										PacketRouter.getInventoryState().sendEquipRequest((byte) 1, (byte) 0, null, null);
										player.setInTransition(false);
										player.setTurnCount((short) -1);
										if (player.getMover().getState() != 2) {
											player.getMover().setState((byte) 0);
										}
										switch (player.getState()) {
											case 0:
											case 1:
											case 2:
											case 3: {
												player.setState((byte) -1);
												break;
											}
										}
										MessageTicker.getInstance().addLine(UiMessages.autoHangClosed);
										this.mainCodes[5] = 88;
										break;
									}
									this.push(new AutoFightScene());
									break;
								}
								MessageTicker.getInstance().addLine(UiMessages.modeLocked);
								break;
							}
						}
						// zOrder copies the layer after any selection, including ones that just
						// changed the layer.
						this.zOrder = this.layer;
						return;
					}
				}
			} else if (this.layer == this.stateSubmenu) {
				// Key 22 pops this node, yet the same key is still passed to the row below.
				if (n == 22) {
					this.pop();
				}
				// 按键响应
				final byte selected = this.menuController.handleKey(n);
				if (selected != -1) {
					switch (selected) {
						case 0: {
							this.push(new MainMenuScreen());
							break;
						}
						case 1: {
							this.push(SlotMenu.getInstance());
							break;
						}
						case 2: {
							AudioManager.getInstance().setEnabled(true);
							this.push(new ActionMenuScreen());
							break;
						}
						case 3: {
							this.push(new UnitActionScreen());
							break;
						}
						// Needs a camera source kind other than -1. After refresh, kind 0 picks
						// the six-entry list and any other kind the five-entry list. The submenu
						// cursor is saved, the layer becomes select and DetailScreen is pushed
						// over it.
						case 4: {
							if (PacketRouter.getCameraState().sourceKind == -1) {
								MessageBox.getInstance().showError(UiMessages.NotInGuildMsg);
								this.showingMessage = true;
								break;
							}
							this.savedKey = this.menuController.getSelected();
							PacketRouter.getCameraState().refresh();
							if (PacketRouter.getCameraState().sourceKind == 0) {
								this.menuController.setData(this.codesWithItem);
								this.menuController.setSelected((byte) 0);
							} else {
								this.menuController.setData(this.codesWithoutItem);
								this.menuController.setSelected((byte) 0);
							}
							this.menuController.setLeftAligned(false);
							this.layer = this.stateSelect;
							this.push(new DetailScreen());
							break;
						}
						case 5: {
							this.push(new TitleScreen());
							break;
						}
					}
					this.zOrder = this.layer;
					return;
				}
			} else if (this.layer == this.stateSelect) {
				// 返回上一级
				if (n == 22) {
					this.menuController.setData(this.submenuCodes);
					this.menuController.setSelected(this.savedKey);
					this.layer = this.stateSubmenu;
				}
				// 按键响应
				final byte selected = this.menuController.handleKey(n);
				if (selected != -1) {
					// Kind 0 means the six-entry list, whose positions 0 to 5 map straight to
					// screens.
					if (PacketRouter.getCameraState().sourceKind == 0) {
						switch (selected) {
							case 0: {
								AudioManager.getInstance().setEnabled(true);
								this.push(new ItemListScreen2((byte) 0));
								break;
							}
							case 1: {
								AudioManager.getInstance().setEnabled(true);
								this.push(SlotMenu.getInstance());
								SlotMenu.getInstance().setSelectedSlot((byte) 5);
								break;
							}
							case 2: {
								this.push(new RoleScreen((byte) 9));
								break;
							}
							case 3: {
								AudioManager.getInstance().setEnabled(true);
								this.push(new NameEditScreen2());
								break;
							}
							case 4: {
								this.push(new DialogScene((byte) 2));
								break;
							}
							case 5: {
								this.push(new DialogScene((byte) 3));
								break;
							}
						}
						return;
					}
					// Five-entry list: position 4 holds code 34, so it opens DialogScene 3, like
					// position 5 above. Every entry except position 2 shows mapRequired when the
					// source kind is -1.
					switch (selected) {
						case 0: {
							if (PacketRouter.getCameraState().sourceKind == -1) {
								MessageBox.getInstance().showError(UiMessages.mapRequired);
								this.showingMessage = true;
								break;
							}
							AudioManager.getInstance().setEnabled(true);
							this.push(new ItemListScreen2((byte) 0));
							break;
						}
						case 1: {
							if (PacketRouter.getCameraState().sourceKind == -1) {
								MessageBox.getInstance().showError(UiMessages.mapRequired);
								this.showingMessage = true;
								break;
							}
							AudioManager.getInstance().setEnabled(true);
							this.push(SlotMenu.getInstance());
							SlotMenu.getInstance().setSelectedSlot((byte) 5);
							break;
						}
						case 2: {
							this.push(new RoleScreen((byte) 9));
							break;
						}
						case 3: {
							if (PacketRouter.getCameraState().sourceKind == -1) {
								MessageBox.getInstance().showError(UiMessages.mapRequired);
								this.showingMessage = true;
								break;
							}
							AudioManager.getInstance().setEnabled(true);
							this.push(new NameEditScreen2());
							break;
						}
						case 4: {
							if (PacketRouter.getCameraState().sourceKind == -1) {
								MessageBox.getInstance().showError(UiMessages.mapRequired);
								this.showingMessage = true;
								break;
							}
							this.push(new DialogScene((byte) 3));
							break;
						}
					}
				}
			} else if (this.layer == this.stateLoad) {
				if (n == 22) {
					this.menuController.setData(this.mainCodes);
					this.menuController.setSelected(this.savedKey);
					this.layer = this.stateHome;
				}
				// 按键响应
				final byte selected = this.menuController.handleKey(n);
				if (selected != -1) {
					// Every load entry except position 5 turns audio handling on before its screen
					// is pushed.
					if (selected != 5) AudioManager.getInstance().setEnabled(true);

					switch (selected) {
						case 0: {
							this.push(new CharacterScreen());
							break;
						}
						case 1: {
							this.push(new ItemScreen2());
							break;
						}
						case 2: {
							this.push(new DeckEditScreen());
							break;
						}
						case 3: {
							this.push(new SkillScreen((byte) 0));
							break;
						}
						case 4: {
							this.push(new SkillScreen((byte) 1));
							break;
						}
						// Opens the confirm list, saving the load cursor and clearing hasSkip so
						// update only sees a reply that arrives after this.
						case 5: {
							this.savedAltKey = this.menuController.getSelected();
							this.menuController.setData(this.confirmCodes);
							this.menuController.setSelected((byte) 0);
							PacketRouter.getInfoState().hasSkip = false;
							this.layer = this.stateConfirm;
							this.menuController.setLeftAligned(true);
							break;
						}
					}
					return;
				}
			} else if (this.layer == this.stateSave) {
				// 返回上一级
				if (n == 22) {
					this.menuController.setData(this.mainCodes);
					this.menuController.setSelected(this.savedKey);
					this.layer = this.stateHome;
				}
				// 按键响应
				final byte selected = this.menuController.handleKey(n);
				if (selected != -1) {
					AudioManager.getInstance().setEnabled(false);
					// The save list's length depends on the partner, so this switch uses the code
					// at the selected position. Example: a partner whose hero has elementType 0
					// and grade 0 gives 18, 21, 19, 123, 83.
					final byte code = this.menuController.getCode(selected);
					switch (code) {
						// Codes 18, 19 and 21 refuse with heroStatusError when the hero's
						// elementType is 1. The hero is read straight from the partner, which the
						// home list required before opening this layer.
						case 18: {
							if (Battlefield.getInstance().getPartner().getHero().elementType == 1) {
								MessageBox.getInstance().showError(UiMessages.heroStatusError);
								this.showingMessage = true;
							} else {
								this.push(new SkillPanel((byte) 0));
							}
							break;
						}
						case 19: {
							if (Battlefield.getInstance().getPartner().getHero().elementType == 1) {
								MessageBox.getInstance().showError(UiMessages.heroStatusError);
								this.showingMessage = true;
							} else {
								this.push(new SkillPanel((byte) 2));
							}
							break;
						}
						case 21: {
							if (Battlefield.getInstance().getPartner().getHero().elementType == 1) {
								MessageBox.getInstance().showError(UiMessages.heroStatusError);
								this.showingMessage = true;
							} else {
								this.push(new SkillPanel((byte) 1));
							}
							break;
						}
						// Shows the hero's amount, formatted by TextRenderer.formatByType, inside
						// the amountTemplate text.
						case 80: {
							final String formatByType = TextRenderer.formatByType(0, Battlefield.getInstance().getPartner().getHero().amount);
							MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.amountTemplate, formatByType, 0));
							break;
						}
						// Codes 82 and 83 send command 56 with the code minus 82, so 82 sends 0
						// and 83 sends 1. awaitingResult then blocks layer keys until update
						// handles the reply.
						case 82: {
							if (!this.awaitingResult) {
								this.choice = (byte) (code - 82);
								final Packet packet = new Packet();
								packet.writeByte(this.choice);
								packet.setCommand(56);
								PacketRouter.getMusicState().send(packet);
								this.awaitingResult = true;
							}
							break;
						}
						case 83: {
							if (!this.awaitingResult) {
								this.choice = (byte) (code - 82);
								final Packet packet = new Packet();
								packet.writeByte(this.choice);
								packet.setCommand(56);
								PacketRouter.getMusicState().send(packet);
								this.awaitingResult = true;
							}
							break;
						}
						case 123: {
							this.push(new SkillPanel((byte) 3));
							break;
						}
						case 79: {
							MessageBox.getAltInstance().showOptions(UiMessages.infoText);
							break;
						}
					}
				}
			} else if (this.layer == this.stateConfirm) {
				// 返回上一级
				if (n == 22) {
					// Key 22 returns to the load list at the saved load cursor.
					this.menuController.setData(this.loadCodes);
					this.menuController.setSelected(this.savedAltKey);
					this.layer = this.stateLoad;
				}
				// 按键响应
				final byte selected = this.menuController.handleKey(n);
				if (selected != -1) {
					AudioManager.getInstance().setEnabled(false);
					// The index is kept so the yes/no answer in the awaitingChoice branch knows
					// which request to send.
					this.selectedOption = selected;
					switch (selected) {
						case 0: {
							MessageBox.getAltInstance().showOptions(UiMessages.requestConfirm);
							this.awaitingChoice = true;
							break;
						}
						case 1: {
							// The prompt names the current tier first and the other tier second,
							// each in its own color: tier 0 pairs with 65535 and tier 1 with
							// 14024851.
							final byte gender = Battlefield.getInstance().getPlayer().createInfo().tier;
							final int n2 = (gender == 0) ? 65535 : 14024851;
							final String s = (gender == 0) ? UiMessages.genderName0 : UiMessages.genderName1;
							final int n3 = (gender == 0) ? 14024851 : 65535;
							final String s2 = (gender == 0) ? UiMessages.genderName1 : UiMessages.genderName0;
							final String fillStrings = Result.fillStrings(UiMessages.genderConfirm, new String[] {
									RichText.colorTag(n2, s), RichText.colorTag(n3, s2) });
							MessageBox.getAltInstance().showOptions(fillStrings);
							this.awaitingChoice = true;
							break;
						}
						case 2: {
							this.push(new ExchangeScreen((byte) 2));
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public final void render(final Graphics graphics) {
		// 显示错误消息
		if (this.showingMessage) {
			// At most one box is painted, and the error box wins; the header is drawn as well
			// while a reply is pending.
			MessageBox.getInstance().paint(graphics);
		} else if (this.awaitingChoice) {
			MessageBox.getAltInstance().paint(graphics);
		}
		if (this.awaitingResult) {
			UiRenderer.drawHeaderLeft(graphics);
		}
	}

	/**
	 * The argument is ignored; the next enter() opens at the first home entry.
	 */
	public final void clearPending(final byte b) {
		this.pendingIndex = 0;
	}

	/**
	 * Shows the submenu list from its first entry; reset calls this when the camera state asks the
	 * select layer to close.
	 */
	public final void resetMenu() {
		next = null;
		this.menuController.setData(this.submenuCodes);
		this.menuController.setSelected((byte) 0);
		this.layer = this.stateSubmenu;
		this.menuController.setLeftAligned(false);
	}

	// 根据同伴当前状态生成按钮编码
	private byte[] buildCommandBytes() {
		// Builds the save list from codeTable: 18 and 21 always, 19 when there is a partner, and,
		// when the hero's elementType is not 1, 123 plus 83 for grade 0 or 82 otherwise. n tracks
		// the filled slots (2, 3 or 5), and the loop copies only positive bytes, so unfilled zero
		// slots are dropped. Example: a partner with elementType 1 gives {18, 21, 19}.
		final byte[] array = new byte[5];
		array[0] = this.codeTable[0];
		array[1] = this.codeTable[7];
		int n = 2;
		final BattleScene partner = Battlefield.getInstance().getPartner();
		if (partner != null) {
			n = 3;
			array[2] = this.codeTable[5];
			final Hero hero = partner.getHero();
			if (hero.elementType != 1) {
				array[3] = this.codeTable[6];
				if (hero.getGrade() == 0) {
					n = 5;
					array[4] = this.codeTable[3];
				} else {
					n = 5;
					array[4] = this.codeTable[2];
				}
			}
		}
		final byte[] array2 = new byte[n];
		byte count = 0;
		for (int i = 0; i < 5; ++i) {
			if (array[i] > 0) {
				array2[count++] = array[i];
			}
		}
		return array2;
	}

	/**
	 * 重置界面效果
	 */
	public final void reset() {
		// Audio handling is turned off on every call; when no child is linked, the row is also
		// registered again as AudioManager's panel.
		AudioManager.getInstance().setEnabled(false);

		// 没有子界面时重新挂上菜单
		if (next == null) {
			AudioManager.getInstance().setPanel(this.menuController);
			AudioManager.getInstance().setEnabled(false);
		}

		// In the select layer, a pending closeRequested flag is consumed and the menu returns to
		// the submenu. Otherwise a nonzero source kind reloads the five-entry list and restores
		// the cursor index read before setData.
		if (this.layer == this.stateSelect) {
			if (PacketRouter.getCameraState().closeRequested) {
				PacketRouter.getCameraState().closeRequested = false;
				this.resetMenu();
				return;
			}
			if (PacketRouter.getCameraState().sourceKind != 0) {
				final byte selected = this.menuController.getSelected();

				// 刷新一次菜单
				next = null;
				if (PacketRouter.getCameraState().sourceKind == 0) {
					this.menuController.setData(this.codesWithItem);
				} else {
					this.menuController.setData(this.codesWithoutItem);
				}
				this.menuController.setSelected((byte) 0);
				this.layer = this.stateSelect;

				this.menuController.setSelected(selected);
			}
		}
	}

	// 恢复主菜单第6项的按钮编码
	public final void resetFlag(final int mainCharIndex, final byte m_bCanChangeCareer) {
		// Both arguments are ignored; 88 is the value enter() uses when the player is not in
		// transition.
		this.mainCodes[5] = 88;
	}
}
