/*
 * Lists inventory items that can be socketed and buys the chosen one from the context's vendor.
 * The layers run in order: 101 list, 110 tooltip prompt, 104 purchase confirmation, 106 waiting
 * for the reply, 103 result message, then back to 101. update() polls the shared ItemUpdatePacket,
 * and on a kind 0 reply replaces the item both in the primary list and in the filtered copy shown
 * here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopScreen extends UiNode implements ItemPainter, ItemFilter {
	private Inventory itemSource;
	private FramedPanel listView;
	private ItemUpdatePacket purchase;

	public ShopScreen() {
	}

	public final void update() {
		// Replies count only while waiting at layer 106; hasOwner is cleared first so each reply
		// is handled once.
		if (layer == 106 && (purchase.hasOwner)) {
			purchase.hasOwner = false;
			// Only kind 0 updates the item, keeping the list row at the cursor in step with the
			// primary list; the reply text is shown for every kind.
			if (purchase.ownerKind == 0) {
				PrimaryList.getCurrent().replaceById(purchase.owner.getId(),
						purchase.owner);
				itemSource.setItem(listView.getCursor(),
						purchase.owner.copy());
			}
			MessageBox.getInstance().showError(purchase.ownerName);
			layer = 103;
		}
	}

	public final void enter() {
		purchase = PacketRouter.getMinimapState();
		// The source holds the primary list's items that pass accepts().
		itemSource = PrimaryList.getCurrent().filter(this);
		listView = new FramedPanel(itemSource, false);
		listView.setRenderer(this);
		layer = 101;
	}

	public final void onKey(int i) {
		if (layer == 101) {
			Result result;
			if ((result = listView.handleKey(i)).code == 0) {
				InventoryItem item;
				StringBuffer stringbuffer;
				MessageBox altinstance;
				stringbuffer = (item = itemSource
						.getItem(listView.getCursor())).getTooltip();
				altinstance = MessageBox.getAltInstance();
				altinstance.showOptions(stringbuffer.toString());
				layer = 110;
			} else if (result.code == 1) {
				// The list references are released before the node is popped.
				itemSource = null;
				listView = null;
				pop();
			}
		} else if (layer == 110) {
			Result result;
			if ((result = MessageBox.getAltInstance().handleKey(i)).code == 0) {
				InventoryItem tag = itemSource.getItem(listView.getCursor());
				String s = Result.fillStr(UiMessages.ConfirmSocketPrompt,
						RichText.colorTag(tag.getColor(),
								tag.getDisplayName()), 0);
				MessageBox.getAltInstance().showOptions(s);
				layer = 104;
			} else if (result.code == 1) {
				layer = 101;
			}
		} else if (layer == 104) {
			Result result;
			if ((result = MessageBox.getAltInstance().handleKey(i)).code == 0) {
				InventoryItem tag2 = itemSource.getItem(listView
						.getCursor());
				// hasOwner is cleared before sending so update() waits for this purchase's reply.
				purchase.hasOwner = false;
				purchase.sendBuy(context.getKind(),
						context.getDirection(), tag2.getId());
				layer = 106;
			} else if (result.code == 1) {
				layer = 101;
			}
		} else {
			Result result;
			if (layer == 103 && (result = MessageBox.getInstance().handleKey(i)).code == 1) {
				layer = 101;
			}
		}
	}

	public final void render(Graphics g) {
		Graphics g2 = g;
		ShopScreen shopscreen = this;
		UiRenderer.paintFrame(g2, 0);
		shopscreen.listView.paint(g2);
		if (layer == 110 || layer == 104) {
			MessageBox.getAltInstance().paint(g);
		} else if (layer == 106) {
			UiRenderer.drawHeaderLeft(g);
		} else if (layer == 103) {
			MessageBox.getInstance().paint(g);
		}
		return;
	}

	/**
	 * Accepts kind code 1 items whose sub type is 100 or lies in 200..299.
	 */
	public final boolean accepts(InventoryItem iteminfo) {
		if (iteminfo.info.getKindCode() == 1) {
			int i = iteminfo.info.getSubType();
			if (i == 100) {
				return true;
			}
			if (i >= 200 && i < 300) {
				return true;
			}
		}
		return false;
	}

	public final void drawItem(Graphics g, int i, int j, int k) {
		InventoryItem iteminfo;
		int l;
		// The fee is durability times a per-category factor: 1 for category 0, 5 for 1 and 2, 4
		// for 3, 3 for 4, 2 for 5 and 0 otherwise; e.g. durability 12 in category 3 gives 48.
		switch ((iteminfo = itemSource.getItem(i)).info.getCategory()) {
		default:
			l = 0;
			break;

		case 0:
			l = iteminfo.getDurability();
			break;

		case 1:
			l = iteminfo.getDurability() * 5;
			break;

		case 2:
			l = iteminfo.getDurability() * 5;
			break;

		case 3:
			l = iteminfo.getDurability() << 2;
			break;

		case 4:
			l = iteminfo.getDurability() * 3;
			break;

		case 5:
			l = iteminfo.getDurability() << 1;
			break;
		}
		SelectableGrid.drawCaption(g, iteminfo.getDisplayName(),
				UiMessages.FeeLabel, (byte) 0, l, j, k, iteminfo.getColor());
	}
}
