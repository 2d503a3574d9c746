/*
 * Runs a friend or blacklist request, or an invite, for one character and reports the server's
 * answer in a MessageBox. Blacklisting the currently selected friend entry, and inviting (mode 2),
 * first ask for confirmation; other cases send at once and wait. Each frame, update polls the
 * friend state's result flag and the chat state's status flag, consumes each flag as it reads it,
 * and swaps in a new MessageBox with the outcome.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressScreen extends GameScreen {
	private String name;
	private int id;
	private byte mode;
	private MessageBox view;
	private boolean waiting;
	private boolean loaded;

	public ProgressScreen(byte mode, int charId, String name) {
		this.mode = mode;
		this.name = name;
		id = charId;
		// Mode 1 needs confirmation only when the target is the friend state's selectedItem.
		if (mode == 1 && PacketRouter.getFriendState().selectedItem != null && PacketRouter.getFriendState().selectedItem.key == id) {
			view = new MessageBox();
			view.showOptions(UiMessages.blacklistWarning);
			loaded = true;
		} else {
			if (mode == 2) {
				String msg = Result.fillStr(UiMessages.inviteFriendPrompt, name, 0);
				view = new MessageBox();
				view.showOptions(msg);
				loaded = true;
			} else {
				// The flag is cleared before sending so that a stale result is not taken as this
				// request's answer.
				PacketRouter.getFriendState().hasResult = false;
				PacketRouter.getFriendState().sendRequest(mode, id, name);
				waiting = true;
			}
		}
	}

	public void update() {
		if (PacketRouter.getFriendState().hasResult) {
			waiting = false;
			PacketRouter.getFriendState().hasResult = false;
			byte stateId = PacketRouter.getFriendState().resultCode;
			StringBuffer sb = new StringBuffer();
			// Result 0 is success, worded one way for mode 0 and another for other modes. Codes 1
			// to 4 each give their own message, and any other code shows an empty box.
			if (stateId == 0) {
				String mess;
				if (mode == 0) {
					mess = UiMessages.addedToFriendsMsg;
				} else {
					mess = UiMessages.addedToBlacklistMsg;
				}
				sb.append(Result.fillStr(mess, RichText.colorTag(0xf8f400, name), 0));
				// Blacklisting the selected entry also clears that selection and appends a second
				// message naming the player.
				if (mode == 1
						&& PacketRouter.getFriendState().selectedItem != null
						&& PacketRouter.getFriendState().selectedItem.key == id) {
					PacketRouter.getFriendState().selectedItem = null;
					sb.append(Result.fillStr(UiMessages.removedReferral, name, 0));
				}
				if (listener != null) {
					listener.refresh();
				}
			} else if (stateId == 1) {
				sb.append(UiMessages.cannotAddSelfFriend);
			} else if (stateId == 2) {
				sb.append(UiMessages.cannotAddSelfBlacklist);
			} else if (stateId == 3) {
				sb.append(RichText.colorTag(0xf8f400, name));
				sb.append(UiMessages.alreadyFriend);
			} else if (stateId == 4) {
				sb.append(RichText.colorTag(0xf8f400, name));
				sb.append(UiMessages.alreadyBlacklisted);
			}
			view = new MessageBox();
			view.showError(sb.toString());
		}
		if (PacketRouter.getChatState().hasStatusText) {
			waiting = false;
			PacketRouter.getChatState().hasStatusText = false;
			// Status kind 0 shows the text; kind 1 instead sends BACK to the SlotMenu.
			if (PacketRouter.getChatState().statusKind == 0) {
				view = new MessageBox();
				view.showError(PacketRouter.getChatState().statusText);
			} else if (PacketRouter.getChatState().statusKind == 1) {
				SlotMenu.getInstance().onKey(Keys.BACK);
			}
		}
	}

	public void render(Graphics g) {
		if (!loaded && waiting) {
			UiRenderer.drawHeaderLeft(g);
		} else {
			view.paint(g);
		}
	}

	public Result handleInput(int pressedKey) {
		Result result;
		if (loaded) {
			// A non-zero result from the confirmation box is returned as is. Result 0 sends the
			// request, after which the same key is also passed to the view and its result
			// returned.
			if ((result = view.handleKey(pressedKey)).code != 0) {
				return result;
			}
			if (mode == 2) {
				PacketRouter.getChatState().hasStatusText = false;
				PacketRouter.getChatState().sendSelect(id);
			} else {
				PacketRouter.getFriendState().hasResult = false;
				PacketRouter.getFriendState().sendRequest(mode, id, name);
			}
			loaded = false;
			waiting = true;
		} else {
			if (waiting) {
				return new Result(2);
			}
		}
		return view.handleKey(pressedKey);
	}
}
