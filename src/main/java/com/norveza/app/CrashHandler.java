/*
 * The crash count taken from CrashCounter decides what follows a crash once CrashLogHandler
 * reports it is done. Above three or negative, the process is killed after 800 ms; otherwise the
 * app restarts after 800 ms, or after 2000 ms when a crash toast was just shown. Crash toasts are
 * limited to one per five minutes through a time stored in CrashCounter.
 */
package com.norveza.app;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.norveza.app.crash2.CrashLogHandler;
import com.norveza.controller.main.R;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.ProcessUtils;

import java.util.HashMap;

/**
 * Wraps crashes in NorvezaThrowable, counts them in the main process, and decides between restarting
 * and killing the process.
 */
public class CrashHandler extends com.norveza.support.global.app.CrashHandler {

    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 当捕获异常时封装该异常
     *
     * @param throwable 未封装异常
     * @return 封装后异常
     */
    @Override
    @Deprecated
    protected Throwable unwrapThrowable(Throwable throwable) {
        // An existing NorvezaThrowable is returned as is, so a throwable is never wrapped twice.
        if (NorvezaThrowable.class.isInstance(throwable)) {
            // An existing NorvezaThrowable is returned as it is, so the same throwable passed
            // twice keeps a single layer.
            return throwable;
        }
        return new NorvezaThrowable(throwable);
    }

    /**
     * 处理崩溃：主进程中记录崩溃次数，交给 CrashLogHandler 处理，结束后按次数决定重启还是结束进程。
     */
    @Override
    protected boolean handleCrash(Thread t, Throwable e) {
        // Outside the main process the count stays 0 and the -1 mark can't occur; rebootAfterCrash
        // also does nothing there.
        int count = 0;
        if (ProcessUtils.isMainProcess()) {
            count = CrashCounter.nextCrashCount();
            // A count of -1 is marked in the report as a failed Sp commit. Only a NorvezaThrowable
            // can carry this mark.
            if (count == -1) {
                if (e instanceof NorvezaThrowable) {
                    NorvezaThrowable throwable = (NorvezaThrowable) e;
                    HashMap<String, String> extraInfo = new HashMap<>(1);
                    extraInfo.put("Sp Commit", "failed");
                    throwable.setExtraInfo(extraInfo);
                }
            }
        }
        // Copied into a final local so the anonymous callback can read it.
        final int capturedCount = count;

        CrashLogHandler.FinishCallback finishCallback = new CrashLogHandler.FinishCallback() {
            @Override
            public void onFinish() {
                rebootAfterCrash(capturedCount);
            }
        };
        // The callback runs only on the release path of handleUncaught; in debug builds the crash
        // dialog restarts the app instead.
        return CrashLogHandler.handleUncaught(t, e, finishCallback);
    }

    private void showCrashTip() {
        try {
            View contentView = (LayoutInflater.from(AppContextHolder.getApplication())).inflate(R.layout.toast_crash_tips, null);
            Toast toast = Toast.makeText(AppContextHolder.getApplication(), "", Toast.LENGTH_SHORT);
            toast.setView(contentView);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            // Any failure while building or showing the toast is printed and swallowed, so crash
            // handling goes on.
            e.printStackTrace();
        }
    }

    /**
     * 崩溃后延迟重启APP，崩溃次数异常时直接结束进程
     *
     * @param count 当前崩溃涉及的统计次数
     */
    private void rebootAfterCrash(int count) {
        if (ProcessUtils.isMainProcess()) {
            // new Handler() binds to the current thread's Looper;
            // CrashLogHandler.restartAfterFinish prepares one on its worker thread before calling
            // onFinish.
            Handler handler = new Handler();
            // Example: a count of 4 or -1 kills the process after 800 ms; a count from 0 to 3
            // reboots.
            if (count > 3 || count < 0) {
                // 存储出问题，或者崩溃次数过多，就不重启APP，直接结束进程
                long delay = 800;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, delay);
            } else {
                long delay = 800;
                // The delay becomes 2000 ms only when this call has just shown the tip toast.
                if (isCrashTipDue()) {
                    delay = 2000;
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CrashLogHandler.rebootApp();
                    }
                }, delay);
            }
        }
    }

    /**
     * 检测是否需要弹出崩溃提示
     *
     * @return true:需要弹出；false:不需要
     */
    private synchronized boolean isCrashTipDue() {
        //每5分钟最多展示一次崩溃提示
        long now = System.currentTimeMillis();
        long timeInterval = now - CrashCounter.getCrashToastTime();
        // 5 * 60 * 1000 = 300000 ms. Example: a last toast 200000 ms ago gives false and no toast;
        // 400000 ms ago stores now, shows the toast and returns true.
        if (timeInterval > 5 * 60 * 1000L) {
            CrashCounter.setCrashToastTime(now);
            showCrashTip();
            return true;
        }
        return false;
    }

}
