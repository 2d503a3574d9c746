/*
 * Walks the player through a chain of requests and replies on the shared ItemUpdatePacket state:
 * each pick sends a packet, and the screen then waits until update() sees the matching reply flag.
 * The step counter drives both halves. handleInput sends a request and moves step to an even
 * value; update() takes the reply, and showList() moves step back to an odd value. The final
 * choice is left in the public fields, not returned.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Recipe / enchant option picker opened by DeckEditor (group 20).
 * Mode 1 (craft): groups (sub 8 -> 9), recipes of a group (sub 16 -> 17), the recipe (sub 18 -> 19).
 * Mode 2 (enchant): options of the item (sub 38 -> 39), the option's recipe (sub 48 -> 49).
 */
public final class ItemDetailScreen2 extends GameScreen implements CellRenderer {
	/**
	 * Index into the recipe list of the confirmed recipe; it stays -1 until the reply to the
	 * recipe request arrives.
	 */
	public int selectedRecipe;
	public int selectedGroup;
	public String selectedName;
	public String optionKey;
	public String optionName;

	private InventoryItem item;
	private byte mode;
	private ItemUpdatePacket state;
	private PagedGrid grid;
	private String[] items;
	// even = waiting for a reply, odd = list shown
	private byte step;
	/**
	 * Row picked on the list that is still awaiting the server's answer; update() uses it to read
	 * the name and key out of the reply arrays.
	 */
	private int pending;

	public ItemDetailScreen2(NpcSprite context, SpriteSheet panel, byte mode) {
		this(context, null, panel, mode);
	}

	/**
	 * In mode 2, reset() reads item.getId(), so an item must be given there; the shorter
	 * constructor passes null and suits only mode 1.
	 */
	public ItemDetailScreen2(NpcSprite context, InventoryItem item, SpriteSheet panel, byte mode) {
		this.item = item;
		this.mode = mode;
		this.state = PacketRouter.getMinimapState();
		this.reset();
	}

	public final void reset() {
		this.selectedRecipe = -1;
		this.optionKey = null;
		this.items = null;
		this.step = 0;
		final Packet packet = new Packet();
		// Each reply flag is cleared before its request is sent, so an answer left over from an
		// earlier request is not taken as this one's.
		if (this.mode == 1) {
			this.state.hasArray = false;
			packet.setCommand(5128);
		} else {
			this.state.hasList = false;
			packet.setCommand(5158);
			packet.writeShort(this.item.getId());
		}
		this.state.send(packet);
	}

	private void showList(String[] names) {
		this.items = names == null ? new String[0] : names;
		this.grid = new PagedGrid();
		// The grid has one column and one font-height row per entry, with as many rows as fit
		// between a 45-pixel top margin and a 45-pixel bottom margin. For example, a 320-pixel
		// screen with a 16-pixel font gives (320 - 90) / 16 = 14 rows per page.
		this.grid.configure(20, 45, GameConfig.screenWidth - 40, Utils.fontHeight, (GameConfig.screenHeight - 90) / Utils.fontHeight, 1, this.items.length);
		this.grid.setCellPainter(this);
		++this.step;
	}

	public final void update() {
		if (this.mode == 1) {
			if (this.step == 0 && this.state.hasArray) {
				this.state.hasArray = false;
				this.showList(this.state.arrayValues);
			} else if (this.step == 2 && this.state.hasPairs) {
				this.state.hasPairs = false;
				this.showList(this.state.pairValues);
			} else if (this.step == 4 && this.state.recipeUpdated) {
				this.state.recipeUpdated = false;
				this.selectedName = this.state.pairValues[this.pending];
				this.selectedRecipe = this.pending;
			}
		} else if (this.step == 0 && this.state.hasList) {
			this.state.hasList = false;
			this.showList(this.state.listValues);
		} else if (this.step == 2 && this.state.enchantRetained) {
			this.state.enchantRetained = false;
			this.optionName = this.state.listValues[this.pending];
			this.optionKey = this.state.listKeys[this.pending];
		}
	}

	public final void render(Graphics g) {
		// On even steps only the header is drawn, because a reply is still awaited; at step 0 the
		// grid may not exist yet.
		if (this.step % 2 == 0) {
			UiRenderer.drawHeaderLeft(g);
			return;
		}
		UiRenderer.drawPanel(g, this.grid.getOriginX() - 6, this.grid.getOriginY() - 18, this.grid.getCellCount() + 12, this.grid.getHeight() + 34, 0);
		this.grid.paint(g);
		if (this.grid.hasPrevious()) {
			UiAssets.drawDirArrow(g, 0, this.grid.getOriginX() + this.grid.getCellCount() / 2, this.grid.getOriginY() - 8);
		}
		if (this.grid.hasNext()) {
			UiAssets.drawDirArrow(g, 1, this.grid.getOriginX() + this.grid.getCellCount() / 2, this.grid.getOriginY() + this.grid.getHeight() + 2);
		}
	}

	public final void drawBackground(Graphics g, int slotRole, int x, int y) {
	}

	public final void drawItem(Graphics g, boolean selected, int index, int x, int y) {
		g.setColor(selected ? 0xff0000 : 0xffffff);
		g.drawString(this.items[index], x, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void drawLabel(Graphics g, int index, int x, int y) {
	}

	public final Result handleInput(int keyCode) {
		if (this.step % 2 == 0) {
			// While waiting, BACK gives Result(1) and every other key gives Result(2).
			return keyCode == Keys.BACK ? new Result(1) : new Result(2);
		}
		final Result result = this.grid.handleKey(keyCode);
		if (result.code == 1) {
			// Backing out of a recipe list returns to the group list already received, with no new
			// request: step is set to 0 so that showList raises it to 1.
			if (this.mode == 1 && this.step == 3) {
				this.step = 0;
				this.showList(this.state.arrayValues);
				return new Result(2);
			}
			return result;
		}
		if (result.code != 0) {
			return result;
		}
		// A pick from the list (code 0) sends the request for the next level and moves step to the
		// following even value.
		this.pending = this.grid.getCursor();
		final Packet packet = new Packet();
		if (this.mode == 1 && this.step == 1) {
			this.selectedGroup = this.pending;
			this.state.hasPairs = false;
			packet.setCommand(5136);
			packet.writeByte(this.state.arrayKeys[this.pending]);
		} else if (this.mode == 1) {
			this.state.recipeUpdated = false;
			packet.setCommand(5138);
			packet.writeByte(this.state.arrayKeys[this.selectedGroup]);
			packet.writeString(this.state.pairKeys[this.pending]);
		} else {
			this.state.enchantRetained = false;
			packet.setCommand(5168);
			packet.writeShort(this.item.getId());
			packet.writeString(this.state.listKeys[this.pending]);
		}
		this.state.send(packet);
		++this.step;
		return new Result(2);
	}
}
