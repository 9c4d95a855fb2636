package com.solnoRo.M032;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solnoRo.M032.Frontend.ExplainPermissionActivity;
import com.solnoRo.M032.Frontend.MainActivity;
import com.solnoRo.M032.Frontend.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (README): Robolectric creates GlobalStatus from the manifest and launches the
 * activity that the manifest's MAIN/LAUNCHER entry names. The other tests reach their screens
 * through {@link #launch()} and {@link #next()}, as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static GlobalStatus app() {
        return GlobalStatus.get(RuntimeEnvironment.getApplication());
    }

    static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        Class<? extends Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context app = app();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the screen that the app asked for last. */
    static ActivityController<? extends Activity> next() throws Exception {
        return open(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void launcherRoutesByConsentAndNetwork() throws Exception {
        Activity splash = launch().get();
        assertEquals(SplashActivity.class, splash.getClass());
        assertTrue(splash.isFinishing());
        assertEquals(ExplainPermissionActivity.class, next().get().getClass());

        app().setExplainPermissionCommit(true);
        launch();
        assertEquals(MainActivity.class, next().get().getClass());

        ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(app()).clearNextStartedActivities();
        assertTrue(launch().get().isFinishing());
        assertEquals("네트워크 상태를 확인해주세요.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
