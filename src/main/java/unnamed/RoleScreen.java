/*
 * Runs several request-and-reply dialogs, chosen by the priority given to the constructor: a
 * confirm box that sends one request (0), typing and submitting a name (2), a table of named rows
 * that can be renamed or inspected (4), picking from a server list with a confirm step (5, 6),
 * showing a single reply (7, 8, 9) and submitting a 15-character code (11). enter sets up each
 * mode and usually sends its opening request. update polls has… flags on three shared state
 * objects and advances layer, a small state number. onKey and commandAction turn keys and form
 * commands into further requests, and render paints what the current layer needs.
 */
package unnamed;

import com.evrabex.GameCanvas;
import com.evrabex.MainMidlet;

import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class RoleScreen extends UiNode implements CursorPainter, ItemPainter, CommandListener {
    /**
     * Two text lines appended under the text field on every name-entry form opened for priorities
     * 2 and 4.
     */
    private static final String[] formButtons = {UiMessages.reminderTag, UiMessages.nameTooLong};
    /**
     * Static, so every instance shares it and it holds the options of the most recently
     * constructed screen. In priority 4 the picked index means 0 = rename, 1 = open SetupScreen, 2
     * = show the row's description, as handled in onKey.
     */
    private static String[] menuItems;
    /**
     * For priority 2 this holds the exact placeholder constant until the form supplies text, and
     * onKey tests it by reference.
     */
    private String name;
    /**
     * passwordField takes the name typed for priority 2 or a row's new name for priority 4;
     * nameField takes the code for priority 11.
     */
    private TextField passwordField, nameField;
    /**
     * titleLabel is name wrapped for the input box; hintLabel is the wrapped hint text of priority
     * 2.
     */
    private RichText titleLabel, hintLabel;
    private ScrollList2 menu;
    private DialogFrame background;
    private SelectList itemList;
    /**
     * TextToken rows that drawItem paints for priorities 5 and 6, indexed the same as itemList's
     * rows.
     */
    private Vector items;
    /**
     * Current MessageList for priorities 5 to 8; set to null when dismissed in layer 110 or 103.
     */
    private Widget popup;
    private MessageBox dialog;
    /**
     * Shared reply states from PacketRouter. update polls their has… flags and clears each flag it
     * acts on, so a reply is handled once.
     */
    private ServerInfoPacket lobbyState = PacketRouter.getLoginState();
    private TurnPacket profile = PacketRouter.getGroupState();
    /**
     * Some paths reassign this from PacketRouter.getCameraState(), the same source used here.
     */
    private ConfigPacket gameData = PacketRouter.getCameraState();

    /**
     * Only stores the priority and the shared option list; requests are sent by enter, not here.
     */
    public RoleScreen(byte priority) {
        super.priority = priority;
        if (priority == 4) {
            menuItems = new String[]{UiMessages.editLabel, UiMessages.permissionLabel, UiMessages.viewLabel};
        } else {
            menuItems = new String[]{UiMessages.viewLabel};
        }
    }

    @Override
    public final void update() {
        switch (super.priority) {
            case 0:
                if (super.layer == 100) {
                    // Shows the confirm box with sourceName filled into the warning text; layer
                    // 104 routes keys to it in onKey.
                    MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.disbandGuildWarning, PacketRouter.getCameraState().sourceName, 0));
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    super.layer = 104;
                    return;
                }
                // Layer 106 is reached after key 21 sent command 4944; hasIcon signals its reply.
                if (super.layer == 106 && PacketRouter.getCameraState().hasIcon) {
                    PacketRouter.getCameraState().hasIcon = false;
                    // By this point the confirm box and the ClearScreen from onKey are on the
                    // widget stack; popTwo(2) runs before the reply text is pushed through prev.
                    WidgetStack.getInstance().popTwo(2);
                    super.prev.push(new MessageScreen(PacketRouter.getCameraState().icon));
                    return;
                }
                return;
            case 2:
                if (super.layer == 100) {
                    // First update after enter: show the key hints, reset name to the placeholder,
                    // build its label and go to layer 101.
                    UiRenderer.showNotice(Result.fillStrings(UiMessages.nameMenu, new String[]{GameConfig.optionsLabel, GameConfig.titleLabel, GameConfig.startLabel}));
                    name = UiMessages.pressKeyEnterName;
                    createLabel();
                    super.layer = 101;
                }
                // Layer 106 waits until the reply to command 4864 raises hasTitle.
                if (super.layer != 106 || !gameData.hasTitle) {
                    return;
                }
                gameData.hasTitle = false;
                // Removes the ClearScreen added when the name was sent.
                WidgetStack.getInstance().removeTop();
                push(new MessageScreen(gameData.title));
                break;
            case 4:
                if (super.layer == 100) {
                    // Waits for the row data requested in enter; hasMapping was cleared there so
                    // an old reply is not used.
                    if (!PacketRouter.getCameraState().hasMapping) {
                        return;
                    }
                    gameData.hasMapping = false;
                    WidgetStack.getInstance().removeTop();
                    // One table row per mapping entry; this object is registered as both painters,
                    // so draw supplies the header and drawItem each row.
                    menu = new ScrollList2();
                    menu.init(gameData.mappingCount, true);
                    menu.setCursorPainter(this);
                    menu.setItemsWithTitle(new SpriteFrame(UiAssets.getCaption(), 35), null);
                    menu.setItemPainter(this);
                    WidgetStack.getInstance().addWidget(menu);
                    break;
                }
                // Layer 106 waits for the reply to a rename (command 4912) sent from
                // commandAction.
                if (super.layer != 106 || !gameData.hasCaption) {
                    return;
                }
                gameData.hasCaption = false;
                WidgetStack.getInstance().removeTop();
                // Kind 0 also copies the typed name into mappingNames at the cursor row so the
                // table shows it; kind 1 only shows the message; any other kind clears the flag
                // and stays in layer 106.
                if (gameData.captionKind == 0) {
                    gameData.mappingNames[menu.getCursor()] = passwordField.getString();
                    push(new MessageScreen(gameData.caption));
                    break;
                }
                if (gameData.captionKind != 1) {
                    return;
                }
                push(new MessageScreen(gameData.caption));
                break;
            case 5:
                if (super.layer == 100) {
                    if (!gameData.hasList) {
                        return;
                    }
                    gameData.hasList = false;
                    // Rebuilds the row tokens from listNames: initial capacity 5, growing by 1.
                    items = new Vector(5, 1);
                    int i = 0;
                    while (i < gameData.listCount) {
                        items.addElement(new TextToken(0, gameData.listNames[i], (byte) 0, (byte) 0));
                        i++;
                    }
                    // SelectList gets only the row count; the text comes back through drawItem
                    // from items.
                    itemList = new SelectList(context, gameData.listCount);
                    itemList.setItemPainter(this);
                    break;
                }
                // Layer 106 waits for the reply to the row pick (command 4948) and shows it as a
                // confirm popup that layer 110 handles in onKey.
                if (super.layer == 106) {
                    if (!gameData.hasPair) {
                        return;
                    }
                    gameData.hasPair = false;
                    popup = new MessageList(context, gameData.pairA, gameData.pairB, (byte) 1);
                    super.layer = 110;
                    return;
                }
                // Layer 111 waits for the reply to the confirmation (command 4950).
                if (super.layer != 111 || !gameData.hasExtraSecond) {
                    return;
                }
                gameData.hasExtraSecond = false;
                // Kind 0 builds a popup with an extra continue line in mode 2; other kinds show
                // plain text.
                if (gameData.extraKindSecond == 0) {
                    popup = new MessageList(context, gameData.extraTextSecond, UiMessages.continueContributing, (byte) 2);
                } else {
                    popup = new MessageList(context, gameData.extraTextSecond);
                }
                super.layer = 103;
                return;
            case 6:
                if (super.layer == 100) {
                    if (profile.hasList) {
                        profile.hasList = false;
                        // listMode 0 gives a selectable list of listIds. A positive mode shows
                        // listNames in a popup with no list, so onKey's null-itemList branch
                        // closes on any confirm key. A negative mode clears the flag and stays in
                        // layer 100.
                        if (profile.listMode == 0) {
                            items = new Vector(5, 1);
                            int i = 0;
                            while (i < profile.listCount) {
                                items.addElement(new TextToken(0, profile.listIds[i], (byte) 0, (byte) 0));
                                i++;
                            }
                            itemList = null;
                            itemList = new SelectList(context, profile.listCount);
                            itemList.setItemPainter(this);
                            break;
                        }
                        if (profile.listMode <= 0) {
                            return;
                        }
                        itemList = null;
                        popup = new MessageList(context, profile.listNames);
                        break;
                    }
                    return;
                }
                if (super.layer == 106) {
                    if (!profile.hasPrompt) {
                        return;
                    }
                    profile.hasPrompt = false;
                    // Same confirm step as priority 5, with receivedOrder as the second part;
                    // layer 110 takes the answer.
                    popup = new MessageList(context, profile.promptText, UiMessages.receivedOrder, (byte) 1);
                    super.layer = 110;
                    return;
                }
                if (super.layer != 111 || !profile.hasResult) {
                    return;
                }
                profile.hasResult = false;
                // Positive kind gives a plain popup. Kind 0 builds a reward popup whose body is
                // itemsLabel, then resultValue coloured with palette entry resultIndex, then "/m";
                // e.g. resultIndex 2 uses InventoryItem.colorPalette[2].
                if (profile.resultKind > 0) {
                    popup = new MessageList(context, profile.resultText);
                } else if (profile.resultKind == 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(new StringBuffer(String.valueOf(UiMessages.itemsLabel)).append(RichText.colorTag(InventoryItem.colorPalette[profile.resultIndex], profile.resultValue)).toString());
                    sb.append("/m");
                    popup = new MessageList(context, RichText.colorTag(16315392, UiMessages.rewardLabel), sb.toString(), (byte) 0);
                }
                super.layer = 103;
                return;
            case 7:
                // Priority 7 ignores layer and acts on the first raised hasTitle; the break moves
                // to layer 101, where onKey closes on any confirm key.
                if (!lobbyState.hasTitle) {
                    return;
                }
                lobbyState.hasTitle = false;
                popup = new MessageList(context, lobbyState.title);
                break;
            case 8:
                if (!lobbyState.hasTitle2) {
                    return;
                }
                lobbyState.hasTitle2 = false;
                // titleType above 0 shows titleText; 0 builds a message from receiveFormat with
                // titleName coloured by palette entry titleCount; a negative type adds no popup
                // but still reaches layer 101.
                if (lobbyState.titleType > 0) {
                    popup = new MessageList(context, lobbyState.titleText);
                    break;
                } else {
                    if (lobbyState.titleType != 0) {
                        break;
                    }
                    String totalString = Result.fillStr(UiMessages.receiveFormat, RichText.colorTag(InventoryItem.colorPalette[lobbyState.titleCount], lobbyState.titleName), 0);
                    popup = new MessageList(context, UiMessages.congratsMessage, totalString, (byte) 0);
                    break;
                }
            case 9:
                // Layer 106 waits for the reply to command 4960 sent by enter.
                if (super.layer != 106 || !PacketRouter.getCameraState().hasBadge) {
                    return;
                }
                PacketRouter.getCameraState().hasBadge = false;
                // Only a non-zero badgeKind shows the reply text; either way the flag is cleared
                // and layer returns to 100.
                if (PacketRouter.getCameraState().badgeKind != 0) {
                    WidgetStack.getInstance().popTwo(2);
                    super.prev.push(new MessageScreen(PacketRouter.getCameraState().badge));
                }
                super.layer = 100;
                return;
            case 11:
                // Layer 100 follows the code submission in commandAction; the reply goes into a
                // new MessageBox, and layer 103 lets onKey close it.
                if (super.layer != 100 || !profile.hasMessage) {
                    return;
                }
                profile.hasMessage = false;
                dialog = new MessageBox();
                dialog.showError(profile.message);
                super.layer = 103;
                return;
            default:
                return;
        }
        // Reached only by cases that break out of the switch rather than return: the screen
        // becomes interactive.
        super.layer = 101;
    }

    /**
     * Wraps name at width 184 for the input box; called whenever name changes so render shows the
     * current text.
     */
    private void createLabel() {
        titleLabel = RichText.parse(name, Utils.font, 184);
    }

    @Override
    public final void enter() {
        // Cases 4 to 9 send their opening request here; 0 and 2 only set up and wait for update;
        // 11 opens the code form without changing layer.
        switch (super.priority) {
            case 0:
                super.layer = 100;
                return;
            case 2:
                // Builds only the static panel; update's layer 100 branch finishes setup on its
                // next call.
                background = new DialogFrame();
                background.setContents(new SpriteFrame(UiAssets.getCaption(), 32), null);
                hintLabel = RichText.parse(UiMessages.confirmConditions, Utils.font, GameConfig.screenWidth - 20);
                super.layer = 100;
                return;
            case 4:
                // Clears hasMapping before the request so update reacts only to the new reply; the
                // ClearScreen shown meanwhile is removed once it arrives.
                gameData = PacketRouter.getCameraState();
                gameData.hasMapping = false;
                gameData.sendClose();
                WidgetStack.getInstance().addWidget(new ClearScreen());
                super.layer = 100;
                return;
            case 5:
            case 6:
                // Shared setup for the list modes. The requests differ only in command and state
                // object: 4946 through gameData for 5, 1332 through profile for 6. Each carries
                // the context's kind and direction bytes.
                AudioManager.getInstance().setPanel(null);
                AudioManager.getInstance().setEnabled(false);
                UiRenderer.showNotice(Result.fillStrings(UiMessages.moveMouseMenu, new String[]{GameConfig.okLabel, GameConfig.titleLabel, GameConfig.optionsLabel, GameConfig.startLabel}));
                if (super.priority == 5) {
                    gameData.hasList = false;
                    byte tileX = context.getKind();
                    byte tileY = context.getDirection();
                    Packet packet = new Packet();
                    packet.setCommand(4946);
                    packet.writeByte(tileX);
                    packet.writeByte(tileY);
                    gameData.send(packet);
                } else if (super.priority == 6) {
                    profile.hasList = false;
                    byte tileX = context.getKind();
                    byte tileY = context.getDirection();
                    Packet packet = new Packet();
                    packet.setCommand(1332);
                    packet.writeByte(tileX);
                    packet.writeByte(tileY);
                    profile.send(packet);
                }
                super.layer = 100;
                return;
            // The braces give each case its own scope so tileX, tileY and packet can be declared
            // again; 7 and 8 differ only in the packet constructor argument and the flag cleared.
            case 7: {
                lobbyState.hasTitle = false;
                byte tileX = context.getKind();
                byte tileY = context.getDirection();
                Packet packet = new Packet(0);
                packet.writeByte(tileX);
                packet.writeByte(tileY);
                lobbyState.send(packet);
                super.layer = 100;
                return;
            }
            case 8: {
                lobbyState.hasTitle2 = false;
                byte tileX = context.getKind();
                byte tileY = context.getDirection();
                Packet packet = new Packet(2);
                packet.writeByte(tileX);
                packet.writeByte(tileY);
                lobbyState.send(packet);
                super.layer = 100;
                return;
            }
            case 9: {
                // Sends 4960 with no payload and waits in layer 106 behind a ClearScreen.
                AudioManager.getInstance().setEnabled(true);
                gameData = PacketRouter.getCameraState();
                Packet packet = new Packet();
                packet.setCommand(4960);
                gameData.send(packet);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                super.layer = 106;
                return;
            }
            case 11:
                // The field accepts at most 15 characters, and commandAction rejects any other
                // length, so only exactly 15 get through.
                nameField = new TextField(UiMessages.enterExchangeCode, "", 15, TextField.ANY);
                CommandForm.getInstance().deleteAll();
                CommandForm.getInstance().append(nameField);
                CommandForm.getInstance().append(UiMessages.caseNote);
                CommandForm.getInstance().setCommandListener(this);
                MainMidlet.show(CommandForm.getInstance());
                return;
            default:
                return;
        }
    }

    @Override
    public final void onKey(int i) {
        switch (super.priority) {
            case 0:
                // Every key goes to the widget stack first, so the confirm box sees it even when
                // key 21 then sends the request.
                Result result = WidgetStack.getInstance().dispatchKey(i);
                if (super.layer == 104) {
                    // Key 21 is checked before the box's result, so it sends command 4944 whatever
                    // the box returned; otherwise code 1 removes the box and closes the screen.
                    if (i == 21) {
                        Connection2 conn = PacketRouter.getCameraState();
                        byte tileX = context.getKind();
                        byte tileY = context.getDirection();
                        Packet packet = new Packet();
                        packet.setCommand(4944);
                        packet.writeByte(tileX);
                        packet.writeByte(tileY);
                        conn.send(packet);
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        super.layer = 106;
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        pop();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (super.layer == 101) {
                    // Key 5 opens the native text form for the name (up to 8 characters);
                    // commandAction handles its commands.
                    if (i == 5) {
                        passwordField = new TextField(UiMessages.guildNameLabel, "", 8, TextField.ANY);
                        CommandForm.getInstance().deleteAll();
                        CommandForm.getInstance().append(passwordField);
                        CommandForm.getInstance().append(formButtons[0]);
                        CommandForm.getInstance().append(formButtons[1]);
                        CommandForm.getInstance().setCommandListener(this);
                        MainMidlet.show(CommandForm.getInstance());
                        return;
                    }
                    if (i == 22) {
                        WidgetStack.getInstance().clear();
                        pop();
                        return;
                    }
                    if (i == 21) {
                        // Submits only after a name was typed (name no longer the placeholder
                        // reference) and its label has positive width; otherwise a message asks
                        // for a name.
                        if (name != UiMessages.pressKeyEnterName && titleLabel.getTotalWidth() > 0) {
                            gameData = PacketRouter.getCameraState();
                            gameData.hasTitle = false;
                            byte tileX = context.getKind();
                            byte tileY = context.getDirection();
                            Packet packet = new Packet();
                            packet.setCommand(4864);
                            packet.writeByte(tileX);
                            packet.writeByte(tileY);
                            // Payload: kind byte, direction byte, then the name via writeString.
                            packet.writeString(name);
                            gameData.send(packet);
                            WidgetStack.getInstance().addWidget(new ClearScreen());
                            super.layer = 106;
                            return;
                        }
                        if (name == UiMessages.pressKeyEnterName || titleLabel.getTotalWidth() <= 0) {
                            push(new MessageScreen(UiMessages.enterGuildName));
                            super.layer = 101;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 4:
                if (super.layer == 101) {
                    // Keys go to the widget stack first so the table moves its cursor.
                    WidgetStack.getInstance().dispatchKey(i);
                    if (i == 22) {
                        WidgetStack.getInstance().clear();
                        pop();
                        return;
                    } else {
                        if (i == 21 || i == 5) {
                            // Opens the action menu at half the screen width, level with the
                            // selected row.
                            NumberedMenu.getMainInstance().showItems(menuItems, GameConfig.screenWidth >> 1, menu.getCursorY());
                            super.layer = 105;
                            return;
                        }
                        return;
                    }
                }
                if (super.layer == 105) {
                    Result result2 = NumberedMenu.getMainInstance().handleKey(i);
                    RoleScreen self = this;
                    // Code 1 cancels back to the table; code 0 carries the picked option in value,
                    // in menuItems order.
                    if (result2.code == 1) {
                        self.layer = 101;
                        return;
                    }
                    if (result2.code == 0) {
                        int value = result2.value;
                        if (value == 0) {
                            self.passwordField = new TextField(UiMessages.enterPositionName, "", 8, TextField.ANY);
                            CommandForm.getInstance().deleteAll();
                            CommandForm.getInstance().append(self.passwordField);
                            CommandForm.getInstance().append(formButtons[0]);
                            CommandForm.getInstance().append(formButtons[1]);
                            CommandForm.getInstance().setCommandListener(self);
                            MainMidlet.show(CommandForm.getInstance());
                            return;
                        }
                        if (value == 1) {
                            self.push(new SetupScreen(self.gameData.mappingKinds[self.menu.getCursor()], self.gameData.mappingNames[self.menu.getCursor()]));
                            return;
                        } else {
                            if (value == 2) {
                                String caption = "";
                                short selectedIndex = self.menu.getCursor();
                                // Picks the role text by row; e.g. cursor 1 gives
                                // viceLeaderDescription passed through fillStr with
                                // mappingNames[1]. Rows 6 and up keep the empty caption and skip
                                // fillStr.
                                if (selectedIndex == 0) {
                                    caption = UiMessages.leaderDescription;
                                } else if (selectedIndex == 1) {
                                    caption = UiMessages.viceLeaderDescription;
                                } else if (selectedIndex == 2) {
                                    caption = UiMessages.contributorDescription;
                                } else if (selectedIndex == 3) {
                                    caption = UiMessages.eliteDescription;
                                } else if (selectedIndex == 4) {
                                    caption = UiMessages.memberDescription;
                                } else if (selectedIndex == 5) {
                                    caption = UiMessages.newMemberDescription;
                                }
                                if (selectedIndex >= 0 && selectedIndex < 6) {
                                    caption = Result.fillStr(caption, self.gameData.mappingNames[selectedIndex], 0);
                                }
                                self.push(new MessageScreen(caption));
                                self.layer = 101;
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                return;
            case 5:
            case 6:
                if (super.layer == 101) {
                    // itemList is null when priority 6 got a positive listMode and only a popup
                    // exists; key 21, 5 or 22 then closes the screen.
                    if (itemList == null) {
                        if (i == 21 || i == 5 || i == 22) {
                            pop();
                            return;
                        }
                        return;
                    }
                    Result result4 = itemList.handleKey(i);
                    if (result4.code == 1) {
                        pop();
                        return;
                    }
                    // Code 0 carries the chosen row in value: priority 5 sends it as a byte
                    // (4948), while priority 6 looks up its int id in idsCase53 and sends that
                    // (1334). Layer 106 then waits for the reply.
                    if (result4.code == 0) {
                        if (super.priority == 5) {
                            gameData.hasPair = false;
                            Packet packet = new Packet();
                            packet.setCommand(4948);
                            packet.writeByte((byte) result4.value);
                            gameData.send(packet);
                            super.layer = 106;
                            return;
                        }
                        if (super.priority == 6) {
                            profile.hasPrompt = false;
                            int itemId = profile.idsCase53[result4.value];
                            Packet packet = new Packet();
                            packet.setCommand(1334);
                            packet.writeInt(itemId);
                            profile.send(packet);
                            super.layer = 106;
                            return;
                        }
                        return;
                    }
                    return;
                }
                if (super.layer == 110) {
                    // In the confirm popup, key 22 backs out to the list; 5 or 21 confirms the
                    // list's current cursor row.
                    if (i == 22) {
                        popup = null;
                        super.layer = 101;
                        return;
                    }
                    if (i == 5 || i == 21) {
                        if (super.priority == 5) {
                            // Priority 5 confirms with the row index as a byte (4950); priority 6
                            // sends kind, direction and the row's int id (1336). Both wait in
                            // layer 111.
                            gameData.hasExtraSecond = false;
                            Packet packet = new Packet();
                            packet.setCommand(4950);
                            packet.writeByte((byte) itemList.getCursor());
                            gameData.send(packet);
                            super.layer = 111;
                            return;
                        } else {
                            if (super.priority == 6) {
                                profile.hasResult = false;
                                byte tileX = context.getKind();
                                byte tileY = context.getDirection();
                                int itemId = profile.idsCase53[itemList.getCursor()];
                                Packet packet = new Packet();
                                packet.setCommand(1336);
                                packet.writeByte(tileX);
                                packet.writeByte(tileY);
                                packet.writeInt(itemId);
                                profile.send(packet);
                                super.layer = 111;
                                return;
                            }
                            return;
                        }
                    }
                    return;
                }
                // Layer 103 shows the final reply. For priority 5, code 0 or 1 returns to the
                // list; for priority 6 it calls BattleState's onCreate and leaves layer unchanged.
                if (super.layer == 103) {
                    Result result6 = popup.handleKey(i);
                    if (super.priority == 5) {
                        if (result6.code == 0 || result6.code == 1) {
                            popup = null;
                            super.layer = 101;
                            return;
                        }
                        return;
                    }
                    if (super.priority == 6 && (result6.code == 0 || result6.code == 1)) {
                        BattleState.getInstance().onCreate();
                        return;
                    }
                    return;
                }
                return;
            case 7:
            case 8:
                // Priorities 7 and 8 close on key 22, 5 or 21 once the reply is shown in layer
                // 101.
                if (super.layer == 101 && (i == 22 || i == 5 || i == 21)) {
                    pop();
                    return;
                }
                return;
            case 11:
                if (super.layer == 103) {
                    Result result7 = dialog.handleKey(i);
                    if (result7.code == 0 || result7.code == 1) {
                        pop();
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void render(Graphics g) {
        switch (super.priority) {
            case 0:
                WidgetStack.getInstance().paintAll(g);
                return;
            case 2:
                background.paint(g);
                // Static panel drawn at fixed coordinates; the hint text and info lines go inside
                // it.
                UiRenderer.drawPanelFrame(g, 13, 42, 214, 240, 2305320, 255);
                hintLabel.paint(g, 24, 59, Utils.fontHeight, 51543);
                GraphicsUtil.drawString(g, UiMessages.rankLevelInfo, 24, 100, 16777215);
                SpriteSheet ss = UiAssets.getCoinSprite();
                GraphicsUtil.drawString(g, UiMessages.goldInfo, 24, 116, 16777215);
                // The coin icon sits 30 pixels past the end of the gold text.
                ss.drawRegion(g, Utils.textWidth(UiMessages.goldInfo, Utils.font) + 30, 123, 0);
                GraphicsUtil.drawString(g, UiMessages.nameGuildPrompt, 24, 148, 51543);
                UiRenderer.drawNotice(g);
                UiAssets.drawPanel(g, 24, 168, 180, 30, 6311019);
                // Confines the typed name to the input box area, so long text is cut off at its
                // edges.
                g.setClip(24, 164, 200, 40);
                titleLabel.paintRange(g, 32, 174, 0, titleLabel.getLineCount(), Utils.fontHeight, 16776960);
                UiAssets.drawHudBars(g);
                // While the name request is pending, the widget stack holding the ClearScreen is
                // painted over the panel.
                if (super.layer == 106) {
                    WidgetStack.getInstance().paintAll(g);
                    return;
                }
                return;
            case 4:
                WidgetStack.getInstance().paintAll(g);
                if (super.layer == 101) {
                    UiRenderer.drawIntro(g);
                    UiAssets.drawHudBars(g);
                }
                if (super.layer == 105) {
                    NumberedMenu.getMainInstance().paint(g);
                    UiRenderer.drawIntro(g);
                    UiAssets.drawHudBars(g);
                    return;
                }
                return;
            case 5:
            case 6:
                // Each layer paints the list and/or popup it uses; all layers except 100 then add
                // the notice and HUD bars.
                if (super.layer == 100) {
                    if (popup != null) {
                        popup.paint(g);
                    }
                    if (itemList != null) {
                        itemList.paint(g);
                    }
                    UiRenderer.drawHeaderLeft(g);
                    return;
                } else if (super.layer == 101) {
                    if (itemList != null) {
                        itemList.paint(g);
                    }
                    if (popup != null) {
                        popup.paint(g);
                    }
                } else if (super.layer == 110) {
                    popup.paint(g);
                } else if (super.layer == 111) {
                    popup.paint(g);
                    UiRenderer.drawHeaderLeft(g);
                } else if (super.layer == 103) {
                    popup.paint(g);
                } else if (super.layer == 106) {
                    itemList.paint(g);
                    UiRenderer.drawHeaderLeft(g);
                }
                UiRenderer.drawNotice(g);
                UiAssets.drawHudBars(g);
                return;
            case 7:
            case 8:
                if (super.layer == 100) {
                    UiRenderer.drawHeaderLeft(g);
                    return;
                } else {
                    if (super.layer == 101) {
                        popup.paint(g);
                        UiRenderer.drawIntro(g);
                        UiAssets.drawHudBars(g);
                        return;
                    }
                    return;
                }
            case 11:
                if (super.layer == 100) {
                    UiRenderer.drawHeaderLeft(g);
                }
                if (super.layer == 103) {
                    dialog.paint(g);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void draw(Graphics g, int x, int y) {
        // Priority 4 draws two column titles 120 pixels apart; any other priority draws four
        // frames of the line-caption sheet 50 pixels apart, all 5 pixels below y.
        if (super.priority == 4) {
            GraphicsUtil.drawString(g, UiMessages.positionHeader, x, y + 5, 16777215);
            GraphicsUtil.drawString(g, UiMessages.countHeader, x + 120, y + 5, 16777215);
            return;
        }
        SpriteSheet ss = UiAssets.getLineCaption();
        ss.drawRegion(g, x, y + 5, 0);
        ss.drawRegion(g, x + 50, y + 5, 2);
        ss.drawRegion(g, x + 100, y + 5, 14);
        ss.drawRegion(g, x + 150, y + 5, 5);
    }

    @Override
    public final void drawItem(Graphics g, int col, int x, int y) {
        // Priority 4 draws the row's name, with its id in parentheses 140 pixels to the right;
        // e.g. mappingIds[col] = 12 gives "(12)". Priorities 5 and 6 draw frame 2 of the
        // quest-flag sheet, then the token text 13 pixels to its right.
        switch (super.priority) {
            case 4:
                GraphicsUtil.drawString(g, gameData.mappingNames[col], x, y + 1, 16777215);
                GraphicsUtil.drawString(g, new StringBuffer("(").append(gameData.mappingIds[col]).append(")").toString(), x + 140, y + 1, 16777215);
                return;
            case 5:
            case 6:
                TextToken item = (TextToken) items.elementAt(col);
                NpcSprite.getQuestFlags().drawRegion(g, x, y, 2);
                GraphicsUtil.clipToScreen(g);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text's top-left corner sits at
                // the given point.
                g.drawString(new StringBuffer().append(item.text).toString(), x + 13, y, 20);
                return;
            default:
                return;
        }
    }

    @Override
    public final void commandAction(Command cmd, Displayable disp) {
        // The left command submits the form. Priority 4 renames the selected row, priority 11
        // sends the code, and otherwise the text becomes the priority 2 name.
        if (cmd == CommandForm.getInstance().getLeftCommand()) {
            if (super.priority == 4) {
                // An empty name goes back to the table with a message instead of sending.
                if (passwordField.getString().length() == 0) {
                    CommandForm.getInstance().deleteAll();
                    MainMidlet.show(GameCanvas.getInstance());
                    push(new MessageScreen(UiMessages.positionNameHeader));
                    super.layer = 101;
                    return;
                }
                CommandForm.getInstance().deleteAll();
                MainMidlet.show(GameCanvas.getInstance());
                Connection2 conn = PacketRouter.getCameraState();
                // Payload: the kind of the row under the cursor, then the new name; update handles
                // the reply through hasCaption in layer 106.
                byte kind = gameData.mappingKinds[menu.getCursor()];
                String newName = passwordField.getString();
                Packet packet = new Packet();
                packet.setCommand(4912);
                packet.writeByte(kind);
                packet.writeString(newName);
                conn.send(packet);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                super.layer = 106;
                return;
            }
            if (super.priority == 11) {
                // The code must be exactly 15 characters; e.g. 14 gives the wrong-length error in
                // a MessageBox at layer 103.
                if (nameField.getString().length() != 15) {
                    CommandForm.getInstance().deleteAll();
                    MainMidlet.show(GameCanvas.getInstance());
                    dialog = new MessageBox();
                    dialog.showError(UiMessages.wrongCodeLength);
                    super.layer = 103;
                    return;
                }
                CommandForm.getInstance().deleteAll();
                MainMidlet.show(GameCanvas.getInstance());
                byte tileX = context.getKind();
                byte tileY = context.getDirection();
                String code = nameField.getString();
                Packet packet = new Packet();
                packet.setCommand(1352);
                packet.writeByte(tileX);
                packet.writeByte(tileY);
                // After the kind and direction bytes, the code is written as the bytes from
                // TimedNode.encodeLengthPrefixed. Layer 100 then waits for hasMessage.
                packet.writeBytes(TimedNode.encodeLengthPrefixed(code));
                profile.send(packet);
                super.layer = 100;
                return;
            }
            // name is replaced before the length check; over 8 characters shows an error instead
            // of rebuilding the label.
            this.name = passwordField.getString();
            if (passwordField.getString().length() > 8) {
                CommandForm.getInstance().deleteAll();
                MainMidlet.show(GameCanvas.getInstance());
                push(new MessageScreen(UiMessages.invalidNameLength));
                super.layer = 101;
                return;
            }
            createLabel();
            CommandForm.getInstance().deleteAll();
            MainMidlet.show(GameCanvas.getInstance());
            return;
        }
        // The right command cancels: the form is cleared and the canvas is shown again; only
        // priority 11 also closes the screen.
        if (cmd == CommandForm.getInstance().getRightCommand()) {
            CommandForm.getInstance().deleteAll();
            MainMidlet.show(GameCanvas.getInstance());
            if (super.priority == 11) {
                pop();
            }
        }
    }
}
