package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuScreen2 extends ListBase {
   private TitleScreen menu;

   public MenuScreen2(TitleScreen menu) {
      this.menu = menu;
      TitleScreen.setBackgroundImage(menu, Cursor.loadUiImage("quit"));
      this.configure(4, 0, 0, 25, 4, true, false, false);
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, Config2.screenWidth, Config2.screenHeight);
      int y = 92;
      DisplayUtil.drawPanel(g, 54, 92, 131, 130, 5325914);
      y = 105;

      for(int ix = 0; ix < this.itemCount; ++ix) {
         int color = 3285309;
         if (ix == this.cursor) {
            color = 7232632;
         }

         Cursor.drawPanel(g, 60, y, 120, 21, color);
         g.setClip((Config2.screenWidth - TitleScreen.getBackgroundImage(this.menu).getWidth()) / 2, y + 5, 112, 12);
         g.drawImage(TitleScreen.getBackgroundImage(this.menu), Config2.screenWidth / 2 + 1, y + 5 - ix * 12, 17);
         y += this.itemHeight;
      }

   }
}
