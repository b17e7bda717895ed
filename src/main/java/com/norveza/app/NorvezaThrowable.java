/*
 * Wraps a throwable so that its report text carries runtime environment details after whatever the
 * base class's appendEnvInfo writes. The override writes a block of "Label: value" lines in a
 * fixed order. The lines cover the thread and crash time, the commit and build time taken from an
 * embedded string, app version data, the user id (main process only), the top activity, OS and
 * screen data, memory figures and any entries given through setExtraInfo. Two try blocks print and
 * swallow failures, so a broken lookup drops only part of the block, and the closing blank line is
 * still written.
 */
package com.norveza.app;

import android.app.Activity;
import android.os.Build;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.gaea.core.ServiceManager;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.controller.account.user.AccountService;
import com.norveza.developer.DevelopUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppThrowable;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.ProcessUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 附带运行环境信息的异常
 */

public class NorvezaThrowable extends AppThrowable {
    private static final String TAG = CommonUtils.addSqPrefix("NorvezaThrowable");

    /**
     * Extra entries written after the memory lines; null means nothing extra is written. The map
     * given to setExtraInfo is kept by reference, and a HashMap gives no fixed key order.
     */
    private Map<String, String> mExtraInfo;

    /**
     * Package-private, so only classes in com.norveza.app can build this wrapper.
     */
    NorvezaThrowable(Throwable throwable) {
        super(throwable);
    }

    @Override
    protected void appendEnvInfo(Appendable out) throws IOException {
        super.appendEnvInfo(out);

        // 编译时间，编译的提交ID
        String buildTimeStr;
        String commitId;
        String place = "c7786fa628d3017760c759ba82699fc7e59bbcda_2021-11-01 14:28:32";
        // The text before the first "_" becomes the commit id and the next piece the build time,
        // so "abc_t" gives commitId "abc" and buildTimeStr "t". Pieces after the second are
        // ignored, and if there is no "_" both values stay empty.
        String[] split = place.split("_");
        if (split != null && split.length >= 2) {
            commitId = split[0];
            buildTimeStr = split[1];
        } else {
            commitId = "";
            buildTimeStr = "";
        }

        String activityName = "";
        // When no activity is on the stack, the name stays empty. getCanonicalName can return null
        // for anonymous or local classes, and then "null" is printed.
        Activity curActivity = ActivityStack.getTopActivity();
        if (curActivity != null) {
            activityName = curActivity.getClass().getCanonicalName();
        }

        out.append("\n");
        String currentTime = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_7);
        out.append("Thread: " + Thread.currentThread() + "\n");
        out.append("CrashTime: " + currentTime + "\n");
        out.append("PICKING ID: " + "0" + "\n");
        out.append("Place Id: " + CommonParams.getPlaceId() + "\n");
        out.append("Commit Id: " + commitId + "\n");
        out.append("Build Date: " + buildTimeStr + "\n");
        out.append("Version Code: " + AppUtils.getAppVersionCode() + "\n");
        out.append("Version Name: " + AppUtils.getAppVersionName() + "\n");
        out.append("SubVersion: " + AppUtils.getAppSubversion() + "\n");
        out.append("New User: " + AppPrefs.isPreVersionEmpty() + "\n");

        // The service lookup and getUserID run in every process, but the Id line is written only
        // in the main process. Any throwable here is printed and swallowed, so the lines after it
        // are still written.
        try {
            AccountService service = ServiceManager.getService(AccountService.class);
            String id = service.getUserID();

            if (ProcessUtils.isMainProcess()) {
                out.append("Id: " + id + "\n");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        out.append("Top Activity: " + activityName + "\n");
        out.append("OS Version: " + Build.VERSION.RELEASE + "\n");
        out.append("SDK Version: " + Build.VERSION.SDK_INT + "\n");

        // 获取相应的信息
        try {
            out.append("Process name: " + ProcessUtils.getProcessName() + "\n");
            out.append("Thread name: " + Thread.currentThread().getName() + "\n");
            out.append("Resolution: " + DisplayUtils.getScreenResolution(AppContextHolder.getApplication()) + "\n");
            out.append("Density: " + DisplayUtils.getScreenDensity(AppContextHolder.getApplication()) + "\n");
            out.append("Model: " + Build.MODEL + "\n");

            Map<String, String> info = DevelopUtils.collectMemoryInfo(AppContextHolder.getApplication(),null);
            // The memory lines appear only for a non-null, non-empty map. A key missing from the
            // map prints as "null".
            if (info != null && !info.isEmpty()) {
                String sysMemoryInfo = info.get("sys_memory_info");
                String appMemoryInfo = info.get("app_memory_info");
                out.append("SysMemory: " + sysMemoryInfo + "\n");
                out.append("AppMemory: " + appMemoryInfo + "\n");
            }

            if (mExtraInfo != null) {
                for (String key : mExtraInfo.keySet()) {
                    out.append(key + ": " + mExtraInfo.get(key) + "\n");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        out.append("\n");
    }


    /**
     * The map is read only when appendEnvInfo runs, so it must be set before the report is written
     * to show up.
     */
    public void setExtraInfo(HashMap<String, String> infoMap) {
        this.mExtraInfo = infoMap;
    }
}
