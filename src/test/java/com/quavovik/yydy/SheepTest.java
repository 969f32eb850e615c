/*
 * Drives the sheep screens end to end under Robolectric against the inherited test `server`: each
 * test logs in, builds or follows activities, polls with `waitUntil` until asynchronous loads
 * show, then taps views or map markers and checks both screen text and rows in the server's store
 * tables. The AMap objects offer no query for what the app put on them, so `reach` and `walk`
 * search the map's object graph by reflection for markers, the marker-click listener and queued
 * camera-update messages; `tap`, `moves` and every marker count go through them. Several flows
 * clear the application's started-activity queue just before a click, so that `next` and `started`
 * see the intent that click produced. `inDialog` reads Robolectric's shown-dialog list newest
 * first.
 */
package com.quavovik.yydy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.quavovik.yydy.activity.BuySuccessActivity;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.MySheepInfo.MySheepInfoActivity;
import com.quavovik.yydy.activity.MySheepInfoSetting.SheepInfoSettingActivity;
import com.quavovik.yydy.activity.StepNumber.StepNumberActivity;
import com.quavovik.yydy.activity.claim.ClaimActivity;
import com.quavovik.yydy.activity.historyLocation.HistoryLocationActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.shop.Claim;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.LocationUtils;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.views.PickerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adopting sheep (paid and free), my sheep, their settings, steps, trajectory and relocation on the claim map. */
public class SheepTest extends AppTestCase {

    /**
     * A bare activity built once per test instance, used only as a Context for intents,
     * preferences, the `Claim` requester and its loading dialog.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    @Config(shadows = PaidPayTask.class)
    public void adoptAPaidSheepFromHome() throws Exception {
        // The assertions below expect user id 1 for this account, in both `locked_by` and
        // `owner_user_id`.
        logIn("13800000001", "sheep123");
        MainActivity main = home();
        // Home must have loaded FreeSheep's claim flag before the claim layout is clicked, so the
        // test waits for it.
        waitUntil(() -> FreeSheep.getInstance().isClaim());
        // Drops intents queued while MainActivity set up, so `next` returns the screen opened by
        // the click below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.home_page_claim_layout).performClick();
        ClaimActivity claim = next(ClaimActivity.class);
        AMap map = map(claim, R.id.home_page_map_view);
        waitUntil(() -> reach(map, Marker.class).size() == 3);   // sheep 2, 3 and 4 are offered

        // Row 3 of the paid `sheep` table; `tap` finds its marker by converting the row's device
        // coordinates as the app does.
        JSONObject sheep = server.store().table("sheep").get(3);
        tap(map, sheep);   // the first tap makes it the large one
        // No claim dialog after the first tap proves that tap only enlarged the marker.
        assertNull(inDialog(R.id.dialog_claim_sheep_claim_tv));
        tap(map, sheep);   // the second opens the claim dialog
        agreeAndClaim();

        ProductsOrderActivity order = next(ProductsOrderActivity.class);
        waitUntil(() -> header(order, R.id.tv_name).length() > 0);
        // Once the order page shows its address header, the server has locked sheep 3 for user 1,
        // though ownership stays unset until payment.
        assertEquals(1, sheep.optInt("locked_by"));
        order.findViewById(R.id.products_order_submit_tv).performClick();
        // The submit opens the payment page without paying yet; the order row and the sheep row
        // are checked in that unpaid state.
        ConfirmOrderActivity confirm = next(ConfirmOrderActivity.class);   // the payment stand-in would answer unpaid
        // The adoption order is found by its sheep id, and the page must show that row's order
        // number.
        JSONObject adoption = server.store().table("sheep_orders").first("sheep_id", 3);
        assertEquals(adoption.optString("order_num"), ((TextView) confirm.findViewById(R.id.confirm_order_num_tv)).getText().toString());
        assertEquals("300.0", ((TextView) confirm.findViewById(R.id.confirm_order_price_tv)).getText().toString());
        assertEquals("王牧", adoption.optString("name"));
        assertEquals(0, adoption.optInt("pay_status"));
        assertEquals(0, sheep.optInt("owner_user_id"));

        // With the PaidPayTask shadow configured on this test, the Alipay click leads to
        // BuySuccessActivity, and only then does the server mark the order paid and give the sheep
        // to user 1.
        confirm.findViewById(R.id.confirm_ali_pay_layout).performClick();
        next(BuySuccessActivity.class);
        assertEquals(1, adoption.optInt("pay_status"));
        assertEquals(1, sheep.optInt("owner_user_id"));
    }

    @Test
    public void adoptTheFreeSheepAndHomeShowsItAdopted() throws Exception {
        // User 3 in the store, as `owner_user_id` 3 below confirms.
        logIn("13900000003", "abc123");
        // Gives user 3 a default address, since the order page below waits for its address header
        // to fill.
        server.store().table("addresses").insert(new JSONObject().put("uid", 3).put("recipients", "赵新").put("mobile", "13900000003")
                .put("province", "内蒙古自治区").put("city", "呼和浩特市").put("county", "新城区").put("detail", "新华大街1号")
                .put("zipcode", "010000").put("country", "中国").put("isDefault", "1").put("created", "").put("modified", ""));
        MainActivity main = home();
        // A filled circle list is the sign that home has finished loading.
        waitUntil(() -> ((ListView) main.findViewById(R.id.home_page_circle_list)).getAdapter().getCount() > 0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.tab_my_sheep_layout).performClick();   // nothing adopted yet: the free claim map
        ClaimActivity claim = next(ClaimActivity.class);
        AMap map = map(claim, R.id.home_page_map_view);
        waitUntil(() -> reach(map, Marker.class).size() == 2);   // free sheep 3 and 4
        // Free sheep live in `fic_sheep`, a table apart from the paid `sheep` table.
        JSONObject sheep = server.store().table("fic_sheep").get(3);
        tap(map, sheep);   // the first sheep is the large one: one tap opens the dialog
        agreeAndClaim();

        ProductsOrderActivity order = next(ProductsOrderActivity.class);
        waitUntil(() -> header(order, R.id.tv_name).length() > 0);
        order.findViewById(R.id.products_order_submit_tv).performClick();
        // A free order ends in a hint dialog rather than a payment page, and the sheep is already
        // owned by user 3 when it shows.
        waitUntil(() -> inDialog(R.id.dialog_hint_make_sure_tv) != null);
        assertEquals(3, sheep.optInt("owner_user_id"));
        inDialog(R.id.dialog_hint_make_sure_tv).performClick();

        // Confirming the hint returns to a new MainActivity.
        MainActivity again = next(MainActivity.class);
        // The tab opens the adopted-sheep screen only once FreeSheep reports the free claim, so
        // the click waits for that flag.
        waitUntil(() -> FreeSheep.getInstance().isFreeClaim());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        again.findViewById(R.id.tab_my_sheep_layout).performClick();
        ClaimSheepInfoActivity mine = next(ClaimSheepInfoActivity.class);
        waitUntil(() -> reach(map(mine, R.id.my_sheep_map_view), Marker.class).size() == 1);
        // The freshly registered account's nickname is shown as the owner.
        assertEquals("饲主昵称：新用户", text(mine, R.id.my_sheep_user_name_tv));
    }

    @Test
    public void mySheepOnTheMapOpenItsDetails() throws Exception {
        logIn("13800000001", "sheep123");
        // Flag 2 opens the paid sheep.
        ClaimSheepInfoActivity mine = mySheep(2);
        AMap map = map(mine, R.id.my_sheep_map_view);
        waitUntil(() -> reach(map, Marker.class).size() == 1);
        assertEquals("小羊昵称：雪球", text(mine, R.id.my_sheep_nickname_tv));
        assertEquals("饲主昵称：草原牧人", text(mine, R.id.my_sheep_user_name_tv));

        // Tapping sheep 1's marker opens its detail screen.
        tap(map, server.store().table("sheep").get(1));
        MySheepInfoActivity info = next(MySheepInfoActivity.class);
        // The no-data hint is hidden once the details have arrived.
        waitUntil(() -> info.findViewById(R.id.sheep_detail_no_data_tv).getVisibility() == View.GONE);
        // All detail texts joined in one string, which also serves as the failure message.
        String rows = rows(info.findViewById(R.id.sheep_detail_info_layout));
        assertTrue(rows, rows.contains("雪球") && rows.contains("草原牧人") && rows.contains("4912.9180"));
    }

    @Test
    public void renameTheFreeSheepAndGiveItANewHead() throws Exception {
        logIn("13800000001", "sheep123");
        // The controller is kept, not just the activity, so the result intent can be delivered to
        // this same screen with `newIntent` later.
        ActivityController<ClaimSheepInfoActivity> mine = Robolectric.buildActivity(ClaimSheepInfoActivity.class,
                new Intent(host, ClaimSheepInfoActivity.class).putExtra("bundleKeyClaimFlagKey", 1)).setup();
        // Flag 1 opens the free sheep; its stored nickname must show before the settings are
        // opened.
        waitUntil(() -> text(mine.get(), R.id.my_sheep_nickname_tv).equals("小羊昵称：小白"));
        mine.get().findViewById(R.id.my_sheep_info_layout).performClick();
        SheepInfoSettingActivity setting = next(SheepInfoSettingActivity.class);

        // The nickname row opens an input dialog, whose text and confirm button are reached
        // through `inDialog`.
        ripple(setting, R.id.sheep_info_setting_nickname_layout);
        ((EditText) inDialog(R.id.user_setting_dialog_input_et)).setText("云朵");
        inDialog(R.id.user_setting_dialog_make_sure_tv).performClick();

        ripple(setting, R.id.sheep_info_setting_head_layout);
        setting.findViewById(R.id.sheep_info_setting_select_photo_tv).performClick();
        ShadowActivity shadow = shadowOf(setting);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the gallery pick with a content Uri; the app then asks for a crop.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Writes a real 8×8 JPEG at the path the crop result points to, so the app has an image
        // file to send.
        File head = new File(AppConfig.TAKE_PHOTO_RESOURCE_FILE_PATH);
        head.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(head)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(head)));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the picker and crop intents
        // The title's right text saves; the server stores the nickname and an image URL, and the
        // app starts ClaimSheepInfoActivity with the new head URL as an extra.
        ripple(setting, R.id.no_bar_title_right_text_ripple);
        Intent back = started(ClaimSheepInfoActivity.class);
        JSONObject sheep = server.store().table("fic_sheep").get(1);
        assertEquals("云朵", sheep.optString("sheep_nickname"));
        assertTrue(sheep.optString("sheep_img"), sheep.optString("sheep_img").startsWith(server.baseUrl() + "/img/"));
        assertEquals(sheep.optString("sheep_img"), back.getStringExtra("bundleKeyModifySheepHeadKey"));
        // Delivers that intent to the screen already open, which must show the new nickname at
        // once.
        mine.newIntent(back);
        assertEquals("小羊昵称：云朵", text(mine.get(), R.id.my_sheep_nickname_tv));

        // A fresh screen must read the saved nickname back from the server.
        ClaimSheepInfoActivity reopened = mySheep(1);
        waitUntil(() -> text(reopened, R.id.my_sheep_nickname_tv).equals("小羊昵称：云朵"));
    }

    @Test
    public void stepsOfAPickedDayAndItsMonth() throws Exception {
        logIn("13800000001", "sheep123");
        ClaimSheepInfoActivity mine = mySheep(2);
        waitUntil(() -> text(mine, R.id.my_sheep_nickname_tv).equals("小羊昵称：雪球"));
        ripple(mine, R.id.my_sheep_step_layout);
        StepNumberActivity steps = next(StepNumberActivity.class);
        // The `steps` array of this row counts steps per day, index 0 being the row's `from` date.
        JSONObject series = server.store().table("step_series").first("kind", "sheep");
        String today = stubserver.Clock.today();
        // On opening, the screen shows the month's total up to today, recomputed here by
        // `monthSteps`.
        waitUntil(() -> text(steps, R.id.tv_month_total_step).equals(monthSteps(series, today)));

        steps.findViewById(R.id.ll_step_date).performClick();
        PickerView days = (PickerView) steps.findViewById(R.id.step_number_day_picker);
        // The date is yyyy-MM-dd, so the characters from index 8 are the day of the month.
        int dayOfMonth = Integer.parseInt(today.substring(8));
        drag(days, dayOfMonth > 1 ? 1 : -1);   // the day before, or the 2nd on the 1st
        steps.findViewById(R.id.step_number_make_sure_tv).performClick();
        // The expected date: a day of 15 gives 14, and a day of 1 gives 02, since the drag went
        // the other way.
        String picked = today.substring(0, 8) + String.format("%02d", dayOfMonth > 1 ? dayOfMonth - 1 : 2);
        waitUntil(() -> text(steps, R.id.tv_month_total_step).equals(monthSteps(series, picked)));
        // The step view's private fields, read by reflection: `mCurrent` is the picked day's
        // steps, `mTotal` the month's sum up to that day.
        assertEquals(daySteps(series, picked), field(steps.findViewById(R.id.st_step), "mCurrent"));
        assertEquals(Integer.parseInt(monthSteps(series, picked)), field(steps.findViewById(R.id.st_step), "mTotal"));
    }

    @Test
    public void trajectoryOfADay() throws Exception {
        logIn("13800000001", "sheep123");
        ClaimSheepInfoActivity mine = mySheep(2);
        waitUntil(() -> text(mine, R.id.my_sheep_nickname_tv).equals("小羊昵称：雪球"));
        ripple(mine, R.id.my_sheep_history_layout);
        // Snapshot of the threads that exist before the history screen, so a Timer thread it
        // starts can be told apart later.
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        // Built from the intent the history row started; the controller is kept to run the
        // screen's lifecycle down at the end.
        ActivityController<HistoryLocationActivity> screen = Robolectric.buildActivity(HistoryLocationActivity.class,
                started(HistoryLocationActivity.class)).setup();
        HistoryLocationActivity history = screen.get();
        AMap map = map(history, R.id.history_location_map_view);
        waitUntil(() -> moves(map).size() > 0);   // the day shown, today, loads on opening

        // Today's track in the store; the first and last points, converted as the app does, bound
        // the view.
        JSONArray points = server.store().table("device_tracks").first("date", stubserver.Clock.today()).getJSONArray("points");
        LatLng start = convert(points.getJSONArray(0));
        LatLng end = convert(points.getJSONArray(points.length() - 1));
        // The first camera move fits the map to bounds; only the southwest latitude and the
        // northeast longitude are checked, each within 1e-9.
        AbstractCameraUpdateMessage fit = moves(map).get(0);
        assertEquals(Math.min(start.latitude, end.latitude), fit.bounds.southwest.latitude, 1e-9);
        assertEquals(Math.max(start.longitude, end.longitude), fit.bounds.northeast.longitude, 1e-9);

        // Opens the date chooser and confirms it, which starts the replay.
        history.findViewById(R.id.tv_history_location_time).performClick();
        waitUntil(() -> history.findViewById(R.id.history_location_date_out_layout).getVisibility() == View.VISIBLE);
        history.findViewById(R.id.history_location_make_sure_tv).performClick();
        // The replay, a point a second, draws only on the main thread, and it stops with the screen.
        int shown = moves(map).size();
        // A sleep of 1.5 s, past one replay interval, adds no move while the test thread holds the
        // main thread; the moves only appear in the wait that follows.
        Thread.sleep(1500);
        assertEquals(shown, moves(map).size());
        waitUntil(() -> moves(map).size() > shown);
        // Runs the screen down through pause, stop and destroy.
        screen.pause().stop().destroy();
        // Gives any timer thread time to end before the threads are listed again.
        Thread.sleep(1200);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Every thread named Timer… must have existed before the screen opened.
            assertTrue(others.contains(thread) || !thread.getName().startsWith("Timer"));
        }
    }

    @Test
    public void relocationCentresTheMapOnTheDevice() throws Exception {
        logIn("13800000001", "sheep123");
        // Opens the claim map directly with these flag and type extras, without passing through
        // home.
        Intent intent = new Intent(host, ClaimActivity.class).putExtra("bundleKeyClaimFlagKey", 2).putExtra("bundleKeyClaimTypeKey", 1);
        ClaimActivity claim = Robolectric.buildActivity(ClaimActivity.class, intent).setup().get();
        AMap map = map(claim, R.id.home_page_map_view);
        waitUntil(() -> reach(map, Marker.class).size() == 3);

        // After the relocation click, the test delivers the location itself to the activity's
        // private `mLocation` listener.
        claim.findViewById(R.id.home_page_relocation_img).performClick();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(49.2201);
        fix.setLongitude(119.7612);
        // Error code 0 is AMapLocation's success case.
        fix.setErrorCode(0);
        ((AMapLocationListener) field(claim, "mLocation")).onLocationChanged(fix);

        List<AbstractCameraUpdateMessage> moves = moves(map);
        // The latest camera move must centre on the delivered coordinates at zoom 17.
        CameraPosition centre = moves.get(moves.size() - 1).cameraPosition;
        assertEquals(new LatLng(49.2201, 119.7612), centre.target);
        assertEquals(17f, centre.zoom, 0f);
        // After relocation only one marker remains: the device's own.
        assertEquals(1, reach(map, Marker.class).size());
        // A tap on the own-location marker is no sheep's: the map stays as it is.
        reach(map, AMap.OnMarkerClickListener.class).get(0).onMarkerClick(reach(map, Marker.class).get(0));
        assertEquals(1, reach(map, Marker.class).size());
    }

    @Test
    public void claimsOfHeldSheepAndASecondFreeSheepAreRefused() throws Exception {
        logIn("13800000002", "grass456");   // already has free sheep 2
        // Calls the claim requests directly, with no screen, through `Claim` built on the host
        // activity and a loading dialog.
        Claim claim = new Claim(host, new DialogLoadingDialog(host));
        // Sheep 3 is refused because user 2 already holds a free sheep, and it stays unowned.
        claim.freeSheepClaim(new JSONObject().put("user_id", "2").put("token", FreeSheep.getInstance().getToken()).put("sheep_id", 3));
        waitUntil(() -> "每位用户只能免费认领一只小羊".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, server.store().table("fic_sheep").get(3).optInt("owner_user_id"));

        // Sheep 1 is refused for its state and id 99 because no such sheep exists; neither creates
        // an order for user 2.
        claim.sheepPutOrder(new JSONObject().put("user_id", "2").put("token", FreeSheep.getInstance().getToken()).put("sheep_id", 1));
        waitUntil(() -> "当前状态不可领取".equals(ShadowToast.getTextOfLatestToast()));
        claim.sheepPutOrder(new JSONObject().put("user_id", "2").put("token", FreeSheep.getInstance().getToken()).put("sheep_id", 99));
        waitUntil(() -> "认领羊的信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.store().table("sheep_orders").where("user_id", 2).isEmpty());

        // user 2 opens the claim map; meanwhile another user's claim holds sheep 2
        Intent intent = new Intent(host, ClaimActivity.class).putExtra("bundleKeyClaimFlagKey", 0).putExtra("bundleKeyClaimTypeKey", 1);
        ClaimActivity map = Robolectric.buildActivity(ClaimActivity.class, intent).setup().get();
        AMap amap = map(map, R.id.home_page_map_view);
        waitUntil(() -> reach(amap, Marker.class).size() == 3);
        JSONObject held = server.store().table("sheep").get(2);
        // The lock is written after the map has loaded, so the marker still offers sheep 2; it
        // belongs to user 1 and lasts a minute from now.
        held.put("locked_by", 1).put("locked_until_ms", System.currentTimeMillis() + 60000);
        tap(amap, held);
        agreeAndClaim();
        // The claim is refused with a toast, and no screen is started.
        waitUntil(() -> "当前的小羊不可领取".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---- helpers

    /** The main screen on its home tab, as after a login that is not the first. */
    private MainActivity home() {
        SharedPreferencesUtils.saveStringData(host, "isFirst", "sheep");
        // `setup()` runs create, start and resume, so home's loads begin here.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** My sheep as the main screen's button opens it: flag 2 paid, 1 free. */
    private ClaimSheepInfoActivity mySheep(int flag) {
        Intent intent = new Intent(host, ClaimSheepInfoActivity.class).putExtra("bundleKeyClaimFlagKey", flag);
        return Robolectric.buildActivity(ClaimSheepInfoActivity.class, intent).setup().get();
    }

    private static void agreeAndClaim() {
        ((CheckBox) inDialog(R.id.cb_sheep_agree)).setChecked(true);
        inDialog(R.id.dialog_claim_sheep_claim_tv).performClick();
    }

    /** The view with this id in a showing dialog, or null. */
    private static View inDialog(int id) {
        // Dialogs in the order they were shown; searching from the end lets the newest dialog
        // holding the id win.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).findViewById(id);
            // Dismissed dialogs can still be in the list, so only a showing one counts.
            if (v != null && dialogs.get(i).isShowing()) {
                return v;
            }
        }
        return null;
    }

    /** Clicks a MaterialRippleLayout, whose click goes to its only child. */
    private static void ripple(Activity activity, int id) {
        ((android.view.ViewGroup) activity.findViewById(id)).getChildAt(0).performClick();
    }

    private static AMap map(Activity activity, int id) {
        return ((MapView) activity.findViewById(id)).getMap();
    }

    /** A text in the order page's address header (the list's first row). */
    private static String header(ProductsOrderActivity order, int id) {
        ListView list = (ListView) order.findViewById(R.id.products_order_list_view);
        // Before the page's load sets an adapter, "" is returned, so callers can poll for a
        // non-empty text.
        if (list.getAdapter() == null) {
            return "";
        }
        // Row 0 is built fresh with `getView(0, null, list)` rather than taken from the laid-out
        // children.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    private static String rows(View layout) {
        StringBuilder b = new StringBuilder();
        for (TextView t : reachViews(layout)) {
            // Each text is followed by '|', so for texts "a" and "b" the result is "a|b|".
            b.append(t.getText()).append('|');
        }
        return b.toString();
    }

    /**
     * Depth-first in child order; a TextView, or a subclass such as a Button, is collected and not
     * searched further.
     */
    private static List<TextView> reachViews(View v) {
        List<TextView> found = new ArrayList<>();
        if (v instanceof TextView) {
            found.add((TextView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                found.addAll(reachViews(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return found;
    }

    private static LatLng convert(JSONArray point) throws Exception {
        // Converts raw GPS strings with the app's own utility, so test points equal the app's map
        // coordinates.
        return LocationUtils.convertGps(point.getString(0), point.getString(1), RuntimeEnvironment.getApplication());
    }

    /** Taps the sheep's marker: the app's own marker-click listener gets the marker the app put at its position. */
    private static void tap(AMap map, JSONObject sheep) {
        // The same conversion the app uses, because markers are matched with exact
        // `LatLng.equals`.
        LatLng at = LocationUtils.convertGps(sheep.optString("device_latitude"), sheep.optString("device_longitude"),
                RuntimeEnvironment.getApplication());
        for (Marker marker : reach(map, Marker.class)) {
            if (marker.getPosition().equals(at)) {
                // The first marker-click listener found on the map gets the marker, as a real tap
                // would.
                reach(map, AMap.OnMarkerClickListener.class).get(0).onMarkerClick(marker);
                // An at-once true condition, so this returns after a single pass through
                // `waitUntil`.
                waitUntil(() -> true);
                return;
            }
        }
        // No marker at the sheep's converted position fails the test, naming that position.
        throw new AssertionError("no marker at " + at);
    }

    /** The camera moves the app asked of the map, in order. */
    private static List<AbstractCameraUpdateMessage> moves(AMap map) {
        // In the order `walk` reaches them, so callers treat the first as the earliest move and
        // the last as the latest.
        return reach(map, AbstractCameraUpdateMessage.class);
    }

    /** Drags the wheel by whole rows: 1 selects the item before, -1 the one after. */
    private static void drag(PickerView picker, int rows) {
        // Drag length for one row, 2 × 20 × scaledDensity pixels: 40 px at a scaledDensity of 1.
        float row = 2 * 20 * picker.getResources().getDisplayMetrics().scaledDensity;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at x 10, 10 ms apart; a positive count drags downward from y 100.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 + rows * row, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 + rows * row, 0));
    }

    private static int daySteps(JSONObject series, String date) {
        // A date's index is its distance in days from `from`; a date before `from`, or past the
        // array's end, counts 0 steps.
        int i = stubserver.Clock.daysBetween(series.optString("from"), date);
        return i >= 0 && i < series.optJSONArray("steps").length() ? series.optJSONArray("steps").optInt(i) : 0;
    }

    private static String monthSteps(JSONObject series, String date) {
        int sum = 0;
        // Sums days 1 to the date's day, so a date on day 3 adds days 01, 02 and 03.
        for (int d = 1; d <= Integer.parseInt(date.substring(8)); d++) {
            sum += daySteps(series, date.substring(0, 8) + String.format("%02d", d));
        }
        return String.valueOf(sum);
    }

    private static Object field(Object owner, String name) throws Exception {
        // `getDeclaredField` looks only in the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Objects of the type held by the map's own state (its listeners, markers, camera messages), in order. */
    private static <T> List<T> reach(Object root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // An identity set, so cycles end and distinct objects that are equal are still each
        // visited.
        walk(root, type, found, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
        return found;
    }

    private static <T> void walk(Object o, Class<T> type, List<T> found, Set<Object> seen, int depth) {
        // Nothing is visited past depth 7, nor twice, which bounds the search on the SDK's large
        // object graphs.
        if (o == null || depth > 7 || !seen.add(o)) {
            return;
        }
        // A match is collected but not searched inside.
        if (type.isInstance(o)) {
            found.add(type.cast(o));
            return;
        }
        if (o instanceof Collection) {
            // Walks a copy of the elements made by `toArray`, so the collection itself is not
            // iterated.
            for (Object e : ((Collection<?>) o).toArray()) {
                walk(e, type, found, seen, depth + 1);
            }
        } else if (o instanceof Map) {
            // Only map values are searched; keys are ignored.
            for (Object e : ((Map<?, ?>) o).values().toArray()) {
                walk(e, type, found, seen, depth + 1);
            }
        } else if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
            for (int i = 0; i < Array.getLength(o); i++) {
                walk(Array.get(o, i), type, found, seen, depth + 1);
            }
        } else if (o.getClass().getName().startsWith("com.amap.") || o.getClass().getName().startsWith("com.autonavi.")) {
            // Declared fields of each class up the hierarchy, stopping before Object.
            for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // Static and primitive fields are skipped.
                    if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                        try {
                            f.setAccessible(true);
                            walk(f.get(o), type, found, seen, depth + 1);
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            // a field we can't read holds nothing we look for
                        }
                    }
                }
            }
        }
    }
}
