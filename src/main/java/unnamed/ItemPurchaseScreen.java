/*
 * Runs a repair as a small state machine on layer. Layer 100 waits for the bill, 104 shows the
 * confirm prompt, 106 waits for the repair result, and 103 shows a message whose dismissal closes
 * the screen. Requests go out on the shared TurnPacket group state, each carrying the context's
 * kind and direction, and update() polls that state's reply flags.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * NPC repair (NPC flag 2, first entry): asks the repair bill of everything worn and carried (group 5 sub 8,
 * reply sub 9: total, item ids, costs), offers to repair it all (sub 18, reply sub 19 repairs the items).
 */
public final class ItemPurchaseScreen extends MultiStateScreen {
    private TurnPacket state;

    public final void enter() {
        AudioManager.getInstance().setEnabled(true);
        this.state = PacketRouter.getGroupState();
        // Clearing the bill fields before sending keeps a total from an earlier visit from being
        // read as this reply.
        this.state.hasFourth = false;
        this.state.countFourth = 0;
        this.state.sumFourth = 0;
        Packet packet = new Packet(8);
        packet.writeByte(context.getKind());
        packet.writeByte(context.getDirection());
        this.state.send(packet);
        this.layer = 100;
    }

    public final void update() {
        if (this.layer == 100 && this.state.hasFourth) {
            this.state.hasFourth = false;
            // A total of 0 or less means nothing needs repair; a total above the player's money is
            // refused before the player is asked.
            if (this.state.sumFourth <= 0) {
                MessageBox.getInstance().showError(UiMessages.NoRepairItem);
                this.layer = 103;
            } else if (Battlefield.getInstance().getPlayer().getMoney() < this.state.sumFourth) {
                MessageBox.getInstance().showError(UiMessages.NotEnoughRepairMoney);
                this.layer = 103;
            } else {
                MessageBox.getAltInstance().showOptions(Result.fillStr(UiMessages.RepairAllPrompt, TextRenderer.formatNumber(this.state.sumFourth), 0));
                this.layer = 104;
            }
        }
        // A modeSixth of 0 is reported as success, and any other value as failure.
        if (this.layer == 106 && this.state.hasSixth) {
            this.state.hasSixth = false;
            MessageBox.getInstance().showError(this.state.modeSixth == 0 ? UiMessages.RepairSuccess : UiMessages.RepairImpossible);
            this.layer = 103;
        }
    }

    public final void onKey(int key) {
        if (this.layer == 104) {
            this.handleKeyExtra(key);
        } else if (this.layer == 103) {
            if (MessageBox.getInstance().handleKey(key).code == 1) {
                this.pop();
            }
        } else if (this.layer == 100 && key == 22) {
            this.pop();
        }
    }

    protected final void handleKeyMain(int key) {
    }

    protected final void handleKeySub(int key) {
    }

    protected final void handleKeyExtra(int key) {
        Result result = MessageBox.getAltInstance().handleKey(key);
        // Code 0 confirms the prompt: the result flag is cleared first, then the repair request
        // (18) is sent.
        if (result.code == 0) {
            this.state.hasSixth = false;
            Packet packet = new Packet(18);
            packet.writeByte(context.getKind());
            packet.writeByte(context.getDirection());
            this.state.send(packet);
            this.layer = 106;
        } else if (result.code == 1) {
            this.pop();
        }
    }

    protected final void paintOverlay(Graphics g) {
    }
}
