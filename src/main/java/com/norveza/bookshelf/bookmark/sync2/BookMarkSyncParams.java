/*
 * Builds the request parameters for the bookshelf sync call. buildSyncParams reads the stored sync
 * time from AppPrefs, adds fixed fields, and serialises the change list twice: once with full
 * reading progress for every entry, and once filtered by change type into entries tagged with an
 * action of 1 or 2. A third array comes from a separate list. All three builders convert
 * timestamps to seconds the same way. Each also sets the read offset to -1 when percent is zero,
 * and that write lands on the caller's BookMarkInfo objects. The arrays are added as JSON strings
 * rather than nested objects.
 */
package com.norveza.bookshelf.bookmark.sync2;

import android.content.Context;
import android.text.TextUtils;

import com.norveza.common.utils.AppPrefs;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.appconfig.AppConfigManager;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkSyncParams {

    private static final String TAG = "SyncBookMarks";

    /**
     * 书架同步接口.
     */
    public static String[] getSyncApiPath() {
        // Returns whatever URL candidates AppConfigManager resolves for this path under the
        // "aggregate" key.
        return AppConfigManager.getRequestUrls("aggregate", "/jsan/sqliteapi/bff/api/v1/shelf/sync");
    }

    public static RequestParams buildSyncParams(Context context, String uid, String pullData, List<BookMarkInfo> synchroArray, List<BookMarkInfo> syncAddArray) {
        RequestParams param = new RequestParams();
        // A null change list yields params with no fields at all, not even userId. A null
        // syncAddArray is allowed and becomes an empty array.
        if (synchroArray == null) {
            return param;
        }
        // The server time is whatever value AppPrefs last stored, sent as a decimal string.
        String serverTime = String.valueOf(AppPrefs.getNewSyncBookmarkTime(context));
        param.addParam("userId", uid);
        param.addParam("platform", "115");
        param.addParam("serverUpdateTime", serverTime);
        param.addParam("pullData", pullData);
        // The same synchroArray feeds both commit arrays. commitBookmark takes every entry, while
        // commitBookshelf keeps only some change types.
        param.addParam("commitBookmark", buildCommitBookmarkArray(synchroArray).toString());
        param.addParam("commitBookshelf", buildCommitBookshelfArray(synchroArray).toString());
        param.addParam("pullShelfBookMark", buildPullShelfArray(syncAddArray).toString());
        param.addParam("coverType", "1");
        return param;
    }

    private static JSONArray buildCommitBookshelfArray(List<BookMarkInfo> dataList) {
        List<BookMarkInfo> commitBookshelfParams = new ArrayList<>();
        for (BookMarkInfo bookMarkInfo : dataList) {
            // Only change types 1, 3, 4 and 6 are sent as shelf commits. Any other type still
            // appears in commitBookmark.
            if (bookMarkInfo.getChangeType() == 1
                    || bookMarkInfo.getChangeType() == 4
                    || bookMarkInfo.getChangeType() == 3
                    || bookMarkInfo.getChangeType() == 6) {
                commitBookshelfParams.add(bookMarkInfo);
            }
        }
        // 多条数据用数组包含json
        JSONArray jsonArray = new JSONArray();
        for (BookMarkInfo bookMarkInfo : commitBookshelfParams) {
            long lastUpdate;
            // Types 3 and 6 are stamped with their update time, and types 1 and 4 with their add
            // time.
            if (bookMarkInfo.getChangeType() == 3
                    || bookMarkInfo.getChangeType() == 6) {
                lastUpdate = bookMarkInfo.getUpdateTime();
            } else {
                lastUpdate = bookMarkInfo.getAddTime();
            }

            // Timestamps are normalised to seconds. A value below 1 becomes the current time in
            // seconds, and a 13-digit value is treated as milliseconds, so 1234567890123 becomes
            // 1234567890. Any other length is passed through unchanged.
            if (lastUpdate < 1) {
                // 默认取当前时间
                lastUpdate = System.currentTimeMillis() / 1000;

            } else if (String.valueOf(lastUpdate).length() == 13) {
                // 处理时间戳有可能是13位的情况
                lastUpdate = lastUpdate / 1000;
            }

            // This changes the caller's object, so the -1 offset persists after the request is
            // built.
            if (bookMarkInfo.getPercent() == 0) {
                bookMarkInfo.setBookReadByte(-1);
            }


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", bookMarkInfo.getBookId());
                jsonObject.put("readType", bookMarkInfo.getReadType());
                jsonObject.put("lastUpdate", String.valueOf(lastUpdate));
                // Types 3 and 6 map to action 2; the remaining kept types, 1 and 4, map to action
                // 1.
                if (3 == bookMarkInfo.getChangeType() || 6 == bookMarkInfo.getChangeType()) {
                    jsonObject.put("action", 2);
                } else {
                    jsonObject.put("action", 1);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            jsonArray.put(jsonObject);

        }
        AppLog.i(TAG, "CommitBookshelfParams: 增量上传书签数据：" + jsonArray);
        return jsonArray;
    }

    private static JSONArray buildPullShelfArray(List<BookMarkInfo> dataList) {
        JSONArray jsonArray = new JSONArray();
        if (dataList != null) {
            for (BookMarkInfo bookMarkInfo : dataList) {
                // readTime always comes from the update time. shelfTime uses the update time for
                // types 3 and 6 and the add time otherwise, and both are normalised as in the
                // commit builders.
                long lastUpdate =  bookMarkInfo.getUpdateTime();

                if (lastUpdate < 1) {
                    // 默认取当前时间
                    lastUpdate = System.currentTimeMillis() / 1000;

                } else if (String.valueOf(lastUpdate).length() == 13) {
                    // 处理时间戳有可能是13位的情况
                    lastUpdate = lastUpdate / 1000;
                }

                long addTime = bookMarkInfo.getAddTime();
                if (addTime < 1) {
                    // 默认取当前时间
                    addTime = System.currentTimeMillis() / 1000;

                } else if (String.valueOf(addTime).length() == 13) {
                    // 处理时间戳有可能是13位的情况
                    addTime = addTime / 1000;
                }

                if (bookMarkInfo.getPercent() == 0) {
                    bookMarkInfo.setBookReadByte(-1);
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bookId", bookMarkInfo.getBookId());
                    jsonObject.put("readType", bookMarkInfo.getReadType());
                    jsonObject.put("readTime", String.valueOf(lastUpdate));
                    if (bookMarkInfo.getChangeType() == 3
                            || bookMarkInfo.getChangeType() == 6) {
                        jsonObject.put("shelfTime", String.valueOf(lastUpdate));
                    } else {
                        jsonObject.put("shelfTime", String.valueOf(addTime));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }

        AppLog.i(TAG, "pullShelfBookMark: 增量上传书签数据：" + jsonArray);
        return jsonArray;
    }

    /**
     * Serialises every entry regardless of change type, carrying book metadata and reading
     * position.
     */
    private static JSONArray buildCommitBookmarkArray(List<BookMarkInfo> dataList) {

        JSONArray jsonArray = new JSONArray();
        if (dataList != null) {
            for (BookMarkInfo bookMarkInfo : dataList) {
                long lastUpdate = bookMarkInfo.getUpdateTime();
                if (lastUpdate < 1) {
                    // 默认取当前时间
                    lastUpdate = System.currentTimeMillis() / 1000;

                } else if (String.valueOf(lastUpdate).length() == 13) {
                    // 处理时间戳有可能是13位的情况
                    lastUpdate = lastUpdate / 1000;
                }

                if (bookMarkInfo.getPercent() == 0) {
                    bookMarkInfo.setBookReadByte(-1);
                }

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("bookId", bookMarkInfo.getBookId());
                    jsonObject.put("readType", bookMarkInfo.getReadType());
                    jsonObject.put("bookName", bookMarkInfo.getBookName());
                    jsonObject.put("authorName", bookMarkInfo.getAuthor());
                    jsonObject.put("coverUrl", bookMarkInfo.getBookCoverImgUrl());
                    jsonObject.put("topClass", bookMarkInfo.getBookClass());
                    jsonObject.put("format", bookMarkInfo.getFormat());
                    jsonObject.put("state", bookMarkInfo.getSerializeFlag());
                    jsonObject.put("chapterId", bookMarkInfo.getChapterId());
                    // A null or empty chapter name is sent as "", so the chapterName key is always
                    // present; put with a null value would drop it.
                    jsonObject.put("chapterName", TextUtils.isEmpty(bookMarkInfo.getChapterName()) ? "" : bookMarkInfo.getChapterName());
                    jsonObject.put("chapterIndex", bookMarkInfo.getChapterIndex());
                    jsonObject.put("offsetType", bookMarkInfo.getOffsetType());
                    // Holds -1 when percent is zero, because of the reset a few lines above.
                    jsonObject.put("offset",String.valueOf(bookMarkInfo.getBookReadByte()));
                    // Percent is scaled by 10000 and truncated to an int, so 0.25 is sent as
                    // "2500".
                    jsonObject.put("percent", String.valueOf(Float.valueOf(bookMarkInfo.getPercent() * 10000).intValue()));
                    jsonObject.put("lastUpdate", String.valueOf(lastUpdate));
                    jsonObject.put("checkNewChapterParams", bookMarkInfo.getCheckupParams());
                    jsonObject.put("bizType", bookMarkInfo.getBizType());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
        }

        AppLog.i(TAG, "增量上传书签数据：" + jsonArray);
        return jsonArray;
    }
}
