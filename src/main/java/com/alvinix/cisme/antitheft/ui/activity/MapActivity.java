/*
 * Main signed-in screen. It hosts the map fragment under a navigation drawer, asks for the runtime
 * and overlay permissions the app uses, and sends drawer choices to help pages, profile settings,
 * device-admin toggling or logout. onCreate adds the map fragment, requests missing permissions
 * with code 123, and keeps a launch counter that opens a dialog activity on the second create.
 * Results come back through three methods. onActivityResult re-syncs the device-admin switch,
 * onRequestPermissionsResult may ask again after a rationale dialog, and onEndSessionResult signs
 * out once the password check has passed. onStart and onStop report the activity to analytics as a
 * pair.
 */
package com.alvinix.cisme.antitheft.ui.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.receiver.DeviceAdminReceiver;
import com.alvinix.cisme.antitheft.ui.fragment.CustomMapFragment;
import com.alvinix.cisme.antitheft.ui.fragment.EndSessionDialogFragment;
import com.alvinix.cisme.antitheft.uilib.base.BaseNavigationActivity;
import com.alvinix.cisme.antitheft.utils.AnalyticsTracker;
import com.alvinix.cisme.antitheft.utils.DeviceAdminHelper;
import com.alvinix.cisme.comodolib.uilib.activity.TransparentDialogActivity;
import com.alvinix.cisme.comodolib.utils.UrlLauncher;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.model.DrawerItem;
import com.alvinix.mobile.comodoantitheft.R;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;

public class MapActivity extends BaseNavigationActivity implements EndSessionDialogFragment.OnEndSessionListener {
	
	/**
	 * Assigned only on a fresh create, when savedInstanceState is null. After recreation from
	 * saved state it stays null, and updateMapOverlay then skips its fragment lookup.
	 */
	private CustomMapFragment mapFragment;
	/**
	 * Holds this activity once onCreate has run. The guest-login case uses it as the launch
	 * context.
	 */
	private Context context;
	/**
	 * The same fifteen permissions, in the same order, as the request in onCreate.
	 * onRequestPermissionsResult checks indexes 0 to 14 for a rationale and sends this whole array
	 * again when the user taps Grant.
	 */
	String[] permissions=new String[]{android.Manifest.permission.READ_SMS,android.Manifest.permission.SEND_SMS,android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CALL_PHONE,android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.CAMERA,android.Manifest.permission.SYSTEM_ALERT_WINDOW,android.Manifest.permission.WRITE_CONTACTS,android.Manifest.permission.PROCESS_OUTGOING_CALLS,android.Manifest.permission.CLEAR_APP_CACHE,android.Manifest.permission.MODIFY_AUDIO_SETTINGS,android.Manifest.permission.READ_CALL_LOG,android.Manifest.permission.WRITE_CALL_LOG,android.Manifest.permission.GET_ACCOUNTS};


	/**
	 * The drawer visibility, lock, close, idle and open callbacks need no handling on this screen.
	 */
	@Override
	protected final void onDrawerVisibilityChanged(boolean visible) {

	}

	@Override
	protected final void onDrawerLockChanged(boolean isLocked) {

	}

	@Override
	protected final void onDrawerClosed() {
	}

	@Override
	public final void onDrawerItemSelected(final int position) {

		// Every selection is logged first, with the raw position as the event value, before the
		// switch decides what to do.
		AnalyticsTracker.trackEvent(this, "category", "action", "labelDenem", position);

		// The numbered cases follow the order in which buildDrawerItems adds entries: 1
		// how-to-use, 2 profile settings, 3 device admin, 4 help, 5 terms. Index 0 is the email
		// header and has no case. Any value that matches no case only closes the drawer.
		switch (position) {
			case R.id.guestLogin:
				// Uses the context field, so it relies on onCreate having set it.
				UrlLauncher.openUrl(context, "https://portal.example/index.php?page=login");
				AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY",WebviewActivity.class.getSimpleName() + ": " + "https://portal.example/index.php?page=login",0);
				break;

			case 5:
				UrlLauncher.openUrl(this, getString(R.string.url_terms_and_conds));
				AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY",AboutUsActivity.class.getSimpleName(),1);
				break;

			case 4:
				UrlLauncher.openUrl(this, getString(R.string.url_help));
				AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY", WebviewActivity.class.getSimpleName() + ": " + getString(R.string.url_help),0);
				break;

			case R.id.logout:
				// This only opens the password dialog. The sign-out itself happens in
				// onEndSessionResult once the dialog reports back.
				final EndSessionDialogFragment endSessionDialogFragment = EndSessionDialogFragment.newInstance();
				try {
					if (getFragmentManager() != null) {
						endSessionDialogFragment.show(getSupportFragmentManager(), "MapPage");
					}

				} catch (Exception e) {
					// If the dialog fails to show, the error is logged and the drawer still closes
					// below.
					Log.e("MapPage", e.getMessage(), e);
				}
				break;
			case 1:
				startActivity(new Intent(this, How2UseActivity.class));
				AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY",How2UseActivity.class.getSimpleName(),0);
				break;
			case 2:
				startActivity(new Intent(this, AntitheftProfileSettingsActivity.class));
				AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY",AntitheftProfileSettingsActivity.class.getSimpleName(),0);
				break;
			case 3:
				// Toggle. When admin is off, this only starts the request, and onActivityResult
				// updates the switch later. When admin is on, rights are removed here and the
				// switch is cleared at once. Analytics value 1 marks an enable attempt and 0 a
				// disable.
				if (!DeviceAdminHelper.isDeviceAdminActive(this)) {//is device admin active
					DeviceAdminHelper.requestDeviceAdmin(this);
					AnalyticsTracker.trackEvent(this, "CHECKBOX_CLICK", "CHANGE_CB_VALUE",MapActivity.class.getSimpleName(),1);
				} else {
					try {
						final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
						final ComponentName deviceAdminComponent = new ComponentName(this, DeviceAdminReceiver.class);

						if(!DeviceAdminHelper.isDeviceAdminActive(this)) //is device admin active
						{
							//request permission
							DeviceAdminHelper.requestDeviceAdmin(this);
						}
						else
						{
							// Removal goes through DevicePolicyManager with the same receiver
							// component that holds the admin rights.
							devicePolicyManager.removeActiveAdmin(deviceAdminComponent); //deactivate admin mode
						}
					} catch (Exception e) {
						// If removal throws, the trace is printed but the switch is still set to
						// unchecked below.
						e.printStackTrace();
					}

					setDeviceAdminChecked(false);
					AnalyticsTracker.trackEvent(this, "CHECKBOX_CLICK", "CHANGE_CB_VALUE",MapActivity.class.getSimpleName(),0);
				}
				break;

		}
		// Runs after every case, including positions that match none.
		drawerLayout.closeDrawer(drawerView);
	}

	@Override
	protected final void onDrawerStateIdle() {

	}

	@Override
	public final void buildDrawerItems() {
		// The header shows the signed-in email. Keep the order of the next five entries in step
		// with the numbered cases in onDrawerItemSelected. For example, the device-admin entry is
		// added fourth, at index 3, which matches case 3.
		String loginEmail = AppPreferences.getInstance(this).getLoginnedEmail();
		drawerItems =new ArrayList<>();
		drawerItems.add( new DrawerItem(  loginEmail));
		drawerItems.add( new DrawerItem(2,R.string.action_how_to_use, R.drawable.ic_action_info));
        drawerItems.add( new DrawerItem(3,R.string.action_profile_settings));
		drawerItems.add( new DrawerItem(4,R.string.device_admin));
		drawerItems.add( new DrawerItem(1, R.string.help_feedback, R.drawable.ic_action_help));
		drawerItems.add( new DrawerItem(1, R.string.terms_conditions, R.drawable.ic_action_terms));
	}

	@Override
	protected final void onDrawerOpened() {
		
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when any started activity returns, including the device-admin request and the
        // overlay settings screen (code 101). The switch is re-read from the real admin state, not
        // from resultCode.
        setDeviceAdminChecked(DeviceAdminHelper.isDeviceAdminActive(this));
    }

    @Override
	public final void onEndSessionResult(boolean passwordMatched) {
		// False means the password check failed, so the user stays signed in and nothing changes.
		if (passwordMatched) {
			
			// Credentials, the current device and local data are all cleared before the activity
			// finishes and the login screen opens.
			com.alvinix.cisme.antitheft.account.AccountManager.getInstance().clearCredentials(this);
            CustomMapFragment.clearCurrentDevice();
            clearLocalData();

            finish();
			startActivity(new Intent(this, AntitheftLoginActivity.class));
			AnalyticsTracker.trackEvent(this, "BUTTON_CLICK", "START_ACTIVITY",AntitheftLoginActivity.class.getSimpleName()+": "+getString(R.string.logout),1);
		}
		
	}

    @Override
    public void onConnectionSuspended(int cause) {

    }
	
	@Override
	public final void updateMapOverlay() {
		SwitchCompat switchCompat = getSwitch();
		// Proceeds when the switch is off, or when it is on and isRunning() is true. Only
		// on-but-not-running is skipped. Example: checked true and isRunning false gives (true ==
		// false) || false, which is false, so the status text is left alone.
		if (switchCompat != null && (switchCompat.isChecked() == AppPreferences.getInstance(this).isRunning() || !switchCompat.isChecked())) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if(fragmentManager != null && mapFragment!=null){
				// Fetches the instance the manager currently holds for that id rather than using
				// the field directly.
				CustomMapFragment fragment = (CustomMapFragment)fragmentManager.findFragmentById(mapFragment.getId());
				if(fragment != null){
					try {

						// The status text is hidden with slide_up while prefs report running, and
						// shown with slide_down otherwise. Any exception here is logged, not
						// rethrown.
						if(fragment.prefs.isRunning()){
							fragment.statusText.setVisibility(View.GONE);
							fragment.statusText.startAnimation(AnimationUtils.loadAnimation(CustomMapFragment.context, R.anim.slide_up));
						}else{
							fragment.statusText.setVisibility(View.VISIBLE);
							fragment.statusText.startAnimation(AnimationUtils.loadAnimation(CustomMapFragment.context, R.anim.slide_down));
						}

					} catch (Exception e) {
						Log.e("CustomMapPage", e.getMessage(), e);
					}
				}
			}
		}
		// The base implementation runs in every case, whether the status text was updated or
		// skipped.
		super.updateMapOverlay();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsTracker.trackScreen(this,"MapPage");
		// On API 23 and later the overlay permission is a settings toggle, not a runtime prompt,
		// so the user is sent to the system screen for this package. The return arrives in
		// onActivityResult with code 101.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, 101);
			}
		}
		context = this;
		// Only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, and adding another would stack a second map.
		if (savedInstanceState == null) {
			mapFragment = new CustomMapFragment();
			
			// The class name is used both as the fragmentTag field and as the back-stack entry
			// name.
			fragmentTag = mapFragment.getClass().getName();
	
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.content_frame, mapFragment)
					.addToBackStack(fragmentTag)
					.commit();


		}
		int READ_SMS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_SMS);
		int SEND_SMS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.SEND_SMS);
		int READ_CONTACTS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS);
		int WRITE_STORAGE = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int CALL_PHONE = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CALL_PHONE);
		int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
		int CAMERA = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
		int OVERLAY = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.SYSTEM_ALERT_WINDOW);
		int WRITE_CONTACTS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_CONTACTS);
		int PROCESS_OUTGOING_CALLS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.PROCESS_OUTGOING_CALLS);
		int CLEAR_APP_CACHE = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CLEAR_APP_CACHE);
		int MODIFY_AUDIO_SETTINGS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.MODIFY_AUDIO_SETTINGS);
		int READ_CALL_LOG = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CALL_LOG);
		int WRITE_CALL_LOG = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_CALL_LOG);
		int GET_ACCOUNTS = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.GET_ACCOUNTS);

		// All 13 that can be granted at run time must be; the overlay and cache ones never are. If
		// even one is missing, the whole set is requested again.
		boolean haspermission=(READ_SMS== PackageManager.PERMISSION_GRANTED && SEND_SMS== PackageManager.PERMISSION_GRANTED && READ_CONTACTS== PackageManager.PERMISSION_GRANTED && WRITE_STORAGE== PackageManager.PERMISSION_GRANTED && CALL_PHONE== PackageManager.PERMISSION_GRANTED && ACCESS_FINE_LOCATION== PackageManager.PERMISSION_GRANTED && CAMERA== PackageManager.PERMISSION_GRANTED && WRITE_CONTACTS== PackageManager.PERMISSION_GRANTED && PROCESS_OUTGOING_CALLS== PackageManager.PERMISSION_GRANTED && MODIFY_AUDIO_SETTINGS== PackageManager.PERMISSION_GRANTED&& READ_CALL_LOG== PackageManager.PERMISSION_GRANTED&& WRITE_CALL_LOG== PackageManager.PERMISSION_GRANTED&& GET_ACCOUNTS== PackageManager.PERMISSION_GRANTED);

		if(!haspermission)
		{
			// Results come back to onRequestPermissionsResult under request code 123.
			ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_SMS,android.Manifest.permission.SEND_SMS,android.Manifest.permission.READ_CONTACTS,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CALL_PHONE,android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.CAMERA,android.Manifest.permission.SYSTEM_ALERT_WINDOW,android.Manifest.permission.WRITE_CONTACTS,android.Manifest.permission.PROCESS_OUTGOING_CALLS,android.Manifest.permission.CLEAR_APP_CACHE,android.Manifest.permission.MODIFY_AUDIO_SETTINGS,android.Manifest.permission.READ_CALL_LOG,android.Manifest.permission.WRITE_CALL_LOG,android.Manifest.permission.GET_ACCOUNTS }, 123);
		}

		// count how often this screen was created; the dialog is shown once the count reaches 2
		AppPreferences appPreferences = AppPreferences.getInstance(this);
		appPreferences.editor.putInt("alert_dialog_count", AppPreferences.getInstance(this).getAlertDialogCount()+1).commit();
		// Equality rather than >= opens the dialog activity only on the second create. The count
		// goes 1, then 2 (dialog shown), then 3, and never equals 2 again. The dialog receives a
		// fixed package name as its packageName extra.
		if(AppPreferences.getInstance(this).getAlertDialogCount()==2){

			Intent  intent=new Intent(this,TransparentDialogActivity.class);
			intent.putExtra("packageName","com.alvinix.mobile.comodoantitheft");
			startActivity(intent);

		}
		// Syncs the switch with the current admin state on every create.
		setDeviceAdminChecked(DeviceAdminHelper.isDeviceAdminActive(this));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] requestedPermissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);

		switch (requestCode) {
			case 123: {
				// Starts true only when results exist, so an empty array from an interrupted
				// request counts as refused. Any entry that is not granted also makes it false.
				// Example: 15 results with one DENIED gives false.
				boolean accepted = grantResults.length > 0;
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						accepted = false;
						break;
					}
				}

				if (!accepted) {
					// The dialog appears only if the system would show a rationale for at least
					// one of the fifteen. If none qualifies, for instance after the user chose not
					// to be asked again, the refusal is accepted with no message.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[3])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[4])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[5])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[6])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[7])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[8])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[9])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[10])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[11])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[12])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[13])||ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[14])) {
						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
						builder.setTitle("Need Multiple Permissions");
						builder.setMessage("This app needs SMS,Contacts,Storage,Location and camera permissions.");
						builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								// Grant requests the same set again with code 123. This method
								// then runs again and can repeat the dialog until all are granted
								// or no rationale is offered.
								ActivityCompat.requestPermissions(MapActivity.this, MapActivity.this.permissions, 123);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel only closes the dialog and makes no further request.
								dialog.cancel();
							}
						});
						builder.show();
						return;
					}
				}
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the analytics activity span opened in onStart.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
