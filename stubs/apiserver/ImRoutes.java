package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the IM relay that the RongIMClient replacement (stubs/io/rong)
 * talks to. A user connects with the IM token that login hands out (rc_token) and gets a session;
 * a newer session of the same user refuses the older one (code 2). A sent message waits in the
 * target user's queue until that user fetches it. queue and queuePayNotice let the server itself
 * put a message in a user's queue.
 */
public class ImRoutes {
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> queues = new HashMap<>();

    ImRoutes(final ApiServer s) {
        s.route("im/connect", false, call -> {
            User u = user(s, call);
            if (u == null) return ApiServer.err(1, "token incorrect");
            String session = s.newToken();
            sessions.put(u.id, session);
            JsonObject o = ApiServer.ok();
            o.addProperty("userId", u.id);
            o.addProperty("session", session);
            return o;
        });
        s.route("im/send", false, call -> {
            User u = user(s, call);
            JsonObject refused = refuse(u, call);
            if (refused != null) return refused;
            JsonObject o = ApiServer.ok();
            o.addProperty("sentTime", queue(call.param("target"), u.id, call.param("type"), call.param("content")));
            return o;
        });
        s.route("im/fetch", false, call -> {
            User u = user(s, call);
            JsonObject refused = refuse(u, call);
            if (refused != null) return refused;
            JsonArray messages = new JsonArray();
            synchronized (queues) {
                List<JsonObject> queue = queues.remove(u.id);
                if (queue != null) for (JsonObject m : queue) messages.add(m);
            }
            JsonObject o = ApiServer.ok();
            o.add("messages", messages);
            return o;
        });
    }

    /**
     * Puts a message in the user's queue: type is the simple class name of the message content
     * (TextMessage, ImageMessage, VoiceMessage, InformationNotificationMessage) and content the
     * JSON of its fields. Answers the sent time.
     */
    public long queue(String to, String from, String type, String content) {
        JsonObject m = new JsonObject();
        long now = System.currentTimeMillis();
        m.addProperty("from", from);
        m.addProperty("type", type);
        m.addProperty("content", content);
        m.addProperty("sentTime", now);
        synchronized (queues) {
            queues.computeIfAbsent(to, k -> new ArrayList<>()).add(m);
        }
        return now;
    }

    /** Tells the user about a payment: a notice from the system user whose extra carries the pay type. */
    public void queuePayNotice(String to, String text, String payType) {
        JsonObject extra = new JsonObject();
        extra.addProperty("id", "1000000");
        extra.addProperty("name", "系统消息");
        extra.addProperty("pay_type", payType);
        JsonObject content = new JsonObject();
        content.addProperty("message", text);
        content.addProperty("extra", extra.toString());
        queue(to, "1000000", "InformationNotificationMessage", content.toString());
    }

    private static User user(ApiServer s, ApiServer.Call call) {
        String token = call.param("token");
        for (User u : s.users.values()) if (!token.isEmpty() && token.equals(u.rc_token)) return u;
        return null;
    }

    private JsonObject refuse(User u, ApiServer.Call call) {
        if (u == null) return ApiServer.err(1, "token incorrect");
        if (!call.param("session").equals(sessions.get(u.id))) return ApiServer.err(2, "connected elsewhere");
        return null;
    }
}
