/*
 * Routes the app's entrance screen whenever a message arrives. On a first run it opens the intro,
 * a logged-out user goes to login, and a logged-in user goes to the map, after a fresh login when
 * no device id is stored yet. The message's contents are ignored.
 */
package com.alvinix.cisme.antitheft.application;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.antitheft.network.AccountService;
import com.alvinix.cisme.antitheft.ui.activity.AntitheftLoginActivity;
import com.alvinix.cisme.antitheft.ui.activity.EntranceActivity;
import com.alvinix.cisme.antitheft.ui.activity.IntroActivity;
import com.alvinix.cisme.antitheft.ui.activity.MapActivity;

public final class EntranceHandler extends Handler
{
	private EntranceActivity activity;
	
	public EntranceHandler(EntranceActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		Intent intent;
		
		AppPreferences appPreferences = AppPreferences.getInstance(activity);
		if (appPreferences.isFirstRun())
			intent = new Intent(activity, IntroActivity.class);
		else
		{
			if (!AppPreferences.getInstance(activity).isLoggedIn())
				intent = new Intent(activity, AntitheftLoginActivity.class);
			else
			{
				// No device id stored yet: log in again with the saved credentials
				if (appPreferences.getDeviceIdNumber().equals("-1"))
					AccountService.login(activity, appPreferences.getLoginnedEmail(), appPreferences.getLoginnedPassword());
				
				intent = new Intent(activity, MapActivity.class);
			}
		}
		
		this.activity.startActivity(intent);
		// Finishing the entrance activity means Back from the next screen does not return to it.
		this.activity.finish();
	}
}
