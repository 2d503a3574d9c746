package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * FlowScreen state 1: shown after a server has been chosen, while the link to
 * the game server is being made; then the character screen (state 7) follows.
 */
public final class LoadingScreen extends UiNode {

    public final void enter() {
        MessageBox.getInstance().showMessage(UiMessages.loadingLabel);
    }

    public final void onKey(int keyCode) {
    }

    public final void update() {
        if (PacketRouter.getInstance().connected) {
            FlowScreen.getInstance().setState((byte) 7);
        }
    }

    public final void render(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        MessageBox.getInstance().paint(g);
    }
}
