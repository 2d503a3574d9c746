/*
 * Screen that lists fixed-term deposit records fetched from the server and lets the user view a
 * record's details and withdraw it. phase drives both render and onKey: 100 waits for a server
 * reply, 101 browses the list, 111 shows the detail popup, 104 asks for confirmation, and 103
 * shows a server message. enter must run first: it binds the session, creates the list and popup,
 * and sends the request. update then polls the session's flags and moves to 101 or 103. The screen
 * serves as its own list's cursor painter for the column headings and item painter for the rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 定期記録(存期)
public final class RechargeScreen3 extends UiNode implements CursorPainter, ItemPainter {
	private byte phase; // 现在步骤
	/**
	 * Set when a server text arrives. It is 1 when no record list has been received yet, otherwise
	 * the record count. A value of 1 makes the next key in phase 103 leave the screen.
	 */
	private int resultCode;
	/**
	 * Set when the server returns zero records. render then shows only the message box, and the
	 * next key in phase 101 leaves the screen.
	 */
	private boolean finished;
	/**
	 * True only for the request sent from enter. While it is set, phase 100 draws just the header,
	 * with no list behind it.
	 */
	private boolean waiting;
	private Image rechargeIcon;

	private MenuScreen3 list;

	private MessageBox popup;

	public void render(Graphics g) {
		if (this.finished) {
			MessageBox.getInstance().paint(g);
		} else if (this.phase == 100) {
			if (this.waiting) {
				UiRenderer.drawHeaderLeft(g);
			} else {
				drawScreen(g);
				UiRenderer.drawHeaderLeft(g);
			}
		} else {
			drawScreen(g);
			if (this.phase == 111) {
				this.popup.paint(g);
			} else if (this.phase == 104) {
				MessageBox.getAltInstance().paint(g);
			} else if (this.phase == 103) {
				MessageBox.getInstance().paint(g);
			}
		}
	}

	private void drawScreen(Graphics g) {
		UiRenderer.fillTranslucentRect(g, 0, 0, GameConfig.screenWidth,
				GameConfig.screenHeight, 0x1A201E, 191);
		// item stays null until the first record list arrives, so only the dimmed background is
		// drawn.
		if (this.item == null) {
			return;
		}
		this.list.paint(g);
		UiRenderer.drawNotice(g);
		GraphicsUtil.drawImageClipped(g, this.rechargeIcon, (GameConfig.screenWidth - 48) / 2 - 10, 18, 0, 155, 77, 13);
		int y = GameConfig.screenHeight - 50 - 40;

		String label = UiMessages.principalLabel2;
		GraphicsUtil.drawString(g, label, 31, y, 0xFFFF00);
		int labelEnd = 31 + Utils.font.stringWidth(label);
		// headerSize is drawn right-aligned 50 pixels past the end of the label, followed by a
		// coin sprite.
		UiRenderer.drawNumberRightAligned(g, 0, this.item.headerSize,
				labelEnd + 50, y + Utils.fontHeight / 2 - 4);
		UiAssets.getCoinSprite().drawRegion(g, labelEnd + 50 + 5, y + Utils.fontHeight / 2 - 5, 0);
		y += 25;
		// trailerSize is split into its part above 10000 and the next two digits. For example,
		// 1234567 gives 123 and 45, drawn with coin regions 0 and 1.
		int yuan = this.item.trailerSize / 10000;
		int jiao = this.item.trailerSize / 100 % 100;
		GraphicsUtil.drawString(g, UiMessages.interestRateLabel, 31, y, 0xFFFF00);
		UiRenderer.drawNumberRightAligned(g, 0, yuan, labelEnd + 20, y + Utils.fontHeight / 2 - 4);
		UiAssets.getCoinSprite().drawRegion(g, labelEnd + 20 + 5, y + Utils.fontHeight / 2 - 5, 0);
		UiRenderer.drawNumberRightAligned(g, 0, jiao, labelEnd + 20 + 30, y + Utils.fontHeight / 2 - 4);
		UiAssets.getCoinSprite().drawRegion(g, labelEnd + 20 + 30 + 5, y + Utils.fontHeight / 2 - 5, 1);
		}

	public void onKey(int key) {
		if (this.phase == 101) {
			if (this.finished) {
				pop();
			} else {
				Result result = this.list.handleKey(key);
				// Code 1 leaves the screen and code 0 opens the details of the cursor's record.
				// Any other code stays in browsing.
				if (result.code == 1) {
					pop();
				} else if (result.code == 0) {
					// The rate is stored times 100, so 350 shows as 3.5%.
					this.popup.showOptions(UiMessages.sentInfoHeader + "/m"
							+ (UiMessages.principalLabel + RichText.imageTag(this.item.items[this.list.getCursor()].amount))
							+ "/m"
							+ (UiMessages.interestLabel2 + this.item.items[this.list.getCursor()].rate / 100f + "%")
							+ "/m"
							+ (UiMessages.depositIntoLabel + ArchiveIndex.stripExtension(this.item.items[this.list.getCursor()].startDate))
							+ "/m"
							+ (UiMessages.maturityLabel + ArchiveIndex.stripExtension(this.item.items[this.list.getCursor()].endDate))
							+ "/m"
							+ RichText.colorTag(0xFFFF00, 
									UiMessages.statusLabel + (this.item.items[this.list.getCursor()].matured == 1 ? UiMessages.dueLabel
											: UiMessages.notMatured)));
					this.phase = 111;
				}
			}
		} else if (this.phase == 111) {
			Result r2 = this.popup.handleKey(key);
			if (r2.code == 1) {
				this.phase = 101;
			} else if (r2.code == 0) {
				// 未到期支取
				if (this.item.items[this.list.getCursor()].matured == 0) {
					MessageBox.getAltInstance().showOptions(UiMessages.withdrawLoseInterestWarning);
				} else {
					// 到期支取
					MessageBox.getAltInstance().showOptions(UiMessages.confirmWithdraw);
				}
				// Both branches go to the same confirmation phase and differ only in the message
				// shown.
				this.phase = 104;
			}
		} else if (this.phase == 104) {
			Result r3 = MessageBox.getAltInstance().handleKey(key);
			if (r3.code == 1) {
				this.phase = 111;
			} else if (r3.code == 0) {
				// Sends command 15 with the selected record's id. It then waits in phase 100 with
				// waiting false, so the list stays drawn until the reply.
				Connection2 session = this.session;
				int index = this.item.items[this.list.getCursor()].id;
				Packet outgoing = new Packet();
				outgoing.setCommand(15);
				outgoing.writeInt(index);
				session.send(outgoing);
				this.phase = 100;
				this.waiting = false;
			}
		} else {
			if (this.phase == 103) {
				Result r4 = MessageBox.getInstance().handleKey(key);
				// Any non-null result dismisses the message. A resultCode of 1 leaves the screen;
				// any other value requests the list again.
				if (r4 != null) {
					if (this.resultCode == 1) {
						pop();
					} else {
						this.session.sendRequest();
						this.phase = 100;
						this.waiting = false;
					}
				}
			}
		}
	}

/**
 * The session must be set before sendRequest. The icon is loaded once and kept across entries,
 * while the list and popup are rebuilt on each entry.
 */
public  void enter() {
	AudioManager.getInstance().setEnabled(true);
	this.session = PacketRouter.getLobbyState();
		if (this.rechargeIcon == null) {
			this.rechargeIcon = UiAssets.loadUiImage("recharge");
		}
		this.list = new MenuScreen3(this);
		this.popup = new MessageBox();
		UiRenderer.showNotice(Result.fillStrings(UiMessages.selectStartPrompt,
	    new String[] { GameConfig.titleLabel,
				GameConfig.optionsLabel }));
		this.session.sendRequest();
		this.phase = 100;
		this.waiting = true;
	}

	private MapPacket session;
	private ArchiveIndex item;
	private int width;

	/**
	 * Column headings use the same x offsets as drawItem, so each heading sits over its column:
	 * half the width minus one character minus 10, and the full width minus two characters minus
	 * 30.
	 */
	public void draw(Graphics g, int x, int y) {
		// 存款日期
		UiRenderer.drawOutlinedText(g, UiMessages.depositLabel, 0, x, y - 2, 0xFFFFFF, 0);
		// 到期日期
		UiRenderer.drawOutlinedText(g, UiMessages.dueLabel, 0, x + this.width / 2
				- Utils.chineseCharWidth - 10, y - 2, 0xFFFFFF, 0);
		// 金额
		UiRenderer.drawOutlinedText(g, UiMessages.amountLabel, 0, x + this.width
				- Utils.chineseCharWidth * 2 - 30, y - 2, 0xFFFFFF, 0);
	}

	/**
	 * Each date string must have at least 10 characters for substring(5, 10). A matured record
	 * shows haveLabel in place of its end date. The amount is drawn as its integer quotient by
	 * 10000.
	 */
	public void drawItem(Graphics g, int index, int x, int y) {
		// 存款日期
		GraphicsUtil.drawString(g, this.item.items[index].startDate
				.substring(5, 10), x, y, 0xFFFFFF);
		// 到期日期
		GraphicsUtil.drawString(g, this.item.items[index].matured == 1 ? UiMessages.haveLabel
				: this.item.items[index].endDate.substring(5, 10), x
				+ this.width / 2 - Utils.chineseCharWidth - 10, y, 0xFFFFFF);
		// 金额
		GraphicsUtil.drawString(g, this.item.items[index].amount
				/ 10000 +"", x + this.width - Utils.chineseCharWidth
				* 2 - 30, y, 0xFFFFFF);
	}

	static void setWidth(RechargeScreen3 rechargeScreen, int w) {
		rechargeScreen.width = w;
	}

	public void update() {
		if (this.phase == 100) {
			if (this.session.hasMapItem) {
				this.session.hasMapItem = false;
				this.item = this.session.mapItem;
				// With zero records the error is shown but the list is still initialised and phase
				// moves to 101, so the next key leaves through the finished check.
				if (this.item.count == 0) {
					this.finished = true;
					MessageBox.getInstance().showError(UiMessages.noRecordsToView);
				}
				// Painters are attached after init, so the first paint in phase 101 already has
				// them.
				this.list.init((short) this.item.count, true, true);
				// 存定期记录过程
				this.list.setCursorPainter(this);
				this.list.setItemPainter(this);
				this.phase = 101;
			} else if (this.session.hasMapText) {
				this.session.hasMapText = false;
				this.resultCode = this.item == null ? 1 : this.session.mapItem.count;
				MessageBox.getInstance().showError(this.session.mapText);
				this.phase = 103;
			}
		}
	}
}
