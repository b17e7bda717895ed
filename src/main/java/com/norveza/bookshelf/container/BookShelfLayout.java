/*
 * Hosts the bookshelf screen: a pull-to-refresh RecyclerView whose VirtualLayoutManager and
 * DelegateAdapter stack a head card, an optional login prompt, the book list and an add-book
 * entry, under a header that a background cover tracks as it scrolls. init must run before
 * anything else because it creates the views, the single-thread executor and the adapters that
 * later calls use. Pull-down, bus events, sync callbacks, privilege checks and onResume lead to
 * refreshData, which refreshes the head card, shows or hides the login prompt and reloads the book
 * list. Edit mode belongs to BookmarkEditBar; this layout reacts to its callbacks by changing
 * selection, the edit toolbar and the delete dialog.
 */
package com.norveza.bookshelf.container;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.a.h;
import com.alibaba.android.vlayout.a.j;
import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountUtil;
import com.norveza.ad.MonthlyPayChecker;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.bookshelf.actionbar.BookshelfActionBarMenu;
import com.norveza.bookshelf.biz.bookmark.BookmarkAddAdapter;
import com.norveza.bookshelf.biz.bookmark.BookmarkAdapter;
import com.norveza.bookshelf.biz.bookmark.HeadOpCardAdapter;
import com.norveza.bookshelf.biz.bookmark.LoginCardAdapter;
import com.norveza.bookshelf.biz.headopcard.HeadOpCardManager;
import com.norveza.bookshelf.biz.network.HeadCardApi;
import com.norveza.bookshelf.biz.bean.headcard.HeadCardRootBean;
import com.norveza.bookshelf.bookmark.BookMarkListItem;
import com.norveza.bookshelf.bookmark.adapter.BookMarkAdapter;
import com.norveza.bookshelf.bookmark.edit.BookmarkEditBar;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.bookshelf.bookmark.model.BookmarkFinishListener;
import com.norveza.bookshelf.bookmark.model.BookshelfEvent;
import com.norveza.bookshelf.bookmark.sync.BookmarkSyncManager;
import com.norveza.bookshelf.container.pullrefresh.PullToRefreshBookShelfView;
import com.norveza.bookshelf.util2.BookShelfCityLocator;
import com.norveza.bookshelf.util2.BookShelfStatistics;
import com.norveza.common.CommonConstants;
import com.norveza.common.bookmark.BookmarkCloudManager;
import com.norveza.common.bookmark.bean.BookmarkUpdateItem;
import com.norveza.common.utils.FeedbackUrlUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.home.MainActivity;
import com.norveza.operation.beans.BookShelfRecommendData;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.operation.home.HomeOperationPresenter;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.MyTask;
import com.norveza.user.LoginManager;
import com.norveza.y4.common.contants.BookErrorType;
import com.norveza.y4.common.contants.ReaderErrorMessages;
import com.norveza.y4.pay.BookPayInfo;
import com.norveza.y4.pay.ReadPayListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registered as an edit-bar listener in init, so edit-mode, select-all and delete callbacks arrive
 * here; a finished privilege check only reloads the shelf through refreshData.
 */
public class BookShelfLayout
        extends FrameLayout
        implements BookmarkEditBar.EditListener,
        ReadPayListener.PrivilegeCheckCallback {

    private static final boolean DEBUG = AppConfig.DEBUG;
    /**
     * Set in init only when logged out, otherwise created lazily by updateLoginTipAdapter;
     * whenever it is shown it sits at index 1 of adapterList, right after the head card.
     */
    com.norveza.bookshelf.biz.bookmark.LoginCardAdapter loginTipAdapter;
    private com.norveza.bookshelf.container.pullrefresh.PullToRefreshBookShelfView pullRefreshView;
    private com.norveza.android.ui.recyclerview.SQRecyclerView recyclerView;
    /**
     * Stays null until initPullRefresh runs, and initAdapters passes it to the DelegateAdapter, so
     * init must call initPullRefresh first.
     */
    private VirtualLayoutManager layoutManager = null;
    private BookShelfFooterLayout footerLayout;
    private BookShelfHeaderLayout headerLayout;
    private BookshelfActionBarMenu shelfController;
    /**
     * Used by the pull-scroll listener registered earlier in initPullRefresh; the assignment
     * happens later in the same method, before any scroll event can arrive.
     */
    private ShelfActionBarController pullScrollHandler;
    private BookmarkEditBar mBookshelfEditHelper;
    private ActionBar mActionBar;
    private View background;
    private View backgroundCover;
    /**
     * Set by markPendingRefresh and cleared by flushPendingRefresh, which onResume and the
     * sync-state event call.
     */
    private boolean needsPendingRefresh;
    /**
     * A single worker, so reloadBookList requests run in the order they were submitted; it is shut
     * down in onDestroy, after which reloadBookList does nothing.
     */
    private ExecutorService mExecutorService;
    private MainActivity mMainActivity;
    com.norveza.bookshelf.biz.bookmark.HeadOpCardAdapter headCardAdapter;
    /**
     * The RecyclerView's only adapter; it draws each sub-adapter in the order of adapterList.
     */
    private com.alibaba.android.vlayout.DelegateAdapter delegateAdapter;
    com.norveza.bookshelf.biz.bookmark.BookmarkAdapter bookAdapter;
    private BookMarkAdapter bookmarkAdapter;
    /**
     * List order is display order: head card at 0, login prompt at 1 when present, then the book
     * list and the add-book entry.
     */
    final List<com.alibaba.android.vlayout.DelegateAdapter.Adapter> adapterList = new LinkedList<>();
    /**
     * True between onPause and onResume; while it is true markPendingRefresh only records the flag
     * and does not flush.
     */
    private boolean paused = false;
    /**
     * Passed to saveBookMarksAndNotify when deleting; createDeleteDialogView resets it to false
     * each time and hides the checkbox, so the shown flow deletes with false.
     */
    private boolean deleteFilesChecked = false;
    /**
     * Holds at most one pending scroll-to-top action at a time; the scroll listener cancels it
     * when scrolling goes idle.
     */
    private final ScrollToTopRunnable scrollToTopAction = new ScrollToTopRunnable();
    /**
     * Set when the account changes and consumed once by presetBooksIfNeeded on the next onResume.
     */
    private boolean needPreset = false;
    /**
     * Starts at -1 so the first global-layout pass can never match a real height and remove the
     * listener too early.
     */
    private int lastHeaderHeight = -1;

    public BookShelfLayout(Context context) {
        super(context);
    }

    public BookShelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only sets the flag and forwards to the header; pending refreshes stay queued until onResume.
     */
    public void onPause() {
        paused = true;
        if (headerLayout != null) {
            headerLayout.onPause();
        }
    }

    /**
     * Order matters: the flag clears first so refresh work is no longer deferred, then the action
     * bar is redrawn, queued work is flushed, pull is enabled or disabled, and data, footer and
     * one-shot presets are reloaded.
     */
    public void onResume() {
        paused = false;
        if (headerLayout != null) {
            headerLayout.onResume();
        }

        if (pullScrollHandler != null) {
            pullScrollHandler.refreshActionBar();
        }
        flushPendingRefresh();
        updatePullRefreshState(isEditing());
        refreshData();
        updateFooter();
        presetBooksIfNeeded();
    }

    /**
     * Needs init to have run, since mExecutorService is dereferenced; clearing the selection first
     * resets the edit toolbar while mMainActivity is still set.
     */
    public void onDestroy() {
        BookMarkInfoManager.getInstance().clearCache();
        HeadOpCardManager.getInstance().resetRefreshTime();
        applyEditState(false);
        mMainActivity = null;
        mExecutorService.shutdown();
    }

    /**
     * Field assignments must come before initPullRefresh, which uses mActionBar and
     * mBookshelfEditHelper; the context must be a MainActivity or the cast throws
     * ClassCastException.
     */
    public void init(BookmarkEditBar helper, BookshelfActionBarMenu bookshelfActionBarMenu, ActionBar actionBar) {
        LayoutInflater.from(getContext()).inflate(R.layout.bookshelf_fragment_container, this);
        setBackgroundColor(Color.WHITE);

        mBookshelfEditHelper = helper;
        shelfController = bookshelfActionBarMenu;
        mActionBar = actionBar;

        mMainActivity = (MainActivity) getContext();
        mExecutorService = Executors.newSingleThreadExecutor();
        mBookshelfEditHelper.addListener(this);

        // initPullRefresh creates recyclerView and layoutManager, initAdapters needs both, and
        // reloadBookAdapter then fills the book adapter from the cached bookmark list.
        initPullRefresh();
        initAdapters();
        reloadBookAdapter();
    }

    /**
     * Wires the pull view, header, scroll controller and layout manager; the header is added
     * before the controller is built because the controller constructor takes headerLayout.
     */
    private void initPullRefresh() {
        pullRefreshView = findViewById(R.id.home_bookshelf_pulltorefresh_layout);
        recyclerView = (SQRecyclerView) pullRefreshView.getRefreshableView();

        background = findViewById(R.id.bookshelf_background);
        background.setVisibility(VISIBLE);
        backgroundCover = findViewById(R.id.bookshelf_background_cover);
        backgroundCover.setVisibility(VISIBLE);

        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<SQRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
                // A pull-down starts the network sync; the spinner is closed later by
                // showRefreshResult, either straight away when offline or from onBookmarkSynced.
                refreshFromNetwork();
                BookShelfStatistics.getInstance().reportRefreshClick();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
            }
        });

        pullRefreshView.setOnPullScrollChangedListener(new PullToRefreshBase.PullScrollListener() {
            @Override
            public void onPullScrolled(int l, int t, int oldl, int oldt) {
                pullScrollHandler.onPullScrolled(l, t, oldl, oldt);
                // Each pull offset change moves the background cover so it stays under the
                // header's bottom edge.
                updateBackgroundOffset();
            }
        });

        // Registered before the header exists; the listener tolerates a null headerLayout, and the
        // header height is tracked once it is added.
        addLayoutListener();

        addHeaderView();

        // The subclass hooks offset changes so list scrolling, not just pulling, also moves the
        // background cover.
        pullScrollHandler = new ShelfActionBarController(recyclerView, headerLayout, mActionBar, mBookshelfEditHelper.getActionBar()) {
            @Override
            public void onPullScrolled(int l, int t, int oldl, int oldt) {
                super.onPullScrolled(l, t, oldl, oldt);
            }

            @Override
            protected void onOffsetChanged(int offset, int height) {
                super.onOffsetChanged(offset, height);
                updateBackgroundOffset();
            }
        };

        recyclerView.addOnScrollListener(new ScrollListenerWrapper(pullScrollHandler) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动结束
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToTopAction.cancel();
                    BookShelfStatistics.getInstance().reportSlideClick();
                }
            }
        });

        // The pull limit is twice the dimension; for example a 60 px dimension allows 120 px of
        // pull.
        int pitchLength = getResources().getDimensionPixelSize(R.dimen.bookshelf_pull_max_offset) * 2;
        pullRefreshView.setMaxPullOffset(pitchLength);

        bookmarkAdapter = new BookMarkAdapter(getContext());

        layoutManager = new VirtualLayoutManager(mMainActivity);
        recyclerView.setLayoutManager(layoutManager);

        // A private pool caps recycled views of view type 0 at 20 for this list.
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        viewPool.setMaxRecycledViews(0, 20);

        // Copies the action bar height into the existing layout params' top margin so the list
        // starts below the bar; the new value applies on the next layout pass.
        adjustHeaderMargin();
        adjustHeaderMargin();

    }

    /**
     * The order of the add calls sets the vertical order of the sections, and setAdapters hands
     * over the list that updateLoginTipAdapter later edits by index.
     */
    private void initAdapters() {
        delegateAdapter = new com.alibaba.android.vlayout.DelegateAdapter(layoutManager,
                false);
        recyclerView.setAdapter(delegateAdapter);

        // head card
        addHeadCardAdapter();
        // login tip
        addLoginTipAdapter();

        addBookAdapter();

        addRecommendAdapter();

        delegateAdapter.setAdapters(adapterList);
    }

    private void addHeadCardAdapter() {
        j singleLayoutHelper = new j();
        headCardAdapter = new com.norveza.bookshelf.biz.bookmark.HeadOpCardAdapter(mMainActivity, singleLayoutHelper);
        headCardAdapter.setBookShelfLayout(this);
        adapterList.add(headCardAdapter);
    }

    /**
     * Adding only when logged out puts the prompt at index 1, which is the same slot
     * updateLoginTipAdapter uses.
     */
    private void addLoginTipAdapter() {
        if (!LoginManager.isLogin()) {
            j loginTipLayoutHelper = new j();
            loginTipAdapter = new com.norveza.bookshelf.biz.bookmark.LoginCardAdapter(mMainActivity, loginTipLayoutHelper);
            adapterList.add(loginTipAdapter);
        }
    }

    private void addBookAdapter() {
        List<BookMarkInfo> datas = new ArrayList<>();
        // books
        h linearLayoutHelper = new h();
        // The item count passed in comes from an empty list, so it is 0; real rows arrive when
        // reloadBookAdapter or refreshBookAdapter calls setData.
        bookAdapter = new com.norveza.bookshelf.biz.bookmark.BookmarkAdapter(mMainActivity, linearLayoutHelper, datas.size());
        bookAdapter.setBookShelfLayout(this);
        adapterList.add(bookAdapter);
    }

    private void addRecommendAdapter() {
        j bookAddLayoutHelper = new j();
        // Created with an item count of 1 and not kept in a field, so it is reachable only through
        // adapterList.
        com.norveza.bookshelf.biz.bookmark.BookmarkAddAdapter bookAddAdapter = new com.norveza.bookshelf.biz.bookmark.BookmarkAddAdapter(mMainActivity, bookAddLayoutHelper, 1);
        bookAddAdapter.setBookShelfLayout(this);
        adapterList.add(bookAddAdapter);
    }

    /**
     * Does nothing while editing, and shows the empty-shelf message if init has not built the book
     * adapter or header; otherwise it scrolls to the top and then calls scrollHeaderBack on the
     * pull view.
     */
    private void scrollToTopAndRefresh() {
        if (isEditing()) {
            return;
        }
        if (isLayoutNotReady()) {
            showMsg(getString(R.string.book_shelf_empty));
            return;
        }
        scrollToTopAction.schedule(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.scrollHeaderBack(true, 0L);
            }
        });
    }

    /**
     * Writes into the existing params object and does not request a layout itself.
     */
    private void adjustHeaderMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pullRefreshView.getLayoutParams();
        params.topMargin = mActionBar.getLayoutParams().height;
    }

    /**
     * Returns early only when the layout is not ready and not editing. When online it syncs
     * bookmarks with showDialog 1 so onBookmarkSynced ends the pull spinner, resets the operation
     * refresh interval and forces head-card mode 1; when offline it goes straight to the
     * no-network result.
     */
    private void refreshFromNetwork() {

        if (isLayoutNotReady() && !isEditing()) {
            return;
        }
        if (NetworkUtils.isNetworkConnected()) {
            syncBookmarks(1);
            HomeOperationPresenter.INSTANCE.resetRefreshInterval();
            HomeOperationPresenter.INSTANCE.bookShelfRefresh();
            refreshHeadCard(1);
            BookmarkSyncManager.getInstance().syncIfLoggedIn();
        } else {
            showRefreshResult(null, true);
        }
    }

    /**
     * When offline it re-shows the cached root bean, even if that is null. When online it fetches
     * only if HeadOpCardManager.shouldRefresh accepts the mode, which is 0 from refreshData and 1
     * from a pull-down. The fetch runs on a worker thread, stores the result in the manager, then
     * redraws on the UI thread.
     */
    private void refreshHeadCard(int mode) {
        if (!NetworkUtils.isNetworkConnected()) {
            if (headCardAdapter != null) {
                headCardAdapter.setHeadCardData(HeadOpCardManager.getInstance().getRootBean());
                headCardAdapter.notifyDataSetChanged();
            }
            return;
        }

        if (!HeadOpCardManager.shouldRefresh(mode)) {
            return;
        }

        new TaskManager("bookshelf_refresh_head_card")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        HeadCardApi api = new HeadCardApi();
                        Map<String, String> params = new HashMap<>(16);
                        if (AppConfig.DEBUG) {
                            // Debug builds add clientTimestamp in whole seconds; for example
                            // 1234567 ms becomes 1234.
                            params.put("params", "{\"resources\":{  \"LiteNewShelfCardBook\":{},   \"LiteNewShelfCardSign\":{\"clientTimestamp\":" + System.currentTimeMillis() / 1000 + "}}}");
                        } else {
                            params.put("params", "{\"resources\":{  \"LiteNewShelfCardBook\":{},   \"LiteNewShelfCardSign\":{}}}");
                        }
                        api.setParams(params);
                        HeadCardRootBean rootBean = (HeadCardRootBean) (api.getNetData().getResult());
                        // Stores whatever getNetData returned, including a null result;
                        // updateHeadCard then skips redrawing when the stored bean is null.
                        HeadOpCardManager.getInstance().update(rootBean);
                        return result;
                    }
                }).next(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                updateHeadCard();
                return result;
            }
        }).execute();
    }

    /**
     * Keeps adapterList and delegateAdapter in step: it removes the prompt when logged in and
     * inserts it at index 1 when logged out, and resets the RecyclerView adapter only when
     * something changed. Any Throwable is printed and ignored, so a failed update leaves the
     * current sections in place.
     */
    private void updateLoginTipAdapter() {
        try {
            boolean changed = false;
            if (loginTipAdapter == null) {
                j loginTipLayoutHelper = new j();
                loginTipAdapter = new com.norveza.bookshelf.biz.bookmark.LoginCardAdapter(mMainActivity, loginTipLayoutHelper);
            }

            if (LoginManager.isLogin()) {
                if (adapterList.contains(loginTipAdapter)) {
                    adapterList.remove(loginTipAdapter);
                    delegateAdapter.removeAdapter(loginTipAdapter);
                    changed = true;
                }
            } else {
                if (!adapterList.contains(loginTipAdapter)) {
                    adapterList.add(1, loginTipAdapter);
                    delegateAdapter.addAdapter(1, loginTipAdapter);
                    changed = true;
                }
            }
            if (changed) {
                recyclerView.setAdapter(delegateAdapter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pull-to-refresh is allowed only when the book adapter and header exist and the shelf is not
     * in edit mode.
     */
    private void updatePullRefreshState(boolean isEditing) {
        if (isLayoutNotReady() || isEditing) {
            pullRefreshView.setPullRefreshEnabled(false);
        } else {
            pullRefreshView.setPullRefreshEnabled(true);
        }
    }

    /**
     * The result text appears 800 ms after the call and the spinner closes at 1200 ms, so the
     * message shows for about 400 ms. With an empty message and no network error, only the close
     * happens.
     */
    private void showRefreshResult(final String msg, final boolean networkError) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(msg)) {
                    pullRefreshView.setPullRefreshSuccess(msg);
                } else if (networkError) {
                    pullRefreshView.setPullRefreshNoNetWork(null);
                }
            }
        }, 800);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.onPullDownRefreshComplete();
            }
        }, 1200);
    }

    private void addHeaderView() {
        headerLayout = new BookShelfHeaderLayout(getContext());
        recyclerView.addHeaderView(headerLayout);
    }

    /**
     * On a worker thread it loads the current user's delete-flagged bookmarks so
     * addRecommendBookMarks can be given them with the recommendation data; the shelf is then
     * reloaded on the UI thread.
     */
    public void updateRecommendBooks(final BookShelfRecommendData recommendData) {
        new TaskManager("updateRecommendBook")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        String curUserId = AccountUtil.getCurrentUserId();
                        List<BookMarkInfo> deleteBookList = BookMarkInfoManager.getInstance().getFlagDeleteList(curUserId);
                        BookMarkInfoManager.getInstance().addRecommendBookMarks(recommendData, deleteBookList);
                        return null;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        refreshData();
                        return null;
                    }
                }).execute();
    }

    /**
     * An empty title becomes a fixed feedback title; otherwise the code is appended, for example
     * title "Load failed" with code "E12" gives "Load failed(E12)". Confirm opens the help
     * feedback page and cancel just closes.
     */
    private void showFeedbackDialog(String title, String key, String errorCode) {
        if (TextUtils.isEmpty(title)) {
            title = "意见反馈";
        } else {
            title += "(" + errorCode + ")";
        }
        new SqAlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(key)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FeedbackUrlUtils.openHelpFeedback(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show2();
    }

    /**
     * 用于书架删除dialog上面的 checkbox view
     */
    private View createDeleteDialogView(String delMessage) {
        // Inflated fresh for every dialog; the flag is reset to false and the checkbox is hidden,
        // so a choice from an earlier dialog never carries over.
        View delDialogView = View.inflate(getActivity(), R.layout.view_dialog_bottom_bookshelf_del, null);
        final CheckBox checkBox = delDialogView.findViewById(
                R.id.view_dialog_bottom_bookshelf_sel_checkbox);
        TextView disMessage2 = delDialogView.findViewById(R.id.del_dialog_disInfo);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deleteFilesChecked = checkBox.isChecked();
            }
        });
        deleteFilesChecked = false;
        disMessage2.setText(delMessage);
        checkBox.setChecked(deleteFilesChecked);
        checkBox.setVisibility(View.GONE);
        return delDialogView;
    }

    @Override
    public void onSelectAllChanged(boolean isSelectAll) {
        applyEditState(isSelectAll);
    }

    @Override
    public void onDeleteClicked() {
        // Checks only bookAdapter, which initAdapters always creates, so this needs init to have
        // run; with nothing selected it only shows a toast.
        if (bookAdapter.getSelectedItems().size() > 0) {
            showDeleteDialog(null,
                    getString(R.string.main_dialog_delete_books_message));
        } else {
            ToastHelper.showShortToast(mMainActivity.getString(R.string.read_history_addbookself_empty_tips));
        }

    }

    /**
     * Returns without a dialog if the activity is gone or finishing. On confirm, the selection is
     * reported before deleteSelectedBooks reads and removes it, then the action bar is hidden. On
     * dismiss, the selection is cleared only if edit mode has already ended.
     */
    private void showDeleteDialog(String title, String message) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View delDialogView = createDeleteDialogView(message);
        new SqAlertDialog.Builder(getActivity())
                .setTitle(title).setTitleViewVisible(!TextUtils.isEmpty(title))
                .setContentView2(delDialogView).setButtonOrder(-1)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportDeletedBooks();
                        deleteSelectedBooks();
                        mBookshelfEditHelper.hideContextActionBar();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isEditing()) {
                            if (bookAdapter != null) {
                                bookAdapter.selectAll(false);
                            } else {
                                if (bookmarkAdapter != null) {
                                    bookmarkAdapter.selectAll(false);
                                }
                            }
                        }
                    }
                }).show2();
    }

    /**
     * Builds "id:type" pairs joined by '-', for example books A (type x) and B (type y) give
     * "A:x-B:y"; the trailing '-' is removed, and an empty selection reports an empty builder.
     */
    private void reportDeletedBooks() {
        List<BookMarkInfo> books = new ArrayList<>();
        if (bookAdapter != null) {
            books = bookAdapter.getSelectedItems();
        } else if (bookmarkAdapter != null) {
            books = bookmarkAdapter.getSelectedBooks();
        }

        StringBuilder bids = new StringBuilder();
        if (books != null && !books.isEmpty()) {
            for (BookMarkInfo info : books) {
                bids.append(info.getBookId()).append(":").append(info.getBookTypeString()).append("-");
            }
            bids.deleteCharAt(bids.length() - 1);
        }

        BookShelfStatistics.getInstance().reportDeleteClick(bids);
    }

    private void showSyncToast(final String message) {
        if (isEditing()) {
            return;
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        }, 1000);
    }

    private void showToast(String message) {
        ToastHelper.showShortToast(message);
    }

    /**
     * The callback may arrive on another thread, so it is posted to the view's UI thread before
     * handling. Passing showDialog == 1 tells the cloud manager this is a user-started refresh.
     */
    public void syncBookmarks(final int showDialog) {
        BookmarkCloudManager.getInstance().refreshShelf(getContext(),
                new BookmarkCloudManager.RefreshCallback() {

                    @Override
                    public void onRefresh(boolean fromServer, final int result, final List<BookmarkUpdateItem> updateItems) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                onBookmarkSynced(result, showDialog, updateItems);
                            }
                        });
                    }

                }, showDialog == 1);

    }

    private void onSyncComplete() {
    }

    /**
     * 检查vip特权回调
     */
    @Override
    public void checkPrivilegeOnFinish(BookPayInfo info) {
        // A finished privilege check reloads the shelf so any changed book state shows up.
        refreshData();
    }

    /**
     * 检查vip特权失败
     */
    @Override
    public void checkPrivilegeFailed() {
    }

    private void getPrivilegeInfoWithoutNetwork() {

    }

    /**
     * Does nothing without a footer. When monthly pay is enabled the footer's onRelease is called;
     * otherwise the footer is cleared and hidden and the bookmark adapter is redrawn.
     */
    private void updateFooter() {
        if (footerLayout == null) {
            return;
        }
        if (MonthlyPayChecker.isMonthlyPayEnabled()) {
            footerLayout.onRelease();
        } else {
            footerLayout.clearAndHide();
            if (bookmarkAdapter != null) {
                bookmarkAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Queues the reload on the single worker, which immediately posts refreshBookAdapter back to
     * the UI thread, so overlapping reloads run in submission order. After onDestroy shuts the
     * executor down, calls return instead of throwing RejectedExecutionException.
     */
    private void reloadBookList() {
        if (mExecutorService.isShutdown()) {
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshBookAdapter();
                    }
                });
            }
        });
    }

    /**
     * Head card uses mode 0, the non-forced path, unlike the pull-down which uses 1.
     */
    public void refreshData() {
        refreshHeadCard(0);
        updateLoginTipAdapter();
        reloadBookList();
    }


    /**
     * Uses bookAdapter when it exists and falls back to bookmarkAdapter, then always redraws the
     * toolbar from the new selection.
     */
    private void applyEditState(boolean isSelectAll) {
        if (bookAdapter != null) {
            bookAdapter.selectAll(isSelectAll);
        } else if (bookmarkAdapter != null) {
            bookmarkAdapter.selectAll(isSelectAll);
        }
        updateEditToolbar();
    }

    @Override
    public void onEditModeChanged(boolean isEdit) {

        // Entering edit mode hides the background and header, and leaving shows them again and
        // clears the selection; both paths reload the list so rows redraw in the right mode, and
        // pull-to-refresh is turned off while editing.
        headerLayout.setHeaderVisible(isEdit);

        if (bookmarkAdapter != null) {
            bookmarkAdapter.setEditMode(isEdit);
        }
        if (isEdit) {
            background.setVisibility(GONE);
            headerLayout.setVisibility(GONE);
            updateEditToolbar();
            reloadBookList();
        } else {
            background.setVisibility(VISIBLE);
            headerLayout.setVisibility(VISIBLE);
            applyEditState(false);
            reloadBookList();
        }
        updatePullRefreshState(isEdit);
    }

    public void onBookmarkChecked(int total, BookMarkInfo bookmark) {
        if (isEditing()) {
            updateEditToolbar();
        }
    }

    /**
     * Returns false when the shelf is empty, already editing, or a pull refresh is running; only
     * the first case shows a message.
     */
    public boolean enterEditMode() {
        if (isBookListEmpty()) {
            showMsg(getString(R.string.book_shelf_empty));
            return false;
        }
        if (!isEditing() && !pullRefreshView.isHeaderRefreshing()) {
            mBookshelfEditHelper.showContextActionBar();
            return true;
        }
        return false;
    }

    /**
     * A long press tries to enter edit mode; the toolbar is updated and the press reported even if
     * entering was refused.
     */
    public void onBookmarkSelected(int selectedCount, BookMarkInfo bookmark) {
        enterEditMode();
        updateEditToolbar();
        BookShelfStatistics.getInstance().reportBookLongPressClick(bookmark);
    }

    /**
     * Copies the selection into a new list before the background task so later adapter changes
     * cannot alter what gets deleted. The loading dialog stays up until the save finishes; then
     * the cache is reloaded for the current user and, on the UI thread, the dialog is closed, the
     * list reloaded and a success message shown. If the activity is finishing by then, all of that
     * is skipped.
     */
    private void deleteSelectedBooks() {
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        loadingDialog.setContent(getString(R.string.main_book_deleting));

        List<BookMarkInfo> selectedBookMarkList = new ArrayList<>();
        if (bookAdapter != null) {
            selectedBookMarkList = bookAdapter.getSelectedItems();
        } else if (bookmarkAdapter != null) {
            selectedBookMarkList = bookmarkAdapter.getSelectedBooks();
        }
        final List<BookMarkInfo> selectedBooks = new ArrayList<>();
        boolean hasDeletedAD = false;
        for (BookMarkInfo bookInfo : selectedBookMarkList) {
            selectedBooks.add(bookInfo);
            if (!hasDeletedAD && bookInfo.getBookType() == 13) {
                hasDeletedAD = true;
            }
        }

        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                final BookMarkInfoManager manager = BookMarkInfoManager.getInstance();
                List<BookMarkInfo> deleteBooks = selectedBooks;
                manager.saveBookMarksAndNotify(deleteBooks, deleteFilesChecked, new BookmarkFinishListener() {
                    @Override
                    public void onFinish() {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        for (int i = 0, size = selectedBooks.size(); i < size; ++i) {
                            List<BookMarkInfo> cache = BookMarkInfoManager.getInstance().getBookMarkList();
                            if (cache != null && !cache.isEmpty()) {
                            }
                        }
                        String userId = AccountUtil.getCurrentUserId();
                        BookMarkInfoManager.getInstance().reloadCache(userId);
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    AppLog.errorTrace(BookShelfLayout.class.getSimpleName(), e);
                                }
                                reloadBookList();
                                showMsg("删除成功");
                            }
                        });
                    }
                });
            }
        }, true);
    }

    /**
     * The count comes only from bookAdapter; for example 3 of 5 selected gives "not all selected",
     * a green delete label and a count of 3. With no data, 0 == 0 marks everything selected, and
     * with no selection the label is gray. Delete stays enabled either way.
     */
    private void updateEditToolbar() {
        boolean isAllSelected = false;
        int selectCount = 0;
        if (bookAdapter != null) {
            selectCount = bookAdapter.getSelectedItems().size();
            isAllSelected = selectCount == bookAdapter.getData().size();
        }

        mBookshelfEditHelper.setAllSelected(isAllSelected);
        mBookshelfEditHelper.setDeleteEnabled(true);
        int deleteTextColor = selectCount > 0 ?
                mMainActivity.getResources().getColor(R.color.common_green) :
                mMainActivity.getResources().getColor(R.color.common_text_gray);
        mBookshelfEditHelper.setDeleteTextColor(deleteTextColor);
        mBookshelfEditHelper.setDeleteText(getResources()
                .getString(R.string.bookshelf_edit_delete_selected_text, selectCount));

    }

    private boolean isActivityFinished() {
        return mMainActivity == null || mMainActivity.isFinishing();
    }

    /**
     * An SDK init error opens the feedback dialog. Any other error preselects the matching book
     * and offers to delete it. bookErrorType indexes both errorMessages arrays, so it
     * must lie within both arrays.
     */
    private void handleReadError(String filePath, String bookId, int bookErrorType) {
        // Nothing is handled on an empty shelf, so a read error on the last book shows no dialog.
        if (isBookListEmpty()) {
            return;
        }
        if (bookErrorType == BookErrorType.TYPE_SDKINIT_ERROR.ordinal()) {
            showFeedbackDialog(ReaderErrorMessages.errorMessages[bookErrorType], CommonConstants.errorMessages[bookErrorType], BookErrorType.TYPE_SDKINIT_ERROR.getCode());
        } else {
            // The position comes from bookmarkAdapter's list, and the item is then read from that
            // same list.
            int index = findBookPosition(bookId, filePath);
            if (index >= 0) {
                BookMarkListItem item = (BookMarkListItem) bookmarkAdapter.getLists().get(index);
                if (item.getType() == 1) {
                    BookMarkInfo book = (BookMarkInfo) item.getData();
                    bookmarkAdapter.addSelected(book);
                    // A progress below 1 in magnitude is set to -1; for example 0.5 or -0.3
                    // becomes -1, while 1.5 is kept.
                    if (Math.abs(book.getPercent()) < 1) {
                        book.setPercent(-1);
                    }
                    showDeleteDialog(ReaderErrorMessages.errorMessages[bookErrorType], CommonConstants.errorMessages[bookErrorType]);
                }
            }
        }
    }

    /**
     * Returns the first row whose item type is 1 and whose book id or file path matches; either
     * key may be null, and null keys never match. It returns -1 on an empty shelf or when nothing
     * matches.
     */
    private int findBookPosition(String bookId, String filePath) {
        if (!isBookListEmpty()) {
            int count = bookmarkAdapter.getItemCount();
            for (int i = 0; i < count; i++) {
                BookMarkListItem item = (BookMarkListItem) bookmarkAdapter.getLists().get(i);
                if (item != null && item.getType() == 1) {
                    BookMarkInfo book = (BookMarkInfo) item.getData();
                    if ((bookId != null && bookId.equals(book.getBookId()))
                            || (filePath != null && filePath.equals(book.getFilePath()))) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public boolean isEditing() {
        // Edit state lives only in the edit bar, so this layout keeps no copy that could drift out
        // of sync.
        return mBookshelfEditHelper.isEditable();
    }

    private boolean isLayoutNotReady() {
        // True until init has built both the book adapter and the header; pull, refresh and
        // scroll-to-top check it.
        return bookAdapter == null || headerLayout == null;
    }

    private boolean isBookListEmpty() {
        // Either adapter holding at least one book counts as non-empty.
        return !((bookAdapter != null && bookAdapter.getData().size() > 0) || (bookmarkAdapter != null && bookmarkAdapter.getBookCount() > 0));
    }

    /**
     * Only the intent extras are used; a missing error type defaults to 0, which handleReadError
     * compares against the SDK-init ordinal.
     */
    public void onStateResult(int resultCode, int requestCode, Intent data) {
        if (data != null) {
            String filePath = data.getStringExtra("filepath");
            String bookId = data.getStringExtra("bookid");
            int bookErrorType = data.getIntExtra("bookErrorType", 0);
            if (DEBUG) {
                AppLog.debug("BookShelfLayout", "BookShelfLayout.onStateResult(), bookId = " + bookId + ", errorType = " + bookErrorType + ",  filePath = " + filePath);
            }
            handleReadError(filePath, bookId, bookErrorType);
        }
    }

    /**
     * Runs at most once per account change, because the flag is cleared before any check. If the
     * shelf already holds non-recommended bookmarks it stops; otherwise it syncs on a worker
     * thread and reloads.
     */
    private void presetBooksIfNeeded() {
        if (!needPreset) {
            return;
        }
        needPreset = false;

        boolean hasBook = BookMarkInfoManager.getInstance().hasNonRecommendBookMarks();
        if (DEBUG) {
            AppLog.info("BookShelfLayout", "presetBooksIfNeed: hasBook " + hasBook);
        }
        if (hasBook) {
            return;
        }

        new TaskManager("bookshelf_preset_books")
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        BookMarkInfoManager.getInstance().syncBookMarksIfNeeded();
                        return result;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult result) {
                        refreshData();
                        return result;
                    }
                }).execute();
    }

    /**
     * The flags are checked in a fixed order and only the first true one is handled; for example
     * an event with both exitEditMode and bookListChanged only leaves edit mode.
     */
    public void onEventMainThread(BookshelfEvent bookShelfEvent) {
        if (DEBUG) {
            AppLog.debug("BookShelfLayout", "BookShelfLayout.onEventMainThread(), bookShelfEvent = " + bookShelfEvent);
        }

        if (bookShelfEvent.checkBookMarkChapterUpdate) {
            requestScrollRefresh();
        } else if (bookShelfEvent.exitEditMode) {
            mBookshelfEditHelper.hideContextActionBar();
        } else if (bookShelfEvent.updateBookMarkByBid) {
            if (!TextUtils.isEmpty(bookShelfEvent.bookId) && bookmarkAdapter != null) {
                // Replaces a single row from the manager's record, using the event's book id and
                // read type, without reloading the whole list.
                bookmarkAdapter.updateBookMark(BookMarkInfoManager.getInstance().getBookMarkInfo2(bookShelfEvent.bookId, bookShelfEvent.getReadType()));
            }
        } else if (bookShelfEvent.accountChanged) {
            // Only marks the preset; the work happens on the next onResume through
            // presetBooksIfNeeded.
            needPreset = true;
            shelfController.restorePendingItem();
        } else if (bookShelfEvent.recommendBook || bookShelfEvent.scrollEndBook || bookShelfEvent.editStateChanged) {
            refreshData();
        } else if (bookShelfEvent.bookListChanged) {
            markPendingRefresh();
        } else if (bookShelfEvent.syncStateChanged) {
            flushPendingRefresh();
        }

    }

    /**
     * The activity is checked again before the toast because refreshData runs first; for example
     * needRefresh with newBookCount 2 reloads and then toasts a count of 2 one second later,
     * unless editing.
     */
    public void onSyncFinished(boolean needRefresh, List<BookMarkInfo> syncBooks, final int newBookCount) {
        if (isActivityFinished()) {
            return;
        }
        if (needRefresh) {
            // 刷新书架列表
            refreshData();
        }
        if (needRefresh && newBookCount > 0 && !isActivityFinished()) {
            showSyncToast(getString(R.string.sync_success_num_text, newBookCount));
        }
        BookShelfCityLocator.refreshCityInfo();
    }

    /**
     * Does nothing once the activity is gone. It reloads when result is 3 and counts update items
     * whose type is "1". showDialog 1 closes the pull spinner, showDialog 0 toasts the count when
     * above zero, and any other value stops after the reload.
     */
    private void onBookmarkSynced(int result, int showDialog, List<BookmarkUpdateItem> updateItems) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (result == 3) {
            refreshData();
        }

        int updateBooks = 0;
        if (updateItems != null) {
            for (int i = 0; i < updateItems.size(); ++i) {
                if ("1".equals(updateItems.get(i).getUpdateType())) {
                    ++updateBooks;
                }
            }
        }

        if (showDialog == 1) {
            showRefreshResult(null, false);
        } else if (showDialog == 0) {
            if (updateBooks > 0) {
                ToastHelper.showShortToast(getString(R.string.checkmarkupdate_success, updateBooks));
            }
            onSyncComplete();
        }
    }

    public void onShelfVisible() {
    }

    public void onBannerLoaded(List<GenerAndBannerInfo> generAndBannerList) {
    }

    public void requestScrollRefresh() {
        scrollToTopAndRefresh();
    }

    /**
     * Skips when no root bean is cached, so the card keeps its earlier content.
     */
    private void updateHeadCard() {
        if (headCardAdapter != null && HeadOpCardManager.getInstance().getRootBean() != null) {
            headCardAdapter.setHeadCardData(HeadOpCardManager.getInstance().getRootBean());
            headCardAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Used by init; it fills the book adapter from the cache and registers another layout listener
     * so the background follows the now-populated header.
     */
    private void reloadBookAdapter() {
        if (bookAdapter != null) {
            bookAdapter.setData(BookMarkInfoManager.getInstance().getBookMarkList());
            bookAdapter.notifyDataSetChanged();
        } else {
            return;
        }
        addLayoutListener();
        updatePullRefreshState(isEditing());
    }

    /**
     * Prefers bookAdapter and falls back to bookmarkAdapter, then re-checks pull-to-refresh
     * because the list may have become empty or non-empty.
     */
    private void refreshBookAdapter() {
        if (bookAdapter != null) {
            bookAdapter.setData(BookMarkInfoManager.getInstance().getBookMarkList());
            bookAdapter.notifyDataSetChanged();
        } else if (bookmarkAdapter != null) {
            bookmarkAdapter.setBookList(BookMarkInfoManager.getInstance().getBookMarkList());
        }
        updatePullRefreshState(isEditing());
    }

    public boolean hasBookmark(String bookId) {
        // Reports true when bookmarkAdapter is null, so callers treat a book as present in that
        // case.
        return bookmarkAdapter == null || bookmarkAdapter.findBookMarkByBookId(bookId) != null;
    }

    private void showMsg(String msg) {
        if (mMainActivity != null && !mMainActivity.isFinishing()) {
            mMainActivity.showMsg(msg);
        }
    }

    private BaseActivity getActivity() {
        // Assumes the view's context is a BaseActivity; any other context throws
        // ClassCastException.
        return (BaseActivity) getContext();
    }

    private String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    private String getString(int resId, Object... args) {
        return getContext().getResources().getString(resId, args);
    }

    /**
     * While paused the flag just waits; onResume flushes it.
     */
    private void markPendingRefresh() {
        needsPendingRefresh = true;
        if (!paused) {
            flushPendingRefresh();
        }
    }

    /**
     * Only clears the flag.
     */
    public void flushPendingRefresh() {
        if (!needsPendingRefresh) {
            return;
        }
        needsPendingRefresh = false;
    }

    /**
     * The listener removes itself once the view is shown and the header height matches the
     * previous pass; for example heights 0, 120, 120 remove it on the third pass. Until then every
     * layout moves the background cover.
     */
    private void addLayoutListener() {
        pullRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateBackgroundOffset();
                if (headerLayout != null) {
                    if (isShown() && lastHeaderHeight == headerLayout.getHeight()) {
                        pullRefreshView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    lastHeaderHeight = headerLayout.getHeight();
                }
            }
        });
    }

    /**
     * The cover top is the header's bottom edge on screen, clamped to between the action bar
     * height and the background height. For example a header at y 50 with height 200 gives 250,
     * which is kept with a 150 bar and a 900 background; a bottom edge of 100 is raised to 150.
     * Layout is requested only when the margin changes, so calls from the layout listener do not
     * keep scheduling new passes.
     */
    private void updateBackgroundOffset() {
        if (headerLayout == null) {
            return;
        }
        int[] headerViewLoc = new int[2];
        headerLayout.getLocationOnScreen(headerViewLoc);
        int backgroundCoverTop = headerViewLoc[1] + headerLayout.getHeight();
        int backgroundHeight = background.getHeight();
        int actionBarHeight = mActionBar.getHeight();
        if (!headerLayout.isShown() || backgroundCoverTop < actionBarHeight) {
            backgroundCoverTop = actionBarHeight;
        } else if (backgroundCoverTop > backgroundHeight) {
            backgroundCoverTop = backgroundHeight;
        }
        ViewGroup.LayoutParams lp = backgroundCover.getLayoutParams();
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
            if (params.topMargin != backgroundCoverTop) {
                params.topMargin = backgroundCoverTop;
                backgroundCover.requestLayout();
            }
        }
    }

    /**
     * Jumps without animation and does not touch the pull header, unlike scrollToTopAndRefresh.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Holds one end action: schedule ignores new requests while one is pending, runs the action at
     * once if the list is already at the top, or scrolls and posts itself after 500 ms as a
     * fallback. cancel, called on scroll idle, drops the post and runs the action early, so it
     * runs once.
     */
    private class ScrollToTopRunnable implements Runnable {

        private Runnable mEndAction;

        void schedule(Runnable action) {
            if (mEndAction == null) {
                mEndAction = action;
                if (pullRefreshView.isFirstItemVisibleAtTop()) {
                    runEndAction();
                } else {
                    recyclerView.scrollToTop();
                    // Posting happens only if the action is still pending, since a scroll that
                    // settled during scrollToTop may already have run it through cancel.
                    if (mEndAction != null) {
                        recyclerView.postDelayed(this, 500);
                    }
                }
            }
        }

        void cancel() {
            if (mEndAction != null) {
                recyclerView.removeCallbacks(this);
                runEndAction();
            }
        }

        @Override
        public void run() {
            runEndAction();
        }

        private void runEndAction() {
            // The field is cleared before running so a nested schedule from inside the action is
            // accepted and the same action cannot run twice.
            Runnable action = mEndAction;
            mEndAction = null;
            if (action != null) {
                action.run();
            }
        }
    }
}
