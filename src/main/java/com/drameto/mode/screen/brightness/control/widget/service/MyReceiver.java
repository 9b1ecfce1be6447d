/*
 * Starts NightService whenever the screen turns off, the screen turns on, or the user unlocks the
 * device. Broadcasts with any other action are ignored.
 */
package com.drameto.mode.screen.brightness.control.widget.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyReceiver extends BroadcastReceiver {

    private static int countPowerOff;

    @Override
    public void onReceive(Context context, Intent intent) {

        // All three branches do the same thing; only the matched action differs.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Intent in = new Intent(context, NightService.class);
            context.startService(in);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Intent in = new Intent(context, NightService.class);
            context.startService(in);
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            Intent in = new Intent(context, NightService.class);
            context.startService(in);
        }

    }
}
