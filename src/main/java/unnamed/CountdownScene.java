/*
 * Runs a revive countdown over the battle. The constructor arms the shared BattleState timer,
 * render shows the remaining seconds, a key may open SlotMenu, and update clears the timer once it
 * runs out. When the static leaving flag is set, update pops this node, resumes the player and,
 * under set conditions, reactivates the partner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CountdownScene extends UiNode {

    /**
     * Arms the timer from a seconds count. For 10 seconds, elapsedTicks starts at 10, timerA at
     * 10999 and timerLimit at 10000.
     */
    public CountdownScene(int seconds) {
        BattleState.getInstance().finished = true;
        BattleState.getInstance().elapsedTicks = seconds;
        BattleState.getInstance().timerA = (seconds * 1000) + 999;
        BattleState.getInstance().timerLimit = seconds * 1000;
    }

    public final void enter() {
        EffectManager.getInstance().removeEffectByType(((byte) 1));

        UiAssets.loadTombstone();

        // Starts the player's frame at the tombstone action length times three.
        Battlefield.getInstance().getPlayer().frameIndex = ((byte) (UiAssets.tombstoneSprite.actions[0].length * 3));

        this.layer = 0;
    }

    public final void onKey(int key) {
        // A key opens SlotMenu only while not leaving, on layer 0, and when NodeQueue's head sits
        // at y 48.
        if (!CountdownScene.leaving) {
            if ((this.layer) == 0) {
                if ((NodeQueue.getHeadPosY()) == 48) {
                    this.push(SlotMenu.getInstance());
                }
            }
        }
    }

    public final void update() {
        BattleState battleState = BattleState.getInstance();
        // Clears the timer once elapsedTicks reaches timerLimit, for example 10000 for a 10-second
        // countdown.
        if ((battleState.finished) && (BattleState.getInstance().elapsedTicks >= BattleState.getInstance().timerLimit)) {
            BattleState.getInstance().elapsedTicks = 0;
            BattleState.getInstance().timerA = 0;
            BattleState.getInstance().timerLimit = 0;
            BattleState.getInstance().finished = false;
        }

        if (CountdownScene.leaving) {
            this.pop();
            BattleScene2 player = Battlefield.getInstance().getPlayer();
            player.refreshStats();
            player.setPaused(false);
            BattleState.getInstance().elapsedTicks = 0;
            BattleState.getInstance().timerA = 0;
            BattleState.getInstance().timerLimit = 0;
            BattleState.getInstance().finished = false;

            // The partner is reactivated and idled only if it exists, its hero is grade 1 with
            // element type 0, and it is inactive.
            if ((Battlefield.getInstance().getPartner() != null)
                    && ((Battlefield.getInstance().getPartner().getHero().getGrade()) == 1)
                    && ((Battlefield.getInstance().getPartner().getHero().elementType) == 0)
                    && (!Battlefield.getInstance().getPartner().isActive())) {

                Battlefield.getInstance().getPartner().setActive(true);
                Battlefield.getInstance().getPartner().getMover().idle();
            }

            // The flag is cleared last, so the leave work runs once per setting.
            CountdownScene.leaving = false;
        }
    }

    public final void render(Graphics g) {
        if ((this.layer) == 0) {
            UiRenderer.fillTranslucentRect(g, (GameConfig.screenCenterX) - 101,
                    90,
                    202,
                    140,
                    3285309,
                    191);

            Image box = UiAssets.pickBoxImage;
            // Two clipped draws of the box image place a 171-pixel and a 9-pixel slice. The clip
            // is then reset to the full screen.
            g.setClip(30, 135, 171, 26);
            g.drawImage(box, 30, 100, 0);
            g.setClip(201, 135, 9, 26);
            g.drawImage(box, 201, 100, 0);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(3285309);
            g.fillRect(30, 140, 180, Utils.fontHeight);
            g.setColor(16777215);

            // Gives whole seconds left. With the values from a 10-second constructor, (10999 - 10)
            // / 1000 gives 10.
            int secondsLeft = (BattleState.getInstance().timerA - BattleState.getInstance().elapsedTicks) / 1000;
            g.drawString(Result.fillInt(UiMessages.reviveCountdown, secondsLeft, 0),
                    GameConfig.screenCenterX,
                    141, 17);
            g.drawString(UiMessages.reviveKeyHint2, GameConfig.screenCenterX, 180, 17);
        }
    }

    /**
     * Read by onKey and update. While it is true, keys are ignored, and the next update does the
     * leave work and clears it.
     */
    public static boolean leaving;
}
