package com.alvinix.cisme.antitheft.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/** The enable-GPS prompt's yes: opens the system's location settings, where the user turns GPS on. */
public final class GpsPositiveListener implements DialogInterface.OnClickListener
{
	private final Activity activity;
	
	/** The torch and GPS helper is the prompt's owner; opening the settings needs only the activity. */
	public GpsPositiveListener(FlashlightHelper locationEnabler, Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
