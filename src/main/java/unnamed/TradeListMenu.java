/*
 * Paints a recipient picker for TradeState: a filled, outlined title bar above the rows, then one
 * row per "color|name" entry read from TradeState, drawn in its parsed color.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TradeListMenu extends ChoiceDialog implements ItemPainter {
   private TradeState screen;

   public TradeListMenu(TradeState screen, int count, int unusedA, int unusedB, int x, int y, int width) {
      super(count, 2, 5, x, y, width);
      this.screen = screen;
      // Registering itself makes the base dialog call drawItem for each row.
      itemPainter = this;
   }

   public final void paint(Graphics g) {
      GraphicsUtil.clipToScreen(g);
      g.setColor(0);
      ItemList2 layout = this.getLayout();
      g.fillRect(layout.x, layout.y - layout.rowHeight, layout.width - 1, layout.rowHeight);
      g.setColor(16771954);
      g.drawRect(layout.x, layout.y - layout.rowHeight, layout.width - 1, layout.rowHeight);
      g.setColor(16777215);
      // Anchor 33 is HCENTER|BOTTOM, so the title sits inside the bar that ends at layout.y.
      g.drawString(UiMessages.sendItemTitle, GameConfig.screenCenterX, layout.y, 33);
      super.paint(g);
   }

   public final void drawItem(Graphics g, int index, int x, int y) {
      // Entries are "color|name".
      int separator = TradeState.getItemNames(this.screen)[index].indexOf(124);
      String color = TradeState.getItemNames(this.screen)[index].substring(0, separator);
      String name = TradeState.getItemNames(this.screen)[index].substring(separator + 1, TradeState.getItemNames(this.screen)[index].length());
      // The part before '|' is parsed as a decimal color; for example "16777215|abc" draws "abc"
      // in white.
      g.setColor(Integer.parseInt(color));
      g.drawString(name, x, y, 17);
   }
}
