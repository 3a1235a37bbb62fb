/*
 * A link span that starts its stored intent from the given context when clicked. The demo screens'
 * subclasses pass their context and intent straight through.
 */
package com.alvinix.pimsecure.uilib.view;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link in a text that starts an intent.
 */
public class IntentClickableSpan extends ClickableSpan {

	private final Context context;
	private final Intent intent;

	public IntentClickableSpan(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void onClick(View widget) {
		this.context.startActivity(this.intent);
	}
}
