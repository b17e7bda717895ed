package com.norveza.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravadex.android.utils.Rot13Utils;
import com.norveza.controller.network.NetFacade;
import com.norveza.controller.network.data.HttpResult;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.core.bean.ChapterContentBean2;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.model.chapter.ChapterContentJsonParser;
import com.norveza.security.SecurityCodec;
import com.norveza.support.appconfig.AppConfigContext;
import com.norveza.support.appconfig.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.NorvezaServer;

/** A book's catalog and chapters come from the app's server through the app's own request classes. */
@RunWith(RobolectricTestRunner.class)
public class ReaderContentTest {

    private NorvezaServer server;

    @Before
    public void setUp() throws Exception {
        server = NorvezaServer.startShared();
        AppConfigContext.setContext(RuntimeEnvironment.getApplication());
    }

    private static HttpResult<CatalogInfoData> catalog(String bookId, String checkupParams) {
        return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                        "/jsan/sqliteapi/bff/api/v1/reader/chapterlist"))
                .addHeader("bookId", bookId)
                .addHeader("updateType", "2")
                .addHeader("checkupParams", checkupParams)
                .executeSync(CatalogInfoData.class);
    }

    private static HttpResult<ChapterContentBean> chapter(String bookId, String chapterId) {
        return NetFacade.createTaskFromUrls(AppConfigManager.getServerUrls("aggregate",
                        "/jsan/sqliteapi/bff/api/v1/reader/chapterinfo"))
                .addHeader("bookId", bookId)
                .addHeader("chapterId", chapterId)
                .addHeader("offset", "0")
                .executeSync(ChapterContentBean.class);
    }

    @Test
    public void chapterIsFetchedAndDecodedIntoItsText() throws Exception {
        HttpResult<ChapterContentBean> result = chapter("b1001", "c2");
        assertTrue(result.isSuccessStatus());
        // as ChapterContentRequest decodes it
        String text = new String(SecurityCodec.decode(Rot13Utils.rot13(result.getData().getChapterContent()), 0),
                StandardCharsets.UTF_8);
        assertTrue(text.startsWith("茶馆的老板娘听完许青的话"));
        assertEquals("第二章 七天的雾", result.getData().getChapter().getName());

        assertEquals("c1", chapter("b1001", "").getData().getChapter().getChapterId());
        assertEquals("403", chapter("b1003", "c4").getStatus());
    }

    /** A chapter read from the content URL its catalog entry gives, as the paid-chapter loader reads it. */
    private static ChapterContentBean2 chapterAt(String url) {
        byte[] body = NetFacade.createTask(url).executeBytes().getData();
        return (ChapterContentBean2) new ChapterContentJsonParser().parse(new ByteArrayInputStream(body));
    }

    @Test
    public void catalogIsSentWholeThenOnlyWhenItChangedAndItsUrlsReadChapters() {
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
        assertEquals(server.getUrl() + "/jsan/content/reader/chapter?bookId=b1003&chapterId=c1",
                meta.getBaseUrl() + chapters.get(0).getUrl());
        ChapterContentBean2 first = chapterAt(meta.getBaseUrl() + chapters.get(0).getUrl());
        assertEquals(200, first.getCode());
        assertTrue(first.getChapterContent().startsWith("青竹镇外有一片竹林"));
        assertEquals(403, chapterAt(meta.getBaseUrl() + chapters.get(3).getUrl()).getCode());

        CatalogInfoData same = catalog("b1003", meta.getCheckupParams()).getData();
        assertEquals(0, same.getMeta().getUpdateType());
        assertTrue(same.getChapterList().get(0).getVolumeList().isEmpty());

        assertEquals("404", catalog("nobook", "").getStatus());
    }
}
