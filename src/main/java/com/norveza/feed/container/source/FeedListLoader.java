/*
 * Loads a feed page for one page key and keeps paging state between calls. getInitialItems parses
 * the cached response and getRefreshItems fetches the page afresh; both reset the page number, the
 * more flag, the default feed list, the gender buckets and the selected gender. loadPage answers a
 * tab switch from a gender bucket without a request, and loadNextPage fetches the following page
 * and appends it to the current gender's bucket or the default list.
 */
package com.norveza.feed.container.source;

import android.text.TextUtils;

import com.norveza.controller.network.data.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedListLoader extends DefaultFeedSource {

    // 当前页码
    private int currentPage;

    // 是否有更多数据
    private boolean moreAvailable;

    // 是否缓存请求到的数据
    private boolean mCacheDataEnabled;

    // 默认主的数据
    private List<FeedModule<?>> defaultModules = new ArrayList<>();

    // 区分男女的数据
    private Map<String, List<FeedModule<?>>> genderModules = new HashMap<>();

    // 区分男女索引
    protected String columnGender;

    public FeedListLoader(String pageKey, String channel) {
        super(pageKey, channel);
    }

    public void setCacheDataEnabled(boolean enabled) {
        this.mCacheDataEnabled = enabled;
    }

    @Override
    public List<FeedModule<?>> getInitialItems() {
        // Reads only the cached response; no request is made, and nothing cached gives null.
        String data = ContainerCache.loadCachedData(getPageKey());
        if(TextUtils.isEmpty(data)){
            return null;
        }
        FeedPageParser result = FeedPageParser.parseFeedPage(data, getPageKey(), getExtra());
        if (result != null) {
            List<FeedModule<?>> items = result.getModules();
            currentPage = result.getPage();
            // More pages exist only while the page number is below the total and the page had
            // modules: page 1 of 3 with modules gives true, page 3 of 3 gives false.
            moreAvailable = result.getPage() < result.getTotal() && items != null && !items.isEmpty();

            defaultModules = result.getFeedModules();
            genderModules = result.getGenderModules();
            columnGender = result.getColumnGender();
            return items;
        }
        return null;
    }

    @Override
    public List<FeedModule<?>> getRefreshItems() {
        String pageKey = getPageKey();
        FeedPageRequest task = new FeedPageRequest(pageKey, getExtra());
        Result<FeedPageParser> result = task.getNetData();
        // Only a non-null parsed result with code 200 is used; anything else returns null and
        // leaves the paging state as it was.
        if (result != null && result.getResult() != null && result.getCode() == 200) {
            FeedPageParser pageParser = result.getResult();
            List<FeedModule<?>> pageModules = pageParser.getModules();

            // The response is saved only when caching is on and the page had modules, so an empty
            // page never replaces an earlier cached one.
            if(mCacheDataEnabled && pageModules != null && !pageModules.isEmpty()) {
                ContainerCache.saveCachedData(pageKey, pageParser.getRawData());
            }

            currentPage = pageParser.getPage();
            moreAvailable = pageParser.getPage() < pageParser.getTotal() && pageModules != null && !pageModules.isEmpty();

            defaultModules = pageParser.getFeedModules();
            genderModules = pageParser.getGenderModules();
            columnGender = pageParser.getColumnGender();
            return pageModules;
        }

        return null;
    }

    @Override
    public List<FeedModule<?>> loadPage(String params) {
        // An unknown key gives null.
        return genderModules != null ? genderModules.get(params) : null;
    }

    @Override
    public List<FeedModule<?>> loadNextPage(String params) {
        // Asks for the page after currentPage for the module ids in params; variableParams tells
        // the server the gender and how many items are already held.
        FeedPageRequest task = new FeedPageRequest(getPageKey(), getExtra());
        task.setModuleIds(params);
        task.setPagination(currentPage + 1, 0);
        String gender = this.columnGender;
        task.setVariableParams(buildPaginationJson(gender));
        Result<FeedPageParser> result = task.getNetData();
        if (result != null && result.getResult() != null && result.getCode() == 200) {
            FeedPageParser pageParser = result.getResult();
            List<FeedModule<?>> pageModules = pageParser.getModules();
            currentPage = pageParser.getPage();
            // Unlike a refresh, the page total is not checked here: more pages are assumed while a
            // page returns modules.
            moreAvailable = pageModules != null && !pageModules.isEmpty();
            appendModules(gender, pageModules);
            return pageModules;
        }
        return null;
    }

    @Override
    public boolean hasMore() {
        return moreAvailable;
    }

    /**
     * With gender buckets and a gender set, the text holds columnGender and that bucket's size;
     * otherwise only the default list's size, e.g. {"count":10}. Errors are printed and whatever
     * was put so far is returned.
     */
    private String buildPaginationJson(String gender) {
        JSONObject json = new JSONObject();

        try {
            if (genderModules != null && !genderModules.isEmpty() && !TextUtils.isEmpty(gender)) {
                json.put("columnGender", gender);
                List<FeedModule<?>> genderList = genderModules.get(gender);
                json.put("count", genderList.size());
            } else {
                json.put("count", defaultModules.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * New modules go to the default list only when no gender is set, that list is non-empty and
     * the first new module is a "NativeBookshopFeed"; with a gender they go to its bucket only
     * when buckets exist and the first is a "NativeBookshopGenderFeed". A missing bucket is
     * created.
     */
    private void appendModules(String gender, List<FeedModule<?>> modules) {
        boolean isEmpty = modules == null || modules.isEmpty();
        if (isEmpty) {
            return;
        }

        FeedModule<?> first = modules.get(0);
        if (first == null){
            return;
        }

        if (TextUtils.isEmpty(gender)) {
            isEmpty = defaultModules == null || defaultModules.isEmpty();
            if (isEmpty) {
                return;
            }
            if (!TextUtils.equals(first.getDataTypeName(), "NativeBookshopFeed")) {
                return;
            }
            defaultModules.addAll(modules);
        } else {
            isEmpty = genderModules == null || genderModules.isEmpty();
            if (isEmpty) {
                return;
            }
            if (!TextUtils.equals(first.getDataTypeName(), "NativeBookshopGenderFeed")) {
                return;
            }
            List<FeedModule<?>> list = genderModules.get(gender);
            list = list == null ? new ArrayList<FeedModule<?>>() : list;
            list.addAll(modules);
            genderModules.put(gender, list);
        }
    }

    public void setColumnGender(String columnGender) {
        this.columnGender = columnGender;
    }
}
