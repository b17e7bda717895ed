package com.norveza.search.source;

import static org.junit.Assert.assertEquals;

import com.norveza.controller.network.data.Result;
import com.norveza.search.model.SearchRecommendBookBean;
import com.norveza.support.appconfig.AppConfigContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.NorvezaServer;

/**
 * The search home's recommended books, through the app's own request: numeric ids and shelf status.
 * (Suggestions and hot words, shown and used, are SearchJobTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRequestsTest {

    @Before
    public void setUp() throws Exception {
        NorvezaServer.startShared();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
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
