/*
 * Watches for a changed SIM. Once a change is found, it texts a stored message to a stored buddy
 * number every five minutes, until delivery succeeds or more than three attempts have been
 * counted. Three broadcast actions share one onReceive: the SIM check schedules a repeating alarm
 * that fires the send action, the send action sends the SMS with a result PendingIntent, and the
 * result action records the outcome. The stored IMSI, SIM serial number and error counter in
 * preferences carry state between these calls.
 */
package com.alvinix.cisme.antitheft.receiver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.utils.AntitheftUtils;

import java.util.ArrayList;
import java.util.Date;

public class SimChangeReceiver extends BroadcastReceiver {
    /**
     * Both fields are reset at the start of each onReceive, before any branch uses them.
     */
    private Context context;
    private AppPreferences settings;

    /**
     * Builds a PendingIntent equal to the one scheduled in the SIM check (same action, request
     * code 0), which is what lets AlarmManager find and cancel the repeating send.
     */
    private static void cancelSendAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE); // используем system service для создания AlarmManager
        Intent sendIntent = new Intent("com.alvinix.cisme.sendlostmessage");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, sendIntent, 0);
        am.cancel(pendingIntent);
    }

    public void onReceive(Context context, Intent intent) {
            Log.d("SendLostMessageReceiver", intent.getAction());
            this.context = context;
            this.settings = AppPreferences.getInstance(context);
            if (intent.getAction().equals("com.alvinix.cisme.sendlostmessage_result")) {
                switch (getResultCode()) {
                    // A delivered message makes the current SIM the known one, so later checks see
                    // no change. It also clears the counter and stops the repeats.
                    case Activity.RESULT_OK:
                        String subscriberId = AntitheftUtils.getSubscriberId(context);
                        String simSerialNumber = AntitheftUtils.getSimSerialNumber(this.context);
                        this.settings.setImsi(subscriberId);
                        this.settings.editor.putString("antitheft_sim_serialnumber", simSerialNumber).commit();
                        this.settings.setSimcardSendErrorCount(0);
                        cancelSendAlarm(context);
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        // The send step counted this attempt before sending. A no-service failure
                        // takes it back, so failures for lack of service do not count toward the
                        // limit; a counter at 0 stays at 0.
                        int simcardSendErrorCount = this.settings.getSimcardSendErrorCount();
                        if (simcardSendErrorCount > 0) {
                            simcardSendErrorCount -= 1;
                        }
                        this.settings.setSimcardSendErrorCount(simcardSendErrorCount);
                        break;
                    default:
                        break;
                }
            }
            if(intent.getAction().equals("com.alvinix.cisme.sendlostmessage")) {
                int simcardSendErrorCount = this.settings.getSimcardSendErrorCount();
                simcardSendErrorCount = simcardSendErrorCount<0?0:simcardSendErrorCount;
                String receiverNumber = settings.preferences.getString("antitheft_buddynumber", "");
                String sendMessage = settings.preferences.getString("antitheft_sendmsg", "");
                String subscriberId = AntitheftUtils.getSubscriberId(this.context);

                // With no number, no message or no current IMSI, no send can happen, so the
                // repeating alarm is cancelled rather than left to fire again.
                if (receiverNumber.length() == 0 || sendMessage==null || sendMessage.length() == 0 || subscriberId.length() == 0) {
                    cancelSendAlarm(this.context);
                    return;
                }
                Intent resultIntent = new Intent("com.alvinix.cisme.sendlostmessage_result");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, resultIntent, 0);
                ArrayList sentIntents = new ArrayList();
                sentIntents.add(pendingIntent);

                // The attempt is counted before its result is known. Example: starting from 0, the
                // fourth send raises the count to 4, which passes the check below.
                simcardSendErrorCount++;

                SmsManager smsManager = SmsManager.getDefault();
                // divideMessage splits long text into SMS-sized parts. The single PendingIntent in
                // sentIntents reports back through the result action.
                ArrayList<String> parts = smsManager.divideMessage(sendMessage);
                smsManager.sendMultipartTextMessage(receiverNumber, null, parts, sentIntents, null);
                this.settings.setSimcardSendErrorCount(simcardSendErrorCount);
                // After more than three counted sends, the current SIM is accepted as known and
                // the repeats stop, so messages do not go on forever.
                if(simcardSendErrorCount>3) {
                    subscriberId = AntitheftUtils.getSubscriberId(this.context);
                    this.settings.setImsi(subscriberId);
                    this.settings.setSimcardSendErrorCount(0);
                    cancelSendAlarm(this.context);
                }
            }

            if (intent.getAction().equals("com.alvinix.cisme.checksimcardchanged") || intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    return;
                }
                try {
                    boolean isRunning = this.settings.isRunning();
                    if (this.settings.preferences.getBoolean("detect_sim_changed", false)) {
                        if (!isRunning) {
                            return;
                        }
                        String storedSimSerialNumber = this.settings.preferences.getString("antitheft_sim_serialnumber", "");
                        String currentSimSerialNumber = AntitheftUtils.getSimSerialNumber(this.context);
                        String storedSubscriberId = this.settings.preferences.getString("antitheft_imsi", "");
                        String currentSubscriberId = AntitheftUtils.getSubscriberId(this.context);
                        // With no stored IMSI but the same serial number, the current IMSI is
                        // recorded as the baseline, so this SIM is not reported as new.
                        if (storedSubscriberId.length() == 0 && storedSimSerialNumber.equals(currentSimSerialNumber)) {
                            this.settings.setImsi(currentSubscriberId);
                            storedSubscriberId = currentSubscriberId;
                        }
                        // An empty identifier on either side gives nothing to compare, so nothing
                        // is scheduled.
                        if (storedSubscriberId.length() > 0) {
                            if (storedSubscriberId.equals("") || currentSubscriberId.equals("")) {
                                return;
                            }
                        } else if (storedSimSerialNumber.equals("") || currentSimSerialNumber.equals("")) {
                            return;
                        }
                        // The IMSI decides whenever one is stored, and the serial number decides
                        // otherwise. Example: stored serial X, no stored IMSI and current serial Y
                        // count as a change.
                        boolean simChanged = storedSubscriberId.length() > 0 ? !storedSubscriberId.equals(currentSubscriberId) : !storedSimSerialNumber.equals(currentSimSerialNumber);

                        if (simChanged) {
                            AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE); // используем system service для создания AlarmManager
                            Intent sendIntent = new Intent("com.alvinix.cisme.sendlostmessage");
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(this.context, 0, sendIntent, 0);
                            // Fires the send action now and then every 300000 ms (five minutes),
                            // waking the device if needed. Request code 0 lets cancelSendAlarm
                            // match and cancel it.
                            am.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime(), 300000L, pendingIntent);
                        }
                    }
                } catch (Exception e) {
                    Log.e("SendLostMessageReceiver", e.getMessage(), e);
                }
            }
    }
}
