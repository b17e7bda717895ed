/*
 * Turns a feed response into an ordered list of FeedModule items plus pagination numbers. parse
 * builds a result only when status is 200 and "data" is an object; otherwise, or when a
 * moduleInfos element is not an object, it returns null. Each module from FeedModuleFactory is
 * tagged with fromSource and a map of tab_name, category_name and tab_key. Carousels are converted
 * and NativeBookshopFeed modules are expanded in place, while a rank module is held back and its
 * expanded rows are inserted after the loop.
 */
package com.norveza.category.feed;

import android.text.TextUtils;

import com.norveza.feed.container.FeedModuleFactory;
import com.norveza.feed.container.source.FeedModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFeedResult {
    private List<FeedModule<?>> items;

    /**
     * Unparsed response text exactly as it was given to parse.
     */
    private String json;

    private int page = 0;

    private int total = 0;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setItems(List<FeedModule<?>> items) {
        this.items = items;
    }

    public List<FeedModule<?>> getItems() {
        return items;
    }


    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public static CategoryFeedResult parse(String json, String fromSource, String rid, String tabName,
            String rankType, String rankName, String categoryName, String tabKey) {
        CategoryFeedResult results = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (status == 200 && dataObject != null) {
                JSONObject props = dataObject.optJSONObject("props");
                int page = 0;
                int total = 0;
                if (props != null) {
                    // optJSONObject returns null when "props" has no "pagination", leaving page
                    // and total at 0.
                    JSONObject pagination = props.optJSONObject("pagination");
                    if (pagination != null) {
                        page = pagination.optInt("page");
                        total = pagination.optInt("total");
                    }
                }

                // Stays empty when moduleInfos is missing or empty, and the result is still
                // returned in that case.
                List<FeedModule<?>> items = new ArrayList<>();
                JSONArray moduleInfos = dataObject.optJSONArray("moduleInfos");
                FeedModule rankListInfo = null;
                int rankIndex = -1;
                if (moduleInfos != null && moduleInfos.length() > 0) {
                    int size = moduleInfos.length();
                    for (int i = 0; i < size; i++) {
                        // Throws JSONException for a non-object element; the catch then makes
                        // parse return null, because results is only assigned after the loop.
                        JSONObject moduleInfo = moduleInfos.getJSONObject(i);
                        FeedModule<?> module = FeedModuleFactory.createModule(moduleInfo, tabName, rid);
                        if (module != null) {
                            module.setExtraData(fromSource);
                            // A fresh map is built for each module, and the same map is passed to
                            // expandBookshopFeed.
                            Map<String, String> map = new HashMap<>(16);
                            map.put("tab_name", tabName);
                            map.put("category_name", categoryName);
                            map.put("tab_key", tabKey);
                            module.setRequestParams(map);

                            // 排行模块先记录位置，解析完成后展开插入
                            if (TextUtils.equals(module.getDataTypeName(), "rank")) {
                                rankListInfo = module;
                                // rankIndex is a position in moduleInfos, not in items. A later
                                // rank module replaces an earlier one, so only the last rank
                                // module is expanded.
                                rankIndex = i;
                                continue;
                            }
                            if (TextUtils.equals(module.getDataType(), "carousel")) {
                                FeedModule<?> carouselModule = FeedModuleFactory.convertCarousel(module);
                                if (carouselModule != null) {
                                    items.add(carouselModule);
                                }
                                continue;
                            }
                            if (TextUtils.equals(module.getDataTypeName(), "NativeBookshopFeed")){
                                List<FeedModule<?>> modules =  FeedModuleFactory.expandBookshopFeed(module, map);
                                if (modules != null && modules.size() > 0) {
                                    items.addAll(modules);
                                }
                                continue;
                            }
                            items.add(module);
                        }
                    }
                    // items can be shorter than the raw index, because null modules, dropped
                    // carousels and the rank module itself add nothing. For example, moduleInfos
                    // [A, (null module), rank] gives rankIndex 2 with one item, and the index is
                    // clamped to 1 so addAll does not throw IndexOutOfBoundsException.
                    if (rankIndex > items.size()) {
                        rankIndex = items.size();
                    }
                    if (rankListInfo != null) {
                        List<FeedModule<?>> rankModules = FeedModuleFactory.expandRankList(rankListInfo, tabName,
                                rankType, rankName, fromSource);
                        if (rankModules != null && rankModules.size() > 0) {
                            // Inserts the expanded rows where the rank module stood, shifted by
                            // any earlier drops or bookshop expansions.
                            items.addAll(rankIndex, rankModules);
                        }
                    }
                }
                results = new CategoryFeedResult();
                results.setItems(items);
                results.setJson(json);

                results.setPage(page);
                results.setTotal(total);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return results;
    }

}
