/*
 * Holds the static glue for the Px ad SDK: a one-time background initialization, a bounded wait
 * for it, lookups that pull a creative JSON record out of an ad object through field-name chains,
 * and mappings between ad-type and flag codes. initSdk and awaitInit share initState and initLock.
 * initSdk moves the state from 1 to 2 on the calling thread. A worker then finishes setup, sets
 * the state to 3 and posts a task that calls notifyAll on initLock, which releases threads parked
 * in awaitInit. getAdClass reads the "cl" or "id" field of the kind of record findCreativeInfo
 * returns.
 */
package com.elravo.adn.px;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.bravadex.android.ad.monitor.MonitorHelper;
import com.elravo.sdk.util.DebugLog;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.ResUtil;
import com.elravo.sdk.util.StringUtil;
import com.elravo.sdk.util.ThreadUtil;
import com.pexin.family.client.PxConfigBuilder;
import com.pexin.family.client.PxSDK;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class PxHelper {

    private static final String logTag = "PxHelper";

    /**
     * These are field-name chains handed to findCreativeInfo. The HackInfoPath arrays are used as
     * lookupPath2 and should end at one JSONObject. The CreativeArrayPath arrays are used as
     * lookupPath1 and should end at a JSONArray.
     */
    public static final String[] rootHackInfoPath = new String[]{"a", "a", "mNoahHackCreativeInfo"};
    public static final String[] splashHackInfoPath = new String[]{"mSplash", "h", "g", "e", "mNoahHackCreativeInfo"};
    public static final String[] memberHackInfoPath = new String[]{"m", "d", "h", "mNoahHackCreativeInfo"};
    public static final String[] rootCreativeArrayPath = new String[]{"a", "a", "d", "a", "s", "I"};
    public static final String[] splashCreativeArrayPath = new String[]{"mSplash", "h", "f", "a", "a", "a", "C", "I"};
    public static final String[] memberCreativeArrayPath = new String[]{"m", "d", "b", "c", "a", "g", "E"};

    // 1: not initialized, 2: initializing, 3: initialized
    private static volatile AtomicInteger initState = new AtomicInteger(1);
    /**
     * This monitor is used only for the wait/notify handshake between awaitInit and the setup
     * task. initState changes atomically without it.
     */
    private static final Object initLock = new Object();

    public static void initSdk(WeakReference<Activity> activityRef, final String oaid, final String token) {
        Activity activity = activityRef == null ? null : activityRef.get();
        // A null reference or a cleared activity only logs and leaves the state at 1, so a later
        // call can still start initialization.
        if (activity == null) {
            LogUtil.log(logTag, "invalidate input params, activity is null or app key is empty");
        } else {
            // Once setup has finished there is nothing left to do.
            if (initState.get() == 3) {
                return;
            }
            // Only the caller that moves the state from 1 to 2 goes on; others return while setup
            // is still pending.
            if (!initState.compareAndSet(1, 2)) {
                return;
            }
            final Activity hostActivity = activity;
            // Setup runs on a ThreadUtil worker, so initSdk returns before the SDK is ready. Code
            // that needs the SDK has to go through awaitInit first.
            ThreadUtil.execute(2, new Runnable() {
                @Override
                public void run() {
                    Application app = hostActivity.getApplication();
                    PxConfigBuilder builder = new PxConfigBuilder();
                    //不支持多进程
                    builder.enableMultiProcess(false)
                            //不允许拉取地理信息（经纬度）
                            .disallowGeoInfo().setToken(token)
                            .disableSDKSafeMode();
                    //初始化
                    PxSDK.init(app, builder);
                    PxSDK.setOaid(app, oaid);
                    // The state becomes 3 before the notify is posted. A waiter woken by
                    // notifyAll, or one entering awaitInit later, therefore already sees 3.
                    initState.set(3);
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            // notifyAll must hold initLock's monitor; otherwise it throws
                            // IllegalMonitorStateException.
                            synchronized (initLock){
                                initLock.notifyAll();
                            }
                        }
                    });
                    LogUtil.logDetail(
                            "Noah-Core", "", "", logTag, "px init use token"
                    );
                }
            });
        }
    }

    /**
     * 同步方法，不能再主线程调用
     */
    public static boolean awaitInit() {
        // Waits at most 10 seconds (10 * 1000 ms) for the state to reach 3 and reports whether it
        // did. The state is checked while holding the lock, so a notify sent before that check
        // cannot be missed. If initSdk never started setup, the state stays 1, the full 10 seconds
        // pass, and the result is false.
        try {
            synchronized (initLock) {
                if (initState.get() != 3) {
                    initLock.wait(10 * 1000);
                }
            }
        } catch (InterruptedException e) {
            // The interrupt is logged and swallowed, and the thread's interrupt flag stays
            // cleared. The final read of the state still decides the result.
            DebugLog.log(logTag, e.getLocalizedMessage());
        }
        return initState.get() == 3;
    }

    public static String getActionText(Context context, boolean isApp) {
        // Uses px_play for app ads and px_detail otherwise, resolving each resource id by name
        // through ResUtil.
        String text = context.getResources().getString(isApp ? ResUtil.getStringId(context, "px_play") : ResUtil.getStringId(context, "px_detail"));
        return text;
    }

    // 先按 lookupPath2 取 JSONObject，取不到再取 lookupPath1 数组的第一项
    public static JSONObject findCreativeInfo(Object adObject, String[] lookupPath1, String[] lookupPath2) {
        JSONObject targetJsonObject;
        // Example: a record reached through lookupPath2 with a non-empty "cl" is returned at once.
        // A record whose "cl" is empty falls through to element 0 of the lookupPath1 array, which
        // is null if that array is empty.
        Object jsonObject = MonitorHelper.getObjectByFieldLink(adObject, lookupPath2);
        if ((jsonObject instanceof JSONObject) && StringUtil.isNotEmpty((targetJsonObject = (JSONObject) jsonObject).optString("cl"))) {
            return targetJsonObject;
        }
        Object jsonObject1 = MonitorHelper.getObjectByFieldLink(adObject, lookupPath1);
        // Anything other than a JSONArray at the end of lookupPath1, including a chain that
        // resolves to nothing, yields null.
        if (jsonObject1 instanceof JSONArray) {
            targetJsonObject = ((JSONArray) jsonObject1).optJSONObject(0);
            return targetJsonObject;
        }
        return null;
    }

    public static String getAdClass(JSONObject creativeInfo) {
        // A missing record gives an empty string rather than null.
        if (creativeInfo == null) return "";

        String cl = creativeInfo.optString("cl");
        // Falls back to "id" when "cl" is empty. Because optString returns "" for a missing key, a
        // record with neither field yields "".
        return StringUtil.isEmpty(cl) ? creativeInfo.optString("id") : cl;
    }

    public static int convertPxAdType(int pxAdType) {
        // Example: 5 becomes 1 and 2 becomes 3. Any code not listed, including 0, becomes 0.
        switch (pxAdType) {
            case 2:
                return 3;
            case 5:
                return 1;
            case 6:
                return 9;
            case 7:
                return 4;
            case 8:
                return 5;
            default:
                return 0;
        }
    }

    public static int booleanToFlag(boolean condition) {
        // Encodes true as 2 and false as 1, so 0 never appears as a flag value.
        return condition ? 2 : 1;
    }

    public static int convertNoahAdType(int noahAdType) {
        // Uses its own table: 1 becomes 4, 4 becomes 2 and 8 becomes 3. Every other code,
        // including 0, becomes 1.
        switch (noahAdType) {
            case 1:
                return 4;
            case 4:
                return 2;
            case 8:
                return 3;
            default:
                return 1;
        }
    }

}
