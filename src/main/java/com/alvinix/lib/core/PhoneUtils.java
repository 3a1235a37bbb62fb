package com.alvinix.lib.core;

import android.content.Context;

import com.alvinix.cisme.antitheft.utils.AntitheftUtils;
import com.alvinix.cisme.comodolib.utils.AppStoreLauncher;

public final class PhoneUtils {

	private PhoneUtils() {
	}

	/** The current SIM's IMSI, or an empty string where none can be read. */
	public static String getImsi(Context context) {
		return AntitheftUtils.getSubscriberId(context);
	}

	/** The installed version name, or an empty string where it can't be read. */
	public static String getAppVersion(Context context) {
		return AppStoreLauncher.getVersionName(context, context.getPackageManager());
	}
}
