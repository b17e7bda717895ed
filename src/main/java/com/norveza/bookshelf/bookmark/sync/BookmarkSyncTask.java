/*
 * Sends one bookmark sync request and turns the reply into BookMarkInfo objects for a
 * SyncResultCallback. execute reads the user id, sendData and two lists from its varargs. It
 * reports failure without a request when sendData is not "1" and the first list is empty;
 * otherwise it posts parameters built by BookMarkSyncParams. A "200" status with a non-empty data
 * field is parsed by parseBookmarks, which merges the "bookshelf" and "bookmark" arrays into one
 * list keyed by book id and read type, reusing records from BookMarkInfoManager where they exist.
 * Request, status and JSON errors in execute report onResult(false, null, null), and on success
 * the first list passed to execute comes back as localList.
 */
package com.norveza.bookshelf.bookmark.sync;

import android.content.Context;
import android.text.TextUtils;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.bookshelf.bookmark.BookMarkSyncManager;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.sync2.BookMarkSyncParams;
import com.norveza.common.utils.AppPrefs;
import com.norveza.controller.network.HttpRequestSender;
import com.norveza.controller.network.callback.StringCallback;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.BaseModel;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传下发书签
 */
public class BookmarkSyncTask extends BaseModel {

    /**
     * A success result with a null list means either an empty data field or a JSON error inside
     * parseBookmarks.
     */
    public interface SyncResultCallback {
        void onResult(boolean success, List<BookMarkInfo> list, List<BookMarkInfo> localList);
    }

    private Context context;

    private SyncResultCallback callback;

    /**
     * Assigned from args[1] in execute and read by the response callback.
     */
    private String sendData = "";

    public BookmarkSyncTask(Context context, SyncResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The args must be a String, a String, a List and a List, in that order; too few or wrong
     * types throw inside the try and are reported as failure.
     */
    public void execute(Object... args) {
        // 开始同步书签给后台
        AppLog.info("SyncBookmarkModel", "loadData(): 上传sendData：" + sendData);

        try {
            final String userId = (String) args[0];
            sendData = (String) args[1];
            final List<BookMarkInfo> list = (List<BookMarkInfo>) args[2];
            final List<BookMarkInfo> localList = (List<BookMarkInfo>) args[3];

            // For any sendData other than "1", a null or empty list ends the run without a
            // request; with "1" the request is sent even with nothing to upload.
            if(!"1".equals(sendData)) {
                if(list == null || list.size() == 0) {
                    callback.onResult(false, null, null);
                    return;
                }
            }

            RequestParams params = BookMarkSyncParams.buildSyncParams(context, userId, sendData, list, localList);
            String[] apiPath = BookMarkSyncParams.getSyncApiPath();
            HttpRequestSender.create().post(apiPath, params, new StringCallback() {
                @Override
                public void onSucceed(int tag, String json) {
                    try {
                        JSONObject bookMarkObject = new JSONObject(json);
                        String status = bookMarkObject.optString("status");
                        // optString turns a numeric status 200 into "200", so both the JSON number
                        // and the string pass this check.
                        if ("200".equals(status)) {
                            String data = bookMarkObject.optString("data");
                            // optString returns "" for a missing key, so a missing data field also
                            // yields onResult(true, null, list).
                            if(!TextUtils.isEmpty(data)) {
                                List<BookMarkInfo> outList = parseBookmarks(data, sendData);
                                callback.onResult(true, outList, list);
                            }else {
                                callback.onResult(true, null, list);
                            }
                        } else {
                            callback.onResult(false, null, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();;
                        callback.onResult(false, null, null);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    callback.onResult(false, null, null);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();;
            callback.onResult(false, null, null);
            // Only this catch-all clears the syncing flag directly; the other failures leave that
            // to the callback.
            BookmarkSyncManager.getInstance().setSyncing(false);
        }
    }

    /**
     * Returns the merged list, or null after a JSONException.
     */
    private List<BookMarkInfo> parseBookmarks(String data, String sendData) {
        try {
            JSONObject dataObject = new JSONObject(data);
            // optLong gives 0 when the field is missing, so the sync time is saved only for
            // sendData "1" with a positive value.
            long newSyncTime = dataObject.optLong("serverUpdateTime");
            // 下发完成后，保存同步时间
            if ("1".equals(sendData) && newSyncTime > 0) {
                AppPrefs.setNewSyncBookmarkTime(context, newSyncTime);
            }

            List<BookMarkInfo> bookMarkList = new ArrayList<>();
            JSONArray bookshelfArray = dataObject.optJSONArray("bookshelf");
            JSONArray bookmarkArray = dataObject.optJSONArray("bookmark");

            // 添加书籍；
            if(bookshelfArray != null) {
                for (int i = 0; i < bookshelfArray.length(); i++) {
                    JSONObject object = bookshelfArray.getJSONObject(i);
                    String bookId = object.optString("bookId");
                    int readType = object.optInt("readType");

                    // 加入书架的书籍，更新时间;
                    // 书签的唯一标识是 bookId + readType 来标识
                    BookMarkInfo markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, readType);
                    // A record returned by the manager is changed directly; only a new record
                    // needs its book id set here.
                    if(markInfo == null) {
                        markInfo = new BookMarkInfo();
                        markInfo.setBookId(object.optString("bookId"));
                    }

                    // 进行属性设置;
                    markInfo.setReadType(readType);
                    markInfo.setUpdateTime(object.optLong("lastUpdate"));
                    int action = object.optInt("action");

                    // Action 2 sets change type 3. Any other action sets change type 0 and sets
                    // the add time only for records the manager does not hold, defaulting to the
                    // current time in seconds when lastUpdate is missing.
                    if(action == 2) {
                        markInfo.setChangeType(3);
                    }else {
                        if (null == BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, readType)) {
                            markInfo.setAddTime(object.optLong("lastUpdate", CommonUtils.currentTimeSeconds()));
                        }
                        markInfo.setChangeType(0);
                    }

                    bookMarkList.add(markInfo);
                }
            }

            // 书签;
            if(bookmarkArray != null) {
                int bookmarkCount = bookmarkArray.length();
                for (int i = 0; i < bookmarkCount; i++) {
                    JSONObject object = bookmarkArray.getJSONObject(i);
                    String bookName = object.optString("bookName");
                    // optString returns "" for a missing key but "null" for a JSON null, so both
                    // end up as "".
                    if (bookName == null || "null".equals(bookName)) {
                        bookName = "";
                    }
                    String chapterName = object.optString("chapterName");
                    if (chapterName == null || "null".equals(chapterName)) {
                        chapterName = "";
                    }

                    String bookId = object.optString("bookId");
                    int readType = object.optInt("readType");

                    boolean isContains = false;
                    Iterator<BookMarkInfo> bookMarkInfoIterator = bookMarkList.iterator();
                    while (bookMarkInfoIterator.hasNext()) {
                        BookMarkInfo bookMarkInfo = bookMarkInfoIterator.next();
                        // Compares case-insensitively with buildKey(bookId, readType), and every
                        // matching entry already in the list is updated, not just the first.
                        if (bookMarkInfo.getUniqueId().equalsIgnoreCase(BookMarkSyncManager.buildKey(bookId, readType))) {
                            isContains = true;
                            bookMarkInfo.setBookId(object.optString("bookId"));
                            bookMarkInfo.setBookName(bookName);
                            bookMarkInfo.setReadType(object.optInt("readType"));
                            bookMarkInfo.setBizType(object.optInt(""));
                            bookMarkInfo.setChapterId(object.optString("chapterId"));
                            bookMarkInfo.setChapterName(chapterName);
                            bookMarkInfo.setChapterIndex(object.optInt("chapterIndex"));
                            bookMarkInfo.setOffsetType(object.optString("offsetType"));
                            bookMarkInfo.setBookReadByte(object.optInt("offset"));
                            // optDouble returns NaN for a missing percent, and NaN survives the
                            // float cast.
                            bookMarkInfo.setPercent((float)object.optDouble("percent"));
                            bookMarkInfo.setAuthor(object.optString("authorName"));
                            bookMarkInfo.setUpdateTime(object.optLong("lastUpdate", CommonUtils.currentTimeSeconds()));
                            bookMarkInfo.setBookClass(object.optString("topClass"));
                            bookMarkInfo.setFormat(object.optString("format"));
                            bookMarkInfo.setBookCoverImgUrl(object.optString("coverUrl"));
                            bookMarkInfo.setSerializeFlag(object.optString("state"));
                            bookMarkInfo.setCheckupParams(object.optString("checkNewChapterParams"));
                        }
                    }

                    // With no match, a manager record or a new one gets the same fields except the
                    // checkup params and is appended; for example, a bookmark whose key came from
                    // the bookshelf array merges into that entry instead.
                    if (!isContains) {
                        BookMarkInfo markInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookId, readType);
                        if (markInfo == null) {
                            markInfo = new BookMarkInfo();
                        }
                        markInfo.setBookId(object.optString("bookId"));
                        markInfo.setBookName(bookName);
                        markInfo.setReadType(object.optInt("readType"));
                        markInfo.setBizType(object.optInt(""));
                        markInfo.setChapterId(object.optString("chapterId"));
                        markInfo.setChapterName(chapterName);
                        markInfo.setChapterIndex(object.optInt("chapterIndex"));
                        markInfo.setOffsetType(object.optString("offsetType"));
                        markInfo.setBookReadByte(object.optInt("offset"));
                        markInfo.setPercent((float) object.optDouble("percent"));
                        markInfo.setAuthor(object.optString("authorName"));
                        markInfo.setUpdateTime(object.optLong("lastUpdate",CommonUtils.currentTimeSeconds()));
                        markInfo.setBookClass(object.optString("topClass"));
                        markInfo.setFormat(object.optString("format"));
                        markInfo.setBookCoverImgUrl(object.optString("coverUrl"));
                        markInfo.setSerializeFlag(object.optString("state"));

                        bookMarkList.add(markInfo);
                    }
                }
            }

            return bookMarkList;
        } catch (JSONException e) {
            e.printStackTrace();;
            // Clears the flag; execute then reports success with a null list.
            BookmarkSyncManager.getInstance().setSyncing(false);
        }
        return null;
    }
}
