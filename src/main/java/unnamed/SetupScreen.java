/*
 * Lets the player edit a list of server-defined rules for one slot and send the chosen values
 * back. enter shows a key notice, requests the camera state for the slot and pushes a ClearScreen
 * while layer is 100. update waits for both hasRef and hasRules, maps the current values to option
 * indexes and builds the menu. Keys 0 and 2 cycle the option on the cursor row, and key 5 shows
 * its help text. Key 21 opens a confirm dialog at layer 104, which sends every value as command
 * 4916. resultState then waits for the reply.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SetupScreen extends UiNode implements ItemPainter {
    private byte slot;
    private String caption;
    private MenuList menu;
    /** Selected option index per rule (parallel to state.rules). */
    private byte[] selections;
    private ConfigPacket state;
    private byte resultState = 7;

    /** Re-sync selections against current server values. */
    private void syncSelections() {
        // selections runs parallel to sourceData and rules. If no option value matches the current
        // server byte, the entry stays 0, which is the first option. Values are compared after
        // narrowing to a byte, so 300 narrows to 44.
        selections = new byte[state.sourceData.length];
        for (int i = 0; i < state.sourceData.length; i++) {
            Integer val;
            for (byte j = 0; j < state.rules[i].options.length; j++) {
                val = (Integer) state.rules[i].options[j][1];
                if (val.byteValue() == state.sourceData[i]) {
                    selections[i] = j;
                    break;
                }
            }
        }
    }

    public final void update() {
        if (layer == 100) {
            // Both flags must be set, but only hasRef is cleared here. The ClearScreen pushed in
            // enter is removed before the menu is built.
            if (state.hasRef && state.hasRules) {
                state.hasRef = false;
                WidgetStack.getInstance().removeTop();
                syncSelections();
                menu = new MenuList();
                menu.init((short) selections.length, Utils.fontHeight + 8, true, false, true);
                menu.setItemPainter(this);
                menu.setCursor((short) 0);
                layer = 101;
            }
        } else if (layer == resultState && state.hasTarget) {
            state.hasTarget = false;
            WidgetStack.getInstance().removeTop();
            if (state.targetKind == 0) {
                WidgetStack.getInstance().removeTop();
                push(new MessageScreen(state.target));
                layer = 101;
            } else if (state.targetKind == 1) {
                WidgetStack.getInstance().removeTop();
                syncSelections();
                push(new MessageScreen(state.target));
                layer = 101;
            }
        }
    }

    public SetupScreen(byte slot, String caption) {
        this.slot = slot;
        this.caption = caption;
    }

    private DialogFrame background;

    public final void enter() {
        UiRenderer.showNotice(Result.fillStrings(UiMessages.settingsMenu, new String[]{
                GameConfig.okLabel,
                GameConfig.backLabel,
                GameConfig.titleLabel,
                GameConfig.startLabel
        }));
        background = new DialogFrame();
        background.setContents(new SpriteFrame(UiAssets.getCaption(), 36), null);
        state = PacketRouter.getCameraState();
        state.sendRequest();
        state.sendFlag(slot);
        WidgetStack.getInstance().addWidget(new ClearScreen());
        layer = 100;
    }

    public final void onKey(int key) {
        if (layer == 101) {
            if (key == 22) {
                pop();
                layer = 101;
                return;
            } else if (key == 0) {
                int opts = state.rules[menu.getCursor()].options.length;
                // Adding opts-1 before the modulo steps back without going negative. With 3
                // options, index 0 becomes (0+2)%3 = 2.
                selections[menu.getCursor()] = (byte) ((selections[menu.getCursor()] + opts - 1) % opts);
                return;
            } else if (key == 2) {
                int opts = state.rules[menu.getCursor()].options.length;
                // This wraps forward, so index 2 of 3 options becomes 0.
                selections[menu.getCursor()] = (byte) ((selections[menu.getCursor()] + 1) % opts);
                return;
            } else if (key == 5) {
                push(new MessageScreen(
                        state.rules[menu.getCursor()].options[selections[menu.getCursor()]][2].toString()));
                return;
            } else if (key == 21) {
                // The dialog is also put on the widget stack, because layer 104 dispatches keys
                // through the stack.
                MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.giveAllPermissions, caption, 0));
                WidgetStack.getInstance().addWidget(MessageBox.getAltInstance());
                layer = 104;
                return;
            }
            menu.handleKey(key);
        } else if (layer == 104) {
            Result r = WidgetStack.getInstance().dispatchKey(key);
            if (r.code == 1) {
                WidgetStack.getInstance().removeTop();
                layer = 101;
            } else if (r.code == 0) {
                ConfigPacket sendState = state;
                byte sendSlot = slot;
                byte[] sendSels = selections;
                // Sends the chosen value of every rule for this slot
                Packet pkt = new Packet();
                pkt.setCommand(4916);
                pkt.writeByte(sendSlot);
                pkt.writeByte((byte) sendSels.length);
                // Each entry is the rule's type byte followed by the int value of its selected
                // option, in rule order.
                for (int i = 0; i < sendSels.length; i++) {
                    pkt.writeByte(sendState.rules[i].type);
                    pkt.writeInt(((Integer) sendState.rules[i].options[sendSels[i]][1]).intValue());
                }
                sendState.send(pkt);
                WidgetStack.getInstance().addWidget(new ClearScreen());
                // The ClearScreen covers the screen while update waits at resultState for
                // hasTarget.
                layer = resultState;
            }
        }
    }

    public final void render(Graphics g) {
        background.paint(g);
        UiRenderer.drawPanelFrame(g, 8, 40, 224, 254, 0x232D28, 0xFF);
        GraphicsUtil.drawString(g, Result.fillStr(UiMessages.setPermissionTitle, caption, 0), 24, 200, 0xFFFF00);
        if (layer == 100) {
            WidgetStack.getInstance().paintAll(g);
        }
        if (layer == resultState) {
            menu.paint(g);
            UiRenderer.drawHeaderLeft(g);
        }
        if (layer == 101) {
            menu.paint(g);
        }
        if (layer == 104) {
            menu.paint(g);
            MessageBox.getAltInstance().paint(g);
        }
        UiRenderer.drawNotice(g);
        UiAssets.drawHudBars(g);
    }

    public final void drawItem(Graphics g, int idx, int x, int y) {
        // The title goes at cx-90. The option is centred a quarter of the screen width right of
        // centre, minus 10, so a width of 240 gives 120-10+60 = 170. Anchor 20 is LEFT|TOP and 17
        // is HCENTER|TOP.
        int cx = GameConfig.screenWidth >> 1;
        g.drawString(state.rules[idx].title, cx - 90, y, 20);
        String sel = state.rules[idx].options[selections[idx]][0].toString();
        int textW = Utils.textWidth(sel, Utils.font);
        int optX = cx - 10 + GameConfig.screenWidth / 2 / 2;
        g.drawString(sel, optX, y, 17);
        // On the cursor row, arrows bracket the option text 3 px outside its measured width.
        if (idx == menu.getCursor()) {
            ArrowIndicator.getInstance().drawSides(g, optX - textW / 2 - 3, y + 8, optX + textW / 2 + 3);
        }
    }
}
