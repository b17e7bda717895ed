/*
 * Searches the bookshelf's bookmarks for the keyword, scoring title and author matches, and
 * returns the hits sorted best first. search scores every bookmark with calculateMatchScore, keeps
 * those with a positive score, and sorts them through this class's Comparator, which calls
 * compareResults. Results are LocalBookResult objects that carry the matched bookmark and its
 * score.
 */
package com.norveza.search.source;

import android.text.TextUtils;

import com.norveza.bookshelf.bookmark.model.BookMarkInfoManager;
import com.norveza.database.model.BookMarkInfo;
import com.norveza.support.global.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalBookSearchSource extends SearchSource implements Comparator {

    public static class LocalBookResult extends SearchResult {
        public LocalBookResult(SearchRequest request, CharSequence key, CharSequence url) {
            super(request, key, url);
        }

        /**
         * Combined score set by search: the title score shifted left by 4 plus the author score.
         */
        int matchScore;

        public BookMarkInfo bookInfo;
    }

    @Override
    protected SearchResult createResult(SearchRequest request, CharSequence text) {
        return createLocalBookResult(request, text);
    }

    @Override
    public int compare(Object object, Object object2) {
        return compareResults((SearchResult) object, (SearchResult) object2);
    }

    @Override
    public List<SearchResult> search(SearchRequest request) {
        List<SearchResult> results = new ArrayList<SearchResult>();
        String key = request.keyword;
        if (TextUtils.isEmpty(key)) {
            return results;
        }
        // calculateMatchScore expects a lower-cased key; titles and authors are lower-cased there.
        key = key.toLowerCase();
        List<BookMarkInfo> bookInfoList = BookMarkInfoManager.getInstance()
                .getBookMarkList();
        for (BookMarkInfo book : bookInfoList) {
            int titleMatch = calculateMatchScore(key, book.getBookName());
            int authorMatch = calculateMatchScore(key, book.getAuthor());
            int score = 0;
            if (titleMatch != -1) {
                // Shifting by 4 keeps title and author scores in separate bits: key ab with title
                // abc (prefix, 256) and author xab (inner, 1) gives 4096 + 1 = 4097.
                score += (titleMatch << 4);
            }
            if (authorMatch != -1) {
                score += authorMatch;
            }
            // Only bookmarks matching in title or author are kept; an unmatched book scores 0.
            if (score > 0) {
                LocalBookResult result = createLocalBookResult(request, book.getBookName());
                result.bookInfo = book;
                result.hint = book.getAuthor();
                result.matchScore = score;
                results.add(result);
            }
        }
        // sort with match score
        Collections.sort(results, this);
        return results;
    }

    /**
     * Calculate match score, key must already converted to lower case.
     */
    private int calculateMatchScore(String key, String text) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(text)) {
            return -1;
        }
        int score = -1;
        int index = text.toLowerCase().indexOf(key);
        // An exact match scores 65536, a prefix match 256, a match further inside 1, and no match
        // -1.
        if (index == 0) {
            if (text.length() == key.length()) {
                score = 256 * 256;
            } else {
                score = 256;
            }
        } else if (index > 0) {
            score = 1;
        }
        return score;
    }

    public int compareResults(SearchResult r1, SearchResult r2) {
        if (!(r1 instanceof LocalBookResult) || !(r2 instanceof LocalBookResult)) {
            return -1;
        }
        LocalBookResult lr1 = (LocalBookResult) r1, lr2 = (LocalBookResult) r2;
        int score1 = lr1.matchScore, score2 = lr2.matchScore;
        // Higher scores sort first; the largest score, 65536 shifted by 4 plus 65536, is far below
        // int range, so the subtraction cannot overflow.
        int ret = score2 - score1;
        if (ret != 0) {
            return ret;
        }
        // compare update time
        ret = compareLong(lr2.bookInfo.getUpdateTime(), lr1.bookInfo.getUpdateTime());
        if (ret != 0) {
            return ret;
        }
        // compare add time
        ret = compareLong(lr2.bookInfo.getAddTime(), lr1.bookInfo.getAddTime());
        if (ret != 0) {
            return ret;
        }
        
        // Scores are equal here, so only score2 is checked; the mask keeps bits 4-7, 12-15, 20-23
        // and 28-31, where shifted title scores 16, 4096 and 1048576 land and author scores 1, 256
        // and 65536 never do, so it is non-zero only when the title matched.
        if ((score2 & 0xF0F0F0F0) != 0) {
            // match book name
            return compare(lr1.bookInfo.getBookName(), lr2.bookInfo.getBookName());
        } else {
            // match author, sort by author name
            return compare(lr1.bookInfo.getAuthor(), lr2.bookInfo.getAuthor());
        }
    }

    private static int compareLong(long val1, long val2) {
        return val1 < val2 ? -1 : (val1 == val2 ? 0 : 1);
    }
    
    private static int compare(String val1, String val2) {
        if (val1 != null && val2 != null) {
            return val1.compareTo(val2);
        }
        // A non-null value sorts before null; two nulls are equal.
        return val1 != null ? -1 : (val2 != null ? 1 : 0);
    }

    @Override
    public String buildUrl(String keyword) {
        // The URL is only the keyword behind a fixed label, not a network address.
        String url = "test: " + keyword;
        if (DEBUG) {
            AppLog.debug("SearchSource", "Search " + keyword + " url: " + url);
        }
        return url;
    }

    protected LocalBookResult createLocalBookResult(SearchRequest request, CharSequence text) {
        String url = buildUrl(String.valueOf(text));
        if (DEBUG) {
            AppLog.debug("SearchSource", "createResult " + request.keyword + " text: " + text);
        }
        return new LocalBookResult(request, text, url);
    }

    @Override
    protected String getSourceId() {
        return "localbooksearch";
    }

}
