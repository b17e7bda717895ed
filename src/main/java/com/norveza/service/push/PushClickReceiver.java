/*
 * Handles the click and clear broadcasts for a push notification, doing nothing while youth mode
 * is on in the "config" preferences. A click notifies TaobaoRegister, except for type 15, and
 * dispatches the push through PushCallbackHolder. A clear notifies TaobaoRegister of the dismissal
 * under the same type rule. Every handled broadcast is then reported to PushUtils with a clicked
 * flag, and the badge is cleared.
 */
package com.norveza.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.service.push.a.BadgeUtil;
import com.norveza.support.global.AppLog;
import com.taobao.agoo.TaobaoRegister;

public class PushClickReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = PushConfig.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharedPrefsUtils.getBoolean2("config", "key_youth_mode", false)) {
            return;
        }

        try {
            // A missing intent or empty action returns before the badge is cleared. Any other
            // action, recognised or not, reaches clearBadge.
            if (intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            AgooPushInfo pushInfo = (AgooPushInfo) intent.getSerializableExtra("push_info");
            if (pushInfo == null) {
                return;
            }

            // Any exception from handling or badge clearing is only printed.
            handleClickAction(context, pushInfo, intent.getAction());

            // 消息点击的时候清除角标
            BadgeUtil.clearBadge(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleClickAction(Context context, AgooPushInfo pushInfo, String action) {
        String messageId = pushInfo.getMessageId();
        int messageType = pushInfo.getType();

        if (DEBUG) {
            AppLog.d("PushAgent", "PushClickReceiver.handleAgooPushInfo() begin ======");
            AppLog.i("PushAgent", "    push notification changed start: messageId = " + messageId + ", type = " + messageType);
        }

        boolean clicked = false;
        // Actions other than click and clear skip both branches but still reach reportPushClick
        // with clicked set to false.
        if ("com.norveza.controller.lite.push.click".equals(action)) {
            clicked = true;
            if (DEBUG) {
                AppLog.i("PushAgent", "   push clicked, action: " + action);
            }
            // 阿里官方点击事件埋点
            if (messageType != 15) {
                // Type 15 messages are never sent to TaobaoRegister, neither on click nor on
                // clear.
                TaobaoRegister.clickMessage(context, messageId, null);
            }

            // 处理点击事件
            dispatchClick(context, pushInfo);

        } else if ("com.norveza.controller.lite.push.clear".equals(action)) {
            // 阿里官方消息消除事件埋点
            if (messageType != 15) {
                TaobaoRegister.dismissMessage(context, messageId, null);
            }
            if (DEBUG) {
                AppLog.i("PushAgent", "   push cleared, action: " + action);
            }
        }

        // 上报点击
        PushUtils.reportPushClick(pushInfo, clicked);
        if (DEBUG) {
            AppLog.d("PushAgent", "PushClickReceiver.handleAgooPushInfo() begin ======");
        }
    }

    private void dispatchClick(Context context, AgooPushInfo pushInfo) {
        PushCallbackHolder.dispatchPush(context, pushInfo);
    }
}
