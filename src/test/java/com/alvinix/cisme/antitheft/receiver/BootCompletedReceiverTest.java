/*
 * Robolectric tests of what the boot broadcast starts. Nothing starts while the device is not
 * marked locked. Once the lock preference is set, the lock service starts, and its alarm extra
 * follows the play-alarm preference. Each boot is sent as a broadcast, the main looper is idled so
 * the receiver runs, and the helper checks that no more than one service was started.
 */
package com.alvinix.cisme.antitheft.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alvinix.cisme.antitheft.service.AntitheftService;
import com.alvinix.testing.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Resets shared singletons so state from an earlier test does not carry into this one.
        Singletons.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the receiver's work queued on the main thread before the started services are
        // checked.
        ShadowLooper.idleMainLooper();
        // the current version's lock only: the older version's lock service stays down
        Intent started = shadowOf(app).getNextStartedService();
        assertNull(shadowOf(app).getNextStartedService());
        return started;
    }

    @Test
    public void rebootRelocksALockedDeviceWithItsAlarmSetting() {
        assertNull(boot());

        // commit writes the value at once, before the next boot reads it.
        prefs.edit().putBoolean("antitheft_islock", true).commit();
        Intent silent = boot();
        assertEquals(AntitheftService.class.getName(), silent.getComponent().getClassName());
        assertEquals("lock", silent.getStringExtra("action"));
        // With the alarm preference unset, the lock intent carries no alarm extra at all.
        assertFalse(silent.hasExtra("alarm"));

        prefs.edit().putBoolean("antitheft_play_alarm", true).commit();
        // getIntExtra's default of 0 would hide a missing extra, so getting 1 proves the extra is
        // there.
        assertEquals(1, boot().getIntExtra("alarm", 0));
    }
}
