package unnamed;

// 按键处理接口
public interface KeyHandler
{
    /**
     * 处理按键事件的抽象方法
     * @param keyCode 按键码
     * @return Result 封装按键处理后的执行结果
     */
    Result handle(int keyCode);
}
