/*
 * Runnable that runs one search request against its source on the executing thread and posts the
 * results to the main thread's handler for the callback.
 */
package com.norveza.search.source;

import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

/**
 * Search task, each search request is a task.
 */
public class SearchTask  implements Runnable {

    private SearchSource.SearchRequest searchRequest;

    private SearchResultCallback callback;

    public SearchTask(SearchSource.SearchRequest request, SearchResultCallback callback) {
        this.searchRequest = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        final List<SearchSource.SearchResult> results = searchRequest.source.search(searchRequest);
        // Deliver results on the main thread
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The callback therefore runs on the main thread, after search has finished.
                callback.onSearchResult(searchRequest, results);
            }
        });
    }

    @Override
    public String toString() {
        return "request: " + searchRequest + super.toString();
    }

    public interface SearchResultCallback {
        /**
         * Called on the main thread with the request and the list its source returned.
         */
        public void onSearchResult(SearchSource.SearchRequest request, List<SearchSource.SearchResult> result);
    }
}
