/*
 * Each click starts AntiTheftAlarmDemoActivity from the main screen; the listener itself plays no
 * sound and changes no settings.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the alarm demo from the main screen.
 */
final class AlarmClickListener implements OnClickListener {

    private final AntiTheftActivity activity;

    AlarmClickListener(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	this.activity.startActivity(new Intent(this.activity, AntiTheftAlarmDemoActivity.class));
    }
}
