// Stand-in for the app's server (see NorvezaServer): the data it works on, read from the plain
// files in stubs/server/data (books.json and each chapter's text, users.json, store.json,
// config.json). The store (shelves, read history, messages, comments, tickets, balances,
// purchases) is held in memory from store.json; changes last as long as the server.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ServerData {

    public static class Book {
        public String id;
        public String title;
        public String author;
        public String category;
        public String intro;
        /** "0" free, "1" paid by chapter, "3" mixed (the catalog parser's values) */
        public String payMode;
        /** the reader's feature flags: bit 0 set, no download; bit 1 set, listening offered */
        public String readFeatureOpt;
        /** "2" a whole-book file (the reader downloads it), else none: chapters online */
        public String formats;
        public List<Chapter> chapters = new ArrayList<>();

        public Chapter chapter(String chapterId) {
            for (Chapter chapter : chapters) {
                if (chapter.id.equals(chapterId)) {
                    return chapter;
                }
            }
            return null;
        }

        /** Words of all chapters. */
        public int wordCount(ServerData data) {
            int count = 0;
            for (Chapter chapter : chapters) {
                count += data.wordCount(this, chapter);
            }
            return count;
        }
    }

    public static class Chapter {
        public String id;
        public String title;
        public boolean free;
        public String price;
    }

    public static class User {
        public String userId;
        public String phone;
        public String nickname;
    }

    private final File dir;
    private final List<Book> books;
    private final List<User> users;
    private final JsonObject store;
    private final JsonObject config;

    public ServerData(File dir) throws IOException {
        this.dir = dir;
        Gson gson = new Gson();
        books = gson.fromJson(read("books.json"), new TypeToken<List<Book>>() { }.getType());
        users = gson.fromJson(read("users.json"), new TypeToken<List<User>>() { }.getType());
        store = JsonParser.parseString(read("store.json")).getAsJsonObject();
        config = JsonParser.parseString(read("config.json")).getAsJsonObject();
    }

    public File getDir() {
        return dir;
    }

    public String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(dir, path).toPath()), StandardCharsets.UTF_8);
    }

    public List<Book> getBooks() {
        return books;
    }

    /** By id, or by its number: the feed, search and category beans carry book ids as numbers. */
    public Book book(String bookId) {
        for (Book book : books) {
            if (book.id.equals(bookId) || numericId(book).equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    /** The id's digits, e.g. 1001 for "b1001". */
    public static String numericId(Book book) {
        return book.id.replaceAll("\\D", "");
    }

    public String chapterText(Book book, Chapter chapter) throws IOException {
        return read("books/" + book.id + "/" + chapter.id + ".txt");
    }

    /** Characters other than white space, as Chinese text counts its words. */
    public int wordCount(Book book, Chapter chapter) {
        try {
            return chapterText(book, chapter).replaceAll("\\s", "").length();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The cover's path under the server's /files/ route. */
    public String coverPath(Book book) {
        return "/files/cover/" + book.id + ".png";
    }

    public JsonObject getConfig() {
        return config;
    }

    public synchronized User user(String userId) {
        for (User user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Sign-in stand-in: a phone number with any code of 4 to 6 digits (the app's code input holds
     * 4) signs in as that number's user, who
     * is made on first sign-in. Anything else answers null.
     */
    public synchronized User signIn(String phone, String code) {
        if (phone == null || code == null || !phone.matches("\\d{11}") || !code.matches("\\d{4,6}")) {
            return null;
        }
        for (User user : users) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        User user = new User();
        user.userId = String.valueOf(10001 + users.size());
        user.phone = phone;
        user.nickname = "读者" + phone.substring(7);
        users.add(user);
        balances().addProperty(user.userId, 0);
        return user;
    }

    /**
     * One of the store's collections (shelves, readHistory, messages, comments, tickets,
     * balances, purchases, or one a part adds), made empty when absent. Callers that change it
     * hold the ServerData lock.
     */
    public synchronized JsonObject store(String name) {
        JsonObject object = store.getAsJsonObject(name);
        if (object == null) {
            object = new JsonObject();
            store.add(name, object);
        }
        return object;
    }

    /** The list kept under key in one of the store's collections, made empty when absent. */
    public synchronized JsonArray list(String name, String key) {
        JsonObject object = store(name);
        JsonElement list = object.get(key);
        if (list == null || !list.isJsonArray()) {
            list = new JsonArray();
            object.add(key, list);
        }
        return list.getAsJsonArray();
    }

    /** The object kept under key in one of the store's collections, made empty when absent. */
    public synchronized JsonObject object(String name, String key) {
        JsonObject object = store(name).getAsJsonObject(key);
        if (object == null) {
            object = new JsonObject();
            store(name).add(key, object);
        }
        return object;
    }

    private JsonObject balances() {
        return store("balances");
    }

    public synchronized long balance(String userId) {
        JsonElement balance = balances().get(userId);
        return balance == null ? 0 : balance.getAsLong();
    }

    /** Only a test's own call changes a balance: payment here always answers unpaid. */
    public synchronized void setBalance(String userId, long balance) {
        balances().addProperty(userId, balance);
    }

    /** Free chapters, and chapters the user bought (none, as payment answers unpaid). */
    public synchronized boolean canRead(String userId, Book book, Chapter chapter) {
        if (chapter.free || "0".equals(book.payMode)) {
            return true;
        }
        JsonElement bought = store("purchases").get(userId == null ? "" : userId);
        return bought != null && bought.getAsJsonArray().contains(new JsonPrimitive(book.id + "/" + chapter.id));
    }
}
