/*
 * Base fragment for one message-center tab: a pull-to-refresh list backed by an adapter and a data
 * source, both supplied by subclasses. Every load goes through loadData: first load, pull-down,
 * pull-up, retry and account switch. loadData chains three tasks. A UI-thread task shows the
 * loading state, a worker-thread task asks the data source for a page, and a final UI-thread task
 * hands the page to the adapter and sets the list's refresh state. When the user changes, the tab
 * reloads at once if it is selected, or otherwise on the next onResume.
 */
package com.norveza.msgcenter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.task.Task;
import com.bravadex.android.utils.task.TaskManager;
import com.bravadex.android.utils.task.TaskResult;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.activity.viewport.EmptyView;
import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.base.toast.ToastHelper;
import com.norveza.controller.main.R;
import com.norveza.database.model.DbUserInfo;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.ui.pullrefresh.NorvezaPullToRefreshListView;

import java.util.List;

public abstract class MsgBaseState<T extends MsgItem> extends PreloadableContentFragment {

    /**
     * Created by createAdapter in init. loadData returns early while this is still null, so no
     * load runs before the content view exists.
     */
    protected MsgListAdapter<T> adapter;

    /**
     * Bound to the adapter in init and queried on a worker thread for each page.
     */
    private MsgDataSource<T> dataSource;

    /**
     * Holds the views passed to addFooterView. It stays null until the content view is inflated,
     * and addFooterView ignores calls made before then.
     */
    private FrameLayout mFooterViewContainer;

    protected NorvezaPullToRefreshListView pullListView;

    private AccountChangeListener mOnAccountStatusChangedListener;

    /**
     * Set when the user changes while this tab is not selected. onResume clears it and runs a
     * first-type load.
     */
    private boolean accountChanged = false;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setWatchKeyboardStatusFlag(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.view_message_center, parent, false);

        pullListView = contentView.findViewById(R.id.message_center_refresh_list);
        mFooterViewContainer = contentView.findViewById(R.id.bottom_view_container);

        // init needs pullListView, so it must run after the lookups above. It also starts the
        // first load.
        init();

        // Registered after init so that a reload triggered by the listener finds the adapter and
        // data source already in place.
        registerAccountListener();

        return contentView;
    }

    @Override
    public void addFooterView(View view) {
        FrameLayout footerViewContainer = mFooterViewContainer;
        if (view == null || footerViewContainer == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any earlier parent before being
        // added here.
        if (view.getParent() != null) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (params != null) {
            height = params.height;
        }
        // A MATCH_PARENT footer would fill the container, so it is reduced to WRAP_CONTENT. An
        // explicit height such as 120 px passes through unchanged, and missing layout params also
        // end up as WRAP_CONTENT.
        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Width always fills the container. Only the height comes from the view.
        ViewGroup.LayoutParams footerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        footerViewContainer.addView(view, footerParams);
    }

    public FrameLayout getFooterViewContainer() {
        return mFooterViewContainer;
    }

    private void init() {
        // Adapter and data source come from the subclass hooks and are bound to each other before
        // the adapter is set on the list.
        adapter = createAdapter();
        dataSource = createDataSource();
        dataSource.bindAdapter(adapter);

        EmptyView.Params params = new EmptyView.Params();
        params.setIcon(R.drawable.live_fans_empty);
        params.setButtonVisibleFlag(false);
        params.setEmptyText(R.string.msg_empty);
        setEmptyViewParams(params);

        ListView refreshableView = (ListView) pullListView.getRefreshableView();
        refreshableView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        pullListView.setPullRefreshEnabled(true);
        pullListView.setPullLoadEnabled(false);
        pullListView.setScrollLoadEnabled(true);
        refreshableView.setAdapter(adapter);
        pullListView.setOnRefreshListener(new PullToRefreshBase.RefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(LOAD_TYPE_PULL_DOWN);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(LOAD_TYPE_PULL_UP);
            }
        });

        loadData(LOAD_TYPE_FIRST);
    }

    /**
     * FIRST runs on creation and after an account switch. PULL_DOWN runs for a refresh gesture, a
     * retry and the delayed follow-up. PULL_UP fetches the next page.
     */
    private static final int LOAD_TYPE_FIRST = 0;
    private static final int LOAD_TYPE_PULL_DOWN = 1;
    private static final int LOAD_TYPE_PULL_UP = 2;

    /**
     * A call is dropped when there is no task manager or the manager reports RUNNING, so a gesture
     * made during a load does not start a second fetch.
     */
    protected void loadData(final int action) {
        TaskManager taskManager = getTaskManager();
        if (taskManager == null || taskManager.getState() == TaskManager.State.RUNNING) {
            return;
        }

        if (adapter == null) {
            return;
        }
        // When offline, pull-down and pull-up stop here, but a first load still goes ahead and
        // leaves the outcome to the data source.
        boolean isNetConnected = NetworkUtils.isNetworkConnected();
        if (!isNetConnected) {
            if (action == LOAD_TYPE_PULL_DOWN) {// 网络异常时，停止下拉刷新
                // Ends the pull-down with the no-network state. The error view replaces the list
                // only when there is nothing to show.
                pullListView.setPullRefreshNoNetWork(null);
                if (adapter.isEmpty()) {
                    showNetErrorView();
                }
                return;
            } else if (action == LOAD_TYPE_PULL_UP) {
                ToastHelper.showNetError();
                // The adapter is left untouched, so the pages already shown stay.
                pullListView.reset();
                return;
            }
        }

        taskManager.addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult preResult) {
                // First stage, on the UI thread: it clears any earlier error or empty view before
                // the new attempt.
                dismissNetErrorView();
                dismissEmptyView();

                if (action == LOAD_TYPE_FIRST) {
                    // Pull-down is turned off during the first load so the user cannot start a
                    // refresh on a list that is still loading. The final stage turns it back on.
                    pullListView.setPullRefreshEnabled(false);
                    showLoadingView(getString(R.string.writer_loading));
                }
                // 首次进来页面是空白，外加一个loading框
                if (action == LOAD_TYPE_PULL_DOWN && adapter.isEmpty()) {
                    // A pull-down on an empty list also gets the loading view, since there are no
                    // rows to look at in the meantime.
                    showLoadingView(getString(R.string.writer_loading));
                }
                return preResult;
            }
        }).addTask(new Task(Task.RunningStatus.WORK_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                // Second stage, on a worker thread: it picks the data source call by load kind.
                // The data stays null if the data source is missing, and the last stage treats
                // null as no data.
                List<T> data = null;
                if (dataSource != null) {
                    if (action == LOAD_TYPE_FIRST) {
                        data = dataSource.loadInitialData();
                    } else if (action == LOAD_TYPE_PULL_DOWN) {
                        data = dataSource.loadRefreshData();
                    } else if (action == LOAD_TYPE_PULL_UP) {
                        data = dataSource.loadMoreData();
                    }
                }
                result.setResult(data);
                return result;
            }

        }).addTask(new Task(Task.RunningStatus.UI_THREAD) {
            @Override
            public TaskResult onExecute(TaskResult result) {
                // Third stage, back on the UI thread: this is the list that the worker stage put
                // into the TaskResult.
                List<T> data = (List<T>) result.getResult();
                boolean hasData = data != null && !data.isEmpty();
                // hasMore is read after the fetch, so it reflects the page just loaded.
                boolean hasMoreData = dataSource != null && dataSource.hasMore();
                dismissLoadingView();
                pullListView.reset();
                pullListView.setHasMoreData(hasMoreData);
                // Re-enables pull-down in every case, undoing the first-stage lock. The failed
                // pull-down branch below may turn it off again.
                pullListView.setPullRefreshEnabled(true);

                if (action == LOAD_TYPE_FIRST) {
                    // A first load always replaces the adapter contents, even when the data is
                    // null or empty.
                    adapter.initData(data);
                    if (adapter.isEmpty()) {
                        // An empty first result schedules a pull-down 100 ms later, so an empty
                        // initial page is followed by a refresh. A non-empty result calls
                        // scrollHeaderBack instead.
                        postLoadDelayed(100L);
                    } else {
                        pullListView.scrollHeaderBack(true, 100L);
                    }
                } else if (action == LOAD_TYPE_PULL_DOWN) {
                    if (hasData) {
                        // A refresh that returns data replaces the whole list rather than merging
                        // into it.
                        adapter.initData(data);
                        pullListView.setPullRefreshResult(true, null);
                    } else {
                        // On an empty refresh the existing rows stay as they were. Only the
                        // indicator changes, to show whether the fetch failed or simply returned
                        // nothing.
                        if (dataSource != null && dataSource.isLoadFailed()) {
                            if (!adapter.isEmpty()) {
                                pullListView.setPullRefreshNoNetWork(null);
                            } else {
                                // 当请求失败时显示.
                                showNetErrorView();
                                // Pull-down stays off until a later loadData final stage turns it
                                // back on, for example one started by onRetryClicked.
                                pullListView.setPullRefreshEnabled(false);
                            }
                        } else {
                            if (!adapter.isEmpty()) {
                                pullListView.setPullRefreshResult(false, null);
                            } else {
                                // The fetch succeeded with nothing and nothing was shown before,
                                // so the empty view set up in init appears.
                                showEmptyView();
                                pullListView.setPullRefreshResult(false, null);
                            }
                        }
                    }
                } else if (action == LOAD_TYPE_PULL_UP) {
                    // Appends the next page. addMoreData ignores a null page, and a failed fetch
                    // only adds a network toast.
                    adapter.addMoreData(data);
                    if (!hasData) {
                        if (dataSource.isLoadFailed()) {
                            ToastHelper.showNetError();
                        }
                    }
                }

                return result;
            }
        }).execute();
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        // A retry runs as a pull-down, which also shows the loading view when the list is empty.
        loadData(LOAD_TYPE_PULL_DOWN);
    }

    private void postLoadDelayed(long delay) {
        // Posting on the main handler starts the deferred load on the UI thread, like the
        // gesture-driven loads.
        TaskScheduler.getInstance().getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData(LOAD_TYPE_PULL_DOWN);
            }
        }, delay);
    }

    protected abstract MsgListAdapter<T> createAdapter();

    protected abstract MsgDataSource<T> createDataSource();

    private void registerAccountListener() {
        // The previous listener is removed first, so running this each time the content view is
        // created leaves only one listener registered.
        if (mOnAccountStatusChangedListener != null) {
            AccountManagerProvider.getInstance().removeAccountChangeListener(mOnAccountStatusChangedListener);
        }
        mOnAccountStatusChangedListener = new AccountChangeListener() {
            @Override
            public void onAccountChanged(DbUserInfo oldUserInfo, DbUserInfo newUserInfo) {
                // Only a change where both the old and new user info exist and their ids differ
                // triggers a reload. A change to or from null is ignored here.
                if (oldUserInfo != null && newUserInfo != null) {
                    String oldUserId = oldUserInfo.getUserId();
                    String newUserId = newUserInfo.getUserId();
                    if (!TextUtils.equals(oldUserId, newUserId)) {// 账户变化了，则刷新数据。
                        // A visible tab reloads straight away. A hidden tab defers, so it does not
                        // fetch for the new user until it is shown.
                        boolean isSelected = isSelected();
                        if (isSelected) {
                            loadData(LOAD_TYPE_FIRST);
                        } else {
                            accountChanged = true;//延迟到切回此界面时再加载
                        }
                        if (AppConfig.DEBUG) {
                            AppLog.e("MessageBaseState", "account change, isSelected: " + isSelected);
                        }
                    }
                }

            }
        };
        AccountManagerProvider.getInstance().addAccountChangeListener(mOnAccountStatusChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (accountChanged) {
            // The flag is cleared before loading so the deferred reload runs only once.
            accountChanged = false;
            loadData(LOAD_TYPE_FIRST);
            if (AppConfig.DEBUG) {
                AppLog.e("MessageBaseState", "account change, onResume");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the account manager from calling into a destroyed fragment.
        AccountManagerProvider.getInstance().removeAccountChangeListener(mOnAccountStatusChangedListener);
    }
}
