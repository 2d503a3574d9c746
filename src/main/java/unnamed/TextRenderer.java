/*
 * Formats and draws money amounts, splitting a value into three parts by powers of 100 (high,
 * middle, low) and pairing each part with a unit text from UiMessages or a coin sprite frame. The
 * drawing methods place digits through UiRenderer.drawNumber and put the coin at the x it returns
 * plus a 2-px gap. The boxed variants first fill a black 18-px-high rectangle with an outline and
 * right-align their text at 6 px per digit. getWidth predicts the drawn width for the modes
 * drawByType takes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   public static byte style = 0;

   /**
    * Type 0 gives the denomination text of formatNumber, type 1 the star text followed by the
    * plain value; any other type gives null.
    */
   public static String formatByType(int type, int value) {
      String result = null;
      switch(type) {
      case 0:
         result = formatNumber(value);
         break;
      case 1:
         result = String.valueOf(UiMessages.giftCardStar) + value;
      }

      return result;
   }

   public static String formatNumber(int value) {
      StringBuffer sb = new StringBuffer();
      // Splits by 100 twice, e.g. 123456 → low 56, middle 34, high 12, giving "12" gold "34"
      // bronze "56" copper; zero parts are left out, except that 0 still yields "0" with the
      // copper text.
      int low = value % 100;
      int rest = (value - low) / 100;
      int middle = rest % 100;
      int high = (rest - middle) / 100;
      if(high > 0) {
         sb.append(high).append(UiMessages.gold);
      }

      if(middle > 0) {
         sb.append(middle).append(UiMessages.bronze);
      }

      if(low > 0 || low + middle + high == 0) {
         sb.append(low).append(UiMessages.copper);
      }

      return sb.toString();
   }

   public static void drawPriceTag(Graphics g, int offsetX) {
      int amount = Battlefield.getInstance().getPlayer().getGiftMoney();
      int bottomOffset = -28;
      byte offset = 20;
      int boxW = 60;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int boxX = offsetX + offset;
      // The box top sits 63 px above the bottom edge (35 plus the -28 offset), and the text is
      // right-aligned assuming 6 px per digit plus 15 px for the gap and coin.
      int boxY = GameConfig.screenHeight - 35 + bottomOffset;
      g.setColor(0);
      g.fillRect(boxX, boxY, boxW, 18);
      g.setColor(4611153);
      g.drawRect(boxX, boxY, boxW, 18);
      int textX = boxX + boxW - (Utils.digitCount(amount) * 6 + 15);
      int textY = boxY + 5;
      int x = UiRenderer.drawNumber(g, 0, amount, textX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, x, textY, 3);
   }

   public static void drawMoneyBar(Graphics g) {
      int amount = Battlefield.getInstance().getPlayer().getMoney();
      int bottomOffset = -28;
      byte offset = 0;
      drawWideMoneyBox(g, amount, offset, bottomOffset);
   }

   public static void drawNumber(Graphics g, int amount, int tx, int ty) {
      int textY = ty + 5 + 0;
      int x = UiRenderer.drawNumber(g, 0, amount, tx, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, x, textY, 3);
   }

   /**
    * Same split as formatNumber, drawn with coin frames 0, 1 and 2; a middle or low part from 1 to
    * 9 gets a leading 0 glyph, e.g. 5 shows as 05, while an all-zero amount draws a single 0 with
    * frame 2.
    */
   public static void drawDigits(Graphics g, int amount, int tx, int ty) {
      int x = amount % 100;
      int rest = (amount - x) / 100;
      int y = rest % 100;
      int z = (rest - y) / 100;
      ty = ty + 5 + 0;
      int drawX = tx;
      if(z > 0) {
         drawX = UiRenderer.drawNumber(g, 0, z, tx, ty) + 2;
         UiAssets.getCoinSprite().drawRegion(g, drawX, ty - 1, 0);
         drawX += 12;
      }

      if(y > 0) {
         if(y < 10) {
            drawX = UiRenderer.drawNumber(g, 0, 0, drawX, ty);
         }

         drawX = UiRenderer.drawNumber(g, 0, y, drawX, ty) + 2;
         UiAssets.getCoinSprite().drawRegion(g, drawX, ty - 1, 1);
         drawX += 12;
      }

      if(x > 0 || x + y + z == 0) {
         if(x < 10 && x > 0) {
            drawX = UiRenderer.drawNumber(g, 0, 0, drawX, ty);
         }

         drawX = UiRenderer.drawNumber(g, 0, x, drawX, ty) + 2;
         UiAssets.getCoinSprite().drawRegion(g, drawX, ty - 1, 2);
      }

   }

   public static void drawBoxedNumber(Graphics g, int number, int tX, int tY, int fontImg) {
      int textY = tY + 5 + 0;
      int x = UiRenderer.drawNumber(g, 0, number, tX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, x, textY, fontImg);
   }

   public static void drawPriceBox(Graphics g, int number, int tX, int tY, int reserved, int fontImg) {
      int boxW = 60;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(0);
      g.fillRect(tX, tY, boxW, 18);
      g.setColor(4611153);
      g.drawRect(tX, tY, boxW, 18);
      int textX = tX + boxW - (Utils.digitCount(number) * 6 + 15);
      int textY = tY + 5 + 0;
      int x = UiRenderer.drawNumber(g, 0, number, textX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, x, textY, fontImg);
   }

   public static void drawWideMoneyBox(Graphics g, int number, int offsetX, int offsetY) {
      int boxW = 126;
      // The right edge is 20 px from the screen edge. All three parts are drawn even when zero,
      // the lower two padded to two digits; textX right-aligns them: (4 + top digits) * 6 px of
      // digits, 6 px for three 2-px gaps and 36 px for three 12-px coin steps.
      int x = GameConfig.screenWidth - 20 - 126 + offsetX;
      int y = GameConfig.screenHeight - 35 + offsetY;
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int z = number % 100;
      int rest = (number - z) / 100;
      int middle = rest % 100;
      int top = (rest - middle) / 100;
      g.setColor(0);
      g.fillRect(x, y, boxW, 18);
      g.setColor(4611153);
      g.drawRect(x, y, boxW, 18);
      int textX = x + boxW - ((4 + Utils.digitCount(top)) * 6 + 6 + 36);
      int textY = y + 5;
      int imgX = UiRenderer.drawNumber(g, 0, top, textX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, imgX, textY - 1, 0);
      imgX += 12;
      if(middle < 10) {
         imgX = UiRenderer.drawNumber(g, 0, 0, imgX, textY);
      }

      imgX = UiRenderer.drawNumber(g, 0, middle, imgX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, imgX, textY - 1, 1);
      imgX += 12;
      if(z < 10) {
         imgX = UiRenderer.drawNumber(g, 0, 0, imgX, textY);
      }

      imgX = UiRenderer.drawNumber(g, 0, z, imgX, textY) + 2;
      UiAssets.getCoinSprite().drawRegion(g, imgX, textY - 1, 2);
   }

   /**
    * In mode 0 each nonzero lower part is 24 px (two 6-px digits, a 2-px gap, a 10-px coin), the
    * top part its digits * 6 + 12, and an all-zero amount 24; modes 1 and 3 give digits * 6 + 12,
    * any other mode 0.
    */
   public static int getWidth(byte mode, int number) {
      int width = 0;
      if(mode == 0) {
         int z = number % 100;
         int rest = (number - z) / 100;
         int y = rest % 100;
         int top = (rest - y) / 100;
         if(z + y + top == 0) {
            width = 24;
         } else {
            if(z > 0) {
               width += 24;
            }

            if(y > 0) {
               width += 24;
            }

            if(top > 0) {
               width += Utils.digitCount(top) * 6 + 2 + 10;
            }
         }
      } else if(mode == 1) {
         width = Utils.digitCount(number) * 6 + 2 + 10;
      } else if(mode == 3) {
         width = Utils.digitCount(number) * 6 + 2 + 10;
      }

      return width;
   }

   /**
    * Mode 0 draws the three-part form, 1 a number with coin frame 3, 2 a number with frame 5;
    * other modes draw nothing.
    */
   public static void drawByType(Graphics g, byte mode, int number, int tX, int tY) {
      if(mode == 0) {
         drawDigits(g, number, tX, tY);
      } else if(mode == 1) {
         drawNumber(g, number, tX, tY);
      } else if(mode == 2) {
         int bodyY = tY + 5 + 0;
         int x = UiRenderer.drawNumber(g, 0, number, tX, bodyY) + 2;
         UiAssets.getCoinSprite().drawRegion(g, x, bodyY, 5);
      }

   }
}
