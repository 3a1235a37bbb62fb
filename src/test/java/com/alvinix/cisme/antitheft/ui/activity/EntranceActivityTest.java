package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Screens;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {
    private Application app;
    private AppPreferences preferences;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        preferences = AppPreferences.getInstance(app);
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the app as the launcher does and lets the splash pass. */
    private String start() {
        // The launcher's intent is passed so the activity sees the same action and categories as a
        // real launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity entrance = Robolectric.buildActivity(EntranceActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // The entrance must finish after handing off; a splash that stays open fails here.
        assertTrue(entrance.isFinishing());
        return Screens.nextName();
    }

    @Test
    public void firstRunShowsIntroWhoseLastPageAsksForDeviceAdminThenLogin() {
        assertEquals(IntroActivity.class.getName(), start());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(View.GONE, intro.findViewById(R.id.switch_toolbar).getVisibility());
        // Pages count from zero, so item 3 is the fourth page, whose fragment carries
        // section_number 4 in its arguments.
        intro.<android.support.v4.view.ViewPager>findViewById(R.id.pager).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // Every attached page fragment is scanned because the pager can keep several alive; only
        // the one with section number 4 is clicked.
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            if (page.getArguments().getInt("section_number") == 4) {
                page.getView().findViewById(R.id.start_to_use).performClick();
            }
        }
        ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        assertEquals(1001, asked.requestCode);

        // Even a cancelled admin request moves on to login, clears the first-run flag and finishes
        // the intro.
        shadowOf(intro).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(AntitheftLoginActivity.class.getName(), Screens.nextName());
        assertFalse(preferences.isFirstRun());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void loggedInOpensTheMapAndWithoutDeviceIdLogsInAgain() throws Exception {
        String deviceId = StandIn.register("owner@example.com", "hash", "other-device");
        // Writing the first-run key directly skips the intro; no device id is set, and the await
        // below waits for it to change from "-1".
        preferences.editor.putBoolean("is_first_run_antitheft", false).commit();
        preferences.setLoginnedEmail("owner@example.com");
        preferences.setLoginnedPassword("hash");
        preferences.setLoggedIn(true);

        assertEquals(MapActivity.class.getName(), start());
        Screens.await(() -> !preferences.getDeviceIdNumber().equals("-1"));
        assertEquals(Integer.parseInt(deviceId) + 1, Integer.parseInt(preferences.getDeviceIdNumber()));
    }
}
