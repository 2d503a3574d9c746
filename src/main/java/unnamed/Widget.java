package unnamed;

import javax.microedition.lcdui.Graphics;

// UI 组件抽象基类（所有 UI 组件的父类）

public abstract class Widget {
    protected boolean visible;  // 是否可见（protected 允许子类访问）
    protected boolean active;   // 是否激活（protected 允许子类访问）
    protected byte kind;

    /**
     * Both flags start true. WidgetStack paints any active widget, but gives keys only to one that
     * is both visible and active.
     */
    public Widget() {
        this.visible = true;   // 默认可见
        this.active = true;    // 默认激活
    }

    // 处理按键
    public abstract Result handleKey(int keyCode);

    // 绘制组件内容
    public abstract void paint(Graphics g);

    // 获取组件类型标识
    public abstract byte getKind();

    // 获取组件可见状态
    public final boolean isVisible() {
        return visible;
    }

    // 设置组件可见状态
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    // 设置组件激活状态
    public final void setActive(boolean active) {
        this.active = active;
    }
}
