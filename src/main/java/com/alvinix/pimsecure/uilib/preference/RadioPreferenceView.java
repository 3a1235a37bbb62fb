package com.alvinix.pimsecure.uilib.preference;

import android.content.Context;
import android.widget.RadioGroup;

/**
 * A group of radio options (the older demo screens declare one and leave it unset).
 */
public class RadioPreferenceView extends RadioGroup {

	public RadioPreferenceView(Context context) {
		super(context);
	}
}
