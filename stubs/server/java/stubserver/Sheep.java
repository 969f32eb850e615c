// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Sheep: paid sheep (/app/sheep/*, claim orders /app/sheep_order/*), free sheep (/app/fic_sheep/*),
 * trajectories (history_trajectory) and steps (/app/step/sheep, /app/step/fic_sheep). Tables: sheep,
 * fic_sheep, sheep_orders, device_tracks (a day's points [lat, lng, "HH:mm:ss"] per device),
 * step_series (daily steps per sheep from the date "from" on), products (id 9 prices a claim).
 * A claim in progress locks its sheep for LOCK_MS; one free sheep per user. /app/sheep/is_claim is Home's.
 */
final class Sheep {

    static final long LOCK_MS = 15 * 60 * 1000L;
    static final String CLAIM_PRODUCT = "9";

    private Sheep() {
    }

    static void register(ReplacementServer s) {
        s.path("/app/sheep/sheep_list", req -> offered(req, "sheep", "sheepList"));
        s.path("/app/fic_sheep/list", req -> offered(req, "fic_sheep", "sheepList"));
        s.path("/app/sheep/sheep_user_list", req -> owned(req, "sheep", "sheepList"));
        s.path("/app/fic_sheep/claim_list", req -> owned(req, "fic_sheep", "claim_list"));
        s.path("/app/sheep/sheep_is_claim", req -> status(req, "sheep", "0", "1"));
        s.path("/app/fic_sheep/sheep_is_claim", req -> status(req, "fic_sheep", "1", "0"));
        s.path("/app/sheep_order/confirm_sheep", req -> lock(req, "sheep"));
        s.path("/app/fic_sheep/confirm_sheep", req -> lock(req, "fic_sheep"));
        s.path("/app/sheep_order/put_order", Sheep::putOrder);
        s.path("/app/sheep_order/confirm_order", Sheep::confirmOrder);
        s.path("/app/fic_sheep/is_claim", Sheep::hasFree);
        s.path("/app/fic_sheep/fictitious_claim", Sheep::freeClaim);
        s.path("/app/sheep/modify_sheep_info", req -> modify(req, "sheep", "head"));
        s.path("/app/fic_sheep/modify", req -> modify(req, "fic_sheep", "sheep_img"));
        s.path("/app/sheep/history_trajectory", req -> track(req, "sheep"));
        s.path("/app/fic_sheep/history_trajectory", req -> track(req, "fic_sheep"));
        s.path("/app/step/sheep", req -> steps(req, "sheep"));
        s.path("/app/step/fic_sheep", req -> steps(req, "fic_sheep"));
        s.path("/app/sheep_order/claim_order_list", Sheep::claimOrders);
        s.path("/app/sheep_order/is_pay", Sheep::isPay);
        s.path("/app/sheep_order/cancel", Sheep::cancelOrder);
        s.path("/app/sheep_order/delete", Sheep::deleteOrder);
    }

    /** Why this user may not claim the sheep now, or null when they may. */
    private static String refusal(Request req, String table, JSONObject sheep, JSONObject user) {
        if (sheep.optInt("status") != 1 || sheep.optLong("owner_user_id") != 0) {
            return "小羊已被认领";
        }
        if (sheep.optLong("locked_until_ms") > Clock.now() && !sheep.optString("locked_by").equals(user.optString("id"))) {
            return "小羊正在被他人认领";
        }
        if (table.equals("fic_sheep") && req.store().table("fic_sheep").first("owner_user_id", user.opt("id")) != null) {
            return "每位用户只能免费认领一只小羊";
        }
        return null;
    }

    private static JSONObject sheep(Request req, String table) throws Refusal {
        JSONObject sheep = req.store().table(table).get(req.num("sheep_id", -1));
        if (sheep == null) {
            throw new Refusal("小羊不存在");
        }
        return sheep;
    }

    /** The user's own sheep (ownership checked). */
    private static JSONObject mine(Request req, String table, JSONObject user) throws Refusal {
        JSONObject sheep = sheep(req, table);
        if (!sheep.optString("owner_user_id").equals(user.optString("id"))) {
            throw new Refusal("这不是您的小羊");
        }
        return sheep;
    }

    private static JSONObject row(JSONObject s, long createTime, JSONObject owner) throws JSONException {
        return new JSONObject().put("id", s.optInt("id")).put("deviceId", s.optInt("device_id"))
                .put("sheepImg", s.optString("sheep_img")).put("sheepNickname", s.optString("sheep_nickname"))
                .put("gender", s.optInt("gender")).put("sheepBreedsId", s.optInt("sheep_breeds_id"))
                .put("birthDay", s.optString("birth_day_ms")).put("createTime", String.valueOf(createTime))
                .put("deviceLatitude", s.optString("device_latitude")).put("deviceLongitude", s.optString("device_longitude"))
                .put("nickname", owner == null ? "" : owner.optString("nickname"));
    }

    /** {"user_id","token"} → the sheep this user could claim now. */
    private static JSONObject offered(Request req, String table, String key) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store().table(table).rows()) {
            if (refusal(req, table, s, user) == null) {
                list.put(row(s, s.optLong("create_time_ms"), null));
            }
        }
        return new JSONObject().put(key, list);
    }

    /** {"user_id","token"} → the user's sheep; createTime is when it became theirs. */
    private static JSONObject owned(Request req, String table, String key) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONArray list = new JSONArray();
        for (JSONObject s : req.store().table(table).where("owner_user_id", user.opt("id"))) {
            long since = s.optLong("claim_time_ms");
            for (JSONObject o : req.store().table("sheep_orders").where("sheep_id", s.opt("id"))) {
                if (table.equals("sheep") && o.optInt("pay_status") == 1 && o.optString("user_id").equals(user.optString("id"))) {
                    since = Math.max(since, o.optLong("pay_time_ms"));
                }
            }
            list.put(row(s, since, user));
        }
        return new JSONObject().put(key, list);
    }

    /** {"sheep_id"} → status: yes when this user may claim it, else no (the two kinds use opposite values). */
    private static JSONObject status(Request req, String table, String yes, String no) throws Refusal, JSONException {
        JSONObject user = req.user();
        return new JSONObject().put("status", refusal(req, table, sheep(req, table), user) == null ? yes : no);
    }

    /** {"sheep_id"} → holds the sheep for this user while the claim page is open. */
    private static JSONObject lock(Request req, String table) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject sheep = sheep(req, table);
        String why = refusal(req, table, sheep, user);
        if (why != null) {
            throw new Refusal(why);
        }
        sheep.put("locked_by", user.opt("id")).put("locked_until_ms", Clock.now() + LOCK_MS);
        return null;
    }

    /**
     * {"sheep_id","price","address","name","phone","remark"?} → {order_id, order_num}: an unpaid adoption
     * order at product 9's price. Result "2": no such sheep; "3": it can't be claimed now.
     */
    private static JSONObject putOrder(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject sheep = req.store().table("sheep").get(req.num("sheep_id", -1));
        if (sheep == null) {
            throw Refusal.result("2", "认领羊的信息不存在");
        }
        String why = refusal(req, "sheep", sheep, user);
        if (why != null) {
            throw Refusal.result("3", why);
        }
        JSONObject product = req.store().table("products").get(CLAIM_PRODUCT);
        sheep.put("locked_by", user.opt("id")).put("locked_until_ms", Clock.now() + LOCK_MS);
        JSONObject order = req.store().table("sheep_orders").insert(new JSONObject()
                .put("order_num", "S" + req.store().serial()).put("user_id", user.opt("id")).put("sheep_id", sheep.opt("id"))
                .put("price", product.optLong("sale")).put("name", req.str("name")).put("phone", req.str("phone"))
                .put("address", req.str("address")).put("remark", req.str("remark")).put("order_status", 0)
                .put("pay_status", 0).put("pay_type", "").put("pay_time_ms", 0).put("serial_num", "")
                .put("pay_price", 0).put("deleted", 0));
        return new JSONObject().put("order_id", order.optString("id")).put("order_num", order.optString("order_num"));
    }

    /** {"order_id","sheep_id","pay_price","serial_num","pay_type"} → the order is paid and the sheep is the user's. */
    private static JSONObject confirmOrder(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject order = myOrder(req, user);
        if (order.optInt("order_status") != 0 || order.optInt("pay_status") != 0) {
            throw new Refusal("订单当前状态不可支付");
        }
        if (req.has("sheep_id") && !req.str("sheep_id").equals(order.optString("sheep_id"))) {
            throw new Refusal("订单与小羊不符");
        }
        if (Double.parseDouble("0" + req.str("pay_price").replaceAll("[^0-9.]", "")) < order.optDouble("price")) {
            throw new Refusal("支付金额不足");
        }
        JSONObject sheep = req.store().table("sheep").get(order.opt("sheep_id"));
        if (refusal(req, "sheep", sheep, user) != null) {
            throw new Refusal("小羊已被认领，订单失效");
        }
        order.put("order_status", 1).put("pay_status", 1).put("pay_time_ms", Clock.now())
                .put("serial_num", req.str("serial_num")).put("pay_price", req.str("pay_price")).put("pay_type", req.str("pay_type"));
        sheep.put("owner_user_id", user.opt("id")).put("locked_by", 0).put("locked_until_ms", 0);
        return null;
    }

    /** {"user_id","token"} → is_claim "1" when the user has a free sheep. */
    private static JSONObject hasFree(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        return new JSONObject().put("is_claim", req.store().table("fic_sheep").first("owner_user_id", user.opt("id")) == null ? "0" : "1");
    }

    /** {"sheep_id"} → the free sheep is the user's (one per user). */
    private static JSONObject freeClaim(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject sheep = sheep(req, "fic_sheep");
        String why = refusal(req, "fic_sheep", sheep, user);
        if (why != null) {
            throw new Refusal(why);
        }
        sheep.put("owner_user_id", user.opt("id")).put("claim_time_ms", Clock.now()).put("locked_by", 0).put("locked_until_ms", 0);
        return null;
    }

    /** {"sheep_id","nickname",head key?} → renames the user's sheep and sets its picture if one is sent. */
    private static JSONObject modify(Request req, String table, String headKey) throws Refusal, JSONException {
        JSONObject sheep = mine(req, table, req.user());
        String name = req.need("nickname").trim();
        if (name.isEmpty() || name.length() > 20) {
            throw new Refusal("昵称长度应为1到20个字");
        }
        sheep.put("sheep_nickname", name);
        if (req.has(headKey)) {
            sheep.put("sheep_img", req.str(headKey));
        }
        return null;
    }

    /** The asked date ("yyyy-M-d" taken too) as "yyyy-MM-dd"; today when absent. */
    private static String day(Request req) throws Refusal {
        if (!req.has("date")) {
            return Clock.today();
        }
        long ms = Clock.parse(req.str("date"));
        if (ms < 0) {
            throw new Refusal("日期格式错误");
        }
        return Clock.date(ms);
    }

    /** {"device_id","sheep_id","date"?} → history[{deviceLatitude, deviceLongitude, date}] of that day, in time order. */
    private static JSONObject track(Request req, String table) throws Refusal, JSONException {
        JSONObject sheep = mine(req, table, req.user());
        String date = day(req);
        JSONArray history = new JSONArray();
        for (JSONObject t : req.store().table("device_tracks").where("device_id", sheep.opt("device_id"))) {
            JSONArray points = t.optJSONArray("points");
            for (int i = 0; t.optString("date").equals(date) && i < points.length(); i++) {
                JSONArray p = points.getJSONArray(i);
                history.put(new JSONObject().put("deviceLatitude", p.getString(0)).put("deviceLongitude", p.getString(1))
                        .put("date", date + " " + p.getString(2)));
            }
        }
        return new JSONObject().put("history", history);
    }

    /** {"sheep_id","date"} → step (that day) and monthStep (from the 1st of its month to that day). */
    private static JSONObject steps(Request req, String table) throws Refusal, JSONException {
        JSONObject sheep = mine(req, table, req.user());
        String date = day(req);
        long step = 0, month = 0;
        for (JSONObject s : req.store().table("step_series").where("sheep_id", sheep.opt("id"))) {
            if (!s.optString("kind").equals(table.equals("sheep") ? "sheep" : "fic")) {
                continue;
            }
            JSONArray series = s.optJSONArray("steps");
            int last = Clock.daysBetween(s.optString("from"), date);
            int first = last - Integer.parseInt(date.substring(8)) + 1;
            for (int i = Math.max(0, first); i <= last && i < series.length(); i++) {
                month += series.optLong(i);
            }
            step = last >= 0 && last < series.length() ? series.optLong(last) : 0;
        }
        return new JSONObject().put("step", String.valueOf(step)).put("monthStep", String.valueOf(month));
    }

    static final int ORDER_PAGE_SIZE = 10;

    /** The user's adoption order order_id, not deleted. */
    private static JSONObject myOrder(Request req, JSONObject user) throws Refusal {
        JSONObject order = req.store().table("sheep_orders").get(req.need("order_id"));
        if (order == null || !order.optString("user_id").equals(user.optString("id")) || order.optInt("deleted") != 0) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    /** The order's state: 0 wait pay, 1 adopting, 2 expired (a year after payment), 3 cancelled. */
    private static int state(JSONObject order) {
        if (order.optInt("order_status") == 1) {
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(order.optLong("pay_time_ms"));
            end.add(Calendar.YEAR, 1);
            return end.getTimeInMillis() <= Clock.now() ? 2 : 1;
        }
        return order.optInt("order_status");
    }

    /** {"user_id","token","page"} → orderList[{id,sheepImg,orderNum,orderStatus,payStatus,payType,payTime,sheepId,price}], newest first. */
    private static JSONObject claimOrders(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject o : req.store().table("sheep_orders").where("user_id", user.opt("id"))) {
            if (o.optInt("deleted") == 0) {
                mine.add(0, o);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : req.page(mine, ORDER_PAGE_SIZE)) {
            JSONObject sheep = req.store().table("sheep").get(o.opt("sheep_id"));
            list.put(new JSONObject().put("id", o.optString("id")).put("sheepImg", sheep == null ? "" : sheep.optString("sheep_img"))
                    .put("orderNum", o.optString("order_num")).put("orderStatus", String.valueOf(state(o)))
                    .put("payStatus", o.optString("pay_status")).put("payType", o.optString("pay_type"))
                    .put("payTime", String.valueOf(o.optLong("pay_time_ms"))).put("sheepId", o.optString("sheep_id"))
                    .put("price", o.optLong("price")));
        }
        return new JSONObject().put("orderList", list);
    }

    /** {"order_id","sheep_id","order_num"}: an unpaid order may be paid while its sheep is free; the hold is renewed. */
    private static JSONObject isPay(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject order = myOrder(req, user);
        if (state(order) != 0) {
            throw new Refusal("订单当前状态不可支付");
        }
        JSONObject sheep = req.store().table("sheep").get(order.opt("sheep_id"));
        if (sheep == null || refusal(req, "sheep", sheep, user) != null) {
            throw new Refusal("小羊已被认领，订单失效");
        }
        sheep.put("locked_by", user.opt("id")).put("locked_until_ms", Clock.now() + LOCK_MS);
        return null;
    }

    /** {"order_id","sheep_id"}: an unpaid order is cancelled and its sheep's hold let go. */
    private static JSONObject cancelOrder(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject order = myOrder(req, user);
        if (state(order) != 0) {
            throw new Refusal("只有待支付的订单可以取消");
        }
        order.put("order_status", 3).put("pay_status", 2);
        JSONObject sheep = req.store().table("sheep").get(order.opt("sheep_id"));
        if (sheep != null && sheep.optString("locked_by").equals(user.optString("id"))) {
            sheep.put("locked_by", 0).put("locked_until_ms", 0);
        }
        return null;
    }

    /** {"order_id","sheep_id"}: an expired or cancelled order leaves the list. */
    private static JSONObject deleteOrder(Request req) throws Refusal, JSONException {
        JSONObject order = myOrder(req, req.user());
        if (state(order) < 2) {
            throw new Refusal("只有已到期或已取消的订单可以删除");
        }
        order.put("deleted", 1);
        return null;
    }
}
