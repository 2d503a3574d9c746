package unnamed;

public final class PageCounter extends ScrollList2 {
   private ItemListScreen2 pager;

   public PageCounter(ItemListScreen2 pager) {
      this.pager = pager;
   }

   /**
    * Pages are numbered from 1. For example, with a scroll base of 18 and pageSize 10, mode 0
    * gives 18 / 9 + 1 = 3 and modes 1 or 4 give 2. Unknown modes return 0.
    */
   public final int getPage() {
      if(ItemListScreen2.getMode(this.pager) == 0) {
         return ItemListScreen2.getScrollBase(this.pager) / (super.pageSize - 1) + 1;
      } else if(ItemListScreen2.getMode(this.pager) == 4 || ItemListScreen2.getMode(this.pager) == 1) {
         return ItemListScreen2.getScrollBase(this.pager) / super.pageSize + 1;
      } else {
         return ItemListScreen2.getMode(this.pager) != 2 && ItemListScreen2.getMode(this.pager) != 3?0:this.topIndex / super.pageSize + 1;
      }
   }

   /**
    * This is a ceiling division; for example, 25 items at 10 per page give 3 pages, and 0 items
    * give 0 pages.
    */
   public final int getPageCount() {
      int pageCount = ItemListScreen2.getItemCount(this.pager) / super.pageSize;
      if(ItemListScreen2.getItemCount(this.pager) % super.pageSize != 0) {
         ++pageCount;
      }

      return pageCount;
   }
}
