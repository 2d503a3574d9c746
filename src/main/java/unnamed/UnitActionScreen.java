/*
 * Squad roster screen: lists the members from TitleManager, opens a per-member action menu and
 * carries out the chosen action. The layer field works as a state machine. Layer 101 browses the
 * list and 105 shows the action menu. Layer 104 asks for confirmation, and 106 waits for the
 * server's reply, which update reads from the shared ChatMessagePacket flags. Layer 103 shows a
 * result message, 111 hands keys and frames to a sub-screen in activeState, and 0 is the
 * not-in-squad message. Widgets are pushed to and popped from the shared WidgetStack in step with
 * these layers, so each state change also adds or removes the top widget.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitActionScreen extends UiNode implements CursorPainter, ItemPainter {
    private ScrollList2 list;
    private TitleManager roster;
    private int actionCount;
    private int selectedAction;
    /**
     * Eight slots are enough: the longest menu, a leader picking another member, holds codes 3, 4,
     * 8, 1, 2, 5, 6, 7, and a member picking themself holds at most three.
     */
    private byte[] actionCodes = new byte[8];
    private TitleInfo selectedUnit;
    private byte pendingState = 0;
    // Menu labels, indexed by action code
    private String[] actionLabels = { UiMessages.leaveTeamLabel,
            UiMessages.transferLeaderLabel,
            UiMessages.kickFromTeamLabel,
            UiMessages.chatLabel,
            UiMessages.viewLabel,
            UiMessages.tradeLabel,
            UiMessages.friendsLabel,
            UiMessages.battleLabel,
            UiMessages.recallLabel,
            UiMessages.convertToSquad,
            UiMessages.distributionDesign };
    private GameScreen activeState;
    /**
     * Timestamp of the chat state when the info box was last drawn; refreshInfo compares against
     * it to avoid rebuilding the box each frame.
     */
    private long lastInfoStamp;

    public final void update() {
        // An empty roster outside layer 0 means the squad is gone, so the screen tears itself
        // down.
        if (layer != 0 && roster.size() == 0) {
            this.reset4();
        }
        if (layer == 106) {
            ChatMessagePacket packet = PacketRouter.getChatState();
            // Action 1 is the leader transfer; actionKind 0 is the success case, and 1 to 4 pick
            // an error message.
            if (selectedAction == 1) {
                if (packet.hasAction) {
                    packet.hasAction = false;
                    byte stateCode = packet.actionKind;
                    String text = "";
                    if (stateCode == 0) {
                        text = Result.fillStr(UiMessages.squadLeaderPromoted, selectedUnit.name, 0);
                    } else if (stateCode == 1) {
                        text = UiMessages.noSquad;
                    } else if (stateCode == 2) {
                        text = UiMessages.notSquadLeader;
                    } else if (stateCode == 3) {
                        text = UiMessages.kickTargetNotFound;
                    } else if (stateCode == 4) {
                        text = UiMessages.alreadyLeaderNoKick;
                    }
                    MessageBox.getInstance().showError(text);
                    // Replaces the ClearScreen pushed when the request was sent with the result
                    // message.
                    WidgetStack.getInstance().removeTop();
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                }
            } else if (selectedAction == 2) {
                // Action 2 is the kick; modeKind 0 is the success case and 1 to 5 pick an error
                // message.
                if (packet.hasMode) {
                    packet.hasMode = false;
                    byte modeCode = packet.modeKind;
                    StringBuffer buffer = new StringBuffer();
                    if (modeCode == 0) {
                        buffer.append(UiMessages.kick).append(selectedUnit.name).append(UiMessages.kickedFromSquad);
                        // On success the member is dropped locally too; if only one entry is left
                        // the roster is cleared, and the next update then sees size 0 and closes
                        // the screen.
                        roster.removeById(selectedUnit.id);
                        if (roster.size() == 1) {
                            roster.clear();
                        }
                        list.removeItem();
                    } else if (modeCode == 1) {
                        buffer.append(UiMessages.noSquad);
                    } else if (modeCode == 2) {
                        buffer.append(UiMessages.notLeaderCannotKick);
                    } else if (modeCode == 3) {
                        buffer.append(UiMessages.playerNotFoundOffline);
                    } else if (modeCode == 4) {
                        buffer.append(UiMessages.leaderCannotKickSelf);
                    } else if (modeCode == 5) {
                        buffer.append(UiMessages.opponentSelectingMap);
                    }
                    MessageBox.getInstance().showError(buffer.toString());
                    WidgetStack.getInstance().removeTop();
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                }
            } else if (selectedAction == 8 && PacketRouter.getChatState().hasStatusText) {
                PacketRouter.getChatState().hasStatusText = false;
                WidgetStack.getInstance().removeTop();
                if (PacketRouter.getChatState().statusKind == 0) {
                    MessageBox.getInstance().showError(PacketRouter.getChatState().statusText);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    layer = 103;
                } else if (PacketRouter.getChatState().statusKind == 2) {
                    Dialog dialog = Dialog.createOptionDialog(UiMessages.memberNotInMap, (byte) 1);
                    EffectManager.getInstance().addEffect(dialog);
                    layer = 101;
                } else {
                    layer = 101;
                }
            }
        } else if (layer == 111) {
            // Layer 111 gives the frame to the sub-screen chosen from the menu.
            activeState.update();
        }
        try {
            // Rebuild the list when the roster size changed
            if (this.roster.size() != list.getItemCount()) {
                if (layer == 111) {
                    this.zOrder = 111;
                }
                WidgetStack.getInstance().clear();
                this.enter();
            }
        } catch (Exception e) {
        }
        refreshInfo();
    }

    /**
     * Clears every widget and drops the roster, list and selected member before popping the
     * screen; after this update must not use roster or list.
     */
    private void reset4() {
        WidgetStack.getInstance().clear();
        list = null;
        roster = null;
        selectedUnit = null;
        this.pop();
    }

    public final void enter() {
        roster = TitleManager.getInstance();
        // A fresh list is built on each call, because update calls enter again whenever the roster
        // size changes.
        list = new UnitActionList(this);
        list.init((short) roster.size(), true);
        if (roster.size() > 0) {
            AudioManager.getInstance().setEnabled(true);
            list.setCursorPainter((CursorPainter) this);
            list.setItemsWithTitle(new SpriteFrame(UiAssets.getCaption(), 11), null);
            list.setItemPainter((ItemPainter) this);
            WidgetStack.getInstance().addWidget(list);
            // A zOrder of 111 is the marker set by update during a rebuild: it is consumed here
            // and the current layer is left alone.
            if (this.zOrder != 111) {
                layer = 101;
            } else {
                this.zOrder = 0;
            }
        } else {
            // With no members, the screen shows the not-in-squad message in layer 0, where any
            // cancel result closes it.
            AudioManager.getInstance().setEnabled(false);
            MessageBox.getInstance().showError(UiMessages.notInSquad);
            WidgetStack.getInstance().addWidget(MessageBox.getInstance());
            layer = 0;
        }
        refreshInfo();
    }

    private void refreshInfo() {
        ChatMessagePacket packet = PacketRouter.getChatState();
        // The box is redrawn when the chat state's timestamp moved or hasLevel was raised;
        // hasLevel is cleared here so it triggers once.
        if (lastInfoStamp != packet.timeStamp || packet.hasLevel) {
            packet.hasLevel = false;
            String distributionText;
            byte modeCode = packet.level;
            // Level 0 and 1 append one of two distribution texts to the notice; any other level
            // appends nothing.
            if (modeCode == 0) {
                distributionText = UiMessages.distributeSquad;
            } else if (modeCode == 1) {
                distributionText = UiMessages.distributeLeader;
            } else {
                distributionText = "";
            }
            // The box starts below five font lines; with fontHeight 16 it begins at y 185 and is
            // the screen height minus 225 tall.
            TextBox.getInstance().showWithColor(
                            new StringBuffer(String.valueOf(packet.notice)).append(distributionText).toString(),
                            32,
                            Utils.fontHeight * 5 + 105,
                            GameConfig.screenWidth - 62, GameConfig.screenHeight - (Utils.fontHeight * 5 + 95) - 50,
                            16774663);
            lastInfoStamp = PacketRouter.getChatState().timeStamp;
        }
    }

    public final void onKey(int key) {
        Result result = new Result(2);
        // In layer 111 the widget stack is skipped and the key goes only to the sub-screen at the
        // end.
        if (layer != 111) {
            result = WidgetStack.getInstance().dispatchKey(key);
        }
        if (layer == 0) {
            if (result.code == 1) {
                this.reset4();
                return;
            }
        } else if (layer == 103) {
            if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                layer = 101;
                return;
            }
        } else if (layer == 101) {
            if (result.code == 1) {
                this.reset4();
                return;
            } else if (result.code == 0) {
                // Build the action menu for the selected member
                actionCount = 0;
                // The menu depends on whether the cursor is on the player and whether the player
                // is the squad leader, as found by findActive.
                TitleInfo target = roster.get(list.getCursor());
                int playerId = Battlefield.getInstance().getPlayer().getId();
                int leaderId = roster.findActive().id;
                if (target.id != playerId) {
                    actionCodes[actionCount++] = 3;
                    actionCodes[actionCount++] = 4;
                }
                if (target.id == playerId) {
                    // Code 9 is offered only to a leader whose TitleManager.defaultMode is 4, and
                    // only on their own entry.
                    if (playerId == leaderId && TitleManager.defaultMode == 4) {
                        actionCodes[actionCount++] = 9;
                    }
                    if (playerId == leaderId) {
                        actionCodes[actionCount++] = 10;
                    }
                    actionCodes[actionCount++] = 0;
                }
                // Recall, transfer and kick are offered only when the leader picks someone else.
                // For example, a leader on another member gets 3, 4, 8, 1, 2, 5, 6, 7, and a plain
                // member on themself gets only 0.
                if ((playerId == leaderId) & (playerId != target.id)) {
                    actionCodes[actionCount++] = 8;
                    actionCodes[actionCount++] = 1;
                    actionCodes[actionCount++] = 2;
                }
                if (target.id != playerId) {
                    actionCodes[actionCount++] = 5;
                    actionCodes[actionCount++] = 6;
                    actionCodes[actionCount++] = 7;
                }
                String[] labels = new String[actionCount];
                for (int i = 0; i < actionCount; i++) {
                    // actionCodes maps menu rows to label indexes, so row i shows
                    // actionLabels[actionCodes[i]] and layer 105 maps the picked row back the same
                    // way.
                    labels[i] = actionLabels[actionCodes[i]];
                }
                // The menu is centred horizontally and placed at the cursor row.
                NumberedMenu.getMainInstance().showItems(labels, GameConfig.screenWidth >> 1, list.getCursorY());
                WidgetStack.getInstance().addWidget(NumberedMenu.getMainInstance());
                layer = 105;
                return;
            }
        } else if (layer == 105) {
            if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                layer = 101;
                return;
            } else if (result.code == 0) {
                WidgetStack.getInstance().removeTop();
                // result.value is the menu row; the code stored for that row decides the action.
                byte actionId = actionCodes[result.value];
                this.selectedAction = actionId;
                TitleInfo target = selectedUnit = roster.get(list.getCursor());
                // Codes 0, 1, 2 and 8 first ask for confirmation in layer 104. Codes 3 to 7, 9 and
                // 10 open a sub-screen in activeState and switch to layer 111.
                if (actionId == 0) {
                    MessageBox.getAltInstance().showOptions(UiMessages.confirmLeaveSquad);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    layer = 104;
                    return;
                }
                if (actionId == 1) {
                    String message = Result.fillStr(UiMessages.confirmTransferLeader, target.name, 0);
                    MessageBox.getAltInstance().showOptions(message);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    layer = 104;
                    return;
                }
                if (actionId == 2) {
                    String message = Result.fillStr(UiMessages.confirmKickMember, target.name, 0);
                    MessageBox.getAltInstance().showOptions(message);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    layer = 104;
                    return;
                }
                if (actionId == 3) {
                    // Chat prepares InputFormScreen with the target's id and name before showing
                    // it.
                    InputFormScreen.setPending(target.id, target.name);
                    InputFormScreen.setMode(3);
                    InputFormScreen.setKind((byte) 1);
                    InputFormScreen.getInstance().show();
                    activeState = InputFormScreen.getInstance();
                    layer = 111;
                    return;
                }
                if (actionId == 4) {
                    activeState = new ItemGridScreen(target.id, (byte) 2);
                    layer = 111;
                    return;
                }
                if (actionId == 5) {
                    activeState = new TaskDialog((byte) 3, target.id, target.name);
                    layer = 111;
                    return;
                }
                if (actionId == 6) {
                    activeState = new ProgressScreen((byte) 0, target.id, target.name);
                    layer = 111;
                    return;
                }
                if (actionId == 7) {
                    activeState = new TaskDialog(target.id, target.name, GameConfig.screenWidth >> 1, list.getCursorY());
                    layer = 111;
                    return;
                }
                if (actionId == 8) {
                    String message = Result.fillStr(UiMessages.confirmRecallMember, target.name, 0);
                    MessageBox.getAltInstance().showOptions(message);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    layer = 104;
                    return;
                }
                if (actionId == 9) {
                    activeState = new WaitMessageScreen();
                    layer = 111;
                    return;
                }
                if (actionId == 10) {
                    activeState = new TaskDialog((byte) 4, GameConfig.screenCenterX, list.getCursorY());
                    layer = 111;
                    return;
                }
            }
        } else if (layer == 104) {
            if (result.code == 1) {
                WidgetStack.getInstance().removeTop();
                layer = 101;
                return;
            } else if (result.code == 0) {
                WidgetStack.getInstance().removeTop();
                // The target is read again from the cursor position, not from selectedUnit.
                TitleInfo target = roster.get(list.getCursor());
                ChatMessagePacket packet = PacketRouter.getChatState();
                if (selectedAction == 0) {
                    // Leaving sends command 2324 with no body, then empties the roster and closes
                    // the screen at once, without waiting for a reply.
                    Packet request = new Packet();
                    request.setCommand(2324);
                    packet.send(request);
                    roster.clear();
                    this.reset4();
                    return;
                }
                if (selectedAction == 1) {
                    // ClearScreen covers the list while waiting; update removes it when the reply
                    // arrives.
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    // Cleared before sending, so update only reacts to this request's reply.
                    packet.hasAction = false;
                    int targetId = target.id;
                    Packet request = new Packet();
                    request.setCommand(2326);
                    // The 4-byte body holds the target id written by writeInt; command 2326 is the
                    // transfer.
                    request.setBody(new byte[4]);
                    request.writeInt(targetId);
                    packet.send(request);
                    layer = 106;
                    return;
                }
                if (selectedAction == 2) {
                    this.selectedUnit = target;
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    packet.hasMode = false;
                    int targetId = target.id;
                    Packet request = new Packet();
                    // Command 2336 is the kick, with the same 4-byte target id body.
                    request.setCommand(2336);
                    request.setBody(new byte[4]);
                    request.writeInt(targetId);
                    packet.send(request);
                    layer = 106;
                    return;
                }
                if (selectedAction == 8) {
                    WidgetStack.getInstance().addWidget(new ClearScreen());
                    PacketRouter.getChatState().hasStatusText = false;
                    // The recall request goes through sendSelect with the target id, and update
                    // watches hasStatusText for the reply.
                    PacketRouter.getChatState().sendSelect(target.id);
                    layer = 106;
                    return;
                }
            }
        } else if (layer == 111) {
            // Only a result code of 1 from the sub-screen returns to the list; other codes keep it
            // active.
            if (activeState.handleInput(key).code == 1) {
                layer = 101;
                return;
            }
        }
    }

    public final void render(Graphics canvas) {
        // The widget stack is painted first, so the intro, the menu and any sub-screen are drawn
        // over it.
        WidgetStack.getInstance().paintAll(canvas);
        if (layer != 0) {
            UiRenderer.drawIntro(canvas);
        }
        if (layer == 105) {
            NumberedMenu.getMainInstance().paint(canvas);
        }
        if (layer == 111) {
            activeState.render(canvas);
            return;
        }
    }

    public final void drawItem(Graphics canvas, int index, int x, int y) {
        TitleInfo member = roster.get(index);
        // The name is coloured by the member's rank.
        GraphicsUtil.drawString(canvas, member.name, x, y + 1, Unit.getRankColor(member.rank));
        TitleInfo info = member;
        // The description is white when typeF is 1 and grey otherwise.
        if (info.typeF == 1) {
            GraphicsUtil.drawString(canvas, member.description, x + 80, y + 1, 0xFFFFFF);
        } else {
            GraphicsUtil.drawString(canvas, member.description, x + 80, y + 1, 0x999999);
        }
        if (info.typeE == 1) {
            // When typeE is 1, the login icon goes right after the name's measured width.
            UiAssets.drawLoginIcon(canvas, x + Utils.textWidth(member.name, Utils.font), y + 4);
        }
    }

    public final void draw(Graphics canvas, int x, int y) {
        y += 5;
        SpriteSheet caption = UiAssets.getLineCaption();
        caption.drawRegion(canvas, x, y, 0);
        // The captions sit at offsets 0 and 120, and the info text box is painted only while the
        // list has items.
        caption.drawRegion(canvas, x + 120, y, 9);
        if (list.getItemCount() > 0) {
            GraphicsUtil.clipToScreen(canvas);
            TextBox.getInstance().paint(canvas);
        }
    }
}
