package com.alvinix.cisme.antitheft.utils;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.alvinix.cisme.AppPreferences;

/** The enable-GPS prompt's "don't show again" box: its state decides whether the map asks again. */
public final class GpsCheckBoxListener implements View.OnClickListener
{
	private final Activity activity;
	
	/** The torch and GPS helper is the prompt's owner; the box needs only the activity's preferences. */
	public GpsCheckBoxListener(FlashlightHelper locationEnabler, Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view)
	{
		AppPreferences.getInstance(this.activity).editor.putBoolean("dont_show_gps_warning", ((CheckBox) view).isChecked()).commit();
	}
}
