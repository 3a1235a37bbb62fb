/*
 * Brings back the lock overlay after a reboot. On BOOT_COMPLETED it starts AntiTheftService with
 * type "AntiTheft" when the settings say the device is locked, then runs BootTask on a new thread.
 */
package com.alvinix.pimsecure.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvinix.AntiTheftSettings;

/**
 * 开机广播接收器
 * 
 * 该接收器用于监听系统开机事件。
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    /** 防盗设置 */
    protected AntiTheftSettings settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("BootCompletedReceiver", action + " received");
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("BootCompletedReceiver", "BOOT_COMPELETED");
            this.settings = AntiTheftSettings.getInstance();
            // No alarm or action extras are sent, so the service only rebuilds the lock screen and
            // records nothing as succeeded.
            if (settings.isDeviceLocked()) {
                Intent serviceIntent = new Intent(context,
                        AntiTheftService.class);
                serviceIntent.putExtra("type", "AntiTheft");
                context.startService(serviceIntent);
            }
            new Thread(new BootTask(this, context)).start();
        }
    }
}
