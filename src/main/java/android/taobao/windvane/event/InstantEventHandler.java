package android.taobao.windvane.event;

/**
 * 同步消息接口
 * 
 */
public interface InstantEventHandler {
    /**
     * 事件处理
     * 
     * @param eventType 事件类型
     * @param eventArgs 事件参数
     * @param params 调用的参数
     * @return 事件结果
     */
    public EventResult onInstantEvent(int eventType, EventArgs eventArgs, Object... params);
}
