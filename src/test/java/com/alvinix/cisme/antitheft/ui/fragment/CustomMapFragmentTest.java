package com.alvinix.cisme.antitheft.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.account.AccountManager;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.cisme.antitheft.service.MyFirebaseMessagingService;
import com.alvinix.cisme.antitheft.ui.activity.MapActivity;
import com.alvinix.cisme.comodolib.utils.PasswordHasher;
import com.alvinix.mobile.comodoantitheft.R;
import com.alvinix.standin.StandInServer;
import com.alvinix.testing.Screens;
import com.alvinix.testing.Singletons;
import com.alvinix.testing.StandIn;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CustomMapFragmentTest {
    private static final String EMAIL = "owner@example.com";
    private static final String HASH = PasswordHasher.hash("secret1", "antitheft");
    /**
     * Prefix of the extras the platform's permission request uses for names and results; the
     * gallery test reads and fakes them to drive the runtime permission prompt.
     */
    private static final String PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_";
    private Application app;
    private AppPreferences preferences;
    private StandInServer server;
    private String otherId;
    private MapActivity map;
    private ActivityController<MapActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Singletons.reset();
        preferences = AppPreferences.getInstance(app);
        server = StandIn.start();
        // This device is registered with the token the app itself reports, and its id is stored
        // below as the app's device id.
        String ownId = StandIn.register(EMAIL, HASH, FirebaseInstanceId.getInstance().getToken());
        otherId = StandIn.register(EMAIL, HASH, "other");
        // The third device, registered inline, is sent forceLogout by other, and only two devices
        // are expected in the picker afterwards.
        StandIn.call("sendCommand", "email", EMAIL, "password", HASH, "deviceId", otherId,
                "targetDeviceId", StandIn.register(EMAIL, HASH, "gone"), "command", "forceLogout");
        AccountManager.getInstance().saveCredentials(app, EMAIL, HASH);
        preferences.setDeviceIdNumber(ownId);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(1.5);
        // Only the latitude is set; the first test expects the opened map to mark 1.5.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(here.getProvider(), here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        screen = Robolectric.buildActivity(MapActivity.class).setup();
        map = screen.get();
        // Idling runs work the activity posted during setup before the test reads its state.
        ShadowLooper.idleMainLooper();
    }

    /** As the system does on rotation; open dialogs come back from the saved state. */
    private void recreate() {
        // Statics in the fragment survive recreation, but map is re-read because the old instance
        // is destroyed.
        screen.recreate();
        map = screen.get();
        ShadowLooper.idleMainLooper();
    }

    private String toastOf(int id) {
        map.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private double markedLatitude() {
        // The marker is a static field of the fragment read through reflection; callers compare
        // its latitude exactly, with delta 0.
        return ReflectionHelpers.<Marker>getStaticField(CustomMapFragment.class, "locationMarker").getOptions().getPosition().latitude;
    }

    private boolean online() {
        // Unboxing throws NullPointerException if the static flag is still null.
        return ReflectionHelpers.<Boolean>getStaticField(CustomMapFragment.class, "deviceOnline");
    }

    private AlertDialog dialog() throws Exception {
        // The dialog can appear after background work, so this waits until a fragment with the tag
        // exists.
        Screens.await(() -> map.getSupportFragmentManager().findFragmentByTag("CustomMapPage") != null);
        return (AlertDialog) ((DialogFragment) map.getSupportFragmentManager().findFragmentByTag("CustomMapPage")).getDialog();
    }

    /** The next message the server relays to the other device. */
    private JSONObject otherGets() throws Exception {
        // A one-element array lets the lambda keep the last polled result, since a lambda can
        // capture only effectively final locals.
        JSONArray[] messages = new JSONArray[1];
        Screens.await(() -> (messages[0] = StandIn.messages("other")).length() > 0);
        // Returns the first message of the polled batch.
        return messages[0].getJSONObject(0);
    }

    private void pickOtherDevice(boolean rotate) throws Exception {
        map.findViewById(R.id.btn_device_list).performClick();
        if (rotate) {
            // With rotate, the dialog is awaited and the activity recreated before the list is
            // used, so the list must come back with the restored dialog.
            dialog();
            recreate();
        }
        ListView devices = dialog().findViewById(R.id.device_list_item_container);
        ShadowLooper.idleMainLooper();
        // Two rows are expected: this device first, labelled own_device, then other; clicking row
        // 1 must send locate to other.
        assertEquals(2, devices.getCount());
        assertEquals(map.getString(R.string.own_device), ((TextView) devices.getChildAt(0).findViewById(R.id.device_brand)).getText());
        devices.performItemClick(devices.getChildAt(1), 1, 1);
        assertEquals("locate", otherGets().getString("message"));
    }

    @Test
    public void ownPlaceIsMarkedAndAPickedDeviceIsLocatedOrSaidOffline() throws Exception {
        open();
        assertEquals(1.5, markedLatitude(), 0);
        pickOtherDevice(false);
        assertEquals("other", map.<TextView>findViewById(R.id.txt_device_name).getText().toString());

        StandIn.call("location", "email", EMAIL, "password", HASH, "deviceId", otherId, "latitude", "10.5", "longitude", "20");
        // deliverPending hands the pending push to the app, which starts the messaging service;
        // the test builds that service from the started intent and runs one start command so the
        // location reaches the fragment.
        FirebaseMessagingService.deliverPending(app);
        Robolectric.buildService(MyFirebaseMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // 10.5 is the latitude just sent for other, so the marker has moved and other counts as
        // online.
        assertEquals(10.5, markedLatitude(), 0);
        assertTrue(online());

        pickOtherDevice(true);
        // Advancing the looper eight seconds with no location sent this time must yield the
        // device_offline toast and clear the online flag.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(map.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
        assertFalse(online());
    }

    @Test
    public void commandsGoOverTheNetworkToAChosenOtherDeviceThatIsOnline() throws Exception {
        preferences.setLockMessage("Call 5550100");
        open();
        // Commands are refused in order for no device chosen, own device chosen, other device
        // offline and no network, each with its own toast.
        assertEquals(map.getString(R.string.choose_another_device), toastOf(R.id.btn_lock));
        CustomMapFragment.currentDevice = new RegisteredDevice();
        CustomMapFragment.currentDevice.deviceId = Integer.parseInt(preferences.getDeviceIdNumber());
        assertEquals(map.getString(R.string.can_not_send_own_device), toastOf(R.id.btn_alarm));
        CustomMapFragment.currentDevice.deviceId = Integer.parseInt(otherId);
        assertEquals(map.getString(R.string.device_offline), toastOf(R.id.btn_take_photo));
        // Setting the static online flag directly moves the next command past the offline toast.
        ReflectionHelpers.setStaticField(CustomMapFragment.class, "deviceOnline", true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network yields no_connection; the saved network is put back right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(map.getString(R.string.no_connection), toastOf(R.id.btn_wipe));
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // With a device, the online flag and a network in place, each command is relayed;
        // otherGets waits for each before the next button.
        toastOf(R.id.btn_lock);
        assertEquals("Call 5550100", otherGets().getString("lockMessage"));
        toastOf(R.id.btn_alarm);
        assertEquals("alarm", otherGets().getString("message"));
        toastOf(R.id.btn_take_photo);
        assertEquals("takephoto", otherGets().getString("message"));

        toastOf(R.id.btn_wipe);
        // Wipe asks for the password in a dialog and then for at least one option; a wrong
        // password and then no chosen option each give their own toast.
        AlertDialog wipe = dialog();
        wipe.<EditText>findViewById(R.id.user_password).setText("wrong");
        wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(map.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        wipe.<EditText>findViewById(R.id.user_password).setText("secret1");
        wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(map.getString(R.string.choose_one), ShadowToast.getTextOfLatestToast());
        // Choosing only the picture and video option makes option2 true and the other two false in
        // the relayed wipe.
        wipe.findViewById(R.id.wipe_pic_video).performClick();
        wipe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject wiped = otherGets();
        assertEquals("wipe false true false", wiped.getString("message") + " " + wiped.getString("option1") + " "
                + wiped.getString("option2") + " " + wiped.getString("option3"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryAsksForStorageThenListsThePhotosAndOpensOneThroughTheFileProvider() throws Exception {
        File folder = new File(StoragePaths.getUserDirectory());
        // Setting the external storage root three levels above the photo folder keeps that folder
        // inside external storage.
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().getParentFile().getParentFile().toPath());
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, "photo.jpg"))) {
            // A real 300 by 200 JPEG is written so native graphics can decode it; its thumbnail
            // must later be 150 wide.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // A non-image file sits in the folder, and the list below must still count only one entry.
        assertTrue(new File(folder, "notes.txt").createNewFile());
        // The new-photo flag must give the gallery button the notification drawable.
        preferences.setExistNewPhoto(true);
        open();
        ImageView gallery = map.findViewById(R.id.btn_gallery);
        assertEquals(R.drawable.notification, shadowOf(gallery.getDrawable()).getCreatedFromResId());

        // The request made under code 123 when the map opened is answered as cancelled before the
        // gallery click.
        shadowOf(map).receiveResult(Screens.askedFor(map, 123).intent, Activity.RESULT_CANCELED, null);
        gallery.performClick();
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        String[] storage = asked.getStringArrayExtra(PERMISSIONS + "NAMES");
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", storage[0]);
        // A denial with the rationale flag set must show an explanation dialog whose positive
        // button asks again for the single storage permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        shadowOf(map).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS + "NAMES", storage)
                .putExtra(PERMISSIONS + "RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        asked = shadowOf(map).getNextStartedActivityForResult().intent;
        assertEquals(1, asked.getStringArrayExtra(PERMISSIONS + "NAMES").length);
        shadowOf(app).grantPermissions(storage);
        // new int[1] holds one PERMISSION_GRANTED entry, since that constant is 0.
        shadowOf(map).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS + "NAMES", storage)
                .putExtra(PERMISSIONS + "RESULTS", new int[1]));
        ListView photos = dialog().findViewById(R.id.image_list_item_container);
        ShadowLooper.idleMainLooper();
        // Once granted, the dialog lists one photo and the gallery icon switches to notification2.
        assertEquals(1, photos.getCount());
        assertEquals(R.drawable.notification2, shadowOf(gallery.getDrawable()).getCreatedFromResId());
        // After recreation the dialog comes back with the same single photo.
        recreate();
        photos = dialog().findViewById(R.id.image_list_item_container);
        ShadowLooper.idleMainLooper();
        assertEquals(1, photos.getCount());
        View row = photos.getChildAt(0);
        // The thumbnail loads in the background and its progress bar hides when done; the 300-wide
        // photo is shown 150 wide.
        Screens.await(() -> row.findViewById(R.id.image_progress_bar).getVisibility() == View.GONE);
        assertEquals(150, ((BitmapDrawable) row.<ImageView>findViewById(R.id.list_icon).getDrawable()).getBitmap().getWidth());

        photos.performItemClick(row, 0, 0);
        Intent view = shadowOf(app).getNextStartedActivity();
        // Opening a photo uses a file provider content URI with the email percent-encoded, and the
        // intent grants read permission on it.
        assertEquals("content://com.alvinix.mobile.comodoantitheft.provider/photos/owner%40example.com/photo.jpg", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
