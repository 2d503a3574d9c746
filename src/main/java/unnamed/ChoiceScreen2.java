/*
 * Shows a two-entry choice menu and, once an entry is picked, opens a RoleScreen whose byte
 * argument depends on the entry and on the camera state's sourceKind. enter builds the menu, hands
 * it to AudioManager and binds it to the shared context. onKey routes keys to the menu, and render
 * paints the whole widget stack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceScreen2 extends UiNode {
    private ConfigPacket state = PacketRouter.getCameraState();
    private ChoicePanel choiceMenu;
    private byte[] choices = {99, 100};

    public final void enter() {
        choiceMenu = new ChoicePanel(choices, choices.length);
        AudioManager.getInstance().setPanel(choiceMenu);
        choiceMenu.bind(context);
        choiceMenu.setActive(true);
    }

    public final void update() {
    }

    public final void onKey(int key) {
        if (key == 22) {
            pop();
            return;
        }
        byte sel;
        if ((sel = choiceMenu.handleKey(key)) >= 0) {
            AudioManager.getInstance().setEnabled(true);
            // When sourceKind is -1, only the first entry leads anywhere and the second does
            // nothing.
            if (state.sourceKind == -1) {
                if (sel == 0) {
                    push(new RoleScreen((byte) 2));
                    return;
                }
                return;
            }
            if (sel == 0) {
                push(new RoleScreen((byte) 2));
            } else if (sel == 1 && state.sourceKind == 0) {
                push(new RoleScreen((byte) 0));
            }
        }
    }

    public final void render(Graphics g) {
        WidgetStack.getInstance().paintAll(g);
    }
}
