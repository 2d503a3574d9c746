/*
 * Hosts a chain of UiNode screens starting at currentScreen; painting, keys and resume updates go
 * to the last node reached through getNext. pushScreen makes a screen the head of the chain and
 * calls its enter, while replaceScreen calls reset instead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ScreenHost extends BaseScreen {
    protected UiNode currentScreen;

    public abstract void onCreate();

    public final void pushScreen(UiNode screen) {
        this.currentScreen = screen;
        this.currentScreen.setListener(this);
        this.currentScreen.enter();
    }

    public final void replaceScreen(UiNode screen) {
        this.currentScreen = screen;
        this.currentScreen.reset();
    }

    public final UiNode topScreen() {
        UiNode screen;
        if ((screen = this.currentScreen) != null) {
            while (screen.getNext() != null) {
                screen = screen.getNext();
            }
        }
        return screen;
    }

    public final void paintTop(Graphics graphics) {
        UiNode top;
        if ((top = topScreen()) != null) {
            top.render(graphics);
        }
    }

    /**
     * Needs a screen to be set, because topScreen returns null when there is none.
     */
    public final void handleKey(int key) {
        topScreen().onKey(key);
    }

    public void onResume() {
        topScreen().update();
    }
}
