package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the device lock demo from the main screen.
 */
final class DeviceLockClickListener implements OnClickListener {

    private final AntiTheftActivity activity;

    DeviceLockClickListener(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	this.activity.startActivity(new Intent(this.activity, AntiTheftDeviceLockDemoActivity.class));
    }
}
