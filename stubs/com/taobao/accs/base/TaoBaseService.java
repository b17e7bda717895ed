/*
 * Stand-in for ACCS's com.taobao.accs.base.TaoBaseService: the service that receives one ACCS
 * service id's traffic. The channel starts it with an intent whose action says which callback to
 * call, as the SDK does.
 */
package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaoBaseService extends Service {

    public static final String ACTION_DATA = "com.taobao.accs.intent.action.RECEIVE";
    public static final String ACTION_BIND = "com.taobao.accs.intent.action.BIND";
    public static final String ACTION_UNBIND = "com.taobao.accs.intent.action.UNBIND";
    public static final String ACTION_SEND_DATA = "com.taobao.accs.intent.action.SEND";
    public static final String ACTION_RESPONSE = "com.taobao.accs.intent.action.RESPONSE";
    public static final String ACTION_CONNECTED = "com.taobao.accs.intent.action.CONNECTED";
    public static final String ACTION_DISCONNECTED = "com.taobao.accs.intent.action.DISCONNECTED";
    public static final String EXTRA_SERVICE_ID = "serviceId";
    public static final String EXTRA_DATA_ID = "dataId";
    public static final String EXTRA_USER_ID = "userInfo";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_ERROR_CODE = "errorCode";
    public static final String EXTRA_HOST = "host";

    public static class ExtraInfo {
        public int connType;
    }

    public static class ConnectInfo {
        public String host;
        public int errorCode;

        @Override
        public String toString() {
            return "ConnectInfo{host=" + host + ", errorCode=" + errorCode + "}";
        }
    }

    public abstract void onData(String serviceId, String dataId, String userId, byte[] data, ExtraInfo extraInfo);

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] data, ExtraInfo extraInfo);

    public abstract void onConnected(ConnectInfo info);

    public abstract void onDisconnected(ConnectInfo info);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String serviceId = intent.getStringExtra(EXTRA_SERVICE_ID);
            String dataId = intent.getStringExtra(EXTRA_DATA_ID);
            int code = intent.getIntExtra(EXTRA_ERROR_CODE, 200);
            ExtraInfo extra = new ExtraInfo();
            ConnectInfo info = new ConnectInfo();
            info.host = intent.getStringExtra(EXTRA_HOST);
            info.errorCode = code;
            switch (intent.getAction()) {
                case ACTION_DATA:
                    onData(serviceId, dataId, intent.getStringExtra(EXTRA_USER_ID),
                            intent.getByteArrayExtra(EXTRA_DATA), extra);
                    break;
                case ACTION_BIND:
                    onBind(serviceId, code, extra);
                    break;
                case ACTION_UNBIND:
                    onUnbind(serviceId, code, extra);
                    break;
                case ACTION_SEND_DATA:
                    onSendData(serviceId, dataId, code, extra);
                    break;
                case ACTION_RESPONSE:
                    onResponse(serviceId, dataId, code, intent.getByteArrayExtra(EXTRA_DATA), extra);
                    break;
                case ACTION_CONNECTED:
                    onConnected(info);
                    break;
                case ACTION_DISCONNECTED:
                    onDisconnected(info);
                    break;
                default:
                    break;
            }
        }
        return START_NOT_STICKY;
    }
}
