/*
 * Builds a feed screen by wiring a FeedContainerLayout to an adapter and a FeedSource, then
 * starting the first load. The setters only store flags, and init copies them into the layout once
 * the content view is inflated, so they must be called before the view is created. The layout
 * pulls data through a DataProvider that routes back to the overridable getCachedList,
 * getRefreshedList, getMoreList and hasMore here. It reports load states through a LoadingListener
 * mapped onto the base fragment's loading and error views. Actions are 0 for cached data, 1 for
 * refresh and 2 for the next page.
 */
package com.norveza.feed.container;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norveza.android.ui.pullrefresh.PullToRefreshBase;
import com.norveza.android.ui.pullrefresh.PullToRefreshRecyclerView;
import com.norveza.android.ui.recyclerview.SQRecyclerView;
import com.norveza.app.PreloadableContentFragment;
import com.norveza.feed.container.source.FeedListLoader;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.source.FeedSource;
import com.norveza.feed.container.track.FeedTrackReporter;

import java.util.List;
import java.util.Map;

public class FeedContainerFragment extends PreloadableContentFragment {

    protected final String mPageKey;
    protected String channel;
    protected final int columnSize;

    protected FeedSource dataManager;
    protected FeedListAdapter adapter;

    private final FeedContainerLayout contentLayout;

    private boolean mCacheDataEnabled = false;
    private boolean mPullRefreshEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean selectedReload = false;
    protected int backgroundColor;
    private boolean alwaysShowFooter = false;
    private PullToRefreshBase.RefreshListener<SQRecyclerView> refreshListener;
    private Map<String, String> extraParams;

    /**
     * channel goes into the FeedListLoader and the page-expose tracking; the shorter constructors
     * use an empty channel and one column.
     */
    public FeedContainerFragment(String pageKey, String channel, int columnSize) {
        this.mPageKey = pageKey;
        this.channel = channel;
        this.columnSize = columnSize;
        this.contentLayout = new FeedContainerLayout();
    }

    public FeedContainerFragment(String pageKey) {
        this(pageKey, "", 1);
    }

    public FeedContainerFragment(String pageKey, String channel) {
        this(pageKey, channel, 1);
    }

    public FeedContainerFragment(String pageKey, String channel, Map<String, String> extraParams) {
        this(pageKey, channel, 1);
        this.extraParams = extraParams;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must exist before init so that setAdapter can attach the adapter to the
        // recycler view right away.
        View view = contentLayout.createView(getContext(), container);
        init();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports an exposure on every resume, not just the first; extraParams is null unless the
        // map constructor was used.
        FeedTrackReporter.trackPageExpose(channel, mPageKey, extraParams);
    }

    protected void init() {
        // Adapter and data manager come from overridable hooks, so subclasses such as the
        // activity's nested fragment can substitute their own.
        adapter = createAdapter();
        dataManager = createDataManager(mPageKey);
        contentLayout.setAdapter(adapter);
        contentLayout.setDataManager(dataManager);
        contentLayout.setBackgroundColor(backgroundColor);
        contentLayout.setPullRefreshEnabled(mPullRefreshEnabled);
        contentLayout.setScrollLoadEnabled(mScrollLoadEnabled);
        contentLayout.setAlwaysShowFooter(alwaysShowFooter);
        contentLayout.setColumnSize(columnSize);
        contentLayout.setScrollToTopOnRefresh(selectedReload);
        if (refreshListener != null) {
            contentLayout.setRefreshListener(refreshListener);
        }
        // Because this provider is always set, the layout never uses its own dataManager fallback.
        // Every fetch goes through the fragment's methods, which then run on the task manager's
        // work thread.
        contentLayout.setDataProvider(new FeedContainerLayout.DataProvider() {
            @Override
            public List<FeedModule<?>> getCachedList() {
                return FeedContainerFragment.this.getCachedList();
            }

            @Override
            public List<FeedModule<?>> getRefreshedList() {
                return FeedContainerFragment.this.getRefreshedList();
            }

            @Override
            public List<FeedModule<?>> getMoreList() {
                return FeedContainerFragment.this.getMoreList();
            }

            @Override
            public boolean hasMore() {
                return FeedContainerFragment.this.hasMore();
            }
        });
        contentLayout.setLoadingListener(new FeedContainerLayout.LoadingListener() {
            @Override
            public void showNetErrorView() {
                FeedContainerFragment.this.showNetErrorView();
            }

            @Override
            public void showLoadingView(String msg) {
                FeedContainerFragment.this.showLoadingView(msg);
            }

            @Override
            public void showEmptyView() {
                FeedContainerFragment.this.showNetErrorView();
            }

            @Override
            public void dismissNetErrorView() {
                FeedContainerFragment.this.dismissNetErrorView();
            }

            @Override
            public void dismissEmptyView() {
                FeedContainerFragment.this.dismissNetErrorView();
            }

            @Override
            public void dismissLoadingView() {
                FeedContainerFragment.this.dismissLoadingView();
            }
        });
        // With the cache enabled, the first load shows cached items and the layout then schedules
        // a refresh after 100 ms; otherwise it refreshes straight away.
        if (mCacheDataEnabled) {
            loadData(0);
        } else {
            loadData(1);
        }
    }

    @Override
    public void onSelected() {
        super.onSelected();
        // The same flag tells the layout to scroll to the top after a successful refresh.
        if (selectedReload) {
            loadData(1);
        }
    }

    public void setBackground(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCacheDataEnabled(boolean cacheDataEnabled) {
        this.mCacheDataEnabled = cacheDataEnabled;
    }

    public void setAlwaysShowFooter(boolean alwaysShowFooter) {
        this.alwaysShowFooter = alwaysShowFooter;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.mScrollLoadEnabled = scrollLoadEnabled;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.mPullRefreshEnabled = pullRefreshEnabled;
    }

    protected FeedSource createDataManager(String pageKey) {
        // The loader receives the cache flag at creation, so calling setCacheDataEnabled after
        // init does not reach it.
        FeedListLoader loader = new FeedListLoader(pageKey, channel);
        loader.setCacheDataEnabled(mCacheDataEnabled);
        return loader;
    }

    protected FeedListAdapter createAdapter() {
        return new FeedListAdapter(getContext());
    }

    /**
     * These four methods dereference dataManager, which is assigned only in init; the layout
     * reaches them only through the provider set up there.
     */
    protected List<FeedModule<?>> getCachedList() {
        return dataManager.getInitialItems();
    }

    protected List<FeedModule<?>> getRefreshedList() {
        return dataManager.getRefreshItems();
    }

    protected List<FeedModule<?>> getMoreList() {
        // The adapter's last module id is the paging cursor, and an empty adapter yields "".
        String moduleId = adapter.getLastModuleId();
        return dataManager.loadNextPage(moduleId);
    }

    protected boolean hasMore() {
        return dataManager.hasMore();
    }

    @Override
    public void addFooterView(View footerView) {
        FrameLayout footerContainer = getFooterViewContainer();
        if (footerView != null && footerContainer != null) {
            // Detaching from any previous parent first avoids the exception ViewGroup.addView
            // throws for a view that already has a parent.
            ViewGroup oldParent = (ViewGroup) footerView.getParent();
            if (oldParent != null) {
                oldParent.removeView(footerView);
            }
            ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
            // Width is always forced to MATCH_PARENT, and a MATCH_PARENT height becomes
            // WRAP_CONTENT. For example, a footer with height 120 keeps 120, and one with no
            // layout params wraps its content.
            int height = layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            footerContainer.addView(footerView, lps);
        }
    }

    public FrameLayout getFooterViewContainer() {
        return contentLayout.getFooterViewContainer();
    }

    /**
     * Does nothing when the layout drops the request, for instance while a previous load is still
     * running or before an adapter is set.
     */
    public void loadData(final int action) {
        contentLayout.loadData(action);
    }

    public PullToRefreshRecyclerView getRefreshLayout() {
        return contentLayout.getRefreshLayout();
    }

    public SQRecyclerView getRecyclerView() {
        return contentLayout.getRecyclerView();
    }

    @Override
    protected void onRetryClicked(View view) {
        super.onRetryClicked(view);
        // A retry always performs a full refresh, whatever action failed.
        loadData(1);
    }

}
