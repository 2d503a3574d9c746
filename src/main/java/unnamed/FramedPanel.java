/*
 * Shows an inventory pool as a centered, selectable grid inside a bordered layout area, with a
 * toggle array sized to the pool's capacity. The constructor sets the layout rectangle from the
 * screen size, configures the inherited grid and registers the panel as its own cell painter. It
 * then centers the grid origin inside the layout. paint draws a layered frame, the layout box, an
 * optional money and price background, the inherited cells and the scroll arrows; paintFrame draws
 * only the frame and cells. handleKey can close the panel before passing keys to the grid, and the
 * static drawValueDialog draws a price banner for one item.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FramedPanel extends SelectableGrid {

    /**
     * Screen area the panel occupies; computed once in the constructor and exposed through
     * getLayout.
     */
    private Rect layout;
    private boolean dismissable;
    private boolean drawBackground = true;
    private ArrowIndicator upHint;
    private ArrowIndicator downHint;
    /**
     * One entry per pool slot (capacity, not current count), each holding 0 or 1.
     */
    protected int[] toggles;

    protected final int[] getToggles() {
        return this.toggles;
    }

    /**
     * Anything other than 1 becomes 1, so the array settles to 0/1 after the first toggle.
     */
    protected final void toggle(int idx) {
        if (this.toggles[idx] == 1) {
            this.toggles[idx] = 0;
        } else {
            this.toggles[idx] = 1;
        }
    }

    public FramedPanel(Inventory pool, boolean dismissable) {
        this.source = pool;
        // Sized by capacity so that every slot index the pool can hold has a toggle entry.
        this.toggles = new int[pool.getCapacity()];
        this.layout = new Rect();
        this.layout.x = 7;
        this.layout.y = 47;
        // Equal 7-pixel margins left and right; the height leaves 47 px above and 35 px below.
        this.layout.width = GameConfig.screenWidth - (this.layout.x << 1);
        this.layout.height = GameConfig.screenHeight - this.layout.y - 35;
        configure(this.layout.x, this.layout.y, 27, 27, 6, 7, pool.getCount());
        setCellPainter(this);

        // Centers the grid horizontally in the layout, using getCellCount() as its horizontal
        // extent. Example: screen width 240 gives layout width 226; with an extent of 186, originX
        // = 7 + 20 = 27.
        this.originX = this.layout.x + (this.layout.width - getCellCount()) / 2;
        // Vertical centering leaves 28 px at the bottom of the layout out of the calculation, so
        // the grid sits higher than the true center.
        this.originY = this.layout.y + (this.layout.height - 28 - getHeight()) / 2;
        this.dismissable = dismissable;
        this.upHint = new ArrowIndicator();
        this.downHint = new ArrowIndicator();
    }

    public final void paint(Graphics g) {
        int cx;
        int cy;
        int fw;
        // Resets the clip so the frame, which reaches 9 px above the grid origin, is not cut off
        // by a clip left by earlier drawing.
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        cx = getCellCount();
        cy = getHeight();

        g.setColor(0);
        // A black backing 7 px wider on each side and 9 px taller above and below, matching the
        // outermost ring drawn later.
        g.fillRect(this.originX - 7, this.originY - 9, cx + 14, cy + 18);

        // Alternating grey and black rings stepping outward from 3 to 9 px around the grid form
        // the frame.
        g.setColor(0x191D19);
        g.drawRect(this.originX - 3, this.originY - 3, cx + 6, cy + 6);
        g.drawRect(this.originX - 4, this.originY - 4, cx + 8, cy + 8);

        g.setColor(0);
        g.drawRect(this.originX - 5, this.originY - 5, cx + 10, cy + 10);
        g.drawRect(this.originX - 6, this.originY - 6, cx + 12, cy + 12);
        g.drawRect(this.originX - 6, this.originY - 7, cx + 12, cy + 14);
        g.drawRect(this.originX - 6, this.originY - 8, cx + 12, cy + 16);

        g.setColor(0x191D19);
        g.drawRect(this.originX - 7, this.originY - 9, cx + 14, cy + 18);
        UiRenderer.drawFrameStyle(g, 3, this.originX - 7, this.originY - 9, cx + 14, cy + 18);
        UiRenderer.drawBorderedBox(g, this.layout.x, this.layout.y, this.layout.width, this.layout.height);

        // Order matters: background extras go over the frame and layout box, then super.paint
        // draws the cells on top of everything.
        paintBackground(g);
        super.paint(g);

        fw = this.originY;
        // Arrows appear only when the grid reports more content above or below the visible cells.
        if (hasPrevious()) {
            this.upHint.drawUpArrow(g, GameConfig.screenCenterX, fw - 16);
        }

        fw = this.originY;
        if (hasNext()) {
            this.downHint.drawDownArrow(g, GameConfig.screenCenterX, fw + getHeight() + 10);
        }
    }

    protected void paintBackground(Graphics g) {
        if (this.drawBackground) {
            TextRenderer.drawMoneyBar(g);
            TextRenderer.drawPriceTag(g, 0);
        }
    }

    public final void paintFrame(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        int w = getCellCount();
        int h = getHeight();

        g.setColor(0);
        // Unlike paint, only the grid area itself is filled black; no layout box, background or
        // arrows are drawn.
        g.fillRect(this.originX, this.originY, w, h);

        g.setColor(0x191D19);
        g.drawRect(this.originX - 3, this.originY - 3, w + 6, h + 6);
        g.drawRect(this.originX - 4, this.originY - 4, w + 8, h + 8);

        g.setColor(0);
        g.drawRect(this.originX - 5, this.originY - 5, w + 10, h + 10);
        g.drawRect(this.originX - 6, this.originY - 6, w + 12, h + 12);
        g.drawRect(this.originX - 6, this.originY - 7, w + 12, h + 14);
        g.drawRect(this.originX - 6, this.originY - 8, w + 12, h + 16);

        g.setColor(0x191D19);
        g.drawRect(this.originX - 7, this.originY - 9, w + 14, h + 18);
        UiRenderer.drawFrameStyle(g, 3, this.originX - 7, this.originY - 9, w + 14, h + 18);
        super.paint(g);
    }

    public Result handleKey(int key) {
        // When not dismissable, every key goes straight to the grid.
        if (this.dismissable) {
            if (key == 3) {
                // Key 3 closes the panel only when the list is empty; otherwise it falls through
                // to the grid's own handling.
                if (getItemCount() <= 0) {
                    setVisible(false);
                    return new Result(1);
                }
            } else if (key == 22) {
                // Key 22 always closes a dismissable panel, whatever the item count.
                return new Result(1);
            }
        }
        return super.handleKey(key);
    }

    public final void setDrawBackground(boolean show) {
        this.drawBackground = show;
    }

    public final Rect getLayout() {
        return this.layout;
    }

    public static void drawValueDialog(Graphics g, InventoryItem entry, int cx, int cy, boolean showBulk) {
        // count is the per-unit price, either the bulk or the regular one.
        int count = showBulk ? entry.info.getBulkPrice() : entry.info.getPrice();
        String title = entry.getDisplayName();
        String label = UiMessages.unitPrice;
        // A bound entry multiplies by its slot value; otherwise the quantity is taken as 1.
        // Example: price 15 and slot 4 give a total of 60.
        int slot = entry.isBound() ? entry.getSlot() : 1;
        int total = count * slot;
        int color = entry.getColor();
        boolean separate = entry.isBound();
        int titleWidth = Utils.font.stringWidth(title);
        int labelWidth = Utils.font.stringWidth(label);
        // The width fits the longer of the title and the label plus the total's digits, so the
        // widest number still fits.
        int boxWidth = Math.max(titleWidth, labelWidth + TextRenderer.getWidth((byte) 0, total));
        
        BannerBox box;
        // A bound entry gets a third line for the total.
        int startX = (box = new BannerBox(2 + (separate ? 1 : 0), cx, cy, boxWidth, 204)).getArea().x;
        
        box.paint(g);
        box.drawLine(g, title, color, 0);
        int textX = box.getArea().x;
        int row = box.getArea().y + box.getLineHeight();
        GraphicsUtil.clipToScreen(g);
        g.setColor(0xFFFFFF);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.drawString(label, textX, row, 20);
        TextRenderer.drawDigits(g, count, textX + labelWidth, row);
        
        if (separate) {
            textX = startX;
            row += box.getLineHeight();
            GraphicsUtil.clipToScreen(g);
            g.setColor(0xFFFFFF);
            g.drawString(UiMessages.totalPrice, textX, row, 20);
            // The total is placed at the same horizontal offset as the unit price so the two
            // numbers line up in a column.
            TextRenderer.drawDigits(g, total, textX + labelWidth, row);
        }
    }
}
