/*
 * Handles push callbacks from Agoo. Each message is passed on as an app broadcast with the action
 * "com.norveza.controller.lite.push.receiver". Errors are logged and reported to KeepAliveAgent,
 * and registration changes are only logged.
 */
package com.norveza.controller;

import android.content.Context;
import android.content.Intent;

import com.norveza.service.push.KeepAliveAgent;
import com.norveza.service.push.PushConfig;
import com.norveza.support.global.AppLog;
import com.taobao.agoo.TaobaoBaseIntentService;

public class TaobaoIntentService extends TaobaoBaseIntentService {


    public static final String BROADCAST_ACTION_CLICK = "com.norveza.controller.lite.push.click";


    public static final String BROADCAST_ACTION_CLEAR = "com.norveza.controller.lite.push.clear";

    public static final String KEY_PUSH_VALUE = "push_info";


    /**
     * 接收push消息回调
     * @param context 上下文
     * @param intent intent
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // getStringExtra returns null for a missing extra, so both values may be null; they are
        // passed on unchanged.
        String messageId = intent.getStringExtra("id");
        String message = intent.getStringExtra("body");

        // Message contents are logged only when PushConfig.DEBUG is set.
        if (PushConfig.DEBUG) {
            AppLog.info("PushAgent", "onMessage: messageId= " + messageId + ", message= " + message);
        }

        // The broadcast is chosen by its action alone. Its extras carry the id, the body and the
        // source "agoo", so a shared receiver can tell this source apart from other push sources.
        Intent intentBroadcast = new Intent();
        intentBroadcast.putExtra("extra_push_message_id", messageId);
        intentBroadcast.putExtra("extra_push_message", message);
        intentBroadcast.putExtra("extra_push_message_from", "agoo");
        intentBroadcast.setAction("com.norveza.controller.lite.push.receiver");

        context.sendBroadcast(intentBroadcast);
    }


    /**
     * 错误通知
     * @param context 上下文
     * @param errorId 错误消息id
     */
    @Override
    protected void onError(Context context, String errorId) {
        AppLog.info("PushAgent", "onError():[" + errorId + "]");
        // KeepAliveAgent is told of the error after it is logged, so it can react to Agoo
        // failures.
        KeepAliveAgent.notifyAgooError(context);
    }

    /**
     * 注册通知
     * @param context 上下文
     * @param deviceId 注册唯一id
     */
    @Override
    protected void onRegistered(Context context, String deviceId) {
        // A successful registration is only logged; the device id is not stored here.
        AppLog.info("PushAgent", "onRegistered():[" + deviceId + "]");
    }



    /**
     * 未注册通知
     * @param context 上下文
     * @param info 未注册信息
     */
    @Override
    protected void onUnregistered(Context context, String info) {
        AppLog.info("PushAgent", "onUnregistered():[" + info + "]");
    }

}
