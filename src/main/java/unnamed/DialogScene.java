/*
 * Runs one of three dialog flows picked by mode: choosing a mapping for a target and sending it, a
 * two-button choice that opens a role or item list screen, and a leave confirmation that sends a
 * request and then shows a message. enter sets the starting layer. update reacts to flags on the
 * ConfigPacket after a request is sent. onKey moves between steps using the result the widget
 * stack returns. render paints the widget stack. The inherited layer field (100 to 106, plus
 * stepState) records the current step, and a widget pushed on WidgetStack at one step is removed
 * at a later one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScene extends UiNode {
    /**
     * 1, 2 or 3 selects the flow; any other value makes each method do nothing, except that onKey
     * still passes the key to the widget stack.
     */
    private byte mode;
    private EventInfo target;
    private short targetId;
    private ButtonRow menu;
    /**
     * The ButtonRow in mode 2 is built from these two bytes and their count.
     */
    private byte[] choiceBytes = { 104, 105 };
    /**
     * Layer value that mode 3 enters after showing the link message; onKey sends the player to the
     * login screen from it.
     */
    private byte stepState = 7;
    /**
     * Captured once at construction; the flags and mapping arrays read in update and onKey come
     * from this object.
     */
    private ConfigPacket player = PacketRouter.getCameraState();
    /**
     * Mapping list created in mode 1; its cursor plus one indexes mappingKinds and mappingNames.
     */
    private ItemMenu selectedIndex;

    public DialogScene(byte mode) {
        this.mode = mode;
    }

    /**
     * Builds the mode 1 flow for one target; targetId later indexes the tiles or gridCells array,
     * and the third argument is not stored.
     */
    public DialogScene(EventInfo target, short targetId, byte extra) {
        this.target = target;
        this.mode = 1;
        this.targetId = targetId;
    }

    /**
     * In mode 2, turns the AudioManager flag back off after onKey turned it on before pushing a
     * child screen.
     */
    public final void reset() {
        if (this.mode == 2) {
            AudioManager.getInstance().setEnabled(false);
        }
    }

    public final void update() {
        switch (this.mode) {
            case 1:
                // First update after enter: builds the list, puts its cursor on 0, shows it and
                // moves to 101, so the list is built only once.
                if (this.layer == 100) {
                    this.selectedIndex = new ItemMenu(this);
                    this.selectedIndex.init((short) 5, 0, 0, 20, (short) 5, true, false, false);
                    this.selectedIndex.setDelegate(this.selectedIndex);
                    this.selectedIndex.setCursor((short) 0);
                    WidgetStack.getInstance().addWidget(this.selectedIndex);
                    this.layer = 101;
                    return;
                }
                // Waiting at 106 after the request; hasAlias is cleared first so the flag is
                // handled once, and the top widget removed is the ClearScreen added when the
                // request was sent.
                if (this.layer == 106 && this.player.hasAlias) {
                    this.player.hasAlias = false;
                    WidgetStack.getInstance().removeTop();
                    // aliasKind 0 stores the chosen kind on the target's tile or grid cell,
                    // whichever array is non-null, then confirms; with cursor 2 the stored value
                    // is mappingKinds[3].
                    if (PacketRouter.getCameraState().aliasKind == 0) {
                        if (PacketRouter.getCameraState().tiles != null) {
                            (PacketRouter.getCameraState().tiles)[this.targetId].subKind = (this.player.mappingKinds)[this.selectedIndex.getCursor() + 1];
                        } else {
                            (PacketRouter.getCameraState().gridCells)[this.targetId].subKind = (this.player.mappingKinds)[this.selectedIndex.getCursor() + 1];
                        }
                        push(new MessageScreen(UiMessages.setupSuccess));
                        this.layer = 101;
                        return;
                    }
                    // aliasKind 1 shows the alias text instead; any other aliasKind leaves the
                    // layer at 106.
                    if (PacketRouter.getCameraState().aliasKind == 1) {
                        push(new MessageScreen(this.player.alias));
                        this.layer = 101;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                return;
            case 3:
                if (this.layer == 100) {
                    // sourceKind 0 gets an error that can only be dismissed (layer 103); any other
                    // value gets the warning with options (layer 104).
                    if (this.player.sourceKind == 0) {
                        MessageBox.getInstance().showError(UiMessages.leaderCannotLeave);
                        WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                        this.layer = 103;
                        return;
                    }
                    MessageBox.getAltInstance().showOptions(UiMessages.leaveGuildWarning);
                    WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                    this.layer = 104;
                    return;
                }
                // Replaces the ClearScreen with the linkUrl message and parks at stepState, or at
                // 103 when linkKind is 1, so that dismissing it only closes the scene.
                if (this.layer == 106 && this.player.hasLink) {
                    WidgetStack.getInstance().removeTop();
                    MessageBox.getInstance().showError(this.player.linkUrl);
                    WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                    this.layer = this.stepState;
                    if (this.player.linkKind == 1) {
                        WidgetStack.getInstance().removeTop();
                        MessageBox.getInstance().showError(this.player.linkUrl);
                        WidgetStack.getInstance().addWidget(MessageBox.getInstance());
                        this.layer = 103;
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Sets the starting layer; mode 2 also builds the button row, hands it to AudioManager and
     * starts directly at 101.
     */
    public final void enter() {
        switch (this.mode) {
            case 1:
                this.layer = 100;
                return;
            case 2:
                this.menu = new ButtonRow(this.choiceBytes, this.choiceBytes.length);
                AudioManager.getInstance().setPanel(this.menu);
                this.menu.setActive(true);
                this.menu.setLeftAligned(false);
                this.layer = 101;
                return;
            case 3:
                this.layer = 100;
                return;
            default:
                return;
        }
    }

    public final void onKey(int key) {
        // Every key reaches the widget stack first; result.code then drives the transition, with 0
        // and 1 as the two answers checked.
        Result result = WidgetStack.getInstance().dispatchKey(key);
        switch (this.mode) {
            case 1:
                // 101 is the list step: code 1 closes the list and the scene, and code 0 asks for
                // confirmation using the target label and the chosen mapping name.
                if (this.layer == 101) {
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        pop();
                        this.layer = 101;
                        return;
                    }
                    if (result.code == 0) {
                        String text = Result.fillStrings(UiMessages.setPositionFormat, new String[] { this.target.label, (this.player.mappingNames)[this.selectedIndex.getCursor() + 1] });
                        MessageBox.getAltInstance().showOptions(text);
                        WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                        this.layer = 104;
                        return;
                    }
                    return;
                }
                if (this.layer == 106) {
                    // At 106 the key is dispatched to the widget stack a second time, and code 1
                    // from that call returns to the list.
                    if ((result = WidgetStack.getInstance().dispatchKey(key)).code == 1) {
                        WidgetStack.getInstance().removeTop();
                        this.layer = 101;
                        return;
                    }
                    return;
                }
                // Confirmation step: code 0 sends command 4918 with the target key and chosen
                // kind, then waits at 106 behind a ClearScreen; code 1 returns to the list.
                if (this.layer == 104) {
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        ConfigPacket client = PacketRouter.getCameraState();
                        int targetKey = this.target.key;
                        byte kind = (this.player.mappingKinds)[this.selectedIndex.getCursor() + 1];
                        Packet packet = new Packet();
                        packet.setCommand(4918);
                        packet.writeInt(targetKey);
                        packet.writeByte(kind);
                        client.send(packet);
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        this.layer = 106;
                        return;
                    }
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        this.layer = 101;
                        return;
                    }
                    return;
                }
                return;
            case 2:
                if (this.layer == 101) {
                    // Key 22 drops the row and closes the scene; -1 is ignored, and any other key
                    // goes to the button row.
                    if (key == 22) {
                        this.menu = null;
                        pop();
                        return;
                    }
                    if (key != -1) {
                        byte status;
                        // Status 0 or 1 turns AudioManager on and pushes a role screen or an item
                        // list screen; any other status changes nothing.
                        if ((status = this.menu.handleKey(key)) == 0) {
                            AudioManager.getInstance().setEnabled(true);
                            push(new RoleScreen((byte) 4));
                            return;
                        }
                        if (status == 1) {
                            AudioManager.getInstance().setEnabled(true);
                            push(new ItemListScreen2((byte) 4));
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // At the warning, both answers remove it, release the node queue tail and clear
                // the widget stack; code 1 closes the scene, and code 0 sends command 4888 with no
                // payload.
                if (this.layer == 104) {
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        NodeQueue.releaseTail();
                        WidgetStack.getInstance().clear();
                        pop();
                        return;
                    }
                    if (result.code == 0) {
                        WidgetStack.getInstance().removeTop();
                        NodeQueue.releaseTail();
                        WidgetStack.getInstance().clear();
                        // hasLink is cleared before sending, so update waits at 106 until it is
                        // set true again.
                        this.player.hasLink = false;
                        Packet packet = new Packet();
                        packet.setCommand(4888);
                        this.player.send(packet);
                        WidgetStack.getInstance().addWidget(new ClearScreen());
                        this.layer = 106;
                        return;
                    }
                    return;
                }
                // Dismissing the error at 103 cleans up the same way and closes the scene.
                if (this.layer == 103) {
                    if (result.code == 1) {
                        WidgetStack.getInstance().removeTop();
                        NodeQueue.releaseTail();
                        WidgetStack.getInstance().clear();
                        pop();
                        this.layer = 101;
                        return;
                    }
                    return;
                }
                // Dismissing the link message at stepState replaces this scene with the login
                // screen.
                if (this.layer == this.stepState && result.code == 1) {
                    WidgetStack.getInstance().removeTop();
                    pop();
                    push(new LoginScreen());
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void render(Graphics graphics) {
        switch (this.mode) {
            case 1:
                WidgetStack.getInstance().paintAll(graphics);
                UiAssets.drawHudBars(graphics);
                return;
            case 2:
                return;
            case 3:
                // After the whole stack, the MessageBox used by the current step is painted once
                // more on top at 103 and 104.
                WidgetStack.getInstance().paintAll(graphics);
                if (this.layer == 103) {
                    MessageBox.getInstance().paint(graphics);
                }
                if (this.layer == 104) {
                    MessageBox.getAltInstance().paint(graphics);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Static access to the ConfigPacket that a scene captured.
     */
    static ConfigPacket getPlayer(DialogScene scene) {
        return scene.player;
    }
}
