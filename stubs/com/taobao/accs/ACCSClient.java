/*
 * Stand-in for ACCS's com.taobao.accs.ACCSClient: one client of the push channel. There is no
 * ACCS server here, so the channel stays local: binding answers at once, and data sent to a
 * service id is handed to the service the app registered for it (GlobalClientInfo).
 */
package com.taobao.accs;

import android.content.Context;
import android.content.Intent;

import com.taobao.accs.base.AccsConnectStateListener;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.client.GlobalClientInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ACCSClient {

    private final Context mContext;
    private final AccsClientConfig mConfig;
    private IAppReceiver mAppReceiver;
    private String mUserId;
    private final List<AccsConnectStateListener> mListeners = new ArrayList<>();

    ACCSClient(Context context, AccsClientConfig config) {
        mContext = context;
        mConfig = config;
    }

    public static ACCSClient getAccsClient(String tag) throws AccsException {
        return a_2.xK(tag);
    }

    /** Binds the app to the channel; the receiver hears the result. */
    public void a(String ttid, IAppReceiver receiver) {
        mAppReceiver = receiver;
        if (receiver != null) {
            receiver.onBindApp(200);
        }
    }

    /** Binds a user to the channel. */
    public void xL(String userId) {
        mUserId = userId;
        if (mAppReceiver != null) {
            mAppReceiver.onBindUser(userId, 200);
        }
    }

    public void registerConnectStateListener(AccsConnectStateListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public String sendData(ACCSManager.AccsRequest request) {
        String dataId = request.dataId == null || request.dataId.isEmpty()
                ? UUID.randomUUID().toString() : request.dataId;
        String service = GlobalClientInfo.getInstance(mContext).getService(request.serviceId);
        int code = service == null ? 300 : 200;
        if (service != null) {
            Intent intent = new Intent(TaoBaseService.ACTION_SEND_DATA);
            intent.setClassName(mContext.getPackageName(), service);
            intent.putExtra(TaoBaseService.EXTRA_SERVICE_ID, request.serviceId);
            intent.putExtra(TaoBaseService.EXTRA_DATA_ID, dataId);
            intent.putExtra(TaoBaseService.EXTRA_ERROR_CODE, code);
            mContext.startService(intent);
        }
        if (mAppReceiver != null) {
            mAppReceiver.onSendData(dataId, code);
        }
        return dataId;
    }

    String getUserId() {
        return mUserId;
    }
}
