package com.norveza.search.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.utils.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Search history: newest first, no repeats, at most eight, kept across restarts, cleared on request. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {

    /** A search source as the search page builds one; only its history is exercised here. */
    private static class HistorySource extends SearchSource {
        @Override
        public List<SearchResult> search(SearchRequest request) {
            return new ArrayList<>();
        }

        @Override
        public String buildUrl(String keyword) {
            return null;
        }

        @Override
        protected String getSourceId() {
            return "websearch";
        }
    }

    @Before
    public void setUp() {
        AppContextHolder.setAppContext(RuntimeEnvironment.getApplication());
    }

    private static List<String> texts(SearchSource source) {
        List<String> texts = new ArrayList<>();
        for (SearchSource.SearchResult result : source.loadHistory()) {
            texts.add(result.text.toString());
        }
        return texts;
    }

    @Test
    public void historyKeepsTheNewestEightWithoutRepeatsUntilCleared() {
        HistorySource source = new HistorySource();
        source.addKeyword("");
        assertTrue(texts(source).isEmpty());

        for (int i = 1; i <= 9; i++) {
            source.addKeyword("书" + i);
        }
        source.addKeyword("书5");
        List<String> kept = texts(new HistorySource());
        assertEquals(8, kept.size());
        assertEquals("书5", kept.get(0));
        assertEquals("书9", kept.get(1));
        assertEquals("书2", kept.get(7));

        source.clearHistory();
        assertTrue(texts(new HistorySource()).isEmpty());
    }
}
