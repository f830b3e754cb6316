package apiserver;

import com.google.gson.JsonObject;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the story app's login and its phone binding checks. Its accounts
 * are the server's users; a phone login ("mb:" and the phone or id) checks the password, and the
 * bound phone is told only with its user's token.
 */
class VelrorixRoutes {

    static void register(final ApiServer s) {
        s.route("Login", false, call -> {
            String uid = call.param("uid");
            if (!uid.startsWith("mb:")) return ApiServer.err(3, "暂不支持该登录方式");
            User u = UserRoutes.account(s, uid.substring(3), call.param("token"));
            if (u == null) return ApiServer.err(2, "账号或密码错误");
            JsonObject o = UserRoutes.login(s, u);
            o.addProperty("result", "1");
            return o;
        });
        s.route("GetRegisteredMobile", false, call -> {
            User u = s.users.get(call.param("uid"));
            if (u == null || !call.param("token").equals(u.token)) return ApiServer.err(401, "登录已失效，请重新登录");
            JsonObject o = ApiServer.ok();
            o.addProperty("result", u == null || u.phone == null ? "0" : "1");
            if (u != null && u.phone != null) o.addProperty("mobile", u.phone);
            return o;
        });
        s.route("v3/user/phone/info", true, call -> {
            JsonObject o = ApiServer.ok();
            o.addProperty("isOK", call.user.phone == null ? 0 : 1);
            return o;
        });
    }
}
