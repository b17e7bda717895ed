// Stand-in for the app's server (see NorvezaServer): the reader's endpoints, a book's brief info
// with its catalog update type (read by BookInfoUpdater as BookBriefInfo), its catalog (read by
// BookCatalogManager as CatalogInfoData) and a chapter's content (read by
// ChapterContentRequest as ChapterContentBean, and by ChapterContentJsonParser from the content
// URLs the catalog hands out), built with the app's own beans and its content encoding; and the
// reader's title page (read by BookCoverPage as CoverInfoData) and font list (read by FontDownloader), whose files are copies of fonts this machine has,
// each listed by the family its file names;
// the content error report and the reading-time upload, each kept in the store per user; the exit
// recommendation that OperationHandler's resources answer.
package server;

import com.bravadex.android.utils.Rot13Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.core.bean.BookInfoBean;
import com.norveza.core.bean.ChapterContentBean;
import com.norveza.model.bean.CatalogInfoData;
import com.norveza.reader.book.BookBriefInfo;
import com.norveza.reader.cover.bean.BookCoverInfo;
import com.norveza.reader.cover.bean.CoverInfoData;
import com.norveza.reader.cover.bean.ScoreInfo;
import com.norveza.security.SecurityCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
        routes.put("/jsan/sqliteapi/bff/api/v1/reader/bookinfo", this::bookInfo);
        routes.put("/jsan/sqliteapi/bff/api/v1/reader/chapterlist", this::chapterList);
        routes.put("/jsan/sqliteapi/bff/api/v1/reader/chapterinfo", this::chapterInfo);
        routes.put(CONTENT_PATH, this::content);
        routes.put("/api/jappconf/api/tool/font", this::fontList);
        routes.put("/jsan/sqliteapi/bff/api/v1/reader/titlepage", this::titlePage);
        routes.put("/api/book/report", this::report);
        routes.put("/jsan/readtime/api/reading/upload", this::readingUpload);
    }

    /** The content error report (ReportSender): kept per user under "reports"; code 1 when it names a book and a type. */
    private Reply report(Request request) {
        JsonObject answer = new JsonObject();
        if (request.param("bid").isEmpty() || request.param("type").isEmpty()) {
            answer.addProperty("code", 0);
            answer.addProperty("msg", "报错信息不全");
            return json(answer);
        }
        String contact = request.param("contact");
        String userId = contact.startsWith("userId=") ? contact.substring("userId=".length()) : "anonymous";
        synchronized (data) {
            data.list("reports", userId).add(GSON.toJsonTree(request.getParams()));
        }
        answer.addProperty("code", 1);
        answer.addProperty("msg", "提交成功");
        return json(answer);
    }

    /**
     * The reading-time upload (ReadTimeUploadRequest): each record of its readingList is kept per
     * user under "readingTime"; the answer's status tells the app the upload went through.
     */
    private Reply readingUpload(Request request) {
        String userId = request.userId().isEmpty() ? "anonymous" : request.userId();
        JsonArray records = request.param("readingList").isEmpty() ? new JsonArray()
                : JsonParser.parseString(request.param("readingList")).getAsJsonArray();
        synchronized (data) {
            data.list("readingTime", userId).addAll(records);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "ok");
        return json(answer);
    }

    /** The reader's title page of the book the app names (its addHeader sends bookId as a field): its info, no score yet. */
    private Reply titlePage(Request request) {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return fail("404", "书籍不存在");
        }
        BookCoverInfo info = new BookCoverInfo();
        info.setBookId(book.id);
        info.setBookName(book.title);
        info.setAuthorName(book.author);
        info.setSerialState(BookInfoBean.BOOK_STATUS_FINISH);
        info.setWordCount(book.wordCount(data));
        info.setCoverUrl(request.baseUrl() + data.coverPath(book));
        info.setBriefIntro(book.intro);
        info.setSecCateName(book.category);
        info.setTags(book.category);
        CoverInfoData cover = new CoverInfoData();
        cover.setBookInfo(info);
        cover.setScoreInfo(new ScoreInfo());
        return ok(cover);
    }

    /**
     * The reader's fonts: each file under the data folder's files/fonts, with the family its file
     * names, its size and link.
     */
    private Reply fontList(Request request) throws IOException {
        JsonArray list = new JsonArray();
        File[] files = new File(data.getDir(), "files/fonts").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            JsonObject font = new JsonObject();
            font.addProperty("fontId", String.valueOf(i + 1));
            font.addProperty("fontName", family(files[i]));
            font.addProperty("fullName", family(files[i]));
            font.addProperty("fontFileName", name);
            font.addProperty("fontFileExt", name.substring(name.lastIndexOf('.') + 1));
            font.addProperty("fileSize", files[i].length());
            font.addProperty("fontUrl", request.baseUrl() + "/files/fonts/" + name);
            font.addProperty("updateTime", files[i].lastModified());
            list.add(font);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("state", "200");
        answer.addProperty("message", "ok");
        answer.add("data", list);
        return json(answer);
    }

    /**
     * A font file's family name (id 1 of its OpenType name table, Windows platform): the Chinese
     * (zh-CN) name where the file has one, else the English (en-US).
     */
    static String family(File file) throws IOException {
        ByteBuffer font = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
        int table = 0;
        for (int i = 0; i < font.getChar(4); i++) {
            if (font.getInt(12 + 16 * i) == 0x6E616D65) { // "name"
                table = font.getInt(12 + 16 * i + 8);
            }
        }
        String family = null;
        // records are sorted by platform, encoding, language and id, so zh-CN (0x804) comes after en-US (0x409)
        for (int r = table + 6; r < table + 6 + 12 * font.getChar(table + 2); r += 12) {
            int language = font.getChar(r + 4);
            if (font.getChar(r) == 3 && font.getChar(r + 6) == 1 && (language == 0x409 || language == 0x804)) {
                byte[] name = new byte[font.getChar(r + 8)];
                font.position(table + font.getChar(table + 4) + font.getChar(r + 10));
                font.get(name);
                family = new String(name, StandardCharsets.UTF_16BE);
            }
        }
        return family;
    }

    /**
     * The exit recommendation (NorvezaReadPageDialog, read by ReadBackRecommendBookData): two books
     * other than the one left and those the app's filterBookIds names (its shelf), or none.
     */
    static JsonObject readBackRecommend(ServerData data, JsonObject params, Request request) {
        String left = params.has("bookId") ? params.get("bookId").getAsString() : "";
        List<String> filtered = new ArrayList<>();
        if (params.has("filterBookIds")) {
            Collections.addAll(filtered, params.get("filterBookIds").getAsString().split(","));
        }
        JsonArray books = new JsonArray();
        for (ServerData.Book book : data.getBooks()) {
            String bid = ServerData.numericId(book);
            if (books.size() == 2 || bid.equals(left) || filtered.contains(bid)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("bid", bid);
            item.addProperty("title", book.title);
            item.addProperty("author", book.author);
            item.addProperty("displayTag", book.category);
            item.addProperty("topClass", book.category);
            item.addProperty("cover", request.baseUrl() + data.coverPath(book));
            item.addProperty("desc", book.intro);
            books.add(item);
        }
        JsonObject resource = new JsonObject();
        resource.addProperty("title", "读完这本的人还在读");
        resource.addProperty("displayType", "SqReadPageDialogBook");
        resource.addProperty("moduleId", 1);
        resource.addProperty("rid", "exit-" + left);
        resource.add("books", books);
        resource.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return resource;
    }

    /** The version of a book's catalog that the app keeps and sends back as checkupParams. */
    static String checkup(ServerData.Book book) {
        return book.id + ":" + book.chapters.size() + ":" + book.chapters.get(book.chapters.size() - 1).id;
    }

    /** updateType 0 when the app's checkupParams is this catalog's version, else 2 (fetch it whole). */
    private Reply bookInfo(Request request) {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return fail("404", "书籍不存在");
        }
        BookBriefInfo info = new BookBriefInfo();
        info.setBookId(ServerData.numericId(book));
        info.setBookName(book.title);
        info.setAuthorName(book.author);
        info.setBookStatus(String.valueOf(BookBriefInfo.BOOK_STATUS_IN_SHELF));
        info.setCoverUrl(request.baseUrl() + data.coverPath(book));
        info.setChapterTotalNum(book.chapters.size());
        info.setTopClass(book.category);
        info.setFormats(book.formats);
        info.setUpdateType(checkup(book).equals(request.param("checkupParams")) ? 0 : 2);
        info.setSerialState(BookInfoBean.BOOK_STATUS_FINISH);
        return ok(info);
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
        String checkup = checkup(book);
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

    /** A chapter (the first when chapterId is empty) with its text, or 403 when it must be bought. */
    private Reply chapterInfo(Request request) throws IOException {
        ServerData.Book book = data.book(request.param("bookId"));
        ServerData.Chapter chapter = chapter(book, request.param("chapterId"));
        if (chapter == null) {
            return fail("404", "章节不存在");
        }
        if (!data.canRead(PayHandler.signedIn(request), book, chapter)) {
            return fail("403", "本章需购买后阅读");
        }
        ChapterContentBean.ChapterContent content = new ChapterContentBean.ChapterContent();
        content.setChapterId(chapter.id);
        content.setName(chapter.title);
        content.setOrdid(book.chapters.indexOf(chapter) + 1);
        content.setStatus(ChapterContentBean.CHAPTER_STATUS_IN_SHELF);
        content.setBaseUrl(request.baseUrl() + CONTENT_PATH);
        content.setUrl(contentQuery(book, chapter));
        content.setContent(encode(data.chapterText(book, chapter)));
        ChapterContentBean bean = new ChapterContentBean();
        bean.setBookStatus(ChapterContentBean.BOOK_STATUS_IN_SHELF);
        bean.setChapter(content);
        return ok(bean);
    }

    /** A content URL of the catalog: {"state":200,"ChapterContent":..}, or state 403 when it must be bought. */
    private Reply content(Request request) throws IOException {
        ServerData.Book book = data.book(request.param("bookId"));
        ServerData.Chapter chapter = chapter(book, request.param("chapterId"));
        JsonObject answer = new JsonObject();
        if (chapter == null) {
            answer.addProperty("state", 404);
            answer.addProperty("message", "章节不存在");
        } else if (!data.canRead(PayHandler.signedIn(request), book, chapter)) {
            answer.addProperty("state", 403);
            answer.addProperty("message", "本章需购买后阅读");
        } else {
            answer.addProperty("state", 200);
            answer.addProperty("message", "ok");
            answer.addProperty("ChapterContent", encode(data.chapterText(book, chapter)));
        }
        return json(answer);
    }

    private static ServerData.Chapter chapter(ServerData.Book book, String chapterId) {
        if (book == null) {
            return null;
        }
        return chapterId.isEmpty() ? book.chapters.get(0) : book.chapter(chapterId);
    }

    /** The app's chapter text encoding, which its readers undo with rot13 and SecurityCodec.decode(.., 0). */
    private static String encode(String text) {
        return Rot13Utils.rot13(SecurityCodec.encodeToString(text.getBytes(StandardCharsets.UTF_8), 0));
    }
}
