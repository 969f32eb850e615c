// Stands in for the app's backend server, which can't be had (see ReplacementServer).
package stubserver;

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
    }
}
