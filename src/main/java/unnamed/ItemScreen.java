/*
 * Handles one of two flows depending on the mode passed to the constructor, which is stored in
 * priority. With priority 1, enter sends command 1312 on the group state, and update turns the
 * reply's result code into a MessageScreen pushed on the previous node. With priority 0, enter
 * sends command 4, and layer 100 waits for the entry list. On layer 101 the player picks an entry
 * (command 6), layer 110 pages through its details and sends command 8 or 22, and layers 0, 1 and
 * 103 show the outcome. After each update, the SelectList's item count is brought in line with the
 * skill state's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen extends UiNode
	implements ItemPainter {
	private byte mode = 0;
	/**
	 * Layer value used while waiting for the command 22 reply. Being 1, it stays distinct from
	 * layer 0, which waits for command 8.
	 */
	private byte resultState = 1;
	private SelectList listPanel;
	private Widget textPanel;
	/**
	 * Effect code saved when details are confirmed. It is sent as the request payload and later
	 * used to find the item when the command 8 reply arrives.
	 */
	private int selectedSlot;
	private TurnPacket session;
	private ChatOption currentItem;
	/**
	 * Number of extra detail pages already shown for the current entry; reset to 0 whenever new
	 * details arrive.
	 */
	private int retryCount;

	public ItemScreen(byte mode) {
		// The mode goes into the inherited priority field, which every method below branches on.
		this.priority = mode;
	}

	public final void update() {
		if(this.priority == 1) {
			if(this.layer != 106 || !this.session.ready) {
				return;
			}

			this.session.ready = false;
			StringBuffer msg = new StringBuffer();
			byte code;
			// Codes 0 to 3 each select a text. Any other code leaves msg empty, and an empty
			// MessageScreen is still pushed.
			if((code = this.session.resultCode) == 0) {
				msg.append(this.session.resultText);
			} else if(code == 1) {
				msg.append(UiMessages.NoTargetToSteal);
			} else if(code == 2) {
				msg.append(UiMessages.CannotSteal);
			} else if(code == 3) {
				msg.append(UiMessages.bagFull);
			}

			this.prev.push(new MessageScreen(msg.toString()));
			return;
		}
		if(this.layer == 100) {
			if(PacketRouter.getSkillState().hasSlots) {
				PacketRouter.getSkillState().hasSlots = false;
				this.listPanel = new SelectList(context, PacketRouter.getSkillState().getItemCount());
				this.listPanel.setItemPainter(this);
				this.layer = 101;
			}
		} else if(this.layer == 106) {
			// zOrder holds the layer saved when command 6 went out (101), so details are accepted
			// only for a request made from the list.
			if(this.zOrder == 101 && PacketRouter.getSkillState().hasExtra) {
				PacketRouter.getSkillState().hasExtra = false;
				this.currentItem = PacketRouter.getSkillState().extraInfo;
				this.retryCount = 0;
				// Kinds 0 and 1 show the entry's own text; every other kind shows the effect
				// subtitle.
				if(this.currentItem.kind == 1 || this.currentItem.kind == 0) {
					this.textPanel = new MessageList(context, this.currentItem.text);
				} else {
					this.textPanel = new MessageList(context, this.currentItem.effect.subtitle);
				}

				this.layer = 110;
			}
		} else if(this.layer == 0) {
			BagPacket bag;
			if((bag = PacketRouter.getSkillState()).hasGroup) {
				bag.hasGroup = false;
				SkillEffect eff;
				byte kind = (eff = bag.groupInfo).kind;
				StringBuffer buf = new StringBuffer();
				if(kind == 0) {
					TextToken item;
					if((item = PacketRouter.getSkillState().findItemById(this.selectedSlot)) != null) {
						// The stored item's flagA takes the reply's param, so its icon and label
						// in drawItem change on the next paint.
						item.flagA = eff.param;
					}

					String msg = Result.fillStr(UiMessages.AcceptQuestFormat, this.currentItem.effect.name, 0);
					NoticeBox.getInstance().show(msg);
					byte ctxState;
					// Context states 0 and 1 return to the list. Any other state calls
					// BattleState.onCreate, adds a text effect when subType is 1, releases the
					// queue tail and resets the player state, leaving this screen on layer 0.
					if((ctxState = context.getState()) != 0 && ctxState != 1) {
						BattleState.getInstance().onCreate();
						if(eff.subType == 1) {
							Dialog panel = Dialog.createTextPanel(eff.textA);
							EffectManager.getInstance().addEffect(panel);
						}

						NodeQueue.releaseTail();
						Battlefield.getInstance().getPlayer().setState((byte)-1);
						return;
					}

					this.layer = 101;
					return;
				}

				buf.append(eff.textB);
				this.textPanel = new MessageList(context, buf.toString());
				this.layer = 103;
			}
		} else if(this.layer == this.resultState) {
			if(PacketRouter.getSkillState().hasLimit) {
				PacketRouter.getSkillState().hasLimit = false;
				byte limitType = PacketRouter.getSkillState().limitType;
				StringBuffer buf = new StringBuffer();
				if(limitType == 0) {
					ItemTable.getInstance().removeEntry(this.currentItem.effect.code);
					this.listPanel.removeItem();
					String msg = Result.fillStr(UiMessages.QuestCompletedFormat, this.currentItem.effect.name, 0);
					NoticeBox.getInstance().show(msg);
					// The list stays open while entries remain; removing the last one calls
					// BattleState.onCreate instead.
					if(this.listPanel.getItemCount() > 0) {
						this.layer = 101;
						return;
					}

					BattleState.getInstance().onCreate();
					return;
				}

				if(limitType == 6) {
					buf.append(PacketRouter.getSkillState().limitInfo.title);
				} else {
					buf.append(PacketRouter.getSkillState().limitInfo.extra);
				}

				this.textPanel = new MessageList(context, buf.toString());
				this.layer = 103;
			}
		}

		// After any reply, the list is shrunk or grown one item at a time until its count matches
		// the skill state's. Layer 100 is skipped because the list does not exist there yet.
		if(this.layer != 100 && this.listPanel != null) {
			while(this.listPanel.getItemCount() > PacketRouter.getSkillState().getItemCount()) {
				this.listPanel.removeItem();
			}

			while(this.listPanel.getItemCount() < PacketRouter.getSkillState().getItemCount()) {
				this.listPanel.addItem();
			}

		}
	}

	public final void enter() {
		Connection2 conn;
		byte tx;
		byte ty;
		Packet p;
		if(this.priority == 1) {
			this.session = PacketRouter.getGroupState();
			this.session.ready = false;
			NpcSprite p_ = context;
			conn = this.session;
			tx = p_.getKind();
			ty = p_.getDirection();
			(p = new Packet()).setCommand(1312);
			p.setStatus((byte)0);
			p.setBody(new byte[2]);
			p.writeByte(tx);
			p.writeByte(ty);
			conn.send(p);
			this.layer = 106;
		} else {
			AudioManager.getInstance().setPanel((ButtonRow)null);
			AudioManager.getInstance().setEnabled(false);
			StringBuffer hintBuf;
			(hintBuf = new StringBuffer()).append(GameConfig.okLabel).append(UiMessages.MouseMoveHint);
			hintBuf.append(GameConfig.titleLabel).append(UiMessages.OrSeparator);
			hintBuf.append(GameConfig.optionsLabel).append(UiMessages.confirmOption);
			hintBuf.append(GameConfig.startLabel).append(UiMessages.ExitLabel);
			UiRenderer.showNotice(hintBuf.toString());
			// hasSlots is cleared before the request so that layer 100 reacts only to this reply.
			PacketRouter.getSkillState().hasSlots = false;
			conn = PacketRouter.getSkillState();
			tx = context.getKind();
			ty = context.getDirection();
			(p = new Packet()).setCommand(4);
			p.setBody(new byte[5]);
			p.writeByte(tx);
			p.writeByte(ty);
			conn.send(p);
			this.layer = 100;
		}
	}

	public final void onKey(int key) {
		Connection2 conn;
		byte ty;
		byte tx;
		Packet p;
		if(this.priority == 0) {
			Result result;
			if(this.layer == 101) {
				if((result = this.listPanel.handleKey(key)).code == 1) {
					this.pop();
				} else if(result.code == 0) {
					TextToken selectedItem = PacketRouter.getSkillState().getItem(result.value);
					PacketRouter.getSkillState().hasExtra = false;
					conn = PacketRouter.getSkillState();
					tx = context.getKind();
					ty = context.getDirection();
					int itemId = selectedItem.id;
					(p = new Packet()).setCommand(6);
					p.setBody(new byte[6]);
					p.writeByte(tx);
					p.writeByte(ty);
					// Payload order is sprite kind, direction, then the chosen item's int id.
					p.writeInt(itemId);
					conn.send(p);
					// Saves layer 101 in zOrder; update checks it before accepting the details
					// reply.
					this.zOrder = this.layer;
					this.layer = 106;
				}
			} else if(this.layer == 110) {
				if((result = this.textPanel.handleKey(key)).code != 1) {
					if(result.code == 0) {
						this.selectedSlot = this.currentItem.effect.code;
						// Kind 4 can show two more pages on successive confirmations: the
						// objective first, then the rewards if hasEffect is true. The next
						// confirmation sends command 8 and waits on layer 0. Example: retryCount 0
						// shows the objective and becomes 1; with no effect, the next press sends
						// the request.
						if(this.currentItem.kind == 4) {
							if(this.retryCount == 0) {
								this.textPanel = new MessageList(context, RichText.colorTag(16315392, UiMessages.ObjectiveLabel), this.currentItem.effect.subtitle, (byte)0);
								++this.retryCount;
								return;
							}

							if(this.retryCount == 1 && this.currentItem.effect.hasEffect()) {
								this.textPanel = new MessageList(context, RichText.colorTag(16315392, UiMessages.YouWillReceive), this.currentItem.effect.describe(), (byte)0);
								++this.retryCount;
								return;
							}

							PacketRouter.getSkillState().hasGroup = false;
							conn = PacketRouter.getSkillState();
							tx = context.getKind();
							ty = context.getDirection();
							int slot = this.selectedSlot;
							(p = new Packet()).setCommand(8);
							p.setBody(new byte[6]);
							p.writeByte(tx);
							p.writeByte(ty);
							p.writeInt(slot);
							conn.send(p);
							this.layer = 0;
						} else if(this.currentItem.kind == 1) {
							// Kind 1 shows the reward page once if there is an effect, then sends
							// command 22 and waits on layer resultState.
							if(this.retryCount == 0 && this.currentItem.effect.hasEffect()) {
								this.textPanel = new MessageList(context, RichText.colorTag(16315392, UiMessages.rewardHeader), this.currentItem.effect.describe(), (byte)0);
								++this.retryCount;
								return;
							}

							PacketRouter.getSkillState().hasLimit = false;
							conn = PacketRouter.getSkillState();
							tx = context.getKind();
							ty = context.getDirection();
							int slot = this.selectedSlot;
							(p = new Packet()).setCommand(22);
							p.setBody(new byte[6]);
							p.writeByte(tx);
							p.writeByte(ty);
							p.writeInt(slot);
							conn.send(p);
							this.layer = this.resultState;
						} else {
							// Kinds other than 1 and 4 just go back to the list.
							this.layer = 101;
						}
					}
				} else {
					this.layer = 101;
				}
			}

			// This is a separate test after the chain above; a layer-103 result page closes on
			// code 0 or 1.
			if(this.layer == 103) {
				if((result = this.textPanel.handleKey(key)).code == 0 || result.code == 1) {
					this.layer = 101;
				}

			}
		}
	}

	public final void render(Graphics g) {
		if(this.priority == 1) {
			if(this.layer == 106) {
				UiRenderer.drawHeaderLeft(g);
			}
		} else {
			if(this.layer == 100) {
				UiRenderer.drawHeaderLeft(g);
				return;
			}

			if(this.layer == 110) {
				this.textPanel.paint(g);
			} else if(this.layer != 0 && this.layer != this.resultState) {
				if(this.layer == 103) {
					this.textPanel.paint(g);
				} else {
					this.listPanel.paint(g);
				}
			} else {
				this.textPanel.paint(g);
				UiRenderer.drawHeaderLeft(g);
			}

			UiRenderer.drawNotice(g);
			UiAssets.drawHudBars(g);
		}
	}

	public final void drawItem(Graphics g, int itemIndex, int x, int y) {
		TextToken item;
		byte iconType;
		// Icon index: flagA 4 gives 0, flagA 1 gives 2, and anything else gives 4.
		if((item = PacketRouter.getSkillState().getItem(itemIndex)).flagA == 4) {
			iconType = 0;
		} else if(item.flagA == 1) {
			iconType = 2;
		} else {
			iconType = 4;
		}

		NpcSprite.getQuestFlags().drawRegion(g, x, y, iconType);
		GraphicsUtil.clipToScreen(g);
		// The text starts 13 pixels right of the icon.
		x += 13;
		StringBuffer itemText;
		(itemText = new StringBuffer()).append(item.text);
		if(item.flagA == 4) {
			// For flagA 4 the label comes from statNames indexed by flagB; otherwise it comes from
			// statLabels indexed by flagA.
			itemText.append("(").append(StatusEffect2.statNames[item.flagB]).append(")");
		} else {
			itemText.append("(").append(StatusEffect2.statLabels[item.flagA]).append(")");
		}

		int maxWidth = this.listPanel.innerWidth - 10;
		// Clipping to one row of maxWidth cuts the scrolling text at both row edges.
		g.setClip(x, y, maxWidth, Utils.fontHeight);
		String text;
		int textWidth;
		// Scroll the selected entry's text when it is wider than the row
		if((textWidth = Utils.textWidth(text = itemText.toString(), Utils.font)) > maxWidth && this.listPanel.getCursor() == itemIndex) {
			// listPanel.lastRow acts as the scroll offset. It drops by one pixel per paint, and
			// once the text has fully passed the left edge it jumps to maxWidth so the text
			// re-enters from the right. Example: maxWidth 100, textWidth 150: the offset runs 100,
			// 99, and so on down to -149, and at -150 it resets to 100.
			--this.listPanel.lastRow;
			if(-this.listPanel.lastRow >= textWidth) {
				this.listPanel.lastRow = maxWidth;
			}

			// Anchor 20 is Graphics.TOP | Graphics.LEFT.
			g.drawString(text, x + this.listPanel.lastRow, y, 20);
		} else {
			g.drawString(text, x, y, 20);
		}
	}
}
