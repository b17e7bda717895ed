/*
 * Keeps three values per log type and book id in the "book_source_rid_data" preferences: a first
 * source id, the latest source id and a bound flag. It also turns the stored ids into report
 * arguments. saveSource keeps rewriting the first source until markBound sets the flag; after that
 * only the latest source changes. markBound sets the flag only once a first source exists.
 * getSourceInfo reads both ids back, and createRid builds new ids.
 */
package com.norveza.base.log2;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 记录书籍来源
 */
public class BookSourceRecord {

    public static void saveSource(String logType, String bookId, String rid) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        Map<String, Object> pairs = new HashMap<>();
        // Before binding, every save overwrites the first-source key. For example, saving r1, then
        // r2, then calling markBound leaves r2 as the first source.
        if (!isBound(logType, bookId)) {
            pairs.put(sourceKey(logType, bookId), rid);
        }
        // 最近一次的来源，没有就算了
        if (!TextUtils.isEmpty(rid) && !rid.endsWith(":")) {
            // An id that ends with a colon is left out of the latest-source key, but it can still
            // be written as the first source above.
            pairs.put(latestSourceKey(logType, bookId), rid);
        }
        SharedPrefsUtils.putAll("book_source_rid_data", pairs);
    }

    public static void markBound(String logType, String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        // Binding a book that was never saved does nothing, and a book that is already bound is
        // not written again.
        if (hasSource(logType, bookId) && !isBound(logType, bookId)) {
            SharedPrefsUtils.putBoolean("book_source_rid_data",
                    bindKey(logType, bookId), true);
        }
    }

    public static String getSource(String logType, String bookId) {
        return SharedPrefsUtils.getString2("book_source_rid_data",
                sourceKey(logType, bookId), "");
    }

    private static String getLatestSource(String logType, String bookId) {
        return SharedPrefsUtils.getString2("book_source_rid_data",
                latestSourceKey(logType, bookId), "");
    }

    public static Map<String, String> getSourceInfo(String logType, String bookId) {
        Map<String, String> args = new HashMap<>();
        String rid = getSource(logType, bookId);
        String latestRid = getLatestSource(logType, bookId);
        // Without a first source the map stays empty, even when a latest source is stored. Each id
        // is put under two key names.
        if (!TextUtils.isEmpty(rid)) {
            // 书籍的类型
            args.put("booktype", "payBook");
            args.put("bid", bookId != null ? bookId : "");
            // 首次绑定的bookId
            args.put("book_id", bookId != null ? bookId : "");
            // 首次绑定来源
            args.put("rid", rid);
            args.put("first_bind_source", rid);
            // 上次绑定来源
            args.put("latestRid", latestRid);
            args.put("last_bind_source", latestRid);
        }
        return args;
    }

    private static boolean hasSource(String logType, String bookId) {
        return !TextUtils.isEmpty(SharedPrefsUtils.getString2("book_source_rid_data",
                sourceKey(logType, bookId), ""));
    }

    private static boolean isBound(String logType, String bookId) {
        return SharedPrefsUtils.getBoolean2("book_source_rid_data",
                bindKey(logType, bookId), false);
    }

    private static String sourceKey(String logType, String bookId) {
        // Example: logType "read" and bookId "42" give "read_42_SOURCE". The three key builders
        // share the same prefix and differ only in the suffix.
        return logType + "_" + bookId + "_SOURCE";
    }

    private static String latestSourceKey(String logType, String bookId) {
        return logType + "_" + bookId + "_LATEST_SOURCE";
    }

    private static String bindKey(String logType, String bookId) {
        return logType + "_" + bookId + "_ISBIND";
    }

    public static String createRid(String logType, String bookId) {
        // Integer division drops the milliseconds. For example, logType "a", bookId "42" and 5000
        // ms give "a42:5".
        return logType + bookId + ":" + System.currentTimeMillis()/1000;
    }
}
