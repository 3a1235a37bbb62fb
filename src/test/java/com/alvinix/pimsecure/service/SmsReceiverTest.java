/*
 * Tests SMS commands of the form "word password". receive() wraps each body in a raw PDU and sends
 * it as an ordered SMS_RECEIVED broadcast. The priority-0 receiver registered in setUp marks
 * whether the text reached the inbox. When the command receiver aborts the broadcast, that flag
 * stays false and receive() reports the text as consumed. Effects are then read from the shadow
 * SmsManager, the started-service queue, preferences, the DevicePolicyManager shadow and a local
 * GreenMail SMTP server.
 */
package com.alvinix.pimsecure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;

import com.alvinix.testing.Singletons;
import com.alvinix.testing.SmsService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {
    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by the inbox receiver and reset before each delivery.
     */
    private boolean inInbox;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        SmsService.install();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("antitheft_password", "secret7").putBoolean("antitheft_activated", true).commit();
        IntentFilter inbox = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        // An ordered broadcast reaches receivers of higher priority first. If one of them aborts
        // it, this receiver never runs.
        inbox.setPriority(0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inInbox = true;
            }
        }, inbox);
    }

    /** Delivers an SMS as the phone does; returns true when a command kept it from the inbox. */
    private boolean receive(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // UTF-16BE matches the UCS-2 coding the header declares. For example, "locate secret7" is
        // 14 characters, which is 28 bytes.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        // no SMSC, SMS-DELIVER from +5550123 (7 digits), UCS-2 text, a valid time stamp
        byte[] head = {0, 4, 7, (byte) 0x91, 0x55, 0x05, 0x21, (byte) 0xF3, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0};
        pdu.write(head, 0, head.length);
        // A single length byte follows the header. write(int) keeps only the low 8 bits, so a body
        // must stay within 255 bytes, which is 127 characters.
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        inInbox = false;
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()});
        // No receiver permission is required, and idling the main looper runs the receivers in
        // priority order.
        app.sendOrderedBroadcast(intent, null);
        ShadowLooper.idleMainLooper();
        return !inInbox;
    }

    @Test
    public void locateRepliesWithThePosition() {
        // The position reply is only sent after a fix arrives, so the location is simulated after
        // the command and the looper is idled again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(receive("locate secret7"));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.5);
        location.setLongitude(13.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
        ShadowSmsManager.TextSmsParams reply = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // The reply goes back to the sender address written into the PDU header.
        assertEquals("+5550123", reply.getDestinationAddress());
        assertTrue(reply.getText(), reply.getText().contains("52.5") && reply.getText().contains("13.25"));
    }

    @Test
    public void alarmAndLockStartTheLockService() {
        // The command word is matched without regard to case. The alarm command starts the lock
        // service with alarm level 1.
        assertTrue(receive("ALARM secret7"));
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AntiTheftService.class.getName(), alarm.getComponent().getClassName());
        assertEquals(1, alarm.getIntExtra("alarm", 0));

        assertTrue(receive("lock secret7"));
        Intent lock = shadowOf(app).getNextStartedService();
        assertEquals("AntiTheft", lock.getStringExtra("type"));
        // A plain lock has alarm level 0 and sets the device-lock flag, while islock stays false.
        assertEquals(0, lock.getIntExtra("alarm", -1));
        assertTrue(prefs.getBoolean("antitheft_devicelock", false));
        assertFalse(prefs.getBoolean("antitheft_islock", false));
    }

    @Test
    public void wrongPasswordPlainTextOrTurnedOffChangesNothing() {
        // None of these is consumed: a wrong password, a missing password, a command that does not
        // start the text, the activated flag off, and isrun off. Nothing is started and the lock
        // flag stays clear.
        assertFalse(receive("lock secret8"));
        assertFalse(receive("lock"));
        assertFalse(receive("see you at lock secret7"));
        prefs.edit().putBoolean("antitheft_activated", false).commit();
        assertFalse(receive("lock secret7"));
        prefs.edit().putBoolean("antitheft_activated", true).putBoolean("antitheft_isrun", false).commit();
        assertFalse(receive("lock secret7"));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(prefs.getBoolean("antitheft_devicelock", false));
    }

    @Test
    public void wipeAndPhotoOnlyWhenEnabled() {
        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Wipe and photo are only consumed when their own preference is on. Until then wipeData is
        // never called.
        assertFalse(receive("wipe secret7"));
        assertFalse(receive("photo secret7"));
        assertEquals(0, shadowOf(policy).getWipeCalledTimes());

        prefs.edit().putBoolean("antitheft_remote_wipe", true).commit();
        assertTrue(receive("wipe secret7"));
        assertEquals(1, shadowOf(policy).getWipeCalledTimes());
    }

    @Test
    public void photoIsMailedThroughTheSmtpSettings() throws Exception {
        // Port 0 with dynamicPort() binds the SMTP server to a free loopback port, which the test
        // then writes into the preferences.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        try {
            prefs.edit().putBoolean("antitheft_take_photoes", true).putString("antitheft_smtp_server", "127.0.0.1")
                    .putInt("antitheft_smtp_port", smtp.getSmtp().getPort())
                    .putString("antitheft_sender_address", "owner@example.com").commit();
            assertTrue(receive("photo secret7"));
            // Waits up to 10 s for one message. It is addressed to the configured sender address,
            // and body part 1 is the attachment named photo.jpg.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("owner@example.com", mail.getAllRecipients()[0].toString());
            assertEquals("photo.jpg", ((MimeMultipart) mail.getContent()).getBodyPart(1).getFileName());
        } finally {
            // The server is stopped in finally, so its port is closed even when an assertion
            // fails.
            smtp.stop();
        }
    }
}
