/*
 * Hosts a home tab that shows a web page chosen by a TabInfo2, tints the action bar and status
 * bar, and for the member tab puts a search box in the action bar whose colors follow the page's
 * scroll position. The constructor reads the needTintTop flag from the route URL, and createView
 * uses it to pick the bar mode. An account listener reloads the page; it is registered in
 * createView and removed in onDestroy. mCurRadio keeps the last scroll ratio so that theme changes
 * and a finished load can repaint the box. refreshContent swaps the route URL and, for activity
 * tabs, re-applies the top tint.
 */
package com.norveza.activity.home;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.skin.helper.SkinBackgroundHelper;
import com.bravadex.android.skin.resource.SkinColorResolver;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountStatusListener;
import com.norveza.activity.ActivityUtils;
import com.norveza.activity.bookshelf.config.ShelfConfig;
import com.norveza.android.AppConfig;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.InterceptRectController;
import com.norveza.android.ui.InterceptTouchRelativeLayout;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.WiFiView;
import com.norveza.android.ui.pullrefresh.WebViewScrollListener;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.UrlConfig;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.statistics.Tracker;
import com.norveza.search2.SearchLauncher;
import com.norveza.skin.util.SkinUtils;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

import java.util.HashMap;


public class HomeActivityState extends BookCityStateBase implements INoProguard, InterceptRectController.InterceptRectCallback {

    /**
     * In day mode, text and icon alpha is 0.8 plus the ratio, capped at 1.0, so it is full from
     * ratio 0.2 up. The box background alpha is 0.3 plus the ratio, capped at 1.0, so it is full
     * from ratio 0.7.
     */
    private static final float SEARCH_TEXT_DEFAULT_ALPHA = 0.8f;
    private static final float SEARCH_DEFAULT_ALPHA = 0.3f;

    /**
     * Night background alpha is 0.1 minus ratio times 0.05. At ratio 0 that is 0.1, or 25 of 255;
     * at ratio 1 it is 0.05, or 12 of 255.
     */
    private static final float SEARCH_BG_NIGHT_DEFAULT_ALPHA = 0.1f;
    private static final float SEARCH_BG_NIGHT_END_ALPHA = 0.05f;

    /**
     * During a pull the bar alpha is 0.7 minus the pull percentage, so a percentage of 0.2 gives
     * 0.5.
     */
    private static final float ALPHA_MAX = 0.7f;

    /**
     * Last ratio given to updateSearchBarAlpha. It starts at 1.0 and success resets it to 0, and
     * onThemeUpdate repaints with it.
     */
    private float mCurRadio = 1.0f;

    private View mSearchView;
    private TextView mSearchTextV;
    private ImageView mSearchIconV;
    private InterceptTouchRelativeLayout mInterceptRL;
    private ArgbEvaluator mArgbEvaluator = new ArgbEvaluator();

    /**
     * Keyed by tag, one Rect per tag, reused on later updates; all values are handed to the
     * intercept layout together.
     */
    private HashMap<String, Rect> mInterceptRectMap;
    private TabInfo2 mTabInfo;

    /**
     * True selects TOP bar mode with a transparent status bar and a skinned title container; false
     * selects HOVER.
     */
    private boolean mNeedTintTop = false;

    public HomeActivityState(TabInfo2 tabInfo) {
        mTabInfo = tabInfo;
        // Runs before createView, so the first setActionBarMode sees it. With an empty route URL
        // it falls back to the field's current value, false here.
        mNeedTintTop = isUrlNeedTintTop();
        setIsSkipTracker(tabInfo.isPreload());
    }

    /**
     * Any login state change reloads getUrl(); it does nothing before the browser state exists.
     */
    private AccountStatusListener mOnAccountStatusChangedListener = new AccountStatusListener() {
        @Override
        public void onAccountStatusChanged(final UserInfo prevUserInfo, final UserInfo curUserInfo) {
            if (mBrowserState != null) {
                mBrowserState.loadUrl(getUrl(), false);
            }
        }
    };

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        AccountManager.getInstance().registerListener(mOnAccountStatusChangedListener);
        setActionBarMode(mNeedTintTop ? ActionBarInterface.ActionBarMode.TOP : ActionBarInterface.ActionBarMode.HOVER);
        setRootViewContentDescription("免费Tab根View");
        return super.createView(container, savedInstanceState);
    }

    /**
     * After the parent handles it, the rectangle is stored or updated under its tag. Rectangles
     * recorded before initScrollState finds the layout are kept and are sent on the next call.
     */
    @Override
    public void resetInterceptRectInParent(String tag, int left, int top,
                                           int right, int bottom) {
        super.resetInterceptRectInParent(tag, left, top, right, bottom);
        if (mInterceptRectMap == null) {
            mInterceptRectMap = new HashMap<String, Rect>();
        }

        Rect rect = mInterceptRectMap.get(tag);
        if (rect != null) {
            rect.set(left, top, right, bottom);
        } else {
            rect = new Rect(left, top, right, bottom);
            mInterceptRectMap.put(tag, rect);
        }

        if (mInterceptRL != null) {
            mInterceptRL.setInterceptTouchEventRect(mInterceptRectMap.values());
        }

    }

    @Override
    protected String getCurrentUTName() {
        if ("tag_member".equals(mTabInfo.getTag())) {
            return "page_vip_member";
        } else {
            return "page_extend_tab_" + mTabInfo.getModuleId();
        }
    }

    @Override
    protected String getCurrentUTSpm() {
        if ("tag_member".equals(mTabInfo.getTag())) {
            return "a2o558.13035009";
        } else {
            return "a2o558.13804299";
        }
    }

    /**
     * Tapping the already shown tab scrolls the page back to the top.
     */
    @Override
    public void onTabClicked() {
        super.onTabClicked();
        scrollToTop();
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // 打点：频道Tab点击事件
        if ("tag_activity".equals(mTabInfo.getTag())) {
            Tracker.TrackerEventBuilder ctrlBuilder = new Tracker.TrackerEventBuilder();
            ctrlBuilder.setPage("page_main")
                    .setAction("extend_module_clk")
                    .addParam("resource_name", "NorvezaTab")
                    .addParam("module_id", mTabInfo.getModuleId())
                    .addParam("provider", "render")
                    .markImmediate();
            Tracker.getInstance().track(ctrlBuilder);
        } else if ("tag_welfare".equals(mTabInfo.getTag())) {
            //福利页打点
            Tracker.TrackerEventBuilder ctrlBuilder = new Tracker.TrackerEventBuilder();
            ctrlBuilder.setPage("page_main")
                    .setAction("extend_module_clk")
                    .addParam("resource_name", "福利中心")
                    .addParam("module_id", mTabInfo.getModuleId())
                    .addParam("provider", "render");
            Tracker.getInstance().track(ctrlBuilder);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // While a pull-down is in progress the bar stays hidden, otherwise it is opaque. Tint is
        // re-applied afterwards because night mode may have changed while paused.
        if (mBrowserState != null) {
            if (mBrowserState.getNorvezaPullToRefreshWebView().isPullingDown()) {
                setActionBarAlpha(0);
            } else {
                setActionBarAlpha(1);
            }
        }

        refreshTintMode();
    }

    /**
     * TOP mode makes the status bar transparent, with light icons at night and dark ones by day.
     * HOVER keeps light icons, transparent at night and the shared statusBarColor by day.
     */
    private void refreshTintMode() {
        boolean isNightMode = SkinUtils.isNightMode();
        if (mNeedTintTop) {
            setStatusBarTintMode(isNightMode ? SystemBarTintManager.StatusBarMode.LIGHT : SystemBarTintManager.StatusBarMode.DARK);
            setStatusBarTintColor(getResources().getColor(R.color.transparent));
        } else {
            setStatusBarTintMode(SystemBarTintManager.StatusBarMode.LIGHT);
            setStatusBarTintColor(isNightMode ? getResources().getColor(R.color.transparent) : ActivityUtils.statusBarColor);
        }
    }

    @Override
    protected boolean onPageFinished(View view, String url) {
        // Returns true without calling super.
        return true;
    }

    @Override
    protected String getUrl() {
        // The member tab falls back to the configured member URL when its route is empty. Other
        // tabs return the route as is, even when empty.
        String routeUrl = mTabInfo.getRouteUrl();

        if (TextUtils.isEmpty(routeUrl) && "tag_member".equals(mTabInfo.getTag())) {
            routeUrl = UrlConfig.getMemberUrl();
        }
        return routeUrl;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            // Only the member tab gets the search box and scroll-driven colors. Other tabs hide
            // the bar and size the title container instead.
            if ("tag_member".equals(mTabInfo.getTag())) {
                bar.setLeftBackArrowVisibility(View.GONE);
                bar.setLeftSecondViewVisibility(View.GONE);

                mSearchView = getActivity().getLayoutInflater().inflate(R.layout.home_book_search_box_layout, bar, false);
                mSearchTextV = (TextView) mSearchView.findViewById(R.id.searchbox);
                mSearchIconV = (ImageView) mSearchView.findViewById(R.id.left_icon);
                bar.setContentCenterVisible(true);
                bar.setContentCenterView(mSearchView, null);
                mSearchView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openSearchActivity();
                    }
                });

                // Must follow the lookup of mSearchTextV, or updateSearchBarAlpha returns early
                // and the box keeps its layout colors.
                initScrollState(bar);
                setNetErrorViewPosition();
            } else {
                bar.setVisibility(View.GONE);
                setActionBarTopTint();
            }
        }
    }

    private void initScrollState(final ActionBar bar) {
        // Hide/show and scrolling start disabled; success() turns hide/show back on once the page
        // has loaded.
        bar.getAlphaScrollHandler().setHideShowEnabled(false);

        //初始化的时候设置一下默认的色值
        updateSearchBarAlpha(mCurRadio);

        //先设置为不能滚动
        bar.getAlphaScrollHandler().setScrollEnabled(false);

        //控制滑动的距离
        bar.getAlphaScrollHandler().setScrollDistance(ShelfConfig.getScrollDistance());

        // The controller reports horizontal gestures inside the stored rectangles through
        // horizontal().
        mInterceptRL = (InterceptTouchRelativeLayout) findViewById(R.id.browser_interceptll);
        if (null != mInterceptRL) {
            InterceptRectController mInterceptRectController = new InterceptRectController(this);
            mInterceptRectController.setHorizontalCheckEnabled(true);
            mInterceptRL.setOnInterceptListener(mInterceptRectController);
        }

        NorvezaPullToRefreshWebView mPullToRefreshView = mBrowserState.getNorvezaPullToRefreshWebView();
        mPullToRefreshView.setNetErrorHint(getActivity().getResources().getString(R.string.pulltorefresh_no_net));
        mPullToRefreshView.setWebViewScrollListener(new WebViewScrollListener() {
            @Override
            public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
                if (null != mInterceptRL) {
                    mInterceptRL.setScrollPosition(l, t);
                }

                // The handler maps the vertical offset t to a ratio. A negative value skips the
                // update, so the box keeps its previous colors.
                float radio = bar.getAlphaScrollHandler().getAlphaRatio(t);
                if (radio >= 0) {

                    updateSearchBarAlpha(radio);
                }
            }

        });
        // Pushes the loading header below the top bar so the spinner is not hidden behind it.
        int topBarH = ActivityUtils.getTopBarHeight();
        if (topBarH > 0) {
            mPullToRefreshView.setLoadingHeaderPaddingTop(topBarH);
            mPullToRefreshView.updateHeaderLayout();
        }
    }

    private void updateSearchBarAlpha(float radio) {
        // Stored before the null check, so a later repaint uses this ratio even if the views are
        // not built yet.
        mCurRadio = radio;

        if (mSearchTextV == null) {
            return;
        }

        // Night mode fades the background, moves the text from #666666 to t3_3_color, and moves
        // the icon from #666666 to c9_1.
        if (SkinUtils.isNightMode()) {
            Drawable background = mSearchView.getBackground();
            float backgroundAlpha = SEARCH_BG_NIGHT_DEFAULT_ALPHA - radio * SEARCH_BG_NIGHT_END_ALPHA;

            //夜间模式，搜索字样颜色渐变成t3_3_color，图标颜色渐变成c9_1
            background.setAlpha((int) (backgroundAlpha * 255));
            int normalColor = Color.parseColor("#666666");
            int endColor = SkinColorResolver.getColor(R.color.t3_3_color);
            int strokeEndColor = SkinColorResolver.getColor(R.color.c9_1);

            mSearchTextV.setTextColor(calcColorWithRatio(radio, normalColor, endColor));
            Drawable d = mSearchIconV.getBackground();
            d.setColorFilter(calcColorWithRatio(radio, normalColor, strokeEndColor), PorterDuff.Mode.SRC_ATOP);

            // Both ends are white, so this filter is white at every ratio.
            background.setColorFilter(calcColorWithRatio(radio, Color.WHITE, Color.WHITE), PorterDuff.Mode.SRC_ATOP);
        } else {
            //日间模式，三处颜色都从白色渐变到各自的皮肤色
            float defalutAlpha = SEARCH_TEXT_DEFAULT_ALPHA + radio;
            if (defalutAlpha > 1.0f) {
                defalutAlpha = 1.0f;
            }
            mSearchTextV.setAlpha(defalutAlpha);
            mSearchIconV.setAlpha(defalutAlpha);

            float bgDefaultAlpha = SEARCH_DEFAULT_ALPHA + radio;
            if (bgDefaultAlpha > 1.0f) {
                bgDefaultAlpha = 1.0f;
            }
            Drawable background = mSearchView.getBackground();
            background.setAlpha((int) (255 * bgDefaultAlpha));

            int endColor = SkinColorResolver.getColor(R.color.t3_3_color);
            int endBgColor = SkinColorResolver.getColor(R.color.c6);

            mSearchTextV.setTextColor(calcColorWithRatio(radio, Color.WHITE, endColor));
            Drawable d = mSearchIconV.getBackground();
            d.setColorFilter(calcColorWithRatio(radio, Color.WHITE, SkinColorResolver.getColor(R.color.c9_1)), PorterDuff.Mode.SRC_ATOP);

            background.setColorFilter(calcColorWithRatio(radio, Color.WHITE, endBgColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void refreshViewOnPull(float percentage) {
        super.refreshViewOnPull(percentage);
        // Both the web view and its loading header get c1 while pulling, so the area revealed
        // above the page matches.
        mBrowserState.getNorvezaPullToRefreshWebView().setBackgroundColor(getResources().getColor(R.color.c1));
        mBrowserState.getNorvezaPullToRefreshWebView().getNorvezaHeaderLoadingLayout().setBackgroundColor(getResources().getColor(R.color.c1));
        setActionBarAlpha(ALPHA_MAX - percentage);
    }

    @Override
    public void refreshViewOnReset() {
        super.refreshViewOnReset();
        // After the pull ends the web view returns to b1_color and the bar becomes fully opaque.
        mBrowserState.getNorvezaPullToRefreshWebView().setBackgroundColor(getResources().getColor(R.color.b1_color));
        setActionBarAlpha(1);
    }

    private void setActionBarAlpha(float alpha) {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            bar.setAlpha(alpha);
        }
    }

    private void setNetErrorViewPosition() {
        final ActionBar bar = getBdActionBar();
        if (bar != null) {
            // Waits for the pre-draw pass so the bar's height is measured, and removes itself so
            // it runs once.
            bar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bar.getViewTreeObserver().removeOnPreDrawListener(this);
                    SqBrowserView browserView = mBrowserState.getBrowserView();
                    if (browserView != null) {
                        View view = browserView.getNetworkErrorView();
                        if (view != null && (view instanceof NetworkErrorView)) {
                            WiFiView wifiView = ((NetworkErrorView) view).getWiFiView();

                            if (wifiView != null) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wifiView.getLayoutParams();
                                // In HOVER mode the bar overlaps the page, so the Wi-Fi view is
                                // pushed down by the bar height; TOP mode needs no margin.
                                params.topMargin = getActionBarMode() == ActionBarInterface.ActionBarMode.HOVER ? bar.getHeight() : 0;
                                wifiView.setLayoutParams(params);
                            }
                        }
                    }
                    // Returning false cancels this drawing pass, so the frame is drawn again with
                    // the new margin.
                    return false;
                }
            });
        }
    }

    @Override
    protected void success() {
        super.success();
        onLoadingFinish();
        // Scroll hide/show is turned on only after a successful load. Resetting the ratio to 0
        // paints the box with its start colors, white by day.
        if (getBdActionBar() != null) {
            getBdActionBar().getAlphaScrollHandler().setHideShowEnabled(true);
        }
        mCurRadio = 0.0f;
        updateSearchBarAlpha(mCurRadio);
    }

    private void openSearchActivity() {
        SearchLauncher.openSearch(getActivity(), null, "");
    }

    /**
     * 通过比例计算出某个颜色
     *
     * @param fraction   比例
     * @param startColor 起始颜色
     * @param endColor   结束颜色
     */
    private int calcColorWithRatio(float fraction, int startColor, int endColor) {
        int[] colors = new int[]{startColor,
                endColor};

        // ArgbEvaluator blends each ARGB channel linearly. Fraction 0 returns startColor and 1
        // returns endColor.
        return (Integer) mArgbEvaluator.evaluate(fraction, colors[0], colors[1]);
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
        // Skin colors are resolved again at the current ratio, so a theme switch does not reset
        // the scroll look.
        updateSearchBarAlpha(mCurRadio);
    }

    @Override
    public void horizontal(boolean bHorizontal) {

        // Pull-to-refresh is off while a horizontal gesture is inside an intercept rectangle, so
        // the swipe is not read as a pull. Afterwards it goes back to mPullEnable.
        if (bHorizontal) {
            mBrowserState.setPullToRefreshEnable(false);
        } else {
            mBrowserState.setPullToRefreshEnable(mPullEnable);
        }
    }

    @Override
    public void refreshViewOnPullDownToRefresh() {
        super.refreshViewOnPullDownToRefresh();
        // A pull-down reloads the current URL without the second option that loadUrl accepts.
        mBrowserState.loadUrl(getUrl(), false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().unregisterListener(mOnAccountStatusChangedListener);
    }

    public void refreshContent(TabInfo2 tabInfo2) {
        String routeUrl = tabInfo2.getRouteUrl();
        // Acts only when the new route is non-empty and differs from getUrl(). The same URL causes
        // no reload.
        if (!TextUtils.isEmpty(routeUrl) && !TextUtils.equals(getUrl(), routeUrl)) {
            // Pull refresh is turned off and the tab info updated before loading, so getUrl() and
            // tracking names see the new route and module.
            setCanPullRefresh(false);
            mTabInfo.setRouteUrl(routeUrl);
            mTabInfo.setModuleId(tabInfo2.getModuleId());
            if (mBrowserState != null) {
                mBrowserState.loadUrl(routeUrl, false);
            }
            refreshActivityTopBar();
        }
    }

    private void refreshActivityTopBar() {
        // Only activity tabs change bar mode at run time, and only when an activity context is
        // present.
        if (!"tag_activity".equals(mTabInfo.getTag())) {
            return;
        }

        if (getActivityContext() == null) {
            return;
        }

        boolean needTintTop = isUrlNeedTintTop();
        // Work is done only on a change of the flag. Failures while switching mode are swallowed
        // and printed in debug builds only.
        if (needTintTop != mNeedTintTop) {
            mNeedTintTop = needTintTop;
            try {
                setActionBarMode(mNeedTintTop ? ActionBarInterface.ActionBarMode.TOP : ActionBarInterface.ActionBarMode.HOVER);
                refreshTintMode();
                setActionBarTopTint();
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isUrlNeedTintTop() {
        String routeUrl = mTabInfo.getRouteUrl();
        if (!TextUtils.isEmpty(routeUrl)) {
            // Android reads "false" and "0" as false and any other value as true. A missing
            // parameter gives false.
            return Uri.parse(routeUrl).getBooleanQueryParameter("needTintTop", false);
        }
        return mNeedTintTop;
    }

    /**
     * 设置顶部标题栏容器的高度和背景
     */
    private void setActionBarTopTint() {

        // Nothing changes until the top bar height is known. Tinted, the container is fixed to
        // that height with the skinned tab bar background; otherwise -2 means WRAP_CONTENT with a
        // transparent background.
        int topBarH = ActivityUtils.getTopBarHeight();
        if (topBarH > 0) {
            View titleBarContainer = getTitleBarContainer();
            if (titleBarContainer != null) {
                if (mNeedTintTop) {
                    titleBarContainer.getLayoutParams().height = topBarH;
                    SkinBackgroundHelper.setSkinBackground(getContext(), titleBarContainer, R.drawable.tabhost_bar_bg);
                } else {
                    titleBarContainer.getLayoutParams().height = -2;
                    titleBarContainer.setBackgroundColor(0);
                }
            }
        }
    }
}
