/*
 * Runs the main menu screen that turns a night overlay on and off, opens settings, rates or shares
 * the app and shows ads. A tap on the toggle first checks the permission to draw over other apps.
 * It then starts or stops NightService, stores service_runing and notification_service_on in the
 * default preferences and restarts NotificationNightService. Toggle state lives in static flags
 * and two static image views, and onResume and the com.nightmode broadcast receiver rebuild them
 * from notification_service_on, so the stored preference decides what the screen shows. The
 * receiver is registered in onResume and unregistered in onPause, and the back key either waits on
 * an interstitial or opens a rating and exit dialog.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hsalf.smilerating.SmileRating;
import com.drameto.mode.screen.brightness.control.widget.MainApplication;
import com.drameto.mode.screen.brightness.control.widget.NewAppWidgetActivity;
import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.common.SharedPrefs;
import com.drameto.mode.screen.brightness.control.widget.service.NightService;
import com.drameto.mode.screen.brightness.control.widget.service.NotificationNightService;
import com.drameto.mode.screen.brightness.control.widget.utils.NativeAdvanceHelper;

import java.util.ArrayList;
import java.util.List;

public class Splash_MenuActivity extends Activity implements View.OnClickListener {
    /**
     * is_click_yes is only read and cleared in onResume here; when set, the screen shows the
     * active view once before the stored preference is applied.
     */
    public static boolean is_nightmode_active = true, is_click_yes;
    public static String[] EXIT_URLs = {"https://play.google.com/store/apps/developer?id=Example+Developer"};
    public static ImageView img_nightmode_on, img_nightmode_off;
    public static boolean is_night_visible_on = true;
    /**
     * Reads inverted: true means the overlay is inactive, the on image shows and the next tap
     * starts NightService, while false means the next tap stops it. In this class
     * is_night_visible_on is always set to the same value alongside it.
     */
    public static boolean is_nightmode_on = true;
    public static ImageView iv_logo;
    /**
     * Boxed and null until onCreate sets it; it is mirrored into the splash_menu_screen_on
     * preference on create, resume and pause.
     */
    public static Boolean is_splash_menu_screen_open;
    /**
     * Starts as the first exit link and is replaced by the link chosen in the exit dialog's Yes
     * handler.
     */
    public static String EXIT_URL = EXIT_URLs[0];
    private static final String TAG = "Splash_MenuActivity";
    /**
     * Request code for the overlay permission screen; onActivityResult reacts only to this value.
     */
    private static final int REQUEST_CODE = 1;

    private FirebaseAnalytics mFirebaseAnalytics;
    public SharedPreferences mpref;

    private FrameLayout fl_placeHolder;
    private RelativeLayout rv_setting, rv_nightmode_on, rv_link, splash_more;

    /**
     * onCreate calls this after setContentView, since findViewById returns null before a layout is
     * set. It also loads mpref, which onClick needs for its editor.
     */
    private void initView() {

        rv_nightmode_on = findViewById(R.id.rv_nightmode_on);
        rv_setting = findViewById(R.id.rv_setting);

        rv_link = findViewById(R.id.rv_link);
        splash_more = findViewById(R.id.splash_more);
        iv_logo = findViewById(R.id.iv_logo);
        fl_placeHolder = findViewById(R.id.fl_adplaceholder);
        img_nightmode_off = findViewById(R.id.img_nightmode_off);
        img_nightmode_on = findViewById(R.id.img_nightmode_on);
        // The button state is marked on whenever the views are built, before any preference is
        // read.
        Share.is_button_on_off = true;
        Log.e("TAG", "initview  Share.is_button_on_off on click :  " + Share.is_button_on_off);
        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        //this class is responsible for click event
        rv_nightmode_on.setOnClickListener(this);
        rv_setting.setOnClickListener(this);
        rv_link.setOnClickListener(this);
        splash_more.setOnClickListener(this);
    }


    /**
     * Returns true when a running service has exactly the fully qualified name of serviceClass; a
     * null ActivityManager yields false.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager mngr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (mngr != null) {
            for (ActivityManager.RunningServiceInfo service : mngr
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(
                        service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds an untitled dialog on a transparent background with a smiley rating bar, an exit
     * button and a button that opens an exit link.
     */
    private void openExitDialog() {
        final Dialog dialog = new Dialog(Splash_MenuActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //noinspection ConstantConditions
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.choose_category_alert1);
        SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        Button btn_no = dialog.findViewById(R.id.btn_no);
        // No finishes SplashHomeActivity if its static reference is set, sends the user to the
        // launcher in a fresh task, then ends the process with System.exit.
        btn_no.setOnClickListener(v -> {
            dialog.dismiss();
            if (SplashHomeActivity.activity != null) {
                SplashHomeActivity.activity.finish();
            }
            // dialog to show app exit...
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startMain);

            System.exit(0);
            finish();
        });
        btn_yes.setOnClickListener(view -> {
            try {
                try {
                    // Yes opens EXIT_URLs at the stored URL_INDEX and advances the index, wrapping
                    // to 0 after the last entry. With the single link here, index 0 < 1 opens it,
                    // 0 < 0 fails, so 0 is saved again and every tap opens the same link. An index
                    // at or past the array length opens nothing and is reset to 0.
                    if (SharedPrefs.getInt(Splash_MenuActivity.this, "URL_INDEX") < EXIT_URLs.length) {
                        EXIT_URL = EXIT_URLs[SharedPrefs.getInt(Splash_MenuActivity.this, "URL_INDEX")];
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(EXIT_URL)));
                    }
                    if (SharedPrefs.getInt(Splash_MenuActivity.this, "URL_INDEX") < EXIT_URLs.length - 1) {
                        SharedPrefs.save(Splash_MenuActivity.this, "URL_INDEX", SharedPrefs.getInt(Splash_MenuActivity.this, "URL_INDEX") + 1);
                    } else {
                        SharedPrefs.save(Splash_MenuActivity.this, "URL_INDEX", 0);
                    }
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(EXIT_URL)));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        });

        // TERRIBLE, BAD and OKAY only show a thank-you toast, while GOOD and GREAT open the store
        // page through rate_app. The dialog stays open in every case.
        smileRating.setOnSmileySelectionListener((smiley, reselected) -> {
            switch (smiley) {
                case SmileRating.TERRIBLE:
                    Toast.makeText(Splash_MenuActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                    break;
                case SmileRating.BAD:
                    Toast.makeText(Splash_MenuActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                    break;
                case SmileRating.OKAY:
                    Toast.makeText(Splash_MenuActivity.this, "Thanks for review", Toast.LENGTH_SHORT).show();
                    break;
                case SmileRating.GOOD:
                    rate_app();
                    break;
                case SmileRating.GREAT:
                    rate_app();
                    break;
            }
        });

        dialog.show();

    }

    /**
     * Opens this package's store listing with the market: scheme and falls back to the web listing
     * when no app handles that scheme.
     */
    private void rate_app() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Shares plain text through a chooser, with the app name as the subject and a body holding the
     * lowercased app name and this package's store link. Any failure is printed and ignored.
     */
    private void share_app() {
        Log.e("click", "share_app: ");
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            String sAux = "Download this amazing " + getString(R.string.app_name).toLowerCase() + " app from play store\n\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "choose one"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }


    /**
     * Sets Share.is_servicerun before stopping NightService, as the toggle's off branch does;
     * onResume calls it when overlay permission is missing.
     */
    private void stopServiceIfActive() {
        Share.is_servicerun = true;
        stopService(new Intent(this, NightService.class));
    }
    /**
     * Refreshes every placed home-screen widget of NewAppWidgetActivity. It notifies a list view
     * data change for all their ids, then broadcasts ACTION_APPWIDGET_UPDATE carrying those ids.
     * With no widgets placed the id array is empty.
     */
    public static void updateWidgets(Context cxt) {
        Intent i = new Intent(cxt.getApplicationContext(), NewAppWidgetActivity.class);
        i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager mgr = AppWidgetManager.getInstance(cxt);
        int[] ids = mgr.getAppWidgetIds(new ComponentName(cxt, NewAppWidgetActivity.class));
        mgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list);//updates the list division
        i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        cxt.sendBroadcast(i);
    }

    /**
     * Returns true when the overlay permission is held or the device is below Android M. When the
     * permission is missing it opens the system screen for this package and returns false, so the
     * calling click does nothing more and the user taps again after granting.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkDrawOverlayPermission() {
        Log.e("TAG", "PERMISSION CHECK");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                Log.e("TAG", " canDrawOverlays CHECK");
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE);
                return false;
            }
            else{
                return true;
            }
        }else {
            Log.e("TAG", " Build.VERSIONPERMISSION CHECK");
            return true;
        }
    }

    /**
     * Callback for permission overlay
     **/
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the permission screen. Only when the permission was granted for
        // REQUEST_CODE does it store service_runing true; it does not start NightService itself.
        if (requestCode == REQUEST_CODE) {
            /** if so check once again if we have permission */
            if (Settings.canDrawOverlays(this)) {
                Log.e("TAG", "onActivityResult PERMISSION GRANTED");
                /** continue here - permission was granted */
                mpref.edit().putBoolean("service_runing", true).apply();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When ads are due and no interstitial can be requested, the activity finishes at once;
        // otherwise it finishes only when the ad closes. When ads are not due, the rating and exit
        // dialog opens instead.
        if (Share.isNeedToAdShow(this.getApplicationContext())) {
            if (!MainApplication.getInstance().requestNewInterstitial()) {
                finish();
            } else {
                // On close the listener, the ad and the request are cleared before LoadAds starts
                // a new load, and then the activity finishes.
                MainApplication.mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        MainApplication.mInterstitialAd.setAdListener(null);
                        MainApplication.mInterstitialAd = null;
                        MainApplication.getInstance().ins_adRequest = null;
                        MainApplication.getInstance().LoadAds();
                        finish();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e("TAG", "fail add==");
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("TAG", "without add== 0");
                    }
                });
            }
        } else {
            openExitDialog();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // One editor serves every branch; only the toggle writes to it.
        SharedPreferences.Editor editor = mpref.edit();

        if (v == rv_nightmode_on) {


            Log.e("Service", " onClick is_nightmode_on   " + is_nightmode_on);
        // Without overlay permission the tap only opens the permission screen and the toggle state
        // is left as it was.
        if(checkDrawOverlayPermission()) {
            try {
                Log.e("Service", " onClick is_nightmode_on  try  " + is_nightmode_on);
                if (is_nightmode_on) {
                    Log.e("Service", " onClick is_nightmode_on if   " + is_nightmode_on);
                    // checkbox_value defaults to true, so with no stored choice NightService.a
                    // becomes 35, and an unchecked box sets 0. The static is assigned before
                    // startService, so it is already set when the service starts.
                    if (mpref.getBoolean("checkbox_value", true)) {
                        NightService.a = 35;
                    } else {
                        NightService.a = 0;
                    }
                    Share.is_button_on_off = true;
                    Log.e("TAG", "Share.is_button_on_off on click :  " + Share.is_button_on_off);
                    // On branch: clears is_servicerun, starts NightService, stores service_runing
                    // and notification_service_on as true, restarts NotificationNightService and
                    // swaps the images. It then flips is_nightmode_on so the next tap takes the
                    // off branch.
                    Share.is_servicerun = false;
                    startService(new Intent(Splash_MenuActivity.this, NightService.class));
                    editor.putBoolean("service_runing", true);
                    img_nightmode_on.setVisibility(View.GONE);
                    editor.putBoolean("notification_service_on", true);
                    editor.apply();
                    startService(new Intent(Splash_MenuActivity.this, NotificationNightService.class));
                    img_nightmode_off.setVisibility(View.VISIBLE);
                    is_nightmode_on = false;
                    is_night_visible_on = false;
                } else {
                    Log.e("Service", " onClick is_nightmode_on else   " + is_nightmode_on);
                    // Off branch, the on branch with every flag reversed. commit writes
                    // notification_service_on false synchronously before NotificationNightService
                    // is started again.
                    Share.is_servicerun = true;
                    stopService(new Intent(Splash_MenuActivity.this, NightService.class));
                    editor.putBoolean("service_runing", false);
                    Share.is_button_on_off = false;
                    Log.e("TAG", "Share.is_button_on_off off click :  " + Share.is_button_on_off);
                    editor.putBoolean("notification_service_on", false);
                    editor.commit();
                    startService(new Intent(Splash_MenuActivity.this, NotificationNightService.class));
                    img_nightmode_off.setVisibility(View.GONE);
                    img_nightmode_on.setVisibility(View.VISIBLE);
                    is_nightmode_on = true;
                    is_night_visible_on = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("TAG", "  rv_nightmode_on click  " + e);
            }
        }

        } else if (v == rv_setting) {
            // Settings are behind two gates: an interstitial, when one can be requested, must
            // close first, and the overlay permission must be held. Without the permission the tap
            // only opens the permission screen.
            if (!MainApplication.getInstance().requestNewInterstitial()) {
                try {
                    if(checkDrawOverlayPermission()) {
                        startActivity(new Intent(this, SettingActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MainApplication.mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        MainApplication.mInterstitialAd.setAdListener(null);
                        MainApplication.mInterstitialAd = null;
                        MainApplication.getInstance().ins_adRequest = null;
                        MainApplication.getInstance().LoadAds();
                        try {
                            if(checkDrawOverlayPermission()) {
                                startActivity(new Intent(Splash_MenuActivity.this, SettingActivity.class));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG, "onAdFailedToLoad: ");

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e(TAG, "onAdLoaded: ");

                    }
                });
            }

        } else if (v == rv_link) {
            rate_app();
        } else if (v == splash_more) {
            // With ads due, this row opens HomePageActivity, clears the activities above it and
            // finishes the menu, but only if either app-center list holds data; with both empty
            // the tap does nothing. Without ads the same row shares the app.
            if (Share.isNeedToAdShow(this)) {
                if (Share.al_app_center_data.size() > 0 || Share.al_app_center_home_data.size() > 0) {
                    Intent i = new Intent(Splash_MenuActivity.this, HomePageActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
            } else {
                share_app();
            }
        }

    }


    /**
     * Passed to NativeAdvanceHelper as the host activity for the native ad.
     */
    private Activity mContext = this;
    private List<String> listPermissionsNeeded = new ArrayList<>();
    private int STORAGE_PERMISSION_CODE = 23;
    private String image_name = "";

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, since Android rejects
        // window feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Log.e("TAG", "ONCREATE     ");
        setContentView(R.layout.activity_menu_splash);
        // Marks the menu as open in both the static flag and the splash_menu_screen_on preference;
        // onPause clears both and onResume sets them again.
        is_splash_menu_screen_open = true;
        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = mpref.edit();
        editor.putBoolean("splash_menu_screen_on", is_splash_menu_screen_open);
        editor.apply();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Stores the default display's pixel height and width in Share's static fields.
        Share.screenHeight = display.getHeight();
        Share.screenWidth = display.getWidth();
        // Each time the menu is created, showface is reset to the string false and any stored
        // background_image is removed.
        SharedPrefs.save(this, "showface", "false");
        SharedPrefs.removeKey(this, "background_image");
        initView();

        // The ad placeholder shows only when Share.is_button_click is set. The native ad loads
        // into it either way, and onResume hides it again when ads are not due.
        if (!Share.is_button_click) {
            this.findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);

        } else {
            this.findViewById(R.id.fl_adplaceholder).setVisibility(View.VISIBLE);
        }
        NativeAdvanceHelper.loadAd(mContext, fl_placeHolder, R.layout.view_full_size_native_ad);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Runs again on destroy even though onPause normally unregisters first; the
            // IllegalArgumentException Android throws for a receiver that is not registered is
            // caught and printed.
            unregisterReceiver(nightModeReceiver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the menu closed and stops listening for com.nightmode, so the receiver updates the
        // views only while the screen is in the foreground.
        is_splash_menu_screen_open = false;
        SharedPreferences.Editor editor = mpref.edit();
        editor.putBoolean("splash_menu_screen_on", is_splash_menu_screen_open);
        editor.apply();
        try {
            unregisterReceiver(nightModeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onResume() {
        super.onResume();
        is_splash_menu_screen_open = true;
        SharedPreferences.Editor editor = mpref.edit();
        editor.putBoolean("splash_menu_screen_on", is_splash_menu_screen_open);
        editor.apply();
        // Listens for the com.nightmode action, with the default category added to the filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.nightmode");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(nightModeReceiver, intentFilter);
        // A pending is_click_yes shows the active view once and is cleared; the preference check
        // further down can still override these views.
        if (is_click_yes) {
            img_nightmode_on.setVisibility(View.GONE);
            img_nightmode_off.setVisibility(View.VISIBLE);
            is_nightmode_on = false;
            is_night_visible_on = false;
            is_click_yes = false;
        }
        // Starts an ad load only when none is loaded yet.
        if (!MainApplication.getInstance().isLoaded()) {
            MainApplication.getInstance().LoadAds();
        }
            // If overlay permission is missing, this forces the off state, stops NightService and
            // tells the notification service. Only the toggle asks for the permission, so coming
            // back without it leaves the menu usable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                Log.e(TAG, "onResume: permission allow...........");
            } else {
                img_nightmode_off.setVisibility(View.GONE);
                img_nightmode_on.setVisibility(View.VISIBLE);
                is_nightmode_on = true;
                is_night_visible_on = true;
                stopServiceIfActive();
                editor.putBoolean("notification_service_on", false);
                // commit stores notification_service_on false before the read below. If the flag
                // was true and the permission was revoked, the final block therefore reads false
                // and shows the on image with is_nightmode_on true.
                editor.commit();
                startService(new Intent(Splash_MenuActivity.this, NotificationNightService.class));
                Log.e(TAG, "onResume: permission not allow...............");
            }


        // The stored notification_service_on flag decides the final toggle state on every resume.
        // True shows the off image and makes the next tap stop the overlay; false, also the
        // default when nothing is stored, shows the on image.
        mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        boolean is_notification_service = mpref.getBoolean("notification_service_on", false);
        if (is_notification_service) {
            Log.e(TAG, "onresume: notification_service if loop   " + is_notification_service);
            img_nightmode_on.setVisibility(View.GONE);
            img_nightmode_off.setVisibility(View.VISIBLE);
            is_nightmode_on = false;
            is_night_visible_on = false;
        } else {
            Log.e(TAG, "onresume: notification_service else loop   " + is_notification_service);
            img_nightmode_on.setVisibility(View.VISIBLE);
            img_nightmode_off.setVisibility(View.GONE);
            is_nightmode_on = true;
            is_night_visible_on = true;
        }
        //if user want to show ad then show more apps button
        if (Share.isNeedToAdShow(getApplicationContext())) {
            ((ImageView) findViewById(R.id.iv_apppcenter)).setImageResource(R.drawable.ic_more_apps);
        } else {
            // When ads are not due, the placeholder is hidden, the app-center icon becomes a share
            // icon and the row stays enabled for sharing.
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_apppcenter)).setImageResource(R.drawable.ic_menu_share);
            splash_more.setEnabled(true);
        }
        if (!Share.isNeedToAdShow(getApplicationContext())) {
            findViewById(R.id.fl_adplaceholder).setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the toggle in step with com.nightmode broadcasts and writes directly to the static
     * image views and flags.
     */
    BroadcastReceiver nightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: ");
            // The earlier notification_service_on value is read before the extras are handled.
            // Both extras return early, so the block below never undoes the state they wrote.
            mpref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                boolean is_notification_service = mpref.getBoolean("notification_service_on", false);
                Log.e(TAG, "onReceive: notification_service    " + is_notification_service);
                if (intent != null) {
                    // An alarm extra forces the inactive view: the on image shows,
                    // notification_service_on is stored false and NotificationNightService is
                    // restarted.
                    if (intent.hasExtra("alarm")) {
                        Log.e(TAG, "onReceive: intent.hasExtra(\"alarm\") ..............");
                        img_nightmode_on.setVisibility(View.VISIBLE);
                        img_nightmode_off.setVisibility(View.GONE);
                        is_nightmode_on = true;
                        is_night_visible_on = true;
                        SharedPreferences.Editor editor = mpref.edit();
                        editor.putBoolean("notification_service_on", false);
                        editor.apply();
                        context.startService(new Intent(context, NotificationNightService.class));
                        return;
                    } else if (intent.hasExtra("receive")) {
                        Log.e(TAG, "onReceive: intent.hasExtra(\"receive\") ..............");
                        img_nightmode_on.setVisibility(View.GONE);
                        img_nightmode_off.setVisibility(View.VISIBLE);
                        is_nightmode_on = false;
                        is_night_visible_on = false;
                        SharedPreferences.Editor editor = mpref.edit();
                        editor.putBoolean("Nightmode_service_on", true);
                        editor.putBoolean("notification_service_on", true);
                        editor.apply();
                        context.startService(new Intent(context, NotificationNightService.class));
                        return;
                    }
                }

                // With a null intent or neither extra, the flag read earlier is echoed back.
                // Nightmode_service_on and notification_service_on are both rewritten with its
                // value, and the images follow it.
                if (is_notification_service) {
                    Log.e(TAG, "onReceive: notification_service if loop   " + is_notification_service);
                    img_nightmode_on.setVisibility(View.GONE);
                    img_nightmode_off.setVisibility(View.VISIBLE);
                    is_nightmode_on = false;
                    is_night_visible_on = false;
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean("Nightmode_service_on", true);
                    editor.putBoolean("notification_service_on", true);
                    editor.apply();
                } else {
                    Log.e(TAG, "onReceive: notification_service else loop   " + is_notification_service);
                    img_nightmode_on.setVisibility(View.VISIBLE);
                    img_nightmode_off.setVisibility(View.GONE);
                    is_nightmode_on = true;
                    is_night_visible_on = true;
                    SharedPreferences.Editor editor = mpref.edit();
                    editor.putBoolean("Nightmode_service_on", false);
                    editor.putBoolean("notification_service_on", false);
                    editor.apply();
                }

        }
    };
}
