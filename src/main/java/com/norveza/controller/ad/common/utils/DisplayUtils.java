/*
 * Converts density-independent values to pixels, reads screen and window sizes, schedules work on
 * the main thread and hides system bars for full-screen windows. getScreenWidth and
 * getScreenHeight read resource display metrics, while getWindowWidth and getWindowHeight query
 * the default display through WindowManager, so the two pairs can report different numbers. Both
 * runOnUiThread overloads share one lazily created main-looper Handler: delayed work is always
 * posted through it, and immediate work runs inline when the caller is already on the main thread.
 */
package com.norveza.controller.ad.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DisplayUtils {

    public static int dip2px(Context context, float dpValue) {
        
        // Scale factor from dp to physical pixels for this device.
        final float scale = context.getResources().getDisplayMetrics().density;
        // The product is truncated toward zero and then clamped to at least 1, so dp 0.2 at
        // density 2.0 gives 0.4, which becomes 0 and is returned as 1; zero and negative inputs
        // also return 1.
        return Math.max((int) (dpValue * scale), 1);
    }
    
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
    
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    
    public static int getWindowHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    
    public static void runOnUiThread(Runnable runnable) {
        // Off the main thread the runnable is only queued; on the main thread it runs
        // synchronously before this method returns.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }
    
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        // A zero or negative delay goes to the immediate overload, so on the main thread it runs
        // inline instead of being queued.
        if (delayMillis > 0) {
            getMainHandler().postDelayed(runnable, delayMillis);
        } else {
            runOnUiThread(runnable);
        }
    }
    
    /**
     * Created on the first getMainHandler call and reused afterwards; every handler it holds is
     * bound to the main looper.
     */
    private static Handler sMainHandler = null;
    private static Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public static void hideSystemBar(final Window window, final boolean isNeedNavigationBarBlend) {
        // Below Jelly Bean only the window's fullscreen flag is set, and the navigation bar is
        // left alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            WindowManager.LayoutParams p = window.getAttributes();
            p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(p);
        } else {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            // isNeedAddNavigationBar is true only from KitKat on, so the navigation bar is hidden
            // only there and only when the caller asks for blending.
            if (isNeedAddNavigationBar() && isNeedNavigationBarBlend) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // immersive sticky
                uiOptions |= 0x00001000;
            }
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    private static boolean isNeedAddNavigationBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

}
