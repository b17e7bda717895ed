/*
 * On API 24 and below, swaps the callback of ActivityThread's internal Handler mH for HookCallback
 * by reflection. Before messages with what 103, 104, 115, 116 or 137 are handled, HookCallback
 * empties QueuedWork's sPendingWorkFinishers collection, then passes the message to the previous
 * callback. PendingWorkClearer keeps the collection after the first successful lookup. Any
 * reflection failure is logged and leaves the hook or clearing unapplied.
 */
package com.norveza.app;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.reflect.Reflector;
import com.norveza.support.global.app.AppConfig;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * SP ANR 处理：hook ActivityThread 中 mH 的回调，在部分消息处理前清空等待中的 SP 写入任务。
 */
public class SpAnrFixer {

    /**
     * 在 Android 7.0 及以下，将 ActivityThread.mH 的 mCallback 替换为 {@link HookCallback}。
     */
    public static void hookActivityThread() {
        // Returns at once on versions above N, leaving mH untouched.
        if (!isHookNeeded()) {
            return;
        }
        boolean hookSuccess = false;
        try {
            Reflector activityThreadCls = Reflector.onClass("android.app.ActivityThread");
            Reflector activityThreadField = activityThreadCls.call("currentActivityThread");
            Object activityThread = activityThreadField.get();

            // A null current ActivityThread skips the hook, leaving hookSuccess false.
            if (activityThread != null) {
                final Class<?> hCls = Class.forName("android.app.ActivityThread$H");
                final Reflector mHValue = activityThreadField.field("mH", hCls);
                final Handler mH = (Handler) mHValue.get();

                if (mH != null) {
                    final Reflector mHWrapper = Reflector.on(mH);
                    final Reflector mCallbackValue = mHWrapper.field("mCallback", Handler.Callback.class);
                    // The previous callback, possibly null, is wrapped so messages still reach it
                    // after the swap.
                    final Handler.Callback mCallback = (Handler.Callback) mCallbackValue.get();
                    final Handler.Callback hookCallback = new HookCallback(mCallback);
                    mHWrapper.set("mCallback", hookCallback);
                    // Set only after the new callback is stored, so any earlier exception leaves
                    // it false.
                    hookSuccess = true;
                }
            }
        } catch (Throwable t) {
            Log.e("FixSpAnrUtils", "error:", t);
        }
        if (AppConfig.DEBUG) {
            LogUtils.d("FixSpAnrUtils", "tryHookActivityThreadH hookSuccess:" + "=" + hookSuccess);
        }

    }


    private static boolean isHookNeeded() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.N;
    }

    public static class HookCallback implements Handler.Callback {
        private Handler.Callback mCallback;

        public HookCallback(Handler.Callback callback) {
            mCallback = callback;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // Stage names come from the labels in this code; 103 and 104 are both logged as
            // STOP_ACTIVITY.
            switch (msg.what) {
                case 115://SERVICE_ARGS
                    logStage("SERVICE_ARGS");
                    break;
                // STOP_ACTIVITY
                case 103:
                case 104:
                    // STOP_SERVICE
                case 116:
                    // SLEEPING
                case 137:
                    if (msg.what == 103 || msg.what == 104) {
                        logStage("STOP_ACTIVITY");
                    } else if (msg.what == 116) {
                        logStage("STOP_SERVICE");
                    } else if (msg.what == 137) {
                        logStage("SLEEPING");
                    }
                    break;
                default:
                    break;
            }
            // Returning the previous callback's result keeps Handler behaviour intact; false lets
            // mH's own handleMessage run.
            if (null != mCallback) {
                return this.mCallback.handleMessage(msg);
            }
            return false;
        }

        private void logStage(String tag) {
            if (AppConfig.DEBUG) {
                LogUtils.d("FixSpAnrUtils", "beforeWaitToFinished tag:" + "=" + tag);
            }
            PendingWorkClearer.clearPendingWork();
        }
    }

    /**
     * 清空 QueuedWork 中等待中的 SP 写入任务。
     */
    public static class PendingWorkClearer {
        /**
         * The reference obtained by reflection is the framework's own collection, so clearing it
         * empties the pending finishers there.
         */
        private static Collection<Runnable> pendingFinishers;

        private static void clearPendingWork() {
            // A failed lookup leaves the field null, so the lookup is retried on the next clear.
            if (null == pendingFinishers) {
                try {
                    pendingFinishers = fetchPendingWork();
                } catch (Exception e) {
                    Log.e("FixSpAnrUtils", "error", e);
                }
            }
            if (null != pendingFinishers) {
                pendingFinishers.clear();
            }
        }

        private static Collection<Runnable> fetchPendingWork() {
            try {
                Class<?> queuedWorkCls = Class.forName("android.app.QueuedWork");
                Field field = queuedWorkCls.getDeclaredField("sPendingWorkFinishers");
                if (null != field) {
                    field.setAccessible(true);
                    // sPendingWorkFinishers is static, so the field is read with a null receiver.
                    return (Collection<Runnable>) field.get((Object) null);
                }
            } catch (Exception e) {
                Log.e("FixSpAnrUtils", "error", e);
            }
            return null;
        }
    }

}
