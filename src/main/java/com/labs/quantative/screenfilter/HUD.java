/*
 * Runs the screen filter as a service. onCreate posts an ongoing notification that reopens
 * MainActivity, and onStartCommand adds a new FilterView to the window manager as a system
 * overlay. The static fields are shared with MainActivity, which reads alpha and max to set up its
 * seek bar, flips running, and calls setAlpha while the overlay is attached. onDestroy removes the
 * overlay and, below Honeycomb, cancels the notification it posted itself.
 */
package com.labs.quantative.screenfilter;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;

public class HUD extends Service {
    /**
     * Set by MainActivity before it starts or stops this service; this class never reads or writes
     * it.
     */
    static Boolean running = false;
    /**
     * Current filter opacity in the 0 to 255 range of Paint.setARGB; 150 gives black at 150/255,
     * about 59% opaque.
     */
    static Integer alpha = 150;
    /**
     * Upper bound of the seek bar, so the filter can never reach full opacity.
     */
    public static int max = 220;
    /**
     * Assigned in onStartCommand and cleared in onDestroy; setAlpha dereferences it, so it must be
     * called only between those two.
     */
    static FilterView overlay;


    private NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Stores the new alpha and recolours the shared paint; invalidate only schedules a redraw, so
     * the paint is updated before onDraw runs.
     */
    public static void setAlpha(int alpha) {
        HUD.alpha = alpha;
        overlay.invalidate();
        FilterView.paint.setARGB(HUD.alpha, 0, 0, 0);
    }

    public void onCreate() {
        super.onCreate();
        final Context context = getApplicationContext();

        // The same ID is cancelled in onDestroy on pre-Honeycomb devices.
        final int uniqueID = 12345;
        @SuppressWarnings("deprecation")
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);
        final String title = "Screen Filter";
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_transparent : R.drawable.ic_launcher;
        final String txt = "Touch to change settings";
        final String tickertxt = "Screen Filter is now running";
        Notification notification;

        if (NotificationHelper.isBuilderAvailable()){
            Resources res = context.getResources();
            Notification.Builder builder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(txt)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(res, icon))
                    .setOngoing(true)
                    .setTicker(tickertxt)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            // build() exists from Jelly Bean; earlier builder versions only offer
            // getNotification().
            notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
        }
        else {
            notification = NotificationHelper.buildLegacyNotification(context,
                    pendingIntent,
                    title,
                    txt,
                    tickertxt,
                    icon);
        }

        // startForeground shows the notification tied to the service; below Honeycomb it is posted
        // directly, and notificationManager is kept for onDestroy to cancel it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            startForeground(uniqueID, notification);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(uniqueID, notification);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        int LayoutParamFlags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // A system overlay covers the whole screen; with FLAG_NOT_FOCUSABLE it takes no key focus,
        // so the apps below stay usable.
        int LayoutParamsType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        // Each start command creates and adds a fresh view and stores it in the static field.
        overlay = new FilterView(this);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(LayoutParamsType, LayoutParamFlags, PixelFormat.TRANSLUCENT);
        wm.addView(overlay, params);
        // If the system kills the process, the filter is not restarted until MainActivity starts
        // it again.
        return START_NOT_STICKY;
    }

    public void onDestroy() {
        super.onDestroy();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notificationManager.cancel(12345);
        }
        // The null check covers a service destroyed before any start command attached a view.
        if (overlay != null) {
            WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            wm.removeView(overlay);
            // Cleared so a later onDestroy does not try to remove it again.
            overlay = null;
        }
    }
}
