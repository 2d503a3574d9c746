/*
 * Framed inventory panel whose background is a price tag at the screen centre when
 * TextRenderer.style is 1, and a money bar otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends FramedPanel {
    public ItemListPanel(TradeScreen owner, Inventory inv) {
        super(inv, true);
    }
    
    // Background depends on the text style
    protected final void paintBackground(Graphics g) {
        if (TextRenderer.style == 1) {
            TextRenderer.drawPriceTag(g, GameConfig.screenCenterX);
        } else {
            TextRenderer.drawMoneyBar(g);
        }
    }
}
