/*
 * Drives the menu, the exit dialog and the app centre through Robolectric, with Host running
 * services and SharedPrefs holding the ad-removal flag. The app-centre tests serve a JSON
 * catalogue from a local HttpServer on the port of the configured address and pass through the
 * splash screen. They then check what the pager and list rows show and which links open. Each call
 * to opened takes the next entry from the shadow application's queue of started activities, so
 * each assertion consumes the activity it checks. The last test hands the crash-reporting tasks a
 * recording logger and checks the order of what they pass on.
 */
package com.drameto.mode.screen.brightness.control.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import appcentre.AppCentreServer;

import com.drameto.mode.screen.brightness.control.widget.activity.HomePageActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.SettingActivity;
import com.drameto.mode.screen.brightness.control.widget.activity.Splash_MenuActivity;
import com.drameto.mode.screen.brightness.control.widget.adapter.MyAdapter;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.common.SharedPrefs;
import com.drameto.mode.screen.brightness.control.widget.model.CategoryModel;
import com.drameto.mode.screen.brightness.control.widget.model.SubCatModel;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.crash.zzd;
import com.google.android.gms.internal.crash.zze;
import com.google.android.gms.internal.crash.zzf;
import com.google.android.gms.internal.crash.zzm;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The menu's buttons and exit dialog, the app centre, the ads plumbing and the crash tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * The store's web page prefix; an app id is appended to it.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    private static Splash_MenuActivity menu() throws Exception {
        Splash_MenuActivity menu = Robolectric.buildActivity(Splash_MenuActivity.class).setup().get();
        // Runs any service the menu started while it was being created.
        Host.runServices();
        return menu;
    }

    /** Only a web browser is installed: market:// links find no app. */
    private static void browserOnly(Application app) {
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String url : new String[]{STORE + app.getPackageName(), STORE + "app.three", STORE + "app.one"}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        }
    }

    private static String opened(Application app) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Gives the data URI, or the action when there is no data, or null when nothing started.
        return intent == null ? null : intent.getData() == null ? intent.getAction() : intent.getData().toString();
    }

    @Test
    public void menuButtonsOpenSettingsRateAndShare() throws Exception {
        Application app = Host.reset(true);
        Splash_MenuActivity menu = menu();
        menu.findViewById(R.id.rv_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        menu.findViewById(R.id.rv_link).performClick();
        // Without checkActivities every start succeeds, so the market link is taken as is.
        assertEquals("market://details?id=" + app.getPackageName(), opened(app));
        browserOnly(app);
        menu.findViewById(R.id.rv_link).performClick();
        // Now the market link fails, and the same button opens the store web page instead.
        assertEquals(STORE + app.getPackageName(), opened(app));

        // Ads removed: the same button shares the app.
        SharedPrefs.save(app, "is_ads_removed", true);
        // Resolution checks go off again so the chooser can start.
        shadowOf(app).checkActivities(false);
        // A new menu is built so that it starts with the purchase already stored.
        menu = menu();
        menu.findViewById(R.id.splash_more).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the text intent, whose text carries this app's store web page.
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains(STORE + app.getPackageName()));
    }

    @Test
    public void backFinishesWhileAdsAreDue() throws Exception {
        Host.reset(true);
        Splash_MenuActivity menu = menu();
        // While ads are due, Back finishes the menu at once and shows no exit dialog.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitDialogRatesOpensDeveloperPagesAndLeaves() throws Exception {
        Application app = Host.reset(true);
        SharedPrefs.save(app, "is_ads_removed", true);
        Splash_MenuActivity menu = menu();
        // With ads removed, Back shows the exit dialog and keeps the menu open.
        menu.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(menu.isFinishing());

        ViewGroup faces = exit.findViewById(R.id.smile_rating);
        // The first three faces only thank the user with a toast and open no link; the last two
        // open this app's market page.
        for (int face = 0; face < 3; face++) {
            ShadowToast.reset();
            faces.getChildAt(face).performClick();
            assertEquals("Thanks for review", ShadowToast.getTextOfLatestToast());
            assertNull(opened(app));
        }
        faces.getChildAt(3).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), opened(app));
        faces.getChildAt(4).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), opened(app));

        // The list is saved here and restored in finally, so other tests see it unchanged.
        String[] urls = Splash_MenuActivity.EXIT_URLs;
        exit.findViewById(R.id.btn_yes).performClick();
        assertEquals(urls[0], opened(app));
        try {
            // With three entries, btn_yes opens them in turn, and the fourth click wraps back to
            // the first.
            Splash_MenuActivity.EXIT_URLs = new String[]{"https://a", "https://b", "https://c"};
            for (String url : new String[]{"https://a", "https://b", "https://c", "https://a"}) {
                exit.findViewById(R.id.btn_yes).performClick();
                assertEquals(url, opened(app));
            }
        } finally {
            Splash_MenuActivity.EXIT_URLs = urls;
        }

        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so the manager can be installed and removed again.
        // checkExit turns System.exit into a SecurityException that names the status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.findViewById(R.id.btn_no).performClick();
            fail("the app did not end");
        } catch (SecurityException ended) {
            // The button ends the process with status 0.
            assertEquals("exit 0", ended.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The home screen was started before the exit, and the dialog was dismissed.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(exit.isShowing());
    }

    /**
     * Icons and banners point at drawables inside this app, so images load without a network. A
     * null banner becomes an empty string, which the slider then leaves out.
     */
    private static SubCatModel app(String name, String star, String banner) {
        SubCatModel app = new SubCatModel();
        app.name = name;
        // app_link is what the slider shows as description and what the store links end with.
        app.app_link = "app." + name;
        app.icon = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.ic_more_apps;
        app.star = star;
        app.installed_range = "1,000+";
        app.banner = banner == null ? "" : "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.step_1;
        app.banner_image = app.banner;
        return app;
    }

    private static CategoryModel category(String name, SubCatModel... apps) {
        CategoryModel category = new CategoryModel();
        category.setName(name);
        for (SubCatModel app : apps) {
            category.getSub_category().add(app);
        }
        return category;
    }

    /** Serves this catalogue at the setting's address, as the app-centre server does. */
    private static HttpServer serveCatalogue(Application app) throws Exception {
        // The keys home and categories match the fields of the splash screen's AppCenter. Tools
        // has eight apps and Games one, so the pager shows three pages.
        Map<String, List<CategoryModel>> catalogue = Map.of(
                "home", List.of(category("Top", app("one", "4", "banner"), app("two", "3", null), app("three", "5", "banner")),
                        category("New", app("four", "4.5", null))),
                "categories", List.of(category("Tools", app("a", "4", "banner"), app("b", "4", null), app("c", "4", null),
                        app("d", "2.8", null), app("e", "3.2", null), app("f", "4", null), app("g", "4.3", null), app("h", "5", null)),
                        category("Games", app("x", "3", null))));
        Path file = Files.createTempFile("catalogue", ".json");
        Files.write(file, new Gson().toJson(catalogue).getBytes(StandardCharsets.UTF_8));
        // The server listens on the port of the address the app will fetch and serves the written
        // file.
        return AppCentreServer.start(Uri.parse(app.getString(R.string.app_center_url)).getPort(), file);
    }

    private static MyAdapter.MyViewHolder row(RecyclerView list, int position) {
        MyAdapter adapter = (MyAdapter) list.getAdapter();
        // Holders are created and bound directly with view type 0, so no layout pass is needed.
        MyAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static String name(View tile) {
        return ((TextView) tile.findViewById(R.id.tv_appname)).getText().toString();
    }

    @Test
    public void moreAppsOpensTheServedAppCentre() throws Exception {
        Application app = Host.reset(true);
        HttpServer server = serveCatalogue(app);
        Splash_MenuActivity menu;
        try {
            menu = StartTest.toMenu();
        } finally {
            // The catalogue is read while the splash runs, so the server can stop once the menu is
            // up.
            server.stop(0);
        }
        menu.findViewById(R.id.splash_more).performClick();
        assertTrue(menu.isFinishing());
        HomePageActivity page = (HomePageActivity) StartTest.start(shadowOf(app).getNextStartedActivity());
        browserOnly(app);
        ViewPager pager = page.findViewById(R.id.view_pager);
        // Home plus one page per category: 1 + 2 = 3.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Home", pager.getAdapter().getPageTitle(0));
        assertEquals("Tools", pager.getAdapter().getPageTitle(1));
        assertEquals("Games", pager.getAdapter().getPageTitle(2));

        RecyclerView home = (RecyclerView) page.getSupportFragmentManager().getFragments().get(0).getView();
        // Three rows on Home: a banner row, then one row each for Top and New.
        assertEquals(3, home.getAdapter().getItemCount());
        MyAdapter.MyViewHolder banner = row(home, 0);
        // Only apps with a banner join the slider, so it holds one and three, each described by
        // its app_link.
        assertEquals("app.one", banner.bannerSlider.getCurrentSlider().getDescription());
        banner.bannerSlider.moveNextPosition(false);
        assertEquals("app.three", banner.bannerSlider.getCurrentSlider().getDescription());
        // Tapping the header opens the current banner's app, through the web page since
        // browserOnly is in force.
        banner.ll_header.performClick();
        assertEquals(STORE + "app.three", opened(app));
        MyAdapter.MyViewHolder top = row(home, 1);
        assertEquals("Top", top.tv_header_text.getText().toString());
        assertEquals("three", name(top.view3));
        // Top has three apps, so all three tiles show.
        assertEquals(View.VISIBLE, top.view3.getVisibility());
        top.view1.performClick();
        assertEquals(STORE + "app.one", opened(app));
        MyAdapter.MyViewHolder newer = row(home, 2);
        assertEquals("four", name(newer.view1));
        // New has a single app, so the second tile is hidden.
        assertEquals(View.GONE, newer.view2.getVisibility());

        pager.setCurrentItem(1);
        // Idling lets the page change reach the listener that sets Share.selected_tab.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Share.selected_tab);
        RecyclerView tools = (RecyclerView) page.getSupportFragmentManager().getFragments().get(1).getView();
        // Eight apps give seven rows: row 0, then row 1 with the first three tiles ending in c,
        // then one wide row each for d to h.
        assertEquals(7, tools.getAdapter().getItemCount());
        MyAdapter.MyViewHolder first = row(tools, 1);
        assertEquals(View.GONE, first.viewHorizontal.getVisibility());
        assertEquals("c", name(first.view33));
        // The star text picks the icon: 2.8, 3.2, 4, 4.3 and 5 map in order to these five
        // drawables.
        int[] stars = {R.mipmap.ic_tran, R.mipmap.ic_sada_tran, R.mipmap.ic_char, R.mipmap.ic_sada_char, R.mipmap.ic_panch};
        String[] names = {"d", "e", "f", "g", "h"};
        for (int position = 2; position < 7; position++) {
            MyAdapter.MyViewHolder wide = row(tools, position);
            assertEquals(View.VISIBLE, wide.viewHorizontal.getVisibility());
            assertEquals(names[position - 2], name(wide.viewHorizontal));
            assertEquals("1,000+", ((TextView) wide.viewHorizontal.findViewById(R.id.tv_installs)).getText().toString());
            ImageView star = wide.viewHorizontal.findViewById(R.id.iv_star);
            assertEquals(stars[position - 2], shadowOf(star.getDrawable()).getCreatedFromResId());
        }
        // With checks off the market link resolves, so the wide row opens it directly.
        shadowOf(app).checkActivities(false);
        row(tools, 6).viewHorizontal.performClick();
        assertEquals("market://details?id=app.h", opened(app));

        // Back starts the menu again and finishes the page.
        page.onBackPressed();
        assertEquals(Splash_MenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutServerMenuOpensAndMoreAppsStartsNothing() throws Exception {
        // No server runs here, so the load fails and the lists stay as empty as reset left them.
        Application app = Host.reset(true);
        Splash_MenuActivity menu = StartTest.toMenu();
        // With no catalogue, more apps starts nothing and keeps the menu open.
        menu.findViewById(R.id.splash_more).performClick();
        assertNull(opened(app));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void interstitialLoadsOnlyWhileAdsAreDue() throws Exception {
        // The Application loaded one at start.
        assertNotNull(MainApplication.mInterstitialAd);
        Application app = Host.reset(true);
        // After reset no interstitial is held, and a request now returns false.
        assertFalse(MainApplication.getInstance().requestNewInterstitial());
        // Opening the menu while ads are due loads a new interstitial that has not finished
        // loading.
        menu();
        assertNotNull(MainApplication.mInterstitialAd);
        assertFalse(MainApplication.getInstance().isLoaded());

        SharedPrefs.save(app, "is_ads_removed", true);
        MainApplication.mInterstitialAd = null;
        // With ads removed, rerunning the Application's onCreate, the settings screen and the menu
        // leaves no interstitial; isLoaded then reports true and a request returns false.
        MainApplication.getInstance().onCreate();
        Robolectric.buildActivity(SettingActivity.class).setup();
        menu();
        assertNull(MainApplication.mInterstitialAd);
        assertTrue(MainApplication.getInstance().isLoaded());
        assertFalse(MainApplication.getInstance().requestNewInterstitial());
    }

    @Test
    public void crashTasksHandTheirWorkToTheLogger() {
        List<String> handed = new ArrayList<>();
        // A recording logger: each of its three entry points appends one line to handed.
        FirebaseCrash.zza crash = new FirebaseCrash.zza() {
            @Override
            public zzm zzh() {
                return new zzm() {
                    @Override
                    public void zza(String eventName, long timestamp, Bundle params) {
                        handed.add(eventName + "@" + timestamp + ":" + params.getString("k"));
                    }

                    @Override
                    public void zza(IObjectWrapper throwable) {
                        handed.add("exception " + ObjectWrapper.<Throwable>unwrap(throwable).getMessage());
                    }

                    @Override
                    public void log(String message) {
                        handed.add("log " + message);
                    }
                };
            }
        };
        Application app = RuntimeEnvironment.getApplication();
        Bundle params = new Bundle();
        params.putString("k", "v");
        // zzd hands over an event name, a timestamp and params. zze calls its callback, if any,
        // with false before handing over the throwable. zzf hands over a log message.
        new zzd(app, crash, "opened", 42L, params).run();
        new zze(app, crash, new IllegalStateException("boom"), (fatal, timestamp) -> handed.add("callback " + fatal)).run();
        new zze(app, crash, new IllegalStateException("again"), null).run();
        new zzf(app, crash, "note").run();
        // The list fixes both the content and the order, one task after another.
        assertEquals(List.of("opened@42:v", "callback false", "exception boom", "exception again", "log note"), handed);
    }
}
