/*
 * Menu for inventories spread over pages of 42, with two states held in finished. While false, the
 * PageSelector grid takes keys; while true, keys go to UiRenderer.scrollAction to change page or
 * re-enter the grid. Single-page menus skip this and forward keys straight to the grid.
 * PageSelector calls markDone and getPager to leave the grid from a page edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PagedMenu extends Widget
{
    private SpriteFrame[] slots;
    private SpriteFrame[] icons;
    private short total;
    private byte pageCount;
    private boolean finished;
    private FramedPanel pager;
    private byte mode;
	private boolean cyclic;
	
	public final boolean isFinished()
	{
		return this.finished;
	}
	
	public PagedMenu(Inventory inv, boolean taxFlag, short totalItems, byte mode, boolean cyclic)
	{
		this.total = totalItems;

		this.pager = new PageSelector(this, inv, true);
		this.pager.setDrawBackground(taxFlag);
		this.cyclic = cyclic;

		DepotScreen.initLayouts();

		// Ceiling division: 85 items give (85+41)/42 = 3 pages.
		this.pageCount = (byte)((totalItems + 42 - 1) / 42);
		this.mode = mode;

		this.buildSlots();

		// Multi-page menus start in page navigation with the grid hidden; one page starts inside
		// the grid.
		this.finished = this.pageCount > 1;
		this.pager.setVisible(!this.finished);
	}

	public final void reset(Inventory inv, short totalItems)
	{
		this.total = totalItems;
		this.pageCount = (byte)((totalItems + 42 - 1) / 42);

		this.pager.source = inv;

		// The current page is saved before buildSlots and written back after, so rebuilding keeps
		// it.
		byte savedOffset = UiRenderer.getSelectedIndex();
		this.buildSlots();

		UiRenderer.setSelectedIndex(savedOffset);
		this.pager.setVisible(true);
	}

	private void buildSlots()
	{
		this.slots = new SpriteFrame[4];
		this.icons = new SpriteFrame[4];

		int[] layoutIds = null;

		if (this.mode == 0 || this.mode == 2)
			layoutIds = new int[] { 4, 5, 6, 7 };
		else if (this.mode == 1)
			layoutIds = new int[] { 0, 1, 2, 3 };

		for (int i = 0; i < 4; i++)
		{
			// Slots for existing pages use the large sheet, the rest the small one; icons always
			// use the medium sheet.
			SpriteSheet layout = i < this.pageCount ? DepotScreen.layoutLarge : DepotScreen.layoutSmall;
			this.slots[i] = new SpriteFrame(layout, layoutIds[i]);

			this.icons[i] = new SpriteFrame(DepotScreen.layoutMedium, layoutIds[i]);
		}

		UiRenderer.setCount(layoutIds.length);
	}

	public void paint(Graphics g)
	{
		this.pager.paint(g);

		boolean showBoolRow = false,
				showInterface = this.finished && this.pageCount > 1;

		UiRenderer.drawItems(g, this.slots, this.icons, showBoolRow, showInterface && this.visible);
	}

	// Implementacion de Widget

	public final byte getKind()
	{
		return 0;
	}

	public final Result handleKey(int key)
	{
		// With one page there is no navigation state; code 1 from the grid just hides it.
		if (this.pageCount == 1)
		{
			Result r;
			if ((r = this.pager.handleKey(key)).code == 1)
			{
				this.pager.setVisible(false);
			}
			else
			{
				if (!this.cyclic) return r;

				// Solo en cyclic
				if (key == 8 && NodeQueue.getHeadPosY() == 0x33)
					this.pager.toggle(this.pager.getCursor());
			}
			return r;
		}
		else
		{
			if (!this.finished) // Seleccionando items
			{
				// Up from the top row of the current page clears all toggles first; e.g. rows 6,
				// cols 7, cursor 44: 44%42/7 = 0.
				if (key == 3 && this.getPosition() % (this.pager.cols * this.pager.rows) / this.pager.cols <= 0)
				{
					for (int i = 0; i < this.pager.getToggles().length; i++)
						this.pager.getToggles()[i] = 0;
				}

				Result r;
				if ((r = this.pager.handleKey(key)).code == 0)
					return r;
				else if (r.code == 1)
				{
					this.pager.setVisible(false);

					for (int i = 0; i < this.pager.getToggles().length; i++)
						this.pager.getToggles()[i] = 0;

					this.finished = true;
					return new Result(2);
				}

				if (!this.cyclic) return new Result(2);

				// Solo en cyclic
				if (key == 8 && NodeQueue.getHeadPosY() == 0x33)
					this.pager.toggle(this.pager.getCursor());

				return new Result(2);
			}
			else
			{
				Result r;
				// Pasando de pagina
				if (key == 2 && UiRenderer.getSelectedIndex() == this.pageCount - 1)
					return new Result(2);

				r = UiRenderer.scrollAction(key);

				if (r.code == 0)
				{
					// 0x61 and 0x65 re-enter the grid at its first visible cell; 0x65 only when
					// items reach past the current page's start.
					if (r.value == 0x61)
					{
						this.finished = false;
						this.pager.setVisible(true);

						this.pager.setCursorPosition(this.pager.offset);
					}
					else if (r.value == 0x65)
					{
						// Solo si hay items despues del inicio de la pagina actual
						if (this.pager.count > UiRenderer.getSelectedIndex() * 42)
						{
							this.finished = false;
							this.pager.setVisible(true);

							this.pager.setCursorPosition(this.pager.offset);
						}
					}
					else if (r.value == 0x62 || r.value == 0x63)
					{
						// Moves the grid's first visible cell to the start of the newly selected
						// page.
						this.pager.offset = UiRenderer.getSelectedIndex() * 42;
					}

					return new Result(2);
				}
				else if (r.code == 1)
				{
					this.setVisible(false);
					return r;
				}
				else if (key == 3)
				{
					this.setVisible(false);
					return new Result(1);
				}

				return new Result(2);
			}
		}
	}

	public final int getPosition()
	{
		return this.pager.getCursor();
	}

	public final int[] getCells()
	{
		return this.pager.toggles;
	}

	/* Seteadores */
	public final void setPosition(int count)
	{
		// A count past the current page's start goes through setCount one step at a time;
		// otherwise the page is empty, so the count is set directly and an active grid hands over
		// to page navigation.
		if (count > UiRenderer.getSelectedIndex() * 42)
			this.pager.setCount(count);
		else
		{
			this.pager.count = count;
			if (this.pager.isVisible() && !this.finished)
			{
				this.finished = true;
				this.pager.setVisible(false);
			}
		}
	}

	public final void setRenderer(ItemPainter renderer)
	{
		this.pager.setRenderer(renderer);
	}

	public final void setCell(int cell)
	{
		this.pager.setCursorPosition(cell);
	}

	public final void setVisible(boolean visible)
	{
		super.setVisible(visible);

		// Multi-page menus drive the grid's visibility from finished, so only one page shows or
		// hides it here.
		if (this.pageCount == 1)
			this.pager.setVisible(visible);
	}

	final FramedPanel getPager()
	{
		return this.pager;
	}

	final void markDone(boolean done)
	{
		this.finished = done;
	}

	final byte getPageCount()
	{
		return this.pageCount;
	}

	final short getTotal()
	{
		return this.total;
	}

	final byte getMode()
	{
		return this.mode;
	}
}
