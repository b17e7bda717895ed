/*
 * Hosts one book-store sub-tab's web page in the BookCityStateBase browser state, taking its URL,
 * name and tracking page data from a TabInfo. createView builds the base view, hooks the
 * pull-to-refresh web view's scroll callback and registers this state's InterceptHelper listener
 * on the ProxyParent's controller. setProxyParent must therefore be called before the view is
 * created. Scroll positions become intercept offsets, and tagged rectangles kept in
 * mInterceptRectMap are pushed to that controller, which is re-synced on each resume. Each resume
 * and each BookStoreRefreshEvent received while resumed consume a per-tab refresh flag in
 * BookStorePreference.
 */
package com.norveza.bookstore.home;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.activity.home.BookCityStateBase;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.InterceptHelper;
import com.norveza.android.ui.InterceptListener;
import com.norveza.android.ui.pullrefresh.WebViewScrollListener;
import com.bravadex.android.utils.CommonUtils;
import com.norveza.base.support.log.Logger;
import com.norveza.browser.TabInfo;
import com.norveza.controller.main.R;
import com.norveza.preference.BookStorePreference;
import com.norveza.preference.BookStoreRefreshEvent;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import java.util.Collection;
import java.util.HashMap;

/**
 * 书城子tab的内容承载界面
 * 继承于BookCityStateBase,增加子tab通用的初始化逻辑（例如初始化WebViewScrollListener）。
 */
public class BookStoreSubTabContentState extends BookCityStateBase implements INoProguard,InterceptHelper.InterceptRectCallback{


    private static final int LOADING_VIEW_ANIMATOR_TIME = 1000;

    private static final String TAG = CommonUtils.addSqPrefix("HomeBookStoreState");
    private TabInfo mTabInfo;

    /**
     * Supplied through setProxyParent; createView, onResume and setInterceptOffset use it without
     * a null check, while onDestroy, resetInterceptRect and onWebViewScrollChanged test for null.
     */
    private ProxyParent mProxyParent ;
    private NorvezaPullToRefreshWebView mNorvezaPullToRefreshWebView;
    //横向拦截偏移
    private int mIntercepoffsetX=0;
    //纵向拦截偏移
    private int mIntercepoffsetY=0;
    /**
     * Created with this state as its InterceptRectCallback and handed to the parent's controller
     * in createView and onResume.
     */
    private InterceptListener mInterceptListener = new InterceptHelper(this);
    /**
     * Maps a tag to its rectangle; created on the first rect report and null until then.
     */
    private HashMap<String, Rect> mInterceptRectMap;

    public BookStoreSubTabContentState(TabInfo tabInfo){
        mTabInfo = tabInfo;
    }

    @Override
    protected View createView(ViewGroup contentLayout, final Bundle data) {
        setActionBarMode(ActionBarInterface.ActionBarMode.NONE);
        setContentViewFullScreen(true);
        // The tab name only labels the root view's content description; a missing TabInfo gives an
        // empty name.
        String tabName = "";
        if (mTabInfo != null) {
            tabName = mTabInfo.getName();
        }
        setRootViewContentDescription("书城子Tab根View { " + tabName+" }");
        // initScrollConfig runs after the base view is built and reads the pull-to-refresh web
        // view from mBrowserState.
        View parentView = super.createView(contentLayout,data);
        initScrollConfig();
        mProxyParent.getInterceptController().setInterceptListener(mInterceptListener);
        return parentView;
    }

    @Override
    protected void initView() {
        super.initView();
        String refreshHint = getResources().getString(R.string.book_city_pull_to_refresh_loading);
        mBrowserState.setPullToRefreshText(refreshHint);
        mBrowserState.setRefreshHintTextColorRes(R.color.c3);
        mFromPage=BOOK_CITY;
    }

    /**
     * 初始化滑动参数
     */
    private void initScrollConfig() {
        mNorvezaPullToRefreshWebView = mBrowserState.getNorvezaPullToRefreshWebView();
        // Each scroll of the web view is forwarded to onWebViewScrollChanged, which turns it into
        // intercept offsets.
        mNorvezaPullToRefreshWebView.setWebViewScrollListener(new WebViewScrollListener() {@Override
        public void onScrollChanged(View view,int left, int top, int oldLeft, int oldTop) {onWebViewScrollChanged(view, left, top, oldLeft, oldTop);
        }
        });
        mNorvezaPullToRefreshWebView.setPullRefreshWhiteIcon(true);
        //设置下拉刷新的颜色
        Context context = getContext();
        DynamicAttrs.setBackground(context,mNorvezaPullToRefreshWebView, R.color.b1_color);
        // The action bar mode moves from NONE, set at the start of createView, to TOP once
        // scrolling is configured.
        setActionBarMode(ActionBarInterface.ActionBarMode.TOP);
    }

    @Override
    public void onResume() {
        //先设置isNeedRefresh，再执行父类onResume
        isNeedRefresh = isCurrentTabNeedRefresh();
        // isCurrentTabNeedRefresh also clears the stored flag, so a pending refresh is taken only
        // once.
        super.onResume();
        // Re-applies the saved offsets, the listener and the rectangles on every resume so the
        // shared controller reflects this tab.
        mProxyParent.getInterceptController().setOffset(mIntercepoffsetX,mIntercepoffsetY);
        mProxyParent.getInterceptController().setInterceptListener(mInterceptListener);
        resetInterceptRect(); //同步拦截区域
        //注册eventbus
        EventBus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //解注册eventbus
        EventBus.unregister(this);
    }

    /**
     * 当前页面的UT名称
     */
    @Override
    protected String getCurrentUTName() {
        // Requires a non-null TabInfo, as do getUrl and getTabName.
        return mTabInfo.getUtPageName();
    }

    /**
     * 当前页面的UT页面spm
     */
    @Override
    protected String getCurrentUTSpm() {
        return mTabInfo.getUtPageSpm();
    }


    /**
     * 偏好设置变化时按需刷新当前Tab
     * @param bean
     */
    @Subscribe
    public void onEventMainThread(BookStoreRefreshEvent bean) {
        // Refreshes only when the flag for this tab's id was set; reading the flag also clears it.
        if (isCurrentTabNeedRefresh()) {
            refreshOnSetChange();
        }
    }


    /**
     * Maps the tab id (nansheng, nvsheng, jingxuan, manhua) to its BookStorePreference flag; if
     * the flag is set, it is cleared and true is returned. For example, tab nvsheng with its flag
     * set returns true once, then false until the flag is set again. Any other id or a null
     * TabInfo returns false.
     */
    private boolean isCurrentTabNeedRefresh(){
        // Resets the inherited field first, so an unknown id or an unset flag leaves it false.
        isNeedRefresh = false;
        boolean check = false; //preference 上标记
        if (mTabInfo != null) {
            String tabId = mTabInfo.getId();
            if (TextUtils.equals(tabId, "nansheng")) {
                check = BookStorePreference.isNanShengNeedRefresh();
                if (check) {
                    isNeedRefresh = true;
                    BookStorePreference.setNanShengNeedRefresh(false);
                }
            } else if (TextUtils.equals(tabId, "nvsheng")) {
                check = BookStorePreference.isNvShengNeedRefresh();
                if (check) {
                    isNeedRefresh = true;
                    BookStorePreference.setNvShengNeedRefresh(false);
                }
            } else if (TextUtils.equals(tabId, "jingxuan")) {
                check = BookStorePreference.isJingXuanNeedRefresh();
                if (check) {
                    isNeedRefresh = true;
                    BookStorePreference.setJingXuanNeedRefresh(false);
                }
            } else if (TextUtils.equals(tabId, "manhua")) {
                check = BookStorePreference.isManHuaNeedRefresh();
                if (check) {
                    isNeedRefresh = true;
                    BookStorePreference.setManHuaNeedRefresh(false);
                }
            }
            Logger.d(TAG, "current tag:" + tabId +"Preference need refresh:"+check);
        }
        return isNeedRefresh;
    }


    @Override
    protected String getUrl() {
        return mTabInfo.getUrl();
    }

    @Override
    protected void notifyWebHorizontalGuestureAction(boolean isOpenWebHorizontalAction) {
    }

    @Override
    protected boolean onPageFinished(View webView, String url) {
        return true;
    }


    public void setProxyParent(ProxyParent parent){
        this.mProxyParent = parent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the listener from the controller before unregistering from the bus; the null
        // checks tolerate a parent that was never set.
        if (mProxyParent != null && mProxyParent.getInterceptController() != null) {
            mProxyParent.getInterceptController().setInterceptListener(null);
        }
        //解注册事件
        EventBus.unregister(this);
    }

    /**
     * 获取Tab名称
     */
    public String getTabName() {
        return mTabInfo.getName();
    }

    @Override
    public void resetInterceptRectInParent(String tag, int left, int top, int right, int bottom) {
        // Stores or updates the rectangle for a tag, reusing the existing Rect object, then pushes
        // all rectangles to the controller. Reporting tag "a" twice keeps one entry with the
        // latest bounds.
        if (mInterceptRectMap == null) {
            mInterceptRectMap = new HashMap<>();
        }
        Rect rect = mInterceptRectMap.get(tag);
        if (rect != null) {
            rect.set(left, top, right, bottom);
        }else {
            Rect rect1 = new Rect(left, top, right, bottom);
            mInterceptRectMap.put(tag, rect1);
        }
        //同步Rect
        resetInterceptRect();
    }

    private void resetInterceptRect() {
        if (mProxyParent == null) {
            return;
        }
        InterceptRectController rectController = mProxyParent.getInterceptController();
        if (rectController == null) {
            return;
        }
        Collection<Rect> rectCollection = null;
        // An absent or empty map sends null to the controller rather than an empty collection.
        if (mInterceptRectMap != null && mInterceptRectMap.size() > 0 ) {
            rectCollection = mInterceptRectMap.values();
        }
        // Passes the map's live values view, not a copy.
        rectController.setInterceptTouchEventRect(rectCollection);
    }

    public ProxyParent getParent() {
        return mProxyParent;
    }

    /**
     * Called on each scroll with the web view's scroll position; the stored offsets let onResume
     * reapply them.
     */
    public void setInterceptOffset(int offsetX, int offsetY) {
        this.mIntercepoffsetX = offsetX;
        this.mIntercepoffsetY = offsetY;
        mProxyParent.getInterceptController().setOffset(mIntercepoffsetX,mIntercepoffsetY);
    }

    @Override
    public void horizontal(boolean isHorizontal) {
        // While horizontal scrolling is requested, pull-to-refresh is off; afterwards it goes back
        // to the inherited mPullEnable setting.
        if (isHorizontal) {
            //滑块请求水平滚动 不允许下拉刷新
            mBrowserState.setPullToRefreshEnable(false);
        } else {
            mBrowserState.setPullToRefreshEnable(mPullEnable);
        }
    }

    public static void setBookCityTopImgheight(int offset,String url) {
    }

    public void onWebViewScrollChanged(View v, int l, int t, int oldl, int oldt) {
        // The current scroll left and top become the intercept offset, e.g. scrolling to (0, 300)
        // sets offsets 0 and 300; the controller then also receives the raw scroll change.
        setInterceptOffset(l,t);

        if (mProxyParent != null) {
            final InterceptRectController rectController = mProxyParent.getInterceptController();
            if (rectController != null) {
                rectController.onScrollChanged(v, l, t, oldl, oldt);
            }
        }
    }

    @Override
    public void refreshViewOnPull(float scrollY) {
    }

    @Override
    public void refreshViewOnReset() {
    }
}
