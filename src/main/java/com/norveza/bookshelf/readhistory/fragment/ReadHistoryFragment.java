/*
 * Shows the signed-in user's reading history as a paged list with pull-to-refresh, load-more, and
 * an edit mode for deleting entries or adding them to the bookshelf. Loads and deletes each run as
 * a three-step chain on the fragment's task manager: UI, then worker, then UI. A chain starts only
 * when the manager is not already running. The pageNo, refreshing and hasMore fields carry paging
 * state from the pull callbacks to updateHistoryUi. In edit mode a footer bar calls this
 * fragment's own HistoryEditListener methods, and an adapter observer keeps the bar's labels in
 * step with the selection.
 */
package com.norveza.bookshelf.readhistory.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.taobao.windvane.util.k;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.pullrefresh.LoadingLayout;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshRecyclerView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.readhistory.ReadHistoryActivity;
import com.norveza.bookshelf.readhistory.adapter.BookSelfHistoryAdapter;
import com.norveza.bookshelf.readhistory.bean.BookSelfHistoryInfoBean;
import com.norveza.bookshelf.readhistory.bean.BookSelfHistoryInfoBean.BookSelfHistoryInfo;
import com.norveza.bookshelf.readhistory.listener.HistoryEditListener;
import com.norveza.bookshelf.readhistory.listener.HistoryMarker;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.bookshelf.readhistory.request.DeleteHistoryRequest;
import com.norveza.bookshelf.readhistory.request.QueryHistoryRequest;
import com.norveza.bookshelf.util.JsonUtils;
import com.norveza.controller.main.R;
import com.norveza.ui.pullrefresh.NorvezaHeaderLoadingLayout;
import com.norveza.user.LoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadHistoryFragment extends PreloadableContentFragment implements PullToRefreshBase.RefreshListener,
        HistoryMarker, HistoryEditListener, LoginManager.OnLoginCompleteListener {

    /**
     * Rows requested per page. A response shorter than this marks the last page: 7 rows ends
     * paging, while 10 rows enables load-more.
     */
    private final static int READ_HISTORY_PAGE_SIZE = 10;
    private BookSelfHistoryAdapter adapter;
    private PullToRefreshRecyclerView refreshLayout;
    private SQRecyclerView recyclerView;
    /**
     * The 1-based page to request next. Pull-down resets it to 1 and pull-up advances it.
     */
    private int pageNo = 1;
    /**
     * True when the last page received was full, so load-more can be turned back on after leaving
     * edit mode.
     */
    private boolean hasMore;
    /**
     * Written only in setEditMode. It gates both the adapter observer and the redraw in onResume.
     */
    private boolean editMode;
    private HistoryMarker historyCallback;
    private HistoryEditListener editListener;
    private View editBar;
    private TextView selectAllView;
    private TextView deleteView;
    private TextView addBookmarkView;
    /**
     * Set by pull-down so that the next successful page clears the old rows first, and so that no
     * full-screen loading view appears.
     */
    private boolean refreshing;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before init() runs, because setupRecyclerView reads this field.
        refreshLayout = (PullToRefreshRecyclerView) inflater
                .inflate(R.layout.readhistory_list_page, container, false);
        init();
        return refreshLayout;
    }

    /**
     * The recycler view and adapter are created first, because the result step started by
     * loadHistory writes into the adapter.
     */
    private void init() {
        setupRecyclerView();

        setupEmptyView();

        setupEditBar();

        setHistoryCallback(this);
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped in edit mode, where a notify would also fire the observer's onDataChanged. An
        // empty list is left as it is.
        if (!editMode) {
            if (adapter != null && adapter.getLists().size() > 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void setupEmptyView() {
        EmptyView.Params emptyParams = new EmptyView.Params();
        emptyParams.setIcon(R.drawable.common_error_empty);
        emptyParams.setButtonVisibleFlag(false);
        // Icon size is converted from dp to pixels for the current display.
        emptyParams.setIconWidth(DisplayUtils.dip2px(getContext(), 186.0F));
        emptyParams.setIconHeight(DisplayUtils.dip2px(getContext(), 146.0F));
        emptyParams.setEmptyText(R.string.read_history_bookself_empty_tips);
        setEmptyViewParams(emptyParams);
    }

    private void setupEditBar() {
        setEditListener(this);
        // Inflated without a parent and attached below the list via addFooterView. It stays hidden
        // until edit mode is entered.
        editBar = LayoutInflater.from(getActivity()).inflate(R.layout.read_history_edit_layout, null);
        selectAllView = editBar.findViewById(R.id.read_history_selectall);
        deleteView = editBar.findViewById(R.id.read_history_delete);
        addBookmarkView = editBar.findViewById(R.id.read_history_addbookmark);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    // Passes true while the label still shows the select-all literal, so the same
                    // button toggles between selecting and clearing all rows. refreshEditButtons
                    // swaps the label afterwards.
                    editListener.selectAll(selectAllView.getText().equals("全选"));
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onDeleteClicked();
                }
            }
        });
        addBookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onAddBookmarkClicked();
                }
            }
        });
        editBar.setVisibility(View.GONE);
        addFooterView(editBar);
    }

    private void setupRecyclerView() {
        adapter = new BookSelfHistoryAdapter(getContext());
        // The observer forwards onChanged only in edit mode. There, each notifyDataSetChanged
        // recomputes the edit bar's labels and colours through onDataChanged.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (editListener != null) {
                    if (editMode) {
                        editListener.onDataChanged();
                    }
                }
            }
        });
        refreshLayout.setPullRefreshEnabled(true);
        // Load-more starts disabled. updateHistoryUi turns it on only after a full page arrives.
        refreshLayout.setScrollLoadEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        ((NorvezaHeaderLoadingLayout) refreshLayout.getHeaderLoadingLayout()).setLoadingMode(3);
        recyclerView = (SQRecyclerView) refreshLayout.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void showNotLoggedInEmptyView() {
        EmptyView.Params emptyParams = new EmptyView.Params();
        emptyParams.setIcon(R.drawable.common_error_empty);
        emptyParams.setButtonVisibleFlag(true);
        emptyParams.setButtonText(R.string.read_history_bookself_empty_nologin_btn_tips);
        emptyParams.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this fragment as the completion listener, so onComplete reloads the
                // history after a successful login.
                LoginManager.login(getContext(), ReadHistoryFragment.this);//跳转登陆页
            }
        });

        emptyParams.setIconWidth(DisplayUtils.dip2px(getContext(), 233.0F));
        emptyParams.setIconHeight(DisplayUtils.dip2px(getContext(), 183.0F));
        emptyParams.setEmptyText(R.string.read_history_bookself_empty_nologin_tips);

        setEmptyViewParams(emptyParams);
    }

    private void loadHistory() {
        // These checks run before any task. A signed-out user gets the login prompt and an offline
        // device gets the network error view, with no request sent in either case.
        if (!LoginManager.isLogin()) {
            showNotLoggedInState();
            return;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            showNetErrorView();
            return;
        }
        final TaskManager taskManager = getTaskManager();
        // If a chain is already running, this call does nothing, so overlapping loads are dropped
        // rather than queued.
        if (taskManager != null && taskManager.getState() != TaskManager.State.RUNNING) {
            // Each step hands the same TaskResult on. The worker step stores the parsed bean in it
            // and the last UI step reads it back.
            taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    showLoadingState();
                    return previousTaskResult;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    loadHistoryInBackground(previousTaskResult);
                    return previousTaskResult;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    updateHistoryUi(previousTaskResult);
                    return previousTaskResult;
                }
            }).execute();
        }
    }

    private void setHistoryCallback(HistoryMarker callback) {
        historyCallback = callback;
    }

    public void setEditListener(HistoryEditListener listener) {
        editListener = listener;
    }

    public HistoryEditListener getEditListener() {
        return editListener;
    }

    @Override
    protected void onRetryClicked(View v) {
        super.onRetryClicked(v);
        loadHistory();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Restarts from the first page. The refreshing flag makes the result replace the current
        // rows.
        pageNo = 1;
        refreshing = true;
        loadHistory();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        final TaskManager taskManager = getTaskManager();
        // pageNo advances only when no chain is running, since loadHistory would ignore the call
        // otherwise and a page would be skipped. For example, idle after page 2, the next request
        // asks for page 3.
        if (taskManager != null && taskManager.getState() != TaskManager.State.RUNNING) {
            pageNo++;
        }
        loadHistory();
    }

    public void showLoadingState() {
        // The full-screen loading view covers only the very first load. With pageNo 2, or during a
        // pull-down refresh, none is shown.
        if (pageNo == 1 && !refreshing) {
            showLoadingView();
        }
        dismissEmptyView();
        dismissNetErrorView();
    }

    /**
     * Runs on the worker thread and reads pageNo as it stands when this step executes.
     */
    public void loadHistoryInBackground(final TaskResult result) {
        final QueryHistoryRequest mQueryHistoryRequest = new QueryHistoryRequest();
        // Both values are sent as strings, for example "3" and "10".
        Map<String, String> params = new HashMap<>(16);
        //当前页码
        params.put("pageNo", String.valueOf(pageNo));
        //每页条数
        params.put("pageSize", String.valueOf(READ_HISTORY_PAGE_SIZE));
        mQueryHistoryRequest.setParams(params);

        final com.norveza.controller.network.data.Result<String> result1 = mQueryHistoryRequest.getNetData();
        // When the request yields null, the TaskResult is left as it was. Otherwise the response
        // string is parsed into a BookSelfHistoryInfoBean and stored.
        if (result1 != null) {
            final BookSelfHistoryInfoBean bookSelfHistoryInfoBean = JsonUtils
                    .parseObject(result1.getResult(), BookSelfHistoryInfoBean.class);
            result.setResult(bookSelfHistoryInfoBean);
        }
    }

    /**
     * Called only when load-more has just been enabled. It sets the footer loading layout's width
     * to k.dE(), but only when the layout and its FrameLayout params both exist.
     */
    private void adjustFooterWidth() {
        LoadingLayout loadingLayout = refreshLayout.getFooterLoadingLayout();
        if (loadingLayout != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
            if (lp != null) {
                lp.width = k.dE();
            }
        }
    }

    /**
     * Runs on the UI thread after the worker step, and resets both pull states whatever the
     * outcome. Success needs a non-null bean whose success flag is set and whose status equals
     * 200. Anything else hides the edit menu and shows the network error view.
     */
    public void updateHistoryUi(final TaskResult result) {
        dismissLoadingView();

        final BookSelfHistoryInfoBean bookSelfHistoryInfoBean = (BookSelfHistoryInfoBean) result.getResult();
        refreshLayout.reset();
        //下拉刷新结束
        refreshLayout.onPullDownRefreshComplete();
        if (bookSelfHistoryInfoBean != null && bookSelfHistoryInfoBean.getSuccess() && bookSelfHistoryInfoBean.getStatus() == 200) {
            List<BookSelfHistoryInfo> bookList = bookSelfHistoryInfoBean.getData();
            if (bookList != null && bookList.size() > 0) {
                //显示编辑按钮
                ((ReadHistoryActivity) getActivity()).setupMenuListener();

                // On a pull-down refresh, the old rows are cleared just before the new page is
                // handed to the adapter. The flag is then cleared so that later pages are not
                // preceded by a clear.
                if (refreshing) {
                    adapter.getLists().clear();
                    refreshing = false;
                }

                adapter.setData(bookList);

                //不足一页说明已是最后一页
                if (bookList.size() < READ_HISTORY_PAGE_SIZE) {
                    hasMore = false;
                    refreshLayout.setScrollLoadEnabled(false);
                } else {
                    hasMore = true;
                    refreshLayout.setScrollLoadEnabled(true);
                    adjustFooterWidth();
                }
            } else {
                // An empty first page means there is no history: the list is cleared, the empty
                // state shown, and load-more disabled. An empty later page changes nothing, so the
                // rows already loaded stay.
                if (pageNo == 1) {
                    refreshing = false;
                    adapter.getLists().clear();
                    adapter.notifyDataSetChanged();

                    //显示空提示
                    showEmptyState();

                    //隐藏编辑按钮
                    ((ReadHistoryActivity) getActivity()).resetActionBar();

                    refreshLayout.setScrollLoadEnabled(false);
                }
            }
        } else {
            //隐藏编辑按钮
            ((ReadHistoryActivity) getActivity()).resetActionBar();

            //显示网络错误提示
            showNetErrorView();
        }
    }

    private void showEmptyState() {
        setupEmptyView();
        showEmptyView();
    }

    private void showNotLoggedInState() {
        showNotLoggedInEmptyView();
        showEmptyView();
    }

    private void refreshEditButtons() {
        List<BookSelfHistoryInfo> mAllShelfBooks = adapter.getLists();
        // When the last row is gone, the fragment shows the empty state, leaves edit mode and
        // hides the edit menu.
        if (mAllShelfBooks.size() == 0) { //全删光
            showEmptyState();
            exitEditMode();

            //隐藏编辑按钮
            ((ReadHistoryActivity) getActivity()).resetActionBar();
        } else {
            // 修改全选状态
            int numSelected = adapter.getSelectedItems().size();
            // For example, 3 of 3 rows selected gives the cancel-select-all label. 2 of 3 gives
            // the select-all label, and both action labels are then formatted with the count 2.
            if (mAllShelfBooks.size() > 0) {
                if (numSelected == mAllShelfBooks.size()) {
                    selectAllView.setText(getActivity().getString(R.string.read_history_edit_cancel_selected_all_text));
                } else {
                    selectAllView.setText(getActivity().getString(R.string.read_history_edit_selected_all_text));
                }
            }

            // 修改加入书架、删除按钮选中状态
            if (numSelected > 0) {
                // Active colours apply when at least one row is selected; the else branch greys
                // both actions out.
                deleteView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
                addBookmarkView.setTextColor(getActivity().getResources().getColor(R.color.common_green));
            } else {
                deleteView.setTextColor(getActivity().getResources().getColor(R.color.common_text_gray));
                addBookmarkView.setTextColor(getActivity().getResources().getColor(R.color.read_history_edit_add_bookself));
            }

            // The count is formatted into both labels, so they show 0 when nothing is selected.
            deleteView.setText(getActivity().getString(R.string.read_history_edit_delete_selected_text, numSelected));
            addBookmarkView.setText(getActivity().getString(R.string.read_history_edit_addbookself_selected_text, numSelected));
        }
    }

    /**
     * Tells the activity to leave edit mode, hides the bar and takes the adapter out of edit mode.
     * The editMode field is written only in setEditMode.
     */
    private void exitEditMode() {
        ((ReadHistoryActivity) getActivity()).exitEditMode(false);
        editBar.setVisibility(View.GONE);
        adapter.setEditMode(false);
    }

    @Override
    public void setEditMode(boolean isEdit) {
        if (isEdit) {
            editBar.setVisibility(View.VISIBLE);
        } else {
            editBar.setVisibility(View.GONE);
        }
        editMode = isEdit;
        adapter.setEditMode(isEdit);
        // editMode is set before this notify, so entering edit mode fires the observer and fills
        // the edit bar's labels straight away.
        adapter.notifyDataSetChanged();
        // Load-more is touched only while more pages exist. Entering edit mode turns it off and
        // leaving turns it back on; on the last page it stays off.
        if (hasMore) {  //还有更多数据需要加载才需要设置
            refreshLayout.setScrollLoadEnabled(!isEdit);
        }
    }

    @Override
    public void selectAll(boolean isSelectedAll) {
        List<BookSelfHistoryInfo> mAllShelfBooks = adapter.getLists();
        if (mAllShelfBooks.size() > 0) {
            // Marks every loaded row. The notify below fires the observer, which in edit mode
            // updates the labels and counts.
            for (BookSelfHistoryInfo info : mAllShelfBooks) {
                info.setSelected(isSelectedAll);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDataChanged() {
        refreshEditButtons();
    }

    @Override
    public void onDeleteClicked() {
        // 显示删除确认
        if (adapter.getSelectedItems().size() > 0) {
            // Deletion proceeds only after the user confirms in the dialog. With nothing selected,
            // a toast is shown instead.
            showDeleteConfirmDialog();
        } else {
            ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_empty_tips));
        }
    }

    @Override
    public void onAddBookmarkClicked() {
        if (adapter.getSelectedItems().size() > 0) {
            // If every selected row is already on the bookshelf, nothing is added and a toast
            // explains why.
            if (ReadHistoryManager.getInstance().allSelectedInBookshelf(adapter.getSelectedItems())) {
                ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_inbookmark_tips));
                return;
            }
            // After adding, edit mode is left and the list is redrawn.
            ReadHistoryManager.getInstance().addAllToBookshelf(getActivity(), adapter, adapter.getSelectedItems());
            exitEditMode();
            adapter.notifyDataSetChanged();
        } else {
            ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_empty_tips));
        }
    }

    private void showDeleteConfirmDialog() {
        // Tapping outside dismisses the dialog just as the negative button does. Only the positive
        // button calls deleteSelectedBooks.
        new SqAlertDialog.Builder(getActivity())
                .setMessage(getActivity().getResources().getString(R.string.read_history_edit_bookself_tips))
                .setTitleViewVisible(false)
                .setCanceledOnTouchOutside(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteSelectedBooks();
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show2();
    }

    private void deleteSelectedBooks() {
        // When offline, the delete is refused with a toast and the selection stays as it was.
        if (!NetworkUtils.isNetworkConnected()) {
            ToastHelper.showShortToast(getString(R.string.read_histroty_delete_bookself_nonet_tips));
            return;
        }
        final TaskManager taskManager = getTaskManager();
        // If a chain is already running, the confirmed delete is dropped without a message.
        if (taskManager != null && taskManager.getState() != TaskManager.State.RUNNING) {
            // The selection is taken on the UI thread when the delete is confirmed.
            final List<BookSelfHistoryInfo> selectedItems = new ArrayList<>(adapter.getSelectedItems());
            // The first UI step only passes the result on.
            taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    return previousTaskResult;
                }
            }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    // Sends the snapshot rather than the live selection, so rows selected after
                    // confirming are not included.
                    final DeleteHistoryRequest mDeleteHistoryRequest = new DeleteHistoryRequest();
                    Map<String, String> params = new HashMap<>(16);
                    params.put("platform", "115");
                    params.put("books", ReadHistoryManager.getInstance().toDeleteJson(selectedItems));
                    mDeleteHistoryRequest.setParams(params);

                    // The raw network result, which may be null, is stored for the UI step.
                    previousTaskResult.setResult(mDeleteHistoryRequest.getNetData());

                    return previousTaskResult;
                }
            }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
                @Override
                public TaskResult onExecute(TaskResult previousTaskResult) {
                    final com.norveza.controller.network.data.Result<String> deleteHistoryResult =
                            (com.norveza.controller.network.data.Result<String>) previousTaskResult
                                    .getResult();
                    // On success, rows are removed locally by matching them against the snapshot
                    // with removeAll, which relies on equals, instead of reloading from the
                    // server. For example, 5 rows with 2 sent leaves 3 passed to initData. On
                    // failure only a toast is shown and edit mode stays on.
                    if (deleteHistoryResult != null && deleteHistoryResult.isSuccessCode()) {
                        exitEditMode();
                        // The remaining list is rebuilt from the items not sent for deletion after
                        // edit mode has been left.
                        final List<BookSelfHistoryInfo> remaining = new ArrayList<>(adapter.getLists());
                        remaining.removeAll(selectedItems);
                        adapter.initData(remaining);
                        ToastHelper.showShortToast(getString(R.string.read_histroty_delete_bookself_tips));
                    } else {
                        ToastHelper.showShortToast(getString(R.string.read_histroty_delete_bookself_failed_tips));
                    }
                    return previousTaskResult;
                }
            }).execute();
        }
    }

    /**
     * Only position 1 affects the menu: it is shown when rows are loaded and hidden otherwise.
     */
    public void onPageSelected(int position) {
        if (position == 1) {
            if (adapter.getLists().size() > 0) {
                //有数据时，添加编辑按钮
                ((ReadHistoryActivity) getActivity()).setupMenuListener();
            } else {
                //没有数据时，隐藏编辑按钮
                ((ReadHistoryActivity) getActivity()).resetActionBar();
            }
        }
    }

    @Override
    public void onComplete(boolean isSuccess) {
        // A failed login changes nothing.
        if (isSuccess) {
            //重新刷新页面
            loadHistory();
        }
    }
}
