/*
 * Static helpers for null-safe collection emptiness checks, posting work to the Android main
 * thread through one lazily created Handler, and MD5 hashing of strings into hex text.
 * runOnUiThread creates the shared Handler that removeRunnable later uses, so removeRunnable does
 * nothing until something has been posted.
 */
package com.bravadex.android.readsdk.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class CommonUtils {

    /**
     * 判断集合是否为空
     */
    public static <E> boolean isCollectionEmpty(Collection<E> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <E> boolean isCollectionNotEmpty(Collection<E> collection) {
        return !isCollectionEmpty(collection);
    }

    /**
     * Bound to the main looper and created on first post; volatile so a Handler built by one
     * thread is seen by the others.
     */
    private static volatile Handler handler;

    /**
     * run in UI Thread
     */
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delay) {

        // Runs inline only on the main thread with no delay; a zero-delay call from a worker
        // thread is posted and runs on a later pass of the main loop.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()
                && delay <= 0) {
            runnable.run();
        } else {
            // The lock keeps concurrent first calls from building two Handlers.
            synchronized (CommonUtils.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
            handler.postDelayed(runnable, delay);
        }

    }


    public static void removeRunnable(Runnable runnable) {
        if(handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 对字符串应用 MessageDigest 算法来计算字符串的摘要信息
     *
     * @param data 字符串
     * @return 小写字母组成的摘要字符串
     */
    public static String md5(String data) {
        return md5Hex(data, false);
    }

    /**
     * 对字符串应用 MD5 算法来计算字符串的摘要信息
     *
     * @param data      字符串
     * @param uppercase 摘要信息是否用大写字母表达
     * @return 由小写字母或大写字母 + 数字组成的摘要字符串
     */
    public static String md5Hex(String data, boolean uppercase) {
        // Null or empty input returns null instead of a digest.
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            // UTF-8 is fixed so the same text hashes identically whatever the platform default
            // charset is.
            byte[] bytes = data.getBytes(Charset.forName("UTF-8"));
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(bytes);
            return toHexString(digest.digest(), "", uppercase);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 将 byte[] 转成 16 进制的摘要字符串
     *
     * @param b       表示摘要信息的字节数组
     * @param sep     摘要信息中每个 byte 之间的分隔符
     * @param isUpper 是否需要以大写字母表示
     * @return 表示摘要信息的 16 进制字符串
     */
    public static String toHexString(byte[] b, String sep, boolean isUpper) {
        StringBuilder stringBuilder = new StringBuilder();
        int len = b.length;
        for (int i = 0; i < len; i++) {
            // Masking with 0xff drops sign extension: byte -1 becomes 255, giving "ff" instead of
            // "ffffffff".
            String s = Integer.toHexString(b[i] & 0xff); // 将 byte 转成 16 进制
            if (isUpper) {
                // 字母小写改大写
                s = s.toUpperCase();
            }
            if (s.length() == 1) {
                // 确保得到的摘要为偶数长度
                // 如果只有一位数补前导零
                stringBuilder.append("0");
            }
            stringBuilder.append(s);
            // The separator follows every byte, the last one included: bytes {1, 10} with ":" give
            // "01:0a:".
            stringBuilder.append(sep);
        }
        return stringBuilder.toString();
    }
}
