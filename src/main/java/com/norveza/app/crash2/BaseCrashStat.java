/*
 * Collects the key-value lines appended to crash reports. registerInitCallback fills build and
 * display fields, and fillDeviceInfo adds identifiers and the user id. buildCrashReport joins the
 * current time, top activity, memory figures, every stored field and, for an OutOfMemoryError,
 * skin ids into one text. infoMap is shared by these calls, and its insertion order sets the order
 * of the report lines.
 */
package com.norveza.app.crash2;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.bravadex.android.skin.data.SkinUnit;
import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.account2.AccountUtil;
import com.norveza.common.AppPrefs;
import com.norveza.common.CommonParams;
import com.norveza.common.UtdidUtils;
import com.norveza.controller.account.user.AccountService;
import com.norveza.developer.DevelopUtils;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.ActivityStack;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.AppUtils;
import com.norveza.support.global.app.ConfigProvider;
import com.norveza.support.global.app.ProcessUtils;
import com.bravadex.android.gaea.core.ServiceManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 打点数据收集基类.
 */
public abstract class BaseCrashStat implements CrashStatCollector {

    /**
     * LinkedHashMap keeps lines in first-insert order; putting an existing key again replaces its
     * value without moving the line.
     */
    private final Map<String, Object> infoMap = new LinkedHashMap<>();

    public BaseCrashStat() {
    }

    @Override
    public void registerInitCallback(InitCallback callback) {
        // The callback itself is not invoked here; only the base fields are filled.
        fillBaseInfo();
    }

    /**
     * 初始化基本设备信息.
     */
    private void fillBaseInfo() {
        infoMap.put("Release Date", AppConfig.getChannel());
        infoMap.put("PICKING ID", "0");

        // Splits a fixed literal on "_": the first part goes to Commit Id and the second to Build
        // Date. Example: "abc_def" gives "abc" and "def"; with fewer than two parts both stay
        // empty, and parts after the second are dropped.
        String[] array = "c7786fa628d3017760c759ba82699fc7e59bbcda_2021-11-01 14:28:32".split("_");
        String version = "";
        String buildDate = "";
        if (array != null && array.length >= 2) {
            version = array[0];
            buildDate = array[1];
        }
        infoMap.put("Commit Id", version);
        infoMap.put("Build Date", buildDate);

        infoMap.put("Version Code", "" + AppUtils.getAppVersionCode());
        infoMap.put("Version Name", getVersionName());
        infoMap.put("SubVersion", AppUtils.getAppSubversion());

        infoMap.put("New User", AppPrefs.isPreVersionEmpty() ? "true" : "false");
        infoMap.put("OS Version", Build.VERSION.RELEASE);
        infoMap.put("SDK Version", "" + Build.VERSION.SDK_INT);
        infoMap.put("Resolution", "" + DisplayUtils.getScreenResolution(AppContextHolder.getApplication()));
        infoMap.put("Density", "" + DisplayUtils.getDensity(AppContextHolder.getApplication()));
        infoMap.put("Model", Build.MODEL);
    }

    protected String getVersionName() {
        // Example: version name "1.2" in a debug build is reported as "1.2-debug".
        return AppUtils.getAppVersionName() + getDebugSuffix();
    }

    private String getDebugSuffix() {
        if (AppConfig.DEBUG) {
            return "-debug";
        }
        return "";
    }

    @Override
    public void fillDeviceInfo() {
        try {
            // If loading the Utdid throws, the failure is logged and the Utdid line is left out,
            // while the later fields are still filled.
            infoMap.put("Utdid", UtdidUtils.loadUtdid());
        } catch (Throwable e) {
            AppLog.errorTrace("BaseThirdCrashStat", e);
        }

        infoMap.put("Key Sn", CommonParams.getSN());
        infoMap.put("IMEI", CommonParams.getImei());

        try {
            String currentUserId = AccountUtil.getCurrentUserId();
            // The id is stored even when empty, but onUserIdKnown is called only for a non-empty
            // id. A throw here leaves the UserId line absent.
            infoMap.put("UserId", currentUserId);

            if (!TextUtils.isEmpty(currentUserId)) {
                onUserIdKnown(currentUserId);
            }
        } catch (Throwable e) {
            AppLog.errorTrace("BaseThirdCrashStat", e);
        }

        infoMap.put("Place Id", CommonParams.getPlaceId());
    }

    /**
     * Empty hook; subclasses get the non-empty current user id each time fillDeviceInfo finds one.
     */
    protected void onUserIdKnown(String userId) {
        // 可由子类重写实现
    }

    protected String buildCrashReport(Throwable ex) {
        StringBuilder sb = new StringBuilder();

        String crashTime = DateFormatUtils.formatCurrentTime(DateFormatUtils.DateFormatType.FORMAT_7);
        // The report starts with a newline, then the crash time line.
        sb.append("\n")
                .append("CrashTime: ").append(crashTime);

        sb.append("\n");
        Activity topActivity = ActivityStack.getTopActivity();
        // Without a top activity, the Top Activity line is still written with an empty name.
        String activityName = topActivity != null ? topActivity.getClass().getCanonicalName() : "";

        String id = "";
        try {
            AccountService accountService = ServiceManager.getService(AccountService.class);
            id = accountService.getUserID();
            // The Id line is written only in the main process, and it is skipped when the service
            // lookup or getUserID throws.
            if (ProcessUtils.isMainProcess()) {
                sb.append("Id: ").append(id)
                        .append("\n");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        sb.append("Top Activity: ").append(activityName)
                .append("\n");

        // The logA line appears only for a top activity implementing ConfigProvider whose channel
        // name is non-null.
        if (topActivity instanceof ConfigProvider) {
            String logChannel = ((ConfigProvider) topActivity).getChannelName();
            if (logChannel != null) {
                sb.append("logA: ").append(logChannel)
                        .append("\n");
            }
        }

        try {
            Map<String, String> memoryMap = DevelopUtils.collectMemoryInfo(AppContextHolder.getApplication(), null);
            // Memory lines need a non-empty map; a missing key prints as "null", since
            // StringBuilder appends null that way.
            if (memoryMap != null && !memoryMap.isEmpty()) {
                String sysInfo = memoryMap.get("sys_memory_info");
                String appInfo = memoryMap.get("app_memory_info");
                sb.append("SysMemory: ").append(sysInfo)
                        .append("\n");
                sb.append("AppMemory: ").append(appInfo)
                        .append("\n");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // Null values print as empty text, so every stored key still gets its line.
            if (value == null) {
                value = "";
            }
            sb.append(key).append(": ").append(value)
                    .append("\n");
        }
        // Only when ex itself is an OutOfMemoryError: unlike CrashLogHandler.isOomCause, the cause
        // chain is not searched. The rSkin line also needs a non-null read unit.
        if (ex instanceof OutOfMemoryError) {
            sb.append("skin: ").append(Integer.toString(SkinConfigUtil.getCommonSkinId()));
            sb.append("\n");

            SkinUnit readUnit = SkinConfigUtil.getReadSkinUnit();
            if (readUnit != null) {
                sb.append("rSkin: ").append(Integer.toString(readUnit.getSkinId()));
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
