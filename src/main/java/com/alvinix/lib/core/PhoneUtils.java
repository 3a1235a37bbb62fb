package com.alvinix.lib.core;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alvinix.cisme.antitheft.utils.AntitheftUtils;

public final class PhoneUtils {

	private PhoneUtils() {
	}

	/** The current SIM's IMSI, or an empty string where none can be read. */
	public static String getImsi(Context context) {
		return AntitheftUtils.getSubscriberId2(context);
	}

	/** The installed version name, or an empty string where it can't be read. */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
