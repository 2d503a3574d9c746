/*
 * Shows a paged list whose columns depend on the current page (mode 0 to 5), and drives it with a
 * state machine kept in the inherited layer field. buildList sends a command 51 request carrying
 * mode and sets layer 100. update then polls the inventory state until its hasEquip flag is set,
 * builds a ScrollList2 with this object as header, cursor and row painter, shows a one-line
 * summary and moves to layer 102. onKey moves focus between the page strip (102), the list (101),
 * the action menus (105 and returnState), sub-screens (111), a pending query (106) and a message
 * (103). render paints the overlay for whichever of these is active.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListScreen extends UiNode implements Painter,
        CursorPainter, ItemPainter
{
    /**
     * Replaced by a new list on every reply that update consumes, and null until the first reply
     * arrives. Only layer 100 is reachable before then, and onKey ignores it.
     */
    private ScrollList2 itemList;
    /**
     * Layer value for the page 5 menu. It must differ from every other layer constant (0, 100 to
     * 111), because onKey tests it in the same else-if chain as the others.
     */
    private byte returnState = 14;
    /**
     * Sub-screen that receives update, key and render calls while layer is 111; each action that
     * opens one replaces it.
     */
    private GameScreen currentScreen;
    /**
     * Shared inventory state fetched in buildList. It is also the connection the list request is
     * sent through. Its hasEquip flag signals that equipCount, equipItems and the equip* summary
     * fields are filled in.
     */
    private RoleInfoPacket itemData;
    /**
     * Three entries, so NumberedMenu results 0, 1 and 2 in layer 105 open the input form,
     * ItemGridScreen and ProgressScreen in that order.
     */
    private String[] choiceLabels = new String[]
    { UiMessages.chatLabel, UiMessages.viewLabel, UiMessages.friendsLabel };
    /**
     * Menu for page 5 rows; its single entry (result 0) sends the query that update handles at
     * layer 106.
     */
    private String[] secondaryLabels = new String[]
    { UiMessages.viewLabel };
    /**
     * Payload of the row whose query answer is being shown; it is set only when a counterKind 0
     * reply arrives.
     */
    private QuestInfo selectedItem;
    /**
     * Current page, copied from UiRenderer.getPage on each key in layer 102 and starting at 0. It
     * is the byte sent in the list request and selects the summary line, column captions and row
     * layout. Values outside 0 to 5 produce an empty summary and draw no captions or rows.
     */
    private byte mode;
    /**
     * Handed to UiRenderer.setItems on enter for the page strip.
     */
    private byte[] keyCodes = new byte[]
    { 17, 111, 112, 113, 114, 11 };

    /**
     * Runs each frame. At layer 100 it waits for the list reply, at 111 it forwards to the
     * sub-screen, and at 106 it waits for the answer to the page 5 query. Each reply flag is
     * cleared before use, so a reply is consumed once.
     */
    public final void update()
    {
        if (layer == 100)
        {
            if (itemData.hasEquip)
            {
                // Cleared first so later frames do not rebuild the list from the same reply.
                itemData.hasEquip = false;
                // Removes the ClearScreen that buildList pushed while waiting for the reply.
                WidgetStack.getInstance().removeTop();
                itemList = new ScrollList2();
                // The last two arguments are 1 and true when there are entries, and 0 and false
                // when equipCount is 0.
                itemList.setup(itemData.equipCount, true, true,
                        itemData.equipCount > 0 ? 1 : 0, itemData.equipCount > 0);
                itemList.setCursorPainter(this);
                itemList.setItemPainter(this);
                itemList.setHeader(this);
                // Cursor -1 leaves no row highlighted while focus is on the page strip; onKey sets
                // a real cursor when focus moves into the list.
                itemList.setCursor((short) -1);
                WidgetStack.getInstance().addWidget(itemList);
                // Summary is the player's name followed by the stat for the current page. When
                // equipLevel is 0 a fixed tail replaces the level number.
                StringBuffer buffer = new StringBuffer();
                switch (mode)
                {
                    case 0:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.hpStatLead)
                                    .append(itemData.equipHp).append(UiMessages.statZeroLevelTail)
                                    .toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.hpStatLead)
                                    .append(itemData.equipHp).append(UiMessages.statLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                    // Page 1 uses its own tails in place of the shared statZeroLevelTail and
                    // statLevelLead.
                    case 1:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.mpStatLead)
                                    .append(itemData.equipMp).append(UiMessages.mpZeroLevelTail)
                                    .toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.mpStatLead)
                                    .append(itemData.equipMp).append(UiMessages.mpLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                    case 2:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.atkStatLead)
                                    .append(itemData.equipAtk).append(UiMessages.statZeroLevelTail).toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.atkStatLead)
                                    .append(itemData.equipAtk).append(UiMessages.statLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                    case 3:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.defStatLead)
                                    .append(itemData.equipDef).append(UiMessages.statZeroLevelTail).toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.defStatLead)
                                    .append(itemData.equipDef).append(UiMessages.statLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                    case 4:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.extraStatLead)
                                    .append(itemData.equipExtra).append(UiMessages.statZeroLevelTail).toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.extraStatLead)
                                    .append(itemData.equipExtra).append(UiMessages.statLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                    // Page 5 shows two values, equipText and equipCode, before the level part.
                    case 5:
                        if (itemData.equipLevel == 0)
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.textStatLead)
                                    .append(itemData.equipText).append(UiMessages.codeStatLead)
                                    .append(itemData.equipCode).append(UiMessages.statZeroLevelTail)
                                    .toString());
                        }
                        else
                        {
                            buffer.append(new StringBuffer()
                                    .append(Battlefield.getInstance().getPlayer()
                                            .createInfo().name).append(UiMessages.textStatLead)
                                    .append(itemData.equipText).append(UiMessages.codeStatLead)
                                    .append(itemData.equipCode).append(UiMessages.statLevelLead)
                                    .append(itemData.equipLevel).toString());
                        }
                        break;
                }
                // Placed below the list. For example, with fontHeight 12 and a page size of 5
                // rows, y = 70 + (12 + 8) * 6 = 190.
                TextBox.getInstance().showStatic(buffer.toString(), 20,
                        70 + (Utils.fontHeight + 8) * (itemList.getPageSize() + 1),
                        200, Utils.fontHeight);
                // List ready; keys now go to the page strip.
                layer = 102;
                return;
            }
        }
        else
        {
            if (layer == 111)
            {
                // The sub-screen owns the frame until its handleInput reports close in onKey.
                currentScreen.update();
                return;
            }
            // Waits for the answer to the request sent from the returnState menu. The flag lives
            // on the camera state, the same object the request went through.
            if (layer == 106
                    && PacketRouter.getCameraState().hasCounter)
            {
                PacketRouter.getCameraState().hasCounter = false;
                // counterKind 1 shows the failure message and counterKind 0 shows the answer. Any
                // other kind clears the flag but leaves layer at 106.
                if (PacketRouter.getCameraState().counterKind == 1)
                {
                    // Empties the widget stack, which holds the ClearScreen pushed when the
                    // request was sent.
                    WidgetStack.getInstance().clear();
                    MessageBox.getInstance().showError(UiMessages.queryFailedMessage);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                    return;
                }
                if (PacketRouter.getCameraState().counterKind == 0)
                {
                    WidgetStack.getInstance().clear();
                    RoleInfoPacket packet = itemData;
                    short index = itemList.getCursor();
                    RoleInfoPacket copy = packet;
                    // The cursor still points at the row chosen in layer 101, so this is the entry
                    // the request was sent for.
                    selectedItem = packet.equipItems[index].payload;
                    String format;
                    // Fills the placeholders of itemInfoFormat in order: title, code, cost, rank,
                    // summary and the returned counterValue.
                    String infoText = Result.fillStrings(format = UiMessages.itemInfoFormat,
                            new String[]
                            { selectedItem.title,
                                    String.valueOf(selectedItem.code),
                                    String.valueOf(selectedItem.cost),
                                    String.valueOf(selectedItem.rank),
                                    selectedItem.summary,
                                    String.valueOf(PacketRouter.getCameraState().counterValue) });
                    // The description part is appended only when the reply carries a non-empty
                    // counterName.
                    String descText = "";
                    if (PacketRouter.getCameraState().counterName.length() != 0)
                    {
                        descText = Result.fillStr(UiMessages.itemDescFormat,
                                PacketRouter.getCameraState().counterName, 0);
                    }
                    // At layer 103 render paints the MessageBox directly, and onKey returns to
                    // list focus when it reports close.
                    MessageBox.getInstance().showError(
                            new StringBuffer(String.valueOf(infoText))
                                    .append(descText).toString());
                    layer = 103;
                }
            }
        }
    }

    /**
     * Turns audio on, requests the list for the current mode and hands the page-strip codes to
     * UiRenderer.
     */
    public final void enter()
    {
        AudioManager.getInstance().setEnabled(true);
        buildList();
        UiRenderer.setItems(keyCodes);
    }

    /**
     * Covers the screen with a ClearScreen until the reply arrives, then sends a packet whose only
     * byte is mode through the inventory state itself. Layer 100 makes update poll for hasEquip.
     * Callers that already show a list remove it first, because update removes only the top
     * widget.
     */
    private void buildList()
    {
        itemData = PacketRouter.getInventoryState();
        WidgetStack.getInstance().addWidget(new ClearScreen());
        Connection2 connection = itemData;
        byte modeValue = mode;
        Connection2 conn = connection;
        Packet msg;
        (msg = new Packet()).writeByte(modeValue);
        msg.setCommand(51);
        conn.send(msg);
        layer = 100;
    }

    /**
     * Dispatches each key by layer. Each branch changes layer, opens a widget or does nothing, so
     * one key is never handled by two layers.
     */
    public final void onKey(int key)
    {
        if (layer == 102)
        {
            // The navigation action can change the page as well as report a result, so mode is
            // refreshed on every key here even when nothing is chosen.
            Result result = UiRenderer.navigationAction(key);
            mode = UiRenderer.getPage();
            // Code 1 leaves the screen; the list widget is removed before pop.
            if (result.code == 1)
            {
                WidgetStack.getInstance().removeTop();
                pop();
                return;
            }
            if (result.code == 0)
            {
                // Values 101 and 97 move focus into the list, but only on pages 0 to 5 with at
                // least one entry.
                if (result.value == 101
                        || result.value == 97)
                {
                    if (mode < 6
                            && itemData.equipCount > 0)
                    {
                        // Starting at the first visible row keeps the cursor on screen.
                        itemList.setCursor(itemList.getTopIndex());
                        layer = 101;
                        return;
                    }
                }
                else if (result.value == 98)
                {
                    // Value 98 is a page change: the old list is removed and a fresh request is
                    // sent for the new mode.
                    WidgetStack.getInstance().removeTop();
                    buildList();
                    return;
                }
                else if (result.value == 99)
                {
                    // Value 99 also removes the list but re-requests only for pages below 6.
                    WidgetStack.getInstance().removeTop();
                    if (mode < 6)
                    {
                        buildList();
                        return;
                    }
                }
            }
        }
        else if (layer == 101)
        {
            // Key 3 on the first row hands focus back to the page strip instead of passing the key
            // to the list.
            if (key == 3
                    && itemList.getCursor() == 0)
            {
                itemList.setCursor((short) -1);
                layer = 102;
                return;
            }
            Result result;
            // Other keys go to the top widget, the list. Code 1 returns focus to the strip, and
            // code 0 means a row was chosen.
            if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 1)
            {
                itemList.setCursor((short) -1);
                layer = 102;
                return;
            }
            if (result.code == 0)
            {
                // Page 5 rows get the one-entry menu and the other pages the three-entry menu.
                // Both are drawn at half the screen width, level with the cursor row.
                if (mode == 5)
                {
                    NumberedMenu.getMainInstance().showItems(
                            secondaryLabels,
                            GameConfig.screenWidth >> 1,
                            itemList.getCursorY());
                    layer = returnState;
                    return;
                }
                NumberedMenu.getMainInstance().showItems(choiceLabels,
                        GameConfig.screenWidth >> 1,
                        itemList.getCursorY());
                layer = 105;
            }
        }
        else if (layer == 105)
        {
            Result result;
            // Cancelling returns to list focus with the cursor unchanged.
            if ((result = NumberedMenu.getMainInstance().handleKey(key)).code == 1)
            {
                layer = 101;
                return;
            }
            if (result.code == 0)
            {
                int choice = result.value;
                RoleInfoPacket packet = itemData;
                short index = itemList.getCursor();
                RoleInfoPacket copy = packet;
                // Row chosen in layer 101; its index and label identify the target of the action.
                ObjectDef item = packet.equipItems[index];
                if (choice == 0)
                {
                    // The input form is set up through static setters before show, then kept as
                    // the current sub-screen.
                    InputFormScreen.setPending(item.index, item.label);
                    InputFormScreen.setMode(3);
                    InputFormScreen.setKind((byte) 1);
                    InputFormScreen.getInstance().show();
                    currentScreen = InputFormScreen.getInstance();
                    layer = 111;
                    return;
                }
                if (choice == 1)
                {
                    currentScreen = new ItemGridScreen(item.index, (byte) 5);
                    layer = 111;
                    return;
                }
                if (choice == 2)
                {
                    currentScreen = new ProgressScreen((byte) 0, item.index,
                            item.label);
                    layer = 111;
                    return;
                }
            }
        }
        else if (layer == returnState)
        {
            // Cancelling the page 5 menu also returns to list focus.
            Result result;
            if ((result = NumberedMenu.getMainInstance().handleKey(key)).code == 1)
            {
                layer = 101;
                return;
            }
            if (result.code == 0)
            {
                int choice = result.value;
                RoleInfoPacket packet = itemData;
                short index = itemList.getCursor();
                RoleInfoPacket copy = packet;
                ObjectDef item = packet.equipItems[index];
                if (choice == 0)
                {
                    // The query goes out through the camera state, which is where update looks for
                    // the reply at layer 106.
                    Connection2 conn = PacketRouter.getCameraState();
                    short itemId = item.shortC;
                    Connection2 session = conn;
                    Packet msg;
                    (msg = new Packet()).setCommand(4870);
                    // The packet carries only the row's shortC value.
                    msg.writeShort(itemId);
                    session.send(msg);
                    // A ClearScreen covers the screen while layer 106 waits; update clears the
                    // stack once the reply comes.
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    layer = 106;
                    return;
                }
            }
        }
        else if (layer == 111)
        {
            if (currentScreen.handleInput(key).code == 1)
            {
                // The sub-screen drew over the widgets, so all of them are marked for repaint
                // before the list regains focus.
                WidgetStack.getInstance().markAllDirty(true);
                layer = 101;
                return;
            }
        }
        else if (layer == 103
                && MessageBox.getInstance().handleKey(key).code == 1)
        {
            // Closing the message box returns to list focus.
            layer = 101;
        }
    }

    /**
     * Paints the summary TextBox, but not at layer 100 while a list request is pending.
     */
    public final void draw2(Graphics graphics, int x, int y)
    {
        if (layer != 100)
        {
            TextBox.getInstance().paint(graphics);
        }
    }

    /**
     * Paints bottom to top: the page strip, the widgets, then the overlay for the current layer,
     * so menus and sub-screens appear above the list. The page strip is highlighted only while it
     * has focus at layer 102.
     */
    public final void render(Graphics graphics)
    {
        UiRenderer.drawItemStrip(graphics, layer == 102);
        WidgetStack.getInstance().paintAll(graphics);
        if (layer != 100)
        {
            UiRenderer.drawIntro(graphics);
        }
        if (layer == 105)
        {
            NumberedMenu.getMainInstance().paint(graphics);
        }
        if (layer == returnState)
        {
            NumberedMenu.getMainInstance().paint(graphics);
        }
        if (layer == 103)
        {
            MessageBox.getInstance().paint(graphics);
        }
        if (layer == 111)
        {
            currentScreen.render(graphics);
        }
    }

    /**
     * Draws the column captions for the current page as caption-sheet regions, 5 pixels below y.
     * The region in the last column differs per page, and page 5 has a fourth caption. Pages 4 and
     * 5 start the second caption at x + 40 instead of x + 50.
     */
    public final void draw(Graphics graphics, int x, int y)
    {
        y += 5;
        SpriteSheet sheet = UiAssets.getLineCaption();
        if (mode == 0)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 50, y, 0);
            sheet.drawRegion(graphics, x + 148, y, 2);
            return;
        }
        if (mode == 1)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 50, y, 0);
            sheet.drawRegion(graphics, x + 130, y, 21);
            return;
        }
        if (mode == 2)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 50, y, 0);
            sheet.drawRegion(graphics, x + 105, y, 17);
            return;
        }
        if (mode == 3)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 50, y, 0);
            sheet.drawRegion(graphics, x + 130, y, 18);
            return;
        }
        if (mode == 4)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 40, y, 0);
            sheet.drawRegion(graphics, x + 140, y, 19);
            return;
        }
        if (mode == 5)
        {
            sheet.drawRegion(graphics, x, y, 16);
            sheet.drawRegion(graphics, x + 40, y, 0);
            sheet.drawRegion(graphics, x + 105, y, 2);
            sheet.drawRegion(graphics, x + 150, y, 5);
        }
    }

    /**
     * Draws one row as a 1-based row number followed by page-specific columns. Pages 0 to 4 colour
     * the label with Unit.getRankColor of the entry's kind. Page 5 shows the payload's title, code
     * and cost in one colour.
     */
    public final void drawItem(Graphics graphics, int index, int x, int y)
    {
        if (mode == 0)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            GraphicsUtil.drawString(graphics, item.label, x + 50, y,
                    Unit.getRankColor(item.kind));
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.valueA).toString(), x + 150, y, 16766720);
            return;
        }
        if (mode == 1)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            GraphicsUtil.drawString(graphics, item.label, x + 50, y,
                    Unit.getRankColor(item.kind));
            // Page 1 draws stars rather than the value, one per count returned by
            // Utils.digitCount; a count of 3 draws "***". Counts outside 1 to 6 draw nothing in
            // this column.
            switch (Utils.digitCount(item.valueB))
            {
                case 1:
                    GraphicsUtil.drawString(graphics, "*", x + 150, y,
                            16766720);
                    return;
                case 2:
                    GraphicsUtil.drawString(graphics, "**", x + 150, y,
                            16766720);
                    return;
                case 3:
                    GraphicsUtil.drawString(graphics, "***", x + 150, y,
                            16766720);
                    return;
                case 4:
                    GraphicsUtil.drawString(graphics, "****", x + 150, y,
                            16766720);
                    return;
                case 5:
                    GraphicsUtil.drawString(graphics, "*****", x + 150,
                            y, 16766720);
                    return;
                case 6:
                    GraphicsUtil.drawString(graphics, "******", x + 150,
                            y, 16766720);
                default:
                    return;
            }
        }
        if (mode == 2)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            GraphicsUtil.drawString(graphics, item.label, x + 50, y,
                    Unit.getRankColor(item.kind));
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.shortA).toString(), x + 150, y, 16766720);
            return;
        }
        if (mode == 3)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            GraphicsUtil.drawString(graphics, item.label, x + 50, y,
                    Unit.getRankColor(item.kind));
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.shortB).toString(), x + 150, y, 16766720);
            return;
        }
        if (mode == 4)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            // Page 4 packs its columns closer, at x + 15 and x + 115.
            GraphicsUtil.drawString(graphics, item.label, x + 15, y,
                    Unit.getRankColor(item.kind));
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.valueC).toString(), x + 115, y, 16766720);
            return;
        }
        if (mode == 5)
        {
            ObjectDef item = itemData.equipItems[index];
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    index + 1).toString(), x, y, 16766720);
            GraphicsUtil.drawString(graphics, item.payload.title, x + 40, y,
                    16766720);
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.payload.code).toString(), x + 110, y, 16766720);
            GraphicsUtil.drawString(graphics, new StringBuffer().append(
                    item.payload.cost).toString(), x + 160, y, 16766720);
        }
    }
}
