package apiserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the SMS code (user/send/msg; no SMS leaves this machine, the code
 * is kept and written to the log) and the password reset with it (user/reset/pwd).
 */
class ShellRoutes {
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    ShellRoutes(final ApiServer s) {
        s.route("user/send/msg", false, call -> {
            String phone = call.param("phone");
            if (!phone.matches("\\d{11}")) return ApiServer.err(1, "请输入正确手机号");
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(phone, code);
            s.log("sms code " + code + " to " + phone);
            return ApiServer.ok();
        });
        s.route("user/reset/pwd", false, call -> {
            String phone = call.param("phone");
            if (!codeMatches(phone, call.param("code"))) return ApiServer.err(2, "验证码错误");
            if (call.param("password").length() < 6) return ApiServer.err(3, "密码至少6位");
            for (User u : s.users.values()) {
                if (phone.equals(u.phone)) {
                    u.password = call.param("password");
                    codes.remove(phone);
                    return ApiServer.ok();
                }
            }
            return ApiServer.err(4, "该手机号未绑定账号");
        });
    }

    /** True when code is the last one sent to phone. */
    boolean codeMatches(String phone, String code) {
        return !code.isEmpty() && code.equals(codes.get(phone));
    }
}
