/*
 * Activity for bookstore sub-pages that gives each tab a feed container fragment. Its pages are
 * reported under the name and spm "page_book_subpage".
 */
package com.norveza.bookstore;

import android.os.Bundle;
import android.util.Pair;

import com.norveza.app.PreloadableContentFragment;
import com.norveza.browser.TabInfo;
import com.norveza.feed.ContainerFeedTabActivity;
import com.norveza.feed.container.FeedContainerFragment;

public class BookStoreSubTabActivity extends ContainerFeedTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Pair<String, String> getPageUTParams() {
        Pair<String, String> pageUTNameSpm = new Pair<>("page_book_subpage", "page_book_subpage");
        return pageUTNameSpm;
    }

    @Override
    protected PreloadableContentFragment createPageFragment(TabInfo tabInfo) {
        // Pull refresh, scroll loading and caching follow the tab's own flags; only the footer is
        // forced on.
        FeedContainerFragment fragment = new FeedContainerFragment(tabInfo.getKey(), "page_book_subpage");
        fragment.setPullRefreshEnabled(tabInfo.isPullRefreshEnabled());
        fragment.setScrollLoadEnabled(tabInfo.isScrollLoadEnabled());
        fragment.setCacheDataEnabled(tabInfo.isCacheDataEnabled());
        fragment.setAlwaysShowFooter(true);
        return fragment;
    }
}
