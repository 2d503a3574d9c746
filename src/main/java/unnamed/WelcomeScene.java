package unnamed;

import javax.microedition.lcdui.Graphics;

public final class WelcomeScene extends BaseScreen {

    private byte mode;

    public final void update() {
        int current = this.state;

        if (current != 1) {
            if ((current != 3)) {
                current = this.state;
                if ((current == 2) && (GameSession.getObjectState().hasMode)) {
                    GameSession.getObjectState().hasMode = false;
                    if ((GameSession.getObjectState().level) == 0) {
                        SoundManager.getInstance().setBgmEnabled(true);
                        this.release();
                        Battle player = GameContext2.getInstance().getPlayer();
                        player.refreshStats();
                        player.setPaused(false);
                        if ((this.mode) == 0) {
                            GameContext2.getInstance().getPlayer().setNeedsRefresh(true);
                        } else {
                            GameContext2.getInstance().getPlayer().getMapLayer().leave();
                            SoundManager.getInstance().playBgm(((byte) 0));
                            SoundManager.getInstance().playSfx(((byte) 1));
                        }
                    }
                }
            } else if (GameSession.getObjectState().hasHandle) {
                if ((GameSession.getObjectState().mode) == 1) {
                    GameSession.getObjectState().hasHandle = false;
                    Dialog dialog = Dialog.createOptionDialog(Strings.notice, ((byte) 1));
                    EventQueue.getInstance().addEffect(dialog);
                }

                this.state = 0;
            }
        } else if ((GameContext2.getInstance().getPlayer().frameIndex + 1) >= ((UiAssets.tombstoneSprite.frames[0].length) * 3)) {
            this.state = 3;
        }
    }

    public final void enter() {
        if (GameContext2.getInstance().getPlayer().isInvulnExpired()) {
            GameContext2.getInstance().getPlayer().setNeedsRefresh(false);
        } else {
            GameContext2.getInstance().getPlayer().getMapLayer().leave();
        }

        EventQueue.getInstance().removeEffectByType(((byte) 1));
        String title = Strings.deathNotice;
        String hint = Inventory.getCurrent().findByName("sss") != null
                ? Strings.reviveStoneQuestion
                : Strings.reviveKeyHint;

        UiAssets.loadTombstone();
        MessageBox.getAltInstance().showOptions(new StringBuffer(String.valueOf(title)).append(hint).toString());

        GameContext2.getInstance().getPlayer().getCreature().reset();
        GameContext2.getInstance().getPlayer().getCreature().reset2();
        GameSession.getObjectState().hasHandle = false;
        GameSession.getObjectState().load();
        this.state = 1;
    }

    public final void onKey(int key) {
        TextFormatter result;

        if (this.state == 0) {
            result = MessageBox.getAltInstance().handleKey(key);

            if (((result.code) != 0) && ((result.code) != 1)) {
                return;
            }

            if (key == 5) {
                return;
            }

            int useStone = 0;
            if ((Inventory.getCurrent().findByName("sss") != null) && ((result.code) == 0)) {
                useStone = 1;
            }

            SoundManager.getInstance().setBgmEnabled(false);
            SoundManager.getInstance().setEnabled(true);
            this.mode = ((byte) (useStone != 0 ? 0 : 1));
            GameSession.getObjectState().hasMode = false;
            Packet packet = new Packet();
            packet.setId(18);
            packet.writeByte(this.mode);
            GameSession.getObjectState().send(packet);
            this.state = 2;
        }
    }

    public final void render(Graphics g) {
        int current = this.state;

        if ((current != 1)) {
            if (((current == 0) || (current == 3))) {
                MessageBox.getAltInstance().paint(g);
            } else if ((current == 2)) {
                MessageBox.getAltInstance().paint(g);
                DisplayUtil.drawHeaderLeft(g);
            }
        }
    }

    public final void showTitle() {
        String title = Strings.deathNotice;
        String hint = (Inventory.getCurrent().findByName("sss") != null)
                ? Strings.reviveStoneQuestion
                : Strings.reviveKeyHint;

        MessageBox.getAltInstance().showOptions(new StringBuffer(String.valueOf(title)).append(hint).toString());
    }

}
