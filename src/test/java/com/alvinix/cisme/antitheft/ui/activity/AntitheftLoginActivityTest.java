/*
 * Walks AntitheftLoginActivity through sign-up, log-in and account-based sign-in against the
 * StandIn server, checking field errors, the login saved in AppPreferences and the screen opened
 * next. footerButtonLeft first shows and then submits the sign-up form, and footerButtonRight
 * submits log-in. Server requests finish in the background, so tests wait with Screens.await on a
 * finishing activity, a visible form, a shown fragment or a closed dialog. tearDown stops the
 * server and puts back the server URL property that one test clears.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Screens;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AntitheftLoginActivityTest {
    private static final String EMAIL = "owner@example.com";
    /**
     * The value saved as the login password after signing in with "secret1", and also the password
     * given directly to the server's signUp.
     */
    private static final String HASH = PasswordHasher.hash("secret1", "antitheft");
    private Application app;
    private AppPreferences preferences;
    private StandInServer server;
    private AntitheftLoginActivity login;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        preferences = AppPreferences.getInstance(app);
        server = StandIn.start();
        login = Robolectric.buildActivity(AntitheftLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.setProperty("antitheft.server", server.url());
    }

    private void type(int id, String text) {
        login.<EditText>findViewById(id).setText(text);
    }

    private CharSequence error(int id) {
        return login.<EditText>findViewById(id).getError();
    }

    private void click(int id) {
        login.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void awaitServer() throws Exception {
        // Treats the latest dialog no longer showing as the end of the server request.
        Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signUpChecksItsFieldsThenOpensTheMapAndATakenEmailOffersANewPassword() throws Exception {
        // The first click only reveals the sign-up form; the second submits it with every field
        // empty.
        click(R.id.footerButtonLeft);
        assertEquals(View.VISIBLE, login.findViewById(R.id.signup_form).getVisibility());
        click(R.id.footerButtonLeft);
        // Empty fields give an empty-password error and an invalid-email error.
        assertEquals(login.getString(R.string.error_empty_password), error(R.id.signup_password));
        assertEquals(login.getString(R.string.error_invalid_email), error(R.id.signup_email));
        type(R.id.signup_email, EMAIL);
        type(R.id.signup_password, "secret1");
        type(R.id.signup_password_confirm, "secret2");
        click(R.id.footerButtonLeft);
        // A confirmation that differs puts a not-matched error on the password field and opens no
        // screen.
        assertEquals(login.getString(R.string.error_not_matched_password), error(R.id.signup_password));
        assertNull(Screens.next());

        type(R.id.signup_password, "secret1");
        type(R.id.signup_password_confirm, "secret1");
        click(R.id.footerButtonLeft);
        // Valid fields sign up, save the email and HASH, finish the activity and open MapActivity.
        Screens.await(() -> login.isFinishing());
        assertEquals(MapActivity.class.getName(), Screens.nextName());
        assertTrue(preferences.isLoggedIn());
        assertEquals(EMAIL, preferences.getLoginnedEmail());
        assertEquals(HASH, preferences.getLoginnedPassword());

        // A new activity signs up the same email again; the dialog tagged AntitheftLoginPage then
        // offers a reset, and its positive button opens the forget-password page.
        login = Robolectric.buildActivity(AntitheftLoginActivity.class).setup().get();
        type(R.id.signup_email, EMAIL);
        type(R.id.signup_password, "secret1");
        type(R.id.signup_password_confirm, "secret1");
        click(R.id.footerButtonLeft);
        Screens.await(() -> login.getSupportFragmentManager().findFragmentByTag("AntitheftLoginPage") != null);
        Dialog userExists = ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("AntitheftLoginPage")).getDialog();
        ((AlertDialog) userExists).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent page = Screens.next();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("page=forgetPassword"));
    }

    @Test
    public void logInChecksItsFieldsAndThePasswordAndTheLinksOpenTheirPages() throws Exception {
        // The account is created on the server directly with HASH, so only "secret1" logs in.
        StandIn.call("signUp", "email", EMAIL, "password", HASH);
        click(R.id.footerButtonRight);
        assertEquals(login.getString(R.string.error_empty_password), error(R.id.password));
        assertEquals(login.getString(R.string.error_invalid_email), error(R.id.email));
        type(R.id.email, EMAIL);
        type(R.id.password, "secret2");
        // A wrong password leaves the activity open and the user logged out once the request ends.
        click(R.id.footerButtonRight);
        awaitServer();
        assertFalse(login.isFinishing());
        assertFalse(preferences.isLoggedIn());

        // The guest and forgot links open web pages whose URLs end in page=login and
        // page=forgetPassword.
        click(R.id.txtGuestLogin);
        assertTrue(Screens.next().getStringExtra("url").endsWith("page=login"));
        click(R.id.txtForgetPassword);
        assertTrue(Screens.next().getStringExtra("url").endsWith("page=forgetPassword"));

        type(R.id.password, "secret1");
        click(R.id.footerButtonRight);
        Screens.await(() -> login.isFinishing());
        assertEquals(MapActivity.class.getName(), Screens.nextName());
        assertEquals(HASH, preferences.getLoginnedPassword());
    }

    /** The sign-in's account screen, which the app asks for while it holds a failed sign-in, answered. */
    private void chooseAccount() {
        // Fails unless the activity asked for a result with this request code; the request must be
        // the add-account settings action, and answering RESULT_OK lets sign-in carry on with the
        // account added meanwhile.
        ShadowActivity.IntentForResult asked = Screens.askedFor(login, 49404);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void googleSignInAsksForAnAccountThenSignsUpANewEmailOrLogsInAKnownOne() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // With the server property cleared, the email check goes to the portal address seen in the
        // HttpPostTask log, and the unknown email opens the sign-up form with the email filled in
        // and disabled.
        System.clearProperty("antitheft.server");
        click(R.id.plus_sign_in_button);
        Account account = new Account("me@example.com", "com.google");
        // The account and its token are added after the first click, and chooseAccount then
        // answers the activity's request for an account.
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:profile email", "google-token");
        chooseAccount();
        EditText signUpEmail = login.findViewById(R.id.signup_email);
        Screens.await(() -> login.findViewById(R.id.signup_form).getVisibility() == View.VISIBLE);
        assertEquals("me@example.com", signUpEmail.getText().toString());
        assertFalse(signUpEmail.isEnabled());
        assertTrue(ShadowLog.getLogsForTag("HttpPostTask").get(0).msg.startsWith("https://portal.example/ws.php?op=emailCheck:"));

        // Back leaves the sign-up form; with the server restored and the email registered with
        // HASH, signing in again logs in, finishes the activity and opens MapActivity.
        login.onBackPressed();
        System.setProperty("antitheft.server", server.url());
        StandIn.call("signUp", "email", "me@example.com", "password", HASH);
        click(R.id.plus_sign_in_button);
        Screens.await(() -> login.isFinishing());
        assertEquals(MapActivity.class.getName(), Screens.nextName());
        assertEquals("me@example.com", preferences.getLoginnedEmail());
        assertEquals(HASH, preferences.getLoginnedPassword());
    }
}
