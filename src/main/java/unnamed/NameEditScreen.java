/*
 * Lets the player rename group entries and edit their notes, sending each change to the server and
 * committing it to the profile only on success. enter copies the profile's group titles and notes
 * into working arrays shown in a PagedGrid. The layer moves from 102 (tab strip) to stateEdit
 * (pick a row) to stateConfirm (pick the name or note box), where key 5 opens a native form whose
 * commandAction writes the text back. Submitting sends packet 569 and waits at layer 106; update
 * polls the connection's resultReady flag and shows the reply at layer 103, and cancelling
 * restores the row from the profile.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class NameEditScreen extends UiNode implements CellRenderer,
		CommandListener {
	/**
	 * Working copies of the first groupCount profile titles and notes, edited freely and copied
	 * into the profile only after the server accepts them.
	 */
	private String[] nameValues;

	private String[] titleValues;

	private PagedGrid listMenu;

	/**
	 * Layer values for row picking and for the name/note edit step.
	 */
	private byte stateEdit = 80;

	private byte stateConfirm = 90;

	/**
	 * 0 none, 1 name box, 2 note box; decides which field key 5 edits and which box render
	 * highlights.
	 */
	private byte editMode = 0;

	private String[] nameHints = {UiMessages.reminderTag, UiMessages.minCommandTitleLength};

	private String[] titleHints = {UiMessages.reminderTag, UiMessages.maxCommandLength};

	private ChatPacket profile = PacketRouter.getNpcState();

	/**
	 * Recreated each time a form opens, and read back in commandAction.
	 */
	private TextField nameField;
	private TextField titleField;

	/**
	 * Acts only while waiting at layer 106: clears the flag so each reply is handled once, removes
	 * the overlay pushed on send, and copies the row into the profile only when resultCode is 0.
	 * The message box is shown either way.
	 */
	@Override
public final void update() {
		if (super.layer == 106 && PacketRouter.getInventoryState().resultReady) {
			PacketRouter.getInventoryState().resultReady = false;
			WidgetStack.getInstance().removeTop();
			if (PacketRouter.getInventoryState().resultCode == 0) {
				profile.block.groupTitles[listMenu.getCursor()] = nameValues[listMenu
						.getCursor()];
				profile.block.groupNotes[listMenu.getCursor()] = titleValues[listMenu
						.getCursor()];
			}
			MessageBox.getInstance().showError(
					PacketRouter.getInventoryState().resultMessage);
			super.layer = 103;
		}
	}

	@Override
public final void enter() {
		// Shares MenuScreen's item strip and sets page 3, the tab after the three settings pages.
		UiRenderer.setItems(MenuScreen.BUTTON_BYTES);
		UiRenderer.setPage(3);
		this.listMenu = new PagedGrid();
		// Arrays are sized to groupCount; a count of 0 gives an empty grid.
		final String[] names = new String[profile.block.groupCount];
		System.arraycopy(profile.block.groupTitles, 0, names, 0,
				profile.block.groupCount);
		nameValues = names;
		final String[] titles = new String[profile.block.groupCount];
		System.arraycopy(profile.block.groupNotes, 0, titles, 0,
				profile.block.groupCount);
		titleValues = titles;
		final StringBuffer buffer = new StringBuffer();
		buffer.append(GameConfig.okLabel).append(UiMessages.MouseMoveHint);
		buffer.append(GameConfig.titleLabel).append(UiMessages.confirmOption);
		buffer.append(GameConfig.startLabel).append(UiMessages.ExitLabel);
		UiRenderer.showNotice(buffer.toString());
		// The second argument, 25 + fontHeight * 7 / 3, reappears in render and refreshSelection
		// as the base for the boxes below the grid.
		this.listMenu.configure(60,
				25 + Utils.fontHeight * 7 / 3, 100, 25, 4, 1,
				nameValues.length);
		this.listMenu.setCursorPosition(0);
		this.listMenu.setCellPainter(this);
		super.layer = 102;
	}

	/**
	 * Layer 102 routes keys through the tab strip, stateEdit moves the row cursor, stateConfirm
	 * switches boxes, opens editors and submits, and layer 103 waits for key 22 to dismiss the
	 * reply.
	 */
	@Override
public final void onKey(final int keycode) {
		if (super.layer == 102) {
			final Result result = UiRenderer.navigationAction(keycode);
			// 98 returns to MenuScreen on its last page through pendingPage 100; 101 and 97 start
			// row picking.
			if (result.value == 98) {
				WidgetStack.getInstance().clear();

				MenuScreen.pendingPage = 100;
				forward(new MenuScreen());
			} else if (result.value != 101 && result.value != 97) {
				if (keycode == 22) {
					pop();
				}
			} else {
				// Places the current row's note before the edit layer is drawn.
				NodeQueue.releaseTail();
				refreshSelection();
				super.layer = stateEdit;
			}
		} else if (super.layer == stateEdit) {
			if (keycode == 22) {
				super.layer = 102;
			} else if (keycode == 5 || keycode == 21) {
				editMode = 1;
				super.layer = stateConfirm;
			} else if (keycode == 3 && this.listMenu.getCursor() == 0) {
				this.listMenu.setCursorPosition(0);
				super.layer = 102;
			} else if (keycode != -1) {
				// Any other key moves the grid cursor, and the note box follows the new row.
				this.listMenu.handleKey(keycode);
				refreshSelection();
			}
		} else if (super.layer == stateConfirm) {
			if (keycode == 1) {
				editMode = 2;
			} else if (keycode == 3) {
				editMode = 1;
			} else if (keycode == 21) {
				// Clearing the flag first keeps an earlier reply from being taken as the answer to
				// this send.
				PacketRouter.getInventoryState().resultReady = false;
				// An empty name or note sends nothing.
				if (nameValues[this.listMenu.getCursor()].length() == 0
						|| titleValues[this.listMenu.getCursor()].length() == 0) {
					NodeQueue.releaseTail();
				} else {
					final Connection2 connection = PacketRouter.getInventoryState();
					// Slots are 1-based on the wire: grid row 0 is sent as 1.
					final byte slot = (byte) (this.listMenu.getCursor() + 1);
					final String group = nameValues[this.listMenu.getCursor()];
					final String title = titleValues[this.listMenu.getCursor()];
					final Packet packet = new Packet();
					packet.setCommand(569);
					packet.writeByte(slot);
					packet.writeString(group);
					packet.writeString(title);
					connection.send(packet);
					// The overlay covers the screen until update removes it when the reply
					// arrives.
					WidgetStack.getInstance().addWidget(new ClearScreen());
					super.layer = 106;
				}
			} else if (keycode == 22) {
				// Cancel drops unsaved edits to this row by restoring the profile values.
				editMode = 0;
				nameValues[this.listMenu.getCursor()] = profile.block.groupTitles[this.listMenu
						.getCursor()];
				titleValues[this.listMenu.getCursor()] = profile.block.groupNotes[this.listMenu
						.getCursor()];
				super.layer = stateEdit;
			} else if (keycode == 5 && editMode == 1) {
				// The native form replaces the canvas; the name field holds at most 3 characters
				// and the note field 20.
				nameField = new TextField(UiMessages.commandTitle,
						nameValues[this.listMenu
						.getCursor()], 3, TextField.ANY);
				final Form form = CommandForm.getInstance();
				form.deleteAll();
				((Form) form).append(nameField);
				((Form) form).append(nameHints[0]);
				((Form) form).append(nameHints[1]);
				// commandAction receives the form's commands and switches back to the canvas.
				form.setCommandListener(this);
				MainMidlet.show(CommandForm.getInstance());
			} else if (keycode == 5 && editMode == 2) {
				titleField = new TextField(UiMessages.commandContent,
						titleValues[this.listMenu
						.getCursor()], 20, TextField.ANY);
				final Form form = CommandForm.getInstance();
				form.deleteAll();
				((Form) form).append(titleField);
				((Form) form).append(titleHints[0]);
				((Form) form).append(titleHints[1]);
				form.setCommandListener(this);
				MainMidlet.show(CommandForm.getInstance());
			}
		} else if (super.layer == 103 && keycode == 22) {
			super.layer = stateConfirm;
		}
	}

	/**
	 * Places the static note box below the captions, or pins it near the bottom when its bottom
	 * edge would pass y 275. With a 12-pixel font that edge is listHeight + 133, so lists taller
	 * than 142 pixels pin the box at y 247; x is (charWidth + 3) / 2 + 30.
	 */
	private void refreshSelection() {
		// The content box is pinned near the bottom when the list is too tall.
		if (listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48
				+ (Utils.fontHeight << 2) / 3 + Utils.fontHeight + 4 > 275) {
			TextBox.getInstance().showStatic(titleValues[listMenu.getCursor()],
					(4 * Utils.chineseCharWidth + 3 - Utils.chineseCharWidth * 3) / 2 + 30,
					265 - (Utils.fontHeight + 8) + 2,
					186 - (4 * Utils.chineseCharWidth + 3 - Utils.chineseCharWidth * 3),
					Utils.fontHeight);
		} else {
			TextBox.getInstance().showStatic(titleValues[listMenu.getCursor()],
					(4 * Utils.chineseCharWidth + 3 - Utils.chineseCharWidth * 3) / 2 + 30,
					listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48
					+ (Utils.fontHeight << 2) / 3 + 2,
					186 - (4 * Utils.chineseCharWidth + 3 - Utils.chineseCharWidth * 3),
					Utils.fontHeight);
		}
	}

	/**
	 * Draws the panel, grid and title caption, then a divider and two captions at offsets 4, 24
	 * and 48 below the grid, then the name and note boxes, with the box for the current editMode
	 * in the other fill colour. Text appears only in the edit, confirm, reply and waiting layers.
	 */
	@Override
public final void render(final Graphics graphics) {
		UiRenderer.drawItemStrip(graphics, super.layer == 102);
		UiRenderer.drawPanel(graphics, 10, 25, 220, 250, 0);
		listMenu.paint(graphics);
		graphics.setColor(16777215);
		UiAssets.getCaption().drawRegionFlipped(graphics,
				(220 - Utils.chineseCharWidth * 9) / 2 + 10, 38, 44, 20);
		graphics.setColor(10066329);
		graphics.fillRect(30, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 4, 178, 1);
		final SpriteSheet caption = UiAssets.getCaption();
		caption.drawRegion(graphics, 30, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 24, 40);
		caption.drawRegion(graphics, 30, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48, 41);
		if (editMode == 1) {
			UiAssets.drawPanel(graphics, 62, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 24 - 5,
					8 * Utils.chineseCharWidth + 10, Utils.fontHeight + 4,
					7232632);
			if (listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48
					+ (Utils.fontHeight << 2) / 3 + Utils.fontHeight + 4 > 275) {
				UiAssets.drawPanel(graphics, 30, 265 - (Utils.fontHeight + 8), 186,
						Utils.fontHeight + 4, 3219516);
			} else {
				UiAssets.drawPanel(graphics, 30, listMenu.getHeight() + 25
						+ Utils.fontHeight * 7 / 3 + 48 + (Utils.fontHeight << 2) / 3, 186,
						Utils.fontHeight + 4, 3219516);
			}
		} else if (editMode == 2) {
			UiAssets.drawPanel(graphics, 62, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 24 - 5,
					8 * Utils.chineseCharWidth + 10, Utils.fontHeight + 4,
					3219516);
			if (listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48
					+ (Utils.fontHeight << 2) / 3 + Utils.fontHeight + 4 > 275) {
				UiAssets.drawPanel(graphics, 30, 265 - (Utils.fontHeight + 8), 186,
						Utils.fontHeight + 4, 7232632);
			} else {
				UiAssets.drawPanel(graphics, 30, listMenu.getHeight() + 25
						+ Utils.fontHeight * 7 / 3 + 48 + (Utils.fontHeight << 2) / 3, 186,
						Utils.fontHeight + 4, 7232632);
			}
		} else if (editMode == 0) {
			UiAssets.drawPanel(graphics, 62, listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 24 - 5,
					8 * Utils.chineseCharWidth + 10, Utils.fontHeight + 4,
					3219516);
			if (listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 48
					+ (Utils.fontHeight << 2) / 3 + Utils.fontHeight + 4 > 275) {
				UiAssets.drawPanel(graphics, 30, 265 - (Utils.fontHeight + 8), 186,
						Utils.fontHeight + 4, 3219516);
			} else {
				UiAssets.drawPanel(graphics, 30, listMenu.getHeight() + 25
						+ Utils.fontHeight * 7 / 3 + 48 + (Utils.fontHeight << 2) / 3, 186,
						Utils.fontHeight + 4, 3219516);
			}
		}
		graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		graphics.setColor(16777215);
		if (super.layer == stateEdit || super.layer == stateConfirm
				|| super.layer == 103 || super.layer == 106) {
			// The (charWidth + 3) / 2 inset matches the note box inset in refreshSelection.
			graphics.drawString(nameValues[listMenu.getCursor()],
					(4 * Utils.chineseCharWidth + 3 - Utils.chineseCharWidth * 3) / 2 + 62,
					listMenu.getHeight() + 25 + Utils.fontHeight * 7 / 3 + 24 - 5 + 2, 20);
			TextBox.getInstance().paint(graphics);
		}
		UiRenderer.drawNotice(graphics);
		WidgetStack.getInstance().paintAll(graphics);
		// The reply message is painted on top while layer 103 waits for key 22.
		if (super.layer == 103) {
			MessageBox.getInstance().paint(graphics);
		}
	}

	/**
	 * Draws the slot number and name with a one-pixel outline: four offset copies in black (white
	 * when focused in row picking), then the face in white (red when focused). Row 0 named A draws
	 * as 1A.
	 */
	public final void drawItem(final Graphics graphics, final boolean isFocused,
			final int idx, final int x, final int y) {
		if (isFocused && super.layer == stateEdit) {
			graphics.setColor(16777215);
		} else {
			graphics.setColor(0);
		}
		graphics.drawString((idx + 1) + nameValues[idx], x - 1, y, 20);
		graphics.drawString((idx + 1) + nameValues[idx], x + 1, y, 20);
		graphics.drawString((idx + 1) + nameValues[idx], x, y - 1, 20);
		graphics.drawString((idx + 1) + nameValues[idx], x, y + 1, 20);
		if (isFocused && super.layer == stateEdit) {
			graphics.setColor(16711680);
		} else {
			graphics.setColor(16777215);
		}
		graphics.drawString((idx + 1) + nameValues[idx], x, y, 20);
	}

	public final void drawBackground(final Graphics graphics, final int x,
			final int y, final int itemIndex) {
	}

	public final void drawLabel(final Graphics graphics, final int x, final int y,
			final int itemIndex) {
	}

	/**
	 * The left command keeps the typed text and the right one drops it; both clear the shared form
	 * and show the canvas again. A note change also refreshes the note box.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		if (editMode == 1) {
			if (command == CommandForm.getInstance().getLeftCommand()) {
				nameValues[this.listMenu.getCursor()] = nameField.getString();
				((Form)CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
			} else if (command == CommandForm.getInstance().getRightCommand()) {
				((Form)CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
			}
		} else if (editMode == 2) {
			if (command == CommandForm.getInstance().getLeftCommand()) {
				titleValues[this.listMenu.getCursor()] = titleField.getString();
				refreshSelection();
				((Form)CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
			} else if (command == CommandForm.getInstance().getRightCommand()) {
				((Form)CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
			}
		}
	}
}
