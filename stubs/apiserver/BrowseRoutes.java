package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the recommended and new users lists, the guide's recommendations,
 * the topics feed with praise, a user's photos and photo posts. Seed users and topics come from
 * browse.json beside it, each seed post with a plain photo stored under the download setting; the
 * posts live in memory, newest first.
 */
class BrowseRoutes {
    static final int PAGE = 10;

    /** A post as the server keeps it; url is a full address or a key under download.base.url. */
    static class Topic {
        String id, uid, content, url;
        int type = 1, status, readNum, praiseNum;
        long created;
        Set<String> praised = ConcurrentHashMap.newKeySet();
    }

    static class Seed {
        List<User> users;
        List<Topic> topics;
    }

    static void register(final ApiServer s) {
        Seed seed = s.seed("browse.json", Seed.class);
        for (User u : seed.users) s.users.put(u.id, u);
        final List<Topic> topics = new CopyOnWriteArrayList<>(seed.topics);
        for (int i = 0; i < topics.size(); i++) {
            topics.get(i).id = String.valueOf(1001 + i);
            topics.get(i).praised = ConcurrentHashMap.newKeySet();
            s.qiniu.files.put(topics.get(i).url, photo(i));
        }
        // One page of users of the other gender, newest first; ?page= picks the page (from 1).
        s.route("home/index", true, call -> {
            List<User> list = others(s, call.user);
            int page = Math.max(1, call.number("page", 1));
            JsonObject o = ApiServer.ok();
            o.add("list", users(s, list.subList(Math.min(list.size(), (page - 1) * PAGE), Math.min(list.size(), page * PAGE))));
            return o;
        });
        s.route("user/recommend", true, call -> {
            List<User> list = others(s, call.user);
            JsonObject o = ApiServer.ok();
            o.add("list", users(s, list.subList(0, Math.min(list.size(), PAGE))));
            return o;
        });
        s.route("topic/recommend", true, call -> list(s, topics, call.user));
        s.route("topic/user/list/", true, call -> {
            JsonArray photos = new JsonArray();
            for (Topic t : topics) if (t.uid.equals(call.rest) && t.type == 1) photos.add(url(t));
            JsonObject o = ApiServer.ok();
            o.add("photos", photos);
            return o;
        });
        s.route("topic/praise/", true, call -> {
            for (Topic t : topics) {
                if (t.id.equals(call.rest)) {
                    if (!t.praised.remove(call.user.id)) t.praised.add(call.user.id);
                    return ApiServer.ok();
                }
            }
            return ApiServer.err(4, "动态不存在");
        });
        s.route("topic/new", true, call -> {
            if (call.param("url").isEmpty()) return ApiServer.err(5, "请选择照片");
            Topic t = new Topic();
            synchronized (topics) {
                t.id = String.valueOf(1001 + topics.size());
                t.uid = call.user.id;
                t.url = call.param("url");
                t.content = call.param("content");
                t.type = call.number("type", 1);
                t.created = System.currentTimeMillis() / 1000;
                topics.add(0, t);
            }
            call.user.topic_num++;
            return ApiServer.ok();
        });
    }

    /** Users of the other gender than the viewer, newest first, leaving out the service accounts. */
    static List<User> others(ApiServer s, User viewer) {
        List<User> list = new ArrayList<>();
        for (User u : s.users.values()) {
            if (u.gender != viewer.gender && Long.parseLong(u.id) >= 2000000) list.add(u);
        }
        list.sort((a, b) -> a.created != b.created ? Integer.compare(b.created, a.created) : b.id.compareTo(a.id));
        return list;
    }

    static JsonArray users(ApiServer s, List<User> list) {
        JsonArray a = new JsonArray();
        for (User u : list) {
            JsonObject o = s.json(u);
            for (String key : new String[]{"token", "rc_token", "phone", "wechat"}) o.remove(key);
            a.add(o);
        }
        return a;
    }

    static JsonObject list(ApiServer s, List<Topic> topics, User viewer) {
        JsonArray a = new JsonArray();
        for (Topic t : topics) {
            User u = s.users.get(t.uid);
            JsonObject o = new JsonObject();
            o.addProperty("id", t.id);
            o.addProperty("uid", t.uid);
            o.addProperty("portrait", u.portrait);
            o.addProperty("name", u.name);
            o.addProperty("age", u.age != null && u.age.matches("\\d+") ? Integer.parseInt(u.age) : 0);
            o.addProperty("height", u.height);
            o.addProperty("created", t.created);
            o.addProperty("content", t.content);
            o.addProperty("url", url(t));
            o.addProperty("type", t.type);
            o.addProperty("status", t.status);
            o.addProperty("readNum", t.readNum);
            o.addProperty("praiseNum", t.praiseNum + t.praised.size());
            o.addProperty("isPraise", t.praised.contains(viewer.id) ? 1 : 0);
            a.add(o);
        }
        JsonObject o = ApiServer.ok();
        o.add("list", a);
        return o;
    }

    /** A plain photo: a checkerboard of two colours that the n-th seed post picks. */
    static byte[] photo(int n) {
        int[] colors = {0xF4A6B8, 0x9FC7E8, 0xA8D8A0, 0xF2D28C, 0xC3B1E1};
        BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 160; x++) img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? colors[n % 5] : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static String url(Topic t) {
        return t.url.contains("://") ? t.url : System.getProperty("download.base.url", "http://downloads.example/") + t.url;
    }
}
