/*
 * Asks for confirmation, then sends packet 98 through the chat state and waits until the chat
 * state reports a name text, which replaces the prompt in the same MessageBox.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WaitMessageScreen extends GameScreen {
    private ChatMessagePacket queue = PacketRouter.getChatState();
    private MessageBox view;
    private boolean showing;
    private boolean finished;

    public WaitMessageScreen() {
        view = new MessageBox();
        view.showOptions(UiMessages.confirmConvertToTeam);
        showing = true;
    }

    @Override
    public Result handleInput(int key) {
        Result result;

        if (showing) {
            result = view.handleKey(key);
            if (result.code != 0)
                return result;
            showing = false;
            // hasName is cleared before sending so that only a reply arriving afterwards ends the
            // wait; keys are ignored while finished is set.
            queue.hasName = false;
            queue.send(new Packet(98));
            finished = true;
        } else {
            if (!finished)
                return view.handleKey(key);
        }
        return new Result(2);
    }

    @Override
    public void update() {
        // finished stays true until the reply arrives, so render draws the header in place of the
        // box meanwhile.
        if (finished && queue.hasName) {
            finished = false;
            queue.hasName = false;
            view.showError(queue.nameText);
        }
    }

    @Override
    public void render(Graphics g) {
        if (finished) {
            UiRenderer.drawHeaderLeft(g);
        } else
            view.paint(g);
    }
}
