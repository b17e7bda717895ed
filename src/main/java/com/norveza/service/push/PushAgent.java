/*
 * Sets up the push stack from register: the ACCS connection, Agoo registration, vendor system
 * pushes, in-process broadcast receivers and a connection-state tracker. User binding ties the
 * device to the account through ACCS and an Agoo alias. A per-user timestamp in preferences makes
 * rebindUserIfExpired bind at most about once a day while online. Foreground changes clear one
 * local push notification and the badge, and scheduleLocalPush registers the periodic local push
 * task.
 */
package com.norveza.service.push;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import anetwork.channel.http.NetworkSdkSetting;

import com.bravadex.android.gaea.core.ServiceManager;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.analytics.TrackerManager;
import com.norveza.controller.AccsReceiveService;
import com.norveza.controller.TaobaoIntentService;
import com.norveza.controller.account.NorvezaHost;
import com.norveza.push.NotifyPushReceive;
import com.norveza.service.push.a.BadgeUtil;
import com.norveza.service.push.localpush.LocalPushManager;
import com.norveza.service.push.localpush.timer.TimerTaskManager;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ProcessUtils;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.base.AccsConnectStateListener;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.client.GlobalClientInfo;
import com.taobao.accs.utl.ALog;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

public final class PushAgent {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Receivers are held statically, so a repeated initAccs in the same process finds them
     * non-null and does not register them twice.
     */
    private static PushMessageReceiver messageReceiver;

    private static PushClickReceiver clickReceiver;

    private static NotifyPushReceive notifyReceiver;

    /**
     * This shared registration listener is passed to TaobaoRegister.register and only logs.
     */
    private static IRegister registerCallback = new AgooRegisterListener();

    /**
     * 注册Push，传入上下文
     */
    public static void register(Context context) {
        // Every failure during setup, including errors that are not Exceptions, is caught and only
        // logged, so a failed register does not crash the caller.
        try {
            Context appContext = context.getApplicationContext();
            ALog.ah(false);
            anet.channel.n.a_2.ah(false);
            initAccs(context);

            final String placeId = ServiceManager.getService(NorvezaHost.class).getLoginType();

            // System pushes are registered after initAccs, and are skipped entirely if initAccs
            // throws, because the same try block covers both.
            registerSystemPush2(appContext);
            if (DEBUG) {
                AppLog.debug("PushAgent", "register: appKey=" + "YOUR_ACCS_APP_KEY" + ", placeId= " + placeId);
            }
        } catch (Throwable e) {
            AppLog.info("PushAgent", "register error: " + e);
        }
    }

    /**
     * 初始化Accs接入相关
     */
    private static void initAccs(Context context) throws AccsException {
        Context appContext = context.getApplicationContext();

        // The login type from NorvezaHost serves as the placeId for both the ACCS data listener
        // and Agoo registration.
        String placeId = ServiceManager.getService(NorvezaHost.class).getLoginType();

        ACCSManager.f(appContext, "YOUR_ACCS_APP_KEY", 0);

        // 初始化网络库
        NetworkSdkSetting.init(appContext);

        // 设置环境
        com.taobao.accs.a_2.setEnvironment(appContext, 0);

        AccsClientConfig.a_2 config = new AccsClientConfig.a_2()
                .xM("YOUR_ACCS_APP_KEY")
                .xN("YOUR_ACCS_APP_SECRET")
                .xO("default")
                .rH(0);
        com.taobao.accs.a_2.a(appContext, config.bhc());

        // The string "default" also goes to TaobaoRegister.register and registerConnectListener
        // below, so all three use the same instance key.
        com.taobao.accs.a_2.xK("default").a(placeId, new PushAccsReceiver());

        TaobaoRegister.setAgooMsgReceiveService(buildServiceName(context, TaobaoIntentService.class));

        TaobaoRegister.register(appContext, "default", "YOUR_ACCS_APP_KEY", // appKey
                "YOUR_ACCS_APP_SECRET", // appSecret
                placeId, registerCallback);

        // Both service names are built from this package plus the class's simple name, not from
        // the class's own package.
        GlobalClientInfo.getInstance(context).registerService("sq-octopus-ACCS-Server",
                buildServiceName(context, AccsReceiveService.class));

        // 当前进程是否为主进程
        boolean isMainProcess = ProcessUtils.isMainProcess();
        // Receivers are registered only in the main process, on the application context, not
        // exported, and each at most once.
        if (isMainProcess) {
            if (messageReceiver == null) {
                messageReceiver = new PushMessageReceiver();
                IntentFilter filter = new IntentFilter("com.norveza.controller.lite.push.receiver");
                AppContextHolder.getApplication().registerReceiver(messageReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            }
            if (clickReceiver == null) {
                clickReceiver = new PushClickReceiver();
                // One receiver handles both clear and click, matching the actions of the
                // PendingIntents that NotificationHelper builds.
                IntentFilter filter = new IntentFilter("com.norveza.controller.lite.push.clear");
                filter.addAction("com.norveza.controller.lite.push.click");
                AppContextHolder.getApplication().registerReceiver(clickReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            }

            if (notifyReceiver == null) {
                notifyReceiver = new NotifyPushReceive();
                IntentFilter filter = new IntentFilter("com.norveza.push.action.start");
                filter.addAction("com.norveza.push.action.starttask");
                filter.addAction("com.norveza.push.action.startwatch");
                // Like the two receivers above, this one is registered as not exported.
                AppContextHolder.getApplication().registerReceiver(notifyReceiver, filter,
                        Context.RECEIVER_NOT_EXPORTED);
            }
            if (DEBUG) {
                AppLog.debug("PushAgent", " ====== initNewAccs ======");
            }
        }
        // The connection listener is attached in every process, not just the main one.
        registerConnectListener("default");
    }

    /**
     * 拼接服务的完整类名：包名 + "." + 类名
     */
    private static String buildServiceName(Context context, Class<?> cls) {
        // For example, package com.example.app and AccsReceiveService give
        // com.example.app.AccsReceiveService.
        return context.getPackageName() + "." + cls.getSimpleName();
    }

    /**
     * 注册各厂商的系统推送
     */
    public static void registerSystemPush2(final Context context) {
        if (DEBUG) {
            AppLog.info("PushAgent", "registerSystemPush()");
        }

        // Xiaomi is registered only when PushUtils.isPushEnabled returns false, while Huawei, Oppo
        // and Vivo are registered on every call.
        if (!PushUtils.isPushEnabled(context)) {
            org.android.agoo.xiaomi.a_2.C(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
        }

        // huawei push
        org.android.agoo.huawei.a_2.k((Application) context.getApplicationContext());

        // oppo push
        org.android.agoo.oppo.b.C(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");

        // Vivo push
        org.android.agoo.vivo.b.register(context);
    }

    /**
     * 注销各厂商的系统推送
     */
    public static void unregisterSystemPush2(final Context context) {
        if (DEBUG) {
            AppLog.info("PushAgent", "unregisterSystemPush()");
        }

        org.android.agoo.xiaomi.a_2.ho(context);
        org.android.agoo.vivo.b.unregister();
    }

    public static void rebindUserIfExpired(Context context) {
        // The timestamp key uses the holder's user id. With no callback that id is null, and the
        // key ends in the text null.
        long lastBindTime = getLastBindTime(PushCallbackHolder.getUserId());
        // 24 * 3600 * 1000L is 86,400,000 ms, one day; a user never bound reads 0 and so is always
        // due.
        if (System.currentTimeMillis() - lastBindTime > 24 * 3600 * 1000L) {
            bindUser(context);
        }
    }

    private static long getLastBindTime(String userId) {
        return SharedPrefsUtils.getLong2("com.norveza.controller_preferences", "push_last_bind_user_time_" + userId, 0L);
    }

    private static void saveLastBindTime(String userId) {
        long time = System.currentTimeMillis();
        // The time is saved only while a network connection exists, so a bind made offline leaves
        // the old value and the next rebindUserIfExpired tries again.
        if (NetworkUtils.isNetworkConnected()) {
            SharedPrefsUtils.putLong("com.norveza.controller_preferences", "push_last_bind_user_time_" + userId, time);
        }
    }

    public static void clearLastBindTime(String userId) {
        // Resetting to 0 makes the next rebindUserIfExpired bind this user again.
        SharedPrefsUtils.putLong("com.norveza.controller_preferences", "push_last_bind_user_time_" + userId, 0L);
    }

    /**
     * 保存当前登录用户
     */
    public static void bindUser(Context context) {
        // The empty id makes doBindUser fall back to the callback's current user id.
        bindUserId(context, "");
    }

    /**
     * 保存当前登录用户ID
     */
    public static void bindUserId(Context context, String userId) {
        doBindUser(context, userId);
    }

    private static void doBindUser(Context context, String userId) {
        // An empty or null id is replaced by PushCallbackHolder's user id, which may itself be
        // null when no callback is injected.
        if (TextUtils.isEmpty(userId)) {
            userId = PushCallbackHolder.getUserId();
        }
        try {
            // 强制绑定userId
            ACCSManager.h(context, userId, true);
            // The Agoo alias is set to the same user id, and the bind time is saved only if
            // neither call throws.
            TaobaoRegister.setAlias(context, userId, null);
            saveLastBindTime(userId);
        } catch (Exception e) {
            // Exceptions and NoClassDefFoundError are printed and swallowed, and the debug log
            // below still runs.
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        if (DEBUG) {
            AppLog.debug("PushAgent", "bindUser: userId= " + userId);
        }
    }

    public static void onForegroundChanged(Context context, boolean foreground) {
        if (DEBUG) {
            AppLog.info("PushAgent", "PushAgent.onForegroundChanged(), isForeground = " + foreground
                    + ", record app last launch time, clear the local push if it becomes foreground");
        }

        // The launch time is recorded on every change, to background as well as to foreground.
        LocalPushManager.recordLaunchTime();
        if (foreground) {
            // Coming to the foreground removes notification 20008 and clears the launcher badge.
            NotificationHelper.cancelNotification(context, 20008);
            BadgeUtil.clearBadge(context);
        }
    }

    public static void scheduleLocalPush() {
        final Runnable localPushTask = new Runnable() {
            @Override
            public void run() {
                LocalPushManager.handleLocalPush(AppContextHolder.getApplication());
            }
        };

        // The task is registered under the name local_push and runs handleLocalPush against the
        // application context each time the timer fires.
        TimerTaskManager.getInstance().addDefaultTask("local_push", localPushTask);
    }

    private static void registerConnectListener(String instanceKey) {
        try {
            // ConnectInfo is tracked only when it is non-null: success records the host, and
            // failure records the error code as text.
            com.taobao.accs.a_2.xK(instanceKey).registerConnectStateListener(new AccsConnectStateListener() {
                //信道连接成功
                @Override
                public void onConnected(final TaoBaseService.ConnectInfo connectInfo) {
                    AppLog.error("PushAgent", "onConnected suc " + connectInfo);
                    if (connectInfo != null) {
                        TrackerManager.TrackerEvent trackerEvent = new TrackerManager.OtherEvent();
                        trackerEvent.setPageId("page_virtual_debug_octopus")
                                .setSpmCnt("page_virtual_debug_octopus")
                                .setActionId("connect_success")
                                .putParam("host", connectInfo.host);
                        TrackerManager.getInstance().track(trackerEvent);
                    }
                }
                //信道连接断开
                @Override
                public void onDisconnected(TaoBaseService.ConnectInfo connectInfo) {
                    AppLog.error("PushAgent", "onDisconnected fail " + connectInfo);
                    if (connectInfo != null) {
                        TrackerManager.TrackerEvent trackerEvent = new TrackerManager.OtherEvent();
                        trackerEvent.setPageId("page_virtual_debug_octopus")
                                .setSpmCnt("page_virtual_debug_octopus")
                                .setActionId("connect_fail")
                                .putParam("message", String.valueOf(connectInfo.errorCode));
                        TrackerManager.getInstance().track(trackerEvent);
                    }
                }
            });
        } catch (AccsException e) {
            // A failure to attach the listener is printed and otherwise ignored, which leaves the
            // connection state untracked.
            e.printStackTrace();
        }
    }
}
