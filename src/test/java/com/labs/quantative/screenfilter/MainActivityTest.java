/*
 * Drives MainActivity from the launcher intent, with overlay permission on or off, and checks what
 * it does. Without permission it opens the system overlay-permission screen and starts nothing.
 * With permission it starts HUD once and sets the seek bar from HUD.alpha. The tests also cover
 * the Set, Clear and Pro buttons. HUD's static running, alpha and overlay fields carry over
 * between tests, so each test resets them. Where the HUD itself matters, startHud runs the service
 * from the intent the activity actually sent.
 */
package com.labs.quantative.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The one Robolectric application; its package manager and shadow also set up the activity
     * resolution in the Pro test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetHud() {
        HUD.running = false;
        HUD.alpha = 150;
        HUD.overlay = null;
    }

    /** Starts the app as the launcher does, through the manifest's MAIN / LAUNCHER entry. */
    private ActivityController<MainActivity> launch(boolean overlayAllowed) {
        // Must run before setup(), because the activity checks the permission while it starts.
        ShadowSettings.setCanDrawOverlays(overlayAllowed);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher entry really points at MainActivity before the test
        // builds from it.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Runs the HUD that the activity asked for, as Android would. */
    private ServiceController<HUD> startHud(MainActivity activity) {
        // Fails with a null intent if the activity started no service, so call it only after a
        // launch with permission.
        return Robolectric.buildService(HUD.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void launchWithoutPermissionAsksForIt() {
        MainActivity activity = launch(false).get();

        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:com.labs.quantative.screenfilter"), request.intent.getData());
        // The result must come back under this request code, or the permission-result test would
        // not reach the handler.
        assertEquals(MainActivity.overlayRequestCode, request.requestCode);
        assertEquals("You need to allow overlay permissions", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
        assertFalse(HUD.running);
        // With no overlay to dim, the seek bar must not reach HUD.setAlpha.
        activity.seekBar.setProgress(10);
        // 150 is the reset value, so an unchanged alpha shows the progress change was ignored.
        assertEquals(150, (int) HUD.alpha);
    }

    @Test
    public void permissionScreenResultSetsFlagOnlyWhenGranted() {
        MainActivity activity = launch(false).get();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled result leaves the flag false. The granted case below also turns the
        // permission on first, since the result alone is not enough.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertFalse(activity.overlayGranted);

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(activity.overlayGranted);
    }

    @Test
    public void launchWithPermissionStartsFilterOnce() {
        ActivityController<MainActivity> controller = launch(true);
        MainActivity activity = controller.get();

        assertEquals(HUD.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(HUD.running);
        assertEquals("Move filter then press Set or Clear to finish", ShadowToast.getTextOfLatestToast());
        // The bar runs from 0 to 220 and starts at the current HUD.alpha, 150.
        assertEquals(220, activity.seekBar.getMax());
        assertEquals(150, activity.seekBar.getProgress());

        // Pausing and resuming again must not start a second HUD while one is already marked
        // running.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seekBarSetsFilterAlpha() {
        MainActivity activity = launch(true).get();
        // The HUD has to run so an overlay exists; otherwise the seek bar change does not reach
        // FilterView.
        startHud(activity);

        activity.seekBar.setProgress(100);

        assertEquals(100, (int) HUD.alpha);
        // FilterView.paint is static, so the overlay's paint is read directly: progress 100 gives
        // alpha 100.
        assertEquals(100, FilterView.paint.getAlpha());
    }

    @Test
    public void setFinishesAndKeepsFilter() {
        MainActivity activity = launch(true).get();

        activity.findViewById(R.id.set).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(HUD.running);
        // Set finishes the activity without stopping the service, so the filter stays on screen.
        assertNull(shadowOf(activity).getNextStoppedService());
    }

    @Test
    public void clearStopsFilterAndFinishes() {
        MainActivity activity = launch(true).get();
        ServiceController<HUD> hud = startHud(activity);

        activity.findViewById(R.id.clear).performClick();

        assertEquals("Filter cleared", ShadowToast.getTextOfLatestToast());
        assertEquals(HUD.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertFalse(HUD.running);
        assertTrue(activity.isFinishing());
        // Android destroys the stopped service, which takes its view off the screen.
        FilterView overlay = HUD.overlay;
        // The overlay is kept before destroy because destroy sets HUD.overlay to null, as the last
        // assert shows.
        hud.destroy();
        assertFalse(((ShadowWindowManagerImpl) Shadow.extract(hud.get().getSystemService(WindowManager.class))).getViews().contains(overlay));
        assertNull(HUD.overlay);
    }

    @Test
    public void proStopsFilterAndOpensMarketOrElseWeb() {
        MainActivity activity = launch(true).get();
        activity.findViewById(R.id.pro).performClick();

        assertFalse(HUD.running);
        assertEquals(HUD.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // The first try is the market scheme for the pro package; this launch has no activity
        // check turned on, so the start is simply recorded.
        assertEquals(Uri.parse("market://details?id=com.labs.quantitative.screenfilterpro"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // Only a browser is installed: the market link finds no activity.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.labs.quantitative.screenfilterpro");
        // A minimal ResolveInfo registered for ACTION_VIEW on the web URI, so only the web link
        // resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setData(web), browser);
        // Turns on activity checking, so starting the market intent that nothing resolves now
        // fails, and the activity falls back to the web link.
        shadowOf(app).checkActivities(true);
        // A new launch is needed because the first activity is already finishing.
        activity = launch(true).get();
        activity.findViewById(R.id.pro).performClick();

        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    }
}
