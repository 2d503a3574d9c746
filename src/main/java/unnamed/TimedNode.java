package unnamed;

import java.io.UnsupportedEncodingException;

// 链接队列节点
public class TimedNode {
    public int posX;          // X 坐标
    public int posY;          // Y 坐标
    /**
     * Set only by the (x, y) constructor. The no-argument constructor leaves 0.
     */
    public long timestamp;    // 时间戳（毫秒）
    public boolean linked;    // 是否已被链接到其他节点
    public boolean released;  // 是否已释放
    public boolean expired;   // 是否已过期
    public TimedNode next;
    public TimedNode prev;

    public TimedNode(int x, int y) {
        this.posX = x;
        this.posY = y;
        // 记录当前时间戳
        this.timestamp = System.currentTimeMillis();
    }

    // 释放节点并标记为已过期
    public void release() {
        released = true;
        expired = true;
    }

    public TimedNode() {
    }

    /**
     * 从字节数组中读取一个短整型（2字节，小端序）
     * @param offset 起始偏移量
     * @param data 源字节数组
     * @return 解析出的 short 值
     */
    public static short readShort(int offset, byte[] data) {
        // The high byte is not masked, but its sign bits are dropped by the short cast. Bytes
        // 0x34, 0x12 give 0x1234.
        return (short) ((data[offset++] & 0xFF)      // 低字节
                | (data[offset] << 8));     // 高字节
    }

    /**
     * 将字符串转换为 GBK 编码的字节数组
     * @param str 原始字符串
     * @return GBK 编码的字节数组
     */
    public static byte[] toGbkBytes(String str) {
        try {
            // Falls back to the platform default encoding when GBK is unsupported.
            return str.getBytes("GBK");     // 转为 GBK 字节
        } catch (UnsupportedEncodingException e) {
            return str.getBytes();        // 备选方案：系统默认编码
        }
    }

    /**
     * 从字节数组中读取 UTF-8 编码的字符串
     * @param offset 起始偏移量
     * @param data 源字节数组
     * @return 解析出的字符串（去除首尾空格）
     */
    public static String readUtf8String(int offset, byte[] data) {
        // 读取字符串长度（2字节 short）
        short strLen = readShort(offset, data);  // 直接复用 readShort 方法
        // Layout: a 2-byte little-endian length, then that many UTF-8 bytes, as written by
        // encodeLengthPrefixed.
        offset += 2;  // 移动偏移量，跳过长度字段

        String result = null;
        try {
            // 以 UTF-8 解码字节数组
            result = new String(data, offset, strLen, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.trim();  // 返回去除首尾空格的字符串
    }

    /**
     * 将 short 值转换为 2 字节的小端序字节数组
     * @param value 待转换的 short 值
     * @return 包含 2 个字节的数组（低字节在前，高字节在后）
     */
    public static byte[] shortToBytes(short value) {
        // 创建 2 字节的数组
        byte[] byteArr = new byte[2];

        // 小端序：低字节在前，高字节在后
        byteArr[0] = (byte) value;          // 低 8 位（取 value 的最低字节）
        // 0x1234 becomes {0x34, 0x12}.
        byteArr[1] = (byte) (value >> 8);   // 高 8 位（右移 8 位后取低字节）

        return byteArr;
    }

    /**
     * 将 int 值转换为 4 字节的小端序字节数组
     * @param value 待转换的 int 值
     * @return 包含 4 个字节的数组（低字节在前，高字节在后）
     */
    public static byte[] intToBytes(int value) {
        // 创建 4 字节的数组
        byte[] byteArr = new byte[4];

        // 循环处理每个字节，实现小端序
        for (int i = 0; i < byteArr.length; i++) {
            // 取当前需要存储的低 8 位
            byteArr[i] = (byte) value;
            // 右移 8 位，准备下一个字节的数据
            value >>= 8;
        }

        // 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}. The sign shifting in of a negative value
        // never reaches a stored byte.
        return byteArr;
    }

    /**
     * 从字节数组中读取一个整型（4 字节，小端序）
     * @param offset 起始偏移量
     * @param data 源字节数组
     * @return 解析出的 int 值
     */
    public static int readInt(int offset, byte[] data) {
        int result = 0;

        // 小端序解析：低字节在前，高字节在后
        result |= (data[offset++] & 0xFF);                    // 最低字节（第 0 字节）
        result |= ((data[offset++] & 0xFF) << 8);             // 第 1 字节，左移 8 位
        result |= ((data[offset++] & 0xFF) << 16);            // 第 2 字节，左移 16 位
        // Every byte is masked, so only the top byte's shift sets the sign of the result.
        result |= ((data[offset] & 0xFF) << 24);              // 最高字节（第 3 字节），左移 24 位

        return result;
    }

    /**
     * 将字符串编码为带长度前缀的 UTF-8 字节数组
     * @param str 原始字符串
     * @return 带长度前缀的字节数组（前 2 字节为字符串字节长度）
     */
    public static byte[] encodeLengthPrefixed(String str) {
        try {
            // 将字符串转换为 UTF-8 字节数组
            byte[] strBytes = str.getBytes("UTF-8");
            // 获取字符串字节长度
            short len = (short) strBytes.length;

            // 创建新数组：前 2 字节存长度，后续存字符串字节
            byte[] result = new byte[len + 2];
            // The length counts UTF-8 bytes, not characters: two CJK characters give 6.
            result[0] = (byte) len;           // 长度低字节
            result[1] = (byte) (len >> 8);    // 长度高字节
            // 复制字符串字节到结果数组
            System.arraycopy(strBytes, 0, result, 2, len);

            return result;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Returns null instead of throwing when UTF-8 is unsupported.
            return null;
        }
    }
}
