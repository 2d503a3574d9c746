/*
 * Item picker for the trade screen that refuses locked items: accepting one in the confirmation
 * dialog shows an error box instead of returning the choice.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamConfirmState extends SelectScreen {
	/**
	 * While true, keys go only to the shared error box and every call returns code 2; its code 1
	 * ends the wait.
	 */
	private boolean awaitingDialog = false;

	public TeamConfirmState(TeamEditScreen2 parentState,
			Inventory inventory) {
		super(inventory);
	}

	public final Result handleInput(int keyCode) {
		if (awaitingDialog) {
			if (MessageBox.getInstance().handleKey(keyCode).code == 1) {
				awaitingDialog = false;
			}
			return new Result(2);
		}

		// refuse the chosen item when it may not be offered
		Result result;
		InventoryItem item;
		if (dialogOpen
				&& (result = dialog.handleKey(keyCode)).code == 0
				&& (item = this.menu.getItem(menuView.getCursor())).info.isLocked()) {
			dialogOpen = false;
			MessageBox.getInstance().showError(UiMessages.lockedItemNoTrade);
			awaitingDialog = true;
			return new Result(2);
		}

		return super.handleInput(keyCode);
	}

	public final void render(Graphics g) {
		super.render(g);
		if (awaitingDialog) {
			MessageBox.getInstance().paint(g);
		}
	}
}
