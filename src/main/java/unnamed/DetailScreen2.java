/*
 * Builds and sends a request for one inventory item, letting the player choose a tier code and one
 * of the NPC state's sender entries before confirming. setTarget must run before the screen is
 * rendered or receives keys, because it creates the header and the wrapped text block that render
 * reads. Two rows can be navigated: row 0 cycles serverIndex through TierInfo.shortTierCodes and
 * rebuilds the header, while row 1 cycles slot through the senders and rebuilds the text. FIRE or
 * 5 packs the choices into a command 18 packet whose status byte is the mode set through setMode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen2 extends GameScreen {

	private RichText textBlock;
	private InventoryItem target;
	private String header;
	private String hint = UiMessages.chooseLanguagePrompt;
	private String footer;
	private int width;
	private int height;
	private int y;
	private int x;
	private byte serverIndex;
	private byte slot;
	private byte mode;
	private int selectedRow;

	public final void setMode(byte mode) {
		this.mode = mode;
	}

	public DetailScreen2() {
		width = 200;
		height = 180;
		// Centres the fixed 200 by 180 panel; on a 240-pixel-wide screen x is 20.
		x = (GameConfig.screenWidth - width) / 2;
		y = (GameConfig.screenHeight - height) / 2;
	}

	public final void setTarget(InventoryItem item) {
		target = item;
		selectedRow = 0;
		serverIndex = 0;
		updateHeader();
		// slot has to be reset before updateDetail, which indexes the sender arrays with it.
		slot = 0;
		updateDetail();
		footer = UiMessages.arrowKeyHint;
	}

	private void updateHeader() {
		header = Result.fillStr(UiMessages.chooseChannelPrompt, TierInfo.getTitle(TierInfo.shortTierCodes[serverIndex]), 0);
	}

	private void updateDetail() {
		ChatPacket npc = PacketRouter.getNpcState();
		StringBuffer sb = new StringBuffer();
		// The text reads player name, colon, sender name, the item name in its own colour, then
		// the sender text, wrapped to the panel's inner width.
		sb.append(Battlefield.getInstance().getPlayer().createInfo().name);
		sb.append(":");
		sb.append(npc.senderNames[slot]);
		sb.append(RichText.colorTag(target.getColor(), target.getDisplayName()));
		sb.append(npc.senderTexts[slot]);
		textBlock = RichText.parse(sb.toString(), Utils.font, width - 16);
	}

	public final Result handleInput(int pressedKey) {
		ChatPacket npc;
		if (pressedKey == Keys.FIRE || pressedKey == Keys.NUM5) {
			npc = PacketRouter.getNpcState();
			byte pcon = mode;
			short id = target.getId();
			byte serIndex = TierInfo.shortTierCodes[serverIndex];
			byte sloti = npc.senderTypes[slot];
			byte sIndex = serIndex;
			short itemId = id;
			byte action = pcon;
			Connection2 conn = npc;
			Packet pack = new Packet();
			pack.setCommand(18);
			pack.setStatus(action);
			// Four bytes fit exactly: the short item id, the tier code byte and the sender type
			// byte.
			pack.setBody(new byte[4]);
			pack.writeShort(itemId);
			pack.writeByte(sIndex);
			pack.writeByte(sloti);
			conn.send(pack);
			return new Result(0);
		} else if (pressedKey == Keys.BACK) {
			return new Result(1);
		} else if (pressedKey == Keys.UP) {
			if (selectedRow > 0) {
				selectedRow--;
			}
		} else if (pressedKey == Keys.DOWN) {
			// Only moves down from row 0, so selectedRow stays within 0 and 1.
			if (selectedRow <= 0) {
				selectedRow++;
			}
		} else if (pressedKey == Keys.LEFT) {
			if (selectedRow == 0) {
				if (serverIndex > 0) {
					serverIndex--;
					updateHeader();
				}
			} else if (selectedRow == 1 && slot > 0) {
				slot--;
				updateDetail();
			}
		} else if (pressedKey == Keys.RIGHT) {
			if (selectedRow == 0) {
				if (serverIndex + 1 < TierInfo.shortTierCodes.length) {
					serverIndex++;
					updateHeader();
				}
			} else if (selectedRow == 1
					&& slot + 1 < PacketRouter.getNpcState().senderCount) {
				slot++;
				updateDetail();
			}
		}
		return new Result(2);
	}

	public final void render(Graphics g) {
		UiRenderer.drawPanelFrame(g, x - 8, y - 8, width + 16, height + 16, 0x111111, 0xff);
		g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		int left = x + 8;
		int top = y;
		int w = width - 16;
		int h = Utils.fontHeight;
		if (selectedRow == 0) {
			g.setColor(0x444444);
			g.fillRect(left, top, w, h);
			ArrowIndicator.getInstance().drawSides(g, left, top + h / 2, left + w);
		}
		g.setColor(0xffffff);
		g.drawString(header, left, top, Graphics.TOP | Graphics.LEFT);
		top += h + 5;
		g.setColor(0xffffff);
		g.drawString(hint, left, top, Graphics.TOP | Graphics.LEFT);
		top += h;
		if (selectedRow == 1) {
			g.setColor(0x333333);
			// When row 1 is selected the highlight covers every line of the wrapped text, and the
			// side arrows sit at its vertical middle.
			g.fillRect(left, top, w, h * textBlock.getLineCount());
			ArrowIndicator.getInstance().drawSides(g, left, top + h * textBlock.getLineCount() / 2, left + w);
		}
		textBlock.paintRange(g, left, top, 0, textBlock.getLineCount(), h, 0xffffff);
		// The footer is reparsed every frame at a fixed 200-pixel width and painted from x 20,
		// independent of the panel's x.
		RichText.parse(footer, Utils.font, 200).paint(g, 20, y + height - 40, 12, 0xffffff);
		UiAssets.drawSlotLeft(g, x, y + height);
		UiAssets.drawSlotRight(g, x + width, y + height);
	}

	public final void update() {
	}
}
