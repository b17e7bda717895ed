/*
 * Activity launched by a notification click that arrives with "body" and "id" extras. It parses
 * the body into an AgooPushInfo, attaches the ID and records the dismissal. It then rebroadcasts
 * the info under the click action that PushClickReceiver handles. The activity finishes itself in
 * every case, including parse failure or an exception. Below Android 8.0 sendClickBroadcast sends
 * implicitly; from 8.0 on it resolves matching receivers and sends each an explicit copy.
 */
package com.norveza.service.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.taobao.agoo.BaseNotifyClickActivity;

import java.util.List;

/**
 * 用于小米、华为的活动点击
 *
 */
public class PushClickActivity extends BaseNotifyClickActivity {
    private static final boolean DEBUG = PushConfig.DEBUG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            String messageId = intent.getStringExtra("id");
            if (DEBUG) {
                AppLog.d("PushAgent", "PushClickActivity.onMessage() begin =====");
                AppLog.d("PushAgent", "    this message is from XiaoMi or HuaWei phone.");
                AppLog.d("PushAgent", "    push clicked , messageId = " + messageId + ", message = " + message);
            }

            AgooPushInfo pushInfo = PushInfoParser.parseAgooPushInfo(message);
            // An unparsable body ends here, but the finally block still closes the activity.
            if (pushInfo == null) { //非法
                return;
            }

            pushInfo.setMessageId(messageId);
            if (DEBUG) {
                AppLog.d("PushAgent", "    push info = " + pushInfo);
            }
            // The dismissal is recorded before the click is forwarded, so it is logged even if the
            // broadcast fails.
            PushUtils.onPushDismissed(pushInfo);
            final Intent broadCastIntent = new Intent("com.norveza.controller.lite.push.click");
            broadCastIntent.putExtra("push_info", pushInfo);
            sendClickBroadcast(this, broadCastIntent);
        } catch (Exception e) {
            if (DEBUG) {
                AppLog.e("PushAgent", "    exception: " + e);
            }
        } finally {
            // Finishing in finally means this activity never stays on screen, whatever happened
            // above.
            finish();
            if (DEBUG) {
                AppLog.d("PushAgent", "PushClickActivity.onMessage() end =======");
            }
        }
    }

    /**
     * 发送点击事件广播
     *
     * @param intent 业务 intent
     */
    private static void sendClickBroadcast(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        // Android 8.0 之前的版本不会有发送限制，直接发送
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.sendBroadcast(intent);
            return;
        }

        // Android 8.0 以及之后的版本不支持使用非系统类型的 intent 发送隐式广播
        List<ResolveInfo> resolveInfoList = null;
        try {
            // queryBroadcastReceivers returns receivers declared in manifests, so receivers
            // registered only at runtime get nothing on this path.
            resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (resolveInfoList == null) {
                return;
            }
            for (ResolveInfo info : resolveInfoList) {
                // Each receiver gets a fresh copy of the intent, so setting one component does not
                // carry over to the next send.
                Intent realIntent = new Intent(intent);
                realIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name));
                context.sendBroadcast(realIntent);
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                e.printStackTrace();
            }
        }
    }
}
