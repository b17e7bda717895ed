/*
 * Static developer helpers. They keep the app and reader SDK debug flags in step and post a
 * delayed toast warning about a non-online environment or an active mock config. They also gather
 * memory figures into a string map of JSON texts, format heap usage in MB, name the current
 * environment, and, in beta mode, inject JavaScript into a browser view that tags its
 * XMLHttpRequest URLs with _beta=1. The beta flag is a plain static field, so it is kept only in
 * memory and starts off in each process.
 */
package com.norveza.developer;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import com.bravadex.android.readsdk.api.SdkConfig2;
import com.bravadex.android.utils.AndroidVersion;
import com.bravadex.android.utils.LogUtils;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.common.MockConfigLoader;
import com.norveza.router.SchemeUrls;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class DevelopUtils {

    private static final HashMap<String, String> routes = new HashMap<>();

    static {
        routes.put("setting://debug", SchemeUrls.DeveloperUrls.developerMainUrl);
    }

    // 当前未被读取
    private static boolean initialized = false;
    // 是否为内测模式
    private static boolean betaMode = false;

    public static boolean isDebugMode() {
        return AppConfig.DEBUG;
    }

    /**
     * Writes both flags so the app and the reader SDK agree on debug mode.
     */
    public static void setDebugMode(boolean debugMode) {
        AppConfig.DEBUG = debugMode;
        SdkConfig2.setDebug(debugMode);
    }

    /**
     * The message has up to two parts: an environment warning whenever the environment is not 1,
     * and a mock-config note when the loader returns a non-empty string.
     */
    public static void showMockConfigTip() {
        String info = "";
        String envName = getEnvName();
        // 1 表示线上环境
        if (1 != AppConfigManager.getEnvironment()) {
            info += "您当前处于非线上环境 : " + envName + "，您的所有购买、充值等操作都是假数据！\n";
        }

        String mockConfig = MockConfigLoader.getMockConfigString();
        if (!TextUtils.isEmpty(mockConfig)) {
            info += "您成功使用了shuqi\\MockConfig配置!";
        }

        // Copied into a final local so the anonymous Runnable can capture it.
        final String tipText = info;

        // Posting to the main handler with a 500 ms delay lets this run from any thread; the toast
        // is shown on the main thread.
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showShortToast(tipText);
            }
        }, 500);
    }

    /**
     * 收集Android Memory内存信息，用于内存问题排查
     *
     * @param context 上下文，可为空
     * @param params  收集的参数
     * @return 返回内存信息，key-value 的结构
     */
    public static Map<String, String> collectMemoryInfo(Context context, Map<String, String> params) {
        // Fills the caller's map, or a new LinkedHashMap that keeps insertion order. Any Throwable
        // ends collection; entries already added stay in the map, and the map is returned.
        try {
            if (params == null) {
                params = new LinkedHashMap<>();
            }
            // Uses the application context when one is given, so the activity is not kept;
            // otherwise it falls back to the global application.
            Context appContext = null;
            if (context != null) {
                Context appContext1 = context.getApplicationContext();
                appContext = appContext1;
            } else {
                appContext = AppContextHolder.getApplication();
            }

            Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(debugMemoryInfo);
            ActivityManager am = null;
            // The system section needs a context; without one, am stays null and the memory
            // classes further down are skipped too.
            if (appContext != null) {
                JSONObject activityMemoryJson = new JSONObject();
                ActivityManager.MemoryInfo activityMemoryInfo = new ActivityManager.MemoryInfo();
                am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                am.getMemoryInfo(activityMemoryInfo);
                activityMemoryJson.put("availMem", activityMemoryInfo.availMem);
                activityMemoryJson.put("lowMemory", activityMemoryInfo.lowMemory);
                activityMemoryJson.put("threshold", activityMemoryInfo.threshold);
                // ActivityManager.MemoryInfo.totalMem exists only from API 16.
                if (AndroidVersion.isSdkAtLeast16()) {
                    activityMemoryJson.put("totalMem", activityMemoryInfo.totalMem);
                }
                params.put("sys_memory_info", activityMemoryJson.toString());
            }

            // app 内存
            JSONObject appMemoryJson = new JSONObject();
            // Native heap and Runtime figures are in bytes, while the memory classes below are in
            // MB.
            appMemoryJson.put("native_heap_size", Debug.getNativeHeapSize());
            appMemoryJson.put("native_heap_alloc_size", Debug.getNativeHeapAllocatedSize());
            appMemoryJson.put("native_heap_free_size", Debug.getNativeHeapFreeSize());

            Runtime runtime = Runtime.getRuntime();
            appMemoryJson.put("max_memory", runtime.maxMemory());
            appMemoryJson.put("free_memory", runtime.freeMemory());
            appMemoryJson.put("total_memory", runtime.totalMemory());

            if (am != null) {
                appMemoryJson.put("memory_class", am.getMemoryClass());
                appMemoryJson.put("large_memory_class", am.getLargeMemoryClass());
            }
            params.put("app_memory_info", appMemoryJson.toString());
        } catch (Throwable e) {
            if (AppConfig.DEBUG) {
                LogUtils.w("DevelopUtils", "get memory info exception: " + Log.getStackTraceString(e));
            }
        }

        return params;
    }

    public static String getMemoryUsageText() {
        try {
            Runtime runtime = Runtime.getRuntime();
            // Converts bytes to MB. Example: totalMemory 50,331,648 and freeMemory 12,582,912 give
            // total 48.0, left 12.0 and used 36.0. These figures cover the heap already allocated,
            // not maxMemory.
            final float total = (float) (runtime.totalMemory() * 1.0 / (1024 * 1024));
            final float left = (float) (runtime.freeMemory() * 1.0 / (1024 * 1024));
            final float used = total - left;

            // Math.round(x * 100) / 100f keeps two decimals; for example, 36.456 becomes 3646,
            // then 36.46.
            return "【used】" + Math.round(used * 100) / 100f + "M【free】" + Math.round(left * 100) / 100f + "M";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void injectBetaQuery(SqBrowserView browserView) {
        if (isBetaMode()) {
            // Keeps the original open as realOpen and wraps it. The wrapper appends "&_beta=1"
            // when the URL already has a query and "?_beta=1" otherwise; "/api?a=1" becomes
            // "/api?a=1&_beta=1" and "/api" becomes "/api?_beta=1". Only requests opened after the
            // injection are affected.
            String js = "javascript:XMLHttpRequest.prototype.realOpen = XMLHttpRequest.prototype.open;\n" +
                    "XMLHttpRequest.prototype.open = function(method, url, state) {\n" +
                    "if(url.indexOf(\"?\") > -1){\n" +
                    "    url = url+\"&_beta=1\";\n" +
                    "} else {\n" +
                    "    url = url+\"?_beta=1\";\n" +
                    "}\n" +
                    "\n" +
                    "this.realOpen(method, url, state);\n" +
                    "};";
            browserView.loadUrl(js);
        }
    }

    public static String getEnvName() {
        String envName = null;
        // Only 0 and 1 have names; any other value gives "Unknow Error".
        switch (AppConfigManager.getEnvironment()) {
            case 0:
                envName = "DemoYun";
                break;

            case 1:
                envName = "Online";
                break;

            default:
                envName = "Unknow Error";
        }
        return envName;
    }

    public static void setBetaMode(boolean isBetaMode) {
        betaMode = isBetaMode;
    }

    public static boolean isBetaMode() {
        return betaMode;
    }
}
