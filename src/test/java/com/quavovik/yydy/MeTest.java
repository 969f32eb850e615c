/*
 * Drives the Me tab's screens under Robolectric against the test server and checks each screen's
 * display and what the server's store holds afterwards. Most tests sign in through the login
 * screen and land on the Me tab, then tap through addresses, favourites, coupons, profile editing
 * or friends. The static helpers are shared steps: signIn reaches the Me tab, bring and row turn
 * started intents and list positions into live activities and laid-out rows, and type and pickArea
 * fill forms and the area dialog. Replies arrive asynchronously and are awaited with waitUntil,
 * and some waits idle the main looper so that layout and animation run between checks.
 */
package com.quavovik.yydy;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.Coupon.CouponActivity;
import com.quavovik.yydy.activity.FriendListActivity;
import com.quavovik.yydy.activity.RechargeActivity;
import com.quavovik.yydy.activity.SettingActivity;
import com.quavovik.yydy.activity.address.AddressActivity;
import com.quavovik.yydy.activity.address.add.AddressOperateActivity;
import com.quavovik.yydy.activity.address.add.OperateAddress;
import com.quavovik.yydy.activity.collection.CollectionActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.retroaction.RetroactionActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.activity.userInfoSetting.UserInfoSettingActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab's jobs, signed in as the seed's first user: addresses, favourites, coupons, profile, friends. */
public class MeTest extends AppTestCase {

    /** Signs in through the login screen and opens the Me tab of the main screen. */
    static ActivityController<MainActivity> signIn(boolean autoLogin) {
        // A fresh login screen, built and set up. The phone and password are the first seeded
        // user's, the same pair the other tests pass to logIn.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("sheep123");
        ((CheckBox) login.findViewById(R.id.login_auto_login_cb)).setChecked(autoLogin);
        // The click sends the login. bring then builds the main screen from the intent that the
        // login started, so the login has to have gone through by this point.
        login.findViewById(R.id.login_login_btn).performClick();
        // Kept as a controller rather than just the activity, so a caller can pause and resume it
        // later, as userInfoIsEditedSavedAndShownOnMe does.
        ActivityController<MainActivity> main = bring(MainActivity.class);
        // The first log in goes on to the user's sheep; back on the main screen, the Me tab.
        started(ClaimSheepInfoActivity.class);
        // The fourth bottom tab is the Me tab, whose entries the tests tap next.
        main.get().findViewById(R.id.tab_bottom_4).performClick();
        return main;
    }

    /** The list's row at the position, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // Scrolling does not bind the row by itself. The holder exists only after the main looper
        // has run the layout pass.
        list.scrollToPosition(position);
        // Each check first idles the main looper for 20 ms, so layout can run before the holder is
        // looked up.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Not null here, because the wait ended only once this same lookup found a holder, and no
        // looper work runs in between.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** As next(), keeping the controller to deliver later intents. */
    static <T extends Activity> ActivityController<T> bring(Class<T> expected) {
        // started(expected) supplies the intent the previous screen started, so that screen's
        // extras reach the new activity. setup() runs create, start and resume. The returned
        // controller can later take intents through newIntent.
        return Robolectric.buildActivity(expected, started(expected)).setup();
    }

    /**
     * Works for a parent that is either an Activity or a Dialog. Any other parent fails the Dialog
     * cast, and a view that is not an EditText fails the EditText cast.
     */
    static void type(Object parent, int id, String s) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((Dialog) parent).findViewById(id);
        ((EditText) v).setText(s);
    }

    /** Picks province, city and county (by position) in the open area dialog. */
    static void pickArea(int... positions) {
        // The latest dialog is the one the area field has just opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.area_dialog_list_view);
        for (int p : positions) {
            // Each click carries a real row view taken from the adapter, as a tap would, and the
            // position doubles as the row id. The same list serves every level, so the positions
            // apply in order: province, then city, then county.
            list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        }
    }

    /**
     * Runs the address book's full cycle on the first user's two seeded addresses, checking the
     * screen and the addresses table after each change.
     */
    @Test
    public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        // Addresses are reached through the settings screen, not directly from the Me tab.
        signIn(false).get().findViewById(R.id.tv_mine_setting).performClick();
        next(SettingActivity.class).findViewById(R.id.setting_admin_address_layout).performClick();
        // Held as a controller because the address form returns by starting AddressActivity again.
        // That intent has to reach this same instance through newIntent.
        ActivityController<AddressActivity> book = bring(AddressActivity.class);
        RecyclerView list = book.get().findViewById(R.id.address_recycler_view);
        assertEquals("王牧", ((TextView) row(list, 0).findViewById(R.id.address_item_name_tv)).getText().toString());
        // The first user starts with two addresses, so the one added below becomes the third.
        assertEquals(2, list.getAdapter().getItemCount());

        // Add: name, phone, the area from the area dialog, the street; the new address is the default.
        book.get().findViewById(R.id.no_bar_title_right_img).performClick();
        AddressOperateActivity add = next(AddressOperateActivity.class);
        type(add, R.id.address_operate_name_et, "赵敏");
        type(add, R.id.address_operate_phone_et, "13912345678");
        add.findViewById(R.id.address_operate_thress_et).performClick();
        // With positions 1, 0 and 2, the field reads the three picked names joined by hyphens, as
        // asserted next.
        pickArea(1, 0, 2);
        assertEquals("上海市-上海市-浦东新区", text(add, R.id.address_operate_thress_et));
        type(add, R.id.address_operate_address_et, "世纪大道100号");
        // Tapping the default row marks the new address as the default before it is saved.
        add.findViewById(R.id.address_operate_default_layout).performClick();
        add.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        // Hands the form's started intent to the existing book so that it reloads. The count
        // reaching 3 confirms the reload.
        book.newIntent(started(AddressActivity.class));
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        // The first user's rows in store order: the two seeded ones first, then the added one at
        // index 2.
        List<JSONObject> mine = server.store().table("addresses").where("uid", 1);
        JSONObject added = mine.get(2);
        assertEquals("浦东新区", added.optString("county"));
        assertEquals("1", added.optString("isDefault"));
        // Making the new address the default cleared the flag on the first seeded address.
        assertEquals("0", mine.get(0).optString("isDefault"));

        // Edit the first without picking the area again: the name changes, the area stays.
        row(list, 0).findViewById(R.id.address_item_edit_layout).performClick();
        AddressOperateActivity edit = next(AddressOperateActivity.class);
        // The stored area is shown as province-city-county even though no area was picked on this
        // form.
        assertEquals("内蒙古自治区-呼伦贝尔市-海拉尔区", text(edit, R.id.address_operate_thress_et));
        type(edit, R.id.address_operate_name_et, "王牧民");
        edit.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        book.newIntent(started(AddressActivity.class));
        // Waits on the row's text rather than the count, because an edit leaves the count at 3.
        waitUntil(() -> "王牧民".equals(((TextView) row(list, 0).findViewById(R.id.address_item_name_tv)).getText().toString()));
        // The county is unchanged, so saving without picking an area kept the stored area.
        assertEquals("海拉尔区", mine.get(0).optString("county"));

        // The second becomes the default; deleting it hands the default to the first.
        row(list, 1).findViewById(R.id.address_item_check_layout).performClick();
        // Waits on the store row itself. Tapping row 1's check area makes that address the
        // server's default.
        waitUntil(() -> "1".equals(mine.get(1).optString("isDefault")));
        // Only one address is the default at a time, so the added address has lost the flag.
        assertEquals("0", added.optString("isDefault"));
        // The checkbox follows the server's change once the list rebinds.
        waitUntil(() -> ((CheckBox) row(list, 1).findViewById(R.id.address_item_default_btn)).isChecked());
        // Deletes the address that is now the default. The book drops back to two rows.
        row(list, 1).findViewById(R.id.address_item_delete_layout).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // With the default deleted, the server moves the flag to the first address.
        assertEquals("1", mine.get(0).optString("isDefault"));
    }

    /** A failed load shows the book empty; the next load shows it as it now is. */
    @Test
    public void addressBookLoadsAgainAfterAFailedLoad() throws Exception {
        // logIn signs in directly, so the book is built without going through the Me tab or
        // settings.
        logIn("13800000001", "sheep123");
        AddressActivity book = Robolectric.buildActivity(AddressActivity.class).setup().get();
        RecyclerView list = book.findViewById(R.id.address_recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // users.get(1) is the signed-in user's row. Blanking its token makes the server refuse the
        // next load.
        JSONObject me = server.store().table("users").get(1);
        String token = me.optString("token");
        me.put("token", "");
        // Reloads through the screen's refresh callback.
        book.onRefresh();
        // A failed load hides the list instead of keeping the old rows.
        waitUntil(() -> list.getVisibility() == View.GONE);
        me.put("token", token);
        // The token is restored and one stored name is changed. The next load must therefore show
        // the store as it now is.
        server.store().table("addresses").get(2).put("recipients", "李牧");
        book.onRefresh();
        waitUntil(() -> list.getVisibility() == View.VISIBLE);
        // The changed address appears on the second row.
        assertEquals("李牧", ((TextView) row(list, 1).findViewById(R.id.address_item_name_tv)).getText().toString());
    }

    /** The address book's leaving (deleteCancel) drops a pending delete; the address form's (cancel) does not. */
    @Test
    public void pendingDeleteIsCancelledByDeleteCancelAlone() throws Exception {
        logIn("13800000001", "sheep123");
        // A one-slot array, so the listener lambda can set a flag that the test reads.
        boolean[] deleted = new boolean[1];
        // The loading dialog needs a live Activity, and a bare one is enough here.
        OperateAddress operate = new OperateAddress(new DialogLoadingDialog(Robolectric.buildActivity(Activity.class).setup().get()));
        operate.setOnDeleteAddressListener(() -> deleted[0] = true);
        // The uid and the current token as logIn left them.
        JSONObject json = new JSONObject().put("uid", "1").put("token", FreeSheep.getInstance().getToken());
        // Copied through toString so that adding aid 2 leaves json without an aid. json itself
        // gets aid 1 further down.
        operate.deleteAddress(new JSONObject(json.toString()).put("aid", 2));
        // After cancel(), the delete of address 2 still completes and calls the listener.
        operate.cancel();
        waitUntil(() -> deleted[0]);
        // Reset so that only the second delete could set the flag.
        deleted[0] = false;
        operate.deleteAddress(json.put("aid", 1));
        // deleteCancel() must drop the pending delete of address 1.
        operate.deleteCancel();
        // No event marks that nothing happened, so the wait ends on the flag or after 1.5 s,
        // whichever comes first.
        long end = System.currentTimeMillis() + 1500;
        waitUntil(() -> deleted[0] || System.currentTimeMillis() > end);
        assertFalse(deleted[0]);
    }

    @Test
    public void favouritesAreListedOpenTheProductAndAreDeleted() {
        // The Me tab's favourites entry.
        signIn(false).get().findViewById(R.id.mine_goods_layout).performClick();
        CollectionActivity favourites = next(CollectionActivity.class);
        RecyclerView list = favourites.findViewById(R.id.collection_recycler_view);
        assertEquals("整羊礼盒", ((TextView) row(list, 0).findViewById(R.id.collection_item_goods_title_tv)).getText().toString());
        // Outside edit mode, a row opens its product. The pid extra is the favourite's product,
        // 10.
        row(list, 0).performClick();
        assertEquals("10", started(ProductsDetailActivity.class).getStringExtra("pid"));

        // The title's right-hand text toggles edit mode. The first tap enters it, the row tap
        // below then selects instead of opening, and the second tap deletes the selection.
        favourites.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        row(list, 0).performClick();
        favourites.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        // The empty-list text appears once the only favourite is gone.
        waitUntil(() -> favourites.findViewById(R.id.collection_no_data_tv).getVisibility() == View.VISIBLE);
        assertTrue(server.store().table("favorites").where("uid", 1).isEmpty());
        // started() already consumed the product screen's intent, so null here shows that the row
        // tap in edit mode opened nothing.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Each coupon as shown: range, value, threshold if any, and usable or why not. */
    @Test
    public void couponsShowWhichAreUsableUsedOrExpired() {
        // The Me tab's coupon entry.
        signIn(false).get().findViewById(R.id.mine_my_coupon_layout).performClick();
        CouponActivity coupons = next(CouponActivity.class);
        RecyclerView list = coupons.findViewById(R.id.coupon_recycler_view);
        // The first user has five seeded coupons.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // A set, so the test does not depend on row order.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 5; i++) {
            View r = row(list, i);
            boolean usable = r.findViewById(R.id.ll_coupon_canuse).getVisibility() == View.VISIBLE;
            // A row is usable exactly when its usable marker is visible, and in that case its
            // content area is enabled. This assert ties the two together.
            assertEquals(usable, r.findViewById(R.id.ll_coupon_content).isEnabled());
            View content = r.findViewById(R.id.tv_coupon_content);
            // Each row becomes one line: range, value, the threshold when it is visible, then 可用
            // or the row's reason text. For example, a used ¥5 coupon with no threshold gives the
            // fourth expected line.
            shown.add(((TextView) r.findViewById(R.id.tv_coupon_name)).getText() + " " + ((TextView) r.findViewById(R.id.tv_coupon_proce)).getText()
                    + (content.getVisibility() == View.VISIBLE ? " " + ((TextView) content).getText() : "")
                    + " " + (usable ? "可用" : ((TextView) r.findViewById(R.id.coupon_list_item_cannot_use_tv)).getText()));
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(
                "使用范围：无限制 ￥20 满199元可用 可用", "使用范围：无限制 ￥10 可用", "使用范围：奶香羊奶片 可用 可用",
                "使用范围：无限制 ￥5 已使用", "使用范围：无限制 ￥10 满99元可用 已过期")), shown);
    }

    /** From an order (¥50 of product 2) the coupons that don't fit it read 不可用, also on a row scrolled back to. */
    @Test
    public void couponsNotFittingTheOrderReadUnusable() throws Exception {
        logIn("13800000001", "sheep123");
        // Eight extra used coupons make the list long enough to scroll.
        for (int i = 0; i < 8; i++) {
            server.store().table("coupons").insert(new JSONObject().put("user_id", 1).put("type", "3").put("price", 5)
                    .put("is_used", "1").put("overdue_time_ms", System.currentTimeMillis()));
        }
        // Opened as if from an order. The extras carry the page key, a total of 50 and product 2,
        // which the screen checks each coupon against.
        Intent order = new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class)
                .putExtra("bundleKeyActivityKey", "productOrderPage").putExtra("total_p", 50f).putExtra("good_id", "2");
        RecyclerView list = Robolectric.buildActivity(CouponActivity.class, order).setup().get().findViewById(R.id.coupon_recycler_view);
        // Waits for the order view's ten rows. The test relies only on that count.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Scrolling to the end and back to the middle means row 0 gets bound again. Its reason
        // text must still read 不可用 after that rebinding.
        row(list, 9);
        row(list, 5);
        assertEquals("不可用", ((TextView) row(list, 0).findViewById(R.id.coupon_list_item_cannot_use_tv)).getText().toString());
    }

    /** Nickname, sex and an avatar from the gallery or the camera, cropped; saved, then shown on the Me tab. */
    @Test
    public void userInfoIsEditedSavedAndShownOnMe() throws Exception {
        ActivityController<MainActivity> main = signIn(false);
        main.get().findViewById(R.id.mine_user_info_layout).performClick();
        UserInfoSettingActivity info = next(UserInfoSettingActivity.class);
        // The profile comes from the server, so the seeded nickname is awaited before the other
        // fields are read.
        waitUntil(() -> "草原牧人".equals(text(info, R.id.user_setting_nickname_tv)));
        assertEquals("男", text(info, R.id.user_setting_my_sex_tv));
        assertEquals("13800000001", text(info, R.id.user_setting_my_phone_tv));

        info.findViewById(R.id.user_setting_nickname_layout).performClick();
        // After the nickname row is tapped, its dialog is the latest dialog.
        Dialog nickname = ShadowDialog.getLatestDialog();
        type(nickname, R.id.user_setting_dialog_input_et, "牧羊少年");
        nickname.findViewById(R.id.user_setting_dialog_make_sure_tv).performClick();
        info.findViewById(R.id.user_setting_my_sex_layout).performClick();
        // Sex is chosen in its own dialog. Picking the girl row updates the text straight away,
        // before anything is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.sex_setting_dialog_girl_layout).performClick();
        assertEquals("女", text(info, R.id.user_setting_my_sex_tv));

        // The gallery's picture goes to the crop screen; that crop is cancelled.
        ShadowActivity shadow = shadowOf(info);
        // Choosing the gallery starts an activity for result. The shadow records that activity
        // instead of launching it.
        info.findViewById(R.id.user_setting_select_picture_tv).performClick();
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // When the pick is answered with a content Uri, the screen starts the crop on that same
        // Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(picture, crop.getData());
        // The crop is answered as cancelled, with no data. The test then goes on to the camera
        // path.
        shadow.receiveResult(crop, Activity.RESULT_CANCELED, null);

        // The camera writes its photo, the crop writes the avatar. Android has the media store scan the
        // camera's output file first (the app targets SDK 23).
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ((ViewGroup) info.findViewById(R.id.user_setting_my_head_layout)).getChildAt(0).performClick();
        // Take-photo is in the dialog opened by the head layout's first child.
        info.findViewById(R.id.user_setting_take_photo_tv).performClick();
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo to the file that the camera intent names as EXTRA_OUTPUT, before
        // answering.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with no data, so the screen has to take the photo from that file.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop's output file is written too, before the crop answers OK.
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());

        // Saves the profile. The screen is done once it is finishing.
        info.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        waitUntil(info::isFinishing);
        JSONObject user = server.store().table("users").get(1);
        assertEquals("牧羊少年", user.optString("nickname"));
        // Gender 0 is how the girl choice is stored.
        assertEquals("0", user.optString("gender"));
        // The avatar stored on the user is the URL of the first upload.
        assertEquals(server.store().table("uploads").rows().get(0).optString("url"), user.optString("avator"));

        // The Me tab is expected to pick up the new nickname through this pause and resume.
        main.pause().resume();
        waitUntil(() -> "牧羊少年".equals(text(main.get(), R.id.mine_user_name_tv)));
        // The app's held user bean carries the same avatar URL.
        assertEquals(user.optString("avator"), FreeSheep.getInstance().getUserBean().getAvator());
    }

    /** The system's media store as far as Android asks it: scanning a file answers the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call the same way, whatever the method: with a Bundle whose
            // EXTRA_STREAM is a file Uri for the path given in arg.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider has loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The other operations do nothing. query, getType and insert answer null, and delete
            // and update answer 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a 20×20 ARGB bitmap as a JPEG at quality 90. The parent directories are made first,
     * since an output path can point into a folder that does not exist yet.
     */
    static void writeJpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void friendIsSwipedOpenAndDeleted() {
        signIn(false).get().findViewById(R.id.mine_friend_center_layout).performClick();
        FriendListActivity friends = next(FriendListActivity.class);
        RecyclerView list = friends.findViewById(R.id.friend_list_recycler_view);
        // Six seeded friends.
        assertEquals(6, list.getAdapter().getItemCount());
        View first = row(list, 0);
        View front = first.findViewById(R.id.friend_list_item_info_layout);
        // All touches are sent at the vertical middle of the front layout.
        float y = front.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The swipe starts 10 px inside the front layout's right edge.
        first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, front.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 40 px apart, carry the finger 400 px left over 100 ms. The UP at
            // width−410 adds 10 px more.
            first.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, front.getWidth() - 10 - i * 40, y, 0));
        }
        first.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, front.getWidth() - 410, y, 0));
        // The row counts as fully open when the front has slid left by exactly the delete button's
        // width. The looper is idled so the settling animation can run.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return front.getLeft() == -first.findViewById(R.id.friend_list_item_delete_tv).getWidth();
        });
        first.findViewById(R.id.friend_list_item_delete_tv).performClick();
        // The list drops the friend at once, with no wait.
        assertEquals(5, list.getAdapter().getItemCount());
        // The former second friend is now first.
        assertEquals("用户名1", ((TextView) row(list, 0).findViewById(R.id.friend_list_item_name_tv)).getText().toString());
    }

    /** What the screens refuse before asking the server. */
    @Test
    public void refusalsTheScreensCheck() throws Exception {
        // A plain host activity, used as the context for intents and for reading string resources.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        logIn("13800000001", "sheep123");

        // An address needs a name, an 11-digit phone and an area.
        AddressOperateActivity add = Robolectric.buildActivity(AddressOperateActivity.class,
                new Intent(host, AddressOperateActivity.class).putExtra("addressKey", "addAddress")).setup().get();
        // The street is filled in once and kept for every try, so each try fails on its own field
        // only.
        type(add, R.id.address_operate_address_et, "世纪大道100号");
        // Each try is a name, a phone and the toast expected. The three are an empty name, a
        // 10-digit phone, and valid fields with no area picked.
        String[][] tries = {{"", "13912345678", "请输入收货人姓名"}, {"赵敏", "1391234567", "请输入正确的手机号码"}, {"赵敏", "13912345678", "请选择所在地区"}};
        for (String[] t : tries) {
            type(add, R.id.address_operate_name_et, t[0]);
            type(add, R.id.address_operate_phone_et, t[1]);
            add.findViewById(R.id.no_bar_title_right_text_tv).performClick();
            // The latest toast must be this try's refusal.
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }

        // Feedback needs text; a profile needs a nickname.
        RetroactionActivity feedback = Robolectric.buildActivity(RetroactionActivity.class).setup().get();
        feedback.findViewById(R.id.retroaction_commit_tv).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        UserInfoSettingActivity info = Robolectric.buildActivity(UserInfoSettingActivity.class).setup().get();
        // Waits for the loaded profile, so the blank nickname below replaces real data.
        waitUntil(() -> !text(info, R.id.user_setting_nickname_tv).isEmpty());
        info.findViewById(R.id.user_setting_nickname_layout).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        // A single space counts as no nickname.
        type(nickname, R.id.user_setting_dialog_input_et, " ");
        nickname.findViewById(R.id.user_setting_dialog_make_sure_tv).performClick();
        info.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        // Deleting favourites needs one chosen; recharging needs an amount.
        CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        // Waits for the favourites row, so that edit mode has a list to act on.
        row(favourites.findViewById(R.id.collection_recycler_view), 0);
        // Enters edit mode, then taps delete again with nothing selected.
        favourites.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        favourites.findViewById(R.id.no_bar_title_right_text_tv).performClick();
        assertEquals(host.getString(R.string.collection_select_one), ShadowToast.getTextOfLatestToast());
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        // Opens the payment dialog. Confirming with no amount is refused, and the dialog stays
        // open.
        recharge.findViewById(R.id.recharge_alipay_img).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.dialog_pay_make_sure_tv).performClick();
        assertEquals(host.getString(R.string.recharge_number_null), ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isShowing());

        // 200 ms of main-looper time lets any request that a refused screen might still send land
        // before the store is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // None of the refused actions reached the server: addresses, feedback, nickname and
        // favourites are all as seeded.
        assertEquals(2, server.store().table("addresses").where("uid", 1).size());
        assertTrue(server.store().table("feedback").rows().isEmpty());
        assertEquals("草原牧人", server.store().table("users").get(1).optString("nickname"));
        assertEquals(1, server.store().table("favorites").where("uid", 1).size());
    }
}
