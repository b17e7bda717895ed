package com.norveza.model.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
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

    @Test
    public void chapterIsFetchedAndDecodedIntoItsText() {
        ChapterContentBean chapter = new ChapterContentRequest("b1001", "c2", false).fetchContent();
        assertTrue(chapter.getChapterContent().startsWith("茶馆的老板娘听完许青的话"));
        assertEquals("第二章 七天的雾", chapter.getChapter().getName());

        assertEquals("c1", new ChapterContentRequest("b1001", "null", false).fetchContent().getChapter().getChapterId());
        // a chapter to buy: payment answers unpaid
        assertNull(new ChapterContentRequest("b1003", "c4", false).fetchContent());
    }

    /** A chapter in the CDN's XML format (its text base64 then rot13) reads into that text. */
    @Test
    public void xmlChapterIsParsedIntoItsText() throws Exception {
        String text = "第一章 雾\n许青推开门。";
        String body = Rot13Utils.rot13(SecurityCodec.encodeToString(text.getBytes("UTF-8"), 2));
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result><ChapterContent>" + body
                + "</ChapterContent></Result>";
        ChapterContentBean2 chapter = new ChapterContentTask("http://cdn/c1.xml", 0).parseBytes(xml.getBytes("UTF-8"), null);
        assertEquals(200, chapter.getCode());
        assertEquals(text, chapter.getChapterContent());
    }

    /** A chapter read from the content URL its catalog entry gives, as the paid-chapter loader reads it. */
    private static ChapterContentBean2 chapterAt(String url) {
        byte[] body = NetFacade.createTask(url).executeBytes().getData();
        return (ChapterContentBean2) new ChapterContentJsonParser().parse(new ByteArrayInputStream(body));
    }

    @Test
    public void catalogIsSentWholeThenOnlyWhenItChangedAndItsUrlsReadChapters() {
        HttpResult<CatalogInfoData> result = new CatalogRequest("b1003", "", 2).fetchCatalog();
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

        CatalogInfoData same = new CatalogRequest("b1003", meta.getCheckupParams(), 0).fetchCatalog().getData();
        assertEquals(0, same.getMeta().getUpdateType());
        assertTrue(same.getChapterList().get(0).getVolumeList().isEmpty());

        assertEquals("404", new CatalogRequest("nobook", "", 2).fetchCatalog().getStatus());
    }
}
