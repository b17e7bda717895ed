/*
 * Registers a crash reporter on a background task once an init callback is supplied. The
 * configuration, the crash listener and the task are built in the same call. The task then enables
 * the reporter, attaches the listener, hooks lifecycle callbacks and finally signals the callback.
 * User ids and custom key/value pairs that arrive later are forwarded straight to the reporter.
 */
package com.norveza.app.crash;

import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.alibaba.motu.crashreporter.MotuCrashReporter;
import com.alibaba.motu.crashreporter.ReporterConfigure;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.app.crash2.BaseCrashStat;
import com.norveza.app.crash2.InitCallback;
import com.norveza.common.PlaceIdProtector;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;

import java.util.HashMap;
import java.util.Map;

public class MotuCrashInit extends BaseCrashStat {

    @Override
    public void registerInitCallback(InitCallback callback) {
        super.registerInitCallback(callback);
        // The configuration turns on system, radio and event log dumps, ANR catching and
        // deduplication, and enables debug output only when AppConfig.DEBUG is set.
        final ReporterConfigure configure = new ReporterConfigure();
        configure.setEnableDebug(AppConfig.DEBUG);
        configure.setEnableDumpSysLog(true);
        configure.setEnableDumpRadioLog(true);
        configure.setEnableDumpEventsLog(true);
        configure.setEnableCatchANRException(true);
        configure.enableDeduplication = true;
        final IUTCrashCaughtListener crashListener = new IUTCrashCaughtListener() {
            @Override
            public Map<String, Object> onCrashCaught(final Thread thread, final Throwable throwable) {
                if (AppConfig.DEBUG) {
                    AppLog.debug("MotuCrashStat", "onCrashCaught:" +
                            thread.getName() + "Throwable:" + throwable.getMessage());
                }

                // A fresh map is built for each crash. The try/catch means a failure inside
                // buildCrashReport is only logged, and the listener still returns a map, possibly
                // empty, instead of throwing from within crash handling.
                final Map<String, Object> customInfo = new HashMap<>(16);
                try {
                    final String buildCrashReport = buildCrashReport(throwable);
                    customInfo.put("realtimeinfo", buildCrashReport);
                } catch (final Throwable ex) {
                    AppLog.errorTrace("MotuCrashStat", ex);
                }
                return customInfo;
            }
        };

        final TaskManager taskManager = new TaskManager("CrashInit");
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(final TaskResult who) {
                /*
                 * 以下设置不要修改!!!!!!!!!!!!!!!!!!!!!!!!!!!!
                 */
                MotuCrashReporter.getInstance().enable(AppContextHolder.getApplication(), "" +
                        getAppKey() + "@android", getAppKey(), getVersionName(),
                        PlaceIdProtector.getPlaceId(), "" , configure);
                // The listener and lifecycle hooks are attached only after enable has run.
                // onInitFinished therefore fires on the worker thread, after all three calls.
                MotuCrashReporter.getInstance().setCrashCaughtListener(crashListener);
                MotuCrashReporter.getInstance().registerLifeCallbacks(AppContextHolder.getApplication());
                if (callback != null) {
                    callback.onInitFinished();
                }
                return null;
            }

        }).execute();
    }

    @Override
    protected void onUserIdKnown(String userId) {
        super.onUserIdKnown(userId);
        // After the parent handles the id, it is also set as the reporter's user nick.
        MotuCrashReporter.getInstance().setUserNick(userId);
    }

    @Override
    public void putCustomInfo(String key, String value) {
        // Pairs go only to the reporter's native header info; the parent class is not called.
        MotuCrashReporter.getInstance().addNativeHeaderInfo(key, value);
    }

    public String getAppKey() {
        return "YOUR_MOTU_APP_KEY";
    }

}
