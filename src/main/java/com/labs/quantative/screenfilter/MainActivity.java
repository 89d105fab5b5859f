/*
 * Settings screen that starts the filter service, lets the user change its opacity, and stops it.
 * Each onResume checks the overlay permission on Marshmallow and later, sending the user to the
 * system settings page when it is missing. It then rebuilds the layout, wires three buttons and a
 * seek bar, and starts HUD unless HUD.running says it is already on. The seek bar pushes values to
 * HUD.setAlpha only once overlayGranted is true, and onActivityResult sets that flag when the user
 * returns from the permission page.
 */
package com.labs.quantative.screenfilter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
    /**
     * Identifies the permission request when its result arrives in onActivityResult.
     */
    public static int overlayRequestCode = 5469;
    SeekBar seekBar = null;
    /**
     * Gates both starting HUD and forwarding seek values; stays false until the permission is
     * confirmed.
     */
    Boolean overlayGranted = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (overlayGranted) {
                // Progress is used directly as alpha, within 0..HUD.max; for example, 200 paints
                // black at 200/255 opacity.
                HUD.setAlpha(MainActivity.this.seekBar.getProgress());
            }
        }

        public final void onStartTrackingTouch(SeekBar seekBar) {}

        public final void onStopTrackingTouch(SeekBar seekBar) {}
    };

    /**
     * Only reached on API 23 and later, because the request is made only in the Marshmallow branch
     * of onResume; a denial leaves overlayGranted unchanged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            if (Settings.canDrawOverlays(this)) {
                overlayGranted = true;
            }
        }
    }

    public void onResume() {
        super.onResume();
        // Below Marshmallow there is no runtime overlay check, so the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                // The result comes back through onActivityResult, and onResume runs again on
                // return and re-checks the permission.
                startActivityForResult(intent, overlayRequestCode);
                Toast.makeText(getApplicationContext(), "You need to allow overlay permissions", Toast.LENGTH_LONG).show();
            } else {
                overlayGranted = true;
            }
        } else {
            overlayGranted = true;
        }
        // The layout and listeners are rebuilt on every resume, replacing the previous views.
        setContentView(R.layout.activity_main);
        Button set = (Button) findViewById(R.id.set);
        Button clear = (Button) findViewById(R.id.clear);
        Button pro = (Button) findViewById(R.id.pro);

        set.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                // Set leaves the service running and only closes this screen.
                finish();
            }
        });
        clear.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Filter cleared", Toast.LENGTH_LONG).show();
                // The flag is reset before stopping so that the next resume starts the service
                // again.
                HUD.running = false;
                Intent anIntent = new Intent(MainActivity.this, HUD.class);
                stopService(anIntent);
                finish();
            }
        });
        // Stops the filter like Clear, then opens the store listing; if no app handles the market:
        // URI, ActivityNotFoundException falls back to the web page.
        pro.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Filter cleared", Toast.LENGTH_LONG).show();
                HUD.running = false;
                Intent anIntent = new Intent(MainActivity.this, HUD.class);
                stopService(anIntent);
                Intent i = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.labs.quantitative.screenfilterpro"));
                Intent backup = new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("http://play.google.com/store/apps/details?id=com.labs.quantitative.screenfilterpro"));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    startActivity(backup);
                }
                finish();
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Max and progress come from HUD's statics, so the bar shows the current opacity;
        // setProgress runs before the listener is attached, so it sends no value back to HUD.
        seekBar.setMax(HUD.max);
        seekBar.setProgress(HUD.alpha);
        seekBar.setOnSeekBarChangeListener(seekListener);
        // HUD.running prevents a second start on each resume; without the permission nothing
        // starts, and the next resume checks again.
        if (!HUD.running) {
            if (overlayGranted) {
                Toast.makeText(getApplicationContext(), "Move filter then press Set or Clear to finish", Toast.LENGTH_LONG).show();
                HUD.running = true;
                Intent anIntent = new Intent(MainActivity.this, HUD.class);
                startService(anIntent);
            }
        }
    }
}
