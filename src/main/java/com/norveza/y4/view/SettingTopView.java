/*
 * Builds the reading screen's top action bar for the settings overlay and turns taps on its menu
 * items into calls on a ReadingStateListener plus analytics events. Menu items are built on first
 * request, cached in fields, and later re-added only when the bar holds no item with the same id,
 * so repeated calls do not duplicate them. Download state comes in through updateDownloadProgress,
 * updateDownloadState and refreshDownloadState, which rewrite the cached icon and text views and
 * toggle the item's enabled flag. setSettingTopViewListener has to be called before
 * addDownloadMenuItem, onDownloadFinished, a title tap or any menu tap, since those use the
 * listener directly.
 */
package com.norveza.y4.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bravadex.android.skin.attr.DynamicAttrs;
import com.bravadex.android.utils.DisplayUtils;
import com.norveza.android.app.ActionBar;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.analytics.TrackerManager;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.member.MemberHomeLauncher;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.AppLog;
import com.norveza.android.utils.PermissionRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置浮层顶部 ActionBar
 * 菜单点击操作通过监听器通知给上级调用者
 */
public class SettingTopView extends ActionBar implements MenuItem.OnMenuItemClickListener {

    private final String TAG = "SettingTopView";

    // 设置菜单栏各个按钮的ID
    private final int menuIdSettings = 1;
    /**
     * Ids are matched in onClick; menuIdShelf is shared by the plain shelf item and the custom
     * add-to-shelf item, so both reach the same shelf branch.
     */
    private final int menuIdShelf = 3;
    private final int menuIdDownload = 4;
    private final int menuIdDetail = 5;

    private final int menuIdReserved6 = 6;
    private final int menuIdReserved7 = 7;
    private final int menuIdMember = 8;

    private MenuItem pendingMenuItem;
    private MenuItem shelfMenuItem;
    private MenuItem downloadMenuItem;
    private MenuItem toShelfMenuItem;
    private MenuItem memberMenuItem;

    /**
     * Views inside the inflated custom layouts of the download and add-to-shelf items, kept so
     * their icon and text can be rewritten later without looking them up again.
     */
    private ImageView downloadIcon;
    private TextView downloadText;
    private ImageView toShelfIcon;
    private TextView toShelfText;
    private ReadingStateListener listener;
    /**
     * Assigned only by the attribute-set constructor; every method that inflates layouts or reads
     * strings goes through it.
     */
    private Context mContext;
    /**
     * Guards addMoreMenuView so the overflow button is inflated and added at most once per
     * instance.
     */
    private boolean moreMenuAdded;
    /**
     * True while a progress value from 1 to 98 is shown; addDownloadMenuItem returns early while
     * it is set.
     */
    private boolean downloading = false;

    public SettingTopView(Context context) {
        super(context);
    }

    public SettingTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Fixes the bar height at 60 dp converted to pixels with the application's display
        // density, e.g. 180 px at density 3.
        setHeight(DisplayUtils.dip2px(AppContextHolder.getApplication(), 60f));
        setLeftSecondViewVisibility(View.GONE);
        setBackImageViewVisible(true);
        applyReadTheme();

        setOverflowMenuBackgroundResId(R.drawable.read_menu_popup_bg);
        setBottomLineVisibility(GONE);
        setOnMenuItemClickListener(this);

        setMenuZonesItemBackground(0);
    }

    /**
     * 设置设置布局的监听器
     */
    public void setSettingTopViewListener(ReadingStateListener listener) {
        this.listener = listener;
    }

    /**
     * 显示返回书架与直达会员入口
     */
    public void showShelfEntries(boolean showMember) {
        // Only a true flag adds anything; false leaves the bar as it is and does not remove
        // existing entries.
        if (!showMember) {
            return;
        }
        addMoreMenuView();
        addShelfMenuItem(mContext.getString(R.string.y4_menu_top_view_shelf), false);
        addMemberMenuItem();
    }

    /**
     * 添加更多按钮
     */
    public void addMoreMenuView() {
        if (moreMenuAdded) {
            return;
        }
        moreMenuAdded = true;
        // Inflated with a null parent, so its size comes from the explicit params below: one
        // action-bar-height wide and as tall as the bar.
        final View customMenu = LayoutInflater.from(mContext).inflate(R.layout.view_setting_more_menu, null);
        final ImageView icon = customMenu.findViewById(R.id.icon_menu_more);
        DynamicAttrs.setSrcStateList(mContext, icon, R.drawable.read_icon_more, R.color.read_cc1_color_selector);
        int iconWidth = (int) getResources().getDimension(R.dimen.action_bar_height);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        addRightMenuView(customMenu, params);
    }

    /**
     * 设置顶栏中的书架项
     *
     * @param titleText   标题
     * @param showToShelf 菜单项的高亮状态
     */
    public void addShelfMenuItem(String titleText, boolean showToShelf) {
        // Removes the add-to-shelf variant first because it shares menuIdShelf; otherwise
        // addMenuItemIfAbsent would find that item by id and skip re-adding the plain shelf item.
        if (toShelfMenuItem != null) {
            removeMenuItem(toShelfMenuItem);
        }
        // titleText and showToShelf only take effect when the item is first built; later calls
        // reuse the cached item unchanged, so resetShelfMenuItem's null title and true highlight
        // change nothing once the item exists.
        if (shelfMenuItem == null) {
            shelfMenuItem = new MenuItem(mContext,
                    menuIdShelf,
                    titleText,
                    R.color.read_c5,
                    R.drawable.read_icon_shelf,
                    R.color.read_c5);
            shelfMenuItem.setHighlighted(showToShelf)
                    .setResId(R.id.y4_read_setting_shelf);
            addMenuItem(shelfMenuItem);
            setOverflowMenuTopGap(0);
        } else {
            addMenuItemIfAbsent(shelfMenuItem);
        }
    }

    /**
     * 添加直达会员的入口
     */
    public void addMemberMenuItem() {
        if (memberMenuItem == null) {
            memberMenuItem = new MenuItem(mContext,
                    menuIdMember,
                    mContext.getString(R.string.y4_menu_top_view_member),
                    R.color.read_c5,
                    R.drawable.read_icon_member,
                    R.color.read_c5);
            memberMenuItem.setHighlighted(false)
                    .setResId(R.id.y4_read_setting_member);
            addMenuItem(memberMenuItem);
            setOverflowMenuTopGap(0);
        } else {
            addMenuItemIfAbsent(memberMenuItem);
        }
    }

    /**
     * 添加批量下载菜单
     */
    public void addDownloadMenuItem() {
        // Returns early while progress is being shown, leaving the item and its percentage text
        // untouched.
        if (downloading) {
            return;
        }
        if (downloadMenuItem == null) {
            // The initial look depends on the listener: all chapters downloaded picks the
            // already-downloaded icon and done text, otherwise the batch icon and download-book
            // text.
            boolean done = listener.isAllChaptersDownloaded();
            int drawleID = done ?
                    R.drawable.icon_already_download : R.drawable.read_icon_batch;
            int stringID = done ?
                    R.string.y4_menu_top_view_download_done : R.string.y4_menu_top_view_download_book;

            final View customMenu = LayoutInflater.from(mContext).inflate(R.layout.view_setting_batch_download, null);
            downloadIcon = customMenu.findViewById(R.id.icon_batch_download);
            downloadText = customMenu.findViewById(R.id.text_batch_download);
            downloadText.setText(mContext.getResources().getString(stringID));
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), drawleID, null);
            downloadIcon.setImageDrawable(drawable);

            downloadMenuItem = new MenuItem(mContext, menuIdDownload, customMenu);

            // Re-applies the same drawable with the read_cc1 selector color through the skin
            // library, the same step updateDownloadState repeats after each change.
            DynamicAttrs.setSrcStateList(mContext, downloadIcon, drawleID, R.color.read_cc1_color_selector);
            downloadMenuItem.setHighlighted(true).setResId(R.id.y4_read_setting_download);
            addMenuItem(downloadMenuItem);
        } else {
            addMenuItemIfAbsent(downloadMenuItem);
        }
    }

    // 刷新下载状态
    public void refreshDownloadState() {
        // Does nothing until a listener is set.
        if (listener == null) {
            return;
        }
        updateDownloadState(listener.isAllChaptersDownloaded());
    }

    /**
     * 更新下载的状态
     * @param done 是否已经下载完成
     */
    public void updateDownloadState(boolean done) {
        // When the item was never built, the done flag passed here is not used;
        // addDownloadMenuItem asks the listener again instead, and any exception from either path
        // is swallowed.
        try {
            int drawleID = done ?
                    R.drawable.icon_already_download : R.drawable.read_icon_batch;
            int stringID = done ?
                    R.string.y4_menu_top_view_download_done : R.string.y4_menu_top_view_download_book;
            if (downloadMenuItem == null) {
                addDownloadMenuItem();
            } else {
                downloadText.setText(mContext.getResources().getString(stringID));
                Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), drawleID, null);
                downloadIcon.setImageDrawable(drawable);
                DynamicAttrs.setSrcStateList(mContext, downloadIcon, drawleID, R.color.read_cc1_color_selector);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 刷新下载进度
     *
     * @param errorCode 下载状态码
     * @param value     下载进度百分比
     */
    public void updateDownloadProgress(int errorCode, int value) {
        if (downloadMenuItem == null) {
            return;
        }
        Log.e("download_test", "updateDownloadProgress " + errorCode);
        // A value of 0 or below, or error code -3, resets to the not-downloaded look and
        // re-enables the item; e.g. value 0 with code 0 takes this branch.
        if (value <= 0 || errorCode == -3) {
            updateDownloadState(false);
            downloading = false;
            setDownloadMenuEnable(true);
            return;
        }
        // 99 or more counts as finished: a toast, the done look, and the item enabled again.
        if (value >= 99) {
            ToastHelper.showShortToast("下载完成");
            updateDownloadState(true);
            downloading = false;
            setDownloadMenuEnable(true);
            return;
        }
        // Values 1 to 98 put a percentage into the download format string, e.g. 42 becomes "42%",
        // and disable the item so it cannot be tapped mid-download.
        String strPro = String.valueOf(value) + "%";
        String downloadTxt = String.format(mContext.getString(R.string.y4_menu_top_view_download), strPro);
        downloadText.setText(downloadTxt);
        downloading = true;
        setDownloadMenuEnable(false);
    }

    /**
     * 重置书架按钮
     */
    public void resetShelfMenuItem() {
        addShelfMenuItem(null, true);
    }

    /**
     * 设置滚动状态时title显示的文本
     *
     * @param text 标题文本
     */
    public void setScrollTitle(String text) {
        AppLog.debug(TAG, " setScrollTitle = " + text);
        setContentCenterVisible(false);
        setTitleMode(1);
        setTitleTextSize(0, mContext.getResources().getDimensionPixelSize(R.dimen.chapter_source_textsize));
        setTitle(text);
        // Tapping the scroll title calls the listener's onReadingResumed.
        setTitleOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReadingResumed();
            }
        });
    }


    /**
     * 添加新的添加到书架的按钮，用于显示在顶部工具栏
     */
    public void addToShelfMenuItem() {
        if (toShelfMenuItem == null) {
            final View customMenu = LayoutInflater.from(mContext).inflate(R.layout.view_setting_to_shelf, null);
            toShelfIcon = customMenu.findViewById(R.id.icon_to_shelf);
            toShelfText = customMenu.findViewById(R.id.text_to_shelf);

            // Uses menuIdShelf, so a tap goes to the same onReadingStopped branch as the plain
            // shelf item, and addShelfMenuItem removes this item before re-adding its own.
            toShelfMenuItem = new MenuItem(mContext, menuIdShelf, customMenu);
            toShelfMenuItem.setHighlighted(true).setResId(R.id.y4_read_setting_shelf);
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.icon_settings_to_shelf, null);
            toShelfIcon.setImageDrawable(drawable);
            DynamicAttrs.setSrcStateList(mContext, toShelfIcon, R.drawable.icon_settings_to_shelf, R.color.read_cc1_color_selector);
            addMenuItem(toShelfMenuItem);
            setOverflowMenuTopGap(0);
        } else {
            addMenuItemIfAbsent(toShelfMenuItem);
        }
    }

    /**
     * Looks up by id rather than by instance, so any item sharing the id counts as present.
     */
    private void addMenuItemIfAbsent(MenuItem item) {
        if (findMenuItemById(item.getItemId()) == null) {
            addMenuItem(item);
        }
    }

    @Override
    public void onClick(MenuItem menuItem) {
        // Only non-empty actions are tracked, so settings and member taps run their callback
        // without an analytics event.
        String action = "";
        switch (menuItem.getItemId()) {
            case menuIdShelf:
                action = "menu_cl_book_shelf";
                listener.onReadingStopped();
                break;
            case menuIdSettings:
                action = "";
                listener.onReadingStarted();
                break;
            case menuIdDetail:
                action = "menu_cl_book_detail";
                listener.onReadingFinished();
                break;
            case menuIdMember:
                action = "";
                openMemberPage();
                break;
            case menuIdDownload:
                action = "download_entry_clk";
                // The download callback is handed to PermissionRequester as a Runnable rather than
                // called directly on tap.
                PermissionRequester.requestPermissions(mContext, new Runnable() {
                    @Override
                    public void run() {
                        listener.onReadingPaused();
                    }
                }, false);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(action)) {
            String bookId = listener.getBookId();
            TrackerManager.CtrlEvent event = new TrackerManager.CtrlEvent();
            event.setPageId("page_read").setActionId(action)
                    .putParam("book_id", bookId).prepare();
            // For download taps the event records whether the item was enabled, which is false
            // while progress from 1 to 98 is shown.
            if (TextUtils.equals(action, "download_entry_clk") && downloadMenuItem != null) {
                event.putParam("state", downloadMenuItem.isEnabled() ? "enable" : "disable");
            }
            // Book detail taps also tag the event's spm middle and tail and mark it to update the
            // next page.
            if (TextUtils.equals(action, "menu_cl_book_detail")) {
                event.setSpmMiddle("menu")
                        .setSpmTail("book_detail")
                        .setUpdateNextPage(true);
            }
            if (TextUtils.equals(action, "the_menu_to_add_shelf_button_clk")) {
                event.putParam("menu_pos", getReadPosition());
            }

            TrackerManager.getInstance().track(event);
        }
    }

    /**
     * Builds extra parameters with the page tag and, when a listener exists, the book id; a JSON
     * failure only prints the stack trace and the page still launches. The context is cast to
     * Activity, so the view has to be created with an Activity context.
     */
    private void openMemberPage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from_tag", "page_read");
            if (listener != null) {
                jsonObject.put("book_id", listener.getBookId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MemberHomeLauncher.launch((Activity) mContext, "bookContentAd",
                        jsonObject, null);
    }

    private String getReadPosition() {
        String readPosition = null;
        if (listener != null) {
            readPosition = listener.getReadPosition();
        }
        return readPosition;
    }

    /**
     * top view里面是否有到书架的item
     */
    public boolean isShelfItemShowing() {
        // True only when the plain shelf item exists and is highlighted; the add-to-shelf item is
        // not considered.
        return shelfMenuItem != null && shelfMenuItem.isHighlighted();
    }

    public boolean isPendingItemShowing() {
        return pendingMenuItem != null && pendingMenuItem.isHighlighted();
    }

    public void refreshTopBar() {
        // Delegates to clearMenu; cached item fields and moreMenuAdded stay set, so later add
        // calls reuse the cached items and addMoreMenuView returns early.
        clearMenu();
    }

    public void setDownloadMenuEnable(boolean enable) {
        if (downloadMenuItem != null) {
            downloadMenuItem.setEnabled(enable);
        }
    }

    public boolean isDownloadMenuEnabled() {
        return downloadMenuItem.isEnabled();
    }

    public void onDownloadFinished() {
        // The done state is shown only when the listener reports all chapters downloaded; the
        // listener must be set.
        if (listener.isAllChaptersDownloaded()) {
            updateDownloadState(true);
        }
    }
}
