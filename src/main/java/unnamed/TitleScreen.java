/*
 * Runs a top-level button row that swaps in shop or exchange submenus in place and routes choices
 * to other screens. Layer 101 is the main row, 110 and 105 the shop and exchange rows, 107 a
 * MenuScreen2 sub-menu and 103 a message box. savedChoice lets key 22 restore the main row on the
 * same button, and render draws only the layer-specific overlays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends UiNode {
	private ButtonRow menu;

	/**
	 * Button ids for the main, exchange and shop rows; onKey compares choices by position in
	 * whichever array is shown.
	 */
	private byte[] mainItems = {124, 29, 32, 33, 59, 34};

	private byte[] exchangeItems = {30, 58, -21};

	private byte[] shopItems = {-13, -15, -14, 23};

	private MenuScreen2 subScreen;

	private Image backgroundImage;

	private byte savedChoice;

	@Override
public final void update() {
	}

	/**
	 * Turns audio off; MenuScreen.enter turns it back on.
	 */
	@Override
public final void reset() {
		AudioManager.getInstance().setEnabled(false);
	}

	@Override
public final void enter() {
		// The row is registered with AudioManager and starts scrolled to the end and active.
		menu = new ButtonRow(mainItems, mainItems.length);
		AudioManager.getInstance().setPanel(menu);
		menu.scrollToEnd();
		menu.setActive(true);
		menu.setLeftAligned(false);
		super.layer = 101;
	}

	@Override
public final void onKey(final int keycode) {
		if (super.layer == 101) {
			if (keycode == 22) {
				menu = null;
				pop();
			} else if (keycode != -1) {
				// Choices 0, 2 and 3 open screens, 1 and 4 swap the row to shop or exchange items,
				// and 5 opens the sub-menu.
				final byte choice;
				if ((choice = menu.handleKey(keycode)) == 0) {
					push(new SelectionScreen());
				} else if (choice == 1) {
					savedChoice = menu.getSelected();
					menu.setData(shopItems);
					menu.setSelected((byte) 0);
					super.layer = 110;
				} else if (choice == 2) {
					push(new ListScreen());
				} else if (choice == 3) {
					push(new MenuScreen());
				} else if (choice == 4) {
					savedChoice = menu.getSelected();
					menu.setData(exchangeItems);
					menu.setSelected((byte) 0);
					menu.setLeftAligned(false);
					super.layer = 105;
				} else if (choice == 5) {
					subScreen = new MenuScreen2(this);
					super.layer = 107;
				}
			}
		} else if (super.layer == 107) {
			// Code 0 is a pick and 1 a back-out. Cursor 0 opens ShopScreen2; higher cursors close
			// this screen, send the player's position with a flag that is false only for cursor 1,
			// and set exitKind to cursor - 1.
			final Result result = subScreen.handleKey(keycode);
			if (result.code == 0) {
				final byte value;
				if ((value = (byte) subScreen.getCursor()) == 0) {
					push(new ShopScreen2());
				} else {
					pop();
					final BattleScene2 entity = Battlefield.getInstance().getPlayer();
					PacketRouter.getInfoState().sendPosition(value != 1, entity.getX(),
							entity.getY(), entity.getAction());
					AudioManager.getInstance().setState((byte) 4);
					AudioManager.getInstance().exitKind = value - 1;
				}
			} else if (result.code == 1) {
				super.layer = 101;
			}
		} else if (super.layer == 105) {
			// After key 22 restores the main row, the same key still reaches handleKey on that
			// row.
			if (keycode == 22) {
				menu.setData(mainItems);
				menu.setSelected(savedChoice);
				super.layer = 101;
			}
			final byte choice;
			if ((choice = menu.handleKey(keycode)) != -1) {
				if (choice == 0) {
					push(new ExchangeScreen((byte) 1));
				} else if (choice == 1) {
					push(new ExchangeScreen((byte) 0));
				} else if (choice == 2) {
					push(new ReturnMoneyScreen());
				}
			}
		} else if (super.layer == 110) {
			if (keycode == 22) {
				menu.setData(mainItems);
				menu.setSelected(savedChoice);
				super.layer = 101;
			}
			final byte choice;
			if ((choice = menu.handleKey(keycode)) != -1) {
				if (choice == 0) {
					push(new ItemListScreen());
				} else if (choice == 1) {
					push(new ShopListScreen((byte) 2));
				} else if (choice == 2) {
					push(new ShopListScreen((byte) 1));
				} else if (choice == 3) {
					push(new ShopListScreen((byte) 0));
				}
			}
		} else if (super.layer == 103
				&& MessageBox.getInstance().handleKey(keycode).code == 1) {
			super.layer = 101;
		}
	}

	@Override
public final void render(final Graphics graphics) {
		if (super.layer == 107) {
			subScreen.paint(graphics);
		} else if (super.layer == 103) {
			MessageBox.getInstance().paint(graphics);
		} else if (super.layer == 106) {
			UiRenderer.drawHeaderLeft(graphics);
		}
	}

	static void setBackgroundImage(final TitleScreen screen,
			final Image image) {
		screen.backgroundImage = image;
	}

	static Image getBackgroundImage(final TitleScreen screen) {
		return screen.backgroundImage;
	}
}
