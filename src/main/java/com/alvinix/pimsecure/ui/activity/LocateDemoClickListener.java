/*
 * Starts one location fetch for the locate demo. The activity's fetching flag makes taps during a
 * running fetch do nothing. The progress dialog's cancel sets cancelled and clears fetching, so
 * another tap can start a new fetch. The coordinates go to the activity's postLocation.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvinix.lib.core.LocationFetcher;

/**
 * Asks for the device's position, with the progress dialog up until it comes.
 */
final class LocateDemoClickListener implements OnClickListener {

    private final AntiTheftRemoteLocateDemoActivity activity;

    LocateDemoClickListener(AntiTheftRemoteLocateDemoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	if (this.activity.fetching) {
	    return;
	}
	this.activity.fetching = true;
	// Cleared here, so an earlier cancelled fetch does not hide the result of this one.
	this.activity.cancelled = false;
	this.activity.progressDialog
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
			activity.cancelled = true;
			activity.fetching = false;
		    }
		});
	this.activity.progressDialog.show();
	this.activity.locationFetcher.fetch(this.activity.activityContext,
		new LocationFetcher.Callback() {
		    @Override
		    public void onLocation(double latitude, double longitude) {
			AntiTheftRemoteLocateDemoActivity.postLocation(activity,
				latitude, longitude);
		    }
		});
    }
}
