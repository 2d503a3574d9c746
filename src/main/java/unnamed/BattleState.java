/*
 * Keeps one lazily created battle screen host with a tick counter, two timer fields and a finished
 * flag. onCreate calls leave to drop the current screen and panels, turns the audio manager off
 * into state 1, empties the menu icon cache and zeroes all four fields. onResume advances
 * elapsedTicks by the frame delta only while finished is set, and zeroes everything once it
 * reaches timerLimit.
 */
package unnamed;

import com.evrabex.GameLoop;

public final class BattleState extends ScreenHost {

    public int elapsedTicks;
    public int timerA;
    public int timerLimit;
    public boolean finished;
    private static BattleState instance;

    public static BattleState getInstance() {
        if (instance == null) {
            instance = new BattleState();
        }
        return instance;
    }

    private BattleState() {
        // Only turns the player's auto-attack off; it goes through Battlefield's singleton, so
        // building this also builds the battlefield.
        resetTimers();
    }

    public final void onResume() {
        super.onResume();
        if (finished) {
            if (elapsedTicks >= timerLimit) {
                getInstance().elapsedTicks = 0;
                getInstance().timerA = 0;
                getInstance().timerLimit = 0;
                getInstance().finished = false;
                return;
            }
            elapsedTicks = (int) (elapsedTicks + GameLoop.frameDelta);
        }
    }

    public static void resetTimers() {
        if (Battlefield.getInstance().getPlayer().getAutoAttacking()) {
            Battlefield.getInstance().getPlayer().setAutoAttacking(false);
        }
    }

    public final void onCreate() {
        leave();
        AudioManager.getInstance().setEnabled(false);
        AudioManager.getInstance().setState((byte) 1);
        MenuIconCache.getInstance().clear();
        getInstance().elapsedTicks = 0;
        getInstance().timerA = 0;
        getInstance().timerLimit = 0;
        getInstance().finished = false;
    }

    public final void leave() {
        UiNode.setContext((NpcSprite) null);
        currentScreen = null;
        PacketRouter.getPlayerState().clear();
        WidgetStack.getInstance().clear();
        AudioManager.getInstance().setPanel((ButtonRow) null);
    }

    /**
     * True only while the current screen is an IntroScreen; a null or any other screen gives
     * false.
     */
    public final boolean isAttacking() {
        if (currentScreen == null) return false;
        if (currentScreen instanceof IntroScreen) return true;
        return false;
    }
}
