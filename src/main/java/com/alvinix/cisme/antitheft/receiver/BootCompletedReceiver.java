/*
 * Restarts the device lock after a reboot when stored settings say the device is locked. It starts
 * AntitheftService in the foreground with action "lock" and, if the alarm preference is set, alarm
 * 1.
 */
package com.alvinix.cisme.antitheft.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.service.AntitheftService;

public class BootCompletedReceiver extends BroadcastReceiver {
    protected AppPreferences settings;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            settings = AppPreferences.getInstance(context);
            if (settings.isLocked()) {
                Intent serviceIntent = new Intent(context, AntitheftService.class);
                serviceIntent.putExtra("action", "lock");
                if (settings.preferences.getBoolean("antitheft_play_alarm", false)) {
                    serviceIntent.putExtra("alarm", 1);
                }
                // A service started this way must call startForeground promptly, and
                // AntitheftService does that in its onCreate.
                ContextCompat.startForegroundService(context, serviceIntent);
            }
        }
    }
}
