/*
 * Runs the sign-in screen, where one layout holds a log-in form and a sign-up form. The static
 * loginMode decides which form shows and what the two footer buttons do. Typed e-mail and password
 * are checked locally, hashed with PasswordHasher and sent through AccountService with a Handler.
 * The reply code (1 success, 2 existing user on sign-up, anything else failure) decides whether
 * credentials are saved and MapActivity starts. Google sign-in, inherited from GooglePlusActivity,
 * delivers its token to onAuthTokenReceived, which asks the server whether the account e-mail is
 * known and otherwise opens the sign-up form. onCreate also sends the user to the overlay setting
 * and requests a batch of runtime permissions, whose answers arrive in onRequestPermissionsResult.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.network.AccountService;
import com.alvinix.cisme.antitheft.network.HttpPostTask;
import com.alvinix.cisme.antitheft.ui.fragment.UserExistsDialogFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer.GooglePlusActivity;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.cisme.comodolib.utils.UrlLauncher;
import com.alvinix.mobile.comodoantitheft.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */

public class AntitheftLoginActivity extends GooglePlusActivity {
	// UI references.
	private EditText emailInput;
	private EditText passwordInput;
	private EditText signUpEmail;
	private EditText signUpPassword;
	private EditText signUpPasswordConfirm;
	private Button signInButton;
	private Button signUpButton;
	private AccountManager credentialStore;
	private View loginForm;
	private View signUpForm;
	private View progressView;
	/**
	 * Static, so the value is shared across instances of the activity and survives recreation
	 * within the same process; onCreate restores the layout from it, and the submit methods,
	 * showProgress, checkGoogleAccount and onBackPressed all branch on it.
	 */
	private static int loginMode = 1;	// 1: login, 2: signup
	/**
	 * Written only by onSignInToggled; checkGoogleAccount posts to the server only while it is
	 * true, and the Google button uses it to choose between checking the account and starting a
	 * fresh sign-in.
	 */
	private boolean googleSignedIn;
	/**
	 * Passed as the second argument to PasswordHasher.hash by both attemptLogin and attemptSignUp,
	 * so the two paths hash passwords with the same key.
	 */
	private static final String APP_SECRET_KEY = "antitheft";
	/**
	 * Re-requested under code 123 from the rationale dialog; the rationale test there reads
	 * entries 0 to 14 by index, so this array must keep at least fifteen entries or that test
	 * throws an index error.
	 */
	String[] allPermissions={"android.permission.READ_SMS","android.permission.SEND_SMS",
			"android.permission.READ_CONTACTS","android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.CALL_PHONE","android.permission.ACCESS_FINE_LOCATION","android.permission.CAMERA",
			"android.permission.SYSTEM_ALERT_WINDOW","android.permission.WRITE_CONTACTS","android.permission.PROCESS_OUTGOING_CALLS",
			"android.permission.CLEAR_APP_CACHE","android.permission.MODIFY_AUDIO_SETTINGS",
			"android.permission.READ_CALL_LOG","android.permission.WRITE_CALL_LOG","android.permission.GET_ACCOUNTS"};

	/**
	 * The same three permissions the Google button requests under code 121; the code 121 rationale
	 * check and its re-request both read this array.
	 */
	String[] contactPermissions={"android.permission.READ_CONTACTS","android.permission.WRITE_CONTACTS",
			"android.permission.GET_ACCOUNTS"};

	/**
	 * Any value other than 1 or 2 changes nothing. In sign-up mode the sign-in button is hidden,
	 * the left button turns orange as the primary action, and the three sign-up fields are emptied
	 * each time the form opens.
	 */
	private void updateLayoutForMode (int nextMode) {
		if (nextMode == 1) {	// Log in
			// Update layout
			loginForm.setVisibility(View.VISIBLE);
			signUpForm.setVisibility(View.GONE);
			signInButton.setVisibility(View.VISIBLE);
			signInButton.setBackgroundResource(R.drawable.button_bg_orange);
			signUpButton.setVisibility(View.VISIBLE);
			signUpButton.setBackgroundResource(R.drawable.button_bg_gray);
			loginMode = 1;
		} else if (nextMode == 2) {	// Sign up
			// Update layout
			loginForm.setVisibility(View.GONE);
			signUpForm.setVisibility(View.VISIBLE);
			signUpEmail.setText("");
			signUpPassword.setText("");
			signUpPasswordConfirm.setText("");
			signInButton.setVisibility(View.GONE);
			signUpButton.setBackgroundResource(R.drawable.button_bg_orange);
			loginMode = 2;
		}
	}

	/**
	 * Does one of two things depending on the mode. With the sign-up form showing, it validates
	 * and submits, and presetEmail and allowEdit are ignored. Otherwise it only opens the form,
	 * optionally prefilled and locked; the Google path passes its account e-mail with allowEdit
	 * false.
	 */
	private void attemptSignUp (final String presetEmail, final boolean allowEdit) {
		if (loginMode == 2) {
			// Reset errors.
			signUpEmail.setError(null);
			signUpPassword.setError(null);
			signUpPasswordConfirm.setError(null);

			// Store values at the time of the login attempt.
			final String email = signUpEmail.getText().toString();
			String password = signUpPassword.getText().toString();
			String confirmPassword = signUpPasswordConfirm.getText().toString();

			View focusView = null;
			// Only the first failing password test sets an error. The e-mail test runs afterwards
			// and takes focus if it also fails: an empty password with a bad e-mail marks both
			// fields and leaves focus on the e-mail.
			boolean cancel = false;

			// Check password validity.
			if (TextUtils.isEmpty(password)) {
				signUpPassword.setError(getString(R.string.error_empty_password));
				focusView = signUpPassword;
				cancel = true;
			} else if (TextUtils.isEmpty(confirmPassword)) {
				signUpPasswordConfirm.setError(getString(R.string.error_empty_password));
				focusView = signUpPasswordConfirm;
				cancel = true;
			} else if (!password.equals(confirmPassword))  {
				signUpPassword.setError(getString(R.string.error_not_matched_password));
				focusView = signUpPassword;
				cancel = true;
			} else if (!AccountManager.isValidPassword(password)) {
				signUpPassword.setError(getString(R.string.error_invalid_password));
				focusView = signUpPassword;
				cancel = true;
			}

			// Check for a valid email address.
			if (TextUtils.isEmpty(email) || !AccountManager.isValidEmail(email)) {
				signUpEmail.setError(getString(R.string.error_invalid_email));
				focusView = signUpEmail;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				// The raw password goes only to the hasher; the hash is what is sent and later
				// stored.
				final String passwordHash = PasswordHasher.hash(password, APP_SECRET_KEY);
				// The Handler binds to the calling UI thread, so the signUp reply is handled there
				// and may touch views and start activities.
				Handler handler = new Handler () {
					@Override
					public void handleMessage (Message response) {
						// what 1: the e-mail and hash are stored in AccountManager and
						// AccountService, then MapActivity starts and this screen finishes.
						if (response.what == 1) {	// Success
							AccountManager.getInstance().saveCredentials(context, email, passwordHash);
							AccountService.saveAccount(context, email, passwordHash);
							// showProgress returns at once while loginMode is 2, so on this path
							// the sign-up form stays visible until finish() runs.
							showProgress(true);
							context.startActivity(new Intent(AntitheftLoginActivity.this,MapActivity.class));

							finish();
						} else if (response.what == 2) {	// User exists
		                    // what 2: the server already knows this e-mail; a dialog tells the
		                    // user, and nothing is saved or cleared.
		                    FragmentManager fm = getSupportFragmentManager();
							UserExistsDialogFragment userExistsDialog = UserExistsDialogFragment.newInstance();
		                    userExistsDialog.show(fm, "AntitheftLoginPage");
						} else {		// Failed
							// Any other code shows a toast and clears the credentials
							// AccountManager holds.
							Toast.makeText(context, R.string.signup_problem, Toast.LENGTH_LONG).show();
							AccountManager.getInstance().clearCredentials(context);
						}
					}
				};
				AccountService.signUp(context, email, passwordHash, handler);
			}
		} else {
			// The first call only switches to sign-up mode; a second press of the button submits.
			updateLayoutForMode(2);
			signUpEmail.setEnabled(allowEdit);
			// A null presetEmail keeps the blank text that updateLayoutForMode has just set.
			if (presetEmail != null) signUpEmail.setText(presetEmail);
		}
	}

	/**
	 * Shows the progress UI and hides the login form.
	 */
	private void showProgress (final boolean show) {
		// Sign-up mode never shows the progress view, because this method does not hide the
		// sign-up form.
		if (loginMode == 2) return;
		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
		signInButton.setVisibility(show ? View.GONE : View.VISIBLE);
		signUpButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}
	
	/**
	 * One listener serves the Google button, both footer buttons and the two link texts,
	 * dispatching on view id; every handled case returns, and most also log a click event.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener () {
		@Override
		public void onClick (View v) {
			switch (v.getId()) {
			case R.id.txtGuestLogin:
				UrlLauncher.openUrl(context, "https://portal.example/index.php?page=login");
				AnalyticsTracker.trackEvent(AntitheftLoginActivity.this, "BUTTON_CLICK", "GUEST_LOGIN", "", 0);
				return;
			case R.id.txtForgetPassword:
				UrlLauncher.openUrl(context, "https://portal.example/index.php?page=forgetPassword");
				AnalyticsTracker.trackEvent(AntitheftLoginActivity.this, "BUTTON_CLICK", "FORGET_PASSWORD ", "", 0);
				return;
			case R.id.plus_sign_in_button:
				// Google sign-in needs all three contact and account permissions. If any is
				// missing, all three are requested under code 121 and nothing else happens, so the
				// user must tap again after granting.
				if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
					// The current Google session is always signed out first. If the base class
					// still reports a person and googleSignedIn is true, the server check runs at
					// once; otherwise a new sign-in starts and the token arrives later through
					// onAuthTokenReceived.
					signOut();
					if (hasPerson() && googleSignedIn)
						checkGoogleAccount();
					else {
						signIn();
						AnalyticsTracker.trackEvent(AntitheftLoginActivity.this, "BUTTON_CLICK", "GOOGLE_LOGIN", "", 0);
					}
				}
				else {
					ActivityCompat.requestPermissions(AntitheftLoginActivity.this,  new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS},121);
				}
				return;
			case R.id.footerButtonLeft:
				// No preset and an editable field: the first tap opens the sign-up form, the next
				// submits it.
				attemptSignUp(null, true);
				AnalyticsTracker.trackEvent(AntitheftLoginActivity.this, "BUTTON_CLICK", "SIGNUP", "", 0);
				return;
			case R.id.footerButtonRight:
				attemptLogin();
				AnalyticsTracker.trackEvent(AntitheftLoginActivity.this, "BUTTON_CLICK", "COMODO_LOGIN", "", 0);
				return;
			}
		}
	};

	/**
	 * Checks the Google account e-mail against the server and signs in, or opens the sign up form.
	 */
	private void checkGoogleAccount () {
		// The request is posted only when googleSignedIn is true and the sign-up form is not
		// showing; otherwise the method builds the body and handler and returns without sending
		// anything.
		JSONObject params = new JSONObject();
		final String email = getAccountName();
		Handler handler = new Handler () {
			@Override
			public void handleMessage (Message response) {
				if (response.what == 1) {	// Success
					// On success the handler takes response.obj as the password hash for this
					// e-mail and stores it as a normal login would.
					String passwordHash = (String) response.obj;
					AccountService.saveAccount(context, email, passwordHash);
					AccountManager.getInstance().saveCredentials(context, email, passwordHash);
					showProgress(true);
					context.startActivity(new Intent(AntitheftLoginActivity.this,MapActivity.class));

					finish();
				} else {		// Failed
					// Any failure is treated as an unknown e-mail: the sign-up form opens with the
					// Google e-mail filled in and locked.
					attemptSignUp(getAccountName(), false);
				}
			}
		};

		if (googleSignedIn && loginMode != 2) {
			try {
				params.put("email", email);
				params.put("googleToken", authToken);
			} catch (JSONException je) {
				// A JSON error is only logged, and the request still goes out with whatever fields
				// were added.
				Log.e("AntitheftLoginPage", je.getMessage(), je);
			}

			HttpPostTask verificationTask = new HttpPostTask();
			verificationTask.handler = handler;
			verificationTask.progressMessage = this.getString(R.string.login_progress);
			// The body is the JSON text encoded with the platform default charset, and the reply
			// comes back through handler.
			verificationTask.post(StoragePaths.getServerUrl("https://portal.example/ws.php?op=emailCheck", "/ws.php?op=emailCheck"), params.toString().getBytes(), this);
		}
	}

	@Override
	protected void onSignedInChanged(boolean signedIn) {
		// Mirrors the base-class sign-in state onto the progress view, which has no effect in
		// sign-up mode.
		showProgress(signedIn);
	}

	@Override
	protected void onSignInToggled(boolean signedIn) {
		// Only records the flag for checkGoogleAccount and the Google button.
		googleSignedIn = signedIn;
	}

	@Override
	protected void onAuthTokenReceived() {
		// The server check starts before the profile is read, so a failure fetching the avatar
		// below cannot stop the login.
		checkGoogleAccount();
		try {
			if (Plus.PeopleApi.getCurrentPerson(apiClient) != null) {
				Person currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
				String personName = currentPerson.getDisplayName();
				String thumbURI = currentPerson.getImage().getUrl();
				String personSelfPageURI = currentPerson.getUrl();
				String email = Plus.AccountApi.getAccountName(apiClient);
				// Replaces the last two characters of the image URL with 48: a URL ending in sz=50
				// becomes one ending in sz=48. A URL shorter than two characters throws, and the
				// catch below handles it.
				thumbURI = thumbURI.substring(0, thumbURI.length() - 2) + "48";
				(new AvatarDownloadTask(email)).execute(thumbURI);				
			} else {
				Toast.makeText(getApplicationContext(), "Person information is null", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Any exception here, such as a missing image, is logged and swallowed so the activity
			// keeps running.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * called from login button onClick() or the password field's editor action
	 */
	public void attemptLogin () {
		// Like attemptSignUp, the same call either submits the visible log-in form or, in sign-up
		// mode, only switches back to it.
		if (loginMode == 1) {
			// Reset errors.
			emailInput.setError(null);
			passwordInput.setError(null);

			// Store values at the time of the login attempt.
			final String email = emailInput.getText().toString();
			String password = passwordInput.getText().toString();

			// Validation follows the same order as sign-up: one password error at most, then the
			// e-mail test, which takes focus if it also fails.
			View focusView = null;
			boolean cancel = false;

			// Check for a valid password, if the user entered one.
			if (TextUtils.isEmpty(password)) {
				passwordInput.setError(getString(R.string.error_empty_password));
				focusView = passwordInput;
				cancel = true;
			} else if (!AccountManager.isValidPassword(password)) {
				passwordInput.setError(getString(R.string.error_invalid_password));
				focusView = passwordInput;
				cancel = true;
			}

			// Check for a valid email address.
			if (TextUtils.isEmpty(email) || !AccountManager.isValidEmail(email)) {
				emailInput.setError(getString(R.string.error_invalid_email));
				focusView = emailInput;
				cancel = true;
			}

			if (cancel) {
				// There was an error; don't attempt login and focus the first
				// form field with an error.
				focusView.requestFocus();
			} else {
				final String passwordHash = PasswordHasher.hash(password, APP_SECRET_KEY);
				Handler handler = new Handler () {
					@Override
					public void handleMessage (Message response) {
						if (response.what == 1) {	// Success
							// Success stores the same pair that sign-up stores, then leaves for
							// MapActivity and closes this screen.
							AccountService.saveAccount(context, email, passwordHash);
							AccountManager.getInstance().saveCredentials(context, email, passwordHash);
							showProgress(true);
							context.startActivity(new Intent(AntitheftLoginActivity.this,MapActivity.class));
	                         
							finish();
						} else {		// Failed, might not be an existing user
							// Failure shows nothing on screen here; it only clears stored
							// credentials, so any earlier saved login is dropped.
							AccountManager.getInstance().clearCredentials(context);
						}
					}
				};
				AccountService.login(context, email, passwordHash, handler);
			}
		} else {	// Login form not showing, make it visible.
			updateLayoutForMode(1);
		}
	}

	@Override
	public void onResumed() {}

    @Override
	public void onBackPressed () {
        // Every back press signs out of Google. In sign-up mode it returns to the log-in form
        // instead of leaving the screen.
        signOut();
        if (loginMode == 2) {
        	updateLayoutForMode(1);		// Back to log in page
        } else {
    		super.onBackPressed();		// Go back to app
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 the overlay permission is a settings toggle rather than a runtime grant, so
		// the user is sent to the system screen. Setup below continues at once without waiting for
		// that answer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

				if (!Settings.canDrawOverlays(this)) {
					Intent intent =  new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + getPackageName()));
					startActivityForResult(intent, 101);


			}
		}
		setContentView(R.layout.layout_antitheft_login);
		AnalyticsTracker.trackScreen(this, "AntitheftLoginPage");
		getSupportActionBar().hide();

		// Set up the login form.
		credentialStore = AccountManager.getInstance();

		SignInButton btnSignIn = (SignInButton) findViewById(R.id.plus_sign_in_button);
		// Without Google Play Services the Google button is disabled and never gets the click
		// listener.
		boolean googlePlayEnabled = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
        if (googlePlayEnabled) btnSignIn.setOnClickListener(clickListener);
		else {
			btnSignIn.setEnabled(false);
		}

		emailInput = (EditText) findViewById(R.id.email);
		passwordInput = (EditText) findViewById(R.id.password);
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// Both the custom login IME action and IME_NULL, sent for a hardware Enter, submit
				// the form; returning true consumes the event.
				if (id == R.id.login || id == EditorInfo.IME_NULL) {
					attemptLogin();
					return true;
				}
				return false;
			}
		});

		signInButton = (Button) findViewById(R.id.footerButtonRight);
		signInButton.setText(R.string.action_sign_in);
		signInButton.setOnClickListener(clickListener);

		signUpButton = (Button) findViewById(R.id.footerButtonLeft);
		signUpButton.setText(R.string.action_sign_up);
		signUpButton.setOnClickListener(clickListener);

		TextView txtGuestLogin = (TextView) findViewById(R.id.txtGuestLogin);
		SpannableString guestLogin = new SpannableString(txtGuestLogin.getText());
		// Spans the full text length, so the whole link shows as bold italic.
		guestLogin.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, guestLogin.length(), 0);
		txtGuestLogin.setText(guestLogin);
		txtGuestLogin.setOnClickListener(clickListener);
		TextView txtForgetPassword = (TextView) findViewById(R.id.txtForgetPassword);
		SpannableString forgetPassword = new SpannableString(txtForgetPassword.getText());
		forgetPassword.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, forgetPassword.length(), 0);
		txtForgetPassword.setText(forgetPassword);
		txtForgetPassword.setOnClickListener(clickListener);

		signUpEmail = (EditText) findViewById(R.id.signup_email);
		signUpPassword = (EditText) findViewById(R.id.signup_password);
		signUpPasswordConfirm = (EditText) findViewById(R.id.signup_password_confirm);


		loginForm = findViewById(R.id.login_form);
		signUpForm = findViewById(R.id.signup_form);
		progressView = findViewById(R.id.login_progress);
		// Opens whichever mode loginMode holds: 1 by default, or the mode an earlier instance left
		// it in.
		updateLayoutForMode(loginMode);

			int READSMS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_SMS);
			int SENDSMS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.SEND_SMS);
			int READCONTACTS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_CONTACTS);
			int WRITESTORAGE = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int CALLPHONE = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.CALL_PHONE);
			int FINELOCATION = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.ACCESS_FINE_LOCATION);
			int CAMERA = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.CAMERA);
			int SYSTEMALERT = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.SYSTEM_ALERT_WINDOW);
			int WRITECONTACTS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_CONTACTS);
			int PROCESSOUTGOINGCALLS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.PROCESS_OUTGOING_CALLS);

			int CLEARCACHE = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.CLEAR_APP_CACHE);

			int MODIFYAUDIO = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.MODIFY_AUDIO_SETTINGS);

			int READCALLLOG = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.READ_CALL_LOG);

			int WRITECALLLOG = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.WRITE_CALL_LOG);

			int GETACCOUNTS = ContextCompat.checkSelfPermission(getApplicationContext(),
					Manifest.permission.GET_ACCOUNTS);


			// One missing permission is enough to request the full set under code 123; the result
			// is handled in onRequestPermissionsResult. The overlay and cache permissions are never
			// granted at run time, so they are not checked.
			if ((READSMS!= PackageManager.PERMISSION_GRANTED)||(SENDSMS!= PackageManager.PERMISSION_GRANTED)
					||(READCONTACTS!= PackageManager.PERMISSION_GRANTED)||(WRITESTORAGE!= PackageManager.PERMISSION_GRANTED)
					||(CALLPHONE!= PackageManager.PERMISSION_GRANTED)||(FINELOCATION!= PackageManager.PERMISSION_GRANTED)
					||(CAMERA!= PackageManager.PERMISSION_GRANTED)
					||(WRITECONTACTS!= PackageManager.PERMISSION_GRANTED)
					||(WRITESTORAGE!= PackageManager.PERMISSION_GRANTED)||(PROCESSOUTGOINGCALLS!= PackageManager.PERMISSION_GRANTED)
					||(MODIFYAUDIO!= PackageManager.PERMISSION_GRANTED)
					||(READCALLLOG!= PackageManager.PERMISSION_GRANTED)||(WRITECALLLOG!= PackageManager.PERMISSION_GRANTED)
					||(GETACCOUNTS!= PackageManager.PERMISSION_GRANTED)) {
				// We don't have permission so prompt the user
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
																		Manifest.permission.READ_CONTACTS,
																		Manifest.permission.WRITE_EXTERNAL_STORAGE,
																		Manifest.permission.CALL_PHONE,
																		Manifest.permission.ACCESS_FINE_LOCATION,
																		Manifest.permission.CAMERA,
																		Manifest.permission.SYSTEM_ALERT_WINDOW,
																		Manifest.permission.WRITE_CONTACTS,
																		Manifest.permission.PROCESS_OUTGOING_CALLS,
																		Manifest.permission.CLEAR_APP_CACHE,
																		Manifest.permission.MODIFY_AUDIO_SETTINGS,
																		Manifest.permission.READ_CALL_LOG,
																		Manifest.permission.WRITE_CALL_LOG,
																		Manifest.permission.GET_ACCOUNTS},
															123);

			}

	}

	@Override
	public void onToolbarItemClicked(View v) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Calls the base class first, then handles only code 121 (contacts for Google sign-in) and
		// code 123 (the startup batch).
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 121:
				// An empty result counts as not granted.
				boolean allPermisionGranted = grantResults.length > 0;
				// The loop stops at the first denial: results {granted, denied, granted} leave the
				// flag false after the second entry.
				for(int i=0; i<grantResults.length;i++){
					if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
						allPermisionGranted=false;
						break;
					}
				}
				if(!allPermisionGranted){
					// The dialog appears if any one of the three permissions wants an explanation.
					// When the system wants none, for example after "don't ask again", the denial
					// passes without a dialog.
					boolean shouldShowRationale = false;
					for(int i=0;i<contactPermissions.length;i++){
						shouldShowRationale= ActivityCompat.shouldShowRequestPermissionRationale(this, contactPermissions[i]);
						if (shouldShowRationale) break;
					}
					if (shouldShowRationale){

						AlertDialog.Builder builder=new AlertDialog.Builder(this);
						builder.setTitle("Need Contact Permissions");
						builder.setMessage("This app needs Contact Permission");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Grant requests again under code 121, so the answer returns to
								// this same case.
								ActivityCompat.requestPermissions(AntitheftLoginActivity.this, contactPermissions,121);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						AlertDialog customAlertDialog=builder.create();
						customAlertDialog.show();
					}
				}


				break;
			case 123:{
				// An empty result counts as not granted.
				boolean allPermisionGranted1 = grantResults.length > 0;
				// The same all-granted test as for code 121, applied to the startup batch.
				for(int i=0; i<grantResults.length;i++){
					if(grantResults[i]!=PackageManager.PERMISSION_GRANTED){
						allPermisionGranted1=false;
						break;
					}
				}
				if(!allPermisionGranted1){
					boolean shouldShowRationale = false;
					for(int i=0;i<allPermissions.length;i++){
							// Each pass evaluates the same OR across all fifteen entries, so the
							// first pass decides the result and the break then ends the loop.
							shouldShowRationale = (ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[0])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[1])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[2])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[3])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[4])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[5])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[6])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[7])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[8])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[9])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[10])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[11])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[12])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[13])
								|| ActivityCompat.shouldShowRequestPermissionRationale(this, allPermissions[14]));
						if (shouldShowRationale) break;
					}
					if (shouldShowRationale){

						AlertDialog.Builder builder=new AlertDialog.Builder(this);
						builder.setTitle("Need Multiple Permissions");
						builder.setMessage("This app needs SMS,Contacts,Storage,Location and camera permissions.");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Grant requests the full allPermissions set again under code 123,
								// and the answer returns to this case.
								ActivityCompat.requestPermissions(AntitheftLoginActivity.this, allPermissions,123);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						AlertDialog customAlertDialog=builder.create();
						customAlertDialog.show();
					}
				}


			}	break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
