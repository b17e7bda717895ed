/*
 * Opens a feed page whose key comes from the launching intent and hosts a FeedContainerFragment
 * subclass as the activity's content. onCreate reads the key and closes the activity when the key
 * is absent. Otherwise it configures the fragment before the base activity is created. The nested
 * fragment asks the activity's createAdapter and createDataManager hooks first and falls back to
 * the fragment defaults when they return null, so a subclass overrides only what it needs.
 */
package com.norveza.feed.container;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.norveza.activity.ActionBarActivity;
import com.norveza.android.app.ActionBar;
import com.norveza.feed.container.source.FeedSource;

public class ContainerFeedActivity extends ActionBarActivity {

    private String mPageKey;
    private boolean mPullRefreshEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mCacheDataEnabled = false;

    private FeedContainerFragment feedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntentData();
        if (TextUtils.isEmpty(mPageKey)) {
            setAutoSetContentView(false);
            // super.onCreate must still run before finish on this early exit, because Android
            // throws if an activity's onCreate skips the superclass call.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        feedFragment = new ActivityFeedFragment(this, mPageKey);
        // Fragment options are set here, before super.onCreate, because the fragment copies them
        // into its layout only once, when its view is built.
        feedFragment.setPreLoad(true, 0L);
        feedFragment.setScrollLoadEnabled(mScrollLoadEnabled);
        feedFragment.setPullRefreshEnabled(mPullRefreshEnabled);
        feedFragment.setCacheDataEnabled(mCacheDataEnabled);
        setContentState(feedFragment);
        setAutoSetContentView(false);
        super.onCreate(savedInstanceState);
        realSetContentView();
    }

    @Override
    public void addFooterView(View footerView) {
        if (feedFragment != null && footerView != null) {
            feedFragment.addFooterView(footerView);
        }
    }

    /**
     * Leaves mPageKey null when there is no intent or no "pageKey" extra, which makes onCreate
     * finish the activity.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        if (!intent.hasExtra("pageKey")){
            return;
        }
        mPageKey = intent.getStringExtra("pageKey");
    }

    /**
     * Returning null from either hook selects the fragment's own default FeedListLoader or
     * FeedListAdapter.
     */
    protected FeedSource createDataManager(String pageKey) {
        return null;
    }

    protected FeedListAdapter createAdapter() {
        return null;
    }

    private static class ActivityFeedFragment extends FeedContainerFragment {

        private final ContainerFeedActivity activity;

        public ActivityFeedFragment(ContainerFeedActivity container, String pageKey) {
            super(pageKey);
            activity = container;
        }

        @Override
        public void initActionBar() {
            super.initActionBar();
            ActionBar actionBar = getBdActionBar();
			if (actionBar != null) {
	            actionBar.setBackImageViewVisible(true);
			}
        }

        @Override
        protected FeedListAdapter createAdapter() {
            FeedListAdapter adapter = activity.createAdapter();
            if (adapter != null) {
                return adapter;
            }
            return super.createAdapter();
        }

        @Override
        protected FeedSource createDataManager(String pageKey) {
            FeedSource dataManager = activity.createDataManager(pageKey);
            if (dataManager != null) {
                return dataManager;
            }
            return super.createDataManager(pageKey);
        }

    }

}
