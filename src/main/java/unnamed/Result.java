/*
 * Carries a key-handling outcome as a status code plus an optional value, and holds static helpers
 * that fill "{n}" placeholders in message templates. MessageBox and WidgetStack use code 0 for
 * accept, 1 for cancel or dismiss and 2 for a key left unhandled.
 */
package unnamed;

// 按键结果封装类
public class Result {
    public int code;   // 状态码（如 0=确认，1=取消等）
    /**
     * value stays 0 unless the two-argument constructor sets it.
     */
    public int value;  // 附加值（如选中项索引）

    public Result(int code) {
        this.code = code;
    }

    public Result(int code, int value) {
        this.code = code;
        this.value = value;
    }

    public Result() {
    }

    // 替换模板中的 {0}（index 参数未使用）
    public static String fillStr(String template, String str, int index) {
        // 构建占位符 {0}
        StringBuffer sb = new StringBuffer();
        // Only the first "{0}" is replaced, e.g. "Get {0}" with "5" gives "Get 5"; any later "{0}"
        // is kept as written.
        sb.append("{").append(0).append("}");
        String placeholder = sb.toString();

        // 查找占位符位置
        int start = template.indexOf(placeholder);

        if (start == -1) {
            return template;  // 占位符不存在，直接返回原始模板
        }

        // 构建替换后的字符串
        StringBuffer result = new StringBuffer();
        // 1. 占位符之前的部分
        result.append(template.substring(0, start));
        // 2. 替换的字符串
        result.append(str);
        // 3. 占位符之后的部分
        result.append(template.substring(start + placeholder.length(), template.length()));

        return result.toString();

    }

    // 用整数替换模板中的 {0}（index 参数未使用）
    public static String fillInt(String template, int val, int index) {
        // 构建占位符 {0}
        StringBuffer sb = new StringBuffer();
        // Same single replacement as fillStr, with val written in decimal, so a negative number
        // keeps its minus sign.
        sb.append("{").append(0).append("}");
        String placeholder = sb.toString();

        // 查找占位符位置
        int start = template.indexOf(placeholder);

        if (start == -1) {
            return template;  // 占位符不存在，直接返回原始模板
        }

        // 构建替换后的字符串
        StringBuffer result = new StringBuffer();
        // 1. 占位符之前的部分
        result.append(template.substring(0, start));
        // 2. 替换的整数（转为字符串）
        result.append(val);
        // 3. 占位符之后的部分
        result.append(template.substring(start + placeholder.length(), template.length()));

        return result.toString();
    }

    // 整数数组映射替换（按数组索引排序替换占位符）
    public static String fillIntArray(String template, int[] arr) {
        // 空数组或长度为0时直接返回原始模板
        if (arr == null || arr.length <= 0) {
            // A template without "{0}" is also returned untouched, whatever higher placeholders it
            // holds.
            return template;
        }

        // 初始化：第一个占位符位置
        int index = 0;
        StringBuffer sb = new StringBuffer();

        sb.append("{").append(index).append("}");
        String placeholder = sb.toString();
        int i = template.indexOf(placeholder);

        // 逐个替换占位符（按数组顺序）
        while (i != -1) {
            // Placeholders are filled in index order, each once: "{0} cards give {1} coins" with
            // {2, 5} gives "2 cards give 5 coins".
            String value = String.valueOf(arr[index]);
            // 拼接替换后的字符串
            StringBuffer result = new StringBuffer();
            // 1. 占位符之前的部分
            result.append(template.substring(0, i));
            // 2. 替换的整数（按当前索引取数组元素）
            result.append(value);
            // 3. 占位符之后的部分
            result.append(template.substring(i + placeholder.length(), template.length()));
            // 更新模板（下次循环基于此）
            template = result.toString();

            // 更新索引，准备下次循环（到达数组末尾则退出）
            index++;
            // Placeholders past the array's end stay literal; extra array elements are ignored.
            if (index >= arr.length) {
                i = -1;
                break;
            }

            // 构建下一个占位符（如 {1}）
            StringBuffer nextSb = new StringBuffer();
            // The next placeholder is searched for only after the value just inserted, so "{1}"
            // must follow "{0}" in the template; if it comes first, the search fails and the loop
            // ends with it unfilled.
            nextSb.append("{").append(index).append("}");
            placeholder = nextSb.toString();
            // 从已替换内容之后继续搜索
            i = template.indexOf(placeholder, i + value.length());
        }

        return template;
    }

    // 字符串数组映射替换（与整数逻辑一致）
    public static String fillStrings(String target, String[] arr) {
        // 空数组或长度为0时直接返回原始模板
        if (arr == null || arr.length <= 0) {
            return target;
        }

        int index = 0;
        StringBuffer sb = new StringBuffer();

        // 构建第一个占位符（如 {0}）
        sb.append("{").append(index).append("}");
        String str = sb.toString();
        int i = target.indexOf(str);

        // 逐个替换占位符
        while (i != -1) {
            // String.valueOf on a null element writes "null" into the text.
            String value = String.valueOf(arr[index]);
            StringBuffer result = new StringBuffer();
            // 1. 占位符之前的部分
            result.append(target.substring(0, i));
            // 2. 替换的字符串（按当前索引取数组元素）
            result.append(value);
            // 3. 占位符之后的部分
            result.append(target.substring(i + str.length(), target.length()));

            // 更新目标字符串
            target = result.toString();

            // 更新索引（到达数组末尾则退出）
            index++;
            if (index >= arr.length) {
                i = -1;
                break;
            }

            // 构建下一个占位符（如 {1}）
            sb = new StringBuffer();
            // Same ordering rule as fillIntArray: each next placeholder must lie after the value
            // just inserted.
            sb.append("{").append(index).append("}");
            str = sb.toString();
            // 从已替换内容之后继续搜索
            i = target.indexOf(str, i + value.length());
        }

        return target;
    }

}
