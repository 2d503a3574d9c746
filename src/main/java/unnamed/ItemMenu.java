/*
 * ItemMenu is a fixed five-row chooser shown for a DialogScene: init sets its geometry and cursor,
 * and paint draws a titled panel whose rows show the owner's player mapping names, with the cursor
 * row highlighted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemMenu extends PagedList {
    private DialogScene owner;

    public ItemMenu(DialogScene dialogScene) {
        this.owner = dialogScene;
    }

    /**
     * Every value is fixed: five rows of 20 pixels on a 100-pixel page, cursor and top at 0,
     * wrapping on, paging and scrollbar off.
     */
    public final void init(short itemCount, int pageItemCount, int itemHeight, int pageHeight, short topIndexFromPos, boolean visibleRequest, boolean forceVisible, boolean reinitIfSame) {
        this.x = 0;
        this.y = 0;
        this.itemHeight = 20;
        this.topIndex = 0;
        this.cursor = 0;
        this.itemCount = 5;
        this.pageSize = 5;
        this.pageHeight = 100;
        this.wrapAround = true;
        this.paged = false;
        this.showScrollbar = false;
    }

    public final void paint(Graphics g) {
        UiAssets.drawFilledPanel(g, 24, 48, 193, 200, 0, 178);
        GraphicsUtil.drawString(g, UiMessages.choosePosition, 89, 60, 16777215);
        // Rows step 25 pixels from y 90, and row i shows mappingNames[i + 1] in brackets, so that
        // array needs at least six entries.
        for (int i = 0; i < 5; i++) {
            if (i == this.cursor) {
                UiAssets.drawPanel(g, 44, 90 + (i * 25), 144, 20, 6311019);
            } else {
                UiAssets.drawPanel(g, 44, 90 + (i * 25), 144, 20, 4338246);
            }
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append(new StringBuffer("[").append(DialogScene.getPlayer(this.owner).mappingNames[i + 1]).append("]").toString());
            GraphicsUtil.drawStringClipped(g, stringBuffer.toString(), GameConfig.screenCenterX, 92 + (i * 25), 17, 16777215);
        }
    }
}
