package com.alvinix.cisme.antitheft.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class AntitheftUtils
{
	/** The current SIM's subscriber id (IMSI), or an empty string where none can be read. */
	public static String getSubscriberId(Context context)
	{
		try
		{
			String subscriberId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return subscriberId == null ? "" : subscriberId;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}

	/** The current SIM's serial number, or an empty string where none can be read. */
	public static String getSimSerialNumber(Context context)
	{
		try
		{
			String simSerialNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
			return simSerialNumber == null ? "" : simSerialNumber;
		}
		catch (SecurityException e)
		{
			return "";
		}
	}
}
