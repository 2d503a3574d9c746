package unnamed;

/**
 * 把 BattleScreen 的 popup 设置为 null。
 */
public final class ClearTargetAction extends ScreenHost {
    /**
     * Clears the battle screen popup as soon as this host is created.
     */
    public final void onCreate() {
        BattleScreen.getInstance().popup = null;
    }
}
