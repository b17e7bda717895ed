// Stand-in for the app's server (see NorvezaServer): the endpoints of the ads. The mediation SDK's
// slot configs (data/ads/noah.json: the global config and one entry per slot key), and the prize
// draw after a rewarded video: each draw counts against the resource's daily chances, per user;
// the interact ad's chances and score per user and activity (data/ads/noah.json "interact"); the
// reader's gold-coin task state: seconds read per user, counted between the reader's timed calls.
// The app's own ads (data/ads/ad_info.json): the ad of a resource (splash, hot splash) and the reader
// page's ads, each served only inside its time window, with the user's ad-free time left (the
// store's "freeAd" end time per user); the own ad server's ad content per ad code (its file URLs
// made absolute) and its event reports, kept in order in the store per user.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AdHandler extends PartHandler {

    private final Map<String, Integer> draws = new HashMap<>();
    private final Map<String, long[]> reading = new HashMap<>();

    public AdHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/noah/slot_config", this::slotConfig);
        routes.put("/jsan/ad/v1/api/prize/sqLite/lottery", this::lottery);
        routes.put("/noah/interact/chance", this::interactChance);
        routes.put("/noah/interact/score", this::interactScore);
        routes.put("/jsan/sqliteAct/readMilePost/getPendantInfo", this::goldCoinTask);
        routes.put("/jsan/ad/adserver/v1/api/sqLite/getAdInfo", this::adInfo);
        routes.put("/jsan/sqliteapi/mix/readPage/ad", this::readPageAd);
        routes.put("/jsan/ad/adserver/v1/api/ad/sqLite/userInfo", this::freeAdInfo);
        routes.put("/api/ad/adserver/v1/api/getAdContent", this::adContent);
        routes.put("/api/ad/adserver/v1/api/batchReport", this::adReport);
    }

    /** The interact ad's state for the user and activity: draws left of the daily chances. */
    private int interactLeft(String key) throws Exception {
        int max = noah().getAsJsonObject("interact").get("luckyCount").getAsInt();
        return Math.max(0, max - draws.getOrDefault(key, 0));
    }

    private static String interactKey(Request request) {
        String body = new String(request.getBody(), StandardCharsets.UTF_8).trim();
        JsonObject params = body.startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        String user = params.has("userId") ? params.get("userId").getAsString() : "";
        String activity = params.has("activityId") ? params.get("activityId").getAsString() : "1";
        return "interact/" + user + "/" + activity;
    }

    /** {"status":0,"data":{"luckyCount":draws left}}. */
    private synchronized Reply interactChance(Request request) throws Exception {
        JsonObject data = new JsonObject();
        data.addProperty("luckyCount", interactLeft(interactKey(request)));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("data", data);
        return json(reply);
    }

    /** One draw: its score while draws are left ({"status":0,"data":score}), else status 1. */
    private synchronized Reply interactScore(Request request) throws Exception {
        String key = interactKey(request);
        JsonObject reply = new JsonObject();
        if (interactLeft(key) <= 0) {
            reply.addProperty("status", 1);
            return json(reply);
        }
        draws.put(key, draws.getOrDefault(key, 0) + 1);
        reply.addProperty("status", 0);
        reply.addProperty("data", noah().getAsJsonObject("interact").get("score").getAsInt());
        return json(reply);
    }

    private JsonObject noah() throws Exception {
        return JsonParser.parseString(data.read("ads/noah.json")).getAsJsonObject();
    }

    /** {"code":0,"data":{"global_config":..,"slot_configs":[the slot's entry, if known]}}. */
    private Reply slotConfig(Request request) throws Exception {
        String slotKey = request.param("slot_key");
        String body = new String(request.getBody(), StandardCharsets.UTF_8).trim();
        if (slotKey.isEmpty() && body.startsWith("{")) {
            JsonObject params = JsonParser.parseString(body).getAsJsonObject();
            slotKey = params.has("slot_key") ? params.get("slot_key").getAsString() : "";
        }
        JsonObject noah = noah();
        JsonArray slots = new JsonArray();
        for (JsonElement slot : noah.getAsJsonArray("slot_configs")) {
            if (slotKey.equals(slot.getAsJsonObject().get("slot_key").getAsString())) {
                slots.add(slot);
            }
        }
        JsonObject config = new JsonObject();
        config.add("global_config", noah.get("global_config"));
        config.add("slot_configs", slots);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", config);
        return json(reply);
    }

    /** One draw for the user on the resource: the prize while chances remain, else used up. */
    private synchronized Reply lottery(Request request) throws Exception {
        String resourceId = request.param("resourceId");
        JsonObject prize = null;
        for (JsonElement item : noah().getAsJsonArray("prizes")) {
            JsonObject p = item.getAsJsonObject();
            if (prize == null || p.get("resourceId").getAsString().equals(resourceId)) {
                prize = p;
            }
        }
        if (prize == null) {
            return fail("404", "no prize");
        }
        int max = prize.get("chanceMaxCnt").getAsInt();
        String key = request.userId() + "/" + resourceId;
        int used = draws.getOrDefault(key, 0);
        JsonObject result = new JsonObject();
        result.addProperty("chanceMaxCnt", max);
        if (used >= max) {
            result.addProperty("chanceCurrentCnt", used);
            result.addProperty("awardStatus", 0);
            result.addProperty("awardMessage", "");
        } else {
            draws.put(key, used + 1);
            result.addProperty("chanceCurrentCnt", used + 1);
            result.addProperty("awardStatus", 1);
            result.addProperty("awardMessage", prize.get("awardMessage").getAsString());
            result.addProperty("prizeValue", prize.get("prizeValue").getAsInt());
            result.addProperty("prizeName", prize.get("prizeName").getAsString());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("message", "ok");
        reply.add("data", result);
        return json(reply);
    }

    /**
     * The reader's gold-coin task: each call adds the seconds since the user's last call, at most one
     * interval (the reader calls when its interval timer ends). The task is the first one whose
     * target is not reached: status 0 with its progress, 1 when this call reached a target (its
     * prize), -1 when all are reached.
     */
    private synchronized Reply goldCoinTask(Request request) throws Exception {
        JsonObject config = noah().getAsJsonObject("gold_coin");
        int interval = config.get("interval").getAsInt();
        long now = System.currentTimeMillis();
        long[] state = reading.computeIfAbsent(request.userId(), k -> new long[]{now, 0});
        long before = state[1];
        state[1] += Math.min(interval, (now - state[0]) / 1000);
        state[0] = now;
        JsonObject data = new JsonObject();
        data.addProperty("interval", interval);
        data.addProperty("status", -1);
        for (JsonElement item : config.getAsJsonArray("tasks")) {
            JsonObject task = item.getAsJsonObject();
            int target = task.get("target").getAsInt();
            data.addProperty("target", target);
            data.addProperty("curProcess", Math.min(state[1], target));
            data.addProperty("taskPrize", task.get("taskPrize").getAsString());
            if (before < target && state[1] >= target) {
                data.addProperty("status", 1);
                break;
            }
            if (state[1] < target) {
                data.addProperty("status", 0);
                break;
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("data", data);
        return json(reply);
    }

    private JsonObject adData() throws Exception {
        return JsonParser.parseString(data.read("ads/ad_info.json")).getAsJsonObject();
    }

    /** Whether now (seconds) lies inside the ad's window, both ends excluded as the app checks. */
    private static boolean inWindow(JsonObject ad) {
        long now = System.currentTimeMillis() / 1000;
        return ad.get("startTime").getAsLong() < now && now < ad.get("endTime").getAsLong();
    }

    /** The resource's ad running now, or no data (the app then shows none). */
    private Reply adInfo(Request request) throws Exception {
        for (JsonElement item : adData().getAsJsonArray("resources")) {
            JsonObject ad = item.getAsJsonObject();
            if (ad.get("resourceId").getAsString().equals(request.param("resourceId")) && inWindow(ad)) {
                return ok(ad);
            }
        }
        return ok(null);
    }

    /** The reader page's ads running now (bottom banner, in-page feed) and the user's ad state. */
    private Reply readPageAd(Request request) throws Exception {
        JsonObject page = adData().getAsJsonObject("read_page");
        JsonObject reply = new JsonObject();
        for (Map.Entry<String, JsonElement> slot : page.entrySet()) {
            JsonObject ad = slot.getValue().getAsJsonObject();
            if (!ad.has("startTime") || inWindow(ad)) {
                reply.add(slot.getKey(), ad);
            }
        }
        if (reply.has("userInfo")) {
            reply.getAsJsonObject("userInfo").addProperty("userFreeAdTime", freeAdLeft(request.userId()));
        }
        return ok(reply);
    }

    /**
     * The user's ad-free seconds left: the store's "freeAd" collection keeps, per user, the time
     * (seconds) the ad-free period ends. The reader's ad requests name no user of their own (the
     * common params' names are blank), so theirs is kept under "".
     */
    private long freeAdLeft(String userId) {
        synchronized (data) {
            JsonElement end = data.store("freeAd").get(userId);
            return end == null ? 0 : Math.max(0, end.getAsLong() - System.currentTimeMillis() / 1000);
        }
    }

    /** {"userFreeAdTime": the user's ad-free seconds left}. */
    private Reply freeAdInfo(Request request) {
        JsonObject info = new JsonObject();
        info.addProperty("userFreeAdTime", freeAdLeft(request.userId()));
        return ok(info);
    }

    /** The own ad server's ad for the ad code (a form field), its file URLs on this server. */
    private Reply adContent(Request request) throws Exception {
        for (JsonElement item : adData().getAsJsonArray("content")) {
            JsonObject ad = item.getAsJsonObject();
            if (ad.get("adCode").getAsString().equals(request.param("adCode"))) {
                return ok(absolute(ad.deepCopy(), request.baseUrl()));
            }
        }
        return ok(null);
    }

    private static JsonElement absolute(JsonElement element, String base) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/")) {
            return new com.google.gson.JsonPrimitive(base + element.getAsString());
        }
        return element;
    }

    /** Keeps the report's fields, in the store per user under "adReports" (as the other logs). */
    private Reply adReport(Request request) {
        String userId = request.userId().isEmpty() ? "anonymous" : request.userId();
        synchronized (data) {
            data.list("adReports", userId).add(GSON.toJsonTree(request.getParams()));
        }
        return ok(null);
    }
}
