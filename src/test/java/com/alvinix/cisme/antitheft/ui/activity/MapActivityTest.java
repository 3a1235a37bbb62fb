package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.cisme.antitheft.receiver.DeviceAdminReceiver;
import com.alvinix.cisme.antitheft.ui.fragment.CustomMapFragment;
import com.alvinix.cisme.comodolib.uilib.activity.TransparentDialogActivity;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.testing.Screens;
import com.alvinix.testing.Singletons;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    private Application app;
    private AppPreferences preferences;
    private MapActivity map;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        preferences = AppPreferences.getInstance(app);
        preferences.setLoginnedEmail("owner@example.com");
        preferences.setLoginnedPassword(PasswordHasher.hash("secret1", "antitheft"));
        preferences.setLoggedIn(true);
        preferences.setDeviceIdNumber("1");
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private View row(int position) {
        return map.<RecyclerView>findViewById(R.id.left_drawer).findViewHolderForAdapterPosition(position).itemView;
    }

    private String pageOfRow(int position) {
        row(position).performClick();
        return Screens.next().getStringExtra("url");
    }

    /** Types the password into the dialog shown under that tag and presses the button. */
    private void answer(String tag, String password, int button) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.<EditText>findViewById(R.id.user_password).setText(password);
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerRowsAndEntriesOpenTheirPagesAndTheAdminRowToggles() {
        row(1).performClick();
        assertEquals(How2UseActivity.class.getName(), Screens.nextName());
        row(2).performClick();
        assertEquals(AntitheftProfileSettingsActivity.class.getName(), Screens.nextName());
        assertEquals(map.getString(R.string.url_help), pageOfRow(4));
        assertEquals(map.getString(R.string.url_terms_and_conds), pageOfRow(5));
        click(R.id.guestLogin);
        assertTrue(Screens.next().getStringExtra("url").endsWith("page=login"));

        SwitchCompat adminSwitch = row(3).findViewById(R.id.drawer_item_switch);
        row(3).performClick();
        ShadowActivity.IntentForResult asked = Screens.askedFor(map, 1001);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, asked.intent.getAction());
        DevicePolicyManager policies = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, DeviceAdminReceiver.class);
        shadowOf(policies).setActiveAdmin(admin);
        shadowOf(map).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertTrue(adminSwitch.isChecked());
        row(3).performClick();
        assertFalse(policies.isAdminActive(admin));
        assertFalse(adminSwitch.isChecked());
    }

    @Test
    public void turningProtectionOffTakesThePasswordAndTheStatusFollowsTheSwitch() {
        SwitchCompat protection = map.findViewById(R.id.switch_toolbar);
        View status = map.findViewById(R.id.txt_antitheft_status);
        assertTrue(protection.isChecked());
        assertEquals(View.GONE, status.getVisibility());

        protection.performClick();
        ShadowLooper.idleMainLooper();
        answer("AskPasswordPage", "wrong", AlertDialog.BUTTON_POSITIVE);
        assertEquals(map.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        answer("AskPasswordPage", "", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(protection.isChecked());
        assertTrue(preferences.isRunning());

        protection.performClick();
        ShadowLooper.idleMainLooper();
        answer("AskPasswordPage", "secret1", AlertDialog.BUTTON_POSITIVE);
        assertFalse(preferences.isRunning());
        assertFalse(protection.isChecked());
        assertEquals(View.VISIBLE, status.getVisibility());

        protection.performClick();
        assertTrue(preferences.isRunning());
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void logOutTakesThePasswordAndClearsTheAccountTheChosenDeviceAndThePhotos() throws Exception {
        File photo = new File(StoragePaths.getUserDirectory(), "a.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        CustomMapFragment.currentDevice = new RegisteredDevice();
        click(R.id.logout);
        answer("MapPage", "wrong", AlertDialog.BUTTON_POSITIVE);
        assertTrue(preferences.isLoggedIn());
        assertFalse(map.isFinishing());

        answer("MapPage", "secret1", AlertDialog.BUTTON_POSITIVE);
        assertFalse(preferences.isLoggedIn());
        assertEquals("", preferences.getLoginnedPassword());
        assertNull(CustomMapFragment.currentDevice);
        assertFalse(photo.exists());
        assertTrue(map.isFinishing());
        assertEquals(AntitheftLoginActivity.class.getName(), Screens.nextName());
    }

    @Test
    public void menuOpensAboutStorePagesShareAndRateAndTheSecondOpeningAsksForARating() {
        assertNotNull(map.<Toolbar>findViewById(R.id.my_toolbar).getMenu().findItem(R.id.action_share_app));
        shadowOf(map).clickMenuItem(R.id.action_about_us);
        assertEquals(AboutUsActivity.class.getName(), Screens.nextName());
        shadowOf(map).clickMenuItem(R.id.action_download_backup);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.alvinix.cisme.backup&"));
        shadowOf(map).clickMenuItem(R.id.action_share_app);
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("com.alvinix.mobile.comodoantitheft"));
        shadowOf(map).clickMenuItem(R.id.action_rate_app);
        assertEquals("market://details?id=com.alvinix.mobile.comodoantitheft", shadowOf(app).getNextStartedActivity().getDataString());

        Robolectric.buildActivity(MapActivity.class).setup();
        Intent ask = Screens.next();
        assertEquals(TransparentDialogActivity.class.getName(), ask.getComponent().getClassName());
        Activity rating = Robolectric.buildActivity(TransparentDialogActivity.class, ask).setup().get();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=com.alvinix.mobile.comodoantitheft", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());
    }
}
