/*
 * Hosts a web-based home tab (member, activity, welfare or another extended module) on the shared
 * web fragment, taking its URL, tracking names and login rule from the TabInfo2 it was built with.
 * The member tab puts a search box in the action bar, and its colors and opacity follow the alpha
 * that the action bar's scroll handler reports. Other tabs hide the action bar and size the title
 * bar container instead. Whether the page draws under the status bar comes from the route URL's
 * needTintTop flag and is checked again when the route changes. Account changes, pull-to-refresh
 * and route updates all reload the page through browserState.
 */
package com.norveza.home;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.skin.core.SkinResourceUtils;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.account2.AccountUtil;
import com.norveza.share.model.ShareParams;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.NetworkErrorView;
import com.norveza.android.ui.WiFiView;
import com.norveza.android.ui.pullrefresh.WebViewScrollListener;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.bookshelf.util2.BookShelfResources;
import com.norveza.browser.view.SqBrowserView;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshWebView;

/**
 * 首页，会员tab和活动tab（复用全部的WebView Fragment控制逻辑）
 *
 */
public class HomeTabPage extends BookCityWebFragment {

    /**
     * Last alpha passed to applyTitleAlpha. It stays 1 until the first successful page load, is
     * then reset to 0 and driven by scrolling, and is reapplied after theme changes.
     */
    private float titleAlpha = 1.0f;
    private ImageView searchLeftIcon;
    private TextView searchBoxText;
    private View searchBoxContainer;
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    /**
     * Set on every tab selection and cleared by the first loginIfNeeded call after it, so the
     * login prompt appears at most once per selection.
     */
    private boolean mForceLogin = true;
    /**
     * True when the page uses TOP action bar mode with a transparent status bar;
     * refreshActionBarMode recomputes it when the route changes.
     */
    private boolean tintTop = false;
    private TabInfo2 tabInfo;

    public HomeTabPage(TabInfo2 tabInfo) {
        this.tabInfo = tabInfo;
        // needsTintTop runs before this assignment, so with an empty route URL it returns the
        // field's initial false.
        this.tintTop = needsTintTop();
        //预加载的tab不统计 浏览时长
        setIsSkipTracker(tabInfo.isPreload());
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedState) {

        // Registered on each view creation and removed only in onDestroy; every account change
        // reloads the current URL.
        AccountManagerProvider.getInstance().registerAccountChangeListener(mOnAccountStatusChangedListener);
        // The mode follows tintTop: TOP when the route asks for tinting, HOVER otherwise.
        setActionBarMode(tintTop ? ActionBarInterface.ActionBarMode.TOP : ActionBarInterface.ActionBarMode.HOVER);
        setRootViewContentDescription("免费Tab根View");
        return super.createView(container, savedState);
    }

    @Override
    protected String getCurrentUTName() {
        if ("tag_member".equals(tabInfo.getTag())) {
            return "page_vip_member";
        }
        // Non-member tabs are named per module, e.g. module id 12 gives "page_extend_tab_12".
        return "page_extend_tab_" + tabInfo.getModuleId();
    }

    @Override
    protected String getCurrentUTSpm() {
        if ("tag_member".equals(tabInfo.getTag())) {
            return TrackerIds.SPM_VIP_MEMBER;
        }
        return TrackerIds.SPM_EXTEND_TAB;
    }

    /**
     * 每次点击都滚动到顶部
     */
    @Override
    public void onTabClicked() {
        super.onTabClicked();
        scrollToTop();
    }

    @Override
    public void onTabSelected() {
        super.onTabSelected();
        // Only activity and welfare tabs report a selection event; member and other tabs send
        // nothing here.
        if ("tag_activity".equals(tabInfo.getTag())) {
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_main")
                    .setActionId("extend_module_clk")
                    .putParam("resource_name", "NorvezaTab")
                    .putParam("module_id", tabInfo.getModuleId())
                    .putParam("provider", "render")
                    .prepare();
            TrackerManager.getInstance().track(event);
        } else if ("tag_welfare".equals(tabInfo.getTag())) {
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_main")
                    .setActionId("extend_module_clk")
                    .putParam("resource_name", "福利中心")
                    .putParam("module_id", tabInfo.getModuleId())
                    .putParam("provider", "render");
            TrackerManager.getInstance().track(event);
        }

        // Re-arms the one-shot login check that the following onResume performs.
        mForceLogin = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the pull header is refreshing, the action bar stays fully transparent; otherwise
        // it is fully opaque.
        if (browserState != null) {
            if (browserState.getNorvezaPullToRefreshWebView().isHeaderRefreshing()) {
                setActionBarAlpha(0);
            } else {
                setActionBarAlpha(1);
            }
        }
        //更新状态栏样式
        refreshTintMode();
        //根据需求，判断是否需要自动登录
        loginIfNeeded();
    }

    /**
     * 是否需要登录
     */
    private void loginIfNeeded() {
        if (mForceLogin) {
            mForceLogin = false;
            if (tabInfo != null && tabInfo.isForceLogin()) {
                //Tab需要强制登录，判断是否登录用户
                DbUserInfo account = AccountManagerProvider.getInstance().getCurrentUserInfo();
                // Both anonymous users and logged-in non-VIP users are sent to the login flow; VIP
                // users pass silently.
                if (AccountUtil.isAnonymous(account) || !AccountUtil.isVip(account)) {
                    ShareParams shareParams = new ShareParams.Builder().setPlatform(201).setNeedLogin(true).build();
                    AccountManagerProvider.getInstance().startLogin(getActivity(), shareParams, null, -1);
                }
            }
        }
    }

    private void refreshTintMode() {
        boolean isNightMode = SkinConfigUtil.isNightModeEnabled();
        // A tinted page gets a transparent status bar in DARK mode by day and LIGHT mode at night.
        // An untinted page keeps LIGHT mode over a shadow color by day.
        if (tintTop) {
            setStatusBarTintMode(isNightMode ? SystemBarTintManager.StatusBarMode.LIGHT : SystemBarTintManager.StatusBarMode.DARK);
            setStatusBarTintColor(getResources().getColor(R.color.transparent));
        } else {
            setStatusBarTintMode(SystemBarTintManager.StatusBarMode.LIGHT);
            //夜间模式不需要阴影
            setStatusBarTintColor(isNightMode ? getResources().getColor(R.color.transparent) : SystemBarHelper.COLOR_SHADOW);
        }
    }

    @Override
    protected String getUrl() {
        String url = tabInfo.getRouteUrl();
        // Falls back to the VIP member URL only for the member tab with an empty route URL; any
        // other tab returns its route URL unchanged, even if it is empty.
        return TextUtils.isEmpty(url) && "tag_member".equals(tabInfo.getTag()) ? UrlConstants.getMemberVipUrl() : url;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            // On the member tab, the back arrow and second left view are hidden and the search box
            // is inflated into the centre slot. Pull-refresh and the error-view margin are then
            // set up.
            if ("tag_member".equals(tabInfo.getTag())) {
                actionBar.setLeftBackArrowVisibility(View.GONE);
                actionBar.setLeftSecondViewVisibility(View.GONE);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Inflated with attachToRoot false, so setContentCenterView decides where it is
                // attached.
                searchBoxContainer = inflater.inflate(R.layout.home_book_search_box_layout,
                        actionBar, false);
                searchBoxText = searchBoxContainer.findViewById(R.id.searchbox);
                searchLeftIcon = searchBoxContainer.findViewById(R.id.left_icon);
                actionBar.setContentCenterVisible(true);
                actionBar.setContentCenterView(searchBoxContainer, null);

                searchBoxContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSearch();
                    }
                });
                initPullRefresh(actionBar);
                adjustWiFiViewMargin();
            } else {
                // Other tabs hide the action bar and rely on the title bar container sized by
                // applyTitleBarHeight.
                actionBar.setVisibility(View.GONE);
                applyTitleBarHeight();
            }
        }
    }

    /**
     * 初始化下拉刷新
     */
    private void initPullRefresh(final ActionBar actionBar) {
        // Scroll-driven alpha stays off until success() turns it on, so the search box keeps its
        // initial alpha of 1 while the page loads.
        actionBar.getAlphaScrollHandler().setAlphaEnabled(false);

        // searchBoxText has already been inflated by initActionBar at this point, so the initial
        // alpha is actually applied.
        applyTitleAlpha(titleAlpha);

        actionBar.getAlphaScrollHandler().setTitleFadeEnabled(false);
        actionBar.getAlphaScrollHandler().setGradientColors(BookShelfResources.getGradientColors());
        //监听下拉回调
        NorvezaPullToRefreshWebView webView = browserState.getNorvezaPullToRefreshWebView();
        webView.setNetErrorHint(getActivity().getResources().getString(R.string.pulltorefresh_no_net));
        webView.setWebViewScrollListener(new WebViewScrollListener() {
            @Override
            public void onScrollChanged(View view, int left, int top, int oldLeft, int oldTop) {
                //设置滑动过程中Actionbar的透明度
                float alpha = actionBar.getAlphaScrollHandler().onScrolled(top);
                // onScrolled may return a negative value; only values of 0 or more reach the
                // search box.
                if (alpha >= 0) {
                    applyTitleAlpha(alpha);
                }
            }
        });
        //获取状态栏高度，设置下拉头部的顶部间距
        int statusBarHeight = SystemBarHelper.getStatusBarHeight();
        // Offsets the pull header by the status bar height; this is skipped when the height is 0.
        if (statusBarHeight > 0) {
            webView.setLoadingHeaderPaddingTop(statusBarHeight);
            webView.updatePadding();
        }
    }

    /**
     * Maps alpha from 0 to 1 onto the search box. Text and icon tints move from a fixed start
     * color to a skin color through evaluateColor, and the background opacity is derived from
     * alpha. Nothing happens until initActionBar has inflated the box, which only happens for the
     * member tab.
     */
    private void applyTitleAlpha(float alpha) {
        titleAlpha = alpha;
        if (searchBoxText == null) {
            return;
        }
        if (SkinConfigUtil.isNightModeEnabled()) {
            Drawable searchBoxDrawable = searchBoxContainer.getBackground();
            // The night background gets fainter as alpha rises: alpha 0 gives 0.1*255 = 25, and
            // alpha 1 gives 0.05*255 = 12.
            int searchAlpha = (int) ((0.1f - 0.05f * alpha) * 255);
            searchBoxDrawable.setAlpha(searchAlpha);
            int iconStartColor = Color.parseColor("#666666");//起始颜色，不用进行皮肤管理
            int iconEndColor = SkinResourceUtils.getColor(R.color.c3);//结束颜色
            int boxStartColor = Color.parseColor("#666666");//起始颜色，不用进行皮肤管理
            int boxEndColor = SkinResourceUtils.getColor(R.color.c9_1);//结束颜色
            searchBoxText.setTextColor(evaluateColor(alpha, iconStartColor, iconEndColor));
            searchLeftIcon.getBackground().setColorFilter(evaluateColor(alpha, boxStartColor, boxEndColor), PorterDuff.Mode.SRC_ATOP);
            searchBoxDrawable.setColorFilter(evaluateColor(alpha, Color.WHITE, Color.WHITE), PorterDuff.Mode.SRC_ATOP);
        } else {
            //搜索框透明度
            float searchAlpha = alpha + 0.8f;
            //过大透明度，最大为1
            if (searchAlpha > 1) {
                searchAlpha = 1;
            }
            // Text and icon opacity start at 0.8 and reach 1 once alpha is 0.2 or more, e.g. alpha
            // 0.1 gives 0.9.
            searchBoxText.setAlpha(searchAlpha);
            searchLeftIcon.setAlpha(searchAlpha);

            //背景透明度
            float boxAlpha = alpha + 0.3f;
            //过大透明度
            if (boxAlpha > 1) {
                boxAlpha = 1;
            }
            Drawable searchBoxDrawable = searchBoxContainer.getBackground();
            // Background opacity is alpha + 0.3, capped at 1 and scaled to 0–255: alpha 0 gives
            // 76, alpha 0.5 gives 204, and alpha 0.7 or more gives 255.
            int finalAlpha = (int) (boxAlpha * 255);
            searchBoxDrawable.setAlpha(finalAlpha);

            int iconStartColor = Color.WHITE;//起始颜色，不用进行皮肤管理
            int iconEndColor = SkinResourceUtils.getColor(R.color.c3);//结束颜色
            int boxStartColor = Color.WHITE;//起始颜色，不用进行皮肤管理
            int boxEndColor = SkinResourceUtils.getColor(R.color.c6);//结束颜色
            searchBoxText.setTextColor(evaluateColor(alpha, iconStartColor, iconEndColor));
            searchLeftIcon.getBackground().setColorFilter(evaluateColor(alpha, Color.WHITE, SkinResourceUtils.getColor(R.color.c9_1)), PorterDuff.Mode.SRC_ATOP);
            searchBoxDrawable.setColorFilter(evaluateColor(alpha, boxStartColor, boxEndColor), PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onPullMoved(float offsetFraction) {
        super.onPullMoved(offsetFraction);
        // While pulling, the web view and the header use color c1; onPullEnded switches the web
        // view back to c6.
        browserState.getNorvezaPullToRefreshWebView().setBackgroundColor(getResources().getColor(R.color.c1));
        //下拉箭头背景颜色
        browserState.getNorvezaPullToRefreshWebView().getNorvezaHeaderLoadingLayout().setBackgroundColor(getResources().getColor(R.color.c1));
        // The action bar fades as the pull grows: offset 0.2 gives alpha 0.5, and offset 0.7 gives
        // 0.
        setActionBarAlpha(0.7f - offsetFraction);
    }

    @Override
    public void onPullEnded() {
        super.onPullEnded();
        browserState.getNorvezaPullToRefreshWebView().setBackgroundColor(getResources().getColor(R.color.c6));
        // The bar is fully opaque again after a pull, matching the non-refreshing case in
        // onResume.
        setActionBarAlpha(1);
    }

    private void setActionBarAlpha(float alpha) {
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setAlpha(alpha);
        }
    }

    /**
     * 调整wifi页面的margin位置，使其和actionbar处于同一位置，
     * 需执行在actionbar初始化成功之后调用，否则actionbar.getHeight()返回值为0
     */
    private void adjustWiFiViewMargin() {
        final ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            // The action bar height is 0 before layout, so the margin is set in a one-shot
            // pre-draw listener that removes itself on its first call.
            actionBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    actionBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    SqBrowserView sqBrowserView = browserState.getBrowserView();
                    if (sqBrowserView != null) {
                        View view = sqBrowserView.getNetworkErrorView();
                        if (view != null && view instanceof NetworkErrorView) {
                            WiFiView wiFiView = ((NetworkErrorView) view).getWiFiView();
                            if (wiFiView != null) {
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wiFiView.getLayoutParams();
                                params.topMargin =
                                        getActionBarMode() == ActionBarInterface.ActionBarMode.HOVER ? actionBar.getHeight() : 0;
                                wiFiView.setLayoutParams(params);
                            }
                        }
                    }
                    // Returning false cancels this draw pass, so the frame is drawn again with the
                    // new margin.
                    return false;
                }
            });
        }
    }

    @Override
    protected void success() {
        super.success();
        onLoadingFinished();
        if (getBdActionBar() != null) {
            // Turns on the scroll-driven alpha that initPullRefresh left off. Resetting titleAlpha
            // to 0 then restyles the search box for the top of the loaded page.
            getBdActionBar().getAlphaScrollHandler().setAlphaEnabled(true);
        }
        titleAlpha = 0;
        applyTitleAlpha(titleAlpha);
    }

    @Override
    protected boolean shouldSkipPageFinished(View target, String url) {
        // Returns true for every view and URL.
        return true;
    }

    private void openSearch() {
        // Opens search only when ClickUtils.isFastClick() returns true; other clicks are dropped.
        if (!ClickUtils.isFastClick()) {
            return;
        }
        SqRouter.create().openUrl("shuqilite://page=search?action=openpatchupdate&biz={}");
    }

    /**
     * ArgbEvaluator interpolates each ARGB channel: fraction 0 returns startColor and fraction 1
     * returns endColor. Its boxed Integer result is unboxed here.
     */
    private int evaluateColor(float fraction, int startColor, int endColor) {
        int[] colorArray = new int[]{startColor, endColor};
        return (Integer) argbEvaluator.evaluate(fraction, colorArray[0], colorArray[1]);
    }

    @Override
    public void onThemeUpdate() {
        super.onThemeUpdate();
        // Skin colors are read each time applyTitleAlpha runs, so it is repeated with the saved
        // alpha to pick up the new theme.
        applyTitleAlpha(titleAlpha);
    }

    @Override
    public void onRefreshStarted() {
        super.onRefreshStarted();
        // A pull reloads getUrl(), so the member tab falls back to the VIP URL the same way it
        // does on the first load.
        browserState.loadUrl(getUrl(), false);
    }

    /**
     * 添加账号监听
     */
    private AccountChangeListener mOnAccountStatusChangedListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged(DbUserInfo oldInfo, DbUserInfo account) {
            // browserState can be null before the browser exists; nothing is reloaded then.
            if (browserState != null) {
                browserState.loadUrl(getUrl(), false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in createView, so account changes stop reloading this page
        // once it is destroyed.
        AccountManagerProvider.getInstance().unregisterAccountChangeListener(mOnAccountStatusChangedListener);
    }

    /**
     * Tab信息更新时，若路由地址变化则重新加载
     */
    @Override
    public void onTabChanged(TabInfo2 tabInfo) {
        // The parameter shadows the field: the new route is read from the argument and copied into
        // the field.
        String routeUrl = tabInfo.getRouteUrl();
        // Only a non-empty route that differs from the current getUrl() triggers a reload; an
        // empty route or the same URL again leaves the tab as it is.
        if (!TextUtils.isEmpty(routeUrl) && !TextUtils.equals(getUrl(), routeUrl)) {
            //若不是重复加载，【隐藏下拉刷新】，确保加载成功后再下拉刷新
            setPullRefreshEnabled(false);
            // Updating the field makes getUrl, needsTintTop and getCurrentUTName see the new route
            // and module id.
            this.tabInfo.setRouteUrl(routeUrl);
            this.tabInfo.setModuleId(tabInfo.getModuleId());
            if (browserState != null) {
                browserState.loadUrl(routeUrl, false);
            }
            refreshActionBarMode();
        }
    }

    /**
     * 刷新ActionBar模式，路由地址修改时需要重新判断是否开启沉浸状态
     */
    private void refreshActionBarMode() {
        // Only activity tabs re-check tinting; every other tab keeps the mode chosen in the
        // constructor.
        if (!"tag_activity".equals(tabInfo.getTag())) {
            return;
        }
        // Skipped while there is no activity context, since refreshTintMode reads resources.
        if (getActivityContext() == null) {
            return;
        }
        boolean tmpTintTop = needsTintTop();
        // Mode, status bar tint and title bar height are refreshed only when the flag actually
        // flips. Any exception is swallowed and printed only in debug builds.
        if (tmpTintTop != tintTop) {
            tintTop = tmpTintTop;
            try {
                setActionBarMode(tintTop ? ActionBarInterface.ActionBarMode.TOP : ActionBarInterface.ActionBarMode.HOVER);
                //更新主题颜色
                refreshTintMode();
                //更新TItle高度
                applyTitleBarHeight();
            } catch (Exception e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断tab是否需要沉浸，取决于routeUrl的needTintTop
     */
    private boolean needsTintTop() {
        String url = tabInfo.getRouteUrl();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // Android's getBooleanQueryParameter gives false when needTintTop is absent, and true
            // for any value other than "false" or "0"; e.g. "?needTintTop=1" gives true.
            return uri.getBooleanQueryParameter("needTintTop", false);
        }
        // With no route URL, the current flag is kept.
        return tintTop;
    }

    /**
     * 根据是否沉浸调整标题栏容器的高度和背景
     */
    private void applyTitleBarHeight() {
        int statusBarHeight = SystemBarHelper.getStatusBarHeight();
        // Nothing changes when the status bar height is 0.
        if (statusBarHeight > 0) {
            View layoutBar = getTitleBarContainer();
            if (layoutBar != null) {
                if (tintTop) {
                    // A tinted page gets a container exactly as tall as the status bar, with the
                    // skinned tab bar background. Otherwise the container uses WRAP_CONTENT (-2)
                    // with a transparent background.
                    layoutBar.getLayoutParams().height = statusBarHeight;
                    DynamicAttrs.setBackground(getContext(), layoutBar, R.drawable.tabhost_bar_bg);
                } else {
                    layoutBar.getLayoutParams().height = -2;
                    layoutBar.setBackgroundColor(0);
                }
            }
        }
    }
}
