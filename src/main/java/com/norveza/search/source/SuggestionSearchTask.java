/*
 * Runs one search request on a pool thread and posts the results to the callback through
 * TaskScheduler's main handler, so onResult runs on that handler's thread rather than the pool
 * thread.
 */
package com.norveza.search.source;

import com.norveza.search.source.SearchSource.SearchRequest;
import com.norveza.search.source.SearchSource.SearchResult;
import com.norveza.support.global.scheduler.TaskScheduler;

import java.util.List;

public class SuggestionSearchTask implements Runnable {

    public interface SearchTaskCallback {
        void onResult(SearchRequest request, List<SearchResult> results);
    }

    private SearchRequest request;
    private SearchTaskCallback callback;

    public SuggestionSearchTask(SearchRequest request, SearchTaskCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Whatever the source returns, including null, reaches onResult unchanged.
        final List<SearchResult> results = request.source.search(request);
        TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(request, results);
            }
        });
    }

    @Override
    public String toString() {
        return "request: " + request + super.toString();
    }
}
