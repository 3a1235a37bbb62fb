/*
 * Checks, under Robolectric, how DeviceAdminReceiver handles a disable request and enablement. It
 * judges the receiver by the overlay windows held in the shadow window manager and by the result
 * extras of the ordered broadcast. send targets the receiver explicitly, collects its extras in a
 * final receiver and drains the main looper before any assertion runs. Preferences written between
 * two sends decide which branch the receiver takes.
 */
package com.alvinix.cisme.antitheft.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Singletons;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminReceiverTest {
    private Application app;
    private SharedPreferences prefs;
    private Bundle result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns the views currently added to the window manager, read from its Robolectric shadow;
     * an empty list means no lock or hint overlay is on screen.
     */
    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private void send(String action) {
        // The explicit component makes the intent reach DeviceAdminReceiver without matching any
        // intent filter.
        Intent intent = new Intent(action).setComponent(new ComponentName(app, DeviceAdminReceiver.class));
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This receiver runs last in the ordered broadcast, so getResultExtras(true) sees
                // what the target left, or a new empty Bundle; result stays null until it runs.
                result = getResultExtras(true);
            }
        }, null, 0, null, null);
        // Idling the main looper delivers the broadcast and the final receiver; without it, result
        // and the window list would not yet reflect the receiver.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void disableRequestLocksOnlyWithAStoredPassword() {
        // With no stored password the warning extra is an empty string and no window is added.
        send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        assertEquals("", result.getCharSequence(DeviceAdminReceiver.EXTRA_DISABLE_WARNING));
        assertTrue(windows().isEmpty());

        // Storing a value under loginned_password is what makes the next request add a lock
        // overlay showing the lock message.
        prefs.edit().putString("loginned_password", "stored-hash").putString("lock_settings_lock_message", "Return me").commit();
        send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED);
        // get(0) relies on the overlay being the first window added.
        assertEquals("Return me", ((TextView) windows().get(0).findViewById(R.id.tv_lock_message)).getText().toString());
    }

    @Test
    public void enablingAfterTheFirstRunShowsTheHintUntilOk() {
        // While is_first_run_antitheft is unset, enabling adds no window.
        send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        assertTrue(windows().isEmpty());

        prefs.edit().putBoolean("is_first_run_antitheft", false).commit();
        send(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
        View hint = windows().get(0);
        assertEquals(app.getString(R.string.device_admin_how_to_disable),
                ((TextView) hint.findViewById(R.id.tv_lock_message)).getText().toString());
        // The hint reuses the lock layout with the password field hidden, so the unlock button
        // alone dismisses it.
        assertEquals(View.GONE, hint.findViewById(R.id.et_lockpwd).getVisibility());
        hint.findViewById(R.id.btn_unlock).performClick();
        assertTrue(windows().isEmpty());
    }
}
