/*
 * Builds a search panel that switches between a home view (history labels, hot-word labels and a
 * ranked recommended-book list) and a suggestion RecyclerView; only showSuggestList makes the list
 * visible, and it hides the home view. The constructor inflates both views and at once starts
 * loading history through a SearchSource, plus hot words and recommended books on background tasks
 * that fall back to a locally cached JSON copy when offline. Typing reaches onInputChanged, which
 * debounces and fires a local-book and a web suggestion request whose replies come back through
 * onResult and fill the shared adapter. Picks from history, suggestions, hot words or books hide
 * the keyboard, update the input where relevant, and are reported to the StatisticsHandler and the
 * SearchActionListener.
 */
package com.norveza.search.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravadex.android.utils.CommonUtils;
import com.bravadex.android.utils.NetworkUtils;
import com.bravadex.android.utils.ViewHitTester;
import com.google.gson.Gson;
import com.norveza.account2.AccountUtil;
import com.norveza.android.ui.AdapterLinearLayout;
import com.norveza.android.ui.NightSupportImageView;
import com.norveza.android.ui.NorvezaNetImageView;
import com.norveza.android.ui.dialog.SqAlertDialog;
import com.norveza.android.ui.widget.LabelsView;
import com.norveza.base.log2.BookSourceRecord;
import com.norveza.controller.main.R;
import com.norveza.controller.network.data.Result;
import com.norveza.feed.container.view.widget.BookCoverView;
import com.norveza.router.SqRouter;
import com.norveza.search.model.SearchHotWordBean;
import com.norveza.search.model.SearchHotWordBean.Hotwords;
import com.norveza.search.model.SearchRecommendBookBean;
import com.norveza.search.source.LocalBookSearchSource;
import com.norveza.search.source.LocalBookSearchSource.LocalBookResult;
import com.norveza.search.source.SearchDataStore;
import com.norveza.search.source.HotWordRequest;
import com.norveza.search.source.RecommendBookRequest;
import com.norveza.search.source.SearchSource;
import com.norveza.search.source.SearchSource.SearchRequest;
import com.norveza.search.source.SearchSource.SearchResult;
import com.norveza.search.source.SearchTask;
import com.norveza.search.source.SuggestionSearchTask;
import com.norveza.search.source.SearchTaskManager;
import com.norveza.search.source.WebSearchSource;
import com.norveza.search.source.WebSuggestionSource;
import com.norveza.search.suggest.SuggestAdapter;
import com.norveza.search.suggest.SuggestItem;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;
import com.norveza.support.global.app.AppContextHolder;
import com.norveza.support.global.app.MyTask;
import com.norveza.support.global.scheduler.TaskScheduler;
import com.norveza.y4.BookOpener;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the search home view (history, hot words, recommended books) and the suggestion list, and
 * shows one of the two at a time. It receives history results as a SearchTask.SearchResultCallback
 * and suggestion results as a SuggestionSearchTask.SearchTaskCallback.
 */
public class SearchHomeContainer extends RelativeLayout implements SearchTask.SearchResultCallback,
        SuggestionSearchTask.SearchTaskCallback {
    /**
     * Gates the log line written when onInputChanged finds a superseded query.
     */
    private static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * Called from onResult each time a current suggestion batch has been shown; onResult calls it
     * without a null check, so a listener has to be registered before suggestion replies arrive.
     */
    public interface FrameVisibilityListener {
        public void onSuggestionsReady();
    }

    /**
     * Receives the final choice, either a text result from history or suggestions or a local book
     * result; both calls are posted after the activity animation duration.
     */
    public interface SearchActionListener {
        public void onTextSuggestionChosen(SearchResult result);
        public void onBookSuggestionChosen(LocalBookResult result);
    }

    private LayoutInflater mLayoutInflater;
    /**
     * Must be set through setSearchInputView before any input, touch or result callback, since
     * those use it without checks.
     */
    private SearchInputView searchInputView;
    private FrameVisibilityListener visibilityListener;
    /**
     * onResult compares the request source against textSuggestProvider by identity to tell web
     * suggestions apart from local-book results, so these instances must stay the same ones the
     * requests were built with.
     */
    private SearchSource textSuggestProvider = new WebSuggestionSource();
    private SearchSource bookSuggestProvider = new LocalBookSearchSource();
    private SearchSource historyProvider = new WebSearchSource();

    private View homeView;
    private View historySection;
    private View hotWordSection;
    private View recommendBookSection;
    private LabelsView historyList;
    private LabelsView hotWordList;
    private NorvezaNetImageView clearHistoryButton;
    private AdapterLinearLayout recommendBookList;
    private RecommendBookAdapter recommendAdapter;

    private SearchActionListener actionListener;
    /**
     * Set by setInputTextSilently so that the next onInputChanged call returns early instead of
     * querying suggestions for text set by code; it stays set until such a call consumes it.
     */
    private boolean skipNextQuery;
    private RecyclerView suggestRecyclerView;
    private SuggestAdapter suggestAdapter;
    /**
     * Every local-book match from the latest book reply, kept so the hint tap can hand the full
     * list to the adapter.
     */
    private List<SuggestItem> suggestItems = new ArrayList<>();
    /**
     * The most recently scheduled query runnable; older runnables compare themselves against it
     * and return without querying.
     */
    private Runnable pendingQueryTask;
    /**
     * Restore point for applySearchStatus; holds an empty string when the input was null or empty.
     */
    private String cachedInputText;

    private StatisticsHandler statisticsHandler;

    /**
     * Reporting hooks; several call sites invoke the handler without a null check, so it is
     * expected to be set before home data, impressions or clicks arrive.
     */
    public interface StatisticsHandler {
        void onHistoryShown();
        void onHistoryCleared();
        void onHotWordsShown(String keywords,String page); // 分发出去的热词
        void onHistoryItemClicked(String keyword, int position,String extractTalgInfo);
        void onHotWordClicked(String keyword, String hotWordUrl, String iconUrl,String page,String moduleId);
        void onSuggestionClicked(String suggestedKeyword);
        void onSuggestBookClicked(String bookId);

        void onKeywordSelected(String text);

        void onRecommendBookShown(String bookId, String page, int moduleId);

        void onRecommendBookClicked(String bookId, String page, int moduleId);
    }

    /**
     * Every constructor funnels into init, which also starts loading history, hot words and
     * recommended books before any setter has run.
     */
    public SearchHomeContainer(Context context) {
        super(context);
        init(context);
    }

    public SearchHomeContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchHomeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The home view is inflated separately in initHomeView and appended as the last child of this
     * layout; it starts visible while the suggestion list starts hidden.
     */
    protected void init(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mLayoutInflater.inflate(R.layout.view_search_home_suggest_layout, this);
        initHomeView(mLayoutInflater, this);
        homeView.setVisibility(View.VISIBLE);

        suggestRecyclerView = findViewById(R.id.suggest_view);

        suggestAdapter = new SuggestAdapter(getContext());
        suggestRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        suggestRecyclerView.setAdapter(suggestAdapter);
        suggestRecyclerView.setVisibility(View.GONE);

        // Local books go to the action listener after a delay, online entries are handled like
        // history picks using their row index, and the hint tap expands the local-book rows.
        suggestAdapter.setClickListener(new SuggestAdapter.ClickListener() {
            @Override
            public void onLocalBookClick(SuggestItem item) {
                // Local-book rows carry a LocalBookResult in data; any other payload would fail
                // this cast.
                final LocalBookResult result = (LocalBookResult) item.data;

                setKeyboardVisible(false);

                // Runs the listener only after the activity animation duration resource has
                // elapsed; the statistics call below runs immediately, before it.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(actionListener != null) {
                            actionListener.onBookSuggestionChosen(result);
                        }
                    }
                }, getResources().getInteger(R.integer.activity_anim_duration));

                statisticsHandler.onSuggestBookClicked(result.bookInfo.getBookId());
            }

            @Override
            public void onOnlineBookClick(SuggestItem item) {
                CharSequence text = searchInputView.getText();
                onHistoryItemSelected(item.data, item.index);
            }

            @Override
            public void onHintClick() {
                // Gives the adapter the full cached local-book list built in onResult instead of
                // the first book alone.
                suggestAdapter.replaceItems(suggestItems);
            }
        });

        // Draws the custom divider drawable between suggestion rows.
        DividerItemDecoration divider = new DividerItemDecoration(context,
                DividerItemDecoration.VERTICAL);
        divider.setDrawable(context.getDrawable(R.drawable.search_suggest_divider));
        suggestRecyclerView.addItemDecoration(divider);
    }

    public void setSearchInputView(SearchInputView inputView) {
        this.searchInputView = inputView;
    }

    public void setStatisticsHandler(StatisticsHandler statisticsHandler) {
        // The same handler is also passed to the suggestion adapter.
        this.statisticsHandler = statisticsHandler;
        suggestAdapter.setStatisticsHandler(statisticsHandler);
    }

    /**
     * Register a {@link SearchActionListener} to receive events generated
     * from user interaction on this view.
     *
     * @param listener an implementation of the {@link SearchActionListener}
     * interface
     */
    public void setActionHandler(SearchActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Switches the input view to the input state and applies the given text,
     * or re-applies the current text when none is given.
     */
    public void applyInputText(CharSequence text,boolean requestFocus) {
        this.searchInputView.setStatus(1);
        cacheInputText();
        if (text == null) {
            searchInputView.updateViews(searchInputView.getText(), requestFocus);
        } else {
            searchInputView.updateViews(text, !requestFocus);
        }
    }

    private void cacheInputText() {
        if (TextUtils.isEmpty(searchInputView.getText())) {
            cachedInputText = "";
        } else {
            cachedInputText = searchInputView.getText().toString();
        }
    }

    /**
     * Switches to status 2 and puts back the text from the last cacheInputText call without
     * triggering a suggestion query.
     */
    public void applySearchStatus() {
        // Use the cached text.
        this.searchInputView.setStatus(2);
        setInputTextSilently(cachedInputText);
    }

    public void setOnFrameVisibilityChangedListener(FrameVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Sends a local-book and a web suggestion request for the same keyword; both reply to onResult
     * in whichever order they finish, and onResult appends to the adapter that onInputChanged
     * cleared beforehand.
     */
    private void querySuggestions(CharSequence keyword) {
        SearchRequest bookRequest = new SearchRequest(bookSuggestProvider, keyword);
        SearchRequest textRequest = new SearchRequest(textSuggestProvider, keyword);
        SearchTaskManager.executeSearch(bookRequest, (SuggestionSearchTask.SearchTaskCallback) this);
        SearchTaskManager.executeSearch(textRequest, (SuggestionSearchTask.SearchTaskCallback) this);
    }

    /**
     * History is fetched with an empty keyword; the reply arrives in onSearchResult.
     */
    private void queryHistory() {
        SearchRequest request = new SearchRequest(historyProvider, "");
        SearchTaskManager.executeSearch(request, (SearchTask.SearchResultCallback) this);
    }

    public void filterHistory(CharSequence text){
        historyProvider.addKeyword(text);
    }

    @Override
    public void onResult(SearchRequest request, List<SearchResult> results) {
        // Drops stale replies: the input must still have focus and hold exactly the request
        // keyword, so a reply for ab arriving after the user typed abc is ignored.
        if (searchInputView.hasInputFocus() &&
                TextUtils.equals(request.keyword, searchInputView.getText())) {
            // Each web suggestion becomes a type 3 row carrying its list index, which
            // onOnlineBookClick later passes on as the click position.
            if (request.source == textSuggestProvider) {
                // Text suggestions
                List<SuggestItem> list = new ArrayList<>();
                for (int i = 0; i < results.size(); ++i) {
                    final SearchResult r = results.get(i);
                    SuggestItem item = new SuggestItem();
                    item.type = 3;
                    item.content = r.text.toString();
                    item.index = i;
                    item.data = r;
                    list.add(item);
                }
                suggestAdapter.addAll(list);
            } else if (!results.isEmpty()) {
                // Suggest for Local Books
                SearchResult r = results.get(0);
                SuggestItem item = new SuggestItem();
                item.type = 1;
                item.content = r.text.toString();
                item.data = r;
                suggestAdapter.add(item);

                if (results.size() >= 2) {
                    SuggestItem find_more = new SuggestItem();
                    find_more.type = 2;
                    find_more.content =
							getContext().getResources().getString(R.string.search_text_local_sug_find_more,
                                    results.size());
                    find_more.data = null;
                    suggestAdapter.add(find_more);
                }

                // All matches, including the one already shown, are kept in suggestItems for the
                // hint tap.
                List<SuggestItem> list = new ArrayList<>();
                for (int i = 0; i < results.size(); ++i) {
                    SuggestItem bookItem = new SuggestItem();
                    bookItem.type = 1;
                    bookItem.content = results.get(i).text.toString();
                    bookItem.data = results.get(i);
                    list.add(bookItem);
                }

                suggestItems.clear();
                suggestItems.addAll(list);
            }

            // Also reached for an empty local-book reply, so the list turns visible whenever any
            // current reply arrives.
            showSuggestList();
            visibilityListener.onSuggestionsReady();
        }
    }

    @Override
    public void onSearchResult(SearchRequest request, List<SearchResult> results) {
        com.norveza.android.utils.LogUtils.i("history list.size()" + results.size());

        // History replies always bring the home view back and hide the suggestion list, whatever
        // the input currently holds.
        showHistory(results);
    }

    private void setClearButtonVisible(boolean visible){
        if(visible)
         clearHistoryButton.setVisibility(VISIBLE);
        else{
            clearHistoryButton.setVisibility(GONE);
        }

    }

    /**
     * Hot word and recommended book sections start hidden and only appear once their loaders post
     * data; history section visibility is left to showHistory.
     */
    private void initHomeView(LayoutInflater inflater, ViewGroup parent) {
        homeView = inflater.inflate(R.layout.view_search_home, parent, false);
        historySection = homeView.findViewById(R.id.search_history_section);
        hotWordSection = homeView.findViewById(R.id.search_hotword_section);
        recommendBookSection = homeView.findViewById(R.id.search_recommend_book_section);
        hotWordSection.setVisibility(GONE);
        recommendBookSection.setVisibility(GONE);
        hotWordList = homeView.findViewById(R.id.search_hotword_list);
        historyList = homeView.findViewById(R.id.search_history_list);
        clearHistoryButton = homeView.findViewById(R.id.search_history_clear);
        // The dialog asks for confirmation, but the cleared event is reported right away whether
        // or not the user confirms.
        clearHistoryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearHistory();
                if (statisticsHandler != null) {
                    statisticsHandler.onHistoryCleared();
                }
            }
        });
        historyList.setVisibility(VISIBLE);
        recommendBookList = homeView.findViewById(R.id.search_recommend_book_ll);
        recommendBookList.setOrientation(LinearLayout.VERTICAL);
        recommendAdapter = new RecommendBookAdapter(getContext());
        recommendBookList.setAdapter(recommendAdapter);
        recommendBookList.setOnItemClickListener(new AdapterLinearLayout.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterLinearLayout adapterLinearLayout, View view, int position) {
                // The position indexes the adapter's own book list, and the module id comes from
                // its last updateBooks call.
                SearchRecommendBookBean.Books book = (SearchRecommendBookBean.Books)recommendAdapter.getItem(position);
                openRecommendBook(book,position);
                statisticsHandler.onRecommendBookClicked(String.valueOf(book.getBookId()),
                        "LiteNewSearchHomeRecomBook", recommendAdapter.getModuleId());
            }
        });


        parent.addView(homeView);

        // Starts all three loads while the constructor is still running.
        initData();
    }


    /**
     * Each call starts a fresh history query and two fresh background loads; each section updates
     * when its own load completes.
     */
    public void initData(){
        queryHistory();
        loadHotWords();
        loadRecommendBooks();
    }

    /**
     * Runs on a background task; without a network it parses the JSON last saved under
     * hot_word_key, otherwise it requests fresh data and, on code 200, saves the raw response
     * under that key before showing it. Views are only touched inside runnables posted to the main
     * handler. A non-200 reply, empty cache or missing nested data leaves the section unchanged.
     */
    private void loadHotWords(){
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                if(!NetworkUtils.isNetworkConnected()){
                    String hotWordsStr = SearchDataStore.loadSearchhHistData("hot_word_key");
                    if(!TextUtils.isEmpty(hotWordsStr)){
                        Gson gson = new Gson();
                        final SearchHotWordBean rsp = gson.fromJson(hotWordsStr, SearchHotWordBean.class);
                        // Each level of the nested bean is checked, because cached or fetched JSON
                        // may lack any of them.
                        if(rsp != null && rsp.getData() != null && rsp.getData().getLiteNewSearchHomeDiscovery() != null) {
                            final  List<Hotwords> hotWords = rsp.getData().getLiteNewSearchHomeDiscovery().getHotwords();
                            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showHotWords(hotWords);
                                }
                            });

                        }
                    }
                }
                else {
                    HotWordRequest request = new HotWordRequest();
                    request.addResourcesParam();
                    Result<SearchHotWordBean> result = request.getNetData();
                    if (result.getCode() == 200) {
                        // The raw response text is cached rather than the parsed bean, so the
                        // offline branch can parse it again with Gson.
                        SearchDataStore.saveSearchData("hot_word_key",request.getOriginalResult());
                        SearchHotWordBean rsp = result.getResult();
                        if(rsp != null && rsp.getData() != null && rsp.getData().getLiteNewSearchHomeDiscovery() != null){
                            final List<Hotwords> hotWords = rsp.getData().getLiteNewSearchHomeDiscovery().getHotwords();
                            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showHotWords(hotWords);
                                }
                            });
                        }
                    }
                }

            }
        },false);
    }

    /**
     * Follows the same offline-cache and network pattern as loadHotWords, keyed by
     * recommend_book_key; the module id is carried with the book list so impressions and clicks
     * can report it.
     */
    private void loadRecommendBooks(){
        MyTask.executeTask(new Runnable() {
            @Override
            public void run() {
                if(!NetworkUtils.isNetworkConnected()){
                    String hotWordsStr = SearchDataStore.loadSearchhHistData("recommend_book_key");
                    if(!TextUtils.isEmpty(hotWordsStr)){
                        Gson gson = new Gson();
                        final SearchRecommendBookBean rsp = gson.fromJson(hotWordsStr, SearchRecommendBookBean.class);
                        if(rsp != null && rsp.getData() != null && rsp.getData().getLiteNewSearchHomeRecomBook() != null) {
                            final  int moduleId = rsp.getData().getLiteNewSearchHomeRecomBook().getModuleId();
                            final List<SearchRecommendBookBean.Books> books = rsp.getData().getLiteNewSearchHomeRecomBook().getBooks();
                            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showRecommendBooks(books,moduleId);
                                }
                            });

                        }
                    }
                }
                else {
                    RecommendBookRequest request= new RecommendBookRequest();
                    request.addResourcesParam();
                    Result<SearchRecommendBookBean> result = request.getNetData();
                    if (result.getCode() == 200) {
                        SearchDataStore.saveSearchData("recommend_book_key",request.getOriginalResult());
                        SearchRecommendBookBean rsp = result.getResult();
                        if(rsp != null && rsp.getData() != null && rsp.getData().getLiteNewSearchHomeRecomBook() != null){
                            SearchRecommendBookBean.LiteNewSearchHomeRecomBook data = rsp.getData().getLiteNewSearchHomeRecomBook();
                            final  int moduleId = data.getModuleId();
                            final List<SearchRecommendBookBean.Books> books = data.getBooks();
                            TaskScheduler.getInstance().getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showRecommendBooks(books,moduleId);
                                }
                            });
                        }
                    }
                }
            }
        },false);
    }

    /**
     * A null list hides the section; an empty list keeps it visible with no rows, because only
     * null is checked.
     */
    private void showRecommendBooks(List<SearchRecommendBookBean.Books> books, int moduleId){
        if(books == null){
            recommendBookSection.setVisibility(GONE);
        }else{
            recommendBookSection.setVisibility(VISIBLE);
            recommendAdapter.updateBooks(books, moduleId);

        }
    }

    /**
     * Null or empty hides the section; otherwise the labels, the click listener and the impression
     * report are all redone on each call.
     */
    private void showHotWords(List<Hotwords> hotWords){
        if(hotWords == null || hotWords.size() == 0){
            hotWordSection.setVisibility(GONE);
        }else{
            hotWordSection.setVisibility(View.VISIBLE);
            hotWordList.setLabels(hotWords, new LabelsView.LabelTextProvider<Hotwords>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, Hotwords data) {
                    // A non-empty icon URL marks a highlighted word: the fire icon at its minimum
                    // size, 3 pixels of padding and the accent color and background; other words
                    // get the plain color and background.
                    if(!TextUtils.isEmpty(data.getIconUrl())) {
                        Drawable drawable= getResources().getDrawable(R.drawable.search_fire);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        label.setCompoundDrawables(drawable,null, null, null);
                        label.setCompoundDrawablePadding(3);
                        label.setTextColor(Color.parseColor("#FF5C33"));
                        label.setBackgroundResource(R.drawable.search_hot_word_label_fire_bg);
                    }else {
                        label.setTextColor(Color.parseColor("#222222"));
                        label.setBackgroundResource(R.drawable.search_hot_word_label_common_bg);
                    }
                    return data.getWords();
                }
            });

            hotWordList.setOnLabelClickListener(new LabelsView.OnLabelClickListener(){

                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    Hotwords hotwords = (Hotwords)data;
                    String hotwordsUrl = hotwords.getRouteUrl();
                    boolean fromIcon = !TextUtils.isEmpty(hotwords.getIconUrl());
                    int iModuleId = hotwords.getModuleId();
                    // Words without a route URL do nothing on tap. The third statistics argument
                    // is the text true or false for whether an icon URL was present, not the URL
                    // itself.
                    if(!TextUtils.isEmpty(hotwordsUrl)){
                        SqRouter.create().openUrl(hotwordsUrl);
                        setKeyboardVisible(false);
                        statisticsHandler.onHotWordClicked(hotwords.getWords(),hotwords.getRouteUrl(),String.valueOf(fromIcon), "LiteNewSearchHomeDiscovery", String.valueOf(iModuleId));
                    }

                }
            });
            // The impression string puts a dash after every word, e.g. words a and b give a-b-.
            StringBuilder sb = new StringBuilder();
            for (Hotwords bean: hotWords) {
                sb.append(bean.getWords());
                sb.append('-');
            }
            statisticsHandler.onHotWordsShown(sb.toString(), "LiteNewSearchHomeDiscovery");
        }
    }


    private void showSuggestList(){
        homeView.setVisibility(GONE);
        suggestRecyclerView.setVisibility(VISIBLE);
    }

    /**
     * Leaves the suggestion list and refreshes history; the history reply then runs showHistory,
     * which sets the home view visible again.
     */
    public void showHomeView(){
        suggestRecyclerView.setVisibility(GONE);
        homeView.setVisibility(VISIBLE);
        queryHistory();
    }

    private void showHistory(List<SearchResult> results) {
        // The home view is forced visible before deciding whether the history section has anything
        // to show.
        homeView.setVisibility(VISIBLE);
        suggestRecyclerView.setVisibility(GONE);
        if (results == null) {
            historySection.setVisibility(GONE);
        } else if (results.size() == 0) {
            historySection.setVisibility(GONE);
        } else {
            historySection.setVisibility(VISIBLE);
            historyList.setLabels(results, new LabelsView.LabelTextProvider<SearchResult>() {
                @Override
                public CharSequence getLabelText(TextView label, int position, SearchResult data) {
                    return data.text;
                }
            });
            // History taps go through onTextSuggestionSelected, so they are reported as suggestion
            // clicks, not history item clicks.
            historyList.setOnLabelClickListener(new LabelsView.OnLabelClickListener(){

                @Override
                public void onLabelClick(TextView label, Object data, int position) {
                    onTextSuggestionSelected((SearchResult)data);
                    setKeyboardVisible(false);
                }
            });
            // Always true here, since this branch is only reached with a non-empty list.
            setClearButtonVisible(!results.isEmpty());
            statisticsHandler.onHistoryShown();
        }
    }

    /**
     * Used for online suggestion rows: fills the input silently, enters search status, records the
     * pick in its source's history, notifies the listener after the animation delay and reports
     * the row index and subText, using empty strings for null text.
     */
    private void onHistoryItemSelected(SearchResult result, int position) {
        if(result == null)
            return;
        // setInputTextSilently also caches the text, so applySearchStatus restores this picked
        // text rather than what was typed.
        setInputTextSilently(result.text);
        applySearchStatus();
        // Only results that still reference their request and its source are added to history.
        if (result.request != null && result.request.source != null) {
            result.request.source.addHistory(result);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(actionListener != null) {
                    actionListener.onTextSuggestionChosen(result);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));

        String clickWord = result.text != null ? result.text.toString() : "";
        String extractTalgInfo = result.subText != null ? result.subText.toString(): "";
        statisticsHandler.onHistoryItemClicked(clickWord,position,extractTalgInfo);
    }

    /**
     * Same sequence as onHistoryItemSelected, but only the text is reported, and result.text must
     * be non-null for that report.
     */
    private void onTextSuggestionSelected(SearchResult result) {
        if (result == null)
            return;
        setInputTextSilently(result.text);
        applySearchStatus();
        if (result.request != null && result.request.source != null) {
            result.request.source.addHistory(result);
        }

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(actionListener != null) {
                    actionListener.onTextSuggestionChosen(result);
                }
            }
        }, getResources().getInteger(R.integer.activity_anim_duration));

        statisticsHandler.onSuggestionClicked(result.text.toString());
    }


    /**
     * Targets the focused child of the input view, else its focusable view, else this container,
     * so a non-null view is always passed on.
     */
    public void setKeyboardVisible(boolean isShowKeyboard) {
        com.norveza.android.utils.LogUtils.i("isShowKeyboard" +
                " = " + isShowKeyboard);
        final Context context = getContext();

        View focusView = searchInputView.findFocus();

        if (focusView == null) {
            focusView = searchInputView.getFocusableView();

        }

        if (focusView == null) {
            focusView = this;
        }

        if (isShowKeyboard) {
            CommonUtils.showSoftInput(context, focusView);
        } else {
            CommonUtils.hideSoftInput(context, focusView);
        }
    }

    private void setInputTextSilently(CharSequence text) {
        // Because the flag is set before updateViews, the change callback that follows is skipped;
        // the text is then cached as the restore point.
        skipNextQuery = true;
            searchInputView.updateViews(text, false);
        cacheInputText();
    }

    public void onInputChanged(final CharSequence text) {
        if (skipNextQuery) {
            // External code is setting the input text to something. We
            // don't need to handle this change.
            skipNextQuery = false;
            return;
        }
        // Clearing here means the two replies from querySuggestions append to an empty list.
        suggestAdapter.clear();

        // Only the most recently scheduled query runs; older ones cancel themselves.
        pendingQueryTask = new Runnable() {
            @Override
            public void run() {
                if (this != pendingQueryTask) {
                    if (DEBUG) {
                        AppLog.i("SearchSugHistoryContainer", "canceled query: " + this);
                    }
                    return;
                }
                pendingQueryTask = null;
                // Empty text only hides the suggestion list; the home view is not brought back
                // here.
                if (TextUtils.isEmpty(text)) {
                    suggestRecyclerView.setVisibility(GONE);
                    return;
                }
                querySuggestions(text);
            }
        };

        // Empty text is posted without delay so the list hides at once; other text waits 200 ms,
        // so typing a and then ab within that window queries only ab.
        if(TextUtils.isEmpty(text)){
            post(pendingQueryTask);
        }
        else {
            postDelayed(pendingQueryTask, 200);
        }
    }



    public void setSeachTextHint(String text){
        searchInputView.setSeachTextHint(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches outside the focused input view hide the keyboard; the event still goes on to the
        // default handling.
        if (searchInputView.findFocus() != null) {
            View view = searchInputView.findFocus();
            if (!ViewHitTester.isPointInView(view, (int) ev.getX(), (int) ev.getY())) {
                CommonUtils.hideSoftInput(getContext(), view);
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Copies the given books into its own list, so rows only change when updateBooks runs again.
     */
    private class RecommendBookAdapter extends BaseAdapter {
        private final List<SearchRecommendBookBean.Books> books = new ArrayList<>();
        private int moduleId;
        private Context mContext;
        public RecommendBookAdapter(Context context) {
            mContext = context;
        }

        public void updateBooks(List<SearchRecommendBookBean.Books> books,int moduleId){
            this.moduleId = moduleId;
            this.books.clear();
            if(books != null)
                this.books.addAll(books);
            notifyDataSetChanged();
        }

        public int getModuleId(){
            return moduleId;
        }

        @Override
        public int getCount() {
            return books.size();
        }

        @Override
        public Object getItem(int position) {
            return books.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // New rows fill the width with weight 1; recycled rows are rebound in place.
            if(convertView == null) {
                view = new RecommendBookItemView(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1f;
                view.setLayoutParams(layoutParams);
            }
            else {
                view = convertView;
            }
            SearchRecommendBookBean.Books book = (SearchRecommendBookBean.Books) getItem(position);

            ((RecommendBookItemView)view).bind(book, position, moduleId);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // A single row type, so any convertView can be reused for any position.
            return 0;
        }
    }

    private class RecommendBookItemView extends RelativeLayout {
        private BookCoverView coverView;
        private TextView bookNameView;
        private TextView displayInfoView;
        private TextView rankTextView;
        private NightSupportImageView rankImageView;
        private SearchRecommendBookBean.Books book;

        public RecommendBookItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.view_search_recommend_book_item_layout, this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setLayoutParams(params);
            coverView = findViewById(R.id.book_cover_iv);
            bookNameView = findViewById(R.id.book_name_tv);
            rankTextView = findViewById(R.id.book_rank_tv);
            rankImageView = findViewById(R.id.book_rank_iv);
            displayInfoView = findViewById(R.id.display_info_tv);
        }

        /**
         * Ignores null books. Ranks are index plus one: indexes 0 to 2 show rank images, later
         * ones show the number, e.g. index 4 shows 5 in the digit typeface. Each bind, including
         * rebinds after updateBooks, sends an impression report.
         */
        public void bind(SearchRecommendBookBean.Books book, int index,int moduleId) {
            if(book == null){
                return;
            }
            this.book = book;
            coverView.setImageUrl(book.getImgUrl());
            bookNameView.setText(book.getBookName());
            displayInfoView.setText(book.getDisplayInfo());

            // Both rank views are reset first, because a recycled row may still show the other
            // one.
            rankTextView.setVisibility(GONE);
            rankImageView.setVisibility(VISIBLE);
                    int order = index + 1;
                    switch (order) {
                        case 1:
                            rankImageView.setBackgroundResource(R.drawable.icon_rank_book_score_tip1);
                            break;
                        case 2:
                            rankImageView.setBackgroundResource(R.drawable.icon_rank_book_score_tip2);
                            break;
                        case 3:
                            rankImageView.setBackgroundResource(R.drawable.icon_rank_book_score_tip3);
                            break;
                        default:
                            rankTextView.setVisibility(VISIBLE);
                            rankTextView.setTypeface(getDigitTypeface());
                            rankTextView.setText(String.valueOf(order));
                            rankImageView.setVisibility(GONE);
                    }

            statisticsHandler.onRecommendBookShown(String.valueOf(this.book.getBookId()),
                    "LiteNewSearchHomeRecomBook", moduleId);
        }

        /**
         * Loads the font from assets on every call and falls back to the default typeface on any
         * failure.
         */
        private Typeface getDigitTypeface() {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(AppContextHolder.getApplication().getAssets(),
                        "fonts/AlibabaSans102-Bd.otf");
            } catch (Throwable t) {
                typeface = Typeface.DEFAULT;
            }
            return typeface;
        }
    }

    /**
     * Records the open source before opening, in the form
     * page_search:recommend_book:ridType::seconds, e.g. rid type x at 1000 seconds gives
     * page_search:recommend_book:x::1000, and a null rid type becomes the text null. The context
     * must be an Activity, or the cast throws.
     */
    protected void openRecommendBook(SearchRecommendBookBean.Books book,int position) {
        if(book == null)
            return;
        String bookId = String.valueOf(book.getBookId());

        String ridType = book.getRidType();
        long timeSeconds = CommonUtils.currentTimeSeconds();

        BookSourceRecord.saveSource(AccountUtil.getCurrentUserId(), bookId,
                "page_search:recommend_book" +
                ":" + ridType + ":" + ":" + timeSeconds);
        BookOpener.openBookWithMeta((Activity) getContext(), bookId,
                String.valueOf(book.getFormats()),
                book.getTopClass(),
                book.getBookName(),
                book.getAuthorName());
    }

    /**
     * Nothing is removed until the user confirms; confirming clears the provider, re-applies the
     * current input text and hides the history section, while cancel has no listener.
     */
    private void clearHistory() {
         String text = getContext().getResources().getString(R.string.search_delete_all_history);

            new SqAlertDialog.Builder(getContext())
                    .setTitleViewVisible(false)
                    .setMessage(text)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            historyProvider.clearHistory();
                            searchInputView.updateViews(searchInputView.getText(), false);
                            historySection.setVisibility(GONE);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show2();
    }
}
