/*
 * Runs the inventory screen. A command strip (layer 102) leads to a paged item list (101). Picking
 * an item shows its tooltip, and confirming again opens an option menu (105) built from the item's
 * properties. Each option either asks for confirmation (104), opens a sub-screen, or sends a
 * request through PacketRouter and waits in a numbered state. onKey clears a reply flag before
 * each request, and update polls that flag each frame, applies the reply to PrimaryList,
 * SecondaryList or Equipment, and parks in 103 behind a MessageBox. Both paths share the list
 * cursor, itemId and optionCodes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemScreen2 extends UiNode implements ItemFilter {

    /**
     * Waiting states. onKey and render also use 9 to 15 as plain literals with the same values, so
     * a changed number must be changed in both places.
     */
    private byte stateEquip = 2;
    private byte stateSell = 4;
    private byte stateDialogOpen = 6;
    private byte stateSelectPanel = 7;
    private byte stateMessage = 8;
    private byte stateUseResult = 9;
    private byte stateOptionA = 10;
    private byte stateOptionB = 11;
    private byte stateTrade = 12;
    private byte stateTarget = 13;
    private byte stateConfirmSwap = 14;
    private byte stateConfirmTarget = 15;
    /**
     * Handed to UiRenderer.setItems in enter to fill the command strip.
     */
    public static final byte[] commandIds = new byte[] { 18, 20, 21, 19 };
    /**
     * Indexed by option code, not by menu row: code 0 takes the first entry and code 12 the last.
     * Code 8 has an empty label and no action.
     */
    private final String[] optionLabels = new String[] { UiMessages.discardLabel, UiMessages.sellLabel,
            UiMessages.appraiseLabel, UiMessages.useLabel, UiMessages.equipLabel, UiMessages.equipLabel,
            UiMessages.openLabel, UiMessages.searchLabel, "", UiMessages.useLabel, UiMessages.questLabel,
            UiMessages.decomposeLabel, UiMessages.unequipLabel };
    /**
     * Labels of the open option menu: row i is optionLabels[optionCodes[i]].
     */
    private String[] activeLabels;
    /**
     * Maps each option menu row back to its option code. It is sized 10, and at most 8 codes can
     * be added for one item.
     */
    private int[] optionCodes;
    private int optionCount;
    /**
     * Its cursor position picks the item that every action works on. It is read again at each step
     * rather than stored.
     */
    private PagedMenu itemList;
    private Inventory inventory;
    /**
     * Picker over targetBag, the items that accepts lets through, used by option 7.
     */
    private SelectScreen targeter;
    private Inventory targetBag;
    /**
     * Count taken from the item's slot value or from the numeric entry. It is sent with the
     * request and reused by update to reduce the entry when the reply arrives.
     */
    private byte equipSlot;
    private DetailScreen2 dialog;
    /**
     * Id of the item whose tooltip was last shown or queried. dropItemsAbove searches the list for
     * it.
     */
    private short itemId;
    /**
     * Which confirmation is open in layer 104: 0 discard, 2 use, 3 decompose, 4 unequip.
     */
    private byte pendingAction;
    /**
     * Sub-screen that owns input, drawing and ticking while layer is 111.
     */
    private GameScreen battle;
    /**
     * Player state captured in enter. update watches its hasOwner flag to reload the list.
     */
    private ScenePacket session;

    @Override
    public final void update() {
        // Each branch polls one reply flag. Until that flag is set nothing happens, so the screen
        // waits in the state across frames.
        if (layer == stateEquip) {
            if (PacketRouter.getPlayerState().hasFlag) {
                StringBuffer buffer = new StringBuffer();
                // Reduces the entry at the cursor by the count sent from onKey, then passes the
                // new count to setPosition.
                PrimaryList.getCurrent().reduceAt(this.itemList.getPosition(), this.equipSlot);
                this.itemList.setPosition(PrimaryList.getCurrent().getCount());
                buffer.append(UiMessages.itemDiscarded);
                MessageBox.getInstance().showError(buffer.toString());
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateDialogOpen) {
            // Removes the ClearScreen pushed by showIntro and rebuilds the list over the current
            // PrimaryList before reporting.
            if (PacketRouter.getPlayerState().hasOwner) {
                PacketRouter.getPlayerState().hasOwner = false;
                WidgetStack.getInstance().removeTop();
                this.inventory = PrimaryList.getCurrent();
                this.itemList = new PagedMenu(this.inventory, true, PrimaryList.getCurrent().getCapacity(), (byte) 0,
                        false);
                StringBuffer buffer;
                (buffer = new StringBuffer()).append(UiMessages.sortComplete);
                MessageBox.getInstance().showError(buffer.toString());
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateMessage) {
            ChatPacket chat;
            // An empty noticeName shows the box with whatever text it last held.
            if ((chat = PacketRouter.getNpcState()).hasChatSender) {
                chat.hasChatSender = false;
                if (chat.noticeName.length() > 0) {
                    MessageBox.getInstance().showError(chat.noticeName);
                    chat.noticeName = null;
                }
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateUseResult) {
            ScenePacket scene;
            if ((scene = PacketRouter.getPlayerState()).hasSlots) {
                scene.hasSlots = false;
                // Result 0 replaces the item with the received one and shows its tooltip. Codes 1
                // to 3 pick an error text, and any other code shows an empty box.
                byte resultCode = scene.slotKind;
                StringBuffer buffer = new StringBuffer();
                if (resultCode == 0) {
                    PrimaryList.getCurrent().replaceById(this.itemId, scene.defaultItem);
                    this.dropItemsAbove();
                    // Taken before scene.clear() runs, so the tooltip comes from the received
                    // item.
                    StringBuffer buffer1 = scene.defaultItem.getTooltip();
                    scene.clear();
                    MessageBox.getAltInstance().showWithStyle(buffer1.toString(), (byte) 1);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    // Returns to 101 with the tooltip on top, the same stage as right after
                    // picking an item in the list.
                    layer = 101;
                } else {
                    if (resultCode == 1) {
                        buffer.append(UiMessages.itemPositionMissing);
                    } else if (resultCode == 2) {
                        buffer.append(UiMessages.itemNoAppraisalNeeded);
                    } else if (resultCode == 3) {
                        buffer.append(UiMessages.needAppraisalScroll);
                    }
                    MessageBox.getInstance().showWithMode(buffer.toString(), (byte) 1);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                }
            }
        } else if (layer == stateOptionA) {
            if (PacketRouter.getPlayerState().hasLevel) {
                PacketRouter.getPlayerState().hasLevel = false;
                byte code;
                String text;
                // Kind 0 takes the item at the cursor out of PrimaryList and puts it into
                // Equipment slot numericValue. Any other kind shows the server's text.
                if ((code = PacketRouter.getPlayerState().kind) == 0) {
                    InventoryItem item = this.inventory.getItem(this.itemList.getPosition());
                    PrimaryList.getCurrent().removeById(item.getId());
                    Equipment.getInstance().setSlot(PacketRouter.getPlayerState().numericValue, (byte) 1, item);
                    text = Result.fillStr(UiMessages.equippedNoticeFormat, item.getDisplayName(), 0);
                } else {
                    text = PacketRouter.getPlayerState().textValue;
                    PacketRouter.getPlayerState().clear();
                }
                MessageBox.getInstance().showError(text);
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateOptionB) {
            if (PacketRouter.getPlayerState().hasBounds) {
                PacketRouter.getPlayerState().hasBounds = false;
                byte code;
                String text;
                // Kind 0 moves the item to SecondaryList with its slot set from boundsValue. Kinds
                // 3 to 6 have fixed texts, and any other kind is shown by number, e.g. kind 7
                // shows "option = 7".
                if ((code = PacketRouter.getPlayerState().boundsKind) == 0) {
                    InventoryItem item = this.inventory.getItem(this.itemList.getPosition());
                    PrimaryList.getCurrent().removeById(item.getId());
                    item.setSlot(PacketRouter.getPlayerState().boundsValue);
                    SecondaryList.getCurrent().addItem(item);
                    text = Result.fillStr(UiMessages.equippedNoticeFormat, item.getDisplayName(), 0);
                } else {
                    if (code == 3) {
                        text = UiMessages.levelNotReached;
                    } else if (code == 4) {
                        text = UiMessages.spareWatchEmpty;
                    } else if (code == 5) {
                        text = UiMessages.cannotEquipUnappraised;
                    } else if (code == 6) {
                        text = UiMessages.itemSingleEquipOnly;
                    } else {
                        text = Result.fillInt("option = {0}", code, 0);
                    }
                }

                MessageBox.getInstance().showError(text);
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateTrade) {
            // These four checks are separate ifs, not else-ifs, so several replies can be handled
            // in one frame. Each one rewrites the box text and pushes the box.
            if (PacketRouter.getPlayerState().hasDescription) {
                PacketRouter.getPlayerState().hasDescription = false;
                MessageBox.getInstance().showError(PacketRouter.getPlayerState().description);
                PacketRouter.getPlayerState().clear();
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }

            if (PacketRouter.getPlayerState().hasLabel) {
                PacketRouter.getPlayerState().hasLabel = false;
                this.inventory = PrimaryList.getCurrent();
                MessageBox.getInstance().showError(PacketRouter.getPlayerState().label);
                PacketRouter.getPlayerState().clear();
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }

            if (PacketRouter.getMinimapState().hasTitle) {
                PacketRouter.getMinimapState().hasTitle = false;
                MessageBox.getInstance().showError(PacketRouter.getMinimapState().title);
                PacketRouter.getMinimapState().clear();
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }

            if (PacketRouter.getMinimapState().hasHint) {
                PacketRouter.getMinimapState().hasHint = false;
                MessageBox.getInstance().showError(PacketRouter.getMinimapState().hint);
                PacketRouter.getMinimapState().clear();
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == stateConfirmSwap) {
            ItemUpdatePacket itemUpdate;
            if ((itemUpdate = PacketRouter.getMinimapState()).hasRank) {
                itemUpdate.hasRank = false;
                // Only kind 0 carries an updated item, which replaces the entry with the same id.
                // The text is shown in every case.
                if (itemUpdate.rankKind == 0) {
                    this.inventory.replaceById(itemUpdate.rankSource.getId(), itemUpdate.rankSource);
                }
                MessageBox.getInstance().showError(itemUpdate.rankValue);
                itemUpdate.clear();
                WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                layer = 103;
            }
        } else if (layer == 101 || layer == 105 || layer == 111) {
            // While the list, the option menu or the battle is active, setPosition gets the
            // current count every frame.
            this.itemList.setPosition(this.inventory.getCount());
        }

        // In 101 the cursor is pulled back to itemId only while a kind-1 widget is on top. In 104
        // and 105 this happens every frame. E.g. in layer 101 with no widget on top, the cursor
        // does not move.
        if (layer == 101 ? WidgetStack.getInstance().getTopKind() == 1 : layer == 105 || layer == 104) {
            this.dropItemsAbove();
        }

        if (layer == 111) {
            this.battle.update();
        }

        // Checked in every layer. Only ownerKind 1 resets the list onto the current PrimaryList.
        if (this.session.hasOwner) {
            this.session.hasOwner = false;
            if (this.session.ownerKind == 1) {
                this.itemList.reset(PrimaryList.getCurrent(), PrimaryList.getCurrent().getCapacity());
            }
        }

    }

    /**
     * Steps the list cursor down one cell at a time until it sits on the entry whose id is itemId,
     * or until it reaches 0. E.g. a cursor at 5 with itemId at index 3 checks 5, then 4, then 3,
     * and stops. Position 0 itself is never compared. The loop ends only if setCell lowers what
     * getPosition returns.
     */
    private void dropItemsAbove() {
        while (this.itemList.getPosition() > 0) {
            int index = this.itemList.getPosition();
            if (this.inventory.getItem(index).getId() == this.itemId) {
                break;
            }
            this.itemList.setCell(index - 1);
        }

    }

    /**
     * Clears the WidgetStack and fills the command strip. Points the list at the current
     * PrimaryList but keeps it hidden until a strip command opens it, then starts in the command
     * strip, layer 102.
     */
    @Override
    public final void enter() {
        SkillPanel.isOpen = false;
        this.session = PacketRouter.getPlayerState();
        AudioManager.getInstance().setEnabled(true);
        WidgetStack.getInstance().clear();
        UiRenderer.setItems(commandIds);
        UiRenderer.setPage(1);
        this.inventory = PrimaryList.getCurrent();
        this.itemList = new PagedMenu(this.inventory, true, PrimaryList.getCurrent().getCapacity(), (byte) 0, false);
        this.itemList.setVisible(false);
        // Clears any earlier reload signal so that update does not reset the fresh list on the
        // first frame.
        this.session.hasOwner = false;
        UiRenderer.showNotice(Result.fillStrings(UiMessages.selectInstruction,
                new String[] { GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.helpLabel }));
        layer = 102;
    }

    /**
     * In layer 111 every key goes to the battle sub-screen. Otherwise the WidgetStack top gets the
     * key first, and its result drives the current layer's branch: code 0 is treated as accept and
     * 1 as back.
     */
    @Override
    public final void onKey(int key) {
        Result result;
        Result topResult;

        if (layer == 111) {
            if ((result = this.battle.handleInput(key)).code == 0 || result.code == 1) {
                this.switchToList((byte) 101);
            }
            return;
        }

        // Dispatched before the layer checks so that a dialog on top consumes the key. The result
        // is reused by layers 101, 103, 104, 105 and stateSell.
        topResult = WidgetStack.getInstance().dispatchKey(key);

        if (layer == 102) {
            // A key that MenuScreen maps to 1 leaves the screen at once, without clearing the
            // WidgetStack.
            if (MenuScreen.getByteForCode(key) == 1) {
                this.pop();
                return;
            }
            if ((result = UiRenderer.navigationAction(key)).code == 1) {
                WidgetStack.getInstance().clear();
                this.pop();
                return;
            }

            if (result.code == 0) {
                // Values 0x65 and 0x61 both open the list. 0x62 and 0x63 clear the widgets and go
                // forward to other screens.
                if (result.value == 0x65 || result.value == 0x61) {
                    this.itemList.setVisible(true);
                    layer = 101;
                    return;
                }

                if (result.value == 0x62) {
                    WidgetStack.getInstance().clear();
                    this.forward(new CharacterScreen());
                    return;
                }

                if (result.value == 0x63) {
                    WidgetStack.getInstance().clear();
                    this.forward(new DeckEditScreen());
                    return;
                }

            } else if (key == 11) {
                this.showIntro();
                return;
            }
        } else if (layer == 101) {
            InventoryItem item;
            // A kind-1 widget on top is the tooltip shown when an item was picked. Accept builds
            // the option menu and back removes the tooltip.
            if (WidgetStack.getInstance().getTopKind() == 1) {
                if (topResult.code == 0) {
                    // With an empty inventory, accept does nothing.
                    if (PrimaryList.getCurrent().getCount() > 0) {
                        this.itemList.setVisible(false);
                        this.optionCount = 0;
                        item = PrimaryList.getCurrent().getItem(this.itemList.getPosition());
                        // Codes are added in menu order, so a row index maps straight back through
                        // optionCodes. E.g. an item with trade flag 0 and category 1, at full
                        // durability, upgrade level other than 1, not decomposable, with no
                        // effects and not equippable, gets codes 2, 3, 1, shown as appraise, use,
                        // sell.
                        this.optionCodes = new int[10];
                        if (item.info.getTradeFlag() == 0) {
                            this.optionCodes[this.optionCount++] = 2;
                        }

                        // At most one of codes 3, 6, 5, 4 or 9 is added, tested in this order. A
                        // category that is not 1, 2 or 3 on a non-special item adds none.
                        if (item.info.getCategory() == 1) {
                            this.optionCodes[this.optionCount++] = 3;
                        } else if (item.getItemCode() == 900) {
                            this.optionCodes[this.optionCount++] = 6;
                        } else if (item.info.isSpecial()) {
                            if (item.getItemCode() == 0x190) {
                                this.optionCodes[this.optionCount++] = 5;
                            } else {
                                this.optionCodes[this.optionCount++] = 4;
                            }
                        } else {
                            if (item.info.getCategory() == 2 || item.info.getCategory() == 3) {
                                this.optionCodes[this.optionCount++] = 9;
                            }
                        }

                        // Code 7 appears only while durability is below its maximum.
                        if (item.info.getCurrentDurability() < item.info.getMaxDurability()) {
                            this.optionCodes[this.optionCount++] = 7;
                        }

                        if (item.info.getUpgradeLevel() == 1) {
                            this.optionCodes[this.optionCount++] = 10;
                        }

                        // Code 1 is added for every item.
                        this.optionCodes[this.optionCount++] = 1;
                        // Only some item codes of kinds other than 0 and 5 can be decomposed
                        byte kindCode;
                        boolean decomposable;
                        if ((kindCode = item.info.getKindCode()) != 0 && kindCode != 5) {
                            switch (item.getItemCode()) {
                                case 100:
                                case 200:
                                case 300:
                                case 400:
                                case 500:
                                    decomposable = true;
                                    break;
                                default:
                                    decomposable = false;
                                    break;
                            }
                        } else {
                            decomposable = false;
                        }

                        if (decomposable) {
                            this.optionCodes[this.optionCount++] = 11;
                        }

                        ChoiceTable stats;
                        // A null or empty effect table adds no code 12.
                        if ((stats = item.info.getEffectTable()) != null && stats.getCount() > 0) {
                            this.optionCodes[this.optionCount++] = 12;
                        }

                        if (item.info.isEquippable()) {
                            this.optionCodes[this.optionCount++] = 0;
                        }

                        this.activeLabels = new String[this.optionCount];

                        for (int i = 0; i < this.optionCount; ++i) {
                            this.activeLabels[i] = this.optionLabels[this.optionCodes[i]];
                        }

                        NumberedMenu menu = NumberedMenu.getMainInstance();
                        String[] labels = this.activeLabels;
                        menu.showItems(labels, -1, -1);
                        WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                        // The menu sits above the tooltip, so both widgets are on the stack while
                        // in layer 105.
                        layer = 105;
                        return;
                    }
                } else if (topResult.code == 1) {
                    WidgetStack.getInstance().removeTop();
                    this.itemList.setVisible(true);
                    return;
                }
            } else if ((topResult = this.itemList.handleKey(key)).code == 0) {
                this.itemList.setVisible(false);
                item = this.inventory.getItem(this.itemList.getPosition());
                this.itemId = item.getId();
                StringBuffer buffer = item.getTooltip();
                MessageBox.getAltInstance().showWithStyle(buffer.toString(), (byte) 1);
                WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                return;
            } else if (topResult.code == 1) {
                layer = 102;
                return;
            } else if (key == 11) {
                this.showIntro();
                return;
            }
        } else if (layer == 105) {
            InventoryItem item;
            // Back removes only the menu. The tooltip stays on top and the list stays hidden,
            // which returns the user to the tooltip step.
            if (topResult.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.switchToList((byte) 101);
                this.itemList.setVisible(false);
                return;
            }

            if (topResult.code == 0) {
                // Removes both the menu and the tooltip beneath it.
                WidgetStack.getInstance().popTwo(2);
                item = PrimaryList.getCurrent().getItem(this.itemList.getPosition());
                int optionCode;
                // topResult.value is the chosen menu row, and optionCodes turns it into the option
                // code.
                if ((optionCode = this.optionCodes[topResult.value]) == 0) {
                    String text = Result.fillStr(UiMessages.confirmDiscardItem, item.getDisplayName(), 0);
                    MessageBox.getAltInstance().showOptions(text);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    this.pendingAction = 0;
                    layer = 104;
                    return;
                }

                if (optionCode == 1) {
                    // Code 1 hands input and drawing to a DetailScreen2 in stateSelectPanel.
                    this.dialog = new DetailScreen2();
                    this.dialog.setMode((byte) 0);
                    this.dialog.setTarget(item);
                    layer = this.stateSelectPanel;
                    return;
                }

                if (optionCode == 2) {
                    this.itemId = item.getId();
                    // Each request clears its reply flag before sending, so a reply left from
                    // earlier is not taken as this one. The layer set next is the state whose
                    // update branch polls that flag.
                    PacketRouter.getPlayerState().hasSlots = false;
                    PacketRouter.getPlayerState().sendQuery(item.getId());
                    layer = 9;
                    return;
                }

                // Code 3 skips all of these tests and is handled at the end of this branch.
                if (optionCode != 3) {
                    if (optionCode == 4) {
                        PacketRouter.getPlayerState().hasLevel = false;
                        byte socketCount = item.getSocketCount();
                        PacketRouter.getPlayerState().sendTriple((byte) 1, item.getId(), socketCount);
                        layer = 10;
                        return;
                    }

                    if (optionCode == 5) {
                        PacketRouter.getPlayerState().hasBounds = false;
                        PacketRouter.getPlayerState().sendShort(item.getId());
                        layer = 11;
                        return;
                    }

                    if (optionCode == 6) {
                        PacketRouter.getPlayerState().hasDescription = false;
                        PacketRouter.getPlayerState().sendItemInfo(item.getId());
                        layer = 12;
                        return;
                    }

                    if (optionCode == 7) {
                        // Code 7 builds a picker over the items that accepts lets through. The
                        // item picked there is offered for a swap with the cursor item.
                        this.targetBag = this.inventory.filter(this);
                        this.targeter = new SelectScreen(this.targetBag, false);
                        layer = 13;
                        return;
                    }

                    if (optionCode == 8) {
                        return;
                    }

                    if (optionCode == 9) {
                        StringBuffer buffer;
                        (buffer = new StringBuffer()).append(UiMessages.confirmUse)
                                .append(item.getName())
                                .append("?");
                        MessageBox.getAltInstance().showOptions(buffer.toString());
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        this.pendingAction = 2;
                        layer = 104;
                        return;
                    }

                    if (optionCode == 10) {
                        this.battle = new ConnectScreen(item.getId());
                        layer = 111;
                        return;
                    }

                    if (optionCode == 11) {
                        MessageBox.getAltInstance().showOptions(UiMessages.confirmDecompose);
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        this.pendingAction = 3;
                        layer = 104;
                        return;
                    }

                    if (optionCode == 12) {
                        MessageBox.getAltInstance().showOptions(UiMessages.confirmUnequipDestroy);
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        this.pendingAction = 4;
                        layer = 104;
                    }

                    return;
                }

                // Code 3 acts only on type 10 items, applying their effects to the player locally
                // without any request. Other types get no action here.
                if (item.info.getType() == 10) {
                    Battlefield.getInstance().getPlayer().applyEffects(item);
                    String text = Result.fillStr(UiMessages.usedItemFormat, item.getName(), 0);
                    MessageBox.getInstance().showError(text);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                    return;
                }
            }
        } else if (layer == 103) {
            // Layer 103 waits for the message box to be dismissed, then shows the list again in
            // 101.
            if (topResult.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.itemList.setVisible(true);
                layer = 101;
                return;
            }
        } else if (layer == 104) {
            InventoryItem item;
            if (topResult.code == 0) {
                WidgetStack.getInstance().removeTop();
                item = PrimaryList.getCurrent().getItem(this.itemList.getPosition());
                // For pendingAction 0, an unbound item is sent at once with its slot value as the
                // count. A bound item first asks for a number in NumericEntry, started with its
                // slot value as both arguments.
                if (this.pendingAction == 0) {
                    if (!item.isBound()) {
                        this.equipSlot = item.getSlot();
                        PacketRouter.getPlayerState().sendShortByte(item.getId(), this.equipSlot);
                        PacketRouter.getPlayerState().hasFlag = false;
                        layer = this.stateEquip;
                        return;
                    }

                    NumericEntry.getInstance().start(item.getSlot(), item.getSlot());
                    WidgetStack.getInstance().addWidget(NumericEntry.getInstance());
                    layer = this.stateSell;
                    return;
                }

                // Actions 2 to 4 each send their request and wait in 12. The update branch for 12
                // checks all of their reply flags: hasLabel, hasTitle and hasHint.
                if (this.pendingAction != 1) {
                    if (this.pendingAction == 2) {
                        PacketRouter.getPlayerState().hasLabel = false;
                        PacketRouter.getPlayerState().send2e(item.getId());
                        layer = 12;
                        return;
                    }

                    if (this.pendingAction == 3) {
                        PacketRouter.getMinimapState().hasTitle = false;
                        PacketRouter.getMinimapState().send12(item.getId());
                        layer = 12;
                        return;
                    }

                    if (this.pendingAction == 4) {
                        PacketRouter.getMinimapState().hasHint = false;
                        PacketRouter.getMinimapState().send16(item.getId());
                        layer = 12;
                    }

                    return;
                }

                return;
            }

            // Declining closes the confirmation and returns to the list.
            if (topResult.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.switchToList((byte) 101);
                return;
            }
        } else if (layer == stateSell) {
            if (topResult.code == 1) {
                WidgetStack.getInstance().removeTop();
                this.itemList.setVisible(true);
                layer = 101;
                return;
            }

            if (topResult.code == 0) {
                WidgetStack.getInstance().removeTop();
                InventoryItem item = PrimaryList.getCurrent().getItem(this.itemList.getPosition());
                // The entered number becomes equipSlot. It is sent as in the unbound case and
                // reused by update when the reply arrives.
                this.equipSlot = (byte) topResult.value;
                PacketRouter.getPlayerState().sendShortByte(item.getId(), this.equipSlot);
                PacketRouter.getPlayerState().hasFlag = false;
                layer = this.stateEquip;
                return;
            }
        } else if (layer == this.stateSelectPanel) {
            // DetailScreen2 receives keys directly, not through the WidgetStack. Accept waits in
            // stateMessage for the chat reply, and back returns to the list.
            if ((topResult = this.dialog.handleInput(key)).code == 0) {
                layer = this.stateMessage;
                return;
            }

            if (topResult.code == 1) {
                this.itemList.setVisible(true);
                layer = 101;
                return;
            }
        } else if (layer == 13) {
            // Accepting a target shows the swap question in the alternate box without pushing it.
            // Layer 15 then paints the box and feeds it keys directly.
            if ((topResult = this.targeter.handleInput(key)).code == 0) {
                InventoryItem item = this.inventory.getItem(this.itemList.getPosition());
                InventoryItem selected = this.targeter.getSelected();
                String text = Result.fillStrings(UiMessages.askSwapItem,
                        new String[] { item.getDisplayName(), selected.getDisplayName() });
                MessageBox.getAltInstance().showOptions(text);
                layer = 15;
                return;
            }

            if (topResult.code == 1) {
                this.switchToList((byte) 101);
                return;
            }
        } else if (layer == 15) {
            // Accept sends a swap of the cursor item with the chosen target and waits in 14. Back
            // returns to the picker in 13.
            if ((topResult = MessageBox.getAltInstance().handleKey(key)).code == 0) {
                InventoryItem item = this.inventory.getItem(this.itemList.getPosition());
                InventoryItem selected = this.targeter.getSelected();
                PacketRouter.getMinimapState().hasRank = false;
                PacketRouter.getMinimapState().sendItemSwap(item.getId(), selected.getId());
                layer = 14;
                return;
            }

            if (topResult.code == 1) {
                layer = 13;
                return;
            }
        }

    }

    /**
     * Covers the screen with a ClearScreen widget, sends a one-byte request and waits in
     * stateDialogOpen. The update branch for that state removes the widget and rebuilds the list.
     */
    private void showIntro() {
        WidgetStack.getInstance().addWidget(new ClearScreen());
        PacketRouter.getPlayerState().hasOwner = false;
        PacketRouter.getPlayerState().sendByte((byte) 0);
        layer = this.stateDialogOpen;
    }

    /**
     * Returns to the list layer 101 and makes the list visible again.
     */
    private void switchToList(byte mode) {
        layer = 101;
        this.itemList.setVisible(true);
    }

    /**
     * Draws from back to front: the command strip (its flag true only in 102), then the target
     * picker in 13 or the list otherwise, then the notice, a header while a reply is awaited, then
     * the WidgetStack. Any sub-screen for the current layer is drawn last so that it covers the
     * widgets.
     */
    @Override
    public final void render(Graphics graphics) {
        UiRenderer.drawItemStrip(graphics, layer == 102);
        if (layer == 13) {
            this.targeter.render(graphics);
        } else {
            this.itemList.paint(graphics);
        }

        UiRenderer.drawNotice(graphics);
        // These are the layers that wait on a server reply.
        if (layer == this.stateEquip || layer == this.stateOptionA || layer == this.stateOptionB
                || layer == this.stateTrade
                || layer == 14 || layer == 9) {
            UiRenderer.drawHeaderLeft(graphics);
        }

        WidgetStack.getInstance().paintAll(graphics);
        if (layer == this.stateSelectPanel) {
            this.dialog.render(graphics);
            return;
        }

        if (layer == this.stateMessage) {
            this.dialog.render(graphics);
            UiRenderer.drawHeaderLeft(graphics);
            return;
        }

        // The swap question is painted here because it was never pushed onto the WidgetStack.
        if (layer == 15) {
            MessageBox.getAltInstance().paint(graphics);
            return;
        }

        if (layer == 111) {
            this.battle.render(graphics);
        }

    }

    /**
     * Filter used for option 7 targets: only item codes 500, 600 and 700 pass.
     */
    @Override
    public final boolean accepts(InventoryItem item) {
        switch (item.getItemCode()) {
            case 500:
            case 600:
            case 700:
                return true;
            default:
                return false;
        }
    }
}
