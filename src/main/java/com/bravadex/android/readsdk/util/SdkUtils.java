/*
 * Miscellaneous SDK helpers: logging through a replaceable Logger under one fixed tag, physical
 * screen dimensions, approximate float comparison, the engine cache directory under external cache
 * storage, and reading assets fully into byte arrays. readAssetBytes opens the asset, reads it in
 * 2048-byte chunks via readStream and closes it with closeQuietly, turning I/O errors and
 * out-of-memory into a null result.
 */
package com.bravadex.android.readsdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SdkUtils {

    /**
     * 浮点数比较时的误差
     */
    private static final double ERROR_RANGE = 1E-7D;
    /**
     * Public and non-final so callers can swap the Logger; both log methods route through it.
     */
    public static Logger logger = new DefaultLogger();

    public static void log(String msg) {
        logger.d("ReadSdk", msg);
    }

    public static void log(String tag, String msg) {
        // The caller's tag is folded into the message because the Logger tag stays "ReadSdk".
        logger.d("ReadSdk", tag + " : " + msg);
    }


    public static int getScreenLongSide(Context context) {
        int[] screenSize = getRealScreenSize(context);
        // Orientation-independent: a 1080x2340 display gives 2340 here and 1080 from
        // getScreenShortSide, in portrait or landscape alike.
        return maxOf(screenSize[1], screenSize[0]);
    }

    public static int getScreenShortSide(Context context) {
        int[] screenSize = getRealScreenSize(context);
        return minOf(screenSize[1], screenSize[0]);
    }

    private static int[] getRealScreenSize(Context context) {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();

        // getRealMetrics, reached here by reflection, reports the full display including system
        // bars; if that call fails, the fallback calls it directly on API 17 and up and uses
        // getMetrics, which can exclude decor areas, on older versions.
        try {
            Class<?> cls = Class.forName("android.view.Display");
            Method method = cls.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
        } catch (Exception e) {
            e.printStackTrace();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(displayMetrics);
            } else {
                display.getMetrics(displayMetrics);
            }
        }
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * 比较大小
     */
    private static int minOf(int first, int second) {
        return first > second ? second : first;
    }

    private static int maxOf(int first, int second) {
        return first <= second ? second : first;
    }


    /**
     * 判断两个浮点数是否近似相等
     */
    public static boolean floatEquals(float value, float compare) {
        // Absolute tolerance of 1e-7: 0.5f against 0.5f is true, values 1e-6 apart are false.
        return Math.abs(value - compare) < ERROR_RANGE;
    }

    private static String getExternalCacheDirPath(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            File file = context.getExternalCacheDir();
            if (file != null && file.exists() && file.canWrite()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    public static String getEngineCacheDir(Context context) {
        // Null, not empty, when external cache is missing or not writable; otherwise the
        // readsdk/engine/cachedir path below it, which is not created here.
        if(!TextUtils.isEmpty(getExternalCacheDirPath(context)))
            return getExternalCacheDirPath(context) + "/readsdk/engine/cachedir";
        return null;
    }


    /**
     * 从 assets 中读取
     */
    public static byte[] readAssetBytes(Context context, String file) {
        byte[] result = null;
        InputStream input = null;
        try {
            input = context.getAssets().open(file);
            result = toByteArray(input);
        } catch (IOException ioe) {
        } catch (OutOfMemoryError oom) {
            // On out-of-memory the result stays null, so the caller sees the same null as for a
            // missing asset.
            System.gc();
        } finally {
            closeQuietly(input);
        }

        return result;
    }

    private static byte[] toByteArray(InputStream input) {
        byte[] data = null;

        try {
            data = readStream(input, 2048);
        } catch (IOException ignored) {
            ;
        }

        return data;
    }

    /**
     * Reads until end of stream but never closes input, which the caller owns. Closing a
     * ByteArrayOutputStream keeps its contents, so toByteArray still works afterwards.
     */
    public static byte[] readStream(InputStream input, int bufferSize) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        try {
            byte[] b = new byte[bufferSize];

            int dataLength;
            while ((dataLength = input.read(b, 0, bufferSize)) != -1) {
                output.write(b, 0, dataLength);
            }
        } finally {
            closeQuietly(output);
        }

        return output.toByteArray();
    }



    public static void closeQuietly(final Closeable closeable) {
        try {
            if (closeable == null) {
                return;
            }
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getEmptyString() {
        return "";
    }


}
