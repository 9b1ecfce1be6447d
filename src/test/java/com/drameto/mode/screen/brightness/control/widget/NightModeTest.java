/*
 * Drives night mode through every way it can be switched and checks that the overlay window, the
 * stored notification_service_on flag, the running services, the broadcasts sent and each open
 * screen's on/off views agree afterwards. Each test begins with Host.reset, whose argument decides
 * whether the overlay permission is there: the tests passing false expect the permission screen
 * instead of an overlay. Each test then fires a click, intent or broadcast and calls
 * Host.runServices before asserting, so that service starts and stops queued by that step have
 * run. NightService keeps its dim, colour and state in static fields, which tests set before
 * starting it and read afterwards.
 */
package com.drameto.mode.screen.brightness.control.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drameto.mode.screen.brightness.control.widget.activity.SettingActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmService;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmServiceStop;
import com.drameto.mode.screen.brightness.control.widget.service.MyReceiver;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;
import com.drameto.mode.screen.brightness.control.widget.service.NotificationNightService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/**
 * Night mode turned on and off from the overlay, menu, settings switch, widget, notification,
 * alarms and screen events.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    /**
     * Casts the background to ColorDrawable, so a view with no background or another drawable type
     * fails the test with an exception rather than a wrong colour.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * A missing key reads as false, so the flag counts as off until something stores it.
     */
    private static boolean nightModeFlag() {
        return Host.prefs().getBoolean("notification_service_on", false);
    }

    /**
     * Scans every broadcast recorded since the last clearBroadcastIntents, so a match can come
     * from an earlier step unless the caller clears first.
     */
    private static boolean sent(String action, String extra) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only the extra's presence is checked, not its value; a null extra accepts any
            // broadcast with the action.
            if (action.equals(intent.getAction()) && (extra == null || intent.hasExtra(extra))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void overlayShowsDimAndColourAndIsRemovedOnStop() throws Exception {
        // The percentages map to alphas of percent of 255 rounded down: a 35 gives the dim layer
        // 89, dim 50 gives the colour layer 127.
        Application app = Host.reset(true);
        NightService.a = 35;
        NightService.r = 255;
        NightService.g = 128;
        NightService.b = 0;
        NightService.dim = 50;
        app.startService(new Intent(app, NightService.class));
        Host.runServices();
        List<View> overlays = Host.overlays();
        assertEquals(1, overlays.size());
        // The root carries the black dim layer and its first child the colour layer, which is why
        // the two colours are read from different views.
        FrameLayout overlay = (FrameLayout) overlays.get(0);
        assertEquals(Color.argb(89, 0, 0, 0), color(overlay));
        assertEquals(Color.argb(127, 255, 128, 0), color(overlay.getChildAt(0)));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        // STATE reads 0 while the overlay is up and 1 once the service has stopped.
        assertEquals(0, NightService.STATE);

        NightService.a = 10;
        NightService.dim = 100;
        // A second start with new values must not add a window.
        app.startService(new Intent(app, NightService.class));
        Host.runServices();
        assertEquals(1, Host.overlays().size());
        // The view reference from the first start is reused here, so these asserts also prove the
        // existing overlay was recoloured in place: 10 gives 25 and 100 gives 255.
        assertEquals(Color.argb(25, 0, 0, 0), color(overlay));
        assertEquals(Color.argb(255, 255, 128, 0), color(overlay.getChildAt(0)));

        app.stopService(new Intent(app, NightService.class));
        Host.runServices();
        assertTrue(Host.overlays().isEmpty());
        assertEquals(1, NightService.STATE);
    }

    @Test
    public void menuToggleTurnsNightModeOnAndOff() throws Exception {
        Host.reset(true);
        // setup() runs create, start and resume, and runServices then settles whatever onResume
        // started, so the toggle begins from a known state.
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        Host.runServices();
        View on = menu.findViewById(R.id.img_nightmode_on), off = menu.findViewById(R.id.img_nightmode_off);

        // One row toggles both ways: the first click turns night mode on, the second turns it off.
        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.runServices();
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(Host.isRunning(NotificationNightService.class));
        assertTrue(nightModeFlag());
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(View.VISIBLE, off.getVisibility());
        // With checkbox_value not stored the dim comes out at 35, the same value the
        // minimum-brightness switch pins in SettingsTest.
        assertEquals(35, NightService.a);
        assertEquals(1, Host.overlays().size());

        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.runServices();
        assertFalse(Host.isRunning(NightService.class));
        assertFalse(nightModeFlag());
        assertEquals(View.VISIBLE, on.getVisibility());
        assertEquals(View.GONE, off.getVisibility());
        assertTrue(Host.overlays().isEmpty());

        // Minimum brightness off gives no dim.
        Host.prefs().edit().putBoolean("checkbox_value", false).commit();
        menu.findViewById(R.id.rv_nightmode_on).performClick();
        Host.runServices();
        // After the pref change the next click turns night mode on again with a dim of 0 while the
        // flag is still set.
        assertEquals(0, NightService.a);
        assertTrue(nightModeFlag());
    }

    @Test
    public void menuToggleWithoutPermissionAsksForItAndChangesNothing() throws Exception {
        Application app = Host.reset(false);
        ActivityController<Splash_MenuActivity> controller = Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        Splash_MenuActivity menu = controller.get();
        Host.runServices();
        // onResume without the permission forces night mode off; only the toggle asks for it.
        assertFalse(nightModeFlag());
        // No result-activity was started during setup, so resuming alone never asks for the
        // permission.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());

        menu.findViewById(R.id.rv_nightmode_on).performClick();
        // Only the click asks for the overlay permission, and it does so for a result.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(menu).getNextStartedActivityForResult().intent.getAction());
        // Nothing is started while the permission is missing, and both the flag and the "on" image
        // stay as they were.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(nightModeFlag());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.img_nightmode_on).getVisibility());
        // Back from the permission screen without it, the menu is usable and not asked again.
        controller.pause().resume();
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
    }

    @Test
    public void settingsSwitchStartsAndStopsTheOverlay() throws Exception {
        Application app = Host.reset(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.runServices();
        // Broadcasts sent during setup are dropped so that sent() only sees what the switch click
        // produces.
        shadowOf(app).clearBroadcastIntents();
        View serviceSwitch = settings.findViewById(R.id.service_on_off);

        serviceSwitch.performClick();
        Host.runServices();
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(Host.isRunning(NotificationNightService.class));
        assertTrue(nightModeFlag());
        // The switch also stores Nightmode_service_on, a key kept apart from the shared
        // notification_service_on flag.
        assertTrue(Host.prefs().getBoolean("Nightmode_service_on", false));
        // Turning on and turning off each send a widget update, so placed widgets redraw.
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null));

        // Cleared again so the second check proves the "off" click sent its own update.
        shadowOf(app).clearBroadcastIntents();
        serviceSwitch.performClick();
        Host.runServices();
        assertFalse(Host.isRunning(NightService.class));
        assertTrue(Host.overlays().isEmpty());
        assertFalse(nightModeFlag());
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null));
    }

    /**
     * The widget as the provider last drew it for every placed instance (updateAppWidget by
     * provider, which Robolectric's widget host does not apply).
     */
    private static View widget(Intent intent) throws Exception {
        // Host.deliver hands back the receiver that took the intent; the cast fails if the intent
        // reached anything other than the widget provider.
        NewAppWidgetActivity provider = (NewAppWidgetActivity) Host.deliver(intent);
        // Inflating the stored RemoteViews into a throwaway parent gives real views whose
        // visibility can be asserted.
        return provider.remoteViews.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static Intent widgetIntent(String action) {
        // An explicit component, so only the provider receives it whatever the action string.
        return new Intent(RuntimeEnvironment.getApplication(), NewAppWidgetActivity.class).setAction(action);
    }

    @Test
    public void widgetButtonsTurnNightModeOnOffAndOpenSettings() throws Exception {
        Application app = Host.reset(true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Places one widget instance with the provider's layout, so its buttons carry the
        // provider's pending intents.
        int id = widgets.createWidget(NewAppWidgetActivity.class, R.layout.new_app_widget_activity);
        // The "on" button of the placed widget reaches the provider.
        widgets.getViewFor(id).findViewById(R.id.nightmode_on).performClick();
        // The last recorded broadcast is the one the button's pending intent just sent; delivering
        // it runs the provider.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        View shown = widget(sent.get(sent.size() - 1));
        assertTrue(nightModeFlag());
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(Host.isRunning(NotificationNightService.class));
        assertEquals(View.GONE, shown.findViewById(R.id.nightmode_on).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nightmode_off).getVisibility());

        // Clicking the inflated copy fires the same pending intent a placed widget would.
        shown.findViewById(R.id.nightmode_off).performClick();
        shown = widget(sent.get(sent.size() - 1));
        assertFalse(nightModeFlag());
        assertFalse(Host.isRunning(NightService.class));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nightmode_on).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.nightmode_off).getVisibility());

        // myOnClickTag2 opens the settings screen and marks it as opened from the widget through
        // Share.is_widget.
        Host.deliver(widgetIntent("myOnClickTag2"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(Share.is_widget);
    }

    @Test
    public void widgetWithoutPermissionOpensThePermissionScreenOnly() throws Exception {
        Application app = Host.reset(false);
        // Both button actions end the same way without the permission.
        for (String action : new String[]{"myOnClickTag1", "myOnClickTag2"}) {
            Host.deliver(widgetIntent(action));
            Intent asked = shadowOf(app).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
            // The permission screen is started from a receiver rather than an activity, and
            // Android needs FLAG_ACTIVITY_NEW_TASK for that.
            assertTrue((asked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Exactly one activity per action: the settings screen is not opened behind the
            // permission screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertFalse(nightModeFlag());
        assertFalse(Host.isRunning(NightService.class));
        // Share.is_widget stays false because the settings screen was never reached.
        assertFalse(Share.is_widget);
    }

    @Test
    public void widgetFollowsAlarmReceiveExtrasAndStoredFlag() throws Exception {
        Host.reset(true);
        // A "receive" extra shows night mode on and stores the flag; an "alarm" extra shows it off
        // and clears it, whatever was stored before.
        View shown = widget(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("receive", ""));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nightmode_off).getVisibility());
        assertTrue(nightModeFlag());
        shown = widget(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra("alarm", ""));
        assertEquals(View.GONE, shown.findViewById(R.id.nightmode_off).getVisibility());
        assertFalse(nightModeFlag());

        Host.prefs().edit().putBoolean("notification_service_on", true).commit();
        // With no extra the provider follows the stored flag and also starts NightService to match
        // it.
        shown = widget(widgetIntent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        assertEquals(View.GONE, shown.findViewById(R.id.nightmode_on).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.nightmode_off).getVisibility());
        assertTrue(Host.isRunning(NightService.class));
    }

    private static int notificationIcon(Application app) {
        // Notification id 100 is read from the shadow manager and its custom view inflated, so the
        // img_off drawable's resource id shows which state the notification is drawing.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
        View views = notification.contentView.apply(app, new FrameLayout(app));
        return shadowOf(((ImageView) views.findViewById(R.id.img_off)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void notificationTapTogglesNightModeInAgreement() throws Exception {
        Application app = Host.reset(true);
        app.startService(new Intent(app, NotificationNightService.class));
        Host.runServices();
        assertEquals(R.drawable.ic_off, notificationIcon(app));

        // splash_menu_screen_on is stored as true before the tap.
        Host.prefs().edit().putBoolean("splash_menu_screen_on", true).commit();
        // Despite its name, action_stop_service toggles: the first tap turns night mode on, the
        // next turns it off.
        Intent tap = new Intent(app, NotificationNightService.class).setAction("action_stop_service");
        app.startService(tap);
        Host.runServices();
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(nightModeFlag());
        assertEquals(R.drawable.ic_on, notificationIcon(app));
        // The tap tells the open screens through the com.nightmode broadcast and the widgets
        // through an update, besides redrawing the notification icon.
        assertTrue(sent("com.nightmode", null));
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null));

        app.startService(tap);
        Host.runServices();
        assertFalse(Host.isRunning(NightService.class));
        assertTrue(Host.overlays().isEmpty());
        assertFalse(nightModeFlag());
        assertEquals(R.drawable.ic_off, notificationIcon(app));
    }

    @Test
    public void notificationOpensSettingsRestartsAndCancels() throws Exception {
        Application app = Host.reset(true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        app.startService(new Intent(app, NotificationNightService.class));
        Host.runServices();
        // The saved intent inside the body's PendingIntent shows that tapping the notification
        // opens the settings screen.
        Intent body = shadowOf(shadowOf(notifications).getNotification(100).contentIntent).getSavedIntent();
        assertEquals(SettingActivity.class.getName(), body.getComponent().getClassName());

        // Removing the task schedules an elapsed-time alarm whose PendingIntent restarts
        // NotificationNightService.
        Host.service(NotificationNightService.class).onTaskRemoved(null);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(AlarmManager.ELAPSED_REALTIME, shadowOf(alarms).peekNextScheduledAlarm().type);
        assertEquals(NotificationNightService.class.getName(),
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // Cancelling id 100 removes that notification only.
        SettingActivity.cancelNotification(app, 100);
        assertNull(shadowOf(notifications).getNotification(100));

        // The action string is kept exactly as the service matches it; it stops the service and
        // leaves no notifications at all.
        app.startService(new Intent(app, NotificationNightService.class).setAction("action_CANCLE_service"));
        Host.runServices();
        assertFalse(Host.isRunning(NotificationNightService.class));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void alarmsTurnNightModeOnAndOffEverywhere() throws Exception {
        Application app = Host.reset(true);
        // Both screens stay open and resumed so the test can check that each one redraws from the
        // alarm broadcasts.
        ActivityController<Splash_MenuActivity> menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        Host.runServices();

        // Delivering to MyAlarmService turns night mode on and tags both broadcasts with a
        // "receive" extra.
        Host.deliver(new Intent(app, MyAlarmService.class));
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(Host.isRunning(NotificationNightService.class));
        assertTrue(nightModeFlag());
        assertTrue(sent("com.nightmode", "receive"));
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, "receive"));
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.img_nightmode_off).getVisibility());
        assertTrue(((Checkable) settings.get().findViewById(R.id.service_on_off)).isChecked());

        // MyAlarmServiceStop turns it off and tags both broadcasts with "alarm" instead, so an
        // "alarm" extra means off.
        Host.deliver(new Intent(app, MyAlarmServiceStop.class));
        assertFalse(Host.isRunning(NightService.class));
        assertFalse(nightModeFlag());
        assertTrue(sent("com.nightmode", "alarm"));
        assertTrue(sent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, "alarm"));
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.img_nightmode_on).getVisibility());
        assertFalse(((Checkable) settings.get().findViewById(R.id.service_on_off)).isChecked());

        // A "receive" broadcast shows night mode on, whatever the flag held before it.
        app.sendBroadcast(new Intent("com.nightmode").putExtra("receive", ""));
        // runServices lets the broadcast reach the open menu before its views are checked.
        Host.runServices();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.img_nightmode_off).getVisibility());
        assertTrue(nightModeFlag());
    }

    @Test
    public void screensFollowTheStoredFlagOnResume() throws Exception {
        Host.reset(true);
        ActivityController<Splash_MenuActivity> menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        Host.runServices();
        // Both screens are paused before the flag is changed, so only their resume can bring them
        // in line with it.
        settings.pause();
        menu.pause();
        Host.prefs().edit().putBoolean("notification_service_on", true).commit();
        menu.resume();
        settings.resume();
        Host.runServices();
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.img_nightmode_off).getVisibility());
        assertTrue(((Checkable) settings.get().findViewById(R.id.service_on_off)).isChecked());
        // Resuming with the flag set also starts the overlay, not just the icons.
        assertTrue(Host.isRunning(NightService.class));

        // Without the permission the menu forces night mode off.
        menu.pause();
        // Resetting while the menu is paused takes the permission away before it resumes.
        Host.reset(false);
        menu.resume();
        Host.runServices();
        assertFalse(nightModeFlag());
        assertEquals(View.VISIBLE, menu.get().findViewById(R.id.img_nightmode_on).getVisibility());
    }

    @Test
    public void screenEventsRestartTheOverlay() throws Exception {
        Application app = Host.reset(true);
        for (String action : new String[]{Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_USER_PRESENT}) {
            Intent event = new Intent(action);
            // The first registered receiver for each screen event must be MyReceiver, so the
            // manifest routes all three to it.
            assertEquals(MyReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(event, 0).get(0).activityInfo.name);
            new MyReceiver().onReceive(app, event);
            // getNextStartedService consumes the start it returns, so each pass sees only the
            // start caused by its own event.
            assertEquals(NightService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // Any other action starts nothing.
        new MyReceiver().onReceive(app, new Intent(Intent.ACTION_BATTERY_LOW));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
