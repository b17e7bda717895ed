/*
 * Static helpers for the reader with no state of their own. They cover text and screen
 * measurement, book-type and pricing checks on BookInfo2, file and network checks, and
 * byte-to-megabyte conversion. Book classification relies on numeric bookType codes (3, 5 and 6
 * for local books; 1, 2 and 8 for serial books) and on string disType and payMode codes compared
 * directly. getBookKeyFromInfo adapts a ReadBookInfo through BookInfoAdapter and then applies the
 * same key rule as getBookKey.
 */
package com.norveza.y4.common.file;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.norveza.android.reader.bean.ReadBookInfo;
import com.norveza.android.reader.book.BookInfo2;
import com.norveza.android.reader.book.BookInfoAdapter;

import java.io.File;

/**
 * 阅读器工具类
 */

public class ReaderUtils {

    /** 获取文本行高度 */
    public static int getTextLineHeight(float textSize) {
        // A fresh Paint with only the text size set, so the metrics reflect the default typeface.
        Paint paint1 = new Paint();
        paint1.setTextSize(textSize);
        // The height runs from top, which is negative above the baseline, down to descent. For
        // example, top -20.3 and descent 5.1 give ceil(25.4) = 26, plus 2 = 28.
        Paint.FontMetrics fm = paint1.getFontMetrics();
        // 向上取整，再加2px
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    /** 获取屏幕高度 */
    public static int getScreenHeight(Context context) {
        // Reads the default display's metrics in pixels.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /** 获取屏幕宽度 */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /** 获取屏幕尺寸 */
    public static int[] getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns {0, 0} when the window service is unavailable, instead of dereferencing null.
        if (wm == null) {
            return new int[] {
                    0, 0
            };
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return new int[] {
                outMetrics.widthPixels, outMetrics.heightPixels
        };
    }

    /** 状态栏高度 */
    public static int getStatusBarHeight() {
        // Looks up the framework's status_bar_height dimension, so the value comes from system
        // resources rather than the current window.
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height",
                "dimen", "android");
        return Resources.getSystem().getDimensionPixelSize(resourceId);
    }

    /**
     * 是否是本地书
     */
    public static boolean isLocalBook(BookInfo2 bookInfo) {
        // The same set of codes as isLocalType, but read from a BookInfo2.
        return (bookInfo.getBookType() == 3
                || bookInfo.getBookType() == 5
                || bookInfo.getBookType() == 6);
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return true 文件存在 false 文件不存在
     */
    public static boolean isFileExist(String filePath) {
        // Returns false for null or empty paths and for any exception from File, which is printed
        // and then swallowed.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        try {
            File file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断网络
     *
     * @param context 上下文
     * @return true 网络可用 false 网络不可用
     */
    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // reports the active network's availability.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isEmpty(String string) {
        // Whitespace-only strings count as non-empty.
        return string == null || string.length() == 0;
    }

    /** byte(字节) 根据长度转成m(兆) */
    public static float bytesToMegabytes2(long bytes) {
        // Rounds to two decimals. For example, 1,234,567 bytes is 1.1774 MB, round(117.74) = 118,
        // giving 1.18.
        float megabytes = ((float) bytes) / 1024 / 1024;
        megabytes = (float) Math.round(megabytes * 100) / 100;
        return megabytes;
    }

    /** byte(字节) 根据长度转成m(兆)，保留1位小数 */
    public static float bytesToMegabytes1(long bytes) {
        // Rounds to one decimal. For example, 1,234,567 bytes is 1.1774 MB, round(11.77) = 12,
        // giving 1.2.
        float megabytes = ((float) bytes) / 1024 / 1024;
        megabytes = (float) Math.round(megabytes * 10) / 10;
        return megabytes;
    }

    public static float bytesToMegabytesMin(long bytes) {
        float f = bytesToMegabytes2(bytes);
        // Only a result that rounds to 0.00 is raised to 0.01, which is any size from 0 to 5,242
        // bytes. 5,243 bytes already rounds up to 0.01.
        if (Math.abs(f - 0) < 0.01f) {
            f = (float) 0.01;
        }
        return f;
    }

    /** 判断当前书是否是特殊本地书 */
    public static boolean isSpecialLocalBook(BookInfo2 bookInfo) {
        if (null == bookInfo) {
            return false;
        }
        // True only for bookType 6, since 6 is also in the local set.
        if (isLocalBook(bookInfo) && bookInfo.getBookType() == 6) {
            return true;
        }
        return false;
    }

    public static boolean isPaidBook(BookInfo2 bookInfo) {
        BookInfo2.ChapterInfo chapterInfo = bookInfo == null ? null : bookInfo.getCurrentChapter();
        if (chapterInfo != null) {
            String payMode = chapterInfo.getPayMode();
            // Paid means payMode "1" or "3". A non-empty, non-numeric payMode makes parseInt throw
            // NumberFormatException out of this method.
            if (!TextUtils.isEmpty(payMode) && (1 == Integer.parseInt(payMode)
                    || 3 == Integer.parseInt(payMode))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLimitedFree(BookInfo2 bookInfo) {
        String disType = bookInfo == null ? null : bookInfo.getDisType();
        // A null book or a null disType gives false.
        return "2".equals(disType);
    }

    public static boolean isFeaturedBook(BookInfo2 bookInfo) {
        if (bookInfo == null) {
            return false;
        }
        String type = bookInfo.getDisType();
        // Featured means disType "1" or "7"; a null book gives false.
        return "1".equals(type) || "7".equals(type);
    }

    public static boolean isInMultiWindowMode(Context context) {
        // Multi-window mode can only be queried on API 24 and above, and only through an Activity;
        // an application context always gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context instanceof Activity) {
            return ((Activity) context).isInMultiWindowMode();
        }
        return false;
    }

    public static String getBookKey(BookInfo2 bookInfo) {
        // All local books share the key "local_book"; other books use getBookCover. A null book
        // gives an empty string.
        return bookInfo != null ? (isLocalBook(bookInfo) ? "local_book" : bookInfo.getBookCover()) : "";
    }

    public static String getBookKeyFromInfo(ReadBookInfo mReadBookInfo) {
        // A null ReadBookInfo gives null here, whereas getBookKey returns an empty string for a
        // null BookInfo2.
        if (mReadBookInfo == null) {
            return  null;
        } else {
            return getBookKey(BookInfoAdapter.adapt(mReadBookInfo));
        }
    }

    public static String normalizeBookId(String bookId) {
        // A null or empty id maps to "local_book", the same key getBookKey uses for local books.
        return TextUtils.isEmpty(bookId) ? "local_book" : bookId;
    }

    public static boolean isLocalType(int bookType) {
        return bookType == 3 || bookType == 5 || bookType == 6;
    }

    public static boolean isSerialType(int bookType) {
        // Code 1 is also matched by isBookType1, so a type-1 book passes both checks.
        return bookType == 2 || bookType == 8 || bookType == 1;
    }

    public static boolean isBookType9(int bookType) {
        return bookType == 9;
    }

    public static boolean isBookType10(int bookType) {
        return bookType == 10;
    }

    public static boolean isBookType1(int bookType) {
        return bookType == 1;
    }

    public static boolean isBookType3(int bookType) {
        return bookType == 3;
    }

    public static boolean isBookType4(int bookType) {
        return bookType == 4;
    }

    public static boolean isBookType5(int bookType) {
        return bookType == 5;
    }
}
