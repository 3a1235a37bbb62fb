/*
 * Tests the lock service under Robolectric. lock() builds the service with a lock intent and runs
 * one start command, and each test then reads the service's lockView and alarmPlayer fields. The
 * window manager shadow's view list shows whether the lock overlay is still attached. setUp fixes
 * the shared state for every test: it stores a password, a set device-lock flag and a buddy number
 * in the default preferences, and it registers media info for the alarm resource so the shadow
 * media player can play it.
 */
package com.alvinix.pimsecure.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.SmsService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftServiceTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs first in each test, before any preference is written or any service is built.
        Singletons.reset();
        SmsService.install();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit() writes synchronously, so the values are already readable when the service
        // starts later in the same test.
        prefs.edit().putString("antitheft_password", "secret7").putBoolean("antitheft_devicelock", true)
                .putString("antitheft_buddynumber", "5550100").commit();
        // ShadowMediaPlayer only handles data sources it has info for. MediaInfo(1000, 0) gives
        // the alarm a 1000 ms duration and no preparation delay.
        Uri alarm = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.alarm);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alarm), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Sends type "AntiTheft", the alarm level and action "sms". create() then startCommand(0, 1)
     * runs onCreate and onStartCommand with flags 0 and start id 1, and the live instance is
     * returned so its view and player fields can be inspected.
     */
    private AntiTheftService lock(int alarm) {
        Intent intent = new Intent(app, AntiTheftService.class).putExtra("type", "AntiTheft").putExtra("alarm", alarm)
                .putExtra("action", "sms");
        return Robolectric.buildService(AntiTheftService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * Lists the views added through the window manager: one entry means the lock overlay is
     * showing, and an empty list means it was removed.
     */
    private List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void wrongPasswordKeepsTheLockRightOneClosesItAndTheAlarm() throws Exception {
        AntiTheftService service = lock(1);
        assertEquals(app.getString(R.string.antitheft_device_locked),
                ((TextView) service.lockView.findViewById(R.id.tv_lock_message)).getText().toString());
        assertTrue(service.alarmPlayer.isPlaying());
        assertTrue(service.alarmPlayer.isLooping());
        assertEquals(1, windows().size());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is forced to 0 and then polled up to 40 times at 50 ms intervals, about 2 s.
        // The loop only sleeps and never idles the main looper, so it expects the service to raise
        // the music stream back to its maximum by itself.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        for (int i = 0; i < 40 && audio.getStreamVolume(AudioManager.STREAM_MUSIC) != max; i++) {
            Thread.sleep(50);
        }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        EditText input = service.lockView.findViewById(R.id.et_lockpwd);
        View unlock = service.lockView.findViewById(R.id.btn_unlock);
        input.setText("wrong");
        unlock.performClick();
        // A wrong password must leave the overlay attached and the stored lock flag set.
        assertEquals(1, windows().size());
        assertTrue(prefs.getBoolean("antitheft_devicelock", false));

        input.setText("secret7");
        unlock.performClick();
        // The right password removes the overlay, releases the alarm player to null and clears the
        // lock flag in preferences.
        assertTrue(windows().isEmpty());
        assertNull(service.alarmPlayer);
        assertFalse(prefs.getBoolean("antitheft_devicelock", true));

        // before the setup wizard stores a password, the empty field closes the lock
        prefs.edit().remove("antitheft_password").commit();
        // This is a second service instance with its own overlay, and clicking unlock with the
        // input left empty is enough to remove it.
        lock(1).lockView.findViewById(R.id.btn_unlock).performClick();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void passwordInputKeepsLettersAndDigitsUpToSixteen() {
        EditText input = lock(0).lockView.findViewById(R.id.et_lockpwd);
        // The filter drops the space, the hyphen and the '!', so "se cret-7!" becomes "secret7".
        // The 20-character string is cut to its first 16 characters.
        input.setText("se cret-7!");
        assertEquals("secret7", input.getText().toString());
        input.setText("abcdefghij0123456789");
        assertEquals("abcdefghij012345", input.getText().toString());
    }

    @Test
    public void forgotPasswordTextsThePasswordToTheRecoveryContact() {
        lock(0).lockView.findViewById(R.id.tv_forgottenpassword).performClick();
        // Reads the last plain text message the shadow SmsManager recorded. It must be addressed
        // to the stored buddy number and carry the stored password.
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550100", sent.getDestinationAddress());
        assertTrue(sent.getText().contains("secret7"));
    }
}
