/*
 * Tests the HUD service on its own. One test starts it with the exact intent MainActivity sends
 * when overlays are allowed, then checks the foreground notification (id, title, text, and a tap
 * that opens MainActivity) and the overlay view added to the window manager. The other test
 * destroys a HUD that was never started. HUD keeps running, alpha and overlay in static fields
 * that outlive a test, so each test first resets them.
 */
package com.labs.quantative.screenfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class HUDTest {
    @Before
    public void resetHud() {
        // Resets the static state a previous test may have left behind: not running, default alpha
        // 150, no overlay.
        HUD.running = false;
        HUD.alpha = 150;
        HUD.overlay = null;
    }

    @Test
    public void startedHudPostsNotificationAndAddsOverlay() {
        // With overlay permission granted, MainActivity starts the service instead of opening the
        // permission screen, so a started-service intent exists to take.
        ShadowSettings.setCanDrawOverlays(true);
        Intent started = shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedService();
        // startCommand(0, 1) passes no flags and start id 1, which is what makes the service post
        // its notification and add the overlay.
        HUD hud = Robolectric.buildService(HUD.class, started).create().startCommand(0, 1).get();

        assertEquals(12345, shadowOf(hud).getLastForegroundNotificationId());
        Notification notification = shadowOf(hud).getLastForegroundNotification();
        assertEquals("Screen Filter", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Touch to change settings", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(notification.contentIntent).isActivity());

        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(hud.getSystemService(WindowManager.class))).getViews();
        assertTrue(views.contains(HUD.overlay));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) HUD.overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, params.type);
        // Masking with these two flags checks only that both are set; any other flags on the
        // window are allowed.
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        assertEquals(flags, params.flags & flags);
    }

    @Test
    public void hudDestroyedBeforeStartRemovesNothing() {
        // Only create and destroy run, with no startCommand, so no overlay was ever made and
        // destroying must not add one.
        Robolectric.buildService(HUD.class).create().destroy();

        assertNull(HUD.overlay);
    }
}
