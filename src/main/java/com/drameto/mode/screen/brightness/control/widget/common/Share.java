/*
 * Static fields here live as long as the process and start at false, 0 or empty lists in each new
 * one. Screens, services and the widget read and write them directly instead of passing values.
 * Two helpers sit beside them: the ad check and a one-button alert.
 */
package com.drameto.mode.screen.brightness.control.widget.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.drameto.mode.screen.brightness.control.widget.model.CategoryModel;

import java.util.ArrayList;

/**
 * Process-wide state shared by the screens, services, receivers and the widget.
 */
public class Share {
    public static boolean is_button_click, is_button_on_off, is_servicerun, is_switch_service,
            is_widget, is_widget_receiver, is_widgetcerun, is_alarmstop, is_alarmstop_receiver,
            is_notification, is_Notification, is_notification_service, cancle;
    public static int COLOR;
    public static int screenWidth, screenHeight;
    /**
     * selected_tab holds the page index currently shown by HomePageActivity.
     */
    public static int position, selected_tab;
    /**
     * The app-centre lists: one entry per category, and the categories of the Home tab.
     */
    public static ArrayList<CategoryModel> al_app_center_data = new ArrayList<>();
    public static ArrayList<CategoryModel> al_app_center_home_data = new ArrayList<>();

    /**
     * Ads are due until the ad-removal purchase has been stored.
     */
    public static boolean isNeedToAdShow(Context context) {
        // A missing key reads as false, so ads stay due on a fresh install until true is saved
        // under is_ads_removed.
        return !SharedPrefs.getBoolean(context, "is_ads_removed");
    }

    public static void showAlert(Activity activity, String title, String message) {
        // The OK button only dismisses; the dialog needs a live activity as its context.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
