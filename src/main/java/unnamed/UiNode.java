package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base class for all UI screens/panels — forms a doubly-linked
 * chain used to track navigation between stacked screens.
 */
public abstract class UiNode {

    /** Reference to the shared node context */
    protected static NpcSprite context;

    /** Host notified when the bottom screen is closed */
    private ScreenHost listener;

    protected byte layer;

    protected byte priority;

    protected byte zOrder;

    /* ---- Tree navigation ---- */
    protected UiNode prev;
    protected UiNode next;
    /**
     * Not touched by push, pop or forward.
     */
    protected UiNode parent;

    // ---------------------------------------------------------------------
    // Lifecycle callbacks (abstract)
    // ---------------------------------------------------------------------

    /**
     * Called when the screen is pushed.
     */
    public abstract void enter();

    /**
     * Handle hardware key events.
     */
    public abstract void onKey(int keyCode);

    /**
     * Called every frame to advance animations / state.
     */
    public abstract void update();

    /**
     * Render the widget to the provided graphics context.
     */
    public abstract void render(Graphics g);

    // ---------------------------------------------------------------------
    // Optional hooks
    // ---------------------------------------------------------------------

    /**
     * Called when a screen pushed on top of this one is closed.
     */
    public void reset() {
    }

    // ---------------------------------------------------------------------
    // Context management
    // ---------------------------------------------------------------------

    public static void setContext(NpcSprite ctx) {
        context = ctx;
    }

    public static NpcSprite getContext() {
        return context;
    }

    // ---------------------------------------------------------------------
    // Tree navigation
    // ---------------------------------------------------------------------

    /**
     * Push the given child screen onto this one and enter it.
     */
    public final void push(UiNode child) {
        // Any earlier child is replaced without being popped. Links are set before enter, so enter
        // can already see getPrev.
        next = child;
        child.prev = this;
        child.enter();
    }

    /**
     * Close the current screen — detaches it from the screen below and
     * resets that one; without a screen below, the listener is notified.
     */
    public void pop() {
        // The screen below is detached before reset, so it sees next as null. With neither a
        // screen below nor a listener, nothing happens. This node's own next is left unchanged.
        if (prev != null) {
            prev.next = null;
            prev.reset();
            prev = null;
        } else if (listener != null) {
            listener.onCreate();
        }
    }

    public final UiNode getNext() {
        return next;
    }

    public final UiNode getPrev() {
        return prev;
    }

    public final void setParent(UiNode p) {
        parent = p;
    }

    public final void setListener(ScreenHost l) {
        listener = l;
    }

    /**
     * Replaces this screen: the new one is pushed onto the screen below, whose next no longer
     * points here, while this node's prev stays set. At the bottom the listener must be set, since
     * it is not null-checked here.
     */
    public final void forward(UiNode node) {
        if (prev != null) {
            prev.push(node);
        } else {
            listener.pushScreen(node);
        }
    }
}
