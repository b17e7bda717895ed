// Stand-in for the app's server (see NorvezaServer): the endpoints of the bookstore, category, ranking and search.
// Search: suggestions while typing (read by WebSuggestionSource as SearchSuggestionBean) matched over the
// books' titles, authors and categories; the search home's hot words (read by HotWordRequest as
// SearchHotWordBean) from the books' titles, each opening its book by app URL (a hot word opens its
// routeUrl), and its recommended books (SearchRecommendBookBean) with whether each is on the user's
// shelf; the results for a query (read by SearchResultData as "SearchBook" modules, shown by their
// displayBookName and bottomText) over the same fields, a title's match primary (its 加书架 and read
// buttons), with the search's parameters (utParams: the query as understood and an id per search).
// The bookstore tabs' native pages (read by FeedPageParser) list the books in a book list and a feed,
// a page of pagination.pageSize at a time;
// a sub-tab page's tab (page "page_book_sub_N", opened from the web tab's page) lists category N's;
// the book list's 更多 opens a sub-tab page whose one tab (any other sub page) lists all the books.
// Ranking (CategoryRankConfigData, CategoryFeedResult): two rank lists, the books by word count and by
// chapter count, and the categories (a "classRank" grid, each opening its category's page by app
// URL) and the tags (a "tag" grid, each opening its tag's page by app URL); a category's or tag's page
// (the books' categories stand as tags): the category filter
// and its books, a page of pageSize at a time.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StoreHandler extends PartHandler {

    public StoreHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/sqliteapi/bff/api/v1/search/keywords", this::keywords);
        routes.put("/jsan/render/render/page/search", this::searchPage);
        routes.put("/jsan/render/render/search/app", this::searchResults);
        routes.put("/jsan/render/render/page/bookstore", this::bookstorePage);
        routes.put("/jsan/sqliteapi/bff/rank/config", this::rankConfig);
        routes.put("/jsan/sqliteapi/bff/rank/content", this::rankContent);
        routes.put("/jsan/sqliteapi/bff/categoryAndTag/categoryDetail", this::categoryDetail);
        routes.put("/jsan/sqliteapi/bff/categoryAndTag/tagDetail", this::categoryDetail);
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
                JsonObject biz = new JsonObject();
                biz.addProperty("bookId", ServerData.numericId(book));
                biz.addProperty("bookName", book.title);
                biz.addProperty("authorName", book.author);
                biz.addProperty("topClass", book.category);
                biz.addProperty("formats", book.formats);
                word.addProperty("routeUrl", "shuqilite://page=bookDetail?biz="
                        + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
                hotwords.add(word);
            }
            JsonObject discovery = new JsonObject();
            discovery.addProperty("resourceStatus", "success");
            discovery.add("hotwords", hotwords);
            discovery.addProperty("timestamp", now);
            resources.add("LiteNewSearchHomeDiscovery", discovery);
        }
        if (asked != null && asked.has("LiteNewSearchHomeRecomBook")) {
            JsonArray books = new JsonArray();
            synchronized (data) {
                JsonArray shelf = data.list("shelves", request.userId());
                for (ServerData.Book book : data.getBooks()) {
                    JsonObject item = bookItem(request, book);
                    item.addProperty("shelfStatus", shelf.contains(new JsonPrimitive(book.id)) ? 1 : 0);
                    books.add(item);
                }
            }
            JsonObject recommend = new JsonObject();
            recommend.addProperty("moduleId", 1);
            recommend.addProperty("moduleName", "recomBook");
            recommend.addProperty("resourceStatus", "success");
            recommend.add("books", books);
            recommend.addProperty("timestamp", now);
            resources.add("LiteNewSearchHomeRecomBook", recommend);
        }
        return ok(resources);
    }

    /** A book as the feed and search beans read it (Books, SearchBook.BookResult): numeric id, its format. */
    private JsonObject bookItem(Request request, ServerData.Book book) {
        JsonObject item = new JsonObject();
        item.addProperty("bookId", Long.parseLong(ServerData.numericId(book)));
        item.addProperty("bookName", book.title);
        item.addProperty("authorName", book.author);
        item.addProperty("className", book.category);
        item.addProperty("displayInfo", book.category);
        item.addProperty("desc", book.intro);
        item.addProperty("imgUrl", request.baseUrl() + data.coverPath(book));
        item.addProperty("coverUrl", request.baseUrl() + data.coverPath(book));
        item.addProperty("wordCount", book.wordCount(data));
        item.addProperty("formats", book.formats);
        return item;
    }

    private static JsonObject module(String template, int moduleId, String name) {
        JsonObject module = new JsonObject();
        module.addProperty("moduleId", moduleId);
        module.addProperty("moduleName", name);
        module.addProperty("template", template);
        return module;
    }

    private static int pageParam(JsonObject pagination, String name, int fallback) {
        return pagination != null && pagination.has(name) ? Math.max(1, pagination.get(name).getAsInt()) : fallback;
    }

    /** The books whose title, author or category holds the query, one "SearchBook" module each. */
    private Reply searchResults(Request request) {
        String query = request.param("query").trim().toLowerCase(Locale.ROOT);
        JsonArray modules = new JsonArray();
        if (!query.isEmpty()) {
            for (ServerData.Book book : data.getBooks()) {
                if (matches(book.title, query) || matches(book.author, query) || matches(book.category, query)) {
                    JsonObject module = module("SearchBook", modules.size() + 1, "searchBook");
                    JsonObject item = bookItem(request, book);
                    item.addProperty("displayBookName", book.title);
                    item.addProperty("bottomText", book.author);
                    item.addProperty("isPrimary", matches(book.title, query));
                    module.add("book", item);
                    modules.add(module);
                }
            }
        }
        JsonObject props = new JsonObject();
        props.addProperty("page", 1);
        props.addProperty("total", modules.size());
        JsonObject page = new JsonObject();
        page.add("props", props);
        page.add("modulesInfos", modules);
        JsonObject utParams = new JsonObject();
        utParams.addProperty("intention", query);
        utParams.addProperty("sid", UUID.randomUUID().toString());
        page.add("utParams", utParams);
        return ok(page);
    }

    /** A bookstore tab's page: its books in a titled book list, then as a feed, pageSize a page. */
    private Reply bookstorePage(Request request) {
        String pagination = request.param("pagination");
        JsonObject asked = pagination.isEmpty() ? null : JsonParser.parseString(pagination).getAsJsonObject();
        List<ServerData.Book> books = data.getBooks();
        String page = request.param("page");
        List<String> categories = categories();
        if (page.matches("page_book_sub_[1-9][0-9]*")) { // a sub-tab page's tab: its category's books
            int category = Integer.parseInt(page.substring("page_book_sub_".length()));
            books = new ArrayList<>();
            for (ServerData.Book book : data.getBooks()) {
                if (category <= categories.size() && book.category.equals(categories.get(category - 1))) {
                    books.add(book);
                }
            }
        }
        int pageSize = pageParam(asked, "pageSize", Math.max(1, books.size()));
        int total = Math.max(1, (books.size() + pageSize - 1) / pageSize);
        int pageNo = Math.min(pageParam(asked, "page", 1), total);
        JsonArray modules = new JsonArray();
        JsonArray pageBooks = new JsonArray();
        for (ServerData.Book book : books.subList((pageNo - 1) * pageSize, Math.min(books.size(), pageNo * pageSize))) {
            pageBooks.add(bookItem(request, book));
        }
        if (pageNo == 1 && !page.startsWith("page_book_sub_")) {
            JsonObject list = module("NativeBookshopBookList", 1, "bookList");
            JsonObject titlebar = new JsonObject();
            titlebar.addProperty("title", "精选");
            // 更多: a sub-tab page whose one tab lists all the books as a feed
            JsonObject tab = new JsonObject();
            tab.addProperty("moduleId", "1");
            tab.addProperty("title", "精选");
            tab.addProperty("page", "page_book_sub_selected");
            JsonArray tabs = new JsonArray();
            tabs.add(tab);
            JsonObject tabInfo = new JsonObject();
            tabInfo.addProperty("title", "精选");
            tabInfo.addProperty("position", 0);
            tabInfo.add("tabList", tabs);
            JsonObject biz = new JsonObject();
            biz.addProperty("tabInfo", tabInfo.toString());
            titlebar.addProperty("rightText", "更多");
            titlebar.addProperty("scheme", "shuqilite://page=booksubpage?biz="
                    + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
            list.add("titlebar", titlebar);
            list.add("books", pageBooks);
            modules.add(list);
        }
        JsonObject feed = module("NativeBookshopFeed", 2, "feed");
        feed.add("books", pageBooks);
        modules.add(feed);
        return ok(pagedPage(modules, pageNo, total));
    }

    private static final String[][] RANKS = {{"words", "字数榜"}, {"chapters", "章节榜"}, {"class", "分类"}};

    private static JsonObject pagedPage(JsonArray modules, int pageNo, int total) {
        JsonObject pages = new JsonObject();
        pages.addProperty("page", pageNo);
        pages.addProperty("total", total);
        JsonObject props = new JsonObject();
        props.add("pagination", pages);
        JsonObject page = new JsonObject();
        page.add("props", props);
        page.add("moduleInfos", modules);
        return page;
    }

    private Reply rankConfig(Request request) {
        JsonArray ranks = new JsonArray();
        for (String[] rank : RANKS) {
            JsonObject item = new JsonObject();
            item.addProperty("rankCode", rank[0]);
            item.addProperty("rankType", rank[0]);
            item.addProperty("name", rank[1]);
            ranks.add(item);
        }
        JsonObject body = new JsonObject();
        body.add("rankList", ranks);
        return ok(body);
    }

    /** The rank the request names ("words" unless "chapters"): the books, highest first, as one "rank" module. */
    private Reply rankContent(Request request) {
        if ("class".equals(request.param("rankType"))) {
            return classRank(request);
        }
        boolean byChapters = "chapters".equals(request.param("rankType"));
        List<ServerData.Book> books = new ArrayList<>(data.getBooks());
        Map<ServerData.Book, Integer> score = new HashMap<>();
        for (ServerData.Book book : books) {
            score.put(book, byChapters ? book.chapters.size() : book.wordCount(data));
        }
        books.sort((a, b) -> score.get(b) - score.get(a));
        JsonArray rows = new JsonArray();
        for (ServerData.Book book : books) {
            JsonObject row = new JsonObject();
            row.addProperty("bookId", Long.parseLong(ServerData.numericId(book)));
            row.addProperty("bookName", book.title);
            row.addProperty("authorName", book.author);
            row.addProperty("cover", request.baseUrl() + data.coverPath(book));
            row.addProperty("attrs", book.category);
            row.addProperty("formats", book.formats);
            row.addProperty("rankIndex", rows.size() + 1);
            row.addProperty("rankScore", String.valueOf(score.get(book)));
            rows.add(row);
        }
        JsonObject rank = module("rank", 1, "rank");
        rank.addProperty("title", byChapters ? RANKS[1][1] : RANKS[0][1]);
        rank.add("books", rows);
        JsonArray modules = new JsonArray();
        modules.add(rank);
        return ok(pagedPage(modules, 1, 1));
    }

    /** The categories in the books' order (ids from 1, as the category page's filter): each with its book count and covers. */
    private Reply classRank(Request request) {
        List<String> categories = categories();
        JsonArray items = new JsonArray();
        for (String category : categories) {
            JsonArray covers = new JsonArray();
            int count = 0;
            for (ServerData.Book book : data.getBooks()) {
                if (book.category.equals(category) && count++ < 2) {
                    covers.add(request.baseUrl() + data.coverPath(book));
                }
            }
            int id = items.size() + 1;
            JsonObject tab = new JsonObject();
            tab.addProperty("moduleId", "1");
            tab.addProperty("title", category);
            tab.addProperty("page", "categoryDetail");
            JsonArray tabs = new JsonArray();
            tabs.add(tab);
            JsonObject second = new JsonObject();
            second.addProperty("id", String.valueOf(id));
            JsonObject tabInfo = new JsonObject();
            tabInfo.addProperty("title", category);
            tabInfo.addProperty("cid", id);
            tabInfo.add("selectedSecondCategory", second);
            tabInfo.add("tabList", tabs);
            JsonObject biz = new JsonObject();
            biz.addProperty("tabInfo", tabInfo.toString());
            JsonObject item = new JsonObject();
            item.addProperty("cid", String.valueOf(id));
            item.addProperty("title", category);
            item.addProperty("leftText", count + "本");
            item.add("imgUrl", covers);
            item.addProperty("schema", "shuqilite://page=categoryranklist?biz="
                    + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
            items.add(item);
        }
        JsonObject grid = module("classRank", 1, "classRank");
        grid.addProperty("title", RANKS[2][1]);
        grid.add("categoryList", items);
        JsonArray modules = new JsonArray();
        modules.add(grid);
        modules.add(tagGrid(categories));
        return ok(pagedPage(modules, 1, 1));
    }

    /** The tags (the books' categories, ids from 1) as a "tag" grid, each opening its tag's page by app URL. */
    private static JsonObject tagGrid(List<String> categories) {
        JsonArray tags = new JsonArray();
        for (String category : categories) {
            JsonObject tab = new JsonObject();
            tab.addProperty("moduleId", "1");
            tab.addProperty("title", "#" + category);
            tab.addProperty("page", "tagDetail");
            JsonArray tabs = new JsonArray();
            tabs.add(tab);
            JsonObject tabInfo = new JsonObject();
            tabInfo.addProperty("title", "#" + category);
            tabInfo.addProperty("tid", tags.size() + 1);
            tabInfo.add("tabList", tabs);
            JsonObject biz = new JsonObject();
            biz.addProperty("tabInfo", tabInfo.toString());
            JsonObject item = new JsonObject();
            item.addProperty("name", "#" + category);
            item.addProperty("schema", "shuqilite://page=categoryranklist?biz="
                    + URLEncoder.encode(biz.toString(), StandardCharsets.UTF_8));
            tags.add(item);
        }
        JsonObject grid = module("tag", 2, "tag");
        grid.addProperty("title", "标签");
        grid.add("tags", tags);
        return grid;
    }

    private List<String> categories() {
        List<String> categories = new ArrayList<>();
        for (ServerData.Book book : data.getBooks()) {
            if (!categories.contains(book.category)) {
                categories.add(book.category);
            }
        }
        return categories;
    }

    /**
     * A category's page: the filter of all categories (key "secondCategoryId", ids from 1 in the books'
     * order) and, as a feed, the books of the one chosen by secondCategoryId, firstCategoryId or tagId
     * (all books for none), curPage and pageSize.
     */
    private Reply categoryDetail(Request request) {
        List<String> categories = categories();
        String chosen = request.param("secondCategoryId");
        for (String name : new String[] {"firstCategoryId", "tagId"}) { // -1: not set
            chosen = chosen.isEmpty() || chosen.equals("-1") ? request.param(name) : chosen;
        }
        List<ServerData.Book> books = new ArrayList<>();
        for (ServerData.Book book : data.getBooks()) {
            if (!chosen.matches("[1-9][0-9]*") || Integer.parseInt(chosen) > categories.size()
                    || categories.get(Integer.parseInt(chosen) - 1).equals(book.category)) {
                books.add(book);
            }
        }
        int pageSize = Math.max(1, intParam(request, "pageSize", 10));
        int total = Math.max(1, (books.size() + pageSize - 1) / pageSize);
        int pageNo = Math.min(Math.max(1, intParam(request, "curPage", 1)), total);
        JsonArray modules = new JsonArray();
        if (pageNo == 1) {
            JsonArray items = new JsonArray();
            for (String category : categories) {
                JsonObject item = new JsonObject();
                item.addProperty("id", items.size() + 1);
                item.addProperty("title", category);
                item.addProperty("desc", category);
                item.addProperty("prefixDesc", "分类");
                items.add(item);
            }
            JsonObject filter = new JsonObject();
            filter.addProperty("key", "secondCategoryId");
            filter.add("items", items);
            JsonArray filters = new JsonArray();
            filters.add(filter);
            JsonObject tag = module("NativeTag", 1, "filter");
            tag.add("filters", filters);
            modules.add(tag);
        }
        JsonArray feedBooks = new JsonArray();
        for (ServerData.Book book : books.subList((pageNo - 1) * pageSize, Math.min(books.size(), pageNo * pageSize))) {
            feedBooks.add(bookItem(request, book));
        }
        JsonObject feed = module("NativeBookshopFeed", 2, "feed");
        feed.add("books", feedBooks);
        modules.add(feed);
        return ok(pagedPage(modules, pageNo, total));
    }

    private static int intParam(Request request, String name, int fallback) {
        try {
            return Integer.parseInt(request.param(name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
