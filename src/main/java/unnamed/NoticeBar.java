/*
 * Keeps a queue of Dialogs and two flags, and shows a blinking badge while any of them is set.
 * handleAction with action 10 consumes one thing per call. The oldest queued dialog goes to
 * EffectManager; if the queue is empty, pending opens SlotMenu at slot 4; otherwise hidden opens
 * it at slot 3. Each case clears what it used. A single shared instance is created on first use.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class NoticeBar {
    private static NoticeBar instance;
    private boolean hidden;
    private boolean pending;
    /**
     * Oldest dialog is at index 0; handleAction and paintBadge both look only at that head.
     */
    private Vector queue = new Vector(4, 1);
    private SpriteSheet icon;
    private byte frame;

    public static final NoticeBar getInstance() {
        if (instance == null) {
            instance = new NoticeBar();
        }
        return instance;
    }

    private NoticeBar() {
        NoticeBar self = this;
        // A fresh instance has no icon yet, so the sprite sheet is always built here.
        if (this.icon == null) {
            self.icon = new SpriteSheet();
            self.icon.image = UiAssets.loadUiImage("notice");

            // Three regions; their first entries 0, 15 and 34 each equal the previous first entry
            // plus the previous third entry (15, then 19).
            short[][] regions = new short[3][];
            short[] row0 = new short[4];
            row0[2] = 15;
            row0[3] = 21;
            regions[0] = row0;
            short[] row1 = new short[4];
            row1[0] = 15;
            row1[2] = 19;
            row1[3] = 21;
            regions[1] = row1;
            short[] row2 = new short[4];
            row2[0] = 34;
            row2[2] = 20;
            row2[3] = 21;
            regions[2] = row2;
            short[][] regionsCopy = regions;

            SpriteSheet icon2 = self.icon;
            short[][] regionsFinal = regionsCopy;
            SpriteSheet sheet = icon2;
            sheet.regions = regionsFinal;
        }
    }

    /**
     * Clears both flags and drops every queued dialog without showing it.
     */
    public final void reset() {
        this.hidden = false;
        this.pending = false;
        this.queue.removeAllElements();
    }

    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Returns true when the action was consumed; any action other than 10 returns false with
     * nothing changed.
     */
    public final boolean handleAction(int action) {
        if (action == 10) {
            if (this.queue.size() > 0) {
                Dialog dialog = takeQueued(0);
                this.queue.removeElementAt(0);
                EffectManager.getInstance().addEffect(dialog);
                return true;
            }
            if (this.pending) {
                AudioManager.getInstance().setState((byte) 2);
                ScreenHost host = BattleState.getInstance();
                SlotMenu menu;
                (menu = SlotMenu.getInstance()).setSelectedSlot((byte) 4);
                SlotMenu.setFocusIndex(action);
                host.pushScreen(menu);
                this.pending = false;
                return true;
            }
            if (this.hidden) {
                AudioManager.getInstance().setState((byte) 2);
                ScreenHost host = BattleState.getInstance();
                SlotMenu menu;
                (menu = SlotMenu.getInstance()).setSelectedSlot((byte) 3);
                SlotMenu.setFocusIndex(action);
                host.pushScreen(menu);
                this.hidden = false;
                return true;
            }
        }
        return false;
    }

    private Dialog takeQueued(int index) {
        return (Dialog) this.queue.elementAt(index);
    }

    public final void enqueue(Dialog dialog) {
        this.queue.addElement(dialog);
    }

    public final void paintBadge(Graphics graphics) {
        // Badge -1 means nothing to show. A head dialog at level 4 gives 2, at level 3 with mode 2
        // or 3 gives 1, and any other head dialog gives 0; with an empty queue, either flag gives
        // 2.
        int badge = -1;
        Dialog dialog;
        if (this.queue.size() > 0) {
            badge = 0;
            if ((dialog = takeQueued(0)).getLevel() == 4) {
                badge = 2;
            }
            if (dialog.getLevel() == 3 && (dialog.getMode() == 3 || dialog.getMode() == 2)) {
                badge = 1;
            }
        } else if (this.pending) {
            badge = 2;
        } else if (this.hidden) {
            badge = 2;
        }
        if (badge != -1) {
            // frame cycles 0 to 5, and the badge is drawn when frame / 2 is nonzero, which is four
            // calls out of every six (frames 2 to 5).
            this.frame++;
            if (this.frame >= 6) {
                this.frame = 0;
            }
            if (this.frame / 2 != 0) {
                int x = GameConfig.screenWidth - 24;
                this.icon.drawRegionFlipped(graphics, x, 68, badge, 17);
            }
        }
    }

    /**
     * Removes only the first queued dialog with level 3 and a mode other than 7, then stops.
     */
    public final void removeByType(byte type) {
        for (int i = 0; i < this.queue.size(); i++) {
            Dialog dialog;
            if ((dialog = takeQueued(i)).getLevel() == 3 && dialog.getMode() != 7) {
                this.queue.removeElementAt(i);
                return;
            }
        }
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }
}
