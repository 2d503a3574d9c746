/*
 * Scrollable grid holding a cursor, an item count and the index of the first visible cell. Keys
 * move the cursor by one cell or one row, then clampOffset scrolls the view by at most one row to
 * keep it shown. Painting asks the CellRenderer for every slot's background, then each visible
 * item, then the cursor label, which subclasses can replace.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents a grid of items
 */
public class PagedGrid extends Widget
{
	// Selected element
	protected int cursor;
	
	// Index of the first visible cell
	protected int offset;
	
	// Number of items
	protected int count;
	
	// Quantity of Rows and Columns
	protected int rows;
	protected int cols;
	
	// Cell dimensions
	protected int cellW;
	protected int cellH;

	// Destination in screen coordinates
	protected int originX;
	protected int originY;

	// Drawing interface
	protected CellRenderer cellPainter;
	
	// Getters
	public final int getOffset()
	{ return this.offset; }

	// Setters
	public final void setOffset(int value)
	{ this.offset = value; }

	// Methods

	public final void configure(int originX, int originY, int cellW, int cellH, int rows, int cols, int totalCells)
	{
		// Resets view and cursor to the first cell; paint also needs a painter from
		// setCellPainter.
		this.originX = originX;
		this.originY = originY;
		this.cellW = cellW;
		this.cellH = cellH;
		this.rows = rows;
		this.cols = cols;
		this.count = totalCells;
		
		this.offset = 0;
		this.cursor = 0;
	}
	
	/**
	 * Returns the cursor's row, e.g. cursor 9 with 4 columns gives 2.
	 */
	public final int getPage()
	{ return this.cursor / this.cols; }
	
	public Result handleKey(int keyCode)
	{
		// Keys 21 and 5 give code 0 with value 97 only when items exist; with none they end at
		// code 2. Key 22 returns code 1 at once, skipping clampOffset.
		if (keyCode == 21 || keyCode == 5)
		{
            if (this.count > 0)
                return new Result(0, 97);
		}
        else if (keyCode == 22)
            return new Result(1);
		else if (keyCode == 3)
		{
			// Fila anterior
            if ((this.cursor - this.cols) >= 0)
                this.cursor -= this.cols;
        }
        else if (keyCode == 1)
        {
			// Fila siguiente
            if ((this.cursor / this.cols) < (this.count / this.cols))
            {
                this.cursor += this.cols;
                if (this.cursor > this.count - 1)
                    this.cursor = this.count - 1;
            }
        }
        else if (keyCode == 0)
		{
			// Joy <
			if (this.cursor > 0)
				this.cursor--;
		}
		else if (keyCode == 2)
		{
			// Joy >
			if (this.cursor + 1 < this.count)
				this.cursor++;
		}
		
		this.clampOffset();
		return new Result(2);
	}
	
	public final void removeItem()
	{
        // If the cursor was on the dropped last item it steps back one. Emptying a one-item grid
        // leaves cursor -1, which setCount resets to 0 on the next add.
        if (this.count > 0)
        {
            this.count--;
            if (this.cursor >= this.count)
            {
                this.cursor--;
                this.clampOffset();
            }
        }
    }
	
	public final void setCount(int count)
	{
		// Count moves by exactly one toward the target per call, whatever the gap.
		if (count < this.count)
			this.removeItem();
		else if (count > this.count)
		{
			this.count++;
			if (this.cursor == -1)
				this.cursor = 0;
		}
	}
	
	private void clampOffset()
	{
		if (this.count > 0)
		{
			// Ajustes de render
			if (this.cursor < this.offset)	// Quiero subir una fila
				this.offset -= this.cols;
			else if (this.cursor - this.offset >= this.rows * this.cols) // Quiero bajar una fila
				this.offset += this.cols;
		}
	}
	
	public void paint(Graphics g)
	{
		// Fondo de las celdas
		for (int slot = this.offset, y = 0; y < this.rows; y++)
		{
			int screenY = this.originY + (y * this.cellH);
			
			for (int x = 0; x < this.cols; x++)
			{
				int screenX = this.originX + (x * this.cellW);

				this.cellPainter.drawBackground(g, slot, screenX, screenY);
				slot++;
			}
		}

		if (this.count > 0)
		{
			// Solo si hay items
			for (int i = this.offset, end = this.offset + (this.rows * this.cols); (i < end) & (i < this.count); i++)
			{
				int row = (i - this.offset) / this.cols,
					col = i % this.cols,
					screenX = this.originX + (col * this.cellW),
					screenY = this.originY + (row * this.cellH);

				this.cellPainter.drawItem(g, i == this.cursor, i, screenX, screenY);
			}
			
			// Each paint with items raises the painter's cursor2 by one; SelectableGrid.drawItem
			// compares it to each index to reveal items over successive frames.
			if (this.cellPainter instanceof SelectableGrid)
			{
				SelectableGrid grid = (SelectableGrid)this.cellPainter;
				grid.cursor2++;
			}
		}
		
		this.paintCursor(g);
	}
	
	protected void paintCursor(Graphics g)
	{
		if (this.count > 0 && this.cursor < this.count)
		{
			int row = (this.cursor - this.offset) / this.cols,
				col = this.cursor % this.cols,
				screenX = this.originX + (col * this.cellW), 
				screenY = this.originY + (row * this.cellH);

			this.cellPainter.drawLabel(g, this.cursor, screenX, screenY);
		}
	}

	// Getters
	public final int getCursor()
	{ return this.cursor; }

	/**
	 * cols times cellW, the grid's pixel width.
	 */
	public final int getCellCount()
	{ return this.cols * this.cellW; }

	public final int getHeight()
	{ return this.rows * this.cellH; }

	public final int getOriginX()
	{ return this.originX; }

	public final int getOriginY()
	{ return this.originY; }

	// Setters
	public final void setCellPainter(CellRenderer renderer)
	{
		this.cellPainter = renderer;
	}

	// Implementation
	public final byte getKind()
	{
		return 3;
	}

	public final int getItemCount()
	{
		return this.count;
	}

	public boolean hasPrevious()
	{
		if (this.count > 0 && this.offset > 0)
			return true;
		return false;
	}

	public boolean hasNext()
	{
		if (this.count > 0 && this.offset + (this.rows * this.cols) < this.count)
			return true;
		return false;
	}
	
	public final void setCursorPosition(int newCursor)
	{
		this.cursor = newCursor;
		// Scrolls one row at most, so a far jump leaves the cursor outside the window.
		this.clampOffset();
	}

	public final int getRows()
	{ return this.rows; }

	public final int getCols()
	{ return this.cols; }
}
