/*
 * Builds a context menu of actions for the NPC sprite in the shared context and carries out the
 * one the player picks. enter turns the sprite's flag bits into three parallel arrays, gives the
 * key codes to a ChoicePanel and moves to layer 101, where onKey reads selections. Most choices
 * push a child screen. A few send a packet through a state object from PacketRouter, add a
 * ClearScreen widget and switch to a waiting layer (100 or 106). update polls that state object on
 * those layers and, once a reply flag is set, swaps the waiting widget for a MessageScreen and
 * returns to layer 101.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionMenu extends UiNode {
	/**
	 * Built by enter; reset reads and restores its selection, so enter must have run before reset
	 * is called.
	 */
	private ChoicePanel menu;
	/**
	 * Values handed to ChoicePanel with actionCount. The same value can appear in several entries
	 * (49, 76, 117, 34), because onKey tells entries apart by actionCodes and actionVariants, not
	 * by this array.
	 */
	private byte[] keyCodes = new byte[9];
	/**
	 * The value onKey switches on for the selected index. It is usually the flag bit that produced
	 * the entry, but 3840 is used for the leading entry and 65537 for the second entry of flag
	 * 65536.
	 */
	private int[] actionCodes = new int[9];
	/**
	 * Sub-choice within one action code. Only actions with several entries write it, so other
	 * slots can keep a value from an earlier enter; onKey never reads the variant for those
	 * actions.
	 */
	private byte[] actionVariants = new byte[9];
	/**
	 * Count of filled slots. All three arrays are read only at indices 0 to actionCount-1, and
	 * their nine slots bound how many entries the sprite's flags may produce.
	 */
	private byte actionCount;
	/**
	 * Login-state object captured at construction. Its has9 and hasAlias flags are replies polled
	 * on layer 100, and it also sends the packets for action 8192 variant 2 and for the layer-104
	 * confirmation.
	 */
	private ServerInfoPacket state = PacketRouter.getLoginState();
	/**
	 * Cursor index kept across the rebuild done in reset.
	 */
	private byte lastAction;

	public ActionMenu() {
	}

	public final void update() {
		// Layer 106 is reached only from action 512 after its packet is sent. The pending flag was
		// cleared before sending, so only the reply to that request ends the wait.
		if(this.layer == 106) {
			TurnPacket group;
			if((group = PacketRouter.getGroupState()).pending) {
				// Cleared at once so the reply is turned into a message only once.
				group.pending = false;
				// Removes the ClearScreen widget added when the request went out, before the
				// result message is pushed.
				WidgetStack.getInstance().removeTop();
				StringBuffer msg = new StringBuffer();
				// resultKind 0 shows fallbackText; any other value shows messageText.
				if(group.resultKind == 0) {
					msg.append(group.fallbackText);
				} else {
					msg.append(group.messageText);
				}

				// Setting layer 101 lets onKey read menu keys again after the message screen
				// closes.
				this.layer = 101;
				this.push(new MessageScreen(msg.toString(), (byte)1));
				return;
			}
		} else if(this.layer == 100) {
			if(this.state.has9) {
				this.state.has9 = false;
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
				this.push(new MessageScreen(this.state.text9));
			}

			if(this.state.hasAlias) {
				this.state.hasAlias = false;
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
				this.push(new MessageScreen(this.state.alias));
			}

			if(PacketRouter.getGroupState().hasNotice) {
				PacketRouter.getGroupState().hasNotice = false;
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
				this.push(new MessageScreen(PacketRouter.getGroupState().noticeText));
			}
		}

	}

	public final void reset() {
		// When the sprite has flag 8, the menu is rebuilt through enter so its entries match the
		// current state, and the saved cursor index is put back on the new panel. Without that
		// bit, the existing panel is reattached to AudioManager with setEnabled(false).
		if((context.getFlags() & 8) != 0) {
			this.lastAction = this.menu.getSelected();
			this.enter();
			this.menu.setSelected(this.lastAction);
		} else {
			AudioManager.getInstance().setEnabled(false);
			AudioManager.getInstance().setPanel(this.menu);
		}
	}

	public final void enter() {
		// Drops the top widget before building a fresh entry list.
		WidgetStack.getInstance().removeTop();
		NpcSprite p = context;
		int flags = p.getFlags();
		// Entries are appended in the fixed order of the flag tests below, not in bit order.
		// Example: sprite state not 3 and flags = 1|2 give five entries (code/variant) 3840, 1/0,
		// 1/1, 2/0, 2/1, so actionCount is 5; picking index 3 opens ItemPurchaseScreen.
		this.actionCount = 0;
		// Every sprite state except 3 gets this leading entry, which onKey maps to ItemScreen mode
		// 0.
		if(p.getState() != 3) {
			this.keyCodes[this.actionCount] = 0;
			this.actionCodes[this.actionCount] = 3840;
			++this.actionCount;
		}

		if((flags & 1) != 0) {
			this.keyCodes[this.actionCount] = 49;
			this.actionCodes[this.actionCount] = 1;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 50;
			this.actionCodes[this.actionCount] = 1;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
		}

		if((flags & 16) != 0) {
			this.keyCodes[this.actionCount] = 124;
			this.actionCodes[this.actionCount] = 16;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
		}

		// The char literal is both the mask and the stored action code, and onKey compares against
		// the same literal.
		if((flags & '耀') != 0) {
			this.keyCodes[this.actionCount] = 49;
			this.actionCodes[this.actionCount] = '耀';
			++this.actionCount;
		}

		// This one flag adds two entries with separate action codes, 65536 and 65537, rather than
		// one code with two variants. onKey opens RoleScreen 6 and 11 for them.
		if((flags & 65536) != 0) {
			this.keyCodes[this.actionCount] = 127;
			this.actionCodes[this.actionCount] = 65536;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -2;
			this.actionCodes[this.actionCount] = 65537;
			++this.actionCount;
		}

		if((flags & 2) != 0) {
			this.keyCodes[this.actionCount] = 45;
			this.actionCodes[this.actionCount] = 2;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 87;
			this.actionCodes[this.actionCount] = 2;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
		}

		if((flags & 4) != 0) {
			this.keyCodes[this.actionCount] = 1;
			this.actionCodes[this.actionCount] = 4;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 74;
			this.actionCodes[this.actionCount] = 4;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			// The third depot entry is added only when the camera state's sourceKind is not -1.
			if(PacketRouter.getCameraState().sourceKind != -1) {
				this.keyCodes[this.actionCount] = 11;
				this.actionCodes[this.actionCount] = 4;
				this.actionVariants[this.actionCount] = 2;
				++this.actionCount;
			}
		}

		if((flags & 128) != 0) {
			this.keyCodes[this.actionCount] = 43;
			this.actionCodes[this.actionCount] = 128;
			++this.actionCount;
		}

		if((flags & 256) != 0) {
			this.keyCodes[this.actionCount] = 76;
			this.actionCodes[this.actionCount] = 256;
			++this.actionCount;
		}

		if((flags & 1024) != 0) {
			this.keyCodes[this.actionCount] = 76;
			this.actionCodes[this.actionCount] = 1024;
			++this.actionCount;
		}

		byte shopKey;
		if((flags & 64) != 0) {
			this.keyCodes[this.actionCount] = 78;
			this.actionCodes[this.actionCount] = 64;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 80;
			this.actionCodes[this.actionCount] = 64;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 118;
			this.actionCodes[this.actionCount] = 64;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
			// Key value for the fourth entry of flag 64.
			shopKey = 79;
			this.keyCodes[this.actionCount] = shopKey;
			this.actionVariants[this.actionCount] = 3;
			this.actionCodes[this.actionCount] = 64;
			++this.actionCount;
		}

		if((flags & 2048) != 0) {
			this.keyCodes[this.actionCount] = 55;
			this.actionCodes[this.actionCount] = 2048;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 92;
			this.actionCodes[this.actionCount] = 2048;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 93;
			this.actionCodes[this.actionCount] = 2048;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
		}

		if((flags & 4096) != 0) {
			this.keyCodes[this.actionCount] = 89;
			this.actionCodes[this.actionCount] = 4096;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 95;
			this.actionCodes[this.actionCount] = 4096;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 96;
			this.actionCodes[this.actionCount] = 4096;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 97;
			this.actionCodes[this.actionCount] = 4096;
			this.actionVariants[this.actionCount] = 3;
			++this.actionCount;
		}

		if((flags & 8) != 0) {
			this.keyCodes[this.actionCount] = 11;
			this.actionCodes[this.actionCount] = 8;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -9;
			this.actionCodes[this.actionCount] = 8;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 102;
			this.actionCodes[this.actionCount] = 8;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
		}

		// Either bit produces the same three entries, all coded 8192, so onKey handles both
		// through its 8192 branch.
		if((flags & 8192) != 0 || (flags & 16384) != 0) {
			this.keyCodes[this.actionCount] = 119;
			this.actionCodes[this.actionCount] = 8192;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 29;
			this.actionCodes[this.actionCount] = 8192;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 34;
			this.actionCodes[this.actionCount] = 8192;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
		}

		if((flags & 131072) != 0) {
			this.keyCodes[this.actionCount] = 117;
			this.actionCodes[this.actionCount] = 131072;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 29;
			this.actionCodes[this.actionCount] = 131072;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 120;
			this.actionCodes[this.actionCount] = 131072;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
		}

		if((flags & 2097152) != 0) {
			this.keyCodes[this.actionCount] = -5;
			this.actionCodes[this.actionCount] = 2097152;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -6;
			this.actionCodes[this.actionCount] = 2097152;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -7;
			this.actionCodes[this.actionCount] = 2097152;
			this.actionVariants[this.actionCount] = 2;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -8;
			this.actionCodes[this.actionCount] = 2097152;
			this.actionVariants[this.actionCount] = 3;
			++this.actionCount;
			this.keyCodes[this.actionCount] = -2;
			this.actionCodes[this.actionCount] = 2097152;
			this.actionVariants[this.actionCount] = 4;
			++this.actionCount;
		}

		if((flags & 262144) != 0) {
			this.keyCodes[this.actionCount] = 117;
			this.actionCodes[this.actionCount] = 262144;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 34;
			this.actionCodes[this.actionCount] = 262144;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
		}

		if((flags & 524288) != 0) {
			this.keyCodes[this.actionCount] = 16;
			this.actionCodes[this.actionCount] = 524288;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
		}

		if((flags & 1048576) != 0) {
			this.keyCodes[this.actionCount] = 60;
			this.actionCodes[this.actionCount] = 1048576;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
		}

		if((flags & 4194304) != 0) {
			this.keyCodes[this.actionCount] = 117;
			this.actionCodes[this.actionCount] = 4194304;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 34;
			this.actionCodes[this.actionCount] = 4194304;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
		}

		if((flags & 8388608) != 0) {
			this.keyCodes[this.actionCount] = -22;
			this.actionCodes[this.actionCount] = 8388608;
			this.actionVariants[this.actionCount] = 0;
			++this.actionCount;
			this.keyCodes[this.actionCount] = 55;
			this.actionCodes[this.actionCount] = 8388608;
			this.actionVariants[this.actionCount] = 1;
			++this.actionCount;
		}

		// Added last, so when present it is always the final entry.
		if((flags & 512) != 0) {
			this.keyCodes[this.actionCount] = 32;
			this.actionCodes[this.actionCount] = 512;
			++this.actionCount;
		}

		// Only the key codes and the count go to the panel. actionCodes and actionVariants stay
		// here and are indexed by the value the panel's handleKey returns.
		this.menu = new ChoicePanel(this.keyCodes, this.actionCount);
		// Binds the new panel to the sprite before registering it with AudioManager and opening
		// it.
		this.menu.bind(p);
		AudioManager.getInstance().setPanel(this.menu);
		this.menu.open();
		this.layer = 101;
		// While the menu is open, the player is put in state -1 and made inactive.
		Battlefield.getInstance().getPlayer().setState((byte)-1);
		Battlefield.getInstance().getPlayer().setActive(false);
	}

	/**
	 * Keys are acted on only in layer 101 (menu) and layer 104 (confirmation box); every other
	 * layer, including the waiting layers 100 and 106, ignores input.
	 */
	public final void onKey(int key) {
		Connection2 conn;
		byte tx;
		byte ty;
		Packet p;
		if(this.layer == 101) {
			// Keys are dropped while the panel reports it is not idle.
			if(!this.menu.isIdle()) {
				return;
			}

			// Key 22 resets DataTable and pops this menu without choosing an entry.
			if(key == 22) {
				DataTable.reset();
				this.pop();
				return;
			}

			byte idx;
			int actionCode;
			// A negative index means no entry was chosen. A non-negative one indexes all three
			// arrays. Audio is turned back on before any chosen action is carried out.
			if((idx = this.menu.handleKey(key)) >= 0) {
				AudioManager.getInstance().setEnabled(true);
				if((actionCode = this.actionCodes[idx]) == 1) {
					if(this.actionVariants[idx] == 0) {
						this.push(new ItemSelectScreen((byte)0));
						return;
					}

					if(this.actionVariants[idx] == 1) {
						this.push(new ItemSelectScreen((byte)1));
						return;
					}
				} else {
					if(actionCode == 16) {
						this.push(new SelectionScreen());
						return;
					}

					if(actionCode == '耀') {
						this.push(new ItemSelectScreen((byte)2));
						return;
					}

					if(actionCode == 65536) {
						this.push(new RoleScreen((byte)6));
						return;
					}

					if(actionCode == 65537) {
						this.push(new RoleScreen((byte)11));
						return;
					}

					if(actionCode == 2) {
						if(this.actionVariants[idx] == 0) {
							this.push(new ItemPurchaseScreen());
							return;
						}

						if(this.actionVariants[idx] == 1) {
							this.push(new ShopScreen());
							return;
						}
					} else {
						if(actionCode == 4) {
							// DepotScreen reads its variant from a static field, so the field must
							// be set before the constructor runs.
							DepotScreen.variant = this.actionVariants[idx];
							this.push(new DepotScreen((byte)2));
							return;
						}

						// The leading entry and flag 128 both open ItemScreen, in modes 0 and 1.
						if(actionCode == 3840) {
							this.push(new ItemScreen((byte)0));
							return;
						}

						if(actionCode == 128) {
							this.push(new ItemScreen((byte)1));
							return;
						}

						if(actionCode == 256) {
							// 256 and 1024 open the same ConsignScreen. The only difference is the
							// static TextRenderer.style, which is set before construction.
							TextRenderer.style = 0;
							this.push(new ConsignScreen());
							return;
						}

						if(actionCode == 1024) {
							TextRenderer.style = 1;
							this.push(new ConsignScreen());
							return;
						}

						if(actionCode == 64) {
							if(this.actionVariants[idx] == 0) {
								this.push(new InventoryScreen((byte)0));
								return;
							}

							if(this.actionVariants[idx] == 1) {
								this.push(new InventoryScreen((byte)1));
								return;
							}

							if(this.actionVariants[idx] == 2) {
								this.push(new InventoryScreen((byte)2));
								return;
							}

							if(this.actionVariants[idx] == 3) {
								this.push(new InventoryScreen((byte)3));
								return;
							}
						} else {
							if(actionCode == 512) {
								// pending is cleared before sending so that update on layer 106
								// reacts only to this reply. The packet carries the sprite kind
								// and direction bytes.
								PacketRouter.getGroupState().pending = false;
								conn = PacketRouter.getGroupState();
								tx = context.getKind();
								ty = context.getDirection();
								(p = new Packet()).setCommand(1320);
								p.setBody(new byte[2]);
								p.writeByte(tx);
								p.writeByte(ty);
								conn.send(p);
								// ClearScreen stays on the stack until update removes it when the
								// reply arrives.
								WidgetStack.getInstance().addWidget(new ClearScreen());
								this.layer = 106;
								return;
							}

							if(actionCode == 2048) {
								if(this.actionVariants[idx] == 0) {
									this.push(new CharacterCreateScreen((byte)0));
									return;
								}

								if(this.actionVariants[idx] == 1) {
									this.push(new CharacterCreateScreen((byte)1));
									return;
								}

								if(this.actionVariants[idx] == 2) {
									this.push(new CharacterCreateScreen((byte)3));
									return;
								}
							} else if(actionCode == 4096) {
								if(this.actionVariants[idx] == 0) {
									this.push(new DeckEditor(0));
									return;
								}

								if(this.actionVariants[idx] == 1) {
									this.push(new DeckEditor(1));
									return;
								}

								if(this.actionVariants[idx] == 2) {
									this.push(new DeckEditor(2));
									return;
								}

								if(this.actionVariants[idx] == 3) {
									this.push(new DeckEditor(3));
									return;
								}
							} else if(actionCode == 131072) {
								if(this.actionVariants[idx] == 0) {
									this.push(new RoleScreen((byte)7));
									return;
								}

								if(this.actionVariants[idx] == 1) {
									this.push(new ShopListScreen((byte)0));
									return;
								}

								if(this.actionVariants[idx] == 2) {
									this.push(new RoleScreen((byte)8));
									return;
								}
							} else if(actionCode == 8) {
								if(this.actionVariants[idx] == 0) {
									this.push(new ChoiceScreen2());
									return;
								}

								if(this.actionVariants[idx] == 1) {
									this.push(new RoleScreen((byte)9));
									return;
								}

								if(this.actionVariants[idx] == 2) {
									this.push(new RoleScreen((byte)5));
									return;
								}
							} else if(actionCode == 8192 || actionCode == 16384) {
								if(this.actionVariants[idx] == 0) {
									this.push(new ShopListScreen((byte)3));
									return;
								}

								if(this.actionVariants[idx] == 1) {
									this.push(new ShopListScreen((byte)1));
									return;
								}

								if(this.actionVariants[idx] == 2) {
									// Same request pattern on the login state: has9 is cleared,
									// kind and direction are sent, and layer 100 waits for the
									// reply.
									this.state.has9 = false;
									conn = this.state;
									tx = context.getKind();
									ty = context.getDirection();
									(p = new Packet(8)).writeByte(tx);
									p.writeByte(ty);
									conn.send(p);
									WidgetStack.getInstance().addWidget(new ClearScreen());
									this.layer = 100;
									return;
								}
							} else if(actionCode == 524288) {
								this.push(new ConsignScreen3());
								return;
							} else if(actionCode == 262144) {
								if(this.actionVariants[idx] == 0) {
									this.push(new ShopListScreen((byte)4));
									return;
								}

								if(this.actionVariants[idx] == 1) {
									// Variant 1 asks for confirmation in the alternate MessageBox.
									// Layer 104 then routes keys to the widget stack until the box
									// answers.
									MessageBox.getAltInstance().showOptions(UiMessages.ConfirmPrompt);
									WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
									this.layer = 104;
									return;
								}
							} else if(actionCode == 2097152) {
								BankScreen bank;
								// These variant checks do not return, but a variant matches only
								// one test, so exactly one screen is pushed.
								if(this.actionVariants[idx] == 0) {
									(bank = new BankScreen()).setMode((byte)0);
									this.push(bank);
								}

								if(this.actionVariants[idx] == 1) {
									(bank = new BankScreen()).setMode((byte)1);
									this.push(bank);
								}

								if(this.actionVariants[idx] == 2) {
									(bank = new BankScreen()).setMode((byte)2);
									this.push(bank);
								}

								if(this.actionVariants[idx] == 3) {
									this.push(new RechargeScreen3());
								}

								if(this.actionVariants[idx] == 4) {
									this.push(new RechargeScreen2());
									return;
								}
							} else {
								if(actionCode == 1048576) {
									// Clears hasNotice, then sends command 1348. Layer 100 then
									// waits for the group notice.
									PacketRouter.getGroupState().hasNotice = false;
									conn = PacketRouter.getGroupState();
									tx = context.getKind();
									ty = context.getDirection();
									(p = new Packet()).setCommand(1348);
									p.writeByte(tx);
									p.writeByte(ty);
									conn.send(p);
									WidgetStack.getInstance().addWidget(new ClearScreen());
									this.layer = 100;
									return;
								}

								if(actionCode == 4194304) {
									if(this.actionVariants[idx] == 0) {
										this.push(new ConnectScreen2((byte)0));
										return;
									}

									if(this.actionVariants[idx] == 1) {
										this.push(new ConnectScreen2((byte)1));
										return;
									}
								} else if(actionCode == 8388608) {
									if(this.actionVariants[idx] == 0) {
										this.push(new OfferScreen((byte)0));
										return;
									}

									if(this.actionVariants[idx] == 1) {
										this.push(new OfferScreen((byte)1));
										return;
									}
								}
							}
						}
					}
				}
			}
		} else if(this.layer == 104) {
			Result result;
			// Result code 0 confirms: hasAlias is cleared, command 5652 is sent with kind and
			// direction, and the box is replaced by ClearScreen while layer 100 waits. Code 1
			// removes the box and returns to the menu. Any other code leaves the box open.
			if((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
				this.state.hasAlias = false;
				conn = this.state;
				tx = context.getKind();
				ty = context.getDirection();
				(p = new Packet()).setCommand(5652);
				p.writeByte(tx);
				p.writeByte(ty);
				conn.send(p);
				WidgetStack.getInstance().removeTop();
				WidgetStack.getInstance().addWidget(new ClearScreen());
				this.layer = 100;
				return;
			}

			if(result.code == 1) {
				WidgetStack.getInstance().removeTop();
				this.layer = 101;
			}
		}

	}

	public final void render(Graphics g) {
		// Drawing is fully delegated to the WidgetStack; this node paints nothing of its own.
		WidgetStack.getInstance().paintAll(g);
	}
}
