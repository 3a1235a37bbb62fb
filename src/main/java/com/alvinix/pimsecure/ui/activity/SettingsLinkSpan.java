package com.alvinix.pimsecure.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.alvinix.pimsecure.uilib.view.IntentClickableSpan;

/**
 * The remote wipe demo's link to the settings.
 */
final class SettingsLinkSpan extends IntentClickableSpan {

    SettingsLinkSpan(AntiTheftRemoteWipeDemoActivity activity, Context context, Intent intent) {
	super(context, intent);
    }
}
