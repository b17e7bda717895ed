package com.norveza.search.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.controller.network.data.Result;
import com.norveza.search.model.SearchHotWordBean;
import com.norveza.search.model.SearchRecommendBookBean;
import com.norveza.search.model.SearchSuggestionBean;
import com.norveza.support.appconfig.AppConfigContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.NorvezaServer;

/** The search page's suggestions and hot words come from the app's server through its own requests. */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest {

    @Before
    public void setUp() throws Exception {
        NorvezaServer.startShared();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
    }

    private static List<SearchSuggestionBean.Suggests> suggest(String keyword) {
        SearchSuggestionRequest request = new SearchSuggestionRequest();
        request.setKeyword(keyword);
        Result<SearchSuggestionBean> result = request.getNetData();
        assertEquals(200, (int) result.getCode());
        return result.getResult().getData().getSuggests();
    }

    @Test
    public void suggestionsMatchTitlesAuthorsAndCategories() {
        List<SearchSuggestionBean.Suggests> title = suggest("雾港");
        assertEquals(1, title.size());
        assertEquals("雾港来信", title.get(0).getShowName());
        assertEquals("book", title.get(0).getKind());

        List<SearchSuggestionBean.Suggests> author = suggest("陆行");
        assertEquals("陆行舟", author.get(0).getShowName());
        assertEquals("author", author.get(0).getKind());

        assertEquals("category", suggest("武侠").get(0).getKind());
        assertTrue(suggest("没有这本书").isEmpty());
    }

    @Test
    public void hotWordsAreTheStoresTitles() {
        HotWordRequest request = new HotWordRequest();
        request.addResourcesParam();
        Result<SearchHotWordBean> result = request.getNetData();
        assertEquals(200, (int) result.getCode());
        List<SearchHotWordBean.Hotwords> words = result.getResult().getData().getLiteNewSearchHomeDiscovery().getHotwords();
        assertEquals(3, words.size());
        assertEquals("第七颗卫星", words.get(1).getWords());
        assertTrue(words.get(0).getRouteUrl().startsWith("shuqilite://page=bookDetail"));
    }

    @Test
    public void recommendedBooksCarryNumericIdsAndShelfStatus() {
        RecommendBookRequest request = new RecommendBookRequest();
        request.addResourcesParam();
        Result<SearchRecommendBookBean> result = request.getNetData();
        assertEquals(200, (int) result.getCode());
        List<SearchRecommendBookBean.Books> books = result.getResult().getData().getLiteNewSearchHomeRecomBook().getBooks();
        assertEquals(3, books.size());
        assertEquals(1002L, books.get(1).getBookId());
        assertEquals("第七颗卫星", books.get(1).getBookName());
        assertEquals(0, books.get(0).getShelfStatus());
    }
}
