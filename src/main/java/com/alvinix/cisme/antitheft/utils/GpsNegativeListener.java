package com.alvinix.cisme.antitheft.utils;

import android.content.DialogInterface;

/** The enable-GPS prompt's no: closes the prompt and leaves GPS off. */
public final class GpsNegativeListener implements DialogInterface.OnClickListener
{
	/** The torch and GPS helper is the prompt's owner; closing needs nothing of it. */
	public GpsNegativeListener(FlashlightHelper locationEnabler)
	{
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}
}
