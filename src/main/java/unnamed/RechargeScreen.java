/*
 * Drives a paged recharge and exchange screen as a state machine on the layer value. The
 * constructor asks the server for recharge data and waits on layer 106; update moves to the main
 * menu once the settings connection flags that the data has arrived. From there, onKey changes
 * pages through setState, which stores the layer and lets enter build that page's texts and hints,
 * while render calls one draw method per layer. Several pages share the selections, the paging
 * fields and the dialog flags. The main-menu choice is captured in menuSelected only while
 * drawMainMenu paints, so a frame must be drawn before a confirm key is handled. Work goes out as
 * a Packet on the settings connection, with the reply checked in update, or through
 * GameSettings.sendSms and sendNetworkMessage, whose outcome is read back from
 * GameSettings.sendCount or the connection's error flags.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener so the native Form opened on the code-entry page can hand the typed
 * card serial and code back through commandAction.
 */
public final class RechargeScreen extends UiNode implements CommandListener {

    /**
     * Maps a menu slot to the code stored in visibleMenu: slot i holds i, and slot 0 is left at 0.
     * enter copies only slots 0, 5 and 2, and drawMainMenu uses the array's length to lift the
     * menu when fewer entries are shown.
     */
    private static byte[] menuCodes = new byte[6];
    
    static {
        menuCodes[1] = 1;
        menuCodes[2] = 2;
        menuCodes[3] = 3;
        menuCodes[4] = 4;
        menuCodes[5] = 5;
    }

    /**
     * Index 0 is the entry chosen from playerData.getMonster on the detail page, and index 1 is
     * the zone chosen on the code-entry page; both wrap within their counts.
     */
    private byte[] selections = new byte[2];

    /**
     * Sprite sheet for titles, labels and menu captions; each draw cuts a region out of it.
     */
    private Image backgroundImage;

    /**
     * Menu codes shown on the main page in display order, rebuilt by enter on layer 0; it holds
     * between one and three entries.
     */
    private byte[] visibleMenu;

    /**
     * Row of visibleMenu under the cursor; it wraps at both ends and is not reset when enter
     * rebuilds the menu.
     */
    private byte menuCursor;
    /**
     * When set, enter jumps straight to the amount page (layer 7) and update does not switch to
     * the main menu on a data reply; key 22 in the amount page's input mode clears it.
     */
    private boolean exitRequested = false;
    public final void setExitRequested(boolean value) {
        exitRequested = value;
    }

    /**
     * Cell width and height used to step through the sprite sheet, plus a vertical offset
     * subtracted from every menu caption's source position.
     */
    private static final short[] imageScale = new short[]{
            12, 11, 65
    };
    /**
     * Per menu code: source column, source row and caption width, all in imageScale cells, as read
     * by drawMainMenu.
     */
    private static final byte[][] frameSpecs = new byte[][]{
            new byte[]{
                    0, 0, 7
            },
            new byte[]{
                    8, 0, 3
            },
            new byte[]{
                    12, 0, 4
            },
            new byte[]{
                    8, 0, 4
            },
            new byte[]{
                    4, 1, 2
            },
            new byte[]{
                    8, 0, 3
            }
    };

    /**
     * Set once the code-entry submission is sent; when the next info box is dismissed, it makes
     * the page reset itself through setState.
     */
    private boolean pendingAction;

    /**
     * Draws the header busy indicator over the code-entry page while a submission waits; update
     * clears it when an error arrives.
     */
    private boolean showOverlay = false;

    /**
     * Confirmation box built fresh by submitLogin and dropped after either answer.
     */
    private MessageBox dialog;

    /**
     * Background frame of the amount page, created by initAmountPage.
     */
    private DialogFrame stage;

    /**
     * Sub-state of the amount page: 0 takes digit input, 20 shows an error box, 10 shows the
     * success box after a reply, and 30 shows the confirm box before sending.
     */
    private byte rechargeMode = 0;
    /**
     * Cleared by formatItem so that drawRecordPage lays the selected record's description into
     * TextBox again on the next frame.
     */
    private boolean recordTextShown;

    /**
     * Selected position within currentRecord's parallel arrays; it wraps between 0 and recordCount
     * - 1.
     */
    private int recordIndex;
    private int recordCount;

    /**
     * First entry from playerData.getMonster; its parallel arrays list the amounts shown on the
     * record page.
     */
    private NpcInfo currentRecord;
    /**
     * Amount label drawn in the record page's box; formatItem resets it to zero before reading the
     * record.
     */
    private String amountText;

    /**
     * Alternate MessageBox holding the warning that formatItem prepares; it is painted and fed
     * keys only while confirming is set.
     */
    private MessageBox recordDialog;

    /**
     * Alternate MessageBox that reports the result of the layer-9 send.
     */
    private MessageBox rewardDialog;

    /**
     * Makes layer 9 pick its result text only once, on the first frame after
     * GameSettings.sendCount turns positive.
     */
    private boolean messageSent;

    /**
     * True while recordDialog owns the keys on layer 8.
     */
    private boolean confirming;

    /**
     * Makes render send the layer-9 message only on the first frame of that layer; enter for layer
     * 9 clears it.
     */
    private boolean rewardShown;

    /**
     * Native text fields for the card serial and code, created on first use and refilled from
     * userName and password after that.
     */
    private TextField userField;

    private TextField passField;

    /**
     * Menu code under the cursor, written only by drawMainMenu while it paints; onKey for layers 0
     * and 1 branches on it.
     */
    private int menuSelected;

    /**
     * Amount being entered on the amount page, started with limits 0 and 1000000.
     */
    private NumericEntry amountCounter;

    /**
     * Paging state shared by the description page (layer 4) and the page view (layer 6): rows per
     * screen, first row shown, last page index counted from 0, and current page counted from 1.
     */
    private byte rowsPerPage;
    private byte scrollOffset;
    private byte maxPage;
    private byte currentPage;
    /**
     * 0 when the main menu chose code 2, and 1 for codes 1 or 5; it decides which host text,
     * agreement flag and next page layer 1 uses.
     */
    private byte selectedSource;

    /**
     * Label drawn beside the agreement box on layer 1.
     */
    private static final String title;

    static {
        title = UiMessages.checkboxLabel;
    }
    /**
     * Agreement text for layer 1 and the paged description on layer 4; layer 4 reads its line
     * count, so layer 1 must have parsed it first.
     */
    private RichText itemText;
    private RichText titleText;
    /**
     * Height of the main menu panel, set in enter.
     */
    private int panelHeight;
    private RichText nameText;
    private RichText levelText;
    private RichText infoText;
    private RichText costText;
    private String userName = "";
    private RichText headerText;
    private String password = "";
    /**
     * Focused row on the code-entry page: 0 is the zone, 1 the serial and 2 the code.
     */
    private byte fieldFocus;
    private RichText pageText;
    /**
     * Frame counter and on/off state for the blinking text cursor on the code-entry page.
     */
    private byte blinkCounter;
    private boolean cursorOn;
    /**
     * True while a confirmation box owns the keys on layers 2 and 5.
     */
    private boolean popupShown;
    /**
     * True while the MessageBox error instance owns the keys on layers 2 and 5; it is checked
     * before popupShown.
     */
    private boolean infoDialogShown;
    /**
     * Singleton holding the loaded recharge data: host texts, entries, zones and agreement flags.
     */
    private GameSettings playerData;

    /**
     * Loads the settings, then sends command 4608 with the current state as a one-byte payload.
     * Layer 106 shows only the header indicator until update sees the reply.
     */
    public RechargeScreen() {
        AudioManager.getInstance().setEnabled(true);
        playerData = GameSettings.getInstance();
        if (backgroundImage == null) {
            backgroundImage = UiAssets.loadUiImage("recharge");
        }
        GameSettings.getInstance().load();
        byte state = GameSettings.getInstance().getState();
        // Cleared before the request goes out, so update reacts only to a flag raised after this
        // point.
        PacketRouter.getSettingsState().rechargeInfoReady = false;
        Packet p;

        // request the recharge data for the current state
        p = new Packet();
        p.setCommand(4608);
        byte[] payload = (new byte[1]);
        payload[0] = state;
        p.writeBytes(payload);
        PacketRouter.getSettingsState().send(p);
        // Neither enter nor onKey has a case for 106; render draws only the header indicator for
        // it.
        layer = 106;
    }

    /**
     * Fills the recharge template with num and den, then appends either a plain period or the gift
     * suffix filled with extra. With extra 0 the result ends in "."; with extra 5 the suffix
     * template receives 5.
     */
    private static String formatRatio(int num, int den, int extra) {
        String param = UiMessages.RechargeMessageText;
        param = Result.fillIntArray(param, new int[]{
                num, den
        });
        String separator = ".";
        if (extra > 0) {
            separator = UiMessages.GiftXuSuffix;
            separator = Result.fillInt(separator, extra, 0);
        }
        return new StringBuffer(String.valueOf(param)).append(separator).toString();
    }

    /**
     * Rebuilds the three texts for the entry at selections[0], each wrapped to screenWidth - 60,
     * and posts the key hint. It runs on entering layer 2, after each key on the plain page, and
     * after an info box closes.
     */
    private void refreshDetail() {
        NpcInfo info = playerData.getMonster(selections[0]);
        nameText = RichText.parse(new StringBuffer(String.valueOf(info.getTextA())).append(")").toString(), Utils.font, GameConfig.screenWidth - 60);
        levelText = RichText.parse(formatRatio(info.getKinds()[0], info.getPowers()[0], info.getSpeeds()[0]), Utils.font, GameConfig.screenWidth - 60);
        StringBuffer sb = new StringBuffer();
        sb.append(RichText.colorTag(0xf0ff00, UiMessages.NoticeTitle));
        sb.append(':');
        sb.append(info.getTextB());
        infoText = RichText.parse(sb.toString(), Utils.font, GameConfig.screenWidth - 60);
        String tip = UiMessages.ChooseSendExitHint;
        tip = Result.fillStrings(tip, new String[]{
                GameConfig.backLabel, GameConfig.titleLabel, GameConfig.startLabel
        });
        UiRenderer.showNotice(tip);
    }

    /**
     * Builds the amount line for position pos of currentRecord. As side effects it updates
     * amountText, clears recordTextShown and loads the warning into recordDialog, so recordDialog
     * must already be assigned. With no record, every value stays 0 and the line is built from
     * zeros.
     */
    private String formatItem(int pos) {
        byte cardType = 0;
        short kindCount = 0;
        short giftCount = 0;
        amountText = new StringBuffer(String.valueOf(0)).append(UiMessages.YuanSymbol).toString();
        recordTextShown = false;
        if (currentRecord != null) {
            cardType = currentRecord.getKinds()[pos];
            kindCount = currentRecord.getPowers()[pos];
            giftCount = currentRecord.getSpeeds()[pos];
            amountText = new StringBuffer(String.valueOf(currentRecord.getKinds()[pos])).append(UiMessages.YuanSymbol).toString();
            // Prepared here but painted only once the user presses confirm and confirming is set.
            recordDialog.showOptions(Result.fillInt(UiMessages.RechargeSelectedWarning, cardType, 0));
        }
        String base = UiMessages.RechargeXuText;
        base = Result.fillIntArray(base, new int[]{
                cardType, kindCount
        });
        String giftStr = ".";
        if (giftCount > 0) {
            giftStr = UiMessages.GiftXuTail;
            giftStr = Result.fillInt(giftStr, giftCount, 0);
        }
        return new StringBuffer(String.valueOf(base)).append(giftStr).toString();
    }

    /**
     * Echoes the serial and code in a fresh wrapping MessageBox; layer 5 sends only after the user
     * accepts it.
     */
    private void submitLogin() {
        String confirmText = UiMessages.CardCodeConfirmFormat;
        confirmText = Result.fillStrings(confirmText, new String[]{
                userName, password
        });
        dialog = new MessageBox();
        dialog.setWrap(true);
        dialog.showOptions(confirmText);
        popupShown = true;
    }

    /**
     * Opens the alternate MessageBox with the entry's name and details; layer 2 then routes keys
     * to it through popupShown.
     */
    private void showConfirm() {
        NpcInfo info = playerData.getMonster(selections[0]);
        String confirmText = UiMessages.rechargeConfirmMessage;
        confirmText = Result.fillStrings(confirmText, new String[]{
                info.getName(), String.valueOf(info.getKinds()),
                info.getTextC()
        });
        MessageBox.getAltInstance().showOptions(confirmText);
        popupShown = true;
    }

    /**
     * Creates the frame and a fresh counter at 0 limited to 1000000, lays the help text into
     * TextBox below five text rows starting at y 75, and posts the key hint. enter calls it on
     * layer 7, so it runs on each entry to the amount page but not when update assigns layer 7
     * directly.
     */
    private void initAmountPage() {
        stage = new DialogFrame();
        stage.setContents(new SpriteFrame(UiAssets.getCaption(), 38), null);
        amountCounter = new NumericEntry();
        amountCounter.start(0, 1000000);
        String hint = UiMessages.cardGiftHelp;
        // With screenHeight 320 and fontHeight 16, the box starts at y 155 and is 320 - 155 - 50 =
        // 115 high.
        TextBox.getInstance().showCentered(hint, 32, 75 + Utils.fontHeight * 5, GameConfig.screenWidth - 62, GameConfig.screenHeight - (75 + Utils.fontHeight * 5) - 50);
        String tip = UiMessages.agreeEditBackExitMenu;
        tip = Result.fillStrings(tip, new String[]{
                GameConfig.titleLabel, GameConfig.exitLabel, GameConfig.hintLabel,
                GameConfig.startLabel
        });
        UiRenderer.showNotice(tip);
    }

    /**
     * Polls flags set on the settings connection once per tick; each flag is cleared before it is
     * acted on, so one reply is handled once.
     */
    public final void update() {
        if (PacketRouter.getSettingsState().rechargeInfoReady) {
            PacketRouter.getSettingsState().rechargeInfoReady = false;
            if (!exitRequested) {
                // Leaves the loading layer for the main menu and builds its texts.
                layer = 0;
                enter();
            }
        }
        // A server error hides the code-entry busy indicator and shows the text; layer 5 then
        // dismisses it through infoDialogShown.
        if (PacketRouter.getSettingsState().errorPending) {
            PacketRouter.getSettingsState().errorPending = false;
            MessageBox.getInstance().showError(PacketRouter.getSettingsState().errorMessage);
            infoDialogShown = true;
            showOverlay = false;
        }
        // Only the waiting layer 100 consumes an exchange reply; it first removes the ClearScreen
        // widget pushed when the request was sent.
        if (layer == 100 && PacketRouter.getSettingsState().exchangeReplied) {
            PacketRouter.getSettingsState().exchangeReplied = false;
            WidgetStack.getInstance().removeTop();
            if (PacketRouter.getSettingsState().exchangeResult == 0) {
                String info = UiMessages.exchangeSuccessPrompt;
                info = Result.fillStrings(info, new String[]{
                        String.valueOf(PacketRouter.getSettingsState().exchangeSpent), RichText.dotTag(), String.valueOf(PacketRouter
                        .getSettingsState().exchangeGained), RichText.barTag()
                });
                MessageBox.getAltInstance().showOptions(info);
                // The layer is assigned rather than set through setState, so initAmountPage does
                // not run again and the counter keeps the exchanged amount until the box is
                // dismissed.
                rechargeMode = 10;
                layer = 7;
                return;
            }
            // Any other result value removes the widget but leaves the screen on layer 100.
            if (PacketRouter.getSettingsState().exchangeResult == 1) {
                MessageBox.getInstance().showError(PacketRouter.getSettingsState().exchangeError);
                rechargeMode = 20;
                layer = 7;
            }
        }
    }

    /**
     * Builds what the current layer needs: texts, paging, hints and selections. Callers set the
     * layer first, usually through setState.
     */
    public final void enter() {

        if(exitRequested)
            layer = 7;

        switch (layer) {
            case 0:
                // With a font height of 16 this is 4 * 16 + 6 + 144 = 214.
                panelHeight = 4 * Utils.fontHeight + 6 + 144;
                int flag = 0;
                // The buffer has room for 5 codes. Slot 0 is always added, then code 5 when
                // entries exist and code 2 when zones exist, so the menu shows 1 to 3 entries in
                // that order.
                byte[] buf = new byte[menuCodes.length - 1];
                buf[flag++] = menuCodes[0];
                headerText = RichText.parse(new StringBuffer("    ").append(playerData.getHostA()).toString(), Utils.font, 190);
                if (playerData.getMonsterCount() > 0) {
                    buf[flag++] = menuCodes[5];
                }
                if (playerData.getZoneCount() > 0) {
                    buf[flag++] = menuCodes[2];
                }
                // Trimmed copy, so visibleMenu.length is the entry count used for wrapping and
                // layout.
                visibleMenu = new byte[flag];
                System.arraycopy(buf, 0, visibleMenu, 0, flag);
                break;
            case 1:
                // Host text A is used for source 0 and the scene name for source 1. itemText is
                // replaced only when the state is positive and a text was found; otherwise the
                // previous text stays.
                String sceneName = null;
                if (selectedSource == 0) {
                    sceneName = playerData.getHostA();
                } else if (selectedSource == 1) {
                    sceneName = playerData.getSceneName();
                }
                if (playerData.getState() > 0 && sceneName != null) {
                    itemText = RichText.parse(sceneName, Utils.font, GameConfig.screenWidth - 60);
                }
                titleText = RichText.parse(title, Utils.font, GameConfig.screenWidth - 80);
                String tip = UiMessages.CheckConfirmExitHint;
                tip = Result.fillStrings(tip, new String[]{
                        GameConfig.optionsLabel, GameConfig.titleLabel,
                        GameConfig.startLabel
                });
                UiRenderer.showNotice(tip);
                break;
            case 2:
                refreshDetail();
                break;
            case 4:
                // Rows that fit between the text top at 57 and the pager; with screenHeight 320
                // and fontHeight 16 this is (320 - 113) / 16 = 12.
                rowsPerPage = (byte) ((GameConfig.screenHeight - 56 - 57) / Utils.fontHeight);
                scrollOffset = 0;
                // Last page index counted from 0: 25 lines at 12 rows give 24 / 12 = 2, which is
                // three pages.
                maxPage = (byte) ((itemText.getLineCount() - 1) / rowsPerPage);
                currentPage = 1;
                String pageTips = UiMessages.pageDialogButtons;
                pageTips = Result.fillStrings(pageTips, new String[]{
                        GameConfig.titleLabel, GameConfig.backLabel, GameConfig.startLabel
                });
                UiRenderer.showNotice(pageTips);
                break;
            case 5:
                // Each entry to the code page clears both fields and puts the focus on the zone
                // row.
                fieldFocus = 0;
                userName = "";
                password = "";
                String codeTips = UiMessages.MouseSendExitHint;
                codeTips = Result.fillStrings(codeTips, new String[]{
                        GameConfig.okLabel, GameConfig.hintLabel, GameConfig.titleLabel, GameConfig.startLabel
                });
                UiRenderer.showNotice(codeTips);
                break;
            // Joins host texts B and C with the "/m" marker before wrapping.
            case 6:
                StringBuffer pageBuf = new StringBuffer();
                pageBuf.append(playerData.getHostB());
                pageBuf.append("/m");
                pageBuf.append(playerData.getHostC());
                pageText = RichText.parse(pageBuf.toString(), Utils.font, GameConfig.screenWidth - 60);
                rowsPerPage = (byte) ((GameConfig.screenHeight - 76 - 31) / Utils.fontHeight);
                scrollOffset = 0;
                // Uses the full line count: with screenHeight 320 and fontHeight 16 there are 13
                // rows, so 25 lines give 25 / 13 = 1, which is two pages.
                maxPage = (byte) (pageText.getLineCount() / rowsPerPage);
                currentPage = 1;
                String footerTips = UiMessages.PageNavHint;
                footerTips = Result.fillStrings(footerTips, new String[]{
                        GameConfig.backLabel, GameConfig.startLabel
                });
                UiRenderer.showNotice(footerTips);
                break;
            case 7:
                initAmountPage();
                break;
            case 8:
                String chooseTip = UiMessages.ChooseSendExitHint;
                chooseTip = Result.fillStrings(chooseTip, new String[]{
                        GameConfig.backLabel, GameConfig.titleLabel,
                        GameConfig.startLabel
                });
                UiRenderer.showNotice(chooseTip);
                // Always starts at the first position of the first entry.
                recordIndex = 0;
                currentRecord = playerData.getMonster(0);
                if (currentRecord != null) {
                    recordCount = currentRecord.getCount();
                    // An entry with no positions sends the user back to the main menu with a
                    // message instead of showing an empty page.
                    if (recordCount == 0) {
                        push(new MessageScreen(UiMessages.noMatchingRechargeMsg));
                        layer = 0;
                        break;
                    }
                }
                // Must be assigned before the formatItem call below, which writes into it.
                if (recordDialog == null) {
                    recordDialog = MessageBox.getAltInstance();
                }
                costText = RichText.parse(formatItem(recordIndex), Utils.font, GameConfig.screenWidth - 60);
                confirming = false;
                break;
            case 9:
                // Layer 9 sends on its first frame; these flags make render send once and pick its
                // result text once.
                if (rewardDialog == null) {
                    rewardDialog = MessageBox.getAltInstance();
                }
                messageSent = false;
                rewardShown = false;
                break;
        }
    }

    /**
     * Page changes that need fresh texts go through here; direct assignments to layer elsewhere
     * skip enter and reuse what was built before.
     */
    private void setState(byte target) {
        layer = target;
        enter();
    }

    /**
     * Routes a key to the handler of the current layer; any dialog shown on a layer takes the key
     * before the page does.
     */
    public final void onKey(int key) {
        switch (layer) {
            case 0:
                // Key 3 moves the cursor up with wrap, so with three entries row 0 goes to row 2;
                // key 1 moves down and wraps back to 0.
                if (key == 3) {
                    if (menuCursor > 0) {
                        menuCursor--;
                    } else {
                        menuCursor = (byte) (visibleMenu.length - 1);
                    }
                    break;
                }
                // Key 22 resets the settings and closes the screen.
                if (key == 22) {
                    GameSettings.reset();
                    pop();
                    break;
                }
                if (key != 21 && key != 5) {
                    if (key == 1) {
                        if (menuCursor < visibleMenu.length - 1) {
                            menuCursor++;
                        } else {
                            menuCursor = 0;
                        }
                        break;
                    }
                    break;
                }
                // menuSelected is the code drawMainMenu last saw under the cursor, so a frame must
                // be painted after the cursor moves for the choice to match.
                switch (menuSelected)
                {
                    // Code 0 opens the paged host text, codes 1, 2 and 5 open the agreement page
                    // with the matching source, and code 3 opens the amount page.
                    case 0:
                        setState((byte) 6);
                        break;
                    case 1:
                        selectedSource = 1;
                        setState((byte) 1);
                        break;
                    case 2:
                        selectedSource = 0;
                        setState((byte) 1);
                        break;
                    case 3:
                        setState((byte) 7);
                        break;
                    case 4:
                        break;
                    case 5:
                        selectedSource = 1;
                        setState((byte) 1);
                        break;
                    default:
                        return;
                }
                break;
            case 1:
                // Key 5 opens the agreement text for reading.
                if (key == 5) {
                    setState((byte) 4);
                    break;
                }
                if (key == 21) {
                    // Confirm is held back until the agreement for the chosen source is accepted:
                    // while its flag is 0, the description page opens instead.
                    if (selectedSource == 0) {
                        if (playerData.getFlagA() == 0) {
                            setState((byte) 4);
                            break;
                        }
                    } else if (selectedSource == 1 && playerData.getFlagB() == 0) {
                        setState((byte) 4);
                        break;
                    }
                    // The menu code chosen on layer 0 decides the next page: 1 gives the detail
                    // page, 2 the code-entry page and 5 the record page.
                    if (menuSelected == 1) {
                        setState((byte) 2);
                        break;
                    } else if (menuSelected == 2) {
                        setState((byte) 5);
                        break;
                    } else if (menuSelected == 5) {
                        setState((byte) 8);
                        break;
                    }
                } else if (key == 22) {
                    // Direct return to the menu; enter does not run again, so the earlier
                    // visibleMenu stays.
                    layer = 0;
                }
                break;
            case 2:
                // The info box has priority and closes only on result code 1, after which the
                // texts are rebuilt.
                if (infoDialogShown) {
                    Result r = MessageBox.getInstance().handleKey(key);
                    if (r.code == 1) {
                        refreshDetail();
                        infoDialogShown = false;
                        break;
                    }
                } else if (popupShown) {
                    Result r = MessageBox.getAltInstance().handleKey(key);
                    // Accepting builds the message body from the entry's first label B, the first
                    // character of FlowScreen.pageTitle, and FlowScreen.sceneIndex in base 32; for
                    // sceneIndex 45 that last part is "1d".
                    if (r.code == 0) {
                        NpcInfo target = playerData.getMonster(selections[0]);
                        String key1 = target.getLabelsB()[0];
                        char ch = FlowScreen.pageTitle.charAt(0);
                        StringBuffer sb = new StringBuffer();
                        sb.append(key1);
                        sb.append(ch);
                        sb.append(Integer.toString(FlowScreen.sceneIndex, 32));
                        String value = sb.toString();
                        // The entry's first label A is the target; the outcome is read at once
                        // from GameSettings.sendCount.
                        GameSettings.sendSms(target.getLabelsA()[0], value);
                        popupShown = false;
                        // A count of 1 shows the submitted notice and 2 the failure notice; any
                        // other count closes the box without a message.
                        if (GameSettings.sendCount == 1) {
                            MessageBox.getInstance().showError(UiMessages.cardSubmittedNotice);
                            infoDialogShown = true;
                            break;
                        } else if (GameSettings.sendCount == 2) {
                            MessageBox.getInstance().showError(UiMessages.cardRequestFailed);
                            infoDialogShown = true;
                            break;
                        }
                    } else if (r.code == 1) {
                        popupShown = false;
                        break;
                    }
                } else {
                    // Keys 0 and 2 step through the entries with wrap; with four entries, stepping
                    // back from 0 gives 3.
                    if (key == 0) {
                        if (selections[0] > 0) {
                            selections[0]--;
                        } else {
                            selections[0] = (byte) (playerData.getMonsterCount() - 1);
                        }
                    } else if (key == 2) {
                        if (selections[0] < playerData.getMonsterCount() - 1) {
                            selections[0]++;
                        } else {
                            selections[0] = 0;
                        }
                    } else if (key == 21) {
                        showConfirm();
                    } else if (key == 22) {
                        layer = 0;
                    }
                    // Runs after every key on the plain page, including confirm and back.
                    refreshDetail();
                    break;
                }
                break;
            // Confirm marks the agreement for the current source as read and returns to layer 1;
            // key 22 returns without marking it. Both assign the layer directly, so layer 1 keeps
            // its earlier texts.
            case 4:
                byte res = moveSelection(key);
                if (res == 0) {
                    if (selectedSource == 0) {
                        if (playerData.getFlagA() == 0) {
                            playerData.acknowledgeFlagA((byte) 1);
                        }
                    } else if (selectedSource == 1 && playerData.getFlagB() == 0) {
                        playerData.acknowledgeFlagB((byte) 1);
                    }
                    layer = 1;
                } else if (res == 1) {
                    layer = 1;
                }
                break;
            case 5:
                // Dismissing the info box after a sent submission resets the page through
                // setState, which clears both fields. After a validation error, pendingAction is
                // false and the typed values stay.
                if (infoDialogShown) {
                    Result r = MessageBox.getInstance().handleKey(key);
                    if (r.code == 1) {
                        infoDialogShown = false;
                        if (pendingAction) {
                            setState((byte) 5);
                        }
                        pendingAction = false;
                    }
                    break;
                } else if (popupShown) {
                    Result r = dialog.handleKey(key);
                    if (r.code == 0) {
                        // selections[1] picks the zone whose id is sent with the serial and code.
                        ZoneInfo zone = playerData.getZone(selections[0 + 1]);
                        // Cleared before sending, so update shows only an error raised after this
                        // request.
                        PacketRouter.getSettingsState().errorPending = false;
                        GameSettings.sendNetworkMessage(zone.getId(), userName, password);
                        popupShown = false;
                        pendingAction = true;
                        showOverlay = true;
                        dialog = null;
                        break;
                    } else if (r.code == 1) {
                        popupShown = false;
                        pendingAction = false;
                        dialog = null;
                        break;
                    }
                } else if (key == 5) {
                    // Key 5 on a text row hands input to a native Form; commandAction later shows
                    // the canvas again.
                    if (fieldFocus == 1 || fieldFocus == 2) {
                        CommandForm form = CommandForm.getInstance();
                        form.deleteAll();
                        form.setTitle(UiMessages.cardSystemTitle);
                        if (userField == null) {
                            // Both fields accept up to 20 characters of any kind.
                            userField = new TextField(UiMessages.cardSerialLabel, userName, 20, TextField.ANY);
                            passField = new TextField(UiMessages.cardCodeLabel, password, 20, TextField.ANY);
                        } else {
                            userField.setString(userName);
                            passField.setString(password);
                        }
                        form.append(userField);
                        form.append(passField);
                        form.addCommand(form.getLeftCommand());
                        form.addCommand(form.getRightCommand());
                        form.setCommandListener(this);
                        MainMidlet.show(form);
                        break;
                    }
                } else if (key == 3) {
                    if (fieldFocus > 0) {
                        fieldFocus--;
                    }
                } else if (key == 1) {
                    if (fieldFocus < 2) {
                        fieldFocus++;
                    }
                } else if (key == 0) {
                    // Key 0 steps the zone back with wrap on row 0, and deletes the last character
                    // on the text rows.
                    if (fieldFocus == 0) {
                        if (selections[0 + 1] > 0) {
                            selections[0 + 1]--;
                        } else {
                            selections[0 + 1] = (byte) (playerData.getZoneCount() - 1);
                        }
                    } else if (fieldFocus == 1) {
                        // Trims one character; the length-1 case gives the empty string directly.
                        if (userName.length() > 1) {
                            userName = userName.substring(0, userName.length() - 1);
                        } else if (userName.length() == 1) {
                            userName = "";
                        }
                    } else if (fieldFocus == 2) {
                        if (password.length() > 1) {
                            password = password.substring(0, password.length() - 1);
                        } else if (password.length() == 1) {
                            password = "";
                        }
                    }
                } else if (key == 2) {
                    // Key 2 acts only on the zone row, stepping forward and wrapping to 0 at the
                    // zone count.
                    if (fieldFocus == 0) {
                        selections[0 + 1]++;
                        if (selections[0 + 1] >= playerData.getZoneCount()) {
                            selections[0 + 1] = 0;
                        }
                    }
                } else if (key == 21) {
                    // Both fields must be non-empty; when both are empty, the missing serial is
                    // reported first.
                    if (userName.length() <= 0 || password.length() <= 0) {
                        if (userName.length() == 0) {
                            MessageBox.getInstance().showError(UiMessages.cardNumberEmpty);
                        } else if (password.length() == 0) {
                            MessageBox.getInstance().showError(UiMessages.cardPinEmpty);
                        }
                        pendingAction = false;
                        infoDialogShown = true;
                    } else {
                        submitLogin();
                    }
                    break;
                } else if (key == 22) {
                    layer = 0;
                }
                break;
            case 6:
                // Confirm and back both return to the main menu; page keys give -1 and stay on the
                // page.
                res = moveSelection(key);
                if (res >= 0) {
                    layer = 0;
                }
                break;
            case 7:
                // While the error box is up, keys 22, 21 or 5 close it, zero the counter and call
                // NodeQueue.releaseTail.
                if (rechargeMode == 20) {
                    if (key == 22 || key == 21 || key == 5) {
                        rechargeMode = 0;
                        amountCounter.setValue(0);
                        NodeQueue.releaseTail();
                        break;
                    }
                    break;
                } else if (rechargeMode == 10) {
                    // After a successful exchange, keys 21 or 5 close the box and reset the
                    // counter; key 22 sends command 4616 and hands over to BattleState.
                    if (key == 21 || key == 5) {
                        rechargeMode = 0;
                        amountCounter.setValue(0);
                        NodeQueue.releaseTail();
                    } else if (key == 22) {
                        Connection2 sender = PacketRouter.getSettingsState();
                        Packet packet;

                        packet = new Packet();
                        packet.setCommand(4616);
                        sender.send(packet);
                        BattleState.getInstance().onCreate();
                    }
                    break;
                } else if (rechargeMode == 30) {
                    // On confirm, a ClearScreen widget covers the page while layer 100 waits; the
                    // amount goes out as an int with command 4614.
                    if (key == 21 || key == 5) {
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        Connection2 sender = PacketRouter.getSettingsState();
                        int count = amountCounter.getValue();
                        Connection2 sender2 = sender;
                        Packet packet;

                        // send the exchange request and wait for the server's reply
                        packet = new Packet();
                        packet.setCommand(4614);
                        packet.writeInt(count);
                        sender2.send(packet);
                        rechargeMode = 0;
                        layer = 100;
                        break;
                    } else if (key == 22) {
                        rechargeMode = 0;
                        amountCounter.setValue(0);
                        NodeQueue.releaseTail();
                        break;
                    }
                } else {
                    // In input mode, key 22 leaves the screen and clears exitRequested.
                    if (key == 22) {
                        GameSettings.reset();
                        pop();
                        exitRequested = false;
                        break;
                    } else if (key == 21) {
                        // Cleared before a new request so that update cannot act on an earlier
                        // reply.
                        PacketRouter.getSettingsState().exchangeReplied = false;
                        // The amount must be between 1 and the player's bound money. The confirm
                        // text shows it next to ten times its value, so 25 is shown as giving 250.
                        if (amountCounter.getValue() > Battlefield.getInstance().getPlayer().getBoundMoney()) {
                            MessageBox.getInstance().showError(UiMessages.insufficientXu);
                            rechargeMode = 20;
                            break;
                        } else if (amountCounter.getValue() == 0) {
                            MessageBox.getInstance().showError(UiMessages.xuInputError);
                            rechargeMode = 20;
                            break;
                        } else {
                            String confirm = UiMessages.exchangeConfirm;
                            confirm = Result.fillStrings(confirm, new String[]{
                                    String.valueOf(amountCounter.getValue()), RichText.dotTag(), String.valueOf(amountCounter.getValue() * 10), RichText.barTag()
                            });
                            MessageBox.getAltInstance().showOptions(confirm);
                            rechargeMode = 30;
                            break;
                        }
                    } else if (key == 12) {
                        // Key 12 clears the amount, and key 0 drops its last digit (123 becomes
                        // 12) unless NodeQueue.getHeadPosY() returns 52; every other key goes to
                        // the counter as a digit key.
                        amountCounter.setValue(0);
                        break;
                    } else if (key == 0 && NodeQueue.getHeadPosY() != 52) {
                        amountCounter.setValue(amountCounter.getValue() / 10);
                        break;
                    }
                    amountCounter.handleDigitKey(key);
                }
                break;
            case 8:
                // While the warning is up, result 1 cancels and result 0 moves to layer 9, which
                // sends the request.
                if (confirming) {
                    Result r = recordDialog.handleKey(key);
                    if (r.code == 1) {
                        confirming = false;
                        break;
                    } else if (r.code == 0) {
                        confirming = false;
                        setState((byte) 9);
                    }
                    break;
                }
                if (key == 22) {
                    layer = 0;
                    break;
                } else if (key == 0) {
                    // Keys 0 and 2 move through the positions with wrap and rebuild the amount
                    // line, which also reloads the warning text.
                    if (recordIndex > 0) {
                        recordIndex--;
                    } else {
                        recordIndex = recordCount - 1;
                    }
                    costText = RichText.parse(formatItem(recordIndex), Utils.font, GameConfig.screenWidth - 60);
                } else if (key == 2) {
                    if (recordIndex < recordCount - 1) {
                        recordIndex++;
                    } else {
                        recordIndex = 0;
                    }
                    costText = RichText.parse(formatItem(recordIndex), Utils.font, GameConfig.screenWidth - 60);
                } else if (key == 21 || key == 5) {
                    confirming = true;
                }
                break;
            case 9:
                // Keys are ignored until sendCount is positive; then either answer returns to
                // layer 8, which resets to the first position.
                if (rewardDialog != null) {
                    if (GameSettings.sendCount > 0) {
                        int kc;
                        Result r = rewardDialog.handleKey(key);
                        if ((kc = r.code) == 1 || kc == 0) {
                            setState((byte) 8);
                            break;
                        }
                    }
                } else {
                    // Without a dialog, the page goes straight back to layer 8.
                    setState((byte) 8);
                    break;
                }
                break;
        }
    }

    /**
     * Shared pager for layers 4 and 6: it returns 0 for confirm (21 or 5), 1 for back (22) and -1
     * otherwise, moving one page for keys 0 and 2. scrollOffset is (currentPage - 1) *
     * rowsPerPage, so page 3 at 12 rows starts at row 24, and currentPage stays between 1 and
     * maxPage + 1.
     */
    private byte moveSelection(int key) {
        if (key == 0) {
            if (currentPage > 1) {
                currentPage--;
                scrollOffset = (byte) ((currentPage - 1) * rowsPerPage);
            }
        } else if (key == 2) {
            if (currentPage - 1 < maxPage) {
                currentPage++;
                scrollOffset = (byte) ((currentPage - 1) * rowsPerPage);
            }
        } else if (key == 21 || key == 5) {
            return 0;
        } else if (key == 22) {
            return 1;
        }
        return -1;
    }

    /**
     * Draws the page for the current layer; layer 100 reuses the amount page so the waiting widget
     * paints over it.
     */
    public final void render(Graphics graphics) {
        switch (layer) {
            case 0:
                drawMainMenu(graphics);
                break;
            case 1:
                drawExchangeFrame(graphics);
                break;
            case 2:
                drawCardForm(graphics);
                break;
            case 4:
                drawDescPage(graphics);
                break;
            case 5:
                drawCodePad(graphics);
                break;
            case 6:
                drawPageView(graphics);
                break;
            case 7:
            case 100:
                drawExchangeCard(graphics);
                break;
            case 8:
                drawRecordPage(graphics);
                break;
            case 9:
                drawRecordPage(graphics);
                // the request message is sent once when this state is first drawn
                if (!rewardShown) {
                    UiRenderer.drawHeaderLeft(graphics);
                    // The body is the position's label B, a "#" and the entry's text A passed
                    // through formatSmsTag; the target is the entry's first label A.
                    String postData = new StringBuffer(String.valueOf(currentRecord.getLabelsB()[recordIndex])).append("#").append(
                            GameSettings.formatSmsTag(currentRecord.getTextA())).toString();
                    GameSettings.sendSms(currentRecord.getLabelsA()[0], postData);
                    rewardShown = true;
                }
                // The result text is chosen once from sendCount: 1 gives the success text, and any
                // other positive count the retry text.
                if (GameSettings.sendCount > 0) {
                    if (!messageSent) {
                        if (GameSettings.sendCount == 1) {
                            rewardDialog.showOptions(UiMessages.cardRequestSuccess);
                        } else {
                            rewardDialog.showOptions(UiMessages.cardRequestRetry);
                        }
                        messageSent = true;
                    }
                    rewardDialog.paint(graphics);
                    break;
                }
                // Until a count arrives, only the header indicator shows over the record page.
                UiRenderer.drawHeaderLeft(graphics);
                break;
            case 106:
                UiRenderer.drawHeaderLeft(graphics);
                break;
        }
    }

    /**
     * Paints a centred title strip 198 wide and 34 high, a translucent body below it, up to four
     * header lines and one captioned row per visible menu code. As a side effect it records the
     * code under the cursor in menuSelected.
     */
    private void drawMainMenu(Graphics g) {
        int startX = GameConfig.screenWidth / 2 - 99;
        int startY = GameConfig.screenHeight / 2 - panelHeight / 2;
        g.setClip(startX, startY, 198, 34);
        g.drawImage(UiAssets.pickBoxImage, startX, startY, 20);
        UiRenderer.drawOutlinedText(g, UiMessages.cardRechargeActivity, 0, GameConfig.screenCenterX, startY + 17 - Utils.fontHeight / 2 + 2, 0xffff00, 0, 17);
        g.setClip(startX, startY + 34, 198, panelHeight - 34);
        UiRenderer.fillTranslucentRect(g, startX, startY + 34, 198, panelHeight - 34, 0x604c6b, 204);
        UiRenderer.drawPanelFrame(g, startX, startY, 198, panelHeight, 0x604c6b, 0);
        int cursorY = startY + 34;
        cursorY += 3;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int endY = cursorY + 4 * Utils.fontHeight;
        // Stops after four lines or at the last line of headerText; the loop condition reduces to
        // cursorY < endY.
        for (int line = 0; cursorY + Utils.fontHeight < endY + Utils.fontHeight && line < headerText.getLineCount(); cursorY += Utils.fontHeight, line++) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            headerText.paintParagraph(g, line, startX + 10, cursorY, 0xffffff);
        }
        // Pushes the menu down 22 pixels for each absent code beyond the first; with three codes
        // visible, it starts 2 * 22 = 44 below the header block.
        int menuY = endY + (menuCodes.length - visibleMenu.length - 1) * 22;
        int menuX = GameConfig.screenWidth / 2 - 45;
        for (int i = 0; i < visibleMenu.length; i++) {
            int color = 0x32213d;
            if (i == menuCursor) {
                color = 0x604c6b;
                menuSelected = visibleMenu[i];
            }
            UiAssets.drawPanel(g, menuX, menuY, 89, 18, color);
            // Caption width is the third frameSpecs value times the cell width; the clip limits
            // drawing to that area while the sheet is offset so the wanted cell lands inside it.
            int itemW = frameSpecs[visibleMenu[i]][2] * imageScale[0];
            int offsetX = (GameConfig.screenWidth - itemW) / 2;
            g.setClip(offsetX, menuY + 3, itemW, imageScale[1]);
            // Moving the sheet left and up by the source column and row in cells, with
            // imageScale[2] subtracted vertically, brings that cell under the clip.
            int imgX = offsetX - frameSpecs[visibleMenu[i]][0] * imageScale[0];
            int imgY = menuY + 3 - frameSpecs[visibleMenu[i]][1] * imageScale[1] - imageScale[2];
            g.drawImage(backgroundImage, imgX, imgY, 20);
            menuY += 22;
        }
    }

    /**
     * Draws the agreement page, wrapping itemText from y 57 while lines fit above the checkbox
     * row, which sits two font heights above screenHeight - 56. A check mark from the sheet is
     * drawn in the box once the flag for the current source is positive.
     */
    private void drawExchangeFrame(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        UiRenderer.drawImageDialog(g, backgroundImage, 0, 0, 158, 14);
        UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 0x1a201e);
        int contentStartY = 57;
        int sourceCount = GameConfig.screenHeight - 56 - 2 * Utils.fontHeight;
        int line = 0;
        for (; contentStartY + Utils.fontHeight < sourceCount && line < itemText.getLineCount(); contentStartY += Utils.fontHeight, line++) {
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            itemText.paintParagraph(g, line, 31, contentStartY, 0xffffff);
        }
        int tabY = sourceCount;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xffffff);
        g.fillRect(31, tabY, 16, 16);
        titleText.paint(g, 51, tabY, Utils.fontHeight, 0xf0ff00);
        if (selectedSource == 0 && playerData.getFlagA() > 0
                || selectedSource == 1 && playerData.getFlagB() > 0) {
            GraphicsUtil.drawImageClipped(g, backgroundImage, 31, tabY, 86, 32, 11, 16);
        }
        UiRenderer.drawNotice(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws the detail page: a name box sized by character count, animated arrows on either side,
     * the three texts from refreshDetail, and then any open dialogs, with the info box last.
     */
    private void drawCardForm(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        UiRenderer.drawImageDialog(g, backgroundImage, 175, 1, 108, 13);
        UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 0x1a201e);
        GraphicsUtil.drawImageClipped(g, backgroundImage, 31, 57, 0, 29, 79, 11);
        NpcInfo info = playerData.getMonster(selections[0]);
        // The width assumes every character is chineseCharWidth wide.
        int nameEndX = info.getName().length() * Utils.chineseCharWidth;
        UiAssets.drawPanel(g, 42, 76, nameEndX + 10, Utils.font.getBaselinePosition() + 6, 0x604c6b);
        UiAssets.drawDirArrow(g, 2, 31 - UiAssets.flag, 83);
        UiAssets.drawDirArrow(g, 3, nameEndX + 42 + 15 + UiAssets.flag, 83);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Shared arrow animation: phase counts frames, and each time it reaches mode the step
        // level flips sign, so flag swings back and forth and the arrows bob. Each paged draw
        // advances it once per frame.
        if (++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte) (-UiAssets.level);
            UiAssets.phase = 0;
        }
        UiAssets.flag += UiAssets.level;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xffffff);
        g.drawString(info.getName(), 47, 77, 20);
        g.setColor(0xf0ff00);
        g.drawString(UiMessages.provinceSupportLabel, 123, 76, 20);
        nameText.paint(g, 31, 76 + Utils.fontHeight, Utils.fontHeight, 0xf0ff00);
        levelText.paint(g, 31, 160, Utils.fontHeight, 0xffffff);
        g.setColor(0xffffff);
        g.drawLine(35, 211, 204, 211);
        infoText.paint(g, 31, 220, Utils.fontHeight, 0xffffff);
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (popupShown) {
            MessageBox.getAltInstance().paint(g);
        }
        if (infoDialogShown) {
            MessageBox.getInstance().paint(g);
        }
    }

    /**
     * Shows rowsPerPage lines of itemText starting at scrollOffset, with a page counter of
     * currentPage over maxPage + 1; each arrow appears only when a page exists on that side.
     */
    private void drawDescPage(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        UiRenderer.drawImageDialog(g, backgroundImage, 0, 0, 158, 14);
        UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 0x1a201e);
        itemText.paintRange(g, 31, 57, scrollOffset, rowsPerPage, Utils.fontHeight, 0xffffff);
        int navY = GameConfig.screenHeight - 56;
        int navX = GameConfig.screenWidth / 2 - 2;
        UiAssets.drawSlash(g, 0, navX, navY);
        UiAssets.drawNumGlyph(g, 0, currentPage, navX - 9, navY);
        UiAssets.drawNumGlyph(g, 1, maxPage + 1, navX + 5, navY);
        if (currentPage > 1) {
            UiAssets.drawDirArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.flag, navY);
        }
        if (currentPage < maxPage + 1) {
            UiAssets.drawDirArrow(g, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.flag, navY);
        }
        if (++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte) (-UiAssets.level);
            UiAssets.phase = 0;
        }
        UiAssets.flag += UiAssets.level;
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
    }

    /**
     * Draws the code-entry page with three boxes 52 pixels apart: zone (110 wide), serial and code
     * (190 wide), with the focused box highlighted.
     */
    private void drawCodePad(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        UiRenderer.drawImageDialog(g, backgroundImage, 0, 13, 85, 13);
        UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 0x1a201e);
        GraphicsUtil.drawImageClipped(g, backgroundImage, 31, 100, 0, 41, 79, 11);
        GraphicsUtil.drawImageClipped(g, backgroundImage, 31, 153, 0, 53, 73, 11);
        GraphicsUtil.drawImageClipped(g, backgroundImage, 31, 204, 88, 53, 53, 11);
        for (int box = 0; box < 3; box++) {
            int boxWidth = 190;
            
            if (box == 0) {
                boxWidth = 110;
            }
            
            int boxColor = 0x32213d;
            if (box == fieldFocus) {
                boxColor = 0x604c6b;
            }
            
            UiAssets.drawPanel(g, 31, 120 + box * 52, boxWidth, 22, boxColor);
        }
        
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0xffffff);
        
        // TOP|HCENTER anchor centres the zone label on x 86 within the zone row.
        g.drawString(playerData.getZone(selections[1]).getLabel(), 34 + 52, 120 + (22 - Utils.fontHeight) / 2, 17);
        // BOTTOM|LEFT anchor puts the serial and code on baselines y 193 and 245, just above where
        // the cursor line is drawn.
        g.drawString(userName, 34, 193, 36);
        g.drawString(password, 34, 245, 36);
        int textX = 34;
        int textY = 0;
        // On the zone row the arrows show and the text cursor is forced off.
        if (fieldFocus == 0) {
            cursorOn = false;
            UiAssets.drawDirArrow(g, 2, 25, 125);
            UiAssets.drawDirArrow(g, 3, 141, 125);
        } else {
            if (fieldFocus == 1) {
                textX += Utils.textWidth(userName, Utils.font);
                textY = 191;
            } else if (fieldFocus == 2) {
                textX += Utils.textWidth(password, Utils.font);
                textY = 243;
            }
            // The cursor toggles every third frame, at counts 3, 6, 9 and so on.
            blinkCounter++;
            if (blinkCounter % 3 == 0) {
                cursorOn = !cursorOn;
            }
        }
        if (cursorOn) {
            g.setColor(0xf0ff00);
            g.drawLine(textX, textY, textX + 5, textY);
        }
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Overlays paint in the order confirm box, info box, busy indicator, so the indicator ends
        // up on top.
        if (popupShown && dialog != null) {
            dialog.paint(g);
        }
        if (infoDialogShown) {
            MessageBox.getInstance().paint(g);
        }
        if (showOverlay) {
            UiRenderer.drawHeaderLeft(g);
        }
    }

    /**
     * Draws the paged host text with the same pager and arrow animation as the description page,
     * starting one font height below y 35.
     */
    private void drawPageView(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        UiRenderer.drawPanel(g, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 0x1a201e);
        pageText.paintRange(g, 31, 35 + Utils.fontHeight, scrollOffset, rowsPerPage, Utils.fontHeight, 0xffffff);
        int navY = GameConfig.screenHeight - 56;
        int navX = GameConfig.screenWidth / 2 - 2;
        UiAssets.drawSlash(g, 0, navX, navY);
        UiAssets.drawNumGlyph(g, 0, currentPage, navX - 9, navY);
        UiAssets.drawNumGlyph(g, 1, maxPage + 1, navX + 5, navY);
        if (currentPage > 1) {
            UiAssets.drawDirArrow(g, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.flag, navY);
        }
        if (currentPage < maxPage + 1) {
            UiAssets.drawDirArrow(g, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.flag, navY);
        }
        if (++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte) (-UiAssets.level);
            UiAssets.phase = 0;
        }
        UiAssets.flag += UiAssets.level;
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
    }

    /**
     * Draws the amount page: the entered amount, ten times it as the obtainable value, and the
     * player's bound and gift money, followed by the TextBox help, the widgets and whichever box
     * rechargeMode shows.
     */
    private void drawExchangeCard(Graphics g) {
        stage.paint(g);
        UiRenderer.drawPanelFrame(g, 13, 42, GameConfig.screenWidth - 26, GameConfig.screenHeight - 80, 0x232d28, 0xff);
        GraphicsUtil.drawString(g, UiMessages.exchangeXuLabel, 25, 42 + 18, 0xffffff);
        int y = 42 + 18 + Utils.fontHeight + 2;
        UiAssets.drawPanel(g, 25, y, 50, Utils.fontHeight, 0x604c6b);
        UiRenderer.drawNumberRightAligned(g, 0, amountCounter.getValue(), 25 + 45, y + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, 80, y + Utils.fontHeight / 2 - 5, 4);
        y += Utils.fontHeight + 2;
        GraphicsUtil.drawString(g, UiMessages.exchangeableLabel, 25, y, 0xff9900);
        y += Utils.fontHeight + 2;
        int xPos = 25;
        // drawNumber returns the x after its digits, so each coin icon follows its number;
        // entering 25 prints 250 and then a coin.
        xPos = UiRenderer.drawNumber(g, 0, amountCounter.getValue() * 10, xPos, y + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, xPos + 6, y + Utils.fontHeight / 2 - 4, 3);
        y += Utils.fontHeight + 2;
        GraphicsUtil.drawString(g, UiMessages.ownedLabel, 25, y, 0x66ccff);
        xPos = 25 + 5 * Utils.chineseCharWidth;
        xPos = UiRenderer.drawNumber(g, 0, Battlefield.getInstance().getPlayer().getBoundMoney(), xPos, y + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, xPos + 6, y + Utils.fontHeight / 2 - 4, 4);
        xPos += 20;
        xPos = UiRenderer.drawNumber(g, 0, Battlefield.getInstance().getPlayer().getGiftMoney(), xPos, y + Utils.fontHeight / 2 - 4);
        UiAssets.getCoinSprite().drawRegion(g, xPos + 6, y + Utils.fontHeight / 2 - 4, 3);
        y += Utils.fontHeight + 2;
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x999999);
        g.fillRect(25, y, GameConfig.backRect.width - 36 - 26, 1);
        TextBox.getInstance().paint(g);
        UiRenderer.drawNotice(g);
        WidgetStack.getInstance().paintAll(g);
        // Mode 20 uses the error instance, while modes 10 and 30 use the alternate instance.
        if (rechargeMode == 20) {
            MessageBox.getInstance().paint(g);
        }
        if (rechargeMode == 10) {
            MessageBox.getAltInstance().paint(g);
        }
        if (rechargeMode == 30) {
            MessageBox.getAltInstance().paint(g);
        }
    }

    /**
     * Draws the record page: the amount box with side arrows, costText below it, a rule, and the
     * record's description wrapped into the remaining height.
     */
    private void drawRecordPage(Graphics g) {
        UiRenderer.paintBackdrop(g, 0);
        UiRenderer.drawImageDialog(g, backgroundImage, 0, 115, 84, 13);
        UiRenderer.drawBorderedBox(g, 7, 30, GameConfig.screenWidth - 14, GameConfig.screenHeight - 59);
        UiRenderer.drawPanel(g, 13, 33, GameConfig.screenWidth - 26, GameConfig.screenHeight - 70, 0x1a201e);
        GraphicsUtil.drawImageClipped(g, backgroundImage, 31, 50, 128, 79, 79, 11);
        int boxWidth = 3 * Utils.chineseCharWidth;
        UiAssets.drawPanel(g, 45, 70, boxWidth, Utils.fontHeight + 4, 0x604c6b);
        g.setColor(0xffffff);
        // TOP|HCENTER anchor centres the amount text over the middle of the box.
        g.drawString(amountText, 45 + boxWidth / 2, 72, 17);
        ArrowIndicator.getInstance().drawSides(g, 45, 70 + (Utils.fontHeight + 4) / 2 - 1, boxWidth + 45);
        // costText starts 15 pixels below the box, and the rule 5 pixels below its last line.
        int textY = 70 + (Utils.fontHeight + 4 + 15);
        costText.paint(g, 30, textY, Utils.fontHeight, 0xffffff);
        int lineY = textY + (costText.getLineCount() * Utils.fontHeight + 5);
        g.setColor(0xffffff);
        g.drawLine(30, lineY, GameConfig.screenWidth - 30, lineY);
        lineY += 5;
        // the description is laid out once per selected record
        if (!recordTextShown) {
            TextBox.getInstance().showWrapped(currentRecord.getTextB(), 30, lineY, GameConfig.screenWidth - 60, GameConfig.screenHeight - lineY - 40, false);
            recordTextShown = true;
        }
        TextBox.getInstance().paint(g);
        UiRenderer.drawNotice(g);
        if (confirming) {
            recordDialog.paint(g);
        }
    }

    /**
     * Returns from the native Form to the game canvas. The right command discards the edits; the
     * left copies the field contents into userName and password, which drawCodePad shows on the
     * next frame.
     */
    public final void commandAction(Command command, Displayable displayable) {
        CommandForm form = CommandForm.getInstance();
        if (command == form.getRightCommand()) {
            MainMidlet.show(GameCanvas.getInstance());
            return;
        }
        if (command == form.getLeftCommand()) {
            userName = userField.getString();
            password = passField.getString();
            MainMidlet.show(GameCanvas.getInstance());
        }
    }
}
