package com.norveza.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.model.bean.CatalogInfoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import server.NorvezaServer;

/** A book's catalog and chapters come from the app's server through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class ReaderContentTest {

    private static final String CHAPTER_LIST = "/jsan/sqliteapi/bff/api/v1/reader/chapterlist";

    private static HttpResult<CatalogInfoData> catalog(String bookId, String checkupParams) throws Exception {
        return NetFacade.createTaskFromUrls(new String[]{NorvezaServer.startShared().getUrl() + CHAPTER_LIST})
                .addHeader("bookId", bookId)
                .addHeader("updateType", "2")
                .addHeader("checkupParams", checkupParams)
                .executeSync(CatalogInfoData.class);
    }

    @Test
    public void catalogIsSentWholeThenOnlyWhenItChanged() throws Exception {
        HttpResult<CatalogInfoData> result = catalog("b1003", "");
        assertTrue(result.isSuccessStatus());
        CatalogInfoData.Meta meta = result.getData().getMeta();
        List<CatalogInfoData.Volume> chapters = result.getData().getChapterList().get(0).getVolumeList();
        assertEquals(2, meta.getUpdateType());
        assertEquals(4, meta.getTotalChapterNum());
        assertEquals(4, chapters.size());
        assertEquals("第二章 落叶", chapters.get(1).getName());
        assertTrue(chapters.get(0).getIsFree() && !chapters.get(3).getIsFree());
        assertTrue(chapters.get(0).getWordCount() > 50);
        assertTrue((meta.getBaseUrl() + chapters.get(0).getUrl()).endsWith("?bookId=b1003&chapterId=c1"));

        CatalogInfoData same = catalog("b1003", meta.getCheckupParams()).getData();
        assertEquals(0, same.getMeta().getUpdateType());
        assertTrue(same.getChapterList().get(0).getVolumeList().isEmpty());

        assertEquals("404", catalog("nobook", "").getStatus());
    }
}
