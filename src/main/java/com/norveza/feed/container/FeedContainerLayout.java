/*
 * Owns the pull-to-refresh recycler view of a feed and runs its loads. Configuration arrives
 * through setters that store the value and, once createView has built the views, also apply it to
 * them, so the setters work before or after inflation. loadData runs a three-step chain on a named
 * task manager. A UI step clears error views and shows loading, a worker step fetches a list
 * through the DataProvider or else the FeedSource, and a final UI step resets the refresh view and
 * puts the list into the adapter. Pull-down triggers action 1 and pull-up action 2, and after that
 * any external RefreshListener is notified.
 */
package com.norveza.feed.container;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskManagerHolder;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshRecyclerView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.source.FeedSource;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

public class FeedContainerLayout {

    private PullToRefreshRecyclerView refreshLayout;
    private FrameLayout footerViewContainer;
    private SQRecyclerView recyclerView;
    private PullToRefreshBase.RefreshListener<SQRecyclerView> refreshListener;

    private boolean pullRefreshEnabled = false;
    private boolean scrollLoadEnabled = false;
    private boolean alwaysShowFooter = false;
    private boolean scrollToTopOnRefresh = false;
    private int columnSize = 1;
    private int backgroundColor;
    private FeedSource dataManager;
    private FeedListAdapter adapter;
    private DataProvider dataProvider;
    private LoadingListener loadingListener;
    private TaskManagerHolder taskManagerHolder;
    private Context context;

    /**
     * Callbacks the layout prefers over dataManager for fetching; they are invoked on the work
     * thread of the load chain.
     */
    public interface DataProvider {
        List<FeedModule<?>> getCachedList();

        List<FeedModule<?>> getRefreshedList();

        List<FeedModule<?>> getMoreList();

        boolean hasMore();
    }

    /**
     * Receives the loading, network-error and empty state changes that loadData decides on; every
     * call is skipped when no listener is set.
     */
    public interface LoadingListener {
        void showNetErrorView();

        void showLoadingView(String msg);

        void showEmptyView();

        void dismissNetErrorView();

        void dismissEmptyView();

        void dismissLoadingView();
    }

    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_recycler_single_state, parent, false);
        this.context = context;
        refreshLayout = view.findViewById(R.id.pulltorefresh_recycler_view);
        refreshLayout.setScrollLoadEnabled(scrollLoadEnabled);
        refreshLayout.setPullRefreshEnabled(pullRefreshEnabled);
        recyclerView = (SQRecyclerView)refreshLayout.getRefreshableView();
        recyclerView.setColumnSize(columnSize);
        // The recycler always starts white; the configured backgroundColor is applied to
        // refreshLayout later, in updateBackground.
        recyclerView.setBackgroundColor(context.getResources().getColor(R.color.common_white));
        footerViewContainer = view.findViewById(R.id.bottom_view_container);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.RefreshListener<SQRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
                // The internal load is requested before the external listener runs, so the
                // listener sees a load already requested.
                loadData(1);
                if (refreshListener != null) {
                    refreshListener.onPullDownToRefresh(refreshView);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SQRecyclerView> refreshView) {
                loadData(2);
                if (refreshListener != null) {
                    refreshListener.onPullUpToRefresh(refreshView);
                }
            }
        });
        // Covers the case where setAdapter was called before the view existed.
        init();
        return view;
    }

    private void init() {
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setDataManager(FeedSource dataManager) {
        this.dataManager = dataManager;
    }

    public void setAdapter(FeedListAdapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null && adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setRefreshListener(PullToRefreshBase.RefreshListener<SQRecyclerView> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
        if (refreshLayout != null) {
            refreshLayout.setPullRefreshEnabled(pullRefreshEnabled);
        }
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
        if (refreshLayout != null) {
            refreshLayout.setScrollLoadEnabled(scrollLoadEnabled);
        }
    }

    public void setAlwaysShowFooter(boolean alwaysShowFooter) {
        this.alwaysShowFooter = alwaysShowFooter;
    }

    public void setScrollToTopOnRefresh(boolean scrollToTopOnRefresh) {
        this.scrollToTopOnRefresh = scrollToTopOnRefresh;
    }

    public void setColumnSize(int columnSize) {
        this.columnSize = columnSize;
        if (recyclerView != null) {
            recyclerView.setColumnSize(columnSize);
        }
    }

    public void setDataProvider(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public FrameLayout getFooterViewContainer() {
        return footerViewContainer;
    }

    public PullToRefreshRecyclerView getRefreshLayout() {
        return refreshLayout;
    }

    public SQRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * @param action 0 loads cached data, 1 refreshes, 2 loads the next page
     */
    public void loadData(final int action) {
        final TaskManager taskManager = getTaskManager();
        // Requests are dropped, not queued, while a previous chain is running, and nothing happens
        // until an adapter is set.
        if ( taskManager == null || taskManager.getState() == TaskManager.State.RUNNING || adapter == null ) {
            return;
        }
        // Offline, refresh and next-page requests stop here with feedback, but action 0 continues,
        // since cached data needs no network.
        if (!NetworkUtils.isNetworkConnected()) {
            if (action == 1) {
                refreshLayout.setPullRefreshNoNetWork(null);
                // The error view replaces the list only when there is nothing to show; existing
                // items stay visible.
                if (adapter.isEmpty()) {
                    showNetErrorView();
                }
                return;
            }
            if (action == 2) {
                ToastHelper.showNetError();
                refreshLayout.reset();
                refreshLayout.showNoMoreData();
                return;
            }
        }
        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                dismissNetErrorView();
                dismissEmptyView();
                if (action == 0) {
                    // Pull-to-refresh is disabled during the cache load and re-enabled in the last
                    // step only if pullRefreshEnabled is set.
                    refreshLayout.setPullRefreshEnabled(false);
                    showLoadingView(getString(R.string.writer_loading));
                }
                if (action == 1 && adapter.isEmpty()) {
                    showLoadingView(getString(R.string.writer_loading));
                }
                return tr;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                // Any action other than 0, 1 or 2 yields a null result and leaves the adapter
                // untouched in the last step.
                List<FeedModule<?>> modules = null;
                if (action == 0) {
                    modules = getCachedList();
                } else if (action == 1) {
                    modules = getRefreshedList();
                } else if (action == 2) {
                    // getMoreList reads the adapter's last module id on this work thread.
                    modules = getMoreList();
                }
                tr.setResult(modules);
                return tr;
            }
        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult tr) {
                List<FeedModule<?>> modules = (List<FeedModule<?>>)tr.getResult();
                // hasData is false for both a null and an empty list.
                boolean hasData = modules != null && !modules.isEmpty();
                boolean hasMore = hasMore();
                dismissLoadingView();
                refreshLayout.reset();
                // The has-more footer state is skipped when both the adapter and the new list are
                // empty.
                if (!adapter.isEmpty() || hasData) {
                    refreshLayout.setHasMoreData(hasMore);
                }
                refreshLayout.setAlwaysShowFooter(alwaysShowFooter);
                if (pullRefreshEnabled) {
                    refreshLayout.setPullRefreshEnabled(true);
                }
                // The background color is applied on the first load that brings items to an empty
                // list, and only when it is nonzero.
                if (adapter.isEmpty() && hasData) {
                    updateBackground();
                }
                if (action == 0) {
                    adapter.initData(modules);
                    // A cache load is always followed by a refresh request posted 100 ms later.
                    postDelayedReload(100);
                } else if (action == 1) {
                    // New data replaces the list. No data with items already shown keeps them and
                    // shows the no-network state. No data on an empty list shows the net-error
                    // view for null or the empty view for an empty list, and disables pulling.
                    if (hasData) {
                        adapter.initData(modules);
                        refreshLayout.setPullRefreshResult(true, null);
                        if (scrollToTopOnRefresh) {
                            recyclerView.scrollToPosition(0);
                        }
                    } else if (!adapter.isEmpty()) {
                        refreshLayout.setPullRefreshNoNetWork(null);
                    } else {
                        if (modules == null) {
                            showNetErrorView();
                        } else {
                            showEmptyView();
                        }
                        refreshLayout.setPullRefreshEnabled(false);
                    }
                } else if (action == 2) {
                    // The adapter receives the list even when it is null. Only a null result marks
                    // the end of data; an empty list leaves that to setHasMoreData above.
                    adapter.addMoreData(modules);
                    if (modules == null) {
                        refreshLayout.showNoMoreData();
                    }
                }
                return tr;
            }
        }).execute();
    }

    private void reloadData() {
        loadData(1);
    }

    /**
     * The delayed reload runs on the main thread and passes through loadData's normal checks, so
     * it is dropped if a chain is still running then.
     */
    private void postDelayedReload(long delay) {
        TaskScheduler.getInstance().getMainHandler().postDelayed(this::reloadData, delay);
    }

    /**
     * Each fetch helper prefers dataProvider, then dataManager, and otherwise returns null or
     * false.
     */
    private boolean hasMore() {
        if (dataProvider != null) {
            return dataProvider.hasMore();
        }
        if (dataManager != null) {
            return dataManager.hasMore();
        }
        return false;
    }

    private List<FeedModule<?>> getCachedList() {
        if (dataProvider != null) {
            return dataProvider.getCachedList();
        }
        if (dataManager != null) {
            return dataManager.getInitialItems();
        }
        return null;
    }

    private List<FeedModule<?>> getRefreshedList() {
        if (dataProvider != null) {
            return dataProvider.getRefreshedList();
        }
        if (dataManager != null) {
            return dataManager.getRefreshItems();
        }
        return null;
    }

    private List<FeedModule<?>> getMoreList() {
        if (dataProvider != null) {
            return dataProvider.getMoreList();
        }
        // The last module id is read before the dataManager check; with an empty adapter it is "".
        String moduleId = adapter.getLastModuleId();
        if (dataManager != null) {
            return dataManager.loadNextPage(moduleId);
        }
        return null;
    }

    private void showNetErrorView() {
        if (loadingListener != null) {
            loadingListener.showNetErrorView();
        }
    }

    private void showLoadingView(String msg) {
        if (loadingListener != null) {
            loadingListener.showLoadingView(msg);
        }
    }

    private void showEmptyView() {
        if (loadingListener != null) {
            loadingListener.showEmptyView();
        }
    }

    private void dismissNetErrorView() {
        if (loadingListener != null) {
            loadingListener.dismissNetErrorView();
        }
    }

    private void dismissEmptyView() {
        if (loadingListener != null) {
            loadingListener.dismissEmptyView();
        }
    }

    private void dismissLoadingView() {
        if (loadingListener != null) {
            loadingListener.dismissLoadingView();
        }
    }

    private TaskManager getTaskManager() {
        // The holder is created lazily on first use and kept, and every load asks it for the
        // manager under the same name.
        if (taskManagerHolder == null) {
            taskManagerHolder = new TaskManagerHolder();
        }
        return taskManagerHolder.getTaskManager("ContainerFeedLayout_TaskManager", true);
    }

    private void updateBackground() {
        // Zero doubles as "not set", so a color value of 0 is never applied.
        if (backgroundColor != 0) {
            refreshLayout.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * loadData depends on createView having run, both for the context used here and for
     * refreshLayout.
     */
    private String getString(int resId) {
        return context.getString(resId);
    }

}
