package unnamed;

// 链表节点队列
public final class NodeQueue {
    private static TimedNode head;    // 头节点
    private static TimedNode tail;    // 尾节点

    // 初始化空链表（默认节点）
    static {
        // Starts with one sentinel node at (-1, -1), so head and tail are never null.
        head = tail = new TimedNode(-1, -1);  // 初始节点标记为无效坐标
    }

    /**
     * 添加新节点到链表尾部
     * @param x 节点 X 坐标
     * @param y 节点 Y 坐标
     */
    public static void add(int x, int y) {
        TimedNode newNode = new TimedNode(x, y);
        // 链接新节点到尾部
        newNode.prev = tail;
        // Marks that the old tail now has a successor.
        tail.linked = true;  // 标记前驱节点为已链接
        tail.next = newNode;
        // 更新尾指针
        tail = newNode;
    }

    /**
     * 移除头节点（仅在节点已释放且已过期时）
     */
    public static void removeHead() {
        // 检查头节点条件：已释放 + 已过期 + 不是唯一节点
        if (head.released && head.expired && head.next != null) {
            // 断开头节点与前驱的链接
            TimedNode first = head.prev;
            // Only reached when the head is released, expired and has a successor, so the queue
            // never empties.
            if (first != null) {
                first.next = null;  // 前驱节点的 next 置空
            }
            head.prev = null;    // 当前头节点的 prev 置空

            // 更新头指针
            head = head.next;
        }
    }

    /**
     * 获取当前头节点
     * @return 头节点对象
     */
    public static TimedNode getHead() {
        return head;
    }

    /**
     * 获取当前尾节点
     * @return 尾节点对象
     */
    public static TimedNode getTail() {
        return tail;
    }

    /**
     * 释放头节点（标记为无效）
     */
    public static void releaseHead() {
        head.release();  // 调用节点释放方法
    }

    /**
     * 释放尾节点，并将头指针移到尾节点
     */
    public static void releaseTail() {
        tail.release();  // 调用尾节点释放
        // Jumps the head over every node in between in one step.
        head = tail;  // 更新头指针为尾节点
    }

    /**
     * 获取头节点的 Y 坐标
     * @return 头节点的 posY 值
     */
    public static int getHeadPosY() {
        return head.posY;
    }
}
