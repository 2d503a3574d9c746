/*
 * Shows one of two kinds of content, chosen by the priority passed to the constructor. For 0, 1
 * and 2 it shows a paged list requested from the roster state with command 68, browsed with a tab
 * strip, a ShopPager and a popup menu. For 3 and 4 it shows text fetched from the login state in a
 * MessageList. enter() sends the request and update() polls the reply flag, while onKey() and
 * render() branch on priority and layer. Layer 100 is waiting, 102 the strip, 101 the list or
 * text, 105 the popup and 111 a sub-screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopListScreen extends UiNode implements Painter, CursorPainter, ItemPainter {
	private ServerInfoPacket saveData = PacketRouter.getLoginState();
	private RoleInfoPacket roster = PacketRouter.getInventoryState();
	private Widget view;
	private String[] menuItems;
	private GameScreen subScreen;
	private ScrollList2 pager;
	private int digitWidth = Utils.font.charWidth('5');
	private int nameWidth;
	private int countWidth;
	/**
	 * Soft-key codes installed by enter() for the list modes.
	 */
	private byte[] optionCodes = {12, 13, 14, 15};
	/**
	 * Start index of the requested page, and the base of the row numbers drawn by drawItem.
	 */
	private short offset;
	/**
	 * Tab index read from UiRenderer.getPage(); tab 0 with priority 0 gets one more row per page
	 * and different layouts.
	 */
	private byte slot;

	private static final byte TAB_SHOP = 0;

	public ShopListScreen(byte byte1) {
		priority = byte1;
		// Priorities 0, 1 and 2 get the two-entry popup, and 0 also gets a third, so popup index 2
		// is offered only there. Priorities 3 and 4 leave menuItems null and never open the popup.
		if (byte1 == 0 || byte1 == 2 || byte1 == 1) {
			menuItems = new String[]{UiMessages.chatOption, UiMessages.viewLabel};
		}
		if (byte1 == 0) {
			menuItems = new String[]{UiMessages.chatOption, UiMessages.viewLabel, UiMessages.friendsLabel};
		}

	}

	public final void update() {
		if (priority == 0 || priority == 2 || priority == 1) {
			StringBuffer stringBuffer1;
			if (layer == 100) {
				if (roster.hasShop) {
					roster.hasShop = false;
					// The reply replaces the ClearScreen placeholder that requestPage pushed onto
					// the widget stack.
					WidgetStack.getInstance().removeTop();

					pager = new ShopPager(this);
					if (slot == TAB_SHOP && this.priority == 0) {
						pager.init(roster.shopCount, true);
					} else {
						pager.setup(roster.shopCount, true, true, roster.shopCount > 0 ? 1 : 0, roster.shopCount > 0);
					}
					pager.setCursorPainter(this);
					pager.setItemPainter(this);
					pager.setHeader(this);
					pager.setCursor((short) -1);
					WidgetStack.getInstance().addWidget(pager);

					stringBuffer1 = new StringBuffer();
					// Status line of player name, taskPoints (a placeholder when 0), a label
					// chosen by priority, and taskExp; it sits just below the last row, at 70 +
					// (fontHeight + 8) * (pageSize + 1).
					stringBuffer1.append(Battlefield.getInstance().getPlayer().createInfo().name).append(UiMessages.RankLabel).append(roster.taskPoints == 0 ? UiMessages.questionMark : new StringBuffer(String.valueOf(roster.taskPoints)).toString()).append(priority == 0 ? UiMessages.WinCountLabel : priority == 1 ? UiMessages.BattlePointsLabel : UiMessages.CostPointsLabel).append(roster.taskExp);

					TextBox.getInstance().showStatic(stringBuffer1.toString(), 20, 70 + (Utils.fontHeight + 8) * (pager.getPageSize() + 1), 200, Utils.fontHeight);

					// zOrder 101 marks a reload from paging inside the list, so the cursor returns
					// to the first row; other reloads land on the tab strip.
					if (zOrder == 101) {
						pager.setCursor((short) 0);
						layer = 101;
					} else {
						layer = 102;
					}
				}
			} else if (layer == 111) {
				subScreen.update();
			}
		} else if (priority == 3) {
			if (saveData.has7) {
				saveData.has7 = false;
				view = new MessageList(context, saveData.text7);
				
				layer = 101;
			}
		} else if (priority == 4) {
			if (saveData.hasAlias2) {
				saveData.hasAlias2 = false;
				view = new MessageList(context, saveData.alias2);
				
				layer = 101;
			}
		}

	}

	public final void enter() {
		// List modes record the current tab and request from offset 0; modes 3 and 4 clear their
		// flag before sending, so only the new reply counts.
		if (priority == 0 || priority == 2 || priority == 1) {
			UiRenderer.setItems(optionCodes);
			slot = UiRenderer.getPage();
			offset = 0;
			requestPage();
		} else if (priority == 3) {
			saveData.has7 = false;
			byte byte0 = context.getKind();
			byte byte1 = context.getDirection();
			Packet packet = new Packet(6);
			packet.writeByte(byte0);
			packet.writeByte(byte1);
			saveData.send(packet);
			layer = 100;
		} else if (priority == 4) {
			saveData.hasAlias2 = false;
			byte byte2 = context.getKind();
			byte byte3 = context.getDirection();
			Packet packet = new Packet();
			packet.setCommand(5650);
			packet.writeByte(byte2);
			packet.writeByte(byte3);
			saveData.send(packet);
			layer = 100;
		}

	}

	private void requestPage() {
		roster.hasShop = false;
		byte byte0;
		if (slot == TAB_SHOP && priority == 0) {
			// Rows per page come from a 211-pixel area at fontHeight + 8 per row, minus one row
			// for tab 0 with priority 0 and two otherwise; e.g. fontHeight 14 gives 211 / 22 = 9,
			// so 8 or 7 rows.
			byte0 = (byte) (211 / (Utils.fontHeight + 8) - 1);
		} else {
			byte0 = (byte) (211 / (Utils.fontHeight + 8) - 2);
		}

		Packet packet = new Packet();
		packet.writeByte(priority);
		packet.writeByte(slot);
		packet.writeShort(offset);
		packet.writeByte(byte0);
		packet.setCommand(68);
		roster.send(packet);
		// A blank widget shown until update() sees hasShop and removes it.
		WidgetStack.getInstance().addWidget(new ClearScreen());
		layer = 100;
	}

	public final void onKey(int input) {
		if (priority == 0 || priority == 1 || priority == 2) {
			Result productResult;
			if (layer == 102) {
				productResult = UiRenderer.navigationAction(input);
				// Re-read after every strip key, so the next request uses the newly chosen tab.
				slot = UiRenderer.getPage();
				if (productResult.code == 1) {
					WidgetStack.getInstance().clear();
					pop();
				} else if (productResult.code == 0) {
					// Values 101 and 97 enter the list only for tabs below 4 that have entries; 98
					// and 99 reload from offset 0 and come back to the strip.
					if (productResult.value == 101 || productResult.value == 97) {
						if (slot < 4 && roster.shopCount > 0) {
							pager.setCursor((short) 0);
							layer = 101;
						}
					} else if (productResult.value == 98) {
						WidgetStack.getInstance().clear();
						offset = 0;
						zOrder = 102;
						requestPage();
					} else if (productResult.value == 99) {
						WidgetStack.getInstance().clear();
						offset = 0;
						zOrder = 102;
						requestPage();
					}

				}
			} else if (layer == 101) {
				// Key 3 on the first row returns to the strip instead of reaching the pager.
				if (input == 3 && pager.getCursor() == 0) {
					pager.setCursor((short) -1);
					layer = 102;
					return;
				}

				WidgetStack.getInstance().dispatchKey(input);
				switch (input) {
				case 2:
					// Next page only while entries remain, with taskGold as the total, e.g. offset
					// 0 with 8 rows and 20 entries goes to 8, then 16; at 16, 24 is not below 20.
					if (offset + pager.getPageSize() < roster.taskGold) {
						offset = (short) (offset + pager.getPageSize());
						WidgetStack.getInstance().removeTop();
						zOrder = 101;
						requestPage();
					}
					break;
				case 0:
					if (offset > 0) {
						offset = (short) (offset - pager.getPageSize());
						WidgetStack.getInstance().removeTop();
						zOrder = 101;
						requestPage();
					}
					break;
				case 22:
					pager.setCursor((short) -1);
					layer = 102;
					break;
				case 5:
				case 21:
					// The popup opens only for a row with a positive id, placed at half the screen
					// width and at the cursor's y.
					if (pager.getItemCount() > 0 && roster.shopIds[pager.getCursor()] > 0) {
						NumberedMenu.getMainInstance().showItems(menuItems, GameConfig.screenWidth >> 1, pager.getCursorY());
						layer = 105;
					}
					break;
				}
			} else if (layer == 105) {
				productResult = NumberedMenu.getMainInstance().handleKey(input);
				if (productResult.code == 1) {
					layer = 101;
				} else if (productResult.code == 0) {
					// Index 1 opens an item grid, 2 a progress screen, and 0 the input form preset
					// with the row's id and name. Each runs as subScreen on layer 111 until it
					// returns code 1.
					int productIndex = productResult.value;

					if (productIndex == 1) {
						subScreen = new ItemGridScreen(roster.shopIds[pager.getCursor()], (byte) 5);
						layer = 111;
					} else if (productIndex == 2) {
						subScreen = new ProgressScreen((byte) 0, roster.shopIds[pager.getCursor()], roster.shopNames[pager.getCursor()]);
						layer = 111;
					} else if (productIndex == 0) {
						InputFormScreen.setPending(roster.shopIds[pager.getCursor()], roster.shopNames[pager.getCursor()]);
						InputFormScreen.setMode(3);
						InputFormScreen.setKind((byte) 1);
						InputFormScreen.getInstance().show();
						subScreen = InputFormScreen.getInstance();
						layer = 111;
					}

				}
			} else if (layer == 111) {
				productResult = subScreen.handleInput(input);
				if (productResult.code == 1) {
					layer = 101;
				}
			}
		} else if (priority == 3 || priority == 4) {
			if (layer == 101) {
				// Text modes close on 22, 5 or 21 once the text is shown.
				if (input == 22 || input == 5 || input == 21) {
					pop();
				}
			}
		}

	}

	public final void render(Graphics graphics) {
		if (priority == 0 || priority == 1 || priority == 2) {
			UiRenderer.drawItemStrip(graphics, layer == 102);

			WidgetStack.getInstance().paintAll(graphics);
			if (layer == 105) {
				NumberedMenu.getMainInstance().paint(graphics);
			}
			if (layer == 111) {
				subScreen.render(graphics);
			}
		} else if (priority == 3 || priority == 4) {
			if (layer == 100) {
				UiRenderer.drawHeaderLeft(graphics);
			} else if (layer == 101) {
				view.paint(graphics);

				UiRenderer.drawIntro(graphics);
				UiAssets.drawHudBars(graphics);
			}
		}

	}

	/**
	 * Header painter for the pager: draws the status text box and the intro, except while loading.
	 */
	public final void draw2(Graphics graphics, int color, int trash) {
		if (layer != 100) {
			TextBox.getInstance().paint(graphics);
			UiRenderer.drawIntro(graphics);
		}
	}

	public final void draw(Graphics graphics, int column, int row) {
		int y = row + 5;
		SpriteSheet sprite = UiAssets.getLineCaption();
		// Column headings come from the caption sheet; the first and third frames depend on the
		// tab and priority.
		sprite.drawRegion(graphics, column, y, slot == TAB_SHOP && priority == 0 ? 28 : 16);
		sprite.drawRegion(graphics, column + 50, y, 0);
		sprite.drawRegion(graphics, column + 125, y, priority == 0 ? 29 : priority == 1 ? 39 : 38);
	}

	public final void drawItem(Graphics graphics, int intValue, int x, int y) {
		// The number is the 1-based overall position, e.g. offset 8 and index 2 show 11; rows with
		// a negative id on tab 0 show only the number and name.
		if (slot == TAB_SHOP && roster.shopIds[intValue] < 0) {
			GraphicsUtil.drawString(graphics, new StringBuffer().append(offset + intValue + 1).toString(), x, y, 16766720);
			GraphicsUtil.drawString(graphics, roster.shopNames[intValue], x + 35, y, 16777215);
		} else {
			GraphicsUtil.drawString(graphics, new StringBuffer().append(offset + intValue + 1).toString(), x, y, 16766720);
			UiAssets.drawZyBadge(graphics, x + 30, y + (Utils.fontHeight - 15) / 2, (byte) (roster.shopLevels[intValue] - 1));

			GraphicsUtil.drawString(graphics, roster.shopNames[intValue], x + 45, y, Unit.getRankColor(roster.shopTypes[intValue]));

			countWidth = Integer.toString(roster.shopPrices[intValue]).length() * digitWidth;
			nameWidth = roster.shopNames[intValue].length() * Utils.chineseCharWidth;
			// Price placement against a 220-pixel edge: at x + 145 if it fits; otherwise through
			// drawStringClipped at 220 when name plus price fit, else right after the name. E.g. x
			// 20 with a 60-pixel price reaches 225, and with a 48-pixel name the sum 173 fits, so
			// it is clipped.
			if (x + 145 + countWidth > 220) {
				if (x + 45 + nameWidth + countWidth > 220) {
					GraphicsUtil.drawString(graphics, new StringBuffer().append(roster.shopPrices[intValue]).toString(), x + 47 + nameWidth, y, 16777215);
				} else {
					GraphicsUtil.drawStringClipped(graphics, new StringBuffer().append(roster.shopPrices[intValue]).toString(), 220, y, 24, 16777215);
				}
			} else {
				GraphicsUtil.drawString(graphics, new StringBuffer().append(roster.shopPrices[intValue]).toString(), x + 145, y, 16777215);
			}
		}

	}

	// Accessor used by ShopPager.
	static RoleInfoPacket getStats(ShopListScreen screen) {
		return screen.roster;
	}

	// Accessor used by ShopPager.
	static short getOffset(ShopListScreen screen) {
		return screen.offset;
	}

}
