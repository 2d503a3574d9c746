/*
 * Runs the death and revive prompt. Layers move from the tombstone wait (1) to a server notice
 * (3), then to the prompt (0), then to waiting for the revive reply (2). A key on the prompt sends
 * command 18 with the chosen mode. When the reply arrives on the object state's flags with level
 * 0, the node pops and either refreshes the player (mode 0) or leaves the battle state and resets
 * audio (mode 1).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WelcomeScene extends UiNode {

    /**
     * 0 when revival uses the item named "sss", 1 otherwise. It is set when the request is sent
     * and read when the reply arrives.
     */
    private byte mode;

    public final void update() {
        int current = this.layer;

        if (current != 1) {
            if ((current != 3)) {
                current = this.layer;
                // The reply is handled only when hasMode is set. Level 0 finishes; any other level
                // just clears the flag and stays at layer 2.
                if ((current == 2) && (PacketRouter.getObjectState().hasMode)) {
                    PacketRouter.getObjectState().hasMode = false;
                    if ((PacketRouter.getObjectState().level) == 0) {
                        AudioManager.getInstance().setBgmEnabled(true);
                        this.pop();
                        BattleScene2 player = Battlefield.getInstance().getPlayer();
                        player.refreshStats();
                        player.setPaused(false);
                        if ((this.mode) == 0) {
                            Battlefield.getInstance().getPlayer().setNeedsRefresh(true);
                        } else {
                            BattleState.getInstance().leave();
                            AudioManager.getInstance().setState(((byte) 0));
                            AudioManager.getInstance().setMode(((byte) 1));
                        }
                    }
                }
            } else if (PacketRouter.getObjectState().hasHandle) {
                if ((PacketRouter.getObjectState().mode) == 1) {
                    PacketRouter.getObjectState().hasHandle = false;
                    Dialog dialog = Dialog.createOptionDialog(UiMessages.notice, ((byte) 1));
                    EffectManager.getInstance().addEffect(dialog);
                }

                this.layer = 0;
            }
        } else if ((Battlefield.getInstance().getPlayer().frameIndex + 1) >= ((UiAssets.tombstoneSprite.actions[0].length) * 3)) {
            this.layer = 3;
        }
    }

    public final void enter() {
        if (Battlefield.getInstance().getPlayer().isInvulnExpired()) {
            Battlefield.getInstance().getPlayer().setNeedsRefresh(false);
        } else {
            BattleState.getInstance().leave();
        }

        EffectManager.getInstance().removeEffectByType(((byte) 1));
        String title = UiMessages.deathNotice;
        String hint = Inventory.getCurrent().findByName("sss") != null
                ? UiMessages.reviveStoneQuestion
                : UiMessages.reviveKeyHint;

        UiAssets.loadTombstone();
        MessageBox.getAltInstance().showOptions(new StringBuffer(String.valueOf(title)).append(hint).toString());

        if (Battlefield.getInstance().getPartner() != null) { // no partner hired (as CountdownScene checks)
            Battlefield.getInstance().getPartner().reset();
            Battlefield.getInstance().getPartner().reset2();
        }
        // hasHandle is cleared before load so that layer 3 waits for a fresh result.
        PacketRouter.getObjectState().hasHandle = false;
        PacketRouter.getObjectState().load();
        this.layer = 1;
    }

    public final void onKey(int key) {
        Result result;

        if (this.layer == 0) {
            result = MessageBox.getAltInstance().handleKey(key);

            // Only result codes 0 and 1 go on, and key 5 is ignored even then.
            if (((result.code) != 0) && ((result.code) != 1)) {
                return;
            }

            if (key == 5) {
                return;
            }

            int useStone = 0;
            // The item is used only when it is held and the result code is 0. Code 1, or no item,
            // gives mode 1.
            if ((Inventory.getCurrent().findByName("sss") != null) && ((result.code) == 0)) {
                useStone = 1;
            }

            AudioManager.getInstance().setBgmEnabled(false);
            AudioManager.getInstance().setEnabled(true);
            this.mode = ((byte) (useStone != 0 ? 0 : 1));
            // hasMode is cleared before sending so that update on layer 2 reacts only to this
            // reply.
            PacketRouter.getObjectState().hasMode = false;
            Packet packet = new Packet();
            packet.setCommand(18);
            packet.writeByte(this.mode);
            PacketRouter.getObjectState().send(packet);
            this.layer = 2;
        }
    }

    public final void render(Graphics g) {
        int current = this.layer;

        // Layer 1 draws nothing while the tombstone plays, and layer 2 adds the header to the
        // prompt.
        if ((current != 1)) {
            if (((current == 0) || (current == 3))) {
                MessageBox.getAltInstance().paint(g);
            } else if ((current == 2)) {
                MessageBox.getAltInstance().paint(g);
                UiRenderer.drawHeaderLeft(g);
            }
        }
    }

    /**
     * Shows the same prompt text as enter, with the hint chosen by whether the item is held.
     */
    public final void showTitle() {
        String title = UiMessages.deathNotice;
        String hint = (Inventory.getCurrent().findByName("sss") != null)
                ? UiMessages.reviveStoneQuestion
                : UiMessages.reviveKeyHint;

        MessageBox.getAltInstance().showOptions(new StringBuffer(String.valueOf(title)).append(hint).toString());
    }

}
