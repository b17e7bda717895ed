/*
 * Writes crash logs to local files and decides what follows a crash. handleUncaught first saves
 * the stack trace under fileMsg/crash; when storage is short, it frees space by deleting up to
 * three listed logs. Release builds then run the caller's FinishCallback on a background thread
 * that has its own Looper. Debug builds log the trace, dump the heap when the cause chain holds an
 * OutOfMemoryError, and show a dialog whose dismissal restarts the app at SplashActivity.
 */
package com.norveza.app.crash2;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.utils.ArrayUtils;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.FileUtils2;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.app.NorvezaThrowable;
import com.norveza.splash.SplashActivity;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.app.ProcessUtils;
import com.norveza.support.global.storage.StoragePaths;

import java.io.File;

public class CrashLogHandler {

    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 本地写入crash log.
     *
     * @param throwable 异常堆栈
     */
    public static boolean saveCrashLog(Thread thread, Throwable throwable) {
        // A null throwable writes nothing and returns false.
        if (throwable == null) {
            return false;
        }
        String filePath = StoragePaths.getFilesPathCompat("fileMsg/crash");
        // A log is written only when space is enough at once or after cleanOldCrashLogs frees
        // enough; otherwise the result is false.
        if (hasEnoughSpace() || cleanOldCrashLogs(filePath)) {
            // The file name is the current time in FORMAT_5 followed by ".crash".
            String fileName = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_5);
            fileName += ".crash";
            File file = new File(filePath, fileName);
            String msg = formatCrashLog(thread, throwable);
            writeToFile(file, msg);
            return true;
        }
        return false;
    }

    public static String formatCrashLog(Thread thread, Throwable throwable) {
        // Log.getStackTraceString gives an empty string for a null throwable and also when an
        // UnknownHostException is in the chain; a newline then stands between the markers.
        String log = Log.getStackTraceString(throwable);
        StringBuilder sb = new StringBuilder();
        sb.append("FATAL EXCEPTION begin ==================================");
        if (TextUtils.isEmpty(log)) {
            sb.append("\n");
        } else {
            sb.append(log);
        }
        sb.append("FATAL EXCEPTION end ====================================");
        sb.append("\n\n");
        return sb.toString();
    }

    private static void writeToFile(File file, String content) {
        FileUtils2.writeStringToFile(file, content, true, false);
    }

    private static boolean cleanOldCrashLogs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // 最多删除 3 个旧日志，空间足够时停止
        try {
            File dir = new File(filePath);

            // Files are tried in the order listFilesSortedByModified returns them, and at most the
            // first three are tried.
            File[] files = FileUtils2.listFilesSortedByModified(dir);
            int len = ArrayUtils.getArrayLength(files);
            if (len > 0) {
                int maxDeleteCount = Math.min(len, 3);
                for (int i = 0; i < maxDeleteCount; i++) {
                    File file = files[i];
                    // Example: with five files, the first delete succeeds but space is still
                    // short; the second succeeds and space is enough, so the result is true. If
                    // space is still short after three deletes, the result is false. A failed
                    // delete moves on without checking space.
                    if (file.delete() && hasEnoughSpace()) {
                        return true;
                    }
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Asks CommonUtils for at least 10 * 1024 = 10240 of the units hasEnoughExternalStorage takes;
     * the first check and each cleanup step both use this.
     */
    private static boolean hasEnoughSpace() {
        //计算外存空余量
        return CommonUtils.hasEnoughExternalStorage(10 * 1024);
    }

    /**
     * 执行统一处理
     *
     * @return true:已处理，false:未处理
     */
    public static boolean handleUncaught(Thread t, Throwable e, FinishCallback callback) {
        // Stays true in release builds and when an internal step throws; it becomes false only in
        // debug when no live top activity can host the dialog.
        boolean result = true; // 一般都能处理
        try {
            // 先写文件
            saveCrashLog(t, e);

            // The log file is saved before either branch, so both build types keep a file copy.
            if (DEBUG == false) {
                // release版本处理
                restartAfterFinish(callback);
            } else {
                // debug版 弹出crash log
                String log = formatCrashLog(t, e);
                Activity activity = ActivityStack.getTopActivity();

                AppLog.error("CrashLogHandler", log);

                // OOM 时转储内存
                dumpHprofIfOom(e, log);

                // On this debug path the FinishCallback is never called; a missing or finishing
                // top activity makes the method report the crash as unhandled.
                if (activity == null || activity.isFinishing()) {
                    result = false;
                } else {
                    showCrashDialog(activity, log);
                }
            }
        } catch (Throwable ex) {
            AppLog.error("CrashLogHandler", "handleCrashLog fail: " + ex);
        }
        return result;
    }

    /**
     * 在新线程中准备 Looper 并弹出崩溃提示对话框，对话框关闭后重启应用
     */
    private static void showCrashDialog(final Activity activity, final String log) {
        if (DEBUG) {
            AppLog.info("CrashLogHandler", "CrashLogHandler.showCrashDialog begin ==================");
            AppLog.info("CrashLogHandler", "CrashLogHandler.showCrashDialog activity: " + activity.getClass());
        }
        // A new thread prepares a Looper so the dialog has a message queue there; Looper.loop then
        // keeps that thread busy with no quit call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    if (DEBUG) {
                        AppLog.info("CrashLogHandler", "CrashLogHandler.showCrashDialog run");
                    }
                    new SqAlertDialog.Builder(activity).setTitle("崩溃提示").setMessage(log)
                            // 禁止点击对话框外部关闭
                            .setCanceledOnTouchOutside(false).setPositiveButton("重启", null)
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Any dismissal of the dialog restarts the app through
                                    // rebootApp.
                                    rebootApp();
                                }
                            }).show2();
                    Looper.loop();
                } catch (RuntimeException e) {
                    // Only a RuntimeException is caught; the dialog thread ends after printing it.
                    e.printStackTrace();
                }
            }
        }).start();
        if (DEBUG) {
            AppLog.info("CrashLogHandler", "CrashLogHandler.showCrashDialog end ==================");
        }
    }

    /**
     * 在后台线程的 Looper 中回调结束通知，出错时直接回调
     */
    private static void restartAfterFinish(final FinishCallback callback) {
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The callback runs inside a message on this worker's own Looper, which lets
                    // CrashHandler.rebootAfterCrash create a Handler there and post delayed work.
                    Looper.prepare();
                    new Handler(Looper.myLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFinish();
                            }
                        }
                    });
                    Looper.loop();
                } catch (Throwable t) {
                    // If preparing or looping throws, for example Looper.prepare on a thread that
                    // already has a Looper, the callback is called directly, so the reboot
                    // decision still runs.
                    AppLog.error("CrashLogHandler", "未知异常，重新启动");
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        }, true);
    }

    public static void rebootApp() {
        // Other processes never restart the app.
        if (ProcessUtils.isMainProcess()) {
            //重启APP，跳转到闪屏页
            try {
                AppUtils.restartAppTo(AppContextHolder.getApplication(), SplashActivity.class);
            } catch (Throwable t) {
                AppLog.error("CrashLogHandler", "reboot exception: " + t);
            }
        }
    }

    /**
     * 异常链中有 OOM 时，将内存转储到本地
     *
     * @param log 此异常得到的日志
     */
    public static void dumpHprofIfOom(Throwable e, String log) {
        Throwable realThrowable = e;
        // Unwraps NorvezaThrowable so that the original cause chain is searched.
        if (e instanceof NorvezaThrowable) {
            // The cause chain of the wrapped original is searched, not that of the wrapper.
            realThrowable = ((NorvezaThrowable) e).getOriginThrowable();
        }

        // Searches at most five links of the cause chain.
        if (isOomCause(realThrowable, 5)) {
            //保存内存数据
            HprofDumper.saveHprofDump(log);
        }
    }

    /**
     * 判断异常链中是否有 OOM
     *
     * @param throwable 异常
     * @param maxCount  这个参数主要防止异常链形成死循环
     * @return boolean true:表明有oom
     */
    public static boolean isOomCause(Throwable throwable, int maxCount) {
        // Example: A caused by B caused by an OutOfMemoryError, with maxCount 5: A at 5, B at 4,
        // the error at 3 gives true. With maxCount 3 an error at the fourth link is not found;
        // maxCount 0 or a null throwable gives false.
        if (throwable != null && maxCount > 0) {
            if (throwable instanceof OutOfMemoryError) {
                return true;
            } else {
                return isOomCause(throwable.getCause(), maxCount - 1);
            }
        }
        return false;
    }

    public static interface FinishCallback {

        void onFinish();
    }

}
