/*
 * Tests boot handling against a stored SIM identity. setUp stores an old IMSI, a buddy number, a
 * message and the activated flag, and it makes the telephony shadow report a different subscriber
 * ID. Tests send BOOT_COMPLETED, run the main looper, and then inspect the started-service queue
 * and poll for the multipart message that a background task sends. sendResult plays back the
 * sent-status broadcast with a chosen result code. The stored IMSI and retry count show whether
 * the receiver accepted the new SIM or tried again.
 */
package com.alvinix.pimsecure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.alvinix.testing.Singletons;
import com.alvinix.testing.SmsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        SmsService.install();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("antitheft_imsi", "old-imsi").putString("antitheft_buddynumber", "5550100")
                .putString("antitheft_sendmsg", "My SIM changed").putBoolean("antitheft_activated", true).commit();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Without this permission the telephony shadow refuses to return the subscriber ID.
        shadowOf(telephony).setReadPhoneStatePermission(true);
        shadowOf(telephony).setSubscriberId("new-imsi");
    }

    private ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    /** Waits for the SIM-change message that a background task sends; null if none comes. */
    private ShadowSmsManager.TextMultipartParams awaitMessage() throws InterruptedException {
        // Polls up to 40 times at 50 ms intervals, about 2 s. Clearing the record after reading
        // means a later call only sees a message sent after this one.
        for (int i = 0; i < 40 && sms().getLastSentMultipartTextMessageParams() == null; i++) {
            Thread.sleep(50);
        }
        ShadowSmsManager.TextMultipartParams sent = sms().getLastSentMultipartTextMessageParams();
        sms().clearLastSentMultipartTextMessageParams();
        return sent;
    }

    private void sendResult(int resultCode) {
        // The ordered broadcast starts with resultCode as its initial code, so the receiver reads
        // it through getResultCode() as if it came from the message's sent intent. Idling the main
        // looper runs the receiver before the test checks preferences.
        app.sendOrderedBroadcast(new Intent("com.alvinix.pimsecure.simcardchanged"), null, null, null, resultCode, null,
                null);
        ShadowLooper.idleMainLooper();
    }

    private Intent startedLockService() {
        // Drains the queue of started services and skips any other component. Each intent is
        // consumed, so a second call only sees later starts.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            if (intent.getComponent().getClassName().equals(AntiTheftService.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void bootRelocksAndANewSimSendsTheMessage() throws Exception {
        prefs.edit().putBoolean("antitheft_devicelock", true).commit();
        // With the lock flag set, boot must start the lock service again and also report the
        // changed SIM.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals("AntiTheft", startedLockService().getStringExtra("type"));
        ShadowSmsManager.TextMultipartParams sent = awaitMessage();
        assertEquals("5550100", sent.getDestinationAddress());
        assertEquals("My SIM changed", sent.getParts().get(0));
        // The sent intent carries the simcardchanged action, which links sendResult to this
        // message's delivery result.
        assertEquals("com.alvinix.pimsecure.simcardchanged",
                shadowOf(sent.getSentIntents().get(0)).getSavedIntent().getAction());

        sendResult(Activity.RESULT_OK);
        // A successful send stores the new IMSI, so the same SIM is not reported again on the next
        // boot.
        assertEquals("new-imsi", prefs.getString("antitheft_imsi", ""));
    }

    @Test
    public void bootWithTheSameSimOrTurnedOffOrOnlyTheCurrentLockDoesNothing() throws Exception {
        // Same IMSI as the phone reports: no lock service is started and no message is sent, even
        // with islock set.
        prefs.edit().putString("antitheft_imsi", "new-imsi").putBoolean("antitheft_islock", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(startedLockService());
        assertNull(awaitMessage());

        // The SIM differs again, but with the feature turned off no message may be sent.
        prefs.edit().putString("antitheft_imsi", "old-imsi").putBoolean("antitheft_activated", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertNull(awaitMessage());
    }

    @Test
    public void aFailedSendIsRetriedOnceThenTheSimIsAccepted() throws Exception {
        // No boot broadcast here: a failed result alone makes the receiver resend the message and
        // keep the old IMSI.
        sendResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("My SIM changed", awaitMessage().getParts().get(0));
        assertEquals("old-imsi", prefs.getString("antitheft_imsi", ""));

        // The second failure gives up: the new IMSI is accepted and the retry count is written as
        // 0. The default of -1 would show the key had not been written. No third message follows.
        sendResult(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("new-imsi", prefs.getString("antitheft_imsi", ""));
        assertEquals(0, prefs.getInt("antitheft_sim_alert_retry_count", -1));
        assertNull(awaitMessage());
    }
}
