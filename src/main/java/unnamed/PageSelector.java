/*
 * Inventory grid for PagedMenu that splits items into pages of 42, taking UiRenderer's selected
 * index as the current page. Its key handler stops moves that would cross a page edge and
 * otherwise defers to the parent grid. It tints toggled cells, shades slots past the owner's
 * total, and shows a price or money display in mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class PageSelector extends FramedPanel
{
    private PagedMenu owner;
	
	public PageSelector(PagedMenu owner, Inventory source, boolean continuous)
	{
		super(source, true);
		this.owner = owner;
	}
	
	public final Result handleKey(int key)
    {
        // Page-edge rules apply only when items exceed one page; page p spans indexes p*42 to
        // p*42+41.
        if (this.count > 42)
        {
            if (key == 3)
            {
                /* Si estoy en el borde superior
                 * y no estoy en la primera pagina
                 */
                if (UiRenderer.getSelectedIndex() > 0 && 
                	(this.cursor - this.cols < (UiRenderer.getSelectedIndex() * 42)))
                {
					this.owner.getPager().setVisible(false);
					this.owner.markDone(true);
					
                    return new Result(2);
                }
            }
            else if (key == 1)
            {
                /* Si estoy en el borde inferior
                 * y no estoy en la ultima pagina
                 */
                if (UiRenderer.getSelectedIndex() + 1 < this.owner.getPageCount() && 
                	(this.cursor + this.cols >= (UiRenderer.getSelectedIndex() * 42) + 42))
                {
                    // Down past the page end is swallowed without moving, as are left from a
                    // page's first cell and right from its last.
                    return new Result(2);
                }
            }
            else if (key == 0)
            {
                if (UiRenderer.getSelectedIndex() > 0)
                {
                    int expectedIndex = UiRenderer.getSelectedIndex() * 42;
                    
					if (this.cursor == expectedIndex)
						return new Result(2);
                }
            }
            else if (key == 2)
            {
                if (UiRenderer.getSelectedIndex() + 1 < this.owner.getPageCount())
                {
                    int expectedIndex = (UiRenderer.getSelectedIndex() + 1) * 42;
                    
					if (this.cursor + 1 == expectedIndex)
						return new Result(2);
                }
            }
        }

        return super.handleKey(key);
    }
	
	/**
	 * True when the first visible cell is not at the start of a page.
	 */
	public final boolean hasNext()
	{
		if (this.count > 0)
		{
			int page;
			if ((page = this.offset % 42) > 0)
				return true;
		}
		return false;
	}
	
	public final boolean hasPrevious()
	{
		if (this.count > 0)
		{
			int page;
			// True when the visible window, offset%42 plus rows*cols cells, ends before the next
			// page boundary.
			if ((page = this.offset % 42) + (this.rows * this.cols) < 42)
				return true;
		}
		return false;
	}
	
	/**
	 * Slots below the owner's total use region 8 and later slots region 13.
	 */
	public final void drawBackground(Graphics g, int index, int x, int y)
    { UiAssets.getItemsBox().drawRegion(g, x, y, (index < this.owner.getTotal()) ? 8 : 13); }
	
	protected final void paintCursor(Graphics g)
    {
        if (this.count > 0)
        {
            for (int i=0; i<this.toggles.length; i++)
            {
                // Only toggled cells inside the visible window are tinted, with a 26x26 box at
                // their cell.
                if (this.toggles[i] == 1 && i >= this.offset && i < this.offset + (this.rows * this.cols))
                {
                    int page = i % (this.owner.getPager().rows * this.owner.getPager().cols),
                        row = (i - this.offset) / this.cols,
                        col = page % this.cols,
                        screenX = this.originX + (col * this.cellW),
                        screenY = this.originY + (row * this.cellH);

                    UiRenderer.fillTranslucentRect(g, screenX, screenY, 26, 26, 0x99FF, 127);
                }
            }

            if (this.cursor < this.count)
            {
                int row = (this.cursor - this.offset) / this.cols,
                    col = this.cursor % this.cols,
                    screenX = this.originX + (col * this.cellW),
                    screenY = this.originY + (row * this.cellH);
				
                this.cellPainter.drawLabel(g, this.cursor, screenX, screenY);
            }
        }
    }
	
	protected final void paintBackground(Graphics g)
	{
		// TextRenderer.style picks the price tag at screen center or the money bar.
		if (this.owner.getMode() == 2)
		{
			if (TextRenderer.style == 1)
				TextRenderer.drawPriceTag(g, GameConfig.screenCenterX);
			else
				TextRenderer.drawMoneyBar(g);
		}
		else
			super.paintBackground(g);
	}
}
