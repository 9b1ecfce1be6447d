/*
 * Turns night mode on when its alarm broadcast arrives. It shows a toast, starts NightService,
 * records in the default shared preferences that the service and its notification are on, and
 * starts NotificationNightService. It then announces the change in two ways: a "com.nightmode"
 * broadcast carrying a "receive" extra, and a widget refresh through updateWidgets. The
 * preferences are committed before NotificationNightService is started, so the new flags are
 * already stored when that service starts.
 */
package com.drameto.mode.screen.brightness.control.widget.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.drameto.mode.screen.brightness.control.widget.NewAppWidgetActivity;

public class MyAlarmService extends BroadcastReceiver {

    protected SharedPreferences preferences;

    /**
     * Collects the ids of every placed NewAppWidgetActivity widget and, on API 11 and up, marks
     * their list data as changed. It then broadcasts ACTION_APPWIDGET_UPDATE with those ids to the
     * widget provider. The empty "receive" extra marks this update; MyAlarmServiceStop sends
     * "alarm" instead.
     */
    public static void updateWidgets(Context context) {
        Intent intentw = new Intent(context.getApplicationContext(),
                NewAppWidgetActivity.class);
        intentw.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context,
                NewAppWidgetActivity.class));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            appWidgetManager.notifyAppWidgetViewDataChanged(ids,
                    android.R.id.list);
        }
        intentw.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        intentw.putExtra("receive", "");
        // Refreshes the widget
        context.sendBroadcast(intentw);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "alarm received!!!", Toast.LENGTH_LONG)
                .show();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = preferences.edit();

        // A failed start is only printed, so the preference flags below are written whether or not
        // NightService started.
        try {
            context.startService(new Intent(context, NightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // commit writes synchronously and returns only once the values are stored.
        prefsEditor.putBoolean("service_runing", true);
        prefsEditor.putBoolean("notification_service_on", true);
        prefsEditor.commit();
        try {
            context.startService(new Intent(context, NotificationNightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent1 = new Intent("com.nightmode");
        intent1.putExtra("receive", "");
        context.sendBroadcast(intent1);
        updateWidgets(context);
    }
}
