// Stand-in for the app's server (see NorvezaServer): the endpoints of the user, sign-in and account.
// Sign-in is a plain stand-in (ServerData.signIn: an 11-digit phone with any code of 4 to 6 digits,
// the app's code input holds 4); a guest
// registers for a new user id; the token names the user it was handed to.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class UserHandler extends PartHandler {

    public UserHandler(ServerData data) {
        super(data);
    }

    @Override
    protected void addRoutes(Map<String, Endpoint> routes) {
        routes.put("/jsan/wxaccount/user/registerOrUpgrade", this::register);
        routes.put("/jsan/wxaccount/send/vcode", this::sendVcode);
        routes.put("/jsan/wxaccount/v1/vcodeLogin", this::vcodeLogin);
        routes.put("/jsan/wxaccount/v1/directLogin", this::directLogin);
        routes.put("/jsan/wxaccount/check/vcode", this::checkVcode);
        routes.put("/jsan/wxaccount/user/logout", this::logout);
        routes.put("/jsan/sqliteapi/mix/user/data", this::userData);
        routes.put("/jsan/wxaccount/update/userinfo", this::updateUserInfo);
        routes.put("/jsan/wxaccount/update/readingPrefer", this::updateReadingPrefer);
        routes.put("/jsan/wxaccount/user/changeMobile", this::changeMobile);
        routes.put("/jsan/wxaccount/user/queryRecommand", this::queryRecommend);
        routes.put("/jsan/wxaccount/user/startRecommand", request -> switchRecommend(request, true));
        routes.put("/jsan/wxaccount/user/closeRecommand", request -> switchRecommend(request, false));
        routes.put("/api/jspend/api/ticket/ticketlist/v2", this::tickets);
    }

    /**
     * The user's dou tickets, newest first, a page of pageCount at pageIndex (from 1), each with
     * its state from its use and dates: 1 usable, 4 ending within three days, 3 expired, 2 used
     * up. A guest is asked to sign in (state 20001).
     */
    private Reply tickets(Request request) {
        JsonObject body = new JsonObject();
        ServerData.User user = signedIn(request);
        if (user == null) {
            body.addProperty("state", 20001);
            body.addProperty("message", "请先登录");
            return json(body);
        }
        int index = request.param("pageIndex").matches("\\d+") ? Math.max(1, Integer.parseInt(request.param("pageIndex"))) : 1;
        int count = request.param("pageCount").matches("[1-9]\\d*") ? Integer.parseInt(request.param("pageCount")) : 20;
        long now = System.currentTimeMillis() / 1000;
        JsonArray page = new JsonArray();
        int total;
        synchronized (data) {
            JsonArray tickets = data.list("tickets", user.userId);
            total = tickets.size();
            for (int i = total - 1 - (index - 1) * count; i >= 0 && page.size() < count; i--) {
                JsonObject ticket = tickets.get(i).getAsJsonObject();
                int price = ticket.get("price").getAsInt();
                int used = ticket.get("used").getAsInt();
                long end = ticket.get("end").getAsLong();
                JsonObject item = new JsonObject();
                item.addProperty("states", used >= price ? "2" : end < now ? "3" : end - now < 3 * 86400 ? "4" : "1");
                item.addProperty("beanPrice", String.valueOf(price));
                item.addProperty("sDou", used > 0 ? String.valueOf(used) : "");
                item.addProperty("changes", "+" + price);
                item.addProperty("scenario", ticket.get("scenario").getAsString());
                item.addProperty("startTime", ticket.get("start").getAsString());
                item.addProperty("expiredTime", String.valueOf(end));
                item.addProperty("comment", "");
                page.add(item);
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("totalPage", String.valueOf((total + count - 1) / count));
        result.add("beanList", page);
        body.addProperty("state", 200);
        body.addProperty("message", "ok");
        body.add("data", result);
        return json(body);
    }

    /** Personalised content recommendation, on until the signed-in user turns it off. */
    private Reply queryRecommend(Request request) {
        JsonObject result = new JsonObject();
        ServerData.User user = signedIn(request);
        synchronized (data) {
            JsonObject switches = data.store("recommendation");
            String userId = user == null ? request.userId() : user.userId;
            result.addProperty("isStartRecommand", !switches.has(userId) || switches.get(userId).getAsBoolean() ? 1 : 0);
        }
        return ok(result);
    }

    private Reply switchRecommend(Request request, boolean on) {
        ServerData.User user = signedIn(request);
        if (user == null) {
            return fail("40110003", "请先登录");
        }
        synchronized (data) {
            data.store("recommendation").addProperty(user.userId, on);
        }
        return ok(null);
    }

    /**
     * The signed-in user a request is from: its token ("token-" and the user id, as a field or the
     * gateway's "Authorization: Bearer" header) or its user id.
     */
    private ServerData.User signedIn(Request request) {
        String token = field(request, "token");
        String bearer = request.getHeader("Authorization");
        if (token.isEmpty() && bearer != null && bearer.startsWith("Bearer ")) {
            token = bearer.substring("Bearer ".length());
        }
        if (token.startsWith("token-")) {
            return data.user(token.substring("token-".length()));
        }
        return data.user(request.userId());
    }

    private Reply checkVcode(Request request) {
        return field(request, "vcode").matches("\\d{4,6}") ? ok(null) : fail("40100002", "验证码错误");
    }

    /** Signs out: the app goes on as a new guest, whose id the answer (LogoutInfo) names. */
    private Reply logout(Request request) {
        if (signedIn(request) == null) {
            return fail("40110003", "请先登录");
        }
        JsonObject result = new JsonObject();
        synchronized (data) {
            JsonObject guests = data.store("guests");
            String userId = String.valueOf(90000001 + guests.size());
            guests.addProperty(userId, true);
            result.addProperty("userId", userId);
        }
        return ok(result);
    }

    /** The user's info and membership, as the personal centre and profile read them. */
    private Reply userData(Request request) {
        ServerData.User user = signedIn(request);
        if (user == null) {
            return fail("40110003", "请先登录");
        }
        JsonObject result = new JsonObject();
        synchronized (data) {
            result.add("userInfo", netUserInfo(user, profile(user)));
        }
        JsonObject vip = new JsonObject();
        vip.addProperty("monthlyType", 0);
        vip.addProperty("endTime", 0);
        result.add("vipInfo", vip);
        return ok(result);
    }

    /** Nickname, avatar and gender, each changed only when given. */
    private Reply updateUserInfo(Request request) {
        ServerData.User user = signedIn(request);
        if (user == null) {
            return fail("40110003", "请先登录");
        }
        String nickname = field(request, "nickname").trim();
        if (request.getHeader("nickname") != null && nickname.isEmpty()) {
            return fail("40100003", "昵称不能为空");
        }
        synchronized (data) {
            JsonObject profile = profile(user);
            if (!nickname.isEmpty()) {
                user.nickname = nickname;
            }
            for (String name : new String[]{"photoUrl", "gender"}) {
                if (!field(request, name).isEmpty()) {
                    profile.addProperty(name, field(request, name));
                }
            }
            return ok(netUserInfo(user, profile));
        }
    }

    /** The reading preference ("love") with the gender it was chosen under. */
    private Reply updateReadingPrefer(Request request) {
        ServerData.User user = signedIn(request);
        if (user == null) {
            return fail("40110003", "请先登录");
        }
        String love = field(request, "love");
        if (!love.matches("\\d+")) {
            return fail("40100004", "阅读偏好无效");
        }
        synchronized (data) {
            JsonObject profile = profile(user);
            profile.addProperty("love", Integer.parseInt(love));
            if (!field(request, "gender").isEmpty()) {
                profile.addProperty("gender", field(request, "gender"));
            }
            return ok(netUserInfo(user, profile));
        }
    }

    /** Moves the user to a new phone number, checked by its code as at sign-in. */
    private Reply changeMobile(Request request) {
        ServerData.User user = signedIn(request);
        if (user == null) {
            return fail("40110003", "请先登录");
        }
        String phone = field(request, "newMobile");
        if (!phone.matches("\\d{11}")) {
            return fail("40100001", "请输入正确的手机号");
        }
        if (!field(request, "vcode").matches("\\d{4,6}")) {
            return fail("40100002", "验证码错误");
        }
        synchronized (data) {
            user.phone = phone;
            return ok(netUserInfo(user, profile(user)));
        }
    }

    /** The profile fields kept for a user beside the users file (gender, photoUrl, love). */
    private JsonObject profile(ServerData.User user) {
        JsonObject profiles = data.store("profiles");
        JsonObject profile = profiles.getAsJsonObject(user.userId);
        if (profile == null) {
            profile = new JsonObject();
            profiles.add(user.userId, profile);
        }
        return profile;
    }

    /** A field the app sends as a form or query field, or as a header (its "legacy" headers). */
    private static String field(Request request, String name) {
        String value = request.param(name);
        if (value.isEmpty() && request.getHeader(name) != null) {
            value = request.getHeader(name);
        }
        return value;
    }

    /** A guest gets a new user id of its own (kept by the app until it signs in). */
    private Reply register(Request request) {
        JsonObject result = new JsonObject();
        synchronized (data) {
            JsonObject guests = data.store("guests");
            String userId = String.valueOf(90000001 + guests.size());
            guests.addProperty(userId, true);
            result.addProperty("userId", userId);
        }
        result.addProperty("token", "");
        result.addProperty("isOldToNewUserId", 0);
        return ok(result);
    }

    /**
     * A code is "sent" to any 11-digit phone number (the stand-in accepts any 4 to 6 digits); to
     * change the phone (type 4) it goes to the signed-in user's own number.
     */
    private Reply sendVcode(Request request) {
        String mobile = field(request, "mobile");
        if (mobile.isEmpty() && "4".equals(field(request, "type"))) {
            ServerData.User user = signedIn(request);
            mobile = user == null || user.phone == null ? "" : user.phone;
        }
        if (!mobile.matches("\\d{11}")) {
            return fail("40100001", "请输入正确的手机号");
        }
        return ok(null);
    }

    private Reply vcodeLogin(Request request) {
        String phone = field(request, "mobile");
        ServerData.User user = data.signIn(phone, field(request, "vcode"));
        if (user == null) {
            return fail("40100002", "验证码错误");
        }
        synchronized (data) {
            return ok(netUserInfo(user, profile(user)));
        }
    }

    /**
     * One-key sign-in: the carrier's token (Umeng verify's stand-in: "umverify-" and the number the
     * carrier vouched for) signs in as that number's user; the carrier's word stands for the code.
     */
    private Reply directLogin(Request request) {
        String token = field(request, "loginToken");
        String phone = token.startsWith("umverify-") ? token.substring("umverify-".length()) : "";
        ServerData.User user = data.signIn(phone, "0000");
        if (user == null) {
            return fail("40100005", "一键登录失败");
        }
        synchronized (data) {
            return ok(netUserInfo(user, profile(user)));
        }
    }

    /** The signed-in user in the shape of the app's NetUserInfo. */
    private static JsonObject netUserInfo(ServerData.User user, JsonObject profile) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("token", "token-" + user.userId);
        info.addProperty("isNew", false);
        JsonObject base = new JsonObject();
        base.addProperty("nickname", user.nickname);
        base.addProperty("gender", profile.has("gender") ? profile.get("gender").getAsString() : "");
        base.addProperty("photoUrl", profile.has("photoUrl") ? profile.get("photoUrl").getAsString() : "");
        base.addProperty("love", profile.has("love") ? profile.get("love").getAsInt() : 0);
        info.add("userBaseInfo", base);
        JsonArray binds = new JsonArray();
        if (user.phone != null) {
            JsonObject phone = new JsonObject();
            phone.addProperty("bindType", "1");
            phone.addProperty("bindKey", user.phone);
            phone.addProperty("bindName", user.phone);
            binds.add(phone);
        }
        info.add("bindInfo", binds);
        return info;
    }
}
