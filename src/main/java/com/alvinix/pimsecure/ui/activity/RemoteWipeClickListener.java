/*
 * Starts the remote wipe demo screen when the view is tapped, using the main activity itself as
 * the intent's context.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the remote wipe demo from the main screen.
 */
final class RemoteWipeClickListener implements OnClickListener {

    private final AntiTheftActivity activity;

    RemoteWipeClickListener(AntiTheftActivity activity) {
	this.activity = activity;
    }

    @Override
    public void onClick(View view) {
	this.activity.startActivity(new Intent(this.activity, AntiTheftRemoteWipeDemoActivity.class));
    }
}
