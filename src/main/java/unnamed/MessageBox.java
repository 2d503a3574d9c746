package unnamed;

import javax.microedition.lcdui.Graphics;

// 消息框
public final class MessageBox extends Widget {

    private int lineHeight;    // 行高（单位：像素）
    private int firstLine;        // 当前显示的第一行索引
    private RichText text;              // 富文本显示组件（处理自动换行）
    private int textWidth;     // 文本区域宽度（单位：像素）
    /**
     * Static, so the main and the alternate box share it. Calling show() on either one sets it to
     * 40 for both.
     */
    private static int margin;      // 左边距（单位：像素）
    private int top;               // 框体顶部 Y 坐标（单位：像素）
    private int visibleLines;    // 最多可见行数
    private int buttonMode;         // 按钮显示模式：0=单按钮（确认），1=双按钮（取消/确认）
    private int textColor;         // 文本颜色（RGB 格式）

    private static MessageBox instance;        // 单例实例（主消息框）
    private static MessageBox altInstance; // 单例实例（备用消息框，用于二次提示）
    private ArrowIndicator arrows = new ArrowIndicator(); // 上下箭头指示器（提示可滚动）
    private boolean wrapText;  // 是否自动换行标记（默认 false）

    public MessageBox() {
        // 设为可见
        super.visible = true;
    }

    /**
     * 获取主消息框单例实例
     * 作用：提供全局唯一的主消息框，避免重复创建
     * @return 主消息框实例（MessageBox 类型）
     */
    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    /**
     * 获取备用消息框单例实例（用于二次确认等场景）
     * 作用：避免与主消息框冲突（如先显示确认框，再显示提示框）
     * @return 备用消息框实例（MessageBox 类型）
     */
    public static MessageBox getAltInstance() {
        if (altInstance == null) {
            altInstance = new MessageBox();
        }
        return altInstance;
    }

    /**
     * 核心方法：设置消息框内容与样式（所有显示逻辑的基础）
     * @param msgContent 消息内容（支持换行等特殊格式）
     * @param btnMode 按钮模式：0=单按钮，1=双按钮
     * @param color 文本颜色（未使用，文本固定为白色）
     * @param lineMode 行数模式：0=最多显示 4 行
     */
    public final void show(String msgContent, byte btnMode, int color, byte lineMode) {
        // 初始化核心参数
        firstLine = 0;                     // 重置显示起始行
        this.margin = 40;                // 左边距设为 40 像素（距离屏幕左侧）
        // Example: screenWidth 240 gives 240 - 80 = 160 pixels of text.
        this.textWidth = GameConfig.screenWidth - 2 * this.margin; // 文本宽度 = 屏幕宽 - 2*边距（两侧均留边距）

        // 初始化富文本组件（处理内容解析与换行）
        firstLine = 0;                  // 重置显示起始行（再次确认）
        // 解析消息内容：传入字符串、字体、文本宽度、换行标记
        this.text = RichText.parse(msgContent, Utils.font, textWidth, wrapText);

        // 计算行高与可见行数
        this.lineHeight = Utils.fontHeight + 2;          // 行高 = 字体高度 + 2 像素间距
        // Example: fontHeight 14 gives lineHeight 16 and 192 / 16 = 12 lines before the four-line
        // cap.
        this.visibleLines = 192 / this.lineHeight;       // 可见行数 = 固定高度 192 像素 / 行高（向下取整）

        // 行数模式为 0 时可见行数上限为 4
        if (lineMode == 0) {
            if (this.visibleLines > 4) {
                this.visibleLines = 4;
            }
        }

        // 实际可见行数修正（不超过总行数，最少 3 行）
        if (this.text.getLineCount() < this.visibleLines) {
            // A short text shrinks the box to its own line count, but never below 3. A one-line
            // message still counts as 3 lines here and when top is centred.
            this.visibleLines = this.text.getLineCount(); // 实际可见行数 = 总行数
            if (this.visibleLines < 3) {
                this.visibleLines = 3;
            }
        }


        // 计算框体顶部 Y 坐标（确保垂直居中）
        // 公式：顶部 Y = (屏幕高度 - 框体总高度) / 2 + 偏移量（-8 像素，微调上移）
        // 框体总高度 = 可见行数 * 行高（不含上下边距）
        this.top = (GameConfig.screenHeight - (this.visibleLines * this.lineHeight)) / 2 - 8;

        this.buttonMode = btnMode;
        this.textColor = 16777215;

    }

    /**
     * 显示通用消息（按钮模式 3）
     * @param msg 消息内容
     */
    public final void showMessage(String msg) {
        // Button mode 3 matches neither branch in drawDialog or handleKey. No button is drawn, and
        // every non-scroll key returns code 2.
        show(msg, (byte) 3, 0xFFFFFF, (byte) 1);
    }

    /**
     * 显示错误消息（单按钮）
     * @param error 错误内容
     */
    public final void showError(String error) {
        show(error, (byte) 0, 0xFFFFFF, (byte) 1);
    }

    /**
     * 显示单按钮消息（自定义行数模式）
     * @param msg 消息内容
     * @param mode 行数模式：0=最多显示 4 行
     */
    public final void showWithMode(String msg, byte mode) {
        show(msg, (byte) 0, 0xFFFFFF, mode);
    }

    /**
     * 显示选项消息（双按钮）
     * @param options 选项内容
     */
    public final void showOptions(String options) {
        show(options, (byte) 1, 0xFFFFFF, (byte) 1);
    }

    /**
     * 显示双按钮消息
     * @param msg 消息内容
     * @param style 未使用
     */
    public final void showWithStyle(String msg, byte style) {
        show(msg, (byte) 1, 0xFFFFFF, (byte) 1);
    }

    /**
     * 开启自动换行（参数未使用）
     * @param wrap 未使用
     */
    public final void setWrap(boolean wrap) {
        this.wrapText = true;
    }

    /**
     * 绘制消息框主体（核心渲染逻辑）
     * @param g 图形上下文（用于绘制所有元素）
     * @param yPos 绘制起始 Y 坐标（框体顶部位置）
     */
    public final void drawDialog(Graphics g, int yPos) {

        g.setColor(0x40B5); // 深蓝色

        // 1. 绘制全屏背景裁剪区域（确保绘制不超出屏幕）
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        // 2. 计算实际绘制的行数
        int visibleLinesReal = text.getLineCount() > visibleLines ? visibleLines : text.getLineCount();
        // Uses the real line count, so the drawn box can be shorter than the 3-line minimum that
        // top was centred for.
        int boxHeight = lineHeight * visibleLinesReal; // 实际框体高度 = 可见行数 * 行高

        // 3. 绘制框体背景（半透明黑色）
        int paddingX = 13; // 左右内边距（单位：像素）
        int paddingTop = 14; // 上边距（单位：像素）
        // The panel extends 14 pixels above the first line and 19 below the last. The buttons
        // further down are anchored to that same bottom edge.
        UiAssets.drawFilledPanel(g, margin - paddingX, yPos - paddingTop, textWidth + 2 * paddingX, boxHeight + paddingTop + 19, 0, 204);

        // 4. 设置文本颜色（默认白色）与字体
        g.setColor(textColor);
        g.setFont(Utils.font);

        // 5. 绘制文本（逐行显示可见内容）
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight); // 重置裁剪区为全屏
        // firstLine + i stays inside the text because handleKey only scrolls down while firstLine
        // + visibleLines is below the line count.
        for (int i = 0; (i < visibleLinesReal) & (i < text.getLineCount()); i++) {
            // 绘制每一行文本（从 firstLine 开始，逐行向下绘制）
            text.paintParagraph(g, i + firstLine, margin, yPos + i * lineHeight, textColor);
        }

        // 6. 绘制箭头指示器（提示可滚动）
        // 上箭头（有上一页内容时显示）
        if (firstLine > 0) {
            arrows.drawUpArrow(g, margin + textWidth / 2 - 3, yPos - 7); // 居中放置
        }
        // 下箭头（有下一页内容时显示）
        if (firstLine + visibleLines < text.getLineCount()) {
            // Placed 2 pixels under the last full page, using visibleLines rather than the real
            // count.
            arrows.drawDownArrow(g, margin + textWidth / 2 - 3, yPos + lineHeight * visibleLines + 2); // 居中放置
        }

        // 7. 根据按钮模式绘制按钮
        if (buttonMode == 0) { // 单按钮：显示确认按钮
            UiAssets.drawLoginButton(g, margin + textWidth + paddingX - 5, yPos + boxHeight + 19 - 6); // 按钮居右放置
        } else if (buttonMode == 1) { // 双按钮：显示左右两个按钮
            UiAssets.drawSlotLeft(g, margin - paddingX + 5, yPos + boxHeight + 19 - 6); // 左侧按钮
            UiAssets.drawLoginButton(g, margin + textWidth + paddingX - 5, yPos + boxHeight + 19 - 6); // 右侧按钮
        }
    }

    // 绘制消息框
    public final void paint(Graphics g) {
        drawDialog(g, top);
    }

    // 按键处理核心方法（处理滚动与按钮操作）
    public final Result handleKey(int keyCode) {
        // 上下滚动（仅更新 firstLine）
        if (keyCode == 3) { // 上方向键
            // Scroll keys fall through to the final return of code 2. Callers get a non-null
            // result even when nothing closes.
            if (firstLine > 0) {
                firstLine--; // 向上滚动一行
            }
        } else if (keyCode == 1) { // 下方向键
            // Keeps firstLine within 0 .. lineCount - visibleLines.
            if (firstLine + visibleLines < text.getLineCount()) {
                firstLine++; // 向下滚动一行
            }
        }
        // 双按钮模式
        else if (buttonMode == 1) {
            if (keyCode == 5 || keyCode == 21) {
                // releaseTail also moves NodeQueue's head onto the tail before the result is
                // returned.
                NodeQueue.releaseTail();
                return new Result(0); // 返回确认结果（状态码 0）
            }

            else if (keyCode == 22) {
                NodeQueue.releaseTail();
                return new Result(1); // 返回取消结果（状态码 1）
            }
        }

        // 单按钮模式
        else if (buttonMode == 0) {
            if (keyCode == 5 || keyCode == 21) {
                NodeQueue.releaseTail();
                // In single-button mode, confirm keys and key 22 both report code 1.
                return new Result(1); // 返回状态码 1
            }

            else if (keyCode == 22) {
                NodeQueue.releaseTail();
                return new Result(1); // 返回状态码 1
            }
        }

        // 未处理：返回状态码 2
        return new Result(2);
    }


    // 获取组件类型（兼容父类 Widget 的抽象方法）
    public final byte getKind() {
        // 双按钮：1，其余：0
        if (buttonMode == 1) {
            return 1;
        } else if (buttonMode == 0) {
            return 0;
        }
        return 0;
    }
}
