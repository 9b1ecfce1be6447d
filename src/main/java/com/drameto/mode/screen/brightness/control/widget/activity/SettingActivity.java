/*
 * Settings screen for a screen overlay: dim level, colour strength, tint colour, a
 * minimum-brightness shortcut, a service on/off switch and a scheduled start and end time.
 * initview loads every setting from the default SharedPreferences and keeps a snapshot of the
 * entry values; initviewlister then attaches listeners that write each change to preferences at
 * once, copy it into NightService's static fields and start NightService again. onBackPressed asks
 * whether to keep the changes: Yes writes the session values, No writes the snapshot back. The
 * time pickers schedule one-shot broadcasts through AlarmManager, a receiver for the
 * "com.nightmode" action keeps the service switch in step with the stored flag, and a billing
 * processor handles the purchase that hides the ads.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.drameto.mode.screen.brightness.control.widget.MainApplication;
import com.drameto.mode.screen.brightness.control.widget.NewAppWidgetActivity;
import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.common.SharedPrefs;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmService;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmServiceStop;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;
import com.drameto.mode.screen.brightness.control.widget.service.NotificationNightService;
import com.drameto.mode.screen.brightness.control.widget.utils.NativeAdvanceHelper;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Besides the screen, the class acts as the billing callback and the shared click handler; several
 * fields are public static so other classes can reach this screen's state.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    private static final String TAG = "SettingActivity";
    protected ImageView colorButton, addWidgetButton, backButton;
    protected TextView dimText, colorPercentText, minimumBrightnessText, notificationText;
    protected View lineView, scheduleView;
    protected SeekBar colorStrengthSeekBar, dimSeekBar;
    /**
     * minimumBrightnessEnabled is the session value later written to "checkbox_value";
     * checkboxValue keeps the value found on entry, which the No answer restores.
     */
    protected boolean alarmSwitchedOn,
            minimumBrightnessEnabled = true,
            checkboxValue,
            alarmSwitchValue;
    /**
     * alpha belongs to the dim bar and dim to the colour strength bar; the saved* fields are the
     * entry snapshot that the No answer writes back.
     */
    protected int alpha, dim, red, blue, green, savedAlpha, savedDim, savedRed, savedBlue, savedGreen, savedColor;
    protected LinearLayout colorLayout, scheduleLayout, addWidgetLayout, removeAdsLayout;
    protected SwitchCompat minimumBrightnessSwitch, serviceSwitch, alarmSwitch;
    protected ScrollView scrollView;
    public static TextView tv_alarm_start, tv_alarm_end;
    /**
     * Mirrored into the "splash_menu_screen_on" preference by onCreate, onResume and onPause.
     */
    public static Boolean is_setting_screen_open;
    Boolean alarmSwitchState = false;
    /**
     * Set to the clock time when initview runs, and used as the start label when no start time is
     * stored.
     */
    public static String start_alarm_time;
    TimePickerDialog startTimeDialog, endTimeDialog;
    String startTime, endTime, currentTime, defaultEndTime;
    String savedStartTime, savedEndTime;
    /**
     * color is the stored tint on entry and is what No restores; pickedColor is the tint chosen in
     * this session and what Yes stores.
     */
    int color, pickedColor;
    /**
     * Set in initview, so the ad loader and billing setup in onCreate have to run after it.
     */
    public static Activity activity;
    protected SharedPreferences prefs;
    /**
     * Both are read in onCreate after initview and give the service and alarm states that the No
     * answer writes back.
     */
    private boolean isNightModeOn, isAlarmOn;
    private BillingProcessor billingProcessor;
    private ProgressDialog upgradeDialog;
    /**
     * Both are filled from string resources in onCreate before the billing processor is built.
     */
    private String ProductKey = "", LicenseKey = "";

    /**
     * Removes the notification with this id, and does nothing when the system returns no
     * NotificationManager.
     */
    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nMgr != null)
            nMgr.cancel(notifyId);
    }

    /**
     * Needs setContentView to have run already. It sets the widgets' states before initviewlister
     * attaches any listener, so none of the setChecked or setProgress calls here starts or stops a
     * service.
     */
    private void initview() {
        activity = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        minimumBrightnessText = findViewById(R.id.tv_minimum_brightness);
        colorPercentText = findViewById(R.id.tv_color_tran_percent);
        dimText = findViewById(R.id.tv_screen_dim);
        colorStrengthSeekBar = findViewById(R.id.seekbar);
        dimSeekBar = findViewById(R.id.seekbar_dim);
        alarmSwitch = findViewById(R.id.switch_alarm);
        minimumBrightnessSwitch = findViewById(R.id.minimum_brightness);
        serviceSwitch = findViewById(R.id.service_on_off);
        tv_alarm_start = findViewById(R.id.tv_alarm_start);
        tv_alarm_end = findViewById(R.id.tv_alarm_end);
        backButton = findViewById(R.id.iv_back);
        colorLayout = findViewById(R.id.ly_color);
        scheduleLayout = findViewById(R.id.ly_schedule_settime);
        lineView = findViewById(R.id.view_line);
        scheduleView = findViewById(R.id.viewschedule);
        addWidgetLayout = findViewById(R.id.ly_add_widget);
        removeAdsLayout = findViewById(R.id.ly_remove_ads);
        notificationText = findViewById(R.id.tv_notification);
        addWidgetButton = findViewById(R.id.add_widget);
        scrollView = findViewById(R.id.scrollview);
        colorButton = findViewById(R.id.iv_color);
        // Both bars begin at 0; the stored values read below then replace these.
        dimSeekBar.setProgress(0);
        dimText.setText(0 + "%");
        colorStrengthSeekBar.setProgress(0);
        colorPercentText.setText(0 + "%");

        // Every visit to this screen sets "service_runing" to true.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("service_runing", true);
        editor.apply();


        alpha = prefs.getInt("alpha", 0);
        dim = prefs.getInt("dim", 0);
        checkboxValue = prefs.getBoolean("checkbox_value", true);
        minimumBrightnessSwitch.setChecked(checkboxValue);
        // dimSeekBar and dimText show the screen dim, stored under "alpha"; colorStrengthSeekBar and
        // colorPercentText show the colour strength, stored under "dim".
        dimSeekBar.setProgress(alpha);
        dimText.setText(alpha + "%");
        colorStrengthSeekBar.setProgress(dim);
        colorPercentText.setText(dim + "%");
        color = prefs.getInt("color_choose", 0);
        colorLayout.setBackgroundColor(color);
        alarmSwitchState = prefs.getBoolean("alarm_switch", false);
        alarmSwitch.setChecked(alarmSwitchState);
        Log.e(TAG, "initview:  ::::: ALARM SWITCH IS -> " + alarmSwitchState);


        alarmSwitch.setChecked(alarmSwitchState);


        // The pattern pads the hour, for example "09:05 PM", unlike the labels the time pickers
        // build.
        currentTime = new SimpleDateFormat("hh:mm a", Locale.US).format(new Date());
        start_alarm_time = currentTime;
        tv_alarm_start.setText(prefs.getString("start_time", start_alarm_time));
        // Shown as the end label while no "end_time" is stored.
        defaultEndTime = "00:00 AM";
        tv_alarm_end.setText(prefs.getString("end_time", defaultEndTime));
        // The alarm switch listener attaches these two click handlers again whenever the switch is
        // turned on.
        tv_alarm_start.setOnClickListener(view -> {
            openTimePickerDialog(false);

        });
        tv_alarm_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share.is_alarmstop is set after the dialog opens, because show() does not wait
                // for a time to be picked.
                openTimePickerDialogstop(false);
                Share.is_alarmstop = true;
            }
        });


        // Because the service switch has no listener yet, setChecked here only changes how it
        // looks, and the services are started directly; commit writes the flags before the code
        // goes on.
        if (prefs.getBoolean("notification_service_on", false)) {
            serviceSwitch.setChecked(true);
            startService(new Intent(SettingActivity.this, NightService.class));
            Share.is_switch_service = true;
            startService(new Intent(SettingActivity.this, NightService.class));
            startService(new Intent(SettingActivity.this, NotificationNightService.class));
            editor.putBoolean("Nightmode_service_on", true);
            editor.putBoolean("notification_service_on", true);
            editor.commit();

        } else {
            Share.is_switch_service = false;
            serviceSwitch.setChecked(false);
            editor.putBoolean("Nightmode_service_on", false);
            editor.putBoolean("notification_service_on", false);
            editor.commit();
        }

        // Values as they were on entry, restored when the user declines to save
        checkboxValue = prefs.getBoolean("checkbox_value", true);
        alarmSwitchValue = prefs.getBoolean("alarm_switch", false);

        savedColor = prefs.getInt("color_choose", 0);

        savedAlpha = prefs.getInt("alpha", 0);
        savedRed = prefs.getInt("alpha_r", 0);
        savedBlue = prefs.getInt("alpha_b", 0);
        savedGreen = prefs.getInt("alpha_g", 0);
        savedDim = prefs.getInt("dim", 0);
        // startTime and endTime are still null at this point, so a missing key gives null, and the
        // session then starts from null.
        savedStartTime = prefs.getString("start_time", startTime);
        savedEndTime = prefs.getString("end_time", endTime);
        // The session starts from the stored values, so Yes with nothing changed keeps them.
        pickedColor = savedColor;
        red = savedRed;
        green = savedGreen;
        blue = savedBlue;
        startTime = savedStartTime;
        endTime = savedEndTime;
        minimumBrightnessEnabled = checkboxValue;


    }

    /**
     * Attaches every listener. editor1 is created once and is reused by each later toggle of the
     * service switch.
     */
    private void initviewlister() {


        SharedPreferences.Editor editor1 = prefs.edit();

        dimSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {

                // Only the label changes during a drag; the value is stored when the finger lifts.
                alpha = progresValue;
                dimText.setText(MessageFormat.format("{0}%", alpha));
                // A change by the user clears the minimum brightness switch, which runs that
                // switch's listener. Changes made in code leave it, so the switch's own
                // setProgress does not switch it back off.
                if (fromUser) {
                    minimumBrightnessSwitch.setChecked(false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Stores the dim once the drag ends. The tint comes from the stored "color_choose":
            // for 0xFF3366CC the values are red 51, green 102 and blue 204. Each value is assigned
            // to NightService's static field and written under its key in the same expression.
            // NightService is started again only while the service switch is on.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                minimumBrightnessEnabled = false;
                int currentColor = prefs.getInt("color_choose", 0);
                colorLayout.setBackgroundColor(currentColor);
                red = Color.red(currentColor);
                green = Color.green(currentColor);
                blue = Color.blue(currentColor);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("alpha", NightService.a = alpha);
                editor.putInt("alpha_r", NightService.r = red);
                editor.putInt("alpha_b", NightService.b = blue);
                editor.putInt("alpha_g", NightService.g = green);
                editor.apply();

                if (Share.is_switch_service) {
                    startService(new Intent(SettingActivity.this, NightService.class));
                }
                // The same editor is reused after apply(); each later apply() writes whatever was
                // put after the one before it.
                editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                editor.apply();
                editor.putBoolean("service_runing", true);
                editor.apply();
            }
        });
        // The colour strength is kept in dim and stored under the "dim" key.
        colorStrengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                dim = progresValue;
                colorPercentText.setText(MessageFormat.format("{0}%", dim));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                minimumBrightnessEnabled = false;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("dim", dim);
                editor.apply();

                NightService.dim = dim;
                colorPercentText.setText(MessageFormat.format("{0}%", NightService.dim));

                if (Share.is_switch_service) {

                    startService(new Intent(SettingActivity.this, NightService.class));
                }
                editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                editor.apply();
                editor.putBoolean("service_runing", true);
                editor.apply();

            }
        });

        colorButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addWidgetButton.setOnClickListener(this);
        addWidgetLayout.setOnClickListener(this);
        removeAdsLayout.setOnClickListener(this);

        // Writes "alarm_switch" at once. On, it shows the start and end labels with the schedule
        // layout and hides scheduleView; off, it does the reverse.
        alarmSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SharedPreferences.Editor editor = prefs.edit();
            if (isChecked) {
                alarmSwitchedOn = true;
                editor.putBoolean("alarm_switch", true);
                editor.apply();
                tv_alarm_start.setVisibility(View.VISIBLE);
                tv_alarm_end.setVisibility(View.VISIBLE);
                scheduleLayout.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                scheduleView.setVisibility(View.GONE);

                // These are the same handlers initview sets, attached again.
                tv_alarm_start.setOnClickListener(view -> {
                    openTimePickerDialog(false);

                });
                tv_alarm_end.setOnClickListener(view -> {
                    openTimePickerDialogstop(false);
                    Share.is_alarmstop = true;
                });
            } else {
                editor.putBoolean("alarm_switch", false);
                editor.apply();
                tv_alarm_start.setVisibility(View.INVISIBLE);
                tv_alarm_end.setVisibility(View.INVISIBLE);
                scheduleLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
                scheduleView.setVisibility(View.VISIBLE);

            }
        });

        // On fixes the dim at 35 and takes the tint from the entry colour in color, not from
        // pickedColor. The "alpha" key is not written here, so the dim stored before stays in
        // preferences until the back dialog is answered.
        minimumBrightnessSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                minimumBrightnessEnabled = true;
                alpha = 35;
                // setProgress calls onProgressChanged, which leaves this switch as it is, since
                // the change does not come from the user.
                dimSeekBar.setProgress(alpha);

                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                SharedPreferences.Editor editor = prefs.edit();
                NightService.a = alpha;
                editor.putInt("alpha_r", NightService.r = red);
                editor.putInt("alpha_b", NightService.b = blue);
                editor.putInt("alpha_g", NightService.g = green);
                editor.apply();

                startService(new Intent(SettingActivity.this, NightService.class));

                editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                editor.apply();

                // The switch is already checked, so this call does not run the listener again.
                minimumBrightnessSwitch.setChecked(true);
            } else {
                // Off restores the dim stored under "alpha". Example: dragging the bar to 60
                // stores 60 and clears the switch; turning the switch on shows 35 and stores
                // nothing; turning it off again reads 60 back onto the bar.
                minimumBrightnessEnabled = false;
                alpha = prefs.getInt("alpha", 0);
                dimSeekBar.setProgress(alpha);
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("alpha", NightService.a = alpha);
                editor.putInt("alpha_r", NightService.r = red);
                editor.putInt("alpha_b", NightService.b = blue);
                editor.putInt("alpha_g", NightService.g = green);
                editor.apply();

                startService(new Intent(SettingActivity.this, NightService.class));
                editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                editor.apply();

                minimumBrightnessSwitch.setChecked(false);
            }
        });

        // On starts both services; off stops NightService but still starts
        // NotificationNightService. Either way both flags are stored and the widgets are
        // refreshed, and a failed refresh is only logged.
        serviceSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {

                Share.is_switch_service = true;
                startService(new Intent(SettingActivity.this, NightService.class));
                editor1.putBoolean("Nightmode_service_on", true);
                editor1.putBoolean("notification_service_on", true);
                editor1.apply();
                startService(new Intent(SettingActivity.this, NotificationNightService.class));

            } else {
                Share.is_switch_service = false;
                Share.is_servicerun = true;
                stopService(new Intent(SettingActivity.this, NightService.class));
                editor1.putBoolean("Nightmode_service_on", false);
                editor1.putBoolean("notification_service_on", false);
                editor1.commit();
                startService(new Intent(SettingActivity.this, NotificationNightService.class));
            }
            try {
                updateWidgets(SettingActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }


    private void initviewaction() {


    }


    /**
     * The result goes to the billing processor first. super receives it only when the processor
     * exists and does not handle it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null) {
            if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The message is the same in both branches. With Share.is_widget set the task moves to the
     * back; without it the activity finishes. Cancelling the dialog leaves in place whatever the
     * listeners have already written.
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed: ::->> is_switch_service -> " + Share.is_switch_service);

        if (Share.is_widget) {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to save Settings?")
                    .setPositiveButton("Yes", (dialogInterface, i) -> {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Yes stores the current session values; an unpicked colour keeps the
                        // stored "color_choose".
                        editor.putInt("alpha", NightService.a = alpha);
                        editor.putInt("alpha_r", NightService.r = red);
                        editor.putInt("alpha_b", NightService.b = blue);
                        editor.putInt("alpha_g", NightService.g = green);
                        editor.putInt("dim", dim);
                        editor.putString("start_time", startTime);
                        editor.putString("end_time", endTime);
                        editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                        editor.putBoolean("alarm_switch", alarmSwitch.isChecked());
                        editor.putInt("color_choose", pickedColor);
                        editor.apply();
                        startService(new Intent(SettingActivity.this, NightService.class));
                        editor.putBoolean("notification_service_on", serviceSwitch.isChecked());
                        editor.apply();
                        startService(new Intent(SettingActivity.this, NotificationNightService.class));
                        moveTaskToBack(true);
                        try {
                            updateWidgets(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton("No", (dialogInterface, i) -> {

                        SharedPreferences.Editor editor = prefs.edit();

                        editor.putInt("alpha", NightService.a = savedAlpha);
                        editor.putInt("alpha_r", NightService.r = savedRed);
                        editor.putInt("alpha_b", NightService.b = savedBlue);
                        editor.putInt("alpha_g", NightService.g = savedGreen);
                        editor.putInt("dim", savedDim);
                        editor.putString("start_time", savedStartTime);
                        editor.putString("end_time", savedEndTime);
                        editor.putBoolean("checkbox_value", checkboxValue);
                        editor.putBoolean("alarm_switch", isAlarmOn);
                        editor.putInt("color_choose", color);
                        editor.apply();
                        startService(new Intent(SettingActivity.this, NightService.class));
                        editor.putBoolean("notification_service_on", isNightModeOn);
                        editor.apply();
                        startService(new Intent(SettingActivity.this, NotificationNightService.class));
                        moveTaskToBack(true);
                        try {
                            updateWidgets(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }).setCancelable(true).create().show();
        } else {
            new AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to save Settings?")
                    .setPositiveButton("Yes", (dialogInterface, i) -> {

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("alpha", NightService.a = alpha);
                        editor.putInt("alpha_r", NightService.r = red);
                        editor.putInt("alpha_b", NightService.b = blue);
                        editor.putInt("alpha_g", NightService.g = green);
                        editor.putInt("dim", dim);
                        editor.putString("start_time", startTime);
                        editor.putString("end_time", endTime);
                        editor.putBoolean("checkbox_value", minimumBrightnessEnabled);
                        editor.putBoolean("alarm_switch", alarmSwitch.isChecked());
                        editor.putInt("color_choose", pickedColor);
                        editor.apply();
                        // The menu screen's click flag and Share.is_button_on_off are set before
                        // the services start, and the service switch's current state is stored
                        // under both flags.
                        Splash_MenuActivity.is_click_yes = true;
                        startService(new Intent(SettingActivity.this, NightService.class));
                        Share.is_button_on_off = true;
                        editor.putBoolean("Nightmode_service_on", serviceSwitch.isChecked());
                        editor.putBoolean("notification_service_on", serviceSwitch.isChecked());
                        editor.apply();
                        startService(new Intent(SettingActivity.this, NotificationNightService.class));
                        try {
                            updateWidgets(SettingActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        this.finish();
                    })
                    .setNegativeButton("No", (dialogInterface, i) -> {

                        // Both branches restore the same snapshot. They differ in how they treat
                        // the services, chosen by Splash_MenuActivity.is_night_visible_on.
                        SharedPreferences.Editor editor = prefs.edit();

                        if (!Splash_MenuActivity.is_night_visible_on) {
                            Log.e(TAG, "onBackPressed: :::::: FIRST IF");
                            editor.putInt("alpha", NightService.a = savedAlpha);
                            editor.putInt("alpha_r", NightService.r = savedRed);
                            editor.putInt("alpha_b", NightService.b = savedBlue);
                            editor.putInt("alpha_g", NightService.g = savedGreen);
                            editor.putInt("dim", savedDim);
                            editor.putString("start_time", savedStartTime);
                            editor.putString("end_time", savedEndTime);
                            editor.putBoolean("checkbox_value", checkboxValue);
                            editor.putBoolean("alarm_switch", isAlarmOn);
                            editor.putInt("color_choose", color);
                            editor.apply();
                            // When that flag is false, NightService and the notification service
                            // are both started, and the entry service state is stored.
                            startService(new Intent(SettingActivity.this, NightService.class));
                            Share.is_servicerun = true;
                            Share.is_button_on_off = true;
                            editor.putBoolean("Nightmode_service_on", isNightModeOn);
                            editor.putBoolean("notification_service_on", isNightModeOn);
                            editor.commit();
                            startService(new Intent(SettingActivity.this, NotificationNightService.class));
                            try {
                                updateWidgets(SettingActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.finish();
                        } else {
                            Log.e(TAG, "onBackPressed:  :::: ELSE ::: ");
                            editor.putInt("alpha", NightService.a = savedAlpha);
                            editor.putInt("alpha_r", NightService.r = savedRed);
                            editor.putInt("alpha_b", NightService.b = savedBlue);
                            editor.putInt("alpha_g", NightService.g = savedGreen);
                            editor.putInt("dim", savedDim);
                            editor.putString("start_time", savedStartTime);
                            editor.putString("end_time", savedEndTime);
                            editor.putBoolean("checkbox_value", checkboxValue);
                            editor.putBoolean("alarm_switch", isAlarmOn);
                            editor.putInt("color_choose", color);
                            // When the flag is set, commit writes the snapshot before anything
                            // else. NightService is stopped and the notification service started
                            // only while the service switch is checked.
                            editor.commit();
                            Share.is_servicerun = true;
                            Splash_MenuActivity.is_nightmode_on = true;
                            if (serviceSwitch.isChecked()) {
                                stopService(new Intent(SettingActivity.this, NightService.class));
                            }
                            Share.is_button_on_off = false;
                            editor.putBoolean("Nightmode_service_on", isNightModeOn);
                            editor.putBoolean("notification_service_on", isNightModeOn);
                            editor.commit();
                            if (serviceSwitch.isChecked()) {
                                startService(new Intent(SettingActivity.this, NotificationNightService.class));
                            }
                            try {
                                updateWidgets(SettingActivity.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.finish();
                        }

                    }).setCancelable(true).create().show();
        }



    }

    @Override
    public void onClick(View view) {
        // Each branch matches by reference against a stored view, so a click that matches none of
        // them does nothing.
        if (view == colorButton) {
            // Falls back to 35 when no alpha is stored and shows it on the bar.
            alpha = prefs.getInt("alpha", 35);
            dimSeekBar.setProgress(alpha);
            dimText.setText(alpha + "%");
            // Flower wheel at density 12. The selection listener is empty, so a colour is used
            // only when OK is pressed.
            ColorPickerDialogBuilder
                    .with(this)
                    .setTitle("Choose color")
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(selectedColor -> {
                    })
                    .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                        // The colour is written to "color_choose" straight away; a later No
                        // restores it from the entry value in color.
                        pickedColor = selectedColor;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("color_choose", selectedColor);
                        editor.apply();
                        Share.COLOR = selectedColor;
                        colorLayout.setBackgroundColor(Share.COLOR);
                        red = Color.red(selectedColor);
                        green = Color.green(selectedColor);
                        blue = Color.blue(selectedColor);
                        editor.putInt("alpha", NightService.a = alpha);
                        editor.putInt("alpha_r", NightService.r = red);
                        editor.putInt("alpha_b", NightService.b = blue);
                        editor.putInt("alpha_g", NightService.g = green);
                        editor.apply();
                        if (Share.is_switch_service) {
                            startService(new Intent(SettingActivity.this, NightService.class));
                        }
                    })
                    .setNegativeButton("cancel", (dialog, which) -> {
                    })
                    .build()
                    .show();
        }
        // The back arrow opens the same save dialog as the system back key.
        if (view == backButton) {
            onBackPressed();
        }
        // The icon and its whole row open the same help screen.
        if (view == addWidgetButton) {
            startActivity(new Intent(SettingActivity.this, HowAddWidgetActivity.class));
        }
        if (view == addWidgetLayout) {
            startActivity(new Intent(SettingActivity.this, HowAddWidgetActivity.class));
        }
        if (view == removeAdsLayout) {

            purchaseItem();
        }
    }

    /**
     * Registers the receiver before the views exist; a broadcast that arrives before initview
     * finishes would find serviceSwitch still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_new);
        Log.e(TAG, "onCreate: ");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nightmode");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(serviceReceiver, filter);
        is_setting_screen_open = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("splash_menu_screen_on", is_setting_screen_open);
        editor.apply();
        initview();
        initviewlister();
        initviewaction();


        // Uses the static activity, which initview has just set.
        FrameLayout fl_ad_place_holder = findViewById(R.id.fl_adplaceholder);
        NativeAdvanceHelper.loadAdBannerSize(activity, fl_ad_place_holder);

        // initview has already stored "notification_service_on" again with its own value, so this
        // still reads the state found on entry.
        isNightModeOn = prefs.getBoolean("notification_service_on", false);
        isAlarmOn = prefs.getBoolean("alarm_switch", false);

        ProductKey = getString(R.string.ads_product_key);
        LicenseKey = getString(R.string.licenseKey);
        // The processor is initialized here; its callbacks come back to this activity.
        billingProcessor = new BillingProcessor(activity, LicenseKey, this);
        billingProcessor.initialize();

    }


    @Override
    protected void onDestroy() {
        // onResume replaces the registration made in onCreate, so one call removes it.
        super.onDestroy();
        unregisterReceiver(serviceReceiver);
    }

    /**
     * Marks the screen as closed in both the static flag and preferences.
     */
    @Override
    protected void onPause() {
        super.onPause();
        is_setting_screen_open = false;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("splash_menu_screen_on", is_setting_screen_open);
        editor.apply();
    }

    /**
     * Every purchase callback, whatever the product id, saves "is_ads_removed", hides the ad views
     * and shows a notice.
     */
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        Log.e("onProductPurchased", "Purchased");
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        SharedPrefs.save(this, "is_ads_removed", true);
        removeAds();
        Share.showAlert(activity, getString(R.string.app_name),
                getString(R.string.remove_ads_msg));
    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {

    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Acts only when ProductKey is among the restored purchases. Otherwise it returns once the
     * progress dialog is dismissed.
     */
    @Override
    public void onPurchaseHistoryRestored() {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        if (billingProcessor == null || !billingProcessor.isPurchased(ProductKey)) {
            return;
        }
        Log.e("onProductPurchased", "Purchased");
        SharedPrefs.save(this, "is_ads_removed", true);
        removeAds();
        Share.showAlert(activity, getString(R.string.app_name),
                getString(R.string.remove_ads_msg));
    }

    /**
     * Asks the application to load ads again when none are loaded, then syncs the screen with the
     * stored state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume: ");
        is_setting_screen_open = true;
        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.nightmode");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered since onCreate; dropped first, so each broadcast is handled once.
        unregisterReceiver(serviceReceiver);
        registerReceiver(serviceReceiver, filter);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("splash_menu_screen_on", is_setting_screen_open);
        editor.apply();


        try {

            // Unlike in initview, the service switch has a listener now, so setChecked runs it
            // whenever the checked state changes, which starts or stops the services and refreshes
            // the widgets.
            if (prefs.getBoolean("notification_service_on", false)) {
                serviceSwitch.setChecked(true);
                startService(new Intent(SettingActivity.this, NightService.class));
                Share.is_switch_service = true;
                startService(new Intent(SettingActivity.this, NightService.class));
                startService(new Intent(SettingActivity.this, NotificationNightService.class));
                editor.putBoolean("Nightmode_service_on", true);
                editor.putBoolean("notification_service_on", true);
                editor.commit();

            } else {
                Share.is_switch_service = false;
                serviceSwitch.setChecked(false);
                editor.putBoolean("Nightmode_service_on", false);
                editor.putBoolean("notification_service_on", false);
                editor.commit();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the schedule layout is updated here; the labels keep the visibility the alarm
        // listener last gave them.
        if (alarmSwitch.isChecked()) {
            scheduleLayout.setVisibility(View.VISIBLE);

        } else {
            scheduleLayout.setVisibility(View.GONE);
        }

        // Hides the ad row and placeholder whenever Share reports that no ad should show.
        if (!Share.isNeedToAdShow(activity)) {
            removeAds();
        }


    }


    /**
     * Sets the service switch from the stored "notification_service_on" flag and writes both flags
     * back to match; when the checked state changes, the switch's listener runs as well.
     */
    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            serviceSwitch = findViewById(R.id.service_on_off);

            Log.e(TAG, "onReceive: SettingActivity");

            // Reads preferences again, so the receiver does not rely on the field's earlier state.
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            boolean notification_service = prefs.getBoolean("notification_service_on", false);
            Log.e(TAG, "onReceive: notification_service SettingActivity   " + notification_service);
            if (notification_service) {
                Log.e(TAG, "onReceive: notification_service if loop  SettingActivity " + notification_service);
                Share.is_switch_service = true;
                serviceSwitch.setChecked(true);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Nightmode_service_on", true);
                editor.putBoolean("notification_service_on", true);
                editor.apply();
            } else {
                Share.is_switch_service = false;
                Log.e(TAG, "onReceive: notification_service else loop  SettingActivity " + notification_service);
                serviceSwitch.setChecked(false);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Nightmode_service_on", false);
                editor.putBoolean("notification_service_on", false);
                editor.apply();
            }
        }
    };

    /**
     * The picker opens at the current time. Both callers pass false, so it uses 12-hour entry.
     */
    private void openTimePickerDialog(boolean is24HView) {
        Calendar currentTime = Calendar.getInstance();
        int startHour = currentTime.get(Calendar.HOUR_OF_DAY);
        int startMinute = currentTime.get(Calendar.MINUTE);
        startTimeDialog = new TimePickerDialog(this, startTimeListener, startHour, startMinute, is24HView);
        startTimeDialog.setTitle("Set Alarm");
        startTimeDialog.show();
    }

    /**
     * Same as the start picker, but the result goes to endTimeListener.
     */
    private void openTimePickerDialogstop(boolean is24HView) {
        Calendar calendar = Calendar.getInstance();
        int startHour = calendar.get(Calendar.HOUR_OF_DAY);
        int startMinute = calendar.get(Calendar.MINUTE);
        endTimeDialog = new TimePickerDialog(this, endTimeListener, startHour, startMinute, is24HView);
        endTimeDialog.setTitle("Set Alarm");
        endTimeDialog.show();
    }

    // Shows the picked start time in 12-hour form and schedules it for its next occurrence
    TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Converts to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM and 13 to 23 drop by 12 as
            // PM, so 21:05 gives "9:05 PM" and 0:07 gives "12:07 AM".
            int hour = hourOfDay;
            String format = "AM";
            if (hour > 12) {
                hour -= 12;
                format = "PM";
            } else if (hour == 0) {
                hour += 12;
                format = "AM";
            } else if (hour == 12) {
                format = "PM";
            }
            String minuteFormated;
            // Only the minute is padded; the hour is not, so the label reads "9:05 PM" rather than
            // "09:05 PM".
            if (minute < 10) {
                minuteFormated = "0" + minute;
            } else {
                minuteFormated = String.valueOf(minute);
            }

            startTime = hour + ":" + minuteFormated + " " + format;
            tv_alarm_start.setText(startTime);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("start_time", startTime);
            editor.apply();

            // Builds today's date at the picked time with seconds cleared. A time equal to or
            // before now moves to tomorrow, so at 22:30 a pick of 7:00 is set for 7:00 the next
            // day.
            Calendar cal = Calendar.getInstance();
            Calendar cal2 = (Calendar) cal.clone();
            cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal2.set(Calendar.MINUTE, minute);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);
            if (cal2.compareTo(cal) <= 0) {
                cal2.add(Calendar.DATE, 1);
            }
            setAlarm(cal2);

        }
    };

    /**
     * Runs stopServiceIfActive and then sets a one-shot wakeup broadcast to MyAlarmService with
     * request code 1. Setting it again with the same code and intent replaces the earlier alarm,
     * so only one start time is ever pending.
     */
    private void setAlarm(Calendar calendar) {

        stopServiceIfActive();

        Intent intent = new Intent(getBaseContext(), MyAlarmService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 1, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }
    /**
     * Uses request code 2, so the end alarm never replaces the start alarm. It leaves the service
     * as it is.
     */
    private void setAlarmstop(Calendar calendar) {
        Intent intent = new Intent(getBaseContext(), MyAlarmServiceStop.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getBaseContext(), 2, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

    }

    // Shows the picked end time in 12-hour form and schedules it for its next occurrence
    TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        // Builds the label and the next occurrence the same way as the start listener, then hands
        // the time to setAlarmstop.
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            int hour = hourOfDay;
            String format = "AM";
            if (hour > 12) {
                hour -= 12;
                format = "PM";
            } else if (hour == 0) {
                hour += 12;
                format = "AM";
            } else if (hour == 12) {
                format = "PM";
            }
            String minuteFormated;
            if (minute < 10) {
                minuteFormated = "0" + minute;
            } else {
                minuteFormated = String.valueOf(minute);
            }

            endTime = hour + ":" + minuteFormated + " " + format;
            tv_alarm_end.setText(endTime);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("end_time", endTime);
            editor.apply();

            Calendar cal = Calendar.getInstance();
            Calendar cal2 = (Calendar) cal.clone();
            cal2.set(Calendar.HOUR_OF_DAY, hourOfDay);
            cal2.set(Calendar.MINUTE, minute);
            cal2.set(Calendar.SECOND, 0);
            cal2.set(Calendar.MILLISECOND, 0);
            if (cal2.compareTo(cal) <= 0) {
                cal2.add(Calendar.DATE, 1);
            }
            setAlarmstop(cal2);

        }
    };

    /**
     * Share.is_servicerun is set in every case; NightService is stopped and "service_runing"
     * cleared only when NightService.STATE is 0.
     */
    private void stopServiceIfActive() {
        Share.is_servicerun = true;
        if (NightService.STATE == 0) {

            stopService(new Intent(SettingActivity.this, NightService.class));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("service_runing", false);
            editor.commit();

        }
    }

    /**
     * Static, so any context can call it. It finds every widget placed for NewAppWidgetActivity,
     * marks their list data as changed, then broadcasts an update carrying those ids; with no
     * widgets placed the array is empty.
     */
    public static void updateWidgets(Context mContext) {

        Intent intent = new Intent(mContext.getApplicationContext(), NewAppWidgetActivity.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
        ComponentName widgetComponent = new ComponentName(mContext, NewAppWidgetActivity.class);
        int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
        widgetManager.notifyAppWidgetViewDataChanged(widgetIds, android.R.id.list);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        mContext.sendBroadcast(intent);
    }


    /**
     * Asks for confirmation in a dialog that cannot be cancelled. On Yes the progress dialog is
     * dismissed as soon as purchase() returns, and the result arrives later through
     * onProductPurchased or onActivityResult.
     */
    private void purchaseItem() {
        if (billingProcessor != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name)
                    .setMessage(getString(R.string.remove_ad_msg))
                    .setPositiveButton(getString(R.string.yes), (dialog, id) -> {
                        upgradeDialog = ProgressDialog.show(activity, "Please wait", "", true);
                        billingProcessor.purchase(activity, ProductKey, "");
                        upgradeDialog.dismiss();
                    })
                    .setNegativeButton(getString(R.string.no), (dialog, id) -> {
                        dialog.cancel();
                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                    }).setCancelable(false);
            builder.create().show();
        } else {
            Log.e("TAG", "onClick: billPr == null");
            if (upgradeDialog != null && upgradeDialog.isShowing()) {
                upgradeDialog.dismiss();
            }
            Share.showAlert(activity, getString(R.string.app_name),
                    getString(R.string.something_went_wrong));
        }
    }

    /**
     * Hides the remove-ads row and the ad placeholder; nothing here shows them again.
     */
    private void removeAds() {
        removeAdsLayout.setVisibility(View.GONE);
        FrameLayout fl_ad_place_holder = findViewById(R.id.fl_adplaceholder);
        fl_ad_place_holder.setVisibility(View.GONE);
    }


}
