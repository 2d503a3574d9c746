/*
 * Item shop screen that buys from pages of items sent by the server through the shared
 * ServerInfoPacket2. The layer field drives the flow. Layer 106 waits for replies, 102 browses the
 * page strip with the list inactive, and 101 moves through items with an info dialog. Layer 104
 * confirms a purchase, 105 picks the currency, 108 asks for a quantity, and 103 shows a server
 * message. enter sends the request, update builds the list when hasSlots arrives, and onKey sends
 * the purchase with sendSettings. Between request and reply, the hasSlots, hasTag and hasNames
 * flags on the controller are the only link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitDetailScreen extends MultiStateScreen {
    private ServerInfoPacket2 controller;
    private FramedPanel list;
    private Inventory unitList;
    private InfoPanel overlay;
    private byte statusCode;
    /**
     * Icon ids passed to UiRenderer.setItems for the page strip.
     */
    private final byte[] iconIds = { 107, 108, 60, 110 };
    /**
     * Purchase codes matching the rows of the currency menu built in handleKeyExtra: 3 goes with
     * the xu option and 1 with the gift card option.
     */
    private byte[] actionCodes;
    private byte chosenAction;
    /**
     * oldCount and newCount hold the cursor before and after a key, not counts.
     */
    private int oldCount;
    private int newCount;
    /**
     * Package-visible because UnitDetailList reads it to draw the info beside the selected row.
     */
    MessageBox infoDialog;

    protected final void handleKeyMain(int key) {
        Result result;
        if ((result = UiRenderer.navigationAction(key)).code == 0) {
            // Values 97 or 101 enter the list and show info for the current item; 98 or 99 rebuild
            // the list for the page now selected.
            if (result.value == 97 || result.value == 101) {
                list.setActive(true);
                layer = 101;
                infoDialog = new MessageBox();
                infoDialog.showMessage(this.buildInfoText(list.getCursor()));
            } else if (result.value == 99) {
                this.beginAction(false);
            } else if (result.value == 98) {
                this.beginAction(false);
            }
        } else if (result.code == 1) {
            pop();
        }
    }

    public final void pop() {
        // The shared controller's slot data is dropped on leaving, so the next enter starts from a
        // fresh reply.
        controller.slotSizes = null;
        controller.slotGroups = null;
        super.pop();
    }

    // Requests the data from the server, or shows the list of the current page
    private void beginAction(boolean postLogin) {
        // The post-login path resets the controller and clears both flags before sending packet
        // 3076, so update reacts only to the new reply. The other path needs slotGroups already
        // filled by an earlier reply.
        if (postLogin) {
            controller.hasNames = false;
            controller.sendReset();
            controller.hasSlots = false;
            controller.send(new Packet(3076));
            layer = 106;
        } else {
            controller.hasSlots = false;
            unitList = controller.slotGroups[UiRenderer.getPage()];
            list = new UnitDetailList(this, unitList, true);
            list.setActive(false);
            layer = 102;
        }
    }

    private String buildInfoText(int selectionIndex) {
        String text;
        ShopItem item = (ShopItem) unitList.getItem(selectionIndex);
        {
            StringBuffer tempText = new StringBuffer();
            String name = item.getName();
            String xuLabel = UiMessages.xuPrice;
            // defense is read as the xu price, mp as the gift card price and price as the points
            // price; a zero or negative value hides that part.
            short xuPrice = item.defense;
            String giftLabel = UiMessages.giftCardPrice;
            short giftPrice = item.mp;
            String pointsLabel = UiMessages.buyWithXuOrPoints;
            int pointsPrice = item.price;
            tempText.append(RichText.colorTag(item.getColor(), name));
            if (xuPrice > 0) {
                tempText.append("/m").append(xuLabel).append(xuPrice).append(RichText.dotTag());
            }
            if (giftPrice > 0) {
                tempText.append("/m").append(giftLabel).append(giftPrice).append(RichText.barTag());
            }
            if (pointsPrice > 0) {
                tempText.append("/m").append(RichText.colorTag(0xFFFF00, pointsLabel))
                                .append(RichText.colorTag(0x00FF00, "" + pointsPrice)).append(RichText.arrowTag());
            }
            text = tempText.toString();
        }
        return text;
    }

    protected final void handleKeySub(int key) {
        oldCount = list.getCursor();
        Result result = list.handleKey(key);
        newCount = list.getCursor();
        // The info dialog is rebuilt only when the cursor actually moved.
        if (oldCount != newCount) {
            infoDialog = new MessageBox();
            infoDialog.showMessage(this.buildInfoText(newCount));
        }
        if (result.code == 0) {
            ShopItem subject = (ShopItem) unitList.getItem(list.getCursor());
            {
                MessageBox dialog = MessageBox.getAltInstance();
                {
                    StringBuffer textBuilder = new StringBuffer();
                    {
                        ShopItem sour = subject;
                        {
                            textBuilder.append(sour.getDisplayName());
                            // Current prices, preceded by the original ones where they differ
                            if (sour.defense > 0 && sour.mp > 0) {
                                // attack and hp are compared with defense and mp. A base price is
                                // shown only for a currency whose two values differ. For example,
                                // defense 80 with attack 100 and mp 0 shows base 100, then current
                                // 80.
                                if (sour.defense != sour.attack && sour.mp != sour.hp) {
                                    textBuilder.append("/m");
                                    textBuilder.append(UiMessages.basePrice);
                                    textBuilder.append(sour.attack).append(RichText.dotTag());
                                    textBuilder.append(UiMessages.orSeparator);
                                    textBuilder.append(sour.hp).append(RichText.barTag());
                                } else if (sour.defense != sour.attack) {
                                    textBuilder.append("/m");
                                    textBuilder.append(UiMessages.basePrice);
                                    textBuilder.append(sour.attack).append(RichText.dotTag());
                                } else if (sour.mp != sour.hp) {
                                    textBuilder.append("/m");
                                    textBuilder.append(UiMessages.basePrice);
                                    textBuilder.append(sour.hp).append(RichText.barTag());
                                }
                                textBuilder.append("/m");
                                textBuilder.append(RichText.colorTag(0xFFFF00, UiMessages.currentPrice));
                                textBuilder.append(RichText.colorTag(0xFFFF00, "" + sour.defense)).append(RichText.dotTag());
                                textBuilder.append(RichText.colorTag(0xFFFF00, UiMessages.orSeparator));
                                textBuilder.append(RichText.colorTag(0xFFFF00, "" + sour.mp)).append(RichText.barTag());
                            } else if (sour.defense > 0) {
                                if (sour.defense != sour.attack) {
                                    textBuilder.append("/m");
                                    textBuilder.append(UiMessages.basePrice);
                                    textBuilder.append(sour.attack).append(RichText.dotTag());
                                }
                                textBuilder.append("/m");
                                textBuilder.append(RichText.colorTag(0xFFFF00, UiMessages.currentPrice));
                                textBuilder.append(RichText.colorTag(0xFFFF00, "" + sour.defense)).append(RichText.dotTag());
                            } else if (sour.mp > 0) {
                                if (sour.mp != sour.hp) {
                                    textBuilder.append("/m");
                                    textBuilder.append(UiMessages.basePrice);
                                    textBuilder.append(sour.hp).append(RichText.barTag());
                                }
                                textBuilder.append("/m");
                                textBuilder.append(RichText.colorTag(0xFFFF00, UiMessages.currentPrice));
                                textBuilder.append(RichText.colorTag(0xFFFF00, "" + sour.mp)).append(RichText.barTag());
                            }
                            if (sour.price > 0) {
                                textBuilder.append("/m").append(RichText.colorTag(0xFFFF00, UiMessages.buyWithXuOrPoints))
                                                .append(RichText.colorTag(0x00FF00, "" + sour.price)).append(RichText.checkTag());
                            }
                            textBuilder.append("/m").append(sour.getTooltip());
                            // Bound items also show the value of getSlot.
                            if (sour.isBound()) {
                                textBuilder.append("/m").append(UiMessages.slotLabel).append(sour.getSlot());
                            }
                        }
                    }
                    dialog.showOptions(textBuilder.toString());
                }
                // Layer 104 hands keys to handleKeyExtra's confirmation through the alt
                // MessageBox.
                statusCode = 0;
                layer = 104;
            }
        } else if (result.code == 1 || key == 22) {
            infoDialog = null;
            list.setActive(false);
            layer = 102;
            return;
        }
    }

    protected final void handleKeyExtra(int key) {
        Result result;
        if ((result = MessageBox.getAltInstance().handleKey(key)).code == 0) {
            ShopItem selected = (ShopItem) unitList.getItem(list.getCursor());
            String[] priceLabels = null;
            // The menu offers only the currencies with a positive price, and actionCodes is filled
            // in the same order so the chosen row maps to its code.
            if (selected.defense > 0 && selected.mp > 0) {
                actionCodes = new byte[] { 3, 1 };
                priceLabels = new String[] { UiMessages.buyWithXu, UiMessages.buyWithGiftCard };
            } else if (selected.defense > 0) {
                actionCodes = new byte[] { 3 };
                priceLabels = new String[] { UiMessages.buyWithXu };
            } else if (selected.mp > 0) {
                actionCodes = new byte[] { 1 };
                priceLabels = new String[] { UiMessages.buyWithGiftCard };
            }
            NumberedMenu numberedMenu = NumberedMenu.getMainInstance();
            // A position of -1, -1 is what this screen passes to showItems, unlike the explicit
            // coordinates used elsewhere.
            numberedMenu.showItems(priceLabels, -1, -1);
            layer = 105;
        } else if (result.code == 1) {
            layer = 101;
        }
    }

    public final void onKey(int arg) {
        if (layer == 105) {
            Result result;
            if ((result = NumberedMenu.getMainInstance().handleKey(arg)).code == 0) {
                ShopItem item = (ShopItem) unitList.getItem(list.getCursor());
                // Cleared before any request, so update only takes the error tag from this
                // purchase's reply.
                controller.hasTag = false;
                chosenAction = actionCodes[result.value];
                if (item.isBound()) {
                    // A bound item whose getSlot is above 1 is bought with a count of 1 at once.
                    // Any other bound item goes to NumericEntry in layer 108 first, and unbound
                    // items are sent directly.
                    if (item.getSlot() > 1) {
                        controller.sendSettings(UiRenderer.getPage(), item.level,
                                        (byte) 1, chosenAction);
                        layer = 106;
                    } else {
                        // Ask for the quantity first
                        NumericEntry numericInput = NumericEntry.getInstance();
                        numericInput.start(1, item.getSlot());
                        layer = 108;
                    }
                } else {
                    controller.sendSettings(UiRenderer.getPage(), item.level, (byte) 1, chosenAction);
                    layer = 106;
                }
            } else if (result.code == 1) {
                layer = 104;
            }
        } else if (layer == 108) {
            Result result__;
            if ((result__ = NumericEntry.getInstance().handleKey(arg)).code == 0) {
                ShopItem subject0 = (ShopItem) unitList.getItem(list.getCursor());
                // The entered value is narrowed to a byte, so only its low 8 bits are sent; for
                // example 200 becomes -56.
                controller.sendSettings(UiRenderer.getPage(), subject0.level, (byte) result__.value, chosenAction);
                layer = 106;
            } else if (result__.code == 1) {
                // Cancelling the quantity returns to the item list, not to the currency menu.
                layer = 101;
            }
        } else {
            super.onKey(arg);
        }
    }

    public final void render(Graphics canvas) {
        // The popups of layers 105 and 108 are painted over the same overlay as the list, so the
        // page stays visible beneath them.
        if (layer == 105) {
            this.paintOverlay(canvas);
            MessageBox.getAltInstance().paint(canvas);
            NumberedMenu.getMainInstance().paint(canvas);
        } else if (layer == 108) {
            this.paintOverlay(canvas);
            NumericEntry.getInstance().paint(canvas);
        } else {
            super.render(canvas);
        }
    }

    protected final void paintOverlay(Graphics canvas) {
        UiRenderer.drawItemStrip(
                        canvas, layer == 102);
        if (UiRenderer.getPage() == 0) {
            // The info panel is drawn only on page 0, and only once a hasNames reply has created
            // it.
            if (overlay != null) {
                overlay.paint(canvas);
            }
        }
        UiRenderer.drawIntro(canvas);
        list.paint(canvas);
    }

    public final void update() {
        if (layer == 106) {
            if (controller.hasSlots) {
                controller.hasSlots = false;
                // The reply fills slotGroups, and only the group for the current strip page is
                // shown.
                unitList = controller.slotGroups[UiRenderer.getPage()];
                list = new UnitDetailList(this, unitList, true);
                list.setActive(false);
                layer = 102;
            } else if (controller.hasTag) {
                controller.hasTag = false;
                MessageBox.getInstance().showError(controller.tag);
                layer = 103;
            }
        }
        // Checked on every frame in any layer, so the panel text updates whenever the server sends
        // new names.
        if (controller.hasNames) {
            controller.hasNames = false;
            overlay = new InfoPanel(25);
            overlay.setText(controller.secondName);
        }
    }

    public final void enter() {
        AudioManager.getInstance().setEnabled(true);
        controller = PacketRouter.getRegionState();
        UiRenderer.setItems(iconIds);
        // A one-slot Inventory makes list and unitList exist before the first reply replaces them.
        unitList = new Inventory((short) 1);
        list = new UnitDetailList(this, unitList, true);
        this.beginAction(true);
    }
}
