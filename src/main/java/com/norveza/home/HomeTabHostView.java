/*
 * Builds and runs the home screen's bottom tab bar. Tabs come from operation config through
 * HomeOperationPresenter when that config has icons and yields enough entries; otherwise a fixed
 * four-tab default is used: bookshelf, bookstore, category and personal. createTabState turns each
 * tag into its page state on demand. init registers on EventBus and adds an account listener, and
 * onDestroy removes both, so onDestroy must run to release them. Config events, a change of user
 * id and theme updates rebuild the tabs, each tab tap notifies that tab's state, and the welfare
 * tab's badges follow the introduction flag and dismiss events.
 */
package com.norveza.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.android.ui.state.State2;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.ui.tabhost.TabInfo2;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.AbsBaseTabState;
import com.norveza.base.FeatureSwitch;
import com.norveza.bookstore.BookStoreHomeFragment;
import com.norveza.category.CategoryHomeFragment;
import com.norveza.common.UrlConstants;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.operation.beans.TabOperateData;
import com.norveza.operation.event.TabOperateEvent;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.personal.HomePersonalState;
import com.norveza.support.appconfig.AppConfig;
import com.norveza.user.UserManager;
import com.norveza.user.data.UserRepository;
import com.norveza.welfare.DismissWelfareMessageEvent;
import com.norveza.welfare.WelfarePageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Tab视图（书城、书架...）
 */
public class HomeTabHostView extends TabHostView {

    /**
     * Tabs reload only when both users are non-null and their ids differ. A login from no user, or
     * a logout, leaves the tabs unchanged. Null tab data also skips the reload, so the defaults
     * are not restored here.
     */
    private AccountChangeListener mOnAccountStatusChangedListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
            if (oldUserInfo != null && newUserInfo != null && !TextUtils.equals(oldUserInfo.getUserId(),
                    newUserInfo.getUserId())) {
                TabOperateData tabData = HomeOperationPresenter.INSTANCE.loadTabData();
                if (tabData != null) {
                    applyTabData(tabData);
                }
            }
        }
    };

    public HomeTabHostView(Context context) {
        super(context);
        init();
    }

    public HomeTabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The current tab is set from the configured default before the bus and account registrations,
     * and the welfare badge is set last.
     */
    private void init() {
        String currentTabTag = getDefaultTagName();
        setCurrentTabByTag(currentTabTag);
        EventBus.register(this);
        AccountManagerProvider.getInstance().addAccountChangeListener(mOnAccountStatusChangedListener);

        updateWelfareTab();
    }


    @Override
    protected String getDefaultTagName() {
        // Config key "tabName" defaults to "bookstore". An unknown value ends up as tag_bookshelf
        // through typeToTag.
        String tabName = AppConfig.getString("tabName", "bookstore");
        return typeToTag(tabName);
    }

    @Override
    protected State2 createTabState(TabInfo2 tabInfo) {
        // Tags without a branch here return null; one example is tag_leto, which typeToTag can
        // produce.
        if (TextUtils.equals(tabInfo.getTag(), "tag_bookshelf")) {
            return new HomeBookShelfState();
        } else if (TextUtils.equals(tabInfo.getTag(), "tag_bookstore")) {
            return new HomeTabProxy(new BookStoreHomeFragment());
        } else if (TextUtils.equals(tabInfo.getTag(), "tag_personal")) {
            return new HomePersonalState();
        } else if (TextUtils.equals(tabInfo.getTag(), "tag_member") ||
                TextUtils.equals(tabInfo.getTag(), "tag_activity") ||
                TextUtils.equals(tabInfo.getTag(), "tag_welfare")) {
            // Exposure is reported each time one of these states is created. reportTabExposure has
            // no branch for tag_member, so nothing is tracked for it.
            reportTabExposure(tabInfo);
            return new HomeTabPage(tabInfo);
        } else if (TextUtils.equals(tabInfo.getTag(), "tag_category")) {
            return new HomeTabProxy(new CategoryHomeFragment("bottom_navbar"));
        }

        return null;
    }

    /**
     * The three branches build the same event and differ only in resource_name. tag_category has a
     * branch here, but createTabState never calls this method for that tag.
     */
    private void reportTabExposure(TabInfo2 tabInfo) {
        if (tabInfo == null) {
            return;
        }
        String tabTag = tabInfo.getTag();
        if (TextUtils.equals(tabTag, "tag_welfare")) {
            TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
            exposeEvent.setPageId("page_main")
                    .setActionId("page_main_extend_module_expo")
                    .putParam("resource_name", "福利中心")
                    .putParam("module_id", tabInfo.getModuleId())
                    .putParam("provider", "render");
            TrackerManager.getInstance().track(exposeEvent);
        } else if (TextUtils.equals(tabTag, "tag_activity")) {
            TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
            exposeEvent.setPageId("page_main")
                    .setActionId("page_main_extend_module_expo")
                    .putParam("resource_name", "NorvezaTab")
                    .putParam("module_id", tabInfo.getModuleId())
                    .putParam("provider", "render");
            TrackerManager.getInstance().track(exposeEvent);
        } else if (TextUtils.equals(tabTag, "tag_category")) {
            TrackerManager.ExposeEvent exposeEvent = new TrackerManager.ExposeEvent();
            exposeEvent.setPageId("page_main")
                    .setActionId("page_main_extend_module_expo")
                    .putParam("resource_name", "分类")
                    .putParam("module_id", tabInfo.getModuleId())
                    .putParam("provider", "render");
            TrackerManager.getInstance().track(exposeEvent);
        }
    }

    @Override
    protected void onTabChanged(TabInfo2 oldTabInfo, TabInfo2 newTabInfo) {
        // oldTabInfo must be non-null. Only an outgoing BookCityWebFragment state is told which
        // tab comes next.
        if (oldTabInfo.getTabState() instanceof BookCityWebFragment) {
            ((BookCityWebFragment) oldTabInfo.getTabState()).onTabChanged(newTabInfo);
        }
    }

    @Override
    protected List<TabInfo2> getTabInfos() {
        // Operated tabs are kept only when the data has icons and builds at least three tabs.
        // Later updates through applyOperateTabs require four.
        TabOperateData tabData = HomeOperationPresenter.INSTANCE.loadTabData();
        if (tabData != null && tabData.hasIcons()) {
            List<TabInfo2> tabInfo2List = buildTabs(tabData);
            if (tabInfo2List != null && tabInfo2List.size() >= 3) {
                return tabInfo2List;
            }
        }
        return buildDefaultTabs();
    }

    /**
     * List order is the bar order. Only the category tab gets a route URL.
     */
    private List<TabInfo2> buildDefaultTabs() {
        //构建默认TabInfo
        TabInfo2 bookShelfTabInfo = new TabInfo2();
        TabInfo2 bookStoreTabInfo = new TabInfo2();
        TabInfo2 categoryTabInfo = new TabInfo2();
        TabInfo2 myTabInfo = new TabInfo2();

        Context context = getContext();

        bookShelfTabInfo.setTag("tag_bookshelf")
                .setText(context.getString(R.string.tab_title_bookshelf))
                .setImageResId(R.drawable.icon_home_tab_bookshelf_img_selector)
                .setTextColorResId(R.color.home_cc1_color_selector);

        bookStoreTabInfo.setTag("tag_bookstore")
                .setText(context.getString(R.string.tab_title_bookstore))
                .setImageResId(R.drawable.icon_home_tab_bookstore_img_selector)
                .setTextColorResId(R.color.home_cc1_color_selector);

        categoryTabInfo.setTag("tag_category")
                .setText(context.getString(R.string.tab_title_category))
                .setRouteUrl(UrlConstants.getCategoryPageUrl())
                .setImageResId(R.drawable.icon_home_tab_category_img_selector)
                .setTextColorResId(R.color.home_cc1_color_selector);

        myTabInfo.setTag("tag_personal")
                .setText(context.getString(R.string.tab_title_me))
                .setImageResId(R.drawable.icon_home_tab_writer_img_selector)
                .setTextColorResId(R.color.home_cc1_color_selector);

        List<TabInfo2> list = new ArrayList<>();
        list.add(bookShelfTabInfo);
        list.add(bookStoreTabInfo);
        list.add(categoryTabInfo);
        list.add(myTabInfo);

        return list;
    }

    @Override
    protected void setPreloadTab(TabInfo2 preloadTab) {
        if (preloadTab == null) {
            return;
        }
        String tabTag = preloadTab.getTag();
        Context context = getContext();
        // This is the configured default tag, read from config again, not the tab currently shown.
        String currentTabTag = getDefaultTagName();

        //1、个人tab优先预加载
        if (TextUtils.equals("tag_personal", tabTag)) {
            if (!TextUtils.equals("tag_personal", currentTabTag)) {
                preloadTab.setPreload(true);
                preloadTab.setExpireTime(1000L);
                preloadTab.setNeedRefresh(true);
                preloadTab.setIndex(0);
            }
        }

        boolean canTabLoad = FeatureSwitch.isTabLoadEnabled() && AppConfig.getBoolean("tabPreload", false);
        if (!canTabLoad) {
            return;
        }

        //2、没有网络，则不做预加载
        if (!NetworkUtils.isNetworkConnected()) {
            return;
        }

        boolean isBookStoreTab = TextUtils.equals("tag_bookstore", tabTag);
        boolean isMemberTab = TextUtils.equals("tag_member", tabTag);
        boolean isDefaultBookStore = TextUtils.equals("tag_bookstore", currentTabTag);
        boolean isDefaultMember = TextUtils.equals("tag_member", currentTabTag);

        if (isBookStoreTab && !isDefaultBookStore) {
            //3、书城tab优先预加载
            preloadTab.setPreload(true);
            preloadTab.setExpireTime(1000L);
            preloadTab.setNeedRefresh(true);
            preloadTab.setIndex(0);
        } else if (isMemberTab && !isDefaultMember) {
            //4、会员tab
            preloadTab.setPreload(true);
            preloadTab.setExpireTime(isDefaultBookStore ? 1000L : 2000L);
            if (isDefaultBookStore) {
                preloadTab.setNeedRefresh(true);
                preloadTab.setIndex(0);
            }
        }
    }

    /**
     * Creates one TabInfo2 per config entry, in config order, with no filtering, so the count
     * equals the entry count. An empty text falls back to the built-in title for bookshelf,
     * bookstore and mine; other types keep the empty text.
     */
    private List<TabInfo2> buildTabs(TabOperateData tabData) {
        List<TabInfo2> list = new ArrayList<>();
        List<TabOperateData.TabData> tabDataList = tabData.getTabDatas();
        for (TabOperateData.TabData tabData1 : tabDataList) {
            TabInfo2 tabInfo2 = new TabInfo2();
            String type = tabData1.getType();
            String tabTag = typeToTag(type);
            tabInfo2.setTag(tabTag)
                    .setText(tabData1.getText())
                    .setImageDrawable(tabData1.getIconDrawable())
                    .setColorStateList(tabData1.getTextColor())
                    .setRouteUrl(tabData1.getRouteUrl())
                    .setForceLogin(tabData1.isForceLogin())
                    .setModuleId(tabData1.getModuleId())
                    .setTextColorResId(R.color.home_cc1_color_selector)
                    .setTips(tabData1.getTips())
                    .setTipBgColor(tabData1.getTipBgColor())
                    .setTipBgNightColor(tabData1.getTipBgNightColor())
                    .setTipTextColor(tabData1.getTipTextColor())
                    .setTipTextNightColor(tabData1.getTipTextNightColor());
            if (TextUtils.isEmpty(tabInfo2.getText())) {
                int textResId = getTabTitleRes(type);
                if (textResId != 0) {
                    tabInfo2.setText(getContext().getString(textResId));
                }
            }
            list.add(tabInfo2);
        }
        return list;
    }

    /**
     * Null or unknown types map to tag_bookshelf, so for example "xyz" gives "tag_bookshelf" and
     * "vip" gives "tag_member".
     */
    public static String typeToTag(String type) {
        String tag = "tag_bookshelf";
        if (TextUtils.equals(type, "bookshelf")) {
            tag = "tag_bookshelf";
        } else if (TextUtils.equals(type, "bookstore")) {
            tag = "tag_bookstore";
        } else if (TextUtils.equals(type, "vip")) {
            tag = "tag_member";
        } else if (TextUtils.equals(type, "mine")) {
            tag = "tag_personal";
        } else if (TextUtils.equals(type, "activity")) {
            tag = "tag_activity";
        } else if (TextUtils.equals(type, "leto")) {
            tag = "tag_leto";
        } else if (TextUtils.equals(type, "welfare")) {
            tag = "tag_welfare";
        } else if (TextUtils.equals(type, "category")) {
            tag = "tag_category";
        }

        return tag;
    }

    /**
     * Unlike typeToTag, an unknown page gives an empty string, and the personal tab is named
     * "personalcenter" here rather than "mine".
     */
    public static String pageToTag(String page) {
        String tag = "";
        if (TextUtils.equals(page, "category")) {
            tag = "tag_category";
        } else if (TextUtils.equals(page, "bookstore")) {
            tag = "tag_bookstore";
        } else if (TextUtils.equals(page, "bookshelf")) {
            tag = "tag_bookshelf";
        } else if (TextUtils.equals(page, "personalcenter")) {
            tag = "tag_personal";
        } else if (TextUtils.equals(page, "activity")) {
            tag = "tag_activity";
        }
        return tag;
    }

    /**
     * A return of 0 means the type has no built-in title.
     */
    private int getTabTitleRes(String type) {
        int textResId = 0;
        if (TextUtils.equals(type, "bookshelf")) {
            textResId = R.string.tab_title_bookshelf;
        } else if (TextUtils.equals(type, "bookstore")) {
            textResId = R.string.tab_title_bookstore;
        } else if (TextUtils.equals(type, "mine")) {
            textResId = R.string.tab_title_me;
        }
        return textResId;
    }

    @Override
    protected boolean isTabRetained(String selectedTabTag) {
        boolean isTabRetained = super.isTabRetained(selectedTabTag);
        String currentTag = getCurrentTabTag();
        if (TextUtils.equals(selectedTabTag, currentTag)) {
            TabInfo2 tabInfo2 = getTabInfo2(currentTag);
            if (tabInfo2 != null) {
                AbsBaseTabState tabState = (AbsBaseTabState) tabInfo2.getTabState();
                if (tabState != null) {
                    tabState.onTabClicked();
                }
            }
        } else {
            TabInfo2 tabInfo2 = getTabInfo2(selectedTabTag);
            if (tabInfo2 != null) {
                AbsBaseTabState tabState = (AbsBaseTabState) tabInfo2.getTabState();
                if (tabState != null) {
                    tabState.onTabSelected();
                }
            }
        }

        //Tab刷新和点击进行登录态校验
        try {
            // When logged in, the token is refreshed on every tab tap. Exceptions are printed and
            // swallowed, so the tab switch still goes ahead.
            if (UserManager.isLogin()) {
                UserRepository.obtain().refreshToken();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return isTabRetained;
    }

    @Subscribe
    public void onEventMainThread(TabOperateEvent event) {
        if (event != null) {
            applyTabData(event.getTabData());
            //监听tab配置变化更新福利tab引导
            updateWelfareTab();
        }
    }

    /**
     * Once the introduction has been shown, the welfare number badge is visible. The red dot is
     * hidden in both branches.
     */
    private void updateWelfareTab() {
        if (WelfarePageUtils.Companion.isWelfareIntroductionShown()) {
            setTabNewNumVisible("tag_welfare", true);
            setTabNewVisible("tag_welfare", false);
        } else {
            setTabNewNumVisible("tag_welfare", false);
            setTabNewVisible("tag_welfare", false);
        }
    }

    @Subscribe
    public void onEventMainThread(DismissWelfareMessageEvent event) {
        // Each flag hides only its own badge, and both may apply in one event.
        if (event.isDismissRedDot()) {
            setTabNewVisible("tag_welfare", false);
        }
        if (event.isDismissTip()) {
            setTabNewNumVisible("tag_welfare", false);
        }
    }

    private void applyTabData(TabOperateData tabData) {
        // Null, icon-less or invalid data resets the bar to the defaults. Valid data goes through
        // applyOperateTabs, which keeps the current tabs if fewer than four are built.
        if (tabData != null && tabData.hasIcons() && tabData.isValid()) {
            applyOperateTabs(tabData);
            return;
        }
        List<TabInfo2> tabInfoList = buildDefaultTabs();
        setTabInfos(tabInfoList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This unregistering balances the registrations made in init.
        EventBus.unregister(this);
        AccountManagerProvider.getInstance().removeAccountChangeListener(mOnAccountStatusChangedListener);
    }

    /**
     * 刷新Tab主题
     */
    public void onThemeUpdate() {
        // This uses getTabData rather than loadTabData. Unlike applyTabData, it has no default
        // fallback: invalid data leaves the tabs as they are.
        TabOperateData tabData = HomeOperationPresenter.INSTANCE.getTabData();
        if (tabData != null && tabData.hasIcons() && tabData.isValid()) {
            applyOperateTabs(tabData);
        }
    }

    private void applyOperateTabs(TabOperateData tabData) {
        List<TabInfo2> tabInfoList = buildTabs(tabData);
        // With fewer than four built tabs, the bar keeps its current tabs.
        if (tabInfoList != null && tabInfoList.size() >= 4) {
            setTabInfos(tabInfoList);
        }
    }
}
