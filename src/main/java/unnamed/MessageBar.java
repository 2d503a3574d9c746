/*
 * A singleton strip of scrolling messages. add places each new entry below the last one, or at
 * least at bottomLimit, so the entry starts just below the clipped window. update moves every
 * entry up one pixel per call, or two when the frame took over 90 ms. An entry is removed once it
 * is fully above the window, but a lone entry that reaches the top waits there for its lifeTime
 * updates. Each offsetY is measured from the window top y, and draw clips painting to that window.
 */
package unnamed;

import com.evrabex.GameLoop;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class MessageBar {
   private static MessageBar instance;
   private Vector entries = new Vector(5, 3);
   private int x;
   private int y;
   private int width;
   private int bottomLimit;
   private int lineHeight = Utils.fontHeight;

   public static final MessageBar getInstance() {
      if(instance == null) {
         instance = new MessageBar();
      }

      return instance;
   }

   private MessageBar() {
      this.width = GameConfig.screenWidth - 9;
      // The window is two text lines high, and y puts its bottom edge 38 pixels above the screen
      // bottom.
      this.bottomLimit = this.lineHeight << 1;
      this.x = 5;
      this.y = GameConfig.screenHeight - 38 - this.bottomLimit;
   }

   public final void clear() {
      this.entries.removeAllElements();
   }

   /**
    * Removes every entry whose message has the given kind and repacks the entries after it, each 2
    * pixels below the previous one. Repacking starts from the removed entry's own offset, or 0
    * when it was first. i is decremented so the entry that slid into the freed slot is checked
    * too.
    */
   public final void addNotice(byte kind) {
      int i = 0;

      while(i < this.entries.size()) {
         MessageBarEntry entry;
         if((entry = this.getEntry(i)).message.getKind() == kind) {
            int removed = i;
            int offset = removed == 0?0:this.getEntry(removed).offsetY;
            this.entries.removeElementAt(removed);

            // shift the remaining entries up into the freed space
            for(int j = removed; j < this.entries.size(); ++j) {
               MessageBarEntry next;
               (next = this.getEntry(j)).offsetY = offset;
               offset += next.getHeight() + 2;
            }

            --i;
         }

         ++i;
      }

   }

   public final void add(MenuItem item) {
      MessageBarEntry entry;
      (entry = new MessageBarEntry(this)).lifeTime = 15;
      entry.message = item;
      int offset;
      if(this.entries.size() > 0) {
         MessageBarEntry last;
         // With the last entry at offset 10 and two lines of height 12, the next offset is 10 + 24
         // + 2 = 36, used only when it exceeds bottomLimit.
         int below = (last = this.getEntry(this.entries.size() - 1)).offsetY + last.getHeight() + 2;
         offset = below > this.bottomLimit?below:this.bottomLimit;
      } else {
         offset = this.bottomLimit;
      }

      entry.offsetY = offset;
      this.entries.addElement(entry);
   }

   private MessageBarEntry getEntry(int index) {
      return (MessageBarEntry)this.entries.elementAt(index);
   }

   static int getLineHeight(MessageBar bar) {
      return bar.lineHeight;
   }

   public final void update() {
      int i = 0;

      while(i < this.entries.size()) {
         MessageBarEntry entry;
         // A single entry that has reached offset 0 holds there and spends one lifeTime per
         // update; once lifeTime is 0 it scrolls away.
         if((entry = this.getEntry(i)).offsetY >= 0 && entry.offsetY - 1 < 0 && this.entries.size() == 1 && entry.lifeTime > 0) {
            entry.offsetY = 0;
            --entry.lifeTime;
            break;
         }

         --entry.offsetY;
         if(GameLoop.frameDelta > 90L) {
            --entry.offsetY;
         }

         // An entry goes once its bottom edge is above the window top.
         if(entry.offsetY < 0 && entry.getHeight() + entry.offsetY < 0) {
            this.entries.removeElementAt(i);
         }

         ++i;
      }

      // Past ten entries, the oldest is dropped and every offset is shifted so that the new first
      // entry sits at 0.
      if(this.entries.size() > 10) {
         this.entries.removeElementAt(0);
         int firstOffset = this.getEntry(0).offsetY;

         for(i = this.entries.size() - 1; i >= 0; --i) {
            this.getEntry(i).offsetY -= firstOffset;
         }
      }

   }

   /**
    * Backs the window with a fill 4 pixels taller above and below it. Entries are painted in order
    * until one reaches past the window bottom, since later entries lie further down.
    */
   public final void draw(Graphics g) {
      if(this.entries.size() > 0) {
         UiAssets.drawAlphaFill(g, 0, this.y - 4, GameConfig.screenWidth, this.bottomLimit + 8);
         g.setClip(this.x, this.y, this.width, this.bottomLimit);

         for(int i = 0; i < this.entries.size(); ++i) {
            MessageBarEntry entry;
            int offset = (entry = this.getEntry(i)).offsetY;
            RichText label = entry.message.getLabel();
            int rowHeight = entry.message.getRowHeight();
            label.paintRange(g, this.x, this.y + offset, 0, label.getLineCount(), this.lineHeight, rowHeight);
            if(offset + entry.getHeight() > this.bottomLimit) {
               break;
            }
         }
      }

   }

   /**
    * Draws only kind-4 messages, in a window 38 pixels lower; the fill and clip are set only when
    * at least one such entry exists.
    */
   public final void drawSpecial(Graphics g) {
      if(this.entries.size() > 0) {
         int found = 0;

         for(int i = 0; i < this.entries.size(); ++i) {
            MessageBarEntry entry;
            if((entry = this.getEntry(i)).message.getKind() == 4) {
               ++found;
               break;
            }
         }

         if(found > 0) {
            UiAssets.drawAlphaFill(g, 0, this.y - 4 + 38, GameConfig.screenWidth, this.bottomLimit + 8);
            g.setClip(this.x, this.y + 38, this.width, this.bottomLimit);
         }

         for(int i = 0; i < this.entries.size(); ++i) {
            MessageBarEntry entry;
            if((entry = this.getEntry(i)).message.getKind() == 4) {
               int offset = entry.offsetY;
               RichText label = entry.message.getLabel();
               int rowHeight = entry.message.getRowHeight();
               label.paintRange(g, this.x, this.y + offset + 38, 0, label.getLineCount(), this.lineHeight, rowHeight);
               if(offset + entry.getHeight() > this.bottomLimit) {
                  break;
               }
            }
         }
      }

   }

   public final int getWidth() {
      return this.width;
   }
}
