/*
 * Keeps a single overlay window, a FrameLayout holding a child View, for as long as the service
 * runs. onStartCommand creates and adds the window on the first start and recolours both layers on
 * every start. onDestroy removes the window. STATE tells which of the two ran last.
 */
package com.drameto.mode.screen.brightness.control.widget.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The night-mode overlay: one full-screen window over other apps, black at a percent (the screen
 * dim) with the colour r, g, b at dim percent over it. Callers set the statics, then start the
 * service; every start re-applies them, and stopping removes the window.
 */
public class NightService extends Service {
    /**
     * a and dim are taken as percents and turned into alpha; r, g and b go to Color.argb as they
     * are.
     */
    public static int a, r, g, b, dim;
    /**
     * 0 while the overlay shows, otherwise 1.
     */
    public static int STATE = 1;
    private WindowManager windowManager;
    private FrameLayout dimView;
    private View colorView;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start builds and adds the window; later starts reuse it, so one service
        // never stacks two overlays.
        if (dimView == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            dimView = new FrameLayout(this);
            colorView = new View(this);
            dimView.addView(colorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            // Not focusable and not touchable, so touches and keys pass to the apps below;
            // FLAG_LAYOUT_IN_SCREEN lets the window cover the whole display.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(dimView, params);
        }
        // Percent to alpha with integer division: a = 40 gives 40 * 255 / 100 = 102, and a = 100
        // gives 255.
        dimView.setBackgroundColor(Color.argb(a * 255 / 100, 0, 0, 0));
        colorView.setBackgroundColor(Color.argb(dim * 255 / 100, r, g, b));
        STATE = 0;
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A stop before any start finds no window to remove.
        if (dimView != null) {
            windowManager.removeView(dimView);
            dimView = null;
        }
        STATE = 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
