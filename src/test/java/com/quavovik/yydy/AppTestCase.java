package com.quavovik.yydy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.quavovik.yydy.activity.login.Login;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.ServerUrl;
import com.quavovik.yydy.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh replacement server, which every request of the app reaches
 * through the yydy.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.start(0);
        System.setProperty(ServerUrl.SERVER_PROPERTY, server.baseUrl());
    }

    /** Statics outlive a test's application: the cached preference files and FreeSheep's first-visit flag. */
    @Before
    public void freshApp() throws IllegalAccessException {
        for (Field f : SharedPreferencesUtils.class.getDeclaredFields()) {
            if (f.getType() == SharedPreferences.class) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        FreeSheep.setFirst(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the app's next startActivity, or null when it started none. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent of the app's next startActivity, checked against the class it opens. */
    public static Intent started(Class<?> expected) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = nextIntent()) != null);
        org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Waits for the app to start its next activity and brings it up, as the system would. */
    public static <T extends Activity> T next(Class<T> expected) {
        return Robolectric.buildActivity(expected, started(expected)).setup().get();
    }

    /** A screen the app restarts with REORDER_TO_FRONT gets the intent in onNewIntent and comes back. */
    public static void reorderToFront(ActivityController<?> screen, Intent intent) {
        screen.pause().stop().newIntent(intent).restart().start().resume();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs in through the app's own Login, as the login screen does. */
    public static void logIn(String mobile, String passwd) throws Exception {
        final boolean[] done = new boolean[1];
        Login login = new Login(new DialogLoadingDialog(Robolectric.buildActivity(Activity.class).setup().get()));
        login.setOnLoginListener(() -> done[0] = true);
        login.login(new JSONObject().put("mobile", mobile).put("passwd", passwd), mobile);
        waitUntil(() -> done[0]);
    }
}
