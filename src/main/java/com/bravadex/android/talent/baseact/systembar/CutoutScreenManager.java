/*
 * Detects whether the device screen has a display cutout and adjusts windows so content can extend
 * into it. The result is cached in the static sDeviceNeedAdapter: 0 means not yet probed, 1 means
 * a cutout and -1 means none. isNeedAdapter runs a chain of vendor-specific probes once, and
 * onAttachToWindow can raise the cached value to 1 from platform window insets on API 28 and
 * later. Some probes also record phoneType, which supportCutoutScreen and isShowSafetyRegion use
 * to choose vendor-specific handling. All state is static and shared by every caller.
 */
package com.bravadex.android.talent.baseact.systembar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 刘海屏设配管理类
 */

public class CutoutScreenManager {
    private static final String TAG = "CutoutScreenManager";
    /**
     * DEFAULT_VALUE matches the default value of an uninitialised static int, so the first
     * isNeedAdapter call always probes.
     */
    private static final int DEFAULT_VALUE = 0;
    private static final int DEVICE_NEED_ADAPTER = 1;
    private static final int DEVICE_DOTNOT_NEED_ADAPTER = -1;
    private static final int PHONE_TYPE_XIAOMI = 1;
    private static final int PHONE_TYPE_MIZU = 2;
    private static final int PHONE_TYPE_OPPO = 3;
    private static final int MEIZU_SYSTEM_UI_ADAPTER_VALUE = 0x80;
    /**
     * Stays -1 until a probe that records a type returns true. Probes that match without recording
     * a type leave it at -1.
     */
    private static int phoneType = -1;

    private static int sDeviceNeedAdapter;
    private static final int OPPO_CUTOUTSCREEN_HEIGHT = 2200;//Oppo刘海屏  高度
    private static final int OPPO_CUTOUTSCREEN_HEIGHT_A5 = 1467;//Oppo刘海屏  A5高度

    public static boolean isNeedAdapter(Context context) {
        // After the first probe the cache holds 1 or -1 and is never probed again. If
        // onAttachToWindow stored 1 first, probing is skipped, so phoneType stays -1.
        if (sDeviceNeedAdapter == DEFAULT_VALUE) {
            sDeviceNeedAdapter = isDeviceNeedAdapter(context);
        }
        return sDeviceNeedAdapter == DEVICE_NEED_ADAPTER;
    }

    public static int getPhoneType() {
        return phoneType;
    }

    /**
     * 9.0及以上系统通过WindowInsets中的DisplayCutout判断是否为刘海屏
     */
    public static void onAttachToWindow(Activity activity) {
        // This path only ever upgrades the cache to 1, never to -1. Below API 28 it changes
        // nothing.
        if (sDeviceNeedAdapter == DEVICE_NEED_ADAPTER) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            if (window == null) {
                return;
            }
            View decorView = window.getDecorView();
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    sDeviceNeedAdapter = DEVICE_NEED_ADAPTER;
                }
            }
        }
    }

    private static int isDeviceNeedAdapter(Context context) {
        // The chain short-circuits: the first probe returning true stops the rest, so at most one
        // probe records phoneType.
        boolean needAdapter = isOppoNeedAdapter(context)
                || isHuaweiNeedAdapter(context)
                || isVivoNeedAdapter()
                || isXiaoMiNeedAdapter()
                || isMeizuNeedAdapter()
                || isOnePlusNeedAdapter();
        return needAdapter ? DEVICE_NEED_ADAPTER : DEVICE_DOTNOT_NEED_ADAPTER;
    }

    private static boolean isOppoNeedAdapter(Context context) {
        if (context == null) {
            return false;
        }
        boolean oppoHasNotch = false;
        try {
            // Checks a package-manager system feature. Any exception leaves the result false.
            oppoHasNotch = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (oppoHasNotch) {
                phoneType = PHONE_TYPE_OPPO;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oppoHasNotch;
    }

    private static boolean isHuaweiNeedAdapter(Context context) {
        if (context == null) {
            return false;
        }
        boolean huaweiHasNotch = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Calls a static method on a class loaded through the context's class loader. A
            // missing class or method is logged at debug level and reported as false.
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            huaweiHasNotch = (boolean) hasNotchInScreen.invoke(notchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Throwable e) {
            Log.d(TAG, "hasNotchInScreen Exception");
        }
        return huaweiHasNotch;
    }

    private static boolean isVivoNeedAdapter() {
        boolean vivoHasNotch = false;
        try {
            // Calls a static method reflectively with an int argument. The result is used only
            // when it is a Boolean, and any Throwable reports false.
            Class ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            Object result = method.invoke(null, 0x00000020);
            if (result instanceof Boolean) {
                vivoHasNotch = (boolean) result;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return vivoHasNotch;
    }

    private static boolean isXiaoMiNeedAdapter() {
        boolean xiaomiHasNotch = false;
        try {
            // Reads an integer system property through the hidden SystemProperties class with a
            // default of 0. Only the value 1 counts as a cutout.
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            Object result = method.invoke(SystemProperties, "ro.miui.notch", 0);
            if ((Integer) result == 1) {
                xiaomiHasNotch = true;
                phoneType = PHONE_TYPE_XIAOMI;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xiaomiHasNotch;
    }

    private static boolean isMeizuNeedAdapter() {
        boolean facestarHasNotch = false;
        try {
            // Reads a static boolean field of a class loaded by name. A missing class or field
            // reports false.
            Class FlymeFeature = Class.forName("flyme.config.FlymeFeature");
            Field bang = FlymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
            facestarHasNotch = (boolean) bang.get(null);
            if (facestarHasNotch) {
                phoneType = PHONE_TYPE_MIZU;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facestarHasNotch;
    }

    /**
     * 一加6t 按机型和设备名判断
     */
    private static boolean isOnePlusNeedAdapter() {
        // Requires an exact match of both the model and the device name. TextUtils.equals also
        // tolerates null.
        return TextUtils.equals(Build.MODEL, "ONEPLUS A6010") && TextUtils.equals(Build.DEVICE, "OnePlus6T");
    }

    /**
     * 使某个activity支持刘海屏，此方法的调用需要在setContentView()方法之前调用
     */
    public static void supportCutoutScreen(Activity activity) {
        supportCutoutScreen(activity.getWindow());
    }

    /**
     * 使某个window支持刘海屏，此方法的调用需要在setContentView()方法之前调用
     */
    public static void supportCutoutScreen(Window window) {
        // On API 28 and later the platform cutout mode is used and the method returns, so the
        // vendor flags below never apply there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            //全屏显示  说明内容可以覆盖刘海区域，若不加这句，layout会认为直接到刘海区域的底部（高度为0）
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The attributes are changed in place and take effect once they are passed back
            // through setAttributes.
            window.setAttributes(attributes);
            return;
        }
        // Called for its side effect of filling phoneType; the boolean result is ignored.
        isNeedAdapter(window.getContext());
        try {
            // One type gets extra window flags through a reflectively called addExtraFlags. The
            // other ORs MEIZU_SYSTEM_UI_ADAPTER_VALUE into the existing visibility, keeping the
            // other bits.
            if (phoneType == PHONE_TYPE_XIAOMI) {
                Method method = Window.class.getMethod("addExtraFlags", int.class);
                method.invoke(window, 0x00000100 | 0x00000200 | 0x00000400);
            } else if (phoneType == PHONE_TYPE_MIZU) {
                View decorView = window.getDecorView();
                int flag = decorView.getSystemUiVisibility();
                decorView.setSystemUiVisibility(flag | MEIZU_SYSTEM_UI_ADAPTER_VALUE);
            }
        } catch (Exception e) {
            LogUtils.d("CutoutScreenManager", "adapt Activity Exception");
        }
    }


    /**
     * 获取刘海区高度
     */
    public static int getCutoutSize() {

        // Looks up the platform "status_bar_height" dimension in the system resources and returns
        // it in pixels.
        Resources res = Resources.getSystem();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");//状态的id
        return res.getDimensionPixelSize(resourceId);
    }

    /**
     * 是否显示安全区域
     */
    public static boolean isShowSafetyRegion(Context context) {
        // Probing first ensures phoneType is filled. The result is true only for PHONE_TYPE_OPPO
        // when the screen height equals one of the two constants: 2200 gives true, 2340 gives
        // false.
        boolean needAdapter = isNeedAdapter(context);
        int screenheight = DisplayUtils.getScreenHeight(context);
        if (phoneType == PHONE_TYPE_OPPO &&
                (screenheight == OPPO_CUTOUTSCREEN_HEIGHT || screenheight == OPPO_CUTOUTSCREEN_HEIGHT_A5)) {//Oppo刘海屏  高度
            return true;
        }

        return false;
    }

    /**
     * 修改SystemUiVisibility
     */
    public static int getAdapterSystemUiVisibilityValue(int flag) {
        // The OR equals the constant only when flag has no other bits set. So 0 gives 0x80, 0x80
        // gives 0x80, and 0x81 gives DEFAULT_VALUE.
        if ((flag | MEIZU_SYSTEM_UI_ADAPTER_VALUE) == MEIZU_SYSTEM_UI_ADAPTER_VALUE) {
            return MEIZU_SYSTEM_UI_ADAPTER_VALUE;
        } else {
            return DEFAULT_VALUE;
        }
    }

}
