/*
 * Parses one page response into the list of modules to show plus the pagination and feed data the
 * loader keeps. Each entry of "moduleInfos" goes through createModule, while feed and gender feed
 * modules are held aside and later expanded into many entries inserted where the feed stood. When
 * a two-tab title bar is present, the gender feed entries are halved between the two tabs and only
 * the default tab's half is shown. Callers read the results from a new parser object built at the
 * end.
 */
package com.norveza.feed.container.source;

import android.text.TextUtils;

import com.norveza.feed.container.FeedModuleFactory;
import com.norveza.feed.container.model.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FeedPageParser {

    // 当前页
    private int page = 0;

    // 总页数
    private int total = 0;

    // 列表数据
    private List<FeedModule<?>> modules;

    // 原始数据
    private String rawData;

    // 不区分男女的feed展开后的数据
    private List<FeedModule<?>> feedModules = new ArrayList<>();

    // 区分男女、处理分页使用
    private Map<String, List<FeedModule<?>>> genderModules = new HashMap<>();

    private String columnGender = "";

    public FeedPageParser(List<FeedModule<?>> modules) {
        this.modules = modules;
    }

    /**
     * Returns null unless the response has status 200 and a "data" object, or when the text is not
     * valid JSON. pageId and channel are handed to each created module.
     */
    public static FeedPageParser parseFeedPage(String data, String pageId, String channel) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.optInt("status");
            JSONObject dataObject = json.optJSONObject("data");
            if (status != 200 || dataObject == null) {
                return null;
            }

            int currentPage = 0;
            int totalPage = 0;
            JSONObject props = dataObject.optJSONObject("props");
            if (props != null) {
                // optJSONObject returns null when "props" has no "pagination", leaving the page
                // numbers at 0.
                JSONObject pagination = props.optJSONObject("pagination");
                if (pagination != null) {
                    currentPage = pagination.optInt("page");
                    totalPage = pagination.optInt("total");
                }
            }

            List<FeedModule<?>> modules = new ArrayList<>();
            Map<String, List<FeedModule<?>>> genderModules = new HashMap<>(16);
            List<FeedModule<?>> feedModules = new ArrayList<>();
            String columnGender = "";

            JSONArray array = dataObject.optJSONArray("moduleInfos");
            if (array != null && array.length() > 0) {
                int length = array.length();
                // feed数据插入的位置
                int feedIndex = -1;
                // Only the last feed, the last gender feed and the last two-tab title bar are
                // kept, and feedIndex records the array position of whichever feed came last.
                FeedModule<?> feed = null, titlebar = null, genderFeed = null;
                for (int i = 0; i < length; i++) {
                    JSONObject moduleInfo = array.getJSONObject(i);
                    FeedModule<?> module = FeedModuleFactory.createModule(moduleInfo, pageId, channel);
                    if (module == null) {
                        continue;
                    }

                    // 带两个tab的标题栏
                    if (FeedModuleFactory.hasTwoTabs(module)) {
                        titlebar = module;
                    }

                    // 过滤feed
                    boolean filterFeed = TextUtils.equals(module.getDataTypeName(), "NativeBookshopFeed");
                    if (filterFeed) {
                        feed = module;
                        feedIndex = i;
                        continue;
                    }

                    // 过滤性别的feed
                    boolean filterGenderFeed = TextUtils.equals(module.getDataTypeName(), "NativeBookshopGenderFeed");
                    if (filterGenderFeed) {
                        genderFeed = module;
                        feedIndex = i;
                        continue;
                    }
                    modules.add(module);
                }

                // feedIndex counts every array entry, including skipped and held-aside ones, so it
                // can exceed the shown list and is clamped to append at the end. E.g. five entries
                // with one failing and the feed at position 4 leave three modules, so 4 becomes 3.
                if (feedIndex > modules.size()) {
                    feedIndex = modules.size();
                }

                // add feed data to modules if we have
                if (feed != null) {
                    List<FeedModule<?>> feeds = FeedModuleFactory.expandBookshopFeed(feed, null);
                    if (feeds != null && feeds.size() > 0) {
                        modules.addAll(feedIndex, feeds);
                        // Only plain feed entries go into feedModules; this is the default list
                        // that next-page results extend.
                        feedModules.addAll(feeds);
                    }
                }

                // 性别的数据分两类
                if (genderFeed != null) {
                    List<FeedModule<?>> feeds = FeedModuleFactory.expandBookshopFeed(genderFeed, null);
                    if (feeds != null && feeds.size() > 0) {
                        // 当同一页存在两个Tabs，把性别数据分别放到不同的Map中
                        // 或者把相应性别的Module加入当前展示列表中
                        if (titlebar != null) {
                            // The entries are halved, the default-checked tab getting the first
                            // half and the other tab the rest; e.g. 5 entries give mid 2, so 2 go
                            // to the checked tab and 3 to the other.
                            int mid = feeds.size() / 2;
                            List<FeedModule<?>> male = feeds.subList(0, mid);
                            List<FeedModule<?>> female = feeds.subList(mid, feeds.size());

                            List<TitleBar.Tabs> tabs = FeedModuleFactory.getTabs(titlebar);
                            if (tabs != null && tabs.size() == 2) {
                                TitleBar.Tabs tabs1 = tabs.get(0);
                                TitleBar.Tabs tabs2 = tabs.get(1);
                                if (tabs1.getDefaultChecked()) {
                                    columnGender = tabs1.getColumnGender();
                                    // Each half is copied into a new ArrayList because subList
                                    // returns only a view of feeds, and later appends need an
                                    // independent list.
                                    genderModules.put(tabs1.getColumnGender(), new ArrayList<FeedModule<?>>(male));
                                    genderModules.put(tabs2.getColumnGender(), new ArrayList<FeedModule<?>>(female));
                                } else {
                                    columnGender = tabs2.getColumnGender();
                                    genderModules.put(tabs2.getColumnGender(), new ArrayList<FeedModule<?>>(male));
                                    genderModules.put(tabs1.getColumnGender(), new ArrayList<FeedModule<?>>(female));
                                }

                                // Only the checked tab's half is inserted into the shown list; the
                                // other half waits in genderModules for a tab switch.
                                modules.addAll(feedIndex, male);
                            }
                        } else {
                            // Without a two-tab title bar all gender feed entries are shown and no
                            // buckets are made.
                            modules.addAll(feedIndex, feeds);
                        }
                    }
                }
            }

            // With no "moduleInfos" the parser still carries the page numbers and empty lists.
            FeedPageParser pageParser = new FeedPageParser(modules);
            pageParser.setRawData(data);
            pageParser.setPage(currentPage);
            pageParser.setTotal(totalPage);
            pageParser.setFeedModules(feedModules);
            pageParser.setGenderModules(genderModules);
            pageParser.setColumnGender(columnGender);
            return pageParser;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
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

    public List<FeedModule<?>> getModules() {
        return modules;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public Map<String, List<FeedModule<?>>> getGenderModules() {
        return genderModules;
    }

    public void setGenderModules(Map<String, List<FeedModule<?>>> genderModules) {
        this.genderModules = genderModules;
    }

    public String getColumnGender() {
        return columnGender;
    }

    public void setColumnGender(String columnGender) {
        this.columnGender = columnGender;
    }

    public List<FeedModule<?>> getFeedModules() {
        return feedModules;
    }

    public void setFeedModules(List<FeedModule<?>> feedModules) {
        this.feedModules = feedModules;
    }
}
