/*
 * Runs a merchant screen in one of three modes, chosen by priority. Mode 0 lists goods for
 * purchase, mode 1 lists the player's own items for selling (one at a time or several marked at
 * once), and mode 2 lists priced shop lots. Each mode moves through layer values. enter() sends a
 * request and sets 100, update() polls flags on the shared group state until the reply lets
 * reset() build the list at 102, 101 browses the visible list, 104 asks for confirmation, 106
 * waits for the transaction result, 103 shows that result, and 113 shows an error that ends in
 * pop(). onKey() drives these transitions, render() draws per mode and layer, and drawItem()
 * paints the detail box for the highlighted entry as the ItemPainter callback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSelectScreen extends UiNode implements ItemPainter, ItemFilter {

    /**
     * Passed to UiRenderer.setItems whenever mode 0 or 1 enters or rebuilds; mode 2 passes
     * warnSound instead.
     */
    private static byte[] soundSet = {49, 50};

    private static byte[] warnSound = {49};

    /**
     * Fetched once at construction; mode 2 and the discount and status checks read it through this
     * field, while other paths call PacketRouter.getGroupState() again.
     */
    private TurnPacket session = PacketRouter.getGroupState();

    /**
     * Quantity for the next buy or sell. The confirm helpers reset it to 1 for unbound items, and
     * a kind-5 widget result overwrites it; it is sent as the count byte of commands 1282 and 1330
     * and as the single count of a layer-104 sale.
     */
    private byte pendingOption = (byte) 1;

    /**
     * Result box for modes 0 and 2 at layer 103; it is not pushed on the widget stack, so render()
     * paints it and onKey() feeds keys to it directly.
     */
    private MessageBox messageBox;

    /**
     * Goods list for modes 0 and 2; enter() nulls it, so the next mode 0 reset() builds a fresh
     * panel, and later resets reuse it while it is not null.
     */
    private FramedPanel listScreen;

    /**
     * Panel over a new 42-slot inventory, painted only while mode 0 waits at layer 100.
     */
    private FramedPanel infoScreen;

    /**
     * Entries the current mode indexes by cursor: the group-state inventory in mode 0, the
     * filtered primary list in mode 1, the shop inventory in mode 2.
     */
    private Inventory itemList;

    private Inventory itemCatalog;

    /**
     * Mode 1's paged menu; a cell value of 1 marks the item at that index for a multi-sale.
     */
    private PagedMenu selector;

    /**
     * Ids of the sale in flight, parallel to selectedCounts; both are kept until the sell reply so
     * successful entries can be deducted locally.
     */
    private short[] selectedIds;

    private byte[] selectedCounts;

    /**
     * Number of marked cells in the current multi-sale; it stays 0 for single-item sales, which
     * sends update() down the single-item message path.
     */
    private short selectedTotal;

    /**
     * Discount caption built by reset() in modes 0 and 1 and painted by renderMenu() only when
     * set.
     */
    private InfoPanel tipPanel;

    /**
     * Never rejects an item, so filtering the primary list in mode 1 applies no condition.
     */
    public final boolean accepts(InventoryItem item) {
        return true;
    }

    /**
     * Opens the sell confirmation for the item under the selector. A bound item with choice 0
     * first gets a numeric entry seeded with its slot count, and the layer stays at 101 so the
     * entry's answer comes back through onKey(). An unbound item always sells a count of 1.
     * Otherwise the alt box asks for confirmation and the layer moves to 104, where code 0 sends
     * the sale with pendingOption.
     */
    private void confirmChoice(byte choice) {
        InventoryItem item;
        if ((item = itemList.getItem(selector.getPosition())).isBound()) {
            if (choice == 0) {
                NumericEntry.getInstance().start(item.getSlot(), item.getSlot());
                WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
                return;
            }
        } else {
            pendingOption = (byte) 1;
        }
        MessageBox.getAltInstance().showOptions(UiMessages.sellConfirmPrompt);
        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
        layer = 104;
    }

    /**
     * The priority value picks the mode (0, 1 or 2) for every other method; onKey() changes it
     * when switching between modes 0 and 1.
     */
    public ItemSelectScreen(byte priority) {
        this.priority = priority;
    }

    /**
     * Polls completion flags on the group state and advances the layer, but only in layer 100
     * (waiting for the list) and layer 106 (waiting for a transaction). Each flag is cleared
     * before it is handled, so one reply is acted on once.
     */
    public final void update() {
        if (priority == 0) {
            if (layer == 100) {
                if (PacketRouter.getGroupState().ready) {
                    reset();
                    return;
                }
            } else if (layer == 106) {
                TurnPacket turn;
                if ((turn = PacketRouter.getGroupState()).purchaseDone) {
                    turn.purchaseDone = false;
                    // Purchase result codes: 0 is success, 4 and 5 map to the money and bag
                    // messages, and any other code is shown raw as "option = n".
                    byte result = turn.purchaseResult;
                    StringBuffer buffer = new StringBuffer();
                    if (result == 0) {
                        buffer.append(UiMessages.buySuccess);
                    } else if (result == 4) {
                        buffer.append(UiMessages.notEnoughMoney);
                    } else if (result == 5) {
                        buffer.append(UiMessages.bagFull);
                    } else {
                        buffer.append(new StringBuffer("option = ").append(result).toString());
                    }
                    messageBox = new MessageBox();
                    messageBox.showError(buffer.toString());
                    layer = 103;
                    return;
                }
            }
        } else if (priority == 1) {
            if (layer == 106) {
                TurnPacket turn;
                if ((turn = PacketRouter.getGroupState()).sellDone) {
                    // Drops the ClearScreen pushed when the sale was sent, before the result box
                    // goes on top.
                    WidgetStack.getInstance().removeTop();
                    turn.sellDone = false;
                    byte sellResult = turn.sellResult;
                    StringBuffer buffer = new StringBuffer();
                    if (sellResult == 0) {
                        // Multi-sale: success is reported if any entry has state 0, with the
                        // worthless note added when some entry has state 2. If no entry succeeded,
                        // the buffer stays empty and the cannot-sell text is used. Example: states
                        // {2,0} give success plus the note; {2,2} give the cannot-sell text.
                        if (selectedTotal > 1) {
                            for (int i = 0; i < turn.sellStates.length; i++) {
                                if (turn.sellStates[i] == 0) {
                                    buffer.append(UiMessages.sellSuccess);
                                    for (int j = 0; j < turn.sellStates.length; j++) {
                                        if (turn.sellStates[j] == 2) {
                                            buffer.append(UiMessages.sellWorthlessNote);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                            if (buffer.length() == 0) {
                                buffer.append(UiMessages.cannotSellWorthless);
                            }
                        } else if (turn.sellStates[0] == 0) {
                            buffer.append(UiMessages.sellSuccess);
                        } else if (turn.sellStates[0] == 1) {
                            buffer.append(UiMessages.noItemAtPosition);
                        } else if (turn.sellStates[0] == 2) {
                            buffer.append(UiMessages.itemWorthless);
                        } else if (turn.sellStates[0] == 3) {
                            buffer.append(UiMessages.itemNotSellable);
                        }

                        // Deducts each successful entry from both the shown list and the primary
                        // list. It pairs the reply's sellIds[i] with the count sent at the same
                        // index, so it relies on the reply keeping request order. Nulling the
                        // selection afterwards stops a later reply from deducting it again.
                        if (selectedIds != null) {
                            for (int i = 0; i < turn.selectionCount; i++) {
                                if (turn.sellStates[i] == 0) {
                                    itemList.reduceById(turn.sellIds[i], selectedCounts[i]);
                                    PrimaryList.getCurrent().reduceById(turn.sellIds[i], selectedCounts[i]);
                                    selector.setPosition(itemList.getCount());
                                }
                            }
                            selectedIds = null;
                            selectedCounts = null;
                            selectedTotal = (short) 0;
                        }

                        // Clears every mark so the next sale starts with nothing selected.
                        for (int i = 0; i < selector.getCells().length; i++) {
                            selector.getCells()[i] = 0;
                        }
                        selector.setPosition(itemList.getCount());
                    } else if (sellResult == 1) {
                        buffer.append(UiMessages.NoNpcAtPositionMsg);
                    } else if (sellResult == 2) {
                        buffer.append(UiMessages.NpcNotMerchantMsg);
                    }
                    // The shared box goes on the stack; at layer 103, onKey() removes it on any
                    // key except -1.
                    MessageBox.getInstance().showError(buffer.toString());
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                    return;
                }
            }
        } else if (priority == 2) {
            if (layer == 100) {
                // Mode 2 learns that the lot list has arrived through refreshPending.
                if (session.refreshPending) {
                    session.refreshPending = false;
                    reset();
                    return;
                }
            } else if (layer == 106) {
                // Both flags are checked in the same call. If a message and a refresh arrive
                // together, reset() sees layer 103 and only sets warnSound, so the list is not
                // rebuilt.
                if (session.messagePending) {
                    session.messagePending = false;
                    messageBox = new MessageBox();
                    messageBox.showError(session.messageText);
                    layer = 103;
                }
                if (session.refreshPending) {
                    session.refreshPending = false;
                    reset();
                }
            }
        }
    }

    /**
     * Starts the current mode. Modes 0 and 2 clear the widget stack, drop any old list and send a
     * request built from the context's kind and direction, then wait at layer 100 for update().
     * Mode 1 sends nothing and builds its hidden selector from the primary list at once.
     */
    public final void enter() {
        if (priority == 0) {
            WidgetStack.getInstance().clear();
            UiRenderer.setItems(soundSet);
            listScreen = null;
            itemCatalog = new Inventory((short) 42);
            infoScreen = new FramedPanel(itemCatalog, true);
            // Cleared before sending so update() reacts only to the reply to this request.
            PacketRouter.getGroupState().ready = false;
            Connection2 connection = PacketRouter.getGroupState();
            byte kind = UiNode.context.getKind();
            byte dir = UiNode.context.getDirection();
            byte kindCopy = kind;
            Connection2 connection2 = connection;
            Packet packet;
            (packet = new Packet()).setCommand(1280);
            packet.setBody(new byte[2]);
            packet.writeByte(kindCopy);
            packet.writeByte(dir);
            connection2.send(packet);
            layer = 100;
        } else if (priority == 1) {
            UiRenderer.setItems(soundSet);
            UiRenderer.setPage(1);
            itemList = PrimaryList.getCurrent().filter(this);
            // The primary list's capacity sizes the menu, even though it shows only the filtered
            // items.
            selector = new PagedMenu(itemList, true, PrimaryList.getCurrent().getCapacity(), (byte) 0, true);
            selector.setRenderer(this);
            selector.setVisible(false);
            WidgetStack.getInstance().addWidget(selector);
            String hint;
            String notice;
            // The hint is filled with the cancel and no labels and shown as a notice; mode 1 then
            // starts at layer 102 with the selector hidden.
            UiRenderer.showNotice(notice = Result.fillStrings(hint = UiMessages.QuickSellHint, new String[]{GameConfig.cancelLabel, GameConfig.noLabel}));
            layer = 102;
        } else if (priority == 2) {
            WidgetStack.getInstance().clear();
            listScreen = null;
            // Cleared before sending so only the reply to this request triggers reset().
            session.refreshPending = false;
            Connection2 connection = session;
            byte kind = UiNode.context.getKind();
            byte dir = UiNode.context.getDirection();
            byte kindCopy = kind;
            Connection2 connection2 = connection;
            Packet packet;
            (packet = new Packet()).setCommand(1328);
            packet.writeByte(kindCopy);
            packet.writeByte(dir);
            connection2.send(packet);
            layer = 100;
        }
    }

    /**
     * Rebuilds the list after a reply. Layers 101 and 103 mean the user is browsing or reading a
     * result, so only the UiRenderer items are restored. Otherwise a status of 0 builds the list
     * at layer 102, and status values 1 and 2 show the shared message box at layer 113, whose key
     * handling ends in pop().
     */
    public final void reset() {
        if (priority == 0 || priority == 1) {
            if (layer == 101 || layer == 103) {
                UiRenderer.setItems(soundSet);
                return;
            }
            if (session.status == 0) {
                UiRenderer.setItems(soundSet);
                tipPanel = new InfoPanel(25);
                // discount acts as the percent of the base price charged (drawItem computes value
                // * discount / 100). Below 100, the caption shows it divided by 10: 85 gives "8.5"
                // through the float branch, 80 gives 8 through the integer branch.
                if (session.discount < 100) {
                    String discountFormat = UiMessages.DiscountPercentFormat;
                    if (session.discount % 10 > 0) {
                        String text = Result.fillStr(discountFormat, String.valueOf(session.discount / 10.0F), 0);
                        tipPanel.setText(RichText.colorTag(65280, text));
                    } else {
                        String text = Result.fillInt(discountFormat, session.discount / 10, 0);
                        tipPanel.setText(RichText.colorTag(65280, text));
                    }
                } else {
                    // A discount of 100 or more means no reduction, so the fixed text is shown.
                    tipPanel.setText(RichText.colorTag(65280, UiMessages.DiscountZeroText));
                }
                itemList = PacketRouter.getGroupState().inventory;
                if (listScreen == null) {
                    listScreen = new FramedPanel(itemList, true);
                }
                // The renderer and hidden state are set again even on a reused panel, so the list
                // opens only when navigation picks it.
                listScreen.setRenderer(this);
                listScreen.setVisible(false);
                WidgetStack.getInstance().addWidget(listScreen);
                layer = 102;
            } else if (session.status == 1) {
                MessageBox.getInstance().showError(UiMessages.NoNpcAtPositionMsg);
                layer = 113;
            } else if (session.status == 2) {
                MessageBox.getInstance().showError(UiMessages.NpcNotMerchantMsg);
                layer = 113;
            }
        } else if (priority == 2) {
            if (layer == 101 || layer == 103) {
                UiRenderer.setItems(warnSound);
                return;
            }
            if (session.shopStatus == 0) {
                UiRenderer.setItems(warnSound);
                itemList = session.shopInventory;
                // Resets the tier of every slot up to capacity, so it relies on getItem returning
                // an entry for each index below capacity.
                for (int i = 0; i < itemList.getCapacity(); i++) {
                    itemList.getItem(i).info.setTier((byte) 0);
                }
                listScreen = new FramedPanel(itemList, true);
                listScreen.setRenderer(this);
                listScreen.setVisible(false);
                // Removes the current top widget before pushing the new panel, so a refresh
                // replaces the previous list instead of stacking a second one.
                WidgetStack.getInstance().removeTop();
                WidgetStack.getInstance().addWidget(listScreen);
                layer = 102;
            } else if (session.shopStatus > 0) {
                MessageBox.getInstance().showError(session.shopMessage);
                layer = 113;
            }
        }
    }

    /**
     * Mode 0 counterpart of confirmChoice(). A bound item with choice 0 gets a numeric entry
     * seeded with its template id, an unbound item buys a count of 1, and otherwise the purchase
     * question is shown at layer 104.
     */
    private void confirmReplace(byte choice) {
        InventoryItem item;
        if ((item = itemList.getItem(listScreen.getCursor())).isBound()) {
            if (choice == 0) {
                NumericEntry.getInstance().start(item.info.getTemplateId(), item.info.getTemplateId());
                WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
                return;
            }
        } else {
            pendingOption = (byte) 1;
        }
        MessageBox.getAltInstance().showOptions(UiMessages.ConfirmPurchaseQuestion);
        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
        layer = 104;
    }

    /**
     * Routes a key by mode and layer. Most branches pass the key to the widget stack first and
     * read the Result: code 0 confirms, code 1 backs out, and the top widget's kind (5 or 1) tells
     * which pushed widget answered instead of the list. Branches that fall out of the if-chain
     * reach the pop() at the end of the method, which closes the screen.
     */
    public final void onKey(int key) {
        if (priority == 1) {
            Result result = WidgetStack.getInstance().dispatchKey(key);
            if (layer == 101) {
                // A kind-5 answer carries a quantity in result.value, which becomes pendingOption
                // before the sale is confirmed.
                if (WidgetStack.getInstance().getTopKind() == 5) {
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        pendingOption = (byte) result.value;
                        confirmChoice((byte) result.value);
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        layer = 101;
                    }
                    return;
                }
                // Kind 1 is the box shown over the list; confirming it goes through
                // confirmChoice(0), which asks a bound item for a quantity.
                if (WidgetStack.getInstance().getTopKind() == 1) {
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        confirmChoice((byte) 0);
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                    }
                    return;
                } else {
                    if (result.code == 0) {
                        InventoryItem item = itemList.getItem(selector.getPosition());
                        MessageBox.getAltInstance().showWithStyle(item.getTooltip().toString(), (byte) 1);
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        return;
                    }
                    if (result.code == 1) {
                        selector.setVisible(false);
                        layer = 102;
                        return;
                    }
                    // Key 6 starts a sale only while the selector reports it is not finished.
                    if (key == 6 && !selector.isFinished()) {
                        selectedTotal = (short) 0;
                        for (int i = 0; i < selector.getCells().length; i++) {
                            if (selector.getCells()[i] == 1) {
                                selectedTotal++;
                            }
                        }
                        // nothing marked: sell only the item under the cursor
                        if (selectedTotal == 0) {
                            InventoryItem item = itemList.getItem(selector.getPosition());
                            WidgetStack.getInstance().addWidget(new ClearScreen());
                            PacketRouter.getGroupState().sellDone = false;
                            NpcSprite player = UiNode.context;
                            selectedIds = new short[]{item.getId()};
                            selectedCounts = new byte[]{item.getSlot()};
                            PacketRouter.getGroupState().send(player.getKind(), player.getDirection(), (short) 1, selectedIds, selectedCounts);
                            layer = 106;
                            return;
                        }
                        // A zero count marks a free slot, so each marked cell fills the next empty
                        // index in cell order. Example: cells {0,1,0,1} give selectedTotal 2 and
                        // arrays holding items 1 and 3.
                        selectedIds = new short[selectedTotal];
                        selectedCounts = new byte[selectedTotal];
                        for (int i = 0; i < selector.getCells().length; i++) {
                            if (selector.getCells()[i] == 1) {
                                for (int j = 0; j < selectedIds.length; j++) {
                                    if (selectedCounts[j] == 0) {
                                        selectedIds[j] = itemList.getItem(i).getId();
                                        selectedCounts[j] = itemList.getItem(i).getSlot();
                                        break;
                                    }
                                }
                            }
                        }
                        // The ClearScreen stays on the stack until update() sees sellDone.
                        // sellDone is cleared before sending so an earlier reply is not taken for
                        // this one.
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        PacketRouter.getGroupState().sellDone = false;
                        NpcSprite player = UiNode.context;
                        PacketRouter.getGroupState().send(player.getKind(), player.getDirection(), selectedTotal, selectedIds, selectedCounts);
                        layer = 106;
                    }
                    return;
                }
            } else if (layer == 104) {
                // A confirmed dialog sells the item under the selector with the single count held
                // in pendingOption.
                if (result.code == 0) {
                    WidgetStack.getInstance().removeTop();
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    PacketRouter.getGroupState().sellDone = false;
                    NpcSprite player = UiNode.context;
                    InventoryItem item = itemList.getItem(selector.getPosition());
                    selectedIds = new short[]{item.getId()};
                    selectedCounts = new byte[]{pendingOption};
                    PacketRouter.getGroupState().send(player.getKind(), player.getDirection(), (short) 1, selectedIds, selectedCounts);
                    layer = 106;
                    return;
                }
                if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                    layer = 101;
                }
                return;
            } else if (layer == 103) {
                // -1 is ignored; any other key closes the result and returns to browsing.
                if (key != -1) {
                    WidgetStack.getInstance().removeTop();
                    layer = 101;
                    return;
                }
                return;
            } else if (layer != 102) {
                return;
            }
            Result navigation;
            // Navigation code 0 with value 97 or 101 opens the list only when it has items. Any
            // other code-0 value switches to mode 0 and restarts through enter(). Code 1 clears
            // the stack and falls through to pop().
            switch ((navigation = UiRenderer.navigationAction(key)).code) {
                case 0:
                    if (navigation.value == 97 || navigation.value == 101) {
                        if (itemList.getCount() > 0) {
                            layer = 101;
                            selector.setVisible(true);
                        }
                        return;
                    }

                    WidgetStack.getInstance().clear();
                    selector = null;
                    itemList = null;
                    priority = (byte) 0;
                    enter();
                    return;

                case 1:
                    WidgetStack.getInstance().clear();
                    break;

                default:
                    return;
            }
        } else if (priority == 0) {
            if (layer == 101) {
                Result result = WidgetStack.getInstance().dispatchKey(key);
                if (WidgetStack.getInstance().getTopKind() == 5) {
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        pendingOption = (byte) result.value;
                        confirmReplace((byte) result.value);
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        layer = 101;
                    }
                    return;
                }
                if (WidgetStack.getInstance().getTopKind() == 1) {
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        confirmReplace((byte) 0);
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                    }
                    return;
                } else {
                    if (result.code == 0) {
                        InventoryItem item = itemList.getItem(listScreen.getCursor());
                        // The details box shows the item's description, built with a null argument
                        // and style byte -1.
                        MessageBox.getAltInstance().showWithStyle(item.info.describe(null, (byte) -1, true).toString(), (byte) 1);
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        return;
                    } else if (result.code == 1) {
                        listScreen.setVisible(false);
                        layer = 102;
                    }
                    return;
                }
            } else if (layer == 104) {
                Result result;
                // Confirmed purchase: purchaseDone is cleared first, then command 1282 goes out
                // with a 5-byte body of kind, direction, 2-byte item id and count byte (1+1+2+1).
                if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
                    WidgetStack.getInstance().removeTop();
                    PacketRouter.getGroupState().purchaseDone = false;

                    InventoryItem item = itemList.getItem(listScreen.getCursor());

                    Connection2 connection = PacketRouter.getGroupState();
                    byte kind = UiNode.context.getKind();
                    byte dir = UiNode.context.getDirection();
                    short id = item.getId();
                    byte k = pendingOption;
                    short idCopy = id;
                    byte dirCopy = dir, kindCopy = kind;
                    Connection2 connection2 = connection;
                    Packet packet;
                    (packet = new Packet()).setCommand(1282);
                    packet.setBody(new byte[5]);
                    packet.writeByte(kindCopy);
                    packet.writeByte(dirCopy);
                    packet.writeShort(idCopy);
                    packet.writeByte(k);
                    connection2.send(packet);
                    layer = 106;
                    return;
                } else if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                    layer = 101;
                }
                return;
            } else if (layer != 102) {
                // Layer 103 returns to browsing when the private box answers 0 or 1; layer 113
                // closes the screen through pop() on either answer.
                if (layer == 103) {
                    Result result;
                    if ((result = messageBox.handleKey(key)).code != 0 && result.code != 1) {
                        return;
                    }
                    layer = 101;
                    return;
                } else if (layer == 113 && (MessageBox.getInstance().handleKey(key).code == 1 || MessageBox.getInstance().handleKey(key).code == 0)) {
                } else {
                    return;
                }
                pop();
                return;
            }
            WidgetStack.getInstance().dispatchKey(key);
            Result navigation;
            switch ((navigation = UiRenderer.navigationAction(key)).code) {
                case 0:
                    if (navigation.value == 97 || navigation.value == 101) {
                        if (itemList.getCount() > 0) {
                            layer = 101;
                            listScreen.setVisible(true);
                        }
                        return;
                    }

                    // Any other code-0 value switches to mode 1, which enter() rebuilds from the
                    // primary list.
                    WidgetStack.getInstance().clear();
                    listScreen = null;
                    itemList = null;
                    priority = (byte) 1;
                    enter();
                    return;

                case 1:
                    WidgetStack.getInstance().clear();
                    break;

                default:
                    return;
            }
        } else if (priority != 2) {
            return;
        } else if (layer == 102) {
            Result result;
            if ((result = UiRenderer.navigationAction(key)).code == 0 && itemList.getCount() > 0) {
                layer = 101;
                listScreen.setVisible(true);
            }
            if (result.code != 1) {
                return;
            }
            WidgetStack.getInstance().clear();
        } else if (layer == 101) {
            Result result = WidgetStack.getInstance().dispatchKey(key);
            // A kind-5 answer is a quantity: the confirmation is priced for that many, and
            // pendingOption keeps it for the buy command.
            if (WidgetStack.getInstance().getTopKind() == 5) {
                if (result.code == 0) {
                    WidgetStack.getInstance().removeTop();
                    MessageBox.getAltInstance().showOptions(formatCount(listScreen.getCursor(), result.value));
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    pendingOption = (byte) result.value;
                    layer = 104;
                    return;
                }
                if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                    layer = 101;
                }
                return;
            }
            if (result.code == 1) {
                listScreen.setVisible(false);
                layer = 102;
            } else if (result.code == 0) {
                InventoryItem item = itemList.getItem(listScreen.getCursor());
                // A bound lot first asks for a quantity through NumericEntry started with 1 and
                // the template id; an unbound lot goes straight to a one-unit price confirmation.
                if (item.isBound()) {
                    NumericEntry.getInstance().start(1, item.info.getTemplateId());
                    WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
                    return;
                }
                MessageBox.getAltInstance().showOptions(formatCount(listScreen.getCursor(), 1));
                WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                layer = 104;
            }
            return;
        } else if (layer == 103) {
            if (messageBox.handleKey(key).code != 0 && messageBox.handleKey(key).code != 1) {
                return;
            }
            layer = 101;
            return;
        } else if (layer == 104) {
            Result result;
            if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 0) {
                WidgetStack.getInstance().removeTop();
                Connection2 connection = session;
                byte kind = UiNode.context.getKind();
                byte dir = UiNode.context.getDirection();
                // Command 1330 sends kind, direction, the lot id from lotIds, the item id and the
                // count. The cursor indexes lotIds, prices, priceTypes and the item list alike.
                short shopId = session.lotIds[listScreen.getCursor()];
                short id = itemList.getItem(listScreen.getCursor()).getId();
                byte k = pendingOption;
                short idCopy = id;
                short shopIdCopy = shopId;
                byte dirCopy = dir, kindCopy = kind;
                Connection2 connection2 = connection;
                Packet packet;
                (packet = new Packet()).setCommand(1330);
                packet.writeByte(kindCopy);
                packet.writeByte(dirCopy);
                packet.writeShort(shopIdCopy);
                packet.writeShort(idCopy);
                packet.writeByte(k);
                connection2.send(packet);
                layer = 106;
            } else if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                layer = 101;
            }
            return;
        } else if (layer != 113 || (MessageBox.getInstance().handleKey(key).code != 1 && MessageBox.getInstance().handleKey(key).code != 0)) {
            return;
        }
        pop();
    }

    // prices of type 0 are packed as gold * 10000 + silver * 100 + copper
    private String formatCount(int index, int count) {
        // Each unit is taken from the packed price first and then multiplied by count, so units do
        // not carry: price 12345 with count 3 gives gold 3, silver 69, copper 135.
        String text = "";
        if (session.priceTypes[index] == 0) {
            int copper = count * (session.prices[index] % 100);
            int silver = count * (session.prices[index] / 100 % 100);
            int gold;
            // The first branch also covers gold with copper but no silver, passing silver as 0. If
            // every unit is 0, no branch matches and an empty string is returned.
            if ((gold = count * (session.prices[index] / 10000)) > 0 && copper > 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithGoldSilverCopper, new int[]{gold, silver, copper, count});
            } else if (gold > 0 && silver > 0 && copper == 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithGoldSilver, new int[]{gold, silver, count});
            } else if (gold > 0 && silver == 0 && copper == 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithGold, new int[]{gold, count});
            } else if (gold == 0 && silver > 0 && copper > 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithSilverCopper, new int[]{silver, copper, count});
            } else if (gold == 0 && silver > 0 && copper == 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithSilver, new int[]{silver, count});
            } else if (gold == 0 && silver == 0 && copper > 0) {
                String confirm;
                text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithCopper, new int[]{copper, count});
            }
        } else {
            // Any nonzero price type uses the gift-card text with the raw price and the count.
            String confirm;
            text = Result.fillIntArray(confirm = UiMessages.ConfirmBuyWithGiftCard, new int[]{session.prices[index], count});
        }
        return text;
    }

    /**
     * Paints the base layer by mode and layer, then the widget stack, then overlays. Mode 1 draws
     * its strip, price tag and notice and leaves the selector and dialogs to the stack. Layer 113
     * paints only the shared message box and returns before the stack.
     */
    public final void render(Graphics graphics) {
        if (priority == 1) {
            UiRenderer.drawItemStrip(graphics, layer == 102);
            Graphics graphics1 = graphics;
            TextRenderer.drawPriceTag(graphics, 0);
            UiRenderer.drawNotice(graphics);
        } else if (priority == 0) {
            if (layer == 113) {
                MessageBox.getInstance().paint(graphics);
                return;
            }
            if (layer == 100) {
                UiRenderer.drawItemStrip(graphics, false);
                UiRenderer.drawIntro(graphics);
                infoScreen.paint(graphics);
                UiRenderer.drawHeaderLeft(graphics);
            } else {
                renderMenu(graphics);
            }
        } else if (priority != 2) {
            return;
        } else if (layer == 113) {
            MessageBox.getInstance().paint(graphics);
            return;
        } else if (layer != 100) {
            renderMenu(graphics);
            UiRenderer.drawIntro(graphics);
        }
        WidgetStack.getInstance().paintAll(graphics);
        // Overlays come after the stack, so the private result box at layer 103 lands above every
        // widget. The left header is drawn while waiting: at 106 in mode 0, and at 100 or 106 in
        // mode 2.
        if (priority == 0) {
            if (layer != 106) {
                if (layer == 103) {
                    messageBox.paint(graphics);
                    return;
                }
                return;
            }
            UiRenderer.drawHeaderLeft(graphics);
        } else if (priority == 2) {
            if (layer == 103) {
                messageBox.paint(graphics);
            }
            if (layer != 100 && layer != 106) {
                return;
            }
            UiRenderer.drawHeaderLeft(graphics);
        }
    }

    /**
     * Shared base for list layers: the strip is highlighted only at layer 102, and the discount
     * caption is drawn only once reset() has built it.
     */
    private void renderMenu(Graphics graphics) {
        UiRenderer.drawItemStrip(graphics, layer == 102);
        if (tipPanel != null) {
            tipPanel.paint(graphics);
        }
        Graphics graphics1 = graphics;
        TextRenderer.drawPriceTag(graphics, 0);
        UiRenderer.drawIntro(graphics);
    }

    /**
     * ItemPainter callback for the entry at index; the layout depends on the mode.
     */
    public final void drawItem(Graphics graphics, int index, int x, int y) {
        InventoryItem item = itemList.getItem(index);
        switch (priority) {
            case 0:
                String name = item.getDisplayName();
                byte discount = session.discount;
                int durability = item.getDurability();
                int color = item.getColor();
                int posY = y;
                int posX = x;
                int value = durability;
                int zero = 0;
                byte pct = discount;
                String label = name;
                Graphics g = graphics;
                // A negative value counts as 0 before the discount is applied: value 250 at
                // discount 80 gives 250 * 80 / 100 = 200.
                if (value < 0) {
                    value = 0;
                }
                int discounted = value * pct / 100;
                int nameWidth = Utils.font.stringWidth(label);
                int basePriceWidth = Utils.font.stringWidth(UiMessages.basePrice);
                int valueWidth = TextRenderer.getWidth((byte) 0, value);
                int discountedWidth = TextRenderer.getWidth((byte) 0, discounted);
                int max;
                // The box is as wide as the longest of the name, the base-price line and the
                // current-price line. Both price lines use the base-price label width as the digit
                // offset.
                int width = Math.max(max = Math.max(nameWidth, basePriceWidth + valueWidth), basePriceWidth + discountedWidth);
                // with a discount, show both the base price and the reduced one
                if (pct < 100) {
                    BannerBox box;
                    (box = new BannerBox(3, posX, posY, width, 204)).paint(g);
                    box.drawLine(g, label, color, 0);
                    int labelX = box.getArea().x;
                    int labelY = box.getArea().y + box.getLineHeight();
                    GraphicsUtil.clipToScreen(g);
                    g.setColor(16777215);
                    g.drawString(UiMessages.basePrice, labelX, labelY, 20);
                    TextRenderer.drawDigits(g, value, labelX + basePriceWidth, labelY);
                    int currentX = box.getArea().x;
                    int currentY = box.getArea().y + (box.getLineHeight() << 1);
                    GraphicsUtil.clipToScreen(g);
                    g.setColor(16776960);
                    g.drawString(UiMessages.currentPrice, currentX, currentY, 20);
                    TextRenderer.drawDigits(g, discounted, currentX + basePriceWidth, currentY);
                } else {
                    BannerBox box;
                    (box = new BannerBox(2, posX, posY, width, 204)).paint(g);
                    box.drawLine(g, label, color, 0);
                    int labelX = box.getArea().x;
                    int labelY = box.getArea().y + box.getLineHeight();
                    GraphicsUtil.clipToScreen(g);
                    g.setColor(16777215);
                    g.drawString(UiMessages.PriceLabel, labelX, labelY, 20);
                    TextRenderer.drawDigits(g, value, labelX + basePriceWidth, labelY);
                }
                break;
            case 1:
                FramedPanel.drawValueDialog(graphics, item, x, y, true);
                break;
            case 2:
                // Lots with a required rank above 0 pass that rank to the caption, and others pass
                // 0. Price type 0 draws as currency kind 0, and any other type as kind 1.
                if (item.info.getRequiredRank() > 0) {
                    if (session.priceTypes[index] == 0) {
                        SelectableGrid.drawCaptionWithSub(graphics, item.getName(), UiMessages.PriceLabel, (byte) 0, session.prices[index], UiMessages.UnappraisedText, item.info.getRequiredRank(), x, y);
                    } else {
                        SelectableGrid.drawCaptionWithSub(graphics, item.getName(), UiMessages.PriceLabel, (byte) 1, session.prices[index], UiMessages.UnappraisedText, item.info.getRequiredRank(), x, y);
                    }
                } else if (session.priceTypes[index] == 0) {
                    SelectableGrid.drawCaptionWithSub(graphics, item.getName(), UiMessages.PriceLabel, (byte) 0, session.prices[index], UiMessages.UnappraisedText, (byte) 0, x, y);
                } else {
                    SelectableGrid.drawCaptionWithSub(graphics, item.getName(), UiMessages.PriceLabel, (byte) 1, session.prices[index], UiMessages.UnappraisedText, (byte) 0, x, y);
                    return;
                }
                break;
        }
    }
}
