/*
 * Static helpers around the package manager and the process: checking whether packages are
 * installed, reading package and version info, launching another app, installing an APK, loading
 * icons, and scheduling a restart or exit. Helpers that take no Context get the Application from
 * AppContextHolder and throw if it has not been initialized. The version name and code come from
 * static caches, and getPackageInfo puts those cached values into the info it returns for this
 * app's own package. The remaining getters return fixed strings.
 */
package com.norveza.support.global.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 应用工具类
 */
public class AppUtils {


    /**
     * 判断App是否安装
     * @param appPackage appPackage
     * @param context context
     * @return boolean
     */
    public static boolean isAppInstalled(Context context, String appPackage) {
        try {
            // Walks the full installed list comparing package names; any failure from the package
            // manager is printed and returns false.
            List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
            for (PackageInfo pi : installedPackages) {
                if (pi != null && TextUtils.equals(appPackage, pi.packageName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 检查指定名字的应用是否安装了
     *
     * @param packageName 包名
     * @return true 已安装，false 未安装
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager packageManager = AppContextHolder.getApplication().getPackageManager();
        try {
            // An unknown package makes getPackageInfo throw, and the catch turns that into false.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.w("AppUtils", "getPackageInfo Error: " + e);
            return false;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // A null context or empty name returns null without touching the package manager; a failed
        // lookup also returns null.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return packageInfo;
        }

        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);

            //当请求的是自己的 packageInfo 时，使用App自身的版本信息
            if (TextUtils.equals(context.getPackageName(), packageName)) {
                packageInfo.versionName = getAppVersionName();
                packageInfo.versionCode = getAppVersionCode();
            }
        } catch (Exception e) {
            Log.w("AppUtils", "getPackageInfo Error: " + e);
        }
        return packageInfo;
    }

    public static boolean installApk(Context context, String downloadPath) {
        if (TextUtils.isEmpty(downloadPath)) {
            return false;
        }
        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String providerAuthority = "com.norveza.controller.lite";
            data = FileProvider.getUriForFile(context, providerAuthority, new File(downloadPath));
        } else {
            data = Uri.parse(downloadPath);
            if (data.getScheme() == null) {
                data = Uri.fromFile(new File(downloadPath));
            }
        }

        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(data, "application/vnd.android.package-archive");
            // Needed because the given context may not be an Activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Lets the installer read the content URI that FileProvider created.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            context.startActivity(installIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getAppFlavor() {
        return "shuqilite";
    }

    private static int cachedVersionCode = 16;
    private static String cachedVersionName = "2.0.4.15";

    public static int getAppVersionCode() {
        int versionCode;
        // A non-negative cached value is returned at once, so the package manager is asked only
        // while the cache holds a negative number. With the starting value of 16, the call returns
        // 16.
        if (cachedVersionCode >= 0) {
            return cachedVersionCode;
        }

        try {
            Context context = AppContextHolder.getApplication();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            cachedVersionCode = versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed lookup sets the cache to -1 so the next call tries again, and returns 0.
            cachedVersionCode = -1;
            versionCode = 0;
        }

        return versionCode;
    }

    public static String getAppName() {
        String appName = "";
        Context context = AppContextHolder.getApplication();
        try {
            PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // labelRes is a string resource id; if the lookup or getString fails, the empty string
            // is returned.
            appName = context.getString(pi.applicationInfo.labelRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return appName;
    }

    /**
     * 获取app版本
     * @return String
     */
    public static String getAppVersionName() {
        // Works like the version code: a non-empty cached name is returned at once; on failure the
        // cache becomes null so the next call retries, and "" is returned.
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        String versionName;
        try {
            Context context = AppContextHolder.getApplication();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            cachedVersionName = versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
            cachedVersionName = null;
            versionName = "";
        }

        return versionName;
    }

    public static String getPackageName() {
        Context context = AppContextHolder.getApplication();

        return context.getPackageName();
    }

    public static void restartAppTo(Context context, Class<? extends Activity> restartTo) {
        scheduleRestart(context, true, restartTo, true);
    }

    public static void restartApp(Context context) {
        scheduleRestart(context, true, null, true);
    }

    public static void exitApp(Context context, boolean exit) {
        scheduleRestart(context, false, null, exit);
    }

    private static void scheduleRestart(final Context context, final boolean restart,
                                        final Class<? extends Activity> restartActivity, final boolean exit) {
        long delay;
        // The delay is 3000 ms for one specific Build.MODEL value and 1000 ms for every other
        // device.
        if (TextUtils.equals("MI 2S", Build.MODEL)) {
            delay = 3000L;
        } else {
            delay = 1000L;
        }

        Runnable removePreview = new Runnable() {
            @Override
            public void run() {
                if (restart) {
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    Intent restartIntent;
                    final boolean clearStack;
                    // With an explicit target the activity stack is finished; with none the intent
                    // targets the context's own class and the stack is left in place.
                    if (restartActivity != null) {
                        restartIntent = new Intent(context, restartActivity);
                        clearStack = true;
                    } else {
                        restartIntent = new Intent(context, context.getClass());
                        clearStack = false;
                    }
                    // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
                    PendingIntent intent = PendingIntent.getActivity(context, 0, restartIntent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                    // RTC uses wall-clock time and does not wake the device, so the start waits
                    // until the device is awake.
                    am.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
                    if (clearStack) {
                        ActivityStack.clearTask();
                    }
                } else {
                    ActivityStack.clearTask();
                }

                // Killing the process after the alarm is set lets the alarm start a fresh process.
                // Without restart, the stack is cleared, and the process is killed only when exit
                // is true.
                if (exit) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the work runs after the current message.
        new Handler().post(removePreview);
    }

    /**
     * 跳转应用
     * @param context  context
     */
    public static void launchApp(Context context, String packageName) {
        PackageInfo packageInfo = AppUtils.getPackageInfo(context, packageName);
        // Returns without doing anything when the package is not installed.
        if (packageInfo == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageInfo.packageName);
        PackageManager pManager = context.getPackageManager();
        List<ResolveInfo> apps = pManager.queryIntentActivities(intent, 0);
        // Only the first launcher activity found is started, through an explicit component intent
        // with NEW_TASK so that a non-Activity context can start it.
        if (null != apps && !apps.isEmpty()) {
            Iterator<ResolveInfo> iter = apps.iterator();
            ResolveInfo ri = iter.next();
            if (null != ri) {
                ActivityInfo activity = ri.activityInfo;
                if (null != activity) {
                    String pkg = activity.packageName;
                    String cls = activity.name;
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName componentName = new ComponentName(pkg, cls);
                    intent.setComponent(componentName);
                    context.startActivity(intent);
                }
            }
        }
    }

    /** 获取应用Icon */
    public static Drawable getAppIcon(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }

        ApplicationInfo applicationInfo = null;
        // For this app's own package, the context's ApplicationInfo is used directly instead of a
        // package lookup.
        if (TextUtils.equals(context.getPackageName(), packageName)) {
            applicationInfo = context.getApplicationInfo();
        } else {
            PackageInfo packageInfo = getPackageInfo(context, packageName);
            if (packageInfo != null) {
                applicationInfo = packageInfo.applicationInfo;
            }
        }

        if (applicationInfo == null) {
            return null;
        }

        return applicationInfo.loadIcon(context.getPackageManager());
    }

    /*
     * [isAlipayInstalled] 判断支付宝是否可用（利用Intent进行判断）
     */
    public static boolean isAlipayInstalled(Context paramContext) {
        boolean installed;
        try {
            // Counts as installed when any activity resolves this VIEW intent; any error counts as
            // not installed.
            Intent localIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"));
            if (localIntent.resolveActivity(paramContext.getPackageManager()) != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Throwable thr) {
            Log.e("AppUtils", "", thr);
            installed = false;
        }
        return installed;
    }

    /**
     * Returns a fixed value whatever the device settings are.
     */
    public static String getLanguage() {
        return "zh-cn";
    }

    public static String getAppSubversion() {
        return "sqrelease";
    }

    public static String getAbi() {
        return "armeabi";
    }

    public static String getPfid() {
        return "10000";
    }
}
