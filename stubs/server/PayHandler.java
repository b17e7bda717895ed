// Stand-in for the app's server (see NorvezaServer): the endpoints of payment: buying, balance, recharge, monthly,
// book discounts (data/discounts.json).
// Balances start at 0 and only a test's own call (ServerData.setBalance) gives one; a purchase asked at
// another price than the server's answers "price changed" (code 13) with the price, else it is paid
// from the balance or refused as "balance too low" (code 2). Recharge orders are created but never
// paid: their status stays "waiting for payment".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.norveza.controller.network.utils.M9Util;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PayHandler extends PartHandler {

    /** An order's status as the order query reports it: created and waiting for payment. */
    static final int ORDER_WAITING = 0;

    public PayHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/api/jspend/andapi/userinfo/account", this::balance);
        routes.put("/api/jspend/andapi/buy/index", this::buy);
        routes.put("/api/payment/api/android/charge?method=orderCreate", this::createOrder);
        routes.put("/api/payment/api/android/charge", this::createOrder);
        routes.put("/api/javapay/api/android/alipay", this::createOrder);
        routes.put("/api/javapay/api/android/wxpay", this::createOrder);
        routes.put("/api/javapay/v2/andapi/createOrder", this::createOrderV2);
        routes.put("/jsan/sqliteapi/bff/api/v1/trading/order/pay", this::createOrderV3);
        routes.put("/jsan/sqliteapi/bff/api/v1/trading/order/bizInfo", this::orderStatus);
        routes.put("/api/vip/andapi/month/buy", this::buyMonthly);
        routes.put("/api/jspend/andapi/vipcoupon/match", this::matchVipCoupons);
        routes.put("/api/jspend/andapi/buyrecord/index", this::buyRecords);
        routes.put("/jsan/sqliteapi/mix/cashier/info", this::memberHome);
        routes.put("/api/jspend/andapi/book/info", this::bookDiscounts);
    }

    /**
     * The user a request names, else the one its sign-in token names (the app's "Bearer token-"
     * header; the records requests and the reader's content URLs name their user only so).
     */
    static String signedIn(Request request) {
        String auth = request.getHeader("Authorization");
        return !request.userId().isEmpty() || auth == null || !auth.startsWith("Bearer token-")
                ? request.userId() : auth.substring("Bearer token-".length());
    }

    /** The request's m9-encoded "data" field as JSON ({} when absent). */
    private static JSONObject m9Data(Request request) throws Exception {
        String raw = request.param("data");
        String plain = raw.isEmpty() ? "" : M9Util.m9decode(raw);
        return new JSONObject(plain.isEmpty() ? "{}" : plain);
    }

    /** The wallet: {"gold","ticketNum","ticketTotal","chapterCouponNum"} m9-encoded in data. */
    private Reply balance(Request request) throws Exception {
        String userId = m9Data(request).optString("userId", request.userId());
        if (userId.isEmpty()) {
            return fail("10", "请先登录");
        }
        long[] tickets = usableTickets(userId);
        JsonObject wallet = new JsonObject();
        wallet.addProperty("gold", String.valueOf(data.balance(userId)));
        wallet.addProperty("ticketNum", String.valueOf(tickets[0]));
        wallet.addProperty("ticketTotal", String.valueOf(tickets[1]));
        wallet.addProperty("chapterCouponNum", "0");
        return ok(M9Util.m9EncodeWithoutUrlEncode(GSON.toJson(wallet)));
    }

    /**
     * The user's dou tickets that can still pay (not used up, not expired, as the ticket list
     * shows them): their count and the amount left on them.
     */
    private long[] usableTickets(String userId) {
        long now = System.currentTimeMillis() / 1000;
        long[] usable = new long[2];
        synchronized (data) {
            for (com.google.gson.JsonElement element : data.list("tickets", userId)) {
                JsonObject ticket = element.getAsJsonObject();
                long left = ticket.get("price").getAsLong() - ticket.get("used").getAsLong();
                if (left > 0 && ticket.get("end").getAsLong() >= now) {
                    usable[0]++;
                    usable[1] += left;
                }
            }
        }
        return usable;
    }

    /**
     * Buys the listed chapters ("chapters"), a batch (chapterCount chapters from firstPayCid) or,
     * without either, every paid chapter of the book. The
     * price is the sum of the chapters not yet bought; asked at another price, the reply gives the
     * price as changed (code 13, the app's price-change dialog), else it is taken from the balance,
     * or the reply says the balance is too low (code 2); either way nothing changes. The reply
     * carries the wallet after it: the balance and the user's usable dou tickets.
     */
    private Reply buy(Request request) {
        String userId = request.userId();
        ServerData.Book book = data.book(request.param("bookId"));
        boolean batch = !request.param("firstPayCid").isEmpty();
        boolean byChapter = batch || !request.param("chapters").isEmpty();
        JsonObject info = new JsonObject();
        info.addProperty("bookId", request.param("bookId"));
        List<String> bought = new ArrayList<>();
        if (userId.isEmpty() || data.user(userId) == null) {
            info.addProperty("code", "10");
            info.addProperty("msg", "请先登录");
        } else if (book == null) {
            info.addProperty("code", "5");
            info.addProperty("msg", "书籍不存在");
        } else {
            synchronized (data) {
                long price = 0;
                List<ServerData.Chapter> chapters = new ArrayList<>();
                List<ServerData.Chapter> wanted = batch ? range(book, request.param("firstPayCid"), request.param("chapterCount"))
                        : byChapter ? listed(book, request.param("chapters")) : book.chapters;
                for (ServerData.Chapter chapter : wanted) {
                    if (chapter != null && !data.canRead(userId, book, chapter)) {
                        chapters.add(chapter);
                        price += chapter.price == null ? 0 : Long.parseLong(chapter.price);
                    }
                }
                long balance = data.balance(userId);
                info.addProperty("price", String.valueOf(price));
                String asked = request.param("price");
                if (asked.matches("\\d+(\\.\\d+)?") && Double.parseDouble(asked) != price) {
                    info.addProperty("code", "13");
                    info.addProperty("msg", "价格已变化");
                } else if (balance < price) {
                    info.addProperty("code", "2");
                    info.addProperty("msg", "余额不足");
                } else {
                    data.setBalance(userId, balance - price);
                    JsonArray purchases = data.list("purchases", userId);
                    JsonArray records = data.list("buyRecords", userId);
                    for (ServerData.Chapter chapter : chapters) {
                        purchases.add(new JsonPrimitive(book.id + "/" + chapter.id));
                        bought.add(chapter.id);
                        JsonObject record = new JsonObject();
                        record.addProperty("bookId", book.id);
                        record.addProperty("chapterId", chapter.id);
                        record.addProperty("price", chapter.price == null ? "0" : chapter.price);
                        record.addProperty("time", System.currentTimeMillis() / 1000);
                        record.addProperty("type", byChapter ? "2" : "1");
                        records.add(record);
                    }
                    info.addProperty("code", "1");
                    info.addProperty("msg", "购买成功");
                }
                info.addProperty("balance", String.valueOf(data.balance(userId)));
                long[] tickets = usableTickets(userId);
                info.addProperty("ticketNum", String.valueOf(tickets[0]));
                info.addProperty("totalTicketPrice", String.valueOf(tickets[1]));
            }
        }
        JsonObject reply = new JsonObject();
        JsonObject body = new JsonObject();
        if (byChapter) {
            info.add("chapterId", GSON.toJsonTree(bought));
            body.add("chapterInfo", info);
        } else {
            body.add("info", info);
        }
        body.add("buyDiffCids", GSON.toJsonTree(bought));
        reply.addProperty("state", "200");
        reply.addProperty("message", "ok");
        reply.add("data", body);
        return json(reply);
    }

    /** A batch: chapterCount chapters from firstPayCid on (to the book's end when the count is missing). */
    private static List<ServerData.Chapter> range(ServerData.Book book, String firstId, String count) {
        int from = book.chapters.indexOf(book.chapter(firstId));
        if (from < 0) {
            return new ArrayList<>();
        }
        int to = count.isEmpty() ? book.chapters.size() : Math.min(book.chapters.size(), from + Integer.parseInt(count));
        return new ArrayList<>(book.chapters.subList(from, to));
    }

    private static List<ServerData.Chapter> listed(ServerData.Book book, String ids) {
        List<ServerData.Chapter> chapters = new ArrayList<>();
        for (String id : Arrays.asList(ids.split(","))) {
            chapters.add(book.chapter(id.trim()));
        }
        return chapters;
    }

    /**
     * Monthly membership for "month" months at "price": paid from the balance, it starts or
     * extends the user's membership by 30 days a month; else "balance too low" (state 13). The
     * whole reply is m9-encoded.
     */
    private Reply buyMonthly(Request request) {
        String userId = request.param("user_id");
        JsonObject reply = new JsonObject();
        if (userId.isEmpty() || data.user(userId) == null) {
            reply.addProperty("state", 10);
            reply.addProperty("message", "请先登录");
            return m9(reply);
        }
        int months = Math.max(1, (int) Float.parseFloat(request.param("month").isEmpty() ? "1" : request.param("month")));
        float price = Float.parseFloat(request.param("price").isEmpty() ? "0" : request.param("price"));
        synchronized (data) {
            long balance = data.balance(userId);
            if (balance < price) {
                reply.addProperty("state", 13);
                reply.addProperty("message", "余额不足");
                return m9(reply);
            }
            data.setBalance(userId, balance - (long) Math.ceil(price));
            JsonObject members = data.store("monthly");
            long now = System.currentTimeMillis() / 1000;
            long from = members.has(userId) ? Math.max(now, members.get(userId).getAsLong()) : now;
            long expiredTime = from + months * 30L * 24 * 3600;
            members.addProperty(userId, expiredTime);
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("expiredTime", expiredTime);
            userInfo.addProperty("monthlyType", 2);
            JsonObject monthlyInfo = new JsonObject();
            monthlyInfo.addProperty("sdou", price);
            monthlyInfo.addProperty("month", String.valueOf(months));
            JsonObject info = new JsonObject();
            info.addProperty("promptMsg", "开通成功");
            info.add("userInfo", userInfo);
            info.add("monthlyInfo", monthlyInfo);
            reply.addProperty("state", 200);
            reply.addProperty("message", "ok");
            reply.add("data", info);
        }
        return m9(reply);
    }

    /**
     * The discount of each book in bookIds ("[id,...]"), from data/discounts.json (disType, e.g. "4"
     * for a whole-book discount, and disInfo); a book without one gets disType "0" and a disInfo with an
     * empty disCount. Each book carries
     * its feature flags (readFeatureOpt, from the book data) and the signed-in user's wallet, as the
     * balance endpoint gives it.
     */
    private Reply bookDiscounts(Request request) throws Exception {
        JsonObject discounts = com.google.gson.JsonParser.parseString(data.read("discounts.json")).getAsJsonObject();
        String userId = signedIn(request);
        JsonObject wallet = new JsonObject();
        if (!userId.isEmpty()) {
            long[] tickets = usableTickets(userId);
            wallet.addProperty("balance", String.valueOf(data.balance(userId)));
            wallet.addProperty("ticketNum", String.valueOf(tickets[0]));
            wallet.addProperty("totalTicketPrice", String.valueOf(tickets[1]));
            wallet.addProperty("chapterCouponNum", 0);
        }
        JsonArray list = new JsonArray();
        for (String id : request.param("bookIds").replaceAll("[\\[\\]\\s]", "").split(",")) {
            ServerData.Book book = data.book(id);
            if (book != null) {
                JsonObject item = discounts.has(book.id) ? discounts.getAsJsonObject(book.id).deepCopy() : new JsonObject();
                item.addProperty("bookId", id);
                item.addProperty("bookName", book.title);
                item.addProperty("readFeatureOpt", book.readFeatureOpt);
                if (!userId.isEmpty()) {
                    item.add("userWalletInfo", wallet);
                }
                if (!item.has("disType")) {
                    item.addProperty("disType", "0");
                }
                if (!item.has("disInfo")) {
                    JsonObject disInfo = new JsonObject();
                    disInfo.addProperty("disCount", "");
                    item.add("disInfo", disInfo);
                }
                list.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("state", "200");
        reply.add("data", list);
        return json(reply);
    }

    /**
     * The VIP member page: the packages, pay modes and privileges of data/member.json, and the
     * user's membership (monthly type 2 and its end) while one lasts; the page names its user only by
     * the sign-in token.
     */
    private Reply memberHome(Request request) throws Exception {
        JsonObject info = com.google.gson.JsonParser.parseString(data.read("member.json")).getAsJsonObject();
        String userId = signedIn(request);
        synchronized (data) {
            com.google.gson.JsonElement end = data.store("monthly").get(userId);
            if (end != null && end.getAsLong() > System.currentTimeMillis() / 1000) {
                JsonObject vipUser = new JsonObject();
                vipUser.addProperty("monthlyType", 2);
                vipUser.addProperty("endTime", end.getAsLong());
                info.add("vipUser", vipUser);
            }
        }
        return ok(info);
    }

    /**
     * The VIP chapter coupons matched to chapterCount chapters from chapterId: each coupon pays one
     * paid chapter (the user's coupons are none until a test gives some under "vipCoupons"); the
     * reply gives the original and the remaining price.
     */
    private Reply matchVipCoupons(Request request) {
        String userId = request.param("user_id");
        ServerData.Book book = data.book(request.param("bookId"));
        JsonObject reply = new JsonObject();
        if (book == null) {
            reply.addProperty("state", 404);
            reply.addProperty("message", "书籍不存在");
            return json(reply);
        }
        String count = request.param("chapterCount");
        List<ServerData.Chapter> chapters = range(book, request.param("chapterId"), count.equals("0") ? "1" : count);
        int coupons;
        synchronized (data) {
            com.google.gson.JsonElement owned = data.store("vipCoupons").get(userId);
            coupons = owned == null ? 0 : owned.getAsInt();
        }
        if ("1".equals(request.param("isCustomVipChapter"))) {
            coupons = Math.min(coupons, Integer.parseInt(request.param("vipChapterCount")));
        }
        long orgPrice = 0;
        long curPrice = 0;
        int used = 0;
        for (ServerData.Chapter chapter : chapters) {
            long price = chapter.price == null || data.canRead(userId, book, chapter) ? 0 : Long.parseLong(chapter.price);
            orgPrice += price;
            if (price > 0 && used < coupons) {
                used++;
            } else {
                curPrice += price;
            }
        }
        JsonObject match = new JsonObject();
        match.addProperty("orgPrice", String.valueOf(orgPrice));
        match.addProperty("curPrice", String.valueOf(curPrice));
        match.addProperty("ticketDeductPrice", "0");
        match.addProperty("vipChapterCount", used);
        match.addProperty("code", "0");
        reply.addProperty("state", 200);
        reply.addProperty("message", "ok");
        reply.add("data", match);
        return json(reply);
    }

    /**
     * The user's purchases: one record a book (chapters bought, total spent; type "1" when bought
     * whole, else "2"), or with bookId that book's chapters, newest first. The user comes from the
     * request's user id or sign-in token; none gives none.
     */
    private Reply buyRecords(Request request) {
        String bookId = request.param("bookId");
        List<JsonObject> records = new ArrayList<>();
        synchronized (data) {
            for (com.google.gson.JsonElement element : data.list("buyRecords", signedIn(request))) {
                records.add(element.getAsJsonObject());
            }
        }
        java.util.Collections.reverse(records);
        JsonArray list = new JsonArray();
        long total = 0;
        int chapters = 0;
        Map<String, JsonObject> books = new java.util.LinkedHashMap<>();
        for (JsonObject record : records) {
            long price = record.get("price").getAsLong();
            String time = String.valueOf(record.get("time").getAsLong());
            String recordBook = record.get("bookId").getAsString();
            ServerData.Book book = data.book(recordBook);
            if (bookId.isEmpty()) {
                total += price;
                chapters++;
                JsonObject item = books.get(recordBook);
                if (item == null) {
                    item = new JsonObject();
                    item.addProperty("dataType", "1");
                    item.addProperty("type", "2");
                    item.addProperty("bookId", recordBook);
                    item.addProperty("bookName", book == null ? "" : book.title);
                    item.addProperty("anthor", book == null ? "" : book.author);
                    item.addProperty("time", time);
                    item.addProperty("chapterTotal", "0");
                    item.addProperty("douNum", "0");
                    books.put(recordBook, item);
                    list.add(item);
                }
                if (record.has("type") && "1".equals(record.get("type").getAsString())) {
                    item.addProperty("type", "1");
                }
                item.addProperty("chapterTotal", String.valueOf(Integer.parseInt(item.get("chapterTotal").getAsString()) + 1));
                item.addProperty("douNum", String.valueOf(Long.parseLong(item.get("douNum").getAsString()) + price));
            } else if (bookId.equals(recordBook)) {
                total += price;
                chapters++;
                ServerData.Chapter chapter = book == null ? null : book.chapter(record.get("chapterId").getAsString());
                JsonObject item = new JsonObject();
                item.addProperty("dataType", "1");
                item.addProperty("type", record.has("type") ? record.get("type").getAsString() : "2");
                item.addProperty("bookId", recordBook);
                item.addProperty("info", chapter == null ? "" : chapter.title);
                item.addProperty("douNum", String.valueOf(price));
                item.addProperty("time", time);
                list.add(item);
            }
        }
        JsonObject page = new JsonObject();
        page.addProperty("pageIndex", "1");
        page.addProperty("totalPage", "1");
        page.addProperty("totalDou", String.valueOf(total));
        page.addProperty("totalChapter", String.valueOf(chapters));
        page.add("buyRecord", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("state", 200);
        reply.addProperty("message", "ok");
        reply.add("data", page);
        return json(reply);
    }

    /** A new order, kept with the user, the pay mode and the amount; it is never paid here. */
    private JsonObject newOrder(String userId, String modeId, String amount) {
        synchronized (data) {
            JsonObject orders = data.store("orders");
            String orderId = "o" + (orders.size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("userId", userId);
            order.addProperty("modeId", modeId);
            order.addProperty("amount", amount);
            order.addProperty("status", ORDER_WAITING);
            orders.add(orderId, order);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", orderId);
            reply.addProperty("onlySign", "0");
            return reply;
        }
    }

    /** The order string handed to the pay SDK: the order id and the amount. */
    private static String payInfo(String orderId, String amount) {
        return "out_trade_no=" + orderId + "&total_amount=" + amount;
    }

    /** orderCreate, and the Alipay / WeChat recharge paths: data m9-encoded both ways. */
    private Reply createOrder(Request request) throws Exception {
        JSONObject params = m9Data(request);
        JsonObject order = newOrder(params.optString("userId"), params.optString("modeId"), params.optString("itemId"));
        order.addProperty("payInfo", payInfo(order.get("orderId").getAsString(), params.optString("itemId")));
        return ok(M9Util.m9EncodeWithoutUrlEncode(GSON.toJson(order)));
    }

    /** The v2 order: the whole reply m9-encoded; Alipay and Huabei (modes 1, 9) nest payInfo.payInfoStr. */
    private Reply createOrderV2(Request request) {
        JsonObject order = order(request.userId(), request.param("modeId"), request.param("price"));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "200");
        reply.addProperty("message", "ok");
        reply.addProperty("data", GSON.toJson(order));
        return m9(reply);
    }

    /** The v3 order (the lite pay path): plain JSON, data as a JSON string. */
    private Reply createOrderV3(Request request) {
        JsonObject order = order(request.userId(), request.param("payModeId"), request.param("money"));
        return ok(GSON.toJson(order));
    }

    private JsonObject order(String userId, String modeId, String amount) {
        JsonObject order = newOrder(userId, modeId, amount);
        String payInfo = payInfo(order.get("orderId").getAsString(), amount);
        if ("1".equals(modeId) || "9".equals(modeId)) {
            JsonObject nested = new JsonObject();
            nested.addProperty("payInfoStr", payInfo);
            order.add("payInfo", nested);
        } else {
            order.addProperty("payInfo", payInfo);
        }
        return order;
    }

    /** An order's processing state (bizOrderStatus), data as a JSON string; unknown orders fail. */
    private Reply orderStatus(Request request) {
        String orderId = request.param("orderId");
        JsonObject order;
        synchronized (data) {
            order = data.store("orders").getAsJsonObject(orderId);
        }
        JsonObject status = new JsonObject();
        status.addProperty("bizOrderId", orderId);
        if (order == null) {
            status.addProperty("errorCode", 404);
            status.addProperty("errorMsg", "订单不存在");
            status.addProperty("bizOrderStatus", 2);
        } else {
            status.addProperty("errorCode", 0);
            status.addProperty("bizOrderStatus", order.get("status").getAsInt());
        }
        return ok(GSON.toJson(status));
    }
}
