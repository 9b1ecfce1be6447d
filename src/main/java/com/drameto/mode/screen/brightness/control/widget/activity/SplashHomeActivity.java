/*
 * Fetches the app-centre catalogue as JSON from the configured address on a background thread,
 * parses it with Gson into AppCenter and publishes both lists through Share. Once the attempt
 * ends, it always moves on to the menu on the main thread.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.drameto.mode.screen.brightness.control.widget.R;
import com.drameto.mode.screen.brightness.control.widget.common.Share;
import com.drameto.mode.screen.brightness.control.widget.model.CategoryModel;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The splash screen between the launcher and the menu: loads the app-centre lists from the
 * app-centre server (R.string.app_center_url) off the main thread, then opens the menu, loaded or
 * not. The menu's exit path finishes it through the static activity.
 */
public class SplashHomeActivity extends AppCompatActivity {
    public static Activity activity;

    /**
     * The server's answer: the Home tab's sections and one category per tab.
     */
    static class AppCenter {
        /**
         * Field names match the JSON keys "home" and "categories"; a key absent from the body
         * leaves its list empty.
         */
        ArrayList<CategoryModel> home = new ArrayList<>(), categories = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        String url = getString(R.string.app_center_url);
        new Thread(() -> {
            // The network read stays off the main thread; try-with-resources closes the stream on
            // success and on failure.
            try (Reader body = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                AppCenter center = new Gson().fromJson(body, AppCenter.class);
                Share.al_app_center_home_data = center.home;
                Share.al_app_center_data = center.categories;
            } catch (Exception e) {
                Log.e("SplashHomeActivity", "app centre not loaded: " + e);
            }
            // Activity calls are posted back to the main thread; this here is the activity, since
            // a lambda keeps the enclosing this.
            runOnUiThread(() -> {
                startActivity(new Intent(this, Splash_MenuActivity.class));
                finish();
            });
        }).start();
    }
}
