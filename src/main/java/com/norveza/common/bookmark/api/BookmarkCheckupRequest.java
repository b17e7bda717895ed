/*
 * Sends a shelf checkup request that carries a prebuilt JSON string of books, and parses the
 * server reply into a BookmarkListUpdateBean. Callers build the string with buildCheckupJson and
 * pass it to setCheckup before the task runs. buildParams then sends it as the single "checkup"
 * parameter, and getUrls resolves the "aggregate" server with a fixed path. The response body goes
 * through parseData to parseBookmarkList, which builds a bean only when the status is 200 and
 * "data" is an object.
 */
package com.norveza.common.bookmark.api;

import android.text.TextUtils;

import com.norveza.common.bookmark.bean.BookmarkListUpdateBean;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.common.utils.JsonUtils;
import com.norveza.controller.network.NetRequestTaskAdapter;
import com.norveza.controller.network.data.RequestParams;
import com.norveza.controller.network.data.Result;
import com.norveza.support.appconfig.AppConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description：用于批量获取书籍的最新信息
 */

public class BookmarkCheckupRequest extends NetRequestTaskAdapter<BookmarkListUpdateBean> {

    /**
     * JSON array text from buildCheckupJson. It stays null until setCheckup is called, and
     * buildParams sends whatever it holds at that moment.
     */
    private String checkup;

    public void setCheckup(String checkup) {
        this.checkup = checkup;
    }

    @Override
    protected RequestParams buildParams() {
        RequestParams params = new RequestParams(false);
        HashMap<String, String> urlParams = new HashMap<>(16);
        urlParams.put("checkup", checkup);
        params.addParams(urlParams);
        return params;
    }

    @Override
    protected String[] getUrls() {
        return AppConfigManager.getServerUrls("aggregate",
                "/jsan/sqliteapi/bff/api/v1/shelf/checkup");
    }

    /**
     * The lists are read by index, and listIds sets the count, so chapterIds and checkupParams
     * must be at least as long. Empty listIds or checkupParams give "". If every entry has an
     * empty checkup value, the result is "[]".
     */
    public static String buildCheckupJson(List<String> listIds, List<String> chapterIds, List<String> checkupParams){
        if (listIds.isEmpty()||checkupParams.isEmpty())
            return "";
        String[] bookId = listIds.toArray(new String[listIds.size()]);
        String[] readChapterIds = chapterIds.toArray(new String[chapterIds.size()]);
        String[] checkupValues = checkupParams.toArray(new String[checkupParams.size()]);
        int count = bookId.length;
        // Only entries with a non-empty checkup value are added. For example, checkup values ["a",
        // "", "b"] give a two-element array for the first and third books.
        List<reqCheckupBean> list= new ArrayList<>();
        for(int i = 0; i < count; i++){
            reqCheckupBean tempBean = new reqCheckupBean();
            tempBean.setBookId(bookId[i]);
            tempBean.setReadChapterId(readChapterIds[i]);
            tempBean.setCheckupParams(checkupValues[i]);

            if (!TextUtils.isEmpty(checkupValues[i])){
                list.add(tempBean);
            }
        }
        // Gson writes each reqCheckupBean under its field names (bookId, readChapterId,
        // checkupParams), and its default settings leave out fields that are null.
        return JsonUtils.toJson(list);
    }

    /**
     * The body is parsed here, so callers receive a BookmarkListUpdateBean or null.
     */
    @Override
    protected BookmarkListUpdateBean parseData(String data, Result headResult) {
        return parseBookmarkList(data, headResult);
    }

    protected BookmarkListUpdateBean parseBookmarkList(String data, Result headResult) {
        // A null or empty body gives null, as does any reply whose status is not 200.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // This stays null unless the status is 200 and "data" is an object. Any other reply
        // returns null to the caller.
        BookmarkListUpdateBean responseBean = null;
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt gives 0 when "status" is absent or not numeric, so such a reply fails the 200
            // check.
            int status = jsonObject.optInt("status");
            JSONObject jsonBookInfo = jsonObject.optJSONObject("data");
            if (status == 200 && jsonBookInfo != null) {
                responseBean = new BookmarkListUpdateBean();
                List<BookmarkUpdateItem> update_list = new ArrayList<>();
                // A missing or non-array "uplist" still yields a bean with an empty list, so "no
                // updates" is not null.
                JSONArray uplistArray = jsonBookInfo.optJSONArray("uplist");
                if (uplistArray != null) {
                    int count = uplistArray.length();
                    if (count > 0) {
                        for (int i=0; i<count; i++) {
                            // getJSONObject throws if an element is not an object. The bean was
                            // already created before the loop, so the catch returns it with its
                            // initial empty list and drops any items parsed so far.
                            JSONObject uplistInfo = uplistArray.getJSONObject(i);
                            BookmarkUpdateItem item = new BookmarkUpdateItem();
                            // optString gives "" for a missing key, so these three fields are
                            // never null on parsed items.
                            item.setBookId(uplistInfo.optString("bookId"));
                            item.setBookName(uplistInfo.optString("bookName"));
                            item.setUpdateType(uplistInfo.optString("updateType"));
                            update_list.add(item);
                        }
                    }
                }
                // setList also appends the bean's hashList values. A freshly created bean has
                // none, so the list holds only the parsed items.
                responseBean.setList(update_list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return responseBean;
    }
}
