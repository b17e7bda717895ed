// Stand-in for the app's server (see NorvezaServer): the endpoints of the user, sign-in and account.
// Sign-in is a plain stand-in (ServerData.signIn: an 11-digit phone with any 6-digit code); a guest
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

    /** A code is "sent" to any 11-digit phone number (the stand-in accepts any 6 digits). */
    private Reply sendVcode(Request request) {
        if (!field(request, "mobile").matches("\\d{11}")) {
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
        return ok(netUserInfo(user));
    }

    /** The signed-in user in the shape of the app's NetUserInfo. */
    private static JsonObject netUserInfo(ServerData.User user) {
        JsonObject info = new JsonObject();
        info.addProperty("userId", user.userId);
        info.addProperty("token", "token-" + user.userId);
        info.addProperty("isNew", false);
        JsonObject base = new JsonObject();
        base.addProperty("nickname", user.nickname);
        base.addProperty("gender", "");
        base.addProperty("photoUrl", "");
        base.addProperty("love", 0);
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
