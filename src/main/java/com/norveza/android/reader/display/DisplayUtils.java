/*
 * Reads display geometry from the platform WindowManager and system resources: window size against
 * physical size, status bar height, a screen-size class, multi-window state and the long and short
 * sides. It also holds small string and min/max helpers. The methods work per call through
 * reflection or older APIs chosen by SDK level. The only stored value is cachedScreenType, which
 * getScreenType reads but this class never writes.
 */
package com.norveza.android.reader.display;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.norveza.android.reader.ReaderConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils {
    /**
     * -1 means unset; any value of zero or more is returned by getScreenType without measuring the
     * screen.
     */
    public static int cachedScreenType = -1;

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Below Ice Cream Sandwich the device is assumed to have a hardware menu key, and NotchUtils
     * then reports a navigation bar height of zero.
     */
    public static boolean hasPermanentMenuKey(Context context, int sdk) {
        boolean present;
        if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            present = ViewConfiguration.get(context).hasPermanentMenuKey();
        } else {
            present = true;
        }
        return present;
    }

    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // Looks up the platform's own dimension by name through system resources, not an app
        // context.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Compares the app window with the physical display. A narrower window wins first: window
     * 1080x2200 on a real 1200x2400 gives (120, 2200). A shorter window alone gives (width, gap):
     * window 1080x2200 on a real 1080x2400 gives (1080, 200). Equal sizes give (0, 0).
     */
    public static Point getDisplayDiff(Context context) {
        Point point;
        Point windowSize = getWindowSize(context);
        Point realSize = getRealSize(context);
        if (windowSize.x < realSize.x) {
            point = new Point(realSize.x - windowSize.x, windowSize.y);
        } else if (windowSize.y < realSize.y) {
            point = new Point(windowSize.x, realSize.y - windowSize.y);
        } else {
            point = new Point();
        }
        return point;
    }

    public static Point getWindowSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    public static Point getRealSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        // API 17 and later use getRealSize. API 14 to 16 reflect getRawWidth and getRawHeight, and
        // any failure there is swallowed. A failure, or an older SDK, leaves the point at (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Method mGetRawWidth = Display.class.getMethod("getRawWidth");
                Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                point.x = (Integer) mGetRawWidth.invoke(display);
                point.y = (Integer) mGetRawHeight.invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return point;
    }

    /**
     * Only line feeds are removed; carriage returns, tabs and spaces stay. A null or empty input
     * is returned as given.
     */
    public static String replaceBlank(String srcStr) {
        if (TextUtils.isEmpty(srcStr)) {
            return srcStr;
        }
        return srcStr.replaceAll("\n", "");
    }

    /**
     * Returns 7 for a 720x1280 screen in either orientation and 6 for anything else. A
     * non-negative cached value takes precedence.
     */
    public static int getScreenType(Context context) {

        if (cachedScreenType >= 0) {
            return cachedScreenType;
        }

        boolean ifSmallScreen = isSmallScreen(context);
        if (ifSmallScreen) {
            return 7;
        }
        return 6;
    }

    private static boolean isSmallScreen(Context context) {
        int[] screen = getScreenSize(context);
        int width = screen[0];
        int height = screen[1];
        int min = Math.min(width, height);
        int max = Math.max(width, height);
        // The match is exact, so 720x1184 is not small, and a {0, 0} result from getScreenSize is
        // not small either.
        boolean ifSmallScreen = min == 720 && max == 1280;
        return ifSmallScreen;
    }

    public static int[] getScreenSize(Context context) {
        // The {0, 0} default is kept when there is no window manager, no display, or getMetrics
        // throws.
        int[] result = new int[]{0, 0};
        WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            DisplayMetrics metric = new DisplayMetrics();
            Display display = mWindowManager.getDefaultDisplay();
            if (display != null) {
                try {
                    display.getMetrics(metric);
                    int width = metric.widthPixels; // 屏幕宽度（像素）
                    int height = metric.heightPixels; // 屏幕高度（像素）
                    result = new int[]{width, height};
                } catch (Exception e) {
                    if (ReaderConfig.DEBUG) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    public static boolean isInMultiWindow(Context context) {
        boolean inMultiWindow = false;
        // Reports multi-window only on API 24 and later and only for an Activity context; other
        // contexts always give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context instanceof Activity) {
            inMultiWindow = ((Activity) context).isInMultiWindowMode();
        }
        return inMultiWindow;
    }

    public static int getShortSide(Context context) {
        int[] size = getRealScreenSize(context);
        // Uses full physical metrics, so the result does not change with orientation.
        return minOf(size[1], size[0]);
    }

    public static int getLongSide(Context context) {
        int[] size = getRealScreenSize(context);
        return maxOf(size[1], size[0]);
    }

    public static int[] getRealScreenSize(Context context) {
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // getRealMetrics is tried first by reflection. If that throws, API 17 and later call
            // it directly, and older devices fall back to getMetrics, which measures only the
            // application area.
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(d, metrics);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                d.getRealMetrics(metrics);
            } else {
                d.getMetrics(metrics);
            }
        }

        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static int maxOf(int first, int second) {
        return first > second ? first : second;
    }

    public static int minOf(int first, int second) {
        return first > second ? second : first;
    }
}
