/*
 * Runs the bookshelf tab. onCreate registers sync and download listeners and builds the menu and
 * edit bar, onCreateView builds the BookShelfLayout, and createView wires the layout, action bar
 * and event bus together. After the first pre-draw, a 500 ms delay starts a task that requests
 * operation data on a worker thread and then syncs bookmarks on the UI thread. Event bus events
 * and sync callbacks are forwarded to the layout. Two dirty flags, mNeedUpdateMerge and
 * mNeedRefreshOperate, postpone work until the state is resumed, and onResume drains them.
 * Everything registered is removed in onDestroy.
 */
package com.norveza.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bravadex.android.scroll.ScrollUtils;
import com.bravadex.android.skin.core.SkinThemeManager;
import com.bravadex.android.skin.observer.ISkinView;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBus;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.activity.SystemBarHelper;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.menu.MenuItem;
import com.norveza.analytics.TrackerManager;
import com.norveza.app.AbsBaseTabState;
import com.norveza.bookshelf.HomeDownloadStateListenerImpl;
import com.norveza.bookshelf.actionbar.BookshelfActionBarMenu;
import com.norveza.bookshelf.bookmark.edit.BookmarkEditBar;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.container.BookShelfLayout;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.BookDownloadManager;
import com.norveza.operation.beans.BookShelfRecommendData;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.operation.beans.HomeBookShelfBean;
import com.norveza.operation.event.OperateEvent;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.payment.monthly.MonthlyPayResultEvent;
import com.norveza.skin.intent.SkinChangeUtil;
import com.norveza.skin.intent.SkinConfigUtil;
import com.norveza.support.global.app.AppConfig;
import com.norveza.y4.d.download.ReaderDownloadManager;

import java.util.List;

public class HomeBookShelfState extends AbsBaseTabState implements ISkinView {

    private static final String TAG = "HomeBookShelfState";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String INTENT_CHECK_BOOK_UPDATE = "checkBookMarkChapterUpdate";

    private BookshelfActionBarMenu mMenuManager;
    private BookmarkEditBar mBookshelfEditHelper;
    private BookShelfLayout mBookShelfLayout;
    private MainActivity mMainActivity;
    private boolean mNeedRefreshAccountPage = false;

    private boolean mNeedUpdateMerge = false;
    /**
     * Starts true, so the first onResume calls onShelfVisible even if no event has arrived.
     */
    private boolean mNeedRefreshOperate = true;

    /**
     * A one-shot request: setNeedScrollTopWhenResumed sets it, and the next onResume clears it and
     * scrolls the layout.
     */
    private boolean mNeedAutoScrollTop = false;

    /**
     * One instance is registered with both BookDownloadManager and ReaderDownloadManager. It gets
     * its context in onCreate and its layout in onCreateView.
     */
    private final HomeDownloadStateListenerImpl mDownloadStateListener = new HomeDownloadStateListenerImpl();
    private final SyncBookMarksListener mSyncBookMarksLinstener = new SyncBookMarksListener();

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle savedFragmentState) {
        super.onCreate(savedInstanceState, savedFragmentState);

        // 注册下载状态监听器
        mDownloadStateListener.setContext(getContext());
        // These three registrations are matched by removals in onDestroy, so any listener added
        // here needs a matching removal there.
        BookmarkSyncManager.getInstance().addListener(mSyncBookMarksLinstener);
        BookDownloadManager.getInstance().addDownloadListener(mDownloadStateListener);
        ReaderDownloadManager.getInstance().addListener(mDownloadStateListener);
        mMenuManager = new BookshelfActionBarMenu(getActivity());
        mBookshelfEditHelper = new BookmarkEditBar(getContext(), this);
        mBookshelfEditHelper.addListener(new BookmarkEditBar.EmptyEditListener() {
            @Override
            public void onEditModeChanged(boolean enter) {
                // Hides the tab bar while edit mode is on, but only when the bookshelf tab is the
                // current one. This uses mMainActivity, which is assigned in createView.
                if (TextUtils.equals(mMainActivity.getCurrentTabTag(), "tag_bookshelf")) {
                    mMainActivity.setTabBarVisible(!enter);
                }
            }
        });
    }

    private void handleIntentAction() {
        // When the tab parameter is true, the layout is asked to run a scroll refresh. This runs
        // at the end of createView, after the layout has been initialised.
        boolean shouldCheckUpdate = MainActivity.getBooleanTabParam(getActivity(), INTENT_CHECK_BOOK_UPDATE);
        if (shouldCheckUpdate) {
            mBookShelfLayout.requestScrollRefresh();
        }
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        // Paired with EventBus.unregister in onDestroy. The @Subscribe methods below depend on
        // this registration.
        EventBus.register(this);
        setRootViewContentDescription("书架Tab根View");
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);
        View rootView = super.createView(container, savedInstanceState);
        // The edit bar wraps the root view, and its container is what createView returns, not
        // rootView itself.
        ViewGroup contentView = mBookshelfEditHelper.createView(rootView, container);
        initActionbar();

        // 注册刷新书架背景
        SkinChangeUtil.registerSkinListener(this);

        // Casts without a check, so the host activity must be a MainActivity.
        mMainActivity = (MainActivity) getActivity();
        // mBookShelfLayout must be set by this point, and onCreateView is the only place that
        // assigns it.
        mBookShelfLayout.init(mBookshelfEditHelper, mMenuManager, getBdActionBar());
        mBookShelfLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so notifyUIReady runs only on the first pre-draw.
                // Returning false cancels that one drawing pass.
                mBookShelfLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                notifyUIReady();
                return false;
            }
        });

        handleIntentAction();
        return contentView;
    }

    private void initActionbar() {
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            int statusHeight = getActionBarTopPadding(getContext());
            int bottomPadding = DisplayUtils.dip2px(getContext(), 8f);
            // Example: with a 24 px status bar and 8dp equal to 16 px, statusHeight is 24 + 16 =
            // 40. If action_bar_height is 96 px, actionbarHeight is 136 and the bar height below
            // becomes 136 + 16 = 152.
            int actionbarHeight = (int) getResources().getDimension(R.dimen.action_bar_height) + statusHeight;
            ViewGroup.LayoutParams slp = actionBar.getLayoutParams();
            if (slp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) slp).height = actionbarHeight + bottomPadding;
                actionBar.setLayoutParams(slp);
            }

            // The top padding equal to statusHeight pushes the bar's contents below the status bar
            // area that its height now includes.
            actionBar.setPadding(0, statusHeight, 0, bottomPadding);
            actionBar.setBottomLineVisibility(View.GONE);
            actionBar.setTitle(null);
            actionBar.setLeftBackArrowVisibility(View.GONE);
            actionBar.setTitleColor(Color.WHITE);
            actionBar.setBackgroundColorResId(R.color.head_green);

            // 左侧按钮，实际是标题.
            actionBar.setLeftSecondViewVisibility(View.VISIBLE);
            // The left second view acts as the page title: 21.33dp, anti-aliased, fake-bold, and
            // indented by 8dp.
            TextView leftView = actionBar.getLeftSecondView();
            leftView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.33f);
            leftView.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            int leftViewPadding = DisplayUtils.dip2px(getContext(), 8f);
            ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) leftView.getLayoutParams();
            llp.leftMargin = leftViewPadding; // 与上方布局标题对齐
            leftView.setText(R.string.bookshelf_title);
            leftView.setCompoundDrawablePadding(DisplayUtils.dip2px(getContext(), 4f));

            ActionBar editActionBar = mBookshelfEditHelper.getActionBar();
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) editActionBar.getLayoutParams();
            // The edit-mode action bar gets the same total height as the main bar before it is
            // attached to the edit helper.
            layoutParams.height = actionbarHeight + bottomPadding;

            mBookshelfEditHelper.attachActionBar(editActionBar);
        }
    }

    public void setLeftTitle(String title) {
        // Does nothing when there is no action bar.
        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setLeftSecondViewTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The layout is created here and handed to the menu manager and the download listener.
        // Both were created in onCreate, so onCreate must run first.
        mBookShelfLayout = new BookShelfLayout(getContext());
        mMenuManager.setBookShelfLayout(mBookShelfLayout);
        mDownloadStateListener.setBookShelfLayout(mBookShelfLayout);
        return mBookShelfLayout;
    }

    private void notifyUIReady() {
        // Waits 500 ms after the first pre-draw before starting the async task. onResume also
        // starts the task, so the request can run more than once.
        mBookShelfLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) {
                    LogUtils.i(TAG, "HomeBookShelfState.notifyUIReady(),  the ui is ready.");
                }

                startAsyncTask();
            }
        }, 500L);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionbar) {
        super.onCreateOptionsMenuItems(actionbar);
        mMenuManager.setupActionBar(actionbar);
    }

    @Override
    public void onOptionsMenuItemSelected(MenuItem item) {
        super.onOptionsMenuItemSelected(item);
        // The menu manager is told whether the bookshelf tab is the current one, which
        // isCurrentTabSelected works out.
        mMenuManager.onMenuItemClicked(item, isCurrentTabSelected());
    }

    private boolean isCurrentTabSelected() {
        Activity activity = getActivity();
        // Defaults to true, so a host that is not a HomeTabHostActivity always counts as selected.
        boolean isSelected = true;
        if (activity instanceof HomeTabHostActivity) {
            HomeTabHostActivity tabHostActivity = (HomeTabHostActivity) activity;
            String curTab = tabHostActivity.getCurrentTabTag();
            isSelected = TextUtils.equals("tag_bookshelf", curTab);
        }

        return isSelected;
    }

    @Override
    public View onCreateContextActionBar() {
        // The context action bar comes from the edit helper, which wraps the default context bar.
        return mBookshelfEditHelper.attachActionBar(getDefaultContextActionBar());
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
        // Edit mode follows the context action bar's visibility, and is updated before the
        // superclass is notified.
        mBookshelfEditHelper.setEditable(visible);
        super.onContextActionBarVisibleChanged(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The edit bar sees each key first, and a key it consumes never reaches the superclass.
        if (mBookshelfEditHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mBookshelfEditHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTabClicked() {
        super.onTabClicked();

        // 滚动到顶部
        View rootView = getRootContainer();
        ScrollUtils.scrollToTop(rootView);
    }

    @Override
    public void onThemeUpdate() {
        // Runs on a skin change. It flushes the layout's pending refresh, reapplies the status bar
        // tint, and sets the title back to white.
        mBookShelfLayout.flushPendingRefresh();
        refreshTintMode();

        ActionBar actionBar = getBdActionBar();
        if (actionBar != null) {
            actionBar.setTitleColor(Color.WHITE);
        }
    }

    private void refreshTintMode() {
        // Night mode selects the LIGHT status bar mode and any other mode selects DARK. The tint
        // colour itself is transparent.
        setStatusBarTintMode(SkinConfigUtil.isNightModeEnabled() ? SystemBarTintManager.StatusBarMode.LIGHT : SystemBarTintManager.StatusBarMode.DARK);
        setStatusBarTintColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onUtWithProperty(TrackerManager.PageEvent event) {
        super.onUtWithProperty(event);
        List<BookMarkInfo> bookMarks = BookMarkInfoManager.getInstance().getBookMarkList();
        // Skipped when the list is null or empty, so deleteCharAt never runs on an empty builder.
        if (bookMarks != null && !bookMarks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (BookMarkInfo markInfo : bookMarks) {
                sb.append(markInfo.getBookId());
                sb.append(":");
                sb.append(markInfo.getBookTypeString());
                sb.append("-");
            }
            // Removes the trailing dash. For example, book 12 of type A and book 34 of type B give
            // "12:A-34:B-", which becomes "12:A-34:B".
            sb.deleteCharAt(sb.length() - 1);
            event.putParam("book_list", sb.toString());//书籍ID及分类，-分隔
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mBookShelfLayout.onPause();
    }

    public void setNeedScrollTopWhenResumed() {
        mNeedAutoScrollTop = true;
    }

    @Override
    public void onResume() {
        // The order is: resume the layout, start the task, drain the merge flag, drain the operate
        // flag, run the one-shot scroll, then retint.
        super.onResume();
        mBookShelfLayout.onResume();
        startAsyncTask();
        updateMergeIfNeed();
        refreshOperateIfNeed();
        if (mNeedAutoScrollTop) {
            mNeedAutoScrollTop = false;
            mBookShelfLayout.scrollToTop();
        }
        refreshTintMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registrations made in onCreate and createView, then lets the layout release
        // its own resources last.
        EventBus.unregister(this);
        SkinThemeManager.getInstance().unregisterObserver(this);
        BookmarkSyncManager.getInstance().removeListener(mSyncBookMarksLinstener);
        BookDownloadManager.getInstance().removeDownloadListener(mDownloadStateListener);
        ReaderDownloadManager.getInstance().removeListener(mDownloadStateListener);

        mBookShelfLayout.onDestroy();
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        // Results are passed on to the layout after the superclass has seen them.
        mBookShelfLayout.onStateResult(requestCode, resultCode, data);
    }

    /**
     * Receives bookmark sync results and hands them to the layout on the UI thread.
     */
    private class SyncBookMarksListener implements BookmarkSyncManager.SyncListener {

        @Override
        public void onSyncFinished(final boolean isSuccess, final List<BookMarkInfo> bookMarks, final int syncSize) {
            // The callback is moved onto the UI thread before the layout is touched.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        LogUtils.i(TAG, "HomeBookShelfState.onResult(), sync bookmark finish,  isSuccess = " + isSuccess + ", "
                                + "syncSize = " + syncSize);
                    }

                    // The listener is registered in onCreate, but the layout only exists after
                    // onCreateView, so a sync can finish while it is still null.
                    if (mBookShelfLayout != null) {
                        mBookShelfLayout.onSyncFinished(isSuccess, bookMarks, syncSize);
                    }
                }
            });
        }
    }

    private void updateMergeIfNeed() {
        // The flag is cleared before the task starts, so each shelfRefreshed event triggers at
        // most one extra task.
        if (mNeedUpdateMerge) {
            mNeedUpdateMerge = false;
            startAsyncTask();
        }
    }

    @Subscribe
    public void onEventMainThread(MonthlyPayResultEvent event) {
        // A successful monthly payment is turned into a bookListChanged BookshelfEvent, so the
        // layout reloads its books. A failed payment is ignored.
        if (event.isSuccess()) {
            BookshelfEvent bookshelfEvent = new BookshelfEvent();
            bookshelfEvent.bookListChanged = true;
            mBookShelfLayout.onEventMainThread(bookshelfEvent);
        }
    }

    @Subscribe
    public void onEventMainThread(BookshelfEvent bookshelfEvent) {
        // The layout always handles the event first. The flags below then defer the merge and
        // operate refreshes until the state is resumed.
        mBookShelfLayout.onEventMainThread(bookshelfEvent);
        if (bookshelfEvent.shelfRefreshed) {
            mNeedUpdateMerge = true;
            if (isResumed()) {
                updateMergeIfNeed();
            }
        }
        if (bookshelfEvent.refreshOperate) {
            markRefreshOperate();
        }
    }

    @Subscribe
    public void onEventMainThread(EnableRefreshAccountEvent event) {
        // Sets the account flag and asks for an operate refresh through the same dirty-flag path
        // as the other events.
        mNeedRefreshAccountPage = true;
        markRefreshOperate();
    }

    @Subscribe
    public void onEventMainThread(OperateEvent operateEvent) {
        // Applies the banner and recommendation data from the response, then asks for an operate
        // refresh.
        handleMergeResponse(operateEvent.homeBookShelfBean);
        markRefreshOperate();
    }

    private void markRefreshOperate() {
        // Sets the flag and drains it at once if the state is resumed. Otherwise the next onResume
        // drains it.
        mNeedRefreshOperate = true;
        if (isResumed()) {
            refreshOperateIfNeed();
        }
    }

    private void refreshOperateIfNeed() {
        if (mNeedRefreshOperate) {
            mNeedRefreshOperate = false;
            mBookShelfLayout.onShelfVisible();
        }
    }

    private void startAsyncTask() {
        // A new TaskManager is built on each call. Its first task sends the operation request on a
        // worker thread, and its second task syncs local bookmarks on the UI thread. Both tasks
        // pass the TaskResult through unchanged.
        TaskManager taskManager = new TaskManager(CommonUtils.addThreadPrefix("home_bookshelf_async_task")).addTask(
                new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult tr) {
                        // 发送请求
                        HomeOperationPresenter.INSTANCE.noDialogFullyRequest();
                        return tr;
                    }
                }

        ).addTask(
                new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult tr) {
                        //同步本地书签
                        mBookShelfLayout.syncBookmarks(0);
                        return tr;
                    }
                }
        );
        taskManager.execute();
    }

    private void handleMergeResponse(HomeBookShelfBean rsp) {
        // Does nothing if the layout has not been created yet or the response is null.
        if (mBookShelfLayout == null || rsp == null) {
            return;
        }
        // The banners come from HomeOperationPresenter.INSTANCE rather than from rsp, and are
        // pushed to the layout every time a non-null response arrives.
        List<GenerAndBannerInfo> adInfos = HomeOperationPresenter.INSTANCE.getAdInfos();
        mBookShelfLayout.onBannerLoaded(adInfos);
        BookShelfRecommendData recommendBook = rsp.getBookShelfRecommendData();
        if (recommendBook != null) {
            mBookShelfLayout.updateRecommendBooks(recommendBook);
        }
    }

    /**
     * 获取ActionBar所占用的空间的高
     */
    public static int getActionBarTopPadding(Context ctx) {
        // The status bar height plus 8dp. initActionbar adds the action bar dimension and another
        // 8dp on top of this.
        return SystemBarHelper.getStatusBarHeight() + DisplayUtils.dip2px(ctx, 8f);
    }

    @Override
    protected String getCurrentUTName() {
        // The same string is used both as the page name here and as the spm value below.
        return "page_book_shelf";
    }

    @Override
    protected String getCurrentUTSpm() {
        return "page_book_shelf";
    }
}
