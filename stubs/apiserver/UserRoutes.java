package apiserver;

import com.google.gson.JsonObject;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: register, login, user info and its changes, and the push config.
 */
class UserRoutes {

    static void register(final ApiServer s) {
        s.route("user/register", false, call -> {
            if (call.param("name").isEmpty()) return ApiServer.err(1, "请填写昵称");
            User u = s.newUser();
            u.name = call.param("name");
            u.gender = "0".equals(call.param("gender")) ? 0 : 1;
            u.password = call.param("password").isEmpty() ? s.newToken().substring(0, 16) : call.param("password");
            u.auth_status = u.gender == 0 ? 0 : -1;
            modify(u, call);
            return login(s, u);
        });
        s.route("user/login", false, call -> {
            User u = account(s, call.param("name"), call.param("password"));
            return u == null ? ApiServer.err(2, "账号或密码错误") : login(s, u);
        });
        s.route("user/info/", true, call -> {
            User u = s.users.get(call.rest);
            if (u == null) return ApiServer.err(3, "用户不存在");
            JsonObject o = ApiServer.ok();
            JsonObject info = s.json(u);
            if (u != call.user) {
                info.remove("token");
                info.remove("rc_token");
                if (u.phone_status == 0) info.remove("phone");
                if (u.wechat_status == 0) info.remove("wechat");
            }
            o.add("info", info);
            return o;
        });
        s.route("user/info/modify", true, call -> {
            modify(call.user, call);
            return ApiServer.ok();
        });
        s.route("other/push/config", false, call -> {
            JsonObject o = ApiServer.ok();
            o.addProperty("status", 0);
            o.addProperty("startTime", 0);
            o.addProperty("stopTime", 0);
            o.addProperty("platform", 0);
            o.addProperty("paySupport", 1);
            o.addProperty("vedio", 0);
            return o;
        });
    }

    /** The user whose id or phone is account, when password is theirs; else null. */
    static User account(ApiServer s, String account, String password) {
        for (User u : s.users.values()) {
            if (account.equals(u.id) || account.equals(u.phone)) return u.password != null && u.password.equals(password) ? u : null;
        }
        return null;
    }

    /** Logs the user in with a fresh session token and answers with the profile. */
    static JsonObject login(ApiServer s, User u) {
        u.token = s.newToken();
        if (u.rc_token == null) u.rc_token = "rc" + s.newToken();
        JsonObject o = ApiServer.ok();
        o.add("info", s.json(u));
        o.addProperty("uid", u.id);
        return o;
    }

    /** Takes each profile field the call sends. */
    static void modify(User u, ApiServer.Call call) {
        for (String key : new String[]{"name", "portrait", "background", "age", "city", "work", "salary", "interest", "wechat"}) {
            String v = call.params.get(key);
            if (v == null || v.isEmpty()) continue;
            switch (key) {
                case "name": u.name = v; break;
                case "portrait": u.portrait = v; break;
                case "background": u.background = v; break;
                case "age": u.age = v; break;
                case "city": u.city = v; break;
                case "work": u.work = v; break;
                case "salary": u.salary = v; break;
                case "interest": u.interest = v; break;
                default: u.wechat = v;
            }
        }
        String height = call.param("height").replace("cm", "");
        if (height.matches("\\d+")) u.height = Integer.parseInt(height);
    }
}
