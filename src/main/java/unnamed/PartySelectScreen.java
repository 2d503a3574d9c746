/*
 * Shows one of three lists at a time: column 0 lists friendNames with friendTitles and column 1
 * lists rankNames with rankDescs, both from the inventory state's RoleInfoPacket, and column 2
 * lists the rows of the camera state's matrix. enter sends both requests, and update builds the
 * column-0 list once partyData.hasRank is set. The layer field tracks the mode: 102 browses
 * columns, 101 moves inside a list, 106 waits for a reply, and 103 or 104 show an error or options
 * box. handleKeyMain switches columns or enters a list, handleKeySub picks a row, handleKeyExtra
 * answers the options box, and drawItem draws each list row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PartySelectScreen extends MultiStateScreen implements ItemPainter {
    /**
     * Passed to UiRenderer.setItems in enter for the strip drawn by paintOverlay.
     */
    private byte[] codes = new byte[]{108, 109, 11};
    private RoleInfoPacket partyData;
    /**
     * Column 1 (ranks) uses firstList, column 0 (friends) uses secondList and column 2 (matrix
     * rows) uses thirdList; only the focused column's panel is on the widget stack.
     */
    private ItemListPanel2 firstList;
    private ItemListPanel2 secondList;
    private ItemListPanel2 thirdList;
    private byte focusColumn = 0;
    /**
     * Each matrix row holds a name at [0], a description at [1] and the message shown when the row
     * is chosen at [2].
     */
    private ConfigPacket connection;

    /**
     * Key 3 on a list's first row, or a cancel result, leaves the list with its cursor at -1 (no
     * row highlighted) and returns to column browsing at layer 102.
     */
    protected void handleKeySub(int key) {
        if (key == 3) {
            if (focusColumn == 0) {
                if (secondList.getCursor() == 0) {
                    secondList.setCursor((short) -1);
                    layer = 102;
                    return;
                }
            } else if (focusColumn == 1) {
                if (firstList.getCursor() == 0) {
                    firstList.setCursor((short) -1);
                    layer = 102;
                    return;
                }
            } else if (focusColumn == 2) {
                if (thirdList.getCursor() == 0) {
                    thirdList.setCursor((short) -1);
                    layer = 102;
                    return;
                }
            }
        }
        Result result = WidgetStack.getInstance().dispatchKey(key);
        if (result.code == 1) {
            if (focusColumn == 0) {
                secondList.setCursor((short) -1);
                layer = 102;
            } else if (focusColumn == 1) {
                firstList.setCursor((short) -1);
                layer = 102;
            } else if (focusColumn == 2) {
                thirdList.setCursor((short) -1);
                layer = 102;
            }
        } else if (result.code == 0) {
            // A chosen row sends a request whose first byte is 1 for friends and 0 otherwise; the
            // cursor is cast to a byte, so row 130 is sent as -126.
            if (focusColumn == 0) {
                partyData.hasSkill = false;
                partyData.sendSkillRequest((byte) 1, (byte) secondList.getCursor());
                layer = 106;
            } else if (focusColumn == 1) {
                partyData.hasSkill = false;
                partyData.sendSkillRequest((byte) 0, (byte) firstList.getCursor());
                layer = 106;
            } else if (focusColumn == 2) {
                partyData.hasSkill = false;
                partyData.sendSkillRequest((byte) 0, (byte) thirdList.getCursor());
                layer = 106;
            }
        }
    }

    /**
     * Reads the options box's answer; confirming sends map request 0 and a fresh info request, and
     * update at layer 106 then waits for both hasSubTitle and hasRank.
     */
    protected void handleKeyExtra(int key) {
        Result messageResult = MessageBox.getAltInstance().handleKey(key);
        if (messageResult.code == 1) {
            layer = 101;
        } else if (messageResult.code == 0) {
            PacketRouter.getMapState().hasSubTitle = false;
            PacketRouter.getMapState().sendRequest((byte) 0);
            partyData.sendInfoRequest();
            partyData.hasRank = false;
            layer = 106;
        }
    }

    /**
     * Values 101 and 97 enter the focused list at its top visible row; 98 and 99 move one column
     * left or right and are ignored at the ends.
     */
    protected void handleKeyMain(int key) {
        Result result = UiRenderer.navigationAction(key);
        if (result.code == 1) {
            WidgetStack.getInstance().clear();
            pop();
        } else if (result.code == 0) {
            if (result.value == 101 || result.value == 97) {
                if (focusColumn == 0) {
                    secondList.setCursor(secondList.getTopIndex());
                    layer = 101;
                } else if (focusColumn == 1) {
                    firstList.setCursor(firstList.getTopIndex());
                    layer = 101;
                } else if (focusColumn == 2) {
                    thirdList.setCursor(thirdList.getTopIndex());
                    layer = 101;
                }
            } else if (result.value == 98) {
                if (focusColumn != 0) {
                    focusColumn--;
                    // A column switch clears the stack and builds a new panel, so the new list
                    // starts at its top with no row highlighted.
                    WidgetStack.getInstance().clear();
                    if (focusColumn == 0) {
                        secondList = new ItemListPanel2(this);
                        secondList.setup((short) partyData.friendCount,
                                Utils.fontHeight + 4,
                                true, false, false);
                        secondList.setItemPainter(this);
                        secondList.setCursor((short) -1);
                        WidgetStack.getInstance().addWidget(secondList);
                    } else if (1 == focusColumn) {
                        firstList = new ItemListPanel2(this);
                        firstList.setup((short) partyData.rankCount,
                                Utils.fontHeight + 4,
                                true, false, false);
                        firstList.setItemPainter(this);
                        firstList.setCursor((short) -1);
                        WidgetStack.getInstance().addWidget(firstList);
                    }
                    layer = 102;
                }

            } else if (result.value == 99) {
                if (focusColumn != 2) {
                    focusColumn++;
                    WidgetStack.getInstance().clear();
                    if (1 == focusColumn) {
                        firstList = new ItemListPanel2(this);
                        firstList.setup((short) partyData.rankCount,
                                Utils.fontHeight + 4,
                                true, false, false);
                        firstList.setItemPainter(this);
                        firstList.setCursor((short) -1);
                        WidgetStack.getInstance().addWidget(firstList);
                    } else if (2 == focusColumn) {
                        thirdList = new ItemListPanel2(this);
                        thirdList.setup((short) connection.matrix.length,
                                Utils.fontHeight + 4,
                                true, false, false);
                        thirdList.setItemPainter(this);
                        thirdList.setCursor((short) -1);
                        WidgetStack.getInstance().addWidget(thirdList);
                    }
                    layer = 102;
                }

            }
        }
    }

    protected void paintOverlay(Graphics g) {
        //draw panels
        UiRenderer.drawItemStrip(g, layer == 102);
        UiRenderer.drawPanelFrame(g, 8, 31, 224, 254, 0x604C6B,
                255);
        WidgetStack.getInstance().paintAll(g);
        UiRenderer.drawNotice(g);

    }

    /**
     * Layer 100 waits for the info reply to build the first list; layer 106 waits for the reply to
     * a row request or to a confirmed options box.
     */
    public void update() {
        if (layer == 100) {
            if (partyData.hasRank) {
                partyData.hasRank = false;
                // Removes whatever widget is on top of the stack before the list is added.
                WidgetStack.getInstance().removeTop();

                String txt = Result.fillStrings(UiMessages.activityDetailPrompt,
                        new String[]{GameConfig.tipLabel, GameConfig.titleLabel, GameConfig.optionsLabel});
                UiRenderer.showNotice(txt);
                secondList = new ItemListPanel2(this);
                secondList.setup((short) partyData.friendCount,
                        Utils.fontHeight + 4,
                        true, false, false);
                secondList.setItemPainter(this);
                secondList.setCursor((short) -1);
                WidgetStack.getInstance().addWidget(secondList);
                layer = 102;
            }
        } else if (layer == 106) {
            // Matrix rows need no reply: the row's third string is shown at once.
            if (focusColumn == 2) {
                layer = 103;
                MessageBox.getInstance().showError(connection.matrix[thirdList.getCursor()][2]);
                return;
            }
            if (partyData.hasSkill) {
                partyData.hasSkill = false;
                if (focusColumn == 0) {
                    // A friend whose state is 1 gets an options box (layer 104, answered by
                    // handleKeyExtra); any other friend, and any rank row, gets an error box
                    // (layer 103).
                    if (partyData.friendStates[secondList.getCursor()] == 1) {
                        MessageBox.getAltInstance().showOptions(partyData.skillName);
                        layer = 104;
                    } else {
                        MessageBox.getInstance().showError(partyData.skillName);
                        layer = 103;
                    }
                } else {
                    MessageBox.getInstance().showError(partyData.skillName);
                    layer = 103;
                }

            }
            // Both flags must be set, the pair cleared by handleKeyExtra before its two requests.
            if (PacketRouter.getMapState().hasSubTitle && partyData.hasRank) {
                partyData.hasRank = false;
                PacketRouter.getMapState().hasSubTitle = false;
                MessageBox.getInstance().showError(PacketRouter.getMapState().extra);
                layer = 103;
            }
        }
    }

    /**
     * Draws a row's name and, in a second column, its description. The cursor row's name sits
     * between brackets that move in and out by the shared UiAssets.flag offset.
     */
    public void drawItem(Graphics g, int index, int x, int y) {
        int middle = 110;
        if (focusColumn == 1) {
            if (firstList.getCursor() == index) {

                int descW = Utils.font.stringWidth(partyData.rankNames[index]);
                g.drawChar('[', x - UiAssets.flag - 10, y, 20);
                g.drawString(partyData.rankNames[index], x + Utils.font.charWidth('[') - 10, y, 20);
                g.drawChar(']', x + UiAssets.flag + Utils.font.charWidth('[') + descW - 10, y, 20);

                // The step's sign flips every mode calls; with mode 4 and step 1, flag runs 1, 2,
                // 3, 2, 1, 0, -1, 0, 1 and repeats, so the brackets widen and narrow.
                UiAssets.phase++;
                if (UiAssets.phase == UiAssets.mode) {
                    UiAssets.level = (byte) -UiAssets.level;
                    UiAssets.phase = 0;
                }
                UiAssets.flag += UiAssets.level;
            } else {
                g.drawString(partyData.rankNames[index], x + Utils.font.charWidth('[') - 10, y, 20);
            }

            // If any row's description, estimated at chineseCharWidth per character, would end
            // past x = 240, the description column moves to 120 for every row of this list; the
            // friend and matrix columns use 90 and 125 below.
            for (int i = 0; i < partyData.rankCount; i++) {
                if ((x + Utils.font.charWidth('[') + middle
                        + Utils.chineseCharWidth * partyData.rankDescs[i].length()) > 240) {
                    middle = 120;
                    break;
                }
            }
            // The description is wrapped to 168 pixels (240 - 72) and drawn in white.
            RichText text = RichText.parse(partyData.rankDescs[index], Utils.font, (240 - 72));
            text.paint(g, x + Utils.font.charWidth('[') + middle - 20, y, Utils.fontHeight, 0xFFFFFF);
        } else if (focusColumn == 0) {
            if (secondList.getCursor() == index) {

                int descW = Utils.font.stringWidth(partyData.friendNames[index]);
                g.drawChar('[', x - UiAssets.flag - 15, y, 20);
                g.drawString(partyData.friendNames[index], x + Utils.font.charWidth('[') - 15, y, 20);
                g.drawChar(']', x + UiAssets.flag + Utils.font.charWidth('[') + descW - 15, y, 20);

                UiAssets.phase++;
                if (UiAssets.phase == UiAssets.mode) {
                    UiAssets.level = (byte) -UiAssets.level;
                    UiAssets.phase = 0;
                }
                UiAssets.flag += UiAssets.level;
            } else {
                g.drawString(partyData.friendNames[index], x + Utils.font.charWidth('[') - 15, y, 20);
            }
            for (int i = 0; i < partyData.friendCount; i++) {
                if ((x + Utils.font.charWidth('[') + middle + Utils.chineseCharWidth * partyData.friendTitles[i].length()) > 240) {
                    middle = 90;
                    break;
                }
            }
            RichText text = RichText.parse(partyData.friendTitles[index], Utils.font, (240 - 72));
            text.paint(g, x + Utils.font.charWidth('[') + middle + 25, y, Utils.fontHeight, 0xFFFFFF);

        } else if (focusColumn == 2) {
            if (thirdList.getCursor() == index) {

                int descW = Utils.font.stringWidth(connection.matrix[index][0]);
                g.drawChar('[', x - UiAssets.flag - 10, y, 20);
                g.drawString(connection.matrix[index][0], x + Utils.font.charWidth('[') - 10, y, 20);
                g.drawChar(']', x + UiAssets.flag + Utils.font.charWidth('[') + descW - 10, y, 20);
                UiAssets.phase++;
                if (UiAssets.phase == UiAssets.mode) {
                    UiAssets.level = (byte) -UiAssets.level;
                    UiAssets.phase = 0;
                }
                UiAssets.flag += UiAssets.level;
            } else {
                g.drawString(connection.matrix[index][0], x + Utils.font.charWidth('[') - 10, y, 20);
            }
            for (int i = 0; i < connection.matrix.length; i++) {
                if ((x + Utils.font.charWidth('[') + middle + Utils.chineseCharWidth * connection.matrix[i][1].length()) > 240) {
                    middle = 125;
                    break;
                }
            }

            RichText text = RichText.parse(connection.matrix[index][1], Utils.font, (240 - 72));
            text.paint(g, x + Utils.font.charWidth('[') + middle + 40, y, Utils.fontHeight, 0xFFFFFF);
        }
    }

    /**
     * hasRank is cleared before the info request so update at layer 100 waits for this reply;
     * command 4966 is then sent on the camera connection with no buffer set.
     */
    public void enter() {
        AudioManager.getInstance().setEnabled(true);
        partyData = PacketRouter.getInventoryState();
        partyData.hasRank = false;
        partyData.sendInfoRequest();
        connection = PacketRouter.getCameraState();
        Connection2 handler = connection;
        Packet packet = new Packet();
        packet.setCommand(4966);
        handler.send(packet);

        UiRenderer.setItems(codes);
        layer = 100;
    }



}
