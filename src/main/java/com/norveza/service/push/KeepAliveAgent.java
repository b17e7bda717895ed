/*
 * Starts the PushManager keep-alive channel using this app's label, ChannelService and the keys
 * stored by setAppKeys. A push module is registered before the start and a revive callback after
 * it. setAppKeys has to run before startKeepAlive, because start reads the static key fields at
 * that moment. notifyAgooError only sends a fixed action through PushManager.
 */
package com.norveza.service.push;

import android.content.Context;

import com.norveza.push.PushManager;
import com.norveza.push.PushModule;
import com.norveza.push.ReviveCallback;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.taobao.accs.ChannelService;

public class KeepAliveAgent {

    private static final boolean DEBUG = AppConfig.DEBUG;
    private static String appKey;
    private static String appSecret;

    private static void register(Context context) {
        if (DEBUG) {
            AppLog.info("KeepAliveAgent", "register KeepAliveAgent");
        }
        // Once PushManager reports it is initialised, later calls return without adding a second
        // module or callback.
        if (PushManager.getInstance().isInit()) {
            return;
        }

        PushManager.getInstance().setDebug(false);

        PushManager.getInstance().addComponent(new PushModule() {

            @Override
            public void stop(Context context) {
                if (DEBUG) {
                    AppLog.info("KeepAliveAgent", "IPushSDKProxy: reboot push");
                }
                init(context);
            }

            @Override
            public boolean isEnabled(Context context) {
                if (DEBUG) {
                    AppLog.info("KeepAliveAgent", "IPushSDKProxy: checkDevice");
                }
                return true;
            }

            @Override
            public void init(Context context) {

            }
        });

        // The app's visible label is passed to start as the app name.
        String appName = context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        PushManager.getInstance().start(context, appName, ChannelService.class, 4369, appKey, appSecret);
        PushManager.getInstance().setCallback(new ReviveCallback() {
            @Override
            public void onRevive() {

                if (DEBUG) {
                    AppLog.info("KeepAliveAgent", "IDaemonTracker: wake");
                }
                // Here context is the register parameter, captured by the anonymous callback.
                PushManager.getInstance().stopComponents(context);
            }
        });
    }

    /**
     * 设置当前appkey和appSecret
     *
     * @param key    appkey
     * @param secret appSecret
     */
    public static void setAppKeys(String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void startKeepAlive(Context context) {
        register(context);
    }

    public static void notifyAgooError(Context context) {
        PushManager.sendAction(context, "com.norveza.push.action.agooerror");
    }
}
