/*
 * Finds the newest last-known position across the enabled providers and sends it once to the
 * handler the caller sets.
 */
package com.alvinix.cisme.antitheft.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/** Hands the handler the device's latest known position as data latitude/longitude, -1 for none. */
public final class LocationRequester
{
	/**
	 * Must be set before startLocating, which sends to it with no null check.
	 */
	public Handler handler;
	
	private final Context context;
	
	public LocationRequester(Context context)
	{
		this.context = context;
	}
	
	public final void startLocating()
	{
		Location latest = null;
		try
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are listed; a position replaces the kept one when newer, so
			// GPS at time 1000 and network at 2000 gives the network one.
			for (String provider : locationManager.getProviders(true))
			{
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (latest == null || location.getTime() > latest.getTime()))
					latest = location;
			}
		}
		catch (SecurityException e)
		{
			// Missing location permission lands here; latest keeps what was found before, and with
			// nothing found both values go out as -1.
			Log.e("LocationRequester", e.getMessage(), e);
		}
		
		Bundle data = new Bundle();
		data.putDouble("latitude", latest == null ? -1 : latest.getLatitude());
		data.putDouble("longitude", latest == null ? -1 : latest.getLongitude());
		Message message = handler.obtainMessage();
		message.setData(data);
		handler.sendMessage(message);
	}
}
