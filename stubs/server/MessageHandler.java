// Stand-in for the app's server (see NorvezaServer): the endpoints of the message centre and comments.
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
