/*
 * Gathers details of one message received from the server and reports them once as a statistics
 * event with code 66001, using the device id as the page. Callers fill the public fields, then
 * call commit; any error is logged at debug level instead of thrown.
 */
package com.taobao.accs.ut.receive;

import com.taobao.accs.utl.ALog;
import com.taobao.accs.utl.UtStatistics;

import java.util.HashMap;
import java.util.Map;

/*
接收来自服务器下行消息的性能
 */
public class ReceiveMessageStat {
    private final String eventName = "receiveMessage";

    public String deviceId;
    public String dataId;
    public String receiveDate; //收到数据时的时间戳
    public String toBizDate; //给业务回调的时间戳
    public String serviceId;
    public String dataLength;
    public String msgType;
    public boolean isRepeat = false; //是否是重复消息
    public String userId;

    /**
     * Makes commit report at most once per instance.
     */
    private boolean isCommitted = false;

    public void commit() {
        if (isCommitted) {
            return;
        }
        // Set before reporting, so a failed report is not retried.
        isCommitted = true;
        Map<String, String> arg = new HashMap<String, String>();
        String event = null;
        String page = null;
        try {
            page = deviceId;
            event = String.valueOf(221);

            arg.put("device_id", deviceId);
            arg.put("data_id", dataId);
            arg.put("receive_date", receiveDate);
            arg.put("to_bz_date", toBizDate);
            arg.put("service_id", serviceId);
            arg.put("data_length", dataLength);
            arg.put("msg_type", msgType);
            // The map holds only strings, so the flag becomes "y" or "n".
            arg.put("repeat", isRepeat ? "y" : "n");
            arg.put("user_id", userId);

            UtStatistics.getInstance().commitEvent(66001, eventName, page, null, event, arg);
        } catch (Throwable t) {
            // Logs the event's description together with the error.
            ALog.d("ReceiveMessage", UtStatistics.describeEvent(66001, page, null, event, arg) + " " + t.toString());
        }

    }

}
