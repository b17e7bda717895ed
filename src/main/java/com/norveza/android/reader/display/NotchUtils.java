/*
 * Caches facts about the window and display for the reader in static fields: whether cutout
 * adaptation is still needed, the navigation and status bar heights, a display scale, and whether
 * the window fills the screen. Each getter computes its value on first use through DisplayUtils or
 * platform resources and then returns the stored copy; no method here clears them. setFullScreen
 * separately switches the activity window's system-bar flags.
 */
package com.norveza.android.reader.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.bravadex.android.readsdk.page.BitmapManager;
import com.bravadex.android.talent.baseact.systembar.CutoutScreenManager;
import com.bravadex.android.utils.AndroidVersion;
import com.norveza.android.reader.ReaderConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

public class NotchUtils {

    /**
     * Once markAdapterDone sets this, isNeedAdapter returns false without asking
     * CutoutScreenManager; nothing here resets it.
     */
    private static AtomicBoolean adapterDone = new AtomicBoolean(false);
    private static int deviceType = -1;
    private static int navigationBarHeight = -1;
    private static float densityScale = -1.0f;
    private static int statusBarHeight = 0;
    private static Point cachedSizeDiff;

    public static void markAdapterDone() {
        adapterDone.set(true);
    }

    public static boolean isAdapterDone() {
        return adapterDone.get();
    }


    public static boolean isNeedAdapter(Context context) {
        if (adapterDone.get()) {
            return false;
        } else {
            return CutoutScreenManager.isNeedAdapter(context);
        }

    }

    /**
     * The isNeedAdapter result is discarded, and the phone type is stored in deviceType as a side
     * effect. The result is true only for type 3 with a bitmap height of exactly 2200 or 1467.
     */
    public static boolean isSpecialDevice(Context context) {
        isNeedAdapter(context);
        deviceType = CutoutScreenManager.getPhoneType();
        int bitmapHeight = BitmapManager.getInstance().getBitmapHeight();
        return deviceType == 3 && (bitmapHeight == 2200 || bitmapHeight == 1467);
    }

    /**
     * Fullscreen on KitKat and later clears translucent status, and on Lollipop and later also
     * clears system-bar backgrounds. Otherwise only Lollipop and later change flags: translucent
     * navigation is cleared, and translucent status and bar backgrounds are added. Fullscreen
     * below KitKat and non-fullscreen on KitKat change nothing.
     */
    public static void setFullScreen(Activity act, boolean fullscreen) {
        Window window = act.getWindow();
        if (fullscreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public static int getNavigationBarHeight(Context context) {

        // -1 means not computed; once set, a zero is cached too. A null context returns 0 without
        // caching.
        if (navigationBarHeight != -1) {
            return navigationBarHeight;
        }

        if (context == null) {
            return 0;
        }

        boolean hasMenuKey = DisplayUtils.hasPermanentMenuKey(context, DisplayUtils.getSdkVersion());
        // A device with a permanent menu key, or below SDK 14, gets 0; otherwise the platform's
        // navigation bar dimension is read by name.
        if (!hasMenuKey && AndroidVersion.isSdkAtLeast14()) {
            Resources r = context.getResources();
            int id = r.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = r.getDimensionPixelSize(id);
        } else {
            navigationBarHeight = 0;
        }
        return navigationBarHeight;
    }

    public static float getDisplayScale(Context context) {
        if (densityScale >= 0) {
            return densityScale;
        }
        float scale;
        String manufacturer = Build.MANUFACTURER; //制造商名称
        String platformVersion = getSystemProperty("ro.miui.ui.version.name", "unknown"); // ROM名称

        // Because && binds tighter than ||, this branch runs for the manufacturer Xiaomi or
        // XIAOMI, or for any device whose property lookup returns something other than "unknown".
        if (!TextUtils.isEmpty(manufacturer) && ("Xiaomi".equals(manufacturer) || "XIAOMI".equals(manufacturer)) || !"unknown".equals(platformVersion)) {
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            // The masked UI mode type picks the scale: 12 gives 0.86, 13 gives 1.15, 14 gives
            // 1.32, 11 or 15 gives 1.40, and anything else gives 1.00.
            int ori = mConfiguration.uiMode & Configuration.UI_MODE_TYPE_MASK;
            if (ori == 12) {
                scale = 0.86f;
            } else if (ori == 13) {
                scale = 1.15f;
            } else if (ori == 14) {
                scale = 1.32f;
            } else if (ori == 15 || ori == 11) {
                scale = 1.40f;
            } else {
                scale = 1.00f;
            }
        } else {
            scale = 1.00f;
        }
        // The first result, including 1.00, is kept for every later call.
        densityScale = scale;
        return densityScale;
    }

    /**
     * Calls the static SystemProperties.get by reflection. The call always passes "unknown" as its
     * default, and defaultValue is returned only when reflection throws.
     */
    private static String getSystemProperty(String key, String defaultValue) {
        String property = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", new Class<?>[]{
                    String.class, String.class});
            property = (String) get.invoke(systemProperties, new Object[]{
                    key, "unknown"});
        } catch (ClassNotFoundException e) {
            if (ReaderConfig.DEBUG) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            if (ReaderConfig.DEBUG) {
                e.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            if (ReaderConfig.DEBUG) {
                e.printStackTrace();
            }
        } catch (InvocationTargetException e) {
            if (ReaderConfig.DEBUG) {
                e.printStackTrace();
            }
        }
        return property;
    }

    public static int getCachedStatusBarHeight() {
        // Zero means not yet read, so a lookup that returns 0 is repeated on each call.
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtils.getStatusBarHeight();
        }
        return statusBarHeight;
    }

    public static boolean isFullScreenDisplay(Context context) {
        // The size difference is measured once. Tracing getDisplayDiff: a width gap puts the
        // window height in y, and a height gap puts the gap in y, so both give false; only equal
        // window and physical sizes give y = 0 and true.
        if (cachedSizeDiff == null) {
            cachedSizeDiff = DisplayUtils.getDisplayDiff(context);
        }
        return cachedSizeDiff.y <= 0;
    }
}
