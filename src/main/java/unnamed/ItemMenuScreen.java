/*
 * Shows a list built from the login-state table and, for variant 2, lets the user open popups on a
 * selected row that lead to an input form, a choice screen or an item grid. enter builds the
 * ScrollList2 with a caption and row count picked by priority, then registers this object to paint
 * the cursor and the rows. onKey runs a state machine over layer: 101 is browsing, 105 is the
 * first popup, 88 is the second popup and 111 is a sub-screen that owns input. zOrder remembers
 * which popup to restore when that sub-screen closes. update and render forward to the sub-screen
 * only at layer 111.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenuScreen extends UiNode
  implements CursorPainter, ItemPainter
{
  private byte variant;
  private ScrollList2 menu;
  private String[] firstOptions = { UiMessages.chatLabel, UiMessages.viewLabel };
  private String[] secondOptions = { UiMessages.chatOption, UiMessages.actionOption };
  private static byte KIND_FIRST = 0;
  private static byte KIND_SECOND = 1;
  private static byte KIND_THIRD = 2;
  public static byte KIND_FOURTH = 3;
  /**
   * Screen that receives update, render and key input while layer is 111.
   */
  private GameScreen activeView;
  /**
   * Used as a layer value, not a count. Layer equals this while the second popup is open, and a
   * zOrder equal to it tells the sub-screen exit path to re-push the alternate menu.
   */
  private byte confirmState = 88;
  /**
   * Read once at construction. Its parallel arrays are indexed by the list cursor or by the row
   * index passed to drawItem, so they must be at least as long as the count given to menu.init.
   */
  private ServerInfoPacket textTable = PacketRouter.getLoginState();

  public ItemMenuScreen(byte variant, byte priority) {
    this.variant = variant;

    this.priority = priority;
  }

  public final void enter() {
    WidgetStack.getInstance().clear();
    this.menu = new ScrollList2();
    Object caption;
    // Priority picks the caption frame and the row count. For priorities 0 and 3, variant 2 takes
    // precedence and uses rankCount; otherwise priority 3 uses listCount and priority 0 uses
    // groupCount.
    switch (this.priority) {
    case 0:
    case 3:
      caption = new SpriteFrame(UiAssets.getCaption(), 53);
      if (this.variant == 2) {
        this.menu.init(this.textTable.rankCount, true);
      }
      else if (this.priority == KIND_FOURTH) {
        this.menu.init(this.textTable.listCount, true);
      }
      else {
        this.menu.init(this.textTable.groupCount, true);
      }
      this.menu.setItemsWithTitle((SpriteFrame)caption, null);
      break;
    case 1:
      caption = new SpriteFrame(UiAssets.getCaption(), 54);
      this.menu.init(this.textTable.subCount, true);
      this.menu.setItemsWithTitle((SpriteFrame)caption, null);
      break;
    case 2:
      caption = new SpriteFrame(UiAssets.getCaption(), 55);
      this.menu.init(this.textTable.subCount2, true);
      this.menu.setItemsWithTitle((SpriteFrame)caption, null);
      break;
    }

    this.menu.setCursorPainter(this);
    this.menu.setItemPainter(this);
    WidgetStack.getInstance().addWidget(this.menu);
    // Starts in the browsing state, where keys go to the widget stack.
    this.layer = 101;
  }

  public final void onKey(int key)
  {
    Object result;
    Object screen;
    // layer 111: an opened sub-screen handles the input until it closes
    if (this.layer == 111) {
      result = this.activeView.handleInput(key);
      // On exit, re-push the popup that was removed when the sub-screen opened, then resume in the
      // state saved in zOrder (105 or 88).
      if (((Result)result).code == 1) {
        if (this.zOrder == 105)
          WidgetStack.getInstance().addWidget(NumberedMenu.getThirdInstance());
        else if (this.zOrder == this.confirmState) {
          WidgetStack.getInstance().addWidget(NumberedMenu.getAltInstance());
        }

        this.layer = this.zOrder;
      }
      return;
    }

    // Outside layer 111 the key goes through the widget stack first. Its Result code 1 is treated
    // as back and code 0 as a selection, with value holding the chosen popup index.
    result = WidgetStack.getInstance().dispatchKey(key);
    if (this.layer == 101) {
      if (((Result)result).code == 1) {
        WidgetStack.getInstance().clear();
        pop();
        return;
      }

      // Only variant 2 offers the popup, so other variants ignore a selection. The popup is
      // anchored at half the screen width and at the list's y.
      if ((((Result)result).code == 0) && (this.variant == 2)) {
        NumberedMenu.getThirdInstance().showItems(this.firstOptions, GameConfig.screenWidth >> 1, this.menu.getY());

        WidgetStack.getInstance().addWidget(NumberedMenu.getThirdInstance());
        this.layer = 105;
      }
    }
    else if (this.layer == 105) {
      if (((Result)result).code == 1) {
        WidgetStack.getInstance().removeTop();
        this.layer = 101;
        return;
      }if (((Result)result).code == 0) {
        // Option 0 swaps the first popup for the second one. Option 1 opens an item grid for the
        // row under the cursor, with the id array chosen by priority.
        int i = ((Result)result).value;
        if (i == 0) {
          WidgetStack.getInstance().removeTop();
          NumberedMenu.getAltInstance().showItems(this.secondOptions, GameConfig.screenWidth >> 1, this.menu.getY());

          WidgetStack.getInstance().addWidget(NumberedMenu.getAltInstance());
          this.layer = this.confirmState;
        } else if (i == 1) {
          WidgetStack.getInstance().removeTop();
          if (this.priority == 0) {
            screen = new ItemGridScreen(this.textTable.rankIds[this.menu.getCursor()], (byte)5);

            this.activeView = ((GameScreen)screen);
          }
          else if (this.priority == KIND_SECOND) {
            screen = new ItemGridScreen(this.textTable.subIds[this.menu.getCursor()], (byte)5);

            this.activeView = ((GameScreen)screen);
          }
          else if (this.priority == KIND_THIRD) {
            screen = new ItemGridScreen(this.textTable.subIds2[this.menu.getCursor()], (byte)5);

            this.activeView = ((GameScreen)screen);
          }

          // Saving 105 here makes the layer-111 exit path push the first popup back.
          this.zOrder = this.layer;
          this.layer = 111;
        }
      } } else { int i;
      // Back from the second popup returns to the first popup rather than to the list.
      if (this.layer == this.confirmState) {
        if (((Result)result).code == 1) {
          WidgetStack.getInstance().removeTop();

          WidgetStack.getInstance().addWidget(NumberedMenu.getThirdInstance());

          this.layer = 105;
        } else if (((Result)result).code == 0) {
          i = ((Result)result).value;
          if (i == 0) {
            WidgetStack.getInstance().removeTop();
            // Option 0 hands the selected row's id and name to the shared InputFormScreen with
            // mode 3 and kind 1, then shows it. Option 1 opens a ChoiceScreen of kind 3 for that
            // id.
            if (this.priority == 0) {
              InputFormScreen.setPending(this.textTable.rankIds[this.menu.getCursor()], this.textTable.rankNames[this.menu.getCursor()]);
            }
            else if (this.priority == KIND_SECOND) {
              InputFormScreen.setPending(this.textTable.subIds[this.menu.getCursor()], this.textTable.subNames[this.menu.getCursor()]);
            }
            else if (this.priority == KIND_THIRD) {
              InputFormScreen.setPending(this.textTable.subIds2[this.menu.getCursor()], this.textTable.subNames2[this.menu.getCursor()]);
            }

            InputFormScreen.setMode(3);
            InputFormScreen.setKind((byte)1);
            InputFormScreen.getInstance().show();
            this.activeView = InputFormScreen.getInstance();
          } else {
            // Any other option leaves the popup and the state unchanged.
            if (i != 1) {
              return;
            }
            WidgetStack.getInstance().removeTop();
            if (this.priority == 0)
              this.activeView = new ChoiceScreen(this.textTable.rankIds[this.menu.getCursor()], (byte)3);
            else if (this.priority == KIND_SECOND)
              this.activeView = new ChoiceScreen(this.textTable.subIds[this.menu.getCursor()], (byte)3);
            else if (this.priority == KIND_THIRD) {
              this.activeView = new ChoiceScreen(this.textTable.subIds2[this.menu.getCursor()], (byte)3);
            }
          }

          // Saving confirmState makes the exit path re-push the alternate menu.
          this.zOrder = this.layer;
          this.layer = 111;
        }
      } }
  }

  public final void update()
  {
    if (this.layer == 111)
      this.activeView.update();
  }

  public final void render(Graphics graphics)
  {
    // The widget stack is painted first so that the sub-screen at layer 111 draws on top.
    WidgetStack.getInstance().paintAll(graphics);
    if (this.layer == 111) {
      this.activeView.render(graphics);
      return;
    }
  }

  /**
   * CursorPainter callback that shifts y down 5 pixels, then draws regions from the line caption
   * sheet. Variant 2 uses three regions at x, x+100 (2 pixels lower) and x+140 whatever the
   * priority; other variants use two regions at x+10 and x+150. It ends with UiRenderer.drawIntro.
   */
  public final void draw(Graphics graphics, int x, int y)
  {
    SpriteSheet sprites = UiAssets.getLineCaption();
    y += 5;
    if (this.variant == 2) {
      if (this.priority == 0) {
        sprites.drawRegion(graphics, x, y, 0);
        sprites.drawRegion(graphics, x + 100, y + 2, 33);
        sprites.drawRegion(graphics, x + 140, y, 19);
      }
      else {
        sprites.drawRegion(graphics, x, y, 0);
        sprites.drawRegion(graphics, x + 100, y + 2, 33);
        sprites.drawRegion(graphics, x + 140, y, 19);
      }
    }
    else
    {
      sprites.drawRegion(graphics, x + 10, y, 11);
      sprites.drawRegion(graphics, x + 150, y, 37);
    }

    UiRenderer.drawIntro(graphics);
  }

  /**
   * ItemPainter callback for one row. Variant 5 shows list rows when priority is 3 and group rows
   * otherwise: a badge index of value minus 1, the name in white (0xFFFFFF) at x+26 and the flag
   * value as text at x+150. Other variants choose columns by priority and colour names with
   * Unit.getRankColor.
   */
  public final void drawItem(Graphics graphics, int index, int x, int y)
  {
    if (this.variant == 5) {
      if (this.priority == KIND_FOURTH) {
        // (fontHeight - 15) / 2 centres a 15-pixel-high badge in the text row; with a font height
        // of 25 it is drawn 5 pixels below y.
        UiAssets.drawZyBadge(graphics, x + 10, y + (Utils.fontHeight - 15) / 2, (byte)(this.textTable.listValues[index]
          - 1));
        GraphicsUtil.drawString(graphics, this.textTable.listNames[index], x + 26, y, 16777215);
        GraphicsUtil.drawString(graphics, new StringBuffer()
          .append(this.textTable.listFlags[index]).toString(), x + 150, y, 16777215);
      } else {
        UiAssets.drawZyBadge(graphics, x + 10, y + (Utils.fontHeight - 15) / 2, (byte)(this.textTable.groupValues[index]
          - 1));
        GraphicsUtil.drawString(graphics, this.textTable.groupNames[index], x + 26, y, 16777215);
        GraphicsUtil.drawString(graphics, new StringBuffer()
          .append(this.textTable.groupFlags[index]).toString(), x + 150, y, 16777215);
      }
      return;
    }
    switch (this.priority) {
    case 0:
      UiAssets.drawZyBadge(graphics, x, y + (Utils.fontHeight - 15) / 2, (byte)(this.textTable.rankValues[index]
        - 1));
      GraphicsUtil.drawString(graphics, this.textTable.rankNames[index], x + 16, y, Unit.getRankColor(this.textTable.rankFlags[index]));
      // Numbers use a 9-pixel centring term, so with a font height of 25 they sit 8 pixels below
      // y.
      UiRenderer.drawNumber(graphics, 0, this.textTable.rankX[index], x + 110, y + (Utils.fontHeight - 9) / 2);
      UiRenderer.drawNumber(graphics, 0, this.textTable.rankZ[index], x + 160, y + (Utils.fontHeight - 9) / 2);
      break;
    case 1:
      GraphicsUtil.drawString(graphics, this.textTable.subNames[index], x, y, Unit.getRankColor(this.textTable.subFlags[index]));
      UiRenderer.drawNumber(graphics, 0, this.textTable.subA[index], x + 95, y + (Utils.fontHeight - 9) / 2);
      UiRenderer.drawNumber(graphics, 0, this.textTable.subC[index], x + 160, y + (Utils.fontHeight - 9) / 2);
      break;
    case 2:
      GraphicsUtil.drawString(graphics, this.textTable.subNames2[index], x, y, Unit.getRankColor(this.textTable.subFlags2[index]));
      UiRenderer.drawNumber(graphics, 0, this.textTable.subA2[index], x + 95, y + (Utils.fontHeight - 9) / 2);
      UiRenderer.drawNumber(graphics, 0, this.textTable.subC2[index], x + 160, y + (Utils.fontHeight - 9) / 2);
    }
  }
}
