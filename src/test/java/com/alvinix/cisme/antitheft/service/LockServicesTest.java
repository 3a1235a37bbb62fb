/*
 * Drives AntitheftService directly through onStartCommand with an action, an alarm flag and a lock
 * message. It then checks the lock overlay in the shadow window manager, the lock flags in default
 * preferences and the ring volume. setUp stores the hash of "secret" under loginned_password,
 * which typed text is checked against when the unlock button is pressed. One service instance is
 * reused for every start within a test, so repeated commands reach the same service.
 */
package com.alvinix.cisme.antitheft.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;
    private AntitheftService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The hash must be made the way the unlock check hashes typed text, with the same
        // "antitheft" argument, or "secret" would be rejected.
        prefs.edit().putString("loginned_password", PasswordHasher.hash("secret", "antitheft")).commit();
        // Empty media info for any source gives the shadow media player something to prepare when
        // the alarm plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private String shownMessage() {
        return ((TextView) windows().get(0).findViewById(R.id.tv_lock_message)).getText().toString();
    }

    private int start(String action) {
        Intent intent = new Intent(app, AntitheftService.class).putExtra("action", action)
                .putExtra("alarm", 1).putExtra("lockMessage", "Call 555");
        // The service is created on the first start only; later starts call onStartCommand on the
        // same instance.
        if (service == null) {
            service = Robolectric.setupService(AntitheftService.class);
        }
        // Every call passes flags 0 and start ID 1; the returned value is the service's restart
        // mode.
        int result = service.onStartCommand(intent, 0, 1);
        ShadowLooper.idleMainLooper();
        return result;
    }

    private void unlock(String password) {
        ((EditText) windows().get(0).findViewById(R.id.et_lockpwd)).setText(password);
        windows().get(0).findViewById(R.id.btn_unlock).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockWithAlarmOpensOnlyForThePassword() {
        // Ring volume starts at 2, so the test can see it raised to the maximum while the alarm
        // plays and restored to 2 after unlocking.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        start("lock");
        assertEquals("Call 555", shownMessage());
        assertTrue(prefs.getBoolean("antitheft_islock", false));
        assertTrue(prefs.getBoolean("antitheft_play_alarm", false));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_RING), audio.getStreamVolume(AudioManager.STREAM_RING));

        unlock("guess");
        assertEquals(1, windows().size());
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // The overlay is removed from outside, and after one second of looper time a window is
        // back, so the lock re-adds its overlay while locked.
        app.getSystemService(WindowManager.class).removeView(windows().get(0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, windows().size());

        unlock("secret");
        assertTrue(windows().isEmpty());
        assertFalse(prefs.getBoolean("antitheft_islock", true));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void demoLocksWithoutStoringItAndOtherActionsShowNothing() {
        // The "locate" action returns START_NOT_STICKY and shows nothing.
        assertEquals(Service.START_NOT_STICKY, start("locate"));
        assertTrue(windows().isEmpty());

        // Each demo start adds its own overlay, so two unlocks are needed before the window list
        // is empty; a second unlock on an empty list would fail.
        start("demo");
        start("demo");
        assertEquals("Call 555", shownMessage());
        // A demo lock does not set antitheft_islock.
        assertFalse(prefs.getBoolean("antitheft_islock", false));
        unlock("secret");
        unlock("secret");
        assertTrue(windows().isEmpty());
        // Once the demo ends, no receiver for headset plug events is left registered.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)).isEmpty());
    }
}
