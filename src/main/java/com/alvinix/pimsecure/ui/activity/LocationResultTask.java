/*
 * Puts a fetched position on the locate demo screen: it stores the coordinates on the activity,
 * marks the activity located, dismisses the progress dialog and shows the coordinates in the
 * location text.
 */
package com.alvinix.pimsecure.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.alvinix.mobile.comodoantitheft.R;

/**
 * Shows the fetched position on the locate demo, unless the fetch was cancelled.
 */
final class LocationResultTask implements Runnable {

    private final AntiTheftRemoteLocateDemoActivity activity;
    private final double latitude;
    private final double longitude;

    LocationResultTask(AntiTheftRemoteLocateDemoActivity activity,
	    double latitude, double longitude) {
	this.activity = activity;
	this.latitude = latitude;
	this.longitude = longitude;
    }

    @Override
    public void run() {
	// A cancelled fetch has already cleared fetching and closed the dialog, so a result that
	// arrives late is dropped.
	if (this.activity.cancelled) {
	    return;
	}
	this.activity.fetching = false;
	this.activity.located = true;
	this.activity.latitude = this.latitude;
	this.activity.longitude = this.longitude;
	this.activity.progressDialog.dismiss();
	TextView text = (TextView) this.activity.findViewById(R.id.tv_location);
	text.setText(this.activity.getString(R.string.demo_location,
		this.latitude, this.longitude));
	text.setVisibility(View.VISIBLE);
    }
}
