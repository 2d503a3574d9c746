/*
 * Shows a record received on the camera-state connection in a scrolling FixedList and lets the
 * user edit one of its two text fields. enter resets that connection's data and sets layer 100;
 * update waits there for properties, builds the wrapped text and the list, then moves to layer
 * 101. In layer 101 keys go to the widget stack; key 21 opens a two-item menu (layer 105) when
 * sourceKind is 0, and a choice shows a native Form with a TextField. commandAction sends command
 * 4902 with the field and text, and layer 7 then waits for the server's hint.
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

public final class NameEditScreen2 extends UiNode implements ItemPainter, CommandListener {
	private DialogFrame panel;
	private ConfigPacket playerData;
	private FixedList dialog;
	private String[] editNameLabels = new String[]{UiMessages.reminderTag, UiMessages.introLimitHint};
	private String[] editRoleLabels = new String[]{UiMessages.reminderTag, UiMessages.reportLimitHint};
	private String[] promptLabels = new String[]{UiMessages.introLabel, UiMessages.announcementLabel};
	private TextField inputField;
	private MapInfo profile;
	/**
	 * This is the layer value used while waiting for the server's reply to a sent edit.
	 */
	private byte editState = 7;
	/**
	 * 0 edits profile.tip, shown in nameLines; 1 edits profile.note, shown in infoLines.
	 */
	private byte editField;
	/**
	 * This holds the note (indented, followed by "/m") and then profile.text, wrapped at 184
	 * pixels.
	 */
	private RichText infoLines;
	/**
	 * This holds the tip with a four-space indent, wrapped at 184 pixels.
	 */
	private RichText nameLines;

	public final void update() {
		if(super.layer == 100) {
			// The flag is cleared at once, so each properties arrival is handled only once.
			if(this.playerData.hasProperties) {
				this.playerData.hasProperties = false;
				this.profile = this.playerData.properties;
				StringBuffer buffer = new StringBuffer();
				// An empty note adds nothing; otherwise it is indented four spaces and followed by
				// the "/m" marker before the text.
				if(!this.profile.note.equals("")) {
					buffer.append((new StringBuffer("    ")).append(this.profile.note).toString());
					buffer.append("/m");
				}

				buffer.append(this.profile.text);
				this.infoLines = RichText.parse(buffer.toString(), Utils.font, 184);
				this.nameLines = RichText.parse((new StringBuffer("    ")).append(this.profile.tip).toString(), Utils.font, 184);
				int infoCount = this.infoLines.getLineCount();
				int nameCount = this.nameLines.getLineCount();
				this.dialog = new FixedList(this);
				// There are five fixed rows, then the info lines, one heading row and the name
				// lines. With 3 info lines and 2 name lines that is 11 rows, with the heading at
				// row 8 and the name lines at rows 9 and 10.
				this.dialog.init((short)(infoCount + 6 + nameCount), Utils.fontHeight, false, false, false);
				this.dialog.setItemPainter(this);
				WidgetStack.getInstance().addWidget(this.dialog);
				if(this.playerData.sourceKind == 0) {
					String notice;
					UiRenderer.showNotice(notice = Result.fillStrings(UiMessages.announcementMenu, new String[]{GameConfig.titleLabel, GameConfig.startLabel}));
				} else {
					UiRenderer.showNotice(Result.fillStr(UiMessages.backMenu, GameConfig.startLabel, 0));
				}

				super.layer = 101;
			}
		} else if(super.layer == this.editState && this.playerData.hasHint) {
			this.playerData.hasHint = false;
			if(this.playerData.hintKind == 0) {
				if(this.editField == 0) {
					this.profile.tip = this.inputField.getString();
					this.nameLines = RichText.parse((new StringBuffer("    ")).append(this.profile.tip).toString(), Utils.font, 184);
				} else if(this.editField == 1) {
					this.profile.note = this.inputField.getString();
					this.infoLines = RichText.parse((this.profile.note.equals("") ? "" : (new StringBuffer("    ")).append(this.profile.note).append("/m").toString()) + this.profile.text, Utils.font, 184);
				}

				int infoCount = this.infoLines.getLineCount();
				int nameCount = this.nameLines.getLineCount();
				// The list is sized again because the edited text can change the line counts.
				this.dialog.init((short)(infoCount + 6 + nameCount), Utils.fontHeight, false, false, false);
				((Form) CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
				this.push(new MessageScreen(this.playerData.hint));
				super.layer = 101;
			} else if(this.playerData.hintKind == 1) {
				((Form) CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
				this.push(new MessageScreen(this.playerData.hint));
				super.layer = 101;
			}
		}

	}

	public final void enter() {
		this.panel = new DialogFrame();
		this.panel.setContents(new SpriteFrame(UiAssets.getCaption(), 34), null);
		this.playerData = PacketRouter.getCameraState();
		this.playerData.sendReset();
		super.layer = 100;
	}

	public final void onKey(int key) {
		Result result;
		if(super.layer == 101) {
			// A result code of 1 closes the screen by clearing the widget stack and popping.
			if((result = WidgetStack.getInstance().dispatchKey(key)).code != 1) {
				// Editing is only offered when the record's source kind is 0.
				if(key == 21 && PacketRouter.getCameraState().sourceKind == 0) {
					NumberedMenu.getMainInstance().showItems(this.promptLabels, 0, GameConfig.screenHeight - 90);
					super.layer = 105;
				}

				return;
			}

			WidgetStack.getInstance().clear();
			this.pop();
		} else if(super.layer == 105) {
			// Code 1 cancels back to the list, and code 0 carries the chosen menu index.
			result = NumberedMenu.getMainInstance().handleKey(key);
			if(result.code == 1) {
				super.layer = 101;
				return;
			}

			if(result.code == 0) {
				int choice = result.value;
				if(choice == 0) {
					this.editField = 1;
					// Choice 0 edits the note, up to 20 characters; choice 1 edits the tip, up to
					// 50. TextField constraint 0 is ANY.
					this.inputField = new TextField(UiMessages.enterContentPrompt, this.playerData.properties.note, 20, 0);
					((Form) CommandForm.getInstance()).deleteAll();
					((Form) CommandForm.getInstance()).append(this.inputField);
					((Form) CommandForm.getInstance()).append(this.editNameLabels[0]);
					((Form) CommandForm.getInstance()).append(this.editNameLabels[1]);
					((Displayable) CommandForm.getInstance()).setCommandListener(this);
					MainMidlet.show(CommandForm.getInstance());
				} else if(choice == 1) {
					this.editField = 0;
					this.inputField = new TextField(UiMessages.enterContentPromptAlt, this.playerData.properties.tip, 50, 0);
					((Form) CommandForm.getInstance()).deleteAll();
					((Form) CommandForm.getInstance()).append(this.inputField);
					((Form) CommandForm.getInstance()).append(this.editRoleLabels[0]);
					((Form) CommandForm.getInstance()).append(this.editRoleLabels[1]);
					((Displayable) CommandForm.getInstance()).setCommandListener(this);
					MainMidlet.show(CommandForm.getInstance());
				}
			}
		}

	}

	public final void render(Graphics g) {
		// Nothing is drawn until the first properties have arrived.
		if(this.profile != null) {
			this.panel.paint(g);
			UiRenderer.drawPanelFrame(g, 13, 42, 214, 240, 2305320, 255);
			WidgetStack.getInstance().paintAll(g);
			if(super.layer == 105) {
				NumberedMenu.getMainInstance().paint(g);
			}

			UiRenderer.drawNotice(g);
			UiAssets.drawHudBars(g);
		}
	}


	/**
	 * FixedList calls this once per visible row; each row index draws only its own content.
	 */
	public final void drawItem(Graphics g, int row, int x, int y) {
		if(this.profile != null) {
			StringBuffer sourceText = new StringBuffer();
			sourceText.append((new StringBuffer("[")).append(this.playerData.sourceName).append("]").toString());
			StringBuffer sizeText = new StringBuffer();
			sizeText.append((new StringBuffer(String.valueOf(this.profile.width))).append("/").append(this.profile.height).toString());
			if(row == 0) {
				GraphicsUtil.drawString(g, sourceText.toString(), 24, y, 16777215);
			}

			if(row == 1) {
				GraphicsUtil.drawString(g, UiMessages.rankTitle, 24, y, 51543);
				int labelWidth = Utils.textWidth(UiMessages.rankTitle, Utils.font);
				GraphicsUtil.drawString(g, (new StringBuffer()).append(this.profile.mapId).toString(), 54 + labelWidth, y, 16777215);
				// This is drawn 22 pixels above row 1's y, at x 120.
				GraphicsUtil.drawString(g, UiMessages.personLabel, 120, y - 22, 51543);
				labelWidth = Utils.textWidth(UiMessages.personLabel, Utils.font);
				GraphicsUtil.drawString(g, sizeText.toString(), 120 + labelWidth, y - 22, 16777215);
			}

			if(row == 2) {
				GraphicsUtil.drawString(g, UiMessages.leaderLabel, 24, y, 51543);
				int labelWidth = Utils.textWidth(UiMessages.leaderLabel, Utils.font);
				GraphicsUtil.drawString(g, this.profile.name, 34 + labelWidth, y, 16766720);
			}

			if(row == 3) {
				GraphicsUtil.drawString(g, UiMessages.pointsLabel, 24, y, 51543);
				int labelWidth = Utils.textWidth(UiMessages.pointsLabel, Utils.font);
				GraphicsUtil.drawString(g, (new StringBuffer()).append(this.profile.posX).toString(), 24 + labelWidth, y, 16777215);
			}

			if(row == 4) {
				GraphicsUtil.drawString(g, UiMessages.pointsNeededLabel, 24, y, 51543);
				int labelWidth = Utils.textWidth(UiMessages.pointsNeededLabel, Utils.font);
				GraphicsUtil.drawString(g, (new StringBuffer()).append(this.profile.posY).toString(), 24 + labelWidth, y, 16777215);
			}

			// Rows 5 to infoCount + 4 hold the info lines, one per row.
			int infoCount = this.infoLines.getLineCount();

			int line;
			for(line = 0; line < infoCount; ++line) {
				if(row == line + 5) {
					this.infoLines.paintParagraph(g, line, 24, y, 16777215);
				}
			}

			if(row == infoCount + 5) {
				GraphicsUtil.drawString(g, UiMessages.guildAnnouncementLabel, 24, y, 51543);
			}

			for(line = 0; line < this.nameLines.getLineCount(); ++line) {
				if(row == infoCount + 6 + line) {
					this.nameLines.paintParagraph(g, line, 24, y, 16777215);
				}
			}
		}

	}

	public final void commandAction(Command command, Displayable displayable) {
		if(command == CommandForm.getInstance().getLeftCommand()) {
			// Empty input is not sent; a message is shown and the list comes back.
			if(this.inputField.getString().length() == 0) {
				((Form) CommandForm.getInstance()).deleteAll();
				MainMidlet.show(GameCanvas.getInstance());
				this.push(new MessageScreen(UiMessages.enterIntroOrAnnounce));
				super.layer = 101;
				return;
			}

			Connection2 connection = PacketRouter.getCameraState();
			byte field = this.editField;
			String text = this.inputField.getString();
			Packet packet;
			(packet = new Packet()).setCommand(4902);
			packet.setOption(field);
			packet.writeString(text);
			connection.send(packet);
			// The form stays shown until update gets the server's hint in this layer.
			super.layer = this.editState;
		} else if(command == CommandForm.getInstance().getRightCommand()) {
			((Form) CommandForm.getInstance()).deleteAll();
			MainMidlet.show(GameCanvas.getInstance());
		}

	}
}
