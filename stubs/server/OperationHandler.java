// Stand-in for the app's server (see NorvezaServer): the endpoints of operations and config. The
// config endpoint (read by AppConfigLoader as ConfigResponse) answers the app's config asset as
// this server publishes it: its URLs pointing here, with the server's config timestamp
// (data/config.json), or no config when the app's lastUpdateTime is already that timestamp.
// The operation resources (the app's Opera engine, NorvezaFetcher) come from data/resources.json:
// each asked resource the server holds is answered with its timestamp, or as "noUpdate" when the
// app already holds that timestamp; apk links under /files/ get this server's address and the
// file's MD5; the chapter-end recommendation is computed from the books (the exit one by ReaderHandler); the shelf update check
// names the asked books whose catalog changed since the version the app holds. The stat, read-time and
// uninstall logs and the real-time exception log the app posts are kept in the store, one list per
// kind and user.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;

public class OperationHandler extends PartHandler {

    public OperationHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/api/render/load/config", this::config);
        routes.put("/jsan/render/load/config/app", this::config);
        routes.put("/jsan/render/load/resource/app", this::resources);
        routes.put("/jsan/render/load/resource/reader", this::resources);
        routes.put("/jsan/render/render/page/mine", this::resources);
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/checkup", this::shelfCheckup);
        routes.put("/api/log/stat", request -> log("stats", request));
        routes.put("/api/log/readtime", request -> log("readTime", request));
        routes.put("/api/log/uninstall", request -> log("uninstalls", request));
        // the real-time log (RealTimeRbiTask): kept as the others; its reader m9-decodes the answer
        routes.put("/api/jcollection/collection/andapi/log/push", request -> m9(keep("realTimeLogs", request)));
    }

    /**
     * The shelf update check (BookmarkCheckupRequest): of the asked books
     * ([{"bookId","readChapterId","checkupParams"}]), those whose catalog is no longer the version
     * the app holds, with updateType "1" (new chapters).
     */
    private Reply shelfCheckup(Request request) {
        JsonArray uplist = new JsonArray();
        for (JsonElement element : JsonParser.parseString(request.param("checkup")).getAsJsonArray()) {
            JsonObject asked = element.getAsJsonObject();
            ServerData.Book book = data.book(asked.get("bookId").getAsString());
            if (book != null && !ReaderHandler.checkup(book).equals(asked.get("checkupParams").getAsString())) {
                JsonObject item = new JsonObject();
                item.addProperty("bookId", ServerData.numericId(book));
                item.addProperty("bookName", book.title);
                item.addProperty("updateType", "1");
                uplist.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("uplist", uplist);
        return ok(answer);
    }

    /** Keeps the posted fields; answers how many entries this user has of that kind. */
    private Reply log(String kind, Request request) {
        return ok(keep(kind, request));
    }

    private JsonObject keep(String kind, Request request) {
        String userId = request.userId().isEmpty() ? "anonymous" : request.userId();
        JsonObject entry = GSON.toJsonTree(request.getParams()).getAsJsonObject();
        entry.addProperty("receivedAt", System.currentTimeMillis() / 1000);
        int count;
        synchronized (data) {
            JsonArray entries = data.list(kind, userId);
            entries.add(entry);
            count = entries.size();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("count", count);
        return answer;
    }

    /**
     * The app posts params={"resources":{"<action>":{"lastUpdateTime":..,<its params>},..}}; the
     * answer holds one object per action this server has.
     */
    private Reply resources(Request request) throws Exception {
        JsonObject asked = JsonParser.parseString(request.param("params")).getAsJsonObject()
                .getAsJsonObject("resources");
        JsonObject held = heldResources(request);
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : asked.entrySet()) {
            String action = entry.getKey();
            JsonObject params = entry.getValue().getAsJsonObject();
            JsonObject resource;
            if ("NorvezaChapterRecom".equals(action)) {
                resource = chapterRecommend(params, request);
            } else if ("NorvezaReadPageDialog".equals(action)) {
                resource = ReaderHandler.readBackRecommend(data, params, request);
            } else if (held.has(action)) {
                resource = held.getAsJsonObject(action).deepCopy();
                long timestamp = resource.get("timestamp").getAsLong();
                if (params.has("lastUpdateTime") && params.get("lastUpdateTime").getAsLong() == timestamp) {
                    resource = new JsonObject();
                    resource.addProperty("resourceStatus", "noUpdate");
                    answer.add(action, resource);
                    continue;
                }
                linkFiles(resource, request, "url", "md5");
                linkFiles(resource, request, "popUrl", "popMd5");
            } else {
                continue;
            }
            resource.addProperty("resourceStatus", "update");
            answer.add(action, resource);
        }
        return ok(answer);
    }

    /** A link to a file this server serves gets the server's address and, when none is given, its MD5. */
    private void linkFiles(JsonObject resource, Request request, String urlKey, String md5Key) throws Exception {
        if (!resource.has(urlKey) || !resource.get(urlKey).getAsString().startsWith("/files/")) {
            return;
        }
        String path = resource.get(urlKey).getAsString();
        resource.addProperty(urlKey, request.baseUrl() + path);
        if (!resource.has(md5Key)) {
            File file = new File(data.getDir(), "files/" + path.substring("/files/".length()));
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            resource.addProperty(md5Key, hex.toString());
        }
    }

    /** The other books than the one being read, as the reader's ChapterRecommendInfo reads them. */
    private JsonObject chapterRecommend(JsonObject params, Request request) {
        String bookId = params.has("bookId") ? params.get("bookId").getAsString() : "";
        ServerData.Book reading = data.book(bookId);
        JsonArray books = new JsonArray();
        for (ServerData.Book book : data.getBooks()) {
            if (book == reading) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("bookId", ServerData.numericId(book));
            item.addProperty("bookName", book.title);
            item.addProperty("authorName", book.author);
            item.addProperty("cover", request.baseUrl() + data.coverPath(book));
            item.addProperty("desc", book.intro);
            item.addProperty("topClass", book.category);
            item.addProperty("state", "1");
            JsonArray tag = new JsonArray();
            tag.add(book.category);
            item.add("tag", tag);
            books.add(item);
        }
        JsonObject resource = new JsonObject();
        resource.addProperty("title", "读了这本书的人还在读");
        resource.addProperty("type", 1);
        resource.add("books", books);
        resource.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return resource;
    }

    private Reply config(Request request) throws Exception {
        long timestamp = data.getConfig().get("timestamp").getAsLong();
        JsonObject answer = new JsonObject();
        answer.addProperty("serverTime", System.currentTimeMillis() / 1000);
        if (lastUpdateTime(request.param("params")) != timestamp) {
            File asset = new File(System.getProperty("norveza.server.config", "src/main/assets/config/AppConfig.json"));
            String host = request.getHeader("Host");
            String text = new String(Files.readAllBytes(asset.toPath()), StandardCharsets.UTF_8)
                    .replace("${" + NorvezaServer.HOST_PROPERTY + "}", host.replaceFirst(":\\d+$", ""))
                    .replace("${" + NorvezaServer.URL_PROPERTY + "}", request.baseUrl());
            JsonObject config = JsonParser.parseString(text).getAsJsonObject();
            config.addProperty("timestamp", timestamp);
            answer.add("NorvezaAndroidConfig", config);
        }
        return ok(answer);
    }

    /**
     * The app sends {"resources":{"<its config name>":{"lastUpdateTime":..}}}; -1 when the field
     * cannot be read.
     */
    private static long lastUpdateTime(String params) {
        try {
            for (Map.Entry<String, JsonElement> entry
                    : JsonParser.parseString(params).getAsJsonObject().getAsJsonObject("resources").entrySet()) {
                return entry.getValue().getAsJsonObject().get("lastUpdateTime").getAsLong();
            }
        } catch (RuntimeException e) {
            // not JSON, or not this shape
        }
        return -1;
    }
}
