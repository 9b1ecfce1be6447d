/*
 * Exercises each control of the settings screen and checks that it writes the expected pref,
 * pushes the value into NightService's static fields and redraws the overlay when night mode is
 * on. store() writes a full set of earlier user values and open() builds the screen and runs the
 * services it starts, so most tests can assert both the widgets shown at entry and what each step
 * changes. Bars are driven by calling their change listener by hand, dialogs are reached through
 * the latest dialog Robolectric recorded, and alarms are read back from the shadow AlarmManager.
 * The later tests cover the back dialog, which either keeps or restores the session's changes, the
 * widget guide and its ad, and ad removal through billing callbacks.
 */
package com.drameto.mode.screen.brightness.control.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.drameto.mode.screen.brightness.control.widget.activity.HowAddWidgetActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.SettingActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmService;
import com.drameto.mode.screen.brightness.control.widget.service.MyAlarmServiceStop;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The settings screen: every control, the back dialog and the ad removal.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static SettingActivity open() throws Exception {
        // Running the services right after setup makes an overlay the screen starts on resume
        // exist before the test asserts on it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.runServices();
        return settings;
    }

    private static String text(SettingActivity settings, int id) {
        // Fails with a ClassCastException if the id is not a TextView.
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static boolean checked(SettingActivity settings, int id) {
        return ((Checkable) settings.findViewById(id)).isChecked();
    }

    /** Stored values, as a user left them earlier. */
    private static void store() {
        // Note the crossed keys: alpha holds the screen-dim bar (seekbar_dim) and dim holds the
        // colour-strength bar (seekbar). The colour is stored twice, as opaque blue in
        // color_choose and as its channels 0, 0 and 255.
        Host.prefs().edit().putInt("alpha", 20).putInt("dim", 30).putInt("color_choose", 0xFF0000FF)
                .putInt("alpha_r", 0).putInt("alpha_g", 0).putInt("alpha_b", 255)
                .putString("start_time", "9:05 PM").putString("end_time", "6:00 AM")
                .putBoolean("checkbox_value", false).putBoolean("alarm_switch", true)
                .putBoolean("notification_service_on", true).commit();
    }

    /** Drags a bar in two moves to progress and lets go, as a user does. */
    private static void drag(SettingActivity settings, int id, int progress) {
        SeekBar bar = settings.findViewById(id);
        // The listener is called directly with fromUser true, as a touch would; setProgress alone
        // would not report a user change.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // Two moves, so the last call is a real change from progress - 1; the first move reports
        // progress - 1 to the listener as is, so callers pass at least 1.
        for (int move : new int[]{progress - 1, progress}) {
            bar.setProgress(move);
            listener.onProgressChanged(bar, move, true);
        }
        // Callers must not rely on the bar itself clamping the values given to the listener.
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithTheStoredValuesOrDefaults() throws Exception {
        Host.reset(true);
        store();
        SettingActivity settings = open();
        // From store(): alpha 20 on the dim bar and dim 30 on the colour bar, each echoed as a
        // percent label.
        assertEquals(20, ((SeekBar) settings.findViewById(R.id.seekbar_dim)).getProgress());
        assertEquals("20%", text(settings, R.id.tv_screen_dim));
        assertEquals(30, ((SeekBar) settings.findViewById(R.id.seekbar)).getProgress());
        assertEquals("30%", text(settings, R.id.tv_color_tran_percent));
        assertEquals(0xFF0000FF, ((ColorDrawable) settings.findViewById(R.id.ly_color).getBackground()).getColor());
        assertFalse(checked(settings, R.id.minimum_brightness));
        assertTrue(checked(settings, R.id.service_on_off));
        assertTrue(checked(settings, R.id.switch_alarm));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_schedule_settime).getVisibility());
        assertEquals("9:05 PM", text(settings, R.id.tv_alarm_start));
        assertEquals("6:00 AM", text(settings, R.id.tv_alarm_end));
        // The stored flag being true is enough for the screen to start the overlay while opening.
        assertTrue(Host.isRunning(NightService.class));

        Host.reset(true);
        Host.prefs().edit().clear().commit();
        settings = open();
        // With prefs cleared, minimum brightness defaults to checked and night mode to off.
        assertTrue(checked(settings, R.id.minimum_brightness));
        assertFalse(checked(settings, R.id.service_on_off));
        assertEquals("00:00 AM", text(settings, R.id.tv_alarm_end));
        // The start label defaults from the current clock, so only its format is checked; the end
        // label has the fixed default.
        assertTrue(text(settings, R.id.tv_alarm_start).matches("\\d\\d:\\d\\d [AP]M"));
    }

    @Test
    public void barsStoreAndPushDimAndColourStrength() throws Exception {
        Host.reset(true);
        store();
        // Minimum brightness starts checked so the test can show that dragging the dim bar
        // unchecks it.
        Host.prefs().edit().putBoolean("checkbox_value", true).commit();
        SettingActivity settings = open();
        assertTrue(checked(settings, R.id.minimum_brightness));
        drag(settings, R.id.seekbar_dim, 60);
        Host.runServices();
        assertEquals(60, Host.prefs().getInt("alpha", 0));
        // The stored blue reaches the service too, and 60% gives the dim layer an alpha of 153, 60
        // × 255 / 100.
        assertEquals(60, NightService.a);
        assertEquals(255, NightService.b);
        assertFalse(checked(settings, R.id.minimum_brightness));
        // Dragging the dim bar clears minimum brightness, so the dragged value is used rather than
        // a pinned one.
        assertEquals(Color.argb(153, 0, 0, 0), ((ColorDrawable) Host.overlays().get(0).getBackground()).getColor());

        drag(settings, R.id.seekbar, 80);
        Host.runServices();
        assertEquals(80, Host.prefs().getInt("dim", 0));
        assertEquals(80, NightService.dim);
        assertEquals("80%", text(settings, R.id.tv_color_tran_percent));
        // 80% gives the colour layer an alpha of 204 in the stored blue.
        assertEquals(Color.argb(204, 0, 0, 255), ((ColorDrawable) ((ViewGroup) Host.overlays().get(0)).getChildAt(0).getBackground()).getColor());

        // With night mode off the bars store but start no overlay.
        settings.findViewById(R.id.service_on_off).performClick();
        // Runs the stop that turning night mode off queued, so the later isRunning check is
        // meaningful.
        Host.runServices();
        drag(settings, R.id.seekbar, 10);
        Host.runServices();
        // The value is still stored with night mode off, ready for the next start.
        assertEquals(10, Host.prefs().getInt("dim", 0));
        assertFalse(Host.isRunning(NightService.class));
    }

    @Test
    public void colourPickerStoresAndPushesThePickedColour() throws Exception {
        Host.reset(true);
        store();
        SettingActivity settings = open();
        settings.findViewById(R.id.iv_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(3).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runServices();
        int picked = Color.HSVToColor(new float[]{90f, 1f, 1f});
        assertEquals(picked, Host.prefs().getInt("color_choose", 0));
        // The red channel is compared through Color.red rather than as a fixed number; green is
        // 255 and blue 0 for this hue.
        assertEquals(Color.red(picked), Host.prefs().getInt("alpha_r", -1));
        assertEquals(255, Host.prefs().getInt("alpha_g", -1));
        assertEquals(0, Host.prefs().getInt("alpha_b", -1));
        assertEquals(picked, ((ColorDrawable) settings.findViewById(R.id.ly_color).getBackground()).getColor());
        assertEquals(255, NightService.g);
        int shown = ((ColorDrawable) ((ViewGroup) Host.overlays().get(0)).getChildAt(0).getBackground()).getColor();
        // Only the RGB bits are compared, because the colour layer's alpha comes from the strength
        // bar, not from the picked colour.
        assertEquals(picked & 0xFFFFFF, shown & 0xFFFFFF);

        settings.findViewById(R.id.iv_color).performClick();
        picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((ViewGroup) shadowOf(picker).getView()).getChildAt(0).performClick();
        // Cancelling after choosing another swatch leaves the stored colour at the earlier pick.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(picked, Host.prefs().getInt("color_choose", 0));
    }

    @Test
    public void minimumBrightnessPinsDimAt35AndRestoresTheStoredOne() throws Exception {
        Host.reset(true);
        store();
        SettingActivity settings = open();
        // Checking minimum brightness pins the service's dim at 35 (an overlay alpha of 89) while
        // the stored alpha stays 20.
        settings.findViewById(R.id.minimum_brightness).performClick();
        Host.runServices();
        assertTrue(checked(settings, R.id.minimum_brightness));
        assertEquals(35, NightService.a);
        assertEquals(20, Host.prefs().getInt("alpha", 0));
        assertTrue(Host.prefs().getBoolean("checkbox_value", false));
        assertEquals(Color.argb(89, 0, 0, 0), ((ColorDrawable) Host.overlays().get(0).getBackground()).getColor());

        settings.findViewById(R.id.minimum_brightness).performClick();
        Host.runServices();
        assertFalse(checked(settings, R.id.minimum_brightness));
        // Unchecking restores the service and the bar from the stored 20, not from the pinned 35.
        assertEquals(20, NightService.a);
        assertEquals(20, ((SeekBar) settings.findViewById(R.id.seekbar_dim)).getProgress());
        assertFalse(Host.prefs().getBoolean("checkbox_value", true));
    }

    private static void pickTime(SettingActivity settings, int label, int hour, int minute) {
        settings.findViewById(label).performClick();
        // The picker is the latest dialog shown; updateTime then OK hands the chosen time to the
        // screen's listener.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The alarm trigger the test expects: today at hour:minute with seconds and millis zeroed,
     * moved one day ahead unless strictly after now. At 21:10, asking for 21:05 gives tomorrow
     * 21:05 while 21:15 stays today.
     */
    private static long nextOccurrence(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) {
            next.add(Calendar.DATE, 1);
        }
        return next.getTimeInMillis();
    }

    @Test
    public void scheduleShowsTimesAndSetsBothAlarms() throws Exception {
        Application app = Host.reset(true);
        SettingActivity settings = open();
        // Turning the schedule on shows the time row and stores alarm_switch at once, before any
        // time is picked.
        settings.findViewById(R.id.switch_alarm).performClick();
        assertTrue(Host.prefs().getBoolean("alarm_switch", false));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_schedule_settime).getVisibility());

        pickTime(settings, R.id.tv_alarm_start, 21, 5);
        // Hour 21 shows as "9:05 PM": twelve-hour clock, hour without a leading zero, minutes
        // padded.
        assertEquals("9:05 PM", text(settings, R.id.tv_alarm_start));
        assertEquals("9:05 PM", Host.prefs().getString("start_time", null));
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // The end time is set twice, first to the current minute and then to 0:07, to show that a
        // second pick replaces the first alarm instead of adding one.
        pickTime(settings, R.id.tv_alarm_end, hour, minute);
        pickTime(settings, R.id.tv_alarm_end, 0, 7);
        // Hour 0 shows as 12 AM.
        assertEquals("12:07 AM", text(settings, R.id.tv_alarm_end));
        assertEquals("12:07 AM", Host.prefs().getString("end_time", null));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = Host.alarms();
        // Exactly one start alarm and one stop alarm remain, both wall-clock wakeups.
        assertEquals(2, alarms.size());
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (receiver.equals(MyAlarmService.class.getName())) {
                assertEquals(nextOccurrence(21, 5), alarm.triggerAtTime);
            } else {
                assertEquals(MyAlarmServiceStop.class.getName(), receiver);
                assertEquals(nextOccurrence(0, 7), alarm.triggerAtTime);
            }
        }
        // The current minute is not after now, so it moves to tomorrow.
        assertTrue(nextOccurrence(hour, minute) > System.currentTimeMillis());

        // Firing only the start alarm's PendingIntent must turn night mode on and check the
        // already open screen's switch.
        for (ShadowAlarmManager.ScheduledAlarm alarm : Host.alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(MyAlarmService.class.getName())) {
                Host.fire(alarm.operation);
            }
        }
        assertTrue(Host.isRunning(NightService.class));
        assertTrue(checked(settings, R.id.service_on_off));

        // Turning the schedule off stores false and hides the time row.
        settings.findViewById(R.id.switch_alarm).performClick();
        assertFalse(Host.prefs().getBoolean("alarm_switch", true));
        assertEquals(View.GONE, settings.findViewById(R.id.ly_schedule_settime).getVisibility());
    }

    private static void back(SettingActivity settings, int button) {
        // Back does not leave at once; it shows a dialog, and the requested button answers it.
        settings.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
    }

    @Test
    public void backYesWithNothingChangedKeepsEveryStoredValue() throws Exception {
        // Runs once as if opened from the menu and once as if opened from the widget.
        for (boolean widget : new boolean[]{false, true}) {
            Host.reset(true);
            Share.is_widget = widget;
            store();
            Map<String, ?> before = Host.prefs().getAll();
            SettingActivity settings = open();
            back(settings, DialogInterface.BUTTON_POSITIVE);
            Host.runServices();
            // Each stored key is compared with its value from before, so Yes with no change must
            // not rewrite or reset any of them.
            for (String key : new String[]{"alpha", "dim", "color_choose", "alpha_r", "alpha_g", "alpha_b", "start_time",
                    "end_time", "checkbox_value", "alarm_switch", "notification_service_on"}) {
                assertEquals(key, before.get(key), Host.prefs().getAll().get(key));
            }
            // From the widget the screen stays open after Yes; from the menu it finishes.
            assertTrue(widget ? !settings.isFinishing() : settings.isFinishing());
        }
    }

    @Test
    public void backYesStoresTheSessionAndNoRestoresTheEntryValues() throws Exception {
        Host.reset(true);
        store();
        SettingActivity settings = open();
        drag(settings, R.id.seekbar, 70);
        back(settings, DialogInterface.BUTTON_POSITIVE);
        // Yes keeps what the session changed.
        assertEquals(70, Host.prefs().getInt("dim", 0));

        // Opened from the widget: No restores and keeps night mode as it was on entry.
        Host.reset(true);
        Share.is_widget = true;
        store();
        settings = open();
        drag(settings, R.id.seekbar_dim, 90);
        settings.findViewById(R.id.service_on_off).performClick();
        back(settings, DialogInterface.BUTTON_NEGATIVE);
        Host.runServices();
        // No brings the dim back to 20 in both the prefs and the service, and night mode stays on
        // even though the session switched it off.
        assertEquals(20, Host.prefs().getInt("alpha", 0));
        assertEquals(20, NightService.a);
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertTrue(Host.isRunning(NightService.class));

        // Opened from the menu with night mode on: No restores and keeps it on.
        Host.reset(true);
        store();
        // is_night_visible_on is static, so it is set before the screen opens and reads it.
        Splash_MenuActivity.is_night_visible_on = false;
        settings = open();
        drag(settings, R.id.seekbar, 5);
        back(settings, DialogInterface.BUTTON_NEGATIVE);
        Host.runServices();
        // No throws away the drag to 5 and keeps the stored 30.
        assertEquals(30, Host.prefs().getInt("dim", 0));
        assertTrue(Host.prefs().getBoolean("notification_service_on", false));
        assertTrue(settings.isFinishing());

        // From the menu with night mode off: No restores and stops what the session turned on.
        Host.reset(true);
        store();
        Host.prefs().edit().putBoolean("notification_service_on", false).commit();
        settings = open();
        settings.findViewById(R.id.service_on_off).performClick();
        Host.runServices();
        // The session turned night mode on from an off entry state; No switches it off again and
        // stops the overlay.
        back(settings, DialogInterface.BUTTON_NEGATIVE);
        Host.runServices();
        assertFalse(Host.prefs().getBoolean("notification_service_on", true));
        assertFalse(Host.isRunning(NightService.class));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void addWidgetOpensTheThreeStepGuide() throws Exception {
        Host.reset(true);
        SettingActivity settings = open();
        // Both the row and the button open the guide, and the first intent is kept to start the
        // guide with.
        settings.findViewById(R.id.ly_add_widget).performClick();
        Intent opened = shadowOf(settings).getNextStartedActivity();
        assertEquals(HowAddWidgetActivity.class.getName(), opened.getComponent().getClassName());
        settings.findViewById(R.id.add_widget).performClick();
        assertEquals(HowAddWidgetActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ActivityController<HowAddWidgetActivity> controller = Robolectric.buildActivity(HowAddWidgetActivity.class, opened).setup();
        HowAddWidgetActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.viewPager_step);
        // Three pages, each with its "Step n" text and its own step image.
        assertEquals(3, pager.getAdapter().getCount());
        int[] images = {R.drawable.step_1, R.drawable.step_2, R.drawable.step_3};
        for (int page = 0; page < 3; page++) {
            View item = (View) pager.getAdapter().instantiateItem(pager, page);
            assertTrue(((TextView) item.findViewById(R.id.txt_step)).getText().toString().contains("Step " + (page + 1)));
            assertEquals(images[page], shadowOf(((ImageView) item.findViewById(R.id.img_step)).getDrawable()).getCreatedFromResId());
        }
        // The more-apps button stays hidden until an interstitial has loaded.
        assertEquals(View.GONE, guide.findViewById(R.id.iv_more_app).getVisibility());
        // A failed load keeps the button hidden and asks again on the next resume, not at once.
        InterstitialAd failed = MainApplication.mInterstitialAd;
        failed.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        // The failure handler keeps the same ad object instead of making a new request straight
        // away.
        assertSame(failed, MainApplication.mInterstitialAd);
        assertEquals(View.GONE, guide.findViewById(R.id.iv_more_app).getVisibility());
        controller.pause().resume();
        // The resume makes a new ad object to ask again.
        assertNotSame(failed, MainApplication.mInterstitialAd);
        guide.findViewById(R.id.iv_back).performClick();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void removeAdsAsksThenStoresAPurchase() throws Exception {
        Application app = Host.reset(true);
        SettingActivity settings = open();
        settings.findViewById(R.id.ly_remove_ads).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.remove_ad_msg), shadowOf(confirm).getMessage().toString());
        // Confirming starts a purchase, but with no store the ads stay on.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Billing binds to no store here: nothing is bought.
        assertTrue(Share.isNeedToAdShow(app));

        // A restored history with nothing bought still leaves the ads and the remove-ads row in
        // place.
        settings.onPurchaseHistoryRestored();
        assertTrue(Share.isNeedToAdShow(app));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ly_remove_ads).getVisibility());

        // A purchase of the ads product key, with null details, turns ads off, hides the row and
        // the ad slot and shows the thank-you message.
        settings.onProductPurchased(settings.getString(R.string.ads_product_key), null);
        assertFalse(Share.isNeedToAdShow(app));
        assertEquals(View.GONE, settings.findViewById(R.id.ly_remove_ads).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.fl_adplaceholder).getVisibility());
        assertEquals(settings.getString(R.string.remove_ads_msg),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void removeAdsWithoutBillingSaysSomethingWentWrong() throws Exception {
        Host.reset(true);
        SettingActivity settings = open();
        // Reflection clears the private billing field, so the click takes the branch where no
        // billing exists and shows an error dialog.
        Field billing = SettingActivity.class.getDeclaredField("billingProcessor");
        billing.setAccessible(true);
        billing.set(settings, null);
        settings.findViewById(R.id.ly_remove_ads).performClick();
        assertEquals(settings.getString(R.string.something_went_wrong),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}
