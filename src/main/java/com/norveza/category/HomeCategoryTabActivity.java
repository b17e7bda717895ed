/*
 * Shows the home category screen as a tab pager with one ranking fragment per tab. Tabs come from
 * the operation presenter, or from a bundled JSON asset when the presenter has none, and tabs
 * without a name or key are skipped. The initial tab is the last default-selected one, unless the
 * "tabselected" intent extra matches a tab key. The "itemselected" extra sets the rank code of
 * that matched tab's page. Page changes are reported with the tab key and the intent's source.
 */
package com.norveza.category;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.app.ActionBar;
import com.norveza.app.ViewPagerBaseActivity;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.browser.TabInfo;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.operation.home.HomeOperationPresenter;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryTabActivity extends ViewPagerBaseActivity {
    private List<TabInfo> mTabInfos;
    private String fromSource;
    private String tabSelected;
    private String itemSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Intent extras and pager settings are applied before super.onCreate, so they are already
        // set while the base activity runs its own creation.
        getIntentData();

        setPagerTabMode(ViewPagerBaseState.PagerTabMode.HOVER);
        setPagerTabMagicEffect(true);
        super.setPageIndicatorWidth(DisplayUtils.dip2px(getApplication(), 20));
        super.onCreate(savedInstanceState);

        ActionBar bdActionBar = getBdActionBar();
        if (bdActionBar != null) {
            bdActionBar.setBottomLineVisibility(View.VISIBLE);
            setPageTabTextColor(getResources().getColor(R.color.cc2),
                    getResources().getColor(R.color.c9_1));
            setPageTabTextTypeface(FeedLayoutUtils.getTypeface());
        }
    }

    @Override
    public List<ViewPagerBaseState.ViewPagerInfo> getViewPagerInfos() {
        // Loading, building and selecting run in this order so that a tab named by the intent
        // overrides the default-selected tab picked in buildPageInfos.
        loadCategoryTabInfos("preset/category/tabinfo.json");
        List<ViewPagerBaseState.ViewPagerInfo> pagerInfos = buildPageInfos(mTabInfos);
        selectTabById(pagerInfos);
        return pagerInfos;
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        String pageName = "page_category_home";
        return new Pair<>(pageName, pageName);
    }

    @Override
    protected void onPageSelected(int pos) {
        super.onPageSelected(pos);
        if (mTabInfos == null || mTabInfos.isEmpty()) {
            return;
        }
        // Only tabs that got a page count towards the pager position.
        TabInfo tabInfo = null;
        // The counter advances only for tabs that have both a name and a key, matching
        // buildPageInfos. For example, with tabs A, one with an empty name, then B, pager position
        // 1 maps to B.
        int index = -1;
        for (TabInfo info : mTabInfos) {
            if (TextUtils.isEmpty(info.getName()) || TextUtils.isEmpty(info.getKey())) {
                continue;
            }
            if (++index == pos) {
                tabInfo = info;
                break;
            }
        }
        if (tabInfo != null) {
            CategoryReporter.reportTabClick(fromSource, tabInfo.getKey());
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        tabSelected = intent.getStringExtra("tabselected");
        itemSelected = intent.getStringExtra("itemselected");
        fromSource = intent.getStringExtra("scheme_page_from");
    }

    /**
     * 加载 Tab栏的配置信息
     *
     * @param fileName 配置文件路径
     */
    private List<TabInfo> loadCategoryTabInfos(String fileName) {
        // Falls back to the asset file only when the presenter returns null or an empty list. It
        // always ends with a list rather than null, so buildPageInfos can iterate it.
        List<TabInfo> tabInfoList = HomeOperationPresenter.INSTANCE.getCategoryTabInfos();
        if (tabInfoList == null || tabInfoList.isEmpty()) {  // 无添加的分类 tab
            String tabJson = BookStoreTabUtils.readAssetText(fileName);

            if (!TextUtils.isEmpty(tabJson)) {
                tabInfoList = BookStoreTabUtils.parseTabInfoList(tabJson);
            }
        }

        if (tabInfoList == null) {
            tabInfoList = new ArrayList<>();
        }

        mTabInfos = tabInfoList;

        return mTabInfos;
    }

    private List<ViewPagerBaseState.ViewPagerInfo> buildPageInfos(List<TabInfo> tabInfos) {
        List<ViewPagerBaseState.ViewPagerInfo> pagerInfos = new ArrayList<>();
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            if (TextUtils.isEmpty(tabInfo.getName()) || TextUtils.isEmpty(tabInfo.getKey())) {
                continue;
            }
            CategoryRankFragment categoryFragment = new CategoryRankFragment(tabInfo.getKey(),
                    "page_category_home", fromSource);
            // The rank code goes only to the page whose key equals tabselected, and only when
            // itemselected is non-empty.
            if (TextUtils.equals(tabInfo.getKey(), tabSelected) && !TextUtils.isEmpty(itemSelected)) {
                categoryFragment.setRankCode(itemSelected);
            }
            pagerInfos.add(new ViewPagerBaseState.ViewPagerInfo(tabInfo.getKey(), tabInfo.getName(), categoryFragment));
            // Uses the page's index, not the tab's, because skipped tabs get no page. If several
            // tabs are default-selected, the last one wins.
            if (tabInfo.isDefaultSelected()) {
                setInitSelectedPosition(pagerInfos.size() - 1);
            }
        }
        return pagerInfos;
    }

    // 根据 Id 选中 Tab 中对应的页面
    private void selectTabById(List<ViewPagerBaseState.ViewPagerInfo> pagerInfos) {
        if (TextUtils.isEmpty(tabSelected)) {
            return;
        }

        if (pagerInfos != null && pagerInfos.size() > 0) {
            int size = pagerInfos.size();
            for (int pos = 0; pos < size; pos += 1) {
                // Page ids are tab keys, so tabselected is matched against keys. The first match
                // wins, and no match keeps the earlier selection.
                if (TextUtils.equals(pagerInfos.get(pos).id, tabSelected)) {
                    setInitSelectedPosition(pos);
                    return;
                }
            }
        }
    }
}
