/*
 * Drives the app's screens through StartTest's launch and next helpers. The tests cover the two
 * consent screens, MainActivity's phone-permission answer and page loads, link handling in its
 * WebView, the back key, settings reloaded by a fresh GlobalStatus, and detection of a return to
 * the foreground. main() saves consent before launching, so the splash goes straight to
 * MainActivity. mainWithPermission sets the line number before launch, because the number is read
 * once the permission answer arrives.
 */
package com.solnoRo.M032;

import static com.solnoRo.M032.StartTest.app;
import static com.solnoRo.M032.StartTest.launch;
import static com.solnoRo.M032.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.solnoRo.M032.Frontend.ExplainPermissionActivity;
import com.solnoRo.M032.Frontend.ExplainPrivacyPolicyActivity;
import com.solnoRo.M032.Frontend.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Expected URLs are this base plus a page name and query, compared as whole strings.
     */
    private static final String PAGE = "https://app.example:4431/";

    private static ActivityController<? extends Activity> main() throws Exception {
        // Without saved consent the splash would route to ExplainPermissionActivity instead of
        // MainActivity.
        app().setExplainPermissionCommit(true);
        launch();
        return next();
    }

    /** Launches with consent saved and answers MainActivity's permission request. */
    private ActivityController<? extends Activity> mainWithPermission(String line1Number, boolean grant) throws Exception {
        TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The number must be set before main() runs, because the grant path reads it during
        // onRequestPermissionsResult.
        shadowOf(phone).setLine1Number(line1Number);
        ActivityController<? extends Activity> main = main();
        // MainActivity has to request the permission while it is being set up, before any answer
        // is given.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        // When grant is false, the empty results array is what the callback receives.
        int[] results = {};
        if (grant) {
            // The shadow grant makes permission checks agree with the GRANTED result passed below.
            shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            results = new int[]{PackageManager.PERMISSION_GRANTED};
        }
        // The callback is invoked by hand with request code 1, since no system dialog answers
        // under Robolectric.
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, results);
        return main;
    }

    private static ShadowWebView web(Activity main) {
        return shadowOf((WebView) main.findViewById(R.id.webView));
    }

    /** Launches without consent and confirms the permission screen. */
    private static Activity privacyScreen() throws Exception {
        launch();
        Activity permission = next().get();
        permission.findViewById(R.id.btPermisionConfirm).performClick();
        // Confirming finishes the permission screen and starts the privacy screen, which next()
        // then opens.
        assertTrue(permission.isFinishing());
        Activity privacy = next().get();
        assertEquals(ExplainPrivacyPolicyActivity.class, privacy.getClass());
        return privacy;
    }

    @Test
    public void consentScreensLeadToMain() throws Exception {
        Activity privacy = privacyScreen();
        privacy.findViewById(R.id.btPrivacyConfirm).performClick();
        assertTrue(privacy.isFinishing());
        assertEquals(MainActivity.class, next().get().getClass());
        // Confirming the privacy screen stores the consent flag in the "pushSetting" preferences.
        assertTrue(app().getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getBoolean("isExplainPermissionCommit", false));
        // A second launch reaches MainActivity directly, because the saved flag lets the splash
        // skip both consent screens.
        launch();
        assertEquals(MainActivity.class, next().get().getClass());
    }

    @Test
    public void refusingConsentClosesAndAsksAgain() throws Exception {
        Activity privacy = privacyScreen();
        privacy.findViewById(R.id.btPrivacyRefuse).performClick();
        // Refusing finishes the screen without saving consent, so the next launch starts again at
        // ExplainPermissionActivity.
        assertEquals("동의하셔야 앱 이용이 가능합니다", ShadowToast.getTextOfLatestToast());
        assertTrue(privacy.isFinishing());
        launch();
        assertEquals(ExplainPermissionActivity.class, next().get().getClass());
    }

    @Test
    public void grantedNumberLoadsInstallThenLinkPage() throws Exception {
        ActivityController<? extends Activity> main = mainWithPermission("+821012345678", true);
        // The country code is dropped and replaced by a leading zero: "+821012345678" is stored as
        // "01012345678".
        assertEquals("01012345678", app().getSharedPreferences("pushSetting", Context.MODE_PRIVATE).getString("userPhoneNumber", null));
        // Setup had already resumed the activity before the number was known, so nothing has
        // loaded yet.
        assertNull(web(main.get()).getLastLoadedUrl());

        // While the first-start flag is set, a resume loads Appinst.asp and then clears the flag,
        // so the next resume loads AppLink.asp instead.
        main.pause().resume();
        assertEquals(PAGE + "Appinst.asp?PNo=01012345678&AppNo=M166", web(main.get()).getLastLoadedUrl());
        assertFalse(app().getAppFirstStarted());
        main.pause().resume();
        assertEquals(PAGE + "AppLink.asp?PNo=01012345678&AppNo=M166", web(main.get()).getLastLoadedUrl());
    }

    @Test
    public void emptyNumberKeepsMarkerAndLoadsNothing() throws Exception {
        // With an empty number, "1" stays as the stored value, nothing loads, and the first-start
        // flag stays set.
        ActivityController<? extends Activity> main = mainWithPermission("", true);
        main.pause().resume();
        assertEquals("1", app().getUserPhoneNumber());
        assertNull(web(main.get()).getLastLoadedUrl());
        assertTrue(app().getAppFirstStarted());
    }

    @Test
    public void deniedOrCancelledPermissionCloses() throws Exception {
        // An empty results array takes the same path as a denial: a toast appears, the activity
        // finishes and the number stays "1".
        Activity main = mainWithPermission("+821012345678", false).get();
        assertEquals("권한 미동의 시 이용이 불가능합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        assertEquals("1", app().getUserPhoneNumber());
    }

    @Test
    public void telLinksGoToTheDialerAndOthersLoadInPlace() throws Exception {
        // The permission is granted up front, so this test needs no permission answer.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WebView webView = main().get().findViewById(R.id.webView);
        String tel = "tel:021234567";
        // With no app able to view tel: links, the client still consumes the link and starts
        // nothing.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, tel));
        assertNull(shadowOf(app()).getNextStartedActivity());

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        // Once an activity resolves ACTION_VIEW for the tel: URI, the client starts ACTION_DIAL
        // with the same data.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(tel)), dialer);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, tel));
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(tel, dial.getDataString());
        // Dialing does not load the tel: link into the WebView.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // Any other URL is also consumed, but it is loaded in place with loadUrl.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, PAGE + "x"));
        assertEquals(PAGE + "x", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackThenNeedsTwoPressesWithin2000ms() throws Exception {
        Activity main = main().get();
        ShadowWebView web = web(main);
        // While the WebView can go back, a back press moves through its history and does not count
        // toward closing.
        web.setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());

        web.setCanGoBack(false);
        main.onBackPressed();
        assertEquals("한 번 더 누르면 앱을 닫습니다", ShadowToast.getTextOfLatestToast());
        // A real 2100 ms sleep passes the 2000 ms window, so the next press only repeats the
        // toast; that makes two toasts and no finish.
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // A second press inside the window finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsOutliveARestart() throws Exception {
        GlobalStatus first = app();
        assertEquals("M166", first.getAppMarketName());
        first.setAppFirstStarted(false);
        first.setExplainPermissionCommit(true);
        first.setUserPhoneNumber("01012345678");

        // A new GlobalStatus on the same base context stands for a restarted process;
        // attachBaseContext is protected, so reflection calls it. onCreate must then bring the
        // saved values back.
        GlobalStatus restarted = new GlobalStatus();
        ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext",
                ClassParameter.from(Context.class, first.getBaseContext()));
        restarted.onCreate();
        assertFalse(restarted.getAppFirstStarted());
        assertTrue(restarted.getExplainPermissionCommit());
        assertEquals("01012345678", restarted.getUserPhoneNumber());
        assertEquals("M166", restarted.getAppMarketName());
    }

    @Test
    public void returnedForegroundOnlyOnTheStartAfterBackground() {
        ActivityController<ExplainPermissionActivity> screen = Robolectric.buildActivity(ExplainPermissionActivity.class).setup();
        assertFalse(app().isReturnedForeground());
        // Stopping and restarting the screen counts as a return from the background.
        screen.pause().stop().restart();
        assertTrue(app().isReturnedForeground());
        screen.pause().stop().restart();
        assertFalse(app().isReturnedForeground());

        // The old screen stops after the new one has started: the app never left the foreground.
        Robolectric.buildActivity(ExplainPrivacyPolicyActivity.class).setup();
        screen.pause().stop();
        Robolectric.buildActivity(ExplainPermissionActivity.class).setup();
        assertFalse(app().isReturnedForeground());
    }
}
