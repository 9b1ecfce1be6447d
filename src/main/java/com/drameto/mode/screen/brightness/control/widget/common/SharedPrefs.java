/*
 * Wraps one private preferences file with typed save, read and remove calls. Each call opens the
 * file by name. Writes go through apply, so they land in memory at once and on disk later.
 */
package com.drameto.mode.screen.brightness.control.widget.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file, apart from the default preferences that hold the night-mode
 * settings.
 */
public class SharedPrefs {
    private static final String PREFS_NAME = "night_mode_prefs";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // Missing keys read as false here and as 0 in getInt. A key saved as one type and read as
        // another makes SharedPreferences throw ClassCastException.
        return get(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return get(context).getInt(key, 0);
    }

    public static void removeKey(Context context, String key) {
        get(context).edit().remove(key).apply();
    }
}
