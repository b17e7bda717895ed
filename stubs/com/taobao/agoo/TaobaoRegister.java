/*
 * Stand-in for Agoo's com.taobao.agoo.TaobaoRegister: registration with the push service, the
 * user alias, and click/dismiss reports. There is no Agoo server here: the device token is made
 * once per install, registration answers at once and is told to the app's message service, and
 * the reports are kept in the SDK's preferences.
 */
package com.taobao.agoo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class TaobaoRegister {

    private static final String PREFS = "agoo_register";
    private static String sMsgReceiveService;

    public static void setAgooMsgReceiveService(String className) {
        sMsgReceiveService = className;
    }

    public static void register(Context context, String tag, String appKey, String appSecret, String ttid,
                                IRegister callback) {
        if (appKey == null || appKey.isEmpty()) {
            if (callback != null) {
                callback.onFailure("504.1", "appKey is empty");
            }
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("deviceToken", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceToken", token).apply();
        }
        if (sMsgReceiveService != null) {
            Intent intent = new Intent(TaobaoBaseIntentService.ACTION_REGISTRATION);
            intent.setClassName(context.getPackageName(), sMsgReceiveService);
            intent.putExtra(TaobaoBaseIntentService.EXTRA_DEVICE_TOKEN, token);
            context.startService(intent);
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public static void setAlias(Context context, String alias, ICallback callback) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void clickMessage(Context context, String messageId, String extData) {
        report(context, "clicked_", messageId);
    }

    public static void dismissMessage(Context context, String messageId, String extData) {
        report(context, "dismissed_", messageId);
    }

    private static void report(Context context, String prefix, String messageId) {
        if (messageId != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putLong(prefix + messageId, System.currentTimeMillis()).apply();
        }
    }
}
