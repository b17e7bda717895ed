/*
 * Web page for a single bookstore tab. It loads the tab's URL in the inherited browser view with
 * pull-to-refresh styling, and it reports analytics page names from server data when available,
 * otherwise from the TabInfo. It reloads when a reading-preference flag for its tab has been set.
 * The preference check runs on each resume and on each PreferenceSetEvent received while the page
 * is resumed, because the event bus registration follows onResume and onPause.
 */
package com.norveza.bookstore.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.browser.TabInfo;
import com.norveza.controller.main.R;
import com.norveza.home.BookCityWebFragment;
import com.norveza.support.global.AppLog;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;
import com.norveza.userpreference.PreferenceSetEvent;
import com.norveza.userpreference.PreferenceSetStore;

public class HomeBookStoreState extends BookCityWebFragment {
    private static final String TAG = CommonUtils.addSqPrefix("HomeBookStoreState");

    private TabInfo mTabInfo;

    public HomeBookStoreState(TabInfo tabInfo) {
        mTabInfo = tabInfo;
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        // The description includes the tab's name, or is empty when there is no TabInfo.
        setRootViewContentDescription("书城子Tab根View { " + (mTabInfo != null ? mTabInfo.getName() : "") + " }");

        View contentView = super.createView(container, savedInstanceState);

        // This uses browserState's pull-to-refresh view, so it runs after super.createView.
        setupRefreshView();

        return contentView;
    }

    @Override
    protected void initView() {
        super.initView();
        String loadingId = getResources().getString(R.string.book_city_pull_to_refresh_loading);
        browserState.setPullToRefreshText(loadingId);
        browserState.setRefreshHintTextColorRes(R.color.c3);
        tabName = bookCityTabName;
    }

    private void setupRefreshView() {
        NorvezaPullToRefreshWebView pullToRefreshWebView = browserState.getNorvezaPullToRefreshWebView();
        pullToRefreshWebView.setPullRefreshWhiteIcon(true);
        DynamicAttrs.setBackground(getContext(), pullToRefreshWebView, R.color.c6);
        // Switches the action bar mode to TOP after createView first set it to NONE.
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
    }

    @Override
    public void onResume() {
        // needRefresh is computed before super.onResume runs.
        needRefresh = checkPreferenceRefresh();
        super.onResume();
        // Events sent while paused are missed, but the flags stay in PreferenceSetStore until a
        // check clears them, so the next resume still sees them.
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregister(this);
    }

    @Override
    protected String getCurrentUTName() {
        // Server-provided analytics data wins. The fallback requires mTabInfo to be non-null.
        if (browserState != null && browserState.hasNetUtData()) {
            return browserState.getNetPageName();
        }
        return mTabInfo.getUtPageName();
    }

    @Override
    protected String getCurrentUTSpm() {
        if (browserState != null && browserState.hasNetUtData()) {
            return browserState.getNetSpm();
        }
        return mTabInfo.getUtPageSpm();
    }

    @Subscribe
    public void onEventMainThread(PreferenceSetEvent event) {
        // This local variable shadows the field. checkPreferenceRefresh updates the field as well.
        boolean needRefresh = checkPreferenceRefresh();
        if (needRefresh) {
            refreshWhenResumed();
        }
    }

    /**
     * Maps four tab ids to preference flags, reads the matching flag and clears it, so each
     * setting triggers a single refresh. Example: on the "nvsheng" tab with the female flag set,
     * the first call returns true and clears the flag, and a second call returns false. Any other
     * tab id always gives false.
     */
    private boolean checkPreferenceRefresh() {
        boolean needRefresh = false;
        this.needRefresh = false;
        if (mTabInfo != null) {
            String currentTag = mTabInfo.getId();
            if (TextUtils.equals(currentTag, "nansheng")) {
                needRefresh = PreferenceSetStore.isMaleSet();
                if (needRefresh) {
                    this.needRefresh = true;
                    PreferenceSetStore.setMaleSet(false);
                }
            } else if (TextUtils.equals(currentTag, "nvsheng")) {
                needRefresh = PreferenceSetStore.isFemaleSet();
                if (needRefresh) {
                    this.needRefresh = true;
                    PreferenceSetStore.setFemaleSet(false);
                }
            } else if (TextUtils.equals(currentTag, "jingxuan")) {
                needRefresh = PreferenceSetStore.isBoutiqueSet();
                if (needRefresh) {
                    this.needRefresh = true;
                    PreferenceSetStore.setBoutiqueSet(false);
                }
            } else if (TextUtils.equals(currentTag, "manhua")) {
                needRefresh = PreferenceSetStore.isTwoSet();
                if (needRefresh) {
                    this.needRefresh = true;
                    PreferenceSetStore.setTwoSet(false);
                }
            }

            AppLog.debug(TAG, "current tag:" + currentTag + "Preference need refresh:" + needRefresh);
        }
        return this.needRefresh;
    }

    @Override
    protected boolean shouldSkipPageFinished(View view, String url) {
        return true;
    }

    @Override
    protected String getUrl() {
        return mTabInfo.getUrl();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    public String getTabName() {
        return mTabInfo.getName();
    }

    @Override
    public void onPullMoved(float distance) {
    }

    @Override
    public void onPullEnded() {
    }

    public static void placeholderUpdate(int position, String currentTabName) {

    }

}
