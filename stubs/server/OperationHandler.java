// Stand-in for the app's server (see NorvezaServer): the endpoints of operations and config. The
// config endpoint (read by AppConfigLoader as ConfigResponse) answers the app's config asset as
// this server publishes it: its URLs pointing here, with the server's config timestamp
// (data/config.json), or no config when the app's lastUpdateTime is already that timestamp.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

public class OperationHandler extends PartHandler {

    public OperationHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/api/render/load/config", this::config);
        routes.put("/jsan/render/load/config/app", this::config);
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
