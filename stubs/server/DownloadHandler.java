// Stand-in for the app's server (see NorvezaServer): the endpoints of book downloads. The whole
// book's download URL (epub/downurl, book id in a header) points at /download/book, which serves
// the book as one plain-text file, the chapters the user may read in order, honouring a byte
// Range as the app's block downloader asks for one.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHandler extends PartHandler {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public DownloadHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/epub/downurl", this::bookDownloadUrl);
        routes.put("/download/book", this::bookFile);
    }

    private Reply bookDownloadUrl(Request request) throws Exception {
        String bookId = request.getHeader("bookId");
        ServerData.Book book = bookId == null ? null : data.book(bookId);
        if (book == null) {
            return fail("404", "no such book: " + bookId);
        }
        byte[] file = bookText(book, request.userId());
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("downloadUrl", request.baseUrl() + "/download/book?bookId=" + book.id + "&userId=" + request.userId());
        detail.put("fileSize", file.length);
        detail.put("fileKey", "");
        detail.put("fileSha1", sha1(file));
        return ok(detail);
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
