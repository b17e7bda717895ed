/*
 * A single shared instance answers the push layer's questions from AppConfig, AppPrefs and
 * AccountUtil, and handles incoming pushes. A ticket push is shown only when it is forced and
 * TicketPreferences approves it. Any other push either brings up the splash screen or opens its
 * target through SqRouter.
 */
package com.norveza.service.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.norveza.account2.AccountUtil;
import com.norveza.app.NorvezaApplication;
import com.norveza.common.AppPrefs;
import com.norveza.douticket.TicketPreferences;
import com.norveza.router.SqRouter;
import com.norveza.splash.SplashActivity;
import com.norveza.splash.SplashFilter;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ForegroundMonitor;

public class DefaultPushCallback implements PushCallback {
    /**
     * Created eagerly, and the private constructor keeps this the only instance.
     */
    private static DefaultPushCallback instance = new DefaultPushCallback();

    public static DefaultPushCallback getInstance() {
        return instance;
    }

    private DefaultPushCallback() {

    }

    @Override
    public int getDayMaxPush() {
        // Reads the config key pushDayMax, with 10 passed as the default value.
        return AppConfig.getInt("pushDayMax", 10);
    }

    @Override
    public boolean isPushDisabled() {
        // Returns AppPrefs' notification-remind setting; PushCallbackHolder.isPushAllowed treats
        // true here as blocking push.
        return AppPrefs.isNotificationRemindEnabled(NorvezaApplication.getContext());
    }

    @Override
    public boolean isInPushQuietPeriod() {
        return AppPrefs.isTicketExpiredRemindEnabled();
    }

    @Override
    public boolean isUserOptedOut() {
        return AppPrefs.isActionRemindEnabled(NorvezaApplication.getContext());
    }

    @Override
    public boolean isPushLimitReached() {
        return AppPrefs.isUnreadMessageRemindEnabled();
    }

    @Override
    public String getUserId() {
        return AccountUtil.getCurrentUserId();
    }

    @Override
    public void handleTicketPush(Context context, AgooPushInfo pushInfo, boolean forceNotify) {
        // Nothing happens unless forceNotify is true, and after a notification is shown, the
        // remind times for this uid are saved as 1.
        if (forceNotify) {
            String uid = AccountUtil.getCurrentUserId();
            final boolean isShouldShow = TicketPreferences.shouldPushRemind(uid);
            if (PushConfig.DEBUG) {
                AppLog.debug("PushAgent", "    ticket push: uid= " + uid + ", isShouldShow= " + isShouldShow);
            }
            if (isShouldShow) {
                PushUtils.showNotification(context, pushInfo, 20004);
                TicketPreferences.saveRemindTimes(uid, 1);
            }
        }
    }

    @Override
    public void handleAgooPush(Context context, AgooPushInfo pushInfo) {
        // 应用不在前台时通知启动页
        if (!ForegroundMonitor.getInstance().isForeground()) {
            SplashFilter.markSkipNext(10, null);
        }
        if (pushInfo.getType() == 15) {
            // For type 15 the splash activity is launched instead of the target, and if that
            // launch fails the code falls through and still tries the target URL.
            if (startLauncherActivity(context)) {
                return;
            }
        }
        // 跳转目标地址
        String target = pushInfo.getTarget();
        // A push with no target ends here without any navigation.
        if (TextUtils.isEmpty(target)) {
            return;
        }
        SqRouter.create().setFrom("push").openUrl(target);
    }

    /**
     * Starts SplashActivity as a launcher intent in a new task. It returns false for a null
     * context or when startActivity throws, which lets handleAgooPush fall back to the URL.
     */
    private boolean startLauncherActivity(Context context) {
        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                intent.setClass(context, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
