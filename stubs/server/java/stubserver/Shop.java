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
 */
final class Shop {

    private Shop() {
    }

    static void register(ReplacementServer s) {
        s.service("User.GetGoods", Shop::getGoods);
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
}
