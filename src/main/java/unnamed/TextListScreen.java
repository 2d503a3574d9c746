/*
 * Pages through text entries supplied by the server, showing each as a one-line preview and
 * letting the user read a whole entry and act on its sender. enter builds a PagedListModel and
 * calls sendRequest, which sends command 6 and parks the screen at layer 100 until update sees the
 * reply flag and fills the list. onKey then moves through layers 101 (browsing), 110 (message box
 * with the full text), 105 (action menu) and 111 (a sub-screen owning input). baseOffset is the
 * offset of the page on screen, while offset is the one last requested.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextListScreen extends UiNode
  implements ItemPainter
{
  private ScrollList2 list;
  private int baseOffset;
  private int offset;
  private int itemCount;
  private GameScreen view;
  private NumberedMenu menu;
  /**
   * Number of rows in the current page, taken from the reply's chatType; it sizes lines and
   * lineWidths.
   */
  private byte itemTotal;
  private RichText[] lines;
  private int[] lineWidths;
  private String[] options = { UiMessages.replyLabel, UiMessages.actionLabel, UiMessages.viewLabel, UiMessages.teamLabel, UiMessages.friendsLabel, UiMessages.blacklistLabel };

  public final void update() {
    if (this.layer == 100) {
      ChatPacket chatPacket = PacketRouter.getNpcState();
      // The flag is cleared so each reply is consumed once. baseOffset is committed only here, so
      // a page change takes effect only when its data arrives.
      if (chatPacket.hasBlockInfo) {
        // Pops the top widget, which sendRequest set to a ClearScreen.
        WidgetStack.getInstance().removeTop();
        chatPacket.hasBlockInfo = false;
        this.itemCount = chatPacket.chatId;
        this.baseOffset = this.offset;
        this.itemTotal = chatPacket.chatType;
        this.lines = new RichText[this.itemTotal];
        this.lineWidths = new int[this.itemTotal];
        for (int i = 0; i < this.itemTotal; i++) {
          String text = chatPacket.chatTexts[i];
          // Wraps each text to the list's inner width minus three Chinese character widths. Only
          // the first line is painted, and its width places the "..." marker.
          this.lines[i] = RichText.parse(text, Utils.font, this.list.getInnerWidth() - 3 * Utils.chineseCharWidth);

          this.lineWidths[i] = this.lines[i].getLineWidth(0);
        }
        this.list.init(this.itemTotal, false);
        this.list.setItems(new SpriteFrame(UiAssets.getCaption(), 7));
        this.list.setActive(true);
        this.layer = 101;
      }
    } else if (this.layer == 111) {
      this.view.update();
    }
  }

  public final void enter() {
    this.list = new PagedListModel(this);
    // One inactive placeholder row stays until the first reply arrives.
    this.list.init((short)1, false);
    this.list.setItemPainter(this);
    this.list.setItems(new SpriteFrame(UiAssets.getCaption(), 7));
    this.list.setActive(false);
    WidgetStack.getInstance().addWidget(this.list);
    this.baseOffset = 0;
    this.offset = 0;
    sendRequest();
  }

  // requests one page of entries starting at the current offset
  private void sendRequest() {
    Connection2 connection = PacketRouter.getNpcState();
    int i = this.offset;
    byte b = this.list.getPageSize();

    Packet packet = new Packet();
    packet.setCommand((short)6);
    // Payload is five zero bytes, then the start offset as an int and the page size as a byte.
    byte[] header = new byte[5];
    packet.writeBytes(header);
    packet.writeInt(i);
    packet.writeByte(b);
    connection.send(packet);
    // The ClearScreen stays on the stack until update removes it.
    WidgetStack.getInstance().addWidget(new ClearScreen());

    this.layer = 100;
  }

  public final void onKey(int key)
  {
    if (this.layer == 101) {
      Result result;
      if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
        StringBuffer buffer;
        (buffer = new StringBuffer()).append(PacketRouter.getNpcState().chatTexts[this.list.getCursor()]);
        MessageBox.getInstance().showError(buffer.toString());

        WidgetStack.getInstance().addWidget(MessageBox.getInstance());
        this.layer = 110;
      } else {
        if (result.code == 1) {
          // Leaving drops the cached texts, sends command 9 with no payload and releases the list
          // before popping.
          PacketRouter.getNpcState().chatTexts = null;
          Connection2 connection = PacketRouter.getNpcState();

          Packet packet = new Packet();
          packet.setCommand((short)9);
          connection.send(packet);
          WidgetStack.getInstance().clear();
          this.list = null;
          this.lines = null;
          this.menu = null;
          pop();
          return;
        }
        // Key 0 requests the previous page and key 2 the next one. For example, with baseOffset
        // 10, page size 10 and 25 items, key 2 requests offset 20; at baseOffset 20 it does
        // nothing, since 30 is not below 25.
        if (key == 0) {
          if (this.baseOffset > 0) {
            this.offset = (this.baseOffset - this.list.getPageSize());
            sendRequest();
          }
        } else if ((key == 2) && (this.baseOffset + this.list.getPageSize() < this.itemCount)) {
          this.offset = (this.baseOffset + this.list.getPageSize());
          sendRequest();
        }
      }return;
    }

    if (this.layer == 110) {
      Result result = WidgetStack.getInstance().dispatchKey(key);
      // Keys 5 and 21 open the action menu over the message box, but only for a non-negative
      // sender id that is not the local player's own. The key has already been dispatched to the
      // stack.
      if ((key == 5) || (key == 21))
      {
        int targetId;
        if (((targetId = PacketRouter.getNpcState().chatIds[this.list.getCursor()]) != 
          Battlefield.getInstance().getPlayer().getId()) && (targetId >= 0))
        {
          this.menu = NumberedMenu.getAltInstance();
          // The menu is anchored at x 0 and at the screen height.
          this.menu.showItems(this.options, 0, GameConfig.screenHeight);

          WidgetStack.getInstance().addWidget(this.menu);
          this.layer = 105;
        }
      } else if (result.code == 1) {
        WidgetStack.getInstance().removeTop();
        this.layer = 101;
      }

      return;
    }

    if (this.layer == 105) {
      Result result;
      if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
        int targetId = PacketRouter.getNpcState().chatIds[this.list.getCursor()];
        String name = PacketRouter.getNpcState().chatNames[this.list.getCursor()];
        WidgetStack.getInstance().popTwo(2);

        // result.value is the index into options, and each index opens a different sub-screen for
        // the selected sender's id and name.
        if (result.value == 0) {
          InputFormScreen.setPending(targetId, name);
          InputFormScreen.setMode(3);
          InputFormScreen.setKind((byte)1);
          InputFormScreen.getInstance().show();
          this.view = InputFormScreen.getInstance();
          this.layer = 111;
        } else if (result.value == 1) {
          this.view = new ChoiceScreen(targetId, (byte)3);
          this.layer = 111;
        } else if (result.value == 2) {
          this.view = new ItemGridScreen(targetId, (byte)1);
          this.layer = 111;
        } else if (result.value == 3) {
          this.view = new TaskDialog((byte)2, targetId, name);
          this.layer = 111;
        } else if (result.value == 4) {
          this.view = new ProgressScreen((byte)0, targetId, name);
          this.layer = 111;
        } else if (result.value == 5) {
          this.view = new ProgressScreen((byte)1, targetId, name);
          this.layer = 111;
        }
      } else if (result.code == 1) {
        // Back closes only the menu; the message box remains and input returns to it.
        WidgetStack.getInstance().removeTop();
        this.layer = 110;
      }
    } else if ((this.layer == 111) && 
      (this.view.handleInput(key).code == 1)) {
      // After markAllDirty(true), input returns straight to browsing at 101 and skips the message
      // box.
      WidgetStack.getInstance().markAllDirty(true);
      this.layer = 101;
    }
  }

  public final void render(Graphics graphics)
  {
    WidgetStack.getInstance().paintAll(graphics);
    // HUD bars are hidden while a page request is pending.
    if (this.layer != 100) {
      UiAssets.drawHudBars(graphics);
    }
    if (this.layer == 111) {
      this.view.render(graphics);
      return;
    }
  }

  /**
   * Paints only the first wrapped line in white. Anchor 20 is Graphics.TOP | Graphics.LEFT, and
   * the "..." drawn after the line marks text that wrapped.
   */
  public final void drawItem(Graphics graphics, int index, int x, int y) {
    this.lines[index].paintParagraph(graphics, 0, x, y, 16777215);

    if (this.lines[index].getLineCount() > 1)
      graphics.drawString("...", x + this.lineWidths[index], y, 20);
  }

  /**
   * Static accessors let PagedListModel read the paging fields.
   */
  static int getBaseOffset(TextListScreen screen)
  {
    return screen.baseOffset;
  }

  static int getItemCount(TextListScreen screen)
  {
    return screen.itemCount;
  }
}
