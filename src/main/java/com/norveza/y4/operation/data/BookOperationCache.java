/*
 * Keeps one process-wide in-memory LRU map of book operation entries, holding at most ten, keyed
 * by book, user, source, type and subtype. put inserts a new entry, or applies the incoming info
 * to the existing entry for the same key. queryOperations and removeBookOperations probe each key
 * built from the two type arrays in BookOperationInfo, so only those type/subtype pairs are
 * reachable through them.
 */
package com.norveza.y4.operation.data;

import android.text.TextUtils;

import androidx.collection.LruCache;

import com.bravadex.android.utils.Singleton;
import com.norveza.y4.operation.BookOperationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>自己管理的活动数据的LRU缓存</p>
 */
public class BookOperationCache {

    private static Singleton<BookOperationCache> sInstance = new Singleton<BookOperationCache>() {
        @Override
        protected BookOperationCache newInstance(final Object... args) {
            return new BookOperationCache();
        }
    };

    public static BookOperationCache getInstance() {
        return sInstance.get();
    }

    private LruCache<String, BookOperationInfo> cache;

    private BookOperationCache() {
        // androidx LruCache counts each entry as size one by default, so an eleventh distinct key
        // evicts the least recently used entry.
        cache = new LruCache<>(10);
    }

    /**
     * Example: bookId "b1", userId "u1", a null sourceId, type 1 and subtype 2 give "b1_u1__1_2".
     * A null sourceId and an empty sourceId produce the same key.
     */
    private String buildKey(String userId, String sourceId, String bookId, int opType, int opSubType) {
        return bookId + "_" + userId + "_" + (sourceId == null ? "" : sourceId) + "_" + opType + "_" + opSubType;
    }

    public void put(BookOperationInfo info) {
        if (info == null) {
            return;
        }
        String key = buildKey(info.getUserId(), info.getSourceId(), info.getBookId(), info.getOperationType()
                , info.getOperationSubType());
        // When the key already exists, updateBookOperationInfo is called with the existing
        // instance, and that existing instance stays cached. Code that holds that object keeps
        // seeing the cached one.
        BookOperationInfo oldInfo = cache.get(key);
        if (oldInfo == null) {
            cache.put(key, info);
        } else {
            info.updateBookOperationInfo(oldInfo);
            cache.put(key, oldInfo);
        }
    }

    /**
     * Returns null when userId or bookId is empty, and an empty list when nothing matches, so
     * callers must handle both.
     */
    List<BookOperationInfo> queryOperations(String userId, String sourceId, String bookId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return null;
        }
        List<BookOperationInfo> infoList = new ArrayList<>();
        for (int i : BookOperationInfo.BOOK_OPERATION_TYPE_ARRAY) {
            for (int j : BookOperationInfo.BOOK_OPERATION_AD_TYPE_ARRAY) {
                String key = buildKey(userId, sourceId, bookId, i, j);
                BookOperationInfo info = cache.get(key);
                if (info != null) {
                    infoList.add(info);
                }
            }
        }
        return infoList;
    }

    public void removeBookOperations(String userId, String sourceId, String bookId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        for (int i : BookOperationInfo.BOOK_OPERATION_TYPE_ARRAY) {
            for (int j : BookOperationInfo.BOOK_OPERATION_AD_TYPE_ARRAY) {
                String key = buildKey(userId, sourceId, bookId, i, j);
                cache.remove(key);
            }
        }
    }

    public void remove(String userId, String sourceId, String bookId, int opType, int opSubType) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(bookId)) {
            return;
        }
        String key = buildKey(userId, sourceId, bookId, opType, opSubType);
        cache.remove(key);
    }
}
