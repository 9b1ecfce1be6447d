package com.drameto.mode.screen.brightness.control.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drameto.mode.screen.brightness.control.widget.R;

/**
 * The splash screen between the launcher and the menu; the menu's exit path finishes it through
 * the static activity.
 */
public class SplashHomeActivity extends AppCompatActivity {
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;
        startActivity(new Intent(this, Splash_MenuActivity.class));
        finish();
    }
}
