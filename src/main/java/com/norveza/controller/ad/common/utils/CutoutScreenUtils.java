/*
 * Detects display cutouts and lets a window draw into them. isNeedAdapter runs a chain of device
 * checks once and caches the outcome; three of those checks also record phoneType when they match.
 * supportCutoutScreen uses phoneType below Android P to choose a reflection call, while on P and
 * above it applies the platform cutout mode directly. getCutoutSize returns the status bar height
 * as the inset size.
 */
package com.norveza.controller.ad.common.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.norveza.controller.ad.common.api.AdSdkConfig2;
import com.norveza.controller.ad.common.utils.log.AppLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 刘海屏管理类
 */
public class CutoutScreenUtils {

    /**
     * 设备厂商类型
     */
    private static int phoneType = -1;


    /**
     * 设备是否需要适配
     */
    private static int sDeviceNeedAdapter = 0;

    /**
     * 是否有刘海屏幕，需要做适配
     */
    @SuppressLint("PrivateApi")
    public static boolean isNeedAdapter(Context context) {
        // sDeviceNeedAdapter is 0 until checked, then 1 when adapting is needed and -1 when not.
        // Only a call that finds 0 runs the checks, so a first call with a null context skips the
        // two context-based checks, and that answer is kept for all later calls.
        if (sDeviceNeedAdapter == 0) {
            sDeviceNeedAdapter = isDeviceNeedAdapter(context);
        }
        return sDeviceNeedAdapter == 1;
    }

    private static int isDeviceNeedAdapter(Context context) {
        // The || chain stops at the first match, so only checks up to that one run; for example,
        // if isOppoNeedAdapter matches, phoneType becomes 3 and the remaining checks, which set
        // other values, never run.
        return (isOppoNeedAdapter(context) || isHuaweiNeedAdapter(context) || isVivoNeedAdapter()
                || isXiaoMiNeedAdapter() || isMeizuNeedAdapter() || isOnePlusNeedAdapter()) ? 1 : -1;
    }

    /**
     * OPPO 厂商是否有刘海需要适配，
     */
    private static boolean isOppoNeedAdapter(Context context) {
        if (context == null) {
            return false;
        }
        boolean result = false;
        try {
            // A missing feature and a package manager exception both give false.
            result = context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
            if (result) {
                phoneType = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 华为刘海屏判断
     */
    private static boolean isHuaweiNeedAdapter(final Context context) {

        if (context == null) {
            return false;
        }
        try {
            ClassLoader cl = context.getClassLoader();
            // Loaded through the app's class loader; where the class or method doesn't exist, the
            // exception is logged in DEBUG builds and the result is false. invoke ignores the
            // receiver for a static method.
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            if (AdSdkConfig2.DEBUG) {
                AppLog.debug("CutoutScreenManager", "hasNotchInScreen ClassNotFoundException");
            }
        } catch (NoSuchMethodException e) {
            if (AdSdkConfig2.DEBUG) {
                AppLog.debug("CutoutScreenManager", "hasNotchInScreen NoSuchMethodException");
            }
        } catch (Throwable e) {
            if (AdSdkConfig2.DEBUG) {
                AppLog.debug("CutoutScreenManager", "hasNotchInScreen Exception");
            }
        }
        return false;
    }

    /**
     * vivo刘海判断，是否需要适配刘海屏
     */
    private static boolean isVivoNeedAdapter() {
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            // Creates an FtFeature instance and asks about the given feature number; a result that
            // isn't a Boolean, or any throwable, counts as no cutout.
            Object object = method.invoke(ftFeature.newInstance(), 0x00000020);

            if (object instanceof Boolean) {
                return (boolean) object;
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * 判断是否有刘海屏
     */
    private static boolean isXiaoMiNeedAdapter() {
        Class cls;
        try {
            // 反射工具类
            cls = Class.forName("android.os.SystemProperties");
            Method hideMethod = cls.getMethod("getInt", String.class, int.class);
            // 参数
            Object[] valueArgs = new Object[2];
            valueArgs[0] = "ro.miui.notch";
            valueArgs[1] = 0;
            // 获取执行
            int hasNotch = (Integer) hideMethod.invoke(cls, valueArgs);
            if (hasNotch == 1) {
                phoneType = 1;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * flyMe判断是否是刘海
     */
    private static boolean isMeizuNeedAdapter() {
        boolean ret = false;
        try {
            Class<?> clazz = Class.forName("flyme.config.FlymeFeature");
            Field field = clazz.getDeclaredField("IS_FRINGE_DEVICE");
            // field.get(null) reads a static field; a missing class or field is caught and gives
            // false.
            ret = (boolean) field.get(null);
            if (ret) {
                phoneType = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 一加是否是刘海屏
     */
    private static boolean isOnePlusNeedAdapter() {
        // Matches only when both the model and device strings equal these exact values.
        if (TextUtils.equals(Build.MODEL, "ONEPLUS A6010")
                && TextUtils.equals(Build.DEVICE, "OnePlus6T")) {
            return true;
        }
        return false;
    }


    /**
     * 各个厂商刘海屏设置
     */
    public static void supportCutoutScreen(Activity activity) {
        supportCutoutScreen(activity.getWindow());
    }

    @SuppressLint("PrivateApi")
    public static void supportCutoutScreen(Window window) {

        // From Android P the platform short-edges cutout mode is applied and phoneType is not
        // consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        } else {
            // 检测机型，确定 phoneType
            CutoutScreenUtils.isNeedAdapter(window.getContext());
            try {
                // Only phoneType 1 and 2 change the window; 3 or -1 leave it unchanged.
                if (phoneType == 1) {
                    // 获取FLAG隐式添加extraFlags 标记
                    Method method = Window.class.getMethod("addExtraFlags", int.class);
                    method.invoke(window, 1792);
                } else if (phoneType == 2) {
                    // 异形屏
                    View decorView = window.getDecorView();
                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 0x80);
                }
            } catch (Exception e) {
                if (AdSdkConfig2.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取刘海屏的大小和状态栏大小相同
     * 一般在状态栏的高度，因为安全距离适配的时候的是用的paddingTop，
     * 需要设置控件的高度或者LayoutParam对应的MarginTop；
     */
    public static int getCutoutSize() {
        // Looks up the framework's status_bar_height dimension, and the cutout is taken to be that
        // tall.
        int result = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(result);
    }


}
