/*
 * Shows either a rank panel with three buttons (mode 2) or scrolling wrapped text with one button
 * (other modes). priority decides how it starts. 0 builds the view from data already on the login
 * connection. 1 sends a request, waits at layer 100 behind a ClearScreen, and builds the view when
 * update sees the reply. 2 sends a request and turns the reply into a MessageScreen. Keys work
 * only at layer 101; OptionList draws the text form through the static accessors at the end.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends UiNode {
    private byte mode;
    private Rect panel;
    private RichText wrappedText;
    private byte selectedRow;
    int titleHeight = 34;
    private int lineHeight = Utils.fontHeight + 3;
    private int rowHeight = 28;
    /**
     * Top of the first of the three mode 2 buttons; each later button sits 20 pixels lower.
     */
    private int buttonsY;
    /**
     * scrollLimit is how many text lines show at once; scrollOffset is the first line shown.
     */
    int scrollLimit;
    int scrollOffset;
    private TableLayout optionList;
    private ServerInfoPacket player = PacketRouter.getLoginState();

    public DialogScreen(byte mode, byte level) {
        this.mode = mode;
        this.priority = level;
    }

    public final void enter() {
        if (this.priority == 0) {
            if (this.mode == 2) {
                this.wrappedText = RichText.parse(this.player.rankHeading, Utils.font, 168);
                // Title, wrapped lines, three button rows and 20 pixels of padding; e.g.
                // lineHeight 15 with 4 lines gives 34 + 60 + 84 + 20 = 198.
                int panelHeight = this.titleHeight + this.lineHeight * this.wrappedText.getLineCount() + this.rowHeight * 3 + 20;
                // The panel sits at y 48 when it fits below that. Otherwise it is bottom-aligned,
                // or it fills the screen from y 1 when nearly full height, with buttons right
                // after the text. Example for 198: on a 320 screen it sits at y 48 with buttonsY
                // 156; on a 240 screen 198 < 238, so it sits at y 42 with buttonsY 150.
                if (panelHeight + 48 > GameConfig.screenHeight) {
                    if (panelHeight >= GameConfig.screenHeight - 2) {
                        this.panel = new Rect(23, 1, 198, GameConfig.screenHeight);
                        this.buttonsY = this.panel.y + this.titleHeight + 2 + this.lineHeight * this.wrappedText.getLineCount() + 2;
                    } else {
                        this.panel = new Rect(23, GameConfig.screenHeight - panelHeight, 198, panelHeight);
                        this.buttonsY = this.panel.y + this.panel.height - this.rowHeight * 3 - 6;
                    }
                } else {
                    this.panel = new Rect(23, 48, 198, panelHeight);
                    this.buttonsY = this.panel.y + this.panel.height - this.rowHeight * 3 - 6;
                }
                this.layer = 101;
            } else {
                this.showText(this.player.listName);
            }
        } else if (this.priority == 1) {
            if (this.mode == 2) {
                // Each flag is cleared before its request, so update reacts only to the new reply.
                this.player.hasRankInfo = false;
                Connection2 conn = this.player;
                Packet req = new Packet();
                req.setCommand(5664);
                conn.send(req);
            } else {
                this.player.hasGroup = false;
                this.player.send(new Packet(50));
            }
            WidgetStack.getInstance().addWidget(new ClearScreen());
            // Layer 100 marks the wait that update and reset check; priority 2 keeps its layer and
            // relies on flags alone.
            this.layer = 100;
        } else if (this.priority == 2) {
            if (this.mode == 2) {
                this.player.hasRank = false;
                Connection2 conn = this.player;
                Packet req = new Packet();
                req.setCommand(5656);
                conn.send(req);
            } else {
                this.player.hasTag = false;
                this.player.send(new Packet(52));
            }
            WidgetStack.getInstance().addWidget(new ClearScreen());
        }
    }

    public final void onKey(int keyCode) {
        // A priority 2 dialog never handles keys.
        if (this.priority != 2) {
            if (this.layer == 101) {
                if (keyCode == 22) {
                    this.pop();
                } else if (keyCode == 3) {
                    // Mode 2 moves the button selection, wrapping within 0 to 2. Other modes
                    // scroll the text, and scrolling down stops once the last line is visible.
                    if (this.mode == 2) {
                        --this.selectedRow;
                        if (this.selectedRow < 0) {
                            this.selectedRow = 2;
                        }
                    } else if (this.scrollOffset > 0) {
                        --this.scrollOffset;
                    }
                } else if (keyCode == 1) {
                    if (this.mode == 2) {
                        ++this.selectedRow;
                        if (this.selectedRow > 2) {
                            this.selectedRow = 0;
                        }
                    } else if (this.scrollOffset + this.scrollLimit < this.wrappedText.getLineCount()) {
                        ++this.scrollOffset;
                    }
                } else if (keyCode == 21 || keyCode == 5) {
                    // Mode 5 at priority 0 always opens KIND_FOURTH; otherwise selectedRow is
                    // passed, which stays 0 outside mode 2.
                    if (this.mode == 5 && this.priority == 0) {
                        this.push(new ItemMenuScreen(this.mode, ItemMenuScreen.KIND_FOURTH));
                    } else {
                        this.push(new ItemMenuScreen(this.mode, this.selectedRow));
                    }
                }
            }
        }
    }

    /**
     * Priority 2 always pops; priority 1 pops only while it is still waiting at layer 100.
     */
    public final void reset() {
        if (this.priority == 2) {
            this.pop();
        } else if (this.priority == 1 && this.layer == 100) {
            this.pop();
        }
    }

    public final void update() {
        if (this.priority == 2) {
            if (this.player.hasRank) {
                this.player.hasRank = false;
                // Each reply removes the waiting widget before the MessageScreen is pushed.
                WidgetStack.getInstance().removeTop();
                this.push(new MessageScreen(this.player.rankText, (byte)1));
            }
            if (this.player.hasTag) {
                this.player.hasTag = false;
                WidgetStack.getInstance().removeTop();
                this.push(new MessageScreen(this.player.tagText, (byte)1));
            }
        } else if (this.priority == 1) {
            if (this.layer == 100) {
                if (this.mode == 2 && this.player.hasRankInfo) { // (an announcement's dialog asks for it too: 0x1616)
                    this.player.hasRankInfo = false;
                    WidgetStack.getInstance().removeTop();
                    // rankType 4 gives a plain message; any other type builds the same panel as
                    // enter.
                    if (this.player.rankType == 4) {
                        this.push(new MessageScreen(this.player.rankTextAlt));
                    } else {
                        this.wrappedText = RichText.parse(this.player.rankHeading, Utils.font, 168);
                        int panelHeight = this.titleHeight + this.lineHeight * this.wrappedText.getLineCount() + this.rowHeight * 3 + 20;
                        if (panelHeight + 48 > GameConfig.screenHeight) {
                            if (panelHeight >= GameConfig.screenHeight - 2) {
                                this.panel = new Rect(23, 1, 198, GameConfig.screenHeight);
                                this.buttonsY = this.panel.y + this.titleHeight + 2 + this.lineHeight * this.wrappedText.getLineCount() + 2;
                            } else {
                                this.panel = new Rect(23, GameConfig.screenHeight - panelHeight, 198, panelHeight);
                                this.buttonsY = this.panel.y + this.panel.height - this.rowHeight * 3 - 6;
                            }
                        } else {
                            this.panel = new Rect(23, 48, 198, panelHeight);
                            this.buttonsY = this.panel.y + this.panel.height - this.rowHeight * 3 - 6;
                        }
                        this.layer = 101;
                    }
                }
                // hasGroup is checked in every mode, not only outside mode 2.
                if (this.player.hasGroup) {
                    this.player.hasGroup = false;
                    WidgetStack.getInstance().removeTop();
                    this.showText(this.player.groupName);
                    return;
                }
            }
        }
    }

    private void showText(String text) {
        // Text wraps to the screen width minus 72 pixels.
        this.wrappedText = RichText.parse(text, Utils.font, GameConfig.screenWidth - 42 - 30);
        this.optionList = new OptionList(this);
        // Rows are added as the title (34), text lines (lineHeight each) and button row (rowHeight
        // + 25 = 53), matching paintRow's indices 0, 1 and 2 in OptionList.
        this.optionList.addItem(this.titleHeight);
        this.optionList.addRow(this.lineHeight, this.wrappedText.getLineCount(), 2);
        this.optionList.addItem(this.rowHeight + 25);
        this.optionList.scrollTo(GameConfig.screenHeight - 40);
        // Row 1's reported size is kept as the visible line count used by onKey scrolling and
        // OptionList.
        this.scrollLimit = this.optionList.getFirstItemSize(1);
        this.optionList.setPosition(GameConfig.screenWidth - 42);
        this.layer = 101;
    }

    public final void render(Graphics g) {
        // A SlotMenu that opened this dialog stays drawn underneath it.
        if (this.prev != null && this.prev instanceof SlotMenu) {
            this.prev.render(g);
        }
        // While waiting, only the widget stack with its ClearScreen is drawn.
        if (this.priority == 2) {
            WidgetStack.getInstance().paintAll(g);
        } else if (this.layer == 100) {
            WidgetStack.getInstance().paintAll(g);
        } else if (this.mode == 2) {
            UiRenderer.fillTranslucentRect(g, this.panel.x, this.panel.y, this.panel.width, this.panel.height, 6311019, 255);
            GraphicsUtil.drawImageClipped(g, UiAssets.pickBoxImage, this.panel.x, this.panel.y, 0, 0, this.panel.width, this.titleHeight);
            UiRenderer.drawBorderedBox(g, this.panel.x, this.panel.y, this.panel.width, this.panel.height);
            // rankType 0 to 3 picks a title; other values draw none.
            if (this.player.rankType == 0) {
                UiRenderer.drawOutlinedText(g, UiMessages.rankTitleType0, 0, GameConfig.screenCenterX, this.panel.y + 17 - Utils.fontHeight / 2, 16776960, 0, 17);
            } else if (this.player.rankType == 1) {
                UiRenderer.drawOutlinedText(g, UiMessages.rankTitleType1, 0, GameConfig.screenCenterX, this.panel.y + 17 - Utils.fontHeight / 2, 16776960, 0, 17);
            } else if (this.player.rankType == 2) {
                UiRenderer.drawOutlinedText(g, UiMessages.rankTitleType2, 0, GameConfig.screenCenterX, this.panel.y + 17 - Utils.fontHeight / 2, 16776960, 0, 17);
            } else if (this.player.rankType == 3) {
                UiRenderer.drawOutlinedText(g, UiMessages.rankTitleType3, 0, GameConfig.screenCenterX, this.panel.y + 17 - Utils.fontHeight / 2, 16776960, 0, 17);
            }
            this.wrappedText.paint(g, this.panel.x + (this.panel.width - 168) / 2, this.panel.y + this.titleHeight + 2, Utils.fontHeight + 3, 16777215);
            if (UiAssets.rechargeImage == null) {
                UiAssets.loadRecharge();
            }
            // Each button is 67 by 19 and centred, with the selected one using a different fill. A
            // 77 by 11 clip and an image offset of i * 77 left and 129 up show a different slice
            // of the recharge image on each button.
            int btnX = GameConfig.screenWidth - 67 >> 1;
            for (byte i = 0; i < 3; ++i) {
                UiAssets.drawPanel(g, btnX, this.buttonsY + i * 20, 67, 19, this.selectedRow == i ? 7232632 : 3219516);
                g.setClip(GameConfig.screenCenterX - 30, this.buttonsY + i * 20 + 4, 77, 11);
                g.drawImage(UiAssets.rechargeImage, btnX + 4 - i * 77, this.buttonsY + i * 20 + 4 - 129, 20);
            }
        } else {
            this.optionList.paint(g);
        }
    }

    /**
     * Package-level accessors let OptionList read these private fields.
     */
    static ServerInfoPacket getPlayer(DialogScreen screen) {
        return screen.player;
    }

    static byte getMode(DialogScreen screen) {
        return screen.mode;
    }

    static RichText getWrappedText(DialogScreen screen) {
        return screen.wrappedText;
    }
}
