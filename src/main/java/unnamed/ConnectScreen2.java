/*
 * Sends one of two requests about the tile given by the context's kind and direction, then shows
 * the server's text reply. Priority 0 sends command 34 at once. Priority 1 first shows a choice
 * box and sends command 36 only when choice 0 is picked. Replies arrive through the shared login
 * state: update turns a raised hasLabel or hasDesc into an error box. The layer value picks which
 * widget gets keys and paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConnectScreen2 extends UiNode {
    private ServerInfoPacket state;

    public ConnectScreen2(byte priority) {
        this.priority = priority;
        this.state = PacketRouter.getLoginState();
    }

    @Override
    public final void enter() {
        if (this.priority == 0) {
            // Cleared before sending so that update reacts only to the reply to this request, not
            // to a stale one.
            this.state.hasLabel = false;
            byte tileX = context.getKind();
            byte tileY = context.getDirection();
            Packet packet = new Packet(34);
            packet.writeByte(tileX);
            packet.writeByte(tileY);
            this.state.send(packet);
            // Layer 106 waits for the reply, and render shows only the header meanwhile.
            this.layer = 106;
            return;
        }
        if (this.priority == 1) {
            MessageBox.getAltInstance().showOptions(UiMessages.leaveGuildLoseRewards);
            this.layer = 104;
        }
    }

    @Override
    public final void onKey(int key) {
        if (this.layer == 103) {
            Result r = MessageBox.getInstance().handleKey(key);
            // Code 1 closes the screen; any other code leaves the error box up.
            if (r.code == 1) {
                pop();
            }
            return;
        }
        if (this.layer == 104) {
            Result r = MessageBox.getAltInstance().handleKey(key);
            // Choice 0 confirms and sends command 36 with the same tile bytes; code 1 backs out
            // without sending anything.
            if (r.code == 0) {
                this.state.hasDesc = false;
                byte tileX = context.getKind();
                byte tileY = context.getDirection();
                Packet packet = new Packet(36);
                packet.writeByte(tileX);
                packet.writeByte(tileY);
                this.state.send(packet);
                this.layer = 106;
            } else if (r.code == 1) {
                pop();
            }
        }
    }

    @Override
    public final void update() {
        if (this.state.hasLabel) {
            this.state.hasLabel = false;
            MessageBox.getInstance().showError(this.state.label);
            this.layer = 103;
            return;
        }
        if (this.state.hasDesc) {
            this.state.hasDesc = false;
            MessageBox.getInstance().showError(this.state.desc);
            this.layer = 103;
        }
    }

    @Override
    public final void render(Graphics g) {
        if (this.layer == 106) {
            UiRenderer.drawHeaderLeft(g);
            return;
        }
        if (this.layer == 103) {
            MessageBox.getInstance().paint(g);
        } else if (this.layer == 104) {
            MessageBox.getAltInstance().paint(g);
        }
    }
}
