package android.taobao.windvane.event;

/**
 * 事件接口
 * 
 */
public interface EventHandler {
    /**
     * 事件处理
     * 
     * @param eventType 事件类型
     * @param eventArgs 事件参数
     * @param request 接口参数
     * @return 事件结果
     */
    public EventResult onEvent(int eventType, EventArgs eventArgs, Object... request);

}
