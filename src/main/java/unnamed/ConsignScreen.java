/*
 * Drives a consignment-shop screen as a state machine keyed on the inherited layer field. enter()
 * sends the opening request. update() polls flags on the shared ItemTableData and moves forward
 * when the category tree, a page of entries or a purchase result arrives. onKey() routes keys to
 * the tab strip, the category menu, the entry list or one of the dialogs. Every listing request
 * goes through sendQuery(), which parks the screen in STAGE_QUERY_WAIT; the caller first saves the
 * stage to return to in zOrder. The class also paints tree nodes and list rows for its TabPanel
 * and ShopPanel.
 */
package unnamed;

import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ConsignScreen extends UiNode implements ItemPainter, NodeRenderer, CommandListener {
        /**
         * Soft-key items handed to UiRenderer.setItems in enter() and again in reset().
         */
        public static final byte[] exitKeys = { 75, 76, 1 };
	
	private static final String SEARCH_TEXT = "";
        private ShopPanel listView;
        private MessageBox dialog;
        private ItemTableData shopData;
        private TabPanel menu;
        private Inventory itemList;
        private String title = UiMessages.PriceLabel;
	// Layer indices.
	private static byte STAGE_LOADING = 100;
	private static byte STAGE_MENU = 0;
	private static byte STAGE_LIST = 101;
	private static byte STAGE_QUERY_PENDING = 102;
	/**
	 * Reached only through sendQuery(); update() leaves it once hasEntries is set and restores the
	 * stage saved in zOrder.
	 */
	private static byte STAGE_QUERY_WAIT = 106;
	private static byte STAGE_DIALOG = 103;
	private static byte STAGE_CONFIRM = 104;
	private static byte STAGE_DETAIL = 110;
	private byte mode = 0;
	/**
	 * Layer value used while waiting for the purchase reply; at 1 it differs from STAGE_MENU (0)
	 * and from every 100-plus stage.
	 */
	private byte resultState = 1;
	/**
	 * Serves both as the labelKind that marks a successful purchase and as the initial sortIndex.
	 */
	private static byte SLOT_SELL = 0;
	private byte step;
        private static Image consignIcon;
        /**
         * Start offset of the page being requested; it is copied into scrollPos only when the
         * matching entries arrive, so the shown page number never moves early.
         */
        private short pendingPos;
        private byte pageSize;
        private short scrollPos;
        /**
         * Set to 1 in enter(), so before any reply drawFrame shows page 1 of 1.
         */
        private int totalCount;
	
	/**
	 * Category ids sent with each query: the selected top-level node's spacing, plus the child's
	 * spacing, or -1 when a top-level node itself is selected.
	 */
	private byte selectedId;
        private byte selectedSlot;
        private String keyword;
        private byte sortIndex;
        /**
         * When false, sendQuery sends an empty keyword and sort key -1 whatever was chosen; key
         * '3' sets it, and the menu's select keys clear it.
         */
        private boolean filterOn;
	
        private String[] sortLabels = { UiMessages.QualityLabel, UiMessages.CommonQuality, UiMessages.LegendaryQuality, UiMessages.AttrSaoTrang, UiMessages.AttrHiem, UiMessages.AttrMaPhap, UiMessages.AttrSieuCuong, UiMessages.AttrPhuNgon };
        /**
         * Parallel to sortLabels: sortIndex picks the value sent, e.g. index 0 sends -1 and index
         * 3 sends 2.
         */
        private byte[] sortKeys = { -1, 0, 1, 2, 3, 4, 5, 6 };
        private TextField searchField;
	
	public ConsignScreen() {
	}
	
	/**
	 * Polled repeatedly; each branch acts only once its flag is set, and clears that flag first so
	 * the same reply is not handled twice.
	 */
	public final void update() {
		if (super.layer == STAGE_LOADING) {
			if (step == 0) {
				if (shopData.hasTree) {
					shopData.hasTree = false;
					menu = shopData.tree;
					menu.setRenderer(this);
					menu.setVisible(false);
					loadSelection();
					// An empty 30-slot list, so listView exists before the first page arrives.
					itemList = new Inventory((short) 30);
					listView = new ShopPanel(itemList);
					listView.setVisible(false);
					listView.setRenderer(this);
					// The layer is set to STAGE_QUERY_PENDING only for the handleSoftKey(21) call,
					// so that path records this stage in zOrder. The layer is then forced back to
					// STAGE_LOADING, overriding sendQuery's STAGE_QUERY_WAIT, so step 1 below
					// picks up the first page.
					super.layer = STAGE_QUERY_PENDING;
					handleSoftKey(21);
					super.layer = STAGE_LOADING;
					step++;
				}
			} else if (step == 1) {
				if (shopData.hasEntries) {
					shopData.hasEntries = false;
					totalCount = shopData.entryCount;
					// The requested offset becomes the shown one only now that its page has
					// arrived.
					scrollPos = pendingPos;
					itemList = shopData.entryList;
					listView.bind(itemList);
					super.layer = STAGE_QUERY_PENDING;
				}
			}
		} else if (super.layer == STAGE_QUERY_WAIT) {
			if (shopData.hasEntries) {
				shopData.hasEntries = false;
				totalCount = shopData.entryCount;
				scrollPos = pendingPos;
				itemList = shopData.entryList;
				listView.bind(itemList);
				super.layer = super.zOrder;
				// After a purchase result the dialog is shown first, and redirecting zOrder makes
				// dismissing it land on the list. Trace: resultState, then STAGE_QUERY_WAIT with
				// zOrder STAGE_DIALOG; entries arrive, giving STAGE_DIALOG with zOrder STAGE_LIST;
				// dismissing gives STAGE_LIST.
				if (super.zOrder == STAGE_DIALOG) {
					super.zOrder = STAGE_LIST;
				}
			}
		} else if (super.layer == resultState) {
			if (shopData.hasLabel) {
				shopData.hasLabel = false;
				byte kind = shopData.labelKind;
				StringBuffer buffer = new StringBuffer();
				// Kind 0 is a success, and the message names the item under the cursor; any other
				// kind shows the server's label text. Both refresh the current page.
				if (kind == SLOT_SELL) {
					int idx = listView.getCursor();
					InventoryItem entry = itemList.getItem(idx);
					buffer.append(Result.fillStr(UiMessages.PurchaseSuccessFormat, entry.getDisplayName(), 0));
					sendQuery();
				} else {
					buffer.append(shopData.label);
					sendQuery();
				}

				dialog = new MessageBox();
				dialog.showError(buffer.toString());
				// Set after sendQuery has already moved the layer, so the refreshed page is
				// awaited before the dialog appears.
				super.zOrder = STAGE_DIALOG;
				super.layer = STAGE_QUERY_WAIT;
			}
		}
	}
	
	/**
	 * Reads the tree's selected node: a top-level node gives its own spacing as selectedId and -1
	 * as the slot, while a child gives its parent's spacing and its own. Paging restarts at offset
	 * 0.
	 */
	private void loadSelection() {
		TabPanel p1 = this.menu;
		TreeNode node1 = p1.findSelected();
		OptionItem item = node1 == null ? null : (OptionItem) node1;
		if (item.getParent() == null) {
			selectedId = item.spacing;
			selectedSlot = -1;
		} else {
			selectedId = ((OptionItem) item.getParent()).spacing;
			selectedSlot = item.spacing;
		}
		pendingPos = 0;
	}
	
	/**
	 * Starts at offset 0 with 30 entries per page. It clears the tree and entry flags before
	 * sending command 0, so only fresh replies count, and waits in STAGE_LOADING for the category
	 * tree.
	 */
	public final void enter() {
		consignIcon = UiAssets.loadUiImage("consignmenu");
		shopData = PacketRouter.getSoundState();
		ConsignScreen2.initConsignTable();
		scrollPos = 0;
		pageSize = 30;
		totalCount = 1;
		UiRenderer.setItems(exitKeys);
		step = 0;
		shopData.hasTree = false;
		shopData.hasEntries = false;
		Packet packet = new Packet();
		packet.setCommand(0);
		shopData.send(packet);
		selectedId = -1;
		keyword = SEARCH_TEXT;
		sortIndex = SLOT_SELL;
		super.layer = STAGE_LOADING;
	}
	
	/**
	 * Listener for the keyword form opened by key '1'. The left command copies the typed text into
	 * keyword; either command clears the form and returns to the game canvas. The keyword is sent
	 * only once a filtered search runs.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == CommandForm.getInstance().getLeftCommand()) {
			keyword = searchField.getString();
			CommandForm.getInstance().deleteAll();
			MainMidlet.show(com.evrabex.GameCanvas.getInstance());
		} else if (c == CommandForm.getInstance().getRightCommand()) {
			CommandForm.getInstance().deleteAll();
			MainMidlet.show(com.evrabex.GameCanvas.getInstance());
		}
	}
	
	public final void onKey(int key) {
		Result result;
		if (super.layer == STAGE_QUERY_PENDING || super.layer == STAGE_MENU || super.layer == STAGE_LIST) {
			// Character keys '1', '2' and '3': edit keyword, cycle sort order, search.
			int keyCode = NodeQueue.getHeadPosY();
			if (key != -1 && keyCode == 49) {
				// The field holds at most 5 characters, uses constraint 0 (ANY) and starts from
				// the current keyword.
				searchField = new TextField(UiMessages.SearchKeywordTitle, keyword, 5, 0);
				CommandForm form = CommandForm.getInstance();
				form.deleteAll();
				form.append(searchField);
				form.setCommandListener(this);
				MainMidlet.show(CommandForm.getInstance());
				return;
			}
			if (key != -1 && keyCode == 50) {
				// Wraps after the last of the 8 labels, e.g. 7 becomes 0; no query is sent until
				// key '3'.
				sortIndex = (byte) ((sortIndex + 1) % sortLabels.length);
				return;
			}
			if (key != -1 && keyCode == 51) {
				// On the tab strip no category is chosen yet, so a prompt is shown and zOrder
				// brings its dismissal back here.
				if (super.layer == STAGE_QUERY_PENDING) {
					dialog = new MessageBox();
					dialog.showError(UiMessages.ChooseItemTypePrompt);
					super.zOrder = super.layer;
					super.layer = STAGE_DIALOG;
					return;
				}
				loadSelection();
				pendingPos = 0;
				super.zOrder = super.layer;
				filterOn = true;
				sendQuery();
				return;
			}
			// Previous page only when a full page fits before scrollPos, e.g. scrollPos 30 and
			// pageSize 30 give pendingPos 0; at 0 nothing is sent.
			if (key == 11) {
				super.zOrder = super.layer;
				if (scrollPos - pageSize >= 0) {
					pendingPos = (short) (scrollPos - pageSize);
					super.zOrder = super.layer;
					sendQuery();
				}
				return;
			}
			// Next page only when entries exist past the current page, e.g. scrollPos 0 and
			// totalCount 45 give pendingPos 30; from 30 the sum 60 is not below 45.
			if (key == 12) {
				super.zOrder = super.layer;
				if (scrollPos + pageSize < totalCount) {
					pendingPos = (short) (scrollPos + pageSize);
					super.zOrder = super.layer;
					sendQuery();
				}
				return;
			}
			if (key == 22 && super.layer == STAGE_QUERY_PENDING) {
				((UiNode) this).pop();
				return;
			}
		}
		if (super.layer == STAGE_QUERY_PENDING) {
			result = UiRenderer.navigationAction(key);
			// Code 1 leaves the screen, dropping the reply arrays, the shared icon and the data
			// reference before popping.
			switch (result.code) { 
			case 1:
				ItemTableData data = shopData;
				data.entryIds = (null);
				data.entryList = (null);
				data.entryFlags = (null);
				data.entryOffsets = (null);
				data.entryNames = (null);
				consignIcon = null;
				shopData = null;
				((UiNode) this).pop();
				break;
			case 0:
				// Values 101 and 97 open the category menu; 99 pushes a ConsignScreen2 through
				// prev.
				if (result.value == 101 || result.value == 97) {
					menu.setVisible(true);
					((UiNode) this).layer = STAGE_MENU;
				} else if (result.value == 99) {
					((UiNode) this).prev.push(new ConsignScreen2());
				}
				break;
			default:
				break;
			}
		} else if (super.layer == STAGE_MENU) {
			handleSoftKey(key);
		} else if (super.layer == STAGE_LIST) {
			if ((result = listView.handleKey(key)) != null) {
				if (result.code == 0) {
					int idx = listView.getCursor();
					InventoryItem item;
					StringBuffer buffer;
					(buffer = (item = itemList.getItem(idx)).info.describe(null, (byte) -1, true)).append("/m");
					buffer.append(UiMessages.PriceLabel);
					buffer.append(UiRenderer.colorText(TextRenderer.formatByType((int) shopData.entryFlags[idx], shopData.entryOffsets[idx])));
					buffer.append("/m");
					buffer.append(UiMessages.SellerLabel);
					buffer.append(shopData.entryNames[idx]);
					MessageBox.getAltInstance().showWithStyle(buffer.toString(), (byte) 1);
					((UiNode) this).layer = STAGE_DETAIL;
				}
			} else if (key == 3) {
				listView.setVisible(false);
				((UiNode) this).layer = STAGE_QUERY_PENDING;
			} else if (key == 0) {
				listView.setVisible(false);
				menu.setVisible(true);
				((UiNode) this).layer = STAGE_MENU;
			}
			// Checked apart from the chain above, so key 22 returns to the menu whether or not the
			// list handled it.
			if (key == 22) {
				listView.setVisible(false);
				menu.setVisible(true);
				((UiNode) this).layer = STAGE_MENU;
			}
		} else if (super.layer == STAGE_DETAIL) {
			if ((result = MessageBox.getAltInstance().handleKey(key)).code == 0) {
				int idx = listView.getCursor();
				InventoryItem item = itemList.getItem(idx);
				StringBuffer buffer = new StringBuffer();
				// Item codes 100, 200, 300 and 400 get the locked-after-purchase warning instead
				// of the named confirmation; the price line follows in both cases.
				if (item.getItemCode() != 100 && item.getItemCode() != 200 && item.getItemCode() != 300 && item.getItemCode() != 400) {
					buffer.append(Result.fillStr(UiMessages.ConfirmBuyFormat, item.getDisplayName(), 0));
				} else {
					buffer.append(UiMessages.LockedAfterPurchaseWarning);
				}
				buffer.append("/m");
				buffer.append(UiMessages.PriceLabel);
				buffer.append(UiRenderer.colorText(TextRenderer.formatByType((int) shopData.entryFlags[idx], shopData.entryOffsets[idx])));
				MessageBox.getAltInstance().showOptions(buffer.toString());
				((UiNode) this).layer = STAGE_CONFIRM;
			} else if (result.code == 1) {
				((UiNode) this).layer = STAGE_LIST;
			}
		} else if (super.layer == STAGE_CONFIRM) {
			// Confirming sends command 4 with the area, direction and the entry's id, then waits
			// in resultState. hasLabel is cleared first, so only the new reply triggers update().
			if ((result = MessageBox.getAltInstance().handleKey(key)).code == 0) {
				int idx = listView.getCursor();
				shopData.hasLabel = false;
				byte areaId = context.getKind();
				byte subId = context.getDirection();
				Packet packet = new Packet();
				packet.setCommand(4);
				packet.setBody(new byte[20]);
				packet.writeByte(areaId);
				packet.writeByte(subId);
				packet.writeInt(shopData.entryIds[idx]);
				shopData.send(packet);
				((UiNode) this).layer = resultState;
			} else if (result.code == 1) {
				((UiNode) this).layer = STAGE_LIST;
			}
		} else if (super.layer == STAGE_DIALOG) {
			// Code 1 dismisses the dialog and returns to the stage saved in zOrder.
			if (dialog.handleKey(key).code == 1) {
				super.layer = super.zOrder;
			}
		}
	}
	
	/**
	 * Builds command 6 from area, direction, category id and slot, keyword, sort key, start offset
	 * and page size. Callers set zOrder beforehand, because the reply handler in update() returns
	 * there.
	 */
	private void sendQuery() {
		shopData.hasEntries = false;
		byte areaId = context.getKind();
		byte subId = context.getDirection();
		byte id = selectedId;
		byte slot = selectedSlot;
		String kw = filterOn ? keyword : SEARCH_TEXT;
		byte sortVal = filterOn ? sortKeys[sortIndex] : (byte) -1;
		short pos = pendingPos;
		byte pageSz = pageSize;
		Packet packet = new Packet();
		packet.setCommand(6);
		packet.setBody(new byte[30]);
		packet.writeByte(areaId);
		packet.writeByte(subId);
		packet.writeByte(id);
		packet.writeByte(slot);
		packet.writeString(kw);
		packet.writeByte(sortVal);
		packet.writeShort(pos);
		packet.writeByte(pageSz);
		shopData.send(packet);
		super.layer = STAGE_QUERY_WAIT;
	}
	
	/**
	 * Category-menu keys: 22 closes the menu, and 5 or 21 load the selected category unfiltered
	 * from offset 0. Any other key goes to the menu first; if the menu does not use it, 3 closes
	 * the menu and 2 moves to the list when it has entries.
	 */
	private void handleSoftKey(int key) {
		if (key == 22) {
			menu.setVisible(false);
			super.layer = STAGE_QUERY_PENDING;
		} else if (key == 5 || key == 21) {
			loadSelection();
			pendingPos = 0;
			super.zOrder = super.layer;
			filterOn = false;
			sendQuery();
		} else {
			Result result;
			if ((result = menu.handleKey(key)) == null) {
				if (key == 3) {
					menu.setVisible(false);
					super.layer = STAGE_QUERY_PENDING;
				} else if (key == 2 && listView.getItemCount() > 0) {
					menu.setVisible(false);
					listView.setVisible(true);
					super.layer = STAGE_LIST;
				}
			}
		}
	}
	
	public final void render(Graphics g) {
		// The tab strip is always drawn, highlighted only at the strip stage. The frame follows,
		// plus, by stage, the loading header, the detail or confirm box, or the dialog.
		UiRenderer.drawItemStrip(g, super.layer == STAGE_QUERY_PENDING);
		if (super.layer == STAGE_LOADING) {
			UiRenderer.drawHeaderLeft(g);
		}
		else if (super.layer == STAGE_QUERY_PENDING || super.layer == STAGE_MENU || super.layer == STAGE_LIST) {
			drawFrame(g);
		}
		else if (super.layer == STAGE_QUERY_WAIT || super.layer == resultState) {
			drawFrame(g);
			UiRenderer.drawHeaderLeft(g);
		}
		else if (super.layer == STAGE_DETAIL || super.layer == STAGE_CONFIRM) {
			drawFrame(g);
			MessageBox.getAltInstance().paint(g);
		} else if (super.layer == STAGE_DIALOG) {
			drawFrame(g);
			dialog.paint(g);
		}
	}
	
	private void drawFrame(Graphics g) {
		int panelH = 259;
		int panelX = 8;
		UiRenderer.drawPanel(g, panelX, 24, 224, panelH, 6709100);
		menu.drawFrame(g);
		menu.paint(g);
		if (TextRenderer.style == 1) {
			TextRenderer.drawPriceTag(g, GameConfig.screenCenterX);
		} else {
			TextRenderer.drawMoneyBar(g);
		}
		ConsignScreen2.consignData.drawRegion(g, 85, 239, 0);
		ConsignScreen2.consignData.drawRegion(g, 170, 239, 1);
		// Page indicator: page scrollPos / pageSize + 1 of the rounded-up total, e.g. scrollPos
		// 30, pageSize 30 and totalCount 45 give 2 of 2.
		if (pageSize > 0 && totalCount > 0) {
			UiRenderer.drawDividedNumber(g, 0, scrollPos / pageSize + 1, (totalCount + pageSize - 1) / pageSize, 152, 240);
		}
		UiRenderer.drawIntro(g);
		listView.paint(g);
		
		// Search bar: a keyword box, then a sort box whose label is sprite frame 8 + sortIndex.
		byte headerY = 41;
		byte offsetY = -5;
		ConsignScreen2.consignData.drawRegion(g, 15, headerY, 5);
		GraphicsUtil.fillRectClipped(g, 50, headerY + offsetY, 74, 21, 0x31203c);
		GraphicsUtil.drawString(g, keyword, 53, 39, 0xffffff);
		ConsignScreen2.consignData.drawRegion(g, 128, headerY, 6);
		GraphicsUtil.fillRectClipped(g, 140, headerY + offsetY, 58, 21, 0x31203c);
		ConsignScreen2.consignData.drawRegion(g, 143, headerY, 8 + sortIndex);
		ConsignScreen2.consignData.drawRegion(g, 200, headerY, 7);
	}
	
	/**
	 * Tree-node painter for the category menu. Nodes with children are 62 wide with an expand
	 * arrow; leaves are 55 wide and shifted 3 left. The highlight shows only when the node is on
	 * the path and the menu is visible.
	 */
	public final void drawNode(Graphics g, int x, int y, boolean onPath, TreeNode node) {
		int backColor = 0x8f8867;
		int cursorBg = 0x131914;
		
		int x1 = x;
		int layoutWidth = 55;
		
		OptionItem n = (OptionItem) node;
		boolean hasExpand = (node.getFirstChild() != null);
		int typeIcon = 0;
		if (hasExpand) {
			layoutWidth = 62;
		} else {
			x1 -= 10;
			x1 += 7;
		}
		
		if (onPath && menu.isVisible()) {
			GraphicsUtil.fillRectClipped(g, x1, y, layoutWidth, 18, cursorBg);
			UiRenderer.drawArrowPair(g, x1, y - 1, layoutWidth - 1);
		} else {
			GraphicsUtil.fillRectClipped(g, x1, y, layoutWidth, 18, backColor);
			GraphicsUtil.fillRectClipped(g, x1 + 1, y + 2, layoutWidth - 2, 14, cursorBg);
			GraphicsUtil.fillRectClipped(g, x1 + 2, y + 1, layoutWidth - 4, 16, cursorBg);
		}
		
		if (onPath) {
			typeIcon = n.mode;
		} else {
			typeIcon = n.borderStyle;
		}
		// Frame values are 1-based. The icon sheet is a grid 6 cells wide of 51x13 cells, e.g.
		// value 8 gives index 7, which is column 1, row 1, at source (51, 13).
		typeIcon--;
		if (hasExpand) {
			SpriteSheet icon = UiAssets.getExpandSprite();
			icon.drawRegion(g, x1 + 2, y + 4, node.getExpanded() ? 0 : 1);
			x1 = x1 + 8;
			y = y + 3;
		} else {
			x1 = x1 + 2;
			y = y + 3;
		}
		GraphicsUtil.drawImageClipped(g, consignIcon, x1, y, typeIcon % 6 * 51, typeIcon / 6 * 13, 51, 11);
	}
	
	/**
	 * Row painter for ShopPanel: the name, the price label, the price from the reply arrays at the
	 * same index, and the item's color.
	 */
	public final void drawItem(Graphics g, int index, int x, int y) {
		InventoryItem entry = itemList.getItem(index);
		SelectableGrid.drawCaption(g, entry.getDisplayName(), title, shopData.entryFlags[index], shopData.entryOffsets[index], x, y, entry.getColor());
	}

	/**
	 * Restores the soft keys when control returns to this screen.
	 */
	public final void reset() {
		UiRenderer.setItems(exitKeys);
	}
}
