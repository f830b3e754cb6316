package apiserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the Me pages' account security (show or hide phone and WeChat,
 * bind a phone with an SMS code) and the real-name verification data.
 */
class MeRoutes {

    static void register(final ApiServer s) {
        s.route("user/show/status", true, call -> {
            User u = call.user;
            if ("POST".equals(call.method)) {
                if (call.params.containsKey("phone_status")) u.phone_status = "1".equals(call.param("phone_status")) ? 1 : 0;
                if (call.params.containsKey("wechat_status")) u.wechat_status = "1".equals(call.param("wechat_status")) ? 1 : 0;
            }
            JsonObject o = ApiServer.ok();
            o.addProperty("phone_status", u.phone_status);
            o.addProperty("wechat_status", u.wechat_status);
            return o;
        });
        s.route("user/bind/phone", true, call -> {
            String phone = call.param("phone");
            if (!phone.matches("\\d{11}")) return ApiServer.err(1, "请正确填写手机号");
            if (!s.shell.codeMatches(phone, call.param("code"))) return ApiServer.err(2, "验证码错误");
            for (User u : s.users.values()) {
                if (u != call.user && phone.equals(u.phone)) return ApiServer.err(3, "该手机号已被绑定");
            }
            call.user.phone = phone;
            return ApiServer.ok();
        });
        // Real-name data per user id; a full submission (name, age, photo) waits for review
        // (auth_status 0) until a reviewer sets auth_status 1 in the server's state.
        final Map<String, JsonObject> real = new ConcurrentHashMap<>();
        s.route("user/real/info", true, call -> {
            User u = call.user;
            JsonObject info = real.get(u.id);
            if ("POST".equals(call.method)) {
                if (info == null) real.put(u.id, info = new JsonObject());
                for (String key : new String[]{"real_name", "age", "pic", "photo0", "photo1", "photo2"}) {
                    if (!call.param(key).isEmpty()) info.addProperty(key, call.param(key));
                }
                if (u.auth_status == -1 && info.has("real_name") && info.has("age") && info.has("pic")) u.auth_status = 0;
            }
            JsonObject o = ApiServer.ok();
            if (info != null) o.add("info", info);
            return o;
        });
    }
}
