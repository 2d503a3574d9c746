/*
 * A six-row, wrap-around list with fixed screen placement that draws its own row slots and hands
 * each entry's content to the installed ItemPainter. setup must be called to configure the
 * geometry and item count. paint then draws the background, the slot rows with the cursor row
 * highlighted, the visible items, the scroll arrows, and a total/capacity footer taken from
 * SecondaryList.getCurrent().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends PagedList {

    public final void setup(int itemCount) {
        // Origin (28, 54), 32-pixel rows, 6 rows per page, wrap-around cursor, scrolling by single
        // rows, no scrollbar.
        configure(itemCount, 28, 54, 32, 6, true, false, false);
    }

    public final void paint(Graphics g) {
        SpriteSheet spr = UiAssets.newBoxSprite;
        
        // Four scaled regions of the same sprite are layered over one 212x238 area to build the
        // background.
        spr.drawRegionScaled(g, 14, 33, 212, 238, 8, 20);
        spr.drawRegionScaled(g, 14, 33, 212, 238, 9, 24);
        spr.drawRegionScaled(g, 14, 33, 212, 238, 10, 36);
        spr.drawRegionScaled(g, 14, 33, 212, 238, 11, 40);
        
        UiRenderer.drawBorderedBox(g, 9, 26, 223, 251);
        
        // Every one of the pageSize rows gets a slot, even below the last item, so the list keeps
        // a constant shape.
        for (int i = 0; i < this.pageSize; i++) {
            int y = this.y + i * this.itemHeight;
            GraphicsUtil.fillRectClipped(g, this.x, y, 28, 28, 0x030403);
            UiAssets.getItemsBox().drawRegion(g, this.x + 1, y + 1, 8);
            
            int col = 0x32213D;
            // The cursor is an absolute index, so it is compared with the visible row index plus
            // topIndex.
            if (this.itemCount > 0 && this.cursor == i + this.topIndex) {
                col = 0x6E5C78;
            }
            
            // Two overlapping fills give the 155x28 bar one-pixel cut corners.
            GraphicsUtil.fillRectClipped(g, this.x + 31 + 1, y, 153, 28, col);
            GraphicsUtil.fillRectClipped(g, this.x + 31, y + 1, 155, 26, col);
            
            if (this.itemCount > 0 && this.cursor == i + this.topIndex) {
                UiAssets.drawItemsBoxAnim(g, this.x - 1, y - 1, 188, 30);
            }
        }
        
        // The total is recalculated on every paint, before the empty check, so the footer values
        // are current.
        SecondaryList.getCurrent().recalculateTotal();
        
        if (this.itemCount <= 0) {
            return;
        }
        
        for (int i = this.topIndex; i < this.topIndex + this.pageSize && i < this.itemCount; i++) {
            g.setColor(0xFFFFFF);
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            if (this.itemPainter != null) {
                // The +14 passes the vertical middle of the 28-pixel slot, not the row's top.
                this.itemPainter.drawItem(g, i, this.x, this.y + (i - this.topIndex) * this.itemHeight + 14);
            }
        }
        
        if (canScrollUp()) {
            UiAssets.drawDirArrow(g, (byte) 0, GameConfig.screenCenterX, this.y - 8);
        }
        if (canScrollDown()) {
            UiAssets.drawDirArrow(g, (byte) 1, GameConfig.screenCenterX, this.y + this.itemHeight * this.pageSize + 2);
        }
        
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Example: pageSize 6 and itemHeight 32 put the total/capacity footer at y + 192 + 14.
        UiRenderer.drawDividedNumber(g, (byte) 0, 
            SecondaryList.getCurrent().getTotal(), 
            SecondaryList.getCurrent().getCapacity(), 
            GameConfig.screenCenterX - 6, 
            this.y + this.pageSize * this.itemHeight + 14);
    }
}
