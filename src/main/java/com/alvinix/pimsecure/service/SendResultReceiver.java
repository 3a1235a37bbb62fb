/*
 * Handles the result of a broadcast tagged com.alvinix.pimsecure.simcardchanged. It reads the
 * result code set for that broadcast and uses it to update the stored IMSI and SIM-alert retry
 * count in AntiTheftSettings.
 */
package com.alvinix.pimsecure.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvinix.lib.core.PhoneUtils;
import com.alvinix.AntiTheftSettings;

public class SendResultReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     * 
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("SendResultReceiver", intent.getAction());
        AntiTheftSettings settings = AntiTheftSettings.getInstance();
        if (intent.getAction().equals("com.alvinix.pimsecure.simcardchanged")) {
            // RESULT_OK accepts the current SIM: its IMSI becomes the stored one and the retry
            // count resets to 0.
            switch (getResultCode()) {
            case Activity.RESULT_OK:
                settings.setImsi(PhoneUtils.getImsi(context));
                settings.setSimAlertRetryCount(0);
                break;
            default:
                // A count of 0 or less starts one SimChangeResendTask with that count; any
                // positive count stops retrying by accepting the current IMSI and resetting the
                // count to 0.
                int retryCount = settings.getSimAlertRetryCount();
                if (retryCount <= 0) {
                    new Thread(new SimChangeResendTask(this, retryCount, context,
                            settings)).start();
                } else {
                    settings.setImsi(PhoneUtils.getImsi(context));
                    settings.setSimAlertRetryCount(0);
                }
            }
        }
    }
}
