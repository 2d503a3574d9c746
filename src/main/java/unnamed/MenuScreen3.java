package unnamed;

public final class MenuScreen3 extends Widget {
    private Screen screen;

    public MenuScreen3(Screen screen) {
        this.screen = screen;
    }

    public final void init(short numItems, boolean wrapped, boolean arrowVisible) {
        this.redraw = true;
        this.box = new Area();
        Screen.setWidth(this.screen, this.box.width - 20);

        int itemHeight;
        if (Fonts.fontHeight > 18) {
            this.itemHeight = (byte) (Fonts.fontHeight + 6);
        } else {
            this.itemHeight = (byte) (Fonts.fontHeight + 8);
        }
        itemHeight = this.itemHeight;

        int listLength = Config2.screenWidth - 150;

        this.configure(numItems, this.box.marginX, 46 + itemHeight, itemHeight, (listLength -
                itemHeight) / itemHeight, true, true, true);
    }
}
