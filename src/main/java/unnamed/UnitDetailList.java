/*
 * Panel over an Inventory page for UnitDetailScreen. It draws the owner's item info dialog beside
 * the selection and paints the player's bound money in a framed box at the bottom.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class UnitDetailList extends FramedPanel {
    private UnitDetailScreen owner;

    public UnitDetailList(UnitDetailScreen screen, Inventory inventory, boolean flag) {
        super(inventory, true);
        owner = screen;
    }

    public final void drawLabel(Graphics canvas, int index, int x, int y) {
        // The dialog is drawn only while the owner has one and the panel is visible, 40 pixels
        // below the row.
        if (owner.infoDialog != null && visible) {
            owner.infoDialog.drawDialog(canvas, y + 40);
        }
    }

    // Draws the player's balance in a framed box with a coin icon
    protected final void paintBackground(Graphics canvas) {
        TextRenderer.drawPriceTag(canvas, 142);
        int keepMoney = Battlefield.getInstance().getPlayer().getBoundMoney();
        int boxX = 69 + 20;
        int boxY = GameConfig.screenHeight - 35 - 28;
        canvas.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        canvas.setColor(0);
        canvas.fillRect(boxX, boxY, 60, 18);
        canvas.setColor(4611153);
        canvas.drawRect(boxX, boxY, 60, 18);
        // The number is right-aligned in the 60-pixel box. For example, 1234 has 4 digits, so 149
        // - (24 + 15) gives x 110.
        int numberX = boxX + 60 - (Utils.digitCount(keepMoney) * 6 + 15);
        boxY += 5;
        // drawNumber returns the x where the digits end, and the coin icon goes 2 pixels after it.
        int iconX = UiRenderer.drawNumber(canvas, 0, keepMoney, numberX, boxY) + 2;
        UiAssets.getCoinSprite().drawRegion(canvas, iconX, boxY, 4);
    }
}
