/*
 * Static Android helpers for the soft keyboard, name prefixes, stream and asset reading,
 * main-thread dispatch, screen and window metrics, storage space, URL query editing and integer
 * addition by bit operations. Most methods stand alone. readAssetAsString builds on readStream,
 * which also closes the stream it is given. runOnUiThread needs AppContextHolder's main Handler to
 * be set before it is called from another thread. updateUrlParam picks replaceParamFromUrl or
 * appendUrlParam, and replaceParamFromUrl falls back to appendUrlParam when its stricter match
 * fails.
 */
package com.bravadex.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommonUtils {
    private static final boolean DEBUG = DebugFlag.DEBUG;

    private static final Random sRandom = new Random();
    private static Set<String> sSpecialBrands = new HashSet<String>();

    static{
        sSpecialBrands.add("MEIZU");
    }

    /**
     * 停止键盘输入
     */
    public static boolean hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token tells the input method which window's keyboard to close; the result
            // is true only if it was actually hidden.
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        return false;
    }

    public static boolean showSoftInput(Context context, View imputView) {
        if (context == null || imputView == null) {
            return false;
        }
        try {
            // Focus is requested first so the keyboard has an editor to attach to; SHOW_FORCED
            // keeps it open until hidden explicitly.
            imputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                return imm.showSoftInput(imputView, InputMethodManager.SHOW_FORCED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String addThreadPrefix(String name) {
        // A null name is passed through unchanged, and an already prefixed name is not prefixed
        // twice.
        if (name != null && !name.startsWith("THREAD_")) {
            name = "THREAD_" + name;
        }
        return name;
    }

    public static String addSqPrefix(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Truncation happens before prefixing, so the result is at most 22 characters, e.g.
            // "abcdefghijklmnopq" becomes "com.sq.abcdefghijklmno". A name already starting with
            // "com.sq." but longer than 15 is cut to 15 and keeps its prefix without a second one.
            if (name.length() > 15) {
                name = name.substring(0, 15);
            }
            if (!name.startsWith("com.sq.")) {
                name = "com.sq." + name;
            }
        }
        return name;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 使用UTF-8编码喧义流
     */
    public static String readStream(InputStream s) {
        return readStreamWithCharset(s, "UTF-8");
    }

    public static String readStreamWithCharset(InputStream s, String charsetName) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        try {
            // An unknown charset name throws here, is caught below, and the method then returns
            // "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(s, charsetName), 8192);
            String line = null;
            // readLine drops line terminators and nothing is put back, so "a\nb" comes out as
            // "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed even when reading fails, and whatever was read before the
            // failure is still returned.
            closeQuietly(s);
        }
        return sb.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        return DisplayUtils.dip2px(context, dpValue);
    }

    public static void runOnUiThread(Runnable r) {
        // Off the main thread the task is posted to the main Handler and this call returns at
        // once; on the main thread it runs synchronously before returning.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            AppContextHolder.getMainHandler().post(r);
        } else {
            r.run();
        }
    }

    public static void runOnUiThread(Runnable r, long delayed) {
        // Any positive delay is always posted, even from the main thread; zero or negative falls
        // back to the immediate path.
        if (delayed > 0) {
            AppContextHolder.getMainHandler().postDelayed(r, delayed);
        } else {
            runOnUiThread(r);
        }
    }

    public static boolean isFloatEqual(float f1, float f2) {
        // The tolerance is absolute, so for large values, whose neighbouring floats are far more
        // than 1e-7 apart, this acts as exact equality.
        return Math.abs(f1 - f2) < 1e-7;
    }

    public static int getUtf8Length(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        // Counts encoded bytes, not chars, e.g. "é" is 1 char but 2 bytes.
        return str.getBytes(Charset.forName("UTF-8")).length;
    }

    /**
     * 获取通知栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        // A missing resource or an implausibly small value is replaced by 24dp on API 23 and up or
        // 25dp below, e.g. 48 or 50 pixels at density 2.
        if (result < 10) {
            result = dip2px(context, AndroidVersion.isSdkAtLeast23() ? 24 : 25);
        }
        return result;
    }

    /**
     * @return current time in seconds
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static String readAssetAsString(Context context, String filename) {
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(filename);
            // readStream closes the asset stream; null is returned only when the asset cannot be
            // opened.
            return CommonUtils.readStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean hasEnoughExternalStorage(long size) {
        File fi = Environment.getExternalStorageDirectory();
        if (fi == null) {
            return false;
        }
        StatFs statfs = new StatFs(fi.getPath());
        long blocksize = statfs.getBlockSize();
        // keep 4 blocks in reserve
        long blocks = statfs.getAvailableBlocks() - 4;
        // Example: 104 free blocks of 4096 bytes leave 100 * 4096 = 409600 usable bytes, and the
        // check needs strictly more than size.
        long remainedSdSize = blocks * blocksize;
        return remainedSdSize > size;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @SuppressWarnings("ResourceType")
    public static boolean isFullScreen(Activity activity) {
        if (activity == null) return false;
        try {
            final TypedValue value = new TypedValue();
            int[] attrs = {android.R.attr.windowFullscreen};
            // Reads the windowFullscreen flag from the activity's theme; any failure, including a
            // theme without the attribute, counts as not full screen.
            TypedArray arr = activity.getTheme().obtainStyledAttributes(attrs);
            arr.getValue(0, value);
            return value.data != 0;
        } catch (Throwable uncaught) {
            uncaught.printStackTrace();
            return false;
        }
    }

    /**
     * 更新url里的参数，如果存在参数key，进行修改，不存在，则新增参数
     *
     * @return 处理后的新链接地址
     */
    public static String updateUrlParam(String url, String key, String value) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(key)) {
            // This is a plain substring test, so key "id" also matches "uid=3";
            // replaceParamFromUrl then finds no real "id" parameter and appends one instead.
            if (url.contains(key + "=")) {
                return replaceParamFromUrl(url, key, value);
            } else {
                // A '?' is added only when the URL has none, so "/p" with key "y" and value "2"
                // becomes "/p?y=2", and "/p?x=1" becomes "/p?x=1&y=2".
                if (!url.contains("?")) {
                    url = url + "?";
                }
                return appendUrlParam(url, key, value);
            }
        }

        return url;
    }

    /**
     * 替换url里面原有的key值的value为新的value
     *
     * @return 处理后的新链接地址
     */
    private static String replaceParamFromUrl(String url, String key, String value) {
        // Group 1 captures the start of the string or the preceding '?' or '&', so only a whole
        // key matches, and it is put back unchanged by the "$1" in the replacement.
        String regex = "(^|[?&])" + Pattern.quote(key) + "=[^&]*";
        Matcher matcher = Pattern.compile(regex).matcher(url);
        if (!matcher.find()) {
            return appendUrlParam(url.contains("?") ? url : url + "?", key, value);
        }
        // replaceAll changes every occurrence, e.g. "/p?a=1&a=2" with a=9 gives "/p?a=9&a=9". The
        // value goes in exactly as given, with '$' and '\' escaped only for the regex replacement.
        return matcher.replaceAll("$1" + Matcher.quoteReplacement(key + "=" + value));
    }

    /**
     * 追加参数到url后面，第一个作为新的参数，之后的用&append
     *
     * @return 处理后的新链接地址
     */
    private static String appendUrlParam(String url, String key, String value) {
        StringBuilder builder = new StringBuilder(url);
        // A URL ending in '?' takes the pair directly; any other URL gets '&' first.
        if (!url.endsWith("?")) {
            builder.append("&");
        }

        try {
            builder.append(key)
                    .append("=")
                    .append(URLEncoder.encode((value == null) ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    private static boolean hasPermanentMenu(Context context) {
        if (AndroidVersion.isSdkAtLeast14()) {
            ViewConfiguration config = ViewConfiguration.get(context);
            return config.hasPermanentMenuKey();
        }
        // Below API 14 the device is treated as having a menu key, which makes
        // getNavigationBarHeight report 0 there.
        return Boolean.TRUE;
    }

    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        // Zero means no navigation bar is assumed, either because the device has a permanent menu
        // key or because it runs below API 14.
        if (!hasPermanentMenu(context) && AndroidVersion.isSdkAtLeast14()) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier("navigation_bar_height",
                    "dimen", "android");
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static void setNavigationBarColor(Window window, int color) {
        // The navigation bar color is only set above API level 23; on lower levels this call does
        // nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (window == null) {
                return;
            }
            window.setNavigationBarColor(color);
        }
    }

    public static void setScrollBarThumb(Activity activity, ListView lv, int resId) {
        // From API 19 on this returns without any change.
        if (AndroidVersion.isSdkAtLeast19()) {
            return;
        }

        try {
            // Reaches AbsListView's private fast scroller through reflection and swaps its thumb
            // drawable; any missing field or access failure is only logged.
            Field fieldFastScroller = AbsListView.class.getDeclaredField("mFastScroller");
            fieldFastScroller.setAccessible(true);
            Object mFastScroller = fieldFastScroller.get(lv);
            Field fieldThumbDrawable = fieldFastScroller.getType().getDeclaredField("mThumbDrawable");
            fieldThumbDrawable.setAccessible(true);
            Drawable thumbDrawable = (Drawable) fieldThumbDrawable.get(mFastScroller);
            Drawable newThumb = activity.getResources().getDrawable(resId);
            fieldThumbDrawable.set(mFastScroller, newThumb);
        } catch (Exception e) {
            LogUtils.e("Util.setScrollBar", e.toString());
        }

    }

    /**
     * 不用加减法实现两个整型数字的求和。
     */
    public static int addWithoutCarry(int a, int b) {
        int sum = 0, carry = 0;
        // Each pass adds without carries (XOR) and moves the carries one bit left, looping until
        // none remain. For 5 and 3: (6,2) then (4,4) then (0,8) then 8. A carry shifted past bit
        // 31 is dropped, so overflow wraps exactly like int addition.
        do {
            sum = a ^ b;
            carry = (a & b) << 1;
            a = sum;
            b = carry;
        } while (carry != 0);
        return sum;
    }
}
