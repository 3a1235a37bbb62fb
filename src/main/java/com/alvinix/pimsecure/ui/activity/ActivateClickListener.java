/*
 * Each click starts AntiTheftSettingGuideActivity from the main screen; the listener holds the
 * activity only to start it and sets no settings itself.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Turns anti-theft on through the setup wizard.
 */
final class ActivateClickListener implements OnClickListener {

    private final AntiTheftActivity activity;

    ActivateClickListener(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	this.activity.startActivity(new Intent(this.activity, AntiTheftSettingGuideActivity.class));
    }
}
