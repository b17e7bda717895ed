// Stand-in for the app's server (see NorvezaServer): the endpoints of book downloads. The whole
// book's download URL (epub/downurl, the book id in a field: the app's addHeader adds a field)
// points at /download/book, which serves the book as one plain-text file, the chapters the user may
// read in order, honouring a byte Range as the app's block downloader asks for one. Batch chapter
// downloads: chapterbatch/index lists the chapters the user may read in batches, chapter/downurl
// hands out each asked batch's URL (for type 1, the whole book's file again, as when the download
// manager resumes it), and /download/chapters serves a batch as a zip the app unzips
// into its chapter store: one "<chapterId>.sqc" entry per chapter, its text transformed with the
// user's key as the store saves it (ChapterContentStore.saveChapterFile).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norveza.core.cipher.CipherUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHandler extends PartHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    /** Chapters in one batch of the batch list. */
    private static final int BATCH_SIZE = 50;

    public DownloadHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/epub/downurl", this::bookDownloadUrl);
        routes.put("/download/book", this::bookFile);
        routes.put("/jsan/spend/api/chapterbatch/index", this::chapterBatches);
        routes.put("/jsan/content/andapi/chapter/downurl", this::chapterBatchUrls);
        routes.put("/api/bcspub/andapi/chapter/downurl", this::chapterBatchUrl);
        routes.put("/download/chapters", this::chapterZip);
    }

    /** RewardBatchDataResource: the chapters the user may read, in batches of BATCH_SIZE, in order. */
    private Reply chapterBatches(Request request) throws Exception {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return fail("404", "书籍不存在");
        }
        List<ServerData.Chapter> readable = new ArrayList<>();
        for (ServerData.Chapter chapter : book.chapters) {
            if (data.canRead(request.userId(), book, chapter)) {
                readable.add(chapter);
            }
        }
        List<Map<String, Object>> batches = new ArrayList<>();
        for (int start = 0; start < readable.size(); start += BATCH_SIZE) {
            List<ServerData.Chapter> part = readable.subList(start, Math.min(start + BATCH_SIZE, readable.size()));
            List<String> ids = new ArrayList<>();
            for (ServerData.Chapter chapter : part) {
                ids.add(chapter.id);
            }
            Map<String, Object> batch = new LinkedHashMap<>();
            batch.put("firstChapterId", ids.get(0));
            batch.put("lastChapterId", ids.get(ids.size() - 1));
            batch.put("chapterIds", ids);
            batch.put("chapterCount", ids.size());
            batch.put("bagSize", chapterZipBytes(book, part, request.userId()).length);
            batch.put("downloadUnlocked", true);
            batches.add(batch);
        }
        return ok(Map.of("batchInfo", Map.of("freeInfo", batches)));
    }

    /**
     * ChapterBatchUrlRequest: batchChapterIds is {"<key>": {"startCid":..,"endCid":..}}; the answer
     * gives each key its zip's URL, unlocked when the user may read every chapter of the range.
     */
    private Reply chapterBatchUrls(Request request) throws Exception {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return fail("404", "书籍不存在");
        }
        JsonObject asked = JsonParser.parseString(request.param("batchChapterIds").isEmpty()
                ? "{}" : request.param("batchChapterIds")).getAsJsonObject();
        Map<String, Object> urls = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : asked.entrySet()) {
            JsonObject range = entry.getValue().getAsJsonObject();
            List<ServerData.Chapter> part = range(book, range.get("startCid").getAsString(),
                    range.get("endCid").getAsString());
            if (part == null) {
                continue;
            }
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("url", zipUrl(request, book, part));
            info.put("downloadUnlocked", readable(request.userId(), book, part));
            urls.put(entry.getKey(), info);
        }
        return ok(urls);
    }

    /** BatchDownloadRequests.requestChapterBatch: {"state":"200","data":{"url","bagSize"}} for one range. */
    private Reply chapterBatchUrl(Request request) throws Exception {
        ServerData.Book book = data.book(request.param("bookId"));
        // no range (a bought book from the purchase history, type 2): the whole book
        List<ServerData.Chapter> part = book == null ? null : request.param("startCid").isEmpty() ? book.chapters
                : range(book, request.param("startCid"), request.param("endCid"));
        JsonObject body = new JsonObject();
        if (part == null) {
            body.addProperty("state", "404");
            body.addProperty("message", "章节不存在");
        } else if (!readable(request.userId(), book, part)) {
            body.addProperty("state", "403");
            body.addProperty("message", "需要购买");
        } else {
            body.addProperty("state", "200");
            body.addProperty("message", "ok");
            JsonObject detail = new JsonObject();
            if ("1".equals(request.param("type"))) {
                // type 1, the whole-book file (as epub/downurl's pack type 1): its download again
                detail.addProperty("url", bookFileUrl(request, book, request.userId()));
                detail.addProperty("bagSize", bookText(book, request.userId()).length);
            } else {
                detail.addProperty("url", zipUrl(request, book, part));
                detail.addProperty("bagSize", chapterZipBytes(book, part, request.userId()).length);
            }
            body.add("data", detail);
        }
        return json(body);
    }

    private Reply chapterZip(Request request) throws Exception {
        ServerData.Book book = data.book(request.param("bookId"));
        List<ServerData.Chapter> part = book == null ? null
                : range(book, request.param("startCid"), request.param("endCid"));
        if (part == null || !readable(request.param("userId"), book, part)) {
            return new Reply(404, "text/plain; charset=utf-8", "no such chapters".getBytes(StandardCharsets.UTF_8));
        }
        byte[] zip = chapterZipBytes(book, part, request.param("userId"));
        return new Reply(200, "application/zip", zip);
    }

    /** The chapters from startCid to endCid in catalog order, or null when either is not in the book. */
    private static List<ServerData.Chapter> range(ServerData.Book book, String startCid, String endCid) {
        int start = book.chapters.indexOf(book.chapter(startCid));
        int end = book.chapters.indexOf(book.chapter(endCid));
        if (start < 0 || end < start) {
            return null;
        }
        return book.chapters.subList(start, end + 1);
    }

    private boolean readable(String userId, ServerData.Book book, List<ServerData.Chapter> part) {
        for (ServerData.Chapter chapter : part) {
            if (!data.canRead(userId, book, chapter)) {
                return false;
            }
        }
        return true;
    }

    private static String zipUrl(Request request, ServerData.Book book, List<ServerData.Chapter> part) {
        return request.baseUrl() + "/download/chapters?bookId=" + book.id + "&userId=" + request.userId()
                + "&startCid=" + part.get(0).id + "&endCid=" + part.get(part.size() - 1).id;
    }

    /** One "<chapterId>.sqc" entry per chapter: its UTF-8 text transformed with the user id's last character. */
    private byte[] chapterZipBytes(ServerData.Book book, List<ServerData.Chapter> part, String userId) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (ServerData.Chapter chapter : part) {
                byte[] text = data.chapterText(book, chapter).getBytes(StandardCharsets.UTF_8);
                if (userId != null && !userId.isEmpty()) {
                    CipherUtils.transform(text, userId.charAt(userId.length() - 1));
                }
                zip.putNextEntry(new ZipEntry(chapter.id + ".sqc"));
                zip.write(text);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private Reply bookDownloadUrl(Request request) throws Exception {
        String bookId = request.param("bookId");
        ServerData.Book book = bookId == null ? null : data.book(bookId);
        if (book == null) {
            return fail("404", "no such book: " + bookId);
        }
        // the request names no user: the signed-in one, by the app's sign-in token
        String userId = PayHandler.signedIn(request);
        byte[] file = bookText(book, userId);
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("downloadUrl", bookFileUrl(request, book, userId));
        detail.put("fileSize", file.length);
        detail.put("fileKey", "");
        detail.put("fileSha1", sha1(file));
        return ok(detail);
    }

    private static String bookFileUrl(Request request, ServerData.Book book, String userId) {
        return request.baseUrl() + "/download/book?bookId=" + book.id + "&userId=" + userId;
    }

    private Reply bookFile(Request request) throws Exception {
        ServerData.Book book = data.book(request.param("bookId"));
        if (book == null) {
            return new Reply(404, "text/plain; charset=utf-8", "no such book".getBytes(StandardCharsets.UTF_8));
        }
        return ranged(bookText(book, request.userId()), request.getHeader("Range"));
    }

    /** The book as its reader shows it: each readable chapter's title and text. */
    private byte[] bookText(ServerData.Book book, String userId) throws Exception {
        StringBuilder text = new StringBuilder();
        for (ServerData.Chapter chapter : book.chapters) {
            if (data.canRead(userId, book, chapter)) {
                text.append(chapter.title).append("\n\n").append(data.chapterText(book, chapter)).append("\n\n");
            }
        }
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The whole file, or the part a "bytes=start-[end]" Range asks for (206), or 416 past its end. */
    private static Reply ranged(byte[] file, String range) {
        Matcher matcher = range == null ? null : RANGE.matcher(range.trim());
        if (matcher == null || !matcher.matches()) {
            return new Reply(200, "text/plain; charset=utf-8", file);
        }
        long start = Long.parseLong(matcher.group(1));
        long end = matcher.group(2).isEmpty() ? file.length - 1 : Math.min(Long.parseLong(matcher.group(2)), file.length - 1);
        if (start >= file.length || start > end) {
            return new Reply(416, "text/plain; charset=utf-8", new byte[0]).header("Content-Range", "bytes */" + file.length);
        }
        return new Reply(206, "text/plain; charset=utf-8", Arrays.copyOfRange(file, (int) start, (int) end + 1))
                .header("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
