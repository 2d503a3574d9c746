/*
 * Grid base that paints its own cells from an Inventory, acting as its own CellRenderer. Items
 * appear in order as cursor2, raised once per paint by PagedGrid, reaches each index. The cursor
 * label is a name banner or an ItemPainter when set. Static helpers size and draw framed captions
 * ending in a number.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SelectableGrid extends PagedGrid implements CellRenderer
{
	protected Inventory source;
	private ItemPainter renderer;
	protected short cursor2 = 0;

	protected SelectableGrid()
	{
	}

	// Implementacion de CellRenderer
	
	public final void drawItem(Graphics g, boolean edgeClear, int index, int x, int y)
	{
		InventoryItem item = this.source.getItem(index);
		boolean flag = false;
		
		if (item != null)
		{
			// Flags the item once the reveal counter reaches its index; cursor2 3 flags items 0 to
			// 3.
			if (this.cursor2 >= index) 
				flag = true;

			item.draw(g, x + 13, y + 13, flag);
		}
		
		// edgeClear is the selected flag from PagedGrid.paint; the marker shows only while
		// visible.
		if (edgeClear & this.visible) // Celda seleccionada
			InventoryItem.drawEmptySlot(g, x, y);
	}
	
	public void drawBackground(Graphics g, int slotRole, int x, int y)
	{
		UiAssets.getItemsBox().drawRegion(g, x, y, 8);
	}
	
	public void drawLabel(Graphics g, int index, int x, int y)
	{
		if (index < this.source.getCount() & this.visible)
		{
			// The label is anchored at the cell's horizontal middle and bottom edge.
			x += this.cellW / 2;
			y += this.cellH;
			
			if (this.renderer == null)
			{
				InventoryItem item = this.source.getItem(index);
				// The item's color becomes the banner text color; the banner shifts left if it
				// would pass screenWidth minus 12.
				BannerBox box = new BannerBox(item.getDisplayName(), x, y, item.getColor(), 204);
				box.paint(g);
			}
			else
				this.renderer.drawItem(g, index, x, y);
		}
	}
	
	// Otros metodos
	
	public static void drawCaptionWithSub(Graphics g, String subtitle, String valuePrefix, byte valueType,
			int valueData, String extra, byte rankIndex, int boxX, int boxY)
	{
		// Box width is the widest of subtitle, prefix plus value, rank line and extra.
		int subW = Utils.font.stringWidth(subtitle),
			valPrefW = Utils.font.stringWidth(valuePrefix),
			valSuffW = TextRenderer.getWidth(valueType, valueData),
			maxW = subW,
			maxW2 = valPrefW + valSuffW;
		
		maxW = Math.max(maxW, maxW2); // Mayor
		
		int subHeightTo = 0;
		
		if (rankIndex > 0)
		{
			subHeightTo = Utils.font.stringWidth(UiMessages.authority + Unit.getRankName(rankIndex) + ")");
			maxW = Math.max(maxW, subHeightTo);
		}
		
		if (extra != null)
		{
			int elementWidth = Utils.font.stringWidth(extra);
			maxW = Math.max(maxW, elementWidth);
		}
		
		int lineCount = 0;
		
		// A rank gives 4 lines: subtitle, rank, extra, value; rank 0 gives 3.
		if (rankIndex > 0)
			lineCount = 4;
		else if (rankIndex == 0)
			lineCount = 3;

		BannerBox box = new BannerBox(lineCount, boxX, boxY, maxW, 204);
		box.paint(g);
		
		box.drawLine(g, subtitle, 0xFFFFFF, 0);
		
		if (rankIndex > 0)
		{
			String countryCode = UiMessages.authority + Unit.getRankName(rankIndex) + ")";
			box.drawLine(g, countryCode, 0xFFFFFF, 1);
			box.drawLine(g, extra, 0xFFFFFF, 2);
		}
		else if (rankIndex == 0)
			box.drawLine(g, extra, 0xFFFFFF, 1);
		
		int lines = lineCount;

		// Valor en la ultima linea
		int valueX = box.getArea().x,
			valueY = box.getArea().y + ((lines - 1) * box.getLineHeight());
			
		GraphicsUtil.clipToScreen(g);
		g.setColor(0xFFFFFF);
		// Anchor 20 is MIDP's TOP|LEFT.
		g.drawString(valuePrefix, valueX, valueY, 20);
		
		valueX += valPrefW;
		
		// Type 0 draws digits, type 1 a number; other types leave only the prefix.
		if (valueType == 0)
			TextRenderer.drawDigits(g, valueData, valueX, valueY);
		else if (valueType == 1)
			TextRenderer.drawNumber(g, valueData, valueX, valueY);
	}
	
	public static void drawCaption(Graphics g, String text, String valuePrefix, byte valueType, int valueData,
			int valueX, int valueY, int boxX)
	{
		int textW = Utils.font.stringWidth(text),
			valPrefW = Utils.font.stringWidth(valuePrefix),
			valSuffW = TextRenderer.getWidth(valueType, valueData),
			width1 = textW,
			width2 = valPrefW + valSuffW;
		
		width1 = Math.max(width1, width2); // Mayor
		
		BannerBox box = new BannerBox(2, valueX, valueY, width1, 204);
		box.paint(g);
		
		// boxX serves as the first line's text color; the value row is the second line.
		box.drawLine(g, text, boxX, 0);
		
		int x = box.getArea().x,
			y = box.getArea().y + box.getLineHeight();
			
		GraphicsUtil.clipToScreen(g);
		g.setColor(0xFFFFFF);
		g.drawString(valuePrefix, x, y, 20);
		
		x += valPrefW;
		
		if (valueType == 0)
			TextRenderer.drawDigits(g, valueData, x, y);
		else if (valueType == 1)
			TextRenderer.drawNumber(g, valueData, x, y);
	}
	
	/* Setters */
	public final void setRenderer(ItemPainter renderer)
	{
		this.renderer = renderer;
	}
}
