/*
 * Tab host for the home screen. It decides which tabs exist: the operation-supplied tabs when they
 * carry icons and build to at least four entries, otherwise four fixed defaults. Each tag is
 * mapped to its state object when a tab is created. Tabs are rebuilt on a TabOperateEvent from the
 * event bus, on a change of logged-in user id, and on theme updates. init registers the view with
 * the event bus and AccountManager, and only onDestroy unregisters it. onTabSwitching tells the
 * target state whether it was newly selected or tapped again.
 */
package com.norveza.activity.home;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountStatusListener;
import com.norveza.activity.MainActivity;
import com.norveza.android.ui.state.BaseState;
import com.norveza.android.ui.tabhost.TabHostView;
import com.norveza.android.ui.tabhost.TabInfo;
import com.norveza.app.TabLifecycle;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.model.properties.UserProperties;
import com.norveza.common.CommonRoutes;
import com.norveza.controller.main.R;
import com.norveza.database.model.UserInfo;
import com.norveza.operation.beans.TabOperateData;
import com.norveza.operation.core.OperationManager;
import com.norveza.operation.event.TabOperateEvent;
import com.norveza.statistics.StatisticsManager;
import com.norveza.statistics.StatisticsManager.ExposureEventBuilder;
import com.norveza.support.appconfig.AppConfig2;
import com.norveza.welfare.DismissWelfareMessageEvent;
import com.norveza.welfare.WelfareManager;

import java.util.ArrayList;
import java.util.List;

public class HomeTabHostView extends TabHostView {
    public static final String TAG_BOOKSHELF = "tag_bookshelf";
    public static final String TAG_BOOKSTORE = "tag_bookstore";
    public static final String TAG_MEMBER = "tag_member";
    public static final String TAG_PERSONAL = "tag_personal";
    public static final String TAG_CATEGORY = "tag_category";
    public static final String TAG_ACTIVITY = "tag_activity";
    public static final String TAG_WELFARE = "tag_welfare";
    /**
     * toTabTag can return this tag, but createTabState has no branch for it, so such a tab gets a
     * null state.
     */
    public static final String TAG_LETO = "tag_leto";
    /**
     * toTabTag never produces this tag. createTabState handles it only when the view's context is
     * an Activity.
     */
    public static final String TAG_FLUTTER = "tag_flutter";
    /**
     * Base preload delay. The member tab may get this value plus 1000 when the bookstore is not
     * the default tab.
     */
    private static final long TAB_PRELOAD_DELAY = 1000;

    private AccountStatusListener mOnAccountStatusChangedListener = new AccountStatusListener() {
        @Override
        public void onAccountChanged(UserInfo oldUserInfo, UserInfo newUserInfo) {
            // A login or logout with one side null triggers nothing. Only a switch between two
            // users with different ids reloads the tabs.
            if (oldUserInfo == null || newUserInfo == null) {
                return;
            }

            if (!TextUtils.equals(oldUserInfo.getUserId(), newUserInfo.getUserId())) {
                TabOperateData data = OperationManager.manager.getTabOperateData();
                // With no operation data nothing is rebuilt here, unlike applyTabOperateData,
                // which falls back to the defaults.
                if (data != null) {
                    applyTabOperateData(data);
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

    private void init() {
        // The default tag is fixed before the listeners are attached, so the first tab shown does
        // not depend on any event.
        setCurrentTabByTag(getDefaultTagName());
        EventBusHelper.register(this);
        AccountManager.getInstance().addListener(mOnAccountStatusChangedListener);
        refreshWelfareTab();
    }

    @Override
    protected String getDefaultTagName() {
        // The "tabName" config (default "bookstore") goes through toTabTag. For example, "vip"
        // gives tag_member, and any unrecognised value gives tag_bookshelf.
        String name = AppConfig2.getString("tabName", "bookstore");
        return toTabTag(name);
    }

    @Override
    protected BaseState createTabState(TabInfo tabInfo) {
        if (TextUtils.equals(tabInfo.getTag(), TAG_BOOKSHELF)) {
            return new HomeBookShelfState();
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_BOOKSTORE)) {
            // The "bookstoreVersion" config, default true, picks between the two bookstore states.
            // setPreloadTab reads the same flag.
            boolean withVersion = AppConfig2.getBoolean("bookstoreVersion", true);
            if (withVersion) {
                return new BookStoreState(tabInfo);
            } else {
                return new HomeBookStoreStateOrigin();
            }
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_PERSONAL)) {
            return new PersonalState();
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_MEMBER)
                || TextUtils.equals(tabInfo.getTag(), TAG_ACTIVITY)
                || TextUtils.equals(tabInfo.getTag(), TAG_WELFARE)) {
            // Exposure is reported only when the state is created, not on each switch.
            // reportTabExposure has no branch for TAG_MEMBER, so member tabs report nothing.
            reportTabExposure(tabInfo);
            return new WebTabState(tabInfo);
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_CATEGORY)) {
            reportTabExposure(tabInfo);
            return new CategoryState(tabInfo);
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_FLUTTER)) {
            Context ctx = getContext();
            if (ctx instanceof Activity) {
                return FlutterTabStateFactory.create(tabInfo, MainActivity.takeTabParams((Activity) ctx));
            }
        }
        // Reached for TAG_LETO, for unknown tags, and for TAG_FLUTTER when the context is not an
        // Activity.
        return null;
    }

    private void reportTabExposure(TabInfo tabInfo) {
        if (tabInfo == null) {
            return;
        }

        // All three events share page, event name and provider. They differ only in resource_name,
        // and each carries the tab's module id.
        if (TextUtils.equals(tabInfo.getTag(), TAG_WELFARE)) {
            ExposureEventBuilder eventBuilder = new ExposureEventBuilder();
            eventBuilder.setPage("page_main")
                    .setEvent("page_main_extend_module_expo")
                    .addParam("resource_name", "福利中心")
                    .addParam("module_id", tabInfo.getModuleId())
                    .addParam("provider", "render");

            StatisticsManager.getInstance().track(eventBuilder);
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_ACTIVITY)) {
            ExposureEventBuilder eventBuilder = new ExposureEventBuilder();
            eventBuilder.setPage("page_main")
                    .setEvent("page_main_extend_module_expo")
                    .addParam("resource_name", "NorvezaTab")
                    .addParam("module_id", tabInfo.getModuleId())
                    .addParam("provider", "render");

            StatisticsManager.getInstance().track(eventBuilder);
        } else if (TextUtils.equals(tabInfo.getTag(), TAG_CATEGORY)) {
            ExposureEventBuilder eventBuilder = new ExposureEventBuilder();
            eventBuilder.setPage("page_main")
                    .setEvent("page_main_extend_module_expo")
                    .addParam("resource_name", "分类")
                    .addParam("module_id", tabInfo.getModuleId())
                    .addParam("provider", "render");

            StatisticsManager.getInstance().track(eventBuilder);
        }
    }

    @Override
    protected void refreshTabContent(TabInfo oldInfo, TabInfo newInfo) {
        Object obj = oldInfo.getState();
        // Only BookCityStateBase states refresh in place with the new TabInfo. Other states keep
        // their old content.
        if (obj instanceof BookCityStateBase) {
            ((BookCityStateBase) obj).refreshContent(newInfo);
        }
    }

    @Override
    protected List<TabInfo> getTabInfos() {
        TabOperateData data = OperationManager.manager.getTabOperateData();

        // Only hasIcons is checked here, while applyTabOperateData and onThemeUpdate also require
        // isValid. Operation data that builds fewer than four tabs is ignored in favour of the
        // defaults.
        if (data != null && data.hasIcons()) {
            List<TabInfo> tabs = buildTabs(data);
            if (tabs != null && tabs.size() >= 4) {
                return tabs;
            }
        }

        return createDefaultTabs();
    }

    private List<TabInfo> createDefaultTabs() {
        TabInfo tabBookshelf = new TabInfo();
        TabInfo tabBookstore = new TabInfo();
        TabInfo tabCategory = new TabInfo();
        TabInfo tabPersonal = new TabInfo();

        Context context = getContext();
        tabBookshelf.setTag(TAG_BOOKSHELF)
                .setText(context.getString(R.string.tab_title_bookshelf))
                .setIconRes(R.drawable.icon_home_tab_bookshelf_img_selector)
                .setTextColorRes(R.color.home_cc1_color_selector);

        tabBookstore.setTag(TAG_BOOKSTORE)
                .setText(context.getString(R.string.tab_title_bookstore))
                .setIconRes(R.drawable.icon_home_tab_bookstore_img_selector)
                .setTextColorRes(R.color.home_cc1_color_selector);

        tabCategory.setTag(TAG_CATEGORY)
                .setText(context.getString(R.string.tab_title_category))
                .setRouteUrl(CommonRoutes.getCategoryRouteUrl())
                .setIconRes(R.drawable.icon_home_tab_category_img_selector)
                .setTextColorRes(R.color.home_cc1_color_selector);

        tabPersonal.setTag(TAG_PERSONAL)
                .setText(context.getString(R.string.tab_title_me))
                .setIconRes(R.drawable.icon_home_tab_writer_img_selector)
                .setTextColorRes(R.color.home_cc1_color_selector);

        // The display order is bookstore, category, bookshelf, personal, independent of the order
        // the TabInfos are built above.
        ArrayList<TabInfo> tabs = new ArrayList<>();
        tabs.add(tabBookstore);
        tabs.add(tabCategory);
        tabs.add(tabBookshelf);
        tabs.add(tabPersonal);

        return tabs;
    }

    @Override
    protected void setPreloadTab(TabInfo tabInfo) {
        if (tabInfo == null) {
            return;
        }

        String tag = tabInfo.getTag();
        Context ctx = getContext();

        // Preloading needs both the user setting and the server "tabPreload" flag (default false).
        // It also needs a network type of 1 or 3 from CommonUtils.
        boolean isTabPreloadEnabled = UserProperties.isTabPreloadEnabled();
        boolean configFromServerIsEnable = AppConfig2.getBoolean("tabPreload", false);
        boolean isPreload = isTabPreloadEnabled && configFromServerIsEnable;

        if (!isPreload) {
            return;
        }

        int networkType = CommonUtils.getNetworkType(ctx);
        if (!(networkType == 3 || networkType == 1)) {
            return;
        }

        boolean isPreloadStoreTab = TextUtils.equals(TAG_BOOKSTORE, tag);
        boolean isPreloadMemberTab = TextUtils.equals(TAG_MEMBER, tag);

        String defaultTag = getDefaultTagName();
        boolean isStoreDefaultTab = TextUtils.equals(TAG_BOOKSTORE, defaultTag);
        boolean isMemberDefaultTab = TextUtils.equals(TAG_MEMBER, defaultTag);

        // Example with default tag bookshelf: bookstore gets delay 1000, and first tab with index
        // 0 when bookstoreVersion is true; member gets 2000. With default bookstore, bookstore is
        // not preloaded and member gets 1000, first tab and index 0. With default member, only
        // bookstore is preloaded.
        if (isPreloadStoreTab && !isStoreDefaultTab) {
            tabInfo.setPreload(true);
            tabInfo.setPreloadDelay(TAB_PRELOAD_DELAY);
            if (AppConfig2.getBoolean("bookstoreVersion", true)) {
                tabInfo.setFirstTab(true);
                tabInfo.setIndex(0);
            }
        } else if (isPreloadMemberTab && !isMemberDefaultTab) {
            tabInfo.setPreload(true);
            if (!isStoreDefaultTab) {
                tabInfo.setPreloadDelay(TAB_PRELOAD_DELAY + 1000);
            } else {
                tabInfo.setPreloadDelay(TAB_PRELOAD_DELAY);
            }

            if (isStoreDefaultTab) {
                tabInfo.setFirstTab(true);
                tabInfo.setIndex(0);
            }
        }
    }

    /**
     * One TabInfo per TabData, in list order. Icon, colours, route, login flag and tip styling are
     * copied as given.
     */
    private List<TabInfo> buildTabs(TabOperateData data) {
        List<TabInfo> tabs = new ArrayList<>();

        List<TabOperateData.TabData> dataList = data.getTabDatas();
        for (TabOperateData.TabData d : dataList) {
            TabInfo tab = new TabInfo();
            String type = d.getType();
            tab.setTag(toTabTag(type))
                    .setText(d.getText())
                    .setIconDrawable(d.getIconDrawable())
                    .setTextColor(d.getTextColor())
                    .setRouteUrl(d.getRouteUrl())
                    .setForceLogin(d.isForceLogin())
                    .setModuleId(d.getModuleId())
                    .setTextColorRes(R.color.home_cc1_color_selector)
                    .setTips(d.getTips())
                    .setTipBgColor(d.getTipBgColor())
                    .setTipBgNightColor(d.getTipBgNightColor())
                    .setTipTextColor(d.getTipTextColor())
                    .setTipTextNightColor(d.getTipTextNightColor());
            // Empty titles fall back to a string resource only for "bookshelf", "bookstore" and
            // "mine". Other types keep the empty text.
            if (TextUtils.isEmpty(tab.getText())) {
                int resId = getTabTitleRes(type);
                if (resId != 0) {
                    tab.setText(getContext().getString(resId));
                }
            }
            tabs.add(tab);
        }

        return tabs;
    }

    /**
     * Both null and unrecognised types map to TAG_BOOKSHELF, so two such entries in operation data
     * produce duplicate bookshelf tags.
     */
    public static String toTabTag(String type) {
        String tag;

        if (TextUtils.equals(type, "bookshelf")) {
            tag = TAG_BOOKSHELF;
        } else if (TextUtils.equals(type, "bookstore")) {
            tag = TAG_BOOKSTORE;
        } else if (TextUtils.equals(type, "vip")) {
            tag = TAG_MEMBER;
        } else if (TextUtils.equals(type, "mine")) {
            tag = TAG_PERSONAL;
        } else if (TextUtils.equals(type, "activity")) {
            tag = TAG_ACTIVITY;
        } else if (TextUtils.equals(type, "leto")) {
            tag = TAG_LETO;
        } else if (TextUtils.equals(type, "welfare")) {
            tag = TAG_WELFARE;
        } else if (TextUtils.equals(type, "category")) {
            tag = TAG_CATEGORY;
        } else {
            tag = TAG_BOOKSHELF;
        }

        return tag;
    }

    private int getTabTitleRes(String type) {
        int resId = 0;

        if (TextUtils.equals(type, "bookshelf")) {
            resId = R.string.tab_title_bookshelf;
        } else if (TextUtils.equals(type, "bookstore")) {
            resId = R.string.tab_title_bookstore;
        } else if (TextUtils.equals(type, "mine")) {
            resId = R.string.tab_title_me;
        }

        return resId;
    }

    @Override
    protected boolean onTabSwitching(String tabTag) {
        // The super result is returned unchanged, and the lifecycle calls below run whatever it
        // returned. A state that is not a TabLifecycle throws ClassCastException at either cast.
        boolean isTabSwitching = super.onTabSwitching(tabTag);
        String currentTag = getCurrentTabTag();
        // Tapping the current tab again calls onTabClicked. Switching to another tab calls
        // onTabSelected on the target's state, and only if that state already exists.
        if (TextUtils.equals(tabTag, currentTag)) {
            TabInfo info = getTabInfo(currentTag);
            if (info != null) {
                TabLifecycle obj = (TabLifecycle) info.getState();
                if (obj != null) {
                    obj.onTabClicked();
                }
            }
        } else {
            TabInfo info = getTabInfo(tabTag);
            if (info != null) {
                TabLifecycle obj = (TabLifecycle) info.getState();
                if (obj != null) {
                    obj.onTabSelected();
                }
            }
        }

        return isTabSwitching;
    }

    @Subscribe
    public void onEventMainThread(TabOperateEvent event) {
        if (event != null) {
            // Null tab data in the event rebuilds the default tabs, and the welfare tip state is
            // then reapplied.
            applyTabOperateData(event.getTabData());
            refreshWelfareTab();
        }
    }

    private void refreshWelfareTab() {
        // The welfare tip shows only when WelfareManager reports an entry.
        // setTabVisible(TAG_WELFARE, false) is applied in either case.
        if (WelfareManager.instance.hasWelfareEntry()) {
            setTabTipVisible(TAG_WELFARE, true);
            setTabVisible(TAG_WELFARE, false);
        } else {
            setTabTipVisible(TAG_WELFARE, false);
            setTabVisible(TAG_WELFARE, false);
        }
    }

    @Subscribe
    public void onEventMainThread(DismissWelfareMessageEvent event) {
        // The two flags act independently, so one event can clear the red dot, the tip, both or
        // neither.
        if (event.isDismissRedDot()) {
            setTabVisible(TAG_WELFARE, false);
        }

        if (event.isDismissTip()) {
            setTabTipVisible(TAG_WELFARE, false);
        }
    }

    private void applyTabOperateData(TabOperateData data) {
        // Missing, icon-less or invalid data resets to the four default tabs. Otherwise
        // applyOperateTabs may still keep the current tabs if fewer than four build.
        if (data == null || !data.hasIcons() || !data.isValid()) {
            List<TabInfo> list = createDefaultTabs();
            updateTabs(list);
            return;
        }

        applyOperateTabs(data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in init. Without it, the bus and AccountManager keep
        // references to this view.
        EventBusHelper.unregister(this);
        AccountManager.getInstance().removeListener(mOnAccountStatusChangedListener);
    }

    public void onThemeUpdate() {
        // Reads getTabData rather than getTabOperateData and only rebuilds. Invalid data leaves
        // the current tabs in place instead of resetting to the defaults.
        TabOperateData data = OperationManager.manager.getTabData();
        if (data != null && data.hasIcons() && data.isValid()) {
            applyOperateTabs(data);
        }
    }

    private void applyOperateTabs(TabOperateData data) {
        List<TabInfo> tabs = buildTabs(data);
        // With fewer than four built tabs, the existing tabs are left untouched.
        if (tabs != null && tabs.size() >= 4) {
            updateTabs(tabs);
        }
    }
}
