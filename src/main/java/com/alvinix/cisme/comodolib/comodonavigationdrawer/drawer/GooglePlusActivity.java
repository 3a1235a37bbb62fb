/*
 * Adds Google sign-in to the toolbar activity. A GoogleApiClient is built in onCreate, connects in
 * onStart and disconnects in onStop, and its callbacks drive the sign-in state. When a connection
 * fails with a resolution, the result is kept, and the resolution starts only once sign-in has
 * been requested; the user's answer comes back through onActivityResult, which reconnects. Once
 * connected, a background task fetches an OAuth token for the account and hands it to subclasses
 * through onAuthTokenReceived. AvatarDownloadTask saves a downloaded image into app storage.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public abstract class GooglePlusActivity extends ToolbarActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected static final String LOG_TAG;
    /**
     * Set by signIn and by a successful resolution, and cleared as soon as a resolution starts, so
     * one request starts at most one resolution from onConnectionFailed.
     */
    private boolean signInRequested;
    protected GoogleApiClient apiClient;
    /**
     * The last failure that has a resolution, kept so a later signIn can start it instead of only
     * reconnecting. It is cleared on connect, or when its intent cannot be sent.
     */
    private ConnectionResult connectionResult;
    /**
     * Set to the activity in onCreate and read by AvatarDownloadTask to find the files directory.
     */
    protected Context context;
    /**
     * Stays null until a token fetch succeeds or the recoverable-auth screen returns a token.
     */
    protected String authToken = null;
    private boolean signedIn = false;
    static {
        LOG_TAG = "GooglePlusActivity";
    }

    protected abstract void onSignedInChanged(boolean isSignedIn);

    protected abstract void onSignInToggled(boolean signedIn);

    protected abstract void onAuthTokenReceived();

    /**
     * Runs fetchAuthToken off the main thread and stores the result on the main thread. A null
     * token leaves authToken null and skips the callback.
     */
    private final class TokenFetchTask extends AsyncTask<String, Integer, String> {
        public TokenFetchTask() {
        }

        @Override
        protected final String doInBackground(String[] params) {
            return fetchAuthToken();
        }

        @Override
        protected final void onPostExecute(String token) {
            authToken = token;
            if (authToken != null) {
                onAuthTokenReceived();
            }
        }
    }

    /**
     * Downloads the image at params[0] and saves it in the app files directory as avatarName plus
     * ".jpg", so "me" gives me.jpg. Any failure is logged and nothing is written.
     */
    protected final class AvatarDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private String avatarName;

        public AvatarDownloadTask(String avatarName) {
            this.avatarName = avatarName;
        }

        /**
         * Only the first URL is used. If BitmapFactory cannot decode the stream, the result is
         * null and onPostExecute skips it.
         */
        private Bitmap downloadBitmap(String... urls) {
            String url = urls[0];
            try {
                return BitmapFactory.decodeStream(new URL(url).openStream());
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected final Bitmap doInBackground(String[] params) {
            return downloadBitmap(params);
        }

        @Override
        protected final void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                try {
                    // Needs context, which is set in onCreate.
                    File avatarFile = new File(context.getFilesDir(), this.avatarName + ".jpg");
                    FileOutputStream outputStream = new FileOutputStream(avatarFile.getAbsolutePath());
                    // JPEG quality 80 on a scale of 0 to 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                    outputStream.flush();
                    outputStream.close();
                    Log.d(LOG_TAG, avatarFile.getAbsolutePath() + " !" + bitmap.getHeight() + "," + bitmap.getWidth());
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Every call is reported to the subclass, even when the value does not change.
     */
    private void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        onSignedInChanged(signedIn);
    }

    private void connectClient() {
        // Skips connect while a connection is already up or in progress.
        if (!apiClient.isConnected() && !apiClient.isConnecting()) {
            apiClient.connect();
        }
    }

    private void disconnectClient() {
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * signInRequested is cleared first, so a failure from this attempt does not start another one.
     * If the intent cannot be sent, the stored result is dropped and a plain connect is tried.
     */
    private void startResolution() {
        try {
            signInRequested = false;
            // Request code that onActivityResult matches.
            connectionResult.startResolutionForResult(GooglePlusActivity.this, 49404);
        } catch (IntentSender.SendIntentException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            connectionResult = null;
            connectClient();
        }
    }

    /**
     * Runs on the background thread. Asks for a token with the profile and email scopes for the
     * connected account, and returns null on any failure. A recoverable failure starts the
     * activity carried by the exception; its result returns with request code 1231 and holds the
     * token.
     */
    private String fetchAuthToken() {
        try {
            String scope = "oauth2:profile email";
            return GoogleAuthUtil.getToken(GooglePlusActivity.this, com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient), scope);
        } catch (IOException e) {
            return null;
        } catch (UserRecoverableAuthException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            startActivityForResult(e.getIntent(), 1231);
        } catch (GoogleAuthException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * When not connected, marks the user signed in and requests sign-in. A stored failure is
     * resolved directly; otherwise the client connects, and onConnectionFailed resolves any
     * failure that has a resolution. onSignInToggled(true) runs even when already connected.
     */
    public final void signIn() {
        if (!apiClient.isConnected()) {
            setSignedIn(true);
            signInRequested = true;
            if (connectionResult != null) {
                startResolution();
            } else {
                connectClient();
            }
        }

        onSignInToggled(true);
    }

    /**
     * When not connected, nothing is cleared, but onSignInToggled(false) still runs.
     */
    public final void signOut() {
        if (apiClient.isConnected()) {
            com.google.android.gms.plus.Plus.AccountApi.clearDefaultAccount(apiClient);
            disconnectClient();
            Log.v(LOG_TAG, "Sign out successful!");
        }

        onSignInToggled(false);
    }

    /**
     * True only when connected and the current person has a non-null id. Any exception, such as a
     * null person, gives false.
     */
    public final boolean hasPerson() {
        if (!apiClient.isConnected()) {
            return false;
        }

        try {
            String personId = Plus.PeopleApi.getCurrentPerson(apiClient).getId();
            if (personId == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns null when not connected or on any error.
     */
    public final String getAccountName() {
        try {
            if (apiClient.isConnected()) {
                return com.google.android.gms.plus.Plus.AccountApi.getAccountName(apiClient);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * Code 49404 is the resolution from startResolution: OK reconnects with sign-in still
     * requested, and any other result reports signed out. Code 1231 is the recoverable token
     * screen: on OK the token is read from the "authtoken" extra. Other codes are ignored.
     */
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        if ((requestCode == 49404) && (responseCode == Activity.RESULT_OK)) {
            signInRequested = true;
            connectClient();
        } else if ((requestCode == 49404) && (responseCode != Activity.RESULT_OK)) {
            setSignedIn(false);
        } else if ((requestCode == 1231) && (responseCode == Activity.RESULT_OK)) {
            Bundle extras = intent.getExtras();
            authToken = extras.getString("authtoken");
            onAuthTokenReceived();
        }
    }

    public void onConnected(Bundle bundle) {
        // A failure resolved by this connection is not resolved again at the next sign-in.
        connectionResult = null;
        setSignedIn(false);
        // The token fetch needs the connected client's account name, so it starts only here.
        new TokenFetchTask().execute(new String[0]);
    }

    /**
     * Only failures that have a resolution are kept. The resolution starts at once only if sign-in
     * was requested; otherwise it waits for the next signIn.
     */
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            this.connectionResult = connectionResult;
            if (signInRequested)
                startResolution();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = GooglePlusActivity.this;

        // Client with the Plus API and login scope, reporting to this activity's callbacks.
        apiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(com.google.android.gms.plus.Plus.API).addScope(com.google.android.gms.plus.Plus.SCOPE_PLUS_LOGIN).build();
    }

    protected void onStart() {
        super.onStart();
        // Connects on every start and disconnects on every stop, so the connection lasts only
        // while the activity is visible.
        connectClient();
    }

    protected void onStop() {
        super.onStop();
        disconnectClient();
    }
}
