package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.View;
import android.widget.EditText;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntitheftProfileSettingsActivityTest {
    private static final String EMAIL = "owner@example.com";
    private StandInServer server;
    private AppPreferences prefs;
    private PreferenceFragmentCompat fragment;
    private ActivityController<AntitheftProfileSettingsActivity> screen;

    /**
     * Every password in these tests passes through this helper, so stored hashes, server
     * registrations and expectations compare equal; for example, hash("secret1") is what setUp
     * saves and what the refusal test expects to remain.
     */
    private static String hash(String password) {
        return PasswordHasher.hash(password, "antitheft");
    }

    @Before
    public void setUp() throws Exception {
        // The reset comes before any getInstance call below, so the instances this test uses are
        // obtained after it.
        Singletons.reset();
        server = StandIn.start();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        AccountManager.getInstance().saveCredentials(prefs.context, EMAIL, hash("secret1"));
        prefs.setDeviceIdNumber(StandIn.register(EMAIL, hash("secret1"), "phone"));
        // commit writes synchronously, unlike apply, so the names are in place when the activity
        // is built and shows them as summaries.
        prefs.editor.putString("edit_profile_first_name", "Ada").putString("edit_profile_last_name", "Lovelace").commit();
        screen = Robolectric.buildActivity(AntitheftProfileSettingsActivity.class).setup();
        // The tests cast whatever fragment sits in the container, so a different fragment type
        // there fails with ClassCastException.
        fragment = (PreferenceFragmentCompat) screen.get().getSupportFragmentManager().findFragmentById(R.id.layoutProfileSettingsContainer);
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("antitheft.server", server.url());
    }

    /**
     * Polls up to 500 times at 10 ms each, about five seconds, and drains the main looper on each
     * pass so replies posted to the UI thread can close the dialog. It returns early once the
     * dialog is dismissed and does not fail on timeout, leaving the decision to the caller's
     * asserts.
     */
    private static void await(Dialog dialog) throws InterruptedException {
        for (int i = 0; i < 500 && dialog.isShowing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private AlertDialog changePassword(String old, String typed, String confirmed) {
        // Clicking the preference keyed change_password_old opens the dialog; idling the looper
        // lets it show before getLatestDialog reads it.
        fragment.findPreference("change_password_old").performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.old_password)).setText(old);
        ((EditText) dialog.findViewById(R.id.new_password)).setText(typed);
        ((EditText) dialog.findViewById(R.id.confirm_password)).setText(confirmed);
        // Pressing positive runs the screen's checks; the returned dialog lets callers see whether
        // it stayed open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void storedProfileShowsAsSummariesThatFollowChanges() {
        // The shared toolbar switch is hidden on this screen.
        assertEquals(View.GONE, fragment.getActivity().findViewById(R.id.switch_toolbar).getVisibility());
        assertEquals("Ada", fragment.findPreference("edit_profile_first_name").getSummary());
        assertEquals("Lovelace", fragment.findPreference("edit_profile_last_name").getSummary());
        assertEquals(EMAIL, fragment.findPreference("edit_profile_loginned_email").getSummary());
        EditTextPreference firstName = (EditTextPreference) fragment.findPreference("edit_profile_first_name");
        // callChangeListener returns true when the listener accepts the value, and the summary
        // must then follow the new value without a real edit.
        assertTrue(firstName.callChangeListener("Grace"));
        assertEquals("Grace", firstName.getSummary());
        // After recreation exactly one fragment must be attached, so restoring state does not add
        // a second settings fragment.
        screen.recreate();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void refusesWrongOldEmptyUnmatchedAndTooShortPasswords() {
        // Each row is old, new, confirm, and rows pair by index with messages below. Row 0 has a
        // wrong old password and expects old_pass_not_confirm; row 3 uses the five-character
        // "short" and expects error_invalid_password.
        String[][] refused = {{"wrong1", "secret2", "secret2"}, {"secret1", "", ""}, {"secret1", "secret2", "secret3"}, {"secret1", "short", "short"}};
        int[] messages = {R.string.old_pass_not_confirm, R.string.pass_field_empty, R.string.error_not_matched_password, R.string.error_invalid_password};
        for (int i = 0; i < refused.length; i++) {
            AlertDialog dialog = changePassword(refused[i][0], refused[i][1], refused[i][2]);
            assertEquals(prefs.context.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            // A refused attempt leaves the dialog open; dismissing it lets the next round start
            // from a closed dialog.
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // None of the four refused attempts may change the stored hash.
        assertEquals(hash("secret1"), prefs.getLoginnedPassword());
    }

    @Test
    public void onlyTheServersAcceptanceReplacesTheStoredHash() throws Exception {
        // Waits for the accepted change to close the dialog, then checks that the local hash and
        // the server's login both use the new password.
        await(changePassword("secret1", "secret2", "secret2"));
        assertEquals(hash("secret2"), prefs.getLoginnedPassword());
        assertEquals("ok", StandIn.call("login", "email", EMAIL, "password", hash("secret2"), "token", "phone").getString("status"));

        // Changing the password directly on the server makes the server's hash differ from the
        // local one, so the next change from the screen is expected to be refused remotely.
        StandIn.call("changePassword", "email", EMAIL, "password", hash("secret2"), "newPassword", hash("elsewhere"));
        AlertDialog dialog = changePassword("secret2", "secret3", "secret3");
        // Waits on whatever dialog is latest; the asserts then require the change dialog to stay
        // open and the local hash to remain that of secret2.
        await(ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertEquals(hash("secret2"), prefs.getLoginnedPassword());

        // With the server property cleared, the first HttpPostTask log line must start with the
        // default service address and the changePassword operation.
        System.clearProperty("antitheft.server");
        await(changePassword("secret2", "secret3", "secret3"));
        assertTrue(ShadowLog.getLogsForTag("HttpPostTask").get(0).msg.startsWith("https://service.example/ws.php?op=changePassword:"));
    }
}
