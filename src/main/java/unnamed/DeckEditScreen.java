/*
 * Runs the equipment screen: a grid of equipment slots for the player, plus a list of spare items
 * opened from slot 11. Each change goes to the server as a request, and the screen waits for the
 * reply. The field layer works as the state. onKey moves it between states and sends requests.
 * update polls the reply flag of the waiting state and applies the result to Equipment,
 * PrimaryList or SecondaryList. render picks its background and overlays from the same value.
 * zOrder holds the state to go back to once the message box at layer 103 is closed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Implements ItemPainter so the spare list rows are drawn by drawItem, and ItemFilter so
 * PrimaryList.filter(this) keeps only what accepts allows.
 */
public final class DeckEditScreen extends UiNode implements ItemPainter, ItemFilter {
    /**
     * Slot menu entries, in the order onKey reads result.value in layer 101: 0 opens the item
     * selector, 1 sends the unequip request and 2 opens the detail dialog.
     */
    private String[] menuItems = {
        UiMessages.ChangeLabel,
        UiMessages.RemoveLabel,
        UiMessages.sellLabel
    };
    /**
     * These values share layer with the literals 101, 102, 103 and 107 used elsewhere; values 0 to
     * 4 belong to the spare list, which render treats as any layer below 5.
     */
    private byte stateMain = 0;
    private byte stateSelect = 1;
    private byte stateConfirm = 2;
    private byte stateSave = 3;
    private byte stateDeck = 4;
    private byte stateEquipResult = 5;
    private byte stateDialog = 7;
    private byte stateMessage = 8;
    /**
     * Built the first time slot 11 is opened and kept afterwards; it has one row per spare item,
     * plus one extra row while there is room.
     */
    private ItemList cursor;
    private ItemGridScreen slotBoard;
    /**
     * Rebuilt from the filtered inventory each time a selection starts; update reads getSelected
     * again when the reply arrives, so the selection must not change while a request is pending.
     */
    private SelectScreen itemSelector;
    private StatCalculator unitStats;
    private DetailScreen2 confirmDialog;

    /**
     * Stats are refilled and copied into the slot board's info objects on every call, before any
     * reply is handled, so the board shows current values. At most one state branch then checks
     * its reply flag. Each flag is cleared before it is used, so a reply is handled only once.
     */
    public final void update() {
        this.unitStats.fillStats();
        BattleScene2 unit = Battlefield.getInstance().getPlayer();
        ItemStat stats = this.slotBoard.getItemInfo();
        MapObject combatInfo = this.slotBoard.getItemDetail();
        stats.kind = unit.createInfo().rankId;
        stats.rank = unit.createInfo().grade;
        stats.count = unit.createInfo().level;
        // Chosen stat entries go into the combat info and are narrowed to byte or short where the
        // field needs it.
        combatInfo.x = this.unitStats.statValues[18];
        combatInfo.y = this.unitStats.statValues[19];
        combatInfo.width = this.unitStats.statValues[5];
        combatInfo.height = this.unitStats.statValues[4];
        combatInfo.kind = (byte)this.unitStats.statValues[6];
        combatInfo.offsetX = (short)this.unitStats.statValues[11];
        combatInfo.offsetY = (short)this.unitStats.statValues[12];
        combatInfo.sizeX = (short)this.unitStats.statValues[13];
        combatInfo.sizeY = (short)this.unitStats.statValues[14];
        this.slotBoard.update();
        // Layer 101 waits for the reply to command 776 only while a kind 7 widget is on top; this
        // is the same kind for which onKey ignores keys.
        if (this.layer == 101) {
            if (WidgetStack.getInstance().getTopKind() == 7 && PacketRouter.getPlayerState().hasName) {
                PacketRouter.getPlayerState().hasName = false;
                byte resultCode = PacketRouter.getPlayerState().nameKind;
                String msg = "";
                if (resultCode == 0) {
                    // On success the item is still in the selected slot, so its name and type are
                    // read before clearSlot empties the slot.
                    InventoryItem removedItem = this.slotBoard.getSlotItem(this.slotBoard.getSelectedSlot());
                    String itemName = removedItem.getDisplayName();
                    // Reply codes other than 0 and 2 leave msg as the empty string.
                    msg = Result.fillStr(UiMessages.unequippedFormat, itemName, 0);
                    byte slot = this.slotBoard.mapTypeCode(removedItem.getSocketCount());
                    Equipment.getInstance().clearSlot(slot);
                } else if (resultCode == 2) {
                    msg = UiMessages.operationFailedBagFull;
                }
                WidgetStack.getInstance().popTwo(2);
                MessageBox.getInstance().showError(msg);
                // zOrder 101 makes closing the message return focus to the slot board.
                this.zOrder = 101;
                this.layer = 103;
            }
        } else if (this.layer == this.stateEquipResult) {
            byte resultCode;
            String resultText;
            if (PacketRouter.getPlayerState().hasLevel) {
                PacketRouter.getPlayerState().hasLevel = false;
                if ((resultCode = PacketRouter.getPlayerState().kind) == 0) {
                    InventoryItem newItem = this.itemSelector.getSelected();
                    // On success the item leaves the inventory list and goes into the Equipment
                    // slot that the server reports in numericValue.
                    PrimaryList.getCurrent().removeById(newItem.getId());
                    Equipment.getInstance().setSlot(PacketRouter.getPlayerState().numericValue, (byte)1, newItem);
                    String itemName = newItem.getDisplayName();
                    resultText = Result.fillStr(UiMessages.equippedSuffixNotice, itemName, 0);
                    this.zOrder = 101;
                } else {
                    resultText = PacketRouter.getPlayerState().textValue;
                    // On failure zOrder is 107, so closing the message goes back to the selector;
                    // render keeps drawing the selector under the message in that case.
                    this.zOrder = 107;
                }
                MessageBox.getInstance().showError(resultText);
                this.layer = 103;
            }
        } else if (this.layer == this.stateConfirm) {
            byte resultCode;
            String resultText;
            if (PacketRouter.getPlayerState().hasBounds) {
                PacketRouter.getPlayerState().hasBounds = false;
                if ((resultCode = PacketRouter.getPlayerState().boundsKind) == 0) {
                    InventoryItem selected = this.itemSelector.getSelected();
                    PrimaryList.getCurrent().removeById(selected.getId());
                    // The item takes the position the server gives in boundsValue; the total is
                    // recalculated before the room check below.
                    selected.setSlot(PacketRouter.getPlayerState().boundsValue);
                    SecondaryList.getCurrent().addItem(selected);
                    resultText = Result.fillStr(UiMessages.equippedSuffixNotice, selected.getDisplayName(), 0);
                    SecondaryList.getCurrent().recalculateTotal();
                    // A row is added only while room remains, so the add row survives. Example,
                    // assuming total matches count, capacity 3: before adding, 2 items make 3
                    // rows. After adding, total 3 is not below 3, so no row is added and the last
                    // row now shows the new item.
                    if (SecondaryList.getCurrent().getTotal() < SecondaryList.getCurrent().getCapacity()) {
                        this.cursor.addItem();
                    }
                } else if (resultCode == 3) {
                    resultText = UiMessages.levelNotReached;
                } else if (resultCode == 4) {
                    resultText = UiMessages.spareWatchFinished;
                } else if (resultCode == 5) {
                    resultText = UiMessages.cannotEquipUnappraised;
                } else if (resultCode == 6) {
                    resultText = UiMessages.itemSingleEquipOnly;
                } else {
                    // Codes without their own message show the number through the "option = {0}"
                    // pattern.
                    resultText = Result.fillInt("option = {0}", resultCode, 0);
                }
                // The list goes back on the stack with the message box above it; stateDeck removes
                // the message on a code 1 result and returns to layer 0.
                WidgetStack.getInstance().addWidget(this.cursor);
                MessageBox.getInstance().showError(resultText);
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                this.layer = this.stateDeck;
            }
        } else if (this.layer == this.stateSave) {
            if (PacketRouter.getPlayerState().hasPosition) {
                PacketRouter.getPlayerState().hasPosition = false;
                byte resultCode = PacketRouter.getPlayerState().positionKind;
                StringBuffer noticeBuf = new StringBuffer();
                if (resultCode == 0) {
                    // Reads the item at the same cursor index used when the request was sent, so
                    // the cursor must not move while waiting.
                    InventoryItem removed = SecondaryList.getCurrent().getItem((int)this.cursor.getCursor());
                    SecondaryList.getCurrent().removeById(removed.getId());
                    noticeBuf.append("[");
                    noticeBuf.append(removed.getDisplayName());
                    noticeBuf.append(UiMessages.unequippedSuffix);
                    // Example: 3 items with capacity 5 give 4 rows; after removal the count is 2,
                    // and 3 < 4 drops a row, leaving 2 items plus the add row. For a full list of
                    // 3 at capacity 3, 3 < 3 fails, so 3 rows stay and the last one becomes the
                    // add row.
                    if (SecondaryList.getCurrent().getCount() + 1 < this.cursor.getItemCount()) {
                        this.cursor.removeItem();
                    }
                } else if (resultCode == 2) {
                    noticeBuf.append(UiMessages.operationFailedBagFullRetry);
                } else {
                    noticeBuf.append(new StringBuffer("option = ").append(
                        resultCode
                    ).toString());
                }
                WidgetStack.getInstance().popTwo(2);
                MessageBox.getInstance().showError(noticeBuf.toString());
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                this.layer = this.stateDeck;
            }
        } else if (this.layer == this.stateMessage) {
            ChatPacket chatPkt = PacketRouter.getNpcState();
            if (chatPkt.hasChatSender) {
                chatPkt.hasChatSender = false;
                // An empty notice changes no text, but the message box is still pushed and layer
                // 103 still entered.
                if (chatPkt.noticeName.length() > 0) {
                    MessageBox.getInstance().showError(chatPkt.noticeName);
                    chatPkt.noticeName = null;
                }
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                this.zOrder = 101;
                this.layer = 103;
            }
        }
    }

    /**
     * Starts from an empty widget stack, builds stats and the slot board from the current player
     * and Equipment, sets the tab items and page 2, and puts focus on the tab bar (layer 102).
     */
    public final void enter() {
        SkillPanel.isOpen = false;
        WidgetStack.getInstance().clear();
        AudioManager.getInstance().setEnabled(true);
        BattleScene2 player = Battlefield.getInstance().getPlayer();
        this.unitStats = new StatCalculator(player);
        this.unitStats.fillStats();
        ItemStat primaryInfo = new ItemStat();
        primaryInfo.id = player.getZoneIndex();
        primaryInfo.name = player.createInfo().name;
        primaryInfo.count = player.createInfo().level;
        MapObject secondaryInfo = new MapObject();
        this.slotBoard = new ItemGridScreen(Equipment.getInstance(), primaryInfo, secondaryInfo);
        UiRenderer.setItems(ItemScreen2.commandIds);
        UiRenderer.setPage(2);
        this.layer = 102;
    }

    /**
     * Every key first goes to the widget stack. Only the branch for the current layer uses the
     * result: code 0 acts on result.value or the current selection, and code 1 usually removes the
     * top widget or steps back.
     */
    public final void onKey(int keyCode) {
        Result result = WidgetStack.getInstance().dispatchKey(keyCode);
        Result nav;
        if (this.layer == 102) {
            // Checked before the tab bar sees the key, so this key leaves the screen at once.
            if (MenuScreen.getByteForCode(keyCode) == 2) {
                this.pop();
                return;
            }
            nav = UiRenderer.navigationAction(keyCode);
            if (nav.code == 1) {
                // References and widgets are dropped before pop so nothing from this screen stays
                // on the shared stack.
                this.cursor = null;
                this.slotBoard = null;
                this.itemSelector = null;
                this.unitStats = null;
                WidgetStack.getInstance().clear();
                this.pop();
            } else if (nav.code == 0) {
                // Values 101 and 97 both focus the slot board; 98 and 99 clear the stack and
                // forward to the item or skill screen.
                if (nav.value == 101 || nav.value == 97) {
                    this.layer = 101;
                } else if (nav.value == 98) {
                    WidgetStack.getInstance().clear();
                    this.forward(new ItemScreen2());
                } else if (nav.value == 99) {
                    WidgetStack.getInstance().clear();
                    this.forward(new SkillScreen((byte)0));
                }
            }
        } else if (this.layer == 101) {
            // Keys are ignored while a kind 7 widget is on top; update ends that wait when the
            // reply arrives.
            if (WidgetStack.getInstance().getTopKind() == 7) {
                return;
            }
            if (WidgetStack.getInstance().getTopKind() == 2) {
                if (result.code == 0) {
                    if (result.value == 0) {
                        WidgetStack.getInstance().popTwo(2);
                        this.itemSelector = new SelectScreen(PrimaryList.getCurrent().filter(this));
                        this.layer = 107;
                    } else if (result.value == 1) {
                        InventoryItem selected = this.slotBoard.getSlotItem(this.slotBoard.getSelectedSlot());
                        WidgetStack.getInstance().removeTop();
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        // The flag is cleared before sending, so only a reply to this request ends
                        // the wait in update.
                        PacketRouter.getPlayerState().hasName = false;
                        byte slot = this.slotBoard.mapTypeCode(selected.getSocketCount());
                        // When mapTypeCode gives 2 for an item of socket type 1, slot 1 is sent
                        // instead.
                        if (slot == 2 && selected.getSocketCount() == 1) {
                            slot = 1;
                        }
                        // ask the server to take the item off the selected slot
                        Connection2 conn = PacketRouter.getPlayerState();
                        Packet pkt = new Packet();
                        pkt.setCommand(776);
                        pkt.setBody(new byte[3]);
                        pkt.writeByte(slot);
                        conn.send(pkt);
                    } else if (result.value == 2) {
                        this.confirmDialog = new DetailScreen2();
                        InventoryItem selected2 = this.slotBoard.getSlotItem(this.slotBoard.getSelectedSlot());
                        this.confirmDialog.setMode((byte)1);
                        this.confirmDialog.setTarget(selected2);
                        // Layer 7 hands keys to confirmDialog; accepting there moves on to
                        // stateMessage.
                        WidgetStack.getInstance().popTwo(2);
                        this.layer = this.stateDialog;
                    }
                } else if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                }
            } else if (WidgetStack.getInstance().getTopKind() == 1) {
                // With a kind 1 widget on top, code 0 opens the slot menu above it and code 1
                // removes it.
                if (result.code == 0) {
                    NumberedMenu menu = NumberedMenu.getMainInstance();
                    String[] items = this.menuItems;
                    menu.showItems(items, -1, -1);
                    WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                } else if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                }
            } else if (keyCode == 21 || keyCode == 5) {
                // Slot 11 holds no single item; it opens the spare list instead.
                if (this.slotBoard.getSelectedSlot() == 11) {
                    if (this.cursor == null) {
                        this.cursor = new ItemList();
                        SecondaryList.getCurrent().recalculateTotal();
                    }
                    int total = SecondaryList.getCurrent().getTotal();
                    short limit = SecondaryList.getCurrent().getCapacity();
                    short cur = SecondaryList.getCurrent().getCount();
                    // Rows are count + 1 while total is under capacity; the extra row has index
                    // equal to count, and drawItem paints it as a label. Example: 2 items with
                    // capacity 4 give 3 rows.
                    this.cursor.setup((total < limit) ? (cur + 1) : cur);
                    this.cursor.setItemPainter(this);
                    WidgetStack.getInstance().addWidget(this.cursor);
                    this.layer = 0;
                    return;
                }
                InventoryItem selected = this.slotBoard.getSlotItem(this.slotBoard.getSelectedSlot());
                // A filled slot shows its description; an empty slot goes straight to the filtered
                // selector.
                if (selected != null) {
                    DescriptionBlock descBlock = this.slotBoard.getCharacter().getExtra();
                    byte filterType = this.slotBoard.mapTypeCode(selected.getSocketCount());
                    MessageBox.getAltInstance().showWithStyle(selected.info.describe(descBlock, filterType, false).toString(), (byte)1);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                } else {
                    this.itemSelector = new SelectScreen(PrimaryList.getCurrent().filter(this));
                    this.layer = 107;
                }
            } else if (keyCode == 22) {
                this.layer = 102;
            } else if (keyCode == 3 & this.slotBoard.getSelectedSlot() % 6 == 0) {
                this.layer = 102;
            } else {
                this.slotBoard.handleInput(keyCode);
            }
        } else if (this.layer == 107) {
            // Code 0 sends the equip request with the item id and its mapped slot, then waits in
            // stateEquipResult; code 1 goes back to the board.
            if ((nav = this.itemSelector.handleInput(keyCode)).code == 0) {
                InventoryItem toEquip = this.itemSelector.getSelected();
                PacketRouter.getPlayerState().hasLevel = false;
                byte slot = this.slotBoard.mapTypeCode(toEquip.getSocketCount());
                PacketRouter.getPlayerState().sendTriple((byte)0, toEquip.getId(), slot);
                this.layer = this.stateEquipResult;
            }
            if (nav.code == 1) {
                this.layer = 101;
            }
        } else if (this.layer == 103) {
            // Closing the message restores the state saved in zOrder.
            nav = MessageBox.getInstance().handleKey(keyCode);
            if (nav.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = this.zOrder;
            }
        } else if (this.layer == this.stateDeck) {
            if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = 0;
            }
        } else if (this.layer == 0) {
            if (WidgetStack.getInstance().getTopKind() == 2) {
                if (result.code == 0) {
                    WidgetStack.getInstance().removeTop();
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    InventoryItem toSell = SecondaryList.getCurrent().getItem((int)this.cursor.getCursor());
                    PacketRouter.getPlayerState().hasPosition = false;
                    // The item under the cursor is read here and again in update when the reply
                    // comes.
                    short itemId = toSell.getId();
                    // ask the server to take the chosen spare item off
                    Connection2 conn = PacketRouter.getPlayerState();
                    Packet pkt = new Packet();
                    pkt.setCommand(788);
                    pkt.setBody(new byte[2]);
                    pkt.writeShort(itemId);
                    conn.send(pkt);
                    this.layer = this.stateSave;
                } else if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                }
            } else if (WidgetStack.getInstance().getTopKind() == 1) {
                if (result.code == 0) {
                    NumberedMenu menu = NumberedMenu.getMainInstance();
                    // This menu offers only removal, so code 0 from it always sends command 788.
                    String[] removeOnly = {
                        UiMessages.RemoveLabel
                    };
                    menu.showItems(removeOnly, -1, -1);
                    WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                } else if (result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                }
            } else if (result.code == 0) {
                SecondaryList.getCurrent().recalculateTotal();
                // The last row acts as the add row only while total is under capacity. The
                // selector is built while layer is still 0, so accepts keeps only items with code
                // 400.
                if (this.cursor.getCursor() == this.cursor.getItemCount() - 1 && SecondaryList.getCurrent().getTotal() < SecondaryList.getCurrent().getCapacity()) {
                    this.itemSelector = new SelectScreen(PrimaryList.getCurrent().filter(this));
                    WidgetStack.getInstance().removeTop();
                    this.layer = this.stateSelect;
                } else {
                    InventoryItem selected = SecondaryList.getCurrent().getItem((int)this.cursor.getCursor());
                    MessageBox.getAltInstance().showWithStyle(selected.getTooltip().toString(), (byte)1);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                }
            } else if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.layer = 101;
            }
        } else if (this.layer == this.stateSelect) {
            // Code 0 sends the chosen id and waits in stateConfirm; code 1 puts the list back and
            // returns to layer 0.
            if ((result = this.itemSelector.handleInput(keyCode)).code == 0) {
                InventoryItem selected = this.itemSelector.getSelected();
                PacketRouter.getPlayerState().hasBounds = false;
                PacketRouter.getPlayerState().sendShort(selected.getId());
                this.layer = this.stateConfirm;
            }
            if (result.code == 1) {
                WidgetStack.getInstance().addWidget(this.cursor);
                this.layer = 0;
            }
        } else if (this.layer == this.stateDialog) {
            nav = this.confirmDialog.handleInput(keyCode);
            if (nav.code == 0) {
                this.layer = this.stateMessage;
            } else if (nav.code == 1) {
                this.layer = 101;
            }
        }
    }

    /**
     * Selector states (107, stateEquipResult, and a message returning to 107) draw only the item
     * strip behind them. Spare list states below 5 draw the header sprite and intro. All other
     * states draw the strip and the slot board, with the board cursor shown only in 101. Widgets
     * come next, then a per-layer overlay on top.
     */
    public final void render(Graphics g) {
        if (this.layer == 107 || this.layer == 103 && this.zOrder == 107 || this.layer == this.stateEquipResult) {
            UiRenderer.drawItemStrip(g, this.layer == 102);
        } else {
            if (this.layer < 5) {
                UiRenderer.drawHeaderSprite(g, UiAssets.getCaption(), 3);
                UiRenderer.drawIntro(g);
            } else {
                UiRenderer.drawItemStrip(g, this.layer == 102);
                this.slotBoard.setCursorVisible(this.layer == 101);
                this.slotBoard.render(g);
            }
        }
        WidgetStack.getInstance().paintAll(g);
        if (this.layer == 107 || this.layer == this.stateSelect) {
            this.itemSelector.render(g);
        } else if (this.layer == this.stateEquipResult || this.layer == this.stateConfirm) {
            this.itemSelector.render(g);
            UiRenderer.drawHeaderLeft(g);
        } else if (this.layer == 103) {
            if (this.zOrder == 107) {
                this.itemSelector.render(g);
            }
            MessageBox.getInstance().paint(g);
        } else if (this.layer == this.stateDialog) {
            this.confirmDialog.render(g);
        } else if (this.layer == this.stateMessage) {
            this.confirmDialog.render(g);
            UiRenderer.drawHeaderLeft(g);
        }
    }

    /**
     * The answer depends on layer at call time. From the spare list (layer 0), only item code 400
     * passes. Otherwise only equippable items whose socket type fits the selected slot pass. Slot
     * 11 and any unlisted slot accept nothing.
     */
    public final boolean accepts(InventoryItem item) {
        if (this.layer == 0) {
            if (item.getItemCode() == 400) {
                return true;
            }
            return false;
        } else if (item.info.isEquippable()) {
            byte type = item.getSocketCount();
            // each slot of the board takes only its own item types
            switch (this.slotBoard.getSelectedSlot()) {
                case 1: {
                    if (type == 11) {
                        return true;
                    }
                    break;
                }
                case 0: {
                    if (type == 5) {
                        return true;
                    }
                    break;
                }
                case 5: {
                    if (type == 8) {
                        return true;
                    }
                    break;
                }
                case 2: {
                    if (type == 4) {
                        return true;
                    }
                    break;
                }
                case 4: {
                    if (type == 1) {
                        return true;
                    }
                    if (type == 2) {
                        return true;
                    }
                    break;
                }
                case 10: {
                    if (type == 3) {
                        return true;
                    }
                    break;
                }
                case 8:
                case 9: {
                    if (type == 9) {
                        return true;
                    }
                    if (type == 10) {
                        return true;
                    }
                    break;
                }
                case 3: {
                    if (type == 6) {
                        return true;
                    }
                    break;
                }
                case 7: {
                    if (type == 12) {
                        return true;
                    }
                    break;
                }
                case 6: {
                    if (type == 7) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Called by the spare list for each visible row. The row with index equal to SecondaryList's
     * count is the add row, drawn as a label in white (16777215). Other rows draw the icon at x +
     * 14 and the name at x + 35 in the item's colour. Text is centred on y by half the font
     * height, with anchor 20 (TOP | LEFT).
     */
    public final void drawItem(Graphics g, int index, int x, int y) {
        if (index == SecondaryList.getCurrent().getCount()) {
            GraphicsUtil.drawStringClipped(g, UiMessages.spareWatchLabel, x + 35, y - Utils.fontHeight / 2, 20, 16777215);
        } else {
            InventoryItem item = SecondaryList.getCurrent().getItem(index);
            item.draw(g, x + 14, y, true);
            GraphicsUtil.drawStringClipped(g, item.getDisplayName(), x + 35, y - Utils.fontHeight / 2, 20, item.getColor());
        }
    }
}
