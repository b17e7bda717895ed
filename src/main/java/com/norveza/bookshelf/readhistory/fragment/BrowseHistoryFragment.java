/*
 * Shows the current user's visible reading history in a list and lets the user enter an edit mode
 * to select items, delete them, or add them to the bookshelf. onResume loads history through a
 * three-step task chain that reads storage on a worker thread and fills the adapter on the UI
 * thread. The fragment registers itself as its own HistoryEditListener, so footer-bar clicks and
 * adapter change notifications come back to selectAll, onDeleteClicked, onAddBookmarkClicked and
 * onDataChanged. The editMode field decides both whether a resume reloads the list and whether
 * adapter changes refresh the edit bar. The hosting activity must be a ReadHistoryActivity, since
 * several steps cast to it.
 */
package com.norveza.bookshelf.readhistory.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.DisplayUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.pullrefresh.PullToRefreshRecyclerView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.readhistory.ReadHistoryActivity;
import com.norveza.bookshelf.readhistory.adapter.BookMarkHistoryAdapter;
import com.norveza.bookshelf.readhistory.listener.HistoryEditListener;
import com.norveza.bookshelf.readhistory.utils.ReadHistoryManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;

import java.util.List;

public class BrowseHistoryFragment extends PreloadableContentFragment implements HistoryEditListener {
    private PullToRefreshRecyclerView pullRefreshView;
    /**
     * True while the edit bar is shown, and written only by setEditMode. While true, onResume
     * skips reloading and adapter change notifications refresh the edit bar.
     */
    private boolean editMode;
    private SQRecyclerView recyclerView;
    /**
     * Receives footer-bar clicks and data-change callbacks. initEditLayout sets it to this
     * fragment, and every click handler ignores the click while it is null.
     */
    private HistoryEditListener editListener;
    private View editLayout;
    private TextView selectAllView;
    private TextView deleteView;
    private TextView addBookmarkView;
    private BookMarkHistoryAdapter adapter;
    /**
     * Used only to post the delayed adapter refresh after adding to the bookshelf.
     */
    private Handler handler = new Handler();

    @Override
    protected View onCreateContentView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the pull-to-refresh container itself, and it is returned as the
        // content view.
        pullRefreshView = (PullToRefreshRecyclerView) inflater.inflate(R.layout.readhistory_list_page, container, false);
        // Runs after the root is assigned, because initRecyclerView reads the recycler view out of
        // it.
        init();
        return pullRefreshView;
    }

    private void init() {
        initRecyclerView();
        initEmptyView();
        initEditLayout();
    }

    private void initEmptyView() {
        EmptyView.Params emptyParams = new EmptyView.Params();
        emptyParams.setIcon(R.drawable.common_error_empty);
        emptyParams.setButtonVisibleFlag(false);
        // The icon size is given in dp, 186 by 146, and converted to pixels for the current screen
        // density.
        emptyParams.setIconWidth(DisplayUtils.dip2px(getContext(), 186));
        emptyParams.setIconHeight(DisplayUtils.dip2px(getContext(), 146));
        emptyParams.setEmptyText(R.string.read_history_empty_tips);
        setEmptyViewParams(emptyParams);
    }

    private void initRecyclerView() {
        adapter = new BookMarkHistoryAdapter(getContext());
        // Whole-data-set changes, as sent by notifyDataSetChanged, are forwarded to the edit
        // listener only in edit mode. This keeps the selection counts and labels in the edit bar
        // in step with every selection or list change.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if(editListener != null && editMode) {
                    editListener.onDataChanged();
                }
            }
        });

        // Pull-to-refresh and scroll-to-load are both off, so the list is filled only by
        // loadHistoryData and the edit actions.
        pullRefreshView.setPullRefreshEnabled(false);
        pullRefreshView.setScrollLoadEnabled(false);
        recyclerView = (SQRecyclerView) pullRefreshView.getRefreshableView();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initEditLayout() {
        // Routes the footer callbacks to this fragment's own listener methods.
        setEditListener(this);
        // Inflated without a parent so it can be attached as a footer. It starts hidden and is
        // shown by setEditMode(true).
        editLayout = LayoutInflater.from(getActivity()).inflate(R.layout.read_history_edit_layout, null);
        selectAllView = (TextView) editLayout.findViewById(R.id.read_history_selectall);
        deleteView = editLayout.findViewById(R.id.read_history_delete);
        addBookmarkView = editLayout.findViewById(R.id.read_history_addbookmark);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editListener != null) {
                    // Passes true when the button currently shows the select-all label, so one tap
                    // selects every item. The next tap, after updateEditBar has swapped the label,
                    // clears them.
                    editListener.selectAll(selectAllView.getText().equals("全选"));
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editListener != null) {
                    editListener.onDeleteClicked();
                }
            }
        });

        addBookmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editListener != null) {
                    editListener.onAddBookmarkClicked();
                }
            }
        });
        editLayout.setVisibility(View.GONE);
        addFooterView(editLayout);
    }

    /**
     * Reads the visible history off the UI thread and then shows either the list or the empty
     * view. It returns at once when no task manager is available or a chain is already running, so
     * repeated resumes don't start overlapping loads.
     */
    private void loadHistoryData() {
        TaskManager taskManager = getTaskManager();
        if (taskManager == null) {
            return;
        }
        if (taskManager.getState() == TaskManager.State.RUNNING) {
            return;
        }
        taskManager
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    // The first step only hands the result object on; the real work starts in the
                    // next step.
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        return taskResult;
                    }
                })
                .next(new Task(Task.RunningStatus.WORK_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        // Runs on a worker thread. The list comes from the stored JSON, with
                        // soft-deleted records removed, and is sorted.
                        List<BookMarkInfo> histories = ReadHistoryManager.getInstance().getVisibleHistory(
                                getContext());

                        taskResult.setResult(histories);
                        return taskResult;
                    }
                })
                .next(new Task(Task.RunningStatus.UI_THREAD) {
                    @Override
                    public TaskResult onExecute(TaskResult taskResult) {
                        List<BookMarkInfo> histories = (List<BookMarkInfo>) taskResult
                                .getResult();
                        // A null or empty result clears the adapter, resets the action bar and
                        // shows the empty view, so no stale rows are left.
                        if (histories == null || histories.size() <= 0) {
                            ((ReadHistoryActivity) getActivity()).resetActionBar();
                            adapter.getLists().clear();
                            adapter.notifyDataSetChanged();
                            showEmptyView();
                            return taskResult;
                        }
                        // For a non-empty result the empty view is dismissed and the menu listener
                        // is set up before the data is loaded.
                        dismissEmptyView();
                        ((ReadHistoryActivity) getActivity()).setupMenuListener();
                        adapter.initData(histories);
                        return taskResult;
                    }
                })
                .execute();
    }

    /**
     * Keeps the edit bar in step with the adapter. With an empty list it leaves edit mode and
     * shows the empty view. Otherwise the select-all button reads as cancel when every item is
     * selected, and both action buttons show the selected count. For example, 3 of 5 selected
     * gives the select-all label, a black delete label and a green add label, each formatted with
     * 3.
     */
    private void updateEditBar() {
        List<BookMarkInfo> lists = adapter.getLists();
        if(lists.size() == 0) {
            showEmptyView();
            exitEditMode();
            ((ReadHistoryActivity) getActivity()).resetActionBar();
            return;
        }
        int count = adapter.getSelectedItems().size();
        if(lists.size() > 0) {
            if(count == lists.size()) {
                selectAllView.setText(getActivity().getString(R.string.read_history_edit_cancel_selected_all_text));
            }else {
                selectAllView.setText(getActivity().getString(R.string.read_history_edit_selected_all_text));
            }
        }
        if(count > 0) {
            deleteView.setTextColor(getActivity().getResources().getColor(R.color.common_black));
            addBookmarkView.setTextColor(getActivity().getResources().getColor(R.color.common_green));
        }else {
            deleteView.setTextColor(getActivity().getResources().getColor(R.color.common_text_gray));
            addBookmarkView.setTextColor(getActivity().getResources().getColor(R.color.read_history_edit_add_bookself));
        }
        deleteView.setText(getActivity().getString(R.string.read_history_edit_delete_selected_text, count));
        addBookmarkView.setText(getActivity().getString(R.string.read_history_edit_addbookself_selected_text, count));
    }

    /**
     * Leaves edit mode in the activity, the adapter and the footer bar. It is used after the list
     * empties, after a bookshelf add and after a delete.
     */
    private void exitEditMode() {
        ((ReadHistoryActivity) getActivity()).exitEditMode(false);
        adapter.setEditMode(false);
        editLayout.setVisibility(View.GONE);
    }

    @Override
    public void setEditMode(boolean editMode) {
        if(editMode) {
            editLayout.setVisibility(View.VISIBLE);
        }else {
            editLayout.setVisibility(View.GONE);
        }
        // The flag is stored before notifyDataSetChanged. When entering edit mode, the data
        // observer therefore sees it and calls updateEditBar to fill in the counts.
        this.editMode = editMode;
        adapter.setEditMode(editMode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll(boolean select) {
        // Sets the flag on every loaded item. The notify that follows reaches the data observer,
        // which refreshes the edit bar.
        List<BookMarkInfo> lists = adapter.getLists();
        if(lists != null && lists.size() > 0) {
            for (BookMarkInfo bookMarkInfo : lists) {
                bookMarkInfo.setSelect(select);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteClicked() {
        // The confirmation dialog is shown only when at least one item is selected; otherwise a
        // toast appears and nothing changes.
        if(adapter.getSelectedItems().size() > 0) {
            showDeleteConfirmDialog();
        }else {
            ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_empty_tips));
        }
    }

    @Override
    public void onAddBookmarkClicked() {
        List<BookMarkInfo> selectedItems = adapter.getSelectedItems();
        if(selectedItems.size() > 0) {
            // If every selected book already has a bookmark for its read type, nothing is saved
            // and edit mode stays on.
            if(ReadHistoryManager.getInstance().isAllInBookshelf(selectedItems)) {
                ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_inbookmark_tips));
                return;
            }
            ReadHistoryManager.getInstance().addSelectedToBookshelf(getActivity(), adapter, selectedItems);
            exitEditMode();
            // addSelectedToBookshelf clears the selection but does not notify the adapter, so the
            // list is redrawn here 100 ms later.
            refreshAdapterDelayed();
        }else {
            ToastHelper.showShortToast(getActivity().getString(R.string.read_history_addbookself_empty_tips));
        }
    }

    private void refreshAdapterDelayed() {
        if(handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 100);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading is skipped in edit mode, so the current list and selection are kept.
        if(!editMode) {
            loadHistoryData();
        }
    }

    private void showDeleteConfirmDialog() {
        // Only the positive button deletes. The negative button or a tap outside just dismisses
        // the dialog.
        new SqAlertDialog.Builder(getActivity())
            .setMessage("删除浏览记录")
            .setTitleViewVisible(false)
            .setCanceledOnTouchOutside(true)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteHistoryItems();
                    dialog.dismiss();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show2();
    }

    /**
     * The selected and unselected lists are both read before exitEditMode. The adapter is then
     * given the unselected items directly, so the list updates without reloading storage. Storage
     * gets only a soft delete: the records stay, but they are flagged and then filtered out by
     * getVisibleHistory.
     */
    private void deleteHistoryItems() {
        List<BookMarkInfo> selectedItems = adapter.getSelectedItems();
        ReadHistoryManager.getInstance().markHistoryDeleted(selectedItems);
        List<BookMarkInfo> unselectedItems = adapter.getUnselectedItems();
        exitEditMode();
        adapter.initData(unselectedItems);
        ToastHelper.showShortToast(getString(R.string.read_history_delete_success_tips));
    }

    @Override
    public void onDataChanged() {
        // Called by the adapter data observer while in edit mode.
        updateEditBar();
    }

    public void setEditListener(HistoryEditListener editListener) {
        this.editListener = editListener;
    }

    public HistoryEditListener getEditListener() {
        return editListener;
    }
}
