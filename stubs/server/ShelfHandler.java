// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookshelf and read history.
// The shelf sync (BookmarkSyncTask) applies the books the app adds (action 1) or removes (action 2)
// to the user's shelf and keeps its reading positions as pushed (the percent scaled by 10,000); a pull
// answers the whole shelf, the removals since the app's last sync time, and each shelf book's position
// (its percent back in the app's own unit) or the book's own data, with its catalog version, which the
// app sends back to the shelf update check (OperationHandler).
// The shelf page's head card (HeadCardApi, LiteNewShelfCardBook): the first book not on the user's shelf;
// its sign card (LiteNewShelfCardSign) as data/resources.json holds it.
// The shelf records (read by ReadHistoryFragment as BookSelfHistoryInfoBean) page through the
// user's shelf in the store ("shelves": user id to book ids), each with the time the sync put it
// there ("shelfAddTimes"; the server's start for the store's own); deleting takes the books the
// app sends ([{"bookId":..,"readType":..}]) off that shelf.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

public class ShelfHandler extends PartHandler {

    /** When the books the store holds on a shelf from its start were put there: the server's start. */
    private final long started = System.currentTimeMillis() / 1000;

    public ShelfHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/history/queryPage", this::historyPage);
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/history/delete", this::historyDelete);
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/sync", this::shelfSync);
        routes.put("/jsan/render/render/page/shelf", this::shelfPage);
    }

    private static int intParam(Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Page pageNo (from 1) of pageSize of the user's shelf, in the order the books were added. */
    private Reply historyPage(Request request) {
        int pageNo = Math.max(1, intParam(request, "pageNo", 1));
        int pageSize = Math.max(1, intParam(request, "pageSize", 10));
        JsonArray page = new JsonArray();
        synchronized (data) {
            JsonArray shelf = data.list("shelves", request.param("userId"));
            JsonObject added = data.object("shelfAddTimes", request.param("userId"));
            for (int i = (pageNo - 1) * pageSize; i < shelf.size() && page.size() < pageSize; i++) {
                ServerData.Book book = data.book(shelf.get(i).getAsString());
                if (book == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("bookId", ServerData.numericId(book));
                info.addProperty("bookName", book.title);
                info.addProperty("authorName", book.author);
                info.addProperty("coverUrl", request.baseUrl() + data.coverPath(book));
                info.addProperty("bookStatus", "1");
                info.addProperty("readType", 0);
                info.addProperty("format", book.formats);
                info.addProperty("addTime", added.has(book.id) ? added.get(book.id).getAsLong() : started);
                page.add(info);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.addProperty("status", 200);
        body.add("data", page);
        return json(body);
    }

    /** Takes the books the app lists off the user's shelf; a malformed list changes nothing. */
    private Reply historyDelete(Request request) {
        JsonArray books;
        try {
            books = JsonParser.parseString(request.param("books")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail("400", "books");
        }
        synchronized (data) {
            JsonArray shelf = data.list("shelves", request.param("userId"));
            for (JsonElement book : books) {
                JsonElement bookId = book.getAsJsonObject().get("bookId");
                ServerData.Book found = bookId == null ? null : data.book(bookId.getAsString());
                if (found != null) {
                    shelf.remove(new JsonPrimitive(found.id));
                }
            }
        }
        return ok(null);
    }

    private static JsonArray arrayParam(Request request, String name) {
        try {
            return JsonParser.parseString(request.param(name)).getAsJsonArray();
        } catch (RuntimeException e) {
            return new JsonArray();
        }
    }

    private static String key(JsonObject item) {
        return item.get("bookId").getAsString() + "_" + (item.has("readType") ? item.get("readType").getAsInt() : 0);
    }

    private Reply shelfSync(Request request) {
        String userId = request.param("userId");
        long since;
        try {
            since = Long.parseLong(request.param("serverUpdateTime"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject body = new JsonObject();
        synchronized (data) {
            JsonArray shelf = data.list("shelves", userId);
            JsonArray removed = data.list("shelfRemovals", userId);
            for (JsonElement element : arrayParam(request, "commitBookshelf")) {
                JsonObject item = element.getAsJsonObject();
                ServerData.Book book = data.book(item.get("bookId").getAsString());
                if (book == null) {
                    continue;
                }
                JsonPrimitive id = new JsonPrimitive(book.id);
                if (item.has("action") && item.get("action").getAsInt() == 2) {
                    shelf.remove(id);
                    JsonObject removal = new JsonObject();
                    removal.addProperty("bookId", ServerData.numericId(book));
                    removal.add("readType", item.get("readType"));
                    removal.addProperty("lastUpdate", now);
                    removal.addProperty("action", 2);
                    removed.add(removal);
                } else if (!shelf.contains(id)) {
                    shelf.add(id);
                    data.object("shelfAddTimes", userId).addProperty(book.id, now);
                }
            }
            JsonObject marks = data.object("bookmarks", userId);
            for (JsonElement element : arrayParam(request, "commitBookmark")) {
                JsonObject item = element.getAsJsonObject();
                marks.add(key(item), item);
            }
            if ("1".equals(request.param("pullData"))) {
                JsonArray bookshelf = new JsonArray();
                JsonArray bookmarks = new JsonArray();
                for (JsonElement removal : removed) {
                    if (removal.getAsJsonObject().get("lastUpdate").getAsLong() > since) {
                        bookshelf.add(removal);
                    }
                }
                for (JsonElement id : shelf) {
                    ServerData.Book book = data.book(id.getAsString());
                    if (book == null) {
                        continue;
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("bookId", ServerData.numericId(book));
                    entry.addProperty("readType", 0);
                    entry.addProperty("lastUpdate", now);
                    entry.addProperty("action", 1);
                    bookshelf.add(entry);
                    JsonObject mark = marks.getAsJsonObject(ServerData.numericId(book) + "_0");
                    if (mark == null) {
                        mark = new JsonObject();
                        mark.addProperty("bookId", ServerData.numericId(book));
                        mark.addProperty("readType", 0);
                        mark.addProperty("chapterId", book.chapters.isEmpty() ? "" : book.chapters.get(0).id);
                        mark.addProperty("chapterIndex", 0);
                        mark.addProperty("offset", 0);
                        mark.addProperty("percent", 0);
                        mark.addProperty("lastUpdate", now);
                    } else {
                        mark = mark.deepCopy();
                        mark.addProperty("percent", mark.get("percent").getAsDouble() / 10000);
                    }
                    mark.addProperty("bookName", book.title);
                    mark.addProperty("authorName", book.author);
                    mark.addProperty("topClass", book.category);
                    mark.addProperty("format", book.formats);
                    mark.addProperty("checkNewChapterParams", ReaderHandler.checkup(book));
                    // serialize state: the books here are finished ("2"; "1" is still running)
                    mark.addProperty("state", "2");
                    mark.addProperty("coverUrl", request.baseUrl() + data.coverPath(book));
                    bookmarks.add(mark);
                }
                body.add("bookshelf", bookshelf);
                body.add("bookmark", bookmarks);
            }
        }
        body.addProperty("serverUpdateTime", now);
        return ok(body);
    }

    private Reply shelfPage(Request request) throws Exception {
        JsonObject resources = new JsonObject();
        synchronized (data) {
            JsonArray shelf = data.list("shelves", request.userId());
            for (ServerData.Book book : data.getBooks()) {
                if (shelf.contains(new JsonPrimitive(book.id))) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("bookId", ServerData.numericId(book));
                item.addProperty("bookName", book.title);
                item.addProperty("authorName", book.author);
                item.addProperty("className", book.category);
                item.addProperty("topClass", book.category);
                item.addProperty("desc", book.intro);
                item.addProperty("imgUrl", request.baseUrl() + data.coverPath(book));
                JsonObject card = new JsonObject();
                card.addProperty("moduleId", 1);
                card.addProperty("resourceStatus", "success");
                card.add("book", item);
                resources.add("LiteNewShelfCardBook", card);
                break;
            }
        }
        resources.add("LiteNewShelfCardSign", heldResources(request).get("LiteNewShelfCardSign"));
        return ok(resources);
    }
}
