/*
 * Drives the app's start-up under Robolectric. launch finds the one launcher activity and gives
 * start an explicit intent to build and show. toMenu then alternates between running the main
 * looper and following the next intent the current screen started. Each test sets the overlay
 * permission in ShadowSettings before launching, because the outcome it checks depends on it.
 */
package com.drameto.mode.screen.brightness.control.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import com.drameto.mode.screen.brightness.control.widget.activity.SplashScreenActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app as Android does: the manifest's Application, then its launcher activity, then each
 * activity that the app itself starts, printing each screen, until the menu is up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Activity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Fails unless exactly one activity in the app's package answers the launcher intent.
        assertEquals(1, found.size());
        // Makes the intent explicit, since start reads its component.
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        return start(launcher);
    }

    static Activity start(Intent intent) throws Exception {
        // Needs an explicit intent, and asSubclass throws if the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Screen shown: " + screen.getSimpleName());
        // setup() runs create, start, postCreate, resume and visible, so any activity the screen
        // starts meanwhile is already recorded.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Launches the app and follows the screens it opens, waiting up to 10 s for each, to the menu.
     */
    static Splash_MenuActivity toMenu() throws Exception {
        Activity shown = launch();
        while (!(shown instanceof Splash_MenuActivity)) {
            Intent next = null;
            // There are at most 100 rounds, and each advances the main looper by 1 s so delayed
            // messages run. Rounds after the first also sleep 100 ms of real time, so the limit is
            // 100 s simulated and 9.9 s real.
            for (int wait = 0; next == null && wait < 100; wait++) {
                Thread.sleep(wait == 0 ? 0 : 100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Removes the intent from the shadow's list, so each started screen is followed
                // once.
                next = shadowOf(shown).getNextStartedActivity();
            }
            assertNotNull("no screen after " + shown.getClass().getSimpleName(), next);
            shown = start(next);
        }
        return (Splash_MenuActivity) shown;
    }

    @Test
    public void launcherReachesMenuWithPermission() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ShadowSettings.setCanDrawOverlays(true);
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        assertTrue(toMenu().findViewById(R.id.img_nightmode_on).isShown());
    }

    @Test
    public void launcherAsksForPermissionAndDenialEndsWithToast() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        Activity splash = launch();
        // This is null unless the splash called startActivityForResult, and .intent then fails the
        // test with NullPointerException.
        Intent asked = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertEquals("package:" + splash.getPackageName(), asked.getData().toString());
        // Calls the splash's onActivityResult with the request code recorded for this intent and a
        // cancelled result.
        shadowOf(splash).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Permission denied"));
        assertTrue(splash.isFinishing());
        assertTrue(splash instanceof SplashScreenActivity);
    }
}
