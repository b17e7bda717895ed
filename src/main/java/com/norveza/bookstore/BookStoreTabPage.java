/*
 * Feed page for one bookstore column, backed by a FeedListLoader that keeps cached data and an
 * adapter that can drop gender feed modules. It registers itself as a watcher when its content
 * view is built and unregisters in onDestroy. This lets onFeedItemUpdated replace the gender
 * section with a freshly loaded page. The loader and adapter fields are filled by the
 * createDataManager and createAdapter overrides and stay null until then.
 */
package com.norveza.bookstore;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravadex.android.utils.watcher.WatcherManager;
import com.norveza.account2.AccountChangeListener;
import com.norveza.account2.AccountManagerProvider;
import com.norveza.controller.main.R;
import com.norveza.feed.container.FeedContainerFragment;
import com.norveza.feed.container.FeedListAdapter;
import com.norveza.feed.container.source.FeedListLoader;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.feed.container.source.FeedSource;

import java.util.ArrayList;
import java.util.List;

public class BookStoreTabPage extends FeedContainerFragment implements
        BookStoreFeedCallback {

    private BookStoreFeedList feedContainer;
    private boolean pendingReload;
    private FeedListLoader feedLoader;

    private AccountChangeListener accountChangedListener;

    public BookStoreTabPage(String columnKey) {
        super(columnKey, "page_bookstore");
        pendingReload = false;
    }

    @Override
    protected FeedListAdapter createAdapter() {
        feedContainer = new BookStoreFeedList(getContext());
        return feedContainer;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        WatcherManager.register(this);
        setCacheDataEnabled(true);
        setPullRefreshEnabled(true);
        setScrollLoadEnabled(true);
        // While backgroundColor is still 0, the head_green color resource is applied.
        if (backgroundColor == 0) {
            setBackground(getResources().getColor(R.color.head_green));
        }
        return super.onCreateContentView(inflater, parent, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WatcherManager.unregister(this);
        AccountManagerProvider.getInstance().removeListener(accountChangedListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before reloading from page 0, so one flagged resume triggers one
        // reload.
        if (pendingReload) {
            pendingReload = false;
            loadData(0);
        }
    }

    @Override
    public void onFeedItemUpdated(FeedModule<?> result, String gender) {
        // Updates that arrive before createDataManager has run are dropped.
        if (feedLoader == null) {
            return;
        }
        feedLoader.setColumnGender(gender);
        List<FeedModule<?>> data = feedLoader.loadPage(gender);
        // Old gender modules are removed only when the new page has data. An empty or null load
        // leaves the current list untouched.
        if (data != null && data.size() > 0) {
            feedContainer.removeGenderFeeds();
            feedContainer.addMoreData(data);
        }
    }

    @Override
    protected FeedSource createDataManager(String columnKey) {
        feedLoader = new FeedListLoader(columnKey, "page_bookstore");
        feedLoader.setCacheDataEnabled(true);
        return feedLoader;
    }

    private static class BookStoreFeedList extends FeedListAdapter {

        public BookStoreFeedList(Context context) {
            super(context);
        }

        /**
         * Removes every module whose data type name is "NativeBookshopGenderFeed", in place from
         * the adapter's own list. Failures from removeAll are printed, not thrown.
         */
        public void removeGenderFeeds() {
            List<FeedModule<?>> lists = getLists();
            List<FeedModule<?>> genderFeeds = new ArrayList<>();
            if (lists != null && !lists.isEmpty()) {
                for (FeedModule<?> feed: lists) {
                    if (TextUtils.equals(feed.getDataTypeName(), "NativeBookshopGenderFeed")) {
                        genderFeeds.add(feed);
                    }
                }
                try {
                    lists.removeAll(genderFeeds);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
