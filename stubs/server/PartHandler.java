// Stand-in for the app's server (see NorvezaServer): the base of the handler classes, one per part
// of the app (shelf, store, reader, user, messages, pay, ads, operations, update). Each adds its
// endpoints in addRoutes, side by side, and answers with the helpers below in the shapes the
// app's parsers read.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.norveza.controller.network.utils.M9Util;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public abstract class PartHandler {

    /** One endpoint: computes its reply from the request and the server's data. */
    public interface Endpoint {
        Reply answer(Request request) throws Exception;
    }

    /** A reply: HTTP code, content type and body. */
    public static class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new java.util.LinkedHashMap<>();

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        /** Adds a response header (e.g. Content-Range). */
        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    protected static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    protected final ServerData data;

    protected PartHandler(ServerData data) {
        this.data = data;
    }

    /**
     * Puts this part's endpoints by path. A path may carry its first query pair when the app's
     * paths do ("/api/jcomment/novel2/i.php?do=sp_zan"); the server tries that form first.
     */
    protected abstract void addRoutes(Map<String, Endpoint> routes);

    /** The operation resources the server holds (data/resources.json), with its own address where they name it. */
    protected JsonObject heldResources(Request request) throws java.io.IOException {
        return com.google.gson.JsonParser.parseString(data.read("resources.json")
                .replace("${" + NorvezaServer.URL_PROPERTY + "}", request.baseUrl())).getAsJsonObject();
    }

    /** The app's envelope, read by BaseResponseHandler: {"status":"200","message":..,"data":..}. */
    protected static Reply ok(Object data) {
        return envelope("200", "ok", data);
    }

    /** The envelope with a failed status and no data. */
    protected static Reply fail(String status, String message) {
        return envelope(status, message, null);
    }

    private static Reply envelope(String status, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("message", message);
        body.add("data", GSON.toJsonTree(data));
        return json(body);
    }

    /** Any object as JSON. */
    protected static Reply json(Object body) {
        return new Reply(200, "application/json; charset=utf-8",
                GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    /** Any object as JSON, m9-encoded with the app's own M9Util, for readers that m9Decode a body. */
    protected static Reply m9(Object body) {
        return new Reply(200, "text/plain; charset=utf-8",
                M9Util.m9EncodeWithoutUrlEncode(GSON.toJson(body)).getBytes(StandardCharsets.UTF_8));
    }
}
