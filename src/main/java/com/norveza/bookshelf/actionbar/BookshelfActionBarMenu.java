/*
 * Builds the bookshelf action bar and routes its menu clicks. setupActionBar must run first: it
 * stores the action bar and adds search, reading-history and more buttons, plus overflow entries
 * for book management, an optional game-center item from cached operation data, and debug-only
 * tools, each tagged with an integer item id. onMenuItemClicked maps those ids to router pages,
 * activities, edit mode on the BookShelfLayout, or analytics events. Background drawables follow
 * night mode, both when the more menu opens and through the skin listener registered in the
 * constructor.
 */
package com.norveza.bookshelf.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.ClickUtils;
import com.norveza.analytics.TrackerIds;
import com.norveza.analytics.TrackerManager;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActivityLauncher;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.android.ui.menu.OverflowMenu;
import com.norveza.android.ui.menu.OverflowMenuView;
import com.norveza.base.BaseOfflineManagerActivity;
import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.bookshelf.util2.BookShelfStatistics;
import com.norveza.browser.BrowserActivity;
import com.norveza.browser.BrowserParams;
import com.norveza.controller.main.R;
import com.norveza.developer.DebugFloatManager;
import com.norveza.developer.DevelopUtils;
import com.norveza.download.batch.BookDownloadManagerActivity;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.router.PageUrls;
import com.norveza.router.SqRouter;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinConfigUtil;

import java.util.HashMap;

/**
 * 书架顶部菜单管理类
 */

public class BookshelfActionBarMenu implements ISkinView {
    private Context mContext;

    private Activity mActivity;

    private ActionBar mActionBar;

    private BookShelfLayout mBookShelfLayout;

    /**
     * The same Activity is kept as both context and activity. Registering here as a skin listener
     * makes onThemeUpdate refresh the overflow background on every theme change.
     */
    public BookshelfActionBarMenu(Activity context) {
        mContext = context;
        mActivity = context;

        SkinChangeUtil.registerSkinListener(this);
    }

    public void setBookShelfLayout(BookShelfLayout bookShelfLayout) {
        mBookShelfLayout = bookShelfLayout;
    }

    /**
     * mActionBar is assigned before the null check, so passing null clears it and later
     * removeMenuItem and background refresh calls become no-ops.
     */
    public void setupActionBar(final ActionBar actionBar) {
        mActionBar = actionBar;
        if (null == actionBar) {
            return;
        }

        actionBar.setOverflowMenuTopGap(0);
        final int margin = DisplayUtils.dip2px(mContext, 3f);
        mActionBar.setOverflowMenuRightGap(margin);

        // At this point mActionBar is already set, so the overflow background matches the current
        // day or night mode before any item is added.
        refreshMenuBackground();

        //1.添加搜索
        final int searchId = R.id.bookshelf_actionbar_search;
        // Item id 0 is the search button; onMenuItemClicked sends id 0 to openPatchUpdate.
        MenuItem searchItem = new MenuItem(mContext, 0,
                createActionButton(R.string.search_text_action,
                        R.drawable.bookshelf_icon_actionbar_search_white));
        searchItem.setHighlighted(true).setResId(searchId);
        searchItem.setTextSize(20);
        searchItem.setTextColor(R.color.common_white);
        actionBar.addMenuItem(searchItem);

        //2.添加阅读记录
        final int historyId = R.id.bookshelf_actionbar_read_history;
        View historyView = createActionButton(R.string.reader_history,
                R.drawable.bookshelf_icon_actionbar_history_white);
        // Id 13 is handled in onMenuItemClicked by opening the reading history.
        MenuItem historyItem = new MenuItem(mContext, 13,
                historyView);
        historyItem.setHighlighted(true).setResId(historyId);
        historyItem.setTextSize(10);
        historyItem.setTextColor(R.color.common_white);
        actionBar.addMenuItem(historyItem);

        // The button was inflated with no parent, so it has layout params only if addMenuItem gave
        // it some. The null check skips the margins otherwise, and the cast assumes any params
        // present are FrameLayout params.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) historyView
                .getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = DisplayUtils.dip2px(mContext, 18.33f);
            layoutParams.rightMargin = DisplayUtils.dip2px(mContext, 12);
        }

        //3.添加更多
        View button = createActionButton(R.string.menu_set_more_text,
                R.drawable.bookshelf_icon_actionbar_menu_white);
        // The more button opens the overflow itself instead of going through onMenuItemClicked.
        // Outside debug mode the list height is fixed at 78dp; in debug mode, where three extra
        // items are added, the height is left alone.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 非调试模式下重置overflow菜单高度
                if (!DevelopUtils.isDebugMode()) {
                    actionBar.getOverFlowMenu().setHeight(DisplayUtils.dip2px(mContext, 78));
                }
                updateMenuBackground(actionBar);
                actionBar.toggleOverflowMenu();
            }
        });
        // Id 14 has no case in onMenuItemClicked, so a click routed there goes to the default
        // custom-jump branch.
        final MenuItem itemAction = new MenuItem(mContext, 14, button);
        itemAction.setHighlighted(true);
        itemAction.setEnabled(true);
        itemAction.setTextSize(10);
        itemAction.setTextColor(R.color.common_white);
        actionBar.addMenuItem(itemAction);

        // This 12dp right margin is overwritten below with 6dp, because FrameLayout params are
        // also MarginLayoutParams.
        layoutParams = (FrameLayout.LayoutParams) button.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.rightMargin = DisplayUtils.dip2px(mContext, 12);
        }

        // Id 5 (book management) lives in the overflow list and is acted on only when
        // onMenuItemClicked is called with processMoretMenu true.
        MenuItem item = new MenuItem(mContext, 5, mContext.getString(R.string.main_menu_item_text_bookmanager), R.drawable.icon_manage_book);
        item.setHighlighted(false);
        item.setTextSize(13);
        actionBar.addMenuItem(item);

        addGameCenterItem(actionBar);

        // The scan (11), statistics-tool toggle (12) and developer page (6) entries exist only in
        // debug mode.
        if (DevelopUtils.isDebugMode()) {
            item = new MenuItem(mContext, 11, mContext.getString(R.string.main_menu_item_text_scan), R.drawable.icon_scan);
            item.setHighlighted(false);
            actionBar.addMenuItem(item);

            item = new MenuItem(mContext, 12, mContext.getString(R.string.main_menu_item_text_statistics_tool), R.drawable.icon_statistics_tool);
            item.setHighlighted(false);
            actionBar.addMenuItem(item);

            item = new MenuItem(mContext, 6, mContext.getString(R.string.main_menu_item_text_debug), R.drawable.icon_developer);
            item.setHighlighted(false);
            actionBar.addMenuItem(item);
        }
        // The built-in right menu is hidden, so the more button added above is the overflow's only
        // visible entry point.
        actionBar.setRightMenuVisibility(View.GONE);

        // This runs last, so the more button ends with a 6dp right margin whenever it has margin
        // params: 12dp is set first, then 6dp.
        ViewGroup.LayoutParams p = button.getLayoutParams();
        if (p instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) p).rightMargin = DisplayUtils.dip2px(mContext, 6f);
        }

    }

    /**
     * Each level (overflow menu, its view, its list) is null-checked, so calling this before the
     * overflow has been built does nothing.
     */
    private void updateMenuBackground(
            ActionBar actionBar) {
        if (actionBar == null) {
            return;
        }
        boolean isNight = SkinConfigUtil.isNightModeEnabled();
        OverflowMenu overFlowMenu = actionBar.getOverFlowMenu();
        if (overFlowMenu != null) {
            OverflowMenuView overflowMenuView = overFlowMenu.getOverflowMenuView();
            if (overflowMenuView != null) {
                ListView listView = overflowMenuView.getListView();
                if (listView != null) {
                    listView.setBackgroundResource(isNight ? R.drawable.bookshelf_more_night_shape
                            : R.drawable.bookshelf_more_normal_shape);
                }
            }
        }
    }

    /**
     * Every action button shares one layout with a 10dp white label, and the caller sets per-item
     * margins after adding it.
     */
    private View createActionButton(int textResId, int drawableId) {
        View button = LayoutInflater.from(mContext).inflate(R.layout.bookshelf_action_button, null);
        ImageView iv = (ImageView) button.findViewById(R.id.image);
        iv.setImageResource(drawableId);

        TextView tv = (TextView) button.findViewById(R.id.text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
        tv.setTextColor(Color.WHITE);
        tv.setText(textResId);

        return button;
    }

    /**
     * Reads cached operation data under key "1_4" without loading anything. The item is added only
     * when that entry has both an image drawable and a non-empty jump URL, so with an empty cache
     * the menu simply has no id-10 entry.
     */
    private void addGameCenterItem(ActionBar actionBar) {
        HomeOperationPresenter operationPresenter = HomeOperationPresenter.INSTANCE;
        final GenerAndBannerInfo banInfo = operationPresenter.readFromMemCache(
                "1_4");
        if (banInfo != null && banInfo.getImgDrawable() != null && !TextUtils.isEmpty(banInfo.getJump_url())) {

            MenuItem item = new MenuItem(mContext, 10, mContext.getString(R.string.bookshelf_menu_game_center), banInfo.getImgDrawable());
            item.setJumpUrl(banInfo.getJump_url());
            item.setHighlighted(false).setResId(R.id.bookshelf_actionbar_banner);
            // Whether the red dot shows is decided by the presenter from the banner's flag and the
            // "bookshelf_menu_ad_red_dot" key; handleAdItemClick later clears it with the same
            // key.
            item.setRedPoint(operationPresenter.isNeedShowAdRed(banInfo.getIs_need_red(), null, "bookshelf_menu_ad_red_dot"));
            HashMap<String, Object> extras = new HashMap<>(16);
            extras.put("ad_id", banInfo.getId());
            item.setExtras(extras);
            actionBar.addMenuItem(item);
        }
    }

    /**
     * Ids 5 and 1 are ignored unless processMoretMenu is true; for example, id 5 with
     * processMoretMenu false returns without entering edit mode. Any id without its own case, such
     * as 14, falls to openCustomJumpUrl.
     */
    public void onMenuItemClicked(MenuItem item, boolean processMoretMenu) {
        final int itemId = item.getItemId();
        if ((itemId == 5 || itemId == 1) && !processMoretMenu) {
            return;
        }
        switch (itemId) {
            case 0://补丁升级
                openPatchUpdate();
                break;
            case 1://点击更新
                if (mBookShelfLayout != null) {
                    mBookShelfLayout.requestScrollRefresh();
                }
                // The spm string is the C part joined to the D part with a dot, e.g. SPM_12850646
                // + ".book.refresh", sent under action "refresh_clk".
                TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
                final String pageId = "page_book_shelf";
                String refreshClkSpmC = TrackerIds.SPM_12850646;
                final String refreshClkSpmD = "book" + "." + "refresh";
                ctrlEvent.setPageId(pageId).setSpmCnt(refreshClkSpmC).setSpm(refreshClkSpmC + "." + refreshClkSpmD).setActionId("refresh_clk");
                TrackerManager.getInstance().track(ctrlEvent);

                break;
            case 2://下载管理
                openDownloadManager();
                break;
            case 5:// 书架管理
                if (mBookShelfLayout != null) {
                    mBookShelfLayout.enterEditMode();
                }
                BookShelfStatistics.getInstance().reportShelfManagementClick();
                break;
            case 6:
                openDebugPage();
                break;
            case 10://自定义跳转
                handleAdItemClick(item);
                break;
            case 11:
                openScanPage();
                break;
            case 12:
                toggleDeveloperMode();
                break;
            case 13:
                openReadHistory();
                break;
            default:
                openCustomJumpUrl(item);
                break;
        }
    }

    /**
     * Flips the debug float's visibility, so each click alternates between showing and hiding it.
     */
    private void toggleDeveloperMode() {
        boolean floatVisible = DebugFloatManager.getInstance().isFloatVisible();
        DebugFloatManager.getInstance().setFloatVisible(mActivity, !floatVisible);
    }

    /**
     * Items with no jump URL are ignored. After opening the URL, a shown red dot is cleared in the
     * presenter and on the item, and the bar redraws the item so the dot disappears at once.
     */
    private void handleAdItemClick(MenuItem item) {
        if (!TextUtils.isEmpty(item.getJumpUrl())) {
            SqRouter.create().openUrl(item.getJumpUrl());


            if (item.isRedPoint()) { //已经点击了,修改红点状态
                HomeOperationPresenter.INSTANCE.onAdRedClicked(null, "bookshelf_menu_ad_red_dot");
                item.setRedPoint(false);
                if (mActionBar != null) {
                    mActionBar.updateMenuItem(item);
                }
            }

        }
    }


    private void openReadHistory() {
        SqRouter.create().openUrl(PageUrls.PAGE_READ_HISTORY);
        BookShelfStatistics.getInstance().reportReadingHistoryClick();
    }

    /**
     * The page opens only when ClickUtils.isFastClick() returns true; otherwise the click is
     * dropped.
     */
    private void openPatchUpdate() {
        if (!ClickUtils.isFastClick()) {
            return;
        }
        SqRouter.create().openUrl("shuqilite://page=search?action=openpatchupdate&biz={}");
        BookShelfStatistics.getInstance().reportSearchClick();
    }

    /**
     * Opens the download manager activity, then sends a tracking event whose spm ends in
     * "navigation.download_management".
     */
    private void openDownloadManager() {
        BaseOfflineManagerActivity.launch(mContext,
                BookDownloadManagerActivity.class);
        TrackerManager.CtrlEvent ctrlEvent = new TrackerManager.CtrlEvent();
        final String pageId = "page_book_shelf";
        String downLoadClkSpmC = TrackerIds.SPM_12850646;
        final String downLoadClkSpmD = "navigation" + "." + "download_management";
        ctrlEvent.setPageId(pageId).setSpmCnt(downLoadClkSpmC).setSpm(downLoadClkSpmC + "." + downLoadClkSpmD).setActionId("download_management_clk");
        TrackerManager.getInstance().track(ctrlEvent);
    }

    private void openDebugPage() {
        SqRouter.create().openUrl(PageUrls.PAGE_DEVELOPER);
    }

    private void openScanPage() {
        SqRouter.create().openUrl(PageUrls.PAGE_QRCODE_SCAN);
        // Transitions are cleared after the scan page is requested.
        ActivityLauncher.clearTransition();
    }

    //进入默认的自定义跳转页面
    private void openCustomJumpUrl(MenuItem item) {
        if (item != null) {
            String jumpUrl = item.getJumpUrl();
            if (!TextUtils.isEmpty(jumpUrl)) {
                if (URLUtil.isHttpsUrl(jumpUrl) || URLUtil.isHttpUrl(jumpUrl)) {
                    BrowserParams params = new BrowserParams("", jumpUrl);
                    BrowserActivity.open(mContext, params);
                } else {
                    SqRouter.create().openUrl(jumpUrl);
                }
            }
        }
    }

    public void removeMenuItem(MenuItem item) {
        if (mActionBar != null) {
            mActionBar.removeMenuItem(item);
        }
    }

    private MenuItem pendingItem;

    /**
     * The reference is cleared even when no action bar is set, so a second call does nothing.
     */
    public void restorePendingItem() {
        if (pendingItem != null) {
            removeMenuItem(pendingItem);
        }
        pendingItem = null;
    }

    @Override
    public void onThemeUpdate() {
        refreshMenuBackground();
    }

    /**
     * This is a no-op until setupActionBar has stored a non-null action bar; after that it picks
     * the night or day overflow background from the current skin mode.
     */
    private void refreshMenuBackground() {
        if (mActionBar != null) {
            final int bg = SkinConfigUtil.isNightModeEnabled() ? R.drawable.bookshelf_menu_night_bg : R.drawable.bookshelf_menu_day_bg;
            mActionBar.setOverflowMenuBackgroundResId(bg);
        }
    }
}
