/*
 * Asks AntiTheftService for its lock screen in demo mode. The extras pick the anti-theft type and
 * the demo action, and give an alarm value of 0, so no alarm plays.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.alvinix.pimsecure.service.AntiTheftService;

/**
 * Shows the lock screen, without the alarm, as a demo.
 */
final class LockDemoClickListener implements OnClickListener {

    private final AntiTheftDeviceLockDemoActivity activity;

    LockDemoClickListener(AntiTheftDeviceLockDemoActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	Intent intent = new Intent(this.activity, AntiTheftService.class);
	intent.putExtra("type", "AntiTheft");
	intent.putExtra("alarm", 0);
	intent.putExtra("action", "demo");
	this.activity.startService(intent);
    }
}
