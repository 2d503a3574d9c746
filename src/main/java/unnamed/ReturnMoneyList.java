/*
 * List for ReturnMoneyScreen; init sizes its rows from the font height and fits as many whole rows
 * as the screen leaves free.
 */
package unnamed;

public final class ReturnMoneyList extends ScrollList2 {
    private ReturnMoneyScreen owner;

    public ReturnMoneyList(ReturnMoneyScreen arg) {
        owner = arg;
    }

    public final void init(short total) {
        redraw = true;
        box = new DialogFrame();
        byte h;
        if (Utils.fontHeight > 18) {
            h = itemHeight = (byte) (Utils.fontHeight + 6);
        } else {
            h = itemHeight = (byte) (Utils.fontHeight + 8);
        }
        // For example, fontHeight 16 gives h 24, and a screen height of 320 leaves 146 pixels, so
        // 146 / 24 gives 6 rows.
        int height = (GameConfig.screenHeight - 100 - h) - 50;
        configure(total, box.marginX, h + 46, h,
                        height / h, true, true, showScrollbar);
    }
}
