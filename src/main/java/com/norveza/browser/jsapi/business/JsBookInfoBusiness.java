/*
 * Answers web-page queries about the user's bookshelf. Each public method reads bookmarks from
 * BookMarkInfoManager and turns every non-null entry into a JSON object. The list is wrapped as
 * {"bookMarks":[...]} and passed to the page's JavaScript callback through runOnUIThread. The
 * methods return a success result immediately, so the data arrives only through the callback.
 * release() clears the view, so a callback still queued then is dropped.
 */
package com.norveza.browser.jsapi.business;

import android.app.Activity;
import android.text.TextUtils;

import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.browser.IWebContainerView;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBookInfoBusiness extends BaseBusiness {

    /**
     * When params carry this module value, audio books are left out of getBookShelfMarks.
     */
    private static final String BOOKMARK_MODULE_READGIFT = "readgift";

    private IWebContainerView mBrowserView;
    private Activity mActivity;

    public JsBookInfoBusiness(Activity activity, IWebContainerView webBrowserView) {
        mActivity = activity;
        mBrowserView = webBrowserView;
    }

    /**
     * params is optional JSON with "count" as the maximum number of entries and "module" as a
     * filter.
     */
    public String getBookShelfMarks(final String  params, final String callback) {
        List<BookMarkInfo> bookMarkInfoList = BookMarkInfoManager.getInstance().getBookMarkList();

        final JSONObject jsonObject
                = new JSONObject();

        JSONArray markArray = new JSONArray();

        try {
            // -1 means no limit when params are absent; a missing or non-positive "count" also
            // disables the limit.
            int needBooksCount = -1;
            String module = "";
            if (!TextUtils.isEmpty(params)) {
                // Malformed params throw into the catch below before "bookMarks" is added, so the
                // callback then receives {}.
                JSONObject jsonObj = new JSONObject(params);
                needBooksCount = jsonObj.optInt("count");
                module = jsonObj.optString("module");
            }

            if (bookMarkInfoList != null && !bookMarkInfoList.isEmpty()) {
                boolean needLimit = needBooksCount > 0;
                for (BookMarkInfo info : bookMarkInfoList) {
                    // The counter drops only for added entries, so skipped books don't use up the
                    // quota. Example: count 2 with shelf [audio, A, B, C] and module "readgift"
                    // skips the audio book, takes A and B, then stops.
                    if (needLimit && needBooksCount <= 0) {
                        break;
                    }

                    if (info == null) {
                        continue;
                    }
                    if (TextUtils.equals(module, BOOKMARK_MODULE_READGIFT)
                            && info.isAudioBook()) {
                        continue;
                    }

                    // Books of type 4 are left out whatever the module.
                    if (info.getBookType() == 4) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put("bookId", info.getBookId());
                    object.put("bookName", info.getBookName());
                    object.put("author", info.getAuthor());
                    object.put("bookCover", info.getBookCoverImgUrl());
                    object.put("addTime", info.getAddTime());
                    object.put("percent", info.getPercent());
                    object.put("type", info.getBookType());
                    object.put("topClass", info.getBookClass());

                    markArray.put(object);
                    if (needLimit) {
                        needBooksCount--;
                    }
                }
            }

            // Added only after the loop; a failed put inside the loop leaves the callback payload
            // as {}.
            jsonObject.put("bookMarks", markArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even after a parse error, so the page always receives some object.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, jsonObject.toString());
                }
            }
        });

        return buildSuccessResult(null);
    }

    /**
     * Takes no account of params: it lists every non-null bookmark without limit or type filter
     * and, unlike getBookShelfMarks, includes "filePath".
     */
    public String getBookMarkInfos(final String params, final String callback){

        List<BookMarkInfo> bookMarkInfoList = BookMarkInfoManager.getInstance().getBookMarkList();

        final JSONObject jsonObject = new JSONObject();

        JSONArray markArray = new JSONArray();

        try {
            if (bookMarkInfoList != null && !bookMarkInfoList.isEmpty()) {

                for (BookMarkInfo info : bookMarkInfoList) {

                    if (info == null) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put("bookId", info.getBookId());
                    object.put("bookName", info.getBookName());
                    object.put("author", info.getAuthor());
                    object.put("bookCover", info.getBookCoverImgUrl());
                    object.put("addTime", info.getAddTime());
                    object.put("percent", info.getPercent());
                    object.put("type", info.getBookType());
                    object.put("topClass", info.getBookClass());
                    object.put("filePath", info.getFilePath());

                    markArray.put(object);
                }
            }

            jsonObject.put("bookMarks", markArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mBrowserView != null) {
                    mBrowserView.invokeCallback(callback, jsonObject.toString());
                }
            }
        });

        return buildSuccessResult(null);

    }
    /**
     * 查找指定的书籍信息
     */
    public String getSpecifiedBookMarks(final String params, final String callback) {

        // Empty params return success without ever invoking the callback.
        if (!TextUtils.isEmpty(params)) {

            try {
                JSONObject jsonObject = new JSONObject(params);
                // Search options sit under an inner "params" object; if it is absent, an empty one
                // is used so every option reads as 0.
                JSONObject obj = jsonObject.optJSONObject("params");
                if (obj == null) {
                    obj = new JSONObject();
                }
                //最大书籍个数
                int number = obj.optInt("bookNum");
                //查找时间间隔
                int time = obj.optInt("day");
                //可读的章节数
                int readableChapter = obj.optInt("totalChapter");

                // bookNum, totalChapter and day are passed through unchanged as the maximum count,
                // readable-chapter threshold and day window.
                List<BookMarkInfo> bookMarkInfoList = BookMarkInfoManager.getInstance().getRecentUpdateList(number, readableChapter, time);

                final JSONObject jsonMarkInfo = new JSONObject();

                JSONArray markArray = new JSONArray();

                if (bookMarkInfoList != null && !bookMarkInfoList.isEmpty()) {

                    for (BookMarkInfo info : bookMarkInfoList) {

                        if (info == null) {
                            continue;
                        }

                        // Example: 120 total chapters with catalog index 100 gives
                        // unreadChapterNum 20.
                        int num = info.getTotalChapter() - info.getCatalogIndex();

                        JSONObject entry = new JSONObject();
                        entry.put("bookId", info.getBookId());
                        entry.put("bookName", info.getBookName());
                        entry.put("author", info.getAuthor());
                        entry.put("bookCover", info.getBookCoverImgUrl());
                        entry.put("topClass", info.getBookClass());
                        entry.put("unreadChapterNum", num);

                        markArray.put(entry);
                    }
                }

                jsonMarkInfo.put("bookMarks", markArray);
                // Unlike the other two queries, the callback is posted only when parsing succeeds;
                // malformed params produce no callback at all.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mBrowserView != null) {
                            mBrowserView.invokeCallback(callback, jsonMarkInfo.toString());
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return buildSuccessResult(null);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Queued callbacks check mBrowserView, so clearing it here silences them.
        mActivity = null;
        mBrowserView = null;
    }
}
