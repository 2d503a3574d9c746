/*
 * Drives a native LCDUI form for typing chat messages, problem reports and player reports, then
 * returns to the game canvas and sends the text through the NPC state connection. Callers set the
 * static mode, kind, pending id and name through the setters, then call show on the single
 * instance, which rebuilds the shared CommandForm in one of three layouts. commandAction validates
 * the entries, builds and sends the packet, and switches back to the canvas. For kinds 2 and 3,
 * update then waits for the server's reply flag and shows its text in the MessageBox, which
 * handleInput and render use once the form is closed.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

public final class InputFormScreen extends GameScreen implements CommandListener, ItemStateListener {

	/**
	 * show indexes these labels with a mode-based offset plus 2, so only entries 2 to 6 serve as
	 * channel names.
	 */
	private static String[] fieldNames = new String[]{
			UiMessages.chatRoomLabel,
			UiMessages.startChatLabel,
			UiMessages.worldChannel,
			UiMessages.battleChannel,
			UiMessages.squadChannel,
			UiMessages.guildChannel,
			UiMessages.secretChannelLabel};

	private TextField titleField;
	private TextField mainField;
	private TextField secondField;
	private TextField thirdField;


	private ChoiceGroup choice;
	private ChoiceGroup roleChoice;
	private ChoiceGroup flagChoice;
	private ChoiceGroup optionChoice;


	/**
	 * These static settings persist across show calls and are shared with callers; maxLength caps
	 * the main text field.
	 */
	private static int maxLength = 40;
	private static int mode = 1;
	private static String currentName = "";
	private static int pendingId;
	private static byte kind;

	private static String[] roleNames = new String[]{
			UiMessages.pleaseChooseLabel,
			UiMessages.hackLabel,
			UiMessages.harassLabel,
			UiMessages.cheatLabel,
			UiMessages.managerLabel,
			UiMessages.otherLabel};

	/**
	 * Maps roleNames positions to the report code that is sent: positions 4 and 5 send 5 and 4,
	 * and position 0 is the placeholder that commandAction rejects.
	 */
	private static byte[] roleCodes = new byte[]{0, 1, 2, 3, 5, 4};

	private boolean active;
	private static InputFormScreen instance;
	private String savedText = "";
	/**
	 * optionSelected and savedText carry the save-content checkbox state and the kept text from
	 * one show to the next.
	 */
	private boolean optionSelected;
	/**
	 * Set after a kind 2 or 3 report is sent, and cleared by update when the server's reply
	 * arrives.
	 */
	private boolean pendingClose = false;

	public static InputFormScreen getInstance() {
		if (instance == null) {
			instance = new InputFormScreen();
		}
		return instance;
	}

	private InputFormScreen() {
	}

	public final void show() {
		active = false;
		Form form = CommandForm.getInstance();
		form.deleteAll();
		// Under mode 3, kind 2 builds the problem form, whose type popup lists the NPC state's
		// friend names.
		if (mode == 3 && kind == 2) {
			secondField = new TextField(UiMessages.contactLabel, "", 15, TextField.PHONENUMBER);
			thirdField = new TextField(UiMessages.deviceTypeLabel, "", 15, TextField.ANY);
			String[] type = new String[PacketRouter.getNpcState().friendCount];
			for (int i = 0; i < type.length; i++) {
				type[i] = PacketRouter.getNpcState().friendNames[i];
			}
			choice = new ChoiceGroup(UiMessages.problemTypeLabel,
					ChoiceGroup.POPUP, type, null);
			form.append(choice);
			form.append(thirdField);
			form.append(secondField);
			mainField = new TextField(UiMessages.detailsLabel2, "", maxLength, TextField.ANY);
			form.append(mainField);
			form.append(new StringBuffer(String.valueOf(UiMessages.recipientLabel)).append(currentName).toString());
		} else if (mode == 3 && kind == 3) {
			form.setTitle(UiMessages.reportLabel);
			roleChoice = new ChoiceGroup(UiMessages.reportTypeLabel, ChoiceGroup.POPUP,
					roleNames, null);
			form.append(roleChoice);
			secondField = new TextField(UiMessages.contactMethodLabel, "", 30, TextField.ANY);
			form.append(secondField);
			mainField = new TextField(UiMessages.reasonLabel, "", 50, TextField.ANY);
			form.append(mainField);
			flagChoice = new ChoiceGroup(UiMessages.reportTargetLabel, ChoiceGroup.EXCLUSIVE);
			flagChoice.append(new StringBuffer(String.valueOf(UiMessages.nameLabel)).append(currentName).toString(), null);
			flagChoice.setSelectedIndex(0, true);
			form.append(flagChoice);
		} else {
			// Picks the channel label: mode 3 gives index 6, mode 4 gives 4, mode 5 gives 5, mode
			// 2 gives 3, and anything else gives 2. The field starts with any text kept from the
			// last send.
			mainField = new TextField(new StringBuffer(String.valueOf(UiMessages.newsContentLabel)).append(fieldNames[(mode == 3 ? 4 : (mode == 4 ? 2 : (mode == 5 ? 3 : (mode == 2 ? 1 : 0)))) + 2]).toString(), savedText, maxLength,
					TextField.ANY);
			titleField = new TextField(UiMessages.receiverLabel, currentName, 20,
					TextField.ANY);
			form.append(mainField);
			// The receiver field is only shown for mode 3, but it is always created because
			// commandAction reads it for every kind other than 2 and 3.
			if (mode == 3) {
				form.append(titleField);
			}
			optionChoice = new ChoiceGroup("", ChoiceGroup.MULTIPLE);
			optionChoice.append(UiMessages.saveReportContentLabel, null);
			optionChoice.setSelectedIndex(0, optionSelected);
			form.append(optionChoice);
		}
		form.setCommandListener(this);
		form.setItemStateListener(this);
		MainMidlet.show(form);
	}

	public final void update() {
		// Consumes the reply flag so the message is shown a single time; kind 2 shows friendText
		// and kind 3 shows messageText.
		if (pendingClose && PacketRouter.getNpcState().hasMessage) {
			PacketRouter.getNpcState().hasMessage = false;
			if (kind == 2) {
				MessageBox.getInstance().showError(PacketRouter.getNpcState().friendText);
			} else if (kind == 3) {
				MessageBox.getInstance().showError(PacketRouter.getNpcState().messageText);
			}
			pendingClose = false;
		}
	}

	public final void commandAction(Command command, Displayable d) {
		String tar = "";
		CommandForm form = CommandForm.getInstance();
		// The receiver text is only needed by the plain chat sends, so reports skip reading it.
		if (kind != 2 && kind != 3) {
			tar = titleField.getString();
		}
		if (command == form.getLeftCommand()) {
			String detail = mainField.getString();
			if (kind == 2 || kind == 3) {
				// Kind 3 rejects the first role entry, which is the placeholder; empty text then
				// gets a kind-specific alert. Each alert returns with the form still showing.
				if (kind == 3 && roleChoice.getSelectedIndex() == 0) {
					MainMidlet.showAlert(
							new Alert(UiMessages.ReminderTitle, UiMessages.chooseReportTypeMsg, null, AlertType.ALARM),
							form);
					return;
				}
				if (detail.length() == 0) {
					if (kind == 2) {
						MainMidlet.showAlert(
								new Alert(UiMessages.ReminderTitle, UiMessages.enterReportDetailsMsg, null, AlertType.ALARM),
								form);
						return;
					}
					MainMidlet.showAlert(
							new Alert(UiMessages.ReminderTitle, UiMessages.enterReportReasonMsg, null, AlertType.ALARM),
							form);
					return;
				}
			}
			// Kinds 2 and 3 only get here with non-empty text, so this alert only fires for plain
			// chat.
			if (detail.length() == 0) {
				MainMidlet.showAlert(
						new Alert(UiMessages.ReminderTitle, UiMessages.enterSpeechMsg, null, AlertType.ALARM),
						form);
				return;
			}
			// The text is kept for the next show only while the save checkbox is ticked.
			if (optionChoice != null && detail.length() != 0
					&& optionChoice.isSelected(0)) {
				savedText = detail;
			}
			// A mode 3 chat needs a recipient unless it is a report.
			if (tar.length() == 0 && mode == 3 & kind != 2 && kind != 3) {
				MainMidlet.showAlert(
						new Alert(UiMessages.ReminderTitle, UiMessages.secretChatNeedsRecipient, null, AlertType.ALARM),
						form);
				return;
			}
			if (kind == 2) {
				PacketRouter.getNpcState().hasMessage = false;
				Connection2 conn = PacketRouter.getNpcState();
				String device = thirdField.getString();
				// The problem type sent is the flag at the same position as the chosen name; the
				// friend list is cleared after sending.
				byte problemType = PacketRouter.getNpcState().friendFlags[choice.getSelectedIndex()];
				String contact = secondField.getString();
				Packet pack = new Packet();
				pack.setCommand(32);
				pack.writeString(device);
				pack.writeByte(problemType);
				pack.writeString(contact);
				pack.writeString(detail);
				conn.send(pack);
				ChatPacket npc = PacketRouter.getNpcState();
				npc.friendCount = 0;
				npc.friendFlags = null;
				npc.friendNames = null;
			} else if (kind == 3) {
				PacketRouter.getNpcState().hasMessage = false;
				Connection2 conn = PacketRouter.getNpcState();
				// Command 36 carries the pending id, the mapped report code, the contact and the
				// reason.
				byte reportType = roleCodes[roleChoice.getSelectedIndex()];
				String contact = secondField.getString();
				Packet pack = new Packet();
				pack.setCommand(36);
				pack.writeInt(pendingId);
				pack.writeByte(reportType);
				pack.writeString(contact);
				pack.writeString(detail);
				conn.send(pack);
			} else if (mode == 3) {
				// An id only belongs to the name it was set with; once the recipient is edited, -1
				// is sent in its place alongside the typed name.
				if (!currentName.equals(tar)) {
					pendingId = -1;
				}
				Connection2 conn = PacketRouter.getNpcState();
				byte[] text = TimedNode.encodeLengthPrefixed(detail);
				byte[] target = TimedNode.encodeLengthPrefixed(tar);
				Packet pack = new Packet();
				pack.setCommand(2);
				pack.setStatus((byte) 3);
				// The body is one zero byte, the encoded text, a four-byte id and the encoded
				// name, hence the extra 5.
				pack.setBody(new byte[text.length + 5 + target.length]);
				pack.writeByte((byte) 0);
				pack.writeBytes(text);
				pack.writeInt(pendingId);
				pack.writeBytes(target);
				conn.send(pack);
			} else {
				Connection2 conn = PacketRouter.getNpcState();
				byte[] text = TimedNode.encodeLengthPrefixed(detail);
				Packet pack = new Packet();
				pack.setCommand(2);
				pack.setStatus((byte) mode);
				// Other modes send the mode itself as status, followed by the zero byte and the
				// encoded text.
				pack.setBody(new byte[text.length + 1]);
				pack.writeByte((byte) 0);
				pack.writeBytes(text);
				conn.send(pack);
			}
		} else if (command == form.getRightCommand()) {
			// Cancelling clears kind, so the code below takes the key-forwarding branch.
			kind = 0;
		}
		if (command == form.getLeftCommand()
				|| command == form.getRightCommand()) {
			// The checkbox state is saved before the item is dropped; unticking also discards the
			// kept text.
			if (optionChoice != null) {
				optionSelected = optionChoice.isSelected(0);
				if (!optionSelected) {
					savedText = "";
				}
				optionChoice.setSelectedIndex(0, false);
				optionChoice = null;
			}
			form.deleteAll();
			MainMidlet.show(GameCanvas.getInstance());
			active = true;
			// Mode 4 with no titles held, and mode 5, clear kind, which sends them down the
			// key-forwarding branch.
			if (mode == 4) {
				if (TitleManager.getInstance().size() == 0) {
					kind = 0;
				}
			} else if (mode == 5) {
				kind = 0;
			}
			// Kind 1 confirms at once and kinds 2 and 3 wait for the reply in update. Anything
			// else hands the canvas one of two key codes, chosen by which command closed the form.
			if (kind == 1) {
				MessageBox.getInstance().showError(UiMessages.messageSentMsg);
			} else if (kind == 2 || kind == 3) {
				pendingClose = true;
			} else {
				int key;
				if (command == form.getLeftCommand()) {
					key = -21;
				} else {
					key = -22;
				}
				GameCanvas.getInstance().keyPressed(key);
			}
		}
	}

	public final void itemStateChanged(Item item) {
	}

	public static void setMode(int mode) {
		InputFormScreen.mode = mode;
	}

	public static void setPending(int id, String name) {
		pendingId = id;
		currentName = name == null ? "" : name;
	}

	public final void render(Graphics g) {
		// Nothing is drawn while the form is up or when kind is 0.
		if (active && kind > 0) {
			if (!pendingClose) {
				if (MessageBox.getInstance() != null) {
					MessageBox.getInstance().paint(g);
				}
			} else {
				UiRenderer.drawHeaderLeft(g);
			}
		}
	}

	public final Result handleInput(int pressedKey) {
		// Until the form closes, keys are swallowed with Result(2). With kind 0 the screen closes
		// with Result(1); otherwise the MessageBox handles the keys.
		if (!active) {
			return new Result(2);
		}
		if (kind <= 0) {
			return new Result(1);
		}
		return MessageBox.getInstance().handleKey(pressedKey);
	}

	public static void setKind(byte kind) {
		InputFormScreen.kind = kind;
	}
}
