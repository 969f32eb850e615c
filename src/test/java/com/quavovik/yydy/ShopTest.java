/*
 * Exercises the shop flows as user 1 against the inherited test `server`: each test builds screens
 * with Robolectric, polls with `waitUntil` until asynchronous loads show, then checks screen text,
 * toasts and the rows the server wrote. Screens the app opens are rebuilt from the intents
 * `started` returns, and `reorderToFront` brings the order page back after the address book and
 * the coupon list. Tests that reach a success page configure the PaidPayTask shadow, while
 * `refusals` runs without it and sees the payment fail. Several expected amounts follow from store
 * prices worked out in the comments below.
 */
package com.quavovik.yydy;

import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.activity.BuySuccessActivity;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.Coupon.CouponActivity;
import com.quavovik.yydy.activity.address.AddressActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivityNew;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.activity.shoppingcart.ShoppingCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's jobs, signed in as 13800000001: product, favourite, share, cart, order, payment. */
public class ShopTest extends AppTestCase {

    /**
     * Runs before every test; each expectation of uid "1" depends on this login.
     */
    @Before
    public void login() throws Exception {
        logIn("13800000001", "sheep123");
    }

    /** The product screen as Home, Shop and the favourites start it, loaded. */
    private static ProductsDetailActivity product(String pid) {
        // Opens the product with `pid` as an extra and waits until the name shows, the sign that
        // the product has loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsDetailActivity.class).putExtra("pid", pid);
        ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
        waitUntil(() -> text(detail, R.id.tv_product_name).length() > 0);
        return detail;
    }

    /** Row i of a list, once the list holds n rows. */
    private static View row(RecyclerView list, int n, int i) {
        // The count must equal n exactly, so a list still holding its earlier rows does not match;
        // row i must also be laid out.
        waitUntil(() -> list.getAdapter().getItemCount() == n && list.getChildCount() > i);
        return list.getChildAt(i);
    }



    private JSONObject row(String table, String key, Object value) {
        // The first matching row, or null when none matches, as the cart deletion check relies on.
        return server.store().table(table).first(key, value);
    }

    @Test
    public void viewAProduct() throws Exception {
        server.store().table("products").get(10).put("price", 0.5);   // an original price below one yuan
        ProductsDetailActivity detail = product("10");
        assertEquals("整羊礼盒", text(detail, R.id.tv_product_name));
        // The price is split across views; this one shows the yuan part ending in a point.
        assertEquals("1680.", text(detail, R.id.tv_price_yuan));
        assertEquals("12", text(detail, R.id.tv_total));
        assertEquals("月销量：27 笔", text(detail, R.id.tv_sales));
        // With a list price of 0.5, the struck price view is hidden while the line below shows the
        // price with two decimals.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_price_orig).getVisibility());
        assertEquals("原价 ¥0.50", text(detail, R.id.tv_original));

        click(detail, R.id.tv_product_talk);
        // The review tab lists product 10's two reviews.
        View review = row(detail.findViewById(R.id.coupon_recycler_view), 2, 0);
        assertTrue(((TextView) review.findViewById(R.id.iv_content)).getText().toString().contains("过年送人很体面"));
    }

    @Test
    public void favouriteAProduct() {
        ProductsDetailActivity detail = product("1");
        // A favourite gives a toast and a `favorites` row for uid 1.
        click(detail, R.id.ly_favourite);
        waitUntil(() -> toast() != null);
        assertEquals("收藏成功！", toast());
        JSONObject fav = row("favorites", "pid", 1);
        assertEquals("1", fav.optString("uid"));
    }

    @Test
    public void shareAProduct() throws Exception {
        ProductsDetailActivity detail = product("10");
        click(detail, R.id.iv_product_share);
        // Sharing writes a `product_shares` row, then a success toast shows.
        waitUntil(() -> row("product_shares", "pid", 10) != null);
        waitUntil(() -> detail.getString(R.string.share_success).equals(toast()));
        // A share from now on is after the offer's last day: the price stays.
        assertEquals("1680.", text(detail, R.id.tv_price_yuan));
        // A page opened afresh shows the full price as well.
        assertEquals("1680.", text(product("10"), R.id.tv_price_yuan));

        // A share made before 2018-02-27 takes 200 off product 10.
        server.store().table("product_shares").rows().clear();
        server.store().table("product_shares").insert(new JSONObject().put("user_id", 1).put("pid", 10).put("time", "1517443200000"));
        ProductsDetailActivity shared = product("10");
        // 1680 − 200 = 1480, while the struck view shows 1680.00.
        waitUntil(() -> "1480.".equals(text(shared, R.id.tv_price_yuan)));
        assertEquals("1680.00", text(shared, R.id.tv_price_orig));
    }

    @Test
    public void addToTheCartWithTheNumberChosen() {
        ProductsDetailActivity detail = product("2");
        // Two clicks raise the count from 1 to 3, and the cart row stores that 3.
        click(detail, R.id.tv_order_product_add_layout);
        click(detail, R.id.tv_order_product_add_layout);
        assertEquals("3", text(detail, R.id.tv_buy_num));
        click(detail, R.id.tv_trolley);
        waitUntil(() -> "添加成功".equals(toast()));
        JSONObject cart = row("cart_items", "pid", 2);
        assertEquals("1", cart.optString("uid"));
        assertEquals(3, cart.optInt("buynumber"));

        // From another product page, the first one closed, the cart shows that page's loading.
        detail.finish();
        ProductsDetailActivity other = product("3");
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(other, R.id.tv_trolley);
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        // The loading shown after the click is owned by the second page, whose base context is
        // that activity.
        assertTrue(loading.isShowing() && ((ContextWrapper) loading.getContext()).getBaseContext() == other);
    }

    /** A product the shop no longer has: taps on its page find no product and do nothing. */
    @Test
    public void aProductThatDoesNotLoad() {
        // No product 99 exists in the store.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsDetailActivity.class).putExtra("pid", "99");
        ProductsDetailActivity detail = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
        for (int id : new int[] {R.id.tv_order_product_add_layout, R.id.tv_order_product_minus_layout, R.id.tv_trolley,
                R.id.ly_favourite, R.id.iv_product_share, R.id.tv_product_talk}) {
            click(detail, id);
        }
        // `setClass` retargets the same intent to the newer product page.
        ProductsDetailActivityNew page = Robolectric.buildActivity(ProductsDetailActivityNew.class,
                intent.setClass(detail, ProductsDetailActivityNew.class)).setup().get();
        for (int id : new int[] {R.id.tv_product_add, R.id.tv_product_minus, R.id.tv_buy, R.id.tv_trolley, R.id.iv_favourite, R.id.iv_share}) {
            click(page, id);
        }
        // None of the taps on either page started a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void editTheCartAndCheckOut() throws Exception {
        // Adds product 1 to user 1's cart; with the row already there, the list shows two.
        server.store().table("cart_items").insert(new JSONObject().put("uid", 1).put("pid", 1).put("buynumber", 1).put("order_id", ""));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.shopping_cart_recycle_view);
        assertEquals("手切羊肉卷", ((TextView) row(list, 2, 0).findViewById(R.id.shopping_cart_title_tv)).getText().toString());

        // Delete the second row: /api/ EditCart with number 0, then the list reloads.
        row(list, 2, 1).findViewById(R.id.shopping_cart_delete_tv).performClick();
        // Waits until the list has reloaded with one row, and the server has dropped the deleted
        // row.
        row(list, 1, 0);
        assertNull(row("cart_items", "pid", 1));

        // The number through the dialog: 2 → 5.
        row(list, 1, 0).findViewById(R.id.shopping_cart_buy_goods_num_et).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.cart_dialog_num_et)).setText("5");
        dialog.findViewById(R.id.cart_dialog_make_sure_tv).performClick();
        // The dialog's number must reach the row's own text.
        waitUntil(() -> "5".equals(((TextView) row(list, 1, 0).findViewById(R.id.shopping_cart_buy_goods_num_et)).getText().toString()));
        // Product 3 costs 45, so 5 × 45 = 225.00.
        assertTrue(text(cart, R.id.shopping_cart_total_price_tv), text(cart, R.id.shopping_cart_total_price_tv).contains("225.00"));

        // Selecting: unticked the total is 0, ticked it is the rows' total again.
        click(cart, R.id.cart_all_item_cb);
        assertTrue(text(cart, R.id.shopping_cart_total_price_tv).contains("0.00"));
        click(cart, R.id.cart_all_item_cb);
        assertTrue(text(cart, R.id.shopping_cart_total_price_tv).contains("225.00"));

        // Checkout: the stock check, the numbers synced on /freesheeps/, then the order page.
        click(cart, R.id.shopping_cart_buy_now_tv);
        started(ProductsOrderActivity.class);
        // The number 5 chosen in the dialog is now saved on the server.
        assertEquals(5, row("cart_items", "pid", 3).optInt("buynumber"));
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void submitACartOrderToAnotherAddressWithACouponAndPay() throws Exception {
        // Two of product 1 next to the cart's existing product 3 row.
        server.store().table("cart_items").insert(new JSONObject().put("uid", 1).put("pid", 1).put("buynumber", 2).put("order_id", ""));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        row(cart.findViewById(R.id.shopping_cart_recycle_view), 2, 0);
        click(cart, R.id.shopping_cart_buy_now_tv);
        // The controller is kept so `reorderToFront` can bring this same page back.
        ActivityController<ProductsOrderActivity> screen = Robolectric.buildActivity(ProductsOrderActivity.class, started(ProductsOrderActivity.class)).setup();
        ProductsOrderActivity order = screen.get();
        // The default address shows first.
        waitUntil(() -> text(order, R.id.tv_address).contains("胜利大街18号"));

        // Another address, chosen in the address book, comes back to the order page.
        order.findViewById(R.id.ly_location).performClick();
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class, started(AddressActivity.class)).setup().get();
        // Picks the second address in the book.
        row(book.findViewById(R.id.address_recycler_view), 2, 1).findViewById(R.id.address_item_layout).performClick();
        reorderToFront(screen, started(ProductsOrderActivity.class));
        waitUntil(() -> text(order, R.id.tv_address).contains("建国路88号"));

        // A coupon: 20 off from 199 on; the goods make 2 × 98 + 2 × 45 = 286, sent free.
        order.findViewById(R.id.product_order_coupon_layout).performClick();
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started(CouponActivity.class)).setup().get();
        // The first of five coupons, then commit.
        row(coupons.findViewById(R.id.coupon_recycler_view), 5, 0).findViewById(R.id.ll_coupon_content).performClick();
        click(coupons, R.id.ll_coupon_commit);
        reorderToFront(screen, started(ProductsOrderActivity.class));
        waitUntil(() -> text(order, R.id.tv_address).contains("建国路88号"));
        assertEquals("满199减20", text(order, R.id.tv_coupon_type));
        // 286 − 20 = 266.
        assertEquals("266.", text(order, R.id.tv_pay_yuan));

        click(order, R.id.products_order_submit_tv);
        Intent confirm = started(ConfirmOrderActivity.class);
        String oid = confirm.getStringExtra("bundle_submit_order_num");
        assertEquals("266.0", confirm.getStringExtra("bundle_submit_order_price"));
        JSONObject made = row("orders", "id", oid);
        // The order's `amount` is the goods total before the coupon, and its two items are saved
        // as `order_items`.
        assertEquals(286, made.optInt("amount"));
        assertEquals("建国路88号", made.optString("detail"));
        assertEquals(0, made.optInt("pay_status"));
        assertEquals(2, server.store().table("order_items").where("oid", oid).size());
        // The cart row is now tagged with the new order id.
        assertEquals(oid, row("cart_items", "pid", 3).optString("order_id"));

        // Paid: the order is marked paid, then the coupon used; the goods' success text.
        click(Robolectric.buildActivity(ConfirmOrderActivity.class, confirm).setup().get(), R.id.confirm_alipay_img);
        BuySuccessActivity success = Robolectric.buildActivity(BuySuccessActivity.class, started(BuySuccessActivity.class)).setup().get();
        assertEquals(success.getString(R.string.buy_success_goods_text), text(success, R.id.buy_success_text_tv));
        // The paid amount is 266, after the coupon, and coupon 1 is marked used.
        assertEquals(266, row("orders", "id", oid).optInt("paid_amount"));
        assertEquals("1", row("coupons", "id", 1).optString("is_used"));
    }

    /** Two of a product bought now: the order page, loaded with the default address. */
    private static ProductsOrderActivity buyTwoNow(String pid) {
        ProductsDetailActivity detail = product(pid);
        // One click raises the count from 1 to 2 before buying now.
        click(detail, R.id.tv_order_product_add_layout);
        click(detail, R.id.tv_buy);
        ProductsOrderActivity order = Robolectric.buildActivity(ProductsOrderActivity.class, started(ProductsOrderActivity.class)).setup().get();
        waitUntil(() -> text(order, R.id.tv_address).contains("胜利大街18号"));
        return order;
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void buyNowAndPay() throws Exception {
        ProductsOrderActivity order = buyTwoNow("11");
        click(order, R.id.products_order_submit_tv);
        ConfirmOrderActivity pay = Robolectric.buildActivity(ConfirmOrderActivity.class, started(ConfirmOrderActivity.class)).setup().get();
        String oid = text(pay, R.id.confirm_order_num_tv);
        // Two of product 11 make 136, so 68 each; its stock reads 78 once the order is made.
        assertEquals(136, row("orders", "id", oid).optInt("amount"));
        assertEquals(78, row("products", "id", 11).optInt("number"));

        click(pay, R.id.confirm_ali_pay_layout);
        Intent success = started(BuySuccessActivity.class);
        // The success page gets the order id, and the order row is both paid and in status 1.
        assertEquals(oid, success.getStringExtra("bundle_submit_order_ID"));
        JSONObject paid = row("orders", "id", oid);
        assertEquals(1, paid.optInt("pay_status"));
        assertEquals(1, paid.optInt("order_status"));
    }

    /** Goods of 196 are under 199: the page, the payment and the server's order all count the freight. */
    @Test
    public void freeShippingCountsTheGoodsAlone() {
        ProductsOrderActivity order = buyTwoNow("1");
        // Two of product 1 are 196; a total of 216 means 20 freight, and the hint names the 199 −
        // 196 = 3 still needed for free shipping.
        assertEquals("216.", text(order, R.id.tv_pay_yuan));
        assertTrue(text(order, R.id.tv_express_info), text(order, R.id.tv_express_info).contains("在购买3.0元"));
        click(order, R.id.products_order_submit_tv);
        Intent confirm = started(ConfirmOrderActivity.class);
        // The payment page and the server's order carry the same 216.
        assertEquals("216.0", confirm.getStringExtra("bundle_submit_order_price"));
        assertEquals(216, row("orders", "id", confirm.getStringExtra("bundle_submit_order_num")).optInt("amount"));
    }

    /** After a payment, back leaves the success page for a fresh main screen on the shop tab. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void backFromAPaidOrderOpensTheShopTab() {
        // Built first so the flow ends on a main screen; the ClaimSheepInfoActivity it starts on
        // setup is taken off the queue, so the `next` calls below find their own screens.
        Robolectric.buildActivity(MainActivity.class).setup();
        started(ClaimSheepInfoActivity.class);
        click(buyTwoNow("11"), R.id.products_order_submit_tv);
        click(next(ConfirmOrderActivity.class), R.id.confirm_ali_pay_layout);
        click(next(BuySuccessActivity.class), R.id.buy_success_back_tv);
        MainActivity main = next(MainActivity.class);
        // Page 1 of the view pager is the shop tab.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_view_pager)).getCurrentItem());
    }

    @Test
    public void refusals() throws Exception {
        // Nothing selected: an empty cart checks out nothing.
        server.store().table("cart_items").rows().clear();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        waitUntil(() -> cart.findViewById(R.id.shopping_cart_no_data_tv).getVisibility() == View.VISIBLE);
        click(cart, R.id.shopping_cart_buy_now_tv);
        waitUntil(() -> "请选择要购买的商品".equals(toast()));

        // Over stock: in the cart, and buying now.
        server.store().table("cart_items").insert(new JSONObject().put("uid", 1).put("pid", 10).put("buynumber", 13).put("order_id", ""));
        ShoppingCartActivity full = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        row(full.findViewById(R.id.shopping_cart_recycle_view), 1, 0);
        click(full, R.id.shopping_cart_buy_now_tv);
        waitUntil(() -> "整羊礼盒购买数量大于库存量".equals(toast()));
        assertEquals(13, row("cart_items", "pid", 10).optInt("buynumber"));

        ProductsDetailActivity detail = product("10");
        // Twelve clicks from 1 make 13, past the stock of 12; the refusal toast shows at once and
        // no screen starts.
        for (int i = 0; i < 12; i++) {
            click(detail, R.id.tv_order_product_add_layout);
        }
        click(detail, R.id.tv_buy);
        assertEquals("购买数量大于库存量", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Unpaid: the payment provider answers unpaid; the order stays unpaid.
        click(product("3"), R.id.tv_buy);
        ProductsOrderActivity order = Robolectric.buildActivity(ProductsOrderActivity.class, started(ProductsOrderActivity.class)).setup().get();
        waitUntil(() -> text(order, R.id.tv_address).length() > 0);
        click(order, R.id.products_order_submit_tv);
        ConfirmOrderActivity pay = Robolectric.buildActivity(ConfirmOrderActivity.class, started(ConfirmOrderActivity.class)).setup().get();
        click(pay, R.id.confirm_ali_pay_layout);
        waitUntil(() -> "支付失败".equals(toast()));
        assertEquals(0, row("orders", "id", text(pay, R.id.confirm_order_num_tv)).optInt("pay_status"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A claim's payment page without its order number: paying does nothing.
        click(Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent(pay, ConfirmOrderActivity.class)
                .putExtra("bundleKeyActivityKey", "putOrder").putExtra("bundle_submit_order_price", "1")).setup().get(), R.id.confirm_ali_pay_layout);

        // The session ended elsewhere: no cart comes, and the buy button does nothing.
        row("users", "mobile", "13800000001").put("token", "ended");
        ShoppingCartActivity none = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        waitUntil(() -> "登录已过期，请重新登录".equals(toast()));
        click(none, R.id.shopping_cart_buy_now_tv);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
