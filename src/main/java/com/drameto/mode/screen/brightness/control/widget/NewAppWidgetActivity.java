/*
 * Runs a home-screen widget with three buttons (on, off, settings) that starts and stops
 * NightService and NotificationNightService and keeps the buttons in step with a stored flag.
 * onUpdate wires each button to a broadcast that comes back to this class. onReceive handles those
 * button broadcasts, the platform update broadcast, and intents carrying an "alarm" or "receive"
 * extra. In each case it writes the preference flags, sets static flags in Share, starts or stops
 * the services and pushes one RemoteViews to every instance of the widget. Turning on and opening
 * settings first go through checkDrawOverlayPermission, which opens the system draw-over-apps
 * screen when the permission is missing.
 */
package com.drameto.mode.screen.brightness.control.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;

import com.drameto.mode.screen.brightness.control.widget.activity.SettingActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;
import com.drameto.mode.screen.brightness.control.widget.service.NotificationNightService;

/**
 * When the receiver is declared in the manifest, Android creates a new instance for each
 * broadcast, so the instance fields below keep their values only for the length of one call.
 */
public class NewAppWidgetActivity extends AppWidgetProvider {
    /**
     * Set to true after a branch switches the widget to the on state. It lasts only as long as
     * this instance.
     */
    boolean nightModeOn = false;
    /**
     * Passed by checkDrawOverlayPermission to the local startActivityForResult, which does nothing
     * unless the code matches this value.
     */
    private static final int REQUEST_CODE = 1;
    private static final String TAG = NewAppWidgetActivity.class.getSimpleName();
    /**
     * Each branch builds this again from the layout before pushing it, so no branch depends on
     * view state left by an earlier one.
     */
    RemoteViews remoteViews;
    /**
     * Loaded at the top of onReceive. startActivityForResult reads it too, so that helper must
     * only run after onReceive has set it.
     */
    protected SharedPreferences preferences;

    /**
     * These strings become the actions of the button broadcasts. All three PendingIntents use
     * request code 0, so the actions must stay distinct; otherwise the platform would treat the
     * intents as equal and hand back one PendingIntent for every button.
     */
    private static final String NIGHT_MODE_ON_CLICK = "myOnClickTag1";
    private static final String SETTING_CLICK = "myOnClickTag2";
    private static final String NIGHT_MODE_OFF_CLICK = "myOnClickTag3";
    private RemoteViews views;

    @Override
    public void onUpdate(Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName componentName = new ComponentName(context, NewAppWidgetActivity.class);
        // The passed ids are replaced by every id registered for this provider, so all placed
        // widgets get their click wiring even when the broadcast named only some of them.
        appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        Share.is_widget_receiver = true;
        for (int appWidgetId : appWidgetIds) {
            // Only the click wiring is set here, with no visibility changes. When this runs from
            // super.onReceive for an update broadcast, the update branch in onReceive then
            // replaces these views with ones that also show or hide the buttons from the stored
            // flag.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);

            remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
            remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
            remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        Log.e(TAG, "onUpdate:.....      ");
    }


    /**
     * Builds an explicit broadcast to this class carrying the given action, so a tap returns to
     * onReceive and is matched against the click tags.
     */
    protected PendingIntent getActionPendingIntent(Context context, String action) {
        Intent intent = new Intent(context, NewAppWidgetActivity.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * Despite its name, this is a local helper and no result ever comes back. If the overlay
     * permission is already granted, it switches every widget to the on state itself: it starts
     * NightService, hides the on button and shows the off button. Otherwise it launches the given
     * intent. Any request code other than REQUEST_CODE does nothing.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startActivityForResult(Intent intent, int requestCode, Context context) {
        if (requestCode == REQUEST_CODE) {
            if (Settings.canDrawOverlays(context)) {
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                context.startService(new Intent(context, NightService.class));
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", false);
                edit.commit();
                remoteViews.setViewVisibility(R.id.nightmode_on, View.GONE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);
                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                // Passing the provider's ComponentName applies these views to every instance of
                // the widget at once.
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
                nightModeOn = true;
            } else {
                // A receiver has no task, so the permission screen opens in a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * No setup or teardown runs when the first instance is placed or the last one is removed.
     * Services are started and stopped only from onReceive.
     */
    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }


    //draw over permission...
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkDrawOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            /* Android version is lesser than 6.0. */
            return true;
        }
        if (!Settings.canDrawOverlays(context)) {
            /* Without the draw over permission, pass the settings intent on
             * and report that the permission is missing. */
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // The permission is missing at this point, so the helper takes its launch branch and
            // opens the settings screen in a new task.
            startActivityForResult(intent, REQUEST_CODE, context);
            // Returning false makes both callers skip their action. After granting the permission,
            // the user has to tap the button again.
            return false;
        }
        return true;
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class routes the standard widget broadcasts to onUpdate, onEnabled and
        // onDisabled. For an update broadcast, onUpdate has therefore already run before the
        // branches below.
        super.onReceive(context, intent);
        // Loaded before any branch because every branch, and the helper reached through
        // checkDrawOverlayPermission, writes these preferences.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        Log.e(TAG, "onReceive:.....      " + intent.getAction());

        if (intent != null) {
            // The "alarm" extra forces the off state whatever the action is, and the return stops
            // the click branches below from running. For example, an intent with action
            // NIGHT_MODE_ON_CLICK plus an "alarm" extra still ends with the on button showing and
            // NightService stopped.
            if (intent.hasExtra("alarm")) {
                Log.e(TAG, "onReceive: intent.hasExtra(\"alarm\")");
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", false);
                edit.putBoolean("notification_service_on", false);
                edit.commit();
                Share.is_servicerun = true;
                try {
                    Log.e(TAG, "InTry");
                    Share.is_widgetcerun = true;
                    Share.is_servicerun = true;
                    // In the off state NightService is stopped but NotificationNightService is
                    // still started, while both preference flags read false.
                    context.stopService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NotificationNightService.class));
                } catch (Exception e) {
                    Log.e(TAG, "InException");
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }
                // Off layout: the on button and the settings button are visible and the off button
                // is gone.
                remoteViews.setViewVisibility(R.id.nightmode_on, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.GONE);

                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
                return;
            } else if (intent.hasExtra("receive")) {
                Log.e(TAG, "onReceive: intent.hasExtra(\"receive\")");
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);

                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", true);
                edit.putBoolean("notification_service_on", true);
                edit.commit();

                Share.is_servicerun = true;

                try {
                    Log.e(TAG, "InTry");

                    Share.is_servicerun = true;
                    // Both services are started. If one is already running, startService delivers
                    // another start command to that instance rather than creating a second one.
                    context.startService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NotificationNightService.class));
                } catch (Exception e) {
                    Log.e(TAG, "InException");
                    Log.e(TAG, e.getMessage());
                    e.printStackTrace();
                }

                // On layout: the off button replaces the on button and settings stays visible.
                remoteViews.setViewVisibility(R.id.nightmode_on, View.GONE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
                return;
            }
        }

        // An update broadcast redraws every widget from the stored "notification_service_on" flag.
        // If the key has never been written, it counts as off.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Boolean nightmode_service_on = preferences.getBoolean("notification_service_on", false);
            Log.e(TAG, "onReceive: nightmode_service_on before if loop  widget........................" + nightmode_service_on);


            // The off path repeats the "alarm" branch: it writes both flags false, stops
            // NightService and starts NotificationNightService.
            if (!nightmode_service_on) {
                Log.e(TAG, "onReceive: nightmode_service_on in if loop  widget........................" + nightmode_service_on);
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);


                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", false);
                edit.putBoolean("notification_service_on", false);

                edit.commit();
                Share.is_servicerun = true;
                try {
                    Share.is_widgetcerun = true;
                    context.stopService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NotificationNightService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                remoteViews.setViewVisibility(R.id.nightmode_on, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.GONE);


                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);

            } else {
                Log.e(TAG, "onReceive: nightmode_service_on in else loop  widget........................" + nightmode_service_on);
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", true);
                edit.putBoolean("notification_service_on", true);
                edit.commit();

                try {
                    context.startService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NotificationNightService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                remoteViews.setViewVisibility(R.id.nightmode_on, View.GONE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
                nightModeOn = true;
            }


        }

        // After the update branch no return follows, so the click checks below still run for an
        // update broadcast.
        Log.e(TAG, "onReceive: ======================================");
        // Button clicks arrive as broadcasts whose action is one of the click tags. They are
        // checked after the update branch, so an update broadcast falls through here without
        // matching any tag.
        if (NIGHT_MODE_ON_CLICK.equals(intent.getAction())) {

            // If the permission is missing, the settings screen has already been opened and
            // nothing else changes, so the widget stays in the off state.
            if (checkDrawOverlayPermission(context)) {
                Log.e("TAG", "else intent.getAction())  " + intent.getAction());
                remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);

                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("service_runing", true);
                edit.putBoolean("notification_service_on", true);
                edit.commit();
                try {
                    Log.e(TAG, "onReceive: NIGHT_MODE_ON_CLICK try");
                    Share.is_widgetcerun = true;
                    Share.is_servicerun = true;
                    // Stopping before starting means a running NightService is destroyed and a new
                    // one is created, rather than only receiving another start command.
                    context.stopService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NightService.class));
                    context.startService(new Intent(context, NotificationNightService.class));
                } catch (Exception e) {
                    Log.e(TAG, "onReceive: NIGHT_MODE_ON_CLICK Exception  " + e.getMessage());
                    e.printStackTrace();
                }
                remoteViews.setViewVisibility(R.id.nightmode_on, View.GONE);
                remoteViews.setViewVisibility(R.id.nightmode_off, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);

                remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
                remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
                ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
                AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
                nightModeOn = true;
            }
        } else if (NIGHT_MODE_OFF_CLICK.equals(intent.getAction())) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.new_app_widget_activity);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putBoolean("service_runing", false);
            edit.putBoolean("notification_service_on", false);
            edit.commit();
            Share.is_servicerun = true;
            try {
                Share.is_widgetcerun = true;
                Share.is_servicerun = true;
                context.stopService(new Intent(context, NightService.class));
                Log.e(TAG, "onReceive: widget Share.is_servicerun" + Share.is_servicerun);
                context.startService(new Intent(context, NotificationNightService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The on button, visible again, lets the next tap go through the on branch above.
            remoteViews.setViewVisibility(R.id.nightmode_on, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.setting, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.nightmode_off, View.GONE);

            remoteViews.setOnClickPendingIntent(R.id.setting, getActionPendingIntent(context, SETTING_CLICK));
            remoteViews.setOnClickPendingIntent(R.id.nightmode_on, getActionPendingIntent(context, NIGHT_MODE_ON_CLICK));
            remoteViews.setOnClickPendingIntent(R.id.nightmode_off, getActionPendingIntent(context, NIGHT_MODE_OFF_CLICK));
            ComponentName providerName = new ComponentName(context, NewAppWidgetActivity.class);
            AppWidgetManager.getInstance(context).updateAppWidget(providerName, remoteViews);
        } else if (SETTING_CLICK.equals(intent.getAction())) {

            // Settings open only when the overlay permission is granted or the device is older
            // than Android 6.0.
            if (checkDrawOverlayPermission(context)) {
                // The flag is set before the launch so it is already in place when SettingActivity
                // starts.
                Share.is_widget = true;
                Intent setting = new Intent(context, SettingActivity.class);
                // A receiver context has no task of its own, so the activity is started in a new
                // one.
                setting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(setting);

            }
        }
    }


}
