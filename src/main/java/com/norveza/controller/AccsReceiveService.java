/*
 * Receives callbacks from the ACCS channel and passes data, send receipts and server responses to
 * one listener shared across the process, set through setIAccsResponse. Binding, connection and
 * failed-request events become tracker events on the "page_virtual_debug_octopus" page. Incoming
 * data is dropped while the youth-mode flag in the "config" preferences is on. sendData goes the
 * other way: it wraps a string in a request for the current user ID and the
 * "sq-octopus-ACCS-Server" target, then sends it through the "default" client. Callbacks that
 * arrive before a listener is registered reach no listener.
 */
package com.norveza.controller;

import android.text.TextUtils;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.analytics.TrackerManager;
import com.norveza.controller.account.user.AccountService;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsException;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.utl.ALog;

/**
 * ACCS 消息接收service
 *
 */
public class AccsReceiveService extends TaoBaseService {

    /**
     * Log tag, used only by onUnbind.
     */
    private static final String TAG = "AccsReceiveService";

    /**
     * 当前进程实现的用于返回的接口
     */
    private static AccsResponseListener mResponse;

    /**
     * The listener is static, so one registration serves every instance in the process; a later
     * call replaces the earlier listener, and passing null turns forwarding off.
     */
    public static void setIAccsResponse(AccsResponseListener response) {
        mResponse = response;
    }

    @Override
    public void onData(String serviceId, String dataId, String userId, byte[] data, ExtraInfo extraInfo) {
        // 处理收到的数据，data为byte[]数据,可能为空
        // 青少年模式下不处理收到的数据
        String youthMode = SharedPrefsUtils.getBoolean2("config", "key_youth_mode", false) ? "1" : "0";
        // In youth mode the method returns before both the listener and any tracking, so the
        // payload is lost rather than queued.
        if("1".equals(youthMode)){
            return;
        }
        if (mResponse != null) {
            // The listener's second argument receives dataId. A null or empty payload becomes
            // null; otherwise the bytes are decoded with the platform default charset.
            mResponse.onDataReceived(serviceId, dataId, data != null && data.length != 0 ? new String(data) : null);
        }
    }

    @Override
    public void onBind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        // Only the bind error code is recorded; the listener is not told about binding.
        TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                .setActionId("accs_on_bind").putParam("error_code", String.valueOf(errorCode));

        TrackerManager.getInstance().track(event);

    }

    @Override
    public void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo) {
        // Unlike onBind, the unbind is also written to the ACCS log before it is tracked.
        ALog.d(TAG, "onUnbind", "serviceId", serviceId, "errorCode", errorCode);

        TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
        event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                .setActionId("accs_un_bind").putParam("error_code", String.valueOf(errorCode));

        TrackerManager.getInstance().track(event);
    }

    /**
     * 客户端向服务端发送数据的回执
     *
     * @param serviceId 对应SDK初始化时的serviceId参数
     * @param dataId    发送数据的id
     * @param errorCode 错误码, 200为发送成功
     */
    @Override
    public void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo) {
        // The receipt goes to the listener whatever the code is, so the listener sees successes as
        // well as failures.
        if (mResponse != null) {
            mResponse.onSendResult(serviceId, dataId, errorCode);
        }

        // Only codes other than 200 are tracked, since 200 means the send succeeded. conn_type
        // becomes an empty string when extraInfo is null, so the event keeps the same keys.
        if (errorCode != 200) {
            TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
            event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                    .setActionId("on_send_data").putParam("error_code", String.valueOf(errorCode))
                    .putParam("conn_type", extraInfo != null ? String.valueOf(extraInfo.connType) : "");

            TrackerManager.getInstance().track(event);
        }
    }


    /**
     * 接收服务端下发的响应结果
     *
     * @param serviceId 对应SDK初始化时的serviceId参数
     * @param dataId    发送数据的id
     * @param errorCode 错误码
     * @param data      服务端返回的结果
     */
    @Override
    public void onResponse(String serviceId, String dataId, int errorCode, byte[] data, ExtraInfo extraInfo) {
        if (mResponse != null) {
            // serviceId is not passed on here. Unlike onData, an empty array becomes "" rather
            // than null, and the bytes are decoded with the platform default charset.
            mResponse.onResponseResult(dataId, errorCode, data != null ? new String(data) : null);
        }

        // As in onSendData, only codes other than 200 produce a tracker event.
        if (errorCode != 200) {
            TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
            event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                    .setActionId("on_response").putParam("error_code", String.valueOf(errorCode));

            TrackerManager.getInstance().track(event);
        }
    }

    @Override
    public void onConnected(ConnectInfo info) {
        // A null ConnectInfo is ignored; otherwise only the host is recorded.
        if (info != null) {
            TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
            event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                    .setActionId("accs_connected").putParam("host", info.host);

            TrackerManager.getInstance().track(event);

        }
    }

    @Override
    public void onDisconnected(ConnectInfo info) {
        // A null ConnectInfo is ignored; otherwise only its error code is recorded.
        if (info != null) {
            TrackerManager.TrackerEvent event = new TrackerManager.OtherEvent();
            event.setPageId("page_virtual_debug_octopus").setSpmCnt("page_virtual_debug_octopus")
                    .setActionId("accs_on_disconnected").putParam("error_code", String.valueOf(info.errorCode));

            TrackerManager.getInstance().track(event);

        }
    }

    /**
     * Each method runs on whichever thread the matching ACCS callback runs on, because the service
     * calls the listener directly.
     */
    public interface AccsResponseListener {
        void onDataReceived(String serviceId, String dataId, String data);
        void onResponseResult(String dataId, int errorCode, String result);
        void onSendResult(String serviceId, String dataId, int errorCode);
    }

    public static void sendData(String string) {
        // Null or empty strings send nothing, and the caller gets no signal that nothing was sent.
        if (null != string && !TextUtils.isEmpty(string)) {
            // The payload is encoded with the platform default charset, matching how incoming
            // bytes are decoded above. The user ID is read again at each send.
            ACCSManager.AccsRequest request = new ACCSManager.AccsRequest(
                    ServiceManager.getService(AccountService.class).getUserID(),
                    "sq-octopus-ACCS-Server",
                    string.getBytes(),
                    "");

            try {
                // An AccsException is only printed, so a caller cannot tell a failed submit from a
                // successful one.
                ACCSClient.getAccsClient("default").sendData(request);
            } catch (AccsException e) {
                e.printStackTrace();
            }
        }
    }

}
