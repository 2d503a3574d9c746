/*
 * Keeps one ordered stack of widgets, bottom first. paintAll draws every active widget from the
 * bottom up, while dispatchKey and getTopKind look from the top down for the first widget that is
 * both visible and active.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class WidgetStack {
    private static WidgetStack instance;       // 单例实例

    private Vector widgets = new Vector(5, 1);

    public static WidgetStack getInstance() {
        if (instance == null) {
            instance = new WidgetStack();
        }
        return instance;
    }

    // 添加组件到堆叠（去重逻辑）
    public final void addWidget(Widget widget) {
        int index = widgets.indexOf(widget);
        // 若组件不存在则添加，否则更新
        if (index == -1) {
            widgets.addElement(widget);
        } else {
            // An existing widget is replaced in place and keeps its position; it is not moved to
            // the top.
            widgets.setElementAt(widget, index);
        }
    }

    public final void removeTop() {
        if (widgets.size() > 0) {
            widgets.removeElementAt(widgets.size() - 1);
        }
    }

    /**
     * Removes up to two widgets from the top whatever count is; on an empty stack nothing happens.
     */
    public final void popTwo(int count) {
        for(int i = 0; i < 2; ++i) {
            removeTop();
        }
    }

    public final void clear() {
        widgets.removeAllElements();
    }

    private Widget widgetAt(int index) {
        return (Widget) widgets.elementAt(index);
    }

    // 激活所有组件（参数未使用）
    public final void markAllDirty(boolean dirty) {
        // 从后向前遍历（优先处理上层组件）
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgetAt(i);
            // Every widget becomes active again, including ones switched off with
            // setActive(false).
            widget.active = true;  // 激活组件
        }
    }

    // 绘制所有组件（按堆叠顺序）
    public final void paintAll(Graphics g) {
        // 从前向后遍历（底层组件先绘制）
        for (int i = 0; i < widgets.size(); i++) {
            Widget widget = widgetAt(i);
            // Only active is checked here, so an active but hidden widget is still drawn.
            if (widget.active) {
                widget.paint(g);  // 绘制激活的组件
            }
        }
    }

    // 处理按键事件（交给最上层可用组件）
    public final Result dispatchKey(int keyCode) {
        // 从后向前遍历（优先顶层组件）
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgetAt(i);
            // 检查组件可见性和激活状态
            if (widget.visible & widget.active) {
                Result result = widget.handleKey(keyCode);
                // The first eligible widget's result is returned as is, null included, and widgets
                // below it never see the key.
                return result;
            }
        }
        // 无处理组件时返回默认结果（状态码 2）
        return new Result(2);
    }

    // 获取顶层组件类型
    public final byte getTopKind() {
        // 从后向前遍历（获取顶层组件）
        for (int i = widgets.size() - 1; i >= 0; i--) {
            Widget widget = widgetAt(i);
            // 找到第一个可见且激活的组件
            if (widget.visible & widget.active) {
                return widget.getKind();
            }
        }
        // 无组件时返回 -1
        return -1;
    }
}
