/*
 * Supplies feed modules for the first load, for a refresh and for next pages by key, plus a flag
 * for more pages.
 */
package com.norveza.feed.container.source;

import java.util.List;

public interface FeedSource {

    List<FeedModule<?>> getInitialItems();

    List<FeedModule<?>> getRefreshItems();

    boolean hasMore();

    List<FeedModule<?>> loadNextPage(String pageKey);
}
