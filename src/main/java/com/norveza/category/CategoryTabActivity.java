/*
 * Shows the tabs of a category page, with one feed fragment per tab, built from a JSON "tabInfo"
 * intent extra. getIntentData parses that extra, keeps its category fields and copies the tab list
 * and display settings into TempStore. initData then reads TempStore to pick the starting tab and
 * the tab bar mode. createPageFragment hands the kept category fields to each page. When the
 * intent has no usable "tabInfo", nothing is written, and initData sees whatever those keys
 * already hold.
 */
package com.norveza.category;

import android.content.Intent;
import android.os.Bundle;

import com.bravadex.android.utils.tempstore.TempStore;
import com.norveza.android.utils.LogUtils;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.browser.TabInfo;
import com.norveza.feed.ContainerFeedTabActivity;
import com.norveza.feed.container.FeedContainerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类别 Tab 页面。
 */
public class CategoryTabActivity extends ContainerFeedTabActivity {

    protected int categoryType;
    protected String categoryId;
    protected String subCategoryId;
    protected int tagId;
    protected int tagType;
    private String fromSource;
    private String categoryTabCode;
    private CategoryFeedTabParams tabParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleSupportFont();
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        // A missing intent or "tabInfo" extra leaves every category field at its default and
        // writes nothing to TempStore.
        if (intent == null) {
            return;
        }

        if (!intent.hasExtra("tabInfo")) {
            return;
        }
        String bizParams = intent.getStringExtra("tabInfo");
        LogUtils.i("CategoryTabActivity getIntentData bizParams = " + bizParams);
        tabParams = CategoryFeedTabParams.parse(bizParams);

        // fromSource is read only once "tabInfo" exists, so otherwise it stays null, and that null
        // is passed on as the from_source page parameter.
        fromSource = intent.getStringExtra("scheme_page_from");
        if (tabParams != null) {
            // initData later reads these values back from TempStore instead of from the fields.
            putTabParams(tabParams);
            // The field names do not match their sources: categoryId takes the tab id,
            // subCategoryId the filter fields and tagType the page type. createPageFragment passes
            // them on in those same roles.
            categoryType = tabParams.getFirstCategoryId();
            tagId = tabParams.getTagId();
            tagType = tabParams.getPageType();
            categoryId = tabParams.getTabId();
            subCategoryId = tabParams.getFilterFields();

        }
    }

    /**
     * Writes to shared TempStore keys, replacing any earlier values under the same names.
     */
    protected static void putTabParams(CategoryFeedTabParams tabParams) {
        if (tabParams == null) {
            return;
        }
        TempStore.put("tabList", tabParams.getTabList());
        TempStore.put("position", tabParams.getPosition());
        TempStore.put("hoverOnActionBar", tabParams.isTabHoverOnActionBar());
        TempStore.put("title", tabParams.getTitle());
        TempStore.put("menu", tabParams.getMenu());
        TempStore.put("id", tabParams.getTabId());
    }

    @Override
    protected void initData() {

        // 外部设置选中位置
        int selectPos = 0;
        // The tab list and the selected position both come from TempStore. position is unboxed to
        // int, so it must be present whenever tabList is.
        if (TempStore.containsKey("tabList")) {
            int position = (int) TempStore.get("position");
            mTabInfos = (List<TabInfo>) TempStore.get("tabList");
            if (mTabInfos != null) {
                // The loop does not break, so the last tab whose id equals the position text wins.
                // For example, position 3 with ids "1", "3", "3" selects index 2; with no match,
                // index 0 stays selected.
                for (int i = 0; i < mTabInfos.size(); i++) {
                    String positionTemp = mTabInfos.get(i).getId();
                    if (String.valueOf(position).equals(positionTemp)) {
                        selectPos = i;
                    }
                }
            }
        }
        setInitSelectedPosition(selectPos);

        // 解析Tab栏配置信息
        categoryTabCode = (String)TempStore.get("categoryTabCode");
        // Defaults to the HOVER tab mode when the key is absent; a stored false switches to BELOW.
        boolean hoverOnActionBar = true;
        if (TempStore.containsKey("hoverOnActionBar")) {
            hoverOnActionBar = (boolean)TempStore.get("hoverOnActionBar");
        }

        if (hoverOnActionBar) {
            setPagerTabMode(ViewPagerBaseState.PagerTabMode.HOVER);
        } else {
            setPagerTabMode(ViewPagerBaseState.PagerTabMode.BELOW);
        }

    }

    /**
     * 创建子页面的相关数据
     */
    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        List<ViewPagerBaseState.ViewPagerInfo> pagerInfos = new ArrayList<>();
        if (mTabInfos != null) {
            // 从外部缓存获取的列表数据
            for (TabInfo tabInfo : mTabInfos) {
                pagerInfos.add(new ViewPagerBaseState.ViewPagerInfo(tabInfo.getId(),
                    tabInfo.getName(),
                    createPageFragment(tabInfo)));
            }
        }

        return pagerInfos;
    }

    @Override
    protected PreloadableContentFragment createPageFragment(TabInfo tabInfo) {
        Map<String, String> pageParams = new HashMap<>(16);
        pageParams.put("tab_name", categoryTabCode);
        String title = tabParams != null ? tabParams.getTitle() : "";
        pageParams.put("category_name", title);
        pageParams.put("from_source", fromSource);
        pageParams.put("tab_key", tabInfo.getName());
        PreloadableContentFragment fragment;
        // Tab id "999" gets a plain feed container with no caching, no scroll loading, no pull to
        // refresh and a footer that is always shown.
        if (tabInfo.getId().equals("999")) {
            fragment =
                new FeedContainerFragment(tabInfo.getKey(), "page_category_subpage", pageParams);
            // 此处没有数据需要缓存
            ((FeedContainerFragment) fragment).setCacheDataEnabled(false);
            ((FeedContainerFragment) fragment).setScrollLoadEnabled(false);
            ((FeedContainerFragment) fragment).setPullRefreshEnabled(false);
            ((FeedContainerFragment) fragment).setAlwaysShowFooter(true);
        } else {
            // Every other tab gets a CategoryFragment carrying the activity's category fields plus
            // its own tab id, with scroll loading enabled.
            fragment = new CategoryFragment(tabInfo.getKey(), "page_category_subpage", pageParams);
            ((CategoryFragment) fragment).setTabId(tabInfo.getId());
            ((CategoryFragment) fragment).setFirstCategoryId(categoryType);
            ((CategoryFragment) fragment).setSecondCategoryId(categoryId);
            ((CategoryFragment) fragment).setFilterFields(subCategoryId);
            ((CategoryFragment) fragment).setTagId(tagId);
            ((CategoryFragment) fragment).setPageType(tagType);
            ((FeedContainerFragment) fragment).setCacheDataEnabled(false);
            ((FeedContainerFragment) fragment).setScrollLoadEnabled(true);
            ((FeedContainerFragment) fragment).setPullRefreshEnabled(false);
        }
        return fragment;
    }
}
