package com.quavovik.yydy;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app as a launcher does, against the replacement server,
 * and follows the screens it opens for a few seconds. Left out of the test run; select it with -Dtest=Launcher.
 */
public class Launcher extends AppTestCase {

    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        long end = System.currentTimeMillis() + Long.getLong("launcher.seconds", 10) * 1000;
        while (System.currentTimeMillis() < end) {
            if (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("screen: " + screen.getName());
                Robolectric.buildActivity(screen, intent).setup();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
    }
}
