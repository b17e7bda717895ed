// Stand-in for the app's server (see NorvezaServer): the reader's endpoints, a book's catalog
// (read by BookCatalogManager as CatalogInfoData) and a chapter's content (read by
// ChapterContentRequest as ChapterContentBean, and by ChapterContentJsonParser from the content
// URLs the catalog hands out), built with the app's own beans and its content encoding.
package server;

import com.norveza.model.bean.CatalogInfoData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ReaderHandler extends PartHandler {

    /** Where the catalog's chapter content URLs point. */
    static final String CONTENT_PATH = "/jsan/content/reader/chapter";

    public ReaderHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/reader/chapterlist", this::chapterList);
    }

    /**
     * The whole catalog, or updateType 0 and no chapters when the app's checkupParams shows it
     * already holds this version of it.
     */
    private Reply chapterList(Request request) {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return fail("404", "书籍不存在");
        }
        String checkup = book.id + ":" + book.chapters.size() + ":" + book.chapters.get(book.chapters.size() - 1).id;
        boolean unchanged = checkup.equals(request.param("checkupParams"));

        CatalogInfoData.Meta meta = new CatalogInfoData.Meta();
        meta.setBaseUrl(request.baseUrl() + CONTENT_PATH);
        meta.setTotalChapterNum(book.chapters.size());
        meta.setUpdateType(unchanged ? 0 : 2);
        meta.setCheckupParams(checkup);

        List<CatalogInfoData.Volume> chapters = new ArrayList<>();
        for (int i = 0; i < book.chapters.size() && !unchanged; i++) {
            ServerData.Chapter chapter = book.chapters.get(i);
            CatalogInfoData.Volume entry = new CatalogInfoData.Volume();
            entry.setChapterId(chapter.id);
            entry.setName(chapter.title);
            entry.setUrl(contentQuery(book, chapter));
            entry.setStatus(1);
            entry.setOrdid(i + 1);
            entry.setIsFree(chapter.free);
            entry.setWordCount(data.wordCount(book, chapter));
            chapters.add(entry);
        }
        CatalogInfoData.ChapterList volume = new CatalogInfoData.ChapterList();
        volume.setVolumeId(book.id + "-1");
        volume.setVolumeName("正文");
        volume.setVolumeOrder("1");
        volume.setVolumeList(chapters);

        CatalogInfoData catalog = new CatalogInfoData();
        catalog.setMeta(meta);
        catalog.setChapterList(Collections.singletonList(volume));
        return ok(catalog);
    }

    private static String contentQuery(ServerData.Book book, ServerData.Chapter chapter) {
        return "?bookId=" + book.id + "&chapterId=" + chapter.id;
    }
}
