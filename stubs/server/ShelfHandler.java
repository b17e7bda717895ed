// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookshelf and read history.
// The shelf records (read by ReadHistoryFragment as BookSelfHistoryInfoBean) page through the
// user's shelf in the store ("shelves": user id to book ids); deleting takes the books the app
// sends ([{"bookId":..,"readType":..}]) off that shelf.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

public class ShelfHandler extends PartHandler {

    public ShelfHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/history/queryPage", this::historyPage);
        routes.put("/jsan/sqliteapi/bff/api/v1/shelf/history/delete", this::historyDelete);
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
            for (int i = (pageNo - 1) * pageSize; i < shelf.size() && page.size() < pageSize; i++) {
                ServerData.Book book = data.book(shelf.get(i).getAsString());
                if (book == null) {
                    continue;
                }
                JsonObject info = new JsonObject();
                info.addProperty("bookId", book.id);
                info.addProperty("bookName", book.title);
                info.addProperty("authorName", book.author);
                info.addProperty("coverUrl", request.baseUrl() + data.coverPath(book));
                info.addProperty("bookStatus", "1");
                info.addProperty("readType", 0);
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
                if (bookId != null) {
                    shelf.remove(bookId);
                }
            }
        }
        return ok(null);
    }
}
