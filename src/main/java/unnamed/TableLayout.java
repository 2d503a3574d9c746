/*
 * Stacks cells vertically into a centred block. addItem and addRow append cells and grow the total
 * height, setPosition centres the block horizontally, scrollTo shrinks repeatable rows to fit a
 * height and centres it vertically, and paint draws the background and then hands each cell's band
 * to the subclass's paintRow.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

// 表格布局抽象基类（继承UI框架的Widget抽象类）

// 抽象表格布局类，提供表格状UI容器的基础结构与方法定义
public abstract class TableLayout extends Widget {
    private Rect layout = new Rect();  // 表格布局矩形（记录整体区域）
    /**
     * Cells in the order added; the index passed to paintRow is the position here.
     */
    private Vector items = new Vector(3, 1);

    public final Result handleKey(int keyCode) {
        return null;
    }

    // 返回第 2 项（索引 1）的行数
    public final int getFirstItemSize(int rowIndex) {
        // Needs at least two cells; elementAt throws ArrayIndexOutOfBoundsException otherwise.
        return ((Cell) items.elementAt(1)).count;
    }

    // 按需缩放表格（基于高度限制调整行数）
    public final void scrollTo(int maxHeight) {
        // Each pass takes one repeat off every cell whose count exceeds its type, so rows are not
        // cut below 2 and items (count 1, type 1) never shrink. e.g. an item of 20 plus addRow(10,
        // 10) is 120 high; with maxHeight 100 two passes leave the row at 8 and the height at 100.
        // A pass can overshoot below maxHeight, and the loop ends once nothing can shrink.
        while (layout.height > maxHeight) {
            boolean shrunk = false;
            // 遍历所有表格项
            for (int i = 0; i < items.size(); i++) {
                Cell item = (Cell) items.elementAt(i);
                // 若当前行数大于基准值（type），则减少行数
                if (item.count > item.type) {
                    item.count--;
                    layout.height -= item.size;  // 更新总高度
                    shrunk = true;
                }
            }
            if (!shrunk) {
                break;
            }
        }
        // 居中表格（基于屏幕高度）
        layout.y = GameConfig.screenHeight - layout.height >> 1;
    }

    // 设置表格横向居中（基于宽度参数）
    public final void setPosition(int width) {
        // The shift applies after the subtraction, as in scrollTo's centring: screen width 240 and
        // width 200 give x = 20.
        layout.x = GameConfig.screenWidth - width >> 1;  // 计算左边距
        layout.width = width;  // 设置表格宽度
    }

    // 添加表格行（记录行数、高度等信息）
    public final void addRow(int height, int count, int extra) {
        Cell row = new Cell(this);
        row.type = 2;                // 设为行类型
        row.count = count;           // 行重复次数
        row.size = height;           // 单行高度

        items.addElement(row);               // 存储到数组
        layout.height += count * height;  // 累加高度
    }

    // 添加表格项（默认1行，记录高度等信息）
    public final void addItem(int height) {
        Cell item = new Cell(this);
        item.type = 1;                // 设为项类型
        item.count = 1;               // 默认1行
        item.size = height;           // 单项高度

        items.addElement(item);               // 存储到数组
        layout.height += height;      // 累加高度
    }

    // 绘制表格内容（遍历所有行并调用对应绘制逻辑）
    public final void paint(Graphics g) {
        // 首先绘制表格背景
        paintBackground(g, layout.x, layout.y, layout.width, layout.height);

        int currentY = layout.y;   // 绘制坐标起点（表格顶部Y）
        int startX = layout.x;        // 绘制坐标起点（表格左边距）
        int width = layout.width;    // 行宽度（统一）

        // 遍历表格项，逐行绘制
        for (int i = 0; i < items.size(); i++) {
            Cell item = (Cell) items.elementAt(i);
            int wide = item.count * item.size;  // 当前行总高度

            paintRow(g, i, startX, currentY, width, wide, item.size);

            // 更新下一行绘制位置（向下移动）
            currentY += wide;
        }
    }

    protected abstract void paintRow(Graphics g, int rowIndex, int startX, int startY, int width, int wide, int height);

    protected abstract void paintBackground(Graphics g, int x, int y, int width, int height);

    // 获取组件类型标识（固定返回 0）
    public final byte getKind() {
        return 0;
    }
}
