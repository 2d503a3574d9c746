/*
 * A singleton queue of ScrollingNotice objects that starts them one after another and draws them
 * inside a clipped band. On each update() the head notice is started if it is not yet started;
 * otherwise it moves up a pixel and is removed once past ScrollingNotice.topLimit. Each later
 * notice starts when the one before it has risen more than a font height, and started ones call
 * stepExpired each update. count is changed with every add, removal and reset.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class NoticeQueue {
    private Vector items = new Vector(3, 1);
    private byte count;
    private static NoticeQueue instance;

    public static final NoticeQueue getInstance() {
        if (instance == null)
            instance = new NoticeQueue();

        return instance;
    }

    public final void reset() {
        this.count = 0;
        this.items.removeAllElements();
    }

    public final void update() {
        if (this.count > 0) {
            ScrollingNotice first;
            // The head has no predecessor, so it starts on the first update after it becomes head.
            if (!(first = (ScrollingNotice) this.items.elementAt(0)).isDone()) {
                first.finish();
            } else if (first.stepExpired()) {
                this.items.removeElementAt(0);
                this.count = (byte) (this.count - 1);
            }

            // a notice starts moving once the one before it has risen far enough
            for (int i = 1; i < this.items.size(); i++) {
                ScrollingNotice current;
                if (!(current = (ScrollingNotice) this.items.elementAt(i)).isDone()) {
                    ScrollingNotice previous;
                    // isRising is true once the previous notice is more than a font height above
                    // 110, which spaces the notices at least one line apart.
                    if ((previous = (ScrollingNotice) this.items.elementAt(i - 1)).isRising()) {
                        current.finish();
                    }
                } else if (current.stepExpired()) {
                    this.items.removeElementAt(0);
                    this.count = (byte) (this.count - 1);
                    i--;
                }
            }
        }
    }

    public final void add(ScrollingNotice notice) {
        this.items.addElement(notice);
        ++this.count;
    }

    public final void draw(Graphics g) {
        if (this.count > 0) {
            // The clip runs from y 65 with height 110 - topLimit = 45 + font height, for example
            // from 65 to 126 with a 16-pixel font.
            g.setClip(0, 65, GameConfig.screenWidth, 110 - ScrollingNotice.topLimit);
            for (int size = this.items.size(), i = 0; i < size; i++) {
                ScrollingNotice notice;
                // Notices not yet started are skipped, so waiting ones stay hidden.
                if ((notice = (ScrollingNotice) this.items.elementAt(i)).isDone())
                    notice.paint(g);
            }
        }
    }
}
