/*
 * Sets up a dialog-framed scroll list for a RechargeScreen3. init creates the frame, gives the
 * screen a width 20 less than the frame's, derives a row height from the font and passes the
 * layout to configure.
 */
package unnamed;

public final class MenuScreen3 extends ScrollList2 {
    private RechargeScreen3 screen;

    public MenuScreen3(RechargeScreen3 screen) {
        this.screen = screen;
    }

    public final void init(short numItems, boolean wrapped, boolean arrowVisible) {
        this.redraw = true;
        this.box = new DialogFrame();
        RechargeScreen3.setWidth(this.screen, this.box.width - 20);

        int itemHeight;
        if (Utils.fontHeight > 18) {
            this.itemHeight = (byte) (Utils.fontHeight + 6);
        } else {
            this.itemHeight = (byte) (Utils.fontHeight + 8);
        }
        itemHeight = this.itemHeight;

        int listLength = GameConfig.screenWidth - 150;

        // The value after the row height is (screenWidth - 150 - itemHeight) / itemHeight; e.g.
        // width 320 and 26-pixel rows give (170 - 26) / 26 = 5.
        this.configure(numItems, this.box.marginX, 46 + itemHeight, itemHeight, (listLength -
                itemHeight) / itemHeight, true, true, true);
    }
}
