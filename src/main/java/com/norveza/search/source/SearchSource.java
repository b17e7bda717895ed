/*
 * Defines a search source that subclasses complete with a search call, a URL builder and a unique
 * id, and keeps a per-source history of searched texts in shared preferences. History is loaded
 * lazily into one cached list that loadHistory, addHistory, clearHistory and saveHistory all
 * share. The add and clear paths edit that list in place and then write the whole list back as a
 * JSON array of texts. Each history entry is rebuilt through createResult, so its payload is the
 * URL produced by buildUrl. SearchRequest and SearchResult are the value types passed between
 * sources, tasks and callbacks.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.bravadex.android.utils.SharedPrefsUtils;
import com.norveza.support.global.AppLog;
import com.norveza.support.global.app.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 搜索源
 */
public abstract class SearchSource {

    public static final boolean DEBUG = AppConfig.DEBUG;

    /**
     * 搜索数据
     * @param request 搜索请求．
     * @return 搜索的结果．
     */
    public abstract List<SearchResult> search(SearchRequest request);

    /**
     * 根据关键字创建到此源的链接．
     *
     * @param keyword 关键字
     * @return 链接．
     */
    public abstract String buildUrl(String keyword);

    /**
     * 获取此搜索源的id.
     * 每个搜索源的id必须唯一．
     *
     * @return 搜索源的id.
     */
    protected abstract String getSourceId();

    /**
     * 创建搜索结果
     * @param request   请求的原始请求，可从 `request.keyword` 获取搜索关键字．
     * @param text      搜索的结果．
     */
    protected SearchResult createResult(SearchRequest request, CharSequence text) {
        // The text itself, not request.keyword, is turned into the URL, and the URL becomes the
        // result's payload through the three-argument constructor.
        String url = buildUrl(String.valueOf(text));
        if (DEBUG) {
            AppLog.debug("SearchSource", "createResult " + request.keyword + " text: " + text);
        }
        return new SearchResult(request, text, url);
    }

    protected SearchResult createResultWithExtras(SearchRequest request, CharSequence text,
            CharSequence kind, CharSequence jumpUrl) {
        // Suggestion results keep kind as subText and jumpUrl as extraText, and carry no payload.
        return new SearchResult(request, text, kind, jumpUrl);
    }

    /**
     * 获取此搜索源对应历史记录的 SharedPreferences key．
     */
    protected String getHistoryKey() {
        // For example, WebSuggestionSource with id "websearch" stores its history under
        // "sp_websearch". Two sources with the same id would share one history.
        return "sp_" + getSourceId();
    }

    /**
     * 标准化历史记录格式．
     * @return 为空时返回 "[]"，否则返回原值
     */
    protected String normalizeHistoryJson(String historyRawJson) {
        return TextUtils.isEmpty(historyRawJson) ? "[]" : historyRawJson;
    }

    /**
     * 读取历史记录．
     *
     * 记录保存时以json的形式存在本地．
     *
     * @return 历史记录列表．
     */
    public synchronized List<SearchResult> loadHistory() {
        // After the first call every caller gets the same mutable list, so changes made by
        // addHistory or clearHistory are seen here without reading preferences again.
        if (cachedHistory != null) {
            return cachedHistory;
        }
        String historyRawJson = SharedPrefsUtils.getString2(getHistoryKey(), "history", null);
        String normalizedJson = normalizeHistoryJson(historyRawJson);

        // Only a missing or empty stored value differs from its normalized form, so "[]" is
        // written back in just that case.
        if (!TextUtils.equals(historyRawJson, normalizedJson)) {
            SharedPrefsUtils.putString(getHistoryKey(), "history", normalizedJson);
            if (DEBUG) {
                AppLog.debug("SearchSource", "after loadHistory sp: " + normalizedJson);
            }
        }

        final int maxCount = getMaxHistorySize();
        final SearchRequest request = new SearchRequest(this, "", maxCount);
        ArrayList<SearchResult> historyList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(normalizedJson);
            for (int i = 0; i < array.length(); i++) {
                // Stored arrays longer than the limit are cut on load. For example, 10 saved texts
                // with the default limit of 8 yield 8 entries.
                if(i >= maxCount) {
                    break;
                }
                SearchResult result = createResult(request, array.getString(i));
                historyList.add(result);
            }
        } catch (JSONException e) {
            // A malformed array keeps any entries parsed before the error. The partial list is
            // still cached, so the stored value is not read again on later calls.
            AppLog.errorTrace("SearchSource", e);
        }
        cachedHistory = historyList;
        return cachedHistory;
    }

    private List<SearchResult> cachedHistory;
    /**
     * 保存历史数据．
     */
    public synchronized void saveHistory() {
        List<SearchResult> history = cachedHistory;
        // Before the first load nothing is cached, and returning here avoids writing an empty
        // array over the stored history.
        if (history == null) {
            return;
        }

        JSONArray array = new JSONArray();
        for (SearchResult r : history) {
            array.put(r.text);
        }
        String list = array.toString();

        if (DEBUG) {
            AppLog.debug("SearchSource", "saveHistory: " + list);
        }
        SharedPrefsUtils.putString(getHistoryKey(), "history", list);
    }

    private boolean isSameText(SearchResult b1, SearchResult b2) {
        return TextUtils.equals(b1.text, b2.text);
    }

    /**
     * 返回此搜索源保存的最大的历史记录数量．默认保存8条历史记录．
     */
    public int getMaxHistorySize() {
        return 8;
    }

    /**
     * 添加新的历史条目．
     * 重复的记录会被清除．
     *
     * @param result 要记录的结果．
     */
    public void addHistory(SearchResult result) {
        // 忽略空内容．
        if (result == null || TextUtils.isEmpty(result.text)) {
            return;
        }

        List<SearchResult> history = loadHistory();
        // Dropping the older copy first moves a repeated text to the front instead of listing it
        // twice.
        removeDuplicate(history, result);

        int maxsize = getMaxHistorySize();
        // Trims the list to one below the limit before the new entry goes in. With a limit of 8
        // and 8 entries, i=8 removes index 7 and the loop stops at i=7, leaving 7 entries plus the
        // new head.
        if (history.size() >= maxsize) {
            for (int i = history.size(); i >= maxsize; i--) {
                history.remove(i - 1);
            }
        }

        // Newest entries are kept at the front, and the list is persisted right away.
        history.add(0, result);

        saveHistory();
    }

    /**
     * 添加一个关键字到历史记录．
     */
    public void addKeyword(CharSequence keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        loadHistory();
        final int maxCount = getMaxHistorySize();
        final SearchRequest request = new SearchRequest(this, "", maxCount);
        addHistory(createResult(request, keyword));
    }

    private void removeDuplicate(List<SearchResult> history, SearchResult result) {
        for (int i = 0; i < history.size(); i++) {
            SearchResult sourceResult = history.get(i);
            if (isSameText(result, sourceResult)) {
                history.remove(i);
                break;
            }
        }
    }

    /**
     * 清除所有历史记录．
     */
    public void clearHistory() {
        // Clears the cached list in place, so the following save stores "[]".
        loadHistory().clear();
        saveHistory();
    }

    /**
     * 搜索的结果．
     */
    public static class SearchResult {
        /**
         * 搜索结果要显示的文本
         */
        public final CharSequence text;
        /**
         * 搜索结果的提示信息
         */
        public CharSequence hint;
        /**
         * 该搜索结果对应的搜索请求
         */
        public final SearchRequest request;
        /**
         * 可用于自定义存储额外的数据
         */
        public final Object payload;

        public CharSequence subText;
        public CharSequence extraText;

        /**
         * Used by createResult, where payload holds the URL built for the text.
         */
        public SearchResult(SearchRequest request, CharSequence text, Object payload) {
            this.request = request;
            this.text = text;
            this.payload = payload;
        }

        public SearchResult(SearchRequest request, CharSequence text, CharSequence kind, CharSequence jumpUrl) {
            this.request = request;
            this.text = text;
            this.subText = kind;
            this.extraText = jumpUrl;
            this.payload = null;
        }
    }

    /**
     * 一次搜索请求．
     */
    public static class SearchRequest {
        public final String keyword;
        public final int maxCount;
        public final SearchSource source;

        public SearchRequest(SearchSource source, CharSequence keyword, int maxCount) {
            // A null keyword becomes "", so keyword is never null.
            this.keyword = keyword != null ? keyword.toString() : "";
            this.maxCount = maxCount;
            this.source = source;
        }

        public SearchRequest(SearchSource source, CharSequence keyword) {
            // Without an explicit limit, maxCount is Integer.MAX_VALUE.
            this(source, keyword, Integer.MAX_VALUE);
        }

        @Override
        public String toString() {
            return "{"
                + "keyword: " + keyword
                + ", source: " + source
                + ", max: " + maxCount
                + "}";
        }
    }

}
