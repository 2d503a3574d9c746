/*
 * A singleton overlay showing one or more centred lines of outlined text near the top of the
 * screen. showLines records the start time and turns auto-hide back on. draw then hides the box
 * once more than 3000 ms have passed, unless setAutoHide(false) is called after showing. hide
 * turns it off at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class NoticeBox {
   private static NoticeBox instance;
   private boolean visible;
   private String[] lines;
   private long startTime;
   private static boolean autoHide = true;

   public static final NoticeBox getInstance() {
      if(instance == null) {
         instance = new NoticeBox();
      }

      return instance;
   }

   private NoticeBox() {
   }

   public final void show(String line) {
      this.showLines(new String[] {line});
   }

   public final void showLines(String[] lines) {
      this.lines = lines;
      this.startTime = System.currentTimeMillis();
      this.visible = true;
      autoHide = true;
   }

   public final void hide() {
      this.visible = false;
   }

   public static void setAutoHide(boolean enabled) {
      autoHide = enabled;
   }

   public final void draw(Graphics g) {
      if(this.visible && this.lines.length > 0) {
         GraphicsUtil.clipToScreen(g);
         byte anchor = 17;
         int count = this.lines.length;

         for(int i = 0; i < count; ++i) {
            if(this.lines.length > 1) {
               // With several lines, the last line sits at y 50 and earlier lines sit one font
               // height lower each; with height 10 and three lines, the lines land at 70, 60 and
               // 50.
               UiRenderer.drawOutlinedText(g, this.lines[i], 0, GameConfig.screenWidth / 2, 50 - (i + 1 - this.lines.length) * Utils.fontHeight, 12713905, 15746, anchor);
            } else {
               UiRenderer.drawOutlinedText(g, this.lines[i], 0, GameConfig.screenWidth / 2, 50 - i * Utils.fontHeight, 12713905, 15746, anchor);
            }
         }

         if(autoHide && System.currentTimeMillis() - this.startTime > 3000L) {
            this.visible = false;
         }

      }
   }
}
