/*
 * Exercises the SIM-change flow as a series of broadcasts. A SIM state change or a check action
 * compares the current subscriber ID with the stored antitheft_imsi and schedules an alarm when
 * they differ and detection is on. The send-lost-message action texts the buddy number and counts
 * an attempt, and the result action then either accepts the new SIM and cancels the alarm, or
 * takes the attempt back on no service. setUp stores an old IMSI, sets the detection switch, buddy
 * number and message through the settings fragment, and makes the shadow telephony manager report
 * a ready SIM with a new IMSI and serial.
 */
package com.alvinix.cisme.antitheft.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.alvinix.cisme.antitheft.ui.fragment.AntitheftSettingsFragment;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.SmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SimChangeReceiverTest {
    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        SmsService.install();
        // Clearing the last sent multipart message lets a later null check prove that nothing was
        // sent in that test.
        sms().clearLastSentMultipartTextMessageParams();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("antitheft_imsi", "old-imsi").commit();
        // The settings are written through the fragment attached to a live activity, so they reach
        // preferences under the same keys the tests later overwrite directly.
        PreferenceFragmentCompat settings = new AntitheftSettingsFragment();
        Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, settings).commitNow();
        ((SwitchPreferenceCompat) settings.findPreference("detect_sim_changed")).setChecked(true);
        ((EditTextPreference) settings.findPreference("antitheft_buddynumber")).setText("5550100");
        ((EditTextPreference) settings.findPreference("antitheft_sendmsg")).setText("My SIM changed");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow gets the read-phone-state flag so the subscriber ID and serial set below can
        // be read.
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("new-imsi");
        shadowOf(telephony).setSimSerialNumber("new-serial");
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private void broadcast(String action, int resultCode) {
        // No component is set, so every receiver registered for the action gets it; resultCode
        // seeds the broadcast's result, which the result action reads as the send outcome.
        app.sendOrderedBroadcast(new Intent(action), null, null, null, resultCode, null, null);
        ShadowLooper.idleMainLooper();
    }

    private ShadowSmsManager sms() {
        // Shadow of the default SmsManager, which records the last multipart send.
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void newSimSendsBuddyMessageUntilDelivered() {
        // A different IMSI with detection on leaves an alarm scheduled.
        broadcast("android.intent.action.SIM_STATE_CHANGED", 0);
        assertNotNull(alarms.getNextScheduledAlarm());

        broadcast("com.alvinix.cisme.sendlostmessage", 0);
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        assertEquals("5550100", sent.getDestinationAddress());
        assertEquals("My SIM changed", sent.getParts().get(0));
        // The attempt is counted as soon as the message is sent, before any delivery result
        // arrives.
        assertEquals(1, prefs.getInt("antitheft_simcard_send_error_count", 0));

        // A RESULT_OK result stores the new IMSI and serial, resets the count and cancels the
        // alarm.
        broadcast("com.alvinix.cisme.sendlostmessage_result", Activity.RESULT_OK);
        assertEquals("new-imsi", prefs.getString("antitheft_imsi", ""));
        assertEquals("new-serial", prefs.getString("antitheft_sim_serialnumber", ""));
        // The default of -1 shows the key was written as 0 rather than left absent.
        assertEquals(0, prefs.getInt("antitheft_simcard_send_error_count", -1));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void sameSimOrDetectionOffSetsNoAlarm() {
        // When the stored IMSI equals the current one there is no change, so no alarm is set.
        prefs.edit().putString("antitheft_imsi", "new-imsi").commit();
        broadcast("com.alvinix.cisme.checksimcardchanged", 0);
        assertNull(alarms.getNextScheduledAlarm());

        // The IMSI differs again, but detection switched off also suppresses the alarm.
        prefs.edit().putString("antitheft_imsi", "old-imsi").putBoolean("detect_sim_changed", false).commit();
        broadcast("com.alvinix.cisme.checksimcardchanged", 0);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void noBuddyNumberCancelsAlarmAndSendsNothing() {
        broadcast("android.intent.action.SIM_STATE_CHANGED", 0);
        // The buddy number is cleared after the alarm is set, so the send step cancels the alarm
        // and sends nothing.
        prefs.edit().putString("antitheft_buddynumber", "").commit();
        broadcast("com.alvinix.cisme.sendlostmessage", 0);
        assertNull(sms().getLastSentMultipartTextMessageParams());
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void noServiceResultTakesTheAttemptBack() {
        // One attempt raises the count to 1, and RESULT_ERROR_NO_SERVICE brings it back to 0.
        broadcast("com.alvinix.cisme.sendlostmessage", 0);
        broadcast("com.alvinix.cisme.sendlostmessage_result", SmsManager.RESULT_ERROR_NO_SERVICE);
        assertEquals(0, prefs.getInt("antitheft_simcard_send_error_count", -1));
    }

    @Test
    public void pastThreeAttemptsTheCurrentSimIsAccepted() {
        broadcast("android.intent.action.SIM_STATE_CHANGED", 0);
        // With the count preset to 3, the next send step stores the current IMSI as accepted,
        // resets the count to 0 and cancels the alarm.
        prefs.edit().putInt("antitheft_simcard_send_error_count", 3).commit();
        broadcast("com.alvinix.cisme.sendlostmessage", 0);
        assertEquals("new-imsi", prefs.getString("antitheft_imsi", ""));
        assertEquals(0, prefs.getInt("antitheft_simcard_send_error_count", -1));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
