/*
 * Keeps one shared progress bar whose shown value creeps toward a target, and draws it centred on
 * the screen, optionally under a captioned panel. Callers call reset with the maximum and pixel
 * width, move the target with setTarget or addTarget, call advance once per frame to step current
 * toward it, and draw each frame; isComplete reports when current has reached max.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
    private static ProgressBar instance;

    private int max;
    private int current;
    private int width;
    private int target;

    private ProgressBar() {
    }

    public static ProgressBar getInstance() {
        if (instance == null) {
            instance = new ProgressBar();
        }

        return instance;
    }

    /**
     * Target starts at max, so repeated advance calls after a reset run the bar to full unless the
     * target is changed.
     */
    public final void reset(int max, int width) {
        this.max = max;
        this.width = width;
        this.target = this.max;

        this.current = 0;
    }

    public final void draw(Graphics g, int y) {
        drawWithLabel(g, y, false, null);
    }

    public final void drawWithLabel(Graphics g, int y, boolean showText, String label) {
        // 若需要显示文本，绘制上方的文本框（背景+文字）
        if (showText) {
            // 计算文本框宽度（比进度条宽8像素）
            int textBoxWidth = width + 8;
            // 计算文本框高度（比文本高度大32像素）
            int textBoxHeight = Utils.fontHeight + 32;

            // 绘制文本背景框
            UiRenderer.drawPanelFrame(
                    g,
                    ((GameConfig.screenWidth - textBoxWidth) >> 1), // 水平居中
                    y - Utils.fontHeight - 8, // 垂直位置（进度条上方）
                    textBoxWidth,
                    textBoxHeight,
                    0x4E4056, // 背景颜色
                    255    // 不透明
            );

            // 重置裁剪区（避免后续绘制超出屏幕）
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // 设置文本颜色（白色）
            g.setColor(0xffffff);
            // 绘制水平居中的文本（文本底部距离进度条上方3像素）
            g.drawString(
                    label,
                    (GameConfig.screenWidth >> 1), // 水平居中
                    y - 3, // 垂直位置（进度条上方3像素）
                    Graphics.BOTTOM | Graphics.HCENTER // 文本基准：底部居中
            );
        }

        // 重置裁剪区（准备绘制进度条）
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // 计算进度条起始位置（水平居中）
        int totalWidth = GameConfig.screenWidth - width;
        // fillWidth below scales current onto the inner track, which is 8 pixels narrower than the
        // bar; e.g. width 100, max 200, current 50 gives 50 * 92 / 200 = 23 pixels. With max 0 the
        // track is drawn full instead of dividing by zero.
        int barX = totalWidth >> 1; // 进度条起始X坐标（水平居中）
        // 计算进度条内部填充宽度（max为0时取最大宽度避免除0，否则按比例计算）
        int fillWidth = (max == 0)
                ? width - 8
                : (current * (width - 8)) / max; // 减8是为了边框内边距

        // 绘制进度条背景
        UiAssets.drawPanel(
                g,
                barX + 1, // 起始X坐标
                y, // 起始Y坐标（与文本框对齐）
                width - 2, // 宽度
                10, // 高度
                0x281B31 // 深色背景
        );

        // 绘制进度条边框
        GraphicsUtil.drawRectOutline(
                g,
                barX + 3, // 边框X坐标
                y + 2, // 边框Y坐标（背景内）
                width - 7, // 边框宽度
                5, // 边框高度
                0x0A0404
        );

        // 绘制进度条填充部分（橙色，表示当前进度）
        GraphicsUtil.fillRectClipped(
                g,
                barX + 4, // 填充X坐标
                y + 3, // 填充Y坐标（边框内）
                fillWidth, // 填充宽度
                4, // 填充高度
                0xFF8800 // 橙色填充
        );

        // 重置裁剪区（避免影响后续绘制）
        GraphicsUtil.clipToScreen(g);
    }

    /**
     * 设置目标进度值
     * @param newTarget 新的目标值
     */
    public final void setTarget(int newTarget) {
        this.target = newTarget;
    }

    public final void addTarget(int amount) {
        this.target += amount;
    }

    // 将当前进度直接设为 100（参数未使用）
    public final void complete(int value) {
        this.current = 100;
    }

    /**
     * Bars with max up to 50 move one unit per call and so stop exactly on target; larger bars
     * move three units and need the clamp below.
     */
    public final void advance() {
        if (max < 51) {
            if (current < target) {
                current++;
            }
            return;
        }

        if (current < target) {
            current += 3;
        }

        // e.g. target 100 and current 99 becomes 102, then the clamp brings it back to 100. The
        // clamp also pulls current straight down when target has been lowered below it, which the
        // small-bar branch does not do.
        if (current > target) {
            current = target;
        }
    }

    public final int getMax() {
        return this.max;
    }

    public final int getCurrent() {
        return this.current;
    }

    /**
     * 检查进度是否完成
     * @return 当current等于max时返回true，否则返回false
     */
    public final boolean isComplete() {
        // Equality test: with the default target of max, advance stops exactly on max, so this
        // turns true once the bar has filled.
        return this.current == this.max;
    }

    /**
     * 获取当前目标值
     * @return 进度条的目标值
     */
    public final int getTarget() {
        return this.target;
    }
}
