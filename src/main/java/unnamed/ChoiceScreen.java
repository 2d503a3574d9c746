/*
 * Lets the player pick one entry from a server-supplied list of names and sends that entry's value
 * as an action, optionally aimed at a target id. The constructor pulls the names and value rows
 * for the given type from the NPC state block. It lays them out in a PagedGrid, which calls back
 * into drawItem for each visible cell. After handleInput sends the action on FIRE or 5, render and
 * further keys go to the shared MessageBox.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceScreen extends GameScreen implements CellRenderer {
	private PagedGrid grid;
	private String[] items;
	private int targetId;
	private byte type;
	private short[][] values;
	private boolean done;

	public ChoiceScreen(int targetId, byte type) {
		this.targetId = targetId;
		this.type = type;
		grid = new PagedGrid();
		items = PacketRouter.getNpcState().block.getNames(type);
		values = PacketRouter.getNpcState().block.getValues(type);
		int columns = 2;
		// Drops to one column when two columns of eight char widths no longer fit beside the
		// 20-pixel offset; with a char width of 12 that needs 20 + 96 = 116 pixels of screen
		// width.
		if (20 + (Utils.chineseCharWidth << 2 << 1) > GameConfig.screenWidth) {
			columns--;
		}
		grid.configure(20, 45, Utils.chineseCharWidth * 5 + 30, Utils.fontHeight, 6, columns, items.length);
		grid.setCellPainter(this);
		done = false;
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		if (done) {
			MessageBox.getInstance().paint(g);
		} else {
			UiRenderer.drawPanel(g, grid.getOriginX() - 6, grid.getOriginY() - 18, grid.getCellCount() + 26, grid.getHeight() + 34, 0);
			grid.paint(g);
			if (grid.hasPrevious()) {
				UiAssets.drawDirArrow(g, 0, grid.getOriginX() + grid.getCellCount() / 2, grid.getOriginY() - 8);
			}
			if (grid.hasNext()) {
				UiAssets.drawDirArrow(g, 1, grid.getOriginX() + (grid.getCellCount()) / 2, grid.getOriginY() + grid.getHeight() + 2);
			}
		}
	}

	public final void drawBackground(Graphics g, int x, int y, int index) {
	}

	public final void drawItem(Graphics g, boolean isFocused, int ident, int x, int y) {
		if (isFocused) {
			g.setColor(0xffffff);
		} else {
			g.setColor(0);
		}

		// Draws the label four times at one-pixel offsets to form an outline, then draws the fill
		// on top in a contrasting colour; focus swaps both colours.
		g.drawString(items[ident], x - 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(items[ident], x + 1, y, Graphics.TOP | Graphics.LEFT);
		g.drawString(items[ident], x, y - 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(items[ident], x, y + 1, Graphics.TOP | Graphics.LEFT);
		if (isFocused) {
			g.setColor(0xff0000);
		} else {
			g.setColor(0xffffff);
		}

		g.drawString(items[ident], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawLabel(Graphics g, int x, int y, int index) {
	}

	public final Result handleInput(int pressedKey) {
		if (done) {
			return MessageBox.getInstance().handleKey(pressedKey);
		}
		if ((pressedKey == Keys.FIRE || pressedKey == Keys.NUM5) && values.length > 0) {
			// This local type shadows the field, which is reached below as this.type. It is 0 when
			// there is no target (id 0 or less), 1 when the target is someone other than the
			// player, and 2 when it is the player.
			int type = 0;
			if (targetId > 0) {
				if (Battlefield.getInstance().getPlayer().getId() != targetId) {
					type = 1;
				} else {
					type = 2;
				}
			}
			// The first column of the value row under the cursor is what gets sent, truncated to a
			// byte.
			byte value = (byte) values[grid.getCursor()][0];
			PacketRouter.getNpcState().sendAction(this.type, (byte) 0, value, (byte) type, targetId);
			done = true;
			// Type 4 with no titles held, and type 5, skip the confirmation box and close the
			// screen at once with Result(1).
			if (this.type == 4) {
				if (TitleManager.getInstance().size() == 0) {
					done = false;
				}
			} else if (this.type == 5) {
				done = false;
			}
			if (!done) {
				return new Result(1);
			}
			MessageBox.getInstance().showError(UiMessages.actionSent);
		} else if (pressedKey == Keys.BACK) {
			return new Result(1);
		} else {
			grid.handleKey(pressedKey);
		}
		return new Result(2);
	}
}
