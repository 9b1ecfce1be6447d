/*
 * Stands in for the Android system in Robolectric tests, which do not run services or manifest
 * receivers on their own. runServices drains the stop and start requests recorded by the shadow
 * application and drives one ServiceController per service class. deliver builds a receiver, then
 * runs any services it asked for. fire routes an alarm's PendingIntent through deliver. Tests call
 * reset first so that statics left by an earlier test do not leak in.
 */
package com.drameto.mode.screen.brightness.control.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part in tests: runs the services that the app started or stopped, delivers explicit
 * broadcasts to manifest receivers and fires the alarms that the app set.
 */
public class Host {
    /**
     * One controller per service class name, as Android keeps one instance per service; reset
     * empties it.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Grows with every start, across tests too, so each startCommand gets a new id.
     */
    private static int startId;

    /**
     * Clears the process-wide state that a new process would not have.
     */
    public static Application reset(boolean overlayPermission) {
        running.clear();
        // The overlay permission is granted or refused per test, so both paths of the app can be
        // driven.
        ShadowSettings.setCanDrawOverlays(overlayPermission);
        NightService.STATE = 1;
        NightService.a = NightService.r = NightService.g = NightService.b = NightService.dim = 0;
        Share.is_widget = Share.is_switch_service = Share.cancle = false;
        Share.al_app_center_data.clear();
        Share.al_app_center_home_data.clear();
        Splash_MenuActivity.is_nightmode_on = Splash_MenuActivity.is_night_visible_on = true;
        Splash_MenuActivity.is_click_yes = false;
        MainApplication.mInterstitialAd = null;
        // Returns the application so a test starts with it in hand.
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs every stop and start that the app asked for (stops first), until none is left.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean again = true;
        while (again) {
            again = false;
            // Idling the main looper first runs posted work, which may itself start or stop
            // services.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            while ((intent = app.getNextStoppedService()) != null) {
                // A stop for a service that is not running, or for an intent without a component,
                // is only drained.
                ServiceController<? extends Service> controller = intent.getComponent() == null ? null : running.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                }
                // Any stop or start may lead to more, so the outer loop repeats until a pass finds
                // none.
                again = true;
            }
            while ((intent = app.getNextStartedService()) != null) {
                if (intent.getComponent() == null) {
                    continue; // an outside SDK's own service
                }
                String name = intent.getComponent().getClassName();
                ServiceController<? extends Service> controller = running.get(name);
                if (controller == null) {
                    // The first start creates the service; later starts for the same class reuse
                    // it, as on a device.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                    running.put(name, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
                // A service that called stopSelf during the command is destroyed and forgotten at
                // once.
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    running.remove(name).destroy();
                }
                again = true;
            }
        }
    }

    public static boolean isRunning(Class<? extends Service> service) {
        return running.containsKey(service.getName());
    }

    public static <T extends Service> T service(Class<T> service) {
        // Throws NullPointerException when the service is not running; check isRunning first.
        return service.cast(running.get(service.getName()).get());
    }

    /**
     * The overlay windows shown over other apps.
     */
    public static List<View> overlays() {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        List<View> overlays = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only TYPE_APPLICATION_OVERLAY windows count, which leaves the app's own activity
            // windows out.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * Delivers an explicit broadcast as Android does to a manifest receiver: a new instance of it.
     */
    public static BroadcastReceiver deliver(Intent intent) throws Exception {
        // The intent must name its receiver class, which needs a no-argument constructor. A fresh
        // instance per broadcast matches how manifest receivers are run.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
        receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        runServices();
        return receiver;
    }

    public static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    public static void fire(PendingIntent operation) throws Exception {
        // The saved intent of the alarm's PendingIntent is delivered as a broadcast, so the alarm
        // must target a receiver.
        deliver(shadowOf(operation).getSavedIntent());
    }
}
