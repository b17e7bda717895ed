/*
 * Hosts the home bookshelf tab: it builds a BookShelfLayout, wraps it for edit mode, styles the
 * action bar, and passes lifecycle, key, menu and event-bus callbacks to the layout. Bookmark-sync
 * and download listeners are registered in onCreate, and the event bus and skin listener in
 * createView; onDestroy removes them all. Events that arrive while the state is not resumed only
 * set flags, which the next onResume consumes. Operation data is loaded on a worker thread,
 * followed by a UI-thread book update check, 500 ms after the first draw and again on every
 * resume.
 */
package com.norveza.activity.home;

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

import com.bravadex.android.scroll.ScrollHelper;
import com.bravadex.android.talent.baseact.systembar.SystemBarTintManager;
import com.bravadex.android.skin.listener.SkinChangeListener;
import com.bravadex.android.utils.event.Subscribe;
import com.bravadex.android.utils.event.bus.EventBusHelper;
import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.LogUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskContext;
import com.bravadex.android.utils.task.TaskManager;
import com.norveza.activity.ActivityLayoutHelper;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.BookShelfMenuManager;
import com.norveza.activity.bookshelf.EditStateWrapper;
import com.norveza.activity.bookshelf.HomeDownloadStateListenerImpl;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.activity.bookshelf.model.BookMarkSyncManager;
import com.norveza.activity.bookshelf.model.BookShelfEvent;
import com.norveza.activity.bookshelf.ui.BookShelfLayout;
import com.norveza.android.AppConfig;
import com.norveza.android.INoProguard;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.ActionBarInterface;
import com.norveza.android.ui.menu.ActionBarMenuItem;
import com.norveza.android.utils.StringUtils;
import com.norveza.android.utils.event.EnableRefreshAccountEvent;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.model.download.DownloadManager;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.operation.manager.OperationManager;
import com.norveza.operation.beans.BookShelfRecommendData;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.operation.beans.HomeBookShelfBean;
import com.norveza.operation.event.OperateEvent;
import com.norveza.payment.monthly.MonthlyPayResultEvent;
import com.norveza.skin.manager.SkinHelper;
import com.norveza.skin.manager.SkinUtils;
import com.norveza.y4.download.core.ReadDownloadManager;

import java.util.List;

/**
 * 首页书架：状态
 */
public class HomeBookShelfState extends com.norveza.app.ActionBarState implements SkinChangeListener, INoProguard {
    private static final String TAG = "HomeBookShelfState";

    private static final boolean DEBUG = AppConfig.DEBUG;

    private BookShelfLayout mBookShelfLayout;// 界面类
    private MainActivity mMainActivity;

    private boolean mNeedRefreshAccountPage = false;//是否需要刷新账户页面
    /**
     * Set by a BookShelfEvent with needUpdateMerge. updateMergeIfNeed clears it and starts the
     * async task, either at once when resumed or on the next onResume.
     */
    private boolean mNeedUpdateMerge = false;//是否需要刷新书架数据
    /**
     * Starts true so the first onResume calls refreshEditState once; markRefreshOperate sets it
     * again later.
     */
    private boolean mNeedRefreshOperate = true;
    /**
     * One-shot flag set through setNeedScrollTopWhenResumed and cleared by the next onResume,
     * which scrolls the shelf to the top.
     */
    private boolean mNeedAutoScrollTop = false;

    private EditStateWrapper mEditStateWrapper;// 编辑包装类
    private BookShelfMenuManager mMenuManager;

    /**
     * One instance is registered with both DownloadManager and ReadDownloadManager; it gets its
     * context in onCreate and its layout in onCreateView.
     */
    private final HomeDownloadStateListenerImpl mDownloadStateListener = new HomeDownloadStateListenerImpl();
    /**
     * Kept as a field so the same instance can be removed from BookMarkSyncManager in onDestroy.
     */
    private final SyncBookMarksListener mSyncBookMarksLinstener = new SyncBookMarksListener();

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        mDownloadStateListener.setContext(getContext());

        BookMarkSyncManager.getInstance().addSyncListener(mSyncBookMarksLinstener);
        DownloadManager.getInstance().registerListener(mDownloadStateListener);
        ReadDownloadManager.getInstance().registerListener(mDownloadStateListener);

        mMenuManager = new BookShelfMenuManager(getActivity());
        mEditStateWrapper = new EditStateWrapper(getContext(), this);
        // Bottom tabs are disabled only while the bookshelf tab is current. mMainActivity is
        // assigned in createView, so this listener depends on createView having run before any
        // edit-mode change.
        mEditStateWrapper.setEditStateListener(new EditStateWrapper.EditStateListener() {
            @Override
            public void onEditModeChanged(boolean isEdit) {
                //进入编辑模式，则底部导航不可点击
                if (TextUtils.equals(mMainActivity.getCurrentTabTag(), "tag_bookshelf")) {
                    mMainActivity.setTabsEnabled(!isEdit);
                }
            }
        });
    }

    @Override
    protected View createView(ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so events reach this state only while its
        // view exists.
        EventBusHelper.register(this);

        setRootViewContentDescription("书架Tab根View");
        setActionBarMode(ActionBarInterface.ActionBarMode.HOVER);

        View view = super.createView(container, savedInstanceState);
        // The wrapped view, not the bare layout, is returned as the state's view, so the edit-mode
        // UI sits around the shelf.
        view = mEditStateWrapper.wrapView(view, container);// 包装layout的状态
        initActionbar();
        SkinHelper.registerListener(this);
        mMainActivity = (MainActivity) getActivity();
        // mBookShelfLayout is assigned only in onCreateView, so it must already exist when
        // bindLayout is called here.
        mBookShelfLayout.bindLayout(mEditStateWrapper, mMenuManager, getBdActionBar());
        // One-shot pre-draw hook: it removes itself before scheduling notifyUIReady, and returning
        // false cancels this first draw pass.
        mBookShelfLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBookShelfLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                notifyUIReady();
                return false;
            }
        });
        return view;
    }

    /**
     * 初始化actionBar
     */
    private void initActionbar() {
        ActionBar bar = getBdActionBar();
        if (bar != null) {
            // Worked example: status bar 24px at density 2 gives top padding 24+16=40. With an
            // action_bar_height of 96px, actionBarHeight is 136, the main bar becomes 152 with
            // 16px bottom padding, and the edit bar becomes 136.
            int actionBarTopPadding = getActionBarTopPadding(getContext());
            int dip2px = DisplayUtils.dip2px(getContext(), 8);
            int actionBarHeight = (int) getResources().getDimension(R.dimen.action_bar_height) + actionBarTopPadding;

            ViewGroup.LayoutParams layoutParams = bar.getLayoutParams();
            // The height is changed only for margin params; the padding below is applied either
            // way.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).height = actionBarHeight + dip2px;
                bar.setLayoutParams(layoutParams);
            }

            bar.setPadding(0, actionBarTopPadding, 0, dip2px);
            bar.setBottomLineVisibility(View.GONE);
            /**
             * 1.隐藏标题
             * 2.隐藏返回键
             * 3.设置白色背景
             * 4.初始化左边显示bookshelf_title
             */
            bar.setTitle(null);
            bar.setLeftBackArrowVisibility(View.GONE);
            bar.setTitleColor(com.bravadex.android.skin.resource.SkinResources.getColor(R.color.c1));
            bar.setBackgroundColor(Color.WHITE);
            bar.setLeftSecondViewVisibility(View.VISIBLE);
            TextView left = bar.getLeftSecondView();
            left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
            left.setPaintFlags(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            int tiltleLeftPadding = DisplayUtils.dip2px(getContext(), 8);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) left.getLayoutParams();
            marginLayoutParams.leftMargin = tiltleLeftPadding;
            left.setText(R.string.bookshelf_title);
            left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bookshelf_actionbar_icon, 0);
            left.setCompoundDrawablePadding(DisplayUtils.dip2px(getContext(), 4));

            // The edit bar gets the same height and top padding as the main bar but no extra
            // bottom space, plus 8dp side padding.
            ActionBar editActionBar = mEditStateWrapper.getEditActionBar();
            ViewGroup.MarginLayoutParams editActionBarParams = (ViewGroup.MarginLayoutParams) editActionBar.getLayoutParams();
            editActionBarParams.height = actionBarHeight;
            editActionBar.setPadding(tiltleLeftPadding, actionBarTopPadding, tiltleLeftPadding, 0);
        }
    }

    public void setLeftTitle(String title) {
        ActionBar bar = getBdActionBar();
        // Does nothing when there is no action bar.
        if (bar != null) {
            bar.setLeftSecondViewTitle(title);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is handed to the menu manager and the download listener here, the two
        // collaborators that need it before events arrive.
        mBookShelfLayout = new BookShelfLayout(getContext());
        mMenuManager.setBookShelfLayout(mBookShelfLayout);
        mDownloadStateListener.setBookShelfLayout(mBookShelfLayout);
        return mBookShelfLayout;
    }

    private void notifyUIReady() {
        // Waits 500 ms after the first draw before starting the background load.
        mBookShelfLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DEBUG)
                    LogUtils.i(TAG, "HomeBookShelfState.notifyUIReady(),  the ui is ready.");
                startAsyncTask();
            }
        }, 500);
    }

    @Override
    public void onCreateOptionsMenuItems(ActionBar actionBar) {
        super.onCreateOptionsMenuItems(actionBar);
        mMenuManager.createMenuItems(actionBar);
    }

    @Override
    public void onOptionsMenuItemSelected(ActionBarMenuItem item) {
        super.onOptionsMenuItemSelected(item);
        // Tells the menu manager whether the bookshelf tab is the one showing.
        mMenuManager.onMenuItemSelected(item,isCurrentTabSelected());
    }

    private boolean isCurrentTabSelected() {
        Activity activity = getActivity();
        // True whenever the host is not a HomeTabHostActivity; otherwise true only when its
        // current tab tag is "tag_bookshelf".
        return !(activity instanceof HomeTabHostActivity) ||
                TextUtils.equals("tag_bookshelf", ((HomeTabHostActivity) activity).getCurrentTabTag());
    }

    @Override
    public View onCreateContextActionBar() {
        //编辑模式下的actionBar，使用默认
        return mEditStateWrapper.wrapContextActionBar(getDefaultContextActionBar());
    }

    @Override
    public void onContextActionBarVisibleChanged(boolean visible) {
        mEditStateWrapper.setContextActionBarVisible(visible);
        super.onContextActionBarVisibleChanged(visible);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The edit wrapper gets keys first; if it consumes one, the base class never sees it.
        if (mEditStateWrapper.onKeyDown(keyCode, event))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mEditStateWrapper.onKeyUp(keyCode, event))
            return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onTabClicked() {
        super.onTabClicked();
        ScrollHelper.scrollToTop(getRootContainer());
    }

    @Override
    public void onThemeUpdate() {
        // Clears any pending shelf scroll before the status bar is restyled for the new skin.
        mBookShelfLayout.clearPendingScroll();
        refreshTintMode();
    }

    /**
     * 刷新状态栏样式
     */
    private void refreshTintMode() {
        //状态栏字体颜色随主题切换变化
        setStatusBarTintMode(SkinUtils.isNightMode() ? SystemBarTintManager.StatusBarMode.LIGHT : SystemBarTintManager.StatusBarMode.DARK);
        // Night mode gives LIGHT status-bar content and day mode DARK, always over a transparent
        // bar color.
        setStatusBarTintColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected String getCurrentUTSpm() {
        return PageUtConstants.PAGE_BOOKSHELF_SPM;
    }

    @Override
    public void onUtWithProperty(StatisticsManager.UtProperties ut) {
        super.onUtWithProperty(ut);
        // Builds "id:type" pairs joined by "-". For bookmarks 12/A and 34/B the loop yields
        // "12:A-34:B-" and the deleteCharAt drops the trailing dash. A null or empty list adds no
        // property.
        List<BookMarkInfo> all = BookMarkStore.getInstance().getAllBookMarks();
        if ((all != null) && (all.isEmpty() == false)) {
            StringBuilder sb = new StringBuilder();
            for (BookMarkInfo item : all) {
                sb.append(item.getBookId());
                sb.append(":");
                sb.append(item.getBookTypeString());
                sb.append("-");
            }
            sb.deleteCharAt(sb.length() - 1);
            ut.addProperty("book_list", sb.toString());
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
        super.onResume();

        mBookShelfLayout.onResume();

        // Every resume reloads operation data; updateMergeIfNeed may start a second run when its
        // flag is set.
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

        // Unregisters every listener from onCreate and createView before the layout is destroyed,
        // so no late callback reaches a destroyed layout.
        EventBusHelper.unregister(this);
        SkinHelper.unregisterListener(this);
        BookMarkSyncManager.getInstance().removeSyncListener(mSyncBookMarksLinstener);
        DownloadManager.getInstance().unregisterListener(mDownloadStateListener);
        ReadDownloadManager.getInstance().unregisterListener(mDownloadStateListener);

        mBookShelfLayout.onDestroy();
    }

    @Override
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        super.onStateResult(requestCode, resultCode, data);
        mBookShelfLayout.onStateResult(requestCode, resultCode, data);
    }

    private void updateMergeIfNeed() {
        if (mNeedUpdateMerge) {
            mNeedUpdateMerge = false;
            startAsyncTask();
        }
    }

    @Subscribe
    public void onEventMainThread(MonthlyPayResultEvent event) {
        // Only a successful payment reaches the layout, re-sent as a BookShelfEvent with
        // monthlyPayChanged set.
        if (event.isSuccess()) {
            BookShelfEvent bookShelfEvent = new BookShelfEvent();
            bookShelfEvent.monthlyPayChanged = true;
            mBookShelfLayout.onEventMainThread(bookShelfEvent);
        }
    }

    @Subscribe
    public void onEventMainThread(BookShelfEvent event) {
        // The layout always sees the event; the merge and operate work is deferred through flags
        // when the state is not resumed.
        mBookShelfLayout.onEventMainThread(event);

        if (event.needUpdateMerge) {
            mNeedUpdateMerge = true;
            if (isResumed()) {
                updateMergeIfNeed();
            }
        }

        if (event.refreshOperate) {
            markRefreshOperate();
        }
    }

    @Subscribe
    public void onEventMainThread(EnableRefreshAccountEvent event) {
        mNeedRefreshAccountPage = true;
        markRefreshOperate();
    }

    @Subscribe
    public void onEventMainThread(OperateEvent event) {
        // handleMergeResponse ignores a null bean, but the operate refresh is still marked.
        handleMergeResponse(event.homeBookShelfBean);
        markRefreshOperate();
    }

    private void markRefreshOperate() {
        mNeedRefreshOperate = true;
        // When not resumed, the flag waits for onResume, so refreshEditState runs once however
        // many events came in.
        if (isResumed()) {
            refreshOperateIfNeed();
        }
    }

    private void refreshOperateIfNeed() {
        if (mNeedRefreshOperate) {
            mNeedRefreshOperate = false;
            mBookShelfLayout.refreshEditState();
        }
    }

    private void startAsyncTask() {
        // A new TaskManager is created on each call; its tasks run in order, loading operation
        // data on a worker thread and then calling checkBookUpdate(0) on the UI thread.
        TaskManager taskManager = new TaskManager(StringUtils.buildThreadName("home_bookshelf_async_task"));
        taskManager.addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext taskContext) {
                OperationManager.INSTANCE.loadOperationData();
                return taskContext;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskContext onExecute(TaskContext taskContext) {
                mBookShelfLayout.checkBookUpdate(0);
                return taskContext;
            }
        }).execute();
    }

    /**
     * 处理运营策略信息
     *
     * @param info
     */
    private void handleMergeResponse(final HomeBookShelfBean info) {
        if (mBookShelfLayout == null || info == null) {
            return;
        }

        //Banner
        List<GenerAndBannerInfo> bannerList = OperationManager.INSTANCE.getBannerInfos();
        mBookShelfLayout.setBanners(bannerList);

        //推荐
        final BookShelfRecommendData bookShelfRecommendData = info.getBookShelfRecommendData();
        if (bookShelfRecommendData != null) {
            mBookShelfLayout.updateRecommend(bookShelfRecommendData);
        }
    }

    public static int getActionBarTopPadding(Context context) {
        // Status bar height plus 8dp; initActionbar uses it for both the main and edit bars.
        return ActivityLayoutHelper.getStatusBarHeight() + DisplayUtils.dip2px(context, 8);
    }

    @Override
    protected String getCurrentUTName() {
        return "page_book_shelf";
    }

    private class SyncBookMarksListener implements BookMarkSyncManager.BookMarkSyncListener {

        @Override
        public void onSyncResult(final boolean isSuccess, final List<BookMarkInfo> newValue, final int syncSize) {
            // Sync results are forwarded on the UI thread. The null check covers results that
            // arrive after onCreate registers this listener but before onCreateView builds the
            // layout.
            StringUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (DEBUG) {
                        LogUtils.i(TAG, "HomeBookShelfState.onResult(), sync bookmark finish,  isSuccess = " + isSuccess
                                + ", syncSize = " + syncSize);
                    }
                    if (mBookShelfLayout != null) {
                        mBookShelfLayout.onSyncFinished(isSuccess, newValue, syncSize);
                    }
                }
            });
        }
    }
}
