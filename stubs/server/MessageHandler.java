// Stand-in for the app's server (see NorvezaServer): the endpoints of the message centre and comments,
// and the web pages of the comments (files/web), served with the comments it keeps.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class MessageHandler extends PartHandler {

    public MessageHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/api/jcomment/novel/i.php?do=sp_comment", this::comment);
        routes.put("/api/jcomment/novel/i.php?do=rp_comment", this::comment);
        routes.put("/api/jmessage/message/v1/api/notify/system", this::systemNotices);
        routes.put("/api/jcomment/novel/i.php?do=sp_reply", request -> reply(request, "sqUid"));
        routes.put("/api/jcomment/novel/i.php?do=rp_reply", request -> reply(request, "sq_uid"));
        routes.put("/api/jcomment/novel/i.php?do=author_check", this::authorCheck);
        routes.put("/api/jaccount/appapi/ppuser/ppuser_app_get_secret.php", this::secret);
        routes.put("/api/jmessage/message/v1/api/notify/action", this::replyNotices);
        routes.put("/api/jcomment/novel2/i.php?do=sp_zan", request -> mark(request, "isPraised"));
        routes.put("/api/jcomment/novel2/i.php?do=sp_top", request -> mark(request, "isTop"));
        routes.put("/api/jcomment/novel2/i.php?do=sp_jing", request -> mark(request, "isJing"));
        routes.put("/api/jcomment/novel2/i.php?do=sp_shen", request -> mark(request, "isGodReply"));
        routes.put("/files/web/bookComments.html", this::commentsPage);
        routes.put("/files/web/commentDetail.html", this::commentPage);
    }

    /** The comments page (files/web) with the book's (bookId) comments, newest first. */
    private Reply commentsPage(Request request) throws java.io.IOException {
        StringBuilder items = new StringBuilder();
        synchronized (data) {
            for (com.google.gson.JsonElement e : data.list("comments", request.param("bookId"))) {
                items.insert(0, "<li>" + line(e.getAsJsonObject()) + "</li>");
            }
        }
        return html(data.read("files/web/bookComments.html").replace("<!--comments-->", items));
    }

    /** A comment's detail page (files/web) with the comment (mid) and its replies, oldest first. */
    private Reply commentPage(Request request) throws java.io.IOException {
        String comment = "";
        StringBuilder replies = new StringBuilder();
        synchronized (data) {
            for (Map.Entry<String, com.google.gson.JsonElement> book : data.store("comments").entrySet()) {
                for (com.google.gson.JsonElement e : book.getValue().getAsJsonArray()) {
                    if (e.getAsJsonObject().get("id").getAsString().equals(request.param("mid"))) {
                        comment = line(e.getAsJsonObject());
                    }
                }
            }
            for (com.google.gson.JsonElement e : data.list("replies", request.param("mid"))) {
                replies.append("<li>").append(line(e.getAsJsonObject())).append("</li>");
            }
        }
        return html(data.read("files/web/commentDetail.html").replace("<!--comment-->", comment)
                .replace("<!--replies-->", replies));
    }

    /** A comment or reply as its page shows it: the writer's nickname, then the text, HTML-escaped. */
    private String line(JsonObject item) {
        ServerData.User user = data.user(item.get("userId").getAsString());
        return ((user == null ? "" : user.nickname) + "：" + item.get("content").getAsString())
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply html(String page) {
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * A signed-in user marks a comment or reply (mid): a like (kept per user, no "act": a like is
     * only ever set), or top, best and god reply, set with act "add" and cleared with "del".
     */
    private Reply mark(Request request, String flag) {
        String userId = request.param("sqUid");
        if (userId.isEmpty() || data.user(userId) == null) {
            return fail("10008", "请先登录");
        }
        String mid = request.param("mid");
        synchronized (data) {
            JsonObject flags = data.object("commentFlags", mid);
            if ("isPraised".equals(flag)) {
                JsonArray likes = data.list("likes", mid);
                if (likes.contains(new com.google.gson.JsonPrimitive(userId))) {
                    return fail("21501", "已经赞过了");
                }
                likes.add(userId);
                flags.addProperty("praiseNum", likes.size());
            } else if (!"del".equals(request.param("act")) && !"add".equals(request.param("act"))) {
                return fail("21500", "参数错误");
            } else {
                flags.addProperty(flag, "add".equals(request.param("act")) ? 1 : 0);
            }
        }
        return ok(null);
    }

    /**
     * Replies others wrote to the user's comments and replies, newest first, a page of "count"
     * (the first page only: the app hands back the whole last answer as its cursor), m9-encoded.
     */
    private Reply replyNotices(Request request) {
        String userId = request.param("userId");
        int count = request.param("count").matches("\\d+") ? Integer.parseInt(request.param("count")) : 20;
        java.util.List<JsonObject> items = new java.util.ArrayList<>();
        synchronized (data) {
            Map<String, JsonObject> byId = new java.util.HashMap<>();
            Map<String, String> bookOf = new java.util.HashMap<>();
            for (Map.Entry<String, com.google.gson.JsonElement> book : data.store("comments").entrySet()) {
                for (com.google.gson.JsonElement e : book.getValue().getAsJsonArray()) {
                    byId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
                    bookOf.put(e.getAsJsonObject().get("id").getAsString(), book.getKey());
                }
            }
            JsonObject replies = data.store("replies");
            for (Map.Entry<String, com.google.gson.JsonElement> root : replies.entrySet()) {
                for (com.google.gson.JsonElement e : root.getValue().getAsJsonArray()) {
                    byId.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
                }
            }
            for (Map.Entry<String, com.google.gson.JsonElement> root : replies.entrySet()) {
                JsonObject comment = byId.get(root.getKey());
                for (com.google.gson.JsonElement e : root.getValue().getAsJsonArray()) {
                    JsonObject reply = e.getAsJsonObject();
                    JsonObject target = byId.getOrDefault(reply.get("repliedMid").getAsString(), comment);
                    if (target == null || !userId.equals(target.get("userId").getAsString())
                            || userId.equals(reply.get("userId").getAsString())) {
                        continue;
                    }
                    ServerData.User from = data.user(reply.get("userId").getAsString());
                    String bookId = bookOf.getOrDefault(root.getKey(), "");
                    ServerData.Book book = data.book(bookId);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", reply.get("id").getAsString());
                    item.addProperty("timestamp", reply.get("time").getAsLong());
                    item.addProperty("type", "reply");
                    item.addProperty("status", "1");
                    item.addProperty("nickName", from == null ? "" : from.nickname);
                    item.addProperty("fromUserId", reply.get("userId").getAsString());
                    JsonObject detail = new JsonObject();
                    detail.addProperty("mid", reply.get("id").getAsString());
                    detail.addProperty("title", reply.get("content").getAsString());
                    detail.addProperty("desc", target.get("content").getAsString());
                    detail.addProperty("bookId", bookId);
                    detail.addProperty("bookName", book == null ? "" : book.title);
                    detail.addProperty("authorName", book == null ? "" : book.author);
                    detail.addProperty("rootMid", root.getKey());
                    detail.addProperty("rootUid", comment == null ? "" : comment.get("userId").getAsString());
                    detail.addProperty("repliedMid", reply.get("id").getAsString());
                    detail.addProperty("repliedUid", reply.get("userId").getAsString());
                    JsonObject flags = data.store("commentFlags").getAsJsonObject(reply.get("id").getAsString());
                    for (String flag : new String[]{"isTop", "isJing", "isGodReply"}) {
                        detail.addProperty(flag, flags != null && flags.has(flag) ? flags.get(flag).getAsInt() : 0);
                    }
                    item.add("data", detail);
                    items.add(item);
                }
            }
        }
        items.sort((x, y) -> Long.compare(y.get("timestamp").getAsLong(), x.get("timestamp").getAsLong()));
        JsonArray page = new JsonArray();
        boolean first = request.param("lastId").isEmpty() || "0".equals(request.param("lastId"));
        for (int i = 0; first && i < items.size() && i < count; i++) {
            page.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("message", "ok");
        JsonObject result = new JsonObject();
        result.addProperty("hasMore", first && items.size() > count ? 1 : 0);
        result.addProperty("readMark", page.size() > 0 ? page.get(0).getAsJsonObject().get("id").getAsString() : "");
        result.add("list", page);
        body.add("data", result);
        return m9(body);
    }

    /** The comment secret: a fresh one per request, flat in the body as GetSecretInfo reads it. */
    private Reply secret(Request request) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("message", "ok");
        body.addProperty("secret", Long.toHexString(new java.security.SecureRandom().nextLong()));
        return json(body);
    }

    /**
     * Whether the signed-in user is the given author: true when the "authors" collection maps
     * the author id to the user id.
     */
    private Reply authorCheck(Request request) {
        String userId = request.param("sqUid");
        boolean isAuthor;
        synchronized (data) {
            com.google.gson.JsonElement owner = data.store("authors").get(request.param("authorId"));
            isAuthor = !userId.isEmpty() && owner != null && owner.getAsString().equals(userId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("isAuthor", isAuthor);
        return ok(result);
    }

    /**
     * A reply to a comment (rootMid) by a signed-in user, kept under the comment's id; the user
     * id comes under userKey (sp_reply and rp_reply name it differently). Codes as comment().
     */
    private Reply reply(Request request, String userKey) {
        String userId = request.param(userKey);
        if (userId.isEmpty() || data.user(userId) == null) {
            return fail("10008", "请先登录");
        }
        String text = request.param("text").trim();
        if (text.isEmpty()) {
            return fail("21504", "多写几个字吧");
        }
        JsonObject reply = new JsonObject();
        synchronized (data) {
            JsonArray list = data.list("replies", request.param("rootMid"));
            reply.addProperty("id", "rp" + System.nanoTime());
            reply.addProperty("userId", userId);
            reply.addProperty("repliedMid", request.param("repliedMid"));
            reply.addProperty("content", text);
            reply.addProperty("time", System.currentTimeMillis() / 1000);
            list.add(reply);
        }
        JsonObject result = new JsonObject();
        result.addProperty("mid", reply.get("id").getAsString());
        result.addProperty("level", "1");
        return ok(result);
    }

    /**
     * The user's system messages, newest first, a page of "count" after "lastId" (0 for the
     * first page), m9-encoded as the notices tab reads them.
     */
    private Reply systemNotices(Request request) {
        String lastId = request.param("lastId");
        int count = request.param("count").matches("\\d+") ? Integer.parseInt(request.param("count")) : 20;
        JsonArray page = new JsonArray();
        boolean hasMore = false;
        synchronized (data) {
            JsonArray messages = data.list("messages", request.param("userId"));
            boolean started = lastId.isEmpty() || "0".equals(lastId);
            for (int i = messages.size() - 1; i >= 0; i--) {
                JsonObject message = messages.get(i).getAsJsonObject();
                if (!"system".equals(message.get("type").getAsString())) {
                    continue;
                }
                if (!started) {
                    started = message.get("id").getAsString().equals(lastId);
                    continue;
                }
                if (page.size() == count) {
                    hasMore = true;
                    break;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", message.get("id").getAsString());
                item.addProperty("timestamp", message.get("time").getAsLong());
                item.addProperty("title", message.get("title").getAsString());
                item.addProperty("desc", message.get("content").getAsString());
                if (message.has("jump")) {
                    item.addProperty("jump", message.get("jump").getAsString());
                }
                page.add(item);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", 200);
        body.addProperty("message", "ok");
        JsonObject result = new JsonObject();
        result.addProperty("hasMore", hasMore ? 1 : 0);
        result.addProperty("readMark", page.size() > 0 ? page.get(0).getAsJsonObject().get("id").getAsString() : "");
        result.add("list", page);
        body.add("data", result);
        return m9(body);
    }

    /**
     * A book (or author) comment by a signed-in user, kept under the book id (the author id for
     * author comments); the app's codes: 10008 wants a sign-in, 21504 wants more words.
     */
    private Reply comment(Request request) {
        String userId = request.param("sqUid");
        if (userId.isEmpty() || data.user(userId) == null) {
            return fail("10008", "请先登录");
        }
        String text = request.param("text").trim();
        if (text.isEmpty()) {
            return fail("21504", "多写几个字吧");
        }
        String key = request.param("bookId").isEmpty() ? request.param("authorId") : request.param("bookId");
        JsonObject comment = new JsonObject();
        synchronized (data) {
            JsonArray list = data.list("comments", key);
            comment.addProperty("id", "cm" + System.nanoTime());
            comment.addProperty("userId", userId);
            comment.addProperty("content", text);
            comment.addProperty("score", request.param("score"));
            comment.addProperty("time", System.currentTimeMillis() / 1000);
            list.add(comment);
        }
        JsonObject result = new JsonObject();
        result.addProperty("mid", comment.get("id").getAsString());
        result.addProperty("level", "1");
        return ok(result);
    }
}
