/*
 * Drives the app's launch path under Robolectric against the fake server and store that the base
 * class provides. StartActivity reads the server's app_version row and then leads to
 * GuideActivity, LoginActivity or DownloadActivity. LoginActivity checks input on the phone, logs
 * in, fills the FreeSheep session and opens MainActivity. The tests share two pieces of state: the
 * "sheep" preference isFirst, which marks the guide as seen, and the FreeSheep singleton. Because
 * of that, guideSeen and serverVersion must run before launch to take effect, and the DownloadOver
 * shadow turns the end of a download into a flag the test can wait on.
 */
package com.quavovik.yydy;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovik.yydy.activity.DownloadActivity;
import com.quavovik.yydy.activity.StartActivity;
import com.quavovik.yydy.activity.guide.GuideActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: update check, guide, log in, auto login. */
public class StartTest extends AppTestCase {

    /**
     * The Robolectric application, so preferences and system services changed through it are the
     * ones the activities read.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new StartActivity and runs it through create to resume; calling it twice
     * in one test stands for a second start of the app.
     */
    private static void launch() {
        Robolectric.buildActivity(StartActivity.class).setup();
    }

    /**
     * Marks the guide as seen with the same flag the guide test reads back; commit writes it
     * synchronously, so the next launch already sees false.
     */
    private void guideSeen() {
        app.getSharedPreferences("sheep", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
    }

    /**
     * Edits the first app_version row for "android"; for example "1.0.1" gives the url baseUrl +
     * "/download/yydy-1.0.1.apk", which the download test expects as the intent extra.
     */
    private void serverVersion(String version) throws Exception {
        server.store().table("app_version").first("system", "android").put("version", version)
                .put("url", server.baseUrl() + "/download/yydy-" + version + ".apk");
    }

    /**
     * With no active network the start screen waits before moving on, so the login screen arrives
     * only after at least 900 ms counted from before launch.
     */
    @Test
    public void withoutNetworkTheLoginScreenComesAfterAboutASecond() {
        guideSeen();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        long start = System.currentTimeMillis();
        launch();
        // Right after setup nothing has started yet, which shows the move to login is delayed
        // rather than immediate.
        assertNull(nextIntent());
        next(LoginActivity.class);
        assertTrue(System.currentTimeMillis() - start >= 900);
    }

    /** Same version as the app's: the guide on the first run; it is left for the login screen and not shown again. */
    @Test
    public void theGuideShowsOnTheFirstRunOnly() {
        // No guideSeen here, so isFirst is still unset and the guide opens.
        launch();
        GuideActivity guide = next(GuideActivity.class);
        guide.findViewById(R.id.guide_enter_tv).performClick();
        next(LoginActivity.class);
        assertFalse(app.getSharedPreferences("sheep", Context.MODE_PRIVATE).getBoolean("isFirst", true));

        // Second start in the same test: the guide wrote isFirst false, so login follows directly.
        launch();
        next(LoginActivity.class);
    }

    /** A newer version on a mobile network: asked first; confirmed, the package downloads up to its install. */
    @Test
    @Config(shadows = StartTest.DownloadOver.class)
    public void aNewerVersionIsAskedForThenDownloadedToTheInstallStep() throws Exception {
        serverVersion("1.0.1");
        launch();
        // The dialog appears only after the asynchronous version check, so the test waits until it
        // is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.update_dialog_sure_tv).performClick();
        Intent started = nextIntent();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/download/yydy-1.0.1.apk", started.getStringExtra("bundle_update_url"));
        assertEquals("1.0.1", started.getStringExtra("bundle_update_version_name"));

        // The flag is static and outlives earlier tests; reset it so the wait below cannot pass at
        // once.
        DownloadOver.done = false;
        // Built from the captured intent so the activity gets the url and version extras.
        Activity download = Robolectric.buildActivity(DownloadActivity.class, started).setup().get();
        waitUntil(() -> DownloadOver.done);
        assertEquals("100%", ((TextView) download.findViewById(R.id.download_progress_tv)).getText().toString());
        // The install prompt is the content intent of the first notification posted.
        Notification installNote = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        Intent install = shadowOf(installNote.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The served package is a zip whose first entry, assets/version.txt, holds the version, so
        // reading "1.0.1" proves the file served for that version was saved.
        ZipInputStream apk = new ZipInputStream(new FileInputStream(new File(install.getData().getPath())));
        assertEquals("assets/version.txt", apk.getNextEntry().getName());
        assertEquals("1.0.1", new BufferedReader(new InputStreamReader(apk)).readLine());
        apk.close();
    }

    /** The newer version's branches: on Wi-Fi it downloads without asking; declined, the app goes on. */
    @Test
    public void aNewerVersionOnWifiDownloadsAndADeclinedOneGoesOn() throws Exception {
        // Seen guide, so declining leads straight to login rather than to the guide.
        guideSeen();
        serverVersion("2.0.0");
        launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Declining the update lets the start go on to login.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_dialog_cancel_tv).performClick();
        next(LoginActivity.class);

        // The second start is on Wi-Fi with the server still at 2.0.0, so no dialog is expected.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        launch();
        // A one-element array, since the lambda can only capture effectively final locals; it
        // keeps the intent the condition found for the check after.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextIntent()) != null);
        assertEquals(DownloadActivity.class.getName(), started[0].getComponent().getClassName());
    }

    /**
     * Opens a new login screen and fills both fields without tapping login; callers tap it.
     */
    private LoginActivity typeIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        return login;
    }

    @Test
    public void logInOpensTheMainScreen() {
        typeIn("13800000001", "sheep123").findViewById(R.id.login_login_btn).performClick();
        next(MainActivity.class);
        // The token kept in FreeSheep must be the one the store's user 1 holds after the log in.
        assertEquals(server.store().table("users").get(1).optString("token"), FreeSheep.getInstance().getToken());
        assertEquals("1", FreeSheep.getInstance().getUserId_2());
    }

    @Test
    public void aWrongPasswordShowsTheError() {
        LoginActivity login = typeIn("13800000001", "sheep999");
        login.findViewById(R.id.login_login_btn).performClick();
        // The error toast comes after the server answers, so the test waits for it.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.login_phone_pwd_error), ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());
        // A refused log in leaves no user in the session.
        assertNull(FreeSheep.getInstance().getUserBean());
    }

    /** Empty or malformed phones and passwords outside 6-12 letters and digits are refused on the phone. */
    @Test
    public void badInputIsRefusedBeforeAnyRequest() {
        // Each row holds phone, password and expected toast: a phone starting with 2, a 10-digit
        // phone, a 5- and a 14-character password, and one containing an underscore.
        String[][] cases = {
                {"", "sheep123", app.getString(R.string.register_input_phone_toast)},
                {"23800000001", "sheep123", app.getString(R.string.register_input_right_phone_toast)},
                {"1380000000", "sheep123", app.getString(R.string.register_input_right_phone_toast)},
                {"13800000001", "", app.getString(R.string.register_pwd_empty_toast)},
                {"13800000001", "sheep", app.getString(R.string.register_pwd_length_toast)},
                {"13800000001", "sheep123456789", app.getString(R.string.register_pwd_length_toast)},
                {"13800000001", "sheep_123", app.getString(R.string.register_pwd_right_toast)},
        };
        for (String[] c : cases) {
            LoginActivity login = typeIn(c[0], c[1]);
            login.findViewById(R.id.login_login_btn).performClick();
            // The message names the phone/password pair, so a failure shows which row broke.
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        waitUntil(() -> true);
        // User 1's token is still empty, so none of the rows reached a log in on the server.
        assertEquals("", server.store().table("users").get(1).optString("token"));
        assertNull(nextIntent());
    }

    @Test
    public void withAutoLoginTheNextStartLogsInByItself() {
        guideSeen();
        LoginActivity login = typeIn("13800000001", "sheep123");
        ((CheckBox) login.findViewById(R.id.login_auto_login_cb)).setChecked(true);
        login.findViewById(R.id.login_login_btn).performClick();
        next(MainActivity.class);
        // Kept to show that the automatic log in gets a new token rather than reusing this one.
        String firstToken = FreeSheep.getInstance().getToken();
        // the first log in goes on to "my sheep" by itself
        waitUntil(() -> nextIntent() != null);

        // the next start is a new process: no session, the tabs not yet shown
        FreeSheep.getInstance().setUserBean(null);
        FreeSheep.setFirst(true);
        launch();
        // The start leads to login with the stored phone filled in, and login then goes on to the
        // main screen without a tap.
        LoginActivity again = next(LoginActivity.class);
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.login_phone_et)).getText().toString());
        next(MainActivity.class);
        assertNotNull(FreeSheep.getInstance().getToken());
        assertFalse(firstToken.equals(FreeSheep.getInstance().getToken()));
    }

    /** A stored login the server refuses: the next tap sends what the user typed. */
    @Test
    public void aRefusedAutoLoginTakesTheTypedPassword() {
        // The keys LoginActivity reads at setup; the stored password is wrong, so the automatic
        // log in is refused with the error toast.
        SharedPreferencesUtils.saveBooleanData(app, "shared_is_auto_login_key", true);
        SharedPreferencesUtils.saveStringData(app, "share_login_phone_key", "13800000001");
        SharedPreferencesUtils.saveStringData(app, "share_login_pwd_key", "sheep999");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitUntil(() -> app.getString(R.string.login_phone_pwd_error).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("sheep123");
        login.findViewById(R.id.login_login_btn).performClick();
        next(MainActivity.class);
    }

    /** Keeps DownloadActivity's end of download from ending the JVM: it notes that the download is over. */
    @Implements(DownloadActivity.class)
    public static class DownloadOver extends ShadowActivity {
        /**
         * Volatile so a write made outside the test thread is seen by the waitUntil lambda.
         */
        static volatile boolean done;

        /**
         * Runs in place of the activity's own downloadOver, so the progress text and notification
         * stay there to be checked.
         */
        @Implementation
        protected void downloadOver() {
            done = true;
        }
    }
}
