/*
 * Parses one search-result response into feed modules plus page, total, sid and intention values.
 * parse builds each module through the module factory and attaches per-module statistics
 * parameters whose index counts SearchBook modules. The query and that count are static and shared
 * by all parse calls, so the count keeps growing across pages of the same query and restarts only
 * when the query changes.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.norveza.feed.container.FeedModuleFactory;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.search.stat.SearchResultParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果实体类
 *
 */
public class SearchResultData {

    private String rawJson;

    private int page = 0;

    private int totalCount = 0;

    private String intention;

    private String sid;

    private static String query;

    private List<FeedModule<?>> modules;

    public void setRawJson(String rawJson) {
        this.rawJson = rawJson;
    }

    public void setModules(List<FeedModule<?>> modules) {
        this.modules = modules;
    }

    public List<FeedModule<?>> getModules() {
        return modules;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return totalCount;
    }

    public void setTotal(int total) {
        this.totalCount = total;
    }

    public void setIntention(String intention) {
        this.intention = intention;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getIntention(){
        return intention;
    }

    public String getSid() {
        return sid;
    }

    /**
     * Static and reset in parse only when the key changes, so the count of SearchBook modules
     * carries over from earlier parse calls for the same key.
     */
    private static int bookCount = 0;

    public static SearchResultData parse(String rawJson, String pageKey, String key){
        // Comparing with the previous call's key decides whether numbering restarts; the first
        // call compares against null.
        if (!TextUtils.equals(query, key)) {
            bookCount = 0;
        }
        query = key;
        // 解析搜索结果数据
        try {
            JSONObject rootObj = new JSONObject(rawJson);
            int status = rootObj.optInt("status");
            JSONObject dataObj = rootObj.optJSONObject("data");
            // A status other than 200 or a missing data object returns null; so does invalid JSON,
            // through the catch below.
            if (status != 200 || dataObj == null) {
                return null;
            }

            int page = 0;
            int totalCount = 0;

            JSONObject props = dataObj.optJSONObject("props");
            // Without props both page and total stay 0, which SearchFeedSource treats as having no
            // more pages.
            if(props != null) {
                page = props.optInt("page");
                totalCount = props.optInt("total");
            }

            String sid = "";
            String intention = "";
            SearchResultParams searchResultParams = null;

            // Without utParams, sid and intention stay empty and no module gets statistics
            // parameters.
            JSONObject ext = dataObj.optJSONObject("utParams");
            if (ext != null) {
                intention = ext.optString("intention");
                sid = ext.optString("sid");
                searchResultParams = new SearchResultParams(query, intention, sid);
            }

            List<FeedModule<?>> modules = new ArrayList<>();
            JSONArray moduleArray = dataObj.optJSONArray("modulesInfos");
            if(moduleArray != null && moduleArray.length() > 0){
                int size = moduleArray.length();
                for(int i = 0; i < size; i ++) {
                    // getJSONObject throws if an entry is not an object, which ends the whole
                    // parse with null.
                    JSONObject moduleInfo = moduleArray.getJSONObject(i);
                    FeedModule<?> feedModule = FeedModuleFactory.createModule(moduleInfo, pageKey, "");
                    // Every module receives the current count, but only SearchBook modules raise
                    // it: book, banner, book gives indexes 1, 1, 2, and the next book on the
                    // following page of the same query gets 3.
                    if(feedModule != null && TextUtils.equals(feedModule.getDataTypeName(), "SearchBook")){
                        bookCount = bookCount + 1;
                    }

                    if(searchResultParams != null && feedModule != null) {
                        SearchResultParams moduleParams = new SearchResultParams(query, intention, sid);
                        moduleParams.setIndex(bookCount);
                        feedModule.setExtraData(moduleParams);
                    }

                    if(feedModule != null) {
                        modules.add(feedModule);
                    }
                }
            }

            SearchResultData result = new SearchResultData();
            result.setModules(modules);
            result.setRawJson(rawJson);
            result.setPage(page);
            result.setTotal(totalCount);
            result.setIntention(intention);
            result.setSid(sid);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
