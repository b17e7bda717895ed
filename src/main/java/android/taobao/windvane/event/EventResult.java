/*
 * Outcome of an event: a success flag plus an optional value, which the single-argument
 * constructor sets to null.
 */
package android.taobao.windvane.event;

/**
 * 事件获取的返回值
 * 
 */
public class EventResult {
    /**
     * 事件处理是否成功
     */
    public boolean isSuccess;
    /**
     * 返回值
     */
    public Object value;

    public EventResult(boolean isSuccess, Object value) {
        this.isSuccess = isSuccess;
        this.value = value;
    }

    public EventResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
        this.value = null;
    }
}
