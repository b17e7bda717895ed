/*
 * Installs a callback on the main thread's internal ActivityThread handler, reached by reflection,
 * on Android API 22 or API 26 and above. The wrapper first passes each message to any callback
 * already installed, then to the handler itself. It swallows only RemoteServiceException crashes
 * whose messages match one of two known notification and foreground-service errors. Every other
 * exception propagates as before.
 */
package com.norveza.app.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.reflect.Reflector;
import com.norveza.support.global.app.AppConfig;

public class PerformanceUtils {

    /**
     * Proceeds only when the SDK is exactly LOLLIPOP_MR1 or at least 26.
     */
    public static void installNotificationHook() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
                && !AndroidVersion.isSdkAtLeast26()) {
            // 适配android 5.1.1
            // 适配android 8.0,8.1版本有大量 startForegroundService() did not then call Se
            // rvice.startForeground()
            return;
        }
        try {
            // A null current thread, or a null mH, leaves everything untouched.
            Reflector activityThreadClass = Reflector.onClass("android.app.ActivityThread").call("currentActivityThread");
            Object activityThread = activityThreadClass.get();
            if (activityThread != null) {
                Reflector mhField = activityThreadClass.field("mH", Class.forName("android.app.ActivityThread$H"));
                Handler mH = mhField.get();
                if (mH != null) {
                    Reflector handlerRef = Reflector.on(mH);
                    // Any existing callback is kept and chained, so earlier hooks keep their
                    // chance to consume messages.
                    Handler.Callback originCallback = handlerRef.field("mCallback", Handler.Callback.class).get();
                    handlerRef.set("mCallback", new NotificationHandlerWrapper(mH, originCallback));
                }
            }
        } catch (Throwable e) {
            // Reflection failures are swallowed, leaving the handler as it was; they are logged
            // only in debug builds.
            if (AppConfig.DEBUG) {
                Log.e("PerformanceUtils", "notification error:", e);
            }
        }
    }

    private static boolean isRemoteViewsExpandError(Exception e) {
        // 假如报错log内含有 Couldn't expand RemoteViews，直接捕获。android.app.RemoteServiceException:
        // Couldn't expand RemoteViews for: StatusBarNotification(***稍后再试)
        String msg = e.getMessage();
        // Matched by exact class name, so subclasses are not caught. A null or empty message makes
        // the result false.
        final boolean isRemoteServiceException = TextUtils.equals("android.app.RemoteServiceException",
                e.getClass().getName());
        final boolean hasRemoteViewsError = !TextUtils.isEmpty(msg) && msg.contains("Couldn't expand RemoteViews");
        return isRemoteServiceException && hasRemoteViewsError;
    }

    private static boolean isForegroundServiceError(Exception e) {
        //android 8.0.0 Context.startForegroundService() did not then call Service.startForeground()
        String msg = e.getMessage();
        boolean isRemoteServiceException = TextUtils.equals("android.app.RemoteServiceException",
                e.getClass().getName());
        // Both the class name and this message fragment must match.
        boolean hasForegroundError = !TextUtils.isEmpty(msg)
                && msg.contains("Context.startForegroundService() did not then call Service.startForeground()");
        return isRemoteServiceException && hasForegroundError;
    }

    /**
     * Installed as the handler's mCallback, so Handler.dispatchMessage calls it before the
     * handler's own handleMessage.
     */
    private static class NotificationHandlerWrapper implements Handler.Callback {

        private Handler originalHandler;
        private Handler.Callback mCallback;

        private NotificationHandlerWrapper(Handler handler, Handler.Callback callback) {
            this.originalHandler = handler;
            this.mCallback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // If the original callback returns true, eat this message, else dispatch to originalHandler
                if (mCallback != null && mCallback.handleMessage(msg)) {
                    return true;
                }
                if (originalHandler != null) {
                    // The handler's own handleMessage is called directly here.
                    originalHandler.handleMessage(msg);
                }
            } catch (Exception e) {
                // Only the two recognized RemoteServiceException cases are swallowed and printed
                // in debug; everything else is rethrown unchanged.
                if (PerformanceUtils.isRemoteViewsExpandError(e)
                        || PerformanceUtils.isForegroundServiceError(e)) {
                    if (AppConfig.DEBUG) {
                        e.printStackTrace();
                    }
                } else {
                    throw e;
                }
            }
            // Returning true stops dispatchMessage from calling handleMessage a second time, which
            // would process the message twice.
            return true;
        }
    }

}
