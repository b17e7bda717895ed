/*
 * Watcher callback that delivers a feed module for a given gender to bookstore pages.
 */
package com.norveza.bookstore;

import com.bravadex.android.utils.watcher.Watcher;
import com.norveza.feed.container.source.FeedModule;

public interface BookStoreFeedCallback extends Watcher {

    void onFeedItemUpdated(FeedModule<?> result, String gender);
}
