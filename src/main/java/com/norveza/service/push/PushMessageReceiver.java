/*
 * Turns an incoming push broadcast into a notification decision, doing nothing while youth mode is
 * on in the "config" preferences. getAgooPushInfo prefers a serialized AgooPushInfo extra and
 * falls back to parsing the raw message string, attaching its ID and source. handleAgooPushInfo2
 * drops types PushUtils disallows, records the dismissal and skips unforced messages when the show
 * limit is full. Four PushCallbackHolder flags then gate the per-type notification IDs. A forced
 * message overrides all of these gates.
 */
package com.norveza.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;

import java.io.Serializable;

/**
 * 收到消息的事件回调的接收对象。
 */
public class PushMessageReceiver extends BroadcastReceiver {
    private static final boolean DEBUG = PushConfig.DEBUG;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SharedPrefsUtils.getBoolean2("config", "key_youth_mode", false)) {
            return;
        }
        handleIntent(context, intent);
    }

    private void handleIntent(Context context, Intent intent) {
        // A null result from getAgooPushInfo is logged and then ignored by handleAgooPushInfo2.
        AgooPushInfo pushInfo = getAgooPushInfo(intent);

        if(DEBUG){
            AppLog.d("PushAgent", "PushMessageReceiver.handleIntent(), begin ====");
            AppLog.d("PushAgent", "    pushInfo = " + pushInfo);
        }

        handleAgooPushInfo2(context,pushInfo);

        if(DEBUG){
            AppLog.d("PushAgent", "PushMessageReceiver.handleIntent(), end ======");
        }
    }

    /**
     * 从 intent 中获取  AgooPushInfo 对象
     *
     * @param intent intent 对象
     * @return AgooPushInfo
     */
    private AgooPushInfo getAgooPushInfo(Intent intent) {
        String message = null;
        String messageId = null;
        String messageFrom = null;
        AgooPushInfo pushInfo = null;

        try {
            // If reading any extra throws, the error is logged and pushInfo stays null. The
            // fallback below then uses whatever strings were read before the failure.
            message = intent.getStringExtra("extra_push_message");
            messageId = intent.getStringExtra("extra_push_message_id");
            messageFrom = intent.getStringExtra("extra_push_message_from");

            Serializable pushInfoSer = intent.getSerializableExtra("extra_push_message_info");
            // instanceof rejects both null and extras of another type, leaving pushInfo null so
            // the raw message is parsed instead.
            if (pushInfoSer instanceof AgooPushInfo) {
                pushInfo = (AgooPushInfo) pushInfoSer;
            }

        }catch (Exception e) {
            AppLog.errorTrace("PushAgent", e);
        }

        if (pushInfo != null) {
            if(DEBUG)
                AppLog.i("PushAgent", "PushMessageReceiver.getAgooPushInfo(), pushInfo = " + pushInfo);
        } else {
            if(DEBUG)
                AppLog.i("PushAgent","PushMessageReceiver.getAgooPushInfo()  message id = " + messageId + ", message = " + message);

            // An empty message leaves pushInfo null. Parsed info gets its ID and source from the
            // extras because the message string alone doesn't carry them into the object.
            if (!TextUtils.isEmpty(message)) {
                pushInfo = PushInfoParser.parseAgooPushInfo(message);
                if (pushInfo !=null) {
                    pushInfo.setMessageId(messageId);
                    pushInfo.setFrom(messageFrom);
                }
            }
        }
        return pushInfo;
    }

    /**
     * @param context Context
     * @param pushInfo  AgooPushInfo
     */
    private void handleAgooPushInfo2(Context context, AgooPushInfo pushInfo) {
        if (pushInfo == null) {
            return;
        }

        int type = pushInfo.getType();
        // A disallowed type returns before the dismissal is recorded.
        if (!PushUtils.isPushTypeAllowed(type)) {
            if(DEBUG)
                AppLog.e("PushAgent", "    do NOT support this message type, type = " + type);
            return;
        }

        if(DEBUG) AppLog.i("PushAgent", "    push message type: " + type + ", messageId: " + pushInfo.getMessageId());

        // Every allowed message is recorded here, before the limit and flag checks decide whether
        // it is shown.
        PushUtils.onPushDismissed(pushInfo);

        boolean isForce = pushInfo.isForce();
        boolean canShowPushBar = PushUtils.canShowPushBar();
        // Only unforced messages stop at a full limit. A forced message continues with
        // canShowPushBar false.
        if (!isForce && !canShowPushBar) {
            if(DEBUG) AppLog.e("PushAgent", "    handleAgooPushInfo(), push limit is full, ignore this message");
            return;
        }

        // isUserOptedOut gates types 1, 2 and 5, and isPushDisabled gates type 11.
        // isInPushQuietPeriod is passed along for type 4, and isPushLimitReached gates type 13.
        boolean isBookUpdateOpen = PushCallbackHolder.isPushDisabled();
        boolean isActionOpen = PushCallbackHolder.isUserOptedOut();
        boolean isTicketExpiredOpen = PushCallbackHolder.isInPushQuietPeriod();
        boolean isUnreadOpen = PushCallbackHolder.isPushLimitReached();

        if (DEBUG) {
            AppLog.i("PushAgent", "    isForce: " + isForce);
            AppLog.i("PushAgent", "    isBookUpdateOpen: " + isBookUpdateOpen
                    + ", isActionOpen: " + isActionOpen
                    + ", isTicketExpiredOpen: " + isTicketExpiredOpen
                    + ", isUnreadOpen: " + isUnreadOpen);
        }

        // A forced message that the limit or its type's flag would have blocked is recorded with
        // onPushArrived, then all flags become true so the switch shows it. For example, type 11
        // with isPushDisabled false is recorded and shown with ID 20006. Unforced messages never
        // reach onPushArrived here.
        if (isForce) {
            // 强制推送在本应被限制展示时单独记录
            if (!canShowPushBar
                    || (!isActionOpen && (type == 1 || type == 2 || type == 5))
                    || (!isBookUpdateOpen && type == 11)
                    || (!isTicketExpiredOpen && type == 4)
                    || (!isUnreadOpen && type == 13)) {
                PushUtils.onPushArrived(pushInfo);
            }
            isBookUpdateOpen = true;
            isActionOpen = true;
            isTicketExpiredOpen = true;
            isUnreadOpen = true;
        }
        // Each type passes a fixed notification ID from 20001 to 20009. Types 3, 14, 15 and 16 are
        // shown without any flag check.
        switch (type) {
            case 1:
                if (isActionOpen) {
                    PushUtils.showNotification(context, pushInfo, 20001);
                }
                break;
            case 2:
                if (isActionOpen) {
                    PushUtils.showNotification(context, pushInfo, 20002);
                }
                break;
            case 3:
                PushUtils.showNotification(context, pushInfo, 20003);
                break;
            case 4:
                // Type 4 is not shown here. The message and its flag go to dispatchTicketPush,
                // which decides what to do.
                PushCallbackHolder.dispatchTicketPush(context, pushInfo, isTicketExpiredOpen);
                break;
            case 5:
                if (isActionOpen) {
                    PushUtils.showNotification(context, pushInfo, 20005);
                }
                break;
            case 11:
                if (isBookUpdateOpen) {
                    PushUtils.showNotification(context, pushInfo, 20006);
                }
                break;
            case 13:
                if (isUnreadOpen) {
                    PushUtils.showNotification(context, pushInfo, 20007);
                }
                break;
            case 14:
                // Type 14 is the only type given a random ID, so its notifications don't share one
                // fixed ID.
                PushUtils.showNotification(context, pushInfo, PushUtils.nextRandomInt());
                break;
            case 15:
                PushUtils.showNotification(context, pushInfo, 20008);
                break;
            case 16:
                PushUtils.showNotification(context, pushInfo, 20009);
                break;
            // Unknown types are only logged, so no notification is shown.
            default:
                if (DEBUG) {
                    AppLog.e("PushAgent", "    unknown type message: " + type);
                }
        }
    }

}
