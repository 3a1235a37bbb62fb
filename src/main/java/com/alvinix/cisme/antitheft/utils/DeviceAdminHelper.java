package com.alvinix.cisme.antitheft.utils;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.alvinix.cisme.antitheft.receiver.DeviceAdminReceiver;
import com.alvinix.mobile.comodoantitheft.R;

/** Asks for and checks the app's device admin rights, which lock and wipe need. */
public final class DeviceAdminHelper
{
	public static boolean isDeviceAdminActive(Context context)
	{
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		return devicePolicyManager.isAdminActive(new ComponentName(context, DeviceAdminReceiver.class));
	}
	
	/** Opens the system's device admin prompt; its result comes to the activity's onActivityResult with request code 1001. */
	public static void requestDeviceAdmin(Activity activity)
	{
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, DeviceAdminReceiver.class));
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.device_admin_explanation));
		activity.startActivityForResult(intent, 1001);
	}
}
