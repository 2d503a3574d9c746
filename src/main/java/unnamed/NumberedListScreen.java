/*
 * Shows the NPC state's group titles as a numbered, paged grid and sends the picked number,
 * counted from 1, through the trade state's sendSelection. An entry is picked either with FIRE on
 * the grid cursor or directly from a digit value read from NodeQueue. BACK closes the screen and
 * other keys move the grid cursor. Each cell is drawn by drawItem, which the grid calls back
 * through the CellRenderer interface.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NumberedListScreen extends GameScreen implements CellRenderer {
	private PagedGrid grid;
	private String[] commands;

	public NumberedListScreen() {
		grid = new PagedGrid();
		commands = PacketRouter.getNpcState().block.groupTitles;
		// Centres a block three cells wide and three tall, with cells four char widths by two font
		// heights. With a char width of 12 and a font height of 12, the origin sits 72 left of and
		// 36 above the screen centre.
		grid.configure(GameConfig.screenCenterX - (Utils.chineseCharWidth * 3 << 2) / 2, GameConfig.screenCenterY - (Utils.fontHeight * 3 << 1) / 2, Utils.chineseCharWidth << 2, Utils.fontHeight << 1, 3, 3, commands.length);
		grid.setCellPainter(this);
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		// The panel reaches one char width beyond the grid on each side and leaves room below it
		// for the two hint lines.
		UiRenderer.drawPanel(g, grid.getOriginX() - Utils.chineseCharWidth, grid.getOriginY() - Utils.fontHeight, grid.getCellCount() + (Utils.chineseCharWidth << 1), grid.getHeight() + 7 * Utils.fontHeight / 2, 0);
		grid.paint(g);
		g.setColor(0xffffff);
		// Each hint is centred within the panel width, which is getCellCount() plus two char
		// widths, measured from the panel's left edge.
		g.drawString(UiMessages.quickKeyRange, grid.getOriginX() - Utils.chineseCharWidth + (grid.getCellCount() + (Utils.chineseCharWidth << 1) - Utils.textWidth(UiMessages.quickKeyRange, Utils.font)) / 2, grid.getOriginY() + grid.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString(UiMessages.quickKeySettingHint, grid.getOriginX() - Utils.chineseCharWidth + (grid.getCellCount() + (Utils.chineseCharWidth << 1) - Utils.textWidth(UiMessages.quickKeySettingHint, Utils.font)) / 2, grid.getOriginY() + grid.getHeight() + Utils.fontHeight, Graphics.TOP | Graphics.LEFT);
		if (grid.hasPrevious()) {
			UiAssets.drawDirArrow(g, 0, grid.getOriginX() + grid.getCellCount() / 2, grid.getOriginY() - 8);

		}
		if (grid.hasNext()) {
			UiAssets.drawDirArrow(g, 1, grid.getOriginX() + (grid.getCellCount()) / 2, grid.getOriginY() + grid.getHeight() + 2);
		}
	}

	public final Result handleInput(int pressedKey) {
		// Because & binds tighter than ||, this reads as FIRE, or 5 while the NodeQueue value is
		// not 53. When the value is 53, the 5 falls through to the direct pick of entry 5 below.
		if (pressedKey == Keys.FIRE || pressedKey == Keys.NUM5 & NodeQueue.getHeadPosY() != 53) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) (grid.getCursor() + 1));
			return new Result(1);
		}
		// digit keys '1'..'9' pick an entry directly
		if (NodeQueue.getHeadPosY() == 49) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 1);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 50) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 2);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 51) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 3);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 52) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 4);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 53) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 5);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 54) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 6);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 55) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 7);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 56) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 8);
			return new Result(1);
		}
		if (NodeQueue.getHeadPosY() == 57) {
			PacketRouter.getTradeState().sendSelection((byte) 0, (byte) 9);
			return new Result(1);
		}
		if (pressedKey == Keys.BACK) {
			return new Result(1);
		}


		grid.handleKey(pressedKey);
		return new Result(2);
	}

	public final void drawBackground(Graphics g, int x, int y, int index) {
	}

	public final void drawItem(Graphics g, boolean isFocused, int ident, int x, int y) {
		if (isFocused) {
			g.setColor(0xffffff);
		} else {
			g.setColor(0);
		}

		// The label is the one-based number followed by the title, shifted half a char width
		// right. The four offset copies form an outline and the last draw is the fill, with focus
		// swapping the colours.
		g.drawString((new StringBuffer(String.valueOf(ident + 1))).append(commands[ident]).toString(), x - 1 + Utils.chineseCharWidth / 2, y, Graphics.TOP | Graphics.LEFT);
		g.drawString((new StringBuffer(String.valueOf(ident + 1))).append(commands[ident]).toString(), x + 1 + Utils.chineseCharWidth / 2, y, Graphics.TOP | Graphics.LEFT);
		g.drawString((new StringBuffer(String.valueOf(ident + 1))).append(commands[ident]).toString(), x + Utils.chineseCharWidth / 2, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString((new StringBuffer(String.valueOf(ident + 1))).append(commands[ident]).toString(), x + Utils.chineseCharWidth / 2, y + 1, Graphics.TOP | Graphics.LEFT);
		if (isFocused) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}

		g.drawString((new StringBuffer(String.valueOf(ident + 1))).append(commands[ident]).toString(), x + Utils.chineseCharWidth / 2, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawLabel(Graphics g, int x, int y, int index) {
	}
}
