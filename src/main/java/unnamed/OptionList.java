/*
 * Draws the text form of DialogScreen as three table rows: a title, a window of wrapped text that
 * scrolls, and a single button. The background matches the mode 2 panel, and owner state is read
 * through DialogScreen's accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class OptionList extends TableLayout {
    private DialogScreen owner;

    /**
     * marker is not read; the package constructor passes 0.
     */
    private OptionList(DialogScreen owner, byte marker) {
        this.owner = owner;
    }

    protected final void paintRow(Graphics g, int rowIndex, int x, int rowY, int rowW, int rowH, int fontHeight) {
        switch(rowIndex) {
            case 0:
                // The title is rankTitleType3 only when groupType is 0 in mode 2; otherwise it is
                // listTitle.
                UiRenderer.drawOutlinedText(g, DialogScreen.getPlayer(this.owner).groupType == 0 && DialogScreen.getMode(this.owner) == 2 ? UiMessages.rankTitleType3 : UiMessages.listTitle, 0, x + rowW / 2, rowY + 1 + rowH / 2 - Utils.fontHeight / 2, 16776960, 0, 17);
                return;
            case 1:
                // Draws scrollLimit lines starting at scrollOffset, with a down arrow below them
                // while more lines remain.
                DialogScreen.getWrappedText(this.owner).paintRange(g, x + 12, rowY + 8, this.owner.scrollOffset, this.owner.scrollLimit, fontHeight, 16777215);
                if (this.owner.scrollOffset + this.owner.scrollLimit < DialogScreen.getWrappedText(this.owner).getLineCount()) {
                    ArrowIndicator.getInstance().drawDownArrow(g, GameConfig.screenCenterX - 3, rowY + this.owner.scrollLimit * fontHeight + 8);
                    return;
                }
                break;
            case 2:
                if (UiAssets.rechargeImage == null) {
                    UiAssets.loadRecharge();
                }

                int btnX = GameConfig.screenWidth - 67 >> 1;
                int btnY = rowY + 20;
                // One highlighted button, clipped to 59 pixels so only the first slice of the
                // recharge image shows.
                UiAssets.drawPanel(g, btnX, btnY, 67, 19, 7232632);
                g.setClip(GameConfig.screenCenterX - 30, btnY + 4, 59, 11);
                g.drawImage(UiAssets.rechargeImage, btnX + 5, btnY + 4 - 129, 20);
        }

    }

    protected final void paintBackground(Graphics g, int x, int y, int width, int height) {
        UiRenderer.fillTranslucentRect(g, x, y, width, height, 6311019, 255);
        GraphicsUtil.drawImageClipped(g, UiAssets.pickBoxImage, x, y, 0, 0, width, this.owner.titleHeight);
        UiRenderer.drawBorderedBox(g, x, y, width, height);
    }

    OptionList(DialogScreen owner) {
        this(owner, (byte)0);
    }
}
