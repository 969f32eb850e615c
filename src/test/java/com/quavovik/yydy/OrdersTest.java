/*
 * Exercises goods orders and adoption orders end to end. Screens are built from the intents that
 * earlier screens started, the test taps through them, and both the rows shown and the rows in the
 * server's store are compared. post acts as the shop's admin or web pages, and mine builds each
 * request body from the uid and token that the @Before login left. settle and row let layout and
 * scrolling frames run while waiting, shows checks a whole tab's contents, and refused checks the
 * toast for a reply the server turns down.
 */
package com.quavovik.yydy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.yydy.activity.ClaimOrder.ClaimOrder;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.ClaimOrder.ClaimOrderActivity;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.PublisCommems;
import com.quavovik.yydy.activity.logistics.LogisticsActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.orderCenter.OrderCenterActivity;
import com.quavovik.yydy.activity.orderDetails.OrderDetails;
import com.quavovik.yydy.activity.orderDetails.OrderDetailsActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.productsReviews.ProductReviewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.Clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goods orders, their details, reviews, logistics and adoption orders, signed in as 13800000001
 * (seed orders 100001 received, 100002 shipped, 100003 paid, 100004 unpaid; adoption order 1
 * adopting, 2 cancelled).
 */
public class OrdersTest extends AppTestCase {

    @Before
    public void login() throws Exception {
        // Every test starts signed in, so mine() can read the user's id and token.
        logIn("13800000001", "sheep123");
    }

    private static String text(View v, int id) {
        // Text of a TextView found under any view, such as a list row.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The back or right-hand ripple of a no-bar title: the click goes to its child. */
    private static void clickRipple(Activity a, int id) {
        ((ViewGroup) a.findViewById(id)).getChildAt(0).performClick();
    }

    /** The confirm dialog (UpdateDialog) answered yes. */
    private static void confirm() {
        // Answers the latest dialog, so it has to follow the tap that opened the confirmation.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_sure_tv).performClick();
    }

    /** Waits as waitUntil does, letting the screen's frames (layout, scrolling) run meanwhile. */
    private static void settle(Callable<Boolean> condition) {
        waitUntil(() -> {
            // Each check first runs 16 ms of main-looper time, about one frame, so layout and
            // smooth scrolling advance between checks.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    /** Row i of a list, once the list holds n rows; scrolled to. */
    private static View row(RecyclerView list, int n, int i) {
        // Waits for the count first, because a position past the current count has no holder to
        // find.
        settle(() -> list.getAdapter().getItemCount() == n);
        list.scrollToPosition(i);
        // The holder appears only after the scroll's layout frame has run.
        settle(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }



    /** Me → the given entry, as the user taps it; the screen it starts. */
    private static <T extends Activity> ActivityController<T> fromMe(int entry, Class<T> cls) {
        // A fresh main screen. Its Me tab runs the claim check on the first visit.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tab_bottom_4);
        started(ClaimSheepInfoActivity.class);   // the first visit goes on to the user's sheep once the claim check answers
        // Discards any other activities started in the meantime, idling the looper between them.
        // The following started(cls) then sees the entry's intent rather than a leftover one.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
        click(main, entry);
        // Built from the entry's started intent, so its extras reach the screen.
        return Robolectric.buildActivity(cls, started(cls)).setup();
    }

    private JSONObject order(String oid) {
        return server.store().table("orders").get(oid);
    }

    /** A call to the server as another client would make it (the shop's admin, the shop's own pages). */
    private JSONObject post(String path, JSONObject body) throws Exception {
        // Posts JSON straight to the test server, outside the app's own network code.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the output stream finishes the request body before the reply is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // getInputStream throws for an error status of 400 or above, so such an answer fails the
        // test here.
        try (InputStream in = c.getInputStream()) {
            // Copies one byte at a time until read() returns -1.
            for (int b; (b = in.read()) >= 0; ) {
                buf.write(b);
            }
        }
        return new JSONObject(new String(buf.toByteArray(), StandardCharsets.UTF_8));
    }

    /** The signed-in user's uid (as uid and user_id) and token, with these keys and values. */
    private static JSONObject mine(Object... keysAndValues) {
        // Read at call time, so it reflects whatever the last login set.
        String uid = FreeSheep.getInstance().getUserId_2();
        try {
            JSONObject json = new JSONObject().put("uid", uid).put("user_id", uid).put("token", FreeSheep.getInstance().getToken());
            // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the
            // last key, and a key that is not a String fails the cast.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return json;
        } catch (JSONException e) {
            // JSONException is checked. Wrapping it lets mine() be called inside Runnable lambdas,
            // such as those passed to refused.
            throw new IllegalStateException(e);
        }
    }

    private static String num(String oid) {
        // The order-number label as the list rows show it.
        return "订单号：" + oid;
    }

    /** Waits until the order list holds n orders, the first ones these, all in this state. */
    private static void shows(RecyclerView list, int n, String state, String... oids) {
        // Scrolls to the top on each check and needs the count, the first number and the state to
        // match together. Rows left over from the previous tab, or a half-loaded page, therefore
        // cannot end the wait.
        settle(() -> {
            list.scrollToPosition(0);
            RecyclerView.ViewHolder top = list.findViewHolderForAdapterPosition(0);
            return list.getAdapter().getItemCount() == n && top != null
                    && text(top.itemView, R.id.order_center_item_order_num_tv).equals(num(oids[0]))
                    && text(top.itemView, R.id.order_center_item_order_status_tv).equals(state);
        });
        // Then checks each given oid in order from the top. Positions beyond oids.length are not
        // checked.
        for (int i = 0; i < oids.length; i++) {
            assertEquals(num(oids[i]), text(row(list, n, i), R.id.order_center_item_order_num_tv));
            assertEquals(state, text(row(list, n, i), R.id.order_center_item_order_status_tv));
        }
    }

    @Test
    public void goodsOrdersByStateTabAndPage() throws Exception {
        // An order made in the shop (buy now, 2 × 手切羊肉卷) and ten old received ones.
        String oid = post("/freesheeps/?service=User.putOrderOne", mine("pid", 3, "buynum", 2, "aid", 1))
                .getJSONObject("data").getString("oid");
        // Ten copies of received order 100001, with ids 900000 to 900009. They were created 40 to
        // 49 days ago, so they sort below 100001 in newest-first order.
        for (int i = 0; i < 10; i++) {
            server.store().table("orders").insert(new JSONObject(order("100001").toString()).put("id", "90000" + i)
                    .put("created", Clock.time(Clock.now() - (40 + i) * Clock.DAY)));
            // Each copy gets an item row of its own.
            server.store().table("order_items").insert(new JSONObject().put("oid", "90000" + i).put("pid", 2)
                    .put("products", "草原羊后腿").put("image", "/img/p2.png").put("sale", 88).put("buy_number", 1));
        }
        // Opened from the Me tab's goods-order entry.
        ActivityController<OrderCenterActivity> screen = fromMe(R.id.ll_me_goods_order, OrderCenterActivity.class);
        OrderCenterActivity center = screen.get();
        RecyclerView list = center.findViewById(R.id.order_center_recycler_view);

        // All, newest first, ten a page: the new order on top, unpaid; the next page when scrolled to the end.
        View first = row(list, 10, 0);
        // The order made through post is the newest, so it is on top.
        assertEquals(num(oid), text(first, R.id.order_center_item_order_num_tv));
        assertEquals("待付款", text(first, R.id.order_center_item_order_status_tv));
        assertEquals("手切羊肉卷", text(first, R.id.order_center_item_goods_title_tv));
        assertEquals("共2件商品 合计：¥110.00", text(first, R.id.order_center_item_total_tv));
        // Scrolling to the last row of the first page loads the next page. That makes 15 in all: 4
        // seeded orders, 1 new order and 10 copies.
        list.smoothScrollToPosition(9);
        settle(() -> list.getAdapter().getItemCount() == 15);

        // Each tab's view id, as a string so it fits the array, followed by the oids expected at
        // the top of that tab.
        String[][] tabs = {{"" + R.id.ll_order_center_wait_pay, oid, "100004"}, {"" + R.id.ll_order_center_wait_sender, "100003"},
                {"" + R.id.ll_order_center_wait_receipt, "100002"}, {"" + R.id.ll_order_center_finish, "100001", "900000"}};
        String[] states = {"待付款", "待发货", "待收货", "已完成"};
        for (int t = 0; t < tabs.length; t++) {
            click(center, Integer.parseInt(tabs[t][0]));
            // The expected count is the number of oids listed, except on the finished tab. There
            // 100001 plus the ten copies make 11, but a page holds ten.
            shows(list, t == 3 ? 10 : tabs[t].length - 1, states[t], Arrays.copyOfRange(tabs[t], 1, tabs[t].length));
        }
    }

    /** The order list open on the given tab (after the first load of all), with n orders shown, the first one this. */
    private static ActivityController<OrderCenterActivity> center(int tab, int n, String state, String oid) {
        // Built directly rather than from the Me tab.
        ActivityController<OrderCenterActivity> screen = Robolectric.buildActivity(OrderCenterActivity.class).setup();
        RecyclerView list = screen.get().findViewById(R.id.order_center_recycler_view);
        // Waits for the first load of all before tapping, so the tab's answer is not confused with
        // that first load.
        settle(() -> list.getAdapter().getItemCount() > 0);
        click(screen.get(), tab);
        shows(screen.get().findViewById(R.id.order_center_recycler_view), n, state, oid);
        return screen;
    }

    /** A row of the order list tapped: its details, loaded. */
    private static OrderDetailsActivity details(OrderCenterActivity center, int i) {
        RecyclerView list = center.findViewById(R.id.order_center_recycler_view);
        // Passes the current count as the expected count, so row() does not wait for a different
        // one.
        row(list, list.getAdapter().getItemCount(), i).findViewById(R.id.order_center_item_layout).performClick();
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, started(OrderDetailsActivity.class)).setup().get();
        // The details count as loaded once the pay status has text.
        waitUntil(() -> text(details, R.id.order_details_pay_status_tv).length() > 0);
        return details;
    }

    @Test
    public void orderDetailsCancelDeleteAndConfirmReceipt() throws Exception {
        // The unpaid order 100004 (3 × 羊蝎子 at 58 + 20 freight): its details, then cancelled there.
        ActivityController<OrderCenterActivity> screen = center(R.id.ll_order_center_all, 4, "待付款", "100004");
        // The all tab shows four orders, with 100004 on top.
        OrderCenterActivity center = screen.get();
        OrderDetailsActivity details = details(center, 0);
        assertEquals("待付款", text(details, R.id.order_details_pay_status_tv));
        // 194 is 3 × 58 plus 20 freight. The goods price of 174 is 3 × 58.
        assertEquals("订单金额：¥194", text(details, R.id.order_details_order_price_tv));
        assertEquals("174", text(details, R.id.order_details_goods_price_tv));
        assertEquals("20", text(details, R.id.order_details_freight_tv));
        assertEquals("王牧", text(details, R.id.order_details_user_info_tv));
        assertEquals("内蒙古自治区呼伦贝尔市海拉尔区胜利大街18号", text(details, R.id.order_details_address_tv));
        assertEquals("羊蝎子", text(((ListView) details.findViewById(R.id.order_details_goods_list))
                .getAdapter().getView(0, null, null), R.id.order_details_item_goods_name_tv));
        // Paying opens the confirm page, with the order number and total as extras.
        click(details, R.id.order_details_pay_tv);
        Intent pay = started(ConfirmOrderActivity.class);
        assertEquals("100004", pay.getStringExtra("bundle_submit_order_num"));
        assertEquals("194", pay.getStringExtra("bundle_submit_order_price"));
        // Product 11's stock before the cancel, to check that the three units come back.
        long stock = server.store().table("products").get(11).optLong("number");
        // Cancelling asks for confirmation first, and confirm() answers yes.
        click(details, R.id.order_details_cancel_order_tv);
        confirm();
        waitUntil(() -> "已取消".equals(text(details, R.id.order_details_pay_status_tv)));
        assertEquals("删除订单", text(details, R.id.order_details_pay_tv));
        // In the store, pay_status becomes 2, and product 11's stock rises by the 3 units ordered.
        assertEquals(2, order("100004").optInt("pay_status"));
        assertEquals(stock + 3, server.store().table("products").get(11).optLong("number"));

        // Back: the list comes to the front with bundleKeyOrderCenterKey and reloads.
        clickRipple(details, R.id.no_bar_title_back_layout);
        // The back tap starts OrderCenterActivity. Delivering that intent to the existing list
        // screen brings it forward and reloads it.
        reorderToFront(screen, started(OrderCenterActivity.class));
        RecyclerView list = center.findViewById(R.id.order_center_recycler_view);
        // The all tab still lists four orders, with 100004 on top and now cancelled.
        shows(list, 4, "已取消", "100004");

        // Deleted from its details: gone from the list.
        OrderDetailsActivity cancelled = details(center, 0);
        // For a cancelled order, the pay button reads 删除订单 and deletes the order.
        click(cancelled, R.id.order_details_pay_tv);
        confirm();
        reorderToFront(screen, started(OrderCenterActivity.class));
        // The details screen closes itself after a delete.
        assertTrue(cancelled.isFinishing());
        // Three orders are left, and the top one is now the paid order 100003.
        shows(list, 3, "待发货", "100003");
        // A deleted order stays in the store, flagged deleted = 1.
        assertEquals(1, order("100004").optInt("deleted"));

        // The shop ships 100003; received from its details, it moves to the finished tab.
        assertEquals("1", post("/admin/ship", new JSONObject().put("oid", "100003").put("express_name", "顺丰速运")
                .put("express_code", "SF3000000003")).optString("result"));
        // The admin ship call has answered result 1, which is success. A new list screen on the
        // wait-receipt tab now shows 100003 above 100002.
        ActivityController<OrderCenterActivity> receipt = center(R.id.ll_order_center_wait_receipt, 2, "待收货", "100003");
        OrderDetailsActivity shipped = details(receipt.get(), 0);
        assertEquals("快递公司：顺丰速运", text(shipped, R.id.order_details_express_name_tv));
        assertEquals("快递单号：SF3000000003", text(shipped, R.id.order_details_express_num_tv));
        assertEquals("确认收货", text(shipped, R.id.order_details_pay_tv));
        click(shipped, R.id.order_details_pay_tv);
        confirm();
        // Confirming receipt moves the order to 已完成.
        waitUntil(() -> "已完成".equals(text(shipped, R.id.order_details_pay_status_tv)));
        clickRipple(shipped, R.id.no_bar_title_back_layout);
        reorderToFront(receipt, started(OrderCenterActivity.class));
        // Only 100002 is still awaiting receipt.
        shows(receipt.get().findViewById(R.id.order_center_recycler_view), 1, "待收货", "100002");
        click(receipt.get(), R.id.ll_order_center_finish);
        RecyclerView finished = receipt.get().findViewById(R.id.order_center_recycler_view);
        // The finished tab, newest first.
        shows(finished, 2, "已完成", "100003", "100001");

        // A finished order is deleted from its row.
        View delete = row(finished, 2, 1).findViewById(R.id.order_center_item_cancel_tv);
        // On a finished row, the cancel button is shown and reads 删除订单.
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals("删除订单", ((TextView) delete).getText().toString());
        delete.performClick();
        confirm();
        shows(finished, 1, "已完成", "100003");
        assertEquals(1, order("100001").optInt("deleted"));
    }

    /** Another tab tapped before the last one's answer came: that answer is not shown. */
    @Test
    public void lateAnswerOfTheLastTabIsNotShown() throws Exception {
        OrderCenterActivity center = center(R.id.ll_order_center_all, 4, "待付款", "100004").get();
        RecyclerView list = center.findViewById(R.id.order_center_recycler_view);
        // Counts data-set changes from the moment the list has settled on the all tab.
        int[] shown = new int[1];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0]++;
            }
        });
        // Two taps back to back. The wait-sender request is still outstanding when wait-receipt is
        // asked for.
        click(center, R.id.ll_order_center_wait_sender);
        click(center, R.id.ll_order_center_wait_receipt);
        shows(list, 1, "待收货", "100002");
        // Leaves time for the wait-sender answer to arrive, then idles so that anything it posted
        // gets delivered.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // Exactly one change, the wait-receipt load. If the late answer were shown, the count
        // would be 2 or more.
        assertEquals(1, shown[0]);
    }

    @Test
    public void reviewAReceivedProduct() {
        // The finished tab holds only 100001.
        OrderCenterActivity center = center(R.id.ll_order_center_finish, 1, "已完成", "100001").get();
        RecyclerView list = center.findViewById(R.id.order_center_recycler_view);
        // The row's review button opens the review screen for that order's goods.
        row(list, 1, 0).findViewById(R.id.order_center_item_ret_tv).performClick();
        ProductReviewActivity review = next(ProductReviewActivity.class);
        LinearLayout goods = review.findViewById(R.id.product_review_list_layout);
        assertEquals("整羊礼盒", text(goods.getChildAt(0), R.id.product_review_item_name_tv));

        // Nothing written: refused on the screen, nothing sent.
        clickRipple(review, R.id.no_bar_title_right_text_ripple);
        // The right-hand title ripple submits the review.
        assertEquals("请输入评价内容", toast());
        // Still the 3 seeded comments, so nothing was sent.
        assertEquals(3, server.store().table("product_comments").rows().size());

        ((TextView) goods.getChildAt(0).findViewById(R.id.product_review_item_content_et)).setText("收到了，羊肉很新鲜");
        clickRipple(review, R.id.no_bar_title_right_text_ripple);
        waitUntil(() -> "评价成功".equals(toast()));
        // The screen closes after a successful review.
        assertTrue(review.isFinishing());

        // The product's reviews show it first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductsDetailActivity.class).putExtra("pid", "10");
        // Product 10's page, opened directly.
        ProductsDetailActivity product = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
        waitUntil(() -> text(product, R.id.tv_product_name).length() > 0);
        // Shows the product's reviews.
        click(product, R.id.tv_product_talk);
        // The reviews list uses the coupon list's view id. It has three rows, with the new review
        // first.
        View first = row(product.findViewById(R.id.coupon_recycler_view), 3, 0);
        assertTrue(text(first, R.id.iv_content).contains("收到了，羊肉很新鲜"));
    }

    /** LogisticsActivity is built and registered; no order screen opens it (nothing in the code does). */
    @Test
    public void logisticsScreen() throws Exception {
        // getActivityInfo throws NameNotFoundException unless the activity is registered in the
        // manifest, so this line checks the registration.
        RuntimeEnvironment.getApplication().getPackageManager()
                .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), LogisticsActivity.class), 0);
        LogisticsActivity logistics = Robolectric.buildActivity(LogisticsActivity.class).setup().get();
        // The screen builds and shows its own title.
        assertEquals("物流信息", text(logistics, R.id.no_bar_activity_title));
    }

    /** The call's reply is refused with this message, shown as a toast. */
    private static void refused(String message, Runnable call) {
        // Counts shown toasts instead of reading the latest one, so an earlier toast with the same
        // text cannot pass the check.
        int shown = ShadowToast.shownToastCount();
        call.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(message, toast());
    }

    /** What the screens offer is what the server allows: cancel unpaid, receive shipped, delete received or cancelled. */
    @Test
    public void goodsOrderStateRules() throws Exception {
        // The request class is called directly, with no screen choosing which actions to offer.
        OrderDetails details = new OrderDetails(new DialogLoadingDialog(Robolectric.buildActivity(Activity.class).setup().get()));
        // Each call names an order in a state the action does not allow. Paid 100003 is cancelled,
        // unpaid 100004 and shipped 100002 are deleted, and paid 100003 and received 100001 are
        // confirmed.
        refused("只有待付款的订单可以取消", () -> details.cancelOrder(mine("oid", "100003")));
        refused("只有已完成或已取消的订单可以删除", () -> details.deleteOrder(mine("oid", "100004")));
        refused("只有已完成或已取消的订单可以删除", () -> details.deleteOrder(mine("oid", "100002")));
        refused("订单尚未发货", () -> details.confirmReceive(mine("oid", "100003")));
        refused("订单尚未发货", () -> details.confirmReceive(mine("oid", "100001")));
        // The admin ship call refuses an unpaid order and answers with a message.
        assertEquals("订单不在待发货状态", post("/admin/ship", new JSONObject().put("oid", "100004")
                .put("express_name", "顺丰速运").put("express_code", "SF1")).optString("message"));
        // None of the refused calls changed any state.
        assertEquals(0, order("100004").optInt("pay_status"));
        assertEquals(1, order("100003").optInt("order_status"));
        assertEquals(2, order("100002").optInt("order_status"));

        // Reviews: of a received order's own products, once each, with words.
        PublisCommems publish = new PublisCommems();
        // Review refusals: 100002 is not received, product 1 is not in 100001, and the content is
        // blank. After one success, the same product is refused again.
        refused("确认收货后才能评价", () -> publish.publishComment(mine("oid", "100002", "pid", 1, "content", "好吃")));
        refused("订单中没有该商品", () -> publish.publishComment(mine("oid", "100001", "pid", 1, "content", "好吃")));
        refused("评价内容不能为空", () -> publish.publishComment(mine("oid", "100001", "pid", 10, "content", " ")));
        boolean[] done = new boolean[1];
        publish.setOnPublishListener(() -> done[0] = true);
        // The one accepted review, for product 10 of order 100001.
        publish.publishComment(mine("oid", "100001", "pid", 10, "content", "好吃"));
        waitUntil(() -> done[0]);
        refused("该商品已评价", () -> publish.publishComment(mine("oid", "100001", "pid", 10, "content", "还想再买")));
        // The 3 seeded reviews plus the one accepted.
        assertEquals(4, server.store().table("product_comments").rows().size());
    }

    /** The user's claim order on a sheep, made as the claim page makes it (unpaid, the sheep held). */
    private String claimOrder(int sheepId) throws Exception {
        // Made through the server as the user, the way the claim page would. The reply's
        // data.order_id is the new order's id.
        return post("/app/sheep_order/put_order", mine("sheep_id", sheepId, "price", 300.0,
                "address", "内蒙古自治区呼伦贝尔市海拉尔区胜利大街18号", "name", "王牧", "phone", "13800000001"))
                .getJSONObject("data").getString("order_id");
    }

    private JSONObject sheepOrder(String id) {
        return server.store().table("sheep_orders").get(id);
    }

    private static String day(long ms) {
        // The day as yyyy-MM-dd in the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(ms);
    }

    @Test
    public void adoptionOrdersPayCancelAndDelete() throws Exception {
        // Sheep 3 is claimed now, so this order is the newest.
        String id = claimOrder(3);
        ClaimOrderActivity claims = fromMe(R.id.ll_me_claim_order, ClaimOrderActivity.class).get();
        RecyclerView list = claims.findViewById(R.id.claim_order_recycler_view);

        // Newest first: the unpaid one, the cancelled one, the one adopting for a year from its payment.
        View unpaid = row(list, 3, 0);
        // The row shows the store's order_num, not the order id.
        assertEquals("订单号：" + sheepOrder(id).optString("order_num"), text(unpaid, R.id.claim_order_item_order_num_tv));
        assertEquals("待支付", text(unpaid, R.id.claim_order_item_order_status_tv));
        assertEquals("已取消", text(row(list, 3, 1), R.id.claim_order_item_order_status_tv));
        View adopting = row(list, 3, 2);
        assertEquals("领养中", text(adopting, R.id.claim_order_item_order_status_tv));
        // The expected end date is the payment time plus one calendar year.
        long paid = sheepOrder("1").optLong("pay_time_ms");
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(paid);
        end.add(Calendar.YEAR, 1);
        assertEquals("领养日期：" + day(paid), text(adopting, R.id.claim_order_item_claim_date_tv));
        assertEquals("到期日期：" + day(end.getTimeInMillis()), text(adopting, R.id.claim_order_item_end_tv));
        // An adopting order offers no cancel or delete button.
        assertEquals(View.GONE, adopting.findViewById(R.id.claim_order_item_cancel_tv).getVisibility());

        // Pay: still payable, so the payment page; the payment stand-in answers unpaid.
        unpaid = row(list, 3, 0);
        // The row is fetched again, because the earlier view may have been recycled while
        // scrolling to row 2.
        unpaid.findViewById(R.id.claim_order_item_pay_tv).performClick();
        ConfirmOrderActivity pay = next(ConfirmOrderActivity.class);
        assertEquals(sheepOrder(id).optString("order_num"), text(pay, R.id.confirm_order_num_tv));
        // The price of 300.0 shows as 300.
        assertEquals("300", text(pay, R.id.confirm_order_price_tv));
        click(pay, R.id.confirm_ali_pay_layout);
        // The payment answers unpaid, so the page reports 支付失败.
        waitUntil(() -> "支付失败".equals(toast()));
        assertEquals(0, sheepOrder(id).optInt("pay_status"));
        // No screen follows a failed payment.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Cancel: the row turns cancelled and the sheep is let go; then deleted, it leaves the list.
        row(list, 3, 0).findViewById(R.id.claim_order_item_cancel_tv).performClick();
        // The row is read again on each check until it rebinds as cancelled.
        waitUntil(() -> "已取消".equals(text(row(list, 3, 0), R.id.claim_order_item_order_status_tv)));
        // order_status 3 marks the cancel in the store, and locked_until_ms 0 shows the sheep's
        // hold is released.
        assertEquals(3, sheepOrder(id).optInt("order_status"));
        assertEquals(0, server.store().table("sheep").get(3).optLong("locked_until_ms"));
        // A cancelled row's button reads 删除, and a second tap deletes the order.
        assertEquals("删除", text(row(list, 3, 0), R.id.claim_order_item_cancel_tv));
        row(list, 3, 0).findViewById(R.id.claim_order_item_cancel_tv).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, sheepOrder(id).optInt("deleted"));
    }

    /** Adoption orders: pay or cancel only an unpaid one, delete only an expired or cancelled one; a year after payment it expires. */
    @Test
    public void adoptionOrderStateRules() throws Exception {
        ClaimOrder orders = new ClaimOrder();
        // Seed order 1 is adopting, so it can be neither cancelled nor deleted. Order 2 is
        // cancelled, so it cannot be paid.
        refused("只有待支付的订单可以取消", () -> orders.cancelOrder(mine("order_id", "1"), 0));
        refused("只有已到期或已取消的订单可以删除", () -> orders.deleteOrder(mine("order_id", "1"), 0));
        refused("订单当前状态不可支付", () -> orders.orderIsPay(mine("order_id", "2"), 0));
        String id = claimOrder(4);
        // A fresh unpaid order cannot be deleted either.
        refused("只有已到期或已取消的订单可以删除", () -> orders.deleteOrder(mine("order_id", id), 0));
        // Another user adopts the sheep in the meantime: the order can't be paid any more.
        server.store().table("sheep").get(4).put("owner_user_id", 2).put("locked_by", 0).put("locked_until_ms", 0);
        // Sheep 4 now has another owner and no hold, so the pay check refuses.
        refused("小羊已被认领，订单失效", () -> orders.orderIsPay(mine("order_id", id), 0));
        // The refused pay check left the order unpaid.
        assertEquals(0, sheepOrder(id).optInt("pay_status"));

        // Paid 366 days ago: expired, and then it may be deleted.
        sheepOrder("1").put("pay_time_ms", Clock.now() - 366 * Clock.DAY);
        // Paid 366 days ago is more than a year, so order 1 now reads 到期.
        ClaimOrderActivity claims = Robolectric.buildActivity(ClaimOrderActivity.class).setup().get();
        RecyclerView list = claims.findViewById(R.id.claim_order_recycler_view);
        // Order 1 is the oldest, on the third row.
        View expired = row(list, 3, 2);
        assertEquals("到期", text(expired, R.id.claim_order_item_order_status_tv));
        // On an expired row, the cancel button deletes.
        expired.findViewById(R.id.claim_order_item_cancel_tv).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(1, sheepOrder("1").optInt("deleted"));

        // A pay check, cancel or delete that succeeds tells the screen no failure.
        List<String> calls = new ArrayList<>();
        // A dynamic proxy implements every listener method by recording the method's name. add()
        // returns true for a list, and either branch gives null.
        orders.setOnClaimOrderListener((ClaimOrder.ClaimOrderListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ClaimOrder.ClaimOrderListener.class}, (proxy, method, args) -> calls.add(method.getName()) ? null : null));
        // A new unpaid order on sheep 3.
        String other = claimOrder(3);
        for (Runnable call : new Runnable[]{() -> orders.orderIsPay(mine("order_id", other, "sheep_id", 3), 0),
                () -> orders.cancelOrder(mine("order_id", other, "sheep_id", 3), 0), () -> orders.deleteOrder(mine("order_id", other, "sheep_id", 3), 0)}) {
            int before = calls.size();
            call.run();
            // Waits until a closeRefresh shows up at or after the index where this call started.
            waitUntil(() -> calls.lastIndexOf("closeRefresh") >= before);
        }
        // Pay check, cancel and delete run in that order on the same order. Each opens and closes
        // the refresh around its success callback.
        assertEquals(Arrays.asList("openRefresh", "goPayOrder", "closeRefresh", "openRefresh", "cancelOrderSuccess", "closeRefresh",
                "openRefresh", "deleteOrderSuccess", "closeRefresh"), calls);
    }
}
