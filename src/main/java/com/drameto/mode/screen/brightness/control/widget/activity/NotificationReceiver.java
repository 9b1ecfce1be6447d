/*
 * Broadcast receiver whose onReceive takes no action on any intent it gets.
 */
package com.drameto.mode.screen.brightness.control.widget.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
