/*
 * A link on the take-photos demo screen; a click starts the given intent from the given context,
 * as IntentClickableSpan does.
 */
package com.alvinix.pimsecure.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.alvinix.pimsecure.uilib.view.IntentClickableSpan;

/**
 * The take-photos demo's link to the settings.
 */
final class TakePhotoesLinkSpan extends IntentClickableSpan {

    TakePhotoesLinkSpan(AntiTheftTakePhotoesDemoActivity activity, Context context, Intent intent) {
	super(context, intent);
    }
}
