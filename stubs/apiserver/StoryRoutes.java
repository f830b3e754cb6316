package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the story app's theater channels and story lists, the
 * recommendations and banner, reading a story's messages page by page, the square's posts, the
 * share text, the friend groups, the comment notices and notices, and the conversation targets'
 * info. Seed stories, channels, posts and notices come from stories.json beside it; each user's
 * friend groups and notices live in memory.
 */
public class StoryRoutes {
    static class Story {
        String storyid, title, intro, channel, type, storygroupid;
        List<String[]> lines;
    }

    static class Topic {
        String title;
        int comments, favors, time;
    }

    static class Seed {
        JsonArray channels, selfplay;
        List<Story> stories;
        List<Topic> topics;
        JsonObject share;
        List<String> comments, notices;
    }

    final Seed seed;
    /** Friend groups per user id: group id and name, and the member ids. */
    final Map<String, List<Object[]>> groups = new ConcurrentHashMap<>();
    /** The square's comment notices and the notices per user id, newest first. */
    final Map<String, JsonArray> comments = new ConcurrentHashMap<>(), notices = new ConcurrentHashMap<>();

    StoryRoutes(final ApiServer s) {
        seed = s.seed("stories.json", Seed.class);
        s.route("v3/drama/typeShow", false, call -> {
            JsonArray types = new JsonArray();
            types.add(showType("剧集", seed.channels));
            types.add(showType("自戏", seed.selfplay));
            JsonObject o = result("200");
            o.add("showtype", types);
            return o;
        });
        s.route("v2/home/banner", false, call -> {
            JsonArray list = new JsonArray();
            for (Story st : seed.stories) {
                JsonObject b = new JsonObject();
                b.addProperty("storyid", st.storyid);
                b.addProperty("banner_title", st.title);
                list.add(b);
            }
            JsonObject o = result("1");
            o.add("bannaers", list);
            o.add("notice", new JsonObject());
            return o;
        });
        s.route("v3/home/recommand", false, call -> {
            JsonObject o = result("200");
            JsonArray sections = new JsonArray();
            sections.add(section("热门推荐", "1", stories(null, "1")));
            sections.add(section("互动剧情", "2", stories(null, "2")));
            o.add("selectedcontents", sections);
            return o;
        });
        s.route("v3/drama/list", false, call -> {
            JsonObject o = result("200");
            JsonArray sections = new JsonArray();
            sections.add(section("", call.param("type"), stories(call.param("type"), null)));
            o.add("selectedcontents", sections);
            return o;
        });
        // Messages after frommsgid, at most count of them; msgid is the story id times 100 plus
        // the line's number.
        s.route("v3/drama/read", false, call -> {
            Story st = story(call.param("dramaId"));
            if (st == null) return ApiServer.err(1, "剧集不存在");
            int from = call.number("frommsgid", 0), count = call.number("count", 10);
            JsonArray list = new JsonArray();
            for (int i = 0; i < st.lines.size() && list.size() < count; i++) {
                int id = Integer.parseInt(st.storyid) * 100 + i + 1;
                if (id <= from) continue;
                JsonObject m = new JsonObject();
                m.addProperty("msgid", String.valueOf(id));
                m.addProperty("name", st.lines.get(i)[0]);
                m.addProperty("content", st.lines.get(i)[1]);
                list.add(m);
            }
            JsonObject o = result("1");
            o.addProperty("totalcontens", String.valueOf(st.lines.size()));
            o.add("contentlist", list);
            return o;
        });
        s.route("v3/square/list", false, call -> {
            List<Topic> list = new ArrayList<>(seed.topics);
            String order = call.param("order");
            list.sort(Comparator.comparingInt((Topic t) -> "comment".equals(order) ? t.comments : "favor".equals(order) ? t.favors : t.time).reversed());
            JsonObject o = result("200");
            o.add("topics", s.gson.toJsonTree(list));
            return o;
        });
        s.route("v2/share/text", false, call -> {
            JsonObject o = ApiServer.ok();
            o.add("result", seed.share);
            return o;
        });
        s.route("v3/user/friend/list", true, call -> {
            JsonArray list = new JsonArray();
            for (Object[] g : groups(s, call.user)) {
                JsonObject group = new JsonObject();
                group.addProperty("groupid", (String) g[0]);
                group.addProperty("groupname", (String) g[1]);
                JsonArray members = new JsonArray();
                for (Object id : (List<?>) g[2]) {
                    User u = s.users.get(id);
                    JsonObject f = new JsonObject();
                    f.addProperty("userid", u.id);
                    f.addProperty("gender", String.valueOf(u.gender));
                    f.addProperty("portrait", u.portrait);
                    f.addProperty("markname", "");
                    f.addProperty("realname", u.name);
                    members.add(f);
                }
                group.add("groupmembers", members);
                list.add(group);
            }
            JsonObject o = result("1");
            o.add("friendgroups", list);
            return o;
        });
        s.route("v3/square/notice", true, call -> list(comments.computeIfAbsent(call.user.id, id -> seedNotices(seed.comments))));
        s.route("v3/notice/list", true, call -> list(notices.computeIfAbsent(call.user.id, id -> seedNotices(seed.notices))));
        // A private target is a user, a group target the cast group of a story.
        s.route("v3/dialogue/info", false, call -> {
            JsonObject t = new JsonObject();
            t.addProperty("id", call.param("targets"));
            User u = s.users.get(call.param("targets"));
            if ("private".equals(call.param("type")) && u != null) {
                t.addProperty("name", u.name);
                t.addProperty("relation", "friend");
            } else {
                for (Story st : seed.stories) {
                    if (st.storygroupid.equals(call.param("targets"))) t.addProperty("name", st.title);
                }
                if (!t.has("name")) return ApiServer.err(1, "对象不存在");
                t.addProperty("relation", "drama");
            }
            JsonObject o = result("1");
            JsonArray targets = new JsonArray();
            targets.add(t);
            o.add("targets", targets);
            return o;
        });
    }

    /** The user's groups, made on first use: their friends (the other users who can log in) and an empty one. */
    List<Object[]> groups(ApiServer s, User me) {
        return groups.computeIfAbsent(me.id, id -> {
            List<String> friends = new ArrayList<>();
            for (User u : s.users.values()) {
                if (u != me && u.password != null) friends.add(u.id);
            }
            friends.sort(null); // the seeded users first, then the registered ones as they came
            List<Object[]> list = new ArrayList<>();
            list.add(new Object[]{"0", "我的好友", friends});
            list.add(new Object[]{"1", "剧组伙伴", new ArrayList<String>()});
            return list;
        });
    }

    /** Seed notices for a new user, an hour apart, the first one an hour old. */
    static JsonArray seedNotices(List<String> texts) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < texts.size(); i++) {
            JsonObject n = new JsonObject();
            n.addProperty("id", String.valueOf(i + 1));
            n.addProperty("content", texts.get(i));
            n.addProperty("time", System.currentTimeMillis() - (i + 1) * 3600000L);
            list.add(n);
        }
        return list;
    }

    static JsonObject list(JsonArray items) {
        JsonObject o = result("1");
        o.add("list", items);
        return o;
    }

    static JsonObject result(String result) {
        JsonObject o = ApiServer.ok();
        o.addProperty("result", result);
        return o;
    }

    static JsonObject showType(String name, JsonArray nodes) {
        JsonObject t = new JsonObject();
        t.addProperty("name", name);
        t.add("nodes", nodes);
        return t;
    }

    Story story(String id) {
        for (Story st : seed.stories) if (st.storyid.equals(id)) return st;
        return null;
    }

    /** The stories of a channel and/or type; null matches any. */
    JsonArray stories(String channel, String type) {
        JsonArray list = new JsonArray();
        for (Story st : seed.stories) {
            if ((channel == null || channel.equals(st.channel)) && (type == null || type.equals(st.type))) {
                JsonObject o = new JsonObject();
                for (String[] f : new String[][]{{"storyid", st.storyid}, {"title", st.title}, {"intro", st.intro}, {"type", st.type}, {"storygroupid", st.storygroupid}}) {
                    o.addProperty(f[0], f[1]);
                }
                list.add(o);
            }
        }
        return list;
    }

    static JsonObject section(String title, String type, JsonElement storys) {
        JsonObject o = new JsonObject();
        o.addProperty("selectedtypetitle", title);
        o.addProperty("selectedtype", type);
        o.add("storys", storys);
        return o;
    }
}
