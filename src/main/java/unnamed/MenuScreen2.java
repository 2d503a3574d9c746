/*
 * Menu list that stores a loaded "quit" image on the title screen and paints each item as a panel
 * showing one 12-pixel strip of it, with the cursor's item in a different colour.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MenuScreen2 extends PagedList {
   private TitleScreen menu;

   public MenuScreen2(TitleScreen menu) {
      this.menu = menu;
      TitleScreen.setBackgroundImage(menu, UiAssets.loadUiImage("quit"));
      this.configure(4, 0, 0, 25, 4, true, false, false);
   }

   public final void paint(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int y = 92;
      UiRenderer.drawPanel(g, 54, 92, 131, 130, 5325914);
      y = 105;

      for(int ix = 0; ix < this.itemCount; ++ix) {
         int color = 3285309;
         if (ix == this.cursor) {
            color = 7232632;
         }

         UiAssets.drawPanel(g, 60, y, 120, 21, color);
         g.setClip((GameConfig.screenWidth - TitleScreen.getBackgroundImage(this.menu).getWidth()) / 2, y + 5, 112, 12);
         // Drawing the image ix*12 pixels higher puts strip ix in the clip window; item 2 shows
         // image rows 24 to 35.
         g.drawImage(TitleScreen.getBackgroundImage(this.menu), GameConfig.screenWidth / 2 + 1, y + 5 - ix * 12, 17);
         y += this.itemHeight;
      }

   }
}
