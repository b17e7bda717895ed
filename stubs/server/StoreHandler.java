// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookstore, category, ranking and search.
// Search: suggestions while typing (read by WebSearchSource2 as SearchSuggestionBean) matched over the
// books' titles, authors and categories; the search home's hot words (read by HotWordRequest as
// SearchHotWordBean) from the books' titles.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StoreHandler extends PartHandler {

    public StoreHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/search/keywords", this::keywords);
        routes.put("/jsan/render/render/page/search", this::searchPage);
    }

    private static boolean matches(String text, String keyword) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(keyword);
    }

    /** One suggestion a matching title, author or category, in the books' order; none for an empty keyword. */
    private Reply keywords(Request request) {
        String keyword = request.param("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray suggests = new JsonArray();
        if (!keyword.isEmpty()) {
            Set<String> seen = new LinkedHashSet<>();
            for (ServerData.Book book : data.getBooks()) {
                addSuggest(suggests, seen, book.title, "book", matches(book.title, keyword));
                addSuggest(suggests, seen, book.author, "author", matches(book.author, keyword));
                addSuggest(suggests, seen, book.category, "category", matches(book.category, keyword));
            }
        }
        JsonObject result = new JsonObject();
        result.add("suggests", suggests);
        return ok(result);
    }

    private static void addSuggest(JsonArray suggests, Set<String> seen, String name, String kind, boolean match) {
        if (match && seen.add(kind + ":" + name)) {
            JsonObject item = new JsonObject();
            item.addProperty("showName", name);
            item.addProperty("kind", kind);
            suggests.add(item);
        }
    }

    /** The search home's discovery resource when the request's "params" names it: the books' titles as hot words. */
    private Reply searchPage(Request request) throws Exception {
        JsonObject resources = new JsonObject();
        String params = request.param("params");
        JsonObject asked = params.isEmpty() ? new JsonObject()
                : JsonParser.parseString(params).getAsJsonObject().getAsJsonObject("resources");
        long now = System.currentTimeMillis() / 1000;
        if (asked != null && asked.has("LiteNewSearchHomeDiscovery")) {
            JsonArray hotwords = new JsonArray();
            for (ServerData.Book book : data.getBooks()) {
                JsonObject word = new JsonObject();
                word.addProperty("words", book.title);
                word.addProperty("moduleName", "hotword");
                hotwords.add(word);
            }
            JsonObject discovery = new JsonObject();
            discovery.addProperty("resourceStatus", "success");
            discovery.add("hotwords", hotwords);
            discovery.addProperty("timestamp", now);
            resources.add("LiteNewSearchHomeDiscovery", discovery);
        }
        return ok(resources);
    }
}
