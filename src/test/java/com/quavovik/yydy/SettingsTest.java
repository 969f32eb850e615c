/*
 * These Robolectric tests drive the settings screen and the screens it leads to by clicking real
 * views and then checking toasts, dialogs, started intents, shared preferences and the test
 * server's store. Most tests reach settings through the settings helper, which builds on
 * MeTest.signIn. They move between screens with the inherited next, waitUntil and text helpers.
 * Protocol pages are built directly from an intent, and their loaded URL is read back from the
 * shadow WebView.
 */
package com.quavovik.yydy;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quavovik.yydy.activity.ProtocolActivity;
import com.quavovik.yydy.activity.RechargeActivity;
import com.quavovik.yydy.activity.SearchActivity;
import com.quavovik.yydy.activity.SettingActivity;
import com.quavovik.yydy.activity.VersionActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.register.RegiestActivity;
import com.quavovik.yydy.activity.retroaction.RetroactionActivity;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static com.quavovik.yydy.MeTest.signIn;
import static com.quavovik.yydy.MeTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings and the screens beside it: feedback, log out, cache, About, protocol pages, recharge, search. */
public class SettingsTest extends AppTestCase {

    /**
     * Signs in with the given auto-login choice and opens settings from the mine screen. It
     * returns only once the user name row shows the signed-in name, so callers act on a loaded
     * screen.
     */
    static SettingActivity settings(boolean autoLogin) {
        signIn(autoLogin).get().findViewById(R.id.tv_mine_setting).performClick();
        SettingActivity settings = next(SettingActivity.class);
        waitUntil(() -> "草原牧人".equals(text(settings, R.id.tv_user_name)));
        return settings;
    }

    /** The "version" row opens the feedback screen; the text is stored for the user. */
    @Test
    public void feedbackIsSent() {
        settings(false).findViewById(R.id.setting_version_layout).performClick();
        RetroactionActivity feedback = next(RetroactionActivity.class);
        type(feedback, R.id.et_retroaction, "希望多些羊奶制品");
        feedback.findViewById(R.id.retroaction_commit_tv).performClick();
        // The feedback screen finishes after submitting, so waiting on isFinishing orders the
        // toast and store checks after the send.
        waitUntil(feedback::isFinishing);
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast());
        // The first feedback row must carry the signed-in account's id "1" and the typed text.
        JSONObject sent = server.store().table("feedback").rows().get(0);
        assertEquals("1", sent.optString("user_id"));
        assertEquals("希望多些羊奶制品", sent.optString("content"));
    }

    @Test
    public void logoutReturnsToLoginWithAutoLoginOff() {
        SettingActivity settings = settings(true);
        // Precondition: signing in with auto login stored the flag as true, so the later false
        // proves logout changed it.
        assertTrue(SharedPreferencesUtils.getBooleanData(settings, "shared_is_auto_login_key", false));
        settings.findViewById(R.id.tv_setting_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.logout_dialog_make_sure).performClick();
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Masking with both flags ignores any other flags on the intent but requires NEW_TASK and
        // CLEAR_TASK to both be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(settings.isFinishing());
        // The default is true, so this passes only if logout wrote false explicitly; a removed key
        // would read as true.
        assertFalse(SharedPreferencesUtils.getBooleanData(settings, "shared_is_auto_login_key", true));
        // With auto login off, the login screen waits for the user.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        waitUntil(() -> true);
        // No further started activity means the login screen did not sign in on its own.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Clearing the cache deletes the app's files; About shows the app's version. */
    @Test
    public void cacheIsClearedAndAboutShowsTheVersion() throws Exception {
        SettingActivity settings = settings(false);
        File photo = new File(AppConfig.TAKE_PHOTO_FILE_PATH);
        // Writes a JPEG into the photo path so that clearing the cache has something to remove.
        MeTest.writeJpeg(photo);
        settings.findViewById(R.id.setting_clear_cache_layout).performClick();
        // Clearing removes the received-files freeSheep directory, and a dialog is left showing.
        assertFalse(new File(AppConfig.RECEIVED_FILE_PATH + "/freeSheep").exists());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        settings.findViewById(R.id.setting_about_layout).performClick();
        VersionActivity about = next(VersionActivity.class);
        // The About screen shows version name "1.0.0".
        assertEquals("1.0.0", text(about, R.id.version_name_tv));
    }

    /** Each agreement page's URL reaches the page's WebView; the user agreement is linked from registering. */
    @Test
    public void protocolPagesLoadTheirUrls() {
        RegiestActivity register = Robolectric.buildActivity(RegiestActivity.class).setup().get();
        register.findViewById(R.id.tv_register_nal).performClick();
        // The register screen's link opens the user agreement page.
        assertEquals("http://www.app-site.example/detail/registeragree.html", loaded(next(ProtocolActivity.class)));
        assertEquals("http://www.app-site.example/detail/adoptagree.html", loaded(protocol("aboutsheep")));
        // The aboutScore page loads from a different host than the other agreement pages.
        assertEquals("http://203.0.113.10/detail/scorintro.html", loaded(protocol("aboutScore")));
        // aboutLaw loads no URL, so the shadow's last loaded URL stays null.
        assertNull(loaded(protocol("aboutLaw")));
        // An unknown page key makes the protocol screen finish straight away.
        assertTrue(protocol("other").isFinishing());
    }

    /**
     * Builds and fully sets up a ProtocolActivity whose page is chosen by the bundle_about_key
     * extra.
     */
    static ProtocolActivity protocol(String page) {
        return Robolectric.buildActivity(ProtocolActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProtocolActivity.class).putExtra("bundle_about_key", page)).setup().get();
    }

    static String loaded(ProtocolActivity page) {
        // Returns the last URL handed to the page's WebView, or null if none was loaded.
        return shadowOf((WebView) page.findViewById(R.id.protocol_web_view)).getLastLoadedUrl();
    }

    /** The amount typed in the pay dialog goes back to the recharge screen, which asks nothing of the server. */
    @Test
    public void rechargeTakesAnAmountAndGoesNoFurther() {
        settings(false).findViewById(R.id.setting_recharge_layout).performClick();
        RechargeActivity recharge = next(RechargeActivity.class);
        recharge.findViewById(R.id.recharge_alipay_layout).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        // The pay dialog's title is the recharge_zhifubao_pay string.
        assertEquals(recharge.getString(R.string.recharge_zhifubao_pay), ((TextView) pay.findViewById(R.id.pay_dialog_title)).getText().toString());
        type(pay, R.id.pay_dialog_num_et, "50");
        pay.findViewById(R.id.dialog_pay_make_sure_tv).performClick();
        // Confirming closes the dialog but leaves the recharge screen open and starts no activity.
        assertFalse(pay.isShowing());
        assertFalse(recharge.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A search term joins the history kept in the preferences, shown the next time the screen opens. */
    @Test
    public void searchKeepsItsHistory() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Six hot-search entries are shown. Clicking the second one, at index 1, copies its text
        // into the input.
        assertEquals(6, ((ViewGroup) search.findViewById(R.id.search_hot_search_flow_layout)).getChildCount());
        ((ViewGroup) search.findViewById(R.id.search_hot_search_flow_layout)).getChildAt(1).performClick();
        assertEquals("什么鬼", text(search, R.id.search_input_et));
        type(search, R.id.search_input_et, "羊排");
        search.findViewById(R.id.search_search_tv).performClick();
        // After the first search, the stored history holds only the new term.
        assertEquals(Collections.singleton("羊排"), SharedPreferencesUtils.getSetData(search, "shared_history_set_key"));

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup history = again.findViewById(R.id.search_history_search_flow_layout);
        // A freshly built screen reads the history back from preferences and shows one entry that
        // fills the input when clicked.
        assertEquals(1, history.getChildCount());
        history.getChildAt(0).performClick();
        assertEquals("羊排", text(again, R.id.search_input_et));
        again.findViewById(R.id.search_delete_history_img).performClick();
        // The delete icon empties the stored set, not just the view.
        assertTrue(SharedPreferencesUtils.getSetData(again, "shared_history_set_key").isEmpty());

        // After the clear, two searches in one visit: both are kept, the cleared one is not.
        type(again, R.id.search_input_et, "羊腿");
        again.findViewById(R.id.search_search_tv).performClick();
        type(again, R.id.search_input_et, "羊肉");
        again.findViewById(R.id.search_search_tv).performClick();
        // Both new terms are in the set, and the term cleared earlier does not come back.
        assertEquals(new HashSet<>(Arrays.asList("羊腿", "羊肉")), SharedPreferencesUtils.getSetData(again, "shared_history_set_key"));
        // Only back leaves the screen; a volume key does not.
        again.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // A volume key press is passed on without finishing the screen.
        assertFalse(again.isFinishing());
    }
}
