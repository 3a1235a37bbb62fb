/*
 * Drives a map screen that sends remote commands to the user's other registered devices and shows
 * where they are. Picking a device from a list fetched from the server sends it a "locate" command
 * and restarts an 8-second timer. A location broadcast for that device stops the timer, marks the
 * device online and passes its coordinates to a static handler, which moves the camera and places
 * a single marker. Lock, alarm, photo and wipe buttons send a command record for the selected
 * device, and only when the network is up, the device is not this phone and the device is online.
 * The map, coordinates, marker, selected device, online flag and context are static, so the
 * fragment, handler, timer and static receiver all share them.
 */
package com.alvinix.cisme.antitheft.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.StoragePaths;
import com.alvinix.cisme.antitheft.network.AccountService;
import com.alvinix.cisme.antitheft.data.DeviceRecord;
import com.alvinix.cisme.antitheft.data.RegisteredDevice;
import com.alvinix.cisme.antitheft.uilib.base.BaseFragment;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.antitheft.utils.FlashlightHelper;
import com.alvinix.cisme.antitheft.utils.GpsCheckBoxListener;
import com.alvinix.cisme.antitheft.utils.GpsNegativeListener;
import com.alvinix.cisme.antitheft.utils.GpsPositiveListener;
import com.alvinix.cisme.antitheft.utils.LocationRequester;
import com.alvinix.cisme.antitheft.ui.activity.AboutUsActivity;
import com.alvinix.cisme.antitheft.uilib.view.ButtonView;
import com.alvinix.cisme.antitheft.uilib.view.ImageViewCustom;
import com.alvinix.cisme.antitheft.uilib.view.TextViewCustom;
import com.alvinix.cisme.comodolib.utils.AppStoreLauncher;
import com.alvinix.cisme.comodolib.utils.NetworkChecker;
import com.alvinix.cisme.comodolib.utils.ShareHelper;
import com.alvinix.mobile.comodoantitheft.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CustomMapFragment extends BaseFragment implements OnMapReadyCallback {
    /**
     * Static so that the static updateGalleryIcon, called from the broadcast receiver, can change
     * the icon without a fragment instance.
     */
    private static ImageViewCustom galleryButton;
    /**
     * Set to the hosting activity in onCreateView. The handler, timer and receiver read it for
     * toasts, and on forceLogout it is cast to Activity and finished.
     */
    public static Context context;
    /**
     * Null until onMapReady runs. The location handler and the my-location button both check it
     * before moving the camera.
     */
    private static GoogleMap map;
    /**
     * Latitude and longitude use -1.0 to mean "no position yet". onCreateView resets both to -1.0,
     * and locationHandler overwrites them with each new fix, whether local or remote.
     */
    private static double latitude;
    private static double longitude;
    /**
     * At most one marker is kept. The handler removes this one before it may add a new one.
     */
    private static Marker locationMarker;
    /**
     * Null means nothing is selected and the label shows the own-device text. It is set from the
     * device list result (request 999) and cleared by clearCurrentDevice or when the view is
     * recreated.
     */
    public static RegisteredDevice currentDevice;
    /**
     * Becomes true only when a location broadcast for the selected device arrives. It is reset to
     * false on each new selection and when the timeout timer finishes.
     */
    private static boolean deviceOnline;

    public TextViewCustom statusText;
    private TextViewCustom deviceNameText;
    private ServerResponseReceiver responseReceiver;
    public AppPreferences prefs;
    List<RegisteredDevice> devices;

    /**
     * Takes a position from the message bundle, with -1.0 as the default for a missing key. It
     * removes the old marker first, so a failed fix also clears the previous marker from the map.
     */
    private static Handler locationHandler = new Handler() {
        public final void handleMessage(Message message) {
            Bundle bundle = message.getData();
            latitude = bundle.getDouble("latitude", -1.0D);
            longitude = bundle.getDouble("longitude", -1.0D);
            if (locationMarker != null) {
                locationMarker.remove();
            }

            // Because -1.0 is the marker for "no position", a coordinate of exactly -1.0 falls
            // into the failure branch and shows the "can not locate" toast. A null map takes the
            // same branch.
            if (latitude != -1.0D && longitude != -1.0D && map != null) {
                LatLng position = new LatLng(latitude, longitude);
                // Zoom 17 is close to street level, centered on the new position.
                CameraPosition cameraPosition = (new CameraPosition.Builder()).zoom(17.0F).target(position).build();
                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                if (context != null && currentDevice != null) {
                    Toast.makeText(context, context.getString(R.string.antitheft_located_on_map, currentDevice.displayName), Toast.LENGTH_SHORT).show();
                }
                locationMarker = map.addMarker(new MarkerOptions().position(position).title("DeviceLocator").icon(BitmapDescriptorFactory.fromResource(R.drawable.mark)));
            } else {
                if (context != null) {
                    Toast.makeText(context, context.getString(R.string.can_not_located_on_map), Toast.LENGTH_SHORT).show();
                }
            }

        }
    };
    /**
     * Waits 8000 ms and ignores its 1-second ticks. It starts once when the class is initialized
     * and is cancelled and restarted on each device selection. If it runs out before the receiver
     * cancels it, the device is treated as offline.
     */
    private static CountDownTimer timeoutTimer = (new CountDownTimer(8000L, 1000L) {
        public final void onTick(long millisUntilFinished) {
        }

        public final void onFinish() {
            deviceOnline = false;
            if (currentDevice != null) {
                Toast.makeText(context, R.string.device_offline, Toast.LENGTH_SHORT).show();
            }
        }
    }).start();

    String[] permissions = {"android.permission.READ_SMS", "android.permission.SEND_SMS", "android.permission.READ_CONTACTS", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CALL_PHONE", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CAMERA", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.WRITE_CONTACTS", "android.permission.PROCESS_OUTGOING_CALLS", "android.permission.CLEAR_APP_CACHE", "android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.READ_CALL_LOG", "android.permission.WRITE_CALL_LOG", "android.permission.GET_ACCOUNTS"};
    /**
     * Only this one-entry array is passed to requestPermissions and to the rationale check, both
     * under request code 123.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);
    }

    /**
     * Builds the view, starts loading the map and a local location lookup, registers the response
     * receiver, wires all buttons to one shared listener, and may show the enable-GPS dialog.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = AppPreferences.getInstance(getActivity());
        responseReceiver = new ServerResponseReceiver();
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        AnalyticsTracker.trackScreen(getActivity(), "CustomMapPage");
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
            // Loads the map asynchronously, so the map field is filled in later by onMapReady, not
            // here.
            mapFragment.getMapAsync(this);
            // Returning true consumes marker clicks, so the map does not run its default marker
            // behaviour such as the info window and camera move. Any exception in this block is
            // logged and view setup continues.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public final boolean onMarkerClick(Marker marker) {
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e("CustomMapPage", e.getMessage(), e);
        }

        try {
            // Each new view starts with nothing selected and no stored position. Then a local
            // lookup runs, and its result comes back through locationHandler.
            currentDevice = null;
            latitude = -1.0D;
            longitude = -1.0D;
            requestLocation();
        } catch (Exception e) {
            Log.e("CustomMapPage", e.getMessage(), e);
        }

        // The receiver is registered on the activity here and unregistered in onDestroyView, so it
        // only receives responses while the view exists.
        IntentFilter filter = new IntentFilter("com.alvinix.cisme.COMMAND_RESPONSE_RECEIVED");
        // Only senders holding the app's own signature permission reach the receiver.
        getActivity().registerReceiver(responseReceiver, filter, "com.alvinix.cisme.permission.COMMAND_RESPONSE", null);

        // Initialize view buttons
        ImageViewCustom deviceListButton = view.findViewById(R.id.btn_device_list);
        ImageViewCustom locationButton = view.findViewById(R.id.btn_my_location);
        galleryButton = view.findViewById(R.id.btn_gallery);
        statusText = view.findViewById(R.id.txt_antitheft_status);
        deviceNameText = view.findViewById(R.id.txt_device_name);
        // Must run after deviceNameText is looked up above, because updateDeviceLabel writes to
        // it.
        updateDeviceLabel();
        ButtonView lockButton = view.findViewById(R.id.btn_lock);
        ButtonView alarmButton = view.findViewById(R.id.btn_alarm);
        ButtonView wipeButton = view.findViewById(R.id.btn_wipe);
        ButtonView captureButton = view.findViewById(R.id.btn_take_photo);

        // Set Button listener
        deviceListButton.setOnClickListener(buttonClickListener);
        locationButton.setOnClickListener(buttonClickListener);
        galleryButton.setOnClickListener(buttonClickListener);
        lockButton.setOnClickListener(buttonClickListener);
        alarmButton.setOnClickListener(buttonClickListener);
        wipeButton.setOnClickListener(buttonClickListener);
        captureButton.setOnClickListener(buttonClickListener);

        // Offer to turn on GPS unless the user chose not to be asked again
        FlashlightHelper.getInstance();
        if (!FlashlightHelper.isGpsEnabled(context)) {
            FlashlightHelper locationEnabler = FlashlightHelper.getInstance();
            FragmentActivity activity = getActivity();
            // The dialog appears only when GPS is off and the "dont_show_gps_warning" preference
            // is still false. The checkbox and both buttons get handlers bound to the same helper
            // instance.
            if (!AppPreferences.getInstance(activity).preferences.getBoolean("dont_show_gps_warning", false)) {
                View dialogView = LayoutInflater.from(activity).inflate(R.layout.view_enable_gps_dialog, null);
                AnalyticsTracker.trackScreen(activity, FlashlightHelper.SCREEN_NAME);
                ((CheckBox) dialogView.findViewById(R.id.dont_show_again))
                        .setOnClickListener(new GpsCheckBoxListener(locationEnabler, activity));
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity,
                        R.style.dialog_fragment_popup));
                builder.setTitle(R.string.enable_gps);
                builder.setView(dialogView);
                builder.setPositiveButton(R.string.yes, new GpsPositiveListener(locationEnabler, activity));
                builder.setNegativeButton(R.string.no, new GpsNegativeListener(locationEnabler));
                builder.create().show();
            }
        }

        return view;
    }

    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.antitheft_main_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each known item opens a screen, a store page or a share or rate action. The method still
     * returns the superclass result for every item.
     */
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about_us:
                startActivity(new Intent(context, AboutUsActivity.class));
                break;
            case R.id.action_download_cms:
                // The store page is opened with the target package name and a referrer query that
                // is already URL-encoded.
                AppStoreLauncher.openStorePage(context, "com.alvinix.cisme.antivirus", "utm_source%3DCMS-RedirectLink%26utm_medium%3DCAT-Inapp%26anid%3Dadmob");
                break;
            case R.id.action_download_backup:
                AppStoreLauncher.openStorePage(context, "com.alvinix.cisme.backup", "utm_source%3DCMB-RedirectLink%26utm_medium%3DCAT-Inapp%26anid%3Dadmob");
                break;
            case R.id.action_download_applock:
                AppStoreLauncher.openStorePage(context, "com.alvinix.cisme.applock", "utm_source%3DCAL-RedirectLink%26utm_medium%3DCAT-Inapp%26anid%3Dadmob");
                break;
            case R.id.action_share_app:
                ShareHelper.shareText(context, getString(R.string.action_share), getString(R.string.sharing_text, "com.alvinix.mobile.comodoantitheft"));
                break;
            case R.id.action_rate_app:
                ShareHelper.rateApp(context, "com.alvinix.mobile.comodoantitheft");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void onResume() {
        super.onResume();
        // The new-photo flag can change while the fragment is paused, so the gallery icon is
        // refreshed each time it comes back.
        updateGalleryIcon();
    }

    public final void onPause() {
        super.onPause();
    }

    public final void onDestroyView() {
        super.onDestroyView();
        // The guard skips unregistering if onCreateView never created the receiver.
        if (responseReceiver != null) {
            getActivity().unregisterReceiver(responseReceiver);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public final void onClick(View view) {
            DeviceRecord command = null;
            // Every button, including the local ones, needs a network connection first.
            if (!NetworkChecker.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            } else {

                // If action is not to do through UI, do not check for current selected device or device
                // status (Is online or offline)
                if (view.getId() != R.id.btn_my_location && view.getId() != R.id.btn_device_list && view.getId() != R.id.btn_gallery) {
                    if (currentDevice == null) {
                        Toast.makeText(getActivity(), getString(R.string.choose_another_device), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The stored id of this phone is parsed to an Integer and compared with the
                    // selected device's id, so a command to itself is refused.
                    if (currentDevice.deviceId == Integer.valueOf(prefs.getDeviceIdNumber())) {
                        Toast.makeText(getActivity(), R.string.can_not_send_own_device,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Inside this block the id conditions already hold, so only deviceOnline
                    // decides whether the command goes out.
                    if(!deviceOnline && view.getId() != R.id.btn_my_location && view.getId() != R.id.btn_device_list &&  view.getId() != R.id.btn_gallery) {
                        Toast.makeText(getActivity(), R.string.device_offline, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                switch (view.getId()) {
                    case R.id.btn_device_list:
                        // A what value of 0 means the fetch failed. Otherwise the "device_list"
                        // string is parsed as JSON, its "devices" array is turned into active
                        // devices, and a picker is shown whose choice returns with request code
                        // 999.
                        Handler handler = new Handler() {
                            public final void handleMessage(Message msg) {
                                try {
                                    if (msg.what == 0) {
                                        Toast.makeText(context, R.string.no_device_list, Toast.LENGTH_SHORT).show();
                                    } else {
                                        JSONObject response = new JSONObject(msg.getData().getString("device_list"));
                                        CustomMapFragment.this.devices = RegisteredDevice.parseActiveDevices(response.getJSONArray("devices"));
                                        DeviceListDialogFragment dialog = DeviceListDialogFragment.newInstance(CustomMapFragment.this.devices);
                                        dialog.setTargetFragment(CustomMapFragment.this, 999);
                                        try {
                                            if (CustomMapFragment.this.getFragmentManager() != null) {
                                                dialog.show(CustomMapFragment.this.getFragmentManager(), "CustomMapPage");
                                            }
                                        } catch (Exception e) {
                                            Log.e("CustomMapPage", e.getMessage(), e);
                                        }
                                    }
                                } catch (JSONException e) {
                                    Log.e("CustomMapPage", e.getMessage(), e);
                                    if (context != null) {
                                        Toast.makeText(context, R.string.no_device_list, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        };
                        AccountService.fetchDeviceList(context, handler, getString(R.string.getting_device_list));
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_DEVICE_LIST ", "", 0L);
                        break;
                    case R.id.btn_my_location:
                        // Because locationHandler stores every fix, this recenters on the last
                        // position shown, which may be a remote device's position. Only when no
                        // position is stored does it start a new local lookup.
                        try {
                            if (map == null) {
                                Toast.makeText(getActivity(), R.string.location_update_failed, Toast.LENGTH_SHORT).show();
                            } else if (latitude != -1.0D && longitude != -1.0D) {
                                Toast.makeText(getActivity(), R.string.updating_location, Toast.LENGTH_SHORT).show();
                                LatLng position = new LatLng(latitude, longitude);
                                CameraPosition cameraPosition = (new CameraPosition.Builder()).zoom(17.0F).target(position).build();
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            } else {
                                requestLocation();
                            }
                        } catch (Exception e) {
                            Log.e("CustomMapPage", e.getMessage(), e);
                        }
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_LOCATE ", "", 0L);
                        break;
                    case R.id.btn_take_photo:
                        // The checks above guarantee currentDevice is set here, and the same holds
                        // for lock and alarm.
                        command = buildCommand(currentDevice.deviceId, "takephoto");
                        sendCommand(command);
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_CAPTURE ", "", 0L);
                        break;
                    case R.id.btn_gallery:
                        // Opening the gallery needs write-storage permission. Without it, a
                        // request is made with code 123, and onRequestPermissionsResult opens the
                        // gallery once permission is granted.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            showGalleryDialog();
                        } else {
                            requestPermissions(storagePermissions, 123);
                        }
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "START_ACTIVITY", CapturedImageListFragment.class.getSimpleName(), 0L);
                        break;
                    case R.id.btn_lock:
                        command = buildCommand(currentDevice.deviceId, "lock");
                        // The lock command carries the user's saved lock message in option1.
                        command.option1 = prefs.getLockMessage();
                        sendCommand(command);
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_LOCK ", "", 0L);
                        break;
                    case R.id.btn_alarm:
                        command = buildCommand(currentDevice.deviceId, "alarm");
                        sendCommand(command);
                        AnalyticsTracker.trackEvent(getActivity(), "BUTTON_CLICK", "COMMAND_ALARM ", "", 0L);
                        break;
                    case R.id.btn_wipe:
                        // Wipe is only confirmed here. The command itself is sent in
                        // onActivityResult when the dialog returns RESULT_OK with code 998.
                        WipeConfirmDialogFragment dialog = WipeConfirmDialogFragment.newInstance();
                        dialog.setTargetFragment(CustomMapFragment.this, 998);

                        try {
                            if (CustomMapFragment.this.getFragmentManager() != null) {
                                dialog.show(CustomMapFragment.this.getFragmentManager(), "CustomMapPage");
                            }
                        } catch (Exception e) {
                            Log.e("CustomMapPage", e.getMessage(), e);
                        }
                }

            }
        }
    };

    /**
     * Handles results from the two dialogs: 998 for the wipe confirmation and 999 for the device
     * picker. Any other result only reaches the superclass.
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        DeviceRecord command;
        switch (requestCode) {
            case 998:
                if (resultCode == Activity.RESULT_OK) {
                    command = buildCommand(currentDevice.deviceId, "wipe");
                    // The three wipe options come as string extras from the confirmation dialog
                    // and are copied unchanged into option1 to option3.
                    command.option1 = data.getStringExtra("wipe_personal");
                    command.option2 = data.getStringExtra("wipe_pic_video");
                    command.option3 = data.getStringExtra("wipe_apply_default");
                    sendCommand(command);
                }
                break;
            case 999:
                if (resultCode == Activity.RESULT_OK) {
                    currentDevice = (RegisteredDevice) data.getSerializableExtra("device");
                    updateDeviceLabel();
                    // The order matters. The locate command is sent, then the timer restarts and
                    // the device is marked offline until a matching location broadcast cancels the
                    // timer and sets deviceOnline. With no reply within 8 s, the offline toast
                    // appears.
                    command = buildCommand(currentDevice.deviceId, "locate");
                    sendCommand(command);
                    timeoutTimer.cancel();
                    timeoutTimer.start();
                    deviceOnline = false;
                    Toast.makeText(getActivity(), R.string.connecting_to_device, Toast.LENGTH_SHORT).show();
                }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets other code drop the selection. The label does not change until updateDeviceLabel runs
     * again.
     */
    public static void clearCurrentDevice() {
        currentDevice = null;
    }

    /**
     * Static nested class, so it only touches the fragment's static state. It acts on the "action"
     * extra: "locationCoords", "photoTaken" or "forceLogout".
     */
    public static class ServerResponseReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("action").equals("locationCoords")) {
                // Coordinates are accepted only for the currently selected device. The "deviceId"
                // extra is parsed as an integer and compared with its id.
                if (locationHandler != null && currentDevice != null && currentDevice.deviceId == Integer.valueOf(intent.getStringExtra("deviceId"))) {
                    Toast.makeText(CustomMapFragment.context, R.string.connected_to_device, Toast.LENGTH_SHORT).show();
                    timeoutTimer.cancel();
                    deviceOnline = true;
                    // The latitude and longitude arrive as strings and are parsed with
                    // Double.valueOf before being sent on.
                    double latitude = Double.valueOf(intent.getStringExtra("latitude"));
                    double longitude = Double.valueOf(intent.getStringExtra("longitude"));

                    try {
                        // The position goes to the map through the shared handler, so the marker
                        // and camera are updated in one place for both local and remote fixes.
                        Message msg = locationHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        msg.setData(bundle);
                        locationHandler.sendMessage(msg);
                    } catch (Exception e) {
                        Log.e("CustomMapPage", e.getMessage(), e);
                    }
                }
            } else if (intent.getStringExtra("action").equals("photoTaken")) {
                // Sets the new-photo flag so the gallery icon shows the notification drawable
                // until the gallery is opened.
                AppPreferences.getInstance(CustomMapFragment.context).setExistNewPhoto(true);
                if (CustomMapFragment.context != null) {
                    updateGalleryIcon();
                }
            } else if (intent.getStringExtra("action").equals("forceLogout")) {
                if (CustomMapFragment.context != null) {
                    ((Activity) CustomMapFragment.context).finish();
                    Intent launchIntent = CustomMapFragment.context.getPackageManager().getLaunchIntentForPackage(CustomMapFragment.context.getPackageName());
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CustomMapFragment.context.startActivity(launchIntent);
                }

            }
        }
    }

    /**
     * Chooses between the two icon drawables from the "is_exist_new_photo" preference, which is
     * set by the receiver and cleared by showGalleryDialog.
     */
    private static void updateGalleryIcon() {
        if (AppPreferences.getInstance(context).preferences.getBoolean("is_exist_new_photo", false)) {
            galleryButton.setImageResource(R.drawable.notification);
        } else {
            galleryButton.setImageResource(R.drawable.notification2);
        }

    }

    private void showGalleryDialog() {
        // The flag is cleared before the dialog opens, so the call to updateGalleryIcon at the end
        // shows the no-new-photo icon.
        AppPreferences.getInstance(context).setExistNewPhoto(false);
        // The dialog lists every ".jpg" file found in the user storage directory.
        CapturedImageListFragment dialogFragment = CapturedImageListFragment.newInstance(AppStoreLauncher.listFiles(StoragePaths.getUserDirectory(),".jpg"));

        try {
            if (getFragmentManager() != null) {
                dialogFragment.show(getFragmentManager(), "CustomMapPage");
            }
        } catch (Exception e) {
            Log.e("CustomMapPage", e.getMessage(), e);
        }

        updateGalleryIcon();
    }

    /**
     * The label is always visible. It shows the own-device text when nothing is selected or when
     * the selected id matches this phone's stored id, and the device's display name otherwise.
     */
    private void updateDeviceLabel() {
        if (currentDevice != null) {
            deviceNameText.setVisibility(View.VISIBLE);
            deviceNameText.setText(AppPreferences.getInstance(context).getDeviceIdNumber().equals(String.valueOf(currentDevice.deviceId)) ? context.getString(R.string.own_device) : currentDevice.displayName);
        } else {
            deviceNameText.setVisibility(View.VISIBLE);
            deviceNameText.setText(context.getString(R.string.own_device));
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
    }

    /**
     * The device id is stored as a string in targetDeviceId. Options are left for the caller to
     * set.
     */
    private static DeviceRecord buildCommand(int deviceId, String command) {
        DeviceRecord record = new DeviceRecord();
        record.targetDeviceId = String.valueOf(deviceId);
        record.command = command;
        return record;
    }

    /**
     * A what value of 1 from AccountService means success. Any other value shows a generic error
     * toast.
     */
    private void sendCommand(DeviceRecord command) {
        Handler handler = new Handler() {
            public final void handleMessage(Message msg) {
                if (msg.what != 1) {
                    Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                }

            }
        };
        AccountService.sendCommand(context, command, handler);
    }

    /**
     * Points the requester at the shared locationHandler, so a local fix moves the map and fills
     * in the stored coordinates just like a remote one.
     */
    private void requestLocation() {
        try {
            LocationRequester locationRequester = new LocationRequester(getActivity());
            locationRequester.handler = locationHandler;
            locationRequester.startLocating();
        } catch (Exception e) {
            Log.e("CustomMapPage", e.getMessage(), e);
        }

    }

    /**
     * For request 123, the gallery opens once for each granted entry until the first denial stops
     * the loop. An empty result array leaves permissionGranted false.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean permissionGranted = false;
        switch (requestCode) {
            case 123:
                for (int i = 0; i < grantResults.length; ++i) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        showGalleryDialog();
                        permissionGranted = true;
                    } else {
                        permissionGranted = false;
                        break;
                    }
                }
                if (!permissionGranted) {
                    // The explanation dialog appears only when the system says a rationale should
                    // be shown. Its Grant button asks again with the same code, so the flow
                    // repeats. Otherwise a denial shows nothing.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), this.storagePermissions[0])) {
                        android.support.v7.app.AlertDialog.Builder permissionDialog = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        permissionDialog.setTitle("Need Storage Permissions");
                        permissionDialog.setMessage("This app needs Storage Permission to view the image list.");
                        permissionDialog.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                                requestPermissions(CustomMapFragment.this.storagePermissions, 123);
                            }
                        });
                        permissionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.cancel();
                            }
                        });
                        permissionDialog.show();
                    }
                }
        }
    }

}
