package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws bouncing arrows. One shared frame counter drives every draw method, so each call moves the
 * animation on by one step.
 */
public final class ArrowIndicator extends Widget {
    private static ArrowIndicator instance;

    /**
     * Stays in 0..5 once drawing starts. frame / 2 gives a bounce offset of 0, 0, 1, 1, 2, 2
     * pixels across the cycle.
     */
    private int frame;

    // 获取单例实例（单例模式）
    public static ArrowIndicator getInstance() {
        // 延迟初始化：实例不存在时创建
        if (instance == null) {
            instance = new ArrowIndicator();
        }
        return instance;
    }

    /**
     * 动态绘制左右两侧的方向箭头（带弹跳动画）
     *
     * @param g 画布对象
     * @param x 左侧基准 X 坐标
     * @param y 基准 Y 坐标（箭头的垂直基准位置）
     * @param rightX 右侧基准 X 坐标
     */
    public final void drawSides(Graphics g, int x, int y, int rightX) {
        // 根据动画帧计算箭头的弹跳偏移量
        int offset = frame / 2;

        // 绘制左侧箭头：位置 = 左侧X - 7（留出间距） - 偏移量
        UiAssets.drawDirArrow(g, 2, x - 7 - offset, y - 5);

        // 绘制右侧箭头：位置 = 右侧X + 1（间距） + 偏移量
        UiAssets.drawDirArrow(g, 3, rightX + 1 + offset, y - 5);

        // 更新动画帧，实现6帧循环（0-5）
        frame = (frame + 1) % 6;
    }

    /**
     * Shares frame with drawUpArrow and drawSides, so drawing two arrows in one paint advances the
     * bounce twice.
     */
    public final void drawDownArrow(Graphics g, int x, int y)
    {
        // 根据动画帧计算箭头的弹跳偏移量
        int offset = frame / 2;

        // 绘制向下箭头：向下偏移
        UiAssets.drawDirArrow(g, 1, x, y +offset);

        // 更新动画帧，实现6帧循环（0-5）
        frame = (frame + 1) % 6;
    }

    public final void drawUpArrow(Graphics g, int x, int y)
    {
        // 根据动画帧计算箭头的弹跳偏移量
        int offset = frame / 2;

        // 绘制向上箭头：向上偏移
        UiAssets.drawDirArrow(g, 0, x, y - offset);

        // 更新动画帧，实现6帧循环（0-5）
        frame = (frame + 1) % 6;
    }

    public final void paint(Graphics g) {
    }

    public final byte getKind() {
        return 0;
    }

    public final Result handleKey(int key) {
        return null;
    }
}
