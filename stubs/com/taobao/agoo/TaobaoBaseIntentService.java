/*
 * Stand-in for Agoo's com.taobao.agoo.TaobaoBaseIntentService: the app's service for push
 * messages. Agoo starts it with an intent whose action says which callback to call; a message
 * carries its "id" and "body" extras.
 */
package com.taobao.agoo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaobaoBaseIntentService extends Service {

    public static final String ACTION_MESSAGE = "org.agoo.android.intent.action.RECEIVE";
    public static final String ACTION_REGISTRATION = "org.agoo.android.intent.action.REGISTRATION";
    public static final String ACTION_UNREGISTERED = "org.agoo.android.intent.action.UNREGISTERED";
    public static final String ACTION_ERROR = "org.agoo.android.intent.action.ERROR";
    public static final String EXTRA_DEVICE_TOKEN = "registration_id";
    public static final String EXTRA_ERROR = "error";

    protected abstract void onMessage(android.content.Context context, Intent intent);

    protected abstract void onError(android.content.Context context, String errorId);

    protected abstract void onRegistered(android.content.Context context, String deviceToken);

    protected abstract void onUnregistered(android.content.Context context, String info);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_REGISTRATION.equals(action)) {
                onRegistered(this, intent.getStringExtra(EXTRA_DEVICE_TOKEN));
            } else if (ACTION_UNREGISTERED.equals(action)) {
                onUnregistered(this, intent.getStringExtra(EXTRA_DEVICE_TOKEN));
            } else if (ACTION_ERROR.equals(action)) {
                onError(this, intent.getStringExtra(EXTRA_ERROR));
            } else if (ACTION_MESSAGE.equals(action)) {
                onMessage(this, intent);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
