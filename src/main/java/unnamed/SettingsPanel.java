/*
 * Centered panel with two inputs: a numeric count, then either a second numeric entry or a
 * DateField depending on type. One input is selected at a time and painted as such. Keys are
 * routed by a code read from NodeQueue, and the getters expose both values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SettingsPanel extends Widget {
   private byte selected;
   private byte type;
   private NumericEntry firstList;
   private NumericEntry secondList;
   private DateField thirdList;

   public SettingsPanel(byte type, int firstValue, int maxFirst) {
      this.type = type;
      this.firstList = new NumericEntry();
      this.firstList.startMode(firstValue, maxFirst, (byte)0);
      // Type 0 adds a numeric entry starting at 0 with limit 1000000; any other type uses a
      // DateField, so only one of secondList and thirdList is set.
      if (type == 0) {
         this.secondList = new NumericEntry();
         this.secondList.startMode(0, 1000000, (byte)2);
      } else {
         this.thirdList = new DateField();
      }

   }

   public final void paint(Graphics g) {
      int screenCx = GameConfig.screenCenterX;
      int screenCy = GameConfig.screenCenterY;
      int panelW = 168;
      int panelH = 145;
      int origX = screenCx - panelW / 2;
      int origY = screenCy - panelH / 2;
      UiRenderer.drawPanelFrame(g, origX, origY, panelW, panelH, 3874889, 255);
      int y = origY + 10;
      ConsignScreen2.consignData.drawRegion(g, origX + 18, y, 2);
      y += 2;
      this.firstList.paintFields(g, this.selected == 0, origX, y);
      y += 46;
      ConsignScreen2.consignData.drawRegion(g, origX + 18, y, 3);
      y += 2;
      if (this.type == 0) {
         this.secondList.paintFields(g, this.selected == 1, origX, y);
      } else {
         this.thirdList.paintFields(g, this.selected == 1, origX, y - 10);
      }

      y += 45;
      ConsignScreen2.consignData.drawRegion(g, origX + 18, y, 4);
      UiAssets.drawSlotLeft(g, origX + 9, origY + panelH - 9);
      UiAssets.drawLoginButton(g, origX + panelW - 9, origY + panelH - 9);
   }

   public final byte getKind() {
      return 0;
   }

   public final Result handleKey(int keyCode) {
      if (keyCode != -1) {
         // Navigation is decided by this NodeQueue value, while the raw keyCode is only forwarded
         // to the fields.
         int key = NodeQueue.getHeadPosY();
         if (this.selected == 0) {
            // On the first input, 6 moves selection to the second input; every other code goes to
            // the first field.
            if (key == 6) {
               this.selected = 1;
            } else {
               return this.firstList.handleKey(keyCode);
            }
         } else if (key == 1) {
            this.selected = 0;
         } else if (key == 22) {
            return new Result(1);
         } else if (key != 35) {
            if (this.type == 0) {
               return this.secondList.handleKey(keyCode);
            }
            return this.thirdList.handleKey(keyCode);
         } else if (this.type == 0) {
            // key 35 resets the second field
            this.secondList.setValue(0);
         } else {
            this.thirdList.clearField();
         }
      }

      // Reached after a selection change, a reset, or a keyCode of -1.
      return new Result(2);
   }

   public final int getFirstCount() {
      return this.firstList.getValue();
   }

   public final int getSecondCount() {
      return this.type == 0 ? this.secondList.getValue() : this.thirdList.getValue();
   }
}
