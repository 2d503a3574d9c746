/*
 * Paged list holding only scroll state: rows of font height plus 8 at the origin, perPage per
 * page, with nothing painted.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SimpleList extends PagedList {
  public final void init(int pages, byte perPage) {
    int itemHeight = Utils.fontHeight + 8;
    configure(pages, 0, 0, itemHeight, perPage, true, false, false);
   }//SimpleList.init

  public final void paint(Graphics g) {

  }//SimpleList.paint
}//SimpleList
