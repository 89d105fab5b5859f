/*
 * Helps build HUD's ongoing notification on old platform versions. One method checks whether
 * Notification.Builder can be used. The other builds the notification through the legacy
 * constructor when it cannot.
 */
package com.labs.quantative.screenfilter;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

@SuppressWarnings("deprecation")
public final class NotificationHelper {

    public static boolean isBuilderAvailable() {
        boolean available = false;
        try {
            // Class.forName throws rather than returning null, so a missing class ends in the
            // catch and returns false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Class.forName("android.app.Notification$Builder") != null) {
                available = true;
            }
            return available;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    static Notification buildLegacyNotification(Context context, PendingIntent pendingIntent, String title, String text, String alert, int icon) {
        Notification notification = new Notification(icon, alert, System.currentTimeMillis());
        // FLAG_NO_CLEAR keeps the user from dismissing it, like setOngoing on the builder path.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // If the lookup or the call fails, the notification is still returned, but without title,
        // text or click intent.
        try {
            // setLatestEventInfo is looked up by reflection since newer SDKs no longer have it
            notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class).invoke(notification, context, title, text, pendingIntent);
        } catch (Exception e) {
        }
        return notification;
    }
}
