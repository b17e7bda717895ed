/*
 * Hosts the search screen as two stacked full-size children: a home panel with history, hot words
 * and suggestions, and a single-column result feed that starts invisible. A chosen suggestion or
 * submitted text is written into the shared queryParams map, the feed adapter is reset, the feed
 * loads page 1, and then the result view is shown and the home panel hidden. Emptying the input
 * reverses this: the home panel comes back and the content listener is told. Book suggestions skip
 * the feed and open the book directly. setKeyboardVisible dereferences searchInputView, so it must
 * not run before setSearchInputView.
 */
package com.norveza.search.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravadex.android.utils.CommonUtils;
import com.norveza.android.utils.LogUtils;
import com.norveza.base.toast.ToastHelper;
import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.controller.main.R;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.feed.container.FeedContainerLayout;
import com.norveza.feed.container.FeedListAdapter;
import com.norveza.feed.container.source.FeedModule;
import com.norveza.router.SqRouter;
import com.norveza.search.source.LocalBookSearchSource;
import com.norveza.search.source.SearchFeedSource;
import com.norveza.search.source.WebSuggestionSource;
import com.norveza.search.stat.SearchResultParams;
import com.norveza.search.stat.SearchStatistics;
import com.norveza.y4.BookOpener;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as the callback for both the home panel (suggestion and book picks, frame visibility) and
 * the input view (text change, submit, clear).
 */
public class SearchContentContainer extends FrameLayout implements SearchHomeContainer.SearchActionListener,
        SearchHomeContainer.FrameVisibilityListener, SearchInputView.InputCallback {

    /**
     * Fired when the input becomes empty, after the result view is hidden and before the home
     * panel is re-initialised.
     */
    public interface ContentContainerListener {
        void onContentCleared();
    }

    private Context context;
    private SearchHomeContainer homeContainer;
    private SearchInputView searchInputView;
    private SearchStatisticsHandler statisticsHandler;

    public void setContentContainerListener(ContentContainerListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Only hides the keyboard through the home panel; the result feed is left as it is.
     */
    public void onStop() {
        homeContainer.setKeyboardVisible(false);
    }

    private ContentContainerListener contentListener;
    private FeedContainerLayout feedContainer;
    private FeedListAdapter feedAdapter;

    /**
     * Source behind the feed: refresh and paging both read queryParams through it, and exit reads
     * its statistics params.
     */
    private SearchFeedSource searchResultModel;
    private View resultView;
    /**
     * Kept across searches and read by both the refresh and the paging calls. Whatever the map
     * holds when a load runs decides what is fetched. "kind" is set only for a search that carries
     * one and is removed otherwise.
     */
    private HashMap<String, String> queryParams = new HashMap<>();

    public SearchContentContainer(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SearchContentContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public SearchContentContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setLoadingListener(FeedContainerLayout.LoadingListener loadingListener){
        feedContainer.setLoadingListener(loadingListener);
    }


    /**
     * resultView is added first, so the home panel added later by initHomeContainer sits above it
     * in this FrameLayout.
     */
    private void init() {
        feedContainer = new FeedContainerLayout();
        feedAdapter = new FeedListAdapter(getContext());
        searchResultModel = new SearchFeedSource("liteAppSearchResult");
        feedContainer.setDataManager(searchResultModel);
        // Pull-to-refresh is off, so fresh results are asked for only through the loadData calls
        // in this class.
        feedContainer.setPullRefreshEnabled(false);
        feedContainer.setScrollLoadEnabled(true);
        feedContainer.setColumnSize(1);
        resultView = feedContainer.createView(context, this);
        feedContainer.setAdapter(feedAdapter);
        addView(resultView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        initHomeContainer();

        // Both loaders read queryParams at call time, so each load uses whatever query and kind
        // were last put into the map.
        feedContainer.setDataProvider(new FeedContainerLayout.DataProvider() {
            @Override
            public List<FeedModule<?>> getRefreshedList() {
                return searchResultModel.loadWithParams(queryParams);
            }

            @Override
            public List<FeedModule<?>> getMoreList() {
                return searchResultModel.loadNextPage(queryParams);
            }

            @Override
            public boolean hasMore() {
                return searchResultModel.hasMore();
            }

            @Override
            public List<FeedModule<?>> getCachedList() {
                return null;
            }
        });
        // The feed stays hidden until a search runs, so the home panel is what shows first.
        resultView.setVisibility(INVISIBLE);
    }

    /**
     * Builds the home panel, registers this class as its action and visibility listener, and hands
     * it the statistics handler; the id makes it findable as R.id.search_layout.
     */
    private void initHomeContainer() {
        homeContainer = new SearchHomeContainer(context);
        homeContainer.setId(R.id.search_layout);
        homeContainer.setActionHandler(this);
        statisticsHandler = new SearchStatisticsHandler();
        homeContainer.setStatisticsHandler(statisticsHandler);
        homeContainer.setOnFrameVisibilityChangedListener(this);
        addView(homeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Wires the input to both this container and the home panel and caps typing at 20 characters
     * with a length filter. Status 3 leaves focus alone in setStatus, and updateViews with
     * ignoreInputView true only refreshes the delete button for the current text.
     */
    public void setSearchInputView(SearchInputView searchInputView) {
        this.searchInputView = searchInputView;
        this.searchInputView.setCallback(this);
        this.searchInputView.setInputMaxLength(20); //最大长度-限制为20个字符
        this.searchInputView.setStatus(3);
        this.searchInputView.updateViews(this.searchInputView.getText(), true);
        homeContainer.setSearchInputView(searchInputView);
    }

    /**
     * A suggestion with extraText is a link and is opened through the router. Otherwise its text
     * is searched the same way as a submit, and a non-empty subText is sent as the "kind"
     * parameter.
     */
    @Override
    public void onTextSuggestionChosen(final WebSuggestionSource.SearchResult searchResult) {
        if (searchResult == null) {
            return;
        }
        if (!TextUtils.isEmpty(searchResult.extraText)) {
            SqRouter.create().openUrl(searchResult.extraText.toString());
        } else {
            String query = searchResult.text.toString();
            if (TextUtils.isEmpty(query)) {
                ToastHelper.showShortToast(getResources().getString(R.string.search_empty_query));
                return;
            }
            if (query.length() > 20) { //最大长度-限制为20个字符
                query = query.substring(0, 19);
            }

            // The home panel filters its history with the same query that is sent to the feed.
            homeContainer.filterHistory(query);

            homeContainer.setVisibility(View.INVISIBLE);
            String whichPage = "";
            // An empty subText removes any kind left over from an earlier search, so it cannot
            // carry into this query.
            if (!TextUtils.isEmpty(searchResult.subText)) {
                whichPage = searchResult.subText.toString();
                queryParams.put("kind", whichPage);
            } else {
                queryParams.remove("kind");
            }
            queryParams.put("query", query);

            // The adapter is reset with null data and redrawn before loadData(1) asks for the
            // first page of the new query.
            feedAdapter.initData(null);
            feedAdapter.notifyDataSetChanged();
            feedContainer.loadData(1);

            resultView.setVisibility(VISIBLE);

            statisticsHandler.trackSearchQuery(query);
        }
    }

    @Override
    public void onBookSuggestionChosen(final LocalBookSearchSource.LocalBookResult bookResult) {
        openBookmark(bookResult);
    }

    /**
     * Looks for a stored bookmark, by book id and read type when the id is non-empty and by file
     * path otherwise. If none is found it falls back to the suggestion's own BookMarkInfo. context
     * is cast to Activity, so this view must be built with an Activity context.
     */
    public void openBookmark(LocalBookSearchSource.LocalBookResult bookResult) {
        BookMarkInfo bookMarkInfo = null;
        if (!TextUtils.isEmpty(bookResult.bookInfo.getBookId())) {
            bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkInfo2(bookResult.bookInfo.getBookId(),
                    bookResult.bookInfo.getReadType());
        } else {
            bookMarkInfo = BookMarkInfoManager.getInstance().getBookMarkByPath(bookResult.bookInfo.getFilePath());
        }

        if (bookMarkInfo == null) {
            bookMarkInfo = bookResult.bookInfo;
        }

        BookOpener.dispatchBookOpen((Activity) context, bookMarkInfo);
    }

    /**
     * Puts the home panel back in front of the results once suggestions are ready.
     */
    @Override
    public void onSuggestionsReady() {
        homeContainer.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike a suggestion pick, a typed submit always drops kind and also hides the keyboard.
     * Whitespace-only input such as "  " trims to empty and only shows the empty-query toast.
     */
    @Override
    public void onSubmit(CharSequence query) {
        final String content = query != null ? query.toString().trim() : "";
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showShortToast(getResources().getString(R.string.search_empty_query));
            return;
        }

        String q = content;

        if (q.length() > 20) { //最大长度-限制为20个字符
            q = q.substring(0, 19);
        }

        queryParams.remove("kind");
        queryParams.put("query", q);
        homeContainer.filterHistory(q);
        homeContainer.setVisibility(View.INVISIBLE);

        feedAdapter.initData(null);
        feedAdapter.notifyDataSetChanged();
        feedContainer.loadData(1);

        resultView.setVisibility(VISIBLE);
        setKeyboardVisible(false);
        statisticsHandler.trackSearchQuery(q);
    }

    /**
     * Clearing is delegated to the home panel, which is given null as the new input text.
     */
    @Override
    public void onClear() {
        homeContainer.applyInputText(null, true);
    }

    /**
     * Every change is passed to the home panel. Only empty text resets the screen, so typing over
     * shown results does not hide them here.
     */
    @Override
    public void onTextChanged(CharSequence newText) {
        homeContainer.onInputChanged(newText);

        if (TextUtils.isEmpty(newText)) {
            resultView.setVisibility(View.INVISIBLE);
            homeContainer.setVisibility(View.VISIBLE);
            if(contentListener != null){
                contentListener.onContentCleared();
            }
            homeContainer.initData();
            homeContainer.showHomeView();
        }
    }

    /**
     * Targets the view that holds focus inside the input, else the input's EditText, else this
     * container, so the soft-input call always gets a non-null view.
     */
    public void setKeyboardVisible(boolean isShowKeyboard) {
        LogUtils.i("isShowKeyboard = " + isShowKeyboard);

        final Context context = getContext();
        View mFocusableView = searchInputView.findFocus();
        if (mFocusableView == null) {
            mFocusableView = searchInputView.getFocusableView();
        }
        if (mFocusableView == null) {
            mFocusableView = this;
        }

        if (isShowKeyboard) {
            CommonUtils.showSoftInput(context, mFocusableView);
        } else {
            CommonUtils.hideSoftInput(context, mFocusableView);
        }
    }

    /**
     * Reloads page 1 with whatever queryParams holds; before any search the map is empty.
     */
    public void reloadResults() {
        feedContainer.loadData(1);
    }

    /**
     * Reports a cancel on page_search with the query, sid and keyword from the source's statistics
     * params, using empty strings when there are no params.
     */
    public void exit() {
        if (searchResultModel != null) {
            SearchResultParams params = searchResultModel.getUtParams();
            SearchStatistics.trackResultCancelClick("page_search",
                    params != null ? params.getQuery() : "",
                    params != null ? params.getSid() : "",
                    params != null ? params.getKeyword() : "");
        }
    }

    /**
     * Turns each home-panel statistics callback into a SearchStatistics call tagged page_search.
     * History-item clicks are reported as associated-word clicks and keyword selection as an
     * associated-shelf exposure.
     */
    private class SearchStatisticsHandler implements SearchHomeContainer.StatisticsHandler {

        public void trackSearchQuery(String query) {
        }

        @Override
        public void onHistoryShown() {
            SearchStatistics.trackHistoryExpose("page_search");
        }

        @Override
        public void onHistoryCleared() {
            SearchStatistics.trackHistoryClear("page_search");
        }

        @Override
        public void onSuggestionClicked(String keyword) {
            SearchStatistics.trackHistoryClick("page_search", keyword);
        }

        @Override
        public void onHotWordsShown(String boardId, String statisticsLocation) {
            SearchStatistics.trackHotWordExpose("page_search", boardId, statisticsLocation);
        }

        @Override
        public void onHotWordClicked(String keyword, String boardId, String algInfo,
                                     String ct, String statisticsLocation) {
            SearchStatistics.trackHotWordClick("page_search",
                    keyword, boardId, algInfo, ct, statisticsLocation);
        }

        @Override
        public void onHistoryItemClicked(String query, int pos, String template) {
            SearchStatistics.trackAssociatedWordClick("page_search", query, pos, template);
        }

        @Override
        public void onSuggestBookClicked(String bookId) {
            SearchStatistics.trackAssociatedShelfClick("page_search", bookId);
        }

        @Override
        public void onKeywordSelected(String keyword) {
            SearchStatistics.trackAssociatedShelfExpose("page_search", keyword);
        }

        @Override
        public void onRecommendBookShown(String boardId, String bookId, int pos) {
            SearchStatistics.trackHotBookExpose("page_search", boardId, bookId, pos);
        }

        @Override
        public void onRecommendBookClicked(String BId, String spm, int pos) {
            SearchStatistics.trackHotBookClick("page_search", BId, spm, pos);
        }
    }
}
