// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Shop, cart and orders: User.GetGoods, User.GetGood, User.PutCart, User.GetCart, User.EditCart (both
 * paths), User.PutOrder, User.putOrderOne, User.ConfirmOrder, User.GetOrder, User.CancelOrder,
 * User.DeleteOrder, User.confirmDelivery, /app/order/get_orders, /app/product/num, /app/product/nums,
 * favourites (/app/collection/add, User.GetFavorite, User.DelFavorite), reviews (/app/pro_com/*),
 * shares (/app/pro_share/*), coupons (/app/coupon/list, /app/coupon/use), and the shop's one admin
 * path /admin/ship (ships a paid order: order_status 2 with express code and name). Tables: products,
 * product_images, cart_items, orders, order_items, favorites, product_comments, product_shares, coupons.
 * The order page also reads the address book here (User.GetAddr, table addresses; Me changes it).
 */
final class Shop {

    static final int COMMENT_PAGE_SIZE = 10;
    static final int COUPON_PAGE_SIZE = 10;
    /** Orders under this many yuan pay this much freight, as the order page shows. */
    static final int FREE_FREIGHT = 199;
    static final int FREIGHT = 20;
    private static final String[] ADDRESS_KEYS = {"recipients", "mobile", "province", "city", "county", "detail"};

    private Shop() {
    }

    static void register(ReplacementServer s) {
        s.service("User.GetGoods", Shop::getGoods);
        s.service("User.GetGood", Shop::good);
        s.path("/app/pro_com/pro_com_list", Shop::comments);
        s.path("/app/pro_share/is_share", Shop::isShare);
        s.path("/app/pro_share/share", Shop::share);
        s.path("/app/collection/add", Shop::favourite);
        s.service("User.PutCart", Shop::putCart);
        s.service("User.GetCart", Shop::getCart);
        s.service("User.EditCart", Shop::editCart);
        s.path("/app/product/num", Shop::stock);
        s.path("/app/product/nums", Shop::stocks);
        s.service("User.GetAddr", Shop::addresses);
        s.path("/app/coupon/list", Shop::coupons);
        s.path("/app/coupon/use", Shop::useCoupon);
        s.service("User.PutOrder", Shop::putOrder);
        s.service("User.putOrderOne", Shop::putOrderOne);
        s.service("User.ConfirmOrder", Shop::confirmOrder);
        s.path("/app/order/get_orders", Shop::orders);
        s.service("User.GetOrder", Shop::getOrder);
        s.service("User.CancelOrder", Shop::cancelOrder);
        s.service("User.DeleteOrder", Shop::deleteOrder);
        s.service("User.confirmDelivery", Shop::confirmDelivery);
        s.path("/admin/ship", Shop::ship);
        s.path("/app/pro_com/publishs", Shop::review);
    }

    /**
     * {"curr", "like"?, "o"?, "ob"?: "ASC"|"DESC"} → goods: the shown products whose title holds "like",
     * ordered on "o" (sale, the price, unless "count") when "ob" is given. The app never pages
     * ("curr" stays 0), so every match comes back.
     */
    private static JSONObject getGoods(Request req) throws Refusal, JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : req.store().table("products").where("is_show", "1")) {
            if (p.optString("products").contains(req.str("like").trim())) {
                found.add(p);
            }
        }
        if (req.has("ob")) {
            final String key = "count".equals(req.str("o")) ? "count" : "sale";
            Comparator<JSONObject> order = Comparator.comparingDouble((JSONObject p) -> p.optDouble(key));
            found.sort("DESC".equalsIgnoreCase(req.str("ob")) ? order.reversed() : order);
        }
        JSONArray goods = new JSONArray();
        for (JSONObject p : found) {
            goods.put(Table.pick(p, "id", "products", "intro", "sale", "count", "origin", "image", "unit", "is_show"));
        }
        return new JSONObject().put("goods", goods);
    }

    private static JSONObject product(Request req, Object pid) throws Refusal {
        JSONObject p = req.store().table("products").get(pid);
        if (p == null) {
            throw new Refusal("商品不存在");
        }
        return p;
    }

    /** {"pid","uid"?,"token"?} → good{id,products,intro,sale,count,origin,number,fav,images[{image}],unit}. */
    private static JSONObject good(Request req) throws Refusal, JSONException {
        JSONObject p = product(req, req.need("pid"));
        JSONObject user = req.userIfAny();
        List<JSONObject> pics = req.store().table("product_images").where("pid", p.opt("id"));
        pics.sort((a, b) -> a.optInt("sort") - b.optInt("sort"));
        JSONArray images = new JSONArray();
        for (JSONObject pic : pics) {
            images.put(new JSONObject().put("image", pic.optString("image")));
        }
        if (images.length() == 0) {
            images.put(new JSONObject().put("image", p.optString("image")));
        }
        JSONObject good = Table.pick(p, "id", "products", "intro", "price", "sale", "count", "origin", "number", "unit");
        good.put("fav", user != null && favRow(req, user, p) != null ? 1 : 0);
        return new JSONObject().put("good", good.put("images", images));
    }

    private static JSONObject favRow(Request req, JSONObject user, JSONObject p) {
        for (JSONObject f : req.store().table("favorites").where("uid", user.opt("id"))) {
            if (f.optString("pid").equals(p.optString("id"))) {
                return f;
            }
        }
        return null;
    }

    /** {"pid","page"} → a page of the product's reviews, newest first, with their authors. */
    private static JSONObject comments(Request req) throws Refusal, JSONException {
        List<JSONObject> all = req.store().table("product_comments").where("product_id", product(req, req.need("pid")).opt("id"));
        all.sort((a, b) -> b.optString("created").compareTo(a.optString("created")));
        JSONArray list = new JSONArray();
        for (JSONObject c : req.page(all, COMMENT_PAGE_SIZE)) {
            JSONObject author = req.store().table("users").get(c.opt("user_id"));
            list.put(new JSONObject().put("id", c.optString("id")).put("userId", c.optString("user_id"))
                    .put("productId", c.optString("product_id")).put("content", c.optString("content"))
                    .put("nickname", author == null ? "" : author.optString("nickname"))
                    .put("avator", author == null ? "" : author.optString("avator")));
        }
        return new JSONObject().put("total", String.valueOf(all.size()))
                .put("totalPages", String.valueOf(Request.totalPages(all.size(), COMMENT_PAGE_SIZE)))
                .put("pageSize", String.valueOf(COMMENT_PAGE_SIZE)).put("commentList", list);
    }

    /** {"user_id","pid","token"} → is_share "1" with the first share's time (epoch ms), or "0". */
    private static JSONObject isShare(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject p = product(req, req.need("pid"));
        for (JSONObject s : req.store().table("product_shares").where("user_id", user.opt("id"))) {
            if (s.optString("pid").equals(p.optString("id"))) {
                return new JSONObject().put("is_share", "1").put("time", s.optString("time"));
            }
        }
        return new JSONObject().put("is_share", "0").put("time", "");
    }

    /** {"user_id","pid","token"} → records the share; time = now (epoch ms). */
    private static JSONObject share(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject p = product(req, req.need("pid"));
        String time = String.valueOf(Clock.now());
        req.store().table("product_shares").insert(new JSONObject().put("user_id", user.opt("id")).put("pid", p.opt("id")).put("time", time));
        return new JSONObject().put("time", time);
    }

    /** {"user_id","token","pr_id"} → the product joins the user's favourites (once). */
    private static JSONObject favourite(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject p = product(req, req.need("pr_id"));
        if (favRow(req, user, p) != null) {
            throw new Refusal("已收藏");
        }
        String now = Clock.time(Clock.now());
        req.store().table("favorites").insert(new JSONObject().put("uid", user.opt("id")).put("pid", p.opt("id"))
                .put("created", now).put("modified", now));
        return new JSONObject();
    }

    /** The user's cart row cid, not yet ordered. */
    private static JSONObject cartRow(Request req, JSONObject user, Object cid) throws Refusal {
        JSONObject row = req.store().table("cart_items").get(cid);
        if (row == null || !row.optString("uid").equals(user.optString("id")) || !row.optString("order_id").isEmpty()) {
            throw new Refusal("购物车中没有该商品");
        }
        return row;
    }

    /** {"uid","token","pid","number"} → cid; the number adds to the product's row if there is one. */
    private static JSONObject putCart(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject p = product(req, req.need("pid"));
        long number = req.num("number", 0);
        if (number < 1) {
            throw new Refusal("购买数量有误");
        }
        for (JSONObject row : req.store().table("cart_items").where("uid", user.opt("id"))) {
            if (row.optString("pid").equals(p.optString("id")) && row.optString("order_id").isEmpty()) {
                row.put("buynumber", row.optLong("buynumber") + number);
                return new JSONObject().put("cid", row.optString("id"));
            }
        }
        JSONObject row = req.store().table("cart_items").insert(new JSONObject().put("uid", user.opt("id")).put("pid", p.opt("id"))
                .put("buynumber", number).put("order_id", "").put("created", Clock.time(Clock.now())));
        return new JSONObject().put("cid", row.optString("id"));
    }

    /** {"uid","token"} → cart[{id (product id),uid,pr_id,order_id,number (stock),products,intro,sale,buynumber,image,cid}]. */
    private static JSONObject getCart(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONArray cart = new JSONArray();
        for (JSONObject row : req.store().table("cart_items").where("uid", user.opt("id"))) {
            JSONObject p = req.store().table("products").get(row.opt("pid"));
            if (p != null && row.optString("order_id").isEmpty()) {
                cart.put(Table.pick(p, "id", "number", "products", "intro", "sale", "image")
                        .put("uid", user.optString("id")).put("pr_id", p.optString("id")).put("order_id", "")
                        .put("buynumber", row.optLong("buynumber")).put("cid", row.optString("id")));
            }
        }
        return new JSONObject().put("cart", cart);
    }

    /** {"uid","token","cid","number"}: number 0 deletes the row, any other sets its quantity. */
    private static JSONObject editCart(Request req) throws Refusal, JSONException {
        JSONObject row = cartRow(req, req.user(), req.need("cid"));
        long number = req.num("number", -1);
        if (number < 0) {
            throw new Refusal("购买数量有误");
        } else if (number == 0) {
            req.store().table("cart_items").remove(row);
        } else {
            row.put("buynumber", number);
        }
        return new JSONObject();
    }

    /** {"pid"} → num, the product's stock. */
    private static JSONObject stock(Request req) throws Refusal, JSONException {
        return new JSONObject().put("num", product(req, req.need("pid")).optLong("number"));
    }

    /** {"pids":"1,3"} → {"1":stock,"3":stock}. */
    private static JSONObject stocks(Request req) throws Refusal, JSONException {
        JSONArray pids = req.list("pids");
        if (pids.length() == 0) {
            throw new Refusal("请选择要购买的商品");
        }
        JSONObject data = new JSONObject();
        for (int i = 0; i < pids.length(); i++) {
            data.put(pids.getString(i), product(req, pids.getString(i)).optLong("number"));
        }
        return data;
    }

    /** {"uid","token"} → address[{id,recipients,mobile,province,city,county,detail,zipcode,country,created,modified,isDefault}]. */
    private static JSONObject addresses(Request req) throws Refusal, JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject a : req.store().table("addresses").where("uid", req.user().opt("id"))) {
            list.put(Table.pick(a, "id", "recipients", "mobile", "province", "city", "county", "detail", "zipcode",
                    "country", "created", "modified", "isDefault"));
        }
        return new JSONObject().put("address", list);
    }

    /** {"user_id","page"} (no token) → a page of the user's coupons. */
    private static JSONObject coupons(Request req) throws Refusal, JSONException {
        List<JSONObject> all = req.store().table("coupons").where("user_id", req.need("user_id"));
        JSONArray list = new JSONArray();
        for (JSONObject c : req.page(all, COUPON_PAGE_SIZE)) {
            list.put(new JSONObject().put("id", c.optString("id")).put("type", c.optString("type"))
                    .put("userId", c.optString("user_id")).put("products", c.optString("products"))
                    .put("isUsed", c.optString("is_used")).put("fullPrice", c.optString("full_price"))
                    .put("price", c.optString("price")).put("productId", c.optString("product_id"))
                    .put("overdueTime", c.optString("overdue_time_ms")));
        }
        return new JSONObject().put("total", String.valueOf(all.size()))
                .put("totalPages", String.valueOf(Request.totalPages(all.size(), COUPON_PAGE_SIZE)))
                .put("pageSize", String.valueOf(COUPON_PAGE_SIZE)).put("couponList", list);
    }

    /** {"user_id","token","coupon_id"}: the user's unused, unexpired coupon becomes used. */
    private static JSONObject useCoupon(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject c = req.store().table("coupons").get(req.need("coupon_id"));
        if (c == null || !c.optString("user_id").equals(user.optString("id"))) {
            throw new Refusal("优惠券不存在");
        } else if ("1".equals(c.optString("is_used"))) {
            throw new Refusal("优惠券已使用");
        } else if (c.optLong("overdue_time_ms") < Clock.now()) {
            throw new Refusal("优惠券已过期");
        }
        c.put("is_used", "1");
        return new JSONObject();
    }

    /** {"uid","token","cid":[..],"aid","amount","remark"} → oid and state 1; the rows leave the cart. */
    private static JSONObject putOrder(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONArray cids = req.list("cid");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < cids.length(); i++) {
            rows.add(cartRow(req, user, cids.getString(i)));
        }
        String oid = order(req, user, rows);
        for (JSONObject row : rows) {
            row.put("order_id", oid);
        }
        return new JSONObject().put("oid", oid).put("state", 1);
    }

    /** {"uid","token","pid","buynum","aid","amount","remark"} → oid and state 1 (buy now, no cart). */
    private static JSONObject putOrderOne(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject item = new JSONObject().put("pid", product(req, req.need("pid")).opt("id")).put("buynumber", req.num("buynum", 0));
        List<JSONObject> items = new ArrayList<JSONObject>();
        items.add(item);
        return new JSONObject().put("oid", order(req, user, items)).put("state", 1);
    }

    /**
     * Makes an unpaid order of the items ({pid, buynumber}) to the user's address aid, with the goods
     * at their sale price plus freight under FREE_FREIGHT; takes the numbers from stock.
     */
    private static String order(Request req, JSONObject user, List<JSONObject> items) throws Refusal, JSONException {
        JSONObject address = req.store().table("addresses").get(req.str("aid"));
        if (address == null || !address.optString("uid").equals(user.optString("id"))) {
            throw new Refusal("请填写收货地址");
        } else if (items.isEmpty()) {
            throw new Refusal("请选择要购买的商品");
        }
        long goods = 0;
        for (JSONObject item : items) {
            JSONObject p = product(req, item.opt("pid"));
            long n = item.optLong("buynumber");
            if (n < 1) {
                throw new Refusal("购买数量有误");
            } else if (n > p.optLong("number")) {
                throw new Refusal(p.optString("products") + "库存不足");
            }
            goods += n * p.optLong("sale");
        }
        String oid = req.store().serial();
        JSONObject order = Table.pick(address, ADDRESS_KEYS).put("id", oid).put("uid", user.opt("id")).put("aid", address.opt("id"))
                .put("amount", goods + (goods < FREE_FREIGHT ? FREIGHT : 0)).put("remark", req.str("remark"))
                .put("pay_status", 0).put("order_status", 0).put("pay_type", "").put("paid_amount", 0).put("coupon_id", 0)
                .put("express_code", "").put("express_name", "").put("created", Clock.time(Clock.now())).put("paid_at", 0).put("deleted", 0);
        req.store().table("orders").insert(order);
        for (JSONObject item : items) {
            JSONObject p = product(req, item.opt("pid"));
            p.put("number", p.optLong("number") - item.optLong("buynumber"));
            req.store().table("order_items").insert(Table.pick(p, "products", "image", "sale").put("oid", oid)
                    .put("pid", p.opt("id")).put("buy_number", item.optLong("buynumber")));
        }
        return oid;
    }

    /** {"uid","token","oid","pay_status":"1","pay_type","amount"}: the user's unpaid order becomes paid, to be sent. */
    private static JSONObject confirmOrder(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        JSONObject order = myOrder(req, user, req.need("oid"));
        if (order.optInt("pay_status") == 1) {
            throw new Refusal("订单已支付");
        } else if (order.optInt("pay_status") != 0) {
            throw new Refusal("订单已取消");
        }
        order.put("pay_status", 1).put("order_status", 1).put("pay_type", req.str("pay_type"))
                .put("paid_amount", req.num("amount", 0)).put("paid_at", Clock.now());
        return new JSONObject().put("state", 1);
    }

    static final int ORDER_PAGE_SIZE = 10;

    /** The order oid, when it is the user's and not deleted. */
    private static JSONObject myOrder(Request req, JSONObject user, String oid) throws Refusal {
        JSONObject order = req.store().table("orders").get(oid);
        if (order == null || !order.optString("uid").equals(user.optString("id")) || order.optInt("deleted") == 1) {
            throw new Refusal("订单不存在");
        }
        return order;
    }

    private static boolean unpaid(JSONObject order) {
        return order.optInt("pay_status") == 0;
    }

    /** Paid with this order status: 1 wait send, 2 shipped, 3 received. */
    private static boolean paidAt(JSONObject order, int orderStatus) {
        return order.optInt("pay_status") == 1 && order.optInt("order_status") == orderStatus;
    }

    /**
     * {"user_id","token","page","type"?} → orders[{id,amount,payStatus,payType,orderStatus,productList[{id (pid),
     * image,payNumber,products,price,sale}]}]: a page of the user's orders, newest first; type 0 the unpaid ones,
     * 1/2/3 the paid ones waiting to be sent, shipped, received; no type, all but the deleted.
     */
    private static JSONObject orders(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        int type = (int) req.num("type", -1);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : req.store().table("orders").where("uid", user.opt("id"))) {
            if (o.optInt("deleted") == 0 && (type < 0 || (type == 0 ? unpaid(o) : paidAt(o, type)))) {
                found.add(o);
            }
        }
        found.sort((a, b) -> (b.optString("created") + b.optString("id")).compareTo(a.optString("created") + a.optString("id")));
        JSONArray orders = new JSONArray();
        for (JSONObject o : req.page(found, ORDER_PAGE_SIZE)) {
            JSONArray products = new JSONArray();
            for (JSONObject item : req.store().table("order_items").where("oid", o.optString("id"))) {
                JSONObject p = req.store().table("products").get(item.opt("pid"));
                products.put(new JSONObject().put("id", item.optString("pid")).put("image", item.optString("image"))
                        .put("payNumber", item.optLong("buy_number")).put("products", item.optString("products"))
                        .put("price", p == null ? item.optLong("sale") : p.optLong("price")).put("sale", item.optLong("sale")));
            }
            orders.put(new JSONObject().put("id", o.optString("id")).put("amount", o.optLong("amount"))
                    .put("payStatus", o.optString("pay_status")).put("payType", o.optString("pay_type"))
                    .put("orderStatus", o.optString("order_status")).put("productList", products));
        }
        return new JSONObject().put("orders", orders);
    }

    /** {"uid","token","oid"} → order{id,remark,pay_status,order_status,created,express_code,express_name,amount,good[],addr{}}. */
    private static JSONObject getOrder(Request req) throws Refusal, JSONException {
        JSONObject o = myOrder(req, req.user(), req.need("oid"));
        JSONArray good = new JSONArray();
        for (JSONObject item : req.store().table("order_items").where("oid", o.optString("id"))) {
            good.put(new JSONObject().put("products", item.optString("products")).put("sale", String.valueOf(item.optLong("sale")))
                    .put("images", new JSONObject().put("image", item.optString("image"))).put("buyNumber", item.optLong("buy_number")));
        }
        JSONObject order = Table.pick(o, "id", "remark", "pay_status", "order_status", "created", "express_code", "express_name", "amount");
        return new JSONObject().put("order", order.put("good", good).put("addr", Table.pick(o, ADDRESS_KEYS)));
    }

    /** {"uid","token","oid"}: an unpaid order is cancelled (pay_status 2) and its goods go back to stock. */
    private static JSONObject cancelOrder(Request req) throws Refusal, JSONException {
        JSONObject o = myOrder(req, req.user(), req.need("oid"));
        if (!unpaid(o)) {
            throw new Refusal("只有待付款的订单可以取消");
        }
        o.put("pay_status", 2);
        for (JSONObject item : req.store().table("order_items").where("oid", o.optString("id"))) {
            JSONObject p = req.store().table("products").get(item.opt("pid"));
            if (p != null) {
                p.put("number", p.optLong("number") + item.optLong("buy_number"));
            }
        }
        return new JSONObject();
    }

    /** {"uid","token","oid"}: a received or cancelled order leaves the user's lists. */
    private static JSONObject deleteOrder(Request req) throws Refusal, JSONException {
        JSONObject o = myOrder(req, req.user(), req.need("oid"));
        if (!paidAt(o, 3) && o.optInt("pay_status") != 2) {
            throw new Refusal("只有已完成或已取消的订单可以删除");
        }
        o.put("deleted", 1);
        return new JSONObject();
    }

    /** {"uid","token","oid"}: a shipped order is received. */
    private static JSONObject confirmDelivery(Request req) throws Refusal, JSONException {
        JSONObject o = myOrder(req, req.user(), req.need("oid"));
        if (!paidAt(o, 2)) {
            throw new Refusal("订单尚未发货");
        }
        o.put("order_status", 3);
        return new JSONObject();
    }

    /** The shop's act, never the app's: {"oid","express_name","express_code"} ships a paid order waiting to be sent. */
    private static JSONObject ship(Request req) throws Refusal, JSONException {
        JSONObject o = req.store().table("orders").get(req.need("oid"));
        if (o == null || o.optInt("deleted") == 1) {
            throw new Refusal("订单不存在");
        } else if (!paidAt(o, 1)) {
            throw new Refusal("订单不在待发货状态");
        }
        o.put("order_status", 2).put("express_name", req.need("express_name")).put("express_code", req.need("express_code"));
        return new JSONObject();
    }

    /** {"user_id","token","oid","pid","content"}: one review of each product of the user's received order. */
    private static JSONObject review(Request req) throws Refusal, JSONException {
        JSONObject user = req.user();
        String content = req.str("content").trim();
        if (content.isEmpty()) {
            throw new Refusal("评价内容不能为空");
        }
        JSONObject o = myOrder(req, user, req.need("oid"));
        if (!paidAt(o, 3)) {
            throw new Refusal("确认收货后才能评价");
        }
        String pid = req.need("pid");
        boolean bought = false;
        for (JSONObject item : req.store().table("order_items").where("oid", o.optString("id"))) {
            bought |= item.optString("pid").equals(pid);
        }
        if (!bought) {
            throw new Refusal("订单中没有该商品");
        }
        for (JSONObject c : req.store().table("product_comments").where("oid", o.optString("id"))) {
            if (c.optString("product_id").equals(pid)) {
                throw new Refusal("该商品已评价");
            }
        }
        req.store().table("product_comments").insert(new JSONObject().put("user_id", user.opt("id")).put("product_id", product(req, pid).opt("id"))
                .put("oid", o.optString("id")).put("content", content).put("created", Clock.time(Clock.now())));
        return new JSONObject();
    }
}
