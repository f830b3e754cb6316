package apiserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import apiserver.ApiServer.User;

/**
 * Part of the API replacement: the shops' orders and their results, and the red packets. Billing
 * is the unpaid stand-in, so nothing here ever marks an order paid.
 */
public class PayRoutes {
    /** Prices in yuan of the products "1" to "6". */
    private static final int[] PRICES = {0, 298, 100, 78, 100, 68, 298};

    public static class Order {
        public String id, uid, type, payType;
        public boolean paid;
    }

    /** A user's red packets, in fen: the balance, today's draws and the draws left today. */
    public static class Packet {
        public long day = -1;
        public int money, today, count;
    }

    public final Map<String, Order> orders = new ConcurrentHashMap<>();
    public final Map<String, Packet> packets = new ConcurrentHashMap<>();
    private int nextOrder = 1;

    PayRoutes(final ApiServer s) {
        s.route("commodity/pay", true, call -> order(s, call, false));
        s.route("commodity/pay_v2", true, call -> order(s, call, true));
        s.route("pay/result/", true, call -> {
            Order o = orders.get(call.rest);
            if (o == null || !o.uid.equals(call.user.id)) return ApiServer.err(5, "订单不存在");
            JsonObject r = ApiServer.ok();
            r.addProperty("order", o.id);
            r.addProperty("status", o.paid ? 1 : 0);
            return r;
        });
        s.route("user/red-packet", true, call -> {
            Packet p = packet(call.user);
            if ("POST".equals(call.method)) {
                int fen;
                try {
                    fen = Math.round(Float.parseFloat(call.param("money")) * 100);
                } catch (NumberFormatException e) {
                    return ApiServer.err(1, "金额有误");
                }
                if (fen <= 0) return ApiServer.err(1, "金额有误");
                if (p.count <= 0) return ApiServer.err(6, "今日抽奖次数已用光，请明天再来");
                p.count--;
                p.money += fen;
                p.today += fen;
            }
            JsonObject r = ApiServer.ok();
            r.addProperty("money", p.money / 100f);
            r.addProperty("today", p.today / 100f);
            r.addProperty("count", p.count);
            return r;
        });
    }

    /** A new unpaid order: the pay SDK's order string, or with h5 the url of its payment page. */
    private synchronized JsonObject order(ApiServer s, ApiServer.Call call, boolean h5) {
        int type = call.param("type").matches("[1-6]") ? Integer.parseInt(call.param("type")) : 0;
        if (type == 0) return ApiServer.err(4, "商品不存在");
        Order o = new Order();
        o.id = System.currentTimeMillis() / 1000 + "" + nextOrder++;
        o.uid = call.user.id;
        o.type = call.param("type");
        o.payType = call.param("pay_type");
        orders.put(o.id, o);
        JsonObject r = ApiServer.ok();
        r.addProperty("order", o.id);
        r.addProperty("data", h5 ? s.baseUrl() + "pay/result/" + o.id
                : "order=" + o.id + "&type=" + type + "&price=" + PRICES[type] + "&pay_type=" + o.payType);
        return r;
    }

    /** The user's packets; a new day gives 6 draws to a VIP and 3 to others. */
    private synchronized Packet packet(User u) {
        Packet p = packets.get(u.id);
        if (p == null) packets.put(u.id, p = new Packet());
        long day = LocalDate.now().toEpochDay();
        if (p.day != day) {
            p.day = day;
            p.today = 0;
            p.count = vip(u) ? 6 : 3;
        }
        return p;
    }

    /** The app's VIP rule: a man by his VIP level or expiry, anyone else by the verification. */
    static boolean vip(User u) {
        if (u.gender == 1) return u.vip_level == 999 || u.vip_expire_time > System.currentTimeMillis() / 1000;
        return u.auth_status == 1;
    }
}
