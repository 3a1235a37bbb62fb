/*
 * Runs remote commands end to end. A second account device, registered with the token
 * "controller", sends a command through the StandIn server; pending messaging deliveries become
 * started-service intents for MyFirebaseMessagingService, and each one is run under Robolectric.
 * Replies this device sends are polled from the controller's queue and can be handed back into the
 * same service as a message the controlling device received. setUp registers this device under its
 * Firebase token and saves its ID and credentials. Several effects finish off the main thread, so
 * tests poll with short sleeps.
 */
package com.alvinix.cisme.antitheft.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Screens;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDevicePolicyManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Commands as the stand-in server relays them from the account's controlling device. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String EMAIL = "owner@example.com";
    private StandInServer server;
    private Application app;
    private AppPreferences preferences;
    private String deviceId;
    private String controllerId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        server = StandIn.start();
        // This device registers with its Firebase token so commands can be routed to it; the
        // controller's token "controller" is also the queue name polled in controllerGets.
        deviceId = StandIn.register(EMAIL, "hash", FirebaseInstanceId.getInstance().getToken());
        controllerId = StandIn.register(EMAIL, "hash", "controller");
        AccountManager.getInstance().saveCredentials(app, EMAIL, "hash");
        preferences = AppPreferences.getInstance(app);
        preferences.setDeviceIdNumber(deviceId);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void tearDown() {
        server.stop();
        // Setting the property back to this server's URL undoes tests that clear it.
        System.setProperty("antitheft.server", server.url());
    }

    /** The controlling device sends the command; this device gets it through the messaging stand-in. */
    private void command(String command, String... options) throws Exception {
        // Missing options are sent as empty strings, so command("alarm") sends three empty
        // options, while command("wipe", "true", "true", "false") fills all three.
        StandIn.call("sendCommand", "email", EMAIL, "password", "hash", "deviceId", controllerId, "targetDeviceId", deviceId,
                "command", command, "option1", options.length > 0 ? options[0] : "", "option2", options.length > 1 ? options[1] : "",
                "option3", options.length > 2 ? options[2] : "");
        deliver();
    }

    private void deliver() throws Exception {
        // Turns the messages the server queued into started-service intents.
        FirebaseMessagingService.deliverPending(app);
        // Intents are collected before any is handled, so services started while handling, such as
        // the lock service, stay queued for runStartedLock; the assertion fails if some other
        // service was started first.
        List<Intent> messages = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
            assertEquals(MyFirebaseMessagingService.class.getName(), intent.getComponent().getClassName());
            messages.add(intent);
        }
        for (Intent intent : messages) {
            handle(intent);
        }
    }

    private void handle(Intent message) {
        // Each message is run on a new service instance.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    /** Hands this device a message the controlling device got. */
    private void handle(JSONObject message) {
        Intent intent = new Intent();
        // Every JSON field becomes a string extra, which is why the longitude is read back as
        // "-0.125".
        for (Iterator<String> keys = message.keys(); keys.hasNext();) {
            String key = keys.next();
            intent.putExtra(key, message.optString(key));
        }
        handle(intent);
    }

    private JSONObject controllerGets() throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // round; returns the first queued message, or null on timeout.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            JSONArray messages = StandIn.messages("controller");
            if (messages.length() > 0) {
                return messages.getJSONObject(0);
            }
            Thread.sleep(10);
        }
        return null;
    }

    private void runStartedLock() {
        // Runs the service intent queued by the lock or alarm command as AntitheftService.
        Intent intent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AntitheftService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private List<View> windows() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Fails if the app has sent no broadcast yet.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void locateSendsThePositionToTheControllingDevice() throws Exception {
        // Fine-location permission and a last known GPS fix give the locate command a position to
        // report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.125);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

        command("locate");
        JSONObject coords = controllerGets();
        assertEquals("locationCoords", coords.getString("message"));
        assertEquals(deviceId, coords.getString("deviceId"));
        assertEquals(51.5, coords.getDouble("latitude"), 0);

        // Handled on the controlling side, the reply is rebroadcast with the position as string
        // extras.
        handle(coords);
        assertEquals("-0.125", lastBroadcast().getStringExtra("longitude"));
    }

    @Test
    public void lockShowsTheMessageAlarmSoundsAndCancelUnlocks() throws Exception {
        command("lock", "Call 555");
        runStartedLock();
        assertEquals("Call 555", ((TextView) windows().get(0).findViewById(R.id.tv_lock_message)).getText().toString());
        assertTrue(preferences.isLocked());
        // While locked, the alarm command starts no new service.
        command("alarm");
        assertNull(shadowOf(app).getNextStartedService());

        // cancelLockAlarm removes the overlay and clears the locked flag.
        command("cancelLockAlarm");
        assertTrue(windows().isEmpty());
        assertFalse(preferences.isLocked());

        // Once unlocked, the alarm command starts AntitheftService again, which adds a window and
        // sets antitheft_play_alarm.
        command("alarm");
        runStartedLock();
        assertEquals(1, windows().size());
        assertTrue(preferences.preferences.getBoolean("antitheft_play_alarm", false));
    }

    @Test
    public void takenPhotoReachesTheControllingDevicesGallery() throws Exception {
        // A front-facing camera at index 0 gives takephoto a camera to use.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);

        command("takephoto");
        JSONObject taken = controllerGets();
        assertEquals("photoTaken", taken.getString("message"));

        handle(taken);
        assertEquals(taken.getString("photoUrl"), lastBroadcast().getStringExtra("photoUrl"));
        File[] gallery = null;
        // Waits up to about five seconds for a non-empty .jpg in the user directory, since the
        // download runs in the background.
        for (int i = 0; i < 500 && (gallery == null || gallery.length == 0 || gallery[0].length() == 0); i++) {
            Thread.sleep(10);
            gallery = new File(StoragePaths.getUserDirectory()).listFiles((folder, name) -> name.endsWith(".jpg"));
        }
        assertTrue(gallery[0].length() > 0);

        // With the server property cleared, handling the same message again leaves a
        // PhotoDownloadTask log that mentions photos.example, checked once any log for that tag
        // exists.
        System.clearProperty("antitheft.server");
        handle(taken);
        Screens.await(() -> !ShadowLog.getLogsForTag("PhotoDownloadTask").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PhotoDownloadTask").get(0).msg.contains("photos.example"));
    }

    @Test
    public void wipeDoesOnlyTheChosenParts() throws Exception {
        // Of the three DCIM files, the image and video are deleted and the text file is kept.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        pictures.mkdirs();
        File[] files = {new File(pictures, "a.jpg"), new File(pictures, "b.mp4"), new File(pictures, "c.txt")};
        for (File file : files) {
            file.createNewFile();
        }
        ShadowDevicePolicyManager policy = shadowOf(app.getSystemService(DevicePolicyManager.class));

        // The first two options, both true, delete the raw contacts, call log and SMS URIs in that
        // order plus the media files, while a false third option leaves the device wipe uncalled.
        command("wipe", "true", "true", "false");
        assertEquals(Arrays.asList(ContactsContract.RawContacts.CONTENT_URI, CallLog.Calls.CONTENT_URI, Uri.parse("content://sms")),
                shadowOf(app.getContentResolver()).getDeletedUris());
        assertEquals(Arrays.asList(false, false, true), Arrays.asList(files[0].exists(), files[1].exists(), files[2].exists()));
        assertEquals(0, policy.getWipeCalledTimes());

        command("wipe", "false", "false", "true");
        // The count stays at 3 when the first two options are false; only the third option
        // triggers the device wipe.
        assertEquals(3, shadowOf(app.getContentResolver()).getDeletedUris().size());
        assertEquals(1, policy.getWipeCalledTimes());
    }

    @Test
    public void isOnlineIsReportedAndAcknowledgedToTheControllingDevice() throws Exception {
        // isOnline sends a commandReceived acknowledgement and, within about five seconds, sets
        // lastSeen in the device list.
        command("isOnline");
        JSONObject received = controllerGets();
        assertEquals("commandReceived", received.getString("message"));
        assertEquals("isOnline", received.getString("commandType"));
        JSONObject device = null;
        for (int i = 0; i < 500 && (device == null || device.getString("lastSeen").isEmpty()); i++) {
            Thread.sleep(10);
            device = StandIn.call("deviceList", "email", EMAIL, "password", "hash").getJSONObject("payload")
                    .getJSONArray("devices").getJSONObject(0);
        }
        assertFalse(device.getString("lastSeen").isEmpty());

        handle(received);
        // The acknowledgement, handled on the controlling side, toasts the command type in upper
        // case with the device name and time taken from the message.
        assertEquals(app.getString(R.string.command_received_info, "ISONLINE", received.getString("deviceName"),
                received.getString("time")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void forceLogoutEndsTheSessionAndPasswordsUpdateOnlyFromTheCurrentOne() throws Exception {
        command("lock", "Call 555");
        runStartedLock();
        // forceLogout removes the lock overlay, logs out, resets the device ID to "-1" and
        // broadcasts the action.
        command("forceLogout");
        assertTrue(windows().isEmpty());
        assertFalse(preferences.isLoggedIn());
        assertEquals("-1", preferences.getDeviceIdNumber());
        assertEquals("forceLogout", lastBroadcast().getStringExtra("action"));

        // A password change applies only when the stored password equals the old one sent: "hash"
        // matches and is replaced by "new", while "stale" does not match "new" and is kept.
        AccountManager.getInstance().saveCredentials(app, EMAIL, "hash");
        StandIn.call("changePassword", "email", EMAIL, "password", "hash", "newPassword", "new", "deviceId", controllerId);
        deliver();
        assertEquals("new", preferences.getLoginnedPassword());
        preferences.setLoginnedPassword("stale");
        StandIn.call("changePassword", "email", EMAIL, "password", "new", "newPassword", "newer", "deviceId", controllerId);
        deliver();
        assertEquals("stale", preferences.getLoginnedPassword());
    }

    @Test
    public void commandsAreIgnoredWhenStoppedOrLoggedOut() throws Exception {
        // One command arrives while stopped and one while logged out; neither starts a service or
        // sends the controller anything within 200 ms.
        preferences.setRunning(false);
        command("lock", "Call 555");
        preferences.setRunning(true);
        preferences.setLoggedIn(false);
        command("lock", "Call 555");
        assertNull(shadowOf(app).getNextStartedService());
        Thread.sleep(200);
        assertEquals(0, StandIn.messages("controller").length());
    }
}
