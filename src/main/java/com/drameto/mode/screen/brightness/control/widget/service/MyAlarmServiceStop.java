/*
 * Ends night mode when its alarm broadcast arrives. It clears the notification flag in the default
 * shared preferences, raises four static flags in Share, stops NightService and starts
 * NotificationNightService. Like MyAlarmService, it then sends a "com.nightmode" broadcast and a
 * widget update, but both carry an "alarm" extra instead of "receive". The Share flags are set
 * before either service call, so any code in those services that reads Share during stop or start
 * sees the new values.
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
import android.util.Log;

import com.drameto.mode.screen.brightness.control.widget.NewAppWidgetActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;

public class MyAlarmServiceStop extends BroadcastReceiver {

    protected SharedPreferences preferences;

    private static final String TAG = "MyAlarmServiceStop";

    /**
     * Follows the same steps as MyAlarmService.updateWidgets. It fetches the ids of every placed
     * widget, notifies their list data on API 11 and up, and broadcasts ACTION_APPWIDGET_UPDATE
     * with the ids and an empty "alarm" extra.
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
        intentw.putExtra("alarm", "");
        // Refreshes the widget
        context.sendBroadcast(intentw);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = preferences.edit();
        // Only notification_service_on is cleared; service_runing, which MyAlarmService sets to
        // true, keeps its stored value.
        prefsEditor.putBoolean("notification_service_on", false);
        prefsEditor.commit();
        Log.v("TAG", "alrm received stop !!!!!!!!!!!!     ");
        Share.is_alarmstop = true;
        Share.is_alarmstop_receiver = true;
        // Both service calls share one try block, so if stopping NightService throws,
        // NotificationNightService is not started. The Share flags set above stay set either way.
        try {
            Share.is_widgetcerun = true;
            Share.is_servicerun = true;
            context.stopService(new Intent(context, NightService.class));
            context.startService(new Intent(context, NotificationNightService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent1 = new Intent("com.nightmode");
        intent1.putExtra("alarm", "");
        context.sendBroadcast(intent1);
        updateWidgets(context);
    }
}
