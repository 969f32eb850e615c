package com.quavovik.yydy;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quavovik.yydy.network.ServerUrl;
import com.quavovik.yydy.utils.SharedPreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    /** Waits for the app to start its next activity and brings it up, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        org.junit.Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }
}
