/*
 * Shows three pages of player settings, lets the player cycle each row's value, and sends the
 * changed page to the server. loadSettings fills the static settings from a packet. buildPage
 * copies the current page's statics into the parallel labels, options and selections arrays that
 * drawItem paints, and saveSettings copies selections back and sends them. Input runs on two
 * layers: 102 moves between pages and 101 moves a row cursor and changes values. Paging past the
 * last page, and a pendingPage of 100, link this screen with NameEditScreen, while the static
 * getters expose key bindings and channel settings to other code.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends UiNode implements ItemPainter {
	/**
	 * Passed to UiRenderer.setItems here and by NameEditScreen, so both screens show the same item
	 * strip.
	 */
	protected static final byte[] BUTTON_BYTES = {66, 67, 68, 121};

	private MenuList menuList;

	private String[] labels;

	private String[][] options;

	/**
	 * Per-row index into the matching options row, parallel to labels; edits change only this
	 * array until saveSettings copies it back into the statics.
	 */
	private byte[] selections;

	private static byte serverNumberSetting;

	public static byte characterNameSetting;

	public static byte guardNameSetting;

	private static byte worldChannelSetting;

	private static byte broadcastChannelSetting;

	private static byte guildChannelSetting;

	private static byte battleChannelSetting;

	private static byte squadChannelSetting;

	private static byte personalChannelSetting;

	private static byte battleReportSetting;

	private static byte inviteGroupSetting;

	private static byte inviteTradeSetting;

	private static byte inviteDuelSetting;

	private static byte pkGroupSetting;

	public static byte miniMapSetting;

	public static byte floatingTextSetting;

	public static byte openCloseTimeSetting;

	public static byte operationDisplaySetting;

	/**
	 * Key binding slots; each holds an index into the page-1 action list (attributes, bag, equip,
	 * quest, chat, map).
	 */
	private static byte key7Action;

	private static byte key8Action;

	private static byte key9Action;

	private static byte keyStarAction;

	private static byte key0Action;

	private static byte keyHashAction;

	private static byte itemCount;

	/**
	 * Filled by loadSettings with itemCount ints read after the setting bytes.
	 */
	public static int[] itemValues;

	// Set to 100 to open the settings on the last page.
	protected static byte pendingPage;

	/**
	 * Reads in a fixed wire order: 24 setting bytes (ten page-0 rows, four invitation rows, four
	 * display rows, six key slots), one count byte, that many ints, then a final byte stored as
	 * the player's level. The order must match the sender, since moving any read shifts every
	 * later value.
	 */
	public static void loadSettings(final Packet stream) {
		serverNumberSetting = stream.readByte();
		characterNameSetting = stream.readByte();
		guardNameSetting = stream.readByte();
		worldChannelSetting = stream.readByte();
		broadcastChannelSetting = stream.readByte();
		guildChannelSetting = stream.readByte();
		battleChannelSetting = stream.readByte();
		squadChannelSetting = stream.readByte();
		personalChannelSetting = stream.readByte();
		battleReportSetting = stream.readByte();
		inviteGroupSetting = stream.readByte();
		inviteTradeSetting = stream.readByte();
		inviteDuelSetting = stream.readByte();
		pkGroupSetting = stream.readByte();
		miniMapSetting = stream.readByte();
		floatingTextSetting = stream.readByte();
		openCloseTimeSetting = stream.readByte();
		operationDisplaySetting = stream.readByte();
		key7Action = stream.readByte();
		key8Action = stream.readByte();
		key9Action = stream.readByte();
		keyStarAction = stream.readByte();
		key0Action = stream.readByte();
		keyHashAction = stream.readByte();
		// A count of 0 gives an empty array and skips the loop.
		itemValues = new int[itemCount = stream.readByte()];
		for (byte idx = 0; idx < itemCount; idx++)
			itemValues[idx] = stream.readInt();

		final byte playerLevel = stream.readByte();
		Battlefield.getInstance().getPlayer().createInfo().level = playerLevel;
	}

	@Override
public final void update() {
	}

	/**
	 * Turns audio on, shows the key hints and opens at the renderer's current page, or at page 2
	 * when pendingPage is 100; the flag is cleared so later entries use the current page again.
	 */
	@Override
public final void enter() {
		AudioManager.getInstance().setEnabled(true);
		final StringBuffer buffer = new StringBuffer();
		buffer.append(GameConfig.okLabel).append(UiMessages.MouseMoveHint);
		buffer.append(GameConfig.backLabel).append(UiMessages.changeSettings);
		buffer.append(GameConfig.titleLabel).append(UiMessages.confirm);
		buffer.append(GameConfig.startLabel).append(UiMessages.ExitLabel);
		UiRenderer.showNotice(buffer.toString());
		UiRenderer.setItems(BUTTON_BYTES);
		if (pendingPage == 100) {
			UiRenderer.setPage(2);
			buildPage(UiRenderer.getPage());
			pendingPage = 0;
		} else {
			buildPage(UiRenderer.getPage());
		}

		// Starts at page level; no row is selected until a key enters the list.
		layer = 102;
	}

	/**
	 * Rebuilds the list and the three parallel arrays for page 0, 1 or 2 from the saved statics,
	 * so unsaved edits made on another page are dropped. Any other page number keeps the previous
	 * arrays.
	 */
	private void buildPage(final int page) {
		menuList = new MenuList();
		// Each row is a font line plus 8 pixels, e.g. 20 pixels for a 12-pixel font.
		final int rowHeight = Utils.fontHeight + 8;
		if (page == 0) {
			labels = new String[] {UiMessages.serverNumber, UiMessages.characterName,
					UiMessages.guardName, UiMessages.worldChannel,
					UiMessages.broadcastChannel, UiMessages.guildChannel,
					UiMessages.battleChannel, UiMessages.squadChannel,
					UiMessages.personalChannel, UiMessages.battleReport};
			options = new String[][] { {"0", "5", "10"},
					{UiMessages.hide, UiMessages.display},
					{UiMessages.hide, UiMessages.display},
					{UiMessages.display, UiMessages.block, UiMessages.hide},
					{UiMessages.display, UiMessages.block},
					{UiMessages.display, UiMessages.block, UiMessages.hide},
					{UiMessages.display, UiMessages.block, UiMessages.hide},
					{UiMessages.display, UiMessages.block, UiMessages.hide},
					{UiMessages.display, UiMessages.block, UiMessages.hide},
					{UiMessages.display, UiMessages.block, UiMessages.hide}};
			selections = new byte[] {serverNumberSetting, characterNameSetting,
					guardNameSetting, worldChannelSetting,
					broadcastChannelSetting, guildChannelSetting,
					battleChannelSetting, squadChannelSetting,
					personalChannelSetting, battleReportSetting};
		} else if (page == 1) {
			labels = new String[] {UiMessages.key7, UiMessages.key8, UiMessages.key9,
					UiMessages.keyStar, UiMessages.key0, UiMessages.keyHash};
			// One action list serves all six key rows, so every key can take any of the six
			// actions.
			final String[] shared = {UiMessages.attributes, UiMessages.bag,
					UiMessages.equipLabel, UiMessages.questLabel, UiMessages.chatLabel,
					UiMessages.mapInteraction};
			options = new String[][] { shared, shared, shared, shared, shared,
					shared};
			selections = new byte[] {key7Action, key8Action, key9Action,
					keyStarAction, key0Action, keyHashAction};
		} else if (page == 2) {
			labels = new String[] {UiMessages.inviteGroup, UiMessages.inviteTrade,
					UiMessages.inviteDuel, UiMessages.pkGroup, UiMessages.miniMap,
					UiMessages.showFloatingText, UiMessages.openCloseTime, UiMessages.displayOperation};
			options = new String[][] {
					{UiMessages.handProcessing, UiMessages.autoAccept,
							UiMessages.autoDecline},
					{UiMessages.handProcessing, UiMessages.autoDecline},
					{UiMessages.handProcessing, UiMessages.autoDecline},
					{UiMessages.none, UiMessages.toggleOption},
					{ UiMessages.none, UiMessages.toggleOption},
					{UiMessages.none, UiMessages.toggleOption},
					{UiMessages.none, UiMessages.toggleOption},
					{UiMessages.none, UiMessages.toggleOption}};
			selections = new byte[] {inviteGroupSetting, inviteTradeSetting,
					inviteDuelSetting, pkGroupSetting, miniMapSetting,
					floatingTextSetting, openCloseTimeSetting,
					operationDisplaySetting};
		}
		final short count = (short) labels.length;
		menuList.init(count, rowHeight, true, true, true);
		menuList.setItemPainter(this);
		// -1 hides the row cursor while the screen is at page level.
		menuList.setCursor((short) -1);
	}

	/**
	 * At layer 102, keys 21, 5 and 1 enter the list at its top row, 22 closes, and 0 and 2 page
	 * back and forward. At layer 101, 0 and 2 cycle the selected value, 21 saves and closes, and
	 * 22 (or 3 on the first row) saves and returns to page level.
	 */
	@Override
public final void onKey(final int key) {
		if (layer == 102) {
			if (key == 21 || key == 5) {
				menuList.setCursor(menuList.getTopIndex());
				layer = 101;
			} else if (key == 22) {
				pop();
			} else if (key == 1) {
				menuList.setCursor(menuList.getTopIndex());
				layer = 101;
			} else if (key == 0) {
				final byte page = UiRenderer.getPage();
				if (page > 0) {
					UiRenderer.navigationAction(key);
					buildPage(UiRenderer.getPage());
				}
			} else if (key == 2) {
				final byte page = UiRenderer.getPage();
				// page + 1 < 3 keeps forward paging within pages 0 to 2.
				if (page + 1 < 3) {
					UiRenderer.navigationAction(key);
					buildPage(UiRenderer.getPage());
				}
				// Paging forward past the last settings page opens the name editor.
				if (page == 2) {
					WidgetStack.getInstance().clear();
					forward(new NameEditScreen());
				}
			}

		} else if (layer == 101) {
			if ((key == 3) & (menuList.getCursor() == 0)) {
				menuList.setCursor((short) -1);
				saveSettings();
				layer = 102;
			} else if (key == 0) {
				// Cycles backward with wraparound; adding length - 1 avoids a negative remainder,
				// so value 0 of 3 options becomes (0 + 2) % 3 = 2.
				final byte value = selections[menuList.getCursor()];
				final int length = options[menuList.getCursor()].length;
				final int next = (value + length - 1) % length;
				selections[menuList.getCursor()] = (byte) next;

			} else if (key == 2) {
				// Cycles forward: value 2 of 3 options becomes 3 % 3 = 0.
				final int next = (selections[menuList.getCursor()] + 1)
						% options[menuList.getCursor()].length;
				selections[menuList.getCursor()] = (byte) next;
			} else if (key == 11) {
				// On the key page this restores the default bindings, slot i taking action i; it
				// changes only selections until saved.
				final byte page = UiRenderer.getPage();
				if (page == 1) {
					selections[0] = 0;
					selections[1] = 1;
					selections[2] = 2;
					selections[3] = 3;
					selections[4] = 4;
					selections[5] = 5;
				}
			} else if (key == 21) {
				// Saves, confirms with a notice and closes the whole screen instead of returning
				// to page level.
				saveSettings();
				NoticeBox.getInstance().show(UiMessages.settingsChanged);
				NodeQueue.releaseTail();
				pop();
			} else if (key == 22) {
				// Hides the cursor, saves this page and goes back to page-level navigation.
				menuList.setCursor((short) -1);
				saveSettings();
				layer = 102;
			} else {
				menuList.handleKey(key);
			}
		}
	}

	/**
	 * Writes only the current page's selections back into the statics, sends that page as one
	 * packet, and for page 0 queues a message-bar notice for each chat channel set to anything but
	 * its first option.
	 */
	private void saveSettings() {
		final byte page = UiRenderer.getPage();
		if (page == 0) {
			serverNumberSetting = selections[0];
			characterNameSetting = selections[1];
			guardNameSetting = selections[2];
			worldChannelSetting = selections[3];
			broadcastChannelSetting = selections[4];
			guildChannelSetting = selections[5];
			battleChannelSetting = selections[6];
			squadChannelSetting = selections[7];
			personalChannelSetting = selections[8];
			battleReportSetting = selections[9];
		} else if (page == 1) {
			key7Action = selections[0];
			key8Action = selections[1];
			key9Action = selections[2];
			keyStarAction = selections[3];
			key0Action = selections[4];
			keyHashAction = selections[5];
		} else if (page == 2) {
			inviteGroupSetting = selections[0];
			inviteTradeSetting = selections[1];
			inviteDuelSetting = selections[2];
			pkGroupSetting = selections[3];
			miniMapSetting = selections[4];
			floatingTextSetting = selections[5];
			openCloseTimeSetting = selections[6];
			operationDisplaySetting = selections[7];
		}

		final Packet stream = new Packet();
		if (page == 0) {
			// Command 8, 16 or 18 tells the receiver which page follows; the page writes 10, 6 or
			// 8 bytes.
			stream.setCommand(8);
		} else if (page == 1) {
			stream.setCommand(16);
		} else if (page == 2) {
			stream.setCommand(18);
		}

		// 20 bytes holds the largest page, which writes 10.
		stream.setBuffer(new byte[20]);
		if (page == 0) {
			stream.writeByte(serverNumberSetting);
			stream.writeByte(characterNameSetting);
			stream.writeByte(guardNameSetting);
			stream.writeByte(worldChannelSetting);
			stream.writeByte(broadcastChannelSetting);
			stream.writeByte(guildChannelSetting);
			stream.writeByte(battleChannelSetting);
			stream.writeByte(squadChannelSetting);
			stream.writeByte(personalChannelSetting);
			stream.writeByte(battleReportSetting);
		} else if (page == 1) {
			stream.writeByte(key7Action);
			stream.writeByte(key8Action);
			stream.writeByte(key9Action);
			stream.writeByte(keyStarAction);
			stream.writeByte(key0Action);
			stream.writeByte(keyHashAction);
		} else if (page == 2) {
			stream.writeByte(inviteGroupSetting);
			stream.writeByte(inviteTradeSetting);
			stream.writeByte(inviteDuelSetting);
			stream.writeByte(pkGroupSetting);
			stream.writeByte(miniMapSetting);
			stream.writeByte(floatingTextSetting);
			stream.writeByte(openCloseTimeSetting);
			stream.writeByte(operationDisplaySetting);
		}

		// Sent on every exit from the list, whether or not a value changed.
		PacketRouter.getInventoryState().send(stream);
		final MessageBar bar = MessageBar.getInstance();
		// Only page 0 holds channel rows, so other pages add no notices.
		if (page == 0) {
			if (worldChannelSetting != 0) {
				bar.addNotice((byte) 1);
			}
			if (broadcastChannelSetting != 0) {
				bar.addNotice((byte) 2);
			}
			if (guildChannelSetting != 0) {
				bar.addNotice((byte) 5);
			}
			if (battleChannelSetting != 0) {
				bar.addNotice((byte) 2);
			}
			if (squadChannelSetting != 0) {
				bar.addNotice((byte) 4);
			}
			if (personalChannelSetting != 0) {
				bar.addNotice((byte) 3);
			}
		}
	}

	/**
	 * The item strip is drawn active only at page level; the caption region appears on the key
	 * page.
	 */
	@Override
public final void render(final Graphics graphics) {
		UiRenderer.drawItemStrip(graphics,
				layer == 102);
		menuList.paint(graphics);
		UiRenderer.drawNotice(graphics);
		if (UiRenderer.getPage() == 1) {
			UiAssets.getCaption().drawRegion(graphics, 25, 240,
					27);
		}
	}

	/**
	 * Paints one row: the label on the left, the chosen option centred in a value column, and side
	 * arrows around the value on the cursor row.
	 */
	public final void drawItem(final Graphics graphics, final int idx,
			final int x, final int y) {
		int labelX = GameConfig.screenWidth >> 1;
		// 24 anchors the label at its top right corner, 20 at its top left
		int labelAnchor = 24;
		// Each selection indexes its own options row, so a value outside that row's range would
		// throw here.
		final String display = options[idx][selections[idx]];
		final int textWidth = Utils.textWidth(display, Utils.font);
		// With screenWidth 240 and screenCenterX 120 the value column centres at 120 - 10 + 60 =
		// 170.
		int valueX = GameConfig.screenCenterX - 10 + GameConfig.screenWidth / 2 / 2;
		switch (UiRenderer.getPage()) {
			case 0 :
			case 2 :
				labelX = x + 29;
				labelAnchor = 20;
				break;
			case 1 :
				labelX = labelX - 7;
				valueX = valueX - 7;
				break;
		}
		// On pages 0 and 2 the label starts left-anchored at x - 1; on page 1 it ends
		// right-anchored 37 pixels left of the screen middle.
		graphics.drawString(labels[idx], labelX - 30, y, labelAnchor);
		// Anchor 17 centres the value horizontally on valueX, top-aligned.
		graphics.drawString(display, valueX, y, 17);
		if (idx == menuList.getCursor()) {
			// Arrows sit 3 pixels outside the text, so a 30-pixel value centred at 170 gets sides
			// at 152 and 188.
			ArrowIndicator.getInstance().drawSides(graphics, valueX - textWidth / 2 - 3,
					y + 8, valueX + textWidth / 2 + 3);
		}
	}

	/**
	 * The key is taken from NodeQueue.getHeadPosY(), not from keyCode, which only gates the -1
	 * case; the cases match the MIDP key codes for #, *, 0, 7, 8 and 9, and any other code gives
	 * -1.
	 */
	public static byte getByteForCode(final int keyCode) {
		if (keyCode != -1) {
			final int current = NodeQueue.getHeadPosY();
			switch (current) {
				case 35 :
					return keyHashAction;
				case 42 :
					return keyStarAction;
				case 48 :
					return key0Action;
				case 55 :
					return key7Action;
				case 56 :
					return key8Action;
				case 57 :
					return key9Action;
			}
		}
		return -1;
	}

	/**
	 * Finds the slot (0 for key 7 through 5 for #) bound to an action; with duplicate bindings the
	 * first slot in that order wins, and an unbound action gives -1.
	 */
	public static int indexOfValue(final int value) {
		if (key7Action == value) {
			return 0;
		} else if (key8Action == value) {
			return 1;
		} else if (key9Action == value) {
			return 2;
		} else if (keyStarAction == value) {
			return 3;
		} else if (key0Action == value) {
			return 4;
		} else if (keyHashAction == value) {
			return 5;
		}
		return -1;
	}

	/**
	 * Returns the channel setting for the given channel type.
	 *
	 * @param type
	 *            the channel type (1 to 5)
	 * @return the current setting byte for that channel, or -1 for an
	 *         unknown type
	 */
	public static byte getSettingForType(final byte type) {
		// The broadcast channel and battle report have no type here; the report setting is read
		// through getSettingB.
		switch (type) {
			case 1 :
				return worldChannelSetting;
			case 2 :
				return battleChannelSetting;
			case 3 :
				return personalChannelSetting;
			case 4 :
				return squadChannelSetting;
			case 5 :
				return guildChannelSetting;
			default :
				return -1;
		}
	}

	public static byte getSettingB() {
		return battleReportSetting;
	}
}
