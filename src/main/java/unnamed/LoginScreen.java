/*
 * Runs the game's login front end as a layered state machine. The inherited layer field picks the
 * active screen. onKey and commandAction move between layers in response to canvas keys and form
 * commands, and update polls one-shot reply flags on the PacketRouter handler to advance the
 * waiting layers. zOrder records the layer to fall back to: it is redrawn under message boxes and
 * restored when one is closed. The working userName and password are edited in memory and copied
 * into GameSettings2 at login or whenever the stored server choice has to be cleared. setState
 * builds each screen's data (menus, server tables, account form), so it must run before onKey or
 * render touches that data.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.GameLoop;
import com.evrabex.MainMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Implements ItemPainter so the server ListPanel calls back into drawItem for each visible row.
 * Implements CommandListener so the shared CommandForm reports its left and right commands to
 * commandAction while a text-entry layer is active.
 */
public final class LoginScreen extends UiNode implements ItemPainter, CommandListener {

    // --- Main menu data ---
    private byte[] wingLevels;
    /**
     * Frame shown for an unselected main-menu entry, indexed by action id. drawMainMenu switches
     * to the entry's wingLevels frame when the row is selected. The values 7..13 are the
     * right-hand column of the fourteen wingSprites regions built in enter; wingLevels 0..6 are
     * the left column.
     */
    private byte[] wingIcons;
    /**
     * Maps each visible main-menu row to an action id 0..6, and onKey branches on that id rather
     * than on the row. setState(101) leaves out action 0 unless a pending count and password are
     * stored, so the same row number can mean different actions.
     */
    private int[] wingOrder;

    /**
     * Fourteen 143x17 regions over the wing image. The image itself is attached lazily by
     * loadSprites and dropped by releaseSprites.
     */
    private SpriteSheet wingSprites;
    /**
     * Cursor over wingOrder. It is replaced by a new list every time setState(101) runs, so the
     * cursor starts afresh on each return to the main menu.
     */
    private SimpleList wingMenu;

    // --- Login menu data ---
    private byte[] iconIndexes;
    /**
     * Maps each login-menu row to an action id 0..7. iconIndexes is indexed by action id, not by
     * row, to choose the uiSprites frame for that row.
     */
    private int[] areaOrder;
    /**
     * Rebuilt by setState(STATE_MENU) with seven or eight entries. The cursor's row number is
     * translated through areaOrder before use.
     */
    private SimpleList areaMenu;

    // --- UI references ---
    private TextField userNameField;
    /**
     * Current TextField objects for the CommandForm in use. They are recreated each time a form is
     * built, and commandAction reads whichever ones the active layer's form appended.
     */
    private TextField passwordField;
    /**
     * Holds the repeat-password entry in the registration form, the new password in the four-field
     * form, and the reset password in the reset form.
     */
    private TextField confirmField;
    /**
     * Holds the confirmation entry in the four-field and reset forms. commandAction compares it
     * against confirmField.
     */
    private TextField nicknameField;

    /**
     * Working copy of the credentials shown on the menus. setState(STATE_MENU) and
     * setupAccountForm reload it from GameSettings2, so unsaved edits are replaced when those run.
     */
    private String userName;
    private String password;
    /**
     * Guards setState(STATE_SERVER_SELECT). While true, the existing server table, tab frames and
     * selector are kept instead of being rebuilt. Every new login path clears it first, so the
     * next server screen reflects the newest areaTable.
     */
    private boolean pendingLogin;
    /**
     * Set while the jump-confirm dialog from the alt MessageBox is open on the main menu. onKey
     * sends keys to that dialog first, and render paints it over everything else.
     */
    private boolean smsPending;
    /**
     * URL handed to MIDlet.platformRequest once the jump dialog is confirmed. It is either
     * GameConfig.portalUrl or GameConfig.exitUrl, depending on the menu action.
     */
    private String platformUrl;
    /**
     * An error or info box from MessageBox.getInstance() is showing over the current layer. Keys
     * go to it until it returns code 1.
     */
    private boolean alertPending;
    /**
     * A confirm dialog from MessageBox.getAltInstance() is awaiting an answer, and what confirming
     * does depends on the layer. On STATE_MENU it requests the reset SMS, on STATE_SERVER_SELECT
     * it opens the account screen, and on STATE_ACCOUNT it requests the account or password SMS.
     */
    private boolean formPending;
    /**
     * Set after an account SMS has been sent. The next real key on STATE_ACCOUNT starts a fresh
     * login with the working credentials.
     */
    private boolean retryPending;

    /**
     * Layer ids kept in fields and assigned in the constructor, with the values noted beside each
     * one. The layers 101, 103, 106 and 110 are written as literals throughout instead.
     */
    private byte STATE_MENU;            // 2
    private byte STATE_LOGGED_IN;       // 3
    private byte STATE_REGISTER;        // 4
    private byte STATE_LOGIN_WAIT;      // 5
    /**
     * Layers 4, 7, 8, 12 and 15 are form layers. While one is active, input arrives through
     * commandAction rather than onKey.
     */
    private byte STATE_INPUT_USER;      // 7
    private byte STATE_INPUT_PASS;      // 8
    private byte STATE_SERVER_SELECT;   // 10
    private byte STATE_CONNECT;         // 11
    private byte STATE_CREATE_FULL;     // 12
    private byte STATE_CREATE_WAIT;     // 13
    private byte STATE_ACCOUNT;         // 14
    private byte STATE_NICKNAME;        // 15
    /**
     * In STATE_CHECK an SMS request has been sent and update waits for the handler's smsToken. In
     * STATE_CHECK_WAIT update builds and sends the message on its next call.
     */
    private byte STATE_CHECK;           // 16
    private byte STATE_CHECK_WAIT;      // 17

    // state to go back to once the SMS step is over
    private byte returnState;
    // which SMS request is being sent
    private byte resultCode;
    /**
     * Kind of the most recent SMS request (0 account, 1 password, 2 reset). setState(STATE_CHECK)
     * compares it with resultCode to throttle repeats. It starts at -1, so the first request
     * always passes.
     */
    private byte lastAction;
    /**
     * Menu action that opened the jump dialog. Declining the dialog when this is 6, the exit
     * action, stops the game loop.
     */
    private int lastKey;
    /**
     * Time in milliseconds of the last SMS request that passed the throttle in
     * setState(STATE_CHECK).
     */
    private long lastSmsTime;

    // --- UI layout ---
    private short[][] menuLayout = new short[][]{{0, 0, 47, 14}, {61, 0, 45, 14}, {120, 0, 54, 14}, {0, 15, 65, 14}, {79, 15, 64, 14}, {157, 15, 55, 14}, {228, 15, 57, 14}, {0, 30, 67, 14}, {81, 30, 64, 14}, {157, 30, 45, 14}, {0, 44, 58, 14}, {72, 44, 48, 14}, {135, 44, 98, 14}, {0, 58, 92, 14}, {106, 58, 87, 14}, {207, 58, 58, 14}, {0, 72, 67, 14}, {81, 72, 88, 14}, {183, 72, 87, 14}, {0, 86, 84, 14}, {98, 86, 67, 14}, {179, 86, 29, 14}, {0, 100, 84, 14}, {98, 100, 67, 14}, {179, 100, 29, 14}, {0, 114, 45, 14}, {59, 115, 88, 14}, {0, 128, 69, 14}, {83, 128, 69, 14}, {0, 142, 27, 14}, {39, 142, 41, 14}};
    /**
     * Only index 0 is read, as the prompt shown after a successful registration that offers to
     * open the account screen.
     */
    private String[] menuLabels = new String[]{UiMessages.LOGIN_TIP_1,
            UiMessages.LOGIN_TIP_2,
            UiMessages.LOGIN_TIP_3,
            UiMessages.LOGIN_TIP_4,
            UiMessages.LOGIN_TIP_5,
            UiMessages.LOGIN_TIP_6,
            UiMessages.LOGIN_TIP_7,
            UiMessages.LOGIN_TIP_8
    };
    /**
     * Item strings appended after a form's text fields. Index 0 comes first in every form,
     * followed by 1 for name forms, 2 for password forms and 3 only in registration.
     */
    private String[] buttonLabels = new String[]{UiMessages.FORM_HINT,
            UiMessages.USER_NAME_HINT,
            UiMessages.PASSWORD_HINT,
            UiMessages.REGISTER_HINT
    };
    /**
     * Agreement checkbox of the registration form. Type 2 is Choice.MULTIPLE, and the single
     * option starts ticked.
     */
    private ChoiceGroup optionGroup;
    /**
     * Sheet whose regions come from menuLayout. Frames are chosen through iconIndexes or by the
     * literal indexes 0, 1, 15, 28, 29 and 30 in the draw methods.
     */
    private SpriteSheet uiSprites;

    // --- Account form fields ---
    private byte accountMode;
    /**
     * Row cursor of the account screen, read together with accountMode. Mode 102 means the tab
     * strip has focus, 8 means the rows of tab 0 (0 name, 1 password, 2 submit), 88 means the rows
     * of tab 1 (0 password, 1 submit), and 9, 10 and 89 mean an edit form is open. accountIndex
     * stays within 0..2 for mode 8 and within 0..1 for mode 88.
     */
    private byte accountIndex;
    /**
     * Heading drawn at the top of the account screen. setupAccountForm chooses it according to the
     * tab.
     */
    private String accountTitle;
    /**
     * Rich text of the entry-rule line drawn centred near the bottom of the server screen. It is
     * rebuilt on every setState(STATE_SERVER_SELECT).
     */
    private RichText messageBox;
    /**
     * New password from the reset form, kept until the confirm dialog on STATE_MENU is answered.
     * Confirming passes it to requestSms, and declining sets it to null.
     */
    private String pendingNick;
    /**
     * Created once, on the first setupAccountForm call. drawAccount paints it unconditionally, so
     * the account screen must be entered through setState before it is drawn.
     */
    private InfoPanel infoPanel;

    // --- Server selection ---
    private ListPanel wingSelector;
    /**
     * The handler's areaTable: entries[group][server] holds id, name and type, and groupTitles
     * holds one title per group.
     */
    private NameTable serverList;
    /**
     * 119 means the group tab row has focus and keys go to UiRenderer.scrollAction. 120 means the
     * server list has focus and keys go to wingSelector.
     */
    private byte selectMode;

    // --- Server selection sprite frames ---
    private SpriteFrame[] wingItems;
    /**
     * One frame per server group, cut from areaSprites and areaSpritesBack. drawItemRow receives
     * both arrays.
     */
    private SpriteFrame[] wingItemsBack;

    // --- Static sprite sheets ---
    private static SpriteSheet areaSprites;
    /**
     * Static sheets, so they are loaded once and shared by every instance. Both use one area
     * image: ten 11-pixel-high regions along the top for areaSprites, and the same columns
     * starting at y 12 for areaSpritesBack.
     */
    private static SpriteSheet areaSpritesBack;

    /**
     * drawItem uses its width to right-align each server's status text.
     */
    protected DialogFrame screenHelper;

    // --- Bulletin paging ---
    private RichText progressBar;
    /**
     * Bulletin lines per page, computed from screen and font height in update.
     */
    private byte progressStep;
    /**
     * Index of the first bulletin line drawn; it always equals (progressIndex - 1) * progressStep.
     */
    private byte progressOffset;
    /**
     * Zero-based number of the last page, so the page counter shows progressMax + 1 as the total.
     */
    private byte progressMax;
    /**
     * One-based page currently shown, kept between 1 and progressMax + 1 by the layer 110 keys.
     */
    private byte progressIndex;

    // --- Scroll row tracking ---
    private int wingScroll;
    /**
     * Number of main-menu rows drawn at once: six when there are seven items, otherwise all of
     * them. wingScroll is then 0 or 1 and picks which six are shown.
     */
    private int wingVisible;
    /**
     * Highlight image drawn above the selected main-menu row. It is loaded on first use and
     * released in releaseSprites.
     */
    private Image wingImage;

    /**
     * Outcome of the last sendSms call: 0 before an attempt, 1 when the message was sent, 2 when
     * any exception was caught. update reads it immediately after sending.
     */
    private static int smsResult = 0;


    /**
     * Assigns the layer-id fields and default values only. No menu exists until enter() calls
     * setState(101).
     */
    public LoginScreen() {
        wingLevels = new byte[]{0, 1, 2, 3, 4, 5, 6};
        wingIcons = new byte[]{7, 8, 9, 10, 11, 12, 13};

        // Indexed by login-menu action id to pick a uiSprites frame. Action 2 has -1 because its
        // row draws the last-server text and no frame.
        iconIndexes = new byte[]{0, 1, -1, 14, 2, 7, 8, 26};

        userName = "";
        password = "";

        STATE_MENU = 2;
        STATE_LOGGED_IN = 3;
        STATE_REGISTER = 4;
        STATE_LOGIN_WAIT = 5;
        STATE_INPUT_USER = 7;
        STATE_INPUT_PASS = 8;
        STATE_SERVER_SELECT = 10;
        STATE_CONNECT = 11;
        STATE_CREATE_FULL = 12;
        STATE_CREATE_WAIT = 13;
        STATE_ACCOUNT = 14;
        STATE_NICKNAME = 15;
        STATE_CHECK = 16;
        STATE_CHECK_WAIT = 17;

        lastAction = -1;

        infoPanel = null;
    }

    /**
     * Each call acts on replies for the current layer. It checks a one-shot ready flag on the
     * PacketRouter handler and clears that flag before acting, so each reply is handled once.
     */
    public final void update() {
        // Layer 3: login result poll
        if (super.layer == STATE_LOGGED_IN) {
            // loginReady is cleared by the login paths before they send a request, so a true value
            // here belongs to the login just sent.
            if (PacketRouter.handler().loginReady) {
                PacketRouter.handler().loginReady = false;

                if (FlowScreen.getInstance().getActiveDialog() != null) {
                    FlowScreen.getInstance().getActiveDialog().reset();
                }

                byte result = PacketRouter.handler().loginResult;

                // forget the stored server choice when it is not kept
                if (result == 0 || result == 1 || result == 2 || result == 3) {
                    if (!GameSettings2.getInstance().isSameServer()) {
                        GameSettings2.getInstance().setPendingCount(-1);
                        GameSettings2.getInstance().setAreaName("");
                        GameSettings2.getInstance().setServerName("");
                        GameSettings2.getInstance().save();
                    }
                }

                // Without a parent node, render falls back to the screen recorded in zOrder as the
                // background for the error box.
                if (result != 0) {
                    super.parent = null;
                }

                // When the login came from the account screen and failed with anything but 0 or 1,
                // the background and return target switch to the login menu. The account screen is
                // then no longer reached when the box closes.
                if (super.zOrder == STATE_ACCOUNT && result != 0 && result != 1) {
                    setState(STATE_MENU);
                    super.zOrder = STATE_MENU;
                }

                // For results 1 to 3 a flagged server notice replaces the per-result message.
                // zOrder is read after setState has set layer to 10, so closing the box lands on
                // server selection.
                if ((result == 1 || result == 2 || result == 3) && PacketRouter.handler().notice.flag == 1) {
                    setState(STATE_SERVER_SELECT);
                    super.zOrder = super.layer;
                    MessageBox.getInstance().showError(PacketRouter.handler().notice.getText());
                    super.layer = 103;
                    return;
                }

                // A worked case: result 2 builds the server screen, records layer 10 in zOrder and
                // shows the box on layer 103. A key that makes the box return code 1 then restores
                // layer 10.
                switch (result) {
                    case 0:
                        // Login success → connect to game server
                        FlowScreen.getInstance().setReady(true);
                        super.layer = STATE_CONNECT;
                        break;

                    case 1:
                        // Result 1 opens server selection with no message.
                        setState(STATE_SERVER_SELECT);
                        break;

                    case 2:
                        setState(STATE_SERVER_SELECT);
                        super.zOrder = super.layer;
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_2);
                        super.layer = 103;
                        break;

                    case 3:
                        setState(STATE_SERVER_SELECT);
                        super.zOrder = super.layer;
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_3);
                        super.layer = 103;
                        break;

                    case 4:
                        // Results 4 to 6 share one message. zOrder is left as it was, so closing
                        // the box returns to the screen that started the login.
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_BLOCKED);
                        super.layer = 103;
                        break;

                    case 5:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_BLOCKED);
                        super.layer = 103;
                        break;

                    case 6:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_BLOCKED);
                        super.layer = 103;
                        break;

                    case 7:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_7);
                        super.layer = 103;
                        break;

                    case 8:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_8);
                        super.layer = 103;
                        break;

                    case 9:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_9);
                        super.layer = 103;
                        break;

                    default:
                        MessageBox.getInstance().showError(UiMessages.LOGIN_ERROR_OTHER);
                        super.layer = 103;
                        break;
                }
            }
        } else if (super.layer == STATE_LOGIN_WAIT) {
            // Reply to the registration packet sent from commandAction in STATE_REGISTER.
            if (PacketRouter.handler().registerReady) {
                PacketRouter.handler().registerReady = false;

                byte result = PacketRouter.handler().registerResult;

                if (result == 0) {
                    // setState(STATE_MENU) builds the login-menu data that is later drawn as the
                    // zOrder background. The fields are then overwritten from the form entries
                    // that were just registered.
                    setState(STATE_MENU);

                    userName = userNameField.getString();
                    password = passwordField.getString();

                    GameSettings2.getInstance().setUserName(userName);
                    GameSettings2.getInstance().setPassword(password);

                    GameSettings2.getInstance().setSavedServerId(-1);
                    GameSettings2.getInstance().setPendingCount(-1);
                    GameSettings2.getInstance().setAreaName("");
                    GameSettings2.getInstance().setServerName("");
                    GameSettings2.getInstance().save();

                    // Cleared before entering server selection so that setState rebuilds the
                    // server table from the handler.
                    pendingLogin = false;

                    setState(STATE_SERVER_SELECT);
                    super.zOrder = STATE_MENU;
                    // The confirm box offers the account screen. Its answer is handled in onKey
                    // under STATE_SERVER_SELECT with formPending set.
                    MessageBox.getAltInstance().showOptions(menuLabels[0]);
                    formPending = true;
                } else {
                    // On failure the server's own registerMessage text is shown, and closing the
                    // box returns to zOrder, the screen that opened the form.
                    MessageBox.getInstance().showError(PacketRouter.handler().registerMessage);
                    super.layer = 103;
                }
            }
        }
        // Layer 11: poll connection result
        else if (super.layer == STATE_CONNECT) {
            // Reply to the command 6 packet sent when a server is chosen, or to an enter request
            // made after a successful login.
            LoginReply conn = PacketRouter.handler();

            if (conn.enterReady) {
                conn.enterReady = false;

                byte result = conn.enterResult;

                if (result != 0) {
                    super.parent = null;
                }

                // Where to go after entering: a login started with FlowScreen ready goes to the
                // main menu layer, a login started from the login menu with a saved server returns
                // there, and any other goes to server selection.
                if (result == 0) {
                    if (FlowScreen.getInstance().isReady()) {
                        super.layer = 101;
                    } else if (FlowScreen.getInstance().isLoginReturn()) {
                        super.layer = STATE_MENU;
                    } else {
                        setState(STATE_SERVER_SELECT);
                    }

                    // Pick how to reach the game server from the login mode.
                    String host = conn.enterHost;
                    boolean isDirectIp;
                    // With settings flag 0, a host that differs from the configured server host
                    // counts as direct. Otherwise the reply's enterFlag decides. For example, flag
                    // 0 and enterHost equal to MainMidlet.getServerHost() gives false, so the
                    // router is reopened on that host. A direct host closes the current connection
                    // first and then marks the router direct.
                    if (GameSettings2.getInstance().getFlag() == 0) {
                        isDirectIp = !conn.enterHost.equals(MainMidlet.getServerHost());
                    } else {
                        isDirectIp = conn.enterFlag == 1;
                    }
                    if (!isDirectIp) {
                        PacketRouter.getInstance().reopen(host, true);
                    } else {
                        PacketRouter.getInstance().closeConnection();
                        PacketRouter.getInstance().open(host, true);
                        PacketRouter.getInstance().setDirect(true);
                    }
                    // FlowScreen state 1 is set only on this success path, after the connection
                    // has been switched.
                    FlowScreen.getInstance().setState((byte) 1);
                    return;
                }

                // Failures 1 to 6 each load their own message. Result 2 reuses LOGIN_TIP_2 as its
                // text.
                if (result == 1) {
                    MessageBox.getInstance().showError(UiMessages.ENTER_ERROR_1);
                } else if (result == 2) {
                    MessageBox.getInstance().showError(UiMessages.LOGIN_TIP_2);
                } else if (result == 3) {
                    MessageBox.getInstance().showError(UiMessages.ENTER_ERROR_3);
                } else if (result == 4) {
                    MessageBox.getInstance().showError(UiMessages.ENTER_ERROR_4);
                } else if (result == 5) {
                    MessageBox.getInstance().showError(UiMessages.ENTER_ERROR_5);
                } else if (result == 6) {
                    MessageBox.getInstance().showError(UiMessages.ENTER_ERROR_6);
                }

                // Because pendingLogin is still true, setState keeps the current server list and
                // cursor. zOrder is set so that closing the box lands back on it.
                setState(STATE_SERVER_SELECT);
                super.zOrder = STATE_SERVER_SELECT;
                super.layer = 103;
            }
        }
        // Layer 13: poll account creation result
        else if (super.layer == STATE_CREATE_WAIT) {
            // Reply to the command 8 packet sent from the four-field form in STATE_CREATE_FULL.
            LoginReply conn = PacketRouter.handler();

            if (conn.createReady) {
                conn.createReady = false;

                // The text is copied into msg before clearCreate is called, and then shown over
                // the login menu.
                StringBuffer msg = new StringBuffer();

                if (conn.createResult == 0) {
                    msg.append(UiMessages.ACCOUNT_CREATED);
                } else {
                    msg.append(conn.createMessage);
                }

                conn.clearCreate();
                MessageBox.getInstance().showError(msg.toString());
                super.zOrder = STATE_MENU;
                super.layer = 103;
            }
        }
        // Layer 16: wait for the SMS content from the server
        if (super.layer == STATE_CHECK) {
            // A non-null token means the server answered the SMS request. Sending is left to the
            // next call on STATE_CHECK_WAIT.
            if (PacketRouter.handler().smsToken != null) {
                super.layer = STATE_CHECK_WAIT;
                return;
            }
        } else {
            // Layer 17: send the SMS and report the result
            if (super.layer == STATE_CHECK_WAIT) {
                // Recording the kind here lets the next setState(STATE_CHECK) refuse a repeat of
                // the same kind within a minute.
                lastAction = resultCode;
                byte kind = resultCode;
                String number = PacketRouter.handler().getSmsNumber();
                // Builds the message text as the server-given prefix, a space and the token. The
                // account kind inserts userName between them, so it reads prefix, user name,
                // token.
                if (kind == 2) {
                    StringBuffer sms = new StringBuffer();
                    sms.append(PacketRouter.handler().getResetSmsPrefix());
                    sms.append(" ");
                    sms.append(PacketRouter.handler().smsToken);
                    sendSms(number, sms.toString());
                } else if (kind == 0) {
                    StringBuffer sms = new StringBuffer();
                    sms.append(PacketRouter.handler().getAccountSmsPrefix());
                    sms.append(" ");
                    sms.append(userName);
                    sms.append(" ");
                    sms.append(PacketRouter.handler().smsToken);
                    sendSms(number, sms.toString());
                } else if (kind == 1) {
                    StringBuffer sms = new StringBuffer();
                    sms.append(PacketRouter.handler().getPasswordSmsPrefix());
                    sms.append(" ");
                    sms.append(PacketRouter.handler().smsToken);
                    sendSms(number, sms.toString());
                }
                // Cleared so that a later STATE_CHECK waits for a fresh token instead of resending
                // this one.
                PacketRouter.handler().smsToken = null;

                byte sentKind = resultCode;
                // sendSms sets smsResult before it returns, so the outcome can be read here. A
                // value of 0, meaning no kind matched, shows nothing.
                if (smsResult == 1) {
                    String msg = null;
                    if (sentKind == 0) {
                        msg = PacketRouter.handler().getAccountSmsSent();
                    } else if (sentKind == 1) {
                        msg = PacketRouter.handler().getPasswordSmsSent();
                    } else if (sentKind == 2) {
                        msg = PacketRouter.handler().getResetSmsSent();
                    }

                    // A sent account SMS sets retryPending instead of alertPending, so the next
                    // key on STATE_ACCOUNT logs in. When the name differs from the stored one, the
                    // stored credentials are replaced and the stored server choice is cleared.
                    if (sentKind == 0) {
                        MessageBox.getInstance().showError(msg);
                        retryPending = true;
                        if (!userName.equals(GameSettings2.getInstance().getUserName())) {
                            GameSettings2.getInstance().setUserName(userName);
                            GameSettings2.getInstance().setPassword(password);
                            GameSettings2.getInstance().setSavedServerId(-1);
                            GameSettings2.getInstance().setPendingCount(-1);
                            GameSettings2.getInstance().setAreaName("");
                            GameSettings2.getInstance().setServerName("");
                            GameSettings2.getInstance().save();
                        }
                    } else {
                        MessageBox.getInstance().showError(msg);
                        alertPending = true;
                    }
                } else if (smsResult == 2) {
                    MessageBox.getInstance().showError(UiMessages.SMS_SEND_FAILED);
                    alertPending = true;
                }

                // Returns to the layer that asked for the SMS. Any box shown above stays up
                // through alertPending or retryPending.
                super.layer = returnState;
                return;
            }

            // layer 106: load bulletin/notice
            if (super.layer == 106 && PacketRouter.handler().bulletinReady) {
                PacketRouter.handler().bulletinReady = false;

                // Text wraps at screenWidth - 60, and a page holds (screenHeight - 87) /
                // fontHeight lines. With height 320 and font height 16 that is 14 lines; a 40-line
                // bulletin gives progressMax 40 / 14 = 2, shown as three pages.
                progressBar = RichText.parse(PacketRouter.handler().bulletinText, Utils.font, GameConfig.screenWidth - 60);

                progressStep = (byte) ((GameConfig.screenHeight - 56 - 31) / Utils.fontHeight);
                progressOffset = 0;
                progressMax = (byte) (progressBar.getLineCount() / progressStep);
                progressIndex = 1;

                // The notice title is filled with the game and service names before the layer
                // switches to paging.
                String bulletinTitle = Result.fillStrings(UiMessages.BULLETIN_TITLE, new String[]{GameConfig.gameName, GameConfig.serviceName});
                UiRenderer.showNotice(bulletinTitle);
                super.layer = 110;
            }
        }
    }

    /**
     * Creates the two sprite sheets on first entry, attaches their images and opens the main menu
     * through setState(101), which also builds the menu list.
     */
    public final void enter() {
        UiAssets.prepare();
        if (uiSprites == null) {
            uiSprites = new SpriteSheet();
            uiSprites.regions = menuLayout;
        }
        if (this.wingSprites == null) {
            this.wingSprites = new SpriteSheet();

            short[][] regions = new short[14][4];
            for (int i = 0; i < regions.length; ++i) {
                // Region i sits in column i / 7 and row i % 7. For example, i = 9 gives x 143 and
                // y 34, the third cell of the right column.
                regions[i] = new short[]{(short) (143 * (i / 7)), (short) (17 * (i % 7)), 143, 17};
            }

            this.wingSprites.regions = regions;
        }

        loadSprites();
        setState((byte) 101);
    }

    /**
     * Attaches only the images that are missing, so it also restores them after releaseSprites.
     * The sheets must already exist, which enter guarantees.
     */
    public final void loadSprites() {
        if (uiSprites.image == null) {
            UiAssets.loadMenuImage();
            uiSprites.image = UiAssets.menuImage;
        }
        if (wingSprites.image == null) {
            UiAssets.loadWingImage();
            wingSprites.image = UiAssets.wingImage;
        }
    }

    /**
     * Drops the local and the UiAssets references together so the images can be collected.
     * loadSprites has to run again before the menus are drawn.
     */
    public final void releaseSprites() {
        uiSprites.image = null;
        UiAssets.menuImage = null;
        wingSprites.image = null;
        UiAssets.wingImage = null;
        wingImage = null;
    }

    /**
     * Dispatches one key on the current layer. Within a layer, any open dialog (jump, alert,
     * confirm) takes the key first and the screen's own list only sees keys when none is open. Key
     * 21 confirms a row or dialog, 22 goes back, and -1 stands for no key.
     */
    public final void onKey(int action) {
        int key = action;

        // Layer 101: main menu
        if (super.layer == 101) {
            // Code 1 is a refusal. It stops the game when the dialog came from the exit action,
            // and it closes the dialog in every case. Any other non-zero code leaves the dialog
            // open.
            if (smsPending) {
                Result msgResult = MessageBox.getAltInstance().handleKey(key);

                if (msgResult.code != 0) {
                    if (msgResult.code == 1) {
                        if (lastKey == 6) {
                            GameLoop.running = false;
                        }
                        smsPending = false;
                    }
                    return;
                }

                // Code 0 is acceptance. The URL is passed to the platform, and a false return
                // clears GameLoop.running.
                try {
                    if (!MainMidlet.getInstance().platformRequest(platformUrl)) {
                        GameLoop.running = false;
                    }
                    smsPending = false;
                } catch (ConnectionNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                if (alertPending) {
                    // An open alert also discards any confirm dialog that was pending behind it.
                    formPending = false;
                    Result msgResult = MessageBox.getInstance().handleKey(key);

                    if (msgResult.code == 1) {
                        alertPending = false;
                    }
                    return;
                }

                // scroll the visible window of the seven-item menu
                if (this.wingMenu.getItemCount() == 7) {
                    if (key == 1) {
                        if (this.wingMenu.getCursor() == 6) {
                            this.wingScroll = 0;
                        } else if (this.wingMenu.getCursor() == 5) {
                            this.wingScroll = 1;
                        }
                    } else if (key == 3) {
                        if (this.wingMenu.getCursor() == 0) {
                            this.wingScroll = 1;
                        } else if (this.wingMenu.getCursor() == 1) {
                            this.wingScroll = 0;
                        }
                    }
                }

                Result msgResult = this.wingMenu.handleKey(key);

                if (msgResult.code == 0) {
                    // Code 0 means a row was chosen. Its value is the row, translated to an action
                    // id through wingOrder.
                    int menuResult = this.wingOrder[msgResult.value];

                    // Quick login with the stored credentials and stored server. The checks match
                    // those that add action 0 in setState(101), so the menu shows this action only
                    // when these checks pass.
                    if (menuResult == 0) {
                        pendingLogin = false;
                        GameSettings2 settings = GameSettings2.getInstance();

                        settings.load();
                        if (settings.getPendingCount() >= 0 && settings.getPassword().length() > 0) {
                            // zOrder keeps the main menu as background and return target. The
                            // login-menu data is built once so that a later fallback to STATE_MENU
                            // can draw it.
                            super.zOrder = super.layer;
                            if (areaOrder == null) {
                                setState(STATE_MENU);
                            }

                            FlowScreen.getInstance().setReady(true);
                            FlowScreen.getInstance().setLoginReturn(false);

                            PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                            PacketRouter.handler().loginReady = false;

                            settings.setSavedServerId(settings.getSavedServerId());
                            settings.setAreaName(settings.getAreaName());
                            settings.setServerName(settings.getServerName());

                            settings.setUserName(settings.getUserName());
                            settings.setPassword(settings.getPassword());

                            // Sends the saved server id with the login. The reply is handled by
                            // update under STATE_LOGGED_IN.
                            PacketRouter.handler().login(GameSettings2.getInstance().getUserName(),
                                    GameSettings2.getInstance().getPassword(),
                                    GameSettings2.getInstance().getSavedServerId());

                            super.layer = STATE_LOGGED_IN;
                            return;
                        }
                    } else if (menuResult == 1) {
                        // Reloads the settings and opens the login menu, whose setState reloads
                        // the working credentials.
                        GameSettings2.getInstance().load();
                        setState(STATE_MENU);
                        return;
                    } else if (menuResult == 2) {
                        showRegisterForm();
                        return;
                    } else if (menuResult == 3) {
                        // zOrder lets key 22 on the account tab strip return to the main menu.
                        super.zOrder = super.layer;
                        setState(STATE_ACCOUNT);
                        return;
                    } else if (menuResult == 4) {
                        // Opens the portal only after the alt confirm dialog is accepted.
                        smsPending = true;
                        platformUrl = GameConfig.portalUrl;
                        lastKey = menuResult;
                        MessageBox.getAltInstance().showOptions(UiMessages.JUMP_CONFIRM);
                        return;
                    } else if (menuResult == 5) {
                        System.out.println("协议");
                        // Opens the connection and sends command 18 with no body. The bulletin
                        // reply is awaited on layer 106.
                        Connection2 agreement = PacketRouter.handler();
                        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                        Packet msg = new Packet();
                        msg.setCommand(18);
                        agreement.send(msg);
                        PacketRouter.handler().bulletinReady = false;
                        super.layer = 106;
                        return;
                    } else if (menuResult == 6) {
                        // With no exit URL the game stops at once. Otherwise the exit page is
                        // offered first through the jump dialog.
                        if (GameConfig.exitUrl == null || GameConfig.exitUrl.equals("")) {
                            GameLoop.running = false;
                            return;
                        }

                        lastKey = menuResult;
                        smsPending = true;
                        platformUrl = GameConfig.exitUrl;
                        MessageBox.getAltInstance().showOptions(UiMessages.JUMP_CONFIRM);
                    }
                }
            }
            return;
        }

        // Layer 2: login menu
        if (super.layer == STATE_MENU) {
            if (alertPending) {
                Result msgResult = MessageBox.getInstance().handleKey(key);
                if (msgResult.code == 1) {
                    alertPending = false;
                }
                return;
            }

            if (formPending) {
                // This confirm comes from the reset form. Declining drops the pending new
                // password; accepting requests a kind 2 SMS carrying it and returns to this menu
                // afterwards.
                Result msgResult = MessageBox.getAltInstance().handleKey(key);
                if (msgResult.code == 1) {
                    pendingNick = null;
                    formPending = false;
                    return;
                }
                if (msgResult.code == 0) {
                    formPending = false;
                    returnState = super.layer;
                    resultCode = 2;
                    PacketRouter.handler().requestSms(pendingNick);
                    setState(STATE_CHECK);
                }
                return;
            }

            // digit keys on the name/password rows open the input form
            if ((this.areaMenu.getCursor() == 0 || this.areaMenu.getCursor() == 1) && key != -1) {
                int keyCode = NodeQueue.getHeadPosY();
                // 48 to 57 are the character codes of '0' to '9'. Turning such a key into 21 makes
                // a digit press act like selecting the row.
                if (keyCode >= 48 && keyCode <= 57) {
                    key = 21;
                }
            }

            Result msgResult = this.areaMenu.handleKey(key);
            if (msgResult.code == 0) {
                // The row is translated through areaOrder, because the list has no entry for
                // action 3 when no server is saved.
                int menuResult = this.areaOrder[msgResult.value];

                if (menuResult == 0) {
                    // Opens a one-field name form, capped at 20 characters and prefilled with the
                    // working name. commandAction under STATE_INPUT_USER handles the answer.
                    super.zOrder = super.layer;
                    CommandForm form = CommandForm.getInstance();
                    form.deleteAll();
                    userNameField = new TextField(UiMessages.USER_NAME_LABEL, userName, 20, 0);
                    form.append(userNameField);
                    form.append(buttonLabels[0]);
                    form.append(buttonLabels[1]);
                    form.setCommandListener(this);
                    MainMidlet.show(form);
                    super.layer = STATE_INPUT_USER;
                    return;
                }
                if (menuResult == 1) {
                    // Same pattern for the password, capped at 15 characters. The accepted value
                    // is kept only in memory until a login saves it.
                    super.zOrder = super.layer;
                    CommandForm form = CommandForm.getInstance();
                    form.deleteAll();
                    this.passwordField = new TextField(UiMessages.PASSWORD_LABEL, password, 15, 0);
                    form.append(this.passwordField);
                    form.append(buttonLabels[0]);
                    form.append(buttonLabels[2]);
                    form.setCommandListener(this);
                    MainMidlet.show(form);
                    super.layer = STATE_INPUT_PASS;
                    return;
                }
                if (menuResult == 3) {
                    // Login with the saved server. This runs only when a saved server id exists
                    // and the working credentials still equal the stored ones. FlowScreen is set
                    // to not ready and login-return, so a successful enter comes back to this
                    // menu.
                    pendingLogin = false;
                    if (GameSettings2.getInstance().getSavedServerId() >= 0
                            && userName.equals(GameSettings2.getInstance().getUserName())
                            && password.equals(GameSettings2.getInstance().getPassword())) {
                        super.zOrder = super.layer;
                        FlowScreen.getInstance().setReady(false);
                        FlowScreen.getInstance().setLoginReturn(true);
                        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                        PacketRouter.handler().loginReady = false;
                        GameSettings2 settings = GameSettings2.getInstance();
                        settings.setSavedServerId(settings.getSavedServerId());
                        settings.setAreaName(settings.getAreaName());
                        settings.setServerName(settings.getServerName());
                        settings.setUserName(userName);
                        settings.setPassword(password);
                        GameSettings2.getInstance().setPendingCount(-1);
                        GameSettings2.getInstance().save();
                        PacketRouter.handler().login(userName, password, settings.getSavedServerId());
                        super.layer = STATE_LOGGED_IN;
                        return;
                    }
                    // Otherwise, with both fields filled, it logs in with server 0 after clearing
                    // the stored server choice. With an empty field nothing happens.
                    if (userName.length() > 0 && password.length() > 0) {
                        super.zOrder = super.layer;
                        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                        PacketRouter.handler().loginReady = false;
                        GameSettings2.getInstance().setUserName(userName);
                        GameSettings2.getInstance().setPassword(password);
                        GameSettings2.getInstance().setSavedServerId(-1);
                        GameSettings2.getInstance().setAreaName("");
                        GameSettings2.getInstance().setServerName("");
                        GameSettings2.getInstance().setPendingCount(-1);
                        GameSettings2.getInstance().save();
                        PacketRouter.handler().login(userName, password, 0);
                        super.layer = STATE_LOGGED_IN;
                        return;
                    }
                } else if (menuResult == 4) {
                    // Login with server 0. The stored server choice is cleared only when the name
                    // or password differs from what is stored.
                    pendingLogin = false;
                    if (userName.length() > 0 && password.length() > 0) {
                        super.zOrder = super.layer;
                        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                        PacketRouter.handler().loginReady = false;
                        if (!userName.equals(GameSettings2.getInstance().getUserName())
                                || !password.equals(GameSettings2.getInstance().getPassword())) {
                            GameSettings2.getInstance().setSavedServerId(-1);
                            GameSettings2.getInstance().setAreaName("");
                            GameSettings2.getInstance().setServerName("");
                            GameSettings2.getInstance().setPendingCount(-1);
                            GameSettings2.getInstance().save();
                        }
                        GameSettings2.getInstance().setUserName(userName);
                        GameSettings2.getInstance().setPassword(password);
                        PacketRouter.handler().login(userName, password, 0);
                        super.layer = STATE_LOGGED_IN;
                        return;
                    }
                } else if (menuResult == 5) {
                    // Four-field form: user name, current password, new password and confirmation.
                    // Submitting sends command 8 and waits on STATE_CREATE_WAIT.
                    CommandForm form = CommandForm.getInstance();
                    form.deleteAll();
                    userNameField = new TextField(UiMessages.USER_NAME_LABEL, "", 20, 0);
                    this.passwordField = new TextField(UiMessages.CURRENT_PASSWORD_LABEL, "", 15, 0);
                    confirmField = new TextField(UiMessages.NEW_PASSWORD_LABEL, "", 15, 0);
                    nicknameField = new TextField(UiMessages.CONFIRM_PASSWORD_LABEL, "", 15, 0);
                    form.append(userNameField);
                    form.append(this.passwordField);
                    form.append(confirmField);
                    form.append(nicknameField);
                    form.append(buttonLabels[0]);
                    form.append(buttonLabels[1]);
                    form.append(buttonLabels[2]);
                    form.setCommandListener(this);
                    MainMidlet.show(form);
                    super.layer = STATE_CREATE_FULL;
                    return;
                } else if (menuResult == 6) {
                    // Reset form with a new password, its confirmation and an explanatory note
                    // supplied by the server.
                    CommandForm form = CommandForm.getInstance();
                    form.deleteAll();
                    confirmField = new TextField(UiMessages.RESET_PASSWORD_LABEL, "", 15, 0);
                    nicknameField = new TextField(UiMessages.CONFIRM_PASSWORD_LABEL, "", 15, 0);
                    form.append(confirmField);
                    form.append(nicknameField);
                    form.append(buttonLabels[0]);
                    form.append(buttonLabels[2]);
                    form.append(PacketRouter.handler().getResetNote());
                    form.setCommandListener(this);
                    MainMidlet.show(form);
                    super.layer = STATE_NICKNAME;
                    return;
                } else if (menuResult == 7) {
                    showRegisterForm();
                    return;
                }
            } else {
                // Code 1 is back, which rebuilds and shows the main menu.
                if (msgResult.code == 1) {
                    setState((byte) 101);
                    return;
                }
                // Row 2 is the last-server text in both orders. Passing the key once more moves
                // the cursor on past it.
                if ((key == 3 || key == 1) && this.areaMenu.getCursor() == 2) {
                    this.areaMenu.handleKey(key);
                    return;
                }
            }
            return;
        }

        // Layer 10: server selection
        if (super.layer == STATE_SERVER_SELECT) {
            if (formPending) {
                // This confirm follows a successful registration. Key 21 on code 0 opens the
                // account screen with server selection as its back target; code 1 may show the
                // server notice instead.
                Result msgResult = MessageBox.getAltInstance().handleKey(key);
                if (msgResult.code == 0 && key == 21) {
                    super.zOrder = super.layer;
                    setState(STATE_ACCOUNT);
                    formPending = false;
                    return;
                }
                if (msgResult.code == 1) {
                    formPending = false;
                    if (PacketRouter.handler().notice.flag == 1) {
                        super.zOrder = super.layer;
                        MessageBox.getInstance().showError(PacketRouter.handler().notice.getText());
                        super.layer = 103;
                        return;
                    }
                }
            } else if (selectMode == 119) {
                // Group tab row. Code 1 goes back to the login menu. Value 101 or 97 moves focus
                // into the server list, and 98 or 99 refresh the list for the newly shown group.
                Result msgResult = UiRenderer.scrollAction(key);
                if (msgResult.code == 1) {
                    setState(STATE_MENU);
                    return;
                }
                if (msgResult.code == 0) {
                    if (msgResult.value == 101 || msgResult.value == 97) {
                        selectMode = 120;
                        refreshSelection();
                        return;
                    }
                    if (msgResult.value == 98) {
                        refreshSelection();
                        return;
                    }
                    if (msgResult.value == 99) {
                        refreshSelection();
                        return;
                    }
                }
            } else if (selectMode == 120) {
                // Key 3 on the first server, or code 1, returns focus to the group row, and
                // refreshSelection then hides the server cursor.
                if (key == 3 && wingSelector.getCursor() == 0) {
                    selectMode = 119;
                    refreshSelection();
                    return;
                }
                Result msgResult = wingSelector.handleKey(key);
                if (msgResult.code == 1) {
                    selectMode = 119;
                    refreshSelection();
                    return;
                }
                if (msgResult.code == 0) {
                    // The server is looked up as entries[selected group][cursor]. Its id, the
                    // group title and the display name are saved as the new stored choice.
                    int serverId = serverList.entries[UiRenderer.getSelectedIndex()][wingSelector.getCursor()].id;
                    super.zOrder = super.layer;
                    GameSettings2.getInstance().setSavedServerId(serverId);
                    GameSettings2.getInstance().setAreaName(serverList.groupTitles[UiRenderer.getSelectedIndex()]);
                    String serverName = serverList.entries[UiRenderer.getSelectedIndex()][wingSelector.getCursor()].name;
                    // The name is cut one character before the first '<'. For example, "East 1
                    // <c>" has '<' at 7, giving substring(0, 6) = "East 1". A '<' at index 0
                    // leaves an empty name.
                    int markup = serverName.indexOf('<');
                    // drop the markup part of the displayed name
                    if (markup != -1) {
                        serverName = serverName.substring(0, Math.max(0, markup - 1));
                    }
                    GameSettings2.getInstance().setServerName(serverName);
                    // The stale flag is cleared before sending, so only the reply to this request
                    // ends STATE_CONNECT.
                    PacketRouter.handler().enterReady = false;
                    Connection2 sender = PacketRouter.handler();
                    Packet packet = new Packet();
                    packet.setCommand(6);
                    // The body is exactly four bytes, filled by writeInt with the chosen server
                    // id.
                    packet.setBody(new byte[4]);
                    packet.writeInt(serverId);
                    sender.send(packet);
                    super.layer = STATE_CONNECT;
                }
            }
            return;
        }

        // Layer 103: message box
        if (super.layer == 103) {
            // Closing the box with code 1 restores the layer saved in zOrder before the box was
            // shown.
            if (MessageBox.getInstance().handleKey(key).code == 1) {
                super.layer = super.zOrder;
            }
            return;
        }

        // Layer 14: account management
        if (super.layer == STATE_ACCOUNT) {
            if (formPending) {
                // Accepting sends a kind 0 SMS in mode 8 and a kind 1 SMS otherwise, both carrying
                // the working password, and returns here afterwards. Code 1 dismisses; any other
                // non-zero code leaves the dialog open.
                Result msgResult = MessageBox.getAltInstance().handleKey(key);
                if (msgResult.code != 0) {
                    if (msgResult.code == 1) {
                        formPending = false;
                    }
                    return;
                }
                if (accountMode == 8) {
                    returnState = super.layer;
                    resultCode = 0;
                    PacketRouter.handler().requestSms(password);
                    setState(STATE_CHECK);
                } else {
                    returnState = super.layer;
                    resultCode = 1;
                    PacketRouter.handler().requestSms(password);
                    setState(STATE_CHECK);
                }
                formPending = false;
                return;
            }

            if (retryPending) {
                // Any real key logs in again with server 0 using the working credentials, provided
                // both are non-empty. The flag is cleared either way.
                if (key != -1) {
                    super.zOrder = super.layer;
                    pendingLogin = false;
                    if (userName.length() > 0 && password.length() > 0) {
                        super.zOrder = super.layer;
                        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
                        PacketRouter.handler().loginReady = false;
                        GameSettings2.getInstance().setUserName(userName);
                        GameSettings2.getInstance().setPassword(password);
                        PacketRouter.handler().login(userName, password, 0);
                        super.layer = STATE_LOGGED_IN;
                    }
                    retryPending = false;
                }
                return;
            }

            if (alertPending) {
                Result msgResult = MessageBox.getInstance().handleKey(key);
                if (msgResult.code == 1) {
                    alertPending = false;
                }
                return;
            }

            if (accountMode == 102) {
                // Key 22 returns to the layer that opened the account screen. When that is server
                // selection and the server notice is flagged, the notice is shown over it first.
                if (key == 22) {
                    super.layer = super.zOrder;
                    if (super.layer == STATE_SERVER_SELECT && PacketRouter.handler().notice.flag == 1) {
                        super.zOrder = super.layer;
                        MessageBox.getInstance().showError(PacketRouter.handler().notice.getText());
                        super.layer = 103;
                    }
                    return;
                }
                Result msgResult = UiRenderer.navigationAction(key);
                if (msgResult.code == 0) {
                    // Value 101 moves focus into the rows of the visible tab. 98 and 99 reload tab
                    // 0 or tab 1 and then hand focus back to the tab strip.
                    if (msgResult.value == 101) {
                        byte tab = UiRenderer.getPage();
                        if (tab == 0) {
                            accountMode = 8;
                        } else if (tab == 1) {
                            accountMode = 88;
                        }
                        accountIndex = 0;
                        return;
                    }
                    if (msgResult.value == 98) {
                        setupAccountForm(true);
                        accountMode = 102;
                        return;
                    }
                    if (msgResult.value == 99) {
                        setupAccountForm(false);
                        accountMode = 102;
                        return;
                    }
                }
            } else if (accountMode == 8) {
                if (key == 22) {
                    accountIndex = 0;
                    accountMode = 102;
                    return;
                }
                // Key 1 moves down and stops at row 2, the submit row. Key 3 moves up, and moving
                // above row 0 gives focus back to the tabs.
                if (key == 1) {
                    accountIndex++;
                    if (accountIndex >= 2) {
                        accountIndex = 2;
                        return;
                    }
                } else if (key == 3) {
                    accountIndex--;
                    if (accountIndex < 0) {
                        accountIndex = 0;
                        accountMode = 102;
                        return;
                    }
                } else if (key == 21 || key == 5) {
                    if (accountIndex == 0) {
                        CommandForm form = CommandForm.getInstance();
                        form.deleteAll();
                        userNameField = new TextField(UiMessages.USER_NAME_LABEL, userName, 20, 0);
                        form.append(userNameField);
                        form.append(buttonLabels[0]);
                        form.append(buttonLabels[1]);
                        form.setCommandListener(this);
                        MainMidlet.show(form);
                        accountMode = 9;
                        return;
                    }
                    if (accountIndex == 1) {
                        CommandForm form = CommandForm.getInstance();
                        form.deleteAll();
                        passwordField = new TextField(UiMessages.PASSWORD_LABEL, password, 15, 0);
                        form.append(passwordField);
                        form.append(buttonLabels[0]);
                        form.append(buttonLabels[2]);
                        form.setCommandListener(this);
                        MainMidlet.show(form);
                        accountMode = 10;
                        return;
                    }
                    // Submitting needs both a name and a password. The confirm dialog then leads
                    // to the kind 0 SMS handled above.
                    if (accountIndex == 2) {
                        if (password.length() != 0 && userName.length() != 0) {
                            MessageBox.getAltInstance().showOptions(PacketRouter.handler().getAccountConfirm());
                            formPending = true;
                            return;
                        }
                        MessageBox.getInstance().showError(UiMessages.FIELDS_REQUIRED);
                        alertPending = true;
                        return;
                    }
                }
            } else if (accountMode == 88) {
                if (key == 22) {
                    accountIndex = 0;
                    accountMode = 102;
                    return;
                }
                // Tab 1 has only two rows, so the cursor stops at 1.
                if (key == 1) {
                    accountIndex++;
                    if (accountIndex > 0) {
                        accountIndex = 1;
                        return;
                    }
                } else if (key == 3) {
                    accountIndex--;
                    if (accountIndex < 0) {
                        accountIndex = 0;
                        accountMode = 102;
                        return;
                    }
                } else if (key == 21 || key == 5) {
                    if (accountIndex == 0) {
                        CommandForm form = CommandForm.getInstance();
                        form.deleteAll();
                        // This form caps input at 8 characters, while commandAction in mode 89
                        // accepts lengths from 4 to 15.
                        passwordField = new TextField(UiMessages.PASSWORD_LABEL, password, 8, 0);
                        form.append(passwordField);
                        form.append(buttonLabels[0]);
                        form.append(buttonLabels[2]);
                        form.setCommandListener(this);
                        MainMidlet.show(form);
                        accountMode = 89;
                        return;
                    }
                    if (accountIndex == 1) {
                        // Submitting needs a password. The confirm dialog then leads to the kind 1
                        // SMS.
                        if (password.length() == 0) {
                            MessageBox.getInstance().showError(UiMessages.FIELDS_REQUIRED);
                            alertPending = true;
                            return;
                        }
                        MessageBox.getAltInstance().showOptions(PacketRouter.handler().getPasswordConfirm());
                        formPending = true;
                    }
                }
            }
            return;
        }

        // Layer 110: bulletin paging
        if (super.layer == 110) {
            if (key == 0) {
                if (progressIndex > 1) {
                    progressIndex--;
                    progressOffset = (byte) ((progressIndex - 1) * progressStep);
                }
            } else if (key == 2) {
                if (progressIndex - 1 < progressMax) {
                    progressIndex++;
                    progressOffset = (byte) ((progressIndex - 1) * progressStep);
                }
            } else if (key == 21 || key == 5 || key == 22) {
                super.layer = 101;
            }
        }
    }

    /**
     * zOrder records the calling layer, the main menu or the login menu, so the form's right
     * command in commandAction returns there. Submitting is handled under STATE_REGISTER.
     */
    private void showRegisterForm() {
        super.zOrder = super.layer;
        CommandForm form = CommandForm.getInstance();
        form.deleteAll();
        userNameField = new TextField(UiMessages.USER_NAME_LABEL, "", 20, 0);
        passwordField = new TextField(UiMessages.PASSWORD_LABEL, "", 15, 0);
        confirmField = new TextField(UiMessages.REPEAT_PASSWORD_LABEL, "", 15, 0);
        form.append(userNameField);
        form.append(passwordField);
        form.append(confirmField);
        form.append(UiMessages.AGREEMENT_TEXT);
        // Type 2 is Choice.MULTIPLE, so the agreement is a checkbox that commandAction requires to
        // be ticked.
        optionGroup = new ChoiceGroup("", 2);
        optionGroup.append(UiMessages.AGREEMENT_LABEL, null);
        optionGroup.setSelectedIndex(0, true);
        form.append(optionGroup);
        form.append(buttonLabels[0]);
        form.append(buttonLabels[1]);
        form.append(buttonLabels[2]);
        form.append(buttonLabels[3]);
        form.setCommandListener(this);
        MainMidlet.show(form);
        super.layer = STATE_REGISTER;
    }

    /**
     * Fills the background, draws the current layer (or the screen its zOrder or returnState
     * names), and then paints any pending dialog last so it lies on top.
     */
    public final void render(Graphics graphics) {
        GraphicsUtil.fillRectClipped(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 459264);
        if (super.layer != 101 && super.layer != 106) {
            if (super.layer == STATE_MENU) {
                drawLoginMenu(graphics);
            } else if (super.layer == STATE_LOGGED_IN) {
                // While waiting for a login reply the parent node, if any, is drawn. Otherwise the
                // screen recorded in zOrder is drawn, followed by the header.
                if (super.parent != null) {
                    super.parent.render(graphics);
                } else if (super.zOrder == 101) {
                    drawMainMenu(graphics);
                } else if (super.zOrder == STATE_MENU) {
                    drawLoginMenu(graphics);
                } else if (super.zOrder == STATE_ACCOUNT) {
                    drawAccount(graphics);
                }
                UiRenderer.drawHeaderLeft(graphics);
            } else if (super.layer == STATE_SERVER_SELECT) {
                drawServerSelect(graphics);
            } else if (super.layer == STATE_CONNECT) {
                if (super.parent != null) {
                    super.parent.render(graphics);
                } else if (super.zOrder == 101) {
                    drawMainMenu(graphics);
                } else if (super.zOrder == STATE_MENU) {
                    drawLoginMenu(graphics);
                } else {
                    drawServerSelect(graphics);
                }
                UiRenderer.drawHeaderLeft(graphics);
            } else if (super.layer == 103) {
                // The message-box layer first redraws the screen it will return to, taken from
                // zOrder.
                if (super.zOrder == 101) {
                    drawMainMenu(graphics);
                } else if (super.zOrder == STATE_MENU) {
                    drawLoginMenu(graphics);
                } else if (super.zOrder == STATE_SERVER_SELECT) {
                    drawServerSelect(graphics);
                } else if (super.zOrder == STATE_ACCOUNT) {
                    drawAccount(graphics);
                }
                MessageBox.getInstance().paint(graphics);
            } else if (super.layer == STATE_LOGIN_WAIT) {
                drawMainMenu(graphics);
                UiRenderer.drawHeaderLeft(graphics);
            } else if (super.layer == STATE_CREATE_WAIT) {
                drawLoginMenu(graphics);
                UiRenderer.drawHeaderLeft(graphics);
            } else if (super.layer == STATE_ACCOUNT) {
                drawAccount(graphics);
            } else if (super.layer != STATE_CHECK && super.layer != STATE_CHECK_WAIT) {
                if (super.layer == 110) {
                    UiRenderer.paintBackdrop(graphics, 0);
                    UiRenderer.drawImageDialog(graphics, wingSprites.image, 0, 120, 207, 14);
                    UiRenderer.drawPanel(graphics, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
                    graphics.setColor(16777215);
                    progressBar.paintRange(graphics, 25, 35, progressOffset, progressStep, Utils.fontHeight, 16777215);
                    int pageY = GameConfig.screenHeight - 56;
                    graphics.setColor(16776960);
                    // Shows "page/total". For example, progressIndex 2 with progressMax 2 reads
                    // "2/3", and both arrows are drawn.
                    graphics.drawString(new StringBuffer(String.valueOf(progressIndex)).append("/").append(progressMax + 1).toString(),
                            GameConfig.screenWidth >> 1, pageY + 16, 33);
                    if (progressIndex > 1) {
                        UiAssets.drawDirArrow(graphics, 2, GameConfig.screenWidth / 2 - 24 - UiAssets.flag, pageY);
                    }
                    if (progressIndex < progressMax + 1) {
                        UiAssets.drawDirArrow(graphics, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.flag, pageY);
                    }
                    // phase counts frames up to mode, then level changes sign. Adding level to
                    // flag each frame makes the arrows bob back and forth.
                    if (++UiAssets.phase == UiAssets.mode) {
                        UiAssets.level = (byte) -UiAssets.level;
                        UiAssets.phase = 0;
                    }
                    UiAssets.flag += UiAssets.level;
                    UiRenderer.drawNotice(graphics);
                }
            } else {
                // While an SMS is pending, the screen that asked for it is drawn under the message
                // box.
                if (returnState == STATE_MENU) {
                    drawLoginMenu(graphics);
                } else if (returnState == STATE_ACCOUNT) {
                    drawAccount(graphics);
                }
                MessageBox.getInstance().paint(graphics);
            }
        } else {
            drawMainMenu(graphics);
            if (super.layer == 106) {
                UiRenderer.drawHeaderLeft(graphics);
            }
        }
        // Only one dialog is painted: the jump dialog first, then the main box for an alert or
        // retry, then the alt confirm box.
        if (smsPending) {
            MessageBox.getAltInstance().paint(graphics);
            return;
        }
        if (!alertPending && !retryPending) {
            if (formPending) {
                MessageBox.getAltInstance().paint(graphics);
            }
            return;
        }
        MessageBox.getInstance().paint(graphics);
    }

    /**
     * The tab strip is highlighted only while accountMode is 102. Rows start at y 71 and are
     * spaced 34 apart, so tab 0 rows sit at 71, 105 and 139. The password is drawn as one '*' per
     * character.
     */
    private void drawAccount(Graphics graphics) {
        UiRenderer.drawItemStrip(graphics, accountMode == 102);
        byte tab = UiRenderer.getPage();
        GraphicsUtil.drawStringClipped(graphics, accountTitle, GameConfig.centerX, 35, 17, 16777215);
        GraphicsUtil.fillRectClipped(graphics, 18, 172, 202, 1, 16777215);
        GraphicsUtil.clipToScreen(graphics);
        UiRenderer.drawOutlinedText(graphics, UiMessages.FORM_HINT, 0, 18, 185, 16777215, 0);
        TextBox.getInstance().paint(graphics);
        if (tab == 0) {
            GraphicsUtil.fillRectClipped(graphics, 18, 172, 202, 1, 16777215);
            int cx = GameConfig.screenWidth >> 1;
            int y = 71;
            for (int row = 0; row < 3; row++) {
                // A row is highlighted only while its tab's mode (8 or 88) holds focus and
                // accountIndex points at it.
                boolean selected = row == accountIndex && accountMode == 8;
                int color = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        UiAssets.drawHighlight(graphics, cx - 87 - 4, y + 14 - 12, cx + 87);
                    }
                    UiAssets.drawPanel(graphics, 40, y, 57, 21, color);
                    uiSprites.drawRegionScaled(graphics, 40, y, 57, 21, 0, 3);
                    GraphicsUtil.fillRectClipped(graphics, 108, y, 94, 21, selected ? 11049389 : color);
                    GraphicsUtil.drawStringClipped(graphics, userName, 111, y + (21 - Utils.fontHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        UiAssets.drawHighlight(graphics, cx - 87 - 4, y + 14 - 12, cx + 87);
                    }
                    UiAssets.drawPanel(graphics, 40, y, 57, 21, color);
                    uiSprites.drawRegionScaled(graphics, 40, y, 57, 21, 1, 3);
                    GraphicsUtil.fillRectClipped(graphics, 108, y, 94, 21, selected ? 11049389 : color);
                    StringBuffer masked = new StringBuffer();
                    for (int c = 0; c < password.length(); c++) {
                        masked.append('*');
                    }
                    GraphicsUtil.drawStringClipped(graphics, masked.toString(), 111, y + (21 - Utils.fontHeight) / 2, 20, 16776960);
                } else if (row == 2) {
                    if (selected) {
                        UiAssets.drawHighlight(graphics, cx - 52 - 4, y + 14 - 12, cx + 52);
                    }
                    UiAssets.drawPanel(graphics, 79, y, 87, 26, color);
                    uiSprites.drawRegionScaled(graphics, 79, y, 87, 26, 29, 3);
                }
                y += 34;
            }
        } else if (tab == 1) {
            int cx = GameConfig.screenWidth >> 1;
            int y = 71;
            for (int row = 0; row < 2; row++) {
                boolean selected = row == accountIndex && accountMode == 88;
                int color = selected ? 7232632 : 3285309;
                if (row == 0) {
                    if (selected) {
                        UiAssets.drawHighlight(graphics, cx - 87 - 4, y + 14 - 12, cx + 87);
                    }
                    UiAssets.drawPanel(graphics, 40, y, 57, 21, color);
                    uiSprites.drawRegionScaled(graphics, 40, y, 57, 21, 1, 3);
                    GraphicsUtil.fillRectClipped(graphics, 108, y, 94, 21, selected ? 11049389 : color);
                    StringBuffer masked = new StringBuffer();
                    for (int c = 0; c < password.length(); c++) {
                        masked.append('*');
                    }
                    GraphicsUtil.drawStringClipped(graphics, masked.toString(), 111, y + (21 - Utils.fontHeight) / 2, 20, 16776960);
                } else if (row == 1) {
                    if (selected) {
                        UiAssets.drawHighlight(graphics, cx - 52 - 4, y + 14 - 12, cx + 52);
                    }
                    UiAssets.drawPanel(graphics, 79, y, 87, 26, color);
                    uiSprites.drawRegionScaled(graphics, 79, y, 87, 26, 30, 3);
                }
                y += 34;
            }
        }
        // infoPanel exists only after setupAccountForm has run, which entering STATE_ACCOUNT
        // through setState ensures.
        infoPanel.paint(graphics);
        UiAssets.drawHudBars(graphics);
    }

    /**
     * The group row is drawn active while selectMode is 119. The entry-rule text is centred
     * horizontally, 30 pixels above the bottom edge.
     */
    private void drawServerSelect(Graphics graphics) {
        UiRenderer.drawSpriteFrame(graphics, uiSprites, 28);
        UiRenderer.drawItemRow(graphics, wingItems, wingItemsBack, false, selectMode == 119, 4, 12);
        wingSelector.paint(graphics);
        messageBox.paint(graphics, (GameConfig.screenWidth - messageBox.getTotalWidth()) / 2, GameConfig.screenHeight - 30, 18, 16777215);
        UiAssets.drawHudBars(graphics);
    }

    /**
     * Called by wingSelector for each visible row of the selected group. The name is parsed as
     * rich text wrapped at two thirds of the screen width. The status type, from -1 to 2, chooses
     * both the label and its colour; any other value draws an empty string.
     */
    public final void drawItem(Graphics g, int item, int x, int y) {
        RichText.parse(serverList.entries[UiRenderer.getSelectedIndex()][item].name, Utils.font, (GameConfig.screenWidth << 1) / 3)
                .paint(g, x, y, 30, 16777215);
        byte status = serverList.entries[UiRenderer.getSelectedIndex()][item].type;
        String statusText = "";
        if (status == -1) {
            statusText = UiMessages.SERVER_STATUS_CLOSED;
        } else if (status == 0) {
            statusText = UiMessages.SERVER_STATUS_NORMAL;
        } else if (status == 1) {
            statusText = UiMessages.SERVER_STATUS_BUSY;
        } else if (status == 2) {
            statusText = UiMessages.SERVER_STATUS_FULL;
        }
        // The status is placed from the row's right edge, leaving 30 pixels plus room for three
        // Utils.chineseCharWidth characters.
        int textX = x + screenHelper.width - 30 - Utils.chineseCharWidth * 3;
        byte statusAgain = serverList.entries[UiRenderer.getSelectedIndex()][item].type;
        int color = -1;
        if (statusAgain == -1) {
            color = 10132122;
        } else if (statusAgain == 0) {
            color = 65280;
        } else if (statusAgain == 1) {
            color = 15229979;
        } else if (statusAgain == 2) {
            color = 16711680;
        }
        GraphicsUtil.drawString(g, statusText, textX, y, color);
    }

    /**
     * Rows for actions 0, 1 and 2 have fixed positions: the name box at y 52, the password at 86
     * and the last-server text at 124. Every other action is a button stacked from y 171, 29
     * pixels apart. With eight entries, actions 3, 4, 7, 5 and 6 land at 171, 200, 229, 258 and
     * 287.
     */
    private void drawLoginMenu(Graphics graphics) {
        UiRenderer.drawSpriteFrame(graphics, uiSprites, 15);
        int cx = GameConfig.screenWidth >> 1;
        int buttonY = 171;
        for (int row = 0; row < this.areaOrder.length; row++) {
            boolean selected = row == areaMenu.getCursor();
            int color = selected ? 7232632 : 3285309;
            int item = this.areaOrder[row];
            byte frame = iconIndexes[item];
            GraphicsUtil.clipToScreen(graphics);
            if (item == 0) {
                if (selected) {
                    UiAssets.drawHighlight(graphics, cx - 87 - 4, 54, cx + 87);
                }
                UiAssets.drawPanel(graphics, 40, 52, 57, 21, color);
                uiSprites.drawRegionScaled(graphics, 40, 52, 57, 21, frame, 3);
                GraphicsUtil.fillRectClipped(graphics, 108, 53, 94, 21, selected ? 11049389 : color);
                GraphicsUtil.drawStringClipped(graphics, userName, 111, 53 + (21 - Utils.fontHeight) / 2, 20, 16776960);
            } else if (item == 1) {
                if (selected) {
                    UiAssets.drawHighlight(graphics, cx - 87 - 4, 88, cx + 87);
                }
                UiAssets.drawPanel(graphics, 40, 86, 57, 21, color);
                uiSprites.drawRegionScaled(graphics, 40, 86, 57, 21, frame, 3);
                GraphicsUtil.fillRectClipped(graphics, 108, 88, 94, 21, selected ? 11049389 : color);
                StringBuffer masked = new StringBuffer();
                for (int c = 0; c < password.length(); c++) {
                    masked.append('*');
                }
                GraphicsUtil.drawStringClipped(graphics, masked.toString(), 111, 88 + (21 - Utils.fontHeight) / 2, 20, 16776960);
            } else if (item == 2) {
                String lastServer;
                // Shows the stored area and server name, or a fixed text when no area is stored.
                if (GameSettings2.getInstance().getAreaName().length() > 0) {
                    lastServer = new StringBuffer(String.valueOf(UiMessages.LAST_SERVER_PREFIX))
                            .append(GameSettings2.getInstance().getAreaName()).append(" ")
                            .append(GameSettings2.getInstance().getServerName()).toString();
                } else {
                    lastServer = UiMessages.NO_LAST_SERVER;
                }
                GraphicsUtil.drawStringClipped(graphics, lastServer, cx, 124 + (21 - Utils.fontHeight) / 2, 17, 16777215);
            } else {
                UiAssets.drawPanel(graphics, 65, buttonY, 109, 26, color);
                if (selected) {
                    UiAssets.drawHighlight(graphics, cx - 60 - 4, buttonY + 14 - 12, cx + 60);
                }
                uiSprites.drawRegionScaled(graphics, 90, buttonY, 57, 26, frame, 3);
                buttonY += 29;
            }
        }
        UiAssets.drawHudBars(graphics);
        if (alertPending) {
            MessageBox.getInstance().paint(graphics);
        }
    }

    /**
     * Draws wingVisible rows from wingScroll onward, 25 pixels apart from y 170. With seven items
     * and scroll 1, rows 1 to 6 are drawn at 170 to 295. The selected row uses its wingLevels
     * frame, with the highlight image 18 pixels above it.
     */
    private void drawMainMenu(Graphics graphics) {
        UiAssets.drawCoverScreen(graphics, true);
        int cx = GameConfig.screenWidth >> 1;
        int y = 170;
        for (int row = this.wingScroll; row < wingVisible + this.wingScroll; row++) {
            boolean selected = row == wingMenu.getCursor();
            byte frame = wingIcons[wingOrder[row]];
            if (selected) {
                frame = this.wingLevels[wingOrder[row]];
                GraphicsUtil.clipToGameArea(graphics);
                if (wingImage == null) {
                    wingImage = UiAssets.loadUiImage("wing");
                }
                graphics.drawImage(wingImage, cx, y - 18, 17);
            }
            wingSprites.drawRegionFlipped(graphics, cx, y, frame, 17);
            y += 25;
        }
        // The down arrow appears while row 6 is hidden (scroll 0 with seven items). The up arrow
        // appears while row 0 is hidden.
        if (this.wingScroll == 0 && wingMenu.getItemCount() == 7) {
            UiAssets.drawDirArrow(graphics, 1, (GameConfig.screenWidth >> 1) - 5, 312 - UiAssets.flag);
        }
        if (this.wingScroll == 1) {
            UiAssets.drawDirArrow(graphics, 0, (GameConfig.screenWidth >> 1) - 5, 161 - UiAssets.flag);
        }
        if (++UiAssets.phase == UiAssets.mode) {
            UiAssets.level = (byte) -UiAssets.level;
            UiAssets.phase = 0;
        }
        UiAssets.flag += UiAssets.level;
    }

    /**
     * The left command submits and the right command cancels. A validation error is shown as an
     * Alert over the form and leaves the form up. Success switches back to GameCanvas and picks
     * the next layer or account mode.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (super.layer == STATE_INPUT_USER) {
            if (command == CommandForm.getInstance().getLeftCommand()) {
                String text = userNameField.getString();
                StringBuffer error = new StringBuffer();
                if (text.length() == 0) {
                    error.append(UiMessages.USER_NAME_EMPTY);
                }
                if (error.length() > 0) {
                    MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                    return;
                }
                MainMidlet.show(GameCanvas.getInstance());
                userName = text;
                // A changed name clears the stored server choice and saves. setState(STATE_MENU)
                // then rebuilds the menu and reloads both working fields from GameSettings2.
                if (!userName.equals(GameSettings2.getInstance().getUserName())) {
                    GameSettings2.getInstance().setUserName(userName);
                    GameSettings2.getInstance().setPassword(password);
                    GameSettings2.getInstance().setSavedServerId(-1);
                    GameSettings2.getInstance().setAreaName("");
                    GameSettings2.getInstance().setServerName("");
                    GameSettings2.getInstance().setPendingCount(-1);
                    GameSettings2.getInstance().save();
                }
                setState(STATE_MENU);
                return;
            }
            if (command == CommandForm.getInstance().getRightCommand()) {
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_MENU;
            }
        } else if (super.layer == STATE_INPUT_PASS) {
            if (command == CommandForm.getInstance().getLeftCommand()) {
                String text = passwordField.getString();
                StringBuffer error = new StringBuffer();
                if (text.length() == 0) {
                    error.append(UiMessages.PASSWORD_EMPTY);
                }
                if (error.length() > 0) {
                    MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                    return;
                }
                // The password is kept only in the working field and is saved by the next login.
                // The layer is set directly, so the menu is not rebuilt.
                MainMidlet.show(GameCanvas.getInstance());
                password = text;
                super.layer = STATE_MENU;
                return;
            }
            if (command == CommandForm.getInstance().getRightCommand()) {
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_MENU;
            }
        } else if (super.layer == STATE_REGISTER) {
            if (command == CommandForm.getInstance().getLeftCommand()) {
                String name = userNameField.getString();
                String pass = passwordField.getString();
                String repeat = this.confirmField.getString();
                StringBuffer error = new StringBuffer();
                // Checks run in order, and only the first failure is reported.
                if (name.length() == 0) {
                    error.append(UiMessages.REGISTER_NAME_EMPTY);
                } else if (!Utils.isValidName(name, true, true)) {
                    error.append(UiMessages.USER_NAME_INVALID);
                } else if (pass.length() == 0) {
                    error.append(UiMessages.PASSWORD_EMPTY);
                } else if (repeat.length() == 0) {
                    error.append(UiMessages.REPEAT_PASSWORD_EMPTY);
                } else if (!pass.equals(repeat)) {
                    error.append(UiMessages.PASSWORD_MISMATCH);
                } else if (optionGroup != null && !optionGroup.isSelected(0)) {
                    error.append(UiMessages.AGREEMENT_REQUIRED);
                }
                if (error.length() > 0) {
                    MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                    return;
                }
                // The connection is opened and registerReady cleared before sending, so
                // STATE_LOGIN_WAIT sees only this reply.
                PacketRouter.getInstance().open(MainMidlet.getServerHost(), true);
                PacketRouter.handler().registerReady = false;
                Connection2 sender = PacketRouter.handler();
                byte[] nameBytes = TimedNode.encodeLengthPrefixed(name);
                byte[] passBytes = TimedNode.encodeLengthPrefixed(pass);
                byte[] repeatBytes = TimedNode.encodeLengthPrefixed(repeat);
                Packet packet = new Packet();
                packet.setCommand(2);
                packet.setStatus((byte) 5);
                String deviceId = DeviceInfo.getDeviceId();
                byte[] deviceBytes = TimedNode.encodeLengthPrefixed(deviceId);
                // The body is sized up front from the encoded strings plus 3 and the device bytes.
                // The writes below then fill it in order: name, password, repeat, two empty
                // strings, the settings flag, the channel id, the device id, the server limit and
                // the build code.
                packet.setBody(new byte[nameBytes.length + passBytes.length + repeatBytes.length + 3 + deviceBytes.length]);
                packet.writeBytes(nameBytes);
                packet.writeBytes(passBytes);
                packet.writeBytes(repeatBytes);
                packet.writeString("");
                packet.writeString("");
                packet.writeByte(GameSettings2.getInstance().getFlag());
                packet.writeString(GameConfig.channelId);
                packet.writeBytes(deviceBytes);
                packet.writeByte(GameConfig.serverLimit);
                packet.writeByte(GameConfig.buildCode);
                sender.send(packet);
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_LOGIN_WAIT;
                return;
            }
            if (command == CommandForm.getInstance().getRightCommand()) {
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = super.zOrder;
            }
        } else if (super.layer == STATE_CREATE_FULL) {
            if (command == CommandForm.getInstance().getLeftCommand()) {
                String name = userNameField.getString();
                String oldPass = passwordField.getString();
                String newPass = this.confirmField.getString();
                String repeat = nicknameField.getString();
                StringBuffer error = new StringBuffer();
                if (name.length() == 0) {
                    error.append(UiMessages.CREATE_NAME_EMPTY);
                } else if (!Utils.isValidName(name, true, true)) {
                    error.append(UiMessages.USER_NAME_INVALID);
                } else if (oldPass.length() == 0) {
                    error.append(UiMessages.PASSWORD_EMPTY);
                } else if (newPass.length() == 0) {
                    error.append(UiMessages.NEW_PASSWORD_EMPTY);
                } else if (repeat.length() == 0) {
                    error.append(UiMessages.CONFIRM_PASSWORD_EMPTY);
                } else if (!repeat.equals(newPass)) {
                    error.append(UiMessages.PASSWORD_MISMATCH);
                }
                if (error.length() > 0) {
                    MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                    return;
                }
                // Command 8 carries the four entries as length-prefixed strings, and the body is
                // exactly their combined length. The reply is polled on STATE_CREATE_WAIT.
                PacketRouter.getInstance().open(MainMidlet.getServerHost(), true);
                PacketRouter.handler().createReady = false;
                Connection2 sender = PacketRouter.handler();
                byte[] nameBytes = TimedNode.encodeLengthPrefixed(name);
                byte[] oldBytes = TimedNode.encodeLengthPrefixed(oldPass);
                byte[] newBytes = TimedNode.encodeLengthPrefixed(newPass);
                byte[] repeatBytes = TimedNode.encodeLengthPrefixed(repeat);
                Packet packet = new Packet();
                packet.setCommand(8);
                packet.setBody(new byte[nameBytes.length + oldBytes.length + newBytes.length + repeatBytes.length]);
                packet.writeBytes(nameBytes);
                packet.writeBytes(oldBytes);
                packet.writeBytes(newBytes);
                packet.writeBytes(repeatBytes);
                sender.send(packet);
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_CREATE_WAIT;
                return;
            }
            if (command == CommandForm.getInstance().getRightCommand()) {
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_MENU;
            }
        } else if (super.layer == STATE_NICKNAME) {
            if (command == CommandForm.getInstance().getLeftCommand()) {
                String newPass = this.confirmField.getString();
                String repeat = nicknameField.getString();
                StringBuffer error = new StringBuffer();
                if (newPass.length() == 0) {
                    error.append(UiMessages.NEW_PASSWORD_EMPTY);
                } else if (repeat.length() == 0) {
                    error.append(UiMessages.CONFIRM_PASSWORD_EMPTY);
                } else if (!repeat.equals(newPass)) {
                    error.append(UiMessages.PASSWORD_MISMATCH);
                } else if (repeat.length() < 4 || repeat.length() > 15 || newPass.length() < 4 || newPass.length() > 15) {
                    error.append(UiMessages.PASSWORD_LENGTH);
                }
                if (error.length() > 0) {
                    MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                    return;
                }
                // The new password waits in pendingNick while the confirm box is shown over the
                // login menu. The SMS is requested only when onKey sees the box accepted.
                pendingNick = newPass;
                MainMidlet.show(GameCanvas.getInstance());
                MessageBox.getAltInstance().showOptions(PacketRouter.handler().getResetConfirm());
                formPending = true;
                super.layer = STATE_MENU;
                return;
            }
            if (command == CommandForm.getInstance().getRightCommand()) {
                MainMidlet.show(GameCanvas.getInstance());
                super.layer = STATE_MENU;
            }
        } else if (super.layer == STATE_ACCOUNT) {
            // Mode 89 edits the password of tab 1. An accepted value must be 4 to 15 characters
            // and is kept in memory only; either command returns focus to the tab's rows.
            if (accountMode == 89) {
                if (command == CommandForm.getInstance().getLeftCommand()) {
                    String text = passwordField.getString();
                    StringBuffer error = new StringBuffer();
                    if (text.length() == 0) {
                        error.append(UiMessages.NEW_PASSWORD_EMPTY);
                    } else if (text.length() < 4 || text.length() > 15) {
                        error.append(UiMessages.PASSWORD_LENGTH);
                    }
                    if (error.length() > 0) {
                        MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                        return;
                    }
                    MainMidlet.show(GameCanvas.getInstance());
                    password = text;
                    accountMode = 88;
                    return;
                }
                if (command == CommandForm.getInstance().getRightCommand()) {
                    MainMidlet.show(GameCanvas.getInstance());
                    accountMode = 88;
                }
            } else if (accountMode == 10) {
                if (command == CommandForm.getInstance().getLeftCommand()) {
                    String text = passwordField.getString();
                    StringBuffer error = new StringBuffer();
                    if (text.length() == 0) {
                        error.append(UiMessages.NEW_PASSWORD_EMPTY);
                    } else if (text.length() < 4 || text.length() > 15) {
                        error.append(UiMessages.PASSWORD_LENGTH);
                    }
                    if (error.length() > 0) {
                        MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                        return;
                    }
                    MainMidlet.show(GameCanvas.getInstance());
                    password = text;
                    accountMode = 8;
                    return;
                }
                if (command == CommandForm.getInstance().getRightCommand()) {
                    MainMidlet.show(GameCanvas.getInstance());
                    accountMode = 8;
                }
            } else if (accountMode == 9) {
                if (command == CommandForm.getInstance().getLeftCommand()) {
                    String text = userNameField.getString();
                    StringBuffer error = new StringBuffer();
                    if (text.length() == 0) {
                        error.append(UiMessages.ACCOUNT_NAME_EMPTY);
                    } else if (text.length() <= 20 && text.length() >= 3) {
                        if (!Utils.isValidName(text, true, true)) {
                            error.append(UiMessages.ACCOUNT_NAME_INVALID);
                        }
                    } else {
                        error.append(UiMessages.ACCOUNT_NAME_INVALID);
                    }
                    if (error.length() > 0) {
                        MainMidlet.showAlert(new Alert(UiMessages.ReminderTitle, error.toString(), null, AlertType.WARNING), CommandForm.getInstance());
                        return;
                    }
                    MainMidlet.show(GameCanvas.getInstance());
                    userName = text;
                    accountMode = 8;
                    return;
                }
                if (command == CommandForm.getInstance().getRightCommand()) {
                    MainMidlet.show(GameCanvas.getInstance());
                    accountMode = 8;
                }
            }
        }
    }

    private static void sendSms(String number, String text) {
        MessageConnection conn = null;
        smsResult = 0;

        try {
            String str = new StringBuffer().append("sms://").append(number).toString();
            conn = (MessageConnection) Connector.open(str);

            TextMessage msg = (TextMessage) conn.newMessage("text");

            msg.setAddress(new StringBuffer().append("sms://").append(number).toString());
            msg.setPayloadText(text);
            conn.send(msg);
            smsResult = 1;
        } catch (Exception e) {
            smsResult = 2;
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the router cache, builds the login menu as the fallback background and return target,
     * and logs in with the stored credentials and server 0. The reply is handled in
     * STATE_LOGGED_IN.
     */
    public final void enterGame() {
        PacketRouter.clearCache();

        setState(STATE_MENU);
        pendingLogin = false;

        super.zOrder = STATE_MENU;
        PacketRouter.getInstance().open(MainMidlet.getServerHost(), false);
        PacketRouter.handler().loginReady = false;
        PacketRouter.handler().login(GameSettings2.getInstance().getUserName(),
                GameSettings2.getInstance().getPassword(), 0);
        super.layer = STATE_LOGGED_IN;
    }

    // --- State transitions ---

    private void setState(byte newState) {
        // The layer is set first, so the STATE_CHECK branch below can overwrite it when a request
        // is refused.
        super.layer = newState;

        if (newState == 101) {
            GameSettings2 s = GameSettings2.getInstance();
            s.load();
            // Seven entries, including quick login, when a pending count and password are stored;
            // six otherwise. Seven entries show six rows at a time.
            if (s.getPendingCount() >= 0 && s.getPassword().length() > 0) {
                this.wingOrder = new int[]{0, 1, 2, 3, 4, 5, 6};
            } else {
                this.wingOrder = new int[]{1, 2, 3, 4, 5, 6};
            }

            this.wingMenu = new SimpleList();
            this.wingMenu.init(this.wingOrder.length, (byte) 10);
            this.wingScroll = 0;

            this.wingVisible = this.wingOrder.length == 7 ? 6 : this.wingOrder.length;
            UiAssets.resetState(0, 3, 1, 0);
        } else if (newState == STATE_MENU) {
            this.areaMenu = new SimpleList();
            int savedGroup = GameSettings2.getInstance().getSavedServerId();
            // With a saved server and password, action 3 (login with saved server) is added and
            // the cursor starts on its row 3. Otherwise there are seven actions.
            if (savedGroup >= 0 && GameSettings2.getInstance().getPassword().length() > 0) {
                this.areaOrder = new int[]{0, 1, 2, 3, 4, 7, 5, 6};
                this.areaMenu.init(this.areaOrder.length, (byte) 8);
                this.areaMenu.setCursor((short) 3);
            } else {
                this.areaOrder = new int[]{0, 1, 2, 4, 7, 5, 6};
                this.areaMenu.init(this.areaOrder.length, (byte) 8);
            }
            this.userName = GameSettings2.getInstance().getUserName();
            this.password = GameSettings2.getInstance().getPassword();
        } else if (newState == STATE_SERVER_SELECT) {
            // The server table, group frames and selector are built only on the first entry after
            // a login path cleared pendingLogin. Later entries keep the previous cursor and group.
            if (!pendingLogin) {
                pendingLogin = true;
                selectMode = 119;

                this.serverList = PacketRouter.handler().areaTable;

                if (areaSprites == null) {
                    areaSprites = new SpriteSheet();
                    areaSpritesBack = new SpriteSheet();
                    areaSprites.image = areaSpritesBack.image = UiAssets.loadUiImage("area");

                    areaSprites.regions = new short[][]{{0, 0, 38, 11}, {48, 0, 35, 11}, {93, 0, 32, 11}, {135, 0, 38, 11}, {183, 0, 41, 11}, {234, 0, 38, 11}, {282, 0, 38, 11}, {330, 0, 40, 11}, {380, 0, 41, 11}, {431, 0, 43, 11}};
                    areaSpritesBack.regions = new short[][]{{0, 12, 38, 11}, {48, 12, 35, 11}, {93, 12, 32, 11}, {135, 12, 38, 11}, {183, 12, 41, 11}, {234, 12, 38, 11}, {282, 12, 38, 11}, {330, 12, 40, 11}, {380, 12, 41, 11}, {431, 12, 43, 11}};
                }

                // One frame pair per group, taken from the shared ten-region sheets.
                this.wingItems = new SpriteFrame[this.serverList.groupCount];
                this.wingItemsBack = new SpriteFrame[this.serverList.groupCount];
                for (int i = 0; i < this.serverList.groupCount; ++i) {
                    this.wingItems[i] = new SpriteFrame(areaSprites, i);
                    this.wingItemsBack[i] = new SpriteFrame(areaSpritesBack, i);
                }

                UiRenderer.setCount(this.serverList.groupCount);
                if (GameSettings2.getInstance().getAreaName().length() > 0) {
                    NameTable table = this.serverList;
                    String root = GameSettings2.getInstance().getAreaName();
                    int d = 0;
                    // Finds the group whose title matches the stored area name, or 0 when none
                    // does. For example, titles {"A", "B"} with "B" stored give 1, while "Z" runs
                    // d up to 2 and resets it to 0.
                    while (true) {
                        if (d >= table.groupTitles.length) {
                            d = 0;
                            break;
                        }
                        if (root.equals(table.groupTitles[d])) {
                            break;
                        }
                        ++d;
                    }
                    UiRenderer.setSelectedIndex((byte) d);
                }

                this.wingSelector = new ListPanel(this);
                this.wingSelector.enter((short) this.serverList.entries[UiRenderer.getSelectedIndex()].length, false);
                this.wingSelector.setItemPainter(this);

                refreshSelection();
            }

            // Set status text
            String statusStr = PacketRouter.handler().getFlagByte() == 1
                    ? RichText.colorTag(65280, UiMessages.ENTRY_RULE_ON)
                    : RichText.colorTag(16711680, UiMessages.ENTRY_RULE_OFF);
            // The rule text is rebuilt on every entry, so it follows the handler's current flag
            // byte.
            messageBox = RichText.parse(new StringBuffer(String.valueOf(UiMessages.ENTRY_RULE_PREFIX)).append(statusStr).toString(), Utils.font, 200);
        } else if (newState == STATE_ACCOUNT) {
            // After setupAccountForm, tab 0 starts with its rows in focus in mode 8, instead of
            // the tab strip.
            byte[] panels = new byte[]{115, 116};

            UiRenderer.setItems(panels);
            this.accountMode = 102;
            setupAccountForm(true);
        } else if (newState == STATE_CHECK) {
            // refuse a second SMS of the same kind within a minute
            if (System.currentTimeMillis() - lastSmsTime < 60000L && lastAction == resultCode) {
                MessageBox.getInstance().showError(Result.fillInt(UiMessages.SMS_ALREADY_SENT, 1, 0));
                alertPending = true;
                super.layer = returnState;
                return;
            }
            lastSmsTime = System.currentTimeMillis();
            MessageBox.getInstance().showError(UiMessages.SMS_SENDING);
        }
    }

    /**
     * true loads the account tab and false the password tab. It chooses the help text and heading,
     * loads the account-specific credentials and falls back to the main ones when both are empty.
     * The password tab always starts with an empty password.
     */
    private void setupAccountForm(boolean register) {
        LoginReply server = PacketRouter.handler();

        String help = register ? server.getAccountHelp() : server.getPasswordHelp();

        TextBox.getInstance().showCentered(help, 22, 205, 196, 80);
        this.accountTitle = register ? UiMessages.ACCOUNT_TITLE : UiMessages.PASSWORD_TITLE;
        userName = GameSettings2.getInstance().getAccountUserName();
        password = GameSettings2.getInstance().getAccountPassword();

        if (userName.length() == 0 && password.length() == 0) {
            userName = GameSettings2.getInstance().getUserName();
            password = GameSettings2.getInstance().getPassword();
        }
        password = register ? password : "";

        if (register) {
            accountMode = 8;
        } else {
            accountMode = 88;
        }

        this.accountIndex = 0;
        // On the account tab, when any credential is already filled in, the cursor starts on row
        // 2, the submit row.
        if (register && ((password != null && password.length() != 0) || (userName != null && userName.length() != 0))) {
            accountMode = 8;
            this.accountIndex = 2;
        }

        String info = Result.fillStrings(UiMessages.ACCOUNT_INFO,
                new String[]{GameConfig.serviceContact, GameConfig.serviceSite, GameConfig.serviceName});

        // The contact text is set only when the panel is first created.
        if (this.infoPanel == null) {
            this.infoPanel = new InfoPanel();
            this.infoPanel.setText(info);
        }
    }

    /**
     * Resizes the selector to the server count of the current group. While the group row has focus
     * the cursor is -1, so no server is highlighted.
     */
    private void refreshSelection() {
        this.wingSelector.enter((short) this.serverList.entries[UiRenderer.getSelectedIndex()].length, false);

        if (selectMode == 119) {
            this.wingSelector.setCursor((short) -1);
        }
    }
}
