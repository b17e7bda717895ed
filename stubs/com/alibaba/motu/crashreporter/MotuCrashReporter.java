/*
 * Stand-in for the maker's crash reporter (Motu). No report server is here: an uncaught exception is
 * written, with the listener's information, the native header values and the user, to
 * files/motu/crash_<time>.txt, and then handed on to the handler that was there before.
 */
package com.alibaba.motu.crashreporter;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

public class MotuCrashReporter {

    private static final MotuCrashReporter INSTANCE = new MotuCrashReporter();

    private final Map<String, String> headers = new LinkedHashMap<>();
    private IUTCrashCaughtListener listener;
    private String userNick;
    private String appVersion;
    private File dir;
    private boolean enabled;

    public static MotuCrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void enable(Context context, String appId, String appKey, String appVersion,
                                    String channel, String userNick, ReporterConfigure configure) {
        this.appVersion = appVersion;
        this.userNick = userNick;
        this.dir = new File(context.getFilesDir(), "motu");
        if (enabled) {
            return;
        }
        enabled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                write(thread, throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public void setCrashCaughtListener(IUTCrashCaughtListener listener) {
        this.listener = listener;
    }

    public void registerLifeCallbacks(Application application) {
        // the page stack is not part of these reports
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public synchronized void addNativeHeaderInfo(String key, String value) {
        headers.put(key, value);
    }

    private synchronized void write(Thread thread, Throwable throwable) {
        Map<String, Object> info = listener != null ? listener.onCrashCaught(thread, throwable) : null;
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")))) {
            out.println("version: " + appVersion + ", user: " + userNick + ", thread: " + thread.getName());
            for (Map.Entry<String, String> e : headers.entrySet()) {
                out.println(e.getKey() + ": " + e.getValue());
            }
            if (info != null) {
                for (Map.Entry<String, Object> e : info.entrySet()) {
                    out.println(e.getKey() + ": " + e.getValue());
                }
            }
            throwable.printStackTrace(out);
        } catch (Exception ignored) {
            // a crash report that cannot be written is lost
        }
    }
}
