/*
 * Feed source for search results that pages through the server ten items at a time. loadWithParams
 * starts at page 1, loadNextPage asks for the page after the last one returned, and both parse the
 * response into feed modules and decide from page and total whether more pages exist. currentPage,
 * hasMoreData and the last request object are shared between the calls, so loadNextPage only makes
 * sense after loadWithParams, and clear resets the paging state.
 */
package com.norveza.search.source;

import com.norveza.controller.network.data.Result;
import com.norveza.feed.container.source.DefaultFeedSource;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.search.stat.SearchResultParams;
import com.norveza.search.stat.SearchStatistics;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFeedSource extends DefaultFeedSource {

    private boolean hasMoreData;

    private int currentPage;

    private LiteAppSearchRequest dataSource;

    public SearchFeedSource(String pageKey) {
        super(pageKey);
    }

    @Override
    public List<FeedModule<?>> loadWithParams(Map<String, String> params) {
        String pageKey = getPageKey();
        dataSource = new LiteAppSearchRequest(pageKey);

        currentPage = 1;
        //添加分页参数
        try {
            JSONObject pagination = new JSONObject();
            pagination.put("page", currentPage);
            pagination.put("pageSize", 10);
            // The caller's map is changed in place; loadNextPage later overwrites the same
            // pagination entry.
            params.put("pagination", pagination.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("page", pageKey);

        dataSource.setParams(params);
        Result<SearchResultData> result = dataSource.getNetData();
        // A null or non-200 result returns null, with currentPage already reset to 1 and
        // hasMoreData left as it was.
        if (result == null || result.getResult() == null || result.getCode() != 200) {
            return null;
        }

        SearchResultData retData = result.getResult();
        List<FeedModule<?>> modules = retData.getModules();
        currentPage = retData.getPage();

        // For example page 2 of total 3 keeps hasMoreData true, while page 3 of 3 sets it false;
        // an empty module list also ends paging.
        if(retData.getPage() >= retData.getTotal() || modules == null || modules.isEmpty()) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }

        SearchStatistics.trackResultExpose("page_search", params.get("query"),
                retData.getSid(), retData.getIntention());

        return modules;
    }

    public List<FeedModule<?>> loadNextPage(Map<String, String> params) {
        dataSource = new LiteAppSearchRequest(getPageKey());

        //添加分页参数
        try {
            JSONObject pagination = new JSONObject();
            // Asks for the page after the last one the server reported; after clear this is page
            // 1.
            pagination.put("page", currentPage+1);
            pagination.put("pageSize", 10);
            params.put("pagination", pagination.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataSource.setParams(params);
        Result<SearchResultData> result = dataSource.getNetData();
        if (result == null || result.getResult() == null || result.getCode() != 200) {
            return null;
        }

        SearchResultData moreData = result.getResult();
        List<FeedModule<?>> modules = moreData.getModules();
        currentPage = moreData.getPage();

        if(moreData.getPage() >= moreData.getTotal() || modules == null || modules.isEmpty()) {
            hasMoreData = false;
        } else {
            hasMoreData = true;
        }

        return modules;
    }

    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    @Override
    public void clear() {
        hasMoreData = false;
        currentPage = 0;
    }

    public SearchResultParams getUtParams(){
        if (dataSource == null){
            return null;
        }

        // Null until a load has created a request.
        return dataSource.getSearchInfo();
    }
}
