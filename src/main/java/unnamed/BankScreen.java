/*
 * Drives a three-mode money screen (take a loan, repay a loan, or deposit), with the mode chosen
 * by setMode before enter. enter shows the mode's help text and key notice and sends one request
 * packet through the shared lobby MapPacket. update then polls that packet's reply flags each
 * frame, copies the reply into fields, and moves from the prompt state to the panel or to an error
 * box. onKey edits the selection or amount and sends a follow-up packet, which returns the screen
 * to the prompt state until the next reply; render draws by state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BankScreen extends UiNode {
    /**
     * enter, update, onKey and drawPanel each branch on these; a mode outside 0..2 makes enter
     * send nothing, and update then never leaves STATE_PROMPT.
     */
    private static final byte MODE_LOAN_WITHDRAW = 0;
    private static final byte MODE_LOAN_REPAY = 1;
    private static final byte MODE_DEPOSIT = 2;
    /**
     * In loan and deposit modes this picks which of two boxed rows has focus; in repay mode it
     * picks which of the two buttons has focus. Key handling and the highlight colour both read
     * it.
     */
    private static final byte FOCUS_TOP = 0;
    private static final byte FOCUS_BOTTOM = 1;
    /**
     * PROMPT waits for a server reply, PANEL takes input on the drawn panel, ERROR shows a
     * MessageBox that returns to PANEL on a key, and CONFIRM shows the alternate MessageBox with
     * options.
     */
    private static final byte STATE_PROMPT = 100;
    private static final byte STATE_PANEL = 101;
    private static final byte STATE_ERROR = 103;
    private static final byte STATE_CONFIRM = 104;
    private static final String RECHARGE_IMAGE = "recharge";
    /**
     * Column offsets from the panel's text x: boxes start at labelWidth (60) and are 50 wide, so
     * their right edge is at valueWidth (110); units and arrows are placed from these.
     */
    private static int labelWidth = 60;
    private static int valueWidth = 60 + 50;

    /**
     * Replies arrive on this shared object as has* flags plus payload fields, which update
     * consumes.
     */
    private MapPacket dialogState;
    private RecordTable itemList;
    private PairTable goodsList;
    /**
     * Distinct group ids from itemList. listIndex indexes this array and categoryIndex holds the
     * id it maps to; itemIndex indexes that group's records in withdraw mode and goodsList.pairs
     * in deposit mode.
     */
    private int categoryIds[];
    private int categoryIndex;
    private int listIndex;
    private int itemIndex;
    private DialogFrame backdrop;
    private Image buttonImage;
    /**
     * Loan details from the repay reply; drawPanel reads them and update ticks them while the
     * panel is shown.
     */
    private CountdownTimer loanOffer;
    private NumericEntry amountInput;
    /**
     * amount mirrors amountInput, and price and rate are the first and second values of the
     * selected goods pair; refreshAmount refreshes all three together.
     */
    private int amount;
    private int price;
    private int rate;
    /**
     * Copies of the selected record's stats, so drawPanel need not look the record up each frame.
     */
    private short statOne;
    private int statTwo;
    private int statThree;
    private byte mode;
    private byte state;
    private byte focus;
    /**
     * True only while waiting for the first reply, when render draws just the header. It is
     * cleared when a follow-up request is sent, so the panel stays drawn under the header while
     * waiting.
     */
    private boolean panelVisible;
    /**
     * When set, PANEL input goes to the MessageBox, and any key result closes the screen with pop.
     */
    private boolean showingMessage;

    /**
     * Must be called before enter; every other method reads mode without checking it.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final void enter() {
        AudioManager.getInstance().setEnabled(true);
        dialogState = PacketRouter.getLobbyState();
        this.backdrop = new DialogFrame();
        String msg;

        // The image is kept across entries and loaded only the first time.
        if (this.buttonImage == null) {
            this.buttonImage = UiAssets.loadUiImage(RECHARGE_IMAGE);
        }

        if (this.mode == MODE_LOAN_WITHDRAW) {
            // The help box fills the area below five text lines plus a 75-pixel offset (98 in
            // repay mode) and leaves a 50-pixel bottom margin; drawPanel paints it last.
            TextBox.getInstance().showCentered(UiMessages.loanInterestWarning, 32, Utils.fontHeight * 5 + 75, GameConfig.screenWidth - 62, GameConfig.screenHeight - (Utils.fontHeight * 5 + 75) - 50);
            msg = Result.fillStrings(UiMessages.agreeExitMenu, new String[]{GameConfig.titleLabel, GameConfig.startLabel});
            UiRenderer.showNotice(msg);
        } else if (this.mode == MODE_LOAN_REPAY) {
            TextBox.getInstance().showCentered(UiMessages.loanInterestWarning, 32, Utils.fontHeight * 5 + 98, GameConfig.screenWidth - 62, GameConfig.screenHeight - (Utils.fontHeight * 5 + 98) - 50);
            msg = Result.fillStrings(UiMessages.agreeOrExitMenu, new String[]{GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.startLabel});
            UiRenderer.showNotice(msg);
        } else if (this.mode == MODE_DEPOSIT) {
            // Deposit mode creates a fresh entry, bounded 0..1,000,000, on each enter, before any
            // refreshAmount reads it.
            this.amountInput = new NumericEntry();
            this.amountInput.start(0, 1000000);
            TextBox.getInstance().showCentered(UiMessages.depositInterestWarning, 32, Utils.fontHeight * 5 + 75, GameConfig.screenWidth - 62, GameConfig.screenHeight - (Utils.fontHeight * 5 + 75) - 50);
            msg = Result.fillStrings(UiMessages.agreeEditBackExitMenu, new String[]{GameConfig.titleLabel, GameConfig.exitLabel, GameConfig.hintLabel, GameConfig.startLabel});
            UiRenderer.showNotice(msg);
        }

        // One request per mode: command 1 for withdraw, 5 for repay, 9 for deposit. update picks
        // up the reply.
        if (this.mode == MODE_LOAN_WITHDRAW) {
            Packet p = new Packet();
            p.setCommand((byte) 1);
            this.dialogState.send(p);
        } else if (this.mode == MODE_LOAN_REPAY) {
            Packet p = new Packet();
            p.setCommand((byte) 5);
            this.dialogState.send(p);
        } else if (this.mode == MODE_DEPOSIT) {
            Packet p = new Packet();
            p.setCommand((byte) 9);
            this.dialogState.send(p);
        }

        // With panelVisible true, render shows only the header until the first reply arrives.
        this.state = STATE_PROMPT;
        this.panelVisible = true;
    }

    /**
     * Polls for replies only in STATE_PROMPT. Each flag is cleared before its payload is used, so
     * a reply is consumed once, and the success flag is checked before the error flag.
     */
    public final void update() {
        if (this.state == STATE_PROMPT) {
            if (this.mode == MODE_LOAN_WITHDRAW) {
                if (this.dialogState.hasMapInfo) {
                    this.dialogState.hasMapInfo = false;
                    this.itemList = this.dialogState.mapInfo;
                    // categoryIds is rebuilt from the new list before loadSelection reads it
                    // through listIndex.
                    this.categoryIds = this.itemList.getDistinctGroupIds();
                    this.loadSelection();
                    this.state = STATE_PANEL;
                } else if (this.dialogState.hasMapName) {
                    this.dialogState.hasMapName = false;
                    MessageBox.getInstance().showError(this.dialogState.mapName);
                    this.state = STATE_ERROR;
                }
            } else if (this.mode == MODE_LOAN_REPAY) {
                if (this.dialogState.hasMapObject) {
                    this.dialogState.hasMapObject = false;
                    this.loanOffer = this.dialogState.mapObject;
                    // A loanOffer with mode 0 carries no loan. The message is shown in PANEL with
                    // showingMessage set, so the next key result closes the screen.
                    if (this.loanOffer.mode == 0) {
                        MessageBox.getInstance().showError(UiMessages.noLoanMoney);
                        this.showingMessage = true;
                        this.state = STATE_PANEL;
                    } else {
                        // This first update runs before the panel is drawn; later ones run every
                        // frame from the branch at the end of this method.
                        this.loanOffer.update();
                        this.state = STATE_PANEL;
                    }
                } else if (this.dialogState.hasMapLabel) {
                    this.dialogState.hasMapLabel = false;
                    // Error text with mapState 0, or before any loan has arrived, closes the
                    // screen after the message. Otherwise it goes to STATE_ERROR, which returns to
                    // the panel.
                    if (this.dialogState.mapState == 0 || this.loanOffer == null) {
                        MessageBox.getInstance().showError(this.dialogState.mapLabel);
                        this.showingMessage = true;
                        this.state = STATE_PANEL;
                    } else {
                        MessageBox.getInstance().showError(this.dialogState.mapLabel);
                        this.state = STATE_ERROR;
                    }
                }
            } else if (this.mode == MODE_DEPOSIT) {
                if (this.dialogState.hasMapGroup) {
                    this.dialogState.hasMapGroup = false;
                    this.goodsList = this.dialogState.mapGroup;
                    // refreshAmount reads goodsList, so it must follow the assignment above.
                    this.refreshAmount();
                    this.state = STATE_PANEL;
                } else if (this.dialogState.hasMapTitle) {
                    this.dialogState.hasMapTitle = false;
                    MessageBox.getInstance().showError(this.dialogState.mapTitle);
                    this.state = STATE_ERROR;
                }
            }
        } else if (this.state == STATE_PANEL && this.mode == MODE_LOAN_REPAY && this.loanOffer != null) {
            // This runs only in PANEL, so the countdown is not updated while a confirm or error
            // box is up.
            this.loanOffer.update();
        }
    }

    /**
     * Keys are routed by state, then mode. In each mode's panel key 22 closes the screen with pop;
     * other codes confirm, move focus or change values.
     */
    public final void onKey(int key) {
        Result r;

        if (this.state == STATE_PANEL) {
            if (this.showingMessage) {
                r = MessageBox.getInstance().handleKey(key);
                // Any non-null result from the message box ends the screen.
                if (r != null) { this.pop(); }
            } else if (this.mode == MODE_LOAN_WITHDRAW) {
                int count;

                switch (key) {
                    case 22:
                        this.pop();
                        break;
                    // Sends the id of the selected record in the current group. The screen then
                    // waits in PROMPT, with the panel still drawn, until the next reply.
                    case 21:
                        {
                            Packet p = new Packet();
                            p.setCommand((byte) 3);
                            p.writeInt(this.itemList.getRecordsByGroup(this.categoryIndex)[this.itemIndex].id);
                            this.dialogState.send(p);
                            this.state = STATE_PROMPT;
                            this.panelVisible = false;
                            break;
                        }
                    default:
                        // The top row cycles groups and the bottom row cycles records within the
                        // group; both wrap at the ends.
                        if (this.focus == FOCUS_TOP) {
                            if (key == 1) {
                                count = this.itemList.getRecordsByGroup(this.categoryIndex).length;
                                // The bottom row can take focus only when the group has at least
                                // two records to choose from.
                                if (count >= 2) {
                                    this.focus = FOCUS_BOTTOM;
                                }
                                break;
                            }

                            if (key == 0) {
                                // Changing group resets itemIndex to 0 so it indexes the new
                                // group's records. For example, with three groups and listIndex 0,
                                // key 0 gives -1, which wraps to 2.
                                this.listIndex--;
                                this.itemIndex = 0;
                                count = this.categoryIds.length;
                                if (this.listIndex < 0) { this.listIndex = count - 1; }
                                this.loadSelection();
                                break;
                            }

                            if (key == 2) {
                                this.listIndex++;
                                this.itemIndex = 0;
                                count = this.categoryIds.length;
                                if (this.listIndex > count - 1) { this.listIndex = 0; }
                                this.loadSelection();
                            }
                        } else if (this.focus == FOCUS_BOTTOM) {
                            if (key == 3) {
                                this.focus = FOCUS_TOP;
                                break;
                            }

                            if (key == 0) {
                                // For example, with four records and itemIndex 0, key 0 gives -1,
                                // which wraps to 3.
                                this.itemIndex--;
                                count = this.itemList.getRecordsByGroup(this.categoryIndex).length;
                                if (this.itemIndex < 0) { this.itemIndex = count - 1; }
                                this.loadSelection();
                                break;
                            }

                            if (key == 2) {
                                this.itemIndex++;
                                count = this.itemList.getRecordsByGroup(this.categoryIndex).length;
                                if (this.itemIndex > count - 1) { this.itemIndex = 0; }
                                this.loadSelection();
                            }
                        }
                }
            } else if (this.mode == MODE_LOAN_REPAY) {
                // Top focus is the first button and bottom focus the second; the focused button
                // decides the mode byte sent after confirmation.
                if (this.focus == FOCUS_TOP) {
                    if (key == 22) {
                        this.pop();
                        return;
                    }

                    if (key == 1 || key == 2) {
                        this.focus = FOCUS_BOTTOM;
                        return;
                    }

                    if (key == 5 || key == 21) {
                        if (this.loanOffer.expired) {
                            MessageBox.getInstance().showError(UiMessages.noLoanOrExpired);
                            this.showingMessage = true;
                            return;
                        }

                        // secondValue counts the larger coin, and one of those is 10000 money
                        // units, so it is scaled before comparing; secondValue 5 needs at least
                        // 50000. Only the first button runs this check.
                        if (Battlefield.getInstance().getPlayer().getMoney() < this.loanOffer.secondValue * 10000) {
                            MessageBox.getInstance().showError(UiMessages.notEnoughToRepay);
                            // Focus moves to the second button, and the error box returns to PANEL
                            // on a key.
                            this.focus = FOCUS_BOTTOM;
                            this.state = STATE_ERROR;
                            return;
                        }

                        MessageBox.getAltInstance().showOptions(UiMessages.repayNowDeductMoney);
                        this.state = STATE_CONFIRM;
                        return;
                    }
                } else if (this.focus == FOCUS_BOTTOM) {
                    if (key == 22) {
                        this.pop();
                        return;
                    }

                    if (key == 3 || key == 0) {
                        this.focus = FOCUS_TOP;
                        return;
                    }

                    if (key == 5 || key == 21) {
                        if (this.loanOffer.expired) {
                            MessageBox.getInstance().showError(UiMessages.noLoanOrExpired);
                            this.showingMessage = true;
                            return;
                        }

                        // The second button skips the money check and asks with a different
                        // prompt.
                        MessageBox.getAltInstance().showOptions(UiMessages.repayNowDeductXu);
                        this.state = STATE_CONFIRM;
                    }
                }
            } else if (this.mode == MODE_DEPOSIT) {
                switch (key) {
                    case 22:
                        this.pop();
                        break;
                    case 21:
                        // A zero amount is rejected here and no packet is sent.
                        if (this.amount == 0) {
                            MessageBox.getInstance().showError(UiMessages.amountInputError);
                            this.state = STATE_ERROR;
                        } else {
                            Packet p = new Packet();
                            // Command 11 carries the amount as an int and the selected term as a
                            // short. The input is then reset to 0, and refreshAmount copies that 0
                            // back into amount.
                            p.setCommand((byte) 11);
                            p.writeInt(this.amount);
                            p.writeShort((short)this.price);
                            this.dialogState.send(p);
                            this.amountInput.setValue(0);
                            this.refreshAmount();
                            this.state = STATE_PROMPT;
                            this.panelVisible = false;
                        }
                        break;
                    default:
                        // Key 1 and key 0 act only when NodeQueue.getHeadPosY() is not 56 or 52.
                        // Any unmatched key, including those two when the check fails, goes to
                        // handleDigitKey. refreshAmount runs after every key so amount tracks the
                        // entry.
                        if (this.focus == FOCUS_TOP) {
                            if (key == 22) {
                                this.pop();
                            } else if (key == 1 && NodeQueue.getHeadPosY() != 56) {
                                this.focus = FOCUS_BOTTOM;
                            } else if (key == 12) {
                                // Key 12 clears the whole amount.
                                this.amountInput.setValue(0);
                            } else if (key == 0 && NodeQueue.getHeadPosY() != 52) {
                                // drop the last digit
                                this.amountInput.setValue(this.amountInput.getValue() / 10);
                            } else {
                                this.amountInput.handleDigitKey(key);
                            }
                            this.refreshAmount();
                        } else if (this.focus == FOCUS_BOTTOM) {
                            if (key == 3) {
                                this.focus = FOCUS_TOP;
                                break;
                            }

                            // The bottom row cycles the goods pairs with wraparound; refreshAmount
                            // then reloads price and rate for the new index.
                            if (key == 0) {
                                this.itemIndex--;
                                int count = this.goodsList.pairs.length;
                                if (this.itemIndex < 0) { this.itemIndex = count - 1; }
                                this.refreshAmount();
                                break;
                            }

                            if (key == 2) {
                                this.itemIndex++;
                                int count = this.goodsList.pairs.length;
                                if (this.itemIndex > count - 1) { this.itemIndex = 0; }
                                this.refreshAmount();
                            }
                        }
                }
            }
        } else if (this.state == STATE_CONFIRM) {
            // Only repay mode enters CONFIRM. Result code 0 sends mode byte 1 for the first button
            // or 2 for the second and waits for the reply; code 1 returns to the panel; any other
            // code keeps STATE_CONFIRM.
            if (this.mode == MODE_LOAN_REPAY) {
                r = MessageBox.getAltInstance().handleKey(key);
                if (r.code == 0) {
                    if (this.focus == FOCUS_TOP) {
                        this.dialogState.sendMode((byte) 1);
                    } else {
                        this.dialogState.sendMode((byte) 2);
                    }
                    this.state = STATE_PROMPT;
                    this.panelVisible = false;
                } else if (r.code == 1) {
                    this.state = STATE_PANEL;
                }
            }
        } else if (this.state == STATE_ERROR) {
            // A null result keeps the error box up; any other result returns to the panel.
            r = MessageBox.getInstance().handleKey(key);
            if (r != null) { this.state = STATE_PANEL; }
        }
    }

    /**
     * Overlays such as message boxes and the header are painted after the panel so they sit on
     * top.
     */
    public final void render(Graphics g) {
        if (this.state == STATE_PROMPT) {
            // Before the first reply there is no data for the panel, so only the header is drawn.
            if (this.panelVisible) {
                UiRenderer.drawHeaderLeft(g);
            } else {
                this.drawPanel(g);
                UiRenderer.drawHeaderLeft(g);
            }
        } else if (this.state == STATE_PANEL) {
            if (this.showingMessage) {
                MessageBox.getInstance().paint(g);
            } else {
                this.drawPanel(g);
            }
        } else if (this.state == STATE_CONFIRM) {
            this.drawPanel(g);
            MessageBox.getAltInstance().paint(g);
        } else if (this.state == STATE_ERROR) {
            this.drawPanel(g);
            MessageBox.getInstance().paint(g);
        }
    }

    /**
     * Draws the backdrop, the framed panel at (13, 42) and the notice, then one column of rows
     * from (25, 60), each fontHeight + 2 lower. A focused box gets the lighter colour 0x604C6B.
     */
    private void drawPanel(Graphics g) {
        this.backdrop.paint(g);

        int panelX = 13;
        int panelY = 14 + 28;
        int panelW = GameConfig.backRect.width - 26;
        int panelH = GameConfig.backRect.height - 80;
        UiRenderer.drawPanelFrame(g, panelX, panelY, panelW, panelH, 0x232D28, 255);
        UiRenderer.drawNotice(g);
        int cx = panelX + 12;
        int ly = panelY + 18;
        int cy = ly;
        int row = Utils.fontHeight + 2;
        int bgH = Utils.fontHeight;

        if (this.mode == MODE_LOAN_WITHDRAW) {
            int bgColorOn = 0x604C6B;
            int bgColorOff = 0x32213D;
            // Each mode clips a different fixed region of the recharge image as its title.
            GraphicsUtil.drawImageClipped(g, this.buttonImage, (GameConfig.screenWidth - 48) / 2, 18, 0, 142, 20, 12);
            GraphicsUtil.drawString(g, UiMessages.debtLabel, cx, cy, 0xFFFFFF);

            // labelW is 105, so numbers right-align just left of the box's right edge at 110.
            int labelW = -5 + valueWidth;
            int ry = bgH / 2;
            if (this.focus == FOCUS_TOP) {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOn);
                ArrowIndicator.getInstance().drawSides(g, cx + labelWidth, cy + ry, cx + valueWidth);
            } else {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOff);
            }
            // The top row shows categoryIndex, which is the group id rather than the list
            // position.
            UiRenderer.drawNumberRightAligned(g, 0, this.categoryIndex, cx + labelW, cy + ry - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + valueWidth + 15, cy + ry - 5, 0);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.termLabel, cx, cy, 0xFFFFFF);
            if (this.focus == FOCUS_BOTTOM) {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOn);
                ArrowIndicator.getInstance().drawSides(g, cx + labelWidth, cy + ry, cx + valueWidth);
            } else {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOff);
            }
            UiRenderer.drawNumberRightAligned(g, 0, this.statOne, cx + labelW, cy + ry - 4);
            GraphicsUtil.drawString(g, UiMessages.daySuffix, cx + valueWidth + 15, cy, 0xFFFFFF);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.dueRepaymentLabel, cx, cy, 0xFFFF00);
            // Rows without a box right-align their numbers at labelWidth + 105, which is 165
            // pixels from cx.
            UiRenderer.drawNumberRightAligned(g, 0, this.statTwo, cx + labelWidth + 105, cy + ry - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 110, cy + ry - 5, 0);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.depositRequiredLabel, cx, cy, 0xFFFF00);
            UiRenderer.drawNumberRightAligned(g, 0, this.statThree, cx + labelWidth + 105, cy + ry - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 110, cy + ry - 5, 4);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.ownedLabel, cx, cy, 0x00FFFF);
            UiRenderer.drawNumberRightAligned(g, 0, Battlefield.getInstance().getPlayer().getBoundMoney(), cx + labelWidth + 20, cy + ry - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 25, cy + ry - 5, 4);
            UiRenderer.drawNumberRightAligned(g, 0, Battlefield.getInstance().getPlayer().getGiftMoney(), cx + labelWidth + 80, cy + ry - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 85, cy + ry - 5, 3);

            cy += row;
            // The clip is reset to the full screen so the divider and text box are not cut by any
            // clip set earlier.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x999999);
            g.fillRect(cx, cy, GameConfig.backRect.width - 62, 1);
            TextBox.getInstance().paint(g);
        } else if (this.mode == MODE_LOAN_REPAY) {
            int bgColorOn = 0x604C6B;
            int bgColorOff = 0x32213D;
            GraphicsUtil.drawImageClipped(g, this.buttonImage, (GameConfig.screenWidth - 48) / 2, 18, 36, 141, 32, 13);
            GraphicsUtil.drawString(g, UiMessages.loanAmountLabel, cx, cy - 10, 0xFFFFFF);
            // The loan amount is drawn 10 pixels above its row, and the term label below it 18
            // pixels above its own row.
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.firstValue, cx + labelWidth + 40, cy + Utils.fontHeight / 2 - 4 - 10);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 45, cy + Utils.fontHeight / 2 - 5 - 10, 0);

            cy += row;
            // timeLabelX is 17 (60 - 43); the day, hour and minute numbers and their suffixes are
            // placed from it.
            int timeLabelX = labelWidth - 43;
            GraphicsUtil.drawString(g, UiMessages.remainingTermLabel, cx, cy - 18, 0xFFFFFF);
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.days, timeLabelX + 15, cy + Utils.fontHeight / 2 - 4);
            GraphicsUtil.drawString(g, UiMessages.daySuffix, timeLabelX + 16, cy, 0xFFFFFF);
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.hours, timeLabelX + 68, cy + Utils.fontHeight / 2 - 4);
            GraphicsUtil.drawString(g, UiMessages.hourSuffix, timeLabelX + 66, cy, 0xFFFFFF);
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.minutes, timeLabelX + 108, cy + Utils.fontHeight / 2 - 4);
            GraphicsUtil.drawString(g, UiMessages.minuteSuffix, timeLabelX + 110, cy, 0xFFFFFF);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.payableLabel, cx, cy, 0xFFFF00);
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.secondValue, cx + labelWidth + 40, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 45, cy + Utils.fontHeight / 2 - 5, 0);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.bookedLabel, cx, cy, 0xFFFF00);
            UiRenderer.drawNumberRightAligned(g, 0, this.loanOffer.thirdValue, cx + labelWidth + 40, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 45, cy + Utils.fontHeight / 2 - 5, 4);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.ownedLabel, cx, cy, 0x00FFFF);
            // money is stored in hundredths: split into the two coin denominations
            int total = Battlefield.getInstance().getPlayer().getMoney();
            int gold = total / 10000;
            int silver = total / 100 % 100;
            UiRenderer.drawNumberRightAligned(g, 0, gold, cx + labelWidth + 20, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 25, cy + Utils.fontHeight / 2 - 5, 0);
            UiRenderer.drawNumberRightAligned(g, 0, silver, cx + labelWidth + 50, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 55, cy + Utils.fontHeight / 2 - 5, 1);

            cy += row;
            // Two 78x20 buttons sit on either side of the screen centre, starting at centre - 75
            // and centre + 4; the focused one gets the lighter colour.
            int buttonW = 78;
            int buttonH = 20;
            int buttonCenterX = GameConfig.screenWidth / 2;
            if (this.focus == FOCUS_TOP) {
                UiAssets.drawPanel(g, buttonCenterX - 75, cy, buttonW, buttonH, bgColorOn);
            } else {
                UiAssets.drawPanel(g, buttonCenterX - 75, cy, buttonW, buttonH, bgColorOff);
            }
            GraphicsUtil.drawImageClipped(g, this.buttonImage, buttonCenterX - 70, cy + 4, 165, 155, 67, 12);
            if (this.focus == FOCUS_BOTTOM) {
                UiAssets.drawPanel(g, buttonCenterX + 4, cy, buttonW, buttonH, bgColorOn);
            } else {
                UiAssets.drawPanel(g, buttonCenterX + 4, cy, buttonW, buttonH, bgColorOff);
            }
            GraphicsUtil.drawImageClipped(g, this.buttonImage, buttonCenterX + 16, cy + 4, 97, 170, 54, 12);

            cy += buttonH + 2;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x999999);
            g.fillRect(cx, cy, GameConfig.backRect.width - 62, 1);
            TextBox.getInstance().paint(g);
        } else if (this.mode == MODE_DEPOSIT) {
            int bgColorOn = 0x604C6B;
            int bgColorOff = 0x32213D;
            GraphicsUtil.drawImageClipped(g, this.buttonImage, (GameConfig.screenWidth - 48) / 2, 18, 84, 141, 60, 13);
            GraphicsUtil.drawString(g, UiMessages.ownedLabel, cx, cy, 0x00FFFF);
            int total = Battlefield.getInstance().getPlayer().getMoney();
            int gold = total / 10000;
            int silver = total / 100 % 100;
            UiRenderer.drawNumberRightAligned(g, 0, gold, cx + labelWidth + 20, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 25, cy + Utils.fontHeight / 2 - 5, 0);
            UiRenderer.drawNumberRightAligned(g, 0, silver, cx + labelWidth + 50, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 55, cy + Utils.fontHeight / 2 - 5, 1);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.depositLabel, cx, cy, 0xFFFFFF);
            if (this.focus == FOCUS_TOP) {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOn);
            } else {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOff);
            }
            UiRenderer.drawNumberRightAligned(g, 0, this.amount, cx + valueWidth - 5, cy + bgH / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + valueWidth + 15, cy + bgH / 2 - 5, 0);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.dueLabel, cx, cy, 0xFFFFFF);
            if (this.focus == FOCUS_BOTTOM) {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOn);
                ArrowIndicator.getInstance().drawSides(g, cx + labelWidth, cy + bgH / 2, cx + valueWidth);
            } else {
                UiAssets.drawPanel(g, cx + labelWidth, cy, 50, bgH, bgColorOff);
            }
            UiRenderer.drawNumberRightAligned(g, 0, this.price, cx + valueWidth - 5, cy + bgH / 2 - 4);
            GraphicsUtil.drawString(g, UiMessages.daySuffix, cx + valueWidth + 15, cy, 0xFFFFFF);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.interestLabel, cx, cy, 0xFFFF00);
            // For example, a rate of 350 shows as 3.5%.
            GraphicsUtil.drawString(g, String.valueOf((float)this.rate / 100.0F) + "%", cx + labelWidth, cy, 0xFFFF00);

            cy += row;
            GraphicsUtil.drawString(g, UiMessages.receivedMoneyLabel, cx, cy, 0x00FFFF);
            // rate is in hundredths of a percent
            int received = this.amount * (10000 + this.rate);
            // For example, amount 100 and rate 500 give 100 * 10500 = 1,050,000, which is drawn as
            // 105 and 0.
            int receivedGold = received / 10000;
            int receivedSilver = received / 100 % 100;
            UiRenderer.drawNumberRightAligned(g, 0, receivedGold, cx + labelWidth + 40, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 45, cy + Utils.fontHeight / 2 - 5, 0);
            UiRenderer.drawNumberRightAligned(g, 0, receivedSilver, cx + labelWidth + 70, cy + Utils.fontHeight / 2 - 4);
            UiAssets.getCoinSprite().drawRegion(g, cx + labelWidth + 75, cy + Utils.fontHeight / 2 - 5, 1);

            cy += row;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x999999);
            g.fillRect(cx, cy, GameConfig.backRect.width - 62, 1);
            TextBox.getInstance().paint(g);
        }
    }

    /**
     * Maps listIndex to a group id, then copies the three stats of record itemIndex in that group.
     * Both indices must be in range for the current lists.
     */
    private void loadSelection() {
        this.categoryIndex = this.categoryIds[this.listIndex];
        this.statOne = this.itemList.getRecordsByGroup(this.categoryIndex)[this.itemIndex].statOne;
        this.statTwo = this.itemList.getRecordsByGroup(this.categoryIndex)[this.itemIndex].statTwo;
        this.statThree = this.itemList.getRecordsByGroup(this.categoryIndex)[this.itemIndex].statThree;
    }

    /**
     * Needs both amountInput and goodsList, so it runs only in deposit mode after the first reply.
     * itemIndex must be in range of goodsList.pairs.
     */
    private void refreshAmount() {
        this.amount = this.amountInput.getValue();
        this.price = this.goodsList.pairs[this.itemIndex].first;
        this.rate = this.goodsList.pairs[this.itemIndex].second;
    }
}
