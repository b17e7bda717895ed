/*
 * Shared base for home screens that show a row of tabs above a view pager. Subclasses get tab
 * lists from loadTabInfos and then choose the starting page. selectInitialPosition restores the
 * page last left, matching it by id. selectPositionByInitId replaces that initial position with
 * the page whose id equals initTabId. selectPositionForInitId instead calls selectTab on the pages
 * already held in pageInfos. pageInfos, getLastPosition, setInitSelectedPosition and
 * tabSwitchAnimated come from ViewPagerBaseState.
 */
package com.norveza.home;

import android.os.Bundle;
import android.text.TextUtils;

import com.bravadex.android.utils.ClickUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.app.ViewPagerBaseState;
import com.norveza.bookstore.BookStoreTabUtils;
import com.norveza.browser.TabInfo;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedLayoutUtils;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.router.SqRouter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class HomeTabBaseState extends ViewPagerBaseState {

    /**
     * Id of the tab to open first. When it is null or empty, both initTabId select methods return
     * without changing anything.
     */
    protected String initTabId;
    protected List<TabInfo> mTabInfos;

    @Override
    public void onCreate(Bundle bundle, Bundle bundle1) {
        // These are set before super.onCreate, so the base class already has them when its own
        // onCreate runs. The width is 15 dp in pixels, for example 30 px at density 2.0.
        setPagerTabMagicEffect(true);
        setPageIndicatorWidth(DisplayUtils.dip2px(getContext(), 15.0F));
        super.onCreate(bundle, bundle1);
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setActionBarTitle(null);
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftZoneVisible(false);

            actionBar.setBackgroundColorResId(R.color.head_green);

            // Item id 10 is what the click listener below matches on, so the two values must
            // change together.
            MenuItem menuItem = new MenuItem(getContext(),
                    10,
                    getString(R.string.search_text_action),
                    R.drawable.icon_actionbar_search_white);
            menuItem.setHighlighted(true).setResId(R.id.bookstore_actionbar_search);
            actionBar.addMenuItem(menuItem);
            actionBar.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public void onClick(MenuItem item) {
                    if (item.getItemId() == 10) {
                        // The search page opens only when isFastClick returns true; any other
                        // click ends here.
                        if (!ClickUtils.isFastClick()) {
                            return;
                        }
                        SqRouter.create().openUrl("shuqilite://page=search?action=openpatchupdate&biz={}");
                    }
                }
            });
        }

        // Despite its name, colorId holds a resolved color value, not a resource id. It goes in as
        // the second text color, after the unselected one.
        int colorId = getResources().getColor(R.color.c5_1);
        setPageTabTextColor(getResources().getColor(R.color.tabbar_title_unsel), colorId);
        setPageTabTextTypeface(FeedLayoutUtils.getTypeface());
        //设置标示drawable
        setPageTabLocationDrawable(getResources().getDrawable(R.drawable.icon_tab_location_white));
    }

    /**
     * Tab lists from HomeOperationPresenter are used only for the two known asset paths. Any other
     * path goes straight to the asset file. When the presenter gives null or an empty list, the
     * asset JSON is read and parsed. The result is never null: it is an empty list when both
     * sources fail.
     */
    public List<TabInfo> loadTabInfos(String assetFilePath) {
        List<TabInfo> list = null;
        if (TextUtils.equals("preset/category/tabinfo.json", assetFilePath)) {
            //分类tabinfo
            list = HomeOperationPresenter.INSTANCE.getCategoryTabInfos();
        } else if (TextUtils.equals("preset/bookstore/tabsinfo.json", assetFilePath)) {
            //书城tabinfo
            list = HomeOperationPresenter.INSTANCE.getBookStoreTabInfos();
        }

        if (list == null || list.isEmpty()) {
            String json = BookStoreTabUtils.readAssetText(assetFilePath);
            if (!TextUtils.isEmpty(json)) {
                list = BookStoreTabUtils.parseTabInfoList(json);
            }
        }

        if (list == null) {
            list = new ArrayList<TabInfo>();
        }
        return list;
    }

    /**
     * @param pageInfoList fragment 列表
     */
    protected void selectInitialPosition(List<ViewPagerInfo> pageInfoList) {
        //先定位到上次tab离开的界面
        int lastTabId = getLastPosition();
        // pos follows the index into pageInfoList, so it can be passed directly as the selected
        // position.
        int pos = 0;
        String TabId = null;
        // The saved position counts the shown pages, not the tab list with its skipped tabs, so
        // the id is read from the pages still shown. If the position is out of range, it stays
        // null. TextUtils.equals treats two nulls as equal, so a page whose id is null would then
        // match.
        if (pageInfos != null && lastTabId >= 0 && lastTabId < pageInfos.size()) {
            TabId = pageInfos.get(lastTabId).id;
        }

        boolean flag = false;
        Iterator<ViewPagerInfo> iterator = pageInfoList.iterator();
        while (iterator.hasNext()) {
            ViewPagerInfo pageInfo = iterator.next();
            if (TextUtils.equals(pageInfo.id, TabId)) {
                setInitSelectedPosition(pos);
                flag = true;
                break;
            }

            pos++;
        }

        // With no id match, for example when the saved position is out of range and no page has a
        // null id, the first page is selected.
        if (!flag) {
            //默认定位到第一个界面
            setInitSelectedPosition(0);
        }
    }

    /**
     * A null list or an empty initTabId returns at once. When no id matches, the earlier selection
     * stays as it was. A match also clears tabSwitchAnimated.
     */
    protected void selectPositionByInitId(List<ViewPagerInfo> pageInfoList) {
        if (TextUtils.isEmpty(initTabId) || pageInfoList == null) {
            return;
        }

        int viewPagerInfoIndex = 0;
        for (ViewPagerInfo pagerInfo : pageInfoList) {
            if (TextUtils.equals(pagerInfo.id, initTabId)) {
                setInitSelectedPosition(viewPagerInfoIndex);
                tabSwitchAnimated = false;
                break;
            }
            viewPagerInfoIndex++;
        }
    }

    /**
     * This loop walks pageInfos, not a passed list, so pageInfos must be non-null whenever
     * initTabId is set. When no page matches, nothing is selected.
     */
    protected void selectPositionForInitId() {
        if (!TextUtils.isEmpty(initTabId)) {
            int pagerInfoindex = 0;
            for (ViewPagerInfo pagerInfo : pageInfos) {
                if (TextUtils.equals(pagerInfo.id, initTabId)) {
                    selectTab(pagerInfoindex);
                    break;
                }
                pagerInfoindex++;
            }
        }
    }
}
