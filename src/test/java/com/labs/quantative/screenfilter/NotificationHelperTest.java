/*
 * Checks that NotificationHelper.buildLegacyNotification copies the icon and ticker text into the
 * notification's public fields and sets the no-clear flag.
 */
package com.labs.quantative.screenfilter;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    @Test
    public void legacyNotificationKeepsIconTickerAndNoClearWithoutSetLatestEventInfo() {
        Context context = RuntimeEnvironment.getApplication();
        // A tap intent for MainActivity with request code 0 and no flags, passed to the builder
        // unchanged.
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

        Notification notification = NotificationHelper.buildLegacyNotification(context, tap,
                "Screen Filter", "Touch to change settings", "Screen Filter is now running", R.drawable.ic_launcher);

        assertEquals(R.drawable.ic_launcher, notification.icon);
        assertEquals("Screen Filter is now running", notification.tickerText);
        // Masking checks only the no-clear bit, so other flags the builder sets do not affect the
        // result.
        assertEquals(Notification.FLAG_NO_CLEAR, notification.flags & Notification.FLAG_NO_CLEAR);
    }
}
