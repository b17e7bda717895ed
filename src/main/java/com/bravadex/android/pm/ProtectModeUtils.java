/*
 * Shows and removes a full-screen, non-touchable overlay window that tints the screen, keeps the
 * on/off switch in default preferences, and sends the user to the overlay permission. init caches
 * the window manager, view and layout params in static fields, and reset clears them.
 * protectModeEnabled records whether the view is added, so openProtectMode and closeProtectMode
 * each act at most once per transition. The lifecycle callbacks call open on entering the
 * foreground and close followed by reset on leaving it.
 */
package com.bravadex.android.pm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class ProtectModeUtils {

    /**
     * Cached by init and null after reset until the next open or close.
     */
    private static WindowManager windowManager;
    private static View protectView;
    private static WindowManager.LayoutParams layoutParams;

    /**
     * True after a successful addView and false after close; reset leaves it unchanged.
     */
    private static boolean protectModeEnabled = false;

    /**
     * 初始化保护眼睛蒙层
     */
    private static void init(Context context) {
        // Each object is created only when null, so repeated calls reuse the cached ones.
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (protectView == null) {
            protectView = new ProtectModeView(context);
            protectView.postInvalidate();
        }
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams();
            // The window type follows the API level: the application overlay type from O on, the
            // system overlay type from M up to O, and the toast type before M.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            // Not touchable and not focusable, so taps and keys pass through to whatever is
            // underneath.
            layoutParams.flags =
                    WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            // The translucent format lets the view's color tint what lies behind it.
            layoutParams.format = PixelFormat.TRANSLUCENT;

            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

            layoutParams.gravity = Gravity.CENTER;
            // A failure here is only printed, so the params set above stay usable.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // 刘海屏时蒙层延伸到短边的刘海区域
                    layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void openProtectMode(Context context) {
        try {
            // Uses the application context so that the cached view holds no activity. Nothing
            // happens without overlay permission or when the overlay is already enabled.
            if (hasOverlayPermission(context.getApplicationContext()) && !protectModeEnabled) {
                init(context.getApplicationContext());
                if (isDebug()) {
                    Log.i("ProtectModeUtils", "openProtectMode");
                }
                // A view that is still attached is removed first, because adding a view that is
                // already attached throws.
                if (protectView.getParent() != null) {
                    windowManager.removeViewImmediate(protectView);
                }
                windowManager.addView(protectView, layoutParams);
                protectModeEnabled = true;
            }
        } catch (Throwable e) {
            // Any error, including a refused window, is swallowed and only logged in debug, and
            // protectModeEnabled stays as it was.
            if (isDebug()) {
                Log.e("ProtectModeUtils", "", e);
            }
        }
    }

    public static void closeProtectMode(Context context) {
        try {
            // Acts only while the view is marked as added; init builds anything new only if reset
            // cleared the cache.
            if (hasOverlayPermission(context) && protectModeEnabled) {
                init(context);
                if (isDebug()) {
                    Log.i("ProtectModeUtils", "closeProtectMode");
                }
                if (protectView.getParent() != null) {
                    windowManager.removeView(protectView);
                }
                protectModeEnabled = false;
            }
        } catch (Throwable e) {
            if (isDebug()) {
                Log.e("ProtectModeUtils", "", e);
            }
        }
    }

    /**
     * 重置变量
     */
    public static void reset() {
        // Neither removes the view nor clears protectModeEnabled, so the overlay has to be closed
        // first, as the lifecycle callbacks do.
        windowManager = null;
        protectView = null;
        layoutParams = null;
    }

    /**
     * 申请保护眼睛权限
     * 用户点击选项
     */
    public static void requestProtectModePermission(Context context, ProtectModeCallback callback, int requestCode) {
        // Reports through the callback whether the overlay permission is held and, if not, opens a
        // settings page. From M on, canDrawOverlays decides, and a missing permission leads to the
        // overlay settings with requestCode. Before M, only one vendor and system version whose
        // overlay op is not set counts as missing, and every other device counts as granted.
        if (isDebug()) {
            Log.d("ProtectModeUtils", "点击护眼模式按钮");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isDebug()) {
                Log.d("ProtectModeUtils", "护眼模式---------该手机版本大于6.0");
            }
            if (Settings.canDrawOverlays(context.getApplicationContext())) {
                if (isDebug()) {
                    Log.d("ProtectModeUtils", "护眼模式 获取权限成功 success");
                }
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            } else {
                if (isDebug()) {
                    Log.d("ProtectModeUtils", "护眼模式 需要单独申请权限");
                }
                if (callback != null) {
                    // The callback fires before the settings page opens, so onNoPermission does
                    // not mean the user has answered.
                    callback.onNoPermission();
                }
                // 去设置中修改悬浮窗权限
                RomUtils.openOverlaySettings(context, requestCode);
            }
        } else {
            if (isDebug()) {
                Log.d("ProtectModeUtils", "护眼模式---------该手机版本小于6.0");
            }
            if (RomUtils.isXiaomi()
                    && RomUtils.isMiuiV8()
                    && !RomUtils.hasOverlayOp(context.getApplicationContext())) {
                if (callback != null) {
                    callback.onNoPermission();
                }
                RomUtils.openXiaomiPermissionEditor(context.getApplicationContext());
            } else {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            }
        }
    }

    /**
     * 护眼模式是否开启
     */
    public static boolean isProtectModeEnabled() {
        // Reads the user's switch, which is false when never set; it needs init first, because the
        // preferences come from the engine's application context.
        return ProtectModeEngine.getPreferences().getBoolean("sdk_is_protect_mode", false);
    }

    /**
     * 设置是否开启
     */
    public static boolean setProtectModeEnabled(boolean enabled) {
        SharedPreferences.Editor editor = ProtectModeEngine.getPreferences().edit();
        editor.putBoolean("sdk_is_protect_mode", enabled);
        // commit writes synchronously and returns whether the write succeeded. Changing the switch
        // neither shows nor hides the overlay; that happens at the next foreground transition.
        return editor.commit();
    }

    private static boolean isDebug() {
        return ProtectModeEngine.isDebug();
    }


    /**
     * 是否有悬浮窗权限
     */
    private static boolean hasOverlayPermission(Context context) {
        // Below M overlays need no runtime grant, so this returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(context)) {
                if (isDebug()) {
                    Log.d("ProtectModeUtils", "hasProcessToOpenProtectMode(), 获取权限成功");
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
