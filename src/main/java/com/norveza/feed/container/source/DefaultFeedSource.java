/*
 * Holds a page key and an extra string and implements FeedSource. Every load method returns null
 * and hasMore returns false, so it yields no modules unless a subclass overrides them.
 */
package com.norveza.feed.container.source;

import java.util.List;
import java.util.Map;

public class DefaultFeedSource implements FeedSource {

    private final String pageKey;
    private String extra;

    public DefaultFeedSource(String pageKey) {
        // The one-argument form stores an empty extra.
        this(pageKey, "");
    }

    public DefaultFeedSource(String pageKey, String extra) {
        this.pageKey = pageKey;
        this.extra = extra;
    }

    public String getPageKey() {
        return pageKey;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public List<FeedModule<?>> getInitialItems() {
        return null;
    }

    @Override
    public List<FeedModule<?>> getRefreshItems() {
        return null;
    }

    /**
     * loadPage and loadWithParams are entry points that FeedSource does not declare, and both
     * return null here.
     */
    public List<FeedModule<?>> loadPage(String pageKey) {
        return null;
    }

    public List<FeedModule<?>> loadWithParams(Map<String, String> map) {
        return null;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public List<FeedModule<?>> loadNextPage(String pageKey) {
        return null;
    }

    public void clear() {

    }
}
