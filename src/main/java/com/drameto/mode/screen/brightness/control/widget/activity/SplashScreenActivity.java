/*
 * On Android 6.0 and newer, checks the draw-over-other-apps permission and sends the user to the
 * system settings page if it is missing; older versions skip the check. With the permission in
 * place, launchRunnable is posted on the shared handler to run after one second. onActivityResult
 * checks the permission again when the user returns and exits with a toast if it is still off.
 * Keeping one handler and one runnable lets onDestroy cancel a launch that is still pending.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.drameto.mode.screen.brightness.control.widget.R;

/**
 * Entry screen that requires the draw-over-other-apps permission before moving on to
 * SplashHomeActivity.
 */
public class SplashScreenActivity extends AppCompatActivity {
    /**
     * Tags the settings request so that onActivityResult reacts only to the return from that
     * screen.
     */
    final int overlayRequestCode=1;
    final Handler handler = new Handler();
    /**
     * Opens SplashHomeActivity and finishes this activity so Back does not return here.
     */
    Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            Intent i=new Intent(SplashScreenActivity.this, SplashHomeActivity.class);
            startActivity(i);
            finish();
        }
    };

    public void firstRun() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    // The package URI opens the overlay setting for this app alone rather than the
                    // list of all apps.
                    Intent overlaySettingIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                    startActivityForResult(overlaySettingIntent, overlayRequestCode);
                } else {
                    // 1000 ms delay before the hand-off, the same as on the other two launch
                    // paths.
                    handler.postDelayed(launchRunnable, 1000);
                }
            } else {
                handler.postDelayed(launchRunnable, 1000);
            }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The outcome comes from asking canDrawOverlays again; resultCode is not read, so only the
        // permission's actual state decides between exiting and launching.
        if (requestCode == overlayRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "Permission denied.Please enable it in Settings. App will exit now", Toast.LENGTH_LONG).show();
                finish();
            } else {
                handler.postDelayed(launchRunnable, 1000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        firstRun();
    }

    /**
     * A screen left before the delay ends, by Back or a rotation, opens nothing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(launchRunnable);
    }
}
