/*
 * Hosts the bookshelf screen: a three-column pull-to-refresh grid of books from BookMarkStore,
 * with a header, a footer, an optional banner view and an edit mode for selecting and deleting
 * books. The owner calls bindLayout once, then forwards lifecycle calls, activity results, shelf
 * events and sync results. The shared EditStateWrapper reports mode changes back through
 * applyEditState and setEditMode. Most changes to stored books end in reloadBooks, which passes
 * through a single-thread executor back to the UI thread and replaces the adapter's list. Pulling
 * down checks for chapter updates and refreshes recommendations and banners; onUpdateCheckResult
 * then ends the refresh with a message, while scrolling keeps a cover view aligned below the
 * header.
 */
package com.norveza.activity.bookshelf.ui;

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

import com.bravadex.android.utils.DateFormatUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskParams;
import com.norveza.activity.MainActivity;
import com.norveza.activity.bookshelf.BookShelfMenuManager;
import com.norveza.activity.bookshelf.BookShelfRecommendView;
import com.norveza.activity.bookshelf.EditStateWrapper;
import com.norveza.activity.bookshelf.stat.BookShelfReporter;
import com.norveza.activity.bookshelf.model.BookMarkStore;
import com.norveza.activity.bookshelf.model.BookShelfEvent;
import com.norveza.activity.bookshelf.model.DeleteCallback;
import com.norveza.activity.bookshelf.ui.pullrefresh.PullToRefreshBookShelfView;
import com.norveza.ad.AdManager;
import com.norveza.android.AppConfig;
import com.norveza.android.app.ActionBar;
import com.norveza.android.app.BaseActivity;
import com.norveza.android.ui.dialog.Dialog;
import com.norveza.android.ui.dialog.LoadingDialog;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.android.utils.NetworkUtils;
import com.norveza.android.utils.StringUtils;
import com.norveza.account.manager.AccountManager;
import com.norveza.account.manager.AccountUtils;
import com.norveza.base.log.util.Logger;
import com.norveza.base.common.MyTask;
import com.norveza.base.common.utils.CommonUtils;
import com.norveza.base.common.utils.ToastUtils;
import com.norveza.common.BookErrorMessages;
import com.norveza.common.CheckBookMarkUpdate;
import com.norveza.common.utils.CheckParams;
import com.norveza.common.utils.PageNavigator;
import com.norveza.common.utils.TimeUtils;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.database.model.UserInfo;
import com.norveza.privilege.PrivilegeManager;
import com.norveza.privilege.PrivilegeObserver;
import com.norveza.model.bean.gson.CheckBookUpdateInfo;
import com.norveza.model.bean.gson.PrivilegeBookInfo;
import com.norveza.model.bean.gson.PrivilegeInfo;
import com.norveza.statistics.PageUtConstants;
import com.norveza.statistics.StatisticsManager;
import com.norveza.operation.manager.OperationManager;
import com.norveza.operation.beans.BookShelfRecommendData;
import com.norveza.operation.beans.GenerAndBannerInfo;
import com.norveza.y4.common.contants.BookErrorStrings;
import com.norveza.y4.common.contants.BookErrorType;
import com.norveza.y4.pay.PrivilegeResult;
import com.norveza.y4.pay.ReadPayListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements EditStateListener to follow the shared edit mode and PayCheckListener to receive
 * privilege check results; the view fields below stay null until bindLayout runs.
 */
public class BookShelfLayout extends FrameLayout implements EditStateWrapper.EditStateListener, ReadPayListener.PayCheckListener {

    private static final String TAG = "BookShelfLayout";

    private BookShelfAdapter adapter;
    private SQRecyclerView recyclerView;
    private View background;
    private View backgroundCover;
    private PullToRefreshBookShelfView pullRefreshView;

    private BookShelfHeaderLayout headerLayout;
    private BookShelfFooterLayout footerLayout;
    private EditStateWrapper mEditStateWrapper;
    private BookShelfMenuManager bookShelfCallback;
    private ScrollDelegate scrollDelegate;
    /**
     * True between onPause and onResume; setPendingScroll keeps its flag set only while this is
     * true.
     */
    private boolean paused = false;
    private MainActivity mMainActivity;
    /**
     * Passed to BookMarkStore.deleteBooks. Each new delete dialog view resets it to false, and
     * that view's checkbox is hidden, so it stays false.
     */
    private boolean deleteChecked = false;
    private ActionBar mActionBar;
    private PrivilegeObserver privilegeObserver;
    /**
     * Set by a userTags event and cleared at once unless the layout is paused; onResume clears it.
     */
    private boolean hasPendingScroll;
    /**
     * One instance for the layout's lifetime, so at most one scroll-to-top action waits at any
     * time.
     */
    private final ScrollToTopTask scrollToTopTask = new ScrollToTopTask();
    /**
     * Single worker created in bindLayout and shut down in onDestroy; reloadBooks queues through
     * it so reloads keep their request order.
     */
    private ExecutorService executor;
    /**
     * Set by an account-change event and consumed by the next presetBooksIfNeeded call, so preset
     * books are considered at most once per change.
     */
    private boolean presetPending = false;
    /**
     * Banner view, created lazily by showBanner and set back to null by showBannerList when no
     * valid banner remains.
     */
    private BookShelfRecommendView recommendView;

    /**
     * Header height seen by the previous global layout pass; -1 means no pass yet, so the first
     * pass can never match it and remove the listener.
     */
    private int lastHeaderHeight = -1;

    private final static int ITEM_TYPE_EDIT = 1;
    public final static int ITEM_TYPE_NORMAL = 0;

    private final static boolean DEBUG = AppConfig.DEBUG;


    public BookShelfLayout(Context context) {
        super(context);
    }

    public BookShelfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Marks the layout paused so a scroll request arriving meanwhile stays pending; the header is
     * paused as well.
     */
    public void onPause() {
        paused = true;
        headerLayout.onPause();
    }

    /**
     * Order matters: the scroll delegate resumes before the list is reloaded, and
     * presetBooksIfNeeded runs last so it only queues its own reload after the normal one.
     */
    public void onResume() {
        paused = false;
        headerLayout.onResume();
        scrollDelegate.resume();
        clearPendingScroll();
        setPullEnabled(isEditing());
        reloadBooks();
        updateFooter();
        presetBooksIfNeeded();
    }

    /**
     * Afterwards reloadBooks returns early because the executor is shut down, and showMsg does
     * nothing because mMainActivity is null. Clearing through selectAll also refreshes the toolbar
     * state.
     */
    public void onDestroy() {
        adapter.onDestroy();
        selectAll(false);
        mMainActivity = null;
        executor.shutdown();
    }

    /**
     * Must run once before any other public method: it inflates the views and creates the executor
     * and delegates that the rest of the class dereferences. The context must be a MainActivity,
     * and getActivity also casts it to BaseActivity. The edit-state listener is registered before
     * initView, so later mode changes reach applyEditState.
     */
    public void bindLayout(EditStateWrapper editStateWrapper,
                           BookShelfMenuManager menuManager,
                           ActionBar actionBar) {
        LayoutInflater.from(getContext()).inflate(R.layout.act_book_shelf_fragment, this);
        setBackgroundColor(Color.WHITE);
        mEditStateWrapper = editStateWrapper;
        bookShelfCallback = menuManager;
        mActionBar = actionBar;
        mMainActivity = (MainActivity) getContext();
        executor = Executors.newSingleThreadExecutor();
        mEditStateWrapper.addListener(this);
        initView();

    }


    /**
     * Builds objects in dependency order: the header exists before ScrollDelegate, which takes it,
     * and the adapter exists before loadBookList fills it. Listeners registered early only read
     * fields when they fire, so they may refer to objects created further down.
     */
    private void initView() {

        background = findViewById(R.id.bookshelf_background);
        backgroundCover = findViewById(R.id.bookshelf_background_cover);
        backgroundCover.setVisibility(View.VISIBLE);
        pullRefreshView = (PullToRefreshBookShelfView) findViewById(R.id.home_bookshelf_pulltorefresh_layout);
        pullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<SQRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
                // The pull itself starts the work; onPullRefresh decides whether to check updates
                // or report no network.
                onPullRefresh();
                reportRefreshClick();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
            }
        });

        // Pull offsets move the list on screen, so the cover view is repositioned on each change.
        pullRefreshView.setOnPullScrollChangedListener(new PullToRefreshBase.OnPullScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                scrollDelegate.onScrollChanged(l, t, oldl, oldt);
                updateHeaderOffset();
            }
        });

        // Registered before the list exists; it only runs on a later layout pass, by which time
        // every field it reads is set.
        addLayoutListener();


        recyclerView = pullRefreshView.getRefreshableView();
        // Three columns; the adapter's span lookup set below decides how many columns each item
        // occupies.
        recyclerView.setColumnSize(3);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(getContext());
        // The same decoration instance is handed to the adapter below so both work from one
        // object.
        recyclerView.addItemDecoration(decoration);

        addHeader();
        addFooter();
        // Takes the current edit state at creation; offset changes it reports also move the cover
        // view.
        scrollDelegate = new ScrollDelegate(recyclerView, headerLayout, mActionBar,
                mEditStateWrapper.getEditState()) {

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
            }

            @Override
            protected void onOffsetChanged(int x, int y) {
                super.onOffsetChanged(x, y);
                updateHeaderOffset();
            }
        };


        recyclerView.addOnScrollListener(new RecyclerScrollListener(scrollDelegate) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, a refresh waiting for the list to reach the top runs now
                // instead of after its 500 ms fallback, and a slide event is recorded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollToTopTask.flush();
                    StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
                    statBuilder.setPage("page_book_shelf")
                            .setPageName(PageUtConstants.PAGE_BOOK_SHELF)
                            .setEventId( PageUtConstants.PAGE_BOOK_SHELF + ".book.slide")
                            .setControlName("slide_clk");
                    StatisticsManager.getInstance().record(statBuilder);
                }
            }
        });

        // Lets the user pull up to twice the configured offset.
        pullRefreshView.setMaxPullOffset(
                getResources().getDimensionPixelSize(R.dimen.bookshelf_pull_max_offset) * 2);

        adapter = new BookShelfAdapter(getContext());
        adapter.setItemDecoration(decoration);
        recyclerView.setAdapter(adapter);
        recyclerView.setSpanSizeLookup(adapter.getSpanSizeLookup());

        adapter.setOnItemActionListener(new BookShelfAdapter.OnItemActionListener() {

            /**
             * 书架列表子项被点击的回调
             */
            @Override
            public void onItemClicked(int position, BookMarkInfo item) {
                // Outside edit mode the first tap enters edit mode and checks the tapped book.
                // Already in edit mode, or while refreshing, ensureEditable returns false and this
                // callback does not toggle; the toolbar is refreshed either way.
                if (ensureEditable()) {
                    adapter.toggleItem(item);
                }
                refreshEditStateToolbar();
            }

            @Override
            public void onItemCheckChanged(int position, BookMarkInfo item, boolean checked) {
                refreshEditStateToolbar();
            }
        });
        updateTopMargin();
        loadBookList();
        // Shows whatever banners the operation manager already holds; later lists arrive through
        // setBanners.
        showBannerList(OperationManager.INSTANCE.getBannerList());
    }

    /**
     * Skipped in edit mode; an empty shelf only shows a message. Otherwise the refresh starts once
     * the list is at the top, scrolling there first if needed.
     */
    private void refreshFromTop() {
        if (isEditing()) {
            return;
        }
        if (isShelfEmpty()) {
            showMsg(getString(R.string.book_shelf_empty));
            return;
        }
        scrollToTopTask.scheduleWhenTop(new Runnable() {
            @Override
            public void run() {
                pullRefreshView.setRefreshing(true, 0);
            }
        });
    }

    /**
     * Places the list below the action bar by using the bar's layout height as the top margin.
     */
    private void updateTopMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pullRefreshView.getLayoutParams();
        layoutParams.topMargin = mActionBar.getLayoutParams().height;
    }

    /**
     * 书架下拉刷新
     */
    private void onPullRefresh() {
        // An empty shelf outside edit mode has nothing to check, so the pull does nothing here.
        if (isShelfEmpty() && !isEditing()) {
            return;
        }
        if (NetworkUtils.isNetworkConnected()) {
            // Type 1 marks this as a pull refresh; its result returns through onUpdateCheckResult,
            // which ends the refresh with a message.
            checkBookUpdate(1);
            OperationManager.INSTANCE.refreshRecommend();
            OperationManager.INSTANCE.refreshBanners();
        } else {
            // Offline, the refresh ends with the no-network state instead of a check.
            finishRefresh(null, true);
        }
    }


    /**
     * 下拉刷新上报
     */
    private void reportRefreshClick() {
        StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
        statBuilder.setPage("page_book_shelf")
                .setPageName(PageUtConstants.PAGE_BOOK_SHELF)
                .setEventId( PageUtConstants.PAGE_BOOK_SHELF + ".book.refresh")
                .setControlName("refresh_clk");
        StatisticsManager.getInstance().record(statBuilder);
    }

    /**
     * The argument is whether edit mode is on. Pulling is disabled in edit mode or when
     * isShelfEmpty holds, meaning no books and an empty header.
     */
    private void setPullEnabled(boolean editing) {
        if (isShelfEmpty() || editing) {
            pullRefreshView.setPullRefreshEnabled(false);
        } else {
            pullRefreshView.setPullRefreshEnabled(true);
        }
    }

    /**
     * Two timed steps: at 800 ms a non-empty msg is shown as success, or, when msg is empty and
     * networkError is true, the no-network state; at 1200 ms the pull is closed. With msg null and
     * networkError false only the close happens.
     */
    private void finishRefresh(final String msg, final boolean networkError) {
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

    /**
     * 添加头部View
     */
    private void addHeader() {
        headerLayout = new BookShelfHeaderLayout(getContext());
        recyclerView.addHeaderView(headerLayout);
    }

    /**
     * 添加尾部View
     */
    private void addFooter() {
        footerLayout = new BookShelfFooterLayout(getActivity());
        recyclerView.addFooterView(footerLayout);
    }


    /**
     * Re-syncs header and list with the current edit mode and re-registers the layout listener so
     * the cover offset follows any new header height.
     */
    public void refreshEditState() {

        headerLayout.refreshRecommendBook();

        headerLayout.setEditState(isEditing());
        adapter.notifyDataSetChanged();
        addLayoutListener();
        setPullEnabled(isEditing());


    }

    /**
     * Saving runs on a worker thread and the reload runs on the UI thread only after it, so the
     * list reflects the saved recommendation. The saved data is combined with the current user's
     * flag-deleted bookmarks.
     */
    public void updateRecommend(final BookShelfRecommendData recommendData) {
        new TaskManager("updateRecommendBook").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskParams onExecute(TaskParams params) {
                String currentUserId = AccountUtils.getUserId();
                List<BookMarkInfo> previousList = BookMarkStore.getInstance().getFlagDeleteList(currentUserId);
                BookMarkStore.getInstance().saveRecommend(recommendData, previousList);
                return null;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskParams onExecute(TaskParams params) {
                reloadBooks();
                return null;
            }
        }).execute();
    }

    /**
     * A null or empty list hides the banner view but keeps it; a non-empty list goes through
     * showBannerList, which may drop the view.
     */
    public void setBanners(List<GenerAndBannerInfo> banners) {

        if (banners != null) {
            if (banners.isEmpty()) {
                if (recommendView != null) {
                    recommendView.setVisibility(View.GONE);
                }
            } else {
                showBannerList(banners);
            }
        } else {
            if (recommendView != null) {
                recommendView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty title falls back to a fixed feedback title; otherwise the error code is appended,
     * so title "Load failed" with code "E1" becomes "Load failed(E1)". Confirming opens the
     * feedback page.
     */
    private void showErrorDialog(String title, String msg, String code) {
        if (TextUtils.isEmpty(title)) {
            title = "意见反馈";
        } else {
            title = title + "(" + code + ")";
        }
        new Dialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PageNavigator.openFeedback(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    /**
     * 创建删除弹出框View
     *
     * @param message 描述
     * @return 弹出框内容View
     */
    private View createDeleteDialogView(String message) {
        // Each call resets deleteChecked to false and hides the checkbox, so the dialog only shows
        // the message text.
        View view = View.inflate(getActivity(), R.layout.view_dialog_bottom_bookshelf_del, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.view_dialog_bottom_bookshelf_sel_checkbox);
        TextView textView = (TextView) view.findViewById(R.id.del_dialog_disInfo);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteChecked = checkBox.isChecked();
            }
        });
        deleteChecked = false;
        textView.setText(message);
        checkBox.setChecked(deleteChecked);
        checkBox.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void setEditMode(boolean isEditMode) {
        selectAll(isEditMode);
    }

    @Override
    public void onDeleteBooks() {
        String title = null;
        String message = getString(R.string.main_dialog_delete_books_message);
        showDeleteDialog(title, message);
    }

    /**
     * Nothing is shown if the activity is missing or finishing. Both buttons leave edit mode; only
     * confirm reports and deletes.
     */
    private void showDeleteDialog(String title, String message) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (!activity.isFinishing()) {
            final View view = createDeleteDialogView(message);
            new Dialog.Builder(getActivity())
                    .setTitle(title)
                    .setTitleVisible(!TextUtils.isEmpty(title))
                    .setCustomView(view)
                    .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both calls read the adapter's checked books, so they must run before
                            // leaving edit mode and before the dismiss listener can clear the
                            // selection.
                            reportDeleteClick();
                            deleteSelectedBooks();
                            mEditStateWrapper.exitEditMode();


                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mEditStateWrapper.exitEditMode();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Clears the selection only once edit mode has ended, so a dismissal
                            // while still editing keeps the user's checks.
                            if (!isEditing()) {
                                adapter.selectAll(false);
                            }
                        }
                    }).show();
        }
    }

    /**
     * 删除按钮点击上报
     */
    private void reportDeleteClick() {
        // Builds "id:type" pairs joined by "-": books 7 and 9 with type strings s and t give
        // "7:s-9:t-", and the trailing "-" is removed to give "7:s-9:t". With no checked books the
        // parameter is an empty string.
        List<BookMarkInfo> bookList = adapter.getCheckedBooks();
        StringBuilder bookIds = new StringBuilder();
        if (bookList != null && !bookList.isEmpty()) {
            for (BookMarkInfo bookMarkInfo : bookList) {
                bookIds.append(bookMarkInfo.getBookId());
                bookIds.append(":");
                bookIds.append(bookMarkInfo.getBookTypeString());
                bookIds.append("-");
            }
            bookIds.deleteCharAt(bookIds.length() - 1);
        }

        StatisticsManager.StatBuilder statBuilder = new StatisticsManager.StatBuilder();
        statBuilder.setPage("page_book_shelf")
                .setPageName(PageUtConstants.PAGE_BOOK_SHELF)
                .setEventId(PageUtConstants.PAGE_BOOK_SHELF + ".book.delete")
                .setControlName("delete_clk")
                .addParam("book_list", bookIds.toString());

        StatisticsManager.getInstance().record(statBuilder);
    }

    /**
     * The edit-mode check happens when called, not when the toast appears one second later.
     */
    private void showDelayedMsg(final String msg) {
        if (isEditing()) {
            return;
        }
        StringUtils.runDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(msg);
            }
        }, 1000);
    }

    private void showToast(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * Type 1 is passed to CheckBookMarkUpdate as true; the callback result is posted to this
     * view's queue so onUpdateCheckResult runs on the UI thread.
     */
    public void checkBookUpdate(final int checkType) {
        CheckBookMarkUpdate.getInstance()
                .checkBookUpdate( getContext(),
                        new CheckBookMarkUpdate.ShelfCheckCallback() {
                            @Override
                            public void onShelfCheckFinished(boolean isRequestSuccess, final int updateStatus, final List<CheckBookUpdateInfo> updateList) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onUpdateCheckResult(updateStatus, checkType, updateList);
                                    }
                                });
                            }
                        }, checkType == 1);
    }

    /**
     * 更新尾部信息
     */
    private void updateFooter() {
        // With ads enabled the footer is released; otherwise it is restored and the adapter
        // notified so the list picks up its new state.
        if (AdManager.isAdEnabled()) {
            footerLayout.release();
        } else {
            footerLayout.restore();
            adapter.notifyDataSetChanged();
        }
    }

    public void reloadBooks() {
        // Each reload passes through the single-thread executor before running loadBookList on the
        // UI thread, so reloads run in the order they were requested. This needs executor, which
        // bindLayout creates. After onDestroy has shut the executor down, reloads are skipped.
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadBookList();
                    }
                });
            }
        });
    }

    /**
     * Keeps the edit toolbar counts in step with every bulk selection change.
     */
    private void selectAll(boolean selectAll) {
        adapter.selectAll(selectAll);
        refreshEditStateToolbar();
    }


    /**
     * 通知书架切换到编辑态/非编辑态
     */
    @Override
    public void applyEditState(boolean isEnterEditMode) {
        if (recommendView != null) {
            recommendView.setVisibility(isEnterEditMode ? View.GONE : View.VISIBLE);
        }

        headerLayout.setEditState(isEnterEditMode);
        adapter.setEditMode(isEnterEditMode);
        if (isEnterEditMode) {
            background.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            reloadBooks();
        } else {
            background.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);
            selectAll(false);
            reloadBooks();
        }
        setPullEnabled(isEnterEditMode);
    }


    /**
     * Returns true only when this call switched into edit mode. An empty shelf shows a message;
     * being in edit mode already or mid-refresh returns false without a message.
     */
    public boolean ensureEditable() {
        if (hasNoBooks()) {
            showMsg(getString(R.string.book_shelf_empty));
            return false;
        }
        if (isEditing() || pullRefreshView.isRefreshing()) {
            return false;
        }
        mEditStateWrapper.enterEditMode();
        return true;
    }

    /**
     * 删除选中的书籍
     */
    private void deleteSelectedBooks() {
        // The loading dialog stays up until the store reports completion, and is dismissed on the
        // UI thread.
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
        loadingDialog.setContent(getString(R.string.main_book_deleting));
        List<BookMarkInfo> checkedBooks = adapter.getCheckedBooks();
        // Copies the checked books so the list handed to the background task no longer depends on
        // later selection changes in the adapter.
        final List<BookMarkInfo> selectedBooks = new ArrayList<>();
        boolean hasLocalBook = false;
        for (BookMarkInfo info : checkedBooks) {
            selectedBooks.add(info);
            if (!hasLocalBook) {
                if (info.getBookType() == 13) {
                    hasLocalBook = true;
                }
            }
        }
        MyTask.dispatch(new Runnable() {
            @Override
            public void run() {

                BookMarkStore.getInstance().deleteBooks(selectedBooks, deleteChecked, new DeleteCallback() {
                    @Override
                    public void onFinish() {
                        // The store may finish after the screen has closed; then none of the
                        // cleanup below runs.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Each deleted book's entry is removed from the privilege map, with
                        // observers notified per removal, but only while the store still holds at
                        // least one book.
                        for (int i = 0; i < selectedBooks.size(); i++) {
                            List<BookMarkInfo> bookList = BookMarkStore.getInstance().getBookList();
                            if (bookList != null && !bookList.isEmpty()
                                    && PrivilegeManager.getInstance().getPrivilegeMap().containsKey(selectedBooks.get(i).getBookId())) {
                                PrivilegeManager.getInstance().getPrivilegeMap().remove(selectedBooks.get(i).getBookId());
                                PrivilegeManager.getInstance().notifyObservers();
                            }
                        }
                        // The store is reloaded for the current user before the UI thread reloads
                        // the list from it.
                        final String currentUserId = AccountUtils.getUserId();
                        BookMarkStore.getInstance().reloadForUser(currentUserId);
                        StringUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissal can throw if the dialog's window is gone; the error is
                                // logged so the reload and message still happen.
                                try {
                                    if (loadingDialog.isShowing()) {
                                        loadingDialog.dismiss();
                                    }
                                } catch (Exception e) {
                                    Logger.error(TAG, e);
                                }

                                reloadBooks();
                                showMsg("删除成功");
                            }
                        });
                    }
                });
            }
        }, true);

    }

    /**
     * 更新编辑态下全选与删除按钮的状态
     */
    private void refreshEditStateToolbar() {
        // Example: 3 of 5 books checked gives select-all false, delete enabled and a label built
        // with 3; 5 of 5 sets select-all true.
        int checkedCount = adapter.getCheckedBooks().size();
        boolean allChecked = checkedCount == adapter.getBookCount();
        mEditStateWrapper.setAllSelected(allChecked);
        mEditStateWrapper.setDeleteEnabled(checkedCount > 0);
        mEditStateWrapper.setDeleteText(getResources().getString(R.string.bookshelf_edit_delete_selected_text, checkedCount));
    }


    /**
     * True before bindLayout sets the activity and after onDestroy clears it.
     */
    private boolean isActivityFinished() {
        return mMainActivity == null || mMainActivity.isFinishing();
    }

    /**
     * errorType is an ordinal that indexes the title and message arrays, so it must lie within
     * their bounds. The SDK-init error shows an error dialog with its code; any other error finds
     * the book, toggles it, and offers deletion through the delete dialog.
     */
    private void handleBookError(String filePath, String bookId, int errorType) {
        if (hasNoBooks()) {
            return;
        }
        if (errorType == BookErrorType.TYPE_SDKINIT_ERROR.ordinal()) {
            showErrorDialog(BookErrorStrings.BOOK_ERROR_TITLES[errorType], BookErrorMessages.BOOK_ERROR_MESSAGES[errorType], BookErrorType.TYPE_SDKINIT_ERROR.getCode());
        } else {
            int itemPosition = findBookPosition(bookId, filePath);
            if (itemPosition >= 0) {
                BookShelfItem item = adapter.getItems().get(itemPosition);
                if (item.getType() == 1) {
                    BookMarkInfo info = (BookMarkInfo) item.getData();
                    adapter.toggleItem(info);
                    // A progress strictly between -1 and 1 is replaced by -1, e.g. 0.5 becomes -1
                    // while 30 is kept.
                    if (Math.abs(info.getPercent()) < 1) {
                        info.setPercent(-1);
                    }
                    showDeleteDialog(BookErrorStrings.BOOK_ERROR_TITLES[errorType], BookErrorMessages.BOOK_ERROR_MESSAGES[errorType]);
                }
            }
        }
    }

    /**
     * 根据当前的bookId和filePath找到其在书架中列表的位置
     *
     * @param bookId   bookId
     * @param filePath filePath
     * @return 当前的bookId和filePath找到其在书架中列表的位置
     */
    private int findBookPosition(String bookId, String filePath) {
        // Returns the first item of type 1 whose book id or file path equals the given non-null
        // value, or -1 when none does.
        if (hasNoBooks()) {
            return -1;
        }
        int itemCount = adapter.getItemCount();
        BookShelfItem item;
        for (int i = 0; i < itemCount; i++) {
            item = adapter.getItems().get(i);
            if (item != null && item.getType() == 1) {
                BookMarkInfo bookMarkInfo = (BookMarkInfo) item.getData();
                if ((bookId != null && bookId.equals(bookMarkInfo.getBookId()))
                        || (filePath != null && filePath.equals(bookMarkInfo.getFilePath()))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 显示书架运营位推荐
     *
     * @param bannerInfo 推荐运营位bean
     * @return 是否新建了运营位View
     */
    private boolean showBanner(GenerAndBannerInfo bannerInfo) {
        // Reuses an existing view by rebinding it. Only when none exists is the view tag set and a
        // new view created, and only then can the result be true.
        boolean retVal = false;
        if (recommendView != null) {
            recommendView.bind(bannerInfo, this);
        } else {
            setTag(R.id.bookshelf_event_relativelayout, "书架");
            recommendView = BookShelfRecommendView.create(this, getActivity(), bannerInfo);
            retVal = recommendView != null;
        }
        return retVal;
    }

    /**
     * Uses the first valid banner and ignores the rest; visibility follows the current edit mode.
     * With no valid banner the view is hidden and its reference dropped, so the next valid banner
     * creates a new view.
     */
    private void showBannerList(List<GenerAndBannerInfo> bannerList) {
        if (bannerList != null) {
            for (GenerAndBannerInfo info : bannerList) {
                if (BookShelfRecommendView.isRecommendValid(info)) {
                    showBanner(info);
                    if (recommendView != null) {
                        recommendView.setVisibility(mEditStateWrapper.isEditable() ? View.GONE : View.VISIBLE);
                    }
                    return;
                }
            }
        }
        if (recommendView != null) {
            recommendView.setVisibility(View.GONE);
            recommendView = null;
        }
    }

    private boolean isEditing() {
        return mEditStateWrapper.isEditable();
    }


    /**
     * 拉取书籍特权信息
     */
    private void fetchPrivilegeInfo() {

        // The observer is registered only once per layout. Offline, privileges come from the
        // cache; online, an asynchronous check reports to checkPrivilegeOnFinish.
        if (privilegeObserver == null) {
            privilegeObserver = new PrivilegeObserver();
            PrivilegeManager.getInstance().addObserver(privilegeObserver);
        }
        if (!CommonUtils.isNetworkConnected(getActivity())) {
            getPrivilegeInfoWithoutNetwork();
        } else {

            UserInfo info = AccountManager.getInstance().getUserInfo();
            // Passing this through a WeakReference keeps the pending check from holding the layout
            // alive. The user key is built from the account's user id.
            CheckBookMarkUpdate.getInstance().checkPrivilegeAsync( getContext(),
                    new WeakReference<ReadPayListener.PayCheckListener>(this), CheckParams.buildUserKey(info.getUserId()));
        }
    }

    @Override
    public void checkPrivilegeFailed() {
    }

    @Override
    public void checkPrivilegeOnFinish(PrivilegeResult result) {
        reloadBooks();
    }

    /**
     * If the in-memory privilege map already has entries, observers are only notified. Otherwise
     * the cached map becomes the live map and a countdown is recomputed for each book from its end
     * time and the current time.
     */
    private void getPrivilegeInfoWithoutNetwork() {

        if (PrivilegeManager.getInstance().getPrivilegeMap().size() != 0) {
            PrivilegeManager.getInstance().notifyObservers();
        } else {
            HashMap<String, PrivilegeInfo> infoMap = PrivilegeManager.getInstance().getPrivilegeMapCache();
            if (infoMap != null) {
                Iterator<Map.Entry<String, PrivilegeInfo>> iterator = infoMap.entrySet().iterator();
                if (privilegeObserver == null) {
                    privilegeObserver = new PrivilegeObserver();

                    PrivilegeManager.getInstance().addObserver(privilegeObserver);
                }
                PrivilegeManager.getInstance().setPrivilegeMap(infoMap);
                while (iterator.hasNext()) {
                    Map.Entry<String, PrivilegeInfo> next = iterator.next();
                    final String bookId = next.getKey();
                    final PrivilegeInfo privilegeInfo = next.getValue();
                    if (privilegeInfo == null) {
                        continue;
                    }
                    // Countdown is end minus now after extracting both timestamps: an end of
                    // 1000500 and a now of 1000000 store 500. A value that fails to parse skips
                    // only that book.
                    if (privilegeInfo.isAllBookDiscount()) {
                        privilegeInfo.getDisActivityInfo().setNowTime(DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_7));
                        try {
                            long endTime = Long.parseLong(TimeUtils.extractTimestamp(privilegeInfo.getDisActivityInfo().getEndTime()));
                            long nowTime = Long.parseLong(TimeUtils.extractTimestamp(privilegeInfo.getDisActivityInfo().getNowTime()));
                            PrivilegeManager.getInstance().setCountdown(bookId, endTime - nowTime);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (privilegeInfo.getActivityInfo() != null && privilegeInfo.getActivityInfo().get("501") != null) {
                        final PrivilegeBookInfo privilegeBookInfo = privilegeInfo.getActivityInfo().get("501");
                        privilegeBookInfo.setNowTime(DateFormatUtils.getCurrentTimeString(DateFormatUtils.DateFormatType.FORMAT_7));
                        try {
                            long endTime = Long.parseLong(TimeUtils.extractTimestamp(privilegeBookInfo.getEndTime()));
                            long nowTime = Long.parseLong(TimeUtils.extractTimestamp(privilegeBookInfo.getNowTime()));
                            PrivilegeManager.getInstance().setCountdown(bookId, endTime - nowTime);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When no cached privileges exist the manager is asked to reload them.
                if (PrivilegeManager.getInstance().getCachedPrivileges() == null) {
                    PrivilegeManager.getInstance().reloadPrivileges();
                }
            }
        }
    }

    /**
     * Empty only when there are no books and the header has no children; a header with content
     * keeps pulling enabled.
     */
    private boolean isShelfEmpty() {
        return adapter.getBookCount() == 0 && headerLayout.getChildCount() == 0;
    }

    /**
     * Counts only books, ignoring the header.
     */
    private boolean hasNoBooks() {
        return adapter.getBookCount() == 0;
    }

    /**
     * A missing error type extra defaults to 0 and is handled as ordinal 0; a null intent is
     * ignored.
     */
    public void onStateResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String filePath = data.getStringExtra("filepath");
            String bookId = data.getStringExtra("bookid");
            int errorType = data.getIntExtra("bookErrorType", 0);
            if (DEBUG) {
                Logger.d(TAG, "BookShelfLayout.onStateResult(), bookId = " + bookId + ", errorType = " + errorType + ",  filePath = " + filePath);
            }
            handleBookError(filePath, bookId, errorType);
        }
    }


    /**
     * 判断是否要加载书架预置书籍
     */
    private void presetBooksIfNeeded() {
        // Runs at most once per account change. If the store already has books nothing is added;
        // otherwise preset books are added on a worker thread and the list reloads on the UI
        // thread afterwards.
        if (!presetPending) {
            return;
        }
        presetPending = false;
        final boolean hasBook = BookMarkStore.getInstance().hasBook();
        if (DEBUG) {
            Logger.i(TAG, "presetBooksIfNeed: hasBook " + hasBook);
        }
        if (hasBook) {
            return;
        }
        new TaskManager("bookshelf_preset_books").addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskParams onExecute(TaskParams params) {
                BookMarkStore.getInstance().addPresetBooks();
                return params;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskParams onExecute(TaskParams params) {
                reloadBooks();
                return params;
            }
        }).execute();
    }

    /**
     * Flags are tested in a fixed order and only the first true one is handled, so an event with
     * several flags set triggers one action.
     */
    public void onEventMainThread(BookShelfEvent bookShelfEvent) {
        if (DEBUG) {
            Logger.d(TAG, "BookShelfLayout.onEventMainThread(), bookShelfEvent = " + bookShelfEvent);
        }
        // 更新书籍
        if (bookShelfEvent.checkBookMarkChapterUpdate) {
            onRequestRefresh();
        } else if (bookShelfEvent.exitEditMode) {
            mEditStateWrapper.exitEditMode();
        } else if (bookShelfEvent.updateBookMarkByBid) {
            if (!TextUtils.isEmpty(bookShelfEvent.bookId) && adapter != null) {
                adapter.updateBook(BookMarkStore.getInstance().getBookMark(bookShelfEvent.bookId));
            }
        } else if (bookShelfEvent.accountChanged) {
            // Presets are not added here; presetBooksIfNeeded runs on the next onResume.
            presetPending = true;
            bookShelfCallback.resetState();
            if (recommendView != null) {
                recommendView.setVisibility(View.GONE);
            }
        } else if (bookShelfEvent.recommendBook || bookShelfEvent.scrollEndBook ||
                bookShelfEvent.refreshShelf) {
            reloadBooks();
        } else if (bookShelfEvent.userTags) {
            setPendingScroll();
        } else if (bookShelfEvent.cancelPendingScroll) {
            clearPendingScroll();
        }
    }

    /**
     * Reloads only on success, shows the changed count only when at least one bookmark changed,
     * and reports exposure whenever the activity is still alive, whether or not the sync
     * succeeded.
     */
    public void onSyncFinished(boolean success, List<BookMarkInfo> checkedList, int changedCount) {
        if (isActivityFinished()) {
            return;
        }
        if (success) {
            reloadBooks();
        }
        if (success && changedCount > 0 && !isActivityFinished()) {
            String message = getString(R.string.sync_success_num_text, changedCount);
            showDelayedMsg(message);


        }
        BookShelfReporter.reportExposure();
    }

    /**
     * 检查更新结束的回调
     * @param updateStatus   更新状态
     * @param checkType      检查类型
     * @param updateList     更新列表
     */
    private void onUpdateCheckResult(int updateStatus, int checkType, List<CheckBookUpdateInfo> updateList) {
        // The result may arrive after the screen has closed; nothing is done then.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Status 3 reloads the list before the update count is worked out.
        if (updateStatus == 3) {
            reloadBooks();
        }
        int count = 0;
        if (updateList != null) {
            for (CheckBookUpdateInfo info : updateList) {
                // Only entries whose update type is "1" count, e.g. types "1", "0", "1" give 2.
                if ("1".equals(info.getUpdateType())) {
                    count++;
                }
            }
        }
        // Type 1 ends the pull refresh with a message: the update count, "no update" when books
        // exist, or "no book". Type 0 only toasts when count is above zero and then fetches
        // privilege info. Other types do nothing more.
        if (checkType == 1) {
            String msg = null;
            if (count > 0) {
                msg = getString(R.string.checkmarkupdate_success, count);
            } else if (!hasNoBooks()) {
                msg = getString(R.string.main_check_update_no_update);
            } else {
                msg = getString(R.string.main_check_update_no_book);
            }
            finishRefresh(msg, false);
        } else if (checkType == 0) {
            if (count > 0) {
                ToastUtils.showToast(getString(R.string.checkmarkupdate_success, count));
            }
            fetchPrivilegeInfo();
        }
    }

    public void onRequestRefresh() {
        refreshFromTop();
    }

    /**
     * Replaces the adapter's list from the store on the calling thread, which must be the UI
     * thread, and re-checks pulling because the shelf may have become empty.
     */
    private void loadBookList() {
        adapter.setBookList(BookMarkStore.getInstance().getBookList());
        setPullEnabled(isEditing());
    }

    /**
     * Returns true while there is no adapter yet, otherwise whether an item with that file path
     * exists.
     */
    public boolean containsBook(String filePath) {
        return adapter == null || (adapter.findItem(filePath) != null);
    }

    /**
     * Messages are dropped once the activity is gone or finishing.
     */
    private void showMsg(String msg) {
        if (mMainActivity != null && !mMainActivity.isFinishing()) {
            mMainActivity.showMsg(msg);
        }
    }

    private BaseActivity getActivity() {
        return (BaseActivity) getContext();
    }

    private String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    private String getString(int resId, Object... args) {
        return getContext().getResources().getString(resId, args);
    }

    /**
     * Clears the flag immediately unless paused, so it only survives while the layout is paused.
     */
    private void setPendingScroll() {
        hasPendingScroll = true;
        if (!paused) {
            clearPendingScroll();
        }
    }

    public void clearPendingScroll() {
        if (hasPendingScroll) {
            hasPendingScroll = false;
        }
    }

    /**
     * Each global layout moves the cover view; the listener removes itself once the layout is
     * shown and two passes in a row see the same header height, e.g. heights 0, 420, 420 remove it
     * on the third pass.
     */
    private void addLayoutListener() {
        pullRefreshView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHeaderOffset();
                if (isShown() && lastHeaderHeight == headerLayout.getHeight()) {
                    pullRefreshView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                lastHeaderHeight = headerLayout.getHeight();
            }
        });
    }

    /**
     * Cover top is the header's bottom on screen, clamped between the action bar height and the
     * background height; with an empty header it is 0. Example: header top 100 and height 300 give
     * 400, clamped to a background height of 350; a result under a bar height of 150 becomes 150.
     * Layout is requested only when the margin changes.
     */
    private void updateHeaderOffset() {
        int headerY = 0;
        int loc[] = new int[2];
        headerLayout.getLocationOnScreen(loc);
        if (headerLayout.getChildCount() > 0) {
            headerY = loc[1] + headerLayout.getHeight();
            int bgHeight = background.getHeight();
            int baseBoundary = mActionBar.getHeight();
            if (!headerLayout.isShown() || headerY < baseBoundary) { // 头部未显示或已滑到标题栏之上时贴住标题栏
                headerY = baseBoundary;
            } else if (headerY > bgHeight) {
                headerY = bgHeight;
            }

        }

        ViewGroup.LayoutParams layoutParams = backgroundCover.getLayoutParams();
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) layoutParams;
            if (params.topMargin != headerY) {
                params.topMargin = headerY;
                backgroundCover.requestLayout();
            }
        }
    }

    /**
     * Jumps to adapter position 0; does nothing before the list exists.
     */
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Holds one action to run once the list reaches the top; calls made while one is pending are
     * ignored.
     */
    private class ScrollToTopTask implements Runnable {
        private Runnable pending;

        /**
         * At the top the action runs at once. Otherwise the list scrolls up and this task is
         * posted as a 500 ms fallback, unless flush already ran it during the scroll.
         */
        void scheduleWhenTop(Runnable r) {
            if (pending == null) {
                pending = r;
                if (pullRefreshView.isAtTop()) {
                    runPending();

                } else {
                    recyclerView.scrollToTop();
                    if (pending != null) {
                        recyclerView.postDelayed(this, 500);
                    }
                }
            }
        }

        /**
         * Called when scrolling goes idle: cancels the posted fallback and runs the action now, so
         * it never runs twice.
         */
        void flush() {
            if (pending != null) {
                recyclerView.removeCallbacks(this);
                runPending();
            }
        }

        @Override
        public void run() {
            runPending();
        }

        /**
         * The slot is cleared before running, so the action may schedule a new one without being
         * dropped.
         */
        private void runPending() {
            Runnable r = pending;
            pending = null;
            if (r != null) {
                r.run();
            }
        }
    }
}
