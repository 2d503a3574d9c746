/*
 * Lists the message names held by the NPC state in a paged grid, and draws each cell itself as the
 * grid's cell renderer. A name is drawn in its rank colour when its flag is 1 and in grey
 * otherwise. Arrows appear above or below the list when the grid has more entries in that
 * direction. Keys 1 and 3 move the grid offset by one row within bounds, and key 22 closes the
 * panel with code 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollListPanel extends GameScreen implements CellRenderer {
    private PagedGrid scrollList;          // 滚动列表控件
    private String[] labels;               // 标签文字内容
    private byte[] labelStates;           // 标签状态
    private byte[] labelColors;           // 标签颜色索引（品质/分级）

    public ScrollListPanel() {
        // 从服务器数据中获取标签内容与状态/颜色
        labels = PacketRouter.getNpcState().messageNames;
        // drawItem indexes all three arrays with the same cell index, so they must line up entry
        // for entry.
        labelStates = PacketRouter.getNpcState().messageFlags;
        labelColors = PacketRouter.getNpcState().messageValues;

        // 初始化滚动列表
        scrollList = new PagedGrid();
        // labels must be non-null here, because its length sets the grid's item count.
        scrollList.configure(
                10,                              // 起始X位置
                45,                              // 起始Y位置
                110,                             // 宽度
                Utils.fontHeight,               // 单格高度
                4,
                2,
                labels.length                    // 总共条目数量
        );
        scrollList.setCellPainter(this);         // 设置本类为绘制执行器
    }

    @Override
    public final void update() {
    }

    @Override
    public final void render(Graphics g) {
        // 绘制面板背景
        UiRenderer.drawPanel(
                g,
                scrollList.getOriginX() - 6,  // 背景左上角 X = 起始位置 - 偏移
                scrollList.getOriginY() - 18, // 背景左上角 Y = 起始位置 - 偏移
                scrollList.getCellCount() + 6, // 背景宽度
                scrollList.getHeight() + 34,   // 背景高度
                0                              // bgStyle
        );

        // 绘制滚动列表内容
        scrollList.paint(g);

        // 绘制上滑箭头（上方有更多内容）
        if (scrollList.hasPrevious()) {
            // Both arrows are centred at origin x plus half of getCellCount, the same value used
            // as the panel width, and sit 8 pixels above the list or 2 pixels below it.
            UiAssets.drawDirArrow(
                    g, 
                    0, 
                    scrollList.getOriginX() + scrollList.getCellCount() / 2, 
                    scrollList.getOriginY() - 8);
        }

        // 绘制下滑箭头（下方有更多内容）
        if (scrollList.hasNext()) {
            UiAssets.drawDirArrow(
                    g, 
                    1, 
                    scrollList.getOriginX() + scrollList.getCellCount() / 2, 
                    scrollList.getOriginY() + scrollList.getHeight() + 2);
        }
    }

    @Override
    public final void drawItem(Graphics g, boolean selected, int index, int x, int y) {
        // 防御性判断：如果标签无内容，不显示
        if (labels.length == 0) {
            return;
        }

        // 根据状态和品质来决定颜色
        int textColor = 0x6B6868;  // 默认内容色（灰）
        // Flag 1 uses the rank colour of the matching colour byte; any other flag keeps the grey
        // 0x6B6868.
        if (labelStates[index] == 1) {
            // 状态为 1 时使用品质颜色
            textColor = Unit.getRankColor(labelColors[index]);
        }

        g.setColor(textColor);

        // 绘制标签文字
        g.drawString(labels[index], x, y, Graphics.TOP | Graphics.LEFT);
    }

    @Override
    public final Result handleInput(int key) {
        // 返回
        if (key == 22) {
            return new Result(1);  // 返回“取消”结果
        }

        // 上下滚动列表项（适用于标签数量大于一页的情况）
        if (scrollList.getItemCount() > scrollList.getCols() * scrollList.getRows()) {

            // Scrolling moves the offset by one row of items at a time. totalRows is a ceiling
            // division: with 9 items and 3 per row it is (9 + 2) / 3 = 3, and with 2 visible rows,
            // down works only while the current row is below 1.
            int offset = scrollList.getOffset();  // 滚动列表当前偏移位置
            int totalRows = (scrollList.getItemCount() + scrollList.getCols() - 1) / scrollList.getCols();
            int currentRow = offset / scrollList.getCols();

            if (key == 1) {   // 下
                if (currentRow < totalRows - scrollList.getRows()) {
                    offset = offset + scrollList.getCols();
                    scrollList.setOffset(offset);
                }
            } else if (key == 3) {  // 上
                if (currentRow > 0) {
                    offset = offset - scrollList.getCols();
                    scrollList.setOffset(offset);
                }
            }
        }

        // Key 22 is the only exit; every other key keeps the panel open with code 2.
        return new Result(2);
    }

    @Override
    public final void drawBackground(Graphics g, int position, int x, int y) {
    }

    @Override
    public final void drawLabel(Graphics g, int position, int x, int y) {
    }
}
