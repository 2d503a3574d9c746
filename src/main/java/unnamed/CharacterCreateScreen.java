/*
 * Runs one screen whose behaviour is picked by the byte passed to the constructor: modes 0, 2 and
 * 3 show lists filled from gameState, and mode 1 edits one ItemBase and sends it as a packet.
 * enter() builds that mode's widgets and, for list modes, calls requestData(), which sends a
 * request and parks layer at LAYER_MAIN. update() then polls flags on the gameState from
 * PacketRouter.getVarState(), clears each before acting and moves layer on, often to the value
 * staged in zOrder. onKey() routes keys by layer to handleKey, handleSelection or handleConfirm,
 * and render() paints per layer; the static spriteSheet is loaded in enter() and nulled in
 * release().
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

// One screen with four modes chosen by priority: a paged list (0), an entry form (1)
// and two item lists with their own actions (2 and 3).
public final class CharacterCreateScreen extends UiNode implements CursorPainter, ItemPainter, CommandListener {

    /**
     * Values for priority, which is fixed by the constructor; enter, update, onKey, render and the
     * helpers all switch on it, some with the literals 0 to 3 in place of these names.
     */
    static final byte PRIORITY_GUILD_FORM = 0;
    static final byte PRIORITY_PLAYER_FORM = 1;
    static final byte PRIORITY_MEMBER_LIST = 2;
    static final byte PRIORITY_REQUEST_LIST = 3;

    /**
     * Values for layer and zOrder, the sub-state that decides which keys are handled and what is
     * painted. LAYER_MAIN waits for a requested list, LAYER_IDLE gives focus to the list or form,
     * LAYER_LIST puts focus on the strip above the list with the cursor hidden at -1,
     * LAYER_CONFIRM shows the NumberedMenu popup, LAYER_DETAIL the alternate MessageBox,
     * LAYER_OPTIONS the MessageBox in mode 1, and LAYER_RESULT follows a sent command until its
     * reply arrives.
     */
    static final byte LAYER_MAIN = 100;
    static final byte LAYER_IDLE = 101;
    static final byte LAYER_LIST = 102;
    static final byte LAYER_OPTIONS = 103;
    static final byte LAYER_DETAIL = 104;
    static final byte LAYER_CONFIRM = 105;
    static final byte LAYER_RESULT = 106;

    /**
     * Last focus row of the mode-1 form: row 0 edits playerInfo.baseText, row 1
     * playerInfo.thirdType, row 2 the amount from numberInput, and row 3 nameText, which drawTitle
     * wraps into the TextBox.
     */
    private static final int FIELD_BODY = 3;

    /**
     * Start index of the mode-0 page now on screen. It is copied from selectedIndex only when the
     * reply lands, so paging keys step from the page shown and not from a request still in flight.
     */
    private int savedIndex;
    /**
     * Start index sent with the next mode-0 page request; it begins at 0.
     */
    private int selectedIndex;
    /**
     * Page size read from mainMenu in mode 0 and written as the last byte of every page request.
     */
    private byte mapId;
    /**
     * Total entry count from the last mode-0 reply (gridWidth). Paging forward stops once
     * savedIndex plus a page reaches it, and a value of 0 keeps focus off the list.
     */
    private int limit;
    private int focusRow;
    /**
     * Option index chosen in the mode-2 popup (1 or 2), sent as the extra byte when the dialog is
     * confirmed in handleConfirm.
     */
    private byte pendingType;
    /**
     * Only the current mode's menu is created: mainMenu in mode 0 as a PagedListNavigator,
     * secondMenu in mode 2 and thirdMenu in mode 3; the others stay null.
     */
    private ScrollList2 mainMenu;
    private ScrollList2 secondMenu;
    private ScrollList2 thirdMenu;
    /**
     * Holds the replies. Its has* flags are polled by update() and are cleared before each
     * request, so a flag left over from an earlier reply is not taken as the answer to the new
     * one.
     */
    private BattleData gameState;
    private DialogFrame panel;
    /**
     * Static, so every instance uses the same sheet; loadSprites replaces it, release sets it to
     * null, and draw() paints nothing while it is null.
     */
    private static SpriteSheet spriteSheet;
    private ItemBase playerInfo;
    /**
     * Amount editor for row 2, started with (0, 1000000); updateFlags copies its value into
     * playerInfo.thirdValue.
     */
    private NumericEntry numberInput;
    /**
     * Field put on the CommandForm for row 0 or row FIELD_BODY; commandAction reads it back into
     * whichever of those rows focusRow names.
     */
    private TextField nameField;
    /**
     * Placeholder note text; a note still equal to it, or empty, is sent as UiMessages.noLabel.
     */
    private static String defaultName = UiMessages.contentLimitHint;
    private String nameText;

    private final byte[] packetHeader = {94, 1};
    /**
     * Popup options for mode 3; both appear only when the entry's kind is 1, otherwise only the
     * first.
     */
    private final String[] optionsA = new String[]{UiMessages.detailsLabel, UiMessages.claimRewardLabel};
    /**
     * Popup options for mode 2; all three appear only when the entry's kind is 2, otherwise only
     * the first, so options 1 and 2 in handleSelection can be reached only for kind 2.
     */
    private final String[] choices = new String[]{UiMessages.detailsLabel, UiMessages.confirmLabel, UiMessages.declineLabel};

    /**
     * Only stores the mode; menus, gameState and the sprite sheet are set up in enter(), and the
     * other methods rely on that having run.
     */
    public CharacterCreateScreen(byte mode) {
        priority = mode;
    }

    /**
     * Called repeatedly. Each block acts only when its flag is set and clears the flag first, so
     * one reply is handled once.
     */
    public final void update() {
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                // A page arrived while waiting: commit selectedIndex as the page shown, take the
                // total from gridWidth and rebuild mainMenu from gridType.
                if (layer == LAYER_MAIN && gameState.hasGrid) {
                    gameState.hasGrid = false;
                    savedIndex = selectedIndex;
                    limit = gameState.gridWidth;
                    mainMenu.init(gameState.gridType, true);
                    // zOrder records where the request came from: a paging key sets LAYER_IDLE, so
                    // the cursor lands on the first row, while the first load keeps LAYER_LIST
                    // with the cursor hidden.
                    if (zOrder == LAYER_IDLE) {
                        mainMenu.setCursor((short) 0);
                    } else {
                        mainMenu.setCursor((short) -1);
                    }
                    layer = zOrder;
                    // An empty result cannot keep focus in the list; for example limit 0 after a
                    // paging request ends in LAYER_LIST rather than LAYER_IDLE.
                    if (limit == 0 && layer == LAYER_IDLE) {
                        layer = LAYER_LIST;
                    }
                }
                // A detail reply, checked whatever the layer: ownerType 0 shows the owner's
                // description and any other value shows ownerName, in a MessageScreen pushed over
                // this one.
                if (gameState.hasOwner) {
                    gameState.hasOwner = false;
                    ItemDetails owner = gameState.owner;
                    StringBuffer stringbuffer = new StringBuffer();
                    if (gameState.ownerType == 0) {
                        stringbuffer.append(owner.describe());
                    } else {
                        stringbuffer.append(gameState.ownerName);
                    }
                    push(new MessageScreen(stringbuffer.toString(), (byte) 1));
                    layer = LAYER_IDLE;
                    break;
                }
                return;
            case PRIORITY_PLAYER_FORM:
                // Acts only while the form's send is pending: the reply text is shown through
                // MessageBox.showError, and LAYER_OPTIONS then lets onKey decide by infoType
                // whether to leave or go back to editing.
                if (layer == LAYER_RESULT && gameState.hasInfo) {
                    gameState.hasInfo = false;
                    MessageBox.getInstance().showError(gameState.infoName);
                    layer = LAYER_OPTIONS;
                    break;
                }
                return;
            case PRIORITY_MEMBER_LIST:
                // The unit list arrived: rebuild secondMenu with unitCount rows and a hidden
                // cursor, then go to the layer staged in zOrder, or LAYER_LIST when the list is
                // empty.
                if (layer == LAYER_MAIN && gameState.hasUnits) {
                    gameState.hasUnits = false;
                    secondMenu.init(gameState.unitCount, true);
                    secondMenu.setCursor((short) -1);
                    layer = zOrder;
                    if (gameState.unitCount == 0 && layer == LAYER_IDLE) {
                        layer = LAYER_LIST;
                    }
                }
                // Same owner reply handling as in mode 0.
                if (gameState.hasOwner) {
                    gameState.hasOwner = false;
                    ItemDetails owner = gameState.owner;
                    StringBuffer stringbuffer = new StringBuffer();
                    if (gameState.ownerType == 0) {
                        stringbuffer.append(owner.describe());
                    } else {
                        stringbuffer.append(gameState.ownerName);
                    }
                    push(new MessageScreen(stringbuffer.toString(), (byte) 1));
                    layer = LAYER_IDLE;
                }
                // Reply to a confirmed popup action. extraType 0 removes the entry at the cursor
                // from gameState.units and from secondMenu. zOrder becomes LAYER_IDLE, or
                // LAYER_LIST if that removal left no units, ready for the next list load.
                if (gameState.hasExtra) {
                    gameState.hasExtra = false;
                    if (gameState.extraType == 0) {
                        gameState.removeUnit(secondMenu.getCursor());
                        secondMenu.removeItem();
                    }
                    zOrder = LAYER_IDLE;
                    if (gameState.unitCount == 0) {
                        zOrder = LAYER_LIST;
                    }
                    push(new MessageScreen(gameState.extraName));
                    layer = LAYER_IDLE;
                    break;
                }
                return;
            case PRIORITY_REQUEST_LIST:
                // Mode 3 always goes to LAYER_IDLE after loading, even when the list is empty, and
                // switches the menu frame from region 3 (set in enter) to region 5.
                if (layer == LAYER_MAIN && gameState.hasUnits) {
                    gameState.hasUnits = false;
                    thirdMenu.init(gameState.unitCount, true);
                    thirdMenu.setItems(new SpriteFrame(spriteSheet, 5));
                    layer = LAYER_IDLE;
                }
                // Same owner reply handling as the other modes, but the MessageScreen is built
                // without the (byte) 1 argument.
                if (gameState.hasOwner) {
                    gameState.hasOwner = false;
                    ItemDetails owner = gameState.owner;
                    StringBuffer stringbuffer = new StringBuffer();
                    if (gameState.ownerType == 0) {
                        stringbuffer.append(owner.describe());
                    } else {
                        stringbuffer.append(gameState.ownerName);
                    }
                    push(new MessageScreen(stringbuffer.toString()));
                    layer = LAYER_IDLE;
                }
                // extraType 0 sets the entry's kind to 2; because the popup offers the second
                // option only for kind 1, that entry then shows only the details option.
                if (gameState.hasExtra) {
                    gameState.hasExtra = false;
                    if (gameState.extraType == 0) {
                        gameState.units[thirdMenu.getCursor()].kind = 2;
                    }
                    push(new MessageScreen(gameState.extraName));
                    layer = LAYER_IDLE;
                    break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds the current mode's widgets. List modes end with requestData(), so their first frames
     * show LAYER_MAIN until update() sees the reply.
     */
    public final void enter() {
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                loadSprites();
                UiRenderer.setItems(packetHeader);
                mainMenu = new PagedListNavigator(this);
                mainMenu.init((short) 0, true);
                mainMenu.setCursorPainter(this);
                mainMenu.setItemPainter(this);
                gameState = PacketRouter.getVarState();
                // Clears any earlier owner reply so update() does not pop a message that belongs
                // to another request.
                gameState.hasOwner = false;
                // The menu's page size becomes the last byte of every page request.
                mapId = mainMenu.getPageSize();
                // The first load returns to LAYER_LIST, with the cursor hidden until the user
                // moves into the list.
                zOrder = LAYER_LIST;
                requestData();
                break;
            case 1:
                // Mode 1 sends no request: the form starts with blank baseText and note and goes
                // straight to LAYER_IDLE.
                numberInput = new NumericEntry();
                numberInput.start(0, 1000000);
                loadSprites();
                panel = new DialogFrame();
                panel.setContent(new SpriteFrame(spriteSheet, 0));
                // The note starts as the placeholder; drawTitle puts it into the TextBox drawn at
                // the bottom of the form.
                nameText = defaultName;
                drawTitle();
                playerInfo = new ItemBase();
                playerInfo.baseText = "";
                playerInfo.note = "";
                gameState = PacketRouter.getVarState();
                // The notice text is built from the labels and handed to UiRenderer.showNotice,
                // and renderPanel draws it through drawNotice.
                StringBuffer stringbuffer = new StringBuffer();
                stringbuffer.append(GameConfig.exitLabel).append(UiMessages.editPrefix);
                stringbuffer.append(GameConfig.startLabel).append(UiMessages.exitOption);
                UiRenderer.showNotice(stringbuffer.toString());
                layer = LAYER_IDLE;
                break;
            case PRIORITY_MEMBER_LIST:
                loadSprites();
                secondMenu = new ScrollList2();
                secondMenu.init((short) 0, true);
                secondMenu.setCursorPainter(this);
                secondMenu.setItemPainter(this);
                gameState = PacketRouter.getVarState();
                zOrder = LAYER_LIST;
                requestData();
                break;
            case PRIORITY_REQUEST_LIST:
                loadSprites();
                thirdMenu = new ScrollList2();
                thirdMenu.init((short) 0, true);
                thirdMenu.setCursorPainter(this);
                thirdMenu.setItemPainter(this);
                thirdMenu.setItems(new SpriteFrame(spriteSheet, 3));
                gameState = PacketRouter.getVarState();
                requestData();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for the current mode's data and enters LAYER_MAIN, where update() waits for the
     * matching flag; mode 1 sends nothing here.
     */
    private void requestData() {
        switch (priority) {
            case 0: {
                gameState.hasGrid = false;
                byte posX = UiNode.context.getKind();
                byte posY = UiNode.context.getDirection();
                // Request the list page starting at selectedIndex
                Packet packet = new Packet();
                // The 5-byte buffer holds exactly the fields written: two bytes from context, a
                // short start index and the page-size byte (1 + 1 + 2 + 1).
                packet.setCommand(4356);
                packet.setBuffer(new byte[5]);
                packet.writeByte(posX);
                packet.writeByte(posY);
                packet.writeShort((short) selectedIndex);
                packet.writeByte(mapId);
                gameState.send(packet);
                layer = LAYER_MAIN;
                break;
            }
            case 2:
                gameState.hasUnits = false;
                // Modes 2 and 3 differ only in the last byte, 0 or 1, passed with the context's
                // kind and direction.
                gameState.setSendPosition(UiNode.context.getKind(), UiNode.context.getDirection(), (byte) 0);
                layer = LAYER_MAIN;
                break;
            case 3:
                gameState.hasUnits = false;
                gameState.setSendPosition(UiNode.context.getKind(), UiNode.context.getDirection(), (byte) 1);
                layer = LAYER_MAIN;
                break;
            default:
                break;
        }
    }

    /**
     * Drops the sprite sheet before leaving. In mode 1 it also pops this screen, so its callers
     * there do not pop again. Mode 3 does nothing here; its own exit in handleKey nulls the sheet.
     */
    private void release() {
        switch (priority) {
            case 0:
                spriteSheet = null;
                break;
            case 1:
                panel = null;
                spriteSheet = null;
                pop();
                break;
            case 2:
                spriteSheet = null;
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches a key by layer. No mode handles LAYER_MAIN or LAYER_RESULT, so keys are ignored
     * while a request or command is pending.
     */
    public final void onKey(int i) {
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                if (layer == LAYER_LIST) {
                    // On the strip: key 22 leaves, keys 1 and 21 enter the list only if the last
                    // reply had rows, and key 2 releases the sheet and pushes a new mode-2 screen
                    // on prev.
                    if (i == 22) {
                        release();
                        pop();
                    } else if (i == 1 || i == 21) {
                        if (limit > 0) {
                            mainMenu.setCursor((short) 0);
                            layer = 101;
                        }
                    } else if (i == 2) {
                        UiRenderer.navigationAction(i);
                        release();
                        prev.push(new CharacterCreateScreen((byte) 2));
                    }
                } else if (layer == LAYER_IDLE) {
                    handleKey(i);
                }
                break;
            case PRIORITY_PLAYER_FORM:
                if (layer == LAYER_IDLE) {
                    handleKey(i);
                } else if (layer == LAYER_OPTIONS) {
                    // A confirmed message ends the form when infoType is 0, since release also
                    // pops; any other infoType returns to editing.
                    Result result = MessageBox.getInstance().handleKey(i);
                    if (result.code == 1) {
                        if (gameState.infoType == 0) {
                            release();
                        } else {
                            layer = LAYER_IDLE;
                            break;
                        }
                    }
                }
                break;
            case PRIORITY_MEMBER_LIST:
                if (layer == LAYER_LIST) {
                    if (i == 22) {
                        release();
                        pop();
                    } else if (i == 1 || i == 21) {
                        if (gameState.unitCount > 0) {
                            secondMenu.setCursor((short) 0);
                            layer = 101;
                        }
                    } else if (i == 0) {
                        UiRenderer.navigationAction(i);
                        release();
                        prev.push(new CharacterCreateScreen((byte) 0));
                    }
                } else if (layer == LAYER_IDLE) {
                    handleKey(i);
                } else if (layer == LAYER_CONFIRM) {
                    handleSelection(i);
                } else if (layer == LAYER_DETAIL) {
                    handleConfirm(i);
                }
                break;
            case PRIORITY_REQUEST_LIST:
                if (layer == LAYER_IDLE) {
                    handleKey(i);
                } else if (layer == LAYER_CONFIRM) {
                    handleSelection(i);
                } else if (layer == LAYER_DETAIL) {
                    handleConfirm(i);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles keys while the list or form has focus.
     */
    private void handleKey(int i) {
        Result result = null;
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                // Key 3 on the first row leaves the list for the strip instead of reaching the
                // menu; on any other row the menu handles it.
                if (i == 3) {
                    if (mainMenu.getCursor() == 0) {
                        mainMenu.setCursor((short) -1);
                        layer = LAYER_LIST;
                        break;
                    }
                }
                // Result code 0 sends the selected row's baseValue and waits in LAYER_RESULT, code
                // 1 returns to the strip, and any other code with key 0 or 2 turns the page.
                result = mainMenu.handle(i);
                if (result.code == 0) {
                    if (mainMenu.getItemCount() > 0) {
                        gameState.hasOwner = false;
                        ItemBase item = gameState.grid[mainMenu.getCursor()];
                        gameState.sendCommand(item.baseValue);
                        layer = LAYER_RESULT;
                    }
                } else if (result.code == 1) {
                    mainMenu.setCursor((short) -1);
                    layer = LAYER_LIST;
                } else if (i == 0) {
                    // Paging back: with page size 5 and savedIndex 10, a request for index 5 is
                    // sent; at savedIndex 0 nothing happens. zOrder 101 is LAYER_IDLE, so the new
                    // page opens with the cursor on its first row.
                    if (savedIndex > 0) {
                        selectedIndex = savedIndex - mainMenu.getPageSize();
                        zOrder = 101;
                        requestData();
                    }
                } else if (i == 2 && (savedIndex + mainMenu.getPageSize() < limit)) {
                    selectedIndex = savedIndex + mainMenu.getPageSize();
                    zOrder = 101;
                    requestData();
                }
                break;
            case 1:
                // Key 22 abandons the form; release also pops the screen.
                if (i == 22) {
                    release();
                } else if (i == 21) {
                    // Sends only when the first text is non-empty and the amount is above 0;
                    // otherwise key 21 does nothing.
                    if (playerInfo.baseText.length() > 0 && playerInfo.thirdValue > 0) {
                        // The note sent is noLabel when it was left at the placeholder or emptied,
                        // else the typed text.
                        if (nameText.equals(defaultName)) {
                            playerInfo.note = UiMessages.noLabel;
                        } else if (nameText.length() == 0) {
                            playerInfo.note = UiMessages.noLabel;
                        } else {
                            playerInfo.note = nameText;
                        }
                        gameState.hasInfo = false;
                        byte posX = UiNode.context.getKind();
                        byte posY = UiNode.context.getDirection();
                        ItemBase info = playerInfo;
                        Packet packet = new Packet();
                        packet.setCommand(4352);
                        // The 200-byte buffer has to fit every field written below; the two text
                        // fields are created with maximum sizes of 8 and 50 characters.
                        packet.setBuffer(new byte[200]);
                        packet.writeByte(posX);
                        packet.writeByte(posY);
                        // baseText is trimmed only in the packet, so playerInfo keeps any
                        // surrounding spaces.
                        packet.writeString(info.baseText.trim());
                        packet.writeByte(info.thirdType);
                        packet.writeInt(info.thirdValue);
                        packet.writeString(info.note);
                        gameState.send(packet);
                        // After the send the amount goes back to 0 and updateFlags copies that
                        // into playerInfo; the other fields keep their values.
                        numberInput.setValue(0);
                        updateFlags();
                        layer = LAYER_RESULT;
                    }
                } else if (focusRow == 2) {
                    if (i == 3 && NodeQueue.getHeadPosY() != 50) {
                        focusRow--;
                    } else if (i == 1 && NodeQueue.getHeadPosY() != 56) {
                        focusRow++;
                    } else if (i == 0 && NodeQueue.getHeadPosY() != 52) {
                        int j = numberInput.getValue();
                        numberInput.setValue(j / 10);
                    } else if (i == 12) {
                        numberInput.setValue(0);
                    } else {
                        numberInput.handleDigitKey(i);
                    }
                    updateFlags();
                } else if (i == 3) {
                    if (focusRow > 0) {
                        focusRow--;
                    }
                } else if (i == 1) {
                    if (focusRow < FIELD_BODY) {
                        focusRow++;
                    }
                } else if (i == 0) {
                    if (focusRow == 1) {
                        if (playerInfo.thirdType > 0) {
                            playerInfo.thirdType--;
                        }
                    }
                } else if (i == 2) {
                    if (focusRow == 1 && playerInfo.thirdType <= 0) {
                        playerInfo.thirdType++;
                    }
                } else if (i == 5) {
                    if (focusRow == 0) {
                        nameField = new TextField(UiMessages.enterPrompt, playerInfo.baseText, 8, 0);
                        CommandForm commandform = CommandForm.getInstance();
                        commandform.deleteAll();
                        commandform.append(nameField);
                        commandform.setCommandListener(this);
                        MainMidlet.show(CommandForm.getInstance());
                    } else if (focusRow == FIELD_BODY) {
                        nameField = new TextField(UiMessages.enterPrompt, "", 50, 0);
                        CommandForm commandform = CommandForm.getInstance();
                        commandform.deleteAll();
                        commandform.append(nameField);
                        commandform.setCommandListener(this);
                        MainMidlet.show(CommandForm.getInstance());
                    }
                } else if (i != -1 && NodeQueue.getHeadPosY() == 12) {
                    if (focusRow == 0) {
                        playerInfo.baseText = "";
                    } else if (focusRow == FIELD_BODY) {
                        nameText = "";
                    }
                }
                break;
            case 2:
                // Same strip exit as in mode 0 for key 3 on the first row.
                if (i == 3) {
                    if (secondMenu.getCursor() == 0) {
                        secondMenu.setCursor((short) -1);
                        layer = LAYER_LIST;
                        break;
                    }
                }
                result = secondMenu.handle(i);
                // A pick opens the NumberedMenu at the selected row's y in LAYER_CONFIRM, listing
                // all of choices for kind 2 entries and only the first otherwise.
                if (result.code == 0) {
                    if (secondMenu.getItemCount() > 0 && secondMenu != null) {
                        ItemBase units = gameState.units[secondMenu.getCursor()];
                        String[] options;
                        if (units.kind == 2) {
                            options = choices;
                        } else {
                            options = new String[]{choices[0]};
                        }
                        NumberedMenu.getMainInstance().showItems(options, GameConfig.screenCenterX, secondMenu.getCursorY());
                        layer = LAYER_CONFIRM;
                    }
                } else if (result.code == 1) {
                    secondMenu.setCursor((short) -1);
                    layer = LAYER_LIST;
                }
                break;
            case PRIORITY_REQUEST_LIST:
                // Mode 3 has no strip: result code 1 leaves the screen directly and nulls the
                // sheet here, since release() does nothing in this mode.
                result = thirdMenu.handle(i);
                if (result.code == 0) {
                    if (thirdMenu.getItemCount() > 0) {
                        ItemBase units1 = gameState.units[thirdMenu.getCursor()];
                        String[] options;
                        if (units1.kind == 1) {
                            options = optionsA;
                        } else {
                            options = new String[]{optionsA[0]};
                        }
                        NumberedMenu.getMainInstance().showItems(options, GameConfig.screenCenterX, thirdMenu.getCursorY());
                        layer = LAYER_CONFIRM;
                    }
                } else if (result.code == 1) {
                    spriteSheet = null;
                    pop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs when a command on the CommandForm opened by handleKey fires. The left command saves
     * nameField's text into the row focusRow names; both commands empty the form and show the game
     * canvas again.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == CommandForm.getInstance().getLeftCommand()) {
            if (focusRow == 0) {
                playerInfo.baseText = nameField.getString();
            } else if (focusRow == FIELD_BODY) {
                nameText = nameField.getString();
                // The TextBox is refilled only when the new note is non-empty.
                if (nameText.length() > 0) {
                    drawTitle();
                }
            }
            ((Form) (CommandForm.getInstance())).deleteAll();
            MainMidlet.show(GameCanvas.getInstance());
        } else if (command == CommandForm.getInstance().getRightCommand()) {
            ((Form) (CommandForm.getInstance())).deleteAll();
            MainMidlet.show(GameCanvas.getInstance());
        }
    }

    /**
     * Each layer paints the base panel and then any overlay: the popup, the dialog, the header
     * drawn while waiting, or the MessageBox. In mode 1 with infoType 0 the message is drawn
     * without the form behind it, and layers with no branch draw nothing.
     */
    public final void render(Graphics g) {
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                if (layer == LAYER_LIST || layer == LAYER_IDLE) {
                    renderPanel(g);
                } else if (layer == LAYER_MAIN || layer == LAYER_RESULT) {
                    renderPanel(g);
                    UiRenderer.drawHeaderLeft(g);
                }
                break;
            case PRIORITY_PLAYER_FORM:
                if (layer == LAYER_IDLE) {
                    renderPanel(g);
                } else if (layer == 108) {
                    renderPanel(g);
                    NumericEntry entry = NumericEntry.getInstance();
                    entry.paint(g);
                } else if (layer == LAYER_RESULT) {
                    renderPanel(g);
                    UiRenderer.drawHeaderLeft(g);
                } else if (layer == LAYER_OPTIONS) {
                    if (gameState.infoType > 0) {
                        renderPanel(g);
                    }
                    MessageBox.getInstance().paint(g);
                }
                break;
            case PRIORITY_MEMBER_LIST:
                if (layer == LAYER_LIST || layer == LAYER_IDLE) {
                    renderPanel(g);
                } else if (layer == LAYER_CONFIRM) {
                    renderPanel(g);
                    NumberedMenu.getMainInstance().paint(g);
                } else if (layer == LAYER_DETAIL) {
                    renderPanel(g);
                    MessageBox.getAltInstance().paint(g);
                } else if (layer == LAYER_MAIN || layer == LAYER_RESULT) {
                    renderPanel(g);
                    UiRenderer.drawHeaderLeft(g);
                }
                break;
            case PRIORITY_REQUEST_LIST:
                if (layer == LAYER_IDLE) {
                    renderPanel(g);
                } else if (layer == LAYER_CONFIRM) {
                    renderPanel(g);
                    NumberedMenu.getMainInstance().paint(g);
                } else if (layer == LAYER_DETAIL) {
                    renderPanel(g);
                    MessageBox.getAltInstance().paint(g);
                } else if (layer == LAYER_RESULT) {
                    renderPanel(g);
                    UiRenderer.drawHeaderLeft(g);
                }
                break;
            default:
        }
    }

    /**
     * Draws the current mode's background: modes 0 and 2 draw the strip, marked while on
     * LAYER_LIST, then the menu, intro and HUD bars; mode 3 has no strip.
     */
    private void renderPanel(Graphics g) {
        switch (priority) {
            case PRIORITY_GUILD_FORM:
                UiRenderer.drawItemStrip(g, layer == LAYER_LIST);
                mainMenu.paint(g);
                UiRenderer.drawIntro(g);
                UiAssets.drawHudBars(g);
                break;
            // Mode 1 lays out a fixed form with boxes at y 72, 135, 173 and 206 for rows 0 to 3;
            // the box of the focused row is drawn with a different fill value from the rest.
            case PRIORITY_PLAYER_FORM: {
                panel.paint(g);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                UiRenderer.drawPanelFrame(g, 18, 41, 204, 164, 0x191d19, 255);
                spriteSheet.drawRegion(g, 30, 55, 14);
                int boxHeight = Utils.fontHeight + 4;
                // boxHeight is the font height plus 4, e.g. 16 for a 12-pixel font. The first box
                // is centred and eight characters plus 10 wide, the same count as its TextField
                // limit: for a character width of 12 it starts 53 left of centre and is 106 wide.
                UiAssets.drawPanel(g, GameConfig.screenCenterX - 4 * Utils.chineseCharWidth - 5, 72, 8 * Utils.chineseCharWidth + 10, boxHeight, focusRow == 0 ? 0x604c6b : 0x32213d);
                GraphicsUtil.drawString(g, playerInfo.baseText, GameConfig.screenCenterX - 4 * Utils.chineseCharWidth, 74, 0xffffff);
                spriteSheet.drawRegion(g, 30, 108, 17);
                spriteSheet.drawRegion(g, 30, 138, 15);
                UiAssets.drawPanel(g, 100, 135, Utils.textWidth(UiMessages.cardLabel, Utils.font) + 25, boxHeight, focusRow == 1 ? 0x604c6b : 0x32213d);
                if (focusRow == 1) {
                    ArrowIndicator.getInstance().drawSides(g, 101, 135 + boxHeight / 2, 182);
                }
                // thirdType 0, 1 and 2 each draw their own label and coin-sheet frame 0, 3 or 5;
                // any other value draws no label.
                if (playerInfo.thirdType == 0) {
                    GraphicsUtil.drawString(g, UiMessages.goldLabel, 105, 137, 0xffffff);
                    int iconY = 135 + boxHeight / 2 - 3;
                    UiAssets.getCoinSprite().drawRegion(g, 165, iconY, 0);
                } else if (playerInfo.thirdType == 1) {
                    GraphicsUtil.drawString(g, UiMessages.cardLabel, 104, 137, 0xffffff);
                    int iconY = 135 + boxHeight / 2 - 3;
                    UiAssets.getCoinSprite().drawRegion(g, 165, iconY, 3);
                } else if (playerInfo.thirdType == 2) {
                    GraphicsUtil.drawString(g, UiMessages.prestigeLabel, 110, 137, 0xffffff);
                    int iconX = 110 + (Utils.chineseCharWidth << 1) + 1;
                    UiAssets.getCoinSprite().drawRegion(g, iconX, 140, 5);
                }
                spriteSheet.drawRegion(g, 30, 176, 16);
                UiAssets.drawPanel(g, 100, 173, 76, boxHeight, focusRow == 2 ? 0x604c6b : 0x32213d);
                // The amount is turned into decimal text through a StringBuffer and drawn clipped
                // to a width of 24 at x 165.
                GraphicsUtil.drawStringClipped(g, new StringBuffer().append(playerInfo.thirdValue).toString(), 165, 175, 24, 0xffffff);
                UiRenderer.drawPanelFrame(g, 18, 206, 204, 69, focusRow == 3 ? 0x604c6b : 0x191d19, 255);
                TextBox textBox = TextBox.getInstance();
                textBox.paint(g);
                UiRenderer.drawNotice(g);
                UiAssets.drawHudBars(g);
                break;
            }
            case PRIORITY_MEMBER_LIST:
                UiRenderer.drawItemStrip(g, layer == LAYER_LIST);
                secondMenu.paint(g);
                UiRenderer.drawIntro(g);
                UiAssets.drawHudBars(g);
                break;
            case PRIORITY_REQUEST_LIST:
                thirdMenu.paint(g);
                UiRenderer.drawIntro(g);
                UiAssets.drawHudBars(g);
                break;
            default:
                break;
        }
    }

    /**
     * Header painter for the menu: draws column titles from sheet regions at offsets from (i, j),
     * and returns at once while the sheet is null after release.
     */
    public final void draw(Graphics g, int i, int j) {
        if (spriteSheet == null) {
            return;
        }
        switch (priority) {
            case 0:
                spriteSheet.drawRegion(g, i + 5, j, 1);
                spriteSheet.drawRegion(g, i, j + 12, 2);
                spriteSheet.drawRegion(g, i + 64, j, 3);
                spriteSheet.drawRegion(g, i + 70, j + 12, 4);
                spriteSheet.drawRegion(g, i + 132, j, 6);
                spriteSheet.drawRegion(g, i + 128, j + 12, 7);
                break;
            case 1:
                spriteSheet.drawRegion(g, i + 5, j, 1);
                spriteSheet.drawRegion(g, i, j + 12, 2);
                spriteSheet.drawRegion(g, i + 64, j, 3);
                spriteSheet.drawRegion(g, i + 70, j + 12, 4);
                spriteSheet.drawRegion(g, i + 132, j, 6);
                spriteSheet.drawRegion(g, i + 128, j + 12, 7);
                break;
            case PRIORITY_MEMBER_LIST:
            case PRIORITY_REQUEST_LIST:
                // Titles sit at x offsets 0, 64 and 128, the same columns drawItem uses in modes 2
                // and 3.
                spriteSheet.drawRegion(g, i + 5, j, 1);
                spriteSheet.drawRegion(g, i, j + 12, 2);
                spriteSheet.drawRegion(g, i + 70, j, 6);
                spriteSheet.drawRegion(g, i + 64, j + 12, 7);
                spriteSheet.drawRegion(g, i + 128, j + 6, 8);
                break;
            default:
                break;
        }
    }

    /**
     * Row painter: i indexes gameState.grid in mode 0 or gameState.units in modes 2 and 3, and the
     * row is drawn at (j, k) with text coloured by Unit.getRankColor of its type.
     */
    public final void drawItem(Graphics g, int i, int j, int k) {
        switch (priority) {
            case 0:
                ItemBase item = gameState.grid[i];
                GraphicsUtil.drawString(g, item.baseText, j, k, Unit.getRankColor(item.baseType));
                GraphicsUtil.drawString(g, item.secondText, j + 64, k, Unit.getRankColor(item.secondType));
                // The value column is drawn by TextRenderer from the thirdType and thirdValue
                // pair, at +158 in mode 0 and at +64 in the unit modes.
                TextRenderer.drawByType(g, item.thirdType, item.thirdValue, j + 158, k);
                break;
            case PRIORITY_MEMBER_LIST:
                ItemBase units = gameState.units[i];
                GraphicsUtil.drawString(g, units.baseText, j, k, Unit.getRankColor(units.baseType));
                TextRenderer.drawByType(g, units.thirdType, units.thirdValue, j + 64, k);
                GraphicsUtil.drawString(g, units.getKindLabel(), j + 128, k, 0xffffff);
                break;
            case PRIORITY_REQUEST_LIST:
                ItemBase units1 = gameState.units[i];
                GraphicsUtil.drawString(g, units1.baseText, j, k, Unit.getRankColor(units1.baseType));
                TextRenderer.drawByType(g, units1.thirdType, units1.thirdValue, j + 64, k);
                GraphicsUtil.drawString(g, units1.getKindLabel(), j + 128, k, 0xffffff);
                break;
            default:
                break;
        }
    }

    /**
     * Creates a new sheet on every call, replacing the static one, and fills it from the UI image
     * loaded under the given name.
     */
    private static void loadSprites() {
        spriteSheet = new SpriteSheet();
        // Each entry's index in the regions array below is the region number passed to drawRegion
        // and SpriteFrame, 0 to 17.
        spriteSheet.image = UiAssets.loadUiImage("kill");
        // Source rectangles {x, y, width, height} in the image
        spriteSheet.regions = new short[][]{
                new short[]{0, 0, 141, 12},
                new short[]{160, 0, 39, 12},
                new short[]{203, 0, 57, 12},
                new short[]{285, 0, 50, 12},
                new short[]{339, 0, 35, 12},
                new short[]{0, 14, 117, 12},
                new short[]{133, 14, 20, 12},
                new short[]{157, 14, 34, 12},
                new short[]{207, 14, 46, 12},
                new short[]{269, 14, 53, 12},
                new short[]{0, 28, 84, 10},
                new short[]{100, 28, 55, 10},
                new short[]{171, 28, 62, 12},
                new short[]{249, 28, 55, 10},
                new short[]{0, 41, 50, 12},
                new short[]{66, 41, 56, 12},
                new short[]{138, 41, 51, 12},
                new short[]{0, 53, 114, 12},
        };
    }

    /**
     * Wraps nameText into the TextBox inside the form's bottom frame: x 30, y 216, the screen
     * width minus 60 wide and two font heights high; renderPanel paints that TextBox.
     */
    private void drawTitle() {
        TextBox.getInstance().showWrapped(nameText, 30, 216, GameConfig.screenWidth - 60, Utils.fontHeight << 1, false);
    }

    /**
     * Handles the popup opened by handleKey. Result code 0 acts on result.value, the option index,
     * for the row under the list cursor, and code 1 closes the popup back to LAYER_IDLE.
     */
    private void handleSelection(int i) {
        Result result = null;
        if (priority == 3) {
            result = NumberedMenu.getMainInstance().handleKey(i);
            if (result.code == 0) {
                ItemBase item = gameState.units[thirdMenu.getCursor()];
                switch (result.value) {
                    // Option 0 asks for details the same way as mode 0; option 1 shows a
                    // confirmation dialog, and handleConfirm sends only if it is accepted.
                    case 0:
                        gameState.hasOwner = false;
                        gameState.sendCommand(item.baseValue);
                        layer = LAYER_RESULT;
                        break;
                    case 1:
                        StringBuffer stringbuffer = new StringBuffer();
                        stringbuffer.append(UiMessages.claimRewardPrompt);
                        MessageBox.getAltInstance().showOptions(stringbuffer.toString());
                        layer = LAYER_DETAIL;
                        break;
                }
            } else if (result.code == 1) {
                layer = LAYER_IDLE;
            }
        } else if (priority == 2) {
            result = NumberedMenu.getMainInstance().handleKey(i);
            if (result.code == 0) {
                ItemBase item = gameState.units[secondMenu.getCursor()];
                switch (result.value) {
                    case 0:
                        gameState.hasOwner = false;
                        gameState.sendCommand(item.baseValue);
                        layer = LAYER_RESULT;
                        break;
                    case 1:
                        // pendingType records which option opened the dialog, because
                        // handleConfirm sends it with the row's baseValue; the prompt gets the
                        // entry's label coloured by its level through Result.fillStr.
                        pendingType = 1;
                        String s = UiMessages.giftRewardPrompt;
                        String s1 = RichText.colorTag(Unit.getRankColor(item.level), item.label);
                        String filled = Result.fillStr(s, s1, 0);
                        MessageBox.getAltInstance().showOptions(filled);
                        layer = LAYER_DETAIL;
                        break;
                    case 2:
                        pendingType = 2;
                        s = UiMessages.refuseGiftMessage;
                        s1 = RichText.colorTag(Unit.getRankColor(item.level), item.label);
                        String s2 = Result.fillStr(s, s1, 0);
                        MessageBox.getAltInstance().showOptions(s2);
                        layer = LAYER_DETAIL;
                        break;
                }
            } else if (result.code == 1) {
                layer = LAYER_IDLE;
            }
        }
    }

    /**
     * Result code 0 confirms: hasExtra is cleared before sending so update() reacts only to this
     * reply, then LAYER_RESULT waits; code 1 returns to the list. Mode 3 always sends 0 as the
     * extra byte.
     */
    private void handleConfirm(int i) {
        Result result = null;
        switch (priority) {
            case PRIORITY_MEMBER_LIST:
                result = MessageBox.getAltInstance().handleKey(i);
                if (result.code == 0) {
                    gameState.hasExtra = false;
                    ItemBase item = gameState.units[secondMenu.getCursor()];
                    gameState.sendCommandWithByte(item.baseValue, pendingType);
                    layer = LAYER_RESULT;
                } else if (result.code == 1) {
                    layer = LAYER_IDLE;
                }
                break;
            case PRIORITY_REQUEST_LIST:
                result = MessageBox.getAltInstance().handleKey(i);
                if (result.code == 0) {
                    gameState.hasExtra = false;
                    ItemBase item = gameState.units[thirdMenu.getCursor()];
                    gameState.sendCommandWithByte(item.baseValue, (byte) 0);
                    layer = LAYER_RESULT;
                } else if (result.code == 1) {
                    layer = LAYER_IDLE;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Copies the amount from numberInput into playerInfo; it is called after each amount key and
     * after a send resets the amount.
     */
    private void updateFlags() {
        playerInfo.thirdValue = numberInput.getValue();
    }

    /**
     * Static accessors for the mode-0 paging state, taking the screen as an argument.
     */
    static int getSavedIndex(CharacterCreateScreen screen) {
        return screen.savedIndex;
    }

    static byte getMapId(CharacterCreateScreen screen) {
        return screen.mapId;
    }

    static int getLimit(CharacterCreateScreen screen) {
        return screen.limit;
    }
}
