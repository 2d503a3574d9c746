/*
 * Page numbers come from TextListScreen's offset and total: offset 20, page size 10 and 25 items
 * give page 3 of 3.
 */
package unnamed;

public final class PagedListModel extends ScrollList2
{
  private TextListScreen owner;

  public PagedListModel(TextListScreen owner)
  {
    this.owner = owner;
  }

  public final int getPage()
  {
    return TextListScreen.getBaseOffset(this.owner) / this.pageSize + 1;
  }

  public final int getPageCount()
  {
    return (TextListScreen.getItemCount(this.owner) + this.pageSize - 1) / this.pageSize;
  }
}
