/*
 * Keeps an ongoing notification with a night-mode toggle button and a close button, and handles
 * taps on them, which come back to this service as start commands carrying an action. Every start
 * command rebuilds and reposts the notification under id 100. The toggle state lives in the
 * default SharedPreferences key "notification_service_on", which sets the button icon and decides
 * whether NightService is started or stopped. After a toggle it may broadcast "com.nightmode",
 * depending on screen flags read from preferences, and asks the app widgets to refresh. The close
 * action sets Share.cancle and stops the service so that onDestroy clears the notifications, and
 * removing the task schedules a restart one second later.
 */
package com.drameto.mode.screen.brightness.control.widget.service;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.drameto.mode.screen.brightness.control.widget.NewAppWidgetActivity;
import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.activity.SettingActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;

public class NotificationNightService extends Service {

    private static final String TAG = "NotificationNightService";
    NotificationCompat.Builder notificationBuilder;
    RemoteViews notificationViews;
    NotificationManager notificationManager;
    Context serviceContext;
    SharedPreferences preferences;
    /**
     * Notification id, set to 100 in createNotification, so each notify replaces the same
     * notification instead of adding another.
     */
    private int id;
    private final static String ACTION_STOP_SERVICE = "action_stop_service";
    private final static String ACTION_START_SERVICE = "action_start_service";
    private final static String ACTION_CANCLE_SERVICE = "action_CANCLE_service";
    public static boolean notification_display = false;


    /**
     * Sends an explicit APPWIDGET_UPDATE broadcast to NewAppWidgetActivity carrying every widget
     * id of that provider; when no widget is placed, the ids array is empty and the broadcast
     * still goes out.
     */
    public static void updateWidgets(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int ids[] = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewAppWidgetActivity.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            appWidgetManager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        context.sendBroadcast(intent);
    }

    /**
     * Needs serviceContext set first, which onCreate and onStartCommand both do before calling it;
     * it leaves the builder, views and manager in fields so onStartCommand can change the icon and
     * repost.
     */
    public void createNotification() {
        Share.is_notification = false;
        id = 100;
        Share.is_Notification = true;
        // Current time cast to int, so it keeps the low 32 bits and may be negative; the three
        // service PendingIntents share it but stay distinct because their actions differ.
        int requestCode = (int) System.currentTimeMillis();

        notificationViews = new RemoteViews(serviceContext.getPackageName(), R.layout.download_notification);
        preferences = PreferenceManager.getDefaultSharedPreferences(NotificationNightService.this);

        // The icon shows the stored state before any toggle; onStartCommand calls this first and
        // then overwrites the icon in its toggle branch.
        boolean isNightModeOn = preferences.getBoolean("notification_service_on", false);
        Log.e("TAG", "nightmode_service_on......................." + isNightModeOn);
        if (isNightModeOn) {
            notificationViews.setImageViewResource(R.id.img_off, R.drawable.ic_on);

        } else {
            notificationViews.setImageViewResource(R.id.img_off, R.drawable.ic_off);
        }

        notificationManager = (NotificationManager) serviceContext.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifyIntent = new Intent(serviceContext, SettingActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentPendingIntent = PendingIntent.getActivity(serviceContext, 0, notifyIntent, 0);

        Intent intentStop = new Intent(NotificationNightService.this, NotificationNightService.class);
        intentStop.setAction(ACTION_STOP_SERVICE);
        PendingIntent stopPendingIntent = PendingIntent.getService(NotificationNightService.this, requestCode, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentStart = new Intent(NotificationNightService.this, NotificationNightService.class);
        intentStart.setAction(ACTION_START_SERVICE);
        PendingIntent startPendingIntent = PendingIntent.getService(NotificationNightService.this, requestCode, intentStart, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentCancel = new Intent(NotificationNightService.this, NotificationNightService.class);
        intentCancel.setAction(ACTION_CANCLE_SERVICE);
        PendingIntent cancelPendingIntent = PendingIntent.getService(NotificationNightService.this, requestCode, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationViews.setOnClickPendingIntent(R.id.img_off, stopPendingIntent);
        notificationViews.setOnClickPendingIntent(R.id.img_cancle, cancelPendingIntent);

        // This channel id string must match the one the channel is created with below, or the
        // notification has no channel on Android O and later.
        notificationBuilder =
                new NotificationCompat.Builder(serviceContext, serviceContext.getResources().getString(R.string.app_name) + " ChannelId")
                        .setSmallIcon(R.drawable.appicon)
                        .setContentTitle(serviceContext.getText(R.string.app_name))
                        .setAutoCancel(false)
                        .setContentIntent(contentPendingIntent)
                        .setOngoing(true)
                        .setPriority(3)
                        .setContent(notificationViews);

        // Creating a channel whose id already exists does not add a second one, so running this on
        // every start command is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    serviceContext.getResources().getString(R.string.app_name) + " ChannelId",
                    serviceContext.getResources().getString(R.string.app_name) + " Channel",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Reusing the same id replaces the earlier notification rather than stacking a new one.
        notificationManager.notify(id, notificationBuilder.build());
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");
        serviceContext = NotificationNightService.this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: ");
        // Notifications are cleared only when the close action set this flag; stopping the service
        // any other way leaves the notification posted.
        if (Share.cancle) {
            NotificationManager notificationManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager1.cancelAll();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand: ");
        serviceContext = NotificationNightService.this;
        // Runs for every start, including a restart with no action, so the notification is
        // reposted even when no button was tapped.
        createNotification();
        // Intent is null when the system recreates the service after a kill, because of
        // START_STICKY.
        if (intent != null && ACTION_STOP_SERVICE.equals(intent.getAction())) {

            Log.e("TAG", "onStartCommand: action  is_notification_service...... " + Share.is_notification_service);
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isNightModeOn = preferences.getBoolean("notification_service_on", false);

            // When the stored flag is true, a tap stops NightService and clears the flag. When it
            // is false, a tap starts NightService and sets the flag.
            if (isNightModeOn) {
                Share.is_servicerun = true;
                stopService(new Intent(getBaseContext(), NightService.class));
                Share.is_button_on_off = false;
                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notification_service_on", false);
                editor.apply();
                Log.e("TAG", "onStartCommand: flag  if   " + preferences.getBoolean("notification_service_on", false));

                notificationViews.setImageViewResource(R.id.img_off, R.drawable.ic_off);
                // The changed RemoteViews reach the shade only after building and notifying again;
                // the builder still refers to notificationViews through setContent.
                notificationManager.notify(id, notificationBuilder.build());

            } else {
                startService(new Intent(getBaseContext(), NightService.class));
                Share.is_button_on_off = true;

                notificationViews.setImageViewResource(R.id.img_off, R.drawable.ic_on);

                preferences = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notification_service_on", true);
                editor.apply();
                Log.e("TAG", "onStartCommand: flag  else   " + preferences.getBoolean("notification_service_on", false));

                notificationManager.notify(id, notificationBuilder.build());

            }
            Splash_MenuActivity.is_splash_menu_screen_open = preferences.getBoolean("splash_menu_screen_on", false);
            SettingActivity.is_setting_screen_open =preferences.getBoolean("splash_menu_screen_on", false);
            Log.e("TAG", "onStartCommand: is_setting_screen_open        "+SettingActivity.is_setting_screen_open );
            Log.e("TAG", "onStartCommand: is_splash_menu_screen_open       "+ Splash_MenuActivity.is_splash_menu_screen_open);

            // The broadcast goes out when either flag read from preferences is true; when both are
            // false the branch below only logs.
            if (Splash_MenuActivity.is_splash_menu_screen_open) {
                Log.e("TAG", "onStartCommand: if loop..... splash    "+Splash_MenuActivity.is_splash_menu_screen_open );
                sendBroadcast(new Intent("com.nightmode"));
            } else if (SettingActivity.is_setting_screen_open) {
                Log.e("TAG", "onStartCommand: if loop..... setting    "+SettingActivity.is_setting_screen_open );
                sendBroadcast(new Intent("com.nightmode"));

            } else {
                Log.e("TAG", "onStartCommand: updateWidgets........is_widget_receiver......    "+Share.is_widget_receiver);
            }
            // Wrapped so that a failure while updating the widgets still lets the method return
            // START_STICKY.
            try {
                updateWidgets(serviceContext);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }


        // A separate check rather than an else, and createNotification has already reposted the
        // notification, so the close action posts and then relies on onDestroy's cancelAll to
        // remove it.
        if (intent != null && ACTION_CANCLE_SERVICE.equals(intent.getAction())) {
            Share.cancle = true;
            stopSelf();
        }
        return START_STICKY;
    }

    /**
     * Schedules a one-shot start of this service one second after the task is swiped away;
     * ELAPSED_REALTIME does not wake a sleeping device, so the restart may wait until it wakes.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent restartServiceIntent = new Intent(getApplicationContext(), NotificationNightService.class);
        restartServiceIntent.setPackage(getPackageName());
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmService != null) {
            alarmService.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000, restartServicePendingIntent);
        }
    }

    /**
     * Start-only service: returning null means clients cannot bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
